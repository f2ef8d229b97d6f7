/*
 * Struts wizard step where the user picks which stored processes to run. While runs are still
 * executing, it sends the user to the status page instead. Otherwise doMe keeps an available list
 * model and a target list model in the session and syncs them with the run list. doNext checks the
 * submitted selection and, outside log mode, stores it in the run list. It then scans each
 * selected process's prompt definitions and records, by position, which ones need a portfolio
 * filter or a project prompt. Those session entries decide whether the next page is the portfolio
 * filter page, the project prompt page or the wizard's default next step.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.ets.creditrisk.SessionKeys;
import com.ralnoro.ets.creditrisk.StoredProcessResultList;
import com.ralnoro.ets.creditrisk.StoredProcessRunList;
import com.ralnoro.ets.creditrisk.WizardAction;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.services.storedprocess.StoredProcess2Interface;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.DefaultListModel;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SelectStoredProcessAction extends WizardAction implements SessionKeys {
	/**
	 * The value is the fully qualified class name followed directly by SELECTED_STORED_PROCESS,
	 * with no separator; doNext reads the multi-valued request parameter of that name.
	 */
	public static final String SELECTED_STORED_PROCESS = SelectStoredProcessAction.class.getName() + "SELECTED_STORED_PROCESS";
	static Logger log = Logger.getLogger(SelectStoredProcessAction.class);

	/**
	 * Populate the initial stored processes list.
	 */

	protected ActionForward doMe(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{

		CreditRiskSession crSession = CreditRiskSession.getFrom(request);
		ActionForward forward = mapping.findForward("select_stored_process");

		StoredProcessRunList spRuns = StoredProcessRunList.getFrom(request);
		// This returns before setLogMode, so log mode is only set when no run is executing.
		if ( StoredProcessRunList.isExecuting(request) ){
			forward = mapping.findForward("storedProcStatus");
			return forward;
		}

		// This sets the flag that doNext later reads through isLogMode.
		StoredProcessResultList.setLogMode(request);

		// Both list models are created on the first visit and then reused for the rest of the
		// session, so the user's earlier picks survive a return to this page.
		DefaultListModel stpListmodel = (DefaultListModel) crSession.get("storedprocs_listmodel");
		if ( stpListmodel == null ){
			stpListmodel = new DefaultListModel();
			crSession.put("storedprocs_listmodel", stpListmodel);
		}
		DefaultListModel target_listmodel = (DefaultListModel) crSession.get("target_storedprocs_listmodel");
		if ( target_listmodel == null ){
			target_listmodel = new DefaultListModel();
			crSession.put("target_storedprocs_listmodel", target_listmodel);
		}

		spRuns.synchronizeWith(stpListmodel, target_listmodel);

		return forward;
	}


	protected ActionForward doNext(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		CreditRiskSession crSession = CreditRiskSession.getFrom(request);

		String[] selectedProcs = request.getParameterValues(SELECTED_STORED_PROCESS);

		// A missing parameter gives null, not an empty array, so both cases are checked. Returning
		// null gives Struts no forward; the error is left in the session under messageStructure.
		if ( (selectedProcs == null) || (selectedProcs.length == 0)){
			ResourceBundle rb = Config.getRB();
			String message = rb.getString("errors.no.scenario.selected.txt");
			String titleMsg = rb.getString("common.title.err.txt");
			String iconUrl = request.getContextPath() + "/images/risk/MessageError.gif";
			crSession.put("messageStructure", new MessageStruct(titleMsg, message, iconUrl, "errorMessageBox", 0L));
			return null;
		}
		// Without the FFIEC schedule process, the project prompt flag and index list from an
		// earlier pass are cleared. The loop below can still set the flag to "yes" again.
		if( !Arrays.asList(selectedProcs).contains(ShowProjectDetailsAction.GEN_FFIEC_SCHEDULES)){
			crSession.put(ShowProjectDetailsAction.SHOW_SELECT_PROJ_PROMPT,"no");
			crSession.remove(ShowProjectDetailsAction.STP_INDICES_THAT_NEEDS_PROJECT_PROMPT_PARAM);
		}

		// In log mode the selection only builds a result list for the status page; nothing is
		// stored in the run list.
		if ( StoredProcessResultList.isLogMode(request) ){
			StoredProcessResultList results = new StoredProcessResultList(selectedProcs, request);
			StoredProcessResultList.setLastResults(request, results);

			ActionForward forward = mapping.findForward("storedProcStatus");
			return forward;
		}

		StoredProcessRunList spRuns = StoredProcessRunList.getFrom(request);
		spRuns.setSelectedProcs(selectedProcs);

		// Removing _PROGRAM makes StoredProcessParamAction.doMe start again at the first selected
		// process.
		crSession.remove("_PROGRAM");

		boolean portfolioFilterApplicable = false;
		boolean showSelectPojectPrompt = false;

		List<Integer> storedProcessIndices= new ArrayList<Integer>();

		// Names are read back from the run list, so the recorded indices match the run list's
		// order.
		String[] _spNames = spRuns.getSelectedProcs();

		int index = 0;
		// index is the process's position in the selection. For example, with A, B, C where only B
		// and C have the prompt, the list becomes [1, 2]. The break adds each process at most
		// once.
		for ( String stpName : _spNames ) {
			StoredProcess2Interface storedProcess = spRuns.getRealStoredProcessForPrompts(stpName);
			PromptDefinitionInterface[] paramsTotal = storedProcess.getParameters();

			for (int j = 0; j < paramsTotal.length; j++) {
				// Prompt names are trimmed and compared without regard to case.
				if (paramsTotal[j].getPromptName().trim().equalsIgnoreCase(SelectPortfolioFilterAction.PORTFOLIO_FILTER_ID_PARAM) ){
					portfolioFilterApplicable = true;
					storedProcessIndices.add(index);
					break;
				}
			}
			index++;
		}
		// Both keys are overwritten on every pass. If no process matches, they become false and an
		// empty list.
		crSession.put(SelectPortfolioFilterAction.PORTFOLIO_FILTER_ID_REQUIRED, portfolioFilterApplicable);
		crSession.put(SelectPortfolioFilterAction.STP_INDICES_THAT_NEEDS_PORTFOLIO_FILTER_PARAM,storedProcessIndices);

		// show select project prompt below
		List<Integer> storedProcessIndicesPrompts= new ArrayList<Integer>();
		int index1 = 0;
		for ( String stpName : _spNames ) {
			StoredProcess2Interface storedProcess = spRuns.getRealStoredProcessForPrompts(stpName);
			PromptDefinitionInterface[] paramsTotal = storedProcess.getParameters();

			for (int j = 0; j < paramsTotal.length; j++) {
				if (paramsTotal[j].getPromptName().trim().equalsIgnoreCase(ShowProjectDetailsAction.SHOW_SELECT_PROJ_PROMPT)){
					showSelectPojectPrompt = true;
					crSession.put(ShowProjectDetailsAction.SHOW_SELECT_PROJ_PROMPT,"yes");
					storedProcessIndicesPrompts.add(index1);
					break;
				}
			}
			index1++;
		}
		// ShowProjectDetailsAction.doNext reads this list to decide which runs get the project,
		// date and time parameters.
		crSession.put(ShowProjectDetailsAction.STP_INDICES_THAT_NEEDS_PROJECT_PROMPT_PARAM,storedProcessIndicesPrompts);


		ActionForward forward = null;
		// The portfolio filter takes priority, so the project prompt page is chosen here only when
		// no process needs a filter.
		if ( portfolioFilterApplicable ){
			forward = mapping.findForward("selectPortfolioFilter");
			return forward;
		} else if (showSelectPojectPrompt) {
			forward = mapping.findForward("showPojectPrompt");
			return forward;
		} else {
			return super.doNext(mapping, form, request, response);
		}
	}


	protected void release(ActionMapping map, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// release only writes a debug line.
		if (log.isDebugEnabled()) {
			log.debug("release called: " + this.getClass().getName());
		}
	}


}
