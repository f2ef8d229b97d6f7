package com.ralnoro.ets.creditrisk;

import com.ralnoro.ets.creditrisk.util.FileType;
import com.ralnoro.ets.creditrisk.util.RbUtil;
import com.ralnoro.iom.SAS.IDataService;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.ILibref;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfLongHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.rio.MVAConnection;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletException;

import org.apache.log4j.Logger;

/**
 * This class manages the IOM session and the SQL connection used by Credit Risk.
 * <p>
 * It keeps track of dynamically created librefs and the paths they point to.
 * The mappings are stored in the session as maps with the path as key and the
 * libref as value, separately for master and user mode:
 * <br>
 * new paths, which still have to be registered when the next connection is created, and
 * <br>
 * current paths, whose librefs are already assigned.
 * <p>
 * getDynLibNameForPath() returns the libref in use for a path, or creates a new
 * one (named like 'CRSK0') and assigns it in the workspace.
 */
public class ConnectionManager implements Serializable{

    // constants
    public static final String SYSTEM_ID = "system_id";
    public static final String USERTYPE = "usertype";

    // member variables
    private CreditRiskSession _session; // calling session
    /**
     * Refreshed whenever a new IOM session is created, also when workspace creation fails.
     */
    private String _autoLog;  // autoexec log

    // conn variables
    private transient Connection _sas_connection = null;
    private boolean _master_mode = true;
    /**
     * Transient like the SQL connection, so after deserialization a new session is created on
     * demand with the mode then active.
     */
    private transient SASSession _iomSession;  //store one for most requests

    // setinit variables
    private transient List _progs;   // lists of files
    private transient List _macros;  // lists of files

    private static boolean _setInitOkay; // only do once
    private static String _version;  // only do once
    private static boolean _macroPathOkay; // only do once
    private static String _macroName;  // only do once

    // master mode flags
    private transient boolean _readyToRun_master = false;

    // user mode flags
    private transient boolean _readyToRun_user = false;

    // logger
    static Logger log = Logger.getLogger(ConnectionManager.class);

    // sessionAttributeKeys
    private static final String KEY_ASSIGNED_DYN_LIB_NAMES = "_sas_AssignedDynLibNames";
    private static final String KEY_UNASSIGNED_LIB_NAMES = "_sas_UnAssignedLibNames";
    private static final String KEY_MISSING_PATHS_FOR_LIBNAMES = "_sas_MissingPathsForLibnames";


    /**
     * Package-private constructor.  Resets the setinit and macro path checks.
     */
    ConnectionManager(CreditRiskSession session) { // NOPMD
        log.debug("this(CreditRiskSession) crSession = " + session); // NOPMD
        _session = session; // NOPMD
        // These fields are static, so constructing any ConnectionManager clears the cached setinit
        // and macro path results for every instance in the JVM. The next checkSetInit() call then
        // runs both checks again.
        _setInitOkay = false; // NOPMD
        _version = null; // NOPMD
        _macroPathOkay = false; // NOPMD
        _macroName = null; // NOPMD
    }


    // ---------- master mode ----------

    /**
     * protected get master mode
     */
    protected boolean getMasterMode(){
        return _master_mode;
    }

    /**
     * protected set master mode
     */
    protected void setMasterMode(boolean masterMode) throws Exception{
    	log.debug("Changing master mode from " + _master_mode + " to " + masterMode); // NOPMD
        // Only the flag changes here. The path maps switch at once to the session keys of the new
        // mode, but an existing IOM session keeps the user type it was created with until
        // releaseIOMSession().
        _master_mode = masterMode;
    }


    // ---------- IOM session release and other protected methods ----------

    /**
     * protected releaseIOMSession
     */
    protected void releaseIOMSession(){
    	log.debug("< releaseIOMSession()"); // NOPMD
        // Order matters: closeConnection() deassigns the dynamic librefs through the still open
        // IOM session, so it must run before disconnect() and before _iomSession is cleared.
        closeConnection();

        if (_iomSession != null){
            _iomSession.disconnect();
        }
        
        // The session is created with the user type of the mode active at that time, so a mode or
        // impersonation change only reaches the IOM side after the session is released and created
        // again.
        _iomSession = null; // reset for case of impersonation change
        
        // clear flags
        _readyToRun_master = false;
        _readyToRun_user = false;

        log.debug("> releaseIOMSession()"); // NOPMD
    }

    /**
     * private closeConnection - closes the SQL connection, the IOM session stays open
     */
    private void closeConnection(){
    	log.debug("< closeConnection()"); // NOPMD
        try {
            if (_sas_connection != null){

                // here we have to cleanup dynamically assigned librefs
                if (_iomSession != null){
                    // Runs only when a session already exists; createIOMSessionPrivate() then
                    // returns that session and no new one is opened just for this cleanup. The
                    // path maps are left as they are.
                    deassignLibRefsForPathFound(createIOMSessionPrivate().getWorkspace().DataService());
                }

                _sas_connection.close();
                _sas_connection = null;
            }
            
        }
        catch (Exception exc){
        	log.error("An Exception occurred while closing the connection.", exc);
        }

        log.debug("> closeConnection()"); // NOPMD
    }

