package com.ralnoro.ets.creditrisk.httpfilters;

import java.io.IOException;
import java.util.ArrayList;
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
 * Abstract class which provides an implementation of the {@link Filter} interface. This base class has implemented
 * doFilter() (with a slightly different signature), and imposes that developers only overide this method in their filter
 * classes. After processing, the request is marked as processed, which can be checked with hasProcessed().
 * Additionally, this class ensures that the request attribute 'FILTER_LIST' is not null, in order to support
 * implementations which may wish to update the same.
 * 
 */
public abstract class HttpFilter implements Filter {

	private final static String FILTER_LIST = "FilterList";

	private final static String PROCESSED_TOKEN = HttpFilter.class.getName() + ".PROCESSED";

	private static Logger log = Logger.getLogger(com.ralnoro.ets.creditrisk.httpfilters.HttpFilter.class);

	/*
	 * (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig config) {

	}

	/*
	 * (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse,
	 * javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws ServletException,
			IOException {

		log.debug("com.ralnoro.ets.creditrisk.httpfilters.HttpFilter.doFilter(request, response, chain)..START");

		// Cast request and response to http types.
		HttpServletRequest webRequest = (HttpServletRequest) request;
		HttpServletResponse webResponse = (HttpServletResponse) response;

		// Ensure that the request object has a ArrayList under the FILTER_LIST
		// attribute
		List filterList = (ArrayList) request.getAttribute(FILTER_LIST);
		if (filterList == null) {
			filterList = new ArrayList();
			request.setAttribute(FILTER_LIST, filterList);
		}

		// Do the filtering operation (as defined by implementing classes)
		this.doFilter(webRequest, webResponse, chain);

		// Only set the HttpFilter.PROCESSED_TOKEN attribute if it is not already
		// present
		if (webRequest.getAttribute(PROCESSED_TOKEN) == null) {
			webRequest.setAttribute(PROCESSED_TOKEN, "true");
		}
		log.debug("com.ralnoro.ets.creditrisk.httpfilters.HttpFilter.doFilter()...END");
	}

	/**
	 * Sub classes must implement this method.
	 * 
	 * @param request
	 * @param response
	 * @param chain
	 * @throws ServletException
	 * @throws IOException
	 */
	public abstract void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException;

	/*
	 * (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {

	}

	/**
	 * Has the current request been passed through the filter?
	 * 
	 * @param request
	 * @return true if the request has been marked as processed
	 */
	public boolean hasProcessed(HttpServletRequest request) {

		return request.getAttribute(PROCESSED_TOKEN) != null;
	}
}
