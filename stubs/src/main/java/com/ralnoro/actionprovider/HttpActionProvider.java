/*
 * Stand-in for the vendor platform (com.ralnoro.actionprovider.HttpActionProvider), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 * The web beans it serves (components) put links to its controller URL that name the provider, the component and a
 * command; on a later request executeCommand runs the command the request names. Its default actions are kept per
 * component, area and action type.
 */
package com.ralnoro.actionprovider;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpActionProvider {
    public static final String PROVIDER = "sas_actionProvider";
    public static final String COMPONENT = "sas_component";
    public static final String COMMAND = "sas_command";

    /** A web bean served by the provider: the command a request names for it (run by executeCommand), or null. */
    public interface Component {
        Runnable getCommand(String command, HttpServletRequest request);
    }

    private String controllerURL;
    private Locale locale;
    private String name;
    private final Map<String, Component> components = new HashMap<String, Component>();
    private final Map<String, HttpAction> defaultActions = new HashMap<String, HttpAction>();

    public HttpActionProvider() {
    }

    public void executeCommand(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, PrintWriter printWriter) {
        Object command = getExecutableCommand(httpServletRequest);
        if (command instanceof Runnable) {
            ((Runnable) command).run();
        }
    }

    /** Lets a component go: the provider runs no more commands for it. */
    public void flush(Object value) {
        components.values().remove(value);
    }

    public Object getDefaultAction(String value, String value1, String value2) {
        String key = value + "/" + value1 + "/" + value2;
        HttpAction action = defaultActions.get(key);
        if (action == null) {
            action = new HttpAction();
            action.setURLBase(controllerURL);
            defaultActions.put(key, action);
        }
        return action;
    }

    public Object getExecutableCommand(HttpServletRequest httpServletRequest) {
        return componentCommand(httpServletRequest);
    }

    /** The command of a component that the request names for this provider, or null. */
    private Runnable componentCommand(HttpServletRequest request) {
        if (name == null || !name.equals(request.getParameter(PROVIDER))) {
            return null;
        }
        Component component = components.get(request.getParameter(COMPONENT));
        return component == null ? null : component.getCommand(request.getParameter(COMMAND), request);
    }

    public String getControllerURL() {
        return controllerURL;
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

    public void addComponent(String id, Component component) {
        components.put(id, component);
    }

    /** The URL that has this provider run a command of a component; parameters of the command follow (name, value, ...). */
    public String getComponentCommandURL(String componentId, String command, String... parameters) {
        HttpAction action = new HttpAction();
        action.setURLBase(controllerURL);
        action.setAttribute(PROVIDER, name);
        action.setAttribute(COMPONENT, componentId);
        action.setAttribute(COMMAND, command);
        return action.getURL(parameters);
    }
}
