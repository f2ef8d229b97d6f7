package com.ralnoro.ets.creditrisk;

import com.ralnoro.ets.creditrisk.util.RbUtil;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.metadata.remote.MdOMIUtil;
import com.ralnoro.metadata.remote.MdOMRConnection;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.webapp.ServicesFacade;

import java.net.URLDecoder;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Statement;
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

import org.apache.log4j.Logger;

/**
 * Application configuration. Properties are taken from the JPS properties, if set, and from the metadata repository.
 * 
 */
public class Config {

	/*
	 * Property keys used to look up configuration values.
	 */

	public static final String JDBC_DRIVER = "criskm.jdbc.driver";
	public static final String JDBC_DATABASE = "criskm.jdbc.database";

	public static final String INIT_STATEMENT = "init.statement";

	public static final String SAS_BATCH_INIT_PROG = "sas.batch.prog.init";
	public static final String SAS_BATCH_PROG_DIR = "criskm.sas.batch.prog.dir";
	public static final String SAS_BATCH_PROG_NUM = "sas.batch.prog.num";
	public static final String SAS_BATCH_MACROS = "criskm.sas.batch.macros";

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
	public static final String ONLOADPATH = "onload.path";
	public static final String ONLOADFILE = "onload.file";

	public static final String SCENARIO_GEN_ENV = "criskm.scenario.gen.env";
	public static final String STORED_PROC_UPDATE_ENTITY = "criskm.stored.proc.update.entity";
	public static final String STORED_PROC_UPDATE_USER = "criskm.stored.proc.update.user";

	public static final String SAS_BATCH_ODS_LOAD = "criskm.sas.batch.ods.load";

	public static final String CALCULATION_CONFIG_DATASET = "project_info";

	// Context name property key
	public static final String SERVER_CONTEXT_NAME = "criskm.server.context.name";
	public static final String CRISKM_RELEASE_NUMBER = "criskm.configobj.version";

	// Key of the property holding the 12byte value
	public final static String CRISKM_12BYTE = "12byte";

	/**
	 * Overwritten with the 12byte property each time metadata is read; until then it keeps this
	 * initial value.
	 */
	public static String MidTier12Byte = "criskm";

	private static Logger log = Logger.getLogger(Config.class);
	/**
	 * Built lazily by instance(). check() resets it to null, so a missing required key forces a
	 * full JPS and metadata reload on the next access.
	 */
	private static Properties theProp;
	/**
	 * setUrlMap must run before getUrl or getLabelKey, because both read this map directly.
	 */
	private static Map urlBiMap;

	/**
	 * Cleared on the first failure to get the remote session service. Nothing in this class sets
	 * it back to true.
	 */
	private static boolean _useRemoteSessionService = true;

	// time stamps used by timeTick
	private static Long _initTimeTick = null;
	private static Long _lastTimeTick = null;

	/**
	 * <p>
	 * </p>
	 * <h3>Description</h3>
	 * <p>
	 * prints first time diff based on initial call
	 * </p>
	 * 
	 * @param aLog
	 *            is the Logger object to emit message
	 * 
	 */
	public static void timeTick(Logger aLog) {
		timeTick("", aLog);
	}

	/**
	 * <p>
	 * </p>
	 * <h3>Description</h3>
	 * <p>
	 * prints the message passed in followed by the time since the first call
	 * </p>
	 * 
	 * @param msg
	 *            additional info to print before time message
	 * @param aLog
	 *            is the Logger object to emit message
	 * 
	 */
	public static void timeTick(String msg, Logger aLog) {
		// The first call fixes the baseline, and every later call logs the seconds since then. A
		// first call at 1000 ms and a later one at 3500 ms log a total of 2.5.
		if (_initTimeTick == null) {
			_initTimeTick = new Long(System.currentTimeMillis());
		}
		if (_lastTimeTick == null) {
			_lastTimeTick = new Long(System.currentTimeMillis());
		}
		long interval = _lastTimeTick.longValue();
		_lastTimeTick = new Long(System.currentTimeMillis());
		double total = (_lastTimeTick - _initTimeTick) / 1000d;
		aLog.info(msg + "- time since first timetick: " + total);
	}

