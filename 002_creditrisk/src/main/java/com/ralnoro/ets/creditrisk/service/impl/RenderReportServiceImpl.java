/*
 * Service layer for rendering dataset reports; it delegates connections, macro submission, libref
 * handling, updates and commits to the injected RenderReportDAO. Most methods borrow a JDBC
 * connection from the DAO, hand it to a DataSetTableModel, DataSetSummary or prepared query to do
 * the work, and close it in a finally block. The session-aware getFixSortTableModel works
 * differently: it opens a workspace connection, submits a resource-path macro for the session's
 * configuration set, and assigns the dataset's library. Only then does it run the query on that
 * workspace's JDBC connection. Table results are wrapped in FixSortTableModel, with a format-aware
 * comparator for every column.
 */
package com.ralnoro.ets.creditrisk.service.impl;

import com.ralnoro.ets.creditrisk.DataSetSummary;
import com.ralnoro.ets.creditrisk.DataSetTableModel;
import com.ralnoro.ets.creditrisk.actions.RenderDatasetStruct;
import com.ralnoro.ets.creditrisk.dao.RenderReportDAO;
import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.ets.creditrisk.helper.HttpUtils;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.service.RenderReportService;
import com.ralnoro.storage.jdbc.JDBCToTableModelAdapter;
import com.ralnoro.svcs.workspace.client.types.AssignLibrefType;
import com.ralnoro.svcs.workspace.client.types.DeassignLibrefType;
import com.ralnoro.swing.models.SortableTableModelAdapter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class RenderReportServiceImpl 
implements RenderReportService
{
	 /**
	  * Injected through setRenderReportDAO; every method dereferences it, so it must be set before
	  * any service call or a NullPointerException follows.
	  */
	 private RenderReportDAO renderReportDAO;
    private final Logger log = Logger.getLogger(RenderReportServiceImpl.class);
    
    @Override
    public void submitMacro(String macroSetResPaths, boolean flushSASLog) throws CRMBException {    	
        renderReportDAO.submitMacro(macroSetResPaths, flushSASLog);
    }
    
    /**
     * Sortable wrapper around a table model that adds a way to drop the recorded sort state.
     */
    public static class FixSortTableModel extends SortableTableModelAdapter {
		private static final long serialVersionUID = 9128132883843597729L;

		public FixSortTableModel(TableModel tm) {
    		super(tm);
    	}
    	
    	/**
    	 * Replaces the inherited sort-state arrays with empty ones, so no column or direction
    	 * stays recorded as sorted.
    	 */
    	public void removeSorting() {
    		sortedDirections = new int[0];
    		sortedColumns = new String[0];
    	}
    }

    public RenderReportDAO getRenderReportDAO() {
        return renderReportDAO;
    }

    public void setRenderReportDAO(RenderReportDAO renderReportDAO) {
        this.renderReportDAO = renderReportDAO;
    }
    
    @Override
    public JDBCToTableModelAdapter getJDBCToTableModelAdapter(DataSetTableModel dsTableModel) throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.service.impl.RenderReportServiceImpl.getJDBCToTableModelAdapter()...START");
        
        JDBCToTableModelAdapter jdbcToTableModelAdapter = null;
        Connection sas_JDBCConnection = null;
    
        try {
            sas_JDBCConnection = renderReportDAO.getConnection();
          
            log.debug("RenderReportServiceImpl.getJDBCToTableModelAdapter(dsTableModel)..Init'ing table");
    
            // init must run first, because the query string handed to the adapter below is read
            // from the model after initialisation.
            dsTableModel.init(sas_JDBCConnection);
    
            log.debug("RenderReportServiceImpl.getJDBCToTableModelAdapter(dsTableModel)..Making model adapter");
    
            jdbcToTableModelAdapter = new JDBCToTableModelAdapter(sas_JDBCConnection, dsTableModel.getQueryString());
        }
        catch(Exception e) {          
            // Any failure is rewrapped with only its message, so the original exception type and
            // stack trace are lost to callers.
            throw new CRMBException(e.getMessage());
        }
       
        finally {
            // Runs on success and failure alike; a SQLException from close() propagates, because
            // the method declares Exception.
            if (sas_JDBCConnection != null) {
                sas_JDBCConnection.close();
                sas_JDBCConnection = null;
            }
        }
    
        log.debug("com.ralnoro.ets.creditrisk.service.impl.RenderReportServiceImpl.getJDBCToTableModelAdapter()...END");
    
        return jdbcToTableModelAdapter;
    }
    
    @Override
    public FixSortTableModel getFixSortTableModel(DataSetTableModel dsTableModel) throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.service.impl.RenderReportServiceImpl.getFixSortTableModel()...START");
        
        FixSortTableModel fixSortTM = null;
            
        Connection sas_JDBCConnection = null;
        
        try {
            sas_JDBCConnection = renderReportDAO.getConnection();
        
            dsTableModel.init(sas_JDBCConnection);
        
            log.debug("RenderReportServiceImpl.getFixSortTableModel() " + dsTableModel.get_libName());
        
            // The query has to run before wrapping, because the column count and names read in the
            // loop come from the executed model.
            dsTableModel.prepareAndExecuteQuery(sas_JDBCConnection);
        
            fixSortTM = new FixSortTableModel(dsTableModel);
        
            // Sorting distinguishes letter case, so "a" and "A" are not treated as equal keys.
            fixSortTM.setCaseSensitive(true);
        
            for(int i = 0; i < dsTableModel.getColumnCount();i++) {
                log.debug("D setting up column comparator for col " + String.valueOf(i));
        
                log.debug(dsTableModel.getColumnName(i));
        
                // Comparators are keyed by column name. For a three-column result, names at
                // indices 0, 1 and 2 each get the comparator the model reports for that index.
                fixSortTM.setColumnComparator(dsTableModel.getColumnName(i), dsTableModel.getFormatComparator(i));
            }
        
            log.debug("com.ralnoro.ets.creditrisk.service.impl.RenderReportServiceImpl.getFixSortTableModel()...END");
        }
        catch(Exception e) {          
            throw new CRMBException(e.getMessage());
        }
       
        finally {
            if (sas_JDBCConnection != null) {
                sas_JDBCConnection.close();
                sas_JDBCConnection = null;
            }
        }
            
        return fixSortTM;
    }
    
    @Override
    public FixSortTableModel getFixSortTableModel(DataSetTableModel dsTableModel, HttpSession session) throws Exception  {
            log.debug("com.ralnoro.ets.creditrisk.service.impl.RenderReportServiceImpl.getFixSortTableModel()...START");

            FixSortTableModel fixSortTM = null;

            Connection sas_JDBCConnection = null;
            WorkspaceConnection workspaceConnection = null;

            try {
                workspaceConnection = renderReportDAO.getWorkspaceConnection();

                String configSet = (String)session.getAttribute("configurationSet");
                // Falls back to "config.set.crd4" when the session has no configurationSet
                // attribute.
                configSet = (configSet != null) ? configSet : "config.set.crd4";

                log.debug("RenderReportServiceImpl.getFixSortTableModel() configSet: " + configSet);

                // The placeholder text is substituted. A session value "config.set.x" yields
                // "%criskm_set_res_paths(config_set=config.set.x)", submitted with the flush flag
                // true on this workspace connection.
                renderReportDAO.submitMacro(workspaceConnection, "%criskm_set_res_paths(config_set=config_value)".replace("config_value", configSet), true);

                log.debug("RenderReportServiceImpl.getFixSortTableModel() got connection now jdbc ");

                // This JDBC connection belongs to the workspace connection; only the workspace
                // connection is closed in finally.
                sas_JDBCConnection = workspaceConnection.getJDBCConnection();
               
                String libName = dsTableModel.get_libName();
                String path = HttpUtils.getPthForGivenDynamicLib(libName, null, session);
    
                // assigns the library on the workspace connection
                if(libName != null && path != null) {
                    // When either the library name or the resolved path is null, no libref is
                    // assigned, and init below still runs against the connection.
                    renderReportDAO.assignLibRef(libName, path, workspaceConnection);
                }

                log.debug("RenderReportServiceImpl.getFixSortTableModel() calling init ");

                dsTableModel.init(sas_JDBCConnection);

                log.debug("RenderReportServiceImpl.getFixSortTableModel() " + libName);

                dsTableModel.prepareAndExecuteQuery(sas_JDBCConnection);

                fixSortTM = new FixSortTableModel(dsTableModel);

                fixSortTM.setCaseSensitive(true);

                int columnCount = dsTableModel.getColumnCount();

                for(int i = 0; i < columnCount;i++) {
                    log.debug("RenderReportServiceImpl.getFixSortTableModel() setting up column comparator for col " + String.valueOf(i));

                    log.debug(dsTableModel.getColumnName(i));
                    fixSortTM.setColumnComparator(dsTableModel.getColumnName(i), dsTableModel.getFormatComparator(i));
                }
            }
            catch (Exception e) {
                // Unlike the single-argument variant, the exception is rethrown unchanged after
                // printing, keeping its type.
                e.printStackTrace();
                throw e;
            } 
            finally {
                // Closing the workspace connection here ends the session used for the macro, the
                // libref and the query.
                if (workspaceConnection != null) {
                    workspaceConnection.close();
                }
            }

            log.debug("RenderReportServiceImpl.getFixSortTableModel() END fixSortTM=" + fixSortTM);

            return fixSortTM;
    }
    
    @Override
    public void assignLibRef(String currLibNameStr,
                             String currLibPathStr,                              
                             boolean addToListOfAssignedRefs) {
        log.debug("com.ralnoro.ets.creditrisk.service.impl.RenderReportServiceImpl.assignLibRef()...START [currLibNameStr=" 
            + currLibNameStr + ", currLibPathStr=" + currLibPathStr
            + ", addToListOfAssignedRefs=" + String.valueOf(addToListOfAssignedRefs) + "]");
        
        // Kept in its own try block, so a failed deassign is logged and the assignment below is
        // still attempted.
        try{          
            DeassignLibrefType deAssignLibrefType = new DeassignLibrefType();         
            deAssignLibrefType.setLibrefName(currLibNameStr);
            
            renderReportDAO.deassignLibref(deAssignLibrefType);
        }
        catch (Exception e){
            e.printStackTrace();
            
            log.error("com.ralnoro.ets.creditrisk.RenderReportServiceImpl.assignLibRef(currLibNameStr, currLibPathStr, dataService, addToListOfAssignedRefs).." +
                "Exception while deassigning libref =" + e.getMessage());
        }
        
        try{
            AssignLibrefType assignLibrefType = new AssignLibrefType();            
            assignLibrefType.setLibrefName(currLibNameStr);
            assignLibrefType.setPath(currLibPathStr);
            
            renderReportDAO.assignLibref(assignLibrefType);                    
            log.debug("--RenderReportServiceImpl.assignLibRef().." +
                "Successfully for libref=" + currLibNameStr);
        }
        catch (Exception e){              
            // An assignment failure is logged at debug level only and not rethrown, so callers get
            // no signal that it failed.
            log.debug("com.ralnoro.ets.creditrisk.RenderReportServiceImpl.assignLibRef(currLibNameStr, currLibPathStr, dataService, addToListOfAssignedRefs).." +
                "Error while assigning");        
        }
            
        log.debug("com.ralnoro.ets.creditrisk.RenderReportServiceImpl.assignLibRef()...END");     
    }
    
    @Override
    public void countDataSetSummaryRows(DataSetSummary summary) throws Exception 
    {
        Connection sas_JDBCConnection = null;
        
        try 
        {
        	sas_JDBCConnection = renderReportDAO.getConnection();       
            summary.countRows(sas_JDBCConnection);
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        finally 
        {
            if (sas_JDBCConnection != null)
            {
                sas_JDBCConnection.close();
                sas_JDBCConnection = null;
            }
        }    
        
    }

    @Override
    public void resetPreviousDatasetTableModel(DataSetTableModel previousDatasetTableModel) throws Exception 
    {
        Connection sas_JDBCConnection = null;
        
        try 
        {
        	sas_JDBCConnection = renderReportDAO.getConnection();
        	previousDatasetTableModel.reset(sas_JDBCConnection);
        }
        catch (Exception e) 
        {
            e.printStackTrace();
            throw e;
        }
        finally 
        {
            if (sas_JDBCConnection != null)
            {
                sas_JDBCConnection.close();
                sas_JDBCConnection = null;
            }
        }        
    }
    
    @Override
    public void findPossibleValues(DataSetTableModel previousDatasetTableModel,
                                           String whereVar, 
                                           HttpServletRequest request,
                                           HttpServletResponse response,
                                           boolean useFormat) throws Exception 
    {
		Connection sas_JDBCConnection = null;
		
       		try 
       		{
			sas_JDBCConnection = renderReportDAO.getConnection();
			
			previousDatasetTableModel.findPossibleValues(whereVar, request, response, true, sas_JDBCConnection);
		} 
		catch (Exception e) 
		{
			// Errors are logged and printed but not rethrown, so the caller returns normally even
			// when no values were produced.
			log.error("RenderReportServiceImpl.findPossibleValues() exception message=" + e.getMessage());
			
			e.printStackTrace();
		}
		finally 
		{
		     if (sas_JDBCConnection != null)
			{
				 sas_JDBCConnection.close();
				 sas_JDBCConnection = null;
            	      } 
       		}
	}
    
    @Override
    public void prepareAndExecuteQuery(DataSetTableModel previousDatasetTableModel) throws Exception 
    {    
        Connection sas_JDBCConnection = null;
        
        try 
        {
        	sas_JDBCConnection = renderReportDAO.getConnection();
        	previousDatasetTableModel.prepareAndExecuteQuery(sas_JDBCConnection);
        }
        catch (Exception e) 
        {
            e.printStackTrace();
            throw e;
        }
        finally 
        {
            if (sas_JDBCConnection != null)
            {
                sas_JDBCConnection.close();
                sas_JDBCConnection = null;
            }
        }        
    }    
    
    @Override
    public RenderDatasetStruct readRenderDatasetStruct(String query, String noRecordError, String exceptionError) throws Exception
    {
		RenderDatasetStruct rds = new RenderDatasetStruct();
		Connection conn = null;
        ResultSet rs = null;
        PreparedStatement stateRO = null;
		
        try
        {
            conn = renderReportDAO.getConnection();
            // A scroll-insensitive, read-only result set is requested; only the first row is read
            // here.
            stateRO = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            rs = stateRO.executeQuery();
			
            if(!rs.next()) {
                // The empty-result case is thrown here, but the catch below replaces it with
                // exceptionError, so noRecordError only reaches the log.
                throw new Exception(noRecordError);
            }
		  
            ResultSetMetaData rsMeta = rs.getMetaData();
			
            rds.setModelIndexId(0);
            // With four columns the editable-field index is 3. With one column, the id and
            // editable field share index 0.
            rds.setModelIndexEditableField(rsMeta.getColumnCount() - 1);
			
            rds.setColumnLabelId(rsMeta.getColumnLabel(rds.getModelIndexId() + 1)); // +1 because DB non-base 0
            rds.setColumnLabelEditableField(rsMeta.getColumnLabel(rds.getModelIndexEditableField() + 1));

            rds.setColumnNameId(rsMeta.getColumnName(rds.getModelIndexId() + 1)); 
            // JDBC metadata is 1-based. For four columns, model indices 0 and 3 read metadata
            // columns 1 and 4.
            rds.setColumnNameEditableField(rsMeta.getColumnName(rds.getModelIndexEditableField() + 1));
        }
        catch(Exception e) {
            log.error("RenderDatasetController.setupRenderDatasetStruct(request, libName, rootFileName, dsTableModel, conn).." + e.getMessage());   
            // Every failure, including the no-record case, reaches the caller as a plain Exception
            // carrying exceptionError.
            throw new Exception(exceptionError);
        }
        finally
        {
            // Closed in reverse order of opening: result set, statement, then connection.
            if(rs != null) {
                rs.close();
            }
            if(stateRO != null) {
                stateRO.close();
            }
            if(conn != null) {
                conn.close();
            }
        }

        return rds;
    }
    
    @Override
    public int update(String updateQuery) throws Exception 
    {
       // Delegates the update statement to the DAO and returns its result count unchanged.
       return renderReportDAO.update(updateQuery);       
    }
    
    @Override
    public void commitChanges() throws Exception
    {
        // Commits the changes through the DAO, whose connection and transaction handling decide
        // what is committed.
        renderReportDAO.commitChanges();
    }
}
