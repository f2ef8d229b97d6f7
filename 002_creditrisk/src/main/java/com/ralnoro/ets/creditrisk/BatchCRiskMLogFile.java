/*
 * Reads a SAS log through a workspace file service, splits it into HTML-escaped lines and sorts
 * those lines into started-job, completed-job, warning and error lists, plus the overview program
 * and user id, so callers can tell which jobs are still pending. decorateSASCode produces the SAS
 * code that redirects the log to this file and writes the marker lines that refreshLines later
 * looks for, so the marker constants tie generation and parsing together. A refresh must come
 * before the line, program and pending queries, since those read state built by refreshLines; the
 * full line list is kept as a request attribute, not a field. The static block loads the metadata
 * properties and creates a synchronized map of running batches that all instances share.
 */
package com.ralnoro.ets.creditrisk;

import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.FilerefServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
* <code>BatchCRiskMLogFile</code>
* <p>
* Encapsulates a SAS log file.
* <p>
* To refresh state, call <code>refresh()</code>.
* <p>
*/
public class BatchCRiskMLogFile implements Serializable {

   private static final long serialVersionUID = 1;

   /**
    * logging.
    */
   static Logger log = Logger.getLogger(BatchCRiskMLogFile.class);
   /**
    * Loaded in the static initializer; the two-argument constructor reads the path separator from
    * it. setMetaDataProperties only fills it while it is still null, so the first value set wins.
    */
   private static Properties metaDataProperties;

   /**
   * ##START_CRISKM_JOB## program <tab> in log used to delineate boundaries of jobs out of sas
   * sessions
   */
   public static final String START_PROGRAM_TOKEN = "##START_CRISKM_JOB##";

   /**
   * ##END_CRISKM_JOB## program <tab> in log
   */
   public static final String END_PROGRAM_TOKEN = "##END_CRISKM_JOB##";

   /**
   * ##OVERVIEW_PROGRAM_CRISKM## program <tab> in log, names the submitted program
   */
   public static final String OVERVIEW_PROGRAM_TOKEN = "##OVERVIEW_PROGRAM_CRISKM##";

   /**
    * Marker written by getOverviewMarker ahead of the user id; refreshLines stores the trimmed
    * rest of that line as the overview user id.
    */
   public static final String OVERVIEW_USERID_TOKEN = "##OVERVIEW_USERID_CRISKM##";
   
   /**
    * Language of the SAS log, read from the metadata properties.
    */
   private static String LANG_FOR_SAS_LOG = null;
   /**
    * WARNING_TOKEN and WARNING_ENGLISH hold the same text, as do ERROR_TOKEN and ERROR_ENGLISH;
    * refreshLines and the token getters test both of each pair.
    */
   public static final String WARNING_TOKEN = "WARNING";
   public static final String ERROR_TOKEN = "ERROR";
   public static final String WARNING_ENGLISH = "WARNING";
   public static final String ERROR_ENGLISH = "ERROR";

   public static final String _BATCH_SAS_RUNNING = "_batch_sas_running";
   public static final String _LAST_BATCH_LAUNCHED = "_last_batch_launched";
   /**
    * Synchronized map created in the static block and shared by all instances through getBatchRun,
    * putBatchRun and removeBatchRun; each single call is synchronized, but a get followed by a put
    * is not atomic as a pair.
    */
   private static Map _the_currentBatchRuns = null;

   /**
    * Full path used for reading, for timestamps, for the request attribute key and as the printto
    * target in decorateSASCode; null when the default constructor is used.
    */
   private final String _logFileName;
   /**
    * Bare file name, used together with _logDirectory for the existence check rather than the full
    * path.
    */
   private final String _canonicalFileName;
   private final String _logDirectory;

   // text placed before the log contents on refresh
   private StringBuffer _preamble = null;

   // contain lines
   private List/*<String>*/ _errorLines = new java.util.ArrayList();
   private List/*<String>*/ _warningLines = new java.util.ArrayList();
   /**
    * Lines that start with the start and end markers, stored escaped; getPendingPrograms and
    * getCompletedPrograms strip the marker from them to get program names.
    */
   private List/*<String>*/ _startedLines = new java.util.ArrayList();
   private List/*<String>*/ _completedLines = new java.util.ArrayList();

   /**
    * Set by refreshLines from the last matching overview line; reset to null at the start of each
    * refresh, so it stays null if the log has no such line.
    */
   private String _overviewProgram = null;
   private String _overviewUserid = null;
      
   // once the file has been found, it is not checked again
   private boolean _exists;

   /**
    * Result of the last getPendingPrograms call; null until one has run, which is why the
    * FileServiceInterface isPending treats null as false.
    */
   private Boolean _lastCheckedPending = null;

