/*
 * Stand-in for the vendor platform (com.ralnoro.metadata.remote.MdOMRConnection), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.metadata.remote;

public class MdOMRConnection {

    public void makeOMRConnection(String value, String value1, String value2, String value3) {
        throw new UnsupportedOperationException("stand-in: MdOMRConnection.makeOMRConnection");
    }
}
