/*
 * Servlet filter that decides, for each request that is not exempt, whether the caller is logged
 * in and allowed in, then either passes it on down the chain or redirects it. doFilter marks every
 * response as uncached, passes through requests the base filter has already processed and exempt
 * paths such as images and the login page, and rejects query strings that contain shell-like
 * characters. For Pfs session requests it compares the session's user with the request's user,
 * reactivates a passivated user, or calls authenticate. authenticate logs the foreign user on,
 * checks group and then entity membership, creates user preference data through an IOM workspace,
 * and chooses master or user mode. The URL generator fetched once in init builds the error and
 * options redirects, and a session entry carries a requested page across login.
 */
package com.ralnoro.ets.creditrisk.httpfilters;

import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.SASSession;
import com.ralnoro.ets.creditrisk.SetupAnalyst;
import com.ralnoro.ets.creditrisk.UserOptionsManager;
import com.ralnoro.ets.creditrisk.util.RbUtil;
import com.ralnoro.framework.config.UrlGeneratorInterface;
import com.ralnoro.framework.webapp.helpers.FrameworkHelper;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserInitializationException;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Filter that authenticates and authorizes requests.
 *
 */
public class SecurityFilter extends HttpFilter {
   private static Logger log = Logger.getLogger(SecurityFilter.class);

   // avoid having to lookup the reference
   private UrlGeneratorInterface _urlGeneratorInterface;
   
   /**
    * Constructor.
    */
   public SecurityFilter() {
      super();
   }
   
   /**
    * init must run before doFilter, because every error redirect goes through the generator stored
    * here; getRequiredWebApplicationContext throws if no root Spring context is registered.
    */
   public void init(FilterConfig config) {
		ServletContext servletContext = config.getServletContext();
		WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
		_urlGeneratorInterface = (UrlGeneratorInterface) ctx.getBean("urlGenerator");
	}	  

   /**
    * Do authorization of all requests except for some static files.
    */
   public synchronized void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
      
      // doFilter is synchronized on the filter instance, so requests that pass through this filter
      // run its body one at a time.
      log.debug("< doFilter()");

      // The content type and no-cache headers are set before any check, so even exempt requests
      // and images pass on with them.
      response.setContentType("text/html; charset=UTF-8");
      setNoCache(request, response);

