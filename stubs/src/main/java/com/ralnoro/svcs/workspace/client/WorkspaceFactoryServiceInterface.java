/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.workspace.client.types.WorkspaceOptions;

public interface WorkspaceFactoryServiceInterface {

    WorkspaceServiceInterface newWorkspaceWithOptions(WorkspaceOptions workspaceOptions);
}
