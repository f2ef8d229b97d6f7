package com.ralnoro.ets.creditrisk;

import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileref;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * A helper to read and parse the SAS log files.
 */

public class BatchCRiskMLogFile implements Serializable {

	static Logger log = Logger.getLogger(BatchCRiskMLogFile.class);

	public static final String START_PROGRAM_TOKEN = "##START_CRISKM_JOB##";
	public static final String END_PROGRAM_TOKEN = "##END_CRISKM_JOB##";

	public static final String OVERVIEW_PROGRAM_TOKEN = "##OVERVIEW_PROGRAM_CRISKM##";
	public static final String OVERVIEW_USERID_TOKEN = "##OVERVIEW_USERID_CRISKM##";

	private static final String LANG_FOR_SAS_LOG = Config.get("language.for.sas.log", false);

	/**
	 * With no configured log language, the default bundle is used. The localized tokens are
	 * matched alongside the English words.
	 */
	private static final ResourceBundle RB_FOR_LOG_TOKENS = 
		LANG_FOR_SAS_LOG == null ? Config.getRB() :
			Config.getRB(new Locale(LANG_FOR_SAS_LOG));
	public static final String WARNING_TOKEN =
		RB_FOR_LOG_TOKENS.getString("sas_log_file_warning_line_start_token.txt");
	public static final String ERROR_TOKEN = 
		RB_FOR_LOG_TOKENS.getString("sas_log_file_error_line_start_token.txt");

	public static final String WARNING_ENGLISH = "WARNING";
	public static final String ERROR_ENGLISH = "ERROR";

	private String _logFileName;
	private String _canonicalFileName;
	private String _logDirectory;

	private List _errorLines = new java.util.ArrayList();
	private List _warningLines = new java.util.ArrayList();
	private List _startedLines = new java.util.ArrayList();
	private List _completedLines = new java.util.ArrayList();
	private StringBuffer _preamble = null;

	private String _overviewProgram = null;
	private String _overviewUserid = null;

	private boolean _exists;

	/** 
	 * Result of the last pending check. It reflects the log contents as of the
	 * last refresh() call, so it becomes stale if new start tokens are written
	 * to the log before refresh() is run again.
	 */
	private Boolean _lastCheckedPending = null;

	static {

		log.debug("Using SAS log WARNING_TOKEN " + WARNING_TOKEN);
		log.debug("Using SAS log ERROR_TOKEN " + ERROR_TOKEN);

	}

	public static final String _BATCH_SAS_RUNNING = "_batch_sas_running";
	public static final String _LAST_BATCH_LAUNCHED = "_last_batch_launched";

	/**
	 * Shared by every instance in the JVM. The synchronized wrapper makes each single get, put or
	 * remove atomic.
	 */
	private static Map _the_currentBatchRuns = Collections
			.synchronizedMap(new HashMap());


	/**
	 * 
	 * @param directory
	 *            The directory that holds the SAS log file.
	 * @param logFileName
	 *            The name of the SAS log file to monitor.
	 */
	public BatchCRiskMLogFile(String directory, String logFileName) {
		
		// The full path is built with the configured separator. The bare name and directory are
		// also kept for the existence check.
		this._logFileName = 
			directory + 
			Config.get("criskm.lib.pathsep") +
			logFileName;
		
		log.debug("Created log file " + _logFileName);
		
		this._canonicalFileName = logFileName;
		this._logDirectory = directory;
	}

	/**
	 * Returns an error token if the line is classified as an error line.
	 * 
	 * @param line -
	 *            A line from the SAS log.
	 * @return An error token if this is identified as an error line, otherwise
	 *         null.
	 */
	public String getErrorToken(String line) {

		String errorToken = null;

		// The English word is tested first. A line starting with both returns the English token.
		if (line.startsWith(ERROR_ENGLISH)) {

			errorToken = ERROR_ENGLISH;

		} else if (line.startsWith(ERROR_TOKEN)) {

			errorToken = ERROR_TOKEN;

		}

		return errorToken;

	}

	/**
	 * Returns a warning token if the line is classified as a warning line.
	 * 
	 * @param line -
	 *            A line from the SAS log.
	 * @return A warning token if this is identified as a warning line, otherwise
	 *         null.
	 */
	public String getWarningToken(String line) {

		String warningToken = null;

		// The English word is tested first. A line starting with both returns the English token.
		if (line.startsWith(WARNING_ENGLISH)) {

			warningToken = WARNING_ENGLISH;

		} else if (line.startsWith(WARNING_TOKEN)) {

			warningToken = WARNING_TOKEN;

		}

		return warningToken;

	}

