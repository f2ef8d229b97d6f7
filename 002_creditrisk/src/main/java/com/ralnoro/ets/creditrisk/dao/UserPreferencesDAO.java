package com.ralnoro.ets.creditrisk.dao;

import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.vo.ApplicationVO;
import com.ralnoro.ets.creditrisk.vo.UserPreferencesVO;

import java.util.Map;

/**
 * Not derived from ApplicationDAO. Same-named methods here, such as submitMacro and
 * getConfigFromDataSet, declare plain Exception instead of CRMBException.
 */
public interface UserPreferencesDAO extends BaseDAO {
	/**
	 * This method returns a config value for the given system id and config name.
	 * It first does a lookup to verify the system id exists in the user preferences dataset. 
	 * If yes, then it returns the config value for that system id otherwise, it returns the default info.
	 *
	 * @param systemId
	 * @param configName
	 * @return
	 */
	public String getConfigurationValue(String systemId, String configName)
			throws Exception;

	/**
	 * This method returns a config value for the given system id and config name.
	 * It first does a lookup to verify the system id exists in the user preferences dataset. 
	 * If yes, then it returns the config value for that system id otherwise, it returns the default info.
	 * @param systemId
	 * @param configName
	 * @param eCon
	 * @return
	 * @throws Exception
	 */
	public String getConfigurationValue(String systemId, String configName,
			WorkspaceConnection eCon) throws Exception;

	/**
	 * This method is used to fetch default system ID for a user. This method works only on Session dataset and specifically after user login.
	 * If the session dataset is updated then the user will need to login again in order for this to work.
	 * 
	 * @param username
	 * @return
	 */
	public String getDefaultSystemId(String username) throws Exception;
	/**
	 * This will do a lookup to get the default system id from the session dataset.
	 * @param username
	 * @param eCon
	 * @return
	 * @throws Exception
	 */
	public String getDefaultSystemId(String username, WorkspaceConnection eCon)
			throws Exception;

	/**
	 * This form returns an int, while the overload that takes a connection returns nothing.
	 */
	public int updateConfigurationValue(String systemId, String configName,
			String searchString) throws Exception;

	/**
	 * This method updates a config value for a given system id and config name in a config data set.
	 * @param systemId
	 * @param configName
	 * @param searchString
	 * @param eCon
	 * @throws Exception
	 */
	public void updateConfigurationValue(String systemId, String configName,
			String searchString, WorkspaceConnection eCon) throws Exception;

	/**
	 * Same name and parameters as in ApplicationDAO but declares plain Exception.
	 */
	public Map<String, String> getConfigFromDataSet(final String template)
			throws Exception;

	/**
	 * Overload that reads through the given connection.
	 */
	public Map<String, String> getConfigFromDataSet(final String template,
			WorkspaceConnection eCon) throws Exception;

	/**
	 * defaultSystemId names the system whose value is used when systemId is not found, as
	 * described on the connection overload below.
	 */
	public String getConfigurationValue(String systemId, String configName,
			String defaultSystemId) throws Exception;

	/**
	 * 
	 * This method returns a config value for the given system id and config name.
	 * It first does a lookup to verify the system id exists in the user preferences dataset. 
	 * If yes, then it returns the config value for that system id otherwise, it returns the default info.
	 * @param systemId
	 * @param configName
	 * @param defaultSystemId
	 * @param eCon
	 * @return
	 * @throws Exception
	 */
	public String getConfigurationValue(String systemId, String configName,
			String defaultSystemId, WorkspaceConnection eCon) throws Exception;

	/**
	 * The overload below runs the same lookup through the given connection.
	 */
	public String selectCurrency(String username, String currencyCode)
			throws Exception;

	public String selectCurrency(String username, String currencyCode,
			WorkspaceConnection eCon) throws Exception;

	/**
	 * Raw Map with no key or value types; callers must cast the entries.
	 */
	public Map getDatasetLabelsInLib(String dateset) throws Exception;

	public void submitMacro(String sasCode, boolean throwExceptionOnErrors)
			throws Exception;

	public void submitMacro(WorkspaceConnection wsCon, String sasCode,
			boolean throwExceptionOnErrors) throws Exception;

	/**
	 * Overload that reads through the given connection.
	 */
	public Map getDatasetLabelsInLib(String datasetName, WorkspaceConnection wConn)
			throws Exception;
	
	/**
	 * Retrieve user preference data based on username and system Id (default system Id)
	 * This method will set userRole as ADMIN role if this is not user's first login
	 * @param userPref userPreferencesVO 
	 * @return
	 * @throws Exception
	 */
	public UserPreferencesVO getUserProfileData(UserPreferencesVO userPref)throws Exception;
	
	/**
	 * Retrieve user preference data based on username
	 * This will be called after user logged in the system
	 * @param appVO ApplicationVO
	 * @return
	 * @throws Exception
	 */
	public UserPreferencesVO getLoggedInUserPreferences(ApplicationVO appVO)throws Exception;

	/**
	 * paramValueMap maps names to new default values for the given userId.
	 */
	public boolean updateDefaultValuesInUserPrefDataSet(String userId, Map<String, String> paramValueMap) throws Exception;
}
