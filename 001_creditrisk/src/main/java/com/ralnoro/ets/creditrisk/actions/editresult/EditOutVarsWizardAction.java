/*
 * A Struts wizard action for editing rows of a configured fact table and recording an audited
 * change. doMe reads project prompt values that an earlier step stored in the session, resolves
 * the project key, has EditResultsManager prepare the edit data, and puts an editable table model
 * over RD_WORK in the HTTP session. doFinish uses the projectSK saved by doMe and requires a
 * non-empty reason before loading the audit. doCancel only clears the session and redirects. doMe
 * and doFinish share state through the session keys "ERW_projectPromptValues", "projectSK",
 * "editingDataset" and tableModelKey.
 */
package com.ralnoro.ets.creditrisk.actions.editresult;

import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.WizardAction;
import com.ralnoro.prompts.PromptValueNotFoundException;
import com.ralnoro.prompts.PromptValues;
import com.ralnoro.storage.jdbc.JDBCToTableModelAdapter;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionRedirect;

/**
 * The EditOutVarsWizardAction class is the action class of a struts wizard that allows a user to edit and update
 * output variables.  The wizard controls flow, validation and interface elements
 * of a set of related web pages.
 */

public class EditOutVarsWizardAction extends WizardAction {
    // fields used for brokering info. between jsps
    
    static Logger log = Logger.getLogger(EditOutVarsWizardAction.class);
    
    public static final java.lang.String REPORT_DATASET = "N";
    public static final String EDIT_DATASET = "EDIT";
    public static final String UPDATE_DATASET = "UPDATE";
    
    /**
     * HTTP session attribute under which loadTableModel stores the editable model.
     */
    public static final String tableModelKey = "tableEditingModel";
    
    /**
     * JDBC-backed table model that makes the columns in nonEditableCols read-only.
     */
    public class LimitedJDBCToTableModel extends JDBCToTableModelAdapter {
	
	List<String> nonEditableCols;
	
	public LimitedJDBCToTableModel(Connection c, String q, List<String> nonEditable) {
	    super(c, q);
	    this.nonEditableCols = nonEditable;
	}
	
	/**
	 * Editability depends only on the column name; the row index is ignored.
	 */
	public boolean isCellEditable(int row, String column) {
	    return !nonEditableCols.contains(column);
	}
	
	/**
	 * The result set is closed first; an SQLException is logged rather than thrown, so
	 * super.close() still runs.
	 */
	public void close() {
	    try {
		result.close();
	    } catch (SQLException e) {
		EditOutVarsWizardAction.log.error(e);
	    }
	    super.close();
	}
    }

    private void loadTableModel(CreditRiskSession crSession, HttpSession session, String datasetName, String rptDataset) throws Exception {
	Connection sas_JDBCConnection = crSession.getConnection();
	// Reads every column of the dataset from the RD_WORK library.
	String query = "select * from RD_WORK." + datasetName;
	List<String> nonEditable = crSession.getEditResultsManager().getUneditableFactColumns();
	LimitedJDBCToTableModel model = new LimitedJDBCToTableModel(sas_JDBCConnection, query,
		nonEditable);
	// Allows edits at model level, and isCellEditable still blocks the listed columns.
	model.setReadOnly(false);
	session.setAttribute(tableModelKey, model);
    }
    
