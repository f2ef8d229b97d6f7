/*
 * Reads and writes per-user preference rows and related configuration tables through JDBC
 * connections taken from a WorkspaceConnection, and submits single source lines to the workspace
 * language service. Most operations come in two forms: one gets its own connection from the
 * injected WorkspaceConnectionFactory and closes it when done, and one borrows a
 * WorkspaceConnection from the caller. The borrowing form closes only the JDBC objects it opened
 * and leaves the workspace connection open. Per-user data sits in a table named
 * USRPREFS.user_prefs_ plus the user name, holding CONFIG_NAME/CONFIG_VALUE pairs. The two profile
 * loaders combine that table with RD_ROOT.project_info, static.CONFIGURATION and
 * static.Entity_x_configuration into one UserPreferencesVO.
 */
package com.ralnoro.ets.creditrisk.dao.impl;

import com.ralnoro.ets.creditrisk.SetupAnalyst;
import com.ralnoro.ets.creditrisk.common.CRMBConstants;
import com.ralnoro.ets.creditrisk.dao.UserPreferencesDAO;
import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnectionFactory;
import com.ralnoro.ets.creditrisk.vo.ApplicationVO;
import com.ralnoro.ets.creditrisk.vo.ConfigurationVO;
import com.ralnoro.ets.creditrisk.vo.UserPreferencesVO;
import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;
import com.ralnoro.svcs.workspace.client.LanguageServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.FlushLogResponse;
import com.ralnoro.svcs.workspace.client.types.FlushLogType;
import com.ralnoro.svcs.workspace.client.types.SubmitType;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Each query method builds its SQL text, runs it through a PreparedStatement and trims text
 * columns before use; instances carry the factory plus two scratch fields written during
 * configuration lookups.
 */
public class UserPreferencesDAOImpl implements UserPreferencesDAO {

	/**
	 * Every method logs its SQL and results at debug level and its failures at error level through
	 * this one class logger.
	 */
	private final static Logger log = Logger
			.getLogger(UserPreferencesDAOImpl.class.getName());

	/**
	 * Set through setWorkspaceConnectionFactory; the methods without a WorkspaceConnection
	 * parameter call getWorkspaceConnection on it, so calling them before the setter ends in a
	 * NullPointerException.
	 */
	private WorkspaceConnectionFactory workspaceConnectionFactory;
	
	/**
	 * Instance fields, not locals: both getConfigFromDataSet overloads overwrite them on every
	 * row, so after a call they hold the last row's trimmed values, and every caller of one
	 * instance shares them.
	 */
	String configId = null;
	String regulatoryContext = null;
	
	public void setWorkspaceConnectionFactory(
			WorkspaceConnectionFactory workspaceConnectionFactory) {
		this.workspaceConnectionFactory = workspaceConnectionFactory;
	}

	/**
	 * Returns the trimmed CONFIG_VALUE stored under DEFAULT_SYSTEM_ID in the user's preference
	 * table. If there is no matching row, or the factory or connection yields null, the loop never
	 * runs and null is returned.
	 */
	public String getDefaultSystemId(String userName) throws Exception {
		log.debug("UserPreferencesDAOImpl.getDefaultSystemId(userName)..START userName"
				+ userName);
		String resultString = null;
		// This overload normalises the name itself with SetupAnalyst.formatUserName, so callers
		// pass the raw login name; the overload that takes a WorkspaceConnection does not.
		userName = SetupAnalyst.formatUserName(userName);
		// The config name is a literal inside the SQL text, so this query binds no parameters;
		// only the table name changes with the user.
		String strSelectClause = new StringBuilder()
				.append("SELECT ")
				.append("CONFIG_VALUE")
				.append(" from USRPREFS.user_prefs_")
				.append(userName)
				.append(" WHERE CONFIG_NAME = '")
				.append("DEFAULT_SYSTEM_ID")
				.append("'").toString();

		WorkspaceConnection workspaceConnection = null;
		Connection conn = null;
		PreparedStatement ps= null;
		ResultSet rs = null;
		try {
			workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
			// Each step is guarded by the one before it, so a null workspace connection leaves
			// conn, ps and rs null and the method returns null instead of failing.
			conn = workspaceConnection!=null ? workspaceConnection.getJDBCConnection() : null;
			log.debug("UserPreferencesDAOImpl.getDefaultSystemId(userName)..strSelectClause="
					+ strSelectClause);
			ps=conn!=null ? conn.prepareStatement(strSelectClause) : null;
			rs = ps!=null ? ps.executeQuery() : null;
			// When several rows match, each one overwrites the previous, so the last row wins:
			// rows " A " then "B" give "B".
			while (rs!=null && rs.next()) {

				resultString = rs
						.getString("CONFIG_VALUE");
				resultString = resultString != null ? resultString.trim() : null;
			}
		} catch( SQLException e){
			log.error("UserPreferencesDAOImpl.getDefaultSystemId(userName)..SQLException "+e.getMessage());
			throw new Exception(e);
		}catch( CRMBException e){
			log.error(null, e);
			e.printStackTrace();
			log.error("UserPreferencesDAOImpl.getDefaultSystemId(userName)..CRMBException "+e.getMessage());
			throw new Exception(e);
		}catch( Exception e){
			log.error("UserPreferencesDAOImpl.getDefaultSystemId(userName).."+e.getMessage());
			throw e;
		}finally{
			// Runs on every exit path and releases the result set, statement, JDBC connection and
			// the workspace connection obtained above.
			closeConnection(workspaceConnection,conn, ps, rs);
		}
		log.debug("UserPreferencesDAOImpl.getDefaultSystemId(userName)..END resultString="
				+ resultString);
		return resultString;

	}

