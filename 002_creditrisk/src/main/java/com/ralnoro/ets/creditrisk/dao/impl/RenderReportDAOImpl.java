/*
 * Submits macro code and JDBC updates through workspace connections taken from the inherited
 * workspaceConnectionFactory, and exposes libref assignment on the data service.
 * submitMacro(String, boolean) opens a connection, delegates to the overload that takes a
 * connection, and closes it. update and commitChanges each open their own connection and release
 * it through closeConnection. Most failures are logged and rethrown as CRMBException carrying only
 * the original message. getConnection, deassignLibref and assignLibref obtain a fresh workspace
 * connection and do not close it themselves.
 */
package com.ralnoro.ets.creditrisk.dao.impl;

import com.ralnoro.ets.creditrisk.dao.RenderReportDAO;
import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.svcs.workspace.client.LanguageServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.AssignLibrefType;
import com.ralnoro.svcs.workspace.client.types.DeassignLibrefType;
import com.ralnoro.svcs.workspace.client.types.SubmitType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class RenderReportDAOImpl extends ApplicationDAOImpl implements RenderReportDAO{
	
	private static Logger log = Logger.getLogger(RenderReportDAOImpl.class);
	
	/**
	 * Gets a workspace connection from the workspaceConnectionFactory and submits the macro on it
	 * @param macroCall
	 * @param flushSASLog
	*/
	@Override
	public  void submitMacro(String macroCall,boolean flushSASLog)  throws CRMBException{
		
	    WorkspaceConnection workspaceConnection = null; 
		 
		try{
			
			workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
			// The overload below does not close the connection, so closing stays in this method's
			// finally block.
			submitMacro(workspaceConnection,macroCall, flushSASLog);
			
		}catch(Exception ex){
			log.error("RenderReportDAOImpl.submitMacro(macroCall, flushSASLog).."+"exception"+ex.getMessage());
			// Only the message is carried over; the original exception is not passed as a cause.
			throw new CRMBException(ex.getMessage());
		}finally{
			
			if(null != workspaceConnection)
			{
				workspaceConnection.close();
			}
		}
		
	}
	
	/**
	 * Gets the JDBC connection 
	 * @return the JDBC connection of a new workspace connection
	*/
	@Override
	public Connection getConnection() throws Exception{ 
		// The WorkspaceConnection wrapper is neither kept nor closed here; only its JDBC
		// connection is returned.
		return workspaceConnectionFactory.getWorkspaceConnection().getJDBCConnection();
	}
	
	/**
	 * Gets the workspaceService from the given connection and uses languageService.submit() to run macro
	 * @param workspaceConnection
	 * @param macroCall
	 * @param flushSASLog
	*/
	@Override
	public  void submitMacro(WorkspaceConnection workspaceConnection,String macroCall,boolean flushSASLog)  throws CRMBException{
		
		log.debug("RenderReportDAOImpl.submitMacro(workspaceConnection, macroCall, flushSASLog).."+"START with [macroCall="+macroCall+"]");
		
		// This call sits outside the try block, so a failure here propagates as is rather than as
		// CRMBException.
		WorkspaceServiceInterface workspaceService = workspaceConnection.getWorksapceService();
		
		log.debug("RenderReportDAOImpl.submitMacro(workspaceConnection, macroCall, flushSASLog)..workspaceService used is "+workspaceService);
		
		try{
			
			LanguageServiceInterface languageService = workspaceService.getLanguageService(null);
			SubmitType code = new SubmitType();
			code.setSourceLine(macroCall);
			// The whole macroCall string is submitted as a single source line to the language
			// service.
			languageService.submit(code);
		
		}catch(Exception ex){
						
			throw new 	CRMBException(ex.getMessage());
		} 
		
		log.debug("RenderReportDAOImpl.submitMacro(workspaceConnection, macroCall, flushSASLog).."+"END");
		
	}
	
	/**
	 * Runs the given update query.
	 * @param updateQuery
	 * @return number of updated rows, or -1
	*/
	@Override
	public int update(String updateQuery) throws CRMBException{
		
		log.debug("com.ralnoro.ets.creditrisk.dao.impl.RenderReportDAOImpl.update()...START");
		
		int updatedRowCount = 0;
		WorkspaceConnection workspaceConnection  = null;
		
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
	
		try{
			
			workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();	
			
			// The null checks cascade: no workspace connection means no JDBC connection, then no
			// statement, and the row count becomes -1.
			conn = (workspaceConnection != null)?workspaceConnection.getJDBCConnection():null;
			
			ps = (conn != null)?conn.prepareStatement(updateQuery):null;
			
			// executeUpdate returns the affected row count; -1 appears only when no statement
			// could be prepared.
			updatedRowCount =  (ps != null)?ps.executeUpdate():-1;
			
			
		}catch(SQLException se){
			
			updatedRowCount =  -1;
			
			log.error("ApplicationDAOImpl.update() sqlException "+se.getMessage());
			
			throw new CRMBException(se.getMessage());
			
		}catch(CRMBException me){
			
			updatedRowCount = -1;
			
			log.error("ApplicationDAOImpl.update() crmbException "+me.getMessage());
			
			throw new CRMBException(me.getMessage());
			
		}catch(Exception e){
			
			updatedRowCount = -1;
			
			log.error("ApplicationDAOImpl.update() Exception "+e.getMessage());
			
			throw new CRMBException(e.getMessage());
			
		}finally{
			
			// The result set is always null here because an update produces none; it is passed
			// only to fit closeConnection's parameters.
			closeConnection(workspaceConnection,conn,ps,rs);
			
		}
		
		// Reached only on the non-throwing path, so -1 here means a null connection or statement
		// rather than an exception.
		if(updatedRowCount == -1)
		{
			log.error("RenderReportDAOImpl.update(updateQuery).."+"Some problem occured as updatedRowCount is -1 ");
		}
		
		log.debug("com.ralnoro.ets.creditrisk.dao.impl.RenderReportDAOImpl.update()...END updatedRowCount="+updatedRowCount);
		
		return updatedRowCount;
	}

	@Override
	public void commitChanges() throws Exception{
		
		log.debug("com.ralnoro.ets.creditrisk.dao.impl.RenderReportDAOImpl.commitChanges()...START");
		
	
		WorkspaceConnection workspaceConnection  = null;
		
		Connection conn = null;
		
		try{
			
			workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();	
			
			conn = (workspaceConnection != null)?workspaceConnection.getJDBCConnection():null;
			
			// A null conn throws NullPointerException, which the generic catch rethrows as
			// CRMBException.
			conn.commit();
						
		}catch(SQLException se){
			
			
			log.error("ApplicationDAOImpl.commitChanges() sqlException "+se.getMessage());
			
			throw new CRMBException(se.getMessage());
			
		}catch(CRMBException me){
			
			log.error("ApplicationDAOImpl.commitChanges() crmbException "+me.getMessage());
			
			throw new CRMBException(me.getMessage());
			
		}catch(Exception e){
					
			log.error("ApplicationDAOImpl.commitChanges() Exception "+e.getMessage());
			
			throw new CRMBException(e.getMessage());
			
		}finally{
			
			closeConnection(workspaceConnection,conn,null,null);
			
		}
		
		
		log.debug("com.ralnoro.ets.creditrisk.dao.impl.RenderReportDAOImpl.commitChanges()...END");
		
	
		
	}
	
	@Override
	public void deassignLibref(DeassignLibrefType deAssignLibrefType) throws Exception{
		
		// Each call chains a new workspace connection to its data service; the connection is not
		// closed here.
		workspaceConnectionFactory.getWorkspaceConnection().getWorksapceService().getDataService(null).deassignLibref(deAssignLibrefType);
		
	}
	
	@Override
	public void assignLibref(AssignLibrefType assignLibrefType) throws Exception{
		
		// Same chain as deassignLibref, with the connection left open after the assignment.
		workspaceConnectionFactory.getWorkspaceConnection().getWorksapceService().getDataService(null).assignLibref(assignLibrefType);
	}
	
}