	public static void jspDebug(Object requestorJsp, String msg) {
		// requestorJsp must not be null, because its class name is read before logging.
		log.debug(requestorJsp.getClass().getName() + ": " + msg);
	}

	/**
	 * Collect the values of all properties whose keys start with "criskm.batchrun.check.libname".
	 * 
	 * @return a List of libnames that must be evaluated to ensure existence on the file system
	 */
	public static List getCheckLibNames() {
		// Values are collected, not keys. Their order follows the Properties enumeration and is
		// not guaranteed.
		List checkSubdirs = getStartsWith("criskm.batchrun.check.libname"); // get list of every property in the "list"
		List checkDirs = new ArrayList();
		for (int i = 0; i < checkSubdirs.size(); ++i) {
			String libname = (String) checkSubdirs.get(i);
			checkDirs.add(libname);
		}
		return checkDirs;
	}

	/**
	 * Ensures that the specified property is included in the configuration properties.
	 * 
	 * @param aProperty
	 * @throws RuntimeException
	 */
	public static synchronized void check(String aProperty) throws RuntimeException {
		Properties prop = instance();
		// A key that is present with an empty value passes. Only an absent key fails.
		if (prop.getProperty(aProperty) == null) {
			theProp = null; // if we hit a missing required property, let the next call to instance() try again.
			throw new RuntimeException(RbUtil.getString(getRB(), "errors.config.property.fmt", aProperty));
		}
	}

	/**
	 * Obtain a configuration property value.
	 * 
	 * @param aProperty
	 *            defines the property whose value is requested
	 * @param isRequired
	 *            whether the property must be present
	 * 
	 * @return The value of the specified property. If isRequired is set, then a RuntimeException is thrown if a matching value is not found.
	 * @throws RuntimeException
	 */
	public static String get(String aProperty, boolean isRequired) throws RuntimeException {
		// When the key is not required, a missing key yields null instead of an exception.
		if (isRequired) {
			check(aProperty); // throw a RuntimeException if the property could not be found.
		}
		return instance().getProperty(aProperty);
	}

	/**
	 * @param aProperty
	 * @return @see #get(String aProperty,boolean isRequired)
	 * @throws RuntimeException
	 */
	public static String get(String aProperty) throws RuntimeException {
		return get(aProperty, true);
	}

	/**
	 * @param aInitPrefix
	 * @return a List containing the values of all the config entries that have keys beginning with aInitPrefix
	 * @throws RuntimeException
	 */
	public static List getStartsWith(String aInitPrefix) throws RuntimeException {
		// Each match is read through get(), which requires the key. The key was just enumerated,
		// so it is present.
		Enumeration propNames = instance().propertyNames();

		List matching = new ArrayList();
		while (propNames.hasMoreElements()) {
			String propName = propNames.nextElement().toString();
			if (propName.startsWith(aInitPrefix)) {
				matching.add(get(propName));
			}
		}
		return matching;
	}

	/**
	 * @param aInitPrefix
	 * @return a List of the rest, after the prefix, of all the keys which begin with aInitPrefix. E.g. if
	 *         <ul>
	 *         <li>"alpha=foo"</li>
	 *         <li>"alphaBet=hello"</li>
	 *         <li>"alphaQuarks=canons"</li>
	 *         </ul>
	 *         are in the properties list, then a call of keysStartingWith("alpha") would return a list of ("", "Bet", "Quarks").
	 * @throws RuntimeException
	 */
	public static List keysStartingWith(String aInitPrefix) throws RuntimeException {
		Enumeration propNames = instance().propertyNames();

		List matching = new ArrayList();
		while (propNames.hasMoreElements()) {
			String propName = propNames.nextElement().toString();
			if (propName.startsWith(aInitPrefix)) {
				// A key equal to the prefix yields an empty string, as in the example above.
				String key = propName.substring(aInitPrefix.length());
				matching.add(key);
			}
		}
		return matching;
	}