	/**
	 * Looks up one CONFIG_VALUE by name in the user's preference table and returns it trimmed, or
	 * null when no row matches or no connection was obtained.
	 */
	public String getConfigurationValue(final String configName,
			final String userName) throws Exception {
		log.debug("UserPreferencesDAOImpl.getConfigurationValue(configName, userName)..STAT configName="
				+ configName + " ,userName=" + userName);
		String resultString = null;
		
		
		// A table name cannot be a bind parameter, so the user name is concatenated into the SQL
		// while the config name is bound through the placeholder. The name is used exactly as
		// passed, without formatUserName, so the table suffix is whatever the caller supplies.
		String strSelectClause = "SELECT " + "CONFIG_VALUE"
				+ " from USRPREFS.user_prefs_" + userName
				+ " WHERE CONFIG_NAME = ?";
		
		
		WorkspaceConnection workspaceConnection = null;
		Connection conn = null;
		PreparedStatement ps= null;
        ResultSet rs = null;
		try {
			
			workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
			conn = workspaceConnection!=null ? workspaceConnection.getJDBCConnection() : null;
			ps=conn!=null ? conn.prepareStatement(strSelectClause) : null;
			// The parameter is bound only when a statement exists; otherwise the null chain
			// carries through to a null result.
			if (ps != null) {
				ps.setString(1, configName);
			}
			rs = ps!=null ? ps.executeQuery() : null;
			while (rs!=null && rs.next()) {
				resultString = rs.getString("CONFIG_VALUE");
				resultString = resultString != null ? resultString.trim() : null;
				log.debug("UserPreferencesDAOImpl.getConfigurationValue(configName, userName)..resultString="
						+ resultString);
			}

		} catch( SQLException e){
			log.error("UserPreferencesDAOImpl.getConfigurationValue(configName, userName)..SQLException "+e.getMessage());
			throw new Exception(e);
		}catch (CRMBException e) {
			log.error("UserPreferencesDAOImpl.getConfigurationValue(configName, userName)..CRMBException "+e.getMessage());
			throw new Exception(e);
		} catch (Exception e) {
			log.error("UserPreferencesDAOImpl.getConfigurationValue(configName, userName).."+e.getMessage());
			throw e;
		}finally{
			closeConnection(workspaceConnection,conn, ps, rs);
		}
		log.debug("UserPreferencesDAOImpl.getConfigurationValue(configName, userName)..END resultString="
				+ resultString);
		return resultString;
	}
	
	/**
	 * Same lookup as the two-argument form, but run on the caller's WorkspaceConnection, which
	 * must not be null. Any exception, including a NullPointerException from a null connection, is
	 * printed and not rethrown, so the caller gets the value read so far, usually null.
	 */
	public String getConfigurationValue(final String configName,
			final String userName, final WorkspaceConnection workspaceConnection) throws Exception {
		String resultString = null;
		
		String strSelectClause = "SELECT " + "CONFIG_VALUE"
				+ " from USRPREFS.user_prefs_" + userName
				+ " WHERE CONFIG_NAME = ?";
		
		Connection conn = null;
		PreparedStatement ps= null;
		ResultSet rs = null;
		
		
		try {
			conn = workspaceConnection.getJDBCConnection();
			ps = conn!=null ? conn.prepareStatement(strSelectClause) : null; 
			if (ps != null) {
				ps.setString(1, configName);
			}
			rs = ps!=null ? ps.executeQuery() : null;
			while (rs!=null && rs.next()) {
				resultString = rs.getString("CONFIG_VALUE");
				resultString = resultString != null ? resultString.trim() : null;
			}
		}  catch (Exception e) {
			
			e.printStackTrace();
		}
		log.debug("UserPreferencesDAOImpl.getConfigurationValue(configName, userName,workspaceConnection)..END resultString="
				+ resultString);
		return resultString;
	}

	/**
	 * Closes in the reverse order of opening: result set, statement, JDBC connection, then the
	 * workspace connection, skipping each null argument. Callers that borrowed their
	 * WorkspaceConnection pass null for it so it stays open. A SQLException from any close stops
	 * the remaining closes and propagates to the caller.
	 */
	private void closeConnection(WorkspaceConnection workspaceConnection,
			Connection conn, PreparedStatement ps, ResultSet rs) throws SQLException{
		if(rs!=null){
			
			rs.close();
			rs=null;
		}
		if(ps!=null){
			ps.close();
			ps=null;
		}
		if(conn!=null){
			conn.close();
			conn=null;
		}
		if(workspaceConnection!=null){
			workspaceConnection.close();
		}
	}

