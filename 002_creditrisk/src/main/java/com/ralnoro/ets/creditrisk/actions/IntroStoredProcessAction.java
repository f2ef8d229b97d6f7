package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.ets.creditrisk.SessionKeys;
import com.ralnoro.ets.creditrisk.StoredProcessRunList;
import com.ralnoro.ets.creditrisk.WizardAction;
import com.ralnoro.ets.creditrisk.beans.FolderBean;
import com.ralnoro.ets.creditrisk.beans.StoredProcessMetadata;
import com.ralnoro.servlet.util.ComponentSessionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action that runs whenever intro_stored_process screen is opened/displayed.
 * 
 */
public class IntroStoredProcessAction extends WizardAction implements SessionKeys {

	static Logger log = Logger.getLogger(IntroStoredProcessAction.class);
	
	/**
	 * The String key for TOP_LEVEL_FOLDERS_MAP stored on the session.<br><br>
	 * This is a List with FolderBean instances, the parent folders of the
	 * stored processes, presented to the user to select from.<br><br>
	 * This key, along with {@link #DEFAULT_FOLDERS_MAP_KEY}
	 * is placed on the session by the doMe() method. The doNext() method
	 * looks up the selected parent folder in this list.
	 * 
	 */
	public static final String TOP_LEVEL_FOLDERS_MAP_KEY = IntroStoredProcessAction.class.getName() +".TOP_LEVEL_FOLDERS_MAP_KEY"; 

	/**
	 * The String key for the session attribute that caches the list of
	 * parent folders for the currently selected configuration set.<br><br>
	 * This is placed on the session in doMe().
	 */
	private static final String DEFAULT_FOLDERS_MAP_KEY = IntroStoredProcessAction.class.getName() +".DEFAULT_FOLDERS_MAP_KEY";

	/**
	 * The String key for the session attribute that identifies the 
	 * stored process parent folder selected on the intro stored process page.
	 * This value gets set in the doNext() method.
	 * 
	 */
	public static final String SELECTED_PARENT_FOLDER = IntroStoredProcessAction.class.getName() +"SELECTED_PARENT_FOLDER"; 
	
	/**
	 * The String key identifying the session key for the
	 * table model created for the stored procs tree.
	 */
	private static final String TABLES_MAP_MODEL = IntroStoredProcessAction.class.getName() +"TABLES_MAP_MODEL";
	
