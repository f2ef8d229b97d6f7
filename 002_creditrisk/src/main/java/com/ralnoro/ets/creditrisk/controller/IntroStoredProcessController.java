/*
 * First page of the stored-process wizard, built on WizardController. doMe builds the tree of
 * folders and stored processes and reuses the list cached in the session when the selected
 * configuration set has not changed. It then lays the current run status over each stored process
 * in the subfolders. doNext clears earlier stored-process and portfolio-filter selections and
 * records the chosen parent folder from the list doMe saved. It then forwards to the selection
 * page, so doMe must have run in the session first. getAnalysisTaskData returns the task list
 * directly as the response body.
 */
package com.ralnoro.ets.creditrisk.controller;

import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.ets.creditrisk.StoredProcessRunList;
import com.ralnoro.ets.creditrisk.beans.FolderBean;
import com.ralnoro.ets.creditrisk.beans.StoredProcessMetadata;
import com.ralnoro.ets.creditrisk.helper.HttpUtils;
import com.ralnoro.ets.creditrisk.service.ViewService;
import com.ralnoro.ets.creditrisk.vo.TasksVO;
import com.ralnoro.servlet.util.ComponentSessionManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * This controller handles the users navigation of stored processes. It allows
 * the user to select from the default folder or from a folder passed on the
 * request.
 * 
 */
@Controller
public class IntroStoredProcessController extends WizardController {
	private static Logger log = Logger.getLogger(IntroStoredProcessController.class);

	/**
	 * Session keys carry the class name as a prefix to keep them apart from other attributes; the
	 * last two have no dot before the suffix.
	 */
	public static final String TOP_LEVEL_FOLDERS_MAP_KEY = IntroStoredProcessController.class.getName() + ".TOP_LEVEL_FOLDERS_MAP_KEY";
	
	private static final String DEFAULT_FOLDERS_MAP_KEY = IntroStoredProcessController.class.getName() + ".DEFAULT_FOLDERS_MAP_KEY";

	public static final String SELECTED_PARENT_FOLDER = IntroStoredProcessController.class.getName() + "SELECTED_PARENT_FOLDER";
	
	private static final String TABLES_MAP_MODEL = IntroStoredProcessController.class.getName() + "TABLES_MAP_MODEL";
	
	/**
	 * Supplies the common page data, the folder list, run status and task data used by every
	 * handler here.
	 */
	private ViewService viewService;

