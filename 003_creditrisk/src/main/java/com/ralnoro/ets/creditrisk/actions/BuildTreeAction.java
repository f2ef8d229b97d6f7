package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.BaseCreditRiskAction;
import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.DataSetSummary;
import com.ralnoro.ets.creditrisk.IomFileService;
import com.ralnoro.ets.creditrisk.SASSession;
import com.ralnoro.ets.creditrisk.SessionKeys;
import com.ralnoro.ets.creditrisk.controller.RenderReportController;
import com.ralnoro.ets.creditrisk.util.FileType;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.servlet.tbeans.models.TreeNode;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.tree.DefaultTreeModel;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class BuildTreeAction extends BaseCreditRiskAction
    implements SessionKeys {

	static String _baseNodeUrl			= "renderreport.do";	//base URL for all leaf nodes
	static String qsParamName_file		= "file";				//query string parameter name
	static String qsParamName_libname	= "libname";			//query string parameter name

	public static String rpsParamVal_projrps = "projrps";
	public static String rpsParamVal_regrps = "regrps";
	public static String rpsParamVal_histrps = "histrps";

	public static String dirName_projrps = "projreports";
	public static String dirName_regrps = "regreports";
	public static String dirName_histrps = "histreports";

	private static Logger log = Logger.getLogger(BuildTreeAction.class);


public ActionForward execute(
		ActionMapping mapping,
		ActionForm   form,
		HttpServletRequest   request,
		HttpServletResponse  response)
		throws Exception {
		
		log.debug("< execute()");

		String path 			= null;
		String libName			= null;
		String mod              = null;
		String showEmptyDirsStr = null;

		// Connect to the session 
		ActionForward forwardSuper = super.execute(mapping, form, request, response);
		if(isRelease(request)){
			return forwardSuper;
		}
		ActionForward forward = null;
		request.getSession();
		CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        Connection conn = crSession.getConnection(); 

		// Retrieve the path - will be the root in the tree
		path = request.getParameter("path");
        libName = request.getParameter("libname");
        log.debug("libName = "+libName);
        // If this session is not setup (i.e. licensed, project valid, etc.) and we are not working with logs, 
        // then forward to a page to set up session
        if (!crSession.isReadyToRun() && 
        		!(("Profile").equals(request.getParameter("task_key")) 
        				&& ("Configuration").equals(request.getParameter("menu_key")))
                && !("RD_LOGS".equals(request.getParameter("libname")))) {
            // Forward to the page where we make all security/licensing checks
            forward = mapping.findForward("viewIndex");
            log.debug("forwarding to index.jsp");
            return forward;
        }

		log.debug("forwarding to viewTree");
		forward = mapping.findForward("viewTree");
		if (forward == null) {
			log.debug("forward is null, using default instead.");
			forward = forwardSuper;
		}

		// now, get the IOM session:  
		SASSession sasSession = crSession.createIOMSession();
        IWorkspace workspace = sasSession.getWorkspace();
       	IFileService fileService = workspace.FileService();

        // Check if libname was passed in, instead of path.  If yes then get the path, using 
        // the IOM if necessary.  Basically, we only need to deal with this case for the
        // "regreports" and "histreports" directories, which need to be added as permanent libs.
        if (libName != null && libName.length() > 0) {
            log.debug("libName = "+libName);
        	// Determine if we requested a regreport
        	if (libName.equals(rpsParamVal_projrps) || 
        		libName.equals(rpsParamVal_regrps) || 
				libName.equals(rpsParamVal_histrps)) {        		
        		
        		// Get the physical path to the Reports library
                String rpsRootPath = crSession.getPathForPermLibName("RD_RPS", workspace);
        		String pathSep = Config.get("criskm.lib.pathsep");
        		String rpsPath = rpsRootPath + pathSep;

				// Append the requested report directory to the Reports path
				if (libName.equals(rpsParamVal_projrps)) {
					rpsPath = rpsPath + dirName_projrps; 
				} else if (libName.equals(rpsParamVal_regrps)) {
					rpsPath = rpsPath + dirName_regrps; 
				} else {  // libName == rpsParamVal_histrps
					rpsPath = rpsPath + dirName_histrps; 
				}
				
				// Is this directory in the hashtable or not?
				String dynLibName = crSession.getDynLibNameForPath(rpsPath);
				if (dynLibName == null) {
					// connect to this assignment.
					// Note: this method also stores the info in the hashtable
					crSession.setPathForNewDynLibName(rpsPath, libName);
					// Now that we connected, reconnect to the conn
					conn = crSession.getConnection();
				}
				// Now that we know that the dynLibName is assigned, set the path to be that
				path = rpsPath;
			} else {  
		  		// we are just connecting to a named permanent lib
		  		String existingPath = crSession.getPathForPermLibName(libName, workspace);
				// set the path returned from the hashtable.  This should be correct.
				path = existingPath;
				if (path != null) {
					log.debug("path = "+path);
				}
			}
		} else if (path != null && path.length() > 0) {
			// No libname: only a folder inside the Reports library is listed
			String rpsRootPath = crSession.getPathForPermLibName("RD_RPS", workspace);
			String pathSep = Config.get("criskm.lib.pathsep");
			path = (rpsRootPath != null && path.startsWith(rpsRootPath + pathSep)) ? RenderReportController
					.libraryFilePath(rpsRootPath, pathSep, path.substring(rpsRootPath.length() + pathSep.length())) : null;
		}

		// If no path could be determined, there is nothing to list
		if (path == null || path.length() == 0) {
			return (forward);
		}

		// Get the modification indicator
		mod = request.getParameter("mod");

		if (mod != null && "1".equals(mod)) {
			mod = "&mod=1";			
		} else {			
			mod = "";
		}

		// Get the file extensions
		log.debug("getting fileExt");
		String[] fileExt = (String[])request.getParameterValues("fileExt");
		if (fileExt == null) {	
			log.debug("fileExt is null, setting to an array of length 0.");
			 fileExt = new String[0];
		}

		// Get the directories to exclude
		log.debug("getting exclude dirs");
		String[] excludeDirs = (String[])request.getParameterValues("exclude_dirs");
		if (excludeDirs == null) {	
			log.debug("excludeDirs is null, setting to an array of length 0.");
			excludeDirs = new String[0];
		}

		boolean bShowEmptyDirs = false;
		showEmptyDirsStr = request.getParameter("show_empty_dirs");
		if (showEmptyDirsStr != null && showEmptyDirsStr.length() > 0 && 
			(showEmptyDirsStr.equals("true")) ) {
			bShowEmptyDirs = true;
		}

		// Process and get the nodes, given the path, file extensions, and directories
		TreeNode rootNode = null;
		log.debug("calling getDirectoryListing()");
		rootNode = IomFileService.getDirectoryListing(fileService, path, fileExt, 
									excludeDirs, bShowEmptyDirs);
		log.debug("back from getDirectoryListing()");

		// If there were no child nodes, then just return
		if (rootNode == null) {
			return forwardSuper;
		} else {
			if(rootNode.getText() == null || rootNode.getText().length() == 0)
				rootNode.setText (libName);
		}

		// Get the connection used to look up the data set descriptions
		conn = crSession.getConnection();

 		// Create a default tree model composed of nodes (from above)
   		TreeNode tree = createTreeModel(request, crSession, conn,  rootNode, path, mod);
		
		// Raise a flag if nothing is in the tree
		if (tree.getChildCount() == 0) {
			rootNode.setImageLocation(request.getContextPath() + "/images");
			rootNode.setDefaultImage("/risk/Folder2.gif");
			request.setAttribute("optional_message_key","jsp.blank.optional.message.no.items.txt");
		}
				
		DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
		crSession.put("tree_model", treeModel);

		log.debug("> execute()");
		return forward;

    }  


	/**
	* Method createTreeModel.
	* @param request
	* @param crSession
	* @param rootNode
	* @param path
	* @return TreeNode
	* @throws Exception
	*/
	public static TreeNode createTreeModel(HttpServletRequest request, CreditRiskSession crSession,  TreeNode rootNode, String path) 
				throws Exception {
		Connection conn = crSession.getConnection();

		return createTreeModel(request, crSession, conn, rootNode, path, "");
	}

	/**
	* Method createTreeModel.
	* @param request
	* @param crSession
	* @param conn
	* @param rootNode
	* @param path
	* @param extraQueryParams - essentially a pass-through string that has the URL parameters 
	*			that will be passed to the servlet.
	* @return TreeNode
	* @throws Exception
	*/
	public static TreeNode createTreeModel(HttpServletRequest request, CreditRiskSession crSession, 
									Connection conn, TreeNode rootNode, String path, String extraQueryParams) 
				throws Exception {
  		log.debug("< createTreeModel()");
  		
		if (extraQueryParams == null) {
				extraQueryParams = "";
		}

  		String libName = null;
  		String nodeUrl = null;
  		int indexExt = 0;
		
	 	ArrayList leafsOut = new ArrayList(), foldersOut = new ArrayList();
	 	String strBaseFileName = null;
	 	String strExt = null;
   		String label;
   		FileType fileType = null;

		// Look up the dynamic libname for this path
		libName = crSession.getDynLibNameForPath(path);
	   
		crSession.getConnectionManager();
		Map nameLabelMap = DataSetSummary.getDatasetLabelsInLib(conn, libName);

		IomFileService.listChildrenOfNode(rootNode, leafsOut, foldersOut);	
			
   		Iterator leafsIter = leafsOut.iterator();
   		TreeNode leafNode   = null;
   		String leafNodeName = null;
	   	while (leafsIter.hasNext()) {

	   		leafNode  = (TreeNode)leafsIter.next();				
			leafNodeName = leafNode.getText();

   			nodeUrl = _baseNodeUrl + "?" + qsParamName_libname + "="+ libName 
 					+ "&" + qsParamName_file + "="+ leafNodeName + extraQueryParams;
			leafNode.setTarget("report");
			
		    // Non-directories are leaf nodes, so node refers to the leaf nodes
		    // get the name (usu. file name)
	      	
			// Here, rename the files by splitting them into a base file name and an  ext.
			indexExt = leafNodeName.lastIndexOf('.');
			if (indexExt != -1) {
		  	 	strBaseFileName = leafNodeName.substring(0, indexExt);
		  	 	strExt = leafNodeName.substring(indexExt);
			} else {  // No extension indicates data sets
		  	 	strBaseFileName = leafNodeName;
		  	 	strExt = "";
			}
			  
			// Get file type enum
			fileType = getFileType(strBaseFileName, strExt);
		

			// Look up the data set description
			label = (String)nameLabelMap.get(strBaseFileName.toUpperCase());
			if (label == null || label.trim().equals("") || label.trim().equals(".")) {
				label = strBaseFileName;	
			}
			leafNode.setName(strBaseFileName);

			leafNode.setText (label);

			//  prepend the image location to the default images
			leafNode.setImageLocation(request.getContextPath() + "/images");
			if (fileType.equals(FileType.BLANK)) {
				rootNode.setImageLocation(request.getContextPath() + "/images");
			    rootNode.setDefaultImage("/risk/Folder2.gif");
			    rootNode.setURL("/jsp/blank.jsp");  // Blank page
				rootNode.removeAllChildren();   // Don't add children - empty directory
			} else if (fileType.equals(FileType.HTM)) {				
				leafNode.setDefaultImage("/risk/HTMLFile.gif");
				leafNode.setURL(nodeUrl);
			} else if (fileType.equals(FileType.HTML)) {				
				leafNode.setDefaultImage("/risk/HTMLFile.gif");
				leafNode.setURL(nodeUrl);
			} else if (fileType.equals(FileType.PDF)) {				
				leafNode.setDefaultImage("/risk/PDFFile.gif");
				leafNode.setURL(nodeUrl);
			} else if (fileType.equals(FileType.DATASET)) {				
				leafNode.setDefaultImage("/risk/DataSet.gif");
				leafNode.setURL(nodeUrl);
			} else {
				// Leave this in case new file type(s) added
				leafNode.setDefaultImage("/report.gif");
				leafNode.setURL(nodeUrl);
			}
		}   // end while loop
		
		Iterator foldersIter = foldersOut.iterator();
		TreeNode folderNode = null;
		String folderNodeName = null;
		String newPath = null;
   		while (foldersIter.hasNext()) {
   			folderNode  = (TreeNode)foldersIter.next();				
   			folderNodeName = folderNode.getText();

			// Get the full path for this folder and continue using
			// recursion to list all of the files
   			log.debug("folder node name = "+folderNodeName);
			newPath = path +  Config.get("criskm.lib.pathsep") + folderNodeName;

			folderNode = createTreeModel(request, crSession, conn, folderNode, newPath, extraQueryParams);
		}
  		log.debug("> createTreeModel()");
		return rootNode;
	}

  	protected void release(
		  	ActionMapping map,
		  	ActionForm form,
		  	HttpServletRequest request,
		  	HttpServletResponse response)
	  	throws Exception {
		  	if (log.isDebugEnabled()) {
			  	log.debug("release called: " + this.getClass().getName() );
		  	}
		  	request.getSession();
		  	CreditRiskSession.getFrom(request);
      }
	
	
	/**
	 * Return the file type of a path.
	 * @param strBaseFileName is the file name without an extension
	 * @param strExt is the file extension
	 * @return FileType that represents the file type.
	 */
    private static FileType getFileType(String strBaseFileName, String strExt) {
	
	    FileType retVal = FileType.UNKNOWN;
	    FileType fileType = FileType.UNKNOWN;

		// Check to see if the file is "_BLANK_"
		if (strBaseFileName.equals("_BLANK_")) {
			retVal = FileType.BLANK;
		} else { 
				boolean found = false;
				Enumeration e = FileType.elements();
				while (e.hasMoreElements() && !found) {
					fileType = (FileType)e.nextElement();
	  	 			if (strExt.equals(fileType.toString())) {
						found = true;	
	   	 			}
				}
	   			if (found) {
					retVal = fileType;
	   			}
		} 

  		return retVal;
    }

}  // end class
