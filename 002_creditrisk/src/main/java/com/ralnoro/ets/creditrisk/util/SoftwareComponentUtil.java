package com.ralnoro.ets.creditrisk.util;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.metadata.IdentityGroupInterface;
import com.ralnoro.services.information.metadata.PersonInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.authentication.helper.UserSessionFactory;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class SoftwareComponentUtil {
	
	private static Logger logger = Logger.getLogger(SoftwareComponentUtil.class);
	private UserContextInterface trustedUserContext;
	private static Properties environmentProperties;
	private UserSessionFactory userSessionFactory;	
	private ConfigurationServiceInterface configurationService;
	private InformationServiceInterface informationService = null;
	
	private ResourceBundle resourceBundle;	
	
	/**
	 * @return the trustedUserContext
	 */
	public UserContextInterface getTrustedUserContext() {
		return trustedUserContext;
	}

	/**
	 * @param trustedUserContext the trustedUserContext to set
	 */
	public void setTrustedUserContext(UserContextInterface trustedUserContext) {
		this.trustedUserContext = trustedUserContext;
	}	
	
	
	/**
	 * @return the environmentProperties
	 */
	public static Properties getEnvironmentProperties() {
		return environmentProperties;
	}

	/**
	 * @param environmentProperties the environmentProperties to set
	 */
	public static void setEnvironmentProperties(Properties environmentProperties) {
		// This field is static, so the value is shared by every instance of this class.
		SoftwareComponentUtil.environmentProperties = environmentProperties;
	}
	
	
	public UserSessionFactory getUserSessionFactory() {
		return userSessionFactory;
	}

	public void setUserSessionFactory(UserSessionFactory userSessionFactory) {
		this.userSessionFactory = userSessionFactory;
	}
	
	/**
	 * @return the configurationService
	 */
	public ConfigurationServiceInterface getConfigurationService() {
		return configurationService;
	}


	/**
	 * @param configurationService the configurationService to set
	 */
	public void setConfigurationService(
			ConfigurationServiceInterface configurationService) {
		this.configurationService = configurationService;
	}	
	
	
	private UserContextInterface getSASTrustUserContextForSystem() throws Exception {
		return trustedUserContext;
	}
	
	public void setInformationService(InformationServiceInterface informationService) {
		this.informationService = informationService;
	}
	
	/**
	 * Returns zero or more of the application specific Properties by reading them from the
	 * application specific configuration directory in Configuration Manager.
	 * @return the application Properties read from configuration manager.  Zero length, never null.
	 * @throws Exception  if reading from the configuration service fails.
	 */
	public Map<String,String> getApplicationBNKSoftwareComponentProperties() throws Exception {			
		return getSoftwareComponentProperties("Reg Risk Mgmt Bank Srvr 5.2");
	}


	/**
	 * Returns zero or more of the application specific Properties by reading them from the
	 * application specific configuration directory in Configuration Manager.
	 * @return the application Properties read from configuration manager.  Zero length, never null.
	 * @throws Exception  if reading from the configuration service fails.
	 */
	public Map<String,String> getApplicationMidTierProperties () throws Exception {			
		return getSoftwareComponentProperties("Reg Risk Mgmt Stud MidTier 5.2");
	}
	
	
	/**
	 * Returns zero or more Properties of the given software components by reading them
	 * from the configuration service.
	 * @return the merged Properties read from the configuration service.  Zero length, never null.
	 * @throws Exception  if reading from the configuration service fails.
	 */
	public Map<String,String> getSoftwareComponentProperties (String... softwareCompNames) throws Exception
	{			
		
		
		Map<String,String> applicationProperties = new HashMap<String,String>();
		
		logger.info("Reading software component properties from configurationService");
		// The reload runs once before any component is read, so all components are read from the
		// same refreshed state. With no names given, the result is an empty map.
		configurationService.reload();		
				
		Properties properties = null;		

		for(String softwareCompName: softwareCompNames){
			properties = configurationService.getSettings(softwareCompName);				
			
			// Keys from later component names overwrite earlier ones, so the argument order sets
			// precedence. Every key and value has to be a String, or the cast throws
			// ClassCastException.
			for(Object key: properties.keySet()){
				applicationProperties.put((String)key, (String)properties.get(key));
			}
		}		
		
		return applicationProperties; 
	}
	
	
	public UserContextInterface getLoggedInUserContextInterface() throws Exception{		
		logger.debug("com.ralnoro.ets.creditrisk.util.SoftwareComponentUtil.getLoggedInUserContextInterface()...START userSessionFactory"+userSessionFactory);
		return userSessionFactory.getLocalUser();
	}
	
	public String  getTruncatedUserName(){
		String loggedINUserName = null;
		try{
		 loggedINUserName = getLoggedInUserName();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		int endIndex = -1;
		// Cuts at the first "@", so "jdoe@domain" gives "jdoe". Names without "@" come back
		// unchanged, and a failed lookup returns null.
		if(loggedINUserName!=null && loggedINUserName.indexOf("@")>-1){
			endIndex = loggedINUserName.indexOf("@");
			loggedINUserName = loggedINUserName.substring(0,endIndex);
		}
		return loggedINUserName;
	}
	
	public String getLoggedInUserName() throws Exception{
		String name = null;
		try{
			UserContextInterface uci = getLoggedInUserContextInterface();
			name = uci.getResolvedUserId();
			logger.info("Loggedin username = "+name);
			return name;
		}catch (RemoteException e) {
			logger.error("com.ralnoro.ets.creditrisk.util.SoftwareComponentUtil.getLoggedInUserName()..RemoteException");
			e.printStackTrace();
			// The original exception is kept as the cause of the wrapper.
			throw new Exception(e);
		}catch(Exception e){
			logger.error("com.ralnoro.ets.creditrisk.util.SoftwareComponentUtil.getLoggedInUserName()..Exception occured");
			e.printStackTrace();
			throw new Exception(e);
		}
		
	}
	
	public List getGroups(UserContextInterface uci) throws Exception{
		// A null argument means the currently logged-in user.
		if(uci == null){
			uci = getLoggedInUserContextInterface();
			
		}
		return uci.getGroups();
	}
	
	
		public List getListOfApplicationGroupsUserMemberOf (UserContextInterface user) throws RemoteException, ServiceException{
			
		/* List of groups that user is a member of */
		List allGroups = null;
		List applicationGroups = new ArrayList();		
		
		PersonInterface person = (PersonInterface)user.getPerson();
		if(person != null){
			allGroups = person.getIdentityGroups();
			
			if(allGroups != null){				
				IdentityGroupInterface group = null;
				Iterator iterator = allGroups.iterator ();					
				String groupName = null;
				String identityGroupCrAdmin = "CreditRiskAdmin".toLowerCase();
				String identityGroupCrAnalyst = "CreditRiskAnalyst".toLowerCase();
				String identityGroupCrUser = "CreditRiskUser".toLowerCase();
				
				while (iterator.hasNext ()) {
					group = (IdentityGroupInterface)iterator.next ();							
					// The prefix test is case-insensitive and matches any longer name too, so both
					// "creditriskuser_x" and "CreditRiskUserX" are kept.
					groupName = group.getName().toLowerCase();
					logger.debug("group name = "+groupName);
					
					/* Keep the group if its name starts with any one of CreditRiskAdmin, CreditRiskAnalyst or CreditRiskUser */
					if( groupName.startsWith(identityGroupCrAdmin)
							|| groupName.startsWith(identityGroupCrAnalyst)
							|| groupName.startsWith(identityGroupCrUser)){						
						applicationGroups.add(group);
					}
				}
			}else{
				logger.debug("No groups found for user "+user.getName());
			}
		}else{
			logger.debug("PersonInterface is null");
		}
		logger.debug("com.ralnoro.ets.creditrisk.SecurityManager.getMemberOfCreditRiskGroups()...END");
		return applicationGroups;
	}	
	
	
	public List getSubGroupNames(){
		
		UserContextInterface uci = null;
		try {
			// If the lookup fails, the exception is discarded and uci stays null.
			uci = getLoggedInUserContextInterface();
		} catch (Exception e) {}
		
		return getSubGroupNames(uci);
	}
	
	
	public List getSubGroupNames(UserContextInterface uci){
		
		List subGroups = new ArrayList();
	
		
		try{
			List crGroups = getListOfApplicationGroupsUserMemberOf(uci);
			IdentityGroupInterface group = null;
			Iterator it2 = crGroups.iterator();		
			String groupName = null; 
			int beginIndex = -1;
			String token = "_";
			
			String identityGroupCrAdmin = "CreditRiskAdmin".toLowerCase();
			String identityGroupCrAnalyst = "CreditRiskAnalyst".toLowerCase();
			String identityGroupCrUser = "CreditRiskUser".toLowerCase();
			
			while(it2.hasNext()){
				group = (IdentityGroupInterface)it2.next();
				groupName = group.getName();
				logger.debug("group name = "+groupName);
				beginIndex = groupName.indexOf(token);
				
				String subGroupName = null;
				
				// Only an exact, case-insensitive base name adds "main", and only once. A suffixed
				// group such as "CreditRiskUser_EMEA" never adds "main" by itself.
				if( (groupName.toLowerCase().equals(identityGroupCrAdmin)
					|| groupName.toLowerCase().equals(identityGroupCrAnalyst)
					|| groupName.toLowerCase().equals(identityGroupCrUser) 					
					) && ! subGroups.contains("main")){
					subGroups.add("main");
				}				
						
				if(beginIndex != -1){
					
					// Keeps everything after the first underscore, so "CreditRiskUser_EMEA" gives
					// "EMEA" and "CreditRiskAdmin_A_B" gives "A_B". Each sub-group name is added
					// once, in first-seen order.
					subGroupName = groupName.substring(beginIndex + token.length());
					
					if(!subGroups.contains(subGroupName)){
						subGroups.add(subGroupName);						
					}					
				}
			}					
		}catch (RemoteException e) {
			e.printStackTrace();
		}catch (ServiceException e) {
			e.printStackTrace();
		}
		
		return subGroups;
	}
	
	
	/**
	 * Get the most privileged group that user is a member of
	 * @param user
	 * @return most privileged group.
	 */
	public String getMostPrivilegedGroupUserMemberOf(UserContextInterface user){
		String userGroupName = null;
		List groups = getApplicationGroups(user);
		int groupSize = groups != null ? groups.size() : 0;
		
		if(groupSize == 0){
			logger.warn("SoftwareComponentUtil.getMostPrivilegedGroupUserMemberOf(user)..User is not associated with any group");
		}else if( groupSize == 1){
			Iterator itor = groups.iterator();
			userGroupName = (String)itor.next();
		}else if(groupSize > 1){			
			String currentGroupName = null;
			// Used when there are several groups and neither Admin nor Analyst appears. Admin ends
			// the loop at once. Analyst is only remembered, so a later Admin still wins.
			String mostPrivilegedGroup = "CreditRiskUser";
			
			for (Iterator iterator = groups.iterator(); iterator.hasNext();) {
				currentGroupName = (String) iterator.next();							
				
				if("CreditRiskAdmin".equals(currentGroupName)){
					mostPrivilegedGroup = "CreditRiskAdmin";
					break;
				}else if("CreditRiskAnalyst".equals(currentGroupName)){
					mostPrivilegedGroup = "CreditRiskAnalyst";
				}				
			}
			userGroupName = mostPrivilegedGroup;
		}
		return userGroupName;
	}
	
	/**
	 * Returns false whenever getApplicationGroups comes back empty, and that includes a failed
	 * group lookup.
	 */
	public boolean isUserMemberOfApplicationGroups (UserContextInterface user)
	{			
		/* Flag which specifies whether the user has been authorised to use the application or not */
		boolean isUserAuthroisedMember = true;
		
		/* Get the list of groups that user is a member of */		
		List groups = getApplicationGroups(user);
		int groupSize = groups != null ? groups.size() : 0;
		
		/*If IdentityGroups size is zero, then user is not a member of any group */
		if(groupSize == 0){
			isUserAuthroisedMember = false;
		}
		
		logger.debug("ApplicationUserServiceImpl.isUserMemberOfApplicationGroups()...END isUserAuthroisedMember="+isUserAuthroisedMember);
		
		return isUserAuthroisedMember;
	}
	
	
	/**
	 * Matches the three names exactly and case-sensitively. Any failure is logged and yields an
	 * empty list, so callers treat a failed lookup the same as having no group.
	 */
	public List getApplicationGroups(UserContextInterface user){
		List groupList = new ArrayList();
		try{
			List groups = getGroups(user);
			
			for(Iterator it = groups.iterator();it.hasNext();){
				String group = (String)it.next();
				if("CreditRiskAdmin".equals(group)
						|| "CreditRiskAnalyst".equals(group)					
						|| "CreditRiskUser".equals(group)){
					groupList.add(group);
				}
			}
		}catch(Exception e){
			logger.error("SoftwareComponentUtil.getApplicationGroups(user)..");
		}
		return groupList;
	}
	
	public ResourceBundle getResourceBundle(Locale locale){
		String baseName = "ApplicationResources";
		String strPath = "com.ralnoro.ets.creditrisk.";
		
		// The bundle is cached on the first call. The locale passed to later calls is ignored, and
		// a null locale on that first call falls back to the JVM default.
		if(resourceBundle == null){

			if(locale == null){
				locale = Locale.getDefault();	
			}		
			
			resourceBundle = ResourceBundle.getBundle(strPath+baseName, locale);			
		}
		return resourceBundle;
	}

}
