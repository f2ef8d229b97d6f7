package com.ralnoro.ets.creditrisk.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Class that performs sign out action.
 */
@RequestMapping("/signout")
@Controller
public class SignOutController {
	private static final Logger log = Logger.getLogger(SignOutController.class);

	/**
	 * Invalidates the session and redirects to the logoff page.
	 * 
	 * @param request
	 *            Used to retrieve request parameters, cookies and HttpSession.
	 * @param response
	 *            Used to send the redirect.
	 */
	@RequestMapping(method = { RequestMethod.GET, RequestMethod.POST })
	public void signOut(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		// getSession() creates a session if none exists, so invalidate always has one to act on.
		final HttpSession session = request.getSession();

		log.debug("SignOutController.signOut() START");
		
		session.invalidate();
		
		log.debug("SignOutController.signOut() now");
		// A redirect, not a forward, so the browser makes a new request after the session is gone.
		response.sendRedirect(request.getContextPath() + "/Logoff");
	}

}
