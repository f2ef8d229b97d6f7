/*
 * Refreshes stored process statuses for an AJAX request. It reads the STP_EXECUTION_MASTER rows
 * for the user's selected config set and builds one StoredProcessMetadata per row. Each result is
 * copied by name into the matching metadata cached in the session's folder tree. The full list is
 * then stored in the session under STORED_PROCESS_STATUSES for the "stpStatusAjax" view. Any
 * exception while querying or reading rows is only logged, which leaves the list empty or partial;
 * the folder update and the session put still run.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.beans.FolderBean;
import com.ralnoro.ets.creditrisk.beans.StoredProcessMetadata;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/*
 * Handles the STP status refresh through an AJAX call instead of refreshing the entire page.
 * Reads the current STP execution statuses and copies them into the cached folder metadata.
 */
public final class StoredProcessStatusAJAXAction extends DispatchAction{
	private static final Logger log = Logger.getLogger(StoredProcessStatusAJAXAction.class);
	/**
	 * The key is prefixed with the class name so it cannot collide with other session entries.
	 */
	public static final String STORED_PROCESS_STATUSES = StoredProcessStatusAJAXAction.class.getName()+"STORED_PROCESS_STATUSES"; 
	
	public ActionForward execute (ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) 
	throws Exception {

		log.debug("< execute()");

		CreditRiskSession crSession = CreditRiskSession.getFrom(request);		
		String configSet = crSession.getUserOptionsManager().getConfigSetSelected();
				
		
		ActionForward forward = mapping.findForward("stpStatusAjax");
		List<StoredProcessMetadata> stpStatus = new LinkedList<StoredProcessMetadata>();
		Map<String, StoredProcessMetadata> stpStatusMap = new HashMap<String, StoredProcessMetadata>();
		try {
			Connection jdbcConn = crSession.getConnection(); // jdbc connection
			PreparedStatement stateRO = jdbcConn.prepareStatement("select * from rd_root.STP_EXECUTION_MASTER where config_set=?", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);			
			// The config set is upper-cased before binding, so it matches only rows whose
			// config_set is stored in upper case.
			stateRO.setString(1, configSet.toUpperCase());
			ResultSet rs = stateRO.executeQuery();					
			while(rs.next()){
				String stpName = rs.getString("STPNAME").trim();
				StoredProcessMetadata stpMeta = new StoredProcessMetadata(stpName);
				stpMeta.setStatus(rs.getString("STATUS").trim());
				stpMeta.setLastExecutedDTTM(rs.getTimestamp("LAST_EXECUTION_DTTM"));
				stpMeta.setLogFileName(rs.getString("log_file_name").trim());
				stpMeta.setPercentageComplete(rs.getString("STATUS_PCT").trim());
				stpStatus.add(stpMeta);				
				// The map is keyed by name, so with duplicate names the last row wins for the
				// folder update, while the list keeps every row.
				stpStatusMap.put(stpMeta.getName(), stpMeta);
			}							
			rs.close();
			stateRO.close();						
		}catch(Exception e){
			log.error(e);
		}						
		
		List folderList = (List)crSession.get(IntroStoredProcessAction.TOP_LEVEL_FOLDERS_MAP_KEY);		
		// Only the direct subfolders of each top-level folder are walked; metadata held directly
		// in a top-level folder or deeper down is not updated.
		for (Object parentObj : folderList){
			FolderBean parent = (FolderBean)parentObj;
			Iterator subFolderIterator = parent.getSubFolders().iterator();
			while (subFolderIterator.hasNext()){
				Object subFolderObj = subFolderIterator.next();
				FolderBean folder = (FolderBean)subFolderObj;
				for (StoredProcessMetadata stpMeta : folder.getStoredProcessMetadatas()){
					if (stpStatusMap.containsKey(stpMeta.getName())){
						StoredProcessMetadata newMeta = stpStatusMap.get(stpMeta.getName());		
						stpMeta.copy(newMeta);
					}					
				}
			}
		}				
		
		log.debug("> execute()");
		crSession.put( STORED_PROCESS_STATUSES, stpStatus );
		return forward;
	}	
}
