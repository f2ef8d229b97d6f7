package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.BaseCreditRiskAction;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.SessionKeys;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * RenderReportAction.java Handles rendering of a backend report to the appropriate place.
 */
public class RenderReportAction extends BaseCreditRiskAction implements SessionKeys
{

    static Logger   log                    = Logger.getLogger(RenderReportAction.class);

    static String   fileExtension_log      = ".log";
    static String   fileExtension_html     = ".html";
    static String   fileExtension_dataset  = ".sas7bdat";
    static String   qsParamName_libname    = "libname";
    static String   qsParamName_file       = "file";
    private static final String PDF_EXTENSION = ".pdf";

    /**
     * The execute method takes the libname/filename QS params and maps to the appropriate forward based on the
     * extension of the filename.
     * 
     * <li><b>Filename or libname missing:</b> we use the forward of the superclass
     * <li><b>Both filename and libname specified:</b> datasets, log files and pdf files get their own forwards,
     * anything else goes to the default file renderer
     */
    public ActionForward execute ( ActionMapping aMapping,
                                   ActionForm aForm,
                                   HttpServletRequest aRequest,
                                   HttpServletResponse aResponse ) throws Exception
    {

        log.debug("< execute()");

        String libName = null;
        String file    = null;

        // always call superclass
        ActionForward forwardSuper = super.execute(aMapping,
                                                   aForm,
                                                   aRequest,
                                                   aResponse);
        // When isRelease is true, the superclass forward is returned as is, and the form attribute
        // below is not removed.
        if ( isRelease(aRequest))
        {
            return forwardSuper;
        }

        ActionForward forward = null;      
        libName = aRequest.getParameter(qsParamName_libname);
        file    = aRequest.getParameter(qsParamName_file);
        
        log.debug("lib name = " + libName);
        log.debug("file name = " + file);
        log.debug("mod = " + aRequest.getParameter("mod"));

        CreditRiskSession.getFrom(aRequest);
        
        // Both parameters are required. If either is missing, forward stays null and the
        // superclass forward is used. The extension match is case-sensitive, so "report.PDF" goes
        // to renderfile and not to the pdf forward.
        if((libName != null) && (file != null)){                      
            //dataset renderer
            if(file.endsWith(fileExtension_dataset)){
             	forward = aMapping.findForward("renderdataset");
            }           
            //log file renderer
            else if(file.endsWith(fileExtension_log)){
              	forward = aMapping.findForward("storedProcStatus");
            }         
            else if (file.endsWith(PDF_EXTENSION))
            {
            	forward = aMapping.findForward("file_servlet_redirect");
            }
            //default html renderer
            else{             	
            	forward = aMapping.findForward("renderfile");
            }            
        }  
                
        // findForward returns null when the mapping has no forward of that name, so a missing
        // forward entry also falls back to the superclass forward.
        if (forward == null)
        {
        	log.debug("forward is null, using default instead.");
            forward = forwardSuper;
        }
        
        log.debug("forward is " + forward);
        
        //intercept the attribute handling so we can dispose of it properly 
        HttpSession session = aRequest.getSession();
        // The form bean is removed once a forward is chosen, so it does not carry into the next
        // request. Any scope other than "request", null included, is treated as session scope.
        if (aMapping.getAttribute() != null){
            //get the scope
            if("request".equals(aMapping.getScope()))
         	    aRequest.removeAttribute(aMapping.getAttribute()); 

            else
                session.removeAttribute(aMapping.getAttribute()); 
        }
        
        log.debug("> execute()");
           
        return forward;
    }

    /**
     * Logs the release and touches the session and the credit risk session.
     */
    protected void release ( ActionMapping aMapping,
                             ActionForm aForm,
                             HttpServletRequest aRequest,
                             HttpServletResponse aResponse ) throws Exception
    {

    	if (log.isDebugEnabled()){
    		log.debug("release called: " + this.getClass().getName());                   	
    	}
     
        // getSession() creates a session if the request has none, so this call always leaves the
        // request with a session.
        aRequest.getSession();        
        CreditRiskSession.getFrom(aRequest);
    }
}