   // Default Constructor
   public BatchCRiskMLogFile() {
      // Leaves all three paths null, so such an instance is not tied to any file.
      _logFileName = null;
      _canonicalFileName = null;
      _logDirectory = null;
   }
   
   
   /**
    * Joins directory and name with the separator from the criskm.lib.pathsep property; e.g.
    * directory /data/logs, separator / and name run.log give /data/logs/run.log. If the property
    * is absent, getProperty returns null and the text null ends up between the two parts.
    */
   public BatchCRiskMLogFile(String directory, String logFileName) {
	   String pathSeparator = metaDataProperties.getProperty("criskm.lib.pathsep");
	   log.debug("BatchCRiskMLogFile.BatchCRiskMLogFile() START pathSeparator=" + pathSeparator);
      _logFileName = directory + pathSeparator + logFileName;
      log.debug("Created log file " + _logFileName);
      _canonicalFileName = logFileName;
      _logDirectory = directory;
   }


   /**
    * Takes the full path as given instead of building it, so it need not equal directory plus
    * logFileName; the existence check still uses directory and logFileName.
    */
   public BatchCRiskMLogFile(String directory, String logFileName, String fullLogFileName) {
      _logFileName = fullLogFileName;
      log.debug("Created log file " + _logFileName);
      _canonicalFileName = logFileName;
      _logDirectory = directory;
   }

   /**
    * Returns the matched prefix, or null when the line starts with neither token; a null line
    * throws NullPointerException.
    */
   public String getErrorToken(String line) {
      String errorToken = null;
      String sasErrorToken = "";
      
      if (line.startsWith(ERROR_TOKEN)) {
         errorToken = ERROR_TOKEN;
      } else if (line.startsWith(ERROR_ENGLISH)) {
         errorToken = ERROR_ENGLISH;
      }
      
      return errorToken;
   }
   
   /**
    * The localized prefix comes from the bundle key sas_log_file_error_line_start_token.txt; the
    * fixed ERROR_TOKEN is tried first, so a line starting with ERROR returns ERROR even if the
    * localized prefix also matches. A missing key makes getString throw MissingResourceException.
    */
   public String getErrorToken(String line, ResourceBundle rb) {
      String errorToken = null;
      String sasErrorToken = rb.getString("sas_log_file_error_line_start_token.txt");
      
      if (line.startsWith(ERROR_TOKEN)) {
         errorToken = ERROR_TOKEN;
      } else if (line.startsWith(sasErrorToken)) {
         errorToken = sasErrorToken;
      }
      
      return errorToken;
   }
   
   
   /**
    * Same shape as getErrorToken(String), for warnings: the matched prefix, or null when neither
    * matches.
    */
   public String getWarningToken(String line) {
      String warningToken = null;
      
      if (line.startsWith(WARNING_TOKEN)) {
         warningToken = WARNING_TOKEN;
      } else if (line.startsWith(WARNING_ENGLISH)) {
         warningToken = WARNING_ENGLISH;
      }
      
      return warningToken;
   }
   
   /**
    * Tries WARNING_TOKEN first, then the localized prefix from
    * sas_log_file_warning_line_start_token.txt; the bundle lookup happens before any test, so a
    * missing key throws even for lines that would match WARNING.
    */
   public String getWarningToken(String line, ResourceBundle rb) {
      String sasWarningToken = rb.getString("sas_log_file_warning_line_start_token.txt");
      String warningToken  = null;
     
      if (line.startsWith(WARNING_TOKEN)) {
         warningToken = WARNING_TOKEN; 
      } else if (line.startsWith(sasWarningToken)) { 
         warningToken = sasWarningToken;
      }
      
      return warningToken;
   }
   
   
   /**
    * Keeps the buffer itself rather than a copy, so later changes to it show up on the next
    * refresh; passing null removes the preamble.
    */
   public void setPreamble(StringBuffer preamble) {
      _preamble = preamble;
   }

   /**
    * Re-reads log file and re-inits state.
    * @throws Exception
    */
   public List refresh(FileServiceInterface fileService, HttpServletRequest request) throws Exception {
      // Order matters: existence check, read, merge with the preamble, then refreshLines, which
      // rebuilds every line list; a missing file still refreshes with the preamble alone.
      log.debug("com.ralnoro.ets.creditrisk.BatchCRiskMLogFile.refresh()...START and _logFileName=" + _logFileName + " fileService=" + fileService);
      // Checked first because both exists and the read need the service; a null service stops here
      // before any parsed state is reset.
      if (fileService == null) {
         log.error("BatchCRiskMLogFile.refresh() FileService is not available");
         throw new Exception("FileService is not available");
      }
      List lines = null;
      long start = System.currentTimeMillis();
      char[] logFileChars = new char[0];
      // exists caches a positive answer in _exists, so after the first hit the file is not looked
      // up again even if it is later removed.
      boolean fileExists = exists(fileService);
      if (fileExists) {
         // Assigns the path with the SHARE option and loads the whole file at once; this overload
         // decodes the bytes as UTF-8.
         FilerefServiceInterface fileRef = IomFileService.assignFileRef(fileService, _logFileName, "SHARE");
         byte[] logFileBytes = IomFileService.loadBinaryFile(fileRef);
         String logTemp = new String(logFileBytes, "UTF-8");
         logFileChars = logTemp.toCharArray();
      }
      int preambleSize = 0;
      if (_preamble != null) {
    	  preambleSize = _preamble.length();
      }
      // Builds one array with the preamble first and the log after it; e.g. a 10-char preamble and
      // 500 log chars give 510 entries, and index 12 takes log char 2.
      char[] allChars = new char[logFileChars.length + preambleSize];
      for(int i = 0; i < allChars.length; i++) {
    	  if ( (i < preambleSize) && (_preamble != null) ) {
    		  allChars[i] = _preamble.charAt(i);
    	  } else {
    		  allChars[i] = logFileChars[i - preambleSize];
    	  }
      }
      long tick = System.currentTimeMillis();
      log.debug("BatchCRiskMLogFile.refresh()....Tick1: " + ((tick - start)/1000.0));
      lines = refreshLines(allChars);
      tick = System.currentTimeMillis();
      log.debug("BatchCRiskMLogFile.refresh()....Tick2: " + ((tick - start)/1000.0));
      // Stores the full list under the class name, a colon and the file path, the key getAllLines
      // reads; the list lives only as long as this request.
      request.setAttribute(BatchCRiskMLogFile.class.getName() + ":" + getFileName(), lines);
      log.debug("com.ralnoro.ets.creditrisk.BatchCRiskMLogFile.refresh()...END");
      return lines;
   }

