/*
 * Stand-in for the vendor platform: the language service of a stand-in IOM workspace. It is a plain stand-in for the
 * SAS engine: it runs no SAS code; Submit records the code and the log lists what was submitted. There is no
 * listing output, as nothing runs.
 */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.standin.WorkspaceSession;

public class LanguageService implements ILanguageService {
    private final WorkspaceSession session;

    public LanguageService(WorkspaceSession session) {
        this.session = session;
    }

    public void FlushListLines(int numLines, CarriageControlSeqHolder carriageControls, LineTypeSeqHolder lineTypes,
            StringSeqHolder lines) {
        lines.value = new String[0];
    }

    public void FlushLogLines(int numLines, CarriageControlSeqHolder carriageControls, LineTypeSeqHolder lineTypes,
            StringSeqHolder lines) {
        lines.value = session.flushLogLines(numLines);
    }

    public void Submit(String code) {
        session.submit(code);
    }
}
