/*
 * Holds, per logged-in user, the stored processes found at a set of metadata search URLs, the
 * user's selection of them with one parameter map per selection, and runs that selection on a
 * background thread. getFrom works out the search URLs from the request, session or config. It
 * then returns the instance cached in the session, or one still registered as executing under the
 * user's map key, or a new one. A new one queries metadata through a cloned user context and
 * groups the processes into folder and parent-folder beans. execute registers the instance in the
 * static executing map and publishes a StoredProcessResultList before it starts the thread. The
 * thread locks the shared session context, runs each selected process in order, and finally
 * unlocks, releases resources if the instance has left the session, and removes its registration.
 */
package com.ralnoro.ets.creditrisk;

import com.ralnoro.ets.creditrisk.beans.FolderBean;
import com.ralnoro.ets.creditrisk.beans.StoredProcessMetadata;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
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
 * Class to manage the collection of stored processes, the execution of those processes,
 * their parameters, and so on.
 */
public class StoredProcessRunList 
{
	/**
	 * Serves as the request parameter name, the session key for chosen search folders, and the
	 * prefix passed to Config.getStartsWith for default locations.
	 */
	public static final String SP_SEARCH_LOCATION_KEY    = "criskm.storedprocess.search.location";
	/**
	 * Suffix that every complete search URL and stored process path URL ends with; the constructor
	 * and the parse helpers strip exactly this many characters. Read once when the class is
	 * initialized.
	 */
	public static final String SP_URL_TYPE_INDICATOR = Config.get( "criskm.storedprocess.search.default.postfix" ).trim();
	/**
	 * Prepended to adjusted search URLs that do not already start with it.
	 */
	private static final String SP_SEARCH_DEFAULT_PREFIX = Config.get( "criskm.storedprocess.search.default.prefix" ).trim();
	
	/**
	 * Set true whenever getFrom stores this instance in the session, and false by destroy. The
	 * execution thread reads it when it finishes to decide whether to release resources that a
	 * deferred destroy left in place.
	 */
	private boolean _inActiveSession = false;
	/**
	 * Filled by the constructor. A name found in two folders keeps only the last metadata object
	 * here, though both folder beans list it.
	 */
	private Map // Map<String, StoredProcessInterface>
		_storedProcsMeta = new HashMap();
	/**
	 * Filled by getRealStoredProcessForPrompts; destroyProcs destroys every value left in it.
	 */
	private Map // Map<String, StoredProcess2Interface>
		_storedProcs = new HashMap();

	// Exactly the same length and index values of each as each informs the other
	private String[] _selectedProcs = new String[0];
	/**
	 * setSelectedProcs replaces this with an all-null array of the same length, so parameters must
	 * be set after the selection.
	 */
	private Map[] // Map<String, Object>
		_selectedProcsParams = new Map[0];
	
	/**
	 * Cloned user created lazily by getUserContext, used for metadata searches and runs, and
	 * destroyed by destroyProcs.
	 */
	private UserContextInterface _userContext;
	/**
	 * Lock token from the shared session context. The execution thread writes it, and both that
	 * thread's finally block and destroyProcs pass it to unlock.
	 */
	private Object               _sessionLock;
	/**
	 * getFrom compares this with List.equals, which depends on order, to decide whether the
	 * session instance can be reused.
	 */
	private List                 _searchUrls;
	private Map                  _uniqueFolders;
	/**
	 * Parent folders in first-seen order, each holding its subfolder beans.
	 */
	private List                 _uniqueParentFolders;
	/**
	 * Static, so it is shared by all sessions in the JVM and keyed by getMapKey. An entry means a
	 * run for that user is in progress.
	 */
	private static Map // Map<String, StoredProcessRunList>
		_theCurrentExecuting = new HashMap();
	private static Logger log = Logger.getLogger(StoredProcessRunList.class);
    
    public static final String STORED_PROC_NAME_KEY    = "_PROGRAM";
    
    /**
     * Resolving the search URLs first also stores any search locations the request carries in the
     * session.
     */
    public static StoredProcessRunList getFrom(HttpServletRequest request) throws Exception {
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        return getFrom(crSession, getSearchUrlsFrom(request));
    }
    
