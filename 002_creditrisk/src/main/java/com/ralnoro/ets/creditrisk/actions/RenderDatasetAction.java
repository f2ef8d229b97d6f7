/*
 * Shows a server-side data set as an HTML table, either as a sortable, filterable, pageable
 * read-only view or as an editable copy whose changed cells are written back to the source.
 * execute turns release requests over to the base class and table navigation requests to the table
 * action provider. A request naming a file goes through doNewDataset to processModifiableDataset
 * or processReadOnlyDataset, and any other request goes to doExistingDataset, which applies
 * filter, paging and column settings to the model kept in the session. The steps share state
 * through CreditRiskSession entries: the model under the DataSetTableModel and
 * SortableTableModelAdapter class names, "datasetEditStructure", "datasetEditDsNameTmp",
 * "datasetEditDsNameSrc" and "rptName". An editable copy and its structure must already be in the
 * session before a "Changed" submission, because changeData updates that copy and then copies it
 * back over the source.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.ets.creditrisk.BaseCreditRiskAction;
import com.ralnoro.ets.creditrisk.CRMBConnectionManager;
import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.DataSetSummary;
import com.ralnoro.ets.creditrisk.DataSetTableModel;
import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.ets.creditrisk.SessionKeys;
import com.ralnoro.ets.creditrisk.common.CRMBConstants;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.util.RbUtil;
import com.ralnoro.storage.jdbc.JDBCToTableModelAdapter;
import com.ralnoro.svcs.workspace.client.LanguageServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.SubmitType;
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

public class RenderDatasetAction extends BaseCreditRiskAction implements SessionKeys {

    /**
     * Values of the CMDID request parameter: "Changed" makes changeData save the edited rows,
     * "Should Edit" builds an editable copy, and these three values or an empty or absent CMDID
     * make isNavigation return false.
     */
    public static final String DATA_CHANGED = "Changed";
    public static final String DATA_CHANGED_NOT = "No Change";
    public static final String DATA_SHOULD_BE_EDITED = "Should Edit";
    public static final String HIDDEN_DATA_CMDID = "CMDID";
    /**
     * Row parameters are named by prefix plus a zero-based row index (row_0, orig_row_0, row_id_0,
     * row_1, ...); changeData walks the indexes from 0 and stops at the first orig_row_ parameter
     * that is absent or empty.
     */
    public static final String HIDDEN_ROW_DATA_PREFIX_FOR_ID_COL = "row_id_";
    public static final String HIDDEN_ROW_DATA_PREFIX = "row_";
    public static final String HIDDEN_ROW_DATA_PREFIX_FOR_ORIG_DATA = "orig_row_";
    /**
     * These two parameters carry the names the page gives for the editable and id columns;
     * changeData accepts them only if they match, ignoring case, the names recorded in
     * "datasetEditStructure".
     */
    public static final String HIDDEN_ROW_NAME_EDIT_FIELD = "ColumnNameEditableField";
    public static final String HIDDEN_ROW_NAME_ID_FIELD = "ColumnNameId";
    /**
     * Session key set to "true" after a navigation request has been handed to the table action
     * provider; execute removes it at the start of every request that is not a release.
     */
    public static final String RENDER_DATASET_IS_NAV = "render_dataset_is_navigation";


    /**
     * private class for sorting a table, whose current sorting can be removed.
     */
    private static class FixSortTableModel extends SortableTableModelAdapter {

        /**
         * Wraps the given model so the inherited adapter can sort it without changing the
         * underlying rows.
         */
        public FixSortTableModel(TableModel tm) {
            super(tm);
        }

        /**
         * Forgets every recorded sort by replacing the inherited direction and column arrays with
         * empty arrays.
         */
        public void removeSorting() {
            sortedDirections = new int[0];
            sortedColumns = new String[0];
        }
    }

    static Logger log = Logger.getLogger(RenderDatasetAction.class);
    /**
     * HttpSession attribute holding the current table view; freeTableViewAndFlushActionProvider
     * removes it and flushes it from the provider before a new table is built.
     */
    static final String RENDER_DATASET_TABLE = "render_dataset_table";

    static final String LIB_NAME = "tmplib";

    public RenderDatasetAction() {
        super();
    }
    
    /**
     * Takes the workspace connection from the session's connection manager and delegates to the
     * full version below, passing that connection through.
     */
    private boolean processModifiableDataset(CreditRiskSession crSession, 
            HttpServletRequest request, 
            String rootFileName,
            String path, 
            String file, 
            String libName, 
            String rptName, 
            String toplevel) throws Exception{
        
        return processModifiableDataset(crSession, request, rootFileName,
                path, file, libName, rptName, toplevel, 
                crSession.getCrmbConnectionManager().getWorkspaceConnection());
    }

    /**
     * Builds the model for a data set opened with mod=1 and returns true only when a "Changed"
     * submission held at least one row whose value differs from its original. doNewDataset uses
     * that result to forward to refreshMain instead of viewDataset.
     */
    private boolean processModifiableDataset(CreditRiskSession crSession, 
                                             HttpServletRequest request, 
                                             String rootFileName,
                                             String path, 
                                             String file, 
                                             String libName, 
                                             String rptName, 
                                             String toplevel,
                                             WorkspaceConnection workspaceConnection) throws Exception{
        log.debug("RenderDatasetAction.processModifiableDataset()");
        
        HttpActionProvider tableActionProvider = getTableActionProvider(request);

        // Debug trace of every request parameter; getParameterValues is not null here because each
        // name comes from getParameterNames.
        Enumeration parameterNames = request.getParameterNames();
        while(parameterNames.hasMoreElements()){
            String param = parameterNames.nextElement().toString();
            String val = " Param: " + param + " Values: ";
            String[] vals = request.getParameterValues(param);
            for(int i = 0; i<vals.length; i++){
                val += vals[i] + ", ";
            }
            log.debug("RenderDatasetAction.processModifiableDataset()..=" + val);
        }
        
        DataSetTableModel dsTableModel = null;
        boolean makeNewTable = false;;
        
        // On a save, closes and removes any JDBCToTableModelAdapter held in the session before
        // changeData runs its updates.
        if(DATA_CHANGED.equals(request.getParameter(HIDDEN_DATA_CMDID))){
            freeOldJdbcTableModelAdapter(crSession);
            makeNewTable = changeData(crSession, request);
        }

        // Drops the previous table view so the provider does not keep a view of a model that is
        // about to be replaced.
        freeTableViewAndFlushActionProvider(request.getSession(), tableActionProvider); 

        // Runs on every path, so an adapter left by createEditingDataset or by changeData is
        // closed before a new model takes its session key.
        freeOldJdbcTableModelAdapter(crSession);
        // Only "Should Edit" builds an editable copy; any other value, including "Changed", shows
        // the data read-only, which after a save means the source data set that copyDataset has
        // just overwritten.
        if(DATA_SHOULD_BE_EDITED.equals(request.getParameter(HIDDEN_DATA_CMDID))){
            // The variable starts as null; createEditingDataset and createReadOnlyDataset fetch
            // their own JDBC connection from workspaceConnection.
            Connection sas_JDBCConnection_RO = null;
            dsTableModel = createEditingDataset(crSession, request, sas_JDBCConnection_RO, libName, rootFileName, workspaceConnection);
        }else{
            Connection sas_JDBCConnection_RO = null;
            dsTableModel = createReadOnlyDataset(crSession, request, sas_JDBCConnection_RO, libName, rootFileName, workspaceConnection); //show -changed- dataset
        }
        
        // A non-blank data set label is added to the report name, e.g. rptName "Losses" with label
        // "Q1 Data" gives "Losses - Q1 Data"; a null or blank label keeps "Losses".
        String dsLabel = dsTableModel.getSummary().getDSLabel();
        if(dsLabel != null && !dsLabel.trim().equals("")){
            crSession.put("rptName", rptName + " - " + dsLabel);
        }else{
            crSession.put("rptName", rptName);
        }
        
        // Records the id column and the editable column for the next "Changed" submission; it
        // throws when the model's query returns no rows.
        setupRenderDatasetStruct(crSession, 
                                 request, 
                                 libName, 
                                 rootFileName, 
                                 dsTableModel,
                                 workspaceConnection.getJDBCConnection());
        // When the request has a query string it is reused, and rptName is added only if neither
        // "?rptName=" nor "&rptName=" already occurs; e.g.
        // ".../renderdataset.do?mod=1&file=loss.dat" gets rptName appended.
        String controllerURL = request.getRequestURL().toString();
        if(request.getQueryString() != null){
            controllerURL += "?" + request.getQueryString();
            if((controllerURL.indexOf("?rptName=") == -1) && (controllerURL.indexOf("&rptName=") == -1)){
                controllerURL = appendNameValuePairToUrl(controllerURL, "rptName", rptName);
            }
        }else{
            // Without a query string the URL is rebuilt from the resolved values, and mod=1 is
            // included so later requests from the table stay in modifiable mode.
            controllerURL = appendNameValuePairToUrl(controllerURL, "path", path);
            controllerURL = appendNameValuePairToUrl(controllerURL, "file", file);
            controllerURL = appendNameValuePairToUrl(controllerURL, "rptName", rptName);
            controllerURL = appendNameValuePairToUrl(controllerURL, "libname", libName);
            controllerURL = appendNameValuePairToUrl(controllerURL, "mod", "1");  //just incase it doesnt exist
            // toplevel is passed on only when it is exactly "true".
            if(toplevel  != null && toplevel.equals("true")){
                controllerURL = appendNameValuePairToUrl(controllerURL, "toplevel", "true");  //just incase it doesnt exist
            }
        }
        tableActionProvider.setControllerURL(controllerURL);
        log.debug(" RenderDatasetAction.processModifiableDataset()");
        return makeNewTable;
    }
    
    /**
     * Takes the workspace connection from the session's connection manager and delegates to the
     * full version below.
     */
    private void processReadOnlyDataset(CreditRiskSession crSession, 
            HttpServletRequest request, 
            String rootFileName,
            String path, 
            String file, 
            String libName, 
            String rptName, 
            String toplevel) throws Exception{
        
        processReadOnlyDataset(crSession, request, rootFileName, path, file,
                libName, rptName, toplevel, 
                crSession.getCrmbConnectionManager().getWorkspaceConnection());
    }
    
    /**
     * Builds a sortable read-only model for the data set, stores it in the session and points the
     * table action provider at a short controller URL.
     */
    private void processReadOnlyDataset(CreditRiskSession crSession, 
                                        HttpServletRequest request, 
                                        String rootFileName,
                                        String path, 
                                        String file, 
                                        String libName, 
                                        String rptName, 
                                        String toplevel,
                                        WorkspaceConnection workspaceConnection) throws Exception{

        log.debug(" RenderDatasetAction.processReadOnlyDataset()");
        
        HttpActionProvider tableActionProvider = getTableActionProvider(request);

        freeTableViewAndFlushActionProvider(request.getSession(), tableActionProvider);

        freeOldJdbcTableModelAdapter(crSession);
        // This connection is only handed along; createReadOnlyDataset fetches the JDBC connection
        // from workspaceConnection again itself.
        Connection sas_JDBCConnection_RO = workspaceConnection.getJDBCConnection();
        DataSetTableModel dsTableModel = createReadOnlyDataset(crSession, request, sas_JDBCConnection_RO, libName, rootFileName, workspaceConnection); //READ-ONLY dataset
        
        String dsLabel = dsTableModel.getSummary().getDSLabel();
        if(dsLabel != null && !dsLabel.trim().equals("")){
            crSession.put("rptName", rptName + " - " + dsLabel);
        }else{
            crSession.put("rptName", rptName);
        }
        // The URL is the context path plus "/renderdataset.do?", an optional "toplevel=true&" and
        // rptName, e.g. "/app/renderdataset.do?toplevel=true&rptName=Losses"; it carries no path
        // or file, so getRequestedFileName returns null for it and execute uses the model already
        // in the session.
        String controllerURL = request.getContextPath() + "/renderdataset.do?";
        
        if(toplevel  != null && toplevel.equals("true")){
            controllerURL += "toplevel" + "=" + "true" + "&";
        }
        controllerURL += "rptName" + "=" + rptName;
        tableActionProvider.setControllerURL(controllerURL);
        log.debug(" RenderDatasetAction.processReadOnlyDataset()");
    }

    /**
     * Wraps one source line in a SubmitType and submits it through the language service; nothing
     * here reads back any output or log of the submission.
     */
    private void submitMacro(LanguageServiceInterface languageService, 
            String macroCall) throws Exception{
        log.debug("com.ralnoro.ets.creditrisk.actions.RenderDatasetAction.submitMacro()...START");
        
        SubmitType code = new SubmitType();
        code.setSourceLine(macroCall);
        languageService.submit(code);
        
        log.debug("com.ralnoro.ets.creditrisk.actions.RenderDatasetAction.submitMacro()...END");
    }

    /**
     * Copies a whole data set by submitting "data dst; set src; run;", e.g. src "LIB.LOSSES" and
     * dst "EditDs_123" give "data EditDs_123; set LIB.LOSSES; run;". The caller keeps ownership of
     * the connection.
     */
    private void copyDataset(CreditRiskSession crSession, 
            String src, 
            String dst, 
            WorkspaceConnection workspaceConnection) throws Exception{
        
        log.debug("com.ralnoro.ets.creditrisk.actions.RenderDatasetAction.copyDataset()...START");
        
        LanguageServiceInterface ils = workspaceConnection.getWorksapceService().getLanguageService(null);
        submitMacro(ils, "data " + dst + "; set " + src +"; run;");
        
        log.debug("com.ralnoro.ets.creditrisk.actions.RenderDatasetAction.copyDataset()...END");
    }
    
    /**
     * Same copy, but on a connection taken from the session's connection manager and closed
     * through crSession after the submit; changeData uses it to write the edited copy back over
     * the source.
     */
    private void copyDataset(CreditRiskSession crSession, 
            String src, 
            String dst) throws Exception{
        
        log.debug("com.ralnoro.ets.creditrisk.actions.RenderDatasetAction.copyDataset()...START");
        
        WorkspaceConnection workspaceConnection = crSession.getCrmbConnectionManager().getWorkspaceConnection();
        LanguageServiceInterface ils = workspaceConnection.getWorksapceService().getLanguageService(null);
        submitMacro(ils, "data " + dst + "; set " + src +"; run;");
        crSession.closeWorkspaceConnection(workspaceConnection);
        
        log.debug("com.ralnoro.ets.creditrisk.actions.RenderDatasetAction.copyDataset()...END");
    }

    /**
     * Forwards to the full version with no workspace connection.
     */
    private DataSetTableModel createEditingDataset(CreditRiskSession crSession, 
            HttpServletRequest request, 
            Connection sas_JDBCConnection, 
            String libName, 
            String rootFileName) throws Exception{
        
        return createEditingDataset(crSession, request, sas_JDBCConnection, libName, rootFileName, null);
    }
    
    /**
     * Forwards to the full version with no JDBC connection; the full version fetches one from
     * workspaceConnection.
     */
    private DataSetTableModel createEditingDataset(CreditRiskSession crSession, 
            HttpServletRequest request, 
            String libName, 
            String rootFileName,
            WorkspaceConnection workspaceConnection) throws Exception{
        
        return createEditingDataset(crSession, request, null, libName, rootFileName, workspaceConnection);
    }
    
    /**
     * Copies the source data set to a new unqualified name, builds a model over that copy read
     * from library WORK, and records both names for changeData.
     */
    private DataSetTableModel createEditingDataset(CreditRiskSession crSession, 
                                                   HttpServletRequest request, 
                                                   Connection sas_JDBCConnection, 
                                                   String libName, 
                                                   String rootFileName,
                                                   WorkspaceConnection workspaceConnection) throws Exception{
        log.debug("com.ralnoro.ets.creditrisk.actions.RenderDatasetAction.createEditingDataset()...START");
        
        // The two-level name "lib.file" is checked against a pattern constant before it is put
        // into submitted code; a name that does not match stops the request with a
        // ServletException.
        String srcDsName = libName + "." + rootFileName;
        if(!srcDsName.matches(CRMBConstants.SAS_DATASET_NAME_REGEX_PATTERN)){
            throw new ServletException("libname and file do not name a SAS data set");
        }
        // The millisecond clock gives each edit session its own copy name, e.g. "EditDs_123456".
        String tmpName = "EditDs_" + System.currentTimeMillis();

        copyDataset(crSession, srcDsName, tmpName, workspaceConnection);
        
        DataSetTableModel dsTableModel = new DataSetTableModel("WORK", tmpName, true, request.getLocale(), true);
        sas_JDBCConnection = workspaceConnection.getJDBCConnection();
        log.debug("Init'ing table");
        // init must run before getQueryString is used for the adapter below.
        dsTableModel.init(sas_JDBCConnection);
        log.debug("Making model adapter");
        // The adapter is stored under the SortableTableModelAdapter key, where
        // freeOldJdbcTableModelAdapter finds it by its type and closes it.
        JDBCToTableModelAdapter jdbcTableModel = new JDBCToTableModelAdapter(sas_JDBCConnection, 
                dsTableModel.getQueryString());
        jdbcTableModel.setReadOnly(true);
        crSession.put(SortableTableModelAdapter.class.getName(), jdbcTableModel);
        // The two names tie an edit together: changeData updates the temporary copy and, after
        // commit, copies it back to the source name.
        crSession.put("datasetEditDsNameTmp", tmpName);
        crSession.put("datasetEditDsNameSrc", srcDsName);
        
        log.debug("com.ralnoro.ets.creditrisk.actions.RenderDatasetAction.createEditingDataset()...END");
        return dsTableModel;
    }

    /**
     * Builds a read-only model over lib.file, fills it, wraps it in a case-sensitive sortable
     * adapter and stores both objects in the session.
     */
    private DataSetTableModel createReadOnlyDataset(CreditRiskSession crSession, 
            HttpServletRequest request, 
            Connection sas_JDBCConnection, 
            String libName, 
            String rootFileName,
            WorkspaceConnection workspaceConnection) throws Exception{

        log.debug("RenderDatasetAction.createReadOnlyDataset()..[libName=" + libName + ", rootFileName=" + rootFileName + "]");
        FixSortTableModel fixSortTM;
        // Drops any editing names, so a read-only view leaves no temporary copy recorded for
        // changeData.
        freeOldEditableRefs(crSession);
        //create the VIEW
        DataSetTableModel dsTableModel = new DataSetTableModel(libName, rootFileName, true, request.getLocale(), false);
        // The library's path is read from the session under the library name itself and assigned
        // through the workspace data service before the model queries the library.
        String path = (String) crSession.get(libName);
        log.debug("RenderDatasetAction.createReadOnlyDataset()..libName=" + libName);
        log.debug("RenderDatasetAction.createReadOnlyDataset..path=" + path);        
        CRMBConnectionManager crmbConnectionManager = crSession.getCrmbConnectionManager();
        crmbConnectionManager.assignLibRef(libName, path, workspaceConnection.getWorksapceService().getDataService(null));
        LanguageServiceInterface languageService = workspaceConnection.getWorksapceService().getLanguageService(null);
        log.debug("RenderDatasetAction.createReadOnlyDataset()..workspaceConnection=" + workspaceConnection);
        // Submits a fixed macro call through the connection manager on the same workspace before
        // the query runs.
        crmbConnectionManager.submitMacro(languageService, "%criskm_set_res_paths(config_set=config_value)", true);

        sas_JDBCConnection = workspaceConnection.getJDBCConnection();
        // init comes first, then prepareAndExecuteQuery fills the model with rows.
        dsTableModel.init(sas_JDBCConnection);
        //populate it...
        dsTableModel.prepareAndExecuteQuery(sas_JDBCConnection);
        fixSortTM = new FixSortTableModel(dsTableModel);
        fixSortTM.setCaseSensitive(true);
        // Each column gets the comparator the model supplies for that column index, keyed by
        // column name.
        for(int i = 0; i < dsTableModel.getColumnCount(); i++){
            log.debug("D setting up column comparator for col " + String.valueOf(i));
            log.debug(dsTableModel.getColumnName(i));
            fixSortTM.setColumnComparator(dsTableModel.getColumnName(i),
                                          dsTableModel.getFormatComparator(i));
        }
        // The DataSetTableModel entry is what execute later reads to decide whether
        // doExistingDataset can run.
        crSession.put(SortableTableModelAdapter.class.getName(), fixSortTM);
        crSession.put(DataSetTableModel.class.getName(), dsTableModel);
        log.debug("com.ralnoro.ets.creditrisk.actions.RenderDatasetAction.createReadOnlyDataset()...END");
        return dsTableModel;
    }
    
    /**
     * Forwards to the full version with no workspace connection.
     */
    private DataSetTableModel createReadOnlyDataset(CreditRiskSession crSession, 
            HttpServletRequest request, 
            Connection sas_JDBCConnection, 
            String libName, 
            String rootFileName) throws Exception{
        
        return createReadOnlyDataset(crSession, request, sas_JDBCConnection, libName, rootFileName, null);
    }
    
    /**
     * Forwards to the full version with neither a JDBC connection nor a workspace connection.
     */
    private DataSetTableModel createReadOnlyDataset(CreditRiskSession crSession, 
            HttpServletRequest request, 
            String libName, 
            String rootFileName) throws Exception{
        
        return createReadOnlyDataset(crSession, request, null, libName, rootFileName, null);
    }
    
    /**
     * Forwards to the full version with no JDBC connection; the full version fetches one from
     * workspaceConnection.
     */
    private DataSetTableModel createReadOnlyDataset(CreditRiskSession crSession, 
            HttpServletRequest request, 
            String libName, 
            String rootFileName,
            WorkspaceConnection workspaceConnection) throws Exception{
        
        return createReadOnlyDataset(crSession, request, null, libName, rootFileName, workspaceConnection);
    }
    
    /**
     * Runs the model's query again and, from the first row's metadata, records the first column as
     * the id column and the last as the editable column, storing the result as
     * "datasetEditStructure". With five columns the id is model index 0 (JDBC column 1) and the
     * editable field is index 4 (JDBC column 5).
     */
    private RenderDatasetStruct setupRenderDatasetStruct(CreditRiskSession crSession, 
                                                         HttpServletRequest request, 
                                                         String libName, 
                                                         String rootFileName,
                                                         DataSetTableModel dsTableModel,
                                                         Connection conn) throws Exception{
        
        log.debug("com.ralnoro.ets.creditrisk.actions.RenderDatasetAction.setupRenderDatasetStruct()...START");
        
        RenderDatasetStruct rds = new RenderDatasetStruct();
    
        Statement stateRO = null;
        ResultSet rs = null;
        
        try{
            stateRO = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            rs = stateRO.executeQuery(dsTableModel.getQueryString());
            // An empty result counts as no access, just like a failing query.
            if(rs.next()){  //look at first row
                ResultSetMetaData rsMeta = rs.getMetaData();
                //NOTE: JDBC metadata is 1-based, therefore all resultsetmetadata indexes are offset by one
                rds.setModelIndexId(0);  //first col
                rds.setModelIndexEditableField(rsMeta.getColumnCount() - 1); //last col
                rds.setColumnLabelId(rsMeta.getColumnLabel(rds.getModelIndexId() + 1));
                rds.setColumnLabelEditableField(rsMeta.getColumnLabel(rds.getModelIndexEditableField() + 1));
                rds.setColumnNameId(rsMeta.getColumnName(rds.getModelIndexId() + 1));
                rds.setColumnNameEditableField(rsMeta.getColumnName(rds.getModelIndexEditableField() + 1));
            }else{
                throw new Exception(MessageFormat.format(crSession.getRB().getString("errors.datasetnoaccess.fmt"), libName, rootFileName  ));
            }
        }catch(Exception e){
            log.error("RenderDatasetAction.setupRenderDatasetStruct(crSession, request, libName, rootFileName, dsTableModel, conn).." + e.getMessage() );
            throw new Exception(MessageFormat.format(crSession.getRB().getString("errors.datasetnoaccess.fmt"), libName, rootFileName  ));
        }finally{
            if(rs != null){
                rs.close();
                rs = null;
            }
            if(stateRO != null){
                stateRO.close();
                stateRO = null;
            }
        }
        crSession.put("datasetEditStructure", rds);
        log.debug("com.ralnoro.ets.creditrisk.actions.RenderDatasetAction.setupRenderDatasetStruct()...END");
        return rds;
    }
    
    /**
     * Same column detection on the session's own JDBC connection, closing the result set and
     * statement before it returns or throws.
     */
    private RenderDatasetStruct setupRenderDatasetStruct(CreditRiskSession crSession, 
            HttpServletRequest request, 
            String libName, 
            String rootFileName,
            DataSetTableModel dsTableModel) throws Exception{
        
        RenderDatasetStruct rds = new RenderDatasetStruct();
        Connection sas_JDBCConnection = crSession.getConnection();
        //--- ID and EDITABLEFIELD -----------
        Statement stateRO = sas_JDBCConnection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        ResultSet rs = stateRO.executeQuery(dsTableModel.getQueryString());
        if(rs.next()){  //look at first row
            ResultSetMetaData rsMeta = rs.getMetaData();
            //NOTE: JDBC metadata is 1-based, therefore all resultsetmetadata indexes are offset by one
            rds.setModelIndexId(0);  //first col
            rds.setModelIndexEditableField(rsMeta.getColumnCount() - 1); //last col
            rds.setColumnLabelId(rsMeta.getColumnLabel(rds.getModelIndexId() + 1));
            rds.setColumnLabelEditableField(rsMeta.getColumnLabel(rds.getModelIndexEditableField() + 1));
            rds.setColumnNameId(rsMeta.getColumnName(rds.getModelIndexId() + 1));
            rds.setColumnNameEditableField(rsMeta.getColumnName(rds.getModelIndexEditableField() + 1));
            rs.close();
            stateRO.close();
            
            crSession.put("datasetEditStructure", rds);
            return rds;
        }
        rs.close();
        stateRO.close();
        throw new Exception(MessageFormat.format(crSession.getRB().getString("errors.datasetnoaccess.fmt"), libName, rootFileName  ));
    }

    /**
     * Writes the rows the user changed into the temporary edit copy, then commits and copies that
     * copy back over the source data set. Returns true if any row differed from its original
     * value, even if its update failed.
     */
    private boolean changeData(CreditRiskSession crSession, HttpServletRequest request) throws Exception {
        //--- SQL Update Code ----------
        int i = 0;
        boolean doCommit = false;
        String tmpDsName = null;
        // String.valueOf turns a missing parameter into the text "null", which together with an
        // empty value ends the row loop below.
        String el; String elOrig = String.valueOf(request.getParameter(HIDDEN_ROW_DATA_PREFIX_FOR_ORIG_DATA + i));
        String colNameEditedField = request.getParameter(HIDDEN_ROW_NAME_EDIT_FIELD);
        String colNameIdField = request.getParameter(HIDDEN_ROW_NAME_ID_FIELD);
        RenderDatasetStruct rds = (RenderDatasetStruct) crSession.get("datasetEditStructure");
        String idColVal;
        Connection sas_JDBCConnection = null;
        Statement state = null;
        String sql;
        while(!elOrig.equals("null") && elOrig.length() > 0 ){
            el = String.valueOf(request.getParameter(HIDDEN_ROW_DATA_PREFIX + i));
            // Values are compared after trimming, so a change in leading or trailing blanks alone
            // is not saved.
            if(!el.trim().equals(elOrig.trim())){
                try{
                    idColVal = String.valueOf(request.getParameter(HIDDEN_ROW_DATA_PREFIX_FOR_ID_COL + i));
                    // The statement is created on the first changed row only, so a submission
                    // without changes opens no statement and commits nothing.
                    if(state == null){
                        freeOldJdbcTableModelAdapter(crSession);
                        sas_JDBCConnection = crSession.getConnection(); //need to ensure connection active
                        state = sas_JDBCConnection.createStatement();
                        tmpDsName = String.valueOf(crSession.get("datasetEditDsNameTmp"));
                    }
                    // The column names come from the request and go into the SQL text, so they
                    // must match the recorded editable and id columns; otherwise the SQLException
                    // is caught below like a failed update.
                    if(rds == null || !rds.getColumnNameEditableField().equalsIgnoreCase(colNameEditedField)
                            || !rds.getColumnNameId().equalsIgnoreCase(colNameIdField)){
                        throw new SQLException("Only the id and editable columns of the data set can be named.");
                    }
                    // Single quotes are doubled inside the literals, e.g. O'Brien becomes
                    // 'O''Brien', giving e.g. "Update EditDs_123 Set AMOUNT = '10' Where ID =
                    // '7'".
                    sql = "Update " + tmpDsName + " Set " + colNameEditedField + " = " + "'" + el.replace("'", "''") + "'";
                    sql += " Where " + colNameIdField + " = " + "'" + idColVal.replace("'", "''")  + "'";
                    log.debug("Executing sql: " + sql);
                    state.executeUpdate(sql);
                    log.debug("Finished sql");
                }catch(SQLException e){
                    log.debug("SQL Exception while updating the dataset: ", e);
                    String errMsg = MessageFormat.format(crSession.getRB().getString("errors.updatedatasetsqlexception.fmt"), e);
                    String titleMsg = crSession.getRB().getString("common.title.err.txt");
                    String iconUrl = request.getContextPath() + "/images/risk/MessageError.gif";
                    crSession.put("messageStructure", new MessageStruct(titleMsg, errMsg, iconUrl, "errorMessageBox", 0L));
                }
                doCommit = true;
            }
            // The index is incremented before the next parameter name is built, so row 0 is
            // followed by orig_row_1.
            elOrig = String.valueOf(request.getParameter(HIDDEN_ROW_DATA_PREFIX_FOR_ORIG_DATA + ++i));
        }
        if(state != null){
            state.close();
        }
        // After the commit the edit copy replaces the source, the editing names are dropped so the
        // next view is read-only, and the cached "_DomesticCurrency" entry is removed from the
        // session.
        if(doCommit){
            log.debug("Committing changes");
            sas_JDBCConnection.commit();
            copyDataset(crSession, tmpDsName, String.valueOf(crSession.get("datasetEditDsNameSrc")));
            freeOldEditableRefs(crSession);
            crSession.remove("_DomesticCurrency");
            freeOldJdbcTableModelAdapter(crSession);
            log.debug("Committed changes");
        }
        //--- END SQL update
        return doCommit;
    }
    
    /**
     * Removes the stored table view from the HTTP session and flushes it from the provider;
     * nothing happens when no view is stored.
     */
    private void freeTableViewAndFlushActionProvider(HttpSession session, HttpActionProvider actionProvider) throws Exception{
        log.debug("< freeTableViewAndFlushActionProvider()");
        Object tv = session.getAttribute(RENDER_DATASET_TABLE);
        if(tv != null){
            log.debug("Removing old table view");
            session.removeAttribute(RENDER_DATASET_TABLE);
            actionProvider.flush(tv);
        }
        log.debug("> freeTableViewAndFlushActionProvider()");
    }

    /**
     * Closes and removes the session's table model only when it is a JDBCToTableModelAdapter; a
     * sortable read-only model or an absent entry is left alone. A failure while closing is logged
     * and removal is still attempted.
     */
    public static void freeOldJdbcTableModelAdapter(CreditRiskSession crSession){
        Object model = crSession.get(SortableTableModelAdapter.class.getName());
        if(model instanceof JDBCToTableModelAdapter){
            log.debug("Removing old table model");
            try{
                ((JDBCToTableModelAdapter)model).close();
            }catch(Exception e){
                log.debug("Exception closing the dataset model: ", e);
            }finally{
                try{
                    crSession.remove(SortableTableModelAdapter.class.getName());
                }catch(Exception e){
                    log.debug("Exception removing the dataset model: ", e);
                }
            }
        }
    }
    
    /**
     * Same cleanup for a plain HttpSession, reading and removing the model as a session attribute.
     */
    public static void freeOldJdbcTableModelAdapter(HttpSession crSession){
        Object model = crSession.getAttribute(SortableTableModelAdapter.class.getName());
        if(model instanceof JDBCToTableModelAdapter){
            log.debug("Removing old table model");
            try{
                ((JDBCToTableModelAdapter)model).close();
            }catch(Exception e){
                log.debug("Exception closing the dataset model: ", e);
            }finally{
                try{
                    crSession.removeAttribute(SortableTableModelAdapter.class.getName());
                }catch(Exception e){
                    log.debug("Exception removing the dataset model: ", e);
                }
            }
        }
    }
    
    /**
     * Removes the temporary and source names of an edit; a failure is only logged.
     */
    public static void freeOldEditableRefs(CreditRiskSession crSession){
        try{
            crSession.remove("datasetEditDsNameTmp");
            crSession.remove("datasetEditDsNameSrc");
        }catch(Exception e){
            log.debug("Error freeing old editable table references.", e);
        }
        
    }
    
    /**
     * A request is navigation if the base class says so, or if CMDID holds a value other than
     * empty, "Changed", "No Change" or "Should Edit"; such requests go straight to the table
     * action provider.
     */
    protected boolean isNavigation(HttpServletRequest request)
    throws Exception{
      if(super.isNavigation(request)){
          return true;
      }
      String val = request.getParameter(HIDDEN_DATA_CMDID);
      if(val == null || val.length() == 0 || 
              (DATA_CHANGED.equals(val)) ||
              (DATA_CHANGED_NOT.equals(val)) ||
              (DATA_SHOULD_BE_EDITED.equals(val))
              ){
          return false;
      }
      return true;
    }
 
    /**
     * Routes a request to release handling, table navigation, a new data set or the data set
     * already in the session, in that order.
     */
    public ActionForward execute(
                    ActionMapping mapping, 
                    ActionForm form, 
                    HttpServletRequest request, 
                    HttpServletResponse response)
              throws Exception{
        log.debug("com.ralnoro.ets.creditrisk.actions.RenderDatasetAction.execute()...START");
        ActionForward forward = null;
        ActionForward forwardSuper = null;
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
    
        // In debug mode every request parameter is printed to standard error rather than to the
        // logger.
        if(log.isDebugEnabled()) {
          Enumeration parameterNames = request.getParameterNames();
          while(parameterNames.hasMoreElements()){
              String param = parameterNames.nextElement().toString();
              String val = " Param: " + param + " Values: ";
              String[] vals = request.getParameterValues(param);
              for(int i = 0; i<vals.length; i++){
                  val += vals[i] + ", ";
              }
              System.err.println(val);
          }
        }
        // Release requests are handled only by the base class's execute.
        if(isRelease(request)) {
          forwardSuper = super.execute(mapping, form, request, response);
          forward = forwardSuper;
          log.debug("RenderDatasetAction.execute(mapping, form, request, response)..");
          return forward;
        }
        crSession.remove(RenderDatasetAction.RENDER_DATASET_IS_NAV);
        
        // The provider writes its response through the response writer; the forward to viewDataset
        // then renders the page around it.
        if(isNavigation(request)) {
          log.debug(" isNavigation() is true");
          HttpActionProvider tableActionProvider = getTableActionProvider(request);
          tableActionProvider.executeCommand(request, response, response.getWriter());
          crSession.put(RENDER_DATASET_IS_NAV, "true");
          forward = mapping.findForward("viewDataset");
          log.debug("com.ralnoro.ets.creditrisk.actions.RenderDatasetAction.execute()...END");
          return forward;
        }
        
        DataSetTableModel previousDatasetTableModel = (DataSetTableModel)crSession.get(DataSetTableModel.class.getName());
        //start:: check if a new dataset needs to be created...
        boolean newDatasetRequested = true;
        // A non-null root name means the request names a file, which takes priority over any model
        // already in the session.
        String requestedFile = getRequestedFileName(request);
        log.debug("execute: requestedFile is " + requestedFile);
        if(requestedFile != null){
            log.debug("doing new dataset");
            forward = doNewDataset(mapping, form, request, response);
        }else{
            if(previousDatasetTableModel != null){
                log.debug("doing existing dataset");
                forward = doExistingDataset(previousDatasetTableModel, mapping, form, request, response);
            }else{
                log.error("Not enough info to create new dataset, and no previously existing dataset. Returning superclass forward.");
                // forwardSuper is still null on this path, so execute returns a null forward.
                forward = forwardSuper;
            }
        }
        //end:: check if a new dataset needs to be created...
        log.debug("> execute()");
        return forward;
        
    }
    
    /**
     * Applies cancel, count, paging, filter and column choices to the model kept in the session
     * and chooses between viewDataset and view_dataset_filter. Every return path closes the
     * workspace connection it opened.
     */
    private ActionForward doExistingDataset(DataSetTableModel previousDatasetTableModel, 
                                            ActionMapping mapping, 
                                            ActionForm form, 
                                            HttpServletRequest request, 
                                            HttpServletResponse response) throws Exception{
        
        log.debug("com.ralnoro.ets.creditrisk.actions.RenderDatasetAction.doExistingDataset()...START");
        ActionForward forward = null;
        List finalWhereVals;
        List finalWhereVars;
        List finalWhereOps;
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        WorkspaceConnection workspaceConnection = crSession.getCrmbConnectionManager().getWorkspaceConnection();
        Connection connection = workspaceConnection.getJDBCConnection();
        
        //cancel Filter
        boolean cancelFilter = (request.getParameter(RenderDatasetAction.class.getName() + ".cancelFilter") != null);
        if(cancelFilter && previousDatasetTableModel != null){
            log.debug("cancelFilter invoked");
            previousDatasetTableModel.reset(connection);
            forward = mapping.findForward("viewDataset");
            log.debug("> doExistingDataset()");
            workspaceConnection.close();
            return forward;
        }
        //end cancel Filter
        
        //view dataset filter is current...
        if(!cancelFilter && previousDatasetTableModel != null){
            DataSetSummary summary = previousDatasetTableModel.getSummary();
            
            //get the number of where fields, if it exists in the session.
            Integer numWhereFields = (Integer) crSession.get(RenderDatasetAction.class.getName() + ".numWhereFields");
            if(numWhereFields == null){
                numWhereFields = new Integer(3);
                crSession.put(RenderDatasetAction.class.getName() + ".numWhereFields", numWhereFields);
            }
            
            //initial call to the view_dataset_filter JSP...
            if(request.getParameter("view_dataset_filter") != null){
                forward = mapping.findForward("view_dataset_filter");
                log.debug("> doExistingDataset()");
                workspaceConnection.close();
                return forward;
            }
            
            // doCount asks the summary to count the rows over the live connection and then shows
            // the table again.
            if(request.getParameter("doCount") != null){
                if(summary != null){
                    summary.countRows(connection);
                } else { 
                   log.error("==========ERROR=========Summmary is null RenderDatasetAction.doExistingDataset()..");
                   // prevent npe
                }
                forward = mapping.findForward("viewDataset");
                log.debug("> doExistingDataset()");
                workspaceConnection.close();
                return forward;
            }
            
            
            //-------------
            boolean stayOnFilterPage = false;
            // Each incrementNumWhereFields request adds one filter row, e.g. 3 becomes 4 so
            // whereVar0 through whereVar3 are read, and keeps the user on the filter page.
            if(request.getParameter("incrementNumWhereFields") != null){
                stayOnFilterPage = true;
                int numWF = numWhereFields.intValue(); numWF++;
                numWhereFields = new Integer(numWF);
                crSession.put(RenderDatasetAction.class.getName() + ".numWhereFields", numWhereFields);
            }
            
            String startRowString = request.getParameter("startRow");
            log.debug("startRowString is " + startRowString);
            // Integer.valueOf throws NumberFormatException for a startRow that is not a whole
            // number.
            if(startRowString != null){
                Integer startRow = Integer.valueOf(startRowString);
                log.debug("Setting start row number to " + startRow);
                previousDatasetTableModel.getSummary().setStartRowNumber(startRow); 
            }
            
            //---where query stuff
            List whereVars = new ArrayList();
            List whereOps = new ArrayList();
            List whereVals = new ArrayList();
            List analyVars = new ArrayList();
            List classVars = new ArrayList();
            
            // For each filter row with a chosen variable, the first such variable becomes the
            // classification variable and later ones analysis variables; every variable also goes
            // into whereVars.
            for(int i = 0; i < numWhereFields.intValue(); i++){  //getting the var and verifying its not blank...
                String whereVar = request.getParameter("whereVar" + i);
                if(whereVar != null && !whereVar.equals("_blank_")){
                    String varValueQuery = request.getParameter("findPossibleValues" + i);
                    // The model is asked for the possible values of the variable, passing it the
                    // request and response, and the user stays on the filter page.
                    if(varValueQuery != null){ //user asked for values of this var....
                        stayOnFilterPage = true;
                        previousDatasetTableModel.findPossibleValues(whereVar, request, response, true, connection);
                    }
                    if (classVars.size() == 0) {
                        classVars.add(whereVar);
                    } else {
                        analyVars.add(whereVar);
                    }
                    whereVars.add(whereVar);
                    if(request.getParameter("whereVal" + i + "Text") != null){
                        String whereVal = request.getParameter("whereVal" + i + "Text").trim();
                        // An empty value becomes a null test, e.g. whereVar0=REGION with an empty
                        // text and operator "<>" gives REGION, "is not" and "".
                        if("".equals(whereVal)){
                            whereVals.add(whereVal);
                            String whereOp = request.getParameter("whereOperator" + i);
                            if("<>".equals(whereOp)){
                                whereOps.add("is not"); //whereClause --> where (colname is not NULL)
                            }else{
                                whereOps.add("is"); //whereClause --> where (colname is NULL)
                            }
                        }else{
                            // A non-empty value keeps the submitted operator, or "=" when none was
                            // sent.
                            whereVals.add(whereVal);
                            String whereOp = request.getParameter("whereOperator" + i);
                            if(whereOp != null){
                                whereOps.add(whereOp);
                            }else{
                                whereOps.add("=");  //default?
                            }
                        }
                    }else{
                        log.debug("whereVar" + i + "=" + whereVar + " is present, but not corresponding whereVal");
                        // A variable without a value parameter is dropped from whereVars only, so
                        // whereVars and whereVals stay the same length while the variable remains
                        // a class or analysis variable.
                        whereVars.remove(whereVar);
                    }
                }
                
            }
            previousDatasetTableModel.setWhereVars(whereVars);
            log.debug("RenderDatasetAction.doExistingDataset()..summary=" + summary);
            
            summary.setWhereOperators(whereOps);
            previousDatasetTableModel.setWhereVals(whereVals);
            // With no variable chosen, both variable lists are set to empty arrays.
            int numVars = analyVars.size() + classVars.size(); 
            
            if ( numVars > 0) {
               log.debug("About to set analysis vars and class vars on DSTM");
               previousDatasetTableModel.setAnalysisVars(analyVars);
               previousDatasetTableModel.setClassificationVars(classVars);
            } else {
               log.debug("No columns selected by user to display");
               previousDatasetTableModel.setAnalysisVars(new String[] {});
               previousDatasetTableModel.setClassificationVars(new String[] {});
            }
            
            // If all columns are requested for display, select all columns
            String displayColumnSwitch = request.getParameter("displayColumns");
            // Only the exact value "all" forces every column into the query; any other value
            // clears that flag.
            if ( displayColumnSwitch != null && displayColumnSwitch.equals("all")) {
               log.debug("resetting query columns returned prior to execution summary="+summary);
               summary.setForceSelectAllColumns(true);
            } else {
               summary.setForceSelectAllColumns(false);
            }
            
            /* Start data type check*/
            finalWhereVals = summary.getWhereValues();
            finalWhereVars = summary.getWhereVars();
            finalWhereOps = summary.getWhereOperators();
            ResourceBundle rb = Config.getRB(); 
            // Each filter is checked twice: a character-only operator on a non-character column
            // fails first, then a value that the column's definition cannot parse for the request
            // locale fails. Either failure returns to the filter page with a message.
            for(int i = 0; i < finalWhereVars.size(); i++){
                String colLabel = summary.getVariableDef( finalWhereVars.get(i).toString()).getLabel();
                // The message names the column by its label, or by its name when the label is null
                // or empty.
                if (colLabel == null || "".equals(colLabel)) {
                  colLabel = summary.getVariableDef( finalWhereVars.get(i).toString()).getName(); // use variable name   
                }            
                if (( finalWhereOps.size() > i) && 
                     DataSetSummary.isCharacterDataRequired(finalWhereOps.get(i).toString()) 
                    && !summary.isCharacterData(finalWhereVars.get(i).toString())){
                    String message=RbUtil.getString(rb, "errors.wherequery.operator.requires.character.data.fmt.txt",colLabel);
                    String titleMsg = rb.getString("common.title.err.txt");
                    String iconUrl = request.getContextPath() + "/images/risk/MessageError.gif";
                    crSession.put("messageStructure", new MessageStruct(titleMsg, message, iconUrl, "errorMessageBox", 0L));
                    workspaceConnection.close();
                    return mapping.findForward("view_dataset_filter");
                }
                try {
                    summary.getVariableDef( finalWhereVars.get(i).toString()).parseObject( finalWhereVals.get(i).toString(), 
                                                                                     request.getLocale());
                }catch (ParseException pe){
                    String message=RbUtil.getString(rb, "errors.wherequery.column.requires.numeric.data.fmt.txt",colLabel);
                    String titleMsg = rb.getString("common.title.err.txt");
                    String iconUrl = request.getContextPath() + "/images/risk/MessageError.gif";
                    crSession.put("messageStructure", new MessageStruct(titleMsg, message, iconUrl, "errorMessageBox", 0L));
                    workspaceConnection.close();
                    return mapping.findForward("view_dataset_filter");
                }
            }            
            /* End data type check*/            
                        
            if(stayOnFilterPage){
                forward = mapping.findForward("view_dataset_filter");
            }else{
                forward = mapping.findForward("viewDataset");
                previousDatasetTableModel.prepareAndExecuteQuery(connection);
            }
        }
        log.debug("> doExistingDataset()");
        workspaceConnection.close();
        log.debug("com.ralnoro.ets.creditrisk.actions.RenderDatasetAction.doExistingDataset()...END");
        return forward;
    }
    
    /**
     * Returns the file name without its last extension, e.g. "losses.dat" gives "losses", when the
     * request has path and file or libname and file; otherwise returns null. A file name with no
     * '.' makes substring throw StringIndexOutOfBoundsException. The connection belongs to the
     * caller.
     */
    private String getRequestedFileName(HttpServletRequest request,
            WorkspaceConnection workspaceConnection) throws Exception{
        
        log.debug("com.ralnoro.ets.creditrisk.actions.RenderDatasetAction.getRequestedFileName(request, workspaceConnection)...START");
        
        
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
                
        WorkspaceServiceInterface workspace = workspaceConnection.getWorksapceService();
        
        workspace.getFileService();
        String path = null, file = null, rootFileName = null, libName = null;
        
        path = request.getParameter("path");
        file = request.getParameter("file");
        libName = request.getParameter("libname"); //OR LIBNAME AND FILENAME 
        
        if(path != null && file != null){
            log.debug("RenderDatasetAction.getRequestedFileName(request)..path = " + path + "; file = " + file);
            // In the path case the library name comes from the session's mapping of paths to
            // dynamic library names on this connection, but only the root name is returned.
            rootFileName = file.substring(0, file.lastIndexOf('.'));
            libName = crSession.getDynLibNameForPath(path, workspaceConnection);
        }else if(libName != null && file != null){
            log.debug("libName = " + libName + "; file = " + file);
            
            // In the libname case the library's path is only looked up and logged.
            String libPath = crSession.getPathForPermLibName(libName, workspace);
            log.debug("lib path = " + libPath);
            rootFileName = file.substring(0, file.lastIndexOf('.'));
        }
        log.debug("com.ralnoro.ets.creditrisk.actions.RenderDatasetAction.getRequestedFileName()...END " +
                "returning rootFileName=" + rootFileName);
        return rootFileName;
        
    }
    
    /**
     * Same resolution as the version above, but on a connection it takes from the connection
     * manager and closes itself; execute uses it only to decide whether a new data set is
     * requested.
     */
    private String getRequestedFileName(HttpServletRequest request) throws Exception{
        log.debug("com.ralnoro.ets.creditrisk.actions.RenderDatasetAction.getRequestedFileName()...START");
        
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        WorkspaceConnection workspaceConnection = crSession.getCrmbConnectionManager().getWorkspaceConnection();
        WorkspaceServiceInterface workspace = workspaceConnection.getWorksapceService();
        
        workspace.getFileService();
        String path = null, file = null, rootFileName = null, libName = null;
        
        path = request.getParameter("path");
        file = request.getParameter("file");
        libName = request.getParameter("libname"); //OR LIBNAME AND FILENAME 
        
        if(path != null && file != null){
            log.debug("RenderDatasetAction.getRequestedFileName(request)..path = " + path + "; file = " + file);
            rootFileName = file.substring(0, file.lastIndexOf('.'));
            libName = crSession.getDynLibNameForPath(path, workspaceConnection);
        }else if(libName != null && file != null){
            log.debug("libName = " + libName + "; file = " + file);
            
            String libPath = crSession.getPathForPermLibName(libName, workspace);
            log.debug("lib path = " + libPath);
            rootFileName = file.substring(0, file.lastIndexOf('.'));
        }
        log.debug("com.ralnoro.ets.creditrisk.actions.RenderDatasetAction.getRequestedFileName()...END " +
                "returning rootFileName=" + rootFileName);
        workspaceConnection.close();
        return rootFileName;
    }

    /**
     * Opens the data set named by the request in modifiable mode when mod is "1" and in read-only
     * mode otherwise, on one workspace connection that is closed before returning.
     */
    private ActionForward doNewDataset(ActionMapping mapping, 
                                       ActionForm form, 
                                       HttpServletRequest request, 
                                       HttpServletResponse response) throws Exception{
        
        ActionForward forward = mapping.findForward("viewDataset");
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        WorkspaceConnection workspaceConnection = crSession.getCrmbConnectionManager().getWorkspaceConnection();
        WorkspaceServiceInterface workspace = workspaceConnection.getWorksapceService(); 
        workspaceConnection.getJDBCConnection();
        workspace.getFileService();
        String path = null, file = null, rootFileName = null, libName = null, mod = null;
        String rptName = null;
        String toplevel = null;
        
        path = request.getParameter("path");
        file = request.getParameter("file");
        libName = request.getParameter("libname"); //OR LIBNAME AND FILENAME 
        mod = request.getParameter("mod");
        rptName = request.getParameter("rptName");
        toplevel = request.getParameter("toplevel");
        
        rootFileName = getRequestedFileName(request, workspaceConnection);
        // With path and file the library name is replaced by the dynamic library mapped to that
        // path, so libname is used only when no path is sent.
        if(path != null && file != null){
            libName = crSession.getDynLibNameForPath(path, workspaceConnection);
        }
        
        log.debug("RenderDatasetAction.doNewDataset(mapping, form, request, response)..");
        // A request with neither path and file nor libname and file cannot be shown, so it stops
        // with a ServletException that lists the three values.
        if(rootFileName == null){
            String msg = "rootFile is null: " + path + "," + file + "," + libName;
            log.error(msg);
            throw new ServletException(msg);
        }
        
        // Without a report name the file name is used as the title, e.g. "losses.dat".
        if(rptName == null){
            log.debug("rptName is null");
            rptName = file;
        }
        
        if(("1".equals(mod))){
            log.debug(" a: dataset is to be modified!");
            boolean modifiableDatasetProcessed = processModifiableDataset(crSession, request, rootFileName,
                                                        path, file, libName, rptName, toplevel, workspaceConnection);
            
            //If modifiableDatasetProcessed is true, then we must refresh the main frame.
            //this occurs when data has been changed.  If we do not refresh the main frame, then
            //the dataset session objects are released, but the user still sees the -old- data, (unchanged).
            //Note: We also do NOT forward to the viewDataset page to prevent double execution of the DSTM model.
            if(modifiableDatasetProcessed){
                forward = mapping.findForward("refreshMain");
            }
            
        }else{
            log.debug(" b: dataset is NOT to be modified.");
            processReadOnlyDataset(crSession, request, rootFileName, 
                                   path, file, libName, rptName, toplevel, workspaceConnection);
        }
        
        workspaceConnection.close();
        return forward;
    }

    /**
     * Only logs the class name at debug level; it opens and releases nothing.
     */
    protected void release(ActionMapping map,
                              ActionForm form,
                              HttpServletRequest request,
                              HttpServletResponse response)
                               throws java.lang.Exception{
           if(log.isDebugEnabled()){
              log.debug("release called: " + this.getClass().getName());
           }
       }     
}
