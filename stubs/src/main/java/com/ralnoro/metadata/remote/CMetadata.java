/*
 * Stand-in for the vendor platform (com.ralnoro.metadata.remote.CMetadata), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.metadata.remote;

public class CMetadata {

    public String getFQID() throws MdException {
        throw new UnsupportedOperationException("stand-in: CMetadata.getFQID");
    }

    public String getName() throws MdException {
        throw new UnsupportedOperationException("stand-in: CMetadata.getName");
    }
}
