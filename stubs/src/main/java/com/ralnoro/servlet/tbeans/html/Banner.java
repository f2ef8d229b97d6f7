/*
 * Stand-in for the vendor platform (com.ralnoro.servlet.tbeans.html.Banner), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 * The banner writes itself as plain HTML (write).
 */
package com.ralnoro.servlet.tbeans.html;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.Writer;
import com.ralnoro.servlet.util.HtmlText;

public class Banner {
    private String helpAboutURL;
    private String helpDocURL;
    private String id;
    private String logOffURL;
    private HttpServletRequest request;
    private HttpServletResponse response;
    private String secondaryTitle;
    private String templateFileName;
    private String title;
    private String userName;
    private String userRole;

    public Banner(boolean b) {
    }

    public void setHelpAboutURL(String value) {
        this.helpAboutURL = value;
    }

    public void setHelpDocURL(String value) {
        this.helpDocURL = value;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setLogOffURL(String value) {
        this.logOffURL = value;
    }

    public void setRequest(HttpServletRequest httpServletRequest) {
        this.request = httpServletRequest;
    }

    public void setResponse(HttpServletResponse httpServletResponse) {
        this.response = httpServletResponse;
    }

    public void setSecondaryTitle(String value) {
        this.secondaryTitle = value;
    }

    public void setTemplateFileName(String value) {
        this.templateFileName = value;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public void setUserName(String value) {
        this.userName = value;
    }

    public void setUserRole(String value) {
        this.userRole = value;
    }

    /** Writes the banner as plain HTML: title, user, role and the about, help and log off links. */
    public void write(Writer out) throws IOException {
        out.write("<div id=\"" + HtmlText.escape(id) + "\" class=\"banner\">");
        out.write("<span class=\"bannerTitle\">" + HtmlText.escape(title) + "</span> ");
        if (secondaryTitle != null) {
            out.write("<span class=\"bannerSecondaryTitle\">" + HtmlText.escape(secondaryTitle) + "</span> ");
        }
        out.write("<span class=\"bannerUser\">" + HtmlText.escape(userName) + "</span> ");
        out.write("<span class=\"bannerRole\">" + HtmlText.escape(userRole) + "</span> ");
        out.write(HtmlText.link(helpAboutURL, "About", "_blank") + " " + HtmlText.link(helpDocURL, "Help", "_blank") + " "
                + HtmlText.link(logOffURL, "Log Off", "_top"));
        out.write("</div>");
    }
}
