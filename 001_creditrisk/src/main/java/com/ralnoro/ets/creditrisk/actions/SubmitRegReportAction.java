/*
 * Sends regulatory report requests to one of three views based on the "key" request parameter. For
 * "submitRegReport", the comma-separated "reptype" parameter becomes a list in the request
 * attribute "selectedReportsList". The base class's execute runs first. If it detects a release,
 * its forward is returned and no dispatch happens.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ibm.icu.util.StringTokenizer;
import com.ralnoro.ets.creditrisk.BaseCreditRiskAction;
import com.ralnoro.ets.creditrisk.CreditRiskSession;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SubmitRegReportAction extends BaseCreditRiskAction
{
    //
    // Local Variables; is static so that it is shared by all instances of this action
    //
    private static Logger log = Logger.getLogger(BuildTreeAction.class);

    // ------------------------------------------------------------------------
    // Action Methods
    // ------------------------------------------------------------------------

    // ------------------------------------------------------------------------
    @Override
    protected void release(ActionMapping map,  // The ActionMapping used to select this instance; never null
                           ActionForm form,    // The ActionForm bean for this request (if any); possibly null 
                           HttpServletRequest request,  // The HTTP request we are processing; never null 
                           HttpServletResponse response) // The HTTP response we are creating; never null 
    throws Exception
    {
        // On release this only logs and looks up the HTTP session and the CreditRiskSession;
        // neither result is stored.
        if (log.isDebugEnabled())
        {
            log.debug("release called: " + this.getClass().getName());
        }

        request.getSession();
        
        CreditRiskSession.getFrom(request);
    }

    // ------------------------------------------------------------------------
    @Override
    public ActionForward execute (ActionMapping mapping,
                                  ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response)
    throws Exception
    {
        log.debug("< execute()");

        ActionForward forward;
        // The base execute must run before the isRelease check, because its forward is what gets
        // returned on release.
        ActionForward forwardSuper = super.execute (mapping, form, request, response);

        //
        // Take special action if log-out was detected
        //
        if (this.isRelease (request))
        {
            return forwardSuper;
        }
        else
        {
            // Stays null unless a known key matches, so a missing or unknown "key" makes execute
            // return null.
            forward = null;
        }
        
        
        String key = request.getParameter("key");
        
        if (key != null) {
        	if (key.equals("submitRegReport")) {
        		
        		String selectedReports= request.getParameter("reptype");
        		
        		// With reptype "A,B" the loop yields ["A", "B"], which the viewSubRegReport page
        		// reads from the request.
        		StringTokenizer st = new StringTokenizer(selectedReports, ",");
        		List<String> selRepList = new ArrayList<String>();
        		while(st.hasMoreTokens()){
        			selRepList.add(st.nextToken());
        		}

        		request.setAttribute("selectedReportsList", selRepList);
        		forward = mapping.findForward("viewSubRegReport");
        	}
        	else if (key.equals("generateXLSReport")){
        		forward = mapping.findForward("viewXLSReport");
        	}
        	else if (key.equals("editDataSet")){
        		forward = mapping.findForward("editDataSet");
        	}
        }
        return forward;
    }

}
