/*
 * Stand-in for the vendor platform (com.ralnoro.servlet.tbeans.form.html.CheckBox), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.servlet.tbeans.form.html;

public class CheckBox {
    private boolean enabled;
    private String name;
    private boolean selected;
    private boolean submitUncheckedValue;
    private String text;
    private String uncheckedValue;
    private String value;

    public CheckBox() {
    }

    public boolean getSelected() {
        return selected;
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setSelected(boolean b) {
        this.selected = b;
    }

    public void setSubmitUncheckedValue(boolean b) {
        this.submitUncheckedValue = b;
    }

    public void setText(String value) {
        this.text = value;
    }

    public void setUncheckedValue(String value) {
        this.uncheckedValue = value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
