package com.ralnoro.ets.creditrisk.metadata;

import com.ralnoro.common.util.FullSearchFilter;
import com.ralnoro.common.util.MetadataUtil;
import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.IOMIHelper;
import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.metadata.remote.MdOMIUtil;
import com.ralnoro.metadata.remote.MdOMRConnection;
import com.ralnoro.metadata.remote.MdUtil;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.services.connection.BridgeServer;
import com.ralnoro.services.connection.ConnectionFactoryConfiguration;
import com.ralnoro.services.connection.ConnectionFactoryInterface;
import com.ralnoro.services.connection.ConnectionFactoryManager;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.connection.ManualConnectionFactoryConfiguration;
import com.ralnoro.services.connection.Server;
import com.ralnoro.services.connection.omr.OMRConnectionFactoryConfiguration;
import com.ralnoro.services.connection.platform.PlatformConnectionFactoryInterface;
import com.ralnoro.services.connection.platform.PlatformConnectionFactoryManager;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.FilterInterface;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.IdentityGroupInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.storedprocess.metadata.StoredProcessFilter;
import com.ralnoro.services.storedprocess.metadata.StoredProcessInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.webapp.ServicesFacade;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.omg.CORBA.StringHolder;

/**
 * This class provides access to SAS Metadata Server.
 * It has methods relevant to search for stored processes in
 * a configurable location in the metadata.
 * 
 */
public class SearchMetadataFacade {
	
