/*
 * Keeps per-user state for the credit risk web application in one object stored in the HttpSession
 * under its class name. Requests obtain it through getFrom, which creates it once per session and
 * reattaches the transient HttpSession after a restore. A registry map mirrors objects added
 * through put into session attributes, and it releases JDBC statements, adapters and SAS sessions
 * when they are replaced or removed. Connection, SAS session and library path work is passed to a
 * ConnectionManager, and cleanup tears these resources down on unbinding, passivation or logoff.
 * It also resolves page labels, help URLs and single sign-on URLs from configuration and resource
 * bundles.
 */
package com.ralnoro.ets.creditrisk;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.ets.creditrisk.actions.RenderDatasetAction;
import com.ralnoro.ets.creditrisk.util.RbUtil;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.servlet.tbeans.models.TreeNode;
import com.ralnoro.storage.BaseDataBean;
import com.ralnoro.storage.jdbc.JDBCAdapter;
import com.ralnoro.svcs.config.client.ApplicationRegistration;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;
import com.ralnoro.swing.models.SortableTableModelAdapter;
import com.ralnoro.webapp.contextsharing.WebappContextParams;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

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
 * <p>Title:  CreditRiskSession</p>
 *
 * <p>Description: Holds session data for the application</p>
 *
 */
public class CreditRiskSession implements HttpSessionBindingListener, HttpSessionActivationListener, Serializable
{
    /**
     * Session attribute name under which the single instance is stored; it is the fully qualified
     * class name.
     */
    private static final String SESSION_KEY = CreditRiskSession.class.getName();
    /**
     * Null after deserialization because the field is transient; getFrom and sessionWillPassivate
     * set it again before it is used.
     */
    private transient HttpSession _session;      // HttpSession is not serializable
    /**
     * Loaded lazily by getRB for _locale; cleanup sets it to null so the next getRB call loads it
     * again.
     */
    private transient ResourceBundle _resourceBundle;

    /**
     * Taken from the request locale only when the session object is first created, so later
     * requests do not change it.
     */
    private Locale _locale;

    /**
     * Created on the first getSecurityManager call and set back to null by releaseSecurityManager.
     */
    private SecurityManager _securityManager;
    /**
     * Registry of objects added through put, keyed the same as their HttpSession attributes;
     * release runs on an entry when it is replaced or removed, and on every entry at logoff.
     */
    private Map _registered = new HashMap();

    /**
     * Both managers receive this object as a back reference in the constructor; _userOptionsMan
     * becomes null after a logoff cleanup.
     */
    private ConnectionManager _connMan;
    private UserOptionsManager _userOptionsMan;

    static Logger log = Logger.getLogger(CreditRiskSession.class);

    /**
     * Private so that instances come only from getFrom, which stores them in the session.
     */
    private CreditRiskSession(HttpSession session)
    {
        log.debug("this(HttpSession): session = " + session);
        _session = session;
        _connMan = new ConnectionManager(this);
        _userOptionsMan = new UserOptionsManager(this);
}

    public static CreditRiskSession getFrom(HttpServletRequest request)
        throws ServletException
    {
        HttpSession session = request.getSession ();
        CreditRiskSession sessData = null;
        // Locking on the session lets concurrent requests from one user see a single instance
        // rather than each create and store its own.
        synchronized (session) {
            sessData =
                (CreditRiskSession) session.getAttribute (SESSION_KEY);

            if (sessData == null) {
                log.debug("Creating session");
                sessData = new CreditRiskSession (session);
                sessData.setLocale (request.getLocale ());
                // Storing the attribute makes the container call valueBound on the new instance,
                // since it is an HttpSessionBindingListener.
                putIn (session, sessData);
            }
            else if (sessData != null && sessData.getHttpSession() == null) {
                // A stored instance with no HttpSession was restored by serialization, because the
                // field is transient, so the current session is attached to it.
                log.debug("Found credit risk session - setting " + "HttpSession");

                sessData.setHttpSession(session);
            }
        }
        return sessData; // always non-null
    }

    private static void putIn(HttpSession session, CreditRiskSession sessionData)
    {
        session.setAttribute (SESSION_KEY, sessionData);
    }

