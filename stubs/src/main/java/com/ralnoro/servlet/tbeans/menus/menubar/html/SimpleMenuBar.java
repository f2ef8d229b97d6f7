/*
 * Stand-in for the vendor platform: a menu bar of MenuBarItems. It writes itself as plain HTML (write): one link a
 * item (to its URL, or running its javascript), the selected item marked, a disabled item without link. An item's
 * text is HTML, as the program writes it.
 */
package com.ralnoro.servlet.tbeans.menus.menubar.html;

import com.ralnoro.servlet.tbeans.menus.model.MenuBarItem;
import com.ralnoro.servlet.util.HtmlText;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class SimpleMenuBar {
    private final String id;
    private List model;

    public SimpleMenuBar(String id) {
        this.id = id;
    }

    public void setModel(List list) {
        this.model = list;
    }

    public void write(Writer out) throws IOException {
        out.write("<ul id=\"" + HtmlText.escape(id) + "\" class=\"menuBar\">");
        if (model != null) {
            for (Object object : model) {
                MenuBarItem item = (MenuBarItem) object;
                String url = item.getJavascript() != null ? "javascript:" + item.getJavascript() : item.getUrl();
                String text = String.valueOf(item.getText());
                out.write("<li id=\"" + HtmlText.escape(item.getId()) + "\"" + (item.isSelected() ? " class=\"selected\"" : "") + ">"
                        + (item.isDisabled() || url == null ? text : "<a href=\"" + HtmlText.escape(url) + "\">" + text + "</a>") + "</li>");
            }
        }
        out.write("</ul>");
    }
}
