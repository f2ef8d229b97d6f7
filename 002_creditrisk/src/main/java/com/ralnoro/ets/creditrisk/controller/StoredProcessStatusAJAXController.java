/*
 * Refreshes stored-process run status for an in-place AJAX view. It asks ViewService for the
 * current statuses of the session's configuration set, receiving them as a map keyed by process
 * name. It then copies each status onto the same-named StoredProcessMetadata in the folder tree
 * kept in the session. Finally it stores the status list under STORED_PROCESS_STATUSES and returns
 * the "stp_status_ajax_new" view, so the view reads statuses from the session rather than the
 * model.
 */
package com.ralnoro.ets.creditrisk.controller;

import com.ralnoro.ets.creditrisk.beans.FolderBean;
import com.ralnoro.ets.creditrisk.beans.StoredProcessMetadata;
import com.ralnoro.ets.creditrisk.service.ApplicationService;
import com.ralnoro.ets.creditrisk.service.ViewService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * StoredProcessStatusAJAXController is a Spring Web Controller that is used to refresh the stored process
 * status in place without having to refresh the entire page.
 */
@Controller
@RequestMapping("/storedProcessStatusAJAX.do")
public class StoredProcessStatusAJAXController {
	private static final Logger log = Logger.getLogger(StoredProcessStatusAJAXController.class);
	private ViewService viewService;
	private ApplicationService applicationService;
	/**
	 * The session key is the fully qualified class name with "STORED_PROCESS_STATUSES" appended
	 * directly, with no separator.
	 */
	public static final String STORED_PROCESS_STATUSES = StoredProcessStatusAJAXController.class.getName()+"STORED_PROCESS_STATUSES";
	
	@RequestMapping(method={RequestMethod.GET, RequestMethod.POST})
	public ModelAndView execute(HttpServletRequest request, HttpServletResponse response) throws Exception{
		log.debug("StoredProcessStatusAJAXController.execute() START");
		ModelAndView modelAndView = new ModelAndView("stp_status_ajax_new", "", "");
		HttpSession session = request.getSession();
		
		//Tells us which configuration set is being used
		String configSet = (String)session.getAttribute("wizUserOptsConfigSet");
		
		// This list is passed into getSTPexeStatus and is the same object later stored in the
		// session; the returned map drives the in-place updates.
		List<StoredProcessMetadata> stpStatus = new LinkedList<StoredProcessMetadata>();
		Map<String,StoredProcessMetadata> stpStatusMap=new HashMap<String,StoredProcessMetadata>();
		
		stpStatusMap=this.viewService.getSTPexeStatus(configSet, stpStatus);

		List folderList=(List)session.getAttribute(IntroStoredProcessController.TOP_LEVEL_FOLDERS_MAP_KEY);

		if(folderList!=null)
		{
			Iterator folderIterator;
			for(folderIterator=folderList.iterator();folderIterator.hasNext();)
			{
				FolderBean parent=(FolderBean)folderIterator.next();
				Iterator subFolderIterator;
				// Only processes inside subfolders of the top-level folders are updated; metadata
				// held directly by a top-level folder is not visited.
				for(subFolderIterator=parent.getSubFolders().iterator();subFolderIterator.hasNext();)
				{
					FolderBean folder = (FolderBean)subFolderIterator.next();
					for(StoredProcessMetadata stpMeta: folder.getStoredProcessMetadatas()){
						// Matching uses the exact name as map key. copy updates the session's
						// metadata objects in place, so the folder list does not need to be stored
						// again. The debug line shows the status from before the copy.
						if(stpStatusMap.containsKey(stpMeta.getName()))
						{
							StoredProcessMetadata newMeta=stpStatusMap.get(stpMeta.getName());
							log.debug("StoredProcessStatusAJAXController.execute() Percentage complete ="+newMeta.getPercentageComplete()+" For ="+stpMeta.getName()+" and status is ="+stpMeta.getStatus());
							 stpMeta.copy(newMeta);
						}
					}
				}
			}
		}
		else
		{
			// Without the folder tree nothing is updated, but the status list is still stored and
			// the view still returned.
			log.warn("StoredProcessStatusAJAXController.execute()folderList is not present in session.");
		}

		session.setAttribute(STORED_PROCESS_STATUSES,stpStatus);
		
		log.debug("StoredProcessStatusAJAXController.execute() returning viewName="+modelAndView.getViewName());
		return modelAndView;
	}

	@Autowired
	public void setViewService(ViewService viewService) {
		this.viewService = viewService;
	}

	@Autowired
	public void setApplicationService(ApplicationService applicationService) {
		this.applicationService = applicationService;
	}
}