    /**
     * Utility method to pull out the search path request parameter from the request and place or
     * get it from the session. By looking at them in the same call and stashing anything
     * interesting in session, later calls to getFrom() can pull the path out of session
     * instead of retrieving it again.
     *  
     * If those search paths are not provided in the request OR in the already existing session, 
     * then we default on the config. Each path is also completed so that it ends with
     * the configured stored process type postfix.
     * 
     * @param request the request perhaps containing URL stringified search path values
     * @return the list of complete search paths
     * @throws Exception 
     */
    static List getSearchUrlsFrom(HttpServletRequest request) throws Exception {
    	CreditRiskSession crSession = CreditRiskSession.getFrom(request);
    	List searchUrls = null;
    	
    	// Each value becomes one search entry.
    	String[] folderNames = request.getParameterValues(SP_SEARCH_LOCATION_KEY);
    	log.debug("metadata folders " + folderNames + " passed on request");
    	// With no values on the request, whatever an earlier request stored is reused. Values on
    	// the request replace what is stored.
    	if (folderNames==null) {
    		folderNames = (String[])crSession.get(SP_SEARCH_LOCATION_KEY);
    		log.debug("got metadata folders from session: " + folderNames);
    	} else {
    		crSession.put(SP_SEARCH_LOCATION_KEY, folderNames);
    	}
    	
    	if (folderNames!=null) {
	        searchUrls = new ArrayList();
			for (int i=0; i<folderNames.length; i++) {
				searchUrls.add( folderNames[i] );
				log.debug("added metadata folder " + folderNames[i] + " to stored proc search path.");
			}    		
    	}

		// A first value of "default" replaces the whole list with config entries, even if other
		// values follow. For example, ["default", "/X/"] yields only the config entries.
		if ((searchUrls==null) || (searchUrls.size()>0 && "default".equals(searchUrls.get(0)))) {
			log.debug("Using default search paths from config");
			searchUrls = Config.getStartsWith(SP_SEARCH_LOCATION_KEY);
		}
		// Only logged; an empty list is returned and no stored processes will be found.
		if (searchUrls.size()==0) {
			log.error("No default paths found in config");
		}
		List processedSearchUrls = new ArrayList();
		for (int i=0; i<searchUrls.size(); i++) {
			String searchUrl = (String) searchUrls.get(i);
			// URLs that already end with the suffix pass through. Others get the config set
			// folder, the suffix and then the prefix, in that order.
			if (!searchUrl.endsWith( SP_URL_TYPE_INDICATOR )) {
				// The user's regulatory context option in the session wins; the resource bundle's
				// default config set is the fallback.
				String configSet = (String)crSession.get("wizUserOptsRegulatoryContext");
				if (configSet==null) {
					configSet = crSession.getRB().getString("config.set.crd4");
				}
				// This is a substring test. With config set C1, suffix S and prefix P, "/Reports/"
				// becomes "/Reports/C1/S" and then "P/Reports/C1/S".
				if (!searchUrl.contains(configSet)) {
					searchUrl = searchUrl + configSet + "/";
				}
				searchUrl += SP_URL_TYPE_INDICATOR;
				if (!searchUrl.startsWith( SP_SEARCH_DEFAULT_PREFIX )) {
					searchUrl = SP_SEARCH_DEFAULT_PREFIX + searchUrl;
				}
				log.info("Adjusted stored process search url to " + searchUrl);
			}
			processedSearchUrls.add( searchUrl );
		}
		return processedSearchUrls;
    }
    
    /**
     * Reuse needs both a session instance and equal search URLs. Otherwise an instance still
     * running for this user is preferred, so a user who returns during a run gets the executing
     * selection back.
     */
    public static StoredProcessRunList getFrom(CreditRiskSession crSession, List searchUrls) throws Exception {
		log.debug("< getFrom(crSession, searchUrls)");
		
		String sessionKey = StoredProcessRunList.class.getName();
		StoredProcessRunList procs = (StoredProcessRunList)crSession.get(sessionKey);
		String mapKey = getMapKey(crSession);
		// Looked up before branching so that a running instance is found even when the session
		// holds none.
		StoredProcessRunList procsEx = (StoredProcessRunList)_theCurrentExecuting.get( mapKey );
		if (procs!=null && searchUrls.equals(procs._searchUrls)) {
			// We're good - return the previous
			log.debug("Returning previous SP Run List");
		} else {
			// Create and/or return previously executing else save in case anybody else needs it
			log.debug("SP Run List in session not good to return");
			if (procsEx!=null) {
				log.debug("Found executing StoredProcessResultList: " + procsEx);
				procs = procsEx;
			} else {
				// No run is registered on this path, so destroy tears the old session instance
				// down fully before it is replaced.
				if (procs!=null) {
					log.debug("previous proc._searchUrls is "+procs._searchUrls);
					// Destroy the old one
					StoredProcessRunList list = procs;
					destroy(crSession);
				}
				procs = new StoredProcessRunList(crSession, searchUrls);
				log.debug("Created new StoredProcessRunList: " + procs);
			}
			// Marks the chosen instance as held by a session so that an in-flight thread will not
			// release its resources when it finishes.
			crSession.put(sessionKey, procs);
			procs._inActiveSession= true;
		}
		log.debug("> getFrom()");
    	return procs;
    }
    
