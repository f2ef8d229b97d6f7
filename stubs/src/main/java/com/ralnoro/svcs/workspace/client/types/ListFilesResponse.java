/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.ListFilesResponse), written from the callers in this program:
 * only the members they use.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.util.List;

public class ListFilesResponse {
    private final List<SASFile> files;

    public ListFilesResponse(List<SASFile> files) {
        this.files = files;
    }

    public List<SASFile> getFiles() {
        return files;
    }
}
