package com.jsgame.master.entity.user;

import java.util.ArrayList;
import java.util.Map;

/** Stand-in for the JSMaster base SDK (sign-in and billing service layer), which cannot be had here. */
public class JSMasterPlatformSubUserInfo {
    private int power, professionId, guildId, guildTitleId, cpTimestamp, roleCTime;
    private String profession, guildName, guildTitleName, gender, userName, roleName, roleId,
            gameLevel, zoneId, zoneName, balance, firstRechargeAmount, totalRechargeAmount, cpSign,
            vipLevel;
    private ArrayList<Map<String, Object>> friendsList;

    public int getPower() { return power; }
    public int getProfessionId() { return professionId; }
    public int getRoleCTime() { return roleCTime; }
    public String getProfession() { return profession; }
    public String getGuildName() { return guildName; }
    public String getRoleName() { return roleName; }
    public String getRoleId() { return roleId; }
    public String getGameLevel() { return gameLevel; }
    public String getZoneId() { return zoneId; }
    public String getZoneName() { return zoneName; }
    public String getBalance() { return balance; }
    public String getCpSign() { return cpSign; }
    public String getVipLevel() { return vipLevel; }

    public static class Builder {
        private final JSMasterPlatformSubUserInfo info = new JSMasterPlatformSubUserInfo();

        public Builder setPower(int v) { info.power = v; return this; }
        public Builder setProfessionId(int v) { info.professionId = v; return this; }
        public Builder setProfession(String v) { info.profession = v; return this; }
        public Builder setGuildName(String v) { info.guildName = v; return this; }
        public Builder setGuildId(int v) { info.guildId = v; return this; }
        public Builder setGuildTitleId(int v) { info.guildTitleId = v; return this; }
        public Builder setGuildTitleName(String v) { info.guildTitleName = v; return this; }
        public Builder setGender(String v) { info.gender = v; return this; }
        public Builder setUserName(String v) { info.userName = v; return this; }
        public Builder setRoleName(String v) { info.roleName = v; return this; }
        public Builder setRoleId(String v) { info.roleId = v; return this; }
        public Builder setGameLevel(String v) { info.gameLevel = v; return this; }
        public Builder setZoneId(String v) { info.zoneId = v; return this; }
        public Builder setZoneName(String v) { info.zoneName = v; return this; }
        public Builder setBalance(String v) { info.balance = v; return this; }
        public Builder setFirstRechargeAmount(String v) { info.firstRechargeAmount = v; return this; }
        public Builder setTotalRechargeAmount(String v) { info.totalRechargeAmount = v; return this; }
        public Builder setCpSign(String v) { info.cpSign = v; return this; }
        public Builder setCpTimestamp(int v) { info.cpTimestamp = v; return this; }
        public Builder setRoleCTime(int v) { info.roleCTime = v; return this; }
        public Builder setVipLevel(String v) { info.vipLevel = v; return this; }
        public Builder setFriendsList(ArrayList<Map<String, Object>> v) { info.friendsList = v; return this; }

        public JSMasterPlatformSubUserInfo build() { return info; }
    }
}
