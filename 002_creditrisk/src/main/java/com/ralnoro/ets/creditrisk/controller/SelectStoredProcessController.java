/*
 * Runs the stored-process selection step of the wizard at /selectStoredProc.do. doMe sends the
 * user to the status page if a run is already executing. Otherwise it switches on log mode and
 * syncs the session's two DefaultListModel lists with the StoredProcessRunList. doNext reads the
 * selected names. If none are selected it leaves an error message in the session and returns null.
 * In log mode it builds results and forwards to the status page. Otherwise it scans each selected
 * process's prompts to choose the next page: the portfolio filter page, then the project details
 * page, then the parameter page. It hands per-process index lists to those later steps through
 * session keys defined by SelectPortfolioFilterController and ShowProjectDetailsController.
 */
package com.ralnoro.ets.creditrisk.controller;

import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.ets.creditrisk.StoredProcessResultList;
import com.ralnoro.ets.creditrisk.StoredProcessRunList;
import com.ralnoro.ets.creditrisk.helper.HttpUtils;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.services.storedprocess.StoredProcess2Interface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.swing.DefaultListModel;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * Stored Process selection page.
 */
@Controller
public class SelectStoredProcessController extends WizardController {

	/**
	 * Name of the multi-valued request parameter that doNext reads the selected stored process
	 * names from.
	 */
	public static final String SELECTED_STORED_PROCESS = "SELECTED_STORED_PROCESS";
	private static Logger log = Logger.getLogger(SelectStoredProcessController.class);

