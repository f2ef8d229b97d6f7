/*
 * Stand-in for the vendor platform (com.ralnoro.servlet.tbeans.html.TabMenu), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.servlet.tbeans.html;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TabMenu {
    private TabButton activeTab;
    private String id;
    private String look;
    private HttpServletRequest request;
    private HttpServletResponse response;

    public TabMenu() {
    }

    public void add(TabButton tabButton) {
        throw new UnsupportedOperationException("stand-in: TabMenu.add");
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
}
