package com.ralnoro.ets.creditrisk;

import com.ralnoro.ets.creditrisk.util.MetadataAccessUtil;
import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IFileInfo;
import com.ralnoro.iom.SAS.IFileInfoHelper;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileServicePackage.ListFilesMode;
import com.ralnoro.iom.SAS.IFileServicePackage.TypeCategory;
import com.ralnoro.iom.SAS.IFileServicePackage.TypeCategorySeqHolder;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.ITextStream;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.DateTimeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.net.util.DateConverter;
import com.ralnoro.servlet.tbeans.models.TreeNode;
import com.ralnoro.svcs.streaming.client.BinaryStreamServiceInterface;
import com.ralnoro.svcs.streaming.client.UnsupportedOperationExceptionHolder;
import com.ralnoro.svcs.streaming.client.types.ReadBytes;
import com.ralnoro.svcs.streaming.client.types.ReadBytesResponse;
import com.ralnoro.svcs.streaming.client.types.StreamOpenModeType;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.FilerefServiceInterface;
import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;
import com.ralnoro.svcs.workspace.client.IllegalArgumentExceptionHolder;
import com.ralnoro.svcs.workspace.client.types.AssignFileref;
import com.ralnoro.svcs.workspace.client.types.FileOutputControlType;
import com.ralnoro.svcs.workspace.client.types.FilesInPathType;
import com.ralnoro.svcs.workspace.client.types.ListFilesResponse;
import com.ralnoro.svcs.workspace.client.types.MakeDirectory;
import com.ralnoro.svcs.workspace.client.types.MakeDirectoryResponse;
import com.ralnoro.svcs.workspace.client.types.SASFile;
import com.ralnoro.svcs.workspace.client.types.SplitName;
import com.ralnoro.svcs.workspace.client.types.SplitNameResponse;
import com.ralnoro.svcs.workspace.client.types.TypeCategoriesType;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.omg.CORBA.StringHolder;

/* *****************************************************************
 
   Java File Access through IOM

   Static utility methods.

***************************************************************** */

public class IomFileService {

  static Logger        log        = Logger.getLogger(IomFileService.class);

  // chunk size used in reading from IDL stubs
  static int _chunkSize = 25000;

  /*
   * Gets a list of folders and files for a given filesystem absolute path.
   * 
   * @param fs
   *          The IOM FileService.
   * @param absolutePath
   *          A reference to the directory whose listing is needed. (e.g
   *          /Folders/CMI/PROD/lib)
   * @param fileExt
   *          Used for filtering returned files. The list of files returned have
   *          extensions in the list of strings provided. (e.g ".sas,.tdf")
   * @param excludeDirsList
   *          Used for filtering in folders whose names are not in the list of
   *          strings. (e.g ",")
   * @param excludeFilesPrefixList
   *          Used for filtering out files which start with one of the
   *          prefixes. (e.g. '.')
   * @param includeEmptyDirs
   *          Indicates whether empty directories are included in the results.
   *
   * @return TreeNode Basic treenode object that is populated with
   *         filtered folders and files.
   *
   * @throws Exception
   * 
   */

  public static TreeNode getDirectoryListing(FileServiceInterface fs, String absolutePath, String[] fileExt,
											String[] excludeDirsList, String[] excludeFilesPrefixList,
											boolean includeEmptyDirs) throws Exception {

    log.debug("IomFileService.getDirectoryListing()...START with [absolutePath=" + absolutePath + "], fileExt=" + fileExt + "");
	// split name to retrieve only the short name
	SplitName name = new SplitName();
	name.setPath(absolutePath);
	 
	SplitNameResponse splitNameResponse = fs.splitName(name);
	String shortName = splitNameResponse.getShortName();

    // instantiate return tree
    TreeNode resultTree = new TreeNode(null, shortName, null);

    // list files and sub directories in this abs path
    ArrayList filesOut = new ArrayList();
    ArrayList dirsOut = new ArrayList();
    listFilesAndDirectories(fs, absolutePath, filesOut, dirsOut);

    // process all files that are found
    String fileName = null;
    TreeNode fileNode = null;
    for (Iterator filesIter = filesOut.iterator(); filesIter.hasNext(); ) {

      // get this file name
      fileName = (String)filesIter.next();

      // if it is in the ext list, add it to result tree
      if (isInExtList(fileName, fileExt) && isNotInExcludeFilesList(fileName, excludeFilesPrefixList)) {

        // create a tree node for this leaf
        fileNode = new TreeNode(null, fileName, null);

        // add this leaf to the result tree
        resultTree.add(fileNode);

      }
    }

    // process all directories that are found
    String dirName = null;
    TreeNode dirNode = null;
    for (Iterator dirsIter = dirsOut.iterator(); dirsIter.hasNext(); ) {

      // get this dir name
      dirName = (String)dirsIter.next();

      // get the path separator
      final String pathSep = MetadataAccessUtil.getMetaDataProperty("criskm.lib.pathsep");

      // now recurse to the child dir
      dirNode = getDirectoryListing(fs, absolutePath + pathSep + dirName, fileExt, excludeDirsList, excludeFilesPrefixList, includeEmptyDirs);

      // if this node is a leaf, then it is an empty dir
      if (dirNode.isLeaf()) {

        // add if include empty flag is set
        if (includeEmptyDirs && !isInExcludeDirsList(dirName, excludeDirsList)) {

          // add a dummy node to be consistent with node that has children
          TreeNode dummyNode = new TreeNode("_BLANK_", "_BLANK_", null);
          dirNode.add(dummyNode);

          // now add this dir to response tree
          resultTree.add(dirNode);
        }
      }
      // add the node only if it is not in the exclude list
      else {

        // add to result tree as long as it is not in the excludes list
        if (!isInExcludeDirsList(dirName, excludeDirsList)) {
          resultTree.add(dirNode);
        }
      }
    }

    log.debug("com.ralnoro.ets.creditrisk.IomFileService.getDirectoryListing()...END");

    return resultTree;
  }

