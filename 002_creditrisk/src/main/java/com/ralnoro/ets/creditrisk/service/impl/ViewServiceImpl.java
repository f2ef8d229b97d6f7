/*
 * View service that passes the session view and user option calls to ViewHelper. Stored process
 * status, diagnostics and closing the global workspace connection go to ApplicationDAO. Both are
 * injected through setters and must be set before any call. getTaskVO flattens the stored process
 * folder tree into one TasksVO per stored process. It uses the folder list cached in the session
 * when present and otherwise builds the list from StoredProcessRunList.
 */
package com.ralnoro.ets.creditrisk.service.impl;

import com.ralnoro.ets.creditrisk.StoredProcessRunList;
import com.ralnoro.ets.creditrisk.beans.FolderBean;
import com.ralnoro.ets.creditrisk.beans.StoredProcessMetadata;
import com.ralnoro.ets.creditrisk.controller.IntroStoredProcessController;
import com.ralnoro.ets.creditrisk.dao.ApplicationDAO;
import com.ralnoro.ets.creditrisk.model.UserPreferencesModel;
import com.ralnoro.ets.creditrisk.service.AbstractViewService;
import com.ralnoro.ets.creditrisk.view.ViewHelper;
import com.ralnoro.ets.creditrisk.vo.TasksVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * View service: the session view data through ViewHelper, the stored process data through ApplicationDAO.
 */
public class ViewServiceImpl extends AbstractViewService {
	private static Logger log = Logger.getLogger(ViewServiceImpl.class);

	private ViewHelper viewHelper;
	private ApplicationDAO applicationDAO;

	public void setViewHelper(ViewHelper viewHelper) {
		this.viewHelper = viewHelper;
	}

	public void setApplicationDAO(ApplicationDAO applicationDAO) {
		this.applicationDAO = applicationDAO;
	}

	@Override
	public void configureCommonData(HttpServletRequest request, HttpServletResponse response, HttpSession session) {
		viewHelper.configureCommonData(request, response, session);
	}

	@Override
	public UserPreferencesModel initialiseUserOptionsModel(HttpServletRequest request, UserPreferencesModel model) throws Exception {
		return viewHelper.initialiseUserOptionsModel(request, model);
	}

	@Override
	public UserPreferencesModel saveUserOptionsModel(HttpServletRequest request, HttpSession session, UserPreferencesModel model) throws Exception {
		return viewHelper.saveUserOptionsModel(request, session, model);
	}

	@Override
	public Map<String, StoredProcessMetadata> getSTPexeStatus(String entityName) throws Exception {
		return applicationDAO.getSTPexeStatDB(entityName);
	}

	@Override
	public Map<String, StoredProcessMetadata> getSTPexeStatus(String entityName, List<StoredProcessMetadata> stpNames) throws Exception {
		return applicationDAO.getSTPexeStatDB(entityName, stpNames);
	}

	/**
	 * Puts the value of the given environment property in the session under its key
	 * @return true if the property has a value
	 */
	@Override
	public boolean setViewMetaProp(HttpSession session, String tableName) throws Exception {
		// The given name is both the property key and the session attribute name. A missing
		// property still stores null, which by the servlet rules removes the attribute, and the
		// method then returns false.
		String value = viewHelper.getApplicationServiceFacade().getEnvProperty(tableName);
		log.debug("ViewServiceImpl.setViewMetaProp() " + tableName + "=" + value);
		session.setAttribute(tableName, value);
		return value != null;
	}

	@Override
	public List getUniqueFolderList(HttpServletRequest request, HttpSession session) throws Exception {
		// Built anew from the run list on each call; nothing is cached here.
		return StoredProcessRunList.getFrom(request, session).getUniqueParentFolders();
	}

	@Override
	public void getDiagnositcsDataDb(HttpServletRequest request) throws Exception {
		applicationDAO.getDiagnositcsDataDb(request);
	}

	/**
	 * One TasksVO for each stored process of the folders in the session
	 */
	@Override
	public List<TasksVO> getTaskVO(HttpServletRequest request, HttpSession session) throws Exception {
		List<TasksVO> tasks = new ArrayList<TasksVO>();
		List folderList = (List) session.getAttribute(IntroStoredProcessController.TOP_LEVEL_FOLDERS_MAP_KEY);
		if (folderList == null) {
			// The computed list is not stored in the session, so without the cached attribute
			// every call rebuilds it.
			folderList = getUniqueFolderList(request, session);
		}
		// Only two levels are read: the top folders and their direct subfolders. Stored processes
		// are taken from the subfolders alone, not from the top folders or from deeper levels.
		for (Object parentObj : folderList) {
			// An entry that is not a FolderBean fails here with ClassCastException.
			FolderBean parent = (FolderBean) parentObj;
			// Null lists are skipped, and empty lists simply add nothing.
			if (parent.getSubFolders() == null) {
				continue;
			}
			for (FolderBean folder : parent.getSubFolders()) {
				if (folder.getStoredProcessMetadatas() == null) {
					continue;
				}
				for (StoredProcessMetadata stpMeta : folder.getStoredProcessMetadatas()) {
					// For example, one top folder whose two subfolders hold 2 and 1 stored
					// processes yields 3 tasks. Each task carries its top folder's and subfolder's
					// name and URL together with the stored process name and metadata.
					TasksVO task = new TasksVO();
					task.setParentFolderName(parent.getFolderName());
					task.setParentFolderUrl(parent.getFolderUrl());
					task.setFolderName(folder.getFolderName());
					task.setFolderUrl(folder.getFolderUrl());
					task.setStpName(stpMeta.getName());
					task.setStpMetaObj(stpMeta);
					tasks.add(task);
				}
			}
		}
		return tasks;
	}

	@Override
	public void closeGlobalConnection() throws Exception {
		applicationDAO.closeGlobalWorkspaceConnection();
	}
}
