/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.FileOutputControlType), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client.types;

public class FileOutputControlType {
    private boolean engines;
    private boolean names;
    private boolean typeCategories;
    private boolean typeNames;

    public FileOutputControlType() {
    }

    public void setEngines(boolean b) {
        this.engines = b;
    }

    public void setNames(boolean b) {
        this.names = b;
    }

    public void setTypeCategories(boolean b) {
        this.typeCategories = b;
    }

    public void setTypeNames(boolean b) {
        this.typeNames = b;
    }
}