   /**
    * Re-reads log file with the given encoding and re-inits state.
    * @throws Exception
    */
   public List refresh(FileServiceInterface fileService, HttpServletRequest request, String encoding) throws Exception {
   
      // Same steps as the UTF-8 refresh except that the bytes are decoded with the caller's
      // charset name; an unknown name makes new String throw UnsupportedEncodingException.
      log.warn("com.ralnoro.ets.creditrisk.BatchCRiskMLogFile.refresh()...START and _logFileName=" +
      		_logFileName + " fileService=" + fileService + " encoding=" + encoding);
      if (fileService == null) {
         log.error("BatchCRiskMLogFile.refresh() FileService is not available");
         throw new Exception("FileService is not available");
      }
      List lines = null;
      long start = System.currentTimeMillis();
      char[] logFileChars = new char[0];
      boolean fileExists = exists(fileService);
      if (fileExists) {
         FilerefServiceInterface fileRef = 
         	IomFileService.assignFileRef(fileService, _logFileName, "SHARE");
         byte[] logFileBytes = IomFileService.loadBinaryFile(fileRef);
         String logTemp = new String(logFileBytes, encoding);
         logFileChars = logTemp.toCharArray();
      }
      int preambleSize = 0;
      if (_preamble != null) {
    	  preambleSize = _preamble.length();
      }
      char[] allChars = new char[logFileChars.length + preambleSize];
      for(int i = 0; i < allChars.length; i++) {
    	  if ( (i < preambleSize) && (_preamble != null) ) {
    		  allChars[i] = _preamble.charAt(i);
    	  } else {
    		  allChars[i] = logFileChars[i - preambleSize];
    	  }
      }
      long tick = System.currentTimeMillis();
      log.debug("BatchCRiskMLogFile.refresh()....Tick1: " + ((tick - start)/1000.0));
      lines = refreshLines(allChars);
      tick = System.currentTimeMillis();
      log.debug("BatchCRiskMLogFile.refresh()....Tick2: " + ((tick - start)/1000.0));
      request.setAttribute(BatchCRiskMLogFile.class.getName() + ":" + getFileName(), lines);
      log.debug("com.ralnoro.ets.creditrisk.BatchCRiskMLogFile.refresh()...END");
      return lines;
   }

   /**
    * Closes the given connection and logs any exception instead of throwing, so callers can use it
    * during cleanup; a null connection is ignored and this object's state is not touched.
    */
   public void close(WorkspaceConnection workspaceConnection) {
   	  log.debug("BatchCRiskMLogFile.close() START");
      try {
         if (workspaceConnection != null) {
            workspaceConnection.close();
         }
   	  } catch (Exception e) {
   	  	log.error("BatchCRiskMLogFile.close() exception message=" + e.getMessage());
      }
   	  log.debug("BatchCRiskMLogFile.close() END");
   	}

   /**
    * Re-reads log file and re-inits state.
    * @throws Exception
    */
   public List refresh(IFileService fileService, HttpServletRequest request) throws Exception {
      // IFileService variant of refresh: there is no null check on the service, and new
      // String(byte[]) decodes with the platform default charset, so non-ASCII logs can read
      // differently from the UTF-8 overload.
      log.debug("< refresh()");
      List lines = null;
      log.debug("refreshing log file: " + _logFileName);
      long start = System.currentTimeMillis();
      log.debug("Start timer");
      char[] logFileChars = new char[0];
      if (exists(fileService)) {
         IFileref fileRef = IomFileService.assignFileRef(fileService, _logFileName, "SHARE");
         // This loader takes the service as well as the fileref, unlike the FileServiceInterface
         // overload.
         byte[] logFileBytes = IomFileService.loadBinaryFile(fileService, fileRef);
         String logTemp = new String(logFileBytes);
         logFileChars = logTemp.toCharArray();
      }
      int preambleSize = 0;
      if (_preamble != null) {
    	  preambleSize = _preamble.length();
      }
      char[] allChars = new char[logFileChars.length + preambleSize];
      for(int i = 0; i < allChars.length; i++) {
    	  if ( (i < preambleSize) && (_preamble != null) ) {
    		  allChars[i] = _preamble.charAt(i);
    	  } else {
    		  allChars[i] = logFileChars[i - preambleSize];
    	  }
      }
      long tick = System.currentTimeMillis();
      log.debug("Tick: " + ((tick - start)/1000.0));
      lines = refreshLines(allChars);
      tick = System.currentTimeMillis();
      log.debug("Tick: " + ((tick - start)/1000.0));
      request.setAttribute(BatchCRiskMLogFile.class.getName() + ":" + getFileName(), lines);
      log.debug("> refresh()");
      return lines;
   }

