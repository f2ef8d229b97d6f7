/*
 * Declares the application-level operations the webapp relies on: resource bundles, entity and
 * user environment setup, initial configuration checks, readiness checks for the results, datamart
 * and reportmart stages, group-based role checks, binary file loading, portfolio filters, licence
 * checks, macro submission and the global workspace connection. Several checks come in overloads
 * that take a WorkspaceConnection or an HttpSession, or neither, so callers can supply the
 * connection or session to use.
 */
package com.ralnoro.ets.creditrisk.service;

import com.ralnoro.ets.creditrisk.StoredProcessRunList;
import com.ralnoro.ets.creditrisk.beans.PortfolioFilter;
import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.vo.ConfigurationVO;
import com.ralnoro.ets.creditrisk.vo.UserPreferencesVO;
import com.ralnoro.services.user.UserContextInterface;

import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public interface ApplicationService {
	public ResourceBundle getResourceBundle(Locale locale);
	public ResourceBundle getResourceBundle(HttpServletRequest req, Locale locale);
	public boolean doesMainEntityExist(String libName);
	public boolean doesUserEnvExist(String usr) throws Exception;
	public void createEntity(String entityName);
	/**
	 * One createEntityEnv form returns nothing and takes the session; the other takes a user name
	 * and system id and returns a boolean.
	 */
	public void createEntityEnv(StoredProcessRunList storedProcessRunList,HttpSession session) throws Exception;
	public void createUserEnv(String user)throws Exception;
	public  String checkInitialConfiguration(HttpServletRequest request, HttpSession session) throws Exception ;
	public String checkInitialConfiguration()throws Exception;
	public String generateUrl(String part1, String part2, String part3);
	public String getConfigurationValue(String key, String value, String description) throws Exception;
	public boolean isReadyToRun() throws CRMBException;
	public boolean isAnalysisVisible() throws CRMBException;
	public boolean readyToRunResults() throws CRMBException ;
	public boolean readyToRunDatamart() throws CRMBException ;
	public boolean readyToRunReportmart() throws CRMBException;
	/**
	 * These three overloads accept an existing workspace connection, unlike the no-argument
	 * readiness checks above.
	 */
	public boolean readyToRunResults(WorkspaceConnection workspaceConnection) throws CRMBException ;
	public boolean readyToRunDatamart(WorkspaceConnection workspaceConnection) throws CRMBException ;
	public boolean readyToRunReportmart(WorkspaceConnection workspaceConnection) throws CRMBException;
	public boolean isReadyToRun(HttpSession session) throws CRMBException ;
	public boolean readyToRunResults(HttpSession session) throws CRMBException;
	public boolean isUserInRole(String group, UserContextInterface usrCntx) throws CRMBException;
	public boolean isAdminUser(UserContextInterface usrCtx) throws CRMBException;
	public boolean isAnalystUser(UserContextInterface usrCtx) throws CRMBException;
	public List<String> getApplicationGroups(UserContextInterface user) throws CRMBException ;
	public boolean isUserMemberOfApplicationGroups(UserContextInterface usrCntx) throws CRMBException ;
	public byte[] loadBinaryFile(String filePath, String fileref) throws Exception ;
	public boolean createEntityEnv(StoredProcessRunList storedProcessRunList, String userName, String sysId) throws Exception;
	public List<PortfolioFilter> getAllPortfolioFilters()throws Exception;
	/**
	 * Paired with closeGlobalWorkspaceConnection below; both may throw any Exception.
	 */
	public WorkspaceConnection getGlobalWorkspaceConnection()throws Exception;
	public void closeGlobalWorkspaceConnection()throws Exception;
	/**
	 * Unlike the other checkInitialConfiguration forms, this one takes and returns a
	 * UserPreferencesVO and declares no checked exception.
	 */
	public UserPreferencesVO checkInitialConfiguration(UserPreferencesVO userOptionVO);
	public boolean checkLicence(String day) throws Exception;
	public List<ConfigurationVO> getConfigurationsForEnity(String entityName) throws CRMBException;
	/**
	 * The boolean chooses asynchronous execution of the named macro on the given connection.
	 */
	public void submitMacro(WorkspaceConnection workspaceConnection,String macroName,boolean asynchronousExecution) throws Exception;
}
