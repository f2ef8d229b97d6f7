package com.ralnoro.ets.creditrisk;

import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.servlet.tbeans.models.TreeNode;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class SetupAnalyst
{
	static Logger	log	= Logger.getLogger(SetupAnalyst.class);
	public static final String USERS_LOC = "users";
	public static final String MASTER_LOC = "master";
	public static final String DATAMART_LOC = "datamart";
	
	public static void main(String[] args) throws Exception
	{
		SASSession sasSession = createIOMSession();
		IWorkspace workspace = sasSession.getWorkspace();
		workspace.FileService();
	}
	
	/**
	 * 	Checks if the users SAS directory tree exists. Assumes that the user is 
	 *  still running under their IOM session.
	 * 	@param fs			- the Iom file service
	 *	@param userName		- the user name whose directory system we are checking
	 *  @param groupName	- the group name this user is assigned to
	 *  @return true if the users SAS directory tree exists, false otherwise	
	 * 	@throws Exception
	 */
	public static boolean checkUserEnv(IFileService fs, String userName, String groupName) throws Exception
	{ 		
		log.debug("< checkUserEnv()");
		// Names are lowercased so the paths built here match the ones the create methods build. A
		// null name throws here.
		userName = userName.toLowerCase();
		groupName = groupName.toLowerCase();
		log.debug("user name = " + userName + "; group name = " + groupName);
		boolean retVal = false;
		boolean userDirExists = false;
		boolean userAutoexecExists = false;
		boolean userDataExists = false;
		userDirExists = existingUserDir(fs, userName, groupName);
		// User data is checked only when the user directory exists. The result is true only if
		// both exist.
		if (userDirExists)
			userDataExists = existingUserData(fs, userName, groupName);
		retVal = userDirExists && userDataExists;
		if (retVal)
			log.debug("user env exists");
		else
			log.debug("user env does not exist");
		log.debug("> checkUserEnv()");
		return retVal;
	}
	
	/**
	 * 	Checks if the user prefs data exists in the user prefs location.
	 * 	@param fs			- the Iom file service
	 *	@param userName		- the user name whose prefs data we are checking
	 *  @return true if the users prefs data exisits
	 * 	@throws Exception
	 */
	public static boolean checkUserPrefs(IFileService fs, String userName) throws Exception
	{ 		
		log.debug("< checkUserPrefs()");
		boolean retVal = false;
		userName = userName.toLowerCase();
		log.debug("user name = " + userName);
		String pathSep = Config.get("criskm.lib.pathsep");
		String usrPrefsDir = Config.get("criskm.lib.usrprefs.location");
		// This file name must match the one copyUserPrefsData builds, user_prefs_<user>.sas7bdat.
		String userPrefsFileName = "user_prefs_"+ userName + ".sas7bdat";
		if (IomFileService.fileExists(fs, usrPrefsDir, userPrefsFileName))
			retVal = true;
		if (retVal)
			log.debug("user prefs data exists");
		else
			log.debug("user prefs data does not exist");
		log.debug("> checkUserPrefs()");
		return retVal;
	}
	
	/**
	 *  Checks if the groups SAS directory tree exists.  Assumes 
	 *  that we are running under the private IOM session 
	 * 	@param fs			- the Iom file service
	 *  @param groupName	- the group name whose directory tree we are checking
	 * 	@return true when the specified groups directory tree exists
	 * 	@throws Exception
	 */
	public static boolean checkGroupEnv(IFileService fs, String groupName) throws Exception
	{ 		
		log.debug("< checkGroupEnv()");
		groupName= groupName.toLowerCase();
		log.debug("group name = " + groupName);
		boolean retVal = false;
		boolean groupDirExists = false;
		boolean masterDataExists = false;
				
		groupDirExists = existingGroupDir(fs, groupName);
		// Master data is checked only when the group directory exists, so a missing group
		// directory means false without further file service calls.
		if (groupDirExists)
			masterDataExists = existingMasterData(fs, groupName);
		
		retVal = groupDirExists && masterDataExists;
		if (retVal)
			log.debug("group env exists");
		else
			log.debug("group env does not exist");
		
		log.debug("> checkGroupEnv()");
		return retVal;
	}

	/**
	 * 	Creates the user side directory in groupDir/users and copies the
	 *  user data model into it.
	 * 	@param workspace	- the workspace this user session is using
	 *  @param userName		- the user name 
	 *  @param groupName	- the group name this user is assigned to	 	 
	 */
	public static void createUserEnv(IWorkspace workspace, String userName, String groupName) throws Exception
	{		
		log.debug("< createUserEnv()");
		IFileService fs = workspace.FileService();
		userName = userName.toLowerCase();
		groupName = groupName.toLowerCase();
		log.debug("user name = " + userName + "; group name = " + groupName);
		boolean userDirExists = existingUserDir(fs, userName, groupName);
		
		if (!userDirExists)
		{
			log.debug("user directory doesn't exist - creating.");
			createUserDir(fs, userName, groupName);
		}
		
		// The directory and the data are checked separately, so a rerun after a partial setup
		// fills in whatever is still missing.
		boolean userDataExists = existingUserData(fs, userName, groupName);
		if (!userDataExists)
		{
			log.debug("user data doesn't exist - creating.");
			copyUserData(fs, userName, groupName);
		}
		log.debug("> createUserEnv()");
	}
	
	/**
	 * 	Creates the group directories if they don't already exist. 
	 *  Copies the data model for the group to the group directory. 
	 *  Copies the master user data model to the master user directory.
	 *  Copies the user prefs template table to the user prefs location.
	 * 	@param workspace	- the workspace this user session is using
	 *  @param userName	- the user name
	 *  @param groupName	- the group name
	 */
	public static void createGroupEnv(IWorkspace workspace, String userName, String groupName) throws Exception
	{
		log.debug("< createGroupEnv()");
		IFileService fs = workspace.FileService();
		userName = userName.toLowerCase();
		groupName = groupName.toLowerCase();
		log.debug("user name = " + userName + "; group name = " + groupName);
		boolean groupDirExists = existingGroupDir(fs, groupName);
		// Group data and ODS templates are laid down only when the group directory is absent. An
		// existing group directory is taken as already populated, and its contents are not checked
		// here.
		if (!groupDirExists)
		{
			log.debug("group directory doesn't exist - creating.");
			createGroupDirs(fs, groupName.toLowerCase());
			copyGroupData(fs, groupName.toLowerCase());
			// Submits SAS code through this workspace's language service, so it runs in the
			// caller's session.
			createODSTemplates(workspace);  // uses current SAS Workspace
		}
				
		// Master data is checked against the user template only, although copyMasterData also
		// copies the user prefs template into the master directory.
		boolean masterDataExists = existingMasterData(fs, groupName);
		if (!masterDataExists)
		{
			log.debug("master data doesn't exist - creating.");
			copyMasterData(fs, groupName);
		}
		
		boolean userDirExists = existingUserDir(fs, userName, groupName);
		if (!userDirExists)
		{
			log.debug("user directory doesn't exist - creating.");
			copyUserPrefsData(fs, userName);
		}
		log.debug("> createGroupEnv()");
	}

	/**
	 *  This constructs and returns the full absoulte path to the user directory.
	 *  @param fs		 - the iom file service 
	 *  @param userName	 - the user name
	 *  @param groupName - the groupName who owns the user data
	 *  @return user full absolute path
	 */
	public static String getUserDirFullPath(IFileService fs, String userName, String groupName)
	{
		log.debug("< getUserDirFullPath() ");
		String usersDir = null;
		userName = userName.toLowerCase();
		groupName = groupName.toLowerCase();		
		String pathSep = Config.get("criskm.lib.pathsep");
		String groupDir = getGroupDirFullPath(fs, groupName);
		if (!groupDir.endsWith(pathSep))
			groupDir += pathSep;
		usersDir = groupDir + SetupAnalyst.USERS_LOC;
		if (!usersDir.endsWith(pathSep))
			usersDir += pathSep;		
		usersDir += userName;  
		
		log.debug("user dir full path = " + usersDir);
		log.debug("> getUserDirFullPath() ");		
		return usersDir;		
	}

	/**
	 *  This constructs and returns the full absoulte path to the master user directory.
	 *  @param fs		 - the iom file service 
	 *  @param groupName - the groupName who owns the master data
	 *  @return master user full absolute path
	 */
	public static String getMasterUserDirFullPath(IFileService fs, String groupName)
	{
		log.debug("< getMasterUserDirFullPath() ");
		String masterDir = null;
		groupName = groupName.toLowerCase();		
		String pathSep = Config.get("criskm.lib.pathsep");
		String groupDir = getGroupDirFullPath(fs, groupName);
		if (!groupDir.endsWith(pathSep))
			groupDir += pathSep;
		masterDir = groupDir + SetupAnalyst.MASTER_LOC;
		
		log.debug("master dir full path = " + masterDir);
		log.debug("> getMasterUserDirFullPath() ");		
		return masterDir;		
	}
	
	/**
	 *  This constructs and returns the full absoulte path to group directory.
	 *  @param fs		 - the iom file service 
	 *  @param groupName - the groupName who owns the user data
	 *  @return group full absolute path
	 */
	public static String getGroupDirFullPath(IFileService fs, String groupName)
	{
		log.debug("< getGroupDirFullPath() ");
		groupName = groupName.toLowerCase();		
		String pathSep = Config.get("criskm.lib.pathsep");
		String groupDir = Config.get("criskm.lib.groups.location");
		if(!groupDir.endsWith(pathSep))
		{
			groupDir += pathSep;
		}
		
		groupDir += groupName;
		log.debug("group dir full path = " + groupDir);
		log.debug("> getGroupDirFullPath() ");	
		return groupDir;
	}

	/**
	 * 	Copies the user prefs model from the template location to the 
	 *  users location.
	 *  @param fs	 - the Iom file service.
	 *  @param userName	- the user name
	 * 	@throws Exception
	 */
	public static void copyUserPrefsData(IFileService fs, String userName) throws Exception
	{
		log.debug("< copyUserPrefsData() ");
		userName = userName.toLowerCase();
		log.debug("user name = " + userName);
		String pathSep = Config.get("criskm.lib.pathsep");
		String fromUserPrefsDir = Config.get("criskm.lib.template.usrprefs.location");
		String toUserPrefsDir = Config.get("criskm.lib.usrprefs.location");
		String fromUserPrefsFile = fromUserPrefsDir + pathSep + "user_prefs" + ".sas7bdat";
		String toUserPrefsFile = toUserPrefsDir + pathSep +  
					"user_prefs" + "_" + userName + ".sas7bdat";
		log.debug("fromUserPrefsFile = " + fromUserPrefsFile);
		log.debug("toUserPrefsFile = " + toUserPrefsFile);	
		IomFileService.copyFile(fs, fromUserPrefsFile, toUserPrefsFile); 	
		log.debug("> copyUserPrefsData() ");
	}

	/**
	 * 	Check to see if the user directory for the specified group exists.
	 * 	@param fs		 - fs for the Iom session.
	 * 	@param userName  - the user name associated with the directories.
	 *  @param groupName - the group name associated with the directories.
	 * 	@return true if the directory exists, otherwise false.
	 */	
	protected static boolean existingUserDir(IFileService fs, String userName, String groupName)
	{
		log.debug("< existingUserDir() ");
		boolean retVal = false;
		String pathSep = Config.get("criskm.lib.pathsep");
		String usersDir = Config.get("criskm.lib.groups.location");
		if (!usersDir.endsWith(pathSep))
			usersDir += pathSep;
		usersDir += groupName;
		if (!usersDir.endsWith(pathSep))
			usersDir += pathSep;
		usersDir += SetupAnalyst.USERS_LOC;
		log.debug("users dir = " + usersDir);
		// Any failure from the directory check is logged and reported as false, so callers treat
		// an unreadable users directory as absent and go on to create it.
		try
		{
			if(IomFileService.directoryExists(fs, usersDir, userName))
				retVal = true;
		}
		catch(Exception e)
		{
			log.warn(e.getMessage());
			retVal = false;
		}
		log.debug("> existingUserDir() ");
		return retVal;
	}	
	/**
	 * 	Check to see if the directory for the specified group exists.
	 * 	@param fs		 - fs for the Iom session.
	 *  @param groupName - the group name associated with the directory.
	 * 	@return true if the directory exists, otherwise false.
	 */	
	protected static boolean existingGroupDir(IFileService fs, String groupName) throws Exception
	{
		log.debug("< existingGroupDir() ");
		boolean retVal = false;
		String pathSep = Config.get("criskm.lib.pathsep");
		String groupDir = Config.get("criskm.lib.groups.location");
		if (IomFileService.directoryExists(fs, groupDir, groupName))
			retVal = true;
		log.debug("> existingGroupDir() ");
		return retVal;
	}
	
	/**
	 * 	Checks if user data exists
	 * 	@param fs	 - the Iom file service.	  
	 *  @param userName	- the user name
	 *  @param groupName	- the name of the group the user belongs to.
	 * 	@return true if the user data directory structure and tables exist
	 * 	@throws Exception
	 */
	protected static boolean existingUserData(IFileService fs, String userName, String groupName) throws Exception
	{
		log.debug("< existingUserData() ");
		String fromDirName = Config.get("criskm.lib.template.usr.location");
		String usersDir = getUserDirFullPath(fs, userName, groupName);
		log.debug("fromDirName = " + fromDirName);
		log.debug("usersDir = " + usersDir);		
		boolean retVal = checkDataModel(fs, fromDirName, usersDir);
		log.debug("> existingUserData() ");
		return retVal;
	}

	/**
	 * 	Checks if master user data exists
	 * 	@param fs	 - the Iom file service.	  
	 *  @param groupName	- the name of the group owning the master data.
	 * 	@return true if the master data directory structure and tables exist
	 * 	@throws Exception
	 */
	protected static boolean existingMasterData(IFileService fs, String groupName) throws Exception
	{
		log.debug("< existingMasterData() ");
		String fromDirName = Config.get("criskm.lib.template.usr.location");
		String masterDir = getMasterUserDirFullPath(fs, groupName);
		log.debug("fromDirName = " + fromDirName);
		log.debug("masterDir = " + masterDir);		
		boolean retVal = checkDataModel(fs, fromDirName, masterDir);
		log.debug("> existingMasterData() ");
		return retVal;
	}
	
	/**
	 * 	Creates the user directory in groupDir/users.
	 * 	@param fs		 - the IOM file service.
	 *  @param userName	  - the user whose directory is being created
	 *  @param groupName	   - the group the user belongs to
	 * 	@return always null
	 */
	protected static String createUserDir(IFileService fs, String userName, String groupName) throws Exception
	{		
		log.debug("< createUserDir() ");
		String retVal = null;
		String pathSep = Config.get("criskm.lib.pathsep");
		String usersDir = Config.get("criskm.lib.groups.location");
		if (!usersDir.endsWith(pathSep))
			usersDir += pathSep;
		usersDir += groupName;
		if (!usersDir.endsWith(pathSep))
			usersDir += pathSep;
		usersDir += SetupAnalyst.USERS_LOC;		
		IomFileService.makeDirectory(fs, usersDir, userName);
		log.debug("> createUserDir() ");
		return retVal;
		
	}
	
	/**
	 * 	Creates the group directory and its default sub directories 
	 *  @param fs		 - the IOM file service.
	 *  @param groupName	   - the group whose directories are being created
	 * 	@return always null
	 */
	protected static String createGroupDirs(IFileService fs, String groupName) throws Exception
	{		
		log.debug("< createUserDir() ");
		String retVal = null;
		String pathSep = Config.get("criskm.lib.pathsep");
		String groupDir = Config.get("criskm.lib.groups.location");
		// The group directory is made before its master, users and datamart subdirectories, which
		// need it as a parent.
		IomFileService.makeDirectory(fs, groupDir, groupName);
		if (!groupDir.endsWith(pathSep))
			groupDir += pathSep;	
		groupDir += groupName;
		IomFileService.makeDirectory(fs, groupDir, SetupAnalyst.MASTER_LOC);  // master dir
		IomFileService.makeDirectory(fs, groupDir, SetupAnalyst.USERS_LOC);  // users dir
		IomFileService.makeDirectory(fs, groupDir, SetupAnalyst.DATAMART_LOC);  // datamart dir
		log.debug("> createUserDir() ");
		return retVal;
		
	}
	
	/**
	* 	Copies the user data template and the user prefs template to 
	 *  the master directory of the specified group.
	 * 	@param fs		 - the IOM file service.		  
	 *  @param groupName	 - the group whose master directory is filled 
	 */
	protected static void copyMasterData(IFileService fs, String groupName) throws Exception
	{
		log.debug("< copyMasterData() ");
		String fromDirUserTemplate = Config.get("criskm.lib.template.usr.location");
		String fromDirUserOptsTemplate = Config.get("criskm.lib.template.usrprefs.location");		
		String pathSep = Config.get("criskm.lib.pathsep");
		String masterDir = getMasterUserDirFullPath(fs, groupName);
		copyFrom(fs, fromDirUserTemplate, masterDir);
		copyFrom(fs, fromDirUserOptsTemplate, masterDir);
		log.debug("> copyMasterData() ");
	}

	/**
	 *  Runs the helper SAS program to create the ODS template catalog.
	 *  @param workspace - the current sas workspace this user is running on.
	 * @throws Exception 
	 *
	 */
	protected static void createODSTemplates(IWorkspace workspace) throws Exception
	{
		ILanguageService ils = null;
		ils = workspace.LanguageService(); 
		StringBuffer cmd = new StringBuffer();
		String odsLoadProg = Config.get("criskm.sas.batch.ods.load", false);
		
		// "!CMHOME" is left for SAS to resolve as an environment reference, and the period after
		// each "&pathsep" ends that macro variable name. &pathsep must already be defined in the
		// session.
		cmd.append("%inc \"!CMHOME&pathsep.omr&pathsep.Portal&pathsep." + 
				odsLoadProg + "\";");
		log.debug("submitting ods template loading program: " + cmd.toString());
		ils.Submit(cmd.toString());
	}
	
	/**
	* 	Copies the contents of the user prefs template directory to 
	 *  the specified users directory.
	 * 	@param fs		 - the IOM file service.
	 *  @param userName	 - the user name
	 *  @param groupName	 - the group the user belongs to
	 */
	protected static void copyUserPrefsData(IFileService fs, String userName, String groupName) throws Exception
	{
		log.debug("< copyUserPrefsData() ");
		String fromDirUserPrefsTemplate = Config.get("criskm.lib.template.usrprefs.location");
		String pathSep = Config.get("criskm.lib.pathsep");
		String userDir = getUserDirFullPath(fs, userName, groupName);
		copyFrom(fs, fromDirUserPrefsTemplate, userDir);
		log.debug("> copyUserOptsData() ");
	}
	
	/**
	* 	Copies the contents of the entire group data directory to 
	 *  the specified group subdir.
	 * 	@param fs		 - the IOM file service.
     *  @param groupName	 - target directory to copy to 
	 */
	protected static void copyGroupData(IFileService fs, String groupName) throws Exception
	{
		log.debug("< copyGroupData() ");
		String fromDirName = Config.get("criskm.lib.template.grp.location");		
		String pathSep = Config.get("criskm.lib.pathsep");
		String groupDir = getGroupDirFullPath(fs, groupName);
		copyFrom(fs, fromDirName, groupDir);
		log.debug("> copyGroupData() ");

	}
	
	/**
	* 	Copies the contents of the entire user data directory to 
	 *  the specified users directory.
	 * 	@param fs		 - the IOM file service.
	 *  @param userName	 - the user name
	 *  @param groupName - the name of the group the user belongs to
	 */
	protected static void copyUserData(IFileService fs, String userName, String groupName) throws Exception
	{		
		log.debug("< copyUserData() ");
		String fromDirName = Config.get("criskm.lib.template.usr.location");		
		String pathSep = Config.get("criskm.lib.pathsep");
		String usersDir = getUserDirFullPath(fs, userName, groupName);
		copyFrom(fs, fromDirName, usersDir);
		log.debug("> copyUserData() ");
	}

	/**
	 * Copies the template tree recursively under absPathToDir, keeping relative names. Every
	 * template file is copied each time it runs, even when only part of the target is missing.
	 */
	protected static void copyFrom(IFileService fs, String absPathFromDir, String absPathToDir)
			throws Exception
	{
		
		log.debug("< copyFrom() src :+ " + absPathFromDir + " dest:" + absPathToDir );
		ArrayList filesOut = new ArrayList();
		ArrayList dirsOut = new ArrayList();	
		String[] fileExt = new String[0];
		IomFileService.listFilesInDir(fs, absPathFromDir, filesOut, dirsOut);
		Iterator filesIter = filesOut.iterator();
		String absPathFromFile = null;
		String absPathToFile = null;		
		String pathSep = Config.get("criskm.lib.pathsep");
		// A separator is added only when missing, so both "/a" and "/a/" give "/a/" plus the name.
		if (!absPathFromDir.endsWith(pathSep))
			absPathFromDir += pathSep;
		if (!absPathToDir.endsWith(pathSep))
			absPathToDir += pathSep;		
		log.debug("from dir = " + absPathFromDir);
		log.debug("to dir = " + absPathToDir);	
		String fileName = null;
		// Files at this level are copied before subdirectories, so each level is filled before
		// descending.
		while (filesIter.hasNext())
		{
			fileName =
				(String) filesIter.next();
			absPathFromFile = absPathFromDir + fileName; 
			absPathToFile = absPathToDir + fileName; 
			log.debug("abs path from file name " + absPathFromFile);
			log.debug("abs path to file name " + absPathToFile);
			IomFileService.copyFile(fs, absPathFromFile, absPathToFile); 				
		}
		
		Iterator dirsIter = dirsOut.iterator();
		String dirName = null;
		TreeNode dirNode = null;
		while (dirsIter.hasNext())
		{
			dirName =
				(String) dirsIter.next();
			log.debug("dir name " + dirName);
			// The target subdirectory is made before recursing, because the recursive call copies
			// files into it.
			IomFileService.makeDirectory(fs, absPathToDir, dirName);
			copyFrom(fs, absPathFromDir + dirName, absPathToDir + dirName);
		}		
		log.debug("> copyFrom()  src :+ " + absPathFromDir + " dest:" + absPathToDir );
	}
	
	// compares the contents of one directory to another.
	// returns true if the absPathToDir contains
	// all of the files and directories that the absPathFromDir
	// contains.
	protected static boolean checkDataModel(IFileService fs, String absPathFromDir, String absPathToDir)
		throws Exception
	{
		
		log.debug("< checkDataModel() ");
		ArrayList filesOut = new ArrayList();
		ArrayList dirsOut = new ArrayList();	
		String[] fileExt = new String[0];
		// The template directory is listed, not the target. Extra files in the target are ignored.
		IomFileService.listFilesInDir(fs, absPathFromDir, filesOut, dirsOut);
		Iterator filesIter = filesOut.iterator();
		String absPathFromFile = null;
		String absPathToFile = null;		
		boolean filesExist = true;
		boolean dirsExist = true;
		boolean childrenOk = true;
		String pathSep = Config.get("criskm.lib.pathsep");
		if (!absPathFromDir.endsWith(pathSep))
			absPathFromDir += pathSep;
		if (!absPathToDir.endsWith(pathSep))
			absPathToDir += pathSep;		
		log.debug("from dir = " + absPathFromDir);
		log.debug("to dir = " + absPathToDir);	
		String fileName = null;
		// The loop stops at the first missing file, so fileName then holds the name logged below
		// as absent.
		while (filesIter.hasNext() && filesExist)
		{			
			fileName =
				(String) filesIter.next();
			log.debug("file name " + fileName);
			filesExist = IomFileService.fileExists(fs, absPathToDir, fileName); 				
		}
		if (!filesExist)
			log.debug("filename " + fileName + " doesn't exist");
		
		Iterator dirsIter = dirsOut.iterator();
		String dirName = null;
		TreeNode dirNode = null;
		while (dirsIter.hasNext() && dirsExist) 
		{
			dirName =
				(String) dirsIter.next();
			log.debug("dir name " + dirName);
			dirsExist = IomFileService.directoryExists(fs, absPathToDir, dirName);
			// Recursion happens only into directories that exist. childrenOk keeps any earlier
			// false, so one bad subtree fails the whole check.
			if (dirsExist)
				childrenOk = checkDataModel(fs, absPathFromDir + dirName, absPathToDir +dirName) && childrenOk;
		}
		if (!dirsExist)
			log.debug("dir name " + dirName + " doesn't exist");
		
		log.debug("> checkDataModel() ");
		// True only when every template file and subdirectory name is found at every level. Only
		// names are compared, not contents, so a template with no entries always passes.
		return filesExist && dirsExist && childrenOk;
	}
	
	/* create the private IOM session to be used. */
	private static SASSession createIOMSession() throws Exception
	{
		log.debug("< createIOMSessionPrivate()");	
		String iomHost = Config.getIOMHost();
		String iomPort = Config.getIOMPort();
		// The port setting must parse as an integer, or a NumberFormatException is thrown here.
		SASSession iomSession = new SASSession(iomHost, new Integer(iomPort).intValue(), "main", "master", "sasadm");
		String uid = Config.getPrivUserID();
		String pwd = Config.getPrivPassword();
		// Credentials are set only when configured. A null value leaves the session's own setting
		// as it is.
		if (uid!=null)
			iomSession.setUsername(uid);
		if (pwd!=null)
			iomSession.setPassword(pwd);	
		log.debug("> createIOMSessionPrivate()");
		return iomSession;
	}
}
