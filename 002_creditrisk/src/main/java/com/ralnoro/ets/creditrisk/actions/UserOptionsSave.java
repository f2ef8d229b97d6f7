package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.BannerManager;
import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.MenuManager;
import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.ets.creditrisk.StoredProcessResultList;
import com.ralnoro.ets.creditrisk.StoredProcessRunList;
import com.ralnoro.ets.creditrisk.UserOptionsManager;
import com.ralnoro.prompts.DataProviderInterface;
import com.ralnoro.prompts.PromptValues;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.components.webapp.visuals.PromptPropertiesPanel;
import com.ralnoro.prompts.components.webapp.visuals.model.DefaultPromptPropertiesPanelModel;
import com.ralnoro.prompts.components.webapp.visuals.model.PromptPropertiesPanelModelInterface;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.valueprovider.dynamic.DataProvider;
import com.ralnoro.servlet.util.ComponentSessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action class that saves (updates) the user options displayed in the
 * user options form.  If the ok button was clicked then the selected options
 * are applied and, if requested, saved as the user's defaults.  Otherwise
 * nothing is updated.
 */
public class UserOptionsSave extends Action {
    
    /**
     * Shared by every request this action handles.
     */
    static Logger log = Logger.getLogger(UserOptionsSave.class);
    
    
    /**
     * Handles the options form submit. Only a request carrying BUTTON_OK applies anything; any
     * other submit goes to "viewIndex" with no option changed. Both paths drop the BannerManager
     * from the session before returning.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, 
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        
        log.debug("com.ralnoro.ets.creditrisk.actions.UserOptionsSave.execute()...START");
        
        ActionForward forward = mapping.findForward("finish");
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        ResourceBundle rb = crSession.getRB();
        
        // Only presence is tested; the value of BUTTON_OK is never read.
        String command = request.getParameter("BUTTON_OK");
        if (command != null) {
            
            com.ralnoro.ets.creditrisk.SecurityManager securityManager = crSession.getSecurityManager();
            String saveAsDefault = request.getParameter("saveAsDefault");
            log.debug("save as default request param is " + saveAsDefault);
            String entityName = request.getParameter("entity");
            log.debug("entity request param is " + entityName);
            
            UserOptionsManager userOptsManager = crSession.getUserOptionsManager();
            
            // With no entity parameter the earlier entity selection in the manager is kept.
            if (entityName != null) {
                userOptsManager.setEntitySelected(entityName);
                userOptsManager.updateEntityListBoxModel();
            }
            
            // Only the exact string "yes" turns on save-as-default. Null or any other value clears
            // the flag for each option in turn.
            if ("yes".equals(saveAsDefault)) {
                userOptsManager.setSaveAsDefaultEntitySelected(true);
            } else {
                userOptsManager.setSaveAsDefaultEntitySelected(false);
            }
            
            // Only an explicit Boolean.FALSE marks the extended login flow, where the entity is
            // the only option applied. A missing attribute or TRUE takes this full path.
            if(! Boolean.FALSE.equals( crSession.get("displayTopMenu")) ) {
                
                String userMode = request.getParameter("userMode");
                log.debug("directory request param is " + userMode);
                
                String numRows = request.getParameter("rowsPerPage");
                log.debug("numRows request param is " + numRows);
                
                String numCols = request.getParameter("colsPerPage");
                log.debug("numCols request param is " + numCols);
                
                String showRowNums = request.getParameter("showRowNums");
                log.debug("showRowNums request param is " + showRowNums);
                
                String configSet = request.getParameter("selectedConfigSet");
                log.debug("Config Set  request param is " + configSet);
                // User mode can only be changed by CreditRiskAdmin or CreditRiskAnalyst. For other
                // users the earlier user-mode selection and its save flag stay as they were.
                if (securityManager.isUserInRole("CreditRiskAdmin", securityManager.getLoggedInUser()) || securityManager.isUserInRole("CreditRiskAnalyst", securityManager.getLoggedInUser()) ){
                
	                // get the id of the directory they selected
	                if (userMode != null) {
	                    userOptsManager.setUserModeSelected(userMode);
	                    userOptsManager.updateUserModeListBoxModel();
	                }
	                if ("yes".equals(saveAsDefault)) {
	                    userOptsManager.setSaveAsDefaultUserModeSelected(true);
	                } else {
	                	userOptsManager.setSaveAsDefaultUserModeSelected(false);
	                }
	            }
                
                // get the id of the selected number of rows per page
                userOptsManager.setRowsPerPageSelected(numRows);
                userOptsManager.updateRowsPerPageListBoxModel();
                if ("yes".equals(saveAsDefault)) {
                    userOptsManager.setSaveAsDefaultRowsPerPageSelected(true);
                } else {
                    userOptsManager.setSaveAsDefaultRowsPerPageSelected(false);
                }
                
                // get the id of the selected number of columns per page
                userOptsManager.setColsPerPageSelected(numCols);
                userOptsManager.updateColsPerPageListBoxModel();
                if ("yes".equals(saveAsDefault)) {
                    userOptsManager.setSaveAsDefaultColsPerPageSelected(true);
                } else {
                    userOptsManager.setSaveAsDefaultColsPerPageSelected(false);
                }
                
                // get the value of the selected "Show Row Numbers?" checkbox
                userOptsManager.setShowRowNumsSelected(showRowNums);
                userOptsManager.updateShowRowNumsCheckBoxModel();
                if ("yes".equals(saveAsDefault)) {
                    userOptsManager.setSaveAsDefaultShowRowNumsSelected(true);
                } else {
                    userOptsManager.setSaveAsDefaultShowRowNumsSelected(false);
                }
                // If configMap is present and configSet matches one of its keys, that entry's
                // value becomes the regulatory context. If configSet matches no key, regCtxt stays
                // null.
                Map<String, String> configMap = (Map<String, String>)crSession.get("configMap");
                String regCtxt = null;
                String loggedInUserName = securityManager.getTruncatedUserName();
                if(configMap !=null && configSet !=null){
                    for(Map.Entry<String, String> entry:configMap.entrySet()){       
	                    	if(entry.getKey().equals(configSet)){
	                    		regCtxt = entry.getValue();
                            	log.debug("Selected Config SET:"+entry.getValue());
	                      	}
	                }
                }else{
                	// When there is no map or no configSet, the fallback order is: the context
                	// already in the session, then the REG_CONTEXT pref for the lower-cased user
                	// name, then the bundle default "config.set.crd4".
                	regCtxt = (String) crSession.get("wizUserOptsRegulatoryContext");
                	if(regCtxt == null){
	                	regCtxt = userOptsManager.select("REG_CONTEXT", loggedInUserName.toLowerCase());
	                	if(regCtxt == null){
	            	    	regCtxt = rb.getString("config.set.crd4"); 
		            	}
                	}
	            }
                
	            // This is always written, even when regCtxt is null. ViewDiagnositcsAction reads
	            // it from this key.
	            crSession.put("wizUserOptsRegulatoryContext", regCtxt);
                userOptsManager.setConfigSetSelected(configSet);
                userOptsManager.updateConfigSetListBoxModel();
                if ("yes".equals(saveAsDefault)) {
                    userOptsManager.setSaveAsDefaultConfigSetSelected(true);
                } else {
                	userOptsManager.setSaveAsDefaultConfigSetSelected(false);
                }
            }
            // Set to true only when a stored process is started below. It gates the result check
            // that follows.
            boolean isSPExec = false;
            
            // user name without the @domain part
            log.warn("com.ralnoro.ets.creditrisk.actions.UserOptionsSave.execute Truncated the username from @ index..");
            String loggedInUserName = securityManager.getTruncatedUserName();
            // check if the entity (Legal Entity) has changed.  If so, make
            // calls to create the appropriate environment as needed
            if (userOptsManager.isEntitySelected()) {
                log.debug("entity is selected");
                
                // get the id for the entity (system_id) the user selected
                String selectedEntity = userOptsManager.getEntitySelected();
                
                // push the selected entity (user group name) into the
                // security manager setting so the app has easy access to it
                // while the user remains logged in
                securityManager.setSystemGroupName(selectedEntity);
                
                // if the environment DOESN'T exist yet for the selected entity then
                // it needs to be created
                if (! userOptsManager.doesEntityEnvExist()) {
                    log.debug("entity env doesn't exist - creating");
                    
                    // Marks that a stored process run was started, so its results are checked once
                    // it finishes.
                    isSPExec = true;
                    
                    // create the environment (e.g. libnames)
                    String spFolder = Config.get("criskm.storedprocess.systemutil.search.location");
                    List spSearchFolders = new ArrayList();
                    log.debug("--UserOptionsSave.execute(mapping, form, request, response)..spFolder=" + spFolder);
                    spSearchFolders.add(spFolder);

                    StoredProcessRunList spRunList = StoredProcessRunList.getFrom(crSession, spSearchFolders);
                    userOptsManager.createEntityEnv(spRunList);
                    
                    // The prompt panels must be registered before execute runs.
                    setPromptValuesForSP(request, crSession, spRunList);
                    spRunList.execute(request);
                }
                
                // Saving the entity as default also resets the default user mode to "master",
                // which matches the forced master mode below.
                if (userOptsManager.getSaveAsDefaultEntitySelected()) {
                    String masterDir = "master";
                    userOptsManager.updateUserPrefs("DEFAULT_SYSTEM_ID", selectedEntity, loggedInUserName);
                    userOptsManager.updateUserPrefs("DEFAULT_USER_MODE", masterDir, loggedInUserName);
                }
                
                // make sure the selected entity is set on the security manager
                securityManager.setSystemGroupName(selectedEntity);
                
                // entity changes will force master dir usage
                crSession.setMasterMode(true);
                // next 2 lines to force menu manager to recreate process menu
                crSession.releaseSasSession();
            	// Removing the MenuManager makes the process menu get rebuilt on next use.
            	crSession.remove(MenuManager.class.getName());
            }
            
            // switch the session between the user and the master directory
            if (userOptsManager.isUserModeSelected()) {
                log.debug("com.ralnoro.ets.creditrisk.actions.UserOptionsSave.execute(mapping, form, request, response)..");
                
                log.debug("directory mode change is selected");
                // The match ignores case and surrounding blanks, so " Users " counts as "users".
                // Any value other than "users" or "master" changes nothing.
                String userModeSelectedStr = userOptsManager.getUserModeSelected().trim().toLowerCase();
                String userDir = "users";
                String masterDir = "master";
                
                // if the user selected the user directory and one doesn't exist
                // yet for them then it needs to be created
                if (userModeSelectedStr.equals(userDir)) {
                    log.debug("user directory selected");
                    // Mode switches to user before the environment check, so it applies even when
                    // the environment already exists.
                    crSession.setMasterMode(false);
                    // if save as default...update their saved pref
                    if (userOptsManager.getSaveAsDefaultUserModeSelected()) {
                        log.debug("saving new directory mode");
                        userOptsManager.updateUserPrefs("DEFAULT_USER_MODE", userDir, loggedInUserName);
                    }
                    
                    // does user environment exists for this user?
                    if (! userOptsManager.doesUserEnvExist()) {
                        log.debug("user env doesn't exist - creating");
                        userOptsManager.createUserEnv();
                        /*
                         * now call the stored process that populates the user's
                         * directory enviromnent libname with all the default tables
                         */
                        
