package com.ralnoro.ets.creditrisk.service.impl;

import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.dao.ApplicationDAO;
import com.ralnoro.ets.creditrisk.helper.ApplicationServiceFacade;
import com.ralnoro.ets.creditrisk.helper.RegulatoryRiskSession;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnectionFactory;
import com.ralnoro.ets.creditrisk.service.IOMFileService;
import com.ralnoro.ets.creditrisk.util.MetadataAccessUtil;
import com.ralnoro.servlet.tbeans.models.TreeNode;
import com.ralnoro.svcs.streaming.client.BinaryStreamServiceInterface;
import com.ralnoro.svcs.streaming.client.types.ReadBytes;
import com.ralnoro.svcs.streaming.client.types.ReadBytesResponse;
import com.ralnoro.svcs.streaming.client.types.StreamOpenModeType;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.FilerefServiceInterface;
import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;
import com.ralnoro.svcs.workspace.client.IllegalArgumentExceptionHolder;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.AssignFileref;
import com.ralnoro.svcs.workspace.client.types.AssignLibrefType;
import com.ralnoro.svcs.workspace.client.types.DeassignLibrefType;
import com.ralnoro.svcs.workspace.client.types.FileOutputControlType;
import com.ralnoro.svcs.workspace.client.types.FilesInPathType;
import com.ralnoro.svcs.workspace.client.types.ListFilesResponse;
import com.ralnoro.svcs.workspace.client.types.SASFile;
import com.ralnoro.svcs.workspace.client.types.SplitName;
import com.ralnoro.svcs.workspace.client.types.SplitNameResponse;
import com.ralnoro.svcs.workspace.client.types.TypeCategoriesType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Service for browsing and testing files and directories on a workspace server, for assigning
 * librefs and filerefs, and for reading a fileref's bytes. Library names given out per path are
 * kept in maps stored in the regulatory-risk session, with separate keys for master and user mode.
 */
public class IOMFileServiceImpl implements IOMFileService {

	static Logger log = Logger.getLogger(IOMFileServiceImpl.class);
	
	/** 
	 * DAO interface which will be   
	 * used  in this service implementation
	 */
    private ApplicationDAO applicationDAO;
    
     /**
	 * representing  the interface for workspace 
	 * connection factory which will be used to 
	 * obtain the workspace connection on which 
	 * all the operations will be performed in this service.
	 */
	private WorkspaceConnectionFactory workspaceConnectionFactory;
	
	/**
	 * this is the service facade which provides various 
	 * information which are dependent on application mode i.e 
	 * master or user.
	 */
	private ApplicationServiceFacade applicationServiceFacade;
	
	/**
	 * representing  the regulatory-risk-session 
	 * which will be used in this service implementation 
	 * for various operations.
	 */
	private RegulatoryRiskSession regulatoryRiskSession;
	
	/**
     * @param workspaceConnectionFactory
     */
    public void setWorkspaceConnectionFactory(
        WorkspaceConnectionFactory workspaceConnectionFactory) {
        this.workspaceConnectionFactory = workspaceConnectionFactory;
    }
    
	
	/**
	 * @param applicationDAO
	 */
	public void setApplicationDAO(ApplicationDAO applicationDAO){
		this.applicationDAO = applicationDAO;
	}
	
	/**
	 * @param applicationServiceFacade
	 */
	public void setApplicationServiceFacade(
	    ApplicationServiceFacade applicationServiceFacade) {
	    this.applicationServiceFacade = applicationServiceFacade;
	}
	
	/**
	 * @param regulatoryRiskSession
	 */
	public void setRegulatoryRiskSession(
	    RegulatoryRiskSession regulatoryRiskSession) {
	    this.regulatoryRiskSession = regulatoryRiskSession;
	}

	/**
	 * This method checks if the directory is empty or not.
	 * 
	 * @param absolutePath The path to the directory in consideration.
	 * 
	 * @return true If the directory is considered empty else false.
	 */
	@Override
	public boolean isDirectoryEmpty(String absolutePath,
	    String[] fileExt, String[] excludeDirsList) throws Exception {
	    return applicationDAO.isDirectoryEmpty(absolutePath, fileExt, excludeDirsList);
	}

	/**
	 * This returns path for perm library name. 
	 */
	@Override
	public String getPathForPermLibName(String libName) throws Exception {
		return applicationDAO.getPathForPermLibName(libName);
	}
	
	  /**
     * This returns path for perm library name using the given workspace. 
     */
    @Override
    public String getPathForPermLibName(String libName, WorkspaceServiceInterface workspace) throws Exception {
        return applicationDAO.getPathForPermLibName(libName, workspace);
    }
   