	/**
	 * Sets CONFIG_VALUE for one CONFIG_NAME in the user's preference table and returns the count
	 * from executeUpdate. The count is 0 when no row has that name and -1 when no statement could
	 * be prepared because a connection came back null.
	 */
	public int updateConfigurationValue(final String configName,
			final String updatedValue, String userName) throws Exception {
		log.debug("UserPreferencesDAOImpl.updateConfigurationValue() START");

		int updatedRowCount = 0;
		userName = SetupAnalyst.formatUserName(userName);
		// The raw login name is normalised first, so the table is USRPREFS.user_prefs_ followed by
		// the formatted name.
		final String userPrefsDSName = "user_prefs_" + userName;

		// Both values are bound: parameter 1 is the new CONFIG_VALUE and parameter 2 is the
		// CONFIG_NAME being matched.
		final String strUpdateClause = new StringBuilder()
				.append("UPDATE ")
				.append("USRPREFS.").append(userPrefsDSName).append(" SET ")
				.append("CONFIG_VALUE").append(" = ?")
				.append(" WHERE ")
				.append("CONFIG_NAME").append(" = ?").toString();

		log
				.debug("UserPreferencesDAOImpl.updateConfigurationValue()strUpdateClause="
						+ strUpdateClause);
		
		WorkspaceConnection workspaceConnection = null;
		Connection conn = null;
		PreparedStatement ps= null;
		ResultSet rs = null;
		try {
			workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
			conn = workspaceConnection!=null ? workspaceConnection.getJDBCConnection() : null;
			ps=conn!=null ? conn.prepareStatement(strUpdateClause) : null;
			if (ps != null) {
				ps.setString(1, updatedValue);
				ps.setString(2, configName);
			}
			updatedRowCount = ps!=null ? ps.executeUpdate() : -1;
			
		} catch( SQLException e){
			updatedRowCount = -1;
			log.error(null, e);
			log.error("UserPreferencesDAOImpl.updateConfigurationValue() sqlException "+e.getMessage());
			throw new Exception(e.getMessage());
		}catch( CRMBException e){
			updatedRowCount = -1;
			log.error("UserPreferencesDAOImpl.updateConfigurationValue() crmbException "+e.getMessage());
			throw new Exception(e.getMessage());
		}catch( Exception e){
			updatedRowCount = -1;
			log.error("UserPreferencesDAOImpl.updateConfigurationValue() Exception "+e.getMessage());
			throw new Exception(e.getMessage());
		}finally{
			closeConnection(workspaceConnection,conn, ps, rs);
		}
		
		// Every catch rethrows, so this line sees -1 only on the null-guard path, when no
		// statement was prepared.
		if (updatedRowCount == -1) {
			log.error("UserPreferencesDAOImpl.updateConfigurationValue() Some problem occured as updatedRowCount is -1 ");
		}

		log.debug("UserPreferencesDAOImpl.updateConfigurationValue() END updatedRowCount="
				+ updatedRowCount);
		return updatedRowCount;

	}

	
	/**
	 * Maps CONFIGURATION_ID to REGULATORY_CONTEXT_ID for every row of the named data set, both
	 * trimmed. A later row with the same id overwrites an earlier one: rows (CTX1, "C1 ") and
	 * (CTX2, "C1") give {C1=CTX2}.
	 */
	public Map<String,String> getConfigFromDataSet(final String dataSetName) throws Exception {
		log.debug("UserPreferencesDAOImpl.getConfigFromDataSet() START with dataSetName="+dataSetName);
		
		// The data set name is concatenated into the FROM clause as given, so it may carry a
		// library prefix such as static.CONFIGURATION.
		String selectClause="SELECT REGULATORY_CONTEXT_ID,CONFIGURATION_ID FROM " + dataSetName;
		
		final Map<String,String> configMap=new HashMap<String,String>();
		
		WorkspaceConnection workspaceConnection = null;
		Connection conn = null;
		PreparedStatement ps= null;
		ResultSet rs = null;
		try{
			workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
			conn = workspaceConnection!=null ? workspaceConnection.getJDBCConnection() : null;
			ps=conn!=null ? conn.prepareStatement(selectClause) : null;
			rs=ps!=null ? ps.executeQuery() : null;
			
			while (rs!=null && rs.next()) {
				// A null in either column makes trim throw a NullPointerException, which the
				// generic catch below logs and rethrows, discarding the partly built map.
				configId = rs.getString("CONFIGURATION_ID").trim();
				regulatoryContext = rs.getString("REGULATORY_CONTEXT_ID").trim();
				configMap.put(configId, regulatoryContext);
			}
		} catch( SQLException e){
			log.error("UserPreferencesDAOImpl.getConfigFromDataSet() sqlException "+e.getMessage());
			throw new Exception(e.getMessage());
		}catch( CRMBException e){
			log.error("UserPreferencesDAOImpl.getConfigFromDataSet() crmbException "+e.getMessage());
			throw new Exception(e.getMessage());
		}catch( Exception e){
			log.error("UserPreferencesDAOImpl.getConfigFromDataSet() Exception "+e.getMessage());
			throw e;
		}finally{
			closeConnection(workspaceConnection,conn, ps, rs);
		}
		return configMap;
		
	}
	
	/**
	 * Reads CONFIG_VALUE for a name from any data set given as library.member and returns the
	 * trimmed value from the last matching row. Exceptions from the query are only logged, so a
	 * failed query returns null, or the value read before the failure, rather than throwing.
	 */
	public String getConfigurationValue(final String configName,
			final String loggedInUserName, final String dataSetName) throws Exception{
		
		log.debug("UserPreferencesDAOImpl.getConfigurationValue() with configName="+configName+", dataSetName="+dataSetName);
		
		// The data set name is concatenated into the SQL text; only the config name is bound.
		final String strSelectClause = "SELECT CONFIG_VALUE From "+dataSetName+" WHERE CONFIG_NAME=?";
		
		log.debug("UserPreferencesDAOImpl.getConfigurationValue strSelectClause="+strSelectClause);
		
		String resultString = null;
		WorkspaceConnection workspaceConnection = null;
		Connection conn = null;
		PreparedStatement ps= null;
		ResultSet rs = null;
		try{
			workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();

			conn = workspaceConnection!=null ? workspaceConnection.getJDBCConnection() : null;
			
			ps= conn!=null ? conn.prepareStatement(strSelectClause) : null;
			if (ps != null) {
				ps.setString(1, configName);
			}
			
			rs = ps!=null ? ps.executeQuery() : null;

			while (rs!=null && rs.next()) {
				resultString = rs.getString("CONFIG_VALUE");
				resultString = resultString!=null ? resultString.trim() : null;
			}
			
			// For the run-date and processed-time entries of RD_ROOT.project_info, all compared
			// case-insensitively, the value is also lowercased: "XyZ" becomes "xyz". For every
			// other data set or name the trimmed value is returned as is.
			if("RD_ROOT.project_info".equalsIgnoreCase(dataSetName)
					&& ("RUNDATE".equalsIgnoreCase(configName)
					|| "PROCESSED_DTTM".equalsIgnoreCase(configName))){
				resultString = resultString!=null ? resultString.trim().toLowerCase() : null;
			}
		
		} catch (Exception e) {
			log.error("UserPreferencesDAOImpl.getConfigurationValue(configName, loggedInUserName, dataSetName).."+e.getMessage());
		}finally{
			closeConnection(workspaceConnection,conn, ps, rs);
		}
		log.debug("UserPreferencesDAOImpl.getConfigurationValue(configName, loggedInUserName, dataSetName)..END with resultString="+resultString);
		return resultString;
	}

	 private String getNLformattedDate(String resultString)
	  {
	    return "";
	  }
	
	/**
	 * Returns the trimmed DEFAULT_SYSTEM_ID value using the caller's WorkspaceConnection. userName
	 * goes into the table name unformatted, so the caller supplies the formatted name. With no
	 * null guards here, a missing connection or statement throws, and every exception is logged
	 * and rethrown unchanged.
	 */
	public String getDefaultSystemId(String userName,
			WorkspaceConnection workspaceConnection) throws Exception {
		log.debug("UserPreferencesDAOImpl.getDefaultSystemId(userName, workspaceConnection) START");
		String resultString = null;

		String strSelectClause = new StringBuilder()
				.append("SELECT ")
				.append("CONFIG_VALUE")
				.append(" from USRPREFS.user_prefs_")
				.append(userName)
				.append(" WHERE CONFIG_NAME = '")
				.append("DEFAULT_SYSTEM_ID")
				.append("'").toString();
		
		Connection conn = null;
		PreparedStatement ps= null;
		ResultSet rs = null;
		try {
			conn = workspaceConnection.getJDBCConnection();
			ps = conn.prepareStatement(strSelectClause);
			rs = ps.executeQuery();

			while (rs.next()) {
				resultString = rs.getString("CONFIG_VALUE");
				resultString = resultString != null ? resultString.trim() : null;
			}
		} catch (Exception e) {
			
			log.error("UserPreferencesDAOImpl.selectCurrency() "+e.getMessage());
			throw e;
		}finally{
			// null is passed for the workspace connection so the caller's connection stays open;
			// only the JDBC objects opened here are closed.
			closeConnection(null,conn, ps, rs);
		}
		log.debug("UserPreferencesDAOImpl.getDefaultSystemId(userName, workspaceConnection) END resultString=" + resultString);
		return resultString;

	}
	
