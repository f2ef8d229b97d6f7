/*
 * Renders one result table as an HTML TableView with an AJAX controller for row selection, then
 * writes a script that creates the matching client-side editResultsTableViewer object. The static
 * block registers that script file so write can emit its include first. write creates the
 * controller and keeps it in a field that selectRow and getSelectedRow use, so those need write to
 * have run and destroy not to have cleared it.
 */
package com.ralnoro.ets.creditrisk.actions.editresult;

import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.JavaScriptEventHandlerInterface;
import com.ralnoro.servlet.tbeans.tableview.ajax.AJAXTableController;
import com.ralnoro.servlet.tbeans.tableview.html.TableView;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;

import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.table.TableModel;

public class EditResultsTableViewer extends BaseTransformation  implements JavaScriptEventHandlerInterface {
	
	static {
	    // register the client-side script for this component
	    JavaScriptIncludeHandler.addMapping(EditResultsTableViewer.class,
	            "editResultsTableViewer.js");
	}

	private static final long serialVersionUID = 3069280747014956022L;
	private TableModel model;
	private String onChange;
	private String onFocus;
	private String onBlur;
	
	private AJAXTableController tableController;

	public AJAXTableController getTableController() {
		return tableController;
	}

	public void destroy(){
	    tableController = null;
	}

	public void write(PrintWriter out) throws IOException{

		JavaScriptIncludeHandler.writeIncludes(out, EditResultsTableViewer.class, this.getRequest());
		TableView tv = new TableView();
		tv.setModel( this.getModel() );
		tv.setRowHeaderVisible(false);
		
        tv.setRequest(this.getRequest());
        tv.setResponse(this.getResponse());
        // The inner table's id is this component's id plus _table, and the client object below is
        // named id plus _Obj; e.g. id grid gives grid_table and grid_Obj.
        tv.setId(this.getId()+"_table");
        
        
        // The controller is saved against the request and added to the table's features before
        // tv.write, so its selection handling is part of the rendered table.
        tableController = AJAXTableController.save(tv, getRequest());
        tableController.setUpdateRowSelections(true);
        tableController.getRowSelections().setSelectionMode(1);
        tableController.setContainerId(tv.getContainerId());
        tv.getFeatures().add(tableController);
        
        tv.write(out);

        String jsObj = this.getId() + "_Obj";
        
        out.println(JavaScriptIncludeHandler.getStartScript());
        out.println(jsObj + " = new editResultsTableViewer(\"" + tv.getId() + "\")");
        // Only onChange reaches the client object; onFocus and onBlur are stored but never
        // emitted, and a null onChange is written as the text null.
        out.println(jsObj + ".onChangeEvent = \"" + this.getOnChange() + "\"");
        
        out.println(JavaScriptIncludeHandler.getEndScript(null));            
	}
	
	public void selectRow(int row){
	    tableController.getRowSelections().setSelectionInterval(row, row);
	}

	
	public String getSelectedRow() {
		// "-1" means nothing is selected; otherwise the first selected index is returned, e.g.
		// rows {4, 6} give "4".
		String result = new String("-1");
		int[] rows = tableController.getSelectedRows();
		if (rows.length > 0)
			result = Integer.toString(rows[0]);
		
		return result;
	}
	
	public void setModel(TableModel model) {
		this.model = model;	
	}
	public TableModel getModel() {
		return model;
	}
	public String getOnBlur() {
		return onBlur;
	}
	public void setOnBlur(String onBlur) {
		this.onBlur = onBlur;
	}
	public String getOnChange() {
		return onChange;
	}
	public void setOnChange(String onChange) {
		this.onChange = onChange;
	}
	public String getOnFocus() {
		return onFocus;
	}
	public void setOnFocus(String onFocus) {
		this.onFocus = onFocus;
	}
}
