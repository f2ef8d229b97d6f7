/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.MakeDirectoryResponse), written from the callers in this program:
 * only the members they use.
 */
package com.ralnoro.svcs.workspace.client.types;

public class MakeDirectoryResponse {
    private final String fullPath;

    public MakeDirectoryResponse(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getFullPath() {
        return fullPath;
    }
}
