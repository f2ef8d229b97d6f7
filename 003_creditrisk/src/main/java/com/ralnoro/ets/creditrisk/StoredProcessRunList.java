package com.ralnoro.ets.creditrisk;

import com.ralnoro.ets.creditrisk.metadata.SearchMetadataFacade;
import com.ralnoro.ets.creditrisk.util.RbUtil;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.components.webapp.visuals.PromptPropertiesPanel;
import com.ralnoro.prompts.components.webapp.visuals.model.DefaultPromptPropertiesPanelModel;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.security.login.PFSCredential;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.storedprocess.Execution2Interface;
import com.ralnoro.services.storedprocess.ExecutionStatusListener2Interface;
import com.ralnoro.services.storedprocess.StoredProcess2Interface;
import com.ralnoro.services.storedprocess.metadata.StoredProcessInterface;
import com.ralnoro.services.storedprocess.metadata.StoredProcessOptions;
import com.ralnoro.services.user.GlobalProfileInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.services.webapp.ServicesFacade;
import com.ralnoro.servlet.util.ComponentSessionManager;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.swing.DefaultListModel;

import org.apache.log4j.Logger;

/**
 * One instance per CreditRiskSession, stored under this class name, holding the stored processes
 * found at the search urls, the user's selection and its parameters, and running the selection in
 * a background thread.
 */
public class StoredProcessRunList {


  public static final String SP_SEARCH_LOCATION_KEY = "criskm.storedprocess.search.location";
  
  /**
   * This is the postfix that will be used to compile metadata url
   * values for stored procs, if it occurs at the end of a string 
   */
  public final static String SP_URL_TYPE_INDICATOR = Config.get("criskm.storedprocess.search.default.postfix").trim();
  private static final String SP_SEARCH_DEFAULT_PREFIX = Config.get("criskm.storedprocess.search.default.prefix").trim();
  
  /**
   * Cleared by destroy and set by getFrom; the worker thread reads it at the end of a run to
   * decide whether to destroy the procs.
   */
  private boolean            _inActiveSession     = false;
  private Map                _storedProcsMeta     = new HashMap();
  private Map                _storedProcs         = new HashMap();
  private String[]           _selectedProcs       = new String[0];
  private Map[]              _selectedProcsParams = new Map[0];
  private UserContextInterface _userContext;
  private Object _sessionLock; //obtained in the execute thread, but needed to unlock in destroyProcs, possibly from another thread
  private List    _searchUrls;
  private Map    _uniqueFolders;
  /**
   * Maps each user's key from getMapKey to the list whose thread is running; synchronized because
   * the worker thread removes its own entry.
   */
  private static Map _theCurrentExecuting = Collections.synchronizedMap(new HashMap());
  private static Logger log = Logger.getLogger(StoredProcessRunList.class);

  public static final String STORED_PROC_NAME_KEY = "_PROGRAM";

  /**
   * Create a class to deal with stored process information
   * search location is retrieved from request param or session, or from config file
   * @param request
   */
  public static StoredProcessRunList getFrom(HttpServletRequest request) throws Exception {
    CreditRiskSession crSession = CreditRiskSession.getFrom(request);
    return getFrom(crSession,getSearchUrlsFrom(request));
  }
  
