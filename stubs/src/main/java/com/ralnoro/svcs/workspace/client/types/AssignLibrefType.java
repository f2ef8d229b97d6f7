/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.AssignLibrefType), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client.types;

public class AssignLibrefType {
    private String librefName;
    private String path;

    public AssignLibrefType() {
    }

    public void setLibrefName(String value) {
        this.librefName = value;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public String getLibrefName() {
        return librefName;
    }

    public String getPath() {
        return path;
    }
}
