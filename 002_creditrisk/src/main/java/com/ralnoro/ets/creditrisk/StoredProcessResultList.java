package com.ralnoro.ets.creditrisk;

import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.services.storedprocess.Execution2Interface;
import com.ralnoro.services.storedprocess.OutputParameterInterface;
import com.ralnoro.services.storedprocess.StoredProcess2Interface;
import com.ralnoro.services.user.UserContextInterface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * <p/>
 * The StoredProcessResultList is a list of SPExecutionInterface
 * objects from the execution of an ordered list of SAS Stored Processes (SPs).
 * It's paired with an ordered list of the stored procs names,
 * so a client can get a name with any said result.  It also includes
 * the execution start time and the SAS log text.
 */
public class StoredProcessResultList implements Serializable {
   /** Execution results of the stored processes */
   private SPExecutionInterface _execs[];
   /** The possible exception errors we might get during execution */
   private Throwable _errors[];
   /** a list of the stored processes names - meta stored procs. */
   private String _spNames[];
   /** Text of the execution SAS logs after execution (if any). */
   private StringBuffer _logs[];
   /** When we started stored processes execution processing. */
   private Date _startTime;
   /** The log files of the stored processes execution. */
   private BatchCRiskMLogFile _logFiles[];
   private static Logger log = Logger.getLogger(StoredProcessResultList.class);

   private static Map _theLastResults = Collections.synchronizedMap(new HashMap());

   private static Properties environmentProperties;
   private static Properties metaDataProperties;

   /**
    * Initialization so we can generate log files names without running any
    * stored processes.
    *
    * @param storedProcNames
    * @param request
    * @throws Exception
    */
   public StoredProcessResultList(String[] storedProcNames, HttpServletRequest request) throws Exception {
      log.warn("StoredProcessResultList.StoredProcessResultList(). shouldnt be invoked after refactoring");
      CreditRiskSession crSession = CreditRiskSession.getFrom(request);
      List searchUrls = StoredProcessRunList.getSearchUrlsFrom(request);
      StoredProcessRunList spRunList = new StoredProcessRunList(crSession, searchUrls);

      init(spRunList, storedProcNames, request);
      spRunList.destroyProcs(crSession);
   }

   public StoredProcessResultList(String[] storedProcNames, HttpServletRequest request, HttpSession session) throws Exception {
      log.debug("StoredProcessResultList.StoredProcessResultList() START");
      List searchUrls = StoredProcessRunList.getSearchUrlsFrom(request, session);
      StoredProcessRunList spRunList = new StoredProcessRunList(session, searchUrls);

      init(spRunList, storedProcNames, request, session);
      spRunList.destroyProcs(session);
      log.debug("StoredProcessResultList.StoredProcessResultList() END");
   }

   public StoredProcessResultList(StoredProcessRunList spRunList, String[] storedProcNames, HttpServletRequest request, HttpSession session) throws Exception {
      init(spRunList, storedProcNames, request, session);
   }

   private void init(StoredProcessRunList spRunList, String[] storedProcNames, HttpServletRequest request, HttpSession session) throws Exception {
      log.debug("StoredProcessResultList.init(spRunList, storedProcNames, request, session) START");
      _spNames = storedProcNames;
      int listSize = _spNames.length;
      _execs = new SPExecutionInterface[listSize];
      _errors = new Throwable[listSize];
      _logs = new StringBuffer[listSize];
      _logFiles = new BatchCRiskMLogFile[listSize];
      int logFileLength = _logFiles.length;

      for (int i = 0; i < logFileLength; i++) {
         String prefix = "";
         StoredProcess2Interface storedProcess = spRunList.getRealStoredProcessForPrompts(_spNames[i],session);
         PromptDefinitionInterface[] paramsTotal = storedProcess.getParameters();

         for (int j = 0; j < paramsTotal.length; j++) {
            if (paramsTotal[j].getPromptName().trim().equalsIgnoreCase("log_file_name_prefix")) {
               Object defaultVal = paramsTotal[j].getDefaultValue();

               if (defaultVal != null) {
                  prefix = defaultVal.toString();
               }

               break;
            }
         } // end for each prompt

         // after getting prefix from stored procs, construct a log file
         log.debug("constructing log file for " + _spNames[i]);
         _logFiles[i] = constructLogFile(session, prefix);
      } // end for each log file needed
      log.debug("StoredProcessResultList.init(spRunList, storedProcNames, request, session) END");
   }