    /**
     * The constructor and initializer.
     *
     * Does a search in SAS Metadata for all stored processes at the given search paths
     * and groups them by folder and parent folder.
     *
     * @throws Exception If there are problems creating the stored process objects, or
     *         simply issues with SAS Metadata.
     */
	StoredProcessRunList(CreditRiskSession crSession, List searchUrls) throws Exception {
		// Passing null makes the constructor run the metadata search itself.
		this(crSession, searchUrls, null);
	}

    private StoredProcessRunList(CreditRiskSession crSession, List searchUrls, List spMetaList) throws Exception {
    	log.debug("< StoredProcessRunList()");
    	
    	// The returned service is not used here.
    	ServicesFacade.getInformationService();
        
        // The first call clones the logged-in user; the metadata searches below run as that clone.
        UserContextInterface userContext = getUserContext(crSession);
        _userContext = userContext;
        log.debug("userContext is " + userContext);

        log.debug("userContext name is " + userContext.getName());
        _searchUrls = searchUrls;
        // Fetch the stored process metadata at each search location
        if (spMetaList==null) {
        	spMetaList = new ArrayList();
			for (int i = 0; i < searchUrls.size(); i++) {				
				String searchUrl = searchUrls.get(i).toString();
				List infoServSPObjs = null;
				if(infoServSPObjs == null){
					PathUrl pathUrl = null;
					if (searchUrls.get(i) != null) {
						pathUrl = new PathUrl(searchUrl);
					}
					log.debug("About to call SearchMetadataFacade.getStoredProcs with " + pathUrl);
					// Results of each location are appended, so overlapping search URLs can yield
					// the same process more than once.
					infoServSPObjs = SearchMetadataFacade.getStoredProcessesAtLoc(userContext, pathUrl);
					log.debug("After SMF.getStoredProcs - returned was " + infoServSPObjs);	
				}

				spMetaList.addAll( infoServSPObjs );
			}
        }

        // Each stored process is filed under its folder bean, and each new folder bean under a
        // parent bean.
        Iterator it = spMetaList.iterator();
        // Maps a folder URL to its FolderBean, so that each stored process can be linked to a previously created folder
        _uniqueFolders = new LinkedHashMap();
        _uniqueParentFolders = new LinkedList();
        Map _uniqueParentFoldersMap = new LinkedHashMap();
        String metadataReturned = ">>>>Got metadata for stored processes ";
        while (it.hasNext()) {
            Object o = it.next();
            // Objects returned by the search that are not stored process metadata are ignored.
            if (o instanceof StoredProcessInterface) {
                StoredProcessInterface metadata = (StoredProcessInterface)o;
                metadataReturned += metadata.getName() + ", ";
                String pathUrl = metadata.getPathUrl().toString();
                // The path is tested against every search URL, so a process under two matching
                // search folders is added to its folder bean twice.
                for (int i = 0; i < searchUrls.size(); i++) {
                	String searchUrl = searchUrls.get(i).toString();
                    // Removes the suffix to get the folder prefix; for example, "/A/B/S" with
                    // suffix S gives "/A/B/".
                    String searchUrlFolder = searchUrl.substring(0, searchUrl.length()-SP_URL_TYPE_INDICATOR.length());
					if (pathUrl.startsWith( searchUrlFolder )) {
						log.debug("searchUrls " + searchUrls + " contains pathUrl " +pathUrl);
						// SPName -> StoredProcessInterface
						_storedProcsMeta.put( metadata.getName(), metadata );
						
						// Folder URL -> FolderBean( folder label, folder URL )
						String folderUrl = parseFolderUrl(pathUrl).trim();
						// For the folder URL "/A/B/S" the label is "B"; see parseFolderLabel.
						String folderLabel = parseFolderLabel(folderUrl).trim();
						// The first process in a folder creates the bean; later ones are appended
						// to it.
						if(!_uniqueFolders.containsKey(folderUrl)){
							FolderBean baseFolder = new FolderBean(folderLabel, folderUrl);
							baseFolder.addStoredProcessMetadata(new StoredProcessMetadata(metadata.getName(), "NOT_EXECUTED"));
							_uniqueFolders.put(folderUrl, baseFolder);

							//add the subfolder to the parent folder
							String parentFolderUrl = parseParentFolderUrl(folderUrl, folderLabel);
							// Parent beans are keyed by label, not URL, so parents with the same
							// last path segment in different places share one bean.
							String parentFolderLabel = parseParentFolderLabel(parentFolderUrl).trim();
							if (!_uniqueParentFoldersMap.containsKey(parentFolderLabel)) {
								FolderBean parentFolder = new FolderBean(parentFolderLabel, parentFolderUrl);
								parentFolder.addSubFolder(baseFolder);
								_uniqueParentFoldersMap.put(parentFolderLabel, parentFolder);
								_uniqueParentFolders.add(parentFolder);
								} else {
									((FolderBean)_uniqueParentFoldersMap.get(parentFolderLabel)).addSubFolder(baseFolder);
								}
							
						} else {
							((FolderBean)_uniqueFolders.get(folderUrl)).addStoredProcessMetadata(new StoredProcessMetadata(metadata.getName(), "NOT_EXECUTED"));
						}
					} else {
						log.debug("searchUrls " + searchUrls + " does not contain pathUrl " +pathUrl);
					}
                }

            }
        }
        log.debug(metadataReturned);
		log.debug("> StoredProcessRunList()");
    }

