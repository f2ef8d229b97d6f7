/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.TypeCategoriesType), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client.types;

public class TypeCategoriesType {
    public static final TypeCategoriesType TYPE_CATEGORY_DIRECTORY = new TypeCategoriesType("TYPE_CATEGORY_DIRECTORY");

    private final String name;

    private TypeCategoriesType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
