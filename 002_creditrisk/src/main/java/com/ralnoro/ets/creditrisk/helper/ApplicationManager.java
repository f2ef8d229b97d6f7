package com.ralnoro.ets.creditrisk.helper;

import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Application state of the logged in user: readiness flags, master mode and library paths (see ReportsManager),
 * the system group, admin/analyst flags, and the user's configuration values from the user preferences.
 */
public class ApplicationManager extends ReportsManager {

	private static Logger log = Logger.getLogger(ApplicationManager.class);

	private UserPreferencesManager userPreferencesManager;
	private String systemGroupName;
	private String userAuthGroupName;
	private boolean adminUser = false;
	private boolean analystUser = false;

	public void setUserPreferencesManager(UserPreferencesManager userPreferencesManager) {
		this.userPreferencesManager = userPreferencesManager;
	}

	public String getSystemGroupName() {
		return systemGroupName;
	}

	public void setSystemGroupName(String systemGroupName) {
		this.systemGroupName = systemGroupName;
	}

	public String getUserAuthGroupName() {
		return userAuthGroupName;
	}

	public boolean isAdminUser() {
		return adminUser;
	}

	public void setAdminUser(boolean adminUser) {
		this.adminUser = adminUser;
	}

	public boolean isAnalystUser() {
		return analystUser;
	}

	public void setAnalystUser(boolean analystUser) {
		this.analystUser = analystUser;
	}

	/**
	 * Sets the system group (the default entity of the user preferences when none is set yet) and the group names
	 * @throws Exception
	 */
	public void setGroupDetails() throws Exception {
		if (systemGroupName == null) {
			String defaultEntityName = userPreferencesManager.getDefaultSystemId();
			if (userPreferencesManager.isDefaultEntityValid(defaultEntityName)) {
				log.debug("ApplicationManager.setGroupDetails() using default entity " + defaultEntityName);
				systemGroupName = defaultEntityName;
			}
		}
		if (systemGroupName != null) {
			userAuthGroupName = "CreditRiskUser";
		}
		log.debug("ApplicationManager.setGroupDetails() systemGroupName=" + systemGroupName);
	}

	/**
	 * Sets the group details and puts the system group in the session as current entity
	 * @param session
	 * @throws Exception
	 */
	public void setGroupDetails(HttpSession session) throws Exception {
		setGroupDetails();
		if (systemGroupName != null) {
			session.setAttribute("CURR_ENTITY", systemGroupName);
		}
	}

	/**
	 * Admins and analysts work in their default user mode, users of the user group in master mode only
	 */
	public void checkAndSetDefaultUserMode() {
		String defaultUserMode = userPreferencesManager.getDefaultUserMode();
		String groupName = userPreferencesManager.getMostPrivilegedGroupUserMemberOf();
		log.debug("ApplicationManager.checkAndSetDefaultUserMode() groupName=" + groupName + " defaultUserMode=" + defaultUserMode);
		if (groupName != null) {
			if ("CreditRiskAdmin".equalsIgnoreCase(groupName)) {
				setAdminUser(true);
				setMasterMode(!"users".equals(defaultUserMode));
			} else if ("CreditRiskAnalyst".equalsIgnoreCase(groupName)) {
				setAnalystUser(true);
				setMasterMode(!"users".equals(defaultUserMode));
			} else {
				setMasterMode(true);
				userPreferencesManager.updateConfigurationValue("DEFAULT_USER_MODE", "master");
			}
		}
	}

	public String getConfigurationValue(String configName) {
		return userPreferencesManager.getConfigurationValue(configName);
	}

	public String getConfigurationValue(String configName, String userName) {
		return userPreferencesManager.getConfigurationValue(configName, userName);
	}

	public String getConfigurationValue(String configName, WorkspaceConnection workspaceConnection) {
		return userPreferencesManager.getConfigurationValue(configName, workspaceConnection);
	}

	/**
	 * Returns the configurations of static.CONFIGURATION (configuration id to regulatory context)
	 * @return
	 */
	public Map<String, String> getConfigFromDataSet() {
		Map<String, String> configMap = new HashMap<String, String>();
		try {
			configMap = userPreferencesManager.getConfigFromDataSet("static.CONFIGURATION");
		} catch (Exception e) {
			log.error("ApplicationManager.getConfigFromDataSet() exception message=" + e.getMessage());
		}
		return configMap;
	}
}