	/**
	 * This returns Lib Name associated with the path. If path is not already 
	 * associated with any lib name then it creates a new lib name which is not used in this session.
	 */
	@Override
	public String getDynLibNameForPath(String path) throws Exception{
	    log.debug("IOMFileServiceImpl.getDynLibNameForPath(path)..START with [path=" + path + "]");
	    String returnedDynamicLibName = null;
        
        // The map is created if absent, so the containsKey test never sees null.
        Map libMap = getPathsForCurrentDynLibNames(true);
        if(libMap.containsKey(path)){            
            returnedDynamicLibName = (String) libMap.get(path);
            log.debug("IOMFileServiceImpl.getDynLibNameForPath(path libname = "
                            + returnedDynamicLibName);
        } else {            
            log.debug("IOMFileServiceImpl.getDynLibNameForPath(path libname for path "
                    				+ path + " not assigned so assigning new");
            // Only a path with no current name reaches this branch. Paths are compared as exact
            // strings, so differently spelled forms of the same directory get separate names.
            returnedDynamicLibName = setPathForNewDynLibName(path);
        }
        
        log.debug("--IOMFileServiceImpl.getDynLibNameForPath for path=" + path + "..retuned with" + returnedDynamicLibName);
	     
	    return returnedDynamicLibName;
	}
	
	
	 /**
     * Retuns Map of currently used libnames and path map values for user under session.
     * @return Map of libnames and path
     */
     private Map getPathsForCurrentDynLibNames(boolean create) throws Exception
     {    
          log.debug("IOMFileServiceImpl.getPathsForCurrentDynLibNames() START");
          String key = null;
          // The mode picks the session key, so master and user names are kept apart and each mode
          // can reuse its own numbering.
          boolean masterMode = applicationServiceFacade.getApplicationManager().isMasterMode();
          
          if(masterMode){
              key = "_sas_AssignedDynLibNames_master";
          }else{
              key = "_sas_AssignedDynLibNames_user";
          }
          
          log.debug("IOMFileServiceImpl.getPathsForCurrentDynLibNames(b)..key=" + key);
  
          Map libMap = (Map) regulatoryRiskSession.getAttribute(key);
          
          // With create false a missing map comes back as null, so callers passing false must
          // handle null.
          if ((libMap == null) && create)
          {
              //because the key does not exist. so we got to create
              //map and put it in session
               libMap = new HashMap();
               regulatoryRiskSession.put(key, libMap);
          }
          log.debug("IOMFileServiceImpl.getPathsForCurrentDynLibNames() END");
          return libMap;
     }
     
     
     /**
      * returns currently assigned library lib name or if not assigned gets a new one.
      * @param path
      * @return assigned current Lib name
      * @throws Exception
      */
     private String setPathForNewDynLibName(String path)throws Exception
     {
         log.debug("IOMFileServiceImpl.setPathForNewDynLibName()...START with path=" + path);
         String libname = null;
         HttpSession session =  regulatoryRiskSession.getSession();
         
         // Both maps are created on first use, so neither lookup below can return null. The maps
         // of names not yet assigned are checked before the current ones.
         Map libMapNew = getPathsForNewDynLibNames(true);
         Map libMapCurrent = getPathsForCurrentDynLibNames(true);
         
         
         if(libMapNew.containsKey(path) ){   
             libname = (String) libMapNew.get(path);
             log.debug("libname = " + libname); 
         }else if(libMapCurrent.containsKey(path)){            
             libname = (String) libMapCurrent.get(path);
             log.debug("libname = " + libname);
         }else{
             // A new name is CRSK followed by the combined size of both maps. For example, 2
             // current entries and 1 new entry give CRSK3. A path already in either map never
             // reaches this branch, so it keeps its earlier name.
             libname = "CRSK"+Integer.toString(libMapCurrent.size() + libMapNew.size());
        	 log.debug("libname = " + libname + "; path = " + path);
             libMapNew.put(path, libname);
         }
        
         if(regulatoryRiskSession != null){
         	// The name-to-path entry is stored whether or not the assignment below succeeds.
         	regulatoryRiskSession.put(libname, path);
         }else{
     		log.error(" regulatoryRiskSession is null in IOMFileServiceImpl.setPathForNewDynLibName()..currLibNameStr=" +libname + ", currLibPathStr=" + path);
     	}
         
         //assign the library and remember it in the session's assigned map
         boolean assigned = applicationDAO.assignLibRef(libname, path);
         // The entry is recorded only after a successful assignment of a non-null path. The map is
         // keyed by path, with the library name as the value.
         if(assigned && path != null){
             // The session must hold wizUserOptsUserMode as a Boolean here, because unboxing a
             // missing attribute throws NullPointerException.
             Boolean masterMode = (Boolean)session.getAttribute("wizUserOptsUserMode");
             String userMode = masterMode.booleanValue()? "master":"users";
             // This builds either _sas_AssignedDynLibNames_master or
             // _sas_AssignedDynLibNames_users.
             String key = "_sas_AssignedDynLibNames_" + userMode;
             Map assignedLibkeyMap = (Map)session.getAttribute(key);
             if(assignedLibkeyMap == null){
                 assignedLibkeyMap = new HashMap();
                 session.setAttribute(key, assignedLibkeyMap);
             }
             assignedLibkeyMap.put(path, libname);
         }
         return libname;
     }
     
