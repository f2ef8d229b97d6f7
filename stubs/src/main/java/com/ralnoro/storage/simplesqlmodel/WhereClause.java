/*
 * Stand-in for the vendor platform (com.ralnoro.storage.simplesqlmodel.WhereClause), written from the callers in this
 * program: the condition of a SELECT statement.
 */
package com.ralnoro.storage.simplesqlmodel;

public class WhereClause {
    private Expression condition;

    public WhereClause() {
    }

    public OperandInterface getCondition() {
        return condition;
    }

    public void setCondition(Expression expression) {
        this.condition = expression;
    }
}
