package com.ralnoro.ets.creditrisk;

import com.ralnoro.ets.creditrisk.metadata.SearchMetadataFacade;
import com.ralnoro.ets.creditrisk.util.RbUtil;
import com.ralnoro.framework.themes.client.Theme;
import com.ralnoro.framework.themes.client.ThemeServiceInterface;
import com.ralnoro.portal.metadata.omr.OMRPortalProfile;
import com.ralnoro.preferences.SASProfileInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.IdentityGroupInterface;
import com.ralnoro.services.information.metadata.PersonInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.GlobalProfileInterface;
import com.ralnoro.services.user.ProfileInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.services.webapp.ServicesFacade;
import com.ralnoro.webapp.contextsharing.WebappContextParams;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.login.LoginException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Every field is transient, so serializing this object keeps none of its state. After
 * deserialization every reference is null and every flag is false, and the "undefined" initializer
 * of _groupName does not run.
 */
public class SecurityManager implements Serializable
{
    static Logger log = Logger.getLogger(SecurityManager.class);

    /**
     * The declaration order is the precedence used by checkGroupMembership. compareTo goes by
     * ordinal, so USER < ANALYST < ADMIN, and reordering the constants changes which role a user
     * in several groups receives.
     */
    private enum Group
    {
        USER, ANALYST, ADMIN
    };


    private transient UserContextInterface _privUser;
    private transient UserContextInterface _omrUser;

    private transient String _userID;
    private transient String _sessionKey;

    private transient WebappContextParams _webappContextParams;

    private transient SASProfileInterface _the_userProfile;

    private transient String _systemGroupName;
    private transient String _adminAuthGroupName;
    private transient String _analystAuthGroupName;
    private transient String _userAuthGroupName;

    /**
     * "undefined" matches none of the three auth group names, so isUserAuthorized stays false
     * until checkGroupMembership assigns a group.
     */
    private transient String _groupName = "undefined";
    
    private transient IdentityGroupInterface _crAdminGroup = null;
    private transient IdentityGroupInterface _crAnalystGroup = null;
    private transient IdentityGroupInterface _crUserGroup = null;

    private transient boolean _themeFactoryInited = false;
    
    /**
     * Filled by the first getSubGroupNames call and reused afterwards; later changes to the user's
     * groups are not seen.
     */
    private transient List _subGroups = null;

    /**
     * Null until logonForeignUser or initUserThatHasBeenPassivated succeeds.
     */
    public UserContextInterface getUser()
    {
        return _omrUser;
    }


    /**
     * Logs on the user handed over by the remote session service, using the
     * identity of the metadata domain.
     */
    public void logonForeignUser(HttpServletRequest request) throws Exception
    {
        log.debug("< logonForeignUser()");

        Config.getSessionServiceInterface();
    	// Only logons through a remote session service are accepted. Otherwise an exception
    	// without a message is thrown before any field changes.
    	if(!Config.isUsingRemoteSessionService())
            throw new Exception();
    	
        
        // This assigns _webappContextParams only when the request carries a session id. Without
        // one, the value left from an earlier call, or null, is read below.
        setWebappContextParams(request);

        SessionContextInterface sessCont = _webappContextParams.getSessionContext();

        log.debug("session context is " + sessCont);

        UserContextInterface portalUser = sessCont.getUserContext();

        log.debug("portalUser is " + portalUser.getName());
        log.debug("portalUser key is " + portalUser.getKey());
        log.debug("portalUser principals is " + portalUser.getPrincipals());
        log.debug("portalUser public creds is " + portalUser.getPublicCredentials());

        String username;
        String userPW;
        String userDomain = Config.getMetadataDomain();

        // The name and credential of the portal user's metadata-domain identity are used to log on
        // a new user context. The portal user context itself is not kept.
        UserIdentityInterface identity = portalUser.getIdentityByDomain(userDomain);

        username = identity.getPrincipal().toString();
        userPW = identity.getCredential().toString();

        UserServiceInterface userService = ServicesFacade.getUserService();
        userService.setGroupLoginEnabled(true);
        portalUser = userService.newUser (username, userPW, userDomain);
        // Set Locale
        GlobalProfileInterface gpi = ((GlobalProfileInterface)portalUser.getProfile());
        gpi.setLocale(request.getLocale());

        // A newly created user may have no session context. One is created and attached so the
        // session key can be read below.
        if(portalUser.getSessionContext() == null)
        {
            log.debug("Foreign user's session context is null.  Creating it.");
            SessionContextInterface sessCont2 = Config.getSessionServiceInterface().newSessionContext(portalUser);
            portalUser.setSessionContext(sessCont2);
        }

        // if we make it here we're fine
        _omrUser = portalUser;
        // _omrUser and _userID are assigned only after every call above has succeeded, so an
        // exception leaves the earlier logon state as it was.
        _userID = username;

        // initUserThatHasBeenPassivated uses this key later to find the session context again.
        _sessionKey = portalUser.getSessionContext().getEntityKey();

        log.debug("foreign user logged on:  " + _userID);
        log.debug("> logonForeignUser()");
    }