  /**
	 * Overload of getDirectoryListing for the IFileService interface.
	 */
  public static TreeNode getDirectoryListing(IFileService fs, String absolutePath, String[] fileExt,
  String[] excludeDirsList, String[] excludeFilesPrefixList,
  boolean includeEmptyDirs) throws Exception {

	  log.debug("< getDirectoryListing() ");
	  log.debug("absolute path = " + absolutePath);


	  StringHolder shortName = new StringHolder();
	  StringHolder parentName = new StringHolder();
	  fs.SplitName(absolutePath, shortName, parentName);
	  String shortNameStr = shortName.value;

	  // instantiate return tree
	  TreeNode resultTree = new TreeNode(null, shortNameStr, null);

	  // list files and directories in this abs path
	  ArrayList filesOut = new ArrayList();
	  ArrayList dirsOut = new ArrayList();
	  listFilesInDir(fs, absolutePath, filesOut, dirsOut);

	  // process all files that are found
	  String newPath = null;
	  String fileName = null;
	  TreeNode fileNode = null;
	  for (Iterator filesIter = filesOut.iterator(); filesIter.hasNext(); ) {

		  // get this file name
		  fileName = (String)filesIter.next();
		  log.debug("file name " + fileName);

		  // if it is in the ext list, add it to result tree
		  if (isInExtList(fileName, fileExt) && isNotInExcludeFilesList(fileName, excludeFilesPrefixList)) {

			  // create a tree node for this leaf
			  fileNode = new TreeNode(null, fileName, null);

			  // add this leaf to the result tree
			  resultTree.add(fileNode);
		  }
	  }

	  // process all directories that are found
	  String dirName = null;
	  TreeNode dirNode = null;
	  for (Iterator dirsIter = dirsOut.iterator(); dirsIter.hasNext(); ) {

		  // get this dir name
		  dirName = (String)dirsIter.next();

		  // get the path separator
		  final String pathSep = MetadataAccessUtil.getMetaDataProperty("criskm.lib.pathsep");

		  // now recurse to the child dir
		  dirNode = getDirectoryListing(fs, absolutePath + pathSep + dirName, fileExt, excludeDirsList, excludeFilesPrefixList, includeEmptyDirs);

		  // if this node is a leaf, then it is an empty dir
		  if (dirNode.isLeaf()) {

			  // add if flag is set
			  if (includeEmptyDirs && !isInExcludeDirsList(dirName, excludeDirsList)) {

				  // add a dummy node to be consistent with node that has children
				  TreeNode dummyNode = new TreeNode("_BLANK_", "_BLANK_", null);
				  dirNode.add(dummyNode);

				  // now add this dir to response tree
				  resultTree.add(dirNode);
			  }
		  }
		  // add the node only if it is not in the exclude list
		  else {

			  // add to result tree as long as it is not in the excludes list
			  if (!isInExcludeDirsList(dirName, excludeDirsList)) {
				  resultTree.add(dirNode);
			  }
		  }
	  }

	  log.debug("> getDirectoryListing() ");
	  return resultTree;
}

  
  /**
	 * Splits the entries of a directory into file names and directory names
	 * using the FileServiceInterface.
	 */
  public static void listFilesAndDirectories(FileServiceInterface fileService, String absolutePath,
												ArrayList filesOut, ArrayList dirsOut) throws Exception{
	  
	  FilesInPathType filePath = new FilesInPathType();
	
	  List<SASFile> listOfFilesFound = null;
	    
	  	filePath.setPath(absolutePath);
	  
		FileOutputControlType fileOutputControlType = new FileOutputControlType();
		filePath.setOutputOptions(fileOutputControlType);
		// request the names, type categories and type names of the entries
		fileOutputControlType.setNames(true);
		fileOutputControlType.setTypeCategories(true);
		fileOutputControlType.setTypeNames(true);
		filePath.setOutputOptions(fileOutputControlType);

	  //Get a list of files for the selected directory
		ListFilesResponse filesPresent = fileService.listFilesInPath(filePath);  
		listOfFilesFound = (filesPresent != null)?filesPresent.getFiles():null;
		if (null != listOfFilesFound &&  listOfFilesFound.size() > 0) {
			
			for (SASFile file : listOfFilesFound) {
				// Split up the list into directories and files and
				// return them
				if(file.getTypeCategory().equals(TypeCategoriesType.TYPE_CATEGORY_DIRECTORY))
					dirsOut.add(file.getFileName());
				else
					filesOut.add(file.getFileName());
			}
		}
  }
  
/**
 * Splits the entries of a directory into file names and directory names
 * using the IFileService.
 */
public static void listFilesInDir(IFileService fs, String absolutePath,
											ArrayList filesOut, ArrayList dirsOut)
			throws Exception {
	log.debug("< listFilesInDir() ");

	ListFilesMode mode = ListFilesMode.ListFilesModePath;

	// field inclusion mask: request names and type categories
	boolean[] fieldInclusionMask = new boolean[6];
	fieldInclusionMask[0] = true; // field 0 (names)
	fieldInclusionMask[1] = false; // field 1 (typenames)
	fieldInclusionMask[2] = true; // field 2 (typecategories)
	fieldInclusionMask[3] = false; // field 3 (sizes)
	fieldInclusionMask[4] = false; // field 4 (modtimes)
	fieldInclusionMask[5] = false; // field 5 (engines)

	// file info holders for out args
	StringHolder listedPath = new StringHolder();
	StringSeqHolder names = new StringSeqHolder();
	StringSeqHolder typenames = new StringSeqHolder();
	TypeCategorySeqHolder typeCategories = new TypeCategorySeqHolder();
	LongSeqHolder sizes = new LongSeqHolder();
	DateTimeSeqHolder modtimes = new DateTimeSeqHolder();
	StringSeqHolder engines = new StringSeqHolder();

	// synchronize access to the shared file service
	synchronized (fs) {
		fs.ListFiles(absolutePath, mode, fieldInclusionMask, listedPath,
				names, typenames, typeCategories, sizes, modtimes, engines);
	}

	log.debug("listed path = " + listedPath.value);

	// process all files and directories found
	int len = (names.value != null) ? names.value.length : 0;
	for (int i = 0; i < len; i++) {

		// get this name
		String name = names.value[i];
		log.debug("file name = " + name);

		// get this files type category
		TypeCategory typeCategory = typeCategories.value[i];

		// if this is a DIRECTORY (type category 0), put into dirs array
		if (typeCategory.value() == 0) {
			log.debug(name + " is a directory");
			dirsOut.add(name);
		} else {
			filesOut.add(name);
		}
	}

	log.debug("> listFilesInDir() ");
}

  
  /**
	 * Returns true if a directory is empty, using the FileServiceInterface.
	 * Empty means it contains no directories other than excluded ones and
	 * no files with one of the given extensions.
	 */
  public static boolean isDirectoryEmpty(FileServiceInterface fileService, String absolutePath, String[] fileExt, String[] excludeDirsList)
  throws Exception {
	
	  boolean directoryEmpty = true;
	  
	  log.debug("com.ralnoro.ets.creditrisk.IomFileService.isDirectoryEmpty()...with [absolutePath="+absolutePath+", fileExt="+fileExt+"]START");
	  
	  FilesInPathType filePath = new FilesInPathType();
	
	  List<SASFile> listOfFilesFound = null;
	    
	  	filePath.setPath(absolutePath);
	  
		FileOutputControlType fileOutputControlType = new FileOutputControlType();
		filePath.setOutputOptions(fileOutputControlType);
		// request the names, type categories and type names of the entries
		fileOutputControlType.setNames(true);
		fileOutputControlType.setTypeCategories(true);
		fileOutputControlType.setTypeNames(true);
		filePath.setOutputOptions(fileOutputControlType);

	  //Get a list of files for the selected directory
		ListFilesResponse filesPresent = fileService.listFilesInPath(filePath);  
		listOfFilesFound = filesPresent.getFiles();
		if (null != listOfFilesFound &&  listOfFilesFound.size() > 0) {
		
			boolean tmpEmpty = true;
			Iterator<SASFile> sasFileItor = listOfFilesFound.iterator();
			
			/*
			 * Iterate until a non excluded directory or a matching file is found
			 */
			while ( sasFileItor.hasNext() && tmpEmpty) {
				
				SASFile currentfile = sasFileItor.next();
				log.debug("com.ralnoro.ets.creditrisk.IomFileService.isDirectoryEmpty()..currentfile.getFileName()="+currentfile.getFileName());
				log.debug("com.ralnoro.ets.creditrisk.IomFileService.isDirectoryEmpty()..currentfile.getTypeCategory()="+currentfile.getTypeCategory());
				
				/* 
				 * check directories against the exclude list and
				 * files against the extension list
				 */	
				
				if(TypeCategoriesType.TYPE_CATEGORY_DIRECTORY.equals(currentfile.getTypeCategory())){
					
					//if the child is other then the excluded dir then set the flag to false
					if(!isInExcludeDirsList(currentfile.getFileName(), excludeDirsList))					
						tmpEmpty = false;
					
				} else if(isInExtList(currentfile.getFileName(), fileExt)) {
					
					//if the file folder contains file with extension then set the flag to false
					tmpEmpty = false;
				
				}
			}
		
			directoryEmpty = tmpEmpty;
			log.debug("com.ralnoro.ets.creditrisk.IomFileService.isDirectoryEmpty()...END with [tmpEmpty="+String.valueOf(tmpEmpty)+"] while directoryEmpty was"+String.valueOf(directoryEmpty));

		}
		
		return directoryEmpty;
  }

