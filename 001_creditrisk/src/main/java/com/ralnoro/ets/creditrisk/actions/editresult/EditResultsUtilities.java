package com.ralnoro.ets.creditrisk.actions.editresult;

import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.storage.jdbc.JDBCToTableModelAdapter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Static helpers for the edit-results wizard: posting an error message and clearing wizard state
 * held in the sessions.
 */
public class EditResultsUtilities{
    
	static Logger log = Logger.getLogger(EditResultsUtilities.class);

	/**
     * Purpose: 
     *      Define a structure for error message details and place
     *      the structure into the CreditRiskSession object.
     * 
     * @param  infoMsg - A string object containing the error statement.
     */
    public static void setErrorMessage(HttpServletRequest request, String infoMsg) throws Exception {
        // The new message replaces any message already stored under "messageStructure". Failures
        // in session or resource lookup reach the caller.
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
		//Looks up the i18n'd title string from resources
		String titleMsg = crSession.getRB().getString("common.title.err.txt");

        String iconUrl = request.getContextPath() + "/images/risk/MessageError.gif";
        MessageStruct ms = new MessageStruct(
				titleMsg,
            	infoMsg,
            	iconUrl,
            	"errorMessageBox", 0l);
        crSession.put("messageStructure", ms);       
    }
    
    
    /**
     * Clears the EditResultsWizard wizard data:
     * 1. Form bean contents 
     * 2. Transformation objects stored in the wizard session
     * 3. Table editing model stored in the HTTP session
     * 
     * @param request
     */
	public static void reset(HttpServletRequest request) {

		// Every failure is logged and swallowed. A failure part-way through leaves the later
		// entries in place.
		try {
			
			CreditRiskSession crSession = CreditRiskSession.getFrom(request);
			
			HttpSession session = request.getSession();
			
			// The form is read from the HTTP session and cleared in place, not removed.
			// cleanupSession removes it from the wizard session instead.
			EditResultsWizardForm form = (EditResultsWizardForm) session.getAttribute("EditResultsWizardForm");
			
			//clear out any error messages
			crSession.put("messageStructure", new MessageStruct());
			
			// clear form bean
			if (form != null)
				form.reset();
			
			// remove prompt values and the other transformation objects from the wizard session
			crSession.remove("ERW_factTablePromptValues");
			crSession.remove("ERW_projectPromptValues");
			EditResultsTableViewer tv = (EditResultsTableViewer) crSession.get("ERW_analysisTableViewer");
			if (null != tv)
			    crSession.remove("ERW_analysisTableViewer");
			crSession.remove("ERW_hierarchyViewer");
			crSession.remove("ERW_analysesPromptPanel");
			
			// clear editing model
			JDBCToTableModelAdapter model = (JDBCToTableModelAdapter) request.getSession().getAttribute("tableEditingModel");
			// The model is closed before its attribute is dropped; once removed from the session
			// it would no longer be reachable to close.
			if (model != null)
				model.close();
			request.getSession().removeAttribute("tableEditingModel");
		}
		catch (Exception e) {
			log.error(null,e);
		}

		
	}



	/**
	 * Clean up all variables in the session that were used by the wizard
	 * 
	 * @param request
	 */
	public static void cleanupSession(HttpServletRequest request) {
		
		try {
			CreditRiskSession crSession = CreditRiskSession.getFrom(request);
			crSession.remove("EditResultsWizardForm");
			
			crSession.remove("ERW_factTablePromptValues");
			crSession.remove("ERW_projectPromptValues");
			EditResultsTableViewer tv = (EditResultsTableViewer) crSession.get("ERW_analysisTableViewer");
			if (null != tv){
			    crSession.remove("ERW_analysisTableViewer");
			}
			crSession.remove("ERW_hierarchyViewer");
			crSession.remove("ERW_analysesPromptPanel");
			
			// clear editing model
			JDBCToTableModelAdapter model = (JDBCToTableModelAdapter) request.getSession().getAttribute("tableEditingModel");
			if (model != null){
				// Unlike reset, the model is switched to read-only and refreshed before it is
				// closed.
				model.setReadOnly(true);
			    model.refresh();
				model.close();
			}
			request.getSession().removeAttribute("tableEditingModel");
		}
		catch (Exception e) {
			log.error(null,e);
		}

	}
 
}
