/*
 * Stand-in for the vendor platform (com.ralnoro.storage.jdbc.JDBCAdapter), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.storage.jdbc;

public class JDBCAdapter {

    public void close() {
        throw new UnsupportedOperationException("stand-in: JDBCAdapter.close");
    }
}
