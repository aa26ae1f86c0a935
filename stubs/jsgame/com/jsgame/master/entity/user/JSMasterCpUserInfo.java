package com.jsgame.master.entity.user;

/** Stand-in for the JSMaster base SDK (sign-in and billing service layer), which cannot be had here. */
public class JSMasterCpUserInfo {
    private String roleName, roleId, userName, gameLevel, vipLevel, zoneId, zoneName, balance;

    public static class Builder {
        private final JSMasterCpUserInfo info = new JSMasterCpUserInfo();

        public Builder setRoleName(String v) { info.roleName = v; return this; }
        public Builder setRoleId(String v) { info.roleId = v; return this; }
        public Builder setUserName(String v) { info.userName = v; return this; }
        public Builder setGameLevel(String v) { info.gameLevel = v; return this; }
        public Builder setVipLevel(String v) { info.vipLevel = v; return this; }
        public Builder setZoneId(String v) { info.zoneId = v; return this; }
        public Builder setZoneName(String v) { info.zoneName = v; return this; }
        public Builder setBalance(String v) { info.balance = v; return this; }

        public JSMasterCpUserInfo build() { return info; }
    }
}
