package com.ralnoro.ets.creditrisk.actions;

/*-----------------------------------------------------------------------------+
| PURPOSE   																   |
| Returns information (renderable attributes) about a column.           	   |
|																			   |
| RELATED CLASSES															   |
| This is the struct whose properties are represented in the jsps for		   |
| column labels and names, model indexes, etc.								   |   	
|							                                      			   |
+-----------------------------------------------------------------------------*/

public class RenderDatasetStruct {
			
	/**
	 * Strings default to "" and indexes to 0, so the JSPs see no null unless a setter is given
	 * one.
	 */
	private String _columnLabelId = "";
	private String _columnLabelEditableField = "";
	private String _columnNameId = "";
	private String _columnNameEditableField = "";
	/**
	 * Label, name and model index each have an Id and an EditableField value. The setters store
	 * values as given, with no checks or link between the pair.
	 */
	private int _modelIndexId = 0;
	private int _modelIndexEditableField = 0;

	/**
	 * Returns the _columnLabelEditableField.
	 * @return String
	 */
	public String getColumnLabelEditableField() {
		return _columnLabelEditableField;
	}

	/**
	 * Returns the _columnLabelId.
	 * @return String
	 */
	public String getColumnLabelId() {
		return _columnLabelId;
	}

	/**
	 * Returns the _columnNameEditableField.
	 * @return String
	 */
	public String getColumnNameEditableField() {
		return _columnNameEditableField;
	}

	/**
	 * Returns the _columnNameId.
	 * @return String
	 */
	public String getColumnNameId() {
		return _columnNameId;
	}

	/**
	 * Returns the _modelIndexEditableField.
	 * @return int
	 */
	public int getModelIndexEditableField() {
		return _modelIndexEditableField;
	}

	/**
	 * Returns the _modelIndexId.
	 * @return int
	 */
	public int getModelIndexId() {
		return _modelIndexId;
	}

	/**
	 * Sets the _columnLabelEditableField.
	 * @param _columnLabelEditableField The _columnLabelEditableField to set
	 */
	public void setColumnLabelEditableField(String _columnLabelEditableField) {
		// Passing null here replaces the "" default, and the JSP then receives null.
		this._columnLabelEditableField = _columnLabelEditableField;
	}

	/**
	 * Sets the _columnLabelId.
	 * @param _columnLabelId The _columnLabelId to set
	 */
	public void setColumnLabelId(String _columnLabelId) {
		this._columnLabelId = _columnLabelId;
	}

	/**
	 * Sets the _columnNameEditableField.
	 * @param _columnNameEditableField The _columnNameEditableField to set
	 */
	public void setColumnNameEditableField(String _columnNameEditableField) {
		this._columnNameEditableField = _columnNameEditableField;
	}

	/**
	 * Sets the _columnNameId.
	 * @param _columnNameId The _columnNameId to set
	 */
	public void setColumnNameId(String _columnNameId) {
		this._columnNameId = _columnNameId;
	}

	/**
	 * Sets the _modelIndexEditableField.
	 * @param _modelIndexEditableField The _modelIndexEditableField to set
	 */
	public void setModelIndexEditableField(int _modelIndexEditableField) {
		// Any int is accepted, including negatives. The class does not check it against the model.
		this._modelIndexEditableField = _modelIndexEditableField;
	}

	/**
	 * Sets the _modelIndexId.
	 * @param _modelIndexId The _modelIndexId to set
	 */
	public void setModelIndexId(int _modelIndexId) {
		this._modelIndexId = _modelIndexId;
	}

}
