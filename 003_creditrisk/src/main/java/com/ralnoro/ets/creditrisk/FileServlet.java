package com.ralnoro.ets.creditrisk;

import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.IWorkspace;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Utility servlet for retrieving files.
 * From IOM workspace using files accessible to both web app server
 * and IOM. Supports PDF files and HTML files only.
 * Example query: .../CreditRisk/anonymous/FileServlet?libname=DEMO&file=test_report_html.html
 */
public class FileServlet extends HttpServlet {
	
    /** for logging */
	static Logger log = Logger.getLogger(FileServlet.class);

	/**
	 * Query string parameter name for libname
	 */
	static String qsParamName_libname = "libname";
	
	/**
	 * Query string parameter name for file name
	 */
	static String qsParamName_file = "file";
	
	/**
	 * Service a POST request by delegating to <code>doGet</code>.
	 * @param inRequest - Http servlet request parameters.
	 * @param inResponse - Http servlet response package.
	 */
	@Override
	public void doPost(HttpServletRequest inRequest, HttpServletResponse inResponse) 
		throws ServletException, java.io.IOException {
		// POST is handled exactly like GET, so the libname and file parameters are read the same
		// way for either method.
		doGet(inRequest, inResponse);
	}
	
    /**
     * Reads the libname and file qs params, loads the file from the
     * library path through IOM and writes it to the response
     * @param inRequest - the servlet request
     * @param inResponse - the servlet response
     */
    public void doGet(HttpServletRequest inRequest, HttpServletResponse inResponse) 
    	throws ServletException, java.io.IOException {
        // Called only for its side effect: with no argument, getSession creates an HTTP session if
        // none exists yet, before CreditRiskSession reads from the request.
        inRequest.getSession();
        
        CreditRiskSession crSession = CreditRiskSession.getFrom(inRequest);
        
        SASSession sasSession = null;
        
        IWorkspace workspace = null;
        
        ServletOutputStream outStream = null;
        
        try {
	        String libName = null;
	        String fileName = null;
	        
	        // If either parameter is missing or file contains "..", nothing below runs and the
	        // servlet returns an empty response without an error.
	        libName = inRequest.getParameter(qsParamName_libname);
	        
	        fileName = inRequest.getParameter(qsParamName_file);
	        		    	
	    	// file names must not climb out of the library directory
	    	if (libName != null && fileName != null && fileName.indexOf("..") < 0) {
	    		// we have libname and fileName values as parameters 
	    		// so let's set up an IOM session
	
	    		sasSession = crSession.createIOMSession();
	        
	            workspace = sasSession.getWorkspace();
	            
	            IFileService fileService = workspace.FileService();
	            
	    		String pathSep = Config.get("criskm.lib.pathsep");
	    		
	    		// The library path is resolved through the workspace, so the IOM session has to
	    		// exist before this lookup.
	    		String path = crSession.getPathForPermLibName(libName, workspace);
	    		
	    		// The separator comes from configuration, not from the web server's platform. For
	    		// example, path "/data/demo", separator "/" and file "a.pdf" give
	    		// "/data/demo/a.pdf".
	    		String fullFileName = path + pathSep + fileName;
	    		
	    		log.info("full file name = " + fullFileName);
	            	
	            // note we are requesting the SHARE option for the IOM file 
	            
	    		IFileref fileRef = IomFileService.assignFileRef(fileService, fullFileName, "SHARE");
	            
        		// The whole file is held in memory before anything is written. Read errors inside
        		// loadBinaryFile are not thrown, so a failed read can give a partial or empty
        		// body.
        		byte[] bytes = IomFileService.loadBinaryFile(fileService, fileRef); 
	    		
	        	// Only .pdf and .htm/.html get a content type. Files with any other extension are
	        	// still written, but with no content type set.
	        	if (fileName.endsWith(".pdf")) {
	        		// e.g., copyPicturesAndZIP.pdf
					inResponse.setHeader("Content-Disposition", "filename=" + fileName);
					inResponse.setContentType("application/pdf");	    		
	    		}
	        	else
		        if (fileName.endsWith(".htm") || fileName.endsWith(".html")) {
		    		inResponse.setContentType("text/html");		    			
		    	}
	    		
		        outStream = inResponse.getOutputStream();
		        
		        outStream.write(bytes);
		        
		        outStream.flush();

	    	} // end if lib name and file name known
        } catch (Exception exc) {
        	// Any failure, including IOM errors, is logged and then rethrown wrapped, so the
        	// container sees the request fail.
        	log.error(exc, exc);
        	throw new ServletException(exc);
        }
    } // end doGet

    
} // end servlet
