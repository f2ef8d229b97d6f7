/*
 * Keeps one SAS workspace session and one cached SQL connection per ConnectionManager. Dynamic
 * librefs are tracked as path-to-libname maps stored in the CreditRiskSession, under keys that
 * differ between master and user mode. A path requested through getDynLibNameForPath is assigned
 * at once and queued in a pending map. The next getConnection sees the pending entries. It closes
 * the cached connection, which deassigns the current librefs, then reassigns current and pending
 * librefs on the session's data service, moves the pending entries into the current map and caches
 * a new MVAConnection. Before a connection or public session is handed out, checkSetInit runs a
 * SAS data step once and caches its result in static fields shared by every instance, while
 * isReadyToRun and isDirectoryEmpty resolve permanent librefs to physical paths and ask the file
 * service whether those directories hold data sets.
 */
package com.ralnoro.ets.creditrisk;

import com.ralnoro.ets.creditrisk.util.FileType;
import com.ralnoro.ets.creditrisk.util.RbUtil;
import com.ralnoro.iom.SAS.IDataService;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.ILibref;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfLongHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.rio.MVAConnection;
import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;
import com.ralnoro.svcs.workspace.client.LanguageServiceInterface;
import com.ralnoro.svcs.workspace.client.types.FlushLogResponse;
import com.ralnoro.svcs.workspace.client.types.FlushLogType;
import com.ralnoro.svcs.workspace.client.types.SubmitType;

import java.io.Serializable;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletException;

import org.apache.log4j.Logger;

/**
 * Manages the dynamic librefs of the SAS session and sets up and caches the MVA (multi-vendor architecture)
 * connection.
 */
public class ConnectionManager implements Serializable {
    public static final String SYSTEM_ID = "system_id";
    public static final String USERTYPE = "usertype";
    // prefixes of the keys for libname/path maps stored in CreditRiskSession
    private static final String KEY_ASSIGNED_DYN_LIB_NAMES = "_sas_AssignedDynLibNames";
    private static final String KEY_UNASSIGNED_LIB_NAMES = "_sas_UnAssignedLibNames";
    private static final String KEY_MISSING_PATHS_FOR_LIBNAMES = "_sas_MissingPathsForLibnames";
    /**
     * Supplies the libname maps, the resource bundle for error messages and the security manager
     * that gives the group, user and privileged context for new SAS sessions.
     */
    private CreditRiskSession _session;
    // cannot be serialized; must be closed
    private transient Connection _sas_connection = null;
    // true for master mode, false for user mode
    private boolean _master_mode = true;
    /**
     * Created lazily by createIOMSessionPrivate and reused until releaseIOMSession. Being
     * transient, it is null again after deserialization, so a new session is opened on next use.
     */
    private transient SASSession _iomSession;
    /**
     * Together with _macros, caches the Config lists on first request. Being transient, both are
     * reloaded after deserialization.
     */
    private transient List _progs;
    private transient List _macros;
    /**
     * Autoexec log captured when the session was last created; getAutoexecLog returns it.
     */
    private String _autoLog;
    /**
     * These four fields are static, so every ConnectionManager in the JVM shares them. _version
     * doubles as the marker that the setinit check has already run.
     */
    private static boolean _setInitOkay;
    private static String _version;
    private static boolean _macroPathOkay;
    private static String _macroName;
    // ready to run flags
    private transient boolean _readyToRun_master = false;
    /**
     * One flag per mode, like _readyToRun_master above. Only a positive isReadyToRun result is
     * ever stored, and releaseIOMSession clears both flags.
     */
    private transient boolean _readyToRun_user = false;
    /**
     * Logger
     */
    static Logger log = Logger.getLogger(ConnectionManager.class);

    /**
     * Constructor which resets the cached setinit and macro path checks
     * 
     * @param session CreditRiskSession that holds the SAS connection
     */
    ConnectionManager(CreditRiskSession session) {
        log.debug("this(CreditRiskSession) crSession = " + session);
        _session = session;
        // Resetting the shared statics means a newly built manager forces the setinit and macro
        // path checks to run again for all instances, even if another instance already passed
        // them.
        _setInitOkay = false;
        _version = null;
        _macroPathOkay = false;
        _macroName = null;
    }

    /**
     * Decides which pair of session maps (the _master or _user keys) the libname methods read and
     * write. It also decides whether a newly created SAS session is opened as master or users.
     */
    protected boolean getMasterMode() {
        return _master_mode;
    }

    protected void setMasterMode(boolean masterMode) throws Exception {
        log.debug("Changing master mode from " + _master_mode + " to " + masterMode);
        // Only the flag changes. An existing SAS session and cached connection keep the mode they
        // were created with until releaseIOMSession is called.
        _master_mode = masterMode;
    }

    /**
     * Closes the cached connection, disconnects the SAS session and resets the ready flags. The
     * next session-using call therefore opens a fresh session under the current master mode.
     */
    protected void releaseIOMSession() {
        log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.releaseIOMSession()...START");
        // closes connections to the MVA if it exists
        closeConnection();
        // closeConnection has to run before the disconnect, because it reuses _iomSession to
        // deassign the current librefs.
        if (_iomSession != null) {
            // disconnect from the SAS session
            _iomSession.disconnect();
        }
        _iomSession = null;
        // Cleared so that the next isReadyToRun inspects the directories again on the new session.
        _readyToRun_master = false;
        _readyToRun_user = false;
        log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.releaseIOMSession()...END");
    }

