/*
 * Tracks the choices made in a user-options wizard for one credit-risk session: entity, user mode,
 * rows and columns per page, row-number display and configuration set. Each option follows one
 * pattern. Its selected value and a cached combo-box or checkbox model are kept in the
 * CreditRiskSession under wizUserOpts keys, and getters build the model lazily from the session
 * value or, failing that, from the user's saved preferences. Setters write new choices to the
 * session, and update methods push the current choice back into the cached model. Saved
 * preferences live in a per-user USRPREFS table read and written by select and update, while
 * project-wide settings come from RD_ROOT.project_info and the static configuration tables.
 * Environment checks and creation go through SetupAnalyst on an IOM workspace, and cleanup removes
 * the wizard keys when the transaction ends.
 */
package com.ralnoro.ets.creditrisk;

import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.servlet.tbeans.form.html.CheckBox;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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

public class UserOptionsManager 
{
	/**
	 * All selections, cached models and checkboxes are read from and written to this session, so
	 * they outlive any single manager instance that shares it.
	 */
	private CreditRiskSession _crSession;

	// stored process search paths - keys for config file
	public static final String SP_SYSTEMUTIL_SEARCH_LOCATION_KEY = "criskm.storedprocess.systemutil.search.location";
	/**
	 * Configuration keys read through Config.get in createEntityEnv; the two folders they name
	 * become the stored-process search path.
	 */
	public static final String SP_UTIL_SEARCH_LOCATION_KEY = "criskm.storedprocess.util.search.location";

	// used for basic user preferences
	public static final String USERPREFS_DATASET = "user_prefs";
	/**
	 * Column holding the preference name; select and update filter on it with a bound parameter.
	 */
	public static final String WHERE_VAR = "CONFIG_NAME";
	/**
	 * CONFIG_NAME values that pick single rows in the user's preference table; each row holds one
	 * preference as text.
	 */
	public static final String WHERE_VAL_DEFAULT_SYSTEM_ID= "DEFAULT_SYSTEM_ID";
	public static final String WHERE_VAL_DEFAULT_USER_MODE = "DEFAULT_USER_MODE";
	public static final String WHERE_VAL_NUM_ROWS = "ROWS_PER_PAGE";
	public static final String WHERE_VAL_NUM_COLS = "COLS_PER_PAGE";
	public static final String WHERE_VAL_ROW_NUMS = "DISPLAY_ROW_NUMS";
	/**
	 * Column holding the preference value that select returns and update overwrites.
	 */
	public static final String ANALYSIS_VAR = "CONFIG_VALUE";

	// used for configured server data which may be needed to determine processing of various fields.
	public static final String PROJECTINFO_DATASET = "project_info";
	/**
	 * CONFIG_NAME values for rows of RD_ROOT.project_info; select_projectInfo reformats the
	 * RUNDATE and PROCESSED_DTTM values as dates.
	 */
	public static final String WHERE_VAL_CURRENCY = "REPORT_CCY";
	public static final String WHERE_VAL_CONFIGURATION = "CONFIG_SET";	
	public static final String WHERE_VAL_REG_CONTEXT = "REG_CONTEXT";
	public static final String WHERE_VAL_LASTRUNDATE = "RUNDATE";
	public static final String WHERE_VAL_LASTUPDATEDATE = "PROCESSED_DTTM";
	// config set tables and columns
	public static final String REGULATORY_CONTEXT = "REGULATORY_CONTEXT_ID";
	/**
	 * Column names used in static.CONFIGURATION and static.Entity_x_configuration;
	 * CONFIGURATION_MAP has the same text as the literal session key configMap used throughout.
	 */
	public static final String CONFIGURATION_ID ="CONFIGURATION_ID";
	public static final String CONFIGURATION_MAP = "configMap";
	public static final String CURRENCY = "CURRENCY";
	public static final String ENTITY="SYSTEM_ID";

	/**
	 * Starting value of the currency local in updateConfigSetListBoxModel.
	 */
	public static final String DEFAULT_CURRENCY = "EUR";
	/**
	 * Overwritten while getConfigFrmDataSet reads rows and while getConfigSetListBoxModel fills
	 * its list, so after either call they hold the last config id and regulatory context seen.
	 */
	String configId =null;
	String regulatoryContext =null;
	Boolean doesEntityExist ;
	

	static Logger log = Logger.getLogger(UserOptionsManager.class);

	/**
	 * Package-private; the session passed in supplies the security manager, the JDBC connection,
	 * IOM sessions, the resource bundle and the key-value store that every method here uses.
	 */
	UserOptionsManager(CreditRiskSession session)
	{
		_crSession = session;
	}

	/**
	 * Builds the entity combo-box model from the security manager's subgroup names and caches it.
	 * Later calls return the cached model untouched, so a change in subgroups is not seen until
	 * cleanup removes the key. The selection is the entity chosen earlier or, when there is none,
	 * the system group name.
	 */
	public DefaultComboBoxModel getEntityListBoxModel() throws Exception
	{
		log.debug("< getEntityListBoxModel() ");

		SecurityManager securityManager = _crSession.getSecurityManager();

		DefaultComboBoxModel groupComboBox = null;

		// check if creditrisk session contains the entityListBoxModel
		groupComboBox = (DefaultComboBoxModel) _crSession.get("wizUserOptsBoxEntities");

		if (groupComboBox == null)
		{
			// it didn't exist, so create it
			List subGroups = securityManager.getSubGroupNames();

			Iterator it = subGroups.iterator();

			groupComboBox = new DefaultComboBoxModel();

			String subGroup = null;

			while (it.hasNext())
			{
				subGroup = (String) it.next();
				log.debug("subgroup = " + subGroup);

				groupComboBox.addElement(subGroup);
			}

			// check if previous entity was selected
			String selectedGroupVal = null;

			// should exist only when user moves back and forth between dialog screens
			selectedGroupVal = (String) _crSession.get("wizUserOptsEntity");

			// Falls back to the system group; DefaultComboBoxModel accepts a selected item even
			// when it is not one of the listed subgroups.
			if (selectedGroupVal == null)
			{
				// if not set default entity name
				selectedGroupVal = securityManager.getSystemGroupName();
			}

			// set selected item
			groupComboBox.setSelectedItem(selectedGroupVal);

			// save this
			_crSession.put("wizUserOptsBoxEntities", groupComboBox);
		}

		log.debug("> getEntityListBoxModel() ");

		return groupComboBox;
	}

	/**
	 * Returns the raw session choice, which stays null until setEntitySelected has matched a
	 * subgroup.
	 */
	public String getEntitySelected()
	{
		log.debug("< getEntitySelected() ");

		// null if nothing selected
		String selectedEntity = (String) _crSession.get("wizUserOptsEntity");

		log.debug("selected entity = " + selectedEntity);

		log.debug("> getEntitySelected() ");

		return selectedEntity;
	}

	/**
	 * Stores the entity only when it matches a subgroup name ignoring case, and stores the
	 * subgroup's own spelling: for example 'BANKA' against subgroup 'BankA' stores 'BankA'. A null
	 * or unmatched name leaves any earlier choice in place.
	 */
	public void setEntitySelected(String entityName) throws Exception
	{
		log.debug("< setEntitySelected() ");

		SecurityManager securityManager = _crSession.getSecurityManager();

		log.debug("entity request param is " + entityName);

		if (entityName != null)
		{
			List subGroups = securityManager.getSubGroupNames();

			Iterator it = subGroups.iterator();

			String subGroup = null;

			boolean matchFound = false;

			// Stops at the first match, so when two subgroups differ only in case the one listed
			// first wins.
			while (it.hasNext() && (matchFound == false))
			{
				subGroup = (String) it.next();
				log.debug("subgroup = " + subGroup);

				if (entityName.toLowerCase().equals(subGroup.toLowerCase()))
				{
					_crSession.put("wizUserOptsEntity", subGroup);

					matchFound = true;
				}
			}

			if (matchFound)
			{
				log.debug("selected entity set");
			}
		}

		log.debug("> setEntitySelected() ");
	}

	/** Should be called if the user changes the entity value.
	 * 
	 */
	public void updateEntityListBoxModel() throws Exception
	{
		log.debug("< updateEntityListBoxModel() ");

		DefaultComboBoxModel groupComboBox = getEntityListBoxModel();

		// Re-applies the session choice to the cached or newly built model; with no entity chosen
		// the model's selection becomes null.
		groupComboBox.setSelectedItem(getEntitySelected());

		_crSession.put("wizUserOptsBoxEntities", groupComboBox);

		log.debug("> updateEntityListBoxModel() ");
	}

	/**
	 * Presence check only: true once setEntitySelected has stored a matched subgroup.
	 */
	public boolean isEntitySelected()
	throws Exception
	{
		log.debug("< isEntitySelected() ");

		boolean retVal = false;

		String selectedEntity = (String) _crSession.get("wizUserOptsEntity");

		log.debug("selectedEntity = " + selectedEntity);

		if (selectedEntity != null)
		{
			retVal = true;
		}

		log.debug("> isEntitySelected() ");

		return retVal;
	}

