/*
 * Runs the project-selection step of the edit-results wizard at /selectProject.do. The request
 * goes to the inherited execute, and this class overrides the doMe, doNext, doPrevious, doCancel
 * and setButtonStates hooks. doMe and doNext hand the work to EditResultsService and return the
 * view name it gives back. Both pass false as the flag, where ShowProjectDetailsController makes
 * the same calls with true. doCancel clears the edit-results session state and shows a blank page
 * carrying a cancellation message.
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
 * Class used to select a project.
 * 
 */
@Controller
public class SelectProjectWizardController extends WizardController {
	private final Logger log = Logger.getLogger(SelectProjectWizardController.class);
	/**
	 * Injected by Spring through the setter below. doMe and doNext call it, so it must be set
	 * before any request reaches them.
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
	@RequestMapping(value = "/selectProject.do", method = { RequestMethod.GET, RequestMethod.POST })
	@Override
	public ModelAndView execute(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		this.log.debug("SelectProjectWizardController.execute() START");
		final ModelAndView returnModelAndView = super.execute(request, response);
		this.log.debug("SelectProjectWizardController.execute() END returnModelAndView=" + returnModelAndView.getViewName());
		return returnModelAndView;
	}

	@Override
	protected ModelAndView doMe(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		this.log.debug("SelectProjectWizardController.doMe() START");
		// Default view, kept unless initFactTable returns a view name. The three-argument
		// constructor also adds a model entry whose name and value are both empty strings.
		final ModelAndView modelAndView = new ModelAndView("selectProject_new","","");
		// Session cleanup runs before initFactTable, so the initialization sees the session only
		// after cleanupSession has run.
		EditResultsUtilities.cleanupSession(request.getSession());

		// A null result means the default selectProject_new view stays. Any other value replaces
		// it.
		final String viewName = editResultsService.initFactTable(request, false);
		if (viewName != null) {
			modelAndView.setViewName(viewName);
		}

		this.log.debug("SelectProjectWizardController.doMe() END viewName=" + viewName);
		return modelAndView;
	}

	@Override
	protected ModelAndView doNext(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		this.log.debug("SelectProjectWizardController.doNext() START");
		ModelAndView modelAndView = new ModelAndView();

		// The service's view name is used as it is, with no default. This differs from doMe, which
		// falls back to selectProject_new.
		final String viewName =  editResultsService.proceedAfterProjectSelection(request, false);

		modelAndView.setViewName(viewName);
		this.log.debug("SelectProjectWizardController.doNext() END viewName=" + viewName);
		return modelAndView;
	}

	@Override
	protected ModelAndView doPrevious(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		this.log.debug("SelectProjectWizardController.doPrevious() START");
		// Redisplays the same selection page without touching the session, since this is the first
		// step of the wizard.
		final ModelAndView modelAndView = new ModelAndView("selectProject_new","","");

		return modelAndView;
	}

	@Override
	protected ModelAndView doCancel(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		this.log.debug("SelectProjectWizardController.doCancel() START");
		final HttpSession session = request.getSession();
		EditResultsUtilities.cleanupSession(session);

		
		final String menuKey = request.getParameter("menu_key");
		final String taskKey = request.getParameter("task_key");

		// Set the appropriate message
		final ResourceBundle resourceBundle = (ResourceBundle)session.getAttribute("resourceBundle");
		// Needs a ResourceBundle in the session under "resourceBundle". If it is absent the cast
		// yields null and this call throws a NullPointerException. A missing key throws
		// MissingResourceException.
		final String editResultsCanceledTxt = resourceBundle.getString("edit.results.canceled.txt");

		// Both the resolved text and its bundle key are exposed to the view, together with the
		// menu and task keys copied from the request parameters.
		request.setAttribute("optional_message_value", editResultsCanceledTxt);
		request.setAttribute("menu_key", menuKey);
		request.setAttribute("task_key", taskKey);
		request.setAttribute("optional_message_key", "edit.results.canceled.txt");

		this.log.debug("SelectProjectWizardController.doCancel() END");
		return new ModelAndView("blankeditResults_new","","");
	}

	@Override
	protected void setButtonStates(final HttpServletRequest request){
		// Changes the session's ButtonState object in place. Only Next and Cancel are enabled on
		// this first step.
		final ButtonState buttonStateFromSession = HttpUtils.getButtonStateFromSession(request);
		buttonStateFromSession.setEnabled("WizardController_NEXT", true);
		buttonStateFromSession.setEnabled("WizardController_CANCEL", true);
		buttonStateFromSession.setEnabled("WizardController_PREVIOUS", false);
		buttonStateFromSession.setEnabled("WizardController_FINISH", false);
	}

}