	/**
	 * Obtain the singleton properties object for use by other methods in this class.
	 * 
	 * @return the singleton properties object for use by other methods in this class
	 */
	private static synchronized Properties instance() {
		// JPS properties go in first, so metadata values replace any keys they share.
		if (theProp == null)

		{
			theProp = new Properties();
			// load the JPS properties, if they've been initialized
			Properties jpsProperties = ConfigHelper.getJPSProperties();
			if (jpsProperties != null) {
				theProp.putAll(jpsProperties);
			}

			// load the properties we get from the metadata
			try {
				// While this runs, theProp is already non-null. Nested get() calls therefore see
				// only the JPS entries and whatever metadata has been added so far.
				loadPropertiesFromMetadata();
			} catch (Exception e) {

				log.error("error loading properties from metadata: " + e, e);
				// The original exception is logged above. The RuntimeException carries only its
				// message, not the cause.
				throw new RuntimeException(RbUtil.getString(getRB(), "errors.loading.config.fmt", e.getMessage()));
			}
		}
		return theProp;
	}

	/**
	 * Obtain the list of SAS programs that are executed by the batch processor on startup) to initialize global settings within the session.
	 * 
	 * @return the list of SAS programs that are executed by the batch processor on startup) to initialize global settings within the session
	 * @throws Exception
	 */
	public static List getBatchSasInitProgs() throws Exception {
		List retVal = Config.getStartsWith(Config.SAS_BATCH_INIT_PROG);
		log.debug("getBatchSasInitProgs: retVal is " + retVal);
		return retVal;
	}

	/**
	 * Obtain the list of SAS macros that are executed by the batch processor on startup
	 * 
	 * @return the list of SAS macros that are executed by the batch processor on startup
	 * @throws Exception
	 */
	public static List getBatchSasMacros() throws Exception {
		List retVal = Config.getStartsWith(Config.SAS_BATCH_MACROS);
		log.debug("getBatchSasMacros: retVal is " + retVal);
		return retVal;
	}

	/**
	 * Obtain the end user property containing the directory on disk that contains the batch SAS programs
	 * 
	 * @return the properties file entry for directory containing on disk that contains the batch SAS programs
	 * @throws Exception
	 */
	public static String getBatchSasProgDir() throws Exception {
		// Required. Throws RuntimeException if the key is absent.
		String dir = Config.get(Config.SAS_BATCH_PROG_DIR);
		return dir;
	}

	/**
	 * Obtain the Host name for the SAS IOM server to connect with the SAS Program
	 * 
	 * @return the Host name for the SAS IOM server to connect with the SAS Program
	 * @throws Exception
	 */
	public static String getIOMHost() throws Exception {
		// The IOM host comes from the same omr_host key as the metadata server.
		String host = Config.get(Config.OMR_HOST);
		return host;
	}

	/**
	 * Obtain the Port for the SAS IOM server to connect with the SAS Program
	 * 
	 * @return the Port for the SAS IOM server to connect with the SAS Program
	 * @throws Exception
	 */
	public static String getIOMPort() throws Exception {
		String port = Config.get(Config.IOM_PORT);
		return port;
	}

	/**
	 * Run a statement on the specified connection to set up a SAS libname path.
	 * 
	 * @param conn
	 *            the java.sql.Connection object to create a libname on
	 * @param path
	 *            the physical path to the SAS library
	 * @param libname
	 *            the name of the SAS library from the path
	 * @throws Exception
	 */
	public static void setLibName(Connection conn, String path, String libname) throws Exception {
		// The path goes inside single quotes. For libname X and path /d the statement is libname X
		// '/d'.
		String setupLib = "libname " + libname + " '" + path + "'";
		Statement libStatement = conn.createStatement();
		libStatement.execute(setupLib);
		libStatement.close();
	}

