package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.ets.creditrisk.BaseCreditRiskAction;
import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.DataSetSummary;
import com.ralnoro.ets.creditrisk.DataSetTableModel;
import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.ets.creditrisk.SASSession;
import com.ralnoro.ets.creditrisk.SessionKeys;
import com.ralnoro.ets.creditrisk.common.CRMBConstants;
import com.ralnoro.ets.creditrisk.util.RbUtil;
import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.storage.jdbc.JDBCToTableModelAdapter;
import com.ralnoro.swing.models.SortableTableModelAdapter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *  <p>View/browse a dataset</p>
 *  <p>Display a dataset to the user. This Action is responsible for displaying the
 *  dataset. The user may do one or more of the following: view the dataset; filter
 *  a dataset; edit a row of data. The display of the dataset to the user contains
 *  navigation such as paging back and forth, to the beginning of the dataset, or
 *  to the end of the dataset. It also contains the necessary link to do row-based
 *  editing.</p>
 *
 */
public class RenderDatasetAction extends BaseCreditRiskAction implements SessionKeys {

    /**
     * Values of the CMDID request parameter.
     */
    public static final String DATA_CHANGED = "Changed";
    public static final String DATA_CHANGED_NOT = "No Change";
    public static final String DATA_SHOULD_BE_EDITED = "Should Edit";

    public static final String HIDDEN_DATA_CMDID = "CMDID";
    public static final String HIDDEN_ROW_DATA_PREFIX_FOR_ID_COL = "row_id_";
    public static final String HIDDEN_ROW_DATA_PREFIX = "row_";
    public static final String HIDDEN_ROW_DATA_PREFIX_FOR_ORIG_DATA = "orig_row_";
    public static final String HIDDEN_ROW_NAME_EDIT_FIELD = "ColumnNameEditableField";
    public static final String HIDDEN_ROW_NAME_ID_FIELD = "ColumnNameId";

    public static final String RENDER_DATASET_IS_NAV = "render_dataset_is_navigation";

    static Logger log = Logger.getLogger(RenderDatasetAction.class);

    static final String RENDER_DATASET_TABLE = "render_dataset_table";
    static final String LIB_NAME = "tmplib";

    /**
     * Sortable table model that allows its sorting information to be removed.
     */
    private static class FixSortTableModel extends SortableTableModelAdapter {

        public FixSortTableModel(TableModel tm) {
            super(tm);
        }

        public void removeSorting() {
            sortedDirections = new int[0];
            sortedColumns = new String[0];
        }
    } // end FixSortTableModel

    /**
     * Process a modifiable dataset.
     * @param crSession The credit risk session.
     * @param request The request. This method needs to look at the dataset path and name.
     * @param rootFileName The root file name.
     * @param path The path to the dataset.
     * @param file The dataset name.
     * @param libName The library name. Would be empty in non-dynamic lib scenario.
     * @param rptName The human readable report name.
     * @param toplevel The top level value - used for retaining navigation state.
     * @return True if a new table was instantiated, false if not.
     * @throws Exception Thrown if any error occurs.
     */
    private boolean processModifiableDataset(CreditRiskSession crSession, HttpServletRequest request,
            String rootFileName, String path, String file, String libName, String rptName,
            String toplevel) throws Exception {
        log.debug("< processModifiableDataset()");
        HttpActionProvider tableActionProvider = getTableActionProvider(request);

        if (log.isDebugEnabled()) {
            Enumeration paramNames = request.getParameterNames();
            while(paramNames.hasMoreElements())
            {
                String param = paramNames.nextElement().toString();
                String val = " Param: "+param+" Values: ";
                String[] vals = request.getParameterValues(param);
                for(int i = 0; i < vals.length; i ++)
                {
                    val+=vals[i]+", ";
                }
                log.debug(val);
            }
        }

        //If the user clicked to save changes to the dataset, look to the
        //request for saved data and deal with it.
        boolean makeNewTable = false;
        if (DATA_CHANGED.equals(request.getParameter(HIDDEN_DATA_CMDID))) {
            // Make sure to conserve connections.
            freeOldJdbcTableModelAdapter(crSession);
            makeNewTable = changeData(crSession, request);
        }
        DataSetTableModel dsTableModel = null;
        freeTableViewAndFlushActionProvider(request.getSession(), tableActionProvider);
        // Handle the case where we are entering edit mode.
        freeOldJdbcTableModelAdapter(crSession);
        if (DATA_SHOULD_BE_EDITED.equals(request.getParameter(HIDDEN_DATA_CMDID))) {
            dsTableModel = createEditingDataset(crSession, request, crSession.getConnection(),
                    libName, rootFileName);
        // Everything not previous is view-only mode.
        } else {
            dsTableModel = createReadOnlyDataset(crSession, request, crSession.getConnection(),
                    libName, rootFileName);
        } // end if - else

        String dsLabel = dsTableModel.getSummary().getDSLabel();
        if (dsLabel == null || dsLabel.trim().equals("")) {
            crSession.put("rptName", rptName);
        } else {
            // Just append the dataset label to the dataset name.
            crSession.put("rptName", rptName + " - " + dsLabel);
        } // end if - else

        // Setup the RenderDatasetStruct here.
        setupRenderDatasetStruct(crSession, request, libName, rootFileName, dsTableModel);

        String controllerURL = request.getRequestURL().toString();

        if (request.getQueryString() != null) {
            controllerURL = controllerURL + "?" + request.getQueryString();
            if (!(controllerURL.indexOf("?rptName=") != -1 || controllerURL.indexOf("&rptName=") != -1)) {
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
            } // end if

        } // end if - else
        tableActionProvider.setControllerURL(controllerURL);
        log.debug("> processModifiableDataset()");
        return makeNewTable;
    }

