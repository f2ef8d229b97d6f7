package com.ralnoro.ets.creditrisk;

import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * LogListOutputManager manages the output of SAS log and lists
 */
public class LogListOutputManager 
{
	 private List _logHistory = new ArrayList();
	 private List _listHistory = new ArrayList();
	 private ILanguageService _langServ;
	 
	 /**
	  * Maximum number of lines requested from the language service in one flush call.
	  */
	 private static final int NUM_LINES = 10000;
	 
	 /**
	  * One manager per workspace, keyed by the workspace's unique identifier, so repeated calls
	  * for the same workspace share one log and list history.
	  */
	 private static Map _theLangServMap = new HashMap();
	 
	 private LogListOutputManager(ILanguageService aLangServ)
	 {
		 _langServ = aLangServ;		 
	 }
	 
	 /**
	  * Returns the manager cached for this workspace, creating and caching it on the first
	  * request. The language service is read from the workspace only at that point.
	  */
	 public static LogListOutputManager instance(IWorkspace sasWorkspace)
	 {
		 String uuid = sasWorkspace.UniqueIdentifier();
		 Object instance = _theLangServMap.get(uuid);
		 LogListOutputManager lloMan = null;
		 
		 if (null == instance)
		 {
			 ILanguageService langServ = sasWorkspace.LanguageService();
			 lloMan = new LogListOutputManager(langServ);
			 
			 _theLangServMap.put(uuid, lloMan);
		 }
		 else
			 lloMan = (LogListOutputManager)instance;
		 
		 return lloMan;
	 }
	 
	 /**
	  * Gets the running log history, after flushing the
	  * pending log lines into it.
	  * @return the running log history as a List of StringSeqHolder objs.
	  * @see getLogHistoryReader()
	  * @see flushLog()
	  */
	 public List getLogHistory() throws Exception
	 {
		// Flushing first makes the result include lines produced since the last call. The returned
		// list is a read-only view, so later flushes show through it.
		flushLog();
		return Collections.unmodifiableList(_logHistory);
	 }
	 
	 /**
	  * Gets a Reader object which contains all running log history
	  * @return a Reader object which contains all running log history
	  * @throws Exception
	  * @see getLogHistory()
	  */
	 public Reader getLogHistoryReader() throws Exception
	 {
		 return getReaderFor(getLogHistory());
	 }
	 
	 /**
	  * Gets a Reader object which contains all running list history
	  * @return a Reader object which contains all running list history
	  * @throws Exception
	  * @see getListHistory()
	  */
	 public Reader getListHistoryReader() throws Exception
	 {
		 return getReaderFor(getListHistory());
	 }
	 
	 /**
	  * Every line of every held batch is followed by the platform line separator, so non-empty
	  * text always ends with one. An empty history gives an empty reader.
	  */
	 private Reader getReaderFor(List aLogListHolderList)
	 {
		 StringBuffer sb = new StringBuffer();
		 
		 String lineSep = System.getProperty("line.separator");
		 
		 Iterator it = aLogListHolderList.iterator();
		 
		 while (it.hasNext())
		 {
			 StringSeqHolder ssh = (StringSeqHolder)it.next();
			 
			 String[] lines = ssh.value;
			 
			 for (int i=0; i<lines.length; i++)
			 {
				 sb.append(lines[i]);
				 sb.append(lineSep);
			 }
		 }		
 
		 return new StringReader(sb.toString());
	 }
	 
	 /**
	  * Pulls pending log lines into a fresh holder and returns it even when it holds nothing, so
	  * callers may get a null or empty value array.
	  */
	 public StringSeqHolder flushLog() throws Exception
	 {
		 CarriageControlSeqHolder logCarriageControlHldr = new CarriageControlSeqHolder();
		 LineTypeSeqHolder logLineTypeHldr = new LineTypeSeqHolder();
		 StringSeqHolder logHldr = new StringSeqHolder();
	
		 _langServ.FlushLogLines(NUM_LINES, 
				 logCarriageControlHldr, logLineTypeHldr, logHldr);	
 
		 String[] lines = logHldr.value;
		 
		 // Only batches with lines are stored, which lets getReaderFor read each holder's value
		 // without a null check.
		 if ( (null != lines) && (lines.length > 0) )
			 _logHistory.add(logHldr);
 
		 return logHldr;
	 }
	 
	 public List getListHistory() throws Exception
	 {
		flushList();		
		return Collections.unmodifiableList(_listHistory);
	 }
	 
	 public StringSeqHolder flushList() throws Exception
	 {
		 CarriageControlSeqHolder listCarriageControlHldr = new CarriageControlSeqHolder();
		 LineTypeSeqHolder listLineTypeHldr = new LineTypeSeqHolder();
		 StringSeqHolder listHldr = new StringSeqHolder();
	
		 _langServ.FlushListLines(NUM_LINES, 
				 listCarriageControlHldr, listLineTypeHldr, listHldr);	
		 
		 String[] lines = listHldr.value;
		 
		 if ( (null != lines) && (lines.length > 0) )
			 _listHistory.add(listHldr);

		 return listHldr;
	 }
	 
	 /**
	  * Drops only the stored history and does not flush, so lines not yet flushed are unaffected.
	  */
	 public void clearLog() throws Exception
	 {
		 _logHistory.clear();
	 }
	 
	 public void clearList() throws Exception
	 {
		 _listHistory.clear();
	 }
}
