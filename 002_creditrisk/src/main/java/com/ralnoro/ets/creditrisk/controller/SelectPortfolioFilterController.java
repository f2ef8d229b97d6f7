/*
 * Implements a wizard step where the user chooses whether a portfolio filter applies to the stored
 * processes being run and, if so, which one. Showing the step loads every portfolio filter into
 * the session and sets the applied flag to true when none is present yet. Next validates the
 * choice, records it in the session, and writes apply and filter-id parameters into the run list
 * for each stored-process index the session lists. It then forwards to project details, the status
 * page or the parameter page, while previous and cancel both return to stored process selection.
 * execute defers wholly to the wizard base class, whose step methods these override.
 */
package com.ralnoro.ets.creditrisk.controller;

import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.ets.creditrisk.StoredProcessResultList;
import com.ralnoro.ets.creditrisk.StoredProcessRunList;
import com.ralnoro.ets.creditrisk.beans.PortfolioFilter;
import com.ralnoro.ets.creditrisk.helper.HttpUtils;
import com.ralnoro.ets.creditrisk.service.ApplicationService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

@Controller
public class SelectPortfolioFilterController extends WizardController {

	private ApplicationService applicationService;
	
	/**
	 * Session keys are prefixed with the class name so they cannot clash with other controllers'
	 * attributes.
	 */
	public static String PORTFOLIO_FILTER_LIST_KEY = SelectPortfolioFilterController.class.getName()+"PORTFOLIO_FILTER_LIST_KEY";
	public static String PORTFOLIO_FILTER_APPLIED_FLAG = SelectPortfolioFilterController.class.getName()+"PORTFOLIO_FILTER_APPLIED_FLAG";
	public static String SELECTED_PORTFOLIO_FILTER_ID = SelectPortfolioFilterController.class.getName()+"SELECTED_PORTFOLIO_FILTER_ID";
	public static String PORTFOLIO_FILTER_ID_REQUIRED = SelectPortfolioFilterController.class.getName()+"PORTFOLIO_FILTER_ID_REQUIRED";
	
	/**
	 * Session key of the list of run indices that take filter parameters; doNext iterates this
	 * list without a null check, so it has to be present before next is pressed.
	 */
	public static String STP_INDICES_THAT_NEEDS_PORTFOLIO_FILTER_PARAM = SelectPortfolioFilterController.class.getName()+"STP_NAMES_THAT_NEEDS_PORTFOLIO_FILTER_PARAM";
	/**
	 * Parameter names written into each listed run's parameter map.
	 */
	public static String PORTFOLIO_FILTER_ID_PARAM = "filter_id";
	public static String APPLY_PORTFOLIO_FILTER_PARAM = "apply_portfolio_filter";
	
	private static Logger log = Logger.getLogger(SelectPortfolioFilterController.class);
	
