/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.LevelInfoType), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client.types;

public class LevelInfoType {
    private boolean includeInfoPropertyNames;
    private boolean includeInfoPropertyValues;
    private boolean includeLibraryAttrs;
    private boolean includePhysicalName;

    public LevelInfoType() {
    }

    public void setIncludeInfoPropertyNames(boolean b) {
        this.includeInfoPropertyNames = b;
    }

    public void setIncludeInfoPropertyValues(boolean b) {
        this.includeInfoPropertyValues = b;
    }

    public void setIncludeLibraryAttrs(boolean b) {
        this.includeLibraryAttrs = b;
    }

    public void setIncludePhysicalName(boolean b) {
        this.includePhysicalName = b;
    }
}
