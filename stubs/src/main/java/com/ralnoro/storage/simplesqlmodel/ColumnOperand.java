/*
 * Stand-in for the vendor platform (com.ralnoro.storage.simplesqlmodel.ColumnOperand), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.storage.simplesqlmodel;

public class ColumnOperand {

    public ColumnOperand(String value) {
    }
}
