/*
 * Stand-in for the vendor platform (com.ralnoro.framework.commons.holders.ClientApplicationNameHolder), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.framework.commons.holders;

public class ClientApplicationNameHolder {

    public static void setName(String value) {
        throw new UnsupportedOperationException("stand-in: ClientApplicationNameHolder.setName");
    }
}
