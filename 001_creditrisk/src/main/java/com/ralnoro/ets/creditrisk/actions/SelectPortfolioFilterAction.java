package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.ets.creditrisk.SessionKeys;
import com.ralnoro.ets.creditrisk.StoredProcessResultList;
import com.ralnoro.ets.creditrisk.StoredProcessRunList;
import com.ralnoro.ets.creditrisk.WizardAction;
import com.ralnoro.ets.creditrisk.beans.PortfolioFilter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Wizard step where the user chooses whether to apply a portfolio filter and which one. The choice
 * is copied into the parameters of the queued stored processes.
 */
public class SelectPortfolioFilterAction extends WizardAction implements SessionKeys
{
  static Logger log = Logger.getLogger(SelectPortfolioFilterAction.class);
  
  //KEYS used to store values in CreditRiskSession
  public static String PORTFOLIO_FILTER_LIST_KEY = SelectPortfolioFilterAction.class.getName()+"PORTFOLIO_FILTER_LIST_KEY";
  public static String PORTFOLIO_FILTER_APPLIED_FLAG = SelectPortfolioFilterAction.class.getName()+"PORTFOLIO_FILTER_APPLIED_FLAG";
  public static String SELECTED_PORTFOLIO_FILTER_ID = SelectPortfolioFilterAction.class.getName()+"SELECTED_PORTFOLIO_FILTER_ID";
  public static String PORTFOLIO_FILTER_ID_REQUIRED = SelectPortfolioFilterAction.class.getName()+"PORTFOLIO_FILTER_ID_REQUIRED";
  public static String STP_INDICES_THAT_NEEDS_PORTFOLIO_FILTER_PARAM = SelectPortfolioFilterAction.class.getName()+"STP_NAMES_THAT_NEEDS_PORTFOLIO_FILTER_PARAM";

  //PARAM NAMES TO BE PASSED TO STPs
  public static String PORTFOLIO_FILTER_ID_PARAM = "filter_id";
  public static String APPLY_PORTFOLIO_FILTER_PARAM = "apply_portfolio_filter";

  
  /**
   * The visible filter list is reloaded on every display.
   */
  protected ActionForward doMe(ActionMapping mapping, 
		                       ActionForm form, 
		                       HttpServletRequest request, 
		                       HttpServletResponse response) throws Exception
  {
    CreditRiskSession crSession = CreditRiskSession.getFrom(request);
    crSession.getRB();
    ActionForward forward = mapping.findForward("select_portfolio_filter");
    
    //LIST THE AVAILABLE PORTFOLIO FILTERS
    List<PortfolioFilter> filters = getAllPortfolioFilters(crSession);
       
    //SET THE APPROPRIATE VARIABLES IN CREDITRISKSESSION 
    crSession.put(PORTFOLIO_FILTER_LIST_KEY, filters);
  
    // The flag defaults to true only when absent, so an earlier choice survives a return to this
    // page.
    Object appliedFlag = crSession.get(PORTFOLIO_FILTER_APPLIED_FLAG); //Don't override default value
    if(null == appliedFlag)
      crSession.put(PORTFOLIO_FILTER_APPLIED_FLAG, true); //default value for "apply filter" is checked
  
    //ALL DONE!
    return forward;
  }


