/*
 * Implements the application service: most checks and lookups are passed straight to a facade or
 * the data access object, while this class builds the per-user startup state itself. The main path
 * is checkInitialConfiguration(UserPreferencesVO). It runs authorisation, preference-dataset
 * setup, group and entity resolution, default preferences, user mode and display options in a
 * fixed order, each step reading and returning the same value object. Workspace server work opens
 * a connection from the factory for one call and closes it in a finally block; submitMacro is the
 * exception and uses a connection the caller owns. Metadata properties are loaded lazily into a
 * static cache shared by all instances. Collaborators arrive through setters and are dereferenced
 * without null checks, so they must all be wired before use.
 */
package com.ralnoro.ets.creditrisk.service.impl;

import com.ralnoro.ets.creditrisk.SetupAnalyst;
import com.ralnoro.ets.creditrisk.StoredProcessResultList;
import com.ralnoro.ets.creditrisk.StoredProcessRunList;
import com.ralnoro.ets.creditrisk.beans.PortfolioFilter;
import com.ralnoro.ets.creditrisk.common.CRMBConstants;
import com.ralnoro.ets.creditrisk.dao.ApplicationDAO;
import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.ets.creditrisk.exception.CRMBExceptionCode;
import com.ralnoro.ets.creditrisk.helper.ApplicationServiceFacade;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnectionFactory;
import com.ralnoro.ets.creditrisk.service.ApplicationService;
import com.ralnoro.ets.creditrisk.service.IOMFileService;
import com.ralnoro.ets.creditrisk.util.DataAccessUtility;
import com.ralnoro.ets.creditrisk.util.FileType;
import com.ralnoro.ets.creditrisk.util.RbUtil;
import com.ralnoro.ets.creditrisk.util.SASWIPServicesFacade;
import com.ralnoro.ets.creditrisk.vo.ConfigurationVO;
import com.ralnoro.ets.creditrisk.vo.UserPreferencesVO;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;
import com.ralnoro.svcs.workspace.client.LanguageServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.FlushLogResponse;
import com.ralnoro.svcs.workspace.client.types.FlushLogType;
import com.ralnoro.svcs.workspace.client.types.SubmitType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Collaborators are held per instance and set through setters; only the logger and
 * metaDataProperties are static, so the cached properties are shared by every instance of this
 * class.
 */
public class ApplicationServiceImpl implements ApplicationService {
	private static Logger log = Logger.getLogger(ApplicationServiceImpl.class);
	private ApplicationServiceFacade applicationServiceFacade;
	protected SASWIPServicesFacade sasWIPServicesFacade;
	/**
	 * Lazy cache written only by getMetaDataProperties after a successful load; while it stays
	 * null, each call to that method tries the load again.
	 */
	private static Properties metaDataProperties;
	private WorkspaceConnectionFactory workspaceConnectionFactory;
	private IOMFileService iomFileService;
	private ApplicationDAO applicationDAO;

	public ApplicationServiceFacade getApplicationServiceFacade() {
		return applicationServiceFacade;
	}

	/**
	 * @param sasWIPServicesFacade
	 *            the sasWIPServicesFacade to set
	 */
	public void setSasWIPServicesFacade(
			SASWIPServicesFacade sasWIPServicesFacade) {
		this.sasWIPServicesFacade = sasWIPServicesFacade;
	}

	public void setWorkspaceConnectionFactory(
			WorkspaceConnectionFactory workspaceConnectionFactory) {
		this.workspaceConnectionFactory = workspaceConnectionFactory;
	}

	public void setIomFileService(IOMFileService iomFileService) {
		this.iomFileService = iomFileService;
	}

	public void setApplicationDAO(ApplicationDAO applicationDAO) {
		this.applicationDAO = applicationDAO;
	}

	/**
	 * @param applicationServiceFacade
	 *            the applicationServiceFacade to set
	 */
	public void setApplicationServiceFacade(
			ApplicationServiceFacade applicationServiceFacade) {
		this.applicationServiceFacade = applicationServiceFacade;
	}

	@Override
	public ResourceBundle getResourceBundle(Locale locale) {
		// Loads a bundle from the facade on every call, without the session caching done by the
		// request-based overload.
		return this.sasWIPServicesFacade.getResourceBundle(locale);
	}

	@Override
	public ResourceBundle getResourceBundle(HttpServletRequest request,
			Locale locale) {
		// Caches both the locale and its bundle in the HTTP session so repeated requests avoid
		// reloading the bundle.
		ResourceBundle rb = null;
		HttpSession session = request.getSession();
		// A null locale is resolved from the session first and then from the request, and only in
		// that case is the session's locale attribute written.
		if (locale == null) {
			if (session.getAttribute("locale") != null)
				locale = (Locale) session.getAttribute("locale");
			else
				locale = request.getLocale();
			session.setAttribute("locale", locale);
		}
		// The cached bundle is reused only when the requested locale equals the session locale. A
		// non-null locale that differs, for example French while the session holds English, loads
		// a fresh bundle and overwrites the cached one, but the session locale stays English.
		if (locale.equals(session.getAttribute("locale"))
				&& session.getAttribute("resourceBundle") != null) {
			return (ResourceBundle) session.getAttribute("resourceBundle");
		} else {
			rb = sasWIPServicesFacade.getResourceBundle(locale);
			session.setAttribute("resourceBundle", rb);
			return rb;
		}
	}

