/*
 * Stand-in for the vendor platform (com.ralnoro.servlet.tbeans.tableview.ajax.AJAXTableController), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.servlet.tbeans.tableview.ajax;

import com.ralnoro.servlet.tbeans.tableview.html.TableView;
import javax.swing.ListSelectionModel;

public class AJAXTableController {
    private Object containerId;
    private boolean updateRowSelections;

    public ListSelectionModel getRowSelections() {
        throw new UnsupportedOperationException("stand-in: AJAXTableController.getRowSelections");
    }

    public int[] getSelectedRows() {
        throw new UnsupportedOperationException("stand-in: AJAXTableController.getSelectedRows");
    }

    public static AJAXTableController save(TableView tableView, Object value) {
        throw new UnsupportedOperationException("stand-in: AJAXTableController.save");
    }

    public void setContainerId(Object value) {
        this.containerId = value;
    }

    public void setUpdateRowSelections(boolean b) {
        this.updateRowSelections = b;
    }
}
