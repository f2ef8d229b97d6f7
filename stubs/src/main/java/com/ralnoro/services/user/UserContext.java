/*
 * Stand-in for the vendor platform: the context of a user of the metadata settings: name, groups, person with its
 * identity groups, repositories, profile, session context and password credential.
 */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Repository;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.information.metadata.Person;
import com.ralnoro.services.security.login.PFSCredential;
import com.ralnoro.services.session.SessionContext;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.standin.Metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class UserContext implements UserContextInterface {
    private final String userId;
    private SessionContextInterface sessionContext;
    private ProfileInterface profile;
    private boolean destroyed;

    public UserContext(String userId) {
        this.userId = userId;
        this.sessionContext = new SessionContext(this);
    }

    public String getName() {
        return userId;
    }

    public String getResolvedUserId() {
        return userId;
    }

    public List getGroups() {
        return Metadata.groupsOf(userId);
    }

    public List getRoles() {
        return Metadata.rolesOf(userId);
    }

    public IdentityInterface getPerson() {
        return new Person(userId);
    }

    public List getRepositories() {
        List<RepositoryInterface> repositories = new ArrayList<RepositoryInterface>();
        for (String name : Metadata.list("repositories")) {
            repositories.add(new Repository(name));
        }
        return repositories;
    }

    public RepositoryInterface getRepository(String name) {
        return Metadata.list("repositories").contains(name) ? new Repository(name) : null;
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }

    public SessionContextInterface getSessionContext() {
        return sessionContext;
    }

    public void setSessionContext(SessionContextInterface sessionContext) {
        this.sessionContext = sessionContext;
    }

    public UserIdentityInterface getIdentityByDomain(String domain) {
        throw new UnsupportedOperationException("stand-in: UserContext.getIdentityByDomain");
    }

    /** The user's password credential of the metadata settings. */
    public Set getPrivateCredentials() {
        return Collections.singleton(new PFSCredential(Metadata.passwordOf(userId)));
    }

    /** The user's profile, with its SAS sub-profile that holds the theme. */
    public synchronized ProfileInterface getProfile() throws ServiceException {
        if (profile == null) {
            String theme = Metadata.get("user." + userId + ".theme");
            profile = new Profile(userId, null);
            profile.createSubprofile(new Profile("SAS", theme != null ? theme : "default"));
        }
        return profile;
    }

    public void enableLocalAdminMode(String domain) {
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        sessionContext.destroy();
    }

    public String toString() {
        return userId;
    }
}