	/**
     * Set security preferences group.
     * 
     * @param crSession CreditRiskSession
     * @throws Exception
     */
    public void setGroupDetails(CreditRiskSession crSession) throws Exception
    {
        log
                .debug("< setGroupDetails");

        // Both non-null branches set the same three auth group names and differ only in where the
        // system group name comes from. When the system group is null, the names are set only if
        // the user's stored default entity is valid. Otherwise they keep their earlier values,
        // null on a fresh instance, and isUserAuthorized then finds no match.
        String systemGroupName = getSystemGroupName();

        log
                .debug("system group = " + systemGroupName);

        if (systemGroupName != null)
        {

            log
                    .debug("system group is not null ");

            if (systemGroupName.equals("main"))
            {
                log.debug("system group = main");
                setSystemGroupName("main");

                setAdminAuthGroupName("CreditRiskAdmin");
                setAnalystAuthGroupName("CreditRiskAnalyst");
                setUserAuthGroupName("CreditRiskUser");
            }
            else
            {
                log.debug("system group != main");
                setSystemGroupName(systemGroupName);

                setAdminAuthGroupName("CreditRiskAdmin");
                setAnalystAuthGroupName("CreditRiskAnalyst");
                setUserAuthGroupName("CreditRiskUser");
            }

        }
        else
        {
            log.debug("system group is null");

            UserOptionsManager userOptsManager = crSession.getUserOptionsManager();

            if (userOptsManager.isDefaultEntityValid(getLoggedInUserName()) == true)
            {

                log.debug("Using default group from user prefs.");

                // The preference is keyed by the login name trimmed and lower-cased, so " Name" is
                // looked up as "name".
                String defaultEntityName = userOptsManager.select("DEFAULT_SYSTEM_ID",
                        getLoggedInUserName().trim().toLowerCase());

                log.debug("default entity name = " + defaultEntityName);

                setSystemGroupName(defaultEntityName);

                setAdminAuthGroupName("CreditRiskAdmin");
                setAnalystAuthGroupName("CreditRiskAnalyst");
                setUserAuthGroupName("CreditRiskUser");                
            }

        }

        log
                .debug("> setGroupDetails");

    }    
    
	/**
	 * Checks the user's membership in the SAS Credit Risk entity groups.
	 * 
	 * @param crSession CreditRiskSession
	 * @return boolean true if user is a member of at least one SAS Credit Risk
	 *         entity, false otherwise
	 * @throws Exception
	 */
	public boolean checkEntityMembership(CreditRiskSession crSession)
			throws Exception
	{
		log
				.debug("< checkEntityMembership");

		boolean retVal = true;
		boolean authFail = false;

		// The subgroup list is cached, and the check fails only when the user matches no credit
		// risk group prefix at all.
		List groups = getSubGroupNames();

		String messageStr = null;

		// if there were no subgroups found, authentication fails
		if (groups.size() == 0)
		{
			log
					.debug("No entities for this user");

			authFail = true;

			messageStr = Config.getRB()
					.getString("errors.user.login.entity.fmt");
		}

		if (authFail)
		{
			crSession.put("authorizeFailure", messageStr);
			retVal = false;
		}

		// The SAS session is released on both outcomes, but not when an exception is thrown above.
		crSession.releaseSasSession();

		log
				.debug("> checkEntityMembership");

		return retVal;
	}

    /**
     * Checks the user's membership in the SAS Credit Risk groups.
     * 
     * @param crSession CreditRiskSession
     * @return boolean true if user is member of at least one SAS Credit Risk
     *         group, false otherwise
     * @throws Exception
     */
    public boolean checkGroupMembership(CreditRiskSession crSession)
            throws Exception
    {

        log
                .debug("< checkGroupMembership");

        boolean retVal = true;
        boolean authFail = false;

        // These are exact, case-sensitive names from the user context, and the same name may
        // appear more than once.
        List groups = getCreditRiskGroups();

        String currGroupStr;
        Iterator it = groups.iterator();

        String messageStr = null;

        // if the user wasn't in ANY groups, fail
        if (groups.size() == 0)
        {
            authFail = true;

            log
                    .debug("user not in any groups");

            messageStr = RbUtil
                    .getString(
                            Config.getRB(),
                            "errors.user.login.fmt",
                            "CreditRiskAdmin",
                            "CreditRiskAnalyst",
                            "CreditRiskUser");
        }

        else if (groups.size() == 1)
        {
            // if there was only one, set it right away
            log
                    .debug("user is in exactly one group");

            // A single group becomes the role directly, without ranking.
            _groupName = (String) it.next();
        }

        else
        {
            // user is in more than one group
            log
                    .debug("user is in more than one group");

            currGroupStr = null;

            Group currGroupEnum;
            // Ranking starts at the lowest group, and only a strictly higher group replaces the
            // current choice. A list made only of CreditRiskUser entries therefore leaves
            // _groupName as it was before this call. For example, [CreditRiskUser,
            // CreditRiskAdmin, CreditRiskAnalyst] gives CreditRiskAdmin: the admin entry compares
            // greater than USER, and the analyst entry then compares less than ADMIN.
            Group mostSignificantGroupEnum = Group.USER;

            int intVal;

            String userName = getLoggedInUserName();
            log
                    .debug("user name = " + userName);

            while (it.hasNext())
            {

                currGroupStr = (String) it.next();

                if (currGroupStr.equals("CreditRiskAdmin"))
                    currGroupEnum = Group.ADMIN;
                else if (currGroupStr.equals("CreditRiskAnalyst"))
                    currGroupEnum = Group.ANALYST;
                else
                    currGroupEnum = Group.USER;

                // compare the group to most significant one so far
                intVal = currGroupEnum.compareTo(mostSignificantGroupEnum);

                // if the group we're checking is more significant
                // then set that one as the group that the user
                // will have for this session
                if (intVal > 0)
                {
                    mostSignificantGroupEnum = currGroupEnum;
                    _groupName = currGroupStr;
                }
            }

        }

        if (authFail)
        {
            crSession.put("authorizeFailure", messageStr);
            retVal = false;
        }

        // The SAS session is released on both outcomes, after any failure message has been stored.
        crSession.releaseSasSession();

        log
                .debug("> checkGroupMembership");

        return retVal;
    }