     /**
      * Retuns Map of new, not yet assigned libnames and path map values for user under session.
      * @return Map of libnames and path
      */
      private Map getPathsForNewDynLibNames(boolean create)throws Exception
      {
           log.debug("IOMFileServiceImpl.getPathsForNewDynLibNames() START");
           String key = null;
           if(applicationServiceFacade.getApplicationManager().isMasterMode()){
         	  key = "_sas_UnAssignedLibNames_master";
           }else{
         	  key = "_sas_UnAssignedLibNames_user";
           }
           Map libMap = (Map) regulatoryRiskSession.getAttribute(key);
           if ((libMap == null) && create)
           {
                libMap = new HashMap();
                regulatoryRiskSession.put(key, libMap);
           }
           log.debug("IOMFileServiceImpl.getPathsForNewDynLibNames() END");
           return libMap;
      }
      
      @Override
      public boolean assignLibRef(String libName, String path, DataServiceInterface dataService) throws Exception{
      	// Delegates with the flag set to true.
      	return assignLibRef( libName,  path,  dataService, true);
      }
      
      /**
       * @param currLibPathStr 
       * @param currLibNameStr 
       * @param dataService
       * @param addToListOfAssignedRefs the arg decides if we should add this library reference to assiged map in session or no.
       * @return assigned
       * @throws Exception
       */
	   private boolean assignLibRef(String currLibNameStr, String currLibPathStr, DataServiceInterface dataService, boolean addToListOfAssignedRefs)throws Exception{
		  log.debug("IOMFileServieImpl.assignLibRef()...START [currLibNameStr=" + currLibNameStr + ", currLibPathStr=" + currLibPathStr + ", addToListOfAssignedRefs=" +String.valueOf( addToListOfAssignedRefs)+"]");

		  boolean assigned = false;
		   try{
			  DeassignLibrefType deAssignLibrefType  ;
        // Any existing assignment of this name is removed first. A failure here, for example when
        // the name was not yet assigned, is only logged so that the assignment below still runs.
        try {
            deAssignLibrefType = new DeassignLibrefType();
            deAssignLibrefType.setLibrefName(currLibNameStr);
            dataService.deassignLibref(deAssignLibrefType);
        } catch (Exception e) {
            log.warn("During deassigning library....." + e.getMessage());                
        }
			    
			    AssignLibrefType assignLibrefType = new AssignLibrefType();
			    assignLibrefType.setLibrefName(currLibNameStr);
			    assignLibrefType.setPath(currLibPathStr);
			   
				dataService.assignLibref(assignLibrefType);
				
				// This is reached only if assignLibref returned without throwing.
				assigned = true;
				if(regulatoryRiskSession != null){
					regulatoryRiskSession.put(currLibNameStr, currLibPathStr);
				}else{
					log.error(" regulatoryRiskSession is null in IOMFileServiceImpl.assignLibRef()..currLibNameStr=" +currLibNameStr + ", currLibPathStr=" + currLibPathStr);
				}
				
			  	log.debug("IOMFileServiceImpl.assignLibRef()..Successfully for libref=" + currLibNameStr);
		   }catch(Exception e){
			   log.error( "IOMFileServiceImpl.assignLibRef(currLibNameStr, currLibPathStr, dataService, addToListOfAssignedRefs).." + e.getMessage());	   
		   }
		   log.debug("IOMFileServiceImpl.assignLibRef() END lib=" + currLibNameStr + " to path ="+ currLibPathStr + " assigned =" + String.valueOf(assigned) );
		   return assigned;
	   } 
    
    public void closeWorkspaceConnection(WorkspaceConnection conn) {
        // now clean up
        if (conn != null) {
            conn.close();
            conn = null;
        }
    }
    