  /**
   * Returns true if a directory is empty. Empty means the folder
   * contains no directories other than excluded ones and no files
   * with one of the given extensions.
   * 
   * @param fs fs
   * @param absolutePath absolutePath
   * @return boolean
   * @throws Exception exception
   */
  public static boolean isDirectoryEmpty(IFileService fs, String absolutePath, String[] fileExt, String[] excludeDirsList)
                                                  throws Exception {
    log.debug("< isDirectoryEmpty() ");

    boolean retVal = false;

    ListFilesMode mode = ListFilesMode.ListFilesModePath;

    // field inclusion mask: request names and type categories
    boolean[] fieldInclusionMask = new boolean[6];
    fieldInclusionMask[0] = true; // field 0 (names)
    fieldInclusionMask[1] = false; // field 1 (typenames)
    fieldInclusionMask[2] = true; // field 2 (typecategories)
    fieldInclusionMask[3] = false; // field 3 (sizes)
    fieldInclusionMask[4] = false; // field 4 (modtimes)
    fieldInclusionMask[5] = false; // field 5 (engines)

    // file info holders for out args
    StringHolder listedPath = new StringHolder();
    StringSeqHolder names = new StringSeqHolder();
    StringSeqHolder typenames = new StringSeqHolder();
    TypeCategorySeqHolder typeCategories = new TypeCategorySeqHolder();
    LongSeqHolder sizes = new LongSeqHolder();
    DateTimeSeqHolder modtimes = new DateTimeSeqHolder();
    StringSeqHolder engines = new StringSeqHolder();

    // synchronize access to the shared file service
    synchronized (fs) {
      fs.ListFiles(absolutePath, mode, fieldInclusionMask, listedPath, names, typenames, 
          typeCategories, sizes, modtimes, engines);
    }

    log.debug("listed path = " + listedPath.value);

    // process all files and directories found
    int len = (names.value != null) ? names.value.length : 0;
    
    if (len == 0) {
    	// no files found so it is by definition an empty dir
    	retVal = true;
    }
    else {
	    boolean tmpEmpty = true;
	    for (int i=0;(i<len) && tmpEmpty;i++) {
	
	      // get this name
	      String name = names.value[i];
	
	      // get this files type category
	      TypeCategory typeCategory = typeCategories.value[i];
	
	      // type category 0 is a DIRECTORY
	      if (typeCategory.value() == 0) {
	        
	          log.debug(name + " is a directory");
	          
	          //if the child is other then the excluded dir then set the flag to false
	          if(!isInExcludeDirsList(name, excludeDirsList))					
	        	  tmpEmpty = false;  
	        
	      } else {
	        log.debug(name + " is a file");
	        // a file with one of the given extensions makes the directory non empty
	        if(isInExtList(name, fileExt)) {
	          tmpEmpty = false;
	        }
	      }
	    }
	    
	    retVal = tmpEmpty;
    }

    if (retVal) {
      log.debug("returning true");
    } else {
      log.debug("returning false");
    }

    log.debug("> isDirectoryEmpty() ");
    return retVal;

  }//isDirectoryEmpty()

