/*
 * Presents one library data set as a Swing table model, with a DataSetSummary building and running
 * the where query over a JDBC connection. Classification, analysis and where variables are kept in
 * local lists and pushed into the summary whenever it exists. The init method creates that
 * summary. prepareAndExecuteQuery, getVariableDef, getValueAt and the comparators all dereference
 * it, so they expect init to have run first. findPossibleValues builds a per-column cache of
 * distinct values for combo boxes by running a second, single-column model of the same data set.
 */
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

/**
 * The data model for the creditrisk demo.
 */
public class DataSetTableModel extends DefaultTableModel implements Serializable
{
	static Logger log = Logger.getLogger(DataSetTableModel.class);
    private DataSetSummary _summary;
    private List _whereVars;
    private List _whereVals;
    private List _classificationVars;
    private List _analysisVars;
    private String _libName;
    private String _dsName;
    private Locale _locale;
    private boolean _useFormat = false; // if subclass uses format, it should set this var accordingly
    private boolean _forEdit = false;
    /**
     * Indexed by column number in getValueAt, so a set array must have an entry for every column
     * index that is read.
     */
    private boolean[] _useFormatByCols = null; // overrides if set

    /**
     * Constructor.
     */
    public DataSetTableModel(String libName, String dataset, boolean useFormat, Locale locale) {
        // Delegates with forEdit set to false.
        this(libName, dataset, useFormat, locale, false);
    }
    
    /**
    * Constructor.
    */
   public DataSetTableModel(String libName, String dataset, boolean useFormat, Locale locale, boolean forEdit) {
       _libName = libName;
       _dsName = dataset;
       // The summary is still null here, so setLocale below only stores the locale and init passes
       // it on later.
       _summary = null;
       setFormattedDataUsed(useFormat);
       setLocale(locale);
       _forEdit = forEdit;
   }

    /**
     * Sets the classification and analysis variables, creates the summary
     * for the data set and then sets the where variables and values.
     */
    public void init(String[] aryClassVars,
                     String[] aryAnalyVars,
                     String[] aryWhereVars,
                     String[] aryWhereVals,
                     Connection sas_JDBCConnection) throws Exception 
    {
    	log.debug("< init()");
        setClassificationVars(aryClassVars);
        setAnalysisVars(aryAnalyVars);
        // The summary is built from the classification and analysis lists, so those two setters
        // must run first. The where setters run after it, so they reach the new summary as well.
        _summary = new DataSetSummary(_libName, _dsName, _classificationVars, _analysisVars, _forEdit, sas_JDBCConnection);
        // Needed because setLocale in the constructor ran while the summary did not exist yet.
        _summary.setLocale(_locale);
        setWhereVars(aryWhereVars);
        setWhereVals(aryWhereVals);
        log.debug("> init()");
    }

    /**
     * Same as {@link #init(String[], String[], String[], String[], Connection)}
     * with zero-length arrays for all the variable arguments.
     */
    public void init(Connection sas_JDBCConnection) throws Exception {
    	log.debug("< init()");
        setClassificationVars(new String[ 0 ]);
        setAnalysisVars(new String[ 0 ]);
        _summary = new DataSetSummary(_libName, _dsName, _classificationVars, _analysisVars, _forEdit, sas_JDBCConnection);
        _summary.setLocale(_locale);
        setWhereVars(new String[ 0 ]);
        setWhereVals(new String[ 0 ]);
        log.debug("> init()");
    }
    
    /**
     * Runs the query and loads the result into this model.
     */
    public void prepareAndExecuteQuery(Connection conn) throws Exception {
    	executeQuery(conn);
    }

    /**
     * Execute the query to grab any new data.
     */
    private void executeQuery(Connection conn) throws Exception
    { 	
    	// The query text is used only for the timing log lines around the call.
    	String whereQuery = getQueryString();
    	Config.timeTick("Before query " + whereQuery , log);
        // Index 0 holds the row vectors and index 1 the column identifiers, matching the argument
        // order of setDataVector below.
        Vector[] dataAndCols = _summary.executeWhereQuery( conn );
        Config.timeTick("After query " + whereQuery , log); 
        
        log.debug( "executeQuery: dataAndCols[0]: " + dataAndCols[0].size() );
        log.debug( "executeQuery: dataAndCols[1]: " + dataAndCols[1].size() );
        setDataVector( dataAndCols[0], dataAndCols[1] );
    }

