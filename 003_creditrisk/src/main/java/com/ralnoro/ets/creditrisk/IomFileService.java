package com.ralnoro.ets.creditrisk;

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

import org.apache.log4j.Logger;
import org.omg.CORBA.StringHolder;

/**
 * Utility class for performing actions using the IOM File Service. 
 */
public class IomFileService {

	/**
	 * For logging
	 */
	static Logger log = Logger.getLogger(IomFileService.class);
	
    /**
     * Chunk size for IOM stream reads
     */
    static int _chunkSize = Integer.parseInt(Config.get("criskm.iom.chunksize"));
 
    /**
     * Returns a TreeNode containing the names of files in the directory, filtered by extension
     * @param fs - the file service
     * @param absolutePath - the directory for which to retrieve the list of children
     * @param fileExt - file extension, used for filtering (e.g., .sas)
     * @param excludeDirsList - list of directories to exclude from output (subdirs of vault info are not
     * necessarily SAS PRODUCT folders)
     * @param includeEmptyDirs - if true, empty directories will be included; otherwise they will not
     */
    public static TreeNode getDirectoryListing(IFileService fs, String absolutePath, 
    							String[] fileExt, String[] excludeDirsList, boolean includeEmptyDirs) throws Exception {  
    	// fileExt could be an array of file extensions
    	log.debug("< getDirectoryListing() ");
    	
        log.debug("absolute path = " + absolutePath);
        
        StringHolder shortName = new StringHolder();
        
        StringHolder parentName = new StringHolder();
        
        fs.SplitName(absolutePath, shortName, parentName);
        
        String shortNameStr = shortName.value;
        
        TreeNode resultTree = new TreeNode(null, shortNameStr, null);
        
        ArrayList filesOut = new ArrayList();
		
    	ArrayList dirsOut = new ArrayList();

   		listFilesInDir(fs, absolutePath, filesOut, dirsOut);

    	//Files out
        String newPath = null;
        
        String fileName = null;
        
        TreeNode fileNode = null;
        
        for (Iterator filesIter = filesOut.iterator(); filesIter.hasNext(); ) {
        	fileName = (String) filesIter.next();
        	log.debug("file name " + fileName);
        	
        	if (isInExtList(fileName, fileExt)) {
	            fileNode = new TreeNode(null, fileName, null);
	            	
	          resultTree.add(fileNode);
        	}
        } // end for files
          
    	//Dirs out
    	String dirName = null;
    	
    	TreeNode dirNode = null;
    	
    	for (Iterator dirsIter = dirsOut.iterator(); dirsIter.hasNext(); ) {
        	dirName = (String) dirsIter.next();	
        	log.debug("dir name " + dirName);
        	
        	dirNode = getDirectoryListing(fs, absolutePath + Config.get("criskm.lib.pathsep") + dirName, fileExt, excludeDirsList
        			, includeEmptyDirs);
        	
        	// deal with the situation where a directory has no non-empty children
        	if (dirNode.isLeaf()) {
        		if (includeEmptyDirs && !isInExcludeDirsList(dirName, excludeDirsList)) {
		       		// add a dummy node so the directory doesn't appear as a leaf
		       		// that can't be expanded
	        		TreeNode dummyNode = new TreeNode("_BLANK_", "_BLANK_", null);
	        		dirNode.add(dummyNode);
	        		resultTree.add(dirNode);
        		}
        	}
        	else
        	if (!isInExcludeDirsList(dirName, excludeDirsList)) { 
        		// we didn't spin through and find out the node wasn't
        		// a leaf, so the node has children
           		// we also know it's not one of the disallowed directories
        		// so it's ok to add
        		resultTree.add(dirNode);
        	}      	
        } // end for   	
    	
    	log.debug("> getDirectoryListing() ");
    	
        return resultTree;
    } // end getDirectoryListing       
    
