/*
 * Spring controller for /buildTree.do, on GET and POST, that turns a library name or path from the
 * request into a directory tree for the tree frame view "tree_view_frame_new". execute resolves
 * the directory with getPath, then getRootNode asks IOMFileService for a filtered listing and
 * decorates it through the connection variant of createTreeModel. That variant recurses folder by
 * folder, sharing one workspace connection that getRootNode opens and closes. At each level it
 * sorts children with listChildrenOfNode, may prune leaves with getFilteredView, and types leaves
 * with getFileType to set their URL, label and icon. configureBuildTreeModel then wraps the root
 * in a DefaultTreeModel and adds localized strings and user flags to the ModelAndView.
 */
package com.ralnoro.ets.creditrisk.controller;

import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.ets.creditrisk.helper.ApplicationManager;
import com.ralnoro.ets.creditrisk.helper.ApplicationServiceFacade;
import com.ralnoro.ets.creditrisk.helper.HttpUtils;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnectionFactory;
import com.ralnoro.ets.creditrisk.service.ApplicationService;
import com.ralnoro.ets.creditrisk.service.IOMFileService;
import com.ralnoro.ets.creditrisk.service.UserPreferenceService;
import com.ralnoro.ets.creditrisk.service.ViewService;
import com.ralnoro.ets.creditrisk.util.FileType;
import com.ralnoro.ets.creditrisk.util.MetadataAccessUtil;
import com.ralnoro.servlet.tbeans.models.TreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.swing.tree.DefaultTreeModel;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * MVCContoller to process the data and prepaare the TreeView data model for
 * tree frame.
 * 
 * 
 */
@Controller
@RequestMapping("/buildTree.do")
public class BuildTreeController extends BaseCreditRiskController {
    /**
     * Values of the libname request parameter that getPath treats as report folders under the
     * RD_RPS library instead of as library names.
     */
    public static String rpsParamVal_projrps = "projrps";
    public static String rpsParamVal_regrps = "regrps";
    public static String rpsParamVal_histrps = "histrps";

    /**
     * Sub-directory names that getPath appends to the RD_RPS root for projrps, regrps and histrps
     * respectively.
     */
    public static String dirName_projrps = "projreports";
    public static String dirName_regrps = "regreports";
    public static String dirName_histrps = "histreports";

    /**
     * Base of every leaf URL: createTreeModel appends "?libname=<lib>&file=<leaf text>", so leaf
     * "a.pdf" in library L gives "renderreport.do?libname=L&file=a.pdf".
     */
    static String _baseNodeUrl = "renderreport.do";
    static String qsParamName_file = "file";
    static String qsParamName_libname = "libname";
    /**
     * Library whose physical path is the root for the three report folders and the only prefix a
     * bare path parameter may have.
     */
    public static final String RD_LIB_NAME = "RD_RPS";
    public final String EMPTY_STRING = "";

    /**
     * Request parameter read by createTreeModel; only the value "1" makes every leaf URL end with
     * UPDATE_MODE, any other value or absence adds nothing.
     */
    public final String MOD = "mod";
    public final String UPDATE_MODE = "&mod=1";

    private ApplicationService applicationService;
    private IOMFileService iomFileService;
    private ApplicationServiceFacade applicationServiceFacade;
    private UserPreferenceService userPreferenceService;
    private ViewService viewService; 
    /**
     * Setter injection for the factory used by getRootNode to open one connection per tree build.
     */
    @Autowired
    public void setWorkspaceConnectionFactory(WorkspaceConnectionFactory
            workspaceConnectionFactory) {
        this.workspaceConnectionFactory = workspaceConnectionFactory;
    }

    /**
     * Not used directly by the recursion; getRootNode takes a connection from it and hands that
     * connection down to every createTreeModel call.
     */
    private WorkspaceConnectionFactory workspaceConnectionFactory;
    private static Logger log = Logger.getLogger(BuildTreeController.class);

    /**
     * This is a implementation of the abstract release in the
     * BaseCreditRiskController This handles the cleanup.
     */
    @Override
    protected void release(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Calling getSession creates a session if none exists; beyond the debug log there is no
        // cleanup to do for this controller.
        request.getSession();
        log.debug("BuildTreeController.release(request, response)..Do Nothing");
    }

