/*
 * Stand-in for the vendor platform (com.ralnoro.actionprovider.HttpActionProvider), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.actionprovider;

import java.io.PrintWriter;
import java.util.Locale;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpActionProvider {
    private String controllerURL;
    private Locale locale;
    private String name;

    public HttpActionProvider() {
    }

    public void executeCommand(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, PrintWriter printWriter) {
        throw new UnsupportedOperationException("stand-in: HttpActionProvider.executeCommand");
    }

    public void flush(Object value) {
        throw new UnsupportedOperationException("stand-in: HttpActionProvider.flush");
    }

    public Object getDefaultAction(String value, String value1, String value2) {
        throw new UnsupportedOperationException("stand-in: HttpActionProvider.getDefaultAction");
    }

    public Object getExecutableCommand(HttpServletRequest httpServletRequest) {
        throw new UnsupportedOperationException("stand-in: HttpActionProvider.getExecutableCommand");
    }

    public void setControllerURL(String value) {
        this.controllerURL = value;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setName(String value) {
        this.name = value;
    }
}
