package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.StoredProcessRunList;
import com.ralnoro.ets.creditrisk.WizardAction;
import com.ralnoro.ets.creditrisk.actions.editresult.EditResultsUtilities;
import com.ralnoro.ets.creditrisk.actions.editresult.EditResultsWizardForm;
import com.ralnoro.prompts.PromptValueNotFoundException;
import com.ralnoro.prompts.PromptValues;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionRedirect;

/**
 * Wizard step that collects project, base date, valuation date and valuation time. These are
 * copied into the parameters of every selected process that declared the project prompt.
 */
public class ShowProjectDetailsAction extends WizardAction {

	static Logger log = Logger.getLogger(ShowProjectDetailsAction.class);
	/**
	 * Session key for the List<Integer> of positions in the selected process list, written by
	 * SelectStoredProcessAction.doNext.
	 */
	public static String STP_INDICES_THAT_NEEDS_PROJECT_PROMPT_PARAM = ShowProjectDetailsAction.class.getName()+ "STP_INDICES_THAT_NEEDS_PROJECT_PROMPT_PARAM";
	/**
	 * Serves both as the prompt name searched for in stored process parameters and as the session
	 * key holding "yes" or "no".
	 */
	public static String SHOW_SELECT_PROJ_PROMPT = "show_select_project_prompt";
	/**
	 * Compared against selected process names exactly, including case, by
	 * SelectStoredProcessAction.
	 */
	public static String GEN_FFIEC_SCHEDULES = "Generate FFIEC schedules";
	public static String FFIEC_SCHEDULES_REPORT_TYPE = "REGULATORY";

    /**
     * Process the first request to an action, setting up the project prompt values.
     *
     * @param mapping
     *            The ActionMapping used to select this instance
     * @param form
     *            The ActionForm bean for this request (if any)
     * @param request
     *            The HTTP request we are processing
     * @param response
     *            The HTTP response we are creating
     *
     * @exception Exception
     *                if business logic throws an exception
     */
   protected ActionForward doMe(ActionMapping mapping, ActionForm form,
                HttpServletRequest request, HttpServletResponse response) throws Exception {

	   ActionForward forward = mapping.findForward("selectProject");
	   CreditRiskSession crSession = CreditRiskSession.getFrom(request);
	   EditResultsWizardForm theForm = (EditResultsWizardForm) form;
	   Locale locale = request.getLocale();

	   EditResultsUtilities.cleanupSession(request);
	   crSession.getConnection();
	   String factTable = Config.get("criskm.edit.facttable.name");
	   // If no fact table is configured, an error message is set and null is returned, so there is
	   // no forward.
	   if (factTable == null) {
		   String errorStr = crSession.getRB().getString("erw.error.no.fact.table.selected.txt");
		   EditResultsUtilities.setErrorMessage(request, errorStr);
		   return null;
	   }

	   // The flag is read here and decides at the end whether the project prompt page or the plain
	   // selectProject page is shown.
	   String showProjPrompt = (String)crSession.get(SHOW_SELECT_PROJ_PROMPT);
	   // An empty fact table redirects to the error page. menu_key and task_key are carried along
	   // so the menu context is kept.
	   if (crSession.getEditResultsManager().isEmptyFactTable(factTable)) {
		   String errorStr = crSession.getRB().getString("erw.error.ffiec.schedule.run.error.txt") ;
	   	   EditResultsUtilities.setErrorMessage(request, errorStr);
		   forward = mapping.findForward("editError");
		   ActionRedirect redirect = new ActionRedirect(forward);
		   redirect.addParameter("menu_key", request.getParameter("menu_key") );
		   redirect.addParameter("task_key", request.getParameter("task_key") );
		   return redirect;
	   }

	   crSession.getEditResultsManager().createUniProjTableForFFIEC(FFIEC_SCHEDULES_REPORT_TYPE);
	   PromptValues projectPromptValues = crSession.getEditResultsManager().getProjectPromptValues(locale);

	   // doNext reads the user's choices back from this same object.
	   crSession.put("ERW_projectPromptValues", projectPromptValues);

	   if (showProjPrompt != null && showProjPrompt.equalsIgnoreCase("yes"))
		   forward = mapping.findForward("showSelectPojectPrompt");
	   return(forward);
    }