    /**
     * Lists the files in a directory, categorizing them into arraylists of filenames
     * and directory names
     * @param fs - the file service
     * @param absolutePath - the directory for which to retrieve the file and directory names
     * @param filesOut - output arraylist of file names
     * @param dirsOut - output arraylist of directory names
     */
    public static void listFilesInDir(IFileService fs, String absolutePath, 
    		ArrayList filesOut, ArrayList dirsOut) throws Exception {  
    	log.debug("< listFilesInDir() ");
    	
        ListFilesMode mode = ListFilesMode.ListFilesModePath;
        
        /* inclusion mask
		FILENAME | TYPENAME | TYPE | ENGINE | SIZE | MODTIME ;
*/

		boolean[] fieldInclusionMask = {true, false,true, false ,false, false};

		StringHolder listedPath = new StringHolder();
		StringSeqHolder names = new StringSeqHolder(); // receives the names of files in the directory
		StringSeqHolder typenames = new StringSeqHolder(); // receives the names of the types of files indicated
		   // in the names array
		TypeCategorySeqHolder typeCategories = new TypeCategorySeqHolder(); // receives enum indicating whether it's a file or folder
		LongSeqHolder sizes = new LongSeqHolder(); // receives the size in bytes of the files in the names array
		DateTimeSeqHolder modtimes = new DateTimeSeqHolder(); // receives most recent update times of files in names array
		StringSeqHolder engines = new StringSeqHolder(); //  engine IDs

		// list the directory for the info
		synchronized(fs) {
		fs.ListFiles(absolutePath, mode, fieldInclusionMask, listedPath,
		names, typenames, typeCategories, sizes, modtimes, engines);
		}
		log.debug("listed path = " + listedPath.value);
        
		//Files out
        String fileName = null;
        
        TypeCategory typeCategory;
        
        int len = names.value == null ? 0 : names.value.length;    
        
    	for (int i=0; i<len; i++) {
        	fileName = (String) names.value[i];	
        	log.debug("file name = " + fileName);
        	
        	typeCategory = typeCategories.value[i];
        	
        	if (typeCategory.value() == 0) {
        		// folder
        		log.debug(fileName + " is a directory");
	            dirsOut.add(fileName); 
        	}
        	else {
        		// file
	            filesOut.add(fileName);
        	}
        } // end for	
    	log.debug("> listFilesInDir() ");
    } // end listFilesInDir
    
    
    /**
     * Returns true if the IOM folder contains no files or directories matching the requested extension
     * @param fs - the file service
     * @param absolutePath - the directory whose contents will be examined
     * @param fileExt - a String array of file extensions (e.g., .sas)
     * @param excludeDirsList - a list of directories to exclude from the check (non-SAS PRODUCT folders)
     * @returns true if the IOM folder contains no files or directories matching the requested extension
     */
    public static boolean isDirectoryEmpty(IFileService fs, String absolutePath, 
			String[] fileExt, String[] excludeDirsList) throws Exception { 
    	log.debug("< isDirectoryEmpty() ");
    	
    	boolean retVal = false;
    	
        ListFilesMode mode = ListFilesMode.ListFilesModePath;
        
        /* inclusion mask
		FILENAME | TYPENAME | TYPE | ENGINE | SIZE | MODTIME ;
*/

		boolean[] fieldInclusionMask = {true, false,true, false ,false, false};

		StringHolder listedPath = new StringHolder();
		StringSeqHolder names = new StringSeqHolder(); // receives the names of files in the directory
		StringSeqHolder typenames = new StringSeqHolder(); // receives the names of the types of files indicated
		   // in the names array
		TypeCategorySeqHolder typeCategories = new TypeCategorySeqHolder(); // receives enum indicating whether it's a file or folder
		LongSeqHolder sizes = new LongSeqHolder(); // receives the size in bytes of the files in the names array
		DateTimeSeqHolder modtimes = new DateTimeSeqHolder(); // receives most recent update times of files in names array
		StringSeqHolder engines = new StringSeqHolder(); //  engine IDs

		// list the directory for the info
		synchronized(fs) {
		fs.ListFiles(absolutePath, mode, fieldInclusionMask, listedPath,
		names, typenames, typeCategories, sizes, modtimes, engines);
		}
		log.debug("listed path = " + listedPath.value);
		
	   	String name = null;
       
	   	int len = names.value == null ? 0 : names.value.length;  
    		
    	if (len == 0) {
    		// folder contains no files or directories at all
    		// folder is empty
    		retVal = true;
    	}
    	else {
			boolean tmpEmpty = true;
			
	   		// folder is not empty, so check sub-folders and sub-files
	    	for (int i=0; i<len && tmpEmpty; i++) { 
	        	name = (String) names.value[i];
	        	
	        	TypeCategory typeCategory = typeCategories.value[i];
	        	
	        	if (typeCategory.value() == 0) {
	        		// folder
	        		
	        		log.debug(name + " is a directory");
	        		
			       	if (!isInExcludeDirsList(name, excludeDirsList)) {	       				
		       			// it's not one of the disallowed directories
		       			// so the folder is not empty
		       			tmpEmpty = false;
	       			}
	        	}
	        	else {
	        		// file
	        		
	        		log.debug(name + " is a file");
	
		        	if (isInExtList(name, fileExt)) {
		        		// folder contains at least one file that must
		        		// be displayed
		        		tmpEmpty = false;
		        	}
	        	} // end else it's a file
	        } // end for	
	    	
	    	retVal = tmpEmpty;
    	} // end else not an empty folder
    	if (retVal){
    		log.debug("returning true");
    	}
    	else log.debug("returning false");
    	
    	log.debug("> isDirectoryEmpty() ");
    	
        return retVal;
    } // end isDirectoryEmpty

    
    /**
     * Returns true if the IOM folder contains a file matching the requested filename
     * @param fs - the file service
     * @param absolutePath - the directory whose contents will be examined
     * @param strFileName - the full file name, including extension (e.g., .sas)
     */
    public static boolean fileExists(IFileService fs, String absolutePath, String strFileName) throws Exception { 
    	log.debug("< fileExists() ");
    	
    	boolean retVal = false;
    	
        ListFilesMode mode = ListFilesMode.ListFilesModePath;

		boolean[] fieldInclusionMask = {};

		StringHolder listedPath = new StringHolder();
		StringSeqHolder names = new StringSeqHolder(); // receives the names of files in the directory
		StringSeqHolder typenames = new StringSeqHolder(); // receives the names of the types of files indicated
		   // in the names array
		TypeCategorySeqHolder typeCategories = new TypeCategorySeqHolder(); // receives enum indicating whether it's a file or folder
		LongSeqHolder sizes = new LongSeqHolder(); // receives the size in bytes of the files in the names array
		DateTimeSeqHolder modtimes = new DateTimeSeqHolder(); // receives most recent update times of files in names array
		StringSeqHolder engines = new StringSeqHolder(); //  engine IDs

		// list the directory for the info
		synchronized(fs) {
		fs.ListFiles(absolutePath, mode, fieldInclusionMask, listedPath,
		names, typenames, typeCategories, sizes, modtimes, engines);
		}
		log.debug("listed path = " + listedPath.value);
		
	   	String currName = null;
        
	   	int len = names.value == null ? 0 : names.value.length;      	
    		
    	// look among names in this directory
	    for (int i=0; i<len && !retVal; i++) { 
        	currName = (String) names.value[i];
        	  
        	if (currName.equals(strFileName)) {
        		// found a match
        		log.debug(currName + " is a match");
        		
        		retVal = true;
        	}
      } // end for	
	    
    	log.debug("> fileExists() ");
    	
        return retVal;
    } // end fileExists
   
    
    /**
     * Returns true if the IOM folder contains a directory matching the requested directory name
     * @param fs - the file service
     * @param strFullPath - the full path, including the directory to match
     */
    public static boolean directoryExists(IFileService fs, String strFullPath) throws Exception { 
    	
    	String fileSep = null;
    	
    	if (strFullPath.lastIndexOf(java.io.File.separator) > -1) {  
    		// use java separator char
    		fileSep = java.io.File.separator;  
    	}
    	else {
    		// use IOM separator char
    		fileSep = Config.get("criskm.lib.pathsep");
    	}
    	
    	log.debug("using file separator " + fileSep);
   
    	int lastSepIndex = strFullPath.lastIndexOf(fileSep);
    	
    	log.debug("File separator occurs at index " + lastSepIndex + " in " + strFullPath);
    	
    	if (lastSepIndex == -1) {
    		log.warn("No path separator found in " + strFullPath);
    	}
    	
    	String strAbsPath = strFullPath.substring(0, lastSepIndex);
    	
    	log.debug("Parent path is " + strAbsPath);
    	
    	String strDirName = strFullPath.substring(lastSepIndex + 1, strFullPath.length());
    	
    	log.debug("Child dir path is " + strDirName);
    	
    	// should now have the name of the directory and the absolute path
    	
    	return directoryExists(fs, strAbsPath, strDirName);
 
    }
    