	public void setPreamble(StringBuffer preamble) {
		this._preamble = preamble;
	}

	/**
	 * Refresh the internal settings of the log file. This is a relatively
	 * inefficient file operation, so unless state has changed, do not run it
	 * more than once. All of the accessors that return information about 
	 * log lines are valid only after this file is run, and the list for that
	 * accessor is reset on each refresh call, so be sure to get all of the 
	 * log line results (errors, warnings, all lines, etc) using one method 
	 * per successful call to refresh().
	 * 
	 * @throws Exception
	 */
	public List refresh(IFileService fileService, HttpServletRequest request)
			throws Exception {

		log.debug("< refresh()");

		List lines = null;

		log.debug("refreshing log file: " + this._logFileName);

		long start = System.currentTimeMillis();
		log.debug("Start timer");

		char logFileChars[] = new char[0];

		// Get the current log file, if it exists

		if (exists(fileService)) {

			IFileref fileRef = IomFileService.assignFileRef(fileService,
					this._logFileName, "SHARE");

			byte logFileBytes[] = IomFileService.loadBinaryFile(fileService,
					fileRef);

			// Decodes with the platform default charset.
			String logTemp = new String(logFileBytes);

			logFileChars = logTemp.toCharArray();

		}

		// Add the preamble, if it exists

		int preambleSize = 0;

		if (this._preamble != null) {
			preambleSize = this._preamble.length();
		}

		// The preamble comes first, then the log text. For example, a 10-char preamble and a
		// 50-char log give 60 chars, with log char 0 at index 10.
		char allChars[] = new char[logFileChars.length + preambleSize];

		for (int i = 0; i < allChars.length; i++) {

			if (i < preambleSize && this._preamble != null) {

				allChars[i] = this._preamble.charAt(i);

			} else {

				allChars[i] = logFileChars[i - preambleSize];

			}

		}

		long tick = System.currentTimeMillis();
		log.debug("Tick: " + ((tick - start) / 1000.0));

		lines = refreshLines(allChars);

		tick = System.currentTimeMillis();
		log.debug("Tick: " + ((tick - start) / 1000.0));

		// getAllLines reads this attribute back, so it returns null in any request where refresh()
		// has not run for this file.
		request.setAttribute(BatchCRiskMLogFile.class.getName() + ":"
				+ getFileName(), lines);

		log.debug("> refresh()");

		return lines;

	}

	/**
	 * Only '<', '>' and '&' are escaped, and quotes pass through. For example "<b>" becomes
	 * "&lt;b&gt;". A string with none of the three is returned as is.
	 */
	private static String encode(String unenc) {

		if (unenc.indexOf("<") >= 0 || unenc.indexOf(">") >= 0
				|| unenc.indexOf("&") >= 0) {

			char[] chars = unenc.toCharArray();

			StringBuffer enc = new StringBuffer();

			for (int i = 0; i < chars.length; i++) {
				if (chars[i] == '<') {
					enc.append("&lt;");

				} else if (chars[i] == '>') {

					enc.append("&gt;");

				} else if (chars[i] == '&') {

					enc.append("&amp;");

				} else {

					enc.append(chars[i]);

				}
			}

			return enc.toString();

		} else {

			return unenc;

		}

	}