    /**
     * getCreditRiskGroups
     * 
     * Get the user's list of "CreditRisk" groups as a list of strings.
     * 
     * @return List (list of String)
     */
    public List getCreditRiskGroups() throws RemoteException, ServiceException
    {
        List retVal = new ArrayList();

        UserContextInterface userContext = getUser();

        // Precondition: a user is logged on, since getUser() is null before logon. Matching is
        // exact and case-sensitive, unlike getMemberOfCreditRiskGroups, which lower-cases names
        // and matches by prefix. "creditriskadmin" and "CreditRiskAdmin_X" are not returned here.
        List groups = userContext.getGroups();
        
        Iterator it = groups.iterator();

        String group = null;
        
        while (it.hasNext())
        {
        	group = (String)it.next();
        	
        	if ( ("CreditRiskAdmin".equals(group)) ||
        			("CreditRiskAnalyst".equals(group)) ||
        			("CreditRiskUser".equals(group)) )
        			{
        			retVal.add(group);
        			}
        }

        return retVal;
    }


    /**
     * Clearing the name and key makes isUserPassivated and isThereAUserInThisSession return false,
     * so the next request needs a fresh logon.
     */
    private void eraseSerializedMemberVars()
    {
        _userID = null;
        _sessionKey = null;
        
        _themeFactoryInited = false;        
    }


	/**
	 * initUserThatHasBeenPassivated()
	 * 
	 * Initialize a user object that has been passivated.
	 */
	public boolean initUserThatHasBeenPassivated() throws Exception
	{
		log.debug("< initUserThatHasBeenPassivated");

		boolean retVal = false;

		// The privileged user is obtained, and logged on if not yet cached, before the session key
		// is checked. This happens even when the method then returns false.
		UserContextInterface privUser = getPrivilegedUserContext();

		SessionServiceInterface sessionService = Config.getSessionServiceInterface();
        SessionContextInterface sessionContext;
        UserContextInterface userContext;

        // The key is set only by logonForeignUser; it is null on a fresh or deserialized instance.
        if (_sessionKey == null)
        {
            log.warn("Session key is null - unable to reactivate passivated session - will require the user to re-login");
            this.eraseSerializedMemberVars();
            return false;
        }

        // The session context is looked up with the privileged user, by the key saved in
        // logonForeignUser.
        sessionContext = sessionService.getSessionContext(privUser, _sessionKey);
        
        userContext = sessionContext.getUserContext();

        if (userContext != null)
        {
            try
            {
                // just make sure we aren't getting an exception when
                // dealing with the user context that was returned
                // to us from the SAS session
                userContext.getName();
                _omrUser = userContext;
                log.debug("bound to passivated user context for user: " + _omrUser.getName());
                retVal = true;
            }
            catch (Exception exc)
            {
                retVal = false;
                // On failure the name and key are dropped, so isUserPassivated and
                // isThereAUserInThisSession no longer report a user.
                this.eraseSerializedMemberVars();
                log.warn("Error calling getName on user context while trying to reactivate passivated session - will require the user to re-login");
                log.info(exc, exc);
            }
        }
        else
        {
            retVal = false;
            this.eraseSerializedMemberVars();
            log.warn("Got a null user context from the session context while trying to reactivate passivated session - will require the user to re-login");
        }

        log.debug("> initUserThatHasBeenPassivated");

        return retVal;
	}




    /**
     * Logoff user. Destroys the session contexts and user contexts of the
     * logged in user and of the privileged user.
     * 
     * @return boolean - always false
     * @throws LoginException
     * @throws RemoteException
     */
    public boolean logoff() throws LoginException, RemoteException
    {
        // Passing false yields null instead of a LoginException when nobody is logged on, so
        // logoff can run in any state.
        UserContextInterface userContext = getLoggedInUser(false);

        if (userContext != null)
        {
            // Each destroy call has its own try block so one failure does not stop the rest. The
            // session context is destroyed before the user context it was taken from.
            try
            {
                SessionContextInterface sessionContext = getSessionContext();

                if (sessionContext != null)
                {
                    sessionContext.destroy();
                }
            }
            catch (Exception exc)
            {
                log.error(exc, exc);
            }
            try
            {
                userContext.destroy();
            }
            catch (Exception exc)
            {
                log.error(exc, exc);
            }
        }

        if (_privUser != null)
        {
            try
            {
                SessionContextInterface sessionContext = _privUser.getSessionContext();

                if (sessionContext != null)
                {
                    sessionContext.destroy();
                }
            }
            catch (Exception exc)
            {
                log.error(exc, exc);
            }

            try
            {
                _privUser.destroy();
            }
            catch (Exception exc)
            {
                log.error(exc, exc);
            }
        }
        return false;
    }

