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
 * Provides a convenient way for other application code get access to
 * configuration settings held in the metadata server.  Most settings are
 * available by calling static methods of this class. 
 */
public class Config
{
   /**
    * Configuration setting JDBC_DRIVER: string property corresponding to the 
    * JDBC driver name. 
    * Note that this and other properties in this class should always be in lower case.
    */
   public static final String JDBC_DRIVER = "criskm.jdbc.driver";

   /**
    * Configuration setting JDBC_DATABASE: string property corresponding to the 
    *  database name. 
    */
   public static final String JDBC_DATABASE = "criskm.jdbc.database";

   /**
    * Configuration setting INIT_STATEMENT.  If this is not null, it is
    * executed as a jdbc command whenever a new jdbc connection to the
    * application is created.  This is useful to set jdbc options for a
    * particular db engine.
    */
   public static final String INIT_STATEMENT = "init.statement";

   /**
    * Configuration setting  for the init program that needs to be run 
    * as part of a batch running process. You will find several such properties
    * set such as "sas.batch.prog.init.1", "sas.batch.prog.init.2", etc..
    */
   public static final String SAS_BATCH_INIT_PROG = "sas.batch.prog.init";

   /**
    * Root of the path/directory where the batch SAS progs are copied.
    */
   public static final String SAS_BATCH_PROG_DIR = "criskm.sas.batch.prog.dir";
   
   /**
    * Configuration setting  for the SAS batch prog filename component. 
    * For each file, a separate property entry is needed, with the
    * indicator starting at 1, and incrementing by 1 for each additional
    * entry. Using an iterative file indicator is just for convenience and is
    * not required by how the code derives the program file name. 
    */
   public static final String SAS_BATCH_PROG_NUM = "sas.batch.prog.num";
   
   /**
    * Configuration setting  for the SAS batch macros property begin name.
    * For each file, a separate property entry is needed, with the
    * indicator starting at 1, and incrementing by 1 for each additional
    * entry. Using an iterative file indicator is just for convenience and is
    * not required by how the code derives the program file name. 
    */
   public static final String SAS_BATCH_MACROS = "criskm.sas.batch.macros";

   /**
    * pre-defined library names that need to be executed 
    * in the 'batchrun.check.lib' function.
    * Library names and config values start with these.
    */
   public static final String SAS_BATCH_CHECK_RESULTS = "criskm.batchrun.check.libname.results";
   public static final String SAS_BATCH_CHECK_DATAMART = "criskm.batchrun.check.libname.datamart";
   public static final String SAS_BATCH_CHECK_REPORTMART = "criskm.batchrun.check.libname.reportmart";

   /** 
    * String containing the LIBNAME of the database to process. 
    */
   public static final String LIB_NAME = "sas.conn.lib.name";

   /**
    * SAS session connections are restricted to have the root 
    * at this life.  This is established by a key in MD.
    * This key MUST be expressed with forward slashes 
    * even on windows system!!! Leading and trailing 
    * forward slashes not necessary.
    */
   public static final String LIB_ROOT = "sas.conn.lib.root";

   /**
    * At times destination paths need to be constructed.  This property allows that path 
    * joining to be done in a platform-specific way in JSP files.  Useful string values
    * are things like ";" or ":" or "/" or "\".
    */
   public static final String LIB_PATHSEP = "criskm.lib.pathsep";

   /**
    * path relative to the libname where groups and work spaces reside.  Used by the 
    * ROS to know where to stash new heavyweight dso instances.  Uses standard backslashes
    * as path separators even on unix platforms.  Though no trailing separator is expected,
    * the code accomodates a path that ends in '\' or '/'.
    */
   public static final String LIB_GROUPS_LOC = "criskm.lib.groups.location";
   public static final String LIB_USRPREFS_LOC = "criskm.lib.usrprefs.location";
   public static final String LIB_DATAMART_LOC = "lib.datamart.location";

