package com.ralnoro.ets.creditrisk;

import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.servlet.tbeans.form.html.CheckBox;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;

import org.apache.log4j.Logger;

/**
 * Wizard state for the user options, kept in the CreditRiskSession under "wizUserOpts..." keys.
 * The entity, user mode, rows per page and columns per page options each have a selected value, a
 * cached list model for the JSP and a save-as-default check box. Row numbers have a single cached
 * Boolean, which serves as both model and selected value, plus a save-as-default check box. Saved
 * defaults live in USRPREFS.user_prefs_<formatted user name>, one row per CONFIG_NAME holding its
 * CONFIG_VALUE.
 */
public class UserOptionsManager {

	private CreditRiskSession _crSession;

	// constants used by user options
	//
	// config file keys
	public static final String SP_SYSTEMUTIL_SEARCH_LOCATION_KEY =
			"criskm.storedprocess.systemutil.search.location";
	public static final String SP_UTIL_SEARCH_LOCATION_KEY =
			"criskm.storedprocess.util.search.location";

	// user prefs dataset
	public static final String USERPREFS_DATASET = "user_prefs";
	/**
	 * Column names used in the prepared SQL: WHERE_VAR is matched against, and ANALYSIS_VAR is
	 * read or written.
	 */
	public static final String WHERE_VAR = "CONFIG_NAME";
	public static final String WHERE_VAL_DEFAULT_SYSTEM_ID = "DEFAULT_SYSTEM_ID";
	public static final String WHERE_VAL_DEFAULT_USER_MODE = "DEFAULT_USER_MODE";
	/**
	 * The list box builders pass "ROWS_PER_PAGE", "COLS_PER_PAGE" and "DISPLAY_ROW_NUMS" as
	 * literals. Change them together with these constants.
	 */
	public static final String WHERE_VAL_NUM_ROWS = "ROWS_PER_PAGE";
	public static final String WHERE_VAL_NUM_COLS = "COLS_PER_PAGE";
	public static final String WHERE_VAL_ROW_NUMS = "DISPLAY_ROW_NUMS";
	public static final String ANALYSIS_VAR = "CONFIG_VALUE";
	
	// project info dataset
	public static final String PROJECTINFO_DATASET = "project_info";
	/**
	 * getConfiguration queries 'REPORT_CCY' as a literal, so keep it equal to this constant.
	 */
	public static final String WHERE_VAL_CURRENCY = "REPORT_CCY";
	public static final String WHERE_VAL_CONFIGURATION = "CONFIG_SET";
	public static final String WHERE_VAL_LASTRUNDATE = "RUNDATE";
	public static final String WHERE_VAL_LASTUPDATEDATE = "PROCESSED_DTTM";
	
	static Logger log = Logger.getLogger(UserOptionsManager.class);

	/**
	 * Constructed only within this package. All wizard state lives in the given session.
	 */
	UserOptionsManager(CreditRiskSession session) {
		_crSession = session;
	}

	//
	// get entities & selected entity for the jsp
	//
	public DefaultComboBoxModel getEntityListBoxModel() throws Exception {
		// Built once per wizard run and cached in the session. Later calls return the cached model
		// unchanged, so a new selection only shows after updateEntityListBoxModel. The initial
		// selection is the chosen entity if there is one, otherwise the system group name.
		log.debug("< getEntityListBoxModel() ");
		SecurityManager securityManager = _crSession.getSecurityManager();
		DefaultComboBoxModel groupComboBox = null;
		groupComboBox =
				(DefaultComboBoxModel) _crSession.get("wizUserOptsBoxEntities");

		//
		// not in session so get it from the security manager
		//
		if (groupComboBox == null) {
			// make an iterator
			List subGroups = securityManager.getSubGroupNames();
			Iterator it = subGroups.iterator();

			// retrieve entities and place in the combo box model
			groupComboBox = new DefaultComboBoxModel();
			String subGroup = null;
			while (it.hasNext()) {
				subGroup = (String) it.next();
				log.debug("subgroup = " + subGroup);
				groupComboBox.addElement(subGroup);
			}
			// set default selected value
			String selectedGroupVal =  null;
			selectedGroupVal = (String)_crSession.get("wizUserOptsEntity");
			if( selectedGroupVal == null )
				selectedGroupVal = securityManager.getSystemGroupName();
			// addElement already selected the first sub-group. This replaces that choice, even
			// with a name that is not in the list.
			groupComboBox.setSelectedItem( selectedGroupVal );

			// put into session for future use throughout the wizard
			_crSession.put("wizUserOptsBoxEntities", groupComboBox);
		}

		log.debug("> getEntityListBoxModel() ");
		return groupComboBox;
	}
	
	public String getEntitySelected()
	{
		// Returns null until setEntitySelected finds a match. There is no fallback to the system
		// group here.
		log.debug("< getEntitySelected() ");
		String selectedEntity = (String)_crSession.get("wizUserOptsEntity");
		log.debug("selected entity = "+selectedEntity);
		log.debug("> getEntitySelected() ");
		return selectedEntity;
	}

	/**
	 * Matches case-insensitively and stores the sub-group's own spelling, e.g. input "emea" with a
	 * group "EMEA" stores "EMEA". Null or unmatched names leave the previous selection in place.
	 */
	public void setEntitySelected( String entityName ) throws Exception
	{
		log.debug("< setEntitySelected() ");
		SecurityManager securityManager = _crSession.getSecurityManager();
		log.debug("entity request param is "+entityName);
		if( entityName != null )
		{
   		// make an iterator
			List subGroups = securityManager.getSubGroupNames();
   		Iterator it = subGroups.iterator();
   		String subGroup = null;
   		boolean matchFound = false;
   		// Stops at the first match, so of two groups differing only in case, the earlier one wins.
   		while( it.hasNext() && !matchFound )
   		{
    		subGroup = (String) it.next();
    		log.debug("subgroup = " + subGroup);
    		if( entityName.toLowerCase().equals( subGroup.toLowerCase() ))
    		{
        	_crSession.put("wizUserOptsEntity",subGroup);
        	matchFound = true;
    		}
			}
			if( matchFound )
  			log.debug("selected entity set");
		}
		log.debug("> setEntitySelected() ");
	}
	
