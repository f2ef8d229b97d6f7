package com.ralnoro.ets.creditrisk.controller;

import com.ralnoro.ets.creditrisk.actions.editresult.EditResultsUtilities;
import com.ralnoro.ets.creditrisk.helper.HttpUtils;
import com.ralnoro.ets.creditrisk.service.EditResultsService;
import com.ralnoro.storage.jdbc.JDBCToTableModelAdapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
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

/**
 *
 * Wizard for editing the output variables of a project.
 *
 * This is a Spring Class
 */
@Controller
public class EditOutVarsWizardController  extends WizardController {

	private static Logger log = Logger.getLogger(EditOutVarsWizardController.class);
	public static final String EDIT_DATASET = "EditDataset";
	public static final String EDIT_ACTIONABLES = "Actionables";
	/**
	 * Public constant holding the name of the table editing model.
	 */
	public static final String tableModelKey = "tableEditingModel";
	public static final String UPDATE_DATASET = "UPDATE";


	
	EditResultsService editResultsService;  
	
	@Autowired
	public void setEditResultsService(EditResultsService editResultsService) {
		this.editResultsService = editResultsService;
	}

	/**
	 * This class is used to be able to modify edit results table.
	 * We stash the non-editable columns in this Model; a cell is editable
	 * unless its column is one of them.
	 *
	 */
	public class LimitedJDBCToTableModel extends JDBCToTableModelAdapter {

		/**
		 * The list is kept as given, not copied; changes to it change which columns can be edited.
		 */
		List<String> nonEditableCols;
		
		/**
		 * @param connection
		 * @param query
		 * @param nonEditable
		 */
		public LimitedJDBCToTableModel(Connection connection,
				String query,
				List<String> nonEditable) {
			super(connection, query);
			nonEditableCols = nonEditable;
		}
		
		/**
		 * The row is ignored. Editability depends only on the column name, matched with equals, so
		 * the case must match.
		 */
		public boolean isCellEditable(int row, String column) {
			//none editable column.
			return (!nonEditableCols.contains(column));
		}
		
		/* (non-Javadoc)
		 * @see com.ralnoro.storage.jdbc.JDBCToTableModel#close()
		 */
		@Override
		public void close() {
			try {				
				// The result set is closed first. An SQLException is only logged, so super.close()
				// still runs.
				this.result.close();
			} catch (SQLException e) {
				log.error(e);
			}
			super.close();
		}	
	}

	/**
	 * Handles requests to /editOutVars.do through the wizard.
	 *
	 * @throws Exception
	 */
	@Override
	@RequestMapping(value="/editOutVars.do", method = {RequestMethod.GET, RequestMethod.POST})
	public ModelAndView execute(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		log.debug("EditOutVarsWizardController.execute() START");

		// All request handling is inherited; this override only adds the URL mapping and a log
		// line.
		ModelAndView returnModelAndView = super.execute(request, response);
		
		return returnModelAndView;
	}


