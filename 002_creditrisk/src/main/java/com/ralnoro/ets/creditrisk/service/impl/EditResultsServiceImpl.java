/*
 * Runs the edit-results flow in steps that share state through the HTTP session. initFactTable
 * reads the configured fact table name, submits a SAS macro that builds a project table, and
 * stores the project prompt values under "ERW_projectPromptValues". proceedAfterProjectSelection
 * and editAndLoadFactAnalysisTable read those values back, so initFactTable must run first in the
 * same session. The first copies the chosen project and dates into stored-process parameters, and
 * the second loads a table model and project key into the session. loadAuditRRR submits an
 * audit-trail macro whose free-text reason is escaped by quoteMacroText.
 */
package com.ralnoro.ets.creditrisk.service.impl;

import com.ralnoro.ets.creditrisk.StoredProcessRunList;
import com.ralnoro.ets.creditrisk.actions.editresult.EditResultsUtilities;
import com.ralnoro.ets.creditrisk.controller.ShowProjectDetailsController;
import com.ralnoro.ets.creditrisk.dao.EditResultsDAO;
import com.ralnoro.ets.creditrisk.dao.impl.EditResultsDAOImpl;
import com.ralnoro.ets.creditrisk.service.EditResultsService;
import com.ralnoro.ets.creditrisk.util.SASWIPServicesFacade;
import com.ralnoro.prompts.PromptValueNotFoundException;
import com.ralnoro.prompts.PromptValues;
import com.ralnoro.util.DatePeriod;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class EditResultsServiceImpl  implements EditResultsService {
	/**
	 * Property key for the fact table name; the init and load steps read it from
	 * getMetaDataProperties, and loadAuditRRR reads the same literal key through getProperty.
	 */
	private static final String CRISKM_EDIT_FACTTABLE_NAME = "criskm.edit.facttable.name";
	static Logger log = Logger.getLogger(EditResultsServiceImpl.class);

	private SASWIPServicesFacade sasWIPServicesFacade;
	private EditResultsDAO editResultsDAO;
	

	public void setEditResultsDAO(EditResultsDAO editResultsDAO) {
		this.editResultsDAO = editResultsDAO;
	}

	public void setSasWIPServicesFacade(SASWIPServicesFacade sasWIPServicesFacade) {
		this.sasWIPServicesFacade = sasWIPServicesFacade;
	}
	
	
	/**
	 * Session attribute name under which editAndLoadFactAnalysisTable stores the loaded table
	 * model.
	 */
	public static final String tableModelKey = "tableEditingModel";
	

	/* (non-Javadoc)
	 * @see com.ralnoro.ets.creditrisk.service.EditResultsService#initFactTable(javax.servlet.http.HttpServletRequest)
	 */
	public String initFactTable(HttpServletRequest request) throws Exception {
		// Uses the plain edit-results path, which ends on "selectProject_new" when the fact table
		// has data.
		return initFactTable(request, false);
	}

	
	/* (non-Javadoc)
	 * @see com.ralnoro.ets.creditrisk.service.EditResultsService#initFactTable(javax.servlet.http.HttpServletRequest, boolean)
	 */
	public String initFactTable(HttpServletRequest request, boolean isShowProjectDetails) throws Exception {
		log.debug("EditResultsServiceImpl.initFactTable() START isShowProjectDetails="+isShowProjectDetails);
		HttpSession session = request.getSession();
		// A resource bundle is expected in the session; each error branch below calls getString on
		// it.
		ResourceBundle resourceBundle = (ResourceBundle) session.getAttribute("resourceBundle");
		Locale locale = null;
		Object localeVal = session.getAttribute("locale");
		// The locale is cached in the session: the first call takes the request locale and stores
		// it, so later calls and the prompt values use the same one.
		if(localeVal!=null){
			locale = (Locale)localeVal;
		}else{
			locale = request.getLocale();
			session.setAttribute("locale", locale);
		}
		String viewName = null;
		Properties properties = sasWIPServicesFacade.getMetaDataProperties();
		String factTable = properties.getProperty(CRISKM_EDIT_FACTTABLE_NAME);		
		log.debug("EditResultsServiceImpl.initFactTable() factTable="+factTable);
		// With no configured fact table, an error message is set and viewName stays null, so the
		// method returns null.
		if (factTable == null) {
			String errorStr = resourceBundle.getString("erw.error.no.fact.table.selected.txt");
			EditResultsUtilities.setErrorMessage(request, errorStr, true);
		}else{
			// An empty fact table skips the macro and prompt loading and goes straight to the
			// error branch.
			boolean isEmptyFactTable = editResultsDAO.isEmptyFactTable(factTable);
			if(!isEmptyFactTable){
				String macroToCreateUniqueTable = null; 
				// Show-details mode passes the table as project_type_list to the ffiec
				// project-names macro; the plain path passes it as fact_tbl_nm. Both macros write
				// to RD_WORK.
				if(isShowProjectDetails){
					macroToCreateUniqueTable = "options mprint mlogic;%let project_type_list="+factTable+"; %criskm_get_ffiec_project_names(outlib=RD_WORK);";
					
				}else{
					macroToCreateUniqueTable = "options mprint mlogic;%criskm_get_project_names(outlib=RD_WORK,fact_tbl_nm="+factTable+")";
				}
				// The project table is built before the prompt values are read from the DAO.
				editResultsDAO.createUniqueProjectTable(macroToCreateUniqueTable);
				PromptValues projectPromptValues =  editResultsDAO.getProjectPromptValues(locale);
				// These prompt values are what proceedAfterProjectSelection and
				// editAndLoadFactAnalysisTable read back from the session.
				session.setAttribute("ERW_projectPromptValues", projectPromptValues);	
				if(isShowProjectDetails){
					String showProjPrompt = (String)session.getAttribute(ShowProjectDetailsController.SHOW_SELECT_PROJ_PROMPT);
					// In show-details mode a view is set only when the session flag equals "yes",
					// ignoring case; otherwise the method returns null.
					if(showProjPrompt!=null && showProjPrompt.equalsIgnoreCase("yes")){
						viewName = "show_select_projectsk_new";
					}
				}else{
					viewName = "selectProject_new";
				}
			}else{
				String errorStr = resourceBundle.getString("erw.error.empty.fact.table.selected.txt");
				EditResultsUtilities.setErrorMessage(request, errorStr, true);
				// This is the default error view; show-details mode instead forwards to
				// selectStoredProc.do and copies the menu_key and task_key request parameters into
				// request attributes for that handler.
				viewName = "editResultsError_new";
				String menuKey = request.getParameter("menu_key");
				String taskKey = request.getParameter("task_key");
				if(isShowProjectDetails){
					viewName = "forward:/selectStoredProc.do";
					request.setAttribute("menu_key", menuKey);
					request.setAttribute("task_key", taskKey);
				}
			}
		}
		log.debug("EditResultsServiceImpl.initFactTable() END viewName="+viewName);
		return viewName;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.ets.creditrisk.service.EditResultsService#proceedAfterProjectSelection(javax.servlet.http.HttpServletRequest, boolean)
	 */
	public String proceedAfterProjectSelection(HttpServletRequest request, boolean isShowProjectDetailsAction) throws Exception{
		log.debug("EditResultsServiceImpl.proceedAfterProjectSelection() START isShowProjectDetailsAction="+isShowProjectDetailsAction);
		HttpSession session = request.getSession();
		ResourceBundle resourceBundle = (ResourceBundle) session.getAttribute("resourceBundle");
		PromptValues promptValues = (PromptValues)session.getAttribute("ERW_projectPromptValues");					
		String viewName = null;
		// The success view is picked first; each catch block replaces it with a forward back to
		// the matching selection page.
		if(isShowProjectDetailsAction){
			viewName = "forward:/storedProcParam.do";
		}else{
			viewName = "forward:/editOutVars.do";
		}
		
		try {
	
			// A missing prompt raises PromptValueNotFoundException; if the session has no prompt
			// values, a NullPointerException is raised instead. Both are handled below.
			String project = (String)promptValues.getPromptValue(promptValues.getPromptDefinition("project", false));
			DatePeriod baseDate = (DatePeriod)promptValues.getPromptValue(promptValues.getPromptDefinition("baseDate", false));
			DatePeriod valuationDate = (DatePeriod)promptValues.getPromptValue(promptValues.getPromptDefinition("valuationDate", false));
			String dTimeStr = (String)promptValues.getPromptValue(promptValues.getPromptDefinition("valuationTime", false));
			// A null or non-numeric valuation time fails here with NullPointerException or
			// NumberFormatException and leads to the selection error view; the parameters below
			// carry the original string.
			Double dTime = Double.valueOf(dTimeStr);
			
			long baseDateTime = baseDate.getTime();
			Date bDate = new Date(baseDateTime);
			
			long valuationiDateTime = valuationDate.getTime();
			Date vDate = new Date(valuationiDateTime);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Stored-process date parameters use the yyyy-MM-dd text built by
			// converDatePeriodFormat.
			String formattedbDate = converDatePeriodFormat(baseDate);
			String formattedVDate = converDatePeriodFormat(valuationDate);
			String convertedbDate = baseDate.toString();
			
			if(isShowProjectDetailsAction){
				session.removeAttribute("_PROGRAM");
				StoredProcessRunList spRuns = StoredProcessRunList.getFrom(request, session);
				// If this index list is absent from the session, the loop throws
				// NullPointerException, which the catch below turns into the selection error view.
				List<Integer> stpIndices = (List)session.getAttribute(ShowProjectDetailsController.STP_INDICES_THAT_NEEDS_PROJECT_PROMPT_PARAM);
				for(Integer stpIndex : stpIndices){
					Map params = spRuns.getParamsFor(stpIndex);
					// When an index has no parameter map, a new one is created; an existing map
					// keeps its other entries, and only these four keys are overwritten.
					if(params==null)
						params = new HashMap();
					
					// put the prompt values.
					params.put("project", project);
					params.put("basedt", formattedbDate);
					params.put("valuationdt", formattedVDate);
					params.put("valuationtime", dTimeStr);
					spRuns.setParamsFor(stpIndex, params);
					log.debug("EditResultsServiceImpl.proceedAfterProjectSelection() project :"+project+" basedate "+convertedbDate+" valuationDate "+valuationDate.toString()+" valTime "+dTimeStr+" formattedbDate="+formattedbDate+", formattedVDate="+formattedVDate);
				}
			}
		}catch (PromptValueNotFoundException e){
			log.error(e.getMessage(),e);
			String errorMessage = resourceBundle.getString("erw.error.select.data.txt");
			EditResultsUtilities.setErrorMessage(request, errorMessage, true);
			if(isShowProjectDetailsAction){
				viewName = "forward:/showSelectProjectDetails.do";
			}else{
				viewName = "forward:/selectProject.do";
			}			
			log.error("EditResultsServiceImpl.proceedAfterProjectSelection() error message="+errorMessage);
		}catch(NullPointerException | NumberFormatException pvnfe){
			log.error(pvnfe.getMessage(),pvnfe);
			String errorMessage = resourceBundle.getString("erw.error.select.data.txt");
			EditResultsUtilities.setErrorMessage(request, errorMessage, true);
			if(isShowProjectDetailsAction){
				viewName = "forward:/showSelectProjectDetails.do";
			}else{
				viewName = "forward:/selectProject.do";
			}			
			log.error("EditResultsServiceImpl.proceedAfterProjectSelection() error message="+errorMessage);
		}
		log.debug("EditResultsServiceImpl.proceedAfterProjectSelection() END viewName="+viewName);
		return viewName;
	}
	
	/**
	 * Builds yyyy-MM-dd by adding 1900 to getYear and 1 to the zero-based getMonth. For example,
	 * year 124, month 2 and day 5 give "2024-03-05"; a null input gives "".
	 */
	private String converDatePeriodFormat(DatePeriod baseDate){
		log.debug("EditResultsServiceImpl.converDatePeriodFormat() START baseDate="+baseDate);
		String returnDate = "";
		if(baseDate!=null){
			int year = baseDate.getYear()+1900;
			int date = baseDate.getDate();
			int mm = baseDate.getMonth()+1;
			String month = mm<10? "0"+mm : ""+mm;
			// Both the month and the day are padded to two digits; the year is not padded.
			if(date<10){
				returnDate=returnDate+year+"-"+month+"-0"+date;
			}else{
				returnDate=returnDate+year+"-"+month+"-"+date;
			}
		}
		log.debug("EditResultsServiceImpl.converDatePeriodFormat()returnDate="+returnDate);
		return returnDate;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.ets.creditrisk.service.EditResultsService#editAndLoadFactAnalysisTable(javax.servlet.http.HttpServletRequest)
	 */
	public void editAndLoadFactAnalysisTable(HttpServletRequest request)throws Exception {
		
		log.debug("EditResultsServiceImpl.editAndLoadFactAnalysisTable() START");
		
		HttpSession session = request.getSession();
		ResourceBundle resourceBundle = (ResourceBundle) session.getAttribute("resourceBundle");
		// Only PromptValueNotFoundException is caught below, so a missing session value or a bad
		// valuation time propagates to the caller as an exception.
		PromptValues promptValues = (PromptValues)session.getAttribute("ERW_projectPromptValues");					
		
		try {

			String project = (String)promptValues.getPromptValue(promptValues.getPromptDefinition("project", false));
			
			DatePeriod baseDatePeriod = (DatePeriod)promptValues.getPromptValue(promptValues.getPromptDefinition("baseDate", false));
			long baseDateTime = baseDatePeriod.getTime();			
			// The DAO gets java.sql.Date values built from the prompt dates' millisecond times.
			Date baseDate = new Date(baseDateTime);
			
			DatePeriod valuationDatePeriod = (DatePeriod)promptValues.getPromptValue(promptValues.getPromptDefinition("valuationDate", false));
			long valuationDateTime = valuationDatePeriod.getTime();
			Date valuationDate = new Date(valuationDateTime);
			
			String dTimeStr = (String)promptValues.getPromptValue(promptValues.getPromptDefinition("valuationTime", false));
			Double dTime = Double.valueOf(dTimeStr);
			
			Properties properties = sasWIPServicesFacade.getMetaDataProperties();
			String factTablName = properties.getProperty(CRISKM_EDIT_FACTTABLE_NAME);						
			
			// Name of the audit edit work table for the fact table.
			String datasetName = "audit_edit_"+factTablName;
						
			log.debug("EditResultsServiceImpl.editAndLoadFactAnalysisTable() datasetName="+datasetName);
			
			// The project key is looked up by project, base date, valuation date, valuation time
			// and fact table.
			Long projectSK = editResultsDAO.getProjectSK(project, baseDate, valuationDate, dTime, factTablName);
			
			EditResultsDAOImpl.LimitedJDBCToTableModel model = editResultsDAO.loadTableModel(datasetName, factTablName);
			
			// The three session attributes are set only on success; on a missing prompt value only
			// an error message is set, so any earlier session values stay in place.
			session.setAttribute(tableModelKey, model);			
			session.setAttribute("editingDataset", datasetName);			
			session.setAttribute("projectSK", projectSK);
			
		}catch (PromptValueNotFoundException pvnfe ){
			String errMessage = resourceBundle.getString("erw.error.select.data.txt");
			EditResultsUtilities.setErrorMessage(request, errMessage, true);			
			log.error("EditResultsServiceImpl.editAndLoadFactAnalysisTable() errMessage="+errMessage);
		}
		log.debug("EditResultsServiceImpl.editAndLoadFactAnalysisTable() END");
		
	}	
		

	/* (non-Javadoc)
	 * @see com.ralnoro.ets.creditrisk.service.EditResultsService#loadAuditRRR(java.lang.String, java.lang.Long)
	 */
	public void loadAuditRRR(String reason, Long projectSK) throws Exception{
		log.debug("EditResultsServiceImpl.loadAuditRRR() START projectSK="+projectSK+", reason="+reason);
		// The macro gets the truncated user name and the fact table named by the same property key
		// used above.
		String userName = sasWIPServicesFacade.getTruncatedUserName();		
		String fact_table = sasWIPServicesFacade.getProperty("criskm.edit.facttable.name");
		// projectSK must be non-null because toString is called on it. The reason is escaped by
		// quoteMacroText and wrapped in %nrstr so that its text is kept literal inside the macro
		// argument.
		String macroCall = "options mlogic mprint; %criskm_audit_trail(project_sk="+projectSK.toString()+",Fact_table="+fact_table+",user_name="+userName+" , audit_reason=%nrstr("+quoteMacroText(reason)+") );";
		// Passes whether debug logging is enabled along with the macro text.
		editResultsDAO.submitMacro(macroCall, log.isDebugEnabled());
		log.debug("EditResultsServiceImpl.loadAuditRRR() END");
		
	}
	
	/**
	 * Prepares literal text for use inside a %nrstr() argument by marking
	 * percent signs, parentheses and quotation marks with a leading %.
	 */
	public static String quoteMacroText(String text) {
		// A null reason yields "", so the macro gets an empty %nrstr().
		if (text == null) {
			return "";
		}
		// Capacity is doubled for the worst case, where every character needs a % prefix.
		StringBuilder sb = new StringBuilder(text.length() * 2);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// For example, 50% (est) becomes 50%% %(est%): each percent sign, parenthesis or quote
			// gets a leading %, and other characters pass through unchanged.
			if (c == '%' || c == '(' || c == ')' || c == '\'' || c == '"') {
				sb.append('%');
			}
			sb.append(c);
		}
		return sb.toString();
	}
	
}