	/**
	 * This returns the directory listing for the given path.
	 * 
	 * @param absolutePath The absolute path of the directory for which listing needs to be asked for.
	 * 
	 * @param fileExt Extenstion of files for which listing is expected in the output.
	 * 
	 * @param excludeDirs The array of strings containing the directories which need to excluded from the folder listing
	 * 
	 * @return The root node containing the directory listing, or null if the listing failed
	 */
	@Override
	public TreeNode getDirectoryListing(String absolutePath,
	    String[] fileExt, String[] excludeDirs, 
	    String[] excludeFilesPrefixList, boolean includeEmptyDirs) 
    throws Exception {
	    log.debug("IOMFileServiceImpl.getDirectoryListing(absolutePath, fileExt, excludeDirs, excludeFilesPrefixList, includeEmptyDirs)..Start with [absolutePath="+absolutePath+"], fileExt="+fileExt+", excludeDirs="+ excludeDirs+", excludeFilesPrefixList="+excludeFilesPrefixList+", includeEmptyDirs=" + String.valueOf(includeEmptyDirs));
	    
	    WorkspaceConnection workspaceConnection = null; 
	    TreeNode resultTree = null;
	    
	    try{
	        // A fresh connection is opened for each listing and closed in finally, even after an
	        // error.
	        workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
	        FileServiceInterface fs = workspaceConnection.getWorksapceService().getFileService();
	        
	        resultTree = getDirectoryListing(fs, absolutePath, fileExt, excludeDirs, excludeFilesPrefixList, includeEmptyDirs);
	        
	    }catch(Exception e){
	        // Errors are logged, not rethrown, so the caller sees null for a failed listing.
	        log.error("IOMFileServiceImpl.getDirectoryListing() exception message=" + e.getMessage());
	    }finally{
	        closeWorkspaceConnection( workspaceConnection );
	    }
	    log.debug("IOMFileServiceImpl.getDirectoryListing() END resultTree="+resultTree); 
		return resultTree;
			    
	}
	
	/** 
	 * This returns the directory listing for a given root path 
	 * with provided workspace and file service.
	 *  
	 * @param absolutePath The root path of the directory for which 
	 * listing has to be returned.
	 * @param fileExt X extension of the files for which  only the  
	 * listing has to be returned.
	 *  
	 * @return Directory listing 
	 * 
	 * @throws Exception 
	 */
	@Override
	public TreeNode getDirectoryListing(FileServiceInterface fs,
	    String absolutePath, String[] fileExt, 
	    String[] excludeDirsList, 
	    String[] excludeFilesPrefixList,boolean includeEmptyDirs)
	throws Exception {
	    log.debug("IOMFileServiceImpl.getDirectoryListing(fs, absolutePath, fileExt, excludeDirsList, excludeFilesPrefixList, includeEmptyDirs)..START with [absolutePath="+absolutePath+"], fileExt="+fileExt );
	    SplitName name = new SplitName();
	    name.setPath(absolutePath);
	    SplitNameResponse splitNameResponse = fs.splitName(name);
	    String shortName = splitNameResponse.getShortName();
	    
	    TreeNode resultTree = null;
	    
	    // The root node takes only the last path element, as split by the file service.
	    resultTree= new TreeNode(null, shortName , null);
	    
	    List<String> filesOut = new ArrayList<String>();
	    List<String> dirsOut = new ArrayList<String>();
	    
	    listFilesAndDirectories(fs, absolutePath, filesOut, dirsOut);
	    
	    String fileName = null;
	    TreeNode fileNode = null;
	    Iterator<String> filesIter = filesOut.iterator();
	    while(filesIter.hasNext()){
	        fileName =  filesIter.next();
	        log.debug("com.ralnoro.ets.creditrisk.IomFileService.getDirectoryListing()..fileName=" + fileName);
	        // A file is shown only if it ends with a listed extension and starts with none of the
	        // excluded prefixes. With a null or empty extension list, no file is ever added.
	        if(isInExtList(fileName, fileExt) && isNotInExcludeFilesList(fileName, excludeFilesPrefixList )){
	            log.debug("com.ralnoro.ets.creditrisk.IomFileService.getDirectoryListing() since this file is In ExtList and not in excludedflieList so adding it in resultTree TreeNod..");
	            fileNode = new TreeNode(null, fileName,null);
	            resultTree.add(fileNode);
	        }
	    }
	    
	    String dirName = null;
	    TreeNode dirNode =  null;
	    Iterator<String> dirsIter = dirsOut.iterator();
	    // Child paths are joined with the configured separator, so it must match the server's path
	    // syntax.
	    String pathSep = MetadataAccessUtil.getMetaDataProperty("criskm.lib.pathsep");
	    
	    while(dirsIter.hasNext()){
	        dirName =  dirsIter.next();
	        log.debug("com.ralnoro.ets.creditrisk.IomFileService.getDirectoryListing() dir name "+ dirName);
	        // This entry is a directory, so recursively go into it
	        dirNode =  getDirectoryListing(fs, absolutePath+pathSep+dirName, fileExt,excludeDirsList,excludeFilesPrefixList, includeEmptyDirs);
	        // A child is a leaf when it kept no matching files and no kept subdirectories.
	        if(dirNode.isLeaf()){
	            //No file with pre-defined ext is found in this directory or its sub-directories till leaf of this tree
	            log.debug("com.ralnoro.ets.creditrisk.IomFileService.getDirectoryListing(this directory is Leaf)..");
	            if(includeEmptyDirs && !this.isInExcludeDirsList(dirName, excludeDirsList)){
	                //which means user wants to include these empty directories also so lets add them as leaf
	                //in the result tree nodes so that we have hierarchy maintained but at the same time we also
	                //come to know that some of these directories are leaf
	                TreeNode dummyNode = new TreeNode("_BLANK_", "_BLANK_", null);
	                dirNode.add(dummyNode);
	                resultTree.add(dirNode);
	            }
	        }else{
	            //lets see if this directory  need to be excluded from showing or no
	            if(!this.isInExcludeDirsList(dirName, excludeDirsList)){
	                resultTree.add(dirNode);
	            }
	        }
	    }
	    
	    log.debug("com.ralnoro.ets.creditrisk.IomFileService.getDirectoryListing()...END with resultTree=" + resultTree);
	    return resultTree;
	}
	