   /**
    * Builds the log file names for the given stored processes without
    * running them. The prefix used to construct each log file name is the
    * default value of the stored process's 'log_file_name_prefix' prompt.
    *
    * @param storedProcNames the stored process names used to obtain lists of parameters
    * @param request         the current http servlet request
    */
   public StoredProcessResultList(StoredProcessRunList spRunList, String[] storedProcNames, HttpServletRequest request)
         throws Exception {
      init(spRunList, storedProcNames, request);
   }

   /**
    * Creates a list with a single stored process whose log file is the given
    * one. It does not run the stored process.
    *
    * @param directory the directory of the log file
    * @param fileName the name of the log file
    * @param storedProcName the stored process name.
    */
   public StoredProcessResultList(String directory, String fileName, String storedProcName, String fullLogfileName) {
      //put stored process in a list of one - the output can only be obtained one process at a time.
      _spNames = new String[1];
      _spNames[0] = storedProcName;

      int listSize = _spNames.length;
      _execs = new SPExecutionInterface[listSize];
      _errors = new Throwable[listSize];
      _logs = new StringBuffer[listSize];
      _logFiles = new BatchCRiskMLogFile[listSize];

      _logFiles[0] = new BatchCRiskMLogFile(directory, fileName);
   }

   /**
    * Creates a list with a single stored process whose log file is the given
    * one. It does not run the stored process.
    *
    * @param directory the directory of the log file
    * @param fileName the name of the log file
    * @param storedProcName the stored process name.
    */
   public StoredProcessResultList(String directory, String fileName, String storedProcName) {
      //put stored process in a list of one - the output can only be obtained one process at a time.
      _spNames = new String[1];
      _spNames[0] = storedProcName;

      int listSize = _spNames.length;
      _execs = new SPExecutionInterface[listSize];
      _errors = new Throwable[listSize];
      _logs = new StringBuffer[listSize];
      _logFiles = new BatchCRiskMLogFile[listSize];

      _logFiles[0] = new BatchCRiskMLogFile(directory, fileName);
   }

   /**
    * Initialization so we can generate log files names without running any
    * stored processes.
    *
    * @param storedProcNames
    * @param request
    * @throws Exception
    */
   private void init(StoredProcessRunList spRunList, String[] storedProcNames, HttpServletRequest request) throws Exception {
      log.warn("< init() shouldnt be invoked after refactoring");
      _spNames = storedProcNames;

      int listSize = _spNames.length;
      _execs = new SPExecutionInterface[listSize];
      _errors = new Throwable[listSize];
      _logs = new StringBuffer[listSize];
      CreditRiskSession crSession = CreditRiskSession.getFrom(request);
      _logFiles = new BatchCRiskMLogFile[listSize];

      for (int i = 0; i < _logFiles.length; i++) {
         String prefix = "";
         StoredProcess2Interface storedProcess = spRunList.getRealStoredProcessForPrompts(_spNames[i]);
         PromptDefinitionInterface[] paramsTotal = storedProcess.getParameters();

         for (int j = 0; j < paramsTotal.length; j++) {
            if (paramsTotal[j].getPromptName().trim().equalsIgnoreCase("log_file_name_prefix")) {
               Object defaultVal = paramsTotal[j].getDefaultValue();

               if (defaultVal != null) {
                  prefix = defaultVal.toString();
               }

               break;
            }
         }

         log.debug("constructing log file for " + _spNames[i]);
         _logFiles[i] = constructLogFile(crSession, prefix);
      }
      log.debug("> init()");
   }