    /**
     * Reset the where clause and re-execute the query to grab any new
     * data.
     */
    public void reset(Connection conn) throws Exception
    {
    	setWhereVars(new String[ 0 ]);
        // Operators are cleared directly on the summary because this model keeps no copy of them.
        getSummary().setWhereOperators(null);
    	setWhereVals(new String[ 0 ]);
    	setAnalysisVars(new String[ 0 ]);
        setClassificationVars(new String[ 0 ]);
    	// With select-all turned off and all lists empty, getVariableDef still takes the
    	// column-index path because the combined list is empty.
    	getSummary().setForceSelectAllColumns(false);
    	prepareAndExecuteQuery(conn);
    }

    public DataSetSummary getSummary() {
    	return _summary;
    }

    public Object[] getAnalysisVars() {
        // toArray returns a new array, so callers changing it do not change the model's list.
        return _analysisVars.toArray();
    }

    public Object[] getClassificationVars() {
        return _classificationVars.toArray();
    }

    public Class getColumnClass(int column)
    {
        // Column class comes from the variable definition, so Swing renderers and sorters see the
        // data set's value types.
        VariableDef varDef = getVariableDef(column);
        return varDef.getValueClass();
    }
    
    public VariableDef getVariableDef(int column) 
    {
		VariableDef varDef = null;
		// Columns follow classification variables first, then analysis variables. For example,
		// class [REGION] with analysis [LOSS, EXPOSURE] makes column 2 map to EXPOSURE.
		int totalSize = _classificationVars.size() + _analysisVars.size();
		ArrayList varList = new ArrayList(totalSize);
		varList.addAll(_classificationVars);
		varList.addAll(_analysisVars);
		
		// When all columns are forced or no variables were chosen, the column number is resolved
		// by position inside the summary instead of by name.
		if( _summary.isForceSelectAllColumns() || varList == null || varList.size() == 0 )    	
		{
			varDef = _summary.getVariableDef(column);
		}
		else
		{
			// A column number at or past the combined list size makes get throw
			// IndexOutOfBoundsException.
			varDef = _summary.getVariableDef((String)varList.get(column));
		}
		return varDef;
	}

	public Comparator getFormatComparator(int col) {
        Comparator c = new Comparator(){
        	// The variable definition is resolved once, when the comparator is created, not on
        	// each comparison.
        	private VariableDef formatVar = getVariableDef( col );        
        	public int compare(Object o1, Object o2)
            {
                try {
                	if ( o1 == null && o2 == null ) return 0;
                	if ( o1 == null ) return -1;
                	if ( o2 == null ) return 1;
                	Comparable raw1 = null;
                	Comparable raw2 = null;
                	// Blank display values are kept as empty strings rather than parsed through
                	// the format.
                	if( "".equals( o1.toString() ) )
                		raw1 = "";
                	else
                		raw1 = (Comparable)formatVar.parseObject ( o1.toString(), _locale ); 
                	if( "".equals( o2.toString() ) )
                		raw2 = "";
                	else
                		raw2 = (Comparable)formatVar.parseObject ( o2.toString(), _locale );
                	
					// A new collator for the model's locale is created on every comparison.
					SASStringComparator comparator = SASCollatorFactory.createCollator(_locale);
					if(raw1 instanceof String && raw2 instanceof String)
					{
						// strings are compared with the locale's collator
						return comparator.compare((String)raw1, (String)raw2);
					}
					else if( raw1 instanceof Number && raw2 instanceof Number && !raw1.getClass().equals( raw2.getClass() ) )
					{
						Double d1 = new Double( ( (Number)raw1 ).doubleValue() );
						Double d2 = new Double( ( (Number)raw2 ).doubleValue() );
						return d1.compareTo( d2 );
					}
					else
						return raw1.compareTo( raw2 );
                } catch( Exception exc ) {
                	// Parse and cast failures are logged and rethrown unchecked because
                	// Comparator.compare cannot declare checked exceptions.
                	log.error(exc, exc);
                	throw new RuntimeException(exc);
                }
            }
        };
        return c;
    }