	public void updateEntityListBoxModel() throws Exception
	{
		log.debug("< updateEntityListBoxModel() ");

		// get the current entity box model
		DefaultComboBoxModel groupComboBox = getEntityListBoxModel();
		
		// set the new selected item
		groupComboBox.setSelectedItem( getEntitySelected() );
		
		// add updated model to the session
		_crSession.put("wizUserOptsBoxEntities", groupComboBox);

		log.debug("> updateEntityListBoxModel() ");
	}
	
	/**
	 * True once any entity is stored. The name is not checked again against the current
	 * sub-groups.
	 */
	public boolean isEntitySelected() throws Exception
	{
		log.debug("< isEntitySelected() ");
		
		boolean retVal = false;
		String selectedEntity = (String)_crSession.get("wizUserOptsEntity");
		log.debug("selectedEntity = "+selectedEntity);
		if( selectedEntity != null )
		{
			retVal = true;
		}
		
		log.debug("> isEntitySelected() ");
		
		return retVal;
	}
	//
	// get the save-as-default entity option
	//
	public CheckBox getSaveAsDefaultEntityCheckBox() throws Exception {
		// Created unchecked on first use and cached, so the getter and setter below work on the
		// same instance. Its value is "yes" when checked and "no" when unchecked, and it is set to
		// submit the unchecked value too. The other save-as-default check boxes follow the same
		// pattern.
		log.debug("< getSaveAsDefaultEntityCheckBox() ");
		CheckBox checkBox = null;
		checkBox =
				(CheckBox) _crSession
						.get("wizUserOptsBoxSaveAsDefaultEntity");

		// not in session so create it
		if (checkBox == null) {
			checkBox = new CheckBox();
			checkBox.setName("entitySaveAsDefault");
			checkBox.setText("");
			checkBox.setValue("yes");
			checkBox.setUncheckedValue("no");
			checkBox.setSubmitUncheckedValue(true);
			checkBox.setSelected(false);
			_crSession.put("wizUserOptsBoxSaveAsDefaultEntity", checkBox);
		}

		log.debug("> getSaveAsDefaultEntityCheckBox() ");
		return checkBox;
	}
	
	public void setSaveAsDefaultEntitySelected( boolean saveAsDefault )
			throws Exception
	{
		log.debug("< setSaveAsDefaultEntitySelected() ");
		CheckBox box = getSaveAsDefaultEntityCheckBox();
		box.setSelected( saveAsDefault );
		log.debug("> setSaveAsDefaultEntitySelected() ");
	}
	
	/**
	 * Returns false until setSaveAsDefaultEntitySelected(true), because the box starts unchecked.
	 */
	public boolean getSaveAsDefaultEntitySelected() throws Exception {
		log.debug("< getSaveAsDefaultEntitySelected() ");
		boolean retVal = false;
		CheckBox box = getSaveAsDefaultEntityCheckBox();
		if( box.getSelected() )
		{
			// checkbox is selected
			log.debug("returning true");
			retVal = true;
		}
		else
		{
			// not selected
			log.debug("returning false");
			retVal = false;
		}
		log.debug("> getSaveAsDefaultEntitySelected() ");
		return retVal;
	}

	//
	// Utility calls for entity
	//

	public boolean doesEntityEnvExist() throws Exception {
		// Opens an IOM session on every call. The selected entity is passed as is, so it is null
		// if none has been chosen.
		log.debug("< doesEntityEnvExist() ");
		boolean retVal = false;
		// Get an IOM session
		SASSession sasSession = _crSession.createIOMSession();

		// Get a workspace from the session
		IWorkspace workspace = sasSession.getWorkspace();

		// Get the FileService from the workspace.
		IFileService fileService = workspace.FileService();

		retVal = SetupAnalyst.checkGroupEnv(fileService, getEntitySelected());
		log.debug("> doesEntityEnvExist() ");
		return retVal;
	}
	
	public boolean doesEntityEnvExist( String entityName ) throws Exception {
		log.debug("< doesEntityEnvExist() ");
	
		log.debug("entity name = " + entityName);
		boolean retVal = false;
		// Get an IOM session
		SASSession sasSession = _crSession.createIOMSession();

		// Get a workspace from the session
		IWorkspace workspace = sasSession.getWorkspace();

		// Get the FileService from the workspace.
		IFileService fileService = workspace.FileService();

		retVal = SetupAnalyst.checkGroupEnv(fileService, entityName);
		log.debug("> doesEntityEnvExist() ");
		return retVal;
	}

