/*
 * Stand-in for the vendor platform (com.ralnoro.common.util.FullSearchFilter), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.common.util;

import com.ralnoro.services.user.UserContextInterface;
import java.util.List;

public class FullSearchFilter {

    public static List doSearch(UserContextInterface userContextInterface, String value, String value2, boolean b) {
        throw new UnsupportedOperationException("stand-in: FullSearchFilter.doSearch");
    }
}