    /**
     * Process a read-only dataset.
     * @param crSession The credit risk session.
     * @param request The request. This method needs to look at the dataset path and name.
     * @param rootFileName The root file name.
     * @param path The path to the dataset.
     * @param file The dataset name.
     * @param libName The library name. Would be empty in non-dynamic lib scenario.
     * @param rptName The human readable report name.
     * @param toplevel The top level value - used for retaining navigation state.
     * @throws Exception Thrown if any error occurs.
     */
    private void processReadOnlyDataset(CreditRiskSession crSession, HttpServletRequest request,
            String rootFileName, String path, String file, String libName, String rptName,
            String toplevel) throws Exception {
        log.debug("< processReadOnlyDataset()");
        Connection sas_JDBCConnection = crSession.getConnection();
        HttpActionProvider tableActionProvider = getTableActionProvider(request);
        freeTableViewAndFlushActionProvider(request.getSession(), tableActionProvider);
        freeOldJdbcTableModelAdapter(crSession);
        DataSetTableModel dsTableModel = createReadOnlyDataset(crSession, request,
                sas_JDBCConnection, libName, rootFileName);

        String dsLabel = dsTableModel.getSummary().getDSLabel();
        if (dsLabel == null || dsLabel.trim().equals("")) {
            // Just append the name.
            crSession.put("rptName", rptName);
        } else {
            // Just append the dataset label to the dataset name.
            crSession.put("rptName", rptName + " - " + dsLabel);
        } // end if -else
        String controllerURL = request.getContextPath() + "/renderdataset.do?";
        if (toplevel != null && toplevel.equals("true")) {
            controllerURL = controllerURL + "toplevel" + "=" + "true" + "&";
        }
        controllerURL = controllerURL + "rptName" + "=" + rptName;
        tableActionProvider.setControllerURL(controllerURL);
        log.debug("> processReadOnlyDataset()");
    }

    /**
     * Copy the src dataset to the destination dataset.
     * @param crSession The credit risk session.
     * @param src The source dataset.
     * @param dst The destination dataset.
     * @throws Exception Thrown if there is an error.
     */
    private void copyDataset(CreditRiskSession crSession, String src, String dst) throws Exception {
        log.debug("< copyDataset()");
        ILanguageService ils = crSession.createIOMSession().getLanguageService();
        ils.Submit("data " + dst + "; " + "set " + src + "; " + "run;");
        log.debug("> copyDataset()");
    }

