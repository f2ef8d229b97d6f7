package com.ralnoro.ets.creditrisk.helper;

import com.ralnoro.ets.creditrisk.BatchCRiskMLogFile;
import com.ralnoro.ets.creditrisk.SetupAnalyst;
import com.ralnoro.ets.creditrisk.StoredProcessResultList;
import com.ralnoro.ets.creditrisk.StoredProcessRunList;
import com.ralnoro.ets.creditrisk.dao.ApplicationDAO;
import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.ets.creditrisk.exception.CRMBExceptionCode;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnectionFactory;
import com.ralnoro.ets.creditrisk.service.IOMFileService;
import com.ralnoro.ets.creditrisk.util.FileType;
import com.ralnoro.ets.creditrisk.util.MetadataAccessUtil;
import com.ralnoro.ets.creditrisk.util.RbUtil;
import com.ralnoro.ets.creditrisk.util.SASWIPServicesFacade;
import com.ralnoro.ets.creditrisk.util.UserCapabilities;
import com.ralnoro.ets.creditrisk.vo.ConfigurationVO;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.servlet.tbeans.form.html.CheckBox;
import com.ralnoro.svcs.streaming.client.BinaryStreamServiceInterface;
import com.ralnoro.svcs.streaming.client.types.ReadBytes;
import com.ralnoro.svcs.streaming.client.types.ReadBytesResponse;
import com.ralnoro.svcs.streaming.client.types.StreamOpenModeType;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.FilerefServiceInterface;
import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.AssignFileref;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.swing.DefaultComboBoxModel;

import org.apache.log4j.Logger;

/**
 * Primary interface for Application Management Business activity.
 * 
 * @see ApplicationManager
 */


public class ApplicationServiceFacade {

	/**
	 * Source of workspace connections; setUserDisplayPrefernces, createUserEnv, loadBinaryFile and
	 * getPortFolioDate close the connection they obtain in a finally block.
	 */
	private WorkspaceConnectionFactory workspaceConnectionFactory;
	/**
	 * Facade used for the logged-in user's names and context, group and subgroup lookups, resource
	 * bundles, URLs, theme locations and software component properties.
	 */
	private SASWIPServicesFacade sasWIPServicesFacade;
	/**
	 * Holds per-user flags (admin, analyst, master mode, the readiness flags) that this class both
	 * reads and writes, and is also placed in the session during checkInitialConfiguration.
	 */
	private ApplicationManager applicationManager;
	/**
	 * Session attribute store into which this class writes user names, preferences, flags and the
	 * cached view models; most state produced here lives in it rather than in fields.
	 */
	private RegulatoryRiskSession regulatoryRiskSession;
	private IOMFileService iomFileService;
	/**
	 * Static, so the properties loaded by getMetaDataProperties are shared by every instance until
	 * setMetaDataPropertiesNull clears them.
	 */
	private static Properties metaDataProperties;
	/**
	 * Data access object for user environments, entity environments, preferences, configurations
	 * and single-value queries.
	 */
	private ApplicationDAO applicationDAO;
	

	/**
	 * Number of bytes requested per read in loadBinaryFile.
	 */
	private static final int _chunkSize = 8192;
	private static Logger log = Logger.getLogger(ApplicationServiceFacade.class);

	/**
	 * Used to set Workspace Connection Factory
	 * @param workspaceConnectionFactory
	 */
	public void setWorkspaceConnectionFactory(
			WorkspaceConnectionFactory workspaceConnectionFactory) {
		this.workspaceConnectionFactory = workspaceConnectionFactory;
	}

	/**
	 * Used to set Application Data Access Object
	 * @param applicationDAO
	 */
	public void setApplicationDAO(ApplicationDAO applicationDAO) {
		log.debug("ApplicationServiceFacade.setApplicationDAO()....applicationDAO="+applicationDAO);
		this.applicationDAO = applicationDAO;
	}
	
	/**
	 * Used to set IOM File Services
	 * @param iomFileService
	 */
	public void setIomFileService(IOMFileService iomFileService) {
		this.iomFileService = iomFileService;
	}
	

	/**
	 * Used to set SAS WIP Services Facade
	 * @param sasWIPServicesFacade
	 */
	public void setSasWIPServicesFacade(SASWIPServicesFacade sasWIPServicesFacade) {
		this.sasWIPServicesFacade = sasWIPServicesFacade;
	}

	/**
	 * Used to set Regulatory Risk session obejct
	 * @param regulatoryRiskSession
	 */
	public void setRegulatoryRiskSession(RegulatoryRiskSession regulatoryRiskSession) {
		this.regulatoryRiskSession = regulatoryRiskSession;
	}
	
	/**
	 * Returns Application Manger
	 * @return
	 */
	public ApplicationManager getApplicationManager(){
		return applicationManager;
	}
	
	/**
	 * This method returns true if user has setup environment done
	 *  
	 * @param entityName
	 * @return
	 */
	public boolean doesUserEnvExist(String entityName){
		// Uses the truncated user name, so the check runs against the shortened name rather than
		// the full login name.
		String loggedInUserName = getTruncatedUserName();
		return doesUserEnvExist(entityName, loggedInUserName);
	}

	/**
	 * 
	 * This method returns true if user has setup environment done
	 * given a user name
	 *  
	 * @param entityName
	 * @param userName
	 * @return
	 */
	public boolean doesUserEnvExist(String entityName, String userName){
		log.debug("ApplicationServiceFacade.doesUserEnvExist()");
		// The whole answer comes from the DAO; only a debug line is added here.
		return applicationDAO.doesUserEnvExist(entityName, userName);
	}
	
	/**
	 * This method returns true if the given entity name is present in file system
	 * 
	 * @param entityName
	 * @return
	 */
	public boolean doesEntityEnvExist(String entityName){
		log.debug("ApplicationServiceFacade.doesEntityEnvExist()");
		return applicationDAO.doesEntityEnvExist(entityName);
	}
	
	/**
	 * Same as {@link #doesEntityEnvExist(String)}
	 * @param entityName
	 * @return
	 */
	public boolean doesMainEntityExist(String entityName) {
		// Kept as a separate name for callers such as checkInitialConfiguration; behaviour is
		// identical to doesEntityEnvExist.
		return doesEntityEnvExist(entityName);
	} 
	
	
	/**
	 * This method returns true if logged in user belongs to any of the entity group (for ex: UK, Main, AUS)
	 * @return
	 */
	public boolean checkEntityMembership() {
		// A null list and an empty list both count as no entity membership; any subgroup at all
		// gives true.
		List subGroupNames = sasWIPServicesFacade.getSubGroupNames();
		return (subGroupNames != null && subGroupNames.size() > 0);
	}
	
	/**
	 * This method check if the there is enry in database for the given user name. if it is not present 
	 * create one entry with the default values
	 * 
	 */
	public void checkAndSetUserPreferences() {
		try{
			// Passes the truncated user name to the DAO, so the preferences row is keyed by the
			// shortened name.
			String truncatedUserName = sasWIPServicesFacade.getTruncatedUserName();
			applicationDAO.putIfAbsentUserPrefsData(truncatedUserName);
		}catch (Exception e) {
			// Failures are logged and not rethrown, so a failed preferences insert does not stop
			// checkInitialConfiguration from continuing.
			log.error("ApplicationServiceFacade.checkAndSetUserPreferences() exception message="+e.getMessage());
		}
	}
	
	/**
	 * This method returns true if there is valid licence for the given application name
	 * 
	 * @param applicationName
	 * @return
	 * @throws Exception
	 */
	public boolean checkLicence(String applicationName) throws Exception {
		return sasWIPServicesFacade.checkLicence(applicationName);
	}
	

	
	/**
	 * Set the group details (UK: CreditRiskAdmin) in session
	 * @param session
	 * @throws Exception 
	 */
	private void setUpGroupDetails(HttpSession session) throws Exception {
		// Delegates to the manager, which receives the HTTP session rather than the regulatory
		// risk session.
		applicationManager.setGroupDetails(session);
	}
	
