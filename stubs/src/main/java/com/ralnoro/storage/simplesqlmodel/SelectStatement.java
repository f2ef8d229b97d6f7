/*
 * Stand-in for the vendor platform (com.ralnoro.storage.simplesqlmodel.SelectStatement), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.storage.simplesqlmodel;

import java.util.HashMap;

public class SelectStatement {
    private Object columns;
    private boolean distinct;
    private String table;
    private WhereClause whereClause;

    public SelectStatement() {
    }

    public String getSelectStatement(HashMap hashMap) {
        throw new UnsupportedOperationException("stand-in: SelectStatement.getSelectStatement");
    }

    public WhereClause getWhereClause() {
        return whereClause;
    }

    public void setColumns(Object value) {
        this.columns = value;
    }

    public void setDistinct(boolean b) {
        this.distinct = b;
    }

    public void setTable(String value) {
        this.table = value;
    }

    public void setWhereClause(WhereClause whereClause) {
        this.whereClause = whereClause;
    }
}
