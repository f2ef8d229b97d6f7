package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.BaseCreditRiskAction;
import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.DataSetSummary;
import com.ralnoro.ets.creditrisk.IomFileService;
import com.ralnoro.ets.creditrisk.SessionKeys;
import com.ralnoro.ets.creditrisk.controller.RenderReportController;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.util.FileType;
import com.ralnoro.servlet.tbeans.models.TreeNode;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;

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

/**
 * 
 * Action to generate a tree 
 *
 */
public class BuildTreeAction extends BaseCreditRiskAction implements SessionKeys {

    static String _baseNodeUrl = "renderreport.do";
    static String qsParamName_file = "file";
    static String qsParamName_libname = "libname";

    // dynamic libname values for rps reports
    public static String rpsParamVal_projrps = "projrps";
    public static String rpsParamVal_regrps = "regrps";
    public static String rpsParamVal_histrps = "histrps";

    public static String dirName_projrps = "projreports";
    public static String dirName_regrps = "regreports";
    public static String dirName_histrps = "histreports";

    //------------------------------------------------------------------------
    private static Logger log = Logger.getLogger(BuildTreeAction.class);

    public ActionForward execute(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        log.debug("< execute()");
        String path = null;
        String libName = null;
        String mod = null;
        String showEmptyDirsStr = null;

        ActionForward forwardSuper = super.execute(mapping, form, request, response);
        if (isRelease(request)) {
            return forwardSuper;
        }

        ActionForward forward = null;
        request.getSession();
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        path = request.getParameter("path");
        libName = request.getParameter("libname");
        log.debug("com.ralnoro.ets.creditrisk.actions.BuildTreeAction.execute(mapping, form, request, response)..libName = " + libName);

        boolean readyToRun = crSession.isReadyToRun();
        log.debug("com.ralnoro.ets.creditrisk.actions.BuildTreeAction.execute(mapping, form, request, response)..readyToRun is " + String.valueOf(readyToRun));


        if ((readyToRun == false) &&
                (!("Profile".equals(request.getParameter("task_key")) &&
                        "Configuration".equals(request.getParameter("menu_key")))) &&
                !"RD_LOGS".equals(request.getParameter("libname"))) {
            forward = mapping.findForward("viewIndex");
            log.debug("com.ralnoro.ets.creditrisk.actions.BuildTreeAction.execute(mapping, form, request, response)..forwarding to index.jsp");
            return forward;
        }
        log.debug("com.ralnoro.ets.creditrisk.actions.BuildTreeAction.execute(mapping, form, request, response)..forwarding to viewTree");
        forward = mapping.findForward("viewTree");
        if (forward == null) {
            log.debug("BuildTreeAction.execute(mapping, form, request, response)..forward is null, using default instead.");
            forward = forwardSuper;
        }

        WorkspaceConnection workspaceConnection = crSession.getWorkspaceConnection();
        WorkspaceServiceInterface workspace = workspaceConnection.getWorksapceService();
        FileServiceInterface fileService = workspace.getFileService();

        String regCtxt = crSession.getUserOptionsManager().getConfigSetSelected();

        //check for the passed in libname and process the request
        if ((libName != null) && (libName.length() > 0)) {
            log.debug("BuildTreeAction.execute(mapping, form, request, response)..libName = " + libName);

            if (libName.equals(rpsParamVal_projrps) ||
                    libName.equals(rpsParamVal_regrps) ||
                    libName.equals(rpsParamVal_histrps)) {
                // Dynamic RPS LIB (by path)
                String rpsRootPath = crSession.getPathForPermLibName("RD_RPS", workspace);
                log.debug("com.ralnoro.ets.creditrisk.actions.BuildTreeAction.execute(mapping, form, request, response)..rpsRootPath=" + rpsRootPath);
                String pathSep = Config.get("criskm.lib.pathsep");
                String rpsPath = rpsRootPath + pathSep;

                if (libName.equals(rpsParamVal_projrps)) {
                    rpsPath += dirName_projrps;
                } else if (libName.equals(rpsParamVal_regrps)) {
                    rpsPath += dirName_regrps;
                } else {
                    rpsPath += dirName_histrps;
                }
                rpsPath += Config.get("criskm.lib.pathsep") + regCtxt;
                log.debug("BuildTreeAction.execute(mapping, form, request, response).. RPS Path: " + rpsPath);

                String dynLibName = crSession.getDynLibNameForPath(rpsPath, workspaceConnection);
                if (rpsPath == null) {
                    rpsPath += Config.get("criskm.lib.pathsep") + regCtxt;
                    dynLibName = libName;
                    crSession.setPathForNewDynLibName(rpsPath, dynLibName);
                }
                path = rpsPath;
            } else {
                // Standard PERM LIB (by libname)
                path = crSession.getPathForPermLibName(libName, workspace);
                log.debug("com.ralnoro.ets.creditrisk.actions.BuildTreeAction.execute(mapping, form, request, response)..path= " + path);
            }
        } else if ((path != null) && (path.length() > 0)) {
            // no libname: only a folder inside the report library is listed
            String rpsRootPath = crSession.getPathForPermLibName("RD_RPS", workspace);
            String pathSep = Config.get("criskm.lib.pathsep");
            path = ((rpsRootPath != null) && path.startsWith(rpsRootPath + pathSep)) ? RenderReportController
                    .libraryFilePath(rpsRootPath, pathSep, path.substring(rpsRootPath.length() + pathSep.length())) : null;
        }
        log.debug("com.ralnoro.ets.creditrisk.actions.BuildTreeAction.execute(mapping, form, request, response)..path=" + path);
        if ((path == null) || (path.length() == 0)) {
            return forward;
        }

        // whether the node has a base url to handle mod=1 param
        mod = request.getParameter("mod");
        if ("1".equals(mod)) {
            mod = "&mod=1";
        } else {
            mod = "";
        }
        log.debug("BuildTreeAction.execute(mapping, form, request, response)..getting fileExt");



        // if file ext params are not provided, white list all
        String[] fileExt = request.getParameterValues("fileExt");
        if (fileExt == null) {
            log.debug("fileExt is null, setting to an array of length 0.");
            fileExt = new String[0];
        }

        log.debug("BuildTreeAction.execute(mapping, form, request, response)..getting exclude dirs");
        String[] excludeDirs = request.getParameterValues("exclude_dirs");
        if (excludeDirs == null) {
            log.debug("BuildTreeAction.execute(mapping, form, request, response)..excludeDirs is null, setting to an array of length 0.");
            excludeDirs = new String[0];
        }

        log.debug("BuildTreeAction.execute(mapping, form, request, response)..getting exclude files");
        String[] excludeFilesPrefixList = request.getParameterValues("exclude_files_prefix");
        excludeFilesPrefixList = (excludeFilesPrefixList != null) ? excludeFilesPrefixList : new String[0];


        //will be null and evaluate to false for most requests. It simply exists
        //for particular requests where you may want to display empty directories.
        showEmptyDirsStr = request.getParameter("show_empty_dirs");
        boolean bShowEmptyDirs = false;
        if (showEmptyDirsStr != null && showEmptyDirsStr.length() > 0 &&
                showEmptyDirsStr.equals("true"))
            bShowEmptyDirs = true;

        TreeNode rootNode = null;


        log.debug("BuildTreeAction.execute(mapping, form, request, response)..calling getDirectoryListing()");
        rootNode =
                IomFileService.getDirectoryListing(fileService,
                        path,
                        fileExt,
                        excludeDirs,
                        excludeFilesPrefixList,
                        bShowEmptyDirs);
        log.debug("BuildTreeAction.execute(mapping, form, request, response)..back from getDirectoryListing()");

        if (rootNode == null)
            return forwardSuper;

        // default the root label to the libname
        if ((rootNode.getText() == null) || (rootNode.getText().length() == 0)) {
            rootNode.setText(libName);
        }

        createTreeModel(request, crSession, workspaceConnection.getJDBCConnection(), rootNode, path, mod, workspaceConnection);


        // Handle the no children case when all empty dirs are skipped:
        // show a folder icon and a "no items" message.
        if (rootNode.getChildCount() == 0) {
            //replace image location and default image info
            rootNode.setImageLocation(request.getContextPath() + "/images");
            rootNode.setDefaultImage("/risk/Folder2.gif");

            request.setAttribute("optional_message_key", "jsp.blank.optional.message.no.items.txt");
        }

        DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
        //store tree model in session under attribute "tree_model"
        crSession.put("tree_model", treeModel);
        log.debug("com.ralnoro.ets.creditrisk.actions.BuildTreeAction.execute(mapping, form, request, response).treeModel=" + treeModel);
        log.debug("BuildTreeAction.execute(mapping, form, request, response).. end");

        crSession.closeWorkspaceConnection(workspaceConnection);

        return forward;
    }