    /**
     * protected clearPaths
     */
    protected void clearPaths() throws Exception{
    	
    	log.debug("< clearPaths()"); // NOPMD
    	// Only the maps of the current mode are cleared; librefs already assigned in the workspace
    	// stay assigned.
    	clearPathsForCurrentDynLibNames();  // might be leftover from last process
        clearPathsForNewDynLibNames();
        log.debug("> clearPaths()"); // NOPMD
    }



    // ---------- public manager methods ----------

    /**
     * protected getConnection -
     * returns the SQL connection, creating a new one if new dynamic librefs have to be registered.
     */
    protected Connection getConnection() throws Exception{

        log.debug("< getConnection()"); // NOPMD

        // initialize return value
        Connection retVal = null;

        // checkSetInit -- check of proper resources (flags are set)
        boolean checkSetInit = false;

        // note retval var name
        checkSetInit = checkSetInit();
        if (checkSetInit == false){
            // A failed license check throws instead of returning a connection; checkSetInit()
            // itself throws when the macro path check fails.
            throw new Exception ( _session.getRB().getString("errors.setinit.validity.fmt"));
        }

        // reuse old connection if no new librefs have to be registered
        if (_sas_connection != null && existPathsForNewDynLibNames() == false){
            
        	// The cached connection is reused only while no new paths are pending. Any pending
        	// path forces a rebuild so the new librefs are assigned before the connection is
        	// opened.
        	log.debug("*********** returning sql connection previously created"); // NOPMD
            
            retVal = _sas_connection;

        } else { 

        	log.debug("*********** creating new sql connection"); // NOPMD
            
            // clean up if necessary
            closeConnection();

            _sas_connection = null;

            SASSession sasSession = createIOMSessionPrivate();
            
            IDataService dataService = sasSession.getWorkspace().DataService();

            // initialize holder variables
            String currLibNameStr = null;
            String currLibPathStr = null;
            
            // First, register all old librefs
            log.debug("**** assigning old dynamic librefs"); // NOPMD

            // closeConnection() has just deassigned every current libref in the workspace but kept
            // the map, so all of them must be assigned again before the new connection is opened.
            // They come before the new ones so the existing names are back in place first.
            if (existPathsForCurrentDynLibNames()){

                // collect librefs
                Map libAssigned = getPathsForCurrentDynLibNames(true);

                // get the keys as strings/ values
                // library names & their path information
                Set entrySet = libAssigned.entrySet();
                Iterator iterator = entrySet.iterator();

                Map.Entry entry = null;
                while (iterator.hasNext()) {
                    entry = (Map.Entry)iterator.next();
                    
                    currLibNameStr = (String)entry.getValue();
                    currLibPathStr = (String)entry.getKey();
                    
                    log.debug("libname = " + currLibNameStr + "; path = " + currLibPathStr); // NOPMD
                    assignLibRef(currLibNameStr, currLibPathStr, dataService);

                }
            }//if

            // then register all new librefs
            log.debug("**** assigning new dynamic librefs"); // NOPMD
            
            // assign them and move them to the current list
            if (existPathsForNewDynLibNames()){

                // collect librefs
                Map libUnAssigned = getPathsForNewDynLibNames(true);

                // get the keys as strings/ values
                // library names & their path information
                Set entrySet = libUnAssigned.entrySet();
                Iterator iterator = entrySet.iterator();
                
                Map.Entry entry = null;
                while (iterator.hasNext()) {
                    entry = (Map.Entry)iterator.next();
                    
                    currLibNameStr = (String)entry.getValue();
                    currLibPathStr = (String)entry.getKey();
                    
                    log.debug("libname = " + currLibNameStr + "; path = " + currLibPathStr); // NOPMD
                    assignLibRef(currLibNameStr, currLibPathStr, dataService);
                    // Each new path moves to the current map once it is assigned, so a later
                    // closeConnection() deassigns it and the next rebuild assigns it again.
                    // Clearing the new map afterwards is what lets the next call reuse the
                    // connection.
                    setPathForCurrentDynLibName(currLibPathStr, currLibNameStr);
                }
                clearPathsForNewDynLibNames();

            }//if
            
            // open sql connection (the mva way)
            retVal = new MVAConnection(dataService, new Properties());

            // keep the connection only if no new librefs are pending
            if (!existPathsForNewDynLibNames()){
                // The new map was cleared above, so this test only fails when a path was added in
                // between. The connection is then returned but not cached, and the next call
                // builds another one.
                _sas_connection = retVal;
            }
        }

        log.debug("> getConnection()"); // NOPMD
        
        // return the sql connection
        return retVal;
    }


    /**
     * protected createIOMSession
     */
    protected SASSession createIOMSession() throws Exception{

    	log.debug("< createIOMSession()"); // NOPMD

        // checkSetInit -- check of proper resources (file exists and flags are set)
        boolean checkSetInit = false;

        // note retval var name
        checkSetInit = checkSetInit();

        if (checkSetInit == false){
            throw new Exception ( _session.getRB().getString("errors.setinit.validity.fmt"));
        }

        SASSession iomSession = createIOMSessionPrivate();
        log.debug("> createIOMSession()"); // NOPMD

        return iomSession;
    }

    /**
     * package-private getBatchSasInitProgs
     */
    List getBatchSasInitProgs() throws Exception{
        if(_progs == null){
            // Loaded lazily. The list is transient, so after deserialization it is read from
            // Config again, and a null result is read again on the next call.
            _progs = Config.getBatchSasInitProgs();
        }
        return _progs;
    }


