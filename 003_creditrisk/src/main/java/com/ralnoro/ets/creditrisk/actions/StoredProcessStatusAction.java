/*
 * Shows either the overall status of stored process runs or the log of one run. When both "file"
 * and "libname" are given and the file name is a bare name, the library name is resolved to a
 * directory through a new IOM session's workspace. A result list for that file is then stored as
 * the last results with log mode forced on. Otherwise log mode is taken from the request and the
 * status page is shown. While a run is executing, an "auto-refresh" request attribute is set
 * either way.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.SessionKeys;
import com.ralnoro.ets.creditrisk.StoredProcessResultList;
import com.ralnoro.ets.creditrisk.StoredProcessRunList;
import com.ralnoro.ets.creditrisk.WizardAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * StoredProcessStatusAction.java Shows the status of the stored processes or
 * the log file of a stored process run.
 */
public class StoredProcessStatusAction extends WizardAction implements SessionKeys {
   static Logger log = Logger.getLogger(StoredProcessStatusAction.class);

   protected ActionForward doMe(ActionMapping aMapping, ActionForm aForm,
                                HttpServletRequest aRequest,
                                HttpServletResponse aResponse) throws Exception {

      log.debug("< doMe()");
      // Set only while a run is in progress; otherwise the attribute is left absent.
      if (StoredProcessRunList.isExecuting(aRequest)) {
         aRequest.setAttribute("auto-refresh", "yes");
      }
      ActionForward forward = null;
      String file = aRequest.getParameter("file");
      String libname = aRequest.getParameter("libname");
      CreditRiskSession crSession = CreditRiskSession.getFrom(aRequest);
      // Both parameters are required and the name must pass isSimpleFileName: "run.log" is
      // accepted, while "../run.log" or "a/b.log" fall through to the status page.
      if (file != null && libname != null && isSimpleFileName(file)) {
         log.debug("Getting log results for " + libname + "." + file);
         // The library name is resolved against the workspace of a newly created IOM session.
         String directory = crSession.getPathForPermLibName(libname, 
                                crSession.createIOMSession().getWorkspace());
         StoredProcessResultList results = 
                                new StoredProcessResultList(directory, file, "");
         // Log mode is forced on here, whereas the status branch derives it from the request.
         StoredProcessResultList.setLogMode(aRequest, true);
         StoredProcessResultList.setLastResults(aRequest, results);
         forward = aMapping.findForward("render_log_file");
      }
      else {
         StoredProcessResultList.setLogMode(aRequest);
         forward = aMapping.findForward("stored_process_status");
      }
      log.debug("> doMe()");
      return forward;
   }

   /**
    * True only for a non-empty name with no '/', '\\' or NUL character that is not "." or "..";
    * for example "x.log" gives true, while "" and "..\\x" give false.
    */
   private static boolean isSimpleFileName(String name) {
      return name.length() > 0
          && name.indexOf('/') < 0
          && name.indexOf('\\') < 0
          && name.indexOf('\0') < 0
          && !name.equals(".")
          && !name.equals("..");
   }

   /**
    * logs the release call
    */
   protected void release(ActionMapping aMapping, ActionForm aForm,
                          HttpServletRequest aRequest,
                          HttpServletResponse aResponse)
       throws Exception {
      // Logs at debug level only.
      if (log.isDebugEnabled()){
         log.debug("release called: " + this.getClass().getName()); 
      }
   }
}