    /**
     * Need to recursively traverse our tree and create nodes
     * for each of the objects in the path.
     */
    public static TreeNode createTreeModel(HttpServletRequest request, CreditRiskSession crSession, TreeNode rootNode, String path) throws Exception {
        Connection conn = crSession.getConnection();
        return createTreeModel(request, crSession, conn, rootNode, path, "");
    }


    /**
     * Overloaded form that takes the workspace connection from the
     * session's connection manager.
     * 
     * @param request
     * @param crSession
     * @param conn
     * @param rootNode
     * @param path
     * @param extraQueryParams
     * @return The treenode passed in
     * @throws Exception
     */
    public static TreeNode createTreeModel(HttpServletRequest request, CreditRiskSession crSession, Connection conn, TreeNode rootNode, String path, String extraQueryParams) throws Exception {
        return createTreeModel(request, crSession, conn, rootNode, path, extraQueryParams, crSession.getCrmbConnectionManager().getWorkspaceConnection());
    }

    /**
     * Sets names, labels, icons and URLs of the leaf nodes and recurses
     * into the folder nodes of the tree model.
     * 
     * @param conn
     * @param rootNode
     * @param path
     * @return The treenode passed in (the caller should have this handy anyway)
     * @throws Exception
     */
    public static TreeNode createTreeModel(HttpServletRequest request, CreditRiskSession crSession, Connection conn, TreeNode rootNode, String path, String extraQueryParams, WorkspaceConnection workspaceConnection) throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.actions.BuildTreeAction.createTreeModel()...START");

