/*
 * Stand-in for the vendor platform (com.ralnoro.servlet.util.ComponentSessionManager), written from the callers in this
 * program: the web components of a session, by name.
 */
package com.ralnoro.servlet.util;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class ComponentSessionManager {
    private static final String KEY = ComponentSessionManager.class.getName();
    private final Map<String, Object> components = new HashMap<String, Object>();

    public synchronized void put(String key, Object value) {
        components.put(key, value);
    }

    public synchronized Object get(String key) {
        return components.get(key);
    }

    public synchronized void clear() {
        components.clear();
    }

    public static ComponentSessionManager getSessionManager(HttpSession httpSession) {
        synchronized (httpSession) {
            ComponentSessionManager manager = (ComponentSessionManager) httpSession.getAttribute(KEY);
            if (manager == null) {
                manager = new ComponentSessionManager();
                httpSession.setAttribute(KEY, manager);
            }
            return manager;
        }
    }
}
