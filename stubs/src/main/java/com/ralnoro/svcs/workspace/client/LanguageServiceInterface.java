/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.LanguageServiceInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.workspace.client.types.FlushLogResponse;
import com.ralnoro.svcs.workspace.client.types.FlushLogType;
import com.ralnoro.svcs.workspace.client.types.SubmitType;

public interface LanguageServiceInterface {

    void destroy();

    FlushLogResponse flushLog(FlushLogType flushLogType) throws GeneralServiceExceptionHolder;

    void submit(SubmitType submitType);
}