	/**
	 * Queues two stored processes on spRunList: the user update at index 0 and the entity update
	 * at index 1. Both get the selected entity as SYSTEM_ID. The entity environment is then
	 * created directly through SetupAnalyst. Nothing here executes spRunList.
	 */
	public void createEntityEnv( StoredProcessRunList spRunList ) throws Exception{
		log.debug("< createEntityEnv() ");
		// Set the folders to search for the Entity Creation Stored Processes
		String systemUtilFolder =
				Config.get(SP_SYSTEMUTIL_SEARCH_LOCATION_KEY);

		String utilFolder = Config.get(SP_UTIL_SEARCH_LOCATION_KEY);

		// Set the names of the stored procedures
		String spNameEntity = Config.get("criskm.stored.proc.update.entity");
		String spNameUser = Config.get("criskm.stored.proc.update.user");

		// Store the search folders.
		String[] spSearchFolders = new String[2];
		// Folder order is kept as stored: the system util location first, then the util location.
		spSearchFolders[0] = systemUtilFolder;
		spSearchFolders[1] = utilFolder;
		_crSession.put("criskm.storedprocess.search.location",
				spSearchFolders);

		// Array with stored process names
		ArrayList selectedProcsAryList = new ArrayList();

		// Build an ArrayList of names of the Stored Procedures to run
		// Stored procedure #1
		selectedProcsAryList.add(spNameUser);
		// Create the parameter Map for the first stored processes
		Map paramMapUser = new HashMap();

		// Add parameters for the first stored procedures
		// set the entity
		String entityName = getEntitySelected();
		paramMapUser.put("SYSTEM_ID", entityName);
		
		//
		// set the user type whether to create a dir in master or users
		//
		if( isUserModeSelected() )
		{
			// USER_TYPE is sent only when a mode has been stored in the session. "users" is passed
			// as "users", and any other mode as "master".
			_crSession.getRB();
			String userModeSelectedStr = getUserModeSelected();
			String userDir = "users";
			if( userModeSelectedStr.equals(userDir) )
			{
			paramMapUser.put("USER_TYPE", "users");
			}
			else
			{
			paramMapUser.put("USER_TYPE", "master");
			}
		}

		// Stored procedure #2
		selectedProcsAryList.add(spNameEntity);
		Map paramMapEntity = new HashMap();
		paramMapEntity.put("SYSTEM_ID", entityName);

		// Transfer the ArrayList into a String array
		String[] selectedProcs1 = new String[1];
		String[] selectedProcs2 = new String[2];
		if (selectedProcsAryList.size() == 1) {
			selectedProcsAryList.toArray(selectedProcs1);
			spRunList.setSelectedProcs(selectedProcs1);
		} else {
			selectedProcsAryList.toArray(selectedProcs2);
			spRunList.setSelectedProcs(selectedProcs2);
		}

		// Set the parameter maps on the run list.
		spRunList.setParamsFor(0, paramMapUser);
		if (selectedProcsAryList.size() == 2) {
			spRunList.setParamsFor(1, paramMapEntity);
		}
		
		// Get an IOM session
		SASSession sasSession = _crSession.createIOMSession();
		
		//
		// create the new entity environment
		//
		// Get a workspace from the session
		IWorkspace workspace = sasSession.getWorkspace();
		
		// get user name
		String userName = _crSession.getSecurityManager().getLoggedInUserName();
		
		// create the entity environment
		SetupAnalyst.createGroupEnv( workspace, userName, entityName ); 	
		log.debug("> createEntityEnv() ");
	}
	//
	// directory selection for the jsp
	//
	public DefaultComboBoxModel getUserModeListBoxModel() throws Exception {
		// Members of the user auth group get only "master". Everyone else gets "master" and
		// "users". A stored TRUE selects master and FALSE selects users. With nothing stored, the
		// session's master mode decides. The model is cached like the entity list.
		log.debug("< getUserModeListBoxModel() ");
		DefaultComboBoxModel directoryComboBox = null;
		directoryComboBox =
			(DefaultComboBoxModel) _crSession.get("wizUserOptsBoxUserModes");

		//
		// not in session so build it
		//
		if (directoryComboBox == null) {

			_crSession.getRB();
			
			String masterDir = "master";
			String userDir = "users";

			directoryComboBox = new DefaultComboBoxModel();
			
			SecurityManager securityManager = _crSession.getSecurityManager();
			UserContextInterface user = securityManager.getLoggedInUser();
			boolean isUser = securityManager.isUserInRole(
					securityManager.getUserAuthGroupName(), user);
			if( isUser )
			{
				directoryComboBox.addElement(masterDir);
			}
			else
			{
				directoryComboBox.addElement(masterDir);
				directoryComboBox.addElement(userDir);
			}
			
			// get current master/user mode
			boolean masterMode =
					_crSession.getMasterMode();

			Boolean selectedDirVal = null;
			selectedDirVal = (Boolean)_crSession.get("wizUserOptsUserMode");
			if( selectedDirVal == null )
			{
				if( masterMode )
				{
					log.debug("Setting directory to MASTER");
					selectedDirVal = Boolean.TRUE;
				}
				else
				{
					log.debug("Setting directory to USER");
					selectedDirVal = Boolean.FALSE;
				}
			}
			
			//
			// map Boolean value to string for set
			//
			if( selectedDirVal )
			{
				directoryComboBox.setSelectedItem(masterDir);
			}
			else
			{
					directoryComboBox.setSelectedItem(userDir);
			}
			
			_crSession.put("wizUserOptsBoxUserModes", directoryComboBox);
		}

		log.debug("> getUserModeListBoxModel() ");
		return directoryComboBox;
	}
	
	public void updateUserModeListBoxModel() throws Exception
	{
		log.debug("< updateUserModeListBoxModel() ");

		// get the current user mode box model
		DefaultComboBoxModel groupComboBox = getUserModeListBoxModel();
		
		// set the new selected item
		groupComboBox.setSelectedItem( getUserModeSelected() );
		
		// add updated model to the session
		_crSession.put("wizUserOptsBoxUserModes", groupComboBox);

		log.debug("> updateUserModeListBoxModel() ");
	}
	
	/**
	 * Never returns null. TRUE gives "master", FALSE gives "users", and an unset value follows the
	 * session's current master mode. That means updateUserModeListBoxModel always has a value to
	 * select.
	 */
	public String getUserModeSelected() {
		log.debug("< getUserModeSelected() ");
		String retVal = null;
		
		String masterDir = "master";
		String userDir = "users";

		Boolean selectedUserMode =	(Boolean)_crSession.get("wizUserOptsUserMode");
			
		if( selectedUserMode != null )
		{
			if( selectedUserMode )
			{
				retVal = masterDir;
			}
			else
			{
				retVal = userDir;
			}
		}
		else
		{
			//
			// no mode selected so use the current mode
			boolean currUserMode = _crSession.getMasterMode();
			if( currUserMode )
			{
					retVal = masterDir;
			}
			else
			{
					retVal = userDir;
			}		
		}

		log.debug("> getUserModeSelected() ");
		return retVal;
	}
	
	/**
	 * Only the exact, case-sensitive "users" selects user mode. Any other non-null string, e.g.
	 * "Users" or "", stores master. Null leaves the stored mode unchanged.
	 */
	public void setUserModeSelected( String directoryMode )
			throws Exception
	{
			log.debug("< setUserModeSelected() ");
			if( directoryMode != null )
			{
						_crSession.getRB();

						if( directoryMode.equals( "users" ) )
						{
								log.debug("directory mode = COMMON_USER");
								_crSession.put( "wizUserOptsUserMode", new Boolean( false ) );
						}
						else
						{
								log.debug("directory mode = COMMON_MASTER");
								_crSession.put( "wizUserOptsUserMode", new Boolean( true ) );
						}
			}

			log.debug("> setUserModeSelected() ");
	}
	/**
	 * Reports whether a mode was stored, not which one.
	 */
	public boolean isUserModeSelected() throws Exception
	{
		log.debug("< isUserModeSelected() ");
		
		boolean retVal = false;
		Boolean bUserMode = (Boolean)_crSession.get("wizUserOptsUserMode");
		if( bUserMode != null )
		{
			log.debug("selectedUserMode = "+bUserMode.toString());
			retVal = true;
		}
		
		log.debug("> isUserModeSelected() ");
		
		return retVal;
	}
	
