/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.SplitName), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client.types;

public class SplitName {
    private String path;

    public SplitName() {
    }

    public void setPath(String value) {
        this.path = value;
    }

    public String getPath() {
        return path;
    }
}
