/*
 * Walks the user through one parameter page per selected stored process, keeping the name of the
 * process currently being prompted in the session under "_PROGRAM". doMe settles the selected list
 * and seeds "_PROGRAM" with the first name. doNext checks the submitted prompt panel and moves
 * "_PROGRAM" to the next selected name, and doPrevious moves it back by one. Both redirect to the
 * "redo" forward until they pass the last or the first process, then hand control to the wizard's
 * own next or previous step. Input errors put a MessageStruct in the session and return a null
 * forward.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.ets.creditrisk.SessionKeys;
import com.ralnoro.ets.creditrisk.StoredProcessRunList;
import com.ralnoro.ets.creditrisk.WizardAction;
import com.ralnoro.ets.creditrisk.util.RbUtil;
import com.ralnoro.ets.creditrisk.util.UserCapabilities;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.components.webapp.visuals.PromptPropertiesPanel;
import com.ralnoro.prompts.components.webapp.visuals.model.DefaultPromptPropertiesPanelModel;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.servlet.util.ComponentSessionManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action used to gather parameters before submitting stored procedures
 *
 */

public class StoredProcessParamAction extends WizardAction
		implements SessionKeys {

	static Logger log = Logger.getLogger(StoredProcessParamAction.class);

	/**
	 * The selection is applied in order: the request's "dualListStoredProcs" values first, then
	 * any session copy under the same key, so the session copy wins when both are present.
	 */
	protected ActionForward doMe(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)

	throws Exception {

		log.debug("com.ralnoro.ets.creditrisk.actions.StoredProcessParamAction.doMe()...START");

		CreditRiskSession crSession = CreditRiskSession.getFrom(request);

		StoredProcessRunList spRuns = StoredProcessRunList.getFrom(request);
		log.debug("--StoredProcessParamAction.doMe(mapping, form, request, response)..spRuns="+spRuns);

		String[] selectedProcs = request
				.getParameterValues("dualListStoredProcs");
		log.debug("--StoredProcessParamAction.doMe(mapping, form, request, response)..selectedProcs ="+selectedProcs);

		if (selectedProcs != null && selectedProcs.length > 0) {
			spRuns.setSelectedProcs(selectedProcs);
		}

		// The session copy is removed after use, so it overrides the request only once.
		selectedProcs = (String[]) crSession.get("dualListStoredProcs");
		log.debug("--StoredProcessParamAction.doMe(mapping, form, request, response)..selectedProcs is "+selectedProcs);

		if (selectedProcs != null && selectedProcs.length > 0) {
			spRuns.setSelectedProcs(selectedProcs);
			crSession.remove("dualListStoredProcs");
		}

		// "_PROGRAM" is seeded only when no process is current, so coming back to this page keeps
		// the process the user was on.
		String currentProcName = (String) crSession.get("_PROGRAM");
		if (currentProcName == null) {
			selectedProcs = spRuns != null ? spRuns.getSelectedProcs() : null;
			log.debug("--StoredProcessParamAction.doMe(mapping, form, request, response)..selectedProcs="+selectedProcs);
			// With nothing selected there is no page to show, so the wizard is cancelled.
			if (selectedProcs == null || selectedProcs.length <= 0) {
				return doCancel(mapping, form, request, response);
			}

			crSession.put("_PROGRAM", selectedProcs[0]);
		}

		ActionForward forward = mapping.findForward(
				"stored_process_param");
		log.debug("--StoredProcessParamAction.doMe(mapping, form, request, response)..forward="+forward);
		return forward;
	}

	/**
	 * The submitted "_PROGRAM" is matched against the selected names case-insensitively, with
	 * surrounding blanks ignored. For example, with selected ["A","B","C"] and "b " submitted, i
	 * is 1, "_PROGRAM" becomes "C" and "redo" is returned; submitting "C" sets doneWithParams and
	 * the wizard moves on. A non-blank name that matches nothing leaves "_PROGRAM" unchanged and
	 * also returns "redo".
	 */
	@SuppressWarnings("unchecked")
	protected ActionForward doNext(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ActionForward forward = null;

		boolean doneWithParams = false;

		CreditRiskSession crSession =
			CreditRiskSession.getFrom(request);

		StoredProcessRunList spRuns =
			StoredProcessRunList.getFrom(request);


		String[] selectedProcs = spRuns.getSelectedProcs();

		String procNameSubmitted = request.getParameter("_PROGRAM");

		log.debug("procNameSubmitted is " + procNameSubmitted);


		for (int i = 0; i < selectedProcs.length; i++) {
			// A blank submitted name restarts the page sequence at the first selected process.
			if (procNameSubmitted == null || procNameSubmitted.trim().equals("")) {
				log.debug("Going to first selected proc");
				doneWithParams = false;
				crSession.put("_PROGRAM", selectedProcs[0]);
				break;
			} else {
				if (procNameSubmitted.trim()
						.equalsIgnoreCase(selectedProcs[i].trim())) {
					// The prompt panel is stored under the process name with spaces turned into
					// underscores, so "Generate FFIEC schedules" is looked up as
					// "Generate_FFIEC_schedules". When no panel is found, validation is skipped
					// and the loop still advances.
					PromptPropertiesPanel panel = (PromptPropertiesPanel) ComponentSessionManager
							.getSessionManager(request.getSession(false))
							.get(procNameSubmitted.trim().replaceAll(" ", "_"));
					if (panel != null) {
						DefaultPromptPropertiesPanelModel panelModel = (DefaultPromptPropertiesPanelModel) (Object) panel
								.getPanelModel();
						PromptValuesInterface values = panelModel
								.getDynamicPromptValueContext().getPromptValues();
						// Required prompts left empty keep the user on the same page, with the
						// error shown from the session.
						if (!values.isAllRequiredPromptsValid()) {
							// put error message in session and send back to same page
							ResourceBundle rb = Config.getRB();
					    	
					    	String message = rb.getString("errors.missing.required.prompts.txt");
					    	
					    	String titleMsg = rb.getString("common.title.err.txt");
					  
							String iconUrl = request.getContextPath() 
							          + "/images/risk/MessageError.gif";
							
							crSession.put("messageStructure", new MessageStruct(titleMsg,
							        message, iconUrl, "errorMessageBox", 0));

					        return null;
						}
						// For this process, each chosen "Category" value must have a matching
						// capability getter named "getGenerateFfiecSchedule" plus the value,
						// called by reflection. A value with no such declared method makes
						// getDeclaredMethod throw NoSuchMethodException.
						if ("Generate FFIEC schedules".equals(procNameSubmitted.trim())) {
							boolean haveCapability = true;
							UserCapabilities capabilities = crSession.getUserCapabilities();
							Class c = capabilities.getClass();
														
							PromptDefinitionInterface pdi = values.getPromptGroup().getPromptDefinition("Category", true);
							ArrayList<String> list = (ArrayList<String>) values.getPromptValue(pdi);
							
							StringBuilder missingCapabilitySchedules = new StringBuilder();
							StringBuilder scheduleList = new StringBuilder();
							// scheduleList collects every chosen value, and
							// missingCapabilitySchedules only those the user lacks; haveCapability
							// also serves as the flag for adding a comma. For example, values
							// ["A","B","C"] with B and C not granted give "A,B,C" and "B,C".
							for (String value : list) {					                
								Method method = c.getDeclaredMethod("getGenerateFfiecSchedule" + value);
								if (scheduleList.length() > 0) {
									scheduleList.append(",");
									scheduleList.append(value);
								} else {
									scheduleList.append(value);
								}
								if ((Boolean)method.invoke(capabilities)) continue;
								
								if (!haveCapability) {
									missingCapabilitySchedules.append(",");
								}
								missingCapabilitySchedules.append(value);
								haveCapability = false;
							}
							if (!haveCapability) {
								ResourceBundle rb = Config.getRB();                		
					        	String message = RbUtil.getString(rb, "errors.missing.capabilities.for.schedule.generation.fmt", missingCapabilitySchedules);
					        	String titleMsg = rb.getString("common.title.err.txt");
								String iconUrl = request.getContextPath() + "/images/risk/MessageError.gif";
								crSession.put("messageStructure", new MessageStruct(titleMsg, message, iconUrl, "errorMessageBox", 0));
								return null;
							}
							//store the schedule list to be passed into the STP//
							Map params = spRuns.getParamsFor(i);
							if (params == null) {
								params = new HashMap();
							}
							params.put("Category", scheduleList.toString());
							spRuns.setParamsFor(i, params);
						}
					}
					// Only a match on the last selected process ends the parameter pages; any
					// other match queues the next name for the redo.
					if (i == selectedProcs.length - 1) {
						log.debug("setting doneWithParams to true");
						doneWithParams = true;
					} else {
						log.debug("Putting next selected proc in session: " +
								selectedProcs[i+1]);
						crSession.put("_PROGRAM", selectedProcs[i+1]);
					}
					break;
				}
			}
		}

		if (doneWithParams) {
			//always go to next page in the wizard
			forward = super.doNext(mapping, form, request, response);
		} else {
			// take us back to selectStoredProcParam (redo)
			forward = mapping.findForward("redo");
		}


		return forward;


	}

	/**
	 * Mirrors doNext in reverse and does no prompt checks: a match on process i makes process i-1
	 * current. A match on the first process leaves the parameter pages.
	 */
	protected ActionForward doPrevious(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ActionForward forward = null;

		boolean doneWithParams = false;

		CreditRiskSession crSession =
			CreditRiskSession.getFrom(request);

		StoredProcessRunList spRuns =
			StoredProcessRunList.getFrom(request);


		String[] selectedProcs = spRuns.getSelectedProcs();

		String procNameSubmitted = request.getParameter("_PROGRAM");
		log.debug("procNameSubmitted is " + procNameSubmitted);

		for (int i = 0; i < selectedProcs.length; i++) {
			if (procNameSubmitted == null || procNameSubmitted.trim().equals("")) {
				log.debug("Going to first selected proc");
				doneWithParams = false;
				crSession.put("_PROGRAM", selectedProcs[0]);
				break;
			} else {
				if (procNameSubmitted.trim()
						.equalsIgnoreCase(selectedProcs[i].trim())) {
					if (i == 0) {
						log.debug("setting doneWithParams to true");
						doneWithParams = true;
					} else {
						log.debug("Putting next selected proc in session: " +
								selectedProcs[i-1]);
						crSession.put("_PROGRAM", selectedProcs[i-1]);
					}
					break;
				}
			}
		}

		if (doneWithParams) {
		     	// Leaving backwards goes to the page that the selection step would have shown
		     	// first. The project prompt is checked before the portfolio filter, which reverses
		     	// the forward order used in SelectStoredProcessAction.doNext. Both session values
		     	// are set by that step.
		     	if(crSession.get(ShowProjectDetailsAction.SHOW_SELECT_PROJ_PROMPT).toString().equalsIgnoreCase("yes"))
		     	{
		     		forward = mapping.findForward("showPojectPrompt");
		     	}
		     	else if((Boolean)crSession.get(SelectPortfolioFilterAction.PORTFOLIO_FILTER_ID_REQUIRED))
		     	{
		     		forward = mapping.findForward("selectPortfolioFilter");
		     	}
		     	else
		     	{
				forward = super.doPrevious(mapping, form, request, response);
			}
		} else {
			// take us back to selectStoredProcParam (redo)
			forward = mapping.findForward("redo");
		}


		return forward;


	}


	/**
	 * No cleanup is needed on release; the method only writes debug log lines.
	 */
	protected void release(
			ActionMapping map,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// if we have any custom logic to execute when this action gets
		// released from the session, here is a place to put this code.
		log.debug("--StoredProcessParamAction.release(map, form, request, response)..START");
		if (log.isDebugEnabled()) {
			log.debug("release called: " + getClass().getName());
		}
		log.debug("com.ralnoro.ets.creditrisk.actions.StoredProcessParamAction.release()...END");

	}


}