	/**
	 * Called by the Struts Dispatch Action framework whenever this action is called
	 * to interact with user.<br><br>
	 * Reuses the folder list cached on the session when the selected configuration
	 * set has not changed; otherwise reads the unique parent folders through
	 * StoredProcessRunList.getUniqueParentFolders(). The execution status of each
	 * stored process is then read from the database and copied onto the folder list.
	 * 
	 */
	protected ActionForward doMe(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {

		// Called once per display of the screen: picks the folder list, then overlays execution
		// status read from the database for the selected configuration set.
		log.debug("com.ralnoro.ets.creditrisk.actions.IntroStoredProcessAction.doMe()...START");

		//create return object
		ActionForward forward = mapping.findForward("intro_stored_process");
		//get Sess obj
		CreditRiskSession crSession = CreditRiskSession.getFrom(request);
		crSession.getUserCapabilities();
		
		String selectedConfigSet = crSession.getUserOptionsManager().getConfigSetSelected();
		//this key represents the currently selected ConfigSet on the session
		String cachedConfigSet = (String) crSession.get("configurationSet");
		Boolean isConfigSetCached = false;
		if (selectedConfigSet != null) {
			crSession.put("configurationSet", selectedConfigSet);
			
			// A null cached value compares unequal, so the first display never counts as cached.
			if (selectedConfigSet.equalsIgnoreCase(cachedConfigSet )) {
				isConfigSetCached = true;
			}
		}		
		
		//Array of search locations asked for by user
		String [] theFolders = request.getParameterValues("criskm.storedprocess.search.location");
		
		log.debug("metadata folders " +theFolders +" passed on request");

		//put it on session, if not null
		if (theFolders!=null) {
			crSession.put("criskm.storedprocess.search.location",theFolders);
		}			
		
		List folderList = null;
		// Only the cache lookup depends on the request folders. The reload below fires whenever
		// the config set changed, so the cached list is reused only when the set is unchanged and
		// a list is present.
		if (theFolders == null || (theFolders.length > 0  && "default".equals(theFolders[0])) || isConfigSetCached ) {
			//fetch the cached default folders from session
			folderList = (List)crSession.get(DEFAULT_FOLDERS_MAP_KEY);				   
		}
		//if nothing is cached or the config set changed, read in from persistence
		if ( folderList==null || !isConfigSetCached ) { 
			StoredProcessRunList spRuns = StoredProcessRunList.getFrom(request);
			// After this, folderList is never null as long as getUniqueParentFolders() returns a
			// list.
			folderList = spRuns.getUniqueParentFolders();
		}
		
		Map <String, StoredProcessMetadata> stpStatus = new HashMap<String, StoredProcessMetadata>();
		Connection jdbcConn;
		try {
			//getting status of stp from jdbc
			jdbcConn = crSession.getConnection(); 
			//get resultset of info of stps, load into map			
			PreparedStatement stateRO = jdbcConn.prepareStatement(
				"select * from rd_root.STP_EXECUTION_MASTER where config_set=?",
				ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
			// Bound upper-cased, so the config set chosen by the user matches whatever its case.
			stateRO.setString(1, selectedConfigSet.toUpperCase());
			ResultSet rs = stateRO.executeQuery(); 
			
			while (rs.next()) {
				// A null in STPNAME, STATUS, log_file_name or STATUS_PCT throws here. The
				// remaining rows are skipped, and the rows already read stay in the map.
				String stpName = rs.getString("STPNAME").trim();
				StoredProcessMetadata stpMeta = new StoredProcessMetadata (stpName);
				stpMeta.setStatus(rs.getString("STATUS").trim());
				stpMeta.setLastExecutedDTTM(rs.getTimestamp("LAST_EXECUTION_DTTM"));
				stpMeta.setLogFileName(rs.getString("log_file_name").trim());
				stpMeta.setPercentageComplete(rs.getString("STATUS_PCT").trim());
				// On a duplicate STPNAME the later row replaces the earlier one.
				stpStatus.put(stpName, stpMeta);
			}
			rs.close();
			stateRO.close();
			
		} catch (Exception e) {
			ResourceBundle rb = Config.getRB();
			String message = rb.getString("errors.retrive.status.for.stp.txt");
			String titleMsg = rb.getString("common.title.err.txt");
			String iconUrl = request.getContextPath() + "/images/risk/MessageError.gif";
			
			crSession.put("messageStructure", new MessageStruct(titleMsg, message, iconUrl, "errorMessageBox", 0L) );
			log.error(e);		
		}	
		
		// Walks top-level folders, then their subfolders, then the processes in each subfolder.
		// Only processes one level below a top-level folder are updated.
		Iterator parentIterator = folderList.iterator();
		while (parentIterator.hasNext()) {
			FolderBean parent = (FolderBean) parentIterator.next();
			
			Iterator subFolderIterator = parent.getSubFolders().iterator();
			while (subFolderIterator.hasNext()) {
				FolderBean folder = (FolderBean) subFolderIterator.next();
				Iterator spIterator = folder.getStoredProcessMetadatas().iterator();
				while (spIterator.hasNext()) {
					StoredProcessMetadata stpMeta = (StoredProcessMetadata)spIterator.next();
					//now set status for this stp
					if (stpStatus.containsKey(stpMeta.getName())) {
						StoredProcessMetadata newMeta = stpStatus.get(stpMeta.getName());
						// Updates the bean in place, so the list stored on the session carries the
						// new status.
						stpMeta.copy(newMeta);
					} else {
						//no status row for this stp in the selected config set
						stpMeta.clearStatus();
					}
				}
			}
		}		
		
		//put the default folder as list in session
		crSession.put(DEFAULT_FOLDERS_MAP_KEY, folderList);
		
		//put all folders as list in session
		crSession.put(TOP_LEVEL_FOLDERS_MAP_KEY, folderList);
								
		//return action forward
		return forward;
	}

	protected ActionForward doNext(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		CreditRiskSession crSession = CreditRiskSession.getFrom( request );

		//clear the uncommitted selected procs list
		//as about to choose a new set of processes
		StoredProcessRunList spRList = StoredProcessRunList.getFrom(request);
		// Reset first so no earlier selection is carried into the new choice of processes.
		spRList.setSelectedProcs( new String [] {} );
		
		//clear the filter values from session as user
		//is choosing different procs to execute.
		crSession.remove(SelectPortfolioFilterAction.PORTFOLIO_FILTER_APPLIED_FLAG);
		crSession.remove(SelectPortfolioFilterAction.PORTFOLIO_FILTER_ID_REQUIRED);
    	crSession.remove(SelectPortfolioFilterAction.PORTFOLIO_FILTER_LIST_KEY);
		crSession.remove(SelectPortfolioFilterAction.SELECTED_PORTFOLIO_FILTER_ID);
		crSession.remove(SelectPortfolioFilterAction.STP_INDICES_THAT_NEEDS_PORTFOLIO_FILTER_PARAM);
		
		//clear out the session
		HttpSession session = request.getSession(false);
		// getSession(false) assumes a session already exists.
		ComponentSessionManager.getSessionManager(session).clear();

		String [] folderUrls = request.getParameterValues("criskm.storedprocess.search.location");
		
		//get first selected path folder URL
		String parentFolderUrl = "";
		if (folderUrls != null && folderUrls.length > 0) {
			// Only the first selected location is used. With none, the empty string matches no
			// folder unless a folder URL is itself empty.
			parentFolderUrl = folderUrls[0];
		}		
		
		//find the selected parent folder among the top level folders
		FolderBean parentFolder = null;
		// Relies on doMe() having stored the list earlier in this session; it is iterated without
		// a null check.
		List <FolderBean> foldersList = (List <FolderBean>)crSession.get(TOP_LEVEL_FOLDERS_MAP_KEY);		
		for (FolderBean folder: foldersList ) {
			// Case-insensitive match; if several folders match, the last one wins.
			if (parentFolderUrl.equalsIgnoreCase(folder.getFolderUrl())) {
			 parentFolder = folder;
			}
		}	
		
        if (parentFolder!=null) {
        	crSession.put( SELECTED_PARENT_FOLDER, parentFolder);
        } else {
        	// Removing it keeps an earlier selection from surviving when nothing matches.
        	crSession.remove( SELECTED_PARENT_FOLDER );
        }		
		
		log.debug("metadata folders " +folderUrls +" passed on request");

		//put it on session, if not null
		if (folderUrls!=null) {
			crSession.put("criskm.storedprocess.search.location",folderUrls);			
		}

		return super.doNext(mapping, form, request, response);
	}

	protected void release(ActionMapping map, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("release called: " + getClass().getName());
		}
	}

}
