/*
 * Handles the submit of the user options form: when BUTTON_OK is present it copies the posted
 * entity, user mode, rows, columns, row-number and config-set choices into the session's
 * UserOptionsManager, each with a save-as-default flag taken from the single saveAsDefault
 * parameter. It then acts on those selections in a fixed order: it switches entity, creating the
 * entity environment through stored processes if absent, then switches between user and master
 * directory mode, then persists defaults through update calls keyed by option name. It waits for
 * any stored process run, checks result statuses, and stores the currency and a result message in
 * the session. Without the button it only forwards to viewIndex.
 */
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
 * Action to save the users selection of which entity they want to run for.
 */

public class UserOptionsSave extends Action {

   static Logger log = Logger.getLogger(UserOptionsSave.class);

   /**
    * Whichever path is taken, the BannerManager entry is removed from the session before
    * returning; the forward starts as "finish" and is replaced only when BUTTON_OK is absent.
    */
   public ActionForward execute(
         ActionMapping mapping,
         ActionForm form,
         HttpServletRequest request,
         HttpServletResponse response)
         throws Exception
   {
      log.debug("< execute()");

      ActionForward forward = mapping.findForward("finish");

      CreditRiskSession crSession = CreditRiskSession.getFrom(request);
      // The bundle supplies the fallback regulatory context and the success or error message text
      // used later.
      ResourceBundle rb = crSession.getRB();

      // Only the presence of BUTTON_OK matters, not its value; any non-null value runs the save.
      String command = request.getParameter("BUTTON_OK");
      
      if(command != null){

         com.ralnoro.ets.creditrisk.SecurityManager securityManager = crSession.getSecurityManager();
         
         String saveAsDefault = request.getParameter("saveAsDefault");

        log.debug("save as default request param is "+saveAsDefault);
        
        String entityName = request.getParameter("entity");
        log.debug("entity request param is "+entityName);

         UserOptionsManager userOptsManager = crSession.getUserOptionsManager();

         // A missing entity parameter leaves the earlier selection in the manager untouched, and
         // the list box model is refreshed only after a change.
         if(entityName != null){
            userOptsManager.setEntitySelected(entityName);
            userOptsManager.updateEntityListBoxModel();
         }

         // Only the exact string "yes" counts; null or any other value clears the flag, so each
         // save-as-default flag set on this request is reset on every submit.
         if("yes".equals(saveAsDefault)){
            userOptsManager.setSaveAsDefaultEntitySelected(true);
         }else{
            userOptsManager.setSaveAsDefaultEntitySelected(false);
         }
         
         // The remaining options are read only when displayTopMenu is not Boolean.FALSE; a missing
         // entry counts as showing the menu. In the FALSE case only the entity choice is taken
         // from this request.
         if (!Boolean.FALSE.equals(crSession.get("displayTopMenu"))){
	         
	         String userMode = request.getParameter("userMode");
	         log.debug("directory request param is "+userMode);
	         
	         String numRows = request.getParameter("rowsPerPage");
	         log.debug("numRows request param is "+numRows);
	         
	         String numCols = request.getParameter("colsPerPage");
	         log.debug("numCols request param is "+numCols);
	         
	         String showRowNums = request.getParameter("showRowNums");
	         log.debug("showRowNums request param is "+showRowNums);
	         
	         String configSet = request.getParameter("selectedConfigSet");
	          log.debug("Config Set  request param is "+configSet);
	          
	         // Only CreditRiskAdmin or CreditRiskAnalyst users can change user mode; for others
	         // the userMode parameter is ignored and the user-mode save-as-default flag keeps
	         // whatever value it had before.
	         if(securityManager.isUserInRole("CreditRiskAdmin",securityManager.getLoggedInUser()) || securityManager.isUserInRole("CreditRiskAnalyst",securityManager.getLoggedInUser())){
	        	 if(userMode != null){
	                 userOptsManager.setUserModeSelected(userMode);
	                 userOptsManager.updateUserModeListBoxModel();
	              }

	              if("yes".equals(saveAsDefault)){
	                 userOptsManager.setSaveAsDefaultUserModeSelected(true);
	              }else{
	                 userOptsManager.setSaveAsDefaultUserModeSelected(false);
	              }
	         }
	         // Unlike entity and user mode, rows, columns and row numbers are passed on even when
	         // the parameter is null, so the manager receives null for an absent field.
	         userOptsManager.setRowsPerPageSelected(numRows);
	         userOptsManager.updateRowsPerPageListBoxModel();

	         if("yes".equals(saveAsDefault)){
	            userOptsManager.setSaveAsDefaultRowsPerPageSelected(true);
	         }else{
	            userOptsManager.setSaveAsDefaultRowsPerPageSelected(false);
	         }

	         userOptsManager.setColsPerPageSelected(numCols);
	         userOptsManager.updateColsPerPageListBoxModel();

	         if("yes".equals(saveAsDefault)){
	            userOptsManager.setSaveAsDefaultColsPerPageSelected(true);
	         }else{
	            userOptsManager.setSaveAsDefaultColsPerPageSelected(false);
	         }

	         userOptsManager.setShowRowNumsSelected(showRowNums);
	         userOptsManager.updateShowRowNumsCheckBoxModel();

	         if("yes".equals(saveAsDefault)){
	            userOptsManager.setSaveAsDefaultShowRowNumsSelected(true);
	         }else{
	            userOptsManager.setSaveAsDefaultShowRowNumsSelected(false);
	         }        
	         
	         // The loop keeps the value whose key equals the posted config set, so an unmatched
	         // configSet leaves regCtxt null and null is what gets stored in the session below.
	         Map<String,String> configMap = (Map) crSession.get("configMap");
	         String regCtxt = null;
	         
	         String loggedInUserName = securityManager.getLoggedInUserName();
	         if(configMap!=null && configSet!=null){
		          for (Map.Entry<String, String> entry : configMap.entrySet()) {
		              if(entry.getKey().equals(configSet)) {
		            	  regCtxt=entry.getValue();
		                log.debug("Selected Config SET:"+entry.getValue());
		              }
		          }
			 }else{
				 // Used when either the map or the posted config set is missing: first the context
				 // already in the session, then the user's stored REG_CONTEXT default, then the
				 // config.set.crd4 bundle text.
				 regCtxt = (String) crSession.get("wizUserOptsRegulatoryContext");
				 if(regCtxt == null){
					 regCtxt =  userOptsManager.select("REG_CONTEXT",loggedInUserName);
				 	  if(regCtxt == null)
				 		 regCtxt = rb.getString("config.set.crd4");
				 }
			 }
	         // Written back on every pass through this block, so later actions such as the
	         // diagnostics view read the regulatory context from this key.
	         crSession.put("wizUserOptsRegulatoryContext",regCtxt);
	         userOptsManager.setConfigSetSelected(configSet);
	         userOptsManager.updateConfigSetListBoxModel();
	         if("yes".equals(saveAsDefault)){
	            userOptsManager.setSaveAsDefaultConfigSetSelected(true);
	         }else{
	            userOptsManager.setSaveAsDefaultConfigSetSelected(false);
	         }
         }
         // Set only when a stored process run is started below; run results are checked for errors
         // only in that case.
         boolean isSPExec = false;
         
         if(userOptsManager.isEntitySelected()){
            log.debug("entity is selected");

            String entityName1 = userOptsManager.getEntitySelected();
            // The system group is set before the environment check; the user-mode branch later
            // reads it back as the system_id parameter.
            securityManager.setSystemGroupName(entityName1);
            
            if (!userOptsManager.doesEntityEnvExist()){
            	log.debug("entity env doesn't exist - creating");

               isSPExec = true;
               
            	// create necessary tables for environment
            	String spFolder = Config.get("criskm.storedprocess.systemutil.search.location");
            	List spSearchFolders =  new ArrayList();
            	spSearchFolders.add(spFolder);
            	// The run list is built from the single systemutil search folder; createEntityEnv
            	// fills it, and prompt panels are registered for its selected procedures before
            	// execute is called.
            	StoredProcessRunList spRunList = StoredProcessRunList.getFrom(crSession,spSearchFolders);

            	userOptsManager.createEntityEnv(spRunList);

            	// set prompt values
               setPromptValuesForSP(request,crSession,spRunList);

            	// execute sps.
               spRunList.execute(request);

            }
            // Saving the entity as default also stores master as the default user mode, matching
            // the master mode the session is switched to just below.
            if(userOptsManager.getSaveAsDefaultEntitySelected()){
               String masterDir = "master";
               userOptsManager.update("DEFAULT_SYSTEM_ID",entityName1,securityManager.getLoggedInUserName());
               userOptsManager.update("DEFAULT_USER_MODE",masterDir,securityManager.getLoggedInUserName());
            }
            
            // set system group name
            securityManager.setSystemGroupName(entityName1);

            // set crSession to master mode
            crSession.setMasterMode(true);

            // close spawned SAS session
            crSession.releaseSasSession();
            
            // drop the cached menu so it is rebuilt for the newly selected entity.
            crSession.remove(MenuManager.class.getName());

         }

         if (userOptsManager.isUserModeSelected()){
            log.debug("directory mode change is selected");

            // The mode text is trimmed and lowercased, so "Users " or "MASTER" both match; any
            // other value changes neither the mode nor the defaults.
            String userModeSelectedStr = userOptsManager.getUserModeSelected().trim().toLowerCase();
            String userDir = "users";
            String masterDir = "master";
            if(userModeSelectedStr.equals(userDir)){
               log.debug("user directory selected");

               // set crSession to use user directory
               crSession.setMasterMode(false);

               if (userOptsManager.getSaveAsDefaultUserModeSelected()){
                  log.debug("saving new directory mode");
                  userOptsManager.update("DEFAULT_USER_MODE",userDir,securityManager.getLoggedInUserName());
               }

               // create the directories
               if (!userOptsManager.doesUserEnvExist()){
                  log.debug("user env doesn't exist - creating");

                  userOptsManager.createUserEnv();

                  // close spawned SAS session
                  crSession.releaseSasSession();

                  // drop the cached menu so it is rebuilt for the newly selected user.
                  crSession.remove(MenuManager.class.getName());

                  // create necessary tables for environment
                  isSPExec = true;
               	// Unlike the entity branch, only the user-update procedure is selected, and its
               	// parameters at index 0 are system_id from the current system group and usertype
               	// fixed to "users".
               	String spFolder = Config.get("criskm.storedprocess.systemutil.search.location");
               	List spSearchFolders =  new ArrayList();
               	spSearchFolders.add(spFolder);
               	StoredProcessRunList spRunList = StoredProcessRunList.getFrom(crSession,spSearchFolders);

               	String spName0 = Config.get("criskm.stored.proc.update.user");
               	String [] selectedProcs = {spName0};
               	spRunList.setSelectedProcs(selectedProcs);
               	
               	//Set selected procedure parameters according to the proc. selected above.
               	String groupName = crSession.getSecurityManager().getSystemGroupName();
               	Map paramMap = new HashMap();
               	paramMap.put("system_id",groupName);
               	paramMap.put("usertype","users");
               	//set the parameters for the first SP in the list
               	spRunList.setParamsFor(0,paramMap);
               	// set prompt values
                  setPromptValuesForSP(request,crSession,spRunList);               	
               	
               	// execute sp.
                  spRunList.execute(request);

               }

            }else if(userModeSelectedStr.equals(masterDir)){
               log.debug("master directory selected");

               if (userOptsManager.getSaveAsDefaultUserModeSelected()){
                  userOptsManager.update("DEFAULT_USER_MODE",masterDir,securityManager.getLoggedInUserName());
               }
               crSession.setMasterMode(true);

               // NO DIRECTORY CREATION NEEDED

            }

        }

         // Rows, columns and config set are saved as defaults only when the manager reports a
         // selection and the save-as-default flag is set; the show-row-numbers default below
         // depends on its flag alone.
         if (userOptsManager.isRowsPerPageSelected()){
            log.debug("rows per page change is selected");

            if (userOptsManager.getSaveAsDefaultRowsPerPageSelected()){
               String rowsPerPage = userOptsManager.getRowsPerPageSelected();
               userOptsManager.update("ROWS_PER_PAGE",rowsPerPage,securityManager.getLoggedInUserName());
            }
         }
         if (userOptsManager.isColsPerPageSelected()){
            log.debug("cols per page change is selected");

            if (userOptsManager.getSaveAsDefaultColsPerPageSelected()){
               String colsPerPage = userOptsManager.getColsPerPageSelected();
               userOptsManager.update("COLS_PER_PAGE",colsPerPage,securityManager.getLoggedInUserName());
            }
         }
         //save the user selected config set as default
         if(userOptsManager.isConfigSetSelected()){
        	 log.debug("config set selected");
        	 if (userOptsManager.getSaveAsDefaultConfigSetSelected()){
        		 String configSetSelected = userOptsManager.getConfigSetSelected();
        		 userOptsManager.update("CONFIG_SET", configSetSelected, securityManager.getLoggedInUserName());
        		 // REG_CONTEXT is saved from the manager's getRegCtxtSelected, not from the
        		 // regCtxt resolved earlier and put in the session.
        		 String regCtxtSelected = userOptsManager.getRegCtxtSelected();
        		 userOptsManager.update("REG_CONTEXT", regCtxtSelected, securityManager.getLoggedInUserName());
        	 }
         }
         
        if(userOptsManager.getSaveAsDefaultShowRowNumsSelected()){
           String showRowNums = userOptsManager.getShowRowNumsSelected();
           userOptsManager.update("DISPLAY_ROW_NUMS", showRowNums, securityManager.getLoggedInUserName());
        }

        // if the top menu flag is false remove the extended login attributes.
        if(Boolean.FALSE.equals(crSession.get("displayTopMenu"))){
           log.debug("part of extended login process");
           // Removing displayTopMenu means later submits read all options again, since a missing
           // entry is treated as showing the menu.
           crSession.remove("authorizeWarning");
           crSession.remove("displayTopMenu");
        }

        // wait for sp to finish
        while (StoredProcessRunList.isExecuting(request));

        // Reached only after the wait loop sees no stored process running, so the last results
        // belong to the finished run; any non-null execution result with status 4 or 2 marks the
        // save as failed, while null lists and entries are skipped.
        boolean isError = false;
        if(isSPExec){
	        StoredProcessResultList lastResults = StoredProcessResultList.getLastResults(request);
	        if(lastResults != null){
		        com.ralnoro.ets.creditrisk.StoredProcessResultList.SPExecutionInterface[] spResults = lastResults.getExecutionResults();
		        if(spResults != null && spResults.length > 0){
			        for(int i = 0; i < spResults.length; i++){
			           if(spResults[i] != null){
			              int status = spResults[i].getStatus();
			              if(status == 4 || status == 2){
			                 isError = true;
			              }
			
			           }
			        }
		        }
	        }
        }
        
        String message = null;
        if(isError){
        	message = rb.getString("jsp.useropts.update.error.txt");
        }else{
        	// The session currency starts as "EUR" and is replaced by the stored currency of the
        	// selected entity and config set only when that entity's environment exists.
        	String currency = "EUR";
        		if(userOptsManager.doesEntityEnvExist(userOptsManager.getEntitySelected())){
        			String configSet = userOptsManager.getConfigSetSelected();
					currency = userOptsManager.selectCurrrency(userOptsManager.getEntitySelected(),configSet);
        		}
        		log.debug("currency :"+currency);
				crSession.put("currency",currency);
        	message = rb.getString("jsp.useropts.update.success.txt");
        }
        
        // The info title and icon are used for both the success and the error text; the
        // MessageStruct is stored under messageStructure.
        String titleMsg = crSession.getRB().getString("common.title.info.txt");
        String iconUrl = request.getContextPath()+"/images/risk/MessageInfo.gif";
        crSession.put("messageStructure", new MessageStruct(titleMsg,message,iconUrl,"errorMessageBox",0L));

      }else{
         //No action given.
         //Show the index page.
         forward = mapping.findForward("viewIndex");
      }

      // remove the wizard banner.
      // next page will get set accordingly.
      crSession.remove(BannerManager.class.getName());

      log.debug("> execute()");
      return forward;
   }
   