	/**
	 * Return a list of lines in the log file.
	 * 
	 * @return A list of lines that represent the log file
	 */
	private List refreshLines(char[] logFileChars) throws Exception {

		
		List lines = new java.util.ArrayList();

		// The lists are replaced, not cleared, so a list handed out before this refresh keeps its
		// old contents. The overview values reset to null and stay null unless this log has their
		// markers.
		_startedLines = new java.util.ArrayList();
		_completedLines = new java.util.ArrayList();
		_warningLines = new java.util.ArrayList();
		_errorLines = new java.util.ArrayList();
		_overviewProgram = null;
		_overviewUserid = null;

		CharArrayReader charAryReader = new CharArrayReader(logFileChars);
		BufferedReader buffReader = new BufferedReader(charAryReader);

		try {

			for (String line = buffReader.readLine(); line != null; line = buffReader
					.readLine()) {

				String lineEnc = encode(line);

				lines.add(lineEnc);

				// Checks run in this order and stop at the first match, so a line is put in at
				// most one list. A start or end marker line that also begins with a warning or
				// error token counts only as a marker. Tests use the raw line, while the lists
				// hold the HTML-encoded text.
				if (line.startsWith(START_PROGRAM_TOKEN)) {

					_startedLines.add(lineEnc);

				} else if (line.startsWith(END_PROGRAM_TOKEN)) {
					
					_completedLines.add(lineEnc);

				} else if (line.startsWith(WARNING_TOKEN) || line.startsWith(WARNING_ENGLISH)) {

					_warningLines.add(lineEnc);

				} else if (line.startsWith(ERROR_TOKEN) || line.startsWith(ERROR_ENGLISH)) {

					_errorLines.add(lineEnc);

				} else if (line.startsWith(OVERVIEW_PROGRAM_TOKEN)) {

					int endProgramIndex = OVERVIEW_PROGRAM_TOKEN.length();
					
					_overviewProgram = line.substring(endProgramIndex).trim();

					log.debug("Found overviewProgram in log file: "
							+ _overviewProgram);

				} else if (line.startsWith(OVERVIEW_USERID_TOKEN)) {

					int endUidIndex = OVERVIEW_USERID_TOKEN.length();
					_overviewUserid = line.substring(endUidIndex).trim();

					log.debug("Found overviewUserid in log file: "
							+ _overviewUserid);

				}

			}

		} finally {

			buffReader.close();

		}

		return lines;

	}

	public String getOverviewProgram() {

		return _overviewProgram;

	}

	public String getOverviewUserId() {

		return _overviewUserid;

	}

	/**
	 * A log is pending if a program line is found without an associated end
	 * marker.
	 * 
	 */

	public boolean isPending(IFileService fileService) throws Exception {

		log.debug("< isPending()");

		if (!exists(fileService)) {

			// Returns early without updating _lastCheckedPending.
			return false;

		}

		getPendingPrograms(fileService);

		log.debug("> isPending()");

		// This reflects the lists from the last refresh(); it does not reread the log.
		return ((Boolean) _lastCheckedPending).booleanValue();

	}

	public String getFileName() {

		return _logFileName;

	}

	/**
	 * Return true if the log file exists or false if it does not exist.
	 * 
	 * @return
	 */
	public boolean exists(IFileService fileService) {

		log.debug("< exists()");

		boolean retVal = false;

		// Only a positive answer is cached. Once the file has been seen, it is never checked
		// again, while a missing file is rechecked on every call.
		if (_exists) {
			retVal = true;
		} else {
			try {
				// Existence is checked with the directory and the bare name, while the other file
				// calls use the joined path in _logFileName.
				retVal = IomFileService.fileExists(fileService,
						_logDirectory, _canonicalFileName);

			} catch (Exception e) {
				log.error(e, e);

				retVal = false;
			}
			_exists = retVal;
		}

		if (retVal == false) {

			log.info("Checked existence of file " + _canonicalFileName + " at "
					+ _logDirectory + ": " + "file does not exist. Are "
					+ "there spaces or capitalized letters where there "
					+ "shouldn't be? If not, SAS may not have created "
					+ "the file yet via proc printto.");

		}

		log.debug("> exists()");

		return retVal;

	}

	/**
	 * Return the time the log file was modified.
	 * 
	 * @return
	 * @throws Exception
	 */
	public Date getModifiedTime(IFileService fileService) throws Exception {

		log.debug("< getModifiedTime()");

		Date retVal = null;

		long modTimeLong = IomFileService.getModifiedTime(fileService,
				_logFileName);

		retVal = new Date(modTimeLong);

		log.debug("> getModifiedTime()");

		return retVal;

	}

	/**
	 * Get all the lines found in the log file.
	 * 
	 * @return A list of strings that represent the lines found in the log file.
	 * @throws Exception
	 */
	public List getAllLines(IFileService fileService, HttpServletRequest request)
			throws Exception {

		return (List) request.getAttribute(BatchCRiskMLogFile.class.getName()
				+ ":" + getFileName());

	}