    /**
     * package-private getBatchSasInitMacros
     */
    List getBatchSasInitMacros() throws Exception{
        if(_macros == null){
            _macros = Config.getBatchSasMacros();
        }
        return _macros;
    }   //  getBatchSasInitMacros()



    /**
     * protected getDynLibNameForPath --
     * gets the dynamically generated libname that is currently in use for specified path.
     * If there is none, a new one is created and assigned.
     */
    protected String getDynLibNameForPath(String path) throws Exception{

    	log.debug("getDynLibNameForPath(): path = " + path); // NOPMD
        
        // initialize
        String retVal = null;

        Map libMap;

        // need all for this method
        libMap = getPathsForCurrentDynLibNames(true);

        // Only the current map is checked here. A path still pending in the new map is resolved,
        // and assigned again, by setPathForNewDynLibName().
        if (libMap.containsKey(path)){
            retVal = (String)libMap.get(path);
            log.debug("getDynLibNameForPath(): libname = "+ retVal); // NOPMD
        } else {
        	log.debug("getDynLibNameForPath(): libname for path " + path + " not assigned"); // NOPMD
            
            // use this method to register new librefs to user location
            retVal = setPathForNewDynLibName(path);

        }//if..else

       return retVal;
    }

    /**
     * protected getPathForPermLibName -
     *
     * For getting physical path from permanent lib through IOM service.
     */
    protected String getPathForPermLibName(String libName, IWorkspace workspace) throws Exception{

    	log.debug("getPathForPermLibName(): libname = "+ libName); // NOPMD
        
        String retVal = null;

        // the physical path of the libref comes from ILibref.LevelInfo
        
        IDataService dataService = workspace.DataService();
        
        ILibref libref = dataService.UseLibref(libName);
        
        boolean[] fieldInclusionMask = new boolean[]{};
		StringSeqHolder engineName = new StringSeqHolder();
		VariableArray2dOfLongHolder engineAttrs = new VariableArray2dOfLongHolder();
		LongSeqHolder libraryAttrs = new LongSeqHolder();
		StringSeqHolder physicalName = new StringSeqHolder();
		VariableArray2dOfStringHolder infoPropertyNames = new VariableArray2dOfStringHolder();
		VariableArray2dOfStringHolder infoPropertyValues = new VariableArray2dOfStringHolder();
		
		// The empty inclusion mask is passed as is; only the physicalName holder is read
		// afterwards.
		libref.LevelInfo(fieldInclusionMask , engineName, engineAttrs, libraryAttrs, physicalName,
				infoPropertyNames, infoPropertyValues);
		
        // now get the values (use first element)
        retVal = physicalName.value[0];

        // The first physical name is used. An empty result array throws
        // ArrayIndexOutOfBoundsException and a null entry throws here, so this method never
        // returns null.
        if (retVal == null){
            throw new Exception("path for libname "+ libName +" not assigned");
        }

        log.debug("getPathForPermLibName(): retVal = "+retVal); // NOPMD

       return retVal;
    }



    // ---------- private methods ----------


    // ---------- paths handling ----------

    /**
     * Gets the map of all NEW
     * paths and the dynamic libnames.
     * <br>
     * key = path
     * <br>
     * value = libname
     * <br>
     * The path is the key because it is assumed that the path to be unique.
     * <br>
     * These are new (that is they will be added to _connection).  Librefs
     * which are added here will be assigned and registered when the next
     * connection is created.
     */
    private Map getPathsForNewDynLibNames(boolean bCreate) throws Exception{

    	log.debug("< getPathsForNewDynLibNames()"); // NOPMD

        // retrieve map
        Map libMap;

        String key = null;

        // session key depends on the mode
        if (getMasterMode()){
            key = "_sas_UnAssignedLibNames_master";
        } else {
            key = "_sas_UnAssignedLibNames_user";
        }

        // The map lives in the calling session, so its entries outlast a single request and every
        // change to the returned map is seen there without another put. Master and user mode use
        // separate keys.
        libMap = (Map) _session.get(key);

        // and if doesn't exist then create it
        if ((libMap == null) && bCreate){
            // create an empty map
            libMap = new HashMap();
            // and add it to session
            _session.put(key, libMap);
        }

        log.debug(libMap); // NOPMD

        log.debug("> getPathsForNewDynLibNames()"); // NOPMD

        return libMap;
    }

