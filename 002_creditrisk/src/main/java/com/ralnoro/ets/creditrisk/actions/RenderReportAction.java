/*
 * Serves a request to view a file from a named library, choosing a view by the suffix of the file
 * parameter. The base action's execute runs first and supplies the fallback forward. A workspace
 * connection from the session's connection manager is opened for the branches and closed before
 * returning. XML and spreadsheet files are resolved to a path under the library root and stored on
 * the session for the viewer, unless the request asks to save them. Finally the mapping's form
 * attribute is removed from its scope.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.BaseCreditRiskAction;
import com.ralnoro.ets.creditrisk.CRMBConnectionManager;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.SessionKeys;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.svcs.workspace.client.LanguageServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RenderReportAction extends BaseCreditRiskAction implements SessionKeys {
	
	static Logger log = Logger.getLogger(RenderReportAction.class);
	
	/**
	 * Suffixes are compared case-sensitively with String.endsWith, so "OUT.PDF" does not match
	 * PDF_EXTENSION and falls through to the renderfile forward.
	 */
	static String fileExtension_log = ".log";
	static String fileExtension_html = ".html";
	static String fileExtension_dataset = ".sas7bdat";
	static String fileExtension_view = ".sas7bvew";
	
	/**
	 * Names of the query parameters read in execute; both must be present for any file branch to
	 * run.
	 */
	static String qsParamName_libname = "libname";
	static String qsParamName_file = "file";
	
	private static final String PDF_EXTENSION = ".pdf";
	private static final String XML_EXTENSION = ".xml";
	private static final String XLS_EXTENSION = ".xls";
	private static final String XLSX_EXTENSION = ".xlsx";
	
	public ActionForward execute(ActionMapping mapping,
							ActionForm form,
							HttpServletRequest request,
							HttpServletResponse response)
	  throws Exception {

		log.debug("com.ralnoro.ets.creditrisk.actions.RenderReportAction.execute()...START");
		
		String libName = null;
		String file = null;

		// Runs before any parameter is read; on a release its forward is returned at once,
		// otherwise it is kept as the fallback used when no branch below sets a forward.
		ActionForward forwardSuper = super.execute(mapping, form, request, response);
		if (isRelease(request)) {
			return forwardSuper;
		}
		
		ActionForward forward = null; //init forward to null
		libName = request.getParameter(qsParamName_libname);
		file = request.getParameter(qsParamName_file);
		log.debug("com.ralnoro.ets.creditrisk.actions.RenderReportAction.execute()...lib name = " + libName);
		log.debug("com.ralnoro.ets.creditrisk.actions.RenderReportAction.execute()...file name = " + file);
		log.debug("com.ralnoro.ets.creditrisk.actions.RenderReportAction.execute()...mod = " + request.getParameter("mod"));
		if (libName != null && file != null) {
			CreditRiskSession crSession = CreditRiskSession.getFrom(request);
			CRMBConnectionManager crmbConnectionManager = crSession.getCrmbConnectionManager();
			WorkspaceConnection workspaceConnection = crmbConnectionManager.getWorkspaceConnection();

			// Branches are tested in order on the file suffix; .xlsx and .xls do not overlap
			// because "a.xlsx" does not end with ".xls".
			if (file.endsWith(fileExtension_dataset)) {
				forward = mapping.findForward("renderdataset");
			}
			else if (file.endsWith(fileExtension_view)) {
				log.debug("RenderReportAction.execute(mapping, form, request, response)..");
				// A view file first has a macro submitted through the workspace language service,
				// then goes to the same renderdataset forward as a dataset file.
				LanguageServiceInterface languageService = workspaceConnection.getWorksapceService().getLanguageService(null); 			
				crmbConnectionManager.submitMacro(languageService,
					  		   			  "%criskm_set_res_paths(config_set=config_value)",
					  		   			  true);	
				forward = mapping.findForward("renderdataset");
			}
			else if (file.endsWith(fileExtension_log)) {
				forward = mapping.findForward("storedProcStatus");
			} 
			else if (file.endsWith(PDF_EXTENSION)) {
				//If a PDF file was requested, redirect user to the
				//file servlet
				forward = mapping.findForward("file_servlet_redirect");
			}
			else if (file.endsWith(XML_EXTENSION)){
				// With a key present, only "saveXLS" selects a forward; any other key leaves
				// forward null, so the base forward is used. Without a key, the file goes to the
				// viewer only if staysInLibraryFolder accepts it, else forward also stays null.
				String key = request.getParameter("key");
				if(key!=null){
					if("saveXLS".equals(key)){
						forward = mapping.findForward("file_servlet_redirect");
					}
				}else if (staysInLibraryFolder(file)) {	
					String rpsRootPath = crSession.getPathForPermLibName(libName, workspaceConnection.getWorksapceService());
					// Joins the library root and the file with a backslash, e.g. root C:\rps and
					// file sub\r.xml give C:\rps\sub\r.xml, stored under xmlFilePath for the
					// viewXLSReport forward.
					String xmlFilePath= rpsRootPath + "\\"+file;				
					crSession.put("xmlFilePath", xmlFilePath);				
					forward = mapping.findForward("viewXLSReport");
				}
			}
			else if (file.endsWith(XLS_EXTENSION)){
				String key = request.getParameter("key");
				if(key!=null){
					if("saveXLS".equals(key)){
						forward = mapping.findForward("file_servlet_redirect");
					}
				}else if (staysInLibraryFolder(file)) {				
					WorkspaceServiceInterface workspace = workspaceConnection.getWorksapceService();
					String rpsRootPath = crSession.getPathForPermLibName(libName, workspace);
					String xmlFilePath= rpsRootPath + "\\"+file;
					crSession.put("xmlFilePath", xmlFilePath);				
					forward = mapping.findForward("viewXLSReport");
				}
			}
			else if (file.endsWith(XLSX_EXTENSION)){
				String key = request.getParameter("key");
				if(key!=null){
					if("saveXLS".equals(key)){
						forward = mapping.findForward("file_servlet_redirect");
					}
				}else if (staysInLibraryFolder(file)) {				
					WorkspaceServiceInterface workspace = workspaceConnection.getWorksapceService();
					String rpsRootPath = crSession.getPathForPermLibName(libName, workspace);
					String xmlFilePath= rpsRootPath + "\\"+file;
					crSession.put("xmlFilePath", xmlFilePath);				
					forward = mapping.findForward("viewXLSReport");
				}
			}
			else {
				forward = mapping.findForward("renderfile");
			}
			log.debug("--RenderReportAction.execute(closing workspaceConnection now)..");
			// Closed after whichever branch ran, including branches that never used the
			// connection.
			crSession.closeWorkspaceConnection(workspaceConnection);
		}
		
		if (forward == null) {
			log.debug("forward is null, using default instead.");
			forward = forwardSuper;
		}
		log.debug("forward is " + forward);
		//clear the attribute so that it can be used again
		HttpSession session = request.getSession();
		// Any scope other than "request" is treated as session, so the form bean is removed from
		// the session in that case.
		if (mapping.getAttribute() != null) {
			if ("request".equals(mapping.getScope())) {
				request.removeAttribute(mapping.getAttribute());
			} else {
				session.removeAttribute(mapping.getAttribute());
			}
		}
		
		log.debug("com.ralnoro.ets.creditrisk.actions.RenderReportAction.execute()...END");
		return (forward);
	}

	/**
	 * Returns true when the given file name has no parent folder segment,
	 * so that it resolves below the library root path.
	 */
	private static boolean staysInLibraryFolder(String fileName) {
		// Splits on both slash and backslash and rejects a segment made of two dots, optionally
		// with leading whitespace and trailing dots or spaces: "a\..\b.xls" has the segment ".."
		// and returns false, while "a/b..c.xls" keeps whole segments that do not match and returns
		// true.
		for (String part : fileName.split("[\\\\/]")) {
			if (part.matches("\\s*\\.\\.[. ]*")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Called on release; logs the call and obtains the session.
	 */
	protected void release(ActionMapping map, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.actions.RenderReportAction.release()...START");

		if (log.isDebugEnabled()) {
			log.debug("release called: " + getClass().getName());
		}
		
		// Get the session
		HttpSession session = request.getSession();
		
		CreditRiskSession vs = CreditRiskSession.getFrom(request);
	}
}