    /**
     * Cached in the field, so later calls return the same clone.
     */
    private UserContextInterface getUserContext(CreditRiskSession crSession) throws Exception {
    	if (_userContext==null) {
	        // Work on a copy of the logged in user with its own session context
	    	SecurityManager securityManager = crSession.getSecurityManager();
	        
	        UserContextInterface userContext = cloneUser(securityManager);
	        _userContext = userContext;
    	}
        return _userContext;
    }

    /**
     * Removes the suffix and the last path segment, then adds the suffix back. For example,
     * "/A/B/ProcS" becomes "/A/B/S".
     */
    private static String parseFolderUrl(String pathUrl){
		String folderUrl = pathUrl.substring(0, pathUrl.length()-SP_URL_TYPE_INDICATOR.length());		
		int lastSlash = folderUrl.lastIndexOf("/");
		folderUrl = folderUrl.substring(0, lastSlash+1);	
		folderUrl = folderUrl + SP_URL_TYPE_INDICATOR;

		return folderUrl;
	}
	
	/**
	 * Expects the form that parseFolderUrl produces, "/" then the suffix. It drops both and keeps
	 * the last segment, so "/A/B/S" gives "B".
	 */
	private static String parseFolderLabel(String folderUrl){
		String folderLabel =folderUrl.substring(0, folderUrl.length()-SP_URL_TYPE_INDICATOR.length()-1);
		int lastSlash = folderLabel.lastIndexOf("/");
		folderLabel = folderLabel.substring(lastSlash+1);
		return folderLabel;
	}
	
	/**
	 * Cuts at the last occurrence of the label, minus the slash before it. For example, "/A/B/S"
	 * with label "B" gives "/A", with no trailing slash or suffix.
	 */
	private static String parseParentFolderUrl(String folderUrl, String folderLabel) {
		int lastIndex = folderUrl.lastIndexOf(folderLabel);
		String parentFolderUrl = folderUrl.substring(0, lastIndex-1);		
		return parentFolderUrl;
	}
	
	/**
	 * Returns the text after the last slash; for example, "/A" gives "A".
	 */
	private static String parseParentFolderLabel(String folderUrl) {
		String parentFolderLabel = null;
		int lastIndex = folderUrl.lastIndexOf("/");
		parentFolderLabel = folderUrl.substring(lastIndex + 1);
		return parentFolderLabel;
	}
    
	/**
	 * Returns the field itself, so callers see and share the live list.
	 */
	public List getUniqueParentFolders() {
    	return _uniqueParentFolders;
    }
	
	/**
	 * Destroy any stored proc info that was saved for a (other user's) credit risk session
	 * as its required shared session connection will be shutdown due to inactivity.
	 * @param crSession
	 * @throws Exception
	 */
	public static void clear(CreditRiskSession crSession) throws Exception {
		clear(crSession, false);
	}
	
	/**
	 * Destroys and forgets the user's last result executions, even while a run is active and force
	 * is false. It then destroys the run list as asked and removes it from the session.
	 */
	public static void clear(CreditRiskSession crSession, boolean force) throws Exception {
			String mapKey = getMapKey(crSession);
			StoredProcessResultList lastResults = 
				StoredProcessResultList.getLastResults(mapKey);
			if (lastResults!=null) {
				StoredProcessResultList.SPExecutionInterface[] spResults = 
					lastResults.getExecutionResults();
				if (spResults!=null) {
					for (int i=0; i<spResults.length; i++) {
						StoredProcessResultList.SPExecutionInterface spResult = spResults[i];
						if (spResult!=null) {
							spResult.destroy();
						}
					}
					
				}
				// Clears the static result slot for this user's key.
				StoredProcessResultList.setLastResults(mapKey, null);
			}
			
			destroy( crSession, force );
			
			String sessionKey = StoredProcessRunList.class.getName();
			// Removed even when destroy deferred teardown for an active run. The thread then sees
			// _inActiveSession false and releases the resources itself.
			crSession.remove( sessionKey );	
	}
	
