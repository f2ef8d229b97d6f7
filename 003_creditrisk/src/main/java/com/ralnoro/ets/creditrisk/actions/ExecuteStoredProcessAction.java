/*
 * Wizard step that starts the stored processes chosen earlier in the session's run list. On
 * display it switches to the status page while runs are still executing; going back records the
 * submitted program name in the session; finishing runs the list and then hands off to the base
 * wizard's finish handling.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.SessionKeys;
import com.ralnoro.ets.creditrisk.StoredProcessRunList;
import com.ralnoro.ets.creditrisk.WizardAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExecuteStoredProcessAction extends WizardAction implements SessionKeys 
{
    static Logger log = Logger.getLogger(ExecuteStoredProcessAction.class);

	protected ActionForward doMe(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {

        ActionForward forward = mapping.findForward("execute_stored_process");
        
        // While a previous batch is still running, the launch page is skipped and the user sees
        // the status page instead.
        if(StoredProcessRunList.isExecuting(request)){
            log.debug("Still executing scenarios - moving to status page");
            forward = mapping.findForward("storedProcStatus");
            return forward;
        }
        return forward;
	}

	protected ActionForward doPrevious(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {

        String procNameSubmitted = request.getParameter("_PROGRAM");
        
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        // Saved in the session before returning, so the value survives the move to the previous
        // step.
        crSession.put("_PROGRAM", procNameSubmitted);
        ActionForward forward = mapping.findForward("previous");
        
		return forward;
	}

	protected ActionForward doFinish(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {

        CreditRiskSession.getFrom(request);
        StoredProcessRunList spRuns = StoredProcessRunList.getFrom(request);
        // The runs are started before the base finish is called, so whatever forward the wizard
        // chooses follows a started batch.
        spRuns.execute(request);

		return super.doFinish(mapping, form, request, response);
	}



  	protected void release(
		  ActionMapping map,
		  ActionForm form,
		  HttpServletRequest request,
		  HttpServletResponse response)
	  throws Exception {
      if (log.isDebugEnabled()) {
        log.debug("release called: " + this.getClass().getName() );
      }

   
	}
}
