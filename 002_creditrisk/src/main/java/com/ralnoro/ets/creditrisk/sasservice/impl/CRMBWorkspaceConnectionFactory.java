/*
 * Hands out workspace connections, each one already set up for the logged-in user. A request first
 * resolves the user name, then takes a lock on the factory and builds pooled-workspace options
 * from the configured server context. It then either reuses a global connection from the static
 * slots held by CRMBWorkspaceConnection or opens a new workspace. Every workspace opened here is
 * primed by submitting an init macro built from the user's metadata fields before it is returned.
 */
package com.ralnoro.ets.creditrisk.sasservice.impl;

import com.ralnoro.ets.creditrisk.common.CRMBConstants;
import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.ets.creditrisk.exception.CRMBExceptionCode;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnectionFactory;
import com.ralnoro.ets.creditrisk.util.MetadataAccessUtil;
import com.ralnoro.ets.creditrisk.util.SASWIPServicesFacade;
import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;
import com.ralnoro.svcs.workspace.client.LanguageServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.FlushLogType;
import com.ralnoro.svcs.workspace.client.types.ServerSpecifier;
import com.ralnoro.svcs.workspace.client.types.ServerTypeEnum;
import com.ralnoro.svcs.workspace.client.types.SubmitType;
import com.ralnoro.svcs.workspace.client.types.WorkspaceOptions;

import java.math.BigInteger;
import java.util.Collections;
import java.util.Map;

import org.apache.log4j.Logger;

public class CRMBWorkspaceConnectionFactory implements	WorkspaceConnectionFactory {
	private static Logger logger = Logger.getLogger(CRMBWorkspaceConnectionFactory.class);
	/**
	 * Supplies the logged-in user name, the truncated user name used in the init macro and the
	 * server component properties; it must be injected before any connection is requested, as it
	 * is used without a null check.
	 */
	private SASWIPServicesFacade sasWIPServicesFacade;
	/**
	 * Opens the actual workspaces; it must also be injected before use.
	 */
	private WorkspaceFactoryServiceInterface workspaceFactory;
	
	@Override
	public WorkspaceConnection getWorkspaceConnection() throws CRMBException {
		// The no-argument form always asks for a global, shared connection.
		return getWorkspaceConnection(true);
	}
	