    public static void destroy( CreditRiskSession crSession ) throws Exception {
    	destroy(crSession, false);
    }

    public static void destroy( CreditRiskSession crSession, boolean force ) throws Exception {
    	String sessionKey = StoredProcessRunList.class.getName();
    	StoredProcessRunList procs = (StoredProcessRunList)crSession.get(sessionKey);
    	
        if (procs!=null) {
            // Cleared before the decision, so a deferred teardown is done by the running thread
            // when it finishes.
            procs._inActiveSession = false;
            if (force || !isExecuting(crSession)) {
				procs.destroyProcs( crSession );
				
				String mapKey = getMapKey(crSession);
				if (mapKey!=null) {
					// The executing registration is removed only when teardown actually happens.
					_theCurrentExecuting.remove(mapKey);
				}						
            }
        }
    }
    
    static String getMapKey(HttpServletRequest request) throws Exception {
    	CreditRiskSession crSession = CreditRiskSession.getFrom(request);
    	return getMapKey(crSession);
    }
    
    private static String getMapKey(CreditRiskSession crSession) throws Exception {
		// The key is a fixed class name plus the logged-in user name. For user u1 it is the class
		// name followed by ":u1", so all sessions of one user share results and executing state.
		String uid = crSession.getSecurityManager().getLoggedInUserName();

    	String mapKey = StoredProcessResultList.SPExecutionInterface.class.getName() + ":" + uid;
    	return mapKey;
    }
    
    public static StoredProcessResultList getLastResults(HttpServletRequest request) throws Exception {
    	String mapKey = getMapKey(request);
    	return StoredProcessResultList.getLastResults(mapKey);
    }
    
    public static boolean isExecuting(HttpServletRequest request) throws Exception {
    	CreditRiskSession crSession = CreditRiskSession.getFrom(request);
    	return isExecuting(crSession);
    }

    public static boolean isExecuting(CreditRiskSession crSession) throws Exception {
		String mapKey = getMapKey(crSession);
		// A presence test on the shared map only.
		return _theCurrentExecuting.get(mapKey) != null;
    }
    
	/**
	 * Selected names come first, in selection order. Every known process not selected then goes to
	 * the unselected list in the metadata map's iteration order.
	 */
	public void synchronizeWith(DefaultListModel unselectedProcs, DefaultListModel selectedProcs) {
		// Push the selected procs into the lists.
		unselectedProcs.clear();
		selectedProcs.clear();

		for (int i = 0; i < _selectedProcs.length; i++) {
			selectedProcs.addElement(_selectedProcs[i]);
		}
		Iterator stpKeys = getStoredProcsMeta().keySet().iterator();

		while (stpKeys.hasNext()) {
			Object stpKey = stpKeys.next();
			if (!selectedProcs.contains(stpKey)) {
				unselectedProcs.addElement(stpKey);
			}
		}
	}

	/**
	 * 
	 * @return the names of the selected stored processes
	 */
	public String[] getSelectedProcs() {
		return _selectedProcs;
	}

	/**
	 * Replacing the selection discards every parameter map set so far.
	 */
	public void setSelectedProcs(String[] selectedProcs) {
		_selectedProcs = selectedProcs;
		_selectedProcsParams = new Map[selectedProcs.length];
	}

	/**
	 * An index outside the current selection throws ArrayIndexOutOfBoundsException; an unset slot
	 * returns null.
	 */
	public Map /* Map<String, Object> */ getParamsFor(int selectedProcIndex) {
		return _selectedProcsParams[selectedProcIndex];
	}

	/**
	 * The first trimmed, case-insensitive name match wins. The result is null both when no name
	 * matches and when the matching slot is unset.
	 */
	public Map getParamsFor(String procName) {
		int procIndex = -1;
		String[] selProcs = getSelectedProcs();
		for (int i = 0; i < selProcs.length; i++) {
			if (selProcs[i].trim().equalsIgnoreCase(procName.trim())) {
				procIndex = i;
				break;
			}
		}
		if (procIndex > -1) {
			return _selectedProcsParams[procIndex];
		} else {
			return null;
		}
	}