    /**
     * Gets or creates the dynamic libname for a path
     * and assigns it in the workspace.
     * <p>
     * A new path is added to the map of new paths.
     *
     * @return dynamic libname
     */
    private synchronized String setPathForNewDynLibName(String path) throws Exception{

    	log.debug("< setPathForNewDynLibName(path)"); // NOPMD
        
        // Generated names count the entries of both maps: with 2 current and 1 new path the next
        // name is CRSK3. After clearPaths() both maps are empty, so numbering starts again at
        // CRSK0. Entries added through the two-argument overload are counted as well.
        String retVal = null;

        // get map of NEW
        Map libMapNew = getPathsForNewDynLibNames(true);
        
        // get map of CURRENT
        Map libMapCurrent = getPathsForCurrentDynLibNames(true);

        // if path exists in new list
        if (libMapNew.containsKey(path)){
            retVal = (String)libMapNew.get(path);
            log.debug("libname = "+ retVal); // NOPMD
        }
        // if path exists in current list
        else if (libMapCurrent.containsKey(path)){
            retVal = (String)libMapCurrent.get(path);
            log.debug("libname = "+ retVal); // NOPMD
        }
        // this must be new
        else {
            // create new libname for this path
            retVal = "CRSK" + Integer.toString(libMapCurrent.size()+libMapNew.size());

            log.debug("libname = "+ retVal +"; path = "+path); // NOPMD

            // added to new list
            libMapNew.put(path, retVal);
        }

        // and register it as dynamic libname in workspace
        SASSession sasSession = createIOMSession();
        IDataService dataService = sasSession.getWorkspace().DataService();
        // The libref is assigned at once, even when the path was already known. The entry stays in
        // the new map until the next getConnection(), which sees a pending path, drops the cached
        // SQL connection and assigns the libref again. Assigning twice is harmless because
        // assignLibRef() deassigns the name first.
        assignLibRef(retVal, path, dataService);
        
        log.debug("> setPathForNewDynLibName(path)"); // NOPMD
        return retVal;
    }

     /**
      * public setPathForNewDynLibName --
      * Used by queries which create new libnames --
      * Adds the path with the given libname to the map of new paths,
      * unless the path is already known.
      * <p>
      * No assignment here.
      *
      * @return the libname already known for the path, or null if the path is new
      */
     public synchronized String setPathForNewDynLibName(String path, String libName) throws Exception{
    	 
    	 log.debug("< setPathForNewDynLibName(path, libName)"); // NOPMD
    	 
     // initialize
     String retVal = null;

     // get set of //UNASSIGNED librefs
     Map libMapNew = getPathsForNewDynLibNames(true);
     
     // get set of //ASSIGNED librefs
     Map libMapCurrent = getPathsForCurrentDynLibNames(true);


     //////////////////// look in libMapNew first ////////////////////

     // if this path exists in new list
     if (libMapNew.containsKey(path)){
         retVal = (String)libMapNew.get(path);
         log.debug("libname = "+ retVal); // NOPMD
     }
     // if path exists in //ASSIGNED list
     else if (libMapCurrent.containsKey(path)){
         retVal = (String)libMapCurrent.get(path);
         log.debug("libname = "+ retVal); // NOPMD
     }
     // this is new
     else {
         // Unlike the one-argument version nothing is assigned here. The pending path makes the
         // next getConnection() assign it. For a known path the existing libname is returned and
         // the given libName is ignored; null means the path was new.
         log.debug("libname = "+ libName +"; path = "+path); // NOPMD

         // added to new map
         libMapNew.put(path, libName);
     }
     
     log.debug("> setPathForNewDynLibName(path, libName)"); // NOPMD
     return retVal;
 }

     /**
      * private Adds the path and its libname to the map of assigned librefs -- Used by getConnection()
      */
     private synchronized String setPathForCurrentDynLibName(String path, String libName) throws Exception{

    	 log.debug("< setPathForCurrentDynLibName(path)"); // NOPMD
    	 log.debug("path = "+path); // NOPMD

     // retrieve map of //ASSIGNED librefs
         Map libMap = getPathsForCurrentDynLibNames(true);

     // add this path to the hashmap
         libMap.put(path, libName);

         log.debug("> setPathForCurrentDynLibName(path)"); // NOPMD
         return libName;
 }




    /**
     * Gets the map of all //ASSIGNED
     * paths and dynamic libnames currently in use.
     *
     * key = path
     * value = libname
     *
     * The path is the key because it is assumed that the path to be unique.
     *
     */
    private Map getPathsForCurrentDynLibNames(boolean bCreate) throws Exception{

    	log.debug("< getPathsForCurrentDynLibNames()"); // NOPMD

        // retrieve map
        Map libMap;

        String key = null;

        // session key depends on the mode
        if (getMasterMode()){
            key = "_sas_AssignedDynLibNames_master";
        } else {
            key = "_sas_AssignedDynLibNames_user";
        }

        // extract
        libMap = (Map) _session.get(key);

        // and if doesn't exist then create it
        if ((libMap == null) && bCreate){
            // create an empty map
            libMap = new HashMap();

            // and add it to session
            _session.put(key, libMap);
        }

        log.debug(libMap); // NOPMD

        log.debug("> getPathsForCurrentDynLibNames()"); // NOPMD

        return libMap;
    }



    /**
     * checks whether assigned paths exist
     */
    private boolean existPathsForCurrentDynLibNames() throws Exception{
        log.debug("< existPathsForCurrentDynLibNames()"); // NOPMD

        // retrieve map
        Map libMap = getPathsForCurrentDynLibNames(true);

        // initialize
        boolean retVal = false;

        if(libMap.size() > 0){
            retVal = true;
        }

        log.debug("> existPathsForCurrentDynLibNames()"); // NOPMD
        return retVal;
    }

