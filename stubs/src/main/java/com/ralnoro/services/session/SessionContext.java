/*
 * Stand-in for the vendor platform: a session context of a user context, known by its entity key; lock and unlock
 * hand out and take back a lock token.
 */
package com.ralnoro.services.session;

import com.ralnoro.services.user.UserContextInterface;

import java.util.UUID;

public class SessionContext implements SessionContextInterface {
    private final String entityKey = UUID.randomUUID().toString();
    private final UserContextInterface userContext;
    private Object lockToken;

    public SessionContext(UserContextInterface userContext) {
        this.userContext = userContext;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public UserContextInterface getUserContext() {
        return userContext;
    }

    public synchronized Object lock(String owner) {
        lockToken = owner + ":" + UUID.randomUUID();
        return lockToken;
    }

    public synchronized void unlock(Object token) {
        if (token != null && token.equals(lockToken)) {
            lockToken = null;
        }
    }

    public void destroy() {
        unlock(lockToken);
    }
}
