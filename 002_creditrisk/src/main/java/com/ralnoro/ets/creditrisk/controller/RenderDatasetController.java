/*
 * Serves the /renderdataset.do request, which opens a dataset for viewing or editing and re-runs
 * queries on it with filter conditions taken from the submitted form. execute dispatches in a
 * fixed order: release to the superclass, table navigation to the session's action provider, a
 * request that names a file to doNewDataset, and otherwise the DataSetTableModel kept in the
 * session to doExistingDataset. The request handlers share state only through the HttpSession: the
 * dataset model, the table model adapter, the edit structure, the temporary and source dataset
 * names, the filter row count, rptName and any error messageStructure. Editing works on a copy:
 * createEditingDataset copies the source into a WORK dataset, and a later submit with CMDID
 * "Changed" makes changeData update that copy, commit, and copy it back over the source. Every
 * response that is neither a release nor a navigation gets role flags and localized labels from
 * configureRenderDataset.
 */
package com.ralnoro.ets.creditrisk.controller;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.ets.creditrisk.DataSetSummary;
import com.ralnoro.ets.creditrisk.DataSetTableModel;
import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.ets.creditrisk.VariableDef;
import com.ralnoro.ets.creditrisk.actions.RenderDatasetStruct;
import com.ralnoro.ets.creditrisk.common.CRMBConstants;
import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.ets.creditrisk.helper.ApplicationManager;
import com.ralnoro.ets.creditrisk.helper.ApplicationServiceFacade;
import com.ralnoro.ets.creditrisk.helper.HttpUtils;
import com.ralnoro.ets.creditrisk.service.ApplicationService;
import com.ralnoro.ets.creditrisk.service.IOMFileService;
import com.ralnoro.ets.creditrisk.service.RenderReportService;
import com.ralnoro.ets.creditrisk.service.impl.RenderReportServiceImpl;
import com.ralnoro.ets.creditrisk.util.RbUtil;
import com.ralnoro.storage.jdbc.JDBCToTableModelAdapter;
import com.ralnoro.swing.models.SortableTableModelAdapter;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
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
 * Spring controller with no per-controller cleanup; it relies on the injected services and on
 * session attributes set by earlier requests to the same URL.
 */
@Controller
public class RenderDatasetController extends BaseCreditRiskController {


	/**
	 * Session key that execute removes at the start of every request that is not a release.
	 */
	public static final String RENDER_DATASET_IS_NAV = "render_dataset_is_navigation";
	/**
	 * Session key of the current table view; freeTableViewAndFlushActionProvider removes it and
	 * passes the old view to the action provider's flush.
	 */
	private static final String RENDER_DATASET_TABLE = "render_dataset_table";
	/**
	 * Constant value indicating data had been changed
	 */
	public final static String DATA_CHANGED				= "Changed";
	/**
	 * Constant value indicating no change in data
	 */
	public final static String DATA_CHANGED_NOT			= "No Change";
	/**
	 * Constant value indicating data is editable
	 */
	public final static String DATA_SHOULD_BE_EDITED	= "Should Edit";
	/**
	 * Name of the hidden field carrying the command id
	 */
	public final static String HIDDEN_DATA_CMDID	= "CMDID";
	/**
	 * Constant value indicating a prefix for hidden element before editing for row id
	 */
	public final static String HIDDEN_ROW_DATA_PREFIX_FOR_ID_COL	= "row_id_";
	/**
	 * Constant value indicating a prefix for editable field(s)
	 */
	public final static String HIDDEN_ROW_DATA_PREFIX	= "row_";
	/**
	 * Constant value indicating a prefix for hidden element before editing 
	 */
	public final static String HIDDEN_ROW_DATA_PREFIX_FOR_ORIG_DATA	= "orig_row_";
	/**
	 * Constant value indicating the name of column which is editable in dataset
	 */
	public final static String HIDDEN_ROW_NAME_EDIT_FIELD	= "ColumnNameEditableField";
	/**
	 * Constant value indicating the name of column which holds unique id in dataset
	 */
	public final static String HIDDEN_ROW_NAME_ID_FIELD		= "ColumnNameId";
	
	/**
	 * View name of the filter page; the error returns in doExistingDataset use the same literal
	 * directly.
	 */
	private static final String VIEW_DATASET_FILTER = "view_dataset_filter_new";


	private static final Logger log = Logger.getLogger(RenderReportController.class);


	/*** ------------------- Defining Spring bindings----------------------------- */

	private ApplicationService 		applicationService 	;
	private IOMFileService 			iomFileService 		;
	private RenderReportService 	renderReportService;
	private ApplicationServiceFacade applicationServiceFacade ;


	/**
	 * Only logs; this controller adds nothing to the superclass release handling, which execute
	 * reaches through super.execute.
	 */
	@Override
	protected void release(HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.debug("RenderDatasetController.release(request, response)..Do Nothing");
	}

	/**
	 * The branch order matters: release and navigation return before the dataset logic and before
	 * configureRenderDataset, so their views get no labels or role flags.
	 */
	@Override
	@RequestMapping (value="/renderdataset.do",
			method={ RequestMethod.GET, RequestMethod.POST })
	public ModelAndView execute(HttpServletRequest request,HttpServletResponse response) throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.controller.RenderDatasetController.execute()...START request method" + request.getMethod());
		HttpSession session = request.getSession();
		ModelAndView returnModelAndView = new ModelAndView();
		ModelAndView superModelAndView = new ModelAndView();

		// Writes every parameter and all of its values to standard error, but only when debug
		// logging is on, for example " Param: mod Values: 1, ".
		if (log.isDebugEnabled()) {
			Enumeration paramNames = request.getParameterNames();
			while (paramNames.hasMoreElements()) {
				String param = paramNames.nextElement().toString();
				String val = " Param: " + param + " Values: ";
				String[] vals = request.getParameterValues(param);
				for(int i = 0; i < vals.length; i++) {
					val += vals[i] + ", ";

				}
				System.err.println(val);
			}

		}
		// Release requests are handled entirely by the superclass, and the dataset in the session
		// is left as it is.
		if (HttpUtils.isRelease(request)) {
			superModelAndView = super.execute(request, response);
			log.debug("RenderDatasetController.execute(mapping, form, request, response)..");
			return superModelAndView;
		}

