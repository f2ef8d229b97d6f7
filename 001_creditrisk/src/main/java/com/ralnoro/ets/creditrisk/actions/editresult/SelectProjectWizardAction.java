/*
 * First step of the Edit Results wizard. doMe clears earlier wizard state from the session and
 * reads the fact table name from Config. It stops with an error when that name is unset or the
 * table has no rows; otherwise it rebuilds the unique project list for that table and stores the
 * project prompts in the session under "ERW_projectPromptValues". doNext reads those prompts back
 * and moves on only when project, base date, valuation date and a numeric valuation time are all
 * present, so doMe must have run earlier in the same session. doCancel clears the session again
 * and redirects to the cancel target.
 */
package com.ralnoro.ets.creditrisk.actions.editresult;

import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.WizardAction;
import com.ralnoro.prompts.PromptValueNotFoundException;
import com.ralnoro.prompts.PromptValues;

import java.sql.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionRedirect;

/**
 * This is the initial wizard step shown. It reads the configured fact table,
 * builds the project prompts and stores them in the session.
 */
public class SelectProjectWizardAction extends WizardAction
{
    static Logger log = Logger.getLogger( SelectProjectWizardAction.class );

    /**
     * Called when Edit Results is selected. Handles cleanup, prompt creation
     * and forwarding along to the project selection page.
     */
    @Override
    protected ActionForward doMe( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response )
        throws Exception 
    {
         
        ActionForward forward;
        forward = mapping.findForward("selectProject");
        
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        EditResultsWizardForm theForm = (EditResultsWizardForm) form;
		Locale locale = request.getLocale();
        String errorStr;
         
        // cleanup any old sessions
        EditResultsUtilities.cleanupSession(request);
        crSession.getConnection();
        
        String factTable = Config.get("criskm.edit.facttable.name");

        // With no configured fact table, the error text is set on the request and a null forward
        // is returned, unlike the empty-table case below, which forwards to "editError".
        if(factTable == null){
        	errorStr = crSession.getRB().getString("erw.error.no.fact.table.selected.txt");
        	EditResultsUtilities.setErrorMessage(request, errorStr);
        	return null;
        }
        
        if (crSession.getEditResultsManager().isEmptyFactTable(factTable)){
        	errorStr = crSession.getRB().getString("erw.error.empty.fact.table.selected.txt");
        	EditResultsUtilities.setErrorMessage(request,errorStr );
        	forward = mapping.findForward("editError");
        	return forward;
        }
         
        // Rebuild unique project list
        crSession.getEditResultsManager().createUniqueProjectsTable(factTable);
        
        //fill project prompt values
        PromptValues projectPromptValues = crSession.getEditResultsManager().getProjectPromptValues(locale);
        // doNext reads this key back; without this put it finds null and reports the select-data
        // error.
        crSession.put("ERW_projectPromptValues", projectPromptValues);
        
        return forward;
   }
    
    /**
     * Moves user onwards to the edit results screen if all data provided.
     */
    @Override
    protected ActionForward doNext( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response ) 
        throws Exception 
    {
    	log.debug("< doNext()");
        ActionForward forward = mapping.findForward("next");
        
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        PromptValues promptValues =
            (PromptValues) crSession.get("ERW_projectPromptValues");
        
        try {
        	// Each lookup only proves that the prompt has a value; a missing one raises
        	// PromptValueNotFoundException and sends the user to "reload" with an error.
        	String project = (String) promptValues.getPromptValue(promptValues.getPromptDefinition("project", false));

            Date baseDate = (Date) promptValues.getPromptValue(promptValues.getPromptDefinition("baseDate", false));

            Date valuationDate = (Date) promptValues.getPromptValue(promptValues.getPromptDefinition("valuationDate", false));
            
            String dTimeStr = (String) promptValues.getPromptValue(promptValues.getPromptDefinition("valuationTime", false));
            // The string is parsed only to validate it: "12.5" passes, while "abc" throws
            // NumberFormatException and a null string throws NullPointerException, and both are
            // caught below.
            Double.valueOf(dTimeStr);
        }
        catch ( PromptValueNotFoundException pvnfe ) {
			EditResultsUtilities.setErrorMessage(request, crSession.getRB().getString("erw.error.select.data.txt"));
        	forward = mapping.findForward("reload");
        }
        catch ( NumberFormatException | NullPointerException nfe ) {
			EditResultsUtilities.setErrorMessage(request, crSession.getRB().getString("erw.error.select.data.txt"));
        	forward = mapping.findForward("reload");
        }
        
        log.debug("> doNext()");
         
        return forward;
    }

    @Override
    protected ActionForward doPrevious( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response ) 
        throws Exception 
    {
        // Going back from the first step just redisplays the project selection page.
        return mapping.findForward("selectProject");
    }

    // Called when the user cancels the wizard.
    @Override
    protected ActionForward doCancel( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response ) 
        throws Exception 
    {
    	ActionForward forward = mapping.findForward("cancel");
    	log.debug("< doCancel()");
       
        // cleanup the session
        EditResultsUtilities.cleanupSession(request);
       
        // redirect to the cancel target, passing the menu and task keys along
        ActionRedirect redirect = new ActionRedirect(forward);
        // menu_key and task_key are passed through unchanged from the incoming request;
        // optional_message_key carries a message resource key, not display text.
        redirect.addParameter("menu_key",request.getParameter("menu_key"));
        redirect.addParameter("task_key",request.getParameter("task_key"));
        redirect.addParameter("optional_message_key", "edit.results.canceled.txt");

        return redirect;
    }
  
}
