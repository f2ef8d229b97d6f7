/*
 * Handles the regulatory report request. The base controller's processing runs first, and its view
 * is returned unchanged for a release request. Other requests get a view chosen by the "key"
 * parameter. Every non-release call also makes sure the report category array is cached in the
 * session, under the key that SubmitReportPackageController defines. The user options save handler
 * removes that key, so the next call here reloads the array from metadata.
 */
package com.ralnoro.ets.creditrisk.controller;

import com.ralnoro.ets.creditrisk.helper.HttpUtils;
import com.ralnoro.ets.creditrisk.util.MetadataAccessUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * Handles request calls from the user, updates any necessary model
 * classes and forwards control to a handler of the view.
 * 
 */
@Controller
public class SubmitRegReportController extends BaseCreditRiskController 
{
    /**
     * Logger instance for this class.
     */
    private final Logger log = Logger.getLogger(SubmitRegReportController.class);

    /**
     * Selects the regulatory report view for the requested key and caches the report categories in the session.
     *
     * @param request servlet request
     * @param response servlet response
     * @return model and view
     * @throws Exception exception
     */
    @RequestMapping(value = "/submitRegulatoryReport.do", method = { RequestMethod.GET, RequestMethod.POST } )
    public ModelAndView submitReport (HttpServletRequest request, HttpServletResponse response) throws Exception 
    {	
	    log.debug("SubmitRegReportController.submitReport() START");
	    
	    ModelAndView returnModelView = new ModelAndView();
	    // The base controller always runs, but its view is kept only for a release request; all
	    // other requests return returnModelView.
	    ModelAndView modelViewSuper = super.execute(request, response);

	    // On a release request, return the base controller's view.
	    if (HttpUtils.isRelease(request)) {
		return modelViewSuper;
	    }	    
	    String key = request.getParameter ("key");
	    log.debug("SubmitRegReportController.submitReport()key=" + key);

	     
	    // A missing or unrecognised key leaves returnModelView without a view name, while the
	    // category caching below still runs.
	    if (key != null ) {
		    if (key.equals ("submitRegReport")) {
			    String selectedReports = request.getParameter ("reptype");
			    List <String> selRepList = new ArrayList<String> ();
			    
			    if (selectedReports != null) {
				    
				    // StringTokenizer skips empty tokens, so "A,,B" yields [A, B]. An empty
				    // reptype yields an empty list, which is still set on the request.
				    StringTokenizer st = new StringTokenizer (selectedReports, ",");

				    while (st.hasMoreTokens ()) {
					    
					selRepList.add (st.nextToken ());
				    }
			    }

			    request.setAttribute ("selectedReportsList", selRepList);
			    returnModelView.setViewName ("regulatory_submit_reports_new");
		    } else if (key.equals ("generateXLSReport")) {
		        
		        returnModelView.setViewName ("xls_renderer_new");
		    } else if (key.equals ("editDataSet")) {
		    
		        returnModelView.setViewName ("TestDataSetEditing_new");
		    }
	    }
	    
	    // The metadata lookup happens only when the session holds no cached array; otherwise the
	    // cached array is reused as is.
	    String [] categoryList = (String []) request.getSession ().
                          getAttribute (SubmitReportPackageController.REPORT_CATEGORY_PROPERTY);
	    
	    if (categoryList == null) {
	        Object userRegContext = request.getSession().getAttribute("wizUserOptsRegulatoryContext");
	        // The context attribute is compared through its toString. Null or any value other than
	        // USFINAL (ignoring case) selects the CRD4 property.
	        String regContext = userRegContext != null ? userRegContext.toString() : null;
	        
	        String categoryString = "";
	        if("USFINAL".equalsIgnoreCase(regContext)) {        
	            categoryString = MetadataAccessUtil.getMetaDataProperty(SubmitReportPackageController.REPORT_CATEGORY_PROPERTY_USFINAL);
	            log.debug("SubmitRegReportController.submitReport() categoryString: "+categoryString);
	        }
	        else {
	            categoryString = MetadataAccessUtil.getMetaDataProperty(SubmitReportPackageController.REPORT_CATEGORY_PROPERTY_CRD4);
	            log.debug("SubmitRegReportController.submitReport() categoryString: "+categoryString);
	        }
	        // split drops trailing empty strings, so "A,B," gives [A, B], while an empty string
	        // gives a single empty element.
	        categoryList = categoryString.split(",");
	        if (categoryList != null) {
	            request.getSession ().setAttribute(SubmitReportPackageController.REPORT_CATEGORY_PROPERTY,categoryList);
	        }	    	
	    }
	    log.debug("SubmitRegReportController.submitReport() END");

	    return returnModelView;
    }
    
    /**
     * @see com.ralnoro.ets.creditrisk.controller.BaseCreditRiskController#release(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void release(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	// The base release step is replaced by one that only logs.
    	log.debug("SubmitRegReportController.release(request, response)..Do Nothing");
    	// Intentionally does nothing.
    }
}
