/*
 * Declares the operations behind the application's views: initialising and saving the user options
 * model, stored-process execution status for an entity, view metadata, folder and task lists,
 * diagnostics data, common request data and closing the global connection.
 */
package com.ralnoro.ets.creditrisk.service;

import com.ralnoro.ets.creditrisk.beans.StoredProcessMetadata;
import com.ralnoro.ets.creditrisk.model.UserPreferencesModel;
import com.ralnoro.ets.creditrisk.vo.TasksVO;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public interface ViewService {
	public UserPreferencesModel initialiseUserOptionsModel(HttpServletRequest request, UserPreferencesModel model)throws Exception;
	/**
	 * AbstractViewService supplies a default for this that does nothing.
	 */
	public void configureCommonData(HttpServletRequest request, HttpServletResponse response, HttpSession session);
	public UserPreferencesModel saveUserOptionsModel(HttpServletRequest request, HttpSession session, UserPreferencesModel model)throws Exception ;
	public Map<String,StoredProcessMetadata> getSTPexeStatus(String entityName)throws Exception;
	public boolean setViewMetaProp(HttpSession session, String tableName)throws Exception;
	public List getUniqueFolderList(HttpServletRequest request, HttpSession session)throws Exception;
	public void getDiagnositcsDataDb(HttpServletRequest request)throws Exception;
	/**
	 * Same result type as the one-argument form, with an explicit list of StoredProcessMetadata
	 * added.
	 */
	public Map<String,StoredProcessMetadata> getSTPexeStatus(String entityName, List<StoredProcessMetadata> stpNames)throws Exception;
	public List<TasksVO> getTaskVO(HttpServletRequest request, HttpSession session)throws Exception;
	public void closeGlobalConnection()throws Exception;
}