  /*
   * Determines if a file exists.
   */
  public static boolean fileExists(IFileService fs, String absolutePath, String fileName)
                                                                 throws Exception {
    log.debug("< fileExists() ");

    boolean retVal = false;

    ListFilesMode mode = ListFilesMode.ListFilesModePath;

    // empty field inclusion mask
    boolean[] fieldInclusionMask = new boolean[0];

    // file info holders for out args
    StringHolder listedPath = new StringHolder();
    StringSeqHolder names = new StringSeqHolder();
    StringSeqHolder typenames = new StringSeqHolder();
    TypeCategorySeqHolder typeCategories = new TypeCategorySeqHolder();
    LongSeqHolder sizes = new LongSeqHolder();
    DateTimeSeqHolder modtimes = new DateTimeSeqHolder();
    StringSeqHolder engines = new StringSeqHolder();

    // synchronize access to the shared file service
    synchronized (fs) {
      fs.ListFiles(absolutePath, mode, fieldInclusionMask, listedPath, names, typenames, 
          typeCategories, sizes, modtimes, engines);
    }
    log.debug("listed path = " + listedPath.value);

    // process all files and directories found
    int len = (names.value != null) ? names.value.length : 0;
    for (int i = 0; (i < len) && !retVal; i++) {

      String currName = names.value[i];

      // if this is the name, we have a match
      if (currName.equals(fileName)) {
        log.debug(currName + " is a match");
        retVal = true;
      }
    }

    log.debug("> fileExists() ");
    return retVal;
  }

  /*
   * Determines if a directory file exists.
   * 
   * @param fs
   * @param absolutePath: e.g. /User/myUserName/ModelRacer
   * 
   */
  public static boolean directoryExists(FileServiceInterface fs, String absolutePath)
                                                           throws Exception {
	  boolean directoryExists = false;
	  
	  log.debug("com.ralnoro.ets.creditrisk.IomFileService.directoryExists()...START");
	  
	  String fileSep = null;
	  // Acquire fileSep character
	  if (absolutePath.lastIndexOf(java.io.File.separator) > -1) {
	      fileSep = java.io.File.separator;
	  }
	  else {
	  	  fileSep = MetadataAccessUtil.getMetaDataProperty("criskm.lib.pathsep");
	  }
	  log.debug("using file separator " + fileSep);
  
	  // Find the last file separator index and split up the absolutePath
	  int lastSepIndex = absolutePath.lastIndexOf(fileSep);
	  log.debug("File separator occurs at index " + lastSepIndex + " in " + absolutePath);
	  if(lastSepIndex == -1) {
	  	  log.warn("No path separator found in " + absolutePath);
	  }
	  // Split up the absolutePath
	  String parent = absolutePath.substring(0, lastSepIndex);
	  log.debug("Parent path is " + parent);
	  String dir = absolutePath.substring(lastSepIndex + 1, absolutePath.length());
	  log.debug("Child dir path is " + dir);
	  // Determine if the dir is an item in the containing parent
	  
	  directoryExists = directoryExists(fs, parent, dir);
	  
	  log.debug("com.ralnoro.ets.creditrisk.IomFileService.directoryExists()...END");
	  
	  return directoryExists;
  }

  
  /*
   * Determines if a directory file exists.
   *
   * @param fs
   * @param absolutePath: e.g. /User/myUserName/ModelRacer
   *
   */
  public static boolean directoryExists(IFileService fs, String absolutePath)
      throws Exception {
  
  	  String fileSep = null;
  	  // Acquire fileSep character
  	  if( absolutePath.lastIndexOf(java.io.File.separator) > -1 ) {
  	  	  fileSep = java.io.File.separator;
  	  }
  	  else {
  	  	  fileSep = Config.get("criskm.lib.pathsep");
  	  }
  	  log.debug("using file separator " + fileSep);

  	  // Find the last file separator index and split up the absolutePath
  	  int lastSepIndex = absolutePath.lastIndexOf(fileSep);
	  log.debug("File separator occurs at index " + lastSepIndex + " in " + absolutePath);
	  if(lastSepIndex == -1) {
	  	  log.warn("No path separator found in " + absolutePath);
	  }
	  // Split up the absolutePath
	  String parent = absolutePath.substring(0, lastSepIndex);
	  log.debug("Parent path is " + parent);
	  String dir = absolutePath.substring(lastSepIndex + 1, absolutePath.length());
	  log.debug("Child dir path is " + dir);
	  // Determine if the dir is an item in the containing parent
	  return( directoryExists(fs, parent, dir) );
  }
  /*
   * Determines if a directory file exists.
   */
  public static boolean directoryExists(IFileService fs, String absolutePath, String dirName)
                                                                 throws Exception {
    log.debug("< directoryExists() ");
    log.debug("absolute path = " + absolutePath);
    log.debug("dir = " + dirName);

    boolean retVal = false;

    ListFilesMode mode = ListFilesMode.ListFilesModePath;

    // empty field inclusion mask
    boolean[] fieldInclusionMask = new boolean[0];

    // file info holders for out args
    StringHolder listedPath = new StringHolder();
    StringSeqHolder names = new StringSeqHolder();
    StringSeqHolder typenames = new StringSeqHolder();
    TypeCategorySeqHolder typeCategories = new TypeCategorySeqHolder();
    LongSeqHolder sizes = new LongSeqHolder();
    DateTimeSeqHolder modtimes = new DateTimeSeqHolder();
    StringSeqHolder engines = new StringSeqHolder();

    // synchronize access to the shared file service
    synchronized (fs) {
      fs.ListFiles(absolutePath, mode, fieldInclusionMask, listedPath, names, typenames, 
          typeCategories, sizes, modtimes, engines);
    }
    log.debug("listed path = " + listedPath.value);

    // process all files and directories found
    int len = (names.value != null) ? names.value.length : 0;
    for (int i = 0; (i < len) && !retVal; i++) {

      String currName = names.value[i];
      TypeCategory currTypeCategory = typeCategories.value[i];
      
      // a directory (type category 0) with this name is a match
      if ((currTypeCategory.value() == 0) 
          && currName.equals(dirName)) {
        log.debug(currName + " is a match");
        retVal = true;
      }
    }

    log.debug("> directoryExists() ");
    return retVal;
  }