	@Override
	public boolean doesMainEntityExist(String entityName) {
		// Asks the data access object whether the entity environment exists, which is a different
		// check from the workspace file check in the private doesEntityExist.
		return applicationDAO.doesEntityEnvExist(entityName);
	}

	@Override
	public void createEntity(String systemGroupName) {
	}

	@Override
	public boolean checkLicence(String applicationName) throws Exception {
		return applicationServiceFacade.checkLicence(applicationName);
	}

	@Override
	public String checkInitialConfiguration(HttpServletRequest request,
			HttpSession session) throws Exception {
		return applicationServiceFacade.checkInitialConfiguration(request,
				session);
	}

	@Override
	public String checkInitialConfiguration() throws Exception {
		// Passes null request and session to the facade for callers that have no HTTP context.
		return applicationServiceFacade.checkInitialConfiguration(null, null);
	}

	@Override
	public String generateUrl(String name, String view,
			String params) {
		return applicationServiceFacade
				.generateUrl(name, view, params);
	}

	@Override
	public String getConfigurationValue(final String configName,
			final String username, String dataSetName) throws Exception
	{
		// escape single quotes so the config name stays inside the string literal
		String safeConfigName = (configName != null) ? configName.replace("'", "''") : null;
		// The table name is inserted as given, so callers pass a library-qualified dataset name.
		// With configName O'Brien the clause ends in CONFIG_NAME='O''Brien'.
		String strSelectClause = "SELECT CONFIG_VALUE From " + dataSetName + " WHERE CONFIG_NAME='" + safeConfigName + "'";
		String configurationValue = applicationDAO.getValue(strSelectClause, "CONFIG_VALUE");	
		
		// Convert the below dataset values to lowercase
		if ("RD_ROOT.project_info".equalsIgnoreCase(dataSetName))
		{
			if ("RUNDATE".equalsIgnoreCase(configName) || "PROCESSED_DTTM".equalsIgnoreCase(configName))
			{
				configurationValue = (configurationValue != null) ? configurationValue.trim().toLowerCase() : null;				
			}
		}
		
		log.debug("ApplicationServiceImpl.getConfigurationValue() configurationValue=" + configurationValue);
		return configurationValue;
	}

	@Override
	public boolean isReadyToRun() throws CRMBException {
		return applicationServiceFacade.isReadyToRun();
	}

	@Override
	public boolean isAnalysisVisible() throws CRMBException {
		return this.applicationServiceFacade.isAnalysisVisible();
	}

	@Override
	public boolean readyToRunResults() throws CRMBException {
		return applicationServiceFacade.readyToRunResults();
	}

	@Override
	public boolean readyToRunDatamart() throws CRMBException {
		return applicationServiceFacade.readyToRunDatamart();
	}

	@Override
	public boolean readyToRunReportmart() throws CRMBException {
		return applicationServiceFacade.readyToRunReportmart();
	}

	@Override
	public boolean readyToRunResults(WorkspaceConnection workspaceConnection)
			throws CRMBException {
		return applicationServiceFacade.readyToRunResults(workspaceConnection);
	}

	@Override
	public boolean readyToRunDatamart(WorkspaceConnection workspaceConnection)
			throws CRMBException {
		return applicationServiceFacade
				.readyToRunDatamart(workspaceConnection);
	}

	@Override
	public boolean readyToRunReportmart(WorkspaceConnection workspaceConnection)
			throws CRMBException {
		return applicationServiceFacade
				.readyToRunReportmart(workspaceConnection);
	}

	@Override
	public boolean isAdminUser(UserContextInterface user) throws CRMBException {
		return applicationServiceFacade.isAdminUser(user);
	}

	@Override
	public boolean isAnalystUser(UserContextInterface user)
			throws CRMBException {
		return (applicationServiceFacade.isAnalystUser(user));
	}

	@Override
	public List<String> getApplicationGroups(UserContextInterface user)
			throws CRMBException {
		return applicationServiceFacade.getApplicationGroups(user);
	}

	@Override
	public boolean isUserMemberOfApplicationGroups(UserContextInterface user)
			throws CRMBException {
		return applicationServiceFacade.isUserMemberOfApplicationGroups(user);
	}

	@Override
	public boolean isUserInRole(String groupName, UserContextInterface user)
			throws CRMBException {
		return applicationServiceFacade.isUserInRole(groupName, user);
	}

