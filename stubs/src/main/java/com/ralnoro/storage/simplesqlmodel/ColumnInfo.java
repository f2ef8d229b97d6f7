/*
 * Stand-in for the vendor platform (com.ralnoro.storage.simplesqlmodel.ColumnInfo), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.storage.simplesqlmodel;

public class ColumnInfo {

    public ColumnInfo(String value) {
    }
}
