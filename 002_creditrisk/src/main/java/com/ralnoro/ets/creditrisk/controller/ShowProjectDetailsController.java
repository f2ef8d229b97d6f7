/*
 * Runs the project-details step at /showSelectProjectDetails.do. SelectStoredProcessController
 * forwards here when a selected stored process has the project-selection prompt. The class also
 * defines the public static names that SelectStoredProcessController uses as session keys and as
 * the name of the FFIEC schedules process. doMe and doNext make the same EditResultsService calls
 * as SelectProjectWizardController, but with the flag set to true. doPrevious goes back to the
 * portfolio filter page or to stored-process selection, depending on a session Boolean. doCancel
 * returns to the stored-process intro page with a cancellation message.
 */
package com.ralnoro.ets.creditrisk.controller;

import com.ralnoro.ets.creditrisk.actions.editresult.EditResultsUtilities;
import com.ralnoro.ets.creditrisk.helper.HttpUtils;
import com.ralnoro.ets.creditrisk.service.EditResultsService;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * Class used to Show Project Details.
 * 
 */
@Controller
public class ShowProjectDetailsController extends WizardController {
	private static Logger log = Logger.getLogger(ShowProjectDetailsController.class);
	/**
	 * Formed by appending the suffix straight to the class name, with no separator.
	 * SelectStoredProcessController stores a List of Integer indices under it.
	 */
	public static String STP_INDICES_THAT_NEEDS_PROJECT_PROMPT_PARAM = ShowProjectDetailsController.class.getName() + "STP_INDICES_THAT_NEEDS_PROJECT_PROMPT_PARAM";
	/**
	 * Its session value is the string "yes" or "no", as written by SelectStoredProcessController.
	 */
	public static String SHOW_SELECT_PROJ_PROMPT = "show_select_project_prompt";  //tells whether stp has the 'add-in param'
	/**
	 * Compared exactly, including case, against the selected stored process names.
	 */
	public static String GEN_FFIEC_SCHEDULES = "Generate FFIEC schedules";
	public static String FFIEC_SCHEDULES_REPORT_TYPE= "REGULATORY";
	/**
	 * Set through the Spring setter below and used by doMe and doNext.
	 */
	private EditResultsService editResultsService;

	@Autowired
	public void setEditResultsService(final EditResultsService editResultsService) {
		this.editResultsService = editResultsService;
	}

	/**
	 * Execute the actions for the page.
	 * 
	 * @param request
	 *            Used to retrieve request parameters, cookies and HttpSession.
	 * @param response
	 *            Used to set response header and cookie.
	 * @return {@link ModelAndView} that specifies the forward link and routing
	 *         parameters.
	 * @exception Exception
	 *                Error while processing the request.
	 */
	@RequestMapping(value = "/showSelectProjectDetails.do", method = { RequestMethod.GET, RequestMethod.POST })
	@Override
	public ModelAndView execute(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		log.debug("ShowProjectDetailsController.execute() START");
		final ModelAndView returnModelAndView = super.execute(request, response);
		log.debug("ShowProjectDetailsController.execute() END returnModelAndView=" + returnModelAndView.getViewName());
		return returnModelAndView;
	}

	@Override
	protected ModelAndView doMe(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		log.debug("ShowProjectDetailsController.doMe() START");
		// Uses the same default view as SelectProjectWizardController. A non-null name from
		// initFactTable replaces it.
		final ModelAndView modelAndView = new ModelAndView("selectProject_new","","");
		EditResultsUtilities.cleanupSession(request.getSession());

		// Passes true, where SelectProjectWizardController passes false for the same
		// initialization.
		final String viewName = editResultsService.initFactTable(request, true);
		if (viewName != null) {
			modelAndView.setViewName(viewName);
		}

		log.debug("ShowProjectDetailsController.doMe() END viewName=" + viewName);
		return modelAndView;
	}

	@Override
	protected ModelAndView doNext(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		log.debug("ShowProjectDetailsController.doNext() START");
		final ModelAndView modelAndView = new ModelAndView();

		// The returned view name is used with no default, even if it is null.
		final String viewName =  editResultsService.proceedAfterProjectSelection(request, true);

		modelAndView.setViewName(viewName);
		log.debug("ShowProjectDetailsController.doNext() END");
		return modelAndView;
	}

	@Override
	protected ModelAndView doPrevious(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		log.debug("ShowProjectDetailsController.doNext() START");
		final HttpSession session = request.getSession();
		// Default target for Previous, used unless a portfolio filter was needed.
		ModelAndView modelAndView = new ModelAndView("forward:/selectStoredProc.do","","");
		EditResultsUtilities.cleanupSession(session);
		// The cast unboxes the session Boolean, so the attribute must be present. If it is absent,
		// this throws a NullPointerException. SelectStoredProcessController.doNext writes it only
		// in non-log mode.
		if( (Boolean)session.getAttribute(SelectPortfolioFilterController.PORTFOLIO_FILTER_ID_REQUIRED) ){
			modelAndView.setViewName("forward:/selectPortfolioFilter.do");			
		}
		
		// Copies menu_key and task_key from the parameters into request attributes, so the
		// forwarded controller can read them.
		request.setAttribute("menu_key", request.getParameter("menu_key"));
		request.setAttribute("task_key", request.getParameter("task_key"));
		
		return modelAndView;
	}

	@Override
	protected ModelAndView doCancel(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		log.debug("ShowProjectDetailsController.doCancel() START");
		final HttpSession session = request.getSession();
		EditResultsUtilities.cleanupSession(session);

		
		final String menuKey = request.getParameter("menu_key");
		final String taskKey = request.getParameter("task_key");

		// Set the appropriate message
		final ResourceBundle resourceBundle = (ResourceBundle)session.getAttribute("resourceBundle");
		// Needs the session's "resourceBundle" and the key edit.results.canceled.txt, like the
		// cancel path of SelectProjectWizardController.
		final String editResultsCanceledTxt = resourceBundle.getString("edit.results.canceled.txt");

		request.setAttribute("optional_message_value", editResultsCanceledTxt);
		request.setAttribute("menu_key", menuKey);
		request.setAttribute("task_key", taskKey);
		request.setAttribute("optional_message_key", "edit.results.canceled.txt");

		log.debug("ShowProjectDetailsController.doCancel() END");
		// Forwards to the stored-process intro page instead of the blank edit-results page that
		// SelectProjectWizardController uses.
		return new ModelAndView("forward:/introStoredProc.do","","");
	}
	
	@Override
	protected void setButtonStates(final HttpServletRequest request){
		// All four buttons are enabled on this step.
		final ButtonState buttonStateFromSession = HttpUtils.getButtonStateFromSession(request);
		buttonStateFromSession.setEnabled("WizardController_NEXT", true);
		buttonStateFromSession.setEnabled("WizardController_PREVIOUS", true);
		buttonStateFromSession.setEnabled("WizardController_CANCEL", true);
		buttonStateFromSession.setEnabled("WizardController_FINISH", true);
	}

	
}