                        crSession.releaseSasSession();
                    	// Same reset as for an entity change, so the menu reflects the new user
                    	// environment.
                    	crSession.remove(MenuManager.class.getName());
                        // Only a newly created user environment triggers a stored process. An
                        // existing one runs nothing.
                        isSPExec = true;
                        
                        String spFolder = Config.get("criskm.storedprocess.systemutil.search.location");
                        List spSearchFolders = new ArrayList();
                        spSearchFolders.add(spFolder);
                        // create the stored process run list object (manager)
                        StoredProcessRunList spRunList = StoredProcessRunList.getFrom(crSession, spSearchFolders);
                        // create the libnames requested for the user dir mode
                        String spName = Config.get("criskm.stored.proc.update.user");
                        // Exactly one procedure is selected. That is why the params below go to
                        // index 0.
                        String[] selectedProcs = new String[] { spName };
                        spRunList.setSelectedProcs(selectedProcs);
                        
                        // set the parameters needed by the stored process
                        String groupName = crSession.getSecurityManager().getSystemGroupName();
                        Map paramMap = new HashMap();
                        paramMap.put("system_id", groupName);
                        paramMap.put("usertype", "users");
                        // we only run one procedure here so index is 0
                        spRunList.setParamsFor(0, paramMap );
                        