	//
	// get saveAs default checkBox model
	//
	public CheckBox getSaveAsDefaultUserModeCheckBox() throws Exception {
		log.debug("< getSaveAsDefaultUserModeCheckBox() ");
		CheckBox checkBox = null;
		checkBox =
				(CheckBox) _crSession
						.get("wizUserOptsBoxSaveAsDefaultUserMode");

		// not in session so return default
		if (checkBox == null) {
			checkBox = new CheckBox();
			checkBox.setName("userModeSaveAsDefault");
			checkBox.setText("");
			checkBox.setValue("yes");
			checkBox.setUncheckedValue("no");
			checkBox.setSubmitUncheckedValue(true);
			checkBox.setSelected(false);
			_crSession.put("wizUserOptsBoxSaveAsDefaultUserMode", checkBox);
		}

		log.debug("> getSaveAsDefaultUserModeCheckBox() ");
		return checkBox;
	}

	public boolean getSaveAsDefaultUserModeSelected() throws Exception {
		log.debug("< getSaveAsDefaultUserModeSelected() ");
		boolean retVal = false;
		CheckBox box = getSaveAsDefaultUserModeCheckBox();
		if( box.getSelected() )
		{
			// checkbox is selected
			log.debug("returning true");
			retVal = true;
		}
		else
		{
			// not selected
			log.debug("returning false");
			retVal = false;
		}
		log.debug("> getSaveAsDefaultUserModeSelected() ");
		return retVal;
	}
	
	public void setSaveAsDefaultUserModeSelected( boolean saveAsDefault )
			throws Exception
	{
		log.debug("< setSaveAsDefaultUserModeSelected() ");
		CheckBox box = getSaveAsDefaultUserModeCheckBox();
		box.setSelected( saveAsDefault );
		log.debug("> setSaveAsDefaultUserModeSelected() ");
	}
	
	//
	// rows per page for the jsp
	//
	public DefaultComboBoxModel getRowsPerPageListBoxModel() throws Exception {
		// Choices are strings, so a saved value must match the text exactly, e.g. "20". select()
		// trims the saved value, so padding from the table does not stop the match. If the
		// preference row is missing, select() throws and no model is cached.
		log.debug("< getRowsPerPageListBoxModel() ");
		DefaultComboBoxModel rowsPerPageComboBox = null;
		rowsPerPageComboBox =
				(DefaultComboBoxModel) _crSession
						.get("wizUserOptsBoxRowsPerPage");

		//
		// not in session so get it from the user preference
		//
		if (rowsPerPageComboBox == null) {
			// place the row counts in the combo box model
			rowsPerPageComboBox = new DefaultComboBoxModel();

			rowsPerPageComboBox.addElement("10");
			rowsPerPageComboBox.addElement("15");
			rowsPerPageComboBox.addElement("20");
			rowsPerPageComboBox.addElement("25");
			rowsPerPageComboBox.addElement("30");
			rowsPerPageComboBox.addElement("40");
			rowsPerPageComboBox.addElement("50");

			// set default selected value
			String selectedRowVal = null;
			selectedRowVal =
					(String) _crSession.get("wizUserOptsRowsPerPage");

			// not yet in session so get from userpreferences
			if (selectedRowVal == null) {
				SecurityManager securityManager =
						_crSession.getSecurityManager();
				String loggedInUserName =
						securityManager.getLoggedInUserName();
				selectedRowVal = select("ROWS_PER_PAGE", loggedInUserName);
			}

			// DefaultComboBoxModel does not check membership, so a saved value outside the
			// choices, e.g. "12", is still reported as selected.
			rowsPerPageComboBox.setSelectedItem(selectedRowVal);

			// put into session for future use throughout the wizard
			_crSession.put("wizUserOptsBoxRowsPerPage", rowsPerPageComboBox);
		}

		log.debug("> getRowsPerPageListBoxModel() ");
		return rowsPerPageComboBox;
	}
	
	/**
	 * The selection comes from wizUserOptsRowsPerPage only. If nothing is stored there, the
	 * model's selection becomes null, dropping the default it was built with.
	 */
	public void updateRowsPerPageListBoxModel() throws Exception
	{
		log.debug("< updateRowsPerPageListBoxModel() ");

		// get the current rows per page box model
		DefaultComboBoxModel groupComboBox = getRowsPerPageListBoxModel();
		
		// set the new selected item
		groupComboBox.setSelectedItem( getRowsPerPageSelected() );
		
		// add updated model to the session
		_crSession.put("wizUserOptsBoxRowsPerPage", groupComboBox);

		log.debug("> updateRowsPerPageListBoxModel() ");
	}
	
	/**
	 * Null until setRowsPerPageSelected or setupUserDisplayPreferences stores a value. Building
	 * the list box does not copy its default selection here.
	 */
	public String getRowsPerPageSelected()
	{
		log.debug("< getRowsPerPageSelected() ");
		String selectedRowsPerPage = (String)_crSession.get("wizUserOptsRowsPerPage");
		log.debug("> getRowsPerPageSelected() ");
		return selectedRowsPerPage;
	}
	/**
	 * Null is ignored, and the value is not checked against the list.
	 */
	public void setRowsPerPageSelected(String numRows) throws Exception
	{
		log.debug("< setRowsPerPageSelected() ");
		if( numRows != null )
		{
			_crSession.put("wizUserOptsRowsPerPage", numRows);
		}
		log.debug("> setRowsPerPageSelected() ");
	}
	public boolean isRowsPerPageSelected() throws Exception
	{
		log.debug("< isRowsPerPageSelected() ");
		
		boolean retVal = false;
		String selectedRowsPerPage = (String)_crSession.get("wizUserOptsRowsPerPage");
		log.debug("selectedRowsPerPage = "+selectedRowsPerPage);
		if( selectedRowsPerPage != null )
		{
			retVal = true;
		}
		
		log.debug("> isRowsPerPageSelected() ");
		
		return retVal;
	}
	
	//
	// get saveAs default checkBox model
	//
	public CheckBox getSaveAsDefaultRowsPerPageCheckBox() throws Exception {
		log.debug("< getSaveAsDefaultRowsPerPageCheckBox() ");
		CheckBox checkBox = null;
		checkBox =
				(CheckBox) _crSession
						.get("wizUserOptsBoxSaveAsDefaultRowsPerPage");

		// not in session so create it
		if (checkBox == null) {
			checkBox = new CheckBox();
			checkBox.setName("rowsSaveAsDefault");
			checkBox.setText("");
			checkBox.setValue("yes");
			checkBox.setUncheckedValue("no");
			checkBox.setSubmitUncheckedValue(true);
			checkBox.setSelected(false);
			_crSession.put("wizUserOptsBoxSaveAsDefaultRowsPerPage",
					checkBox);
		}

		log.debug("> getSaveAsDefaultRowsPerPageCheckBox() ");
		return checkBox;
	}

