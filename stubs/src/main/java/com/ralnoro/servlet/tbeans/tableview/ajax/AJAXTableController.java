/*
 * Stand-in for the vendor platform (com.ralnoro.servlet.tbeans.tableview.ajax.AJAXTableController), written from the
 * callers in this program: the row selection of a TableView, kept in the session of the request under the table's id.
 * A request that carries <table id>_selectedRow (the radio buttons the table writes) selects that row.
 * (updateRowSelections: the client's selection is always taken.)
 */
package com.ralnoro.servlet.tbeans.tableview.ajax;

import com.ralnoro.servlet.tbeans.tableview.html.TableView;
import java.io.Serializable;
import javax.servlet.http.HttpServletRequest;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

public class AJAXTableController implements Serializable {
    private final DefaultListSelectionModel rowSelections = new DefaultListSelectionModel();
    private Object containerId;
    private boolean updateRowSelections;

    public ListSelectionModel getRowSelections() {
        return rowSelections;
    }

    public int[] getSelectedRows() {
        return rowSelections.getSelectedIndices();
    }

    /** The controller of the table in the request's session (a new one the first time), with the row the request selects. */
    public static AJAXTableController save(TableView tableView, Object value) {
        HttpServletRequest request = (HttpServletRequest) value;
        String key = AJAXTableController.class.getName() + "." + tableView.getId();
        AJAXTableController controller = (AJAXTableController) request.getSession().getAttribute(key);
        if (controller == null) {
            controller = new AJAXTableController();
            request.getSession().setAttribute(key, controller);
        }
        String row = request.getParameter(tableView.getId() + "_selectedRow");
        if (row != null && row.matches("\\d+")) {
            controller.rowSelections.setSelectionInterval(Integer.parseInt(row), Integer.parseInt(row));
        }
        return controller;
    }

    public void setContainerId(Object value) {
        this.containerId = value;
    }

    public void setUpdateRowSelections(boolean b) {
        this.updateRowSelections = b;
    }
}
