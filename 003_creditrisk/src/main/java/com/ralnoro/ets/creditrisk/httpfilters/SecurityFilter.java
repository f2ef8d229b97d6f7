/*
 * Guards each request to the application. Static files, the context root, logoff, login, the
 * method-invocation servlet and the auth-error pages pass straight through; every other request is
 * screened for unsafe query strings and then checked for a logged-on, authorized user. For
 * requests the SecurityManager treats as Pfs session requests, a missing or mismatched user leads
 * to session cleanup, reactivation of a passivated user, or a full logon through authenticate.
 * Other requests pass only if the SecurityManager already reports the user authenticated. Failures
 * redirect to pages built by the URL generator bean that init loads from the Spring context, so
 * init must run before any request.
 */
package com.ralnoro.ets.creditrisk.httpfilters;

import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.SASSession;
import com.ralnoro.ets.creditrisk.SetupAnalyst;
import com.ralnoro.ets.creditrisk.UserOptionsManager;
import com.ralnoro.ets.creditrisk.util.RbUtil;
import com.ralnoro.framework.webapp.helpers.FrameworkHelper;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserInitializationException;
import com.ralnoro.svcs.config.client.UrlGeneratorInterface;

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
 * Acts as a Servlet Filter to ensure the user requesting access to
 * a protected resource is properly authenticated and authorized (passed
 * authorization edits).
 *
 */

public class SecurityFilter extends HttpFilter {
	private static Logger log = Logger.getLogger(SecurityFilter.class);
    
	 /**
	  * Builds every redirect target in this class. It is set once by init and read by doFilter and
	  * authenticate, so it is null until init has run.
	  */
	 private UrlGeneratorInterface _urlGeneratorInterface;
        
   
    /**
     * Looks the URL generator up by bean name in the root Spring web context. Spring's
     * getRequiredWebApplicationContext throws IllegalStateException when no such context is
     * registered, so init fails instead of leaving the field null.
     */
    public void init(final FilterConfig config) {
        final ServletContext servletContext = config.getServletContext();
        final WebApplicationContext ctx = WebApplicationContextUtils
                .getRequiredWebApplicationContext(servletContext);

        _urlGeneratorInterface = (UrlGeneratorInterface) ctx.getBean("svcs.urlGenerator");
    }
    
