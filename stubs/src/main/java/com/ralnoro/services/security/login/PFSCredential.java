/*
 * Stand-in for the vendor platform (com.ralnoro.services.security.login.PFSCredential), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.security.login;

public class PFSCredential {

    public String getPassword() {
        throw new UnsupportedOperationException("stand-in: PFSCredential.getPassword");
    }
}
