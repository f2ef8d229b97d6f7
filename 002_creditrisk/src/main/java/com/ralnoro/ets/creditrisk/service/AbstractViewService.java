/*
 * Gives view services a configureCommonData that does nothing, so subclasses override it only when
 * they need it.
 */
package com.ralnoro.ets.creditrisk.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class AbstractViewService implements ViewService {
	@Override
	public void configureCommonData(HttpServletRequest request, HttpServletResponse response, HttpSession session){
		return;
	}
}
