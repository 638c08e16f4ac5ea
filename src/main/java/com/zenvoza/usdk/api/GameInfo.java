/*
 * Immutable server and role data that the game passes to onSubmitGameInfo and exit; every value,
 * numbers included, is kept as the text given.
 */
package com.zenvoza.usdk.api;

/**
 * The role and server data that the game hands in; numbers as text.
 */
public class GameInfo {

    private final String serverId;
    private final String serverName;
    private final String roleId;
    private final String roldName;
    private final String roleLevel;

    /**
     * Five strings in a fixed order (serverId, serverName, roleId, roldName, roleLevel), so
     * swapped arguments still compile; nothing is checked, and null or non-numeric text such as
     * "x" passes through.
     */
    public GameInfo(String serverId, String serverName, String roleId, String roldName, String roleLevel) {
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roldName = roldName;
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoldName() {
        return roldName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }
}