    /**
     * Returns true if the IOM folder contains a directory matching the requested directory name
     * @param fs - the file service
     * @param absolutePath - the directory whose contents will be examined
     * @param strFileName - the name of the directory to match
     */
    public static boolean directoryExists(IFileService fs, String absolutePath, String strFileName) throws Exception { 
    	log.debug("< directoryExists() ");
    	
        log.debug("absolute path = " + absolutePath);
        log.debug("dir = " + strFileName);
        
    	boolean retVal = false;
    	
        ListFilesMode mode = ListFilesMode.ListFilesModePath;

		boolean[] fieldInclusionMask = {};

		StringHolder listedPath = new StringHolder();
		StringSeqHolder names = new StringSeqHolder(); // receives the names of files in the directory
		StringSeqHolder typenames = new StringSeqHolder(); // receives the names of the types of files indicated
		   // in the names array
		TypeCategorySeqHolder typeCategories = new TypeCategorySeqHolder(); // receives enum indicating whether it's a file or folder
		LongSeqHolder sizes = new LongSeqHolder(); // receives the size in bytes of the files in the names array
		DateTimeSeqHolder modtimes = new DateTimeSeqHolder(); // receives most recent update times of files in names array
		StringSeqHolder engines = new StringSeqHolder(); //  engine IDs

		// list the directory for the info
		synchronized(fs) {
		fs.ListFiles(absolutePath, mode, fieldInclusionMask, listedPath,
		names, typenames, typeCategories, sizes, modtimes, engines);
		}
		log.debug("listed path = " + listedPath.value);
		
	   	String currName = null;
        
	   	TypeCategory currTypeCategory = null;
	   	
	   	int len = names.value == null ? 0 : names.value.length;      	
    		
    	// look among directory names
	    for (int i=0; i<len && !retVal; i++) { 
        	currName = (String) names.value[i];
        	
        	currTypeCategory = typeCategories.value[i];
        	
        	if (currTypeCategory.value() == 0) {
        		// folder
	        	if (currName.equals(strFileName)) {
	        		// found a match
	        		log.debug(currName + " is a match");
	        		
	        		retVal = true;
	        	}
        	}
      } // end for	
	    
    	log.debug("> directoryExists() ");
    	
        return retVal;
    }
    
    
    
