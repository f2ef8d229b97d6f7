/*
 * Reads and writes datasets on a remote workspace server, either as SQL tables through the JDBC
 * connection each WorkspaceConnection exposes, or through that connection's file, data (libref)
 * and language services. Most public methods borrow a connection from the injected factory, do one
 * lookup or action and release the statement, the JDBC connection and then the workspace
 * connection in a finally block, often through closeConnection. Overloads that receive a
 * WorkspaceConnection, WorkspaceServiceInterface or DataServiceInterface from the caller work on
 * the caller's session and leave that workspace connection open. Many methods log failures and
 * return a default (false, null, an empty string or a partly filled collection) instead of
 * throwing, so callers cannot always tell a failure from an empty result. The setters must be
 * called before any other method, and the two untyped fields are written by getConfigFromDataSet
 * on every row it reads.
 */
package com.ralnoro.ets.creditrisk.dao.impl;

import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.ets.creditrisk.SetupAnalyst;
import com.ralnoro.ets.creditrisk.beans.PortfolioFilter;
import com.ralnoro.ets.creditrisk.beans.StoredProcessMetadata;
import com.ralnoro.ets.creditrisk.common.CRMBConstants;
import com.ralnoro.ets.creditrisk.dao.ApplicationDAO;
import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.ets.creditrisk.exception.CRMBExceptionCode;
import com.ralnoro.ets.creditrisk.helper.HttpUtils;
import com.ralnoro.ets.creditrisk.rest.common.RRMErrorCodes;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnectionFactory;
import com.ralnoro.ets.creditrisk.sasservice.impl.CRMBWorkspaceConnection;
import com.ralnoro.ets.creditrisk.service.IOMFileService;
import com.ralnoro.ets.creditrisk.util.MetadataAccessUtil;
import com.ralnoro.ets.creditrisk.vo.ConfigurationVO;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;
import com.ralnoro.svcs.workspace.client.LanguageServiceInterface;
import com.ralnoro.svcs.workspace.client.LibrefServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.AssignLibrefType;
import com.ralnoro.svcs.workspace.client.types.DeassignLibrefType;
import com.ralnoro.svcs.workspace.client.types.FileOutputControlType;
import com.ralnoro.svcs.workspace.client.types.FilesInPathType;
import com.ralnoro.svcs.workspace.client.types.FlushLogType;
import com.ralnoro.svcs.workspace.client.types.LevelInfoResponseType;
import com.ralnoro.svcs.workspace.client.types.LevelInfoType;
import com.ralnoro.svcs.workspace.client.types.ListFilesResponse;
import com.ralnoro.svcs.workspace.client.types.SASFile;
import com.ralnoro.svcs.workspace.client.types.SubmitType;
import com.ralnoro.svcs.workspace.client.types.TypeCategoriesType;
import com.ralnoro.svcs.workspace.client.types.UseLibref;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Implements the ApplicationDAO contract on top of the workspace connection factory; apart from
 * the injected collaborators its only instance state is the configId/regulatoryContext pair shared
 * by both getConfigFromDataSet overloads.
 */
public class ApplicationDAOImpl implements ApplicationDAO {
	private static final Logger log =
			Logger.getLogger("com.ralnoro.ets.creditrisk.dao.impl.ApplicationDAOImpl");

	/**
	 * Prefix of a per-user table query: the user name is appended to form the table name, e.g.
	 * user "jdoe" gives "SELECT CONFIG_NAME, CONFIG_VALUE from USRPREFS.user_prefs_jdoe".
	 */
	private final String selectConfigNameValueQuery = "SELECT CONFIG_NAME, CONFIG_VALUE from USRPREFS.user_prefs_";

	/**
	 * Source of every connection that a method opens for itself; it stays null until
	 * setWorkspaceConnectionFactory is called, and any method using it before then fails with a
	 * NullPointerException.
	 */
	protected WorkspaceConnectionFactory workspaceConnectionFactory;

	/**
	 * Used only by getDiagnositcsDataDb, to test whether result directories exist and to assign
	 * the diagnostic libref.
	 */
	private IOMFileService iomFileService;

	/**
	 * Written on each row read by either getConfigFromDataSet overload and read back in the same
	 * loop iteration to fill the map; after a call they hold the last row's values, and concurrent
	 * calls on one instance overwrite each other's values.
	 */
	String configId = null;
	String regulatoryContext = null;

	/**
	 * to set connection factory
	 * 
	 * @param workspaceConnectionFactory
	 */
	public void setWorkspaceConnectionFactory(
			final WorkspaceConnectionFactory workspaceConnectionFactory) {
		// Must run before any method that opens its own workspace connection.
		this.workspaceConnectionFactory = workspaceConnectionFactory;
	}

	/**
	 * 
	 * @param iomFileService
	 */
	public void setIomFileService(final IOMFileService iomFileService) {
		this.iomFileService = iomFileService;
	}

	/**
	 * this method will return the workspace connection
	 * 
	 * @return WorkspaceConnection
	 */
	@Override
	public WorkspaceConnection getWorkspaceConnection() throws Exception {
		log.debug("ApplicationDAOImpl.getWorkspaceConnection()" 
				+ " workspaceConnectionFactory=" + workspaceConnectionFactory);
		// Uses the no-argument factory method, as opposed to the boolean form that
		// getGlobalWorkspaceConnection, closeGlobalWorkspaceConnection and getAllConfigurations
		// call with true.
		return this.workspaceConnectionFactory.getWorkspaceConnection();
	}

