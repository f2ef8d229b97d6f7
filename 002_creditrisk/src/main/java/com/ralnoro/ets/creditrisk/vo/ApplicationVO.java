/*
 * Carries application and user state as a mutable bean. It holds failure and warning texts, an
 * error code, display values, the user's name, role and locale, authorization group names, mode
 * and role flags, the current entity, user-mode and configuration-set selections, sub-group names
 * and a map of default settings. Fields are protected, so UserPreferencesVO reads and writes them
 * directly and redeclares several accessors with the same behavior. Every accessor only reads or
 * replaces its field; nothing is derived or validated.
 */
package com.ralnoro.ets.creditrisk.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ApplicationVO {

	/**
	 * Authorize Failure
	 */
	protected String authorizeFailure;
	/**
	 * Authenticate Failure
	 */
	protected String authenticateFailure;

	/**
	 * Starts null, unlike groupName, which starts as "undefined". A caller reading it before the
	 * setter runs therefore gets null rather than a placeholder.
	 */
	protected String defaultSystemEntityName = null;

	/**
	 * Authorize Warning
	 */
	protected String authorizeWarning;

	/**
	 * Error code
	 */
	protected String errorCode;

	/**
	 * Currency
	 */
	protected String currencyVal;

	/**
	 * Date of last run
	 */
	protected String dateOfLastRunVal;

	/**
	 * Date of last update
	 */
	protected String dateOfLastUpdateVal;

	/**
	 * User role
	 */
	protected String userRole;

	/**
	 * User name
	 */
	protected String userName;

	/**
	 * Locale
	 */
	protected Locale locale;

	/**
	 * system group name
	 */
	protected String systemGroupName;
	/**
	 * Admin group name
	 */
	protected String adminAuthGroupName;
	/**
	 * Analyst group name
	 */
	protected String analystAuthGroupName;
	/**
	 * User group name
	 */
	protected String userAuthGroupName;

	/**
	 * group name
	 */
	protected String groupName = "undefined";

	/**
	 * Like the other boolean flags here, it is false until a setter runs. The accessor is named
	 * isMasterMode, so bean introspection sees a property named masterMode.
	 */
	protected boolean masterMode;

	/**
	 * Whether the current user is an admin user
	 */
	protected boolean isAdminUser;

	/**
	 * Whether the current user is an analyst user
	 */
	protected boolean isAnalystUser;

	/**
	 * False by default. Its accessor isDoesEntityExist exposes it to bean introspection as the
	 * property doesEntityExist.
	 */
	protected boolean doesEntityExist;

	/**
	 * This field and the two selection fields below start null. UserPreferencesVO redeclares their
	 * accessors, and those accessors read and write these same fields.
	 */
	protected String selectedEntityName = null;

	protected String selectedUserMode = null;

	protected String selectedConfigSet = null;
	/**
	 * Starts as an empty ArrayList, so the getter returns a non-null list unless null is passed to
	 * the setter. The getter hands out the stored list itself, so a caller's add changes this
	 * object.
	 */
	protected List<String> subGroupNames = new ArrayList<String>();

	public List<String> getSubGroupNames() {
		return subGroupNames;
	}

	/**
	 * Stores the given list itself, not a copy. Later changes the caller makes to that list show
	 * up through getSubGroupNames.
	 */
	public void setSubGroupNames(List<String> subGroupNames) {
		this.subGroupNames = subGroupNames;
	}

	/**
	 * Starts as an empty HashMap. The getter returns this same map, so a caller's put alters this
	 * object's state, while the setter replaces the map wholesale.
	 */
	protected Map<String, String> defaultSettingMap = new HashMap<String, String>();

	/**
	 * False until set, like doesEntityExist.
	 */
	protected boolean doesUserEnvExist;

	public String getCurrencyVal() {
		return currencyVal;
	}

	public void setCurrencyVal(String currencyVal) {
		this.currencyVal = currencyVal;
	}

	public String getDateOfLastRunVal() {
		return dateOfLastRunVal;
	}

	public void setDateOfLastRunVal(String dateOfLastRunVal) {
		this.dateOfLastRunVal = dateOfLastRunVal;
	}

	public String getDateOfLastUpdateVal() {
		return dateOfLastUpdateVal;
	}

	public void setDateOfLastUpdateVal(String dateOfLastUpdateVal) {
		this.dateOfLastUpdateVal = dateOfLastUpdateVal;
	}


	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAuthorizeFailure() {
		return authorizeFailure;
	}

	public void setAuthorizeFailure(String authorizeFailure) {
		this.authorizeFailure = authorizeFailure;
	}

	public String getAuthenticateFailure() {
		return authenticateFailure;
	}

	public void setAuthenticateFailure(String authenticateFailure) {
		this.authenticateFailure = authenticateFailure;
	}

	public String getAuthorizeWarning() {
		return authorizeWarning;
	}

	public void setAuthorizeWarning(String authorizeWarning) {
		this.authorizeWarning = authorizeWarning;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public Locale getLocale() {
		return locale;
	}

	/**
	 * Left null until a caller sets it; nothing here falls back to a default locale.
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public String getSystemGroupName() {
		return systemGroupName;
	}

	public void setSystemGroupName(String systemGroupName) {
		this.systemGroupName = systemGroupName;
	}

	public String getAdminAuthGroupName() {
		return adminAuthGroupName;
	}

	public void setAdminAuthGroupName(String adminAuthGroupName) {
		this.adminAuthGroupName = adminAuthGroupName;
	}

	public String getAnalystAuthGroupName() {
		return analystAuthGroupName;
	}

	public void setAnalystAuthGroupName(String analystAuthGroupName) {
		this.analystAuthGroupName = analystAuthGroupName;
	}

	public String getUserAuthGroupName() {
		return userAuthGroupName;
	}

	public void setUserAuthGroupName(String userAuthGroupName) {
		this.userAuthGroupName = userAuthGroupName;
	}

	public boolean isMasterMode() {
		return masterMode;
	}

	public void setMasterMode(boolean masterMode) {
		this.masterMode = masterMode;
	}

	/**
	 * The field is named isAdminUser, but these accessors give bean introspection a property named
	 * adminUser. The same holds for isAnalystUser below.
	 */
	public boolean isAdminUser() {
		return isAdminUser;
	}

	public void setAdminUser(boolean isAdminUser) {
		this.isAdminUser = isAdminUser;
	}

	public boolean isAnalystUser() {
		return isAnalystUser;
	}

	public void setAnalystUser(boolean isAnalystUser) {
		this.isAnalystUser = isAnalystUser;
	}

	public boolean isDoesEntityExist() {
		return doesEntityExist;
	}

	public void setDoesEntityExist(boolean doesEntityExist) {
		this.doesEntityExist = doesEntityExist;
	}

	public String getUserRole() {
		return userRole;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Map<String, String> getDefaultSettingMap() {
		return defaultSettingMap;
	}

	public void setDefaultSettingMap(Map<String, String> defaultSettingMap) {
		this.defaultSettingMap = defaultSettingMap;
	}

	public String getSelectedEntityName() {
		return selectedEntityName;
	}

	public void setSelectedEntityName(String selectedEntityName) {
		this.selectedEntityName = selectedEntityName;
	}

	public String getSelectedUserMode() {
		return selectedUserMode;
	}

	public void setSelectedUserMode(String selectedUserMode) {
		this.selectedUserMode = selectedUserMode;
	}

	public String getSelectedConfigSet() {
		return selectedConfigSet;
	}

	public void setSelectedConfigSet(String selectedConfigSet) {
		this.selectedConfigSet = selectedConfigSet;
	}

	public boolean isDoesUserEnvExist() {
		return doesUserEnvExist;
	}

	public void setDoesUserEnvExist(boolean doesUserEnvExist) {
		this.doesUserEnvExist = doesUserEnvExist;
	}

	public String getDefaultSystemEntityName() {
		return defaultSystemEntityName;
	}

	public void setDefaultSystemEntityName(String defaultSystemEntityName) {
		this.defaultSystemEntityName = defaultSystemEntityName;
	}

}
