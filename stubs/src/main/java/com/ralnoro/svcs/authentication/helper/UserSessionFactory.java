/*
 * Stand-in for the vendor platform: gives the user context of the user signed in to this request (Spring
 * Security's SecurityContextHolder), and of the system (trust) user that the metadata settings name (trust.user).
 */
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.user.UserContext;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.standin.Metadata;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class UserSessionFactory {

    public UserContextInterface getLocalUser() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null || !authentication.isAuthenticated()) {
            throw new IllegalStateException("no user is signed in");
        }
        return new UserContext(authentication.getName());
    }

    public UserContextInterface getTrustUser() {
        return new UserContext(Metadata.get("trust.user"));
    }
}