  protected ActionForward doNext(ActionMapping mapping,
		  ActionForm form,
		  HttpServletRequest request,
		  HttpServletResponse response) throws Exception 
  {
    CreditRiskSession crSession = CreditRiskSession.getFrom(request);
    //clean _PROGRAM
    crSession.remove("_PROGRAM");

    // Boolean.valueOf is true only for "true", ignoring case. An unchecked box sends no parameter,
    // which gives false.
    boolean isFilterApplied = Boolean.valueOf(request.getParameter("isPortfolioFilterApplied"));
    String selectedFilterId = request.getParameter("portfolio.filter.id");

    log.debug("Is filter applied:"+isFilterApplied);
    log.debug("selected filter:"+selectedFilterId);
    
    if(isFilterApplied) //user checked "Apply portfolio filter" check box
    {
      // Applying a filter needs a non-blank id. Otherwise an error message is shown, the flag
      // stays true, any earlier selection is dropped, and the null forward keeps the user on the
      // page.
      if(selectedFilterId == null || selectedFilterId.trim().length() == 0)
      {
        //error, user doesn't have a valid portfolio filter id selected.
        ResourceBundle rb = Config.getRB();
        String message = rb.getString("errors.no.portfolio.filter.selected.txt");
        String titleMsg = rb.getString("common.title.err.txt");
        String iconUrl = request.getContextPath() + "/images/risk/MessageError.gif";
        crSession.put("messageStructure", new MessageStruct(titleMsg, message, iconUrl, "errorMessageBox", 0L));
        
        //reset values in session for selected portfolio
        crSession.put(PORTFOLIO_FILTER_APPLIED_FLAG, isFilterApplied); //User said to apply filter
        crSession.remove(SELECTED_PORTFOLIO_FILTER_ID); //Prompt user to select a filter
        
        //just return null as forward to stay on the same page
        return null;
      }
    }
    
    //SET the apply portfolio filter setting into creditrisksession
    crSession.put(PORTFOLIO_FILTER_APPLIED_FLAG, isFilterApplied);
    
    // A non-null id is stored even when the filter is not applied, including an empty one.
    if(selectedFilterId != null)
    {
      //user has selected a portfolio filter
      crSession.put(SELECTED_PORTFOLIO_FILTER_ID, selectedFilterId);
    }
    
    //Put appropriate values into StoredProcessRunList object for the stps that are queued to be invoked.
    StoredProcessRunList spRuns = StoredProcessRunList.getFrom(request);
    //indices of the stored processes that need the portfolio filter params
    List<Integer> stpIndices = (List<Integer>)crSession.get(STP_INDICES_THAT_NEEDS_PORTFOLIO_FILTER_PARAM);
    
    //update the portfolio filter parameters of each of these stored processes
    for(Integer stpIndex: stpIndices)
    {
      Map params = spRuns.getParamsFor(stpIndex);
      // A run with no parameters gets a new map. setParamsFor below stores it.
      if(params == null){
        params = new HashMap();
      }
      params.put(APPLY_PORTFOLIO_FILTER_PARAM, (isFilterApplied?"YES":"NO"));
      if(selectedFilterId != null)
      {
        params.put(PORTFOLIO_FILTER_ID_PARAM, selectedFilterId);
      }
      else
      {
        params.put(PORTFOLIO_FILTER_ID_PARAM, "");
      }

      spRuns.setParamsFor(stpIndex, params);
    }
    
    // before submitting this STP check if user has project properly set 
    String showSelectPojectPrompt = (String)crSession.get(ShowProjectDetailsAction.SHOW_SELECT_PROJ_PROMPT);
    // The session must hold this value. "yes" in any case sends the user to project selection
    // before anything is submitted.
    if(showSelectPojectPrompt.equalsIgnoreCase("yes"))
    {
      ActionForward forward = mapping.findForward("showPojectPrompt");
      return forward;
    }
    
    
    // In log mode the status page is shown instead of the next wizard step.
    if(StoredProcessResultList.isLogMode(request)) {
        ActionForward forward = mapping.findForward("storedProcStatus");
        return forward;
    }
    
    return super.doNext(mapping, form, request, response);
  }


  protected void release(ActionMapping map, 
		                 ActionForm form, 
		                 HttpServletRequest request,
                         HttpServletResponse response) throws Exception {
    if (log.isDebugEnabled()) {
        log.debug("release called: "+ (this.getClass().getName()));
    }
  }

  
  /**
   * Returns one PortfolioFilter per row whose FILTER_VISIBLE is "YES", in result order, with
   * FILTER_LABEL as the description. Returns an empty list when no row matches.
   */
  private List<PortfolioFilter> getAllPortfolioFilters(CreditRiskSession crSession) throws Exception
  {
    List<PortfolioFilter> filters = new ArrayList<PortfolioFilter>();
    
    //Get connection from creditRiskSession object.
    Connection sas_JDBCConnection = crSession.getConnection();
    //create a statement 
    Statement stateRO = sas_JDBCConnection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    //create a result set for the statement
    ResultSet rs = stateRO.executeQuery("select * from rd_root.Filter_options where FILTER_VISIBLE=\"YES\"");

    while(rs.next()){
    	PortfolioFilter pFilter = new PortfolioFilter();
    	pFilter.setId(rs.getString("FILTER_ID"));
    	pFilter.setName(rs.getString("FILTER_NAME"));
    	pFilter.setDescription(rs.getString("FILTER_LABEL"));
    	pFilter.setFilterCondition(rs.getString("FILTER_CONDITION"));
    	
    	filters.add(pFilter);
    }
    //close result set (releases resources)
    rs.close();
    //close statement (releases resources)
    stateRO.close(); 
    
    return filters;
  }
}
