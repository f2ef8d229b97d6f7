/*
 * First wizard step for stored processes: it decides which metadata folders to offer and resets
 * the selection before the page is shown. Folder names arrive in the
 * criskm.storedprocess.search.location parameter and are remembered in the session. The resulting
 * map, sorted by key, is published under TOP_LEVEL_FOLDERS_MAP_KEY for the page. While a run is
 * executing, the status page is shown and nothing changes; the next step only records the folder
 * names before the base wizard takes over.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.SessionKeys;
import com.ralnoro.ets.creditrisk.StoredProcessRunList;
import com.ralnoro.ets.creditrisk.WizardAction;
import com.ralnoro.servlet.util.ComponentSessionManager;

import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class IntroStoredProcessAction extends WizardAction  implements SessionKeys
{
    static Logger log = Logger.getLogger(IntroStoredProcessAction.class);

    public static final String TOP_LEVEL_FOLDERS_MAP_KEY = IntroStoredProcessAction.class.getName() + ".TOP_LEVEL_FOLDERS_MAP_KEY";
    
    /**
     * Session key for a cached copy of the default folder map, which is built once per session and
     * then reused.
     */
    private static final String DEFAULT_FOLDERS_MAP_KEY = IntroStoredProcessAction.class.getName() + ".DEFAULT_FOLDERS_MAP_KEY";


	protected ActionForward doMe(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws Exception
	{
		
		ActionForward forward = mapping.findForward("intro_stored_process");
        
        if(StoredProcessRunList.isExecuting(request)){
            forward = mapping.findForward("storedProcStatus");
            return forward;
        }

        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        String [] folderNames = request.getParameterValues("criskm.storedprocess.search.location");
        log.debug("metadata folders " + folderNames + " passed on request");
        if(folderNames != null){
            crSession.put("criskm.storedprocess.search.location", folderNames);
        }
        Map folderMap = null;
        // The default map is used when no folders were sent or the first name is default; && binds
        // tighter than ||, so an empty array matches neither case and falls through to the rebuild
        // below.
        if(folderNames == null || folderNames.length > 0 && "default".equals(folderNames[0])){
            folderMap = (Map) crSession.get(DEFAULT_FOLDERS_MAP_KEY);
            if(folderMap == null){
		        StoredProcessRunList spRuns = StoredProcessRunList.getFrom(request);
		        folderMap = new TreeMap(spRuns.getUniqueFolders());
        		crSession.put(DEFAULT_FOLDERS_MAP_KEY, folderMap);
            }
        }
        // Any other selection rebuilds the map from the run list on every visit and is never
        // cached.
        if(folderMap == null){
	        StoredProcessRunList spRuns = StoredProcessRunList.getFrom(request);
	        folderMap = new TreeMap(spRuns.getUniqueFolders());
        }
        
        
        
		crSession.put(TOP_LEVEL_FOLDERS_MAP_KEY, folderMap);
        // Clearing the selected procedures and the component session state makes each visit to
        // this step start a fresh selection.
        StoredProcessRunList.getFrom(request).setSelectedProcs(new String [0]);
        ComponentSessionManager.getSessionManager(request.getSession(false)).clear();
        return forward;
	}
	
	protected ActionForward doNext(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws Exception
	{
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        String [] folderNames = request.getParameterValues("criskm.storedprocess.search.location");
        log.debug("metadata folders " + folderNames + " passed on request");
        if(folderNames != null){
            crSession.put("criskm.storedprocess.search.location", folderNames);
        }

		return super.doNext(mapping, form, request, response);
	}

  	protected void release(
		  ActionMapping map,
		  ActionForm form,
		  HttpServletRequest request,
		  HttpServletResponse response)
	  throws Exception {
      if (log.isDebugEnabled()) {
        log.debug("release called: " + this.getClass().getName() );
      }  
	}

	
}
