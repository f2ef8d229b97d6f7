/*
 * Stand-in for the vendor platform (com.ralnoro.iom.SAS.ILanguageService), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

public interface ILanguageService {

    void FlushListLines(int i, CarriageControlSeqHolder carriageControlSeqHolder, LineTypeSeqHolder lineTypeSeqHolder, StringSeqHolder stringSeqHolder);

    void FlushLogLines(int i, CarriageControlSeqHolder carriageControlSeqHolder, LineTypeSeqHolder lineTypeSeqHolder, StringSeqHolder stringSeqHolder);

    void Submit(String value);
}