	public boolean getSaveAsDefaultRowsPerPageSelected() throws Exception {
		log.debug("< getSaveAsDefaultRowsPerPageSelected() ");
		boolean retVal = false;
		CheckBox box = getSaveAsDefaultRowsPerPageCheckBox();
		if( box.getSelected() )
		{
			// check box is selected
			log.debug("returning true");
			retVal = true;
		}
		else
		{
			// not selected
			log.debug("returning false");
			retVal = false;
		}
		log.debug("> getSaveAsDefaultRowsPerPageSelected() ");
		return retVal;
	}

	public void setSaveAsDefaultRowsPerPageSelected( boolean saveAsDefault )
			throws Exception
	{
		log.debug("< setSaveAsDefaultRowsPerPageSelected() ");
		CheckBox box = getSaveAsDefaultRowsPerPageCheckBox();
		box.setSelected( saveAsDefault );
		log.debug("> setSaveAsDefaultRowsPerPageSelected() ");
	}
	
	//
	// columns per page for the jsp
	//
	public DefaultComboBoxModel getColsPerPageListBoxModel() throws Exception {
		// Same pattern as rows per page, with column counts 3 to 11 and the COLS_PER_PAGE
		// preference.
		log.debug("< getColsPerPageListBoxModel() ");
		DefaultComboBoxModel colsPerPageComboBox = null;
		colsPerPageComboBox =
				(DefaultComboBoxModel) _crSession
						.get("wizUserOptsBoxColsPerPage");

		//
		// not in session so get it from the user preference
		//
		if (colsPerPageComboBox == null) {
			// place the column counts in the combo box model
			colsPerPageComboBox = new DefaultComboBoxModel();

			colsPerPageComboBox.addElement("3");
			colsPerPageComboBox.addElement("5");
			colsPerPageComboBox.addElement("7");
			colsPerPageComboBox.addElement("9");
			colsPerPageComboBox.addElement("11");

			// set default selected value
			String selectedColVal = null;
			selectedColVal =
					(String) _crSession.get("wizUserOptsColsPerPage");

			// not yet in session so get from userpreferences
			if (selectedColVal == null) {
				SecurityManager securityManager =
						_crSession.getSecurityManager();
				String loggedInUserName =
						securityManager.getLoggedInUserName();
				selectedColVal = select("COLS_PER_PAGE", loggedInUserName);
			}

			colsPerPageComboBox.setSelectedItem(selectedColVal);

			// put into session for future use throughout the wizard
			_crSession.put("wizUserOptsBoxColsPerPage", colsPerPageComboBox);
		}

		log.debug("> getColsPerPageListBoxModel() ");
		return colsPerPageComboBox;
	}
	
	public void updateColsPerPageListBoxModel() throws Exception
	{
		log.debug("< updateColsPerPageListBoxModel() ");

		// get the current columns per page box model
		DefaultComboBoxModel groupComboBox = getColsPerPageListBoxModel();
		
		// set the new selected item
		groupComboBox.setSelectedItem( getColsPerPageSelected() );
		
		// add updated model to the session
		_crSession.put("wizUserOptsBoxColsPerPage", groupComboBox);

		log.debug("> updateColsPerPageListBoxModel() ");
	}
	
	public String getColsPerPageSelected()
	{
		log.debug("< getColsPerPageSelected() ");
		String selectedColsPerPage = (String)_crSession.get("wizUserOptsColsPerPage");
		log.debug("> getColsPerPageSelected() ");
		return selectedColsPerPage;
	}
	public void setColsPerPageSelected(String numCols) throws Exception
	{
		log.debug("< setColsPerPageSelected() ");
		if( numCols != null )
		{
			_crSession.put("wizUserOptsColsPerPage", numCols);
		}
		log.debug("> setColsPerPageSelected() ");
	}
	public boolean isColsPerPageSelected() throws Exception
	{
		log.debug("< isColsPerPageSelected() ");
		
		boolean retVal = false;
		String selectedColsPerPage = (String)_crSession.get("wizUserOptsColsPerPage");
		log.debug("selectedColsPerPage = "+selectedColsPerPage);
		if( selectedColsPerPage != null )
		{
			retVal = true;
		}
		
		log.debug("> isColsPerPageSelected() ");
		
		return retVal;
	}
	
	//
	// get saveAs default checkBox model
	//
	public CheckBox getSaveAsDefaultColsPerPageCheckBox() throws Exception {
		log.debug("< getSaveAsDefaultColsPerPageCheckBox() ");
		CheckBox checkBox = null;
		checkBox =
				(CheckBox) _crSession
						.get("wizUserOptsBoxSaveAsDefaultColsPerPage");

		// not in session so create it
		if (checkBox == null) {
			checkBox = new CheckBox();
			checkBox.setName("colsSaveAsDefault");
			checkBox.setText("");
			checkBox.setValue("yes");
			checkBox.setUncheckedValue("no");
			checkBox.setSubmitUncheckedValue(true);
			checkBox.setSelected(false);
			_crSession.put("wizUserOptsBoxSaveAsDefaultColsPerPage",
					checkBox);
		}

		log.debug("> getSaveAsDefaultColsPerPageCheckBox() ");
		return checkBox;
	}

	public boolean getSaveAsDefaultColsPerPageSelected() throws Exception {
		log.debug("< getSaveAsDefaultColsPerPageSelected() ");
		boolean retVal = false;
		CheckBox box = getSaveAsDefaultColsPerPageCheckBox();
		if( box.getSelected() )
		{
			// check box is selected
			log.debug("returning true");
			retVal = true;
		}
		else
		{
			// not selected
			log.debug("returning false");
			retVal = false;
		}
		log.debug("> getSaveAsDefaultColsPerPageSelected() ");
		return retVal;
	}

