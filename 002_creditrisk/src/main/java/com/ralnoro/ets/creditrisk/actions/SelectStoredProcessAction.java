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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.DefaultListModel;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action used to handle selecting stored processes to submit or viewing the status of 
 * submitted stored processes
 */
public class SelectStoredProcessAction extends WizardAction implements SessionKeys {

   	/**
   	 * Request parameter that carries the checked stored processes; the class-name prefix keeps it
   	 * distinct from other actions' keys.
   	 */
   	public static final String SELECTED_STORED_PROCESS =
        SelectStoredProcessAction.class.getName() + "SELECTED_STORED_PROCESS";

    static Logger log = Logger.getLogger( SelectStoredProcessAction.class );  

    protected ActionForward doMe(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response) throws Exception {
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        ActionForward forward = mapping.findForward("select_stored_process");

        // get the stored proc run list --if it is executing stored procs then forward to the 
        // status page... otherwise go to the select stored procedure page

        StoredProcessRunList spRuns = 
            StoredProcessRunList.getFrom(request);

    	// While a run is in progress the selection page is skipped and the status page is shown
    	// instead, and the list models below are left untouched.
    	if (StoredProcessRunList.isExecuting(request)) {
    		forward = mapping.findForward("storedProcStatus");
    		return forward;
    	} 
    	
        StoredProcessResultList.setLogMode(request);

        // Both list models are created once per session and then reused, so they always exist
        // before synchronizeWith is called.
        DefaultListModel stpListmodel = (DefaultListModel)crSession.get("storedprocs_listmodel");
        if( stpListmodel == null )
        {
        	stpListmodel = new DefaultListModel();
        	crSession.put("storedprocs_listmodel", stpListmodel );
        }
             
        DefaultListModel target_listmodel = (DefaultListModel)crSession.get("target_storedprocs_listmodel");
        if( target_listmodel == null )
        {
        	target_listmodel = new DefaultListModel();
        	crSession.put("target_storedprocs_listmodel", target_listmodel );
        }

        spRuns.synchronizeWith( stpListmodel, target_listmodel );
        
    	return forward;
    }