    /**
     * Utility function -- Returns true if the File uri satisfies the filter
     * @param strFile - the file
     * @param fileExt - the array of file extensions containing the filter value
     * @return true if the file satisfies the filter, otherwise false
     */
    private static boolean isInExtList(String strFile, String[] fileExt) {
    	boolean retVal = false;
    	
    	if (fileExt.length == 0) {
    		// if there is no filter at all then all files will match
    		retVal = true;
    	}
    	else {
	    	for (int i=0; i < fileExt.length; i++) {
		    	if (strFile.endsWith(fileExt[i])) {
		    		retVal = true;
		    	}
	    	}
    	}
    	return retVal;
    } // end isInExtList
    
    /**
     * Utility function -- Returns true if the directory uri equals one in the exclude list.
     * Maybe should make it possible to use wildcards
     * @param strDir - the directory
     * @param excludeDirs - the array of directories to exclude
     * @return true if the dir is in the exclusion list
     */
    private static boolean isInExcludeDirsList(String strDir, String[] excludeDirs) {
    	boolean retVal = false;
    	
    	for (int i=0; i < excludeDirs.length; i++) {
	    	if (strDir.equals(excludeDirs[i])) {
	    		retVal = true;
      		}
    	}

    	return retVal;
    } // end isInExcludeDirsList

    
    /**
     * Creates a new directory; errors are logged
     * @param fs - the iom file service 
     * @param absolutePath - the path to the parent directory, e.g., "/foo"
     * @param dirName - the name of the directory to create, e.g., "bar"
     * */
    public static void makeDirectory(IFileService fs, String absolutePath, String dirName) {
    	log.debug("< makeDirectory() ");
    	try {
    		fs.MakeDirectory(absolutePath, dirName);
    	}
    	catch (Exception e) {
    		log.error(e,e);
    	}
    	log.debug("> makeDirectory() ");
    }
    