	/**
	 * Same UPDATE as the count-returning overload, run on the caller's WorkspaceConnection; it
	 * formats the login name itself, discards the updated row count and rethrows any exception
	 * unchanged.
	 */
	public void updateConfigurationValue(final String configName,
			final String updatedValue, final String loggedInUserName,
			final WorkspaceConnection workspaceConnection) throws Exception {
		log.debug("UserPreferencesDAOImpl.updateConfigurationValue(configName, updatedValue, loggedInUserName, workspaceConnection) START");
		String userName = SetupAnalyst.formatUserName(loggedInUserName);
		final String userPrefsDSName = "user_prefs_" + userName;

		final String strUpdateClause = new StringBuilder()
				.append("UPDATE ")
				.append("USRPREFS.").append(userPrefsDSName).append(" SET ")
				.append("CONFIG_VALUE").append(" = ?")
				.append(" WHERE ")
				.append("CONFIG_NAME").append(" = ?").toString();

		Connection conn = null;
		PreparedStatement ps= null;
		ResultSet rs = null;
		try {
			conn = workspaceConnection.getJDBCConnection();
			ps = conn.prepareStatement(strUpdateClause);
			ps.setString(1, updatedValue);
			ps.setString(2, configName);
			ps.executeUpdate();
		} catch (Exception e) {
			log.error("UserPreferencesDAOImpl.updateConfigurationValue() "+e.getMessage());
			throw e;
		}finally{
			closeConnection(null,conn, ps, rs);
		}
		
	}
	
	/**
	 * Builds the same CONFIGURATION_ID to REGULATORY_CONTEXT_ID map as the factory-based overload
	 * on the caller's connection, writing the same shared fields. A SQLException becomes an
	 * Exception carrying only its message; other exceptions are rethrown unchanged.
	 */
	public Map<String,String> getConfigFromDataSet(final String dataSetName, final WorkspaceConnection workspaceConnection) throws Exception {
		log.debug("UserPreferencesDAOImpl.getConfigFromDataSet(dataSetName, workspaceConnection) START");
		
		String selectClause="SELECT REGULATORY_CONTEXT_ID,CONFIGURATION_ID FROM " + dataSetName;
		
		final Map<String,String> configMap=new HashMap<String,String>();
		
		Connection conn = null;
		PreparedStatement ps= null;
		ResultSet rs = null;
		try{
			conn = workspaceConnection.getJDBCConnection();
			ps=conn.prepareStatement(selectClause);
			rs=ps.executeQuery();
			
			while (rs.next()) {
				configId = rs.getString("CONFIGURATION_ID").trim();
				regulatoryContext = rs.getString("REGULATORY_CONTEXT_ID").trim();
				configMap.put(configId, regulatoryContext);
			}
		} catch( SQLException e){
			log.error("UserPreferencesDAOImpl.getConfigFromDataSet() "+e.getMessage());
			throw new Exception(e.getMessage());
		}catch( Exception e){
			log.error("UserPreferencesDAOImpl.getConfigFromDataSet() "+e.getMessage());
			throw e;
		}finally{
			closeConnection(null,conn, ps, rs);
		}
		log.debug("UserPreferencesDAOImpl.getConfigFromDataSet(dataSetName, workspaceConnection) END configMap="+configMap);
		return configMap;
		
	}
	
	/**
	 * Caller-connection form of the data-set lookup, with different error handling: SQLException
	 * is rethrown as a message-only Exception and anything else is rethrown, never swallowed.
	 * loggedInUserName only appears in the debug line.
	 */
	public String getConfigurationValue(String configName,
			String loggedInUserName, String dataSetName, 
			final WorkspaceConnection workspaceConnection) throws Exception {

		log.debug("UserPreferencesDAOImpl.getConfigurationValue() START configName="+configName+" , loggedInUserName="+loggedInUserName+", dataSetName="+dataSetName+", workspaceConnection="+workspaceConnection);
		
		String strSelectClause = "SELECT CONFIG_VALUE From " + dataSetName + " WHERE CONFIG_NAME=?";
		String resultString = null;
		
		Connection conn = null;
		PreparedStatement ps= null;
		ResultSet rs = null;
		try{
			conn = workspaceConnection.getJDBCConnection();
			ps= conn.prepareStatement(strSelectClause);
			ps.setString(1, configName);
			rs = ps.executeQuery();
				
			while (rs.next()) {
				resultString = rs.getString("CONFIG_VALUE");
				resultString = resultString!=null ? resultString.trim() : null;
			}
			
			// Same case-insensitive check as the factory-based overload; matching values are
			// lowercased and then passed to getNLformattedDate.
			if("RD_ROOT.project_info".equalsIgnoreCase(dataSetName)
					&& ("RUNDATE".equalsIgnoreCase(configName)
					|| "PROCESSED_DTTM".equalsIgnoreCase(configName))){
				resultString = resultString!=null ? resultString.trim().toLowerCase() : null;
				resultString = resultString!=null ? getNLformattedDate(resultString) : null;
			}
		} catch( SQLException e){
			log.error("UserPreferencesDAOImpl.getConfigurationValue() "+e.getMessage());
			throw new Exception(e.getMessage());
		} catch( Exception e){
			log.error("UserPreferencesDAOImpl.getConfigurationValue() "+e.getMessage());
			throw e;
		}finally{
			closeConnection(null,conn, ps, rs);
		}
		log.debug("UserPreferencesDAOImpl.getConfigurationValue() END resultString="+resultString);
		return resultString;
	}
	
