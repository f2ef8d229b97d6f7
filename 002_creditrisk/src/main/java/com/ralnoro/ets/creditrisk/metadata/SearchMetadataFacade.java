package com.ralnoro.ets.creditrisk.metadata;

import com.ralnoro.common.util.FullSearchFilter;
import com.ralnoro.common.util.MetadataUtil;
import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnectionFactory;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.IOMIHelper;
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
import com.ralnoro.services.information.FilterComponent;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.IdentityGroupInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.information.metadata.ServerContextInterface;
import com.ralnoro.services.information.metadata.ServerInterface;
import com.ralnoro.services.storedprocess.metadata.StoredProcessInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.webapp.ServicesFacade;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Static helpers for stored process search, metadata server connections and permissions tree
 * lookups; the connection factory and workspace server name are held in statics and shared across
 * all users of this class.
 */
public class SearchMetadataFacade {
	
	static Logger log = Logger.getLogger(SearchMetadataFacade.class);
	
	/**
	 *  The one connection factory object for metadata access.
	 */
	static PlatformConnectionFactoryInterface _theConnFactory = null;
	
	private WorkspaceConnectionFactory workspaceConnectionFactory;
	
	public WorkspaceConnectionFactory getWorkspaceConnectionFactory() {
		return workspaceConnectionFactory;
	}

