/*
 * Turns a directory on the SAS workspace server into a navigation tree that the view reads from
 * the credit-risk session. execute resolves a server path from the "libname" or "path" request
 * parameter and reads the listing filters from the request. It then calls
 * IomFileService.getDirectoryListing to build the raw node tree. createTreeModel walks that tree
 * recursively, giving each leaf a dataset label, an icon and a renderreport.do link, and descends
 * into each folder with the folder's path. The finished root is wrapped in a DefaultTreeModel and
 * stored under "tree_model", so a listing is only published after every node has been decorated.
 */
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
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.tree.DefaultTreeModel;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class BuildTreeAction extends BaseCreditRiskAction implements SessionKeys
{
    static String _baseNodeUrl = "renderreport.do";
    static String qsParamName_file = "file";
    static String qsParamName_libname = "libname";
    
    /**
     * These libname values are not real libraries; each selects a report subfolder of the RD_RPS
     * library, named by the matching dirName_ constant below.
     */
    public static String rpsParamVal_projrps = "projrps";
    public static String rpsParamVal_regrps = "regrps";
    public static String rpsParamVal_histrps = "histrps";
    
    public static String dirName_projrps = "projreports";
    public static String dirName_regrps = "regreports";
    public static String dirName_histrps = "histreports";    

    
    private static Logger log = Logger.getLogger(BuildTreeAction.class);

    /**
     * Execute the major logic of the action.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        log.debug("< execute()");
        
        String           path = null;
        String           libName = null;
        String           mod = null;
        String           showEmptyDirsStr = null;
        // The base action runs first, and on a release request its forward is returned without
        // building any tree.
        ActionForward    forwardSuper = super.execute(mapping, form, request, response);
        if (isRelease(request))
            return forwardSuper;

        ActionForward    forward = null;
        request.getSession();
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        crSession.getConnection();
        
        path = request.getParameter("path");
        libName = request.getParameter("libname");
        log.debug("libName = " + libName);
        // viewTree is still returned if the task_key is "Profile" and the
        //    menu_key is "Configuration", or if the libname is "RD_LOGS".
        if ( (!crSession.isReadyToRun()) && 
                !("Profile".equals(request.getParameter("task_key")) 
                    && "Configuration".equals(request.getParameter("menu_key"))) && 
            !"RD_LOGS".equals(request.getParameter("libname"))) {
            // Unless the session is ready to run, the user goes back to the index page; the
            // Profile/Configuration task and the RD_LOGS library are the only exceptions.
            forward = mapping.findForward("viewIndex");
            log.debug("forwarding to index.jsp");
            return ( forward );
        }
        log.debug("forwarding to viewTree");
        forward = mapping.findForward("viewTree");
        // If the mapping defines no viewTree forward, the base action's forward is used instead.
        if ( forward == null) {
            log.debug("forward is null, using default instead.");
            forward = forwardSuper;
        }
        // The workspace supplies both the file service used for the listing and the resolution of
        // permanent libnames to paths.
        SASSession sasSession = crSession.createIOMSession();
        IWorkspace workspace = sasSession.getWorkspace();

        IFileService fileService = workspace.FileService();
        // The selected configuration set becomes the last folder of any report path built below.
        String regCtxt = crSession.getUserOptionsManager().getConfigSetSelected();
        // libname provided, find the path for it
        if (libName != null && libName.length() > 0) {
            log.debug("libName = " + libName);
            if ( libName.equals(rpsParamVal_projrps)||
                 libName.equals(rpsParamVal_regrps) ||
                 libName.equals(rpsParamVal_histrps)) {
                // Example: RD_RPS root "/data/rps", separator "/", libname "regrps" and config set
                // "Q1" give "/data/rps/regreports/Q1".
                String rpsRootPath = crSession.getPathForPermLibName("RD_RPS", workspace);
                String pathSep = Config.get("criskm.lib.pathsep");
                String rpsPath = rpsRootPath + pathSep;
                if (libName.equals(rpsParamVal_projrps) ) {
                    rpsPath += dirName_projrps;
                } else {
                    if (libName.equals(rpsParamVal_regrps) ) {
                        rpsPath += dirName_regrps;
                    } else {
                        rpsPath += dirName_histrps;
                    }
                }
                rpsPath += Config.get("criskm.lib.pathsep") + regCtxt;
                log.debug("RPS Path: " + rpsPath);
                crSession.getDynLibNameForPath(rpsPath);
                if (rpsPath == null ) {
                    rpsPath += Config.get("criskm.lib.pathsep") + regCtxt;
                    crSession.setPathForNewDynLibName(rpsPath, libName);
                    crSession.getConnection();
                }
                path = rpsPath;
            } else {
                // Any other libname is resolved as a permanent library; a null path ends the
                // action below with the viewTree forward and no new tree.
                path = crSession.getPathForPermLibName(libName, workspace);
                if ( path != null )
                    log.debug("path = " + path);
            }
        } else if ( path != null && path.length() > 0 ) {
            // no libname: only a folder inside the report library is listed
            String rpsRootPath = crSession.getPathForPermLibName("RD_RPS", workspace);
            String pathSep = Config.get("criskm.lib.pathsep");
            // A bare path is only accepted when it lies under the RD_RPS root followed by the
            // separator, so "/r/a/b" under root "/r" passes "a/b" to libraryFilePath, while "/rx"
            // is rejected and becomes null.
            path = ( rpsRootPath != null && path.startsWith(rpsRootPath + pathSep) ) ? RenderReportController
                    .libraryFilePath(rpsRootPath, pathSep, path.substring(rpsRootPath.length() + pathSep.length())) : null;
        }

        // if path not given, then abort with nothing returned from action
        if ( path == null || path.length() == 0 )
            return ( forward );

        // Only mod=1 yields "&mod=1", which is appended to every leaf link; any other value adds
        // nothing.
        mod = request.getParameter( "mod" );
        if ( "1".equals( mod ) )
            mod = "&mod=1";
        else
            mod = "";

        log.debug("getting fileExt");
        // Absent multi-valued parameters become empty arrays, so the listing call never receives
        // null filter arrays.
        String[] fileExt = request.getParameterValues("fileExt");
        if ( fileExt == null ) {
            log.debug("fileExt is null, setting to an array of length 0.");
            fileExt = new String[0];
        }

        log.debug("getting exclude dirs");
        String[] excludeDirs = request.getParameterValues("exclude_dirs");
        if ( excludeDirs == null ) {
            log.debug("excludeDirs is null, setting to an array of length 0.");
            excludeDirs = new String[0];
        }

        log.debug("getting exclude files");
        String[] excludeFilesPrefixList = request.getParameterValues("exclude_files_prefix");
        excludeFilesPrefixList = ( excludeFilesPrefixList != null) ? excludeFilesPrefixList : new String[0];

        showEmptyDirsStr = request.getParameter( "show_empty_dirs" );
        boolean bShowEmptyDirs = false;

        // Empty folders are kept only when the parameter is exactly "true".
        if (showEmptyDirsStr != null && showEmptyDirsStr.length() > 0 && showEmptyDirsStr.equals("true")) {
            bShowEmptyDirs = true;
        }
        TreeNode rootNode = null;

        log.debug("calling getDirectoryListing()");
        rootNode = IomFileService.getDirectoryListing(fileService, 
                                                      path, 
                                                      fileExt, 
                                                      excludeDirs, 
                                                      excludeFilesPrefixList, 
                                                      bShowEmptyDirs);
        log.debug("back from getDirectoryListing()");
        // A null listing returns the base action's forward rather than viewTree.
        if (rootNode == null)
            return ( forwardSuper );

        // A root without text is named after the libname, which is null when the tree came from a
        // bare path.
        if ( (rootNode.getText() == null) || 
             (rootNode.getText().length() == 0) ){
            rootNode.setText(libName);
        }
        
        Connection conn = crSession.getConnection();
        // The tree is decorated in place; rootNode itself is the result.
        createTreeModel( request, crSession, conn, rootNode, path, mod );
        // An empty tree still shows a folder icon, and the JSP gets a message key for its "no
        // items" text.
        if (rootNode.getChildCount() == 0) {
            rootNode.setImageLocation(request.getContextPath() + "/images");
            rootNode.setDefaultImage("/risk/Folder2.gif");
            request.setAttribute("optional_message_key", "jsp.blank.optional.message.no.items.txt");
        }
        DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
        crSession.put("tree_model", treeModel); 
        log.debug("> execute()");
        return forward;
    }

    /**
     * Convenience overload that uses the session's connection and adds no extra query parameters.
     */
    public static TreeNode createTreeModel( HttpServletRequest request,
                                            CreditRiskSession crSession,
                                            TreeNode rootNode,
                                            String   path ) 
       throws Exception
    {
        Connection conn = crSession.getConnection();
        return createTreeModel( request, crSession, conn, rootNode, path, "");       
    }
    /**
     * Decorates the direct leaves of rootNode, then recurses into each folder with the folder name
     * appended to path, so every level resolves its own dynamic libname and labels.
     */
    public static TreeNode createTreeModel( HttpServletRequest request,
                                            CreditRiskSession crSession,
                                            Connection conn,
                                            TreeNode rootNode,
                                            String   path, 
                                            String   extraQueryParams ) 
       throws Exception
    {
        log.debug("< createTreeModel()");
        // A null suffix becomes empty so leaf URLs never contain the text "null".
        if ( extraQueryParams == null )
            extraQueryParams = "";
        
        String           libName = null;
        TreeNode         leafNode = null;
        String           leafNodeName = null;
        String           nodeUrl = null;
        int              indexExt = 0;
        String           strBaseFileName = null;
        String           strExt = null;
        FileType         fileType = null;

        String menuKey =  request.getParameter("menu_key");
        
        // The dynamic libname for this path is used both in the leaf links and to look up dataset
        // labels, which are keyed by upper-case dataset name.
        libName = crSession.getDynLibNameForPath(path);
        crSession.getConnectionManager();
        Map nameLabelMap = DataSetSummary.getDatasetLabelsInLib(conn, libName );

        ArrayList leafsOut = new ArrayList();
        ArrayList foldersOut = new ArrayList();
        // Children are split into leaves and folders; leaves are decorated in the loop below and
        // folders are handled after it.
        IomFileService.listChildrenOfNode(rootNode, leafsOut, foldersOut);

        Iterator leafsIter = leafsOut.iterator();
        // only the configured result data sets are shown for the analysis results repository
        if ( "Analysis_Risk_Repository_Results".equalsIgnoreCase(menuKey) ){
            String datasetNameString = Config.get("criskm.analysis.result.datasets.list");
			String[] datasetNames = datasetNameString.split(",");
			getFilteredView(rootNode, leafsIter, datasetNames, true );
			leafsIter = leafsOut.iterator();
        }
        while (leafsIter.hasNext()) {
            leafNode = (TreeNode) leafsIter.next();
            leafNodeName = leafNode.getText();
            // The link is built before the node text is replaced by a label, so the file parameter
            // carries the real file name, e.g. "renderreport.do?libname=L&file=a.pdf&mod=1".
            nodeUrl = _baseNodeUrl + "?" + qsParamName_libname + "=" + libName 
                                    +  "&" + qsParamName_file + "=" + leafNodeName 
                                    + extraQueryParams;
            leafNode.setTarget("report");
            // The split is at the last dot, so "rep.v2.html" gives base "rep.v2" and extension
            // ".html" with its dot, and a name without a dot gets an empty extension.
            indexExt = leafNodeName.lastIndexOf('.');
            if (indexExt != -1) {
                strBaseFileName = leafNodeName.substring(0, indexExt);
                strExt = leafNodeName.substring(indexExt);
            } else {
                strBaseFileName = leafNodeName;
                strExt = "";
            }
            fileType = getFileType(strBaseFileName, strExt);
            // A missing, blank or "." label falls back to the base file name.
            String label = (String)(nameLabelMap.get(strBaseFileName.toUpperCase()));
            if (label == null || label.trim().equals("") || label.trim().equals(".") ){
                label = strBaseFileName;
            }
            leafNode.setName(strBaseFileName);
            leafNode.setText(label);

            leafNode.setImageLocation(request.getContextPath() + "/images");

            // A "_BLANK_" leaf turns the parent into a link to the blank page and removes all its
            // children from the tree; the loop still runs over leafsOut, which is a separate list.
            if (fileType.equals(FileType.BLANK)) {
                rootNode.setImageLocation(request.getContextPath() + "/images");
                rootNode.setDefaultImage("/risk/Folder2.gif");
                rootNode.setURL("/jsp/blank.jsp");
                rootNode.removeAllChildren();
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
              // Leaves with an unrecognised extension get a generic icon but still link to the
              // report renderer.
              leafNode.setDefaultImage("/report.gif");
              leafNode.setURL(nodeUrl);
            }
        } // while there are more nodes
        
        Iterator foldersIter = foldersOut.iterator();
        TreeNode folderNode = null;
        String   folderNodeName = null;
        String   newPath = null;
        while (foldersIter.hasNext()) {
            folderNode = (TreeNode) foldersIter.next();
            folderNodeName = folderNode.getText();
            log.debug("folder node name = " + folderNodeName);
            // Example: path "/data/rps/regreports" and folder "Q1" recurse with
            // "/data/rps/regreports/Q1" when the separator is "/".
            newPath = path + Config.get("criskm.lib.pathsep") + folderNodeName;
            createTreeModel( request, crSession, conn, folderNode, newPath, extraQueryParams );      
        } // while more tree nodes
        
        log.debug("> createTreeModel()");
        return rootNode;
    }
    
    /**
     * Release only calls getSession and CreditRiskSession.getFrom and keeps neither result.
     */
    protected void release( ActionMapping       map, 
                            ActionForm          form,
                            HttpServletRequest  request, 
                            HttpServletResponse response )
       throws Exception
    {
        if (log.isDebugEnabled( ))
            log.debug( "release called: " + this.getClass().getName() );

        request.getSession();
        CreditRiskSession.getFrom(request);

    }    

    /**
     * A base name of "_BLANK_" means BLANK whatever the extension; otherwise the extension,
     * including its dot, is compared with each FileType's string form, and no match gives UNKNOWN.
     */
    private static FileType getFileType(String strBaseFileName, String strExt) {
        FileType retVal = FileType.UNKNOWN;
        FileType fileType = FileType.UNKNOWN;
        if (strBaseFileName.equals("_BLANK_")) {
            retVal = FileType.BLANK;
        } else {
            boolean found = false;
            // The loop stops right after the first match, so fileType still holds the matched
            // element when found is set.
            for (Enumeration e = FileType.elements(); e.hasMoreElements()
                  && !found;) {
              fileType = (FileType) e.nextElement();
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
    /**
     * With include true only names in filterList are kept; with include false those names are
     * removed. Each removal goes through both the iterator, which keeps the backing list in step,
     * and rootNode, so the list and the tree agree. The returned iterator is already exhausted.
     */
    private static Iterator getFilteredView(TreeNode rootNode, Iterator itr, String[] filterList, boolean include) {
        Set filterSet = new HashSet( Arrays.asList(filterList));
        TreeNode leafNode = null;
        String leafNodeName = null;
        while (itr.hasNext()) {
            leafNode = (TreeNode) itr.next();
            leafNodeName = leafNode.getText();
            if (include) {
                if (!filterSet.contains(leafNodeName)) {
                    itr.remove();
                    rootNode.remove(leafNode);
                }
            } else {
                if (filterSet.contains(leafNodeName)) {
                    itr.remove();
                    rootNode.remove(leafNode);
                }
            }
        }
        return itr;
    }
}
