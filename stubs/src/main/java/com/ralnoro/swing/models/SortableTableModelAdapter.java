/*
 * Stand-in for the vendor platform (com.ralnoro.swing.models.SortableTableModelAdapter), written from the callers in
 * this program: a table model that shows the rows of another one sorted by the columns named in sortedColumns, each in
 * its direction in sortedDirections (below zero: descending). A column is compared with the comparator set for its name,
 * or else by its values (text with or without regard to case).
 */
package com.ralnoro.swing.models;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class SortableTableModelAdapter extends AbstractTableModel implements TableModelListener {
    protected String[] sortedColumns = new String[0];
    protected int[] sortedDirections = new int[0];
    private TableModel model;
    private boolean caseSensitive;
    private final Map<String, Comparator> comparators = new HashMap<String, Comparator>();
    private transient Integer[] order;
    private transient String[] orderColumns;
    private transient int[] orderDirections;

    public SortableTableModelAdapter() {
    }

    public SortableTableModelAdapter(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
        order = null;
    }

    public void setColumnComparator(String column, Comparator comparator) {
        comparators.put(column, comparator);
        order = null;
    }

    public String[] getSortedColumns() {
        return sortedColumns == null ? new String[0] : sortedColumns;
    }

    public int[] getSortedDirections() {
        return sortedDirections == null ? new int[0] : sortedDirections;
    }

    /** Sorts by that column alone, in the direction (below zero: descending). */
    public void sortByColumn(String column, int direction) {
        sortedColumns = new String[] {column};
        sortedDirections = new int[] {direction};
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        order = null;
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    }

    @Override
    public int getRowCount() {
        return model == null ? 0 : model.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return model == null ? 0 : model.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(modelRow(row), column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return model.getValueAt(modelRow(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, modelRow(row), column);
    }

    /** The row of the underlying model shown at this row. */
    private int modelRow(int row) {
        String[] columns = getSortedColumns();
        int[] directions = getSortedDirections();
        if (order == null || order.length != model.getRowCount() || !Arrays.equals(columns, orderColumns)
                || !Arrays.equals(directions, orderDirections)) {
            order = new Integer[model.getRowCount()];
            for (int i = 0; i < order.length; i++) {
                order[i] = i;
            }
            final int[] indexes = new int[columns.length];
            final Comparator[] byColumn = new Comparator[columns.length];
            for (int k = 0; k < columns.length; k++) {
                indexes[k] = columnIndex(columns[k]);
                byColumn[k] = comparators.containsKey(columns[k]) ? comparators.get(columns[k]) : new ValueComparator();
                if (k < directions.length && directions[k] < 0) {
                    byColumn[k] = byColumn[k].reversed();
                }
            }
            Arrays.sort(order, new Comparator<Integer>() {
                public int compare(Integer a, Integer b) {
                    for (int k = 0; k < indexes.length; k++) {
                        if (indexes[k] >= 0) {
                            int result = byColumn[k].compare(model.getValueAt(a, indexes[k]), model.getValueAt(b, indexes[k]));
                            if (result != 0) {
                                return result;
                            }
                        }
                    }
                    return a.compareTo(b);
                }
            });
            orderColumns = columns.clone();
            orderDirections = directions.clone();
        }
        return order[row];
    }

    private int columnIndex(String name) {
        for (int i = 0; i < model.getColumnCount(); i++) {
            if (model.getColumnName(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    private class ValueComparator implements Comparator<Object> {
        public int compare(Object a, Object b) {
            if (a == null || b == null) {
                return a == null ? (b == null ? 0 : -1) : 1;
            }
            if (a instanceof Number && b instanceof Number) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            if (a instanceof Comparable && a.getClass().equals(b.getClass()) && !(a instanceof String)) {
                return ((Comparable) a).compareTo(b);
            }
            return caseSensitive ? a.toString().compareTo(b.toString()) : a.toString().compareToIgnoreCase(b.toString());
        }
    }
}