	/**
	 * Returns a workspace connection. Global connections are kept in the shared connection array of
	 * CRMBWorkspaceConnection and reused; a new one is only created when no connection is available at the
	 * current index. Non-global connections are always created new. Every newly created connection runs the init macros.
	 * Creation is synchronized on this factory.
	 * @param isGlobalConnection
	 * @return
	 * @throws CRMBException
	 */
	@Override
	public WorkspaceConnection getWorkspaceConnection(boolean isGlobalConnection) throws CRMBException {
		logger.debug("CRMBWorkspaceConnectionFactory.getWorkspaceConnection(isGlobalConnection)...START isGlobalConnection="+isGlobalConnection);
		CRMBWorkspaceConnection crmbWorkspaceConnection  = null;
		String userName = "";
		try{
			// The user name is fetched before the lock is taken, so a failure here does not hold
			// the lock; any exception becomes a fatal CRMBException with code
			// SASCONNECTION_EXCEPTION.
			userName  = sasWIPServicesFacade.getLoggedInUserName();
		}catch(Exception e){
			logger.error("Exception while getting loggedInUserDetails objects",e);
			throw new CRMBException(CRMBException.ERROR_TYPES.FATAL,
					3,
					CRMBExceptionCode.SASCONNECTION_EXCEPTION,
					"Exception retrieving userName");
		}
 		// All reads and writes of the shared connection slots in this factory run inside this
 		// block; the lock object is this factory instance.
 		synchronized(this){
			try {
				logger.info("Get WorkspaceConnection for user: "+userName);
				// get the server context name
				Map<String, String> serverPropertyMap = sasWIPServicesFacade.getApplicationBNKSoftwareComponentProperties();
				// A missing property leaves the context name null; this is only logged, and the
				// null is still passed to the server specifier.
				String serverContextName = serverPropertyMap.get("criskm.server.context.name");
				logger.debug("CRMBWorkspaceConnectionFactory.getWorkspaceConnection()..serverContextName="+serverContextName);
				if(serverContextName == null){
					logger.debug("CRMBWorkspaceConnectionFactory.getWorkspaceConnection()serverContextName is null");
				}
				// Request a pooled workspace on the configured server context
				WorkspaceOptions workspaceOptions = new WorkspaceOptions();
				ServerSpecifier serverSpecifier = new ServerSpecifier();
				serverSpecifier.setContextName(serverContextName);
				// Only pooled workspaces are requested, for global and non-global connections
				// alike.
				serverSpecifier.setServerTypePreferences(Collections.singletonList(ServerTypeEnum.POOLED_WORKSPACE));
				workspaceOptions.setServerSpecifier(serverSpecifier);
				//Check total global connection count
				int globalConnectionCount = CRMBWorkspaceConnection.globalConnectionCount;
				logger.debug("CRMBWorkspaceConnectionFactory.getWorkspaceConnection() globalConnectionCount"+globalConnectionCount);
				// A negative count falls through to the else branch, so the caller then gets a
				// fresh connection that is not stored in any slot.
				if(isGlobalConnection && globalConnectionCount >= 0){
					// With a count of zero the new connection goes into slot 0.
					if(globalConnectionCount == 0){
						//First global connection
						WorkspaceServiceInterface globalWorkspapce = workspaceFactory.newWorkspaceWithOptions(workspaceOptions);
						logger.info("CRMBWorkspaceConnectionFactory.getWorkspaceConnection()First global connection");
						CRMBWorkspaceConnection.connectionArray[globalConnectionCount] 	= new CRMBWorkspaceConnection(globalWorkspapce,isGlobalConnection);
						crmbWorkspaceConnection  = CRMBWorkspaceConnection.connectionArray[globalConnectionCount];
						//Run macros
						runInitMacros(crmbWorkspaceConnection, userName);
					} else{
						//Check if there is existing connection available
						CRMBWorkspaceConnection globalConnectionAtIndex = CRMBWorkspaceConnection.getGlobalConnectionAtIndex(globalConnectionCount-1);
						if(globalConnectionAtIndex == null){
							//No connection at that index, so create a new one
							WorkspaceServiceInterface globalWorkspapce = workspaceFactory.newWorkspaceWithOptions(workspaceOptions);
							CRMBWorkspaceConnection.connectionArray[globalConnectionCount-1] 	= new CRMBWorkspaceConnection(globalWorkspapce,isGlobalConnection);
							crmbWorkspaceConnection  =  CRMBWorkspaceConnection.connectionArray[globalConnectionCount-1];
							// Run macros
							runInitMacros(crmbWorkspaceConnection, userName);
						}else{
							// Reuse skips the init macros; only connections opened here run them.
							crmbWorkspaceConnection = globalConnectionAtIndex;
						}
					}
				} else{
					// Non-global connections are never stored in the shared slots.
					WorkspaceServiceInterface nonGlobalWorkspace = workspaceFactory.newWorkspaceWithOptions(workspaceOptions);
					crmbWorkspaceConnection  = new CRMBWorkspaceConnection(nonGlobalWorkspace,isGlobalConnection);
					// Run macros
					runInitMacros(crmbWorkspaceConnection, userName);
				}
				logger.debug("CRMBWorkspaceConnectionFactory.getWorkspaceConnection()...END returning crmbWorkspaceConnection="+crmbWorkspaceConnection);
				
			} catch (Exception e) {
				// Any failure in this block, including one in the init macros, resets the global
				// count to zero for global requests, so the next global request looks at slot 0.
				if(isGlobalConnection){
					CRMBWorkspaceConnection.globalConnectionCount = 0;
				}
				e.printStackTrace();
				logger.error("Exception creating WorkspaceServiceInterface objects",e);
				throw new CRMBException(CRMBException.ERROR_TYPES.FATAL,
						3,
						CRMBExceptionCode.SASCONNECTION_EXCEPTION,
						"Exception creating WorkspaceServiceInterface objects");
			}
		}
		return crmbWorkspaceConnection;
	}
	
	
	/**
	 * @param crmbWorkspaceConnection
	 * @param userName
	 * @throws Exception
	 */
	private void runInitMacros(CRMBWorkspaceConnection crmbWorkspaceConnection, String userName ) throws GeneralServiceExceptionHolder, Exception{
		// The same language service submits the macro and, at debug level, reads back its log.
		LanguageServiceInterface languageService    = crmbWorkspaceConnection.getWorksapceService().getLanguageService(null);
		// The macro is built for the facade's truncated user name.
		String initMacro = getCRMBInitMacroDefinition(sasWIPServicesFacade.getTruncatedUserName());  
		logger.debug("initMacro is  .... " +initMacro);
		SubmitType code = new SubmitType();
		code.setSourceLine(initMacro);
		languageService.submit(code);
		logger.debug("CRMBWorkspaceConnectionFactory.runInitMacros() initMacro submitted successfully..");

		// The log is flushed only at debug level, up to DEFAULT_NUM_CHARS_REQUESTED characters, so
		// normal runs skip this extra read.
		if(logger.isDebugEnabled()) {
			FlushLogType flush = new FlushLogType();
			flush.setNumCharsRequested(BigInteger.valueOf(CRMBConstants.DEFAULT_NUM_CHARS_REQUESTED));
			logger.debug("CRMBWorkspaceConnectionFactory.getWorkspaceConnection()..Flush log for init Macro is below");
			logger.debug(languageService.flushLog(flush).getLogBuffer());
		} 
	}
	