	public void setWorkspaceConnectionFactory(
			WorkspaceConnectionFactory workspaceConnectionFactory) {
		this.workspaceConnectionFactory = workspaceConnectionFactory;
	}

	
	/**
	 * Obtains a List of all stored process objects
	 * located at searchPathUrl,i.e have path url starting with given searchPathUrl.
	 * Rest of the attributes of this filter are ignored.
	 * <p>
	 * For example:
	 * <pre>
	 *  PathUrl searchPathUrl = new PathUrl();
	 *  searchPathUrl.setRepository(rep.getISOMI());
	 *  searchPathUrl.setRootTree("Foundation");
	 *  searchPathUrl.setPath("/Shared Data_");
	 * </pre>
	 * 
	 * @param userContext		the <code>UserContextInterface</code> for which to obtain metadata
	 * @param searchPathUrl		PathUrl object that contains criteria to filter objects being searched.
	 * 
	 * @return a List of StoredProcessInterface objects
	 * 
	 */
  public static List getStoredProcessesAtLoc(UserContextInterface userContext, PathUrl searchPathUrl ) throws Exception {
        log.debug("SearchMetadataFacade.getStoredProcessesAtLoc() START");
        
        List retVal = new ArrayList();
        StoredProcessInterface metadata = null;

        com.ralnoro.services.information.InformationServiceInterface informationService   = ServicesFacade.getInformationService();
        com.ralnoro.services.information.FilterInterface filter = new com.ralnoro.services.storedprocess.metadata.StoredProcessFilter();

        List searchList = informationService.search(userContext, filter);

        // A null search result is treated like an empty one and gives an empty list.
        Iterator it = (searchList != null) ? searchList.iterator() : null;
        
        /*
         * Filter out those objects outside 'searchPathUrl'
         */
        while(it != null && it.hasNext()) {
        	Object o = it.next();
            // Entries that are not stored processes are dropped silently.
            if (o != null && o instanceof StoredProcessInterface) {
                metadata = (StoredProcessInterface)o;
                
                // Without a searchPathUrl every stored process found is returned unfiltered.
                if (searchPathUrl != null) {
                	log.debug("SearchMetadataFacade.getStoredProcessesAtLoc() criteria searchPathUrl is "+searchPathUrl);
                    
                    String sp_repository = searchPathUrl.getRepository();
    				String sp_rootTree = searchPathUrl.getRootTree();
    				String sp_path = searchPathUrl.getPath();
    				log.debug("SearchMetadataFacade.getStoredProcessesAtLoc() criteria repository i.e sp_repository= "+sp_repository);
    				log.debug("SearchMetadataFacade.getStoredProcessesAtLoc() criteria root tree = "+sp_rootTree);
    				log.debug("SearchMetadataFacade.getStoredProcessesAtLoc() criteria path = "+sp_path);
    				log.debug("SearchMetadataFacade.getStoredProcessesAtLoc() criteria name = "+searchPathUrl.getName());
    				log.debug("SearchMetadataFacade.getStoredProcessesAtLoc() criteria type = "+searchPathUrl.getType());
    				
    				String metaname = metadata.getName();
    				PathUrl filteredPathUrl = null;              
    				// Get this stored process's path info to check for a match
    				String filtered_repository = null;
    				String filtered_rootTree = null;
    				String filtered_path = null;
    				
    				filteredPathUrl = metadata.getPathUrl();
                    // A stored process without a path url cannot be matched, so it is left out
                    // rather than failing the whole search.
                    if (filteredPathUrl==null)
                    {
                            log.warn("Got a null path url for stored process metadata " + metaname + " - skipping this stored process.");
                            continue;
                    }
                    
                    filtered_repository = filteredPathUrl.getRepository();                                        
                    filtered_rootTree = filteredPathUrl.getRootTree();
                    filtered_path = filteredPathUrl.getPath();
                    log.debug("SearchMetadataFacade.getStoredProcessesAtLoc()filtered_repository= "+filtered_repository);
                    log.debug("SearchMetadataFacade.getStoredProcessesAtLoc()filtered_rootTree= "+filtered_rootTree);
                    log.debug("SearchMetadataFacade.getStoredProcessesAtLoc()filtered_path= "+filtered_path);
                    // Null paths become "" so the prefix test below works; an empty search path
                    // then matches every stored process in the same repository and root tree. The
                    // test is plain string prefix, so "/Shared" matches both "/Shared/Reports" and
                    // "/Shared Data". Repository and root tree are not defaulted this way, so the
                    // stored process's values must be non-null.
                    if (sp_path==null) sp_path = "";
                    if (filtered_path==null) filtered_path = "";


                    // check for matching repository, path, and root tree
    				boolean isTrue =  ((filtered_repository.equals(sp_repository)) && 
    				                   (filtered_rootTree.equals(sp_rootTree)) && 
    				                   (filtered_path.startsWith(sp_path)));

    				// Only repository, root tree and path decide the match; the name and type in
    				// searchPathUrl are logged but never compared.
    				if (isTrue) {
    					log.debug("SearchMetadataFacade.getStoredProcessesAtLoc() Add metaData="+metadata.getName()+" since it matched for Search result object "+filteredPathUrl+
    							  " matches criteria "+searchPathUrl+"");
    					retVal.add(metadata);
                    }

                } else {
                	retVal.add(metadata);	
                }
            }
        }

        log.debug("SearchMetadataFacade.getStoredProcessesAtLoc() END with retVal="+retVal);
        
        return retVal;
  }

  
  