	/**
	 * Obtain the path to the on load directory for the specified repository
	 * 
	 * @param repName
	 *            the name of the repository for which the load path is requested
	 * @param usrMode
	 *            string constant defining whether this is a user mode on load path, or the group onload path
	 * @return the properties file entry for the path to the on load directory for the specified repository
	 * @throws Exception
	 */
	public static String getRepositoryOnloadPath(String repName, String usrMode) throws Exception {
		String path;
		// For repName rep and usrMode usr the key is rep.usr.onload.path.
		path = Config.get(repName + "." + usrMode + "." + Config.ONLOADPATH);
		return path;
	}

	/**
	 * Obtain the onload file name for the specified repository
	 * 
	 * @param repName
	 *            the name of the repository for which the onload file is requested
	 * @return the properties file entry for the onload file name for the specified repository
	 * @throws Exception
	 */
	public static String getRepositoryOnloadFile(String repName) throws Exception {
		String file;
		// For repName rep the key is rep.onload.file.
		file = Config.get(repName + "." + Config.ONLOADFILE);
		return file;
	}

	/**
	 * @return The resource bundle appropriate to the default locale
	 */
	public static ResourceBundle getRB() {
		return getRB(Locale.getDefault());
	}

	/**
	 * @param locale
	 * @return The resource-bundle to use for localization.
	 */
	public static ResourceBundle getRB(Locale locale) {
		String strPath = "com.ralnoro.ets.creditrisk.";
		String baseName = "ApplicationResources";
		// Resolves com.ralnoro.ets.creditrisk.ApplicationResources with the usual locale fallback
		// of ResourceBundle.
		ResourceBundle rb = ResourceBundle.getBundle(strPath + baseName, locale);
		return rb;
	}

	/**
	 * Fill the URL map with the key/value pairs of the given array, replacing any earlier entries.
	 * 
	 * @param urlMapArray
	 *            An array of strings like: {{"/RptMain.jsp", "cbrm.report.main"}, {"/ReportDetailsMain.jsp", "cbrm.report.new"} }.
	 */
	public static void setUrlMap(String[][] urlMapArray) {
		// Clearing the existing map means no entries from an earlier call survive.
		if (urlBiMap == null) {
			urlBiMap = new HashMap();
		} else {
			urlBiMap.clear();
		}
		for (int i = 0; i < urlMapArray.length; ++i) {
			String[] entry = urlMapArray[i];
			// Each row needs at least two elements. A later duplicate key replaces an earlier one.
			urlBiMap.put(entry[0], entry[1]);
		}
	}

	/**
	 * Look up a value in the URL map. The key is the first element of a pair given to setUrlMap(String[][]).
	 * 
	 * @param key
	 *            The link destination portion of an href link.
	 * @return {value parallel to key in setUrlMap}.
	 */
	public static String getUrl(String key) {
		return (String) urlBiMap.get(key);
	}

	/**
	 * @param request
	 * @return {value parallel to key in setUrlMap}.
	 */
	public static String getLabelKey(HttpServletRequest request) {
		log.debug(">>>>> entering getLabelKey");
		String label = null;

		String requestUri = request.getRequestURI();

		String context = request.getContextPath();
		// The context path and the leading slash are removed. With context /app, the URI
		// /app/RptMain.jsp becomes RptMain.jsp.
		if (requestUri.startsWith(context)) {
			requestUri = requestUri.substring(context.length());
		}
		// strip off the leading slash and decode
		if (requestUri.startsWith("/")) {
			requestUri = requestUri.substring(1);
		}
		try {
			// On a decode failure the undecoded path is used.
			requestUri = URLDecoder.decode(requestUri, "UTF-8");
		} catch (Exception exc) {
			log.error(exc, exc);
		}

		// first look for the request Uri
		label = (String) urlBiMap.get(requestUri);

		// if we can't find the exact path, try using the query string
		String queryString = request.getQueryString();
		if (queryString != null) {
			try {
				queryString = URLDecoder.decode(queryString, "UTF-8");
			} catch (Exception exc) {
				log.error(exc, exc);
			}
			// The query string is used only when the path has no entry.
			if (label == null) {
				label = (String) urlBiMap.get(queryString);
			}
		}

		log.debug("<<<exiting getLabelKey");
		return label;
	}