    /**
     * Actual execute method implementation to create treeview from task data
     * model. /buildTree.do?path=<dir path in RD_RPS>&fileExt=<extensions as
     * list>&exclude_dirs=<exclude dirs>&exclude_files_prefix=<files starting
     * with>&show_empty_dirs=<boolean>&libname=<libname>
     * 
     * returnModelView= returns the modelview to render the tree
     * 
     */
    @Override
    @RequestMapping(method = { RequestMethod.GET, RequestMethod.POST })
    public ModelAndView execute(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        log
                .debug("com.ralnoro.ets.creditrisk.controller.BuildTreeController.execute()...START");
        initialiseSession(request);
        HttpSession session = request.getSession();
        // The base class result is reused as the fallback view for release requests, a not-ready
        // application and a null listing.
        ModelAndView modelViewSuper = super.execute(request, response);
        if (HttpUtils.isRelease(request)) {
            return modelViewSuper;
        }
        String libName = request.getParameter("libname");
        // When the application is not ready to run, the base view is returned unless the request
        // is the Profile task on the Configuration menu or targets the RD_LOGS library.
        boolean isReadyToRun = applicationService.isReadyToRun();
        if (!isReadyToRun && isNotTaskProfileORMenuScreenConfig(request) 
                && !"RD_LOGS".equals(libName)){
            log.debug("BuildTreeController.execute(request, response)..with view super modelview :forward:/viewIndex.do");
            return modelViewSuper;
        }
        ModelAndView returnModelView = new ModelAndView();
        String viewName = "tree_view_frame_new";
        returnModelView.setViewName(viewName);
        String path = getPath(request);
        log.debug("BuildTreeController.execute(request, response)..path = "
                + path);
        // With no resolvable path the tree model is not added, but common view data is still
        // configured and the empty tree view is returned.
        if (path != null && path.length() > 0) {
            TreeNode rootNode = getRootNode(request, path);
            // A null listing from IOMFileService means nothing can be shown, so the base class
            // view is returned instead.
            if (rootNode == null) {
                log
                        .debug("BuildTreeController.execute(request, response)..rootNode is null");
                return modelViewSuper;
            }
            configureBuildTreeModel(returnModelView, rootNode, request.getLocale());
        }
        viewService.configureCommonData(request, response, session);
        log
                .debug("com.ralnoro.ets.creditrisk.controller.BuildTreeController.execute()...END");
        return returnModelView;
    }

    /**
     * By De Morgan this is false only when task_key is exactly "Profile" and menu_key is exactly
     * "Configuration"; one matching parameter alone still counts as not being that screen.
     */
    private boolean isNotTaskProfileORMenuScreenConfig(HttpServletRequest request) {
        return !"Profile".equals(request.getParameter("task_key")) 
        || !"Configuration".equals(request.getParameter("menu_key"));
    }

    /**
     * private helper method to add parameters to model view used to process and
     * render JSP
     * 
     * @param returnModelView
     * @param rootNode
     * @throws CRMBException 
     */
    private void configureBuildTreeModel(ModelAndView returnModelView, 
            TreeNode rootNode, Locale locale) throws CRMBException {
        // Each getString below throws MissingResourceException if the key is absent from the
        // bundle for this locale, which aborts the request.
        ResourceBundle resourceBundle = applicationServiceFacade.getResourceBundle(locale);
        String errorMinProjectSel = resourceBundle.getString("report.min.select.alert.txt");
        returnModelView.addObject("errorMinProjectSel", errorMinProjectSel);
        // The JSP reads the tree through this Swing tree model under key tree_model, so the root
        // must be the node decorated by createTreeModel.
        DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
        returnModelView.addObject("tree_model", treeModel);
        log.debug("BuildTreeController.configureInputTabsModel(returnModelView, rootNode)..treeModel="+treeModel);
        // no node is preselected
        String selNodeStr =null;
        returnModelView.addObject("selNodeStr", selNodeStr);
        ApplicationManager applicationManager = applicationServiceFacade.getApplicationManager();
        boolean isMasterMode = applicationManager.isMasterMode();
        returnModelView.addObject("isMasterMode", isMasterMode);
        boolean isLoggedInUserAdmin = applicationManager.isAdminUser();
        returnModelView.addObject("isLoggedInUserAdmin", isLoggedInUserAdmin);
        // True only when the CONFIG_SET user preference equals "USFINAL" ignoring case.
        boolean isReportConfigsetUSFinal = isConfigSetUsFinal();
        returnModelView.addObject("isReportConfigsetUSFinal", isReportConfigsetUSFinal);
        String themeImageLocation = getThemeImageLocation();
        returnModelView.addObject("themeImageLocation", themeImageLocation);
        String menuLableReportSubmission = resourceBundle.getString(
                "ReportSubmition.txt");
        returnModelView.addObject("menuLableReportSubmission", 
                menuLableReportSubmission);
        String menuLableEditDataSet = resourceBundle.getString("EditDataset.txt");
        returnModelView.addObject("menuLableEditDataSet", menuLableEditDataSet);
        String sliderShowLeft = resourceBundle.getString(
                "jsp.slider.show.left.txt");
        returnModelView.addObject("sliderShowLeft", sliderShowLeft);
        String sliderShowRight = resourceBundle.getString(
                "jsp.slider.show.right.txt");
        returnModelView.addObject("sliderShowRight", 
                sliderShowRight);
        String sliderHideLeft = resourceBundle.getString(
                "jsp.slider.hide.left.txt");
        returnModelView.addObject("sliderHideLeft", sliderHideLeft);
    }

