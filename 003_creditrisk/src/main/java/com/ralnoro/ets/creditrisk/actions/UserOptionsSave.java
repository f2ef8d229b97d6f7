/*
 * Handles the OK submission of the user options form, which is also used during extended login.
 * Request parameters are first copied into the session's UserOptionsManager, then each selected
 * option is applied to the session and security manager, and defaults can be saved for the
 * logged-in user. If an entity or user environment is missing, a StoredProcessRunList is built,
 * setPromptValuesForSP registers prompt panels for its selected procedures, and the list is
 * executed. The action then waits until no stored process is executing, checks the last results to
 * pick a success or error message, stores that message in the session and drops the banner manager
 * from the session so it is rebuilt.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.BannerManager;
import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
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
 * The UserOptionsSave Class manages storing and applying the user's preferences (from the options page).
 * 
 */
public class UserOptionsSave extends Action {
    /**
     * Shared by all requests; only debug tracing is written, with "< execute()" on entry and ">
     * execute()" on exit.
     */
    static Logger log = Logger.getLogger(UserOptionsSave.class);

    /**
     * Method for handling the users options save request
     * 
     * @return The org.apache.struts.action.ActionForward
     * 
     * @param request
     *            The current request
     * @param response
     *            The current response
     *            <ul>
     *            <li>parameter: saveAsDefault - 'yes' for save as default</li>
     *            <li>parameter: entity - entity name selected</li>
     *            <li>parameter: userMode - users directory selected</li>
     *            <li>parameter: rowsPerPage - users choice for rows per page</li>
     *            <li>parameter: colsPerPage - users choice for cols per page</li>
     *            <li>parameter: showRowNums - users choice for showing row numbers</li>
     *            </ul>
     * @exception Exception
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        log.debug("< execute()");
        // "finish" stays the forward for every OK submission and is replaced only when BUTTON_OK
        // is absent.
        ActionForward forward = mapping.findForward("finish");
        com.ralnoro.ets.creditrisk.CreditRiskSession crSession = CreditRiskSession.getFrom(request);

        // Only whether BUTTON_OK is present matters; its value is never inspected.
        String command = request.getParameter("BUTTON_OK");
        if (command != null) {
            com.ralnoro.ets.creditrisk.SecurityManager securityManager = crSession.getSecurityManager();

            String saveAsDefaultRequestParamName = "saveAsDefault";
            String saveAsDefault = request.getParameter(saveAsDefaultRequestParamName);
            log.debug("save as default request param is " + saveAsDefault);

            String entityRequestParamName = "entity";
            String entityName = request.getParameter(entityRequestParamName);
            log.debug("entity request param is " + entityName);

            UserOptionsManager userOptsManager = crSession.getUserOptionsManager();

            // The entity selection changes only when the parameter is sent; otherwise the manager
            // keeps its earlier selection, and the isEntitySelected check further down still acts
            // on it.
            if (entityName != null) {
                // Set up entity and entity list box for usage.
                userOptsManager.setEntitySelected(entityName);
                userOptsManager.updateEntityListBoxModel();
            }

            // The comparison is exact and case-sensitive, so "YES", a missing parameter or any
            // other value clears the flag; every OK submission therefore resets each
            // save-as-default flag it reaches.
            if ("yes".equals(saveAsDefault)) {
                userOptsManager.setSaveAsDefaultEntitySelected(true);
            }
            else {
                userOptsManager.setSaveAsDefaultEntitySelected(false);
            }

            // set defaults for other fields if they are present in the form
            //various parameters are displayed on extended login form
            //some are not - data management will not be displayed on extended login for users without rights
            //all will be displayed from options page for all users
            if (!Boolean.FALSE.equals(crSession.get("displayTopMenu"))) {
                // This block runs unless the session attribute displayTopMenu is exactly
                // Boolean.FALSE, so an absent attribute also lets it run.
                String userModeRequestParamName = "userMode";
                String userMode = request.getParameter(userModeRequestParamName);
                log.debug("directory request param is " + userMode);

                String numRowsRequestParamName = "rowsPerPage";
                String numRows = request.getParameter(numRowsRequestParamName);
                log.debug("numRows request param is " + numRows);

                String numColsRequestParamName = "colsPerPage";
                String numCols = request.getParameter(numColsRequestParamName);
                log.debug("numCols request param is " + numCols);

                String showRowNumsRequestParamName = "showRowNums";
                String showRowNums = request.getParameter(showRowNumsRequestParamName);
                log.debug("showRowNums request param is " + showRowNums);

                // if is an administrator or analyst - usermode is displayed for viewing
                if (securityManager.isUserInRole("CreditRiskAdmin", securityManager.getLoggedInUser())
                        || securityManager.isUserInRole("CreditRiskAnalyst", securityManager.getLoggedInUser())) {
                    // User mode is applied only for the CreditRiskAdmin or CreditRiskAnalyst
                    // roles; for other users the parameter is ignored and the user-mode default
                    // flag keeps its earlier value.
                    if (userMode != null) {
                        // Set up user mode and user mode list box for usage.
                        userOptsManager.setUserModeSelected(userMode);
                        userOptsManager.updateUserModeListBoxModel();
                    }

                    if ("yes".equals(saveAsDefault)) {
                        userOptsManager.setSaveAsDefaultUserModeSelected(true);
                    }
                    else {
                        userOptsManager.setSaveAsDefaultUserModeSelected(false);
                    }
                }

                // Unlike entity and user mode, rows, cols and showRowNums are passed to the
                // manager even when the parameter is null, so a form without these fields
                // overwrites the earlier selection with null.
                userOptsManager.setRowsPerPageSelected(numRows);
                userOptsManager.updateRowsPerPageListBoxModel();
                if ("yes".equals(saveAsDefault)) {
                    userOptsManager.setSaveAsDefaultRowsPerPageSelected(true);
                }
                else {
                    userOptsManager.setSaveAsDefaultRowsPerPageSelected(false);
                }

                userOptsManager.setColsPerPageSelected(numCols);
                userOptsManager.updateColsPerPageListBoxModel();
                if ("yes".equals(saveAsDefault)) {
                    userOptsManager.setSaveAsDefaultColsPerPageSelected(true);
                }
                else {
                    userOptsManager.setSaveAsDefaultColsPerPageSelected(false);
                }

                userOptsManager.setShowRowNumsSelected(showRowNums);
                userOptsManager.updateShowRowNumsCheckBoxModel();
                if ("yes".equals(saveAsDefault)) {
                    userOptsManager.setSaveAsDefaultShowRowNumsSelected(true);
                }
                else {
                    userOptsManager.setSaveAsDefaultShowRowNumsSelected(false);
                }
            }

            // Records whether a stored process was started during this request; results are
            // inspected further down only when this is true.
            boolean isSPExec = false;

            // Entity settings
            if (userOptsManager.isEntitySelected()) {
                // Entity handling switches the security manager to the selected group, creates the
                // entity environment if needed, optionally saves the default, and then forces
                // master mode and a fresh SAS session.
                log.debug("entity is selected");
                String entityName1 = userOptsManager.getEntitySelected();
                securityManager.setSystemGroupName(entityName1);

                // Order matters here: createEntityEnv receives the run list before
                // setPromptValuesForSP reads its selected procedures to register prompt panels,
                // and execute runs last so those panels are already in the component session.
                if (!userOptsManager.doesEntityEnvExist()) {
                    log.debug("entity env doesn't exist - creating");
                    isSPExec = true;
                    String spFolder = Config.get("criskm.storedprocess.systemutil.search.location");
                    List spSearchFolders = new ArrayList();
                    spSearchFolders.add(spFolder);
                    StoredProcessRunList spRunList = StoredProcessRunList.getFrom(crSession, spSearchFolders);
                    userOptsManager.createEntityEnv(spRunList);
                    setPromptValuesForSP(request, crSession, spRunList);
                    spRunList.execute(request);
                }

                // Saving the entity as default also saves "master" as the default user mode, which
                // matches the setMasterMode(true) applied below.
                if (userOptsManager.getSaveAsDefaultEntitySelected()) {
                    String masterDir = "master";
                    userOptsManager.update("DEFAULT_SYSTEM_ID", entityName1, securityManager
                            .getLoggedInUserName());
                    userOptsManager.update("DEFAULT_USER_MODE", masterDir, securityManager
                            .getLoggedInUserName());
                }

                // The group name is set again after environment creation and the saves, then the
                // SAS session is released so the next one is opened with the new system_id.
                securityManager.setSystemGroupName(entityName1);
                crSession.setMasterMode(true);
                // Make sure a session is created with the new system_id
                crSession.releaseSasSession();

            }

            // User directory settings
            if (userOptsManager.isUserModeSelected()) {

                log.debug("directory mode change is selected");

                // The selection is trimmed and lower-cased before comparison, so " Users " matches
                // "users"; any value other than "users" or "master" changes nothing.
                String userModeSelectedStr = userOptsManager.getUserModeSelected().trim().toLowerCase();
                String userDir = "users";
                String masterDir = "master";

                if (userModeSelectedStr.equals(userDir)) {
                    log.debug("user directory selected");
                    crSession.setMasterMode(false);
                    // If the 'saveAsDefaultUserModeSelected' checkbox is set
                    // then set the default mode
                    if (userOptsManager.getSaveAsDefaultUserModeSelected()) {
                        log.debug("saving new directory mode");
                        userOptsManager.update("DEFAULT_USER_MODE", userDir, securityManager
                                .getLoggedInUserName());

                    }
                    // A missing user environment is created, the SAS session is released, and then
                    // only the configured update-user stored process is selected and run.
                    if (!userOptsManager.doesUserEnvExist()) {
                        // User env doesn't exist - create it
                        log.debug("user env doesn't exist - creating");
                        userOptsManager.createUserEnv();
                        crSession.releaseSasSession();
                        isSPExec = true;
                        String spFolder = Config.get("criskm.storedprocess.systemutil.search.location");
                        List spSearchFolders = new ArrayList();
                        spSearchFolders.add(spFolder);
                        StoredProcessRunList spRunList = StoredProcessRunList.getFrom(crSession, spSearchFolders);
                        String spName0 = Config.get("criskm.stored.proc.update.user");
                        String[] selectedProcs = { spName0 };
                        spRunList.setSelectedProcs(selectedProcs);

                        String groupName = crSession.getSecurityManager().getSystemGroupName();
                        Map paramMap = new HashMap();
                        // system_id comes from the security manager's current group name, which
                        // the entity block above may have just changed in this request.
                        paramMap.put("system_id", groupName);
                        paramMap.put("usertype", "users");

                        // Index 0 refers to the single procedure set in selectedProcs above.
                        spRunList.setParamsFor(0, paramMap);

                        // The prompt panel built here takes system_id from the entity selection
                        // and usertype from the raw user-mode selection, while the parameter map
                        // uses the group name and the literal "users".
                        setPromptValuesForSP(request, crSession, spRunList);
                        spRunList.execute(request);

                    }
                }
                else if (userModeSelectedStr.equals(masterDir)) {
                    // Master mode is set whether or not the default is saved; only the saved
                    // DEFAULT_USER_MODE depends on the checkbox.
                    log.debug("master directory selected");
                    // If the 'saveAsDefaultUserModeSelected' checkbox is set
                    // then set the default mode
                    if (userOptsManager.getSaveAsDefaultUserModeSelected()) {
                        userOptsManager.update("DEFAULT_USER_MODE", masterDir, securityManager
                                .getLoggedInUserName());
                    }
                    crSession.setMasterMode(true);
                }
            }

            // Rows per page settings
            if (userOptsManager.isRowsPerPageSelected()) {
                // Without the save-as-default flag, the rows value stays only in the manager's
                // selection and is not written with update.
                log.debug("rows per page change is selected");
                // If the 'saveAsDefaultRowsPerPageSelected' checkbox is set
                // then set the default rows per page
                if (userOptsManager.getSaveAsDefaultRowsPerPageSelected()) {
                    String rowsPerPage = userOptsManager.getRowsPerPageSelected();
                    userOptsManager
                            .update("ROWS_PER_PAGE", rowsPerPage, securityManager
                                    .getLoggedInUserName());
                }
            }

            // Cols per page settings
            if (userOptsManager.isColsPerPageSelected()) {
                log.debug("cols per page change is selected");
                // If the 'saveAsDefaultColsPerPageSelected' checkbox is set
                // then set the default cols per page
                if (userOptsManager.getSaveAsDefaultColsPerPageSelected()) {
                    String colsPerPage = userOptsManager.getColsPerPageSelected();
                    userOptsManager.update("COLS_PER_PAGE", colsPerPage, securityManager
                            .getLoggedInUserName());
                }
            }

            // Unlike rows and cols, this value is not guarded by an is...Selected check, so it is
            // persisted whenever its default flag is set, even if the selection is null.
            if (userOptsManager.getSaveAsDefaultShowRowNumsSelected()) {
                String showRowNums = userOptsManager.getShowRowNumsSelected();
                userOptsManager.update("DISPLAY_ROW_NUMS", showRowNums, securityManager
                        .getLoggedInUserName());
            }

            if (Boolean.FALSE.equals(crSession.get("displayTopMenu"))) {
                // unrestricted user who has just logged in
                // and part of extended login process
                // so remove process from session so will start from /crMain.jsp
                log.debug("part of extended login process");
                // Removing both attributes ends the extended login state, so later requests see no
                // displayTopMenu and the options block above runs for them.
                crSession.remove("authorizeWarning");
                crSession.remove("displayTopMenu");
            }

            // wait for any running stored processes to finish
            while (StoredProcessRunList.isExecuting(request)) {
            }
            // Each non-null result with status 4 or 2 marks the whole save as an error; null
            // entries, a null list or an empty array leave it as success.
            boolean isError = false;
            // check the status of the stored processes started above
            if (isSPExec) {
                StoredProcessResultList lastResults = StoredProcessResultList.getLastResults(request);
                if (lastResults != null) {
                    StoredProcessResultList.SPExecutionInterface[] spResults = lastResults.getExecutionResults();
                    if (spResults != null && spResults.length > 0) {
                        for (int i = 0; i < spResults.length; i++) {
                            if (spResults[i] != null) {
                                int status = spResults[i].getStatus();
                                if (status == 4
                                        || status == 2) {
                                    isError = true;
                                }
                            }
                        }
                    }
                }
            }
            // Both messages come from the session's resource bundle, so they follow the locale
            // that bundle was loaded for.
            java.util.ResourceBundle rb = crSession.getRB();
            String message = null;
            if (isError) {
                message = rb.getString("jsp.useropts.update.error.txt");
            }
            else {
                message = rb.getString("jsp.useropts.update.success.txt");
            }
            String titleMsg = crSession.getRB().getString("common.title.info.txt");
            // The same info title, icon and "errorMessageBox" style are used for both success and
            // error, and only the message text differs.
            String iconUrl = request.getContextPath() + "/images/risk/MessageInfo.gif";
            crSession.put("messageStructure", new MessageStruct(titleMsg, message, iconUrl, "errorMessageBox",
                    0L));

        }
        else {
            // Without BUTTON_OK nothing is read or saved, but the banner manager below is still
            // removed.
            forward = mapping.findForward("viewIndex");
        }

        // remove bannerManager so that it will be refreshed next time
        crSession.remove(BannerManager.class.getName());
        
        log.debug("> execute()");
        return forward;
    }

    /**
     * For each selected procedure name that equals one of two configured names, builds text
     * prompts with default values, wraps them in PromptValues and a panel model using a
     * DataProvider for the logged-in user and the default JVM locale, initializes that model, and
     * stores a PromptPropertiesPanel in the component session manager. The key has spaces replaced
     * by underscores, so a procedure named "A B" is stored as "A_B". Names that match neither
     * configured name are skipped, and the method must run after the run list's procedures are
     * selected.
     */
    private void setPromptValuesForSP(HttpServletRequest request, CreditRiskSession crSession,
            StoredProcessRunList runList) throws Exception {
        UserOptionsManager userOptionsManager = crSession.getUserOptionsManager();

        String[] procs = runList.getSelectedProcs();
        for (int i = 0; i < procs.length; i++) {
            String procName = procs[i];
            // The entity update procedure gets two prompts, a fixed log file prefix and system_id
            // taken from the current entity selection.
            if (Config.get("criskm.stored.proc.update.entity").equals(procName)) {
                List prompts = new ArrayList();
                TextDefinition textPrompt1 = new TextDefinition("log_file_name_prefix");
                textPrompt1.setDefaultValue("update_entity_datamart");
                prompts.add(textPrompt1);
                TextDefinition textPrompt2 = new TextDefinition("system_id");
                textPrompt2.setDefaultValue(userOptionsManager.getEntitySelected());
                prompts.add(textPrompt2);
                PromptValuesInterface promptValues = new PromptValues(prompts, null);
                DataProviderInterface pdp = new DataProvider(crSession.getSecurityManager().getLoggedInUser());
                final PromptPropertiesPanelModelInterface pmodel = new DefaultPromptPropertiesPanelModel(promptValues,
                        pdp, Locale.getDefault());

                // If initialize fails, the stack trace is printed and the panel is still built and
                // stored with that model.
                try {
                    ((DefaultPromptPropertiesPanelModel) pmodel).initialize();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                PromptPropertiesPanel propertyPanel = new PromptPropertiesPanel(pmodel);
                // The panel id and its session key use the same underscored name, so a panel found
                // under one can be matched to the other.
                propertyPanel.setId(procName.replaceAll(" ", "_"));
                // getSession(false) does not create a session, so this relies on the request
                // already having one.
                ComponentSessionManager.getSessionManager(request.getSession(false)).put(
                        procName.replaceAll(" ", "_"), propertyPanel);
            }
            else if (Config.get("criskm.stored.proc.update.user").equals(procName)) {
                // The user update procedure gets system_id from the entity selection rather than
                // from the security manager's group name used in execute.
                List prompts = new ArrayList();
                TextDefinition textPrompt1 = new TextDefinition("system_id");
                textPrompt1.setDefaultValue(userOptionsManager.getEntitySelected());
                prompts.add(textPrompt1);
                TextDefinition textPrompt2 = new TextDefinition("usertype");
                // usertype defaults to the user-mode selection as stored, without the trimming and
                // lower-casing that execute applies before comparing it.
                textPrompt2.setDefaultValue(userOptionsManager.getUserModeSelected());
                prompts.add(textPrompt2);
                PromptValuesInterface promptValues = new PromptValues(prompts, null);
                DataProviderInterface pdp = new DataProvider(crSession.getSecurityManager().getLoggedInUser());
                final PromptPropertiesPanelModelInterface pmodel = new DefaultPromptPropertiesPanelModel(promptValues,
                        pdp, Locale.getDefault());

                try {
                    ((DefaultPromptPropertiesPanelModel) pmodel).initialize();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                PromptPropertiesPanel propertyPanel = new PromptPropertiesPanel(pmodel);
                propertyPanel.setId(procName.replaceAll(" ", "_"));
                ComponentSessionManager.getSessionManager(request.getSession(false)).put(
                        procName.replaceAll(" ", "_"), propertyPanel);
            }
        }

    }
}