   /**
    * Constructs a log file.  The file name consists of the given prefix,
    * the session's system group name and the mode, followed by a '.log'
    * extension. The directory lies below the configured groups location.
    *
    * @param prefix      log file prefix
    * @throws Exception if an error occurs.
    */
   private static BatchCRiskMLogFile constructLogFile(HttpSession session, String prefix) throws Exception {
      log.debug("StoredProcessResultList.constructLogFile(session, prefix) START");
      String activeGroupName = (String) session.getAttribute("systemGroupName");

      if (activeGroupName != null) {
         activeGroupName = activeGroupName.toLowerCase();
      }

      String pathSep = metaDataProperties.getProperty("criskm.lib.pathsep");
      String directory = metaDataProperties.getProperty("criskm.lib.groups.location").trim() + pathSep + activeGroupName;
      String mode = null;
      Boolean masterMode = (Boolean) session.getAttribute("wizUserOptsUserMode");

      if (masterMode.booleanValue()) {
         mode = "master";
         directory += pathSep + mode + pathSep + "logs";
      } else {
         mode = (String) session.getAttribute("loggedInUserName");
         mode = mode.trim();
         directory += pathSep + "users" + pathSep + mode + pathSep + "logs";
      }

      String extension = "log";
      String logFileName = prefix + "_" + activeGroupName + "_" + mode + "." + extension;
      log.debug("Using log file directory " + directory);
      log.debug("Using log file name " + logFileName);
      String fullLogFileName = directory + pathSep + logFileName;
      log.debug("StoredProcessResultList.constructLogFile(session, prefix) END return a new instance of BatchCRiskMLogFile");

      return new BatchCRiskMLogFile(directory, logFileName, fullLogFileName);
   }

   private static BatchCRiskMLogFile constructLogFile(CreditRiskSession crSession, String prefix) throws Exception {
      log.debug("StoredProcessResultList.constructLogFile() shouldnt be invoked after refactoring");
      String activeGroupName = crSession.getSecurityManager().getSystemGroupName().trim().toLowerCase();
      String pathSep = Config.get("criskm.lib.pathsep").trim();
      String directory = Config.get("criskm.lib.groups.location").trim() + pathSep + activeGroupName;
      String mode = null;

      if (crSession.getMasterMode()) {
         mode = "master";
         directory += pathSep + mode + pathSep + "logs";
      } else {
         mode = crSession.getSecurityManager().getLoggedInUserName().trim();
         directory += pathSep + "users" + pathSep + mode + pathSep + "logs";
      }

      String extension = "log";
      String logFileName = prefix + "_" + activeGroupName + "_" + mode + "." + extension;
      log.debug("Using log file directory " + directory);
      log.debug("Using log file name " + logFileName);
      return new BatchCRiskMLogFile(directory, logFileName);
   }


   /**
    * Tries to adjust a log file name based on the given prompt values, using
    * their value for the 'log_file_name_prefix' prompt (if found).
    *
    * @param values     the prompt values
    * @param spIndex    zero-based stored process index whose log file to
    *                   adjust
    * @param crSession
    * @throws Exception if errors occur
    */
   void adjustLogFile(PromptValuesInterface values, int spIndex, CreditRiskSession crSession) throws Exception {
      if (values != null) {
         PromptDefinitionInterface promptDefinitionInterface = values.getPromptDefinition("log_file_name_prefix", true);
         if (promptDefinitionInterface != null) {
            String prefix = values.getPromptValueAsString(promptDefinitionInterface);

            if (prefix != null) {
               this._logFiles[spIndex] = constructLogFile(crSession, prefix);
            }
         }
      }
   }

