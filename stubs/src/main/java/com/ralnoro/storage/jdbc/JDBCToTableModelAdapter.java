/*
 * Stand-in for the vendor platform (com.ralnoro.storage.jdbc.JDBCToTableModelAdapter), written from the callers in this
 * program: a table model over the rows of a query. The rows are read when the model is made and at refresh, so the model
 * stays readable after its connection is closed; result and stmt are the result set and statement of the last read.
 */
package com.ralnoro.storage.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JDBCToTableModelAdapter extends JDBCAdapter {
    protected transient ResultSet result;
    protected transient Statement stmt;
    private transient Connection connection;
    private String query;
    private boolean readOnly;
    private int concurrency = ResultSet.CONCUR_READ_ONLY;
    private String[] columnNames = new String[0];
    private String[] columnClasses = new String[0];
    private List<Object[]> rows = new ArrayList<Object[]>();

    public JDBCToTableModelAdapter() {
    }

    public JDBCToTableModelAdapter(Connection connection, String query) {
        this.connection = connection;
        this.query = query;
        refresh();
    }

    /** Runs the query again and reads its rows. */
    public void refresh() {
        closeQuery();
        try {
            stmt = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                    readOnly ? ResultSet.CONCUR_READ_ONLY : ResultSet.CONCUR_UPDATABLE);
            result = stmt.executeQuery(query);
            concurrency = result.getConcurrency();
            ResultSetMetaData md = result.getMetaData();
            columnNames = new String[md.getColumnCount()];
            columnClasses = new String[columnNames.length];
            for (int i = 0; i < columnNames.length; i++) {
                columnNames[i] = md.getColumnLabel(i + 1);
                columnClasses[i] = md.getColumnClassName(i + 1);
            }
            rows = new ArrayList<Object[]>();
            while (result.next()) {
                Object[] row = new Object[columnNames.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = result.getObject(i + 1);
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot read the query " + query + ": " + e.getMessage(), e);
        }
        fireTableStructureChanged();
    }

    @Override
    public void close() {
        closeQuery();
    }

    private void closeQuery() {
        try {
            if (result != null) {
                result.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot close the query " + query, e);
        }
    }

    public int getResultSetConcurrency() {
        return concurrency;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        try {
            return Class.forName(columnClasses[column]);
        } catch (ClassNotFoundException e) {
            return Object.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        return rows.get(row)[column];
    }

    /**
     * Changes a cell in the table of the query (SELECT ... FROM table): the row is the one whose columns all hold the
     * values read (a SAS data set has no key); the rows are read again.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        Matcher table = Pattern.compile("(?i)\\bfrom\\s+([\\w.]+)").matcher(query);
        StringBuilder sql = new StringBuilder("UPDATE ").append(table.find() ? table.group(1) : "")
                .append(" SET ").append(columnNames[column]).append(" = ? WHERE 1=1");
        Object[] old = rows.get(row);
        for (int i = 0; i < columnNames.length; i++) {
            sql.append(" AND ").append(columnNames[i]).append(old[i] == null ? " IS NULL" : " = ?");
        }
        try (PreparedStatement update = connection.prepareStatement(sql.toString())) {
            int p = 1;
            update.setObject(p++, value);
            for (Object oldValue : old) {
                if (oldValue != null) {
                    update.setObject(p++, oldValue);
                }
            }
            update.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot change row " + (row + 1) + " of the query " + query + ": " + e.getMessage(), e);
        }
        refresh();
    }
}
