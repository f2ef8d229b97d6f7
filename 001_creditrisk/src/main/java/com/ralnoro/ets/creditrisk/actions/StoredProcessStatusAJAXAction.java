/*
 * Builds the execution status of every stored process for the user's selected config set, for an
 * AJAX view. Rows are read from the execution master table for that config set into two
 * collections: a list in query order and a map keyed by process name. The map is then used to
 * update the stored process beans already cached in the session under the folder tree built by
 * IntroStoredProcessAction. The list is stored in the session under STORED_PROCESS_STATUSES, and
 * control goes to the "stpStatusAjax" forward.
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * This action returns a list of all the stored processes and their status
 * 
 * 
 */
public final class StoredProcessStatusAJAXAction extends DispatchAction 
{
	
    // Local Variables
    private Log log = LogFactory.getLog(StoredProcessStatusAJAXAction.class.getName());
    
    /** Key for the stored process statuses session attribute */
    public static final String STORED_PROCESS_STATUSES = StoredProcessStatusAJAXAction.class.getName() + "STORED_PROCESS_STATUSES";
    
    
    
    /**
     * Overrides the dispatch entry point, so every request runs this logic whatever method
     * parameter it carries; it needs a CreditRiskSession and the top-level folder list to already
     * be in the session.
     */
    public ActionForward execute (ActionMapping mapping, 
    							  ActionForm form,                               
                                  HttpServletRequest request,                             
                                  HttpServletResponse response) throws Exception 
   {
    	log.debug("< execute()");
     	
    	CreditRiskSession crSession = CreditRiskSession.getFrom(request);
    	// The selected config set is the only filter; it is upper-cased before binding, so "base"
    	// and "BASE" select the same rows.
    	String configSet = crSession.getUserOptionsManager().getConfigSetSelected();
    	
        ActionForward forward = mapping.findForward("stpStatusAjax");
        
        // The list keeps every row in query order, while the map keeps one entry per name. If two
        // rows share a name, the list holds both and the map holds the later one.
        List <StoredProcessMetadata> stpStatus = new LinkedList<StoredProcessMetadata>();
        Map <String, StoredProcessMetadata> stpStatusMap = new HashMap<String, StoredProcessMetadata>();
        
        // Execute Query
        try 
    	{
    		// Any failure from here to the closes is only logged, and execution carries on. The
    		// session then gets whatever rows were read before the failure, possibly none, and
    		// folder beans without a match keep their old values.
    		Connection jdbcConn = crSession.getConnection();    		
    		
    		PreparedStatement stateRO = jdbcConn.prepareStatement( "select * from rd_root.STP_EXECUTION_MASTER where config_set=?", java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, java.sql.ResultSet.CONCUR_READ_ONLY );
    		
    		// Read the execution status of each stored process for the selected config set
    		stateRO.setString(1, configSet.toUpperCase());
            ResultSet rs = stateRO.executeQuery(); 
            
            while( rs.next() ) 
            {
            	// Each text column is trimmed before it is stored, so padding from fixed-width
            	// columns does not break the name match below.
            	String stpName = rs.getString("STPNAME").trim();            	
            	StoredProcessMetadata stpMeta = new StoredProcessMetadata(stpName);
            	stpMeta.setStatus(rs.getString("STATUS").trim());
            	stpMeta.setLastExecutedDTTM (rs.getTimestamp("LAST_EXECUTION_DTTM"));
            	stpMeta.setLogFileName(rs.getString("log_file_name").trim());
            	stpMeta.setPercentageComplete(rs.getString("STATUS_PCT").trim());
            	
            	stpStatus.add(stpMeta);
            	stpStatusMap.put(stpMeta.getName(), stpMeta);
            }
            
            rs.close();
            stateRO.close();
        }
        catch (Exception e) 
        { 
        	log.error(e); 
        }
        
        // replace whatever status we can
        List folderList = (List)crSession.get (IntroStoredProcessAction.TOP_LEVEL_FOLDERS_MAP_KEY);
        // Only two levels are walked: each top-level folder's subfolders. Processes held directly
        // by a top-level folder are not visited here.
        Iterator parentFolderIterator = folderList.iterator();
        
        while (parentFolderIterator.hasNext())
        {
        	FolderBean parent = (FolderBean) parentFolderIterator.next();
        	
        	Iterator subFolderIterator = parent.getSubFolders().iterator();
        	
        	while (subFolderIterator.hasNext())
        	{
        		FolderBean folder = (FolderBean) subFolderIterator.next();
        		
        		for (Iterator iter = folder.getStoredProcessMetadatas().iterator(); iter.hasNext();)
        		{
	            	StoredProcessMetadata stpMeta = (StoredProcessMetadata) iter.next();
	            	
	            	// Beans are matched to rows by exact name; processes with no row in the query
	            	// result are left unchanged.
	            	if (stpStatusMap.containsKey(stpMeta.getName()))
	            	{
		            	StoredProcessMetadata newMeta = stpStatusMap.get(stpMeta.getName());
		            	
		            	// copy what we can
		            	stpMeta.copy(newMeta);
	            	}
        		}
            }
        }          
    	
    
    	//setting the updated stpStatus map
        log.debug("> execute()");
        
    	// The status list, not the map, is what the next view reads from the session.
    	crSession.put(STORED_PROCESS_STATUSES, stpStatus);
    	
    	return forward;
    }
       


}