	/**
	 * checks if file is there in excluded list or not
	 * @param fileName
	 * @param excludeFilesPrefixList
	 * @return true if the file name starts with none of the excluded prefixes
	 */
	private boolean isNotInExcludeFilesList(String fileName, String[] excludeFilesPrefixList) {
		boolean notPresentInExcludedList = true;
		// A null or empty prefix list excludes nothing. An empty string in the list matches every
		// name, because startsWith("") is always true.
		if(excludeFilesPrefixList != null && excludeFilesPrefixList.length > 0){
			for(String excludeFilePrefix : excludeFilesPrefixList){
				if(fileName.startsWith(excludeFilePrefix)){
					//lets come out since if even one matches needs to be excluded from result
					notPresentInExcludedList = false;
					break;
				}
			}
		}else{
			log.debug("com.ralnoro.ets.creditrisk.IomFileService.isNotInExcludeFilesList()..Since exclusionFilesPrefixList is blank so returning true");
		}
		return notPresentInExcludedList;
	}

	/**
	 * Check if the provided dir is there in exclude dirs list.
	 * then return true else false.
	 *  
	 * @param strDir
	 * @param excludeDirs
	 * @return
	 */
	private boolean isInExcludeDirsList(String strDir,
	    String[] excludeDirs) {
		boolean retVal = false;
		
		// A null list counts as empty. Matching is exact and case-sensitive on the bare directory
		// name.
		int length = (excludeDirs != null)?excludeDirs.length:0;
		for (int i = 0; i < length; i++) {
			if (strDir.equals(excludeDirs[i])) {
				retVal = true;
			}
		}
		return retVal;
	}
	
	
	/**
	 * This lists the files and directories found 
	 * under a given root path  
	 * @param fileService
	 * @param absolutePath
	 * @param filesOut
	 * @param dirsOut
	 * @throws Exception
	 */
	public void listFilesAndDirectories(FileServiceInterface fileService, String absolutePath, List<String> filesOut, List<String> dirsOut ) throws Exception{
		log.debug("IOMFileServiceImpl.listFilesAndDirectories(fileService, absolutePath, filesOut, dirsOut)..with [absolutePath="+ absolutePath+ "]START");
		
		/*
		 * List of all files and directories returned in listOfFilesFound variable
		 */
		FilesInPathType filePath = new FilesInPathType();
		List<SASFile> listOfFilesFound = null;
		filePath.setPath(absolutePath);
		
		// Create file output control
		FileOutputControlType fileOutputControlType = new FileOutputControlType();
		filePath.setOutputOptions(fileOutputControlType);
		// Type categories must be requested, because the split below depends on getTypeCategory.
		fileOutputControlType.setNames(true);
		fileOutputControlType.setTypeCategories(true);
		fileOutputControlType.setTypeNames(true);
		
		filePath.setOutputOptions(fileOutputControlType);
		
		ListFilesResponse filesPresent = fileService.listFilesInPath(filePath);
		listOfFilesFound = filesPresent.getFiles();
		
		
		// Only direct children are listed. Results are appended to the caller's lists, which are
		// never cleared, and a null or empty listing leaves them unchanged.
		if ((listOfFilesFound != null) && (listOfFilesFound.size() > 0)) {   
			for (SASFile file : listOfFilesFound){
				if (file.getTypeCategory().equals(TypeCategoriesType.TYPE_CATEGORY_DIRECTORY)) {
					dirsOut.add(file.getFileName());
				}else{
					filesOut.add(file.getFileName());
				}
			}
		}

	}
	
