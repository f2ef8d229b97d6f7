/*
 * Finds the stored processes that sit under a set of metadata folders, groups them into folder and
 * parent-folder beans, keeps the user's selection and per-process parameters, and runs that
 * selection on a background thread. getSearchUrlsFrom turns folder names from the request, the
 * session or the properties into search URLs. getFrom either reuses the list cached in the
 * session, adopts one still executing for the same user from the static _theCurrentExecuting map,
 * or destroys the old list and builds a new one whose constructor queries metadata. execute
 * publishes a result list under the user's key and registers this list as executing before
 * starting the thread. The thread locks the shared session context, runs each selected process in
 * turn, then unlocks, releases services if the list has left the session, and removes the
 * executing entry. metaDataProperties must be set before the static parsing helpers or the
 * HttpSession search-URL resolver are called.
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

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.swing.DefaultListModel;

import org.apache.log4j.Logger;

public class StoredProcessRunList {
    private final StoredProcessRunList instance = null;

    /**
     * Serves three roles: request parameter name, session attribute name, and prefix of the
     * property keys that hold default locations. getStartsWith matches any key beginning with it,
     * so keys such as this key plus ".1" and ".2" each add one default folder.
     */
    public static final String SP_SEARCH_LOCATION_KEY = "criskm.storedprocess.search.location";
    /**
     * Set true by getFrom when the list is stored in the session and false by destroy. The execute
     * thread reads it in its finally block to decide whether it must release the service objects
     * itself.
     */
    private boolean _inActiveSession = false;
    /**
     * Maps process name to its StoredProcessInterface metadata and is filled by the constructor. A
     * second process with the same name overwrites the first. Its keys drive synchronizeWith and
     * the lookups in getRealStoredProcessForPrompts.
     */
    private final Map _storedProcsMeta = new HashMap();
    /**
     * Maps process name to the service object created by getRealStoredProcessForPrompts. A new
     * call for the same name replaces the entry. destroyProcs destroys whatever values are present
     * at that time.
     */
    private final Map _storedProcs = new HashMap();
    /**
     * _selectedProcs and _selectedProcsParams are parallel arrays: slot i of the parameter array
     * belongs to name i. setSelectedProcs keeps the two lengths equal by reallocating the
     * parameter array with null slots.
     */
    private String[] _selectedProcs = new String[0];
    private Map[] _selectedProcsParams = new Map[0];
    /**
     * On the HttpSession path this is the login context read from the session; on the
     * CreditRiskSession path it is a freshly cloned context, which destroyProcs(CreditRiskSession)
     * later destroys.
     */
    private UserContextInterface _userContext;
    /**
     * Only the CreditRiskSession execute thread assigns this. The HttpSession path keeps its lock
     * token in the session attribute "_sessionLock" instead, so both unlock paths must read the
     * matching store.
     */
    private Object _sessionLock;

    /**
     * Final fields set once in the full constructors. The private no-argument constructor sets all
     * three to null, so lists from getInstance return null from getUniqueParentFolders.
     */
    private final List _searchUrls;
    /**
     * Keyed by folder URL in insertion order, so folders appear in the order their first process
     * was found.
     */
    private final Map _uniqueFolders;
    private final List _uniqueParentFolders;

    /**
     * Static and shared by every session. setMetaDataProperties only fills it while it is null,
     * and the HttpSession constructor loads it from SetupAnalyst when it is still unset.
     */
    private static Properties metaDataProperties;

    /*
     * Run lists that are currently executing, keyed by the user's map key.
     */
    private static Map _theCurrentExecuting = Collections.synchronizedMap(new HashMap());

    private static Logger log = Logger.getLogger(StoredProcessRunList.class);
    public static final String STORED_PROC_NAME_KEY = "_PROGRAM";

    /**
     * Resolves the search URLs (which throws if metaDataProperties is unset), reads the user name
     * from the "loggedInUserName" session attribute, and delegates to the three-argument getFrom
     * that caches the list in the HTTP session.
     */
    public static StoredProcessRunList getFrom(HttpServletRequest request,
            HttpSession session) throws Exception {
        log.debug("StoredProcessRunList.getFrom(request, session)...START");
        List listOfSearchUrls = getSearchUrlsFrom(request, session);
        String userName = (String) session
                .getAttribute("loggedInUserName");
        log.debug("StoredProcessRunList.getFrom() userName=" + userName);
        StoredProcessRunList storedProcessRunList = getFrom(session,
                listOfSearchUrls, userName);
        log.debug("StoredProcessRunList.getFrom()...END storedProcessRunList="
                + storedProcessRunList);
        return storedProcessRunList;
    }

    /**
     * Same flow for the CreditRiskSession wrapper: the folder names and the cached list live in
     * the credit-risk session rather than directly in the HTTP session.
     */
    public static StoredProcessRunList getFrom(HttpServletRequest request)
            throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.StoredProcessRunList.getFrom()...START");
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        List listOfSearchUrls = getSearchUrlsFrom(request);
        StoredProcessRunList storedProcessRunList = getFrom(crSession,
                listOfSearchUrls);
        log.debug("com.ralnoro.ets.creditrisk.StoredProcessRunList.getFrom()...END storedProcessRunList="
                + storedProcessRunList);
        return storedProcessRunList;
    }

    /**
     * Determine the search urls either passed on the request, stored in the
     * session, or the defaults from the metadata properties.
     *
     * @param request
     * @param session
     * @return the list of processed search Urls
     * @throws Exception
     */
    public static List getSearchUrlsFrom(HttpServletRequest request, HttpSession session)
            throws Exception {

        // Stays null when neither the request nor the session supplies folder names; that null is
        // what triggers the fall back to configured defaults below.
        List searchUrls = null;
        // Fails early because the two properties read next and the default locations all come from
        // this object.
        if (metaDataProperties == null) {
            throw new Exception("Properties are null");
        }

        // Both values are trimmed as soon as they are read, so a missing property makes trim throw
        // a NullPointerException before any URL is built.
        String SP_URL_TYPE_INDICATOR = metaDataProperties.getProperty("criskm.storedprocess.search.default.postfix").trim();
        String SP_SEARCH_DEFAULT_PREFIX = metaDataProperties.getProperty("criskm.storedprocess.search.default.prefix").trim();

        // Folder names on the request take priority and are written into the session, so later
        // requests without the parameter reuse the same folders.
        String[] folderNames = request.getParameterValues(SP_SEARCH_LOCATION_KEY);

        log.debug("metadata folders " + folderNames + " passed on request");

        if (folderNames == null) {
            folderNames = (String[]) session.getAttribute(SP_SEARCH_LOCATION_KEY);
            log.debug("got metadata folders from session: " + folderNames);
        } else {
            session.setAttribute(SP_SEARCH_LOCATION_KEY, folderNames);
        }

        if (folderNames != null) {
            searchUrls = new ArrayList();
            for (int i = 0; i < folderNames.length; i++) {
                searchUrls.add(folderNames[i]);
                log.debug("added metadata folder " + folderNames[i] + " to stored proc search path.");
            }
        }

        log.debug("--StoredProcessRunList.getSearchUrlsFrom(request)..searchUrls=" + searchUrls);

        // A first entry of "default" discards every supplied folder and uses the configured
        // defaults instead. Example: ["default", "/X/"] becomes the configured list, with "/X/"
        // dropped. An empty array yields an empty list that is neither null nor "default", so no
        // defaults are loaded and the error below is logged.
        if (searchUrls == null || (searchUrls.size() > 0 && "default".equals(searchUrls.get(0)))) {
            log.debug("Using default search paths from config metaDataProperties=" + metaDataProperties.getProperty(SP_SEARCH_LOCATION_KEY));

            // The defaults come back in the key order of the Properties table, which is a hash
            // order and not the numeric order of any key suffix.
            searchUrls = getStartsWith(metaDataProperties, SP_SEARCH_LOCATION_KEY);
        }

        if (searchUrls == null || searchUrls.size() == 0) {
            log.error("No default paths found in config");
        }

        List processedSearchUrls = new ArrayList();

        int searUrlSize = (searchUrls != null) ? searchUrls.size() : 0;
        log.debug("--StoredProcessRunList.getSearchUrlsFrom(request)..searUrlSize=" + searUrlSize);

        // URLs that already end with the postfix are kept as they are. Otherwise the regulatory
        // folder is appended if absent, then the postfix, then the prefix if missing. Example with
        // prefix "P", postfix "S", folder "/A/" and context "C": "/A/" becomes "/A/C/", then
        // "/A/C/S", then "P/A/C/S". A folder without a trailing slash such as "/A" becomes "/AC/".
        for (int i = 0; i < searUrlSize; i++) {
            String searchUrl = (String) searchUrls.get(i);

            if (!searchUrl.endsWith(SP_URL_TYPE_INDICATOR)) {
                // The bundle is only used when the session holds no
                // "wizUserOptsRegulatoryContext". In that case the "resourceBundle" attribute must
                // be present, or getString on null throws.
                ResourceBundle resourceBundle = (ResourceBundle) session.getAttribute("resourceBundle");
                String configSet = (String) session.getAttribute("wizUserOptsRegulatoryContext");
                if (configSet == null) {
                    configSet = resourceBundle.getString("config.set.crd4");
                }
                // This is a substring test anywhere in the URL, so a folder whose name merely
                // contains the context text is left without the extra segment.
                if (!searchUrl.contains(configSet)) {
                    searchUrl = searchUrl + configSet + "/";
                }
                searchUrl = searchUrl + SP_URL_TYPE_INDICATOR;

                log.debug("StoredProcessRunList.getSearchUrlsFrom() SP_URL_TYPE_INDICATOR=" + SP_URL_TYPE_INDICATOR);
                log.debug("StoredProcessRunList.getSearchUrlsFrom() searchUrl=" + searchUrl);
                log.debug("StoredProcessRunList.getSearchUrlsFrom() SP_SEARCH_DEFAULT_PREFIX=" + SP_SEARCH_DEFAULT_PREFIX);

                // The prefix is checked only after the postfix is appended, so a URL that already
                // carries the prefix is not prefixed twice.
                if (!searchUrl.startsWith(SP_SEARCH_DEFAULT_PREFIX)) {
                    searchUrl = SP_SEARCH_DEFAULT_PREFIX + searchUrl;
                }

                log.info("Adjusted stored process search url to " + searchUrl);
            }

            processedSearchUrls.add(searchUrl);
        }
        log.debug("--StoredProcessRunList.getSearchUrlsFrom(request)..processedSearchUrls size is ="
                + ((processedSearchUrls != null) ? processedSearchUrls.size() : 0));
        return processedSearchUrls;
    }

    /**
     * Returns the value of every key that starts with the given text, and an empty list when the
     * properties are null. It never returns null, so the null check after the call only fails on
     * an empty result.
     */
    private static List getStartsWith(Properties metaDataProperties2, String spSearchLocationKey) {
        List matchedUrlList = new ArrayList();
        if (metaDataProperties2 != null) {
            Set keys = metaDataProperties2.keySet();
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                if (key != null && key.startsWith(spSearchLocationKey)) {
                    String value = (String) metaDataProperties2.get(key);
                    log.debug("StoredProcessRunList.getStartsWith() added sp url location value=" + value);
                    matchedUrlList.add(value);
                }
            }
        }
        return matchedUrlList;
    }


    // make a URL for each foldername passed...
    static List getSearchUrlsFrom(HttpServletRequest request)
            throws Exception {
        // Mirrors the HttpSession resolver, but it reads and writes folder names in the
        // CreditRiskSession, takes defaults from Config.getStartsWith, and reads the bundle from
        // crSession.getRB. There is no up-front null check, so an unset metaDataProperties fails
        // at the first getProperty call.
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        List searchUrls = null;

        String SP_URL_TYPE_INDICATOR = metaDataProperties.getProperty(
                "criskm.storedprocess.search.default.postfix").trim();
        String SP_SEARCH_DEFAULT_PREFIX = metaDataProperties.getProperty(
                "criskm.storedprocess.search.default.prefix").trim();

        // handle any new metadata folders passed to us on this request
        String[] folderNames = request
                .getParameterValues(SP_SEARCH_LOCATION_KEY);
        log.debug("metadata folders " + folderNames + " passed on request");
        if (folderNames == null) {
            folderNames = (String[]) crSession.get(SP_SEARCH_LOCATION_KEY);
            log.debug("got metadata folders from session: " + folderNames);
        } else {
            crSession.put(SP_SEARCH_LOCATION_KEY, folderNames);
        }

        if (folderNames != null) {
            searchUrls = new ArrayList();
            for (int i = 0; i < folderNames.length; i++) {
                searchUrls.add(folderNames[i]);
                log.debug("added metadata folder " + folderNames[i]
                        + " to stored proc search path.");
            }
        }

        log.debug("--StoredProcessRunList.getSearchUrlsFrom(request)..searchUrls="
                + searchUrls);
        if (searchUrls == null
                || (searchUrls.size() > 0 && "default"
                        .equals(searchUrls.get(0)))) {
            log.debug("Using default search paths from config");
            // Defaults on this path come from Config, not from metaDataProperties, so the two
            // resolvers can produce different default folder lists.
            searchUrls = Config.getStartsWith(SP_SEARCH_LOCATION_KEY);
        }
        if (searchUrls == null || searchUrls.size() == 0) {
            log.error("No default paths found in config");
        }

        List processedSearchUrls = new ArrayList();

        int searUrlSize = (searchUrls != null) ? searchUrls.size() : 0;
        log.debug("--StoredProcessRunList.getSearchUrlsFrom(request)..searUrlSize="
                + searUrlSize);

        for (int i = 0; i < searUrlSize; i++) {
            String searchUrl = (String) searchUrls.get(i);
            if (!searchUrl.endsWith(SP_URL_TYPE_INDICATOR)) {
                // The fallback context comes from the session's own bundle; the rest of the URL
                // adjustment follows the same steps and the same worked example as the HttpSession
                // resolver.
                String configSet = (String) crSession.get("wizUserOptsRegulatoryContext");
                if (configSet == null) {
                    configSet = crSession.getRB().getString("config.set.crd4");
                }
                if (!searchUrl.contains(configSet)) {
                    searchUrl = searchUrl + configSet + "/";
                }
                searchUrl = searchUrl + SP_URL_TYPE_INDICATOR;
                if (!searchUrl.startsWith(SP_SEARCH_DEFAULT_PREFIX)) {
                    searchUrl = SP_SEARCH_DEFAULT_PREFIX + searchUrl;
                }

                log.info("Adjusted stored process search url to " + searchUrl);
            }

            processedSearchUrls.add(searchUrl);
        }
        log.debug("--StoredProcessRunList.getSearchUrlsFrom(request)..processedSearchUrls size is ="
                + ((processedSearchUrls != null) ? processedSearchUrls.size()
                        : 0));
        return processedSearchUrls;
    }

    /**
     * Caches the list under the class name in the HTTP session. The executing map is checked with
     * the caller's userName, while destroy and isExecuting later derive the key from the
     * "loggedInUserName" attribute, so both must name the same user for the lookups to agree.
     */
    public static StoredProcessRunList getFrom(HttpSession session,
            List searchUrls, String userName) throws Exception {
        log.debug("StoredProcessRunList.getFrom(session,searchUrls)...START");
        String sessionKey = StoredProcessRunList.class.getName();
        StoredProcessRunList procs = (StoredProcessRunList) session
                .getAttribute(sessionKey);

        log.debug("StoredProcessRunList.getFrom(session, searchUrls)..procs="
                + procs);

        // A run list that is still executing for this user takes precedence
        // over creating a new one.
        String mapKey = StoredProcessResultList.SPExecutionInterface.class
                .getName() + ":" + userName;
        // The key has the form "<SPExecutionInterface class name>:<user>". It is shared by every
        // session of that user, and a null userName produces the literal key ending in ":null".
        StoredProcessRunList procsEx = (StoredProcessRunList) _theCurrentExecuting
                .get(mapKey);
        log.debug("--StoredProcessRunList.getFrom(session, searchUrls)..procsEx="
                + procsEx);

        // List.equals compares element by element in order, so the same URLs in a different order
        // force a rebuild, as does any added or removed folder.
        if ((procs == null) || !procs._searchUrls.equals(searchUrls)) {
            log.debug("SP Run List in session not good to return");
            // A list still executing for this user is adopted even if its search URLs differ from
            // the ones requested. It is then stored in the session and marked active, so the
            // thread will not release it when it finishes.
            if (procsEx != null) {
                log.debug("Found executing StoredProcessResultList: "
                        + procsEx);
                procs = procsEx;
            } else {
                if (procs != null) {
                    log.debug("previous proc._searchUrls is "
                            + procs._searchUrls);
                    StoredProcessRunList list = procs;

                    // No executing entry exists under the caller's key here. When that key matches
                    // the session's user, destroy releases the old list's service objects and lock
                    // before the new list replaces it in the session.
                    destroy(session);
                }
                // Building the list queries metadata for every search URL, so a cache miss costs
                // one metadata search per folder.
                procs = new StoredProcessRunList(session, searchUrls);
                log.debug("StoredProcessRunList.getFrom(session,searchUrls)...Created new StoredProcessRunList: "
                        + procs);
            }
            session.setAttribute(sessionKey, procs);
            // Marks the list as active so that an execute thread finishing later leaves its
            // service objects for destroy to release.
            procs._inActiveSession = true;
        } else {
            log.debug("Returning previous SP Run List");
        }
        log.debug("StoredProcessRunList.getFrom()...END with procs=" + procs);

        return procs;
    }

    /**
     * Same decision as the HttpSession variant, using the credit-risk session's store and
     * getMapKey(crSession) for the executing lookup.
     */
    public static StoredProcessRunList getFrom(CreditRiskSession crSession,
            List searchUrls) throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.StoredProcessRunList.getFrom(session,searchUrls)...START");
        String sessionKey = StoredProcessRunList.class.getName();
        StoredProcessRunList procs = (StoredProcessRunList) crSession
                .get(sessionKey);

        log.debug("--StoredProcessRunList.getFrom(session, searchUrls)..procs="
                + procs);

        // A run list that is still executing for this user takes precedence
        // over creating a new one.
        String mapKey = getMapKey(crSession);
        StoredProcessRunList procsEx = (StoredProcessRunList) _theCurrentExecuting
                .get(mapKey);
        log.debug("--StoredProcessRunList.getFrom(session, searchUrls)..procsEx="
                + procsEx);
        if ((procs == null) || !procs._searchUrls.equals(searchUrls)) {
            log.debug("SP Run List in session not good to return");
            if (procsEx != null) {
                log.debug("Found executing StoredProcessResultList: "
                        + procsEx);
                procs = procsEx;
            } else {
                if (procs != null) {
                    log.debug("previous proc._searchUrls is "
                            + procs._searchUrls);
                    StoredProcessRunList list = procs;

                    destroy(crSession);
                }
                procs = new StoredProcessRunList(crSession, searchUrls);
                log.debug("Created new StoredProcessRunList: " + procs);
            }
            crSession.put(sessionKey, procs);
            procs._inActiveSession = true;
        } else {
            log.debug("Returning previous SP Run List");
        }
        log.debug("com.ralnoro.ets.creditrisk.StoredProcessRunList.getFrom()...END with procs="
                + procs);

        return procs;
    }

    /**
     * Passes a null metadata list so that the constructor searches every URL itself.
     */
    StoredProcessRunList(HttpSession session, List searchUrls)
            throws Exception {
        this(session, searchUrls, null);
    }

    /**
     * Builds a bare list with no folders or search URLs; getInstance returns a new one of these on
     * every call, not a shared instance.
     */
    private StoredProcessRunList() {
        this._uniqueParentFolders = null;
        this._uniqueFolders = null;
        this._searchUrls = null;
    }

    public static StoredProcessRunList getInstance() throws Exception {
        return new StoredProcessRunList();
    }

    // make URL for each searchUrl passed in, and do it for the metadata objects
    // directly passed in.
    private StoredProcessRunList(HttpSession session, List searchUrls,
            List spMetaList) throws Exception {
        log.debug("StoredProcessRunList.StoredProcessRunList(session,searchUrls,spMetaList) START _sessionLock="
                + _sessionLock);

        // Lazily loads the shared properties. If they are still null afterwards, the postfix falls
        // back to the literal "(StoredProcess)" so that folder matching below can still strip a
        // suffix.
        if (metaDataProperties == null) {
            metaDataProperties = SetupAnalyst.getMetaDataProperties();
        }

        String SP_URL_TYPE_INDICATOR = (metaDataProperties != null) ? metaDataProperties
                .getProperty("criskm.storedprocess.search.default.postfix")
                .trim() : "(StoredProcess)";

        // The login context is taken as is; if it is null, the metadata search below receives a
        // null user context.
        UserContextInterface userContext = getUserContext(session);
        _userContext = userContext;
        log.debug("StoredProcessRunList.StoredProcessRunList(session,searchUrls,spMetaList) userContext="
                + userContext);
        _searchUrls = searchUrls;

        // When no metadata list is supplied, each search URL is queried in turn and every result
        // is concatenated, so a process found under two URLs appears twice in spMetaList.
        if (spMetaList == null) {
            spMetaList = new ArrayList();
            for (int i = 0; i < searchUrls.size(); i++) {
                String searchUrl = searchUrls.get(i).toString();
                List infoServSPObjs = null;
                if (infoServSPObjs == null) {
                    PathUrl pathUrl = null;
                    if (searchUrls.get(i) != null) {
                        pathUrl = new PathUrl(searchUrl);
                    }
                    log.debug("About to call SearchMetadataFacade.getStoredProcs with "
                            + pathUrl);
                    infoServSPObjs = SearchMetadataFacade
                            .getStoredProcessesAtLoc(userContext, pathUrl);
                    log.debug("After SMF.getStoredProcs - returned was "
                            + infoServSPObjs);
                }

                spMetaList.addAll(infoServSPObjs);
            }
        }

        log.debug("StoredProcessRunList.StoredProcessRunList() spMetaList="
                + spMetaList);

        Iterator it = spMetaList.iterator();
        _uniqueFolders = new LinkedHashMap();
        _uniqueParentFolders = new LinkedList();
        Map _uniqueParentFoldersMap = new LinkedHashMap();

        String metadataReturned = ">>>>Got metadata for stored processes ";
        // Items that are not StoredProcessInterface are skipped. Each process is matched against
        // every search folder, and a folder is the search URL minus the postfix length. Example:
        // "/Root/Reports/(StoredProcess)" gives "/Root/Reports/", and
        // "/Root/Reports/Daily(StoredProcess)" starts with it. Because this is a prefix test,
        // processes in subfolders match as well.
        while (it.hasNext()) {
            Object o = it.next();
            if (o instanceof StoredProcessInterface) {
                StoredProcessInterface metadata = (StoredProcessInterface) o;
                metadataReturned += metadata.getName() + ", ";
                String stpPathurl = metadata.getPathUrl().toString();

                for (int i = 0; i < searchUrls.size(); i++) {
                    String searchUrl = searchUrls.get(i).toString();
                    String searchUrlFolder = searchUrl.substring(0,
                            (searchUrl.length() - SP_URL_TYPE_INDICATOR
                                    .length()));

                    if (stpPathurl.startsWith(searchUrlFolder)) {
                        log.debug("searchUrls " + searchUrls
                                + " contains pathUrl " + stpPathurl);

                        // Keyed by name only, so same-named processes from different folders leave
                        // the last one seen in the metadata map.
                        _storedProcsMeta.put(metadata.getName(), metadata);

                        // Worked trace for "/Root/Reports/Daily(StoredProcess)": the folder URL is
                        // "/Root/Reports/(StoredProcess)" and the label is "Reports". The parent
                        // URL is "/Root" and the parent label is "Root".
                        String folderUrl = parseFolderUrl(stpPathurl).trim();
                        String folderLabel = parseFolderLabel(folderUrl).trim();

                        // The first process in a folder creates the folder bean and attaches it to
                        // a parent bean; later processes in that folder only add their metadata. A
                        // process matching two search URLs reaches the else branch on its second
                        // match and is added to its folder a second time.
                        if (!_uniqueFolders.containsKey(folderUrl)) {
                            FolderBean baseFolder = new FolderBean(folderLabel,
                                    folderUrl);
                            // Every process starts in the run list with status "NOT_EXECUTED".
                            baseFolder
                                    .addStoredProcessMetadata(new StoredProcessMetadata(
                                            metadata.getName(), "NOT_EXECUTED"));

                            _uniqueFolders.put(folderUrl, baseFolder);
                            String parentFolderUrl = parseParentFolderUrl(
                                    folderUrl, folderLabel);

                            String parentFolderLabel = parseParentFolderLabel(
                                    parentFolderUrl).trim();

                            // Parent beans are keyed by label, not URL, so two parents with the
                            // same last path segment but different paths share one bean and its
                            // subfolders.
                            if (!_uniqueParentFoldersMap
                                    .containsKey(parentFolderLabel)) {

                                FolderBean parentFolder = new FolderBean(parentFolderLabel, parentFolderUrl);
                                parentFolder.addSubFolder(baseFolder);
                                _uniqueParentFoldersMap.put(parentFolderLabel,parentFolder);
                                _uniqueParentFolders.add(parentFolder);
                            } else {
                                FolderBean parentFolder = (FolderBean) _uniqueParentFoldersMap
                                        .get(parentFolderLabel);
                                parentFolder.addSubFolder(baseFolder);
                            }
                        } else {
                            ((FolderBean) _uniqueFolders.get(folderUrl))
                                    .addStoredProcessMetadata(new StoredProcessMetadata(
                                            metadata.getName(), "NOT_EXECUTED"));
                        }
                    } else {
                        // Logged once for each non-matching search URL, so with several URLs a
                        // process that matched one of them still produces warnings for the others.
                        log
                                .warn("StoredProcessRunList.StoredProcessRunList() searchUrls "
                                        + searchUrls
                                        + " does not contain pathUrl "
                                        + stpPathurl);
                    }
                }
            }
        }

        log.debug(metadataReturned);
        log
                .debug("StoredProcessRunList.StoredProcessRunList() END");
    }

    /**
     * Reads the context stored at login under "loggedInUserContext". A null or destroyed context
     * is only logged and then returned unchanged, so callers such as execute fail later when they
     * dereference it.
     */
    private UserContextInterface getUserContext(HttpSession session) {
        // Uses the user context already stored in the session at login.
        UserContextInterface userContext = (UserContextInterface) session
                .getAttribute("loggedInUserContext");
        log
                .debug("StoredProcessRunList.getUserContext() userContext="
                        + userContext);
        try {
            if (userContext == null || userContext.isDestroyed()) {
                log
                        .error("StoredProcessRunList.getUserContext() userContext is null or destroyed");
            }
        } catch (RemoteException e) {
            log.error(null, e);
            e.printStackTrace();
        }

        log
                .debug("StoredProcessRunList.getUserContext() END userContext="
                        + userContext);

        return userContext;
    }

    /**
     * Passes a null metadata list so that the CreditRiskSession constructor searches every URL
     * itself.
     */
    StoredProcessRunList(CreditRiskSession crSession, List searchUrls)
            throws Exception {
        this(crSession, searchUrls, null);
    }

    // make URL for each searchUrl passed in, and do it for the metadata objects
    // directly passed in.
    private StoredProcessRunList(CreditRiskSession crSession, List searchUrls,
            List spMetaList) throws Exception {
        log.debug("< StoredProcessRunList()");
        String SP_URL_TYPE_INDICATOR = (metaDataProperties != null) ? metaDataProperties
                .getProperty("criskm.storedprocess.search.default.postfix")
                .trim() : "(StoredProcess)";
        ServicesFacade.getInformationService();
        UserContextInterface userContext = getUserContext(crSession);
        _userContext = userContext;
        log.debug("StoredProcessRunList..userContext is " + userContext);
        log.debug("StoredProcessRunList..userContext name is "
                + userContext.getName());
        _searchUrls = searchUrls;
        if (spMetaList == null) {
            spMetaList = new ArrayList();
            for (int i = 0; i < searchUrls.size(); i++) {
                String searchUrl = searchUrls.get(i).toString();
                List infoServSPObjs = null;
                if (infoServSPObjs == null) {
                    PathUrl pathUrl = null;
                    if (searchUrls.get(i) != null) {
                        pathUrl = new PathUrl(searchUrl);
                    }
                    log.debug("About to call SearchMetadataFacade.getStoredProcs with "
                            + pathUrl);
                    infoServSPObjs = SearchMetadataFacade
                            .getStoredProcessesAtLoc(userContext, pathUrl);
                    log.debug("After SMF.getStoredProcs - returned was "
                            + infoServSPObjs);
                }

                spMetaList.addAll(infoServSPObjs);
            }
        }
        Iterator it = spMetaList.iterator();
        _uniqueFolders = new LinkedHashMap();

        _uniqueParentFolders = new LinkedList();
        Map _uniqueParentFoldersMap = new LinkedHashMap();
        String metadataReturned = ">>>>Got metadata for stored processes ";
        while (it.hasNext()) {
            Object o = it.next();
            if (o instanceof StoredProcessInterface) {
                StoredProcessInterface metadata = (StoredProcessInterface) o;
                metadataReturned += metadata.getName() + ", ";
                String stpPathurl = metadata.getPathUrl().toString();

                for (int i = 0; i < searchUrls.size(); i++) {
                    String searchUrl = searchUrls.get(i).toString();
                    String searchUrlFolder = searchUrl.substring(0,
                            (searchUrl.length() - SP_URL_TYPE_INDICATOR
                                    .length()));

                    if (stpPathurl.startsWith(searchUrlFolder)) {
                        log.debug("searchUrls " + searchUrls
                                + " contains pathUrl " + stpPathurl);

                        _storedProcsMeta.put(metadata.getName(), metadata);

                        String folderUrl = parseFolderUrl(stpPathurl).trim();
                        String folderLabel = parseFolderLabel(folderUrl).trim();

                        if (!_uniqueFolders.containsKey(folderUrl)) {
                            FolderBean baseFolder = new FolderBean(folderLabel,
                                    folderUrl);
                            baseFolder
                                    .addStoredProcessMetadata(new StoredProcessMetadata(
                                            metadata.getName(), "NOT_EXECUTED"));

                            _uniqueFolders.put(folderUrl, baseFolder);
                            String parentFolderUrl = parseParentFolderUrl(
                                    folderUrl, folderLabel);

                            String parentFolderLabel = parseParentFolderLabel(
                                    parentFolderUrl).trim();
                            log
                                    .debug("StoredProcessRunList.StoredProcessRunList()  stpPathurl :"
                                            + stpPathurl
                                            + " folderLabel\t:"
                                            + folderLabel
                                            + " folderUrl :"
                                            + folderUrl
                                            + " parentFolderUrl :"
                                            + parentFolderUrl
                                            + " parentFolderLabel :"
                                            + parentFolderLabel);

                            if (!_uniqueParentFoldersMap
                                    .containsKey(parentFolderLabel)) {
                                FolderBean parentFolder = new FolderBean(
                                        parentFolderLabel, parentFolderUrl);
                                parentFolder.addSubFolder(baseFolder);
                                _uniqueParentFoldersMap.put(parentFolderLabel,
                                        parentFolder);
                                _uniqueParentFolders.add(parentFolder);
                            } else {
                                FolderBean parentFolder = (FolderBean) _uniqueParentFoldersMap
                                        .get(parentFolderLabel);
                                parentFolder.addSubFolder(baseFolder);
                            }
                        } else {
                            ((FolderBean) _uniqueFolders.get(folderUrl))
                                    .addStoredProcessMetadata(new StoredProcessMetadata(
                                            metadata.getName(), "NOT_EXECUTED"));
                        }
                    } else {
                        log.debug("searchUrls " + searchUrls
                                + " does not contain pathUrl " + stpPathurl);
                    }
                }
            }
        }

        log.debug(metadataReturned);
        log.debug("> StoredProcessRunList()");

    }

    /**
     * Clones the user at most once per list and caches the clone in _userContext. During
     * construction the field is still null, so every new list gets its own clone, which
     * destroyProcs(CreditRiskSession) later destroys.
     */
    private UserContextInterface getUserContext(CreditRiskSession crSession)
            throws Exception {
        if (_userContext == null) {
            SecurityManager securityManager = crSession.getSecurityManager();
            // use a new user context for the logged in user
            UserContextInterface userContext = cloneUser(securityManager);
            _userContext = userContext;
        }
        return _userContext;
    }

    /**
     * Strips the postfix, keeps everything up to and including the last slash, and re-appends the
     * postfix. Example: "/Root/Reports/Daily(StoredProcess)" gives
     * "/Root/Reports/(StoredProcess)". A path with no slash keeps nothing before the postfix, and
     * a path shorter than the postfix throws StringIndexOutOfBoundsException.
     */
    public static String parseFolderUrl(String pathUrl) {
        String SP_URL_TYPE_INDICATOR = metaDataProperties.getProperty(
                "criskm.storedprocess.search.default.postfix").trim();

        int searchUrlTypelength = SP_URL_TYPE_INDICATOR.length();
        String folderUrl = pathUrl.substring(0, (pathUrl.length()
                - searchUrlTypelength));
        int lastSlash = folderUrl.lastIndexOf("/");
        folderUrl = folderUrl.substring(0, (lastSlash + 1));
        folderUrl = folderUrl + SP_URL_TYPE_INDICATOR;

        return folderUrl;
    }

    /**
     * Expects "/" followed by the postfix at the end and removes both, then returns the text after
     * the last slash. Example: "/Root/Reports/(StoredProcess)" gives "/Root/Reports" and then
     * "Reports".
     */
    public static String parseFolderLabel(String folderUrl) {
        String SP_URL_TYPE_INDICATOR = metaDataProperties.getProperty(
                "criskm.storedprocess.search.default.postfix").trim();

        String folderLabel = folderUrl.substring(0, (folderUrl.length()
                - SP_URL_TYPE_INDICATOR.length() - 1));
        int lastSlash = folderLabel.lastIndexOf("/");
        folderLabel = folderLabel.substring(lastSlash + 1);
        return folderLabel;
    }

    /**
     * Cuts at the last occurrence of the label minus one, which drops the slash before it.
     * Example: "/Root/Reports/(StoredProcess)" with "Reports" has the label at index 6, so the
     * result is the substring up to index 5, "/Root". A label at index 0 gives -1 and throws.
     */
    public static String parseParentFolderUrl(String folderUrl,
            String folderLabel) {
        int lastIndex = folderUrl.lastIndexOf(folderLabel);

        String parentFolderUrl = folderUrl.substring(0, (lastIndex - 1));
        return parentFolderUrl;
    }

    /**
     * Returns the text after the last slash, so "/Root" gives "Root". A URL without a slash is
     * returned whole, and a URL ending in a slash gives an empty label.
     */
    public static String parseParentFolderLabel(String folderUrl) {
        String parentFolderLabel = null;
        int lastIndex = folderUrl.lastIndexOf("/");
        parentFolderLabel = folderUrl.substring((lastIndex + 1));
        return parentFolderLabel;
    }

    /**
     * @return the uniqueParentFolders
     */
    public List getUniqueParentFolders() {
        // Returns the internal list itself, so callers see and share every later change made to
        // it.
        return _uniqueParentFolders;
    }

    public static void clear(HttpSession crSession) throws Exception {
        clear(crSession, false);
    }

    /**
     * Destroys each stored execution result for the user's key, clears the last results, then runs
     * destroy. The session attribute is removed even when destroy skipped the release because a
     * run is in progress; that executing list stays in _theCurrentExecuting, so getFrom can adopt
     * it again.
     */
    public static void clear(HttpSession session, boolean force)
            throws Exception {
        String mapKey = getMapKey(session);
        StoredProcessResultList lastResults = StoredProcessResultList
                .getLastResults(mapKey);
        if (lastResults != null) {
            StoredProcessResultList.SPExecutionInterface[] spResults = lastResults
                    .getExecutionResults();
            if (spResults != null) {
                for (int i = 0; i < spResults.length; i++) {
                    StoredProcessResultList.SPExecutionInterface spResult = spResults[i];
                    if (spResult != null) {
                        spResult.destroy();
                    }
                }
            }
            StoredProcessResultList.setLastResults(mapKey, null);
        }
        destroy(session, force);
        String sessionKey = StoredProcessRunList.class.getName();
        session.removeAttribute(sessionKey);
    }

    public static void clear(CreditRiskSession crSession) throws Exception {
        clear(crSession, false);
    }

    /**
     * Same steps as the HttpSession clear, using the credit-risk session's key and store.
     */
    public static void clear(CreditRiskSession crSession, boolean force)
            throws Exception {
        String mapKey = getMapKey(crSession);
        StoredProcessResultList lastResults = StoredProcessResultList
                .getLastResults(mapKey);
        if (lastResults != null) {
            StoredProcessResultList.SPExecutionInterface[] spResults = lastResults
                    .getExecutionResults();
            if (spResults != null) {
                for (int i = 0; i < spResults.length; i++) {
                    StoredProcessResultList.SPExecutionInterface spResult = spResults[i];
                    if (spResult != null) {
                        spResult.destroy();
                    }
                }
            }
            StoredProcessResultList.setLastResults(mapKey, null);
        }
        destroy(crSession, force);
        String sessionKey = StoredProcessRunList.class.getName();
        crSession.remove(sessionKey);
    }

    public static void destroy(HttpSession crSession) throws Exception {
        destroy(crSession, false);
    }

    /**
     * Marks the list inactive first, so that a thread still running releases the services itself
     * when it ends. With force, or when nothing is executing, it releases them now and drops the
     * executing entry. It leaves the session attribute in place, which is why clear removes it
     * separately.
     */
    public static void destroy(HttpSession session, boolean force)
            throws Exception {
        log.debug("StoredProcessRunList.destroy() START");
        String sessionKey = StoredProcessRunList.class.getName();
        StoredProcessRunList procs = (StoredProcessRunList) session
                .getAttribute(sessionKey);
        if (procs != null) {
            procs._inActiveSession = false;
            if (force || !isExecuting(session)) {
                log
                        .debug("StoredProcessRunList.destroy() DestroyProcs will be invoked");
                procs.destroyProcs(session);
                String mapKey = getMapKey(session);
                if (mapKey != null) {
                    _theCurrentExecuting.remove(mapKey);
                }
            }
        }
    }

    public static void destroy(CreditRiskSession crSession) throws Exception {
        destroy(crSession, false);
    }

    /**
     * CreditRiskSession counterpart; its destroyProcs also unlocks the field lock and destroys the
     * cloned user context.
     */
    public static void destroy(CreditRiskSession crSession, boolean force)
            throws Exception {
        String sessionKey = StoredProcessRunList.class.getName();
        StoredProcessRunList procs = (StoredProcessRunList) crSession
                .get(sessionKey);
        if (procs != null) {
            procs._inActiveSession = false;
            if (force || !isExecuting(crSession)) {
                procs.destroyProcs(crSession);
                String mapKey = getMapKey(crSession);
                if (mapKey != null) {
                    _theCurrentExecuting.remove(mapKey);
                }
            }
        }
    }

    @Deprecated
    static String getMapKey(HttpServletRequest request) throws Exception {
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        return getMapKey(crSession);
    }

    @Deprecated
    static String getMapKey(CreditRiskSession crSession) throws Exception {
        String uid = crSession.getSecurityManager().getLoggedInUserName();
        String mapKey = StoredProcessResultList.SPExecutionInterface.class
                .getName()
                + ":" + uid;
        return mapKey;
    }

    static String getMapKey(HttpSession session) throws Exception {
        // The user name comes from the "loggedInUserName" attribute. Sessions lacking it all map
        // to the same key ending in ":null" and so see one another's executions and results.
        String uid = (String) session
                .getAttribute("loggedInUserName");
        String mapKey = StoredProcessResultList.SPExecutionInterface.class
                .getName()
                + ":" + uid;
        return mapKey;
    }

    /**
     * Looks up the results that execute published for this user, which may belong to a run that is
     * still in progress.
     */
    public static StoredProcessResultList getLastResults(
            HttpServletRequest request) throws Exception {
        String mapKey = getMapKey(request);
        return StoredProcessResultList.getLastResults(mapKey);
    }

    public static boolean isExecuting(HttpServletRequest request)
            throws Exception {
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        return isExecuting(crSession);
    }

    /**
     * True from the moment execute registers the list, just before the thread starts, until the
     * thread's finally block or destroy removes the entry.
     */
    public static boolean isExecuting(HttpSession session) throws Exception {
        String mapKey = getMapKey(session);
        return (_theCurrentExecuting.get(mapKey) != null);
    }

    public static boolean isExecuting(CreditRiskSession crSession)
            throws Exception {
        String mapKey = getMapKey(crSession);
        return (_theCurrentExecuting.get(mapKey) != null);
    }

    /**
     * Fills the selected model with _selectedProcs in order and the unselected model with every
     * other known name in hash-map order. contains compares with equals, so a selected name that
     * differs in case from the metadata name also appears as unselected.
     */
    public void synchronizeWith(DefaultListModel unselectedProcs,
            DefaultListModel selectedProcs) {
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

    public String[] getSelectedProcs() {
        return _selectedProcs;
    }

    /**
     * Reallocates the parameter array with null slots, so any earlier setParamsFor values are lost
     * and must be set again for the new selection. A null argument throws.
     */
    public void setSelectedProcs(String[] selectedProcs) {
        _selectedProcs = selectedProcs;
        _selectedProcsParams = new Map[selectedProcs.length];
    }

    /**
     * Returns null until setParamsFor has filled the slot; an index outside the current selection
     * throws ArrayIndexOutOfBoundsException.
     */
    public Map getParamsFor(int selectedProcIndex) {
        return _selectedProcsParams[selectedProcIndex];
    }

    /**
     * Matches names after trimming and ignoring case, and the first match wins. Null is returned
     * both for an unknown name and for a selected name with no parameters. A null procName, or a
     * null entry in the selection, throws.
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
     * Must follow setSelectedProcs for the same selection. The map is stored by reference, and the
     * execute thread reads it later when it runs the process at that index.
     */
    public void setParamsFor(int selectedProcIndex, Map paramNamesToValues) {
        _selectedProcsParams[selectedProcIndex] = paramNamesToValues;
    }

    private Map getStoredProcs() {
        return _storedProcs;
    }

    public Map getStoredProcsMeta() {
        return _storedProcsMeta;
    }

    /**
     * Builds a new service object from the named metadata with default options on every call and
     * stores it under the name, replacing any earlier entry. destroyProcs therefore only reaches
     * the latest object for each name.
     */
    public StoredProcess2Interface getRealStoredProcessForPrompts(
            String storedProcName) throws Exception {
        log
                .debug("StoredProcessRunList.getRealStoredProcessForPrompts() stored process name = "
                        + storedProcName);

        StoredProcessInterface metadata = (StoredProcessInterface) _storedProcsMeta
                .get(storedProcName);
        if (metadata == null) {
            log
                    .error("StoredProcessRunList.getRealStoredProcessForPrompts() metadata is null for given storedProcname "
                            + storedProcName);
            // The error text is formatted from the bundle returned by Config.getRB with the
            // process name.
            throw new IllegalArgumentException(RbUtil.getString(Config.getRB(),
                    "errors.process.no.metadata.found.fmt", storedProcName));
        }
        StoredProcessOptions options = new StoredProcessOptions();
        StoredProcess2Interface storedProcess2 = (StoredProcess2Interface) metadata
                .newServiceObject(options);
        _storedProcs.put(storedProcName, storedProcess2);
        log.debug("> getRealStoredProcess()");
        return storedProcess2;
    }

    /**
     * Same as the one-argument variant, but the error text comes from the session's
     * "resourceBundle" attribute. The HttpSession execute thread uses this variant.
     */
    public StoredProcess2Interface getRealStoredProcessForPrompts(
            String storedProcName, HttpSession session) throws Exception {
        ResourceBundle resourceBundle = (ResourceBundle) session
                .getAttribute("resourceBundle");

        log
                .debug("StoredProcessRunList.getRealStoredProcessForPrompts() stored process name = "
                        + storedProcName + " resourceBundle=" + resourceBundle);

        StoredProcessInterface metadata = (StoredProcessInterface) _storedProcsMeta
                .get(storedProcName);
        if (metadata == null) {
            log
                    .error("StoredProcessRunList.getRealStoredProcessForPrompts() metadata is null for given storedProcname "
                            + storedProcName);
            throw new IllegalArgumentException(RbUtil.getString(resourceBundle,
                    "errors.process.no.metadata.found.fmt", storedProcName));
        }

        StoredProcessOptions options = new StoredProcessOptions();
        StoredProcess2Interface storedProcess2 = (StoredProcess2Interface) metadata
                .newServiceObject(options);
        _storedProcs.put(storedProcName, storedProcess2);
        log
                .debug("StoredProcessRunList.getRealStoredProcessForPrompts() END");
        return storedProcess2;
    }

    /**
     * Looks up a PromptPropertiesPanel kept by ComponentSessionManager under the given name and
     * returns the prompt values from its model, or null when no panel is stored. execute passes
     * the process name with spaces turned into underscores.
     */
    public PromptValuesInterface checkForPrompts(HttpSession session, String currentProcName) {

        PromptValuesInterface values = null;
        if ((ComponentSessionManager.getSessionManager(session).get(currentProcName)) != null) {

            PromptPropertiesPanel panel = (PromptPropertiesPanel) ComponentSessionManager.getSessionManager(session)
                    .get(currentProcName);
            DefaultPromptPropertiesPanelModel panelModel = (DefaultPromptPropertiesPanelModel) panel.getPanelModel();
            values = panelModel.getDynamicPromptValueContext().getPromptValues();

        }

        return values;
    }

    /**
     * Logs the user in again through the user service, using the principal and credential of the
     * identity for the metadata domain. It then copies the original locale onto the new profile
     * and attaches a session context if none came with it. The locale is read before portalUser is
     * reassigned, because afterwards the variable refers to the new user.
     */
    private UserContextInterface cloneUser(SecurityManager secMan)
            throws Exception {
        UserContextInterface portalUser = secMan.getLoggedInUser();
        Locale locale = portalUser.getLocale();

        String domain = Config.getMetadataDomain();
        UserIdentityInterface identity = portalUser.getIdentityByDomain(domain);
        String userID = identity.getPrincipal().toString();
        String password = identity.getCredential().toString();
        UserServiceInterface userService = ServicesFacade.getUserService();
        userService.setGroupLoginEnabled(true);
        portalUser = userService.newUser(userID, password, domain);

        GlobalProfileInterface gpi = (GlobalProfileInterface) portalUser
                .getProfile();
        gpi.setLocale(locale);

        if (portalUser.getSessionContext() == null)
        {
            SessionContextInterface sessCont2 = Config
                    .getSessionServiceInterface().newSessionContext(portalUser);
            portalUser.setSessionContext(sessCont2);
        }

        return portalUser;
    }

    /**
     * Destroys each service object, logging any failure per object and moving on. It then unlocks
     * the token kept in the "_sessionLock" session attribute. Unlike the CreditRiskSession
     * variant, it leaves the login user context alive and does not clear _storedProcs.
     */
    void destroyProcs(HttpSession session) {
        log.debug("StoredProcessRunList.destroyProcs() START");

        Iterator procs = _storedProcs.values().iterator();
        while (procs.hasNext()) {
            try {
                StoredProcess2Interface proc = (StoredProcess2Interface) procs.next();
                log.debug("StoredProcessRunList.destroyProcs() destroying proc=" + proc);
                proc.destroy();
            } catch (Throwable thr) {
                log.error(thr, thr);
            }
        }
        try {
            SessionContextInterface sharedSession = _userContext.getSessionContext();
            log.debug("StoredProcessRunList.destroyProcs()about to unlock lock "+ _sessionLock + " on session " + sharedSession);
            if (sharedSession != null) {
                sharedSession.unlock(session.getAttribute("_sessionLock"));
            }
        } catch (Throwable exc) {
            log.error("StoredProcessRunList.destroyProcs() exception message exc="+ exc.getMessage());
        }

        log.debug("StoredProcessRunList.destroyProcs() END");
    }

    /**
     * Destroys the service objects, unlocks the token kept in _sessionLock, then destroys the
     * cloned user context. Each stage has its own catch, so a failure in one stage does not stop
     * the next.
     */
    void destroyProcs(CreditRiskSession crSession) {
        log.debug(">>>>>>>>Entering destroyProcs");

        Iterator procs = _storedProcs.values().iterator();
        while (procs.hasNext()) {
            try {
                StoredProcess2Interface proc = (StoredProcess2Interface) procs
                        .next();
                proc.destroy();
            } catch (Throwable thr) {
                log.error(thr, thr);
            }
        }
        try {
            SessionContextInterface sharedSession = _userContext
                    .getSessionContext();
            log.debug("about to unlock lock " + _sessionLock + " on session "
                    + sharedSession);

            if (sharedSession != null) {
                sharedSession.unlock(_sessionLock);
            }
        } catch (Throwable exc) {
            log.error(exc, exc);
        }

        try {
            log.debug("about to destroy user context _userContext="
                    + _userContext);
            if (_userContext != null) {
                _userContext.destroy();
            }
            log
                    .debug("StoredProcessRunList.destroyProcs() After destroying uc value of _userContext is "
                            + _userContext);
        } catch (Throwable thr) {
            log.error(thr, thr);
        }
        log.debug("<<<<<<<<Exiting destroyProcs");

    }

    /**
     * Null or blank passwords and already-encoded passwords are returned unchanged. Any other
     * password is encoded with the fixed first argument shown, and an encoding failure falls back
     * to the plain value.
     */
    private String encodePassword(String password) {
        if (password == null || password.trim().length() == 0) {
            return password;
        }

        if (SasPasswordString.isEncoded(password)) {
            return password;
        }

        String encodedPassword = null;

        try {
            encodedPassword = SasPasswordString.encode("sas002", password);
        } catch (SasPasswordEncodingException ex) {
            // fall back to the plain password
            encodedPassword = password;
        }

        return encodedPassword;
    }

    /**
     * Runs the selected stored processes on a background thread and records
     * their results as the last results for the logged in user.
     *
     * @param request
     * @param session
     * @throws Exception
     */
    public void execute(HttpServletRequest request, HttpSession session)
            throws Exception {
        log
                .debug("StoredProcessRunList.execute(request,session) START _sessionLock"
                        + _sessionLock);
        // This may be null when the request has no session; it is only used for the prompt-panel
        // lookup inside the thread.
        final HttpSession httpSession = request.getSession(false);
        final ResourceBundle rb = (ResourceBundle) session.getAttribute("resourceBundle");
        log.debug("StoredProcessRunList.execute()rb=" + rb);
        UserContextInterface userContext = null;

        if (_userContext == null) {
            this._userContext = getUserContext(session);
        }
        userContext = _userContext;
        // Each private credential is cast to PFSCredential and encoded, and the last one iterated
        // supplies the password. With no credentials the value stays null and is still passed as
        // CRISK_PASSWORD.
        Set set = userContext.getPrivateCredentials();
        Iterator itr = set.iterator();
        String pwd =null;
        while (itr.hasNext()) {
            PFSCredential pfscred = (PFSCredential) itr.next();
            pwd = encodePassword(pfscred.getPassword());
        }
        final String password = pwd;

        final SessionContextInterface sharedSessionContext = userContext
                .getSessionContext();
        log.debug("StoredProcessRunList.execute: sharedSessionContext is "+ sharedSessionContext);

        // Created before the thread so that it can be published as the user's last results at
        // once; the thread then fills its entries by index.
        final StoredProcessResultList results = new StoredProcessResultList(this, _selectedProcs, request, session);

        boolean alertPortal = false;
        String alertStr = request.getParameter("alerts");
        log.debug("StoredProcessRunList.execute() alertStr="	+ alertStr);
        // Alerts are on only for "true", ignoring case and surrounding spaces; any other value or
        // a missing parameter turns them off.
        if ((alertStr != null) && (alertStr.trim().equalsIgnoreCase("true"))) {
            alertPortal = true;
        }
        final boolean alerts = alertPortal;

        log.debug("StoredProcessRunList.execute() Set thread now ");

        // The thread locks the shared session context, runs each selected process in order, and
        // records each result by index. On any throwable it records the error at the current index
        // and skips the remaining processes. Its finally block always unlocks, releases services
        // if the list has left the session, and removes the executing entry.
        Thread t = new Thread() {
            public void run() {
                log.debug("StoredProcessRunList.execute()>>>>>>>>>>>Entering execute stored proc thread run");
                String mapKey = null;
                int i = 0;
                try {
                    mapKey = getMapKey(session);
                    String sessionId = null;

                    log.debug("StoredProcessRunList.execute(...) about to lock "+ sharedSessionContext +" on application "	+ StoredProcessRunList.class.getName());
                    try {
                    	// The lock token is kept in the session so that the finally block and
                    	// destroyProcs(session) can unlock it. A failure to lock is rethrown into
                    	// the outer catch, which records it against index 0.
                    	session.setAttribute("_sessionLock", sharedSessionContext.lock(StoredProcessRunList.class.getName()));
                    } catch (Exception e) {
                    log.error("StoredProcessRunList.execute exception while getting lock message="+ e.getMessage());
                    e.printStackTrace();
                    throw e;
                     }
                    log.debug("StoredProcessRunList.execute(...) got session lock ");

                    // Runs the processes one at a time: each is started, waited on, and recorded
                    // before the next begins, so the total time can reach the selection size times
                    // the maximum runtime.
                    for (i = 0; i < _selectedProcs.length; i++) {
                        StoredProcess2Interface storedProcess = null;

                        storedProcess = getRealStoredProcessForPrompts(
                                _selectedProcs[i], session);
                        StoredProcessResultList.SPExecutionInterface spei = null;
                        if (storedProcess != null) {

                            // apply any prompt values entered for this stored process
                            PromptValuesInterface values = checkForPrompts(httpSession, _selectedProcs[i].replaceAll(" ", "_"));

                            storedProcess.setParameterValues(values);
                            results.adjustLogFile(values, i, session);

                            // Re-read for each process and given in minutes. A missing or
                            // non-numeric value makes parseLong throw NumberFormatException, and
                            // 60 is kept. Example: 60 minutes gives waitForCompletion(60 * 60 *
                            // 1000) = 3,600,000 ms.
                            String maxMinStr = metaDataProperties.getProperty("criskm.storedprocess.max.runtime");
                            long maxMinutes = 60;
                            try {
                                maxMinutes = Long.parseLong(maxMinStr);
                            } catch (java.lang.NumberFormatException nfe) {
                                log.error("Got NumberFormatException using default of 60");
                                log.error("StoredProcessRunList.execute(...).new Thread() {...}.run() exception message="
                                        + nfe.getMessage());
                            }

                            log.debug("About to execute stored process "+ storedProcess.getName()+ " and alerts is "+ alerts);
                            // Applied after the prompt values: first the fixed flags, password,
                            // config set and formatted user name, then any per-index parameters
                            // from _selectedProcsParams.
                            storedProcess.setParameterValue("running_from_credit_risk_studio", "YES");
                            storedProcess.setParameterValue("CRISK_PASSWORD",password);
                            String selectedConfigSet = (String) session.getAttribute("wizUserOptsConfigSet");
                            storedProcess.setParameterValue("CONFIG_SET",selectedConfigSet);
                            String userName = (String) session.getAttribute("loggedInUserName");
                            userName = SetupAnalyst.formatUserName(userName);
                            storedProcess.setParameterValue("_SCANNED_USERNAME",userName);

                            log.debug(("StoredProcessRunList.execute() : SAFE_USERNAME="
                                    + userName
                                    + " CONFIG_SET "
                                    + selectedConfigSet
                                    + " ; _selectedProcsParams="
                                    + _selectedProcsParams));
                            // if there are any passed in parameters to add on
                            // to the stored process call, do so as well
                            if (_selectedProcsParams != null) {

                                // The index check covers a selection longer than its parameter
                                // array; setSelectedProcs normally keeps the two equal.
                                int seletedProcParamsSize = (_selectedProcsParams != null) ? _selectedProcsParams.length : 0;
                                if (i < seletedProcParamsSize) {

                                    Map parameters = _selectedProcsParams[i];
                                    if (parameters != null && parameters.size() > 0) {

                                        Iterator itr = parameters.keySet().iterator();
                                        while (itr.hasNext()) {
                                            String str = itr.next().toString();
                                            Object object = parameters.get(str);
                                            log.debug("StoredProcessRunList.execute(...) str="
                                                    + str + ", object="
                                                    + object);
                                            storedProcess.setParameterValue(
                                                    str, object);
                                        }
                                    }
                                }

                            }

                            // Starts the run asynchronously with no listener and a null session
                            // id, then blocks this worker thread until it completes or the wait
                            // ends.
                            boolean synchronous = false;
                            Execution2Interface ei = storedProcess.execute(synchronous,
                                    (ExecutionStatusListener2Interface) null, alerts, sessionId);

                            ei.waitForCompletion(maxMinutes * 60 * 1000);
                            int executionStatus = ei.getStatus();

                            log.debug("StoredProcessRunList.execute(...)."
                                            + "Status is "
                                            + executionStatus
                                            + ", Note that "
                                            + 3
                                            + " is completed without exception");

                            // Status 1 is reported as a timed-out run: the result holds code 4 and
                            // a single exception whose message is built from the timed-out message
                            // key, the minute limit and the process name.
                            if (executionStatus == 1) {
                                Exception ee = new Exception(RbUtil.getString(rb,"errors.scenario.timedout.fmt.txt",
                                		maxMinutes,storedProcess.getName()));

                                Exception[] excepts = { ee };

                                spei = new StoredProcessResultList.SPExecutionInterface(
                                        4, excepts);
                            } else {
                                log.debug("StoredProcessRunList.execute(...)."
                                                + "Destroying Execution2Interface ");

                                // The prefix has the form "<user>_criskm<i>_", so user "u1" at
                                // index 2 gives "u1_criskm2_". The result object is built from ei
                                // before ei is destroyed, so it must take whatever it needs from
                                // the execution at construction.
                                String prefix = (String) session.getAttribute("loggedInUserName")
                                		+ "_"	+ "criskm" + i + "_";

                                spei = new StoredProcessResultList.SPExecutionInterface(ei, _userContext, prefix);
                                log.debug("StoredProcessRunList.execute(...).new Thread() {...}.run() "
                                                + "About to destroy Execution2Interface" + ei);

                                ei.destroy();
                            }

                            results.setExecutionResult(i, spei);
                        }
                    }
                } catch (Throwable thr) {
                    // Results already recorded for earlier indices are kept; only the current
                    // index gets the error. The return still runs the finally block.
                    results.setExecutionError(i, thr);

                    log.error(thr, thr);
                    log.error("StoredProcessRunList.execute(...).new Thread() {...}.run() exception message=" + thr.getMessage());
                    return;
                } finally {
                    try {
                        log.debug("StoredProcessRunList.execute(...).unlocking "
                                        + "sharedSessionContext="
                                        + sharedSessionContext
                                        + " if not null then unlock");

                        if (sharedSessionContext != null) {
                            // release the lock that was stored in the session
                            sharedSessionContext.unlock(session.getAttribute("_sessionLock"));

                        }

                    } catch (Throwable exc) {
                        log.error(exc, exc);
                    }

                    try {
                        log.debug("At end of execute thread - _inActiveSession is "	+ _inActiveSession);
                        // When destroy ran during the run and marked the list inactive, the thread
                        // releases the service objects itself once the run ends.
                        if (!_inActiveSession) {
                            destroyProcs(session);

                        }

                    } catch (Throwable exc) {
                        log.error(exc, exc);
                    }
                    if (mapKey != null) {
                        // Removing the entry ends isExecuting for this user and lets getFrom build
                        // a fresh list on the next call.
                        _theCurrentExecuting.remove(mapKey);
                    }
                    log.debug("StoredProcessRunList.execute(...)."	+ " Exiting execute stored proc thread run");
                }
            }
        };
        // Runs before the thread starts. It destroys the previous results for this user, publishes
        // the new results with their start time, and registers this list as executing. Because the
        // put happens before t.start, the thread's final removal cannot come before it.
        String mapKey = getMapKey(session);
        log.debug("StoredProcessRunList.execute() mapKey=" + mapKey);
        StoredProcessResultList oldResults = StoredProcessResultList.getLastResults(mapKey);
        StoredProcessResultList.SPExecutionInterface[] spResultsOld = null;
        if (oldResults != null) {
            spResultsOld = oldResults.getExecutionResults();
        }
        if (spResultsOld != null) {
            for (int i = 0; i < spResultsOld.length; i++) {
                StoredProcessResultList.SPExecutionInterface spResultOld = spResultsOld[i];
                if (spResultOld != null) {
                    spResultOld.destroy();
                }
            }
        }
        results.setExecutionStartTime(new Date());
        StoredProcessResultList.setLastResults(mapKey, results);
        _theCurrentExecuting.put(mapKey, this);
        log.debug("StoredProcessRunList.execute() Starting thread now");
        t.start();

    }

    /**
     * Older variant working on the CreditRiskSession.
     *
     * @param request
     * @throws Exception
     */
    public void execute(HttpServletRequest request) throws Exception {
        // Differs from the HttpSession execute: it uses _userContext without loading it lazily,
        // stores the lock in the _sessionLock field, reads the runtime limit from Config, and
        // takes CONFIG_SET from the user options manager. It does not pass a user name parameter,
        // and results are built without the session.
        log
                .warn("StoredProcessRunList.execute() START--Shouldnt be invoked in refactored code");
        final HttpSession httpSession = request.getSession(false);
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        final ResourceBundle rb = crSession.getRB();
        UserContextInterface userContext = null;

        userContext = _userContext;

        Set set = userContext.getPrivateCredentials();
        Iterator itr = set.iterator();
        String pwd =null;
        while (itr.hasNext()) {
            PFSCredential pfscred = (PFSCredential) itr.next();
            pwd = encodePassword(pfscred.getPassword());
        }
        final String password = pwd;

        final SessionContextInterface sharedSession = userContext
                .getSessionContext();
        log.debug("********execute: SessionContext is " + sharedSession);

        final StoredProcessResultList results = new StoredProcessResultList(
                this, _selectedProcs, request);

        boolean alertPortal = false;
        String alertStr = request.getParameter("alerts");
        if ((alertStr != null) && (alertStr.trim().equalsIgnoreCase("true"))) {
            alertPortal = true;
        }
        final boolean alerts = alertPortal;

        Thread t = new Thread() {
            public void run() {
                log
                        .debug(">>>>>>>>>>>Entering execute stored proc thread run");
                String mapKey = null;
                int i = 0;
                try {
                    mapKey = getMapKey(crSession);
                    String sessionId = null;

                    // Stored in the field so that destroyProcs(crSession) and the finally block
                    // below unlock the same token.
                    _sessionLock = sharedSession.lock(StoredProcessRunList.class
                            .getName());
                    log.debug("got session lock " + _sessionLock + " on session " + sharedSession);

                    for (i = 0; i < _selectedProcs.length; i++) {
                        StoredProcess2Interface storedProcess2 = null;

                        storedProcess2 = getRealStoredProcessForPrompts(
                                _selectedProcs[i]);
                        StoredProcessResultList.SPExecutionInterface spei = null;
                        if (storedProcess2 != null) {

                            // apply any prompt values entered for this stored process
                            PromptValuesInterface values = checkForPrompts(httpSession,_selectedProcs[i].replaceAll(" ", "_"));
                            storedProcess2.setParameterValues(values);
                            results.adjustLogFile(values, i, crSession);

                            // Unlike the HttpSession thread, the limit is read from Config; a
                            // missing or invalid value again leaves 60 minutes.
                            String maxMinStr = Config
                                    .get("criskm.storedprocess.max.runtime");
                            long maxMinutes = 60;
                            try {
                                maxMinutes = Long.parseLong(maxMinStr);
                            } catch (java.lang.NumberFormatException nfe) {
                                log
                                        .error("Got NumberFormatException parsing criskm.storedprocess.max.runtime property in metadata - using default of 60");
                                log.error(nfe, nfe);
                            }

                            log.debug("About to execute stored process "
                                    + storedProcess2.getName()
                                    + " and alerts is " + alerts);
                            storedProcess2.setParameterValue(
                                    "running_from_credit_risk_studio", "YES");
                            storedProcess2.setParameterValue("CRISK_PASSWORD",
                                    password);
                            log
                                    .debug(("StoredProcessRunList.execute() : CONFIG_SET " + crSession
                                                            .getUserOptionsManager()
                                                            .getConfigSetSelected()));
                            storedProcess2.setParameterValue("CONFIG_SET",
                                    crSession.getUserOptionsManager()
                                            .getConfigSetSelected());

                            // if there are any passed in parameters to add on
                            // to the stored process call, do so as well
                            if (_selectedProcsParams != null) {

                                if (i < _selectedProcsParams.length) {
                                    Map parameters = _selectedProcsParams[i];
                                    if (parameters != null
                                            && parameters.size() > 0) {
                                        Iterator itr = parameters.keySet().iterator();

                                        for (; itr.hasNext();) {
                                            String str = itr.next().toString();
                                            Object object = parameters.get(str);
                                            storedProcess2.setParameterValue(str, object);
                                        }
                                    }
                                }
                        }

                            boolean synchronous = false;

                            Execution2Interface ei = storedProcess2.execute(synchronous,
                                    (ExecutionStatusListener2Interface) null, alerts, sessionId);

                            ei.waitForCompletion(maxMinutes * 60 * 1000);

                            int executionStatus = ei.getStatus();

                            if (executionStatus == 1) {
                                Exception ee = new Exception(
                                        RbUtil.getString(rb,"errors.scenario.timedout.fmt.txt",
                                                maxMinutes,
                                                storedProcess2.getName()));

                                Exception[] excepts = { ee };

                                spei = new StoredProcessResultList.SPExecutionInterface(
                                        4,
                                        excepts);
                            } else {
                                // Same prefix format as the HttpSession path, with the user name
                                // taken from the security manager instead of the session
                                // attribute.
                                String prefix = crSession.getSecurityManager().getLoggedInUserName() + "_" + "criskm" + i + "_";

                                spei = new StoredProcessResultList.SPExecutionInterface(
                                        ei, _userContext, prefix);
                                log.debug("About to destroy " + ei);
                                ei.destroy();
                            }
                            results.setExecutionResult(i, spei);
                        }
                    }
                } catch (Throwable thr) {
                    results.setExecutionError(i, thr);

                    log.error(thr, thr);
                    return;
                } finally {
                    try {
                        if (sharedSession != null) {
                            sharedSession.unlock(_sessionLock);
                        }
                    } catch (Throwable exc) {
                        log.error(exc, exc);
                    }

                    try {
                        log.debug("At end of execute thread - _inActiveSession is "
                                + _inActiveSession);
                        if (!_inActiveSession) {
                            destroyProcs(crSession);
                        }
                    } catch (Throwable exc) {
                        log.error(exc, exc);
                    }
                    if (mapKey != null) {
                        _theCurrentExecuting.remove(mapKey);
                    }
                    log.debug("<<<<<<<<<<Exiting execute stored proc thread run");
                }
            }
        };
        // Uses the request-based key, which resolves through the credit-risk session to the same
        // key the thread later removes.
        String mapKey = getMapKey(request);
        StoredProcessResultList oldResults = StoredProcessResultList
                .getLastResults(mapKey);
        StoredProcessResultList.SPExecutionInterface[] spResultsOld = null;
        if (oldResults != null) {
            spResultsOld = oldResults.getExecutionResults();
        }
        if (spResultsOld != null) {
            for (int i = 0; i < spResultsOld.length; i++) {
                StoredProcessResultList.SPExecutionInterface spResultOld = spResultsOld[i];
                if (spResultOld != null)
                    spResultOld.destroy();
            }
        }
        results.setExecutionStartTime(new Date());
        StoredProcessResultList.setLastResults(mapKey, results);
        _theCurrentExecuting.put(mapKey, this);
        t.start();
    }

    /**
     * Accepts any prompt values; no check is made here.
     */
    public boolean validatePromptValues() {
        return true;
    }

    /**
     * Only the first non-null call takes effect. Later calls, even with different properties, are
     * ignored for every session because the field is static.
     */
    public static void setMetaDataProperties(Properties prop) {
        log.debug("StoredProcessRunList.setMetaDataProperties() START");
        if (metaDataProperties == null) {
            metaDataProperties = prop;
        }
    }

}
