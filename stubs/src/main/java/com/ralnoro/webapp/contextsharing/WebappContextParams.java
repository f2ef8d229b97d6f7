/*
 * Stand-in for the vendor platform (com.ralnoro.webapp.contextsharing.WebappContextParams), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.webapp.contextsharing;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import javax.servlet.http.HttpServletRequest;

public class WebappContextParams {
    private String paramRequestAction;
    private String paramRequestAuthDomain;
    private String paramRequestSource;
    private String paramRequestType;

    public WebappContextParams(SessionContextInterface sessionContextInterface, String value) {
    }

    public WebappContextParams(UserContextInterface userContextInterface, HttpServletRequest httpServletRequest, boolean b) {
    }

    public SessionContextInterface getSessionContext() {
        throw new UnsupportedOperationException("stand-in: WebappContextParams.getSessionContext");
    }

    /**
     * This stub always throws, here and in getSessionContext, where the platform class returns a
     * value.
     */
    public String getURL() {
        throw new UnsupportedOperationException("stand-in: WebappContextParams.getURL");
    }

    public void setParamRequestAction(String value) {
        this.paramRequestAction = value;
    }

    public void setParamRequestAuthDomain(String value) {
        this.paramRequestAuthDomain = value;
    }

    public void setParamRequestSource(String value) {
        this.paramRequestSource = value;
    }

    public void setParamRequestType(String value) {
        this.paramRequestType = value;
    }
}