    /**
     * 
     * isUserAuthenticated
     * 
     * Check to see if the user in the session is logged on
     * (authenticated).
     * 
     * @return boolean - true if authenticated
     */
    public boolean isUserAuthenticated()
    {
        log.debug("< isUserAuthenticated");

        boolean retVal = false;

        if (_omrUser != null)
            retVal = true;

        log.debug("> isUserAuthenticated");

        return retVal;
    }

	/**
	 * 
	 * isUserPassivated
	 * 
	 * Check to see if the user in the session is passivated.
	 * 
	 * @return boolean - true if passivated
	 */
	public boolean isUserPassivated()
	{
		log.debug("< isUserPassivated");

		boolean retVal = false;
		String loggedInUserName = null;

		// Passivated means the user context is gone while the login name is still held.
		loggedInUserName = this.getLoggedInUserName();
		if ((_omrUser == null) && (loggedInUserName != null))
			retVal = true;

		log.debug("> isUserPassivated");

		return retVal;
	}

	/**
	 * 
	 * isThisTheUserInThisSession
	 * 
	 * Check to see if the user in the request is the same user that is already
	 * in the session state.
	 * 
	 * @return boolean - true if user in session state is the same as user in
	 *         request
	 */
	public boolean isThisTheUserInThisSession(HttpServletRequest request)
			throws RemoteException, ServiceException
	{
		log
				.debug("< isThisTheUserInThisSession");

		boolean retVal = false;

		// The request's session is resolved through a new WebappContextParams that is not stored.
		// A null result means the request carries no session, and the answer is false.
		SessionContextInterface sessionContextNewUser = getSessionContext(request);

		if (sessionContextNewUser != null)
		{

			UserContextInterface userContextNewUser = sessionContextNewUser
					.getUserContext();

			String userNameNewUser = userContextNewUser.getName();

			if (_omrUser != null)
			{

				String omrUserName = _omrUser.getName();

				log
						.debug("omrUserName = " + omrUserName);
				log
						.debug("userNameNewUser = " + userNameNewUser);

				// _omrUser contains valid user
				// this state can be reached in 2 ways:
				// 1. user passivated, then reactivated
				// 2. user already authenticated with valid user context
				if (omrUserName.equals(userNameNewUser))
				{
					retVal = true;
				}
				else
				{
					retVal = false;
				}
			}
			else
			{

				// _omrUser is null, but check to see of user name
				// is stored in session
				// if it is, this state can be reached in 2 ways:
				// 1. user passivated
				// 2. user in session had its ending
				String loggedInUserName = null;

				// The comparison uses the stored name as getLoggedInUserName returns it, with any
				// "@..." suffix and "...\" prefix removed.
				loggedInUserName = this.getLoggedInUserName();
				if (loggedInUserName != null)
				{
					if (loggedInUserName.equals(userNameNewUser))
						retVal = true;
					else
						retVal = false;
				}
			}
		}

		log
				.debug("> isThisTheUserInThisSession");

		return retVal;
	}

	/**
	 * 
	 * isThereAUserInThisSession
	 * 
	 * Check to see if there is a user in session.
	 * 
	 * @return boolean
	 */
	public boolean isThereAUserInThisSession()
	{
		log
				.debug("< isThereAUserInThisSession");

		boolean retVal = false;

		// _omrUser contains valid user
		// this state can be reached in 2 ways:
		// 1. user passivated, then reactivated
		// 2. user already authenticated with valid user context
		if (_omrUser != null)
			retVal = true;
		else
		{

			// _omrUser is null, but check to see of user name
			// is stored in session
			// if it is, this state can be reached in 2 ways:
			// 1. user passivated
			// 2. user in session had its ending
			String loggedInUserName = null;

			loggedInUserName = this.getLoggedInUserName();
			if (loggedInUserName != null)
				retVal = true;
		}

		log
				.debug("> isThereAUserInThisSession");

		return retVal;
	}

    /**
     * 
     * isThisAPfsSessionRequest
     * 
     * Check to see if this incoming request is a request with a pfs bip id in
     * the query string.
     * 
     * @return boolean - true if request has a pfs query parameter
     */
    public boolean isThisAPfsSessionRequest(HttpServletRequest request)
    {
        log.debug("< isThisAPfsSessionRequest");

        boolean retVal = false;

        // Only the parameter's presence matters; an empty value still counts.
        String bipId = request.getParameter("saspfs_sessionid");

        if (bipId != null)
            retVal = true;

        log.debug("> isThisAPfsSessionRequest");

        return retVal;
    }

    /**
     * 
     * isUserAuthorized
     * 
     * Check to see if the user in the session is authorized to logon
     * to the web application.
     * 
     * @return boolean - true if authorized
     */
    public boolean isUserAuthorized() throws Exception
    {

        log.debug("< isUserAuthorized");

        boolean retVal = false;

        // Only _groupName is compared against the auth group names. setGroupDetails must have set
        // those names and checkGroupMembership must have set _groupName first. On a fresh instance
        // the names are null and _groupName is "undefined", so the result is false.
        UserContextInterface userContext = getUser();

        if (isUserInRole(_adminAuthGroupName, userContext) ||
            isUserInRole(_analystAuthGroupName, userContext) ||
            isUserInRole(_userAuthGroupName, userContext))
        {
            retVal = true;
        }
        else
        {
            retVal = false;
        }

        log.debug("> isUserAuthorized");

        return retVal;
    }


