/*
 * Stand-in for the vendor platform (com.ralnoro.framework.webapp.helpers.FrameworkHelper), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.framework.webapp.helpers;

import javax.servlet.http.HttpServletRequest;

public class FrameworkHelper {

    public static Object getApplicationKey(HttpServletRequest httpServletRequest) {
        throw new UnsupportedOperationException("stand-in: FrameworkHelper.getApplicationKey");
    }
}