	/**
	 * Returns the CURRENCY of the static.Entity_x_configuration row matching a configuration id
	 * and a system id, or null if none matches; the value is not trimmed. The entity name is
	 * uppercased to form the system id, so entityName "main" with configSet "CS1" binds CS1 and
	 * MAIN. A null entityName throws before any connection is requested.
	 */
	public String selectCurrency(String entityName, String configSet)
			throws Exception {
		log.debug("UserPreferencesDAOImpl.selectCurrency(,,) START entityName="+entityName+", configSet="+configSet);
		String strSelectClause = "SELECT CURRENCY from static.Entity_x_configuration WHERE CONFIGURATION_ID = ? AND SYSTEM_ID = ?";
		String systemId = entityName.toUpperCase();
		
		String resultString = null;
		
		WorkspaceConnection workspaceConnection=null;
		Connection conn = null;
		PreparedStatement ps= null;
		ResultSet rs = null;
		try{
			workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
			// No null guards here: a null connection from the factory throws a
			// NullPointerException, which the generic catch rethrows.
			conn = workspaceConnection.getJDBCConnection();
			ps = conn.prepareStatement(strSelectClause);
			ps.setString(1, configSet);
			ps.setString(2, systemId);
			rs = ps.executeQuery();
			
			// Several matching rows leave the CURRENCY of the last one.
			while (rs.next()) {
				resultString = rs.getString("CURRENCY");
			}
			
		}catch(SQLException sql){
			log.error("UserPreferencesDAOImpl.selectCurrency() "+sql.getMessage());
			throw new Exception(sql.getMessage());
		} catch (Exception e) {
			log.error("UserPreferencesDAOImpl.selectCurrency() "+e.getMessage());
			throw e;
		}finally{
			closeConnection(workspaceConnection,conn, ps, rs);
		}
		log.debug("UserPreferencesDAOImpl.selectCurrency() END resultString = "+resultString);
		return resultString;
	}
	
	/**
	 * Same currency lookup on the caller's WorkspaceConnection; only the statement, result set and
	 * JDBC connection are closed afterwards.
	 */
	public String selectCurrency(String entityName, String configSet, WorkspaceConnection workspaceConnection)
	throws Exception {
		log.debug("UserPreferencesDAOImpl.selectCurrency(,,workspaceConnection) START entityName="+entityName+", configSet="+configSet);
		String strSelectClause = "SELECT CURRENCY from static.Entity_x_configuration WHERE CONFIGURATION_ID = ? AND SYSTEM_ID = ?";
		String systemId = entityName.toUpperCase();
		
		String resultString = null;
		
		Connection conn = null;
		PreparedStatement ps= null;
		ResultSet rs = null;
		try{
			conn = workspaceConnection.getJDBCConnection();
			ps = conn.prepareStatement(strSelectClause);
			ps.setString(1, configSet);
			ps.setString(2, systemId);
			rs = ps.executeQuery();
			
			while (rs.next()) {
				resultString = rs.getString("CURRENCY");
			}
			
		}catch(SQLException sql){
			log.error("UserPreferencesDAOImpl.selectCurrency() "+sql.getMessage());
			throw new Exception(sql.getMessage());
		} catch (Exception e) {
			log.error("UserPreferencesDAOImpl.selectCurrency() "+e.getMessage());
			throw e;
		}finally{
			closeConnection(null,conn, ps, rs);
		}
		log.debug("UserPreferencesDAOImpl.selectCurrency() END resultString = "+resultString);
		return resultString;
	}

	/**
	 * Maps each member of a library to its label, read from the Sashelp.VTable dictionary view.
	 * Keys are trimmed and uppercased member names; values are trimmed labels, or null when a
	 * member has no label. The map is empty when the library has no members.
	 */
	public Map getDatasetLabelsInLib(final String libname, final WorkspaceConnection workspaceConnection) throws Exception {
		log.debug("UserPreferencesDAOImpl.getDatasetLabelsInLib() START");
		
		final Map nameLabelMap = new HashMap();
		String displayLabels = "TRUE";
		if(!Boolean.valueOf(displayLabels)) {
			return nameLabelMap;
		}
		
		String strSelectClause = "SELECT memname, memlabel FROM Sashelp.VTable WHERE libname=?";
		
		Connection conn = null;
		PreparedStatement ps= null;
		ResultSet rs = null;
		try{
			conn = workspaceConnection.getJDBCConnection();
			ps = conn.prepareStatement(strSelectClause);
			// The library name is uppercased before binding here; the factory-based overload binds
			// it unchanged.
			ps.setString( 1, libname.toUpperCase());
			rs = ps.executeQuery();
		
			while (rs.next()) {
				String dsName = rs.getString("memname").trim().toUpperCase();
				String dsLabel = rs.getString("memlabel");
				dsLabel = dsLabel != null ? dsLabel.trim() : null;
				log.debug("libname " + libname + ": dataset name=" + dsName + ", label=" + dsLabel);
				// Because keys are uppercased, member names that differ only in case collapse into
				// one entry holding the label of the last row read.
				nameLabelMap.put(dsName, dsLabel);
			}
		} catch( SQLException e){
			log.error("UserPreferencesDAOImpl.getDatasetLabelsInLib() "+e.getMessage());
			throw new Exception(e.getMessage());
		} catch (Exception e) {

			log.error("UserPreferencesDAOImpl.getDatasetLabelsInLib() "
					+ e.getMessage());
			throw e;
		}finally{
			closeConnection(null,conn, ps, rs);
		}

		log.debug("Dataset label query for libname " + libname + " returned " + nameLabelMap.keySet().size() + " rows.");
		log.debug("UserPreferencesDAOImpl.getDatasetLabelsInLib() END");
		return nameLabelMap;
	}
	
	/**
	 * Factory-based form of the label lookup: it gets its own workspace connection, binds libname
	 * exactly as passed and closes everything, including the workspace connection, when done.
	 */
	public Map getDatasetLabelsInLib(final String libname) throws Exception {
		log.debug("UserPreferencesDAOImpl.getDatasetLabelsInLib() START");
		
		final Map nameLabelMap = new HashMap();
		String displayLabels = "TRUE";
		if(!Boolean.valueOf(displayLabels)) {
			return nameLabelMap;
		}
		
		String strSelectClause = "SELECT memname, memlabel FROM Sashelp.VTable WHERE libname=?";
	
			WorkspaceConnection workspaceConnection=null;
			Connection conn = null;
			PreparedStatement ps= null;
			ResultSet rs = null;
			try{
				workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
				conn = workspaceConnection.getJDBCConnection();
				ps = conn.prepareStatement(strSelectClause);
				ps.setString(1, libname);
				rs = ps.executeQuery();
			
				while (rs.next()) {
					String dsName = rs.getString("memname").trim().toUpperCase();
					String dsLabel = rs.getString("memlabel");
					dsLabel = dsLabel != null ? dsLabel.trim() : null;
					log.debug("libname " + libname + ": dataset name=" + dsName + ", label=" + dsLabel);
					nameLabelMap.put(dsName, dsLabel);
				}
			}catch( SQLException e){
				log.error("UserPreferencesDAOImpl.getDatasetLabelsInLib() "+e.getMessage());
				throw new Exception(e.getMessage());
			} catch (Exception e) {

				log.error("UserPreferencesDAOImpl.getDatasetLabelsInLib() "+ e.getMessage());
				throw e;
			}finally{
				closeConnection(workspaceConnection,conn, ps, rs);
			}
	
		log.debug("Dataset label query for libname " + libname + " returned " + nameLabelMap.keySet().size() + " rows.");
		log.debug("UserPreferencesDAOImpl.getDatasetLabelsInLib() END");
		return nameLabelMap;
	}

