/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.MakeDirectoryResponse), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client.types;

public class MakeDirectoryResponse {

    public Object getFullPath() {
        throw new UnsupportedOperationException("stand-in: MakeDirectoryResponse.getFullPath");
    }
}
