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

/**
 * <p>Base servlet filter that hands requests on as HTTP requests
 * and marks each request as processed once the filter has run.</p>
 * 
 */

public abstract class HttpFilter implements Filter {
    /**
     * Request attribute holding a per-request list. It is created on the first filter that sees
     * the request and reused by later ones.
     */
    private static final String FILTER_LIST = "FilterList";
    private static final String PROCESSED_TOKEN =
        HttpFilter.class.getName() + ".PROCESSED";

    public void init(FilterConfig conf) {
        // do nothing by default
    }

    public void doFilter(ServletRequest request,
        ServletResponse response, FilterChain chain)
        throws ServletException, IOException {

        // Non-HTTP requests or responses fail here with ClassCastException.
        HttpServletRequest webRequest = (HttpServletRequest) request;
        HttpServletResponse webResponse = (HttpServletResponse) response;

        List filterList =
            (ArrayList) request.getAttribute(FILTER_LIST);

        if (filterList == null) {
            filterList = new ArrayList();
            request.setAttribute(FILTER_LIST, filterList);
        }
        
        doFilter(webRequest, webResponse, chain);
        
        // Mark this request as "processed" by the filter
        if (webRequest.getAttribute(PROCESSED_TOKEN) == null) {
            webRequest.setAttribute(PROCESSED_TOKEN, "true");
        }
    }

    public abstract void doFilter(
        HttpServletRequest request, HttpServletResponse response,
        FilterChain chain) throws ServletException, IOException;

    public void destroy() {
        // do nothing by default
    }

    public boolean hasProcessed(HttpServletRequest request) {
        return (request.getAttribute(PROCESSED_TOKEN) != null);
    }
}
