/*
 * Stand-in for the vendor platform (com.ralnoro.servlet.tbeans.tableview.html.TableView), written from the callers in
 * this program: a table of the rows of a table model, a page at a time. It writes itself as plain HTML (write): the
 * column names, the rows of the page, and, through its action provider, the links that page through the rows (command
 * "row", parameter row: the first row shown, from 0) and, when the model sorts (a SortableTableModelAdapter), the column
 * names as links that sort by them (command "sort", parameter sort: the column; again: the other way round). With an
 * AJAXTableController among its features each row has a radio button that selects it.
 */
package com.ralnoro.servlet.tbeans.tableview.html;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.servlet.tbeans.tableview.ajax.AJAXTableController;
import com.ralnoro.servlet.util.HtmlText;
import com.ralnoro.swing.models.SortableTableModelAdapter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;

public class TableView implements HttpActionProvider.Component {
    private String id;
    private TableModel model;
    private Object request;
    private Object response;
    private boolean rowHeaderVisible = true;
    private HttpActionProvider actionProvider;
    private final List features = new ArrayList();
    private int firstRow;
    private int visibleRowCount = 20;

    public TableView() {
    }

    public Object getContainerId() {
        return id + "_container";
    }

    public List getFeatures() {
        return features;
    }

    public Object getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setModel(TableModel tableModel) {
        this.model = tableModel;
        this.firstRow = 0;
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

    /** The provider whose links page and sort this table; it takes the table's commands from now on. */
    public void setActionProvider(HttpActionProvider provider) {
        this.actionProvider = provider;
        provider.addComponent(id, this);
    }

    public Runnable getCommand(String command, HttpServletRequest request) {
        final String value = request.getParameter(command);
        if (value == null || !command.equals("sort") && !(command.equals("row") && value.matches("\\d+"))) {
            return null;
        }
        return new Runnable() {
            public void run() {
                if (command.equals("sort")) {
                    sort(value);
                } else {
                    scrollTo(Integer.parseInt(value));
                }
            }
        };
    }

    /** How many rows a page shows. */
    public void setVisibleRowCount(int rows) {
        this.visibleRowCount = Math.max(1, rows);
    }

    /** The first row the page shows, from 0. */
    public int getFirstRow() {
        return Math.max(0, Math.min(firstRow, rowCount() - 1));
    }

    /** The last row the page shows, from 0 (-1 when there are no rows). */
    public int getLastRow() {
        return Math.min(rowCount(), getFirstRow() + visibleRowCount) - 1;
    }

    private void scrollTo(int row) {
        this.firstRow = Math.max(0, row);
    }

    /** Sorts by the column, ascending; when it is sorted by it ascending already, descending. */
    private void sort(String column) {
        if (model instanceof SortableTableModelAdapter) {
            SortableTableModelAdapter sortable = (SortableTableModelAdapter) model;
            boolean ascending = Arrays.asList(sortable.getSortedColumns()).equals(Arrays.asList(column))
                    && sortable.getSortedDirections()[0] > 0;
            sortable.sortByColumn(column, ascending ? -1 : 1);
            firstRow = 0;
        }
    }

    public void write(Writer out) throws IOException {
        AJAXTableController selector = null;
        for (Object feature : features) {
            selector = feature instanceof AJAXTableController ? (AJAXTableController) feature : selector;
        }
        out.write("<div id=\"" + HtmlText.escape(getContainerId()) + "\"><table id=\"" + HtmlText.escape(id)
                + "\" class=\"tableView\"><thead><tr>" + (rowHeaderVisible || selector != null ? "<th></th>" : ""));
        for (int c = 0; model != null && c < model.getColumnCount(); c++) {
            String name = model.getColumnName(c);
            boolean sortable = model instanceof SortableTableModelAdapter && actionProvider != null;
            out.write("<th>" + (sortable ? HtmlText.link(actionProvider.getComponentCommandURL(id, "sort", "sort", name), name, null)
                    : HtmlText.escape(name)) + "</th>");
        }
        out.write("</tr></thead><tbody>");
        for (int r = getFirstRow(); r <= getLastRow(); r++) {
            out.write("<tr>");
            if (selector != null) {
                out.write("<td><input type=\"radio\" name=\"" + HtmlText.escape(id + "_selectedRow") + "\" value=\"" + r + "\""
                        + (selector.getRowSelections().isSelectedIndex(r) ? " checked" : "") + "></td>");
            } else if (rowHeaderVisible) {
                out.write("<th>" + (r + 1) + "</th>");
            }
            for (int c = 0; c < model.getColumnCount(); c++) {
                out.write("<td>" + HtmlText.escape(model.getValueAt(r, c)) + "</td>");
            }
            out.write("</tr>");
        }
        out.write("</tbody></table>");
        if (actionProvider != null && rowCount() > visibleRowCount) {
            int last = (rowCount() - 1) / visibleRowCount * visibleRowCount;
            out.write("<div class=\"tableNavigation\">");
            navigation(out, "first", 0, "&laquo;");
            navigation(out, "previous", Math.max(0, getFirstRow() - visibleRowCount), "&lsaquo;");
            navigation(out, "next", Math.min(last, getFirstRow() + visibleRowCount), "&rsaquo;");
            navigation(out, "last", last, "&raquo;");
            out.write("</div>");
        }
        out.write("</div>");
    }

    private void navigation(Writer out, String name, int row, String symbol) throws IOException {
        if (row == getFirstRow()) {
            out.write("<span class=\"" + name + "\">" + symbol + "</span> ");
        } else {
            out.write("<a class=\"" + name + "\" href=\"" + HtmlText.escape(actionProvider.getComponentCommandURL(id, "row", "row", String.valueOf(row)))
                    + "\">" + symbol + "</a> ");
        }
    }

    private int rowCount() {
        return model == null ? 0 : model.getRowCount();
    }
}
