package com.ralnoro.ets.creditrisk.helper;

import com.ralnoro.ets.creditrisk.dao.UserPreferencesDAO;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.util.SASWIPServicesFacade;
import com.ralnoro.services.user.UserContextInterface;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Manages user preferences and configuration settings, acting as an intermediary between DAO and services.
 */
public class UserPreferencesManager {

    private static final Logger log = Logger.getLogger(UserPreferencesManager.class.getName());

    /**
     * Both collaborators must be injected before any method runs. The user name is fetched outside
     * each try block, so a failure there reaches the caller even from methods that otherwise
     * return null or false.
     */
    private UserPreferencesDAO userPreferencesDAO;
    private SASWIPServicesFacade sasWIPServicesFacade;

    /**
     * Gets the User Preferences DAO.
     * @return The User Preferences DAO instance.
     */
    public UserPreferencesDAO getUserPreferencesDAO() {
        return userPreferencesDAO;
    }

    /**
     * Sets the User Preferences DAO.
     * @param userPreferencesDAO The User Preferences DAO instance to set.
     */
    public void setUserPreferencesDAO(UserPreferencesDAO userPreferencesDAO) {
        this.userPreferencesDAO = userPreferencesDAO;
    }

    /**
     * Gets the SAS WIP Services Facade.
     * @return The SAS WIP Services Facade instance.
     */
    public SASWIPServicesFacade getSasWIPServicesFacade() {
        return sasWIPServicesFacade;
    }

    /**
     * Sets the SAS WIP Services Facade.
     * @param sasWIPServicesFacade The SAS WIP Services Facade instance to set.
     */
    public void setSasWIPServicesFacade(SASWIPServicesFacade sasWIPServicesFacade) {
        this.sasWIPServicesFacade = sasWIPServicesFacade;
    }

    /**
     * Retrieves the default user mode for the logged-in user.
     * @return The default user mode as a String.
     */
    public String getDefaultUserMode() {
        String loggedInUserName = sasWIPServicesFacade.getTruncatedUserName();
        String defaultUserMode = null;
        // A lookup failure is logged and gives null, the same as a missing value.
        try {
            defaultUserMode = userPreferencesDAO.getConfigurationValue("DEFAULT_USER_MODE", loggedInUserName);
        } catch (Exception e) {
            log.error("UserPreferencesManager.getDefaultUserMode() exception message=" + e.getMessage());
        }
        return defaultUserMode;
    }

    /**
     * Unlike the neighbouring getters, lookup failures here reach the caller.
     */
    public String getDefaultSystemId() throws Exception{
    	String loggedInUserName = sasWIPServicesFacade.getTruncatedUserName();
    	return userPreferencesDAO.getDefaultSystemId(loggedInUserName);
    }
    /**
     * Checks if the default entity is valid for the logged-in user.
     * @param entityName The name of the entity to validate.
     * @return true if the entity is valid, false otherwise.
     */
    public boolean isDefaultEntityValid(String entityName) {
        // Checks the given name directly; the user's stored default is not read.
        return isEntityValild(entityName);
    }

    /**
     * Checks if the default entity for the logged-in user is valid.
     * @return true if the default entity is valid, false otherwise.
     */
    public boolean isDefaultEntityValid() {
        boolean isValid = false;
        String loggedInUserName = sasWIPServicesFacade.getTruncatedUserName();
        try {
            String defaultEntity = null;
            // The default entity is the user's default system id. Any exception, including one
            // from the group lookup, gives false.
            defaultEntity = userPreferencesDAO.getDefaultSystemId(loggedInUserName);
            isValid = isEntityValild(defaultEntity);
        } catch (Exception e) {
            log.error("UserPreferencesManager.isDefaultEntityValid() exception message=" + e.getMessage());
        }
        return isValid;
    }

