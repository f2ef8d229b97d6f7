/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.ServerSpecifier), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.util.List;

public class ServerSpecifier {
    private String contextName;
    private List serverTypePreferences;

    public ServerSpecifier() {
    }

    public void setContextName(String value) {
        this.contextName = value;
    }

    public void setServerTypePreferences(List list) {
        this.serverTypePreferences = list;
    }
}
