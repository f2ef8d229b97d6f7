package com.ralnoro.ets.creditrisk.dao;

import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.svcs.workspace.client.types.AssignLibrefType;
import com.ralnoro.svcs.workspace.client.types.DeassignLibrefType;

import java.sql.Connection;

/**
 * Redeclares ApplicationDAO's submitMacro and update so that they throw only CRMBException.
 * throwExceptionOnErrors chooses whether SAS errors are raised.
 */
public interface RenderReportDAO extends ApplicationDAO {
	
	/**
	 * Executes given SAS code against given workspace server session.
	 * 
	 * @param sasCode
	 * @param throwExceptionOnErrors
	 * @throws CRMBException
	 */
	public void submitMacro(String sasCode, boolean throwExceptionOnErrors)
			throws CRMBException;
	/**
	 * Executes given SAS code against given workspace server session.
	 * 
	 * @param wsCon
	 * @param sasCode
	 * @param throwExceptionOnErrors
	 * @throws CRMBException
	 */
	public void submitMacro(WorkspaceConnection wsCon, String sasCode,
			boolean throwExceptionOnErrors) throws CRMBException;
	
	/**
	 * Same signature as in ApplicationDAO.
	 */
	public int update(String sql) throws CRMBException ;
	
	/**
	 * Commit step for changes made through this DAO.
	 */
	public void commitChanges()throws Exception;
	
	/**
	 * Returns a java.sql.Connection.
	 */
	public Connection getConnection() throws Exception;
	
	/**
	 * De-Assign given library.
	 * 
	 * @param deassignLibrefType
	 * @throws Exception
	 */
	public void deassignLibref(DeassignLibrefType deassignLibrefType)
			throws Exception ;
	/**
	 * Assign Libref to the workspace.
	 * 
	 * @param assignLibrefType
	 * @throws Exception
	 */
	public void assignLibref(AssignLibrefType assignLibrefType)
			throws Exception;
	

}