	/**
	 * The index must be within the length of the current selection.
	 */
	public void setParamsFor(int selectedProcIndex, Map paramNamesToValues) {
		_selectedProcsParams[selectedProcIndex] = paramNamesToValues;
	}

	private Map /* Map<String, StoredProcess2Interface> */ getStoredProcs() {
		return _storedProcs;
	}

	public Map /* Map<String, StoredProcessInterface> */getStoredProcsMeta() {
		return _storedProcsMeta;
	}

	/**
	 * Each call builds a new service object and replaces any earlier one under the same name, so
	 * only the latest stays in the map that destroyProcs walks.
	 */
	public StoredProcess2Interface getRealStoredProcessForPrompts(String storedProcName)
			throws Exception {
		log.debug("< getRealStoredProcess()");

		log.debug("stored process name = " + storedProcName);
		StoredProcessInterface metadata = (StoredProcessInterface)_storedProcsMeta.get(storedProcName);
		
		if (metadata==null) {
			// An unknown name raises IllegalArgumentException with a localized message.
			throw new IllegalArgumentException(RbUtil.getString(Config.getRB(), "errors.process.no.metadata.found.fmt",  
					storedProcName));
		}
		StoredProcessOptions options = new StoredProcessOptions();
		StoredProcess2Interface storedProcess2 = (StoredProcess2Interface) metadata.newServiceObject(options);
		_storedProcs.put(storedProcName, storedProcess2);
		log.debug("> getRealStoredProcess()");
		return storedProcess2;
	}
	
	/**
	 * Returns null when no prompt panel is registered under the key. execute passes the process
	 * name with spaces turned into underscores.
	 */
	public PromptValuesInterface checkForPrompts(HttpSession session, String currentProcName) {
		PromptValuesInterface values = null;
		if (ComponentSessionManager.getSessionManager(session).get(currentProcName) != null) {
			PromptPropertiesPanel panel = (PromptPropertiesPanel) ComponentSessionManager
					.getSessionManager(session).get(currentProcName);
			DefaultPromptPropertiesPanelModel panelModel = (DefaultPromptPropertiesPanelModel) panel
					.getPanelModel();
			
				values =  (PromptValuesInterface) panelModel
						.getDynamicPromptValueContext().getPromptValues();
			
		}
		
		return values;
	}

    /**
     * Creates a copy of the logged in user with its own session context.
     * @param secMan the security manager holding the logged in user
     * @return the copied user context
     * @throws Exception
     */
    private UserContextInterface cloneUser(SecurityManager secMan) throws Exception {
        // create a copy of the virtual user with a new session context

        UserContextInterface portalUser = secMan.getLoggedInUser();
        // The locale is taken from the logged-in user and copied onto the new user's profile.
        Locale locale = portalUser.getLocale();
        String domain = Config.getMetadataDomain();
        // Credentials come from the identity in the configured metadata domain, and a new user is
        // created from them with its own session.
        UserIdentityInterface identity = portalUser.getIdentityByDomain(domain);
        String userID = identity.getPrincipal().toString();
        String password = identity.getCredential().toString();

        UserServiceInterface userService = ServicesFacade.getUserService();
        // This is set on the user service before newUser is called.
        userService.setGroupLoginEnabled(true);
        portalUser = userService.newUser(userID, password, domain);
        
        // Set the locale in the user object.

        GlobalProfileInterface gpi = (GlobalProfileInterface)portalUser.getProfile();
        gpi.setLocale(locale);

        
        // A session context is created only when the new user has none.
        if (portalUser.getSessionContext() == null) {
            SessionContextInterface sessCont2 = Config.getSessionServiceInterface().newSessionContext(portalUser);
            portalUser.setSessionContext(sessCont2);
        }      
       
        return portalUser;
    }

    /**
     * Destroys the service objects, unlocks the shared session with the stored token, then
     * destroys the user context. Each step has its own try, so one failure does not stop the rest.
     */
    void destroyProcs( CreditRiskSession crSession ) {
    	log.debug(">>>>>>>>Entering destroyProcs");
    
		Iterator procs = _storedProcs.values().iterator();
        while (procs.hasNext()) {
        	 try {
                 StoredProcess2Interface proc = (StoredProcess2Interface)procs.next();
        		 proc.destroy();
             } catch (Throwable thr) {
                 log.error(thr,thr);
             }
             
        }
        
        try {
            // If _userContext is null, the resulting exception is caught and logged below, and the
            // destroy step is skipped.
            SessionContextInterface sharedSession = _userContext.getSessionContext();
            log.debug("about to unlock lock "+_sessionLock+" on session "+sharedSession);
            if (sharedSession!=null) {
                sharedSession.unlock(_sessionLock);
            }
        }
        catch (Throwable exc) {
            log.error(exc,exc);
        }
		
        try {
        	log.debug("about to destroy user context");
            if (_userContext!=null) {
                _userContext.destroy();                
            }
        } catch (Throwable thr) {
            log.error(thr,thr);
        }
        log.debug("<<<<<<<<Exiting destroyProcs");
    }

