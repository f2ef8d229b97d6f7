package com.ralnoro.ets.creditrisk;

import com.ralnoro.ets.creditrisk.metadata.SearchMetadataFacade;
import com.ralnoro.ets.creditrisk.util.RbUtil;
import com.ralnoro.ets.creditrisk.util.SoftwareComponentUtil;
import com.ralnoro.framework.themes.client.Theme;
import com.ralnoro.framework.themes.client.ThemeServiceInterface;
import com.ralnoro.portal.metadata.omr.OMRPortalProfile;
import com.ralnoro.preferences.SASProfileInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.IdentityGroupInterface;
import com.ralnoro.services.information.metadata.PersonInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.ProfileInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.webapp.ServicesFacade;
import com.ralnoro.svcs.webapp.resolvers.SASPreferenceResolver;
import com.ralnoro.webapp.contextsharing.WebappContextParams;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.login.LoginException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Holds the Credit Risk login state for one user: the cached user context, the chosen role and the
 * group names used for authorization. Every instance field is transient, so serialization carries
 * none of it. A restored instance has null references and false flags, and field initializers do
 * not run, so _groupName comes back null rather than "undefined".
 */
public class SecurityManager implements Serializable {

    static Logger log = Logger.getLogger(SecurityManager.class);

    /**
     * User context interface objects.
     */
    private transient UserContextInterface _privUser;
    /*				  -- this is the credit risk user			   */
    private transient UserContextInterface _omrUser;
    /*				  -- this is the credit risk session info for the user  */

    private transient String _userID; // unique identifier for user (may be a user@domain fomatted string)
    private transient String _sessionKey; // unique identifier for credit risk session

    /**
     * information about groups under which the users can login.
     */
    private transient WebappContextParams _webappContextParams;
    private transient SASProfileInterface _the_userProfile;
    private transient String _systemGroupName;
    private transient String _adminAuthGroupName;
    private transient String _analystAuthGroupName;
    private transient String _userAuthGroupName;
    /**
     * "undefined" never equals any authorization group name, so isUserInRole is false until
     * checkGroupMembership stores a role.
     */
    private transient String _groupName = "undefined";// this stores current entity-role.

    /**
     * IdentityGroupInterface objects for security
     */
    private transient IdentityGroupInterface _crAdminGroup = null;
    private transient IdentityGroupInterface _crAnalystGroup = null;
    private transient IdentityGroupInterface _crUserGroup = null;

    /**
     * ThemeController related transient objects
     */
    private transient boolean _themeFactoryInited = false;

    /**
     * GroupNames
     */
    private transient List _subGroups = null;

    private transient SoftwareComponentUtil softwareComponentUtil;

    /**
     * Roles in ascending order of precedence
     */
    private static enum Group {
	/**
	 * Declaration order is the precedence that checkGroupMembership reads through compareTo.
	 * Reordering these constants changes which role wins for a user in several groups.
	 */
	USER, ANALYST, ADMIN
    };

    /**
     * softwareComponentUtil must be supplied through the setter before use; most lookups
     * dereference it.
     */
    public SecurityManager() {
    }

    public void setSoftwareComponentUtil(SoftwareComponentUtil softwareComponentUtil) {
	this.softwareComponentUtil = softwareComponentUtil;
    }

    public SoftwareComponentUtil getSoftwareComponentUtil() {
	return softwareComponentUtil;
    }

    public UserContextInterface getUser() {
	UserContextInterface localUser = null;
	// The context is fetched only while the cache is empty. A failed lookup, or an unset
	// softwareComponentUtil, leaves it null, so the next call tries again instead of keeping a
	// negative result.
	if (_omrUser == null) {
	    if (softwareComponentUtil != null) {
		try {
		    localUser = softwareComponentUtil.getLoggedInUserContextInterface();
		} catch (Exception e) {
		    log.error(SecurityManager.class.getName() + ".getUser()..ERROR while retrieving loggedInUser");
		    e.printStackTrace();
		}
	    }
	    log.debug(SecurityManager.class.getName() + ".getUser()..securityUtils.getLoggedInUser() =" + localUser + " and _omrUser was " + _omrUser);
	    _omrUser = localUser;
	}
	return _omrUser;
    }
    
    /**
     * If foreign user is logged on (foreign to Portal) this extracts needed information. For more info see com.ralnoro.webapp.Login Page
     * @param request
     * @throws Exception
     */
    public void logonForeignUser(HttpServletRequest request) throws Exception {
	log.debug(SecurityManager.class.getName() + ".logonForeignUser()..START");
	// get user information
	Config.getSessionServiceInterface();

	// The cached user is the trusted context rather than the logged-in one, and the user ID and
	// session key come from that same context. initUserThatHasBeenPassivated later needs this
	// session key to rebind the session. softwareComponentUtil must be set before this call.
	this._omrUser = softwareComponentUtil.getTrustedUserContext();
	this._userID = softwareComponentUtil.getTrustedUserContext().getResolvedUserId();
	this._sessionKey = softwareComponentUtil.getTrustedUserContext().getSessionContext().getEntityKey();
	
	log.debug(SecurityManager.class.getName() + ".logonForeignUser() foreign user logged on:  " + this._userID + " and _omrUser is=" + _omrUser);
	log.debug(SecurityManager.class.getName() + ".logonForeignUser() > logonForeignUser()");
	
    }

