/*
 * Resolves the library names for the input-data areas (Retail, Equity, Wholesale, Securitization,
 * Configuration) and binds each one to its folder on the workspace data service.
 * getRetailLibraryName looks up the RD_INPUT path, caches it in the session under "RD_INPUT", and
 * resolves only the Retail library. getLibraryNameForInputTabMenuItems reads that cached path, so
 * it returns an empty map unless "RD_INPUT" is already in the session. Each resolved name starting
 * with "CRSK" goes through assignLibrayRef, which deassigns the name before assigning it. Each
 * public method opens its own workspace connection and closes it in finally.
 */
package com.ralnoro.ets.creditrisk.dao.impl;

import com.ralnoro.ets.creditrisk.dao.MenuDAO;
import com.ralnoro.ets.creditrisk.helper.HttpUtils;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.util.MetadataAccessUtil;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.AssignLibrefType;
import com.ralnoro.svcs.workspace.client.types.DeassignLibrefType;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class MenuDAOImpl extends ApplicationDAOImpl implements MenuDAO {

	private final Logger log  = Logger.getLogger(MenuDAOImpl.class);

	@Override
	public String getRetailLibraryName(HttpSession session){
		String userMode = (String)session.getAttribute("DEFAULT_USER_MODE");

		// Separator used to join path segments; for example, with RD_INPUT "/rd", separator "/"
		// and config set "CS1", the Retail folder becomes "/rd/CS1/Retail".
		String pathSep = MetadataAccessUtil.getMetaDataProperty("criskm.lib.pathsep");

		String selectedConfigSet =(String) session.getAttribute("wizUserOptsConfigSet");

		String inputLibPath = null;

		String retailLibName = null;

		WorkspaceConnection workspaceConnection = null;

		WorkspaceServiceInterface worksapceService = null;
		DataServiceInterface dataService = null;

		// With no config set in the session, the default comes from the session's resource bundle
		// key config.set.crd4 and is stored back in the session, so later calls reuse it. A
		// missing bundle or key throws here, outside the try block, so that exception reaches the
		// caller.
		if(selectedConfigSet == null){
			ResourceBundle resourceBundle = (ResourceBundle)session.getAttribute("resourceBundle");

			if (selectedConfigSet == null){
				log.info("MenuDAOImpl.getRetailLibraryName()"+"Config set in session was null so getting it from RB.");
				selectedConfigSet = resourceBundle.getString("config.set.crd4");
				session.setAttribute("wizUserOptsConfigSet",selectedConfigSet);
			}
		}


		// Any failure below is logged and swallowed, so the method returns whatever retailLibName
		// held at that point, possibly null.
		try{

			workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();

			worksapceService = workspaceConnection.getWorksapceService();

			dataService = worksapceService.getDataService(null);

			// Null when the permanent library RD_INPUT cannot be resolved; that case is logged in
			// the else branch.
			inputLibPath = getPathForPermLibName("RD_INPUT",dataService);

			if(inputLibPath != null)
			{
				//Setting RD Input Path
				session.setAttribute("RD_INPUT", inputLibPath);
				inputLibPath = inputLibPath + pathSep + selectedConfigSet;

				retailLibName = HttpUtils.getDynamicLibNameForGivenPath(workspaceConnection,inputLibPath+pathSep+"Retail",userMode,session);

				log.debug("MenuDAOImpl.getRetailLibraryName() retailLibName="+retailLibName);

				//Assigning dynamical library name to ref. The lib name will be CRSK<somenumber>
				if(retailLibName != null && retailLibName.startsWith("CRSK")){
					// The boolean result is ignored; assignLibrayRef logs its own failures.
					assignLibrayRef(retailLibName,inputLibPath+pathSep+"Retail",dataService);
				}
			}
			else
			{
				log.error("MenuDAOImpl.getRetailLibraryName() "+"RD_INPUT"+" not found");
			}

		}catch(Exception e){
			log.error("MenuDAOImpl.getRetailLibraryName() exception message="+e.getMessage());
		}finally{
			if(workspaceConnection != null)
			{
				workspaceConnection.close();
			}
		}

		return retailLibName;
	}

	@Override
	public Map<String, String> getLibraryNameForInputTabMenuItems(HttpSession session)
	{
		// Values may be null. Entries are added one at a time, so an exception partway through
		// returns a map holding only the areas finished before it.
		Map<String, String> inputSubMenuLibrarymap = new HashMap<String, String>();

		String userMode = (String)session.getAttribute("DEFAULT_USER_MODE");

		String pathSep = MetadataAccessUtil.getMetaDataProperty("criskm.lib.pathsep");

		String selectedConfigSet =(String) session.getAttribute("wizUserOptsConfigSet");

		String inputLibPath = (String)session.getAttribute("RD_INPUT");

		WorkspaceConnection workspaceConnection = null;

		DataServiceInterface dataService = null;

		WorkspaceServiceInterface worksapceService = null;

		try{

			// The connection is opened only when the cached path exists, which is why finally
			// checks it for null.
			if(inputLibPath != null){
				workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
				worksapceService = workspaceConnection.getWorksapceService();
				dataService = worksapceService.getDataService(null);

				// If no config set is in the session, string concatenation inserts the text "null"
				// as this path segment.
				inputLibPath = inputLibPath + pathSep + selectedConfigSet;
				String retailLibName = null,equityLibName = null,wholesaleLibName = null,securitizationLibName = null,configurationLibName = null;

				retailLibName = HttpUtils.getDynamicLibNameForGivenPath(workspaceConnection,inputLibPath+pathSep+"Retail",userMode,session);

				//Assigning dynamical library name to ref. The lib name will be CRSK<somenumber>
				if(retailLibName != null && retailLibName.startsWith("CRSK")){
					assignLibrayRef(retailLibName,inputLibPath+pathSep+"Retail",dataService);
				}

				inputSubMenuLibrarymap.put("Retail", retailLibName);

				equityLibName = HttpUtils.getDynamicLibNameForGivenPath(workspaceConnection,inputLibPath+pathSep+"Equity",userMode,session);

				log.debug("MenuDAOImpl.getLibraryNameForInputTabMenuItems() equityLibName="+equityLibName);

				//Assigning dynamical library name to ref. The lib name will be CRSK<somenumber>
				if(equityLibName != null && equityLibName.startsWith("CRSK")){
					assignLibrayRef(equityLibName,inputLibPath+pathSep+"Equity",dataService);
				}

				inputSubMenuLibrarymap.put("Equity", equityLibName);

				// Wholesale, Securitization and Configuration use the HttpUtils overload that
				// takes no workspace connection.
				wholesaleLibName = HttpUtils.getDynamicLibNameForGivenPath(inputLibPath+pathSep+"Wholesale", userMode,session);

				log.debug("MenuDAOImpl.getLibraryNameForInputTabMenuItems() wholesaleLibName="+wholesaleLibName);

				//Assigning dynamical library name to ref. The lib name will be CRSK<somenumber>
				if(wholesaleLibName != null && wholesaleLibName.startsWith("CRSK")){
					assignLibrayRef(wholesaleLibName,inputLibPath+pathSep+"Wholesale",dataService);
				}

				inputSubMenuLibrarymap.put("Wholesale", wholesaleLibName);

				securitizationLibName = HttpUtils.getDynamicLibNameForGivenPath(inputLibPath+pathSep+"Securitization", userMode,session);

				log.debug("MenuDAOImpl.getLibraryNameForInputTabMenuItems() securitizationLibName="+securitizationLibName);

				//Assigning dynamical library name to ref. The lib name will be CRSK<somenumber>
				if(securitizationLibName != null && securitizationLibName.startsWith("CRSK")){
					assignLibrayRef(securitizationLibName,inputLibPath+pathSep+"Securitization",dataService);
				}

				inputSubMenuLibrarymap.put("Securitization", securitizationLibName);

				configurationLibName = HttpUtils.getDynamicLibNameForGivenPath(inputLibPath+pathSep+"Configuration", userMode,session);

				log.debug("MenuDAOImpl.getLibraryNameForInputTabMenuItems() configurationLibName="+configurationLibName);

				//Assigning dynamical library name to ref. The lib name will be CRSK<somenumber>
				if(configurationLibName != null && configurationLibName.startsWith("CRSK")){
					assignLibrayRef(configurationLibName,inputLibPath+pathSep+"Configuration",dataService);
				}

				inputSubMenuLibrarymap.put("Configuration", configurationLibName);
			}else{
				log.error("MenuDAOImpl.getLibraryNameForInputTabMenuItems() "+"RD_INPUT"+" not found");
			}

		}catch(Exception e){
			log.error("MenuDAOImpl.getLibraryNameForInputTabMenuItems() exception message="+e.getMessage());
		}finally{
			if(workspaceConnection != null){
				workspaceConnection.close();
			}
		}

		return inputSubMenuLibrarymap;
	}

	//Assign sas library ref., removing any existing assignment first. Return true if assigned else false
	private boolean assignLibrayRef(String libName,String path,DataServiceInterface dataService)	throws Exception
	{
		log.debug("MenuDAOImpl.assignLibrayRef START for libName="+libName+ " and path="+path);

		// Set to true only after assignLibref returns without throwing.
		boolean assigned = false;

		try {

			/**
			 * Trying to Deassign existing library reference else
			 * "lib already assigned" exception can occur.
			 */
			try{
				DeassignLibrefType deAssignLibrefType = new DeassignLibrefType();
				deAssignLibrefType.setLibrefName(libName);
				dataService.deassignLibref(deAssignLibrefType);
			}catch(Exception e){
				log.warn("MenuDAOImpl.assignLibrayRef .."+e.getMessage());
			}

			//Assigning library name to new lib path.
			log.debug("MenuDAOImpl.assignLibrayRef  Assigning libName="+libName+" to path ="+path);

			try{

				AssignLibrefType assignLibrefType = new AssignLibrefType();
				assignLibrefType.setLibrefName(libName);
				assignLibrefType.setPath(path);
				dataService.assignLibref(assignLibrefType);
				assigned = true;
				log.debug("MenuDAOImpl.assignLibrayRef ..Successfully assigned lib"+libName);

			}catch(Exception e){
				log.error("MenuDAOImpl.assignLibrayRef .."+e.getMessage());
			}

		} catch (Exception e) {

			log.error("MenuDAOImpl.assignLibrayRef  exception message="+e.getMessage());

		}

		log.debug("MenuDAOImpl.assignLibrayRef  END with assigned="+assigned);

		return assigned;

	}

}