    /**
     * Method to check if config set is "USFINAL".
     */
    private boolean isConfigSetUsFinal() {
        String userOptionsConfigSet = getConfigset();
        // equalsIgnoreCase on the literal makes a null preference simply yield false.
        if ("USFINAL".equalsIgnoreCase(userOptionsConfigSet)) return true;
        else
            return false;
    }

    /**
     * Gets the reporting configuration set
     * @return
     */
    private String getConfigset() {
        // Read from the user preference store on every call, so the value reflects the current
        // preference each time the tree is built.
        return userPreferenceService.getConfigurationValue("CONFIG_SET");
    }

    /**
     * This Method builds the TreeNode from the file listing for the path.
     * 
     * @param request
     * @param path
     * @return
     * @throws Exception
     */
    public TreeNode getRootNode(HttpServletRequest request, String path)
            throws Exception {

        // Missing multi-valued parameters become empty arrays so the listing service always
        // receives non-null filter arrays.
        String[] fileExt = request.getParameterValues("fileExt");
        fileExt = (fileExt != null) ? fileExt : new String[0];
        log.debug("BuildTreeController.getRootNode(request, path).."
                + fileExt.toString());
        String[] excludeDirs = request.getParameterValues("exclude_dirs");
        excludeDirs = (excludeDirs != null) ? excludeDirs : new String[0];
        log
                .debug("BuildTreeController.getRootNode(request, path)..excludeDirs = "
                        + excludeDirs.toString());
        String[] excludeFilesPrefixList = request
                .getParameterValues("exclude_files_prefix");
        excludeFilesPrefixList = (excludeFilesPrefixList != null) ? excludeFilesPrefixList
                : new String[0];
        log
                .debug("BuildTreeController.getRootNode(request, path)..excludeFilesPrefixList = "
                        + excludeFilesPrefixList.toString());
        String showEmptyDirsStr = request.getParameter("show_empty_dirs");
        log
                .debug("BuildTreeController.getRootNode(request, path)..showEmptyDirsStr = "
                        + showEmptyDirsStr);
        // Only the exact lowercase string "true" enables empty directories; "TRUE", "1" or absence
        // leave them hidden.
        boolean bShowEmptyDirs = false;
        if (showEmptyDirsStr != null && showEmptyDirsStr.length() > 0
                && showEmptyDirsStr.equals("true"))
            bShowEmptyDirs = true;
        // The listing is filtered by extensions, excluded directories and excluded file prefixes
        // before any decoration happens here.
        TreeNode rootNode = iomFileService.getDirectoryListing(path, fileExt, excludeDirs,
                excludeFilesPrefixList, bShowEmptyDirs);
        if (rootNode != null) {
            // A root without text is labelled with the libname parameter, which can itself be null
            // when only a path was given.
            if (rootNode.getText() == null || rootNode.getText().length() == 0) {
                String libName = request.getParameter("libname");
                rootNode.setText(libName);
            }
            // A single connection serves the whole recursive decoration; exceptions are logged and
            // swallowed, so a partly decorated tree may still be returned, and the finally block
            // closes the connection whatever happens.
            WorkspaceConnection workspaceConnection = null;
            try {
				workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
				createTreeModel(request, rootNode, path, workspaceConnection);
			} catch (Exception e) {
				log.error("BuildTreeController.getRootNode() exception message=" + e.getMessage());
				e.printStackTrace();
			}finally{
				if(workspaceConnection != null){
					workspaceConnection.close();
				}				
			}
            // Checked after decoration, so a root emptied by a _BLANK_ leaf or by filtering also
            // gets the folder icon and the request attribute that tells the view to show a "no
            // items" message.
            if (rootNode.getChildCount() == 0) {
                rootNode.setImageLocation(request.getContextPath() + "/images");
                rootNode.setDefaultImage("/risk/" + "Folder2.gif");
                request.setAttribute("optional_message_key",
                        "jsp.blank.optional.message.no.items.txt");
            }
        }
        return rootNode;
    }