	/**
	 * The session parameter is not read. The result is true only when the results library resolves
	 * to a path on the server and that directory holds at least one dataset file outside the
	 * excluded scenario folder.
	 */
	@Override
	public boolean readyToRunResults(HttpSession session) throws CRMBException {

		boolean readyToRunResults = true;

		log.debug("ApplicationServiceImpl.readyToRunResults() START");

		String absolutePathResults = null;

		// Reference to the perm library with the results on the IOM server
		String batchCheckResults = getMetaDataProperties().getProperty(
				"criskm.batchrun.check.libname.results");

		try {

			// Retrieve the absolute file path to the library via the IOM file
			// services.
			absolutePathResults = iomFileService
					.getPathForPermLibName(batchCheckResults);

			// An unresolved library name counts as not ready, with no exception.
			if (absolutePathResults == null) {
				readyToRunResults = false;
			} else {
				// Set which file extensions should be checked for in order to
				// determine if the folder is
				// empty.
				String[] fileExt = new String[1];
				fileExt[0] = FileType.DATASET.toString();

				// Specify which folders should be excluded when checking to
				// determine if the directory is
				// empty.
				String[] excludeDirsResults = new String[1];
				excludeDirsResults[0] = getMetaDataProperties().getProperty(
						"criskm.scenario.imv.dirname");

				// Check that the library is not empty. If datasets exist, it is
				// safe to say that it is ready to run.
				readyToRunResults = !(iomFileService.isDirectoryEmpty(
						absolutePathResults, fileExt, excludeDirsResults));
			}
		} catch (Exception e) {
			// Any failure, including in the path lookup, is rethrown as a CRMBException with the
			// report-path code and the original message.
			throw new CRMBException(CRMBExceptionCode.REPORTPATH_EXCEPTION,
					e.getMessage());
		}

		log.debug("com.ralnoro.ets.creditrisk.helper.ApplicationServiceFacade.readyToRunResults()...END");

		return readyToRunResults;
	}
	
	/**
	 * The error codes set by the authorisation step are not checked here, so every later step
	 * still runs on a rejected user. Callers must inspect the error code on the returned object.
	 */
	@Override
	public UserPreferencesVO checkInitialConfiguration(UserPreferencesVO applicationVO) {
		
		log.debug("ApplicationServiceImpl.checkInitialConfiguration() START");
		// Must run first, because it stores the truncated user name that every later step uses to
		// build the per-user preferences dataset name.
		applicationVO = checkUserAuthorisation(applicationVO);
		
		//
		// Check if default Prefs exist
		//
		checkAndSetUserPreferences(applicationVO.getUserName());
		// Runs after the preference dataset has been ensured, because without a system group it
		// reads DEFAULT_SYSTEM_ID from that dataset. It may also fill in the system group name
		// used by the entity check that follows.
		applicationVO = setUpGroupDetails(applicationVO);
		// check if the system group environment exists
		applicationVO = checkEntityPresence(applicationVO);
		// Failures here are logged and leave the default setting map as it was.
		applicationVO = setUsersDefaultPreferences(applicationVO);
		// Must run before the display step, because it sets the admin and analyst flags that
		// decide which user modes are offered.
		applicationVO = checkAndSetDefaultUserMode(applicationVO);
		applicationVO = setUserDisplayPrefernces(applicationVO);		
		
		log.debug("ApplicationServiceImpl.checkInitialConfiguration() END");
		return applicationVO;
	}

	

	/**
	 * Copies the user's stored defaults from the DAO into the value object as a map keyed by
	 * config name; an exception is logged and the object is returned unchanged.
	 */
	private UserPreferencesVO setUsersDefaultPreferences(UserPreferencesVO applicationVO) {
		String userName = applicationVO.getUserName();
		try {
			Map<String, String>  defaultConfig = applicationDAO.getUserDefaultPreferences(userName);
			applicationVO.setDefaultSettingMap(defaultConfig);
		} catch (Exception e) {
			log.error("ApplicationServiceImpl.setUsersDefaultPreferences() exception message="+e.getMessage());
			e.printStackTrace();
		}
	
		return applicationVO;
	}

	private UserPreferencesVO setUserDisplayPrefernces(UserPreferencesVO userPreferencesVO) {
	
		log.debug("ApplicationServiceImpl.setUserDisplayPrefernces() START");
		// Entity options are exactly the sub-group names stored during authorisation, and are null
		// if authorisation stopped early.
		userPreferencesVO.setEntityOptions(userPreferencesVO.getSubGroupNames());
		HashSet<String> userModes = null;
		// Admins and analysts may switch between master and users mode; every other user gets
		// master only.
		if (userPreferencesVO.isAdminUser() || userPreferencesVO.isAnalystUser()) {
			userModes = new HashSet<String>();
			userModes.add("master");
			userModes.add("users");
		}
		else
		{
			userModes = new HashSet<String>();
			userModes.add("master");			
		}
		userPreferencesVO.setUserModes(userModes);
		log.debug("ApplicationServiceImpl.setUserDisplayPrefernces() END");
		
		return userPreferencesVO;
	}