	/**
	 * Get all error lines in the log file or an empty list.
	 * 
	 * @return - A list of strings that represent error lines in the file.
	 * @throws Exception
	 */
	public List getErrorLines(IFileService fileService) throws Exception {

		log.debug("< getErrorLines()");

		log.debug("> getErrorLines()");

		return _errorLines;

	}

	/**
	 * Get all warning lines in the log file or an empty list.
	 * 
	 * @return - A list of strings that represent the warning lines in the file.
	 * @throws Exception
	 */
	public List getWarningLines(IFileService fileService) throws Exception {

		log.debug("< getWarningLines()");

		log.debug("> getWarningLines()");

		return _warningLines;

	}

	/**
	 * Get a list of the completed programs found in the log or an empty list if
	 * there are none.
	 * 
	 * @return - A list of the completed programs represented in the log
	 * @throws Exception
	 */
	public List getCompletedPrograms(IFileService fileService) throws Exception {

		log.debug("< getCompletedPrograms()");

		List finished = _completedLines;

		List programs = new java.util.ArrayList();

		for (int i = 0; i < finished.size(); i++) {
			
			int endProgramIndex = END_PROGRAM_TOKEN.length();
			
			// The token holds no '<', '>' or '&', so encoding leaves its length unchanged and this
			// offset still fits the stored line. For example "##END_CRISKM_JOB## calc.sas" gives
			// "calc.sas".
			String program = finished.get(i).toString().substring(endProgramIndex).trim();

			programs.add(program);

		}

		log.debug("> getCompletedPrograms()");

		return programs;

	}

	/**
	 * Return a list of programs that have started without ending, or an empty
	 * list if there are none.
	 * 
	 * @return A list of pending programs.
	 * @throws Exception
	 */
	public List getPendingPrograms(IFileService fileService) throws Exception {

		log.debug("< getPendingPrograms()");

		List started = _startedLines;
		List finished = getCompletedPrograms(fileService);
		List pending = new java.util.ArrayList();

		for (int i = 0; i < started.size(); i++) {
			
			int startProgramIndex = START_PROGRAM_TOKEN.length();
			
			// Matching is by program name only, so two starts of the same name count as finished
			// once either one has an end marker.
			String program = started.get(i).toString().substring(startProgramIndex).trim();

			if (!finished.contains(program)) {

				pending.add(program);

			}
		}

		boolean isPending = pending.size() > 0;

		// isPending reads this value, so this method must set it on every path it can return from.
		_lastCheckedPending = new Boolean(isPending);

		log.debug("> getPendingPrograms()");

		return pending;

	}

	/**
	 * Decorate commands for a SAS log using the %include function to included
	 * sub-files.
	 * 
	 * @param sasFile -
	 *            The file you want to decorate with macros. The main
	 *            initialization code.
	 * @param progList -
	 *            A list of SAS programs to include before running anything
	 *            else.
	 * @param macroList -
	 *            A list of SAS macros that must be run before the full
	 *            initialization code is run.
	 * @param sasFileSansPath -
	 *            The name of the main SAS file with the path removed, used
	 *            for the overview marker.
	 * @param userId -
	 *            The user ID of the person starting this script.
	 * @return A string that is a fragment of SAS code.
	 */
	public String decorateSASCode(String sasFile, List progList, List macroList,
			String sasFileSansPath, String userId) {

		log.debug("< decorateSASCode()");

		String cmd = "";

		String br = System.getProperty("line.separator");

		// With no separator, the generated statements run together on one line. Each one ends with
		// ';', so SAS still separates them.
		if (br == null) {

			br = "";

		}

		// Route the log away from wherever it was headed
		cmd += "proc printto ";
		// "new" makes SAS replace the log file rather than append to it, so markers from an
		// earlier run are not read as part of this one.
		cmd += "log='" + this._logFileName + "'" + " new" + "; run; " + br;
		// Keeps each put line from wrapping, so a marker token and its program name stay on one
		// log line.
		cmd += "options linesize=MAX; " + br;

		// Mark this program and this user as the "overview" during this run.
		cmd += getOverviewMarker(sasFileSansPath, userId);

		// Include the preamble programs, then run the macros
		String initCmd = null;
		String includeCmd = "%include ";

		int num = progList.size();

		Object temp = null;
		String aProg = null;

		for (int i = 0; i < num; i++) {

			temp = progList.get(i);

			aProg = temp.toString();

			// Each program is bracketed by start and end markers. A program whose end marker has
			// not reached the log yet is reported as pending.
			cmd += getStartMarker(aProg);

			initCmd = includeCmd + aProg + "; run; " + br;

			log.debug("sas init cmd = " + initCmd);

			cmd += initCmd;

			cmd += getEndMarker(aProg);

		}

		num = macroList.size();

		temp = null;
		String aMacro = null;

		for (int i = 0; i < num; i++) {

			temp = macroList.get(i);

			aMacro = temp.toString();

			cmd += getStartMarker(aMacro);

			initCmd = "%" + aMacro + "; run; " + br;

			cmd += initCmd;

			cmd += getEndMarker(aMacro);

		}

		// The main file is marked last, after all included programs and macros.
		cmd += getStartMarker(sasFile) + br;

		// Include our custom file
		String mainCmd = includeCmd + sasFile + "; run; " + br;

		cmd += mainCmd;

		cmd += getEndMarker(sasFile) + br;

		// Pack up and go home
		cmd += "proc printto; run;" + br;

		log.debug("sas full cmd = " + cmd);

		log.debug("> decorateSASCode()");

		return cmd;

	}

