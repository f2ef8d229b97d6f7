/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.FilesInPathType), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client.types;

public class FilesInPathType {
    private FileOutputControlType outputOptions;
    private String path;

    public FilesInPathType() {
    }

    public void setOutputOptions(FileOutputControlType fileOutputControlType) {
        this.outputOptions = fileOutputControlType;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public String getPath() {
        return path;
    }
}
