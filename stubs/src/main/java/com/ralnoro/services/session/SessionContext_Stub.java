/*
 * Stand-in for the vendor platform (com.ralnoro.services.session.SessionContext_Stub), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.session;

public class SessionContext_Stub {

    public Object getEntityKey() {
        throw new UnsupportedOperationException("stand-in: SessionContext_Stub.getEntityKey");
    }
}
