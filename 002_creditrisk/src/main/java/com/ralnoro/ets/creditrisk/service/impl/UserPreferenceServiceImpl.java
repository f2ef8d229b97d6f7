/*
 * Resolves and stores per-user configuration for the logged-in user by passing the truncated user
 * name from the injected SASWIPServicesFacade to UserPreferencesDAO, which does all reads and
 * writes. Both collaborators arrive through setters and must be set before any data method runs,
 * because each method dereferences them. Most single-value methods catch DAO exceptions and return
 * null, 0 or false, while the dataset, currency and VO methods let exceptions reach the caller. An
 * entity is valid when it matches one of the facade's sub-group names, ignoring case. Saving
 * preferences writes four config keys for the VO's user in one DAO call.
 */
package com.ralnoro.ets.creditrisk.service.impl;

import com.ralnoro.ets.creditrisk.dao.UserPreferencesDAO;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.service.UserPreferenceService;
import com.ralnoro.ets.creditrisk.util.MetadataAccessUtil;
import com.ralnoro.ets.creditrisk.util.SASWIPServicesFacade;
import com.ralnoro.ets.creditrisk.vo.ApplicationVO;
import com.ralnoro.ets.creditrisk.vo.UserPreferencesVO;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.servlet.tbeans.form.html.CheckBox;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class UserPreferenceServiceImpl implements UserPreferenceService{
	
	/**
	 * Backs every read and write in this service; it is injected and never created here.
	 */
	private UserPreferencesDAO userPreferencesDAO;
	/**
	 * Supplies the truncated user name that most methods use as the DAO key, and the sub-group
	 * list used for entity checks.
	 */
	private SASWIPServicesFacade sasWIPServicesFacade;
	private static Logger log = Logger.getLogger(UserPreferenceServiceImpl.class);
    
	/**
	 * @return the userPreferencesDAO
	 */
	public UserPreferencesDAO getUserPreferencesDAO() {
		return userPreferencesDAO;
	}
	/**
	 * @param userPreferencesDAO the userPreferencesDAO to set
	 */
	public void setUserPreferencesDAO(UserPreferencesDAO userPreferencesDAO) {
		this.userPreferencesDAO = userPreferencesDAO;
	}
	
	/**
	 * @return the sasWIPServicesFacade
	 */
	public SASWIPServicesFacade getSasWIPServicesFacade() {
		return sasWIPServicesFacade;
	}
	/**
	 * @param sasWIPServicesFacade the sasWIPServicesFacade to set
	 */
	public void setSasWIPServicesFacade(SASWIPServicesFacade sasWIPServicesFacade) {
		this.sasWIPServicesFacade = sasWIPServicesFacade;
	}
	
	/**
	 * Method to get the the default User Mode of the logged in user
	 * 
	 * @return
	 */
	public String getDefaultUserMode(){
		// Fetched outside the try, so a failure getting the user name reaches the caller instead
		// of becoming a null result.
		String loggedInUserName = sasWIPServicesFacade.getTruncatedUserName();
		String defaultUserMode = null;
		try{
			defaultUserMode = userPreferencesDAO.getConfigurationValue("DEFAULT_USER_MODE", loggedInUserName);
		}
		catch(Exception e){
			// On a DAO failure the stack trace is only printed and null is returned, so callers
			// cannot tell an error from an unset value.
			e.printStackTrace();
		}
		return defaultUserMode;
	}
	
	/**
	 * Method to get the default entity selected by user
	 * 
	 * @return
	 */
	public String getDefaultSystemId(){
		String defaultEntity = null;
		String loggedInUserName = sasWIPServicesFacade.getTruncatedUserName();
		try{
			defaultEntity = userPreferencesDAO.getDefaultSystemId(loggedInUserName);
		}
		catch(Exception e){
			e.printStackTrace();
			// Logs with a null message, so only the exception and its stack trace appear in the
			// log.
			log.error(null,e);
		}
		return defaultEntity;
	}
	
	/**
	 * Verify if default entity is valid
	 * 
	 * @return
	 */
	public boolean isDefaultEntityValid(){
		// Starts false, so any exception below, including one from the user name lookup, yields
		// false.
		boolean isValid = false;
		String loggedInUserName = null;
		try{
			loggedInUserName = sasWIPServicesFacade.getTruncatedUserName();
			String defaultEntity = null;
			// get the default entity selected by user
			defaultEntity = userPreferencesDAO.getDefaultSystemId(loggedInUserName);
			// A null default id gives false here without the sub-group list being read.
			isValid = isEntityValild(defaultEntity);
		}
		catch(Exception e){
			e.printStackTrace();
			log.error(null,e);
		}
		return isValid;
	}
	
	/**
	 * Method to verify if entity is valid
	 * 
	 * @return
	 */
	public boolean isEntityValild(String entityName){
		boolean isValid = false;
		String groupName = null;
		// A null entity name is invalid at once and never triggers the sub-group lookup.
		if(entityName != null){
			List subGroupNames = sasWIPServicesFacade.getSubGroupNames();
			// comparing with all sub groups/entities to verify default entity
			Iterator itor = subGroupNames.iterator();
			while(itor.hasNext() && !isValid){
				groupName = (String) itor.next();
				// Null entries in the sub-group list are skipped rather than compared.
				if(groupName != null && groupName.equalsIgnoreCase(entityName)){
					isValid = true;
					break;
				} 
			}
		}
		return isValid;
	}
	
	/**
	 * This method updates a configuration value of the logged in user
	 * 
	 * @param configName
	 * @param updatedValue
	 * @return
	 */
	public int updateConfigurationValue(String configName, String updatedValue){
		// Stays 0 when the DAO throws; only the exception message is logged.
		int noOfRowsUpdated = 0;
		UserContextInterface user = null;
		// The current user is resolved outside the try, so a facade failure propagates instead of
		// returning 0.
		String loggedInUserName = sasWIPServicesFacade.getTruncatedUserName();
		try{
			noOfRowsUpdated = userPreferencesDAO.updateConfigurationValue(configName, updatedValue, loggedInUserName);
		}
		catch(Exception e){
			log.error("UserPreferenceServiceImpl.updateConfigurationValue() exception message="+e.getMessage());
		}
		return noOfRowsUpdated;
	}
	
	/**
	 * This method updates a configuration value of the given user
	 * 
	 * @param configName
	 * @param updatedValue
	 * @param loggedInUserName
	 * @return
	 */
	public int updateConfigurationValue(String configName, String updatedValue, String loggedInUserName){
		int noOfRowsUpdated = 0;
		try{
			// The caller picks the user here, so the facade is never consulted.
			noOfRowsUpdated = userPreferencesDAO.updateConfigurationValue(configName, updatedValue, loggedInUserName);
		}
		catch(Exception e){
			log.error("UserPreferenceServiceImpl.updateConfigurationValue() exception message="+e.getMessage());
		}
		return noOfRowsUpdated;
	}
		
	/**
	 * This method returns representation of Config Value 
	 * 
	 * @param configName
	 * @return
	 */
	public String getConfigurationValue(String configName){
		String loggedInUserName = sasWIPServicesFacade.getTruncatedUserName();
		// Delegates to the two-argument overload, so DAO failures come back as null with the
		// message logged.
		return getConfigurationValue(configName, loggedInUserName);
	}
    
   /**
    * This method returns representation of Config Value 
    * 
    * @param configName
    * @param userName
    * @return
    */
   public String getConfigurationValue(String configName, String userName){
		String configValue = null;
		try{
			configValue = userPreferencesDAO.getConfigurationValue(configName, userName);	
		}
		catch(Exception e){
			log.error("UserPreferenceServiceImpl.getConfigurationValue() exception message="+e.getMessage());
		}
		return configValue;
	}
   
  /**
    * This method returns representation of Config Value 
    * 
    * @param configName
    * @param userName
    * @param workspaceConnection
    * @return
    */
   public String getConfigurationValue(String configName, String userName, WorkspaceConnection workspaceConnection){
		String configValue = null;
		try{
			// Exceptions are swallowed with no logging, and null is returned.
			configValue = userPreferencesDAO.getConfigurationValue(configName, userName, workspaceConnection);	
		}
		catch(Exception e){
		}
		return configValue;
	}
	
	public Map<String, String> getConfigFromDataSet(String dataSetName) throws Exception{
	   // Unlike the single-value getters, this passes DAO exceptions straight to the caller.
	   return userPreferencesDAO.getConfigFromDataSet(dataSetName);
	}
	
	public String getConfigurationValue(String configName,String username,String dataSetName) throws Exception{
	   // Reads from the named dataset; DAO exceptions propagate rather than becoming null.
	   return userPreferencesDAO.getConfigurationValue(configName, username, dataSetName);
	}
	
	/**
	* This method returns representation of Config Value 
	* 
	* @param configName
	* @return
	*/
    public String getConfigurationValue(String configName, WorkspaceConnection workspaceConnection){
	   String loggedInUserName = sasWIPServicesFacade.getTruncatedUserName();
	   // The current user is resolved first, then the workspace-connection overload is used, so
	   // failures come back as a silent null.
	   return getConfigurationValue(configName, loggedInUserName, workspaceConnection);
	}
    
    /**
   	 * 
   	 * @param entityName
   	 * @param configSet
   	 * @return
   	 * @throws Exception
   	 */
 	  public String selectCurrency (String entityName,String configSet) throws Exception{
 		   // Pure pass-through; the DAO decides what a missing entity or config set returns.
 		   return userPreferencesDAO.selectCurrency(entityName, configSet);
 	  }
 	  
 	  public Map getDatasetLabelsInLib(String libname) throws Exception {
 		  return userPreferencesDAO.getDatasetLabelsInLib(libname);
 	  }
 	  public Map getDatasetLabelsInLib(String libname,WorkspaceConnection workspaceConnection) throws Exception {
 		  // Same lookup as the one-argument form, but run on the supplied workspace connection.
 		  return userPreferencesDAO.getDatasetLabelsInLib(libname,workspaceConnection);
 	  }
 	  
 	  /**
 	   * Sets up a box that submits "yes" when checked and "no" when unchecked, starts unselected
 	   * with empty text, and returns the same instance it was given.
 	   */
 	  private CheckBox initialiseCheckBox(CheckBox checkBox) {
		 checkBox.setText("");
		 checkBox.setValue("yes");
		 checkBox.setUncheckedValue("no");
		 checkBox.setSubmitUncheckedValue(true);
		 checkBox.setSelected(false);
		 return checkBox;
	  }
 	
 	/* (non-Javadoc)
	 * @see com.ralnoro.ets.creditrisk.service.UserPreferenceService#getLoggedInUserPreferences(java.lang.String)
	 */
	public UserPreferencesVO getLoggedInUserPreferences(String userName) throws Exception {
		
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.ets.creditrisk.service.UserPreferenceService#getLoggedInUserPreferences(com.ralnoro.ets.creditrisk.vo.ApplicationVO)
	 */
	public UserPreferencesVO getLoggedInUserPreferences(ApplicationVO applicationVO) throws Exception {
		// The VO goes to the DAO unchanged; any DAO exception reaches the caller.
		UserPreferencesVO loggedInUserPreferences = userPreferencesDAO.getLoggedInUserPreferences(applicationVO);
			
		return loggedInUserPreferences;
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.ets.creditrisk.service.UserPreferenceService#getUserProfileData(com.ralnoro.ets.creditrisk.vo.UserPreferencesVO)
	 */
	public UserPreferencesVO getUserProfileData(UserPreferencesVO userPreferencesVO) throws Exception {
		
		return userPreferencesDAO.getUserProfileData(userPreferencesVO);
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.ets.creditrisk.service.UserPreferenceService#saveUserPreferences(com.ralnoro.ets.creditrisk.vo.UserPreferencesVO)
	 */
	public UserPreferencesVO saveUserPreferences(UserPreferencesVO userPreferencesVO) throws Exception {
		log.debug("UserPreferenceServiceImpl.saveUserPreferences() START");
		
		// Fixed at true, so the default-update block below runs on every save.
		boolean isSaveAsDefaultChecked = true;
		String selectedEntityName = userPreferencesVO.getSelectedEntityName();
		
		log.debug("UserPreferenceServiceImpl.saveUserPreferences()" +
				  "selectedEntityName="+selectedEntityName);
		
		boolean isSPExec = false;
		// When the VO says the entity is missing, the code only reads and logs the stored-process
		// search folder property, then carries on to the default update.
		if(!userPreferencesVO.isDoesEntityExist()){
			//Since entity was not present creating it now
			log.debug("UserPreferenceServiceImpl.saveUserPreferences()" +
					  "Since entity was not present creating it now");
			
			isSPExec = true;
			
			String spFolder = MetadataAccessUtil.getMetaDataProperty("criskm.storedprocess.systemutil.search.location");
			log.debug("UserPreferenceServiceImpl.saveUserPreferences()" +
					  "spFolder="+spFolder);

           log.info("UserPreferenceServiceImpl.saveUserPreferences() Create entity is still not done");
 
		}
		
		log.debug("UserPreferenceServiceImpl.saveUserPreferences()Main entity Exists");
	
		//if Save as default is selected, call method to update the default user preferences
		if(isSaveAsDefaultChecked){
			// Keys are config names, and values are copied from the VO as they are, so a null
			// getter result goes into the map as null.
			Map<String,String> configNameValueMap = new HashMap<String, String>();
			configNameValueMap.put("DEFAULT_USER_MODE", userPreferencesVO.getSelectedUserMode());
			configNameValueMap.put("CONFIG_SET", userPreferencesVO.getSelectedConfigSet());
			configNameValueMap.put("REG_CONTEXT", userPreferencesVO.getRegCtxt());
			configNameValueMap.put("DEFAULT_SYSTEM_ID", userPreferencesVO.getSelectedEntityName());
			// The user comes from the VO, not the facade, so this saves defaults for whichever
			// user the VO names; the boolean result is only logged.
			boolean updated = userPreferencesDAO.updateDefaultValuesInUserPrefDataSet(userPreferencesVO.getUserName(), configNameValueMap);
			log.debug("UserPreferenceServiceImpl.saveUserPreferences()" +
					  "Default preference updated = "+String.valueOf(updated));
		}
		log.debug("UserPreferenceServiceImpl.saveUserPreferences() END");
		// The same VO that was passed in is returned.
		return userPreferencesVO;
	}
}
