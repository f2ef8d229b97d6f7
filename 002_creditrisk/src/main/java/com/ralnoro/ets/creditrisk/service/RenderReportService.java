package com.ralnoro.ets.creditrisk.service;

import com.ralnoro.ets.creditrisk.DataSetSummary;
import com.ralnoro.ets.creditrisk.DataSetTableModel;
import com.ralnoro.ets.creditrisk.actions.RenderDatasetStruct;
import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.ets.creditrisk.service.impl.RenderReportServiceImpl;
import com.ralnoro.storage.jdbc.JDBCToTableModelAdapter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Interface for executing reports via IP.
 */
public interface RenderReportService {

	/**
	 * Declares CRMBException only, while update and commitChanges declare Exception.
	 */
	void submitMacro(String macroName, boolean global) throws CRMBException;
	
	/**
	 * update and commitChanges are declared separately, so a caller issues the statement and the
	 * commit as two calls.
	 */
	int update(String sql) throws Exception;
	
	void commitChanges() throws Exception;
	
	/**
	 * @param dataSetTableModel
	 * @return
	 * @throws Exception
	 * initialises the JDBCToTableModelAdapter of the DataSetTableModel.
	 * creates corresponding sql views etc. and decides on the page size
	 */
	public JDBCToTableModelAdapter getJDBCToTableModelAdapter(DataSetTableModel dataSetTableModel) throws Exception;
	
	/**
	 * Gets a special Fix Sort Table Model which is then used to select table rows before sending them to the datatables
	 *  
	 * @param dataSetTableModel
	 * @return
	 * @throws Exception
	 */
	public RenderReportServiceImpl.FixSortTableModel getFixSortTableModel(DataSetTableModel dataSetTableModel) throws Exception;
	
	
	/**
	 * @param dataSetTableModel
	 * @param session 
	 * @return
	 * @throws Exception
	 * Initializes the FixSortTableModel of the DataSetTableModel.
	 */
	public RenderReportServiceImpl.FixSortTableModel getFixSortTableModel(DataSetTableModel dataSetTableModel, HttpSession session) throws Exception;

	/**
	 * The only method here that declares no exception. readOnly is passed with each assignment.
	 */
	public void assignLibRef(String libraryRef, String sasDataSetLocation,
			boolean readOnly);
	
	/**
	 * @param datasetSummary
	 * @throws Exception Executes an sql query to count the number of rows in the dataset summary. 
	 */
	public void countDataSetSummaryRows(DataSetSummary datasetSummary) throws Exception;
	
	/** 
	 * @param dsTableModel 
	 * @throws Exception
	 * resets the attributes of a DataSetTableModel to its initial values to prepare for the render of a new dataset.
	 * 
	 */
	public void resetPreviousDatasetTableModel(DataSetTableModel dsTableModel) throws Exception ;
	
	/**
	 * Method to get all possible values for the key and numeric columns in the dataset of a given table model
	 * @param dataSetTableModel
	 * @param columnHeader
	 * @param req
	 * @param resp
	 * @throws Exception
	 */
	public void findPossibleValues(final DataSetTableModel dataSetTableModel, final String columnHeader, HttpServletRequest req, HttpServletResponse resp, final boolean calcDiff ) throws Exception;
	
	/**
	 * prepare the query generation of the model and execute it. In case of a fix sort table model instead the cache is something that requires
	 * refreshment.
	 * @throws Exception
	 */
	public void prepareAndExecuteQuery(final DataSetTableModel tableModel) throws Exception;
	
	/**
     * @param libraryName
     * @param memberName
     * @return the hierarchical representation of the given member, or NULL. Will return null in case when a member table doesn't exist.
	 * @throws Exception 
     */
	public RenderDatasetStruct readRenderDatasetStruct(String libraryName, String memberName, String reportName) throws Exception;
	
}
