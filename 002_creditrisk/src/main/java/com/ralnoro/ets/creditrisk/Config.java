/*
 * Holds the application's configuration in one static Properties store and answers key lookups
 * from it, alongside key-name constants, resource-bundle access, a URL-to-label map and a choice
 * between remote and local session service. The store is filled from several sources:
 * setEnvironmentProperties seeds it once, setMetaDataProperties collects values in a separate map,
 * and instance() merges the JPS properties and then those collected values over it, so for a
 * shared key the metadata value wins. get merges through instance() only while propertiesLoaded is
 * false, whereas getStartsWith and keysStartingWith merge again on every call. A separate path
 * connects to a metadata server, picks a repository by name and copies software-component
 * properties and note lines into the same store.
 */
package com.ralnoro.ets.creditrisk;

import com.ralnoro.ets.creditrisk.util.RbUtil;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdOMIUtil;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * Central access to the application's configuration properties, gathered from
 * the JPS properties, the metadata properties and the environment properties.</p>
 * <p>
 * Each key constant below names a property as it is looked up by
 * {@link #get(String)}.</p>
 */
public class Config {

    // utility strings
    // ----------------------------------
    public static final String JDBC_DRIVER = "criskm.jdbc.driver";
    /**
     * Key names are passed to get exactly as written; some carry the criskm. prefix and others do
     * not, so a key must match its stored name character for character.
     */
    public static final String JDBC_DATABASE = "criskm.jdbc.database";
    public static final String INIT_STATEMENT = "init.statement";
    /**
     * Used as a prefix rather than a single key: getBatchSasInitProgs returns the value of every
     * key that starts with it.
     */
    public static final String SAS_BATCH_INIT_PROG = "sas.batch.prog.init";
    public static final String SAS_BATCH_PROG_DIR = "criskm.sas.batch.prog.dir";
    public static final String SAS_BATCH_PROG_NUM = "sas.batch.prog.num";
    /**
     * Also used as a prefix, by getBatchSasMacros.
     */
    public static final String SAS_BATCH_MACROS = "criskm.sas.batch.macros";
    /**
     * These three keys share the prefix criskm.batchrun.check.libname, which getCheckLibNames
     * scans, so their values appear in its result.
     */
    public static final String SAS_BATCH_CHECK_RESULTS = "criskm.batchrun.check.libname.results";
    public static final String SAS_BATCH_CHECK_DATAMART = "criskm.batchrun.check.libname.datamart";
    public static final String SAS_BATCH_CHECK_REPORTMART = "criskm.batchrun.check.libname.reportmart";
    public static final String LIB_NAME = "sas.conn.lib.name";
    public static final String LIB_ROOT = "sas.conn.lib.root";
    public static final String LIB_PATHSEP = "criskm.lib.pathsep";
    public static final String LIB_GROUPS_LOC = "criskm.lib.groups.location";
    public static final String LIB_USRPREFS_LOC = "criskm.lib.usrprefs.location";
    public static final String LIB_DATAMART_LOC = "lib.datamart.location";
    public static final String LIB_TEMPLATE_USR_LOC = "criskm.lib.template.usr.location";
    public static final String LIB_TEMPLATE_USRPREFS_LOC = "criskm.lib.template.usrprefs.location";
    public static final String LIB_TEMPLATE_GRP_LOC = "criskm.lib.template.grp.location";
    public static final String LIB_MASTER_LOC = "criskm.lib.master.location";
    /**
     * Read through get by getServerConnection, but getIOMHost reads it straight from
     * metaDataProperties instead.
     */
    public static final String OMR_HOST = "omr_host";
    public static final String IOM_PORT = "criskm.iom.port";
    public static final String OMR_USER = "omr_user";
    public static final String OMR_PASSWORD = "omr_password";
    public static final String OMR_PORT = "omr_port";
    public static final String IOM_CHUNKSIZE = "criskm.iom.chunksize";
    public static final String SCENARIO_IMV_DIRNAME = "criskm.scenario.imv.dirname";
    public static final String RPTMART_CONFIG_DIRNAME = "criskm.rptmart.config.dirname";
    public static final String SAS_AUTOEXEC = "criskm.sas.autoexec";
    public static final String OMR_REPOSITORY = "omr_repository";
    public static final String LOCATION = "location";
    public static final String LIBNAME = "libname";
    /**
     * Suffix for per-repository keys; getRepositoryOnloadPath builds repName.usrMode.onload.path
     * from it.
     */
    public static final String ONLOADPATH = "onload.path";
    public static final String ONLOADFILE = "onload.file";
    public static final String SCENARIO_GEN_ENV = "criskm.scenario.gen.env";
    public static final String STORED_PROC_UPDATE_ENTITY = "criskm.stored.proc.update.entity";
    public static final String STORED_PROC_UPDATE_USER = "criskm.stored.proc.update.user";
    public static final String SAS_BATCH_ODS_LOAD = "criskm.sas.batch.ods.load";
    public static final String CALCULATION_CONFIG_DATASET = "project_info";
    public static final String SERVER_CONTEXT_NAME = "criskm.server.context.name";
    public static final String CRISKM_RELEASE_NUMBER = "criskm.configobj.version";
    /**
     * Key whose value readObject copies into MidTier12Byte; as a required get, it throws if the
     * key is absent.
     */
    public final static String CRISKM_12BYTE = "12byte";
    /**
     * Holds "criskm" until readObject overwrites it with the 12byte property.
     */
    public static String MidTier12Byte = "criskm";
    // log
    // ----------------------------------
    private static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(
            Config.class);
    // internal
    // ----------------------------------
    private static Properties theProp = null;
    
	/**
	 * Maps URL paths or query strings to label keys; it stays null until setUrlMap runs, so getUrl
	 * and getLabelKey need that call first.
	 */
	private static Map urlBiMap = null;

    // Metadata software component names
    public static final String CRISK_MID_TIER = "Reg Risk Mgmt Stud MidTier ";
    /**
     * Both component names end in a space because readObject appends CRISKM_RELEASE_VERSION,
     * giving for example "Reg Risk Mgmt Bank Srvr 5.2" as the name searched for.
     */
    public static final String CRISK_BNK_SRVR = "Reg Risk Mgmt Bank Srvr ";
    public static final String CRISKM_RELEASE_VERSION="5.2";

    /**
     * Starts false; getSessionServiceInterface sets it to false after a failed remote lookup, and
     * from then on only the local service is used.
     */
    private static boolean _useRemoteSessionService = false;
    /**
     * Both tick fields are set on the first timeTick call; the first one fixes the zero point for
     * all later reports.
     */
    private static java.lang.Long _initTimeTick=null;
    private static java.lang.Long _lastTimeTick=null;
    

	/**
	 * Logs elapsed time with an empty message.
	 */
	public static void timeTick(org.apache.log4j.Logger aLog) {
		timeTick("",aLog);
	}
	/**
	 * Logs the seconds elapsed since the very first call across all callers, because the ticks are
	 * static and shared.
	 */
	public static void timeTick(String msg, org.apache.log4j.Logger aLog) {
		if(_initTimeTick==null) {
			_initTimeTick= new java.lang.Long(System.currentTimeMillis());
		}
		
		if(_lastTimeTick==null) {
			_lastTimeTick= new java.lang.Long(System.currentTimeMillis());
		}
		
		_lastTimeTick.longValue();
		_lastTimeTick= new java.lang.Long(System.currentTimeMillis());
		// Milliseconds are converted to seconds as a double; a call 2500 ms after the first logs
		// 2.5, and the first call itself logs 0.0.
		double total=(_lastTimeTick-_initTimeTick)/(double)(1000l);
		aLog.info(msg + "- time since first timetick: " + total);
	}

    /**
     * The requestor is used only for its class name, so passing null throws a
     * NullPointerException.
     */
    public static void jspDebug(Object requestorJsp, String msg) {
        log.debug("--Config.jspDebug(requestorJsp, msg).." + requestorJsp.getClass().getName() + ": " + msg);
    }

    /**
     * Returns a list of the library names to be checked be the batch run page,
     * as Strings.
     * @return
     */
    public static List getCheckLibNames() {
        // Collects property values, not key names, in no particular order, since Properties
        // enumerates its keys by hash.
        List checkSubdirs = getStartsWith("criskm.batchrun.check.libname");
        // Copies into a fresh list so callers receive their own ArrayList.
        List checkDirs = new ArrayList();
        for(int i = 0; i < checkSubdirs.size(); i++) {
            String libname = (String) checkSubdirs.get(i);
            checkDirs.add(libname);
        }
        return checkDirs;
    }

    /**
     * If the property 'aProperty' is null, throws a runtime exception
     *
     * @param aProperty
     * @throws RuntimeException
     */
    public static void check(String aProperty) throws RuntimeException {
        log.debug("com.ralnoro.ets.creditrisk.Config.check()...START");
        // Loads the store first if needed, so check can run before any get.
        if (!propertiesLoaded) {
            theProp = instance();
        }
        if (theProp.getProperty(aProperty) == null) {
            // Resetting the flag makes the next get run instance() again, so values supplied later
            // through setMetaDataProperties or JPS can be picked up.
            propertiesLoaded = false;
            throw new RuntimeException(RbUtil.getString(
                    getRB(),
                    "errors.config.property.fmt",
                    aProperty));
        }
    }

    /**
     * Returns the string value from the application properties set for key
     * 'aProperty', and throws a RuntimeException if isRequired=true and
     * 'aProperty' is not set.
     *
     * @param aProperty
     * @param isRequired
     * @return
     * @throws RuntimeException
     */
    public static String get(String aProperty, boolean isRequired) throws RuntimeException {
        // ensure have properties
        if (!propertiesLoaded) {
            // Runs only until the first successful load; after that get reads the store as it
            // stands and does not see new metadata values until something calls instance() again.
            instance();
        }
        // With isRequired false, a missing key simply yields null instead of an exception.
        if (isRequired) {
            check(aProperty);
        }
        return theProp.getProperty(aProperty);
    }

    /**
     * The one-argument form always treats the key as required.
     */
    public static String get(String aProperty) throws RuntimeException {
        return get(aProperty, true);
    }

    /**
     * Returns the values of all keys starting with aInitPrefix, each as
     * returned from {@link #get(java.lang.String)}.
     *
     * @param aInitPrefix
     * @return
     * @throws java.lang.RuntimeException
     */
    public static List getStartsWith(String aInitPrefix) throws RuntimeException {
        // Calls instance() on every call, which merges JPS and metadata values again, unlike get.
        Enumeration propNames = instance().propertyNames();
        List matching = new ArrayList();
        while (propNames.hasMoreElements()) {
            String propName = propNames.nextElement().toString();
            if (propName.startsWith(aInitPrefix)) {
                // Each value goes through the required get; the key was just enumerated, so check
                // finds it present.
                matching.add(get(propName));
            }
        }
        return matching;
    }

    /**
     * Returns, for every key starting with 'aInitPrefix', the key with the
     * prefix removed.
     *
     * @param aInitPrefix
     * @return
     * @throws java.lang.RuntimeException
     */
    public static List keysStartingWith(String aInitPrefix) throws RuntimeException {
        // Also reloads through instance() on every call.
        Enumeration propNames = instance().propertyNames();
        List matching = new ArrayList();
        while (propNames.hasMoreElements()) {
            String propName = propNames.nextElement().toString();
            if (propName.startsWith(aInitPrefix)) {
                // Strips only the prefix; prefix sas.batch.prog.init and key sas.batch.prog.init.1
                // give ".1", with the separating dot kept.
                String key = propName.substring(aInitPrefix.length());
                matching.add(key);
            }
        }
        return matching;
    }
    /**
     * Guards loadComponentProperties; its body runs only while this is false, and after a
     * successful load it is set to true.
     */
    private static boolean setComponentPropertiesLoaded = true;
    /**
     * Makes setEnvironmentProperties take effect only once; later calls are ignored.
     */
    private static boolean loadEnvironmentProperties = false;
    /**
     * Set true by instance() and reset by a failed check; get reloads only while it is false.
     */
    private static boolean propertiesLoaded = false;

    /**
     * On the first call, if the store is still null, the passed Properties object itself becomes
     * the store, so later merges write into the caller's object.
     */
    public static void setEnvironmentProperties(Properties properties) {
        log.debug("com.ralnoro.ets.creditrisk.Config.setEnvironmentProperties()...START");
        if (!loadEnvironmentProperties) {
            if (theProp == null) {
                theProp = properties;
            } else {
                // Environment values overwrite same-named keys already present, but the next
                // instance() call overwrites them in turn with JPS and metadata values.
                theProp.putAll(properties);
            }
            loadEnvironmentProperties = true;
        }
        log.debug("com.ralnoro.ets.creditrisk.Config.setEnvironmentProperties()...END");
    }

    /**
     * An instance method that returns the shared static store, which may still be null if nothing
     * has been loaded.
     */
    public Properties getProperties() {
        return theProp;
    }
    // ----------------------------------
    // access to the one singleton Property storage location

    private static synchronized Properties instance() {
        // Synchronized so concurrent callers do not merge into the shared store at the same time;
        // the method creates the store if needed, then layers sources onto it.
        log.debug("com.ralnoro.ets.creditrisk.Config.instance()...START");
        if (theProp == null) {
            theProp = new Properties();
        }
        Properties jpsProperties =  ConfigHelper.getJPSProperties();
        if(jpsProperties !=null){
            // JPS values are merged first, so the metadata merge below wins for any key present in
            // both.
            theProp.putAll(jpsProperties);
        }  else {
           log.warn("--Config.instance()..jpsProperties found to be null");
        }
        // Metadata values are kept in their own map and re-merged on every call, so a key changed
        // elsewhere in theProp is reset to its metadata value.
        if (metaDataProperties != null) {
            theProp.putAll(metaDataProperties);
            log.debug("com.ralnoro.ets.creditrisk.Config.instance()..metaDataProperties have been injected");
        } else {
          log.warn("--Config.instance()..metaDataProperties is null. Need to reload it");
        }
        // Any failure is logged and rethrown as a RuntimeException whose message comes from
        // errors.loading.config.fmt, leaving propertiesLoaded unchanged.
        try {
            loadPropertiesFromMetadata();

        } catch (Exception e) {
            log.error("error loading properties from metadata: " + e, e);
            throw new RuntimeException(RbUtil.getString(
                    getRB(),
                    "errors.loading.config.fmt",
                    e.getMessage()));
        }
        // Marks the store loaded so later gets skip the merge.
        propertiesLoaded = true;
        return theProp;
    }

    /**
     * Loads the crmb-middletier-component properties from the classpath.
     *
     * @throws RuntimeException
     */
    private static void loadComponentProperties() {

        log.debug("com.ralnoro.ets.creditrisk.Config.loadComponentProperties()...START");
        // Skips the load entirely while the flag is true.
        if (!setComponentPropertiesLoaded) {
            try {
                Properties prop = new Properties();
                   // load crmb-middletier-component properties
                   log.debug("com.ralnoro.ets.creditrisk.Config.instance()..loading crmb-middletier-component.properties");
                   // If the resource is missing, getResourceAsStream returns null, load fails, and
                   // the catch below turns that into a RuntimeException.
                   prop.load(Config.class.getClassLoader().getResourceAsStream("com/ralnoro/ets/creditrisk/crmb-middletier-component.properties"));
                
                setComponentPropertiesLoaded = true;
                log.debug("com.ralnoro.ets.creditrisk.Config.instance()..crmb-middletier-component properties=" + prop);
                // Component values overwrite same-named keys already in the store.
                theProp.putAll(prop);
                
            } catch (Exception exc) {
                log.error("com.ralnoro.ets.creditrisk.Config.instance()...error loading properties: " + exc.getMessage());
                throw new RuntimeException(
                        RbUtil.getString(
                        getRB(),
                        "errors.loading.config.fmt",
                        exc.getMessage()));
            }
        }
    }

    /**
     * Returns a List of the String values of all properties whose keys start
     * with the batch SAS init program prefix.
     *
     * @throws java.lang.Exception
     * @return
     */
    public static List getBatchSasInitProgs() throws Exception {
        // Values come back in Properties enumeration order, not sorted by key.
        List retVal = Config.getStartsWith(SAS_BATCH_INIT_PROG);
        log.debug("getBatchSasInitProgs: retVal is " + retVal);
        return retVal;
    }

    public static List getBatchSasMacros() throws Exception {
        // Same prefix lookup for the macro entries.
        List retVal = Config.getStartsWith(SAS_BATCH_MACROS);
        log.debug("getBatchSasMacros: retVal is " + retVal);
        return retVal;
    }

    public static String getBatchSasProgDir() throws Exception {
        // Required key; throws if unset.
        String dir = Config.get(SAS_BATCH_PROG_DIR);
        return dir;
    }

    public static String getIOMHost() throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.Config.getIOMHost()..START");
        // Reads metaDataProperties directly, bypassing theProp and JPS values, so
        // setMetaDataProperties must have run or this throws a NullPointerException.
        String host = metaDataProperties.getProperty(OMR_HOST);
        log.debug("com.ralnoro.ets.creditrisk.Config.getIOMHost()...with [host=" + host + "]END");
        return host;
    }

    public static String getIOMPort() throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.Config.getIOMPort()...START");
        // Same direct metadata read as getIOMHost, with the same precondition.
        String port = metaDataProperties.getProperty(IOM_PORT);
        log.debug("com.ralnoro.ets.creditrisk.Config.getIOMPort()...with [port=" + port + "]END");
        return port;
    }

    // ------------------------------------------------------------------------
    // libname string generators

    public static void setLibName(Connection conn, String path, String libname) throws Exception {
        // The first parameter receives the library name and the second the path.
        PreparedStatement libStatement = conn.prepareStatement("libname ?  ? ");
        libStatement.setString(1, libname);
        libStatement.setString(2, path);
        log.debug("com.ralnoro.ets.creditrisk.Config.setLibName(conn, path, libname)..setupLib libname ?  ? ");
        libStatement.execute();
        libStatement.close();
    }

    public static String getRepositoryOnloadPath(String repName, String usrMode) throws Exception {
        // Builds a composite key; repName "rep" and usrMode "usr" look up the required key
        // rep.usr.onload.path.
        return Config.get(repName + "." + usrMode + "." + Config.ONLOADPATH);
    }

    public static String getRepositoryOnloadFile(String repName) throws Exception {
        // Key form is repName.onload.file, looked up as required.
        return Config.get(repName + "." + Config.ONLOADFILE);
    }
    // ------------------------------------------------------------------------
    // Resources

    /**
     * Default access to the 'ApplicationResources' ResourceBundle for the
     * default locale.
     *
     * @return
     */
    public static ResourceBundle getRB() {
        // Uses the JVM default locale.
        return getRB(Locale.getDefault());
    }

    /**
     * Access to the 'ApplicationResources' ResourceBundle for the given
     * locale.
     *
     * @return
     */
    public static ResourceBundle getRB(
            Locale locale) {
        String strPath = "com.ralnoro.ets.creditrisk.";
        String baseName = "ApplicationResources";
        // Resolves the bundle com.ralnoro.ets.creditrisk.ApplicationResources;
        // ResourceBundle.getBundle throws MissingResourceException if no bundle is found.
        return ResourceBundle.getBundle(strPath + baseName, locale);
    }
    public static void setUrlMap(String[][]urlMapArray) {
  		// Reuses and clears the existing map, so each call replaces all earlier entries.
  		if (urlBiMap==null) {
  			urlBiMap=new HashMap();
  		} else {
  			urlBiMap.clear();
  		}
  		for(int i=0; i< urlMapArray.length; i++) {
  			String[] entry = urlMapArray[i];
  			// Element 0 is the key and element 1 the value; a later entry with the same key
  			// replaces an earlier one, and an entry shorter than two elements throws.
  			urlBiMap.put(entry[0], entry[1]);
  		}
  	}

	public static String getUrl(String key) {
		// Returns null for an unknown key.
		return (String) urlBiMap.get(key);
	}
	public static String getLabelKey(HttpServletRequest request) {
		    // Finds a label by the request path first, falling back to the query string only when
		    // the path has no entry.
		    log.debug(">>>>> entering getLabelKey");
			String label=null;
			String requestUri = request.getRequestURI();

			String context = request.getContextPath();
			// Strips the context path and one leading slash; with context "/app" and URI
			// "/app/pages/My%20Page.jsp" the lookup key becomes "pages/My Page.jsp" after
			// decoding.
			if(requestUri.startsWith(context)) {
				requestUri = requestUri.substring(context.length());
			}
			if(requestUri.startsWith("/")) {
				requestUri = requestUri.substring(1);
			}

			// first try requestUri alone
			try {
			  // If decoding fails, the error is logged and the undecoded path is used for the
			  // lookup.
			  requestUri = java.net.URLDecoder.decode(requestUri, "UTF-8");
		    }
		    catch (Exception exc) {
		  	  log.error(exc, exc);
		    }
			label = (String)urlBiMap.get(requestUri);
			String queryString = request.getQueryString();
			if(queryString!=null) {
			   try {
			  	  queryString = java.net.URLDecoder.decode(queryString, "UTF-8");
			    }
			    catch (Exception exc) {
			  	  log.error(exc, exc);
			    }
				 // The query string is decoded even when a path label was already found, but it is
				 // used only when that label is null.
				 if (label ==null) {
				   label = (String)urlBiMap.get(queryString);
			    }
			}
			log.debug("<<<exiting getLabelKey");
			return label;
		}
    public static String getPrivUserID() {
        // Required key; throws if unset.
        return get(OMR_USER);
    }

    public static String getPrivPassword() {
        return get(OMR_PASSWORD);
    }

    public static String getMetadataDomain() {
		// Required key criskm.metadata.domain.
		return get("criskm.metadata.domain");
    }

    /**
     * Reports whether the remote service is still the one in use; a failed remote lookup turns
     * this false.
     */
    public static boolean isUsingRemoteSessionService() {
        return _useRemoteSessionService;
    }

    public static com.ralnoro.services.session.SessionServiceInterface getSessionServiceInterface()
            throws RemoteException, ServiceException {
        com.ralnoro.services.session.SessionServiceInterface sessServ = null;
        // The remote lookup is tried only while the flag is set.
        if (_useRemoteSessionService) {
            try {
                sessServ = com.ralnoro.services.webapp.ServicesFacade.getRemoteSessionService();
            } catch (Exception exc) {
                // Clearing the flag both selects the local fallback below and stops later calls
                // from retrying the remote service.
                _useRemoteSessionService = false;
                log.error("******************Start Remote Service Error****************************");
                log.error("* Unable to obtain remote session service. Defaulting to local.        *");
                log.error("* Single-sign-on between SAS applications may be unavailable.          *");
                log.error("* Error details follow:                                                *");
                log.error(exc, exc);
                log.error("*******************End Remote Service Error*****************************");
            }
        }
        // Also covers the case where the remote lookup just failed in this same call.
        if (!_useRemoteSessionService) {
            sessServ = com.ralnoro.services.webapp.ServicesFacade.getSessionService();
        }
        return sessServ;
    }
    /**
     * Created lazily by getServerConnection; getRepository and the read methods use it, so they
     * need that call first.
     */
    private static com.ralnoro.metadata.remote.MdFactory mdFact = null;
    /**
     * Replaced by a new connection on every getServerConnection call.
     */
    private static com.ralnoro.metadata.remote.MdOMRConnection connection = null;

    /**
     * @throws com.ralnoro.metadata.remote.MdException
     * @throws java.rmi.RemoteException
     */
    private static void getServerConnection()
            throws java.rmi.RemoteException, com.ralnoro.metadata.remote.MdException {
        log.debug("com.ralnoro.ets.creditrisk.Config.getServerConnection()...START");
        // The factory is created once and reused.
        if (mdFact == null) {
            mdFact = new com.ralnoro.metadata.remote.MdFactoryImpl();
        }

        // Establish the connection to the metadata server.
        String serverName = get(OMR_HOST);
        String serverPort = get(OMR_PORT);
        String serverUser = get(OMR_USER);
        String serverPass = get(OMR_PASSWORD);
        // Host, port, user and password are all required gets, so a missing one throws before any
        // connection is attempted.
        connection = mdFact.getConnection();
        connection.makeOMRConnection(serverName, serverPort, serverUser, serverPass);
    }

    private static CMetadata getRepository() throws RemoteException {
        log.debug("com.ralnoro.ets.creditrisk.Config.getRepository()...START");
        try {
            // Enumerate the available repositories
            List reposList = mdFact.getOMIUtil().getRepositories();
            // Repository names are compared with the omr_repository value, ignoring case.
            Iterator iter = reposList.iterator();
            CMetadata repository = null;
            while (iter.hasNext()) {
                repository = (CMetadata) iter.next();
                // The required get runs on each pass, so an unset omr_repository throws on the
                // first repository.
                if (Config.get(OMR_REPOSITORY).equalsIgnoreCase(repository.getName())) {
                    return repository;
                }
                log.debug("com.ralnoro.ets.creditrisk.Config.readObject()...Repository: " + repository.getName() + ", " + repository.getFQID());
            }
            // When no name matches, the last repository examined is returned, and an empty list
            // returns null.
            return repository;
        } catch (com.ralnoro.metadata.remote.MdException e) {
            log.error("com.ralnoro.ets.creditrisk.Config.getRepository()..MdException occured");
            throw new RemoteException("MdException", e);
        }
    }

    private static void readObject(CMetadata repository) throws RemoteException {
        log.debug("com.ralnoro.ets.creditrisk.Config.readObject()...START");
        // A null repository skips all reads.
        if (repository != null) {

            // Instantiate an object store
            MdObjectStore myStore = mdFact.createObjectStore();
            try {
                // Bank server properties are read first, so mid-tier values for the same keys
                // overwrite them.
                readAdvanceProperties(CRISK_BNK_SRVR + CRISKM_RELEASE_VERSION, myStore, repository);
                readAdvanceProperties(CRISK_MID_TIER + CRISKM_RELEASE_VERSION, myStore, repository);
                // Runs after both components are read, so the 12byte value may come from either
                // one.
                MidTier12Byte = get(CRISKM_12BYTE);

                // Reads the bank server notes again last, so its note lines override any mid-tier
                // value with the same key.
                readTextStoreProperties(CRISK_BNK_SRVR + CRISKM_RELEASE_VERSION, myStore, repository);


            } catch (com.ralnoro.metadata.remote.MdException e) {
                throw new RemoteException("MdException", e);
            }
        }
        log.debug("com.ralnoro.ets.creditrisk.Config.readObject()...END");
    }

    /**
     * Finds software components with the given name, copies every property of each attached
     * property set as name to default value, then parses each note as key=value lines into the
     * same store.
     */
    private static void readAdvanceProperties(String softwareComponentName, MdObjectStore myStore, CMetadata repository) throws RemoteException, com.ralnoro.metadata.remote.MdException {

        // Set the options string
        String sOptions = "<XMLSELECT Search=\"*[@Name='" + softwareComponentName + "']\"/>"
                + "<TEMPLATES>"
                + "<PropertySet Id=\"\" Name=\"\" Desc=\"\" />"
                + "</TEMPLATES>";
        // Search for specific objects
        MdOMIUtil omiUtil=mdFact.getOMIUtil();
        // The search string selects by exact Name attribute and asks for PropertySet details in
        // its template.
        List scList = omiUtil.getMetadataObjectsSubset(myStore, repository.getFQID(), "SoftwareComponent", 388, sOptions);
        Iterator scIterator = scList.iterator();

        while (scIterator.hasNext()) {
            SoftwareComponent softwareComponent = (SoftwareComponent) scIterator.next();
            AssociationList associationList = softwareComponent.getPropertySets();
            Iterator propertySetIter = associationList.iterator();
            while (propertySetIter.hasNext()) {
                PropertySet propertySet = (PropertySet) propertySetIter.next();
                AssociationList setPropertiesList = propertySet.getSetProperties();
                Iterator setPropertiesIter = setPropertiesList.iterator();
                while (setPropertiesIter.hasNext()) {
                    Property property = (Property) setPropertiesIter.next();
                    // A later property with the same name overwrites an earlier one.
                    theProp.put(property.getName(), property.getDefaultValue());
                }
            }
            AssociationList notes = softwareComponent.getNotes();
            Iterator textStoreIter = notes.iterator();
            while (textStoreIter.hasNext()) {
                TextStore ts = (TextStore) textStoreIter.next();
                String storedText = ts.getStoredText();
                // Each line of a note is treated as one entry.
                String[] props = storedText.split("\n");
                for (String line : props) {
                    // Splits only at the first equals sign, so "a=b=c" stores key a with value
                    // b=c.
                    String[] parts = line.split("=", 2);

                    // A line without an equals sign stores its whole text as a key with an empty
                    // value; an empty line stores an empty key.
                    if (parts.length == 1) {
                        theProp.put(parts[0], "");
                    } else if (parts.length == 2) {
                        theProp.put(parts[0], parts[1]);
                    }
                }
            }
        }
    }

    /**
     * Copies only the note lines of the named software components into the store, using the same
     * key=value parsing as readAdvanceProperties.
     */
    public static void readTextStoreProperties(String softwareComponentName, MdObjectStore myStore, CMetadata repository) throws RemoteException, com.ralnoro.metadata.remote.MdException {

        // Set the options string
        String sOptions = "<XMLSELECT Search=\"*[@Name='" + softwareComponentName + "']\"/>"
                + "<TEMPLATES>"
                + "<TextStore Id=\"\" Name=\"\" Desc=\"\" StoredText=\"\"/>"
                + "</TEMPLATES>";

        // Search for specific objects
        MdOMIUtil omiUtil = mdFact.getOMIUtil();
        List scList = omiUtil.getMetadataObjectsSubset(myStore, repository.getFQID(), "SoftwareComponent", 388, sOptions);
        Iterator scIterator = scList.iterator();

        while (scIterator.hasNext()) {
            SoftwareComponent softwareComponent = (SoftwareComponent) scIterator.next();
            AssociationList associationList = softwareComponent.getNotes();
            Iterator textStoreIter = associationList.iterator();
            while (textStoreIter.hasNext()) {
                TextStore ts = (TextStore) textStoreIter.next();
                String storedText = ts.getStoredText();
                // Lines are split only on the newline character.
                String[] props = storedText.split("\n");
                for (String line : props) {
                    String[] parts = line.split("=", 2);

                    // The same rule as in readAdvanceProperties: a line without an equals sign
                    // becomes a key with an empty value.
                    if (parts.length == 1) {
                        theProp.put(parts[0], "");
                    } else if (parts.length == 2) {
                        theProp.put(parts[0], parts[1]);
                    }
                }
            }
        }
    }

    /**
     * @throws com.ralnoro.metadata.remote.MdException
     * @throws java.rmi.RemoteException
     */
    private static void loadPropertiesFromMetadata()
            throws java.rmi.RemoteException, com.ralnoro.metadata.remote.MdException {
    	// Loads nothing and only writes debug lines, so instance()'s error handling is never
    	// reached from here; metadata values arrive through setMetaDataProperties instead.
    	log.debug("com.ralnoro.ets.creditrisk.Config.loadPropertiesFromMetadata(commenting out as metadata properties will be available from environment properites)..");
        log.debug("com.ralnoro.ets.creditrisk.Config.loadPropertiesFromMetadata()...END");
    }

    // ------------------------------------------------------------------------
    public void setProperty(String propertyName, String propertyValue) {
        log.debug("com.ralnoro.ets.creditrisk.Config.setProperty()...START");
        // Creates the shared store if it is still null, so a value can be set before any load; a
        // later instance() call can overwrite it with a JPS or metadata value of the same key.
        if (theProp == null) {
            theProp = new Properties();
        }
        theProp.put(propertyName, propertyValue);
        log.debug("com.ralnoro.ets.creditrisk.Config.setProperty()...END");
    }
    /**
     * Accumulated across calls to setMetaDataProperties and merged into theProp each time
     * instance() runs.
     */
    private static Properties metaDataProperties = null;
	/**
	 * @param softwareComponentProperties
	 */
	public static void setMetaDataProperties(Map<String, String> softwareComponentProperties) {
		// Created on first use; later calls add to it and never clear it, so keys only accumulate
		// or change value.
		if (metaDataProperties==null) {
			metaDataProperties = new Properties();
		}
		// Takes effect in get only after the next instance() call, because values are kept here
		// rather than written into theProp directly.
		metaDataProperties.putAll(softwareComponentProperties);
	}
}