    private void setLocale (Locale locale)
    {
        _locale = locale;
    }

    public Locale getLocale ()
    {
        return _locale;
    }

    // Don't let others get at the HttpSession directly
    private HttpSession getHttpSession ()
    {
        return _session;
    }

    private void setHttpSession (HttpSession session)
    {
        _session = session;
    }

    /**
     * Delegates to the connection manager; cleanup also uses the value to pick the log file key.
     */
    public boolean getMasterMode() {
        log.debug("< getMasterMode()");
        boolean retVal = _connMan.getMasterMode();
        if(retVal)
            log.debug("returning true");
        else
            log.debug("returning false");

        log.debug("> getMasterMode()");
        return retVal;
    }

    public void setMasterMode(boolean masterMode)
        throws Exception {
        log.debug("< setMasterMode()");
        if (masterMode)
            log.debug("setting masterMode to true");
        else
            log.debug("setting masterMode to false");

        _connMan.setMasterMode(masterMode);
        log.debug("> setMasterMode()");
    }

    /**
     * Called by the container when this object is stored as a session attribute; it only logs.
     */
    public void valueBound(HttpSessionBindingEvent event) {
        log.debug("bound " + _session);
    }

    /**
     * Called when the attribute is removed or the session is invalidated or expires. It frees the
     * dataset table model and the IOM session and clears library paths. Exceptions are logged, not
     * rethrown, so the container's unbinding goes on.
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
        if(log.isDebugEnabled())
            log.debug("[" + new Date() +
                    "] UNBOUND as " + event.getName() +
                    " from " + event.getSession().getId());

        try
        {
            RenderDatasetAction.freeOldJdbcTableModelAdapter(this);

            _connMan.releaseIOMSession();
            _connMan.clearPaths();

        }
        catch(Exception exc)
        {
            log.error(exc,exc);
        }
    }

  /**
   * Release the IOM session held by the connection manager
   */
 public void releaseSasSession()
        throws Exception
    {
       log.debug("< releaseSasSession()");

        _connMan.releaseIOMSession();
       log.debug("> releaseSasSession()");
    }

  /**
   * Logs the current manager off and drops it, so the next getSecurityManager call builds a fresh
   * one; if none existed, one is created here just to be logged off.
   */
  public void releaseSecurityManager() throws Exception
  {
      log.debug("< releaseSecurityManager()");

      SecurityManager securityManager = getSecurityManager();
      securityManager.logoff();
      this._securityManager = null;

      log.debug("> releaseSecurityManager()");
  }

