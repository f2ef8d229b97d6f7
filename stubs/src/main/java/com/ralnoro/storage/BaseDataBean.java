/*
 * Stand-in for the vendor platform (com.ralnoro.storage.BaseDataBean), written from the callers in this program: a bean
 * over the rows of a query that edits them in place (an updatable JDBC result set): move to a row, insert, delete,
 * cancel and commit. An operation that fails keeps its exception as the status exception.
 */
package com.ralnoro.storage;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class BaseDataBean {
    private Statement statement;
    private ResultSet rows;
    private boolean inserting;
    private Exception statusException;

    public BaseDataBean() {
    }

    public BaseDataBean(Connection connection, String query) throws SQLException {
        statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
        rows = statement.executeQuery(query);
        rows.first();
    }

    public Statement getStatement() {
        return statement;
    }

    public ResultSetMetaData getResultSetMetaData() throws SQLException {
        return rows.getMetaData();
    }

    /** The value of the column (from 1) in the current row. */
    public Object getObjectColumn(int column) throws SQLException {
        return rows.getObject(column);
    }

    /** Moves to the row (from 1). */
    public void move(int row) {
        try {
            rows.absolute(row);
        } catch (SQLException e) {
            statusException = e;
        }
    }

    public void insert() {
        try {
            rows.moveToInsertRow();
            inserting = true;
        } catch (SQLException e) {
            statusException = e;
        }
    }

    public void delete() {
        try {
            rows.deleteRow();
        } catch (SQLException e) {
            statusException = e;
        }
    }

    public void cancel() {
        try {
            if (inserting) {
                rows.moveToCurrentRow();
            } else {
                rows.cancelRowUpdates();
            }
            inserting = false;
        } catch (SQLException e) {
            statusException = e;
        }
    }

    /** Stores the inserted or changed row. */
    public boolean commit() {
        try {
            if (inserting) {
                rows.insertRow();
                rows.moveToCurrentRow();
                inserting = false;
            } else {
                rows.updateRow();
            }
            return true;
        } catch (SQLException e) {
            statusException = e;
            return false;
        }
    }

    public Exception getStatusException() {
        return statusException;
    }

    public void setStatusException(Object exception) {
        this.statusException = (Exception) exception;
    }
}
