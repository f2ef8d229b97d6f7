package com.ralnoro.ets.creditrisk.dao;

import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Per the method docs, both lookups read from the HTTP session and fall back to Retail when the
 * library name is missing.
 */
public interface MenuDAO {
	
	/**
	 * Retrieval of Retail/Wholesale library name from session map.
	 * For back compatibility, the method will set Retail as default in case of missing of the library name
	 * @param session
	 * @return SAS_RETL_XXXX / SAS_WHLS_XXXX
	 */
	public String getRetailLibraryName(HttpSession session);
	
	/**
	 * Retrieval of all library names that should be display on the menu item under Input tab according to Retail/Wholesale. 
	 * For back compatibility, the method will configure menu as Retail in case of missing of the library name
	 * @param session
	 * @return Map with Library names
	 */
	public Map<String,String> getLibraryNameForInputTabMenuItems(HttpSession session);
}
