/*
 * Part of the stand-ins for the vendor platform's web beans: escaping and links for the plain HTML they write.
 */
package com.ralnoro.servlet.util;

public final class HtmlText {

    private HtmlText() {
    }

    public static String escape(Object text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toString().toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** A link, or the plain text when there is no URL. */
    public static String link(String url, Object text, String target) {
        if (url == null) {
            return escape(text);
        }
        return "<a href=\"" + escape(url) + "\"" + (target == null ? "" : " target=\"" + escape(target) + "\"") + ">"
                + escape(text) + "</a>";
    }
}
