/*
 * Stand-in for the vendor platform (com.ralnoro.storage.simplesqlmodel.Expression), written from the callers in this
 * program: an operator over two operands (columns, prompt values or expressions).
 */
package com.ralnoro.storage.simplesqlmodel;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Expression implements OperandInterface {
    private final FormattedOperator operator;
    private final Object left;
    private final Object right;

    public Expression(FormattedOperator operator, Object left, Object right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public List getOperands() {
        return Arrays.asList(left, right);
    }

    public String getSQL(Map context) {
        return operator.format(((OperandInterface) left).getSQL(context), ((OperandInterface) right).getSQL(context));
    }

    public String toString() {
        return getSQL(null);
    }
}