  /**
   * Releases live resources and removes UI models from both the registry and the HttpSession. With
   * logoff false the registry and session stay usable, which passivation needs. With logoff true
   * the remaining registry entries are released and the session is invalidated.
   */
  public void cleanup(boolean logoff)
  {
       log.debug("< cleanup(boolean) - logoff=" + logoff);

    try
    {
      RenderDatasetAction.freeOldJdbcTableModelAdapter(this);

        _connMan.releaseIOMSession();
        _connMan.clearPaths();


      // The table view, tree view and component property manager are plain session attributes, not
      // registry entries, so they are removed directly through _session.
      Object tableView = _session.getAttribute("render_dataset_table");
      HttpActionProvider actionProvider = null;

      actionProvider = (HttpActionProvider)get("tableActionProvider");
      if (actionProvider != null)
      {
          if (tableView != null)
          {
              // The table view is flushed through its action provider before removal, and only
              // when a provider is registered.
              actionProvider.flush(tableView);
              log.debug("removing TableView component from the HttpSession");
              _session.removeAttribute("render_dataset_table");
          }

          log.debug("removing Table ActionProvider from the HttpSession");

          actionProvider = null;
          // remove also releases the stored object and drops the session attribute of the same
          // name.
          remove("tableActionProvider");
      }

      // Model entries are keyed by class name, so these lookups find objects put under the
      // SortableTableModelAdapter, DataSetTableModel, BannerManager and MenuManager names.
      String sortableTableModelAdapterStr = SortableTableModelAdapter.class.getName();
      Object sortableTableModelAdapter = get(sortableTableModelAdapterStr);
      if(sortableTableModelAdapter != null)
      {
          log.debug("removing sortable TableModelAdapter from the HttpSession");

          remove(sortableTableModelAdapterStr);
      }

      String dataSetTableModelStr = DataSetTableModel.class.getName();
      Object dataSetTableModel = get(dataSetTableModelStr);
      if(dataSetTableModel != null)
      {
          log.debug("removing dataset TableModel from the HttpSession");

          remove(dataSetTableModelStr);
      }

      actionProvider = (HttpActionProvider)get("languageActionProvider");
      if(actionProvider != null)
      {
          log.debug("removing Language ActionProvider from the HttpSession");

          actionProvider = null;
          remove("languageActionProvider");
      }

      String bannerModelStr = com.ralnoro.ets.creditrisk.BannerManager.class.getName();
      Object bannerModel = get(bannerModelStr);
      if(bannerModel != null)
      {
          log.debug("removing BannerManager from the HttpSession");

          bannerModel = null;
          remove(bannerModelStr);

      }

      String menuBarModelStr = com.ralnoro.ets.creditrisk.MenuManager.class.getName();
      Object menuBarModel = get(menuBarModelStr);
      if(menuBarModel != null)
      {
          log.debug("removing MenuManager from the HttpSession");

          menuBarModel = null;
          remove(menuBarModelStr);
      }

      // The log file key depends on the mode: in master mode it is "master_" plus the class name,
      // otherwise the logged-in user name, "_" and the class name, e.g. user "u1" gives "u1_"
      // followed by the class name.
      String logFileStr = null;
      if(getMasterMode()){
          logFileStr = "master_" + BatchCRiskMLogFile.class.getName();
      }else{
        String run_name = getSecurityManager().getLoggedInUserName();
        if(run_name != null) {
            logFileStr = run_name+"_" + BatchCRiskMLogFile.class.getName();
        }
      }

      // With no logged-in user the key stays null; HashMap accepts a null key, so get returns null
      // and nothing is removed.
      Object batchCRiskMLogFile = get(logFileStr);
      if(batchCRiskMLogFile != null){
          log.debug("removing batchCRiskMLogFile from the HttpSession");

          batchCRiskMLogFile = null;
          remove(logFileStr );
      }

      Object treeView = _session.getAttribute("treeview");
      if(treeView != null){
          log.debug("removing treeView from the HttpSession");
          _session.removeAttribute("treeview");
      }

      Object treeModel = get("tree_model");
      if(treeModel != null){
          log.debug("removing treeModel from the HttpSession");
          remove("tree_model");
      }

      Object componentPropertyManager = _session.getAttribute("sas_ComponentPropertyManager");
      if(componentPropertyManager != null){
          log.debug("removing SAS ComponentPropertyManager from the HttpSession");
          _session.removeAttribute("sas_ComponentPropertyManager");
      }
       // Makes getRB reload the bundle the next time it is used.
       _resourceBundle = null;
    }
    catch(Exception exc)
    {
        // A failure above skips the remaining removals but is only logged, so the logoff branch
        // still runs.
        log.error(exc,exc);
    }

    if(logoff)
    {
        log.debug("doing a log off");
         try{
             StoredProcessRunList.destroy(this);
        }catch (Exception exc) {
             log.error(exc,exc);
        }

         // Each entry is released in its own try, so one failing close does not stop the others.
         Iterator values = _registered.values ().iterator ();
         while (values.hasNext())
         {
             try {
                 release (values.next());
            } catch (Exception exc) {
                log.error(exc,exc);
            }
         }
        _registered.clear ();

        try{
            _userOptionsMan.cleanup();
        }catch (Exception exc) {
            log.error(exc,exc);
        }
        _userOptionsMan = null;
        // Invalidating unbinds all session attributes, which under the servlet contract calls
        // valueUnbound on this object as well.
        _session.invalidate();
    }

    log.debug("> cleanup(boolean)");
  }

    /**
     * Looks only in the registry; attributes set directly on the HttpSession are not seen here.
     */
    public Object get (String key)
    {
        return _registered.get (key);
    }