	/**
	 * Builds a prompt panel for each selected procedure whose name equals the configured
	 * entity-update or user-update procedure; other procedures get none. Each panel holds two text
	 * prompts defaulted from the current selections and is stored in the component session manager
	 * under the procedure name with spaces replaced by underscores, which is also its id. For
	 * example a procedure named "Update User" is stored under "Update_User". A failing model
	 * initialize is only printed, so the panel is still registered.
	 */
	private void setPromptValuesForSP(HttpServletRequest request,CreditRiskSession crSession, StoredProcessRunList spRunList) throws Exception {

		
		UserOptionsManager userOptionsManager = crSession.getUserOptionsManager();
		  String [] procs = spRunList.getSelectedProcs();
		 
		  for(int i = 0; i < procs.length; i++){
		  
			  String procName = procs[i];
			   if(Config.get("criskm.stored.proc.update.entity").equals(procName)){
				   
				   List prompts = new ArrayList();
	        	    TextDefinition textPrompt1 = new TextDefinition("log_file_name_prefix");
	        	    // The entity-update prompts default log_file_name_prefix to a fixed value and
	        	    // system_id to the selected entity.
	        	    textPrompt1.setDefaultValue("update_entity_datamart");
	        	    prompts.add(textPrompt1);
	        	    TextDefinition textPrompt2 = new TextDefinition("system_id");
	        	    textPrompt2.setDefaultValue(userOptionsManager.getEntitySelected());
	        	 
	        	    prompts.add(textPrompt2);
	        	    
		        	 PromptValuesInterface promptValues = new PromptValues(prompts, null);
		        	 DataProviderInterface pdp = new DataProvider(crSession.getSecurityManager().getLoggedInUser());
		        	 PromptPropertiesPanelModelInterface pmodel = 
		        	            new DefaultPromptPropertiesPanelModel(promptValues, pdp, Locale.getDefault());
		        	        
		        	 try {
		 				
		 				((DefaultPromptPropertiesPanelModel) pmodel).initialize ();
		 			} catch (Exception e) {
		 				e.printStackTrace();
		 			}
		        	 PromptPropertiesPanel propertyPanel = new PromptPropertiesPanel(pmodel);
		        	 propertyPanel.setId(procName.replaceAll(" ", "_"));
		        	 com.ralnoro.servlet.util.ComponentSessionManager.getSessionManager(request.getSession(false)).put(procName.replaceAll(" ", "_"), propertyPanel);
		        	          
	        	 
				   
			   }else if(Config.get("criskm.stored.proc.update.user").equals(procName)){
				   
				   List prompts = new ArrayList();
		        	    TextDefinition textPrompt1 = new TextDefinition("system_id");
		        	    textPrompt1.setDefaultValue(userOptionsManager.getEntitySelected());
		        	    prompts.add(textPrompt1);
		        	    TextDefinition textPrompt2 = new TextDefinition("usertype");
		        	    // usertype defaults to the selected user mode as stored, without the trim
		        	    // and lowercase applied in execute.
		        	    textPrompt2.setDefaultValue(userOptionsManager.getUserModeSelected());
		        	    prompts.add(textPrompt2);
			        	 PromptValuesInterface promptValues = new PromptValues(prompts, null);
			        	 DataProviderInterface pdp = new DataProvider(crSession.getSecurityManager().getLoggedInUser());
			        	 PromptPropertiesPanelModelInterface pmodel = 
			        	            new DefaultPromptPropertiesPanelModel(promptValues, pdp, Locale.getDefault());
			        	        
			        	 try {
			 				
			 				((DefaultPromptPropertiesPanelModel) pmodel).initialize ();
			 			} catch (Exception e) {
			 				e.printStackTrace();
			 			}
			        	 PromptPropertiesPanel propertyPanel = new PromptPropertiesPanel(pmodel);
			        	 propertyPanel.setId(procName.replaceAll(" ", "_"));
			        	 com.ralnoro.servlet.util.ComponentSessionManager.getSessionManager(request.getSession(false)).put(procName.replaceAll(" ", "_"), propertyPanel);
			        	          
			   }
		  }
		  
	}

}// class UserOptionsSave
