/*
 * Stand-in for the vendor platform (com.ralnoro.storage.jdbc.JDBCAdapter), written from the callers in this program:
 * a table model over JDBC, which the session closes when it lets the model go.
 */
package com.ralnoro.storage.jdbc;

import javax.swing.table.AbstractTableModel;

public abstract class JDBCAdapter extends AbstractTableModel {

    /** Closes the statement and result set the model reads from. */
    public abstract void close();
}