  /**
   * Determines if file string is found in given list.
   * 
   * @param strFile
   *          File string to be found.
   * @param fileExt
   *          List of extensions.
   *
   * @return boolean
   */
  private static boolean isInExtList(String strFile, String[] fileExt) {
      log.debug("com.ralnoro.ets.creditrisk.IomFileService.isInExtList()...START with strFile="+strFile);
      boolean retVal = false;
    if(fileExt != null && fileExt.length != 0){
	      for (int i = 0; i < fileExt.length; i++) {
	  
	        // if this is the ext, set return value
	        if (strFile.endsWith(fileExt[i])) {
	          retVal = true;
	          break;
	        }
	      }
    }else{
      log.debug("com.ralnoro.ets.creditrisk.IomFileService.isInExtList().fileExt is either null or with 0 list/size.");
      retVal = false;
    }
  
      log.debug("com.ralnoro.ets.creditrisk.IomFileService.isInExtList(strFile, fileExt)..returning with [retVal="+retVal+"]");
      return retVal;
  
    }

  /**
   * Determines if file name does not start with any prefix in given list.
   * 
   * @param fileName
   *          File name to be checked.
   * @param excludeFilesPrefixList
   *          List of file name prefixes to exclude.
   * 
   * @return boolean
   */
  private static boolean isNotInExcludeFilesList(String fileName, String[] excludeFilesPrefixList) {
    boolean notPresentInExcludedList = true;
    if(excludeFilesPrefixList != null && excludeFilesPrefixList.length > 0){
    	
    	for(String excludeFilePrefix : excludeFilesPrefixList)
    	{
    		if(fileName.startsWith(excludeFilePrefix))
    		{
    			notPresentInExcludedList = false;
    			break;
    		}
    	}
    }
    else{
    	
      log.debug("com.ralnoro.ets.creditrisk.IomFileService.isNotInExcludeFilesList()..Since exclusionFilesPrefixList is blank so returning true");
    }
      
    return notPresentInExcludedList;
  
  }

  /**
   * Determines if dir string is found in given list.
   * 
   * @param strDir
   *          Directory string to be found.
   * @param excludeDirs
   *          List of directories to exclude.
   *
   * @return boolean
   */
  private static boolean isInExcludeDirsList(String strDir, String[] excludeDirs) {
	boolean retVal = false;
	
	int length = excludeDirs != null ? excludeDirs.length : 0;
	
    for(int i = 0; i < length; i++) {

      // if this is the dir, we have a match
      if (strDir.equals(excludeDirs[i])) {
        retVal = true;
      }
    }

    return retVal;
  }


  /*
   * Creates a directory; errors are logged.
   */
  public static void makeDirectory(IFileService fs, String absolutePath, String dirName) {
    log.debug("< makeDirectory() ");
    try {
      // execute Make Directory using the intelligent proxy
      fs.MakeDirectory(absolutePath, dirName);
    }
    catch (Exception e) {
      log.error(e,e);
    }
    log.debug("> makeDirectory() ");
  }
  
	/**
	 * Creates a directory using the FileServiceInterface.
	 */
	public static MakeDirectoryResponse makeDirectory(
			FileServiceInterface fileService, String dirPath, String dirName)
			throws Exception {
		
		log.debug("IomFileService.makeDirectory() START with[dirPath="+dirPath+",dirName="+dirName+"]");
		
		MakeDirectory makeDirectory = new MakeDirectory();
		makeDirectory.setParentDirectory(dirPath);
		makeDirectory.setDirectoryName(dirName);

		// execute Make Directory using the intelligent proxy
		MakeDirectoryResponse makeDirectoryResponse = fileService
				.makeDirectory(makeDirectory);
		
		log.debug("IomFileService.makeDirectory() END with full path as="
				+ ((makeDirectoryResponse != null) ? makeDirectoryResponse
						.getFullPath() : "null"));

		return makeDirectoryResponse;
	}

	  public static long getModifiedTime(FileServiceInterface fs, String fileStr) throws Exception {
		  
		   AssignFileref fromFileRef = new AssignFileref();
		    fromFileRef.setExternalFile(fileStr);
		    fromFileRef.setAccessMethodOrDevice("DISK");
		    fromFileRef.setHostOptions("");
		    fromFileRef.setRequestedName("");
		    FilerefServiceInterface fromFile = fs
				.assignFileref(fromFileRef);

		    Calendar modifiedTime = fromFile.getFileInfo().getModifiedTime();
		    long javaModTime = modifiedTime.getTimeInMillis();
		    log.debug("com.ralnoro.ets.creditrisk.IomFileService.getModifiedTime()...END modified time is"+modifiedTime.getTimeInMillis());
		  
		  return javaModTime;
		  
	  }
  /*
   * Returns file's modified time.
   */
  public static long getModifiedTime(IFileService fs, String fileStr) throws Exception {
    log.debug("< getModifiedTime() ");

    String requestedName = "";
    String accessMethodOrDevice = "DISK";
    String hostOptions = "";
    StringHolder assignedName = new StringHolder();

    // intelligent proxy in-args
    IFileref fileRef = null;

    OctetSeqHolder holder = new OctetSeqHolder();

    // Find Modified Date
    log.debug("file name = " + fileStr);
    fileRef = fs.AssignFileref(requestedName, accessMethodOrDevice, fileStr, hostOptions, assignedName);
    // Find time when the file was last modified (Corba time format)
    IFileInfo fileInfo = IFileInfoHelper.narrow(fileRef);
    long modTime = fileInfo.ModifiedTime();

    // Convert the time to Java time format
    java.util.Calendar calendar = java.util.Calendar.getInstance();
	DateConverter.corbaToJava(modTime, calendar);
    long javaModTime = calendar.getTimeInMillis();
    log.debug("java modified time = " + javaModTime);

    log.debug("> getModifiedTime() ");

    return javaModTime;
  }