	/**
	 * Obtain the PrivUserID from the properties file
	 * 
	 * @return the PrivUserID from the properties file
	 */
	public static String getPrivUserID() {
		return Config.get(Config.OMR_USER);
	}

	/**
	 * Obtain the Password for the PrivUserID from the properties file
	 * 
	 * @return the Password for the PrivUserID from the properties file
	 */
	public static String getPrivPassword() {
		return Config.get(Config.OMR_PASSWORD);
	}

	/**
	 * @return the metadata domain property
	 */
	public static String getMetadataDomain() {
		return Config.get("criskm.metadata.domain");
	}

	/**
	 * @return false once obtaining the remote session service has failed, otherwise true.
	 * 
	 */
	public static boolean isUsingRemoteSessionService() {
		return _useRemoteSessionService;
	}

	/**
	 * @return the SessionServiceInterface
	 * @throws RemoteException
	 * @throws ServiceException
	 */
	public static SessionServiceInterface getSessionServiceInterface() throws RemoteException, ServiceException {
		SessionServiceInterface sessServ = null;
		// After a remote failure, later calls go straight to the local service.
		if (_useRemoteSessionService) {
			try {
				sessServ = ServicesFacade.getRemoteSessionService();
			} catch (Exception exc) {
				_useRemoteSessionService = false;

				// log the failure and fall back to the local session service
				log.error("******************Start Remote Service Error****************************");
				log.error("* Unable to obtain remote session service. Defaulting to local.        *");
				log.error("* Single-sign-on between SAS applications may be unavailable.          *");
				log.error("* Error details follow:                                                *");
				log.error(exc, exc);
				log.error("*******************End Remote Service Error*****************************");

			}
		}

		// This also covers a remote lookup that failed just above in this same call.
		if (!_useRemoteSessionService) {
			sessServ = ServicesFacade.getSessionService();
		}

		return sessServ;
	}

	private static MdFactory mdFact = null;
	private static MdOMRConnection connection = null;

	/**
	 * The factory is kept across loads, but each load gets a new connection. All four omr_* keys
	 * are read while instance() is still loading, so they must already come from the JPS
	 * properties.
	 */
	private static void getServerConnection() throws RemoteException, MdException {
		if (mdFact == null) {
			mdFact = new MdFactoryImpl();
		}
		String serverName = Config.get(Config.OMR_HOST);
		String serverPort = Config.get(Config.OMR_PORT);
		String serverUser = Config.get(Config.OMR_USER);
		String serverPass = Config.get(Config.OMR_PASSWORD);

		connection = mdFact.getConnection();
		connection.makeOMRConnection(serverName, serverPort, serverUser, serverPass);
	}

	// returns the repository named by omr_repository, or the last one listed if none matches
	private static CMetadata getRepository() throws RemoteException {
		try {
			List reposList = mdFact.getOMIUtil().getRepositories();
			Iterator iter = reposList.iterator();

			CMetadata repository = null;
			while (iter.hasNext()) {
				repository = (CMetadata) iter.next();
				// omr_repository must also come from the JPS properties, and names are compared
				// ignoring case. An empty repository list returns null, and readObject then adds
				// nothing.
				if (Config.get(Config.OMR_REPOSITORY).equalsIgnoreCase(repository.getName()))
					break;
			}
			return repository;

		} catch (MdException e) {
			throw new RemoteException("MdException", e);
		}
	}