                        setPromptValuesForSP(request, crSession, spRunList);
                        // run
                        spRunList.execute(request);
                        
                        
                    }
                    
                // else if they selected the master directory and saving as default
                // then update their saved pref
                } else if (userModeSelectedStr.equals(masterDir)) {
                    log.debug("master directory selected");
                    if (userOptsManager.getSaveAsDefaultUserModeSelected()) {
                        userOptsManager.updateUserPrefs("DEFAULT_USER_MODE", masterDir, loggedInUserName);
                    }
                    crSession.setMasterMode(true);
                }
            }
            
            // if the user selected the a new default number of rows per page
            // and saving as default, then update their saved pref
            if (userOptsManager.isRowsPerPageSelected()) {
                // Rows and cols are only persisted when both a selection exists and
                // save-as-default is on. Otherwise they only apply in the manager.
                log.debug("rows per page change is selected");
                if (userOptsManager.getSaveAsDefaultRowsPerPageSelected()) {
                    String rowsPerPage = userOptsManager.getRowsPerPageSelected();
                    userOptsManager.updateUserPrefs("ROWS_PER_PAGE", rowsPerPage, loggedInUserName);
                }
            }
            
            // if the user selected the a new default number of columns per page
            // and saving as default, then update their saved pref
            if (userOptsManager.isColsPerPageSelected()) {
                log.debug("cols per page change is selected");
                if (userOptsManager.getSaveAsDefaultColsPerPageSelected()) {
                    String colsPerPage = userOptsManager.getColsPerPageSelected();
                    userOptsManager.updateUserPrefs("COLS_PER_PAGE", colsPerPage, loggedInUserName);
                }
            }
            
            //If config set/reg context is selected by the user.
            if (userOptsManager.isConfigSetSelected()) {
                log.debug("config set selected");
                if (userOptsManager.getSaveAsDefaultConfigSetSelected()) {
                    String configSetSelected = userOptsManager.getConfigSetSelected();
                    // CONFIG_SET and REG_CONTEXT are saved together, so both stored prefs stay
                    // paired.
                    userOptsManager.updateUserPrefs("CONFIG_SET", configSetSelected, loggedInUserName);
                    
                    String regCtxtSelected = userOptsManager.getRegCtxtSelected();
                    userOptsManager.updateUserPrefs("REG_CONTEXT", regCtxtSelected, loggedInUserName);
                }
            }
            // if the user has chosen to update the show row numbers settings
            // update their saved pref
            if (userOptsManager.getSaveAsDefaultShowRowNumsSelected()) {
                // Unlike the other options, there is no is...Selected check here. The value is
                // saved whenever save-as-default was requested.
                String showRowNums = userOptsManager.getShowRowNumsSelected();
                userOptsManager.updateUserPrefs("DISPLAY_ROW_NUMS", showRowNums, loggedInUserName);
            }
            
            
            // if this is part of the original login process then we need to
            // have the session remove these session attributes
            if( Boolean.FALSE.equals( crSession.get("displayTopMenu")) ) {
                // The login-only attributes are removed after the options are applied. Later
                // submits then take the full options path.
                log.debug("part of extended login process");
                crSession.remove("authorizeWarning");
                crSession.remove("displayTopMenu");
            }
            
            // wait until the stored processes have finished
            while ( StoredProcessRunList.isExecuting(request) ) {
                
                
            }
            
            boolean isError = false;
            // Results are only inspected when this request started a stored process. Otherwise the
            // update always counts as successful.
            if (isSPExec) {
                StoredProcessResultList lastResults = StoredProcessResultList.getLastResults(request);
                if (lastResults != null) {
                    StoredProcessResultList.SPExecutionInterface[] spResults = lastResults.getExecutionResults();
                    if ((spResults != null) && spResults.length > 0){
                        for(int i=0; i < spResults.length; i++ ) {
                            if ( spResults[i] != null ) {
                                int status = spResults[i].getStatus();
                                // A single result with status 2 or 4 makes the whole update report
                                // an error.
                                if ( status == 4 || status == 2 ) {
                                    isError = true;
                                }
                            }
                        }
                    }
                }
            }
            
            String message = null;
            if (isError) {
                message = rb.getString("jsp.useropts.update.error.txt");
            } else {
                // This default stays in the session unless the selected entity's environment
                // exists and a currency is read for it.
                String currency="EUR";
                //Get the currency only when the entity environment exists.
                if(userOptsManager.doesEntityEnvExist(userOptsManager.getEntitySelected())){
                	String configSet = userOptsManager.getConfigSetSelected();
                	currency = userOptsManager.selectCurrrency(userOptsManager.getEntitySelected(), configSet);
                }
                
                log.debug("currency :"+currency);
                crSession.put("currency", currency);
                // set the message to be displayed once return to main menu
                message = rb.getString("jsp.useropts.update.success.txt");
            }
            // setup the message to be displayed on the next page
            
            String titleMsg = crSession.getRB().getString("common.title.info.txt");
            String iconUrl = request.getContextPath()+"/images/risk/MessageInfo.gif";
            // The message is picked up from the session by the next page. It uses the info icon
            // whether the text reports success or error.
            crSession.put("messageStructure", new MessageStruct(titleMsg, message, iconUrl,"errorMessageBox", 0L));
        } else {
            // user didn't click ok, so push them back to the index page
            forward = mapping.findForward("viewIndex");
        }
        
        crSession.remove(BannerManager.class.getName());
        log.debug("> execute()");
        return forward;
    }
    
    /**
     * Builds and registers a prompt panel for each selected procedure whose name equals one of the
     * two configured update procedures. Other procedures get no panel. The panel id and the
     * session key are the procedure name with spaces turned into underscores, e.g. "update entity"
     * becomes "update_entity".
     */
    private void setPromptValuesForSP(HttpServletRequest request, CreditRiskSession crSession, 
          StoredProcessRunList spRunList) throws Exception {
        
        UserOptionsManager userOptionsManager = crSession.getUserOptionsManager();
        
        String[] procs = spRunList.getSelectedProcs();
        for (int i=0; i < procs.length; i++) {
            String procName = procs[i];
            
            // build the prompts needed for the stored process
            if (Config.get("criskm.stored.proc.update.entity").equals(procName)) {
                List prompts = new java.util.ArrayList();
                TextDefinition textPrompt1 = new com.ralnoro.prompts.definitions.TextDefinition("log_file_name_prefix");
                textPrompt1.setDefaultValue("update_entity_datamart");
                prompts.add(textPrompt1);
                TextDefinition textPrompt2 = new com.ralnoro.prompts.definitions.TextDefinition("system_id");
                textPrompt2.setDefaultValue(userOptionsManager.getEntitySelected());
                prompts.add(textPrompt2);
                
                PromptValuesInterface promptValues = new PromptValues(prompts, null);
                DataProviderInterface pdp = new DataProvider(crSession.getSecurityManager().getLoggedInUser());
                DefaultPromptPropertiesPanelModel model = new DefaultPromptPropertiesPanelModel(promptValues, pdp, Locale.getDefault());
                try {
                    // If initialize throws, the trace is printed and the panel is still built and
                    // registered with that model.
                    model.initialize();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PromptPropertiesPanel propertyPanel = new PromptPropertiesPanel( (PromptPropertiesPanelModelInterface) model );
                
                // set a uniquie ID for this prompt properties bean
                propertyPanel.setId(procName.replaceAll(" ", "_"));
                
                // getSession(false) does not create a session, so this relies on one already
                // existing for the request.
                ComponentSessionManager.getSessionManager(request.getSession(false)).put(procName.replaceAll(" ", "_"), propertyPanel);
                
            // build the prompts to be used for the stored process
            } else if (Config.get("criskm.stored.proc.update.user").equals(procName)) {
                List prompts = new java.util.ArrayList();
                TextDefinition textPrompt1 = new com.ralnoro.prompts.definitions.TextDefinition("system_id");
                textPrompt1.setDefaultValue(userOptionsManager.getEntitySelected());
                prompts.add(textPrompt1);
                TextDefinition textPrompt2 = new com.ralnoro.prompts.definitions.TextDefinition("usertype");
                // The raw selected value is passed here, not the trimmed, lower-cased form
                // compared in execute.
                textPrompt2.setDefaultValue(userOptionsManager.getUserModeSelected());
                prompts.add(textPrompt2);
                
                PromptValuesInterface promptValues = new PromptValues(prompts, null);
                DataProviderInterface pdp = new DataProvider(crSession.getSecurityManager().getLoggedInUser());
                DefaultPromptPropertiesPanelModel model = new DefaultPromptPropertiesPanelModel(promptValues, pdp, Locale.getDefault());
                try {
                    model.initialize();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PromptPropertiesPanel propertyPanel = new PromptPropertiesPanel( (PromptPropertiesPanelModelInterface) model );
                
                // set a uniquie ID for this prompt properties bean
                propertyPanel.setId(procName.replaceAll(" ", "_"));
                ComponentSessionManager.getSessionManager(request.getSession(false)).put(procName.replaceAll(" ", "_"), propertyPanel);
            }
        }
    }
    
    
}
