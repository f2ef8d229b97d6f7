/*
 * Drives the parameter-entry step of a stored-process wizard, in which the user fills in prompts
 * for each selected stored process in turn. The session attribute "_PROGRAM" names the process
 * whose prompts are shown. doMe applies any new selection to the StoredProcessRunList and points
 * "_PROGRAM" at the first selected process if none is current. doNext and doPrevious find the
 * submitted process in the selection and move "_PROGRAM" one step forward or back, forwarding to
 * storedProcParam.do until they pass either end. doNext also validates the matched process's
 * prompt panel before advancing, and for the FFIEC schedule process checks the user's
 * capabilities.
 */
package com.ralnoro.ets.creditrisk.controller;

import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.ets.creditrisk.StoredProcessRunList;
import com.ralnoro.ets.creditrisk.helper.HttpUtils;
import com.ralnoro.ets.creditrisk.util.RbUtil;
import com.ralnoro.ets.creditrisk.util.SASWIPServicesFacade;
import com.ralnoro.ets.creditrisk.util.UserCapabilities;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.components.webapp.visuals.PromptPropertiesPanel;
import com.ralnoro.prompts.components.webapp.visuals.model.DefaultPromptPropertiesPanelModel;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.servlet.util.ComponentSessionManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class StoredProcessParamController extends WizardController {

	private static Logger log = Logger.getLogger(StoredProcessParamController.class);
	/**
	 * Injected through the setter below; used only in doNext, to fetch the logged-in user's
	 * capabilities when the FFIEC schedule process is validated.
	 */
	private SASWIPServicesFacade sasWIPServicesFacade;

	@Autowired
	public void setSasWIPServicesFacade(SASWIPServicesFacade sasWIPServicesFacade) {
		this.sasWIPServicesFacade = sasWIPServicesFacade;
	}

	@Override
	@RequestMapping(value= "/storedProcParam.do", method = {RequestMethod.GET, RequestMethod.POST})
	public ModelAndView execute(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		log.debug("StoredProcessParamController.execute() START");
		// Request handling is delegated to the WizardController base; this override only adds
		// entry and exit logging.
		ModelAndView returnModelAndView = super.execute(request, response);
		log.debug("StoredProcessParamController.execute() END returnModelAndView="+returnModelAndView.getViewName());
		return returnModelAndView;
	}

	/**
	 * Determines, based on the context of the wizard and where we are at in the
	 * page flow, what happens next.
	 *
	 * @param request
	 *            the HTTP request object.
	 * @param response
	 *            the HTTP response object.
	 * @return the next page to render.
	 */
	@Override
	protected ModelAndView doMe(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession session = request.getSession();
		StoredProcessRunList spRuns = StoredProcessRunList.getFrom(request, session);
		log.debug("--StoredProcessParamController.doMe(request, response)..spRuns="+spRuns);

		// A selection posted from the stored-process dual list replaces the run list's selection;
		// an absent or empty parameter keeps the earlier selection.
		String[] selectedProcs = request.getParameterValues("dualListStoredProcs");
		log.debug("--StoredProcessParamController.doMe(request, response)..selectedProcs ="+selectedProcs);

		if (selectedProcs != null && selectedProcs.length > 0)
		{
			spRuns.setSelectedProcs(selectedProcs);
		}

		// A selection left in the session under the same name is applied after the request one, so
		// it wins when both exist. It is removed so it is applied only once.
		selectedProcs = (String[]) session.getAttribute("dualListStoredProcs");
		log.debug("--StoredProcessParamController.doMe(request, response)..selectedProcs is "+selectedProcs);

		if (selectedProcs != null && selectedProcs.length > 0)
		{
			spRuns.setSelectedProcs(selectedProcs);
			session.removeAttribute("dualListStoredProcs");
		}

		// When no process is current, the first selected one becomes current: a selection of [A,
		// B, C] sets _PROGRAM to A.
		String currentProcName = (String) session.getAttribute("_PROGRAM");

		if (currentProcName == null)
		{
			selectedProcs = (spRuns != null)?spRuns.getSelectedProcs():null;
			log.debug("--StoredProcessParamController.doMe(request, response)..selectedProcs="+selectedProcs);

			if(selectedProcs != null && selectedProcs.length > 0)
			{
				session.setAttribute("_PROGRAM", selectedProcs[0]);
			}
			// No current proc and no selected procs, so just show the cancel page.
			else {
				return doCancel(request, response);
			}

		}

		// The param view is returned whenever a current process exists, whether it was just set or
		// carried over from an earlier request.
		ModelAndView view = new ModelAndView("stored_process_param_new", "", "");

		return view;

	}

	/**
	 * Handles control when the Previous button is clicked.
	 *
	 * @param request
	 *            the HTTP request object.
	 * @param response
	 *            the HTTP response object.
	 * @return the view to render.
	 */
	@Override
	protected ModelAndView doPrevious(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		ModelAndView view = new ModelAndView();
		HttpSession session = request.getSession();
		boolean doneWithParams = false;
		StoredProcessRunList spRuns = StoredProcessRunList.getFrom(request, session);
		String[] selectedProcs = spRuns.getSelectedProcs();

		String procNameSubmitted = request.getParameter("_PROGRAM");
		log.debug("procNameSubmitted is "+procNameSubmitted);

		// Finds the submitted process and makes its predecessor current: for [A, B, C], a
		// submitted "b " is trimmed, matches B case-insensitively and sets _PROGRAM to A. If the
		// name matches nothing, or the selection is empty, _PROGRAM is left unchanged and the
		// param page is shown again.
		for(int i=0; i< selectedProcs.length; i++)
		{
			if (procNameSubmitted == null || procNameSubmitted.trim().equals(""))
			{
				// procNameSubmitted is null or "".
				// go to the first process
				log.debug("Going to first selected proc");
				doneWithParams = false;
				session.setAttribute("_PROGRAM", selectedProcs[0]);
				break;
			}
			else if (procNameSubmitted.trim().equalsIgnoreCase(selectedProcs[i].trim()))
			{
				// This is the proc whose params are being processed.
				if( i==0)
				{
				   log.debug("setting doneWithParams to true");
				   // Stepping back from the first process leaves the parameter step entirely.
				   doneWithParams = true;
		           break;
				}
				log.debug("Putting next selected proc in session: "+selectedProcs[i-1]);
				session.setAttribute("_PROGRAM", selectedProcs[i-1]);
				break;
			}
		}

		if(doneWithParams)
		{
			// Forward to the selectProcedure page, since we are done with all params.
			if(session.getAttribute(ShowProjectDetailsController.SHOW_SELECT_PROJ_PROMPT).toString().equalsIgnoreCase("yes"))
			{
				view.setViewName("forward:/showSelectProjectDetails.do");
			}
			else if((Boolean)session.getAttribute(SelectPortfolioFilterController.PORTFOLIO_FILTER_ID_REQUIRED)) 
			{
				view.setViewName("forward:/selectPortfolioFilter.do");
			}
		    else 
			 {
			   	view.setViewName("forward:/selectStoredProc.do");
			 }
		}
		else
		{
			// Forward to the storedProcParam page
			view.setViewName("forward:/storedProcParam.do");
		}

		return view;
	}

	/**
	 * Handles control when the Next button is clicked.
	 *
	 * @param request
	 *            the HTTP request object.
	 * @param response
	 *            the HTTP response object.
	 * @return the view to render.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected ModelAndView doNext(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		log.debug("StoredProcessParamController.doNext() START");

		ModelAndView view = new ModelAndView();
		HttpSession session = request.getSession();
		StoredProcessRunList spRuns = StoredProcessRunList.getFrom(request, session);

		boolean doneWithParams = false;
		String[] selectedProcs = spRuns.getSelectedProcs();

		String procNameSubmitted = request.getParameter("_PROGRAM");
		log.debug("procNameSubmitted is "+procNameSubmitted);

		// Same walk as doPrevious, but the matched process is validated first and its successor
		// becomes current. Every validation failure returns before _PROGRAM moves, so the same
		// process is shown again.
		for (int i = 0; i < selectedProcs.length; i++) {
			if (procNameSubmitted == null || procNameSubmitted.trim().equals("")) {
				// procNameSubmitted is null or "".
				// go to the first process
				log.debug("Going to first selected proc");
				doneWithParams = false;
				session.setAttribute("_PROGRAM", selectedProcs[0]);
				break;
			} else if (procNameSubmitted.trim().equalsIgnoreCase(selectedProcs[i].trim())) {
				// Prompt panels are kept per session under the process name with spaces replaced
				// by underscores, so "Generate FFIEC schedules" is looked up as
				// "Generate_FFIEC_schedules".
				PromptPropertiesPanel panel = (PromptPropertiesPanel) ComponentSessionManager
						.getSessionManager(request.getSession(false)).get(
								procNameSubmitted.trim().replaceAll(" ", "_"));

				// Without a panel there are no prompt values to validate.
				if (panel != null) {
					DefaultPromptPropertiesPanelModel model =
						(DefaultPromptPropertiesPanelModel) panel.getPanelModel();
					PromptValuesInterface values = model.getDynamicPromptValueContext()
					                               .getPromptValues();
					// The log file prefix is read here but checked only after the required-prompt
					// check passes.
					PromptDefinitionInterface pdiLog = values.getPromptGroup().getPromptDefinition("log_file_name_prefix", true);
					String logFileName = (String)values.getPromptValue(pdiLog);
					log.debug("StoredProcessParamController.doNext() :logFileName :"+logFileName);
					if (!values.isAllRequiredPromptsValid()) {
						ResourceBundle rb = Config.getRB();
						String message = rb.getString("errors.missing.required.prompts.txt");
						String titleMsg = rb.getString("common.title.err.txt");
						String iconUrl = request.getContextPath()
								+ "/images/risk/MessageError.gif";
						// The error reaches the page through the messageStructure session
						// attribute; the method itself returns null instead of a view.
						session.setAttribute(
								"messageStructure",
								new MessageStruct(titleMsg, message, iconUrl,
										"errorMessageBox", 0));
						return null;
					}
					
					// Any character other than an ASCII letter, digit or underscore rejects the
					// prefix. "Run_01" passes, while "run-01" fails on the hyphen; an empty prefix
					// has nothing to match and passes.
					Pattern pattern = Pattern.compile("[^a-z0-9_]", Pattern.CASE_INSENSITIVE);
					Matcher match = pattern.matcher(logFileName);
					boolean containsSpecialChar = match.find();
					if(containsSpecialChar)
					{
						ResourceBundle rb = Config.getRB();
						String message = rb.getString("errors.special.chars.in.LogFilename.txt");
						String titleMsg = rb.getString("common.title.err.txt");
						String iconUrl = request.getContextPath()
								+ "/images/risk/MessageError.gif";
						session.setAttribute(
								"messageStructure",
								new MessageStruct(titleMsg, message, iconUrl,
										"errorMessageBox", 0));
						return null;
					}

					// The capability check runs only for this exact, case-sensitive name after
					// trimming.
					if ("Generate FFIEC schedules".equals(procNameSubmitted.trim())) {

						boolean haveCapability = true;

						UserContextInterface uci = sasWIPServicesFacade.getLoggedInUserContextInterface();
						UserCapabilities capabilities = sasWIPServicesFacade
								.retrieveUserCapabilities(uci);

						log.debug("StoredProcessParamController.doNext() capabilities="+capabilities);

						Class capabilitiesClass = capabilities.getClass();

						// Make sure user has correct credit risk authorization
						PromptDefinitionInterface pdi = values.getPromptGroup()
								.getPromptDefinition("Category", true);
						ArrayList<String> list = (ArrayList<String>) values
								.getPromptValue(pdi);

						StringBuilder missingCapabilitySchedules = new StringBuilder();
						StringBuilder scheduleList = new StringBuilder();
						for (String value : list) {
							// Each selected Category value names a capability getter, found by
							// reflection as getGenerateFfiecSchedule followed by the value. A
							// value with no such declared method makes getDeclaredMethod throw
							// NoSuchMethodException.
							Method method = capabilitiesClass
									.getDeclaredMethod("getGenerateFfiecSchedule"
											+ value);

							// scheduleList joins every selected value with commas, so values A, B
							// and C give "A,B,C".
							if (scheduleList.length() > 0) {
								scheduleList.append(",");
								scheduleList.append(value);
							} else {
								scheduleList.append(value);
							}

							if (!(Boolean) method.invoke(capabilities))
							{

								// haveCapability also acts as the separator flag. The first
								// missing value is appended bare and later ones after a comma, so
								// if B and C are not permitted the text is "B,C".
								if(!haveCapability)
								{
									missingCapabilitySchedules.append(",");
								}
								missingCapabilitySchedules.append(value);
								haveCapability = false;
							}
						}

						if (!haveCapability) {
							// This message is built from the resource bundle stored in the
							// session, unlike the earlier checks, which use Config.getRB().
							ResourceBundle rb = (ResourceBundle) session.getAttribute("resourceBundle");
							String message = RbUtil.getString(rb, "errors.missing.capabilities.for.schedule.generation.fmt", missingCapabilitySchedules);
							String titleMsg = rb.getString("common.title.err.txt");
							String iconUrl = request.getContextPath() + "/images/risk/MessageError.gif";
							session.setAttribute("messageStructure",
									new MessageStruct(titleMsg, message, iconUrl,
											"errorMessageBox", 0));
							return null;
						}

						// Store the selected schedules as the Category parameter.
						Map params = spRuns.getParamsFor(i);
						if (params == null) {
							params = new HashMap();
						}
						params.put("Category", scheduleList.toString());
						spRuns.setParamsFor(i, params);
					}
				}

				// Passing the last selected process ends parameter entry and forwards to
				// execution. Otherwise the next process becomes current and the param page is
				// shown again.
				if (i == (selectedProcs.length - 1))
				{
				   log.debug("setting doneWithParams to true");
				   doneWithParams = true;
		           break;
				}
				// This is the proc whose params are being processed.
				log.debug("Putting next selected proc in session: "+selectedProcs[i+1]);
				session.setAttribute("_PROGRAM", selectedProcs[i+1]);
				break;
			}
		}

		if(doneWithParams)
		{
			// Forward to executestoredproc page, since we are done with all params
			// so let's execute the selected procs.
			view.setViewName("forward:/executeStoredProc.do");
		}
		else
		{
			// Forward to the storedProcParam page
			view.setViewName("forward:/storedProcParam.do");
		}
		log.debug("StoredProcessParamController.doNext() END =forward:/storedProcParam.do");

		return view;
	}

	@Override
	protected void release(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
	   // Holds no resources, so release only logs.
	   if(log.isDebugEnabled())
	   	 log.debug("StoredProcessParamController.release() called: ");
	}

	/**
	 * IF USER SELECTS CANCEL WHILE ON THIS PAGE.
	 *
	 * @param request
	 *            the HTTP request object.
	 * @param response
	 *            the HTTP response object.
	 * @return the view to render.
	 */
	@Override
	protected ModelAndView doCancel(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Cancel returns to the start of the stored-process wizard.
		ModelAndView view = new ModelAndView("forward:/introStoredProc.do", "", "");
		return view;
	}

	/**
	 * Sets the button states for the buttons on each wizard page.
	 *
	 * @param request
	 *            the HTTP request object.
	 */
	@Override
	protected void setButtonStates(HttpServletRequest request) {
		log.debug("StoredProcessParamController.setButtonStates() START");

		WizardController.ButtonState button = HttpUtils
				.getButtonStateFromSession(request);

		// Next, Previous and Cancel stay enabled and Finish stays disabled. The step is left
		// forward through Next past the last process, as doNext shows.
		button.setEnabled("WizardController_NEXT", true);
		button.setEnabled("WizardController_PREVIOUS", true);
		button.setEnabled("WizardController_CANCEL", true);
		button.setEnabled("WizardController_FINISH", false);

		log.debug("StoredProcessParamController.setButtonStates() END");
	}

}