	/**
	 * this method will a workspace connection with global libraries assigned.
	 * 
	 * @return WorkspaceConnection
	 */
	@Override
	public WorkspaceConnection getGlobalWorkspaceConnection() throws Exception {
		log.debug("ApplicationDAOImpl.getGlobalWorkspaceConnection()"
				+ " workspaceConnectionFactory=" + workspaceConnectionFactory);
		// Passing true asks the factory for the global connection; closeGlobalWorkspaceConnection
		// requests it the same way before calling closeGlobal on it.
		final WorkspaceConnection workspaceConnection =
				workspaceConnectionFactory.getWorkspaceConnection(true);
		log.debug("ApplicationDAOImpl.getGlobalWorkspaceConnection()"
				+ " END workspaceConnection=" + workspaceConnection);
		return workspaceConnection;
	}

	
    /**
     * this method will be used to get the configuration name/value pairs
     * from the user preference data set
     * 
     * @param String
     *            userName - logged In userName
     * @return Map - configuration name to value
     */
	@Override
	public Map<String, String> getUserConfigurationValues(final String userName) throws Exception {
		log.debug("ApplicationDAOImpl.getUserConfigurationValues() START with [userName=" + userName);
		Map<String, String> configNameValueMap  = new HashMap<String, String>();
		WorkspaceConnection workspaceConnection = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Every resource below is obtained only if the previous one is non-null, so a missing
			// connection leaves rs null, skips the loop and returns an empty map.
			workspaceConnection = this.workspaceConnectionFactory.getWorkspaceConnection();
			conn = workspaceConnection != null ? workspaceConnection.getJDBCConnection() : null;
			// The user name is part of the table name and the statement has no bind parameters, so
			// each user reads a different table.
			ps = conn != null ? conn.prepareStatement(selectConfigNameValueQuery + userName) : null;
			rs = ps != null ? ps.executeQuery() : null;
			// If two rows carry the same CONFIG_NAME, the later row's value replaces the earlier
			// one in the map.
			while (rs != null && rs.next()) {
				configNameValueMap.put(rs.getString("CONFIG_NAME"), rs.getString("CONFIG_VALUE"));
			}
		} catch (SQLException e) {
			log.error("ApplicationDAOImpl..getValue()..SQLException " +e.getMessage());
		} catch (CRMBException e) {
			log.error("ApplicationDAOImpl.getUserConfigurationValues() " + e.getMessage());
		} catch (Exception e) {
			log.error("ApplicationDAOImpl.getUserConfigurationValues() .." + e.getMessage());
		} finally {
			// Closes result set, statement, JDBC connection and workspace connection in that
			// order; a failure while closing escapes as CRMBException even though query failures
			// above were swallowed.
			closeConnection(workspaceConnection, conn, ps, rs);
		}
		log.debug("ApplicationDAOImpl.getUserConfigurationValues()..END configNameValueMap=" + configNameValueMap);
		return configNameValueMap;
	}

	
	/**
	 * to get separate prefs values from the dataset of
	 * USRPREFS.user_prefs_[USER_NAME]
	 * 
	 * @param query
	 * @param colName
	 */
	@Override
	public String getValue(final String query, final String colName) throws Exception {
		log.debug("ApplicationDAOImpl.getValue() START with [query=" + query + ", colName=" + colName + "]");
        String resultString = null;
		WorkspaceConnection workspaceConnection = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			workspaceConnection = this.workspaceConnectionFactory.getWorkspaceConnection();
			conn = workspaceConnection != null ? workspaceConnection.getJDBCConnection() : null;
			// The caller supplies the whole SQL text, so this method is a generic single-column
			// reader over the borrowed JDBC connection.
			ps = conn != null ? conn.prepareStatement(query) : null;
			rs = ps != null ? ps.executeQuery() : null;
			// Every row is visited but only the last one's trimmed value survives; rows " A " then
			// "B" return "B", and no rows (or no connection) return null.
			while (rs != null && rs.next()) {
				resultString = rs.getString(colName);
				resultString = (resultString != null) ? resultString.trim() : resultString;
			}
		} catch (SQLException e) {
			log.error("ApplicationDAOImpl..getValue()..SQLException " +e.getMessage());
			throw new Exception(e);
		} catch (CRMBException e) {
			log.error("ApplicationDAOImpl..getValue().CRMBException " + e.getMessage());
			throw new Exception(e);
		} catch (Exception e) {
			log.error("ApplicationDAOImpl..getValue().." + e.getMessage());
			throw e;
		} finally {
			// Runs after the return value is fixed or the exception is chosen; if closing throws,
			// that CRMBException replaces the result or the pending exception.
			closeConnection(workspaceConnection, conn, ps, rs);
		}
		log.debug("ApplicationDAOImpl..getValue()..END resultString=" + resultString);
		return resultString;
	}

	/**
     * This method will update or create the Database.
	 * @param updateQuery - This is an update query to be executed.
	 * @return int - number of rows modified
	 * @throws CRMBException
	 */
	@Override
	public int update(final String updateQuery) throws CRMBException {
		log.debug("ApplicationDAOImpl.update() START updateQuery=" + updateQuery);
		int updatedRowCount = 0;
		WorkspaceConnection workspaceConnection = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			workspaceConnection = this.workspaceConnectionFactory.getWorkspaceConnection();
			conn = workspaceConnection != null ? workspaceConnection.getJDBCConnection() : null;
			// The statement is prepared from the caller's text as is, so it can be any DML or DDL
			// statement the server accepts.
			ps = conn != null ? conn.prepareStatement(updateQuery) : null;
			// executeUpdate gives the affected row count (0 for statements that change no rows);
			// -1 marks that no JDBC connection or statement could be obtained.
			updatedRowCount = ps != null ? ps.executeUpdate() : -1;
		} catch (SQLException e) {
			updatedRowCount = -1;
			String message = e.getMessage();
			log.error("ApplicationDAOImpl.update() sqlException " + message);
			// The driver message is searched for the lock text so callers get a dedicated
			// LOCK_UNAVAILABLE code and can tell a lock conflict from other SQL errors, which all
			// map to SQLEXCEPTION.
			if (message != null) {
				if (message.contains("A lock is not available")) {
			        throw new CRMBException(CRMBException.ERROR_TYPES.ERROR, RRMErrorCodes.LOCK_UNAVAILABLE_SQLEXCEPTION, message);
				}
			}
			throw new CRMBException(CRMBException.ERROR_TYPES.ERROR, RRMErrorCodes.SQLEXCEPTION, message);
		} catch (CRMBException e) {
			updatedRowCount = -1;
			log.error("ApplicationDAOImpl.update() crmbException " + e.getMessage());
			throw e;
		} catch (Exception e) {
			updatedRowCount = -1;
			log.error("ApplicationDAOImpl.update() Exception " + e.getMessage());
			// Non-SQL failures are rewrapped with the original message and the original's cause,
			// not the original exception itself.
			throw new CRMBException(e.getMessage(), e.getCause());
		} finally {
			closeConnection(workspaceConnection, conn, ps, rs);
		}
		// Reached only without an exception, so -1 here means no connection or statement was
		// available; the method then returns -1 instead of throwing.
		if (updatedRowCount == -1) {
			log.error("ApplicationDAOImpl.update()) Some problem occured as updatedRowCount is -1 ");
		}
		log.debug("ApplicationDAOImpl.update() END updatedRowCount=" + updatedRowCount);
		return updatedRowCount;
	}
	
    /**
     * This method will check that is there is any entity/user env existing or not.
	 * @param entityName user env or entity env.
	 * @param userName user name
	 * @return boolean - exist or not.
	 */
	@Override
	public boolean doesUserEnvExist(final String entityName, final String userName) {
		log.debug("ApplicationDAOImpl.doesUserEnvExist() for entityName=" + entityName + " and loggedInUser=" + userName);
		boolean exist = false;
		WorkspaceConnection workspaceConnection = null;
		try {
			// The factory result is not null-checked here; a null connection raises a
			// NullPointerException that the catch below turns into a false result.
			workspaceConnection = this.workspaceConnectionFactory.getWorkspaceConnection();
			final WorkspaceServiceInterface worksapceService = workspaceConnection.getWorksapceService();
			final FileServiceInterface fileService = worksapceService.getFileService();
			// The existence test itself is done by SetupAnalyst.checkUserEnv on the file service,
			// keyed by both the user and the entity.
			exist = SetupAnalyst.checkUserEnv(fileService, userName, entityName);
		} catch (Exception exception) {
			exception.printStackTrace();
			log.error("ApplicationDAOImpl.doesUserEnvExist() exception message=" + exception.getMessage());
		} finally {
			// The connection is closed whether the check succeeded or not; the assignment to null
			// only clears this local variable.
			if (workspaceConnection != null) {
				workspaceConnection.close();
				workspaceConnection = null;
			}
		}
		log.debug("ApplicationDAOImpl.doesUserEnvExist(entityName)..exist" + exist);
		return exist;
	}

	/**
     * Method will check if the entity environment exist or not. 
	 * 
     * @param entityName
	 * @return - boolean - exist or not
	 */
	@Override
	public boolean doesEntityEnvExist(final String entityName) {
		log.debug("ApplicationDAOImpl.doesEntityEnvExist() START entityName=" + entityName);
		boolean exist = false;
		WorkspaceConnection workspaceConnection = null;
		try {
			workspaceConnection = this.workspaceConnectionFactory.getWorkspaceConnection();
			final WorkspaceServiceInterface worksapceService = workspaceConnection.getWorksapceService();
			final FileServiceInterface fileService = worksapceService.getFileService();
			// Unlike doesUserEnvExist, only the entity name is passed, to
			// SetupAnalyst.checkGroupEnv.
			exist = SetupAnalyst.checkGroupEnv(fileService, entityName);
		} catch (Exception exception) {
			log.error("ApplicationDAOImpl.doesEntityEnvExist() Exception" + exception.getMessage());
			exception.printStackTrace();
		} finally {
			if (workspaceConnection != null) {
				workspaceConnection.close();
				workspaceConnection = null;
			}
		}
		log.debug("ApplicationDAOImpl.doesEntityEnvExist(entityName)..exist" + exist);
		return exist;

	}
    
    /**
     * Closes all connection received as the parameters.
     * 
     * @param workspaceConnection WorkspaceConnection
     * @param conn Connection
     * @param ps Statement
     * @param rs ResultSet
     * @throws CRMBException 
     */
    protected void closeConnection(
    		final WorkspaceConnection workspaceConnection, 
    		Connection conn, 
    		PreparedStatement ps,
    		ResultSet rs) throws CRMBException {
    	// Closes in reverse order of creation: result set, statement, JDBC connection, then
    	// workspace connection; null arguments are skipped, so callers pass null for anything they
    	// do not own, as update(query, connection) does for the caller's workspace connection.
    	log.debug("ApplicationDAOImpl.closeConnection(workspaceConnection,conn,ps,rs) START");
        try {
            // close resultSet
            if (rs != null) {
                rs.close();
                // Reassigning a parameter clears only this method's copy; the caller's variable
                // still references the closed object.
                rs = null;
            }
            // close prepared statement
            if (ps != null) {
                ps.close();
                ps = null;
            }   
            // close connection
            if (conn != null) {
                conn.close();
                conn = null;
            }
            // close workspace connection
            if (workspaceConnection != null) {
            	workspaceConnection.close();
            }            
        } catch (Exception ex) {
            log.error(null, ex);
            throw new CRMBException(ex);
        }
        log.debug("ApplicationDAOImpl.closeConnection() END");
    }
    
	/**
	 * closes all connection received as the parameters.
	 * 
	 * @param workspaceConnection
	 *            WorkspaceConnection
	 * @param conn
	 *            Connection
	 * @param ps
	 *            Statement
	 * @param rs
	 *            ResultSet
	 * @param stmt
	 *            Statement
	 * @throws CRMBException
	 */
	protected void closeConnection(final WorkspaceConnection workspaceConnection,
			Connection conn, PreparedStatement ps,
			ResultSet rs, final Statement stmt) throws CRMBException {
		// Same order as the four-argument form, with the plain Statement closed after the
		// PreparedStatement and before the JDBC connection; getDiagnositcsDataDb passes its second
		// prepared statement here, getConfigFromDataSet passes null.
		log.debug("ApplicationDAOImpl.closeConnection(workspaceConnection,conn,ps,rs,stmt) START");
		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
            // close prepared statement
            if (ps != null) {
                ps.close();
                ps = null;
            }   
           // close statement
           if (stmt != null) {
               stmt.close();
           }
			// close connection
			if (conn != null) {
				conn.close();
				conn = null;
			}
			// close workspace connection
			if (workspaceConnection != null) {
				workspaceConnection.close();
			}
		} catch (SQLException e) {
			log.error(null, e);
			throw new CRMBException(e);
		}
		log.debug("ApplicationDAOImpl.closeConnection() END");
	}
    
    
    /**
     * Method to create entity level environment.
     */
	@Override
	public boolean createEntityEnv(final String userName, final String entityName) throws Exception {
		log.debug("ApplicationDAOImpl.createEntityEnv() START");
		boolean entityCreated = false;
		WorkspaceConnection workspaceConnection = null;
		try {
			workspaceConnection = this.workspaceConnectionFactory.getWorkspaceConnection();
			final WorkspaceServiceInterface worksapceService = workspaceConnection.getWorksapceService();
			// SetupAnalyst.createGroupEnv does the creation through the workspace service; its
			// boolean result becomes this method's result.
			entityCreated = SetupAnalyst.createGroupEnv(worksapceService, userName, entityName);
			// This message is logged whenever createGroupEnv returns without throwing, whichever
			// boolean it returned.
			log.info("ApplicationServiceImpl.createEntityEnv() Entity with name "
				+ entityName + " is created now.");
        } catch (Exception exception) {
			log.error("ApplicationServiceImpl.createEntityEnv() exception message=" + exception.getMessage());
			entityCreated = false;
		} finally {
			if (workspaceConnection != null) {
				workspaceConnection.close();
			}
		}
		log.debug("ApplicationDAOImpl.createEntityEnv() END");
		return entityCreated;
    }

	/**
	 * Assigns the libref to the given path using the passed workspace connection,
	 * deassigning any previous assignment first.
	 * @param libName
	 * @param path
	 * @param workspaceConnection
	 * @return
	 * @throws Exception
	 */
	@Override
	public boolean assignLibRef(final String libName, final String path, final WorkspaceConnection workspaceConnection) throws Exception {
		log.debug("ApplicationDAOImpl.assignLibRef(workspaceConnection) START for libName=" + libName + " and path=" + path);
		boolean assigned = false;
		try {
			// The data service comes from the caller's connection, so the libref is assigned in
			// the caller's session, and that connection is not closed here.
			final DataServiceInterface dataService = workspaceConnection.getWorksapceService().getDataService(null);
			// A failing deassign is only logged as a warning, so the assignment below is still
			// attempted whether or not the name was assigned before.
			try {
				final DeassignLibrefType deAssignLibrefType = new DeassignLibrefType();
				deAssignLibrefType.setLibrefName(libName);
				dataService.deassignLibref(deAssignLibrefType);
			} catch (Exception deassignException) {
				log.warn("ApplicationDAOImpl.assignLibRef(workspaceConnection).." + deassignException.getMessage());
			}
			log.debug("ApplicationDAOImpl.assignLibRef(workspaceConnection) Assigning libName=" + libName + " to path =" + path);
			try {
				final AssignLibrefType assignLibrefType = new AssignLibrefType();
				assignLibrefType.setLibrefName(libName);
				assignLibrefType.setPath(path);
				dataService.assignLibref(assignLibrefType);
				// Set only when assignLibref returns without an exception; an assign failure is
				// logged and leaves the result false.
				assigned = true;
				log.debug("ApplicationDAOImpl.assignLibRef(workspaceConnection)..Successfully assigned lib" + libName);
			} catch (Exception assignException) {
				log.error("ApplicationDAOImpl.assignLibRef(workspaceConnection).." + assignException.getMessage());
			}
		} catch (Exception exception) {
			log.error("ApplicationDAOImpl.assignLibRef(workspaceConnection) exception message=" + exception.getMessage());
		}
		log.debug("ApplicationDAOImpl.assignLibRef(workspaceConnection) END with assigned=" + String.valueOf(assigned));
		return assigned;
	}
	
	/**
	 * Assigns the libref to the given path on a new workspace connection,
	 * deassigning any previous assignment first.
	 * @param libName
	 * @param path
	 * @return
	 * @throws Exception
	 */
	@Override
	public boolean assignLibRef(final String libName, final String path) throws Exception {
		log.debug("ApplicationDAOImpl.assignLibRef() START for libName=" + libName + " and path=" + path);
		boolean assigned = false;
		WorkspaceConnection workspaceConnection = null;
		try {
			// Unlike the overload taking a connection, the libref is assigned on a connection
			// obtained here and closed in the finally block of this call.
			workspaceConnection = this.workspaceConnectionFactory.getWorkspaceConnection();
			final DataServiceInterface dataService = workspaceConnection.getWorksapceService().getDataService(null);
			try {
				final DeassignLibrefType deAssignLibrefType = new DeassignLibrefType();
				deAssignLibrefType.setLibrefName(libName);
				dataService.deassignLibref(deAssignLibrefType);
			} catch (Exception deassignException) {
				log.warn("ApplicationDAOImpl.assignLibRef().." + deassignException.getMessage());
			}
			log.debug("ApplicationDAOImpl.assignLibRef() Assigning libName=" + libName + " to path =" + path);
			try {
				final AssignLibrefType assignLibrefType = new AssignLibrefType();
				assignLibrefType.setLibrefName(libName);
				assignLibrefType.setPath(path);
				dataService.assignLibref(assignLibrefType);
				assigned = true;
				log.debug("ApplicationDAOImpl.assignLibRef()..Successfully assigned lib" + libName);
			} catch (Exception assignException) {
				log.error("ApplicationDAOImpl.assignLibRef().." + assignException.getMessage());
			}
		} catch (Exception exception) {
			log.error("ApplicationDAOImpl.assignLibRef() exception message=" + exception.getMessage());
		} finally {
			if (workspaceConnection != null) {
				workspaceConnection.close();
			}
		}
		log.debug("ApplicationDAOImpl.assignLibRef() END with assigned=" + String.valueOf(assigned));
		return assigned;
	}

	/**
	 * This is used to get the absolute path for physical libname. 
	 * Receives logical libName and uses to get path.
	 * @param libName (logical)
	 * @return String 
	 * @throws Exception 
	 */
	@Override
	public String getPathForPermLibName(final String libName) throws Exception {
		log.debug("ApplicationDAOImpl.getPathForPermLibName(libName)..START libName=" + libName);
		String permLibPathName = null;
		WorkspaceConnection workspaceConnection = null;
		try {
			workspaceConnection = this.workspaceConnectionFactory.getWorkspaceConnection();
			final WorkspaceServiceInterface worksapceService = workspaceConnection.getWorksapceService();
			final DataServiceInterface dataService = worksapceService.getDataService(null);
			// useLibref gives the libref service for the logical name; its level information
			// carries the physical location.
			final UseLibref useLibRef = new UseLibref();
			useLibRef.setLibrefName(libName);
			final LibrefServiceInterface libRef = dataService.useLibref(useLibRef);
			final LevelInfoType levelInfoType = new LevelInfoType();
			// The request asks for the physical name plus info properties and library attributes,
			// though only the physical name list is read below.
			levelInfoType.setIncludePhysicalName(true);
			levelInfoType.setIncludeInfoPropertyNames(true);
			levelInfoType.setIncludeInfoPropertyValues(true);
			levelInfoType.setIncludeLibraryAttrs(true);
			final LevelInfoResponseType levelInfo = libRef.levelInfo(levelInfoType);
			log.debug("ApplicationDAOImpl.getPathForPermLibName(libName, )..getPath now");
			// getPhysicalName() is dereferenced without a null check; if it is null the
			// NullPointerException is caught below and the method returns null.
			final List<String> itemList = levelInfo.getPhysicalName().getItem();
			final int size = (itemList != null) ? itemList.size() : 0;
			log.debug("ApplicationDAOImpl.getPathForPermLibName(libName, )..size=" + size);
			// Only the first physical name is used, e.g. items ["/data/results", "/data/extra"]
			// give "/data/results".
			if (size > 0) {
				permLibPathName = itemList.get(0);
			} else {
				log.error("ApplicationDAOImpl.getPathForPermLibName(PATH is Not found for )"
						+ "..libName=" + libName);
			}
		} catch (Exception e) {
			// On any failure, or when no physical name exists, this overload returns null, while
			// the workspace and data-service overloads return an empty string.
			log.error("ApplicationDAOImpl.getPathForPermLibName("+libName+").."+e.getMessage());
		} finally {
			if (workspaceConnection != null) {
				workspaceConnection.close();
			}
		}
		log.debug("ApplicationDAOImpl.getPathForPermLibName(libName)..END for libName="
				+ libName + " and  permLibPathName=" + permLibPathName);
		return permLibPathName;
	}

	 /**
     * This is used to get the absolute path for physical libname
     * using workspace - receives logical libName and uses to get path
     * @param libName (logical)
     * @param workspace
	 * @throws Exception 
     */
	@Override
	public String getPathForPermLibName(final String libName, final WorkspaceServiceInterface workspace) throws Exception {
		log.debug("ApplicationDAOImpl.getPathForPermLibName(libName, workspace)..libName=" + libName + " and workspace=" + workspace);
		// Starts as an empty string, not null, so callers that append subpaths
		// (getDiagnositcsDataDb does) get a relative path such as "\\ffiec\\ffiec_valuation" when
		// the lookup fails.
		String permLibPathName = "";
		try {
			// Works on the caller's workspace service and opens or closes no connection itself.
			final DataServiceInterface dataService = workspace.getDataService(null);
			final UseLibref useLibRef = new UseLibref();
			useLibRef.setLibrefName(libName);
			final LibrefServiceInterface libRef = dataService.useLibref(useLibRef);
			final LevelInfoType levelInfoType = new LevelInfoType();
			levelInfoType.setIncludePhysicalName(true);
			levelInfoType.setIncludeInfoPropertyNames(true);
			levelInfoType.setIncludeInfoPropertyValues(true);
			levelInfoType.setIncludeLibraryAttrs(true);
			final LevelInfoResponseType levelInfo = libRef.levelInfo(levelInfoType);
			log.debug("ApplicationDAOImpl.getPathForPermLibName(libName, workspace)..getPath now");
			final List<String> itemList = levelInfo.getPhysicalName().getItem();
			final int size = (itemList != null) ? itemList.size() : 0;
			log.debug("ApplicationDAOImpl.getPathForPermLibName(libName, workspace)..size=" + size);
			// Same first-item rule as the one-argument overload; an empty list leaves the empty
			// string and logs an error.
			if (size > 0) {
				permLibPathName = itemList.get(0);
			} else {
				log.error("ApplicationDAOImpl.getPathForPermLibName(PATH is Not found for )"
						+ "..libName=" + libName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("ApplicationDAOImpl.getPathForPermLibName() exception message=" + e.getMessage());
		}
		log.debug("ApplicationDAOImpl.getPathForPermLibName()...getPathForPermLibName():"
				+ " permLibPathName = " + permLibPathName);
		return permLibPathName;
	}

	
	/**
	 * method will check if there are files with given extension exist in the absolutePath
	 * 
	 * @param absolutePath
	 * @param fileExt
	 * @param excludeDirsList
	 * @return boolean
	 * 
	 * @throws Exception 
	 */
	@Override
	public boolean isDirectoryEmpty(final String absolutePath, final String[] fileExt, final String[] excludeDirsList) throws Exception {
		// Returns true unless the listing holds a subdirectory not on the exclude list or a file
		// whose name ends with one of the given extensions; on failure it also returns true.
		log.debug("ApplicationDAOImpl.isDirectoryEmpty()"
				+ " ...with [absolutePath=" + absolutePath + ", fileExt=" + fileExt+ "]START");
		// Defaults to true, so an unlisted path, an empty listing or an exception all report the
		// directory as empty.
		boolean directoryEmpty = true;
		WorkspaceConnection workspaceConnection = null;
		WorkspaceServiceInterface worksapceService = null;
		FileServiceInterface fileService = null;
		try {
			workspaceConnection = this.workspaceConnectionFactory.getWorkspaceConnection();
			worksapceService = workspaceConnection.getWorksapceService();
			fileService = worksapceService.getFileService();
			final FilesInPathType filePath = new FilesInPathType();
			List<SASFile> listOfFilesFound = null;
			filePath.setPath(absolutePath);
			// Names and type categories are requested because the loop below decides by category
			// first and then by file name.
			final FileOutputControlType fileOutputControlType = new FileOutputControlType();
			filePath.setOutputOptions(fileOutputControlType);
			fileOutputControlType.setNames(true);
			fileOutputControlType.setTypeCategories(true);
			fileOutputControlType.setTypeNames(true);
			filePath.setOutputOptions(fileOutputControlType);
			final ListFilesResponse filesPresent = fileService.listFilesInPath(filePath);
			listOfFilesFound = filesPresent.getFiles();
			// A null or empty listing skips the scan and keeps the default true.
			if ((listOfFilesFound != null) && (listOfFilesFound.size() > 0)) {
            	boolean tmpEmpty = true;
            	final Iterator<SASFile> sasFileItor = listOfFilesFound.iterator();
				// The scan stops as soon as one qualifying entry sets tmpEmpty to false.
				while (sasFileItor.hasNext() && tmpEmpty) {
					final SASFile currentfile = sasFileItor.next();
					log.debug("ApplicationDAOImpl.isDirectoryEmpty() "
							+ "..currentfile.getFileName()=" + currentfile.getFileName());
					log.debug("ApplicationDAOImpl.isDirectoryEmpty() "
							+ ".currentfile.getTypeCategory()=" + currentfile.getTypeCategory());
					// Directories are never tested against the extensions: the continue skips that
					// test. Example: excludeDirs {"logs"}, fileExt {".sas"}, entries logs (dir)
					// and a.txt give true; adding b.sas gives false; adding a directory tmp gives
					// false.
					if (TypeCategoriesType.TYPE_CATEGORY_DIRECTORY.equals(currentfile.getTypeCategory())) {
						if (!isInExcludeDirsList(currentfile.getFileName(), excludeDirsList)) {
							tmpEmpty = false;
						}
						continue;
					}
					if (isInExtList(currentfile.getFileName(), fileExt)) {
						tmpEmpty = false;
					}
				}
				directoryEmpty = tmpEmpty;
				log.debug("ApplicationDAOImpl.isDirectoryEmpty() "
						+ ".END with [tmpEmpty=" + String.valueOf(tmpEmpty) + "] while"
						+ " directoryEmpty was" + String.valueOf(directoryEmpty));
			}
		} catch (Exception exception) {
			log.error("ApplicationDAOImpl.isDirectoryEmpty()"
					+ " exception message=" + exception.getMessage());
		} finally {
			// Only the workspace connection was opened, so the JDBC arguments are null; a close
			// failure throws CRMBException even though scan failures were swallowed.
			closeConnection(workspaceConnection, null, null, null);
		}
		return directoryEmpty;
	}
	
	/**
	 * method to check if the given exclude directory list([]) has the 1st parameter value in it.
	 * 
	 * @param String file name
	 * @param String[] exclude directory list  
	 * @return boolean
	 */
	private boolean isInExcludeDirsList(final String strDir, final String[] excludeDirs) {
		// Exact, case-sensitive match against each entry; a null exclude list means nothing is
		// excluded, and the loop keeps going after a match without changing the result.
		boolean retVal = false;
		final int length = (excludeDirs != null) ? excludeDirs.length : 0;
		for (int i = 0; i < length; i++) {
			if (strDir.equals(excludeDirs[i])) {
				retVal = true;
			}
		}
		return retVal;
	}
	
	
	/**
	 * to check if a passed string has suffix of a name mentioned in a list of strings.
	 * 
	 * @param str
	 * @param [] list of string (suffixes)
	 * @return boolean
	 */
	private static boolean isInExtList(final String strFile, final String[] fileExt) {
		// Suffix test with String.endsWith, so it is case-sensitive: "REPORT.SAS" does not match
		// ".sas".
		boolean retVal = false;
		// A null or empty extension list never matches, so isDirectoryEmpty then counts only
		// non-excluded subdirectories.
		if ((fileExt == null) || (fileExt.length == 0)) {
			retVal = false;
			return retVal;
		}
		// Returns at the first matching suffix, e.g. "report.sas" with {".csv", ".sas"} returns
		// true on the second entry.
		for (int i = 0; i < fileExt.length; i++) {
			if (strFile.endsWith(fileExt[i])) {
				retVal = true;
				return retVal;
			}
		}
		return retVal;
	}
	/**
	 * this will submit a macro call using a workspace connection passed
	 * irrespective of single /multi connection set.
	 * 
	 * @param workspaceConnection
	 * @param macroCall
	 * @param flushSASLog
	 * @throws Exception
	 */
	@Override
	public void submitMacro(final WorkspaceConnection workspaceConnection,
			final String macroCall, final boolean flushSASLog) throws Exception {
		log.debug("ApplicationDAOImpl.submitMacro()...START with [macroCall=" + macroCall + "]");
		LanguageServiceInterface languageService = null;
		try {
			final WorkspaceServiceInterface workspaceService =
					workspaceConnection.getWorksapceService();
			log.debug("ApplicationDAOImpl.submitMacro(workspaceConnection, macroCall, flushSASLog)"
					+ ".."
					+ "workspaceService used is " + workspaceService);
			// The language service is created from the caller's connection and destroyed in
			// finally, while the connection itself stays open for the caller.
			languageService = workspaceService.getLanguageService(null);
			final SubmitType code = new SubmitType();
			// The whole macro call is sent as a single source line in one submit request.
			code.setSourceLine(macroCall);
			languageService.submit(code);
			// Here the caller's flag decides whether the session log is read out to the debug log
			// after the submit.
			if (flushSASLog) {
				flushSASLog(languageService);
			}
			log.debug("ApplicationDAOImpl.submitMacro()...END");
		} catch (Exception exception) {
			log.error(null, exception);
			throw exception;
		} finally {
			if (languageService != null) {
				languageService.destroy();
			}
		}
	}
	
	/**
	 * This method is used to submit the macro call to sas 
	 * 
	 * @param macroCall
	 * @param flushSASLog
	 * @throws Exception
	 */
	@Override
	public void submitMacro(final String macroCall, final boolean flushSASLog) throws Exception {
		log.debug("ApplicationDAOImpl.submitMacro()...START with [macroCall=" + macroCall + "]");
		WorkspaceConnection workspaceConnection = null;
		LanguageServiceInterface languageService = null;
		try {
			// Opens its own connection, and the finally block releases the language service before
			// closing that connection.
			workspaceConnection = this.workspaceConnectionFactory.getWorkspaceConnection();
			final WorkspaceServiceInterface workspaceService = workspaceConnection.getWorksapceService();
			log.debug("ApplicationDAOImpl.submitMacro(workspaceConnection, macroCall, flushSASLog)"
					+ ".."
					+ "workspaceService used is " + workspaceService);
			languageService = workspaceService.getLanguageService(null);
			final SubmitType code = new SubmitType();
			code.setSourceLine(macroCall);
			languageService.submit(code);
			// This overload ignores its flushSASLog argument: the log is read only when the
			// logger's debug level is enabled.
			if (log.isDebugEnabled()) {
				flushSASLog(languageService);
			}
			log.debug("ApplicationDAOImpl.submitMacro()...END");
		} catch (Exception exception) {
			log.error(null, exception);
			throw exception;
		} finally {
			if (languageService != null) {
				languageService.destroy();
			}
			if (workspaceConnection != null) {
				workspaceConnection.close();
			}
		}
	}

		
	/**
     * Writes the collected SAS log to the debug log.
	 * 
	 * @param LanguageServiceInterface languageService
	 * @throws GeneralServiceExceptionHolder
	 */
	private void flushSASLog(final LanguageServiceInterface languageService) throws GeneralServiceExceptionHolder {
		// Uses the character count from CRMBConstants.DEFAULT_NUM_CHARS_REQUESTED.
		flushSASLog(languageService, CRMBConstants.DEFAULT_NUM_CHARS_REQUESTED);
	}

	
	/**
     * Writes up to the requested number of characters of the collected SAS log
     * to the debug log.
	 * 
	 * @param LanguageServiceInterface languageService
	 * @param requestedNumOfChars
	 */
	private void flushSASLog(final LanguageServiceInterface languageService,
			final int requestedNumOfChars) {
		log.debug("ApplicationDAOImpl.flushSASLog()");
		try {
			final FlushLogType flush = new FlushLogType();
			// The request type takes the character count as a BigInteger.
			flush.setNumCharsRequested(BigInteger.valueOf(requestedNumOfChars));
			// The returned buffer is written at debug level; a GeneralServiceExceptionHolder is
			// logged instead of thrown, so it does not fail the submission that preceded it.
			log.debug(languageService.flushLog(flush).getLogBuffer());
		}catch (GeneralServiceExceptionHolder exception) {
			log.error("ApplicationDAOImpl.flushSASLog() exception message=" + exception.getMessage());
			exception.printStackTrace();
		}
		log.debug("ApplicationDAOImpl.flushSASLog() END");
	}

	/**
     * Puts the user preference data set if already not existing.
	 * 
	 * @param userName user loggedIn.
	 * @throws Exception 
	 */
	@Override
	public void putIfAbsentUserPrefsData(final String userName) throws Exception {
		log.debug("ApplicationDAOImpl.putIfAbsentUserPrefsData()" + " START");
		WorkspaceConnection workspaceConnection = null;
		try {
			workspaceConnection = this.workspaceConnectionFactory.getWorkspaceConnection();
			final FileServiceInterface filePath = workspaceConnection.getWorksapceService().getFileService();
			// SetupAnalyst checks through the file service whether this user's preference dataset
			// already exists.
			boolean checkUserPrefs = SetupAnalyst.checkUserPrefs(filePath, userName);
			if (!checkUserPrefs){
				// The copy runs only when the check returned false, so repeated calls leave
				// existing preferences in place.
				SetupAnalyst.copyUserPrefsData(filePath, userName);
			}
		} catch (CRMBException e) {
			log.error("ApplicationDAOImpl.putIfAbsentUserPrefsData() .." + e.getMessage());
		} catch (GeneralServiceExceptionHolder e) {
			log.error("ApplicationDAOImpl.putIfAbsentUserPrefsData() .." + e.getMessage());
		} catch (Exception e) {
			log.error("ApplicationDAOImpl.putIfAbsentUserPrefsData() .." + e.getMessage());
		} finally {
			if (workspaceConnection != null) {
				workspaceConnection.close();
				workspaceConnection = null;
			}
		}
		log.debug("ApplicationDAOImpl.putIfAbsentUserPrefsData()" + " END");
	}

	
	/*
     * SQL Methods
     */
	/**
	 * This method getSTPexeStatDB.
	 *
	 * @param selectedConfigSet
	 * @return Map
	 */
	@Override
	public Map<String, StoredProcessMetadata> getSTPexeStatDB(final String selectedConfigSet) throws Exception {
		log.debug("ApplicationDAOImpl.getSTPexeStatDB( ) :START selectedConfigSet=" + selectedConfigSet);
		Map<String, StoredProcessMetadata> stpStatus = new HashMap<String, StoredProcessMetadata>();
		WorkspaceConnection workspaceConnection = null;
		Connection jdbcConn = null;
		PreparedStatement stateRO = null;
		ResultSet rs = null;
		try {
			log.debug("ApplicationDAOImpl.getSTPexeStatDB()workspaceConnectionFactory=" + this.workspaceConnectionFactory);
			workspaceConnection = this.workspaceConnectionFactory.getWorkspaceConnection();
			jdbcConn = (workspaceConnection != null) ? workspaceConnection.getJDBCConnection() : null;
			// A missing JDBC connection is turned into a CRMBException, which the handler below
			// rewraps with the same code.
			if (null == jdbcConn) {
				log.debug("ApplicationDAOImpl.getSTPexeStatDB()jdbcConn is null");
				throw new CRMBException(CRMBExceptionCode.SASCONNECTION_EXCEPTION, "Connection not available ");
			}
			// Read-only, scroll-insensitive result set; the config set is passed as a bind
			// parameter.
			stateRO = jdbcConn.prepareStatement("select * from rd_root.STP_EXECUTION_MASTER where config_set=?", ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			// The config set is upper-cased before binding, e.g. "basel" is looked up as "BASEL";
			// a null config set fails here and is rethrown by the generic handler.
			stateRO.setString(1, selectedConfigSet.toUpperCase());
			log.debug("ApplicationDAOImpl.getSTPexeStatDB() query=select * from rd_root.STP_EXECUTION_MASTER where config_set=?");
			rs = stateRO.executeQuery();
			boolean doesEDMExists = false;
			// The map is keyed by the trimmed STPNAME, so a later row with the same name replaces
			// the earlier one.
			while (rs.next()) {
				String stpName = rs.getString("STPNAME");
				stpName = (stpName != null) ? stpName.trim() : null;
				log.info("ApplicationDAOImpl.getSTPexeStatDB()stpName=" + stpName);
				if ("Update entity data mart".equalsIgnoreCase(stpName)) {
					doesEDMExists = true;
				}
				StoredProcessMetadata stpMeta = new StoredProcessMetadata(stpName);
				// STATUS, log_file_name and STATUS_PCT are trimmed without a null check, so each
				// row must have values in these columns or the call throws.
				stpMeta.setStatus(rs.getString("STATUS").trim());
				stpMeta.setLastExecutedDTTM(rs.getTimestamp("LAST_EXECUTION_DTTM"));
				stpMeta.setLogFileName(rs.getString("log_file_name").trim());
				stpMeta.setPercentageComplete(rs.getString("STATUS_PCT").trim());
				log.debug("ApplicationDAOImpl.getSTPexeStatDB()stpName=" 
						+ stpName + " , Status=" + stpMeta.getStatus());
				stpStatus.put(stpName, stpMeta);
			}
			// When the config set has no "Update entity data mart" row, a second query over every
			// config set supplies the most recent "Update entity data mart" and "Update risk
			// repository" entries.
			if (!doesEDMExists) {
				// Descending order by execution time means the first row met for each of the two
				// names is its most recent run.
				String queryTemp = "select * from rd_root.STP_EXECUTION_MASTER where STPNAME like 'Update%' order by LAST_EXECUTION_DTTM desc ";
				stateRO = jdbcConn.prepareStatement(queryTemp, ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
				rs = stateRO.executeQuery();
				boolean entityDataMartfound = false;
				boolean riskRepositoryFound = false;
				while (rs.next()) {
					String stpName = rs.getString("STPNAME");
					stpName=(stpName !=null) ?stpName.trim():null;
					// The found flags keep only that first, most recent row per name; e.g. risk
					// repository rows from the 3rd and 1st give the 3rd.
					if ("Update entity data mart".equalsIgnoreCase(stpName) && !entityDataMartfound ){
						StoredProcessMetadata stpMeta = new StoredProcessMetadata(stpName);
						stpMeta.setStatus(rs.getString("STATUS").trim());
						stpMeta.setLastExecutedDTTM(rs.getTimestamp("LAST_EXECUTION_DTTM"));
						stpMeta.setLogFileName(rs.getString("log_file_name").trim());
						stpMeta.setPercentageComplete(rs.getString("STATUS_PCT").trim());
						stpStatus.put(stpName, stpMeta);
						entityDataMartfound = true;
					}
					if ("Update risk repository".equalsIgnoreCase(stpName)  && !riskRepositoryFound){
						StoredProcessMetadata stpMeta = new StoredProcessMetadata(stpName);
						stpMeta.setStatus(rs.getString("STATUS").trim());
						stpMeta.setLastExecutedDTTM(rs.getTimestamp("LAST_EXECUTION_DTTM"));
						stpMeta.setLogFileName(rs.getString("log_file_name").trim());
						stpMeta.setPercentageComplete(rs.getString("STATUS_PCT").trim());
						// This put replaces any "Update risk repository" entry from the config-set
						// query with the newest one from all config sets.
						stpStatus.put(stpName, stpMeta);
						riskRepositoryFound=true;
					}
				}
			}
			log.debug("ApplicationDAOImpl.getSTPexeStatDB( ) :END");

		} catch (CRMBException e) {
			log.error("ApplicationDAOImpl.getSTPexeStatDB( ) Exception " + e.getMessage());
			throw new CRMBException(CRMBExceptionCode.SASCONNECTION_EXCEPTION,
					"Connection not available" + e.getMessage());
		} catch (Exception e) {
			log.error("ApplicationDAOImpl.getSTPexeStatDB( ) Exception " + e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			// Resources are closed directly here instead of through closeConnection, so a
			// SQLException while closing propagates unwrapped.
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (stateRO != null) {
				stateRO.close();
				stateRO = null;
			}
			if (jdbcConn != null) {
				jdbcConn.close();
				jdbcConn = null;
			}
			if (workspaceConnection != null) {
				workspaceConnection.close();
			}

		}
		log.debug("ApplicationDAOImpl.getSTPexeStatDB() END with " +" stpStatus" + stpStatus.size());
		return stpStatus;
	}

	/**
	 * This method will return last execution updated date.
	 * @param selectedConfigSet
	 * @return
	 * @throws Exception
	 */
	@Override
	public Date getLastExecutionUpdatedDate(final String selectedConfigSet) throws Exception {
		log.debug("ApplicationDAOImpl.getLastExecutionUpdatedDate( ) :START");
		WorkspaceConnection workspaceConnection = null;
		Connection jdbcConn = null;
		PreparedStatement stateRO = null;
		ResultSet rs = null;
		Date lastExecutedDTTM = null;
		try {
			log.debug("ApplicationDAOImpl.getLastExecutionUpdatedDate()workspaceConnectionFactory=" + this.workspaceConnectionFactory);
			workspaceConnection = this.workspaceConnectionFactory.getWorkspaceConnection();
			jdbcConn = workspaceConnection != null ? workspaceConnection.getJDBCConnection() : null;
			if (null != jdbcConn) {
				// Rows are sorted newest first, so the first row holds the latest execution time
				// for the config set.
				stateRO = jdbcConn.prepareStatement("select LAST_EXECUTION_DTTM from rd_root.STP_EXECUTION_MASTER"
						+ " where config_set=?"
						+ " order by LAST_EXECUTION_DTTM desc", ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
				stateRO.setString(1, selectedConfigSet.toUpperCase());
				
				log.debug("ApplicationDAOImpl.getLastUpdatedDate() query=select LAST_EXECUTION_DTTM from rd_root.STP_EXECUTION_MASTER order by LAST_EXECUTION_DTTM desc");
				rs = stateRO.executeQuery();
				if (rs != null && rs.next()) {
					lastExecutedDTTM = rs.getTimestamp("LAST_EXECUTION_DTTM");
				}
				// Falls back to the newest timestamp in the whole table when the config set has no
				// rows or its newest row has no timestamp; e.g. an unknown config set still yields
				// the latest run of any config set.
				if (lastExecutedDTTM == null) {
					// The first result set and statement are closed before the variables are
					// reused, so the finally block only has to close the second pair.
					rs.close();
					stateRO.close();
					stateRO = jdbcConn.prepareStatement("select LAST_EXECUTION_DTTM from rd_root.STP_EXECUTION_MASTER order by LAST_EXECUTION_DTTM desc");
					rs = stateRO.executeQuery();
					if (rs != null && rs.next()) {
						lastExecutedDTTM = rs.getTimestamp("LAST_EXECUTION_DTTM");
					}
				}
				
			} else {
				log.debug("ApplicationDAOImpl.getLastExecutionUpdatedDate()jdbcConn is null");
			}

			log.debug("ApplicationDAOImpl.getLastExecutionUpdatedDate( ) :END");

		} catch (Exception e) {
			log.error("ApplicationDAOImpl.getLastExecutionUpdatedDate( ) Exception " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (stateRO != null) {
				stateRO.close();
				stateRO = null;
			}
			if (jdbcConn != null) {
				jdbcConn.close();
				jdbcConn = null;
			}
			if (workspaceConnection != null) {
				workspaceConnection.close();
			}
		}
		log.debug("ApplicationDAOImpl.getLastExecutionUpdatedDate() END with " +" lastExecutedDTTM" + lastExecutedDTTM);
		return lastExecutedDTTM;
	}

	/**
	 * this is used to get a dataset for a given menu selection. storesthe
	 * criteria and exposure id list in session
	 * 
	 * @param request
	 * @throws Exception
	 */
	@Override
	public void getDiagnositcsDataDb(final HttpServletRequest request) throws Exception {
		log.debug("ApplicationDAOImpl.getDiagnositcsDataDb()....START");
		// The three session attributes are read outside the try block, so a missing one (or a
		// missing menu_key later inside it) behaves differently: here the NullPointerException
		// reaches the caller.
		final HttpSession session = request.getSession();
		final String regCtxt = (String) session
				.getAttribute("wizUserOptsRegulatoryContext");
		final ResourceBundle rb = (ResourceBundle) session
				.getAttribute("resourceBundle");
		String dirValuationPath = "";
		String dirCalculationPath = "";
		// The Boolean user-mode flag selects "users" or "master"; the result is passed to
		// HttpUtils when the libref name is built.
		final String mode = ((Boolean) session.getAttribute("wizUserOptsUserMode"))
						.booleanValue() ? "users" : "master";
		WorkspaceConnection workspaceConnection = null;
		WorkspaceServiceInterface workspace = null;
		DataServiceInterface dataservice = null;
		FileServiceInterface fileService = null;
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String pathSep = MetadataAccessUtil
				.getMetaDataProperty("criskm.lib.pathsep");
		// Without the criskm.lib.pathsep metadata property the separator defaults to a backslash.
		pathSep = (pathSep == null) ? "\\" : pathSep;

		// The regulatory context is compared, ignoring case, with the bundle's config.set.usfinal
		// value; with "/" as separator that case gives "/ffiec/ffiec_valuation" and
		// "/ffiec/ffiec_calculations", any other context gives "/regulatory/regulatory_valuation"
		// and "/regulatory/regulatory_calculations".
		if (regCtxt.equalsIgnoreCase((String) rb
				.getObject("config.set.usfinal"))) {
			dirValuationPath = (new StringBuilder(String.valueOf(pathSep)))
					.append("ffiec").append(pathSep).append("ffiec_valuation")
					.toString();
			dirCalculationPath = (new StringBuilder(String.valueOf(pathSep)))
					.append("ffiec").append(pathSep)
					.append("ffiec_calculations").toString();
		} else {
			dirValuationPath = (new StringBuilder(String.valueOf(pathSep)))
					.append("regulatory").append(pathSep)
					.append("regulatory_valuation").toString();
			dirCalculationPath = (new StringBuilder(String.valueOf(pathSep)))
					.append("regulatory").append(pathSep)
					.append("regulatory_calculations").toString();
		}
		log.debug((new StringBuilder(
				"ApplicationDAOImpl.getDiagnositcsDataDb() dirValuationPath: "))
				.append(dirValuationPath).toString());
		log.debug((new StringBuilder(
				"ApplicationDAOImpl.getDiagnositcsDataDb() dirCalculationPath: "))
				.append(dirCalculationPath).toString());
		boolean showCalculation = true;
		try {
			workspaceConnection = workspaceConnectionFactory
					.getWorkspaceConnection();
			conn = workspaceConnection.getJDBCConnection();
			workspace = workspaceConnection.getWorksapceService();
			fileService = workspace.getFileService();
			dataservice = workspace.getDataService(null);
			// Both directories are looked up under the physical path of the RD_RES libref,
			// resolved on this connection's workspace service.
			final boolean calcAexist = iomFileService
					.directoryExists(fileService,
							getPathForPermLibName("RD_RES", workspace) + dirValuationPath);
			final boolean calcBexist = iomFileService
					.directoryExists(fileService,
							getPathForPermLibName("RD_RES", workspace) + dirCalculationPath);
			// Calculation diagnostics are hidden only when the valuation directory exists and the
			// calculation directory does not; every other combination keeps them visible.
			if (calcAexist && !calcBexist)
				showCalculation = false;
			// A hidden calculation view requested through menu_key "Regulatory_Calculation"
			// produces an error MessageStruct in the session instead of any data.
			if (!showCalculation
					&& "Regulatory_Calculation"
							.equalsIgnoreCase(request
									.getParameter("menu_key"))) {
				final String message = rb
						.getString("errors.no.regulatory.calculation.visible.txt");
				final String titleMsg = rb.getString("common.title.err.txt");
				final String iconUrl = (new StringBuilder(
						String.valueOf(request.getContextPath())))
						.append("/images/risk/MessageError.gif").toString();
				session.setAttribute(
						"messageStructure",
						new MessageStruct(titleMsg, message, iconUrl,
								"errorMessageBox", 0L));
			} else {
				final String resultDir = getPathForPermLibName("RD_RES",
						workspace);
				String projName = null;
				// Outside the US final context the project name comes from Calculation_options;
				// the loop keeps the last row's value, lower-cased and trimmed, and a failure here
				// is only logged.
				if (!regCtxt.equalsIgnoreCase((String) rb
						.getObject("config.set.usfinal"))) {
					try {
						preparedStatement = conn
								.prepareStatement("select CONFIG_VALUE from rd_root.Calculation_options"
										+ " where config_name='REGULATORY_PROJECT_SET_NAME';");
						for (rs = preparedStatement.executeQuery(); rs.next();)
							projName = rs.getString("CONFIG_VALUE")
									.toLowerCase().trim();

					} catch (Exception exception) {
						exception.printStackTrace();
						log.error(null, exception);
					}
				} else {
					projName = "ffiec";
				}
				// menu_key is lower-cased and any value containing "calculation" takes the
				// calculation branch; e.g. "Regulatory_Calculation" becomes
				// "regulatory_calculation" and selects it, everything else reads valuation data.
				String tabType = request.getParameter("menu_key").toLowerCase();
				String temppath=null;
				String diagnosDirPath=null;
				if (tabType.contains("calculation")) {
					tabType = "calculations"
							.toLowerCase(request.getLocale());
					 // Example: resultDir "/res", separator "/", project "ffiec" gives
					 // "/res/ffiec/ffiec_calculations".
					 temppath = resultDir + pathSep + projName + pathSep + projName + "_" + tabType;
					// HttpUtils derives a libref name for this path, mode and session; it is
					// assigned on this connection's data service so the SQL below can address
					// tables as libref.table.
					diagnosDirPath=HttpUtils.getDynamicLibNameForGivenPath(workspaceConnection, temppath, mode,session);
					iomFileService
					.assignLibRef(diagnosDirPath, temppath, dataservice);	
					log.debug((new StringBuilder(
							"ApplicationDAOImpl.getDiagnositcsDataDb()"
							+ " calculation sqlDiagnosQuery: "))
							.append("select  distinct EXP_ID,REASON,CRM_ID "
									+ "from ")
							.toString());
					log.debug((new StringBuilder(
							"ApplicationDAOImpl.getDiagnositcsDataDb()"
							+ " calculation sqlDiagnosQuery: "))
							.append(".all_exposure_crm_invalid;").toString());
					
					// Each distinct row becomes "EXP_ID:CRM_ID:REASON" with every field trimmed,
					// e.g. "E1:C7:no rating".
					String query = "select  distinct EXP_ID,REASON,CRM_ID"
							+ " from " + diagnosDirPath 
							+ ".all_exposure_crm_invalid;";					
					final List<String> invalidExpList = new ArrayList<String>();
					preparedStatement = conn.prepareStatement(query);
					for (rs = preparedStatement.executeQuery(); rs.next();) {
						final String rec = (new StringBuilder(String.valueOf(rs
								.getString("EXP_ID").trim())))
								.append(":")
								.append(rs.getString("CRM_ID").trim())
								.append(":")
								.append(rs.getString("REASON").trim())
								.toString();
						invalidExpList.add(rec);
					}
					log.debug((new StringBuilder(
							"ApplicationDAOImpl.getDiagnositcsDataDb()"
							+ " invalidExpList_Rgulatory_Calculations: "))
							.append(
									invalidExpList != null ? invalidExpList
											: null).toString());
					// Both branches store their list under InvalidExposureList, replacing whatever
					// the session held from an earlier call.
					session.setAttribute("InvalidExposureList",
							invalidExpList);
				} else {
					tabType = "valuation"
							.toLowerCase(request.getLocale());
					 temppath = resultDir + pathSep + projName + pathSep + projName + "_" + tabType;
					diagnosDirPath=HttpUtils.getDynamicLibNameForGivenPath(workspaceConnection, temppath, mode,session);
					iomFileService
					.assignLibRef(diagnosDirPath, temppath, dataservice);	
					
					// Valuation records carry only the instrument id and reason, stored as
					// "INSTID:REASON".
					final String sql = "select  distinct INSTID,REASON from "
							+ diagnosDirPath + ".diagnostic_errors;";
					log.debug((new StringBuilder(
							"ApplicationDAOImpl.getDiagnositcsDataDb() valuation sqlDiagnosQuery: "))
							.append(sql != null ? sql : null).toString());
					final List<String> invalidExpList = new ArrayList<String>();
					preparedStatement = conn.prepareStatement(sql);
					for (rs = preparedStatement.executeQuery(); rs.next();) {
						final String instId = rs.getString("INSTID").trim();
						final String reason = rs.getString("REASON").trim();
						final String rec = (new StringBuilder(String
								.valueOf(instId))).append(":").append(reason)
								.toString();
						invalidExpList.add(rec);
					}

					log.debug((new StringBuilder(
							"ApplicationDAOImpl.getDiagnositcsDataDb()"
							+ " invalidExpList_Valuaiton_Project: "))
							.append(
									invalidExpList != null ? invalidExpList
											: null).toString());
					session.setAttribute("InvalidExposureList",
							invalidExpList);
				}
				
				// Both branches end here, reading the asset-class summary from the same libref;
				// "format=8." in the select formats NUM_EXPOSURES as the column is returned.
				String query="select  distinct IRB_PRODUCT_CLASS,NUM_EXPOSURES format=8. from "
						+ diagnosDirPath
						+ ".diagn_asset_wise_num_exp;";
				final List<String> assetClassList = new ArrayList<String>();
				// Uses the separate stmt variable, which the five-argument closeConnection in
				// finally closes along with the last preparedStatement.
				stmt = conn.prepareStatement(query);
				for (rs = stmt.executeQuery(); rs.next();) {
					// A blank product class is replaced by the bundle text
					// diagnostics.product.class.error, so each record is "class:count", e.g.
					// "Retail:120".
					final String prodClass = rs.getString("IRB_PRODUCT_CLASS").trim()
							.length() != 0 ? rs.getString("IRB_PRODUCT_CLASS").trim()
							: rb.getString("diagnostics.product.class.error");
					final String reason = rs.getString("NUM_EXPOSURES").trim();
					final String rec = "" + prodClass + ":" + reason;
					log.debug("ApplicationDAOImpl.getDiagnositcsDataDb()"
							+ " strRecord: " + (rec != null ? rec : null));
					assetClassList.add(rec);
				}

				log.debug("ApplicationDAOImpl.getDiagnositcsDataDb()"
						+ " assetClassList: "
						+ (assetClassList != null ? assetClassList : null));
				session.setAttribute("AssetClassList", assetClassList);
			}
			log.debug("--ViewDiagnositcsAction.getDataDb(request)..Closing workspace connection now");
		} catch (Exception e1) {
			log.error("#### EXCEPTION OCCURED  : ApplicationDAOImpl.getDiagnositcsDataDb() ###");
			e1.printStackTrace();
		} finally {
			closeConnection(workspaceConnection, conn, preparedStatement, rs, stmt);
		}
		log.debug("ApplicationDAOImpl.getDiagnositcsDataDb()....END");
	}

	/**
	 * Gets all filters with visibility as Yes useful for anlaysis
	 * 
	 * @return List<PortfolioFilter>
	 * @throws Exception
	 */
	@Override
	public List<PortfolioFilter> getAllPortfolioFilters() throws Exception {
		log.debug("ApplicationDAOImpl.getAllPortfolioFilters() START");
		List<PortfolioFilter> filters = new ArrayList<PortfolioFilter>();
		WorkspaceConnection workspaceConnection = null;
		Connection jdbcConn = null;
		PreparedStatement stateRO = null;
		ResultSet rs = null;
		try {
			log.debug("ApplicationDAOImpl.getAllPortfolioFilters()workspaceConnectionFactory=" + this.workspaceConnectionFactory);
			workspaceConnection = this.workspaceConnectionFactory.getWorkspaceConnection();
			jdbcConn = (workspaceConnection != null) ? workspaceConnection.getJDBCConnection() : null;
			if (null != jdbcConn) {
				stateRO = jdbcConn.prepareStatement(
						"select * from rd_root.Filter_options where FILTER_VISIBLE=?",
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
				// Only filters whose FILTER_VISIBLE equals "YES" are returned; other values such
				// as "Yes" depend on the server's comparison rules.
				stateRO.setString(1, "YES");
				log.debug("ApplicationDAOImpl.getAllPortfolioFilters() "
						+ "query=select * from rd_root.Filter_options"
						+ " where FILTER_VISIBLE=?");
				rs = stateRO.executeQuery();
				while (rs.next()) {
					PortfolioFilter pFilter = new PortfolioFilter();
					pFilter.setId(rs.getString("FILTER_ID"));
					pFilter.setName(rs.getString("FILTER_NAME"));
					// FILTER_LABEL is stored as the filter's description.
					pFilter.setDescription(rs.getString("FILTER_LABEL"));
					pFilter.setFilterCondition(rs.getString("FILTER_CONDITION"));
					filters.add(pFilter);
				}
			}else {
				log.debug("ApplicationDAOImpl.getAllPortfolioFilters()jdbcConn is null");
			}
			log.debug("ApplicationDAOImpl.getAllPortfolioFilters( ) :END");
        } catch (Exception e) {
        	log.error("ApplicationDAOImpl.getAllPortfolioFilters( ) Exception " + e.getMessage());
        	e.printStackTrace();
        	// On failure the filters collected so far are returned; the finally block still closes
        	// everything before that return completes.
        	return filters;
		}finally {
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (stateRO != null) {
				stateRO.close();
				stateRO = null;
			}
			if (jdbcConn != null) {
				jdbcConn.close();
				jdbcConn = null;
			}
			if (workspaceConnection != null) {
				workspaceConnection.close();
			}
		}
		return filters;
	}

	
	/**
	 * This method shall get a valid system ID for the given user
	 * 
	 * @param userName
	 * @return systemid
	 * @throws Exception
	 */
	@Override
	public String getDefaultSystemId(final String userName) throws Exception {
		log.debug("ApplicationDAOImpl.getDefaultSystemId(userName)..START userName" + userName);
		String resultString = null;
		// The table name comes from the raw user name and the config name is a fixed literal, e.g.
		// user "jdoe" reads USRPREFS.user_prefs_jdoe WHERE CONFIG_NAME = 'DEFAULT_SYSTEM_ID'.
		final String strSelectClause = "SELECT CONFIG_VALUE from " 
				+ "USRPREFS.user_prefs_"
				+ userName
				+ " WHERE CONFIG_NAME = '"
				+ "DEFAULT_SYSTEM_ID"
				+ "'";
		WorkspaceConnection workspaceConnection = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			workspaceConnection = this.workspaceConnectionFactory.getWorkspaceConnection();
			conn = ((workspaceConnection != null) ? workspaceConnection.getJDBCConnection() : null);
			log.debug("ApplicationDAOImpl.getDefaultSystemId(userName)..strSelectClause=" + strSelectClause);
			ps = ((conn != null) ? conn.prepareStatement(strSelectClause) : null);
			rs = ((ps != null) ? ps.executeQuery() : null);			
			// If several rows match, the last one's trimmed value is returned; no rows or no
			// connection give null.
			while ((rs != null) && (rs.next())) {
				resultString = rs.getString("CONFIG_VALUE");
				resultString = ((resultString != null) ? resultString.trim() : resultString);
			}
		} catch (SQLException e) {
			log.error("ApplicationDAOImpl.getDefaultSystemId(userName)..SQLException " + e.getMessage());
			throw new Exception(e);
		} catch (CRMBException e) {
			log.error("ApplicationDAOImpl.getDefaultSystemId(userName)..CRMBException " + e.getMessage());
			throw new Exception(e);
		} catch (Exception e) {
			log.error("ApplicationDAOImpl.getDefaultSystemId(userName).." + e.getMessage());
			throw e;
		} finally {
			closeConnection(workspaceConnection, conn, ps, rs);
		}
		log.debug("ApplicationDAOImpl.getDefaultSystemId(userName)..END resultString=" + resultString);
		return resultString;
	}
	
	
	/**
	 * Reads the stored process execution status for the given configuration set,
	 * adds each entry to the passed list and returns them mapped by name.
	 * @param configSet
	 * @param stpStatus
	 * @return
	 * @throws Exception
	 */
	@Override
	public Map<String, StoredProcessMetadata> getSTPexeStatDB(final String configSet,
			final List<StoredProcessMetadata> stpStatus)throws Exception {
		log.debug("ApplicationDAOImpl.getSTPexeStatDB(configSet,stpStatus ) :START");
		Map<String, StoredProcessMetadata> stpNameDataMap = new HashMap<String, StoredProcessMetadata>();
		WorkspaceConnection workspaceConnection = null;
		Connection jdbcConn = null;
		PreparedStatement stateRO = null;
		ResultSet rs = null;
		try {
			log.debug("ApplicationDAOImpl.getSTPexeStatDB(,)workspaceConnectionFactory=" + this.workspaceConnectionFactory);
			// Requests a connection with false and releases it with closePrivate, unlike the other
			// methods here, which use the no-argument factory call and close().
			workspaceConnection = this.workspaceConnectionFactory.getWorkspaceConnection(false);
			jdbcConn = (workspaceConnection != null) ? workspaceConnection.getJDBCConnection() : null;
			if (null != jdbcConn) {
				stateRO = jdbcConn.prepareStatement("select * from rd_root.STP_EXECUTION_MASTER where config_set=?", 
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
				// The config set is upper-cased before binding, as in the single-argument
				// overload; no fallback query is made here.
				stateRO.setString(1, configSet.toUpperCase());
				log.debug("ApplicationDAOImpl.getSTPexeStatDB(,)"
						+ " query=select * from rd_root.STP_EXECUTION_MASTER where config_set=?");
				rs = stateRO.executeQuery();
				while (rs.next()) {
					String stpName = rs.getString("STPNAME");
					stpName = stpName != null ? stpName.trim() : null;
					StoredProcessMetadata stpMeta = new StoredProcessMetadata(stpName);
					stpMeta.setStatus(rs.getString("STATUS").trim());
					stpMeta.setLastExecutedDTTM(rs.getTimestamp("LAST_EXECUTION_DTTM"));
					stpMeta.setLogFileName(rs.getString("log_file_name").trim());
					stpMeta.setPercentageComplete(rs.getString("STATUS_PCT").trim());
					log.debug("ApplicationDAOImpl.getSTPexeStatDB()stpName" 
							+ stpName + " , status="+stpMeta.getStatus());
					// Each row is appended to the caller's list in result order and mapped by
					// name, so a duplicated name appears twice in the list but only once (the
					// later row) in the map; the list must be non-null and mutable.
					stpStatus.add(stpMeta);
					stpNameDataMap.put(stpName, stpMeta);
				}
			} else {
				log.debug("ApplicationDAOImpl.getSTPexeStatDB(,)jdbcConn is null");
			}
			log.debug("ApplicationDAOImpl.getSTPexeStatDB( ,) :END");

		} catch (Exception e) {
			log.error("ApplicationDAOImpl.getSTPexeStatDB(, ) Exception " + e.getMessage());
			log.error(e);
			e.printStackTrace();
		}	finally {
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (stateRO != null) {
				stateRO.close();
				stateRO = null;
			}
			if (jdbcConn != null) {
				jdbcConn.close();
				jdbcConn = null;
			}
			if (workspaceConnection != null) {
				workspaceConnection.closePrivate();
			}
		}
		log.debug("ApplicationDAOImpl.getSTPexeStatDB(configSet,stpStatus ) :END with " + " stpNameDataMap"
				+ stpNameDataMap.size());
		return stpNameDataMap;
	}
	
	
	/**
     * This method will update the database.
	 * @param updateQuery
	 * @param workspaceConnection
	 * @return
	 * @throws CRMBException
	 */
	@Override
	public int update(final String updateQuery, final WorkspaceConnection workspaceConnection)
			throws CRMBException {
		log.debug("ApplicationDAOImpl.update(,) START");
		int updatedRowCount = 0;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The JDBC connection is taken from the caller's workspace connection; without one, -1
			// is returned.
			conn = (workspaceConnection != null) ? workspaceConnection.getJDBCConnection() : null;
			ps = ((conn != null) ? conn.prepareStatement(updateQuery) : null);
			updatedRowCount = ((ps != null) ? ps.executeUpdate() : -1);
		} catch (SQLException e) {
			updatedRowCount = -1;
			log.error("ApplicationDAOImpl.update(,) sqlException " + e.getMessage());
			// Every failure becomes a CRMBException carrying only the message; unlike
			// update(query) there is no separate lock-conflict code.
			throw new CRMBException(e.getMessage());
		} catch (CRMBException e) {
			updatedRowCount = -1;
			log.error("ApplicationDAOImpl.update(,) crmbException " + e.getMessage());
			throw new CRMBException(e.getMessage());
		} catch (Exception e) {
			updatedRowCount = -1;
			log.error("ApplicationDAOImpl.update(,) Exception " + e.getMessage());
			throw new CRMBException(e.getMessage());
		} finally {
			// Closes only the statement and JDBC connection; the caller's workspace connection
			// stays open.
			closeConnection(null, conn, ps, rs);
		}
		if (updatedRowCount == -1)
			log.error("ApplicationDAOImpl.update(,))"
					+ " Some problem" + " occured"
					+ " as updatedRowCount is -1 ");
		log.debug("ApplicationDAOImpl.update(,)" + " END"
				+ " updatedRowCount="
				+ updatedRowCount);
		return updatedRowCount;
	}
		
	/**
	 * @return always null
	 */
	@Override
	public String getDataSetName(){
		return null;
	}
	
	/**
	 * This method will return user's default preferences.
	 * @param userName
	 * @return
	 * @throws Exception 
	 */
	@Override
	public Map<String, String> getUserDefaultPreferences(String userName) throws Exception {
		log.debug("ApplicationDAOImpl.getUserDefaultPreferences() START");
		// The user name is normalised by SetupAnalyst.formatUserName before it is used in the
		// table name, unlike getUserConfigurationValues and getDefaultSystemId.
		userName = SetupAnalyst.formatUserName(userName);
		WorkspaceConnection workspaceConnection = null;
		Map<String, String> configEntry = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			workspaceConnection = this.workspaceConnectionFactory.getWorkspaceConnection();
			final String strSelectClause = "SELECT * from USRPREFS.user_prefs_"+userName;
			conn = ((workspaceConnection != null) ? workspaceConnection.getJDBCConnection() : null);
			ps = ((conn != null) ? conn.prepareStatement(strSelectClause) : null);
			rs = ((ps != null) ? ps.executeQuery() : null);
			// The map is created only after the query has run, so a failure before this line
			// returns null, while a missing connection returns an empty map.
			configEntry = new HashMap<String, String>();
			while ((rs != null) && (rs.next())) {
				// Both columns are trimmed without a null check; a null value throws, is logged,
				// and the entries read up to that row are returned.
				String configName = rs.getString("CONFIG_NAME").trim();
				String configValue = rs.getString("CONFIG_VALUE").trim();
				log.debug("UserPreferencesDAOImpl.getLoggedInUserPreferences(loggedInUserName)"
						+ "configName=" + configName + ", configValue=" + configValue + ";");
				configEntry.put(configName, configValue);
			}
		} catch (Exception exception) {
			log.error("ApplicationDAOImpl.getUserDefaultPreferences() exception message=" + exception.getMessage());
		} finally {
			closeConnection(workspaceConnection, conn, ps, rs);
		}
		log.debug("ApplicationDAOImpl.getUserDefaultPreferences() END with configEntry=" + configEntry);
		return configEntry;
	}
	
	/**
     * This is used to get the absolute path for physical libname using
     * data_service -> receives logical libName and uses to get path
     * @param libName (logical)
     * @param dataService
	 * @throws Exception 
     */
	@Override
	public String getPathForPermLibName(final String libName, final DataServiceInterface dataService) throws Exception {
		log.debug("ApplicationDAOImpl.getPathForPermLibName(libName, dataService)..libName=" + libName + " and dataService=" + dataService);
		String permLibPathName = "";
		try {
			// Same lookup as the workspace overload, but on the caller's data service, with an
			// empty string returned when nothing is found or an error occurs.
			final UseLibref useLibRef = new UseLibref();
			useLibRef.setLibrefName(libName);
			final LibrefServiceInterface libRef = dataService.useLibref(useLibRef);
			final LevelInfoType levelInfoType = new LevelInfoType();
			levelInfoType.setIncludePhysicalName(true);
			levelInfoType.setIncludeInfoPropertyNames(true);
			levelInfoType.setIncludeInfoPropertyValues(true);
			levelInfoType.setIncludeLibraryAttrs(true);
			final LevelInfoResponseType levelInfo = libRef.levelInfo(levelInfoType);
			log.debug("ApplicationDAOImpl.getPathForPermLibName(libName, workspace)..getPath now");
			final List<String> itemList = levelInfo.getPhysicalName().getItem();
			final int size = (itemList != null) ? itemList.size() : 0;
			log.debug("ApplicationDAOImpl.getPathForPermLibName(libName, workspace)..size=" + size);
			if (size > 0) {
				permLibPathName = itemList.get(0);
			} else {
				log.error("ApplicationDAOImpl.getPathForPermLibName(PATH is Not found for )..libName=" + libName);
			}
		} catch (Exception e) {
			log.error("ApplicationDAOImpl.getPathForPermLibName() exception message=" + e.getMessage());
			e.printStackTrace();
		}
		log.debug("ApplicationDAOImpl.getPathForPermLibName()...getPathForPermLibName(): permLibPathName = "+permLibPathName);
		return permLibPathName;
	}

	/**
	 * Assigns the libref to the given path using the passed data service,
	 * deassigning any previous assignment first.
	 * @param libName
	 * @param path
	 * @param dataService 
	 * @return
	 * @throws Exception
	 */
	@Override
	public boolean assignLibRef(final String libName, final String path, final DataServiceInterface dataService) throws Exception {
		log.debug("ApplicationDAOImpl.assignLibRef(dataService) START for libName=" + libName + " and path=" + path);
		boolean assigned = false;
		try {
			// Deassign failures are warnings and assign failures are errors, both swallowed; the
			// outer Throwable handler rethrows unchanged whatever the Exception handler does not
			// catch.
			try {
				try {
					final DeassignLibrefType deAssignLibrefType = new DeassignLibrefType();
					deAssignLibrefType.setLibrefName(libName);
					dataService.deassignLibref(deAssignLibrefType);
				} catch (Exception deassignException) {
					log.warn("ApplicationDAOImpl.assignLibRef(dataService).." + deassignException.getMessage());
				}
				log.debug("ApplicationDAOImpl.assignLibRef(dataService) Assigning libName=" + libName + " to path =" + path);
				try {
					final AssignLibrefType assignLibrefType = new AssignLibrefType();
					assignLibrefType.setLibrefName(libName);
					assignLibrefType.setPath(path);
					dataService.assignLibref(assignLibrefType);
					assigned = true;
					log.debug("ApplicationDAOImpl.assignLibRef(dataService)..Successfully assigned lib" + libName);
				} catch (Exception assignException) {
					log.error("ApplicationDAOImpl.assignLibRef(dataService).." + assignException.getMessage());
				}
			} catch (Exception exception) {
				log.error("ApplicationDAOImpl.assignLibRef(dataService) exception message=" + exception.getMessage());
			}
		} catch (Throwable e) {
			throw e;
		} 
		log.debug("ApplicationDAOImpl.assignLibRef(dataService) END with assigned=" + String.valueOf(assigned));
		return assigned;
	}
	
	/**
     * method to close the global workspace connection.
     * @throws Exception
     */
	@Override
	public void closeGlobalWorkspaceConnection() throws Exception {
		log.debug("ApplicationDAOImpl.closeGlobalWorkspaceConnection()"
				+ " globalConnectionCount = " + CRMBWorkspaceConnection.globalConnectionCount);
		// Reads the static count from CRMBWorkspaceConnection; with a count of zero nothing is
		// requested, so no global connection is obtained just to close it.
		final int count = CRMBWorkspaceConnection.globalConnectionCount;
		if (count > 0 ) {
			WorkspaceConnection workspaceConnection =
					workspaceConnectionFactory.getWorkspaceConnection(true);
			if (workspaceConnection != null) {
				// closeGlobal is called on the connection the factory returns for true, which
				// getGlobalWorkspaceConnection also requests.
				workspaceConnection.closeGlobal();
				workspaceConnection = null;
			}
		}
		log.debug("ApplicationDAOImpl.closeGlobalWorkspaceConnection()" + " END");
	}

	
	/**
     * 
     * method to get the configuration from the data sets.
     * stores the configuration Id and regulatory context in a map and returns.
     * 
     * @param dataSetName
     * @return map 
     * @throws CRMBException
     */
	 @Override
	 public Map<String, String> getConfigFromDataSet(final String dataSetName) throws CRMBException {
		 log.debug("ApplicationDAOImpl.getConfigFromDataSet() START with dataSetName=" + dataSetName);
		 // The dataset name is appended as is, e.g. "static.CONFIGURATION" gives "SELECT
		 // REGULATORY_CONTEXT_ID,CONFIGURATION_ID FROM static.CONFIGURATION".
		 String selectClause = "SELECT REGULATORY_CONTEXT_ID,CONFIGURATION_ID FROM " + dataSetName;
		 Map<String, String> configMap=new HashMap<String, String>();
		 WorkspaceConnection workspaceConnection = null;
		 Connection conn = null;
		 PreparedStatement ps = null;
		 ResultSet rs = null;
		 try {
			 workspaceConnection = this.workspaceConnectionFactory.getWorkspaceConnection();
			 conn = (workspaceConnection != null) ? workspaceConnection.getJDBCConnection() : null;
			 ps = (conn != null) ? conn.prepareStatement(selectClause) : null;
			 rs = (ps != null) ? ps.executeQuery() : null;
			 while ((rs != null) && (rs.next())) {
				 // The map goes from configuration id to regulatory context; a repeated id keeps
				 // the later row's context, and a null column fails the trim and becomes a
				 // CRMBException.
				 configId = rs.getString("CONFIGURATION_ID").trim();
				 regulatoryContext = rs.getString("REGULATORY_CONTEXT_ID").trim();
				 configMap.put(configId, regulatoryContext);
			 }
		 } catch (SQLException e) {
			 log.error("ApplicationDAOImpl.getConfigFromDataSet() sqlException " + e.getMessage());
			 throw new CRMBException(e.getMessage());
		 } catch (CRMBException e) {
			 log.error("ApplicationDAOImpl.getConfigFromDataSet() crmbException " + e.getMessage());
			 throw new CRMBException(e.getMessage()); 
		 } catch (Exception e) {
			 log.error("ApplicationDAOImpl.getConfigFromDataSet() Exception " + e.getMessage());
			 throw new CRMBException(e.getMessage());
		 } finally {
			 // Uses the five-argument close with a null Statement, so result set, statement, JDBC
			 // connection and workspace connection are all released.
			 closeConnection(workspaceConnection, conn, ps, rs, null);
		 }
		 return configMap;
	 }
	 
	 /**
	     * 
	     * method to get the configuration from the data sets.
	     * stores the configuration Id and regulatory context in a map and returns.
	     * 
	     * @param dataSetName
	     * @param workspaceConnection
	     * @return map 
	     * @throws CRMBException
	     */
	 @Override
	 public Map<String, String> getConfigFromDataSet(final String dataSetName,
	            final WorkspaceConnection workspaceConnection) throws CRMBException {
	 		log.debug("ApplicationDAOImpl.getConfigFromDataSet"
	 				+ "(dataSetName, workspaceConnection) START");
	 		final Map<String, String> configMap = new HashMap<String,String>();
	 		Connection conn = null;
	 		PreparedStatement ps = null;
	 		ResultSet rs = null;
	        try {
	            // Relies on the caller's connection being non-null; a NullPointerException here
	            // becomes a CRMBException.
	            conn = workspaceConnection.getJDBCConnection();
	            final String selectClause = "SELECT REGULATORY_CONTEXT_ID,CONFIGURATION_ID FROM " + dataSetName;
	            ps = conn.prepareStatement(selectClause);
	            rs = ps.executeQuery();
	            while (rs.next()) {
	                ApplicationDAOImpl.this.configId = rs.getString("CONFIGURATION_ID").trim();
	                ApplicationDAOImpl.this.regulatoryContext = rs.getString("REGULATORY_CONTEXT_ID").trim();
	                configMap.put(configId, regulatoryContext);
	            }
	        } catch (SQLException e) {
	            log.error("ApplicationDAOImpl.getConfigFromDataSet() " + e.getMessage());
	            throw new CRMBException(e.getMessage());
	        } catch (Exception e) {
	        	  log.error("ApplicationDAOImpl.getConfigFromDataSet() " + e.getMessage());
	        	  throw new CRMBException(e.getMessage());
	        } finally {
	            // Only the JDBC resources are closed; the caller's workspace connection, which
	            // getAllConfigurations still uses, stays open.
	            closeConnection(null, conn, ps, rs);
	        }
	        log.debug("ApplicationDAOImpl.getConfigFromDataSet"
	        		+ "(dataSetName, workspaceConnection) END configMap=" + configMap);
	        return configMap;
	    }
	 

	 /**
	     * This method returns associated configuration for the specified system id.
	     * 
	     * @param systemId selected system Id
	     * @return List configList 
	     * @throws CRMBException
	     */
	    @Override
	    public List<ConfigurationVO> getAllConfigurations(
	    		String systemId) throws CRMBException {
	    	log.debug("ApplicationDAOImpl.getAllConfiguration(systemId) START systemId=" + systemId);
	    	WorkspaceConnection workspaceConnection = null;
	    	Connection conn = null;
	    	PreparedStatement ps = null;
	    	ResultSet rs = null;
	    	List<ConfigurationVO> userConfiguration = new ArrayList<ConfigurationVO>();
	        try {
	        	// A null or empty system id falls back to "MAIN"; otherwise it is upper-cased,
	        	// e.g. "eu1" becomes "EU1".
	        	if (systemId != null && !"".equalsIgnoreCase(systemId)) {
					systemId=systemId.toUpperCase();
				} else {
					systemId="MAIN";
				}
	        	// Uses the global connection (true) for both the configuration map and the entity
	        	// query; closeConnection in finally calls close() on it.
	        	workspaceConnection = this.workspaceConnectionFactory.getWorkspaceConnection(true);
	            conn = workspaceConnection.getJDBCConnection();

	            // The context lookup shares this workspace connection, giving a map from
	            // configuration id to regulatory context for the loop below.
	            final Map<String,String> configMap = this.getConfigFromDataSet(
	            		"static.CONFIGURATION",workspaceConnection);
	    	    String currencyVal = null;
	            String configSet = null;
	    	    String regCtxt = null;
	            final String strSelectClause = "SELECT DISTINCT "
	            		+ "CURRENCY"
	            		+ "," + "CONFIGURATION_ID" + " from "
	            		+ "static.Entity_x_configuration" 
	            		+ " WHERE " + "SYSTEM_ID" + " = ?";
	            ps = (conn != null) ? conn.prepareStatement(strSelectClause) : null;
	            if (ps != null) {
	            	ps.setString(1, systemId.toUpperCase());
	            }
	            rs = ((ps != null) ? ps.executeQuery() : null);
	            while ((rs != null) && (rs.next())) {
	            	currencyVal = rs.getString("CURRENCY");
	                currencyVal = (currencyVal != null) ? currencyVal.trim() : null;
	                configSet = rs.getString("CONFIGURATION_ID");
	                configSet = (configSet != null) ? configSet.trim() : null;
	                // A configuration id with no entry in static.CONFIGURATION gets a null
	                // regulatory context.
	                regCtxt = configMap.get(configSet);
	                regCtxt = (regCtxt != null) ? regCtxt.trim() : null;
	                final ConfigurationVO configVO = new ConfigurationVO(configSet, regCtxt,currencyVal);					
	                // Duplicates are dropped with List.contains, so what counts as a duplicate is
	                // decided by ConfigurationVO.equals; the first occurrence keeps its place.
	                if (!userConfiguration.contains(configVO)) {
	                	userConfiguration.add(configVO);
	                }
	            }
	        } catch (SQLException sql) {
	        	sql.printStackTrace();
	            throw new CRMBException(
	            		CRMBException.ERROR_TYPES.ERROR, 
	            		RRMErrorCodes.SQLEXCEPTION,
	            		sql.getMessage());
	        }catch (Exception e) {
	        	e.printStackTrace();
	        	throw new CRMBException(CRMBException.ERROR_TYPES.ERROR, 1,
	        			CRMBExceptionCode.SASCONNECTION_EXCEPTION,
	        			e.getMessage());
	        } finally {
	        	closeConnection(workspaceConnection, conn, ps, rs);
	        }
	        log.debug("ApplicationDAOImpl.getAllConfiguration()"
	        		+ " END userConfiguration=" + userConfiguration);
	        return userConfiguration;
	    }

	    
	    /**
	     * Creates the user level environment for the given entity.
	     * @param userName
	     * @param entityName
	     * @return
	     * @throws Exception
	     */
		@Override
		public boolean createUserEnv(final String userName, final String entityName) throws Exception {
			boolean userEnvCreated = false;
			WorkspaceConnection workspaceConnection = null;
			try {
				workspaceConnection = this.workspaceConnectionFactory.getWorkspaceConnection();
				final WorkspaceServiceInterface worksapceService = workspaceConnection.getWorksapceService();
				// SetupAnalyst.createUserEnv does the work with the workspace service; its result
				// is returned, and any exception is logged and reported as false.
				userEnvCreated = SetupAnalyst.createUserEnv(worksapceService, userName, entityName);
			} catch (Exception e) {
				log.error("ApplicationDAOImpl.createUserEnv() exception message=" + e.getMessage());
			} finally {
				if (workspaceConnection != null) {
					workspaceConnection.close();
				}
			}
			log.debug("ApplicationDAOImpl.createUserEnv() END");
			return userEnvCreated;
		}

}
