/*
 * Guards the application's HTTP requests by deciding per request whether to pass it on,
 * authenticate the user or redirect to an error or setup page. doFilter first attaches shared
 * beans to the request and the per-user CreditRiskSession, then uses validate to let static
 * resources and login/logoff/error pages through. It then screens the query string and checks
 * whether the session already belongs to this user. Only when no matching user is found does it
 * call authenticate, which logs the user on, checks group and entity membership, prepares user
 * preferences and picks master or user mode. init must run first, because doFilter and
 * authenticate depend on the beans it loads from the Spring context.
 */
package com.ralnoro.ets.creditrisk.httpfilters;

import com.ralnoro.ets.creditrisk.CRMBConnectionManager;
import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.SASSession;
import com.ralnoro.ets.creditrisk.SetupAnalyst;
import com.ralnoro.ets.creditrisk.UserOptionsManager;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnectionFactory;
import com.ralnoro.ets.creditrisk.sasservice.impl.CRMBWorkspaceConnectionFactory;
import com.ralnoro.ets.creditrisk.util.RbUtil;
import com.ralnoro.ets.creditrisk.util.SoftwareComponentUtil;
import com.ralnoro.framework.webapp.helpers.FrameworkHelper;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserInitializationException;
import com.ralnoro.svcs.config.client.UrlGeneratorInterface;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * This class enforces security for all Credit Risk Modeling applications. All
 * requests for CRMB resources pass through this filter.The layers of security
 * implemented by this class are:
 * <p/>
 * <ul>
 * <li>Authentication: Verified by a logged on user
 * <li>Authorization: Verified that the logged on user is in the creditrisk
 * group that has been defined for the CRMB application
 * </ul>
 * <p/>
 * Depending upon the result of these layers, the request is allowed through
 * (doChain), or it is killed.
 */

public class SecurityFilter extends HttpFilter {
    private static Logger log = Logger.getLogger(SecurityFilter.class);

    /**
     * Builds every redirect target in this filter from the request's application key plus a
     * relative path such as "AuthError.do?_sasapp=...".
     */
    private UrlGeneratorInterface _urlGeneratorInterface;

    /**
     * Shared by all requests through this filter instance; doFilter stores it on the request and
     * in the current CreditRiskSession.
     */
    private CRMBConnectionManager crmbConnectionManager;
    private SoftwareComponentUtil softwareComponentUtil;
    private WorkspaceConnectionFactory workspaceConnectionFactory;
    private CRMBWorkspaceConnectionFactory crmbWorkspaceConnectionFactory;

    /**
     * Here we get the connection manager and the URL generator bean from the
     * application context.
     * 
     * @see #doFilter
     */
    @Override
    public void init(FilterConfig config) {
        // Loads the beans from the web application context; getRequiredWebApplicationContext
        // throws IllegalStateException if the application has no Spring context, so the filter
        // fails to start instead of running without its beans.
        ServletContext servletContext = config.getServletContext();

        WebApplicationContext ctx = WebApplicationContextUtils
                .getRequiredWebApplicationContext(servletContext);

        // The connection manager must be loaded before the next step, because the workspace
        // connection factory is taken from it.
        crmbConnectionManager = (CRMBConnectionManager) ctx
                .getBean("crmbConnectionManager");

        this.workspaceConnectionFactory = crmbConnectionManager
                .getWorkspaceConnectionFactory();
      
        // This cast needs the manager's factory to be a CRMBWorkspaceConnectionFactory; any other
        // implementation makes init throw ClassCastException.
        this.crmbWorkspaceConnectionFactory = (CRMBWorkspaceConnectionFactory) this.workspaceConnectionFactory;

        // Two beans are looked up by name and one by type; a missing bean makes init fail.
        _urlGeneratorInterface = (UrlGeneratorInterface) ctx
                .getBean("svcs.urlGenerator");
        // Looking up by class needs exactly one SoftwareComponentUtil bean in the context.
        softwareComponentUtil = ctx.getBean(SoftwareComponentUtil.class);
    }

