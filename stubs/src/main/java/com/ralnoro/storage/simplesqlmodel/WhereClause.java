/*
 * Stand-in for the vendor platform (com.ralnoro.storage.simplesqlmodel.WhereClause), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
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
