/*
 * Stand-in for the vendor platform (com.ralnoro.servlet.tbeans.menus.menubar.html.SimpleMenuBar), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.servlet.tbeans.menus.menubar.html;

import java.util.List;

public class SimpleMenuBar {
    private List model;

    public SimpleMenuBar(String value) {
    }

    public void setModel(List list) {
        this.model = list;
    }
}