	private String getOverviewMarker(String sasFile, String userId) {

		log.debug("< getOverviewMarker()");

		String br = System.getProperty("line.separator");

		if (br == null) {

			br = "";

		}

		String marker = "";

		marker += "data overview_marker;" + br;
		marker += "overview_token_program=\"" + OVERVIEW_PROGRAM_TOKEN + "\";"
				+ br;
		marker += "overview_token_userid=\"" + OVERVIEW_USERID_TOKEN + "\";"
				+ br;
		marker += "program=\"" + sasFile + "\";" + br;
		marker += "userId=\"" + userId + "\";" + br;
		marker += "put overview_token_program program;" + br;
		marker += "put overview_token_userid userId;" + br;
		marker += "run; " + br;

		log.debug("> getOverviewMarker()");

		return marker;

	}

	private String getStartMarker(String sasFile) {

		log.debug("< getStartMarker()");

		String br = System.getProperty("line.separator");

		if (br == null) {

			br = "";

		}

		String marker = "";

		marker += "data start_marker;" + br;
		marker += "start_token=\"" + START_PROGRAM_TOKEN + "\";" + br;
		marker += "program=\"" + sasFile + "\";" + br;
		// put writes the token, a space and the name on one log line. refreshLines strips the
		// token and trims the rest to get the name back.
		marker += "put start_token program;" + br;
		marker += "run; " + br;

		log.debug("> getStartMarker()");

		return marker;

	}

	private String getEndMarker(String sasFile) {

		log.debug("< getEndMarker()");

		String br = System.getProperty("line.separator");

		if (br == null) {

			br = "";

		}

		String marker = "";

		marker += "data end_marker;" + br;
		marker += "end_token=\"" + END_PROGRAM_TOKEN + "\";" + br;
		marker += "program=\"" + sasFile + "\";" + br;
		marker += "put end_token program;" + br;
		marker += "run; " + br;

		log.debug("> getEndMarker()");

		return marker;

	}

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

	public static String getBatchNameForFile(ResourceBundle rb, String programFile) {
		
		// Null, empty and unknown file names all give an empty string. Matching against the bundle
		// file names ignores case.
		if (programFile == null || programFile.length() == 0) {
			
			return "";
			
		} else if (programFile.equalsIgnoreCase(
				rb.getString("jsp_batch_sas_submit_calc_pgm_mtm_file.lcl"))) {
				
			return rb.getString("jsp_batch_sas_submit_calc_pgm_mtm_name.txt");
			
		} else if (programFile.equalsIgnoreCase(
				rb.getString("jsp_batch_sas_submit_calc_pgm_reg_file.lcl"))) {
				
			return rb.getString("jsp_batch_sas_submit_calc_pgm_reg_name.txt");

		} else if (programFile.equalsIgnoreCase(
				rb.getString("jsp_batch_sas_submit_calc_pgm_stress_file.lcl"))) {
				
			return rb.getString("jsp_batch_sas_submit_calc_pgm_stress_name.txt");

		} else {
			
			return "";
			
		}
		
	}
	
	public static void main(String[] args) throws Exception {
		
		
		String test = "<b>By God! You're right...&nbsp;</b>";
		System.out.println(encode(test));
		
	}

}
