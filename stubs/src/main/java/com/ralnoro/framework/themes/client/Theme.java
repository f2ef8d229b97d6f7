/*
 * Stand-in for the vendor platform (com.ralnoro.framework.themes.client.Theme), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.framework.themes.client;

public class Theme {

    public String getFullPath(String value) {
        throw new UnsupportedOperationException("stand-in: Theme.getFullPath");
    }

    public Object getURIPath() {
        throw new UnsupportedOperationException("stand-in: Theme.getURIPath");
    }
}