    /**
     * Runs every request through a fixed order: headers and shared attributes, the hasProcessed
     * shortcut, session wiring, validate, the query string screen, the session-owner check,
     * passivation recovery, and finally authenticate. Because the method is synchronized, only one
     * request at a time runs it on this filter instance, which includes handing the current
     * session to the shared connection manager. Any Throwable from those steps is logged and
     * rethrown as ServletException.
     */
    @Override
    public synchronized void doFilter(HttpServletRequest request,
            HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        log.debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.doFilter()...START");

        // Set on every response, including ones that are later redirected.
        response.setContentType("text/html; charset=UTF-8");

        // Cache headers are set before any branch, so redirects and resources passed through
        // unchecked also carry them.
        setNoCache(request, response);
        // Exposes the shared beans as request attributes so that later components in the chain can
        // read them.
        request
                .setAttribute("crmbConnectionManager",
                        this.crmbConnectionManager);
        request.setAttribute("softwareComponentUtil",
                this.softwareComponentUtil);

        // The static Config properties are refreshed on every request; a failure here is only
        // logged, and the request goes on with whatever values Config held before.
        try {
            Config.setEnvironmentProperties(SoftwareComponentUtil
                    .getEnvironmentProperties());
            Config.setMetaDataProperties(this.softwareComponentUtil
                    .getSoftwareComponentProperties(
                            "Reg Risk Mgmt Stud MidTier 5.2",
                            "Reg Risk Mgmt Bank Srvr 5.2"));
        } catch (Exception e1) {
            log
                    .error("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.doFilter(request, response, chain)..Exception occured while setting metaDataProperties ::"
                            + e1.getMessage());
        }

        try {
            // hasProcessed comes from HttpFilter; when it reports true, the request goes down the
            // chain with no session wiring or checks.
            boolean hasProcessed = hasProcessed(request);
            log.debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.doFilter()...hasProcessed"
                    + String.valueOf(hasProcessed));
            if (hasProcessed) {
                log
                        .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.doFilter().. request already processed");
                chain.doFilter(request, response);
                return;
            }

            // getRequestURL returns a fresh buffer, so appending the query here leaves the request
            // unchanged; the buffer may later be stored in the session as the page to return to.
            StringBuffer requestUrl = request.getRequestURL();
            String queryStr = request.getQueryString();
            if (queryStr != null) {
                requestUrl.append("?").append(queryStr);
            }
            log
                    .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.doFilter()..Request url is "
                            + requestUrl.toString());

            // From this point the code needs a non-null session: the put and getSecurityManager
            // calls below run whether or not the null check above passed.
            CreditRiskSession crSession = CreditRiskSession.getFrom(request);

            // hand the URL generator and the connection manager to the CR session
            if (crSession != null) {
                // Wires the URL generator and connection manager into the session, and points the
                // shared connection manager at the current request's session.
                crSession.setUrlGeneratorInterface(_urlGeneratorInterface);
                crSession.setCrmbConnectionManager(this.crmbConnectionManager);
                this.crmbConnectionManager.setCreditRiskSession(crSession);
            }