	/**
	 * When the system group's environment is missing, the user gets a localised warning naming the
	 * group and an error code; otherwise only the existence flag is set.
	 */
	private UserPreferencesVO checkEntityPresence( UserPreferencesVO applicationVO) {
		boolean doesMainEntityExist = doesEntityExist(applicationVO.getSystemGroupName());
		if (!doesMainEntityExist) {
			Locale locale = applicationVO.getLocale();
			ResourceBundle resourceBundle = sasWIPServicesFacade.getResourceBundle(locale);
			String authorizeWarning = RbUtil.getString(resourceBundle,
					"jsp.group.env.for.entity.dne.fmt.txt",
					applicationVO.getSystemGroupName());
			applicationVO.setDoesEntityExist(false);
			applicationVO.setAuthorizeWarning(authorizeWarning);
			applicationVO.setErrorCode("ERROR_MAIN_ENITIY_DOES_NOT_EXISTS");
		}
		else
		{
			applicationVO.setDoesEntityExist(true);
		}
		return applicationVO;
	}
	
	/**
	 * Checks for the group environment through the workspace file service on a connection opened
	 * for this call alone. Any exception is logged and reported as not existing, and the finally
	 * block closes the connection on both paths.
	 */
	private boolean doesEntityExist(String entityName){
		log.debug("ApplicationServiceImpl.doesEntityExist() START entityName="+entityName);
		boolean exist = false;
		WorkspaceConnection workspaceConnection = null;
		try {
			workspaceConnection = workspaceConnectionFactory
					.getWorkspaceConnection();
			WorkspaceServiceInterface worksapceService = workspaceConnection
					.getWorksapceService();
			FileServiceInterface fileService = worksapceService
					.getFileService();
			exist = SetupAnalyst.checkGroupEnv(fileService,
					entityName);
		} catch (Exception e) {
			log.error("ApplicationServiceImpl.doesEntityExist()"+e.getMessage());
		}finally{
			if (workspaceConnection != null) {
				workspaceConnection.close();
				workspaceConnection = null;
			}
		}
		
		log.debug("ApplicationServiceImpl.doesEntityExist()..exist"+String.valueOf(exist));
		
		return exist;
	}

	/**
	 * Resolves the user's group and sets the master-mode, admin and analyst flags. If no group can
	 * be found at all, none of these flags is touched.
	 */
	private UserPreferencesVO checkAndSetDefaultUserMode(UserPreferencesVO applicationVO) {
		log.debug("ApplicationServiceImpl.checkAndSetDefaultUserMode(applicationVO) START");
		
		String defaultUserMode = getDefaultUserMode(applicationVO.getUserName());
		String groupName = applicationVO.getGroupName();
		
		// if no group name is supplied determine the most privileged group user belongs to
		if (groupName == null
				|| "undefined".equalsIgnoreCase(groupName))
		{
			groupName = sasWIPServicesFacade.getMostPrivilegedGroupUserMemberOf();
			applicationVO.setGroupName(groupName);
		}
		
		log.debug("ApplicationServiceImpl.checkAndSetDefaultUserMode(applicationVO) groupName="+groupName+" and defaultUserMode="+defaultUserMode);
		if(groupName!=null) {
			// Group names compare case-insensitively, but the stored mode must be exactly users to
			// turn master mode off. A null or unreadable mode gives master; for example, an
			// analyst whose mode is users ends with masterMode false, adminUser false and
			// analystUser true.
			if ("CreditRiskAdmin".equalsIgnoreCase(groupName)) {
				if("users".equals(defaultUserMode)) {
					applicationVO.setMasterMode(false);
				}
				else
				{
					applicationVO.setMasterMode(true);
				}					
				applicationVO.setAdminUser(true);
				
			} else if ("CreditRiskAnalyst".equalsIgnoreCase(groupName)) {
				
				if("users".equals(defaultUserMode)) {
					applicationVO.setMasterMode(false);
				}
				else
				{
					applicationVO.setMasterMode(true);
				}	
				applicationVO.setAdminUser(false);					
				applicationVO.setAnalystUser(true);
				
			} else {
				
				// Any group other than admin or analyst is forced into master mode, and that
				// choice is written back as the stored default.
				applicationVO.setMasterMode(true);
				// update the database with master to be default mode
				String dataSetName = "USRPREFS.user_prefs_"+applicationVO.getUserName().toLowerCase();
				String updateQuery = DataAccessUtility.updateQuery(dataSetName,"CONFIG_VALUE","master", 
							"CONFIG_NAME", "DEFAULT_USER_MODE");
				try{
						// A failed update is only logged, so the value object says master even if
						// the stored default was not changed.
						applicationDAO.update(updateQuery);					
				}catch(Exception e){
					log.error("ApplicationServiceImpl.checkAndSetDefaultUserMode(applicationVO)"+e.getMessage());
				}
			}
			
		}
		
		return applicationVO;
	}

