/*
 * Wraps a workspace service handle and hands out JDBC connections built from that service's data
 * service, but only after a one-time session check passes. getJDBCConnection calls checkSetInit,
 * which runs the check while the static _version is null. The check submits code through the
 * language service, reads a path separator and a check data set back over JDBC, and caches the
 * version and result. The version, the init flag, the global count and a ten-slot connectionArray
 * are static, so every instance shares them. closeGlobal takes a global instance out of the array
 * and destroys the service, closePrivate only destroys it, and close does nothing.
 */
package com.ralnoro.ets.creditrisk.sasservice.impl;

import com.ralnoro.ets.creditrisk.common.CRMBConstants;
import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.ets.creditrisk.exception.CRMBExceptionCode;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.svcs.jdbc.ws.WSConnectionImpl;
import com.ralnoro.svcs.workspace.client.DataConnectionServiceInterface;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;
import com.ralnoro.svcs.workspace.client.LanguageServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.CreateDataConnection;
import com.ralnoro.svcs.workspace.client.types.FlushLogResponse;
import com.ralnoro.svcs.workspace.client.types.FlushLogType;
import com.ralnoro.svcs.workspace.client.types.SubmitType;

import java.io.Serializable;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class CRMBWorkspaceConnection implements WorkspaceConnection,
        Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Server version read from the check data set. While it is null, the next checkSetInit call
     * reruns the whole initialisation check.
     */
    private static String _version;

    /**
     * Result of the last initialisation check, shared by every instance. Once _version is set,
     * checkSetInit returns this value as it stands.
     */
    private static boolean _setInitOkay = false;
    private static Logger logger = Logger.getLogger(CRMBWorkspaceConnection.class);

    private boolean isGlobalConnection = false;

    /**
     * Number of leading slots in connectionArray treated as occupied. The global constructor
     * raises it, and closeGlobal lowers it when it finds the instance.
     */
    public static int globalConnectionCount = 0;

    /**
     * Fixed capacity of ten. getGlobalConnectionAtIndex reads entries below globalConnectionCount,
     * and closeGlobal shifts them down.
     */
    public final static CRMBWorkspaceConnection[] connectionArray = new CRMBWorkspaceConnection[10];

    protected WorkspaceServiceInterface workspaceService = null;

    /**
     * Passing global=true counts this instance in globalConnectionCount. This constructor does not
     * write to connectionArray.
     */
    public CRMBWorkspaceConnection(WorkspaceServiceInterface workspace, boolean global) {
        logger.debug("CRMBWorkspaceConnection Constructor global=" + global);
        this.workspaceService = workspace;
        this.isGlobalConnection = global;
        if (global) {
            globalConnectionCount++;
        }
    }

    /**
     * Returns null for any index at or above globalConnectionCount, for example index 2 when the
     * count is 2. A slot below the count that was never filled also yields null. A negative index
     * is not checked and throws ArrayIndexOutOfBoundsException.
     */
    public static CRMBWorkspaceConnection getGlobalConnectionAtIndex(int index) throws CRMBException {
        CRMBWorkspaceConnection connection = null;
        if (index < globalConnectionCount) {
            connection = connectionArray[index];
        }
        logger.debug("CRMBWorkspaceConnection.getGlobalConnectionAtIndex() connection=" + connection);
        return connection;
    }

    /**
     * Non-global constructor: isGlobalConnection stays false and the global count is untouched.
     */
    public CRMBWorkspaceConnection(WorkspaceServiceInterface workspace) {
        this.workspaceService = workspace;
    }

    /**
     * @see com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection#getJDBCConnection()
     *
     * @throws CRMBException
     */
    @Override
    public java.sql.Connection getJDBCConnection() throws CRMBException {
        // Each call creates a fresh data connection from the workspace's data service and wraps it
        // in WSConnectionImpl, and the caller owns and closes it. The session check runs first, so
        // no connection is created when it reports failure.
        logger.debug(
                "com.ralnoro.ets.creditrisk.sasservice.impl.CRMBWorkspaceConnection.getJDBCConnection()...START workspaceService="
                        + workspaceService);
        CreateDataConnection createDataConnection = null;
        DataConnectionServiceInterface dataConnection = null;
        java.sql.Connection connection = null;
        try {

            logger.debug("CRMBWorkspaceConnection.getJDBCConnection() checkSetInit now");
            boolean checkSetInit = checkSetInit(this.workspaceService);
            if (!checkSetInit) {
                // Reached when the cached or freshly computed init flag is false. checkSetInit may
                // also throw its own CRMBException before this point.
                throw new CRMBException("SetInit Not Valid");
            }

            DataServiceInterface dataService = workspaceService.getDataService(null);

            // Create an instance of the CreateDataConnection object
            createDataConnection = new CreateDataConnection();

            // Create data connection
            dataConnection = dataService.createDataConnection(createDataConnection);

            connection = new WSConnectionImpl(dataConnection);
        } catch (GeneralServiceExceptionHolder e) {
            logger.error("CRMBWorkspaceConnection.getJDBCConnection() exception message=" + e.getMessage());
            // Only the cause is carried over, so the service exception's own message appears only
            // in the error log line above.
            throw new CRMBException("Exception while retrieving JDBC connection from WorkspaceServiceInterface",
                    e.getCause());
        }
        logger.debug(
                "com.ralnoro.ets.creditrisk.sasservice.impl.CRMBWorkspaceConnection.getJDBCConnection()...END returning jdbcconnection="
                        + connection);
        return connection;
    }

    /**
     *
     * @param workspaceService2
     * @return whether the SAS session is initialised
     * @throws CRMBException
     */
    private boolean checkSetInit(WorkspaceServiceInterface workspaceService2) throws CRMBException {
        // The costly check runs only while _version is null. After the check data set has been
        // read once, the cached _setInitOkay is returned directly, even when it is false.
        logger.debug("CRMBWorkspaceConnection.checkSetInit() START _version=" + _version);
        logger.debug("CRMBWorkspaceConnection.checkSetInit()  _setInitOkay=" + _setInitOkay);
        boolean macroPathValid = false;
        if (_version == null) {
            macroPathValid = checkMacroPath(workspaceService2);
            // A missing or empty path separator stops initialisation with an error rather than
            // returning false.
            if (!macroPathValid) {
                throw new CRMBException("Cannot access Credit Risk macros.  Please check the macro search path and "
                        + "permissions on the macros directory.");
            } else {
                try {

                    // Create a check data set holding the SAS version
                    submitMacro(workspaceService2, "data CRVARCHECK; check=1; version=&SYSVER; run; quit;", true);
                    String selectCrvarcheckData = "select * from CRVARCHECK";

                    // Call the macro/text wrapper
                    submitMacro(workspaceService2, "proc sql;" + selectCrvarcheckData + "; run; quit;", false);

                    _setInitOkay = checkInitialisationValid(workspaceService2, selectCrvarcheckData);
                } catch (Exception e) {
                    logger.debug("CRMBWorkspaceConnection.checkSetInit() Exception" + e.getMessage());
                    throw new CRMBException();
                }

            }
        }
        logger.debug("CRMBWorkspaceConnection.checkSetInit() END with _setInitOka=" + _setInitOkay);
        return _setInitOkay;
    }

    /**
     *
     * @throws CRMBException
     *
     */
    private boolean checkMacroPath(WorkspaceServiceInterface workspace) throws CRMBException {
        // Runs %getdelimiter first. It then runs a macro that writes PATHSEP into work.test only
        // when that variable exists and is non-blank, and reads the value back over JDBC. If
        // PATHSEP is absent, the data step is skipped.
        logger.debug("CRMBWorkspaceConnection.checkMacroPath() START workspaceService2=" + workspace);
        boolean isMacroPathOK = false;
        try {

            // One language service serves both submissions here, so it calls the submitMacro
            // overload that does not destroy the service it is given.
            LanguageServiceInterface languageService = workspace.getLanguageService(null);

            String retrievepathseparator = null;
            retrievepathseparator = "%getdelimiter; run;";
            submitMacro(languageService, retrievepathseparator, true);

            // Macro to create a data set with the pathseparator value.
            retrievepathseparator = "%macro test;%if %symexist(PATHSEP) %then %do ; %if (\"&PATHSEP\" ne \"\") %then %let macroname=&PATHSEP ; data work.test; pathseparator = "
                    + '"' + "&macroname" + '"' + "; run; %end ; %mend test;  %test;";
            submitMacro(languageService, retrievepathseparator, true);

            // Jdbc query to get the value of retrievepathseparator set.
            String selectDistinctPathseperatorQuery = "select distinct pathseparator from work.test ";
            logger.debug("CRMBWorkspaceConnection.checkMacroPath().checkMacroPath()..");
            // True only when the first row of work.test holds a non-null, non-empty pathseparator
            // value.
            isMacroPathOK = checkMacroExistsJdbcQuery(workspace, selectDistinctPathseperatorQuery);

        } catch (Exception e) {
            e.printStackTrace();
            logger.error("CRMBWorkspaceConnection.checkMacroPath().." + e.getCause());
            throw new CRMBException(e.getLocalizedMessage());
        }
        logger.debug("CRMBWorkspaceConnection.checkMacroPath() END");
        return isMacroPathOK;
    }

    /**
     *
     * @param workspace
     * @param selectDistinctPathseperatorQuery
     * @return whether a non-empty path separator was found
     * @throws CRMBException
     */
    private boolean checkMacroExistsJdbcQuery(WorkspaceServiceInterface workspace,
            String selectDistinctPathseperatorQuery) throws CRMBException {
        logger.debug(
                "CRMBWorkspaceConnection.checkMacroExistsJdbcQuery() START selectDistinctPathseperatorQuery="
                        + selectDistinctPathseperatorQuery);
        // Opens its own data connection for this single query and releases it in the finally block
        // through closeConnection.
        String macroName = null;
        boolean doesMacroExist = false;
        CreateDataConnection createDataConnection = null;
        DataConnectionServiceInterface dataConnection = null;
        java.sql.Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            logger.debug("CRMBWorkspaceConnection.checkMacroExistsJdbcQuery()=");

            DataServiceInterface dataService = workspace.getDataService(null);
            // Create an instance of the CreateDataConnection object
            createDataConnection = new CreateDataConnection();
            // Create data connection
            dataConnection = dataService.createDataConnection(createDataConnection);
            connection = new WSConnectionImpl(dataConnection);
            logger.debug("CRMBWorkspaceConnection.checkMacroExistsJdbcQuery() connection=" + connection);

            stmt = connection.prepareStatement(selectDistinctPathseperatorQuery);
            rs = stmt.executeQuery();
            logger.debug("CRMBWorkspaceConnection.checkMacroExistsJdbcQuery() rs=" + rs);
            // Only the first row is examined. No rows, a null value or an empty string all leave
            // the result false.
            if (rs.next()) {
                logger.debug("data present = " + rs);
                macroName = rs.getString(1);
                logger.debug("CRMBWorkspaceConnection.checkMacroExistsJdbcQuery() macroName=" + macroName);
                if (macroName != null && !macroName.equals("")) {
                    doesMacroExist = true;
                }
            } else {
                logger.error("CRMBWorkspaceConnection.checkMacroExistsJdbcQuery()  macro not present = " + rs);
            }
        } catch (SQLException e) {
            logger.error("CRMBWorkspaceConnection.checkMacroExistsJdbcQuery()..SQLException" + e.getMessage());
            // SQL failures become a CRMBException coded DBException. Service failures below are
            // only logged and leave the result false.
            throw new CRMBException(CRMBExceptionCode.DBException, "Macro not found", e);
        } catch (GeneralServiceExceptionHolder e) {
            logger.error(
                    "CRMBWorkspaceConnection.checkMacroExistsJdbcQuery()..GeneralServiceExceptionHolder" + e.getMessage());
        } finally {
            closeConnection(connection, stmt, rs);
        }
        logger.debug("CRMBWorkspaceConnection.checkMacroExistsJdbcQuery()...END doesMacroExist="
                + String.valueOf(doesMacroExist));
        return doesMacroExist;
    }

    /**
     *
     * @param connection
     * @param stmt
     * @param rs
     */
    public void closeConnection(Connection connection, Statement stmt, ResultSet rs) {
        // Closes each non-null resource in turn, connection first. An SQLException is logged, and
        // any resources after the one that failed are not closed.
        logger.info("CRMBWorkspaceConnection.closeConnection(connection, stmt, rs)..START");
        try {

            if (connection != null) {
                connection.close();
                connection = null;
            }

            if (stmt != null) {
                stmt.close();
                stmt = null;
            }

            if (rs != null) {
                rs.close();
                rs = null;
            }

        } catch (SQLException e) {
            e.printStackTrace();
            logger.error("com.ralnoro.ets.creditrisk.CRMBWorkspaceConnection.closeConnection()..SQLException "
                    + e.getMessage());
        }
        logger.info("CRMBWorkspaceConnection.closeConnection(connection, stmt, rs)..END");
    }

    /**
     *
     *
     * @param workspaceService2
     * @param selectCrvarcheckData
     * @return whether the check data set reports a valid initialisation
     */
    private boolean checkInitialisationValid(WorkspaceServiceInterface workspaceService2, String selectCrvarcheckData)
            throws CRMBException {
        // Reads the first row of the check data set. A check value of 1 marks success, and the
        // version is cached in _version so later checkSetInit calls skip the whole check. With no
        // rows, neither static is touched and the previous _setInitOkay is returned.
        logger.debug(
                "CRMBWorkspaceConnection.checkInitialisationValid(workspaceService,selectCrvarcheckData) START selectCrvarcheckData="
                        + selectCrvarcheckData);
        boolean setInitOkay = false;
        java.sql.Connection connection = null;
        CreateDataConnection createDataConnection = null;
        DataConnectionServiceInterface dataConnection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {

            DataServiceInterface dataService = workspaceService2.getDataService(null);

            // Create an instance of the CreateDataConnection object
            createDataConnection = new CreateDataConnection();

            // Create data connection
            dataConnection = dataService.createDataConnection(createDataConnection);

            connection = new WSConnectionImpl(dataConnection);

            stmt = connection.prepareStatement(selectCrvarcheckData);
            rs = stmt.executeQuery();

            if (rs.next()) { // Read the first row
                double status = rs.getDouble("check");
                // The check column is read as a double, so a stored 1 compares equal to 1. Any
                // other value, for example 0, leaves the flag false.
                if (status == 1) {
                    setInitOkay = true;
                }
                // SAS Version
                _version = rs.getString("version");
                // Store the results
                _setInitOkay = setInitOkay;
            }
        } catch (SQLException e) {
            logger.error(
                    "CRMBWorkspaceConnection.checkInitialisationValid() SQLException message=" + e.getMessage());
            throw new CRMBException(CRMBExceptionCode.DBException,
                    "Macro Initialisation error for [" + selectCrvarcheckData + "]", e);
        } catch (GeneralServiceExceptionHolder e) {
            // Service failures are only logged, and the method then returns whatever _setInitOkay
            // already held.
            logger.error(
                    "CRMBWorkspaceConnection.checkInitialisationValid() GeneralServiceExceptionHolder message="
                            + e.getMessage());
        } finally {
            closeConnection(connection, stmt, rs);
        }
        logger.debug(
                "CRMBWorkspaceConnection.checkInitialisationValid() END with _setInitOkay=" + _setInitOkay);
        return _setInitOkay;
    }

    /**
     *
     * @param workspace
     * @param macroCall
     * @param flushSASLog
     * @throws GeneralServiceExceptionHolder
     */
    private void submitMacro(WorkspaceServiceInterface workspace, String macroCall, boolean flushSASLog)
            throws GeneralServiceExceptionHolder {
        // Gets its own language service for this single submission and destroys it after the
        // optional log flush.
        LanguageServiceInterface languageService = workspace.getLanguageService(null);
        SubmitType code = new SubmitType();
        code.setSourceLine(macroCall);
        languageService.submit(code);

        // put log in debugger window
        if (flushSASLog) {
            flushSASLog(languageService);
        }
        languageService.destroy();
        logger.debug("CRMBWorkspaceConnection.submitMacro() END");
    }

    /**
     *
     * @param languageService
     * @param macroCall
     * @param flushSASLog
     * @throws GeneralServiceExceptionHolder
     */
    private void submitMacro(LanguageServiceInterface languageService, String macroCall, boolean flushSASLog)
            throws GeneralServiceExceptionHolder {
        // Unlike the overload above, this one leaves the caller's language service open, so
        // several submissions can share it.
        SubmitType code = new SubmitType();
        code.setSourceLine(macroCall);
        languageService.submit(code);

        // put log in debugger window
        if (flushSASLog) {
            flushSASLog(languageService);
        }
        logger.debug("CRMBWorkspaceConnection.submitMacro() END");
    }

    /**
     *
     *
     * @param languageService
     * @throws GeneralServiceExceptionHolder
     */
    private void flushSASLog(LanguageServiceInterface languageService) throws GeneralServiceExceptionHolder {
        // Uses the shared default character count from CRMBConstants for the flush request.
        flushSASLog(languageService, CRMBConstants.DEFAULT_NUM_CHARS_REQUESTED);
    }

    /**
     *
     * @param languageService
     * @param requestedNumOfChars
     * @throws GeneralServiceExceptionHolder
     */
    private void flushSASLog(LanguageServiceInterface languageService, int requestedNumOfChars)
            throws GeneralServiceExceptionHolder {
        // The requested count is sent as a BigInteger, and the returned log buffer goes only to
        // the debug log.
        FlushLogType flush = new FlushLogType();
        flush.setNumCharsRequested(BigInteger.valueOf(requestedNumOfChars));
        FlushLogResponse logLines = languageService.flushLog(flush);
        logger.debug(logLines.getLogBuffer());
        logger.debug("CRMBWorkspaceConnection.flushSASLog() END");
    }

    @Override
    public WorkspaceServiceInterface getWorksapceService() {
        // Returns null after closePrivate or closeGlobal has run.
        return this.workspaceService;
    }

    @Override
    public void closePrivate() {
        // Destroys the workspace service without touching the global count or the array. The
        // reference is cleared even if destroy fails, so a second call does nothing.
        if (workspaceService != null) {
            try {
                logger.debug("CRMBWorkspaceConnection.closePrivate for workspaceService.getInfo().getID()="
                        + workspaceService.getInfo().getID());
                workspaceService.destroy();
            } catch (Exception e) {
                logger.error("Exception in closing WorkspaceServiceInterface object closePrivate()", e);
            } finally {
                workspaceService = null;
            }
        }
        logger.debug("com.ralnoro.ets.creditrisk.sasservice.impl.CRMBWorkspaceConnection.closePrivate()...END");
    }

    /**
     * Performs no operation; closeGlobal() and closePrivate() release the workspace service.
     */
    @Override
    public void close() {
        logger.warn("CRMBWorkspaceConnection.close()NO operation performed");
    }

    @Override
    public void closeGlobal() {
        // For a global instance, this first finds the object by identity among the occupied slots.
        // For example, with a count of 3 and this instance at slot 1, slot 2 moves to slot 1, slot
        // 2 is cleared and the count becomes 2. If the instance is not found, the count and the
        // array stay unchanged.
        if (workspaceService != null) {
            try {
                if (this.isGlobalConnection) {
                    logger.debug("connectionArray size before" + connectionArray.length
                            + ", and globalConnectionCount=" + globalConnectionCount);
                    int slot = 0;
                    while (slot < globalConnectionCount && connectionArray[slot] != this) {
                        slot++;
                    }
                    if (slot < globalConnectionCount) {
                        System.arraycopy(connectionArray, slot + 1, connectionArray, slot,
                                globalConnectionCount - slot - 1);
                        connectionArray[--globalConnectionCount] = null;
                    }
                    logger.debug("connectionArray size after" + connectionArray.length
                            + ", and globalConnectionCount=" + globalConnectionCount);
                }
                // The service is destroyed for global and non-global instances alike. Any
                // exception is logged, and the reference is still cleared.
                workspaceService.destroy();
            } catch (Exception e) {
                logger.error("Exception in closing WorkspaceServiceInterface object", e);
            } finally {
                workspaceService = null;
            }
        }
        logger.debug("com.ralnoro.ets.creditrisk.sasservice.impl.CRMBWorkspaceConnection.closeGlobal()...END");
    }

    @Override
    public String toString() {
        // Prints the shared static version and init flag, so every instance shows the same first
        // two values.
        return "CRMBWorkspaceConnection: _version=" + _version + ", _setInitOkay=" + _setInitOkay
                + ", isGlobalConnection=" + isGlobalConnection;
    }

}