	/**
	 * Return logged in user name.
	 * 
	 * @return String user name
	 */
	public String getLoggedInUserName()
	{
		log
				.debug("< getLoggedInUserName()");

		// A realm suffix is stripped first, then a domain prefix, so an id of the form
		// DOMAIN\name@realm becomes name. Only the first "@" and the first "\" count. The checks
		// use > 0, so a separator at position 0 is left in place and "@x" stays "@x". A null id
		// stays null.
		String userID = _userID;

		if ((_userID != null) && (_userID.indexOf("@") > 0))
		{
			userID = _userID.substring(0, _userID.indexOf("@"));
		}

		if ((userID != null) && (userID.indexOf("\\") > 0))
		{
			userID = userID.substring(userID.indexOf("\\") + 1);
		}

		log
				.debug("user name = " + userID);

		log
				.debug("> getLoggedInUserName()");

		return userID;
	}


	/**
	 * Return remote user from context
	 * 
	 * @return UserContextInterface
	 * @throws LoginException
	 */
	public UserContextInterface getLoggedInUser() throws LoginException
	{
		return getLoggedInUser(true);
	}


	/**
	 * Return remote user from context
	 * 
	 * @param throwException boolean flag to throw exception
	 * @return UserContextInterface
	 * @throws LoginException
	 */
	public UserContextInterface getLoggedInUser(boolean throwException)
			throws LoginException
	{
		log
				.debug("< getLoggedInUser()");

		UserContextInterface retVal = null;

		// When nobody is logged on, this throws if throwException is true and returns null
		// otherwise.
		if (_omrUser != null)
		{
			retVal = _omrUser;
		}
		else if (throwException)
		{
			throw new LoginException(Config.getRB().getString(
					"errors.user.not.logged.fmt"));
		}

		log
				.debug("> getLoggedInUser");

		return retVal;
	}

    /**
     * Returns the webapp context parameters.
     * 
     * @return WebappContextParams
     */
    public WebappContextParams getWebappContextParams()
    {
		return _webappContextParams;
	}

    /**
     * Check and get webapp context parameters from the request.
     * 
     * @param request HttpServletRequest
     * @throws RemoteException
     * @throws ServiceException
     */
    private void setWebappContextParams(HttpServletRequest request)
            throws RemoteException, ServiceException
    {

        log.debug("< setWebappContextParams()");
        log.debug("query string is " + request.getQueryString());
        log.debug("Getting user service interface");
        ServicesFacade.getUserService(); // make sure sas services are up
        log.debug("Getting priv user id");
        // The privileged user must exist before the params are built, because they are constructed
        // with it.
        UserContextInterface uc = getPrivilegedUserContext();
        WebappContextParams params = new WebappContextParams(uc, request, true);

        log.debug("params session id is " + params.getSessionId());

        if (params.getSessionId() != null)
        {
            // returning from the portal with a session id
            this._webappContextParams = params;
        }

        log.debug("> exit setWebappContextParam()");
    }

    /**
     * setSystemGroupName
     * 
     * @param systemGroupName String - system group to set
     */
    public void setSystemGroupName(String systemGroupName)
    {
        log.debug("< setSystemGroupName()");

        _systemGroupName = systemGroupName;

        log.debug("system group name = " + _systemGroupName);

        log.debug("> setSystemGroupName()");
    }

    /**
     * getSystemGroupName
     * 
     * @return String - the system group name
     */
    public String getSystemGroupName()
    {
        return _systemGroupName;
    }

    /**
     * setAdminAuthGroupName
     * 
     * @param adminAuthGroupName String - Admin auth group to set
     */
    private void setAdminAuthGroupName(String adminAuthGroupName)
    {

        log.debug("< setAdminAuthGroupName()");

        _adminAuthGroupName = adminAuthGroupName;

        log.debug("admin auth group name = " + _adminAuthGroupName);

        log.debug("> setAdminAuthGroupName()");
    }

    /**
     * getAdminAuthGroupName
     * 
     * @return String - the admin auth group name
     */
    public String getAdminAuthGroupName()
    {
        log.debug("< getAdminAuthGroupName()");

        log.debug("admin auth group name = " + _adminAuthGroupName);

        log.debug("> getAdminAuthGroupName()");

        return _adminAuthGroupName;
    }

    /**
     * setAnalystAuthGroupName
     * 
     * @param analystAuthGroupName String - Analyst auth group to set
     */
    private void setAnalystAuthGroupName(String analystAuthGroupName)
    {
        _analystAuthGroupName = analystAuthGroupName;
    }

    /**
     * getAnalystAuthGroupName
     * 
     * @return String - the analyst auth group name
     */
    public String getAnalystAuthGroupName()
    {
        log.debug("< getAnalystAuthGroupName()");

        log.debug("analyst auth group name = " + _analystAuthGroupName);

        log.debug("> getAnalystAuthGroupName()");

        return _analystAuthGroupName;
    }

