/*
 * Stand-in for the vendor platform (com.ralnoro.prompts.valueprovider.dynamic.DataProvider), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.prompts.valueprovider.dynamic;

import com.ralnoro.prompts.DataProviderInterface;
import com.ralnoro.services.user.UserContextInterface;

public class DataProvider implements DataProviderInterface {

    public DataProvider(UserContextInterface userContextInterface) {
    }
}