   public static final String LIB_TEMPLATE_USR_LOC =
           "criskm.lib.template.usr.location";
   public static final String LIB_TEMPLATE_USRPREFS_LOC =
           "criskm.lib.template.usrprefs.location";
   public static final String LIB_TEMPLATE_GRP_LOC =
           "criskm.lib.template.grp.location";
   public static final String LIB_MASTER_LOC = "criskm.lib.master.location";

   public static final String OMR_HOST = "omr_host";
   /** 
    * IOM port associated with the OMR host. 
    */ 
   public static final String IOM_PORT = "criskm.iom.port";

   public static final String OMR_USER = "omr_user";
   public static final String OMR_PASSWORD = "omr_password";
   public static final String OMR_PORT = "omr_port";

   /**
    * When writing large amounts of data to a db using the IOM library,
    * as in creating and populating large hierarchical table structures,
    * it is advantageous to break the flush operation up into chunks.
    * This value determines the size of each chunk to be flushed.
    */
   public static final String IOM_CHUNKSIZE = "criskm.iom.chunksize";
   
   public static final String SCENARIO_IMV_DIRNAME = "criskm.scenario.imv.dirname";
   public static final String RPTMART_CONFIG_DIRNAME = "criskm.rptmart.config.dirname";
   
   public static final String SAS_AUTOEXEC = "criskm.sas.autoexec";

   // these are just a few of the many properties used during repository 
   // definitions during an installation
   public static final String OMR_REPOSITORY = "omr_repository";
   public static final String LOCATION = "location";
   public static final String LIBNAME = "libname";
   public static final String ONLOADPATH = "onload.path";
   public static final String ONLOADFILE = "onload.file";

   /**
    * Specifies an environment variable that must be passed to SAS in order
    * for it to run a scenario.
    */
   public static final String SCENARIO_GEN_ENV = "criskm.scenario.gen.env";

   public static final String STORED_PROC_UPDATE_ENTITY =
           "criskm.stored.proc.update.entity";
   public static final String STORED_PROC_UPDATE_USER =
           "criskm.stored.proc.update.user";

   /**
    * Identifies the location of a directory containing a sas program 
    * that loads derived variables into the scenario dataset. 
    * Typically, this is the same directory as the one that holds the IMV 
    * sas programs.
    */
   public static final String SAS_BATCH_ODS_LOAD = "criskm.sas.batch.ods.load";
   
   /**
    * Identifies the name of the lookup dataset that the system relies on to
    * configure calculations.  The actual full pathname of the dataset is 
    * assumed to be:  LIB_GROUPS_LOC\this dataset name
    */
   public static final String CALCULATION_CONFIG_DATASET = "project_info";

   /**
    * Identifies the context for this application. This is needed to establish
    * a session via the services session manager.
    */
   public static final String SERVER_CONTEXT_NAME = "criskm.server.context.name";

   /**
    * The version number for this release is stored in these constants, and must agree with 
    * the MidTier Configuration object that is created as part of the release.
    */
   public static final String CRISKM_RELEASE_NUMBER = "criskm.configobj.version";

   /**
    * Key whose value replaces MidTier12Byte once the metadata properties are read.
    */
   public static final String CRISKM_12BYTE = "12byte";

   /**
    * Holds "criskm" until the configuration loads, then the configured "12byte" value.
    */
   public static String MidTier12Byte = "criskm";
   private static Logger log = Logger.getLogger(Config.class);

   /**
    * Filled lazily by instance(); setting it back to null makes the next access reload everything
    * from metadata.
    */
   private static Properties theProp = null;
   /**
    * Stays null until setUrlMap runs, so getUrl and getLabelKey need setUrlMap to be called first.
    */
   private static Map urlBiMap = null;

   public static final String CRISK_MID_TIER = "Credit Risk Studio Mid-Tier ";

   public static final String CRISK_BNK_SRVR = "Credit Risk Mgmt Bank Srvr ";

