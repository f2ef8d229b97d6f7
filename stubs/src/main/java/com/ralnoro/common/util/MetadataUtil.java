/*
 * Stand-in for the vendor platform (com.ralnoro.common.util.MetadataUtil), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.common.util;

import com.ralnoro.services.information.Filter;
import com.ralnoro.services.user.UserContextInterface;
import java.util.List;

public class MetadataUtil {

    public static List search(UserContextInterface userContextInterface, Filter filter) {
        throw new UnsupportedOperationException("stand-in: MetadataUtil.search");
    }
}
