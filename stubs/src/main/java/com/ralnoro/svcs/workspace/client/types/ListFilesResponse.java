/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.ListFilesResponse), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.util.List;

public class ListFilesResponse {

    public List getFiles() {
        throw new UnsupportedOperationException("stand-in: ListFilesResponse.getFiles");
    }
}