    /**
     * Putting a different object under an existing key releases the old one first, while storing
     * an object equal to the current one keeps it open. The value also becomes an HttpSession
     * attribute. A null value throws NullPointerException at equals before anything is stored.
     */
    public void put (String key, Object value)
        throws Exception
    {
        Object previous = _registered.get (key);

        if (!value.equals (previous)) {
            if (previous != null) {
                release (previous);
            }
        }

        _registered.put (key, value);
        _session.setAttribute (key, value);
    }

    /**
     * Remove an object from the registry.
     *
     * @param  key
     * @param  value
     * @exception  Exception
     * @exception  RuntimeException
     */
    public void remove (String key, Object value)
                 throws Exception
    {
        // A null value means remove whatever is stored. A non-null value that does not equal the
        // stored one throws RuntimeException with a localized message and leaves the registry
        // unchanged.
        Object stored = _registered.get (key);

        if (value == null)
        {
            value = stored;
        }

        // See if the obj in the register matches the obj passed in
        if (value != null && !value.equals (stored))
        {
            throw new RuntimeException (
                RbUtil.getString(getRB(), "errors.value.match.fmt", value, stored));
        }

        release (value);
        _registered.remove (key);
        _session.removeAttribute (key);
    }

    public void remove (String key)
                 throws Exception
    {
        // Releases and drops the entry without a match check; a missing key releases nothing but
        // still removes the session attribute.
        Object stored = _registered.get (key);

        release (stored);

        _registered.remove (key);
        _session.removeAttribute (key);

    }

    /**
     * Closes the JDBC statement of a BaseDataBean, closes a JDBCAdapter or disconnects a
     * SASSession; null and any other type are left alone. The checks run in that order, so an
     * object of more than one of these types gets only the first matching action.
     */
    private void release (Object obj)
                   throws Exception
    {
        if (obj == null)
        {
            return;
        }

        if (obj instanceof BaseDataBean)
        {
            Statement stmt = ((BaseDataBean) obj).getStatement ();

            if (stmt != null)
            {
                stmt.close ();
            }
        }
        else if (obj instanceof JDBCAdapter)
        {
            ((JDBCAdapter) obj).close ();
        }
        else if (obj instanceof SASSession)
        {
            SASSession sess = ((SASSession) obj);
            sess.disconnect ();
        }
    }

    public Connection getConnection()
        throws Exception
    {
        return _connMan.getConnection();
    }

    public ConnectionManager getConnectionManager()
        throws Exception
    {
        return _connMan;
    }

    public UserOptionsManager getUserOptionsManager()
        throws Exception
    {
        return _userOptionsMan;
    }

    /**
    * Currently always returns null.
    * @param repName - String The name of the tree model in context
    * @param treeNode - TreeNode
    * @return String
    */
    public String getSelectedNode(String repName, TreeNode treeNode)
        throws Exception {
        return null;
    }

    /**
     * The bundle is com.ralnoro.ets.creditrisk.ApplicationResources for the session locale, loaded
     * once and then cached.
     */
    public ResourceBundle getRB()
    {
        String baseName = "ApplicationResources";
        String strPath = "com.ralnoro.ets.creditrisk.";

        if (_resourceBundle == null)
        {
            _resourceBundle =
                ResourceBundle.getBundle (
                    strPath + baseName,
                    getLocale ());
        }

        return _resourceBundle;
    }

   /**
    * Gets current path ( which is Label ) of page. Used to set
    * the Label/Current Path on the navigation pane.
    */
   public String getLabel(HttpServletRequest request) {
       // The label comes first from the bundle entry named by the request's label key, then from
       // the label stored on an earlier request, and last from the empty string. The result is
       // stored again so later screens with no key keep showing it.
       String labelKey = Config.getLabelKey(request);
        String label = null;

        try{
           if(labelKey != null) {
               // A key missing from the bundle throws MissingResourceException, which is caught
               // below; label is then still null, nothing is stored and "" is returned.
               label = getRB().getString(labelKey);
           }
           if (label == null) {
               label = (String) get("title_path_label");
           }
           if (label == null) {
               label = "";
           }

           put("title_path_label", label);
        }catch (Exception exc) {
            log.error(exc,exc);
        }

        if(label == null){
            label = "";
        }

        return label;
    }