	//logger
	static Logger log = Logger.getLogger(SearchMetadataFacade.class);
	//connection factory to metadata server
	static PlatformConnectionFactoryInterface _theConnFactory = null;

	
	/**
	 * Get a List of StoredProcessInterface objects for stored processes whose
	 * path starts with the path of the given location (sub-folders included).
	 * 
	 * @param userContext
	 * @param searchPathUrl PathUrl that describes the folder to search, or null for all stored processes
	 * 
	 * @return List of StoredProcessInterface objects -- zero or more
	 */
	public static List getStoredProcessesAtLoc(UserContextInterface userContext,
			PathUrl searchPathUrl) throws Exception {
		
		log.debug("< getStoredProcessesAtLoc()");

		List retVal = new ArrayList();		
		StoredProcessInterface metadata = null;
		
		InformationServiceInterface informationService =
	       ServicesFacade.getInformationService();
		
		// get all stored processes from metadata server
		FilterInterface filter = new StoredProcessFilter();  
		// The filter returns every stored process the user can see. Narrowing by location happens
		// on the client in the loop below.
		Iterator it = informationService.search(userContext, filter).iterator();
		
		//filter returns all stored processes in repository
		while (it.hasNext()) {
			Object o = it.next();

			// Null results and objects that are not stored processes are skipped.
			if (o != null && o instanceof StoredProcessInterface) {
				metadata = (StoredProcessInterface) o;
				
				//if we are looking for stored processes in a location
				//where processes are stored
				if (searchPathUrl != null) {
					//this search path will be compared to each sp's path
					log.debug("criteria searchPathUrl is " + searchPathUrl);
					String sp_repository = searchPathUrl.getRepository();
					String sp_rootTree = searchPathUrl.getRootTree();
					String sp_path = searchPathUrl.getPath();
					log.debug("criteria repository = " + sp_repository);
					log.debug("criteria root tree = " + sp_rootTree);
					log.debug("criteria path = " + sp_path);
					log.debug("criteria name = " + searchPathUrl.getName());
					log.debug("criteria type = " + searchPathUrl.getType());
					
					String metaname = metadata.getName();
					log.debug("Metadata object is named " + metaname);					
					PathUrl filteredPathUrl = null;
					//filter result's repo, root tree and path URL address
					String filtered_repository = null;
					String filtered_rootTree = null;
					String filtered_path = null;
					filteredPathUrl = metadata.getPathUrl();
					// A result without a path URL cannot be placed in a location, so it is left
					// out of the returned list.
					if (filteredPathUrl == null) {
						log.warn("Got a null path url for stored process metadata " +
							metaname + " - skipping this stored process.");
						continue;
					}
					log.debug("Got search result " + filteredPathUrl);
					filtered_repository = filteredPathUrl.getRepository();
					filtered_rootTree = filteredPathUrl.getRootTree();
					filtered_path = filteredPathUrl.getPath();
					log.debug("search result repository = " + filtered_repository);
					log.debug("search result root tree = " + filtered_rootTree);
					log.debug("search result path = " + filtered_path);
					// Null paths become empty strings so startsWith can be called. An empty
					// criteria path then matches every stored process in the same repository and
					// root tree.
					if (sp_path == null) sp_path = "";
					if (filtered_path == null) filtered_path = "";
					//compare filter's results with location of omr tree to be searched
					//only needs to match from beginning of output string of target directory (location) - 
					//no need to match directories all of the way from top of repository to the target_path
					if (filtered_repository.equals(sp_repository) &&
						filtered_rootTree.equals(sp_rootTree) &&
						filtered_path.startsWith(sp_path)) {
						//grab stored process that matched location
						log.debug("Got a match! Search result object " + filteredPathUrl +
							" matches criteria " + searchPathUrl);
						retVal.add(metadata);
					}
				} else {
					//no location specified - return all stored processes
					retVal.add(metadata);
				}
			}
		}
		
		//return the stored processes that matched the location
		log.debug("> getStoredProcessesAtLoc()");

		return retVal;
	}
	
	
	/**
	 * Get a ConnectionInterface for information service
	 * 
	 * @param userContext UserContext
	 * @param userName User ID
	 * @param password Password
	 * 
	 * @return
	 * @throws Exception
	 */
	public static ConnectionInterface getConnectionFromMetadata(
		UserContextInterface userContext, String userName, String password) 
	throws Exception {
		// Local admin mode is enabled on every call, before any connection is taken.
		userContext.enableLocalAdminMode(Config.getMetadataDomain());
		ConnectionInterface cx = null; 
		
		// Missing credentials fall back to the configured privileged ID and password. The
		// credentials are only used when the shared factory is created. Once it exists, later
		// userName and password values are ignored until the factory is rebuilt.
		if (userName == null) userName = Config.getPrivUserID();
		if (password == null) password = Config.getPrivPassword();
		
		//static object that may get re-created later
		if (_theConnFactory == null) {
			createConnectionFactory(userContext, userName, password);
		}
		
		// A failed connection causes one rebuild of the shared factory and one retry. If the retry
		// also fails, its exception goes to the caller.
		try {
			cx = _theConnFactory.getConnection(userContext);
		} catch (Exception exc) {
			log.warn(exc, exc);
			//recreate the factory and retry once
			log.warn("recreating connection factory");
			createConnectionFactory(userContext, userName, password);
			cx = _theConnFactory.getConnection(userContext);
		}
		return cx;
	}
	
	
	/**
	 * Create a new connection factory
	 * 
	 * @param userContext
	 * @param userName
	 * @param password
	 * 
	 */
	private static void createConnectionFactory(UserContextInterface userContext, 
		String userName, String password) throws Exception {
		
		String logicalServerName = null;
 		// The first OMI repository in the user context is used. If there is none, the exception at
 		// the end of this method is thrown.
 		List reposList = userContext.getRepositories();
 		OMIRepositoryInterface omi = null;
 		for (int i = 0; i < reposList.size(); i++) {
 			RepositoryInterface repos = (RepositoryInterface) reposList.get(i);
 			if (repos instanceof OMIRepositoryInterface) {
 				omi = (OMIRepositoryInterface) repos;
 				break;
 			}
 		}
 		
    	if (omi != null) {
    		
    		// Obtain the logical server name
    		logicalServerName = getWorkspaceServerMetadataName(omi);
    		String omiReposId = omi.getDefaultRepositoryId(); 

    	    String classID = "0217e202-b560-11db-ad91-001083ff6836";
    	    String host = omi.getHost();
    	    int port = omi.getPort();
    	    Server metadataServer = new BridgeServer( classID, host, port);
    	    ConnectionFactoryConfiguration metadataConfig =
    	      new ManualConnectionFactoryConfiguration(metadataServer);
    	    ConnectionFactoryInterface metaFact =
    	      ConnectionFactoryManager.getConnectionFactory(metadataConfig);
    	    ConnectionInterface metaConn = metaFact.getConnection(userName, password);
    	    org.omg.CORBA.Object obj = metaConn.getObject();
    	    IOMI iOMI = IOMIHelper.narrow(obj);

    	    ConnectionFactoryConfiguration cxfConfig =
    	      new OMRConnectionFactoryConfiguration(iOMI, omiReposId, logicalServerName);
    	    PlatformConnectionFactoryManager cxfManager = new PlatformConnectionFactoryManager();
    	    // This replaces the shared factory that getConnectionFromMetadata uses for every
    	    // caller.
    	    _theConnFactory = cxfManager.getPlatformFactory(cxfConfig);

    	} else {
    		throw new Exception("Unable to get metadata repository from user context for " +
    			userContext.getName());
    	}
	}
	
	
	/**
	 * Get List of RepositoryInterface objects for the given UserContext
	 * 
	 * @param userContext
	 * @return
	 * @throws Exception
	 */
	public static List getRepositories(UserContextInterface userContext)
	throws Exception {
		
		log.debug("< getRepositories()");
		
		List retVal = new ArrayList();
		
		// The returned list is a new ArrayList, so adding to or removing from it leaves the user
		// context's list unchanged. An element that is not a RepositoryInterface causes a
		// ClassCastException.
		Iterator it = userContext.getRepositories().iterator();
		
		RepositoryInterface repository = null;
		
		while (it.hasNext()) {
			repository = (RepositoryInterface)it.next();
			log.debug("repository: " + repository.getISName());
			retVal.add(repository);
		}
		
		log.debug("> getRepositories()");
		
		return retVal;
	}

	
	/**
	 * Obtain permissions Tree used by Portal to assign permissions to
	 * objects it creates.
	 * 
	 * @param userName String userid
	 * 
	 * @return FolderInterface or null
	 * @throws RemoteException
	 */
	public static FolderInterface getUserPermissionsTree(String userName, 
		UserContextInterface userContext) throws RemoteException {
		
		log.debug("< getUserPermissionsTree()");
		
		FolderInterface aTree = null;
		
		// Look for the permission tree that is used for all of the Portal objects
		String searchString = "[@Name='" + userName + " Permissions Tree" +
	    "'][Members/Group[@Name='" + "DESKTOP_PORTALPAGES_GROUP" + "']]";
		
		log.debug("searchString = " + searchString);
		
		List treeList = FullSearchFilter.doSearch(
			userContext, searchString, "Tree", true );

		Iterator it = treeList.iterator();
			
		// There should be only one perms tree
		if(it.hasNext()) {
			aTree = (FolderInterface) it.next();
		}
		
	    if(aTree != null) {
			String description = aTree.getDescription();
			String name = aTree.getName();
			log.debug("Permissions Tree name = " + name);
			log.debug("Permissions Tree description = " + description);
	    }
	    
		log.debug("> getUserPermissionsTree()");
		
	    return aTree;
	
	} 
	 
	
	/**
	 * Obtain permissions Tree used by Portal to assign permissions to
	 * objects it creates.
	 * 
	 * @param groupName String group name
	 * 
	 * @return FolderInterface or null
	 * @throws RemoteException
	 */
	public static FolderInterface getGroupPermissionsTree(
		String groupName, UserContextInterface userContext) throws RemoteException {
		
		log.debug("< getGroupPermissionsTree()");
		
		FolderInterface groupTree = null;
		
		// Look for the permission tree that is used for all of the Portal objects
		String searchString = "[@Name='" + groupName + " Permissions Tree" +
			"'][SubTrees/Tree[@Name='" + "RolesTree" + "']]";
		List treeList = FullSearchFilter.doSearch(
			userContext, searchString, "Tree", true );
		Iterator it = treeList.iterator();
		// There should be only one perms tree
		if(it.hasNext()) {
			// Only the first match is returned. The result is null when the search finds nothing.
			groupTree = (FolderInterface) it.next();
		}	
		
		log.debug("> getGroupPermissionsTree()");
		
		return groupTree;
	
	} 
	  
	  
	/**
	 * Get the "Portal Admins" identity group
	 */
	  public static IdentityGroupInterface getAdminsIdentityGroup(
		  UserContextInterface user) throws RemoteException {
				 
		  IdentityGroupInterface retVal = null;
		  boolean isAdmin = false;
		    
		  if (retVal == null) {
			  retVal = 
			  (IdentityGroupInterface)getObjectNamed(
			      "Portal Admins", user,
			      "IdentityGroup");
		  } 
		  
		  return retVal;
	  }
	  
	  
	/**
	 * Method getObjectNamed
	 *
	 *
	 * @param objectName name of the object, matched ignoring case
	 * @param user user context to search with
	 * @param objectType metadata type of the object
	 *
	 * @return the matching object or null
	 *
	 * @throws RemoteException
	 *
	 */
	  public static MetadataInterface getObjectNamed(
	      String objectName, UserContextInterface user, String objectType)
	      throws RemoteException {
		  
		log.debug("< getObjectNamed()"); 
		  
	    String methodName =  "getObjectNamed: {0} and {1}";
	    List results = null;
	    MetadataInterface objectToReturn = null;
	    
	    Filter myFilter = new Filter();

	    myFilter.setType(objectType);
	    myFilter.setName(objectName);
	    // The 0x200 bit is added while keeping whatever flags the filter already had.
	    myFilter.setOMRFlags(0x200 |
	    	myFilter.getOMRFlags());

	    try {

	      // This exception is caught below and rethrown with methodName as its message.
	      if (user == null) {
	        throw new java.rmi.RemoteException(
	            "repository_or_user_context_needed.txt");
	      }
	      
	      // Should not use getObjectNamed() to find Permission Tree
	      if ( objectName.endsWith( " Permissions Tree" ) ) {
	    	  log.debug( "Trying to find Permission Tree with getObjectNamed method!!!!" );
	    	  log.debug( "Please use getUserPermissionTree() or getGroupPermissionTree() instead " +
	    	  	"unless you are bootstrapping old format data" );
	      }

	      results = MetadataUtil.search(user, myFilter);

	      boolean foundTarget = false;

	      for (int i = 0; i < results.size(); i++) {

	        MetadataInterface thisObject = (MetadataInterface) results.get(i);

	        // The server results are compared to the requested name ignoring case. The first match
	        // is returned, and null is returned if nothing matches.
	        if (thisObject.getName().equalsIgnoreCase(objectName)) {	          
	          objectToReturn = (MetadataInterface) thisObject;
	          foundTarget = true;
	          break;
	        } else {
	          log.debug("object_found_that_did_not_match.fmt.txt");
	        }
	      }

	      if (!foundTarget) {
	    	  log.debug("object_name_and_type_not_found.fmt.txt");
	      }
	      
	      return objectToReturn;

	    } catch (java.rmi.RemoteException re) {
	      log.debug(methodName);
	      throw new java.rmi.RemoteException(methodName, re);
	    }
	    
	  }

	  
	  private static String _theWorkspaceServerName = null;
	  
