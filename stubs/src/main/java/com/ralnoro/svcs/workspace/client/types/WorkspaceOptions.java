/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.WorkspaceOptions), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client.types;

public class WorkspaceOptions {
    private ServerSpecifier serverSpecifier;

    public WorkspaceOptions() {
    }

    public void setServerSpecifier(ServerSpecifier serverSpecifier) {
        this.serverSpecifier = serverSpecifier;
    }
}