   public String getHelpContentsUrl() {
       return
           Config.get("criskm.help.contents.url");
   }

   /**
    * Builds the help link by joining the configured base URL and the topic configured for the
    * screen's label key, e.g. base "help/" and topic "intro.html" give "help/intro.html". Returns
    * null when the request has no label key, when no topic is configured, or when a lookup throws.
    */
   public String getHelpTopicUrl(HttpServletRequest request) {
       String url = null;
       try {
           String baseUrl = Config.get("help.topic.baseurl");
           String screenKey = Config.getLabelKey(request);
           if (screenKey == null) {
               return null;
           }
           String topic =
               Config.get("help.topic." + screenKey, false);
           if (topic != null) {
               url = baseUrl + topic;
           }
           else {
               url = null;
           }
       }
       catch (Exception exc) {
           log.error(exc,exc);
       }
       return url;
   }

   /**
    * Method to check if the SAS Session Service is ready to Run...
    */
    public boolean isReadyToRun(){
      boolean retVal = false;
      try{
        // Any exception from the connection manager is logged as a warning and reported as not
        // ready.
        retVal = _connMan.isReadyToRun();
      }catch(Exception e){
        log.warn(e,e);
      }
    return retVal;
  }

  public SASSession createIOMSession()
      throws Exception
  {
      // Each call asks the connection manager for a session. The caller must release it, unless it
      // is put into the registry, where replacing or removing it disconnects it.
      return _connMan.createIOMSession ();
  }

  public LogListOutputManager getLogListOutputManager(IWorkspace workspace)
      throws Exception {
      LogListOutputManager logListMgr =
          LogListOutputManager.instance(workspace);
      return logListMgr;
  }

  public List getBatchSasInitProgs()
      throws Exception
  {
      return _connMan.getBatchSasInitProgs();
  }

  public List getBatchSasInitMacros()
      throws Exception
  {
      return _connMan.getBatchSasInitMacros();
  }

  /**
   * Mapping between library names and paths is kept by the connection manager; these three methods
   * only pass the calls on.
   */
  public String getDynLibNameForPath(String path)
      throws Exception
  {
     return _connMan.getDynLibNameForPath(path);
  }
    
  public String setPathForNewDynLibName(String path, String libName)
       throws Exception
   {
      return _connMan.setPathForNewDynLibName(path, libName);
   }
  
  public String getPathForPermLibName(String libName, IWorkspace workspace)
      throws Exception
      {
    
      return _connMan.getPathForPermLibName(libName, workspace);
      }
   

    /**
     * Notification that the session has just been activated.
     * NOTE: Currently there is nothing that the application 
     * wants to do here.
     */
    public void sessionDidActivate(HttpSessionEvent e) {
      log.debug("< sessionDidActivate()");

      log.debug("> sessionDidActivate()");
    }
    /**
     * Notification that the session is about to be passivated.
     * Only tempory objects that will not survive passivation can be released.
     */
    public void sessionWillPassivate(HttpSessionEvent evt) {
      // if _session was not set upon CreditRiskSession object creation
      // then set it here.
      if (_session == null) {
          // An instance restored without a later getFrom call has no session yet, so the session
          // is taken from the event; cleanup needs it to remove attributes.
          _session = evt.getSession();
      }
      // cleanup(false) follows, which drops live connections and UI models without invalidating
      // the session or clearing the registry.
      log.debug("< sessionWillPassivate()");

      // Release live objects so that they are not serialized.
      cleanup(false);
      log.debug("> sessionWillPassivate()");
    }

    public SecurityManager getSecurityManager()
    {
        if (_securityManager != null)
        {
            return _securityManager;
        }
        _securityManager = new SecurityManager();
        return _securityManager;
    }

       /**
     * Returns a String object that contains the server info of the
     * Application Server that is currently servicing this session.
     *
     * @exception Exception Generic exception
     */
    public String getAppServerName()
        throws Exception
    {
      log.debug("< getAppServerName()");

      String appServerName = null;

      // The value is cached in the registry, and through put in the session, so the servlet
      // context is queried only once per session.
      appServerName = (String)get("APP_SERVER_NAME");

      if(appServerName == null){
        appServerName = getHttpSession().getServletContext().getServerInfo();
        put("APP_SERVER_NAME", appServerName);
      }

      log.debug("Server's Name is: " + appServerName);

      log.debug("> getAppServerName()");

      return appServerName;
    }

