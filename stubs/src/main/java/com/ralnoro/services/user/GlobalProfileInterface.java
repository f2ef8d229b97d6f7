/*
 * Stand-in for the vendor platform (com.ralnoro.services.user.GlobalProfileInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.user;

import java.util.Locale;

public interface GlobalProfileInterface {

    void setLocale(Locale locale);
}