    /**
     * checks whether new paths exist
     */
    private boolean existPathsForNewDynLibNames() throws Exception{
        log.debug("< existPathsForNewDynLibNames()"); // NOPMD

        // retrieve map
        Map libMap = getPathsForNewDynLibNames(true);

        // initialize
        boolean retVal = false;

        if(libMap.size() > 0){
            retVal = true;
        }

        log.debug("> existPathsForNewDynLibNames()"); // NOPMD
        return retVal;
    }


    /**
     * Clears the map of all NEW
     *
     */
    private synchronized void clearPathsForNewDynLibNames() throws Exception{

    	// With bCreate false a missing map stays missing, so clearing never adds an empty map to
    	// the session.
    	log.debug("< clearPathsForNewDynLibNames()"); // NOPMD

        // retrieve map
        Map libMap = getPathsForNewDynLibNames(false);

        // clear it
        if(libMap != null){
        	libMap.clear();
        }

        log.debug("> clearPathsForNewDynLibNames()"); // NOPMD
    }


    /**
     * Clears the map of all //ASSIGNED
     */
    private synchronized void clearPathsForCurrentDynLibNames() throws Exception{

    	log.debug("< clearPathsForCurrentDynLibNames()"); // NOPMD

        // retrieve map
        Map libMap = getPathsForCurrentDynLibNames(false);

        // clear it
        if(libMap != null){
        	libMap.clear();
        }
        
        log.debug("> clearPathsForCurrentDynLibNames()"); // NOPMD

    }

    /**
     * private deassignLibRefsForPathFound() --
     * de-registers already assigned libnames.
     * A failure for one libref is logged and the others are still deassigned.
     */
    private void deassignLibRefsForPathFound(IDataService dataService) throws Exception{

    	log.debug("< deassignLibRefsForPathFound()"); // NOPMD

        // get list of libnames
        Map libMap = getPathsForCurrentDynLibNames(false);
        
        // check for null
        if (libMap != null){

        	// Only the workspace librefs are removed; the map itself is kept so getConnection()
        	// can assign them again.
        	String val = null;

                // extract set of entries
                Set entrySet = libMap.entrySet();

                if (entrySet != null){

                    // loop through list
                    Iterator it  = entrySet.iterator();

                    // deregister
                    Map.Entry entry = null;

                    while (it.hasNext()) {

                        try{

                            // still going?
                            if (it.hasNext()){
                                entry = (Map.Entry) it.next();
                            } else {
                                continue;
                            }

                           // okay, cleanup the tmp libref
                             if (entry != null){

                                val = (String)entry.getValue();

                                // deassign the libref
                                if(val != null) {

                                	log.debug("Deassigning the libref '" + val + "'."); // NOPMD
                                    
                                    dataService.DeassignLibref(val);

                                }

                             }

                        } catch (Exception e){

                        	// Failures are logged at debug level only, and the loop goes on with
                        	// the next entry.
                        	log.debug("Error deassigning the libref '" + val + "'. ", e); // NOPMD

                        }//inner try-catch

                    }//while
                }//inner if
        }//outer if

        log.debug("> deassignLibRefsForPathFound()"); // NOPMD
    }

    /**
     * protected checkSetInit -
     * checks the macro path and the product license; done only once.
     */
    protected boolean checkSetInit() throws Exception{

    	log.debug("< checkSetInit()"); // NOPMD

        // retval local var name
        boolean setInitOkay = false; // not okay in case IOM cannot connect
        // number var name
        String version = null;

        SASSession iomSession = null;
        ILanguageService ils = null;
        
        // do the check only once
        if (_version == null){

            // The check runs while _version is null. If the query gives no row or a null version,
            // _version stays null and the whole check, including the macro path check and its data
            // steps, is repeated on every call.
            boolean macroPath = checkMacroPath();

            // A failed macro path check throws here, before any setinit result is stored.
            if (macroPath == false){
                throw new Exception ( _session.getRB().getString("errors.macros.not.found.fmt"));
            }
            
            iomSession = createIOMSessionPrivate();
            ils = iomSession.getLanguageService();

            // build a query
            String dataStep = "data CRVARCHECK; check=sysprod('PRODNUM159'); version=&SYSVER; run; quit;";

            // and run it
            String cmd = dataStep;
            
            log.debug("submitting cmd on lang service: " + cmd); // NOPMD
            
            // The data step writes CRVARCHECK into this workspace, and the JDBC query below reads
            // it through the same IOM session, so both must use the same session.
            ils.Submit(cmd);

            log.debug("cmd submitted"); // NOPMD

            String query = "select * from CRVARCHECK";
            
            // The extra PROC SQL step only copies the table into the log and listing for
            // debugging. The result used below is read through JDBC whether or not debug logging
            // is on.
            if ( log.isDebugEnabled() )
               {
               log.debug("setinit: log after data step=" + ils.FlushLog(10000)); // NOPMD

               String sql = "proc sql;" + query + "; run; quit;";
               
               ils.Submit(sql);
               
               log.debug("setinit: log after sql step=" + ils.FlushLog(10000)); // NOPMD
               log.debug("setinit: output list after sql step=" + ils.FlushList(10000)); // NOPMD
               }

            // connect to retrieve the results
            Connection sas_JDBCConnection = getConnectionForCheckSetinit(iomSession);

            // create and execute the statement
            Statement statement = sas_JDBCConnection.createStatement();
            // A separate short-lived MVA connection on the same workspace is used, so
            // _sas_connection is not touched; it is closed again below.
            statement.execute(query);
            log.debug("query executed: " + query);// NOPMD
            ResultSet rs = statement.getResultSet();

            if(rs.next()){
                double status = rs.getDouble("check");
                // Only an exact value of 1 counts as licensed; any other value, or no row at all,
                // leaves setInitOkay false.
                if( status == 1){
                    setInitOkay = true;
                }
                
                // also save version
                version = rs.getString("version");
            }

            // close up the SQL statement
            rs.close();
            statement.close();
            sas_JDBCConnection.close();
            
            // set the flags
            _setInitOkay = setInitOkay;
            _version = version;
        }
        
        // get flag
        setInitOkay = _setInitOkay;

        if (setInitOkay){
	    // this means fine to continue
            log.debug("setinit ok"); // NOPMD
        } else {
            log.debug("setinit not ok"); // NOPMD
        }

        log.debug("> checkSetInit()"); // NOPMD

        return setInitOkay;
    }   // method checkSetInit()