	public void setSaveAsDefaultColsPerPageSelected( boolean saveAsDefault )
			throws Exception
	{
		log.debug("< setSaveAsDefaultColsPerPageSelected() ");
		CheckBox box = getSaveAsDefaultColsPerPageCheckBox();
		box.setSelected( saveAsDefault );
		log.debug("> setSaveAsDefaultColsPerPageSelected() ");
	}
	
	//
	// Show row numbers check box for the jsp
	//
	public Boolean getShowRowNumsCheckBoxModel() throws Exception {
		// Cached as a plain Boolean rather than a model. The saved DISPLAY_ROW_NUMS gives true
		// only for exactly "yes" after trimming, so "YES" or "y" give false.
		log.debug("< getShowRowNumsCheckBoxModel() ");
		Boolean showRowNumsBoolean = null;
		showRowNumsBoolean =
				(Boolean) _crSession
						.get("wizUserOptsBoxShowRowNums");

		//
		// not in session so get it from the user preference
		//
		if (showRowNumsBoolean == null) {
			String savedShowRowNumsVal = null;
			SecurityManager securityManager =
				_crSession.getSecurityManager();
			String loggedInUserName =
				securityManager.getLoggedInUserName();
			savedShowRowNumsVal = select("DISPLAY_ROW_NUMS", loggedInUserName);

			if( savedShowRowNumsVal.equals("yes") )
				showRowNumsBoolean = new Boolean(true);
			else
				showRowNumsBoolean = new Boolean(false);
			
			// put into session for future use throughout the wizard
			_crSession.put("wizUserOptsBoxShowRowNums", showRowNumsBoolean);
		}

		log.debug("> getShowRowNumsCheckBoxModel() ");
		return showRowNumsBoolean;
	}

	/**
	 * Writes back a fresh Boolean. An unset value becomes false, so the key is always present
	 * afterwards.
	 */
	public void updateShowRowNumsCheckBoxModel() throws Exception
	{
		log.debug("< updateShowRowNumsCheckBoxModel() ");

		// set the new selected item
		Boolean showRowNumsBoolean = new Boolean(false);
		if( isShowRowNumsSelected() )
			showRowNumsBoolean = new Boolean(true);
		
		
		// add updated model to the session
		_crSession.put("wizUserOptsBoxShowRowNums", showRowNumsBoolean);

		log.debug("> updateShowRowNumsCheckBoxModel() ");
	}
	
	/**
	 * Returns "no" both when unset and when off.
	 */
	public String getShowRowNumsSelected()
	{
		log.debug("< getShowRowNumsSelected() ");
		Boolean showRowNums = (Boolean)_crSession.get("wizUserOptsBoxShowRowNums");
		String retVal = "no";
		if( showRowNums != null )
		{
			if( showRowNums )
			{
				retVal = "yes";
			}
		}
		log.debug("> getShowRowNumsSelected() ");
		return retVal;
	}
	/**
	 * Any non-null text other than exactly "yes" stores false.
	 */
	public void setShowRowNumsSelected(String rowNums) throws Exception
	{
		log.debug("< setShowRowNumsSelected() ");
		if( rowNums != null )
		{
			log.debug("row nums = "+rowNums);
			boolean showRowNums = false;
			if( "yes".equals(rowNums) )
				showRowNums = true;
			_crSession.put("wizUserOptsBoxShowRowNums", new Boolean( showRowNums ) );
		}
		log.debug("> setShowRowNumsSelected() ");
	}
	/**
	 * Returns the stored flag, not whether one was chosen, unlike the rows and columns checks.
	 */
	public boolean isShowRowNumsSelected() throws Exception
	{
		log.debug("< isShowRowNumsSelected() ");
		
		boolean retVal = false;
		Boolean selectedShowRowNums = (Boolean)_crSession.get("wizUserOptsBoxShowRowNums");
		log.debug("selectedShowRowNums = "+selectedShowRowNums);
		if( selectedShowRowNums != null )
		{
			retVal = selectedShowRowNums.booleanValue();
		}
		
		log.debug("> isShowRowNumsSelected() ");
		
		return retVal;
	}
	
	//
	// get saveAs default show row numbers checkBox model
	//
	public CheckBox getSaveAsDefaultShowRowNumsCheckBox() throws Exception {
		log.debug("< getSaveAsDefaultShowRowNumsCheckBox() ");
		CheckBox checkBox = null;
		checkBox =
				(CheckBox) _crSession
						.get("wizUserOptsBoxSaveAsDefaultRowNums");

		// not in session so create it
		if (checkBox == null) {
			checkBox = new CheckBox();
			checkBox.setName("showRowNumsSaveAsDefault");
			checkBox.setText("");
			checkBox.setValue("yes");
			checkBox.setUncheckedValue("no");
			checkBox.setSubmitUncheckedValue(true);
			checkBox.setSelected(false);
			_crSession.put("wizUserOptsBoxSaveAsDefaultRowNums",
					checkBox);
		}

		log.debug("> getSaveAsDefaultShowRowNumsCheckBox() ");
		return checkBox;
	}

	public boolean getSaveAsDefaultShowRowNumsSelected() throws Exception {
		log.debug("< getSaveAsDefaultShowRowNumsSelected() ");
		boolean retVal = false;
		CheckBox box = getSaveAsDefaultShowRowNumsCheckBox();
		if( box.getSelected() )
		{
			// checkbox is selected
			log.debug("returning true");
			retVal = true;
		}
		else
		{
			// not selected
			log.debug("returning false");
			retVal = false;
		}
		log.debug("> getSaveAsDefaultShowRowNumsSelected() ");
		return retVal;
	}
	public void setSaveAsDefaultShowRowNumsSelected( boolean saveAsDefault )
			throws Exception
	{
		log.debug("< setSaveAsDefaultShowRowNumsSelected() ");
		CheckBox box = getSaveAsDefaultShowRowNumsCheckBox();
		box.setSelected( saveAsDefault );
		log.debug("> setSaveAsDefaultShowRowNumsSelected() ");
	}
	//
	// Utility calls for user
	//
	public boolean doesUserEnvExist() throws Exception {
		// Checks the logged-in user under the selected entity, falling back to the system group
		// when none is chosen.
		log.debug("< doesUserEnvExist() ");
		// Get an IOM session
		SASSession sasSession = _crSession.createIOMSession();

		// Get a workspace from the session
		IWorkspace workspace = sasSession.getWorkspace();

		// Get the FileService from the workspace.
		IFileService fileService = workspace.FileService();

		String userName =
				_crSession.getSecurityManager().getLoggedInUserName();
		String entityName = getEntitySelected();
		if( entityName == null)
			entityName = _crSession.getSecurityManager().getSystemGroupName();
		
		boolean retVal =
				SetupAnalyst.checkUserEnv(fileService, userName, entityName);
		log.debug("> doesUserEnvExist() ");
		return retVal;
	}