  /**
   * Builds the list of stored process search urls from the request, the session or the config file.
   * @param request
   * @return the search urls, each ending with SP_URL_TYPE_INDICATOR
   * @throws Exception
   */
  static List getSearchUrlsFrom(HttpServletRequest request) throws Exception{
    CreditRiskSession crSession = CreditRiskSession.getFrom(request);
    List searchUrls = null;
    // if a search location is specified on the request it will be used instead of the previous value on the session (or values in config file if the value on the request was 'default')
    String[] folderNames = request.getParameterValues(SP_SEARCH_LOCATION_KEY);
if( log.isDebugEnabled() ) log.debug("metadata folders "+folderNames+" passed on request" );
    if( folderNames==null ){
      //search list has not been passed in as parm, so get it from session (if there is one)
      folderNames = (String[])crSession.get(SP_SEARCH_LOCATION_KEY);
if( log.isDebugEnabled() ) log.debug("got metadata folders from session: "+folderNames);
    } else {
      //if there is a value set on request, store it in session for later retrieval
      crSession.put(SP_SEARCH_LOCATION_KEY, folderNames);
    }
    if( folderNames != null ){
      searchUrls = new ArrayList();

      // there is one or more folders listed either in the session or in the request, so use only those folders
      for( int i = 0 ; i < folderNames.length; i++ ){
        searchUrls.add( folderNames[i] );
        log.debug("added metadata folder " + folderNames[i] + " to stored proc search path." );
      }
    } 
    // if no values are in the session or passed on the request (or if they are the value 'default'), use the ones from config.properties
    if ( searchUrls == null || (searchUrls.size()>0 && "default".equals(searchUrls.get(0)))) {
if( log.isDebugEnabled() ) log.debug("Using default search paths from config" );
      searchUrls = Config.getStartsWith( SP_SEARCH_LOCATION_KEY );
    }
           
    if( searchUrls.size()==0 ){
      // no default paths were found either in the session, request or config file so we will have no stored procs to select
      // this is an error condition...
      log.error("No default paths found in config");
    }
    
    List processedSearchUrls = new ArrayList();
    for (int i = 0; i < searchUrls.size(); i++) {
      String searchUrl = (String)searchUrls.get(i);
      // A url that already ends with SP_URL_TYPE_INDICATOR is kept as it is; otherwise "a/b"
      // becomes SP_SEARCH_DEFAULT_PREFIX + "a/b" + SP_URL_TYPE_INDICATOR, and the prefix is only
      // added when missing.
      if (!searchUrl.endsWith(SP_URL_TYPE_INDICATOR)) {
        // the url location does not end with SP_URL_TYPE_INDICATOR,
        // so we need to append it to the end to ensure we are looking for a storedprocess
        searchUrl = searchUrl + SP_URL_TYPE_INDICATOR;
        if (!searchUrl.startsWith(SP_SEARCH_DEFAULT_PREFIX)) {
          searchUrl = SP_SEARCH_DEFAULT_PREFIX + searchUrl;
        }
        log.info("Adjusted stored process search url to "+searchUrl);
      }
      processedSearchUrls.add(searchUrl);
    }
    return processedSearchUrls;
  }


  public static StoredProcessRunList getFrom( CreditRiskSession crSession, List searchUrls) throws Exception{
log.debug("< getFrom(crSession, searchUrls)");
    StoredProcessRunList procs = null;
    String sessionKey = StoredProcessRunList.class.getName();
    procs = (StoredProcessRunList) crSession.get(sessionKey);
    String mapKey = getMapKey(crSession);
    StoredProcessRunList procsEx = (StoredProcessRunList) _theCurrentExecuting.get(mapKey);
    // The session list is reused only when its search urls are equal in the same order; otherwise
    // a list still executing for this user wins over building a new one, even if its urls differ.
    if (procs != null && searchUrls.equals(procs._searchUrls)) {
log.debug("Returning previous SP Run List");
      }
    else {
log.debug("SP Run List in session not good to return");
      if (procsEx != null) {
log.debug("Found executing StoredProcessResultList: " + procsEx);
        procs = procsEx;
      }
      else {
        if (procs != null) {
log.debug("previous proc._searchUrls is " + procs._searchUrls);
          StoredProcessRunList list = procs;
          // Reached only when nothing is executing for this user, so the non-forced destroy does
          // release the old list.
          destroy(crSession);
        }
        procs = new StoredProcessRunList(crSession,searchUrls);
log.debug("Created new StoredProcessRunList: "+procs);
      }
      crSession.put(sessionKey, procs);
      // Marks the list as held by the session again, so a running thread will not destroy it when
      // it ends.
      procs._inActiveSession = true;
    }
log.debug("> getFrom()");
    return procs;
  }

  StoredProcessRunList(CreditRiskSession crSession, List searchUrls) throws Exception {
    this(crSession,searchUrls,null);
  }