            // A _sasapp parameter on the request replaces the one stored in the session; without
            // it, the session keeps its earlier value, which is then used in every error redirect.
            String appName = request.getParameter("_sasapp");
            log
                    .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.doFilter(request, response, chain)..appName="
                            + appName);
            if (appName != null)
                crSession.put("_sasapp", appName);

            // The security manager gets the SoftwareComponentUtil on every request, is stored back
            // in the session, and is exposed to the chain as the "securityManager" attribute.
            com.ralnoro.ets.creditrisk.SecurityManager securityManager = crSession.getSecurityManager();
            securityManager.setSoftwareComponentUtil(this.softwareComponentUtil);
            crSession.setSecurityManager(securityManager);
            request.setAttribute("securityManager", securityManager);

            // Stores the session inside itself under its own class name, so that code holding only
            // the session map can find the session object.
            crSession.put(CreditRiskSession.class.getName(), crSession);

            // filter out this request or not?
            boolean isRequestValidated = validate(request);
            log.debug("SecurityFilter.doFilter()..isRequestValidated "
                    + String.valueOf(isRequestValidated));
            // A false result from validate marks the request as exempt, such as an image,
            // stylesheet or the login page, and it passes without any authentication.
            if (isRequestValidated == false) {
                chain.doFilter(request, response);
                return;
            }

            log
                    .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.doFilter()..filter this request");
            // reject query strings that contain path traversal or markup
            // characters

            if (queryStr != null) {
                // URLDecoder.decode throws IllegalArgumentException on a malformed escape such as
                // a lone "%"; the outer catch turns that into a ServletException.
                queryStr = URLDecoder.decode(queryStr, "UTF-8");
                Pattern pat = Pattern.compile("((\\.){3})");
                Matcher mat = pat.matcher(queryStr);
                if (mat.find()) {
                    queryStr = mat.replaceAll("");
                }

                Pattern onedot = Pattern.compile("([%3E])");
                Matcher onemat = onedot.matcher(queryStr);
                if (onemat.find()) {
                    queryStr = onemat.replaceAll("");
                }

                // The character class matches any one of ';', '|', '>' or '<', and the alternative
                // matches two dots in a row. For example, "page=../x" decodes to "page=../x",
                // which contains "..", so it is rejected.
                Pattern p = Pattern.compile("([;|>|<]|\\.\\.)");
                Matcher m = p.matcher(URLDecoder.decode(queryStr, "UTF-8"));
                if (m.find()) {
                    // The localized failure text is left in the session for the InvalidURL page;
                    // the redirect carries the session's _sasapp value.
                    crSession.put("authorizeFailure", crSession.getRB()
                            .getString("jsp.authorization.url.failed.txt"));
                    String params = null;
                    String redirectLoc = _urlGeneratorInterface.generateUrl(
                            FrameworkHelper.getApplicationKey(request),
                            "jsp/InvalidURL.jsp?_sasapp="
                                    + crSession.get("_sasapp"), params);
                    log
                            .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.doFilter()..redirectLoc="
                                    + redirectLoc);
                    // Returning right after sendRedirect keeps the rejected request from reaching
                    // the chain.
                    response.sendRedirect(redirectLoc);
                    return;
                }
            }

            boolean isThisUserAuthenticated = false;
            boolean isThereAUserInThisSession = false;
            boolean isThisTheUserInThisSession = false;

            String[] excludeDirsResults = new String[1];
            String[] excludeDirsDatamart = new String[0];
            String[] excludeDirsReportmart = new String[1];
            excludeDirsResults[0] = Config.get("criskm.scenario.imv.dirname");
            excludeDirsReportmart[0] = Config
                    .get("criskm.rptmart.config.dirname");

            // if this is not a request from the PFS portal ...
            boolean isThisAPfsSessionRequest = true;
            log
                    .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.doFilter(request, response, chain)..isThisAPfsSessionRequest is "
                            + String.valueOf(isThisAPfsSessionRequest));
            if (!isThisAPfsSessionRequest) {
                log
                        .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.doFilter()..inside else");
                boolean isAuthenticated = securityManager
                        .isUserAuthenticated();
                if (isAuthenticated) {
                    chain.doFilter(request, response);
                    return;
                }
                String authFailedMsg = crSession.getRB().getString(
                        "jsp.authentication.failed.txt");
                crSession.put("authenticateFailure", authFailedMsg);
                log.debug("SecurityFilter forwarding to loginError");

                String params = null;
                log
                        .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.doFilter(FrameworkHelper.getApplicationKey(request)=).."
                                + FrameworkHelper.getApplicationKey(request));
                String url = _urlGeneratorInterface.generateUrl(
                        FrameworkHelper.getApplicationKey(request),
                        "AuthError.do?_sasapp=" + crSession.get("_sasapp"),
                        params);
                log
                        .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.doFilter redirecting to url="
                                + url);
                response.sendRedirect(url);
                if (allowDirectAccessBeforeLogin(requestUrl)) {
                    log
                            .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.doFilter( not reachable )..");
                    crSession
                            .put(
                                    SecurityFilter.class.getName()
                                            + "_RequestedPage",
                                    requestUrl);
                }
                return;
            }
            // getting here means - this is a pfs session request

            isThereAUserInThisSession = securityManager
                    .isThereAUserInThisSession();
            // A session counts as authenticated only when it already holds a user and the security
            // manager confirms that the same user is making this request.
            if (isThereAUserInThisSession) {
                // When a different user owns the session, cleanup(true) clears it, and the request
                // then follows the unauthenticated path and ends in authenticate.
                isThisTheUserInThisSession = securityManager
                        .isThisTheUserInThisSession(request);

                if (isThisTheUserInThisSession) {
                    isThisUserAuthenticated = true;
                } else {
                    isThisUserAuthenticated = false;
                    // a different user owns this session; clean it up
                    crSession.cleanup(true);
                }
            } else {
                isThisUserAuthenticated = false;
            }

            log
                    .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.doFilter(request, response, chain)..isThisUserAuthenticated"
                            + String.valueOf(isThisUserAuthenticated));

            // For an authenticated user, a stored "_RequestedPage" entry means this is the first
            // request after a login redirect, so it is answered with a redirect; otherwise the
            // request simply continues down the chain.
            if (isThisUserAuthenticated) {
                log
                        .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.doFilter().. User is authenticated");
                // is this a return from a security re-direct
                StringBuffer lastReqUrl = (StringBuffer) crSession
                        .get(SecurityFilter.class.getName() + "_RequestedPage");
                log
                        .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.doFilter(request, response, chain)..lastReqUrl="
                                + lastReqUrl);
                if (lastReqUrl != null) {
                    String gotoUrl = null;

                    // Only a stored URL that ends in pre_compile.jsp is reused; any other stored
                    // page sends the user to the context root. For example, a stored
                    // ".../jsp/pre_compile.jsp" gets a redirect to itself, while a stored
                    // ".../report.do" gets a redirect to "/app".
                    if (allowDirectAccessBeforeLogin(lastReqUrl)) {
                        gotoUrl = lastReqUrl.toString();
                    } else {
                        gotoUrl = request.getContextPath();
                    }
                    log
                            .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.doFilter()..Redirecting to gotoUrl ="
                                    + gotoUrl);
                    response.sendRedirect(gotoUrl);

                    // The entry is removed after the redirect, so the next request from this user
                    // passes straight down the chain instead of being redirected again.
                    crSession.remove(SecurityFilter.class.getName()
                            + "_RequestedPage");
                    log
                            .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.doFilter()..removed request url");
                    return;
                }

                chain.doFilter(request, response);
                return;
            }

            // getting here means - the user is not yet authenticated

            log
                    .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.doFilter().. User is not authenticated");

            // a passivated user is re-activated instead of being
            // authenticated again
            if (securityManager.isUserPassivated()) {
                // A passivated user is restored from the existing session state; if that fails,
                // the code falls through to a full authenticate.
                log.debug("SecurityFilter name of user who was passivated: "
                        + securityManager.getLoggedInUserName());
                boolean successfulActivation = securityManager
                        .initUserThatHasBeenPassivated();
                if (successfulActivation) {
                    chain.doFilter(request, response);
                    return;
                }
            }

            // make sure an HTTP session exists
            request.getSession(true);
            log
                    .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.doFilter(request, response, chain)..authenticate the request now");
            // authenticate has already sent a redirect whenever it returns false, so the request
            // must end here and not touch the response again.
            boolean isValid = authenticate(request, response, chain);
            if (isValid == false) {
                return;
            }

            // Reached only after authenticate returns true, so the first request of a new login
            // continues to the resource it asked for.
            chain.doFilter(request, response);

        } catch (Throwable e) {
            // Logs the throwable with its stack trace before wrapping it, because callers see only
            // the ServletException.
            log.error(e, e);
            log.debug("SecurityFilter > doFilter() catch ");
            throw new ServletException(e);
        }
        log.debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.doFilter()...END");
    }

    /**
     * Logs the name of the user in the current security context.
     * 
     * @param request
     *            Servlet Request Object
     */
    private void checkUser(HttpServletRequest request) {
        // Reads the Spring Security context held for the current thread and logs the name of its
        // Authentication.
        log
                .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.checkUser()...START");
        SecurityContext context = SecurityContextHolder.getContext();
        Authentication authentication = context.getAuthentication();
        authentication.getCredentials();
        String userid = null;

        if (null != authentication) {
            userid = authentication.getName();
        }
        log
                .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.checkUser()...END userid is "
                        + userid);
    }

    /**
     * Handles authentication and group validation
     * 
     * @param request
     *            Servlet Request Object
     * @return true if the request may continue, false if it was redirected
     */
    private boolean authenticate(HttpServletRequest request,
            HttpServletResponse response, FilterChain chain) throws Exception {
        // Each failure path stores a message in the session where one exists, redirects to
        // AuthError.do with the session's _sasapp value and returns false, and no later step runs.
        // The steps go in this order: logon, group and entity check, workspace connection,
        // preference setup, user mode, and the entity environment check.
        log
                .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.authenticate()...START");
        String authFailedMsg;
        String redirectLoc = null;

        // Reads the same session doFilter prepared; appName may be null if no _sasapp was ever
        // given, and then the error URLs end in "_sasapp=null".
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        log
                .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.authenticate(request, response, chain)..crSession="
                        + crSession);
        String appName = (String) crSession.get("_sasapp");

        // The security manager is set up the same way as in doFilter, so this method also works
        // when called on a session whose manager was replaced.
        com.ralnoro.ets.creditrisk.SecurityManager securityManager = crSession.getSecurityManager();
        securityManager.setSoftwareComponentUtil(this.softwareComponentUtil);
        crSession.setSecurityManager(securityManager);

        boolean isGroup;
        boolean isEntity;

        // authenticate the user through the security manager
        try {
            // A logon that returns without throwing counts as authenticated; both membership flags
            // start false so that the later check fails unless each one is set.
            securityManager.logonForeignUser(request);
            isGroup = false;
            isEntity = false;
        } catch (UserInitializationException e) {
            log
                    .error("SecurityFilter com.ralnoro.services.user.UserInitializationException occured.");
            // UserInitializationException is caught before the general Exception handler, so its
            // own message is shown as is, with no fallback text.
            authFailedMsg = e.getMessage();
            crSession.put("authenticateFailure", authFailedMsg);
            log.error("SecurityFilter forwarding to loginError");
            String params = null;
            redirectLoc = _urlGeneratorInterface.generateUrl(
                    FrameworkHelper.getApplicationKey(request),
                    "AuthError.do?_sasapp=" + appName, params);
            log
                    .error("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.authenticate(request, response, chain)..Redirecting to "
                            + redirectLoc);
            response.sendRedirect(redirectLoc);
            return false;
        } catch (Exception e) {
            // An exception with a null or empty message is given the localized "authentication
            // failed" text, so the error page always has something to show.
            authFailedMsg = e.getLocalizedMessage();
            if (authFailedMsg == null || "".equals(authFailedMsg)) {
                authFailedMsg = crSession.getRB().getString(
                        "jsp.authentication.failed.txt");
            }
            log.error("Exception occured and authentication failed :"
                    + authFailedMsg);
            crSession.put("authenticateFailure", authFailedMsg);
            log.debug("forwarding to loginError");
            String params = null;
            redirectLoc = _urlGeneratorInterface.generateUrl(
                    FrameworkHelper.getApplicationKey(request),
                    "AuthError.do?_sasapp=" + appName, params);
            log
                    .error("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.authenticate(request, response, chain)..Redirecting to "
                            + redirectLoc);
            response.sendRedirect(redirectLoc);
            return false;
        }

        // for users that have been authenticated, check group/entity
        // memberships
        try {
            // The entity check runs only for group members; a user outside the group keeps
            // isEntity false.
            isGroup = securityManager.checkGroupMembership(crSession);

            if (isGroup) {
                isEntity = securityManager.checkEntityMembership(crSession);
            }
        } catch (Exception e) {
            log
                    .debug("authorize failed - forwarding to Login page because isse during entityMembership check");
            String params = null;
            redirectLoc = _urlGeneratorInterface.generateUrl(
                    FrameworkHelper.getApplicationKey(request),
                    "AuthError.do?_sasapp=" + appName, params);

            log
                    .error("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.authenticate(request, response, chain)..Redirecting to "
                            + redirectLoc);
            response.sendRedirect(redirectLoc);
            return false;
        }

        log
                .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.authenticate(request, response, chain)..isGroup = "
                        + String.valueOf(isGroup));
        log
                .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.authenticate(request, response, chain)..isEntity = "
                        + String.valueOf(isEntity));
        // Access needs both memberships: group true with entity false, or group false, both
        // redirect. For example, isGroup=true and isEntity=false gives !(true && false) = true,
        // which is a redirect.
        if (!(isGroup && isEntity)) { // if neither belong to any group nor
            // isEntity
            log
                    .debug("authorize failed - forwarding to Login page because neither belong to any group nor isEntity ");
            String params = null;
            redirectLoc = _urlGeneratorInterface.generateUrl(
                    FrameworkHelper.getApplicationKey(request),
                    "AuthError.do?_sasapp=" + appName, params);
            log
                    .error("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.authenticate(request, response, chain)..Redirecting to "
                            + redirectLoc);
            response.sendRedirect(redirectLoc);
            return false;
        }

        log
                .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.authenticate(request, response, chain)..");

        SASSession sasSession = null;
        WorkspaceServiceInterface workspace = null;

        try {
            // A workspace connection is needed to reach the user's preference files; any failure
            // is recorded under "sysConfigFailure" and ends with a redirect.
            workspace = crmbConnectionManager.getWorkspaceConnection()
                    .getWorksapceService();
        } catch (Exception e) {
            log.debug("system configuration error");
            String sysConfigErrorMsg = e.getMessage();
            crSession.put("sysConfigFailure", sysConfigErrorMsg);
            log.error(e, e);
            String params = null;

            redirectLoc = _urlGeneratorInterface.generateUrl(
                    FrameworkHelper.getApplicationKey(request),
                    "AuthError.do?_sasapp=" + appName, params);
            log
                    .error("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.authenticate(request, response, chain)..Redirecting to "
                            + redirectLoc
                            + " because exception occured either during creating IOMSession or getting workspace");
            response.sendRedirect(redirectLoc);
            return false;
        }

        FileServiceInterface fs = workspace.getFileService();
        // Copies the default preference data for the truncated user name when checkUserPrefs
        // reports none, so the select of DEFAULT_USER_MODE below has data to read.
        if (!SetupAnalyst.checkUserPrefs(fs, securityManager
                .getTruncatedUserName()))
            SetupAnalyst.copyUserPrefsData(fs, securityManager
                    .getTruncatedUserName());

        // set the group details on the session
        securityManager.setGroupDetails(crSession);

        // Check to see what group the user is in
        // Decide how to setup that user in the session, Master or User mode
        UserContextInterface user = securityManager.getLoggedInUser();
        // Used to get the truncated user name
        String truncatedUserName = securityManager.getTruncatedUserName();
        // Setup the user options manager
        UserOptionsManager userOptsManager = crSession.getUserOptionsManager();
        // attempt to get the DEFAULT_USER_MODE by reading in the user prefs
        String defaultUserMode = userOptsManager.select("DEFAULT_USER_MODE",
                truncatedUserName.toLowerCase());

        // The preference lookup uses the truncated name in lower case, while the preference update
        // and display setup below use getLoggedInUserName.
        log
                .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.authenticate(request, response, chain)..logged in user="
                        + truncatedUserName);
        log
                .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.authenticate(request, response, chain)..defaultUserMode="
                        + defaultUserMode);

        // these are the choices for the user mode
        // We need to compare the resulting set of user prefs value against
        // these choices to see what mode the user will be in for the session
        String userModeToken = "users";
        String masterModeToken = "master";

        // need the group the user belongs to... need the prefs file with the
        // mode the user was in when they last logged out.
        if (securityManager.isUserInRole(securityManager.getAdminAuthGroupName(),
                user)) {
            // For an admin or analyst, the stored mode "users" selects user mode, and any other
            // value selects master mode. defaultUserMode must be non-null here, since it is the
            // receiver of equals; a null value throws, and doFilter wraps that in
            // ServletException.
            if (defaultUserMode.equals(userModeToken)) {
                // should go into User Mode
                crSession.setMasterMode(false);
            } else {
                crSession.setMasterMode(true);
            }
        } else if (securityManager.isUserInRole(securityManager
                .getAnalystAuthGroupName(), user)) {
            if (defaultUserMode.equals(userModeToken)) {
                // should go into User Mode
                crSession.setMasterMode(false);
            } else {
                crSession.setMasterMode(true);
            }
        }
        else { // auto into Master Mode for anyone else
            // Users in neither role always get master mode, and a stored "users" preference is
            // rewritten to "master". Here the token is the receiver of equals, so a null
            // preference is allowed.
            crSession.setMasterMode(true);
            if (userModeToken.equals(defaultUserMode)) {
                userOptsManager.updateUserPrefs("DEFAULT_USER_MODE",
                        masterModeToken, securityManager.getLoggedInUserName());
            }
        }

        // The SAS session is released once the mode decision is made; the display preferences
        // below are set up through the options manager.
        crSession.releaseSasSession();

        // grab the user preferences
        userOptsManager.setupUserDisplayPreferences(securityManager
                .getLoggedInUserName());
        // The check uses the security manager's system group name; when no entity environment
        // exists, the user is sent to edit preferences instead of the requested page.
        boolean doesEntityEnvExist = userOptsManager.doesEntityEnvExist(securityManager.getSystemGroupName());

        log
                .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.authenticate(request, response, chain)..doesEntityEnvExist="
                        + String.valueOf(doesEntityEnvExist));
        if (!doesEntityEnvExist) {
            String authorizeWarning;
            // Formats the warning from the resource bundle with the system group name and stores
            // it under "authorizeWarning" for the preferences page.
            authorizeWarning = RbUtil.getString(Config.getRB(),
                    "jsp.group.env.for.entity.dne.fmt.txt", securityManager.getSystemGroupName());
            // The "doesEntityExist" flag is always written on both outcomes, so pages can rely on
            // it once authenticate has run.
            crSession.put("doesEntityExist", Boolean.FALSE);
            log
                    .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.authenticate(authorizeWarning)..="
                            + authorizeWarning);
            log.debug(authorizeWarning); 
            crSession.put("authorizeWarning", authorizeWarning);
            String params = null;
            String url = _urlGeneratorInterface.generateUrl(
                    FrameworkHelper.getApplicationKey(request),
                    "userOptionsDisplay.do?toplevel=true&task_key=Profile&menu_key=Edit_User_Preferences",
                    params);
            log
                    .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.authenticate(request, response, chain)..Redirecting to "
                            + redirectLoc + " \n because ");
            response.sendRedirect(url);
            // Returning false makes doFilter end the request; on the next request, the session
            // check decides whether this user is already in the session.
            return false;
        }
        if (doesEntityEnvExist)
            crSession.put("doesEntityExist", Boolean.TRUE);

        log
                .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.authenticate returning true now");
        // true means the logon, both memberships, preference setup and the entity environment
        // check all succeeded, so doFilter passes the request on.
        return true;
    }

    /**
     * determines if it is OK to directly access the resource before logging in
     * 
     * @param requestUrl:
     *            the url StringBuffer
     * @return determines if it is OK to directly access the resource before
     *         logging in
     */
    private boolean allowDirectAccessBeforeLogin(StringBuffer requestUrl) {

        // Uses an exact suffix test on the whole URL text, query included, so
        // ".../pre_compile.jsp?x=1" does not match.
        if (requestUrl.toString().endsWith("pre_compile.jsp")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * check if this request should be validated or not
     * 
     * @param request
     *            Servlet Request Object
     * @return true if this request is to be validated, false otherwise
     */
    private boolean validate(HttpServletRequest request) {
        log
                .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.validate()...START");
        // Only the context path is compared without regard to case, and only after being lowered;
        // servlet paths are compared with equalsIgnoreCase.
        String contextPath = request.getContextPath();
        String servletPath = request.getServletPath();
        // Strips path parameters before the suffix tests. For example,
        // "/App/img/Logo.GIF;jsessionid=AB12" becomes "/app/img/logo.gif", which ends in ".gif"
        // and so is exempt.
        String requestedURI = request.getRequestURI().replaceAll(";[^/]*", "")
                .toLowerCase();
        log
                .debug("SecurityFilter.validate()...contextPath() = "
                        + contextPath);
        log
                .debug("SecurityFilter.validate()...servletPath() = "
                        + servletPath);
        log
                .debug("SecurityFilter.validate()...requestedURI() = "
                        + requestedURI);

        // Defaults to checking the request; only a listed static-resource extension, the bare
        // context root or one of the named servlet paths turns it to false.
        boolean retval = true;

        // check all resources (with the extension of gif, ico, jpg, css or js)
        // allow logoff.do pass through
        // allow login.do pass through
        if (requestedURI.endsWith(".jpg") || requestedURI.endsWith(".ico")
                || requestedURI.endsWith(".gif")
                || requestedURI.endsWith(".css")
                || requestedURI.endsWith(".js")
                || requestedURI.equals(contextPath.toLowerCase())
                || servletPath.equalsIgnoreCase("/logoff.do")
                || servletPath.equalsIgnoreCase("/login.do")
                || servletPath.equalsIgnoreCase("/methodinvocationservlet")
                || servletPath.equalsIgnoreCase("/AuthError.do")
                || servletPath.equalsIgnoreCase("/jsp/AuthError.jsp")) {
            // An exempt request is passed down the chain by doFilter with no query screening and
            // no authentication.
            retval = false;
        }
        log
                .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.validate()...END with validation="
                        + String.valueOf(retval));
        return retval;
    }

    /**
     * Adds no-caching headers for both HTTP/1.1 and HTTP/1.0 clients to every response from
     * doFilter.
     */
    private void setNoCache(HttpServletRequest request,
            HttpServletResponse response) {
        // A date header of 0 is written as the epoch date, which marks the response as already
        // expired.
        response.setDateHeader("Expires", 0);
        response.setHeader("Cache-Control",
                "no-store, no-cache, must-revalidate, private");
        // addHeader keeps the Cache-Control value set just above and sends a second Cache-Control
        // header with it.
        response.addHeader("Cache-Control", "post-check=0, pre-check=0");
        response.setHeader("Pragma", "no-cache");

    }

    @SuppressWarnings("unused")
    private void printAllAttributes(HttpServletRequest request) {

        log
                .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.printAllAttributes(request)..");
        for (@SuppressWarnings("unchecked")
        Enumeration attributeNames = request.getAttributeNames(); attributeNames
                .hasMoreElements();) {
            String attributeName = (String) attributeNames.nextElement();
            log
                    .debug("com.ralnoro.ets.creditrisk.httpfilters.SecurityFilter.printAllAttributes(request)..attributeName ="
                            + attributeName
                            + "  and value is"
                            + request.getAttribute(attributeName));
        }

    }
}
