/*
 * Stand-in for the vendor platform: the key of this web application, its context path (UrlGenerator builds its
 * URLs from it).
 */
package com.ralnoro.framework.webapp.helpers;

import javax.servlet.http.HttpServletRequest;

public class FrameworkHelper {

    public static Object getApplicationKey(HttpServletRequest request) {
        return request.getContextPath();
    }
}
