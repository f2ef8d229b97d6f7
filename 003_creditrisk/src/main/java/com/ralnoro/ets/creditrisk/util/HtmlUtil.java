/*
 * Wraps text in div elements whose CSS class reflects a heading level, for building HTML
 * fragments.
 */
package com.ralnoro.ets.creditrisk.util;

public class HtmlUtil {

	public static String decorateTitle(String content) {
		StringBuffer sb = new StringBuffer();
		sb.append("<div class=\"commonSubheading\">");
		sb.append(content);
		sb.append("</div>");
		return sb.toString();
    }

	public static String decorateSubtask(String content, int levelNum) {
		StringBuffer sb = new StringBuffer();

		String styleString;
		// Level 0 delegates to decorateTitle, level 1 uses commonTitle, and every other value,
		// including 2 or a negative, uses commonTitleRegular; content is inserted as given,
		// without escaping.
		if (levelNum == 0) {
			// Top level is shown with the title style.
			return decorateTitle(content);
		} else if (levelNum == 1) {
			styleString = "commonTitle";
		} else {
			styleString = "commonTitleRegular";
		}

		sb.append("<div class=\"");
		sb.append(styleString);
		sb.append("\">");
		sb.append(content);
		sb.append("</div>");

		return sb.toString();
	}
}
