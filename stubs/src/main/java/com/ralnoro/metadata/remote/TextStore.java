/*
 * Stand-in for the vendor platform (com.ralnoro.metadata.remote.TextStore), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.metadata.remote;

public class TextStore {

    public String getStoredText() throws MdException {
        throw new UnsupportedOperationException("stand-in: TextStore.getStoredText");
    }
}