	public String getDataSetName(){
		return null;
	}
	
	/**
	 * Gets a workspace connection, submits the code through the connection-taking overload and
	 * always closes the connection in finally. Failures are logged, printed and rethrown.
	 */
	public void submitMacro(final String macroCall, final boolean flushSASLog) throws Exception{
		
		WorkspaceConnection workspaceConnection = null;
		
		try{
			workspaceConnection=workspaceConnectionFactory.getWorkspaceConnection();
			submitMacro(workspaceConnection, macroCall, flushSASLog);
		}catch (Exception e) {
			log.error(null,e);
			e.printStackTrace();
			throw e;
		} finally{
			if (null!=workspaceConnection) {
				workspaceConnection.close();
			}
		}
	}
	
	/**
	 * Submits macroCall as one source line to the language service of the given connection,
	 * optionally flushes the log, then destroys the language service. The connection itself is
	 * neither closed nor released here; that stays with the caller.
	 */
	public void submitMacro(final WorkspaceConnection workspaceConnection, final String macroCall, final boolean flushSASLog) throws Exception{
		log.debug("UserPreferencesDAOImpl..submitMacro()...START with [macroCall="+macroCall+"]");
		
		WorkspaceServiceInterface workspaceService= workspaceConnection.getWorksapceService();
		log.debug("UserPreferencesDAOImpl.submitMacro(workspaceConnection, macroCall, flushSASLog)..workspaceService used is "+workspaceService);
		// The language service is requested with a null argument, and the instance obtained here
		// serves the submit, the optional flush and the destroy below.
		LanguageServiceInterface languageService = workspaceService.getLanguageService(null);
		SubmitType code = new SubmitType();
		code.setSourceLine(macroCall);
		
		languageService.submit( code);
		// The flush has to run before destroy, because it reads from the same language service
		// instance.
		if(flushSASLog){
			
			flushSASLog(languageService,CRMBConstants.DEFAULT_NUM_CHARS_REQUESTED);
		}
		log.debug("UserPreferencesDAOImpl..submitMacro()...END");
		
		languageService.destroy();
		
	}
	
	/**
	 * This method retrieves the log as specified by
	 * the 'requestedNumOfChars' variable.
	 * @param languageService
	 * @param requestedNumOfChars
	 * @throws GeneralServiceExceptionHolder
	 */
	//Flush LOG
	  public void flushSASLog( LanguageServiceInterface languageService, int requestedNumOfChars )
	               throws GeneralServiceExceptionHolder{
		  log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.flushSASLog()...START");
		  
		  // FlushLogType takes a BigInteger count, so the int limit is widened with
		  // BigInteger.valueOf.
		  FlushLogType flush = new FlushLogType();
		  flush.setNumCharsRequested(BigInteger.valueOf(requestedNumOfChars)); //Limit the number of characters that will be returned
		 // The returned log buffer goes only to the debug log and is not returned; a null response
		 // logs null.
		 FlushLogResponse logLines = languageService.flushLog( flush );
		 log.debug((logLines!=null)? logLines.getLogBuffer():null);
		 log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.flushSASLog()...END");
	  }
	