	/**
	 * Lazily creates the entity save-as-default checkbox and caches it in the session, so its
	 * checked state carries across wizard screens; it starts unchecked, with value 'yes', and is
	 * set to submit its unchecked value 'no' as well.
	 */
	public CheckBox getSaveAsDefaultEntityCheckBox()
		throws Exception
	{
		log.debug("< getSaveAsDefaultEntityCheckBox() ");

		CheckBox checkBox = null;

		checkBox = (CheckBox) _crSession.get("wizUserOptsBoxSaveAsDefaultEntity");

		if (checkBox == null)
		{
			checkBox = new CheckBox();
			checkBox.setName("entitySaveAsDefault");
			checkBox.setText("");  // should be something localized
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
	 * Mutates the checkbox returned by getSaveAsDefaultEntityCheckBox with no session put
	 * afterwards, so the change reaches later calls through that same object.
	 */
	public void setSaveAsDefaultEntitySelected(boolean saveAsDefault)
		throws Exception 
	{
		log.debug("< setSaveAsDefaultEntitySelected() ");
		
		CheckBox box = getSaveAsDefaultEntityCheckBox();
		
		box.setSelected(saveAsDefault);
		
		log.debug("> setSaveAsDefaultEntitySelected() ");
	}

	/**
	 * Reads the checked state of the cached checkbox; a box that did not exist yet is created
	 * unchecked and yields false.
	 */
	public boolean getSaveAsDefaultEntitySelected()
		throws Exception
	{
		log.debug("< getSaveAsDefaultEntitySelected() ");

		boolean retVal = false;

		CheckBox box = getSaveAsDefaultEntityCheckBox();

		if (box.getSelected())
		{
			log.debug("returning true");

			retVal = true;
		}
		else
		{
			log.debug("returning false");

			retVal = false;
		}

		log.debug("> getSaveAsDefaultEntitySelected() ");

		return retVal;
	}

	/**
	 * Checks the group environment of the currently selected entity through SetupAnalyst on the
	 * workspace's file service; unlike doesUserEnvExist it does not substitute the system group
	 * when no entity is selected.
	 */
	public boolean doesEntityEnvExist()
		throws Exception
	{
		log.debug("< doesEntityEnvExist() ");

		SASSession sasSession = _crSession.createIOMSession();
		IWorkspace workspace = sasSession.getWorkspace();
		IFileService fileService = workspace.FileService();
		boolean retVal = false;

		retVal = SetupAnalyst.checkGroupEnv(fileService, this.getEntitySelected());

		log.debug("> doesEntityEnvExist() ");

		return retVal;
	}

	/**
	 * Same check for an explicit entity name; setupUserDisplayPreferences,
	 * updateConfigSetListBoxModel and getRegCtxtFrmConfigId pass the system group name here.
	 */
	public boolean doesEntityEnvExist(String entityName)
	throws Exception
	{
		log.debug("< doesEntityEnvExist() ");
		log.debug("entity name = " + entityName);

		SASSession sasSession = _crSession.createIOMSession();
		IWorkspace workspace = sasSession.getWorkspace();
		IFileService fileService = workspace.FileService();
		boolean retVal = false;

		retVal = SetupAnalyst.checkGroupEnv(fileService, entityName);

		log.debug("> doesEntityEnvExist() ");

		return retVal;
	}


	/**
	 * Prepares the stored-process run list for a new entity and then creates its group
	 * environment. The user-update procedure goes first and the entity-update procedure second,
	 * and setParamsFor indexes the parameter maps by that position, so reordering the list means
	 * moving the maps too. Both maps carry SYSTEM_ID set to the selected entity; the user map gets
	 * USER_TYPE only when a user mode is stored in the session.
	 */
	public void createEntityEnv(StoredProcessRunList spRunList)
		throws Exception
	{
		log.debug("< createEntityEnv() ");

		String systemUtilFolder = Config.get(SP_SYSTEMUTIL_SEARCH_LOCATION_KEY);

		String utilFolder = Config.get(SP_UTIL_SEARCH_LOCATION_KEY);

		String spNameEntity = Config.get("criskm.stored.proc.update.entity");

		String spNameUser = Config.get("criskm.stored.proc.update.user");

		String[] spSearchFolders = {systemUtilFolder, utilFolder};

		// Published under a session key as an ordered pair: the system utility folder first, then
		// the utility folder.
		_crSession.put("criskm.storedprocess.search.location", spSearchFolders);

		ArrayList selectedProcsAryList = new ArrayList();

		// always will use user update
		selectedProcsAryList.add(spNameUser);

		String entityName = this.getEntitySelected();

		Map paramMapUser = new HashMap();

		paramMapUser.put("SYSTEM_ID", entityName);

		if (this.isUserModeSelected())
		{
			_crSession.getRB();

			String userModeSelectedStr = this.getUserModeSelected();

			String userDir = "users";

			// Any stored mode other than 'users' maps to 'master', matching the two values
			// getUserModeSelected can return.
			if (userModeSelectedStr.equals(userDir))
			{
				paramMapUser.put("USER_TYPE", "users");
			}
			else
			{
				paramMapUser.put("USER_TYPE", "master");
			}
		}

		// only use for new entity so add to list here
		selectedProcsAryList.add(spNameEntity);

		Map paramMapEntity = new HashMap();

		paramMapEntity.put("SYSTEM_ID", entityName);

		// set data on StoredProcessRunList
		// list of what stored procs should be executed
		String selectedProcs1[] = new String[1];
		String selectedProcs2[] = new String[2];
		
		// toArray fills the supplied array because its length equals the list size, so the run
		// list receives one name per selected procedure.
		if (selectedProcsAryList.size() == 1)
		{
			selectedProcsAryList.toArray(selectedProcs1);
			spRunList.setSelectedProcs(selectedProcs1);
		}
		else
		{
			selectedProcsAryList.toArray(selectedProcs2);
			spRunList.setSelectedProcs(selectedProcs2);
		}

		// set the parameters for this user stored proc
		spRunList.setParamsFor(0, paramMapUser);

		// Index 1 belongs to the entity procedure, added second above.
		int spIndex = 1;

		if (selectedProcsAryList.size() == 2)
		{
			spRunList.setParamsFor(spIndex, paramMapEntity);
		}

		// create a SAS server session
		SASSession sasSession = _crSession.createIOMSession();
		IWorkspace workspace = sasSession.getWorkspace();
		String userName = _crSession.getSecurityManager().getLoggedInUserName();
		// The group environment is created for the selected entity under the logged-in user's
		// name.
		SetupAnalyst.createGroupEnv(workspace, userName, entityName);

		// getConfigSetListBoxModel reads this flag to decide whether to load config sets from
		// static.CONFIGURATION.
		_crSession.put("doesEntityExist", Boolean.TRUE);

		log.debug("> createEntityEnv() ");
	}

	/**
	 * Builds and caches the user-mode model. Members of the user authorisation group see only
	 * 'master', everyone else sees 'master' and 'users'. The session Boolean wizUserOptsUserMode
	 * means master when TRUE; without it the session's master mode decides, so master mode off
	 * gives FALSE and selects 'users'.
	 */
	public DefaultComboBoxModel getUserModeListBoxModel()
	throws Exception
	{
		log.debug("< getUserModeListBoxModel() ");

		DefaultComboBoxModel directoryComboBox = null;

		// check if creditrisk session contains the directoryListBoxModel
		directoryComboBox = (DefaultComboBoxModel) _crSession.get("wizUserOptsBoxUserModes");

		if (directoryComboBox == null)
		{
			_crSession.getRB();

			String masterDir = "master";

			String userDir = "users";

			directoryComboBox = new DefaultComboBoxModel();

			SecurityManager securityManager = _crSession.getSecurityManager();

			UserContextInterface user = securityManager.getLoggedInUser();

			boolean isUser = securityManager.isUserInRole(securityManager.getUserAuthGroupName(), user);

			if (isUser==true)
			{
				directoryComboBox.addElement(masterDir);
			}
			else
			{
				// default is to have master only on list
				directoryComboBox.addElement(masterDir);

				// then add in user (not the default anymore)
				directoryComboBox.addElement(userDir);
			}

			// get directory set up
			boolean masterMode = _crSession.getMasterMode();

			Boolean selectedDirVal = null;

			// should exist only when user moves back and forth between dialog screens
			selectedDirVal = (Boolean) _crSession.get("wizUserOptsUserMode");

			if (selectedDirVal == null)
			{
				if (masterMode)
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

			// Auto-unboxing is fine here because the fallback just above always fills
			// selectedDirVal.
			if (selectedDirVal)
			{
				directoryComboBox.setSelectedItem(masterDir);
			}
			else
			{
				directoryComboBox.setSelectedItem(userDir);
			}

			// save this
			_crSession.put("wizUserOptsBoxUserModes", directoryComboBox);
		}

		log.debug("> getUserModeListBoxModel() ");

		return directoryComboBox;
	}

	/**
	 * Re-applies getUserModeSelected, which returns 'master' or 'users', to the cached model.
	 */
	public void updateUserModeListBoxModel()
		throws Exception
	{
		log.debug("< updateUserModeListBoxModel() ");

		DefaultComboBoxModel groupComboBox = getUserModeListBoxModel();

		groupComboBox.setSelectedItem(getUserModeSelected());

		_crSession.put("wizUserOptsBoxUserModes", groupComboBox);

		log.debug("> updateUserModeListBoxModel() ");
	}

	/**
	 * Maps the session Boolean to a directory name: TRUE gives 'master', FALSE gives 'users'. With
	 * nothing stored, the session's master mode picks the same way, so the result is never null.
	 */
	public String getUserModeSelected()
	{
		log.debug("< getUserModeSelected() ");

		String retVal = null;

		String masterDir = "master";

		String userDir = "users";

		Boolean selectedUserMode = (Boolean) _crSession.get("wizUserOptsUserMode");

		// will be submitted on forms so must exist otherwise null

		// can also be null if we are creating an entity so check master mode

		if (selectedUserMode != null)
		{
			if (selectedUserMode.booleanValue())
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
			if (_crSession.getMasterMode())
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
	 * Only the exact string 'users' stores FALSE; any other non-null value, including 'Users',
	 * stores TRUE (master). Null leaves the stored mode unchanged.
	 */
	public void setUserModeSelected(String directoryMode)
	throws Exception
	{
		log.debug("< setUserModeSelected() ");

		if (directoryMode != null)
		{
			_crSession.getRB();

			// determine which one was selected
			if (directoryMode.equals("users"))
			{
				log.debug("directory mode = COMMON_USER");

				_crSession.put("wizUserOptsUserMode", new Boolean (false));
			}
			else
			{
				log.debug("directory mode = COMMON_MASTER");

				_crSession.put("wizUserOptsUserMode", new Boolean (true));
			}
		}

		log.debug("> setUserModeSelected() ");
	}

	/**
	 * True when either mode has been stored; createEntityEnv uses this to decide whether to send
	 * USER_TYPE.
	 */
	public boolean isUserModeSelected()
	throws Exception
	{
		log.debug("< isUserModeSelected() ");

		boolean retVal = false;

		Boolean bUserMode = (Boolean) _crSession.get("wizUserOptsUserMode");

		if (bUserMode != null)
		{
			log.debug("selectedUserMode = " + bUserMode.toString());
			retVal = true;
		}

		log.debug("> isUserModeSelected() ");

		return retVal;
	}

	/**
	 * Same lazy, session-cached checkbox as for the entity, under its own session key and form
	 * field name userModeSaveAsDefault.
	 */
	public CheckBox getSaveAsDefaultUserModeCheckBox()
		throws Exception
	{
		log.debug("< getSaveAsDefaultUserModeCheckBox() ");

		CheckBox checkBox = null;

		checkBox = (CheckBox) _crSession.get("wizUserOptsBoxSaveAsDefaultUserMode");

		if (checkBox == null)
		{
			checkBox = new CheckBox();
			checkBox.setName("userModeSaveAsDefault");
			checkBox.setText("");  // should be something localized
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
	 * Reads the user-mode checkbox state; creating the box on first use means a fresh wizard
	 * answers false.
	 */
	public boolean getSaveAsDefaultUserModeSelected()
		throws Exception
	{
		log.debug("< getSaveAsDefaultUserModeSelected() ");

		boolean retVal = false;

		CheckBox box = getSaveAsDefaultUserModeCheckBox();

		if (box.getSelected())
		{
			log.debug("returning true");

			retVal = true;
		}
		else
		{
			log.debug("returning false");

			retVal = false;
		}

		log.debug("> getSaveAsDefaultUserModeSelected() ");

		return retVal;
	}
    
	/**
	 * Changes the cached user-mode checkbox in place, creating it first if needed.
	 */
	public void setSaveAsDefaultUserModeSelected(boolean saveAsDefault)
		throws Exception 
	{
		log.debug("< setSaveAsDefaultUserModeSelected() ");
		
		CheckBox box = getSaveAsDefaultUserModeCheckBox();
		
		box.setSelected(saveAsDefault);
		
		log.debug("> setSaveAsDefaultUserModeSelected() ");
	}

	/**
	 * Builds the fixed rows-per-page choices from 10 to 50 once and caches the model. The
	 * selection comes from the session choice or, failing that, the user's saved ROWS_PER_PAGE
	 * preference; a saved value outside the list, such as '12', is still set as the selected item.
	 */
	public DefaultComboBoxModel getRowsPerPageListBoxModel()
	throws Exception
	{
		log.debug("< getRowsPerPageListBoxModel() ");

		DefaultComboBoxModel rowsPerPageComboBox = null;

		// check if creditrisk session contains the RowsPerPageListBoxModel
		rowsPerPageComboBox = (DefaultComboBoxModel) _crSession.get("wizUserOptsBoxRowsPerPage");

		if (rowsPerPageComboBox == null)
		{
			// it didn't exist, so create it
			rowsPerPageComboBox = new DefaultComboBoxModel();

			rowsPerPageComboBox.addElement("10");
			rowsPerPageComboBox.addElement("15");
			rowsPerPageComboBox.addElement("20");
			rowsPerPageComboBox.addElement("25");
			rowsPerPageComboBox.addElement("30");
			rowsPerPageComboBox.addElement("40");
			rowsPerPageComboBox.addElement("50");
			// check if previous rows per page was selected
			String selectedRowVal = null;

			// should exist only when user moves back and forth between dialog screens
			selectedRowVal = (String) _crSession.get("wizUserOptsRowsPerPage");

			if (selectedRowVal == null)
			{
				// if not set lookup default from data set
				SecurityManager securityManager = _crSession.getSecurityManager();

				String loggedInUserName = securityManager.getLoggedInUserName();

				// Looked up with the logged-in user's name, so for user analyst1 the row comes
				// from USRPREFS.user_prefs_analyst1.
				selectedRowVal = select(UserOptionsManager.WHERE_VAL_NUM_ROWS, loggedInUserName);
			}

			// set selected item
			rowsPerPageComboBox.setSelectedItem(selectedRowVal);

			// save this
			_crSession.put("wizUserOptsBoxRowsPerPage", rowsPerPageComboBox);
		}

		log.debug("> getRowsPerPageListBoxModel() ");

		return rowsPerPageComboBox;
	}

	/** Should be called if the user changes the rows per page value.
	 * 
	 */
	public void updateRowsPerPageListBoxModel()
		throws Exception
	{
		log.debug("< updateRowsPerPageListBoxModel() ");

		DefaultComboBoxModel groupComboBox = getRowsPerPageListBoxModel();

		// A null session choice clears the model's selection.
		groupComboBox.setSelectedItem(this.getRowsPerPageSelected());

		_crSession.put("wizUserOptsBoxRowsPerPage", groupComboBox);

		log.debug("> updateRowsPerPageListBoxModel() ");
	}

	/**
	 * Null until setRowsPerPageSelected or setupUserDisplayPreferences stores a value.
	 */
	public String getRowsPerPageSelected()
	{
		log.debug("< getRowsPerPageSelected() ");

		// null if nothing selected
		String selectedRowsPerPage = (String) _crSession.get("wizUserOptsRowsPerPage");

		log.debug("> getRowsPerPageSelected() ");

		return selectedRowsPerPage;
	}

	/**
	 * Stores the string as given, without checking it against the listed choices; null is ignored.
	 */
	public void setRowsPerPageSelected(String numRows)
		throws Exception
	{
		log.debug("< setRowsPerPageSelected() ");

		if (numRows != null)
		{
			_crSession.put("wizUserOptsRowsPerPage", numRows);
		}

		log.debug("> setRowsPerPageSelected() ");
	}

	/**
	 * Presence check that setupUserDisplayPreferences uses to prefer the session value over the
	 * saved preference.
	 */
	public boolean isRowsPerPageSelected()
	throws Exception
	{
		log.debug("< isRowsPerPageSelected() ");

		boolean retVal = false;

		String selectedRowsPerPage = (String) _crSession.get("wizUserOptsRowsPerPage");

		log.debug("selectedRowsPerPage = " + selectedRowsPerPage);

		if (selectedRowsPerPage != null)
		{
			retVal = true;
		}

		log.debug("> isRowsPerPageSelected() ");

		return retVal;
	}

	/**
	 * Rows-per-page save-as-default checkbox, created unchecked on first use and cached in the
	 * session under its own key.
	 */
	public CheckBox getSaveAsDefaultRowsPerPageCheckBox()
		throws Exception
	{
		log.debug("< getSaveAsDefaultRowsPerPageCheckBox() ");

		CheckBox checkBox = null;

		checkBox = (CheckBox) _crSession.get("wizUserOptsBoxSaveAsDefaultRowsPerPage");

		if (checkBox == null)
		{
			checkBox = new CheckBox();
			checkBox.setName("rowsSaveAsDefault");
			checkBox.setText("");  // should be something localized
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
	 * Reports whether the rows-per-page checkbox is checked, creating it unchecked if absent.
	 */
	public boolean getSaveAsDefaultRowsPerPageSelected()
		throws Exception
	{
		log.debug("< getSaveAsDefaultRowsPerPageSelected() ");

		boolean retVal = false;

		CheckBox box = getSaveAsDefaultRowsPerPageCheckBox();

		if (box.getSelected())
		{
			log.debug("returning true");

			retVal = true;
		}
		else
		{
			log.debug("returning false");

			retVal = false;
		}

		log.debug("> getSaveAsDefaultRowsPerPageSelected() ");

		return retVal;
	}
	
	/**
	 * Changes the cached rows-per-page checkbox in place.
	 */
	public void setSaveAsDefaultRowsPerPageSelected(boolean saveAsDefault)
		throws Exception 
	{
		log.debug("< setSaveAsDefaultRowsPerPageSelected() ");
		
		CheckBox box = getSaveAsDefaultRowsPerPageCheckBox();
		
		box.setSelected(saveAsDefault);
		
		log.debug("> setSaveAsDefaultRowsPerPageSelected() ");
	}

	/**
	 * Same pattern as rows per page, with fixed choices 3 to 11 in steps of two and the
	 * COLS_PER_PAGE preference as the fallback selection.
	 */
	public DefaultComboBoxModel getColsPerPageListBoxModel()
		throws Exception
	{
		log.debug("< getColsPerPageListBoxModel() ");

		DefaultComboBoxModel colsPerPageComboBox = null;

		// check if creditrisk session contains the colsPerPageListBoxModel
		colsPerPageComboBox = (DefaultComboBoxModel) _crSession.get("wizUserOptsBoxColsPerPage");

		if (colsPerPageComboBox == null)
		{
			// it didn't exist, so create it
			colsPerPageComboBox = new DefaultComboBoxModel();

			colsPerPageComboBox.addElement("3");
			colsPerPageComboBox.addElement("5");
			colsPerPageComboBox.addElement("7");
			colsPerPageComboBox.addElement("9");
			colsPerPageComboBox.addElement("11");
			// check if previous cols per page was selected
			String selectedColVal = null;

			// should exist only when user moves back and forth between dialog screens
			selectedColVal = (String) _crSession.get("wizUserOptsColsPerPage");

			if (selectedColVal == null)
			{
				// if not set lookup default from data set
				SecurityManager securityManager = _crSession.getSecurityManager();

				String loggedInUserName = securityManager.getLoggedInUserName();

				selectedColVal = select(UserOptionsManager.WHERE_VAL_NUM_COLS, loggedInUserName);
			}

			// set selected item
			colsPerPageComboBox.setSelectedItem(selectedColVal);

			// save this
			_crSession.put("wizUserOptsBoxColsPerPage", colsPerPageComboBox);
		}

		log.debug("> getColsPerPageListBoxModel() ");

		return colsPerPageComboBox;
	}

	/** Should be called if the user changes the cols per page value.
	 * 
	 */
	public void updateColsPerPageListBoxModel()
		throws Exception
	{
		log.debug("< updateColsPerPageListBoxModel() ");

		DefaultComboBoxModel groupComboBox = getColsPerPageListBoxModel();

		// A null session choice clears the model's selection.
		groupComboBox.setSelectedItem(this.getColsPerPageSelected());

		_crSession.put("wizUserOptsBoxColsPerPage", groupComboBox);

		log.debug("> updateColsPerPageListBoxModel() ");
	}

	public String getColsPerPageSelected()
	{
		log.debug("< getColsPerPageSelected() ");

		// null if nothing selected
		String selectedColsPerPage = (String) _crSession.get("wizUserOptsColsPerPage");

		log.debug("> getColsPerPageSelected() ");

		return selectedColsPerPage;
	}

	/**
	 * Stores the string as given; null is ignored.
	 */
	public void setColsPerPageSelected(String numCols)
		throws Exception
	{
		log.debug("< setColsPerPageSelected() ");

		if (numCols != null)
		{
			_crSession.put("wizUserOptsColsPerPage", numCols);
		}

		log.debug("> setColsPerPageSelected() ");
	}

	/**
	 * Presence check used by setupUserDisplayPreferences in the same way as for rows per page.
	 */
	public boolean isColsPerPageSelected()
	throws Exception
	{
		log.debug("< isColsPerPageSelected() ");

		boolean retVal = false;

		String selectedColsPerPage = (String) _crSession.get("wizUserOptsColsPerPage");

		log.debug("selectedColsPerPage = " + selectedColsPerPage);

		if (selectedColsPerPage != null)
		{
			retVal = true;
		}

		log.debug("> isColsPerPageSelected() ");

		return retVal;
	}

	/**
	 * Columns-per-page save-as-default checkbox, created unchecked on first use and cached in the
	 * session.
	 */
	public CheckBox getSaveAsDefaultColsPerPageCheckBox()
		throws Exception
	{
		log.debug("< getSaveAsDefaultColsPerPageCheckBox() ");

		CheckBox checkBox = null;

		checkBox = (CheckBox) _crSession.get("wizUserOptsBoxSaveAsDefaultColsPerPage");

		if (checkBox == null)
		{
			checkBox = new CheckBox();
			checkBox.setName("colsSaveAsDefault");
			checkBox.setText("");  // should be something localized
			checkBox.setValue("yes");
			checkBox.setUncheckedValue("no");
			checkBox.setSubmitUncheckedValue(true);
			checkBox.setSelected(false);

			_crSession.put("wizUserOptsBoxSaveAsDefaultColsPerPage", checkBox);
		}

		log.debug("> getSaveAsDefaultColsPerPageCheckBox() ");

		return checkBox; 
	}

	public boolean getSaveAsDefaultColsPerPageSelected()
		throws Exception
	{
		log.debug("< getSaveAsDefaultColsPerPageSelected() ");

		boolean retVal = false;

		CheckBox box = getSaveAsDefaultColsPerPageCheckBox();

		if (box.getSelected())
		{
			log.debug("returning true");

			retVal = true;
		}
		else
		{
			log.debug("returning false");

			retVal = false;
		}

		log.debug("> getSaveAsDefaultColsPerPageSelected() ");

		return retVal;
	}
	
	public void setSaveAsDefaultColsPerPageSelected(boolean saveAsDefault)
		throws Exception 
	{
		log.debug("< setSaveAsDefaultColsPerPageSelected() ");
		
		CheckBox box = getSaveAsDefaultColsPerPageCheckBox();
		
		box.setSelected(saveAsDefault);
		
		log.debug("> setSaveAsDefaultColsPerPageSelected() ");
	}

	/**
	 * Returns the cached show-row-numbers flag, first filling it from the saved DISPLAY_ROW_NUMS
	 * preference. Only the exact trimmed text 'yes' gives TRUE, so 'YES' or 'no' give FALSE.
	 */
	public Boolean getShowRowNumsCheckBoxModel() throws Exception
	{
		log.debug("< getShowRowNumsCheckBoxModel() ");

		Boolean showRowNumsBoolean = null;

		// check if creditrisk session contains the showRowNums
		showRowNumsBoolean = (Boolean) _crSession.get("wizUserOptsBoxShowRowNums");

		if (showRowNumsBoolean == null)
		{
			// does not exist so we will initialize it
			String savedShowRowNumsVal = null;

			// so lookup default from data set
			SecurityManager securityManager = _crSession.getSecurityManager();

			String loggedInUserName = securityManager.getLoggedInUserName();

			savedShowRowNumsVal = select(UserOptionsManager.WHERE_VAL_ROW_NUMS, loggedInUserName);

			// set selected item
			if (savedShowRowNumsVal.equals("yes"))
			{
				// boolean will be TRUE (row nums selected)
				showRowNumsBoolean = new Boolean(true);
			}
			else
			{
				// boolean will be FALSE (row nums not selected)
				showRowNumsBoolean = new Boolean(false);
			}

			// save this
			_crSession.put("wizUserOptsBoxShowRowNums", showRowNumsBoolean);
		}

		log.debug("> getShowRowNumsCheckBoxModel() ");

		return showRowNumsBoolean;
	}

	/** Should be called if the user changes the show row nums value.
	 * 
	 */
	public void updateShowRowNumsCheckBoxModel()
		throws Exception
	{
		// Normalises the stored flag: TRUE stays TRUE, while FALSE or an absent flag becomes
		// FALSE, stored as a fresh Boolean.
		log.debug("< updateShowRowNumsCheckBoxModel() ");

		// create new boolean value
		Boolean showRowNumsBoolean = new Boolean(false);

		// check selected
		if (this.isShowRowNumsSelected())
		{
			showRowNumsBoolean = new Boolean(true);
		}

		// save this
		_crSession.put("wizUserOptsBoxShowRowNums", showRowNumsBoolean);

		log.debug("> updateShowRowNumsCheckBoxModel() ");
	}

	/**
	 * Converts the flag to the 'yes'/'no' text used in the preference table; an absent flag gives
	 * 'no'.
	 */
	public String getShowRowNumsSelected()
	{
		log.debug("< getShowRowNumsSelected() ");

		Boolean showRowNums = (Boolean) _crSession.get("wizUserOptsBoxShowRowNums");

		String retVal = "no"; // default not show row nums

		if (showRowNums != null)
		{
			if (showRowNums.booleanValue() == true)
			{
				retVal = "yes"; // row nums will show in report
			}
		}

		log.debug("> getShowRowNumsSelected() ");

		return retVal;
	}

	/**
	 * Null leaves the flag alone; exactly 'yes' stores TRUE and any other text stores FALSE.
	 */
	public void setShowRowNumsSelected(String rowNums) throws Exception
	{
		log.debug("< setShowRowNumsSelected() ");

		if (rowNums != null)
		{
			log.debug("row nums = " + rowNums);

			boolean showRowNums = false;
			
			// if rowNum value is yes,show numbers in report (showRowNums = true)
			if (("yes".equals(rowNums)))
			{
				showRowNums = true;
			}

			_crSession.put("wizUserOptsBoxShowRowNums", new Boolean(showRowNums));
		}

		log.debug("> setShowRowNumsSelected() ");
	}

	/**
	 * Returns the flag's value, not whether one is stored, so a stored FALSE reads the same as an
	 * absent flag.
	 */
	public boolean isShowRowNumsSelected() throws Exception
	{
		log.debug("< isShowRowNumsSelected() ");

		boolean retVal = false;

		Boolean selectedShowRowNums = (Boolean) _crSession.get("wizUserOptsBoxShowRowNums");

		log.debug("selectedShowRowNums = " + selectedShowRowNums);

		if (selectedShowRowNums != null)
		{
			retVal = selectedShowRowNums.booleanValue();
		}

		log.debug("> isShowRowNumsSelected() ");

		return retVal;
	}

	/**
	 * Show-row-numbers save-as-default checkbox, created unchecked on first use and cached under
	 * the wizUserOptsBoxSaveAsDefaultRowNums key.
	 */
	public CheckBox getSaveAsDefaultShowRowNumsCheckBox()
		throws Exception
	{
		log.debug("< getSaveAsDefaultShowRowNumsCheckBox() ");

		CheckBox checkBox = null;

		checkBox = (CheckBox) _crSession.get("wizUserOptsBoxSaveAsDefaultRowNums");

		if (checkBox == null)
		{
			checkBox = new CheckBox();
			checkBox.setName("showRowNumsSaveAsDefault");
			checkBox.setText("");  // should be something localized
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
	 * Reports whether the show-row-numbers checkbox is checked, creating it unchecked if absent.
	 */
	public boolean getSaveAsDefaultShowRowNumsSelected()
	throws Exception
	{
		log.debug("< getSaveAsDefaultShowRowNumsSelected() ");

		boolean retVal = false;

		CheckBox box = getSaveAsDefaultShowRowNumsCheckBox();

		if (box.getSelected())
		{
			log.debug("returning true");

			retVal = true;
		}
		else
		{
			log.debug("returning false");

			retVal = false;
		}

		log.debug("> getSaveAsDefaultShowRowNumsSelected() ");

		return retVal;
	}
	
	public void setSaveAsDefaultShowRowNumsSelected(boolean saveAsDefault)
		throws Exception 
	{
		log.debug("< setSaveAsDefaultShowRowNumsSelected() ");
		
		CheckBox box = getSaveAsDefaultShowRowNumsCheckBox();
		
		box.setSelected(saveAsDefault);
		
		log.debug("> setSaveAsDefaultShowRowNumsSelected() ");
	}

	/**
	 * Checks the logged-in user's environment within the selected entity, or within the system
	 * group when no entity has been chosen.
	 */
	public boolean doesUserEnvExist() throws Exception
	{
		log.debug("< doesUserEnvExist() ");

		SASSession sasSession = _crSession.createIOMSession();
		IWorkspace workspace = sasSession.getWorkspace();
		IFileService fileService = workspace.FileService();

		String userName = _crSession.getSecurityManager().getLoggedInUserName();

		String entityName = this.getEntitySelected();

		// if null, then default needs to be used
		if (entityName == null)
		{
			entityName = _crSession.getSecurityManager().getSystemGroupName();
		}

		boolean retVal = SetupAnalyst.checkUserEnv(fileService, userName, entityName);

		log.debug("> doesUserEnvExist() ");

		return retVal;
	}

	/**
	 * Same user-environment check for an explicit entity name, with no fallback.
	 */
	public boolean doesUserEnvExist(String entityName) throws Exception
	{
		log.debug("< doesUserEnvExist(String entityName) ");

		SASSession sasSession = _crSession.createIOMSession();
		IWorkspace workspace = sasSession.getWorkspace();
		IFileService fileService = workspace.FileService();

		String userName = _crSession.getSecurityManager().getLoggedInUserName();

		boolean retVal = SetupAnalyst.checkUserEnv(fileService, userName, entityName);

		log.debug("> doesUserEnvExist(String entityName) ");

		return retVal;
	}

	/**
	 * Creates the logged-in user's environment under the system group name, whatever entity is
	 * selected in the wizard.
	 */
	public void createUserEnv() throws Exception
	{
		log.debug("< createUserEnv() ");

		SASSession sasSession = _crSession.createIOMSession();

		IWorkspace workspace = sasSession.getWorkspace();

		String userName = _crSession.getSecurityManager().getLoggedInUserName();

		String groupName = _crSession.getSecurityManager().getSystemGroupName();

		SetupAnalyst.createUserEnv(workspace, userName, groupName);

		log.debug("> createUserEnv() ");
	}

	/**
	 * Writes one preference value into the per-user table USRPREFS.user_prefs_ plus the user name.
	 * For whereVal ROWS_PER_PAGE it sets CONFIG_VALUE on the row whose CONFIG_NAME is
	 * ROWS_PER_PAGE. The user name becomes part of the table name, while the two values are bound
	 * as parameters. No row is inserted when none matches, and the updated row count is not
	 * checked.
	 */
	public void update(String whereVal, String analysisVal, String userName)
		throws Exception
	{
		log.debug("< update()");

		String userPrefsDSName = UserOptionsManager.USERPREFS_DATASET + "_" + userName;

		String strUpdateClause = "UPDATE USRPREFS." + userPrefsDSName +
			" SET " + UserOptionsManager.ANALYSIS_VAR + " = ?" + 
		" WHERE " + UserOptionsManager.WHERE_VAR + " = ?";

		log.debug("update string = " + strUpdateClause);

		Connection conn = _crSession.getConnection();

		PreparedStatement ps = conn.prepareStatement(strUpdateClause);

		ps.setString(1, analysisVal);
		ps.setString(2, whereVal);

		ps.executeUpdate();
		ps.close();
		ps = null;

		log.debug("> update()");
	}

	/**
	 * Reads one preference value for a user from the same per-user table. If several rows share
	 * the CONFIG_NAME the last one returned wins, and the result is trimmed, so a padded value
	 * such as '20   ' comes back as '20'.
	 */
	public String select(String whereVal, String userName)
		throws Exception
	{
		log.debug("< select()");

		String retValStr = null;

		String userPrefsDSName = UserOptionsManager.USERPREFS_DATASET + "_" + userName;

		String strSelectClause = "SELECT " + UserOptionsManager.ANALYSIS_VAR +
			" from USRPREFS." + userPrefsDSName +
		" WHERE " + UserOptionsManager.WHERE_VAR + " = ?";

		log.debug("> select():" + strSelectClause);

		Connection conn = _crSession.getConnection();

		PreparedStatement ps = conn.prepareStatement(strSelectClause);

		ps.setString(1, whereVal);

		ResultSet rs = ps.executeQuery();

		while (rs.next())
		{
			retValStr = rs.getString(UserOptionsManager.ANALYSIS_VAR);
		}

		rs.close();
		ps.close();
		ps = null;
		rs = null;

		retValStr = retValStr.trim();

		log.debug(ANALYSIS_VAR + " for " + whereVal + " = " + retValStr);

		log.debug("> select()");

		return retValStr;
	}

	/**
	 * True only when the user's saved DEFAULT_SYSTEM_ID equals one of the security manager's
	 * subgroup names after both are trimmed and lowercased; for example a saved 'BankA  ' matches
	 * subgroup 'banka'.
	 */
	public boolean isDefaultEntityValid(String userName) throws Exception
	{
		log.debug("< isDefaultEntityValid()");

		boolean retVal = false;

		String currDefaultEntityStr = null;

		// Any exception from select, such as a missing user table, is logged and treated as an
		// invalid default.
		try
		{
			currDefaultEntityStr = this.select(UserOptionsManager.WHERE_VAL_DEFAULT_SYSTEM_ID, userName);
		}
		catch (Exception e)
		{
			log.debug("Entity not valid");
		}

		if (currDefaultEntityStr != null)
		{
			// remove trailing spaces and convert to lowercase for comparison
			currDefaultEntityStr = currDefaultEntityStr.toLowerCase().trim();

			log.debug("curr def entity = " + currDefaultEntityStr);

			SecurityManager securityManager = _crSession.getSecurityManager();

			List groups = securityManager.getSubGroupNames();

			Iterator it = groups.iterator();

			String groupName = null;

			while (it.hasNext() && (retVal == false))
			{
				groupName = (String) it.next();

				// remove trailing spaces and convert to lowercase for comparison
				groupName = groupName.toLowerCase().trim();

				log.debug("a group name = " + groupName);

				if (groupName.equals(currDefaultEntityStr))
				{
					retVal = true;
				}
			}
		}

		log.debug("> isDefaultEntityValid()");

		return retVal;
	}

	/**
	 * Resolves each display preference for the next screen. A value already in the session wins,
	 * otherwise the logged-in user's saved preference is read, and the result is written back to
	 * the session. Config set and regulatory context are resolved as a pair, either both from the
	 * session (with bundle defaults) or both from saved preferences.
	 */
	public void setupUserDisplayPreferences(String userName)
		throws Exception
	{
		log.debug("< setupDefaultUserPreferences()");

		SecurityManager securityManager = _crSession.getSecurityManager();

		// load the config sets when the system entity environment exists
		if (doesEntityEnvExist(securityManager.getSystemGroupName())){
		// Called for its side effect of storing the config-id-to-regulatory-context map under
		// configMap; the returned map is not used here.
		getConfigFrmDataSet();
		}
		String loggedInUserName = securityManager.getLoggedInUserName();

		String rowsPerPage = null;

		String colsPerPage = null;

		String showRowNums = null;
		
		String configSet = null;
		String regCtxt =null;

		if (isRowsPerPageSelected())
		{
			log.debug("rows per page change is selected");

			rowsPerPage = this.getRowsPerPageSelected();
		}
		else
		{
			rowsPerPage = select(UserOptionsManager.WHERE_VAL_NUM_ROWS, loggedInUserName);
		}

		if (isColsPerPageSelected())
		{
			log.debug("cols per page change is selected");

			colsPerPage = this.getColsPerPageSelected();
		}
		else
		{
			colsPerPage = select(UserOptionsManager.WHERE_VAL_NUM_COLS, loggedInUserName);
		}

		// Tests the flag's value, so a stored FALSE reads the saved DISPLAY_ROW_NUMS preference
		// again instead of keeping the session choice.
		if (isShowRowNumsSelected())
		{
			log.debug("show row nums change is selected");

			showRowNums = this.getShowRowNumsSelected();
		}
		else
		{
			showRowNums = select(UserOptionsManager.WHERE_VAL_ROW_NUMS, loggedInUserName);
		}
		
        // The presence of wizUserOptsConfigSet decides both values, so a chosen config set always
        // comes with the context stored by setConfigSetSelected or with the bundle default.
        if (isConfigSetSelected())
		{
			log.debug("config set is selected");
			configSet = this.getConfigSetSelected();
			// Fetch String for retained config set and regulatory Context
			regCtxt = this.getRegCtxtSelected();
			
		}
		else
		{
			configSet = select(UserOptionsManager.WHERE_VAL_CONFIGURATION, loggedInUserName);
			regCtxt = select(UserOptionsManager.WHERE_VAL_REG_CONTEXT, loggedInUserName);
		}

		// save for the next screen
		_crSession.put("wizUserOptsRowsPerPage", rowsPerPage);
		_crSession.put("wizUserOptsColsPerPage", colsPerPage);
		
		_crSession.put("wizUserOptsConfigSet", configSet);
		_crSession.put("wizUserOptsRegulatoryContext",regCtxt);

		// Same 'yes'-only conversion as getShowRowNumsCheckBoxModel; a value taken from the
		// session was already turned into 'yes' or 'no' by getShowRowNumsSelected.
		Boolean showRowNumsBoolean = null;

		// set selected item
		if (showRowNums.equals("yes"))
		{
			// boolean will be TRUE (row nums selected)
			showRowNumsBoolean = new Boolean(true);
		}
		else
		{
			// boolean will be FALSE (row nums not selected)
			showRowNumsBoolean = new Boolean(false);
		}

		_crSession.put("wizUserOptsBoxShowRowNums", showRowNumsBoolean);

		log.debug("> setupDefaultUserPreferences()");
	}

	/** Clears out the user option data from the CreditRisk session when the transaction is complete.
	 * 
	 * 
	 * @throws Exception
	 */
	public void cleanup() throws Exception
	{
		// Only the wizard keys are removed; configMap, configurationSet, domesticCurrency and
		// doesEntityExist stay cached in the session after the transaction.
		log.debug("< cleanup()");

		// remove entity choosing stuff
		_crSession.remove("wizUserOptsEntity");

		_crSession.remove("wizUserOptsBoxEntities");

		_crSession.remove("wizUserOptsBoxSaveAsDefaultEntity");

		// remove user mode stuff
		_crSession.remove("wizUserOptsUserMode");

		_crSession.remove("wizUserOptsBoxUserModes");

		_crSession.remove("wizUserOptsBoxSaveAsDefaultUserMode");

		// remove rows per page stuff
		_crSession.remove("wizUserOptsRowsPerPage");

		_crSession.remove("wizUserOptsBoxRowsPerPage");

		_crSession.remove("wizUserOptsBoxSaveAsDefaultRowsPerPage");

		// remove cols per page stuff
		_crSession.remove("wizUserOptsColsPerPage");

		_crSession.remove("wizUserOptsBoxColsPerPage");

		_crSession.remove("wizUserOptsBoxSaveAsDefaultColsPerPage");

		//remove configset
		_crSession.remove("wizUserOptsConfigSet");
		_crSession.remove("wizUserOptsRegulatoryContext");
		_crSession.remove("wizUserOptsBoxConfigSet");
		_crSession.remove("wizUserOptsBoxSaveAsDefaultConfigSet");
		
		// remove show row numbers stuff

		_crSession.remove("wizUserOptsBoxShowRowNums");

		_crSession.remove("wizUserOptsBoxSaveAsDefaultRowNums");

		log.debug("> cleanup()");
	}

	// Configuration values currency/config_set/lastrundate/lastupdatedate

	public String select_projectInfo(String whereVal)
		throws Exception
	{
		// Reads one project-wide setting from RD_ROOT.project_info, with the last matching row
		// winning. Settings other than the two date names are returned exactly as stored, without
		// trimming.
		log.debug("< select_projectInfo()");

		String retValStr = null;

		String strSelectClause = "SELECT " + UserOptionsManager.ANALYSIS_VAR +
			" from RD_ROOT." + PROJECTINFO_DATASET +
			" WHERE " + UserOptionsManager.WHERE_VAR + " = ?";

		Connection conn = _crSession.getConnection();

		PreparedStatement ps = conn.prepareStatement(strSelectClause);

		ps.setString(1, whereVal);

		ResultSet rs = ps.executeQuery();

		while (rs.next())
		{
			retValStr = rs.getString(UserOptionsManager.ANALYSIS_VAR);
		}

		rs.close();
		ps.close();
		ps = null;
		rs = null;

		if  ((whereVal.equalsIgnoreCase("RUNDATE"))||(whereVal.equalsIgnoreCase("PROCESSED_DTTM")))
		{
			// The match on RUNDATE or PROCESSED_DTTM ignores case. The value is trimmed and
			// lowercased before parsing; SimpleDateFormat matches month names ignoring case, so
			// textual months still parse.
			retValStr = retValStr.trim().toLowerCase();

			// convert into NL format for date
			retValStr = getNLformattedDate(retValStr);
		}

		log.debug(ANALYSIS_VAR + " for " + whereVal + " = " + retValStr);

		log.debug("> select_projectInfo()");

		return retValStr;
	}

	/**
	 * Returns the project's report currency and caches it in the session under domesticCurrency
	 * after the first query; while that key is set, later calls do not query again. The REPORT_CCY
	 * filter is a constant, so it is written into the SQL text rather than bound.
	 */
	public String getConfiguration()
	throws Exception
	{
		log.debug("< getConfiguraton()");

		String domCurr = (String)_crSession.get("domesticCurrency"); 
		
		if ( domCurr == null )
		{

		String strSelectClause = "SELECT " + UserOptionsManager.ANALYSIS_VAR +
		" from RD_ROOT." + PROJECTINFO_DATASET +
		" WHERE " + UserOptionsManager.WHERE_VAR + " = '" + UserOptionsManager.WHERE_VAL_CURRENCY + "'";

		Connection conn = _crSession.getConnection();

		PreparedStatement ps = conn.prepareStatement(strSelectClause);

		ResultSet rs = ps.executeQuery();

		while (rs.next())
		{
			domCurr = rs.getString(UserOptionsManager.ANALYSIS_VAR);
		}

		rs.close();
		ps.close();
		ps = null;
		rs = null;
		_crSession.put("domesticCurrency", domCurr);
		}

		log.debug("> getConfiguration()");

		return domCurr;
	}

	/**
	 * Same cached lookup for CONFIG_SET under the configurationSet key, except that the value is
	 * trimmed before it is cached.
	 */
	public String getConfigurationSet()
	       throws Exception
	   	{
		log.debug("< getConfiguraton()");

		String configSet = (String)_crSession.get("configurationSet"); 
		
			if ( configSet == null )
			{
		
				String strSelectClause = "SELECT " + UserOptionsManager.ANALYSIS_VAR +
				" from RD_ROOT." + PROJECTINFO_DATASET +
				" WHERE " + UserOptionsManager.WHERE_VAR + " = '" + UserOptionsManager.WHERE_VAL_CONFIGURATION + "'";
		
				Connection conn = _crSession.getConnection();
		
				PreparedStatement ps = conn.prepareStatement(strSelectClause);
		
				ResultSet rs = ps.executeQuery();
		
				while (rs.next())
				{
					configSet = rs.getString(UserOptionsManager.ANALYSIS_VAR).trim();
				}
		
				rs.close();
				ps.close();
				ps = null;
				rs = null;
				_crSession.put("configurationSet", configSet);
			}
		
			log.debug("> getConfiguration()");
		
		   return configSet;
	} 
	/**
	 * Writes the chosen config set into project_info and refreshes the cached configurationSet
	 * only when at least one row was updated, so a missing CONFIG_SET row leaves the cache as it
	 * was.
	 */
	public void setConfigurationSet(String selectedConfigSet)
		   throws Exception
		{
		   log.debug("< getConfiguraton()");

		   String sql = "UPDATE RD_ROOT.project_info SET CONFIG_VALUE = ? WHERE CONFIG_NAME = ?"; 
		   
		   Connection conn = _crSession.getConnection();
		   PreparedStatement ps = conn.prepareStatement(sql);
		   
		   ps.setString(1,selectedConfigSet);
		   ps.setString(2, "CONFIG_SET");
		   
		   int count = ps.executeUpdate();
		   
		   ps.close();
		   ps = null;
		   
		   if(count>0)
		   {
		   	_crSession.put("configurationSet", selectedConfigSet);
		   }
			   
		   log.debug("> setConfiguration()");
		}
	/**
	 * Writes the report currency into project_info; the cached domesticCurrency session value is
	 * left as it is, so getConfiguration keeps returning its earlier cached value while that key
	 * exists.
	 */
	public void setCurrency(String currency)
		   throws Exception
		{
		   log.debug("< setCurrency()");
		   
		   String sql = "UPDATE RD_ROOT.project_info SET CONFIG_VALUE = ? WHERE CONFIG_NAME = ?"; 
		   
		   Connection conn = _crSession.getConnection();
		   PreparedStatement ps = conn.prepareStatement(sql);
		   
		   ps.setString(1,currency);
		   ps.setString(2, "REPORT_CCY");
		   ps.executeUpdate();
		   ps.close();
		   ps = null;
		      
		   log.debug("> setCurrency()");
		}

	// converts a date string into the localized display format
	public String getNLformattedDate(String toConvertDate)
	{
		Date convertedDate = null;
		SimpleDateFormat sdf = null;
		Locale locale = _crSession.getLocale();
		ResourceBundle rb = _crSession.getRB();
		if (locale == null)
		{
			locale = Locale.getDefault();
		}
		// Date-only output pattern; only the second and third attempts print with it, because the
		// first attempt replaces sdf before formatting.
		sdf = new SimpleDateFormat(rb.getString("date.format.yyyy_MM_dd"), locale);
		try
		{
			// SimpleDateFormat is lenient by default and parse(String) need not consume the whole
			// text, so the first pattern that parses wins and the order of attempts matters.
			convertedDate = new SimpleDateFormat(rb.getString("date.format.ddMMMyy_HH_mm_ss"), locale).parse(toConvertDate);
			sdf = new SimpleDateFormat(rb.getString("date.format.yyyy_MM_dd_HH_mm_ss"), locale);
			return sdf.format(convertedDate);
		}
		catch (ParseException e)
		{}
		try
		{
			convertedDate = new SimpleDateFormat(rb.getString("date.format.MMMdd_yyyy"), locale).parse(toConvertDate);
			return sdf.format(convertedDate);
		}
		catch (ParseException e1)
		{}
		try
		{
			convertedDate = new SimpleDateFormat(rb.getString("date.format.ddMMMyyyy"), locale).parse(toConvertDate);
			return sdf.format(convertedDate);
		}
		catch (ParseException e1)
		{}
		if (convertedDate == null) {
			return toConvertDate;
		}
		String strDate = sdf.format(convertedDate);
		
		return strDate;
	}

	//for config set changes
	
	  public DefaultComboBoxModel getConfigSetListBoxModel() throws
      Exception {
	// Builds the config-set combo model, and the doesEntityExist session flag set by
	// createEntityEnv picks the branch. Without an entity, a fresh model gets no entries, only a
	// selected regulatory context, and is cached and returned. With an entity, the model is
	// refilled on every call from configMap, with the config ids as entries in HashMap iteration
	// order. Its selection is then the session config set or else the map value for the bundle's
	// config.set.crd4 text, trimmed.
	log.debug("< getConfgiSetListBoxModel() ");

	DefaultComboBoxModel  configsetComboBox =  null;
	Map<String,String> configMap = new HashMap<String,String>();
	// check if creditrisk session contains the config set list box model
	
	configsetComboBox = (DefaultComboBoxModel) _crSession.get("wizUserOptsBoxConfigSet");
	
	ResourceBundle rb = _crSession.getRB();
	Boolean doesEntityExist =(Boolean) _crSession.get("doesEntityExist");
	if (configsetComboBox == null) {
	    configsetComboBox = new DefaultComboBoxModel();
	    if(!(doesEntityExist)){
		    String regCtxt = (String)_crSession.get("wizUserOptsRegulatoryContext");
		    
		    // A regulatory context already in the session is replaced by the bundle default as the
		    // selection; only when none is stored is the user's saved REG_CONTEXT read.
		    if(regCtxt == null){
			    regCtxt = select(UserOptionsManager.WHERE_VAL_REG_CONTEXT, _crSession.getSecurityManager().getLoggedInUserName());
			}
		    else{
			    regCtxt =(String)rb.getString("config.set.crd4");
			}
		    configsetComboBox.setSelectedItem(regCtxt);
		    // Written back as FALSE, so later calls return the cached model in this state until
		    // createEntityEnv sets the flag to TRUE.
		    _crSession.put("doesEntityExist", Boolean.FALSE);
		    _crSession.put("wizUserOptsBoxConfigSet", configsetComboBox);
		    log.debug("> getConfgiSetListBoxModel() ");
		    return configsetComboBox;
		}
	    }
	if(doesEntityExist){
		configMap = (Map<String,String>)_crSession.get("configMap");
		// Reloads from static.CONFIGURATION when no map is cached, or when the cached map holds
		// only the bundle default key mapped to the same text ignoring case, such as a map of X to
		// x with X being that default; any other cached map is reused.
		if(configMap == null || ((configMap.containsKey((String)rb.getString("config.set.crd4")) && configMap.size() == 1) && configMap.get((String)rb.getString("config.set.crd4")).equalsIgnoreCase((String)rb.getString("config.set.crd4")))){
	
			_crSession.remove("configMap");
			configMap = getConfigFrmDataSet();
						
			
		}
		
	    // Cleared first so the cached model does not pile up duplicate entries across calls.
	    configsetComboBox.removeAllElements();

	    for (Map.Entry<String, String> entry : configMap.entrySet())
	    {

		// Also overwrites the instance fields, which end up holding whichever entry the iteration
		// visited last.
		configId = entry.getKey();
		regulatoryContext = entry.getValue();
		configsetComboBox.addElement(configId);
	    }


	    String selectedConfigSet = null;
	    // should exist only when user moves back and forth between dialog screens

	    selectedConfigSet = (String) _crSession.get("wizUserOptsConfigSet");
	    if (selectedConfigSet == null) {
		// Uses the bundle default text as a config id and selects the regulatory context mapped to
		// it.
		selectedConfigSet = configMap.get(rb.getObject("config.set.crd4"));
	    }
	     // set selected item
	   
	    configsetComboBox.setSelectedItem(selectedConfigSet.trim());
  
	    // save this
	    
	    _crSession.put("configMap", configMap);
	  	
	}
	
	_crSession.put("wizUserOptsBoxConfigSet", configsetComboBox);

log.debug("> getConfgiSetListBoxModel() ");

return configsetComboBox;
}

 
	/**
	 * Stores the chosen config id together with the regulatory context that the cached configMap
	 * gives for it, matching the key exactly. With a map of C1 to R1, choosing C1 stores R1, while
	 * an id absent from the map stores a null context. configMap must already be in the session,
	 * which getConfigFrmDataSet puts there.
	 */
	public void setConfigSetSelected(String configSet)
	throws Exception
	{
	
		log.debug("< setConfigSetSelected() :"+configSet);
		
		if (configSet != null)
		{
			//Getting RegulatoryContext value from the Hashmap stored in the crSession
			String RegCtxt=null;
			
			Map<String,String> configMap =(Map<String,String>)_crSession.get("configMap");
	            for (Map.Entry<String, String> entry : configMap.entrySet())
	            {
	                if ((entry.getKey()).equals(configSet))
	                {
	                	RegCtxt=entry.getValue();
	                	log.debug("Selected Config SET:"+configSet+" Regulatory Context :" + RegCtxt);
	                }

	            }
	   
			
			_crSession.put("wizUserOptsRegulatoryContext", RegCtxt);
			_crSession.put("wizUserOptsConfigSet", configSet);
			
		}
		
		
		
		log.debug("> setConfigSetSelected() ");
		
	}
	
	/**
	 * Session config id, or the bundle's config.set.crd4 text when none has been chosen.
	 */
	public String getConfigSetSelected() throws
	Exception {
	log.debug("< getConfigSetSelected() ");
	String selectedConfigSet = (String) _crSession.get("wizUserOptsConfigSet");
	
	if (selectedConfigSet == null) {
		selectedConfigSet = (String)_crSession.getRB().getObject("config.set.crd4");
	}

	log.debug("> getConfigSetSelected() ");

	return selectedConfigSet;
}
	
	/**
	 * Session regulatory context, or the same bundle text when none is stored.
	 */
	public String getRegCtxtSelected() throws
	Exception {
	log.debug("< getRegCtxtSelected() ");

	String selectedRegCtxt = 	(String) _crSession.get("wizUserOptsRegulatoryContext");
	if(selectedRegCtxt == null)
	{
		if(selectedRegCtxt == null){
		selectedRegCtxt = (String) _crSession.getRB().getObject("config.set.crd4");
		}
	}      
	
	log.debug("> getRegCtxtSelected() ");

	return selectedRegCtxt;
}
	
	/**
	 * Refreshes the config-set model. When the system group's environment exists, it also looks up
	 * the currency for the selected config set and entity, using the system group when no entity
	 * is chosen, and writes it to project_info as REPORT_CCY.
	 */
	public void updateConfigSetListBoxModel() throws
	Exception {
	log.debug("< updateConfigSetListBoxModel() ");

	DefaultComboBoxModel ConfigSetListBox = this.getConfigSetListBoxModel();
	
	String entity = this.getEntitySelected();
	String configSet = (String)_crSession.getRB().getObject("config.set.crd4");
	String currency=UserOptionsManager.DEFAULT_CURRENCY;
	SecurityManager securityManager = _crSession.getSecurityManager();

	// if null, then default needs to be used
	if (entity == null)
	{
		entity = securityManager.getSystemGroupName();
	}

	// Checks the system group's environment, not that of the selected entity.
	if (doesEntityEnvExist(securityManager.getSystemGroupName())){
	         	 
		configSet = this.getConfigSetSelected();

		currency = selectCurrrency(entity,configSet);    //Select the currency for the Config Set selected in the dialog 
					
		this.setCurrency(currency);						
	}
	
	// Selects the session config id, or the bundle default, in the refreshed model.
	ConfigSetListBox.setSelectedItem(this.getConfigSetSelected());
			
	_crSession.put("wizUserOptsBoxConfigSet", ConfigSetListBox);
	log.debug("> updateConfigSetListBoxModel() ");
	}
	/**
	 * Config-set save-as-default checkbox, created unchecked on first use with form name
	 * configsetSaveAsDefault and cached in the session.
	 */
	public CheckBox getSaveAsDefaultConfigSetCheckBox()
		throws Exception
	{
		log.debug("< getSaveAsDefaultConfigSetCheckBox() ");

		CheckBox checkBox = null;

		checkBox = (CheckBox) _crSession.get("wizUserOptsBoxSaveAsDefaultConfigSet");

		if (checkBox == null)
		{
			checkBox = new CheckBox();
			checkBox.setName("configsetSaveAsDefault");
			checkBox.setText("");  // should be something localized
			checkBox.setValue("yes");
			checkBox.setUncheckedValue("no");
			checkBox.setSubmitUncheckedValue(true);
			checkBox.setSelected(false);

			_crSession.put("wizUserOptsBoxSaveAsDefaultConfigSet", checkBox);
		}

		log.debug("> getSaveAsDefaultConfigSetCheckBox() ");

		return checkBox; 
	}
	/**
	 * Reports whether the config-set checkbox is checked, creating it unchecked if absent.
	 */
	public boolean getSaveAsDefaultConfigSetSelected()
	throws Exception
{
	log.debug("< getSaveAsDefaultConfigSetSelected() ");

	boolean retVal = false;

	CheckBox box = getSaveAsDefaultConfigSetCheckBox();

	if (box.getSelected())
	{
		log.debug("returning true");

		retVal = true;
	}
	else
	{
		log.debug("returning false");

		retVal = false;
	}

	log.debug("> getSaveAsDefaultConfigSetSelected() ");

	return retVal;
}
  /**
   * Changes the cached config-set checkbox in place.
   */
  public void setSaveAsDefaultConfigSetSelected(boolean saveAsDefault)
	throws Exception 
{
	log.debug("< setSaveAsDefaultConfigSetSelected() ");
	
	CheckBox box = getSaveAsDefaultConfigSetCheckBox();
	
	box.setSelected(saveAsDefault);
	
	log.debug("> setSaveAsDefaultConfigSetSelected() ");
}

  /**
   * Presence check; when it is true, setupUserDisplayPreferences takes both config set and
   * regulatory context from the session.
   */
  public boolean isConfigSetSelected()
	throws Exception
		{
			log.debug("< isConfigSetSelected() ");
	
			boolean retVal = false;
	
			String selectedconfigset = (String) _crSession.get("wizUserOptsConfigSet");
	
			log.debug("selectedconfigset = " + selectedconfigset);
	
			if (selectedconfigset != null)
			{
				retVal = true;
			}
	
			log.debug("> isConfigSetSelected() ");
	
			return retVal;
		}
	
/**
 * Loads every row of static.CONFIGURATION into a map from trimmed config id to trimmed regulatory
 * context, with a repeated id keeping the last row read, and publishes the map under configMap.
 * Errors are printed and swallowed, so the caller gets the rows read before the failure, possibly
 * none, and the session map is not replaced in that case.
 */
public Map<String, String> getConfigFrmDataSet() throws Exception
	{
		log.debug("< getConfigFrmDataSet()");
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		Map<String, String> configMap = new HashMap<String, String>();
		String strSelectClause = "SELECT " +UserOptionsManager.REGULATORY_CONTEXT 
				  + "," + UserOptionsManager.CONFIGURATION_ID + " from static.CONFIGURATION"; 
		try{
		Connection conn = _crSession.getConnection();
		ps = conn.prepareStatement(strSelectClause);
	    rs = ps.executeQuery();
		
		while (rs.next())
		{
		configId = rs.getString(UserOptionsManager.CONFIGURATION_ID).trim();
		regulatoryContext = rs.getString(UserOptionsManager.REGULATORY_CONTEXT).trim();
		configMap.put(configId,regulatoryContext);
		}
		
		_crSession.put("configMap",configMap);
		
	
		}catch(Exception e)
		{
		e.printStackTrace();
		}
		finally{
		// Closed in finally, so both the normal path and the swallowed-error path release the
		// result set and statement.
		if (rs != null) {
		rs.close();
		}
		if (ps != null) {
		ps.close();
		}
		ps = null;
		rs = null;
		}
		
			log.debug("> getConfigFrmDataSet()");
	
		return configMap;
	}
	
	
/**
 * Reads the currency for one entity and config id from static.Entity_x_configuration. The entity
 * is uppercased before binding, so 'bankA' matches SYSTEM_ID 'BANKA', while the config id must
 * match exactly as given. The last matching row wins and the result is trimmed.
 */
public String selectCurrrency(String whereEntity, String whereConfigSet)
throws Exception{
log.debug("< selectCurrrency()");

String retValStr = null;

String strSelectClause = "SELECT " +UserOptionsManager.CURRENCY 
		+ " from static.Entity_x_configuration"  
		+ " WHERE " + UserOptionsManager.CONFIGURATION_ID+ " = ?"
		+ " AND " + UserOptionsManager.ENTITY + " = ?";


log.debug("> selectCurrrency()" + strSelectClause);

Connection conn = _crSession.getConnection();

PreparedStatement ps = conn.prepareStatement(strSelectClause);

ps.setString(1, whereConfigSet);
ps.setString(2, whereEntity.toUpperCase());

ResultSet rs = ps.executeQuery();

while (rs.next())
{
retValStr = rs.getString(UserOptionsManager.CURRENCY);

}
rs.close();
ps.close();
ps = null;
rs = null;

retValStr = retValStr.trim();

log.debug("CURRENCY FOR  ENTITY :" + whereEntity + "AND CONFIGSET :" + whereConfigSet + " = " + retValStr);

log.debug("> selectCurrrency()");

return retValStr;
}
/**
 * Finds the regulatory context for a config id in the cached configMap. When the map gives none
 * and the system group's environment is missing, the bundle's config.set.crd4 text is returned;
 * when the environment exists, the map is scanned again for an exact key and the result can stay
 * null.
 */
public String getRegCtxtFrmConfigId(String configSet) throws Exception{
	log.debug("< getConfigIdFrmRegCtxt()");
	String regCtxt = null;
	
	Map<String,String> configMap =(Map<String,String>)_crSession.get("configMap");
	if (configMap != null){
	    regCtxt = configMap.get(configSet);
	}
	if(regCtxt == null){
	    SecurityManager securityManager = _crSession.getSecurityManager();
	     if (doesEntityEnvExist(securityManager.getSystemGroupName())){
	     	for (Map.Entry<String, String> entry : configMap.entrySet())
	          {
	              if ((entry.getKey()).equals(configSet))
	              {
	              	regCtxt=entry.getValue();
	              	log.debug("Regulatory Context : "+regCtxt+" Selected Config id :" + entry.getValue());
	              }
	
	          }
	        }
	    else{
	    	regCtxt = (String)_crSession.getRB().getObject("config.set.crd4");
	}
	  
	}
	log.debug("< getConfigIdFrmRegCtxt()");
	return regCtxt;
}
}
