/*
 * Stand-in for the vendor platform (com.ralnoro.framework.themes.client.ThemeServiceInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.framework.themes.client;

import java.util.List;

public interface ThemeServiceInterface {

    Theme getTheme(String value);

    List<String> getThemeNames();
}
