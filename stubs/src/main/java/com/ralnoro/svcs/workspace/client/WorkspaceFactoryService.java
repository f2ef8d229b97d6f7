/*
 * Stand-in for the vendor platform: the factory of workspaces of the stand-in workspace server. Each workspace it
 * gives is a session of its own on this machine (com.ralnoro.standin.WorkspaceSession).
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.workspace.client.types.WorkspaceOptions;

public class WorkspaceFactoryService implements WorkspaceFactoryServiceInterface {

    public WorkspaceFactoryService() {
    }

    public WorkspaceServiceInterface newWorkspaceWithOptions(WorkspaceOptions workspaceOptions) {
        return new WorkspaceService();
    }
}