   /**
    * Escapes only <, > and & for HTML display, leaving quotes as they are; e.g. a<b&c becomes
    * a&lt;b&amp;c. A string with none of the three is returned as the same object.
    */
   private static String encode(String unenc) {
      // lets not do this for most strings
      if (unenc.indexOf("<") >= 0 || unenc.indexOf(">") >=0 || unenc.indexOf("&") >= 0)
      {
         char[] chars = unenc.toCharArray();
         StringBuffer enc = new StringBuffer();
         for (int i = 0; i < chars.length; i++)
         {
            if (chars[i] == '<')
               enc.append("&lt;");
            else if (chars[i] == '>')
               enc.append("&gt;");
            else if (chars[i] == '&')
               enc.append("&amp;");
            else
               enc.append(chars[i]);
         }

         return enc.toString();
      }
      else
         return unenc; // no reason for creating new strings if they don't need to be encoded
   }

   /**
    * Resets all parsed state before reading, so each refresh replaces the previous results; lists
    * handed out earlier by the getters keep their old contents because new lists are created here.
    */
   private List refreshLines(char[] logFileChars) throws Exception {
      log.debug("BatchCRiskMLogFile.refreshLines(char[] logFileChars) START");
      List lines = new ArrayList();
      _startedLines = new ArrayList();
      _completedLines = new ArrayList();
      _warningLines = new ArrayList();
      _errorLines = new ArrayList();
      _overviewProgram = null;
      _overviewUserid = null;
      CharArrayReader charAryReader = new CharArrayReader(logFileChars);
      BufferedReader buffReader = new BufferedReader(charAryReader);
      String line;
      try
      {
         // readLine splits on \n, \r or \r\n and drops the terminator, so a marker is only
         // recognised at the very start of a line.
         line = buffReader.readLine();
         log.debug("BatchCRiskMLogFile.refreshLines() END line=" + line);
         while (line != null) {
            // Every line goes into the full list escaped; the tests below use the raw line, but
            // the entries stored in each list are the escaped form.
            String lineEnc = encode(line);
            lines.add(lineEnc);
            // The branches are exclusive and tried in this order, so a line lands in at most one
            // category list; overview lines only set fields but still appear in the full list.
            if (line.startsWith(START_PROGRAM_TOKEN)) {
               _startedLines.add(lineEnc);
            }
            else if (line.startsWith(END_PROGRAM_TOKEN)) {
               _completedLines.add(lineEnc);
             }
            else if (line.startsWith(WARNING_TOKEN) || line.startsWith(WARNING_ENGLISH)) {
               _warningLines.add(lineEnc);
            }
            else if (line.startsWith(ERROR_TOKEN) || line.startsWith(ERROR_ENGLISH)) {
               _errorLines.add(lineEnc);
            }
            else if (line.startsWith(OVERVIEW_PROGRAM_TOKEN)) {
               // Keeps the trimmed text after the marker; e.g. ##OVERVIEW_PROGRAM_CRISKM##
               // calc.sas gives calc.sas. A later overview line overwrites an earlier one.
               int endProgramIndex = OVERVIEW_PROGRAM_TOKEN.length();
               _overviewProgram = line.substring(endProgramIndex).trim();
               log.debug("Found overviewProgram in log file: " + _overviewProgram);
            }
            else if (line.startsWith(OVERVIEW_USERID_TOKEN)) {
               int endUidIndex = OVERVIEW_USERID_TOKEN.length();
               _overviewUserid = line.substring(endUidIndex).trim();
               log.debug("Found overviewUserid in log file: " + _overviewUserid);
            }
            line = buffReader.readLine();
         }
      } finally {
         // Closing in finally releases the reader even when reading throws.
         buffReader.close();
      }
      log.debug("BatchCRiskMLogFile.refreshLines() END lines=" + lines.size());
      return lines;
   }
   
   public String getOverviewProgram(){
       return _overviewProgram;
    }
   
   public String getOverviewUserId(){
       return _overviewUserid;
    }
     
   /**
    * Do we have a start_token and not a corresponding end_token?
    *
    * @throws Exception
    */
   public boolean isPending(FileServiceInterface fileService) throws Exception {
     // Returns false without scanning when the file is not found; otherwise it recomputes pending
     // programs from the lists of the last refresh, so a refresh is needed first to see new log
     // content.
     log.debug("com.ralnoro.ets.creditrisk.BatchCRiskMLogFile.isPending()...START");
     boolean isPending = false;
     boolean fileExists = exists(fileService);
     if (!fileExists) {
        return false;
     }
     getPendingPrograms(fileService);
     // Null is treated as false; getPendingPrograms sets the flag just above unless it throws.
     isPending = _lastCheckedPending != null ? _lastCheckedPending.booleanValue() : false;
     log.debug("com.ralnoro.ets.creditrisk.BatchCRiskMLogFile.isPending()...END with isPending=" + 
    		 String.valueOf(isPending));
     return isPending;
   }