    /**
     * Sets security user group details
     * 
     * @throws Exception
     */
    public void setGroupDetails(CreditRiskSession crSession) throws Exception {
	log.debug(SecurityManager.class.getName() + ".setGroupDetails()..START");
	final String systemGroupName = getSystemGroupName();
	log.debug(SecurityManager.class.getName() + ".setGroupDetails()..system group = " + systemGroupName);
	// The three authorization group names are the same fixed strings on every path; only the
	// system group varies.
	if (systemGroupName != null) {
	    log.debug(SecurityManager.class.getName() + ".setGroupDetails()..system group is not null ");
	    if (systemGroupName.equals("main")) {
		log.debug(SecurityManager.class.getName() + ".setGroupDetails()..system group = main");
		setSystemGroupName("main");
		setAdminAuthGroupName("CreditRiskAdmin");
		setAnalystAuthGroupName("CreditRiskAnalyst");
		setUserAuthGroupName("CreditRiskUser");
	    } else {
		log.debug(SecurityManager.class.getName() + ".setGroupDetails()..system group != main");
		setSystemGroupName(systemGroupName);
		setAdminAuthGroupName("CreditRiskAdmin");
		setAnalystAuthGroupName("CreditRiskAnalyst");
		setUserAuthGroupName("CreditRiskUser");
	    }
	} else {
	    log.debug(SecurityManager.class.getName() + ".setGroupDetails()..system group is null");
	    /**
	     * Look for default entity name in user preferences
	     */
	    UserOptionsManager userOptsManager = crSession.getUserOptionsManager();
	    // With no system group, the default entity from user preferences is used. If it is not
	    // valid, nothing is set and the authorization names keep their earlier values, which are
	    // null on a fresh instance. The preference key is the truncated, trimmed, lower-cased user
	    // name: "JDoe@corp" becomes "jdoe". A logged-in user name is required here.
	    if (userOptsManager.isDefaultEntityValid(getTruncatedUserName())) {
		log.debug(SecurityManager.class.getName() + ".setGroupDetails()..Using default group from user prefs.");
		final String defaultEntityName = userOptsManager.select("DEFAULT_SYSTEM_ID", getTruncatedUserName().trim().toLowerCase());
		log.debug(SecurityManager.class.getName() + ".setGroupDetails()..default entity name = " + defaultEntityName);
		setSystemGroupName(defaultEntityName);
		setAdminAuthGroupName("CreditRiskAdmin");
		setAnalystAuthGroupName("CreditRiskAnalyst");
		setUserAuthGroupName("CreditRiskUser");

	    }

	}
	log.debug(SecurityManager.class.getName() + ".setGroupDetails()..END");
    }


    /**
     * checkEntityMembership First check for permission to perform Credit Risk operations in this entity
     * 
     * @param crSession
     * @return boolean true if everything is ok, false otherwise.
     * @throws Exception
     */
    public boolean checkEntityMembership(CreditRiskSession crSession) throws Exception {
	log.debug(SecurityManager.class.getName() + ".checkEntityMembership()..START");
	boolean retVal = true;
	boolean authFail = false;

	List groups = getSubGroupNames();
	String messageStr = null;
	// Only an empty entity list fails, and the message is left for the caller under
	// "authorizeFailure". The SAS session is released on both outcomes, but not when
	// getSubGroupNames throws.
	if (groups.size() == 0) { // user has no entities
	    log.debug(SecurityManager.class.getName() + ".checkEntityMembership().No entities for this user");
	    authFail = true;
	    messageStr = Config.getRB().getString("errors.user.login.entity.txt");
	}

	if (authFail) {
	    crSession.put("authorizeFailure", messageStr);
	    retVal = false;
	}

	crSession.releaseSasSession();
	log.debug(SecurityManager.class.getName() + ".checkEntityMembership()..END with retVal=" + retVal);
	return retVal;
    }


    /**
     * checkGroupMembership Find out if get the name of the group that user is in.
     * Store value that indicates if we think it is a reasonable thing for them to try to do next. The value will be false if the user is not in one of the
     * 3 groups we support. We will store a string indicating what the problem was.
     * When user is in more than one group - we need to figure out which group to use for actual group name
     * Admin will trump Analyst and Analyst will trump User.
     * 
     * @param crSession
     * @return boolean true if everything is ok, false otherwise.
     * @throws Exception
     */
    public boolean checkGroupMembership(CreditRiskSession crSession) throws Exception {
	log.debug(SecurityManager.class.getName() + ".checkGroupMembership()...START");
	boolean retVal = true;
	boolean authFail = false;
	List groups = getCreditRiskGroups();

	Iterator it = groups.iterator();
	String messageStr = null;
	// Only the exact names CreditRiskAdmin, CreditRiskAnalyst and CreditRiskUser count here (see
	// getCreditRiskGroups). Entity groups with a suffix alone leave the user without a role.
	if (groups.size() == 0) { // user not in any cr groups
	    log.debug(SecurityManager.class.getName() + ".checkGroupMembership().user not in any groups");
	    authFail = true;
	    messageStr = RbUtil.getString(Config.getRB(), "errors.user.login.fmt", "CreditRiskAdmin", "CreditRiskAnalyst", "CreditRiskUser");
	} else if (groups.size() == 1) { // user is in exactly one group
	    log.debug(SecurityManager.class.getName() + ".checkGroupMembership().user is in exactly one group");
	    _groupName = (String) it.next();
	} else { // user is in more than one group
	   
	    log.debug(SecurityManager.class.getName() + ".checkGroupMembership().user is in more than one group");

	    String currGroupStr = null;
	    Group currGroupEnum;
	    Group mostSignificantGroupEnum = Group.USER;
	    String userName = getLoggedInUserName();

	    log.debug(SecurityManager.class.getName() + ".checkGroupMembership().user name = " + userName);

	    // now go through each group and see which role is the highest on the pedestal
	    while (it.hasNext()) {
		currGroupStr = (String) it.next();
		if (currGroupStr.equals("CreditRiskAdmin")) {
		    currGroupEnum = Group.ADMIN;
		} else if (currGroupStr.equals("CreditRiskAnalyst")) {
		    currGroupEnum = Group.ANALYST;
		} else {
		    currGroupEnum = Group.USER;
		}

		// Enum compareTo orders by declaration position, so the sign tells which role ranks
		// higher. Example: groups [CreditRiskUser, CreditRiskAdmin, CreditRiskAnalyst] give 0,
		// then 2 (ADMIN replaces USER), then -1, leaving _groupName = "CreditRiskAdmin".
		int intVal = currGroupEnum.compareTo(mostSignificantGroupEnum);
		// if curGroupEnum was a lower enum, intVal should be negative. equal enums yield 0. higher enum group will yield a positive intVal
		if (intVal > 0) { // we want to save this highest enum
		    mostSignificantGroupEnum = currGroupEnum;
		    _groupName = currGroupStr; // save this group which takes precedence over previous ones
		}
	    }
	}

	if (authFail) {

	    crSession.put("authorizeFailure", messageStr);
	    retVal = false;
	}

	crSession.releaseSasSession();
	log.debug("> checkGroupMembership");
	log.debug(SecurityManager.class.getName() + ".checkGroupMembership()...END");
	return retVal;

    }
 