   void adjustLogFile(PromptValuesInterface values, int spIndex, HttpSession crSession) throws Exception {
      if (values != null) {
         PromptDefinitionInterface promptDefinitionInterface = values.getPromptDefinition("log_file_name_prefix", true);
         if (promptDefinitionInterface != null) {
            String prefix = values.getPromptValueAsString(promptDefinitionInterface);

            if (prefix != null) {
               this._logFiles[spIndex] = constructLogFile(crSession, prefix);
            }
         }
      }
   }


   /**
    * Gets from cache the last results.
    *
    * @return the results cached under the given key.
    */
   static StoredProcessResultList getLastResults(String key) {
      StoredProcessResultList lastResults = (StoredProcessResultList) _theLastResults.get(key);
      log.debug("Fetched result " + lastResults + " using key " + key);

      return lastResults;
   }

   /**
    * Saves the last results to cache.
    *
    * @param key     the cache key
    * @param results the new results for the given user and procedure type.
    */
   static void setLastResults(String key, StoredProcessResultList results) {
      if (results == null) {
         _theLastResults.remove(key);
      } else {
         _theLastResults.put(key, results);
      }

      log.debug("Stored result " + results + " using key " + key);
   }

   /**
    * Gets the last stored process results for the passed HTTP session.
    * Each process type can have its own set of results.
    *
    * @return list
    */
   public static StoredProcessResultList getLastResults(String viewLogMode, HttpSession session) throws Exception {
      String mapKey = StoredProcessRunList.getMapKey(session);

      if (isLogMode(viewLogMode, session)) {
         mapKey += "viewLogMode";
      }

      return getLastResults(mapKey);
   }

   /**
    * Gets the last stored process results for the passed HTTP servlet request.
    * Each process type can have its own set of results.
    *
    * @return list
    */
   public static StoredProcessResultList getLastResults(HttpServletRequest request, HttpSession session) throws Exception {
      String mapKey = StoredProcessRunList.getMapKey(session);

      if (isLogMode(request, session)) {
         mapKey += "viewLogMode";
      }

      return getLastResults(mapKey);
   }

   /**
    * Gets the last stored process results for the passed HTTP servlet request.
    * Each process type can have its own set of results.
    *
    * @return the results
    */
   public static StoredProcessResultList getLastResults(HttpServletRequest request)
         throws Exception {
      String mapKey = StoredProcessRunList.getMapKey(request);

      if (isLogMode(request)) {
         mapKey += "viewLogMode";
      }

      return StoredProcessResultList.getLastResults(mapKey);
   }


   /**
    * Saves the last stored process results for the passed HTTP servlet request
    * and type of procedure.
    *
    * @param request the servlet request
    * @param results the new results for the given user and procedure type.
    */
   public static void setLastResults(HttpServletRequest request, StoredProcessResultList results) throws Exception {
      String mapKey = StoredProcessRunList.getMapKey(request);

      if (isLogMode(request)) {
         mapKey += "viewLogMode";
      }

      setLastResults(mapKey, results);
   }


   /**
    * Saves the last stored process results for the passed HTTP servlet request
    * and type of procedure.
    *
    * @param request the servlet request
    * @param results the new results for the given user and procedure type.
    */
   public static void setLastResults(HttpServletRequest request, StoredProcessResultList results, HttpSession session)
         throws Exception {
      String mapKey = StoredProcessRunList.getMapKey(session);

      if (isLogMode(request, session)) {
         mapKey += "viewLogMode";
      }

      setLastResults(mapKey, results);
   }


   /**
    * Determines whether we're in "View Log Mode", using the given value or,
    * if it is null, the session's viewLogMode attribute.
    *
    * @return true if we're in "View Log Mode"
    */
   public static boolean isLogMode(String viewLogMode, HttpSession session) throws Exception {
      if (viewLogMode == null) {
         viewLogMode = (String) session.getAttribute("viewLogMode");
      }

      return "true".equals(viewLogMode);
   }