      try {
         // When the base filter reports the request as already processed, it is passed on with no
         // security checks at all.
         if(hasProcessed(request)) {
            log.debug("> doFilter() request already processed");
            chain.doFilter(request, response);
            return;
         }

         // getRequestURL returns a fresh buffer without the query, so appending here is safe; for
         // example "/app/x.do" with "a=1" becomes "/app/x.do?a=1", the form later stored as the
         // requested page.
         StringBuffer requestUrl = request.getRequestURL();
         String queryStr = request.getQueryString();

         if (queryStr != null)
            requestUrl.append("?").append(queryStr);

         log.debug("Request url is " + requestUrl.toString());

         CreditRiskSession crSession = CreditRiskSession.getFrom(request);
         // The application name is kept in the session so that later error redirects can put it
         // back into their URLs.
         String appName = request.getParameter("_sasapp");
         if (appName != null) {
            crSession.put("_sasapp", appName);
         }

         com.ralnoro.ets.creditrisk.SecurityManager securityManager = crSession.getSecurityManager();

         if (validate(request)) {
            log.debug("filter this request");

            // if there is a query string then make sure it is valid
            if (queryStr != null) {
               // Runs of exactly three periods are stripped before the check: "a...b" becomes "ab"
               // and passes, "...." leaves "." and passes, but "....." leaves ".." and is rejected
               // below.
               String regex = "((\\.){3})";

               // remove runs of three periods
               Pattern pat = Pattern.compile(regex);
               Matcher mat = pat.matcher(queryStr);

               if (mat.find()) {
                  queryStr = mat.replaceAll("");
               }

               // reject ';', '|', '>', '<' and '..' in the decoded query string
               regex = "([;|>|<]|\\.\\.)";
               // Inside the brackets "|" is a literal, so the class matches ';', '|', '>' or '<',
               // and the alternative matches two periods in a row.
               Pattern p = Pattern.compile(regex);

               // The check runs on the decoded string, so "%3B" counts as ';'; a malformed escape
               // makes decode throw IllegalArgumentException, which the Throwable handler turns
               // into a ServletException.
               Matcher m = p.matcher(URLDecoder.decode(queryStr, "UTF-8"));

               if (m.find()) {
                  // display a custom error
                  crSession.put("authorizeFailure", crSession.getRB()
                        .getString("jsp.authorization.url.failed.txt"));

                  String params = null;
                  // The invalid-URL page gets the stored application name; the failure text was
                  // put in the session just above for the page to show.
                  String redirectLoc = _urlGeneratorInterface.generateUrl(
                        FrameworkHelper.getApplicationKey(request),
                        "jsp/InvalidURL.jsp?_sasapp="
                               + crSession.get("_sasapp"), params);
                  response.sendRedirect(redirectLoc);
                  return;
               }
            }
            
            boolean isThisUserAuthenticated = false;
            boolean isThereAUserInThisSession = false;
            boolean isThisTheUserInThisSession = false;

            // Only Pfs session requests compare the session's user with the request's user; any
            // other request only asks whether someone is already authenticated.
            if (securityManager.isThisAPfsSessionRequest(request)) {
               // Check if user logged in beforehand and stored in the session
               isThereAUserInThisSession = securityManager.isThereAUserInThisSession();
               if (isThereAUserInThisSession) {
                  isThisTheUserInThisSession = securityManager.isThisTheUserInThisSession(request);
                  // same user
                  if (isThisTheUserInThisSession) {
                     isThisUserAuthenticated = true;
                  }
                  else {
                     // new, different user
                     isThisUserAuthenticated = false;
                     // A different user's request clears the previous user's session state before
                     // the new user is authenticated.
                     crSession.cleanup(true);
                  }
               }
               else {
                  // no user logged in
                  isThisUserAuthenticated = false;
               }

               if (!isThisUserAuthenticated) {
                  log.debug("user is not authenticated");
                  
                  // A passivated user is restored without a new logon; if reactivation fails,
                  // control falls through to full authentication.
                  if (securityManager.isUserPassivated()) {
                     log.debug("name of user who was passivated: " + securityManager.getLoggedInUserName());
                     
                     boolean successfulActivation = securityManager.initUserThatHasBeenPassivated();
                     if (successfulActivation) {
                        chain.doFilter(request, response);
                        return;
                     }
                  }
                  
                  // Makes sure a session exists before authenticate stores logon state in it.
                  request.getSession(true);
                  
                  // try to authenticate this new user
                  boolean isValid = authenticate(request, response, chain);
                  
                  if (isValid) {
                     chain.doFilter(request, response);
                     return;
                  }

                  // authenticate sends a redirect before every false return, so nothing more may
                  // be written here.
                  return;
               }

               log.debug("user is authenticated");

               // user is now authenticated, send them to their last requested page if one was stored
               StringBuffer lastReqUrl = (StringBuffer) crSession.get(SecurityFilter.class.getName()
                     + "_RequestedPage");

               // A page is stored only by the unauthenticated path below, and only when
               // allowDirectAccessBeforeLogin accepted its URL.
               if (lastReqUrl != null) {
                  String gotoUrl = null;
                  // The stored URL is checked again, so only a pre_compile.jsp URL is used; any
                  // other stored page leads to the context path.
                  if (allowDirectAccessBeforeLogin(lastReqUrl)) {
                     gotoUrl = lastReqUrl.toString();
                  }
                  // otherwise send them to the contextPath
                  else {
                     gotoUrl = request.getContextPath();
                  }

                  response.sendRedirect(gotoUrl);

                  // The entry is removed after the redirect, so only the first authenticated
                  // request is redirected and later ones pass through.
                  crSession.remove(SecurityFilter.class.getName()
                        + "_RequestedPage");

                  log.debug("> doFilter() removed request url");

                  return;
               }

               chain.doFilter(request, response);
               return;
            }
            else {
            // Non-Pfs requests are not logged on here; only a user authenticated earlier is let
            // through.
            boolean isAuthenticated = securityManager.isUserAuthenticated();

               if (isAuthenticated) {
                  chain.doFilter(request, response);
                  return;
               }
            }

            // user is not authenticated
            String authFailedMsg = (crSession.getRB().getString("jsp.authentication.failed.txt"));
            // The failure text is put in the session for the error page to show.
            crSession.put("authenticateFailure", authFailedMsg);

            log.debug("forwarding to loginError");
String params = null;

         // Reached only by unauthenticated non-Pfs requests, because every path through the Pfs
         // branch returns.
         String url = _urlGeneratorInterface.generateUrl(
            FrameworkHelper.getApplicationKey(request),
                                     "AuthError.do?_sasapp="+crSession.get("_sasapp"), params);
         response.sendRedirect(url);

            // remember the requested page if direct access to it is allowed
            if (allowDirectAccessBeforeLogin(requestUrl)) {
               crSession.put(SecurityFilter.class.getName() + "_RequestedPage", requestUrl);
            }
            
            return;
         }
         else {
            // Exempt requests, as decided by validate, pass on without any checks.
            log.debug("Do not filter this request");
            chain.doFilter(request, response);
            log.debug("> doFilter()");
         }

      }