    /**
     * getSubGroupNames <br>
     * To drive the dialogs with list of subgroups that the user can choose one from <br>
     * This data gets queried from Admin, Analyst, User groups The groups (CreditRiskAdmin_<subgroup name>) represent every subgroup that each user is
     * defined in. Analyst and User tab models use these lists of entities to display the appropriate files/data In order to capture ALL subgroups, we
     * must iterate through all of the groups to which the user belongs Admin user will get a list from each of CreditRiskUser, CreditRiskAnalyst,
     * CreditRiskAdmin.
     * @exception RemoteException
     * @exception ServiceException
     * @exception LoginException
     * @return List - <String>
     */
    public List getSubGroupNames() throws java.rmi.RemoteException, com.ralnoro.services.ServiceException, LoginException {
	log.debug(SecurityManager.class.getName() + ".getSubGroupNames()...START");
	List subGroups = null; // return value

	// The list is computed once per instance, and the cached object itself is returned. A caller
	// that modifies it changes what later calls see.
	if (_subGroups != null) { // already computed
	    subGroups = _subGroups;
	} else {
	    subGroups = new ArrayList();

	    // in the groups that cover security, the groups look like CreditRiskAdmin_<subgroup name>.
	    // So, we must parse the subgroup name disregarding the group name part (after the "_").
	    List crGroups = null;
	    crGroups = this.getMemberOfCreditRiskGroups(getLoggedInUser());
	    IdentityGroupInterface group = null;
	    Iterator it2 = crGroups.iterator();
	    String groupName = null;
	    int beginIndex = -1;
	    String token = "_";
	    String subGroupName = null;

	    String identityGroupCrAdmin = "CreditRiskAdmin".toLowerCase();
	    String identityGroupCrAnalyst = "CreditRiskAnalyst".toLowerCase();
	    String identityGroupCrUser = "CreditRiskUser".toLowerCase();

	    while (it2.hasNext()) {
		group = (IdentityGroupInterface) it2.next();
		// get group name
		groupName = group.getName();
		log.debug("group name = " + groupName);

		// get index of token, get combined part after token
		// subgroups are after token eg. CreditRiskAdmin_subgroup
		beginIndex = groupName.indexOf(token);

		subGroupName = null; // re-initialize string var
		// A bare group name (compared case-insensitively, no suffix) stands for the default entity
		// and is reported as "main", added at most once.
		if (groupName.toLowerCase().equals(identityGroupCrAdmin) || groupName.toLowerCase().equals(identityGroupCrAnalyst) || groupName.toLowerCase().equals(identityGroupCrUser)) {
		    if (!subGroups.contains("main")) {
			subGroups.add("main");
		    }
		}
		// The subgroup is everything after the first underscore, in its original case. Example:
		// "CreditRiskAdmin_ABC_DEF" yields "ABC_DEF". A name without an underscore that is not one
		// of the three bare names adds nothing. Duplicates are skipped, so a subgroup shared by
		// the Admin and User groups appears once, in first-seen order.
		if (beginIndex != -1) {
		    // example: considering group called CreditRiskAdmin_ABC-ADE-FGH
		    subGroupName = groupName.substring(beginIndex + token.length()); // set subGroup to[ABC-ADE-FGH - subgroup]
		    if (!subGroups.contains(subGroupName)) {
			subGroups.add(subGroupName); // add that substring
		    }
		}

	    }
	    _subGroups = subGroups;
	}
	log.debug("> getSubGroupNames()");
	return subGroups;
    }