	public boolean doesUserEnvExist( String entityName ) throws Exception 
	{
		log.debug("< doesUserEnvExist(String entityName) ");
		// Get an IOM session
		SASSession sasSession = _crSession.createIOMSession();

		// Get a workspace from the session
		IWorkspace workspace = sasSession.getWorkspace();

		// Get the FileService from the workspace.
		IFileService fileService = workspace.FileService();

		String userName =
				_crSession.getSecurityManager().getLoggedInUserName();
		
		boolean retVal =
				SetupAnalyst.checkUserEnv(fileService, userName, entityName);
		log.debug("> doesUserEnvExist(String entityName) ");
		return retVal;
	}

	public void createUserEnv() throws Exception {

		// Always creates the environment under the system group, whatever entity is selected. The
		// user name is formatted first, as in select and update.
		log.debug("< createUserEnv() ");
		// Get an IOM session
		SASSession sasSession = _crSession.createIOMSession();

		// Get a workspace from the session
		IWorkspace workspace = sasSession.getWorkspace();

		// get user name
		String userName =
				_crSession.getSecurityManager().getLoggedInUserName();

		// get group name
		String groupName =
				_crSession.getSecurityManager().getSystemGroupName();

		//
		// format user name
		//
		userName = SetupAnalyst.formatUserName(userName);

		// create the user environment
		SetupAnalyst.createUserEnv(workspace, userName, groupName);
		log.debug("> createUserEnv() ");
	}

	//
	// Utility calls for manipulating user preferences
	//

	/**
	 * Update user preferences
	 * 
	 * @param whereVal
	 *          - where value
	 * @param analysisVal
	 *          - value to set
	 * @param userName
	 *          - user whose preferences are updated
	 * @throws Exception
	 */
	public void update(String whereVal, String analysisVal, String userName)
			throws Exception {
		// Changes an existing row only. If the dataset has no row for whereVal, zero rows are
		// updated and nothing is inserted. The user name is formatted the same way as in select,
		// so both address the same dataset.
		log.debug("< update()");

		//
		// format user name
		//
		userName = SetupAnalyst.formatUserName(userName);

		// Example: a formatted user name "abc" gives USRPREFS.user_prefs_abc.
		String userPrefsDSName = USERPREFS_DATASET + "_" + userName;
		String strUpdateClause =
				"UPDATE USRPREFS." + userPrefsDSName + " SET " + ANALYSIS_VAR
						+ " = ?" + " WHERE " + WHERE_VAR + " = ?";

		log.debug("update string = " + strUpdateClause);

		// get the connection from the session
		Connection conn = _crSession.getConnection();
		// execute the update
		PreparedStatement ps = conn.prepareStatement(strUpdateClause);
		ps.setString(1, analysisVal);
		ps.setString(2, whereVal);
		ps.executeUpdate();
		ps.close();
		ps = null;
		log.debug("> update()");
	}

	/**
	 * Return string value from user preference table
	 * 
	 * @param whereVal
	 *          - value in the where clause
	 * @param userName
	 *          - user whose preferences are read
	 * @return - analysis value that is selected from user preferences
	 * @throws Exception
	 */
	public String select(String whereVal, String userName) throws Exception {
		// Expects one row per CONFIG_NAME. With several rows, the last one read wins. With none,
		// the value stays null and the trim throws. isDefaultEntityValid catches that and treats
		// it as not valid, but the list box builders and setupUserDisplayPreferences let it
		// propagate.
		log.debug("< select()");

		//
		// format user name
		//
		userName = SetupAnalyst.formatUserName(userName);

		String retValStr = null;

		String userPrefsDSName = USERPREFS_DATASET + "_" + userName;
		String strSelectClause =
				"SELECT " + ANALYSIS_VAR + " from USRPREFS." + userPrefsDSName
						+ " WHERE " + WHERE_VAR + " = ?";

		// get the connection from the session
		Connection conn = _crSession.getConnection();

		PreparedStatement ps = conn.prepareStatement(strSelectClause);
		ps.setString(1, whereVal);
		ResultSet rs = ps.executeQuery();

		while (rs.next()) {
			retValStr = rs.getString(ANALYSIS_VAR);
		}
		rs.close();

		ps.close();
		ps = null;
		rs = null;

		// trim the value read from the database
		retValStr = retValStr.trim();

		log.debug("CONFIG_VALUE for " + whereVal + " = " + retValStr);

		log.debug("> select()");
		return retValStr;
	}
	
	/**
	 * True only if the saved DEFAULT_SYSTEM_ID matches a current sub-group, with both sides
	 * trimmed and lower-cased, e.g. " Emea " matches "EMEA". Any failure reading the preference
	 * counts as not valid.
	 */
	public boolean isDefaultEntityValid( String userName ) throws Exception
	{
		log.debug("< isDefaultEntityValid()");
		boolean retVal = false;
		String currDefaultEntityStr = null;
		try
		{
			currDefaultEntityStr = select(WHERE_VAL_DEFAULT_SYSTEM_ID, userName);
		}
		catch( Exception e )
		{
			log.debug("Entity not valid");
		}
		
		if( currDefaultEntityStr != null )
		{
				currDefaultEntityStr = currDefaultEntityStr.toLowerCase().trim();
				log.debug("curr def entity = "+currDefaultEntityStr);
			
				SecurityManager securityManager =
				_crSession.getSecurityManager();
				List groups = securityManager.getSubGroupNames();
				// make an iterator
				Iterator it = groups.iterator();
				String groupName = null;
				while( it.hasNext() && !retVal )
				{
						groupName = (String) it.next();
						groupName = groupName.toLowerCase().trim();
						log.debug("a group name = "+groupName);
						if( groupName.equals( currDefaultEntityStr ))
						{
								retVal = true;
						}
				}
		}
		log.debug("> isDefaultEntityValid()");		
		return retVal;
	}
	
