/*
 * Stand-in for the vendor platform (com.ralnoro.storage.simplesqlmodel.Expression), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.storage.simplesqlmodel;

import java.util.List;

public class Expression implements OperandInterface {

    public Expression(FormattedOperator formattedOperator, Object value, Object value2) {
    }

    public List getOperands() {
        throw new UnsupportedOperationException("stand-in: Expression.getOperands");
    }
}