      catch (Throwable e) {
         // The chain runs inside the try, so a Throwable from a later filter or servlet is also
         // logged and wrapped here.
         log.error(e, e);
         log.debug("> doFilter() catch ");
         throw new ServletException(e);
      }
   }

   /**
    * Returns true only when logon, group and entity checks, workspace creation and the system
    * group environment check all succeed; every false return has already sent a redirect, and
    * errors after the workspace opens propagate to doFilter.
    */
   private boolean authenticate(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws Exception  {
      log.debug("< authenticate()");
      
      String redirectLoc = null;
      
      com.ralnoro.ets.creditrisk.SecurityManager securityManager = null;
      boolean isGroup;
      boolean isEntity;
      
      CreditRiskSession crSession = CreditRiskSession.getFrom(request);
      String appName = (String) crSession.get("_sasapp");
      securityManager = crSession.getSecurityManager();
      
      try {
         securityManager.logonForeignUser(request);
         // Both flags are set only on the success path, and every catch below returns, so they are
         // definitely assigned by the membership check.
         isGroup = false;
         isEntity = false;
      } catch (UserInitializationException e) {
         log.debug("com.ralnoro.services.user.UserInitializationException occured.");
         // The message of the user initialization exception is shown to the user unchanged.
         String authFailedMsg = e.getMessage();

         crSession.put("authenticateFailure", authFailedMsg);

         log.debug("forwarding to loginError");
         
String params = null;
      redirectLoc = _urlGeneratorInterface.generateUrl(
         FrameworkHelper.getApplicationKey(request),
                                     "AuthError.do?_sasapp="+appName, params);
         log.debug("> authenticate()");
         response.sendRedirect(redirectLoc);

         return false;
      } 
      // generic exception catching
      catch (Exception e) {
         log.debug("authentication failed");
         String authFailedMsg = e.getLocalizedMessage();
         // A null or empty message is replaced with the localized generic failure text.
         if ((authFailedMsg == null) || "".equals(authFailedMsg))
            authFailedMsg = (crSession.getRB().getString("jsp.authentication.failed.txt"));

         crSession.put("authenticateFailure", authFailedMsg);

         log.debug("forwarding to loginError");
            String params = null;
            redirectLoc = _urlGeneratorInterface.generateUrl(
                   FrameworkHelper.getApplicationKey(request),
                   "AuthError.do?_sasapp="+appName, params);
            
         log.debug("> authenticate()");

         response.sendRedirect(redirectLoc);
      
         return false;
      }
      
      // check group membership, then entity membership
      try {
         // Entity membership is checked only for group members; otherwise isEntity stays false and
         // the final else redirects to the error page.
         isGroup = securityManager.checkGroupMembership(crSession);
         if (isGroup)
            isEntity = securityManager.checkEntityMembership(crSession);
      } catch (Exception e) {
         // Unlike the logon failures, no failure message is put in the session before this
         // redirect.
         log.debug("authorize failed - forwarding to Login page");

         String params = null;
            redirectLoc = _urlGeneratorInterface.generateUrl(
                   FrameworkHelper.getApplicationKey(request),
                   "AuthError.do?_sasapp="+appName, params);
         
         log.debug("redirecting to " + redirectLoc);

         response.sendRedirect(redirectLoc);

         return false;
      
      }
      
      if (isGroup && isEntity) {
         SASSession sasSession = null;
         IWorkspace workspace = null;
         
      	try {
      		// The IOM session opened here is used only to reach the file service and is released
      		// once the mode is chosen.
      		sasSession = crSession.createIOMSession();
      	    workspace = sasSession.getWorkspace();
      	} catch (Exception e){
      		log.debug("system configuration error");
      		String sysConfigErrorMsg = e.getMessage();
      		crSession.put("sysConfigFailure", sysConfigErrorMsg);  
      		log.error(e, e);
      		
      		String params = null;
            redirectLoc = _urlGeneratorInterface.generateUrl(
                   FrameworkHelper.getApplicationKey(request),
                   "AuthError.do?_sasapp="+appName, params);

      		log.debug("redirecting to " + redirectLoc);
      		response.sendRedirect(redirectLoc);

            return false;

      	}
      	
      	// The workspace file service is used to check for the user's preference data and, when it
      	// is missing, to copy it in.
      	IFileService fs = workspace.FileService();
      	// create the user preferences data if it does not exist yet
		if (!SetupAnalyst.checkUserPrefs(fs, securityManager.getLoggedInUserName()))
			SetupAnalyst.copyUserPrefsData(fs, securityManager
					.getLoggedInUserName());

      	    securityManager.setGroupDetails(crSession);

         UserContextInterface user = securityManager.getLoggedInUser();

         String loggedInUserName = securityManager.getLoggedInUserName();
         UserOptionsManager userOptsManager = crSession.getUserOptionsManager();
         // Check default value set by user
         String defaultUserMode = userOptsManager.select("DEFAULT_USER_MODE", securityManager
               .getLoggedInUserName().trim().toLowerCase());
         log.debug("logged in user  = " + loggedInUserName);
         log.debug("default user mode  = " + defaultUserMode);

         // The stored default mode is compared with these tokens; only an exact "users" selects
         // user mode.
         String userModeToken = "users";
         String masterModeToken = "master";

         // Admins and analysts get user mode only when their stored default equals "users"; any
         // other value, including "master", gives master mode.
         if (securityManager
               .isUserInRole(securityManager.getAdminAuthGroupName(),
                     user)) {
            if (defaultUserMode.equals(userModeToken))
               crSession.setMasterMode(false);
            else
               crSession.setMasterMode(true);
         }
         else if (securityManager.isUserInRole(securityManager
               .getAnalystAuthGroupName(), user)) {
            if (defaultUserMode.equals(userModeToken))
               crSession.setMasterMode(false);
            else
               crSession.setMasterMode(true);
         } else {
            // neither admin nor analyst: only master mode is allowed
            crSession.setMasterMode(true);
            // Users in neither role are forced into master mode, and a stored "users" default is
            // rewritten to "master" so that the option agrees.
            if (defaultUserMode.equals(userModeToken))
               userOptsManager.update("DEFAULT_USER_MODE",
                     masterModeToken, securityManager
                           .getLoggedInUserName());
         }

            crSession.releaseSasSession();

         /*** Set up user preferences ***/
         userOptsManager
               .setupUserDisplayPreferences(securityManager
                     .getLoggedInUserName());

         // if the system group has no environment, show the userOptionsDisplay.do page with a warning.
         if (!userOptsManager.doesEntityEnvExist(securityManager.getSystemGroupName()))  {
            // The warning is formatted with the system group name; the redirect to the preferences
            // page returns false, so the request is not passed on even though the user is logged
            // in.
            String authorizeWarning = RbUtil.getString(Config.getRB(), "jsp.group.env.for.entity.dne.fmt.txt", securityManager.getSystemGroupName());
            log.debug(authorizeWarning);
            crSession.put("authorizeWarning", authorizeWarning);   
            
            String params = null;
            String url = _urlGeneratorInterface.generateUrl(
               FrameworkHelper.getApplicationKey(request),
               "userOptionsDisplay.do?toplevel=true&task_key=Profile&menu_key=Edit_User_Preferences", params);
            response.sendRedirect(url);
            return false;
         }
         
         log.debug("> authenticate()");
         return true;
      }
      else {
          // this is an authorizeFailed case
          log.debug("authorize failed - forwarding to Login page");
          // Reached when the user is not in the group or not in the entity.
          String params = null;
          redirectLoc = _urlGeneratorInterface.generateUrl(
                 FrameworkHelper.getApplicationKey(request),
                 "AuthError.do?_sasapp="+appName, params);
          log.debug("redirecting to " + redirectLoc);

          response.sendRedirect(redirectLoc);

          return false;
       }
   }
   /**
    * Direct access allowed for pre_compile.jsp.
    *
    * @param requestUrl
    * @return
    */
   private boolean allowDirectAccessBeforeLogin(StringBuffer requestUrl) {
      // The whole URL is tested, query included: "/app/jsp/pre_compile.jsp" matches, but
      // "/app/jsp/pre_compile.jsp?x=1" does not.
      if (requestUrl.toString().endsWith("pre_compile.jsp"))
         return true;

      return false;
   }

   /**
    * Filter any request except these:
    *
    *    *.jpg, *.ico, *.gif, *.css, *.js, the context root, "/logoff.do", "/login.do",
    *    "/methodinvocationservlet", "/AuthError.do" and "/jsp/AuthError.jsp"
    *
    * @param request
    * @return
    */
   private boolean validate(HttpServletRequest request) {
      // A true result means the request must be filtered; false exempts it.
      log.debug("< validate()");

      String contextPath = request.getContextPath();
      String servletPath = request.getServletPath();
      // The URI is lowercased so that ".JPG" matches ".jpg"; the context path is lowercased too,
      // so a request for the bare context root is exempt.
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
            servletPath.equalsIgnoreCase("/login.do") ||
            servletPath.equalsIgnoreCase("/methodinvocationservlet") ||
            
            servletPath.equalsIgnoreCase("/AuthError.do") ||
            servletPath.equalsIgnoreCase("/jsp/AuthError.jsp")) {
         retval = false;
      }

      if (retval)
         log.debug("validate returns true");
      else
         log.debug("validate returns false");

      log.debug("> validate()");

      return retval;
   }
   private void setNoCache(HttpServletRequest request, HttpServletResponse response) {
	   response.setDateHeader("Expires", 0);
	   response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, private");
	   response.addHeader("Cache-Control", "post-check=0, pre-check=0");
	   response.setHeader("Pragma", "no-cache");
   }
}