  /*
   * Copies a binary file from one path to another.
   */
  public static void copyFile(IFileService fs, String fromFileStr, String toFileStr)
                                                    throws Exception {
    log.debug("< copyFile() ");

    String requestedName = "";
    String accessMethodOrDevice = "DISK";
    String hostOptions = "";
    StringHolder assignedName = new StringHolder();

    // intelligent proxy in-args
    IFileref fromFileRef = null;
    IFileref toFileRef = null;
    IBinaryStream fromBinaryStream = null;
    IBinaryStream toBinaryStream = null;

    // do a loop here and read set chunk sizes then write to new file
    OctetSeqHolder holder = new OctetSeqHolder();

    // Find 'from file'
    fromFileRef = fs.AssignFileref(
      requestedName, accessMethodOrDevice, fromFileStr, hostOptions, assignedName
    );
    
    // Find 'to file'
    toFileRef = fs.AssignFileref(
      requestedName, accessMethodOrDevice, toFileStr, hostOptions, assignedName
    );

    // open input stream for 'from file'
    fromBinaryStream = fromFileRef.OpenBinaryStream(
      StreamOpenMode.StreamOpenModeForReading
    );

    // open output stream for 'to file'
    toBinaryStream = toFileRef.OpenBinaryStream(
      StreamOpenMode.StreamOpenModeForWriting
    );

    // read and write chunks of 80 bytes until a read returns no bytes
    try {
      fromBinaryStream.Read(80, holder);
      for (
        byte[] bytes = holder.value; bytes.length > 0; bytes = holder.value
      ) {
        toBinaryStream.Write(bytes);
        fromBinaryStream.Read(80, holder);
      }
    }
    finally {
      fromBinaryStream.Close();
      toBinaryStream.Close();
    }

    log.debug("> copyFile() ");
  }
  
	/**
	 * Copies a binary file from one path to another using the
	 * FileServiceInterface.
	 */
	public static void copyFile(FileServiceInterface fs, String fromFileStr, String toFileStr) throws Exception{
		log.debug("IomFileService.copyFile()...START with [fromFileStr="+fromFileStr+", toFileStr="+toFileStr+"]");
		
		 BinaryStreamServiceInterface readStream = null;
		 BinaryStreamServiceInterface writeStream = null;
				 
		 //create a file reference for the from file input
		 AssignFileref fromFileRef = new AssignFileref();
		 fromFileRef.setExternalFile(fromFileStr);
		 fromFileRef.setAccessMethodOrDevice("DISK");
		 fromFileRef.setHostOptions("");
		 fromFileRef.setRequestedName("");
		 FilerefServiceInterface fromFile = fs.assignFileref(fromFileRef);
		 

		 //Create a file reference for the target file
		 AssignFileref toFileRef = new AssignFileref();
		 toFileRef.setExternalFile(toFileStr);
		 toFileRef.setHostOptions("");
		 toFileRef.setAccessMethodOrDevice("DISK");
		 toFileRef.setRequestedName("");
		 FilerefServiceInterface toFile = fs.assignFileref(toFileRef);
		 
		 try{
	
    	 readStream = (null!=fromFile)?fromFile.openBinaryStream(StreamOpenModeType.READ):null;
    	
   		 writeStream = (null!=toFile)?toFile.openBinaryStream(StreamOpenModeType.WRITE):null;
    	
			/*
			 * Source File size decides how many chunks are read
			 * and written to the target file
			 */
			   double fileSize = (null!=fromFile)?fromFile.getFileInfo().getFilesize():0.0;

			   long totalCopied = 0;
			   long expectedFileSizeTobeCopied = (long)fileSize;
			   
	  		   int bucketSize = _chunkSize;
	
			   //loop until end of file is reached
			   if(null!=readStream){
				  do {  
						   ReadBytes readBytes = new ReadBytes();
						   readBytes.setRequestedLength(bucketSize);
						   ReadBytesResponse readBytesResponse = readStream.readBytes(readBytes);
					   
						   if (readBytesResponse.getBinaryData().length == 0) {
							   break;
						   }
						   writeStream.writeBytes(readBytesResponse.getBinaryData());
						   totalCopied += readBytesResponse.getBinaryData().length;
	
				  }while(totalCopied < expectedFileSizeTobeCopied);
				}
			}catch (UnsupportedOperationExceptionHolder e) {
		 
						log.error("IomFileService.copyFile()...Exception occured.."+e.getMessage());
						throw new Exception(e);
		 
		    }catch (Exception e) {
		 
			            log.error("IomFileService.copyFile(fs, fromFileStr, toFileStr)..Exception Message"+e.getMessage());
			            throw new Exception(e);
		 
		    } finally{
		    	
		    	//close the read
		    	if(null!=readStream)
		    		readStream.destroy();
		    	
		    	//close the write
		    	if(null!=writeStream)
		    		writeStream.destroy();
		    	
		    }
		 
			log.debug("IomFileService.copyFile()...Successfully copied ");

	}
  
  
  /**
   * Assign a file reference.
   * 
   * @param fs the FileServiceInterface instance
   * @param fromFileStr String representation of a filename
   * @param hostOpts host options
   * @return the newly created FilerefServiceInterface instance
   * @throws Exception error
   */
  public static FilerefServiceInterface assignFileRef(FileServiceInterface fs, String fromFileStr, String hostOpts)
  	throws Exception {
	  
	log.debug("com.ralnoro.ets.creditrisk.IomFileService.assignFileRef()...START fromFileStr="+fromFileStr+",hostOpts");
	 
    // intelligent proxy in-args
    AssignFileref fromFileRef = new AssignFileref();
    fromFileRef.setExternalFile(fromFileStr);
    fromFileRef.setAccessMethodOrDevice("DISK");
    if (hostOpts!=null) fromFileRef.setHostOptions(hostOpts);
    else                fromFileRef.setHostOptions("");
    fromFileRef.setRequestedName("");

    log.debug("com.ralnoro.ets.creditrisk.IomFileService.assignFileRef()...END");
    
    // Find 'from file'
    return fs.assignFileref(fromFileRef);

  }