	/**
	 * Reads DEFAULT_USER_MODE from the user's preference dataset and returns null when the query
	 * fails.
	 */
	private String getDefaultUserMode(String userName) {
		String dataSetName = "USRPREFS.user_prefs_"+userName.toLowerCase();		
		String query = DataAccessUtility.selectValueQuery("CONFIG_VALUE", dataSetName,"CONFIG_NAME","DEFAULT_USER_MODE" );
		String defaultUserMode = null;
		try {
			defaultUserMode = applicationDAO.getValue(query, "CONFIG_VALUE");
		}catch(Exception e ){
			log.error("ApplicationServiceImpl.getDefaultUserMode() exception message="+e.getMessage());
		}
		
		log.debug("ApplicationServiceImpl.getDefaultUserMode() END with defaultUserMode="+defaultUserMode);
		
		return  defaultUserMode;		
	}

	/**
	 * With a system group already set, only the fixed role group names are filled in. Otherwise
	 * the stored DEFAULT_SYSTEM_ID is adopted as both the selected entity and the system group,
	 * but only if it matches one of the user's sub-groups.
	 */
	private UserPreferencesVO setUpGroupDetails( UserPreferencesVO userPreferencesVO) {
		String systemGroupName = userPreferencesVO.getSystemGroupName();
		log.debug("ApplicationServiceImpl.setUpGroupDetails(applicationVO)"+"systemGroupName="+systemGroupName);
		if (systemGroupName != null) {
			userPreferencesVO = setAllGroups(userPreferencesVO);
		} else { // get the defaults
			String dataSetName = "USRPREFS.user_prefs_"+userPreferencesVO.getUserName().toLowerCase();		
			String getDefaultSystemIdQuery = DataAccessUtility.selectValueQuery("CONFIG_VALUE", dataSetName,"CONFIG_NAME","DEFAULT_SYSTEM_ID" );
			String defaultSystemId = null;
			try {
				defaultSystemId = applicationDAO.getValue(getDefaultSystemIdQuery,
						"CONFIG_VALUE");
			} catch (Exception e) {
				log.error("ApplicationServiceImpl.setUpGroupDetails(applicationVO)"+e.getMessage());
			}

			// A missing or non-matching default leaves the system group null and the role group
			// names unset, and the entity check later reports the environment as missing.
			if (defaultSystemId != null) {
				boolean isDefaultEntityValid = isEntityValild(defaultSystemId);
				if (isDefaultEntityValid) {
					userPreferencesVO.setSelectedEntityName(defaultSystemId);
					//set the system group name
					userPreferencesVO.setSystemGroupName(defaultSystemId);
					userPreferencesVO = setAllGroups(userPreferencesVO);
				} 
			} 
				
			log.debug("ApplicationServiceImpl.setUpGroupDetails()"
						+"defaultSystemId="+defaultSystemId);
		
		}
		return userPreferencesVO;
	}

	/**
	 * Sets the three fixed role group names; the admin and analyst names are the same strings
	 * checkAndSetDefaultUserMode compares against.
	 */
	private UserPreferencesVO setAllGroups(
			UserPreferencesVO userPreferencesVO) {
		userPreferencesVO.setAdminAuthGroupName("CreditRiskAdmin");
		userPreferencesVO.setAnalystAuthGroupName("CreditRiskAnalyst");
		userPreferencesVO.setUserAuthGroupName("CreditRiskUser");
		
		return userPreferencesVO;
	}
	
	/**
	 * Compares case-insensitively and stops at the first match, so a default of east is accepted
	 * when the user belongs to a sub-group named EAST.
	 */
	private boolean isEntityValild(String defaultEntity) {
		boolean isValid = false;

		if (defaultEntity != null) {
			List subGroupNames = this.sasWIPServicesFacade.getSubGroupNames();
			Iterator itor = subGroupNames.iterator();
			while (itor.hasNext() && !isValid) {

				String groupName = (String) itor.next();
				if (groupName != null	&& groupName.equalsIgnoreCase(defaultEntity)) {
					isValid = true;
				}
			}
		}
		return isValid;
	}
	/**
	 * Makes sure the user's preference data exists in the workspace, copying the default data only
	 * when the check reports it missing. All exceptions are logged and swallowed, so startup
	 * continues and later reads from that dataset fail and are logged on their own.
	 */
	private void checkAndSetUserPreferences(String userName) {
		log.debug("ApplicationServiceImpl.checkAndSetUserPreferences() START");
		WorkspaceConnection workspaceConnection = null;
		
		try {
			workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
			FileServiceInterface fs = workspaceConnection.getWorksapceService().getFileService();
	
			// Initialise user settings.
			boolean checkUserPrefs = SetupAnalyst.checkUserPrefs(fs, userName);
			
			if (!checkUserPrefs) {
				SetupAnalyst.copyUserPrefsData(fs, userName);
			}
			
		} catch (CRMBException e) {
			log.error("ApplicationServiceImpl.checkAndSetUserPreferences().."+e.getMessage());
		} catch (GeneralServiceExceptionHolder e) {
			log.error("ApplicationServiceImpl.checkAndSetUserPreferences().."+e.getMessage());
		} catch (Exception e) {
			log.error("ApplicationServiceImpl.checkAndSetUserPreferences().."+e.getMessage());
		}finally{
			// Runs on every path, so the connection opened above is released even when the check
			// or the copy throws.
			if (workspaceConnection != null) {
				workspaceConnection.close();
				workspaceConnection = null;
		}
	}
		log.debug("ApplicationServiceImpl.checkAndSetUserPreferences() END");
		
	}

