/*
 * Keeps one per-user object in the HTTP session under a fixed key, created on first use by getFrom
 * from the request's locale, connection manager and security manager attributes. Besides holding
 * the managers, it keeps a registry of session values: put, get and remove mirror each entry into
 * the HttpSession and release database statements, JDBC adapters or SAS sessions when an entry is
 * replaced or removed. The workspace connection, resource bundle and security manager are created
 * lazily on first request and reused for the rest of the session. cleanup, valueUnbound and
 * sessionWillPassivate tear these resources down at logoff, when the object is unbound, or before
 * the session is passivated.
 */
package com.ralnoro.ets.creditrisk;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.ets.creditrisk.actions.RenderDatasetAction;
import com.ralnoro.ets.creditrisk.actions.editresult.EditResultsManager;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.util.MetadataAccessUtil;
import com.ralnoro.ets.creditrisk.util.RbUtil;
import com.ralnoro.ets.creditrisk.util.UserCapabilities;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.servlet.tbeans.models.TreeNode;
import com.ralnoro.storage.BaseDataBean;
import com.ralnoro.storage.jdbc.JDBCAdapter;
import com.ralnoro.svcs.config.client.ApplicationRegistration;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;
import com.ralnoro.svcs.config.client.UrlGeneratorInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.swing.models.SortableTableModelAdapter;
import com.ralnoro.webapp.contextsharing.WebappContextParams;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionEvent;

import org.apache.log4j.Logger;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * This is a convenience wrapper for many of the structures that are (and should
 * be) stored in the session
 *
 */
public class CreditRiskSession implements HttpSessionBindingListener, HttpSessionActivationListener, Serializable {
    /**
     * Attribute name under which getFrom stores and finds the instance; using the class name keeps
     * it from clashing with the plain string keys used by the registry.
     */
    private final static String SESSION_KEY = CreditRiskSession.class.getName();


    /**
     * Transient, so it is null after the object is deserialized; getFrom and sessionWillPassivate
     * put the current HttpSession back before it is used.
     */
    private transient HttpSession _session;
    /**
     * Transient cache filled by getRB; cleanup also sets it to null, so the next getRB call loads
     * it again for the stored locale.
     */
    private transient ResourceBundle _resourceBundle;
    private Locale _locale;

    /**
     * Taken from the request in getFrom, or created lazily by getSecurityManager when absent;
     * releaseSecurityManager logs it off and sets it back to null.
     */
    private SecurityManager _securityManager;

    /*_registered holds all the attributes put in the session during a session.
     * It is cleared when the user logs off.
    */
	private Map _registered = new HashMap();

    /**
     * Concurrent map handed out as is by getLibMap, so callers share and change the same instance;
     * as a ConcurrentHashMap it rejects null keys and null values.
     */
    private Map _assignedLibMap  = new ConcurrentHashMap();

    /**
     * Both managers are built in the constructor with a back reference to this object;
     * _userOptionsMan is set to null by a cleanup with logoff, so later callers of
     * getUserOptionsManager get null.
     */
    private ConnectionManager _connMan;
    private UserOptionsManager _userOptionsMan;
    /**
     * Built lazily by getEditResultsManager around the current CRMB connection manager, and kept
     * for the rest of the session after that.
     */
    private EditResultsManager _editResultsManager;

	private UrlGeneratorInterface _urlGeneratorInterface;
    /**
     * Registry key for the cached UserCapabilities; since put mirrors every entry, the value is
     * also visible as an HttpSession attribute under this name.
     */
    private static String CAPABILITY_KEY = "USER_CAPABILITY_KEY";

	/**
	 * Static, so it counts SecurityManager creations across every instance in the JVM rather than
	 * per session; it feeds only a debug message.
	 */
	private static int count =0;  //tracker to show the number of times a new SecurityManager is created

    /**
     * Returns null when getFrom found no "crmbConnectionManager" request attribute and no setter
     * was called, and every method that delegates through this getter then fails with a
     * NullPointerException.
     */
    public CRMBConnectionManager getCrmbConnectionManager() {
    	log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.getCrmbConnectionManager()..crmbConnectionManager="+crmbConnectionManager);
        return crmbConnectionManager;
    }


    /**
     * Sets only the reference; the back link from the manager to this session is made in getFrom,
     * not here.
     */
    public void setCrmbConnectionManager(CRMBConnectionManager crmbConnectionManager) {
        this.crmbConnectionManager = crmbConnectionManager;
    }

    static Logger log = Logger.getLogger(CreditRiskSession.class);