	@Override
	@RequestMapping(value="/selectPortfolioFilter.do", method = { RequestMethod.GET, RequestMethod.POST })
	public ModelAndView execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.debug("SelectPortfolioFilterController.execute() START");
		ModelAndView returnModelAndView = null;
		returnModelAndView = super.execute(request, response);
		log.debug("SelectPortfolioFilterController.execute() END returnModelAndView="+returnModelAndView.getViewName());
		return returnModelAndView;
	}


	@Override
	protected ModelAndView doMe(HttpServletRequest request,HttpServletResponse response) throws Exception {
		log.debug("SelectPortfolioFilterController.doMe() START");
		ModelAndView modelAndView = new ModelAndView("select_portfolio_filter_new", "", "");
		HttpSession session = request.getSession();
		
		// The filter list is reloaded into the session each time the step is shown.
		List<PortfolioFilter> filters = applicationService.getAllPortfolioFilters();
		session.setAttribute(PORTFOLIO_FILTER_LIST_KEY, filters);
		
		Object appliedFlag = session.getAttribute(PORTFOLIO_FILTER_APPLIED_FLAG); 
		// Only the first visit sets the flag; later visits keep the user's last choice.
		if(appliedFlag==null){
			//default to applied when no flag has been set yet
			session.setAttribute(PORTFOLIO_FILTER_APPLIED_FLAG, true);
		}
		log.debug("SelectPortfolioFilterController.doMe() END with viewName "+modelAndView.getViewName());
		return modelAndView;
	}

	@Override
	protected ModelAndView doNext(HttpServletRequest request,HttpServletResponse response) throws Exception {
		log.debug("SelectPortfolioFilterController.doNext() START");
		ModelAndView modelAndView = new ModelAndView("forward:/storedProcParam.do", "", "");
		HttpSession session = request.getSession();
		session.removeAttribute("_PROGRAM");
		// Boolean.valueOf yields true only for the text true, in any case, so a missing or other
		// value means not applied.
		boolean isFilterApplied = Boolean.valueOf(request.getParameter("isPortfolioFilterApplied"));
		String selectedFilterId = request.getParameter("portfolio.filter.id");
		log.debug("SelectPortfolioFilterController.doNext() Is filter applied:"+isFilterApplied+" AND selected filter:"+selectedFilterId);
		// Applied but with a null or blank id stops here: an error message goes into the session,
		// the flag is kept, any earlier selection is removed, and null is returned instead of a
		// view.
		if(isFilterApplied && (selectedFilterId == null || selectedFilterId.trim().length()==0)){
			//do not proceed
			ResourceBundle rb = (ResourceBundle)session.getAttribute("resourceBundle");
			String message = rb.getString("errors.no.portfolio.filter.selected.txt");
			String titleMsg = rb.getString("common.title.err.txt");
			String iconUrl = request.getContextPath() + "/images/risk/MessageError.gif"; 
			//message is kept in the session so that it is shown
			session.setAttribute("messageStructure",
					new MessageStruct(titleMsg, message, iconUrl, "errorMessageBox", 0L));
			session.setAttribute(PORTFOLIO_FILTER_APPLIED_FLAG, isFilterApplied);
			session.removeAttribute(SELECTED_PORTFOLIO_FILTER_ID);
			log.warn("SelectPortfolioFilterController.doNext() Returning viewName is null");
			return null;
		}
		// When the filter is not applied, a blank id is still stored, because only null is
		// skipped.
		session.setAttribute(PORTFOLIO_FILTER_APPLIED_FLAG, isFilterApplied);
		if(null!=selectedFilterId){
			session.setAttribute(SELECTED_PORTFOLIO_FILTER_ID, selectedFilterId);
		}
		StoredProcessRunList spRuns = StoredProcessRunList.getFrom(request, session);
		List<Integer> stpIndices = (List<Integer>)session.getAttribute(STP_INDICES_THAT_NEEDS_PORTFOLIO_FILTER_PARAM);
		//adding parameter for the indices which requires portfolio filter parameter
		for (Integer stpIndex : stpIndices) {
			// A run with no parameters gets a fresh map, stored back by setParamsFor; e.g. applied
			// with id 7 gives apply_portfolio_filter=YES and filter_id=7, while not applied with
			// no id gives NO and an empty filter_id.
			Map params = spRuns.getParamsFor(stpIndex.intValue());
			if (params == null) {
				params = new HashMap();
			}

			params.put(APPLY_PORTFOLIO_FILTER_PARAM, isFilterApplied?"YES":"NO");
			if(null!=selectedFilterId){
				params.put(PORTFOLIO_FILTER_ID_PARAM, selectedFilterId);
			}else{
				params.put(PORTFOLIO_FILTER_ID_PARAM, "");
			}
			spRuns.setParamsFor(stpIndex, params);
		}
		// The project details prompt takes priority over log mode, and the session value is
		// compared with yes regardless of case.
		String showSelectPojectPrompt = (String)session.getAttribute(ShowProjectDetailsController.SHOW_SELECT_PROJ_PROMPT);
		if("yes".equalsIgnoreCase(showSelectPojectPrompt)){
			modelAndView.setViewName("forward:/showSelectProjectDetails.do");
			log.debug("SelectPortfolioFilterController.doNext() returning viewName is forward:/showSelectProjectDetails.do");
			return modelAndView;
		}
		// redirect to status page
		if (StoredProcessResultList.isLogMode(request, session)) {
			modelAndView.setViewName("forward:/storedProcStatus.do");
			log.debug("SelectPortfolioFilterController.doNext() returning viewName is "+modelAndView.getViewName());
			return modelAndView;
		}
		// Neither forward above applied, so the step falls through to the parameter page, the same
		// view set when the ModelAndView was created.
		modelAndView.setViewName("forward:/storedProcParam.do");
		log.debug("SelectPortfolioFilterController.doNext() END returning super.doNext(request,response)");
		return modelAndView;
	}

	@Override
	protected void release(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("SelectPortfolioFilterController.release() called: ");
		}
	}
	
	@Autowired
	public void setApplicationService(ApplicationService applicationService) {
		this.applicationService = applicationService;
	}

	@Override
	protected ModelAndView doPrevious(HttpServletRequest request,HttpServletResponse response) throws Exception {
		log.debug("SelectPortfolioFilterController.doPrevious() START");
		// Goes back to stored process selection; no session state from this step is cleared.
		return new ModelAndView("forward:/selectStoredProc.do", "", "");
	}


	@Override
	protected ModelAndView doCancel(HttpServletRequest request,	HttpServletResponse response) throws Exception {
		log.debug("SelectPortfolioFilterController.doCancel() START");
		// Cancel forwards to the same page as previous and leaves the session as it is.
		return new ModelAndView("forward:/selectStoredProc.do", "", "");
	}


	@Override
	protected void setButtonStates(HttpServletRequest request) {
		// Next, previous and cancel are enabled on the session's shared button state, and finish
		// is disabled.
		ButtonState buttonStateFromSession = HttpUtils.getButtonStateFromSession(request);
		buttonStateFromSession.setEnabled("WizardController_NEXT", true);
		buttonStateFromSession.setEnabled("WizardController_PREVIOUS", true);
		buttonStateFromSession.setEnabled("WizardController_CANCEL", true);
		buttonStateFromSession.setEnabled("WizardController_FINISH", false);
	}
	
}
