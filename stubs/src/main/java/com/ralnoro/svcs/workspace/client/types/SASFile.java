/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.SASFile), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client.types;

public class SASFile {

    public String getFileName() {
        throw new UnsupportedOperationException("stand-in: SASFile.getFileName");
    }

    public TypeCategoriesType getTypeCategory() {
        throw new UnsupportedOperationException("stand-in: SASFile.getTypeCategory");
    }
}