    /**
     * Method to create Tree Model
     * 
     * @param request
     * @param rootNode
     * @param path
     * @throws Exception
     */
    public void createTreeModel(HttpServletRequest request, TreeNode rootNode, String path,
    		WorkspaceConnection workspaceConnection)
            throws Exception {
        log
                .debug("BuildTreeController.createTreeModel(request,rootNode,path,workspaceConnection) START path="
                        + path);
        HttpSession session = request.getSession();
        // Turned into the suffix appended to every leaf URL at this level, e.g. mod=1 gives
        // "&mod=1".
        String extraQueryParams = request.getParameter(MOD);
        if ("1".equals(extraQueryParams))
            extraQueryParams = UPDATE_MODE;
        else
            extraQueryParams = EMPTY_STRING;
        String libName = null;
        String nodeUrl = null;
        int indexExt = 0;
        String strBaseFileName = null;
        String strExt = null;
        FileType fileType = null;
        String menuKey = request.getParameter("menu_key");
        log
                .debug("BuildTreeController.createTreeModel() menuKey="
                        + menuKey);
        // The session must hold a Boolean under wizUserOptsUserMode; unboxing a missing value
        // throws NullPointerException, so that attribute has to be set before this runs.
        Boolean masterMode = (Boolean) session
                .getAttribute("wizUserOptsUserMode");
        String userMode = masterMode ? "master" : "users";

        // The library name placed in leaf URLs is resolved from the folder path and user mode
        // ("master" or "users") using the shared connection.
        libName = HttpUtils.getDynamicLibNameForGivenPath(workspaceConnection,
                path, userMode, session);
        
        // The configurationSet session attribute wins; wizUserOptsConfigSet is the fallback.
        String configSet = (String) request.getSession().getAttribute(
                "configurationSet");
        configSet = (configSet != null) ? configSet : (String) request.getSession().getAttribute("wizUserOptsConfigSet");
        log.debug("BuildTreeController.createTreeModel() configSet: "
                + configSet);
        // The placeholder is replaced by the config set, e.g. "USFINAL" gives
        // "%criskm_set_res_paths(config_set=USFINAL)"; a null config set makes String.replace
        // throw, and since this runs per folder the macro is submitted once for every folder
        // visited.
        String updateMacroDef = "%criskm_set_res_paths(config_set=config_value)";
        updateMacroDef = updateMacroDef.replace("config_value", configSet);

        // set the result paths for the configuration set
        applicationService.submitMacro(workspaceConnection, updateMacroDef, Boolean.TRUE);

        log.debug("BuildTreeController.createTreeModel() updateMacroDef: "
                + updateMacroDef);

        // An empty map by default, so every leaf falls back to its base file name as label.
        Map<String, String> nameLabelMap = new HashMap<String, String>();
        String displayLabels = applicationServiceFacade
                .getProperty("criskm.display.dataset.label.in.tree");
        log.debug("BuildTreeController.createTreeModel() displayLabels"
                + displayLabels);
        if ("true".equalsIgnoreCase(displayLabels)) {
            // Labels are later looked up with the upper-cased base file name.
            nameLabelMap = userPreferenceService.getDatasetLabelsInLib(
            		libName, workspaceConnection);
        }
        List<TreeNode> leafsOut = new ArrayList<TreeNode>();
        List<TreeNode> foldersOut = new ArrayList<TreeNode>();
        // Only direct children are split here; deeper levels are handled by the recursive call for
        // each folder below.
        listChildrenOfNode(rootNode, leafsOut, foldersOut);
        Iterator<TreeNode> leafsIter = null;
        leafsIter = leafsOut.iterator();

        // On this menu only leaves whose full text, extension included, appears in the
        // comma-separated property are kept; the filter exhausts the iterator, so a fresh one is
        // taken over the pruned list.
        if ("Analysis_Risk_Repository_Results"
                .equalsIgnoreCase(menuKey)) {

            String datasetNameString = applicationServiceFacade
                    .getProperty("criskm.analysis.result.datasets.list");
            log
                    .debug("BuildTreeController.createTreeModel()datasetNameString="
                            + datasetNameString);
            // split(",") does not trim, so an entry " a.sas7bdat" would not match "a.sas7bdat";
            // the property must also be present or split fails on null.
            String[] datasetNames = datasetNameString.split(",");
            getFilteredView(rootNode, leafsIter, datasetNames, true);
            leafsIter = leafsOut.iterator();
        }

        TreeNode leafNode = null;
        String leafNodeName = null;
        while (leafsIter.hasNext()) {
            leafNode = leafsIter.next();
            leafNodeName = leafNode.getText();

            // Built from the original leaf text before it is replaced by the label, e.g. library
            // L, leaf "sum.pdf" and mod=1 give "renderreport.do?libname=L&file=sum.pdf&mod=1".
            nodeUrl = _baseNodeUrl + "?" + qsParamName_libname + "=" + libName
                    + "&" + qsParamName_file + "=" + leafNodeName
                    + extraQueryParams;
            leafNode.setTarget("report");
            
            // lastIndexOf splits at the final dot, so "a.b.htm" gives base "a.b" and extension
            // ".htm" (dot kept); with no dot the extension is empty.
            indexExt = leafNodeName.lastIndexOf('.');
            if (indexExt != -1) {
                strBaseFileName = leafNodeName.substring(0, indexExt);
                strExt = leafNodeName.substring(indexExt);
            } else {
                strBaseFileName = leafNodeName;
                strExt = EMPTY_STRING;
            }          
            fileType = getFileType(strBaseFileName, strExt);
            
            // A missing, blank or "." label falls back to the base file name, so the displayed
            // text never comes out empty for a named file.
            String label = nameLabelMap.get(strBaseFileName.toUpperCase());
            if (label == null || label.trim().equals("")
                    || label.trim().equals(".")) {
                label = strBaseFileName;
            }

            // Name keeps the base file name while text holds the display label, so later code can
            // still identify the file.
            leafNode.setName(strBaseFileName);
            leafNode.setText(label);
            leafNode.setImageLocation(request.getContextPath() + "/images");
            // A _BLANK_ marker turns the parent folder into a link to the blank page and detaches
            // all its children; the loop still decorates the remaining leaves in leafsOut, and
            // every folder in foldersOut is still recursed into, though none of them stays
            // attached.
            if (fileType.equals(FileType.BLANK)) {
                rootNode.setImageLocation(request.getContextPath()
                        + "/images");
                rootNode.setDefaultImage("/risk/" + "Folder2.gif");
                rootNode.setURL("/jsp/blank.jsp");
                rootNode.removeAllChildren();
            } else if (fileType.equals(FileType.HTM)) {
                leafNode.setDefaultImage("/risk/" + "HTMLFile.gif");
                leafNode.setURL(nodeUrl);
            } else if (fileType.equals(FileType.HTML)) {
                leafNode.setDefaultImage("/risk/" + "HTMLFile.gif");
                leafNode.setURL(nodeUrl);
            } else if (fileType.equals(FileType.PDF)) {
                leafNode.setDefaultImage("/risk/" + "PDFFile.gif");
                leafNode.setURL(nodeUrl);
            } else if (fileType.equals(FileType.DATASET)) {
                leafNode.setDefaultImage("/risk/" + "DataSet.gif");
                leafNode.setURL(nodeUrl);
            } else {
                // Unrecognised types use the generic report icon at the image root rather than
                // under /risk.
                leafNode.setDefaultImage("/" + "report.gif");
                leafNode.setURL(nodeUrl);
            }
        }

        Iterator<TreeNode> foldersIter = foldersOut.iterator();
        TreeNode folderNode = null;
        String folderNodeName = null;
        String newPath = null;
        // Separator from metadata, e.g. path "/r" with folder "q1" and "/" gives "/r/q1" for the
        // recursive call.
        String PATHSEP = MetadataAccessUtil
                .getMetaDataProperty("criskm.lib.pathsep");

        while (foldersIter.hasNext()) {
            folderNode = foldersIter.next();
            folderNodeName = folderNode.getText();
            // Folder text is never relabelled, so it still holds the directory name needed for the
            // child path.
            newPath = path + PATHSEP + folderNodeName;
            log.debug("BuildTreeController.createTreeModel()..folder node name = "
                    + folderNodeName + ", newPath=" + newPath);
            // Recursion depth equals directory depth, and the same open connection is reused at
            // every level.
            createTreeModel(request, folderNode, newPath, workspaceConnection);
        }
        log.debug("BuildTreeController.createTreeModel()...END rootNode"
                + rootNode);
    }