	/**
	 * Gets the modified time of a file
	 * @param fs the iom file service
	 * @param fileStr the absolute path to the file
	 */	public static long getModifiedTime(IFileService fs, String fileStr) 
		   throws Exception {  // need a better exception thing here
		log.debug("< getModifiedTime() ");
		
		String requestedName = "";
		
		String accessMethodOrDevice = "DISK";
		
		String hostOptions = "";
		
		StringHolder assignedName = new StringHolder();
		
		IFileref fileRef = null;
		
		OctetSeqHolder holder = new OctetSeqHolder(); 
		
		log.debug("file name = " + fileStr);
	
		fileRef = fs.AssignFileref(requestedName, accessMethodOrDevice, fileStr, 
		            hostOptions, assignedName);
	
		IFileInfo fileInfo = IFileInfoHelper.narrow(fileRef);
		
		long modTime = fileInfo.ModifiedTime();
		
	    Calendar calendar = Calendar.getInstance();

	    DateConverter.corbaToJava(modTime, calendar);
			    
	    long javaModTime = calendar.getTimeInMillis();
	    
	    log.debug("java modified time = " + javaModTime);

		log.debug("> getModifiedTime() ");

	    return (javaModTime);
	} // end getModifiedTime		 
	
	
	/**
	 * Copies the contents of one iom file to another
	 * @param fs the iom file service
	 * @param fromFileStr the absolute path to the source file
	 * @param toFileStr the absolute path to the new file
	 */	public static void copyFile(IFileService fs, String fromFileStr, String toFileStr) 
		   throws Exception {  // need a better exception thing here
		log.debug("< copyFile() ");
		
		String requestedName = "";
		
		String accessMethodOrDevice = "DISK";
		
		String hostOptions = "";
		
		StringHolder assignedName = new StringHolder();
		
		IFileref fromFileRef = null;
		
		IFileref toFileRef = null;
		
		IBinaryStream fromBinaryStream = null;
		
		IBinaryStream toBinaryStream = null;
		
		OctetSeqHolder holder = new OctetSeqHolder(); 
		
		fromFileRef = fs.AssignFileref(requestedName, accessMethodOrDevice, fromFileStr, 
		            hostOptions, assignedName);
		
		toFileRef = fs.AssignFileref(requestedName, accessMethodOrDevice, toFileStr, 
	           hostOptions, assignedName);
	 
	    fromBinaryStream = fromFileRef.OpenBinaryStream(com.ralnoro.iom.SAS.StreamOpenMode.StreamOpenModeForReading);
	    toBinaryStream = toFileRef.OpenBinaryStream(com.ralnoro.iom.SAS.StreamOpenMode.StreamOpenModeForWriting);
	    
		try {
			fromBinaryStream.Read(80, holder);
			
			byte[] bytes = holder.value;
			
			while (bytes.length > 0) {
				toBinaryStream.Write(bytes);
				fromBinaryStream.Read(80, holder);
				bytes = holder.value;
			}
		}
		finally {
		    fromBinaryStream.Close();
		    toBinaryStream.Close();
		}

		log.debug("> copyFile() ");
		return;
	} // end copyFile		 

	
	/**
	 * Gets a file ref for a file
	 * @param fs the iom file service
	 * @param fromFileStr the absolute path to the file
	 * @param hostOpts the host options, such as SHARE
	 */	public static IFileref assignFileRef(IFileService fs, String fromFileStr, String hostOpts) 
		   throws Exception {  // need a better exception thing here
		log.debug("< assignFileRef() ");
		
		String requestedName = "";
		
		String accessMethodOrDevice = "DISK";
		
		String hostOptions = "";
		
		StringHolder assignedName = new StringHolder();
		
		IFileref fromFileRef = null;
		
	    if (hostOpts != null) {
	    	hostOptions = hostOpts;
	    }
		
		fromFileRef = fs.AssignFileref(requestedName, accessMethodOrDevice, fromFileStr, 
		            hostOptions, assignedName);
		
		
		log.debug("> assignFileRef() ");
		return fromFileRef;
	} // end assignFileRef	
	
