/*
 * Manages access to a remote workspace server for the credit risk module. It gets workspace
 * connections from a factory, checks the server setup by submitting macro code and reading the
 * resulting work tables over JDBC, and hands out JDBC connections only after that check passes.
 * Readiness for model runs is judged by resolving the results, datamart and reportmart library
 * references to physical paths and checking that those directories hold data sets; the outcome is
 * cached per master or user mode. Dynamic library references are tracked in two path-to-name maps
 * kept in the CreditRiskSession under mode-specific keys, and names are assigned on the server
 * through the data service. The initialisation result is static and shared by all instances, while
 * the readiness flags and the mode belong to each instance, so setCreditRiskSession and
 * setWorkspaceConnectionFactory must be called before most methods.
 */
package com.ralnoro.ets.creditrisk;

import com.ralnoro.ets.creditrisk.common.CRMBConstants;
import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.ets.creditrisk.exception.CRMBExceptionCode;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnectionFactory;
import com.ralnoro.ets.creditrisk.util.FileType;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;
import com.ralnoro.svcs.workspace.client.IllegalArgumentExceptionHolder;
import com.ralnoro.svcs.workspace.client.LanguageServiceInterface;
import com.ralnoro.svcs.workspace.client.LibrefServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.AssignLibrefType;
import com.ralnoro.svcs.workspace.client.types.DeassignLibrefType;
import com.ralnoro.svcs.workspace.client.types.FileOutputControlType;
import com.ralnoro.svcs.workspace.client.types.FilesInPathType;
import com.ralnoro.svcs.workspace.client.types.FlushLogResponse;
import com.ralnoro.svcs.workspace.client.types.FlushLogType;
import com.ralnoro.svcs.workspace.client.types.LevelInfoResponseType;
import com.ralnoro.svcs.workspace.client.types.LevelInfoType;
import com.ralnoro.svcs.workspace.client.types.ListFilesResponse;
import com.ralnoro.svcs.workspace.client.types.SASFile;
import com.ralnoro.svcs.workspace.client.types.SubmitType;
import com.ralnoro.svcs.workspace.client.types.UseLibref;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CRMBConnectionManager {
		
	/**
	 * Shared by all instances; nearly every method logs its START and END at debug level, so debug
	 * output traces the call path.
	 */
	static Logger log = Logger.getLogger(CRMBConnectionManager.class);
	
	
	/**
	 * Server version read back from CRVARCHECK; static, so it is shared across instances. While it
	 * is null, checkSetInit repeats the full macro and initialisation check.
	 */
	private static String _version = null;
	/**
	 * Static result of the last initialisation check; once _version is set, checkSetInit returns
	 * this cached value without contacting the server.
	 */
	private static boolean _setInitOkay = false;
	
	/**
	 * Source of workspace connections whenever a method receives a null connection or opens its
	 * own.
	 */
	private WorkspaceConnectionFactory workspaceConnectionFactory;

	/**
	 * Cached readiness for master mode and for user mode; isReadyToRun only ever sets these to
	 * true, and nothing in this class resets them.
	 */
	private transient boolean _readyToRun_master = false;
	private transient boolean _readyToRun_user = false;
	
	private final WorkspaceConnection workspaceConnection = null;

  /**
   * Chooses the master or user readiness flag and the "_master" or "_user" suffix of the session
   * keys for the library-name maps; defaults to master.
   */
  private boolean _master_mode = true;

	/**
	 * The session stores the library-name maps and libref-to-path entries and supplies the
	 * resource bundle for error text; the map getters dereference it without a null check, so it
	 * must be set before any dynamic library method runs.
	 */
	public void setCreditRiskSession(CreditRiskSession session) {
		_session = session;
	}

	/**
	 * Get the Workspace connection factory
	 * @return the workspaceConnectionFactory
	 */
	public WorkspaceConnectionFactory getWorkspaceConnectionFactory() {
		return workspaceConnectionFactory;
	}

	/**
	 * @param workspaceConnectionFactory the workspaceConnectionFactory to set
	 */
	public void setWorkspaceConnectionFactory(
			WorkspaceConnectionFactory workspaceConnectionFactory) {
		this.workspaceConnectionFactory = workspaceConnectionFactory;
	}

	/**
	 * Returns true only when the PATHSEP macro variable resolves to a non-empty value after
	 * %getdelimiter runs on the server; a null connection is replaced by a new one from the
	 * factory.
	 */
	protected boolean checkMacroPath(WorkspaceConnection workspaceConnection) throws Exception{		
    log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.checkMacroPath()...START");
		boolean isMacroPathOK;
		String selectDistinctPathseperatorQuery=null;

    try{      
      workspaceConnection =(workspaceConnection==null)?workspaceConnectionFactory.getWorkspaceConnection():workspaceConnection;
		  
			WorkspaceServiceInterface workspaceService = workspaceConnection.getWorksapceService();

			log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.checkMacroPath()..workspaceService"+workspaceService);

			// Submitted first, so any PATHSEP it defines is visible to the test macro submitted
			// next.
			submitMacro(workspaceConnection,  "%getdelimiter; run;");
			// If PATHSEP exists and is non-empty, the macro writes work.test with a single
			// pathseparator column; otherwise no data step runs and this call does not write
			// work.test.
			submitMacro(workspaceConnection, "%macro test;%if %symexist(PATHSEP) %then %do ; %if (\"&PATHSEP\" ne \"\") %then %let macroname=&PATHSEP ; data work.test; pathseparator = \"&macroname\"; run; %end ; %mend test;  %test;");
			log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.checkMacroPath()..");

			selectDistinctPathseperatorQuery="select distinct pathseparator from work.test ";
			// Reads back what the data step wrote; a missing table surfaces as a SQLException
			// inside the helper.
			isMacroPathOK=checkMacroExistsJdbcQuery(workspaceConnection, selectDistinctPathseperatorQuery);	

		} catch (Exception e) {
			// Every failure, including the helper's "Macro not found" exception, is rewrapped here
			// into a CRMBException that carries only the localized message.
			log.error("Exception occured for CRMBConnectionManager.checkMacroPath().."+e.getCause());
			throw new CRMBException(e.getLocalizedMessage());
		}
		log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.checkMacroPath()...END");
		return isMacroPathOK;
	}
	/**
	 * Runs the given query on the workspace's JDBC connection and reports whether the first column
	 * of the first row holds a non-empty string.
	 */
	private boolean checkMacroExistsJdbcQuery(WorkspaceConnection workspaceConnection, String selectDistinctPathseperatorQuery) throws CRMBException{
		log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.checkMacroExistsJdbcQuery()...START"); 
		boolean doesMacroExist = false;
	  
    log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.submitMacro(workspaceConnection, macroCall, flushSASLog)..workspaceService "+workspaceConnection.getWorksapceService());
		
    Connection connection = workspaceConnection.getJDBCConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			stmt = connection.prepareCall(selectDistinctPathseperatorQuery);
			rs = stmt.executeQuery();
			// Only the first row counts; with no rows, a null value or "" the result is false,
			// while a value such as "/" gives true.
			if(rs.next()) {
				String macroName = rs.getString(1);
				if(macroName != null && !macroName.equals("")) {
					doesMacroExist = true;
				}
			} 
		} catch (SQLException e){
			log.error("com.ralnoro.ets.creditrisk.CRMBConnectionManager.checkMacroExistsJdbcQuery(workspaceConnection, selectDistinctPathseperatorQuery).."+e.getMessage());
			throw new CRMBException(CRMBExceptionCode.DBException,"Macro not found",e);
		} finally {
			// Passes null for the connection so that only the statement and result set are closed
			// and the workspace's JDBC connection stays open for later queries.
			closeConnection(null, stmt, rs);
		}
		
		log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.checkMacroExistsJdbcQuery()...END doesMacroExist="+doesMacroExist);
		return doesMacroExist;
	}

	/**
	 * Convenience overload that submits without flushing the server log.
	 */
	private void submitMacro(WorkspaceConnection workspaceConnection, String macroCall) throws Exception{
		submitMacro(workspaceConnection, macroCall, false);
	}
	
	  /**
	 * Flushes the SAS log and writes it to the debug log
	 * @throws GeneralServiceExceptionHolder 
	 */
	public void flushSASLog(LanguageServiceInterface languageService, int requestedNumOfChars) throws GeneralServiceExceptionHolder {
		// The requested count is sent as a BigInteger, and the whole returned buffer is written to
		// the debug log as one entry.
		log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.flushSASLog()...START");

		FlushLogType flush = new FlushLogType();
		flush.setNumCharsRequested(BigInteger.valueOf(requestedNumOfChars));
		FlushLogResponse logLines = languageService.flushLog(flush);
		
		log.debug(logLines.getLogBuffer());

		log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.flushSASLog()...END");
	}

	public void submitMacro(LanguageServiceInterface languageService, String macroCall, boolean flushSASLog) throws Exception{
		// The caller owns the language service; unlike the private connection-based overload, this
		// one never destroys it. Exceptions are logged and rethrown unchanged.
		log.debug("creditrisk.CRMBConnectionManager.submitMacro().................START macroCall="+macroCall);
		SubmitType code = new SubmitType();
		
		code.setSourceLine(macroCall);

		try {			
			languageService.submit(code);

			if(flushSASLog) {
				// Flushing after the submit means the logged buffer includes the messages produced
				// by this code.
				flushSASLog(languageService);
			}
		} catch (Exception e) {
			log.error("CRMBConnectionManager.submitMacro(languageService, macroCall, flushSASLog).."+e.getMessage());
			throw e;
		}
		log.debug("creditrisk.CRMBConnectionManager.submitMacro().................END macroCall="+macroCall);
	}

	public void submitMacro(LanguageServiceInterface languageService, String macroCall) throws Exception{
		submitMacro(languageService, macroCall, false);
	}

	private void submitMacro(WorkspaceConnection workspaceConnection, String macroCall, boolean flushSASLog) throws Exception{
		// Gets a language service from the connection's workspace service for this one submission,
		// then destroys it after the submit and the optional flush.
		log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.submitMacro()...START with [macroCall="+macroCall+"]"); 
	  WorkspaceServiceInterface workspaceService = workspaceConnection.getWorksapceService();  
	
    log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.submitMacro(workspaceConnection, macroCall, flushSASLog)..workspaceService used is "+workspaceService);

		LanguageServiceInterface languageService = workspaceService.getLanguageService(null);
	
		SubmitType code = new SubmitType();
		code.setSourceLine(macroCall);
		languageService.submit(code);

		if(flushSASLog) {
			flushSASLog(languageService);
		}

		log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.submitMacro()...END"); 

		// Ends this call's language service, so each submission through this overload uses its own
		// service.
		languageService.destroy();  
	}  

	/**
	 * Flushes up to 25000 characters of the SAS log
	 * @throws GeneralServiceExceptionHolder 
	 */
	private void flushSASLog(LanguageServiceInterface languageService) throws GeneralServiceExceptionHolder {
		flushSASLog(languageService, CRMBConstants.DEFAULT_NUM_CHARS_REQUESTED);
	}

	protected boolean checkSetInit(WorkspaceConnection workspaceConnection) throws Exception{
		// Returns whether the server's initialisation is valid. The first call that finds _version
		// null checks the macro path, creates and reads CRVARCHECK, and caches the result; later
		// calls return the cached static value.
		log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.checkSetInit()...START [_version="+_version+"]");    
      
		if(workspaceConnection == null ){ 
				log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.checkSetInit(workspaceConnection is null so getting new instance)..");
				// A null argument is replaced by a fresh connection from the factory, which this
				// method does not close.
				workspaceConnection = this.getWorkspaceConnectionFactory().getWorkspaceConnection();
		}
      
    // Skipped entirely once _version has been set by checkInitialisationValid, even when that run
    // found the check invalid.
    if (_version == null)  {
			boolean isMacroPathOk = checkMacroPath(workspaceConnection);
      
			if(!isMacroPathOk){
				// A failed macro-path check is thrown as a plain Exception before any
				// initialisation step runs.
				throw new Exception("Cannot access Credit Risk macros.  Please check the macro search path and permissions on the macros directory.");
			}
        try {
          try {

						// Creates a one-row work table with check=1 and the server's SYSVER
						// version, which checkInitialisationValid reads back.
						String setInitValidityQry = "data CRVARCHECK; check=1; version=&SYSVER; run; quit;";
						 
						// Flushes the log so that the data step's messages reach the debug log.
						submitMacro(workspaceConnection, setInitValidityQry, true);
            submitMacro(workspaceConnection, "proc sql;select * from CRVARCHECK; run; quit;");

						String selectCrvarcheckData = "select * from CRVARCHECK";
					
						// Both the local and the static result are set by the query.
						_setInitOkay = checkInitialisationValid(workspaceConnection, selectCrvarcheckData);
					} catch (Exception e) {
						// Any failure in the submits or the query is replaced by a CRMBException
						// with no message; the outer catch rethrows it unchanged.
						throw new CRMBException();
					}
				} catch (Exception e) {
					throw(e);
				}
    }
			
		log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.checkSetInit()...with [_setInitOkay="+_setInitOkay+"]END");
		return _setInitOkay;
	}
	/**
	 * Reads the first CRVARCHECK row by column name and returns true only when check equals 1.
	 */
	private boolean checkInitialisationValid(WorkspaceConnection workspaceConnection, String selectCrvarcheckData) throws CRMBException{
		boolean setInitOkay = false;
		String statusName = "check";
		String versionName = "version";
		Connection connection = workspaceConnection.getJDBCConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			stmt = connection.prepareStatement(selectCrvarcheckData);
			rs = stmt.executeQuery();
			// With no row, neither static field changes, so _version stays null and the next
			// checkSetInit repeats the whole check.
			if (rs.next()) {
				double status = rs.getDouble(statusName);
				// A row with check=1 gives true; a row with check=0 gives false. The column is
				// read as a double, so 1.0 matches.
				if (status == 1){
					setInitOkay = true;
				}
				// Set whenever a row is read, whatever the check value, so a false result is
				// cached and not retried by later calls.
				_version = rs.getString(versionName);
				_setInitOkay = setInitOkay;
			}
		} catch (SQLException e){
			e.printStackTrace();
			// The stack trace is printed as well, and the exception message includes the query
			// text.
			throw new CRMBException(CRMBExceptionCode.DBException,"Macro Initialisation error for ["+selectCrvarcheckData+"]",e);
		} finally {
			closeConnection(null, stmt, rs);	
		}
		return _setInitOkay;
	}

  protected boolean getMasterMode(){
    // Read by isReadyToRun and both map getters to choose per-mode state.
    return (this._master_mode);
  }
  
  private CreditRiskSession _session; 

  protected void setMasterMode(boolean masterMode) throws Exception{
    // Changing the mode switches which readiness flag and which session map keys later calls use;
    // existing maps and flags stay in place.
    log.debug("CRMBConnectionManager.setMasterMode()Changing master mode from "+_master_mode+" to "+masterMode);
    _master_mode = masterMode;
  }

  /**
	 * Method to determine if model runs can be performed
	 * are there any results? have we initialised the work libname?
	 * are there any datamarts?
	 */
	public boolean isReadyToRun(WorkspaceConnection workspaceConnection) throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.isReadyToRun()...START");    
		boolean readyToRun = false;
   
    // The cached user flag returns true in either mode, while the master flag counts only in
    // master mode.
    if((getMasterMode()  && _readyToRun_master) || _readyToRun_user) { 
      readyToRun = true;
    }

		log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.isReadyToRun(workspaceConnection)..readyToRun="+readyToRun);    

		if (!readyToRun) {
			boolean readyToRunResults = true;
			boolean readyToRunDatamart = true;
			boolean readyToRunReportmart = true;
     
			// Each property holds a library reference name; getPathForPermLibName resolves it to a
			// physical directory.
			String batchCheckResults = Config.get("criskm.batchrun.check.libname.results");	
			String batchCheckDatamart = Config.get("criskm.batchrun.check.libname.datamart");
			String batchCheckReportmart = Config.get("criskm.batchrun.check.libname.reportmart");
      
      if(workspaceConnection == null) { //Create a new connection only when the workspaceConnection isn't passed as a method argument
         log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.isReadyToRun(workspaceConnection was null creating another one)..");    
        workspaceConnection = getWorkspaceConnection();
			}
      WorkspaceServiceInterface workspace = workspaceConnection.getWorksapceService();
      FileServiceInterface fileService = workspace.getFileService();
			String absolutePathResults = null;
      String absolutePathDatamart   = null;
      String absolutePathReportmart   = null;
      
      log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.isReadyToRun(getPathForPermLibName now)..");    
      
      // Each lookup returns "" rather than throwing when the reference cannot be resolved.
      absolutePathResults = getPathForPermLibName(batchCheckResults, workspace);
      absolutePathDatamart  = getPathForPermLibName(batchCheckDatamart, workspace);
      absolutePathReportmart  = getPathForPermLibName(batchCheckReportmart, workspace);
			
			// Only the first blank path in this chain is flagged; the other flags stay true, but
			// the combined test below still fails. For example, a blank datamart path leaves
			// results and reportmart at true and the method returns false.
			if (absolutePathResults == null || "".equals(absolutePathResults)) {
        readyToRunResults = false;
      }
			else if (absolutePathDatamart == null || "".equals(absolutePathDatamart)) {
        readyToRunDatamart = false;
      }
			else if (absolutePathReportmart == null || "".equals(absolutePathReportmart)) {
        readyToRunReportmart = false;
      }
			else {
				/*
				 * Check the directory is not empty for the three.
				 */
				String[] fileExt = new String[1];
				String[] excludeDirsResults = new String[1];
        // The datamart check excludes no subdirectories, so its array is empty.
        String[] excludeDirsDatamart = new String[0];
				String[] excludeDirsReportmart = new String[1];
        
				fileExt[0] = FileType.DATASET.toString();
				// Subdirectory names to ignore come from configuration: one for results, one for
				// reportmart.
				excludeDirsResults[0] = Config.get("criskm.scenario.imv.dirname");
				excludeDirsReportmart[0] = Config.get("criskm.rptmart.config.dirname");
        
        //Checking Whether directory has files or not.
        boolean filePresent = filesPresentInGivenPath(fileService, absolutePathResults);
        readyToRunResults = filePresent;
				// The readiness value comes from the emptiness check; the plain listing result is
				// only logged beside it.
				readyToRunResults = (!IomFileService.isDirectoryEmpty(fileService, absolutePathResults, fileExt, excludeDirsResults))? true:false;
				log.debug("CRMBConnectionManager.isReadyToRun(workspaceConnection)..[filePresent="+filePresent+", readyToRunResults="+readyToRunResults+"]");    
        
        filePresent = filesPresentInGivenPath(fileService, absolutePathDatamart);
        readyToRunDatamart = filePresent;
				readyToRunDatamart = (!IomFileService.isDirectoryEmpty(fileService, absolutePathDatamart, fileExt, excludeDirsDatamart))? true:false;
				log.debug("CRMBConnectionManager.isReadyToRun(workspaceConnection)..[filePresent="+filePresent+", readyToRunDatamart="+readyToRunDatamart+"]");    

        filePresent = filesPresentInGivenPath(fileService, absolutePathReportmart);
        readyToRunReportmart = filePresent;
       	readyToRunReportmart = (!IomFileService.isDirectoryEmpty(fileService, absolutePathReportmart, fileExt, excludeDirsReportmart))? true:false;
				
        log.debug("CRMBConnectionManager.isReadyToRun(workspaceConnection)..[filePresent="+filePresent+", readyToRunReportmart="+readyToRunReportmart+"]");
			}
      
      // A flag becomes true only when all three directories hold data sets; otherwise the flags
      // stay unchanged and the next call checks again.
      if(getMasterMode()){ //Master mode
         if(readyToRunResults && readyToRunDatamart && readyToRunReportmart){
            _readyToRun_master = true;
						readyToRun = _readyToRun_master;
				 }
      }
      else { //User mode
        if (readyToRunResults && readyToRunDatamart && readyToRunReportmart){
          _readyToRun_user = true;
          readyToRun = _readyToRun_user;          
        }
      }
		}
    log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.isReadyToRun()...END with readyToRun="+readyToRun);    
		return readyToRun;
	}  

	/*
		- Verify if file exists in the location
		- not empty
	*/

  private boolean filesPresentInGivenPath(FileServiceInterface fileService,String absolutePath) throws GeneralServiceExceptionHolder, IllegalArgumentExceptionHolder {
    
    // Lists the directory with names, engines, type categories and type names requested, and
    // returns true when at least one entry comes back; a null or empty list gives false.
    log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.listFilesInFilePath()...START with [absolutePath=" + absolutePath + "]");
    
    FilesInPathType filePath = new FilesInPathType();
    filePath.setPath(absolutePath);
    FileOutputControlType fileOutputControlType = new FileOutputControlType();
    filePath.setOutputOptions(fileOutputControlType);
    
    fileOutputControlType.setNames(true);
    fileOutputControlType.setEngines(true);
    fileOutputControlType.setTypeCategories(true);
    fileOutputControlType.setTypeNames(true);
    
    filePath.setOutputOptions(fileOutputControlType);
    
    ListFilesResponse filesPresent = fileService.listFilesInPath(filePath);
    List<SASFile> listOfFilesFound = filesPresent.getFiles();
    boolean filePresent = ((listOfFilesFound!=null) && (listOfFilesFound.size()>0))?true:false;
    log.debug("CRMBConnectionManager.filesPresentInGivenPath(fileService, absolutePath) END with [filePresent=" + filePresent + "]");
    return filePresent;
  }
	
	/***
	*
	*Checks whether the user preferences file of the given user exists
	**/
  public boolean checkUserPrefs(FileServiceInterface fs, String userName) throws Exception {
    // Looks for the user's preferences data set in the configured preferences directory. userName
    // must be non-null because it is lowercased.
    log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.checkUserPrefs()...START with [userName=" + userName + "]");
    boolean userPreferenceFilePresent = false;
    userName = userName.toLowerCase();
 
    log.debug("user name = " + userName);
    
		Config.get("criskm.lib.pathsep");
		String usrPrefsDir = Config.get("criskm.lib.usrprefs.location");
		// For userName "ABC" the file name checked is "user_prefs_abc.sas7bdat"; fileExists then
		// compares names without regard to case.
		String userPrefsFileName = "user_prefs_"+userName+".sas7bdat";


    //Check whether User_prefs file exists or not
    if(fileExists(fs, usrPrefsDir, userPrefsFileName)){
      userPreferenceFilePresent = true;
    }

    return userPreferenceFilePresent;
  }  
  /**
	 * Method to determine if a directory is empty
	 * Additionally excluded named subdirectories
	 * can be provided.
	 */
	public boolean isDirectoryEmpty(String libName, String[] excludeDirs) throws Exception {
		// Resolves the library to its directory and reports whether it holds any data set files
		// outside the excluded subdirectories.
		log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.isDirectoryEmpty()...START with [libName=" + libName + ", excludeDirs=" + excludeDirs + "]");    
		boolean directoryEmpty = false;

      // Gets a new workspace service through the factory on every call instead of taking one from
      // the caller.
      WorkspaceServiceInterface workspace = getWorksapceService();
      FileServiceInterface fileService = workspace.getFileService();
			String absolutePathLibName = null;
      
      absolutePathLibName = getPathForPermLibName(libName, workspace);
      

      log.debug("CRMBConnectionManager.isDirectoryEmpty(libName, excludeDirs)..absolutePathLibName="+absolutePathLibName);
      
      // When the library cannot be resolved the method returns false, so an unresolved library is
      // reported as not empty.
      if (absolutePathLibName != null && !"".equalsIgnoreCase(absolutePathLibName)) {
				log.debug("checking path: " + absolutePathLibName);
				String[] fileExt = new String[1];
				fileExt[0] = FileType.DATASET.toString(); //check for datasets only

				directoryEmpty = IomFileService.isDirectoryEmpty(fileService, absolutePathLibName, fileExt, excludeDirs);
			}
     
		log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.isDirectoryEmpty()...END with [directoryEmpty="+directoryEmpty+"]");
		return directoryEmpty;
	}
  	/**
	 * Checks for the existence of a file in an absolute path.
	 * 
	 */
	public boolean fileExists(FileServiceInterface fileService, String absolutePath, String fileName) throws Exception{
		// Lists only file names in the given directory and returns true at the first name equal to
		// fileName when case is ignored.
		log.debug("CRMBConnectionManager.fileExists()...START with [absolutePath=" + absolutePath + ",fileName=" + fileName + "]");    
		boolean filePresent = false;
		FilesInPathType filePath = new FilesInPathType();
		List<SASFile> listOfFilesFound = null;
			filePath.setPath(absolutePath);
			FileOutputControlType fileOutputControlType = new FileOutputControlType();

			filePath.setOutputOptions(fileOutputControlType);
			
			// Only names are requested, because the comparison needs nothing else.
			fileOutputControlType.setNames(true);

			ListFilesResponse filesPresent = fileService.listFilesInPath(filePath);
      String fName=null ;
      log.debug("CRMBConnectionManager.fileExists() filesPresentResponse="+filesPresent);      
			// A null response or null file list gives false instead of throwing.
			listOfFilesFound = filesPresent!=null?filesPresent.getFiles():null;

			if ( (listOfFilesFound!=null) && (listOfFilesFound.size()>0) ){
				for (Iterator fileIterator = listOfFilesFound.iterator(); fileIterator.hasNext(); ) {
					SASFile file = (com.ralnoro.svcs.workspace.client.types.SASFile)fileIterator.next();
          fName = file.getFileName();
          log.debug("CRMBConnectionManager.fileExists() SASFile Name="+fName);

          /***Filename can differ in terms of case sensitivity, hence we do a case in-sensitive search*/
					if ( fName != null && fName.equalsIgnoreCase(fileName) ){
							filePresent = true;
              log.debug("############### File Found ##############");
							// Stops at the first match; any later entries are not examined.
							break;
					}
				}  
			}
		log.debug("CRMBConnectionManager.fileExists()...END with filePresent=" + filePresent);		
		return filePresent;
	}
	 
	 
  /**
	 * Method to get the path for permanent(such as reportmart,datamart) library names such as reportmart, results
	 */
	protected String getPathForPermLibName(String libName, WorkspaceServiceInterface workspace) throws Exception{
			// Resolves a library reference name to its first physical path; any failure is logged
			// and "" is returned, so callers test for blank rather than catching exceptions.
			log.debug("CRMBConnectionManager.getPathForPermLibName(libName, workspace)..libName="+libName+" and workspace="+workspace);
			String permLibPathName = "";
			try{
				if(workspace == null) {
					// A null workspace is replaced by one from a new factory connection.
					workspace = getWorksapceService();
				}
					DataServiceInterface dataService = workspace.getDataService(null);
					UseLibref useLibRef = new UseLibref();
					useLibRef.setLibrefName(libName);
					// Opens the existing library reference by name without assigning it.
					LibrefServiceInterface libRef = dataService.useLibref(useLibRef);
					
					LevelInfoType levelInfoType = new LevelInfoType();
					// The physical name has to be requested explicitly, or the response would not
					// carry the path read below.
					levelInfoType.setIncludePhysicalName(true);
					levelInfoType.setIncludeInfoPropertyNames(true);
					levelInfoType.setIncludeInfoPropertyValues(true);
					levelInfoType.setIncludeLibraryAttrs(true);

					LevelInfoResponseType levelInfo = libRef.levelInfo(levelInfoType);
					log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.getPathForPermLibName(libName, workspace)..getPath now");    
					
					List<String> itemList = levelInfo.getPhysicalName().getItem();
					
					int size =  itemList!=null?itemList.size():0;

					log.debug("CRMBConnectionManager.getPathForPermLibName(libName, workspace)..size="+size);    

					if(size>0){
							// For a library with several physical names, only the first is used.
							permLibPathName = itemList.get(0);
					}
					else {
							log.error("CRMBConnectionManager.getPathForPermLibName(PATH is Not found for )..libName="+libName);    
						}
			}
		catch(Exception e){
			// Errors, including a null physical-name response, end up here and leave the result as
			// "".
			log.error("-----ERROR-----------------CRMBConnectionManager.getPathForPermLibName(libName, workspace)..cause="+e.getCause());    
		}
			log.debug("CRMBConnectionManager.getPathForPermLibName()...getPathForPermLibName(): permLibPathName = " + permLibPathName);
			return permLibPathName;
	}

	/**
	 * returns a connection object that queries the workspace using jdbc
	 * @param workspaceConnection
	 * @return Connection
	 * @throws Exception
	 */
	public Connection getConnection(WorkspaceConnection workspaceConnection) throws Exception{
		// Fails at once on a null connection, before any initialisation check.
		if (workspaceConnection == null) {
			log.error(".CRMBConnectionManager.getConnection()..ERROR occured Setinit not valid");
			throw new Exception ("WorkspaceConnection is null");
		}

		// The JDBC connection is handed out only after the cached or freshly run initialisation
		// check passes.
		boolean checkSetInit = checkSetInit(workspaceConnection);

		if (!checkSetInit){ 
			log.error(".CRMBConnectionManager.getConnection()..ERROR occured Setinit not valid");
			// The error text comes from the session's resource bundle, so _session must be set on
			// this path.
			throw new Exception(_session.getRB().getString("errors.setinit.validity.fmt"));
		}
		
		Connection conn = null;
		try {
			conn = workspaceConnection.getJDBCConnection();
		} catch (Exception e) {
			log.error("com.ralnoro.ets.creditrisk.CRMBConnectionManager.getConnection().."+e.getMessage());
			// Failures getting the JDBC connection are rewrapped as CRMBException with the same
			// message.
			throw new CRMBException(e.getMessage());
		}
		
		log.debug("conn "+conn);
		return conn;
	}

	/**
	 * returns a connection object that queries the workspace using jdbc
	 * @return
	 * @throws Exception
	 */
	public Connection getConnection() throws Exception{
		// Same flow as the overload above, but on a new connection from the factory, which this
		// method does not close.
		WorkspaceConnection workspaceConnection = getWorkspaceConnection();
		log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.getConnection()...START");    

		boolean checkSetInit = checkSetInit(workspaceConnection);

		if (!checkSetInit) {
			log.error(".CRMBConnectionManager.getConnection()..ERROR occured Setinit not valid");
			throw new Exception(_session.getRB().getString("errors.setinit.validity.fmt"));
		}
		
		Connection conn = null;
		try {
			log.debug("CRMBConnectionManager.getConnection() workspaceConnection "+workspaceConnection);			
			conn = workspaceConnection.getJDBCConnection();

			log.debug("conn "+conn);
			return conn;
		} catch (Exception e) {
			log.error("com.ralnoro.ets.creditrisk.CRMBConnectionManager.getConnection().."+e.getMessage());
			throw new CRMBException(e.getMessage());
		}
	}
	
	public WorkspaceConnection getWorkspaceConnection() throws Exception{
		// Asks the factory on every call. A missing factory and a null result both throw
		// "workspaceConnectionFactory is null".
		log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.getWorkspaceConnection()...START workspaceConnectionFactory="+workspaceConnectionFactory);    
		WorkspaceConnection workspaceConnection = null;
		
    try {
		  workspaceConnection = (workspaceConnectionFactory!=null)?workspaceConnectionFactory.getWorkspaceConnection():null;

      if(workspaceConnection == null){
        log.error("...ERROR............CRMBConnectionManager.getWorkspaceConnection()..workspaceConnection is null");
				throw new Exception("workspaceConnectionFactory is null");
			}
		}catch (CRMBException e) {
			log.error("...EXCEPTION OCCURED............CRMBConnectionManager.getWorkspaceConnection().."+e.getMessage());
			throw new Exception(e);
		}
		log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.getWorkspaceConnection()...END workspaceConnection="+workspaceConnection);

    return workspaceConnection;
    
  }
	public LanguageServiceInterface getLanguageService() throws Exception {
		// Each call goes through getWorksapceService and so opens a new workspace connection
		// first.
		return getWorksapceService().getLanguageService(null);
	}
	public WorkspaceServiceInterface getWorksapceService() throws Exception {
			WorkspaceConnection connection = getWorkspaceConnection();
			return connection.getWorksapceService();	
	}
	public void closeWorkspaceConnection(WorkspaceConnection conn){
		// Null is ignored, so callers can pass a connection whose creation may have failed.
		if (conn != null ) {
			conn.close();
			conn = null;
		}
	}
	public void closeConnection(Connection connection, Statement stmt, ResultSet rs){
		// Closes in the order connection, statement, result set; nulls are skipped.
		log.info("CRMBConnectionManager.closeConnection(connection, stmt, rs)..START");
		try {
			if(connection!= null) {
				connection.close();
				connection = null;
			}
			if(stmt!=null) {
				stmt.close();
				stmt = null;
			} 
			if(rs!= null) {
				rs.close();
				rs = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("com.ralnoro.ets.creditrisk.CRMBConnectionManager.getWorkspaceConnection()..SQLException "+e.getMessage());
		}
    log.info("CRMBConnectionManager.closeConnection(connection, stmt, rs)..END");
	}
	
	public boolean checkMacroPath() throws Exception{
		// Runs the macro path check on a new connection from the factory.
		log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.checkMacroPath()...START"); 
		return checkMacroPath(getWorkspaceConnection());
	}

  public String getDynLibNameForPath(String path, WorkspaceConnection workspaceConnection) throws Exception {
    // Returns the library name already recorded for the path in the current map; otherwise it
    // finds or creates a name, assigns it on this connection and returns it.
    log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.getDynLibNameForPath(path,workspaceConnection)..START with [path="+path+"]");    
    String returnedDynamicLibName = null;
    // Only the current map is consulted here; the map of new names is checked inside
    // setPathForNewDynLibName.
    Map libMap = getPathsForCurrentDynLibNames(true);
		if( libMap.containsKey(path) ){
			returnedDynamicLibName = (String)libMap.get(path);
			log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.getDynLibNameForPath(path libname = "+returnedDynamicLibName);
		}
		else {
			log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.getDynLibNameForPath(path libname for path "+path+" not assigned so assigning new");
			returnedDynamicLibName = setPathForNewDynLibName(path, workspaceConnection);
		}
		
		log.debug("--CRMBConnectionManager.getDynLibNameForPath(path,workspaceConnection)..retuned with"+returnedDynamicLibName);
		return returnedDynamicLibName;
	}
	
	public String getDynLibNameForPath(String path) throws Exception {
    // Same lookup as the overload above, but a new name is assigned on a connection opened and
    // closed by the helper.
    log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.getDynLibNameForPath(path)..START with [path="+path+"]");    
    String returnedDynamicLibName = null;
    Map libMap = getPathsForCurrentDynLibNames(true);
		if( libMap.containsKey(path) ){
			returnedDynamicLibName = (String)libMap.get(path);
			log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.getDynLibNameForPath(path libname = "+returnedDynamicLibName);
		}
		else {
			log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.getDynLibNameForPath(path libname for path "+path+" not assigned so assigning new");
			returnedDynamicLibName = setPathForNewDynLibName(path);
		}
		
		log.debug("--CRMBConnectionManager.getDynLibNameForPath(path)..retuned with"+returnedDynamicLibName);
		return returnedDynamicLibName;
	}


  /**
	* Set a new library path name for a session
	*/
	 public synchronized String setPathForNewDynLibName(String path, String libName) throws Exception {
		// Records libName for the path only when neither map has an entry, and then returns null;
		// otherwise it returns the existing name and ignores libName. No library reference is
		// assigned on the server.
		log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.setPathForNewDynLibName()...START with[]");
		String presentLibName = null;
		Map libMapNew = getPathsForNewDynLibNames(true);
		Map libMapCurrent = getPathsForCurrentDynLibNames(true);
		
    // The new-names map takes precedence over the current map when both hold the path.
    if( libMapNew.containsKey(path) ){
			presentLibName = (String)libMapNew.get(path);
			log.debug("libMapNew :: libname = "+presentLibName);
		}
		else {
			if( libMapCurrent.containsKey(path) ) {
				presentLibName = (String)libMapCurrent.get(path);
				log.debug("libMapCurrent:: libname = "+presentLibName);
			}
			else{
				log.debug("Neither libMapNew nor libMapCurrent has lib against given path="+path+"So adding libname = "+libName+";in path = "+path);
				// For example, an unknown path with libName "X" is stored in the new map and the
				// method returns null.
				libMapNew.put(path, libName);
			}
		}
		log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.setPathForNewDynLibName()...END");
		return presentLibName;
  }
	
	private String setPathForNewDynLibName(String path, WorkspaceConnection workspaceConnection) throws Exception{
		// Finds or generates the library name for the path and then assigns it through this
		// connection's data service.
		log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.setPathForNewDynLibName(path, workspaceConnection)...START path="+path);
		String libName = null;
		Map libMapNew = getPathsForNewDynLibNames(true);
		Map libMapCurrent = getPathsForCurrentDynLibNames(true);
		
    if( libMapNew.containsKey(path) ){
			libName = (String)libMapNew.get(path);
			log.debug("libname = "+libName);
		}
		else {
			if( libMapCurrent.containsKey(path) ) {
				libName = (String)libMapCurrent.get(path);
				log.debug("libname = "+libName);
			}	
			else{
				// The number is the combined size of both maps; with two current entries and one
				// new entry the name is "CRSK3".
				libName = "CRSK"+Integer.toString(libMapCurrent.size()+libMapNew.size());
				log.debug("libname = "+libName+"; path = "+path);
				libMapNew.put(path, libName);
			}
		}
		// The assignment runs even when the name was already recorded, so the server-side
		// reference is refreshed each time.
		DataServiceInterface dataService = workspaceConnection.getWorksapceService().getDataService(null);
		assignLibRef(libName, path, dataService);
		log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.setPathForNewDynLibName()...END with libName="+libName+" and path ="+path);
		return libName;
	}
	
	private String setPathForNewDynLibName(String path) throws Exception{
		// Same naming as the overload above, but the assignment uses its own connection from the
		// factory.
		log.debug("CRMBConnectionManager.setPathForNewDynLibName(path)..path="+path);
		String libName = null;
		Map libMapNew = getPathsForNewDynLibNames(true);
		Map libMapCurrent = getPathsForCurrentDynLibNames(true);
		
    if( libMapNew.containsKey(path) ){
			libName = (String)libMapNew.get(path);
			log.debug(" CRMBConnectionManager.setPathForNewDynLibName(path)libname in libMapNew = "+libName);
		}
		else {
			if( libMapCurrent.containsKey(path) ) {
				libName = (String)libMapCurrent.get(path);
				log.debug("CRMBConnectionManager.setPathForNewDynLibName(path) libname in libMapCurrent  = "+libName);
			}	
			else{
				libName = "CRSK"+Integer.toString(libMapCurrent.size()+libMapNew.size());
				log.debug("libname = "+libName+"; path = "+path);
				libMapNew.put(path, libName);
			}
		}
		WorkspaceConnection workspaceConnection = null;
		// A failure to connect or assign is logged and not rethrown, so the generated name is
		// returned either way and the connection is closed in finally.
		try{
			workspaceConnection = getWorkspaceConnection();
			DataServiceInterface dataService = workspaceConnection.getWorksapceService().getDataService(null);
			assignLibRef(libName, path, dataService);
		
		} catch (Exception e) {
			log.error("CRMBConnectionManager.setPathForNewDynLibName() exception message="+e.getMessage());
		}finally{
			closeWorkspaceConnection(workspaceConnection);
		} 
		log.debug("CRMBConnectionManager.setPathForNewDynLibName()...END with libName="+libName+" and path ="+path);
    return libName;
	}
  public void assignLibRef(String libName, String path, DataServiceInterface dataService) throws Exception {
		// Delegates with the list flag set to true.
		assignLibRef(libName, path, dataService, true);
	}
 	
	/**
	 * Base session keys; the map getters append "_master" or "_user", giving keys such as
	 * "_sas_AssignedDynLibNames_master".
	 */
	private static final String KEY_ASSIGNED_DYN_LIB_NAMES= "_sas_AssignedDynLibNames";
	private static final String KEY_UNASSIGNED_LIB_NAMES= "_sas_UnAssignedLibNames";
	private static final String KEY_MISSING_PATHS_FOR_LIBNAMES= "_sas_MissingPathsForLibnames";
	
	/**
	   * Remembered assigned library names are stored in this
	   *
	  *@return  Map  The paths of all the currently assigned temporary library names.
	  */
	private Map getPathsForCurrentDynLibNames(boolean create) throws Exception{
			// Returns the session map from path to assigned library name for the current mode.
			// With create true, a missing map is created and stored; with create false the result
			// can be null.
			log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.getPathsForCurrentDynLibNames()...START");    
			String key = null;
			if(getMasterMode()){
				key = KEY_ASSIGNED_DYN_LIB_NAMES + "_master";
			}
			else {
				key = KEY_ASSIGNED_DYN_LIB_NAMES + "_user";
			}
			Map libMap = (Map) _session.get(key);
			if ((libMap == null)  && (create)) {
				libMap = new HashMap();
				_session.put(key, libMap);
			}
      log.debug(libMap);
			log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.getPathsForCurrentDynLibNames()...END with libMap="+libMap);
			return libMap;
	}
			/**
	   * Newly added, not yet assigned library names are stored in this
	   *
	  *@return  Map  The paths of all the new temporary library names.
	  */
	private Map getPathsForNewDynLibNames(boolean bCreate) throws Exception{
			// Returns the session map from path to recorded but not yet listed library names for
			// the current mode, created on demand in the same way as the current map.
			log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.getPathsForNewDynLibNames()...START");    
			String key = null;
			if(getMasterMode()){
				key = KEY_UNASSIGNED_LIB_NAMES + "_master";
			}
			else {
				key = KEY_UNASSIGNED_LIB_NAMES + "_user";
			}
			Map libMap = (Map) _session.get(key);
			if ((libMap == null) && (bCreate)) {
				libMap = new HashMap();
				_session.put(key, libMap);
			}	
			log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.getPathsForNewDynLibNames()...END"+libMap);
			return libMap;
	}

    /**
	 * PRIVATE METHOD
	 * 
	 * Assign a library reference via IOM
	 *
	 */	 
	private void assignLibRef(String currLibNameStr, String currLibPathStr, DataServiceInterface dataService, boolean addToListOfAssignedRefs) throws Exception{
		// Deassigns the name first, then assigns it to the new path, so a name already in use is
		// moved rather than left on its old path.
		log.debug("CRMBConnectionManager.assignLibRef()...START [currLibNameStr="+currLibNameStr+", currLibPathStr="+currLibPathStr+", addToListOfAssignedRefs="+addToListOfAssignedRefs+"]");

		try {
			DeassignLibrefType deAssignLibrefType = new DeassignLibrefType();
			deAssignLibrefType.setLibrefName(currLibNameStr);

			// Any failure while deassigning is logged and ignored, so the assignment still goes
			// ahead.
			dataService.deassignLibref(deAssignLibrefType);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("com.ralnoro.ets.creditrisk.CRMBConnectionManager.assignLibRef(currLibNameStr, currLibPathStr, dataService, addToListOfAssignedRefs).."+"Exception while deassigning libref ="+e.getMessage());
		}
			
		try {
			AssignLibrefType assignLibrefType = new AssignLibrefType();
			
			assignLibrefType.setLibrefName(currLibNameStr);
			assignLibrefType.setPath(currLibPathStr);

			dataService.assignLibref(assignLibrefType);

			// add lib ref to list of assigned refs
			if(_session !=null){
 				// Stores the library name as a session key mapped to its path, beside the two
 				// path-to-name maps.
 				_session.put(currLibNameStr, currLibPathStr);
			} else {
			log.error(" CreditRiskSession is null in CRMBConnectionManager.assignLibRef()..currLibNameStr="+currLibNameStr+", currLibPathStr="+currLibPathStr);
			
			}
				log.debug("--CRMBConnectionManager.assignLibRef()..Successfully for libref="+currLibNameStr);			
		}catch (Exception e) {
			// An assignment failure is logged at debug level only and is not rethrown to the
			// caller.
			log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.assignLibRef(currLibNameStr, currLibPathStr, dataService, addToListOfAssignedRefs).."+"Error while assigning");
		}  
	log.debug("com.ralnoro.ets.creditrisk.CRMBConnectionManager.assignLibRef()...END");
	}

}