	/**
	 * This fucntion is used to retrieve and assemble the required information needed to build the proper CRMB autoexec macro and the
	 * other infrastructural macros utilized to support this webapp 
	 * @param user
	 * @return
	 * @throws Exception
	 */
	private String getCRMBInitMacroDefinition(String user) throws Exception
	{
		logger.debug("CRMBWorkspaceConnectionFactory.getCRMBInitMacroDefinition(user)...START"+user);
		// Each of the five brace-delimited placeholders is filled below by plain string
		// replacement.
		String crmbInitMacroDef = "%rrminit;%autoexec_criskm(sysid={sysid}, usrtype={usrtype}, usrname={usrname}, config_set={config_set}, reg_ctxt={reg_ctxt} ); run;";
		Map<String,String> sessionUser = MetadataAccessUtil.getSessionUser(); 
		// first get the userfields for the user
		String userDetails = sessionUser.get(user);
		logger.debug("CRMBWorkspaceConnectionFactory.getCRMBInitMacroDefinition()userDetails="+userDetails+" for user="+user);
		if(userDetails == null){
			// Users with no entry get this fixed set of four fields.
			userDetails = "main,master,CRD4,CRD4";
		}
		// The value must hold at least four fields, or indexing strArr below throws.
		String[] strArr = userDetails.split(",");
		//Strip the @saspw suffix from the user id
		if( user != null && user.indexOf("@saspw") > -1){
			// For example, abc@saspw becomes abc; everything from the first occurrence of the
			// suffix onward is dropped.
			user = user.substring(0, user.indexOf("@saspw"));
		}
		String sysid = strArr[0];
		String userType = strArr[1];
		String userName = user;
		String config_set = strArr[2];
		String reg_ctxt = strArr[3];
		logger.debug("CRMBWorkspaceConnectionFactory.getCRMBInitMacroDefinition() userName="+userName+" userType");
		// A stored literal null user type falls back to master.
		if(userType == null || "null".equalsIgnoreCase(userType))
		{
			logger.warn("CRMBWorkspaceConnectionFactory.getCRMBInitMacroDefinition()userType is null");
			userType = "master";
		}
			
			// Example: stored value S1,analyst,CS1,RC1 with user abc@saspw gives
			// %rrminit;%autoexec_criskm(sysid=S1, usrtype=analyst, usrname=abc, config_set=CS1,
			// reg_ctxt=RC1 ); run;
			crmbInitMacroDef = crmbInitMacroDef.replace("{sysid}", sysid);
			crmbInitMacroDef = crmbInitMacroDef.replace("{usrtype}", userType);
			crmbInitMacroDef = crmbInitMacroDef.replace("{usrname}", userName);
			crmbInitMacroDef = crmbInitMacroDef.replace("{config_set}", config_set);
			crmbInitMacroDef = crmbInitMacroDef.replace("{reg_ctxt}", reg_ctxt);
	
		logger.debug("CRMBWorkspaceConnectionFactory.getCRMBInitMacroDefinition(user) END with  crmbInitMacroDef= "+crmbInitMacroDef);

		return crmbInitMacroDef;
	}
	
	
	//Setters and getters
	public SASWIPServicesFacade getSasWIPServicesFacade() {
		return sasWIPServicesFacade;
	}


	public void setSasWIPServicesFacade(SASWIPServicesFacade sasWIPServicesFacade) {
		this.sasWIPServicesFacade = sasWIPServicesFacade;
	}


	public WorkspaceFactoryServiceInterface getWorkspaceFactory() {
		return workspaceFactory;
	}


	public void setWorkspaceFactory(WorkspaceFactoryServiceInterface workspaceFactory) {
		this.workspaceFactory = workspaceFactory;
	}

}