  /**
   * Assign a file reference.
   *
   * @param fs the IFileService instance
   * @param fromFileStr String representation of a filename
   * @param hostOpts host options
   * @return the newly created IFileRef instance
   * @throws Exception error
   */
  public static IFileref assignFileRef(IFileService fs, String fromFileStr, String hostOpts)
      throws Exception {
    log.debug("< assignFileRef() ");

    String requestedName = "";
    String accessMethodOrDevice = "DISK";
    String hostOptions = "";
    StringHolder assignedName = new StringHolder();

    // intelligent proxy in-args
    IFileref fromFileRef = null;
    
    //if given, prefer user-passed in host options over default
    if (hostOpts!=null) {
        hostOptions = hostOpts;
    }

    // Find 'from file'
    fromFileRef = fs.AssignFileref(
        requestedName, accessMethodOrDevice, fromFileStr, hostOptions, assignedName
    );
    
    log.debug("> assignFileRef() ");
    return fromFileRef;
  }

  /*
   * Load (read) a binary file into a byte array.
   */
  public static byte[] loadBinaryFile(FilerefServiceInterface fileRef) throws Exception {
	  return loadBinaryFile(null, fileRef);
  }
  
  /**
	 * Load (read) a binary file into a byte array using the
	 * FilerefServiceInterface.
	 */
  public static byte[] loadBinaryFile(FileServiceInterface fs, FilerefServiceInterface fileRef) throws Exception {
	    log.debug("com.ralnoro.ets.creditrisk.IomFileService.loadBinaryFile()...START");

		BinaryStreamServiceInterface readStream = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try {
			readStream = fileRef
					.openBinaryStream(StreamOpenModeType.READ);
		       // determine full size of the binary file
		       double fileSize = fileRef.getFileInfo().getFilesize();

		       log.debug("copying dataset... fileSize: "+fileSize);
		       
		       long totalCopied = 0;
		       long expectedFileSizeTobeCopied = (long)fileSize;
		       
		       int bucketSize = _chunkSize;
			   // read chunks until the file size is reached
				byte[] bytes = null;
			   do {  
	
				  ReadBytes readBytes = new ReadBytes();
				  
				  readBytes.setRequestedLength(bucketSize);
				  ReadBytesResponse readBytesResponse = readStream.readBytes(readBytes);
				  
				  bytes = readBytesResponse.getBinaryData();
				  
				  if (bytes == null || bytes.length == 0) {
					  break;
				  }
				  bos.write(bytes);
				  totalCopied += bytes.length;

			  }while(totalCopied < expectedFileSizeTobeCopied);

		} catch (GeneralServiceExceptionHolder e) {
			log.error("IomFileService.loadBinaryFile(fs, fileRef).."
					+ e.getMessage());
			throw e;
		} finally {
			if (null != readStream)
				readStream.destroy();

			if (null != bos)
				bos.close();
		}

		log.debug("com.ralnoro.ets.creditrisk.IomFileService.loadBinaryFile()...END bos="+bos);

		return bos.toByteArray();
  }
  
  /*
   * Load (read) a binary file into a byte array.
   */
  public static byte[] loadBinaryFile(IFileService fs, IFileref fileRef) throws GenericError, IOException {
    log.debug("< loadBinaryFile() ");

    // intelligent proxy in-args
    IBinaryStream fromBinaryStream = null;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();

    // do a loop here and read set chunk sizes
    OctetSeqHolder holder = new OctetSeqHolder();

    try {
      // open input stream for the file
      fromBinaryStream = fileRef.OpenBinaryStream(
          StreamOpenMode.StreamOpenModeForReading
      );

      // read chunks until a read returns no bytes
      try {
        fromBinaryStream.Read(_chunkSize, holder);
        for (byte[] bytes = holder.value; (bytes.length) > 0; bytes = holder.value) {
            bos.write(bytes,0,bytes.length);
            fromBinaryStream.Read(_chunkSize, holder);
        }
      } finally {
        fromBinaryStream.Close();
        bos.close();
      }
    }
    catch (GenericError e) {
      e.printStackTrace();
      throw e;
    }
    catch (IOException e) {
      e.printStackTrace();
      throw e;
    }

    log.debug("> loadBinaryFile() ");
    return bos.toByteArray();
  }
  
  /*
	 * Load (read) a text file into a char array.
	 */
	public static char[] loadTextFile(IFileService fs, IFileref fileRef)
			throws Exception {
		log.debug("< loadTextFile() ");

		// intelligent proxy in-args
		ITextStream fromTextStream = null;
		CharArrayWriter charArrayWriter = new CharArrayWriter();

		// file chunk holder
		String holder = null;
		
		int linesize = Integer.valueOf(Config.get("criskm.iom.linesize")).intValue();

		 //open input stream for reading size equals to line size
		fromTextStream = fileRef.OpenTextStream(
				StreamOpenMode.StreamOpenModeForReading, linesize);

		try {
			
			// read chunks until a read returns no characters
			holder = fromTextStream.Read(_chunkSize);
			char[] chars = holder.toCharArray();
			int c = 0;
			for (; (c = chars.length) > 0; chars = holder.toCharArray()) {
				charArrayWriter.write(chars, 0, c);
				holder = fromTextStream.Read(_chunkSize);
			}

		} finally {
			fromTextStream.Close();
			charArrayWriter.close();
		}

		log.debug("> loadTextFile() ");
		return charArrayWriter.toCharArray();
	}

