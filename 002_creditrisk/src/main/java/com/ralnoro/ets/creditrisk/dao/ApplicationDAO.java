package com.ralnoro.ets.creditrisk.dao;

import com.ralnoro.ets.creditrisk.beans.PortfolioFilter;
import com.ralnoro.ets.creditrisk.beans.StoredProcessMetadata;
import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.vo.ConfigurationVO;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Application DAO interface.
 * Currently used by coordinator for workspace & metadata operations
 */
public interface ApplicationDAO extends BaseDAO {
    /**
     * Gets the value for the given key from SOURCE_INFO_TBL.
     *
     * @param systemName systemName will either be "DEFAULT" or a valid system name such as "EWS3"
     * @param keyName keyName will either be an actual config name or "DEFAULT"
     * @return
     * @throws Exception
     */
    public String getValue(String systemName, String keyName) throws Exception;

    /**
     * Gets all the values form SOURCE_INFO_TBL for a given userId and keyName "DEFAULT"
     *
     * @param userId defautlt value of userId for "DEFAULT" row in SRC_INFO_TBL generally userid is null
     * @return
     * @throws Exception
     */
    public Map<String, String> getUserConfigurationValues(String userId) throws Exception;

    /**
     * Executes given SQL against metadata repository data source.
     *
     * @param sql
     * @return
     * @throws CRMBException
     */
    public int update(String sql) throws CRMBException;

    /**
     * Checks if a given physical environment exists i.e Y:\SAS\CoreServer\Lev1\....
     *
     * @param userId
     * @param environment
     * @return
     */
    public boolean doesUserEnvExist(String userId, String environment);

    /**
     * Checks if a given entity physical environment exists i.e Y:\SAS\CoreServer\Lev1\...
     *
     * @param environment
     * @return
     */
    public boolean doesEntityEnvExist(String environment);

    /**
     * Creates a given entity physical environment passed in.
     *
     * @param environment
     * @param opType
     * @return
     * @throws Exception
     */
    public boolean createEntityEnv(String environment, String opType) throws Exception;

    /**
     * Assigns the given physical path to the given machine library name. Once assigned, all tables
     * created under that library will reside in that physical path.
     *
     * @param libName
     * @param path
     * @return
     * @throws Exception
     */
    public boolean assignLibRef(String libName, String path) throws Exception;

    /**
     * Overload of assignLibRef that takes the workspace connection to use as an argument.
     */
    public boolean assignLibRef(String libName, String path, WorkspaceConnection eCon) throws Exception;

    /**
     * Overloads here and below differ in what they query through: nothing extra, a
     * WorkspaceServiceInterface stub, or a DataServiceInterface.
     */
    public String getPathForPermLibName(String libName) throws Exception;

    public String getPathForPermLibName(String lib, WorkspaceServiceInterface stub) throws Exception;

    /**
     * Tells whether the given directory is empty or not.
     *
     * @param dir
     * @param filterNames
     * @param filterTypes
     * @return
     * @throws Exception
     */
    public boolean isDirectoryEmpty(String dir, String[] filterNames, String[] filterTypes) throws Exception;

    /**
     * Writes entry to SYS_USERDATA dataset that will tell the number of records in it.
     *
     * @param user
     */
    public void putIfAbsentUserPrefsData(String user) throws Exception;

    /**
     * Submits SAS macro code (not saved in files) in the current session.
     *
     * @param macro
     * @param clear
     * @throws Exception
     */
    public void submitMacro(String macro, boolean clear) throws Exception;

    /**
     * Overload of submitMacro that takes the workspace connection to use as an argument.
     */
    public void submitMacro(WorkspaceConnection eCon, String macro, boolean clear) throws Exception;

    /**
     * Retrieves the scoring details for a given batch corresponding to a scoring metadata.
     * @param portfolioId
     * @return
     * @throws Exception
     */
    public Map<String, StoredProcessMetadata> getSTPexeStatDB(String portfolioId) throws Exception;

    public List<PortfolioFilter> getAllPortfolioFilters() throws Exception;

    /**
     * Returns nothing, so any data it loads can reach the caller only through the request.
     */
    public void getDiagnositcsDataDb(HttpServletRequest request) throws Exception;
    
    /**
     * Returns the default system Id for the logged in user.
     *
     * @param user
     * @return
     * @throws Exception
     */
    public String getDefaultSystemId(String user) throws Exception;

    /**
     * Same lookup as the one-argument form, with the list of processes also supplied by the
     * caller.
     */
    public Map<String, StoredProcessMetadata> getSTPexeStatDB(String portfolioId,
			List<StoredProcessMetadata> processes) throws Exception;


	/**
	 * This allows use of global workspace connection outside this DAO.
	 * 
	 * @return
	 * @throws Exception
	 */
    public WorkspaceConnection getWorkspaceConnection() throws Exception ;

    /**
     * This allows use of global workspace connection outside this DAO. This overrides the connection for use outside in such case having dataset download.
     * @param sql
     * @param wConn
     * @return
     * @throws CRMBException
     */
	public int update(String sql, WorkspaceConnection wConn) throws CRMBException;

	/**
	 * Result is keyed by String name, one entry per preference.
	 */
	public Map<String, String> getUserDefaultPreferences(String user) throws Exception;
	
	public String getPathForPermLibName(String libName, DataServiceInterface dS) throws Exception;
	
	public boolean assignLibRef(String lib, String path, DataServiceInterface dS)
			throws Exception;
	
	/**
	 * Pairs with closeGlobalWorkspaceConnection below.
	 */
	public WorkspaceConnection getGlobalWorkspaceConnection() throws Exception;
	
	public void closeGlobalWorkspaceConnection() throws Exception;

	/**
	 * These throw CRMBException rather than Exception, so a caller catching CRMBException covers
	 * every failure.
	 */
	public List<ConfigurationVO> getAllConfigurations(String systemId) throws CRMBException ;
	public Map<String, String> getConfigFromDataSet(final String template) throws CRMBException;
	/**
	 * Overload of getConfigFromDataSet that reads through the given connection.
	 */
	public Map<String, String> getConfigFromDataSet(final String template, WorkspaceConnection wCon) throws CRMBException;
	
	 /**
     * Calls MA_MANAGE_DIRECTORY macro to create user environment if one does not exist. 
     * 
     *
     * @param user
     * @param environment
     * @return
     * @throws Exception
     */
	public boolean createUserEnv(String user, String environment) throws Exception;
	
    /**
     * Gets the last executed process group in a given hierarchy.
     *
     * @param groupName
     * @return timestamp of the  process group in a given hierarchy.
     * @throws Exception
     */
    public Date getLastExecutionUpdatedDate(final String groupName) throws Exception;

}