   /**
    * Do we have a start_token and not a corresponding end_token?
    * @throws Exception
    */
   public boolean isPending(IFileService fileService) throws Exception {
      // Unlike the FileServiceInterface overload this unwraps _lastCheckedPending directly;
      // getPendingPrograms sets it just before returning normally, so it is non-null at that
      // point.
      log.debug("< isPending()");
      if(!exists(fileService)) {
         return false;
      }
      getPendingPrograms(fileService);
      log.debug("> isPending()");
      return _lastCheckedPending.booleanValue();
   }

   /**
    *
    * @return String - the name of the log file
    */
   public String getFileName() {
      return _logFileName;
   }

   /**
    * does the log file exist
    */
   public boolean exists(FileServiceInterface fileService) {
      // Only a positive result is cached: once true, later calls return true without asking the
      // service, while a false answer is asked again next time. Any exception from the lookup
      // counts as not existing.
      log.debug("com.ralnoro.ets.creditrisk.BatchCRiskMLogFile.exists()...START _logDirectory=" + _logDirectory +
    		 ",_canonicalFileName=" + _canonicalFileName +
    		 " _exists=" + String.valueOf(_exists));
      boolean fileExists = false;
      if (_exists) {
         fileExists = true;
      }
      else{
         try {
        	fileExists = IomFileService.fileExists(fileService, _logDirectory, _canonicalFileName);
         } catch (Exception e) {
            log.error(e,e);
            fileExists = false;
         }
         _exists = fileExists;
      }
      if (!fileExists) {
         log.info("Checked existence of file " + _canonicalFileName + " at " + _logDirectory + ": file does not exist. " +
            "Are there spaces or capitalized letters where there shouldn't be? " +
            "If not, SAS may not have created the file yet via proc printto.");
      }
      log.debug("com.ralnoro.ets.creditrisk.BatchCRiskMLogFile.exists()...END with fileExists=" + String.valueOf(fileExists));
      return fileExists;
   }


   /**
    * does the log file exist
    */
   public boolean exists(IFileService fileService) {
      // Same caching rule and same treatment of exceptions as the FileServiceInterface overload.
      log.debug("< exists()");
    boolean retVal = false;
      if (_exists) {
         retVal = true;
      }
      else{
         try {
            retVal = IomFileService.fileExists(fileService, _logDirectory, _canonicalFileName);
         } catch (Exception e) {
            log.error(e,e);
            retVal = false;
         }
         _exists = retVal;
      }
      if (!retVal) {
         log.info("Checked existence of file " + _canonicalFileName + " at " + _logDirectory + ": file does not exist. " +
            "Are there spaces or capitalized letters where there shouldn't be? " +
            "If not, SAS may not have created the file yet via proc printto.");
      }
      log.debug("> exists()");
      return retVal;
   }


   /** when was this log file modified
    *
    * @return java.util.Date
    * @throws Exception
    */
   public Date getModifiedTime(FileServiceInterface fileService) throws Exception {
      // Wraps the long returned for _logFileName in a Date, which reads it as milliseconds since
      // the epoch.
      log.debug("< getModifiedTime()");
      Date retVal = null;
      long modTimeLong = IomFileService.getModifiedTime(fileService, _logFileName);
      retVal = new Date(modTimeLong);
      log.debug("com.ralnoro.ets.creditrisk.BatchCRiskMLogFile.getModifiedTime()...END");
      return retVal;
   }
   
   /**
    * Same as the single-argument form but for any path the caller names, not only this log file.
    */
   public Date getModifiedTime(FileServiceInterface fileService, String fileName) throws Exception {
	    log.debug("BatchCRiskMLogFile.getModifiedTime() START");
	    Date retVal = null;
	    long modTimeLong = IomFileService.getModifiedTime(fileService, fileName);
	    retVal = new Date(modTimeLong);
	    log.debug("com.ralnoro.ets.creditrisk.BatchCRiskMLogFile.getModifiedTime()...fileName=" + fileName +
	    		",modifiedTime=" + retVal);
	    return retVal;
	  }

   /** when was this log file modified
    *
    * @return java.util.Date
    * @throws Exception
    */
   public Date getModifiedTime(IFileService fileService) throws Exception {
      log.debug("< getModifiedTime()");
      Date retVal = null;
      long modTimeLong = IomFileService.getModifiedTime(fileService, _logFileName);
      retVal = new Date(modTimeLong);
      log.debug("> getModifiedTime()");
      return retVal;
   }


    /**
    * get all lines in the log file
    * @return List<String>
    * @exception  Exception
    */
   public List getAllLines(FileServiceInterface fileService, HttpServletRequest request) throws Exception {
      // Reads the list stored by refresh under the class-name-and-path key; returns null if no
      // refresh has run in this request. The file service is not used.
      return (List) request.getAttribute(BatchCRiskMLogFile.class.getName() + ":" + getFileName());
   }

