/*
 * Stand-in for the vendor platform: the themes of the metadata settings (themes, a comma list).
 */
package com.ralnoro.framework.themes.client;

import com.ralnoro.standin.Metadata;

import java.util.List;

public class ThemeService implements ThemeServiceInterface {

    public List<String> getThemeNames() {
        return Metadata.list("themes");
    }

    public Theme getTheme(String name) {
        return getThemeNames().contains(name) ? new Theme(name) : null;
    }
}