   /**
    * Appended to CRISK_MID_TIER and CRISK_BNK_SRVR to form the software component names, e.g.
    * "Credit Risk Mgmt Bank Srvr 4.8"; the trailing space in each prefix is the separator.
    */
   public static final String CRISKM_RELEASE_VERSION = "4.8";

   /**
    * Call this method at major points of progress during this server's 
    * message handling. Just makes a Log4j info call into the given 
    * logger, showing how much time is elapsed (in seconds)
    * since the first call to this method.
    *@param aLog The Logger corresponding to the client object that is calling
    *   this method.   The aLog.info call will be made with this logger.
    */
   public static void timeTick(Logger aLog)   
   {
      // Logs with an empty message prefix.
      timeTick("", aLog);
   }
   
   /**
    * Call this method at major points of progress during this server's 
    * message handling. Just makes a Log4j info call into the given 
    * logger, showing how much time is elapsed (in seconds)
    * since the first call to this method.
    *@param msg The string message to be written to the logger along with the
    *   time elapsed message.
    *@param aLog The Logger corresponding to the client object that is calling
    *   this method.   The aLog.info call will be made with this logger.
    */
   public static void timeTick(String msg, Logger aLog)   
   {
      // Both stamps are set on the very first call, so the first log line reports 0.0 seconds.
      if (_initTimeTick == null) _initTimeTick = new Long(System.currentTimeMillis()); // initialize on first call
      if (_lastTimeTick == null) _lastTimeTick = new Long(System.currentTimeMillis());
      long earlierTimeTick = _lastTimeTick.longValue();
      _lastTimeTick = new Long(System.currentTimeMillis());
      // Elapsed time is measured from the first call, not the previous one; 2500 ms gives 2.5.
      double total = ((_lastTimeTick.longValue() - _initTimeTick.longValue()) / 1000.0);
      aLog.info(msg + "- time since first timetick: " + total);
   }

   private static Long _initTimeTick = null;
   
   private static Long _lastTimeTick = null;
   
   /**
    * Generates a debug entry in the log4j file, showing the class of the
    * object that is calling this method.
    * @param requestorJsp the object calling this method - the caller will usually just say 'this'
    *  for this param.
    * @param msg the message to log
    */
   public static void jspDebug(Object requestorJsp, String msg)
   {
      // requestorJsp must not be null, because its class name is read.
      log.debug(requestorJsp.getClass().getName() + ": " + msg);
   }

   /**
    * @return List of Strings, each one representing the value of a property
    * beginning with 'batchrun.check.libname'.
    */
   public static List getCheckLibNames()
   {
      // The values come back in Properties enumeration order, which is not the insertion order.
      List checkSubdirs = Config.getStartsWith("batchrun.check.libname");
      List checkDirs = new ArrayList();
      for (int i = 0; i < checkSubdirs.size(); i++)
      {
         String libname = (String) checkSubdirs.get(i);
         checkDirs.add(libname);
      }
      return checkDirs;
   }

   /**
    * Throw a RuntimeException if the given property is not found.
    */
   public static void check(String aProperty) throws RuntimeException
   {
      Properties prop = instance();
      // Only a missing key fails; a key present with an empty value passes.
      if (prop.getProperty(aProperty) == null)
      {
   
         /*
          * If it's gone wrong then explicitly null
          * the property table. This should force a
          * reload if any class instance tries to use 
          * Config in the futre.
          */
         synchronized (Config.class)
         {
            // The table is cleared only if it is still the one just checked, so a table another
            // thread has reloaded in the meantime is kept.
            if (theProp == prop) theProp = null;
         }
         // The error text uses the bundle for the default locale.
         throw new RuntimeException(RbUtil.getString(getRB(), "errors.config.property.fmt",aProperty));
      }
   }

   /**
    * In case some tests are done directly 
    * versus the properties file rather than the metadata.
    * @param aProperty
    * @param isRequired
    * @return prop string
    * @throws RuntimeException
    */
   public static String get(String aProperty, boolean isRequired) throws RuntimeException
   {
      // When isRequired is false, a missing key returns null instead of throwing.
      if (isRequired)
      {
         check(aProperty);
      }
      return instance().getProperty(aProperty);

   }