  private StoredProcessRunList(CreditRiskSession crSession, List searchUrls, List spMetaList) throws Exception {
log.debug("< StoredProcessRunList()");
    ServicesFacade.getInformationService();

    UserContextInterface userContext = getUserContext(crSession);
    this._userContext = userContext;
log.debug("userContext is "+userContext);
log.debug("userContext name is "+userContext.getName());
    
    _searchUrls = searchUrls;
     
    if( spMetaList==null ){
      spMetaList = new ArrayList();
      
      // collect the stored process metadata found at each search location
      for( int i = 0; i < searchUrls.size(); i++ ){
        String searchUrl = searchUrls.get(i).toString(); 
        List infoServSPObjs = null;
        if( infoServSPObjs == null ) {
          PathUrl pathUrl = null;
          if (searchUrls.get(i) != null){
            pathUrl = new PathUrl(searchUrl);
          }
log.debug("About to call SearchMetadataFacade.getStoredProcs with "+pathUrl );
          infoServSPObjs = SearchMetadataFacade.getStoredProcessesAtLoc(userContext, pathUrl);
log.debug("After SMF.getStoredProcs - returned was "+infoServSPObjs );
          
        }

        spMetaList.addAll(infoServSPObjs);
      }
    }

    Iterator it = spMetaList.iterator();

//The way this works is that a single url is passed in, which makes up the root folder
//The subfolders are also included in our search
//so the pathUrl returned would be searchUrl + subfolders + storedprocname + SP_URL_TYPE_INDICATOR
//to determine the containing folder we strip off the ending SP_URL_TYPE_INDICATOR
//and cut at the last "/" to get the container object
//This container object may of course be the same as the root object

    _uniqueFolders = new LinkedHashMap();
    String metadataReturned = ">>>>Got metadata for stored processes ";

    while( it.hasNext() ) {
      Object o = it.next();
      if( o instanceof StoredProcessInterface ) {
        StoredProcessInterface metadata = (StoredProcessInterface) o;
        metadataReturned += metadata.getName() + ", ";

        String pathUrl = metadata.getPathUrl().toString();
        
        for (int i = 0; i < searchUrls.size(); i++) {
          String searchUrl = searchUrls.get(i).toString();
          // Every search url ends with SP_URL_TYPE_INDICATOR, so cutting it off leaves the folder
          // to compare against.
          String searchUrlFolder= searchUrl.substring( 0, searchUrl.length() - SP_URL_TYPE_INDICATOR.length() );
          if( pathUrl.startsWith( searchUrlFolder ) ){
log.debug("searchUrls "+searchUrls+" contains pathUrl "+pathUrl );
            // Keyed by name, so a process of the same name in another folder overwrites the
            // earlier one; a process matched by several search urls is simply stored again.
            _storedProcsMeta.put(metadata.getName(), metadata);
            String folderUrl = parseFolderUrl(pathUrl);
            String folderLabel = parseFolderLabel(folderUrl);
            if( ! _uniqueFolders.containsKey(folderUrl) ) {
              _uniqueFolders.put( folderUrl, folderLabel );
            }
          } else {
log.debug("searchUrls "+searchUrls+" does not contain pathUrl "+pathUrl );
          }
        }
      }
    }
log.debug(metadataReturned );

log.debug("> StoredProcessRunList()" );
  }

  /**
   * The context is cloned once and cached; later calls return the same one.
   */
  private UserContextInterface  getUserContext( CreditRiskSession crSession ) throws Exception {
    if( _userContext==null ){
      SecurityManager securityManager = crSession.getSecurityManager(); 
      UserContextInterface userContext = cloneUser( securityManager );
      this._userContext = userContext;
    }

    return _userContext;
  }


  /**
   * E.g. "root/sub/Proc" + SP_URL_TYPE_INDICATOR gives "root/sub/" + SP_URL_TYPE_INDICATOR; with
   * no slash only SP_URL_TYPE_INDICATOR is left.
   */
  private static String parseFolderUrl(String pathUrl) {

    String folderUrl = pathUrl.substring(0,pathUrl.length() - SP_URL_TYPE_INDICATOR.length() );
    int lastSlash = folderUrl.lastIndexOf("/");
    folderUrl = folderUrl.substring(0,lastSlash+1); //keep everything up to and including the last slash
    folderUrl = folderUrl + SP_URL_TYPE_INDICATOR;
    return folderUrl;
  }


  /**
   * Expects the form made by parseFolderUrl, with a slash just before SP_URL_TYPE_INDICATOR:
   * "root/sub/" + SP_URL_TYPE_INDICATOR gives "sub". With nothing before SP_URL_TYPE_INDICATOR the
   * substring throws.
   */
  private static String parseFolderLabel(String folderUrl) {
    String folderLabel = folderUrl.substring(0, folderUrl.length() - SP_URL_TYPE_INDICATOR.length() - 1);
    int lastSlash = folderLabel.lastIndexOf("/");
    folderLabel = folderLabel.substring(lastSlash+1);
    return folderLabel;
  }