	/**
	 * For rows, columns and row numbers, a value chosen in this session wins over the saved
	 * default. The results are written back to the session, so isRowsPerPageSelected and
	 * isColsPerPageSelected return true afterwards, and wizUserOptsBoxShowRowNums is always
	 * present. Defaults are read for the logged-in user.
	 */
	public void setupUserDisplayPreferences( String userName ) throws Exception
	{
		log.debug("< setupDefaultUserPreferences()");
 		SecurityManager securityManager =
		_crSession.getSecurityManager();

		// get user name
		String loggedInUserName =
				securityManager.getLoggedInUserName();
		
		String rowsPerPage = null;
		String colsPerPage = null;
		String showRowNums = null;
		
		//
		// use the value selected in the current session if there is one,
		// otherwise get it from the user prefs
		//
		// rows per page
		if( isRowsPerPageSelected() )
		{
			log.debug("rows per page change is selected");
			rowsPerPage = getRowsPerPageSelected();
		}
		else
		{
			// get default from user prefs
			rowsPerPage = select(WHERE_VAL_NUM_ROWS, loggedInUserName);
		}
		
		// cols per page
		if( isColsPerPageSelected() )
		{
			log.debug("cols per page change is selected");
			colsPerPage = getColsPerPageSelected();
		}
		else
		{
			// get default from user prefs
			colsPerPage = select(WHERE_VAL_NUM_COLS, loggedInUserName);
		}
		
		// show row numbers
		if( _crSession.get("wizUserOptsBoxShowRowNums") != null )
		{
			// Tests the key directly, because isShowRowNumsSelected returns the flag itself and
			// would treat an explicit "no" the same as an unset value.
			log.debug("show row nums change is selected");
			showRowNums = getShowRowNumsSelected();
		}
		else
		{
			// get default from user prefs
			showRowNums = select(WHERE_VAL_ROW_NUMS, loggedInUserName);
		}
		
		_crSession.put("wizUserOptsRowsPerPage",rowsPerPage);
		_crSession.put("wizUserOptsColsPerPage",colsPerPage);
		
		Boolean showRowNumsBoolean = null;
		
		// showRowNums is either "yes"/"no" from getShowRowNumsSelected or the trimmed saved value.
		// Anything but exact "yes" gives false.
		if( showRowNums.equals("yes") )
			showRowNumsBoolean = new Boolean(true);
		else
			showRowNumsBoolean = new Boolean(false);
		
		_crSession.put("wizUserOptsBoxShowRowNums", showRowNumsBoolean);
	
		log.debug("> setupDefaultUserPreferences()");
 }
	
	public void cleanup() throws Exception
	{
		// Removes every wizard key so the next run rebuilds the lists and re-reads saved defaults.
		// A key added elsewhere in this class must be added here too. domesticCurrency is not
		// removed, so the cached currency survives the wizard.
		log.debug("< cleanup()");
		 // entity selection
		 _crSession.remove("wizUserOptsEntity");
		 _crSession.remove("wizUserOptsBoxEntities");
		 _crSession.remove("wizUserOptsBoxSaveAsDefaultEntity");

		 // user mode selection
		 _crSession.remove("wizUserOptsUserMode");
		 _crSession.remove("wizUserOptsBoxUserModes");
		 _crSession.remove("wizUserOptsBoxSaveAsDefaultUserMode");

		 // rows per page selection
		 _crSession.remove("wizUserOptsRowsPerPage");
		 _crSession.remove("wizUserOptsBoxRowsPerPage");
		 _crSession.remove("wizUserOptsBoxSaveAsDefaultRowsPerPage");

		 // cols per page selection
		 _crSession.remove("wizUserOptsColsPerPage");
		 _crSession.remove("wizUserOptsBoxColsPerPage");
		 _crSession.remove("wizUserOptsBoxSaveAsDefaultColsPerPage");

		 // show row check box
		 _crSession.remove("wizUserOptsBoxShowRowNums");
		 _crSession.remove("wizUserOptsBoxSaveAsDefaultRowNums");

		 log.debug("> cleanup()");
	}
	
	/**
	 * Return string value from project info table
	 * 
	 * @param whereVal
	 *          - value in the where clause
	 * @return - analysis value that is selected from project information
	 * @throws Exception
	 */
	public String select_projectInfo(String whereVal) throws Exception {
		// Same single-row rule as select(), but reads RD_ROOT.project_info and lower-cases the
		// result, e.g. " EUR " becomes "eur".
		log.debug("< select_projectInfo()");

		String retValStr = null;

		String strSelectClause =
				"SELECT " + ANALYSIS_VAR + " from RD_ROOT." + PROJECTINFO_DATASET
						+ " WHERE " + WHERE_VAR + " = ?";

		// get the connection from the session
		Connection conn = _crSession.getConnection();

		PreparedStatement ps = conn.prepareStatement(strSelectClause);
		ps.setString(1, whereVal);
		ResultSet rs = ps.executeQuery();

		while (rs.next()) {
			retValStr = rs.getString(ANALYSIS_VAR);
		}
		rs.close();
		ps.close();
		ps = null;
		rs = null;

		// trim and lower-case the value read from the database
		retValStr = retValStr.trim().toLowerCase();

		log.debug("CONFIG_VALUE for " + whereVal + " = " + retValStr);

		log.debug("> select_projectInfo()");
		return retValStr;
	}
	
	/**
	 * Returns the currency set in project_info
	 * 
	 * @return - domestic currency 
	 * @throws Exception
	 */
	public String getConfiguration() throws Exception
	{
		// Returns the REPORT_CCY value from RD_ROOT.project_info and caches it under
		// domesticCurrency. Unlike select_projectInfo, the value is neither trimmed nor
		// lower-cased. A missing row returns null, and because the cache check sees null, the
		// query runs again on the next call.
		log.debug("< getConfiguraton()");
		String domCurr = (String)_crSession.get("domesticCurrency");
		if(domCurr == null)
		{
			String strSelectClause =
				"SELECT " + ANALYSIS_VAR + " from RD_ROOT." + PROJECTINFO_DATASET
						+ " WHERE " + WHERE_VAR + " = 'REPORT_CCY'";
			Connection conn = _crSession.getConnection();
			PreparedStatement ps = conn.prepareStatement(strSelectClause);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				domCurr = rs.getString(ANALYSIS_VAR);
			}
			rs.close();
			ps.close();
			ps = null;
			rs = null;
			_crSession.put("domesticCurrency",domCurr);
		}
		log.debug("> getConfiguration()");
		return domCurr;
	}
	
}/* end UserOptionsManager */
