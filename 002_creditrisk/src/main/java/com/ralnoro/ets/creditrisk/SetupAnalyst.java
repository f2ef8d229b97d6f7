/*
 * Creates and verifies a credit-risk working area on a SAS server: a directory per group under a
 * configured groups location, holding master, users and datamart subdirectories, plus a per-user
 * preferences dataset. Two parallel families of methods do this: one built on FileServiceInterface
 * and WorkspaceServiceInterface, and one built on IFileService and IWorkspace. The first family
 * reads paths from metaDataProperties. The second mostly uses Config, though some of its members
 * also read metaDataProperties. Check methods resolve a target directory and compare it
 * recursively against a template tree with checkDataModel; create methods make missing
 * directories, copy template trees with copyData or copyFrom, and submit an ODS template program.
 * metaDataProperties must be set through setMetaDataProperties before most calls, and the first
 * value set stays for the life of the class.
 */
package com.ralnoro.ets.creditrisk;

import com.ralnoro.ets.creditrisk.common.CRMBConstants;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.servlet.tbeans.models.TreeNode;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.LanguageServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.SubmitType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class SetupAnalyst {

	static Logger log = Logger.getLogger(SetupAnalyst.class);

	/**
	 * Assigned only by setEnvironmentProperties; the first non-null value given is kept and later
	 * calls leave it unchanged.
	 */
	private static Properties environmentProperties;
	
	/**
	 * Supplies the criskm.lib.* and criskm.sas.* keys (path separator, groups location, template
	 * locations, preferences location, ODS program) for the FileServiceInterface methods. It is
	 * null until setMetaDataProperties is called, so any getProperty on it before then throws
	 * NullPointerException.
	 */
	private static Properties metaDataProperties;

	/**
	 * Checks if the user environment exists for the specific user.
	 * 
	 * @param fs
	 * @param userName
	 * @param groupName
	 * @return
	 * @throws Exception
	 */
	public static boolean checkUserEnv(FileServiceInterface fs,
			String userName, String groupName) throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.checkUserEnv()...START");
		boolean userEnvChecked=false;
		// Lowercasing happens before formatUserName, so the directory name is the lowercase form
		// with any "@saspw" suffix cut off; a null userName fails here with NullPointerException.
		userName = userName.toLowerCase();
		userName=formatUserName(userName);
		groupName = groupName.toLowerCase();
		log.debug("user name = " + userName + "; group name = " + groupName);
		boolean retVal = false;
		boolean userDirExists = false;
		boolean userAutoexecExists = false;
		boolean userDataExists = false;
		// The user's data is compared against the template only when the user directory was found;
		// otherwise userDataExists stays false and no listing of the missing directory is
		// attempted.
		userDirExists = existingUserDir(fs, userName, groupName);
		if (userDirExists) {
			userDataExists = existingUserData(fs, userName, groupName);
		}
		// Both parts must hold: a present directory that lacks one template file or subdirectory
		// still yields false, which callers such as createUserEnv read as a cue to copy the
		// template again.
		userEnvChecked=userDirExists && userDataExists;
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.checkUserEnv()...END with userEnvChecked "+userEnvChecked);
		return userEnvChecked;
	}

	/**
	 * Checks if the user environment exists for the specific user.
	 * 
	 * @param fs
	 * @param userName
	 * @param groupName
	 * @return
	 * @throws Exception
	 */
	public static boolean checkUserEnv(IFileService fs,
			String userName, String groupName) throws Exception {
		log.debug("< checkUserEnv()");
		// Unlike the FileServiceInterface overload, the name here is only lowercased and not
		// passed through formatUserName, so a name like "JDoe@saspw" is looked up as "jdoe@saspw".
		userName = userName.toLowerCase();
		groupName = groupName.toLowerCase();
		log.debug("user name = " + userName + "; group name = " + groupName);
		boolean retVal = false;
		boolean userDirExists = false;
		boolean userAutoexecExists = false;
		boolean userDataExists = false;
		userDirExists = existingUserDir(fs, userName, groupName);
		
		if (userDirExists) {
			userDataExists = existingUserData(fs, userName, groupName);
		}
		// True only when the directory exists and checkDataModel found each template entry inside
		// it.
		retVal = userDirExists && userDataExists;
		if (retVal) {
			log.debug("user env exists");
		} else {
			log.debug("user env does not exist");
		}
		log.debug("> checkUserEnv()");
		return retVal;
	}

	/**
	 * Checks if the user preference file exists or not.
	 * 
	 * @param fs
	 * @param userName
	 * @return
	 * @throws Exception
	 */
	public static boolean checkUserPrefs(IFileService fs,
			String userName) throws Exception {
		log.debug("< checkUserPrefs()");
		boolean retVal = false;
		userName = userName.toLowerCase();
		userName=formatUserName(userName);
		log.debug("user name = " + userName);
		// Paths for this overload come from Config rather than metaDataProperties, so both sources
		// must agree on the preferences location for the two overloads to see the same file.
		String pathSep = Config.get("criskm.lib.pathsep");
		String usrPrefsDir = Config.get("criskm.lib.usrprefs.location");
		// For "John.Doe@saspw" the name becomes "john.doe@saspw", then "john.doe" once the suffix
		// is cut, and, if the special-character pattern matches, "johndoe", giving the file name
		// "user_prefs_johndoe.sas7bdat".
		String userPrefsFileName = "user_prefs_" + userName + ".sas7bdat";

		// The preferences file sits directly in the shared preferences location, not under any
		// group, so one file serves a user across all groups.
		if (IomFileService.fileExists(fs, usrPrefsDir, userPrefsFileName)) {
			retVal = true;
		}
		if (retVal) {
			log.debug("user prefs data exists");
		} else {
			log.debug("user prefs data does not exist");
		}
		log.debug("> checkUserPrefs()");
		return retVal;
	}

	/**
	 * To check if the user preference file exists or not.
	 * 
	 * @param fs
	 * @param userName
	 * @return
	 * @throws Exception
	 */
	public static boolean checkUserPrefs(FileServiceInterface fs,
			String userName) throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.checkUserPrefs()...START for userName"+userName);
		
		boolean retVal = false;
		userName = userName.toLowerCase();
		userName=formatUserName(userName);
		log.debug("user name = " + userName);

		// Both values come from metaDataProperties, so setMetaDataProperties must have been called
		// first or this line throws NullPointerException.
		String pathSep = metaDataProperties.getProperty("criskm.lib.pathsep");
		String usrPrefsDir = metaDataProperties.getProperty("criskm.lib.usrprefs.location");
		log.debug("SetupAnalyst.checkUserPrefs(fs, userName)..pathSep="+pathSep+" and  usrPrefsDir"+usrPrefsDir);
		String userPrefsFileName = "user_prefs_" + userName + ".sas7bdat";
		// Only the existence of the named file is tested; its contents are not compared against
		// the template.
		retVal = IomFileService.fileExists(fs, usrPrefsDir, userPrefsFileName);
		
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.checkUserPrefs()...END retVal="+retVal);
		return retVal;
	}
	
	/**
	 * 
	 * Check if the required group environment setup available for group name provided
	 * 
	 * @param fs
	 * @param groupName
	 * @return
	 * @throws Exception
	 */
	public static boolean checkGroupEnv(FileServiceInterface fs,
			String groupName) throws Exception {
		log.debug("SetupAnalyst.checkGroupEnv() START with groupName="+groupName);
		
		// A null group name is mapped to an empty string instead of throwing, so the lookups below
		// run with an empty group segment.
		groupName = groupName != null ? groupName.toLowerCase() : "" ;
		log.debug("group name = " + groupName);
		
		boolean groupEnvExist = false;
		boolean groupDirExists = false;
		boolean masterDataExists = false;

		// The group directory is looked for directly under criskm.lib.groups.location by its
		// lowercased name.
		groupDirExists = existingGroupDir(fs, groupName);
		
		if (groupDirExists) {
			// Master data is checked only once the group directory is known to exist; otherwise
			// masterDataExists stays false and the method returns false.
			masterDataExists = existingMasterData(fs, groupName);
		}

		groupEnvExist = groupDirExists && masterDataExists;

		log.debug("SetupAnalyst.checkGroupEnv() END with groupEnvExist="+groupEnvExist);

		return groupEnvExist;
	}
	/**
	 * Checks if the group environment exist for a specific group or not.
	 * 
	 * @param fs
	 * @param groupName
	 * @return
	 * @throws Exception
	 */
	@Deprecated
	public static boolean checkGroupEnv(IFileService fs,
			String groupName) throws Exception {
		log.debug("< checkGroupEnv()");
		// Unlike the FileServiceInterface overload, a null group name throws NullPointerException
		// here.
		groupName = groupName.toLowerCase();
		log.debug("group name = " + groupName);
		boolean retVal = false;

		boolean groupDirExists = false;
		boolean masterDataExists = false;

		// Same two-step test as the other overload: the group directory must exist before its
		// master directory is compared with the user template.
		groupDirExists = existingGroupDir(fs, groupName);
		if (groupDirExists) {
			masterDataExists = existingMasterData(fs, groupName);
		}

		retVal = groupDirExists && masterDataExists;

		if (retVal) {
			log.debug("group env exists");
		} else {
			log.debug("group env does not exist");
		}
		log.debug("> checkGroupEnv()");

		return retVal;
	}

	/**
	 * to create the user directory and user data if they are missing
	 * 
	 * @param workspace
	 * @param userName
	 * @param groupName
	 * @throws Exception
	 */
	@Deprecated
	public static void createUserEnv(IWorkspace workspace, String userName,
			String groupName) throws Exception {
		log.debug("< createUserEnv()");

		// All file operations below go through the workspace's file service; the workspace must be
		// open when this is called.
		IFileService fs = workspace.FileService();
		userName = userName.toLowerCase();
		groupName = groupName.toLowerCase();
		log.debug("user name = " + userName + "; group name = " + groupName);
		boolean userDirExists = false;
		boolean userDataExists = false;
		
		// Each step runs only when its own check fails, so repeating the call on a complete
		// environment changes nothing.
		userDirExists = existingUserDir(fs, userName, groupName);
		if (!userDirExists) {
			log.debug("user directory doesn't exist - creating.");
			createUserDir(fs, userName, groupName);
		}
		
		// The data check comes after the directory step, so a directory created just above is seen
		// as empty and receives a full template copy.
		userDataExists = existingUserData(fs, userName, groupName);
		if (!userDataExists) {
			log.debug("user data doesn't exist - creating.");
			copyUserData(fs, userName, groupName);
		}
		
		log.debug("> createUserEnv()");
	}
	
	public static boolean createUserEnv(WorkspaceServiceInterface workspace, String userName, String groupName) throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.createUserEnv()...START userName="+userName+" groupName="+groupName);
		boolean userEnvCreated=false;
		// The file service obtained here is reused for every check and copy in this method.
		FileServiceInterface fs = workspace.getFileService();
		userName = userName.toLowerCase();
		// The formatted name is the one used for the directory, so it matches what
		// checkUserEnv(FileServiceInterface) looks for.
		userName=formatUserName(userName);
		groupName = groupName.toLowerCase();
		log.debug("SetupAnalyst.createUserEnv()...user name = " + userName + "; group name = " + groupName);
		boolean userDirExists = false;
		boolean userDataExists = false;
		
		userDirExists = existingUserDir(fs, userName, groupName);
		if (!userDirExists) {
			log.warn("SetupAnalyst.createUserEnv()...user directory doesn't exist - creating.");
			// createUserDir also creates the group's users directory when it is missing, so this
			// works even if the group was created without one.
			createUserDir(fs, userName, groupName);
		}
		
		// When checkDataModel reports any template file or subdirectory missing, copyUserData
		// copies the whole template tree, not only the missing entries.
		userDataExists = existingUserData(fs, userName, groupName);
		if (!userDataExists) {
			log.warn("SetupAnalyst.createUserEnv()...user data doesn't exist - creating.");
			copyUserData(fs, userName, groupName);
		}
		// The method returns true whenever it finishes; a failed creation or copy reaches the
		// caller as an exception rather than a false result.
		userEnvCreated=true;
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.createUserEnv()...END");
		return userEnvCreated;
	}

	/**
	 * to create group and corresponding user
	 * 
	 * @param workspace
	 * @param userName
	 * @param groupName
	 * @throws Exception
	 */
	
	public static boolean createGroupEnv1(WorkspaceServiceInterface workspace, String userName, String groupName) throws Exception {
		boolean entityEnvCreated=false;
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.createGroupEnv()...START");
		// The checks below use groupName as passed, while creation uses its lowercase form, so a
		// mixed-case name is checked and created under different spellings.
		FileServiceInterface fs = workspace.getFileService();
		log.debug("user name = " + userName + "; group name = " + groupName);
		boolean userDirExists = false;
		boolean groupDirExists = false;

		groupDirExists = existingGroupDir(fs, groupName);
		// A new group gets its directory tree first, then the group template copied into it, and
		// then the ODS templates are loaded through the workspace's language service; the copy
		// depends on the directories already existing.
		if (!groupDirExists) {
			log.debug("SetupAnalyst.createGroupEnv()group directory doesn't exist - creating.");
			createGroupDirs(fs, groupName.toLowerCase());
			copyGroupData(fs, groupName.toLowerCase());
			createODSTemplates(workspace);
		}
		// The variable named userDirExists holds the master-data result here and is reused for the
		// user-directory check below.
		userDirExists = existingMasterData(fs, groupName);
		if (!userDirExists) {
			log.debug("SetupAnalyst.createGroupEnv()master data doesn't exist - creating.");
			copyMasterData(fs, groupName);
		}
		// When the user directory is missing, only the user's preferences file is copied; the user
		// directory itself is not created by this method.
		userDirExists = existingUserDir(fs, userName, groupName);
		if (!userDirExists) {
			log.debug("SetupAnalyst.createGroupEnv()user directory doesn't exist - creating.");
			copyUserPrefsData(fs, userName);
		}
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.createGroupEnv()...END");
		entityEnvCreated=true;
		return entityEnvCreated;

	}
	
	/**
	 * to create group and corresponding user
	 * 
	 * @param workspace
	 * @param userName
	 * @param groupName
	 * @throws Exception
	 */
	
	public static boolean createGroupEnv(WorkspaceServiceInterface workspace, String userName, String groupName) throws Exception {
		boolean groupCreated=false;
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.createGroupEnv()...START userName="+userName+" groupName="+groupName);
		FileServiceInterface fs = workspace.getFileService();
		log.debug("user name = " + userName + "; group name = " + groupName);
		boolean userDirExists = false;
		boolean groupDirExists = false;

		// The group name is lowercased for the existence check as well as for creation, so both
		// refer to the same directory.
		groupDirExists = existingGroupDir(fs, groupName.toLowerCase());
		if (!groupDirExists) {
			log.debug("SetupAnalyst.createGroupEnv()group directory="+groupName+" doesn't exist - creating.");
			createGroupDirs(fs, groupName.toLowerCase());
			copyGroupData(fs, groupName.toLowerCase());
			createODSTemplates(workspace);
		}
		// existingMasterData lowercases the name itself through getMasterUserDirFullPath, so
		// passing groupName unchanged resolves the same master directory.
		userDirExists = existingMasterData(fs, groupName);
		if (!userDirExists) {
			log.debug("SetupAnalyst.createGroupEnv()master data for"+groupName+" doesn't exist - creating.");
			copyMasterData(fs, groupName);
		}
		// The user name is lowercased and formatted the same way as in createUserEnv, so this
		// check looks at the directory that createUserEnv would create.
		userDirExists = existingUserDir(fs, formatUserName(userName.toLowerCase()), groupName.toLowerCase());
		if (!userDirExists) {
			log.debug("SetupAnalyst.createGroupEnv()user directory "+userName+" for "+groupName+" doesn't exist - creating.");
			// copyUserPrefsData formats the name itself, so the preferences file is named after
			// the same formatted user as the directory checked above.
			copyUserPrefsData(fs, userName);
		}
		groupCreated=true;
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.createGroupEnv()...END with groupCreated="+groupCreated);
		return groupCreated;

	}

	public static void createGroupEnv(IWorkspace workspace, String userName,
			String groupName) throws Exception {
		log.debug("< createGroupEnv()");
		userName = userName.toLowerCase();
		groupName = groupName.toLowerCase();
		IFileService fs = workspace.FileService();
		userName = userName.toLowerCase();
		groupName = groupName.toLowerCase();
		log.debug("user name = " + userName + "; group name = " + groupName);
		boolean userDirExists = false;
		boolean groupDirExists = false;

		// Same order as the WorkspaceServiceInterface overload: directories, group template, ODS
		// templates, then master data, then the user's preferences file.
		groupDirExists = existingGroupDir(fs, groupName);
		if (!groupDirExists) {
			log.debug("group directory doesn't exist - creating.");
			createGroupDirs(fs, groupName.toLowerCase());
			copyGroupData(fs, groupName.toLowerCase());
			// Uses the IWorkspace form of createODSTemplates, which reads the program name through
			// Config instead of metaDataProperties.
			createODSTemplates(workspace);
		}
		userDirExists = existingMasterData(fs, groupName);
		if (!userDirExists) {
			log.debug("master data doesn't exist - creating.");
			copyMasterData(fs, groupName);
		}
		userDirExists = existingUserDir(fs, userName, groupName);
		if (!userDirExists) {
			log.debug("user directory doesn't exist - creating.");
			copyUserPrefsData(fs, userName);
		}
		log.debug("> createGroupEnv()");
	}

	public static String getUserDirFullPath(IFileService fs,
			String userName, String groupName) {
		log.debug("< getUserDirFullPath() ");
		String usersDir = null;
		userName = userName.toLowerCase();
		groupName = groupName.toLowerCase();
		// The separator comes from metaDataProperties while getGroupDirFullPath(IFileService)
		// reads Config, so both sources must hold the same separator.
		String pathSep = metaDataProperties.getProperty("criskm.lib.pathsep");
		String groupDir = getGroupDirFullPath(fs, groupName);

		// Separators are appended only when missing, so a location configured with or without a
		// trailing separator gives the same result.
		if (!groupDir.endsWith(pathSep)) {
			groupDir = groupDir + pathSep;
		}
		usersDir = groupDir + "users";
		if (!usersDir.endsWith(pathSep)) {
			usersDir = usersDir + pathSep;
		}
		// With groups location "/data/groups", separator "/", group "Risk" and user "JDoe" the
		// result is "/data/groups/risk/users/jdoe", with no trailing separator.
		usersDir = usersDir + userName;
		log.debug("user dir full path = " + usersDir);
		log.debug("> getUserDirFullPath() ");
		return usersDir;
	}

	public static String getUserDirFullPath(FileServiceInterface fs,
			String userName, String groupName) {
		log.debug("SetupAnalyst.getUserDirFullPath() START");
		String usersDir = null;
		userName = userName.toLowerCase();
		groupName = groupName.toLowerCase();
		String pathSep = metaDataProperties.getProperty("criskm.lib.pathsep");
		log.debug("SetupAnalyst.getUserDirFullPath() pathSep="+pathSep);
		// The group path is built from metaDataProperties alone; the file service argument is
		// passed on but not used to resolve it.
		String groupDir = getGroupDirFullPath(fs, groupName);
		if (!groupDir.endsWith(pathSep)) {
			groupDir = groupDir + pathSep;
		}
		usersDir = groupDir + "users";
		if (!usersDir.endsWith(pathSep)) {
			usersDir = usersDir + pathSep;
		}
		// The user name is lowercased but not formatted here, so callers that need the "@saspw"
		// suffix removed must call formatUserName first.
		usersDir = usersDir + userName;
		log.debug("SetupAnalyst.getUserDirFullPath()  user dir full path = " + usersDir);
		return usersDir;
	}

	public static String getMasterUserDirFullPath(FileServiceInterface fs,
			String groupName) {
		log.debug("SetupAnalyst.getMasterUserDirFullPath() START");
		String masterDir = null;
		groupName = groupName.toLowerCase();
		String pathSep = metaDataProperties.getProperty("criskm.lib.pathsep");
		// With groups location "/data/groups" and group "Risk" this yields
		// "/data/groups/risk/master".
		String groupDir = getGroupDirFullPath(fs, groupName);
		if (!groupDir.endsWith(pathSep)) {
			groupDir = groupDir + pathSep;
		}
		masterDir = groupDir + "master";
		log.debug("SetupAnalyst.getMasterUserDirFullPath() END with path = " + masterDir);
		return masterDir;
	}

	public static String getMasterUserDirFullPath(IFileService fs,
			String groupName) {
		log.debug("< getMasterUserDirFullPath() ");
		String masterDir = null;
		groupName = groupName.toLowerCase();
		String pathSep = Config.get("criskm.lib.pathsep");
		// Config is the source for both the separator and, through
		// getGroupDirFullPath(IFileService), the groups location.
		String groupDir = getGroupDirFullPath(fs, groupName);
		if (!groupDir.endsWith(pathSep)) {
			groupDir = groupDir + pathSep;
		}
		masterDir = groupDir + "master";
		log.debug("master dir full path = " + masterDir);
		log.debug("> getMasterUserDirFullPath() ");
		return masterDir;
	}
	/**
	 * Needs no file service because the path is built purely from configuration; "/data/groups"
	 * and "Risk" give "/data/groups/risk".
	 */
	public static String getGroupDirFullPath(String groupName) {
		log.debug("SetupAnalyst.getGroupDirFullPath() START");
		groupName = groupName.toLowerCase();
		String pathSep = metaDataProperties.getProperty("criskm.lib.pathsep");
		String groupDir = metaDataProperties.getProperty("criskm.lib.groups.location");
		// A location of "/data/groups/" is left as is and "/data/groups" gains one separator, so
		// the group name never follows a doubled or missing separator.
		if (!groupDir.endsWith(pathSep)) {
			groupDir = groupDir + pathSep;
		}
		groupDir = groupDir + groupName;
		log.debug("SetupAnalyst.getGroupDirFullPath() END group dir full path = " + groupDir);
		return groupDir;
	}
	public static String getGroupDirFullPath(FileServiceInterface fs,
			String groupName) {
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.getGroupDirFullPath(FileServiceInterface, groupName)...START");
		groupName = groupName.toLowerCase();
		String pathSep = metaDataProperties.getProperty("criskm.lib.pathsep");
		// A missing criskm.lib.groups.location key leaves groupDir null and the endsWith call
		// below throws NullPointerException.
		String groupDir = metaDataProperties.getProperty("criskm.lib.groups.location");
		
		log.debug("SetupAnalyst.getGroupDirFullPath() groupDir="+groupDir);
		if (!groupDir.endsWith(pathSep)) {
			groupDir = groupDir + pathSep;
		}
		groupDir = groupDir + groupName;
		log.debug("group dir full path = " + groupDir);
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.getGroupDirFullPath()...END");		
		return groupDir;
	}
		
	public static String getGroupDirFullPath(IFileService fs,
			String groupName) {
		log.debug("< getGroupDirFullPath() ");
		groupName = groupName.toLowerCase();
		String pathSep = Config.get("criskm.lib.pathsep");
		// This overload reads both values from Config, independent of metaDataProperties.
		String groupDir = Config.get("criskm.lib.groups.location");
		if (!groupDir.endsWith(pathSep)) {
			groupDir = groupDir + pathSep;
		}
		groupDir = groupDir + groupName;
		log.debug("group dir full path = " + groupDir);
		log.debug("> getGroupDirFullPath() ");
		return groupDir;
	}

	public static void copyUserPrefsData(IFileService fs, String userName)
			throws Exception {
		log.debug("< copyUserPrefsData() ");
		userName = userName.toLowerCase();
		// The user name is lowercased and formatted before it becomes part of the target file
		// name, matching the name checkUserPrefs looks for.
		userName=formatUserName(userName);
		log.debug("user name = " + userName);
		String pathSep = Config.get("criskm.lib.pathsep");
		String fromUserPrefsDir = Config
				.get("criskm.lib.template.usrprefs.location");
		String toUserPrefsDir = Config.get("criskm.lib.usrprefs.location");
		// Source and target are joined with the separator without checking for an existing
		// trailing one, unlike the directory-path builders above.
		String fromUserPrefsFile = fromUserPrefsDir + pathSep + "user_prefs"
				+ ".sas7bdat";
		String toUserPrefsFile = toUserPrefsDir + pathSep + "user_prefs" + "_"
				+ userName + ".sas7bdat";
		log.debug("fromUserPrefsFile = " + fromUserPrefsFile);
		log.debug("toUserPrefsFile = " + toUserPrefsFile);
		// With user "JDoe@saspw" the template "user_prefs.sas7bdat" is copied to
		// "user_prefs_jdoe.sas7bdat" in the preferences location.
		IomFileService.copyFile(fs, fromUserPrefsFile, toUserPrefsFile);
		log.debug("> copyUserPrefsData() ");
	}
	
	public static void copyUserPrefsData(FileServiceInterface fs, String userName) throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.copyUserPrefsData()...START");     
		userName = userName.toLowerCase();
		userName=formatUserName(userName);
		log.debug("user name = " + userName);
		String pathSep = metaDataProperties.getProperty("criskm.lib.pathsep");
		String fromUserPrefsDir = metaDataProperties.getProperty("criskm.lib.template.usrprefs.location");
		String toUserPrefsDir = metaDataProperties.getProperty("criskm.lib.usrprefs.location");
		// The template file is the single "user_prefs.sas7bdat" in the template preferences
		// location; only the target name carries the user.
		String fromUserPrefsFile = fromUserPrefsDir + pathSep + "user_prefs"+ ".sas7bdat";
		String toUserPrefsFile = toUserPrefsDir + pathSep + "user_prefs" + "_"+ userName + ".sas7bdat";
		log.debug("SetupAnalyst.copyUserPrefsData() fromUserPrefsFile = " + fromUserPrefsFile);
		log.debug("SetupAnalyst.copyUserPrefsData() toUserPrefsFile = " + toUserPrefsFile);                     
		// The copy goes into the shared preferences location, not into the user's directory under
		// the group.
		IomFileService.copyFile(fs, fromUserPrefsFile, toUserPrefsFile);
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.copyUserPrefsData()...END");
	}
	
	protected static boolean existingUserDir(FileServiceInterface fs,
			String userName, String groupName) {
		// Neither name is lowercased or formatted here; callers must pass the form used when the
		// directory was created.
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.existingUserDir()...START with [userName="+userName+", groupName="+groupName+"] ");
		boolean userDirectoryExists = false;
		String pathSep = metaDataProperties.getProperty("criskm.lib.pathsep");
		String usersDir = metaDataProperties.getProperty("criskm.lib.groups.location");
		if (!usersDir.endsWith(pathSep)) {
			usersDir = usersDir + pathSep;
		}
		// Builds groups location, group name and "users" as the parent, then asks whether a
		// subdirectory named userName exists inside it.
		usersDir = usersDir + groupName;

		if (!usersDir.endsWith(pathSep)) {
			usersDir = usersDir + pathSep;
		}
		usersDir = usersDir + "users";
		
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.existingUserDir() users dir = "+usersDir);
		// Any failure from the file service is logged as a warning and reported as false, so
		// callers treat it the same as a missing directory.
		try {
			userDirectoryExists = IomFileService.directoryExists(fs, usersDir, userName);
		} catch (Exception e) {
			log.warn(e.getMessage());
		}
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.existingUserDir()...END with [userDirectoryExists="+userDirectoryExists+"]");
		return userDirectoryExists;
	}
	
	protected static boolean existingUserDir(IFileService fs,
			String userName, String groupName) {
		log.debug("< existingUserDir() ");
		boolean retVal = false;
		String pathSep = Config.get("criskm.lib.pathsep");
		// Uses Config, whereas the FileServiceInterface overload builds the same path from
		// metaDataProperties.
		String usersDir = Config.get("criskm.lib.groups.location");
		if (!usersDir.endsWith(pathSep)) {
			usersDir = usersDir + pathSep;
		}
		usersDir = usersDir + groupName;

		if (!usersDir.endsWith(pathSep)) {
			usersDir = usersDir + pathSep;
		}
		usersDir = usersDir + "users";
		log.debug("users dir = " + usersDir);
		
		try {
			// Same handling as the other overload: an exception here becomes false rather than
			// reaching the caller.
			if (IomFileService.directoryExists(fs, usersDir, userName)) {
				retVal = true;
			}
		} catch (Exception e) {
			log.warn(e.getMessage());
			retVal = false;
		}
		log.debug("> existingUserDir() ");
		return retVal;
	}
	
	protected static boolean existingGroupDir(FileServiceInterface fs,
			String groupName) throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.existingGroupDir()...START with groupNmae="+groupName);
		boolean groupDirExists = false;
		String pathSep = metaDataProperties.getProperty("criskm.lib.pathsep");
		String groupDir = metaDataProperties.getProperty("criskm.lib.groups.location");
		log.debug("SetupAnalyst.existingGroupDir() groupDir="+groupDir);
		// The group directory is looked for by name directly under the groups location; unlike
		// existingUserDir, failures from the file service propagate to the caller.
		groupDirExists = IomFileService.directoryExists(fs, groupDir, groupName);
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.existingGroupDir()...END with groupDirExists="+groupDirExists);
		return groupDirExists;
	}
	protected static boolean existingGroupDir(IFileService fs, String groupName)
			throws Exception {
		log.debug("< existingGroupDir() ");
		boolean retVal = false;
		// This IFileService overload reads metaDataProperties rather than Config, so it also needs
		// setMetaDataProperties to have been called.
		String pathSep = metaDataProperties.getProperty("criskm.lib.pathsep");
		String groupDir = metaDataProperties.getProperty("criskm.lib.groups.location");
		if (IomFileService.directoryExists(fs, groupDir, groupName)) {
			retVal = true;
		}
		log.debug("> existingGroupDir() ");
		return retVal;
	}

	protected static boolean existingUserData(IFileService fs,
			String userName, String groupName) throws Exception {
		log.debug("< existingUserData() ");
		// The user directory is judged complete when it holds each file and subdirectory of the
		// user template, matched by name only.
		String fromDirName = metaDataProperties.getProperty("criskm.lib.template.usr.location");
		log.debug("SetupAnalyst.existingUserData()");
		String usersDir = getUserDirFullPath(fs, userName, groupName);
		log.debug("fromDirName = " + fromDirName);
		log.debug("usersDir = " + usersDir);
		boolean retVal = checkDataModel(fs, fromDirName, usersDir);
		log.debug("> existingUserData() ");
		return retVal;
	}
	
	protected static boolean existingUserData(FileServiceInterface fs,
			String userName, String groupName) throws Exception {
		log.debug("SetupAnalyst.existingUserData(fs, userName, groupName)..START");
		// The template path is read fresh on each call and passed to checkDataModel as the
		// reference tree.
		String fromDirName = metaDataProperties.getProperty("criskm.lib.template.usr.location");
		log.debug("SetupAnalyst.existingUserData() fromDirName="+fromDirName);
		String usersDir = getUserDirFullPath(fs, userName, groupName);
		log.debug("fromDirName = " + fromDirName);
		log.debug("usersDir = " + usersDir);
		boolean retVal = checkDataModel(fs, fromDirName, usersDir);
		log.debug("SetupAnalyst.existingUserData(fs, userName, groupName)..END retVal="+retVal);
		return retVal;
	}

	protected static boolean existingMasterData(FileServiceInterface fs,
			String groupName) throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.existingMasterData()...START");
		
		boolean masterDataExists = false;
		// The master directory is compared against the same user template used for user
		// directories, not against the preferences template that copyMasterData also copies in.
		String fromDirName = metaDataProperties.getProperty("criskm.lib.template.usr.location");
		String masterDir = getMasterUserDirFullPath(fs, groupName);
		log.debug("fromDirName = " + fromDirName + ",masterDir = " + masterDir);
		// A missing master directory or any missing template entry in it makes this false, which
		// createGroupEnv reads as a cue to copy master data.
		masterDataExists = checkDataModel(fs, fromDirName, masterDir);
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.existingMasterData()...END with masterDataExists="+masterDataExists);
		return masterDataExists;
	}

	protected static boolean existingMasterData(IFileService fs,
			String groupName) throws Exception {
		log.debug("< SetupAnalyst.existingMasterData() ");
		String fromDirName = Config.get("criskm.lib.template.usr.location");
		String masterDir = getMasterUserDirFullPath(fs, groupName);
		log.debug("fromDirName = " + fromDirName);
		log.debug("masterDir = " + masterDir);
		boolean retVal = checkDataModel(fs, fromDirName, masterDir);
		log.debug("> existingMasterData() ");
		return retVal;
	}
	
	protected static String createUserDir(IFileService fs, String userName,
			String groupName) throws Exception {
		log.debug("< createUserDir() ");
		String retVal = null;
		String pathSep = Config.get("criskm.lib.pathsep");
		// This overload assumes the group's users directory already exists; it creates only the
		// user's own directory inside it.
		String usersDir = Config.get("criskm.lib.groups.location");
		if (!usersDir.endsWith(pathSep)) {
			usersDir = usersDir + pathSep;
		}
		usersDir = usersDir + groupName;
		if (!usersDir.endsWith(pathSep)) {
			usersDir = usersDir + pathSep;
		}
		usersDir = usersDir + "users";
		IomFileService.makeDirectory(fs, usersDir, userName);
		log.debug("> createUserDir() ");
		// Returns null because retVal is never assigned; callers learn of failure only through an
		// exception.
		return retVal;
	}
	
	/**
	 *  Creates the user directory under the group's users directory,
	 *  creating the users directory first if it does not exist.
	 *  
	 * @param fs
	 * @param userName
	 * @param groupName
	 * @return
	 * @throws Exception
	 */
	protected static String createUserDir(FileServiceInterface fs, String userName, String groupName) throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.createUserDir()...START with [userName="+userName+", groupName="+groupName+"]");     
		String retVal = null;
		String pathSep = metaDataProperties.getProperty("criskm.lib.pathsep");
		String usersDirPath = metaDataProperties.getProperty("criskm.lib.groups.location");
		if (!usersDirPath.endsWith(pathSep)) {
			usersDirPath = usersDirPath + pathSep;
		}
		usersDirPath = usersDirPath + groupName;
		
		log.debug("SetupAnalyst.createUserDir() Check if USERS directory is present for Group=" + groupName);
		// The users directory is checked first because it may be missing in a group created
		// without it, and the user directory can only be made inside it.
		boolean usersDirectoryExists = IomFileService.directoryExists(fs, usersDirPath, "users");
		log.debug("SetupAnalyst.createUserDir()usersDirectoryExists="+usersDirectoryExists);
		
		
		if (!usersDirectoryExists) {
			IomFileService.makeDirectory(fs, usersDirPath, "users");
		}
		// After groupName was appended the path normally lacks a trailing separator, so one is
		// added before "users".
		if (!usersDirPath.endsWith(pathSep)) {
			usersDirPath = usersDirPath + pathSep;
		}
		usersDirPath = usersDirPath + "users";
		// The user directory is made without an existence check; callers such as createUserEnv
		// check first.
		IomFileService.makeDirectory(fs, usersDirPath, userName);
		
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.createUserDir()...END");
		return retVal;
	}	
	
	/**
	 *  Creates the group directory and its master, users and datamart subdirectories.
	 * @param fs
	 * @param groupName
	 * @throws Exception
	 */
	
	protected static void createGroupDirs(FileServiceInterface fs, String groupName) throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.createGroupDirs()...START");
		String pathSep = metaDataProperties.getProperty("criskm.lib.pathsep");
		String groupDir = metaDataProperties.getProperty("criskm.lib.groups.location");
		
		// The group directory is created before the three subdirectories because they are made
		// inside it.
		IomFileService.makeDirectory(fs, groupDir, groupName);
		if (!groupDir.endsWith(pathSep)) {
			groupDir = groupDir + pathSep;
		}
		// The path is then extended so the subdirectories are created under "<groups>/<group>"
		// rather than under the groups location.
		groupDir = groupDir + groupName;
		
		IomFileService.makeDirectory(fs, groupDir, "master");
		IomFileService.makeDirectory(fs, groupDir, "users");
		// datamart is created here but none of the check methods in this class look for it.
		IomFileService.makeDirectory(fs, groupDir, "datamart");
		
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.createGroupDirs()...END");				
	}

	
	/**
	 *  Creates the group directory and its master, users and datamart subdirectories.
	 * @param fs
	 * @param groupName
	 * @return
	 * @throws Exception
	 */
	
	protected static String createGroupDirs(IFileService fs, String groupName) throws Exception {
		log.debug("< createUserDir() ");
		String retVal = null;
		String pathSep = Config.get("criskm.lib.pathsep");
		// Config supplies the locations here, whereas the FileServiceInterface overload reads
		// metaDataProperties.
		String groupDir = Config.get("criskm.lib.groups.location");

		IomFileService.makeDirectory(fs, groupDir, groupName);

		if (!groupDir.endsWith(pathSep)) {
			groupDir = groupDir + pathSep;
		}
		groupDir = groupDir + groupName;
		IomFileService.makeDirectory(fs, groupDir, "master");
		IomFileService.makeDirectory(fs, groupDir, "users");
		IomFileService.makeDirectory(fs, groupDir, "datamart");
		
		log.debug("> createUserDir() ");
		return retVal;
	}	


	/**
	 * Copies master data
	 * @param fs
	 * @param groupName
	 * @throws Exception
	 */
			
	protected static void copyMasterData(FileServiceInterface fs, String groupName) throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.copyMasterData()...START");
		String fromDirUserTemplate = metaDataProperties.getProperty("criskm.lib.template.usr.location");
			
		String fromDirUserOptsTemplate = metaDataProperties.getProperty("criskm.lib.template.usrprefs.location");
		String pathSep = metaDataProperties.getProperty("criskm.lib.pathsep");
				
		// Both template trees are copied into the same master directory, one after the other, so
		// its contents are the union of the two templates.
		String masterDir = getMasterUserDirFullPath(fs, groupName);
		// The user template goes in first, then the preferences template.
		copyData(fs, fromDirUserTemplate, masterDir);
		copyData(fs, fromDirUserOptsTemplate, masterDir);
	}
	
	protected static void copyMasterData(IFileService fs, String groupName)
	throws Exception {
		log.debug("< copyMasterData() ");
		String fromDirUserTemplate = Config.get("criskm.lib.template.usr.location");
		
		String fromDirUserOptsTemplate = Config
				.get("criskm.lib.template.usrprefs.location");
		
		String pathSep = Config.get("criskm.lib.pathsep");
		
		// getMasterUserDirFullPath lowercases the group name, so the master directory matches the
		// one existingMasterData checks.
		String masterDir = getMasterUserDirFullPath(fs, groupName);
		
		copyFrom(fs, fromDirUserTemplate, masterDir);
		copyFrom(fs, fromDirUserOptsTemplate, masterDir);
		log.debug("> copyMasterData() ");
	}

	protected static void createODSTemplates(WorkspaceServiceInterface workspace) throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.createODSTemplates()...START");
		// A null argument is passed to obtain the workspace's language service; the submitted
		// program runs in that workspace's SAS session.
		LanguageServiceInterface languageService = workspace.getLanguageService(null);
				
		StringBuffer cmd = new StringBuffer();
		String odsLoadProg = metaDataProperties.getProperty("criskm.sas.batch.ods.load");
		// Builds a SAS %inc statement in which !CMHOME is a host environment reference and
		// &pathsep. is a macro variable, so both must be defined in the session. For a program
		// name p.sas this gives %inc "!CMHOME&pathsep.omr&pathsep.Portal&pathsep.p.sas";.
		cmd.append(
				"%inc \""
						+ "!CMHOME&pathsep.omr&pathsep.Portal&pathsep."
						+ odsLoadProg + "\";");
		log.debug("submitting ods template loading program: "+cmd.toString());
		// The statement is wrapped in a SubmitType as one source line and submitted to the
		// language service.
		SubmitType code = new SubmitType();
		code.setSourceLine(cmd.toString());
		languageService.submit(code);
		log.debug("load_ods_templates.sas macro submitted successfully..");
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.createODSTemplates()...END");
	}
	
	protected static void createODSTemplates(IWorkspace workspace)
			throws Exception {
		ILanguageService ils = null;
		ils = workspace.LanguageService();
		StringBuffer cmd = new StringBuffer();
		// The program name is read through Config here rather than from metaDataProperties.
		String odsLoadProg = Config.get("criskm.sas.batch.ods.load", false);
		cmd.append("%inc \"" + "!CMHOME&pathsep.omr&pathsep.Portal&pathsep."
				+ odsLoadProg + "\";");
		log.debug("submitting ods template loading program: " + cmd.toString());
		// Submits the same %inc statement as the WorkspaceServiceInterface overload, passing the
		// string directly.
		ils.Submit(cmd.toString());
	}


	protected static void copyUserPrefsData(IFileService fs, String userName,
			String groupName) throws Exception {
		log.debug("< copyUserPrefsData() ");
		String fromDirUserPrefsTemplate = Config
				.get("criskm.lib.template.usrprefs.location");
		String pathSep = Config.get("criskm.lib.pathsep");
		// Only formatting is applied here; getUserDirFullPath lowercases the result, so the target
		// is the user's normal directory.
		userName=formatUserName(userName);
		String userDir = getUserDirFullPath(fs, userName, groupName);
		// Unlike the two-argument overload, this copies the whole preferences template tree into
		// the user's directory instead of one renamed file.
		copyFrom(fs, fromDirUserPrefsTemplate, userDir);

		log.debug("> copyUserOptsData() ");
	}

	protected static void copyGroupData(FileServiceInterface fs, String groupName)
		throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.copyGroupData()...START");
		String fromDirName = metaDataProperties.getProperty("criskm.lib.template.grp.location");
		String pathSep = metaDataProperties.getProperty("criskm.lib.pathsep");
		// The group template tree is copied into the group root, beside the master, users and
		// datamart directories created by createGroupDirs.
		String groupDir = getGroupDirFullPath(fs, groupName);
		copyData(fs, fromDirName, groupDir);	
		
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.copyGroupData()...END");
	}		
	
	
	protected static void copyGroupData(IFileService fs, String groupName)
			throws Exception {
		
		log.debug("< copyGroupData() ");
		String fromDirName = Config.get("criskm.lib.template.grp.location");
		String pathSep = Config.get("criskm.lib.pathsep");
		String groupDir = getGroupDirFullPath(fs, groupName);
		copyFrom(fs, fromDirName, groupDir);
		
		log.debug("> copyGroupData() ");
	}

	protected static void copyUserData(FileServiceInterface fs, String userName,
			String groupName) throws Exception {
		log.debug("< copyUserData() ");
		String fromDirName = metaDataProperties.getProperty("criskm.lib.template.usr.location");
		
		// The user name is not formatted here; callers pass an already formatted name, as
		// createUserEnv(WorkspaceServiceInterface) does.
		String usersDir = getUserDirFullPath(fs, userName, groupName);
		
		copyData(fs, fromDirName, usersDir);
		log.debug("> copyUserData() ");
	}
	
	protected static void copyUserData(IFileService fs, String userName,
			String groupName) throws Exception {
		log.debug("< copyUserData() ");
		// Config supplies the template location here, whereas the FileServiceInterface overload
		// reads metaDataProperties.
		String fromDirName = Config.get("criskm.lib.template.usr.location");
		String pathSep = Config.get("criskm.lib.pathsep");
		
		String usersDir = getUserDirFullPath(fs, userName, groupName);
		
		copyFrom(fs, fromDirName, usersDir);
		log.debug("> copyUserData() ");
	}

	protected static void copyData(FileServiceInterface fs, String absPathFromDir, String absPathToDir) throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.copyData()...START with [absPathFromDir="+absPathFromDir+", absPathToDir="+absPathToDir+"]");
		ArrayList filesOut = new ArrayList();
		ArrayList dirsOut = new ArrayList();
		String[] fileExt = new String[0];
		// Lists the source directory's immediate files and subdirectories into the two lists;
		// entries are plain names and are joined to the directory paths below.
		IomFileService.listFilesAndDirectories(fs, absPathFromDir, filesOut, dirsOut); 
		
		Iterator filesIter = filesOut.iterator();
		String absPathFromFile = null;
		String absPathToFile = null;
		
		String pathSep = metaDataProperties.getProperty("criskm.lib.pathsep");
		// Separators are normalised only after the listing, so names can be appended directly; the
		// listing itself uses the path as passed.
		if (! absPathFromDir.endsWith(pathSep)) {
			absPathFromDir += pathSep;
		}
		if (! absPathToDir.endsWith(pathSep)) {
			absPathToDir += pathSep;
		}
		log.debug("SetupAnalyst.copyData()...from dir = " + absPathFromDir);
		log.debug("SetupAnalyst.copyData()...to dir = " + absPathToDir);
		String fileName = null;
		// Files are copied first, one by one, keeping their names in the target directory.
		while (filesIter.hasNext()) {
			fileName = (String) filesIter.next();
			absPathFromFile = absPathFromDir + fileName;
			absPathToFile = absPathToDir + fileName;
			log.debug("SetupAnalyst.copyData() [absPathFromFile="+absPathFromFile+"] & [absPathToFile="+absPathToFile+"]");
			IomFileService.copyFile(fs, absPathFromFile, absPathToFile);			
		}
		
		Iterator dirsIter = dirsOut.iterator();
		String dirName = null;
		// Each subdirectory is created in the target and then filled by a recursive call, so a
		// template /t holding a.sas7bdat and sub/b copies /t/a.sas7bdat to /d/a.sas7bdat, makes
		// /d/sub, then copies /t/sub/b to /d/sub/b.
		while (dirsIter.hasNext()) {
			dirName = (String) dirsIter.next();
			log.debug("SetupAnalyst.copyData() [dirName="+dirName+"]");
			// The target subdirectory must exist before the recursive call copies files into it.
			IomFileService.makeDirectory(fs, absPathToDir, dirName);
			copyData(fs, (absPathFromDir + dirName), (absPathToDir + dirName) );
		}
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.copyData()...END");
	}

	protected static void copyFrom(IFileService fs, String absPathFromDir,
			String absPathToDir) throws Exception {
		log.debug("< copyFrom() src :+ " + absPathFromDir + " dest:" + absPathToDir);
		ArrayList filesOut = new ArrayList();
		ArrayList dirsOut = new ArrayList();

		String[] fileExt = new String[0];
		// Uses listFilesInDir on the IFileService, but otherwise walks and copies the tree exactly
		// like copyData.
		IomFileService.listFilesInDir(fs, absPathFromDir, filesOut,
				dirsOut);
		Iterator filesIter = filesOut.iterator();
		String absPathFromFile = null;
		String absPathToFile = null;
		
		// The separator comes from Config here, while copyData reads it from metaDataProperties.
		String pathSep = Config.get("criskm.lib.pathsep");
		if (! absPathFromDir.endsWith(pathSep)) {
			absPathFromDir += pathSep;
		}
		if (! absPathToDir.endsWith(pathSep)) {
			absPathToDir += pathSep;
		}
		log.debug("from dir = " + absPathFromDir);
		log.debug("to dir = " + absPathToDir);
		String fileName = null;
		while (filesIter.hasNext()) {
			fileName = (String) filesIter.next();
			absPathFromFile = absPathFromDir + fileName;
			absPathToFile = absPathToDir + fileName;
			log.debug("abs path from file name " + absPathFromFile);
			log.debug("abs path to file name " + absPathToFile);
			IomFileService.copyFile(fs, absPathFromFile, absPathToFile);
		}
		Iterator dirsIter = dirsOut.iterator();
		String dirName = null;
		TreeNode dirNode = null;
		while (dirsIter.hasNext()) {
			dirName = (String) dirsIter.next();
			log.debug("dir name " + dirName);
			// The target subdirectory is made before recursing, as in copyData, and recursion
			// depth equals the template's nesting depth.
			IomFileService.makeDirectory(fs, absPathToDir, dirName);
			copyFrom(fs, (absPathFromDir + dirName), (absPathToDir + dirName));
		}
		log.debug("> copyFrom()  src :+ " + absPathFromDir + " dest:" + absPathToDir);
	}

	protected static boolean checkDataModel(FileServiceInterface fs, String absPathFromDir,
			String absPathToDir) throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.checkDataModel()...START");
		
		ArrayList filesOut = new ArrayList();
		ArrayList dirsOut = new ArrayList();
		
		String[] fileExt = new String[0];
		// The template directory is listed once; each of its files and subdirectories must exist
		// by the same name in the target, while extra entries in the target are ignored and file
		// contents are never compared.
		IomFileService.listFilesAndDirectories(fs, absPathFromDir, filesOut, dirsOut); 
		Iterator filesIter = filesOut.iterator();
		String absPathFromFile = null;
		String absPathToFile = null;
		boolean filesExist = true;
		boolean dirsExist = true;
		boolean childrenOk = true;
				
		String pathSep = metaDataProperties.getProperty("criskm.lib.pathsep");
		if (! absPathFromDir.endsWith(pathSep)) {
			absPathFromDir += pathSep;
		}
		if (! absPathToDir.endsWith(pathSep)) {
			absPathToDir += pathSep;
		}
		log.debug("SetupAnalyst.checkDataModel() "+"[absPathFromDir="+absPathFromDir+",  absPathToDir="+absPathToDir+"]");
		String fileName = null;
		// The loop stops at the first missing file, so fileName then names that file for the error
		// message; an empty template leaves filesExist true.
		while (filesIter.hasNext() && filesExist) {
			fileName = (String) filesIter.next();
			filesExist = IomFileService.fileExists(fs, absPathToDir, fileName);
		}
		// For a template holding x and y where the target lacks y, filesExist becomes false, y is
		// logged, the directories are still checked, and the method returns false.
		if (!filesExist) {			
			log.error("SetupAnalyst.checkDataModel() filename " + fileName + " doesn't exist in " +absPathToDir+" path");			
		}
		
		Iterator dirsIter = dirsOut.iterator();
		String dirName = null;
		TreeNode dirNode = null;
		// Stops at the first missing subdirectory; those found are checked recursively against the
		// matching template subdirectory.
		while (dirsIter.hasNext() && dirsExist) {
			dirName = (String) dirsIter.next();
			log.debug("SetupAnalyst.checkDataModel()  dir name " + dirName);
			dirsExist = IomFileService.directoryExists(fs, absPathToDir, dirName);
			if (dirsExist) {
				// The recursive call comes before && childrenOk so each existing subdirectory is
				// still checked and logged even after an earlier one failed.
				childrenOk = checkDataModel(fs,	(absPathFromDir + dirName), (absPathToDir + dirName)) && childrenOk;
			}else {
				log.error("SetupAnalyst.checkDataModel() dir name " + dirName	+ " doesn't exist in " +absPathToDir+" path");
			}
		}
	log.debug("com.ralnoro.ets.creditrisk.SetupAnalyst.checkDataModel()...END with [filesExist="+filesExist+", dirsExist="+dirsExist+", childrenOk="+childrenOk+"]");
	// True only when no file, no subdirectory and no nested check came up missing.
	return (filesExist && dirsExist && childrenOk);
	}

	protected static boolean checkDataModel(IFileService fs,
			String absPathFromDir, String absPathToDir) throws Exception {
		log.debug("< checkDataModel() ");
		ArrayList filesOut = new ArrayList();
		ArrayList dirsOut = new ArrayList();

		String[] fileExt = new String[0];
		// Lists through the IFileService, otherwise applying the same rules as the
		// FileServiceInterface overload.
		IomFileService
				.listFilesInDir(fs, absPathFromDir, filesOut, dirsOut);
		Iterator filesIter = filesOut.iterator();
		String absPathFromFile = null;
		String absPathToFile = null;
		boolean filesExist = true;
		boolean dirsExist = true;
		boolean childrenOk = true;
		
		String pathSep = Config.get("criskm.lib.pathsep");
		if (! absPathFromDir.endsWith(pathSep)) {
			absPathFromDir += pathSep;
		}
		if (! absPathToDir.endsWith(pathSep)) {
			absPathToDir += pathSep;
		}
		log.debug("from dir = " + absPathFromDir);
		log.debug("to dir = " + absPathToDir);
		String fileName = null;
		while (filesIter.hasNext() && filesExist) {
			fileName = (String) filesIter.next();
			log.debug("file name " + fileName);
			filesExist = IomFileService.fileExists(fs, absPathToDir, fileName);
		}
		if (!filesExist) {
			log.debug("filename " + fileName + " doesn't exist");
		}
		Iterator dirsIter = dirsOut.iterator();
		String dirName = null;
		TreeNode dirNode = null;
		// As in the other overload, the recursion runs before combining with childrenOk so no
		// existing subdirectory is skipped.
		while (dirsIter.hasNext() && dirsExist) {
			dirName = (String) dirsIter.next();
			log.debug("dir name " + dirName);
			dirsExist = IomFileService.directoryExists(fs, absPathToDir,
					dirName);
			if (dirsExist) {
				childrenOk = checkDataModel(fs, (absPathFromDir + dirName),
						(absPathToDir + dirName)) && childrenOk;
			}
		}
		// dirName holds the first missing subdirectory at this point, since the loop stops right
		// after it.
		if (!dirsExist) {
			log.debug("dir name " + dirName + " doesn't exist");
		}

		log.debug("> checkDataModel() ");
		return (filesExist && dirsExist && childrenOk);
	}

	private static SASSession createIOMSession() throws Exception {
		log.debug("< createIOMSessionPrivate()");
		// Host and port come from Config; Integer.valueOf throws NumberFormatException if the port
		// is not numeric.
		String iomHost = Config.getIOMHost();
		String iomPort = Config.getIOMPort();
		// The session is built with the host, port and three fixed arguments; credentials are
		// applied separately below.
		SASSession iomSession = new SASSession(iomHost, Integer
				.valueOf(iomPort), "main",
				"master", "sasadm");

		String uid = Config.getPrivUserID();
		String pwd = Config.getPrivPassword();
		// Each credential is set only when Config returns a non-null value, so a missing one
		// leaves the session's own setting unchanged.
		if (uid != null) {
			iomSession.setUsername(uid);
		}
		if (pwd != null) {
			iomSession.setPassword(pwd);
		}

		log.debug("> createIOMSessionPrivate()");
		return iomSession;
	}

	public static void setEnvironmentProperties(Properties envProperties) {
		// Only the first non-null value is kept; a null argument while unset leaves the field null
		// so a later call can still set it.
		if(environmentProperties == null){ 
			environmentProperties = envProperties;
		}
	}
	
	public static void setMetaDataProperties(Properties metaData) {
		// The first non-null value wins and later calls are ignored, so reloaded metadata does not
		// reach this class without a restart.
		metaDataProperties = metaDataProperties == null ? metaData : metaDataProperties;
	}
	
	public static Properties getMetaDataProperties() {
		return metaDataProperties;
	}
	
	/**
	 * Does not lowercase; callers lowercase first. A null name is returned unchanged.
	 */
	public static String formatUserName(String userName) throws Exception {
		String inputUserName = userName;
		log.debug("< formatUserName() START with inputUserName="+inputUserName);
		if (inputUserName!=null){
			// Everything from the first "@saspw" onward is dropped, so "jdoe@saspw" becomes
			// "jdoe".
			int indexOfSASDomain = inputUserName.indexOf("@saspw");
			if (indexOfSASDomain >-1){
				inputUserName = inputUserName.substring(0, indexOfSASDomain);
			}
			
			// remove the special characters !, (, ), *, @, - and . from the user name
			Pattern pattern = Pattern.compile(CRMBConstants.SPECIAL_CHARS_REGEX_PATTERN);
			Matcher matcher = pattern.matcher(inputUserName);
			// The replacements run only when the pattern finds a match; then all seven characters
			// are removed regardless of which one matched, so "a.b-c" becomes "abc".
			boolean specialCharFound=matcher.find();
			if(specialCharFound){
				log.info("< formatUserName() special character found and necessary chars will be removed ");
				inputUserName = inputUserName.replaceAll("!", "");
				inputUserName = inputUserName.replaceAll("\\(", "");
				inputUserName = inputUserName.replaceAll("\\)", "");
				inputUserName = inputUserName.replaceAll("\\*", "");
				inputUserName = inputUserName.replaceAll("@", "");
				inputUserName = inputUserName.replaceAll("-", "");
				inputUserName = inputUserName.replaceAll("\\.", "");			
			}
			log.debug("> formatUserName() END with inputUserName ="+inputUserName);
			
		}
		return inputUserName;
	}
}