	/**
	 * Loads the fact analysis table for editing and redirects to the edit page.
	 *
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@Override
	protected ModelAndView doMe(HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.debug("EditOutVarsWizardController.doMe() START");

		ModelAndView modelAndView = new ModelAndView("editOutVars_new", "", "");
		// The table is loaded before the redirect, so the page reads a prepared model.
		editResultsService.editAndLoadFactAnalysisTable(request);

		request.setAttribute("menu_key", EDIT_ACTIONABLES);
		request.setAttribute("task_key", EDIT_DATASET);
		request.setAttribute("resetGrid", "true");
		request.setAttribute("editGrid", "true");
		// The menu and task keys, plus the reset and edit flags, go to the page in the query
		// string.
		modelAndView.setViewName("redirect:jsp/editOutVars_new.jsp?menu_key=" + EDIT_ACTIONABLES + "&task_key=" + EDIT_DATASET
				+"&reset=true&edit=true");
		
		return modelAndView;
	}


	/**
	 * Goes back to the project selection.
	 *
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@Override
	protected ModelAndView doPrevious(HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.debug("EditOutVarsWizardController.doPrevious() START");
		ModelAndView modelAndView = new ModelAndView("selectProject_new", "", "");
		// The view name given in the constructor is replaced by this forward.
		modelAndView.setViewName("forward:/selectProject.do");

		log.debug("EditOutVarsWizardController.doPrevious() END");
		return modelAndView;
	}

	/**
	 * Saves the edits with the given reason, or asks again for a reason when none was entered.
	 *
	 * @param request
	 * @param response
	 * @return ModelAndView
	 * @throws Exception
	 */
	@Override
	protected ModelAndView doFinish(HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.debug("EditOutVarsWizardController.doFinish() START");

		ModelAndView modelAndView = new ModelAndView("blankeditResults_new", "", "");
		HttpSession session = request.getSession();	
		// Both branches read text from this bundle, so it must already be in the session.
		ResourceBundle resourceBundle = (ResourceBundle) session.getAttribute("resourceBundle");
		Long projectSK = (Long) session.getAttribute("projectSK");
				
		String reason = request.getParameter("reasonBox");
		log.debug("EditOutVarsWizardController.doFinish()reason=" + reason + ", projectSK=" + projectSK);
		// A missing or empty reason saves nothing. The edit page is shown again with the error
		// message and ERROR_KEY_ set.
		if(reason == null || reason.equals("")){			
			EditResultsUtilities.setErrorMessage(request, resourceBundle.getString("erw.error.insert.edit.reason.txt"),true);
			log.warn("EditOutVarsWizardController.doFinish() Reason box is null so going to editOutVars_new again.");
			request.setAttribute("ERROR_KEY_", "true");
			modelAndView.setViewName("editOutVars_new");
			return modelAndView;
		}else{
			EditResultsUtilities.cleanupSession(session);
			editResultsService.loadAuditRRR(reason, projectSK);
			EditResultsUtilities.cleanupSession(session);  // We went and edited it so reset the table model
			// The message reaches the view twice: as resolved text in a request attribute and as
			// its key in the model.
			String editResultsCanceledTxt = resourceBundle.getString("edit.results.saved.txt");
			request.setAttribute("optional_message_value", editResultsCanceledTxt);
			
			modelAndView.addObject("menu_key", EDIT_ACTIONABLES);
			modelAndView.addObject("task_key",EDIT_DATASET);
			modelAndView.addObject("optional_message_key", "edit.results.saved.txt");
			
			return modelAndView;
		}

	}


	/**
	 * Processes the cancel request
	 *
	 * @param request
	 * @param response
	 * @return ModelAndView
	 * @throws Exception
	 */
	@Override
	protected ModelAndView doCancel(HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.debug("EditOutVarsWizardController.doCancel() START");
		
		ModelAndView modelAndView = new ModelAndView("blankeditResults_new", "", "");
		HttpSession session = request.getSession();	
		// Edit state is cleared before anything else, so cancelling always drops the table model.
		EditResultsUtilities.cleanupSession(session);
		
		// The menu and task keys are echoed from the request; each is null when its parameter is
		// absent.
		String menuKey = request.getParameter("menu_key");
		String taskKey = request.getParameter("task_key");
		ResourceBundle resourceBundle = (ResourceBundle) session.getAttribute("resourceBundle");
		String editResultsCanceledTxt = resourceBundle.getString("edit.results.canceled.txt");
		request.setAttribute("optional_message_value", editResultsCanceledTxt);
		
		request.setAttribute("menu_key", menuKey);
		request.setAttribute("task_key",taskKey );
		request.setAttribute("optional_message_key", "edit.results.canceled.txt");
		
		log.debug("EditOutVarsWizardController.doCancel() END");
				
		return modelAndView;
	}


	/** 
	 * Set the buttons correctly
	 * 
	 * 1. Set Previous to enabled (true)
	 * 2. Set Next to disabled (false)
	 * 3. Set Finish to enabled (true)
	 * 4. Set Cancel to enabled (true)
	 *  
	 */
	@Override
	protected void setButtonStates(HttpServletRequest request) {
		log.debug("EditOutVarsWizardController.setButtonStates() START");
			
		// Next is disabled and Previous, Finish and Cancel are enabled.
		ButtonState buttonStateFromSession = HttpUtils.getButtonStateFromSession(request);

		buttonStateFromSession.setEnabled("WizardController_NEXT", false);
		buttonStateFromSession.setEnabled("WizardController_PREVIOUS", true);
		buttonStateFromSession.setEnabled("WizardController_FINISH", true);
		buttonStateFromSession.setEnabled("WizardController_CANCEL", true);
		
		log.debug("EditOutVarsWizardController.setButtonStates() START");
	}

}