   public static String get(String aProperty) throws RuntimeException
   {
      // The one-argument form always treats the key as required.
      return get(aProperty, true);
   }

   /**
    * Finds and returns properties whose name begin with the given string.
    * @param aInitPrefix
    * @return List
    * @throws RuntimeException
    */
   public static List getStartsWith(String aInitPrefix) throws RuntimeException
   {
      // Each match is read back through get, so it goes through the required check again.
      Enumeration propNames = instance().propertyNames();
      List matching = new ArrayList();
      while (propNames.hasMoreElements())
      {
         String propName = propNames.nextElement().toString();
         if (propName.startsWith(aInitPrefix))
         {
            matching.add(get(propName));
         }
      }
      return matching;
   }

   /*
    * finds, and returns as a key, properties whose name begin with the given string.
    */
   public static List keysStartingWith(String aInitPrefix) throws RuntimeException
   {
      Enumeration propNames = instance().propertyNames();
      List matching = new ArrayList();
      // Only the part after the prefix is returned, e.g. prefix "sas.batch.prog.init" and key
      // "sas.batch.prog.init.1" give ".1".
      int substringStart = aInitPrefix.length();
      while (propNames.hasMoreElements())
      {
         String propName = propNames.nextElement().toString();
         if (propName.startsWith(aInitPrefix))
         {
            String key = propName.substring(substringStart);
            matching.add(key);
         }
      }
      return matching;
   }

   /**
    * Synchronized on Config.class, the same lock check() takes before clearing theProp.
    */
   private static synchronized Properties instance()
   {
      if (theProp == null)
      {
         // theProp must be assigned before loading. The metadata readers write into it directly,
         // and readObject calls Config.get, which re-enters this method on the same thread and
         // must find it non-null.
         theProp = new Properties();
         
         // JPS Properties
         Properties jpsProperties = ConfigHelper.getJPSProperties();
         // JPS properties go in first, so a metadata property with the same name overwrites them.
         if (jpsProperties != null) theProp.putAll(jpsProperties);
         
         try
         {
         
            loadPropertiesFromMetadata();
         }
         catch (Exception e)
         {
            log.error("error loading properties from metadata: " + e, e);
            throw new RuntimeException(RbUtil.getString(getRB(), "errors.loading.config.fmt",
                    e.getMessage()));
         }
      }
      return theProp;
   }

   /** 
    * Returns a list containing all of the property values corresponding to
    * properties starting with SAS_BATCH_INIT_PROG.
    */
   public static List getBatchSasInitProgs() throws Exception
   {
      List retVal = Config.getStartsWith(Config.SAS_BATCH_INIT_PROG);
      log.debug("getBatchSasInitProgs: retVal is "+retVal);
      return retVal;
   }

   /** 
    * Returns a list containing all of the property values corresponding to
    * properties starting with SAS_BATCH_MACROS.
    */
   public static List getBatchSasMacros() throws Exception
   {
      List retVal = Config.getStartsWith(Config.SAS_BATCH_MACROS);
      log.debug("getBatchSasMacros: retVal is "+retVal);
      return retVal;
   }
   
   public static String getBatchSasProgDir() throws Exception
   {
      String dir = Config.get(SAS_BATCH_PROG_DIR);
      return dir;
   }

   public static String getIOMHost() throws Exception
   {
      String host = Config.get(OMR_HOST);
      return host;
   }

   public static String getIOMPort() throws Exception
   {
      String port = Config.get(IOM_PORT);
      return port;
   }

   /** Establish the libname for this instance */
   public static void setLibName(Connection conn, String path, String libname) throws Exception
   {
      // Builds a statement such as: libname mylib '/data/path'.
      String setupLib = "libname "+libname+" '" + path + "'";
      Statement libStatement = conn.createStatement();
      libStatement.execute(setupLib);
      libStatement.close();
   }

