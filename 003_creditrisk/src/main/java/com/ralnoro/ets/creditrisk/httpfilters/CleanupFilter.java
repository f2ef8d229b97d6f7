/*
 * Passes each request down the filter chain. Requests other than images, icons, stylesheets,
 * scripts, the bare context root, logoff and the method-invocation servlet are run while holding
 * the lock of the request's CreditRiskSession, so only one such request holding that session
 * object goes through the rest of the chain at a time. validate makes that choice, and any failure
 * from the chain is logged and rethrown wrapped in a ServletException.
 */
package com.ralnoro.ets.creditrisk.httpfilters;

import com.ralnoro.ets.creditrisk.CreditRiskSession;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class CleanupFilter extends HttpFilter {
    private static Logger log = Logger.getLogger(CleanupFilter.class);

    public void doFilter(HttpServletRequest request,
        HttpServletResponse response, FilterChain chain)
        throws ServletException, IOException {

        log.debug("< doFilter()");
        try {
            if (validate(request)) {

                CreditRiskSession crSess = CreditRiskSession.getFrom(request);    
                request.getServletPath();    
                // Locking the session object makes requests that get the same CreditRiskSession
                // wait for each other instead of working on it at the same time.
                synchronized (crSess) {  
                    try {
                        log.debug("passing request on to filtered target");    
                        chain.doFilter(request, response);    
                        log.debug("back from filtered target - calling release");    
                    } catch (Throwable t) {
                        throw t;
                    } 
                }   
            } else {
                log.debug("passing request on to non-filtered target");    
                chain.doFilter(request, response);    
                log.debug("back from non-filtered target");    
            }   
            log.debug("> doFilter()");
        } catch (Throwable x) {
            // Every failure ends here, including an IOException or a ServletException from the
            // chain; it is logged and wrapped, so this method only throws ServletException.
            log.error(x,x);
            log.debug("> doFilter() catch ");
            throw new ServletException(x);
        }
    }
 
    
    /**
     * Validate the request, and return true if this is a request
     * that should be intercepted for potential modification.
     * <p>
     * This method does the following:
     * <ol>
     * <li>Returns false for certain requests 
     *     (javascript/stylesheet/etc/ ...)
     * </ol>
     *
     * @param request The HTTP servlet request to process
     */

    private boolean validate(HttpServletRequest request) {
        log.debug("< validate()");
        boolean retval = true;

        String contextPath = request.getContextPath();
        String servletPath = request.getServletPath();
        String requestedURI = request.getRequestURI().toLowerCase();
        log.debug("contextPath() = " + contextPath);
        log.debug("servletPath() = " + servletPath);
        log.debug("requestedURI() = " + requestedURI);

        // Lower-casing the URI makes the extension check ignore case: /app/img/Logo.GIF becomes
        // /app/img/logo.gif and is passed on without locking. The URI equals the context path only
        // for a bare root such as /app with no trailing slash.
        if (requestedURI.endsWith(".jpg") ||
            requestedURI.endsWith(".ico") ||
            requestedURI.endsWith(".gif") ||
            requestedURI.endsWith(".css") ||
            requestedURI.endsWith(".js") ||
            requestedURI.equals(contextPath.toLowerCase()) ||
            servletPath.equalsIgnoreCase("/logoff.do") ||
            servletPath.equalsIgnoreCase("/methodinvocationservlet")) {
            
            retval = false;
        }

        if (retval == true) {
            log.debug("validate returns true");
        } else {
            log.debug("validate returns false");
        }
        log.debug("> validate()");
        return retval;
    }
}
