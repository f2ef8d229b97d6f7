/*
 * Stand-in for the vendor platform (com.ralnoro.storage.jdbc.JDBCToTableModelAdapter), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.storage.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class JDBCToTableModelAdapter {
    public ResultSet result;
    public Statement stmt;
    private boolean readOnly;

    public JDBCToTableModelAdapter(Connection connection, String value) {
    }

    public void close() {
        throw new UnsupportedOperationException("stand-in: JDBCToTableModelAdapter.close");
    }

    public int getResultSetConcurrency() {
        throw new UnsupportedOperationException("stand-in: JDBCToTableModelAdapter.getResultSetConcurrency");
    }

    public Object getValueAt(int i, int i1) {
        throw new UnsupportedOperationException("stand-in: JDBCToTableModelAdapter.getValueAt");
    }

    public void refresh() {
        throw new UnsupportedOperationException("stand-in: JDBCToTableModelAdapter.refresh");
    }

    public void setReadOnly(boolean b) {
        this.readOnly = b;
    }
}