   /** 
    * Retuns the onload pathname spec for a repository.
    * @param repName the name of the repository of interest
    * @param usrMode this will be typically 'master' or 'users'.
    **/
   public static String getRepositoryOnloadPath(String repName, String usrMode) throws Exception
   {
      String path;
      // repName "rep" with usrMode "master" reads the key "rep.master.onload.path".
      path = Config.get(repName+"."+usrMode+"."+ONLOADPATH);
      return path;
   }
   
   /** 
    * Retuns the onload file spec for a repository.
    * @param repName the name of the repository of interest
    **/
   public static String getRepositoryOnloadFile(String repName) throws Exception
   {
      String file;
      // repName "rep" reads the key "rep.onload.file".
      file = Config.get(repName+"."+ONLOADFILE);
      return file;
   }

   /**
    * Just a short-hand way to get the resource bundle generally.
    *
    * @return the resource bundle in accordance with the default locale
    */
   public static ResourceBundle getRB()
   {
      // Uses the JVM default locale, not a request locale.
      return getRB(Locale.getDefault());
   }

   /**
    * Gets the resource bundle specified by locale
    *
    * @param locale the locale of interest. 
    * @return the resource bundle for the given locale
    */
   public static ResourceBundle getRB(Locale locale)
   {
      String strPath = "com.ralnoro.ets.creditrisk.";
      String baseName = "ApplicationResources";
      // Base name "com.ralnoro.ets.creditrisk.ApplicationResources"; getBundle throws
      // MissingResourceException when no bundle is found.
      ResourceBundle rb = ResourceBundle.getBundle(strPath + baseName, locale);
      return rb;
   }

   /**
    * Set a map layer that allows many different input URL-ish signatures to
    * map to a label key. There can be many labels used in the UI and each 
    * should be unique. That suggests that if the UI can provide this module with a 
    * unique URL-ish signature and a unique label, the module can cross-index these
    * values. Then in the future, given only a URL-ish signature, the module might be 
    * able to determine the UI's intended label.
    * <br>
    * Consider the following selected output from the browser's javascript console for
    * the 'wizard step' pages:
    * <pre>
    * browserTitle: Credit Risk Studio
    * labelKey: js.criskm.stepheader.scenario_generation.step_txt
    * helpTopic: grs/creditriskmgt/grs/a0003123965.htm
    * analyticsHelpFile: not_installed.html
    * debugMessage: null
    * </pre>
    * So though different URLs are being pushed to the UI, those pages all have the
    * (fairly) unique value "js.criskm.stepheader.scenario_generation.step_txt". In 
    * this example, by indexing on that value the code should be able to push the
    * appropriate value into the client, which will show up as a browser title.
    * @param urlMapArray A 2D array of map entries with each element containing the
    * key value in [i][0] and its mapped value in [i][1].
    */
   public static void setUrlMap(String[][] urlMapArray)
   {
      // A second call discards all earlier entries instead of merging them.
      if (urlBiMap == null)
      {
         urlBiMap = new HashMap();
      }
      else
      {
         urlBiMap.clear();
      }
      for (int i = 0; i < urlMapArray.length; i++)
      {
         // Each row needs at least two elements; a later row with the same key overwrites an
         // earlier one.
         String[] entry = urlMapArray[i];
         urlBiMap.put(entry[0], entry[1]);
      }
   }

   /**
    * Does a lookup in the urlMap using the incoming key to return the possibly null value.
    *
    * @param key the value to use to index the urlMap
    * @return the previously-registered value, or null if no value has been set for the given key.
    */
   public static String getUrl(String key)
   {
      return (String) urlBiMap.get(key);
   }