    /**
     * protected checkMacroPath -
     * checks that the path separator macro variable is set; done only once.
     */
    protected boolean checkMacroPath() throws Exception{

    	log.debug("< checkMacroPath()"); // NOPMD

        // class private variables
        String macroName = null; // string null instead
        boolean macroPathOkay = false; // not okay in case IOM cannot connect
        
        SASSession iomSession = null;
        ILanguageService ils = null;
        
        // do the check only once
        if (_macroName == null){

            ///////////////// DATA STEP /////////////////
            iomSession = createIOMSessionPrivate();
            ils = iomSession.getLanguageService();


            // request resolution of the macro
            String macroCall = "%getdelimiter; run;";
            
            log.debug("submitting cmd on lang service: " + macroCall); // NOPMD
            // Submitted first in the same workspace, so that anything it defines is visible to the
            // %symexist check below.
            ils.Submit(macroCall);
            log.debug("cmd submitted"); // NOPMD


            // check (%symexist) if macro var exists (i.e. &PATHSEP)
            // and if it does write it to work.test
            String macroDef =
                    "%macro test;" +
                        "%if %symexist(PATHSEP) %then %do ; " +
                            "%if (\"&PATHSEP\" ne \"\") %then %let macroname=&PATHSEP ; " +
                            "data work.test; pathseparator = \"&macroname\"; run; " +
                        "%end ; " +
                    "%mend test;  %test;";

            // and run it
            String cmd = macroDef;

            // work.test is written only when PATHSEP exists, and macroname is set only when
            // PATHSEP is not empty.
            ils.Submit(cmd);


            ///////////////// SQL /////////////////
            String query1 = "select distinct pathseparator from work.test";

            if ( log.isDebugEnabled() )
              {
              log.debug("macroPath: log after data step=" + ils.FlushLog(10000)); // NOPMD
              log.debug("macroPath: output list after data step=" + ils.FlushList(10000)); // NOPMD
              String sql = "proc sql; " + query1 + "; quit;";
              ils.Submit(sql);
              log.debug("macroPath: log after sql step=" + ils.FlushLog(10000)); // NOPMD
              log.debug("macroPath: output list after sql step=" + ils.FlushList(10000)); // NOPMD
              }

            // connect to retrieve the results
            Connection sas_JDBCConnection = getConnectionForCheckSetinit(iomSession);

            // create and execute the statement
            Statement statement = sas_JDBCConnection.createStatement();
            statement.execute(query1);
            log.debug("query executed: " + query1);// NOPMD

            ResultSet rs = statement.getResultSet();

            if(rs.next()){
                macroName = rs.getString(1);
                // Only the first row is read, and an empty string fails just as null does.
                if (macroName != null && !macroName.equals("")){
                    macroPathOkay = true;
                }

            }


                // close up the SQL statement
            rs.close();
            statement.close();
            sas_JDBCConnection.close();
            
            // set the flags
            _macroPathOkay = macroPathOkay;
            // _macroName is non-null whenever a row was read, even if the check failed. A result
            // failed by an empty separator is therefore cached and returned from then on, while a
            // missing row or a null value lets the check run again on the next call.
            _macroName = macroName;            
        }
        
        // get flag
        macroPathOkay = _macroPathOkay;

        if (macroPathOkay){
            log.debug("macro path ok"); // NOPMD
        } else {
            log.debug("macro path not ok"); // NOPMD
        }


        log.debug("> checkMacroPath()"); // NOPMD

        return macroPathOkay;
    }

    /**
     * private Connection getConnectionForCheckSetinit --
     * Just for the setinit script check.
     */
    private Connection getConnectionForCheckSetinit(SASSession sasSession) throws Exception{

    	log.debug("< getConnectionForCheckSetinit()"); // NOPMD

        IDataService dataService = sasSession.getWorkspace().DataService();
        // Each call opens a new MVA connection on the data service of the given session; the
        // caller closes it.
        Connection retVal = new MVAConnection(dataService, new Properties());
        
        log.debug("> getConnectionForCheckSetinit()"); // NOPMD

        return retVal;
    }

