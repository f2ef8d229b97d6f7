package com.ralnoro.ets.creditrisk.httpfilters;

import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.iquery.dataretrieval.QueryConnector;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Filter to clean up connections left by the Visual Data Explorer servlet.
 *
 */
public class CleanupFilter extends HttpFilter {
   private static Logger log = Logger.getLogger(CleanupFilter.class);


   /**
    * Constructor.
    */
   public CleanupFilter() {
      super();
   }

   /**
    * Cleans up VDE servlet connections and serializes requests per session, except for some static files.
    */
   public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
      log.debug("< doFilter()");

      try {
         if (validate(request)) {
            CreditRiskSession crSess = CreditRiskSession.getFrom(request);
            String servletPath = request.getServletPath();

            // clean up the VDE servlet connections
            if (!servletPath.contains("VisualDataExplorerServlet") && crSess.isVdeServletCleanupNeeded()) {
               UserContextInterface uci = crSess.getSecurityManager().getLoggedInUser();
               SessionContextInterface sci = uci.getSessionContext();
               if (sci != null) {
                  log.debug("closing connections from VDE servlet");
                  QueryConnector connector = new QueryConnector();
                  connector.closeResources(sci, 61440);
                  crSess.setVdeServletCleanupNeeded(false);
               }
            }

            // pass the request on, one request per session at a time
            synchronized (crSess) {
               try {
                  log.debug("passing request on to filtered target");
                  chain.doFilter(request, response);
                  log.debug("back from filtered target - calling release");
               }
               finally {
                  if (servletPath.contains("VisualDataExplorerServlet")) {
                     crSess.setVdeServletCleanupNeeded(true);
                  }
               }
            }

         }
         else {
            log.debug("passing request on to non-filtered target");
            chain.doFilter(request, response);
            log.debug("back from non-filtered target");
         }
         log.debug("> doFilter()");
      }

      catch (Throwable e) {
         log.error(e, e);
         log.debug("> doFilter() catch ");
         throw new ServletException(e);
      }
   }

   /**
    * Filter any request except these:
    *
    *    *.jpg, *.ico, *.gif, *.css, *.js, the context root, "/logoff.do" and "/methodinvocationservlet"
    *
    * @param request
    * @return
    */
   private boolean validate(HttpServletRequest request) {
      log.debug("< validate()");

      String contextPath = request.getContextPath();
      String servletPath = request.getServletPath();
      String requestedURI = request.getRequestURI().toLowerCase();

      log.debug("contextPath() = " + contextPath);
      log.debug("servletPath() = " + servletPath);
      log.debug("requestedURI() = " + requestedURI);

      boolean retval = true;

      // if servletPath contains one of the approved urls dont filter
      if (requestedURI.endsWith(".jpg") || requestedURI.endsWith(".ico") ||
            requestedURI.endsWith(".gif") ||
            requestedURI.endsWith(".css") ||
            requestedURI.endsWith(".js")  ||
            requestedURI.equals(contextPath.toLowerCase()) ||
            servletPath.equalsIgnoreCase("/logoff.do") ||
            servletPath.equalsIgnoreCase("/methodinvocationservlet")) {
         retval = false;
      }

      if (retval)
         log.debug("validate returns true");
      else
         log.debug("validate returns false");

      log.debug("> validate()");

      return retval;
   }
}
