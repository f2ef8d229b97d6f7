/*
 * Declares reading and writing of configuration values, entity defaults and per-user preferences.
 * getConfigurationValue has five overloads that differ in whether an entity, default value or
 * WorkspaceConnection is supplied, and both updateConfigurationValue forms return an int.
 */
package com.ralnoro.ets.creditrisk.service;

import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.vo.ApplicationVO;
import com.ralnoro.ets.creditrisk.vo.UserPreferencesVO;

import java.util.Map;

public interface UserPreferenceService {
	public String getDefaultUserMode();
	public String getDefaultSystemId();
	public boolean isEntityValild(String def);
	public boolean isDefaultEntityValid();
	public int updateConfigurationValue(String key, String value);
	public String getConfigurationValue(String key);
	public String getConfigurationValue(String key, String defaultValue);
	public String getConfigurationValue(String key, String mainEntityName, WorkspaceConnection workspaceConnection);
	public Map<String,String> getConfigFromDataSet(String currentEntity) throws Exception; 
	/**
	 * This form takes three strings with the key second, unlike the form above, whose third
	 * argument is a connection.
	 */
	public String getConfigurationValue(String configSet, String key, String entityName) throws Exception;
	public String getConfigurationValue(String key, WorkspaceConnection workspaceConnection);
	public int updateConfigurationValue(String entityname, String key, String value);
	public String selectCurrency(String result, String isoCurrency)	throws Exception;
	public Map getDatasetLabelsInLib(String libRef) throws Exception;
	/**
	 * Same lookup as the one-argument form, with the workspace connection to use given explicitly.
	 */
	public Map getDatasetLabelsInLib(String libRef, WorkspaceConnection crmbWorkspaceConnection) throws Exception;
	public UserPreferencesVO getLoggedInUserPreferences(ApplicationVO appcntx)throws Exception;
	public UserPreferencesVO saveUserPreferences(UserPreferencesVO userPreferencesVO)throws Exception;
	public UserPreferencesVO getLoggedInUserPreferences(String loggeduser)throws Exception;
	public UserPreferencesVO getUserProfileData(UserPreferencesVO vo)throws Exception;

}
