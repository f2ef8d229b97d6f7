/*
 * Stand-in for the vendor platform (com.ralnoro.servlet.util.ComponentSessionManager), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.servlet.util;

import javax.servlet.http.HttpSession;

public class ComponentSessionManager {

    public void put(String key, Object value) {
        throw new UnsupportedOperationException("stand-in: ComponentSessionManager.put");
    }

    public Object get(String key) {
        throw new UnsupportedOperationException("stand-in: ComponentSessionManager.get");
    }

    public void clear() {
        throw new UnsupportedOperationException("stand-in: ComponentSessionManager.clear");
    }

    public static ComponentSessionManager getSessionManager(HttpSession httpSession) {
        throw new UnsupportedOperationException("stand-in: ComponentSessionManager.getSessionManager");
    }
}
