/*
 * Collects the outcome of running a list of stored processes, keeping parallel arrays indexed by
 * each process's position in the name list: execution results, errors, log text and the batch log
 * file each run writes to. SPExecutionInterface snapshots one execution, spooling its log to a
 * temporary file that is read back on demand. Constructors derive log-file locations from each
 * process's log_file_name_prefix parameter, the group, and the user or master mode; adjustLogFile
 * can replace one after prompts are answered. A static synchronized map keeps the latest list per
 * request key, with a separate slot when the session is in view-log mode.
 */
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

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class StoredProcessResultList implements Serializable {    
    private SPExecutionInterface[] _execs;
    private Throwable[] _errors;
    private String[] _spNames;
    private StringBuffer[] _logs;
    private Date _startTime;
    private BatchCRiskMLogFile[] _logFiles;

    private static Logger log = Logger.getLogger(StoredProcessResultList.class);
    private static Map _theLastResults = Collections.synchronizedMap(new HashMap());

    /**
     * Holds a status code, exceptions, an optional output location and a temp-file log for one
     * run. The two-argument constructor leaves log and output location unset, so getLog returns
     * null and getLogFileName an empty string.
     */
    public static class SPExecutionInterface {
        private int _status;
        private String _outputLoc;
        private Exception[] _excepts;
        private File _tmpFileLog;

        SPExecutionInterface(int status, Exception[] excepts) {
            _status = status;
            _excepts = excepts;
        }

        SPExecutionInterface(Execution2Interface ei, UserContextInterface uc, String tempFilePrefix)
            throws Exception {            

            _status = ei.getStatus();

            // The output location is read only for status 3 and only when the execution returns
            // the _criskm_outputLoc parameter; otherwise it stays null.
            if (_status == 3) {
                OutputParameterInterface opi = ei.getOutputParameter("_criskm_outputLoc");
                if (opi != null)
                    _outputLoc = opi.getStringValue();
            }

            _excepts = (Exception[]) (Object) ei.getExceptions();

            //
            // Hold on to the SAS program's log as a temporary file -- only bringing it into memory
            // when needed for the web page or batch file output
            //
            String logStr = ei.readSASLog(1, -1);
            // The file is also marked deleteOnExit, so it is removed at JVM exit even if destroy
            // is never called; the writer is closed in finally so a failed write does not leave it
            // open.
            _tmpFileLog = File.createTempFile(tempFilePrefix, ".log");
            
            log.debug("Generated temp log file " + _tmpFileLog);
            _tmpFileLog.deleteOnExit();
            // Store the log in a temp file
            BufferedWriter bw = new BufferedWriter(new FileWriter(_tmpFileLog, false));
            try {
                bw.write(logStr);
                bw.flush();
            }
            finally {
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

        /**
         * Reading line by line and writing each line with newLine rewrites line breaks to the
         * platform separator and ends the text with one, e.g. "a\r\nb" read on Unix comes back as
         * "a\nb\n".
         */
        public String getLog() throws Exception {
            if (_tmpFileLog == null)
                return null;
            
            // Read the file back into a String
            BufferedReader br = new BufferedReader(new FileReader(_tmpFileLog));
            StringWriter sw = new StringWriter();
            BufferedWriter bw = new BufferedWriter(sw);
            try {
                String line = br.readLine();
                while (line != null) {                    
                    bw.write(line);
                    bw.newLine();
                    line = br.readLine();
                }
                bw.flush();
            }
            finally {
                bw.close();
                br.close();
            }
            return sw.toString();
        }

        public String getLogFileName() {
            if (_tmpFileLog != null)
                return _tmpFileLog.toString();
            else
                return "";
        }

        /**
         * Deletes the temp log while the field still refers to it, so getLog afterwards fails to
         * open the file; call this only once the log is no longer needed.
         */
        public void destroy() {
            if (_tmpFileLog != null)
                _tmpFileLog.delete();
        }
    }

    /**
     * Builds its own run list from the request's session and search URLs, uses it only during init
     * to look up parameters, then destroys its procs before returning.
     */
    public StoredProcessResultList(String[] storedProcNames, HttpServletRequest request)
        throws Exception
    {
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        List searchUrls = StoredProcessRunList.getSearchUrlsFrom(request);

        StoredProcessRunList spRunList = new StoredProcessRunList(crSession, searchUrls);
        init(spRunList, storedProcNames,request);

        spRunList.destroyProcs(crSession);        
    }

    /**
     * Uses a run list the caller owns; unlike the request-only constructor it leaves the procs for
     * the caller to destroy.
     */
    public StoredProcessResultList(StoredProcessRunList spRunList, String[] storedProcNames, HttpServletRequest request)
        throws Exception
    {
        init(spRunList, storedProcNames,request);
    }

    /**
     * Single-entry list for an already known log file: the execution, error and log slots stay
     * null until set, and no stored process lookup is done.
     */
    public StoredProcessResultList(String directory, String fileName, String storedProcName) {
        _spNames = new String[1];
        _spNames[0] = storedProcName;

        int listSize = _spNames.length;
        _execs = new SPExecutionInterface[listSize];
        _errors = new Throwable[listSize];
        _logs = new StringBuffer[listSize];
        _logFiles = new BatchCRiskMLogFile[listSize];
        _logFiles[0] = new BatchCRiskMLogFile(directory, fileName);
    }

    private void init(StoredProcessRunList spRunList, String[] storedProcNames,HttpServletRequest request)
        throws Exception
    {
        log.debug("< init()");
        _spNames = storedProcNames;

        int listSize = _spNames.length;
        _execs = new SPExecutionInterface[listSize];
        _errors = new Throwable[listSize];
        _logs = new StringBuffer[listSize];                       

        //get the credit risk session
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        //used the credit session returned above to build the log file
       
        _logFiles = new BatchCRiskMLogFile[listSize];
        // One log file per process name, in the same order as _spNames, so every per-process array
        // shares the same index.
        for (int i = 0; i < _logFiles.length; i++) {
        	//this holds the log_file_name_prefix that is retrieved from the stored process parameters
        	String prefix = "";
        	StoredProcess2Interface storedProcess =spRunList.getRealStoredProcessForPrompts(_spNames[i]);
        	//retrieve all of the stored process parameters           
        	PromptDefinitionInterface[] paramsTotal = storedProcess.getParameters();
        	//loop through all the stored process parameters looking for the log_file_name_prefix
        	 for (int j=0;j<paramsTotal.length;j++) {
        		 String promptName = paramsTotal[j].getPromptName().trim();
        		 // The first parameter whose trimmed name matches case-insensitively decides the
        		 // prefix; if it has no default value the prefix stays empty, giving a file name
        		 // that starts with an underscore.
        		 if (promptName.trim().equalsIgnoreCase("log_file_name_prefix")) {
        			 Object defaultVal = paramsTotal[j].getDefaultValue();
        			 if (defaultVal != null) {
        				 prefix = defaultVal.toString();
        			 }    			
        			 break;
        		 }
        	 }
        	 //construct the log file.  constructLogFile needs the CreditRiskSession obj and the log prefix to operate
			log.debug("constructing log file for " + _spNames[i]);
			_logFiles[i] = constructLogFile(crSession,prefix);
		}
        log.debug("> init()");
    }
    
    private static BatchCRiskMLogFile constructLogFile(CreditRiskSession crSession, String prefix) throws Exception {
    	String activeGroupName = crSession.getSecurityManager().getSystemGroupName().trim().toLowerCase();
    	String pathSep = Config.get("criskm.lib.pathsep").trim();
        // A prefix containing either slash or the configured separator is rejected, so the file
        // name cannot point outside the computed directory.
        if (prefix.indexOf('/') >= 0 || prefix.indexOf('\\') >= 0
                || (pathSep.length() > 0 && prefix.indexOf(pathSep) >= 0)) {
            throw new IllegalArgumentException("Invalid log file name prefix: " + prefix);
        }
        String directory = Config.get("criskm.lib.groups.location").trim() + pathSep + activeGroupName;
        
        String mode = null;
        if (crSession.getMasterMode()) {
        	mode = "master"; 
        	directory = directory +  pathSep + mode + pathSep + "logs";
        }
        else { 
        	mode = crSession.getSecurityManager().getLoggedInUserName().trim();
        	directory = directory +  pathSep + "users" + pathSep + mode + pathSep + "logs";
        }
        // With groups location "/grp", separator "/", group "Risk" and master mode, prefix "daily"
        // gives directory /grp/risk/master/logs and name daily_risk_master.log; for logged-in user
        // "u1" it gives /grp/risk/users/u1/logs and daily_risk_u1.log.
        String logFileName = prefix + "_" + activeGroupName + "_" + mode + ".log";    	        
        log.debug("Using log file directory " + directory);      
        log.debug("Using log file name " + logFileName); 
        
        return new BatchCRiskMLogFile(directory,logFileName);    	
    }
    
	/**
	 * Replaces the log file at spIndex only when the prompt values include log_file_name_prefix
	 * with a non-null value; otherwise the file chosen in init stays. The new prefix goes through
	 * the same separator check.
	 */
	void adjustLogFile(PromptValuesInterface values, int spIndex,CreditRiskSession crSession) throws Exception {
    	if (values != null) {            	
    		PromptDefinitionInterface  promptDefinitionInterface = values.getPromptDefinition("log_file_name_prefix", true);
    		if (promptDefinitionInterface != null) {
    			String prefix = values.getPromptValueAsString(promptDefinitionInterface);
    			if (prefix != null) {
    				_logFiles[spIndex] = constructLogFile(crSession,prefix);
    			}
     		}    		
        }
		
	}

    /**
     * Returns null when nothing is stored under the key.
     */
    static StoredProcessResultList getLastResults(String key) {
        StoredProcessResultList lastResults = (StoredProcessResultList) _theLastResults.get(key);
        log.debug("Fetched result " + lastResults + " using key " + key);
        return lastResults;
    }

    /**
     * Storing null removes the entry instead of mapping the key to null.
     */
    static void setLastResults(String key, StoredProcessResultList results) {
        if (results == null)
            _theLastResults.remove(key);
        else
            _theLastResults.put(key, results);
        log.debug("Stored result " + results + " using key " + key);
    }

    /**
     * In log mode the key gets the viewLogMode suffix, so normal and log-view results for one
     * request key are kept apart; setLastResults builds the key the same way, so the two must stay
     * in step.
     */
    public static StoredProcessResultList getLastResults(HttpServletRequest request)
        throws Exception
    {
        String mapKey = StoredProcessRunList.getMapKey(request);
         if(isLogMode(request))
            mapKey+="viewLogMode";
        return StoredProcessResultList.getLastResults(mapKey);
    }


    public static void setLastResults(HttpServletRequest request, StoredProcessResultList results)
        throws Exception
    {
        String mapKey = StoredProcessRunList.getMapKey(request);

        if(isLogMode(request))
            mapKey+="viewLogMode";

        StoredProcessResultList.setLastResults(mapKey, results);
    }

    /**
     * A viewLogMode request parameter overrides the session value even when it is not "true"; only
     * the exact string "true" counts, so "TRUE" gives false.
     */
    public static boolean isLogMode(HttpServletRequest request) throws Exception {
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        Object viewLogMode = request.getParameter("viewLogMode");
        if (viewLogMode == null)
            viewLogMode = crSession.get("viewLogMode");
        return "true".equals(viewLogMode);
    }

    /**
     * Mirrors the request parameter into the session: anything other than "true", including a
     * missing parameter, clears the stored flag.
     */
    public static void setLogMode(HttpServletRequest request) throws Exception {
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        if ("true".equals(request.getParameter("viewLogMode")))
            crSession.put("viewLogMode","true");
        else
            crSession.remove("viewLogMode");
    }

    public static void setLogMode(HttpServletRequest request, boolean logMode)
        throws Exception
    {
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        if (logMode)
            crSession.put("viewLogMode","true");
        else
            crSession.remove("viewLogMode");
    }

    /**
     * Copies each log buffer into its file's preamble; buffers stay null until getExecutionLogs
     * fills them, so call that first for the preamble to hold the log.
     */
    public BatchCRiskMLogFile[] getLogFiles() {
        for (int i = 0; i < _logFiles.length; i++) {
            if (_logFiles[i] != null) {
                _logFiles[i].setPreamble(_logs[i]);
            }
        }
        return _logFiles;
    }

	// Accessors
    public String[] getStoredProcNames() {
        return _spNames;
    }

    public SPExecutionInterface[] getExecutionResults() {
        return _execs;
    }

    /**
     * listIndex must lie within the length of the stored process name array.
     */
    public void setExecutionResult(int listIndex, SPExecutionInterface result) {
        _execs[listIndex] = result;
    }

    public Throwable[] getExecutionErrors() {
        return _errors;
    }

    public void setExecutionError(int listIndex, Throwable error) {
        _errors[listIndex] = error;
    }

    /**
     * Fills each missing log lazily from its execution's temp file, skipping slots with no
     * execution or with status 1; a filled buffer is kept and not read again.
     */
    public StringBuffer[] getExecutionLogs() throws Exception {
        for (int i = 0; i < _spNames.length; i++) {
            if (_logs[i] == null) {
                if (_execs[i] != null && _execs[i].getStatus() != 1) {
                    _logs[i] = new StringBuffer();
                    _logs[i].append(_execs[i].getLog());
                }
            }
        }
        return _logs;
    }

    public Date getExecutionStartTime() {
        return _startTime;
    }

    public void setExecutionStartTime(Date startTime) {
        _startTime = startTime;
    }
}
