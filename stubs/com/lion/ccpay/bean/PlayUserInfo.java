/* Stand-in for the channel's pay and sign-in SDK: the members that the plugin calls. */
package com.lion.ccpay.bean;

public class PlayUserInfo {

    public int dataType;
    public int serverID;
    public String serverName;
    public int moneyNum;
    public long roleCreateTime;
    public int roleGender;
    public String roleID;
    public int roleLevel;
    public long roleLevelUpTime;
    public String roleName;
    public String vip;

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setRoleGender(int roleGender) {
        this.roleGender = roleGender;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleLevelUpTime(long roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    @Override
    public String toString() {
        return "PlayUserInfo{type=" + dataType + ", server=" + serverID + " " + serverName + ", role=" + roleID
                + " " + roleName + ", level=" + roleLevel + ", vip=" + vip + "}";
    }
}