    /**
     * This method is called when the session scope is set to perform editable
     * datasets. When the dataset is to be edited by the user, it is copied
     * into a temporary dataset in the WORK lib.
     * @param request The request.
     * @param sas_JDBCConnection The SAS JDBC connection to use.
     * @param libName The name of the library.
     * @param rootFileName The name of the dataset.
     * @return The DataSetTableModel used.
     * @throws Exception Thrown if there is an error.
     */
    private DataSetTableModel createEditingDataset(CreditRiskSession crSession,
            HttpServletRequest request, Connection sas_JDBCConnection,
            String libName, String rootFileName) throws Exception
    {
        log.debug("< createEditingDataset()");
            
        // Create a new temporary dataset so that our source stays untouched.
        String srcDsName = libName + "." + rootFileName;
        if (!srcDsName.matches(CRMBConstants.SAS_DATASET_NAME_REGEX_PATTERN)) {
            throw new ServletException("libname and file do not name a SAS data set");
        } // end if
        
        // TODO - consider cleaning up orphaned temp datasets.  This method
        // does not do any cleanup by itself.
        String tmpName = "EditDs_" + System.currentTimeMillis();
        copyDataset(crSession, srcDsName, tmpName);
        DataSetTableModel dsTableModel = new DataSetTableModel("WORK", tmpName, true, request.getLocale(), true);
        log.debug("Init'ing table");
        dsTableModel.init(sas_JDBCConnection);
        log.debug("Making model adapter");
        JDBCToTableModelAdapter jdbcTableModel = new JDBCToTableModelAdapter(sas_JDBCConnection,
                dsTableModel.getQueryString());
        jdbcTableModel.setReadOnly(true);
        crSession.put(SortableTableModelAdapter.class.getName(), jdbcTableModel);
        crSession.put("datasetEditDsNameTmp", tmpName);
        crSession.put("datasetEditDsNameSrc", srcDsName);
        log.debug("> createEditingDataset()");
        return dsTableModel;
    }

    /**
     * Create a read-only dataset.
     * @param sas_JDBCConnection The SAS JDBC connection to use.
     * @param request The request.
     * @param libName The name of the library.
     * @param rootFileName The name of the dataset.
     * @return The DataSetTableModel used.
     * @throws Exception Thrown if there is a problem.
     */
    private DataSetTableModel createReadOnlyDataset(CreditRiskSession crSession,
            HttpServletRequest request, Connection sas_JDBCConnection,
            String libName, String rootFileName) throws Exception
    {
        log.debug("< createReadOnlyDataset()");
        freeOldEditableRefs(crSession);
        DataSetTableModel dsTableModel = new DataSetTableModel(libName, rootFileName, true, request.getLocale(),
                false);
        dsTableModel.init( sas_JDBCConnection );
        dsTableModel.prepareAndExecuteQuery(sas_JDBCConnection);
        FixSortTableModel fixSortTM = new FixSortTableModel(dsTableModel);
        fixSortTM.setCaseSensitive(true);
        // Set the column comparators.
        for (int i = 0; i < dsTableModel.getColumnCount(); i++) {
            log.debug("D setting up column comparator for col " + String.valueOf(i));
            log.debug(dsTableModel.getColumnName(i));
            fixSortTM.setColumnComparator(dsTableModel.getColumnName(i), dsTableModel.getFormatComparator(i));

        } // end for i
        crSession.put(SortableTableModelAdapter.class.getName(), fixSortTM);
        crSession.put(DataSetTableModel.class.getName(), dsTableModel);
        log.debug("> createReadOnlyDataset()");
        return dsTableModel;
    }

    /**
     * Called to setup the RenderDatasetStruct object and store it in the session.
     *
     * @param request The request.
     * @param libName The library name.
     * @param rootFileName The actual file name.
     * @param dsTableModel The DataSetTableModel whose query is used.
     * @return As a convenience, the RenderDatasetStruct is returned.
     * @throws Exception Thrown if there is an error.
     */
    private RenderDatasetStruct setupRenderDatasetStruct(CreditRiskSession crSession,
            HttpServletRequest request, String libName, String rootFileName,
            DataSetTableModel dsTableModel) throws Exception
    {
        RenderDatasetStruct rds = new RenderDatasetStruct();
        Connection sas_JDBCConnection = crSession.getConnection();
        Statement stateRO = sas_JDBCConnection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        ResultSet rs = stateRO.executeQuery(dsTableModel.getQueryString());
        if (rs.next()) {
            ResultSetMetaData rsMeta = rs.getMetaData();
            // The id is the first column, the editable field the last one.
            rds.setModelIndexId(0);
            rds.setModelIndexEditableField(rsMeta.getColumnCount()-1);
             rds.setColumnLabelId(rsMeta.getColumnLabel(rds.getModelIndexId()+1));
            rds.setColumnLabelEditableField(rsMeta.getColumnLabel(rds.getModelIndexEditableField()+1));
            rds.setColumnNameId(rsMeta.getColumnName(rds.getModelIndexId()+1));
            rds.setColumnNameEditableField(rsMeta.getColumnName(rds.getModelIndexEditableField()+1));
            rs.close();
            stateRO.close();
            crSession.put("datasetEditStructure", rds);
            return rds;
        } // end if
        // No rows could be read.
        rs.close();
        stateRO.close();
        throw new Exception(MessageFormat.format(crSession.getRB().getString("errors.datasetnoaccess.fmt"),
                new Object[] { libName, rootFileName }));
    }