	/**
	 * Checks that the logged in user belongs to the application groups and to an entity,
	 * sets up the user preferences in session and checks that the entity environment exists.
	 * Returns an error code on failure, null otherwise.
	 * 
	 * @param request
	 * @param session
	 * @return
	 * @throws Exception
	 */
	public String checkInitialConfiguration(HttpServletRequest request, HttpSession session) throws Exception {
		// Runs first so the static property holders are populated before the remaining login
		// checks execute.
		initSetupAnalyst();
		log.debug("com.ralnoro.ets.creditrisk.helper.ApplicationServiceFacade.checkInitialConfiguration()...START");
		String loggedINUserName = sasWIPServicesFacade.getLoggedInUserName();
		String truncatedUserName = sasWIPServicesFacade.getTruncatedUserName();
		// Both forms of the name are kept: the original under "loggedInUserNameOrg" and the
		// truncated one under "loggedInUserName", which checkAndSetDefaultUserMode later reads to
		// build a table name.
		regulatoryRiskSession.setAttribute("loggedInUserNameOrg", loggedINUserName);
		regulatoryRiskSession.setAttribute("loggedInUserName", truncatedUserName);
		
		
		UserContextInterface loggedInUserContextInterface = sasWIPServicesFacade.getLoggedInUserContextInterface();
		regulatoryRiskSession.setAttribute("loggedInUserContext", loggedInUserContextInterface);

		// A user outside the application groups gets this code back at once, and none of the
		// entity, preference or mode attributes are set.
		boolean authorizedMember = sasWIPServicesFacade.isUserMemberOfApplicationGroups();
		if (!authorizedMember) {
			return "ERROR_NOT_AUTHORISED_TO_CRISK_GROUPS"; 
		} else {
			boolean userBelongsToEntity = false;
			List subGroupNames  = sasWIPServicesFacade.getSubGroupNames(); 
			// Same membership rule as checkEntityMembership: a null or empty subgroup list means
			// the user belongs to no entity.
			userBelongsToEntity = subGroupNames != null && subGroupNames.size() > 0;

			// Locale comes from the session wrapper first and from a "locale" attribute second; it
			// can still be null here and is passed on to getResourceBundle as is.
			Locale locale = regulatoryRiskSession.getLocale();
			if (locale == null) {
				locale = (Locale)regulatoryRiskSession.getAttribute("locale");
			}
			log.warn("ApplicationServiceFacade.checkInitialConfiguration()locale="+locale);
			if (!userBelongsToEntity) {
				// The localized text is stored so the view can show why the login was refused.
				String authFailureMsg = getResourceBundle(locale).getString("errors.user.login.entity.txt");
				regulatoryRiskSession.setAttribute("authorizeFailure", authFailureMsg);
				return "ERROR_NOT_BELONGS_TO_ENTITY"; 
			} 

			// Order matters: the preferences row is ensured first, setUserDisplayPrefernces then
			// reads the user's defaults and fills "sessionUserMode", and
			// checkAndSetDefaultUserMode reads that attribute afterwards.
			checkAndSetUserPreferences();
			setUpGroupDetails(session);

			setUserDisplayPrefernces(truncatedUserName);


			// Must follow setUserDisplayPrefernces because it reads "sessionUserMode", which that
			// call fills when it is missing.
			checkAndSetDefaultUserMode(loggedInUserContextInterface);

			// make entry for both logged in user name and truncated user name 

			Map<String, String> sessionUser = MetadataAccessUtil.getSessionUser();
			String userMode = regulatoryRiskSession.getAttributeString("sessionUserMode");
			String configset = regulatoryRiskSession.getAttributeString("wizUserOptsConfigSet");

			String regContext = regulatoryRiskSession.getAttributeString("wizUserOptsRegulatoryContext");
			String sysId = (String)regulatoryRiskSession.getAttribute("wizUserOptsEntity");

			// A missing entity and the literal text "null" are both replaced by "MAIN".
			if (sysId == null || "null".equalsIgnoreCase(sysId)) {
				sysId = "MAIN";
			}
			// A missing regulatory context falls back to the configuration set value and is
			// written back so later readers find it.
			if (regContext == null) {
				log.warn("ApplicationServiceFacade.checkInitialConfiguration() regContext was null in session");
				regContext = configset;
				regulatoryRiskSession.setAttribute("wizUserOptsRegulatoryContext", regContext);
			}
			// Format is entity,mode,configset,context; for example sysId "MAIN", mode "master",
			// configset "C1" and context "C1" give "MAIN,master,C1,C1".
			String sessionUserValue = sysId + "," + userMode+","+configset+","+regContext;
			// The same value is stored under the full login name and under the formatted truncated
			// name, so lookups by either form succeed.
			sessionUser.put(sasWIPServicesFacade.getLoggedInUserName(), sessionUserValue);
			sessionUser.put(SetupAnalyst.formatUserName(truncatedUserName), sessionUserValue);
			MetadataAccessUtil.setSessionUser(sessionUser);

			// The entity chosen for this session comes from the HTTP session's "CURR_ENTITY" and
			// overwrites "wizUserOptsEntity"; the sysId used above was read before this overwrite.
			String systemGroupName = (String)session.getAttribute("CURR_ENTITY");
			regulatoryRiskSession.setAttribute("wizUserOptsEntity", systemGroupName);
			regulatoryRiskSession.setAttribute("systemGroupName", systemGroupName);
			log.debug("ApplicationServiceFacade.checkInitialConfiguration()..systemGroupName="+systemGroupName);

			// A missing "doesEntityExist" attribute counts as false, so the DAO check below runs
			// on the first login.
			Object mainEntityExistObj = regulatoryRiskSession.getAttribute("doesEntityExist");
			boolean mainEntityExist = (mainEntityExistObj != null ? (Boolean)mainEntityExistObj : false) ;
			log.debug("ApplicationServiceFacade.checkInitialConfiguration()mainEntityExist="+mainEntityExist);
			// Only a cached TRUE skips the DAO lookup; a cached FALSE is checked again on every
			// call.
			if (!Boolean.TRUE.equals(mainEntityExist)) {
				mainEntityExist = doesMainEntityExist(systemGroupName);
				if(!mainEntityExist) {
					String authorizeWarning;
					// The warning is the raw "CURR_ENTITY" value when one is set, otherwise a
					// localized message built from the manager's system group name.
					if (session.getAttribute("CURR_ENTITY") != null) {
						authorizeWarning = (String)session.getAttribute("CURR_ENTITY");
					} else {
						authorizeWarning = RbUtil.getString(getResourceBundle(locale), "jsp.group.env.for.entity.dne.fmt.txt",applicationManager.getSystemGroupName());
					}
					regulatoryRiskSession.setAttribute("doesEntityExist", Boolean.FALSE);
					regulatoryRiskSession.setAttribute("authorizeWarning", authorizeWarning);
				} else {
					regulatoryRiskSession.setAttribute("doesEntityExist", Boolean.TRUE);
				}
			}
			// Stored for both the success and the missing-entity path, so views can reach the
			// manager either way.
			regulatoryRiskSession.setAttribute("applicationManager", applicationManager);
			// A null return is the success signal; any non-null string is an error code for the
			// caller to act on.
			if (!mainEntityExist) {
				return "ERROR_MAIN_ENITIY_DOES_NOT_EXISTS";
			}else {
				// On success the entity's configurations are loaded and stored under
				// "CONIGURATION_LIST"; a DAO failure yields an empty list rather than an error.
				List<ConfigurationVO> allConfigurations = getConfigurationsForEnity(systemGroupName);
				log.debug("ApplicationServiceFacade.checkInitialConfiguration()allConfigurations="+allConfigurations);
				regulatoryRiskSession.setAttribute("CONIGURATION_LIST", allConfigurations);
				return null;
			}
		}
	}
	
	/**
	 * Returns list of configuration belongs to entity
	 * 
	 * @param systemGroupName
	 * @return
	 */
	private List<ConfigurationVO> getConfigurationsForEnity(String systemGroupName){
		List<ConfigurationVO> allConfigurations;
		// Starts as the immutable empty list, so when the DAO throws, callers get an empty list
		// they cannot add to.
		allConfigurations = Collections.EMPTY_LIST;
		try {
			allConfigurations = applicationDAO.getAllConfigurations(systemGroupName);
		} catch (CRMBException e) {
			// The exception is logged without its message and swallowed, so
			// checkInitialConfiguration still returns success.
			log.error("ApplicationServiceFacade.getConfigurationsForEnity()");
		}
		return allConfigurations;
	}
	
