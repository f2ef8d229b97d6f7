/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.MakeDirectory), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client.types;

public class MakeDirectory {
    private String directoryName;
    private String parentDirectory;

    public MakeDirectory() {
    }

    public void setDirectoryName(String value) {
        this.directoryName = value;
    }

    public void setParentDirectory(String value) {
        this.parentDirectory = value;
    }

    public String getDirectoryName() {
        return directoryName;
    }

    public String getParentDirectory() {
        return parentDirectory;
    }
}
