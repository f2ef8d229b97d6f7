/*
 * Picks a Struts forward for a report file from the suffix of the "file" request parameter, after
 * the base credit-risk action has run. The base forward is returned at once on release, and is
 * also the fallback when either parameter is missing or no branch sets a forward. View files first
 * submit a macro that sets result paths for the user's selected config set. XML and Excel files
 * without a "key" parameter get a full path built from the library root and stored in the
 * credit-risk session as "xmlFilePath". Before returning, the attribute named by the mapping is
 * removed from its scope.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.BaseCreditRiskAction;
import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.SASSession;
import com.ralnoro.ets.creditrisk.SessionKeys;
import com.ralnoro.iom.SAS.IWorkspace;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RenderReportAction extends BaseCreditRiskAction implements
		SessionKeys {
	static Logger log = Logger.getLogger(RenderReportAction.class);
	static String fileExtension_log = ".log";
	static String fileExtension_html = ".html";
	static String fileExtension_dataset = ".sas7bdat";
	static String fileExtension_view = ".sas7bvew";
	static String qsParamName_libname = "libname";
	static String qsParamName_file = "file";

	
	private static final String PDF_EXTENSION = ".pdf";
	private static final String XML_EXTENSION = ".xml";
	private static final String XLS_EXTENSION = ".xls";
	private static final String XLSX_EXTENSION = ".xlsx";

	

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		//note that this is simply a wrapper for the BaseCreditRiskForm action
		//therefore no special business logic should be added here.
		
		log.debug("< execute()");
		String libName = null; //the staged copy libName IE: LibStagedC147643
		String file = null; //IE: WebOut-1234.html
		ActionForward forward = null;
		
		
		//do not modify this
		ActionForward forwardSuper = super.execute(mapping, form, request, response);
		// super.execute must run first; on release none of the routing below runs.
		if(isRelease(request)) return forwardSuper;
		
		
		libName = request.getParameter(qsParamName_libname);
		file = request.getParameter(qsParamName_file);
		log.debug("lib name = " + libName);
		log.debug("file name = "+ file);
		log.debug("mod = " + request.getParameter("mod"));
		
		// Both parameters are required; if either is null, no branch runs and the base forward is
		// used.
		if((null != libName) && (null != file)){
			// Separator placed between the library root path and the file name in the XML and
			// Excel branches.
			String pathSep = Config.get("criskm.lib.pathsep");

			// Suffix checks do not overlap: "a.xlsx" does not end with ".xls", so it skips the XLS
			// branch and reaches the XLSX one.
			if(file.endsWith(fileExtension_dataset)){
				
				forward = mapping.findForward("renderdataset");
			}
			else if(file.endsWith(fileExtension_view)){
				CreditRiskSession session = CreditRiskSession.getFrom(request);
				session.getConnectionManager();
				
				//we need to get the config set selected 
				CreditRiskSession crSession = CreditRiskSession.getFrom(request);
				String _selectedConfigSet = 
					crSession.getUserOptionsManager().getConfigSetSelected();
				// For example, a selected config set "CS1" gives
				// "%criskm_set_res_paths(config_set=CS1)".
				String submit1 = "%criskm_set_res_paths(config_set="+_selectedConfigSet+")";
				session.createIOMSession().getLanguageService().Submit(submit1);
				
				int linesize = Integer.valueOf(Config.get("criskm.iom.linesize"));
				// The flush size scales with the configured line size; for example, a line size of
				// 80 gives 8000.
				int logsize = linesize * 100;
				String _lastAutoexecLog = session.createIOMSession().getLanguageService().FlushLog(logsize);
				
				log.debug("RenderReportAction.execute() :log from submitting autoexec:"+_lastAutoexecLog);
				forward = mapping.findForward("renderdataset");
			}
			else if(file.endsWith(fileExtension_log)){
				forward = mapping.findForward("storedProcStatus");
			}
			else if(file.endsWith(PDF_EXTENSION)) {
				forward = mapping.findForward("file_servlet_redirect");
			}else if(file.endsWith(XML_EXTENSION)) {
				String key = request.getParameter("key");
				// When a key is present, only "saveXLS" picks a forward; any other key leaves
				// forward null, so the base forward is used.
				if(key != null){
					if(key.equals("saveXLS")){
						forward = mapping.findForward("file_servlet_redirect");
					}
				}else if(!("/" + file.replace('\\', '/') + "/").contains("/../")){
					CreditRiskSession crSession = CreditRiskSession.getFrom(request);
					SASSession sasSession = crSession.createIOMSession();
					IWorkspace workspace = sasSession.getWorkspace();
					// The library name is resolved to a root path through the IOM workspace; the
					// file name is then appended after pathSep.
					String rpsRootPath = crSession.getPathForPermLibName(libName, workspace);
					
					String xmlFilePath = rpsRootPath + pathSep + file;
					crSession.put("xmlFilePath", xmlFilePath);
					forward = mapping.findForward("viewXLSReport");
				}
			}else if(file.endsWith(XLS_EXTENSION)) {
				String key = request.getParameter("key");
				if(key != null){
					if(key.equals("saveXLS")){
						forward = mapping.findForward("file_servlet_redirect");
					}
				}else if(!("/" + file.replace('\\', '/') + "/").contains("/../")){
					CreditRiskSession crSession = CreditRiskSession.getFrom(request);
					SASSession sasSession = crSession.createIOMSession();
					IWorkspace workspace = sasSession.getWorkspace();
					String rpsRootPath = crSession.getPathForPermLibName(libName, workspace);
					
					String xmlFilePath = rpsRootPath + pathSep + file;
					crSession.put("xmlFilePath", xmlFilePath);
					forward = mapping.findForward("viewXLSReport");
				}
			}else if(file.endsWith(XLSX_EXTENSION)) {
				String key = request.getParameter("key");
				if(key != null){
					if(key.equals("saveXLS")){
						forward = mapping.findForward("file_servlet_redirect");
					}
				}else if(!("/" + file.replace('\\', '/') + "/").contains("/../")){
					CreditRiskSession crSession = CreditRiskSession.getFrom(request);
					SASSession sasSession = crSession.createIOMSession();
					IWorkspace workspace = sasSession.getWorkspace();
					String rpsRootPath = crSession.getPathForPermLibName(libName, workspace);
					
					String xmlFilePath = rpsRootPath + pathSep + file;
					crSession.put("xmlFilePath", xmlFilePath);
					forward = mapping.findForward("viewXLSReport");
				}
			}else{
				// Any other suffix, such as ".html", goes to renderfile.
				forward = mapping.findForward("renderfile");
			}
		}
		
		if (forward == null) {
			log.debug("forward is null, using default instead.");
			forward = forwardSuper;
		}
		
		log.debug("forward is " + forward);
		
		HttpSession session = request.getSession();
		// Any scope other than "request" is treated as session scope.
		if (mapping.getAttribute() != null) {
			if ("request".equals(mapping.getScope())) {
				request.removeAttribute(mapping.getAttribute());
			} else {
				session.removeAttribute(mapping.getAttribute());
			}
		}	
		
		log.debug("> execute()");
		return forward;
	}
	
	protected void release(ActionMapping map, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("release called: " + (this.getClass().getName()));
		}
		// Both the session and the credit-risk session are fetched here, and their results are
		// discarded.
		request.getSession();
		CreditRiskSession.getFrom(request);
	}
	
}
