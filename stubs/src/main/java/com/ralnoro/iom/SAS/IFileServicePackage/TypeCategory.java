/*
 * Stand-in for the vendor platform (com.ralnoro.iom.SAS.IFileServicePackage.TypeCategory), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.iom.SAS.IFileServicePackage;

public class TypeCategory {

    public int value() {
        throw new UnsupportedOperationException("stand-in: TypeCategory.value");
    }
}