   /**
    * get all lines in the log file
    * @return List<String>
    * @exception  Exception
    */
   public List getAllLines(HttpServletRequest request) throws Exception {
 	  // Same request-attribute lookup without a service argument.
 	  List attribute = (List) request.getAttribute(BatchCRiskMLogFile.class.getName() + ":" +
		 getFileName());
 	  return attribute;
   }

   /**
    * get all lines in the log file, as stored by the last refresh.
    * @return List<String>
    * @exception  Exception
    */
   public List getAllLines(IFileService fileService, HttpServletRequest request) throws Exception {
      return (List) request.getAttribute(BatchCRiskMLogFile.class.getName() + ":" + getFileName());
   }

    /**
     * error lines from the last refresh
     *
     * @return List<String> of error lines
     * @throws Exception
     */
    public List getErrorLines(FileServiceInterface fileService) throws Exception {
    	// Returns the live list from the last refresh, not a copy, so changes made by the caller
    	// alter this object's state until the next refresh. The service is not used.
    	return _errorLines;
    }

    /**
     * get all error lines
     *
     * @return List<String> of error lines
     * @throws Exception
     */
    public List getErrorLines(IFileService fileService) throws Exception {
       log.debug("< getErrorLines()");
       log.debug("> getErrorLines()");
       return _errorLines;
    }

    /**
     * warnings lines
     * @return List<String> of warning lines
     * @throws Exception
     */
    public List getWarningLines(FileServiceInterface fileService) throws Exception {
    	// Live warning list from the last refresh, with the same sharing as getErrorLines.
    	return _warningLines;
    }
    
    /**
     * get all warning lines
     * @return List<String> of warning lines
     * @throws Exception
     */
    public List getWarningLines(IFileService fileService) throws Exception {
       log.debug("< getWarningLines()");
       log.debug("> getWarningLines()");
       return _warningLines;
    }

    /**
     * get all completed programs
     *
     * @return List<String> of completed program file names
     * @throws Exception
     */
    public List getCompletedPrograms(FileServiceInterface fileService) throws Exception {
      // Strips the end marker and trims each completed line; e.g. ##END_CRISKM_JOB## prog.sas
      // gives prog.sas. The lines arrive escaped from refreshLines, so a name containing &, < or >
      // comes back escaped.
      log.debug("com.ralnoro.ets.creditrisk.BatchCRiskMLogFile.getCompletedPrograms()...START");
      List finished = _completedLines;
      List programs = new ArrayList();
      for (int i=0; i<finished.size(); i++) {
        int endProgramIndex = END_PROGRAM_TOKEN.length();
        String program = finished.get(i).toString().substring(endProgramIndex).trim();
        programs.add(program);
      }
      log.debug("com.ralnoro.ets.creditrisk.BatchCRiskMLogFile.getCompletedPrograms()...END");
      return programs;
    }

    /**
     * get all completed programs
     *
     * @return List<String> of completed program file names
     * @throws Exception
     */
    public List getCompletedPrograms(IFileService fileService) throws Exception {
      log.debug("< getCompletedPrograms()");
      List finished = _completedLines;
      List programs = new ArrayList();
      for (int i=0; i<finished.size(); i++) {
        int endProgramIndex = END_PROGRAM_TOKEN.length();
        String program = finished.get(i).toString().substring(endProgramIndex).trim();
        programs.add(program);
      }
      log.debug("> getCompletedPrograms()");
      return programs;
    }

    /**
     * get all pending programs
     *
     * @return List<String> of pending program file names
     * @throws Exception
     */
    public List getPendingPrograms(FileServiceInterface fileService) throws Exception {
      // A started program is pending when its trimmed name is not among the completed names,
      // compared with equals. Repeats collapse: a program started twice and ended once matches the
      // single end for both starts, so neither is pending.
      log.debug("com.ralnoro.ets.creditrisk.BatchCRiskMLogFile.getPendingPrograms()...START");
      List started = _startedLines;
      List finished = getCompletedPrograms(fileService);
      List pending = new ArrayList();
      for (int i=0; i<started.size(); i++) {
         int startProgramIndex = START_PROGRAM_TOKEN.length();
         String program = started.get(i).toString().substring(startProgramIndex).trim();
         if (!finished.contains(program)) {
            pending.add(program);
         }
      }
      // Any pending program makes the flag true; an empty started list gives false.
      boolean isPending = pending.size() > 0;
      _lastCheckedPending = new Boolean(isPending);
      log.debug("com.ralnoro.ets.creditrisk.BatchCRiskMLogFile.getPendingPrograms()...END");
      return pending;
    }
    
