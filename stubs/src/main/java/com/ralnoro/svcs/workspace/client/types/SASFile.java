/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.SASFile), written from the callers in this program:
 * only the members they use.
 */
package com.ralnoro.svcs.workspace.client.types;

public class SASFile {
    private final String fileName;
    private final TypeCategoriesType typeCategory;

    public SASFile(String fileName, boolean directory) {
        this.fileName = fileName;
        this.typeCategory = directory ? TypeCategoriesType.TYPE_CATEGORY_DIRECTORY : TypeCategoriesType.TYPE_CATEGORY_FILE;
    }

    public String getFileName() {
        return fileName;
    }

    public TypeCategoriesType getTypeCategory() {
        return typeCategory;
    }
}