    /**
     * setUserAuthGroupName
     * 
     * @param userAuthGroupName String - User auth group to set
     */
    private void setUserAuthGroupName(String userAuthGroupName)
    {
        _userAuthGroupName = userAuthGroupName;
    }

    /**
     * getUserAuthGroupName
     * 
     * @return String - the user auth group name
     */
    public String getUserAuthGroupName()
    {
        log.debug("< getUserAuthGroupName()");

        log.debug("user auth group name = " + _userAuthGroupName);

        log.debug("> getUserAuthGroupName()");

        return _userAuthGroupName;
    }
    
    /**
     * getSessionContext.
     * 
     * @return SessionContextInterface
     * @throws LoginException
     * @throws RemoteException
     */
    public SessionContextInterface getSessionContext() throws LoginException, RemoteException
    {
        log.debug(">>>>>>>>>Entering getSessionContext");
        
        SessionContextInterface sessCont = null;

        log.debug("Getting session context from logged in user");

        // This throws LoginException when nobody is logged on, and returns null when the logged-on
        // user has no session context.
        if (_omrUser != null)
        {
            sessCont = _omrUser.getSessionContext();
        }
        else
        {
            throw new LoginException(Config.getRB().getString("errors.user.not.logged.fmt"));
        }

        log.debug("<<<<<<<<<Exiting getSessionContext");

        return sessCont;
    }

    /**
     * Get SessionContext for the user populated within this request.
     * 
     * @return SessionContextInterface for the user in this request.
     */
    public SessionContextInterface getSessionContext(HttpServletRequest request)
            throws RemoteException, ServiceException
    {

        log.debug("< getSessionContext(request)");

        // Working with a new user
        UserContextInterface uc = getPrivilegedUserContext();

        // The params are built fresh on each call and not stored, so the current
        // _webappContextParams is left unchanged.
        WebappContextParams paramsForNewUser = new WebappContextParams(uc, request, true);

        SessionContextInterface sessionContextNewUser = paramsForNewUser.getSessionContext();

        log.debug("> getSessionContext(request)");

        return sessionContextNewUser;
    }

	/**
	 * Get privileged user object. Use the priv user name and password to get the
	 * privileged user.
	 * 
	 * @return UserContextInterface
	 * @throws RemoteException
	 * @throws ServiceException
	 */
	public UserContextInterface getPrivilegedUserContext() throws RemoteException,
			ServiceException
	{

		log.debug(">>>>>>>>>Entering getPrivilegedUserContext");

		// The privileged user is logged on once per instance and then reused. Because the field is
		// transient, it is logged on again after deserialization.
		if (_privUser != null)
		{
			log.debug("<<<<<<<<<Exiting getPrivilegedUserContext");

			return _privUser;
		}

	  String domain = Config.getMetadataDomain();
		String username = Config.getPrivUserID();
		String password = Config.getPrivPassword();

		log.debug("Priv user id: " + username);

		UserServiceInterface userService = ServicesFacade.getUserService();

		userService.setGroupLoginEnabled (true);
		
		// Get the privleged user
		_privUser = userService.newUser (username, password, domain);

		log.debug("_privUser is " + _privUser);
		log.debug("_privUser.getName is " + _privUser.getName());
        log.debug("_privUser.getKey is " + _privUser.getKey());

		// no session context so create necessary resources
		if (_privUser.getSessionContext() == null)
		{
			log.debug("Privileged user's session context is null.  Creating it.");
			SessionContextInterface sessCont = ServicesFacade.getSessionService().newSessionContext(_privUser);
			_privUser.setSessionContext(sessCont);
		}

		log.debug("<<<<<<<<<Exiting getPrivilegedUserContext");

		return _privUser;
	}

    /**
     * isUserInRole check to see if the logged on user is in the
     * incoming role.
     * 
     * @return boolean (true if user is in role)
     */
    public boolean isUserInRole(String groupName, UserContextInterface user) 
        throws RemoteException, ServiceException
    {
        
        log.debug("< isUserInRole()");
        
        boolean retVal = false;
        
        log.debug("check for membership in " + ":" + groupName + ".");

        //  Get this users current role
        if (_groupName != null)
        {
            log.debug("users current role is " + _groupName);

            if (_groupName.equals(groupName))
            {
                retVal = true;
            }
        }            
                        
        if (retVal)
        {
            log.debug("user " + user.getName() + " is in group " + groupName);
        }
        else
        {
            log.debug("user " + user.getName() + " is not in group " + groupName);
        }
        
        log.debug("> isUserInRole()");
        
        return retVal;
    }


	/**
	 * getGroup
	 * 
	 * Returns the proper IdentityGroupInterface based on incoming identity
	 * group name
	 * 
	 * @param identityGroupName String - system group name to check
	 * @return IdentityGroupInterface
	 */
	private IdentityGroupInterface getGroup(String identityGroupName, UserContextInterface user)
			throws RemoteException, ServiceException
	{
		log.debug("< getGroup()");

        log.debug("incomming group name = " + identityGroupName);
        log.debug("_adminAuthGroupName = " + _adminAuthGroupName);
        log.debug("_analystAuthGroupName = " + _analystAuthGroupName);
        log.debug("_userAuthGroupName = " + _userAuthGroupName);
        
        IdentityGroupInterface retGroup = null;

        // Whichever name is passed, the group found is stored in _crAdminGroup and also returned.
        _crAdminGroup =
            (IdentityGroupInterface)SearchMetadataFacade.
            getObjectNamed(identityGroupName, user, "IdentityGroup");
        
        retGroup = _crAdminGroup;

		log.debug("> getGroup()");

		return retGroup;
	}


