/*
 * Stand-in for the vendor platform (com.ralnoro.services.security.login.PFSCredential), written from the callers in
 * this program: the password credential of a user context.
 */
package com.ralnoro.services.security.login;

public class PFSCredential {
    private final String password;

    public PFSCredential(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
