package com.ralnoro.ets.creditrisk.httpfilters;

import com.ralnoro.ets.creditrisk.CreditRiskSession;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Filter which synchronizes request processing on the active {@link CreditRiskSession}, which ensures
 * that only a single request can ever be operating with an individual CreditRiskSession at any one
 * time.<br>
 * Requests which match any of the known non-critical paths defined within the filter are passed on
 * without synchronization.
 * 
 */
public class CleanupFilter extends HttpFilter {

	private static Logger log = Logger.getLogger(com.ralnoro.ets.creditrisk.httpfilters.CleanupFilter.class);

	/**
	 * Runs the rest of the chain while holding the monitor of the request's CreditRiskSession, so
	 * two requests on the same session never run downstream code at the same time. Requests that
	 * validate() rejects skip the lock.
	 */
	public void doFilter(final HttpServletRequest request, final HttpServletResponse response, final FilterChain chain)
			throws ServletException, IOException {

		log.debug("com.ralnoro.ets.creditrisk.httpfilters.CleanupFilter.doFilter(request, response, chain)..START");
		try {

			// validate the incoming request
			boolean isValidRequest = validate(request);
			log.debug("com.ralnoro.ets.creditrisk.httpfilters.CleanupFilter.doFilter()..isValidRequest=" + isValidRequest);
			if (isValidRequest) {

				// sync to the current session
				CreditRiskSession crSess = CreditRiskSession.getFrom(request);
				request.getServletPath();

				// Requests on different sessions lock different objects and still run in parallel.
				// A long request blocks every later request on its own session until it returns.
				synchronized (crSess) {
					try {

						log.debug("CleanupFilter passing request on to filtered target");
						chain.doFilter(request, response);
						log.debug("CleanupFilter back from filtered target - calling release");
					} catch (Throwable e) {
						throw e;
					}
				}
			}
			else {
				log.debug("CleanupFilter passing request on to non-filtered target");
				chain.doFilter(request, response);
				log.debug("CleanupFilter back from non-filtered target");
			}
			log.debug("CleanupFilter > doFilter()");
		} catch (Throwable e) {
			// Failures from either branch end up here. The message of the cause, if there is one,
			// is logged, and the original throwable is rethrown wrapped in a ServletException.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			log.error(cause.getMessage());
			throw new ServletException(e);
		}

	}

	/*
	 * Verify the attributes of the incoming request, to determine whether it should be synchronized on the session. The
	 * test for validation verifies that: - It does not end with .jpg, .ico, or .gif; AND it is not a css, or js, file;
	 * AND - It does not equal the context path; AND - It is not calling the logoff servlet; AND - It is not calling a
	 * method-invocation servlet
	 */
	private boolean validate(HttpServletRequest request) {

		log.debug("CleanupFilter.validate()...START");
		String contextPath = request.getContextPath();
		String servletPath = request.getServletPath();
		// Only the URI is lowercased for the suffix tests. The context path is lowercased for the
		// equality test, and the servlet path is compared ignoring case. For example,
		// "/App/logo.JPG" becomes "/app/logo.jpg" and is passed through without the lock.
		String requestedURI = request.getRequestURI().toLowerCase();
		log.debug("CleanupFilter.validate() [contextPath = " + contextPath + "; servletPath = " + servletPath
				+ "; requestedURI = " + requestedURI + "]");

		boolean retval = true;
		if (requestedURI.endsWith(".jpg") || requestedURI.endsWith(".ico") || requestedURI.endsWith(".gif")
				|| requestedURI.endsWith(".css") || requestedURI.endsWith(".js")
				|| requestedURI.equals(contextPath.toLowerCase()) || servletPath.equalsIgnoreCase("/logoff.do")
				|| servletPath.equalsIgnoreCase("/methodinvocationservlet")) {

			retval = false;
		}
		log.debug("CleanupFilter.validate()...END Returning with retval=" + String.valueOf(retval));
		return retval;
	}
}
