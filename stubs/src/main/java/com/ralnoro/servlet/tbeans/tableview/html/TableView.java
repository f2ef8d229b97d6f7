/*
 * Stand-in for the vendor platform (com.ralnoro.servlet.tbeans.tableview.html.TableView), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.servlet.tbeans.tableview.html;

import java.io.PrintWriter;
import java.util.List;
import javax.swing.table.TableModel;

public class TableView {
    private String id;
    private TableModel model;
    private Object request;
    private Object response;
    private boolean rowHeaderVisible;

    public TableView() {
    }

    public Object getContainerId() {
        throw new UnsupportedOperationException("stand-in: TableView.getContainerId");
    }

    public List getFeatures() {
        throw new UnsupportedOperationException("stand-in: TableView.getFeatures");
    }

    public Object getId() {
        throw new UnsupportedOperationException("stand-in: TableView.getId");
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setModel(TableModel tableModel) {
        this.model = tableModel;
    }

    public void setRequest(Object value) {
        this.request = value;
    }

    public void setResponse(Object value) {
        this.response = value;
    }

    public void setRowHeaderVisible(boolean b) {
        this.rowHeaderVisible = b;
    }

    public void write(PrintWriter printWriter) {
        throw new UnsupportedOperationException("stand-in: TableView.write");
    }
}