    /**
     * Synchronized on the filter instance, so concurrent requests handled by the same instance
     * pass through one at a time, including the time spent down the chain. Every path either
     * continues the chain or sends a redirect and returns; any throwable is wrapped in a
     * ServletException.
     */
    public synchronized void doFilter(HttpServletRequest request,
        HttpServletResponse response, FilterChain chain)
        throws ServletException, IOException {
    	log.debug("< doFilter()");

        
        // Disable Caching
        response.setContentType("text/html; charset=UTF-8");
        // Content type and no-cache headers are set before any check, so they apply to redirects
        // and passed-through requests alike.
        setNoCache(request, response);
        try{
	        
	      //check to see if request has been processed.
	        if (hasProcessed(request)) {
	        	// HttpFilter sets the processed marker only after a filter pass on this request
	        	// has returned, so a request that re-enters after such a pass skips every check
	        	// below.
	        	log.debug("> doFilter() request already processed");
	            chain.doFilter(request, response);
	            return;
	        }
	        
			StringBuffer requestUrl = request.getRequestURL();
			String queryStr = request.getQueryString();
			if (queryStr != null) {
				requestUrl.append("?").append(queryStr);
			}
			log.debug("Request url is " + requestUrl.toString());

			CreditRiskSession crSession = CreditRiskSession
					.getFrom(request);
			
            // The _sasapp parameter is copied into the session only when present, so later
            // redirects reuse the value from an earlier request when this one omits it.
            String appName=(String)request.getParameter("_sasapp");  
			
            
            if(appName!=null)
            {
            	crSession.put("_sasapp", appName);
            }
	  
	        com.ralnoro.ets.creditrisk.SecurityManager securityManager = crSession.getSecurityManager();  
	        

	        if (validate(request)) {
	        	log.debug("filter this request");
	        	if (queryStr != null ) {
	        		
	        		// Runs of three dots are cut from the raw query string before the check below.
	        		// For example, a=x...y becomes a=xy and passes, while five dots leave two and
	        		// are rejected. Encoded dots such as %2E%2E%2E are not cut here and are
	        		// rejected after decoding.
	        		Pattern pat = Pattern.compile("((\\.){3})");
	        		Matcher mat = pat.matcher(queryStr);
	        		if(mat.find()) {
	        			queryStr = mat.replaceAll("");
	        		}
	        	  
	        	  // The character class matches ;, |, > or <, and the alternative matches two
	        	  // dots. The query is URL-decoded first, so %3B is caught as ;. A malformed
	        	  // escape makes URLDecoder throw IllegalArgumentException, which reaches the
	        	  // outer catch and becomes a ServletException.
	        	  Pattern p = Pattern.compile("([;|>|<]|\\.\\.)");
	        	  Matcher m = p.matcher(URLDecoder.decode(queryStr,"UTF-8"));
	        	  if(m.find()) {
	        		  //externalizing error message code
	        		  crSession.put("authorizeFailure",
	        	    	            crSession.getRB().getString("jsp.authorization.url.failed.txt"));
	        		  String params=null;

	        		  // Redirects to InvalidURL.jsp with the failure text stored under
	        		  // authorizeFailure; the chain is never called for this request.
	        		  String redirectLoc = _urlGeneratorInterface.generateUrl(FrameworkHelper.getApplicationKey(request),
	        	                    "jsp/InvalidURL.jsp?_sasapp="+crSession.get("_sasapp"), params); 

	        		  response.sendRedirect(redirectLoc);
	        		  return;
	        	  } 
	        	}
	        	
	        	// isThisUserAuthenticated ends true only when the session already holds a user and
	        	// the SecurityManager says it is the user of this request.
	        	boolean isThisUserAuthenticated = false;
	        	boolean isThereAUserInThisSession = false;
	        	boolean isThisTheUserInThisSession = false;
    
	        	if (securityManager.isThisAPfsSessionRequest(request)) {
	        		
	        		isThereAUserInThisSession = securityManager.isThereAUserInThisSession();
	        		
	        		if (isThereAUserInThisSession) {
	            		isThisTheUserInThisSession = securityManager.isThisTheUserInThisSession(request);  
	            		if (isThisTheUserInThisSession) {
	            			isThisUserAuthenticated = true;
	            		} else {
	            			// run cleanup because we are the wrong user in this session
	            			isThisUserAuthenticated = false;
	            			// A different user in this session means the stored session state is
	            			// dropped through cleanup(true) before this user is logged on below.
	            			crSession.cleanup(true);
	            		}
		        	} else {
	            		isThisUserAuthenticated = false;
	            	}
	        			
	        		// no one is logged in or we are the wrong person in this session
	        		if (isThisUserAuthenticated == false) {
	        			log.debug("user is not authenticated");
						// A passivated user is reactivated first; only if that fails does the
						// request fall through to a full logon.
						if (securityManager.isUserPassivated()) {
							log.debug("name of user who was passivated: " + securityManager.getLoggedInUserName());
							boolean successfulActivation = securityManager.initUserThatHasBeenPassivated();
							if (successfulActivation) {
								chain.doFilter(request, response);
			        			return;
							}
						}
	        			// Makes sure an HTTP session exists before authenticate logs the user on.
	        			request.getSession(true);
		                //login
	        			boolean isValid = authenticate(request,response,chain);

	                	if (isValid) {
	                		chain.doFilter(request, response);
	                		return;
	                	} else {
	                		return;
	                	}
	        		} else {
	        			log.debug("user is authenticated");
	        			
	        			// A page saved while the user was not yet authenticated is used once. The
	        			// user is redirected to it if it ends in pre_compile.jsp, otherwise to the
	        			// context root, and the entry is removed so later requests go through
	        			// normally.
	        			StringBuffer lastReqUrl = (StringBuffer)crSession.get(SecurityFilter.class.getName() + "_RequestedPage");
	        			if (lastReqUrl != null) {
	        				String gotoUrl = null;
	        				if (allowDirectAccessBeforeLogin(lastReqUrl)) {
	        					gotoUrl = lastReqUrl.toString();
	        				} else {
	        					gotoUrl = request.getContextPath();
	        				}
	        				response.sendRedirect(gotoUrl);                    // redirect to URL user wanted
	        				crSession.remove(SecurityFilter.class.getName() + "_RequestedPage");
	        				log.debug("> doFilter() removed request url");
	        				return;
	        			} else {
	        				chain.doFilter(request, response);  
	        				return;
	        			}
	        		}
	        	} else {
	        		// not a pfs session - authenticate and authorize user to use application

	        		boolean isAuthenticated = securityManager.isUserAuthenticated();
	        		// No logon is attempted in this branch. The request passes only if the
	        		// SecurityManager already reports an authenticated user; otherwise the user is
	        		// sent to AuthError.do with the text stored under authenticateFailure.
	        		if (isAuthenticated) {
	        			chain.doFilter(request, response);
	        			return;
	        		} else {
	        			//externalizing error message code
	        			String authFailedMsg  = crSession.getRB().getString("jsp.authentication.failed.txt");
	        			crSession.put("authenticateFailure", authFailedMsg);
	        			log.debug("forwarding to loginError");
	        			     					
	        			String params=null;

	        			String url = _urlGeneratorInterface.generateUrl(FrameworkHelper.getApplicationKey(request),
	        	                    "AuthError.do?_sasapp="+crSession.get("_sasapp"), params); 
	        			response.sendRedirect(url);
	        			// Only a pre_compile.jsp URL is remembered, so once authenticated the Pfs
	        			// branch above can send the user back there.
	        			if (allowDirectAccessBeforeLogin(requestUrl)) {
	        				crSession.put(SecurityFilter.class.getName() + "_RequestedPage",requestUrl);
	        			}
	        			return;
	        		}
	        	}          
	        } else {
	            log.debug("Do not filter this request");
	            // Excluded paths such as images or AuthError.do go straight down the chain without
	            // any session or user checks.
	            chain.doFilter(request, response);
	            log.debug("> doFilter()");
	            return;
        	}
            
		} catch (Throwable x) {
            log.error(x,x);
            log.debug("> doFilter() catch ");
            throw new ServletException(x);
        }
    }