  public Map getUniqueFolders() {
    return _uniqueFolders;
  }


  public static void clear( CreditRiskSession crSession ) throws Exception {
    clear( crSession, false );
  }

  /**
   * Last results are destroyed and cleared before the list itself, and the list is removed from
   * the session even when its destruction had to wait for a running thread.
   */
  public static void clear( CreditRiskSession crSession, boolean force ) throws Exception {
    {
      String mapKey = getMapKey(crSession);
      StoredProcessResultList lastResults =
        StoredProcessResultList.getLastResults(mapKey);
      if (lastResults != null) {
        StoredProcessResultList.SPExecutionInterface []
          spResults = lastResults.getExecutionResults();
        if (spResults != null) {
          for (int i=0; i<spResults.length; i++) {
            StoredProcessResultList.SPExecutionInterface spResult =
              spResults[i];
            if (spResult != null) {
              spResult.destroy();
            }
          }
        }
        StoredProcessResultList.setLastResults(mapKey,null);
      }
    }
    destroy( crSession, force );
    String sessionKey = StoredProcessRunList.class.getName();
    crSession.remove(sessionKey);
  }


  public static void destroy( CreditRiskSession crSession  ) throws Exception {
    destroy(crSession,false);
  }

  public static void destroy( CreditRiskSession crSession,  boolean force  ) throws Exception {
    String sessionKey = StoredProcessRunList.class.getName();
    StoredProcessRunList procs = (StoredProcessRunList) crSession.get(sessionKey);
    if( procs != null ){
      procs._inActiveSession = false;
      // Without force a list that is still running is only marked inactive; its thread then
      // destroys it when it finishes.
      if (force || ! isExecuting(crSession)) {
        procs.destroyProcs(crSession);
        String mapKey = getMapKey(crSession);
        if (mapKey != null) {
          _theCurrentExecuting.remove(mapKey);
        }
      }
    }
  }

  static String getMapKey(HttpServletRequest request) throws Exception {
    CreditRiskSession crSession = CreditRiskSession.getFrom(request);
    return getMapKey(crSession);
  }

  /**
   * One key per logged-in user name, shared by all sessions of that user, so only one run per user
   * is tracked at a time.
   */
  private static String getMapKey(CreditRiskSession crSession)
                                  throws Exception {
    String uid = crSession.getSecurityManager().getLoggedInUserName();
    // one key per logged-in user
    String mapKey =
      StoredProcessResultList.SPExecutionInterface.class.getName() +
      ":" + uid;
    return mapKey;
  }

  public static StoredProcessResultList getLastResults(HttpServletRequest request)
                                                       throws Exception {
    String mapKey = getMapKey(request);
    return StoredProcessResultList.getLastResults(mapKey);
  }

  public static boolean isExecuting(HttpServletRequest request)
                                    throws Exception {
    CreditRiskSession crSession = CreditRiskSession.getFrom(request);
    return isExecuting(crSession);
  }
  
  public static boolean isExecuting(CreditRiskSession crSession)
                                    throws Exception {
    String mapKey = getMapKey(crSession);
    return _theCurrentExecuting.get(mapKey) != null;
  }


  /**
   * Selected names keep their stored order; the others follow the metadata map's iteration order,
   * which is not fixed.
   */
  public void synchronizeWith(DefaultListModel unselectedProcs, DefaultListModel selectedProcs ){

    unselectedProcs.clear();
    selectedProcs.clear();

    for( int i=0; i<_selectedProcs.length; i++ ){
      selectedProcs.addElement( _selectedProcs[i] );
    }

    Iterator stpKeys = getStoredProcsMeta().keySet().iterator();

    while( stpKeys.hasNext() ){
      Object stpKey = stpKeys.next();
      if( ! selectedProcs.contains( stpKey ) ) {
        unselectedProcs.addElement(stpKey);
      }
    }
  }


  /**
   * getter method for the _selectedProcs array
   * @return users selections
   */
  public String[] getSelectedProcs(){
    return _selectedProcs;
  }

  /**
   * setter method for the _selectedProcs array; resets the parameter maps
   * @param selectedProcs users selections
   */
  public void setSelectedProcs( String [] selectedProcs ){
    _selectedProcs = selectedProcs;
    _selectedProcsParams = new Map[selectedProcs.length];
  }