	  /**
		 * This method is used to get user preferences .
		 * @return
		 * @throws Exception
		 */
	  public UserPreferencesVO getLoggedInUserPreferences(ApplicationVO applicationVO) throws Exception{
		  // Builds the profile in four queries on one JDBC connection. The user's preference table
		  // fills defaultSettingMap, and project_info supplies the currency and the two dates.
		  // static.CONFIGURATION maps configuration ids to regulatory contexts. Each distinct
		  // currency and configuration pair for system MAIN becomes a ConfigurationVO. The user
		  // name from applicationVO goes into the table name unformatted.
		  UserPreferencesVO userPreferences  = null;
		  log.debug("UserPreferencesDAOImpl.getLoggedInUserPreferences(applicationVO) START");
		  WorkspaceConnection workspaceConnection = null;
		  Map<String,String> configEntry = null;
		  Connection conn = null;
		  PreparedStatement ps= null;
		  ResultSet rs = null;
		  try{
			workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
		   String strSelectClause = "SELECT * from USRPREFS.user_prefs_" + applicationVO.getUserName();
		   log.debug("UserPreferencesDAOImpl.getLoggedInUserPreferences()strSelectClause1="+strSelectClause);
		  
		   conn = workspaceConnection!=null ? workspaceConnection.getJDBCConnection() :null;
		   ps = conn!=null ? conn.prepareStatement(strSelectClause) : null;
		   rs = ps!=null ? ps.executeQuery() : null;
		   String configName = null;
		   String configValue = null;
		  
		   configEntry = new HashMap<String,String>();
		  
		   while (rs!=null && rs.next()) {
		    
		    // The VO is created on the first row and again after the loop if there were none, so
		    // the later steps always have a non-null object, even for an empty preference table.
		    if(userPreferences == null) {
		     userPreferences = new UserPreferencesVO(); 
		    }
		    // A null CONFIG_NAME or CONFIG_VALUE makes trim throw a NullPointerException, which
		    // aborts the whole load through the catch below.
		    configName = rs.getString("CONFIG_NAME").trim();
		    configValue = rs.getString("CONFIG_VALUE").trim();
		    log.debug("UserPreferencesDAOImpl.getLoggedInUserPreferences()configName="+configName+", configValue="+configValue+";");
		    configEntry.put(configName, configValue);
		   }
		   if(userPreferences == null) {
		    userPreferences = new UserPreferencesVO();
		   }
		   userPreferences.setDefaultSettingMap(configEntry);
		      
		   
		   strSelectClause = "SELECT " +"CONFIG_NAME" + "," +"CONFIG_VALUE"+ " from RD_ROOT.project_info WHERE CONFIG_NAME in ('RUNDATE','PROCESSED_DTTM','REPORT_CCY')"; 
		   log.debug("UserPreferencesDAOImpl.getLoggedInUserPreferences(applicationVO)strSelectClause2="+strSelectClause);
		   configName = null;
		   configValue = null;
		  
		   // The second and third queries reuse the connection opened for the first one instead of
		   // asking the factory again.
		   ps = conn!=null ? conn.prepareStatement(strSelectClause) : null;
		   rs = ps!=null ? ps.executeQuery() : null;
		  
		   while (rs!=null && rs.next()) {
		    configName  = rs.getString("CONFIG_NAME");
		    configName = configName!=null ? configName.trim() : null;
		    configValue = rs.getString("CONFIG_VALUE");
		    configValue = configValue!=null ? configValue.trim() : null;
		    log.debug("UserPreferencesDAOImpl.getLoggedInUserPreferences()configName="+configName+" and configValue="+configValue);
		    // Names match case-insensitively: REPORT_CCY sets the currency, RUNDATE the date of
		    // last update and PROCESSED_DTTM the date of last run; any other name is only logged.
		    if("REPORT_CCY".equalsIgnoreCase(configName)) { 
		     userPreferences.setCurrencyVal(configValue);
		    } else if("RUNDATE".equalsIgnoreCase(configName)) {
		     userPreferences.setDateOfLastUpdateVal(configValue);
		    } else if("PROCESSED_DTTM".equalsIgnoreCase(configName)) {
		     userPreferences.setDateOfLastRunVal(configValue);
		    } else {
		     log.debug("UserPreferencesDAOImpl.getLoggedInUserPreferences(applicationVO) none of three column is prsent in output");
		    }
		   }
		   // The overload taking the open WorkspaceConnection is used so this step runs on the
		   // same workspace connection rather than requesting another one.
		   Map<String,String> configMap = getConfigFromDataSet("static.CONFIGURATION", workspaceConnection);
		   List<ConfigurationVO> userConfiguration = userPreferences.getUserConfiguration();
		   if(userConfiguration == null){
		    userConfiguration = new ArrayList<ConfigurationVO>();
		   }
		   userPreferences.setUserConfiguration(userConfiguration);
		   String currencyVal = null;
		   String configSet = null;
		   String regCtxt = null;
		   strSelectClause = "SELECT DISTINCT CURRENCY,CONFIGURATION_ID from static.Entity_x_configuration WHERE SYSTEM_ID = 'MAIN'";
			  
		   ps = conn!=null ? conn.prepareStatement(strSelectClause) : null;
		   rs = ps!=null ? ps.executeQuery() : null;
		   while (rs!=null && rs.next()) {
		    
		    currencyVal = rs.getString("CURRENCY");
		    currencyVal = currencyVal!=null ? currencyVal.trim() : null;
		    configSet = rs.getString("CONFIGURATION_ID");
		    configSet = configSet!=null ? configSet.trim() : null;
		    // A configuration id missing from static.CONFIGURATION gives a null context. For
		    // example, a row with CURRENCY " EUR " and CONFIGURATION_ID "C1", with the map
		    // {C1=CTX}, yields ConfigurationVO("C1", "CTX", "EUR").
		    regCtxt = configMap.get(configSet);
		    regCtxt = regCtxt!=null ? regCtxt.trim() : null;
		    ConfigurationVO configVO = new ConfigurationVO(configSet,regCtxt,currencyVal);
		    // Duplicate detection depends on ConfigurationVO's equals; pairs it considers equal
		    // are added only once.
		    if(!userConfiguration.contains(configVO)){
		     userConfiguration.add(configVO);
		    }
		   }
		   userPreferences.setUserConfiguration(userConfiguration);
		  }
		  catch (Exception e) {
		   e.printStackTrace();
		   log.error("UserPreferencesDAOImpl.getLoggedInUserPreferences(applicationVO) exception message="+e.getMessage());
		   closeConnection(workspaceConnection,conn, ps, rs);
		   throw e;
		  }
		  closeConnection(workspaceConnection,conn, ps, rs);
		  log.debug("UserPreferencesDAOImpl.getLoggedInUserPreferences(applicationVO) END");
		  return userPreferences;
	  }
	  