	/**
	 * Checks whether the file name ends with one of the given extensions.
	 * 
	 * @param strFile
	 * @param fileExt
	 * @return true if the file name ends with one of the extensions, false if none matches or no extension is given
	 */
	private static boolean isInExtList(String strFile, String[] fileExt) {
	    log.debug("IOMFileServiceImpl.isInExtList(strFile, fileExt)..START with strFile=" + strFile);
	    boolean retVal = false;
	    // Matching is a case-sensitive suffix test, so ".csv" does not match "DATA.CSV". A null or
	    // empty list matches nothing.
	    if( fileExt != null && fileExt.length !=0){
	        for (int i = 0; i < fileExt.length; i++) {
	            if (strFile.endsWith(fileExt[i])) {
	                retVal = true;
	                break;
	            }
	        }
	    }else{
	        log.debug("IOMFileServiceImpl.isInExtList(strFile, fileExt)..fileExt is either null or with 0 list/size.");
	        retVal = false;
	    }
	    log.debug("IOMFileServiceImpl.isInExtList(strFile, fileExt)..returning with [retVal="+retVal+"]");
		return retVal;
	}
	/**
	 * This checks if the directory is empty or not.
	 * The directory is not empty if it contains a directory that is not in the exclude list
	 * or a file with one of the given extensions.
	 * 
	 * @param fileExt 
     * @param excludeDirsList 
	 * @param absolutePath The path to the directory in consideration.
	 * @return true If the directory is considered empty else false.
	 */
	@Override
	public boolean isDirectoryEmpty(FileServiceInterface fileService,String absolutePath, String[] fileExt, String[] excludeDirsList) throws Exception {
		boolean directoryEmpty = true;
		log.debug("IOMFileServiceImpl.isDirectoryEmpty()...with [absolutePath=" + absolutePath+", fileExt="+fileExt+ "]START");
		
		/*
		 * List of all files and directories returned in listOfFilesFound variable
		 */
		FilesInPathType filePath = new FilesInPathType();
		List<SASFile> listOfFilesFound = null;
		filePath.setPath(absolutePath);
		
		// Set file output control
		FileOutputControlType fileOutputControlType = new FileOutputControlType();
		filePath.setOutputOptions(fileOutputControlType);
		fileOutputControlType.setNames(true);
		fileOutputControlType.setTypeCategories(true);
		fileOutputControlType.setTypeNames(true);
		
		filePath.setOutputOptions(fileOutputControlType);
		
		ListFilesResponse filesPresent = fileService.listFilesInPath(filePath);
		listOfFilesFound = filesPresent.getFiles();
		
		// A null or empty listing means the directory is reported empty.
		if ((listOfFilesFound != null) && (listOfFilesFound.size() > 0)) {   
			boolean tmpEmpty = true;
			Iterator<SASFile> sasFileItor = listOfFilesFound.iterator();
			// The scan stops at the first entry that makes the directory non-empty.
			while(sasFileItor.hasNext() && tmpEmpty){
				SASFile currentfile = sasFileItor.next();
				log.debug("IOMFileServiceImpl.isDirectoryEmpty()..currentfile.getFileName()=" + currentfile.getFileName());
				log.debug("IOMFileServiceImpl.isDirectoryEmpty()..currentfile.getTypeCategory()=" + currentfile.getTypeCategory() );
				// Subdirectories are not inspected. A non-excluded subdirectory counts as content
				// even if it holds nothing itself.
				if(TypeCategoriesType.TYPE_CATEGORY_DIRECTORY.equals(currentfile.getTypeCategory())){
					//since this is directory so lets check if in exclude list or not
					if(!isInExcludeDirsList(currentfile.getFileName(),excludeDirsList)){
						//so lets say we found something good then it's not blank
						tmpEmpty = false;
					}
				}else if(isInExtList(currentfile.getFileName(),fileExt)){
					//ok this is file lets check if it has ext of interest
					tmpEmpty = false;
				}
			}
			directoryEmpty = tmpEmpty;
		}
		log.debug("IOMFileServiceImpl.isDirectoryEmpty()...END with  directoryEmpty ="+String.valueOf(directoryEmpty));
		return directoryEmpty;
	}
	
	/**
	 * This function checks whether the directory exists at the provided  
	 * absolute path or not.
	 * 
	 * @param absolutePath the absolutePath 
     *
	 * @return true if directory exists   
	 * 
	 * @throws Exception if anything goes wrong.
	 */
	@Override
	public boolean directoryExists(FileServiceInterface fs, String absolutePath) throws Exception {
		boolean directoryExists = false;
		
		log.debug("IOMFileServiceImpl.directoryExists()...START");
		String fileSep = null;
		// The platform separator is used if it appears anywhere in the path. Otherwise the
		// configured one is used.
		if ( absolutePath.lastIndexOf( File.separator ) > -1 ) {
			fileSep = File.separator;
		} else {
			fileSep = Config.get("criskm.lib.pathsep");
		}
		
		log.debug("using file separator " + fileSep);
		
		int lastSepIndex = absolutePath.lastIndexOf( fileSep );
	
		log.debug("File separator occurs at index " + lastSepIndex + " in " + absolutePath);
		
		if ( lastSepIndex == -1 ) {
			log.warn("No path separator found in " + absolutePath);
		}
		
		// The path is split at the last separator. For example, "/data/proj" gives the parent
		// "/data" and the child "proj".
		String parent = absolutePath.substring(0, lastSepIndex);
		log.debug("Parent path is " + parent);
		
		String dir = absolutePath.substring( lastSepIndex+1, absolutePath.length() );
		log.debug("Child dir path is " + dir);
		
		// Existence is tested by listing the parent and looking for the child name there.
		directoryExists = IOMFileServiceImpl.directoryExists(fs, parent, dir);
		log.debug("IOMFileServiceImpl.directoryExists()...END");
		
		return directoryExists;
	}

