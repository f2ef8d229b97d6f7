/*
 * Stand-in for the vendor platform (com.ralnoro.iom.SAS.IFileServicePackage.TypeCategorySeqHolder), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.iom.SAS.IFileServicePackage;

import com.ralnoro.iom.SAS.IFileServicePackage.TypeCategory;

public class TypeCategorySeqHolder {
    public TypeCategory[] value;

    public TypeCategorySeqHolder() {
    }
}