	  /**
	   * Fills the given VO, using its own user name for the table, unformatted, and returns it.
	   * The preference map is always loaded. The project_info values and the configuration list
	   * are loaded only when isDoesEntityExist() is true after that map has been set.
	   */
	  public UserPreferencesVO getUserProfileData (UserPreferencesVO userPreferences) throws Exception{
		  
		  
		  final String loggedInUserName = userPreferences.getUserName();
		  log.debug("UserPreferencesDAOImpl.getLoggedInUserPreferences(loggedInUserName) START withloggedInUserName="+loggedInUserName);
		  WorkspaceConnection workspaceConnection = null;
		  Map<String,String> configEntry = null;
		  Connection conn = null;
		  PreparedStatement ps= null;
		  ResultSet rs = null;
		  try{
			workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
		   String strSelectClause = "SELECT * from USRPREFS.user_prefs_" + loggedInUserName;
		   conn = workspaceConnection!=null ? workspaceConnection.getJDBCConnection() :null;
		   ps = conn!=null ? conn.prepareStatement(strSelectClause) : null;
		   rs = ps!=null ? ps.executeQuery() : null;
		  
		   configEntry = new HashMap<String,String>();
		  
		   while (rs!=null && rs.next()) {
		    
		    if(userPreferences == null) {
		     userPreferences = new UserPreferencesVO(); 
		    }
		    String configName = rs.getString("CONFIG_NAME").trim();
		    String configValue = rs.getString("CONFIG_VALUE").trim();
		    log.debug("UserPreferencesDAOImpl.getLoggedInUserPreferences(loggedInUserName)configName="+configName+", configValue="+configValue+";");
		    configEntry.put(configName, configValue);
		   }
		   // setDefaultSettingMap runs before isDoesEntityExist is checked, so the flag can depend
		   // on the map just loaded.
		   userPreferences.setDefaultSettingMap(configEntry);
		   log.debug("UserPreferencesDAOImpl.getUserDefaultPreferences()entityPresent="+String.valueOf(userPreferences.isDoesEntityExist()));
		   // When the flag is false the method returns after one query, with only
		   // defaultSettingMap filled.
		   if(userPreferences.isDoesEntityExist()){
		       
		       String configName = null;
		       String configValue = null;
		       strSelectClause = "SELECT " +"CONFIG_NAME" + "," +"CONFIG_VALUE"+ " from RD_ROOT.project_info WHERE CONFIG_NAME in ('RUNDATE','PROCESSED_DTTM','REPORT_CCY')"; 
		       log.debug("UserPreferencesDAOImpl.getLoggedInUserPreferences(applicationVO)strSelectClause2="+strSelectClause);
		       
		      
		       ps = conn!=null ? conn.prepareStatement(strSelectClause) : null;
		       rs = ps!=null ? ps.executeQuery() : null;
		      
		       while (rs!=null && rs.next()) {
		        configName  = rs.getString("CONFIG_NAME");
		        configName = configName!=null ? configName.trim() : null;
		        configValue = rs.getString("CONFIG_VALUE");
		        configValue = configValue!=null ? configValue.trim() : null;
		        log.debug("UserPreferencesDAOImpl.getLoggedInUserPreferences()configName="+configName+" and configValue="+configValue);
		        if("REPORT_CCY".equalsIgnoreCase(configName)) { 
		         userPreferences.setCurrencyVal(configValue);
		        } else if("RUNDATE".equalsIgnoreCase(configName)) {
		         userPreferences.setDateOfLastUpdateVal(configValue);
		        } else if("PROCESSED_DTTM".equalsIgnoreCase(configName)) {
		         userPreferences.setDateOfLastRunVal(configValue);
		        } else {
		         log.debug("UserPreferencesDAOImpl.getLoggedInUserPreferences(applicationVO) none of three column is prsent in output");
		        }
		       }
		       // The configuration list is built like getLoggedInUserPreferences does it, but
		       // setUserConfiguration is called only before rows are added, so the added entries
		       // appear only if the VO keeps that same list object.
		       Map<String,String> configMap = getConfigFromDataSet("static.CONFIGURATION", workspaceConnection);
		       List<ConfigurationVO> userConfiguration = userPreferences.getUserConfiguration();
		       if(userConfiguration == null){
		        userConfiguration = new ArrayList<ConfigurationVO>();
		       }
		       userPreferences.setUserConfiguration(userConfiguration);
		       String currencyVal = null;
		       String configSet = null;
		       String regCtxt = null;
		       strSelectClause = "SELECT DISTINCT CURRENCY,CONFIGURATION_ID from static.Entity_x_configuration WHERE SYSTEM_ID = 'MAIN'";
		          
		       ps = conn!=null ? conn.prepareStatement(strSelectClause) : null;
		       rs = ps!=null ? ps.executeQuery() : null;
		       while (rs!=null && rs.next()) {
		        
		        currencyVal = rs.getString("CURRENCY");
		        currencyVal = currencyVal!=null ? currencyVal.trim() : null;
		        configSet = rs.getString("CONFIGURATION_ID");
		        configSet = configSet!=null ? configSet.trim() : null;
		        regCtxt = configMap.get(configSet);
		        regCtxt = regCtxt!=null ? regCtxt.trim() : null;
		        ConfigurationVO configVO = new ConfigurationVO(configSet,regCtxt,currencyVal);
		        if(!userConfiguration.contains(configVO)){
		         userConfiguration.add(configVO);
		        }
		       }
		      }
		  } catch( SQLException sql){
				log.error("UserPreferencesDAOImpl.getUserProfileData() "+"SQLException"+" message="+sql.getMessage());
				closeConnection(workspaceConnection,conn, ps, rs);
				throw sql;
			} catch (Exception e) {
		   e.printStackTrace();
		   log.error("UserPreferencesDAOImpl.getLoggedInUserPreferences() exception message="+e.getMessage());
		   closeConnection(workspaceConnection,conn, ps, rs);
		   throw e;
		  }
		  closeConnection(workspaceConnection,conn, ps, rs);
		  log.debug("UserPreferencesDAOImpl.getLoggedInUserPreferences(loggedInUserName) END");
		  return userPreferences;
	  }
	  
	  /**
	   * Applies every map entry as one UPDATE of the user's preference table in a single JDBC
	   * batch and returns true when no exception occurred. Any failure, from getting the
	   * connection through executeBatch, is caught without logging and returns false. A name with
	   * no matching row updates nothing and still counts as success, since the per-entry counts
	   * are not checked.
	   */
	  public boolean updateDefaultValuesInUserPrefDataSet(String userName, Map<String, String> configNameValue) throws Exception {
			
			boolean updateSuccessful =true;
			WorkspaceConnection workspaceConnection = null;
			Connection conn = null;
			PreparedStatement ps= null;
			ResultSet rs = null;
			try{
				workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
				// The raw login name is formatted here, so the table is USRPREFS.user_prefs_ plus
				// the formatted name.
				userName = SetupAnalyst.formatUserName(userName);
			conn = workspaceConnection.getJDBCConnection();
			final String userPrefsDSName = "user_prefs_" + userName;
			ps = conn.prepareStatement(" UPDATE USRPREFS." +  userPrefsDSName + " SET " +"CONFIG_VALUE" + "=?"+" WHERE CONFIG_NAME"+ "=? ");
			// For each entry the value binds to CONFIG_VALUE and the key to CONFIG_NAME, and
			// addBatch stores that pair. Entries run in the map's iteration order, so two keys
			// that name the same row leave it with whichever is applied last.
			for( Map.Entry<String, String> entry : configNameValue.entrySet() ) {
			    ps.setString(1, entry.getValue());
			    ps.setString(2, entry.getKey());
			    
			    ps.addBatch();
			}
			int[] resultOfBatch = ps.executeBatch();
			log.debug("UserPreferencesDAOImpl.updateDefaultValuesInUserPrefDataSet()resultOfBatch="+resultOfBatch);
			}
			catch(Exception e){
				updateSuccessful =false;
			}finally{
				// No query runs here, so null is passed for the result set while the statement,
				// JDBC connection and workspace connection are closed.
				closeConnection(workspaceConnection,conn, ps, null);
			}
			return updateSuccessful;
	  }
}