	public Object getValueAt(int row, int col) {
        Object obj = super.getValueAt( row, col );
        boolean useFormat;

        // Per-column flags take precedence over the single model-wide flag.
        if( _useFormatByCols != null )
            useFormat = _useFormatByCols[ col ];
        else
            useFormat = _useFormat;

        if( useFormat )
        {
            VariableDef formatVariable = getVariableDef( col );
            // Formatting goes through the column's variable definition and locale. A null result
            // is returned as null, anything else is trimmed.
            String strObj = formatVariable.format ( obj, _locale );
            if( strObj != null )
            	strObj = strObj.trim();
			return strObj;
        }
        else
        {
            // Unformatted strings are trimmed too, so a padded value such as "EAST   " is shown as
            // "EAST".
            if( obj != null && obj instanceof String )
            {
                obj = ( (String)obj ).trim();
            }
            return obj;
        }
    }
    
    public void dump() throws Exception {
    	_summary.dump();
    }
    
    public String getQueryString() {
    	return _summary.getWhereQuery();
    }



    /**
     * Stores the locale and forwards it only when the summary already exists. Otherwise init hands
     * it over.
     */
    protected void setLocale( Locale locale )
    {
        _locale = locale;
        if(_summary != null)
        {
        	_summary.setLocale( locale );
        }       
    }


    protected void setFormattedDataUsed(boolean useFormat) {
    	_useFormat = useFormat;
    }

    protected void setFormattedDataUsed(boolean[] useFormatByCols) {
        _useFormatByCols = useFormatByCols;
    }

	/**
	 * The caller's list itself is stored and the same reference is given to the summary.
	 */
	public void setWhereVars(List vars) {
    	_whereVars = vars;
        if(_summary != null)
        {
        	_summary.setWhereVars(vars);
        }
    }

	public void setWhereVals(List vals) {
        _whereVals = vals;
        if(_summary != null)
        {
        	_summary.setWhereVals(vals);
        }
    }

	public void setAnalysisVars(List vars) {
    	_analysisVars = vars;
        if(_summary != null)
        {
        	_summary.setAnalysisVars(vars);
        }
    }
	
	public void setClassificationVars(List vars) {
		_classificationVars = vars;
        if(_summary != null)
        {
        	_summary.setClassificationVars(vars);
        }
    }

	/**
	 * The array is copied into a new local list, but the original array is what the summary
	 * receives. A null array clears the local list.
	 */
	public void setWhereVars(String[] vars) {
		if(vars == null)
		{
			_whereVars = null;        	
		}
		else
		{
	    	_whereVars = new ArrayList();        	
	        for( int i = 0; i < vars.length; i++ )
	        {
	        	log.debug("adding " + vars[i]);
	        	_whereVars.add( vars[ i ] );
	        }
		}            
        if(_summary != null)
        {
        	_summary.setWhereVars(vars);
        }
        
	}

	/**
	 * Follows the same copy-and-forward pattern as setWhereVars(String[]), with entry and exit
	 * logging.
	 */
	public void setWhereVals(String[] vals) {
		log.debug("< setWhereVals()");
		if(vals == null)
        {
        	_whereVals = null;        	
        }
        else
        {
        	_whereVals = new ArrayList();        	
	        for( int i = 0; i < vals.length; i++ )
	        {
	        	log.debug("adding " + vals[i]);
	            _whereVals.add( vals[i] );
	        }            
        }
        if(_summary != null)
        {
        	_summary.setWhereVals(vals);
        }
        log.debug("> setWhereVals()");
	}