    /**
     * Logs the user on, checks group and then entity membership, and prepares the user's SAS
     * preferences and user mode. It returns true only when the caller may continue the chain.
     * Every false return has already sent a redirect, mostly to AuthError.do with the failure text
     * in the session.
     */
    private boolean authenticate(HttpServletRequest request, 
            HttpServletResponse response, FilterChain chain) throws Exception {
			   
			   log.debug("< authenticate()");
			   
			   String redirectLoc = null;
			    
			   CreditRiskSession crSession = CreditRiskSession.getFrom(request);
			   
			   String appName = (String)crSession.get("_sasapp");  
			   
			   com.ralnoro.ets.creditrisk.SecurityManager securityManager = crSession.getSecurityManager();  
				
			   boolean isGroup;
			   boolean isEntity;
			     
		try {
			// logonForeignUser is the only call in this try. A UserInitializationException keeps
			// its own message as the failure text; any other exception uses its localized message,
			// or the resource bundle text when that is null or empty.
			securityManager.logonForeignUser(request);
			isGroup = false;
			isEntity = false;
		} catch (UserInitializationException ue) {
			log.debug("com.ralnoro.services.user.UserInitializationException occured.");
			String authFailedMsg = ue.getMessage();
			crSession.put("authenticateFailure", authFailedMsg);
			log.debug("forwarding to loginError");

			String params = null;

			redirectLoc = _urlGeneratorInterface.generateUrl(FrameworkHelper.getApplicationKey(request),
					"AuthError.do?_sasapp=" + appName, params);

			log.debug("> authenticate()");

			response.sendRedirect(redirectLoc);

			return false;

		}catch (Exception e) {
			log.debug("authentication failed");
			//externalizing error message code
			String authFailedMsg = e.getLocalizedMessage();
			if (authFailedMsg == null || "".equals(authFailedMsg)) {
				authFailedMsg  = crSession.getRB().getString("jsp.authentication.failed.txt");
			}
			crSession.put("authenticateFailure",authFailedMsg);
			log.debug("forwarding to loginError");

			String params=null;
			redirectLoc = _urlGeneratorInterface.generateUrl(FrameworkHelper.getApplicationKey(request),
					"AuthError.do?_sasapp="+appName, params);

			log.debug("> authenticate()");
			    
			response.sendRedirect(redirectLoc);
			 
			return false;
			}
			
			try {
			    // Entity membership is checked only for group members, so isEntity stays false
			    // otherwise and both failing branches below end in AuthError.do.
			    isGroup = securityManager.checkGroupMembership(crSession);
			    if (isGroup) {
			        isEntity = securityManager.checkEntityMembership(crSession);	
			    }
			} catch (Exception e) {
			    log.debug("authorize failed - forwarding to Login page");
			    String params=null;
			    redirectLoc = _urlGeneratorInterface.generateUrl(FrameworkHelper.getApplicationKey(request),
                        "AuthError.do?_sasapp="+appName, params);

			    log.debug("redirecting to " + redirectLoc);
			    response.sendRedirect(redirectLoc);
			    return false;
			}
			 
			if (isGroup) {
			 
			    if (isEntity) {
			    	// try to connect and check for prefs.sas7bdat existence.
			    	//if not there then call the following: SetupAnalyst.copyUserPrefsData(fs,userId)
			    	SASSession sasSession = null;
			    	IWorkspace workspace = null;
			    	
			    	try {
			    	   // A SAS IOM session is needed to reach the file service; if opening it
			    	   // fails, the message is stored under sysConfigFailure and the user is
			    	   // redirected.
			    	   sasSession = crSession.createIOMSession();
			    	   workspace = sasSession.getWorkspace();
			    	}
			    	catch (Exception se) {
			    	   log.debug("system configuration error");
			    	   String sysConfigErrorMsg = se.getMessage();
			    	   crSession.put("sysConfigFailure",sysConfigErrorMsg);
			    	   log.error(se,se);
			    	   String params=null;
			    	   redirectLoc = _urlGeneratorInterface.generateUrl(FrameworkHelper.getApplicationKey(request),
                               "AuthError.do?_sasapp="+appName, params);
			    	   log.debug("redirecting to " + redirectLoc);
			    	   response.sendRedirect(redirectLoc);
			    	   return false;
			    	}
				
			    	IFileService fs = workspace.FileService();
			    	// When the logged-in user has no preferences data on the server, the default
			    	// copy is made before the options below are read.
			    	if (!SetupAnalyst.checkUserPrefs(fs,securityManager.getLoggedInUserName())) {
			    		// copy over the default prefs.sas7bdat file
			    		SetupAnalyst.copyUserPrefsData(fs,securityManager.getLoggedInUserName());
			    	}
			             
			    	securityManager.setGroupDetails(crSession);
			             
//			    	setup default user mode per user
			    	UserContextInterface user = securityManager.getLoggedInUser();
			    	
			    	String loggedInUserName = securityManager.getLoggedInUserName();

			    	UserOptionsManager userOptsManager = crSession.getUserOptionsManager();
			    	String defaultUserMode = userOptsManager.select("DEFAULT_USER_MODE" , securityManager.getLoggedInUserName().trim().toLowerCase());

			    	log.debug("logged in user  = " + loggedInUserName);
			    	log.debug("default user mode  = " + defaultUserMode);
			    	
			    	String userModeToken = "users";
			    	String masterModeToken = "master";
			    	
			    	// Administrators and analysts get master mode unless their stored
			    	// DEFAULT_USER_MODE is users. Any other user is always put in master mode, and
			    	// a stored users value is rewritten to master.
			    	if (securityManager.isUserInRole(securityManager.getAdminAuthGroupName(),user)) {
			    		
			    		if (defaultUserMode.equals(userModeToken)) {
			    			crSession.setMasterMode(false);
			    		} else {
			    			crSession.setMasterMode(true);
			    		}
			    	
			    	} else if (securityManager.isUserInRole(securityManager.getAnalystAuthGroupName(),user)) {
			    		
			    		if (defaultUserMode.equals(userModeToken)) {
			    			crSession.setMasterMode(false);
			    		} else {
			    			crSession.setMasterMode(true);
			    		}
			    	
			    	} else {
			    		//if default_user_mode == users, then set to master mode.
			    		crSession.setMasterMode(true);
			    		if (defaultUserMode.equals(userModeToken)) {
			    			userOptsManager.update("DEFAULT_USER_MODE", masterModeToken, securityManager.getLoggedInUserName());
			    		} 
			    	}  
			    
				   //releases the workspace back to the connection pool
				   crSession.releaseSasSession();
			    	
			   userOptsManager.setupUserDisplayPreferences(securityManager.getLoggedInUserName());

			     
			    	// If no entity environment exists for the system group, the warning is stored
			    	// under authorizeWarning and the user is sent to the user options page.
			    	// Returning false stops the caller from continuing the chain even though logon
			    	// succeeded.
			    	if (!userOptsManager.doesEntityEnvExist(securityManager.getSystemGroupName())) {
			    		String authorizeWarning =
			    			RbUtil.getString(Config.getRB(), "jsp.group.env.for.entity.dne.fmt.txt",
			    							 securityManager.getSystemGroupName());
			    		log.debug(authorizeWarning);
			    		crSession.put("authorizeWarning", authorizeWarning);

			    		//redirect to userOptionsDisplay
			    		String params=null;
			    		String url = _urlGeneratorInterface.generateUrl(FrameworkHelper.getApplicationKey(request),
		                        "userOptionsDisplay.do?toplevel=true&task_key=Profile&menu_key=Edit_User_Preferences", params); 

			    		response.sendRedirect(url);
			    		
			    		return false;
			    		
			    	}

			    	
			    	log.debug("> authenticate()");
			    	
			    	return true;

			    } else {
			    	// Reached by a group member who fails the entity check.
			    	log.debug("authorize failed - forwarding to Login page");
			    	String params=null;
			    	redirectLoc = _urlGeneratorInterface.generateUrl(FrameworkHelper.getApplicationKey(request),
                            "AuthError.do?_sasapp="+appName, params);
			    	log.debug("redirecting to " + redirectLoc);
			    	response.sendRedirect(redirectLoc);
			    	return false;
			    }   
			} else {
			    log.debug("authorize failed - forwarding to Login page");
			    String params=null;
			    redirectLoc = _urlGeneratorInterface.generateUrl(FrameworkHelper.getApplicationKey(request),
                        "AuthError.do?_sasapp="+appName, params);
			    log.debug("redirecting to " + redirectLoc);
			    response.sendRedirect(redirectLoc);
			    return false;
				}           
    }
    
