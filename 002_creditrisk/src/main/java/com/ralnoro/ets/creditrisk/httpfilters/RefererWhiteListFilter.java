/*
 * Blocks requests whose Referer header names a host outside an allow-list, answering 403 and
 * otherwise passing a RefererWhiteListWrapper down the chain. The list is built on first use, from
 * the comma-separated system property sas.hosts.whitelist if it is set and non-empty. Otherwise it
 * comes from the hosts of TCPIPConnection objects found in the metadata repository. Every response
 * first gets an HTML content type and no-cache headers.
 */
package com.ralnoro.ets.creditrisk.httpfilters;

import com.ralnoro.ets.creditrisk.exception.CRMBRuntimeException;
import com.ralnoro.ets.creditrisk.util.MetadataAccessUtil;
import com.ralnoro.services.information.FilterComponent;
import com.ralnoro.services.information.FilterInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.TCPIPConnectionInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This implements a Referer whitelist method which protects from CSRF attack. 
 * The allowed host names are read from the system property sas.hosts.whitelist, or otherwise
 * from the TCPIPConnection objects in the metadata repository.
 */
public class RefererWhiteListFilter implements Filter {
	/**
	 * Cached allow-list shared by all requests. It stays null when neither source yields hosts, so
	 * the lookup is repeated on each request until one does.
	 */
	ArrayList<String> allowedHostNameList = null;
	private static Logger log = Logger.getLogger(com.ralnoro.ets.creditrisk.httpfilters.RefererWhiteListFilter.class);
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		
	}

	
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
		
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)  throws IOException, ServletException {
		HttpServletRequest httpRequest=(HttpServletRequest) request;
		HttpServletResponse httpResponse=(HttpServletResponse) response;
		httpResponse.setContentType("text/html; charset=UTF-8");
		setNoCache(httpRequest, httpResponse);
		log.debug("RefererWhiteListFilter.doFilter() START");
		if(allowedHostNameList==null) {
			HashSet<String> allowedHostNames=null;
			String allowedHostNamesString = System.getProperty("sas.hosts.whitelist");
			log.debug("RefererWhiteListFilter.doFilter()allowedHostNamesString="+allowedHostNamesString);
			if (allowedHostNamesString != null && allowedHostNamesString.length() > 0) {
				// Entries are stored exactly as split, without trimming: "a.com,b.com" yields
				// a.com and b.com.
				String[] hostNamesArray = allowedHostNamesString.split(",");
				 allowedHostNames = new HashSet<String>(); 
				 for(String allowedHostName:hostNamesArray) {
					 allowedHostNames.add(allowedHostName);
				 }
			}else {
				try {
					// Searches TCPIPConnection objects by the Name values "Connection URI" and
					// "External URI".
					FilterComponent fc = new FilterComponent("Name", 0, "Connection URI");
					fc.addComponent(new FilterComponent("Name", 0, "External URI"));
					fc.setAggregation(1);
					FilterInterface filter = new com.ralnoro.services.information.Filter();
					filter.setFilterComponent(fc);
					// This is a classtype (a type of things present in metadata (servers, libraries, etc)
					filter.setType("TCPIPConnection");
					  //make a Repository object which will allow search, store, and delete of metadata objects
					RepositoryInterface ri =null;
					// A failure to obtain the repository is only logged; ri stays null, no hosts
					// are added, and the filter goes on with a null list.
					try {
						String metadataRepository = MetadataAccessUtil.getMetadataRepository();
						UserContextInterface metadataUser = MetadataAccessUtil.getMetadataUser();
						ri = metadataUser.getRepository(metadataRepository);
						log.debug("RefererWhiteListFilter.doFilter() ri="+ri);
						log.debug("RefererWhiteListFilter.doFilter()metadataUser.getName()" +metadataUser.getName());
						
					}catch(Exception e) {	
						e.printStackTrace();
						log.error("RefererWhiteListFilter.doFilter() exception message="+e.getMessage());
					}
					log.debug("RefererWhiteListFilter.doFilter()");
					if(ri!=null) {
						// An empty or null result leaves allowedHostNames null rather than an
						// empty set.
						List<TCPIPConnectionInterface> result = ri.search(filter);
						if (result != null && !result.isEmpty()) {
							allowedHostNames=new HashSet<String>();
							for(TCPIPConnectionInterface tcpipConnection:result) {
								allowedHostNames.add(tcpipConnection.getHost()); 
							}
						}
					}
						
				} catch (Exception e) {
					// Any other lookup failure escapes doFilter as a CRMBRuntimeException carrying
					// only the message.
					throw new CRMBRuntimeException(e.getLocalizedMessage());
				}
			}
			log.debug("RefererWhiteListFilter.doFilter()allowedHostNames="+allowedHostNames);
			// The null case is kept, so the wrapper then accepts only Referers whose host equals
			// the server name.
			allowedHostNameList =allowedHostNames!=null? new ArrayList<String>(allowedHostNames):null;
		}
		 RefererWhiteListWrapper refererWhiteListWrapper = new RefererWhiteListWrapper(httpRequest);
		refererWhiteListWrapper.setAllowedHostNameList(allowedHostNameList); 
		boolean isValid = false;
		try {
			// A malformed Referer makes isValidRequest throw. That is logged and leaves isValid
			// false, so the request gets 403. A missing or empty Referer is accepted.
			isValid = refererWhiteListWrapper.isValidRequest();
		} catch (Exception e) {
			log.error(e);
		}
		log.debug("RefererWhiteListFilter.doFilter() Is request valid : " + isValid);
		if (isValid) {
			// The wrapper, not the original request, is sent on down the chain.
			chain.doFilter(refererWhiteListWrapper, response);
		}else {
			httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
		}
	}
	/**
	 * This method set no Cache to response header
	 * @param request
	 * @param response
	 */
	private void setNoCache(HttpServletRequest request, HttpServletResponse response) {
		// An Expires value of 0 is the epoch, so the response is already stale. addHeader keeps
		// the first Cache-Control value and adds the second beside it.
		response.setDateHeader("Expires", 0);
		response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, private");
		response.addHeader("Cache-Control", "post-check=0, pre-check=0");
		response.setHeader("Pragma", "no-cache");
	}
	
}