  /**
   * Get a Metadata Connection to the Metadata Server.  Uses the 
   * technique of making a manual connection to the IOMI that runs for the 
   * metadata server using the lower level connection mechanism, and by obtaining
   * the IOM object reference from that connection, and then making an OMR connection.
   * Allows for using alternate ID and password in the connection.
   * 
   * @param userContext    the user context for the user making this request that contains authentication information
   * @param userName an optional security userName (userid); the privileged user ID is used when null.
   * @param password an optional security password; the privileged password is used when null.
   * @return a connection from the platform connection factory
   * @throws Exception
   */
  public static ConnectionInterface getConnectionFromMetadata(UserContextInterface userContext, 
		  												      String userName,
		  												      String password) throws Exception {
      
    userContext.enableLocalAdminMode( Config.getMetadataDomain() );

    ConnectionInterface cx = null;
    
    // A null user name or password falls back to the privileged credentials from Config; each is
    // defaulted on its own.
    if (null==userName) userName = Config.getPrivUserID();
    if (null==password) password = Config.getPrivPassword();
    
    // One factory is shared by all callers and built on first use; userName and password only take
    // effect when the factory is (re)built, not on later calls.
    if ( _theConnFactory == null ) {  // if null, first attempt
        createConnectionFactory( userContext, userName, password );
    }
    try {
         cx = _theConnFactory.getConnection( userContext );
    }
    catch ( Exception exc ) {
            log.warn( exc, exc );
            log.warn("recreating connection factory");
            createConnectionFactory( userContext, userName, password );
            cx = _theConnFactory.getConnection( userContext );  // try again
    }
    
    return cx;
  }
  
  
  /**
   * Initialize the connection factory used for all connections to the metadata
   * server.  Sets _theConnFactory.
   * @param userContext   the user context for the user making this request that contains authentication information
   * @param userName      the security userName (userid) used for the manual metadata connection.
   * @param password      the security password used for the manual metadata connection.
   * @throws Exception
   */
  private static void createConnectionFactory(UserContextInterface userContext, String userName, String password) throws Exception {
	
    String logicalServerName = null;
  	List reposList = userContext.getRepositories();
  	// use the first OMI repository found
  	OMIRepositoryInterface omi = null;
  	// The first OMI repository in the context's list wins, so the list order decides which
  	// metadata server is used.
  	for (int i = 0; i < reposList.size(); i++) {
  	   RepositoryInterface repos = (RepositoryInterface) reposList.get(i);
       if ( repos instanceof OMIRepositoryInterface) {
           omi = (OMIRepositoryInterface) repos;
           break; // break on first one found
       }
  	}
  	
  	if ( omi != null ) {  // found the repository
  		// Resolved before the OMR configuration is formed because the logical workspace server
  		// name is passed into it; the lookup throws if the server context or logical server is
  		// missing, leaving the old factory in place.
  		logicalServerName = getWorkspaceServerMetadataName(userContext, userName, password);
        String omiReposId = omi.getDefaultRepositoryId();
        
        // form a manual IOMI factory to make a connection to the IOMI that is used
        // for the default metadata server
        String classID = "0217e202-b560-11db-ad91-001083ff6836";
        String host = omi.getHost();
        int port = omi.getPort();
        Server metadataServer = new BridgeServer(classID, host, port);
        ConnectionFactoryConfiguration metadataConfig = new ManualConnectionFactoryConfiguration(metadataServer);
        ConnectionFactoryInterface metaFact = ConnectionFactoryManager.getConnectionFactory(metadataConfig);

        // at this point we have a manual connection factory, so use it to get a connection and to get
        // object reference to the IOM server for the metadata server
        ConnectionInterface metaConn = metaFact.getConnection(userName, password);

        // now get the IOM object reference
        org.omg.CORBA.Object obj = metaConn.getObject();
        // The raw CORBA reference must be narrowed before it can be used as an IOMI.
        IOMI iOMI = IOMIHelper.narrow(obj);

        // form a connection configuration using this IOMI reference to make an OMR connection
        ConnectionFactoryConfiguration cxfConfig = new OMRConnectionFactoryConfiguration( iOMI, omiReposId, logicalServerName );

        PlatformConnectionFactoryManager cxfManager = new PlatformConnectionFactoryManager();
        
        _theConnFactory = cxfManager.getPlatformFactory(cxfConfig);
        
        return;  // factory created
    }
  	
    // Reached only when the user context holds no OMI repository.
    throw new Exception("Unable to get metadata repository from user context for " + userContext.getName());
  }