	/**
	 * Stores the user name before any early return, so later steps have it even for a rejected
	 * user. The sub-group list is stored only when both checks pass.
	 */
	private UserPreferencesVO checkUserAuthorisation( UserPreferencesVO userPreferencesVO) {
		
		userPreferencesVO.setUserName(sasWIPServicesFacade.getTruncatedUserName());
		boolean authorizedMember= sasWIPServicesFacade.isUserMemberOfApplicationGroups();
		if (!authorizedMember) {
			// Users outside the application groups stop here without a localised message, only the
			// error code.
			userPreferencesVO.setErrorCode("ERROR_NOT_AUTHORISED_TO_CRISK_GROUPS");
			return userPreferencesVO;
		}

		boolean userBelongsToEntity = false;
		List<String> subGroupNames = this.sasWIPServicesFacade.getSubGroupNames();
		// A null or empty sub-group list means the user belongs to no entity, and the login
		// message comes from the bundle for the user's locale.
		userBelongsToEntity = subGroupNames != null
				&& subGroupNames.size() > 0 ? true : false;
		if (!userBelongsToEntity) {
			String authFailureMsg = this.getResourceBundle(userPreferencesVO.getLocale()).getString("errors.user.login.entity.txt");
			userPreferencesVO.setAuthorizeFailure(authFailureMsg);
			userPreferencesVO.setErrorCode("ERROR_NOT_BELONGS_TO_ENTITY");
			return userPreferencesVO;
		}
		userPreferencesVO.setSubGroupNames(subGroupNames);
		return userPreferencesVO;
		
	}

	/**
	 * Copies the environment properties and the cached metadata properties into the static state
	 * of the two helper classes. The metadata properties may be loaded from the facade during this
	 * call.
	 */
	public  void initSetupAnalyst() {
		log.debug("ApplicationServiceImpl.initSetupAnalyst() START");
		SetupAnalyst.setEnvironmentProperties(SASWIPServicesFacade
				.getEnvironmentProperties());
		SetupAnalyst.setMetaDataProperties(getMetaDataProperties());
		StoredProcessResultList.setMetaDataProperties(getMetaDataProperties());
		StoredProcessResultList.setEnvironmentProperties(SASWIPServicesFacade
				.getEnvironmentProperties());
		log.debug("ApplicationServiceImpl.initSetupAnalyst() END");
	}
	
	
	/**
	 * Reads the static cache into a local so the same object is both stored and returned. If the
	 * facade call fails, the map stays null and putAll throws. The outer catch then logs it, so an
	 * empty Properties is returned and the cache stays null for a retry on the next call.
	 */
	protected Properties getMetaDataProperties() {
		log.debug("ApplicationServiceImpl.getMetaDataProperties() START");
		Properties loaded = metaDataProperties;
		if (loaded == null) {
			try {
				loaded = new Properties();
				Map<String, String> softwareComponentProperties = null;
				try {
					softwareComponentProperties = sasWIPServicesFacade
							.getSoftwareComponentProperties(
									"Reg Risk Mgmt Stud MidTier 5.2",
									"Reg Risk Mgmt Bank Srvr 5.2");
				} catch (Exception e) {
					log.error("ApplicationServiceImpl.getMetaDataProperties() exception message="
							+ e.getMessage());
				}
				loaded.putAll(softwareComponentProperties);
				metaDataProperties = loaded;
			} catch (Exception e) {
				log.error("ApplicationServiceImpl.getMetaDataProperties() exception message="
						+ e.getMessage());
			}
		}
		log.debug("ApplicationServiceImpl.getMetaDataProperties() END ");
		return loaded;
	}
	

	/**
	 * Fills spRunList with two stored processes: the user update at index 0, with SYSTEM_ID and an
	 * optional USER_TYPE, and the entity update at index 1, with SYSTEM_ID. The processes are not
	 * run here; the returned flag comes only from the DAO's environment creation.
	 */
	@Override
	public boolean createEntityEnv(StoredProcessRunList spRunList,
			String entityName, String userModeSelectedStr) throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.createEntityEnv()...START");

		boolean entityCreated = false;