    /**
     * getPortalProfileForUser Returns the portal profile for a given user. If one does not yet exist, this method creates a new one and returns it. We
     * only get/create a preferences object one time for the user.
     * @param user
     * @return SASProfileInterface (the portal preferences object for the user)
     * @exception RemoteException
     */
    public SASProfileInterface getPortalProfileForUser(UserContextInterface user) throws java.rmi.RemoteException {
	log.debug("< getPortalProfileForUser");
	SASProfileInterface portalProfile = null; // portal SAS profile object (for pref this is on the portlet)
	ProfileInterface sasProfile = null; // portal SAS sasProfile object(top/wrapping SAS level for portal objects)
	ProfileInterface profile = null;

	// do not recreate the user profile object once it has already been loaded
	if (_the_userProfile != null) {
	    log.debug("> getPortalProfileForUser");
	    return _the_userProfile;
	}

	// Get the profile top level of SAS objects (so we can ask for Portal sasProfile later)
	try {
	    profile = user.getProfile();
	    sasProfile = profile.getProfile("SAS");
	    log.debug("Successfully loaded SAS profile");
	} catch (ServiceException e) {
	    log.debug(e.getMessage());
	    // A failure to load the top-level SAS profile is rethrown as RemoteException with a
	    // localized message, and nothing is cached.
	    throw new java.rmi.RemoteException(RbUtil.getString(Config.getRB(), "errors.load.sas.profile.fmt", e.getMessage()));
	}

	// now do the portal sub-profile
	try {
	    portalProfile = (com.ralnoro.preferences.SASProfileInterface) sasProfile.getProfile("Portal");
	    log.debug("Successfully loaded Portal profile");
	} catch (ServiceException se) {

	    // When the Portal sub-profile cannot be loaded, a new one named "Portal" is created and
	    // registered. portalProfile is assigned before registration, so if registration fails, the
	    // new unregistered profile is still returned and cached.
	    try {
		ProfileInterface profileInterface = null; // OMR SASProfile object
		profileInterface = new OMRPortalProfile("Portal");
		portalProfile = (com.ralnoro.preferences.SASProfileInterface) profileInterface;

		sasProfile.createSubprofile(profileInterface); // add the new OMRSasProfile to the SASProfile object as a subprofile
		sasProfile.addProfile("Portal", portalProfile, true); // this string must match the param to createSubProfile exactly
	    } catch (ServiceException ex) {
		log.debug(ex.getMessage());
	    }
	}

	_the_userProfile = portalProfile; // cache this value so we don't go through this again

	log.debug("> getPortalProfileForUser");
	return portalProfile;
    }

    /**
     * Returns the image location of the user's theme, ending with a slash
     */
    public String getThemeImageLocation(HttpServletRequest request) throws Exception {
	log.debug(SecurityManager.class.getName() + ".getThemeImageLocation()...START");
	Theme theme = getThemeForUser(getLoggedInUser(), request);
	log.debug("URIPath for theme for user " + getLoggedInUserName() + " is " + theme.getURIPath());
	String path = theme.getFullPath("IMAGE");
	log.debug("image FullPath for theme for user " + getLoggedInUserName() + " is " + path);
	// ensure that the path has a slash at the end of it
	if (!path.endsWith("/")) {
	    path += "/";
	}
	return path;
    }

    /**
     * Returns the style location of the user's theme, ending with a slash
     */
    public String getThemeStyleLocation(HttpServletRequest request) throws Exception {
	log.debug(SecurityManager.class.getName() + ".getThemeStyleLocation()...START");
	Theme theme = getThemeForUser(getLoggedInUser(), request);
	log.debug("URIPath for theme for user " + getLoggedInUserName() + " is " + theme.getURIPath());
	String path = theme.getFullPath("STYLE");
	log.debug("style FullPath for theme for user " + getLoggedInUserName() + " is " + path);
	// ensure that the path has a slash at the end of it
	if (!path.endsWith("/")) {
	    path += "/";
	}
	return path;
    }

    /**
     * getThemeForUser - get the theme for a user
     */
    public final Theme getThemeForUser(UserContextInterface user, HttpServletRequest request) throws Exception {
	log.debug(SecurityManager.class.getName() + ".getThemeForUser()...START");
	Theme theme = null;
	String themeName = null;

	// request.getSession() creates a session when none exists. getRequiredWebApplicationContext
	// throws IllegalStateException when no root Spring context is registered.
	ServletContext servletContext = request.getSession().getServletContext();
	WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);

	ThemeServiceInterface themeService = (ThemeServiceInterface) ctx.getBean("themeService");
	SASPreferenceResolver sasPreferenceResolver = (SASPreferenceResolver) ctx.getBean("sasPreferenceResolver");
	SASProfileInterface profile = null;

