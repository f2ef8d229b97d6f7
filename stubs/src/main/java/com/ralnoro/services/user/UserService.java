/*
 * Stand-in for the vendor platform: the user service. A user of the metadata settings is logged on with the
 * password the settings hold.
 */
package com.ralnoro.services.user;

import com.ralnoro.standin.Metadata;

public class UserService implements UserServiceInterface {
    private boolean groupLoginEnabled;

    public UserContextInterface newUser(String userId, String password, String domain) {
        String known = Metadata.passwordOf(userId);
        if (known == null || !known.equals(password)) {
            throw new SecurityException("user " + userId + " cannot log on");
        }
        return new UserContext(userId);
    }

    public void setGroupLoginEnabled(boolean groupLoginEnabled) {
        this.groupLoginEnabled = groupLoginEnabled;
    }
}