    /**
     * Handle edits coming in from allowing the user to update datasets.
     * <p>NOTE: This code uses the WORK lib as the default lib.</p>
     * @param request  The request.
     * @return True if any changed value was submitted and committed, false if not.
     * @throws Exception Thrown if there is an error processing the data.
     */
    private boolean changeData(CreditRiskSession crSession,
            HttpServletRequest request) throws Exception
    {
// TODO- check for data type and check corresponding constraints before submitting any
// updates to the DB.
        int i = 0;
        boolean doCommit = false;
        String tmpDsName = null;
        // Set the string to "null" for the purpose of loop that follows.
        String elOrig = String.valueOf(request.getParameter(HIDDEN_ROW_DATA_PREFIX_FOR_ORIG_DATA + i));
        String el;
        String colNameEditedField = request.getParameter(HIDDEN_ROW_NAME_EDIT_FIELD);
        String colNameIdField = request.getParameter(HIDDEN_ROW_NAME_ID_FIELD);
        RenderDatasetStruct rds = (RenderDatasetStruct) crSession.get("datasetEditStructure");
        // Set these in the next block.
        Connection sas_JDBCConnection = null;
        Statement state = null;
        while (!elOrig.equals("null") && elOrig.length() > 0) {
            el = String.valueOf(request.getParameter(HIDDEN_ROW_DATA_PREFIX + i));
            // Skip unchanged data
            if (el.trim().equals(elOrig.trim())) {
                // Nothing to do here.
            } else {

                try {
                    // Only get the connection if there is data needing editing.
                    String idColVal = String.valueOf(request.getParameter(HIDDEN_ROW_DATA_PREFIX_FOR_ID_COL + i));
                    if (state == null) {
                        // Make sure to conserve connections.
                        freeOldJdbcTableModelAdapter(crSession);
                        sas_JDBCConnection = crSession.getConnection();
                        state = sas_JDBCConnection.createStatement();
                        tmpDsName = String.valueOf(crSession.get("datasetEditDsNameTmp"));
                    }//end if set connection
                    if (rds == null || !rds.getColumnNameEditableField().equalsIgnoreCase(colNameEditedField)
                            || !rds.getColumnNameId().equalsIgnoreCase(colNameIdField)) {
                        throw new SQLException("Only the id and editable columns of the data set can be named.");
                    } // end if
                    // TODO - hard-coded string name here before datatype checking.
                    StringBuffer query = new StringBuffer("Update ");
                    query.append(tmpDsName).append(" Set ");
                    query.append(colNameEditedField).append(" = ").append("'").append(el.replace("'", "''")).append("'");
                    query.append(" Where ").append(colNameIdField).append(" = ").append("'").append(idColVal.replace("'", "''")).append("'");
                    log.debug("Executing sql: " + query.toString());
                    state.executeUpdate(query.toString());
                    log.debug("Finished sql");
                } catch (SQLException e) {
                    log.debug("SQL Exception while updating the dataset: " , e);
                    String errMsg = MessageFormat.format(crSession.getRB().getString("errors.updatedatasetsqlexception.fmt"), e);
                    String titleMsg = crSession.getRB().getString("common.title.err.txt");
                    String iconUrl = request.getContextPath() + "/images/risk/MessageError.gif";
                    crSession.put("messageStructure", new MessageStruct(titleMsg,
                            errMsg,
                            iconUrl,
                            "errorMessageBox",
                            0L));
                } // end try - catch
                doCommit = true;
            } // end if
            // TODO - refactor string field that specifies where column name would be.
            elOrig = String.valueOf(request.getParameter(HIDDEN_ROW_DATA_PREFIX_FOR_ORIG_DATA + ++i));
        } // end while

        if (state != null) {
            state.close();
        } // end if

        if (doCommit) {
            log.debug("Committing changes");
            sas_JDBCConnection.commit();
            // Copy the dataset back to the original source.
            copyDataset(crSession, tmpDsName, String.valueOf(crSession.get("datasetEditDsNameSrc")));
            // Cleanup the old references
            freeOldEditableRefs(crSession);
            // Have to reset session scoped global _DomesticCurrency
            crSession.remove("_DomesticCurrency");
            freeOldJdbcTableModelAdapter(crSession);
            log.debug("Committed changes");
        }
        return doCommit;
    }

