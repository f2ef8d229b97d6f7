/*
 * Provides static helpers that keep the edit-results wizard's session state. setErrorMessage
 * stores an error MessageStruct under "messageStructure", either through the CreditRiskSession or
 * directly in the HttpSession. reset clears that message and empties the wizard form in place,
 * while both cleanupSession variants remove the form entirely. Each reset and cleanup drops the
 * cached prompt values and viewers and closes the "tableEditingModel" before removing it. The
 * cleanup variants first set the model read-only and refresh it. The reset and cleanup methods log
 * exceptions instead of throwing, whereas setErrorMessage lets them propagate.
 */
package com.ralnoro.ets.creditrisk.actions.editresult;

import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.storage.jdbc.JDBCToTableModelAdapter;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class EditResultsUtilities {
	static Logger log =  Logger.getLogger(EditResultsUtilities.class);
	
	/**
	 * The title comes from the CreditRiskSession bundle and the icon path is built from the
	 * request's context path, so the message is built for the current application and locale.
	 */
	public static void setErrorMessage( HttpServletRequest request, 
			String infoMsg ) throws Exception {
		CreditRiskSession crSession = CreditRiskSession.getFrom(request);
		
		String titleMsg = crSession.getRB().getString( "common.title.err.txt" );
		String iconUrl = request.getContextPath()+"/images/risk/MessageError.gif";
		
		MessageStruct ms = new MessageStruct(titleMsg,infoMsg,iconUrl,"errorMessageBox",0L);
		crSession.put("messageStructure",ms);
	}
	
	public static void setErrorMessage( HttpServletRequest request, String infoMsg, boolean useHttpSession )
        throws Exception
    {
        log.debug( "EditResultsUtilities.setErrorMessage(request, infoMsg, useHttpSession ) START" );
        // When true, the HttpSession must hold a ResourceBundle under "resourceBundle". Otherwise
        // getString below throws and the exception reaches the caller.
        if( useHttpSession )
        {
            HttpSession session = request.getSession();
            ResourceBundle resourceBundle = (ResourceBundle)session.getAttribute("resourceBundle");

        	String titleMsg = resourceBundle.getString( "common.title.err.txt" );    		
    		String iconUrl = request.getContextPath()+"/images/risk/MessageError.gif";

        	MessageStruct ms = new MessageStruct(titleMsg,infoMsg,iconUrl,"errorMessageBox",0L);
        	session.setAttribute("messageStructure",ms);
    	}
    	else
    	{
    		setErrorMessage( request, infoMsg );
    	}
        log.debug( "EditResultsUtilities.setErrorMessage() END" );
    }
	
	/**
	 * Keeps the wizard form object in the session but clears its contents, unlike cleanupSession,
	 * which removes the form.
	 */
	public static void reset( HttpServletRequest request ) {
		try {
		    CreditRiskSession crSession = CreditRiskSession.getFrom(request);
		    HttpSession session = request.getSession();
	
			EditResultsWizardForm form = 
				(EditResultsWizardForm)session.getAttribute("EditResultsWizardForm"); 
		
			// Clear any messages and current results.
			crSession.put( "messageStructure", new MessageStruct( ) );
		
			// Clear any ERW information kept in the session.
			if( form != null ) {
				form.reset();
			}
			
			// Clear any additional information kept in the session.
			crSession.remove("ERW_factTablePromptValues");
			crSession.remove("ERW_projectPromptValues");
			EditResultsTableViewer tv = (EditResultsTableViewer)crSession.get("ERW_analysisTableViewer");
			if( null != tv ) {
				crSession.remove("ERW_analysisTableViewer");
			}
			crSession.remove("ERW_hierarchyViewer");
			crSession.remove("ERW_analysesPromptPanel");
			JDBCToTableModelAdapter model = 
				 (JDBCToTableModelAdapter)request.getSession().getAttribute("tableEditingModel");
			// Closes the editing model without the setReadOnly and refresh steps that
			// cleanupSession performs.
			if ( model != null ) {
				 model.close();
			}			
			
			request.getSession().removeAttribute("tableEditingModel");
		} 
		catch(Exception e) {
			log.error(null, e); 
		}		
	}
  
	/**
	 * Removes the wizard entries through the CreditRiskSession but reads and removes the editing
	 * model through the request's HttpSession.
	 */
	public static void cleanupSession( HttpServletRequest request ) {
		try {
		    CreditRiskSession crSession = CreditRiskSession.getFrom(request);
		
			// Cleanup the session by clearing all ERW information.
			crSession.remove("EditResultsWizardForm");
			crSession.remove("ERW_factTablePromptValues");
			crSession.remove("ERW_projectPromptValues");
			EditResultsTableViewer tv = (EditResultsTableViewer)crSession.get("ERW_analysisTableViewer");
			if( null != tv ) {
				crSession.remove("ERW_analysisTableViewer");
			}
			crSession.remove("ERW_hierarchyViewer");
			crSession.remove("ERW_analysesPromptPanel");
			
			JDBCToTableModelAdapter model = 
				 (JDBCToTableModelAdapter)request.getSession().getAttribute("tableEditingModel");
			if ( model != null ) {
				 // The model is made read-only and refreshed before it is closed. The attribute is
				 // removed afterwards whether or not a model was present.
				 model.setReadOnly(true);
				 model.refresh( );
				 model.close();
			}
			request.getSession().removeAttribute("tableEditingModel");
		} 
		catch(Exception e) {
			log.error(null, e); 
		}
	}
	
	/**
	 * Does the same cleanup directly on an HttpSession, so it can run without a request. A failure
	 * is logged twice, once with the stack trace and once with its message.
	 */
	public static void cleanupSession( HttpSession session )
    {
        log.debug( "EditResultsUtilities.cleanupSession() START" );
        try 
        {
		    // Cleanup the session by clearing all ERW information.
			session.removeAttribute("EditResultsWizardForm");
			session.removeAttribute("ERW_factTablePromptValues");
			session.removeAttribute("ERW_projectPromptValues");
			EditResultsTableViewer tv = (EditResultsTableViewer)session.getAttribute("ERW_analysisTableViewer");
			if( null != tv ) 
			{
				session.removeAttribute("ERW_analysisTableViewer");
			}
			session.removeAttribute("ERW_hierarchyViewer");
			session.removeAttribute("ERW_analysesPromptPanel");
			
			JDBCToTableModelAdapter model = 
				 (JDBCToTableModelAdapter)session.getAttribute("tableEditingModel");
			if ( model != null ) 
			{
				 model.setReadOnly(true);
				 model.refresh( );
				 model.close();
			}
			session.removeAttribute("tableEditingModel");
	    } 
        catch (Exception e) 
        {
			log.error(null, e); 
			log.error( "EditResultsUtilities.cleanupSession() exception message="+e.getMessage( ) );
		}
        log.debug( "EditResultsUtilities.cleanupSession() END" );
    }
}