    @Override
    protected ActionForward doMe(ActionMapping mapping, ActionForm form, HttpServletRequest request,
	    HttpServletResponse response) throws Exception {
	CreditRiskSession crSession = CreditRiskSession.getFrom(request);
	PromptValues promptValues = (PromptValues) crSession.get("ERW_projectPromptValues");
	try {
	String project = (String) promptValues.getPromptValue(promptValues.getPromptDefinition("project",false));
	java.sql.Date baseDate = (Date)promptValues.getPromptValue(promptValues.getPromptDefinition("baseDate",false));
	java.sql.Date valuationDate = (Date)promptValues.getPromptValue(promptValues.getPromptDefinition("valuationDate",false));
	String dTimeStr = (String) promptValues.getPromptValue(promptValues.getPromptDefinition("valuationTime",
		false));
	// The valuation time arrives as a string, e.g. "36000" gives 36000.0; non-numeric text throws
	// NumberFormatException, which this catch does not handle.
	Double dTime = Double.valueOf(dTimeStr);
	// For example, a configured fact table "FACT" gives "audit_edit_FACT".
	String datasetName = "audit_edit_" + Config.get("criskm.edit.facttable.name");

	EditResultsManager erm = crSession.getEditResultsManager();

	Long projectSK = erm.getProjectSK(project, baseDate, valuationDate, dTime);
	// createTabletoEdit runs before loadTableModel, which queries RD_WORK.audit_edit_<fact table>.
	crSession.getEditResultsManager().createTabletoEdit(projectSK, Config.get("criskm.edit.facttable.name"));
	loadTableModel(crSession, request.getSession(), datasetName, Config.get("criskm.edit.facttable.name"));
	crSession.put("editingDataset", datasetName);
	crSession.put("projectSK", projectSK);
	} catch (PromptValueNotFoundException pvnfe) {
	    EditResultsUtilities.setErrorMessage(request, crSession.getRB().getString("erw.error.select.data.txt"));
	}
	
	// Both outcomes redirect to the edit page with edit and reset set.
	ActionRedirect redirect = new ActionRedirect(mapping.findForward("editOutVars"));
	redirect.addParameter("menu_key", "Actionables");
	redirect.addParameter("task_key", "EditDataset");
	redirect.addParameter("edit", "true");
	redirect.addParameter("reset", "true");
	return redirect;
    }
    
    @Override
    protected ActionForward doFinish(ActionMapping mapping, ActionForm form, HttpServletRequest request,
	    HttpServletResponse response) throws Exception {
	ActionForward forward = mapping.findForward("finish");
	CreditRiskSession crSession = CreditRiskSession.getFrom(request);
	// Saved by doMe; read before cleanupSession runs below.
	Long projectSK = (Long) crSession.get("projectSK");
	String userID = crSession.getSecurityManager().getLoggedInUserName();
	String reason = request.getParameter("reasonBox");
	
	// An empty or missing reason returns the user to the "next" page with an error instead of
	// saving.
	if (reason != null && !reason.equals("")) {
	    String fact_table = Config.get("criskm.edit.facttable.name");
	    EditResultsUtilities.cleanupSession(request);
	    crSession.getEditResultsManager().loadAuditRRR(userID, reason, fact_table, projectSK);
	    EditResultsUtilities.cleanupSession(request);
	    ActionRedirect redirect = new ActionRedirect(forward);
	    redirect.addParameter("menu_key", "Actionables");
	    redirect.addParameter("task_key", "EditDataset");
	    redirect.addParameter("optional_message_key", "edit.results.saved.txt");
	    
	    return redirect;
	} else {
	    EditResultsUtilities.setErrorMessage(request, crSession.getRB().getString("erw.error.insert.edit.reason.txt"));
	    forward = mapping.findForward("next");
	}

	return forward;
    }
    
    @Override
    protected ActionForward doPrevious(ActionMapping mapping, ActionForm form, HttpServletRequest request,
	    HttpServletResponse response) throws Exception {
	log.debug("< doPrev()");
	log.debug("> doPrev()");
	return mapping.findForward("previous");
    }
    
    @Override
    protected ActionForward doCancel(ActionMapping mapping, ActionForm form, HttpServletRequest request,
	    HttpServletResponse response) throws Exception {
	ActionForward forward = mapping.findForward("cancel");
	log.debug("< doCancel()");
	
	EditResultsUtilities.cleanupSession(request);
	ActionRedirect redirect = new ActionRedirect(forward);
	// The menu and task keys are passed through from the incoming request.
	redirect.addParameter("menu_key", request.getParameter("menu_key"));
	redirect.addParameter("task_key", request.getParameter("task_key"));
	redirect.addParameter("optional_message_key", "edit.results.canceled.txt");
	return redirect;
    }
}