		// Cleared here so that the navigation check below and the later branches never see a value
		// left from an earlier request.
		session.removeAttribute(RENDER_DATASET_IS_NAV);

		// The action provider writes the navigation output straight to the response writer, and
		// the dataset view name is then set on the returned model.
		if (isNavigation(request)) {
			log.debug("RenderDatasetController.execute(request, response).. isNavigation() is true");
			HttpActionProvider tableActionProvider = getTableActionProvider(request);
			tableActionProvider.executeCommand(request, response, response.getWriter());

			final String viewName = "view_dataset_new"; 
			returnModelAndView.setViewName(viewName);
			log.debug("com.ralnoro.ets.creditrisk.controller.RenderDatasetController.execute()...END");
			return returnModelAndView;
		}

		// Stored there by createReadOnlyDataset under the class name, so it is present only after
		// a read-only dataset has been opened in this session.
		DataSetTableModel previousDatasetTableModel = (DataSetTableModel) session.getAttribute(DataSetTableModel.class.getName());

		// Non-null only when "file" arrives together with "path" or "libname"; a file name with a
		// dot always takes precedence over the dataset kept in the session.
		String requestedFile = getRequestedFileName(request);
		log.debug("RenderDatasetController.execute(request, response).. requestedFile is " + requestedFile);
		if (requestedFile != null) {
			log.debug("RenderDatasetController.execute(request, response)..doing new dataset");
			returnModelAndView = doNewDataset(request, response);
		} else if (previousDatasetTableModel != null) {
			log.debug("RenderDatasetController.execute(request, response)..doing existing dataset");
			returnModelAndView = doExistingDataset(previousDatasetTableModel, request, response);
		} else {
			log.error("RenderDatasetController.execute(request, response)..Not enough info to create new dataset, "
					+ "and no previously existing dataset. Returning superclass forward.");
			// superModelAndView is still the blank ModelAndView created above, because
			// super.execute runs only on release, so this answer has no view name.
			returnModelAndView = superModelAndView;
		}

		// Applied to all three branches above, including the blank fallback.
		configureRenderDataset(returnModelAndView, request.getLocale());

