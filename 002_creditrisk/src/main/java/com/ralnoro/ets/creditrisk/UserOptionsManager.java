/*
 * Keeps the state of a user options wizard in the credit risk session. For each option (entity,
 * user mode, rows per page, columns per page, row number display, configuration set) it builds a
 * Swing combo box model or a Boolean, caches it under a fixed session key, records the user's
 * choice under a separate key, and keeps a "save as default" CheckBox. Session values come first.
 * Otherwise defaults are read through JDBC from the per-user table USRPREFS.user_prefs_<user>,
 * each lookup on a freshly opened workspace connection. Project-wide settings (report currency,
 * configuration set, run dates) live in RD_ROOT.project_info, and the configuration ID to
 * regulatory context mapping comes from static.CONFIGURATION. Entity and user environments are
 * checked and created through SetupAnalyst, and cleanup drops the wizard keys so the next pass
 * rebuilds from defaults.
 */
package com.ralnoro.ets.creditrisk;

import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.servlet.tbeans.form.html.CheckBox;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;

import org.apache.log4j.Logger;

/**
 * Common User Options methods and User Options
 * properties. 
 */
public class UserOptionsManager {

    /**
     * Session shared by every method. Its key/value store holds each wizard choice, cached model
     * and checkbox, and it also supplies the security manager, resource bundle, locale and
     * database connections. Two managers built on the same session therefore see and change the
     * same state.
     */
    private CreditRiskSession _crSession;

    //---- Directory ----
    /**
     * Key to config property that holds the name of the base 
     * systemutil directory.
     */
    public static final String SP_SYSTEMUTIL_SEARCH_LOCATION_KEY = "criskm.storedprocess.systemutil.search.location";
    /**
     * Key to config property that holds the name of the base 
     * util directory.
     */
    public static final String SP_UTIL_SEARCH_LOCATION_KEY = "criskm.storedprocess.util.search.location";
    
    //---- Preferences (Rows/Cols/Row Nums) ----
    /**
     * The name of the sas data set where the user preferences are stored. 
     */
    public static final String USERPREFS_DATASET = "user_prefs";
    /**
     * The name of the variable used in the SQL where clause to locate the
     * appropriate configuration variable in the struct data set.
     */
    public static final String WHERE_VAR =  "CONFIG_NAME";

    /**
     * CONFIG_NAME keys of the per-user preferences table. select and updateUserPrefs take one of
     * these as whereVal to pick the row whose CONFIG_VALUE is read or written.
     */
    public static final String WHERE_VAL_DEFAULT_SYSTEM_ID = "DEFAULT_SYSTEM_ID";

    public static final String WHERE_VAL_DEFAULT_USER_MODE = "DEFAULT_USER_MODE";

    public static final String WHERE_VAL_NUM_ROWS = "ROWS_PER_PAGE";

    public static final String WHERE_VAL_NUM_COLS = "COLS_PER_PAGE";
	
	public static final String WHERE_VAL_ROW_NUMS = "DISPLAY_ROW_NUMS";
    
    /**
     * Value column for a CONFIG_NAME row in both the preferences table and project_info. The
     * result readers fetch it by the literal name CONFIG_VALUE, so the constant and those literals
     * must stay equal.
     */
    public static final String ANALYSIS_VAR = "CONFIG_VALUE";

    /**
     * Table in the RD_ROOT library that selectProjectInfo queries, with one of the keys below as
     * CONFIG_NAME.
     */
    public static final String PROJECTINFO_DATASET = "project_info";

    public static final String WHERE_VAL_CURRENCY = "REPORT_CCY";

    public static final String WHERE_VAL_CONFIGURATION = "CONFIG_SET";

    public static final String WHERE_VAL_REG_CONTEXT = "REG_CONTEXT";
    
    /**
     * These two date keys are special-cased in selectProjectInfo: their values are trimmed,
     * lower-cased and passed through getNLformattedDate before being returned.
     */
    public static final String WHERE_VAL_LASTRUNDATE = "RUNDATE";

    public static final String WHERE_VAL_LASTUPDATEDATE = "PROCESSED_DTTM";
    
    /**
     * Column names of static.CONFIGURATION. getConfigFrmDataSet maps each CONFIGURATION_ID to its
     * REGULATORY_CONTEXT_ID.
     */
    public static final String REGULATORY_CONTEXT = "REGULATORY_CONTEXT_ID";
    
    public static final String CONFIGURATION_ID = "CONFIGURATION_ID";
    
    /**
     * Session key of the configuration ID to regulatory context map. getConfigSetListBoxModel,
     * setConfigSetSelected and getRegCtxtFrmConfigId share it.
     */
    public static final String CONFIGURATION_MAP = "configMap";
   
    /**
     * Columns of static.Entity_x_configuration used by selectCurrrency. CURRENCY is returned from
     * the row whose SYSTEM_ID equals the upper-cased entity and whose CONFIGURATION_ID equals the
     * configuration set.
     */
    public static final String CURRENCY = "CURRENCY";
    
    public static final String ENTITY = "SYSTEM_ID";
    
    /**
     * Currency that selectCurrrency returns when no row matches or its query fails.
     */
    public static final String DEFAULT_CURRENCY = "EUR";
    
	/**
	 * Both fields are overwritten while iterating configurations in getConfigSetListBoxModel and
	 * getConfigFrmDataSet. After either call they hold the last entry visited, which in the first
	 * method follows HashMap iteration order.
	 */
	String configId = null;
	String regulatoryContext = null;
	
	Boolean doesEntityExist;
    
    //---- Logging ----
    /**
     * Uses log4j.jar (open source logging) to handle all output messages. 
     */
    static Logger log = Logger.getLogger(UserOptionsManager.class);

//----------------------------- METHODS -----------------------------//
	//---------------------------- PUBLIC --------------------------------//
    UserOptionsManager(CreditRiskSession crSession) {
        // Apart from the two configuration fields, state is kept in the session rather than in
        // this object.
        this._crSession = crSession;
    }

    // ----------------------------------------
    // --------- Entity (GROUP) MGMT ----------
    // ----------------------------------------
    /**
     * Get a combo box model object containing the list of 
     * system groups. 
     */
    public DefaultComboBoxModel getEntityListBoxModel() throws Exception  {
        log.debug("< getEntityListBoxModel() ");
        // The model is built once and cached under wizUserOptsBoxEntities, and later calls return
        // that cached instance unchanged. A changed sub-group list shows only after cleanup
        // removes the key; a changed choice shows only after updateEntityListBoxModel re-selects.
        SecurityManager secMgr = _crSession.getSecurityManager();
        DefaultComboBoxModel groupCmbBx = null;
        //--- first try the session ---
        groupCmbBx = (DefaultComboBoxModel) _crSession.get("wizUserOptsBoxEntities");
        //--- if not available, build bean ---
        if (groupCmbBx == null) {
            //--- get the authgroups ---
            List subGroupLst = secMgr.getSubGroupNames();
            // Items are the security manager's sub-group names, in the order it returns them.
            Iterator it = subGroupLst.iterator();
            //--- build combo box object ---
            groupCmbBx = new DefaultComboBoxModel();
            String subGroup = null;
            while (it.hasNext()) {
                subGroup = (String) it.next();
                log.debug("subgroup = " + subGroup);
                groupCmbBx.addElement(subGroup);
            }
            //--- init the selection ---
            String selectedGroupVal = null;
            //--- check the session for the previous selection ---
            selectedGroupVal = (String) _crSession.get("wizUserOptsEntity");
            //--- if not found in session, default to the system group ---
            if (selectedGroupVal == null) {
                // With no recorded choice the system group name is preselected.
                // DefaultComboBoxModel accepts a selected item that is not one of its elements, so
                // this works even when the system group is not a listed sub-group.
                selectedGroupVal = secMgr.getSystemGroupName();
            }
            groupCmbBx.setSelectedItem(selectedGroupVal);
            // Caching here means the session lookup and fallback above run only on the first call
            // after cleanup.
            _crSession.put("wizUserOptsBoxEntities", groupCmbBx);
        }
        log.debug("> getEntityListBoxModel() ");
        return groupCmbBx;
    }

    /**
     * Get the value of the selected entity. 
     */
    public String getEntitySelected() {
        log.debug("< getEntitySelected() ");
        // Returns null until setEntitySelected has stored a matching sub-group. Callers such as
        // doesUserEnvExist and updateConfigSetListBoxModel fall back to the system group on null.
        String selectedGroup = (String) _crSession.get("wizUserOptsEntity");
        log.debug("selected entity = " + selectedGroup);
        log.debug("> getEntitySelected() ");
        return selectedGroup;
    }
    
    /**
     * Set the selected entity when the value passed matches one of the sub groups. 
     */
    public void setEntitySelected(String groupName) throws Exception {
        log.debug("< setEntitySelected() ");
        SecurityManager secMgr = _crSession.getSecurityManager();
        log.debug("entity request param is " + groupName);
        // A null name leaves any earlier selection untouched.
        if (groupName != null) {
            //--- verify the group name ---
            List subGroupLst = secMgr.getSubGroupNames();
            Iterator it = subGroupLst.iterator();
            String subGroup = null;
            boolean matchFound = false;
            // The loop stops at the first match, so when two sub-groups differ only in case the
            // earlier one wins.
            while (it.hasNext() && !matchFound) {
                subGroup = (String) it.next();
                log.debug("subgroup = " + subGroup);
                // Comparison ignores case, but the stored value is the sub-group's own spelling.
                // For example, input "finance" matching sub-group "Finance" records "Finance".
                if (groupName.toLowerCase().equals(subGroup.toLowerCase())) {
                   _crSession.put("wizUserOptsEntity", subGroup);
                   matchFound = true;
                }
            }
            // A name matching no sub-group changes nothing and raises no error; only the debug log
            // differs.
            if (matchFound) {
                log.debug("selected entity set");
            }
        }
        log.debug("> setEntitySelected() ");
    }

    /**
     * Update the entity list box model.
     */
    public void updateEntityListBoxModel() throws Exception {
        log.debug("< updateEntityListBoxModel() ");
        // Creates the model if needed, then re-syncs its selection with the recorded entity. If
        // none is recorded, setSelectedItem(null) clears the selection.
        DefaultComboBoxModel groupCmbBx = getEntityListBoxModel();
        groupCmbBx.setSelectedItem(getEntitySelected());
        // Re-putting the same instance keeps the cache key populated for the page that renders it.
        _crSession.put("wizUserOptsBoxEntities", groupCmbBx);
        log.debug("> updateEntityListBoxModel() ");
    }
    