    /* Store a reference to the Connection Manager Object here. */
    private CRMBConnectionManager crmbConnectionManager;
    /**
     * Session level workspace connection, opened on first need by getConnection,
     * getWorkspaceConnection, getUpdatedWorkspace or checkSetInit, and closed and nulled by
     * closeWorkspaceConnection() and releaseSasSession.
     */
    private WorkspaceConnection workspaceConnection;

    /**
     * Private, so getFrom is the only way an instance is created, and the constructor leaves
     * locale and managers from the request to getFrom.
     */
    private CreditRiskSession(HttpSession session) {
    	log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.CreditRiskSession (HttpSession): session = "+session);
        _session = session;
        _connMan = new ConnectionManager(this);
        _userOptionsMan = new UserOptionsManager(this);
    }

    /**
     * Lookup and creation both run inside the session lock, so two concurrent requests of the same
     * session cannot each build and store a separate instance. The locale, CRMB connection manager
     * and security manager are copied from the request only at creation; requests after that
     * cannot change them here.
     */
    public static CreditRiskSession getFrom(HttpServletRequest request) throws ServletException {
    	log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.getFrom()...START");
        HttpSession session = request.getSession();
        CreditRiskSession sessData = null;
        synchronized (session) {
            sessData = (CreditRiskSession) session.getAttribute(SESSION_KEY);
            log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.getFrom(request)..session.getAttribute(SESSION_KEY)="+sessData);
            if (sessData == null) {
            	log.debug("CreditRiskSession.getFrom(request)..Creating new CreditRiskSession "
            			+ "Set componentUtil, locale, crmbConnectionManager here ");
                sessData = new CreditRiskSession(session);
                /*
                 * Set the Locale, the Connection Manager and the Security Manager in the new
                 * CreditRiskSession.
                 */
                log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.getFrom((request.getLocale()).."+request.getLocale());
                sessData.setLocale(request.getLocale());
                // Linking in both directions lets the connection manager reach this session; when
                // the attribute is missing the session has no CRMB manager, and connection calls
                // will fail until setCrmbConnectionManager is called.
                Object crmbConnMgrFromReq = request.getAttribute("crmbConnectionManager");
                if(crmbConnMgrFromReq != null) {
                	/*Now knowing that crmbConnMgrFromReq was already created and available, we can now set it in CreditRiskSession*/
                	sessData.setCrmbConnectionManager((CRMBConnectionManager)crmbConnMgrFromReq);
                	/*Pass the sessData object to crmbConnectionManager object so we can work with both in an easier way!!*/
                	sessData.getCrmbConnectionManager().setCreditRiskSession(sessData);
                } else {
                	log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.getFrom(crmbConnectionManager Attribute is found null)..");
                }

				// When absent, _securityManager stays null and getSecurityManager will create a
				// fresh SecurityManager on first use.
				Object securityMgrFromReq = request.getAttribute("securityManager");
				if(securityMgrFromReq != null){
					sessData.setSecurityManager((SecurityManager)securityMgrFromReq);
					}
                // Storing triggers valueBound, and removing the attribute or invalidating the
                // session later triggers valueUnbound on this object.
                putIn(session, sessData);

            }else if( sessData != null && sessData.getHttpSession() == null ){
                log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.getFrom(request) Found credit risk session - setting HttpSession");
                // A CreditRiskSession without an HttpSession (e.g. one copied to a failed-over session)
                // gets the current HttpSession set.
                sessData.setHttpSession(session);
            }
        }
        log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.getFrom(request)..returning sessData ="+sessData);
        return sessData;
    }

    /**
     * Plain setAttribute under SESSION_KEY, bypassing the registry, so the instance itself is
     * never released through release or removed by cleanup.
     */
    private static void putIn(HttpSession session, CreditRiskSession test) {
    	log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.putIn()..set the SESSION_KEY attribute in session");
        session.setAttribute(SESSION_KEY, test);
    }

    //Set locale
    private void setLocale(Locale locale) {
        _locale = locale;
    }

    //Get locale
    public Locale getLocale() {
        return _locale;
    }


    private HttpSession getHttpSession() {
        return _session;
    }

    private void setHttpSession(HttpSession session) {
    	_session = session;
    }

    /**
     * Retrieve masterMode setting
     */
    public boolean getMasterMode() {
    	log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.getMasterMode()...START");
    	boolean retVal = _connMan.getMasterMode();
    	if(retVal){
    		log.debug("returning true");
    	}else {
    		log.debug("returning false");
    	}
    	log.debug("> getMasterMode()");
        return retVal;
    }

    /**
     * Set masterMode
     */
    public void setMasterMode(boolean masterMode)
        throws Exception {
    	log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.setMasterMode()...setting masterMode to "+String.valueOf(masterMode));
        _connMan.setMasterMode(masterMode);
        getCrmbConnectionManager().setMasterMode(masterMode);
        log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.setMasterMode()...END");
    }

    /**
     * Only logs; the instance needs no setup when it is bound.
     */
    public void valueBound(HttpSessionBindingEvent event) {
        log.debug("bound " + _session);
    }


    /**
     * Runs when the instance is removed from the session, including through invalidation at the
     * end of cleanup(true), so the IOM session and workspace connection are released here as well.
     * Any exception is only logged, so unbinding is never blocked.
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
        if (log.isDebugEnabled()) {
            log.debug("[" + new Date() + "] UNBOUND as " + event.getName() + " from " + event.getSession().getId());
        }
        try {
            RenderDatasetAction.freeOldJdbcTableModelAdapter(this);
            _connMan.releaseIOMSession();
            _connMan.clearPaths();
            closeWorkspaceConnection();
        } catch (Exception exc) {
            log.error(exc, exc);
        }
    }

    /**
     * Unlike closeWorkspaceConnection(), this closes the connection directly rather than through
     * the CRMB manager, then nulls the field so the next request opens a new one.
     */
    public void releaseSasSession() throws Exception {
        log.debug("< CreditRiskSession.releaseSasSession()");
        _connMan.releaseIOMSession();
        /* The Session based Workspace Connection will be closed now if NOT null. */
        if(workspaceConnection != null) {
        	workspaceConnection.close();
        	workspaceConnection = null;
        }
        log.debug("> CreditRiskSession.releaseSasSession()");
    }

    /**
     * Fails with an exception if logoff fails, and then leaves the field set; on success the next
     * getSecurityManager call creates a new, empty SecurityManager.
     */
    public void releaseSecurityManager() throws Exception {
        log.debug("< CreditRiskSession.releaseSecurityManager()");
        SecurityManager securityManager = getSecurityManager();
        securityManager.logoff();
        _securityManager = null;
        log.debug("> CreditRiskSession.releaseSecurityManager()");
    }

    /**
     * With logoff false only view, model and IOM resources are dropped and the session stays
     * usable; with true the registry, stored process list and user options are torn down and the
     * session is invalidated. An exception in the first block skips the rest of that block but the
     * logoff part still runs.
     */
    public void cleanup(boolean logoff) {
        log.debug("< CreditRiskSession.cleanup(boolean) - logoff=" + logoff);
        try {
            RenderDatasetAction.freeOldJdbcTableModelAdapter(this);
            _connMan.releaseIOMSession();
            _connMan.clearPaths();
            Object oldTableModel = null;
            // also put an axe through the table model views and components
            String key = "render_dataset_table";
            // The table view and the tree view are read straight from the HttpSession rather than
            // from the registry, so they are removed with removeAttribute instead of remove.
            Object tableView = _session.getAttribute(key);
            HttpActionProvider actionProvider = null;
            key = "tableActionProvider";
            actionProvider  = (HttpActionProvider)get(key);
            if(actionProvider!=null) {
                // The table view is dropped only when a table action provider is registered;
                // without one, any "render_dataset_table" attribute is left in place.
                if(tableView !=null) {
                    actionProvider.flush(tableView); // might be superfluous
                    log.debug("removing TableView component from the HttpSession");
                    _session.removeAttribute("render_dataset_table");
                }
                log.debug("removing Table ActionProvider from the HttpSession");
                actionProvider = null;
                remove(key);
			}
            // also put an axe through the table model views and components
            key = SortableTableModelAdapter.class.getName();
            oldTableModel = get(key);
            if(oldTableModel != null) {
                log.debug("removing sortable TableModelAdapter from the HttpSession");
                remove(key);
            }
            // also put an axe through the table model views and components
            key = DataSetTableModel.class.getName();
            oldTableModel = get(key);
            if(oldTableModel != null) {
                log.debug("removing dataset TableModel from the HttpSession");
                remove(key);
            }

            key = "languageActionProvider";
            actionProvider  = (HttpActionProvider)get(key);
            if(actionProvider!=null) {
                log.debug("removing Language ActionProvider from the HttpSession");
                actionProvider = null;
                remove(key);
			}
            key = BannerManager.class.getName();
            Object oldBannerModel = get(key);
            if (oldBannerModel != null) {
                log.debug("removing BannerManager from the HttpSession");
                oldBannerModel = null;
                remove(key);
            }
            // also put an axe through the menu bar components
            key = MenuManager.class.getName();
                Object oldMenuBarModel = get(key);
                if (oldMenuBarModel != null) {
                    log.debug("removing MenuManager from the HttpSession");
                    oldMenuBarModel = null;
                    remove(key);
                }
            // also put an axe through the Batch CRiskM Log File obj
            String run_name = null;
            key = null;
            // The log file key depends on the mode: in master mode it is "master_" plus the class
            // name, otherwise the user name plus "_" plus the class name, so a user named "jdoe"
            // gives "jdoe_" plus the class name.
            if(getMasterMode()) {
                key = "master_" + BatchCRiskMLogFile.class.getName();
            } else {
                run_name = getSecurityManager().getLoggedInUserName();
                // Without a logged-in user name, key stays null and the following get and remove
                // use null as the key.
                if(run_name != null) {
                    key = run_name + "_" + BatchCRiskMLogFile.class.getName();
                }
            }
            Object batchCRiskMLogFile = get(key);
            if (batchCRiskMLogFile != null) {
                log.debug("removing batchCRiskMLogFile from the HttpSession");
                batchCRiskMLogFile = null;
                remove(key);
            }
    		Object treeView = _session.getAttribute("treeview");
    		if(treeView != null) {
    			log.debug("removing treeView from the HttpSession");
                _session.removeAttribute("treeview");
            }
    		Object treeModel = get("tree_model");
    		if(treeModel != null) {
    			log.debug("removing treeModel from the HttpSession");
                remove("tree_model");
            }
    		Object componentPropertyManager = _session.getAttribute("sas_ComponentPropertyManager");
    		if(componentPropertyManager != null) {
    			log.debug("removing SAS ComponentPropertyManager from the HttpSession");
                _session.removeAttribute("sas_ComponentPropertyManager");
            }
            _resourceBundle = null;
        } catch (Exception exc) {
            log.error(exc, exc);
        }

        if (logoff) {
            log.debug("doing a log off");
            try {
                StoredProcessRunList.destroy(this);
            } catch ( Exception exc ) {
                log.error(exc, exc);
            }
            // Each release is wrapped on its own so that one failing entry does not stop the
            // others from being released.
            for (Iterator i = _registered.values().iterator(); i.hasNext(); ) {
                try {
                    release(i.next());
                } catch (Exception exc) {
                    log.error(exc, exc);
                }
            }
            _registered.clear();
            try {
                _userOptionsMan.cleanup();
            } catch (Exception exc) {
                log.error(exc, exc);
            }
            _userOptionsMan = null;
            // Invalidation unbinds every attribute, so valueUnbound runs on this instance; any
            // call on the invalidated HttpSession after this throws IllegalStateException.
            _session.invalidate();
        }
        log.debug("> CreditRiskSession.cleanup(boolean)");
    }

    /**
     * Reads only the registry, so an attribute set directly on the HttpSession is not found here.
     */
    public Object get(String key) {
        return _registered.get(key);
    }

    /**
     * A different earlier value under the same key is released before it is replaced; an equal one
     * is kept, so putting the same JDBCAdapter twice does not close it. The value is also written
     * into the HttpSession under the same key.
     */
    public void put(String key, Object value) throws Exception {
        Object previous = _registered.get(key);
        if (previous != null && !previous.equals(value)) {
            release(previous);
        }
        _registered.put(key, value);
        _session.setAttribute(key, value);
    }
    /**
     * A null value means whatever is stored under the key. A value that does not equal the stored
     * one throws a RuntimeException with a localized message, and nothing is released or removed
     * then; a key with nothing stored and a null value just clears the key.
     */
    public void remove(String key, Object value) throws Exception {
        Object stored = _registered.get(key);
        if (value == null) {
            value = stored;
        }
        if (value != null && !value.equals(stored)) {
            throw new RuntimeException
            (RbUtil.getString(getRB(), "errors.value.match.fmt", value, stored));
        }
        release(value);
        _registered.remove(key);
        _session.removeAttribute(key);
    }
    /**
     * Releases whatever is stored, skipping release when nothing is, then drops the key from both
     * the registry and the HttpSession.
     */
    public void remove(String key) throws Exception {
        Object stored = _registered.get(key);
        release(stored);
        _registered.remove(key);
        _session.removeAttribute(key);
    }
    /**
     * Only three kinds of values hold resources here: a BaseDataBean has its statement closed, a
     * JDBCAdapter is closed and a SASSession is disconnected; every other type and null are left
     * alone.
     */
    private void release(Object obj) throws Exception {
        if (obj == null) {
            return;
        }
        if (obj instanceof BaseDataBean) {
            Statement stmt = ((BaseDataBean) obj).getStatement();
            if (stmt != null) {
                stmt.close();
            }
        } else if (obj instanceof JDBCAdapter) {
            ((JDBCAdapter)obj).close();
        } else if (obj instanceof SASSession) {
            SASSession sess = (SASSession) obj;
            sess.disconnect();
        }
    }


    /***
     * Get a JDBC Connection.
     */
    public Connection getConnection() throws Exception {
    	log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.getConnection()..start workspaceConnection ="+workspaceConnection);
    	if(workspaceConnection == null) {//For the initial login
    		workspaceConnection =  getCrmbConnectionManager().getWorkspaceConnection();
    	}
		// try to get a connection from the pool, using the currently held workspace connection
    	Connection connection = getCrmbConnectionManager().getConnection(workspaceConnection);
    	log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.getConnection()...END with connection="+connection);

    	return connection;

    }

    public WorkspaceConnection getWorkspaceConnection() throws Exception {
    	log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.getWorkspaceConnection()...START workspaceConnection="+workspaceConnection);
    	if (workspaceConnection == null){ //For the initial login
    		workspaceConnection = getCrmbConnectionManager().getWorkspaceConnection();
    	}
    	log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.getWorkspaceConnection()...END workspaceConnection="+workspaceConnection);
        return workspaceConnection;
    }

	/**
	 * Same lazy opening as getWorkspaceConnection, returning the workspace service of that
	 * connection.
	 */
	public WorkspaceServiceInterface getUpdatedWorkspace() throws Exception {
		if (workspaceConnection == null) {
			workspaceConnection = getCrmbConnectionManager().getWorkspaceConnection();
		}
		return workspaceConnection.getWorksapceService();
	}

    /** This method will close the Session level Workspace Connection
     *
     */
    public void closeWorkspaceConnection() {
    	log.debug("================= Closing SessionWorkspaceConnection in CreditRiskSession.closeWorkspaceConnection()...START when workspaceConnection="+workspaceConnection);
    	if(workspaceConnection != null) {
        	getCrmbConnectionManager().closeWorkspaceConnection(workspaceConnection);
        	/*Remove the session level Connection object here now that it's in a closed state.*/
        	workspaceConnection = null;
        }

    }

    /**
     * This method closes the given WorkspaceConnection.
     *
     */
    public void closeWorkspaceConnection(WorkspaceConnection conn) {
    	log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.closeWorkspaceConnection()...START");
    	if(conn != null) {
    		getCrmbConnectionManager().closeWorkspaceConnection(conn);
    	}
		//the session level workspaceConnection is left as it is
    }

    /**
     * Cleanly closes all objects used during a JDBC operation
     *
     * @param connection
     * @param stmt
     * @param rs
     */
    public void closeJdbcConnection(Connection connection, Statement stmt, ResultSet rs) {
    	getCrmbConnectionManager().closeConnection(connection, stmt, rs);
    }

    public ConnectionManager getConnectionManager() throws Exception {
        return _connMan;
    }

    public UserOptionsManager getUserOptionsManager() throws Exception {
        return _userOptionsMan;
    }

//  always returns null
    public String getSelectedNode(String repName, TreeNode treeNode) throws Exception {
        return null;
    }

    /**
     * The bundle is loaded once for the locale saved at creation and kept, so later requests with
     * another locale still get the first bundle until cleanup clears the cache.
     */
    public ResourceBundle getRB() {
    	log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.getRB()...START");
        String baseName = "ApplicationResources";
        String strPath = "com.ralnoro.ets.creditrisk.";
    	if(_resourceBundle == null){
        	_resourceBundle = ResourceBundle.getBundle(strPath+baseName, getLocale());
        }
        log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.getRB()...END _resourceBundle="+_resourceBundle);

        return _resourceBundle;
    }

    /**
     * Falls back in order from the bundle text for the request's label key to the label last
     * stored under "title_path_label" to an empty string, and stores the result for the next call.
     * ResourceBundle.getString throws for a key that is not present; that exception is caught
     * before the put, so the stored label is left unchanged and the closing guard returns "".
     */
    public String getLabel(HttpServletRequest request) {
        String key = Config.getLabelKey(request);
        String value = null;
        try {
            if (key != null){
            	value = getRB().getString( key );
            }
            if (value == null) {
                value = (String) get("title_path_label");
            }
            if (value == null) {
                value = "";
            }
            put( "title_path_label", value );
        } catch (Exception exc) {
            log.error(exc, exc);
        }
        if(value == null) value = "";
        return value;
    }

    public String getHelpContentsUrl() {
        return Config.get( "criskm.help.contents.url" );
    }

    /**
     * Returns null when the request has no label key or Config has no "help.topic." entry for it;
     * otherwise the base URL is joined to the topic with no separator added, so a base of "/help/"
     * and a topic of "a.htm" give "/help/a.htm". Exceptions are logged and give null.
     */
    public String getHelpTopicUrl(HttpServletRequest request) {
        String url = null;
        try {
            String baseurl = Config.get("help.topic.baseurl");
            String key = Config.getLabelKey(request);
            if(key == null) {
                return null;
            }
            String topic = Config.get("help.topic." + key, false);
            if (topic != null) {
                url = baseurl + topic;
            } else {
               url = null;
            }
        } catch (Exception exc) {
            log.error(exc, exc);
        }
        return url;
    }

    /**
     * Opens the session workspace connection if needed; any failure, including the lack of a CRMB
     * manager, is logged as a warning and reported as false.
     */
    public boolean isReadyToRun() {
    	log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.isReadyToRun()..START");
    	boolean isReadyToRun = false;
        try {
        	isReadyToRun =getCrmbConnectionManager().isReadyToRun(getWorkspaceConnection());
        } catch (Exception e){
        	log.warn(e, e)	;
        }

        log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.isReadyToRun()..END with isReadyToRun="+isReadyToRun);
        return isReadyToRun;
    }

    public SASSession createIOMSession() throws Exception {
        return _connMan.createIOMSession();
    }

    /**
     * Does not cache anything in the session; the manager comes from LogListOutputManager.instance
     * for the given workspace.
     */
    public LogListOutputManager getLogListOutputManager(IWorkspace workspace) throws Exception {
    	LogListOutputManager logListMgr = LogListOutputManager.instance(workspace);
        return logListMgr;
    }

    public List getBatchSasInitProgs() throws Exception {
        return _connMan.getBatchSasInitProgs();
    }
    public List getBatchSasInitMacros() throws Exception {
        return _connMan.getBatchSasInitMacros();
    }

    /**
     * The variant without a workspace connection leaves the choice of connection to the CRMB
     * manager.
     */
    public String getDynLibNameForPath(String path) throws Exception {
    	return getCrmbConnectionManager().getDynLibNameForPath(path);
    }

    public String getDynLibNameForPath(String path, WorkspaceConnection workspaceConnection) throws Exception {
    	return getCrmbConnectionManager().getDynLibNameForPath(path, workspaceConnection);
    }

    public String setPathForNewDynLibName(String path, String libName) throws Exception {
    	return getCrmbConnectionManager().setPathForNewDynLibName(path, libName);
    }

    /** Deprecated; use the variant taking a WorkspaceServiceInterface.
     * @param libName
     * @param workspace
     * @return
     * @throws Exception
     */
    @Deprecated
    public String getPathForPermLibName(String libName, IWorkspace workspace) throws Exception {
        return _connMan.getPathForPermLibName(libName, workspace);
    }

    /**
     * Returns the path of the given library, using the session level workspace
     * when no workspace is given.
     *
     * @param libName
     * @param workspace
     * @return
     * @throws Exception
     */
    public String getPathForPermLibName(String libName, WorkspaceServiceInterface workspace) throws Exception {
    	log.debug("--CreditRiskSession.getPathForPermLibName(libName, workspace)..");
    	String returnPathNameForLib = null;
    	if(workspace == null) {
    		log.debug("--CreditRiskSession.getPathForPermLibName(libName, workspace)..workspace was null."
    				+ " so need to create new");
    		workspace = getWorkspaceConnection().getWorksapceService(); //This method already takes care of a Session level
    		//Instance. It first looks for a Session level instance, Failing which it creates a new instance.

    		log.debug("--CreditRiskSession.getPathForPermLibName(libName, workspace).workspace=."+workspace);
        }

    	returnPathNameForLib =  getCrmbConnectionManager().getPathForPermLibName(libName, workspace);
    	/*
    	 * In a Cluster Session environment the libref may have been created in another
    	 * session, so the Path Name stored in the Session Object is used for CRSK librefs.
    	 * */

    	if ( ( returnPathNameForLib == null || "".equalsIgnoreCase(returnPathNameForLib) ) && libName != null && libName.startsWith("CRSK") ) {

    		returnPathNameForLib = (String)get(libName);

    		log.debug("CreditRiskSession.getPathForPermLibName()..PATH value from session was= "+returnPathNameForLib );
    	}

        log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.getPathForPermLibName()"+
        		"...END with returnPathNameForLib="+returnPathNameForLib);
        return returnPathNameForLib;
    }