   /**
    * Determines whether we're in "View Log Mode", using the viewLogMode
    * request parameter or, if it is missing, the credit risk session's value.
    *
    * @return true if we're in "View Log Mode"
    */
   public static boolean isLogMode(HttpServletRequest request) throws Exception {
      CreditRiskSession crSession = CreditRiskSession.getFrom(request);
      Object viewLogMode = request.getParameter("viewLogMode");

      if (viewLogMode == null) {
         viewLogMode = crSession.get("viewLogMode");
      }

      return "true".equals(viewLogMode);
   }


   /**
    * Determines whether we're in "View Log Mode", using the viewLogMode
    * request parameter or, if it is missing, the session's attribute.
    *
    * @return true if we're in "View Log Mode"
    */
   public static boolean isLogMode(HttpServletRequest request, HttpSession session) throws Exception {
      Object viewLogMode = request.getParameter("viewLogMode");

      if (viewLogMode == null) {
         viewLogMode = session.getAttribute("viewLogMode");
      }

      boolean isViewLogMode = "true".equals(viewLogMode);
      log.debug("StoredProcessResultList.isLogMode() isViewLogMode=" + String.valueOf(isViewLogMode));

      return isViewLogMode;
   }


   /**
    * Change user preference for log viewing mode.
    *
    * @param viewLogMode the new mode, which is called a <code>viewLogMode</code>.
    *                    Only "true" values cause 'logMode' to be saved.
    */
   public static void setLogMode(String viewLogMode, HttpSession session) throws Exception {
      if ("true".equals(viewLogMode)) {
         session.setAttribute("viewLogMode", "true");
      } else {
         session.removeAttribute("viewLogMode");
      }
   }


   /**
    * Sets the current users log viewing mode to the current REQUEST parameter named
    * <code>viewLogMode</code>.
    *
    * @param request the HTTP servlet request
    */
   public static void setLogMode(HttpServletRequest request) throws Exception {
      CreditRiskSession crSession = CreditRiskSession.getFrom(request);

      if ("true".equals(request.getParameter("viewLogMode"))) {
         crSession.put("viewLogMode", "true");
      } else {
         crSession.remove("viewLogMode");
      }
   }

   /**
    * Sets the current users log viewing mode to the current REQUEST parameter named
    * <code>viewLogMode</code>.
    *
    * @param request the HTTP servlet request
    */
   public static void setLogMode(HttpServletRequest request, HttpSession session) throws Exception {
      if ("true".equals(request.getParameter("viewLogMode"))) {
         session.setAttribute("viewLogMode", "true");
      } else {
         session.removeAttribute("viewLogMode");
      }
   }

   /**
    * Sets the current views log viewing mode to the given parameter.
    *
    * @param request the HTTP servlet request
    * @param logMode the new log mode
    */
   public static void setLogMode(HttpServletRequest request, boolean logMode)
         throws Exception {
      CreditRiskSession crSession = CreditRiskSession.getFrom(request);

      if (logMode) {
         crSession.put("viewLogMode", "true");
      } else {
         crSession.remove("viewLogMode");
      }
   }

   /**
    * Sets the current views log viewing mode to the given parameter.
    *
    * @param request the HTTP servlet request
    * @param logMode the new log mode
    */
   public static void setLogMode(HttpServletRequest request, boolean logMode, HttpSession session)
         throws Exception {
      if (logMode) {
         session.setAttribute("viewLogMode", "true");
      } else {
         session.removeAttribute("viewLogMode");
      }
   }

   /**
    * Gets the log files for each stored process.  It also sets
    * the log file's preambles.
    *
    * @return the list of log files.
    */
   public BatchCRiskMLogFile[] getLogFiles() {
      for (int i = 0; i < _logFiles.length; i++) {
         //set the log's preamble text
         if (_logFiles[i] != null) {
            _logFiles[i].setPreamble(_logs[i]);
         }
      }

      return _logFiles;
   }

   /**
    * Gets this object's stored procs names.
    *
    * @return a list of stored procedures
    */
   public String[] getStoredProcNames() {
      return _spNames;
   }

   public SPExecutionInterface[] getExecutionResults() {
      return _execs;
   }