	@Override
	@RequestMapping(value = "/introStoredProc.do" , method = {RequestMethod.GET, RequestMethod.POST})
	public ModelAndView execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.debug("IntroStoredProcessController.execute() START");
		// Only adds logging around the base class's execute, which returns the view.
		ModelAndView returnModelAndView = super.execute(request, response);
		log.debug("IntroStoredProcessController.execute() END returnModelAndView=" + returnModelAndView.getViewName());
		return returnModelAndView;
	}
	
	/**
	 * @see com.ralnoro.ets.creditrisk.controller.WizardController#doMe(HttpServletRequest,
	 * 		HttpServletResponse)
	 */
	@Override
	protected ModelAndView doMe(HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.debug("IntroStoredProcessController.doMe() START");
		ModelAndView modelAndView = new ModelAndView("intro_stored_process_new", "", "");
		HttpSession session = request.getSession();
		viewService.configureCommonData(request, response, session);

		// The configuration set chosen in user options is compared with the one cached earlier.
		// For example, a selected "A" and a cached "a" count as cached, because the comparison
		// ignores case. Whenever a set is selected, configurationSet is updated to it.
		String selectedConfigSet = (String) session.getAttribute("wizUserOptsConfigSet");
		String cachedConfigSet = (String) session.getAttribute("configurationSet");
		Boolean isConfigSetCached = false;
		if (selectedConfigSet != null) {
			session.setAttribute("configurationSet", selectedConfigSet);
			if (selectedConfigSet.equalsIgnoreCase(cachedConfigSet)) {
				isConfigSetCached = true;
			}
		}
		// Folder locations from the request are saved to the session only when the parameter is
		// present.
		String[] folderNames = request.getParameterValues("criskm.storedprocess.search.location");
		log.debug("ntroStoredProcessController.doMe() metadata folders  in request =" + folderNames);
		if (null != folderNames) {
			session.setAttribute("criskm.storedprocess.search.location", folderNames);
		}

		List folderList = null;
		// True when no location is passed or the first one is "default". For example ["default"]
		// gives true, ["/Some Folder"] gives false, and an empty array gives false.
		boolean chkValidFolderNames = (null == folderNames) || (folderNames.length > 0 && "default".equals(folderNames[0]));
		if (chkValidFolderNames || isConfigSetCached) {
			folderList = (List) session.getAttribute(DEFAULT_FOLDERS_MAP_KEY);
		}
		log.debug("IntroStoredProcessController.doMe() folderList=" + folderList);

		// The list is reloaded whenever the configuration set is not cached, so the session list
		// is reused only when the set is unchanged and the list is non-empty. A null selected set
		// always forces a reload.
		boolean getUniqueFolder = (null == folderList) || folderList.isEmpty() || (!isConfigSetCached); 
		if (getUniqueFolder) {
			// load the folders with their stored processes
			folderList = viewService.getUniqueFolderList(request, session);
		}

		// Obtain status for stored process
		Map<String, StoredProcessMetadata> stpStatus = viewService.getSTPexeStatus(selectedConfigSet);
		log.debug("IntroStoredProcessController.doMe() stpStatus=" + stpStatus);
		// On a null status the error message is built from the resourceBundle that login stored in
		// the session, and the folder statuses stay as they were.
		if (null == stpStatus) {
			ResourceBundle rb = (ResourceBundle) session.getAttribute("resourceBundle");
			String message = rb.getString("errors.retrive.status.for.stp.txt");
			String titleMsg = rb.getString("common.title.err.txt");
			String iconUrl = request.getContextPath() + "/images/risk/MessageError.gif";
			session.setAttribute("messageStructure", new MessageStruct(titleMsg, message, iconUrl,
					"errorMessageBox", 0L));
		} else {
			// Now loop through the folders and update status
			Iterator parentFolderIterator = folderList.iterator();
			while (parentFolderIterator.hasNext()) {
				Object parentObj = parentFolderIterator.next();
				FolderBean parent = (FolderBean) parentObj;

				Iterator subFolderIterator = parent.getSubFolders().iterator();
				while (subFolderIterator.hasNext()) {
					Object subFolderObj = subFolderIterator.next();
					FolderBean folder = (FolderBean) subFolderObj;
					for (StoredProcessMetadata stpMeta : folder.getStoredProcessMetadatas()) {
						// Processes without a status entry are cleared, so a list reused from the
						// session does not keep a stale status from an earlier visit.
						if (stpStatus.containsKey(stpMeta.getName())) {
							StoredProcessMetadata newMeta = stpStatus.get(stpMeta.getName());
							stpMeta.copy(newMeta);
						} else {
							stpMeta.clearStatus();
						}
					}
				}
			}
		}

		log.debug("IntroStoredProcessController.doMe() folderList=" + folderList + " to be set in session ");
		// Publishes the system-utility search location for the view.
		viewService.setViewMetaProp(session, "criskm.storedprocess.systemutil.search.location");
		// The same list is stored under both keys: DEFAULT_FOLDERS_MAP_KEY is read back by the
		// next doMe, and TOP_LEVEL_FOLDERS_MAP_KEY by doNext.
		session.setAttribute(DEFAULT_FOLDERS_MAP_KEY, folderList);
		session.setAttribute(TOP_LEVEL_FOLDERS_MAP_KEY, folderList);
		log.debug("IntroStoredProcessController.doMe() END");
		return modelAndView;
	}

	/**
	 * @see com.ralnoro.ets.creditrisk.controller.WizardController#doNext(HttpServletRequest,
	 * 		HttpServletResponse)
	 */
	@Override
	protected ModelAndView doNext(HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.debug("IntroStoredProcessController.doNext() START");
		// Returns the existing session, which the getSession(false) call further down relies on.
		HttpSession crSession = request.getSession();
		viewService.configureCommonData(request, response, crSession);

		// Clear current selected stprocs if any
		StoredProcessRunList spRunList = StoredProcessRunList.getFrom(request, crSession);
		// An empty selection rather than null, so later pages start with nothing chosen.
		spRunList.setSelectedProcs(new String[0]);
		
		// Clear session attribute which be set when the user selects a stored process 
		crSession.removeAttribute(SelectPortfolioFilterController.PORTFOLIO_FILTER_APPLIED_FLAG);
		// Portfolio-filter state from an earlier run is removed so the next stored-process
		// selection starts fresh.
		crSession.removeAttribute(SelectPortfolioFilterController.PORTFOLIO_FILTER_ID_REQUIRED);
		crSession.removeAttribute(SelectPortfolioFilterController.PORTFOLIO_FILTER_LIST_KEY);
		crSession.removeAttribute(SelectPortfolioFilterController.SELECTED_PORTFOLIO_FILTER_ID);
		crSession.removeAttribute(SelectPortfolioFilterController.STP_INDICES_THAT_NEEDS_PORTFOLIO_FILTER_PARAM);
		
		// Clear the component session manager
		ComponentSessionManager.getSessionManager(request.getSession(false)).clear();

		String[] folderUrls = request.getParameterValues("criskm.storedprocess.search.location");
		// With no location parameter, the empty string matches only a folder whose URL is empty,
		// so normally no parent is chosen.
		String parentFolderUrl = "";
		
		if (folderUrls != null && folderUrls.length > 0) {
			parentFolderUrl = folderUrls[0];
		}
		
		FolderBean parentFolder = null;
		// The list saved by doMe; doNext needs doMe to have run earlier in this session so that
		// the list is present.
		List<FolderBean> foldersList = (List<FolderBean>) crSession.getAttribute(TOP_LEVEL_FOLDERS_MAP_KEY);
		// The loop does not stop at a match, so if several folders share a URL, ignoring case, the
		// last one wins.
		for (FolderBean folder : foldersList) {
			if (parentFolderUrl.equalsIgnoreCase(folder.getFolderUrl())) {
				parentFolder = folder;
			}
		}
		// The attribute is removed when nothing matches, so a parent chosen in an earlier pass is
		// not carried forward.
		if (parentFolder != null) {
			crSession.setAttribute(IntroStoredProcessController.SELECTED_PARENT_FOLDER, parentFolder);
		} else {
			crSession.removeAttribute(IntroStoredProcessController.SELECTED_PARENT_FOLDER);
		}

		log.debug("metadata folders " + folderUrls + " passed on request");
		if (null != folderUrls) {
			// Stored so the selection page can see which locations were requested.
			crSession.setAttribute("criskm.storedprocess.search.location", folderUrls);
		}
		
		// forward to the next page

		ModelAndView modelAndView = new ModelAndView("forward:/selectStoredProc.do");
		log.debug("IntroStoredProcessController.doNext() returning view " + modelAndView.getViewName());
		return modelAndView;
	}

	/**
	 * @see com.ralnoro.ets.creditrisk.controller.WizardController#release(HttpServletRequest,
	 * 		HttpServletResponse)
	 */
	@Override
	protected void release(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Nothing is held by this page, so release only logs.
		if (log.isDebugEnabled()) {
			log.debug("IntroStoredProcessController.release() called: ");
		}
	}

	@Autowired
	public void setViewService(ViewService viewService) {
		this.viewService = viewService;
	}
	
	@Override
	protected void setButtonStates(HttpServletRequest request) {
		// On the first wizard page only Next is enabled; Previous, Finish and Cancel are off.
		ButtonState buttonStateFromSession = HttpUtils.getButtonStateFromSession(request);
		buttonStateFromSession.setEnabled("WizardController_NEXT", true);
		buttonStateFromSession.setEnabled("WizardController_PREVIOUS", false);
		buttonStateFromSession.setEnabled("WizardController_FINISH", false);
		buttonStateFromSession.setEnabled("WizardController_CANCEL", false);
	}
	
	@RequestMapping(value = "/getAnalysisTaskData", method = {RequestMethod.GET, RequestMethod.POST})
	@ResponseBody
	 public List<TasksVO> getAnalysisTaskData(HttpServletRequest request) throws Exception {
		log.debug("IntroStoredProcessController.testData()....START");
		HttpSession session= request.getSession();
		List <TasksVO> listVO = viewService.getTaskVO(request, session);
		log.debug("IntroStoredProcessController.testData()....listVO.size() :"+ listVO.size());
		return listVO;
	}
}
