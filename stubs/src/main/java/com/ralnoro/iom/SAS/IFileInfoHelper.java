/*
 * Stand-in for the vendor platform (com.ralnoro.iom.SAS.IFileInfoHelper), written from the callers in this program:
 * only the members they use. A fileref of the stand-in workspace server is also its file's IFileInfo.
 */
package com.ralnoro.iom.SAS;

import org.omg.CORBA.BAD_PARAM;

public class IFileInfoHelper {

    public static IFileInfo narrow(IFileref iFileref) {
        if (iFileref == null || iFileref instanceof IFileInfo) {
            return (IFileInfo) iFileref;
        }
        throw new BAD_PARAM("The fileref gives no file information: " + iFileref.getClass().getName());
    }
}