   /**
    * Retrieve a label key string from urlMap, using the 
    * contents of the requestURI as provided by the incoming request argument.
    *
    * @param request The requeston which to form the URL string that will be tested against the urlMap.
    * @return the label key value as determined from the request
    */
   public static String getLabelKey(HttpServletRequest request)
   {
      log.debug(">>>>> entering getLabelKey");
      String label = null;
      // first scan the requestURI portion of the URL, without the context path
      String requestUri = request.getRequestURI();
      String context = request.getContextPath();
      // The context path and one leading slash are removed, so "/app/wizard/step1.do" with context
      // "/app" looks up "wizard/step1.do".
      if (requestUri.startsWith(context))
      {
         requestUri = requestUri.substring(context.length());
      }
      if (requestUri.startsWith("/"))
      {
         requestUri = requestUri.substring(1);
      }
      try
      {
         // If decoding fails, the error is logged and the undecoded path is used.
         requestUri = URLDecoder.decode(requestUri, "UTF-8");
      }
      catch (Exception exc)
      {
         log.error(exc, exc);
      }
      // A match on the path wins; the query string is tried only when the path has no entry, and
      // the whole decoded query string must equal a key.
      label = (String)(urlBiMap.get(requestUri));

      // Any key value pairs following the Cntrl char (\\x003f) must be supplied as on-load parms
      String queryString = request.getQueryString();
      if (queryString != null)
      {
         try
         {
            queryString = URLDecoder.decode(queryString, "UTF-8");
         }
         catch (Exception exc)
         {
            log.error(exc, exc);
         }
         if (label == null)
         {
            label = (String)(urlBiMap.get(queryString));
         }
      }

      log.debug("<<<exiting getLabelKey");
      return label;
   }


   /**
    * @return userID
    */
   public static String getPrivUserID()
   {
      return Config.get(OMR_USER);
   }

   
   /**
    * @return user password
    */
   public static String getPrivPassword()
   {
      return Config.get(OMR_PASSWORD);
   }

   
   /**
    * @return user domain
    */
   public static String getMetadataDomain()
   {
      return Config.get("criskm.metadata.domain");
   }
   
  
   /**
    * Tracks whether this session is using remote session service.
    * It is set to false once obtaining the remote session service fails.
    */
   private static boolean _useRemoteSessionService = true;

   /**
    * This Boolean value indicates whether the application is currently using the
    * remote session service.  It becomes false after an attempt to obtain the
    * remote session service has failed.
    */
   public static boolean isUsingRemoteSessionService()
   {
      return _useRemoteSessionService;
   }

   
   /**
    * Tries to get a reference to the remote session service, and falls back
    * to the local session service if that is not available.
    * @return a reference to either a remote session service, or local session service.
    * @throws java.rmi.RemoteException
    * @throws com.ralnoro.services.ServiceException
    */
   public static SessionServiceInterface getSessionServiceInterface()
           throws RemoteException, ServiceException
   {
      SessionServiceInterface sessServ = null;
      // The flag is static and is never reset, so after one failure every later call in this JVM
      // goes straight to the local service.
      if (_useRemoteSessionService)
      {
         try
         {
            sessServ = ServicesFacade.getRemoteSessionService();
         }
         catch (Exception exc)
         {
            _useRemoteSessionService = false;
            log.error("******************Start Remote Service Error****************************");
            log.error("* Unable to obtain remote session service. Defaulting to local.        *");
            log.error("* Single-sign-on between SAS applications may be unavailable.          *");
            log.error("* Error details follow:                                                *");
            log.error(exc, exc);
            log.error("*******************End Remote Service Error*****************************");
         }
      }
      // Attempt to obtain remote service failed...
      if (!_useRemoteSessionService)
      {
         sessServ = ServicesFacade.getSessionService();
      }
      
      return sessServ;
   }

   /********* METADATA DETAILS *********/
   private static MdFactory mdFact = null;

   private static MdOMRConnection connection = null;

