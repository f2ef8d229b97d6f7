/*
 * Drives the wizard step that lists the available stored processes by metadata folder. doMe picks
 * a folder list, either reused from the session when the configuration set is unchanged or rebuilt
 * from StoredProcessRunList. It then overlays each stored process with its execution status from
 * rd_root.STP_EXECUTION_MASTER and saves the list under two session keys. doNext reads the
 * top-level list that doMe stored, records the folder the user chose, clears earlier process and
 * portfolio filter selections, and then hands navigation to WizardAction.
 */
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

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>
 * This Action servlet retrieves a list of stored process(es) from Metadata
 * inorder to show the same to the user, so that he can select the
 * stored process(es), that needs to be run.
 * </p> 
 */    
public class IntroStoredProcessAction extends WizardAction
    implements SessionKeys
{
    static Logger log = Logger.getLogger(IntroStoredProcessAction.class);
    /**
     * Session keys are prefixed with the class name so they do not clash with other actions'
     * session entries.
     */
    public static final String TOP_LEVEL_FOLDERS_MAP_KEY = 
        IntroStoredProcessAction.class.getName()+".TOP_LEVEL_FOLDERS_MAP_KEY";
    private static final String DEFAULT_FOLDERS_MAP_KEY =
        IntroStoredProcessAction.class.getName()+".DEFAULT_FOLDERS_MAP_KEY";
    public static final String SELECTED_PARENT_FOLDER = 
        IntroStoredProcessAction.class.getName()+"SELECTED_PARENT_FOLDER";
    private static final String TABLES_MAP_MODEL = 
        IntroStoredProcessAction.class.getName()+"TABLES_MAP_MODEL";
    

    protected ActionForward doMe ( ActionMapping       mapping, 
                                  ActionForm          form, 
                                  HttpServletRequest  request, 
                                  HttpServletResponse response )
       throws Exception
    {
        ActionForward   forward = mapping.findForward("intro_stored_process");
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);

        crSession.getUserCapabilities();
        String selectedConfigSet = crSession.getUserOptionsManager().getConfigSetSelected();
        // The cached value is the configuration set from the previous visit; it is overwritten
        // with the current one before the comparison.
        String cachedConfigSet = (String)crSession.get("configurationSet");
        Boolean isConfigSetCached = false;
	    if (selectedConfigSet != null) {
    	    crSession.put("configurationSet", selectedConfigSet);
	    
            if (selectedConfigSet.equalsIgnoreCase(cachedConfigSet)) {
            	isConfigSetCached = true;            
            }
        }
        
        // The search location is stored in the session only when the request supplies it.
        String[] folderNames = request.getParameterValues("criskm.storedprocess.search.location");
        log.debug("metadata folders "+folderNames+" passed on request");
        
        if (folderNames != null) {
        	crSession.put("criskm.storedprocess.search.location", folderNames);
        }
        
        List folderList = null;
        // Combined with the next check, the stored list is reused only when the configuration set
        // is unchanged and a list was saved; the folder parameter alone never keeps it.
        if ( (folderNames == null) || 
        	 (folderNames.length > 0 && "default".equals(folderNames[0]))|| 
             (isConfigSetCached)) {
        	folderList = (List)crSession.get(DEFAULT_FOLDERS_MAP_KEY);
        }
        
        if (folderList == null || !isConfigSetCached) {
        	StoredProcessRunList spRuns = StoredProcessRunList.getFrom(request);
        	folderList = spRuns.getUniqueParentFolders();
        }
        
        // Maps a trimmed stored process name to its latest execution status for the selected
        // configuration set.
        Map<String, StoredProcessMetadata> stpStatus = new HashMap<String, StoredProcessMetadata>();
        try {
            Connection jdbcConn = crSession.getConnection();
            // Any exception while reading, for example a null configuration set or a null column
            // being trimmed, is caught below. It leaves an error message in the session, and
            // processing continues with the rows read so far.
            PreparedStatement stateRO = jdbcConn.prepareStatement("select * from rd_root.STP_EXECUTION_MASTER " 
            						+ "where config_set=?",
            						ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
            stateRO.setString(1, selectedConfigSet.toUpperCase());
            ResultSet rs = stateRO.executeQuery();
            while (rs.next()) {
            	// Names are matched exactly, case included, against the metadata names in the loop
            	// below.
            	String stpName = rs.getString("STPNAME").trim();
            	
            	StoredProcessMetadata stpMeta = new StoredProcessMetadata(stpName);
            	stpMeta.setStatus(rs.getString("STATUS").trim());
            	stpMeta.setLastExecutedDTTM(rs.getTimestamp("LAST_EXECUTION_DTTM"));
            	stpMeta.setLogFileName(rs.getString("log_file_name").trim());
            	stpMeta.setPercentageComplete(rs.getString("STATUS_PCT").trim());
            	stpStatus.put(stpName, stpMeta);
            }

            rs.close();
            stateRO.close();
        } catch (Exception e) {
            ResourceBundle rb = Config.getRB();
            String message = rb.getString("errors.retrive.status.for.stp.txt");
            String titleMsg = rb.getString("common.title.err.txt");
            String iconUrl = request.getContextPath() + "/images/risk/MessageError.gif";
        	crSession.put("messageStructure", new MessageStruct (titleMsg, message, iconUrl, "errorMessageBox", 0L));
        	log.error(e);
        }
        
        // Only stored processes held by the direct subfolders of each top-level folder are
        // updated. Each one either copies the status read above or has its status cleared, so a
        // reused list carries no stale status.
        for (Object parentObj : folderList) {
        	FolderBean parent = (FolderBean)parentObj;
        	
	        Iterator subFolderIter = parent.getSubFolders().iterator();
	        while ( subFolderIter.hasNext() ) {
	        	Object subFolderObj = subFolderIter.next();
	        	FolderBean folder = (FolderBean)subFolderObj;
	        	
	        	for (StoredProcessMetadata stpMeta: folder.getStoredProcessMetadatas()) {
	        		if (stpStatus.containsKey(stpMeta.getName())) {
	        			StoredProcessMetadata newMeta = stpStatus.get(stpMeta.getName());
	        			stpMeta.copy(newMeta);
	        		} else {
	        			stpMeta.clearStatus();
	        		}
	        	}
	        }
        }
        
        // The same list goes under both keys: the default key is the cache for the next doMe, and
        // the top-level key is what doNext searches.
        crSession.put(DEFAULT_FOLDERS_MAP_KEY, folderList);
        crSession.put(TOP_LEVEL_FOLDERS_MAP_KEY, folderList);
        
        return forward;
    }
    
    protected ActionForward doNext( ActionMapping       mapping, 
                                    ActionForm          form, 
                                    HttpServletRequest  request, 
                                    HttpServletResponse response )
    throws Exception
    {
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        // the selected stored processes need to be reset
        StoredProcessRunList spsBrowser = StoredProcessRunList.getFrom(request);
        // An empty array deselects every stored process before the next step.
        spsBrowser.setSelectedProcs(new String[0]);
        
        try {
        	// clear the filter related list and flags from session to eliminate multi selections
            crSession.remove(SelectPortfolioFilterAction.PORTFOLIO_FILTER_APPLIED_FLAG);
            crSession.remove(SelectPortfolioFilterAction.PORTFOLIO_FILTER_ID_REQUIRED);
            crSession.remove(SelectPortfolioFilterAction.PORTFOLIO_FILTER_LIST_KEY);
            crSession.remove(SelectPortfolioFilterAction.SELECTED_PORTFOLIO_FILTER_ID);
            crSession.remove(SelectPortfolioFilterAction.STP_INDICES_THAT_NEEDS_PORTFOLIO_FILTER_PARAM);
    
            // clear the ComponentSessionManager of the current session
            ComponentSessionManager.getSessionManager(request.getSession(false)).clear();
            String[] folderUrls = request.getParameterValues("criskm.storedprocess.search.location");
             
            String parentFolderUrl = "";
            // Only the first search location is used; when none is sent the empty string matches
            // no folder unless a folder URL is itself empty.
            if (folderUrls != null && folderUrls.length > 0) {
				parentFolderUrl = folderUrls[0];
			}
            FolderBean parentFolder = null;
            // This relies on doMe having stored the list earlier in the session.
            List<FolderBean> foldersList = (List<FolderBean>) crSession.get(TOP_LEVEL_FOLDERS_MAP_KEY);
            for (FolderBean folder: foldersList) {
				// URLs are compared ignoring case, and the last matching folder wins.
				if (parentFolderUrl.equalsIgnoreCase(folder.getFolderUrl())) {
					parentFolder = folder;
				}
			}
            
            if (parentFolder != null) {
            	crSession.put(SELECTED_PARENT_FOLDER, parentFolder);
            } else {
            	// With no match, any previously selected parent folder is removed so a stale
            	// choice does not carry over.
            	crSession.remove(SELECTED_PARENT_FOLDER);
            }
            
	        log.debug("metadata folders "+folderUrls+" passed on request");
	        if (folderUrls != null) {
	        	crSession.put("criskm.storedprocess.search.location", folderUrls);
	        }
	        
            return super.doNext(mapping, form, request, response);
        }
        catch (Exception e) {
            // The exception is rethrown unchanged; the cleanup done above is not rolled back.
            throw e;
        }
    }
    
    /**
     * Only logs; nothing is freed or removed from the session.
     */
    protected void release( ActionMapping       map, 
                            ActionForm          form,
                            HttpServletRequest  request, 
                            HttpServletResponse response )
       throws Exception
    {
        if (log.isDebugEnabled( ))
            log.debug( "release called: " + this.getClass().getName() );
    }
   
}
