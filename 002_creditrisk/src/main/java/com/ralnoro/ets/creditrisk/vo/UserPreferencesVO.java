/*
 * Extends ApplicationVO with a user's configuration list, entity options, user modes and a regCtxt
 * string. Many of its other accessors redeclare inherited ones and use the same protected fields
 * with the same behavior. A value set through either class's accessor is therefore the same stored
 * value.
 */
package com.ralnoro.ets.creditrisk.vo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserPreferencesVO extends ApplicationVO {
	/**
	 * Starts null, unlike entityOptions and userModes, which start empty. Callers must check
	 * getUserConfiguration for null before iterating it.
	 */
	protected List<ConfigurationVO> userConfiguration;
	protected List<String> entityOptions = new ArrayList<String>();
	/**
	 * A HashSet keeps no order and collapses duplicates, so adding the same mode twice leaves one
	 * entry.
	 */
	protected Set<String> userModes = new HashSet<String>();
	/**
	 * Null until setRegCtxt runs; nothing else in this class reads or changes it.
	 */
	private String regCtxt = null;

	// getters, setters
	public Set<String> getUserModes() {
		return userModes;
	}

	public void setUserModes(Set<String> userModes) {
		this.userModes = userModes;
	}

	public String getSelectedEntityName() {
		return selectedEntityName;
	}

	public void setSelectedEntityName(String enityName) {
		this.selectedEntityName = enityName;
	}

	public String getSelectedUserMode() {
		return selectedUserMode;
	}

	public void setSelectedUserMode(String useMode) {
		this.selectedUserMode = useMode;
	}
	
	public void setRegCtxt(String regCtxt) {
		this.regCtxt = regCtxt;
	}

	public String getSelectedConfigSet() {
		return selectedConfigSet;
	}

	public void setSelectedConfigSet(String configSet) {
		this.selectedConfigSet = configSet;
	}

	@Override
	public void setDefaultSettingMap(Map<String, String> map) {
		this.defaultSettingMap = map;
	}

	public String getRegCtxt() {
		return regCtxt;
	}

	@Override
	public Map<String, String> getDefaultSettingMap() {
		return defaultSettingMap;
	}

	public List<String> getEntityOptions() {
		return entityOptions;
	}

	public void setEntityOptions(List<String> entityOptions) {
		this.entityOptions = entityOptions;
	}

	/**
	 * Behaves the same as the inherited accessor, so both flag pairs read and write the fields
	 * declared in ApplicationVO.
	 */
	@Override
	public boolean isAdminUser() {
		return isAdminUser;
	}

	@Override
	public void setAdminUser(boolean isAdminUser) {
		this.isAdminUser = isAdminUser;
	}

	@Override
	public boolean isAnalystUser() {
		return isAnalystUser;
	}

	@Override
	public void setAnalystUser(boolean isAnalystUser) {
		this.isAnalystUser = isAnalystUser;
	}

	public List<ConfigurationVO> getUserConfiguration() {
		return userConfiguration;
	}

	public void setUserConfiguration(List<ConfigurationVO> userConfiguration) {
		this.userConfiguration = userConfiguration;
	}
}
