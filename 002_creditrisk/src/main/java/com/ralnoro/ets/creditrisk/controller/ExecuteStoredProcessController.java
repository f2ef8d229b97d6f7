package com.ralnoro.ets.creditrisk.controller;

import com.ralnoro.ets.creditrisk.StoredProcessRunList;
import com.ralnoro.ets.creditrisk.helper.HttpUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * Wizard for execute stored process.
 * 
 *
 */
@Controller
public class ExecuteStoredProcessController extends WizardController {

	private final Logger log = Logger.getLogger(ExecuteStoredProcessController.class);

	/**
	 * Handles requests to /executeStoredProc.do through the wizard.
	 */
	@Override
	@RequestMapping(value="/executeStoredProc.do", method = {RequestMethod.GET, RequestMethod.POST})
	public ModelAndView execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.debug("ExecuteStoredProcessController.execute() START");

		ModelAndView returnModelAndView = super.execute(request, response);	
		
		log.debug("ExecuteStoredProcessController.execute() END returnModelAndView=" + returnModelAndView.getViewName());
		return returnModelAndView;
	}

	/**
	 * Initialize the wizard
	 */
	@Override
	protected ModelAndView doMe(HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession();
		ModelAndView view = new ModelAndView("execute_stored_process_new", "", "");
		// While a run from this session is still executing, the wizard opens the status page
		// instead of its first screen.
		if (StoredProcessRunList.isExecuting(session) == true) {
			log.debug("ExecuteStoredProcessController.doMe() Still executing scenarios - moving to status page");
			view.setViewName("forward:/storedProcStatus.do");
		}
		return view;
	}
	
	/**
	 * Process the previous button.
	 */
	@Override
	protected ModelAndView doPrevious(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		//Note that this is needed to make sure that when moving back in the wizard that
		//we don't drop the currently selected program.
		//Note that the specific case this solves is:
		//wizard button clicked which sets _PROGRAM to null
		//previous clicked putting us on the parameter screen
		//that screen need the program name.
		HttpSession session = request.getSession();
		String procNameSubmitted = request.getParameter("_PROGRAM");
		// If _PROGRAM was not submitted, this passes null, which removes the session attribute.
		session.setAttribute("_PROGRAM", procNameSubmitted);
		return new ModelAndView("forward:/storedProcParam.do", "", "");
	}

	/**
	 * Call to execute stored process.
	 */
	@Override
	protected ModelAndView doFinish(HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.debug("ExecuteStoredProcessController.doFinish() START");
		HttpSession session = request.getSession();
		// The run list is built from the request and session and then executed before the
		// redirect. A page reload afterwards requests introStoredProc.do again, not the execution.
		StoredProcessRunList spRuns = StoredProcessRunList.getFrom(request, session);		
		spRuns.execute(request, session);
				
		ModelAndView view = new ModelAndView("redirect:/introStoredProc.do", "", "");
		log.debug("ExecuteStoredProcessController.doFinish() END");
		return view;
	}

	/**
	 * Called on release; only logs the call.
	 */
	@Override
	protected void release(HttpServletRequest request, HttpServletResponse response) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("ExecuteStoredProcessController.release() called: ");
		}
	}
	
	/**
	 * Called to cancel execution.
	 */
	@Override
	protected ModelAndView doCancel(HttpServletRequest request,
			HttpServletResponse response) throws Exception {	
		// This only navigates to the intro page; no session state or run is changed here.
		return new ModelAndView("forward:/introStoredProc.do", "", "");
	}
	
	
	/**
	 * Set the buttons correctly
	 * 
	 * 1. Set Previous to enabled (true)
	 * 2. Set Next to disabled (false)
	 * 3. Set Finish to enabled (true)
	 * 4. Set Cancel to enabled (true)
	 *  
	 */
	@Override
	protected void setButtonStates(HttpServletRequest request) {
		log.debug("ExecuteStoredProcessController.setButtonStates() START");
			
		ButtonState buttonStateFromSession = HttpUtils.getButtonStateFromSession(request);

		buttonStateFromSession.setEnabled("WizardController_PREVIOUS", true);
		buttonStateFromSession.setEnabled("WizardController_FINISH", true);
		buttonStateFromSession.setEnabled("WizardController_CANCEL", true);
		// Next is disabled, so this screen offers only Previous, Finish and Cancel.
		buttonStateFromSession.setEnabled("WizardController_NEXT", false);
	}

}
