/*
 * Plain serializable holder of a role's identity, level and server; every field starts null and
 * only its setter changes it.
 */
package com.lannoria.zgsdk;

import java.io.Serializable;

/**
 * The game's role as submitted to the account SDK after entering a server.
 */
public class ZGPlayerInfo implements Serializable {

    /**
     * Fixed so that a serialized role reads back as long as its fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String roleId;
    private String roleName;
    /**
     * Held as text, so the level is passed on exactly as the game set it, with no numeric check.
     */
    private String roleLevel;
    private String serverId;
    private String serverName;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public String toString() {
        // Includes every field, and null ones print as null.
        return "ZGPlayerInfo{roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", serverId=" + serverId + ", serverName=" + serverName + "}";
    }
}
