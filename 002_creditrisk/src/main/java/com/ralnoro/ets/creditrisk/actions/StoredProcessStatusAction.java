/*
 * Shows either the stored process status page or the contents of one log file. Without both a
 * "file" and a "libname" parameter, it forwards to the status page in log mode. Otherwise it
 * resolves the library to a directory through the workspace service, checks that the file lies
 * inside that directory, and loads it into StoredProcessResultList for "render_log_file". The
 * workspace connection is closed before either forward is returned.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.SessionKeys;
import com.ralnoro.ets.creditrisk.StoredProcessResultList;
import com.ralnoro.ets.creditrisk.StoredProcessRunList;
import com.ralnoro.ets.creditrisk.WizardAction;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action is used to handle showing the status of stored procs
 */
public class StoredProcessStatusAction extends WizardAction 
    implements SessionKeys {

	
    static Logger log = Logger.getLogger( StoredProcessStatusAction.class );    
    
    protected ActionForward doMe(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response) throws Exception {

		log.debug("com.ralnoro.ets.creditrisk.actions.StoredProcessStatusAction.doMe()...START");
	   // While runs are executing, the status page is told through this request attribute to
	   // refresh itself.
	   if (StoredProcessRunList.isExecuting(request)) {
		   request.setAttribute("auto-refresh","yes");		   
	   }
        ActionForward forward = null;


        String file = request.getParameter("file");
        String libname = request.getParameter("libname");

        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        WorkspaceConnection workspaceConnection = crSession.getWorkspaceConnection();
        // If either parameter is missing, the request is treated as a plain status view.
        if (file == null || libname == null) {
        	// show status page for stored procs
            StoredProcessResultList.setLogMode(request);
        	forward = mapping.findForward("stored_process_status");
        } else {
        	// show contents of a log file.
      	  log.debug("Getting log results for "+libname+"."+file);
   
          String directory = crSession.getPathForPermLibName(libname, workspaceConnection.getWorksapceService());

          // A file that resolves outside the library directory, such as "../other/x.log", falls
          // back to the status page and is not read.
          if (!isWithinDirectory(directory, file)) {
              log.debug("Log file is outside of library path: "+libname);
              StoredProcessResultList.setLogMode(request);
              forward = mapping.findForward("stored_process_status");
          } else {
          StoredProcessResultList results =
  	        new StoredProcessResultList(directory, file, "");
  	        StoredProcessResultList.setLogMode(request, true);
  	        StoredProcessResultList.setLastResults(request, results);
            forward = mapping.findForward("render_log_file");
          }
        }        
        log.debug("com.ralnoro.ets.creditrisk.actions.StoredProcessStatusAction.doMe()...END");

       log.debug("--StoredProcessStatusAction.doMe(closing workspace connection now)..");
       workspaceConnection.close();
       
        return forward;
    }

    /**
     * Both paths are made canonical, which resolves ".." and symbolic links, before they are
     * compared. The trailing separator keeps a sibling from passing: with base "/data/logs", the
     * file "../logs2/a.log" becomes "/data/logs2/a.log". That path does not start with
     * "/data/logs/", so the check returns false. A file that resolves to the base itself also
     * fails, and a null directory is taken as the empty path, which resolves against the process's
     * working directory.
     */
    private static boolean isWithinDirectory(String directory, String file) throws IOException {
        File base = new File(directory == null ? "" : directory).getCanonicalFile();
        File target = new File(base, file).getCanonicalFile();
        String basePath = base.getPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getPath().startsWith(basePath);
    }

    /**
     * Nothing is held by this action between requests, so release only writes a debug line.
     */
    protected void release(
        ActionMapping map,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response) throws Exception {

        // if we have any custom logic to execute when this action gets
        // released from the session, here is a place to put this code.
		if (log.isDebugEnabled()) {
			log.debug("release called: " + getClass().getName());
		}

	}

}