	/**
	 * Routes the request to the appropriate path depending on the request
	 * parameter.
	 * 
	 * @param request
	 * @param response
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping(value = "/selectStoredProc.do", method = { RequestMethod.GET, RequestMethod.POST })
	@Override
	public ModelAndView execute(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		log.debug("SelectStoredProcessController.execute() START");
		final ModelAndView returnModelAndView = super.execute(request, response);
		log.debug("SelectStoredProcessController.execute() END returnModelAndView=" + returnModelAndView.getViewName());
		return returnModelAndView;
	}

	@Override
	protected ModelAndView doMe(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		final ModelAndView modelAndView = new ModelAndView("select_stored_process_new","","");

		final HttpSession session = request.getSession();
		// Fetched before the executing check, but used only further down when the two list models
		// are synchronized.
		final StoredProcessRunList spRuns = StoredProcessRunList.getFrom(request, session);
		// When a run is in progress, the method returns at once. Log mode is not set and the list
		// models are not prepared.
		if (StoredProcessRunList.isExecuting(session)){
			// taking user to the pre-existing progress dialog
			modelAndView.setViewName("forward:/storedProcStatus.do");
			log.debug("SelectStoredProcessController.doMe() returning " + modelAndView.getViewName());
			return modelAndView;
		}else {
			StoredProcessResultList.setLogMode(request, session);
		}
		
		// prepare the screen
		DefaultListModel stpListmodel = (DefaultListModel)session.getAttribute("storedprocs_listmodel");
		// Created lazily and stored in the session, so later requests reuse and change the same
		// list instance.
		if(stpListmodel == null){
			stpListmodel = new DefaultListModel();
			session.setAttribute("storedprocs_listmodel", stpListmodel);
		}
		
		DefaultListModel target_listmodel = (DefaultListModel)session.getAttribute("target_storedprocs_listmodel");
		if (target_listmodel == null){
			target_listmodel = new DefaultListModel();
			session.setAttribute("target_storedprocs_listmodel", target_listmodel);
		}
		// Called only once both list models are known to be non-null.
		spRuns.synchronizeWith(stpListmodel, target_listmodel);
		
		log.debug("SelectStoredProcessController.doMe()" + modelAndView.getViewName());
		return modelAndView;
	}

	@Override
	protected ModelAndView doNext(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		log.debug("SelectStoredProcessController.doNext() START");
		final ModelAndView modelAndView = new ModelAndView("forward:/storedProcParam.do","","");;

		final HttpSession session = request.getSession();

		// getParameterValues returns null when the parameter is absent. The check below treats
		// null and an empty array the same way.
		final String[] selectedProcs = request.getParameterValues(SELECTED_STORED_PROCESS);
		log.debug("SelectStoredProcessController.doNext()selectedProcs="+selectedProcs);
		if ( (selectedProcs == null) || (selectedProcs.length == 0) ){
			// and get the resource bundle message
			final ResourceBundle rb = (ResourceBundle)session.getAttribute("resourceBundle");
			final String message = rb.getString("errors.no.scenario.selected.txt");
			final String title_msg = rb.getString("common.title.err.txt");
			// Prefixed with the context path. For example, a context of "/app" gives
			// "/app/images/risk/MessageError.gif".
			final String icon_Url = request.getContextPath()
												+  "/images/risk/MessageError.gif";
			session.setAttribute("messageStructure",new MessageStruct(title_msg,message,icon_Url,"errorMessageBox",0L));
			log.error("SelectStoredProcessController.doNext()Returing null now. Setting ERROR_KEY_ attribute to true");
			// Returns null instead of a view. The failure is reported only through the session
			// messageStructure and this request attribute.
			request.setAttribute("ERROR_KEY_", "true");
			return null;
		}else{
			// Clears an ERROR_KEY_ flag already on this request, because request attributes carry
			// over across forwards within one request.
			request.removeAttribute("ERROR_KEY_");
		}

		// if FFIEC schedules are not selected, set flag so that the upcoming ShowProjectDetailsController knows
		if( !Arrays.asList(selectedProcs).contains(ShowProjectDetailsController.GEN_FFIEC_SCHEDULES) ){
			session.setAttribute(ShowProjectDetailsController.SHOW_SELECT_PROJ_PROMPT, "no");
			session.removeAttribute(ShowProjectDetailsController.STP_INDICES_THAT_NEEDS_PROJECT_PROMPT_PARAM);		
		}

		
		final boolean logMode = StoredProcessResultList.isLogMode(request, session);
		log.debug("SelectStoredProcessController.doNext() logMode=" + String.valueOf(logMode));
		if (logMode){
			// Log mode skips the prompt scan completely and goes straight to the status page with
			// a fresh result list.
			final StoredProcessResultList results = new StoredProcessResultList(selectedProcs, request, session);
			StoredProcessResultList.setLastResults(request, results, session);
			modelAndView.setViewName("forward:/storedProcStatus.do");
			return modelAndView;
		}else {
			final StoredProcessRunList spRuns = StoredProcessRunList.getFrom(request, session);
			spRuns.setSelectedProcs(selectedProcs);
			session.removeAttribute("_PROGRAM");

			//check if selectedProcess list has a stp that needs portfolio filter param
			//send the control to the portfolio filter selection page
			boolean portfolioFilterApplicable = false;
			boolean showSelectPojectPrompt = false;
			// Holds zero-based positions in _spNames. For example, with selections [A, B, C] where
			// only B and C have the portfolio prompt, the list becomes [1, 2].
			List<Integer> storedProcessIndices = new ArrayList<Integer>();
			// The loops iterate over the names read back from the run list, not over the raw
			// request array.
			final String[] _spNames = spRuns.getSelectedProcs();
			int index =0;
			for (final String stpName : _spNames) {
				final StoredProcess2Interface storedProcess = spRuns.getRealStoredProcessForPrompts(stpName, session);
				final PromptDefinitionInterface[] paramsTotal = storedProcess.getParameters();
				// This for loop has no braces, so its only body is the if. The index++ below
				// therefore runs once per process, and the break adds each process index at most
				// once.
				for (int j = 0; j < paramsTotal.length; j++)
					if (paramsTotal[j].getPromptName().trim().equalsIgnoreCase(SelectPortfolioFilterController.PORTFOLIO_FILTER_ID_PARAM)){
						portfolioFilterApplicable = true;
						storedProcessIndices.add(index);
						break;
					}
				index++;
			}

			// Stored as a Boolean. ShowProjectDetailsController.doPrevious casts and unboxes this
			// attribute.
			session.setAttribute(SelectPortfolioFilterController.PORTFOLIO_FILTER_ID_REQUIRED, portfolioFilterApplicable);	
			// Stored even when the list is empty.
			session.setAttribute( SelectPortfolioFilterController.STP_INDICES_THAT_NEEDS_PORTFOLIO_FILTER_PARAM, storedProcessIndices);
			
			//check if selectedProcess list has a stp that needs the select prompt add-in param
			//send the control to the project details page
			
			List<Integer> storedProcessIndicesPrompts = new ArrayList<Integer>();
			int index1 = 0;
			for (final String stpName : _spNames) {
				final StoredProcess2Interface storedProcess = spRuns.getRealStoredProcessForPrompts(stpName, session);
				final PromptDefinitionInterface[] paramsTotal = storedProcess.getParameters();
				for (int j = 0; j < paramsTotal.length; j++)
					if (paramsTotal[j].getPromptName().trim().equalsIgnoreCase(ShowProjectDetailsController.SHOW_SELECT_PROJ_PROMPT)){
						showSelectPojectPrompt = true;
						// Overrides any "no" written earlier for processes without FFIEC
						// schedules.
						session.setAttribute(ShowProjectDetailsController.SHOW_SELECT_PROJ_PROMPT, "yes");
						storedProcessIndicesPrompts.add(index1);
						break;
					}
				index1++;
			}

			// Replaces whatever was stored before, including undoing the earlier removeAttribute,
			// every time this branch runs.
			session.setAttribute( ShowProjectDetailsController.STP_INDICES_THAT_NEEDS_PROJECT_PROMPT_PARAM, storedProcessIndicesPrompts);
			
			
			// The portfolio filter page wins when both checks match. The project-prompt attributes
			// stay in the session for a later step.
			if(portfolioFilterApplicable){
				modelAndView.setViewName("forward:/selectPortfolioFilter.do");
				return modelAndView;
			}
			
			if(showSelectPojectPrompt){
				modelAndView.setViewName("forward:/showSelectProjectDetails.do");
				return modelAndView;
			}
			else{
				modelAndView.setViewName("forward:/storedProcParam.do");
				log.debug("SelectStoredProcessController.doNext() END viewName forward:/storedProcParam.do");			
				return modelAndView;				
			}

		}
	}

	@Override
	protected void release(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		// Does nothing except debug logging.
		if(log.isDebugEnabled())
			log.debug("SelectStoredProcessController.release() called: ");
	}

	@Override
	protected void setButtonStates(final HttpServletRequest request){
		// Same button layout as the project-selection step: Cancel and Next on, Previous and
		// Finish off.
		final ButtonState buttonStateFromSession = HttpUtils.getButtonStateFromSession(request);
		buttonStateFromSession.setEnabled("WizardController_CANCEL", true);
		buttonStateFromSession.setEnabled("WizardController_NEXT", true);
		buttonStateFromSession.setEnabled("WizardController_PREVIOUS", false);
		buttonStateFromSession.setEnabled("WizardController_FINISH", false);
	}
	
	@Override
	protected ModelAndView doCancel(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		log.debug("SelectStoredProcessController.doCancel() START");
		// Cancel forwards to the intro page without clearing any session state, unlike the
		// edit-results controllers.
		final ModelAndView modelAndView = new ModelAndView("forward:/introStoredProc.do","","");;
		log.debug("SelectStoredProcessController.doCancel() END modelAndView="+modelAndView);
		return modelAndView;
	}
	
}
