/*
 * Holds menu state for a view: the active primary and secondary tabs, the primary menu names, each
 * primary item's secondary names, a name-to-URL map and the set of visible primary items. The
 * collection fields start as Collections empty instances, so the getters return non-null
 * collections before any setter runs. Those defaults are immutable, so an add or put on them
 * throws UnsupportedOperationException; callers supply filled collections through the setters
 * instead.
 */
package com.ralnoro.ets.creditrisk.vo;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MenuVO {

	/**
	 * Both tab fields start null until their setters run.
	 */
	private String activePrimaryTab;
	private String activeSecondaryTab;
	private List<String> primaryMenuList = Collections.emptyList();
	private Map<String, List<String>> primarySecondaryMenuMap = Collections.emptyMap();
	private Map<String, String> menuUrlMap = Collections.emptyMap();
	private Set<String> visiblePrimaryMenu = Collections.emptySet();

	public String getActivePrimaryTab() {
		return activePrimaryTab;
	}

	public void setActivePrimaryTab(String selectedMenu) {
		this.activePrimaryTab = selectedMenu;
	}

	public List<String> getPrimaryMenuList() {
		return primaryMenuList;
	}

	public void setPrimaryMenuList(List<String> primaryMenuList) {
		this.primaryMenuList = primaryMenuList;
	}

	public Map<String, List<String>> getPrimarySecondaryMenuMap() {
		return primarySecondaryMenuMap;
	}

	public void setPrimarySecondaryMenuMap(Map<String, List<String>> primarySecondaryMenuMap) {
		this.primarySecondaryMenuMap = primarySecondaryMenuMap;
	}

	public Map<String, String> getMenuUrlMap() {
		return menuUrlMap;
	}

	public void setMenuUrlMap(Map<String, String> menuUrlMap) {
		this.menuUrlMap = menuUrlMap;
	}

	public Set<String> getVisiblePrimaryMenu() {
		return visiblePrimaryMenu;
	}

	public void setVisiblePrimaryMenu(Set<String> visiblePrimaryMenuSet) {
		this.visiblePrimaryMenu = visiblePrimaryMenuSet;
	}

	public String getActiveSecondaryTab() {
		return activeSecondaryTab;
	}

	public void setActiveSecondaryTab(String activeSecondaryTab) {
		this.activeSecondaryTab = activeSecondaryTab;
	}
}