	/**
	 * Loads the contents of a binary IOM file
	 * @param fs the iom file service
	 * @param fileRef the file reference of the iom file to load
	 * @returns the file contents as a byte array
	 */	
	public static byte[] loadBinaryFile(IFileService fs, IFileref fileRef) throws GenericError, IOException {
		log.debug("< loadBinaryFile() ");

		IBinaryStream fromBinaryStream = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

		
		OctetSeqHolder holder = new OctetSeqHolder(); 
			    
		try {
			fromBinaryStream = fileRef.OpenBinaryStream(com.ralnoro.iom.SAS.StreamOpenMode.StreamOpenModeForReading);
	
		   	try {
				fromBinaryStream.Read(_chunkSize, holder);
				
				byte[] bytes = holder.value;
				
				int c = 0;
				
				while ((c = bytes.length) > 0) {
		        	bos.write(bytes, 0, c);
		        	fromBinaryStream.Read(_chunkSize, holder);
		        	
					bytes = holder.value;
				}
			}
			finally {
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
	    return (bos.toByteArray());
		
	} // end loadBinaryFile
	
	/**
	 * Loads the contents of a text file by creating a texts stream
	 * and reading lines from the file
	 * @param fs the iom file service.
	 * @param fileRef the file reference of the file to load.
	 * @returns the file contents as a char array
	 */
	public static char[] loadTextFile(IFileService fs, IFileref fileRef) 
		throws Exception 
	{
		log.debug("< loadTextFile() ");
				
		ITextStream fromTextStream = null;
				
		CharArrayWriter charArrayWriter = new CharArrayWriter();		
		    
	    String holder = null; 
	    
	    char[] chars = null;
	    
	    int linesize = Integer.valueOf(Config.get("criskm.iom.linesize")).intValue();
	    
		fromTextStream = fileRef.OpenTextStream(com.ralnoro.iom.SAS.StreamOpenMode.StreamOpenModeForReading, linesize);
		         	
	   	try {
			holder = fromTextStream.Read(_chunkSize);
			
			chars = holder.toCharArray();
			
			int c = 0;
			
			while ((c = chars.length) > 0) { 
		        charArrayWriter.write(chars, 0, c);
		        
		        holder = fromTextStream.Read(_chunkSize);
		        
				chars = holder.toCharArray();				
			}
		}
		finally {
		    fromTextStream.Close();
		    charArrayWriter.close();
		}
		log.debug("> loadTextFile() ");
					
		return (charArrayWriter.toCharArray());

	} // end loadTextFile

	/**
	 * Create a new iom "file ref" ie, a reference to a new text file, where
	 * the contents are given in a char array, starting at an absolute path given by the
	 * string newFileStr
	 * @param fs the iom file service
	 * @param fileChars the char array that will initialize the new iom file contents
	 * @param newFileStr the absolute path to the new iom file
	 * @returns a file ref to the new iom file
	 */	public static IFileref createNewTextFile(IFileService fs, char[] fileChars, 
			String newFileStr) throws Exception {  // need a better exception thing here
		log.debug("< createNewTextFile() ");
		
		String requestedName = "";
		
		String accessMethodOrDevice = "DISK";
		
		String hostOptions = "";
		
		StringHolder assignedName = new StringHolder();
		
		ITextStream newFileTextStream = null;
		
		IFileref newFileRef = null;
 
		newFileRef = fs.AssignFileref(requestedName, accessMethodOrDevice, newFileStr, 
		hostOptions, assignedName);
		             
		// open a textstream in write mode
		newFileTextStream = newFileRef.OpenTextStream(StreamOpenMode.StreamOpenModeForWriting, 
		Integer.MAX_VALUE);

		// read the char array line by line
		CharArrayReader charArrayReader = new CharArrayReader(fileChars);
		
		BufferedReader buffReader = new BufferedReader(charArrayReader);	

   		String line = null;
   		
		try {
    		line = buffReader.readLine();
    		
	    	while (line != null) {
	    		// write to iom file line by line
				newFileTextStream.Write(line);	    	
	    		line = buffReader.readLine();
	    	}
		}
		finally {
			buffReader.close();
		    newFileTextStream.Close();
		}

		log.debug("> createNewTextFile() ");

		return(newFileRef);
	} // end createNewTextFile		 
	
	
    /**
     * Splits the children of the parent tree node into leaf nodes (files)
     * and non-leaf nodes (folders).
     * @param rootNode - the root node of the tree
     * @param leafsOut - output list of leaf nodes
     * @param foldersOut - output list of folder nodes
     */
    public static void listChildrenOfNode(TreeNode rootNode, ArrayList leafsOut, ArrayList foldersOut) 
    	throws Exception {  
    	log.debug("< listChildrenOfNode() ");
    	
        Enumeration children = rootNode.children();
        
        TreeNode node = null;
        
        while (children.hasMoreElements()) {
        	node = (TreeNode) children.nextElement();
        	String nodeName = node.getText();
        	
        	log.debug("node name = " + nodeName);
        	
        	if (node.isLeaf()) {
        		leafsOut.add(node);
        	}
        	else {
        		foldersOut.add(node);
        	}
        }
    	log.debug("> listChildrenOfNode() ");
    	
    } // end listChildrenOfNode
   
	
}
