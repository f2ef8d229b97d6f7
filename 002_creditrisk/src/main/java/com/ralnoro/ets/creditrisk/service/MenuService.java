package com.ralnoro.ets.creditrisk.service;

import com.ralnoro.ets.creditrisk.vo.MenuVO;

import javax.servlet.http.HttpServletRequest;

/**
 * Performs all operations necessary to populate the menubar objects.
 */
public interface MenuService {
	/**
	 * Takes the MenuVO to initialise, while updateMenu works on a menu that already exists.
	 */
	public MenuVO initialiseMenu(HttpServletRequest request, MenuVO menu);
	/**
	 * For a pre-existing menu object this method will adjust menu item visibility, selection etc. to the new menu context (aka current page).
	 * It will try to determine the current top menubar and subnav menubar item.
	 * @param req
	 * @param menuModel
	 * @return
	 */
	public MenuVO updateMenu(HttpServletRequest req, MenuVO menuModel);
}
