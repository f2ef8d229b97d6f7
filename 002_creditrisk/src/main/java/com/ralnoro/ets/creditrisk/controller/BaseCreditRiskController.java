package com.ralnoro.ets.creditrisk.controller;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.ets.creditrisk.helper.HttpUtils;
import com.ralnoro.ets.creditrisk.helper.RegulatoryRiskSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/** 
 * BaseCreditRiskController is the abstract base controller class for the web application.
 * 
 */
@Controller
public abstract class BaseCreditRiskController {
		
			
	/**
	 * Injected through the setter below; initialiseSession uses it.
	 */
	private RegulatoryRiskSession regulatoryRiskSession;			
    
    /** The log. */
    private static Logger log = Logger.getLogger(BaseCreditRiskController.class);
	
	/**
	 * Parses the action param. If it is "release" then calls overridden <code>release</code>.
	 * Forwards to viewIndex.do for all other cases.
	 *
	 * @param request
	 * @param response
	 * @return ModelAndView
	 * @throws Exception
	 */	
	@RequestMapping(method = {RequestMethod.GET, RequestMethod.POST})
	public ModelAndView execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView modelView = new ModelAndView();
		
		boolean isRelease = HttpUtils.isRelease(request);
		// Any work done by release happens before the forward below.
		if ( isRelease == true ) {
			release(request,  response);
		}	
		
		// Every request ends at viewIndex.do, whether or not it was a release.
		modelView.setViewName("forward:/viewIndex.do");
		
		return modelView;
	}
	
	/**
	 * Called from <code>execute</code> when the request is a release request.
	 * 
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	protected abstract void release(HttpServletRequest request, HttpServletResponse response ) throws Exception;


   /**
    * Checks whether the request is a navigation request.
    * 
    * @param request
    * @return true for a navigation request
	 * @throws Exception
    */
   protected boolean isNavigation(HttpServletRequest request) throws Exception{

      log.debug("com.ralnoro.ets.creditrisk.controller.BaseCreditRiskController.isNavigation()...START");
      
      boolean isNavigation = false;
      isNavigation = HttpUtils.isNavigation(request, isNavigation);
      
      log.debug("com.ralnoro.ets.creditrisk.controller.BaseCreditRiskController.isNavigation()...END isNav=" + String.valueOf(isNavigation));
      return isNavigation;
   }

   
   
   
	/**
	 * Appends a name/value pair to a URL.  The value is encoded using URL encoding.
	 * 
	 * @param url The URL that the parameter should be appended to.
	 * @param name The name of the parameter.
	 * @param value The value of the parameter.
	 * @return The URL with the new parameter appended.
	 */
	public static String appendNameValuePairToUrl(String url,
		String name,
		String value)
	{
		// A null URL is treated as empty, so the result starts with "?", or is "" when value is
		// null.
		if (url == null)
		{
			url = "";
		}
		
		if (value == null)
		{
			// just return the url - don't append an empty value
			return url;
		}
		
		// Any "?" already in the URL makes this an extra pair. For example, "list.do" with q="a b"
		// gives "list.do?q=a+b". Adding p="x&y" then gives "list.do?q=a+b&p=x%26y".
		if (url.indexOf("?") == -1)
		{
			// first name/value pair
			url += "?";
		}
		else
		{
			// moving onto subsequent name/value pairs
			url += "&";
		}
		
		try
		{
			// Both name and value are encoded, so "&" or "=" in either cannot split the pair.
			url += URLEncoder.encode(name, "UTF-8") +
				"=" + URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// we know this will not occur as UTF-8 is supported
			// but to satisfy compiler we will just append in non-encoded form
			url += name + "=" + value;
		}
		
		return url;
	}
	
	
   /**
    * Sets the session and locale in the helper class. 
    * 
    * @param request
    */
   protected void initialiseSession( HttpServletRequest request ) {
		// getSession() creates a session if the request has none, so the helper always receives
		// one.
		regulatoryRiskSession.setSession(request.getSession());
		regulatoryRiskSession.setLocale(request.getLocale());
	}
	
	@Autowired
	public void setRegulatoryRiskSession(RegulatoryRiskSession regulatoryRiskSession) {
		this.regulatoryRiskSession = regulatoryRiskSession;
	}

   /**
    * Returns the table action provider from the request, or a new one for the request locale.
    * 
    * @param request
    * @return the table action provider
    */
   public HttpActionProvider getTableActionProvider(HttpServletRequest request) throws Exception {
      HttpActionProvider actionProvider = null;
      
      log.debug("com.ralnoro.ets.creditrisk.controller.BaseCreditRiskController.getTableActionProvider()...START");
      
      // A provider already attached to the request takes precedence. A new one is built for the
      // request locale only when none is found, and this method does not store it back.
      actionProvider = HttpUtils.getTableActionProvider(request);
      if (actionProvider == null) {
         actionProvider = new HttpActionProvider();
         actionProvider.setLocale(request.getLocale());    
       
         actionProvider.setName("tableActionProvider");
      }

      log.debug("com.ralnoro.ets.creditrisk.controller.BaseCreditRiskController.getTableActionProvider()...END");
      
      return actionProvider;
   }
	
}
