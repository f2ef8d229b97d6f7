/*
 * Stand-in for the vendor platform: a theme, whose elements (IMAGE, STYLE, ...) lie under /themes/NAME of the web
 * application.
 */
package com.ralnoro.framework.themes.client;

public class Theme {
    private final String name;

    public Theme(String name) {
        this.name = name;
    }

    public String getURIPath() {
        return "/themes/" + name;
    }

    public String getFullPath(String element) {
        return getURIPath() + "/" + element.toLowerCase() + "s/";
    }
}