    /**
     * get all pending programs
     *
     * @return List<String> of pending program file names, or null on failure
     * @throws Exception
     */
    public List getPendingPrograms(WorkspaceConnection workspaceConnection) throws Exception {
    	// The file service is fetched from the connection only to pass to getCompletedPrograms,
    	// which does not use it; any exception, including from a null connection, is logged and
    	// null is returned, leaving _lastCheckedPending unchanged.
    	log.debug("BatchCRiskMLogFile.getPendingPrograms(workspaceConnection) START");
    	List started = _startedLines;
    	List finished = null;
    	List pending = null;
    	try {
    		WorkspaceServiceInterface worksapceService = workspaceConnection.getWorksapceService();
    		FileServiceInterface fileService = worksapceService.getFileService();
    		finished = getCompletedPrograms(fileService);
    		pending = new ArrayList();
    		for (int i=0; i<started.size(); i++) {
    			int startProgramIndex = START_PROGRAM_TOKEN.length();
    			String program = started.get(i).toString().substring(startProgramIndex).trim();
    			if (!finished.contains(program)) {
    				pending.add(program);
    			}
    		}
    		boolean isPending = pending.size() > 0;
    		_lastCheckedPending = new Boolean(isPending);
    	} catch (Exception e) {
    		log.error("BatchCRiskMLogFile.getPendingPrograms(workspaceConnection) exception message=" + e.getMessage() );
    		e.printStackTrace();
    	}
    	log.debug("BatchCRiskMLogFile.getPendingPrograms(workspaceConnection) END pending=" + String.valueOf(pending) );
    	return pending;
    }

    /**
     * get all pending programs
     *
     * @return List<String> of pending program file names
     * @throws Exception
     */
    public List getPendingPrograms(IFileService fileService) throws Exception {
      // Same pairing rule as the FileServiceInterface overload, including setting
      // _lastCheckedPending.
      log.debug("< getPendingPrograms()");
      List started = _startedLines;
      List finished = getCompletedPrograms(fileService);
      List pending = new ArrayList();
      for (int i=0; i<started.size(); i++) {
        int startProgramIndex = START_PROGRAM_TOKEN.length();
        String program = started.get(i).toString().substring(startProgramIndex).trim();
        if (!finished.contains(program)) {
          pending.add(program);
        }
      }
      boolean isPending = pending.size() > 0;
      _lastCheckedPending = new Boolean(isPending);
      log.debug("> getPendingPrograms()");
      return pending;
    }

    /**
     * Wraps the SAS file with log redirection and start/end markers
     * @param sasFile : the SAS file to run
     * @param progList : list of programs to init
     * @param macroList : list of autocall macros to init
     * @param sasFileSansPath : sans path
     * @param userId : current user
     * @return String : the generated SAS code
     */
    public String decorateSASCode(String sasFile, java.util.List progList, java.util.List macroList, String sasFileSansPath, String userId) {
      // Builds one SAS program as text: redirect the log to this file, write the overview markers,
      // then for each init program and each macro a start marker, the call and an end marker, then
      // the same for the main file, and finally restore the log. The marker lines it produces are
      // the ones refreshLines parses, so each name given here appears after a token there.
      log.debug("< decorateSASCode()");
      String cmd = "";
      // A null line separator becomes the empty string, so statements are then joined only by
      // their semicolons and spaces.
      String br = System.getProperty("line.separator");

      if(br == null)
        br = "";

      cmd += "proc printto ";

      // The new option makes SAS replace any existing file, so each decorated run starts a fresh
      // log.
      cmd += "log='" + _logFileName + "' new; run; " + br;

      // use the widest line size in the log
      cmd += "options linesize=MAX; " + br;

      cmd += getOverviewMarker(sasFileSansPath, userId);

      String includeCmd = "%include ";
      
      // insert each SAS program startToken
      int num = progList.size();
      String aProg = null;
      // Init programs run first and in list order, each through %include; e.g. progList [a.sas]
      // adds a start marker for a.sas, then %include a.sas; run;, then an end marker for a.sas.
      for (int i=0; i<num; i++) {
         aProg = progList.get(i).toString();
         cmd += getStartMarker(aProg);
         String initCmd = includeCmd + aProg + "; run; " + br;
         log.debug("sas init cmd = " + initCmd);
         cmd += initCmd;
         cmd += getEndMarker(aProg);
      }

      // insert each SAS autocall macro startToken
      num = macroList.size();
      String aMacro = null;
      for (int i=0; i<num; i++) {
        aMacro = macroList.get(i).toString();
        cmd += getStartMarker(aMacro);
        // Each macro is called by name as %name; this loop runs after all init programs.
        String macroCmd = "%" + aMacro + "; run; " + br;
        cmd += macroCmd;
        cmd += getEndMarker(aMacro);
      }

      // insert the sasFile startToken
      cmd += getStartMarker(sasFile) + br;

      //run the program
      String mainCmd = includeCmd + sasFile + "; run; " + br;
      // The main file is marked with the same string in its start and end markers, so
      // getPendingPrograms pairs them; the overview marker instead received sasFileSansPath.
      cmd += mainCmd;

      // add the sasFile endToken
      cmd += getEndMarker(sasFile) + br;

      //release the log
      cmd += "proc printto; run;" + br;
      log.debug("sas full cmd = " + cmd);
      log.debug("> decorateSASCode()");
      return cmd;
   }