  // use this method to save a file
  public static IFileref createNewTextFile(IFileService fs, char[] fileChars, String newFileStr)
                                          throws Exception {
    log.debug("< createNewTextFile() ");

    String requestedName = "";
    String accessMethodOrDevice = "DISK";
    String hostOptions = "";
    StringHolder assignedName = new StringHolder();

    // intelligent proxy in-args
    ITextStream newFileTextStream = null;
    IFileref newFileRef = null;

    //open a file reference
    newFileRef = fs.AssignFileref(
      requestedName, accessMethodOrDevice, newFileStr, hostOptions, assignedName
    );
    
    // open text stream with the maximum line size limit 2147483647
    newFileTextStream = newFileRef.OpenTextStream(
        StreamOpenMode.StreamOpenModeForWriting, Integer.MAX_VALUE
    );

    // write the characters line by line
    CharArrayReader charArrayReader = new CharArrayReader(fileChars);
    BufferedReader buffReader = new BufferedReader(charArrayReader);

    try {
      String line = null;
      for (line = buffReader.readLine(); line != null; line = buffReader.readLine()) {
        newFileTextStream.Write(line);
      }
    }
    finally {
      buffReader.close();
      newFileTextStream.Close();
    }

    log.debug("> createNewTextFile() ");
    return newFileRef;
  }

  /* 
   * List files for a specified TreeNode
   * 
   * @param rootNode treenode
   * @param leafsOut leaf list
   * @param foldersOut folders list
   */
  public static void listChildrenOfNode(TreeNode rootNode, 
                                         ArrayList leafsOut, 
                                         ArrayList foldersOut) throws Exception {
    log.debug("com.ralnoro.ets.creditrisk.IomFileService.listChildrenOfNode()...START");

    String nodeName = null;
    Enumeration children = rootNode.children();
    TreeNode node = null;
    
    while (children.hasMoreElements()) {
        node = (TreeNode)children.nextElement();
        nodeName = node.getText();
        log.debug("node name = " + nodeName);
        if (node.isLeaf()) {
          leafsOut.add(node);
        }
        else {
          foldersOut.add(node);
        }
    }
    log.debug("com.ralnoro.ets.creditrisk.IomFileService.listChildrenOfNode()...END");
  }
  
  
  
  /**
	 * Determines if a directory exists in the given path using the
	 * FileServiceInterface; the name is compared ignoring case.
	 */
	public static boolean directoryExists(FileServiceInterface fileService,
			String absolutePath, String dirName) throws Exception {

		log.debug("IomFileService.directoryExists()...with [absolutePath="
				+ absolutePath + ", dirName=" + dirName + "]START");

		boolean directoryPresent = false;
		FilesInPathType filePath = new FilesInPathType();
		
		List<SASFile> listOfFilesFound = null;

		filePath.setPath(absolutePath);

		FileOutputControlType fileOutputControlType = new FileOutputControlType();
		filePath.setOutputOptions(fileOutputControlType);
		
		/*
		 * request the names, type categories and type names of the entries
		 */
		fileOutputControlType.setNames(true);
		fileOutputControlType.setTypeCategories(true);
		fileOutputControlType.setTypeNames(true);
		filePath.setOutputOptions(fileOutputControlType);

		// Get a list of files for the selected directory
		ListFilesResponse filesPresent = fileService.listFilesInPath(filePath);
		listOfFilesFound = (filesPresent != null) ? filesPresent.getFiles()
				: null;
		if (null != listOfFilesFound && listOfFilesFound.size() > 0) {

			// Iterate each file and compare with the given dirName
			for (Iterator fileIterator = listOfFilesFound.iterator(); fileIterator
					.hasNext();) {

				SASFile file = (SASFile) fileIterator.next();

				if (file.getTypeCategory().equals(
						TypeCategoriesType.TYPE_CATEGORY_DIRECTORY)) {
					if (file.getFileName().equalsIgnoreCase(dirName)) {
						directoryPresent = true;
						break;
					}
				}
			}
		}

		log.debug("com.ralnoro.ets.creditrisk.IomFileService.directoryExists()...END with [directoryPresent="+directoryPresent+"]");
		
		return directoryPresent;

	}
  
  
  
  /**
	 * Determines if a file exists in the given path using the
	 * FileServiceInterface; the name is compared ignoring case.
	 */
  public static boolean fileExists(FileServiceInterface fileService,
			String usrPrefsDir, String userPrefsFileName) {

		log.debug("IomFileService.fileExists() [usrPrefsDir="
				+ usrPrefsDir + ",userPrefsFileName=" + userPrefsFileName
				+ "]");

		boolean filePresent = false;
		FilesInPathType filePath = new FilesInPathType();

		List<SASFile> listOfFilesFound = null;

		filePath.setPath(usrPrefsDir);

		FileOutputControlType fileOutputControlType = new FileOutputControlType();
		
		/*
		 * request the names of the entries, read through SASFile.getFileName()
		 */
		fileOutputControlType.setNames(true);
		
		filePath.setOutputOptions(fileOutputControlType);
		ListFilesResponse filesPresentInParent = null;
		ListFilesResponse filesPresent = null;
		
		// list the files of the parent path and of the path itself
		try {
			filesPresentInParent = (null != fileService) ? fileService
					.listFilesInParentPath(filePath) : null;
			
			filesPresent = (null != fileService) ? fileService
					.listFilesInPath(filePath) : null;
				
		} catch (GeneralServiceExceptionHolder e) {
			log.error("IomFileService.fileExists() GeneralServiceExceptionHolder="
					+ e.getMessage());
		} catch (IllegalArgumentExceptionHolder e) {
			log.error("IomFileService.fileExists() IllegalArgumentExceptionHolder="
					+ e.getMessage());
		}

		listOfFilesFound = (filesPresent != null) ? filesPresent.getFiles()
				: null;
		if(null == listOfFilesFound && null != filesPresentInParent)
			listOfFilesFound = filesPresentInParent.getFiles();

		// Iterate each file and compare with the given userPrefsFileName

		if (null != listOfFilesFound && listOfFilesFound.size() > 0) {

			for (Iterator fileIterator = listOfFilesFound.iterator(); fileIterator
					.hasNext();) {

				SASFile file = (SASFile) fileIterator.next();

				String fName = file.getFileName();

				if (null != fName && fName.equalsIgnoreCase(userPrefsFileName)) {

					filePresent = true;
					break;
				}
			}
		}

		if (!filePresent)
			log.error("IomFileService.fileExists()...File Not present");

		return filePresent;

	}

}//class IomFileService