  /**
  *
  * Returns the parameter map stored for the selected stored process at the given index.
  * @return parameter names mapped to values, or null if none were set
  */
  public Map getParamsFor(int selectedProcIndex ){
    return _selectedProcsParams[selectedProcIndex];
  }
  /**
   * Matches the first selected name ignoring case and surrounding blanks; returns null when the
   * name is not selected.
   */
  public Map getParamsFor( String procName ){
    int procIndex = -1;
    String [] selProcs = getSelectedProcs();
    for( int i=0; i<selProcs.length; i++ ){
      if( selProcs[i].trim().equalsIgnoreCase(procName.trim()) ){
        procIndex=i;
        break;
      }
    }
    if( procIndex>-1 ){
      return _selectedProcsParams[procIndex];
    }
    else return null;
  }

  /**
  *
  * Stores the parameter map for the selected stored process at the given index.
  */
  public void setParamsFor(int selectedProcIndex, Map paramNamesToValues ){
    _selectedProcsParams[selectedProcIndex] = paramNamesToValues;
  }


  private Map getStoredProcs(){
    return _storedProcs;
  }

  public Map getStoredProcsMeta(){
    return _storedProcsMeta;
  }


  public StoredProcess2Interface getRealStoredProcessForPrompts( String storedProcName) throws Exception
  {
log.debug("< getRealStoredProcess()");
log.debug("stored process name = " + storedProcName);
    StoredProcess2Interface storedProcess2 = null;

    StoredProcessInterface metadata = (StoredProcessInterface)_storedProcsMeta.get(storedProcName);
    // An unknown name is rejected with a localized message.
    if( metadata == null ){
      throw new IllegalArgumentException(RbUtil.getString(Config.getRB(),
                                                          "errors.process.no.metadata.found.fmt",
                                                          storedProcName));
    }

    StoredProcessOptions options = new StoredProcessOptions();
    storedProcess2 = (StoredProcess2Interface)metadata.newServiceObject(options);

    // remember the stored process so destroyProcs can destroy it later
    _storedProcs.put(storedProcName, storedProcess2);
log.debug("> getRealStoredProcess()");
    return storedProcess2;

  }


  /**
   * Returns null when no prompt panel was stored under the given name.
   */
  public PromptValuesInterface checkForPrompts (HttpSession session, String currentProcName)
  {
    PromptValuesInterface values = null;
    // retrieve the underlying variable (these would likely only be applicable in a page that is somehow related to current variable
    if (ComponentSessionManager.getSessionManager(session).get (currentProcName ) != null)
    {
      PromptPropertiesPanel panel = (PromptPropertiesPanel) ComponentSessionManager.getSessionManager(session).get(currentProcName);
      // power user situation - cast is done to allow access to getPromptValues which is not exposed in the Interface
      DefaultPromptPropertiesPanelModel panelModel = (DefaultPromptPropertiesPanelModel) panel.getPanelModel();
      values = panelModel.getDynamicPromptValueContext().getPromptValues();
    }
    return values;
  }


  /**
   * Builds a separate user from the portal user's identity in the metadata domain, copying its
   * locale, and gives it a session context if it has none.
   */
  private UserContextInterface cloneUser(SecurityManager secMan) throws Exception{
    // look up the logged-in user's identity in the metadata domain
    UserContextInterface clonedUserContext = null;
    UserContextInterface portalUser = secMan.getLoggedInUser();
    Locale locale = portalUser.getLocale();    

    String domain = Config.getMetadataDomain();
    UserIdentityInterface identity = portalUser.getIdentityByDomain(domain);
    String userID = identity.getPrincipal().toString();
    String password = identity.getCredential().toString();

    //now create a user and attach user context and propagate the session
    UserServiceInterface userService = ServicesFacade.getUserService();
    userService.setGroupLoginEnabled(true);       

    clonedUserContext = userService.newUser(userID, password, domain);
    GlobalProfileInterface gpi = (GlobalProfileInterface) clonedUserContext.getProfile();
    gpi.setLocale(locale);

    // give the new user a session context if it has none
    if( clonedUserContext.getSessionContext()==null ){
      SessionContextInterface sessCont2 = Config.getSessionServiceInterface().newSessionContext( clonedUserContext );
      clonedUserContext.setSessionContext(sessCont2);
    }
    
    return clonedUserContext;
  }


