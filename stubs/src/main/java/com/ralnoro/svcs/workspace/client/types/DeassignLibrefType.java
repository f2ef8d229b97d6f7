/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.DeassignLibrefType), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client.types;

public class DeassignLibrefType {
    private String librefName;

    public DeassignLibrefType() {
    }

    public void setLibrefName(String value) {
        this.librefName = value;
    }

    public String getLibrefName() {
        return librefName;
    }
}