	/** 
	 * This function checks whether the directory exists at the provided 
	 * absolute path or not. 
	 * 
	 * @param fileService File service interface  
	 * @param absolutePath the absolutePath 
	 * @param dirName the directory name
	 *
	 * @return true if directory exists   
	 *  
	 * @throws Exception
	 */
	public static boolean directoryExists(FileServiceInterface fileService, String absolutePath, String dirName) throws Exception{
		log.debug("IOMFileServiceImpl.directoryExists()..with [absolutePath="+ absolutePath+ ", dirName="+dirName+ "]START");
		boolean directoryPresent = false;
		
		/*
		 * List of all files and directories returned in listOfFilesFound variable
		 */
		FilesInPathType filePath = new FilesInPathType();
		List<SASFile> listOfFilesFound = null;
		filePath.setPath(absolutePath);
		
		FileOutputControlType fileOutputControlType = new FileOutputControlType();
		filePath.setOutputOptions(fileOutputControlType);
		fileOutputControlType.setNames(true);
		fileOutputControlType.setTypeCategories(true);
		fileOutputControlType.setTypeNames(true);
		
		filePath.setOutputOptions(fileOutputControlType);
		
		ListFilesResponse filesPresent = fileService.listFilesInPath(filePath);
		// A null response is treated as no entries, so the result is false.
		listOfFilesFound = (filesPresent != null)? filesPresent.getFiles():null;
		
		if ((listOfFilesFound != null) && (listOfFilesFound.size() > 0)) {   
			for (SASFile file : listOfFilesFound){
				// Only directory entries match, and the name comparison ignores case.
				if(file.getTypeCategory().equals(TypeCategoriesType.TYPE_CATEGORY_DIRECTORY) && file.getFileName().equalsIgnoreCase(dirName)){
					directoryPresent = true;
					break;
				}
			}
		}
		
		log.debug("IOMFileServiceImpl.directoryExists()...END with [directoryPresent="+directoryPresent+"]");
		return directoryPresent;
	}
	
	/**
	 * This checkes if the file exists in provided folder.
	 * 
	 * @param fileService
	 * @param usrPrefsDir
	 * @param userPrefsFileName
	 * @return
	 */
	@Override
	public boolean fileExists(FileServiceInterface fileService, String usrPrefsDir, String userPrefsFileName){
	    log.debug("IOMFileServiceImpl.fileExists() [usrPrefsDir=" + usrPrefsDir + ",userPrefsFileName="+userPrefsFileName+"]");
	    boolean filePresent = false;
	    
	    FilesInPathType filePath = new FilesInPathType();
	    List<SASFile> listOfFilesFound = null;
	    filePath.setPath(usrPrefsDir);
	    
	    //set the outputcontrol to filter on only names
	    FileOutputControlType fileOutputControlType = new FileOutputControlType();
	    // Only names are requested, so the match below does not check type. A directory with the
	    // same name also counts as present.
	    fileOutputControlType.setNames(true);
	    filePath.setOutputOptions(fileOutputControlType);
	    
	    //list both the parent path and the path itself
	    ListFilesResponse filesPresentInParent = null;
	    ListFilesResponse filesPresent = null;
	    
	    try {
            // A null file service leaves both responses null, and the result is false.
            filesPresentInParent = (fileService != null)? fileService.listFilesInParentPath(filePath):null;
	        filesPresent = (fileService != null)? fileService.listFilesInPath(filePath):null;
        } catch (GeneralServiceExceptionHolder e) {
            log.error("IomFileService.fileExists() GeneralServiceExceptionHolder=" + e.getMessage());
        } catch (IllegalArgumentExceptionHolder e) {
            log.error("IomFileService.fileExists() IllegalArgumentExceptionHolder=" + e.getMessage());
        }
	    
	    listOfFilesFound = (filesPresent != null)? filesPresent.getFiles():null;
	    
	    // The parent listing is used only when the listing of the path itself gave no list at all.
	    // An empty list from the path is not replaced.
	    if(listOfFilesFound == null){
	        listOfFilesFound = (filesPresentInParent != null )? filesPresentInParent.getFiles():null;
	    }
	    
		boolean isFileNameToBeSearched = ((listOfFilesFound != null) && (listOfFilesFound.size() > 0));
		
		if (isFileNameToBeSearched) {
			for (SASFile file : listOfFilesFound){
				String fName = file.getFileName();
				if (fName != null) {
					// The file name comparison ignores case.
					if (fName.equalsIgnoreCase(userPrefsFileName) ) {
						filePresent = true;
						break;
					}
				}
			}
		}

		log.debug("IOMFileServiceImpl.fileExists()...END with filePresent=" + String.valueOf(filePresent));
		
	    return filePresent;
	}
	