  /**
   * called to destroy all proc executions present in this instance.
   */
  void destroyProcs( CreditRiskSession crSession ){
log.debug(">>>>>>>>Entering destroyProcs");
    Iterator procs = _storedProcs.values().iterator();
    while( procs.hasNext() ){
      try{
        StoredProcess2Interface proc = (StoredProcess2Interface) procs.next();
        proc.destroy();
      } catch( Throwable thr ){
        log.error(thr,thr);
      }
    }

    try{
      SessionContextInterface sharedSession = _userContext.getSessionContext(); 
log.debug("about to unlock lock "+_sessionLock + " on session "+sharedSession);
      if (sharedSession != null) {
        sharedSession.unlock(_sessionLock);
      }
    } catch( Throwable exc ){
      log.error(exc,exc);
    }
    
    try{
log.debug("about to destroy user context");
      if( _userContext!=null ){
        _userContext.destroy();
      }
    } catch( Throwable thr ){
      log.error(thr,thr);
    }
log.debug("<<<<<<<<Exiting destroyProcs");
  }
  
  /**
   * Blank or already encoded passwords are returned unchanged so they are never encoded twice; if
   * encoding fails the input is returned as it came.
   */
  private String encodePassword(String password) {
      if (password == null || password.trim().length() == 0) {
    	  return password;
	  }
      if (SasPasswordString.isEncoded(password)) {
    	  return password;
	  }
      try {
    	  return SasPasswordString.encode(
    			"sas002",
    	  		password);
      } catch (SasPasswordEncodingException e) {
    	  return password;
      }
  }