    /**
     * Removes a table view left in the session and flushes it from the action
     * provider, so that the next request starts with a new table.
     * @param session The session.
     * @param actionProvider The action provider to flush the old table view from.
     * @throws Exception
     */
    private void freeTableViewAndFlushActionProvider(HttpSession session,
            HttpActionProvider actionProvider) throws Exception
    {
        log.debug("< freeTableViewAndFlushActionProvider()");
        Object tv = session.getAttribute(RENDER_DATASET_TABLE);
        if (tv != null) {
            log.debug("Removing old table view");
            session.removeAttribute(RENDER_DATASET_TABLE);
            actionProvider.flush(tv);
        }
        log.debug("> freeTableViewAndFlushActionProvider()");
    }

    /**
     * Helper method which just cleans up an old stale dataset instance if
     * necessary.
     * @param crSession The credit risk session object.
     */
    public static void freeOldJdbcTableModelAdapter(CreditRiskSession crSession) {
        Object model = crSession.get(SortableTableModelAdapter.class.getName());
        if (model instanceof JDBCToTableModelAdapter) {
            log.debug("Removing old table model");
            try {
                ((JDBCToTableModelAdapter) model).close();
            } catch (Exception e) {
                log.debug("Exception closing the dataset model: ", e);
            } finally {
                try {
                    crSession.remove(SortableTableModelAdapter.class.getName());
                } catch (Exception e) {
                    log.debug("Exception removing the dataset model: ", e);
                }
            } // end finally
        } // end if
    }

    /**
     * Remove the old references to the dataset names created.
     * @param crSession The dataset name dataset identifiers.
     */
    public static void freeOldEditableRefs(CreditRiskSession crSession) {
        try {
        crSession.remove("datasetEditDsNameTmp");
        crSession.remove("datasetEditDsNameSrc");
        }catch (Exception e) {
            log.debug("Error freeing old editable table references.", e);
        }
    }

