/*
 * Stand-in for the vendor platform: a preferences profile of a user, with its sub-profiles by name; the theme is
 * the user's setting user.ID.theme of the metadata settings ("default" when none is set).
 */
package com.ralnoro.services.user;

import com.ralnoro.preferences.SASProfileInterface;
import com.ralnoro.services.ServiceException;

import java.util.HashMap;
import java.util.Map;

public class Profile implements ProfileInterface, SASProfileInterface {
    private final String name;
    private final String theme;
    private final Map<String, ProfileInterface> profiles = new HashMap<String, ProfileInterface>();

    public Profile(String name, String theme) {
        this.name = name;
        this.theme = theme;
    }

    public String getName() {
        return name;
    }

    public String getTheme() {
        return theme;
    }

    public synchronized ProfileInterface getProfile(String profileName) throws ServiceException {
        ProfileInterface profile = profiles.get(profileName);
        if (profile == null) {
            throw new ServiceException("no profile " + profileName + " in " + name);
        }
        return profile;
    }

    public synchronized void createSubprofile(ProfileInterface profile) throws ServiceException {
        profiles.put(((Profile) profile).getName(), profile);
    }

    public synchronized void addProfile(String profileName, SASProfileInterface profile, boolean replace) throws ServiceException {
        if (profile instanceof ProfileInterface && (replace || !profiles.containsKey(profileName))) {
            profiles.put(profileName, (ProfileInterface) profile);
        }
    }
}
