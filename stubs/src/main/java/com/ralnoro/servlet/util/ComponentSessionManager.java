/*
 * Stand-in for the vendor platform (com.ralnoro.servlet.util.ComponentSessionManager), written from the callers in this
 * program: the web components of a session, by name. A prompt panel read from it during a request first takes the
 * values that request posted for it (the vendor's panels send their inputs to the server as they change).
 */
package com.ralnoro.servlet.util;

import com.ralnoro.prompts.components.webapp.visuals.PromptPropertiesPanel;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class ComponentSessionManager {
    private static final String KEY = ComponentSessionManager.class.getName();
    private final Map<String, Object> components = new HashMap<String, Object>();

    public synchronized void put(String key, Object value) {
        components.put(key, value);
    }

    public synchronized Object get(String key) {
        Object component = components.get(key);
        if (component instanceof PromptPropertiesPanel
                && RequestContextHolder.getRequestAttributes() instanceof ServletRequestAttributes) {
            ((PromptPropertiesPanel) component).readFrom(
                    ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest());
        }
        return component;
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