    /**
     * Method to create Tree Model
     * 
     * @param request
     * @param rootNode
     * @param path
     * @throws Exception
     */
    public void createTreeModel(HttpServletRequest request, TreeNode rootNode,
            String path) throws Exception {
        // Same decoration as the connection variant, but without a connection: no result-path
        // macro is submitted, the library name and labels are resolved without one, and the
        // dataset list is read with getEnvProperty; it recurses only into itself.
        log
                .debug("BuildTreeController.createTreeModel(request,rootNode,path) START path="
                        + path);
        HttpSession session = request.getSession();
        String extraQueryParams = request.getParameter(MOD);
        if ("1".equals(extraQueryParams))
            extraQueryParams = UPDATE_MODE;
        else
            extraQueryParams = EMPTY_STRING;
        String libName = null;
        String nodeUrl = null;
        int indexExt = 0;
        String strBaseFileName = null;
        String strExt = null;
        FileType fileType = null;
        String menuKey = request
                .getParameter("menu_key");
        log
                .debug("BuildTreeController.createTreeModel() menuKey="
                        + menuKey);
        Boolean masterMode = (Boolean) session
                .getAttribute("wizUserOptsUserMode");
        // Same precondition as the other variant: a missing wizUserOptsUserMode attribute throws
        // on unboxing.
        String userMode = masterMode ? "master" : "users";
        libName = HttpUtils.getDynamicLibNameForGivenPath(path, userMode,
                session);

        Map<String, String> nameLabelMap = new HashMap<String, String>();
        String displayLabels = applicationServiceFacade
                .getProperty("criskm.display.dataset.label.in.tree");
        log.debug("BuildTreeController.createTreeModel() displayLabels"
                + displayLabels);
        if ("true".equalsIgnoreCase(displayLabels)) {
            // Labels come from the library alone here; keys are matched against the upper-cased
            // base file name below.
            nameLabelMap = userPreferenceService.getDatasetLabelsInLib(libName);
        }
        List<TreeNode> leafsOut = new ArrayList<TreeNode>();
        List<TreeNode> foldersOut = new ArrayList<TreeNode>();
        listChildrenOfNode(rootNode, leafsOut, foldersOut);
        Iterator<TreeNode> leafsIter = leafsOut.iterator();
        if ("Analysis_Risk_Repository_Results"
                .equalsIgnoreCase(menuKey)) {

            // Read through getEnvProperty rather than getProperty, so this variant may see a
            // different source for the same key.
            String datasetNameString = applicationServiceFacade
                    .getEnvProperty("criskm.analysis.result.datasets.list");
            log
                    .debug("BuildTreeController.createTreeModel(,)datasetNameString="
                            + datasetNameString);
            String[] datasetNames = datasetNameString.split(",");
            getFilteredView(rootNode, leafsIter, datasetNames, true);
            leafsIter = leafsOut.iterator();
        }
        TreeNode leafNode = null;
        String leafNodeName = null;
        while (leafsIter.hasNext()) {
            leafNode = leafsIter.next();
            leafNodeName = leafNode.getText();
            nodeUrl = _baseNodeUrl + "?" + qsParamName_libname + "=" + libName
                    + "&" + qsParamName_file + "=" + leafNodeName
                    + extraQueryParams;
            leafNode.setTarget("report");
            
            // Extension split and typing mirror the connection variant: "x.pdf" gives base "x" and
            // extension ".pdf".
            indexExt = leafNodeName.lastIndexOf('.');
            if (indexExt != -1) {
                strBaseFileName = leafNodeName.substring(0, indexExt);
                strExt = leafNodeName.substring(indexExt);
            } else {
                strBaseFileName = leafNodeName;
                strExt = EMPTY_STRING;
            }
            
            fileType = getFileType(strBaseFileName, strExt);
            String label = nameLabelMap.get(strBaseFileName.toUpperCase());
            if (label == null || label.trim().equals("")
                    || label.trim().equals(".")) {
                label = strBaseFileName;
            }
            leafNode.setName(strBaseFileName);
            leafNode.setText(label);
            leafNode.setImageLocation(request.getContextPath() + "/images");
            // A _BLANK_ leaf empties its parent here too, while the rest of leafsOut is still
            // processed.
            if (fileType.equals(FileType.BLANK)) {
                rootNode.setImageLocation(request.getContextPath()
                        + "/images");
                rootNode.setDefaultImage("/risk/" + "Folder2.gif");
                rootNode.setURL("/jsp/blank.jsp");
                rootNode.removeAllChildren();
            } else if (fileType.equals(FileType.HTM)) {
                leafNode.setDefaultImage("/risk/" + "HTMLFile.gif");
                leafNode.setURL(nodeUrl);
            } else if (fileType.equals(FileType.HTML)) {
                leafNode.setDefaultImage("/risk/" + "HTMLFile.gif");
                leafNode.setURL(nodeUrl);
            } else if (fileType.equals(FileType.PDF)) {
                leafNode.setDefaultImage("/risk/" + "PDFFile.gif");
                leafNode.setURL(nodeUrl);
            } else if (fileType.equals(FileType.DATASET)) {
                leafNode.setDefaultImage("/risk/" + "DataSet.gif");
                leafNode.setURL(nodeUrl);
            } else {
                leafNode.setDefaultImage("/" + "report.gif");
                leafNode.setURL(nodeUrl);
            }
        }
        Iterator<TreeNode> foldersIter = foldersOut.iterator();
        TreeNode folderNode = null;
        String folderNodeName = null;
        String newPath = null;
        String PATHSEP = MetadataAccessUtil
                .getMetaDataProperty("criskm.lib.pathsep");

        while (foldersIter.hasNext()) {
            folderNode = foldersIter.next();
            folderNodeName = folderNode.getText();
            // Child path is the parent path, separator and folder text, passed down to this same
            // variant.
            newPath = path + PATHSEP + folderNodeName;
            log.debug("BuildTreeController.createTreeModel()..folder node name = "
                    + folderNodeName + ", newPath=" + newPath);
            createTreeModel(request, folderNode, newPath);
        }
        log.debug("BuildTreeController.createTreeModel()...END rootNode"
                + rootNode);
    }

