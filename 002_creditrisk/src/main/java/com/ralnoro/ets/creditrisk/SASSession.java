/*
 * Holds one workspace server session for a host, port, system group, user mode and user.
 * getWorkspace connects on its first call, choosing the id/password factory when a username is set
 * and otherwise the platform factory with the user context. It then submits the init macro filled
 * from the user's session metadata and keeps the flushed log for getLastAutoexecLog. The
 * credential setters must be called before that first call, since later changes take effect only
 * after disconnect. getLanguageService does not use this connection; it goes through the
 * CreditRiskSession given to setCrSession.
 */
package com.ralnoro.ets.creditrisk;

import com.ralnoro.ets.creditrisk.common.CRMBConstants;
import com.ralnoro.ets.creditrisk.util.MetadataAccessUtil;
import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.IWorkspaceHelper;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.services.connection.BridgeServer;
import com.ralnoro.services.connection.ConnectionFactoryConfiguration;
import com.ralnoro.services.connection.ConnectionFactoryManager;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.connection.ManualConnectionFactoryConfiguration;
import com.ralnoro.services.connection.platform.PlatformConnectionFactoryManager;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.workspace.client.LanguageServiceInterface;

import org.apache.log4j.Logger;

/**
 * One IOM session on the SAS workspace server at host:port for a system group, user mode and user. The workspace
 * is connected on first use, as the configured user id/password or else as the user context, and the CRMB autoexec
 * is run in it. The language service is the one of the CreditRiskSession's workspace connection.
 */
public class SASSession {
    // class id of the SAS workspace server
    private static final String WORKSPACE_CLASS_ID = "440196d4-90f0-11d0-9f41-00a024bb830c";
    /**
     * Upper bound on the log lines requested in the single flush that follows the autoexec.
     */
    private static final int AUTOEXEC_LOG_LINES = 10000;
    static Logger log = Logger.getLogger(SASSession.class);
    private String _host;
    private int _port;
    private String _systemGroup;
    private String _userMode;
    private String _user;
    private String _username;
    private String _password;
    private UserContextInterface _userContext;
    private CreditRiskSession _crSession;
    private ConnectionInterface _connection;
    private IWorkspace _workspace;
    private String _lastAutoexecLog;

    public SASSession(String host, int port, String systemGroup, String userMode, String user) {
        _host = host;
        _port = port;
        _systemGroup = systemGroup;
        _userMode = userMode;
        _user = user;
    }

    public void setUsername(String username) {
        _username = username;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public void setUserContext(UserContextInterface userContext) {
        _userContext = userContext;
    }

    public void setCrSession(CreditRiskSession crSession) {
        _crSession = crSession;
    }

    /**
     * Returns the workspace, connecting and running the autoexec on first use
     */
    public IWorkspace getWorkspace() throws Exception {
        // Connecting happens only while _workspace is null, so disconnect makes the next call
        // reconnect and run the autoexec again.
        if (_workspace == null) {
            log.debug("connecting to the workspace server " + _host + ":" + _port);
            ConnectionFactoryConfiguration cxfConfig =
                            new ManualConnectionFactoryConfiguration(new BridgeServer(WORKSPACE_CLASS_ID, _host, _port));
            // A username wins over a user context when both are set; the password is passed as it
            // stands, even when null.
            if (_username != null) {
                _connection = ConnectionFactoryManager.getConnectionFactory(cxfConfig).getConnection(_username, _password);
            } else if (_userContext != null) {
                _connection = new PlatformConnectionFactoryManager().getPlatformFactory(cxfConfig).getConnection(_userContext);
            } else {
                throw new Exception("No user id or user context to connect to the workspace server " + _host + ":" + _port);
            }
            // _workspace is assigned only after the narrowing, submit and flush have all
            // succeeded, so if any of them throws, a later call connects again.
            IWorkspace workspace = IWorkspaceHelper.narrow(_connection.getObject());
            ILanguageService languageService = workspace.LanguageService();
            languageService.Submit(getAutoexecCode());
            // Flushing right after the submit makes the kept log hold the autoexec's own output.
            _lastAutoexecLog = flushLog(languageService);
            _workspace = workspace;
        }
        return _workspace;
    }

    /**
     * Returns the language service of the CreditRiskSession's workspace connection
     */
    public LanguageServiceInterface getLanguageService() throws Exception {
        if (_crSession == null) {
            throw new Exception("No CreditRiskSession is set for the SAS session");
        }
        // Does not go through getWorkspace, so this call neither opens this class's connection nor
        // runs its autoexec.
        return _crSession.getWorkspaceConnection().getWorksapceService().getLanguageService(null);
    }

    public String getLastAutoexecLog() {
        return _lastAutoexecLog;
    }

    /**
     * Closes the connection to the workspace server
     */
    public void disconnect() {
        if (_connection != null) {
            try {
                _connection.close();
            } catch (Exception e) {
                log.error("An Exception occurred while closing the workspace connection.", e);
            }
        }
        // Cleared even when close threw, so the next getWorkspace starts a new connection.
        _connection = null;
        _workspace = null;
    }

    // the autoexec call for the system group, user mode and user; config set and regulatory context of the session user
    private String getAutoexecCode() {
        // The constants are kept unless the user's entry splits into more than three comma fields.
        // For example, "a,b,CS1,RC1" gives config set CS1 and context RC1. "a,b,CS1," keeps the
        // defaults, because split drops the trailing empty field and leaves three.
        String configSet = CRMBConstants.MACRO_PARAM_CONFIG_SET_VALUE;
        String regCtxt = CRMBConstants.MACRO_PARAM_REG_CTXT_VALUE;
        String userDetails = MetadataAccessUtil.getSessionUser().get(_user);
        if (userDetails != null) {
            String[] fields = userDetails.split(",");
            if (fields.length > 3) {
                configSet = fields[2];
                regCtxt = fields[3];
            }
        }
        // Every occurrence of each placeholder is replaced; String.valueOf turns a null group,
        // mode or user into the text "null" instead of failing in replace.
        return CRMBConstants.MACRO_CRMB_INIT.replace("{sysid}", String.valueOf(_systemGroup))
                        .replace("{usrtype}", String.valueOf(_userMode)).replace("{usrname}", String.valueOf(_user))
                        .replace("{config_set}", configSet).replace("{reg_ctxt}", regCtxt);
    }

    private String flushLog(ILanguageService languageService) {
        StringSeqHolder lines = new StringSeqHolder();
        languageService.FlushLogLines(AUTOEXEC_LOG_LINES, new CarriageControlSeqHolder(), new LineTypeSeqHolder(), lines);
        StringBuilder sb = new StringBuilder();
        // With no lines returned the log is the empty string; otherwise each line ends with a
        // newline.
        if (lines.value != null) {
            for (int i = 0; i < lines.value.length; i++) {
                sb.append(lines.value[i]).append('\n');
            }
        }
        return sb.toString();
    }
}
