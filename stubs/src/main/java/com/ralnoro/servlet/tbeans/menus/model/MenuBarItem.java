/*
 * Stand-in for the vendor platform (com.ralnoro.servlet.tbeans.menus.model.MenuBarItem), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 * An item of a menu bar: text, URL or javascript, selected and disabled.
 */
package com.ralnoro.servlet.tbeans.menus.model;

public class MenuBarItem {
    private boolean disabled;
    private String id;
    private String javascript;
    private boolean selected;
    private String text;
    private String url;

    public MenuBarItem() {
    }

    public Object getText() {
        return text;
    }

    public void setDisabled(boolean b) {
        this.disabled = b;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setJavascript(String value) {
        this.javascript = value;
    }

    public void setSelected(boolean b) {
        this.selected = b;
    }

    public void setText(String value) {
        this.text = value;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getJavascript() {
        return javascript;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
