/*
 * Sets up and checks per-group and per-user SAS storage areas on a remote SAS server, reached
 * through its file service. Each area lives under a configured groups root as <group>/master,
 * <group>/users/<user> and <group>/datamart. Template trees are copied into these areas, and an
 * area counts as complete when every file and folder name in the matching template exists there.
 * The check* methods answer whether an area is complete, and the create* methods build or fill
 * only the parts those checks find missing. Group and user names are lowercased before any path is
 * built from them.
 */
package com.ralnoro.ets.creditrisk;

import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.servlet.tbeans.models.TreeNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class SetupAnalyst {
    static Logger log = Logger.getLogger(SetupAnalyst.class);
	
	/**
	 * Names of the three subdirectories created inside every group directory; USERS_LOC holds one
	 * subdirectory per user.
	 */
	public static final String USERS_LOC = "users";
	public static final String MASTER_LOC = "master";
	public static final String DATAMART_LOC = "datamart";
	
	//================================================================================
	// Public methods
	//================================================================================
	public static void main (String[] args)  
		throws Exception  
		{
			// Opens a privileged session from configured host, port and credentials, then takes
			// its workspace and file service.
			com.ralnoro.ets.creditrisk.SASSession s = createIOMSession ();
			IWorkspace workspace = s.getWorkspace ();
			IFileService fs = workspace.FileService ();   
		}
		
    //--------------------------------------------------------------------
	public static boolean checkUserEnv (IFileService fs, String userName, String groupName)
		throws Exception
		{
			log.debug ("< checkUserEnv()");
			// Names are lowercased here but not passed through formatUserName, unlike the prefs
			// methods.
			userName = userName.toLowerCase ();
			groupName = groupName.toLowerCase ();
			log.debug ("user name = "+userName +"; group name = "+groupName);
			boolean retVal = false;
			boolean userDirExists = false;
			boolean userAutoexecExists = false;
			boolean userDataExists = false;
			
			userDirExists = existingUserDir (fs,userName,groupName);
			if (userDirExists)
			{
				// The data check runs only when the directory exists, so a missing directory never
				// reaches checkDataModel and gives false directly.
				userDataExists = existingUserData (fs,userName, groupName);
			}
			
			retVal = userDirExists && userDataExists;
			if (retVal)
				log.debug ("user env exists");
			else
				log.debug ("user env does not exist");
			log.debug ("> checkUserEnv()");
			return retVal;
			
		}
		
    //--------------------------------------------------------------------
	public static boolean  checkUserPrefs (IFileService fs, String userName)
		throws Exception
		{
			log.debug ("< checkUserPrefs()");
			// Punctuation is stripped before lowercasing; for example "J.Smith" becomes "JSmith"
			// and then "jsmith", so the expected file is user_prefs_jsmith.sas7bdat, the same name
			// copyUserPrefsData writes.
			userName = formatUserName(userName);
			boolean retVal = false;
			userName = userName.toLowerCase ();
			log.debug ("user name = "+userName);
			String pathSep = Config.get ("criskm.lib.pathsep");
			String usrPrefsDir = Config.get ("criskm.lib.usrprefs.location");
			String userPrefsFileName= "user_prefs_"+ userName+".sas7bdat";
			// Looks only for that single file in the prefs location, not inside the user's
			// directory.
			if ( IomFileService.fileExists (fs,usrPrefsDir,userPrefsFileName) )
				retVal = true;
			
			if (retVal)
				log.debug ("user prefs data exists");
			else
				log.debug ("user prefs data does not exist");
			log.debug ("> checkUserPrefs()");
			return retVal;
			
		}
		
    //--------------------------------------------------------------------
	public static boolean  checkGroupEnv (IFileService fs, String groupName)
		throws Exception
		{
			log.debug ("< checkGroupEnv()");
			groupName = groupName.toLowerCase ();
			log.debug ("group name = "+groupName);
			boolean retVal = false;
			boolean groupDirExists = false;
			boolean masterDataExists = false;

			groupDirExists = existingGroupDir (fs, groupName);
			if (groupDirExists)
			{
				// Master data is compared against the user template, so a master area counts as
				// complete only if it holds every file and folder of that template.
				masterDataExists = existingMasterData (fs, groupName);		
			}
			
			retVal = groupDirExists && masterDataExists;
			if (retVal)
				log.debug ("group env exists");
			else
				log.debug ("group env does not exist");

			log.debug ("> checkGroupEnv()");
			return retVal;
		}
	
    //--------------------------------------------------------------------
	public static void createUserEnv (IWorkspace workspace, String userName, String groupName)
		throws Exception
		{
			log.debug ("< createUserEnv()");
			IFileService fs = workspace.FileService ();   
			userName = userName.toLowerCase ();
			groupName = groupName.toLowerCase ();
			log.debug ("user name = "+userName+"; group name = "+groupName);
			boolean userDirExists = existingUserDir (fs,userName,groupName);
			// The directory must exist before copyUserData runs, because copyFrom copies files
			// into it and creates only the subfolders below it.
			if (! userDirExists)
			{
				log.debug ("user directory doesn't exist - creating.");
				createUserDir (fs,userName,groupName);				
			}
				
			
			// Checked again even after a fresh directory is made, so a partly filled user area is
			// refilled from the template.
			boolean userDataExists = existingUserData (fs,userName,groupName);
			if (! userDataExists)
			{
				log.debug ("user data doesn't exist - creating.");
				copyUserData (fs,userName,groupName);	
			}
			

			log.debug ("> createUserEnv()");
					
		}
		
    //--------------------------------------------------------------------
	public static void createGroupEnv (IWorkspace workspace, String userName, String groupName)
		throws Exception
		{		
			log.debug ("< createGroupEnv()");
			IFileService fs = workspace.FileService ();   
			userName = userName.toLowerCase ();
			groupName = groupName.toLowerCase ();
			log.debug ("user name = "+userName +"; group name = "+groupName);
			boolean groupDirExists = existingGroupDir (fs,groupName);
			if (! groupDirExists)
			{
				log.debug ("group directory doesn't exist - creating.");
				// Creates the group folder and its master, users and datamart subfolders before
				// anything is copied into them.
				createGroupDirs (fs,groupName.toLowerCase());	
				copyGroupData (fs,groupName.toLowerCase());
				// ODS templates are loaded only when the group directory is first created; an
				// existing group does not reload them.
				createODSTemplates (workspace);
			}
			
			boolean masterDataExists = existingMasterData (fs,groupName);
			if (! masterDataExists)
			{
				log.debug ("master data doesn't exist - creating.");
				copyMasterData (fs,groupName);	
			}
			// When the user directory is absent, only the user's prefs file is copied into the
			// shared prefs location; the directory itself is left for createUserEnv.
			boolean userDirExists = existingUserDir (fs,userName,groupName);
			if (!userDirExists )
			{
				log.debug ("user directory doesn't exist - creating.");
				copyUserPrefsData (fs,userName);
			}
			
			log.debug ("> createGroupEnv()");
					
		}
		
    //--------------------------------------------------------------------
	public static String getUserDirFullPath (IFileService fs, String userName, String groupName)
	{
		log.debug ("< getUserDirFullPath() ");
		String usersDir = null;
		userName = userName.toLowerCase ();
		groupName = groupName.toLowerCase ();
		String pathSep = Config.get ("criskm.lib.pathsep");
		// Built on top of the group path, each join adding a separator only when one is missing.
		// For example, with groups root "/data/groups", separator "/", group "Risk" and user
		// "Ann", the result is "/data/groups/risk/users/ann", with no trailing separator.
		String groupDir = getGroupDirFullPath (fs, groupName);
		if (!groupDir.endsWith(pathSep)) groupDir += pathSep;
		usersDir = groupDir+USERS_LOC;
		if (!usersDir.endsWith(pathSep)) usersDir += pathSep;
		usersDir = usersDir + userName;
		log.debug ("user dir full path = "+usersDir);
		log.debug ("> getUserDirFullPath() ");
		return usersDir;
		
		
	}
		
    //--------------------------------------------------------------------
	public static String getMasterUserDirFullPath (IFileService fs, String groupName)
	{
		log.debug ("< getMasterUserDirFullPath() ");
		String masterDir = null;
		groupName = groupName.toLowerCase ();
		String pathSep = Config.get ("criskm.lib.pathsep");
		String groupDir = getGroupDirFullPath (fs, groupName);
		if (!groupDir.endsWith(pathSep)) groupDir += pathSep;

		// With the same settings the result is "/data/groups/risk/master".
		masterDir = groupDir+MASTER_LOC;
		log.debug ("master dir full path = "+ masterDir);
		log.debug ("> getMasterUserDirFullPath() ");
		return masterDir;
		
		
	}
		
    //--------------------------------------------------------------------
	public static String getGroupDirFullPath (IFileService fs, String groupName)
	{
		log.debug ("< getGroupDirFullPath() ");
		groupName = groupName.toLowerCase ();
		String pathSep = Config.get ("criskm.lib.pathsep");
		String groupDir = Config.get ("criskm.lib.groups.location");
		// Adds a separator only when the configured root lacks one, so "/data/groups" and
		// "/data/groups/" both give "/data/groups/risk".
		if (!groupDir.endsWith(pathSep)) groupDir += pathSep;
		groupDir = groupDir+groupName; 
		log.debug ("group dir full path = "+ groupDir);
		log.debug ("> getGroupDirFullPath() ");
		return groupDir;
	}
		
    //--------------------------------------------------------------------
	public static void copyUserPrefsData (IFileService fs, String userName)
		throws Exception
		{
			log.debug ("< copyUserPrefsData() ");
			userName = userName.toLowerCase ();
			log.debug ("user name = "+userName);
			userName = formatUserName( userName);
			String pathSep = Config.get ("criskm.lib.pathsep");
			String fromUserPrefsDir = Config.get ("criskm.lib.template.usrprefs.location");
			String toUserPrefsDir = Config.get ("criskm.lib.usrprefs.location");
			// The template file has a fixed name, while the copy gets the cleaned user name as a
			// suffix. The folder and file are joined with a separator even if the configured
			// folder already ends in one.
			String fromUserPrefsFile = fromUserPrefsDir+pathSep+"user_prefs"+".sas7bdat";
			String toUserPrefsFile = toUserPrefsDir+pathSep+"user_prefs"+"_" +userName + ".sas7bdat";
			log.debug ("fromUserPrefsFile = "+fromUserPrefsFile);
			log.debug ("toUserPrefsFile = "+toUserPrefsFile);
			IomFileService.copyFile (fs,fromUserPrefsFile,toUserPrefsFile);
			log.debug ("> copyUserPrefsData() ");			
		}
		
    //--------------------------------------------------------------------
	protected static boolean existingUserDir (IFileService fs, String userName, String groupName)
		{
			log.debug ("< existingUserDir() ");
			boolean retVal = false;
			String pathSep = Config.get ("criskm.lib.pathsep");
			String usersDir = Config.get ("criskm.lib.groups.location");
			// Rebuilds the same <groups>/<group>/users path as getUserDirFullPath, using the names
			// exactly as the caller passes them.
			if (!usersDir.endsWith(pathSep)) usersDir += pathSep;
			usersDir = usersDir+groupName;
			if (!usersDir.endsWith(pathSep)) usersDir += pathSep;
			usersDir = usersDir+USERS_LOC;
			log.debug ("users dir = "+usersDir);
			try {
				// Any exception from the lookup is logged as a warning and reported as false
				// instead of being thrown, unlike existingGroupDir, which lets exceptions
				// propagate.
				if ( IomFileService.directoryExists (fs,usersDir,userName) )
					retVal = true;
				}
				catch (Exception e)
				{
					log.warn (e.getMessage());
					retVal = false;
				}
			log.debug ("> existingUserDir() ");
			return retVal;
		}
		 
    //--------------------------------------------------------------------
	protected static boolean existingGroupDir (IFileService fs, String groupName)
		throws Exception
		{
			log.debug ("< existingGroupDir() ");
			boolean retVal = false;
			String pathSep = Config.get ("criskm.lib.pathsep");
			String groupDir = Config.get ("criskm.lib.groups.location");
			// Asks the server whether a folder named groupName is directly under the configured
			// groups root.
			if ( IomFileService.directoryExists (fs,groupDir,groupName) )
				retVal = true;
			
			log.debug ("> existingGroupDir() ");
			return retVal;
		}
		
    //--------------------------------------------------------------------
	protected static boolean existingUserData (IFileService fs, String userName, String groupName)
		throws Exception
		{
			log.debug ("< existingUserData() ");
			String fromDirName = Config.get ("criskm.lib.template.usr.location");
			String usersDir = getUserDirFullPath (fs,userName,groupName);	
			log.debug ("fromDirName = "+fromDirName);
			log.debug ("usersDir = "+usersDir);
			// The user template serves as the reference: each of its files and folders must be
			// present, by name, under the user's directory.
			boolean retVal = checkDataModel (fs,fromDirName, usersDir );
			log.debug ("> existingUserData() ");
			return retVal;
		}
		
    //--------------------------------------------------------------------
	protected static boolean existingMasterData (IFileService fs, String groupName)
		throws Exception
		{
			log.debug ("< existingMasterData() ");
			String fromDirName = Config.get ("criskm.lib.template.usr.location");
			String masterDir = getMasterUserDirFullPath (fs,groupName);	
			log.debug ("fromDirName = "+fromDirName);
			log.debug ("masterDir = "+masterDir);
			boolean retVal = checkDataModel (fs,fromDirName, masterDir );
			log.debug ("> existingMasterData() ");
			return retVal;
		}
		
    //--------------------------------------------------------------------
	protected static String createUserDir (IFileService fs, String userName, String groupName)
		throws Exception
			{
				log.debug ("< createUserDir() ");
				String retVal = null;
				String pathSep = Config.get ("criskm.lib.pathsep");
				String usersDir = Config.get ("criskm.lib.groups.location");
				if (!usersDir.endsWith(pathSep)) usersDir += pathSep;
				usersDir = usersDir+groupName;
				if (!usersDir.endsWith(pathSep)) usersDir += pathSep;
				usersDir = usersDir+USERS_LOC;
				// Only the user's own folder is made, so <group>/users must already exist, as
				// createGroupDirs makes it.
				IomFileService.makeDirectory (fs,usersDir,userName);
				log.debug ("> createUserDir() ");
				return retVal;
			}
			
    //--------------------------------------------------------------------
	protected static String createGroupDirs (IFileService fs, String groupName)
		throws Exception
			{
				log.debug ("< createUserDir() ");
				String retVal = null;
				String pathSep = Config.get ("criskm.lib.pathsep");
				String groupDir = Config.get ("criskm.lib.groups.location");
				// The group folder is made first, because the three subfolders below are created
				// inside it.
				IomFileService.makeDirectory (fs,groupDir,groupName);
				if (!groupDir.endsWith(pathSep)) groupDir += pathSep;
				groupDir = groupDir+groupName;
				
				IomFileService.makeDirectory (fs,groupDir,MASTER_LOC);
				IomFileService.makeDirectory (fs,groupDir,USERS_LOC);
				IomFileService.makeDirectory (fs,groupDir,DATAMART_LOC);


				log.debug ("> createUserDir() ");
				return retVal;
			}
			
    //--------------------------------------------------------------------
	protected static void copyMasterData (IFileService fs, String groupName)
		throws Exception
		{
			log.debug ("< copyMasterData() ");
			String fromDirUserTemplate = Config.get ("criskm.lib.template.usr.location");
			String fromDirUserOptsTemplate = Config.get ("criskm.lib.template.usrprefs.location");
			String pathSep = Config.get ("criskm.lib.pathsep");
			String masterDir = getMasterUserDirFullPath (fs,groupName);
			// Both the user data template and the prefs template are copied into the same master
			// folder, so master ends up holding the contents of both trees.
			copyFrom (fs,fromDirUserTemplate, masterDir  );
			copyFrom (fs,fromDirUserOptsTemplate, masterDir  );
			log.debug ("> copyMasterData() ");
			
		}
		
    //--------------------------------------------------------------------
	protected static void createODSTemplates (IWorkspace workspace)
		throws Exception
		{
			ILanguageService ils = null;
			ils = workspace.LanguageService();
			StringBuffer cmd = new StringBuffer ();
			String odsLoadProg = Config.get ("criskm.sas.batch.ods.load",false);
			// Builds a SAS %inc statement for the SAS session to run. The !CMHOME environment
			// reference and the &pathsep. macro variable are resolved by SAS, not here; the
			// trailing period ends the macro variable name. For a program name "load.sas" the
			// statement reads %inc "!CMHOME&pathsep.omr&pathsep.Portal&pathsep.load.sas";
			cmd.append("%inc \"!CMHOME&pathsep.omr&pathsep.Portal&pathsep.");
			cmd.append(odsLoadProg).append("\";");
			log.debug("submitting ods template loading program: " + cmd.toString());
			// Submit only queues the code in the workspace session; the SAS log and result are not
			// read here.
			ils.Submit(cmd.toString());
		}
		
    //--------------------------------------------------------------------
	protected static void copyUserPrefsData (IFileService fs, String userName, String groupName)
		throws Exception
		{
			// Unlike the two-argument overload, this one copies the whole prefs template tree into
			// the user's own directory and applies no name formatting.
			log.debug ("< copyUserPrefsData() ");
			String fromDirUserPrefsTemplate = Config.get ("criskm.lib.template.usrprefs.location");
			String pathSep = Config.get ("criskm.lib.pathsep");
			String userDir = getUserDirFullPath (fs,userName,groupName);
			copyFrom (fs,fromDirUserPrefsTemplate, userDir  );
			log.debug ("> copyUserOptsData() ");
			
		}
		
    //--------------------------------------------------------------------
	protected static void copyGroupData (IFileService fs, String groupName)
		throws Exception
		{
			log.debug ("< copyGroupData() ");
			String fromDirName = Config.get ("criskm.lib.template.grp.location"); 
			String pathSep = Config.get ("criskm.lib.pathsep");
			String groupDir = getGroupDirFullPath (fs,groupName);
			// Copies the group template tree straight into the group root, next to the master,
			// users and datamart folders.
			copyFrom (fs,fromDirName, groupDir  );
			log.debug ("> copyGroupData() ");
			
		}
		
    //--------------------------------------------------------------------
	protected static void copyUserData (IFileService fs, String userName, String groupName)
		throws Exception
		{
			log.debug ("< copyUserData() ");
			String fromDirName = Config.get ("criskm.lib.template.usr.location"); 
			String pathSep = Config.get ("criskm.lib.pathsep");
			String usersDir = getUserDirFullPath (fs,userName,groupName);
			copyFrom (fs,fromDirName, usersDir  );
			log.debug ("> copyUserData() ");
		}
		
    //--------------------------------------------------------------------
	protected static void copyFrom (IFileService fs,String absPathFromDir, String absPathToDir  )
		throws Exception
		{
				log.debug ("< copyFrom() ");
				ArrayList filesOut = new ArrayList ();
				ArrayList dirsOut = new ArrayList ();
				String[] fileExt = new String[0];
				// Splits the source folder's entries into plain file names and subfolder names,
				// both relative to absPathFromDir.
				IomFileService.listFilesInDir (fs, absPathFromDir, filesOut, dirsOut);
				Iterator filesIter = filesOut.iterator ();
				String absPathFromFile = null;
				String absPathToFile = null;
				String pathSep= Config.get ("criskm.lib.pathsep");
				// The listing above uses the path as given, and a separator is added only
				// afterwards, so later joins like dir + name always have exactly one separator.
				if (!absPathFromDir.endsWith(pathSep)) absPathFromDir += pathSep;
				if (!absPathToDir.endsWith(pathSep)) absPathToDir += pathSep;
				log.debug ("from dir = "+absPathFromDir);
				log.debug ("to dir = "+absPathToDir);
				String fileName = null;
				while (filesIter.hasNext ())
				{
					fileName = (String)filesIter.next ();
					absPathFromFile = absPathFromDir + fileName;
					absPathToFile = absPathToDir + fileName;
					
					log.debug ("abs path from file name "+absPathFromFile);
					log.debug ("abs path to file name "+absPathToFile );
					
					
					// Files are copied before subfolders are handled. The target folder itself
					// must already exist, because only subfolders are created here.
					IomFileService.copyFile (fs,absPathFromFile, absPathToFile);
				}
				
				// recurse over sub-directories
				Iterator dirsIter = dirsOut.iterator ();
				String dirName = null;
				TreeNode dirNode = null;
				while (dirsIter.hasNext ())
				{
					dirName = (String)dirsIter.next ();
					log.debug ("dir name "+dirName);
					// Each target subfolder is made before recursing, so files copied one level
					// down have a place to land. An empty source folder copies nothing and creates
					// nothing.
					IomFileService.makeDirectory (fs,absPathToDir, dirName);
					// Recursive calls pass paths without a trailing separator; the next level adds
					// it again.
					copyFrom (fs,absPathFromDir+dirName, absPathToDir+dirName );
				}				
				log.debug ("> copyFrom() ");
		}
		
    //--------------------------------------------------------------------
	protected static boolean checkDataModel (IFileService fs, String absPathFromDir, String absPathToDir  )
		throws Exception
		{
			log.debug ("< checkDataModel() ");
			ArrayList filesOut = new ArrayList ();
			ArrayList dirsOut = new ArrayList ();
			String[] fileExt = new String[0];
			// Lists the template folder, so only names in the template are checked; extra files or
			// folders in the target are ignored, and file contents are never compared.
			IomFileService.listFilesInDir (fs, absPathFromDir, filesOut, dirsOut);
			Iterator filesIter = filesOut.iterator ();
			String absPathFromFile = null;
			String absPathToFile = null;
			boolean filesExist = true;
			boolean dirsExist = true;
			boolean childrenOk = true;
			
			String pathSep= Config.get ("criskm.lib.pathsep");
			if (!absPathFromDir.endsWith(pathSep)) absPathFromDir += pathSep;
			if (!absPathToDir.endsWith(pathSep)) absPathToDir += pathSep;

			log.debug ("from dir = "+absPathFromDir);
			log.debug ("to dir = "+absPathToDir);
			String fileName = null;
			// Stops at the first template file missing from the target; fileName then holds that
			// missing name for the log line below.
			while ( filesIter.hasNext () && filesExist)
			{
				fileName = (String)filesIter.next ();
				log.debug ("file name "+fileName);
				filesExist = IomFileService.fileExists (fs,absPathToDir,  fileName);
			}
			if (!filesExist)
				log.debug ("filename "+fileName + " doesn't exist");
				
			Iterator dirsIter = dirsOut.iterator ();
			String dirName = null;
			TreeNode dirNode = null;
			// Each subfolder must exist in the target and, through recursion, match its own
			// template subtree. The loop ends at the first failure. For example, if the template
			// has fmt/b.sas7bdat and the target has fmt but not b.sas7bdat, the recursive call
			// returns false and the whole check fails.
			while (dirsIter.hasNext ()&& dirsExist && childrenOk)
			{
				dirName = (String)dirsIter.next ();
				log.debug ("dir name "+dirName);
				dirsExist = IomFileService.directoryExists (fs,absPathToDir,dirName);
				if (dirsExist)
					childrenOk = checkDataModel (fs,absPathFromDir+dirName, absPathToDir+dirName );
			}			
			if (!dirsExist)
				log.debug ("dir name "+dirName + " doesn't exist");
				
			log.debug ("> checkDataModel() ");	
			
			// An empty template folder leaves all three flags true, so any existing target then
			// counts as matching.
			if (filesExist &&dirsExist &&childrenOk )
				return true;
			else
				return false;
				
		}
	
	//--------------------------------------------------------------------
	private static com.ralnoro.ets.creditrisk.SASSession createIOMSession () 
		throws Exception {   
		String methodName = "createIOMSessionPrivate";
		log.debug ("< "+methodName+"()");
				
		// Construct the SAS Session object
		String iomHost = Config.getIOMHost ();
		String iomPort = Config.getIOMPort ();
		// The port string is parsed with Integer.valueOf, so a non-numeric configured port throws
		// NumberFormatException before any connection is tried.
		com.ralnoro.ets.creditrisk.SASSession iomSession = new com.ralnoro.ets.creditrisk.SASSession (iomHost,Integer.valueOf (iomPort),"main","master","sasadm");
		
		// Retrieve privileged access user and password.
		String uid = Config.getPrivUserID ();
		String pwd = Config.getPrivPassword ();
		
		// Configured privileged credentials replace the session's own values only when present; a
		// null leaves what the constructor set.
		if (uid != null) {
			iomSession.setUsername (uid );
		}
		if (pwd != null) {
			iomSession.setPassword (pwd);
		}

		log.debug ("> "+methodName+"()");
		return iomSession;
	}   
	//--------------------------------------------------------------------
	public static String formatUserName (String userName)
		throws Exception
		{
			log.debug ("< formatUserName()");
			// The ASCII test only decides whether to rewrite the name, while the rewrite drops
			// every character that is not a Unicode letter or digit. "j.smith" becomes "jsmith",
			// while "josé" triggers the rewrite but stays "josé" because é is a letter.
			Pattern pattern = Pattern.compile ("[^a-zA-Z0-9]");
			Matcher matcher = pattern.matcher (userName);
			boolean isUnformatted= matcher.find();
			if (isUnformatted) userName = userName.replaceAll("[^\\p{L}\\p{N}]", "");
			log.debug ("> formatUserName() :username :"+userName);
			return userName;
		}
}
