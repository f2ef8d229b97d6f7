/*
 * Stand-in for the vendor platform (com.ralnoro.swing.models.SortableTableModelAdapter), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.swing.models;

import java.util.Comparator;
import javax.swing.table.TableModel;

public class SortableTableModelAdapter {
    public String[] sortedColumns;
    public int[] sortedDirections;
    private boolean caseSensitive;

    public SortableTableModelAdapter(TableModel tableModel) {
    }

    public void setCaseSensitive(boolean b) {
        this.caseSensitive = b;
    }

    public void setColumnComparator(String value, Comparator comparator) {
        throw new UnsupportedOperationException("stand-in: SortableTableModelAdapter.setColumnComparator");
    }
}
