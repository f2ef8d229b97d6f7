/*
 * Stand-in for the vendor platform (com.ralnoro.iom.SAS.IFileService), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SAS.IFileServicePackage.ListFilesMode;
import com.ralnoro.iom.SAS.IFileServicePackage.TypeCategorySeqHolder;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SASIOMDefs.DateTimeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import org.omg.CORBA.StringHolder;

public interface IFileService {

    IFileref AssignFileref(String value, String value1, String value2, String value3, StringHolder stringHolder);

    void ListFiles(String value, ListFilesMode listFilesMode, boolean[] booleanArray, StringHolder stringHolder, StringSeqHolder stringSeqHolder, StringSeqHolder stringSeqHolder5, TypeCategorySeqHolder typeCategorySeqHolder, LongSeqHolder longSeqHolder, DateTimeSeqHolder dateTimeSeqHolder, StringSeqHolder stringSeqHolder9);

    void MakeDirectory(String value, String value1);

    void SplitName(String value, StringHolder stringHolder, StringHolder stringHolder2);
}
