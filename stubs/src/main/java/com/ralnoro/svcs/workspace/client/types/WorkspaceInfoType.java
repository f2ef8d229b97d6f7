/*
 * Stand-in for the vendor platform: the identity of a workspace.
 */
package com.ralnoro.svcs.workspace.client.types;

public class WorkspaceInfoType {
    private final String id;

    public WorkspaceInfoType(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }
}