   public void setExecutionResult(int listIndex, SPExecutionInterface result) {
      this._execs[listIndex] = result;
   }

   public Throwable[] getExecutionErrors() {
      return _errors;
   }

   public void setExecutionError(int listIndex, Throwable error) {
      this._errors[listIndex] = error;
   }

   public StringBuffer[] getExecutionLogs() throws Exception {
      for (int i = 0; i < _spNames.length; i++) {

         // status 1: execution not started, so there is no log yet
         if ((_logs[i] == null) && (_execs[i] != null) && (_execs[i].getStatus() != 1)) {
            _logs[i] = new StringBuffer();
            _logs[i].append(_execs[i].getLog());
         }
      }
      return _logs;
   }

   /**
    * When we started stored processes execution processing
    *
    * @return start time
    */
   public Date getExecutionStartTime() {
      return _startTime;
   }

   public void setExecutionStartTime(Date startTime) {
      _startTime = startTime;
   }


   /**
    * Holds the status, output location, exceptions and SAS log of one
    * stored process execution.
    */
   public static class SPExecutionInterface {
      private final int _status;
      private String _outputLoc;
      private final Exception _excepts[];
      private File _tmpFileLog;

      SPExecutionInterface(int status, Exception excepts[]) {
         this._status = status;
         this._excepts = excepts;
      }

      SPExecutionInterface(Execution2Interface ei, UserContextInterface uc, String tempFilePrefix)
            throws Exception {
         this._status = ei.getStatus();

         // status 3: execution completed
         if (_status == 3) {
            OutputParameterInterface opi = ei.getOutputParameter("_criskm_outputLoc");

            if (opi != null) {
               this._outputLoc = opi.getStringValue();
            }
         }

         this._excepts = (Exception[]) ei.getExceptions();

         String logStr = ei.readSASLog(1, -1);
         /* Create temporary log file which will be automatically be deleted on exit */
         this._tmpFileLog = File.createTempFile(tempFilePrefix, ".log");
         log.debug("Generated temp log file " + this._tmpFileLog);
         this._tmpFileLog.deleteOnExit();

         /* Write content of Stored Process log into temporary log file */
         BufferedWriter bw = new BufferedWriter(new FileWriter(this._tmpFileLog, false));
         try {
            bw.write(logStr);
            bw.flush();
         } catch (Exception e) {
            log.error("StoredProcessResultList.SPExecutionInterface.SPExecutionInterface() exception message=" + e.getMessage());
            throw e;
         } finally {
            bw.close();
         }
      }


      public int getStatus() {
         return _status;
      }

      public String getOutputLocation() {
         return _outputLoc;
      }

      public Exception[] getExceptions() {
         return _excepts;
      }

      public String getLog() throws Exception {
         if (_tmpFileLog == null) {
            return null;
         } else {
            BufferedReader br = new BufferedReader(new FileReader(_tmpFileLog));
            StringWriter sw = new StringWriter();
            BufferedWriter bw = new BufferedWriter(sw);

            try {
               for (String line = br.readLine(); line != null; line = br.readLine()) {
                  bw.write(line);
                  bw.newLine();
               }
               bw.flush();
            } finally {
               bw.close();
               br.close();
            }

            return sw.toString();
         }
      }

      public String getLogFileName() {
         return _tmpFileLog != null ? _tmpFileLog.toString() : "";
      }

      public void destroy() {
         if (_tmpFileLog != null) {
            _tmpFileLog.delete();
         }
      }

   } // end class SPExecutionInterface


   public static void setEnvironmentProperties(Properties envProperties) {
      if (environmentProperties == null) {
         environmentProperties = envProperties;
      }
   }

   public static void setMetaDataProperties(Properties metaDataProperties2) {
      log.debug("StoredProcessResultList.setMetaDataProperties() START");
      if (metaDataProperties == null) {
         metaDataProperties = metaDataProperties2;
      }
   }

}