    /**
     * Compares the end of the whole URL, query string included: .../pre_compile.jsp gives true,
     * but .../pre_compile.jsp?x=1 gives false.
     */
    private boolean allowDirectAccessBeforeLogin(StringBuffer requestUrl) {
        // If the requested page is 'pre_compile.jsp'
        // we want to stay on that page no matter what.
        if(requestUrl.toString().endsWith("pre_compile.jsp")) {
            return true;
        }
        return false;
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
         String pathInfo = request.getPathInfo();
         // Extensions are checked on the servlet path plus path info rather than the full URI. A
         // servletPath of /images with pathInfo /a.GIF gives /images/a.gif, which is excluded; the
         // query string never takes part.
         String requestedPath = (pathInfo == null ? servletPath : servletPath + pathInfo).toLowerCase();
         log.debug("contextPath() = " + contextPath);
         log.debug("servletPath() = " + servletPath);
         log.debug("requestedURI() = " + requestedURI);
    
         // AuthError.do and its JSP must stay excluded, because failed checks redirect there, and
         // filtering them again would send an unauthenticated user back to the same redirect in a
         // loop.
         if (requestedPath.endsWith(".jpg") ||
             requestedPath.endsWith(".ico") ||
             requestedPath.endsWith(".gif") ||
             requestedPath.endsWith(".css") ||
             requestedPath.endsWith(".js") ||
             requestedURI.equals(contextPath.toLowerCase()) ||
             servletPath.equalsIgnoreCase("/logoff.do") ||
             servletPath.equalsIgnoreCase("/login.do") ||
             servletPath.equalsIgnoreCase("/methodinvocationservlet") ||
             servletPath.equalsIgnoreCase("/AuthError.do") ||
             servletPath.equalsIgnoreCase("/jsp/AuthError.jsp")              ) {
                        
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
    
	private void setNoCache(HttpServletRequest request,
			HttpServletResponse response) {
		response.setDateHeader("Expires", 0);
	    response.setHeader("Cache-Control",
	        "no-store, no-cache, must-revalidate, private");
	    response.addHeader("Cache-Control", "post-check=0, pre-check=0");
	    response.setHeader("Pragma", "no-cache");
	}
}