        if (extraQueryParams == null)
            extraQueryParams = "";

        String libName = null;
        String nodeUrl = null;
        int indexExt = 0;
        String strBaseFileName = null;
        String strExt = null;
        FileType fileType = null;
        //what tree are we currently constructing
        String menuKey = request.getParameter("menu_key");
        log.debug("com.ralnoro.ets.creditrisk.actions.BuildTreeAction.createTreeModel(request, crSession, conn, rootNode, path, extraQueryParams)..menuKey=" + menuKey);

        libName = crSession.getDynLibNameForPath(path);
        Map nameLabelMap = DataSetSummary.getDatasetLabelsInLib(conn, libName);

        // get a list of leafs and folders at this level
        ArrayList leafsOut = new ArrayList();
        ArrayList foldersOut = new ArrayList();
        IomFileService.listChildrenOfNode(rootNode, leafsOut, foldersOut);

        // Apply post filtering of the leaf list.
        Iterator leafsIter = leafsOut.iterator();
        if ("Analysis_Risk_Repository_Results".equalsIgnoreCase(menuKey)) {
            String datasetNameString = Config.get("criskm.analysis.result.datasets.list");
            String[] datasetNames = datasetNameString.split(",");
            // keep only the configured result datasets
            getFilteredView(rootNode, leafsIter, datasetNames, true);
            leafsIter = leafsOut.iterator();
        }