   /** Set up connection to the server */
   private static void getServerConnection() throws RemoteException,
           MdException
   {
      // Obtain access to the MdFactory Object
      if (mdFact == null)
      {
         // The factory is created once and reused on every reload.
         mdFact = new MdFactoryImpl();
      }

      // Obtain the Host name, Port Number, User ID, User Password
      String serverName = get(Config.OMR_HOST);
      String serverPort = get(Config.OMR_PORT);
      String serverUser = get(Config.OMR_USER);
      String serverPass = get(Config.OMR_PASSWORD);

      // Get the connection object
      connection = mdFact.getConnection();

      // Set-up the Connection Parameters
      connection.makeOMRConnection(serverName, serverPort, serverUser,
              serverPass);
   }

   /**
    * Get the repository. If none matches the configured name,
    * the last repository in the list is returned.
    */
   private static CMetadata getRepository() throws RemoteException
   {
      try
      {
         // Obtain access to the MdOMIUtil interface
         List reposList = mdFact.getOMIUtil().getRepositories();

         // Traverse the list of repositories
         Iterator iter = reposList.iterator();

         CMetadata repository = null;

         // The first name that matches, ignoring case, is returned. With no match the last
         // repository is returned, and with an empty list the result is null.
         while (iter.hasNext())
         {
            repository = (CMetadata) iter.next();

            if ((Config.get(Config.OMR_REPOSITORY))
                    .equalsIgnoreCase(repository.getName()))
            {
               return repository;
            }
         }
         return repository;
      }
      catch (MdException e)
      {
         throw new RemoteException("MdException", e);
      }
   }

   private static void readObject(CMetadata repository)
           throws RemoteException
   {

      // A null repository reads nothing and raises no error, so only JPS properties remain.
      if (repository != null)
      {
         MdObjectStore myStore = mdFact.createObjectStore();
         try
         {

            //reading the properties of BnkSrvr from the metadata
            readAdvanceProperties(CRISK_BNK_SRVR+CRISKM_RELEASE_VERSION, myStore, repository);

            //reading the properties of MidTier from the metadata
            readAdvanceProperties(CRISK_MID_TIER+CRISKM_RELEASE_VERSION, myStore, repository);

            // This runs after both components are read, so the key may come from either. It is
            // required, so a missing key throws.
            MidTier12Byte = Config.get(CRISKM_12BYTE);

            //saving the properties value of long file to theProp
            readTextStoreProperties(CRISK_BNK_SRVR+CRISKM_RELEASE_VERSION, myStore, repository);
         }
         catch (MdException e)
         {
            throw new RemoteException("MdException", e);
         }
      }
   }


   //This method reads the advance properties in the metadata using the name of software component.
   private static void readAdvanceProperties(String softwareComponentName, MdObjectStore myStore, CMetadata repository)
           throws RemoteException, MdException
   {

      //search options selecting the software component by name
      String sOptions = "<XMLSELECT Search=\"*[@Name='" + softwareComponentName + "']\"/>" +
              "<TEMPLATES>" +
              "<PropertySet Id=\"\" Name=\"\" Desc=\"\" />" +
              "</TEMPLATES>";
      MdOMIUtil omiUtil = mdFact.getOMIUtil();
      // obtains the fully qualified id of the repository
      String fqid = repository.getFQID();
      // list of software components
      List scList = omiUtil.getMetadataObjectsSubset(myStore, fqid, "SoftwareComponent",
              388, sOptions);
      // obtain an iterator
      Iterator scIter = scList.iterator();

      // traversing the software components list
      while (scIter.hasNext())
      {
         SoftwareComponent component = (SoftwareComponent) scIter.next();
         // obtain an association list
         AssociationList associationList = component.getPropertySets();
         // obtain an iterator
         Iterator propertySetIter = associationList.iterator();

         // traversing the properties list
         while (propertySetIter.hasNext())
         {
            PropertySet ps = (PropertySet) propertySetIter.next();
            // obtain a list of properties
            AssociationList setPropertiesList = ps.getSetProperties();

            // obtain an iterator
            Iterator setPropertiesIter = setPropertiesList.iterator();

            // traversing the properties list
            while (setPropertiesIter.hasNext())
            {
               Property property = (Property) setPropertiesIter.next();
               // Properties rejects null values, so every property read here must carry a default
               // value. Later components overwrite earlier keys.
               theProp.put(property.getName(), property.getDefaultValue());
            }
         }

         //Now asking for the properties stored in the TextStore notes.
         AssociationList associationList2 = component.getNotes();
         Iterator textStoreIter = associationList2.iterator();

         //traversing the TextStore list
         while (textStoreIter.hasNext())
         {
            // obtains the text from the TextStore
            TextStore ts = (TextStore) textStoreIter.next();
            String storedText = ts.getStoredText();

            // splitting the text to fetch key-value pairs
            String[] lines = storedText.split("\n");

            // Lines are split only on "\n", so text with "\r\n" endings keeps a trailing "\r" on
            // each value; keys and values are not trimmed.
            for (String line : lines)
            {
               // The limit of 2 keeps any further '=' in the value: "a=b=c" stores key "a" with
               // value "b=c"; a line without '=' stores its whole text as a key with an empty
               // value.
               String[] parts = line.split("=", 2);
               if (parts.length == 1)
                  theProp.put(parts[0], "");
               else
                  if (parts.length == 2)
                     theProp.put(parts[0], parts[1]);
            }
         }
      }
   }