    /**
     * Helper method to return leaf and folder list from the Node.
     * 
     * @param rootNode
     * @param leafsOut
     * @param foldersOut
     * @throws Exception
     */
    public void listChildrenOfNode(TreeNode rootNode, List<TreeNode> leafsOut,
            List<TreeNode> foldersOut) throws Exception {
        log.debug("BuildTreeController.listChildrenOfNode() START");
        // Only immediate children are visited, and each goes to exactly one list according to its
        // own isLeaf answer, in enumeration order.
        Enumeration childNodes = rootNode.children();
        TreeNode node = null;
        while (childNodes.hasMoreElements()) {
            node = (TreeNode) childNodes.nextElement();
            String nodeName = node.getText();
            log.debug("node name = " + nodeName);
            if (node.isLeaf()) {
                leafsOut.add(node);
            } else {
                foldersOut.add(node);
            }
        }
        log.debug("BuildTreeController.listChildrenOfNode() END");
    }

    /**
     * A base name of exactly "_BLANK_" wins regardless of extension; otherwise the first FileType
     * whose toString equals the extension exactly, case-sensitively, is returned, else UNKNOWN.
     */
    private static FileType getFileType(String strBaseFileName, String strExt) {
        FileType retVal = FileType.UNKNOWN;
        // Holds the last element examined; it is only returned when found is set, so an unmatched
        // last element never leaks out.
        FileType fileType = FileType.UNKNOWN;
        if ("_BLANK_".equals(strBaseFileName)) {
            retVal = FileType.BLANK;
        } else {
            boolean found = false;
            Enumeration e = FileType.elements();
            while (e.hasMoreElements() && !found) {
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
     * Method to filter the datasets in the tree by name
     * 
     * @param rootNode
     * @param itr
     * @param filterList
     * @param include
     * @return
     */
    private static Iterator<TreeNode> getFilteredView(TreeNode rootNode,
            Iterator<TreeNode> itr, String[] filterList, boolean include) {
        // Duplicates in the list collapse in the set; each rejected leaf is removed both from the
        // backing list through the iterator and from the tree, keeping the two in step.
        Set<String> filterSet = new HashSet<String>(Arrays.asList(filterList));
        TreeNode leafNode = null;
        String leafNodeName = null;
        while (itr.hasNext()) {
            leafNode = itr.next();
            leafNodeName = leafNode.getText();
            // include true keeps only listed names; false drops listed names and keeps the rest.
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
        // The same iterator, now exhausted; callers take a new iterator over the pruned list.
        return itr;
    }

    private String getThemeImageLocation() {
        // Delegates with a null argument to the facade for the theme image location.
        return applicationServiceFacade.getThemeImageLocation(null);
    }

    /**
     * Get the Path value from the request and prepares the directory path.
     * 
     * @param request
     * @return
     * @throws Exception 
     */
    private String getPath(HttpServletRequest request) throws Exception {
        log
                .debug("com.ralnoro.ets.creditrisk.controller.BuildTreeController.getPath()...START");
        // Resolution order: a non-empty libname decides first, otherwise a non-empty path, and
        // finally the CRSK session fallback if nothing resolved.
        String path = request.getParameter("path");
        String libName = request.getParameter("libname");
        if (libName != null && libName.length() > 0) {
            log
                    .debug("BuildTreeController.execute(request, response)..libName = "
                            + libName);
            // The three report values share the RD_RPS root, e.g. root "/r", separator "/",
            // libname regrps and context "X" give "/r/regreports/X".
            if (libName.equals(rpsParamVal_projrps)
                    || libName.equals(rpsParamVal_regrps)
                    || libName.equals(rpsParamVal_histrps)) {
                String rpsRootPath = iomFileService.getPathForPermLibName(RD_LIB_NAME);
                log
                        .debug("BuildTreeController.execute(request, response)..rpsRootPath = "
                                + rpsRootPath);
                String rpsPath = rpsRootPath;
                String PATHSEP = MetadataAccessUtil
                        .getMetaDataProperty("criskm.lib.pathsep");
                log.debug("BuildTreeController.getPath()PATHSEP=" + PATHSEP);
                if (libName.equals(rpsParamVal_projrps)) {
                    rpsPath = rpsPath + PATHSEP + dirName_projrps;
                } else if (libName.equals(rpsParamVal_regrps)) {
                    rpsPath = rpsPath + PATHSEP + dirName_regrps;
                } else { // must be hist rps
                    rpsPath = rpsPath + PATHSEP + dirName_histrps;
                }
                String regCtxt = (String) request.getSession().getAttribute(
                        "wizUserOptsRegulatoryContext");
                log
                        .debug("BuildTreeController.getPath()$$$$$$$$$$$ in session regCtxt="
                                + regCtxt);
                // A missing or empty regulatory context in the session falls back to the resource
                // bundle value under config.set.crd4.
                if (regCtxt == null || "".equalsIgnoreCase(regCtxt)) {
                    regCtxt = (String) applicationService
                            .getResourceBundle(request.getLocale()).getObject(
                                    "config.set.crd4");
                    log
                            .info("BuildTreeController.getPath() No REGULATORY_CONTEXT preset in session so setting it default crd4");
                }
                rpsPath = rpsPath + PATHSEP + regCtxt;
                path = rpsPath;
            } else {
                // Any other libname is mapped straight to its permanent library path.
                path = iomFileService.getPathForPermLibName(libName);
            }
           
        } else if (path != null && path.length() > 0) {
            // without a libname, only a folder inside the report library is listed
            String rpsRootPath = iomFileService.getPathForPermLibName(RD_LIB_NAME);
            String PATHSEP = MetadataAccessUtil.getMetaDataProperty("criskm.lib.pathsep");
            // A bare path must lie strictly under the RD_RPS root plus separator; e.g. root "/r"
            // and path "/r/a/b" pass suffix "a/b" to libraryFilePath, while "/r" or "/rx/a" become
            // null and no tree is built.
            path = (rpsRootPath != null && path.startsWith(rpsRootPath + PATHSEP)) ? RenderReportController
                    .libraryFilePath(rpsRootPath, PATHSEP, path.substring(rpsRootPath.length() + PATHSEP.length())) : null;
        }
        // Libraries whose name starts with CRSK and that resolved to no path take it from the
        // session attribute named after the library.
        if ((path == null || "".equalsIgnoreCase(path)) 
                && libName != null && libName.startsWith("CRSK")) {
            HttpSession session = request.getSession();
            path = (session != null) ? (String) session.getAttribute(libName)
                    : "";
            log
                    .debug("BuildTreeController.getPath(libName)..PATH value from RegulatoryRiskSession = "
                            + path);
        }		
        log
                .debug("com.ralnoro.ets.creditrisk.controller.BuildTreeController.getPath()...END with path="
                        + path + " and Libname=" + libName);
        return path;
    }

    /**
     * Exposes the injected application service.
     */
    public ApplicationService getApplicationService() {
        return applicationService;
    }

    @Autowired
    public void setViewService(ViewService viewService) {
		this.viewService = viewService;
	}

    /**
     * Every service field is assigned only through these Autowired setters, so the container must
     * call them all before execute runs.
     */
    @Autowired
    public void setApplicationService(ApplicationService applicationService) {
        this.applicationService = applicationService;
    }

    public IOMFileService getIomFileService() {
        return iomFileService;
    }

    @Autowired
    public void setIomFileService(IOMFileService iomFileService) {
        this.iomFileService = iomFileService;
    }

    public ApplicationServiceFacade getApplicationServiceFacade() {
        return applicationServiceFacade;
    }

    /**
     * Injects the facade used for properties, resource bundles, theme location and the application
     * manager.
     */
    @Autowired
    public void setApplicationServiceFacade(
            ApplicationServiceFacade applicationServiceFacade) {
        this.applicationServiceFacade = applicationServiceFacade;
    }

    /**
     * Injects the preference service used for CONFIG_SET and for dataset labels in the tree.
     */
    @Autowired
	public void setUserPreferenceService(
			UserPreferenceService userPreferenceService) {
		this.userPreferenceService = userPreferenceService;
	}

	
 
}