	private static void readObject(CMetadata repository) throws RemoteException {
		// A null repository means no metadata properties are added.
		if (repository != null) {
			MdObjectStore myStore = mdFact.createObjectStore();
			try {
				String sOptions = "<XMLSELECT Search=\"*[@Name='Credit Risk Studio Mid-Tier 4.6']\"/>"
						+ "<TEMPLATES><PropertySet Id=\"\" Name=\"\" Desc=\"\" /></TEMPLATES>";
				MdOMIUtil omiUtil = mdFact.getOMIUtil();
				String fqid = repository.getFQID();

				MdFactory mdFact = Config.mdFact;
				List scList = omiUtil.getMetadataObjectsSubset(myStore, fqid, "SoftwareComponent",
						388, sOptions);
				Iterator scIter = scList.iterator();
				while (scIter.hasNext()) {
					SoftwareComponent ptable = (SoftwareComponent) scIter.next();
					AssociationList associationList = ptable.getPropertySets();
					Iterator propertySetIter = associationList.iterator();

					while (propertySetIter.hasNext()) {
						PropertySet ps = (PropertySet) propertySetIter.next();
						AssociationList setPropertiesList = ps.getSetProperties();
						Iterator setPropertiesIter = setPropertiesList.iterator();

						while (setPropertiesIter.hasNext()) {
							Property property = (Property) setPropertiesIter.next();
							// Property default values become config values. A later property with
							// the same name replaces an earlier one.
							theProp.put(property.getName(), property.getDefaultValue());
						}
					}

					associationList = ptable.getNotes();
					Iterator textStoreIter = associationList.iterator();

					// each note holds lines of key=value pairs
					while (textStoreIter.hasNext()) {
						TextStore ts = (TextStore) textStoreIter.next();
						String storedText = ts.getStoredText();
						String[] props = storedText.split("\n");
						for (String string : props) {
							// A limit of 2 keeps any further '=' in the value, so a=b=c gives key
							// a and value b=c. A line without '=' maps to an empty value, and a
							// blank line adds an empty key. Keys and values are not trimmed.
							String[] s = string.split("=", 2);
							if (s.length == 1) {
								theProp.put(s[0], "");
							} else if (s.length == 2) {
								theProp.put(s[0], s[1]);
							}
						}
					}
				}

				// Read with get(), so the 12byte key must exist after the first query and JPS
				// properties, or the load fails. Notes from the second query are not yet loaded
				// here.
				MidTier12Byte = get(Config.CRISKM_12BYTE);

				// The second query reads only notes. Its entries replace any keys of the same name
				// loaded earlier.
				sOptions = "<XMLSELECT Search=\"*[@Name='Credit Risk Mgmt Bank Srvr 4.6']\"/>"
						+ "<TEMPLATES><TextStore Id=\"\" Name=\"\" Desc=\"\" StoredText=\"\"/></TEMPLATES>";
				omiUtil = mdFact.getOMIUtil();
				fqid = repository.getFQID();

				mdFact = Config.mdFact;
				scList = omiUtil.getMetadataObjectsSubset(myStore, fqid, "SoftwareComponent",
						388, sOptions);
				scIter = scList.iterator();
				while (scIter.hasNext()) {
					SoftwareComponent ptable = (SoftwareComponent) scIter.next();

					AssociationList associationList = ptable.getNotes();
					Iterator textStoreIter = associationList.iterator();

					while (textStoreIter.hasNext()) {
						TextStore ts = (TextStore) textStoreIter.next();
						String storedText = ts.getStoredText();
						String[] props = storedText.split("\n");
						for (String string : props) {
							String[] s = string.split("=", 2);
							if (s.length == 1) {
								theProp.put(s[0], "");
							} else if (s.length == 2) {
								theProp.put(s[0], s[1]);
							}
						}
					}
				}
			} catch (MdException e) {
				throw new RemoteException("MdException", e);
			}
		}
	}

	private static void loadPropertiesFromMetadata() throws RemoteException, MdException {
		getServerConnection();
		CMetadata repository = getRepository();
		readObject(repository);
		// Both the connection and the factory are closed after a load, including one where no
		// repository matched.
		connection.closeOMRConnection();
		mdFact.closeOMRConnection();
	}
}