   //This method reads the properties which are long and so have beeen stored in the text
   // store area of metadata which is usually associated with the notes object in the metadata
   // @para softwareComponentName of class String 
   // @para myStore of class MdObjectStore
   // @para repository of class CMetadata
   // @throw RemoteException, MdException
   public static void readTextStoreProperties(String softwareComponentName, MdObjectStore myStore, CMetadata repository)
           throws RemoteException, MdException
   {

      //search options selecting the software component by name
      String sOptions = "<XMLSELECT Search=\"*[@Name='" + softwareComponentName + "']\"/>" +
              "<TEMPLATES>" +
              "<TextStore Id=\"\" Name=\"\" Desc=\"\" StoredText=\"\"/>" +
              "</TEMPLATES>";
      // This reads the same notes format as readAdvanceProperties. Because it runs last for the
      // bank server component, its lines overwrite values from both earlier reads.
      MdOMIUtil omiUtil = mdFact.getOMIUtil();
      // obtains the fully qualified id of the repository
      String fqid = repository.getFQID();
      // list of software components
      List scList = omiUtil.getMetadataObjectsSubset(myStore, fqid, "SoftwareComponent",
              388, sOptions);
      // obtain an iterator
      Iterator scIter = scList.iterator();

      // traversing the software components list
      while (scIter.hasNext())
      {
         SoftwareComponent component = (SoftwareComponent) scIter.next();

         //Now asking for the properties stored in the TextStore notes.
         AssociationList associationList2 = component.getNotes();
         Iterator textStoreIter = associationList2.iterator();

         //traversing the TextStore list
         while (textStoreIter.hasNext())
         {
            // obtains the text from the TextStore
            TextStore ts = (TextStore) textStoreIter.next();
            String storedText = ts.getStoredText();

            // splitting the text to fetch key-value pairs
            String[] lines = storedText.split("\n");

            for (String line : lines)
            {
               // Same rule as above: the split happens at the first '=' only, and a line without
               // '=' gets an empty value.
               String[] parts = line.split("=", 2);
               if (parts.length == 1)
                  theProp.put(parts[0], "");
               else
                  if (parts.length == 2)
                     theProp.put(parts[0], parts[1]);
            }
         }
      }


   }

   //This method loads the properties of the defined software components in the metadata to the property object
   private static void loadPropertiesFromMetadata()
           throws RemoteException, MdException
   {

      // Obtain and set up connection to the server
      getServerConnection();

      // Obtain the repository
      CMetadata repository = getRepository();

      //obtains an object from the repository
      readObject(repository);

      //commit connection level transactions and close OMR connection
      connection.closeOMRConnection();

      //close factory connections
      mdFact.closeOMRConnection();
   }
}
