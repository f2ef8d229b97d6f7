/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.SplitNameResponse), written from the callers in this program:
 * only the members they use.
 */
package com.ralnoro.svcs.workspace.client.types;

public class SplitNameResponse {
    private final String shortName;

    public SplitNameResponse(String shortName) {
        this.shortName = shortName;
    }

    public String getShortName() {
        return shortName;
    }
}
