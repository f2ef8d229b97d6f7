/*
 * Stand-in for the vendor platform (com.ralnoro.servlet.tbeans.html.TabButton), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 * A tab of a TabMenu: its id, label and URL.
 */
package com.ralnoro.servlet.tbeans.html;

public class TabButton {
    private int buttonType;
    private String id;
    private String label;
    private String uRL;

    public TabButton() {
    }

    public void setButtonType(int i) {
        this.buttonType = i;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public void setURL(String value) {
        this.uRL = value;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getURL() {
        return uRL;
    }
}