   /**
    *
    * SAS step writing the overview program and user id tokens to the log.
    *
    */
   private String getOverviewMarker(String sasFile, String userId) {
      // Each put statement writes a token followed by its variable's value on one log line, the
      // form refreshLines expects; the program name and user id are placed inside double-quoted
      // SAS string literals.
      log.debug("< getOverviewMarker()");
      String br = System.getProperty("line.separator");

      if(br == null)
        br = "";

      String marker = "";
      marker += "data overview_marker;" + br;
      marker += "overview_token_program=\"" + BatchCRiskMLogFile.OVERVIEW_PROGRAM_TOKEN + "\";" + br;
      marker += "overview_token_userid=\"" + BatchCRiskMLogFile.OVERVIEW_USERID_TOKEN + "\";" + br;
      marker += "program=\"" + sasFile + "\";" + br;
      marker += "userId=\"" + userId + "\";" + br;
      marker += "put overview_token_program program;" + br;
      marker += "put overview_token_userid userId;" + br;
      marker += "run; " + br;
      log.debug("> getOverviewMarker()");
      return marker;
    }

   /**
     *
     * SAS step writing the start token for a program to the log.
     *
   */
   private String getStartMarker(String sasFile) {
      // Writes a line of the form ##START_CRISKM_JOB## followed by the program name, which
      // getPendingPrograms reads back as a started program.
      log.debug("< getStartMarker()");
      String br = System.getProperty("line.separator");

      if(br == null)
        br = "";

      String marker = "";
      marker += "data start_marker;" + br;
      marker += "start_token=\"" + BatchCRiskMLogFile.START_PROGRAM_TOKEN + "\";" + br;
      marker += "program=\"" + sasFile + "\";" + br;
      marker += "put start_token program;" + br;
      marker += "run; " + br;
      log.debug("> getStartMarker()");
      return marker;
    }

    /**
     *
     * SAS step writing the end token for a program to the log.
     *
     */
    private String getEndMarker(String sasFile) {
      // Writes the matching ##END_CRISKM_JOB## line; its program text must equal the start
      // marker's for the pair to count as completed.
      log.debug("< getEndMarker()");
      String br = System.getProperty("line.separator");

      if(br == null)
        br = "";

      String marker = "";
      marker += "data end_marker;" + br;
      marker += "end_token=\"" + BatchCRiskMLogFile.END_PROGRAM_TOKEN + "\";" + br;
      marker += "program=\"" + sasFile + "\";" + br;
      marker += "put end_token program;" + br;
      marker += "run; " + br;
      log.debug("> getEndMarker()");
      return marker;
    }
    
    /**
     * Returns null for an unknown key. The map is static, so these three methods share state
     * across all instances and threads.
     */
    public static String getBatchRun(String key) {
  	    log.debug("< getBatchRun()");
  	    log.debug("> getBatchRun()");
  	  return (String) _the_currentBatchRuns.get(key);
    }
    
    public static void putBatchRun(String key, String value) {
  	  _the_currentBatchRuns.put(key, value);
    }
    
    public static void removeBatchRun(String key) {
  	  _the_currentBatchRuns.remove(key);
    }
    
    
    static {
  	  // Class initialization runs this block before any static method, setMetaDataProperties
  	  // included, so the properties here come from SetupAnalyst; LANG_FOR_SAS_LOG is then read
  	  // from language.for.sas.log.
  	  if(metaDataProperties == null) {
  		metaDataProperties = SetupAnalyst.getMetaDataProperties();
  	  }
  	  LANG_FOR_SAS_LOG = metaDataProperties.getProperty("language.for.sas.log");
  	     
        _the_currentBatchRuns = Collections.synchronizedMap(new java.util.HashMap());
      }    

    /**
     * Compares the file name, ignoring case, with three file-name entries from the bundle and
     * returns the matching display name; null or empty input, or no match, gives an empty string.
     * A missing bundle key throws MissingResourceException.
     */
    public static String getBatchNameForFile(ResourceBundle rb, String programFile) {
        if (programFile == null || programFile.length() == 0)
           return "";
        else if (programFile.equalsIgnoreCase(rb.getString("jsp_batch_sas_submit_calc_pgm_mtm_file.lcl")))
           return rb.getString("jsp_batch_sas_submit_calc_pgm_mtm_name.txt");
        else if (programFile.equalsIgnoreCase(rb.getString("jsp_batch_sas_submit_calc_pgm_reg_file.lcl")))
           return rb.getString("jsp_batch_sas_submit_calc_pgm_reg_name.txt");
        else if (programFile.equalsIgnoreCase(rb.getString("jsp_batch_sas_submit_calc_pgm_stress_file.lcl")))
           return rb.getString("jsp_batch_sas_submit_calc_pgm_stress_name.txt");
        else
           return "";
     }
    
   /**
    * Only takes effect while metaDataProperties is null; since the static block sets it at class
    * load, a later call changes nothing unless that load produced null.
    */
   public static void setMetaDataProperties(Properties properties) {
      log.debug("BatchCRiskMLogFile.setMetaDataProperties() START");
	  if(metaDataProperties == null) {
		  metaDataProperties = properties;
      }
   }  
 
   /**
    * @param args
    */
   public static void main(String[] args) throws Exception{
      // Prints the escaped form, where each <, > and & becomes its entity; e.g. &nbsp; becomes
      // &amp;nbsp;.
      String test = "<b>By God! You're right...&nbsp;</b>";
      System.out.println(BatchCRiskMLogFile.encode(test));
   }

}
