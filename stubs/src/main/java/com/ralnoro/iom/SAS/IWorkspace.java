/*
 * Stand-in for the vendor platform (com.ralnoro.iom.SAS.IWorkspace), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SAS.IDataService;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.ILanguageService;

public interface IWorkspace {

    IDataService DataService();

    IFileService FileService();

    ILanguageService LanguageService();

    String UniqueIdentifier();
}