        TreeNode leafNode = null;
        String leafNodeName = null;
        while (leafsIter.hasNext()) {
            leafNode = (TreeNode) leafsIter.next();
            leafNodeName = leafNode.getText();
            nodeUrl =
                    _baseNodeUrl +
                            "?" +
                            qsParamName_libname + "=" + libName + "&" + qsParamName_file + "=" + leafNodeName + extraQueryParams;
            leafNode.setTarget("report");


            // Get the type of file so we can assign the icon
            indexExt = leafNodeName.lastIndexOf('.');
            if (indexExt != -1) {
                strBaseFileName = leafNodeName.substring(0, indexExt);
                strExt = leafNodeName.substring(indexExt);
            } else {
                strBaseFileName = leafNodeName;
                strExt = "";
            }

            fileType = getFileType(strBaseFileName, strExt);

            String label = (String) nameLabelMap.get(strBaseFileName.toUpperCase());
            if ((label == null) || label.trim().equals("") || label.trim().equals(".")) {
                label = strBaseFileName;
            }
            // set the name of the entry
            leafNode.setName(strBaseFileName);

            // set the label of the entry (see assignment above for default handling)
            leafNode.setText(label);

            //replace image location and default image info
            leafNode.setImageLocation(request.getContextPath() + "/images");

            if (fileType.equals(FileType.BLANK)) {
                // a blank marker file: show the folder as a blank page without children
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
                leafNode.setDefaultImage("/report.gif");
                leafNode.setURL(nodeUrl);
            }
        }

        // now deal with the folders
        Iterator foldersIter = foldersOut.iterator();
        TreeNode folderNode = null;
        String folderNodeName = null;
        String newPath = null;
        while (foldersIter.hasNext()) {
            folderNode = (TreeNode) foldersIter.next();
            folderNodeName = folderNode.getText();
            log.debug("com.ralnoro.ets.creditrisk.actions.BuildTreeAction.createTreeModel()..folder node name = " + folderNodeName);
            newPath = path + Config.get("criskm.lib.pathsep") + folderNodeName;
            createTreeModel(request, crSession, conn, folderNode, newPath, extraQueryParams, workspaceConnection);
        }

        log.debug("com.ralnoro.ets.creditrisk.actions.BuildTreeAction.createTreeModel()...END rootNode" + rootNode);
        return rootNode;
    }


    protected void release(ActionMapping map, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("release called: " + this.getClass().getName());
        }
        request.getSession();
        CreditRiskSession.getFrom(request);
    }

    /*
     * Given a string, will return the appropriate fileType 
     * @param strBaseFileName, strExt
     * @returns fileType
     */
    private static FileType getFileType(String strBaseFileName, String strExt) {
        FileType retVal = FileType.UNKNOWN;
        FileType fileType = FileType.UNKNOWN;
        if ("_BLANK_".equals(strBaseFileName)) {
            retVal = FileType.BLANK;
        } else {
            boolean found = false;
            Enumeration e = FileType.elements();
            while (e.hasMoreElements() && found == false) {
                fileType = (FileType) e.nextElement();
                // the toString() function of objects of type FileType returns 
                // the extension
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
     * Filters the leaf nodes of the given iterator: with include set, only
     * names in the filter list are kept, otherwise those names are removed.
     * Removed leafs are also removed from the root node.
     * @param itr
     * @return the iterator passed in
     */
    private static Iterator getFilteredView(TreeNode rootNode, Iterator itr, String[] filterList, boolean include) {
        Set<String> filterSet = new HashSet<>(Arrays.asList(filterList));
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
                // exclude all items in exclude list
                if (filterSet.contains(leafNodeName)) {
                    itr.remove();
                    rootNode.remove(leafNode);
                }
            }

        }
        return itr;
    }
}