    /**
     * private SASSession createIOMSessionPrivate
     *
     * creates the IOM session once and reuses it afterwards
     */
    private SASSession createIOMSessionPrivate() throws Exception{

    	log.debug("< createIOMSessionPrivate()"); // NOPMD

        SASSession iomSession = null;

        // if private doesn't exist, then create it
        if(_iomSession == null){

            // get iomHost and port from config file
            String iomHost = Config.getIOMHost();
            // The port is parsed with Integer.valueOf, so a non-numeric value throws
            // NumberFormatException before any session is created.
            String iomPort = Config.getIOMPort();

            // not initialized
            String userMode = null;

            // user type depends on the mode
            if (getMasterMode()){
                userMode = "master";
            } else {
                userMode = "users";
            }

            // set user and client system name
            String systemGroup = _session.getSecurityManager().getSystemGroupName();
            String loggedInUser = _session.getSecurityManager().getLoggedInUserName();
            
            // log information
            log.debug("system group = " + systemGroup); // NOPMD
            log.debug("user mode = " + userMode); // NOPMD
            log.debug("logged in user = " + loggedInUser); // NOPMD

            // connect with this info
            iomSession = new SASSession(iomHost, Integer.valueOf(iomPort), systemGroup, userMode.toLowerCase(), loggedInUser);
            iomSession.setUserContext(_session.getSecurityManager().getPrivilegedUserContext());

            String uid = null;
            String pwd = null;

            // privileged id & pass from config
            uid = Config.getPrivUserID();
            pwd = Config.getPrivPassword();

            // IOM connection - only if values are not null
            if (uid != null){
                // Username and password are only set when configured; otherwise they are left
                // untouched.
                iomSession.setUsername(uid);
            }
            if (pwd != null){
                iomSession.setPassword(pwd);
            }

            // Stored before getWorkspace() so the finally block can read the autoexec log from it.
            // If getWorkspace() throws, this session object still stays cached and is returned by
            // later calls.
            _iomSession = iomSession;
            // create the IOM session (i.e. the workspace)
            try{
                _iomSession.getWorkspace();
            } finally
            {
                // and extract autoexec log
                _autoLog = _iomSession.getLastAutoexecLog();
            }
        } else {
            // use private members
            iomSession = _iomSession;
        }
        
        log.debug("> createIOMSessionPrivate()"); // NOPMD

        return iomSession;
    }

       /**
        * public getAutoexecLog
        */
       public String getAutoexecLog() throws Exception{
            return _autoLog;
        }

        /**
         * public assignLibRef
         *
         * the default is true, add to list of assigned
         */
        public void assignLibRef(String currLibNameStr, String currLibPathStr, 
                IDataService dataService) throws Exception{
            assignLibRef(currLibNameStr, 
                    currLibPathStr, dataService, true);
        }

        /**
         * private assignLibRef
         */

        private void assignLibRef(String currLibNameStr, String currLibPathStr, 
                IDataService dataService, boolean addToListOfAssignedRefs) throws Exception{
            
        	log.debug("< assignLibRef(String, String, DataService, boolean)"); // NOPMD
            
            String assignedLibname = null;
            try{
                log.debug("Deassigning the libref '" + currLibNameStr + "'.");
                // Deassigning first lets a name be assigned again to the same or another path. A
                // failure here only means the name was not assigned, so it is ignored.
                dataService.DeassignLibref(currLibNameStr);
            } catch (Exception e){
                log.debug("Libref " + currLibNameStr + " may not be assigned.  It is going to be reassigned.");
            }

            log.debug("assigning libname, path: "+ currLibNameStr +" "+currLibPathStr);

            try {

                if (addToListOfAssignedRefs){
                    assignedLibname = dataService.AssignLibref(currLibNameStr, "", currLibPathStr, "").Name();
                } else {
                    assignedLibname = dataService.AssignLibref(currLibNameStr, "", currLibPathStr, "").Name();
                }
                
                log.debug("assignedLibname from Data Service is " + assignedLibname); // NOPMD

            } catch (Exception exc) {
                String[] args = { currLibNameStr, currLibPathStr };
                String supplementalMsg = RbUtil.getString(_session.getRB(), "errors.missing.library.location.fmt.txt", args);
                // Any assignment failure is rethrown as ServletException carrying a localized
                // message with libref and path, followed by the original message.
                throw new ServletException(supplementalMsg + " " + exc.getMessage(), exc);
            }
            
            log.debug("> assignLibRef(String, String, DataService, boolean)"); // NOPMD
        }  //  assignLibRef()




    // -------------------------------------------------------- //
    //
    // readyToRun actions and flag
    // checks the batch-run SAS libnames for Results, Datamart and
    // Reportmart, i.e to determine that SAS datasets exist at those
    // locations and are ready for Batch run
    // -------------------------------------------------------- //