    /**
     * Does nothing when no connection is cached. With a live session, the current-mode librefs are
     * deassigned before the close, but the current map is kept so getConnection can reassign the
     * same names. Any exception is logged and swallowed; if close itself fails, _sas_connection
     * keeps its old value.
     */
    private void closeConnection() {
        log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.closeConnection()...START");
        try {
            if (_sas_connection != null) {
                // Inside this branch, createIOMSessionPrivate returns the existing _iomSession,
                // because the branch runs only when that field is non-null.
                if (_iomSession != null) {
                    // deassign any used libraries set for this user
                    deassignLibRefsForPathFound(createIOMSessionPrivate().getWorkspace()
                            .DataService());
                }
                // close the cached MVA connection
                _sas_connection.close();
                // set to null for garbage collection
                _sas_connection = null;
            }
        } catch (Exception exc) {
            log.error("An Exception occurred while closing the connection.", exc);
        }
        log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.closeConnection()...END");
    }

    /**
     * Empties both libname maps of the current mode only. It neither deassigns librefs nor closes
     * the cached connection, so getConnection keeps returning the cached connection until new
     * paths are queued.
     */
    protected void clearPaths() throws Exception {
        log.debug("< clearPaths()");
        clearPathsForCurrentDynLibNames();
        clearPathsForNewDynLibNames();
        log.debug("> clearPaths()");
    }