	/**
	 * If user is administrator or analyst, they should have user mode as MASTER mode for performing
	 * all activities.. If user has no administrator or analyst role, they always work in MASTER mode,
	 * which is stored as their default mode
	 * @param user userContextInterface 
	 * @see ApplicationManager#setAdminUser(boolean)
	 * @see ApplicationManager#setAnalystUser(boolean)
	 * @see ApplicationManager#setMasterMode(boolean)
	 */
	private void checkAndSetDefaultUserMode(UserContextInterface user){
		// "sessionUserMode" is expected to have been filled by setUserDisplayPrefernces earlier in
		// checkInitialConfiguration.
		String userMode = regulatoryRiskSession.getAttributeString("sessionUserMode");
		String groupName = sasWIPServicesFacade.getMostPrivilegedGroupUserMemberOf(user);
		// Only the exact value "users" counts as default mode; "master", null or anything else
		// leaves this false.
		boolean isDefaultModeUser = ("users".equals(userMode));
		// When the facade finds no group at all, no flag is set and the session mode attributes
		// stay as they were.
		if (groupName != null) {
			if ("CreditRiskAdmin".equals(groupName)) {
				applicationManager.setAdminUser(true);
				regulatoryRiskSession.setAttribute("isAdminUser", true);
				// For admins master mode is the inverse of default mode: "users" gives false, any
				// other value gives true, and the same value goes to both session flags.
				applicationManager.setMasterMode(!isDefaultModeUser);
				regulatoryRiskSession.setAttribute("isMasterMode", !isDefaultModeUser);
				regulatoryRiskSession.setAttribute("wizUserOptsUserMode", !isDefaultModeUser);
			} else if ("CreditRiskAnalyst".equals(groupName)) {
				// Analysts follow the same rule as admins; only the role flag and its session
				// attribute differ.
				applicationManager.setAnalystUser(true);
				regulatoryRiskSession.setAttribute("isAnalystUser", true);
				applicationManager.setMasterMode(!isDefaultModeUser);
				regulatoryRiskSession.setAttribute("isMasterMode", !isDefaultModeUser);
				regulatoryRiskSession.setAttribute("wizUserOptsUserMode", !isDefaultModeUser);
			} else {
				// Any other group is forced into master mode, both in the manager and in the two
				// session flags.
				applicationManager.setMasterMode(true);
				regulatoryRiskSession.setAttribute("isMasterMode", true);
				regulatoryRiskSession.setAttribute("wizUserOptsUserMode", true);
				String userName = regulatoryRiskSession.getAttributeString("loggedInUserName");
				String ConfigName = "DEFAULT_USER_MODE";
				String ConfigValue = "master";
				// The table name is built from the truncated user name stored at login, so the
				// DEFAULT_USER_MODE row of that user's preferences table is set to "master".
				String strUpdateClause = "UPDATE USRPREFS.user_prefs_"+userName+" SET "+"CONFIG_VALUE"+" = '"+ConfigValue+"'"+" WHERE CONFIG_NAME = '"+ConfigName+"'";
				try {
					// A failed update is logged and printed; the session already holds master
					// mode, so the user still works in master mode for this session.
					applicationDAO.update(strUpdateClause);
				} catch (Exception e) {
					log.error("ApplicationServiceFacade.checkAndSetDefaultUserMode() exception message="+e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * This method sets user preferences for display of rows/columns, row numbers and configuration
	 * 
	 * @param session
	 */
	private void setUserDisplayPrefernces(HttpSession session){
		// Fills each display preference from the configuration only when the HTTP session lacks
		// it, so values already chosen are not overwritten; the workspace connection is closed in
		// the finally block.
		log.debug("ApplicationServiceFacade.setUserDisplayPrefernces(session)..START");
		WorkspaceConnection workspaceConnection = null;
		try {
			workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
		    String rowsPerPage = (String)session.getAttribute("wizUserOptsRowsPerPage");
		    if (rowsPerPage == null) {
		    	rowsPerPage = applicationManager.getConfigurationValue("ROWS_PER_PAGE", workspaceConnection);
		    	session.setAttribute("wizUserOptsRowsPerPage", rowsPerPage);
		    }
	
		    String colsPerPage = (String)session.getAttribute("wizUserOptsColsPerPage");
		    
		    if (colsPerPage == null) {
		    	colsPerPage = applicationManager.getConfigurationValue("COLS_PER_PAGE", workspaceConnection);
		    	session.setAttribute("wizUserOptsColsPerPage", colsPerPage);
		    }
		    
		    String showRowNums = (String)session.getAttribute("wizUserOptsBoxShowRowNums");
		    if (showRowNums == null) {
		    	showRowNums = applicationManager.getConfigurationValue("DISPLAY_ROW_NUMS", workspaceConnection);
		    	session.setAttribute("wizUserOptsBoxShowRowNums", showRowNums);
		    }
	
		    String configset = (String)session.getAttribute("wizUserOptsConfigSet");
		    if (configset == null) {
		    	configset = applicationManager.getConfigurationValue("CONFIG_SET",workspaceConnection);
		    	session.setAttribute("wizUserOptsConfigSet", configset);
		    }
		    String regContext = (String)session.getAttribute("wizUserOptsRegulatoryContext");
	
		    if (regContext == null) {
		    	regContext = applicationManager.getConfigurationValue("REG_CONTEXT",workspaceConnection);
		    	session.setAttribute("wizUserOptsRegulatoryContext", regContext);
		    }
	
		    // Replaces the string with a Boolean: true only for "yes" in any case, false for
		    // anything else including null.
		    session.setAttribute("wizUserOptsBoxShowRowNums", new Boolean("yes".equalsIgnoreCase(showRowNums)));
		
		} catch (Exception e) {
			// Any failure, including a failed connection, is logged and swallowed; preferences
			// filled before the failure stay in the session.
			log.error("ApplicationServiceFacade.setUserDisplayPrefernces(session).."+e.getMessage());
		} finally {
			if(workspaceConnection!=null){
				workspaceConnection.close();				
			}
		}//finally
		log.debug("ApplicationServiceFacade.setUserDisplayPrefernces(session)..END");
		
		
	}
	
	/**
	 * This method sets user preferences for display of rows/columns, row numbers and configuration
	 * @param userName logged in user / truncated user name
	 * @throws Exception
	 */
	private void setUserDisplayPrefernces(String userName) throws Exception {
		log.debug("ApplicationServiceFacade.setUserDisplayPrefernces() START userName="+userName);
		
		// Map of configuration name to value for this user; the keys read below are
		// DEFAULT_USER_MODE, ROWS_PER_PAGE, COLS_PER_PAGE, DISPLAY_ROW_NUMS, CONFIG_SET and
		// REG_CONTEXT.
		Map<String, String> userDefaultPreferences = applicationDAO.getUserDefaultPreferences(userName);
		// Starts empty, so when the DAO returns no map the final step below stores FALSE for
		// show-row-numbers.
		String showRowNums = "";
		if (userDefaultPreferences != null && regulatoryRiskSession != null) {
		    String rowsPerPage = regulatoryRiskSession.getAttributeString("wizUserOptsRowsPerPage");
		    String userMode = regulatoryRiskSession.getAttributeString("sessionUserMode");
		    // A missing DEFAULT_USER_MODE preference is logged and replaced by "master", so
		    // "sessionUserMode" is always set after this block.
		    if (userMode == null){
		    	String value = userDefaultPreferences != null ? userDefaultPreferences.get("DEFAULT_USER_MODE") : null;
		    	if(value == null){
		    		log.error("ApplicationServiceFacade.setUserDisplayPrefernces() userMode is not present in userDefaultPreferences");
		    		value = "master";
		    	}
		    	regulatoryRiskSession.setAttribute("sessionUserMode", value);
		    }
		    
			// Each preference is copied only when the session has none, so a value the user
			// already picked this session wins over the stored default.
			if (rowsPerPage == null) {
				regulatoryRiskSession.setAttribute("wizUserOptsRowsPerPage", userDefaultPreferences.get("ROWS_PER_PAGE"));
			}
			String colsPerPage = regulatoryRiskSession.getAttributeString("wizUserOptsColsPerPage");
		    if (colsPerPage == null) {
		    	regulatoryRiskSession.setAttribute("wizUserOptsColsPerPage", userDefaultPreferences.get("COLS_PER_PAGE"));
		    }
		    // When the session already has a value, that value is used for the Boolean conversion
		    // at the end; otherwise the stored default is used.
		    showRowNums = regulatoryRiskSession.getAttributeString("wizUserOptsBoxShowRowNums");
		    if (showRowNums == null) {
		    	showRowNums = userDefaultPreferences.get("DISPLAY_ROW_NUMS");
		    	regulatoryRiskSession.setAttribute("wizUserOptsBoxShowRowNums", userDefaultPreferences.get("DISPLAY_ROW_NUMS"));
		    }
		    String configset = regulatoryRiskSession.getAttributeString("wizUserOptsConfigSet");
		    if (configset == null) {
		    	regulatoryRiskSession.setAttribute("wizUserOptsConfigSet", userDefaultPreferences.get("CONFIG_SET"));
		    }

		    String regContext = regulatoryRiskSession.getAttributeString("wizUserOptsRegulatoryContext");
		    if (regContext == null) {
		    	regulatoryRiskSession.setAttribute("wizUserOptsRegulatoryContext", userDefaultPreferences.get("REG_CONTEXT"));
		    }
		}
	    // Accepts "yes" in any case or exactly "true"; for example "YES" gives TRUE while "True"
	    // gives FALSE, since the second test is case-sensitive.
	    regulatoryRiskSession.setAttribute("wizUserOptsBoxShowRowNums", new Boolean("yes".equalsIgnoreCase(showRowNums) || "true".equals(showRowNums)));
		log.debug("ApplicationServiceFacade.setUserDisplayPrefernces() END");
	}
	
	/**
	 * Sets user preferences for display in the regulatory risk session,
	 * reading missing values through a workspace connection
	 */
	private void setUserDisplayPrefernces() {
		log.debug("ApplicationServiceFacade.setUserDisplayPrefernces()..START");
		WorkspaceConnection workspaceConnection = null;
		try {
			workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
		    String rowsPerPage = regulatoryRiskSession.getAttributeString("wizUserOptsRowsPerPage");
		    if (rowsPerPage == null) {
		    	rowsPerPage = applicationManager.getConfigurationValue("ROWS_PER_PAGE", workspaceConnection);
		    	regulatoryRiskSession.setAttribute("wizUserOptsRowsPerPage", rowsPerPage);
		    }
	
		    String colsPerPage = regulatoryRiskSession.getAttributeString("wizUserOptsColsPerPage");
		    
		    if (colsPerPage == null) {
		    	colsPerPage = applicationManager.getConfigurationValue("COLS_PER_PAGE", workspaceConnection);
		    	regulatoryRiskSession.setAttribute("wizUserOptsColsPerPage", colsPerPage);
		    }
		    
		    String showRowNums = regulatoryRiskSession.getAttributeString("wizUserOptsBoxShowRowNums");
		    if (showRowNums == null) {
		    	showRowNums = applicationManager.getConfigurationValue("DISPLAY_ROW_NUMS", workspaceConnection);
		    	regulatoryRiskSession.setAttribute("wizUserOptsBoxShowRowNums", showRowNums);
		    }
	
		    String configset = regulatoryRiskSession.getAttributeString("wizUserOptsConfigSet");
		    if (configset == null) {
		    	configset = applicationManager.getConfigurationValue("CONFIG_SET",workspaceConnection);
		    	regulatoryRiskSession.setAttribute("wizUserOptsConfigSet", configset);
		    }
		    String regContext = regulatoryRiskSession.getAttributeString("wizUserOptsRegulatoryContext");
	
		    if (regContext == null) {
		    	regContext = applicationManager.getConfigurationValue("REG_CONTEXT",workspaceConnection);
		    	regulatoryRiskSession.setAttribute("wizUserOptsRegulatoryContext", regContext);
		    }
	
		    // Only "yes" in any case counts as true here; this overload does not accept "true".
		    regulatoryRiskSession.setAttribute("wizUserOptsBoxShowRowNums", new Boolean("yes".equalsIgnoreCase(showRowNums)));
		} catch (Exception e) {
			// Failures are logged and swallowed; the connection is still closed in the finally
			// block below.
			log.error("ApplicationServiceFacade.setUserDisplayPrefernces().."+e.getMessage());
		} finally {
			if(workspaceConnection != null) {
				workspaceConnection.close();
				workspaceConnection = null;
			}
		}//finally
		
	}	
	
	/**
	 * Delegates setting of the default user mode to ApplicationManager
	 * 
	 * @see ApplicationManager#checkAndSetDefaultUserMode()
	 */
	private void checkAndSetDefaultUserMode() {
		// Delegates the whole decision to the manager, unlike the overload that takes a user
		// context.
		applicationManager.checkAndSetDefaultUserMode();
	}

	/**
	 * Delegates setting of the group details to ApplicationManager
	 * 
	 * @throws Exception
	 */
	private void setUpGroupDetails() throws Exception {
		applicationManager.setGroupDetails();
	}
	
	/**
	 * Used to set ApplicationManager
	 * @param applicationManager
	 */
	public void setApplicationManager(ApplicationManager applicationManager) {
		this.applicationManager = applicationManager;
	}
	
	/**
	 * Returns resource bundle for given locale
	 * @param locale
	 * @return
	 */
	public ResourceBundle getResourceBundle(Locale locale) {
		// Passes the locale through unchanged, including null.
		return sasWIPServicesFacade.getResourceBundle(locale);
	}
	
	/**
	 * Generate URL
	 * @param name
	 * @param view
	 * @param params
	 * @return
	 */
	public String generateUrl(String name, String view, String params) {
		return sasWIPServicesFacade.generateUrl(name, view, params);
	}

	/**
	 * Initialise SetupAnalyst with metadata properties
	 */
	public void initSetupAnalyst() {
		log.debug("ApplicationServiceFacade.initSetupAnalyst() START");
		// When loading fails this is an empty set, and every static holder below then receives
		// that empty set.
		Properties metaDataProperties = getMetaDataProperties();
		// hand the properties to the classes that read them statically
		MetadataAccessUtil.setMetaDataProperties(metaDataProperties);
		SetupAnalyst.setMetaDataProperties(metaDataProperties);
		StoredProcessResultList.setMetaDataProperties(metaDataProperties);
		StoredProcessRunList.setMetaDataProperties(metaDataProperties);
		BatchCRiskMLogFile.setMetaDataProperties(metaDataProperties);
		
		log.debug("ApplicationServiceFacade.initSetupAnalyst() END");
		
	}
	
	/**
	 * Returns {@link UserContextInterface} of logged in user
	 * 
	 * @return
	 * @throws Exception
	 */
	public UserContextInterface getLoggedInUserContextInterface() throws Exception  {
		return sasWIPServicesFacade.getLoggedInUserContextInterface();
	}
	
	
	/**
	 * Returns list of group names for the given user context
	 * @param user
	 * @return
	 */
	public List<String> getApplicationGroups(UserContextInterface user) {
		return sasWIPServicesFacade.getApplicationGroups(user);
	}
	
	/**
	 * Is application group?
	 * @param user
	 * @return
	 */
	public boolean isUserMemberOfApplicationGroups(UserContextInterface user) {
		return sasWIPServicesFacade.isUserMemberOfApplicationGroups(user);
	}
	
	/**
	 * This method effects Select box and Check boxes in UserOptions view
	 * @throws Exception
	 */
	public void initialiseUserOptionsView() throws Exception {
		// Builds the list models, then the show-row-numbers model, then enables the
		// save-as-default boxes; each model is cached in the session where the view reads it.
		configureListBoxModels();
		configureCheckBoxModel();
		configureAndEnableDefaultUserOptionsCheckBoxes();
	}	
	
	/**
	 * Set the combo boxes on user options view
	 * @throws Exception
	 */
	private void configureListBoxModels() throws Exception {
		// Each getter is called only for its side effect of caching its model in the session; the
		// return values are not used here.
		getEntityListBoxModel();
		getUserModeListBoxModel();
		getRowsPerPageListBoxModel();
		getColsPerPageListBoxModel();
		getConfigSetListBoxModel();
	}

	/**
	 * Set the Check Box on user options view
	 */
	private void configureCheckBoxModel() {
		getShowRowNumsCheckBoxModel();
		
	}
	
	/**
	 * Set the Check Box on user options view for default preferences
	 */
	private void configureAndEnableDefaultUserOptionsCheckBoxes(){
		log.debug("ApplicationServiceFacade.configureAndEnableDefaultUserOptionsCheckBoxes() START");
		// Every save-as-default box is enabled on each call, including boxes already cached in the
		// session.
		CheckBox saveAsDefaultEntityCheckBox = getSaveAsDefaultEntityCheckBox();
		saveAsDefaultEntityCheckBox.setEnabled(true);
		
		CheckBox saveAsDefaultUserModeCheckBox = getSaveAsDefaultUserModeCheckBox();
		saveAsDefaultUserModeCheckBox.setEnabled(true);
		
		CheckBox saveAsDefaultRowsPerPageCheckBox = getSaveAsDefaultRowsPerPageCheckBox();
		saveAsDefaultRowsPerPageCheckBox.setEnabled(true);
		
		CheckBox saveAsDefaultColsPerPageCheckBox = getSaveAsDefaultColsPerPageCheckBox();
		saveAsDefaultColsPerPageCheckBox.setEnabled(true);

		CheckBox saveAsDefaultConfigSetCheckBox = getSaveAsDefaultConfigSetCheckBox();
		saveAsDefaultConfigSetCheckBox.setEnabled(true);

		CheckBox saveAsDefaultShowRowNumsCheckBox = getSaveAsDefaultShowRowNumsCheckBox();
		saveAsDefaultShowRowNumsCheckBox.setEnabled(true);
	
		log.debug("ApplicationServiceFacade.configureAndEnableDefaultUserOptionsCheckBoxes() END");
	}
	
	private void configureSelectBoxes() {

	}
	
	/**
	 * Get Check Box for default preference for display row numbers in reports
	 * @return
	 */
	private CheckBox getSaveAsDefaultShowRowNumsCheckBox() {
		log.debug("ApplicationServiceFacade.getSaveAsDefaultShowRowNumsCheckBox() START");
		CheckBox checkBox = null;
	    // Reuses the box cached in the session, so a selection bound to it by the form survives
	    // between requests.
	    checkBox = (CheckBox)regulatoryRiskSession.getAttribute("wizUserOptsBoxSaveAsDefaultRowNums");
	    if (checkBox == null) {
	      checkBox = new CheckBox();
	      // The name is the form field name under which the box's value is submitted.
	      checkBox.setName("showRowNumsSaveAsDefault");
	      checkBox = initialiseCheckBox(checkBox);
	      regulatoryRiskSession.put("wizUserOptsBoxSaveAsDefaultRowNums", checkBox);
	    }
	    log.debug("ApplicationServiceFacade.getSaveAsDefaultShowRowNumsCheckBox() END");
	    return checkBox;
	}
	
	/**
	 * Set known values for check box for user options view
	 * @param checkBox
	 * @return
	 */
	private CheckBox initialiseCheckBox(CheckBox checkBox) {
		checkBox.setText("");
		// Submits "yes" when checked and, because the unchecked value is also submitted, "no" when
		// unchecked; every box starts unselected.
		checkBox.setValue("yes");
		checkBox.setUncheckedValue("no");
		checkBox.setSubmitUncheckedValue(true);
		checkBox.setSelected(false);
		return checkBox;
	}
	
	/**
	 * Get Check Box for default configuration set
	 * @return
	 */
	private CheckBox getSaveAsDefaultConfigSetCheckBox() {
		log.debug("ApplicationServiceFacade.getSaveAsDefaultConfigSetCheckBox() START");
	    CheckBox checkBox = null;
	    // Same lazy create-and-cache pattern as the other save-as-default boxes, keyed by its own
	    // session attribute.
	    checkBox = (CheckBox)regulatoryRiskSession.getAttribute("wizUserOptsBoxSaveAsDefaultConfigSet");
	    if (checkBox == null) {
	      checkBox = new CheckBox();
	      checkBox.setName("configsetSaveAsDefault");
	      checkBox = initialiseCheckBox(checkBox);
	      regulatoryRiskSession.put("wizUserOptsBoxSaveAsDefaultConfigSet", checkBox);
	    }
	    log.debug("ApplicationServiceFacade.getSaveAsDefaultConfigSetCheckBox() END");
	    return checkBox;
	  }
	
	/**
	 * Get Check Box for default preference for columns per page for reports (in part of profiling data)
	 * @return
	 */
	private CheckBox getSaveAsDefaultColsPerPageCheckBox() {
	    CheckBox checkBox = null;
	    // Cached under "wizUserOptsBoxSaveAsDefaultColsPerPage" and submitted as
	    // "colsSaveAsDefault".
	    checkBox = (CheckBox)regulatoryRiskSession.getAttribute("wizUserOptsBoxSaveAsDefaultColsPerPage");
	    if (checkBox == null) {
	      checkBox = new CheckBox();
	      checkBox.setName("colsSaveAsDefault");
	      checkBox = initialiseCheckBox(checkBox);
	      regulatoryRiskSession.put("wizUserOptsBoxSaveAsDefaultColsPerPage", checkBox);
	    }
	    return checkBox;
	  }
	
	
	/**
	 * Get Check Box for default preference for rows per page for reports (in part of profiling data)
	 * @return
	 */
	private CheckBox getSaveAsDefaultRowsPerPageCheckBox() {
	    CheckBox checkBox = null;
	    // Cached under "wizUserOptsBoxSaveAsDefaultRowsPerPage" and submitted as
	    // "rowsSaveAsDefault".
	    checkBox = (CheckBox)regulatoryRiskSession.getAttribute("wizUserOptsBoxSaveAsDefaultRowsPerPage");
	    if (checkBox == null) {
	      checkBox = new CheckBox();
	      checkBox.setName("rowsSaveAsDefault");
	      checkBox = initialiseCheckBox(checkBox);
	      regulatoryRiskSession.put("wizUserOptsBoxSaveAsDefaultRowsPerPage", checkBox);
	    }
	    return checkBox;
	  }
	
	/**
	 * Get Check Box for default for default user mode
	 * @return
	 */
	private CheckBox getSaveAsDefaultUserModeCheckBox() {
		CheckBox checkBox = null;
	    // Cached under "wizUserOptsBoxSaveAsDefaultUserMode" and submitted as
	    // "userModeSaveAsDefault".
	    checkBox = (CheckBox)regulatoryRiskSession.getAttribute("wizUserOptsBoxSaveAsDefaultUserMode");
	    if (checkBox == null) {
	      checkBox = new CheckBox();
	      checkBox.setName("userModeSaveAsDefault");
	      checkBox = initialiseCheckBox(checkBox);
	      regulatoryRiskSession.put("wizUserOptsBoxSaveAsDefaultUserMode", checkBox);
	    }
	    return checkBox;
	}
	
	/**
	 * Get Check Box for default for default entity
	 * @return
	 */
	private CheckBox getSaveAsDefaultEntityCheckBox() {
	    CheckBox checkBox = null;
	    // Cached under "wizUserOptsBoxSaveAsDefaultEntity" and submitted as "entitySaveAsDefault".
	    checkBox = (CheckBox)regulatoryRiskSession.getAttribute("wizUserOptsBoxSaveAsDefaultEntity");
	    if (checkBox == null) {
	      checkBox = new CheckBox();
	      checkBox.setName("entitySaveAsDefault");
	      checkBox = initialiseCheckBox(checkBox);
	      regulatoryRiskSession.put("wizUserOptsBoxSaveAsDefaultEntity", checkBox);
	    }
	    return checkBox;
	  }
	
	/**
	 * Whether default for default for default entity is checked by user
	 * @return
	 */
	public boolean getSaveAsDefaultEntitySelected() throws Exception {
	    // When no box is cached yet, a fresh unselected one is created and stored, so this returns
	    // false.
	    return getSaveAsDefaultEntityCheckBox().getSelected();
	  }
	
	/**
	 * Whether default for default user mode is checked by user
	 * @return
	 * @throws Exception
	 */
	public boolean getSaveAsDefaultUserModeSelected() throws Exception {
	    return getSaveAsDefaultUserModeCheckBox().getSelected();
	  }

	/**
	 * Whether default for default preference for rows per page is checked by user
	 * @return
	 * @throws Exception
	 */
	public boolean getSaveAsDefaultRowsPerPageSelected() throws Exception {
	    return getSaveAsDefaultRowsPerPageCheckBox().getSelected();
	  }

	/**
	 * Whether default for default preference for column per page is checked by user
	 * @return
	 * @throws Exception
	 */
	public boolean getSaveAsDefaultColsPerPageSelected() throws Exception {
	    return getSaveAsDefaultColsPerPageCheckBox().getSelected();
	  }

	/**
	 * checked preference if user chooses to set default value for user
	 * @return
	 * @throws Exception
	 */
	public boolean getSaveAsDefaultShowRowNumsSelected() throws Exception {
	    return getSaveAsDefaultShowRowNumsCheckBox().getSelected();
	  }
	
	/**
	 * Get Check Box for perference for display row numbers in reports
	 * @return
	 */
	public Boolean getShowRowNumsCheckBoxModel(){
		Boolean showRowNumsBoolean =null;
		// Expects the attribute to be a Boolean, as the preference loaders store it after their
		// final conversion.
		Object showRowNumsObject = regulatoryRiskSession.getAttribute("wizUserOptsBoxShowRowNums");
		showRowNumsBoolean = showRowNumsObject != null ? (Boolean)showRowNumsObject : null;
	    if (showRowNumsBoolean == null) {
	    	String savedShowRowNumsVal = null;
			// Only read when the session has no value; "yes" in any case gives TRUE, anything else
			// including null gives FALSE, and the result is cached.
			savedShowRowNumsVal = applicationManager.getConfigurationValue("DISPLAY_ROW_NUMS");
			
			if("yes".equalsIgnoreCase(savedShowRowNumsVal)) {
				showRowNumsBoolean =  new Boolean(true);
			} else {
				showRowNumsBoolean = new Boolean(false);
			}
	      regulatoryRiskSession.put("wizUserOptsBoxShowRowNums",showRowNumsBoolean);
	    }
	    
	    return showRowNumsBoolean;
	}
	  

	/**
	 * Get combo box for Configuration set
	 * @return
	 */
	public DefaultComboBoxModel getConfigSetListBoxModel() {

		log.debug("com.ralnoro.ets.creditrisk.helper.ApplicationServiceFacade.getConfigSetListBoxModel()...START");
	    DefaultComboBoxModel configsetComboBox = null;
	    Map<String, String> configMap = new HashMap<String, String>();
	    // A cached model from an earlier call is reused; the branches below decide whether it is
	    // refilled.
	    configsetComboBox = (DefaultComboBoxModel)regulatoryRiskSession.getAttribute("wizUserOptsBoxConfigSet");
	    
		Locale locale = regulatoryRiskSession.getLocale();
		if (locale == null) {
			locale = (Locale)regulatoryRiskSession.getAttribute("locale");
		}
		log.warn("ApplicationServiceFacade.getConfigSetListBoxModel()locale="+locale);
	    ResourceBundle rb = sasWIPServicesFacade.getResourceBundle(locale);
		// A missing "doesEntityExist" counts as FALSE, which sends a first call into the no-entity
		// branch.
		Object object = regulatoryRiskSession.getAttribute("doesEntityExist");
		Boolean doesEntityExist = (object != null ? (Boolean)object : Boolean.FALSE) ;
	    if (configsetComboBox == null) {
	      configsetComboBox = new DefaultComboBoxModel();
	      // With no entity environment the model gets no entries, only a selected item, and is
	      // cached and returned early.
	      if (!doesEntityExist) {
	    	  Object userOptionsRegulatoryContext = regulatoryRiskSession.get("wizUserOptsRegulatoryContext");
	    	  String regCtxt = userOptionsRegulatoryContext != null ?  (String)userOptionsRegulatoryContext : null; 
		      log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.getConfigSetListBoxModel()...doesEntityExist is false and regCtxt ="+regCtxt);
	    	  // With no regulatory context in the session, the configured REG_CONTEXT for the
	    	  // lower-cased user name is used; with one present, the bundle's "config.set.crd4"
	    	  // text is used instead of the session value.
	    	  if(regCtxt == null){
	    	  	regCtxt = applicationManager.getConfigurationValue("REG_CONTEXT",sasWIPServicesFacade.getTruncatedUserName().toLowerCase());
	    	  } else{
	    		  regCtxt = rb.getString("config.set.crd4");
	    	  }
	    	  configsetComboBox.setSelectedItem(regCtxt);
	    	  regulatoryRiskSession.put("doesEntityExist", Boolean.FALSE);
	    	  regulatoryRiskSession.put("wizUserOptsBoxConfigSet", configsetComboBox);
			  log.debug("ApplicationServiceFacade.getConfigSetListBoxModel() END");
	    	  return configsetComboBox;
	      } 
	    }
	    
		// When the entity exists, the model, cached or new, is rebuilt from the configuration map
		// on every call.
		if (doesEntityExist) {
			configMap = (Map<String, String>)regulatoryRiskSession.getAttribute("configMap");
			String configSet = rb.getString("config.set.crd4");
			// The map is reloaded from the data set when missing or when it holds only the single
			// entry whose key and value both equal the bundle's config set text; for example a map
			// of just X to X is reloaded, while X to X plus Y to Y is kept.
			if (configMap == null ||(configMap.containsKey(configSet) && configMap.size() == 1 && configMap.get(configSet).equalsIgnoreCase(configSet))) {
				regulatoryRiskSession.remove("configMap");
				configMap = applicationManager.getConfigFromDataSet();
			}
		    // Clearing first stops repeated calls from adding the same keys twice.
		    configsetComboBox.removeAllElements();
			for (Map.Entry<String, String> entry : configMap.entrySet()) {
				configsetComboBox.addElement(entry.getKey());
			}
			// Selection comes from "wizUserOptsConfigSet" or the bundle default, trimmed so padded
			// values match the map keys.
			String selectedConfigSet = getSelectedConfigSet(regulatoryRiskSession, rb);
			configsetComboBox.setSelectedItem(selectedConfigSet.trim());
			regulatoryRiskSession.put("configMap", configMap);
		} 
		
	    // Reached for an existing entity and also for a cached model with no entity, which is
	    // returned unchanged.
	    regulatoryRiskSession.put("wizUserOptsBoxConfigSet", configsetComboBox);
	    log.debug("com.ralnoro.ets.creditrisk.helper.ApplicationServiceFacade.getConfigSetListBoxModel()...END");
	    return configsetComboBox;
	  }
	
	/**
	 * Get Combo box for perference of number of rows per page for an report
	 * @return
	 */
	private DefaultComboBoxModel getRowsPerPageListBoxModel() {
		log.debug("com.ralnoro.ets.creditrisk.helper.ApplicationServiceFacade.getRowsPerPageListBoxModel()...START");
	    DefaultComboBoxModel rowsPerPageComboBox = null;
	    rowsPerPageComboBox = (DefaultComboBoxModel)regulatoryRiskSession.getAttribute("wizUserOptsBoxRowsPerPage");
	    
	    // Built once per session; later calls return the cached model, so a changed preference
	    // does not change its selection.
	    if (rowsPerPageComboBox == null) {
	      rowsPerPageComboBox = new DefaultComboBoxModel();
	      // Choices are fixed at 10, 15, 20, 25, 30, 40 and 50 rows.
	      rowsPerPageComboBox.addElement("10");
	      rowsPerPageComboBox.addElement("15");
	      rowsPerPageComboBox.addElement("20");
	      rowsPerPageComboBox.addElement("25");
	      rowsPerPageComboBox.addElement("30");
	      rowsPerPageComboBox.addElement("40");
	      rowsPerPageComboBox.addElement("50");
	      String selectedRowVal = null;
	      selectedRowVal  = (String)regulatoryRiskSession.getAttribute("wizUserOptsRowsPerPage");
	      if (selectedRowVal  == null) {
	    	String truncatedUserName = sasWIPServicesFacade.getTruncatedUserName();
	        // Without a session value, the configured ROWS_PER_PAGE for the lower-cased truncated
	        // user name is selected.
	        selectedRowVal = applicationManager.getConfigurationValue("ROWS_PER_PAGE", truncatedUserName.toLowerCase());
	        
	      }
	      rowsPerPageComboBox.setSelectedItem(selectedRowVal);
	      regulatoryRiskSession.put("wizUserOptsBoxRowsPerPage", rowsPerPageComboBox);
	    }

	    log.debug("com.ralnoro.ets.creditrisk.helper.ApplicationServiceFacade.getRowsPerPageListBoxModel()...END");
	    return rowsPerPageComboBox;
	  }

	/**
	 * Get Combo box for perference of number of colusmns per page for the report
	 * @return
	 * @throws Exception
	 */
	public DefaultComboBoxModel getColsPerPageListBoxModel() throws Exception {
		log.debug("ApplicationServiceFacade.getColsPerPageListBoxModel()..START");
	    DefaultComboBoxModel colsPerPageComboBox = null;
	    Object colsPerPageComboBoxObj = regulatoryRiskSession.getAttribute("wizUserOptsBoxColsPerPage");
	    // A missing attribute gives null and leads to building the model below.
	    colsPerPageComboBox = colsPerPageComboBoxObj != null ? (DefaultComboBoxModel)colsPerPageComboBoxObj : null;

	    if (colsPerPageComboBox == null) {
	      colsPerPageComboBox = new DefaultComboBoxModel();
	      // Choices are fixed at 3, 5, 7, 9 and 11 columns.
	      colsPerPageComboBox.addElement("3");
	      colsPerPageComboBox.addElement("5");
	      colsPerPageComboBox.addElement("7");
	      colsPerPageComboBox.addElement("9");
	      colsPerPageComboBox.addElement("11");
	      String selectedColVal = null;
	      selectedColVal = (String)regulatoryRiskSession.getAttribute("wizUserOptsColsPerPage");
	      if (selectedColVal == null) {
	        // Without a session value the configured COLS_PER_PAGE is used, read without a user
	        // name argument unlike the rows lookup.
	        selectedColVal = applicationManager.getConfigurationValue("COLS_PER_PAGE");
	      }
	      colsPerPageComboBox.setSelectedItem(selectedColVal);
	      regulatoryRiskSession.put("wizUserOptsBoxColsPerPage", colsPerPageComboBox);
	    }
	    log.debug("ApplicationServiceFacade.getColsPerPageListBoxModel()..END");
	    return colsPerPageComboBox;
	  }
	
	/**
	 * Get combo box for prefernce for user mode (MASTER USERS) based on user group membership.
	 * A user in the user authorisation group is only offered the master mode.
	 * 
	 * 
	 * @return
	 * @throws Exception
	 */
	private DefaultComboBoxModel getUserModeListBoxModel() throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.helper.ApplicationServiceFacade.getUserModeListBoxModel()...START");
	    DefaultComboBoxModel directoryComboBox = null;
	    directoryComboBox = (DefaultComboBoxModel)regulatoryRiskSession.getAttribute("wizUserOptsBoxUserModes");
	    if (directoryComboBox == null) {
	    	String masterDir = "master";
	    	String userDir = "users";
	      directoryComboBox = new DefaultComboBoxModel();
	      UserContextInterface user = sasWIPServicesFacade.getLoggedInUserContextInterface();
	      // Members of the user authorisation group are offered only "master"; everyone else gets
	      // both "master" and "users".
	      boolean isUser = isUserInRole(applicationManager.getUserAuthGroupName(), user);
	      if (isUser) {
	        directoryComboBox.addElement(masterDir);
	      } else {
	        directoryComboBox.addElement(masterDir);
	        directoryComboBox.addElement(userDir);
	      }
	      boolean masterMode = applicationManager.isMasterMode();
		  Boolean selectedDirVal = null; 
	      // An explicit session choice wins; only when it is missing does the manager's
	      // master-mode flag decide.
	      selectedDirVal  = (Boolean)regulatoryRiskSession.getAttribute("wizUserOptsUserMode");
	      if (selectedDirVal == null) {

	        if (masterMode) {
	          log.debug("Setting directory to MASTER");
	          selectedDirVal = Boolean.TRUE;
	        } else {
	          log.debug("Setting directory to USER");
	          selectedDirVal = Boolean.FALSE;
	        }
	      }
	      // TRUE selects "master" and FALSE selects "users", matching getUserModeFromSession.
	      if (selectedDirVal) {
	        directoryComboBox.setSelectedItem(masterDir);
	      } else {
	        directoryComboBox.setSelectedItem(userDir);
	      }
	      regulatoryRiskSession.put("wizUserOptsBoxUserModes", directoryComboBox);
	    }

	    log.debug("com.ralnoro.ets.creditrisk.helper.ApplicationServiceFacade.getUserModeListBoxModel()...END");
	    return directoryComboBox;
	  }
	
	/**
	 * Get combo box for perference of entity (AUS, Main, UK etc.)
	 * @return
	 */
	private DefaultComboBoxModel getEntityListBoxModel() {
		log.debug("com.ralnoro.ets.creditrisk.helper.ApplicationServiceFacade.getEntityListBoxModel()...START");
	    DefaultComboBoxModel groupComboBox = null;
	    groupComboBox = (DefaultComboBoxModel)regulatoryRiskSession.getAttribute("wizUserOptsBoxEntities");
	    if (groupComboBox == null) {
	      // Entries follow the order of the facade's subgroup list.
	      List subGroups = sasWIPServicesFacade.getSubGroupNames();
	      Iterator it = subGroups.iterator();
	      groupComboBox = new DefaultComboBoxModel();
	      String subGroup = null;
	      while (it.hasNext()) {
	        subGroup = (String)it.next();
	        log.debug("subgroup = "+subGroup);
	        groupComboBox.addElement(subGroup);
	      }
	      String selectedGroupVal = null;
	      // The session's entity wins; otherwise the manager's system group name is selected.
	      selectedGroupVal = regulatoryRiskSession.get("wizUserOptsEntity");
	      if (selectedGroupVal == null){
	        selectedGroupVal = applicationManager.getSystemGroupName();
	      }
	      groupComboBox.setSelectedItem(selectedGroupVal);
	      // Cached with setAttribute under "wizUserOptsBoxEntities", so later calls return the
	      // same model.
	      regulatoryRiskSession.setAttribute("wizUserOptsBoxEntities", groupComboBox);
	    }
	    log.debug("com.ralnoro.ets.creditrisk.helper.ApplicationServiceFacade.getEntityListBoxModel()...END");
	    return groupComboBox;
	}
	
	
	/**
	 * Returns true if the given user belongs to the given group
	 * 
	 * @param groupName
	 * @param user
	 * @return
	 * @throws CRMBException
	 */
	public boolean isUserInRole(String groupName, UserContextInterface user) throws CRMBException {
		boolean isUserInRole = false;

		// A null user means the logged-in user; a failure to get that context becomes a
		// USER_EXCEPTION.
		if (user == null) {
			try {
				user = sasWIPServicesFacade.getLoggedInUserContextInterface();
			} catch (Exception e) {
				log.error("ApplicationServiceFacade.isUserInRole(groupName, user).." + e.getMessage());
				throw new CRMBException(CRMBExceptionCode.USER_EXCEPTION, e.getMessage());
			}
		}

		List groupList = getApplicationGroups(user);
		// Membership is an exact, case-sensitive match on the group name; a null group list gives
		// false.
		isUserInRole = groupList != null && groupList.contains(groupName);

		return isUserInRole;
	}
	
	
	/**
	 * Returns configuration value from the given data set for the given configuration name
	 * 
	 * @param configName
	 * @param username
	 * @param dataSetName
	 * @return
	 * @throws Exception
	 */
	public  String getConfigurationValue(String configName, String username, String dataSetName) throws Exception {
		// The configuration name and data set are inserted into the query text as given; the
		// username argument is not part of the query.
		String strSelectClause = "SELECT "+"CONFIG_VALUE"+" From "+dataSetName+" WHERE "+"CONFIG_NAME"+"='"+configName+"'";
		String configurationValue = applicationDAO.getValue(strSelectClause,"CONFIG_VALUE");  
		// Only RUNDATE and PROCESSED_DTTM from RD_ROOT.project_info are normalised; for example "
		// ABC " becomes "abc", and every other value is returned as the DAO gave it.
		if ("RD_ROOT.project_info".equalsIgnoreCase(dataSetName) && (("RUNDATE".equalsIgnoreCase(configName) || "PROCESSED_DTTM".equalsIgnoreCase(configName)))) {
			configurationValue = configurationValue != null ? configurationValue.trim().toLowerCase() : null;
		}
		log.debug("ApplicationServiceFacade.getConfigurationValue() END configurationValue="+configurationValue);
		
		return configurationValue;
	}
	
	/**
	 * Detect whether user is ready for running application, that is whether
	 * results, data mart and report mart data sets are present
	 * 
	 * @return 
	 */
	public boolean isReadyToRun() throws CRMBException {
		log.debug("ApplicationServiceFacade.isReadyToRun()..");
	    boolean readyToRun = false;
	    boolean resultsDataAndReportMartReady = false;

	    // Returns true early when the flag for the current mode is already set, or when the user
	    // flag is set in either mode, so the file checks run only until readiness is first seen.
	    if ((applicationManager.isMasterMode() && applicationManager.isReadyToRunMaster()) || applicationManager.isReadyToRunUser()) {
	      readyToRun = true;
	    } else {
	      WorkspaceConnection workspaceConnection = null;
		    
	      try {
	    	// All three checks run and each flag is stored in the manager, even when an earlier
	    	// check came back false.
	    	workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
	        boolean readyToRunResults = readyToRunResults(workspaceConnection);
	        applicationManager.setReadyToRunResults(readyToRunResults);
	        boolean readyToRunDatamart = readyToRunDatamart(workspaceConnection);
	        applicationManager.setReadyToRunDatamart(readyToRunDatamart);
	        boolean readyToRunReportmart = readyToRunReportmart(workspaceConnection);
	        applicationManager.setReadyToRunReportmart(readyToRunReportmart);

	        log.debug("ApplicationServiceFacade.isReadyToRun() readyToRunDatamart="+String.valueOf(readyToRunDatamart));
	        log.debug("ApplicationServiceFacade.isReadyToRun() readyToRunResults="+String.valueOf(readyToRunResults));
	        log.debug("ApplicationServiceFacade.isReadyToRun() readyToRunReportmart="+String.valueOf(readyToRunReportmart));

	        // Readiness needs results, datamart and reportmart all to hold data; the flag is then
	        // recorded for the current mode so later calls return early.
	        resultsDataAndReportMartReady = readyToRunResults && readyToRunDatamart && readyToRunReportmart;
	        
	        if (resultsDataAndReportMartReady) {
	        	if(applicationManager.isMasterMode()){
	        		applicationManager.setReadyToRunMaster(true); 
	        	}else{
	        		applicationManager.setReadyToRunUser(true); 
	        	}
	        	readyToRun = true;
	        }
	      }catch (Exception e) {
	    	String message = e.getMessage();
	    	log.error("ApplicationServiceFacade.isReadyToRun() exception message="+message);
	    	// A message containing "Stateful service processing was unable" closes the global
	    	// connection and returns false; any other failure is rethrown wrapped in
	    	// CRMBException.
	    	if(message != null && message.contains("Stateful service processing was unable")){
	    		log.debug("ApplicationServiceFacade.isReadyToRun() Connection is stale. and readyToRun="+readyToRun);
	    		workspaceConnection.closeGlobal();
	    	}else{
	    		throw new CRMBException(e);
	    	}
		  } 
	    }

	    log.debug("ApplicationServiceFacade.isReadyToRun()...END with readyToRun="+String.valueOf(readyToRun)+" and resultsDataAndReportMartReady="+String.valueOf(resultsDataAndReportMartReady));
	    return readyToRun;
	  }
	
	
	/**
	 * Does logged in user have permission to access Analysis tab?
	 * 
	 * @return
	 * @throws CRMBException
	 */
	public boolean isAnalysisVisible() throws CRMBException{
		boolean isAnalysisVisible = false;
		boolean isMasterMode = applicationManager.isMasterMode();
	    // A null user makes both role checks fall back to the logged-in user.
	    boolean isAdmin = isAdminUser(null);
	    boolean isAnalyst = isAnalystUser(null);

	    // Admins always see the tab; analysts see it only outside master mode, so an analyst in
	    // master mode gets false.
	    isAnalysisVisible = isAdmin || (!isMasterMode && isAnalyst);
	    
	    return isAnalysisVisible;
	}
	
	/**
	 * Detect if user has data ready for diagnosis and analytics activity
	 * 
	 * @return
	 */
	public boolean readyToRunResults() {
		// Returns the flag stored by the last isReadyToRun run; no files are checked here.
		return applicationManager.isReadyToRunResults();
	}
	

	/**
	 * Detect if user has data ready for datamart execution
	 * 
	 * @return
	 */
	public boolean readyToRunDatamart() {
		return applicationManager.isReadyToRunDatamart();
	}
	
	/**
	 * Detect if user has data ready for reportmart execution
	 * 
	 * @return
	 */
	public boolean readyToRunReportmart() {
		return applicationManager.isReadyToRunReportmart();
	}

	/**
	 * Detect whether user has data ready for analytics
	 * 
	 * @param workspaceConnection
	 * @return
	 * @throws CRMBException
	 */
	public boolean readyToRunResults(WorkspaceConnection workspaceConnection) throws CRMBException {
		log.debug("ApplicationServiceFacade.readyToRunResults() START");
	    boolean readyToRunResults = true;
	    String absolutePathResults = null;
	    // The property names the library whose directory must hold data; the library's path is
	    // resolved through the workspace service.
	    String batchCheckResults = getProperty("criskm.batchrun.check.libname.results");
	    FileServiceInterface fileService = null;
	    WorkspaceServiceInterface workspace = null;
	    try {
	      workspace = workspaceConnection.getWorksapceService();
	      absolutePathResults = iomFileService.getPathForPermLibName(batchCheckResults, workspace);
	      
	      fileService = workspace.getFileService();

	      // A library with no resolved path counts as not ready rather than as an error.
	      if (absolutePathResults == null || "".equals(absolutePathResults)) {
	        readyToRunResults = false;
	      } else {
	        String[] fileExt = new String[1];
	        // Only data set files count, and the directory named by "criskm.scenario.imv.dirname"
	        // is excluded from the emptiness test.
	        fileExt[0] = FileType.DATASET.toString();

	        final String[] excludeDirsResults = new String[1];
	        excludeDirsResults[0] = getProperty("criskm.scenario.imv.dirname");

	        readyToRunResults = !iomFileService.isDirectoryEmpty(fileService, absolutePathResults, fileExt, excludeDirsResults);
	      }

	    } catch (GeneralServiceExceptionHolder gseh) {
	    	throw new CRMBException(CRMBExceptionCode.PLATFORM_EXCEPTION, gseh.getMessage());
	    } catch (Exception e) {
	    	throw new CRMBException(CRMBExceptionCode.REPORTPATH_EXCEPTION, e.getMessage());
	    } 
	    log.debug("com.ralnoro.ets.creditrisk.helper.ApplicationServiceFacade.readyToRunResults()...END readyToRunResults="+String.valueOf(readyToRunResults));
	    return readyToRunResults;
}
	

	/**
	 * Detect whether user has data ready for DataMart
	 * 
	 * @param workspaceConnection
	 * @return
	 * @throws CRMBException
	 */
	public boolean readyToRunDatamart(WorkspaceConnection workspaceConnection) throws CRMBException {
		log.debug("com.ralnoro.ets.creditrisk.helper.ApplicationServiceFacade.readyToRunDatamart()...START");
		boolean readyToRunDatamart = true;
		String absolutePathDatamart = null;
		String batchCheckDatamart = getProperty("criskm.batchrun.check.libname.datamart");
		FileServiceInterface fileService = null;
		WorkspaceServiceInterface workspace = null;
		try {
			workspace = workspaceConnection.getWorksapceService();
			absolutePathDatamart = iomFileService.getPathForPermLibName(batchCheckDatamart, workspace);
			log.debug("absolutePathDatamart"+absolutePathDatamart); 
			// The resolved path is recorded under "RD_STAGE" before the emptiness check, including
			// when it is null or empty.
			applicationManager.getLibMap().put("RD_STAGE", absolutePathDatamart);
			fileService = workspace.getFileService();
			if (absolutePathDatamart == null || "".equals(absolutePathDatamart)) {
				readyToRunDatamart = false;
			} else {
				String[] fileExt = new String[1];
				fileExt[0] = FileType.DATASET.toString();
				
				// No subdirectory is excluded for the datamart check, so any data set anywhere
				// under the path counts.
				final String[] excludeDirsDatamart = new String[0];
								
				readyToRunDatamart = !iomFileService.isDirectoryEmpty(fileService, absolutePathDatamart, fileExt, excludeDirsDatamart);
			}

		} catch (GeneralServiceExceptionHolder gseh) {
			throw new CRMBException(CRMBExceptionCode.PLATFORM_EXCEPTION, gseh.getMessage());
		} catch (Exception e) {
			throw new CRMBException(CRMBExceptionCode.REPORTPATH_EXCEPTION, e.getMessage());
		} 
		log.debug("ApplicationServiceFacade.readyToRunDatamart()...END readyToRunDatamart="+String.valueOf(readyToRunDatamart));
		return readyToRunDatamart;
	}
	
	/**
	 * Detect whether user has data ready for RPT
	 * 
	 * @param workspaceConnection
	 * @return
	 * @throws CRMBException
	 */
	public boolean readyToRunReportmart(WorkspaceConnection workspaceConnection) throws CRMBException {
		log.debug("ApplicationServiceFacade.readyToRunReportmart()...START");
		boolean readyToRunReportmart = true;
		String absolutePathReportmart = null;
		FileServiceInterface fileService = null;
		String batchCheckReportmart = getProperty("criskm.batchrun.check.libname.reportmart");
		WorkspaceServiceInterface workspace = null;
		try {
			workspace = workspaceConnection.getWorksapceService();
			absolutePathReportmart = iomFileService.getPathForPermLibName(batchCheckReportmart, workspace);

			fileService = workspace.getFileService();

			if (absolutePathReportmart == null || "".equals(absolutePathReportmart)) {
				readyToRunReportmart = false;
			} else {
				String[] fileExt = new String[1];
				fileExt[0] = FileType.DATASET.toString();
				
				final String[] excludeDirsReportmart = new String[1];
				// The directory named by "criskm.rptmart.config.dirname" is excluded, so data sets
				// found only there do not make the reportmart ready.
				excludeDirsReportmart[0] = getProperty("criskm.rptmart.config.dirname");
				// Unlike the datamart path, "RD_RPT" is recorded only when a non-empty path was
				// resolved.
				applicationManager.getLibMap().put("RD_RPT", absolutePathReportmart);
				readyToRunReportmart = !iomFileService.isDirectoryEmpty(fileService, absolutePathReportmart, fileExt, excludeDirsReportmart);
			}

		} catch (GeneralServiceExceptionHolder gseh) {
			throw new CRMBException(CRMBExceptionCode.PLATFORM_EXCEPTION, gseh.getMessage());
		} catch (Exception e) {
			throw new CRMBException(CRMBExceptionCode.REPORTPATH_EXCEPTION, e.getMessage());
		} 
		log.debug("ApplicationServiceFacade.readyToRunReportmart()...END readyToRunReportmart="+String.valueOf(readyToRunReportmart));
		return readyToRunReportmart;
	}
	
	/**
	 * Detect whether user is administrator for the particular group.
	 * 
	 * @param user
	 * @return
	 * @throws CRMBException
	 */
	public boolean isAdminUser(UserContextInterface user) throws CRMBException {
		// A cached true returns at once; otherwise the groups are checked again and the result,
		// true or false, is stored back in the manager.
		boolean isAdminUser = applicationManager.isAdminUser(); 
		if (!isAdminUser) {
			if (user == null) {
				try {
					user = getLoggedInUserContextInterface();
				} catch (Exception e) {
					e.printStackTrace();
					throw new CRMBException(CRMBExceptionCode.USER_EXCEPTION, e.getMessage());
				}
			}
			List<String> groupList = getApplicationGroups(user);
			// Accepts the group name as written or fully lower-cased, so "creditriskadmin" also
			// matches.
			isAdminUser = (groupList != null && (groupList.contains("CreditRiskAdmin") || groupList.contains("CreditRiskAdmin".toLowerCase())));		
			applicationManager.setAdminUser(isAdminUser); 

		}
		return isAdminUser;
	}

	/**
	 * Detect whether user is analyst for the particular group.
	 * 
	 * @param user
	 * @return
	 * @throws CRMBException
	 */
	public boolean isAnalystUser(UserContextInterface user) throws CRMBException {
		boolean isAnalystUser = applicationManager.isAnalystUser(); 
		if (!isAnalystUser) {
			if (user == null) {
				try {
					user = getLoggedInUserContextInterface();
				} catch (Exception e) {
					throw new CRMBException(CRMBExceptionCode.USER_EXCEPTION, e.getMessage());
				}
			}
			List<String> groupList = getApplicationGroups(user);
			// Same rule as isAdminUser: "CreditRiskAnalyst" or "creditriskanalyst" marks the user
			// as analyst, and the result is cached in the manager.
			isAnalystUser = (groupList != null && (groupList.contains("CreditRiskAnalyst") || groupList.contains("CreditRiskAnalyst".toLowerCase())));		
			applicationManager.setAnalystUser(isAnalystUser); 

		}
		return isAnalystUser;
	}
	
	/**
	 * Returns path of location of component based on given name
	 * @param componentName
	 * @return
	 */
	public String getSoftwareComponentURL(String componentName){
		return sasWIPServicesFacade.getSoftwareComponentURL(componentName);
	}
	
	/**
	 * Returns the given key associated value, from IP
	 * @param key
	 * @return
	 */
	public String getEnvProperty(String key){
		// Values from the services facade take priority; the metadata properties are consulted
		// only when it returns null.
		String value = sasWIPServicesFacade.getProperty(key);
		if(value == null){
			value = getProperty(key);
		}
		return value;
	}
	
	/**
	 * Converts the given date string to a locale specific date string, trying several input formats
	 * @param toConvertDate
	 * @param rb
	 * @param locale
	 * @return
	 */
	public String getNLformattedDate(String toConvertDate, ResourceBundle rb, Locale locale) {
		log.debug("ApplicationServiceFacade.getNLformattedDate(toConvertDate, rb, locale)..START with [ locale="+locale+"]toConvertDate="+toConvertDate);
        Date convertedDate = null;
        SimpleDateFormat sdf = null;
        String returnDate = null;
        // A null locale falls back to the JVM default; only the language decides whether the
        // English output patterns are used.
        if(locale == null){
        	locale = Locale.getDefault();
        }
        boolean isEnglish = locale.getLanguage().equalsIgnoreCase("en");
		log.warn("ApplicationServiceFacade.getNLformattedDate()isenglish="+isEnglish);
		try {

			// Input is always parsed with English month names; four patterns are tried in turn,
			// and each failure moves to the next nested attempt.
			SimpleDateFormat toConvertSdf = new SimpleDateFormat("ddMMMyy:HH:mm:ss",Locale.ENGLISH);
	        convertedDate = toConvertSdf.parse(toConvertDate);
	        
	        // English output uses a fixed year:month:day time pattern; other languages get the
	        // locale's long date and time style.
	        sdf = isEnglish ? new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", locale) : ((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.LONG,
					  DateFormat.LONG, locale));
	        returnDate = sdf.format(convertedDate);
			log.warn("ApplicationServiceFacade.getNLformattedDate()returnDate="+returnDate);
			return returnDate;
		} catch (ParseException pe) {
	        log.error("ApplicationServiceFacade.getNLformattedDate(toConvertDate)..pe="+pe.getMessage());
	        try {
				// Second attempt: month name, day, comma, four-digit year; non-English output uses
				// the medium date and time style.
				SimpleDateFormat toConvertSdf = new SimpleDateFormat("MMM dd, yyyy",Locale.ENGLISH);
				convertedDate = toConvertSdf.parse(toConvertDate);
				sdf = isEnglish ? new SimpleDateFormat("MMM dd, yyyy", locale) :  ((SimpleDateFormat) DateFormat.getDateTimeInstance( DateFormat.MEDIUM,
												  DateFormat.MEDIUM, locale));
				returnDate = sdf.format(convertedDate);
				log.warn("ApplicationServiceFacade.getNLformattedDate(.)returnDate="+returnDate);
				return returnDate;
			} catch (ParseException e) {
		        log.error("ApplicationServiceFacade.getNLformattedDate(toConvertDate)..e="+e.getMessage());
		        try {
					// Third attempt: two-digit day, month name and four-digit year written
					// together, with no separators.
					SimpleDateFormat toConvertSdf = new SimpleDateFormat("ddMMMyyyy",Locale.ENGLISH);
					convertedDate = toConvertSdf.parse(toConvertDate);
					sdf = isEnglish ? new SimpleDateFormat("ddMMMyyyy", locale)
							: ((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
									DateFormat.MEDIUM, locale));
					returnDate = sdf.format(convertedDate);
					log.warn("ApplicationServiceFacade.getNLformattedDate(..)returnDate="+returnDate);
					return returnDate;

				} catch (ParseException e1) {
					log.error("ApplicationServiceFacade.getNLformattedDate(toConvertDate)..e1="+e1.getMessage());
					 // do conversion based on dd MMM, yyyy hh:mm:ss a zzz
					try {
						// Last attempt: day, month name, comma, year, twelve-hour time with marker
						// and time zone; non-English output uses the long style.
						SimpleDateFormat toConvertSdf = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a zzz",Locale.ENGLISH);
						convertedDate = toConvertSdf.parse(toConvertDate);
				        sdf = isEnglish ? new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a zzz", locale)
				          : ((SimpleDateFormat) DateFormat.getDateTimeInstance(
				        		          DateFormat.LONG,
				                          DateFormat.LONG, locale));
				        returnDate = sdf.format(convertedDate);
						log.warn("ApplicationServiceFacade.getNLformattedDate(...)returnDate="+returnDate);
						return returnDate;

					} catch (ParseException pe1) {
						log.error("BannerManager.getNLformattedDate(toConvertDate)..pe="+pe1.getMessage());
				        // When every pattern fails, convertedDate is still null and the input
				        // string is returned unchanged.
				        if(convertedDate == null){
				        	return toConvertDate;
				        }
				        // otherwise
				        sdf = new SimpleDateFormat("yyyy:MM:dd", locale);
				        String strDate = sdf.format(convertedDate);
						log.debug("ApplicationServiceFacade.getNLformattedDate(toConvertDate, rb, locale)..END strDate="+strDate);
						return strDate;
					}
				}
			}
		}
	}
	

	public String getThemeImageLocation(UserContextInterface user){
		String location = null;
		try {
			// Any failure is logged and null is returned, so callers must handle a missing theme
			// location.
			location = sasWIPServicesFacade.getThemeImageLocation(user);
		} catch (Exception e) {
			log.error("ApplicationServiceFacade.getThemeImageLocation(user).."+e.getMessage());
		} 
		return location;
	}
	
	/**
	 * @param user
	 * @return
	 */
	public String getThemeStyleLocation(UserContextInterface user){
		String location = null;
		try {
			// Same as the image location: failures are logged and give null.
			location = sasWIPServicesFacade.getThemeStyleLocation(user);
		} catch (Exception e) {
			log.error("ApplicationServiceFacade.getThemeStyleLocation(user).."+e.getMessage());
		} 
		return location;
	}
	
	
	public String getProperty(String key) {
		// Also refreshes the static field; after a failed load the empty set returned is stored
		// there, so no reload is tried until setMetaDataPropertiesNull is called.
		metaDataProperties = getMetaDataProperties();
		String value = metaDataProperties.getProperty(key);
		log.debug("ApplicationServiceFacade.getProperty()key="+key+", and value="+value);
		return value;
	}

	public void setMetaDataPropertiesNull() {
		// Clears the shared cache, so the next property read loads the component properties again.
		ApplicationServiceFacade.metaDataProperties = null;
	}

	private Properties getMetaDataProperties() {
		// Loads only when nothing is cached; the two named software components' properties are
		// merged into one set.
		if (metaDataProperties == null) {
			try {
				Properties properties = new Properties();
				Map<String, String> softwareComponentProperties = null;
				try{
					softwareComponentProperties = sasWIPServicesFacade.getSoftwareComponentProperties("Reg Risk Mgmt Stud MidTier 5.2",
							"Reg Risk Mgmt Bank Srvr 5.2");
				}catch (Exception e) {
					log.error("ApplicationServiceFacade.getProperty() Exception occured "+e.getMessage());
					throw e;
					}
					properties.putAll(softwareComponentProperties);
					// The cache is set only after a successful merge; on failure it stays null and
					// an empty set is returned.
					metaDataProperties = properties;
			} catch (Exception e) {
				log.error("ApplicationServiceFacade.getMetaDataProperties(key).." + e.getMessage());
			}
		}
		return  metaDataProperties != null ? metaDataProperties : new Properties();
	}
	
	/**
	 * return UserCapabilities objects for logged in user
	 * @return
	 * @throws CRMBException
	 */
	public UserCapabilities retrieveUserCapabilities() throws CRMBException {
		UserContextInterface uci = null;
		UserCapabilities userCapabilities = null;
		try {
			// Checked and unchecked failures alike are turned into CRMBException with only the
			// message, so callers see one exception type.
			uci = sasWIPServicesFacade.getLoggedInUserContextInterface();
			userCapabilities = sasWIPServicesFacade.retrieveUserCapabilities(uci);
		} catch (RemoteException e) {
			throw new CRMBException(e.getMessage());
		} catch (ServiceException e) {
			throw new CRMBException(e.getMessage());
		} catch (Exception e) {
			throw new CRMBException(e.getMessage());
		}
		return userCapabilities;
	}
	
	/**
	 * @param regulatoryRiskSession
	 * @param resourceBundle
	 * @return
	 */
	public String getSelectedConfigSet(RegulatoryRiskSession regulatoryRiskSession, ResourceBundle resourceBundle){
	    // A missing selection is replaced by the bundle's "config.set.crd4" text and written back,
	    // so later calls return the same value.
	    String  selectedConfigSet = regulatoryRiskSession.get("wizUserOptsConfigSet"); 
	    if (selectedConfigSet == null) {
	        selectedConfigSet = resourceBundle.getString("config.set.crd4");
	        regulatoryRiskSession.put("wizUserOptsConfigSet", selectedConfigSet);
	      }
	    return selectedConfigSet;
	}

	
	/**
	 * @param session
	 * @param resourceBundle
	 * @return
	 */
	public String getSelectedConfigSet(HttpSession session, ResourceBundle resourceBundle){
	    // Same default rule as the overload above, applied to the HTTP session instead of the
	    // regulatory risk session.
	    Object attribute = session.getAttribute("wizUserOptsConfigSet");
	    String  selectedConfigSet =  attribute != null ?  (String)attribute : null; 
	    if (selectedConfigSet == null) {
	        selectedConfigSet = resourceBundle.getString("config.set.crd4");
	        session.setAttribute("wizUserOptsConfigSet", selectedConfigSet);
	      }
	    return selectedConfigSet;
	}
	
	/**
	 * Returns list of subgroup names for the given user (logged in user)
	 * @return
	 */
	public List getSubGroupNames() {
		UserContextInterface uci = null;
		try {
			// A failed context lookup is printed and the facade is called with a null context.
			uci = sasWIPServicesFacade.getLoggedInUserContextInterface();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sasWIPServicesFacade.getSubGroupNames(uci);	
	}
	
	/**
	 * Returns truncated user name for the logged in user
	 * 
	 * @return
	 */
	public String getTruncatedUserName() {
		return sasWIPServicesFacade.getTruncatedUserName();
	}
	
	/**
	 * Creates location for entity in file system
	 * 
	 * @param spRunList {@link StoredProcessRunList}
	 * @param session {@link HttpSession}
	 * @return
	 * @throws Exception
	 */
	public boolean createEntityEnv(StoredProcessRunList spRunList, HttpSession session) throws Exception {
		log.debug("ApplicationServiceFacade.createEntityEnv(spRunList, session) START");
		// The entity comes from "wizUserOptsEntity" and the environment is created for the
		// truncated user name; the result is stored as "doesEntityExist" in the HTTP session.
		String entityName = (String) session.getAttribute("wizUserOptsEntity");
		String userName = getTruncatedUserName();
		boolean entityCreated = applicationDAO.createEntityEnv(userName, entityName);
		session.setAttribute("doesEntityExist", new Boolean(entityCreated));
		log.debug("ApplicationServiceFacade.createEntityEnv() END with entityCreated="+entityCreated);
		return entityCreated;
	}
	
	/**
	 * Creates location for entity in file system
	 * 
	 * @param session {@link HttpSession}
	 * @return
	 * @throws Exception
	 */
	public boolean createEntityEnv(HttpSession session) throws Exception {
		// Same as the overload above apart from the run list argument and logging.
		String entityName = (String) session.getAttribute("wizUserOptsEntity");
		String userName = getTruncatedUserName();
		boolean entityCreated = applicationDAO.createEntityEnv(userName, entityName);
		session.setAttribute("doesEntityExist", new Boolean(entityCreated));
		return entityCreated;
	}
	
	/**
	 * Creates location for entity in file system
	 * 
	 * @param entityName entity name
	 * @return
	 * @throws Exception
	 */
	public boolean createEntityEnv(String entityName) throws Exception {
		log.debug("ApplicationServiceFacade.createEntityEnv(session) START");
		String userName = getTruncatedUserName();
		// Does not touch any session; the caller gets the DAO result only.
		boolean entityCreated = applicationDAO.createEntityEnv(userName, entityName);
		log.debug("ApplicationServiceFacade.createEntityEnv(session) END with entityCreated="+entityCreated);
		return entityCreated;
	}
	
	/**
	 * @param session
	 * @return
	 */
	public String getUserModeFromSession(HttpSession session) {
	    // Expects "wizUserOptsUserMode" to be set; TRUE maps to "master" and FALSE to "users".
	    Boolean directory =(Boolean)session.getAttribute("wizUserOptsUserMode");
	    
	    String userModeSelectedStr = null;
	    if (directory)  
	    {   
	      userModeSelectedStr = "master";
	    }  
	    else {
	      userModeSelectedStr = "users";
	    }
	    return userModeSelectedStr;
	  }
	
	/**
	 * @param userName
	 * @param groupName
	 * @throws Exception
	 */
	public void createUserEnv(String userName, String groupName) throws Exception {
		WorkspaceConnection workspaceConnection = null;
		try {
			// Environment creation runs through the workspace service of a connection opened for
			// this call; failures are logged and rethrown, and the connection is closed in the
			// finally block.
			workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
			WorkspaceServiceInterface worksapceService = workspaceConnection.getWorksapceService();
			SetupAnalyst.createUserEnv(worksapceService, userName, groupName);
		}catch (Exception e) {
			log.error("ApplicationServiceImpl.createUserEnv() exception message="+e.getMessage());
			throw e;
		} finally {
			if(workspaceConnection != null){
				workspaceConnection.close();
			}
		}
	}
	
	public byte[] loadBinaryFile(String fromFileStr,
			String hostOpts) throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.IomFileService.assignFileRef()...START");
		// The fileref request names the disk file, uses empty host options when none are given and
		// asks for no particular fileref name.
		AssignFileref fromFileRef = new AssignFileref();
		fromFileRef.setExternalFile(fromFileStr);
		fromFileRef.setAccessMethodOrDevice("DISK"); 
		if (hostOpts != null) {
			fromFileRef.setHostOptions(hostOpts);
		} else {
			fromFileRef.setHostOptions(""); 
		}
		fromFileRef.setRequestedName("");
		log.debug("com.ralnoro.ets.creditrisk.IomFileService.assignFileRef()...END");
		WorkspaceConnection workspaceConnection = null;
		FilerefServiceInterface fileRef = null;
		try {
			workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
			WorkspaceServiceInterface worksapceService = workspaceConnection.getWorksapceService();
			FileServiceInterface fileService = worksapceService.getFileService();
			// A failure while assigning is printed and not rethrown, leaving fileRef null.
			fileRef = fileService.assignFileref(fromFileRef);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(workspaceConnection != null){
				workspaceConnection.close();
				workspaceConnection = null;
			}
		}
		log.debug("com.ralnoro.ets.creditrisk.IomFileService.loadBinaryFile()...START");
		BinaryStreamServiceInterface readStream = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			FilerefServiceInterface unusedFileRef = null;
			readStream = fileRef.openBinaryStream(StreamOpenModeType.READ);
			
			// Both size values are read only for logging; the loop below does not use them.
			BigInteger length = fileRef.getFileInfo().getDataLength();
			double length2 = fileRef.getFileInfo().getFilesize();

			log.debug("IOMFileServiceImpl.loadBinaryFile(fileRef)..getDataLength() = "+length);
			log.debug("IOMFileServiceImpl.loadBinaryFile(fileRef)..getFilesize() = "+length2);
			
			ReadBytesResponse readBytesResponse = null;
			// read in chunks until a short chunk signals the end of the file
			do {
				ReadBytes readBytes = new ReadBytes();
				readBytes.setRequestedLength(_chunkSize);
				readBytesResponse = readStream.readBytes(readBytes);
				bos.write(readBytesResponse.getBinaryData());
			} while (readBytesResponse.getBinaryData().length > 0);
		} catch (GeneralServiceExceptionHolder e) {
			log.error("IomFileService.loadBinaryFile(fs, fileRef).."+e.getMessage());
			throw e;
		} finally {
			// The stream is destroyed even when reading fails; closing a ByteArrayOutputStream has
			// no effect, so toByteArray below still returns the collected bytes.
			if(readStream != null){
				readStream.destroy();
			}
			if(bos != null) {
				bos.close();
			}
		}
		log.debug("com.ralnoro.ets.creditrisk.IomFileService.loadBinaryFile()...END");

		return bos.toByteArray();
	}
	
	public String getValue(String query, String colName) {
		log.debug("ApplicationServiceFacade.getValue() START");
		// Starts as an empty string, which is returned when the DAO throws; otherwise the DAO
		// result is returned as is.
		String returnValue = "";
		try {
			returnValue = applicationDAO.getValue(query, colName);
		} catch (Exception e) {
			log.error("ApplicationServiceFacade.getValue() exception message="+e.getMessage());
			e.printStackTrace();
		}
		log.debug("ApplicationServiceFacade.getValue() end returnValue="+returnValue);
		return returnValue;
	}

	public Date getPortFolioDate() throws Exception {

		java.util.Date resultedDate = null;
		WorkspaceConnection workspaceConnection = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
			conn = workspaceConnection != null ? workspaceConnection.getJDBCConnection() : null;
			ps = conn != null ? conn.prepareStatement("Select Rundatetime from Rd_mart.Rundate") : null;
			rs = ps != null ? ps.executeQuery() : null;
			// Each row overwrites the date, so the last row returned wins; with no rows, or no
			// connection or statement, the result is null.
			while (rs != null && rs.next()) {
				resultedDate =  rs.getTimestamp("Rundatetime");
			}
		} catch (SQLException e) {
			// SQL and CRMB exceptions are wrapped in a plain Exception; other exceptions are
			// rethrown as they are.
			log.error("ApplicationServiceFacade..getPortFolioDate()..SQLException " + e.getMessage());
			throw new Exception(e);
		} 
		catch(CRMBException e) {

			log.error("ApplicationServiceFacade..getPortFolioDate().CRMBException " + e.getMessage());
			throw new Exception(e);
		}
		
		catch (Exception e) {

			log.error("ApplicationServiceFacade..getPortFolioDate().." + e.getMessage());
			throw e;
		}

		finally {
			// Closes in reverse order of opening: result set, statement, JDBC connection, then
			// workspace connection.
			if (rs != null) {
				rs.close();
				rs = null;
			}
			
			if (ps != null) {
				ps.close();
				ps = null;
			}
			if (conn != null) {
				conn.close();
				conn = null;
			}
			if(workspaceConnection != null) {
				workspaceConnection.close();
			}
		}
		
		
		log.debug("ApplicationServiceFacade..getPortFolioDate()..END resultedDate="+resultedDate);

		return resultedDate;
	}

