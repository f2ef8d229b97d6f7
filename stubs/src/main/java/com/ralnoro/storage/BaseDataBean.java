/*
 * Stand-in for the vendor platform (com.ralnoro.storage.BaseDataBean), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.storage;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class BaseDataBean {
    private Object statusException;

    public BaseDataBean() {
    }

    public BaseDataBean(Connection connection, String value) {
    }

    public void cancel() {
        throw new UnsupportedOperationException("stand-in: BaseDataBean.cancel");
    }

    public boolean commit() {
        throw new UnsupportedOperationException("stand-in: BaseDataBean.commit");
    }

    public void delete() {
        throw new UnsupportedOperationException("stand-in: BaseDataBean.delete");
    }

    public Object getObjectColumn(int i) throws SQLException {
        throw new UnsupportedOperationException("stand-in: BaseDataBean.getObjectColumn");
    }

    public ResultSetMetaData getResultSetMetaData() throws SQLException {
        throw new UnsupportedOperationException("stand-in: BaseDataBean.getResultSetMetaData");
    }

    public Statement getStatement() {
        throw new UnsupportedOperationException("stand-in: BaseDataBean.getStatement");
    }

    public Exception getStatusException() {
        throw new UnsupportedOperationException("stand-in: BaseDataBean.getStatusException");
    }

    public void insert() {
        throw new UnsupportedOperationException("stand-in: BaseDataBean.insert");
    }

    public void move(int i) {
        throw new UnsupportedOperationException("stand-in: BaseDataBean.move");
    }

    public void setStatusException(Object value) {
        this.statusException = value;
    }
}
