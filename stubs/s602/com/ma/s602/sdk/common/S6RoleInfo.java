/*
 * Stores role details set through setters; in this stub only the role id, role level and submit
 * type can be read back.
 */
package com.ma.s602.sdk.common;

/** Stand-in for the 602 channel SDK, which cannot be had here. */
public class S6RoleInfo {
    private String balance, balanceID, balancename, createTime, partyid, partyName, partyroleName,
            partyroleid, power, professionid, professionName, roleId, roleLevel, roleName,
            uplevelTime, vipLevel, zoneId, zoneName;
    private S6SubmitType submitType;

    public String getRoleId() { return roleId; }
    public String getRoleLevel() { return roleLevel; }
    public S6SubmitType getSubmitType() { return submitType; }
    public void setBalance(String v) { balance = v; }
    public void setBalanceID(String v) { balanceID = v; }
    public void setBalancename(String v) { balancename = v; }
    public void setCreateTime(String v) { createTime = v; }
    public void setPartyid(String v) { partyid = v; }
    public void setPartyName(String v) { partyName = v; }
    public void setPartyroleName(String v) { partyroleName = v; }
    public void setPartyroleid(String v) { partyroleid = v; }
    public void setPower(String v) { power = v; }
    public void setProfessionid(String v) { professionid = v; }
    public void setProfessionName(String v) { professionName = v; }
    public void setRoleId(String v) { roleId = v; }
    public void setRoleLevel(String v) { roleLevel = v; }
    public void setRoleName(String v) { roleName = v; }
    public void setSubmitType(S6SubmitType v) { submitType = v; }
    public void setUplevelTime(String v) { uplevelTime = v; }
    public void setVipLevel(String v) { vipLevel = v; }
    public void setZoneId(String v) { zoneId = v; }
    public void setZoneName(String v) { zoneName = v; }
}