  /** 
   * Gets a List of the metadata repositories in the current user context. 
   * Each object returned is a RepositoryInterface object. 
   *
   * The list is constructed from the objects obtained by UserContextInterface.getRepositories()
   *
   * @param userContext
   * @return list of repositories, empty if none
   * 
   */
  public static List getRepositories(UserContextInterface userContext) throws Exception {
    log.debug("< getRepositories()");
    List retVal = new ArrayList();

    // Copied into a new list, so changes by the caller do not touch the context's own list; each
    // entry must be a RepositoryInterface.
    Iterator it = userContext.getRepositories().iterator();
    RepositoryInterface repository = null;

    while(it.hasNext()) {
      repository = (RepositoryInterface)it.next();
      log.debug("repository: " + repository.getISName());
      retVal.add(repository);
    }
    log.debug("> getRepositories()");
    return retVal;
  }
  
  /**
   * Get the tree which is the metadata description of all top level permissions
   * for the given login user.
   * @param userName - the person name
   * @param userContext - the user context to use in queries
   * @return the root FolderInterface
   * @throws RemoteException
   */
  public static FolderInterface getUserPermissionsTree(String userName, UserContextInterface userContext) throws RemoteException
  {
    log.debug("< getUserPermissionsTree()");
    FolderInterface aTree = null;
    // userName is inserted as is between single quotes. For "jdoe" the string is [@Name='jdoe
    // Permissions Tree'][Members/Group[@Name='DESKTOP_PORTALPAGES_GROUP']].
    String searchString = "[@Name='" + userName + (" Permissions Tree") + "'][Members/Group[@Name='"  + ("DESKTOP_PORTALPAGES_GROUP") + "']]";
    log.debug("searchString = " + searchString);

    List treeList = FullSearchFilter.doSearch(userContext, searchString,"Tree", true);
    Iterator it = treeList.iterator();

    // Only the first match is used; null is returned when nothing matches.
    if(it.hasNext()) 
    {
      aTree= (com.ralnoro.services.information.metadata.FolderInterface)it.next();
    }

    if(aTree != null)
    {
      String description = aTree.getDescription();
      String name =aTree.getName();
      log.debug("Permissions Tree name = " + name);
      log.debug("Permissions Tree description = " + description);
    }
    log.debug("> getUserPermissionsTree()");
    return aTree;
  }

  /**
   * Get the tree which is the metadata description of the top level permissions
   * for the given group.
   * @param groupName - the group name
   * @param userContext - the user context to use in the query.
   * @return the FolderInterface object for the root folder of the permissions tree.
   * @throws RemoteException
   */
  public static FolderInterface getGroupPermissionsTree(String groupName, UserContextInterface userContext) throws RemoteException
  {
    log.debug("< getGroupPermissionsTree()");
    FolderInterface groupTree = null;
    // For group "Sales" the string is [@Name='Sales Permissions
    // Tree'][SubTrees/Tree[@Name='RolesTree']]; only the first match is returned, or null.
    String searchString = "[@Name='" + groupName + (" Permissions Tree") + "'][SubTrees/Tree[@Name='"  + ("RolesTree") + "']]";

    List treeList = FullSearchFilter.doSearch(userContext, searchString,"Tree", true);
    Iterator it = treeList.iterator();

    if(it.hasNext()) 
    {
      groupTree= (com.ralnoro.services.information.metadata.FolderInterface)it.next();
    }
    log.debug("> getGroupPermissionsTree()");
    return groupTree;
  }

  /**
   * gets the administrators group.
   * @param user - the user context
   * @return the IdentityGroupInterface object representing the portal admins.
   * @throws RemoteException
   */
  public static IdentityGroupInterface getAdminsIdentityGroup(UserContextInterface user) throws RemoteException
  {
    IdentityGroupInterface retVal=null;
    boolean isAdmin=false;
    
    if (retVal==null)
    {
      // Null when no IdentityGroup named "Portal Admins" is found; a RemoteException from the
      // search propagates.
      retVal = (IdentityGroupInterface) getObjectNamed("Portal Admins", user, "IdentityGroup");
    }

    return retVal;

  }

