/*
 * Stand-in for the vendor platform (com.ralnoro.storage.simplesqlmodel.ColumnInfo), written from the callers in this
 * program: a column a SELECT statement selects.
 */
package com.ralnoro.storage.simplesqlmodel;

public class ColumnInfo {
    final String name;

    public ColumnInfo(String name) {
        this.name = name;
    }
}