	if (themeService != null) { // retrieve new theme from new service
	    // Get theme name from the profile else use default
	    if (profile != null) {
		themeName = profile.getTheme();
		// some tools may have set a theme name that is no longer
		// valid. We should use default if that is the case
		if (!themeService.getThemeNames().contains(themeName)) {
		    log.debug("Theme name " + themeName + " is not valid - using default theme instead.");
		    themeName = "default";
		}
	    } else {
		themeName = "default";
	    }
	    log.debug("theme name = " + themeName);
	    // Load the theme; fail if none is returned
	    theme = (com.ralnoro.framework.themes.client.Theme) themeService.getTheme(themeName);

	    // A missing theme, even the default one, is an error rather than a null result, so callers
	    // can dereference the theme.
	    if (theme == null) { // couldn't get the specified theme OR the default theme
		throw new Exception(Config.getRB().getString("errors.user.theme_default.txt"));
	    }
	} else { // No theme service found from spring? Can't set value of theme - throw exception!		
	    throw new Exception(Config.getRB().getString("errors.user.theme_default.txt"));
	}
	log.debug(SecurityManager.class.getName() + ".getThemeForUser()...END with [theme=" + theme + "]");
	return theme;
    }

    /**
     * logoff God speed user!
     * Destroys the session and user contexts; always returns false
     */
    public boolean logoff() throws LoginException, RemoteException {
	log.debug(SecurityManager.class.getName() + ".logoff()...START");

	// Passing false keeps a missing user from throwing, so logoff continues. Each destroy call has
	// its own try, so one failure does not skip the rest. Session contexts are destroyed before
	// their user contexts.
	UserContextInterface userContext = this.getLoggedInUser(false);

	// destroy user's session resources, if any
	if (userContext != null) {
	    try {
		// Uses the cached _omrUser, not userContext. With no cached user this throws
		// LoginException, which is logged and ignored.
		SessionContextInterface sessionContext = getSessionContext(); // this will be null if we already logged off
		if (sessionContext != null)
		    sessionContext.destroy();
	    } catch (Exception exc) {
		// ignore errors here
		log.error(exc, exc);
	    }
	    try {
		userContext.destroy(); // destroy the user interface
	    } catch (Exception exc) {
		// ignore errors here
		log.error(exc, exc);
	    }
	}
	// Destroys whichever context getPrivilegedUserContext stored last. None of the cached fields
	// are cleared here.
	if (_privUser != null) {
	    try {
		SessionContextInterface sessionContext = _privUser.getSessionContext(); // this will be null if we already logged off
		if (sessionContext != null)
		    sessionContext.destroy();
	    } catch (Exception exc) {
		// ignore errors here
		log.error(exc, exc);
	    }
	    try {
		_privUser.destroy();
	    } catch (Exception exc) {
		// ignore errors here
		log.error(exc, exc);
	    }
	}

	// Always false; the return value carries no outcome.
	return false;
    }


    /**
     * isUserAuthenticated - user is in a session
     * @return boolean
     */
    public boolean isUserAuthenticated() {
	// Called for its side effect of filling _omrUser; the result comes from that cache.
	getUser();
	log.debug(SecurityManager.class.getName() + ".isUserAuthenticated()...START _omrUser" + _omrUser);
	boolean retVal = false;

	if (_omrUser != null) {
	    retVal = true;
	}
	log.debug(SecurityManager.class.getName() + ".isUserAuthenticated()...END with retVal=" + String.valueOf(retVal));
	return retVal;
    }

    /**
     * isUserPassivated
     */
    public boolean isUserPassivated() {
	log.debug(SecurityManager.class.getName() + ".isUserPassivated()...START");
	boolean retVal = false;

	// True whenever no user context is cached, which also covers an instance that never logged on.
	if (_omrUser == null) {
	    retVal = true;
	}
	log.debug(SecurityManager.class.getName() + ".isUserPassivated()...END with retVal=" + String.valueOf(retVal));
	return retVal;
    }

    /**
     * isThisTheUserInThisSession - call when we believe user already exists. Returns true if a user context is bound to this session.
     */
    public boolean isThisTheUserInThisSession(HttpServletRequest request) throws java.rmi.RemoteException, com.ralnoro.services.ServiceException {
	log.debug(SecurityManager.class.getName() + ".isThisTheUserInThisSession(request).._omrUser=" + _omrUser);
	
	// Only the cache is consulted; the request is not read.
	if(_omrUser != null)
	{
	    return true;
	}
	else
	{
	    return false;
	}
    }

    /**
     * Method isThereAUserInThisSession
     * 
     */
    public boolean isThereAUserInThisSession() {
	log.debug(SecurityManager.class.getName() + ".isThereAUserInThisSession()...START and _omrUser is " + _omrUser);
	boolean retVal = false;

	String loggedInUserName = null;
	if (_omrUser != null) { 
	    retVal = true;
	} else { 
	    // Falls back to a name lookup but does not fill _omrUser.
	    loggedInUserName = getLoggedInUserName();
	    if (loggedInUserName != null) {
		retVal = true;
	    }
	}
	log.debug(SecurityManager.class.getName() + ".isThereAUserInThisSession()...END with retVal=" + String.valueOf(retVal));
	return retVal;
    }

    /**
     * isThisAPfsSessionRequest(HttpServletRequest request)
     */
    public boolean isThisAPfsSessionRequest(HttpServletRequest request) {
	
	HttpSession session = request.getSession();
	Object key = session.getAttribute("saspfs_sessionid");
	String bipId = request.getParameter("ticket");
	log.debug(SecurityManager.class.getName() + ".isThisAPfsSessionRequest(request)..bipId=" + bipId + " and key=" + key);
	return false;
		
    }

    private void printAllRequestParameters(HttpServletRequest request)
    {
	log.debug(SecurityManager.class.getName() + ".printAllRequestParameters()...START");
	String paramName;		
	String paramValues[];
	Enumeration paramNames = request.getParameterNames();
	while (paramNames.hasMoreElements()) {
	    paramName =  (String)paramNames.nextElement();       
	    paramValues = request.getParameterValues(paramName);
	    if (paramValues != null) {
		for (int i = 0; i < paramValues.length; i++) 
		{
		    log.debug(SecurityManager.class.getName() + ".printAllRequestParameters()..paramValues[" + i + "]" + paramValues[i]);		   
		}
	    }
	}

	String requestedURI = request.getRequestURI().toLowerCase();
	log.debug(SecurityManager.class.getName() + ".printAllRequestParameters requestedURI =" + requestedURI);
	log.debug(SecurityManager.class.getName() + ".printAllRequestParameters()...END");
    }
    /**
     * isUserAuthorized
     * @return
     * @throws Exception
     */
    public boolean isUserAuthorized() throws Exception {
	log.debug(SecurityManager.class.getName() + ".isUserAuthorized()...START");
	boolean retVal = false;

	UserContextInterface userContext = getUser();
	log.debug(SecurityManager.class.getName() + ".isUserAuthorized()..userContext" + userContext);
	// Authorization does not query group membership here. isUserInRole only compares the role
	// stored by checkGroupMembership with the names set by setGroupDetails, so both must have run
	// on this instance first. Otherwise _groupName is still "undefined" (or null after
	// deserialization) and the result is false.
	if (isUserInRole(_adminAuthGroupName, userContext) || isUserInRole(_analystAuthGroupName, userContext) || isUserInRole(_userAuthGroupName, userContext)) {
	    retVal = true;
	} else {
	    retVal = false;
	}
	log.debug(SecurityManager.class.getName() + ".isUserAuthorized()...END with retVal=" + String.valueOf(retVal));
	return retVal;
    }
    /**
     * getTruncatedUserName(): Returns the truncated user name (removes domain, if any)
     */
    public String getTruncatedUserName() {
	String loggedINUserName = getLoggedInUserName();
	if (loggedINUserName != null) {
	    // Cuts at the first "@": "jdoe@corp" gives "jdoe". A null name is returned as null.
	    if (loggedINUserName.indexOf("@") > -1)
	    {
		loggedINUserName = loggedINUserName.substring(0, loggedINUserName.indexOf("@"));
	    }
	}
	return loggedINUserName;
    }

   
    public String getLoggedInUserName() {
	String loggedInUserName = null;

	try {
	    // Any exception, including one from an unset softwareComponentUtil, is logged and yields
	    // null.
	    loggedInUserName = getSoftwareComponentUtil().getLoggedInUserName();
	} catch (Exception e) {
	    log.error(SecurityManager.class.getName() + ".getLoggedInUserName() Exception occured" + e.getMessage());
	    e.printStackTrace();
	}

	log.debug(SecurityManager.class.getName() + ".getLoggedInUserName()...with [loggedInUserName=" + loggedInUserName + "]" + " END");
	return loggedInUserName;
    }

    /**
     * getLoggedInUser
     * @exception LoginException
     */
    public UserContextInterface getLoggedInUser() throws LoginException {
	return getLoggedInUser(true);
    }

    /**
     * getLoggedInUser()
     * @param throwException whether to throw when no logged in user is found
     * @exception LoginException
     */
    public UserContextInterface getLoggedInUser(boolean throwException) throws LoginException {
	// Looks up the logged-in user on every call; unlike getUser it never returns the cached
	// context.
	log.debug(SecurityManager.class.getName() + ".getLoggedInUser()...START _omrUser=" + _omrUser);
	UserContextInterface loggedInUserContextInterface = null;

	log.debug(SecurityManager.class.getName() + ".getLoggedInUser(getLocalUser now)..");
	try {
	    loggedInUserContextInterface = softwareComponentUtil.getLoggedInUserContextInterface();
	} // end try
	catch (Exception e) {
	    log.debug(SecurityManager.class.getName() + ".getLoggedInUser()..Exception occred while retrieving user through softwareComponentUtil.getLoggedInUserContextInterface()=");
	    if(throwException)
	    {
		throw new LoginException(Config.getRB().getString("errors.user.not.logged.txt"));
	    }
	}// end catch
	// The returned value and the cached user differ. The cache is filled with the trusted context,
	// and only when it was empty, while the caller gets the logged-in context. With throwException
	// false, a failed or empty lookup returns null instead of throwing.
	if (loggedInUserContextInterface != null) {
	    if (_omrUser == null) {
		_omrUser = softwareComponentUtil.getTrustedUserContext();
	    }
	} else {
	    if(throwException)
	    {
		throw new LoginException(Config.getRB().getString("errors.user.not.logged.txt"));
	    }
	}
	log.debug("SecurityManager.getLoggedInUser() END loggedInUserContextInterface" + loggedInUserContextInterface);
	return loggedInUserContextInterface;
    }

    public WebappContextParams getWebappContextParams() {
	return _webappContextParams;
    }

    private void setWebappContextParams(HttpServletRequest request) throws RemoteException, ServiceException {
	log.debug(SecurityManager.class.getName() + ".setWebappContextParams()...START");
	log.debug("query string is " + request.getQueryString());
	log.debug("Getting user service interface");
	ServicesFacade.getUserService();
	log.debug("Getting priv user id");
	UserContextInterface uc = getPrivilegedUserContext();
	log.debug(SecurityManager.class.getName() + ".setWebappContextParams() Got priv user id" + "..uc=" + uc);
	log.debug(SecurityManager.class.getName() + ".setWebappContextParams()...END");
    }

    public void setSystemGroupName(final String systemGroupName) {
	log.debug(SecurityManager.class.getName() + ".setSystemGroupName()...START");
	_systemGroupName = systemGroupName;
	log.debug("system group name = " + _systemGroupName);
	log.debug(SecurityManager.class.getName() + ".setSystemGroupName()...END");
    }

    public String getSystemGroupName() {
	return _systemGroupName;
    }

    private void setAdminAuthGroupName(String adminAuthGroupName) {
	log.debug(SecurityManager.class.getName() + ".setAdminAuthGroupName()...START");
	_adminAuthGroupName = adminAuthGroupName;
	log.debug("admin auth group name = " + _adminAuthGroupName);
	log.debug(SecurityManager.class.getName() + ".setAdminAuthGroupName()...END");
    }

    public String getAdminAuthGroupName() {
	log.debug(SecurityManager.class.getName() + ".getAdminAuthGroupName()...START");
	log.debug("admin auth group name = " + _adminAuthGroupName);
	log.debug(SecurityManager.class.getName() + ".getAdminAuthGroupName()...END");
	return _adminAuthGroupName;
    }

    private void setAnalystAuthGroupName(String analystAuthGroupName) {
	_analystAuthGroupName = analystAuthGroupName;
    }

    public String getAnalystAuthGroupName() {
	log.debug(SecurityManager.class.getName() + ".getAnalystAuthGroupName()...START");
	log.debug("analyst auth group name = " + _analystAuthGroupName);
	log.debug(SecurityManager.class.getName() + ".getAnalystAuthGroupName()...END");
	return _analystAuthGroupName;
    }

    private void setUserAuthGroupName(String userAuthGroupName) {
	_userAuthGroupName = userAuthGroupName;
    }

    public String getUserAuthGroupName() {
	log.debug(SecurityManager.class.getName() + ".getUserAuthGroupName()...START");
	log.debug("user auth group name = " + _userAuthGroupName);
	log.debug(SecurityManager.class.getName() + ".getUserAuthGroupName()...END");
	return _userAuthGroupName;
    }

    public SessionContextInterface getSessionContext() throws LoginException, RemoteException {
	log.debug(SecurityManager.class.getName() + ".getSessionContext()...START");
	SessionContextInterface sessCont = null;
	log.debug("Getting session context from logged in user");
	// Throws LoginException when no user context is cached.
	if (_omrUser != null) {
	    sessCont = _omrUser.getSessionContext();
	    log.debug(SecurityManager.class.getName() + ".getSessionContext()...END");
	    return sessCont;
	} else {
	    throw new LoginException(Config.getRB().getString("errors.user.not.logged.txt"));
	}
    }

    public SessionContextInterface getSessionContext(HttpServletRequest request) throws java.rmi.RemoteException, com.ralnoro.services.ServiceException {
	log.debug(SecurityManager.class.getName() + ".getSessionContext()...START");
	SessionContextInterface sessionContextNewUser = null;
	UserContextInterface uc = getPrivilegedUserContext();
	// Each call builds a new WebappContextParams under the privileged context; it is not stored in
	// _webappContextParams.
	WebappContextParams paramsForNewUser = new WebappContextParams(uc, request, true);
	sessionContextNewUser = paramsForNewUser.getSessionContext();
	log.debug(SecurityManager.class.getName() + ".getSessionContext()...END");
	return sessionContextNewUser;
    }

    public UserContextInterface getPrivilegedUserContext() throws RemoteException, ServiceException {
	// Each call fetches a fresh trusted context and replaces _privUser, so logoff destroys only
	// the last one stored.
	_privUser = getSoftwareComponentUtil().getTrustedUserContext();
	log.debug(SecurityManager.class.getName() + ".getPrivilegedUserContext().._privUser=" + _privUser);
	return _privUser;
    }

    /**
     * Method isUserInRole
     * 
     * @param groupName
     * @param user
     * @return
     * 
     * @throws java.rmi.RemoteException
     * @throws com.ralnoro.services.ServiceException
     */
    public boolean isUserInRole(final String groupName, final UserContextInterface user) throws java.rmi.RemoteException, com.ralnoro.services.ServiceException {
	log.debug(SecurityManager.class.getName() + ".isUserInRole()...START with [groupName=" + groupName + ",user=" + user + "]");

	boolean retVal = false;

	log.debug("check for membership in :" + groupName + ".");

	// compare member of which role you are in
	if (_groupName != null) {
	    log.debug("users current role is " + _groupName);
	    if (_groupName.equals(groupName)) {
		retVal = true;
	    }
	}

	if (retVal) {
	    log.debug("user " + user.getName() + " is in group " + groupName);
	} else {
	    log.debug("user " + user + " is not in group " + groupName);
	}

	log.debug(SecurityManager.class.getName() + ".isUserInRole()...END");
	return retVal;
    }

    /**
     * getGroup -- finds a group by searching metadata
     */
    private IdentityGroupInterface getGroup(String identityGroupName, UserContextInterface user) throws java.rmi.RemoteException, com.ralnoro.services.ServiceException {
	log.debug("< getGroup()");
	log.debug("incomming group name = " + identityGroupName);
	log.debug("_adminAuthGroupName = " + _adminAuthGroupName);
	log.debug("_analystAuthGroupName = " + _analystAuthGroupName);
	log.debug("_userAuthGroupName = " + _userAuthGroupName);

	IdentityGroupInterface retGroup = null;

	_crAdminGroup = (IdentityGroupInterface) SearchMetadataFacade.getObjectNamed(identityGroupName, user,
		"IdentityGroup");
	log.debug(SecurityManager.class.getName() + ".getGroup(identityGroupName, user).._crAdminGroup=" + _crAdminGroup);
	retGroup = _crAdminGroup;

	log.debug("> getGroup()");
	return retGroup;
    }

    /**
     * Method getMemberOfCreditRiskGroups: Given a user, finds out what Credit Risk identity groups the user is a member of. Returns an empty list if the
     * user is not a member of any Credit Risk identity groups
     */
    public List getMemberOfCreditRiskGroups(UserContextInterface user) throws java.rmi.RemoteException, com.ralnoro.services.ServiceException {
	log.debug(SecurityManager.class.getName() + ".getMemberOfCreditRiskGroups()...START");
	PersonInterface person;
	List allGroups = null;
	List crGroups = new ArrayList();
	IdentityGroupInterface group = null;
	String groupName = null;

	// get the user's person object
	log.debug("user name = " + user.getName());
	person = (PersonInterface) user.getPerson(); 
	if (person != null) {
	    allGroups = person.getIdentityGroups(); // get this user's groups
	    if (allGroups != null) {
		// now iterate through all allGroups looking for the Credit Risk groups this user is in
		Iterator it2 = allGroups.iterator();
		String identityGroupCrAdmin = "CreditRiskAdmin".toLowerCase();

		String identityGroupCrAnalyst = "CreditRiskAnalyst".toLowerCase();

		String identityGroupCrUser = "CreditRiskUser".toLowerCase();

		while (it2.hasNext()) {
		    group = (IdentityGroupInterface) it2.next();
		    groupName = group.getName().toLowerCase();
		    log.debug("group name = " + groupName);
		    // Prefix match after lower-casing, so both "CreditRiskAdmin" and "creditriskadmin_ABC"
		    // are kept. The elements are group objects, not names. The result is never null; it is
		    // empty when the person or its group list is missing.
		    if (groupName.startsWith(identityGroupCrAdmin) || groupName.startsWith(identityGroupCrAnalyst) || groupName.startsWith(identityGroupCrUser)) {
			crGroups.add(group);
		    }
		}
	    } else {
		// user is not a member of any groups
		log.debug("No groups found for user " + user.getName());

	    }
	} else {
	    log.debug("PersonInterface is null");
	}
	log.debug(SecurityManager.class.getName() + ".getMemberOfCreditRiskGroups()...END");
	return crGroups;
    }

    /**
     * getCreditRiskGroups 
     * Gets all the groups of the logged in user and returns the names
     * that are exactly CreditRiskAdmin, CreditRiskAnalyst or CreditRiskUser.
     */
    public List getCreditRiskGroups() throws java.rmi.RemoteException, com.ralnoro.services.ServiceException {
	log.debug(SecurityManager.class.getName() + ".getCreditRiskGroups()...START");
	List retVal = new ArrayList();

	UserContextInterface userContext = null;
	try {
	    userContext = getLoggedInUser();
	} catch (LoginException e) {
	    log.error("SecurityManager.getCreditRiskGroups() " + e.getMessage());
	    userContext = this.getUser();
	}

	log.debug(SecurityManager.class.getName() + ".getCreditRiskGroups().." + "userContext" + userContext);

	List groups = userContext.getGroups();
	log.debug(SecurityManager.class.getName() + ".getCreditRiskGroups().." + "groups size" + (groups != null ? groups.size() : 0));
	Iterator it = groups.iterator();

	String group = null;

	while (it.hasNext()) {
	    // if the group is a credit risk group, add it to the returned list group
	    group = (String) it.next();
	    log.debug(SecurityManager.class.getName() + ".getCreditRiskGroups()..group is " + group);
	    // Exact, case-sensitive names only. Entity groups such as "CreditRiskAdmin_ABC" are
	    // excluded here, unlike in getMemberOfCreditRiskGroups. Duplicates in the source list are
	    // kept.
	    if ("CreditRiskAdmin".equals(group) || "CreditRiskAnalyst".equals(group) || "CreditRiskUser".equals(group)) {
		retVal.add(group);
	    }

	}

	return retVal;
    }

    /**
     * Method eraseSerializedMemberVars clean it up for the garbage collector man
     */
    private void eraseSerializedMemberVars() {
	// Clears only the user ID, session key and theme flag; the cached user context, role and group
	// names are left as they are.
	_userID = null;
	_sessionKey = null;

	// ThemeController tranz members
	_themeFactoryInited = false;
    }

    /**
     * Method initUserThatHasBeenPassivated
     * @return boolean
     * @throws Exception
     */

    public boolean initUserThatHasBeenPassivated() throws Exception {
	log.debug(SecurityManager.class.getName() + ".initUserThatHasBeenPassivated()...START");
	boolean retVal = false;

	UserContextInterface privUser = getPrivilegedUserContext();

	// -----------------------------------------------------------------------------------------------------------------
	// Bind to the user context information from the previous user
	// (passivated)
	// -----------------------------------------------------------------------------------------------------------------
	SessionServiceInterface sessionService = Config.getSessionServiceInterface();
	// _sessionKey is set only by logonForeignUser. Without it the session cannot be found, and the
	// stored ID and key are cleared so the user must log in again.
	if (_sessionKey == null) {
	    log.warn(SecurityManager.class.getName() + ".initUserThatHasBeenPassivated() Session key is null - unable to reactivate passivated session - will require the user to re-login");
	    eraseSerializedMemberVars();
	    return false;
	}
	// The session is looked up by key under the privileged context.
	SessionContextInterface sessionContext = sessionService.getSessionContext(privUser, _sessionKey);
	UserContextInterface userContext = sessionContext.getUserContext();

	if (userContext != null) {
	    // user context should not be null - let's try to verify it
	    // exceptions are a possible result of this and should flag
	    // that few of the tranz objects could be restored
	    try {
		// test that the user name can be read
		userContext.getName();
		_omrUser = userContext;
		log.debug(SecurityManager.class.getName() + ".initUserThatHasBeenPassivated() bound to passivated user context for user: " + _omrUser.getName());
		retVal = true;
	    } catch (Exception exc) {
		retVal = false;
		eraseSerializedMemberVars();
		log.warn(SecurityManager.class.getName() + ".initUserThatHasBeenPassivated() Error calling getName on user context while trying to reactivate passivated session - will require the user to re-login");
		log.info(exc, exc);
	    }
	} else {
	    // user context should not be null - let them know that not all the
	    // tranz objects could be restored
	    retVal = false;
	    eraseSerializedMemberVars();
	    log.warn(SecurityManager.class.getName() + ".initUserThatHasBeenPassivated() Got a null user context from the session context while trying to reactivate passivated session - will require the user to re-login");
	}
	log.debug(SecurityManager.class.getName() + ".initUserThatHasBeenPassivated()...END");

	return retVal;

    }


    /**
     * Lists the member variables of this SecurityManager
     */
    @Override
    public String toString() {
	return new StringBuilder().append("[_omrUser=").append(_omrUser).append("];").append("[_userID=").append(_userID).append("];").append("[_sessionKey=")
		.append(_sessionKey)

		.append("];").append("[_systemGroupName=").append(_systemGroupName).append("];")

		.append("[_adminAuthGroupName=").append(_adminAuthGroupName).append("];").append("[_analystAuthGroupName=").append(_analystAuthGroupName)
		.append("];").append("[_userAuthGroupName=").append(_userAuthGroupName).append("];")

		.append("[_themeFactoryInited=").append(String.valueOf(_themeFactoryInited)).append("];")

		.append("[_webappContextParams=").append(_webappContextParams).append("];")
		
		.append("[softwareComponentUtil=").append(softwareComponentUtil).append("]")

		.toString();
    }
}