  /**
   * generic search for round trips to get the target object.
   * If the default search functionality for UserContextInterface  is NOT 
   * adequate then use this generic error sensitive search, and search the
   *  metadata using the Metadata Interface.
   *
   * Will throw a remote exception in error cases, and return null if not found
   * @param objectName the name of the object to find.
   * @param user the userContext to use in searching for the object
   * @param objectType the type of object to match
   * @return MetadataInterface object or null if not found
   * @throws RemoteException in error cases
   **/
  public static MetadataInterface getObjectNamed(String objectName, UserContextInterface user, String objectType) throws RemoteException 
  {
		log.debug("< getObjectNamed()");
		String methodName = "getObjectNamed: {0} and {1}";

		List results = null;
		MetadataInterface objectToReturn = null;
		Filter myFilter = new Filter();
		// Retrieve an object from repository.
		myFilter.setType(objectType);
		myFilter.setName(objectName);

		// Add OMR flag 0x200 to the filter's existing flags.
		myFilter.setOMRFlags(0x200
				| myFilter.getOMRFlags());

		// Search and make sure a target was found.
		try {
			// A null context is reported as a RemoteException, which the catch below wraps once
			// more.
			if (user == null) {
				throw new RemoteException("repository_or_user_context_needed.txt");
			}

			// Only a warning in the log; the search still runs and its result is returned.
			if(objectName.endsWith(" Permissions Tree")) 
			{
				log.debug("Trying to find Permission Tree with getObjectNamed method!!!!");
				log.debug("Please use getUserPermissionTree() or getGroupPermissionTree() instead unless you are bootstrapping old format data");
			}
	
			results = MetadataUtil.search(user, myFilter);
			boolean foundTarget = false;
			for (int i = 0; i < results.size(); i++) {
				MetadataInterface thisObject = (MetadataInterface) results.get(i);

				// The search result is narrowed again by a case-insensitive name comparison; the
				// first match wins and null is returned when none match.
				if (thisObject.getName().equalsIgnoreCase(objectName)) 
                {
					objectToReturn = thisObject;
					foundTarget = true;
					break;
				} else {
					log.debug("object_found_that_did_not_match.fmt.txt");
				}
			}
			if (!foundTarget) 
            {

				log.debug("object_name_and_type_not_found.fmt.txt");
			}
        } 
        catch (RemoteException re) 
        {
            log.debug(methodName);
            // The message is the unformatted pattern text; the original exception is kept as the
            // cause.
            throw new RemoteException(methodName, re);
        }

        return objectToReturn;
    }
  
  /**
   * The name of the workspace server
   */
  private static String _theWorkspaceServerName = null;
  
  
  private static  final String getRepos = "<GetRepositories><Repositories/><Flags/><Options/></GetRepositories>";
  private static  final String longTemplate = "<Templates>" +
                                              "<ServerContext ClassIdentifier=\"\">" +
                                              "</ServerContext>" +
                                              "</Templates>";
  private static  final int flags = 0x00000106;
  private static  final String queryFront = "<Templates>" +
                                            "<LogicalServer Name=\"\" ClassIdentifier=\""; 
  private static  final String queryBack =  "\"/>" +
                                            "</Templates>";
  private static  final String searchFront = "<XMLSELECT search=\"*[UsedByComponents/*[@Id='";
  private static  final String searchBack = "']]\"/>";
  
  /**
   * Get the metadata name of the workspace server that is associated with the
   * server context configured as criskm.server.context.name.
   * @param userContext the user context
   * @param userName
   * @param password
   * @return the cached or newly looked up logical workspace server name
   * @throws Exception
   */
  private static String getWorkspaceServerMetadataName(UserContextInterface userContext,
  												   	  String userName,
  												   	  String password) throws Exception
  {
	// Cached in a static after the first successful lookup, so later changes to
	// criskm.server.context.name are not seen until the class is reloaded.
	if (_theWorkspaceServerName != null) {
		return _theWorkspaceServerName;
	}
	String serverContextName = Config.get("criskm.server.context.name");
	String pooledOption = "n";
	// With pooledOption fixed at "n", pooled is false and the non-pooled LOGICAL_WORKSPACE_CLSID
	// is the class ID searched for.
	boolean pooled = "y".equalsIgnoreCase(pooledOption) || "true".equalsIgnoreCase(pooledOption);
	LogicalServerInterface logicalServer = 
		getLogicalServer(userContext, serverContextName, pooled);
	if (logicalServer != null) {
		_theWorkspaceServerName = logicalServer.getName();
	}
	return _theWorkspaceServerName;
  }

