/*
 * Stand-in for the vendor platform (com.ralnoro.iom.SAS.IFileServicePackage.TypeCategory), written from the callers in this program:
 * only the members they use. The callers read value 0 as a directory.
 */
package com.ralnoro.iom.SAS.IFileServicePackage;

public class TypeCategory {
    public static final TypeCategory TypeCategoryDirectory = new TypeCategory(0);
    public static final TypeCategory TypeCategoryFile = new TypeCategory(1);

    private final int value;

    private TypeCategory(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
