/*
 * Ends the user's credit-risk session and redirects the browser to the application's Logoff path,
 * passing the portal session key and the locale of the session's resource bundle.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.services.session.SessionContext_Stub;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class LogoffAction extends Action {

	private Log log =
		LogFactory.getLog("org.apache.struts.webapp.Example");

	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {

        CreditRiskSession crSession = CreditRiskSession.getFrom(request);

        // Needs an existing HTTP session that holds saspfs_sessionid; the stub's entity key is the
        // value the Logoff URL carries.
        SessionContext_Stub scs = (SessionContext_Stub)request.getSession(false).getAttribute("saspfs_sessionid");

        String url = response.encodeRedirectURL(request.getContextPath() + 
                "/Logoff?saspfs_sessionid=" + scs.getEntityKey() + "&_locale=" + 
                crSession.getRB().getLocale().toString());
        
        crSession.cleanup(true);
        response.sendRedirect(url);
        // Returning null tells Struts the response is already complete, because sendRedirect has
        // committed it.
        return null;
	}
}