    /**
     * getMemberOfCreditRiskGroups
     * 
     * Using the PersonInterface object provided, get the user's membership in all
     * credit risk groups, and return a list of these new group objects
     * 
     * 
     * @param    user UserContextInterface - the user object to check
     * @return   List - a list of the credit risk group objects
     */
    public List getMemberOfCreditRiskGroups(UserContextInterface user) throws RemoteException, ServiceException
    {
        log.debug("< getMemberOfCreditRiskGroups()");
        log.debug("user name = " + user.getName());

    	List allGroups = null;
        // This never returns null. An empty list comes back when the user has no person or no
        // groups.
        List crGroups = new ArrayList();

        PersonInterface person = (PersonInterface) user.getPerson();

        if (person != null)
        {
            allGroups = person.getIdentityGroups();

            if (allGroups != null)
            {
                IdentityGroupInterface group = null;
                Iterator it2 = allGroups.iterator();
                String groupName = null;
                
                String identityGroupCrAdmin = "CreditRiskAdmin".toLowerCase();
                String identityGroupCrAnalyst = "CreditRiskAnalyst".toLowerCase();
                String identityGroupCrUser = "CreditRiskUser".toLowerCase();
                
                while (it2.hasNext())
                {
                	group = (IdentityGroupInterface)it2.next();
                	groupName = group.getName().toLowerCase();
                	log.debug("group name = " + groupName);
                	// This is a case-insensitive prefix match, so subgroups such as
                	// CreditRiskUser_PerformancePanel are kept as well as the plain groups.
                	if ((groupName.startsWith(identityGroupCrAdmin)) ||
                			(groupName.startsWith(identityGroupCrAnalyst)) ||
                			(groupName.startsWith(identityGroupCrUser))
                				)
                	
                	{
                		
                   		crGroups.add(group);
                		
                	}
                	
                }
                
                
            }
            else
            {
                log.debug("No groups found for user " + user.getName());
            }
        }
        else
        {
            log.debug("PersonInterface is null");
        }

        log.debug("> getMemberOfCreditRiskGroups()");

        return crGroups;
    }

    /**
     * getSubGroupNames
     * 
     * Gets the name of the subgroup for a member-of credit risk group.  Example: CreditRiskUser_PerformancePanel
     * The plain credit risk groups count as subgroup "main".
     * 
     * 
     * @return   List - a (String) list of the subgroup names (like PerformancePanel)
     * @throws   RemoteException, ServiceException 
     */
    public List getSubGroupNames() throws RemoteException, ServiceException, LoginException
    {
        log.debug("< getSubGroupNames()");

    	List subGroups = null;

    	// The first result is cached in _subGroups and returned on every later call, even if
    	// getUser() has changed since.
    	if (_subGroups != null) {
            subGroups = _subGroups; 
        } else {
            subGroups = new ArrayList();
            List crGroups = getMemberOfCreditRiskGroups(getUser());

            IdentityGroupInterface group = null;
            Iterator it2 = crGroups.iterator();
            String groupName = null;
            int beginIndex = -1;

            String token = "_";

            String identityGroupCrAdmin = "CreditRiskAdmin".toLowerCase();
            String identityGroupCrAnalyst = "CreditRiskAnalyst".toLowerCase();
            String identityGroupCrUser = "CreditRiskUser".toLowerCase();
            
            while (it2.hasNext()) {
            	group = (IdentityGroupInterface)it2.next();
            	groupName = group.getName();

            	log.debug("group name = " + groupName);
            	
            	// Search for the _ in group name; the text after it is
            	// the subgroup name.
            	beginIndex = groupName.indexOf(token);
            	
            	String subGroupName = null;
            	
            	// A plain group, matched exactly in any case, contributes "main" once.
            	if( groupName.toLowerCase().equals(identityGroupCrAdmin) ||
            		groupName.toLowerCase().equals(identityGroupCrAnalyst) ||
            		groupName.toLowerCase().equals(identityGroupCrUser))
            	{
            	    if( !subGroups.contains("main") )
            	    {
            	        subGroups.add("main");
            	    }
            	}

            	// Everything after the first "_" is the subgroup, with its case kept.
            	// "CreditRiskUser_PerformancePanel" has "_" at index 14 and yields
            	// "PerformancePanel", and "CreditRiskAdmin_A_B" yields "A_B". A prefixed name
            	// without "_", such as "CreditRiskUsers", adds nothing. A subgroup shared by
            	// several roles is added once.
            	if (beginIndex != -1)
            	{

            	    subGroupName = groupName.substring(beginIndex+=token.length());
            	    
        			if( !subGroups.contains(subGroupName) )
        			{
        				subGroups.add(subGroupName);
        			}
            	}
            }
            _subGroups = subGroups;
        }
        log.debug("> getSubGroupNames()");

        return subGroups;
    }
    
    
	/**
	 * Reads the SASProfileInterface from the user properties profile
	 * 
	 * @param user
	 * @return SASProfileInterface
	 * @throws RemoteException
	 */
	public SASProfileInterface getPortalProfileForUser(UserContextInterface user)
			throws RemoteException
	{
		log
				.debug("< getPortalProfileForUser");

		SASProfileInterface portalProfile = null;

		ProfileInterface sasProfile = null;

		// Check to see if the cached _the_userProfile is not null. If it is not
		// then it has already been constructed, return it.
		if (_the_userProfile != null)
		{
			log
					.debug("> getPortalProfileForUser");

			return _the_userProfile;
		}

		// Else load the portal profile for the first time for this user.
		try
		{
			ProfileInterface profile = user.getProfile();

			sasProfile = profile.getProfile("SAS");

			log
					.debug("Successfully loaded SAS profile");
		}
		catch (ServiceException e)
		{
			log
					.debug(e
							.getMessage());

			// A missing SAS profile cannot be recovered here, so the ServiceException is rethrown
			// as a RemoteException carrying its message.
			throw new RemoteException(
					RbUtil
							.getString(
									Config
											.getRB(),
									"errors.load.sas.profile.fmt",
									e
											.getMessage()));
		}

		try
		{
			portalProfile = (SASProfileInterface) sasProfile
					.getProfile("Portal");

			log
					.debug("Successfully loaded Portal profile");
		}
		catch (ServiceException se)
		{

			// Portal profile is not created yet
			// try to create portal profile instance
			try
			{
				ProfileInterface profileInterface = new OMRPortalProfile(
						"Portal");

				sasProfile.createSubprofile(profileInterface);

				portalProfile = (SASProfileInterface) profileInterface;

				sasProfile.addProfile("Portal", portalProfile, true);

			}
			catch (ServiceException ex)
			{
				log
						.debug(ex
								.getMessage());
			}

		}

		_the_userProfile = portalProfile;

		log.debug("> getPortalProfileForUser");

		return portalProfile;
	}
	
