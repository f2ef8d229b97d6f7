/*
 * Stand-in for the vendor platform (com.ralnoro.metadata.remote.MdFactory), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.metadata.remote;

public class MdFactory {

    public MdObjectStore createObjectStore() {
        throw new UnsupportedOperationException("stand-in: MdFactory.createObjectStore");
    }

    public MdOMRConnection getConnection() {
        throw new UnsupportedOperationException("stand-in: MdFactory.getConnection");
    }

    public MdOMIUtil getOMIUtil() throws MdException {
        throw new UnsupportedOperationException("stand-in: MdFactory.getOMIUtil");
    }
}