    protected ActionForward doNext(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response) throws Exception {


    	CreditRiskSession crSession = CreditRiskSession.getFrom(request);
    	
        String[] selectedProcs =
            request.getParameterValues(SELECTED_STORED_PROCESS);
     
        // With nothing selected, the error is put in the session as "messageStructure" and null is
        // returned instead of a forward.
        if (selectedProcs == null || selectedProcs.length == 0) {
        	
        	ResourceBundle rb = Config.getRB();
        	
        	String message = rb.getString("errors.no.scenario.selected.txt");
        	
        	String titleMsg = rb.getString("common.title.err.txt");
      
			String iconUrl = request.getContextPath() 
			          + "/images/risk/MessageError.gif";
			
			crSession.put("messageStructure", new MessageStruct(titleMsg,
			        message, iconUrl, "errorMessageBox", 0));
        
            return null;
        } else if (!Arrays.asList(selectedProcs).contains(ShowProjectDetailsAction.GEN_FFIEC_SCHEDULES)) {
        	crSession.put(ShowProjectDetailsAction.SHOW_SELECT_PROJ_PROMPT, "no");
        	//remove project selection param description from crSession if 'Generate FFIEC schedules' is not selected.
        	crSession.remove(ShowProjectDetailsAction.STP_INDICES_THAT_NEEDS_PROJECT_PROMPT_PARAM);
        }

        

    	// In log mode the selection is shown as results on the status page, and no prompt steps
    	// are prepared.
    	if (StoredProcessResultList.isLogMode(request)) {
            StoredProcessResultList results = 
                new StoredProcessResultList(selectedProcs, request);
            
            // success.. so we have results to display
            StoredProcessResultList.setLastResults(request, results);
            ActionForward forward = 
            	mapping.findForward("storedProcStatus");
            return forward;    	
    	}
    	else {
    		//Reset the list of selected procs in case user has gone back and redone selection
            StoredProcessRunList spRuns = 
                StoredProcessRunList.getFrom(request);
            spRuns.setSelectedProcs(selectedProcs);

            boolean portfolioFilterApplicable = false;
            boolean showSelectPojectPrompt = false;

    		// Clear the remembered STP name if we are doing another run
            // (only set if the next action is a prompt action)
            crSession.remove("_PROGRAM");
           
            //Find out if portfolio filter selection value is applicable for the stored procedures selected
            List<Integer> storedProcessIndices = new ArrayList<Integer>();
            // Indices are positions in the selected array. For example, selections [A, B, C] where
            // only C has the portfolio filter prompt give [2].
            String[] _spNames = spRuns.getSelectedProcs();
            int index=0;
            for(String stpName:_spNames )
            {
            	StoredProcess2Interface storedProcess = spRuns.getRealStoredProcessForPrompts(stpName); 
            	PromptDefinitionInterface[] paramsTotal =storedProcess.getParameters();
            	
                
                for(int j = 0; j < paramsTotal.length; j++)
                {
                	// Prompt names are compared trimmed and case-insensitively. The break adds
                	// each process at most once, even if it declares the prompt more than once.
                	if(paramsTotal[j].getPromptName().trim().equalsIgnoreCase(SelectPortfolioFilterAction.PORTFOLIO_FILTER_ID_PARAM))
                	{
                		portfolioFilterApplicable = true;
                		storedProcessIndices.add(Integer.valueOf(index));
                		break;
                	}                	
            	} 
                index ++;
            }
            // Both values are always written, so a flag or index list from an earlier selection is
            // overwritten with false or an empty list.
            crSession.put(SelectPortfolioFilterAction.PORTFOLIO_FILTER_ID_REQUIRED, portfolioFilterApplicable);
            crSession.put(SelectPortfolioFilterAction.STP_INDICES_THAT_NEEDS_PORTFOLIO_FILTER_PARAM, storedProcessIndices);
            
            //Find out if project selection value is applicable for the stored procedures selected
            List<Integer> storedProcessIndicesPrompts = new ArrayList<Integer>();
            int index1=0;
            for(String stpName:_spNames )
            {
            	StoredProcess2Interface storedProcess = spRuns.getRealStoredProcessForPrompts(stpName); 
            	PromptDefinitionInterface[] paramsTotal =storedProcess.getParameters();
            	
                
                for(int j = 0; j < paramsTotal.length; j++)
                {
                	if(paramsTotal[j].getPromptName().trim().equalsIgnoreCase(ShowProjectDetailsAction.SHOW_SELECT_PROJ_PROMPT))
                	{
                		showSelectPojectPrompt = true;
                		crSession.put(ShowProjectDetailsAction.SHOW_SELECT_PROJ_PROMPT, "yes");
                		storedProcessIndicesPrompts.add(Integer.valueOf(index1));
                		break;
                	}                	
            	} 
                index1 ++;
            }
            crSession.put(ShowProjectDetailsAction.STP_INDICES_THAT_NEEDS_PROJECT_PROMPT_PARAM, storedProcessIndicesPrompts);
			
			// The portfolio filter step comes before the project prompt step; doPrevious in
			// StoredProcessParamAction walks them back in reverse order.
			if(portfolioFilterApplicable)
			{
				ActionForward forward = mapping.findForward("selectPortfolioFilter");
				return forward;
			}
			else if(showSelectPojectPrompt)
        	{
				ActionForward forward = mapping.findForward("showPojectPrompt");
				return forward;
        	}
			else
			{
				return super.doNext(mapping, form, request, response);
			}
			
        }
    }
    
    protected void release(
        ActionMapping map,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response) throws Exception {

        // if we have any custom logic to execute when this action gets
        // released from the session, here is a place to put this code.
		if (log.isDebugEnabled()) {
			log.debug("release called: " + getClass().getName());
		}

	}

}
