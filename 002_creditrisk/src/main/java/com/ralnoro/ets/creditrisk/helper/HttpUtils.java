/*
 * Static helpers for servlet code that keep per-session objects and translate between folder paths
 * and generated library names. The table action provider and the wizard button state are created
 * on first use and cached in the HttpSession under fixed attribute names. Path-to-library mapping
 * lives in two session maps per user mode, keyed by path with the library name as value: one for
 * names created here and one for names registered as assigned. getDynamicLibNameForGivenPath fills
 * the first map, getPthForGivenDynamicLib searches both in reverse, and the connection overload
 * also binds the name on the workspace through assignLibRef.
 */
package com.ralnoro.ets.creditrisk.helper;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.commands.relational.BaseEditCommand;
import com.ralnoro.ets.creditrisk.controller.WizardController;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.nls.encoding.Encoding;
import com.ralnoro.storage.jdbc.JDBCToTableModelAdapter;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.AssignLibrefType;
import com.ralnoro.svcs.workspace.client.types.DeassignLibrefType;
import com.ralnoro.swing.models.SortableTableModelAdapter;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class HttpUtils {

	static Logger log = Logger.getLogger(HttpUtils.class);
	
	/**
	 * True whenever the release parameter is present, even with an empty value; its content is not
	 * inspected.
	 */
	public static boolean isRelease(HttpServletRequest request) {
		String release = request.getParameter("release");
		return (release != null);
	}

	/**
	 * Returns the one provider cached in the session, creating it on the first call; its locale
	 * comes from the request that creates it and is not updated by later requests.
	 */
	public static HttpActionProvider getTableActionProvider(HttpServletRequest request) throws Exception {
		HttpSession session = request.getSession();
		HttpActionProvider actionProvider = null;

		actionProvider = (HttpActionProvider) session
				.getAttribute("tableActionProvider");
		if (actionProvider == null) {
			actionProvider = new HttpActionProvider();
			actionProvider.setLocale(request.getLocale());
			actionProvider.setName("tableActionProvider");
			session.setAttribute("tableActionProvider", actionProvider);
		}
		return actionProvider;
	}

	/**
	 * Can only turn isNav to true, never back to false: it becomes true when the request carries
	 * an executable command that is not a BaseEditCommand, or when a row parameter is present, and
	 * otherwise the caller's value is returned unchanged.
	 */
	public static boolean isNavigation(HttpServletRequest request, boolean isNav)
			throws Exception {
		HttpActionProvider actionProvider = getTableActionProvider(request);
		Object command = actionProvider.getExecutableCommand(request);
		if ((command != null) && !(command instanceof BaseEditCommand))
			isNav = true;
		if (request.getParameter("row") != null)
			isNav = true;
		return isNav;
	}

	/**
	 * Same lazy pattern as the action provider: one ButtonState per session, created empty on
	 * first access and shared by every later call.
	 */
	public static WizardController.ButtonState getButtonStateFromSession(
			HttpServletRequest request) {

		log.debug("HttpUtils.getButtonStateFromSession() START");

		HttpSession session = request.getSession();
		WizardController.ButtonState buttonState = null;

		buttonState = (WizardController.ButtonState) session
				.getAttribute("WizardController.BUTTON_STATE");

		if (buttonState == null) {
			buttonState = new WizardController.ButtonState();
			session.setAttribute(
					"WizardController.BUTTON_STATE", buttonState);
		}
		log.debug("HttpUtils.getButtonStateFromSession() END buttonState="+buttonState);
		return buttonState;
	}
	
	/**
	 * Reverse lookup from a library name to its path: only names beginning with CRSK are searched,
	 * the created-here map is checked before the assigned map, values are compared ignoring case,
	 * and the key of the first match is returned. Any other name, or a name in neither map, gives
	 * null; for example crsk2 stored as the value under key P returns P.
	 */
	public static String getPthForGivenDynamicLib(String libName, String userMode, HttpSession session) {

		log.debug("HttpUtils.getPthForGivenDynamicLib() START for libName="+libName+",userMode="+userMode);
		
		String returnPathForDynamicLib = null;

		// A null mode is resolved from the session so the same per-mode map keys are built as when
		// the name was created.
		if(userMode == null){
			// getting the  user mode from the session to find the entry in the map
			String sessioniUserMode = HttpUtils.getUserModeFromSession(session);			
			userMode = ((null != sessioniUserMode) ? sessioniUserMode
					: "master");			
		}		
		log.debug("HttpUtils.getPthForGivenDynamicLib() libName="+libName+",userMode="+userMode);
		
		boolean pathFound = false;

		if(libName != null && libName.startsWith("CRSK")){
			// lib is a dynamic lib assigned dynamically

			{ // find the locally created libs
				String key = "_sas_UnAssignedLibNames_" + userMode;
				Map<String, String> unassignedLibkeyMap = (Map<String, String>) session.getAttribute(key);

				if(unassignedLibkeyMap != null){
					for (Map.Entry<String, String> entry : unassignedLibkeyMap.entrySet())
					{
						String lib = entry.getValue();
						
						log.debug("HttpUtils.getPthForGivenDynamicLib()"
								+ "unassignedLibkeyMap key="
								+ entry.getKey() + ", value=" + lib);

						if (lib != null && lib.equalsIgnoreCase(libName)) {

							log.debug("HttpUtils.getPthForGivenDynamicLib()"
									+ "Success PAth is found for "
									+ libName
									+ " in " + key + " map present in session");
							// found it so we can get the path directly from
							// here
							returnPathForDynamicLib = entry.getKey();
							pathFound = true;
							break;
						}
					}
				}
			}

			// The assigned map is searched only when the created-here map gave no match, so a name
			// present in both yields the created-here path.
			if(!pathFound){

				// find the dynamic lib only when its assigned to the workspace
				String key = "_sas_AssignedDynLibNames_" + userMode;
				Map<String,String> assignedLibkeyMap = (Map<String, String>) session.getAttribute(key);
				
				// look up
				{
					if (assignedLibkeyMap != null) {
						for (Map.Entry<String, String> entry : assignedLibkeyMap
								.entrySet()) {
							String lib = entry.getValue();
							log.debug("HttpUtils.getPthForGivenDynamicLib()"
									+ "assignedLibkeyMap key="
									+ entry.getKey() + ", value=" + lib);

							if (lib != null && lib.equalsIgnoreCase(libName)) {

								log
										.debug("HttpUtils.getPthForGivenDynamicLib()"
												+ "Success PAth is found for "
												+ libName
												+ " in "
												+ key
												+ " map present in session");
								// found it so we can get the path directly from
								// here
								returnPathForDynamicLib = entry.getKey();
								pathFound = true;
								break;
							}
						}
					}
				}

			}

		}

		log.debug("HttpUtils.getPthForGivenDynamicLib() END with path = "
				+ returnPathForDynamicLib + " for lib =" + libName);

		return returnPathForDynamicLib;
	}
		
	/**
	 * Returns the library name for a path, creating one when the path is new. The created-here map
	 * is checked first and then the assigned map, each created empty and stored in the session if
	 * absent; a null or empty path returns null without touching the session.
	 */
	public static String getDynamicLibNameForGivenPath(String path, String userMode, HttpSession session) {

		log.debug("HttpUtils.getDynamicLibNameForGivenPath() START path="
				+ path + " and userMode=" + userMode);

		String returnedLibName = null;

		if (path != null && !"".equalsIgnoreCase(path)) {

			boolean libNamefound = false;

			Map<String, String> unassignedLibkeyMap = null;
			Map<String, String> assignedLibkeyMap = null;

			String key = "_sas_UnAssignedLibNames_" + userMode;
			unassignedLibkeyMap = (Map<String, String>) session.getAttribute(key);

			// A fresh map cannot hold the path, so the lookup is skipped; containsKey gates the
			// loop, so a match needs the exact key even though the loop compares ignoring case.
			if(unassignedLibkeyMap == null){ 
				unassignedLibkeyMap=new HashMap<String, String>();
				session.setAttribute(key,unassignedLibkeyMap);
			}else if(unassignedLibkeyMap.containsKey(path)){//Check if the path is already there
				for (Map.Entry<String, String> unassignedKeyValueEntry : unassignedLibkeyMap.entrySet()) {							

					if(path != null && path.equalsIgnoreCase(unassignedKeyValueEntry.getKey())){//Match
						libNamefound = true;
						returnedLibName = unassignedKeyValueEntry.getValue();
						break;
					}
				}
			}

			if(!libNamefound){ //Check if the path is found in the Assigned map that is set on the entry before

				//Check if it is already there in the assigned Lib top list map
				key = "_sas_AssignedDynLibNames_" + userMode;
				assignedLibkeyMap = (Map<String, String>) session.getAttribute(key);

				if(assignedLibkeyMap == null){ 
					assignedLibkeyMap = new HashMap<String, String>();
					session.setAttribute(key,assignedLibkeyMap);
				}else if(assignedLibkeyMap.containsKey(path)){

					for (Map.Entry<String, String> assignedKeyValueEntry : assignedLibkeyMap.entrySet()) {							

						if(path != null && path.equalsIgnoreCase(assignedKeyValueEntry.getKey())){
							
							libNamefound = true;
							returnedLibName = assignedKeyValueEntry.getValue();
							break;
						}
					}
				}
			}

			// Both maps are non-null here, since each was fetched or created above. The new name
			// counts the entries of both maps: with 2 assigned and 1 created-here entries the path
			// gets CRSK3 and is added to the created-here map.
			if (!libNamefound) {
				log.debug("HttpUtils.getDynamicLibNameForGivenPath() creating new lib");

				returnedLibName = "CRSK" + Integer.toString((assignedLibkeyMap.size()+unassignedLibkeyMap.size()));				

				unassignedLibkeyMap.put(path, returnedLibName);
				
				session.setAttribute("_sas_UnAssignedLibNames_" + userMode, unassignedLibkeyMap);
			}
		}

		log.info("HttpUtils.getDynamicLibNameForGivenPath() END with returnedLibName="
				+ returnedLibName + " for given Path=" + path);

		return returnedLibName;
	}
	
	
	
	/**
	 * Runs the same lookup-or-create as the overload without a connection, then rebinds the name
	 * to the path on the workspace whether it was found or newly created. The binding result is
	 * only logged, so the name is returned even when binding fails.
	 */
	public static String getDynamicLibNameForGivenPath(WorkspaceConnection connection, String path, String userMode, HttpSession session) {

		log.debug("HttpUtils.getDynamicLibNameForGivenPath() START path="
				+ path + " and userMode=" + userMode);

		String returnedLibName = null;

		if (path != null && !"".equalsIgnoreCase(path)) {

			boolean libNamefound = false;

			Map<String, String> unassignedLibkeyMap = null;
			Map<String, String> assignedLibkeyMap = null;

			String key = "_sas_UnAssignedLibNames_" + userMode;
			unassignedLibkeyMap = (Map<String, String>) session.getAttribute(key);

			if(unassignedLibkeyMap == null){ 
				unassignedLibkeyMap=new HashMap<String, String>();
				session.setAttribute(key,unassignedLibkeyMap);
			}else if(unassignedLibkeyMap.containsKey(path)){//Check if the path is already there
				for (Map.Entry<String, String> unassignedKeyValueEntry : unassignedLibkeyMap.entrySet()) {							

					if(path != null && path.equalsIgnoreCase(unassignedKeyValueEntry.getKey())){//Match
						libNamefound = true;
						returnedLibName = unassignedKeyValueEntry.getValue();
						break;
					}
				}
			}

			if(!libNamefound){ //Check if the path is found in the Assigned map that is set on the entry before

				//Check if it is already there in the assigned Lib top list map
				key = "_sas_AssignedDynLibNames_" + userMode;
				assignedLibkeyMap = (Map<String, String>) session.getAttribute(key);

				if(assignedLibkeyMap == null){ 
					assignedLibkeyMap = new HashMap<String, String>();
					session.setAttribute(key,assignedLibkeyMap);
				}else if(assignedLibkeyMap.containsKey(path)){

					for (Map.Entry<String, String> assignedKeyValueEntry : assignedLibkeyMap.entrySet()) {							

						if(path != null && path.equalsIgnoreCase(assignedKeyValueEntry.getKey())){
							
							libNamefound = true;
							returnedLibName = assignedKeyValueEntry.getValue();
							break;
						}
					}
				}
			}

			if (!libNamefound) {
				log.debug("HttpUtils.getDynamicLibNameForGivenPath() creating new lib");

				returnedLibName = "CRSK" + Integer.toString((assignedLibkeyMap.size()+unassignedLibkeyMap.size()));				

				unassignedLibkeyMap.put(path, returnedLibName);
				
				session.setAttribute("_sas_UnAssignedLibNames_" + userMode, unassignedLibkeyMap);
			}
		}

		log.info("HttpUtils.getDynamicLibNameForGivenPath() END with returnedLibName="
				+ returnedLibName + " for given Path=" + path);

		boolean isAssigned = true;

		try {

			isAssigned = HttpUtils.assignLibRef(connection,
					returnedLibName, path);
			log.debug("Created lib is finally assigned ="
					+ isAssigned);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnedLibName;
	}
	
	/**
	 * Binds libName to path on the workspace data service, first dropping any existing binding so
	 * an existing name can point to a new path. A failed deassign, for example when the name is
	 * not yet bound, only logs a warning; the result is true only when assignLibref returns
	 * without throwing.
	 */
	public static boolean assignLibRef(WorkspaceConnection connection, String libName, String path)
	throws Exception{

	log.debug("ApplicationDAOImpl.assignLibRef() START for libName="+libName+" and path="+path);
	boolean assigned=false;

	try
	{
		// The service is requested with a null argument; an exception here skips both steps, falls
		// to the outer catch and yields false.
		DataServiceInterface dataService = connection.getWorksapceService().getDataService(null); //Get the data service for the given WorkspaceService.

		try
		{	
			DeassignLibrefType deAssignLibrefType = new DeassignLibrefType();
			deAssignLibrefType.setLibrefName(libName);

			dataService.deassignLibref(deAssignLibrefType);
		}
		catch(Exception e)
		{
			log.warn("ApplicationDAOImpl.assignLibRef().."+e.getMessage());
		}

		log.debug("ApplicationDAOImpl.assignLibRef() Assigning libName="+libName+" to path ="+path);
		try
		{
			AssignLibrefType assignLibrefType = new AssignLibrefType();
			assignLibrefType.setLibrefName(libName);
			assignLibrefType.setPath(path);

			dataService.assignLibref(assignLibrefType);
			assigned = true;
			log.debug("ApplicationDAOImpl.assignLibRef()..Successfully assigned lib"+libName);
		}catch(Exception e){
			log.error("ApplicationDAOImpl.assignLibRef().."+e.getMessage());
		}		
	}
	catch(Exception e)
	{
		log.error("ApplicationDAOImpl.assignLibRef() exception message="+e.getMessage());
	}
	log.debug("ApplicationDAOImpl.assignLibRef() END with assigned="+assigned);
	return assigned;
}	
	
	
	/**
	 * Maps the boolean session flag to the mode strings used in the per-mode map keys: true gives
	 * master, false gives users. The sessionUserMode attribute is read only for logging.
	 */
	public static String getUserModeFromSession(HttpSession session) {

		Boolean masterModeFlag=(Boolean) session.getAttribute("wizUserOptsUserMode");
		String  userMode=(String) session.getAttribute("sessionUserMode");
		String userModeSelectedStr = null;
		if(masterModeFlag){
			userModeSelectedStr = "master";
		}
		else{
			userModeSelectedStr = "users";
		}		

		log.debug("HttpUtils.getUserModeFromSession() END userModeSelectedStr="
				+ userModeSelectedStr+", userMode="+userMode);
		return userModeSelectedStr;
	}
	
	/**
	 * This function closes the table model adapter (if there is one) 
	 * kept in the session so that the session does not point to it any more
	 * @param session
	 */
	public static void freeOldJdbcTableModelAdapter(HttpSession session)
	{
		// The adapter is stored under the SortableTableModelAdapter class name; any object under
		// that key that is not a JDBCToTableModelAdapter is left in place.
		Object model = session.getAttribute(SortableTableModelAdapter.class.getName());

		// If there was an old one, clean up everything
		if (model instanceof JDBCToTableModelAdapter)
		{
			log.debug("HttpUtils.freeOldJdbcTableModelAdapter() Removing old table model");
			try
			{
				((JDBCToTableModelAdapter)model).close();
			}
			catch(Exception e)
			{
				log.error("HttpUtils.freeOldJdbcTableModelAdapter() exception message="+e.getMessage());
			}
			finally
			{
				// Removal sits in finally so the session drops the reference even when close
				// throws.
				session.removeAttribute(SortableTableModelAdapter.class.getName());
			}
		}
	}
	
	/**
	 * Reads the workspace ENCODING option and converts it to a Java encoding name; a failure in
	 * the query or the conversion leaves the JVM default charset name as the result.
	 */
	public static String getEncoding(WorkspaceConnection workspaceConnection)
    {
        String sasEncoding = null;
        WorkspaceServiceInterface workspace = workspaceConnection.getWorksapceService();
        String _encoding = Charset.defaultCharset().name();
        try {
          sasEncoding = workspace.getUtilitiesService().getOption("ENCODING").getValue();
          //Get the Java encoding corresponding to the SAS Encoding   
          _encoding = Encoding.getJavaEncoding(sasEncoding);
          
        } catch (Exception ex) {
          log.error("HttpUtilsgetEncoding...e"+ex.getLocalizedMessage());
          ex.printStackTrace();
        }
        return _encoding;
    } 
}