  public void execute( final HttpServletRequest request ) throws Exception {

    final HttpSession httpSession = request.getSession( false );
    final StoredProcessRunList spRunList = this;
    final CreditRiskSession crSession = CreditRiskSession.getFrom(request);
    final ResourceBundle rb = crSession.getRB();

    final UserContextInterface userContext = this._userContext;
    
    final Set set = userContext.getPrivateCredentials();
    Iterator itr = set.iterator();
    PFSCredential pfscred;
    String pwd = null;
    // Every credential is read, so only the last one's password is kept; with no credentials the
    // password stays null.
    while (itr.hasNext()) {
    	pfscred = (PFSCredential)itr.next();
    	pwd = encodePassword(pfscred.getPassword());
    }
    final String password = pwd;

    // the shared session is locked in the worker thread and may be unlocked by destroyProcs from another thread
    final SessionContextInterface sharedSession = userContext.getSessionContext(); 
log.debug("********execute: SessionContext is "+sharedSession);

    final StoredProcessResultList results = new StoredProcessResultList(this, _selectedProcs, request );

    boolean alertPortal = false;
    String alertStr = request.getParameter("alerts");
    // Alerts are on only for the value "true", ignoring case and surrounding blanks; any other
    // value or no parameter leaves them off.
    if( alertStr != null && alertStr.trim().equalsIgnoreCase("true") ){
      alertPortal = true;
    }
    
    final boolean alerts = alertPortal;

    Thread t = new Thread(){
      public void run(){
log.debug(">>>>>>>>>>>Entering execute stored proc thread run");
        String mapKey = null;
        // Declared outside the loop so the catch block can record the error against the index of
        // the stored process that failed; any exception stops all remaining ones.
        int i = 0;

        try{
          mapKey = getMapKey(crSession);
          
          String sessionId = null;

          // lock the shared session while the stored processes run
          _sessionLock = sharedSession.lock(StoredProcessRunList.class.getName());
log.debug("got session lock "+_sessionLock+" on session "+sharedSession);
          
          for( i=0; i<spRunList._selectedProcs.length; i++ ) {
            StoredProcess2Interface storedProcess2 = spRunList.getRealStoredProcessForPrompts(spRunList._selectedProcs[i]);
            
            if( storedProcess2 != null ){
              // The prompt panel is stored in the component session manager under the process name
              // with spaces turned into underscores, e.g. "Risk Run" is looked up as "Risk_Run".
              PromptValuesInterface values = spRunList.checkForPrompts(httpSession, spRunList._selectedProcs[i].replaceAll(" ", "_"));

              storedProcess2.setParameterValues(values);                          
              
              results.adjustLogFile(values, i, crSession);
              
	      String maxMinStr = Config.get("criskm.storedprocess.max.runtime");
	      long maxMinutes = 60;

	      // An unparseable setting falls back to 60 minutes for this process only; the setting is
	      // read again for every process.
	      try {
		maxMinutes = Long.parseLong(maxMinStr);;
	      } catch (NumberFormatException nfe) {
	        log.error("Got NumberFormatException parsing criskm.storedprocess.max.runtime property in metadata - using default of 60");
	        log.error(nfe,nfe);
	      }

log.debug("About to execute stored process "+storedProcess2.getName()+" and alerts is "+alerts);
	      // run!!
        storedProcess2.setParameterValue("running_from_credit_risk_studio","YES");
        storedProcess2.setParameterValue("CRISK_PASSWORD",password);
	      Execution2Interface ei = storedProcess2.execute(false/*pinned*/, (ExecutionStatusListener2Interface)null/*listener2*/, alerts/*alerts*/, sessionId);

	      // wait up to maxMinutes for the stored process to complete
	      // timeout is in millis, so we multiply out...
	      ei.waitForCompletion(maxMinutes*60*1000);

	      StoredProcessResultList.SPExecutionInterface spei = null;
	      {
		// status 1: still running after the timeout
		if (ei.getStatus() == 1) {
		  Exception ee = new Exception(
		RbUtil.getString(rb, "errors.scenario.timedout.fmt.txt", maxMinutes, storedProcess2.getName()));
		  Exception [] excepts = { ee };
                spei = new StoredProcessResultList.SPExecutionInterface(4, excepts);
		} else {
      // Per-run file prefix, e.g. user "u1" and the first process give "u1_criskm0_".
      String prefix = crSession.getSecurityManager().getLoggedInUserName() + "_" + "criskm"+i+"_";
		  spei = new StoredProcessResultList.SPExecutionInterface(ei,spRunList._userContext,prefix);
	          log.debug("About to destroy "+ei);
		  ei.destroy();
		}
	      }
	      results.setExecutionResult(i,spei);
	    }
	  }
	}
	catch(Throwable thr ){
	  results.setExecutionError(i,thr);
	  log.error(thr,thr);
	}
	finally{
	  // Runs on success, failure and timeout alike, so the shared session is never left locked by
	  // this thread.
	  try{
	// again, protect the session by unlocking it
	    if (sharedSession != null) {
	      sharedSession.unlock(_sessionLock);
	    }
	  } catch( Throwable exc ){
	    log.error(exc,exc);
	  }
      
	  try{
log.debug("At end of execute thread - _inActiveSession is "+_inActiveSession);
	    // When destroy ran during the run without force, it skipped destroyProcs because this list
	    // was still executing, so the thread cleans up itself; if the list is still in the
	    // session, its procs are kept for later use.
	    if( ! _inActiveSession ){
	      destroyProcs(crSession);
	    }
	  } catch( Throwable exc2 ){
	    log.error(exc2,exc2);
	  }
	  // mapKey stays null only if getMapKey threw, and then nothing was registered under it by
	  // this thread.
	  if( mapKey != null ){ _theCurrentExecuting.remove(mapKey); }
	log.debug("<<<<<<<<<<Exiting execute stored proc thread run");  
	}
      }
    };

    String mapKey = getMapKey(request);
    StoredProcessResultList oldResults =
      StoredProcessResultList.getLastResults(mapKey);
    StoredProcessResultList.SPExecutionInterface []
      spResultsOld = null;
    // Executions from the previous run for this user are destroyed before the new results replace
    // them.
    if (oldResults != null) {
      spResultsOld = oldResults.getExecutionResults();
    }
    if (spResultsOld != null) {
      for (int i=0; i<spResultsOld.length; i++) {
	StoredProcessResultList.SPExecutionInterface spResultOld =
	  spResultsOld[i];
	if (spResultOld != null) {
	  spResultOld.destroy();
	}
      }
    }
    results.setExecutionStartTime(new Date());
    StoredProcessResultList.setLastResults(mapKey,results);
    // Registered before the thread starts, so isExecuting is already true when this method returns
    // and the thread's own removal in its finally block can never come before this put.
    _theCurrentExecuting.put(mapKey,this);

    t.start();
  }
}
