/*
 * Stand-in for the vendor platform (com.ralnoro.meta.SASOMI.IOMIHelper), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.meta.SASOMI;

import com.ralnoro.meta.SASOMI.IOMI;

public class IOMIHelper {

    public static IOMI narrow(org.omg.CORBA.Object value) {
        throw new UnsupportedOperationException("stand-in: IOMIHelper.narrow");
    }
}
