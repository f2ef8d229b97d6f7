package com.ralnoro.ets.creditrisk.httpfilters;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * This implements a Referer whitelist method which protects from CSRF attack. 
 * A request is valid if it has no Referer, or if the Referer host is the server itself or one of
 * the allowed host names.
 */
public class RefererWhiteListWrapper extends HttpServletRequestWrapper {
	private List<String> allowedHostNameList;

	public RefererWhiteListWrapper(HttpServletRequest request) throws ServletException {
		super(request);
	}

	public void setAllowedHostNameList(List<String> allowedHostNameList) {
		this.allowedHostNameList = allowedHostNameList;
	}

	/**
	 * A missing or empty Referer is valid. Otherwise the Referer's host must equal getServerName()
	 * exactly or be in the allowed list; the port is not compared. A Referer that cannot be parsed
	 * as a URL throws ServletException.
	 */
	public boolean isValidRequest() throws ServletException {
		boolean isValid = false;
		String refHeader = super.getHeader("Referer");
		String serverName = super.getServerName();
		 if (refHeader != null && !refHeader.isEmpty() ) {
	            try {
	                String host = (new URL(refHeader)).getHost();
	                isValid = host.equals(serverName) ||
	                		(allowedHostNameList != null && allowedHostNameList.contains(host));
	            } catch (MalformedURLException e) {
	                throw new ServletException(e);
	            }
	        }
	        else {
	            isValid = true;
	        }
		return isValid;
	}
}