    /**
     * Did the user select an entity in the session? 
     */
    public boolean isEntitySelected() throws Exception {
        log.debug("< isEntitySelected() ");
        boolean retVal = false;
        String selectedEntity = (String) _crSession.get("wizUserOptsEntity");
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.isEntitySelected()..selectedEntity = " + selectedEntity);
        // Presence of the key is the test, so any stored name counts as selected.
        if (selectedEntity != null) {
            retVal = true;
        }
        log.debug("> isEntitySelected() ");
        return retVal;
    }
    
    /**
     * Get a checkbox object to handle the save as default characteristic. 
     */
    public CheckBox getSaveAsDefaultEntityCheckBox() throws Exception {
        log.debug("< getSaveAsDefaultEntityCheckBox() ");
        CheckBox checkBox = null;
        // One CheckBox per session is created lazily and cached. Its value is "yes" and its
        // unchecked value "no", the unchecked value is set to be submitted, and it starts
        // unticked.
        checkBox = (CheckBox) _crSession.get("wizUserOptsBoxSaveAsDefaultEntity"); 
        if (checkBox == null) {
            checkBox = new CheckBox();
            checkBox.setName("entitySaveAsDefault");
            checkBox.setText(""); //--- leave the check box text alone - when sas values are used, the text does not translate properly ---
            checkBox.setValue("yes");
            checkBox.setUncheckedValue("no");
            checkBox.setSubmitUncheckedValue(true);
            checkBox.setSelected(false);
            _crSession.put("wizUserOptsBoxSaveAsDefaultEntity", checkBox);
        }
        log.debug("> getSaveAsDefaultEntityCheckBox() ");
        return checkBox;
    }
    
    /**
     * Set the selection state of the save as default entity checkbox. 
     */
    public void setSaveAsDefaultEntitySelected(boolean saveAsDefaultEntityChecked) throws Exception {
        log.debug("< setSaveAsDefaultEntitySelected() ");
        // Going through the getter guarantees the checkbox exists before its state is changed.
        CheckBox checkBox = getSaveAsDefaultEntityCheckBox();
        checkBox.setSelected(saveAsDefaultEntityChecked);
        log.debug("> setSaveAsDefaultEntitySelected() ");
    }
    
    /**
     * Get the selection state of the save as defaults check box.
     */
    public boolean getSaveAsDefaultEntitySelected() throws Exception {
        log.debug("< getSaveAsDefaultEntitySelected() ");
        boolean retVal = false;
        CheckBox checkBox = getSaveAsDefaultEntityCheckBox();
        // Reports the cached checkbox's current tick state; a freshly created box reports false.
        if (checkBox.getSelected()) {
            log.debug("returning true");
            retVal = true;
        }
        else {
            log.debug("returning false");
            retVal = false;
        }
        log.debug("> getSaveAsDefaultEntitySelected() ");
        return retVal;
    }
    
    /**
     * Returns true if the selected entity contains
     * the credit risk environment. 
     */
    public boolean doesEntityEnvExist() throws Exception {
        log.debug("< doesEntityEnvExist() ");
        // The recorded entity is passed to SetupAnalyst.checkGroupEnv as is, null included,
        // together with the workspace file service.
        CRMBConnectionManager crMgr = _crSession.getCrmbConnectionManager();
        WorkspaceServiceInterface workspace = crMgr.getWorksapceService();
        FileServiceInterface fileService = workspace.getFileService();
        boolean retVal = SetupAnalyst.checkGroupEnv(fileService, getEntitySelected());
        log.debug("> doesEntityEnvExist() retVal=" + String.valueOf(retVal));
        return retVal;
    }

    /**
     * Returns true if the given entity contains
     * the credit risk environment. 
     */
    public boolean doesEntityEnvExist(String groupName) throws Exception {
        // Same check as above, but for a caller-supplied group such as the system group used by
        // setupUserDisplayPreferences and updateConfigSetListBoxModel.
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.doesEntityEnvExist()...with [entityName="+groupName+"] START");
        CRMBConnectionManager crMgr = _crSession.getCrmbConnectionManager();
        WorkspaceServiceInterface workspace = crMgr.getWorksapceService();
        FileServiceInterface fileService = workspace.getFileService();
        boolean retVal = SetupAnalyst.checkGroupEnv(fileService, groupName);
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.doesEntityEnvExist()...with [retVal="+String.valueOf(retVal)+"] END");
        return retVal;
    }
    
    /**
     * Calls SetupAnalyst methods to create the group
     * environment.
     */
    public void createEntityEnv(StoredProcessRunList spRunList) throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.createEntityEnv()...START");
        // Both stored process folders come from Config. The system folder is placed first in the
        // search array stored in the session.
        String systemUtilSPFolder = Config.get(SP_SYSTEMUTIL_SEARCH_LOCATION_KEY);
        String utilSPFolder = Config.get(SP_UTIL_SEARCH_LOCATION_KEY);
        String spNameEntity = Config.get("criskm.stored.proc.update.entity");
        String spNameUser = Config.get("criskm.stored.proc.update.user");
        String[] locations = new String[2];
        locations[0] = systemUtilSPFolder;
        locations[1] = utilSPFolder;
        // always check the system location first
        _crSession.put("criskm.storedprocess.search.location", locations);

        // The user procedure name is added first and the entity procedure second. Parameter index
        // 0 therefore belongs to the user procedure and index 1 to the entity procedure.
        ArrayList spNameArrayList = new ArrayList();
        //-------get the stored processes to run----------
	    //---------------setup run for stored process----------------
	    spNameArrayList.add(spNameUser);
	    String groupName = getEntitySelected();
	    Map userMap = new HashMap();
	    userMap.put("SYSTEM_ID", groupName);
	    // USER_TYPE is added only when a user mode has been chosen this session. An exact "users"
	    // sends "users"; "master" or any other mode sends "master".
	    if (isUserModeSelected()) {
	        _crSession.getRB();
	        String selectedMode = getUserModeSelected();
	        String paramVal = "users";
	        if (selectedMode.equals(paramVal)) {
	          userMap.put("USER_TYPE", "users");
	        }
	        else {
	            userMap.put("USER_TYPE", "master");
	        }
		    
	       }
	    spNameArrayList.add(spNameEntity);
	 
	    Map entityMap = new HashMap();
	    entityMap.put("SYSTEM_ID", groupName);
	    String[] spArray1 = new String[1];
	    String[] spArray2 = new String[2];
        // setSelectedProcs receives an array sized to the list, and the parameter maps below are
        // attached by position in that array.
        if (spNameArrayList.size() == 1) {
           spNameArrayList.toArray(spArray1);
           spRunList.setSelectedProcs(spArray1);
        }
        else {
             spNameArrayList.toArray(spArray2);
             spRunList.setSelectedProcs(spArray2);
        }
	    // userMap and entityMap both carry SYSTEM_ID as the selected entity, which may be null if
	    // none was chosen.
	    spRunList.setParamsFor(0, userMap);
	    if (spNameArrayList.size() == 2) {
	      spRunList.setParamsFor(1, entityMap);
	    }
	    //--- end processing for stored processes ---
	    
