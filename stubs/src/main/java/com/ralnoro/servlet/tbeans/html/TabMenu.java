/*
 * Stand-in for the vendor platform: a menu of tabs. It writes itself as plain HTML (write): one link a tab, the
 * active tab marked.
 */
package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.util.HtmlText;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TabMenu {
    private final List<TabButton> tabs = new ArrayList<TabButton>();
    private TabButton activeTab;
    private String id;
    private String look;
    private HttpServletRequest request;
    private HttpServletResponse response;

    public TabMenu() {
    }

    public void add(TabButton tabButton) {
        tabs.add(tabButton);
    }

    public void setActiveTab(TabButton tabButton) {
        this.activeTab = tabButton;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setLook(String value) {
        this.look = value;
    }

    public void setRequest(HttpServletRequest httpServletRequest) {
        this.request = httpServletRequest;
    }

    public void setResponse(HttpServletResponse httpServletResponse) {
        this.response = httpServletResponse;
    }

    public void write(Writer out) throws IOException {
        out.write("<ul id=\"" + HtmlText.escape(id) + "\" class=\"tabMenu " + HtmlText.escape(look) + "\">");
        for (TabButton tab : tabs) {
            out.write("<li id=\"" + HtmlText.escape(tab.getId()) + "\"" + (tab == activeTab ? " class=\"activeTab\"" : "") + ">"
                    + HtmlText.link(tab.getURL(), tab.getLabel(), null) + "</li>");
        }
        out.write("</ul>");
    }
}