		this.sasWIPServicesFacade.getProperty("criskm.storedprocess.systemutil.search.location");
		this.sasWIPServicesFacade.getProperty("criskm.storedprocess.util.search.location");

		String spNameEntity = sasWIPServicesFacade.getProperty("criskm.stored.proc.update.entity");
		String spNameUser = sasWIPServicesFacade.getProperty("criskm.stored.proc.update.user");

		ArrayList selectedProcsAryList = new ArrayList();

		// update user with new entity
		selectedProcsAryList.add(spNameUser);

		Map paramMapUser = new HashMap();

		paramMapUser.put("SYSTEM_ID", entityName);

		// A null mode leaves USER_TYPE out of the user procedure's parameters.
		if (userModeSelectedStr != null) {
			paramMapUser.put("USER_TYPE", userModeSelectedStr);
		}

		selectedProcsAryList.add(spNameEntity);

		Map paramMapEntity = new HashMap();

		paramMapEntity.put("SYSTEM_ID", entityName);

		// Convert the ArrayList to an array of stored process name(s)
		String[] selectedProcs1 = new String[1];
		String[] selectedProcs2 = new String[2];

		if (selectedProcsAryList.size() == 1) {
			selectedProcsAryList.toArray(selectedProcs1);
			spRunList.setSelectedProcs(selectedProcs1);
		} else {
			selectedProcsAryList.toArray(selectedProcs2);
			spRunList.setSelectedProcs(selectedProcs2);
		}

		// Parameter indexes follow the order the procedure names were added, so index 0 must stay
		// the user update and index 1 the entity update.
		spRunList.setParamsFor(0, paramMapUser);
		if (selectedProcsAryList.size() == 2) {
			spRunList.setParamsFor(1, paramMapEntity);
		}

		//
		// Create the entity environment for the user
		//
		String userName = this.sasWIPServicesFacade.getTruncatedUserName();
		// The environment is created under the truncated user name, the same form used for the
		// preference datasets.
		entityCreated = this.applicationDAO.createEntityEnv(userName, entityName);
		
		log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.createEntityEnv()...entityCreated="+String.valueOf(entityCreated));
		