    /**
     * public isReadyToRun -
     * the result is remembered separately for master and user mode
     */
    public boolean isReadyToRun() throws Exception{

    	log.debug("< isReadyToRun()"); // NOPMD
    	
        boolean retVal = false;
        
        // flag switch
        if (getMasterMode()){
            // Only a positive result is cached, per mode; a negative result is checked again on
            // every call. releaseIOMSession() clears both flags.
            if (_readyToRun_master){
                log.debug("_readyToRun_master = true"); // NOPMD
                retVal = true;
            } // otherwise continue checks
        } else {
            if (_readyToRun_user){
                log.debug("_readyToRun_user = true"); // NOPMD
                retVal = true;
            } // otherwise continue checks
        }


        if (!retVal) { // do check only !retVal

            boolean readyToRunResults = true;
            boolean readyToRunDatamart = true;
            boolean readyToRunReportmart = true;

            // get the batch check libnames
            String batchCheckResults = Config.get("criskm.batchrun.check.libname.results");
            String batchCheckDatamart = Config.get("criskm.batchrun.check.libname.datamart");
            String batchCheckReportmart = Config.get("criskm.batchrun.check.libname.reportmart");


            SASSession sasSession = createIOMSession();
            IWorkspace workspace = sasSession.getWorkspace();

            IFileService fileService = workspace.FileService();

            // ensure path for this location
            String absolutePathResults = null;
            String absolutePathDatamart = null;
            String absolutePathReportmart = null;

            // getPathForPermLibName() throws when a libref has no path, so a missing library ends
            // this check with an exception rather than a false result.
            absolutePathResults = getPathForPermLibName(batchCheckResults, workspace);
            absolutePathDatamart = getPathForPermLibName(batchCheckDatamart, workspace);
            absolutePathReportmart = getPathForPermLibName(batchCheckReportmart, workspace);


            // results
            if (absolutePathResults == null){
                readyToRunResults = false;
            } else if (absolutePathDatamart == null){
                readyToRunDatamart = false;
            } else if (absolutePathReportmart == null){
                readyToRunReportmart = false;
            } else {

                // use utility method here
                String[] fileExt = new String[1];
                // Datamart gets an empty exclusion array, so its whole directory is searched;
                // results and reportmart each skip one configured folder.
                String[] excludeDirsResults = new String[1];
                String[] excludeDirsDatamart = new String[0];
                String[] excludeDirsReportmart = new String[1];

                fileExt[0] = FileType.DATASET.toString();

                // exclude the scenario configuration file folder
                excludeDirsResults[0] = Config.get("criskm.scenario.imv.dirname") ;


                // exclude the reportmart configuration folder
                excludeDirsReportmart[0] = Config.get("criskm.rptmart.config.dirname") ;                    



                // use utility method to return results
                readyToRunResults = !IomFileService.isDirectoryEmpty(fileService, absolutePathResults,
                                                      fileExt, excludeDirsResults);
    
                // A location counts as ready when it holds at least one dataset file outside the
                // excluded folders.
                readyToRunDatamart = !IomFileService.isDirectoryEmpty(fileService, absolutePathDatamart,
                                                      fileExt, excludeDirsDatamart);

                readyToRunReportmart = !IomFileService.isDirectoryEmpty(fileService, absolutePathReportmart,
                                                      fileExt, excludeDirsReportmart);
            }

            // conditional messages
            if (readyToRunResults){
                log.debug("results ready"); // NOPMD
            } else {
                log.debug("not ready results"); // NOPMD
            }

            if (readyToRunDatamart){
                log.debug("datamart ready"); // NOPMD
            } else {
                log.debug("not ready datamart"); // NOPMD
            }

            if (readyToRunReportmart){
                log.debug("reportmart ready"); // NOPMD
            } else {
                log.debug("not ready reportmart"); // NOPMD
            }

            if (getMasterMode()){
                // All three locations must be ready before the flag of the current mode is set.
                if (readyToRunResults && readyToRunDatamart && readyToRunReportmart){
                    // these are valid
                    _readyToRun_master = true;
                    retVal = _readyToRun_master;
                }
            } else {
                if (readyToRunResults && readyToRunDatamart && readyToRunReportmart){
                    // these are valid
                    _readyToRun_user = true;
                    retVal = _readyToRun_user;
                }
            }
        }//if
        
        log.debug("> isReadyToRun()"); // NOPMD 
        return retVal;
    }   // isReadyToRun()


    /**
     * public isDirectoryEmpty
     * determines whether or not SAS datasets exist in the location of the libname
     */
    public boolean isDirectoryEmpty(String libName, String[] excludeDirs) throws Exception{
        
    	log.debug("< isDirectoryEmpty()"); // NOPMD
    	
        boolean retVal = false;


        log.debug("checking libname: "+libName); // NOPMD
        log.debug("excluding dirs: "+excludeDirs.toString()); // NOPMD

        // iom workspace
        SASSession sasSession = createIOMSession();
        IWorkspace workspace = sasSession.getWorkspace();
        IFileService fileService = workspace.FileService();

        // absolute path for this location
        String absolutePathLibName = null;

        absolutePathLibName = getPathForPermLibName(libName, workspace);

        // True only when no dataset files are found; an exception from the path lookup propagates
        // instead of a value.
        if (absolutePathLibName != null){

            log.debug("checking path: "+absolutePathLibName); // NOPMD

            // use utility method here
            String[] fileExt = new String[1];
            fileExt[0] = FileType.DATASET.toString();
            boolean isEmpty = IomFileService.isDirectoryEmpty(fileService, absolutePathLibName,
		    fileExt, excludeDirs);

            if (isEmpty){
		retVal = true;
            }
        }//if

        if (retVal){
            log.debug("returning true"); // NOPMD
        } else {
            log.debug("returning false"); // NOPMD
        }
        
        log.debug("> isDirectoryEmpty()"); // NOPMD
        return retVal;
    }

}//ConnectionManager