	/**
	 * Same pattern as the other array setters: copy locally and pass the array to the summary if
	 * it exists.
	 */
	public void setClassificationVars(String[] vars) {
		log.debug("< setClassificationVars()");
		if(vars == null)
		{
			_classificationVars = null;
		}
		else
		{
			_classificationVars = new ArrayList();
	        for( int i = 0; i < vars.length; i++ )
	        {
	        	_classificationVars.add( vars[ i ] );
	        }
		}
        if(_summary != null)
        {
        	_summary.setClassificationVars(vars);
        }
        log.debug("> setClassificationVars()");
	}
	
	/**
	 * Same pattern as the other array setters. A null array leaves the local analysis list null.
	 */
	public void setAnalysisVars(String[] vars) {
		log.debug("< setAnalysisVars()");
		if(vars == null)
		{
			_analysisVars = null;
		}
		else
		{
	    	_analysisVars = new ArrayList();
	        for( int i = 0; i < vars.length; i++ )
	        {
	        	_analysisVars.add( vars[ i ] );
	        }
		}
		if(_summary != null)
        {
        	_summary.setAnalysisVars(vars);
        }
		log.debug("> setAnalysisVars()");
	}

    /**
     * Cache of combo box models keyed by column name. It is created lazily on the first
     * findPossibleValues call.
     */
    private Map _possibleValues;
    /**
     * Shared sentinel stored for columns whose distinct values were not fully pulled. Callers
     * should recognise it by identity.
     */
    public static final ComboBoxModel TOO_MANY_VALUES = new DefaultComboBoxModel();

    /**
     * Returns null when the cache does not exist yet or nothing has been computed for the column.
     */
    public ComboBoxModel getPossibleValues( String columnName ) throws Exception
    {
        if( _possibleValues == null )
            return null;
        DefaultComboBoxModel comboBoxModel = (DefaultComboBoxModel)_possibleValues.get( columnName );
        return comboBoxModel;
    }

    public void findPossibleValues( String columnName, HttpServletRequest request, HttpServletResponse response, boolean useFormat ) throws Exception
    {
        if( _possibleValues == null )
            _possibleValues = new HashMap();
        // Results are cached per column name only, so a later call with a different useFormat gets
        // the earlier result.
        ComboBoxModel comboBoxModel = (DefaultComboBoxModel)_possibleValues.get( columnName );
        if( comboBoxModel != null )
            return;
       
        // The JDBC connection comes from the credit-risk session bound to this request.
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
    	Connection sas_JDBCConnection = crSession.getConnection();
        // A separate model is used so this model's variables, where clause and loaded rows are
        // left untouched. It takes the request's locale.
        DataSetTableModel dsTableModel = new DataSetTableModel(_libName, _dsName, useFormat, request.getLocale() );
        String[] classVar = new String[ 1 ];
        String[] aryDummy = new String[ 0 ];
        int numRows;
        String formattedVal = null;
        classVar[ 0 ] = columnName;
        // A single classification variable makes the query return one column, which is why values
        // are read from column 0 below.
        dsTableModel.init( classVar, aryDummy, aryDummy, aryDummy, sas_JDBCConnection );
        // Distinct-only is set after init because init is what creates the summary.
        dsTableModel.getSummary().setDistinctRowsOnly( true );
        dsTableModel.prepareAndExecuteQuery(sas_JDBCConnection);
        DataSetSummary summary = dsTableModel.getSummary();
        // If the summary reports an incomplete pull, the sentinel is stored instead of a partial
        // list.
        if( summary.isCompleteDataPull() )
        {
            numRows = dsTableModel.getRowCount();
            Vector comboboxVector = new Vector();
            for( int j = 0; j < numRows; j++ )
            {
                // getValueAt on the temporary model applies its useFormat setting, so values
                // arrive formatted and trimmed when formatting is on.
                Object rawVal = dsTableModel.getValueAt( j, 0 );
                formattedVal = ( rawVal == null ) ? null : rawVal.toString();
                comboboxVector.add( formattedVal );
            }
            comboBoxModel = new DefaultComboBoxModel( comboboxVector );
        }
        else
        {
            comboBoxModel = TOO_MANY_VALUES;
        }
        // The sentinel is cached as well, so the distinct query is not run again for that column.
        _possibleValues.put( columnName, comboBoxModel );
    }

}