    @Override
    protected boolean isNavigation(HttpServletRequest request) throws Exception {

        if (super.isNavigation(request)) {
            return true;
        } else {
            String val = request.getParameter(HIDDEN_DATA_CMDID);
            // If val is non-empty and not one of the possible cmd id values, then we
            // return true.
            if (val == null || val.length() == 0
                    || DATA_CHANGED.equals(val) || DATA_CHANGED_NOT.equals(val) || DATA_SHOULD_BE_EDITED.equals(val)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Part of the Struts API.
     * @param mapping Needed to find forwards.
     * @param form Not used.
     * @param request The request.
     * @param response The response.
     * @return The action forward to use.
     */
    @Override
    public ActionForward execute(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        log.debug("< execute()");
        ActionForward forward = null;
        ActionForward forwardSuper = null;
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);

        // Do nothing if the user is in the process of releasing objects.
        if (isRelease(request)) {
            forwardSuper = super.execute(mapping, form, request, response);
            forward = forwardSuper;
            log.debug("> execute()");
            return forward;
        } // end if

        // Make sure this isn't lingering around inappropriately on re-entry.
        crSession.remove(RENDER_DATASET_IS_NAV);
        if (isNavigation(request)) {
            // For simple navigation, just do the simple navigation.
            log.debug(" isNavigation() is true");
            HttpActionProvider tableActionProvider = getTableActionProvider(request);
            tableActionProvider.executeCommand(request, response, response.getWriter());
            // Navigation always goes back to the dataset view.
            crSession.put(RENDER_DATASET_IS_NAV, "true");  // A flag to signal the jsp that it's a navigation page and not
            // to let the filter pag reset the last used table model.
            forward = mapping.findForward("viewDataset");
            log.debug("> execute()");
            return forward;
        }
        boolean newDatasetRequested = true;
        String requestedFile = getRequestedFileName(request);
        log.debug("execute: requestedFile is " + requestedFile);
        DataSetTableModel previousDatasetTableModel = (DataSetTableModel) crSession.get(DataSetTableModel.class.getName());
        if (requestedFile != null) {
            log.debug("doing new dataset");
            forward = doNewDataset(mapping, form, request, response);
        } else {
            // No file was requested, that is a good thing provided we have a
            // dataset from which to grab summary details.
            if (previousDatasetTableModel != null) {
                log.debug("doing existing dataset");
                forward = doExistingDataset(previousDatasetTableModel, mapping, form, request, response);
            } else {
                // The dataset is not on the session.
                log.error("Not enough info to create new dataset,"
                        + " and no previously existing dataset. Returning superclass forward.");
                forward = forwardSuper;
            } // end if there is no previous dataset table model
        } // end if there is a file name
        log.debug("> execute()");
        return forward;
    }

    private ActionForward doExistingDataset(DataSetTableModel previousDatasetTableModel,
            ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        log.debug("< doExistingDataset()");
        ActionForward forward = null;
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        boolean cancelFilter = request.getParameter(RenderDatasetAction.class.getName() + ".cancelFilter") != null;
        if (cancelFilter && previousDatasetTableModel != null) {
            log.debug("cancelFilter invoked");
            // On cancel, go back to the full dataset (not the filtered dataset).
            // TODO - consider reseting number of where fields back to 3).
            previousDatasetTableModel.reset(crSession.getConnection());
            forward = mapping.findForward("viewDataset");
            log.debug("> doExistingDataset()");
            return forward;
        } else if (!cancelFilter && previousDatasetTableModel != null) {
            DataSetSummary summary = previousDatasetTableModel.getSummary();
            // Keep track of number of where fields on the filter page.
            Integer numWhereFields = (Integer) crSession.get(RenderDatasetAction.class.getName() + ".numWhereFields");
            if (numWhereFields == null) {
                numWhereFields = new Integer(3);
                crSession.put(RenderDatasetAction.class.getName() +".numWhereFields",
                        numWhereFields);
            }
            if (request.getParameter("view_dataset_filter") != null) {
                forward = mapping.findForward("view_dataset_filter");
                log.debug("> doExistingDataset()");
                return forward;
            } else if (request.getParameter("doCount") != null) {
                summary.countRows(crSession.getConnection());
                forward = mapping.findForward("viewDataset");
                log.debug("> doExistingDataset()");
                return forward;
            } else {
                boolean stayOnFilterPage = false;  // Only set to true when navigating to another page within page context.
                if (request.getParameter("incrementNumWhereFields") != null) {
                    stayOnFilterPage = true;
                    int numWF = numWhereFields;
                    numWhereFields = new Integer(++numWF);
                    crSession.put(RenderDatasetAction.class.getName() +".numWhereFields",
                        numWhereFields);
                }
                // Grab the startRow and set it in the dsTableModel.getSummary();
                String startRowString = request.getParameter("startRow");
                log.debug("startRowString is " + startRowString);
                if (startRowString != null) {
                    Integer startRow = Integer.valueOf(startRowString);
                    log.debug("Setting start row number to " + startRow);
                    previousDatasetTableModel.getSummary().setStartRowNumber(startRow);
                } // end if
                // Get the filter variables, and set those in the dsTableModel.
                List whereVars = new ArrayList();
                List whereOps  = new ArrayList();
                List whereVals = new ArrayList();
                List analyVars = new ArrayList();
                List classVars = new ArrayList();
                for (int i = 0; i   < numWhereFields.intValue(); i++) {
                    String whereVar = request.getParameter("whereVar" + i);
                    if (whereVar != null) {
                        // Skip the blank choice.
                        if (whereVar.equals("_blank_")) {
                            // Do nothing!
                        } else {
                            // User may have requested to see values.
                            String varValueQuery = request.getParameter("findPossibleValues" + i);
                            if (varValueQuery != null) {
                                stayOnFilterPage = true;
                                previousDatasetTableModel.findPossibleValues(whereVar, request, response, true);
                            } // end if
                            // The first var is the class variable, the rest are analysis variables.
                            if (classVars.size() == 0) {
                                classVars.add(whereVar);
                            } else {
                                analyVars.add(whereVar);
                            } // end if - else
                            whereVars.add(whereVar);
                            if (request.getParameter("whereVal" + i + "Text") != null) {
                                String whereVal = request.getParameter("whereVal" + i + "Text").trim();
                                if (whereVal.equals("")) {
                                    // If no value, then where operator is "is" or "is not".
                                    whereVals.add(whereVal);
                                    String whereOp = request.getParameter("whereOperator" + i);
                                    if ("<>".equals(whereOp)) {
                                        whereOps.add("is not");
                                    } else {
                                        whereOps.add("is");
                                    } // end if - else
                                } else {
                                    whereVals.add(whereVal);
                                    String whereOp = request.getParameter("whereOperator" + i);
                                    if (whereOp != null) {
                                        whereOps.add(whereOp);
                                    } else {
                                        whereOps.add("=");
                                    } // end if  - else - whereOp
                                } // end if - else - blank string whereVal
                            } else {
                                // No where val, no where var.
                                log.debug("whereVar" + i + "=" +
                                whereVar + " is present, but not corresponding whereVal");
                                whereVars.remove(whereVar);
                            } // whereVal present

                        }

                    } // end if val is present

                } // end for i

                // Set the where vars on the DataSetSummary object.
                previousDatasetTableModel.setWhereVars(whereVars);

                summary.setWhereOperators(whereOps);

                previousDatasetTableModel.setWhereVals(whereVals);

                // Set the analysis and class variables into previousDatasetTableModel object.
                int numVars = analyVars.size() + classVars.size();
                if (numVars > 0) {
                    log.debug("About to set analysis vars and class vars on DSTM");
                    previousDatasetTableModel.setAnalysisVars(analyVars);
                    previousDatasetTableModel.setClassificationVars(classVars);
                } else {
                    log.debug("No columns selected by user to display");
                    previousDatasetTableModel.setAnalysisVars(new String[] {});
                    previousDatasetTableModel.setClassificationVars(new String[] {});
                }// end if - else (number of variables)

                // Reset the query columns before execution.
                String displayColumnSwitch = request.getParameter("displayColumns");

                if (displayColumnSwitch != null && displayColumnSwitch.equals("all")) {
                    log.debug("resetting query columns returned prior to execution");
                    summary.setForceSelectAllColumns(true);
                } else {
                    summary.setForceSelectAllColumns(false);
                }// end if/else
                
                // Validate the where clauses against the column types.
                List finalWhereVals = summary.getWhereValues();
                List finalWhereVars = summary.getWhereVars();
                List finalWhereOps = summary.getWhereOperators();
                ResourceBundle rb = Config.getRB();

                for (int i = 0; i < finalWhereVars.size(); i++) {
                    String colLabel = summary.getVariableDef(finalWhereVars.get(i).toString()).getLabel();
                    if (colLabel == null || "".equals(colLabel)) {
                        colLabel = summary.getVariableDef(finalWhereVars.get(i).toString()).getName();
                    }//end if
                    if (finalWhereOps.size() > i && DataSetSummary.isCharacterDataRequired(finalWhereOps.get(i).toString())) {   
                        if (!summary.isCharacterData(finalWhereVars.get(i).toString())) {
                            String message = RbUtil.getString(rb, "errors.wherequery.operator.requires.character.data.fmt.txt",
                                    colLabel);
                            String titleMsg = rb.getString("common.title.err.txt");
                            String iconUrl = request.getContextPath() + "/images/risk/MessageError.gif";
                            crSession.put("messageStructure", new MessageStruct(titleMsg,
                                    message,
                                    iconUrl,
                                    "errorMessageBox",
                                    0L));
                            return mapping.findForward("view_dataset_filter");
                        }//end if
                    }//end if
                    try {
                        summary.getVariableDef(finalWhereVars.get(i).toString())
                            .parseObject(finalWhereVals.get(i).toString(), request.getLocale());
                    } catch (ParseException pe) {
                        String message = RbUtil.getString(rb, "errors.wherequery.column.requires.numeric.data.fmt.txt",
                                colLabel);
                        String titleMsg = rb.getString("common.title.err.txt");
                        String iconUrl = request.getContextPath() + "/images/risk/MessageError.gif";
                        crSession.put("messageStructure", new MessageStruct(titleMsg,
                                message,
                                  iconUrl,
                                "errorMessageBox",
                                    0L));
                        return mapping.findForward("view_dataset_filter");
                    }//end try-catch
                }//end for
                
                if (stayOnFilterPage) {
                    forward = mapping.findForward("view_dataset_filter");
                } else {
                    forward = mapping.findForward("viewDataset");
                    // Execute the query that was prepared above.
                    previousDatasetTableModel.prepareAndExecuteQuery(crSession.getConnection());
                } // end if - else
            } // end for each parameter we could think of
        } // end existing dataset
        log.debug("> doExistingDataset()");
        return forward;
    }

    /**
     * Helper method to get the requested file out of the incomming request.
     * @param request The request.
     * @return The requested dataset name without extension, or null if none was requested.
     * @throws Exception Thrown if there is an error.
     */
    private String getRequestedFileName(HttpServletRequest request) throws Exception {
        log.debug("< getRequestedFileName()");
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        SASSession sasSession = crSession.createIOMSession();
        IWorkspace workspace = sasSession.getWorkspace();
        crSession.getConnection();
        String path = null;
        String file = null;
        String libName = null;
        path = request.getParameter("path");
        file = request.getParameter("file");
        libName = request.getParameter("libname");
        String rootFileName = null;
        if (path != null && file != null) {
            log.debug("path = " + path + "; file = " + file);
            rootFileName = file.substring(0, file.lastIndexOf('.'));
            libName = crSession.getDynLibNameForPath(path);
        } else if (libName != null && file != null) {
            log.debug("libName = " + libName + "; file = " + file);
            String libPath = crSession.getPathForPermLibName(libName, workspace);
            log.debug("lib path = " + libPath);
            rootFileName = file.substring(0, file.lastIndexOf('.'));
        }
        log.debug("> getRequestedFileName()");
        return rootFileName;
    }

    /**
     * Do necessary actions/preparation work to instantiate a new dataset.
     * @param mapping Struts mappings to use.
     * @param form The ActionForm (probably ignored here...)
     * @param request The request.
     * @param response The response.
     * @return The forward to use.
     */
    private ActionForward doNewDataset(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        ActionForward forward = mapping.findForward("viewDataset");
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        String path = null;
        String file = null;
        String libName = null;
        String mod = null;
        String rptName = null;
        String toplevel=null;
        path = request.getParameter("path");
        file = request.getParameter("file");
        libName = request.getParameter("libname");
        mod = request.getParameter("mod");
        rptName = request.getParameter("rptName");
        toplevel = request.getParameter("toplevel");
        String rootFileName = getRequestedFileName(request);
        if (path != null && file != null) {
            libName = crSession.getDynLibNameForPath(path);
        } // end if
        if (rootFileName == null) {
            String msg = "rootFile is null: " + path + "," + file + "," + libName;
            log.error(msg);
            throw new ServletException(msg);
        } // end if
        if (rptName == null) {
            log.debug("rptName is null");
            rptName = file;
        } // end if
        if ("1".equals(mod)) {
            log.debug(" a: dataset is to be modified!");
            if (processModifiableDataset(crSession, request, rootFileName, path,
                    file, libName, rptName, toplevel)) {
                // Changed data was saved back to the original dataset, so
                // the main view must be refreshed.
                forward = mapping.findForward("refreshMain");
            }
        } else {
            log.debug(" b: dataset is NOT to be modified.");
            processReadOnlyDataset(crSession, request, rootFileName, path,
                    file, libName, rptName, toplevel);
        }
        return forward;
    }

    /**
     * Only logs the call.
     */
    @Override
    protected void release(ActionMapping map, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        if (log.isDebugEnabled()) {
            log.debug("release called: " + this.getClass().getName());
        }
    }
}