    /**
     * Null, blank and already encoded passwords are returned unchanged, and an encoding failure
     * also returns the input.
     */
    private String encodePassword(String password) {
		if (password == null || password.trim().length() == 0) {
			return password;
		} 
		if (SasPasswordString.isEncoded(password)) {
			return password;
		} 
		try {
			return SasPasswordString.encode("sas002", password); //$NON-NLS-1$
		} catch (SasPasswordEncodingException e) {
			return password;
		}
    }
	  
	/**
	 * Runs the stored processes selected by the user with their prompt values and
	 * selected parameters in a background thread, recording the results in a
	 * StoredProcessResultList.
	 * 
	 * @param request the current request
	 * @throws Exception
	 */
	public void execute(HttpServletRequest request) throws Exception {
		
        // Returns null instead of creating a session when none exists.
        HttpSession httpSession = request.getSession(false);
			CreditRiskSession crSession = CreditRiskSession.getFrom(request);
			final ResourceBundle rb = crSession.getRB();
        UserContextInterface userContext = _userContext;
        
				// Every private credential is visited, so the password of the last one in
				// iteration order is used.
				Set set = userContext.getPrivateCredentials();
				Iterator itr = set.iterator();
				String pwd = null;
				while (itr.hasNext()) {
					PFSCredential pfscred = (PFSCredential) itr.next();
					pwd = encodePassword(pfscred.getPassword());
				}
				// Copied into final locals so the anonymous thread can capture them.
				final String password = pwd;
 
        final SessionContextInterface sharedSession = userContext.getSessionContext();
        
        log.debug("********execute: SessionContext is " + sharedSession );
        
		// Built before the thread starts so it can be published as the last results right away.
		final StoredProcessResultList results = new StoredProcessResultList(this, _selectedProcs, request);
		boolean alertPortal  = false;
		// Only "true", trimmed and in any case, turns alerts on.
		final String alertStr = request.getParameter("alerts");
		if(alertStr != null && alertStr.trim().equalsIgnoreCase("true")){
			alertPortal = true;
		}
		final boolean alerts = alertPortal;
		// Runs the selected processes one at a time. Each result goes into the slot with the same
		// index in results.
		Thread t = new Thread() {
			public void run() {
				log.debug(">>>>>>>>>>>Entering execute stored proc thread run");
				String mapKey = null;
				// Declared outside the try so the catch records the error against the process that
				// was running.
				int i = 0;
				try {
					mapKey = getMapKey(crSession);
					String sessionId = null;
					// The shared session stays locked for the whole run and is unlocked in the
					// finally block.
					_sessionLock = sharedSession.lock( StoredProcessRunList.class.getName() );
					log.debug("got session lock "+_sessionLock+" on session "+sharedSession);
					// _selectedProcs is read on each pass, so a new selection set during the run
					// changes what runs next.
					for (; i < _selectedProcs.length; i++) {
						StoredProcess2Interface storedProcess2 = getRealStoredProcessForPrompts(_selectedProcs[i]);
						
						if (storedProcess2 != null) {
							PromptValuesInterface values = null;
							// Get the prompt values stored in session for this stored process, if any.
							// Spaces in the name are replaced with underscores to find the prompt panel.
                  values = checkForPrompts(httpSession, (_selectedProcs[i].toString()).replaceAll(" ", "_"));				
									// Values are null when no prompt panel is found for the name.
									storedProcess2.setParameterValues(values);							
					   
						   // Give the stored process a unique log path.
							results.adjustLogFile(values, i, crSession);
							// Establish the maximum run time.
							
							String maxMinStr = Config
									.get("criskm.storedprocess.max.runtime");
							// A missing or unparsable property falls back to 60 minutes; the
							// property is read again for each process.
							long maxMinutes = 60L;
							try {
								maxMinutes = Long.parseLong(maxMinStr);
							} catch (NumberFormatException nfe) {
								log
										.error("Got NumberFormatException parsing criskm.storedprocess.max.runtime property in metadata - using default of 60");
								log.error(nfe,nfe);
							}
							// Call the stored process.
							log.debug("About to execute stored process "+storedProcess2.getName()+" and alerts is "+alerts);
                            // These fixed parameters are set before the selected ones, so a
                            // selected parameter with the same name overrides them.
                            storedProcess2.setParameterValue("running_from_credit_risk_studio","YES");
							storedProcess2.setParameterValue("CRISK_PASSWORD", password);
                            log.debug("StoredProcessRunList.execute() : CONFIG_SET "+crSession.getUserOptionsManager().getConfigSetSelected());
                            storedProcess2.setParameterValue("CONFIG_SET",crSession.getUserOptionsManager().getConfigSetSelected());
							
							// Guards against a parameter array shorter than the selection.
							if (_selectedProcsParams != null) {
								if (i < _selectedProcsParams.length) {
									Map parameters = _selectedProcsParams[i];
									if (parameters != null && parameters.size() > 0) {
										Iterator itr = parameters.keySet().iterator();
										while (itr.hasNext()) {
											String paramName = itr.next().toString();
											storedProcess2.setParameterValue(paramName, parameters.get(paramName));
										}
									}
								}
							}
							// alerts is set from the "alerts" request parameter
							Execution2Interface ei = storedProcess2.execute(false, (ExecutionStatusListener2Interface) null, alerts, sessionId);
							// For example, 60 minutes becomes 60 × 60 × 1000 = 3,600,000 ms.
							ei.waitForCompletion(maxMinutes * 60L * 1000L); // convert minutes to milliseconds
							StoredProcessResultList.SPExecutionInterface spei;
							// status 1: the execution timed out
							if (ei.getStatus() == 1) {
								// Status 1 is recorded as result code 4 with a localized timeout
								// exception.
								Exception ee = new Exception(RbUtil.getString(rb, "errors.scenario.timedout.fmt.txt", maxMinutes,  storedProcess2.getName()));
								Exception[] excepts = new Exception[] {ee};
								spei = new StoredProcessResultList.SPExecutionInterface(4, excepts);
							} else {
								// Handle both the possibility of it working fine or having
								// failed.
								String prefix = crSession.getSecurityManager().getLoggedInUserName() + "_" + "criskm" + i + "_";
								spei = new StoredProcessResultList.SPExecutionInterface(ei, _userContext, prefix);
								log.debug("About to destroy "+ei);
								// Destroyed only after the result wrapper has been built from it.
								ei.destroy(); 
							}
							// Add this result to the list of results. Order maintained.
							results.setExecutionResult(i, spei);
                              
						} 
						
					}
				} catch (Throwable thr) {
					// The first failure ends the loop. Later processes never run, and only index i
					// records the error.
					results.setExecutionError(i, thr);
					log.error(thr,thr);
				} finally {
					try {
					// Always attempted, so the shared session is not left locked after a failure.
					if (sharedSession!=null) {
						sharedSession.unlock(_sessionLock); 
					}
           }
					catch (Throwable exc) {
					    log.error(exc,exc);
				    }
					try {
						log.debug("At end of execute thread - _inActiveSession is "+_inActiveSession);
						// If the instance left the session during the run, teardown was deferred,
						// so the thread releases the resources here.
						if(!_inActiveSession)
							destroyProcs( crSession );
					}catch (Throwable exc) {
					    log.error(exc,exc);
				    }
					// Removing the key makes isExecuting false and stops getFrom from returning
					// this instance.
					if (mapKey!=null) {
						_theCurrentExecuting.remove(mapKey);
					}
					log.debug("<<<<<<<<<<Exiting execute stored proc thread run");
				}
			}
		};
		
        // Before the new run starts, the user's earlier result executions are destroyed and then
        // replaced.
        String mapKey = getMapKey(request);
        StoredProcessResultList oldResults = StoredProcessResultList.getLastResults(mapKey);
		StoredProcessResultList.SPExecutionInterface[] spResultsOld = null;
		if (oldResults!=null) {
	    	spResultsOld = oldResults.getExecutionResults();
		}
		if (spResultsOld!=null) {
			for (int i=0; i<spResultsOld.length; i++) {
				StoredProcessResultList.SPExecutionInterface spResultOld = spResultsOld[i];
				if (spResultOld!=null) {
					spResultOld.destroy();
			  }
   	    	}
		}
	    results.setExecutionStartTime(new Date());
		StoredProcessResultList.setLastResults(mapKey, results);
		// Registered before the thread starts, so isExecuting is already true when execute returns
		// and an unforced destroy will wait.
		_theCurrentExecuting.put(mapKey, this);
		t.start(); // Start the thread to handle the execution.
	} // execute

	/**
	 * Always reports the prompt values as valid.
	 */
	public boolean validatePromptValues() {
		return true;
	}

	
}
