/*
 * Describes one stored process and its latest run: name, status, last execution time, log file
 * name and path, percentage complete, and a library name that defaults to "RD_LOGS". copy
 * overwrites every field from another instance, and clearStatus puts it back to NOT_EXECUTED with
 * the run details nulled. Instances sort by name, which FolderBean relies on when it sorts its
 * list.
 */
package com.ralnoro.ets.creditrisk.beans;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StoredProcessMetadata implements Comparable<StoredProcessMetadata>
{
	/**
	 * These are the allowed status values; three of the stored strings differ from the constant
	 * names, so compare against the constants and not against the names.
	 */
	public static final String NOT_EXECUTED = "NOT_EXECUTED";
	public static final String EXECUTED_SUCESSFULLY = "COMPLETE";
	public static final String EXECUTED_WITH_ERRORS = "FAILED";
	public static final String IN_PROGRESS = "PROGRESS";
	
	/**
	 * Colons separate the date parts as well as the time parts, and HH gives a 24-hour clock.
	 */
	public static final String date_format_yyyy_MM_dd_HH_mm_ss = "yyyy:MM:dd HH:mm:ss";
	
	private String name;
	private String status;
	private Date lastExecutedDTTM;
	private String logFileName;
	private String logFilePath;
	private String percentageComplete;
	private String libname = "RD_LOGS";
	
	public StoredProcessMetadata(String name)
	{
		this(name,null);
	}
	
	public StoredProcessMetadata(String name, String status)
	{
		this(name,status,null);
	}
	
	public StoredProcessMetadata(String name, String status, Date lastExecutedDTTM)
	{
		this.name=name;
		this.status=status;
		this.lastExecutedDTTM=lastExecutedDTTM;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getStatus()
	{
		return status;
	}
	
	public void setStatus(String status)
	{
		this.status = status;
	}

	public void setLastExecutedDTTM(Date lastExecutedDTTM)
	{
		this.lastExecutedDTTM = lastExecutedDTTM;
	}
	
	public Date getLastExecutedDTTM()
	{
		return lastExecutedDTTM;
	}
	
	public String getLogFileName()
	{
		return logFileName;
	}
	
	public void setLogFileName(String logFileName)
	{
		this.logFileName = logFileName;
	}
	
	public String getLogFilePath()
	{
		return logFilePath;
	}
	
	public void setLogFilePath(String logFilePath)
	{
		this.logFilePath = logFilePath;
	}
	
	public String getPercentageComplete()
	{
		return percentageComplete;
	}
	
	public void setPercentageComplete(String percentageComplete)
	{
		this.percentageComplete = percentageComplete;
	}
	
	public String getLibname()
	{
		return libname;
	}
	
	public void setLibname(String libname)
	{
		this.libname = libname;
	}
	
	/**
	 * Copies all seven fields by reference, so both instances then share the same Date object.
	 */
	public void copy(StoredProcessMetadata meta)
	{
		this.name=meta.name;
		this.status=meta.status;
		this.logFileName=meta.logFileName;
		this.logFilePath=meta.logFilePath;
		this.lastExecutedDTTM=meta.lastExecutedDTTM;
		this.percentageComplete=meta.percentageComplete;
		this.libname=meta.libname;
	}
	
	public void clearStatus()
	{
		status=NOT_EXECUTED;
		logFileName=null;
		logFilePath=null;
		lastExecutedDTTM=null;
		percentageComplete=null;
		// libname becomes null here instead of returning to its "RD_LOGS" default.
		libname=null;
	}
	
	public String getLastExecutedDateStr() throws ParseException
	{
		if(lastExecutedDTTM!=null)
	    {
	        DateFormat df = new SimpleDateFormat(date_format_yyyy_MM_dd_HH_mm_ss);
	        String dt = df.format( lastExecutedDTTM );
	        return dt;
	    }
	    // An empty string, not null, is returned when no run time is recorded.
	    return "";
	}
	
	@Override
	public int compareTo(StoredProcessMetadata other)
	{
		// The comparison is case-sensitive, so uppercase names sort before lowercase ones; a null
		// name throws NullPointerException.
		return name.compareTo(other.name);
	}
}