	/**
	 * This function assigns a file reference to the file provided in the absolute 
	 * applicationPath and then returns the assigned file reference.
	 * 
	 * @param fs the file service.
	 * @param fromFileStr the applicationPath of the file to be assigned to file reference.
	 * @param hostOpts the specific host options for the file to be assigned.
	 *                 Sometimes these will be freeform and depend on the access method. 
     *
	 * @return the assigned file reference.
	 * 
	 * @throws Exception
	 */
	@Override
	public FilerefServiceInterface assignFileRef(FileServiceInterface fs,
	    String fromFileStr, String hostOpts) throws Exception{
		//assigning fileref
	    log.debug("IOMFileServiceImpl.assignFileRef()...START fromFileStr="
					+ fromFileStr
					+ ",hostOpts");
		AssignFileref fromFileRef = new AssignFileref();
		fromFileRef.setExternalFile(fromFileStr);
		// The file is always assigned with the DISK access method.
		fromFileRef.setAccessMethodOrDevice("DISK");
		if(hostOpts != null){
		    fromFileRef.setHostOptions(hostOpts);    
		}else{
		    // A null host option is sent as an empty string.
		    fromFileRef.setHostOptions("");
		}
		// An empty requested name is passed instead of a fixed fileref name.
		fromFileRef.setRequestedName("");
		log.debug("IOMFileServiceImpl.assignFileRef()...END");
		
		return fs.assignFileref(fromFileRef);
	}
	
	/**
	 * This function loads the content of the file refrence in forms of 
	 * bytes and returns them as a byte array. 
	 * 
	 * @param fs the file service interface.
	 * @param fileRef the file recreference 
	 * 
	 * @return file contents in binary form.
	 *  
	 * @throws Exception if anything goes wrong
	 */
	@Override
	public byte[] loadBinaryFile(FileServiceInterface fs, FilerefServiceInterface fileRef) throws Exception {
	    log.debug("IOMFileServiceImpl.loadBinaryFile() START");
	    BinaryStreamServiceInterface readStream = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try{
			readStream = fileRef.openBinaryStream(StreamOpenModeType.READ);
			// When no file info is available the size stays 0. The do-while still makes one read
			// and then stops.
			double fileSize = 0;
			if ((fileRef != null) && (fileRef.getFileInfo() != null)) {
				fileSize = fileRef.getFileInfo().getFilesize();
			}
			log.debug("copying dataset... fileSize: " + fileSize);
			long totalCopied = 0;
			long expectedFileSizeTobeCopied = (long) fileSize;
			// The file is read in requests of 25000 bytes. A 60000-byte file takes three reads if
			// each request is filled: 25000, 25000 and then 10000 bytes.
			int bucketSize = 25000;
			byte[] bytes = null;
			if ( readStream != null )
			do {
				ReadBytes readBytes = new ReadBytes();
				readBytes.setRequestedLength(bucketSize);
				ReadBytesResponse readBytesResponse = readStream.readBytes(readBytes);
				bytes = readBytesResponse.getBinaryData();
				// An empty or null chunk ends the loop even before the expected size is reached.
				// This keeps a short stream from looping forever.
				if (bytes == null || bytes.length == 0) {
					break;
				}
				bos.write(bytes);
				totalCopied += bytes.length;
			}while(totalCopied < expectedFileSizeTobeCopied);
		}catch(GeneralServiceExceptionHolder e){
			   log.error("IOMFileServiceImpl.loadBinaryFile() exception message=" + e.getMessage());   
			   // A failure to open the stream leaves readStream null. That error is logged and
			   // swallowed, and the caller gets an empty array. A failure after opening is
			   // rethrown.
			   if (readStream != null) {
				   throw e;
			   }
		}finally{
			if (readStream != null) {
				// The stream is destroyed on every path once it was opened, including after a
				// rethrow.
				readStream.destroy();
			}
			if (bos != null) {
				bos.close();
			}
		}
		log.debug("IOMFileServiceImpl.loadBinaryFile() END bos="+bos);
		return bos.toByteArray();
		
	}
}