   /**
    * Retrieve the repository URL of the software component passed in.
    * @param request - The current request.
    * @param compName - The name of the component to retrieve the URL for.
    * @return String - The URL of the software component
    */
    public String getSoftwareComponentURL( HttpServletRequest request,
                                           String compName ) {

        // Get the WebApplicationContext....
        ServletContext servletContext =
            request.getSession().getServletContext();
        // getRequiredWebApplicationContext throws IllegalStateException when no Spring root
        // context is registered; this happens outside the try, so the exception reaches the
        // caller.
        WebApplicationContext ctx =
            WebApplicationContextUtils.getRequiredWebApplicationContext
            (servletContext );
        ConfigurationServiceInterface cfi =
            (ConfigurationServiceInterface)
            ctx.getBean( "svcs.configurationService" );

        String retURL = null;
        try{
            // Lookup failures are logged only at debug level and yield null.
            ApplicationRegistration ag = cfi.getRegistration( compName );
            ag.getContext();
            retURL = ag.getUrl();
        }
        catch( Exception ex ) {
            log.debug( "getSoftwareComponentURL", ex );
        }
        return retURL;
    }

    /*
      * Prepares an SSO enabled URL, attaches query parameters necessary
      * for processing SSO requests over a given URL.
      *  @param baseUrl the name of the software component for which the
      * SSO-enabled URL is being generated
      *  @return String the SSO-enabled URL
      */
    public String getSSOEnabledUrl(HttpServletRequest request, String baseUrl ) throws Exception {
        log.debug("< getSSOEnabledUrl()");

       // The component name is replaced by its registered URL, and a trailing slash is added if
       // missing, e.g. "x/app" becomes "x/app/".
       baseUrl = getSoftwareComponentURL( request, baseUrl );
       if( !baseUrl.endsWith( "/" ) )
         baseUrl = baseUrl + "/";

       WebappContextParams params = null;
       SessionContextInterface sessCont = null;

       // reuse the existing session context if there is one

       SecurityManager authManager = getSecurityManager();
       params = authManager.getWebappContextParams();

       // An existing session context from the security manager is reused with the new base URL;
       // otherwise a new session context is created for the logged-in user through the configured
       // session service.
       if ( params != null ) {
           sessCont = params.getSessionContext();
           params = new WebappContextParams( sessCont, baseUrl );
           log.debug("> getSSOEnabledUrl()");
       }
       else {
           UserContextInterface user = authManager.getLoggedInUser();
           sessCont = Config.getSessionServiceInterface().
                      newSessionContext( user );
           params = new WebappContextParams( sessCont, baseUrl );
           log.debug("> getSSOEnabledUrl()");
       }
        // These request parameters, this application's source name and the metadata domain are
        // attached before getURL builds the final link.
        params.setParamRequestType("saspfs_request_type_activate");
        params.setParamRequestAction( "saspfs_request_action_defaultmode" );
        params.setParamRequestSource( "CreditRisk" );
        params.setParamRequestAuthDomain( Config.getMetadataDomain() );
       return params.getURL();
    }

    public boolean checkSetInit()
      throws Exception {
      return _connMan.checkSetInit();
    }

    /**
     * Matches parameter names ignoring case and returns the first value of the first match, e.g.
     * symbol "row" with "ROW=5&ROW=6" gives "5". Returns null when no name matches or when the
     * matching name has no values.
     */
    protected String getURLParam( HttpServletRequest request, String symbol)
    {
        String[] paramValues;
        Enumeration params = request.getParameterNames();

        while (params.hasMoreElements())
        {
            String next = (String)params.nextElement();
            if (!symbol.equalsIgnoreCase(next))
                continue;
            paramValues = request.getParameterValues(next);
            int numValues = paramValues.length;
            if (numValues > 0)
                return paramValues[0];
            break;
        }
        return null;
    }


}
