/*
 * Stand-in for the vendor platform (com.ralnoro.metadata.remote.MdOMIUtil), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.metadata.remote;

import java.util.List;

public class MdOMIUtil {

    public List getMetadataObjectsSubset(MdObjectStore mdObjectStore, String value, String value2, int i, String value4) throws MdException {
        throw new UnsupportedOperationException("stand-in: MdOMIUtil.getMetadataObjectsSubset");
    }

    public List getRepositories() throws MdException {
        throw new UnsupportedOperationException("stand-in: MdOMIUtil.getRepositories");
    }
}
