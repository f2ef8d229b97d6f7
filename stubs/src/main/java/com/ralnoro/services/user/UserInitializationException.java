/*
 * Stand-in for the vendor platform (com.ralnoro.services.user.UserInitializationException), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.user;

public class UserInitializationException extends Exception {
    public UserInitializationException() {
    }

    public UserInitializationException(String message) {
        super(message);
    }
}