		return entityCreated;
	}

	/**
	 * Session-driven version of the method above. The entity name and user mode come from the
	 * wizard attributes, and the result is only logged, not returned.
	 */
	@Override
	public void createEntityEnv(StoredProcessRunList spRunList,
			HttpSession session) throws Exception {

		log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.createEntityEnv()...START");

		String systemUtilFolder = this.sasWIPServicesFacade
				.getProperty("criskm.storedprocess.systemutil.search.location");
		String utilFolder = this.sasWIPServicesFacade
				.getProperty("criskm.storedprocess.util.search.location");

		String spNameEntity = sasWIPServicesFacade
				.getProperty("criskm.stored.proc.update.entity");
		String spNameUser = sasWIPServicesFacade
				.getProperty("criskm.stored.proc.update.user");

		// Create a new folder location array to iterate through
		String[] spSearchFolders = { systemUtilFolder, utilFolder };

		// Stores the system utility folder ahead of the general utility folder, so a search
		// through the session attribute looks there first.
		session.setAttribute("criskm.storedprocess.search.location",
				spSearchFolders);

		ArrayList selectedProcsAryList = new ArrayList();

		// update user with new entity
		selectedProcsAryList.add(spNameUser);

		String entityName = (String) session
				.getAttribute("wizUserOptsEntity");

		Map paramMapUser = new HashMap();

		paramMapUser.put("SYSTEM_ID", entityName);

		Object userModeAttrPresent = session
				.getAttribute("wizUserOptsUserMode");

		// A Boolean attribute maps true to master and false to users; without the attribute no
		// USER_TYPE is sent.
		if (userModeAttrPresent != null) {
			Boolean userModeMaster = (Boolean) session
					.getAttribute("wizUserOptsUserMode");
			String userModeSelectedStr = null;
			if (userModeMaster == true) {
				userModeSelectedStr = "master";
			} else {
				userModeSelectedStr = "users";
			}
			paramMapUser.put("USER_TYPE", userModeSelectedStr);
		}

		selectedProcsAryList.add(spNameEntity);

		Map paramMapEntity = new HashMap();

		paramMapEntity.put("SYSTEM_ID", entityName);

		// Convert the ArrayList to an array of stored process name(s)
		String[] selectedProcs1 = new String[1];
		String[] selectedProcs2 = new String[2];

		if (selectedProcsAryList.size() == 1) {
			selectedProcsAryList.toArray(selectedProcs1);
			spRunList.setSelectedProcs(selectedProcs1);
		} else {
			selectedProcsAryList.toArray(selectedProcs2);
			spRunList.setSelectedProcs(selectedProcs2);
		}

		spRunList.setParamsFor(0, paramMapUser);
		if (selectedProcsAryList.size() == 2) {
			spRunList.setParamsFor(1, paramMapEntity);
		}

		// mark the entity as existing in the session
		session.setAttribute("doesEntityExist", Boolean.TRUE);
		//
		// Create the entity environment for the user
		//
		String userName = this.sasWIPServicesFacade.getTruncatedUserName();
		boolean entityCreated = false;

		entityCreated = this.applicationDAO.createEntityEnv(userName,
				entityName);
		
		log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.createEntityEnv()...entityCreated="+String.valueOf(entityCreated));
	}

	@Override
	public void createUserEnv(String createUserEnv) throws Exception {
		WorkspaceConnection workspaceConnection = null;
		try{
			workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
			WorkspaceServiceInterface worksapceService = workspaceConnection.getWorksapceService();
			String userName = sasWIPServicesFacade.getTruncatedUserName();
			SetupAnalyst.createUserEnv(worksapceService, userName, createUserEnv);
		}catch (Exception e) {
			log.error("ApplicationServiceImpl.createUserEnv() exception message="+e.getMessage());
			
		}finally{
			if(workspaceConnection!=null)
				workspaceConnection.close();
		}
	}

	@Override
	public byte[] loadBinaryFile(String fullFileName, String hostOpts) throws Exception {
		return applicationServiceFacade.loadBinaryFile(fullFileName,hostOpts);
	}

	@Override
	public boolean isReadyToRun(HttpSession session) throws CRMBException {
		boolean readyToRun = false;
		return readyToRun;
	}

	@Override
	public List<PortfolioFilter> getAllPortfolioFilters() throws Exception {
		
		return applicationDAO.getAllPortfolioFilters();
	}
	
	@Override
	public boolean doesUserEnvExist(String entityName) throws Exception {
		// Checks the environment for the current user's truncated name, not a name supplied by the
		// caller.
		String userName = sasWIPServicesFacade.getTruncatedUserName();
		return applicationDAO.doesUserEnvExist(entityName, userName);
	}
	
	
	@Override
	public WorkspaceConnection getGlobalWorkspaceConnection() throws Exception {
		log.debug("ApplicationServiceImpl.getGlobalWorkspaceConnection() returning applicationDAO.getGlobalWorkspaceConnection()");
		return applicationDAO.getGlobalWorkspaceConnection();
	}
	
	@Override
	public void closeGlobalWorkspaceConnection() throws Exception {
		log.debug("ApplicationServiceImpl.closeGlobalWorkspaceConnection()");
		applicationDAO.closeGlobalWorkspaceConnection();
	}
	
	@Override
	public List<ConfigurationVO> getConfigurationsForEnity(String systemGroupName) throws CRMBException {
		// Starts as an immutable empty list, which is replaced by the DAO result; a DAO failure is
		// logged and rethrown unchanged.
		List<ConfigurationVO> allConfigurations = Collections.emptyList();
		try {
			allConfigurations = applicationDAO.getAllConfigurations(systemGroupName);
		} catch (CRMBException e) {
			log.error("ApplicationServiceImpl.getConfigurationsForEnity()");
			throw e;
		}
		return allConfigurations;
	}
	
	/**
	 * Uses a connection the caller owns and does not close it. A new language service is taken for
	 * this one submission and destroyed at the end.
	 */
	@Override
	public void submitMacro(WorkspaceConnection workspaceConnection, String macroCall, boolean flushSASLog)
			throws Exception {

		log.debug("ApplicationServiceImpl..submitMacro()...START with [macroCall="+macroCall+"]");
		WorkspaceServiceInterface workspaceService = workspaceConnection
				.getWorksapceService();
		
		log.debug("ApplicationServiceImpl.submitMacro(workspaceConnection, macroCall, flushSASLog)..workspaceService used is "+workspaceService);
		LanguageServiceInterface languageService = workspaceService
				.getLanguageService(null);
		SubmitType code = new SubmitType();
		// The whole macro call goes in as a single source line.
		code.setSourceLine(macroCall);
		languageService.submit(code);
		// flush the log output only if requested
		if (flushSASLog) {
			// Requests the default number of characters, so only that much of the log is written
			// to the debug log.
			flushSASLog(languageService, CRMBConstants.DEFAULT_NUM_CHARS_REQUESTED);
		}
		log.debug("ApplicationServiceImpl..submitMacro()...END");
		languageService.destroy();
	}

	/**
	 * Pulls up to requestedNumOfChars characters of the language service's log and writes the
	 * returned buffer to the debug log. Service failures propagate to the caller.
	 */
	public void flushSASLog(LanguageServiceInterface languageService,
			int requestedNumOfChars) throws GeneralServiceExceptionHolder {
		log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.flushSASLog()...START");
		FlushLogType flush = new FlushLogType();
		// The request type takes the count as a BigInteger, so the int is widened here.
		flush.setNumCharsRequested(BigInteger.valueOf(requestedNumOfChars));
		FlushLogResponse logLines = languageService.flushLog(flush);
		log.debug(logLines.getLogBuffer());
		log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.flushSASLog()...END");
	}
}
