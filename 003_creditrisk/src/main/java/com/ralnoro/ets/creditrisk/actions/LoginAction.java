/*
 * Struts dispatch action whose execute override sends every request to the viewIndex forward,
 * bypassing the method dispatch DispatchAction would otherwise do; no login work happens here.
 */
package com.ralnoro.ets.creditrisk.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public final class LoginAction extends DispatchAction {

    private Log log = LogFactory.getLog("com.ralnoro.ets.creditrisk.actions.LoginAction");

	public ActionForward execute(
		  ActionMapping mapping,
		  ActionForm form,
		  HttpServletRequest request,
		  HttpServletResponse response)
		  throws Exception {
		  	
		log.debug("< execute()");
		
		ActionForward forward;

        // The forward name must exist in the action mapping, otherwise the result is null.
        forward = mapping.findForward("viewIndex");
    
 		log.debug("> execute()");
		return forward;
	}
}
