/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.TypeCategoriesType), written from the callers in this program:
 * only the members they use.
 */
package com.ralnoro.svcs.workspace.client.types;

public class TypeCategoriesType {
    public static final TypeCategoriesType TYPE_CATEGORY_DIRECTORY = new TypeCategoriesType("TYPE_CATEGORY_DIRECTORY");
    // what the stand-in file service gives every entry that is not a directory
    static final TypeCategoriesType TYPE_CATEGORY_FILE = new TypeCategoriesType("TYPE_CATEGORY_FILE");

    private final String name;

    private TypeCategoriesType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
