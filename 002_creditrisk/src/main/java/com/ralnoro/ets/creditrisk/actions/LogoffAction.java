package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.services.session.SessionContext_Stub;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>Log off the current user and redirect to the application log off servlet.</p>
 * <p>Passes the session context id to the Log Off Servlet when present.</p>
 * 
 */
public final class LogoffAction extends Action {
    private static final Logger log = Logger.getLogger(LogoffAction.class);

	/**
	 * Clean up the session and redirect to the log off servlet.
	 * 
	 * @param mapping The ActionMapping used to select this instance
	 * @param form The ActionForm bean for this request (if any)
	 * @param request The HTTP request we are processing
	 * @param response The HTTP response we are creating
	 * 
	 * @exception Exception if business logic throws an exception
	 */
	public ActionForward execute(ActionMapping mapping,
								 ActionForm form,
								 HttpServletRequest request,
								 HttpServletResponse response)
			throws Exception {
		
		CreditRiskSession crSession = CreditRiskSession.getFrom(request);

		// Requires an existing HTTP session. The attribute is absent when there is no session
		// context id to pass on.
		SessionContext_Stub scs = (SessionContext_Stub) request.getSession(false).getAttribute("saspfs_sessionid");

		String redirectUrlStr=null;
		Locale locale = crSession.getRB().getLocale();
		
		if (scs == null){			
			// A null locale yields an empty _locale value rather than the text "null".
			redirectUrlStr = request.getContextPath() + "/Logoff?_locale=" + ((locale!=null)?locale.toString():"");
		} else {
			redirectUrlStr = request.getContextPath() + "/Logoff?saspfs_sessionid=" + scs.getEntityKey() + "&_locale=" + ((locale!=null)?locale.toString():"");
		}

		log.debug("com.ralnoro.ets.creditrisk.actions.LogoffAction.execute()..redirectUrlStr="+redirectUrlStr);		
		String url = response.encodeRedirectURL(redirectUrlStr);
		
		log.debug("com.ralnoro.ets.creditrisk.actions.LogoffAction.execute(mapping, form, request, response)..redirecting to url is = " + url);
		// The redirect URL is built from the session before cleanup and the workspace connection
		// close run.
		crSession.cleanup(true);
		crSession.closeWorkspaceConnection();
		response.sendRedirect(url);
		// Null tells Struts not to forward, since sendRedirect has already answered the request.
		return null;		
    }
}