   /**
    * Process a next request from the first page
    *
    * @param mapping
    *            The ActionMapping used to select this instance
    * @param form
    *            The ActionForm bean for this request
    * @param request
    *            The HTTP request we are processing
    * @param response
    *            The HTTP response we are creating
    *
    * @exception Exception
    *                if business logic throws an exception
    */
   protected ActionForward doNext(ActionMapping mapping, ActionForm form,
               HttpServletRequest request, HttpServletResponse response) throws Exception {

		log.debug("< doNext()");
		ActionForward forward = mapping.findForward("next");
		CreditRiskSession crSession = CreditRiskSession.getFrom(request);
		crSession.remove("_PROGRAM");
		PromptValues promptValues = (PromptValues) crSession.get("ERW_projectPromptValues");

		try {
			// Any missing prompt value throws PromptValueNotFoundException, which the catch below
			// turns into a reload with an error message.
			String project = (String)promptValues.getPromptValue(promptValues.getPromptDefinition("project", false));
			Date baseDate = (Date)promptValues.getPromptValue(promptValues.getPromptDefinition("baseDate", false));
			Date valuationDate =(Date) promptValues.getPromptValue(promptValues.getPromptDefinition("valuationDate", false));
			String dTimeStr = (String)promptValues.getPromptValue(promptValues.getPromptDefinition("valuationTime", false));
			// fails with NumberFormatException if the time is not numeric
			Double.valueOf(dTimeStr);

			// Setting the values
			StoredProcessRunList spRuns = StoredProcessRunList.getFrom(request);

			// Only the processes listed here get the project values. The others keep their
			// parameters unchanged.
			List<Integer> stpIndices = (List<Integer>) crSession.get(STP_INDICES_THAT_NEEDS_PROJECT_PROMPT_PARAM);

			for (Integer stpIndex : stpIndices) {
				Map params = spRuns.getParamsFor(stpIndex);
				// A process with no parameters yet gets a new map. setParamsFor stores the map
				// back in either case.
				if ( params == null ){
					params = new HashMap();
				}
				params.put("project",project);
				// java.sql.Date.toString gives the yyyy-mm-dd form.
				params.put("basedt",baseDate.toString());
				params.put("valuationdt",valuationDate.toString());
				params.put("valuationtime", dTimeStr);
				spRuns.setParamsFor(stpIndex, params);

			}


		} catch (PromptValueNotFoundException pvnfe) {
			EditResultsUtilities.setErrorMessage(request, crSession.getRB().getString("erw.error.select.data.txt"));
			forward = mapping.findForward("reload");
		}
		log.debug("> doNext()");
		return(forward);
	}


  /**
   * Process a previous request from the first page
   *
   * @param mapping
   *            The ActionMapping used to select this instance
   * @param form
   *            The ActionForm bean for this request (if any)
   * @param request
   *            The HTTP request we are processing
   * @param response
   *            The HTTP response we are creating
   *
   * @exception Exception
   *                if business logic throws an exception
   */
  protected ActionForward doPrevious(ActionMapping mapping, ActionForm form,
             HttpServletRequest request, HttpServletResponse response) throws Exception {

	  ActionForward forward = mapping.findForward("previous");
		EditResultsUtilities.cleanupSession(request);
		CreditRiskSession crSession = CreditRiskSession.getFrom(request);

		// Back goes to the portfolio filter step when that step applied, otherwise to "previous".
		if ((Boolean)crSession.get(SelectPortfolioFilterAction.PORTFOLIO_FILTER_ID_REQUIRED)) {
			forward = mapping.findForward("selectPortfolioFilter");
		}

		ActionRedirect redirect = new ActionRedirect(forward);
		redirect.addParameter("menu_key", request.getParameter("menu_key") );
		redirect.addParameter("task_key", request.getParameter("task_key") );
		return redirect;
	}


  /**
   * Cancel the wizard
   *
   * @param mapping
   *            The ActionMapping used to select this instance
   * @param form
   *            The ActionForm bean for this request (if any)
   * @param request
   *            The HTTP request we are processing
   * @param response
   *            The HTTP response we are creating
   *
   * @exception Exception
   *                if business logic throws an exception
   */
  protected ActionForward doCancel(ActionMapping mapping, ActionForm form,
              HttpServletRequest request, HttpServletResponse response) throws Exception {

		ActionForward forward = mapping.findForward("cancel");
		log.debug("< doCancel()");
		EditResultsUtilities.cleanupSession(request);
		ActionRedirect redirect = new ActionRedirect(forward);
		redirect.addParameter("menu_key", request.getParameter("menu_key") );
		redirect.addParameter("task_key", request.getParameter("task_key") );
		// optional_message_key lets the target page show the cancellation message.
		redirect.addParameter("optional_message_key", "edit.results.canceled.txt");
		return(redirect);
	}



}
