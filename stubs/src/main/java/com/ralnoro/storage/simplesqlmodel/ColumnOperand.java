/*
 * Stand-in for the vendor platform (com.ralnoro.storage.simplesqlmodel.ColumnOperand), written from the callers in this
 * program: a column as an operand of a condition.
 */
package com.ralnoro.storage.simplesqlmodel;

import java.util.Map;

public class ColumnOperand implements OperandInterface {
    private final String column;

    public ColumnOperand(String column) {
        this.column = column;
    }

    public String getSQL(Map context) {
        return column;
    }
}
