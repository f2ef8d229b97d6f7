/*
 * Holds the run state of one named job: status, last execution time, log file name and path,
 * progress text and a library name. copy and clearStatus move every field at once, either taking
 * another instance's values or resetting to a not-executed state. Two methods turn the execution
 * time into text, one with a fixed pattern and one by locale, and both return an empty string when
 * no time is set. Instances order by name, which is what FolderBean relies on when it sorts its
 * entries.
 */
package com.ralnoro.ets.creditrisk.beans;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * This class represents the stored process metadata of a particular job.
 * 
 */

public class StoredProcessMetadata implements Comparable<StoredProcessMetadata> {
	private String name;
	
	private String status;
	
	private Date lastExecutedDTTM;
	
	private String logFileName;
	
	private String logFilePath;
	
	/**
	 * Progress is kept as text and is never parsed or range-checked here.
	 */
	private String percentageComplete;
	
	/**
	 * Set to RD_LOGS at construction, but clearStatus sets it to null, not back to this value.
	 */
	private String libname = "RD_LOGS";
	
	private static final Logger log = Logger.getLogger(StoredProcessMetadata.class.getName());

	public StoredProcessMetadata(String name) {
		this(name, null);
	}
	
	public StoredProcessMetadata(String name, String status) {
		this(name, status, null);
	}
	
	public StoredProcessMetadata(String name, String status, Date lastExecutedDTTM) {
		this.name = name;
		this.status = status;
		this.lastExecutedDTTM = lastExecutedDTTM;
	}

	public String getName() {		
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public void setLastExecutedDTTM(Date lastExecutedDTTM) {
		this.lastExecutedDTTM = lastExecutedDTTM;
	}
	
	public Date getLastExecutedDTTM() {
		return this.lastExecutedDTTM;
	}

	public String getLogFileName() {
		return logFileName;
	}

	public void setLogFileName(String logFileName) {
		this.logFileName = logFileName;
	}
	
	public String getLogFilePath() {
		return logFilePath;
	}

	public void setLogFilePath(String logFilePath) {
		this.logFilePath = logFilePath;
	}

	public String getPercentageComplete() {
		return percentageComplete;
	}

	public void setPercentageComplete(String percentageComplete) {
		this.percentageComplete = percentageComplete;
	}

	public String getLibname() {
		return libname;
	}

	public void setLibname(String libname) {
		this.libname = libname;
	}

	/**
	 * Overwrites all seven fields, name included, so this becomes a field-for-field duplicate of
	 * meta; a null meta throws NullPointerException.
	 */
	public void copy(StoredProcessMetadata meta) {
		this.name = meta.name;
		this.status = meta.status;
		this.logFileName = meta.logFileName;
		this.logFilePath = meta.logFilePath;
		this.lastExecutedDTTM = meta.lastExecutedDTTM;
		this.percentageComplete = meta.percentageComplete;
		this.libname = meta.libname;
	}
	
	/**
	 * The name is kept, so the entry stays in place when sorted, while all run details, libname
	 * included, are cleared.
	 */
	public void clearStatus() {
		this.status = "NOT_EXECUTED";
		this.logFileName = null;
		this.logFilePath = null;
		this.lastExecutedDTTM = null;
		this.percentageComplete = null;
		this.libname = null;
	}
	
	/**
	 * Fixed pattern with colons between year, month and day and a 24-hour time, in the JVM default
	 * time zone. A new formatter per call means no SimpleDateFormat state is shared between
	 * threads. Every call logs at warn level, and callers must handle the declared ParseException.
	 */
	public String getLastExecutedDateStr() throws ParseException {
		if (lastExecutedDTTM != null) {
			DateFormat df = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
			String dt = df.format(lastExecutedDTTM);

			log.warn("StoredProcessMetadata.getLastExecutedDateStr()"
			+"formatted date is dt="+dt);

			return dt;
		}
		return "";
	}
	
	public String getLastExecutedDateStr(Locale locale) throws ParseException {
		log.debug("StoredProcessMetadata.getLastExecutedDateStr()"
						+"locale="+locale
						+" and lastExecutedDTTM="+lastExecutedDTTM);
		// A null locale falls back to the fixed pattern above.
		if(locale ==null){
			return getLastExecutedDateStr();
		}
		
		if (lastExecutedDTTM != null) {
			// Only the language code counts, so en_US and en_GB both take the English branch.
			boolean isEnglish = locale.getLanguage().equalsIgnoreCase("en");

			//to get the styling based on flag.
			final int dateStyle = isEnglish ? DateFormat.MEDIUM : DateFormat.LONG;

			log.debug("StoredProcessMetadata.getLastExecutedDateStr()"
							+"isEnglish="+isEnglish);

			DateFormat dateFormat = DateFormat.getDateTimeInstance(dateStyle,
					dateStyle, locale);

			String resultDate = 
					dateFormat.format(lastExecutedDTTM);

			log.debug("StoredProcessMetadata.getLastExecutedDateStr(locale)"
							+"formatted date is resultDate="+resultDate+" "
									+ "[for locale="+locale+"]");

			return resultDate;
		}
		// Unlike the fixed-pattern method, a missing date is logged as an error before the empty
		// string is returned.
		log.error("StoredProcessMetadata.getLastExecutedDateStr() lastExecutedDTTM is null");
		return "";
	}

	@Override
	public int compareTo(StoredProcessMetadata o) {
		// Case-sensitive lexical order by name; a null name on either side throws
		// NullPointerException during sorting.
		return this.name.compareTo(o.name);
	}
	
	@Override
	public String toString() {
		// The execution time and log file path are left out of this text.
		return "[name="+name+",libname="+libname
				+",status="+status
				+",percentageComplete="+percentageComplete
				+",logFileName="+logFileName+"]";
	}
}