    /**
     * Returns the cached connection, or a new one with all dynamic librefs assigned
     * 
     * @return the SQL connection
     * @throws Exception if setinit is not valid
     */
    public Connection getConnection() throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.getConnection()...START");
        Connection retVal = null;
        // An exception from checkSetInit is logged and treated like a failed check, so the caller
        // receives the localized setinit error in either case.
        boolean checkSetInit = false;
        // check to see if setinit succeeded
        try {
            checkSetInit = checkSetInit();
        } catch (Exception e) {
            log.error("ConnectionManager.getConnection() Exception message is =" + e.getMessage());
        }
        if (checkSetInit == false) {
            log.error("com.ralnoro.ets.creditrisk.ConnectionManager.getConnection()..set init failed");
            throw new Exception(_session.getRB().getString("errors.setinit.validity.fmt"));
        }
        // there is an open connection and no new libs have been set,
        // then return
        if (_sas_connection != null
                && !existPathsForNewDynLibNames()) {
            // The cached connection is reused only while no paths are pending. A path queued by
            // getDynLibNameForPath forces a rebuild on a fresh data service.
            log
                    .debug("*********** returning sql connection previously created");
            retVal = _sas_connection;
        } else {
            log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.getConnection()..creating new sql connection");
            String currLibNameStr = null;
            String currLibPathStr = null;
            // close open connections if any
            closeConnection();
            // closeConnection has just deassigned the current librefs, so each of them is
            // reassigned below. The SAS session itself is kept and reused.
            _sas_connection = null;
            SASSession sasSession = createIOMSessionPrivate();
            IDataService dataService = sasSession.getWorkspace().DataService();
            // assign libnames for existing paths
            log.debug("**** assigning old dynamic librefs");
            // Step one reassigns every path in the current map. The for loop's update clause calls
            // assignLibRef after the body has read the entry, so each pass assigns the entry it
            // just fetched. A failure throws a ServletException and leaves _sas_connection null.
            if (existPathsForCurrentDynLibNames()) {
                Map libAssigned = getPathsForCurrentDynLibNames(true);
                Set entrySet = libAssigned.entrySet();
                Iterator iterator = entrySet.iterator();
                for (Map.Entry entry = null; iterator.hasNext(); assignLibRef(
                        currLibNameStr,
                        currLibPathStr,
                        dataService)) {
                    entry = (Map.Entry) iterator.next();
                    currLibNameStr = (String) entry.getValue();
                    currLibPathStr = (String) entry.getKey();
                    log.debug("libname = " + currLibNameStr + "; path = " + currLibPathStr);
                }
            }
            // check for unassigned libs to assign
            log.debug("**** assigning new dynamic librefs");
            // Step two assigns each pending path in the body, then the update clause copies it
            // into the current map. Example: pending {/data/a=CRSK2} is assigned as CRSK2 and
            // added to current, and after the loop the pending map is cleared.
            if (existPathsForNewDynLibNames()) {
                Map libUnAssigned = getPathsForNewDynLibNames(true);
                Set entrySet = libUnAssigned.entrySet();
                Iterator iterator = entrySet.iterator();
                for (Map.Entry entry = null; iterator.hasNext(); setPathForCurrentDynLibName(
                        currLibPathStr,
                        currLibNameStr)) {
                    entry = (Map.Entry) iterator.next();
                    currLibNameStr = (String) entry.getValue();
                    currLibPathStr = (String) entry.getKey();
                    log.debug("libname = " + currLibNameStr + "; path = " + currLibPathStr);
                    assignLibRef(currLibNameStr, currLibPathStr, dataService);
                }
                clearPathsForNewDynLibNames();
            }
            // set the new connection
            retVal =
                            new MVAConnection(dataService, new Properties());
            // After the clear the pending map is normally empty, so the new connection is cached.
            // If entries were queued in between, the connection is returned uncached and the next
            // call rebuilds again.
            if (!existPathsForNewDynLibNames()) {
                _sas_connection = retVal;
            }
        }
        log.debug("> getConnection()");
        return retVal;
    }

    /**
     * Wrapper for createIOMSessionPrivate that checks setinit first
     * 
     * @return the SAS session
     * @throws Exception if setinit is not valid
     */
    public SASSession createIOMSession() throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.createIOMSession() START");
        // Unlike createIOMSessionPrivate, this public entry point refuses to return a session
        // until the setinit check passes. The check may open the session itself, and
        // createIOMSessionPrivate then returns that same instance.
        boolean checkSetInit = checkSetInit();
        if (checkSetInit == false) {
            throw new Exception(_session.getRB().getString("errors.setinit.validity.fmt"));
        }
        SASSession iomSession = createIOMSessionPrivate();
        log.debug("com.ralnoro.ets.creditrisk.createIOMSession() END");
        return iomSession;
    }

    /**
     * List of sas code programs for the batch process
     * 
     * @return
     * @throws Exception
     */
    List getBatchSasInitProgs() throws Exception {
        // Loaded from Config once per manager and then reused.
        if (_progs == null) {
            _progs = Config.getBatchSasInitProgs();
        }
        return _progs;
    }

    List getBatchSasInitMacros() throws Exception {
        // Same lazy caching as getBatchSasInitProgs, for the macro list.
        if (_macros == null) {
            _macros = Config.getBatchSasMacros();
        }
        return _macros;
    }

    /**
     * Returns the dynamic libname string for the path that is passed into this method. The path must be the fullpath.
     * If the path has not been assigned a libname, then a new libname is assigned.
     * 
     * @param path The fullpath that you want a dynamic libname for
     * @return The dynamic libname for the path
     */
    protected String getDynLibNameForPath(String path) throws Exception {
        log.debug("getDynLibNameForPath(): path = " + path);
        String retVal = null;
        // A path already in the current map returns its libname with no SAS call. Otherwise
        // setPathForNewDynLibName reuses or creates a CRSK name, assigns it right away and leaves
        // the path pending, which makes the next getConnection rebuild the connection.
        Map libMap = getPathsForCurrentDynLibNames(true);
        if (libMap.containsKey(path)) {
            retVal = (String) libMap.get(path);
            log.debug("getDynLibNameForPath(): libname = " + retVal);
        } else {
            log.debug("getDynLibNameForPath(): libname for path " + path + " not assigned");
            retVal = setPathForNewDynLibName(path);
        }
        return retVal;
    }

    /**
     * Looks up the physical path of the permanent libname
     * 
     * @param libName
     * @param workspace
     * @return path for permanent libname
     * @throws Exception
     */
    protected String getPathForPermLibName(String libName, IWorkspace workspace) throws Exception {
        log.debug("getPathForPermLibName(): libname = " + libName);
        String retVal = null;
        IDataService dataService = workspace.DataService();
        ILibref libref = dataService.UseLibref(libName);
        // The holders are out-parameters filled in by LevelInfo, and only the physical name is
        // used afterwards.
        boolean[] fieldInclusionMask = new boolean[0];
        StringSeqHolder engineName = new StringSeqHolder();
        VariableArray2dOfLongHolder engineAttrs = new VariableArray2dOfLongHolder();
        LongSeqHolder libraryAttrs = new LongSeqHolder();
        StringSeqHolder physicalName = new StringSeqHolder();
        VariableArray2dOfStringHolder infoPropertyNames = new VariableArray2dOfStringHolder();
        VariableArray2dOfStringHolder infoPropertyValues = new VariableArray2dOfStringHolder();
        libref.LevelInfo(fieldInclusionMask, engineName, engineAttrs, libraryAttrs, physicalName,
                infoPropertyNames, infoPropertyValues);
        // Only the first physical name is read. A null name raises an exception, so this method
        // never returns null, and an empty physicalName array fails with an index exception
        // instead.
        retVal = physicalName.value[0];
        if (retVal == null) {
            throw new Exception("path for libname " + libName + " not assigned");
        }
        log.debug("getPathForPermLibName(): retVal = " + retVal);
        return retVal;
    }

    /**
     * return a map that contains libnames and paths that have yet to be assigned in this session
     * 
     * @return map containing libnames and paths not yet assigned
     * @throws Exception
     */
    private Map getPathsForNewDynLibNames(boolean bCreate) throws Exception {
        log.debug("< getPathsForNewDynLibNames()");
        String key = null;
        // The key carries a _master or _user suffix, so each mode has its own pending map inside
        // the same CreditRiskSession. With bCreate false a missing map is returned as null; with
        // true an empty HashMap is stored and returned, and callers update the returned map in
        // place.
        if (getMasterMode()) {
            key = "_sas_UnAssignedLibNames_master";
        } else {
            key = "_sas_UnAssignedLibNames_user";
        }
        Map libMap = (Map) _session.get(key);
        if (libMap == null && bCreate) {
            // initialize for first time
            libMap = new HashMap();
            _session.put(key, libMap);
        }
        log.debug(libMap);
        log.debug("> getPathsForNewDynLibNames()");
        return libMap;
    }

    /**
     * assign the new path a libname
     * 
     * @param path
     * @return
     * @throws Exception
     */
    private synchronized String setPathForNewDynLibName(String path) throws Exception {
        log.debug("< setPathForNewDynLibName(path)");
        String retVal = null;
        // The pending map is searched first, then the current map, and only an unknown path gets a
        // new name. Example: with 2 current and 1 pending entry, the new name is CRSK3 and it is
        // stored in the pending map.
        Map libMapNew = getPathsForNewDynLibNames(true);
        Map libMapCurrent = getPathsForCurrentDynLibNames(true);
        if (libMapNew.containsKey(path)) {
            // we already have that path, so retrieve it
            retVal = (String) libMapNew.get(path);
            log.debug("libname = " + retVal);
        } else if (libMapCurrent.containsKey(path)) {
            // we already have that path, so retrieve it
            retVal = (String) libMapCurrent.get(path);
            log.debug("libname = " + retVal);
        } else {
            // create a new libname
            retVal = "CRSK" + Integer.toString(libMapCurrent.size() + libMapNew.size());
            log.debug("libname = " + retVal + "; path = " + path);
            libMapNew.put(path, retVal);
        }
        // assign the libname with the path
        SASSession sasSession = createIOMSession();
        IDataService dataService = sasSession.getWorkspace().DataService();
        assignLibRef(retVal, path, dataService);
        log.debug("> setPathForNewDynLibName(path)");
        return retVal;
    }

    /**
     * assign a path a libname
     * 
     * @param path
     * @param libName
     * @return
     * @throws Exception
     */
    public synchronized String setPathForNewDynLibName(String path, String libName)
            throws Exception {
        log.debug("< setPathForNewDynLibName(path, libName)");
        // Unlike the one-argument form, this records the caller's libName as pending and assigns
        // no libref, so assignment waits for getConnection. retVal is set only when the path is
        // already known: a known path yields its existing name and libName is ignored, while a
        // newly recorded path yields null.
        String retVal = null;
        Map libMapNew = getPathsForNewDynLibNames(true);
        Map libMapCurrent = getPathsForCurrentDynLibNames(true);
        if (libMapNew.containsKey(path)) {
            // we already have that path, so retrieve it
            retVal = (String) libMapNew.get(path);
            log.debug("libname = " + retVal);
        } else if (libMapCurrent.containsKey(path)) {
            // we already have that path, so retrieve it
            retVal = (String) libMapCurrent.get(path);
            log.debug("libname = " + retVal);
        } else {
            log.debug("libname = " + libName + "; path = " + path);
            libMapNew.put(path, libName);
        }
        log.debug("> setPathForNewDynLibName(path, libName)");
        return retVal;
    }

    /**
     * associate the path with the libname
     * 
     * @param path
     * @param libName
     * @throws Exception
     */
    private synchronized String setPathForCurrentDynLibName(String path, String libName)
            throws Exception {
        // Called from getConnection's update clause after the libref is assigned. A path that is
        // already present has its libname replaced.
        log.debug("< setPathForCurrentDynLibName(path)");
        log.debug("path = " + path);
        Map libMap = getPathsForCurrentDynLibNames(true);
        libMap.put(path, libName);
        log.debug("> setPathForCurrentDynLibName(path)");
        return libName;
    }

    /**
     * map containing dynamic libnames and paths
     * 
     * @return map
     * @throws Exception
     */
    private Map getPathsForCurrentDynLibNames(boolean bCreate) throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.getPathsForCurrentDynLibNames()...START");
        String key = null;
        // Same mode-suffixed lookup as the pending map, but for librefs already assigned.
        // getConnection reassigns everything in this map on each rebuild, and closeConnection
        // deassigns it.
        if (getMasterMode()) {
            key = "_sas_AssignedDynLibNames_master";
        } else {
            key = "_sas_AssignedDynLibNames_user";
        }
        Map libMap = (Map) _session.get(key);
        if (libMap == null && bCreate) {
            // initialize for first time
            libMap = new HashMap();
            _session.put(key, libMap);
        }
        log.debug(libMap);
        log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.getPathsForCurrentDynLibNames()...END");
        return libMap;
    }

    /**
     * determine if there are paths/libnames that have been assigned
     * 
     * @return
     */
    private boolean existPathsForCurrentDynLibNames() throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.existPathsForCurrentDynLibNames()...START");
        // Passing true creates the map when absent, so the size test never sees null.
        Map libMap = getPathsForCurrentDynLibNames(true);
        boolean retVal = false;
        if (libMap.size() > 0) {
            retVal = true;
        }
        log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.existPathsForCurrentDynLibNames()...END");
        return retVal;
    }

    /**
     * determine if there are paths/libnames that are waiting to be assigned
     * 
     * @return
     */
    private boolean existPathsForNewDynLibNames() throws Exception {
        log.debug("< existPathsForNewDynLibNames()");
        // getConnection uses this test to decide whether the cached connection is stale.
        Map libMap = getPathsForNewDynLibNames(true);
        boolean retVal = false;
        if (libMap.size() > 0) {
            retVal = true;
        }
        log.debug("> existPathsForNewDynLibNames()");
        return retVal;
    }

    /**
     * clears list of new libnames
     * 
     * @throws Exception
     */
    private synchronized void clearPathsForNewDynLibNames() throws Exception {
        log.debug("< clearPathsForNewDynLibNames()");
        // Passing false avoids creating a map only to empty it.
        Map libMap = getPathsForNewDynLibNames(false);
        if (libMap != null) {
            libMap.clear();
        }
        log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.clearPathsForNewDynLibNames()...END");
    }

    /**
     * clears list of current libnames
     * 
     * @throws Exception
     */
    private synchronized void clearPathsForCurrentDynLibNames() throws Exception {
        log
                .debug("--ConnectionManager.clearPathsForCurrentDynLibNames()..START");
        // Only the map is emptied; librefs already assigned in SAS stay assigned there.
        Map libMap = getPathsForCurrentDynLibNames(false);
        if (libMap != null) {
            libMap.clear();
        }
        log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.clearPathsForCurrentDynLibNames()...END");
    }

    /**
     * Deassigns the libname of each entry in the current-mode map but leaves the entries in place,
     * so getConnection can reassign the same names later. Null entries and null libnames are
     * skipped.
     */
    private void deassignLibRefsForPathFound(IDataService dataService) throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.deassignLibRefsForPathFound()...START");
        Map libMap = getPathsForCurrentDynLibNames(false);
        if (libMap != null) {
            Set entrySet = libMap.entrySet();
            if (entrySet != null) {
                // deassign all current dynamic librefs of the session
                Iterator it = entrySet.iterator();
                Map.Entry entry = null;
                String val = null;
                // After a caught exception, the outer loop resumes the same iterator, so the entry
                // that failed is not retried and iteration continues with the next one.
                while (it.hasNext()) {
                    // a failed deassign is logged and the remaining librefs are still processed
                    try {
                        while (it.hasNext()) {
                            entry = (Map.Entry) it.next();
                            if (entry == null) {
                                continue;
                            }
                            val = (String) entry.getValue();
                            if (val != null) {
                                log.debug("Deassigning the libref '" + val + "'.");
                                dataService.DeassignLibref(val);
                            }
                        }
                    } catch (Exception e) {
                        log.debug("Error deassigning the libref '" + val + "'. ", e);
                    }
                }
            }
        }
        log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.deassignLibRefsForPathFound()...END");
    }

    /**
     * Asks the language service for up to numOfChars characters of the SAS log and only writes the
     * response to the debug log; nothing is returned to the caller.
     */
    private void flushSASLog(LanguageServiceInterface languageService, int numOfChars)
                    throws GeneralServiceExceptionHolder {
            log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.flushSASLog()...START");
            FlushLogType flush = new FlushLogType();
            flush.setNumCharsRequested(BigInteger.valueOf(numOfChars));
            FlushLogResponse logLines = languageService.flushLog(flush);
            log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.flushSASLog()...END logLines="
                            + logLines);
    }

    /**
     * runs a data step that writes check=1 to CRVARCHECK, determining if setinit is valid
     * 
     * @return true if setinit is valid
     * @throws Exception
     */
    protected boolean checkSetInit() throws Exception {
        log.debug("< checkSetInit()");
        SASSession iomSession = null;
        LanguageServiceInterface ils = null;
        boolean setInitOkay = false;
        String version = null;
        // Once a non-null version has been read, later calls skip the SAS round trip and return
        // the stored _setInitOkay. If the query returns no row or a null version, the check runs
        // again on the next call.
        if (_version == null) {
            // check to see if macro path is set
            boolean macroPath = checkMacroPath();
            if (!macroPath) {
                throw new Exception(_session.getRB().getString("errors.macros.not.found.txt"));
            }
            iomSession = createIOMSessionPrivate();
            ils = iomSession.getLanguageService();
            // The data step writes one row into CRVARCHECK holding check=1 and the SAS version
            // macro variable. Reading that row back with check equal to 1 is what counts as a
            // valid setinit here.
            String dataStep = "data CRVARCHECK; check=1; version=&SYSVER; run; quit;";
            String cmd = dataStep;
            log.debug("submitting cmd on lang service: " + cmd);
            SubmitType code = new SubmitType();
            code.setSourceLine(cmd);
            ils.submit(code);
            log.debug("cmd submitted");
            String query = "select * from CRVARCHECK";
            // Only with debug logging on, the log is flushed and the same query runs through PROC
            // SQL so its output appears in the SAS log. Nothing is read back from that run.
            if (log.isDebugEnabled()) {
                // flush the SAS log
                flushSASLog(ils, 10000);
                String sql = "proc sql;" + query + "; run; quit;";
                SubmitType sqlStr = new SubmitType();
                sqlStr.setSourceLine(sql);
                ils.submit(sqlStr);
                // flush log
                flushSASLog(ils, 10000);
            }
            // A separate connection over the workspace is opened for this one query and closed
            // below. It is not the cached _sas_connection.
            Connection sas_JDBCConnection = getConnectionForCheckSetinit(iomSession);
            PreparedStatement statement = sas_JDBCConnection.prepareStatement(query);
            statement.execute();
            log.debug("query executed: " + query);
            ResultSet rs = statement.getResultSet();
            if (rs.next()) {
              // check is read as a double and compared with 1. Any other value, or no row at all,
              // leaves setInitOkay false.
              double status = rs.getDouble("check");
              if (status == 1) {
                setInitOkay = true;
              }
              version = rs.getString("version");
            }
            rs.close();
            statement.close();
            sas_JDBCConnection.close();
            _setInitOkay = setInitOkay;
            _version = version;
        }
        if (_setInitOkay) {
            log.debug("setinit ok");
        } else {
            log.debug("setinit not ok");
        }
        log.debug("> checkSetInit()");
        return _setInitOkay;
    }

    // check that the PATHSEP macro variable is set
    protected boolean checkMacroPath() throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.checkMacroPath()...START ");
        boolean macroPathOkay = false;
        // When a CreditRiskSession is present, the check is delegated to the manager returned by
        // getCrmbConnectionManager, and the SAS steps below are skipped.
        if(_session != null) {
            macroPathOkay = _session.getCrmbConnectionManager().checkMacroPath();
        } else {
        SASSession iomSession = null;
        LanguageServiceInterface ils = null;
        String macroName = null;
        log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.checkMacroPath().._macroName " + _macroName);
        // The SAS steps run only while _macroName is null, and whatever value the query returns is
        // stored there afterwards.
        if (_macroName == null) {
            iomSession = createIOMSessionPrivate();
            ils = iomSession.getLanguageService();
            // The delimiter macro runs first. The test macro then writes a row to work.test only
            // when PATHSEP exists, taking the value from macroname, which is set only when PATHSEP
            // is not blank.
            String macroCall = "%getdelimiter; run;";
            log.debug("submitting cmd on lang service: " + macroCall);
               submitMacro(ils, macroCall);
            log.debug("cmd submitted");

            String str =
                "%macro test;" +
                 "%if %symexist(PATHSEP) %then %do ; " +
                 "%if (\"&PATHSEP\" ne \"\") %then %let macroname=&PATHSEP ; " +
                 "data work.test; " +
                 "pathseparator = \"&macroname\"; " +
                 "run; " +
                 "%end ; " +
                 "%mend test;  " +
                 "%test;";
            log.debug("************* Connectionmanager:sas code :" + str);
            submitMacro(ils, str);
            log.debug("Connectionmanager:sas code :" + str);
            String query1 = "select distinct pathseparator from work.test";
          
         if (log.isDebugEnabled()) //NOTE: only runs when debug logging is enabled
            {
               // flush the SAS log
                flushSASLog(ils, 10000);
                String sql =
                    "proc sql; " + query1 + "; quit;";
                submitMacro(ils, sql);
                // flush log
                flushSASLog(ils, 10000);
            }
            Connection sas_JDBCConnection = getConnectionForCheckSetinit(iomSession);
            PreparedStatement statement = sas_JDBCConnection.prepareStatement(query1);
            statement.execute();
            log.debug("query94 executed: " + query1);
            ResultSet rs = statement.getResultSet();
            // The first distinct pathseparator value decides the result: null or empty means the
            // macro path is not set.
            if (rs.next()) {
               macroName = rs.getString(1);
               if(macroName != null && !macroName.equals("")) {
                    macroPathOkay = true;
                }
            }
            rs.close();
            statement.close();
            sas_JDBCConnection.close();
            _macroName = macroName;
        }
        }
        // Both branches store their result in the static _macroPathOkay before it is returned.
        _macroPathOkay = macroPathOkay;
        log.debug("> checkMacroPath()");
        return _macroPathOkay;
    }
    
    /**
     * Submits one string as a single source line. checkMacroPath uses it for the delimiter macro,
     * the test macro and the debug PROC SQL step.
     */
    public void submitMacro(LanguageServiceInterface languageService, String macroCall) throws Exception {
        SubmitType code = new SubmitType();
        code.setSourceLine(macroCall);
        languageService.submit(code);      
    }

    /**
     * Builds a short-lived MVAConnection on the workspace itself rather than on a data service.
     * Callers close it after their single query.
     */
    private Connection getConnectionForCheckSetinit(SASSession sasSession) throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.getConnectionForCheckSetinit(sasSession)..");
        sasSession.getWorkspace().DataService();
        Connection retVal =
                        new MVAConnection(sasSession.getWorkspace(), new Properties());
        log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.getConnectionForCheckSetinit()...END");
        return retVal;
    }

    /**
     * Creates the SAS session
     * 
     * @return
     * @throws Exception
     */
    private SASSession createIOMSessionPrivate() throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.createIOMSessionPrivate()...START");
        SASSession iomSession = null;
        // Each manager holds at most one session. Mode, group and user are read only when the
        // session is first created, so a later mode change takes effect only after
        // releaseIOMSession.
        if (_iomSession == null) {
            String iomHost = Config.getIOMHost();
            String iomPort = Config.getIOMPort();
            String userMode = null;
            if (getMasterMode()) {
                userMode = "master";
            } else {
                userMode = "users";
            }
            log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.createIOMSessionPrivate()..userMode "
                            + userMode);
            String systemGroup = _session.getSecurityManager().getSystemGroupName();
            String loggedInUser = _session.getSecurityManager().getLoggedInUserName();
            log.debug("system group = " + systemGroup);
            log.debug("user mode = " + userMode);
            log.debug("logged in user = " + loggedInUser);

            // The mode name is master in master mode and users otherwise, passed in lower case.
            iomSession = new SASSession(iomHost, Integer.valueOf(iomPort), systemGroup, userMode
                            .toLowerCase(), loggedInUser);
            iomSession.setUserContext(_session.getSecurityManager()
                            .getPrivilegedUserContext());
            iomSession.setCrSession(_session); // Pass a reference to the session

            // set the privileged user id and password, when configured
            String uid = null;
            String pwd = null;
            // Configured privileged credentials are applied only when non-null; otherwise no
            // username or password is set here.
            uid = Config.getPrivUserID();
            pwd = Config.getPrivPassword();
            if (uid != null) {
                iomSession.setUsername(uid);
            }
            if (pwd != null) {
                iomSession.setPassword(pwd);
            }
            // The session is cached before getWorkspace is tried. If connecting fails, later calls
            // get this same instance back rather than a new one.
            _iomSession = iomSession;
            // get the workspace object right after the session is instantiated
            try {
               _iomSession.getWorkspace();
            } finally {
               // record the autoexec log even if getting the workspace failed
                _autoLog = _iomSession.getLastAutoexecLog();
            }
        } else {
            iomSession = _iomSession;
        }
        log.debug("> createIOMSessionPrivate()");
        return iomSession;
    }

    /**
     * returns most recent autoexec log
     * 
     * @return
     * @throws Exception
     */
    public String getAutoexecLog() throws Exception {
        // Null until a session has been created. It reflects the log captured at creation, not
        // later activity.
        return _autoLog;
    }

    /**
     * Delegates to the private overload with addToListOfAssignedRefs set to true.
     */
    public void assignLibRef(String currLibNameStr, String currLibPathStr, IDataService dataService)
                    throws Exception {
        assignLibRef(currLibNameStr, currLibPathStr, dataService, true);
    }

    /**
     * deassigns the libref, then assigns it to the path on the given data service
     * 
     * @param currLibNameStr the lib name string
     * @param currLibPathStr the lib path string
     * @param dataService the data service
     * @throws Exception
     */
    private void assignLibRef(String currLibNameStr, String currLibPathStr, IDataService dataService,
                    boolean addToListOfAssignedRefs) throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.assignLibRef()...START");
        String assignedLibname = null;
        // Deassigning first lets an existing name be pointed at a new path. The failure when the
        // name was never assigned is expected and only logged.
        try {
            log.debug("Deassigning the libref '" + currLibNameStr + "'.");
            dataService.DeassignLibref(currLibNameStr);
        } catch (Exception e) {
            log.debug("Libref " + currLibNameStr
                                      + " may not be assigned.  It is going to be reassigned.");
        }
        log.debug("assigning libname, path: " + currLibNameStr + " " + currLibPathStr);
            try {
               // This method is used to assign librefs
               if (addToListOfAssignedRefs) {
                   assignedLibname =
                     dataService.AssignLibref(currLibNameStr, "", currLibPathStr, "").Name();
               } else {
                   assignedLibname =
                     dataService.AssignLibref(currLibNameStr, "", currLibPathStr, "").Name();
               }
            log.debug("assignedLibname from Data Service is " + assignedLibname);
            } catch (Exception exc) {
               // Any assign failure is rethrown as a ServletException. Its message joins the
               // localized missing-location text, filled with the libname and path, to the cause's
               // own message.
               String[] args = { currLibNameStr, currLibPathStr };
               String supplementalMsg = RbUtil.getString(_session.getRB(),
                        "errors.missing.library.location.fmt.txt", args);
               throw new ServletException(supplementalMsg + " "
                        + exc.getMessage(), exc);
            }
        log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.assignLibRef()...END");
    }

    /**
     * determine if all of the permanent libnames point to directories that are not empty
     */
    public boolean isReadyToRun() throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.ConnectionManager.isReadyToRun()...START");
        // A stored true for the current mode short-circuits the check. A false result is never
        // stored, so an unready state is examined again on every call.
        boolean retVal = false;
        if (getMasterMode()) {
            if (_readyToRun_master) {
                log.debug("_readyToRun_master = true");
                retVal = true;
            }
        } else {
            if (_readyToRun_user) {
                log.debug("_readyToRun_user = true");
                retVal = true;
            }
        }
        if (!retVal) {
            boolean readyToRunResults = true;
            boolean readyToRunDatamart = true;
            boolean readyToRunReportmart = true;
            // The three libnames to inspect come from configuration. Each is resolved to its
            // physical path through the workspace's data service, which throws if a path is not
            // assigned.
            String batchCheckResults = Config.get("criskm.batchrun.check.libname.results");
            String batchCheckDatamart = Config.get("criskm.batchrun.check.libname.datamart");
            String batchCheckReportmart = Config.get("criskm.batchrun.check.libname.reportmart");
            SASSession sasSession = createIOMSession();
            IWorkspace workspace = sasSession.getWorkspace();
            IFileService fileService = workspace.FileService();

            // Ensures none of the directories are empty
            String absolutePathResults = null;
            String absolutePathDatamart = null;
            String absolutePathReportmart = null;
            absolutePathResults = getPathForPermLibName(batchCheckResults, workspace);
            absolutePathDatamart = getPathForPermLibName(batchCheckDatamart, workspace);
            absolutePathReportmart = getPathForPermLibName(batchCheckReportmart, workspace);
            if (absolutePathResults == null) {
                readyToRunResults = false;
            } else if (absolutePathDatamart == null) {
                readyToRunDatamart = false;
            } else if (absolutePathReportmart == null) {
                readyToRunReportmart = false;
            } else {
                // Only data set files are counted. The results directory skips the configured
                // scenario subdirectory, the reportmart directory skips its configuration
                // subdirectory, and the datamart has no exclusions.
                String[] fileExt = new String[1];
                String[] excludeDirsResults = new String[1];
                String[] excludeDirsDatamart = new String[0];
                String[] excludeDirsReportmart = new String[1];
                fileExt[0] = FileType.DATASET.toString();
                excludeDirsResults[0] = Config.get("criskm.scenario.imv.dirname");
                excludeDirsReportmart[0] = Config.get("criskm.rptmart.config.dirname");
                // A location is ready when IomFileService reports its directory as not empty, and
                // all three must be ready for the flag to be set. Example: if results and datamart
                // hold data sets but reportmart is reported empty, retVal stays false and nothing
                // is cached.
                readyToRunResults =
                                !IomFileService.isDirectoryEmpty(fileService, absolutePathResults,
                                                fileExt, excludeDirsResults);
                readyToRunDatamart =
                                !IomFileService.isDirectoryEmpty(fileService, absolutePathDatamart,
                                                fileExt, excludeDirsDatamart);
                readyToRunReportmart =
                                !IomFileService.isDirectoryEmpty(fileService,
                                                absolutePathReportmart, fileExt, excludeDirsReportmart);
            }
            if (readyToRunResults) {
                log.debug("results ready");
            } else {
                log.debug("not ready results");
            }
            if (readyToRunDatamart) {
                log.debug("datamart ready");
            } else {
                log.debug("not ready datamart");
            }
            if (readyToRunReportmart) {
                log.debug("reportmart ready");
            } else {
                log.debug("not ready reportmart");
            }
            // The flag written is the one for the mode active now, matching the flag read at the
            // top.
            if (getMasterMode()) {
                if (readyToRunResults && readyToRunDatamart && readyToRunReportmart) {
                    _readyToRun_master = true;
                    retVal = _readyToRun_master;
                }
            } else {
                if (readyToRunResults && readyToRunDatamart && readyToRunReportmart) {
                    _readyToRun_user = true;
                    retVal = _readyToRun_user;
                }
            }
        }
        log.debug("> isReadyToRun()");
        return retVal;
    }

    /**
     * Resolves a permanent libname to its path and returns true only when IomFileService finds no
     * data set files there, honouring excludeDirs. A null excludeDirs fails at the debug log
     * before any SAS call.
     */
    public boolean isDirectoryEmpty(String libName, String[] excludeDirs) throws Exception {
        log.debug("< isDirectoryEmpty()");
        boolean retVal = false;
        log.debug("checking libname: " + libName);
        log.debug("excluding dirs: " + excludeDirs.toString());
        // createIOMSession runs the setinit check, so an invalid setinit throws here before the
        // directory is examined.
        SASSession sasSession = createIOMSession();
        IWorkspace workspace = sasSession.getWorkspace();
        IFileService fileService = workspace.FileService();
        String absolutePathLibName = null;
        absolutePathLibName = getPathForPermLibName(libName, workspace);
        // A libname that cannot be resolved surfaces as the exception from getPathForPermLibName,
        // not as a false result.
        if (absolutePathLibName != null) {
            log.debug("checking path: " + absolutePathLibName);
            String[] fileExt = new String[1];
            fileExt[0] = FileType.DATASET.toString();
            boolean isEmpty =
                            IomFileService.isDirectoryEmpty(fileService, absolutePathLibName,
                                            fileExt, excludeDirs);
            if (isEmpty) {
                retVal = true;
            }
        }
        if (retVal) {
            log.debug("returning true");
        } else {
            log.debug("returning false");
        }
        log.debug("> isDirectoryEmpty()");
        return retVal;
    }
}
