package com.ralnoro.ets.creditrisk.controller;

import com.ralnoro.ets.creditrisk.common.CRMBConstants;
import com.ralnoro.ets.creditrisk.service.ViewService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * The frame page (/viewIndex.do, where the controllers forward): the banner, tab menu and menu bars of the
 * signed-in user, the tree frame and the "report" frame.
 */
@RequestMapping("/viewIndex.do")
@Controller
public class IndexController {
	private ViewService viewService;

	@Autowired
	public void setViewService(ViewService viewService) {
		this.viewService = viewService;
	}

	@RequestMapping(method = { RequestMethod.GET, RequestMethod.POST })
	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) {
		viewService.configureCommonData(request, response, request.getSession());
		return new ModelAndView(CRMBConstants.VIEW_HOME_PAGE);
	}
}