	  private static final String getRepos = 
	  		"<GetRepositories><Repositories/><Flags/><Options/></GetRepositories>";

	  private static final String longTemplate =
	  		"<Templates><ServerContext ClassIdentifier=\"\"></ServerContext></Templates>";

	  private static final int flags = 262;

private static final String queryFront = "<Templates><LogicalServer Name=\"\" ClassIdentifier=\"";

private static final String queryBack = "\"/></Templates>";

private static final String searchFront = "<XMLSELECT search=\"*[UsedByComponents/*[@Id='";

private static final String searchBack = "']]\"/>";
	  

	/**
	 * Look up the name of the logical server of the configured server context;
	 * the result is cached.
	 * 
	 * @param omi OMIRepository
	 * 
	 * @return
	 * @throws Exception
	 */
	private static String getWorkspaceServerMetadataName(OMIRepositoryInterface omi) 
	throws Exception {
    	
    	//static object
    	if (_theWorkspaceServerName != null) return _theWorkspaceServerName;
    	
    	//else need to obtain a connection
    	ConnectionInterface cx = null;
    	IOMI iOMI = null;
		// Get connection to IOM server.
        String classID = "0217e202-b560-11db-ad91-001083ff6836";
        String host = omi.getHost();
        int port = omi.getPort();
        // The workspace server lookup always uses the configured privileged credentials, never the
        // ones passed to getConnectionFromMetadata.
        String userName = Config.getPrivUserID();
        String password = Config.getPrivPassword();        
        Server iomServer = new BridgeServer(classID, host, port);

        ConnectionFactoryConfiguration cxfConfig =
          new ManualConnectionFactoryConfiguration(iomServer);
        
        ConnectionFactoryInterface cxf =
          ConnectionFactoryManager.getConnectionFactory(cxfConfig);
        
        cx = cxf.getConnection(userName, password);
        
        org.omg.CORBA.Object obj = cx.getObject();
        iOMI = IOMIHelper.narrow(obj);
		       
        // Obtain the repository id
        // Repository name or id is taken from the omr_repository property
        String repos = Config.get("omr_repository");
        String reposID = null;

        // If the property name is 17 characters and has a period in the right location,
        // it is most likely a repository id
        if ((repos.length() == 17) && (repos.charAt(8) == '.')) {
        	reposID = repos;
        } else {        
        
	        // Use the repository name to retrieve the id; both of these null xml
	        // templates return everything so that the client can determine if
	        // matching criteria have been met
	        StringHolder outXMLHolder = new StringHolder();
        	iOMI.DoRequest(getRepos, outXMLHolder);
        	String result = outXMLHolder.value;
        
        	// Find the id from the repository name
	        String t = "\" Name=\"" + repos + "\"";
        	int index = result.indexOf(t);
        	
        	// The 17 characters just prior to the name are the id
        	reposID = result.substring(index - 17, index);
        }
        
        log.debug("getWorkspaceServerMetadataName: Using repository id " + reposID);
                
        // MD Factory
        String serverContextName = Config.get("criskm.server.context.name");
        // class identifier of the logical server to look for
        String logicalServerType = "440196d4-90f0-11d0-9f41-00a024bb830c";
        // Initialize MD Factory
        MdFactory mdFactory = null;
        MdOMRConnection omrConnection = null;

        // OMR connection
        mdFactory = new MdFactoryImpl();

        // Enable MD trace
        String omrTrace = null;
        // MD tracing to System.out is switched on only while debug logging is enabled for this
        // class.
        if(log.isDebugEnabled()) {
        	omrTrace = Boolean.TRUE.toString();
        } else {
        	omrTrace = Boolean.FALSE.toString();
        }
        if ((omrTrace != null) && (Boolean.valueOf(omrTrace).booleanValue())) {
          MdUtil mdUtil = mdFactory.getUtil();
          mdUtil.setLogStream(System.out);
        }
        
        omrConnection = mdFactory.getConnection();
        // The factory issues its metadata requests through this IOMI handle. The handle is set to
        // null again before each dispose below.
        omrConnection.setCMRHandle(iOMI);

        // Create helper class
        MdOMIUtil  omiUtil = mdFactory.getOMIUtil();
        
        // ServerContext full qualified ID
        StringBuffer oBuffer = new StringBuffer(
        	36 + serverContextName.length() + longTemplate.length() );
        
        // For a server context named Ctx1 this builds <XMLSELECT Search="@NAME='Ctx1'"/> followed
        // by the ServerContext template.
        oBuffer.append( "<XMLSELECT Search=\"@NAME='" ).append( serverContextName ).
        	append( "'\"/>" ).append( longTemplate );
        	
        String o = oBuffer.toString();  
        
        // Easiest to get full metadata here because have complete template for it
        // Could ask for less metadata if used a short template here and then 
        // used just the FQID for the second "search"
        int fl = 390;
        String t = "ServerContext";
    	    
        // Read specific object info - server context
        List v = omiUtil.getMetadataObjectsSubset(
        	null, reposID, t, fl, o);
        
        // Only the first server context found is used. An empty result makes get(0) throw.
        ServerContext serverContext = (ServerContext) v.get(0);

        // Use ServerContext FQID to limit logical server objects in result set    	        
        String serverContextID = serverContext.getFQID();
        
        t = "LogicalServer";
        o = composeTemplate( serverContextID, logicalServerType );
        v = omiUtil.getMetadataObjectsSubset(
            null, reposID, t, fl, o);
        
        // Can have multiple logical servers, find the correct one        
        LogicalServer logicalServer = null;
        Iterator iterator = v.iterator();
        
        while ( iterator.hasNext() ) {
        	LogicalServer candidate = (LogicalServer) iterator.next();
            // Class identifiers are compared ignoring case, and the first logical server that
            // matches wins.
            if ( logicalServerType.equalsIgnoreCase( candidate.getClassIdentifier() ) ) {
            	logicalServer = candidate;
            	break;
            }            
        }
        
        // The handle is released and the factory and connection are closed before throwing. The
        // name stays uncached, so the next call repeats the lookup.
        if ( logicalServer == null ) {
        	// The handle must be cleared before dispose, in the same order as the success path
        	// below.
        	omrConnection.setCMRHandle(null);
        	mdFactory.dispose();
        	cx.close();
        	throw new Exception("No logical server of the expected type found for server context " +
        		serverContextName);
        }
        
        String logicalServerName = logicalServer.getName();
        log.debug("Logical Server Name: " + logicalServerName);
        // The name is cached only after a successful lookup. Every later call returns it without
        // contacting the server.
        _theWorkspaceServerName = logicalServerName;
        
        omrConnection.setCMRHandle(null);
        mdFactory.dispose();
        cxfConfig = null;
        mdFactory = null;
        omrConnection = null;
        cx.close();
        return _theWorkspaceServerName;
    }
    
	/**
	 * Build the XMLSELECT search and template for logical servers used by
	 * the given server context
	 * 
	 * @param serverContextID String
	 * @param classID String
	 * 
	 * @return template
	 */
    private static String composeTemplate( String serverContextID, String classID ) {
    	
    	// The capacity is the exact total length of the six pieces appended below.
    	int bufLen = searchFront.length() + serverContextID.length() + searchBack.length();
    	bufLen += queryFront.length() + classID.length() + queryBack.length();

    	StringBuffer buf = new StringBuffer( bufLen );
    	buf.append( searchFront ).append( serverContextID ).append( searchBack );
    	buf.append( queryFront ).append( classID ).append( queryBack );
    	
    	String template = buf.toString();
    	return template;
    }
    
}