    /**
     * Always passes the session level workspace service, opening the connection first when needed.
     */
    public String getPathForPermLibName(String libName) throws Exception {
        return getPathForPermLibName(libName, getWorkspaceConnection().getWorksapceService());
    }


    /**
     * Only logs; the transient _session and resource bundle are restored later by getFrom and
     * getRB.
     */
    public void sessionDidActivate(HttpSessionEvent e) {
    	log.debug("CreditRiskSession.sessionDidActivate(e)..");
    }


    /**
     * The event's session is used when the transient field is empty, so that cleanup(false) can
     * remove attributes before the session is written out; the session itself is not invalidated.
     */
    public void sessionWillPassivate(HttpSessionEvent e) {
        if (_session == null) _session = e.getSession();
        log.debug("< sessionWillPassivate()");
        cleanup(false);
        log.debug("> sessionWillPassivate()");
    }


    /**
     * Creates a SecurityManager when none was set or after releaseSecurityManager, so a null is
     * never returned; the new one has no logged-in user until it is logged in elsewhere.
     */
    public SecurityManager getSecurityManager() {
    	log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.getSecurityManager()...START _securityManager "+_securityManager);
        if(_securityManager == null){
           _securityManager = new SecurityManager();
           log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.getSecurityManager()..Since _securityManager was null "
           		+ "so created new SecurityManager"+ ++count + " times ");
        }
        log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.getSecurityManager()...END _securityManager"+_securityManager);
        return _securityManager;
    }

	public void setSecurityManager(SecurityManager securityManager){
		log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.setSecurityManager()...securityManager= "+securityManager);
		_securityManager = securityManager;
	}


    /**This function returns the Application Server's Name on which the Credit Risk Manager Application is
     * running, cached in the session.
     * @return The server info of the ServletContext.
     */
    public String getAppServerName() throws Exception {
        log.debug("< getAppServerName()");
        String appServerName = null;

        appServerName = (String)get("APP_SERVER_NAME");

        if(appServerName == null) {
            appServerName = getHttpSession().getServletContext().getServerInfo();
            put("APP_SERVER_NAME", appServerName);
        }

        log.debug("Server's Name is: "+appServerName);
        log.debug("> getAppServerName()");
        return appServerName;
    }




    /**
     * getSoftwareComponentURL..
     * @param request - The request used to reach the Spring web application context.
     * @param compName - The name of the registered application.
     * @return The URL of the registered application, or null if it could not be retrieved.
     */
    public String getSoftwareComponentURL(HttpServletRequest request, String compName){

		// getRequiredWebApplicationContext throws IllegalStateException when no Spring context is
		// set up, and this happens outside the try, so that case reaches the caller instead of
		// returning null.
		ServletContext servletContext = request.getSession().getServletContext();
		WebApplicationContext ctx = WebApplicationContextUtils
				.getRequiredWebApplicationContext(servletContext); // get required webapp
		ConfigurationServiceInterface cfi = (ConfigurationServiceInterface) ctx.getBean("svcs.configurationService"); // config svc reg in spring config
		String app_id = compName;
		String retURL = null;
		try {
			// The name is used directly as the registration id; a lookup failure or missing
			// registration is logged and leaves retURL null.
			ApplicationRegistration ag = cfi.getRegistration(app_id); // App info.
			ag.getContext();
			retURL = ag.getUrl();
        }catch(Exception ex){
        	log.error("CreditRiskSession.getSoftwareComponentURL(request, compName).."+ex.getMessage());
        }
        return retURL;
    }




    /**
     *
     * @param aBaseUrl
     * @return
     * @throws Exception
     */
    public String getSSOEnabledUrl(HttpServletRequest request, String aBaseUrl) throws Exception {
        log.debug("< getSSOEnabledUrl()");
		aBaseUrl = getSoftwareComponentURL(request, aBaseUrl);
        if (!aBaseUrl.endsWith("/")) {
            aBaseUrl += "/";
        }
		SessionContextInterface sessCont = null;
        SecurityManager authManager = getSecurityManager();
        WebappContextParams params = authManager.getWebappContextParams();

        // Reuses the session context of the existing context parameters when present; otherwise a
        // new session context is made for the logged-in user. Either way new parameters are built
        // around the URL before the fixed request settings are applied.
        if (params != null) {
			sessCont = params.getSessionContext();
			params = new WebappContextParams(sessCont, aBaseUrl);
            log.debug("> getSSOEnabledUrl()");
        } else { // If the user logs into CRM application and non-interactively goes into Charting of CRM application.
            UserContextInterface user = null;
            user = authManager.getLoggedInUser(); // get the user credentials
			sessCont = Config.getSessionServiceInterface().newSessionContext(user);
			params = new WebappContextParams(sessCont, aBaseUrl);
            log.debug("> getSSOEnabledUrl()");
        }
        params.setParamRequestType("saspfs_request_type_activate");
        params.setParamRequestAction("saspfs_request_action_defaultmode");
        params.setParamRequestSource("CreditRisk");
		params.setParamRequestAuthDomain(Config.getMetadataDomain());
        return params.getURL();
    }

    /**
     * Return checksetinit result.
     */
    public boolean checkSetInit() throws Exception {
        /*
         * The Session based WorkspaceConnection Object is created and being used wherever
         * needed.
         */
    	if(workspaceConnection == null) {//For the initial login
    		workspaceConnection =  getCrmbConnectionManager().getWorkspaceConnection();
    	}
        boolean checkSetInit = false;
		try {
			checkSetInit = getCrmbConnectionManager().checkSetInit(workspaceConnection);
		}catch(Exception e){
			log.error("com.ralnoro.ets.creditrisk.CreditRiskSession.checkSetInit()..Exception occured "+e.getMessage());
		}
		log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.checkSetInit()...END with checkSetInit = "+String.valueOf(checkSetInit));
        return checkSetInit;
    }

    /**
     * Get the specified URL parameter,
     * if not found return null.
     *
     * @param symbol
     * @return
     */
    protected String getURLParam(HttpServletRequest request, String symbol) {
        for (Enumeration params = request.getParameterNames(); params.hasMoreElements();) {
            final String next = (String) params.nextElement();
            if (!symbol.equalsIgnoreCase(next)) continue;
            final String[] paramValues = request.getParameterValues(next);
            final int numValues = paramValues.length;
            if (numValues > 0) {
                return paramValues[0]; /* first */
            }
            break; /* only one of these, did not find the first */
        }
        return null;
    }
     /**
      * A capability set once found is cached under CAPABILITY_KEY; a null result is not cached, so
      * the lookup is tried again on the next call. Lookup failures are rethrown as a
      * RuntimeException that wraps the cause.
      */
     public UserCapabilities getUserCapabilities() {
         UserCapabilities capabilities = null ;
         capabilities = (UserCapabilities) get(CAPABILITY_KEY) ;
         log.debug("com.ralnoro.ets.creditrisk.CreditRiskSession.getUserCapabilities()..capabilities="+capabilities);
         if ( capabilities == null ) {
             try {
                 capabilities = MetadataAccessUtil.retrieveUserCapabilities(getSecurityManager().getLoggedInUser()) ;
                 if ( capabilities != null ) {
                     put(CAPABILITY_KEY, capabilities);
                 }
             } catch (Exception e) {
                 log.error("CreditRiskSession.getUserCapabilities().."+e.getMessage());
                 throw new RuntimeException("Unable to retrive current user capabilities", e );
             }
         }
         return capabilities ;
     }

	/**
	 * Must be called after the CRMB manager is set, or the manager is built around null and keeps
	 * that null afterwards.
	 */
	public EditResultsManager getEditResultsManager() throws Exception{
		if(_editResultsManager == null) {
			_editResultsManager = new EditResultsManager( getCrmbConnectionManager());
		}
		return _editResultsManager;
	}


	/**
	 * @return urlGeneratorInterface
	 */
	public UrlGeneratorInterface getUrlGeneratorInterface() {
		return _urlGeneratorInterface;
	}


	/**
	 * @param generatorInterface
	 */
	public void setUrlGeneratorInterface(UrlGeneratorInterface generatorInterface) {
		_urlGeneratorInterface = generatorInterface;
	}

	/**
	 * Shows only the security, CRMB connection and edit results managers.
	 */
	@Override
	public String toString(){
		return "_securityManager="+_securityManager+"\n crmbConnectionManager="+crmbConnectionManager+"\n _editResultsManager"+_editResultsManager;
	}
    /**
     * @return Returns the _assignedLibMap.
     */
    public Map getLibMap() {
        return _assignedLibMap;
    }
}
