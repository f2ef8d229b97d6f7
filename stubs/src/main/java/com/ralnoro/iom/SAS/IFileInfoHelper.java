/*
 * Stand-in for the vendor platform (com.ralnoro.iom.SAS.IFileInfoHelper), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SAS.IFileInfo;
import com.ralnoro.iom.SAS.IFileref;

public class IFileInfoHelper {

    public static IFileInfo narrow(IFileref iFileref) {
        throw new UnsupportedOperationException("stand-in: IFileInfoHelper.narrow");
    }
}