  private static ServerContextInterface getServerContext(
		  UserContextInterface userContext, String serverContextName ) throws Exception {
	    IdentityInterface person = userContext.getPerson();
	    RepositoryInterface repository = person.getRepository();
	    Filter filter = new Filter();
	    FilterComponent fc1 = new FilterComponent("Name", 0, serverContextName);
	    filter.setFilterComponent(fc1);
	    filter.setType("ServerContext");
	    List serverContexts = repository.search(filter);
	    // No match throws; with several matches the first one returned by the search is used.
	    if ( serverContexts.size() < 1 )
	    	throw new Exception( "ServerContext " + serverContextName + " not found.");
	    return (ServerContextInterface) serverContexts.get( 0 );
  }
  
  private static LogicalServerInterface getLogicalServer(ServerContextInterface serverContext, boolean pooled) throws Exception {
	    String classIdToLookFor  = null;
	    if (pooled) {
	      classIdToLookFor = POOLED_WORKSPACE_CLSID;
	    } else {
	      classIdToLookFor = LOGICAL_WORKSPACE_CLSID;
	    }

	    List servers = serverContext.getServers();
	    ServerInterface server;
	    LogicalServerInterface logicalServer;
	    String currClassId = null;
	    for (Object o : servers) {
	      // The cast runs before the instanceof test, so every entry of getServers() must be a
	      // ServerInterface or a ClassCastException is thrown.
	      server = (ServerInterface) o;
	      if (o instanceof LogicalServerInterface) {
	        logicalServer = (LogicalServerInterface) o;

	        currClassId = logicalServer.getClassIdentifier();

	        // Case-sensitive comparison, so the class identifier in metadata must match the
	        // constant's case exactly; the first matching server is returned.
	        if (classIdToLookFor.equals(currClassId)) {
	          return logicalServer;
	        }
	      }
	    }
	    throw new Exception( "Logical server not found");

  }
  
  private static LogicalServerInterface getLogicalServer(
		  UserContextInterface userContext, String serverContextName, boolean pooled) throws Exception {
	    ServerContextInterface serverContext = 
	    	getServerContext( userContext, serverContextName );
	    return getLogicalServer( serverContext, pooled );
  }

  
  private static String composeTemplate(String serverContextID, String classID) {
	    // calculate required length for the buffer to hold the template and allocate
	    int bufLen;
	    // Capacity is summed up front so the buffer never grows. The result is searchFront +
	    // serverContextID + searchBack followed by queryFront + classID + queryBack.
	    bufLen = searchFront.length() + serverContextID.length() + searchBack.length();
	    bufLen += queryFront.length() + classID.length() + queryBack.length();
	    StringBuffer buf = new StringBuffer(bufLen);

	    buf.append(searchFront).append(serverContextID).append(searchBack);
	    buf.append(queryFront).append(classID).append(queryBack);

	    String template = buf.toString();
	    return template;
  }

  /**
   * Metadata class Identifier for logical pooled workspace servers.
   */
  private static final String POOLED_WORKSPACE_CLSID = "620963ee-32bf-4128-bf5f-4b0df8ff90eb";
  
  /**
   * Metadata class identifier for logical workspace server.
   */
  private static final String LOGICAL_WORKSPACE_CLSID = "440196D4-90F0-11D0-9F41-00A024BB830C";

}