		log.debug("com.ralnoro.ets.creditrisk.controller.RenderDatasetController.execute()...END view name is = " + returnModelAndView.getViewName());
		return returnModelAndView;
	}

	/**
	 * Adds three Boolean role flags from the ApplicationManager and a set of localized strings,
	 * each stored under the model name the view reads. ResourceBundle.getString throws
	 * MissingResourceException for an absent key, so every key listed here must exist in the
	 * bundle for the locale.
	 */
	public void configureRenderDataset(ModelAndView returnModelAndView, java.util.Locale locale) throws CRMBException {
		final ApplicationManager applicationManager = applicationServiceFacade.getApplicationManager();
		
		boolean isMasterMode = applicationManager.isMasterMode();
		
		returnModelAndView.addObject("isMasterMode",new Boolean((isMasterMode)));

		boolean isLoggedInUserAdmin = applicationManager.isAdminUser();

		returnModelAndView.addObject("isLoggedInUserAdmin",new Boolean((isLoggedInUserAdmin)));

		boolean isLoggedInUserAnalyst = applicationManager.isAnalystUser();

		returnModelAndView.addObject("isLoggedInUserAnalyst",new Boolean((isLoggedInUserAnalyst)));
			
		// Uses the request locale passed in by execute, so the labels follow the browser language
		// and not a session setting.
		ResourceBundle resourceBundle = this.applicationServiceFacade.getResourceBundle(locale);
		
		String maxRowLimitExceeded = resourceBundle.getString("jsp.maximum.rowlimit.exceeded.txt");
		returnModelAndView.addObject("maxRowLimitExceeded",maxRowLimitExceeded);
		
		String datasetRowsFormat = resourceBundle.getString("jsp.displaying.which.dataset.rows.fmt.txt");		
		returnModelAndView.addObject("datasetRowsFormat",datasetRowsFormat);
		
		String modifyDataFilter = resourceBundle.getString("jsp.modify.data.filter.txt");		
		returnModelAndView.addObject("modifyDataFilter",modifyDataFilter);
		
		String howManyRowsQuestion = resourceBundle.getString("jsp.how.many.rows.question.txt");		
		returnModelAndView.addObject("howManyRowsQuestion",howManyRowsQuestion);
		
		String howManyRowsAnswerFmt = resourceBundle.getString("jsp.how.many.rows.answer.fmt.txt");		
		returnModelAndView.addObject("howManyRowsAnswerFmt",howManyRowsAnswerFmt);
		
		String commonSave = resourceBundle.getString("common.save.txt");		
		returnModelAndView.addObject("commonSave",commonSave);

		String commonCancel = resourceBundle.getString("common.cancel.txt");		
		returnModelAndView.addObject("commonCancel",commonCancel);

		String commonRestoreValues = resourceBundle.getString("common.restoreValues.txt");		
		returnModelAndView.addObject("commonRestoreValues",commonRestoreValues);

		String commonEdit = resourceBundle.getString("common.edit.txt");		
		returnModelAndView.addObject("commonEdit",commonEdit);

		String selectColumnAndFilter = resourceBundle.getString("jsp.select.columns.and.filter.txt");		
		returnModelAndView.addObject("selectColumnAndFilter",selectColumnAndFilter);

		String displayAllColumns = resourceBundle.getString("jsp.display.all.columns.txt");		
		returnModelAndView.addObject("displayAllColumns",displayAllColumns);

		String displayOnlySelectedColumns = resourceBundle.getString("jsp.display.only.selected.columns.txt");		
		returnModelAndView.addObject("displayOnlySelectedColumns",displayOnlySelectedColumns);
				
		String selectedColumnDropdownPrompt = resourceBundle.getString("jsp.select.column.dropdown.prompt.txt");		
		returnModelAndView.addObject("selectedColumnDropdownPrompt",selectedColumnDropdownPrompt);
		
		String filterOnValue = resourceBundle.getString("jsp.filter.on.value.txt");		
		returnModelAndView.addObject("filterOnValue",filterOnValue);

						
		String possibleValues = resourceBundle.getString("jsp.possible.values.txt");		
		returnModelAndView.addObject("possibleValues",possibleValues);
		
		String maximmumDropdownExceeded = resourceBundle.getString("jsp.maximum.dropdown.exceeded.txt");		
		returnModelAndView.addObject("maximmumDropdownExceeded",maximmumDropdownExceeded);
		
		String submitQuery = resourceBundle.getString("jsp.submit.query.txt");		
		returnModelAndView.addObject("submitQuery",submitQuery);

		String cancelFilter = resourceBundle.getString("jsp.cancel.filter.txt");		
		returnModelAndView.addObject("cancelFilter",cancelFilter);
		
		String moreColumns = resourceBundle.getString("jsp.more.columns.txt");		
		returnModelAndView.addObject("moreColumns",moreColumns);
		
		
	}
	/**
	 * Perform functions to be carried out on the dataset when the form is submitted.
	 * Form on browser would have been submitted by the user to display counts of rows, limit rows,
	 * filter data.
	 * 
	 * 	@param previousDatasetTableModel
	 * 	@param request
	 *  @param response
	 */
	private ModelAndView doExistingDataset(DataSetTableModel previousDatasetTableModel,
			HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		// All branches return a ModelAndView; the filter page view is returned without a query,
		// while the dataset view is returned after a count, a reset or a new query.
		log.debug("com.ralnoro.ets.creditrisk.controller.RenderDatasetController.doExistingDataset()...START");
		HttpSession session = request.getSession();
		ModelAndView modelAndView = new ModelAndView();
		// Only the presence of the parameter counts, not its value, and the name carries the class
		// name as a prefix.
		boolean cancelFilter = request.getParameter(RenderDatasetController.class.getName() + ".cancelFilter") != null;

		// Resets the filters on the model in the session and shows the dataset view again without
		// building a new query here.
		if (cancelFilter && previousDatasetTableModel != null) {
			log.debug("RenderDatasetController.doExistingDataset(previousDatasetTableModel, request, response)..cancelFilter invoked");
			renderReportService.resetPreviousDatasetTableModel(previousDatasetTableModel);
			final String viewName = "view_dataset_new";
			modelAndView.setViewName(viewName);
			log.debug("com.ralnoro.ets.creditrisk.controller.RenderDatasetController.doExistingDataset()...END");
			return modelAndView;
		} 

		if (!cancelFilter && previousDatasetTableModel != null) {
			DataSetSummary previousDSTableModelSummary = previousDatasetTableModel.getSummary();
			// Both names refer to the same summary object, so a start row set through one is seen
			// through the other.
			DataSetSummary summary = previousDSTableModelSummary;
			// Per-session count of filter rows on the form; it starts at 3 and grows by one each
			// time incrementNumWhereFields is submitted. The loop below reads whereVar0 up to
			// whereVar(n-1).
			Integer numWhereFields = (Integer) session.getAttribute(RenderDatasetController.class.getName() + ".numWhereFields");

			if (numWhereFields == null) {
				numWhereFields = new Integer(3);
				session.setAttribute(RenderDatasetController.class.getName() + ".numWhereFields", numWhereFields);
			}

			// Only switches to the filter page, before any filter or start row is changed.
			if (request.getParameter("view_dataset_filter") != null) {
				modelAndView.setViewName(VIEW_DATASET_FILTER);
				log.debug("RenderDatasetController.doExistingDataset()...END");
				return modelAndView;
			}

			// Counts rows through the service and shows the dataset view again without running a
			// new filtered query.
			if (request.getParameter("doCount")  != null) {
				if (summary != null) {
					renderReportService.countDataSetSummaryRows(summary);
				} else {
					log.debug("RenderDatasetController.doExistingDataset()..==========ERROR=========Summmary is null RenderDatasetController.doExistingDataset()..");
				}
				final String viewName = "view_dataset_new";
				modelAndView.setViewName(viewName);
				log.debug("com.ralnoro.ets.creditrisk.controller.RenderDatasetController.doExistingDataset()...END");
				return modelAndView;
			}

			// Set when the user adds a filter row or asks for the possible values of a column; in
			// both cases the filter page is shown again and no query runs.
			boolean stayOnFilterPage = false;
			if (request.getParameter("incrementNumWhereFields") != null) {
				stayOnFilterPage = true;
				int numWF = numWhereFields.intValue();
				numWF++;
				numWhereFields = new Integer(numWF);
				session.setAttribute(RenderDatasetController.class.getName() + ".numWhereFields", numWhereFields);
			}
			String startRowString = request.getParameter("startRow");
			log.debug("RenderDatasetController.doExistingDataset..startRowString is " + startRowString);
			// Integer.valueOf throws NumberFormatException for a non-numeric startRow, and that
			// exception leaves this method.
			if (startRowString != null) {
				Integer startRow = Integer.valueOf(startRowString);
				log.debug("RenderDatasetController.doExistingDataset()..Setting start row number to " + startRow);
				if (previousDSTableModelSummary != null) {
					previousDSTableModelSummary.setStartRowNumber(startRow);
				}
			}

			List<String> whereVars = new  ArrayList<String>();
			List<String> whereOps = new  ArrayList<String>();
			List<String> whereVals = new  ArrayList<String>();
			List<String> analyVars = new  ArrayList<String>();
			List<String> classVars = new  ArrayList<String>();

			// For each filter row whose variable is present and not "_blank_", the first such
			// variable becomes the only classification variable and later ones become analysis
			// variables. For example, whereVar0=A, whereVar1=_blank_ and whereVar2=B give
			// classVars [A] and analyVars [B].
			for (int i = 0; i < numWhereFields.intValue(); i++) {
				String whereVar = request.getParameter("whereVar" + i);
				if (whereVar != null && ! whereVar.equals("_blank_")) {
					// Asks the service for the distinct values of this column; the last argument
					// is passed as true, and the filter page stays open.
					String varValueQuery = request.getParameter("findPossibleValues" + i);
					if (varValueQuery != null) {
						stayOnFilterPage = true;
						renderReportService.findPossibleValues(previousDatasetTableModel, whereVar,request, response, true);
					}
					if (classVars.size() == 0) {
						classVars.add(whereVar);
					} else {
						analyVars.add(whereVar);
					} 
					whereVars.add(whereVar);
					// A variable is kept in whereVars only when its whereVal text field was
					// submitted, so whereVars, whereVals and whereOps stay the same length, with
					// matching entries at each index.
					if (request.getParameter("whereVal" + i + "Text") != null) {
						String whereVal = request.getParameter("whereVal" + i + "Text").trim();
						// An empty value after trimming becomes a null test: "<>" maps to "is not"
						// and any other operator to "is". For example, whereVal1Text="  " with
						// whereOperator1="<>" gives the value "" and the operator "is not".
						if ("".equals(whereVal)) {
							whereVals.add(whereVal);
							String whereOp = request.getParameter("whereOperator" + i);
							if ("<>".equals(whereOp)) {
								whereOps.add("is not");
							} else {
								whereOps.add("is");
							}
						} else {
							whereVals.add(whereVal);
							String whereOp = request.getParameter("whereOperator" + i);
							// A non-empty value keeps the submitted operator, or "=" when none was
							// sent.
							if (whereOp != null) {
								whereOps.add(whereOp);
							} else {
								whereOps.add("=");
							}
						}
					} else {
						log.debug("RenderDatasetController.doExistingDataset.whereVar" + i + "=" + whereVar + " is present, but not corresponding whereVal");
						whereVars.remove(whereVar);
					}
				}
			}
			
			// Variables and values go to the table model while operators go to the summary; the
			// lists used for checking below are read back from the summary.
			previousDatasetTableModel.setWhereVars(whereVars);
			
			log.debug("RenderDatasetController.doExistingDataset summary=" + summary);
			if (summary != null) {
				summary.setWhereOperators(whereOps);
			}
			
			
			previousDatasetTableModel.setWhereVals(whereVals);
			int numVars = analyVars.size() + classVars.size();
			log.debug("RenderDatasetController.doExistingDataset()numVars=" + numVars);
			// With no filter variables, empty arrays replace the previous analysis and
			// classification variables, so filters from an earlier query are dropped.
			if (numVars > 0) {
				previousDatasetTableModel.setAnalysisVars(analyVars);
				previousDatasetTableModel.setClassificationVars(classVars);
			} else {
				previousDatasetTableModel.setAnalysisVars(new String[0]);
				previousDatasetTableModel.setClassificationVars(new String[0]);
			}
			String displayColumnSwitch = request.getParameter("displayColumns");
			// Only the exact value "all" forces all columns into the query; any other value or no
			// value clears the flag.
			if (displayColumnSwitch != null && displayColumnSwitch.equals("all")) {
				log.debug("RenderDatasetController.doExistingDataset(previousDatasetTableModel, request, response).." +
						"resetting query columns returned prior to execution summary=" + summary);
				if (summary != null) {
					summary.setForceSelectAllColumns(true);
				}
			} else {
				summary.setForceSelectAllColumns(false);
			}
			List<String> finalWhereVals = (summary != null) ? summary.getWhereValues() : Collections.EMPTY_LIST;
			List<String> finalWhereVars = (summary != null) ? summary.getWhereVars() : Collections.EMPTY_LIST;
			List<String> finalWhereOps = (summary != null) ? summary.getWhereOperators() : Collections.EMPTY_LIST;
			// Prefers the bundle cached in the session and asks the service for one by request
			// locale only when none is there.
			ResourceBundle rb = (ResourceBundle)session.getAttribute("resourceBundle");
			if (rb == null) {
				rb = applicationService.getResourceBundle(request.getLocale());
			}
			// Checks each filter in order and stops at the first failure. The failure message goes
			// into the session as messageStructure, and the filter page is returned without
			// running a query.
			for (int i = 0; i < finalWhereVars.size(); i++) {
				String finalWhereVarsStr = finalWhereVars.get(i).toString();
				VariableDef variableDef = (summary != null) ? summary.getVariableDef(finalWhereVarsStr) : null;
				String colLabel = (variableDef != null) ? variableDef.getLabel() : null;
				// The column label shown in messages falls back to the variable name when the
				// label is null or empty.
				if (colLabel == null || "".equals(colLabel)) {
					colLabel = (variableDef != null) ? variableDef.getName() : null;
				}
				// An operator that requires character data, as DataSetSummary defines it, on a
				// column that is not character data is refused.
				if (finalWhereOps.size() > i && DataSetSummary.isCharacterDataRequired(finalWhereOps.get(i).toString()) &&
						(!summary.isCharacterData(finalWhereVarsStr))) {
					String message = RbUtil.getString(rb, "errors.wherequery.operator.requires.character.data.fmt.txt", 
							colLabel);
					String titleMsg = rb.getString("common.title.err.txt");
					String iconUrl = request.getContextPath() + "/" + "images/risk/MessageError.gif";
					session.setAttribute("messageStructure", 
							new MessageStruct(titleMsg, 
									message, 
									iconUrl,
									"errorMessageBox", 0L));
					modelAndView.setViewName("view_dataset_filter_new");		
					return modelAndView;
				}
				// The value must parse under the column's definition in the request locale; a
				// ParseException is reported with the numeric-data message. Filters whose variable
				// has no definition skip this check.
				try {
					if (variableDef != null) {
						variableDef.parseObject(finalWhereVals.get(i).toString(), request.getLocale());
					}
				} catch (ParseException pe) {
					log.error("RenderDatasetController.doExistingDataset() exception message=" + pe.getMessage());
					String message = RbUtil.getString(rb, "errors.wherequery.column.requires.numeric.data.fmt.txt",
							colLabel);
					String titleMsg = rb.getString("common.title.err.txt");
					String iconUrl = request.getContextPath() + "/" + "images/risk/MessageError.gif";
					session.setAttribute("messageStructure", 
							new MessageStruct(titleMsg, 
									message,
									iconUrl,
									"errorMessageBox", 0L));
					modelAndView.setViewName("view_dataset_filter_new");		
					return modelAndView;
				}
			}

			// The query runs only when the user is leaving the filter page, so adding a row or
			// listing values never runs it.
			if (stayOnFilterPage) {
				modelAndView.setViewName(VIEW_DATASET_FILTER);
			} else {
				final String viewName = "view_dataset_new";
				modelAndView.setViewName(viewName);
				renderReportService.prepareAndExecuteQuery(previousDatasetTableModel);
			}
		}

		log.debug("com.ralnoro.ets.creditrisk.controller.RenderDatasetController.doExistingDataset()...END");
		return modelAndView;
	}

	/**
	 * Reads the dataset location from the request and sends it to the editable path when mod is
	 * "1", otherwise to the read-only path. The view stays "view_dataset_new" unless the editable
	 * path reports committed changes.
	 */
	private ModelAndView doNewDataset(HttpServletRequest request,HttpServletResponse response) throws Exception {
		log.debug("creditrisk.controller.RenderDatasetController.doNewDataset()...START");
		ModelAndView modelAndView = new ModelAndView();
		String viewName = "view_dataset_new";
		modelAndView.setViewName(viewName);
		String path = null;
		String file = null;
		String libName = null;
		String mod = null;
		String rptName = null;
		String toplevel = null;

		path = request.getParameter("path");
		file = request.getParameter("file");
		libName = request.getParameter("libname");
		mod = request.getParameter("mod");
		rptName = request.getParameter("rptName");
		toplevel = request.getParameter("toplevel");

		String rootFileName = getRequestedFileName(request);
		// With both path and file given, the submitted libname is replaced by the library name the
		// file service resolves for the path.
		if (path != null && file != null) {
			libName = iomFileService.getDynLibNameForPath(path);
		}
		log.debug("RenderDatasetController.doNewDataset.[path=" + path + ", file=" + file + ", libName=" + libName + ", mod=" + mod + ", rptName=" + rptName + ",toplevel= " + toplevel);

		// Thrown only when file has no path or libname partner; execute calls this method only
		// after the same lookup returned non-null.
		if (rootFileName == null) {
			String msg = "rootFile is null: " + path + "," + file + "," + libName;
			log.error(msg);
			throw new ServletException(msg);
		}
		// Without rptName, the report title defaults to the raw file parameter, with its
		// extension.
		if (rptName == null) {
			log.debug("rptName is null");
			rptName = file;
		}

		if ("1".equals(mod)) {
			log.debug(" a: dataset is to be modified!");
			boolean modifiableDatasetProcessed = processModifiableDataset(request, rootFileName, path, file, libName, rptName, toplevel);
			// True only when changeData committed edits, in which case the main page is refreshed
			// instead of the dataset view.
			if (modifiableDatasetProcessed) {
				viewName = "refresh_main_new";
				modelAndView.setViewName(viewName);
			}
		} else {
			log.debug("RenderDatasetController.doNewDataset(request, response).."
					+ "b: dataset is NOT to be modified.");
			processReadOnlyDataset(request, rootFileName, path, file, libName, rptName, toplevel);
		}
		return modelAndView;
	}

	/**
	 * Runs an editing round in order: apply any submitted edits, release the old view and adapter,
	 * open the dataset again (as an edit copy or read-only, depending on CMDID), store the edit
	 * structure, and point the action provider at a URL that reopens this editable path. Returns
	 * whether edits were committed.
	 */
	private boolean processModifiableDataset(HttpServletRequest request, String rootFileName, String path, String file, String libName, 
			String rptName, String toplevel) 
	throws Exception {
		log.debug("RenderDatasetController.processModifiableDataset(request, rootFileName, path, file, libName, rptName, toplevel, workspaceConnection)..");
		HttpSession session = request.getSession();

		HttpActionProvider tableActionProvider = getTableActionProvider(request);

		// Logs every parameter and its values at debug level; the loop runs even when debug is
		// off.
		Enumeration paramNames = request.getParameterNames();

		while (paramNames.hasMoreElements()) {
			String param = paramNames.nextElement().toString();
			String val = " Param: " + param + " Values: ";
			String[] vals = request.getParameterValues(param);
			for(int i = 0; i < vals.length; i++) {
				val += vals[i] + ", ";

			}
			log.debug("RenderDatasetController.processModifiableDataset()..=" + val);
		}

		boolean makeNewTable = false;
		// The open adapter is closed before changeData runs updates against the dataset it reads.
		if (DATA_CHANGED.equals(request.getParameter(HIDDEN_DATA_CMDID))) {
			freeOldJdbcTableModelAdapter(session);
			makeNewTable = changeData(request); 
		}

		DataSetTableModel dsTableModel = null;
		// The old view and adapter are released in both cases, so the new model replaces them.
		freeTableViewAndFlushActionProvider(request.getSession(), tableActionProvider);
		freeOldJdbcTableModelAdapter(session);
		if (DATA_SHOULD_BE_EDITED.equals(request.getParameter(HIDDEN_DATA_CMDID))) {
			dsTableModel = createEditingDataset(request, libName, rootFileName);
		} else {
			dsTableModel = createReadOnlyDataset(request, libName, rootFileName);
		}
		
		// The title becomes "rptName - label" when the dataset has a non-blank label, for example
		// "Loans - Q1 data".
		String dsLabel = dsTableModel.getSummary().getDSLabel();
		if (dsLabel != null && !dsLabel.trim().equals("")) {
			session.setAttribute("rptName", rptName + " - " + dsLabel);
		} else {
			session.setAttribute("rptName", rptName);
		}

		setupRenderDatasetStruct(request, libName, rootFileName, dsTableModel); 

		// When the request has a query string, it is reused and rptName is appended only if no
		// rptName parameter is present yet. Otherwise the URL is rebuilt from the parameters with
		// mod=1, so navigation links return to the editable path.
		String controllerURL = request.getRequestURL().toString();
		if (request.getQueryString() != null) {
			controllerURL += "?" + request.getQueryString();
			if (controllerURL.indexOf("?rptName=") == -1
					&& controllerURL.indexOf("&rptName=") == -1) {
				controllerURL = appendNameValuePairToUrl(controllerURL, "rptName", rptName);
			}
		} else {
			controllerURL = appendNameValuePairToUrl(controllerURL, "path", path);
			controllerURL = appendNameValuePairToUrl(controllerURL, "file", file);
			controllerURL = appendNameValuePairToUrl(controllerURL, "rptName", rptName);
			controllerURL = appendNameValuePairToUrl(controllerURL, "libname", libName);
			controllerURL = appendNameValuePairToUrl(controllerURL, "mod", "1");
			if (toplevel != null && toplevel.equals("true")) {
				controllerURL = appendNameValuePairToUrl(controllerURL, "toplevel", "true");
			}
		}
		tableActionProvider.setControllerURL(controllerURL);
		log.debug(" RenderDatasetController.processModifiableDataset()");
		return makeNewTable;
	}

	/**
	 * <b>changeData</b> Commit modified data to dataset
	 * 
	 * 	@param request
	 * @throws CRMBException 
	 */
	private boolean changeData(HttpServletRequest request) throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.controller.RenderDatasetController.changeData()...START");
		HttpSession session = request.getSession();

		int i = 0;
		boolean doCommit = false;
		String tmpDsName = null;
		String elOrig = String.valueOf(request.getParameter(HIDDEN_ROW_DATA_PREFIX_FOR_ORIG_DATA + i));
		String colNameEditedField = request.getParameter(HIDDEN_ROW_NAME_EDIT_FIELD);
		String colNameIdField = request.getParameter(HIDDEN_ROW_NAME_ID_FIELD);
		// Set by setupRenderDatasetStruct; the column names submitted with the form must match its
		// editable and id columns, ignoring case, or no update runs.
		RenderDatasetStruct rds = (RenderDatasetStruct) session.getAttribute("datasetEditStructure");
		String idColVal;
		while(!elOrig.equals("null") && elOrig.length() > 0) {

			String el = String.valueOf(request.getParameter(HIDDEN_ROW_DATA_PREFIX + i));

			// Attempt update
			if(!el.trim().equals(elOrig.trim())) {
				try {
					idColVal = String.valueOf(request.getParameter(HIDDEN_ROW_DATA_PREFIX_FOR_ID_COL + i));

					// Closes the open adapter before each update, so no table model is reading the
					// temporary dataset while it changes.
					freeOldJdbcTableModelAdapter(session);
					tmpDsName = String.valueOf(session.getAttribute("datasetEditDsNameTmp"));
					if (rds == null || !rds.getColumnNameEditableField().equalsIgnoreCase(colNameEditedField)
							|| !rds.getColumnNameId().equalsIgnoreCase(colNameIdField)) {
						throw new CRMBException("Only the id and editable columns of the data set can be named.");
					}
					// Execute the update; single quotes in values are doubled.
					String sql = "Update " + tmpDsName + " Set " + colNameEditedField
					+ " = '" + el.replace("'", "''") + "'"
					+ " Where " + colNameIdField + " = '" + idColVal.replace("'", "''") + "'";

					renderReportService.update(sql);
					log.debug("RenderDatasetController.changeData(request).."
							+ "Executing sql: " + sql);
					log.debug("RenderDatasetController.changeData(request)..Finished sql");
				} catch (CRMBException e) {
					log.debug("SQL Exception while updating the dataset: ", e);
					ResourceBundle resourceBundle = applicationService.getResourceBundle(request.getLocale());
					Object exobj[] = new Object[] {
							e
					};
					String errMsg = MessageFormat.format(resourceBundle.getString("errors.updatedatasetsqlexception.fmt"), exobj);
					String titleMsg = resourceBundle.getString("common.title.err.txt");
					String iconUrl = request.getContextPath() + "/" + "images/risk/MessageError.gif";
					session.setAttribute("messageStructure", 
							new MessageStruct(titleMsg, 
									errMsg, iconUrl, 
									"errorMessageBox", 0L));
				}
				// Set for every changed row, whether or not its update succeeded, so the commit
				// and copy-back below still run.
				doCommit = true;
			}
			i++;

			elOrig = String.valueOf(request.getParameter(HIDDEN_ROW_DATA_PREFIX_FOR_ORIG_DATA + i));
		}
		// After one commit for all rows, the temporary copy is written back over the source named
		// in datasetEditDsNameSrc and the edit session names are cleared. The copy direction is
		// temp to source, the reverse of createEditingDataset.
		if (doCommit) {
			log.debug("RenderDatasetController.changeData(request).."
					+ "Committing changes");

			renderReportService.commitChanges();
			copyDataset(tmpDsName,String.valueOf(session.getAttribute("datasetEditDsNameSrc")));
			freeOldEditableRefs(session);

			// Removes this cached session value so that it is obtained again after the data
			// changed.
			session.removeAttribute("_DomesticCurrency");

			freeOldJdbcTableModelAdapter(session);
			log.debug("com.ralnoro.ets.creditrisk.controller.RenderDatasetController.changeData()...END Committed changes");

		}
		return doCommit;
	}

	/**
	 * Submits a data/set/run macro that rewrites dst with all rows of src. For example,
	 * copyDataset("LIB.DS", "EditDs_1") submits "data EditDs_1; set LIB.DS; run;".
	 */
	private void copyDataset(String src, String dst) throws CRMBException {
		log.debug("com.ralnoro.ets.creditrisk.controller.RenderDatasetController.copyDataset()...START");

		String macro = "data " + dst + "; set " + src + "; run;";
		renderReportService.submitMacro(macro, true);
		log.debug("com.ralnoro.ets.creditrisk.controller.RenderDatasetController.copyDataset()...END");
	}


	/**
	 * Reads the edit structure for the model's query and stores it as datasetEditStructure, where
	 * changeData later checks submitted column names against it. Both error texts passed to the
	 * service come from the same no-access message.
	 */
	private void setupRenderDatasetStruct(HttpServletRequest request, String libName, String rootFileName, DataSetTableModel dsTableModel) 
	throws Exception {
		log.debug("RenderDatasetController.setupRenderDatasetStruct(request, libName, rootFileName, dsTableModel, conn)..");
		HttpSession session = request.getSession();
		String noRecordError = getErrorMessageForDataSetNoAccess(request.getLocale(), 
				libName, rootFileName);

		String exceptionError= getErrorMessageForDataSetNoAccess(request.getLocale(),  
				libName,rootFileName);

		String query = dsTableModel.getQueryString();
		RenderDatasetStruct rds = renderReportService.readRenderDatasetStruct(query, noRecordError, exceptionError);
		session.setAttribute("datasetEditStructure", rds);
		log.debug("com.ralnoro.ets.creditrisk.controller.RenderDatasetController.setupRenderDatasetStruct()...END");
	}

	/**
	 * Fills the bundle's no-access pattern with {0} = libName and {1} = rootFileName through
	 * MessageFormat.
	 */
	public String getErrorMessageForDataSetNoAccess(Locale locale, String libName, String rootFileName) {
		String error = (String) applicationService.getResourceBundle(locale).getObject("errors.datasetnoaccess.fmt");
		Object exobj[] = new Object[] {
				libName, rootFileName
		}; 
		error = MessageFormat.format(error, exobj);
		return error;
	}

	/**
	 * Opens a dataset read-only. It clears any edit copy names, resolves and assigns the library
	 * path, runs the resource-path macro, and stores the sort model and the DataSetTableModel in
	 * the session, where execute finds the model on later requests.
	 */
	private DataSetTableModel createReadOnlyDataset(HttpServletRequest request, String libName, String rootFileName)
	throws Exception {
		HttpSession session = request.getSession();
		log.debug("RenderDatasetController.createReadOnlyDataset()..["
				+ "libName=" + libName 
				+ ", rootFileName=" + rootFileName
				+ "]");

		freeOldEditableRefs(session);

		DataSetTableModel dsTableModel = new DataSetTableModel(libName, rootFileName, true, request.getLocale(), false);

		// The path is looked up first from the session under the library name. If absent, a "CRSK"
		// library uses the HttpUtils dynamic lookup and any other library uses the file service's
		// permanent mapping.
		String path = (libName != null) ? (String) session.getAttribute(libName) : null;
		if (path == null && libName != null && libName.startsWith("CRSK")) {
			log.warn("RenderDatasetController.createReadOnlyDataset() path was null for dynamic lib. so getting it other way");
			path = HttpUtils.getPthForGivenDynamicLib(libName, null, session);
		} else if (path == null && libName != null) {
			path = iomFileService.getPathForPermLibName(libName);
		}
		log.debug("RenderDatasetController.createReadOnlyDataset()..libName=" + libName);
		log.debug("RenderDatasetController.createReadOnlyDataset..path=" + path);
		// The resolved path is cached in the session under the library name, so the next open of
		// the same library skips the lookups above.
		if (libName != null) {
			renderReportService.assignLibRef(libName, path, true);
			session.setAttribute(libName, path);
		}

		String configset = (String) session.getAttribute("wizUserOptsConfigSet");
		// A missing config set becomes "", so the macro always receives a config_set argument; for
		// example, "C1" gives %criskm_set_res_paths(config_set=C1).
		configset = configset == null ? "" : configset;
		String updateMacroDef = "%criskm_set_res_paths(config_set=config_value)".replace("config_value", configset);

		log.debug("RenderDatasetController.createReadOnlyDataset()updateMacroDef=" + updateMacroDef);
		renderReportService.submitMacro(updateMacroDef, true);

		RenderReportServiceImpl.FixSortTableModel fixSortTM = renderReportService.getFixSortTableModel(dsTableModel,session);

		log.debug("RenderDatasetController.createReadOnlyDataset(request, libName, rootFileName)..fixSortTM = "
				+ fixSortTM);

		session.setAttribute(SortableTableModelAdapter.class.getName(), fixSortTM);
		session.setAttribute(DataSetTableModel.class.getName(), dsTableModel);
		log.debug("com.ralnoro.ets.creditrisk.controller.RenderDatasetController.createReadOnlyDataset()...END");

		return dsTableModel;
	}    

	/**
	 * Static so other code can clear the edit copy names with only a session. Errors from
	 * removeAttribute, such as those thrown on an invalidated session, are logged and not
	 * rethrown.
	 */
	public static void freeOldEditableRefs(HttpSession sesion) {
		try {
			sesion.removeAttribute("datasetEditDsNameTmp");
			sesion.removeAttribute("datasetEditDsNameSrc");
		} catch (Exception e) {
			log.error("RenderDatasetController.freeOldEditableRefs(crSession).."
					+ "Error freeing old editable table references.", e);
		}
	}   

	/**
	 * Copies lib.file into a WORK dataset named "EditDs_" followed by the current milliseconds and
	 * builds the editing model on that copy. The source and copy names are stored in the session
	 * for changeData, and the adapter is stored under the sortable-model key so that
	 * freeOldJdbcTableModelAdapter can close it.
	 */
	private DataSetTableModel createEditingDataset(HttpServletRequest request, String libName, String rootFileName) 
	throws Exception {
		HttpSession session = request.getSession();
		String srcDsName = libName + "." + rootFileName;
		// The combined name must match the dataset-name pattern before it is placed into the copy
		// macro; otherwise the request fails with ServletException.
		if (!srcDsName.matches(CRMBConstants.SAS_DATASET_NAME_REGEX_PATTERN)) {
			throw new ServletException("libname and file do not name a SAS data set");
		}
		String tmpName = "EditDs_" + System.currentTimeMillis();
		copyDataset(srcDsName,tmpName);
		DataSetTableModel dsTableModel = new DataSetTableModel("WORK", tmpName, true, request.getLocale(), true);
		JDBCToTableModelAdapter jdbcTableModel = renderReportService.getJDBCToTableModelAdapter(dsTableModel);
		renderReportService.getJDBCToTableModelAdapter(dsTableModel);
		jdbcTableModel.setReadOnly(true);
		session.setAttribute(SortableTableModelAdapter.class.getName(), jdbcTableModel);
		session.setAttribute("datasetEditDsNameTmp", tmpName);
		session.setAttribute("datasetEditDsNameSrc", srcDsName);
		log.debug("com.ralnoro.ets.creditrisk.controller.RenderDatasetController.createEditingDataset()...END");
		return dsTableModel;
	}


	/**
	 * Acts only when the object under the sortable-model key is a JDBCToTableModelAdapter; an
	 * object of any other type stays in place. A close failure is logged, and the finally block
	 * still removes the attribute.
	 */
	public static void freeOldJdbcTableModelAdapter(HttpSession session) {
		Object model = session.getAttribute(SortableTableModelAdapter.class.getName());
		if (model instanceof JDBCToTableModelAdapter) {
			log.debug("Removing old table model");
			try {
				((JDBCToTableModelAdapter)model).close();
			} catch (Exception e) {
				log.debug("Exception closing the dataset model: ", e);
			} finally {
				try {
					session.removeAttribute(SortableTableModelAdapter.class.getName());
				} catch (Exception e) {
					log.debug("RenderDatasetController.freeOldJdbcTableModelAdapter(session).."
							+ "Exception removing the dataset model: ", e);
				}
			}
		}
	}

	/**
	 * Releases the old view and adapter, then opens the dataset read-only and sets the title. The
	 * controller URL it builds is context path, "/renderdataset.do?", an optional
	 * "toplevel=true&", then "rptName=" plus rptName. For example, "/app", toplevel "true" and
	 * rptName "R" give "/app/renderdataset.do?toplevel=true&rptName=R".
	 */
	private void processReadOnlyDataset(HttpServletRequest request, String rootFileName, 
			String path, String file, String libName, 
			String rptName, String toplevel)
	throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.controller.RenderDatasetController.processReadOnlyDataset()...START");
		HttpSession session = request.getSession();
		HttpActionProvider tableActionProvider = getTableActionProvider(request);
		freeTableViewAndFlushActionProvider(session, tableActionProvider);
		freeOldJdbcTableModelAdapter(session);
		DataSetTableModel dsTableModel = createReadOnlyDataset(request, libName, rootFileName);
		DataSetSummary dsTableModelsummary = dsTableModel.getSummary();
		String dsLabel = (dsTableModelsummary != null) ? dsTableModelsummary.getDSLabel() : null;
		if (dsLabel != null && !dsLabel.trim().equals("")) {
			session.setAttribute("rptName", rptName + " - " + dsLabel);
		} else {
			session.setAttribute("rptName", rptName);
		}
		String controllerURL = request.getContextPath() + "/renderdataset.do?";
		if (toplevel != null && toplevel.equals("true")) {
			controllerURL += "toplevel" + "=" + "true" + "&";
		}
		controllerURL += "rptName" + "=" + rptName;
		tableActionProvider.setControllerURL(controllerURL);
		log.debug("com.ralnoro.ets.creditrisk.controller.RenderDatasetController.processReadOnlyDataset()...END");
	}



	/**
	 * The attribute is removed before the flush, so it is gone even if flush throws. Nothing
	 * happens when no view is stored.
	 */
	private void freeTableViewAndFlushActionProvider(HttpSession session, HttpActionProvider actionProvider) throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.controller.RenderDatasetController.freeTableViewAndFlushActionProvider()...START");
		Object tv = session.getAttribute(RENDER_DATASET_TABLE);
		if (tv != null) {
			log.debug("Removing old table view");
			session.removeAttribute(RENDER_DATASET_TABLE);
			actionProvider.flush(tv);
		}    
		log.debug("com.ralnoro.ets.creditrisk.controller.RenderDatasetController.freeTableViewAndFlushActionProvider()...END");
	}

	/**
	 * Returns file with its last extension removed ("loans.dat" gives "loans") when file comes
	 * with path or with libname, and null otherwise. A file name without a dot makes substring
	 * throw StringIndexOutOfBoundsException.
	 */
	private String getRequestedFileName(HttpServletRequest request) throws Exception {
		log.debug("RenderDatasetController.getRequestedFileName()...START..");
		String path = request.getParameter("path");
		String file = request.getParameter("file");
		String libName = request.getParameter("libname");
		String rootFileName = null;

		if(path != null && file != null) {
			log.debug("RenderDatasetController.getRequestedFileName(request).."
					+ "path = " + path + "; file = " + file);
			rootFileName = file.substring(0, file.lastIndexOf('.'));
			libName = iomFileService.getDynLibNameForPath(path);
		} else if(libName != null && file != null) {
			log.debug("RenderDatasetController.getRequestedFileName(request).."
					+ "libName = " + libName + "; file = " + file);

			String libPath = null;
			// Library path resolution follows the same "CRSK" prefix rule as
			// createReadOnlyDataset.
			if (libName != null && libName.startsWith("CRSK")) {
				libPath = HttpUtils.getPthForGivenDynamicLib(libName, null, request.getSession());
			} else {
				libPath = iomFileService.getPathForPermLibName(libName);
			}
			log.debug("RenderDatasetController.getRequestedFileName(request).."
					+ "lib path = " + libPath);
			rootFileName = file.substring(0, file.lastIndexOf('.'));
		}
		log.debug("com.ralnoro.ets.creditrisk.controller.RenderDatasetController.getRequestedFileName()...END returning rootFileName=" + rootFileName);
		return rootFileName;
	}


	/*** ------------------- getter  /setter to aid Spring injection ----------------------------- */

	public ApplicationService getApplicationService() {
		return applicationService;
	}


	/**
	 * Setter injection; execute and the dataset handlers call this service without a null check.
	 */
	@Autowired
	public void setApplicationService(ApplicationService applicationService) {
		this.applicationService = applicationService;
	}


	public IOMFileService getIomFileService() {
		return iomFileService;
	}

	/**
	 * Setter injection for the file service that maps paths to library names and back.
	 */
	@Autowired
	public void setIomFileService(IOMFileService iomFileService) {
		this.iomFileService = iomFileService;
	}


	public RenderReportService getRenderReportService() {
		return renderReportService;
	}

	/**
	 * Setter injection for the service that runs queries, updates, commits and macros for this
	 * controller.
	 */
	@Autowired
	public void setRenderReportService(RenderReportService renderReportService) {
		this.renderReportService = renderReportService;
	}

	/**
	 * Setter injection for the facade that supplies the ApplicationManager and resource bundles to
	 * configureRenderDataset.
	 */
	@Autowired
	public void setApplicationServiceFacade(
			ApplicationServiceFacade applicationServiceFacade) {
		this.applicationServiceFacade = applicationServiceFacade;
	}

}
