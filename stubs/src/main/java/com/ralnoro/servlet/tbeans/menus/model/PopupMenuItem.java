/*
 * Stand-in for the vendor platform (com.ralnoro.servlet.tbeans.menus.model.PopupMenuItem), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.servlet.tbeans.menus.model;

public class PopupMenuItem {
    private String text;
    private String url;

    public PopupMenuItem() {
    }

    public void setText(String value) {
        this.text = value;
    }

    public void setUrl(String value) {
        this.url = value;
    }
}