	/**
	 * Returns the image location of the logged in user's theme, ending in "/".
	 * 
	 * @param request
	 * @return String
	 * @throws Exception
	 */
	public String getThemeImageLocation(HttpServletRequest request) throws Exception {
		// Requires a logged-on user; getLoggedInUser() throws LoginException otherwise.
		Theme theme = getThemeForUser(getLoggedInUser(), request);
		
    log.debug("URIPath for theme for user " + getLoggedInUserName() + " is " + theme.getURIPath());    		
		String path = theme.getFullPath("IMAGE");    		

		log.debug("image FullPath for theme for user " + getLoggedInUserName() + " is " + path);
		
		// A trailing "/" is ensured so callers can append a file name; "themes/a/images" becomes
		// "themes/a/images/".
		if (!path.endsWith("/")) {
			path += "/";
		}
		
		return path;
	}

	/**
	 * Returns the style location of the logged in user's theme, ending in "/".
	 * 
	 * @param request
	 * @return String
	 * @throws Exception
	 */
	public String getThemeStyleLocation(HttpServletRequest request) throws Exception {
		Theme theme = getThemeForUser(getLoggedInUser(), request);
		
    log.debug("URIPath for theme for user " + getLoggedInUserName() + " is " + theme.getURIPath());    		
		String path = theme.getFullPath("STYLE");    		
		
		log.debug("style FullPath for theme for user " + getLoggedInUserName() + " is " + path);

		// The same trailing-slash rule applies as for the image location.
		if (!path.endsWith("/")) {
			path += "/";
		}
		
		return path;
  }

	/**
	 * Returns the theme from the user's portal profile, or the default theme.
	 * 
	 * @param user
	 * @param request
	 * @return Theme
	 * @throws Exception
	 */
	public final Theme getThemeForUser(UserContextInterface user, HttpServletRequest request)
			throws Exception
	{
		log
				.debug("< getTheme()");

		SASProfileInterface profile = getPortalProfileForUser(user);

		String themeName = null;
		
		// getSession() creates an HTTP session when the request has none.
		ServletContext servletContext = request.getSession().getServletContext();
		
		// This throws IllegalStateException when no root web application context is registered for
		// the servlet context.
		WebApplicationContext ctx =	WebApplicationContextUtils.getRequiredWebApplicationContext( servletContext );
	  
	  
		ThemeServiceInterface themeService = (ThemeServiceInterface)ctx.getBean("themeService");
		
		Theme theme = null;
		
		if (themeService != null )		
		{
			if(profile != null )
			{
				themeName = profile.getTheme();
	
				// If we cannot find the theme they used before, fall back to the
				// default theme
				if (!themeService.getThemeNames().contains(themeName))
				{
					log.debug("Theme name " + themeName
							+ " is not valid - using default theme instead.");
	
					themeName = "default";
				}
			}
			else
			{
				themeName = "default";
			}
	
			log
					.debug("theme name = " + themeName);
	
			theme = themeService.getTheme(themeName);
	
			// No theme found, not even the default one
			if (theme == null)
			{
				throw new Exception(Config
						.getRB().getString("errors.user.theme_default.fmt"));
			}
	
			log
					.debug("> getTheme()");
		}
		else
		{
			throw new Exception(Config
					.getRB().getString("errors.user.theme_default.fmt"));
		}
	
		return theme;
	}
}
