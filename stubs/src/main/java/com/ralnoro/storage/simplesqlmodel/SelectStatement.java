/*
 * Stand-in for the vendor platform (com.ralnoro.storage.simplesqlmodel.SelectStatement), written from the callers in
 * this program: a SELECT [DISTINCT] of columns from a table with an optional WHERE condition, written as SQL text.
 */
package com.ralnoro.storage.simplesqlmodel;

import java.util.HashMap;
import java.util.List;

public class SelectStatement {
    private Object columns;
    private boolean distinct;
    private String table;
    private WhereClause whereClause;

    public SelectStatement() {
    }

    /** The SQL text; the context holds the prompt values the condition's prompt operands stand for. */
    public String getSelectStatement(HashMap context) {
        StringBuilder sql = new StringBuilder("SELECT ");
        if (distinct) {
            sql.append("DISTINCT ");
        }
        List list = columns instanceof List ? (List) columns : null;
        if (list == null || list.isEmpty()) {
            sql.append('*');
        }
        for (int i = 0; list != null && i < list.size(); i++) {
            Object column = list.get(i);
            sql.append(i > 0 ? ", " : "").append(column instanceof ColumnInfo ? ((ColumnInfo) column).name : column);
        }
        sql.append(" FROM ").append(table);
        if (whereClause != null && whereClause.getCondition() != null) {
            sql.append(" WHERE ").append(whereClause.getCondition().getSQL(context));
        }
        return sql.toString();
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

    public String toString() {
        return getSelectStatement(null);
    }
}