	/**
	 * Formats the given Date in a locale sensitive way to the string to fetch details on literal (resource bundle)
	 * @param portfolioDate
	 * @param locale
	 * @return
	 */
	public String localizeDate(Date portfolioDate, Locale locale) {
		// Date only, with no time part.
		return localizeDate(portfolioDate, locale, false);
	}
	
	/**
	 * @param portfolioDate
	 * @param locale
	 * @param isDateTime
	 * @return
	 */
	public String localizeDate(Date portfolioDate, Locale locale, boolean isDateTime) {

		if (locale == null) {
			locale = Locale.getDefault();
		}

		String resultDate = null;

		DateFormat dateFormat = null;
		if (portfolioDate != null) {
			boolean isEnglish = locale.getLanguage().equalsIgnoreCase("en");
			// English locales use the medium style and all others the long style; in date-time
			// mode the same style applies to both the date and the time.
			int  dateStyle = isEnglish ? DateFormat.MEDIUM : DateFormat.LONG;

			if (isDateTime) {
				log.warn("ApplicationServiceFacade.localizeDate()locale="+locale);
				resultDate = null;
				dateFormat = DateFormat.getDateTimeInstance(dateStyle, dateStyle, locale);
				resultDate = dateFormat.format(portfolioDate);

			} else {
				dateFormat = DateFormat.getDateInstance(dateStyle, locale);
				resultDate = dateFormat.format(portfolioDate);
			}
			log.debug("ApplicationServiceFacade.localizeDate()resultDate="+ resultDate);
		} else {
			log.warn("ApplicationServiceFacade.localizeDate()portfolioDate is null");
		}
		return resultDate;
	}
	
	/**
	 * @param selectedConfigSet
	 * @return Date (Last execution date, updated by job) 
	 * @throws Exception
	 */
	public Date getLastExecutionUpdatedDate(String selectedConfigSet) throws Exception {
		// Returns whatever the DAO reports for the given configuration set, with no conversion.
		return applicationDAO.getLastExecutionUpdatedDate(selectedConfigSet);
	}
	
}
