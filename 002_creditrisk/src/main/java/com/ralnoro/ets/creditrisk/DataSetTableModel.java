package com.ralnoro.ets.creditrisk;

import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

public class DataSetTableModel extends DefaultTableModel
implements Serializable  {
	static Logger log = Logger.getLogger(DataSetTableModel.class);
	private DataSetSummary _summary;
	
	private List _whereVars;
	private List _whereVals;
	private List _classificationVars;
	private List _analysisVars;
	private final String _libName;
	private final String _dsName;
	private Locale _locale;
	private boolean _useFormat = false;
	private boolean _forEdit = false;
	
        private boolean[] _useFormatByCols = null; 
        
	//each entry is a column name (String), and value the associated 
	//DefaultComboBoxModel 
	private Map _possibleValues;
	
	public String get_libName() {
	    return this._libName;
	}

	//this is a signal that it has been determined that there
	//are way too many possible values for the object being queried.
	public static final ComboBoxModel TOO_MANY_VALUES = new DefaultComboBoxModel();
	
	/**
	 * Construct based on a user query against the library named and 
	 * data set named.
	 * @param libName
	 * @param dataset
	 * @param useFormat
	 * @param locale
	 * @param forEdit
	 */
	public DataSetTableModel(String libName,
							String dataset, 
							boolean useFormat,
							Locale locale,
							boolean forEdit) {
		this._libName=libName;
		this._dsName=dataset;
		this._summary=null;
		this.setFormattedDataUsed(useFormat);
		this.setLocale(locale);
		this._forEdit = forEdit;
		
	}
	/**
	 * Construct based on a user query against the library named and 
	 * data set named.
	 * @param libName
	 * @param dataset
	 * @param useFormat
	 * @param locale
	 */
	public DataSetTableModel(String libName,
							String dataset, 
							boolean useFormat,
							Locale locale) {
		this(libName,dataset,useFormat,locale,false); 
	}
	/**
	 * Perform basic initialization of necessary members.
	 */
	public void init(String[] aryClassVars, 
								String[] aryAnalyVars, 
								String[] aryWhereVars,
								String[] aryWhereVals,
								Connection sas_JDBCConnection) throws Exception {
		log.debug("< init()");
		setClassificationVars(aryClassVars);
		setAnalysisVars(aryAnalyVars);
		// The summary is built after the classification and analysis lists are set so it receives
		// them. The where settings come after so that the setters forward them to the summary.
		this._summary=new DataSetSummary(_libName,_dsName
				,this._classificationVars
				,this._analysisVars, this._forEdit, sas_JDBCConnection);
		// The constructor's setLocale ran while the summary was still null, so the locale is
		// pushed to the summary here.
		this._summary.setLocale(this._locale);
		setWhereVars(aryWhereVars);
		setWhereVals(aryWhereVals);
		log.debug("> init()");
		
	}
	/**
	 * Perform basic initialization of necessary members.
	 */
	public void init(Connection sas_JDBCConnection) throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.DataSetTableModel.init()...START");
		setClassificationVars(new String[0]);
		setAnalysisVars(new String[0]);
		this._summary=new DataSetSummary(_libName,_dsName
				,this._classificationVars
				,this._analysisVars, this._forEdit, sas_JDBCConnection);
		this._summary.setLocale(this._locale);
		setWhereVars(new String[0]);
		setWhereVals(new String[0]);
		log.debug("> init()");
		
	}
	
	/**
	 * Call the summary object to go ahead and query.  
	 * NOTE:<br>
	 * <i>After calling this method all of the variables used for this object in the
	 * where clause query should be fixed (lists of variables - analysis and static, and 
	 * who they now map to on the query)  Further modifications are ineffective
	 * after a query has been run.</i>
	 * @throws Exception
	 */
	public void prepareAndExecuteQuery(Connection conn) throws Exception
	{
		executeQuery(conn);
	}
	
	/**
	 * Call the summary class to returned back a table model.  
	 * 
	 * 
	 * @throws Exception
	 */
	private void executeQuery(Connection conn) throws Exception {
		
		Vector dataAndCols[]  = null;
		
		// Without a summary (init not yet called) this is treated the same as an empty result.
		dataAndCols = (_summary != null) ?_summary.executeWhereQuery(conn): null;
		
		if (dataAndCols != null) 
	   	{
			log.debug("DataSetTableModel.executeQuery(conn)..dataAndCols" + dataAndCols.length);
			for (int i=0; i < dataAndCols.length; i++) 
				log.debug("DataSetTableModel.executeQuery: dataAndCols[" + i + "]: " + dataAndCols[i]);
		    // Element 0 holds the row data and element 1 holds the column identifiers.
		    setDataVector(dataAndCols[0],dataAndCols[1]);
		}
	    else 
	    {//added null vector to also clear the old vector.
	    	log.error("==================DataSetTableModel.executeQuer dataAndCols is null=======================");
	    	// Empty vectors replace the previous rows so that stale data from an earlier query is
	    	// not shown.
	    	setDataVector(new Vector(),new Vector());
	    }
	} 
	
	public void reset(Connection conn) throws Exception
	{
		setWhereVars(new String[0]);
		// Where operators are cleared along with where vars and vals so that no operator list
		// outlives the variables it applied to.
		this.getSummary().setWhereOperators(null);
		setWhereVals(new String[0]);
		setAnalysisVars(new String[0]);
		setClassificationVars(new String[0]);
		// Force-select-all is turned off before re-querying, so that the summary's own column
		// choice drives the query.
		this.getSummary().setForceSelectAllColumns(false);
		this.prepareAndExecuteQuery(conn);
	}

	public DataSetSummary getSummary()
	{
		return _summary;
	}
	
	public Object[] getAnalysisVars()
	{
		return _analysisVars.toArray();
	}

	public Object[] getClassificationVars()
	{
		return _classificationVars.toArray();
	}
	public Class getColumnClass(int column)
	{
		VariableDef varDef = getVariableDef(column);
		return varDef.getValueClass();
	}
	public VariableDef getVariableDef(int column)
	{
		VariableDef varDef = null;
		// Column indexes run across the classification variables first and then the analysis
		// variables. For example, with classification [A, B] and analysis [X], column 2 resolves
		// to X. The index must be below the combined count.
		int totalSize = _classificationVars.size()+_analysisVars.size();
		ArrayList varList = new ArrayList(totalSize);
		varList.addAll(_classificationVars);
		varList.addAll(_analysisVars);
		// When all columns are forced or no variables were chosen, the summary resolves the column
		// by position instead of by name.
		if (_summary.isForceSelectAllColumns() || varList == null || varList.size() <= 0) {
			varDef = _summary.getVariableDef(column);
		} else {
			varDef = _summary.getVariableDef( (String) varList.get(column));
		}
		return varDef;
	}
	/**
	 * Get a comparator that will help table sorter properler sort
	 * fancy-formatted format columns.
	 */
	public Comparator getFormatComparator(final int col) {
        Comparator c = new Comparator() {
            // The column's definition is looked up once, when the comparator is created, so later
            // changes to the variable lists do not affect it.
            private final VariableDef formatVar = getVariableDef(col);
            public int compare(Object o1, Object o2) {
                try {
                    // Nulls sort before any value.
                    if(null == o1 && null == o2)
                        return 0;
                    else if(null == o1)
                        return -1;
                    else if(null == o2)
                        return 1;

                    Comparable raw1 = null;
                    Comparable raw2 = null;
                    // Blank cells are kept as "" rather than parsed, because parsing an empty
                    // formatted string may fail or yield an unrelated value.
                    if("".equals(o1.toString()) )
                        raw1 = "";
                    else
                        raw1 = (Comparable) formatVar.parseObject(
                                    o1.toString(), _locale);
                    if("".equals(o2.toString()))
                        raw2 = "";
                    else
                        raw2 = (Comparable) formatVar.parseObject(
                                    o2.toString(), _locale);
                    SASStringComparator comparator = 
                        SASCollatorFactory.createCollator(_locale);
                    // A blank cell sorts before any parsed non-string value.
                    if("".equals(raw1) && !(raw2 instanceof String))
                        return -1;
                    else if("".equals(raw2) && !(raw1 instanceof String))
                        return 1;
                    if(raw1 instanceof String && raw2 instanceof String) {
                        return comparator.compare(raw1, raw2);
                    }
                    else if(raw1 instanceof Number && raw2 instanceof Number && !raw1.getClass().equals(raw2.getClass())) {
                        Double d1 = new Double(((Number)raw1).doubleValue());
                        Double d2 = new Double(((Number)raw2).doubleValue());
                        return d1.compareTo(d2);
                    }
                    else
                        return raw1.compareTo(raw2);
                }
                catch(Exception exc) {
                    // A parse or cast failure cannot pass through Comparator.compare as a checked
                    // exception, so it is logged and rethrown unchecked.
                    log.error(exc, exc);
                    throw new RuntimeException(exc);
                }
            }
        };
        return c;
	}
    public Object getValueAt(int row, int col)
    {
        Object obj = super.getValueAt(row, col);
        
        boolean useFormat;
        // A per-column flag array, when set, overrides the single flag. It must have an entry for
        // every column index requested.
        if(_useFormatByCols != null)
            useFormat = _useFormatByCols[col];
        else
            useFormat = _useFormat;
        
        if (useFormat)
        {
            VariableDef formatVariable = getVariableDef(col);		
            // The formatted value is always returned as a trimmed String, or null, whatever the
            // stored type is.
            String strObj = formatVariable.format(obj,_locale);
            if (strObj != null)
                strObj=strObj.trim();

	        return strObj;
        }
        else
        {
            // Unformatted strings are trimmed as well, so both paths show the same padding.
            if (obj != null && obj instanceof String)
                obj = ((String)obj).trim();
            return obj;
        }
            
    }
    public void dump() throws Exception
    {
    	_summary.dump();
    }
    
    public String getQueryString()
    {
    	return (_summary != null) ? _summary.getWhereQuery():null;
    }

	protected void setLocale(Locale locale) {
		this._locale=locale;
		if (null != this._summary)
			this._summary.setLocale(locale);
		
	}
	protected void setFormattedDataUsed(boolean useFormat) {
		this._useFormat = useFormat;
		
	}
	
	protected void setFormattedDataUsed(boolean[] useFormatByCols) {
		this._useFormatByCols = useFormatByCols;
		
	}

	public void setWhereVars(List vars)
	{
		log.debug("DataSetTableModel.setWhereVars(List vars)..vars=" + vars);
		this._whereVars=vars;
		//pass the where vars onto the summary
		if (_summary != null)
		{
			_summary.setWhereVars(vars);
		}
	}
	
	public void setWhereVals(List vals)
	{
		log.debug("DataSetTableModel.setWhereVals(vals)..vals=" + vals);
		this._whereVals=vals;
		//pass the where vals onto the summary
		if (_summary != null)
		{
			_summary.setWhereVals(vals);
		}
	}
	
	public void setAnalysisVars(List vars)
	{
		this._analysisVars=vars;
		//pass the analysis vars onto the summary
		if (_summary != null)
		{
			_summary.setAnalysisVars(vars);
		}
	}
	
	public void setClassificationVars(List vars)
	{
		this._classificationVars = vars;
		//pass the classification vars onto the summary
		if (_summary != null)
		{
			_summary.setClassificationVars(vars);
		}
	}
	
	public void setWhereVars(String[] vars)
	{
		log.debug("DataSetTableModel.setWhereVars(String[] vars)..vars=" + vars);
		if (vars == null)
			this._whereVars=null;
		else
		{
			this._whereVars = new ArrayList();
			for (int i = 0; i < vars.length; i++)
			{
				log.debug("adding " + vars[i]);
				this._whereVars.add(vars[i]);
			}
		}
		//pass the where vars onto the summary
		if (_summary != null)
		{
			// The summary gets the original array, while this model keeps its own list copy. A
			// null array clears the local list.
			_summary.setWhereVars(vars);
		}
		log.debug("DataSetTableModel.setWhereVars(vars)._summary=" + _summary + " , vars = " + vars);
	}
	
	public void setWhereVals(String[] vals)
	{
		log.debug("< setWhereVals()");
		if (vals == null)
			this._whereVals=null;
		else
		{
			this._whereVals = new ArrayList();
			for (int i = 0; i < vals.length; i++)
			{
				log.debug("adding " + vals[i]);
				this._whereVals.add(vals[i]);
			}
		}
		//pass the where vals onto the summary
		if (_summary != null)
		{
			_summary.setWhereVals(vals);
		}
		log.debug("> setWhereVals()");
	}
	
	public void setClassificationVars(String[] vars)
	{
		log.debug("com.ralnoro.ets.creditrisk.DataSetTableModel.setClassificationVars()...START with vars=" + vars);
		if (vars == null)
			this._classificationVars=null;
		else
		{
			this._classificationVars = new ArrayList();
			for (int i = 0; i < vars.length; i++)
			{
				this._classificationVars.add(vars[i]);
			}
		}
		//pass the classification vars onto the summary
		if (_summary != null)
		{
			_summary.setClassificationVars(vars);
		}
		log.debug("com.ralnoro.ets.creditrisk.DataSetTableModel.setClassificationVars()...END _summary=" + _summary + " and vars=" + vars);
	}
	

	public void setAnalysisVars(String[] vars)
	{
		log.debug("< setAnalysisVars()");
		if (vars == null)
			this._analysisVars=null;
		else
		{
			this._analysisVars = new ArrayList();
			for (int i = 0; i < vars.length; i++)
			{
				this._analysisVars.add(vars[i]);
			}
		}
		//pass the analysis vars onto the summary
		if (_summary != null)
		{
			_summary.setAnalysisVars(vars);
		}
		log.debug("> setAnalysisVars()");
		
		
	}

	public ComboBoxModel getPossibleValues(String columnName) throws Exception {
	    log.debug("DataSetTableModel.getPossibleValues(columnName)..columnName = " + columnName);
		// Returns null both when no lookup has been run for any column and when this column was
		// never looked up.
		if (this._possibleValues == null)
		{//no call to findPossibleValues was made, so return null.
			return null; 
		}
		DefaultComboBoxModel comboBoxModel = (DefaultComboBoxModel)_possibleValues.get(columnName);
		if (comboBoxModel != null)
			log.debug("DataSetTableModel.getPossibleValues(columnName)..No if elemetns are " + comboBoxModel.getSize());
		return comboBoxModel;
	}
	
	/**
	 * Used for editing.
	 * @param columnName
	 * @param request
	 */
	public void findPossibleValues(String columnName
			,HttpServletRequest request
			, HttpServletResponse response
			, boolean useFormat) throws Exception
	{
	    // No connection is passed on this path.
	    findPossibleValues(columnName, request, response, useFormat, null);
	}
	
	public void findPossibleValues(String columnName
	          ,HttpServletRequest request
	          , HttpServletResponse response
	          , boolean useFormat, Connection sas_JDBCConnection) throws Exception
	{
	    log.debug("DataSetTableModel.findPossibleValues()..columnName = " + columnName + " _possibleValues = " + _possibleValues);
	    if (_possibleValues == null)
	    {//going to need space for a map indicating possible values.
	        _possibleValues = new HashMap();
	    }
	    ComboBoxModel comboBoxModel = (DefaultComboBoxModel)this._possibleValues.get(columnName);
	    log.debug("DataSetTableModel.findPossibleValues()..comboBoxModel=" + comboBoxModel);
	    // Results are cached per column name only. A later call with a different useFormat returns
	    // the first result.
	    if (comboBoxModel != null)
	    {//this value has already been found.
	        return;
	    }
	    // A separate one-column model is queried so that this model's variables, where settings
	    // and rows are left untouched. It uses the request's locale.
	    DataSetTableModel dsTableModel = new DataSetTableModel(this._libName, this._dsName, useFormat, request.getLocale());
	    
	    String[] classVar = new String[1];
	   	String[] aryDummy = new String[0];
		String formattedVal = null;
        classVar[0] = columnName;
        
	 	dsTableModel.init(classVar,
				aryDummy, 
				aryDummy,
				aryDummy, sas_JDBCConnection);
	 	
	 	// Only distinct rows are needed, because each row becomes one choice in the list.
	 	dsTableModel.getSummary().setDistinctRowsOnly(true);
	 	
	 	//query possible values from the server.
	 	dsTableModel.prepareAndExecuteQuery(sas_JDBCConnection);
	 	//step through and build the table model.
	 	DataSetSummary summary = dsTableModel.getSummary();
	 	// When the summary did not pull every row, the partial list is discarded and the shared
	 	// sentinel is stored instead.
	 	if (summary.isCompleteDataPull())
   		{
	 		int numRows  = dsTableModel.getRowCount();
	 		Vector comboboxVector = new Vector();
	 		for (int j = 0; j < numRows; j++)
	 		{
    		    formattedVal = (String)dsTableModel.getValueAt(j, 0);
   		        log.debug("DataSetTableModel.findPossibleValues(columnName, request, response, useFormat, sas_JDBCConnection)..formattedVal = " + formattedVal);
   		        comboboxVector.add(formattedVal);
	 		}
	 		comboBoxModel = new DefaultComboBoxModel(comboboxVector);
   		}
	    else
	    {
            //data returned is way too much.
            comboBoxModel = TOO_MANY_VALUES;
	    }
		this._possibleValues.put(columnName, comboBoxModel);
	   
	}
}