    /**
     * Validates if the given entity belongs to the logged-in user's group names.
     * @param defaultEntity The default entity to validate.
     * @return true if the entity is valid, false otherwise.
     */
    private boolean isEntityValild(String defaultEntity) {
        log.debug("UserPreferencesManager.isEntityValild()");
        boolean isValid = false;
        // A null entity gives false without fetching group names. The loop stops at the first
        // group equal ignoring case, and null group names are skipped.
        if (defaultEntity != null) {
            List subGroupNames = sasWIPServicesFacade.getSubGroupNames();
            Iterator itor = subGroupNames.iterator();
            while (itor.hasNext() && !isValid) {
                String groupName = (String) itor.next();
                if (groupName != null && groupName.equalsIgnoreCase(defaultEntity)) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    /**
     * Retrieves the most privileged group the logged-in user is a member of.
     * @return The most privileged group name as a String.
     */
    public String getMostPrivilegedGroupUserMemberOf() {
        String returnGroupName = null;
        UserContextInterface user = null;
        // Any failure is logged and gives null.
        try {
            user = sasWIPServicesFacade.getLoggedInUserContextInterface();
            returnGroupName = sasWIPServicesFacade.getMostPrivilegedGroupUserMemberOf(user);
        } catch (Exception e) {
            log.error("UserPreferencesManager.getMostPrivilegedGroupUserMemberOf() exception message=" + e.getMessage());
        }
        return returnGroupName;
    }

    /**
     * Updates a configuration value for the logged-in user.
     * @param configName The name of the configuration parameter.
     * @param updatedValue The new value to set.
     * @return The number of rows updated.
     */
    public int updateConfigurationValue(String configName, String updatedValue) {
        int noOfRowsUpdated = 0;
        UserContextInterface user = null;
        String loggedInUserName = sasWIPServicesFacade.getTruncatedUserName();
        try {
            // On failure the exception is logged without its message and 0 is returned, so a
            // failure cannot be told apart from zero updated rows.
            noOfRowsUpdated = userPreferencesDAO.updateConfigurationValue(configName, updatedValue, loggedInUserName);
        } catch (Exception e) {
            log.error("UserPreferencesManager.updateConfigurationValue()");
        }
        return noOfRowsUpdated;
    }

    /**
     * Retrieves a configuration value for the logged-in user.
     * @param configName The name of the configuration parameter.
     * @return The configuration value as a String.
     */
    public String getConfigurationValue(String configName) {
        // Delegates with the logged-in user's truncated name.
        String loggedInUserName = sasWIPServicesFacade.getTruncatedUserName();
        return getConfigurationValue(configName, loggedInUserName);
    }

    /**
     * Retrieves a configuration value for a specified user.
     * @param configName The name of the configuration parameter.
     * @param userName The name of the user.
     * @return The configuration value as a String.
     */
    public String getConfigurationValue(String configName, String userName) {
        String configValue = null;
        // Failures are logged and return null, as for a missing value.
        try {
            configValue = userPreferencesDAO.getConfigurationValue(configName, userName);
        } catch (Exception e) {
            log.error("UserPreferencesManager.getConfigurationValue() exception message=" + e.getMessage());
        }
        return configValue;
    }

    /**
     * Retrieves a configuration value for a specified user using a SAS workspace connection.
     * @param configName The name of the configuration parameter.
     * @param userName The name of the user.
     * @param workspaceConnection The SAS workspace connection.
     * @return The configuration value as a String.
     */
    public String getConfigurationValue(String configName, String userName, WorkspaceConnection workspaceConnection) {
        String configValue = null;
        try {
            // Failures are logged and return null, as for a missing value.
            configValue = userPreferencesDAO.getConfigurationValue(configName, userName, workspaceConnection);
        } catch (Exception e) {
            log.error("UserPreferencesManager.getConfigurationValue() exception message=" + e.getMessage());
        }
        return configValue;
    }

    /**
     * Retrieves the configuration entries stored in a specified data set.
     * @param dataSetName The name of the data set.
     * @return The configuration entries as a Map.
     * @throws Exception If an error occurs during data retrieval.
     */
    public Map<String, String> getConfigFromDataSet(String dataSetName) throws Exception {
        // Exceptions reach the caller, unlike most getters here.
        return userPreferencesDAO.getConfigFromDataSet(dataSetName);
    }

    /**
     * Retrieves a configuration value for a specified user from a specified data set.
     * @param configName The name of the configuration parameter.
     * @param username The name of the user.
     * @param dataSetName The name of the data set.
     * @return The configuration value as a String.
     * @throws Exception If an error occurs during data retrieval.
     */
    public String getConfigurationValue(String configName, String username, String dataSetName) throws Exception {
        log.debug("UserPreferencesManager.getConfigurationValue(configName, username, dataSetName)");
        // Exceptions reach the caller, unlike the two-argument lookup.
        return userPreferencesDAO.getConfigurationValue(configName, username, dataSetName);
    }

    /**
     * Retrieves a configuration value for the logged-in user using a SAS workspace connection.
     * @param configName The name of the configuration parameter.
     * @param workspaceConnection The SAS workspace connection.
     * @return The configuration value as a String.
     */
    public String getConfigurationValue(String configName, WorkspaceConnection workspaceConnection) {
        // Delegates with the logged-in user's truncated name. Failures in the lookup itself give
        // null.
        String loggedInUserName = sasWIPServicesFacade.getTruncatedUserName();
        return getConfigurationValue(configName, loggedInUserName, workspaceConnection);
    }

}