        //---- Get the workspace ----
        CRMBConnectionManager crMgr = _crSession.getCrmbConnectionManager();
        WorkspaceServiceInterface workspace = crMgr.getWorksapceService();
        String userName = _crSession.getSecurityManager().getLoggedInUserName();
        // Besides filling spRunList, the group environment is created directly through
        // SetupAnalyst for the logged in user and the selected entity.
        SetupAnalyst.createGroupEnv(workspace, userName, groupName);
        // getConfigSetListBoxModel reads this flag to decide whether to list configuration sets
        // from static.CONFIGURATION.
        _crSession.put("doesEntityExist", Boolean.TRUE);
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.createEntityEnv()...END");
    }
    
    // ----------------------------------------
    // ------------ USER MODE MGMT -----------
    // ----------------------------------------
    /**
     * Returns the combo box model for the list of directories. 
     */
    public DefaultComboBoxModel getUserModeListBoxModel() throws Exception  {
        log.debug("< getUserModeListBoxModel() ");
        DefaultComboBoxModel dirCombo = null;
        // Cached under wizUserOptsBoxUserModes like the entity model; built on first call.
        dirCombo = (DefaultComboBoxModel) _crSession.get("wizUserOptsBoxUserModes");
        if (dirCombo == null) {
            _crSession.getRB();
            String master = "master";
            String user = "users";
            dirCombo = new DefaultComboBoxModel();
            //--- get the current user ---
            SecurityManager secMgr = _crSession.getSecurityManager();
            UserContextInterface loggedInUser = secMgr.getLoggedInUser();
            //--- members of the user auth group only get the master mode ---
            boolean isUser = secMgr.isUserInRole(secMgr.getUserAuthGroupName(), loggedInUser);
            if (isUser) {
                dirCombo.addElement(master);
            }
            else {
                dirCombo.addElement(master);
                dirCombo.addElement(user);
            }
            // Preselection order: a recorded choice in wizUserOptsUserMode (TRUE means master)
            // wins; otherwise the session's master mode flag decides.
            boolean isMasterMode = _crSession.getMasterMode();
            Boolean selectedValue = null;
            //--- check session for preference ---
            selectedValue = (Boolean) _crSession.get("wizUserOptsUserMode");
            if (selectedValue == null) {
                if (isMasterMode) {
                   log.debug("Setting directory to MASTER");
                   selectedValue = Boolean.TRUE;
                }
                else {
                   log.debug("Setting directory to USER");
                   selectedValue = Boolean.FALSE;
                }
            }
            //--- set the directory in the combo box ---
            if (selectedValue.booleanValue()) {
                // Boolean true selects "master", false selects "users".
                dirCombo.setSelectedItem(master);
            }
            else {
                dirCombo.setSelectedItem(user);
            }
            _crSession.put("wizUserOptsBoxUserModes", dirCombo);
        }
        log.debug("> getUserModeListBoxModel() ");
        return dirCombo;
    }
    
    /**
     * Set the combo box to selected based on the value in the session. 
     */
    public void updateUserModeListBoxModel() throws Exception {
        log.debug("< updateUserModeListBoxModel() ");
        DefaultComboBoxModel groupCmbBx = getUserModeListBoxModel();
        // getUserModeSelected returns "master" or "users" on every path, so this always sets a
        // non-null selection.
        groupCmbBx.setSelectedItem(getUserModeSelected());
        _crSession.put("wizUserOptsBoxUserModes", groupCmbBx);
        log.debug("> updateUserModeListBoxModel() ");
    }

    /**
     * Returns the default value of the directory selected. 
     */
    public String getUserModeSelected() {
        log.debug("< getUserModeSelected() ");
        String selectedUserMode = null;
        String master = "master";
        String usr = "users";
        // The recorded Boolean maps TRUE to "master" and FALSE to "users". Without one, the
        // session's master mode decides, so the result is never null.
        Boolean selectedValue = null;
        selectedValue = (Boolean) _crSession.get("wizUserOptsUserMode");
        if (selectedValue != null) {
            if (selectedValue.booleanValue()) {
                selectedUserMode = master;
            }
            else {
                selectedUserMode = usr;
            }
        }
        else {
            if (_crSession.getMasterMode()) {
                selectedUserMode = master;
            }
            else {
               selectedUserMode = usr; 
            }
        }
        log.debug("> getUserModeSelected() ");
        return selectedUserMode;
    }
    
    /**
     * Set the combo box to the value passed. 
     */
    public void setUserModeSelected(String selectedMode) throws Exception {
        log.debug("< setUserModeSelected() ");
        // A null mode leaves the recorded choice unchanged.
        if (selectedMode != null) {
            _crSession.getRB();
            // Only the exact string "users" records false. Any other non-null value, for example
            // "Users" or "master", records true, meaning master.
            if (selectedMode.equals("users")) {
              log.debug("directory mode = COMMON_USER");
              _crSession.put("wizUserOptsUserMode", 
                            new Boolean(false));
            }
            else {
                log.debug("directory mode = COMMON_MASTER");
                  _crSession.put("wizUserOptsUserMode", 
                                 new Boolean(true));
            }
        }
        log.debug("> setUserModeSelected() ");
    }
    
    /**
     * Did the user select a directory mode? 
     */
    public boolean isUserModeSelected() throws Exception {
        log.debug("< isUserModeSelected() ");
        boolean retVal = false;
        Boolean selectedUserMode = (Boolean) _crSession.get("wizUserOptsUserMode");
        // Presence of the Boolean is the test, whichever value it holds.
        if (selectedUserMode != null) {
            log.debug("selectedUserMode = " + selectedUserMode.toString());
            retVal = true;
        }
        log.debug("> isUserModeSelected() ");
        return retVal;
    }
    
    /**
     * Return the checkbox object that handles the 
     * save as default flag for the directory mode.
     */
    public CheckBox getSaveAsDefaultUserModeCheckBox() throws Exception {
        log.debug("< getSaveAsDefaultUserModeCheckBox() ");
        CheckBox checkBox = null;
        // Same lazily created, session-cached checkbox pattern as the entity one, with form name
        // userModeSaveAsDefault.
        checkBox = (CheckBox) _crSession.get("wizUserOptsBoxSaveAsDefaultUserMode"); 
        if (checkBox == null) {
            checkBox = new CheckBox();
            checkBox.setName("userModeSaveAsDefault");
            checkBox.setText(""); //--- leave the check box text alone - when sas values are used, the text does not translate properly ---
            checkBox.setValue("yes");
            checkBox.setUncheckedValue("no");
            checkBox.setSubmitUncheckedValue(true);
            checkBox.setSelected(false);
            _crSession.put("wizUserOptsBoxSaveAsDefaultUserMode", checkBox);
        }
        log.debug("> getSaveAsDefaultUserModeCheckBox() ");
        return checkBox;
    }
    
    /**
     * Get the selection state of the save as defaults check box.
     */
    public boolean getSaveAsDefaultUserModeSelected() throws Exception {
        log.debug("< getSaveAsDefaultUserModeSelected() ");
        boolean retVal = false;
        // Reads the tick state of the cached user mode checkbox; a new box reports false.
        CheckBox checkBox = getSaveAsDefaultUserModeCheckBox();
        if (checkBox.getSelected()) {
            log.debug("returning true");
            retVal = true;
        }
        else {
            log.debug("returning false");
            retVal = false;
        }
        log.debug("> getSaveAsDefaultUserModeSelected() ");
        return retVal;
    }
    
    /**
     * Set the selection state of the save as default user mode checkbox. 
     */
    public void setSaveAsDefaultUserModeSelected(boolean saveAsDefaultUserModeChecked) throws Exception {
        log.debug("< setSaveAsDefaultUserModeSelected() ");
        // Creates the checkbox if needed before setting its tick state.
        CheckBox checkBox = getSaveAsDefaultUserModeCheckBox();
        checkBox.setSelected(saveAsDefaultUserModeChecked);
        log.debug("> setSaveAsDefaultUserModeSelected() ");
    }
    
    // ----------------------------------------
    // --------- ROWS PER PAGE MGMT -----------
    // ----------------------------------------
    /**
     * Returns the number of rows per page model for the table model. 
     */
    public DefaultComboBoxModel getRowsPerPageListBoxModel() throws Exception  {
        log.debug("< getRowsPerPageListBoxModel() ");
        DefaultComboBoxModel rowsPerPageCombo = null;
        // Cached under wizUserOptsBoxRowsPerPage; the option list is fixed.
        rowsPerPageCombo = (DefaultComboBoxModel) _crSession.get("wizUserOptsBoxRowsPerPage");
        if (rowsPerPageCombo == null) {
            rowsPerPageCombo = new DefaultComboBoxModel();
            // Options are strings, and selection is matched with equals, so a stored default must
            // be the exact text. A stored "12" still becomes the selected item even though it is
            // not listed.
            rowsPerPageCombo.addElement("10");
            rowsPerPageCombo.addElement("15");
            rowsPerPageCombo.addElement("20");
            rowsPerPageCombo.addElement("25");
            rowsPerPageCombo.addElement("30");
            rowsPerPageCombo.addElement("40");
            rowsPerPageCombo.addElement("50");
            String selectedRowVal = null;
            //--- check session for preference ---
            selectedRowVal = (String) _crSession.get("wizUserOptsRowsPerPage");
            //--- if not found in session, then use default vaule in persitent store ---
            if (selectedRowVal == null) {
                SecurityManager secMgr = _crSession.getSecurityManager();
                String userName = secMgr.getTruncatedUserName();
                // Falls back to ROWS_PER_PAGE in the user's preferences table, keyed by the
                // lower-cased truncated user name. select returns null on any failure.
                selectedRowVal = select(WHERE_VAL_NUM_ROWS, userName.toLowerCase());
            }
            // Adding "10" first auto-selected it. A null default clears that, so a failed lookup
            // leaves no selection instead of showing "10".
            rowsPerPageCombo.setSelectedItem(selectedRowVal);
            _crSession.put("wizUserOptsBoxRowsPerPage", rowsPerPageCombo);
        }
        log.debug("> getRowsPerPageListBoxModel() ");
        return rowsPerPageCombo;
    }
    
    /**
     * Set the combo box to selected based on the value in the session. 
     */
    public void updateRowsPerPageListBoxModel() throws Exception {
        log.debug("< updateRowsPerPageListBoxModel() ");
        DefaultComboBoxModel groupCmbBx = getRowsPerPageListBoxModel();
        // Re-selects from the recorded choice; null when none is recorded.
        groupCmbBx.setSelectedItem(getRowsPerPageSelected());
        _crSession.put("wizUserOptsBoxRowsPerPage", groupCmbBx);
        log.debug("> updateRowsPerPageListBoxModel() ");
    }
    
    /**
     * Returns the default number of rows per page selected in the list box. 
     */
    public String getRowsPerPageSelected() {
        log.debug("< UserOptionsManager.getRowsPerPageSelected() ");
        // Null until setRowsPerPageSelected or setupUserDisplayPreferences writes the key.
        String numRowsPerPage = (String) _crSession.get("wizUserOptsRowsPerPage");
        log.debug("> UserOptionsManager.getRowsPerPageSelected() selectedRowsPerPage="+numRowsPerPage);
        return numRowsPerPage;
    }

    /**
     * Set the number of rows per page.
     */
    public void setRowsPerPageSelected(String numRowsPerPage) throws Exception {
        log.debug("< UserOptionsManager.setRowsPerPageSelected() ");
        // Null is ignored. The value is not checked against the option list.
        if (numRowsPerPage != null) {
            _crSession.put("wizUserOptsRowsPerPage", numRowsPerPage);
        }
        log.debug("> UserOptionsManager.setRowsPerPageSelected() numRows="+numRowsPerPage);
    }
    
    /**
     * Did the user select a number of rows per page? 
     */
    public boolean isRowsPerPageSelected() throws Exception {
        log.debug("< isRowsPerPageSelected() ");
        boolean retVal = false;
        String selectedRows = (String) _crSession.get("wizUserOptsRowsPerPage");
        log.debug("selectedRowsPerPage = " + selectedRows);
        // Presence test only; setupUserDisplayPreferences uses it to prefer the session value over
        // the stored default.
        if (selectedRows != null) {
            retVal = true;
        }
        log.debug("> isRowsPerPageSelected() ");
        return retVal;
    }
    
    /**
     * Return the checkbox object that handles the 
     * save as default flag for rows per page.
     */
    public CheckBox getSaveAsDefaultRowsPerPageCheckBox() throws Exception {
        log.debug("< getSaveAsDefaultRowsPerPageCheckBox() ");
        CheckBox checkBox = null;
        // Lazily created and cached checkbox with form name rowsSaveAsDefault.
        checkBox = (CheckBox) _crSession.get("wizUserOptsBoxSaveAsDefaultRowsPerPage"); 
        if (checkBox == null) {
            checkBox = new CheckBox();
            checkBox.setName("rowsSaveAsDefault");
            checkBox.setText(""); //--- leave the check box text alone - when sas values are used, the text does not translate properly ---
            checkBox.setValue("yes");
            checkBox.setUncheckedValue("no");
            checkBox.setSubmitUncheckedValue(true);
            checkBox.setSelected(false);
            _crSession.put("wizUserOptsBoxSaveAsDefaultRowsPerPage", checkBox);
        }
        log.debug("> getSaveAsDefaultRowsPerPageCheckBox() ");
        return checkBox;
    }
    
    /**
     * Get the selection state of the save as defaults check box.
     */
    public boolean getSaveAsDefaultRowsPerPageSelected() throws Exception {
        log.debug("< getSaveAsDefaultRowsPerPageSelected() ");
        boolean retVal = false;
        // Returns false for a freshly created checkbox.
        CheckBox checkBox = getSaveAsDefaultRowsPerPageCheckBox();
        if (checkBox.getSelected()) {
            log.debug("returning true");
            retVal = true;
        }
        else {
            log.debug("returning false");
            retVal = false;
        }
        log.debug("> getSaveAsDefaultRowsPerPageSelected() ");
        return retVal;
    }
    
    /**
     * Set the selection state of the save as default rows per page checkbox. 
     */
    public void setSaveAsDefaultRowsPerPageSelected(boolean saveAsDefaultRowsPerPageChecked) throws Exception {
        log.debug("< setSaveAsDefaultRowsPerPageSelected() ");
        // Goes through the getter so the checkbox exists first.
        CheckBox checkBox = getSaveAsDefaultRowsPerPageCheckBox();
        checkBox.setSelected(saveAsDefaultRowsPerPageChecked);
        log.debug("> setSaveAsDefaultRowsPerPageSelected() ");
    }
    // ----------------------------------------
    // ---------- COLS PER TAB MGMT -----------
    // ----------------------------------------
    /**
     * Returns the number of cols per tab model for the table model. 
     */
    public DefaultComboBoxModel getColsPerPageListBoxModel() throws Exception  {
        log.debug("< getColsPerPageListBoxModel() ");
        DefaultComboBoxModel colsPerPageCombo = null;
        // Same pattern as rows per page, cached under wizUserOptsBoxColsPerPage.
        colsPerPageCombo = (DefaultComboBoxModel) _crSession.get("wizUserOptsBoxColsPerPage");
        if (colsPerPageCombo == null) {
            colsPerPageCombo = new DefaultComboBoxModel();
            // Fixed odd-numbered options from 3 to 11, stored as strings.
            colsPerPageCombo.addElement("3");
            colsPerPageCombo.addElement("5");
            colsPerPageCombo.addElement("7");
            colsPerPageCombo.addElement("9");
            colsPerPageCombo.addElement("11");
            String selectedColVal = null;
            //--- check session for preference ---
            selectedColVal = (String) _crSession.get("wizUserOptsColsPerPage");
            //--- if not found in session, then use default vaule in persitent store ---
            if (selectedColVal == null) {
                SecurityManager secMgr = _crSession.getSecurityManager();
                String userName = secMgr.getTruncatedUserName();
                // Falls back to COLS_PER_PAGE from the user's preferences, keyed by the
                // lower-cased truncated user name; null on failure.
                selectedColVal = select(WHERE_VAL_NUM_COLS, userName.toLowerCase());
            }
            // As with rows, a null default clears the auto-selected first item "3".
            colsPerPageCombo.setSelectedItem(selectedColVal);
            _crSession.put("wizUserOptsBoxColsPerPage", colsPerPageCombo);
        }
        log.debug("> getColsPerPageListBoxModel() ");
        return colsPerPageCombo;
    }
    
    /**
     * Set the combo box to selected based on the value in the session. 
     */
    public void updateColsPerPageListBoxModel() throws Exception {
        log.debug("< updateColsPerPageListBoxModel() ");
        DefaultComboBoxModel groupCmbBx = getColsPerPageListBoxModel();
        // Re-selects from the recorded column choice, which is null when none is recorded.
        groupCmbBx.setSelectedItem(getColsPerPageSelected());
        _crSession.put("wizUserOptsBoxColsPerPage", groupCmbBx);
        log.debug("> updateColsPerPageListBoxModel() ");
    }
    
    /**
     * Returns the default number of cols per tab selected in the list box. 
     */
    public String getColsPerPageSelected() {
        log.debug("< getColsPerPageSelected() ");
        // Null until setColsPerPageSelected or setupUserDisplayPreferences stores a value.
        String numColsPerTab = (String) _crSession.get("wizUserOptsColsPerPage");
        log.debug("> getColsPerPageSelected() ");
        return numColsPerTab;
    }

    /**
     * Set the number of cols per page.
     */
    public void setColsPerPageSelected(String numColsPerTab) throws Exception {
        log.debug("< setColsPerPageSelected() ");
        // Null leaves the earlier value; no range check is made.
        if (numColsPerTab != null) {
            _crSession.put("wizUserOptsColsPerPage", numColsPerTab);
        }
        log.debug("> setColsPerPageSelected() ");
    }
    
    /**
     * Did the user select a number of cols per tab? 
     */
    public boolean isColsPerPageSelected() throws Exception {
        log.debug("< isColsPerPageSelected() ");
        boolean retVal = false;
        String selectedCols = (String) _crSession.get("wizUserOptsColsPerPage");
        log.debug("selectedColsPerPage = " + selectedCols);
        // Presence test used by setupUserDisplayPreferences to prefer the session value.
        if (selectedCols != null) {
            retVal = true;
        }
        log.debug("> isColsPerPageSelected() ");
        return retVal;
    }
    
    /**
     * Return the checkbox object that handles the 
     * save as default flag for cols per page.
     */
    public CheckBox getSaveAsDefaultColsPerPageCheckBox() throws Exception {
        log.debug("< getSaveAsDefaultColsPerPageCheckBox() ");
        CheckBox checkBox = null;
        // Lazily created and cached checkbox with form name colsSaveAsDefault.
        checkBox = (CheckBox) _crSession.get("wizUserOptsBoxSaveAsDefaultColsPerPage"); 
        if (checkBox == null) {
            checkBox = new CheckBox();
            checkBox.setName("colsSaveAsDefault");
            checkBox.setText(""); //--- leave the check box text alone - when sas values are used, the text does not translate properly ---
            checkBox.setValue("yes");
            checkBox.setUncheckedValue("no");
            checkBox.setSubmitUncheckedValue(true);
            checkBox.setSelected(false);
            _crSession.put("wizUserOptsBoxSaveAsDefaultColsPerPage", checkBox);
        }
        log.debug("> getSaveAsDefaultColsPerPageCheckBox() ");
        return checkBox;
    }
    
    /**
     * Get the selection state of the save as defaults check box.
     */
    public boolean getSaveAsDefaultColsPerPageSelected() throws Exception {
        log.debug("< getSaveAsDefaultColsPerPageSelected() ");
        boolean retVal = false;
        // Reports the cached column checkbox's tick state.
        CheckBox checkBox = getSaveAsDefaultColsPerPageCheckBox();
        if (checkBox.getSelected()) {
            log.debug("returning true");
            retVal = true;
        }
        else {
            log.debug("returning false");
            retVal = false;
        }
        log.debug("> getSaveAsDefaultColsPerPageSelected() ");
        return retVal;
    }
    
    /**
     * Set the selection state of the save as default cols per page checkbox. 
     */
    public void setSaveAsDefaultColsPerPageSelected(boolean saveAsDefaultColsPerPageChecked) throws Exception {
        log.debug("< setSaveAsDefaultColsPerPageSelected() ");
        // Creates the checkbox if needed, then sets its state.
        CheckBox checkBox = getSaveAsDefaultColsPerPageCheckBox();
        checkBox.setSelected(saveAsDefaultColsPerPageChecked);
        log.debug("> setSaveAsDefaultColsPerPageSelected() ");
    }

    // ----------------------------------------
    // ------------ SHOW ROW NUMS -------------
    // ----------------------------------------
    /**
     * Returns the value of the checkbox for showing row numbers. 
     */
    public Boolean getShowRowNumsCheckBoxModel() throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.getShowRowNumsCheckBoxModel()...START");
        Boolean showRowNums = null;
        // The same key holds both the displayed state and the user's choice; there is no separate
        // cached model for row numbers.
        showRowNums = (Boolean) _crSession.get("wizUserOptsBoxShowRowNums");
        if (showRowNums == null) {
            String savedShowRowNumsVal = null;
            SecurityManager secMgr = _crSession.getSecurityManager();
            String loggedInUserName = secMgr.getTruncatedUserName();
            // Reads DISPLAY_ROW_NUMS from the user's preferences, passing the truncated user name
            // as returned.
            savedShowRowNumsVal = select(WHERE_VAL_ROW_NUMS, loggedInUserName); 
            log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.getShowRowNumsCheckBoxModel().savedShowRowNumsVal="+savedShowRowNumsVal);
            // Only a stored value equal to "yes" ignoring case turns the option on. Null, "no" or
            // anything else gives false.
            if ("yes".equalsIgnoreCase(savedShowRowNumsVal)) {
                showRowNums = new Boolean(true);
            }
            else {
                showRowNums = new Boolean(false);
            }
            // Caching the Boolean means later calls skip the database until cleanup removes the
            // key.
            _crSession.put("wizUserOptsBoxShowRowNums", showRowNums);
        }
        log.debug("> getShowRowNumsCheckBoxModel() ");
        return showRowNums;
    }
    
    /**
     * Set the combo box to selected based on the value in the session. 
     */
    public void updateShowRowNumsCheckBoxModel() throws Exception {
        log.debug("< updateShowRowNumsCheckBoxModel() ");
        Boolean showRowNums = new Boolean(false);
        // Rewrites the key as a normalized Boolean: a missing value becomes FALSE.
        if (isShowRowNumsSelected()) {
          showRowNums = new Boolean(true);
        }
        _crSession.put("wizUserOptsBoxShowRowNums", showRowNums);
        log.debug("> updateShowRowNumsCheckBoxModel() ");
    }
    
    /**
     * Get the 'yes' or 'no' for showing the row numbers. 
     */
    public String getShowRowNumsSelected() {
        log.debug("< getShowRowNumsSelected() ");
        Boolean showRowNums = (Boolean) _crSession.get("wizUserOptsBoxShowRowNums");
        // A missing key reads as "no".
        String showRowNumsStr = "no";
        if (showRowNums != null) {
            if (showRowNums.booleanValue()) {
                showRowNumsStr = "yes";
            }
        }
        log.debug("> getShowRowNumsSelected() ");
        return showRowNumsStr;
    }
    
    /**
     * Sets the value of the show of row numbers. 
     */
    public void setShowRowNumsSelected(String rowNums) throws Exception {
        log.debug("< setShowRowNumsSelected() ");
        if (rowNums != null) {
            log.debug("row nums = " + rowNums);
            boolean showRowNums = false;
            // This check is case sensitive: "yes" turns the option on, while "YES" turns it off.
            if ("yes".equals(rowNums)) {
              showRowNums = true;
            }
            _crSession.put("wizUserOptsBoxShowRowNums", new Boolean(showRowNums));
        }
        log.debug("> setShowRowNumsSelected() ");
    }
    
    /**
     * Did the user select show row nums?
     */
    public boolean isShowRowNumsSelected() throws Exception {
        log.debug("< isShowRowNumsSelected() ");
        boolean retVal = false;
        Boolean selectedShowRowNums = (Boolean) _crSession.get("wizUserOptsBoxShowRowNums");
        log.debug("selectedShowRowNums = " + selectedShowRowNums);
        // Returns the stored Boolean itself rather than its presence. A recorded "no" therefore
        // reads as not selected, and setupUserDisplayPreferences then falls back to the stored
        // preference.
        if (selectedShowRowNums != null) {
            retVal = selectedShowRowNums.booleanValue();
        }
        log.debug("> isShowRowNumsSelected() ");
        return retVal;
    }
    
    /**
     * Return the checkbox object that handles the 
     * save as default flag for show row nums.
     */
    public CheckBox getSaveAsDefaultShowRowNumsCheckBox() throws Exception {
        log.debug("< getSaveAsDefaultShowRowNumsCheckBox() ");
        CheckBox checkBox = null;
        // Cached under wizUserOptsBoxSaveAsDefaultRowNums, the key cleanup removes for this
        // checkbox.
        checkBox = (CheckBox) _crSession.get("wizUserOptsBoxSaveAsDefaultRowNums"); 
        if (checkBox == null) {
            checkBox = new CheckBox();
            checkBox.setName("showRowNumsSaveAsDefault");
            checkBox.setText(""); //--- leave the check box text alone - when sas values are used, the text does not translate properly ---
            checkBox.setValue("yes");
            checkBox.setUncheckedValue("no");
            checkBox.setSubmitUncheckedValue(true);
            checkBox.setSelected(false);
            _crSession.put("wizUserOptsBoxSaveAsDefaultRowNums", checkBox);
        }
        log.debug("> getSaveAsDefaultShowRowNumsCheckBox() ");
        return checkBox;
    }
    
    /**
     * Get the selection state of the save as defaults check box.
     */
    public boolean getSaveAsDefaultShowRowNumsSelected() throws Exception {
        log.debug("< getSaveAsDefaultShowRowNumsSelected() ");
        boolean retVal = false;
        // Returns false for a freshly created checkbox.
        CheckBox checkBox = getSaveAsDefaultShowRowNumsCheckBox();
        if (checkBox.getSelected()) {
            log.debug("returning true");
            retVal = true;
        }
        else {
            log.debug("returning false");
            retVal = false;
        }
        log.debug("> getSaveAsDefaultShowRowNumsSelected() ");
        return retVal;
    }
    
    /**
     * Set the selection state of the save as default show row nums checkbox. 
     */
    public void setSaveAsDefaultShowRowNumsSelected(boolean saveAsDefaultShowRowNumsChecked) throws Exception {
        log.debug("< setSaveAsDefaultShowRowNumsSelected() ");
        // Creates the checkbox if needed before setting its state.
        CheckBox checkBox = getSaveAsDefaultShowRowNumsCheckBox();
        checkBox.setSelected(saveAsDefaultShowRowNumsChecked);
        log.debug("> setSaveAsDefaultShowRowNumsSelected() ");
        
    }

    // ----------------------------------------
    // -------------- ENVIRONMENT VARIABLES -----------------
    // ----------------------------------------
    /**
     * Returns true when the logged in user has the credit risk environment variables 
     * in the system group.
     */
    public boolean doesUserEnvExist() throws Exception {
        log.debug("< doesUserEnvExist() ");
        // Calls createIOMSession before using the connection manager; the overload taking a group
        // name does not.
        _crSession.createIOMSession();
        CRMBConnectionManager crMgr = _crSession.getCrmbConnectionManager();
        WorkspaceServiceInterface workspace = crMgr.getWorksapceService();
        FileServiceInterface fileService = workspace.getFileService();
        String userName = _crSession.getSecurityManager().getLoggedInUserName();
        String groupName = getEntitySelected();
        // With no entity chosen, the check runs against the system group.
        if (groupName == null) {
            groupName = _crSession.getSecurityManager().getSystemGroupName();
        }
        boolean retVal = SetupAnalyst.checkUserEnv(fileService, userName, groupName); 
        log.debug("> doesUserEnvExist() ");
        return retVal;
    }

    /**
     * Returns true when the logged in user has the credit risk environment
     * in the given group.
     */
    public boolean doesUserEnvExist(String groupName) throws Exception {
        log.debug("< doesUserEnvExist(String entityName) ");
        CRMBConnectionManager crMgr = _crSession.getCrmbConnectionManager();
        WorkspaceServiceInterface workspace = crMgr.getWorksapceService();
        FileServiceInterface fileService = workspace.getFileService();
        String userName = _crSession.getSecurityManager().getLoggedInUserName();
        // The logged in user's full name, not the truncated one, is passed to SetupAnalyst.
        boolean retVal = SetupAnalyst.checkUserEnv(fileService, userName, groupName); 
        log.debug("> doesUserEnvExist(String entityName) ");
        return retVal;
    }

    /**
     * Creates a new user environment. 
     */
    public void createUserEnv() throws Exception {
        log.debug("< createUserEnv() ");
        CRMBConnectionManager crMgr = _crSession.getCrmbConnectionManager();
        WorkspaceServiceInterface workspace = crMgr.getWorksapceService();
        String userName = _crSession.getSecurityManager().getLoggedInUserName();
        // Uses the system group on every call, not the selected entity.
        String groupName = _crSession.getSecurityManager().getSystemGroupName();
        SetupAnalyst.createUserEnv(workspace, userName, groupName);
        log.debug("> createUserEnv() ");
    }
    
    // ----------------------------------------
    // ---------------- SQL CALLS -------------
    // ----------------------------------------
    /**
     * Update the user's preferences data set.
     */
    public void updateUserPrefs(String whereVal, String analysisVal
                              , String userName) throws Exception {
        //--- UPDATE USRPREFS.USER_PREFS_ ---
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.update()...START with");
        // The table name is the dataset name plus the user name, for example user "jdoe" gives
        // USRPREFS.user_prefs_jdoe. The user name must therefore form a valid table name; only the
        // value and key are bound parameters.
        String userPrefsDSName = USERPREFS_DATASET + "_" + userName;
        String strSql = "UPDATE USRPREFS." + userPrefsDSName + " SET " + ANALYSIS_VAR + " = ?" +
                       " WHERE " + WHERE_VAR + " = ?";
        log.debug("update string = "+strSql);
        Connection conn = _crSession.getConnection();
        PreparedStatement pStmt = conn.prepareStatement(strSql);
        pStmt.setString(1, analysisVal);
        pStmt.setString(2, whereVal);
        // UPDATE changes existing rows only. A CONFIG_NAME with no row is left absent, and the
        // affected count is not checked.
        pStmt.executeUpdate();
        pStmt.close();
        pStmt = null;
        log.debug("> update()");
    }
    
    /**
     * Select from the user's preferences data set.
     * @throws SQLException 
     */
    public String selectFromUserPrefs(Connection conn, String whereVal
                            , String userName) throws Exception {
        String retValStr = null;
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.selectFromUserPrefs()...START");
        String userPrefsDSName = USERPREFS_DATASET + "_" + userName;
        // Same table naming rule as updateUserPrefs; the caller supplies the connection and keeps
        // ownership of it.
        String strSql = "SELECT " + ANALYSIS_VAR + " from USRPREFS." 
                                  + userPrefsDSName + " WHERE " + WHERE_VAR + " = ?";
        log.debug("--UserOptionsManager.selectFromUserPrefs(conn, whereVal, userName)..strSelectClause="+strSql);
        PreparedStatement pStmt = null; 
        ResultSet rs = null;
        try {      
          pStmt = conn.prepareStatement(strSql);
          pStmt.setString(1, whereVal);
          rs = pStmt.executeQuery();
          // If several rows share the CONFIG_NAME, the last one read wins.
          while (rs.next()) {
            retValStr = rs.getString("CONFIG_VALUE");
          }
        } 
        catch (SQLException e) {
            // A query error is logged and the method returns null, while errors from closing in
            // the finally block still propagate.
            log.error("-----SQLException occured "+e.getMessage());
        }
        finally {
            if (rs != null) {
                rs.close();
            }
            if (pStmt != null) {
                pStmt.close();
            }
            pStmt = null;
            rs = null;
        }   
        // Trims padding, for example "20  " becomes "20", so the value matches combo box items by
        // equals.
        retValStr = retValStr != null? retValStr.trim() : null;
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.selectFromUserPrefs()...END with resultString="+retValStr);
        return retValStr;
    }
        
    /**
     * Select a column from to the user's preferences data set. 
     * @param whereVal
     *            value for the config_name to retrieve from.
     *
     * @param userName
     *            logged in username.
     *
     * @return String value of the value stored in config_value
     *
     * @throws Exception
     */
    public String select(String whereVal, String userName, WorkspaceConnection workspaceConnection) throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.select()...with [whereVal="+whereVal+",userName="+userName+"] START");
        String retValStr = null;
        Connection conn = null;
        try {        		
        	log.debug("--UserOptionsManager.select(whereVal, userName)..closing workspace connectin now");
        	// The session's own workspace connection is closed before the passed connection is
        	// used.
        	_crSession.closeWorkspaceConnection();
        	log.debug("--UserOptionsManager.select(whereVal, userName)..Get fresh workspace connection now");
        	// The JDBC connection comes from the caller's workspace connection; closing it stays
        	// with the caller.
        	conn = workspaceConnection.getJDBCConnection();
        	if (conn != null) {               
        		retValStr = selectFromUserPrefs(conn, whereVal, userName);
        	} else {
        		log.error("--UserOptionsManager.select(whereVal, userName)..Connection is null.");
        		throw new Exception("Connection is null.");
        	}   
        }  
        catch (Exception e1) {
        	// Every failure, including a null connection, is logged and swallowed, so null means
        	// either "no row" or "lookup failed".
        	log.error("UserOptionsManager.select(whereVal, userName, workspaceConnection).."+e1.getMessage());
        }
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.select()...returning with [retValStr="+retValStr+"]END");
        return retValStr;
    }
    
    /**
     * Select a column from to the user's preferences data set. 
     * @param whereVal
     *            value for the config_name to retrieve from.
     *
     * @param userName
     *            logged in username.
     *
     * @return String value of the value stored in config_value
     *
     * @throws Exception
     */
    public String select(String whereVal, String userName) throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.select()...with [whereVal="+whereVal+",userName="+userName+"] START");
        String retValStr = null;
        Connection conn = null;
    	WorkspaceConnection workspaceConnection = null;
        try {        		
        	log.debug("--UserOptionsManager.select(whereVal, userName)..closing workspace connectin now");
        	_crSession.closeWorkspaceConnection();
        	log.debug("--UserOptionsManager.select(whereVal, userName)..Get fresh workspace connection now");
        	// Each call opens its own workspace connection. setupUserDisplayPreferences with
        	// nothing chosen makes six such lookups, so six connections are opened and closed.
        	workspaceConnection = _crSession.getCrmbConnectionManager().getWorkspaceConnection();
        	retValStr = select(whereVal, userName, workspaceConnection);
        }  
        catch (Exception e1) {
        	e1.printStackTrace();
        }
        finally {
        	// The JDBC connection and then the workspace connection are closed whatever the
        	// outcome.
        	if (workspaceConnection != null) {
            	if (workspaceConnection.getJDBCConnection() != null) {
            		workspaceConnection.getJDBCConnection().close();
            	}
            	if (workspaceConnection != null) {
            		workspaceConnection.close();
            		workspaceConnection = null;
            	}
        	}
        }
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.select()...returning with [retValStr="+retValStr+"]END");
        return retValStr;
    }

    /**
     * Return True if the default entity set by the user is still available
     * in the logged in user's system group. 
     */
    public boolean isDefaultEntityValid(String userName) throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.isDefaultEntityValid()...with [userName="+userName+"]START");
        boolean retVal = false;
        String currDefaultEntity = null;
        try {
        	// DEFAULT_SYSTEM_ID comes from the preferences table; an exception leaves it null and
        	// the method returns false.
        	currDefaultEntity = select(WHERE_VAL_DEFAULT_SYSTEM_ID, userName);
        	      
        } catch (Exception e) {
        	log.debug("Entity not valid");
        }
        if (currDefaultEntity != null) {
        	// Both sides are trimmed and lower-cased, so a stored " Finance " matches sub-group
        	// "finance".
        	currDefaultEntity = currDefaultEntity.toLowerCase().trim();
            log.debug("curr def entity = " + currDefaultEntity);
            SecurityManager secMgr = _crSession.getSecurityManager();
            //--- get system groups ---
            List groups = secMgr.getSubGroupNames();
            Iterator it = groups.iterator();
            String groupName = null;	
            // The loop ends at the first match.
            while (it.hasNext() && !retVal) {
                //--- compare current entity agains all groups ---
        	    groupName = (String) it.next();
        	    groupName = groupName.toLowerCase().trim();
        	    log.debug("a group name = " + groupName);
                if (groupName.equals(currDefaultEntity)) {
                	    retVal = true;
                }
            }
        }
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.isDefaultEntityValid()...returning with [retVal="+retVal+"]END");
        return retVal;
    }
    
    /**
     * Sets the default display parameters for row and
     * column display, and show row nums checkbox value
     * based on the current default settings in the vars 
     * data set.
     */
    public void setupUserDisplayPreferences(String loggedInUserName) throws Exception {
        log.debug("< setupDefaultUserPreferences()");
        SecurityManager secMgr = _crSession.getSecurityManager();
        // When the system group environment exists, this loads static.CONFIGURATION and caches
        // CONFIGURATION_MAP in the session; the returned map is not used here.
        if (doesEntityEnvExist(secMgr.getSystemGroupName()))
            getConfigFrmDataSet();
        String userName = secMgr.getTruncatedUserName();
		String rowsPerPage = null;
        String colsPerPage = null;
        String showRowNums = null;
        String configSet = null;
        String regCtxt = null;
        // For each option, a choice already recorded in the session wins over the stored default.
        if (isRowsPerPageSelected()) {
            log.debug("rows per page change is selected");
            rowsPerPage = getRowsPerPageSelected();
        }
        else {
            rowsPerPage = select(WHERE_VAL_NUM_ROWS, userName);
        }
        if (isColsPerPageSelected()) {
            log.debug("cols per page change is selected");
            colsPerPage = getColsPerPageSelected();
        }
        else {
            colsPerPage = select(WHERE_VAL_NUM_COLS, userName);
        }
        // Because isShowRowNumsSelected returns the value, a recorded "no" is re-read from the
        // preferences table.
        if (isShowRowNumsSelected()) {
            log.debug("show row nums change is selected");
            showRowNums = getShowRowNumsSelected();
        }
        else {
            showRowNums = select(WHERE_VAL_ROW_NUMS, userName);
        }
        // Configuration set and regulatory context are taken together, from the session if a
        // configuration set was chosen and from the preferences table otherwise.
        if (isConfigSetSelected()) {
            log.debug("config set is selected");
            configSet = getConfigSetSelected();
            regCtxt = getRegCtxtSelected();
        }
		else {
			configSet = select(WHERE_VAL_CONFIGURATION, userName);
			regCtxt = select(WHERE_VAL_REG_CONTEXT, userName);
			}
        //--- set the row/col display defaults in the session ---
        _crSession.put("wizUserOptsRowsPerPage", rowsPerPage);
        // Results are written back under the choice keys, so later is...Selected calls treat
        // non-null values as chosen.
        _crSession.put("wizUserOptsColsPerPage", colsPerPage);
        _crSession.put("wizUserOptsConfigSet", configSet);
        _crSession.put("wizUserOptsRegulatoryContext", regCtxt);
        
        //--- set checkboxes in session ---
        Boolean showRowNumsBoolean = null;
        // Exact, case-sensitive match: only "yes" enables row numbers.
        if ("yes".equals(showRowNums)) {
            showRowNumsBoolean = new Boolean(true);
        }
        else {
            showRowNumsBoolean = new Boolean(false);
        }
        _crSession.put("wizUserOptsBoxShowRowNums", showRowNumsBoolean);
        log.debug("> setupDefaultUserPreferences()");
    }

    /**
     * Cleans up the entity, user mode, and boolean 
     * checkbox objects from the session.
     */
    public void cleanup() throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.cleanup()...START");
        // Removes each choice, cached model and checkbox of the wizard. CONFIGURATION_MAP,
        // doesEntityExist, configurationSet and domesticCurrency are left in the session.
        _crSession.remove("wizUserOptsEntity");
        _crSession.remove("wizUserOptsBoxEntities");
        _crSession.remove("wizUserOptsBoxSaveAsDefaultEntity");
        _crSession.remove("wizUserOptsUserMode");
        _crSession.remove("wizUserOptsBoxUserModes");
        _crSession.remove("wizUserOptsBoxSaveAsDefaultUserMode");
        _crSession.remove("wizUserOptsRowsPerPage");
        _crSession.remove("wizUserOptsBoxRowsPerPage");
        _crSession.remove("wizUserOptsBoxSaveAsDefaultRowsPerPage");
        // ---- COLS PER TAB ----
        _crSession.remove("wizUserOptsColsPerPage");
        _crSession.remove("wizUserOptsBoxColsPerPage");
        _crSession.remove("wizUserOptsBoxSaveAsDefaultColsPerPage");
        // ---- Config Set ----
        _crSession.remove("wizUserOptsConfigSet");
        _crSession.remove("wizUserOptsRegulatoryContext");
        _crSession.remove("wizUserOptsBoxConfigSet");
        _crSession.remove("wizUserOptsBoxSaveAsDefaultConfigSet");
        // ---- SHOW ROW NUMS ----
        _crSession.remove("wizUserOptsBoxShowRowNums");
        _crSession.remove("wizUserOptsBoxSaveAsDefaultRowNums");
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.cleanup()...END");
    }
    
    // ----------------------------------------
    // ------ SELECT DEFAULT CURRENCY ---------
    // ----------------------------------------
    
    /**
     * Select the value stored for the given config name
     * in the project info data set.
     */
    public String selectProjectInfo(Connection conn, String whereVal) throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.selectProjectInfo()...START");
        String resultValue = null;
        String dataSetName = PROJECTINFO_DATASET;
        // Reads RD_ROOT.project_info with the key bound as a parameter.
        String cmd = "SELECT " + ANALYSIS_VAR + " from RD_ROOT." 
                               + dataSetName + " WHERE " + WHERE_VAR + " = ?";
        PreparedStatement pStmt = null; 
        ResultSet rs = null;
        try {      
          pStmt = conn.prepareStatement(cmd);
          pStmt.setString(1, whereVal);
          rs = pStmt.executeQuery();
          // The last matching row wins.
          while (rs.next()) {
            resultValue = rs.getString("CONFIG_VALUE");
          }
          // For RUNDATE and PROCESSED_DTTM the value is trimmed, lower-cased and reformatted by
          // getNLformattedDate. Other keys are returned only trimmed.
          if ( (WHERE_VAL_LASTRUNDATE.equalsIgnoreCase(whereVal))
               || (WHERE_VAL_LASTUPDATEDATE.equalsIgnoreCase(whereVal)) ) {
            resultValue = resultValue != null? resultValue.trim().toLowerCase() : null;
            resultValue = resultValue != null? getNLformattedDate(resultValue) : null;
          }
        } 
        catch (SQLException e) {
            log.error("-----SQLException occured "+e.getMessage());
            // Unlike selectFromUserPrefs, a query error is rethrown wrapped in a plain Exception.
            throw new Exception(e);
        }
        finally {
            if (rs != null) {
                rs.close();
            }
            if (pStmt != null) {
                pStmt.close();
            }
            pStmt = null;
            rs = null;
        }   
        resultValue = resultValue != null? resultValue.trim() : null;
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.selectProjectInfo()...END resultString="+resultValue);
        return resultValue;
    }
    
    /**
     * Select a value from the rd_root.project_info data set 
     * on a fresh workspace connection.

     * @return String value stored for the given config name 
     */
    public String select_projectInfo(String whereVal) throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.select_projectInfo()...START");
        String retValStr = null;
        Connection conn = null;
        try
        {   		
        	log.debug("--UserOptionsManager.select_projectInfo(whereVal)..closing workspace connectin now");
        	// Closes and reopens the session workspace connection, then queries on the session's
        	// JDBC connection.
        	_crSession.closeWorkspaceConnection();
        	log.debug("--UserOptionsManager.select_projectInfo(whereVal)..Get fresh workspace connection now");
        	_crSession.getWorkspaceConnection();
        	conn = _crSession.getConnection();
        	if (conn != null) {     	
        		retValStr = selectProjectInfo(conn, whereVal);
        	} else {
        		log.error("--UserOptionsManager.select(whereVal)..Connection is null.");
        		throw new Exception("Connection is null.");
        	}   
        }
        catch(SQLException e)
        {
            // Only SQLException is caught here. The "Connection is null" exception and the wrapped
            // exception from selectProjectInfo propagate to the caller.
            log.error("UserOptionsManager.select_projectInfo(whereVal)..SQLException occured "+e.getMessage());
        } 
        finally {
        	// The session workspace connection is closed again on every exit path.
        	_crSession.closeWorkspaceConnection();
        }
        return retValStr;
    }

    /**
     * Returns the report currency of the project, cached in the session. 
     */
    public String getConfiguration() throws Exception {
        log.debug("< getConfiguraton()");
        // Cached under domesticCurrency, so only the first call queries REPORT_CCY from
        // project_info.
        String domCurr = (String) _crSession.get("domesticCurrency");
        if (domCurr == null) {
          String cmd = "SELECT CONFIG_VALUE from RD_ROOT.project_info WHERE CONFIG_NAME = 'REPORT_CCY'";
          ResultSet rs = null;
          PreparedStatement pStmt = null;
	      try {
	        Connection conn = _crSession.getConnection();
	        pStmt = conn.prepareStatement(cmd);
	        rs = pStmt.executeQuery();
	        // The last row wins, and the value is not trimmed, unlike getConfigurationSet.
	        while (rs.next()) {
	          domCurr = rs.getString("CONFIG_VALUE");
	        }
	      }
	        catch(SQLException e) {
	            // On a query error domCurr stays null and that null is put in the session.
	            log.error("UserOptionsManager.select_projectInfo(whereVal)..SQLException occured "+e.getMessage());
	        } 
	        finally {
	            if (rs != null) {
	                rs.close();
	            }
	            rs = null;
	        if (pStmt != null) {
	           pStmt.close();
	           }
 	        pStmt = null;
	        }
      _crSession.put("domesticCurrency",domCurr);
    }
	        
    log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.getConfiguration()...END with domCurr="+domCurr);
	return domCurr ;
}
    //----------------------------------------
    // ------ SELECT DEFAULT Config Set ---------
    // ----------------------------------------
    /**
     * Returns the configuration set of the project, cached in the session.
     */
    public String getConfigurationSet() throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.getConfigurationSet()...START");
        // Cached under configurationSet; the first call reads CONFIG_SET from project_info.
        String configSet = (String) _crSession.get("configurationSet");
        if (configSet == null) {
          String cmd = "SELECT CONFIG_VALUE from RD_ROOT.project_info WHERE CONFIG_NAME = 'CONFIG_SET'";
          Connection conn = _crSession.getConnection();
          PreparedStatement pStmt = conn.prepareStatement(cmd);
          ResultSet rs = pStmt.executeQuery();
          while (rs.next()) {
            configSet = rs.getString("CONFIG_VALUE");
            // Each value read is trimmed, and the last row wins.
            configSet = (configSet != null? configSet.trim() : null);
          }
          if (rs != null) {
            rs.close();
          }
          if (pStmt != null) {
            pStmt.close();
          }
          pStmt = null;
          rs = null;
          // The result is cached even when it is null.
          _crSession.put("configurationSet",configSet);
        }
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.getConfigurationSet()...END with [configSet="+configSet+"]");
        return configSet;
    }
    
    //----------------------------------------
    // ------ Update Config Set ---------
    // ----------------------------------------
    /**
     * Updates the configuration set of the project and caches it in the session.
     */
    public void setConfigurationSet(String selectedConfigSet) throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.setConfigurationSet()...START");
        String cmd = "UPDATE RD_ROOT.project_info SET CONFIG_VALUE = ? WHERE CONFIG_NAME = ?";
        Connection conn = _crSession.getConnection();
        PreparedStatement pStmt = conn.prepareStatement(cmd);
        pStmt.setString(1, selectedConfigSet);
        pStmt.setString(2, "CONFIG_SET");
        // Writes the CONFIG_SET row of project_info and counts the affected rows.
        int rowCount = pStmt.executeUpdate();  
        if (pStmt != null) {
            pStmt.close();
          }
        pStmt = null;
        // The session cache is refreshed only when a row was updated. With no CONFIG_SET row,
        // rowCount is 0 and getConfigurationSet keeps its earlier value.
        if (rowCount >0){
        	_crSession.put("configurationSet",selectedConfigSet);
          }
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.setConfigurationSet()...END");
    }
      
    // ----------------------------------------
    // ------ Update Currency ---------
    // ----------------------------------------
    /**
     * Updates the report currency of the project.
     */
    public void setCurrency(String currency) throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.setCurrency()...START");
        String cmd = "UPDATE RD_ROOT.project_info SET CONFIG_VALUE = ? WHERE CONFIG_NAME = ?";
        Connection conn = _crSession.getConnection();
        PreparedStatement pStmt = conn.prepareStatement(cmd);
        pStmt.setString(1, currency);
        // Writes the REPORT_CCY row; the affected count is ignored.
        pStmt.setString(2, WHERE_VAL_CURRENCY);
        pStmt.executeUpdate(); 
        if (pStmt != null) {
            pStmt.close();
          }
        pStmt = null;
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.setCurrency()...END");
    }
      
    /**
     * Converts a date string to the yyyy:MM:dd display format; returns 
     * the input unchanged when no known format matches.
     */
    public String getNLformattedDate(String toConvertDate) {
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.getNLformattedDate()...START toConvertDate="+toConvertDate);
        Date convertedDate = null;
        SimpleDateFormat sdf = null;
        // Month names are parsed in the session locale, or in the JVM default locale when the
        // session has none.
        Locale loc = _crSession.getLocale();
        _crSession.getRB();
        if (loc == null)
            loc = Locale.getDefault();
        // Output format for inputs without a time part.
        sdf = new SimpleDateFormat("yyyy:MM:dd",loc);

        //--- try each known input format in turn ---
        try {
            // First attempt: a day, month-name, two-digit-year form with a time. On success the
            // output keeps the time as yyyy:MM:dd HH:mm:ss.
            convertedDate = new SimpleDateFormat("ddMMMyy:HH:mm:ss",loc).parse(toConvertDate);
            sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss",loc);
            return sdf.format(convertedDate);
        }
        catch (ParseException pe) {
            log.error("UserOptionsManager.getNLformattedDate(toConvertDate)..pe="+pe.getMessage());
        }

        try {
             // Second attempt: a month name, day and four-digit year separated as "MMM dd, yyyy".
             convertedDate = new SimpleDateFormat("MMM dd, yyyy",loc).parse(toConvertDate);
             return sdf.format(convertedDate);
        }
        catch (ParseException e) {
              log.error("UserOptionsManager.getNLformattedDate(toConvertDate)..e="+e.getMessage());
        }

        try {
            // Third attempt: a compact day, month-name, four-digit-year form without separators.
            convertedDate = new SimpleDateFormat("ddMMMyyyy",loc).parse(toConvertDate);
            return sdf.format(convertedDate);
        }
        catch (ParseException e1){
            log.error("UserOptionsManager.getNLformattedDate(toConvertDate)..e1="+e1.getMessage());
            // When all three patterns fail, the input is returned unchanged.
            if (convertedDate == null) {
                return toConvertDate;
              }
            String strDate = sdf.format(convertedDate);
            log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.getNLformattedDate()...END strDate="+strDate);
        	return strDate;
        }
    }
        
    /**
     * Builds the configuration set model. If the entity environment is not flagged, the model has
     * only a selected regulatory context. Otherwise it lists the configuration IDs from the cached
     * or freshly loaded map and selects the user's choice or the default for config.set.crd4. A
     * model cached while the flag is false is returned again without rebuilding.
     */
    public DefaultComboBoxModel getConfigSetListBoxModel() throws Exception  {
        log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.getConfigSetListBoxModel()...START");
        DefaultComboBoxModel configsetborxcombo = null;
        Map<String,String> configMap =  new HashMap<String,String>();
        configsetborxcombo = (DefaultComboBoxModel) _crSession.get("wizUserOptsBoxConfigSet");
        ResourceBundle rb = _crSession.getRB();
        Object entityExistObj = _crSession.get("doesEntityExist");
        // A missing doesEntityExist flag counts as false; createEntityEnv sets it true.
        Boolean doesEntityExist = entityExistObj != null? (Boolean) entityExistObj : Boolean.FALSE;
        if (configsetborxcombo == null) {
            configsetborxcombo = new DefaultComboBoxModel();      
            if(!doesEntityExist){
                Object userOptionsRegulatoryContext = _crSession.get("wizUserOptsRegulatoryContext");
                String regCtxt = userOptionsRegulatoryContext != null? (String) userOptionsRegulatoryContext : null; 
                log.debug("com.ralnoro.ets.creditrisk.UserOptionsManager.getConfigSetListBoxModel()...doesEntityExist is false and regCtxt ="+regCtxt);
                // With no recorded context, REG_CONTEXT is read from the user's preferences. A
                // recorded context is replaced by the resource bundle's config.set.crd4 text.
                if(regCtxt == null){
                    regCtxt = select(WHERE_VAL_REG_CONTEXT, _crSession.getSecurityManager().getTruncatedUserName().toLowerCase());
                    }
                else{
                    regCtxt = rb.getString("config.set.crd4");
                    }
            // The empty model only carries this selected item, since DefaultComboBoxModel allows a
            // selection outside its elements.
            configsetborxcombo.setSelectedItem(regCtxt);
            // The flag is reset to false together with caching the model.
            _crSession.put("doesEntityExist",Boolean.FALSE);
            _crSession.put("wizUserOptsBoxConfigSet", configsetborxcombo);
            log.debug("> getConfgiSetListBoxModel() ");
            return configsetborxcombo;
        }
      }
          
        if(doesEntityExist){
            configMap = (Map<String, String>) _crSession.get(CONFIGURATION_MAP);
            // Reloads static.CONFIGURATION when no map is cached, or when the cached map holds
            // only the placeholder entry mapping config.set.crd4 to itself.
            if( (configMap == null) || (configMap.containsKey(rb.getString("config.set.crd4")) && configMap.size()==1 && configMap.get(rb.getString("config.set.crd4")).equalsIgnoreCase(rb.getString("config.set.crd4"))  )){
                _crSession.remove(CONFIGURATION_MAP);
                configMap = getConfigFrmDataSet();
            }
            // Items are re-added as map keys in HashMap iteration order, not sorted.
            configsetborxcombo.removeAllElements();
            
            for (Map.Entry<String, String> configMapEntry : configMap.entrySet()) {
                configId = configMapEntry.getKey();
                regulatoryContext = configMapEntry.getValue();
                configsetborxcombo.addElement(configId);
            }
            String selectedConfigSet = null;
            //--- check session for preference ---
            selectedConfigSet = (String) _crSession.get("wizUserOptsConfigSet");
            //--- if not found in session, then use the default config set ---
            if (selectedConfigSet == null) {
              // With no recorded choice, the selection is the map's value for the config.set.crd4
              // key.
              selectedConfigSet = configMap.get(rb.getObject("config.set.crd4"));
            }
            
            // The selection is trimmed so it matches the trimmed keys loaded by
            // getConfigFrmDataSet.
            configsetborxcombo.setSelectedItem(selectedConfigSet != null ? selectedConfigSet.trim() : null);
            _crSession.put(CONFIGURATION_MAP, configMap);
            }
      _crSession.put("wizUserOptsBoxConfigSet", configsetborxcombo);
        log.debug("> getConfgiSetListBoxModel() ");
        return configsetborxcombo;
    }

    /**
     * Expects CONFIGURATION_MAP in the session, as cached by getConfigSetListBoxModel or
     * getConfigFrmDataSet. An ID missing from the map records a null regulatory context.
     */
    public void setConfigSetSelected(String configSet) throws Exception {
        log.debug("< setConfigSetSelected() :"+configSet);
        if (configSet != null) {
            String RegCtxt = null;
            Map<String,String> configMap = (Map<String,String>) _crSession.get(CONFIGURATION_MAP);
            for (Map.Entry<String, String> configMapEntry : configMap.entrySet()) {
                if(configMapEntry.getKey().equals(configSet)){
                    RegCtxt = configMapEntry.getValue();
                    log.debug("Selected Config SET:"+configSet+" Regulatory Context :"+RegCtxt);
                    }
            }
            _crSession.put("wizUserOptsRegulatoryContext", RegCtxt);
            _crSession.put("wizUserOptsConfigSet", configSet);
        }
        log.debug("> setConfigSetSelected() ");
    }
	
	/**
	 * With no recorded choice, returns the resource bundle's config.set.crd4 value.
	 */
	public String getConfigSetSelected() throws Exception {
        log.debug("< getConfigSetSelected() ");
        String configSet = (String) _crSession.get("wizUserOptsConfigSet");
        if(configSet == null){
            configSet = (String) _crSession.getRB().getObject("config.set.crd4");
            }
        log.debug("> getConfigSetSelected() "); 
        return configSet;
    }
	
	/**
	 * Same resource bundle fallback as getConfigSetSelected when no regulatory context is
	 * recorded.
	 */
	public String getRegCtxtSelected() throws Exception {
        log.debug("< getRegCtxtSelected() ");
        String regCtxt = (String) _crSession.get("wizUserOptsRegulatoryContext");
        if(regCtxt == null && regCtxt == null){
            regCtxt = (String) _crSession.getRB().getObject("config.set.crd4");
            }
        log.debug("> getRegCtxtSelected() "); 
        return regCtxt;
    }
	
    public void updateConfigSetListBoxModel() throws Exception {
        log.debug("< updateConfigSetListBoxModel() ");
        DefaultComboBoxModel groupCmbBx = getConfigSetListBoxModel();
		String currEntity = getEntitySelected();
		// With no entity chosen, the system group is used for the currency lookup.
		if (currEntity == null) {
		    currEntity = _crSession.getSecurityManager().getSystemGroupName();
		}
	        String configSet = (String) _crSession.getRB().getObject("config.set.crd4");
        String defaultCurrency = "EUR";
        // Only when the system group environment exists is the currency looked up and written to
        // project_info REPORT_CCY. For example, an entity with no matching row writes "EUR".
        if (doesEntityEnvExist(_crSession.getSecurityManager().getSystemGroupName())) {
          configSet = getConfigSetSelected();
          defaultCurrency = selectCurrrency(currEntity, configSet);
          setCurrency(defaultCurrency);
        }
        // Re-selects the recorded or default configuration set in the model.
        groupCmbBx.setSelectedItem(getConfigSetSelected());
        _crSession.put("wizUserOptsBoxConfigSet", groupCmbBx);
        log.debug("> updateConfigSetListBoxModel() ");
    }
    
    public CheckBox getSaveAsDefaultConfigSetCheckBox() throws Exception {
        log.debug("< getSaveAsDefaultConfigSetCheckBox() ");
        CheckBox checkBox = null;
        // Lazily created and cached checkbox with form name configsetSaveAsDefault.
        checkBox = (CheckBox) _crSession.get("wizUserOptsBoxSaveAsDefaultConfigSet"); 
        if (checkBox == null) {
            checkBox = new CheckBox();
            checkBox.setName("configsetSaveAsDefault");
            checkBox.setText(""); //--- leave the check box text alone - when sas values are used, the text does not translate properly ---
            checkBox.setValue("yes");
            checkBox.setUncheckedValue("no");
            checkBox.setSubmitUncheckedValue(true);
            checkBox.setSelected(false);
            _crSession.put("wizUserOptsBoxSaveAsDefaultConfigSet", checkBox);
        }
        log.debug("> getSaveAsDefaultConfigSetCheckBox() ");
        return checkBox;
    }
    
    public boolean getSaveAsDefaultConfigSetSelected() throws Exception {
        log.debug("< getSaveAsDefaultConfigSetSelected() ");
        boolean retVal = false;
        // Returns false for a freshly created checkbox.
        CheckBox checkBox = getSaveAsDefaultConfigSetCheckBox();
        if (checkBox.getSelected()) {
            log.debug("returning true");
            retVal = true;
        }
        else {
            log.debug("returning false");
            retVal = false;
        }
        log.debug("> getSaveAsDefaultConfigSetSelected() ");
        return retVal;
    }
	
    public void setSaveAsDefaultConfigSetSelected(boolean saveAsDefaultConfigSetChecked) throws Exception {
        log.debug("< setSaveAsDefaultConfigSetSelected() ");
        // Creates the checkbox if needed before setting its state.
        CheckBox checkBox = getSaveAsDefaultConfigSetCheckBox();
        checkBox.setSelected(saveAsDefaultConfigSetChecked);
        log.debug("> setSaveAsDefaultConfigSetSelected() ");
    }
	
    public boolean isConfigSetSelected() throws Exception {
        log.debug("< isConfigSetSelected() ");
        boolean retVal = false;
        String selectedconfigset = (String) _crSession.get("wizUserOptsConfigSet");
        log.debug("selectedconfigset = " + selectedconfigset);
        // Presence test used by setupUserDisplayPreferences to choose between session and stored
        // values.
        if (selectedconfigset != null) {
            retVal = true;
        }
        log.debug("> isConfigSetSelected() ");
        return retVal;
    }

    
    public Map<String, String> getConfigFrmDataSet() throws Exception {
    	log.debug("< getConfigFrmDataSet()");
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        Map<String,String> configMap =  new HashMap<String,String>();
        // Reads every row of static.CONFIGURATION with no filter.
        String cmd = "SELECT REGULATORY_CONTEXT_ID,CONFIGURATION_ID from static.CONFIGURATION";
        try {
            Connection conn = _crSession.getConnection();
            pStmt = conn.prepareStatement(cmd);
            rs = pStmt.executeQuery();
            while (rs.next()) {
                // Values are trimmed. A duplicate configuration ID keeps the later row's context.
                configId = rs.getString(CONFIGURATION_ID).trim(); 
                regulatoryContext = rs.getString(REGULATORY_CONTEXT).trim();
                configMap.put(configId, regulatoryContext);
            }
            // The map is cached only after all rows are read. If any row fails, the exception is
            // printed and the partial map is returned uncached.
            _crSession.put(CONFIGURATION_MAP, configMap);
            } catch (Exception e) {
               e.printStackTrace();
            } finally {   
                    if (rs != null) {
                       rs.close();
                    }
                    if (pStmt != null) {
                        pStmt.close();
                    }
                    pStmt = null;
                    rs = null;
             }
        log.debug("> getConfigFrmDataSet()");
        return configMap;
    }
    
    public String selectCurrrency(String currEntity, String currConfigSet) throws Exception {
         log.debug("< selectCurrrency()");
         String retValStr = null;
         // The entity is upper-cased to match SYSTEM_ID, for example "finance" becomes "FINANCE";
         // a null entity fails here before the query.
         String upperEntity = currEntity.toUpperCase();
         String cmd = "SELECT " + CURRENCY + " from static.Entity_x_configuration" 
                           + " WHERE CONFIGURATION_ID = ? AND " 
                           + ENTITY +  " = ?";
         
         log.debug("> selectCurrrency()"+cmd);
         CRMBConnectionManager crmbConnectionManager = null;
         WorkspaceConnection workspaceConnection = null;
         Connection conn = null;
         PreparedStatement ps = null;
         ResultSet rs = null;
         try {
        	    crmbConnectionManager = _crSession.getCrmbConnectionManager();
     		// Uses its own workspace connection, independent of the session's, and closes it in
     		// finally.
     		workspaceConnection = crmbConnectionManager.getWorkspaceConnection();
        	    conn = crmbConnectionManager.getConnection(workspaceConnection);
        				
     		ps = conn.prepareStatement(cmd);
     		ps.setString(1, currConfigSet);
     		ps.setString(2, upperEntity);
           rs = ps.executeQuery();
           
           // The last matching row wins.
           while (rs.next()) {
               retValStr = rs.getString(CURRENCY);
           }
         }
         catch (Exception e1) {
        	 // Errors are logged and swallowed, leaving the default currency to be returned.
        	 log.error("UserOptionsManager.selectCurrrency(whereEntity, whereConfigSet).."+e1.getMessage());
         }
         finally {
        	 if (rs != null) {
        		 rs.close();
        	 }
        	 if (ps != null) {
        		 ps.close();
        	 }
        	 ps = null;
        	 rs = null;
        	 if (conn != null) {
        		 conn.close();
        		 conn = null;
        	 }
        	 if (workspaceConnection != null) {
        		 workspaceConnection.close();
        		 workspaceConnection = null;
        	 }          	          	     
         }
        
        // Trims the result, for example " GBP " becomes "GBP"; with no row, returns "EUR".
        retValStr = retValStr != null ? retValStr.trim() : DEFAULT_CURRENCY;
        log.debug("CURRENCY FOR  ENTITY :"+currEntity+"AND CONFIGSET :"+ currConfigSet +" = "+retValStr);                	
        log.debug("> selectCurrrency()");
        return retValStr;
    }

    public String getRegCtxtFrmConfigId(String currConfigSet) throws Exception {
         log.debug("< getConfigIdFrmRegCtxt()");
         String regCtxt = null;
         Map<String,String> configMap = (Map<String,String>) _crSession.get(CONFIGURATION_MAP);
         // The cached map is consulted first.
         if(configMap != null){
             regCtxt = configMap.get(currConfigSet);
         }
         // On a miss with the system group environment present, the map is loaded if none is
         // cached and scanned for the ID. Without that environment, the resource bundle's
         // config.set.crd4 value is returned.
         if (regCtxt == null){
             SecurityManager secMgr = _crSession.getSecurityManager();
             if (doesEntityEnvExist(secMgr.getSystemGroupName())){    	        
                 if (configMap == null) {
                     configMap = getConfigFrmDataSet();
                 }
                 for (Map.Entry<String,String> entry : configMap.entrySet()) {
                     if(entry.getKey().equals(currConfigSet)){
                         regCtxt = entry.getValue();
                         log.debug("Regulatory Context : "+regCtxt +" Selected Config id :"+entry.getValue());
                         }
                       }
                 }
             else{
                 regCtxt =  (String) _crSession.getRB().getObject("config.set.crd4");
                 }
          }	
        log.debug("< getConfigIdFrmRegCtxt()");
        return regCtxt;
    }
		
}
