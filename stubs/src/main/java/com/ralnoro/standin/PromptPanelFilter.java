/*
 * Part of the stand-ins for the vendor platform (not a vendor class): the vendor's prompt panels send what the user
 * enters to the server as it changes. The stand-in panels are plain HTML inputs of the page's form, so before the
 * program sees a request that posts the inputs of a prompt panel of the session (PromptPropertiesPanel=ID), that panel
 * of the component session manager takes them.
 */
package com.ralnoro.standin;

import com.ralnoro.prompts.components.webapp.visuals.PromptPropertiesPanel;
import com.ralnoro.servlet.util.ComponentSessionManager;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PromptPanelFilter implements Filter {

    public void init(FilterConfig config) {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpSession session = ((HttpServletRequest) request).getSession(false);
        String[] panels = request.getParameterValues(PromptPropertiesPanel.PANEL_FIELD);
        if (session != null && panels != null) {
            for (String id : panels) {
                Object panel = ComponentSessionManager.getSessionManager(session).get(id);
                if (panel instanceof PromptPropertiesPanel) {
                    ((PromptPropertiesPanel) panel).readFrom((HttpServletRequest) request);
                }
            }
        }
        chain.doFilter(request, response);
    }

    public void destroy() {
    }
}
