package com.ralnoro.ets.creditrisk;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Logger;

public class DataSetSummary implements Serializable {

	private VariableDef[] _dsVars;
	private String _libName;
	private String _dsName;
	private String _dsLabel;
	private List _classificationVars;
	private List _analysisVars;
	private List _whereVars; // where variables only
	private List _whereOperators; // operators for condition
	private List _whereVals; // where values only
	private Locale _locale;
	private boolean _forEdit = false;
	private boolean _completeDataPull = false;
	private boolean _doDistinct = false;
	private boolean _selectAllColumns = false;
	private int _numRowsForQuery = -1;

	// the first row in the dataset is Row #1 by default
	private int _startRowNumber = 1;

	static Logger log = Logger.getLogger(DataSetSummary.class);

	public DataSetSummary(String libName, String dsName,
			List classificationVars, List analysisVars, boolean forEdit,
			Connection conn) throws Exception {

		// A null or blank library name falls back to WORK. Construction runs the label and
		// metadata queries at once, so the connection must be open.
		if (libName == null || libName.trim().length() == 0) {
			_libName = "WORK";
		} else {
			_libName = libName;
		}
		_dsName = dsName;

		_classificationVars = classificationVars;
		_analysisVars = analysisVars;
		_forEdit = forEdit;

		init(conn);
	}

	/** List of the available operators & labels */
	public static Map getWhereOperators(Locale loc) {
		ResourceBundle rb = Config.getRB(loc);
		// The TreeMap keeps operators sorted by their symbol text, not by label.
		Map map = new TreeMap();
		map.put("=", rb.getString("wherequery.operator.equal.txt"));
		map.put("<>", rb.getString("wherequery.operator.not.equal.txt"));
		map.put(">", rb.getString("wherequery.operator.greater.than.txt"));
		map.put("<", rb.getString("wherequery.operator.less.than.txt"));
		map.put(">=", rb.getString(
				"wherequery.operator.greater.than.or.equal.txt"));
		map.put("<=", rb.getString("wherequery.operator.less.than.or.equal.txt"));
		map.put("LIKE", rb.getString("wherequery.operator.like.txt"));
		map.put("NOT LIKE", rb.getString("wherequery.operator.not.like.txt"));
		map.put("CONTAINS", rb.getString("wherequery.operator.contains.txt"));
		map.put("NOT CONTAINS", rb.getString(
				"wherequery.operator.not.contains.txt"));
		return map;
	}

	/**
	 * True if the operator is a character operator
	 * 
	 * @param whereOperator
	 *            an operator from the getWhereOperators() such as LIKE or =
	 * @see DataSetSummary#getWhereOperators
	 */
	public static boolean isCharacterDataRequired(String whereOperator) {
		// All the where operators that operate only on character data
		if (whereOperator.indexOf("LIKE") <= -1 
		&&  whereOperator.indexOf("CONTAINS") <= -1) {
			return false;
		}
		return true;
	}

	/**
	 * True if the named column is character
	 * 
	 * @param columnName
	 *            the column to check, not quoted
	 * @return true if a VariableDef is found that has java.lang.String as its
	 *         valueClass and false otherwise.
	 */
	public boolean isCharacterData(String columnName) {
		VariableDef varDef = getVariableDef(columnName);
		Class valueClass = varDef.getValueClass();
		if (valueClass.getName().equals(String.class.getName())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get Name -> Label Map of the datasets in a library. Returns an empty
	 * map if
	 * <code>
	 * criskm.display.dataset.label.in.tree
	 * </code>
	 * is not true in the config file.
	 * 
	 * @return the dataset label map or an empty map
	 * @param sas_JDBCConnection
	 *            the connection used for the query
	 * @param libname
	 *            the SAS library name
	 */
	public static Map getDatasetLabelsInLib(Connection sas_JDBCConnection, 
			String libname) throws Exception {

		Map nameLabelMap = new HashMap();
		
		String displayLabels = Config.get(
				"criskm.display.dataset.label.in.tree");
		
		// A missing key gives Boolean.valueOf(null), which is false, so the map stays empty.
		if (!Boolean.valueOf(displayLabels)) {
			// An empty map means use the dataset names (without labels)
			return nameLabelMap;
		}

		String query1 = "SELECT memname, memlabel " 
						+ "FROM Sashelp.VTable WHERE libname=?";
		PreparedStatement statement = sas_JDBCConnection
			.prepareStatement(query1);
		statement.setString(1, libname);
		ResultSet rs1 = statement.executeQuery();
		
		while (rs1.next()) {
			// Keys are trimmed and upper-cased. Labels are trimmed but may be null.
			String dsName = rs1.getString("memname").trim().toUpperCase();
			String dsLabel = rs1.getString("memlabel");
			if (dsLabel != null)
				dsLabel = dsLabel.trim();

			log.debug("libname " + libname + ": dataset name="
					+ dsName + ", label=" + dsLabel);
			nameLabelMap.put(dsName, dsLabel);
		}

		rs1.close();
		statement.close();

		log.debug("Dataset label query for libname "
				+ libname + " returned " 
				+ nameLabelMap.keySet().size() + " rows.");

		return nameLabelMap;
	}

	/**
	 * pulls the metadata of the dataset
	 * 
	 * @param sas_JDBCConnection
	 *            a JDBC connection for the query
	 */
	private void init(Connection sas_JDBCConnection) throws Exception {
		Config.timeTick("< init()", log);

		// _libName is never null after the constructor, so the upper-casing here cannot see a null
		// library name.
		String query1 = prepareQueryForDatasetLabel();
		Statement statement = sas_JDBCConnection.createStatement();
		ResultSet rs1 = statement.executeQuery(query1);
		// If several rows come back, the last label wins. If none do, _dsLabel stays null.
		while (rs1.next()) {
			_dsLabel = rs1.getString(1);
			log.debug("dataset label = " + _dsLabel);
		}
		rs1.close();
		statement.close();

		Config.timeTick("After label query", log);

		String query = getNoWhereQuery();
		PreparedStatement ps = sas_JDBCConnection
				.prepareStatement(query);

		ResultSet rs = ps.executeQuery();
		ResultSetMetaData rsmd = rs.getMetaData();

		int colCount = rsmd.getColumnCount();
		VariableDef[] dsVars = new VariableDef[colCount];

		VariableDef variableDef = null;

		String name = null;
		String label = null;
		String strFormat = null;
		String strColClass = null;
		
		// JDBC columns are 1-based and the array is 0-based, so column i is stored at i - 1 in
		// dataset order.
		for (int i = 1; i <= colCount; i++) {
			name = rsmd.getColumnName(i);
			if (name != null) {
				name = name.trim();
			}
			label = rsmd.getColumnLabel(i);
			if (label != null) {
				label = label.trim();
			}
			strFormat = rsmd.getColumnTypeName(i);
			strColClass = rsmd.getColumnClassName(i);
			int sqlType = rsmd.getColumnType(i);

			variableDef = new VariableDef(name, label);
			variableDef.setFormatName(strFormat);
			variableDef.setValueClassName(strColClass);
			variableDef.setSQLType(sqlType);
			dsVars[i - 1] = variableDef;
		}
		// assign all at once
		this._dsVars = dsVars;

		rs.close();
		ps.close();
		ps = null;

		Config.timeTick("> init", log);
	}

	/**
	 * a query without a where clause over all columns of the dataset
	 */
	private String getNoWhereQuery() {

		String retVal = null;

		String strSelectClause = "SELECT ";
		String strSelectVar = null;

		// SELECT *
		strSelectClause = "SELECT *";

		// FROM libname.dsName
		String strFromClause = null;
		if (_libName != null) {
			strFromClause = " FROM " + _libName + "." + _dsName;
		} else {
			strFromClause = " FROM " + _dsName;
		}

		// the full query
		retVal = strSelectClause + strFromClause;

		log.debug("nowhere query = " + retVal);

		return retVal;
	}

	public String getDSName() {
		return _dsName;
	}

	public String getDSLabel() {
		return _dsLabel;
	}

	public VariableDef[] getColumnMetadata() {
		return _dsVars;
	}

	public VariableDef getVariableDef(String aName) {
		VariableDef match = null;
		for (int i = 0; i < _dsVars.length; i++) {
			String varName = _dsVars[i].getName();
			// The match is case-insensitive and the first hit wins. Null is returned when no
			// column matches, and callers such as isCharacterData and the where builders
			// dereference the result, so names must be real columns.
			if (varName.equalsIgnoreCase(aName)) {
				match = _dsVars[i];
				break;
			}
		}
		if (match == null) {
			log.debug("could not find variable named :" + aName + ":");
			log.debug("variables are ");
			for (int i = 0; i < _dsVars.length; i++) {
				log.debug(_dsVars[i]);
			}
		}
		return match;
	}

	/** throws if the column index is outside the metadata (0-based) */
	VariableDef getVariableDef(int col) {
		VariableDef match = null;
		
		try {
			match = _dsVars[col];
		} catch (IndexOutOfBoundsException e) {
			log.error("column out of bounds: " + col, e);
			throw e;
		}

		return match;
	}

	void setDistinctRowsOnly(boolean doDistinct) {
		this._doDistinct = doDistinct;
	}

	/**
	 * set this condition to force a select * query, ignoring no selected column
	 * conditions.
	 */
	public boolean isForceSelectAllColumns() {
		return this._selectAllColumns;
	}

	public void setForceSelectAllColumns(boolean forceSelectAll) {
		this._selectAllColumns = forceSelectAll;
	}

	protected String getWhereQuery() {
		return getWhereQuery(false, this._doDistinct);
	}

	/**
	 * a getWhereQuery that uses SELECT COUNT(*)
	 *
	 * @param doCount
	 *            returns a count query like SELECT COUNT(*) FROM ...
	 * @param doDistinct
	 *            turns the query into a SELECT COUNT(DISTINCT a,b,..) FROM ....
	 */
	private String getWhereQuery(boolean doCount, boolean doDistinct) {
		log.debug("< getWhereQuery()");

		String strSelectClause = null;
		String strSelectVar = null;
		String qrySelectFromWhere = null;

		// SELECT
		int totalSize = (_classificationVars == null ? 0 : _classificationVars.size())
				+ (_analysisVars == null ? 0 : _analysisVars.size());
		ArrayList varList = new ArrayList(totalSize);
		if (_classificationVars != null)
			varList.addAll(_classificationVars);
		if (_analysisVars != null)
			varList.addAll(_analysisVars);

		// Set the select clause either to * or to the class and analysis
		// variables
		if (_selectAllColumns || varList == null || varList.size() <= 0) {
			strSelectClause = "SELECT ";
			// we do not do DISTINCT(*)
			if (doCount) {
				strSelectClause += "COUNT(";
			}

			strSelectClause += "*";

			if (doCount) {
				strSelectClause += ")";
			}

		} else {
			// chosen variables
			strSelectClause = "SELECT ";
			if (doCount) {
				strSelectClause += "COUNT(";
			}

			// With doCount this produces COUNT(DISTINCT a, b).
			if (doDistinct) {
				strSelectClause += "DISTINCT ";
			}

			for (int i = 0; i < varList.size(); i++) {
				if (i > 0) {
					strSelectClause += ", ";
				}
				strSelectVar = (String) varList.get(i);
				strSelectClause += strSelectVar;
			}

			if (doCount) {
				strSelectClause += ")";
			}
		}

		varList = null;

		// FROM
		String strFromClause = null;
		if (_libName != null) {
			strFromClause = " FROM " + _libName + "." + _dsName;
		} else {
			strFromClause = " FROM " + _dsName;
		}

		// WHERE
		String strWhereClause = "";
		if (_whereVars != null && _whereVars.size() > 0) {

			strWhereClause = " WHERE ";

			String strWhereVar = null;
			String strWhereOp = null;
			VariableDef varDef = null;
			String formatName = null;
			Class valueClass = null;

			// default operator is =
			if (_whereOperators == null
					|| _whereOperators.size() < _whereVars.size()) {
				_whereOperators = new ArrayList();
				for (int j = 0; j < _whereVars.size(); j++) {
					_whereOperators.add("=");
				}
			}

			// add AND (where condition) for each chosen where var
			for (int i = 0; i < _whereVars.size(); i++) {
				if (i > 0) {
					strWhereClause += " AND ";
				}

				strWhereVar = (String) _whereVars.get(i);

				if (_whereOperators != null && _whereOperators.size() > i
						&& (
						strWhereOp = (String) _whereOperators.get(i)
						) != null) {

					log.debug("Setting where operator " + strWhereOp +
							" for " + strWhereVar);

					varDef = getVariableDef(strWhereVar);
					if (this.isFudgeableOperation(varDef, strWhereOp)) {
						strWhereClause += "( " + strWhereVar + " = ? OR ";
						strWhereClause += "( " 
								+ strWhereVar + "> ? AND " +
										strWhereVar + " < ? ) )";
					} else {
						strWhereClause += strWhereVar + " ";
						strWhereClause += _whereOperators.get(i);

						// "is" and "is not" take the word null in place of a placeholder.
						if ("is".equals(_whereOperators.get(i)) || 
								"is not".equals(_whereOperators.get(i))) {
							strWhereClause += " null ";
						} else {
							strWhereClause += " ? ";
						}
					}

				} else {
					// use = as a default operator
					log.info("Missing where operator for " + strWhereVar
							+ " - defaulting to '='");
					strWhereClause += strWhereVar + " ";
					strWhereClause += "=";
					strWhereClause += " ? ";
				}

			}

		}

		qrySelectFromWhere = strSelectClause + strFromClause + strWhereClause;

		log.debug("full where query = " + qrySelectFromWhere);

		log.debug("> getWhereQuery()");
		return qrySelectFromWhere;
	}

	/** set the locale (from the user preferences) */
	protected void setLocale(Locale locale) {
		this._locale = locale;
	}

	/**
	 * sets number of rows in query for dataSet
	 */
	public void countRows(Connection sas_JDBCConnection) throws Exception {
		Config.timeTick("before count query", log);

		// The count runs the same where clause as the data query, so the same where variables,
		// operators and values apply. Rows are not skipped.
		String queryStr = getWhereQuery(true, this._doDistinct);

		Vector[] results = executeWhereQuery(sas_JDBCConnection, queryStr,
				false, false); // no skip rows
		Vector result = results[0];
		// The single value is row 0, column 0 of the data vector. A null or non-Number value is
		// only logged, and the cast or intValue call below still fails on it.
		Object obj = ((Vector) result.elementAt(0)).elementAt(0);
		if (obj == null) {
			log.error("Object returned from count query was null.");
		} else if (obj instanceof Number == false) {
			log
					.error("Object returned from count query was not a Number - it was a "
							+ obj.getClass().getName() + " equal to " + obj);
		}
		Number count = (Number) obj;
		this._numRowsForQuery = count.intValue();

		Config.timeTick("After count query", log);
	}

	/**
	 * returns the number of rows in the query - can be large.
	 */
	public int getRowCountForQuery() {
		// -1 until countRows has run, and reset to -1 after each page query.
		return this._numRowsForQuery;
	}

	public int getStartRowNumber() {
		// the first position in result is 1
		return this._startRowNumber;
	}

	/**
	 * Rows are numbered from 1.
	 */
	public void setStartRowNumber(int startRow) {
		this._startRowNumber = startRow;
	}

	private PreparedStatement prepareWhereStatement(Connection
			sas_JDBCConnection, String qrySelectFromWhere) throws Exception {
		log.debug("< prepareWhereStatement()");

		String strWhereVar = null;
		String strWhereVal = null;

		PreparedStatement ps = sas_JDBCConnection
			.prepareStatement(qrySelectFromWhere);

		VariableDef varDef = null;
		String formatName = null;
		Class valueClass = null;

		if (_whereVars != null && _whereVars.size() > 0) {

			int numSubstParams = getNumSubstituteParams();
			log.debug("numSubstParams is " + numSubstParams);
			int i = 0;
			// A mapping variable maintained in order to
			// use the fudge factor for equals conditions
			int whereVarIndex = 0; 

			// i counts JDBC placeholders and whereVarIndex counts where variables; they drift
			// apart because an "=" on a plain Double column binds three values and "is"/"is not"
			// binds none. The loop therefore stops on the placeholder total from
			// getNumSubstituteParams, which must agree with the clause getWhereQuery built.
			while (i < numSubstParams) {

				strWhereVar = (String) this._whereVars.get(whereVarIndex);
				log.debug("prepareStatement: strWhereVar is " + strWhereVar);
				log.debug("where val " + i + " is a "
						+ _whereVals.get(whereVarIndex).getClass().getName());

				// _whereVals is read at the same index as _whereVars, so it needs at least as many
				// entries.
				strWhereVal = (String) _whereVals.get(whereVarIndex);

				String whereOp = null;
				// The operators list is read without a null check here. It is non-null because
				// getWhereQuery fills it before this runs.
				if (whereVarIndex < _whereOperators.size())
					whereOp = (String) _whereOperators.get(whereVarIndex);

				varDef = getVariableDef(strWhereVar);
				formatName = varDef.getFormatName();
				valueClass = varDef.getValueClass();

				Object parsedObj = null;

				try {
					parsedObj = varDef.parseObject(strWhereVal.trim(),
							this._locale);
				} catch (ParseException pe) {
					log.info("prepareWhereStatement: ParseException parsing"
							+ " object " + strWhereVal + " for column "
							+ varDef + ": " + pe.getMessage());
					// A parse failure is rethrown unless the value is the literal text "null".
					// That value stands for an "is"/"is not" test and is carried on as a null
					// object.
					if (strWhereVal == null
							|| !"null".equals(strWhereVal)) {
						throw pe;
					} else {
						// Handle the case when where operator is either "is"
						// or "is not" with a null value
						parsedObj = null;
					}
				}

				log.debug("where var metadata: "
						+ "wvar = " + strWhereVar + ", wval = "
						+ strWhereVal + ", fn = " + formatName
						+ ", vc = " + valueClass);

				// With a null parsed value and any other operator, the placeholder is passed over
				// without being bound.
				if ("is".equals(whereOp) || "is not".equals(whereOp)) {
					// A null condition has no substitute param
				} else if (parsedObj == null) {
					// Substitute parameter is null, so increment
					// substitute param index for another substitute param
					i++;
				} else if (valueClass.getName().equals(Date.class.getName())) {
					log.debug("D where var is a java.sql.Date");
					java.util.Date date = (java.util.Date) parsedObj;
					Date sqlDate = null;
					if (date != null)
						sqlDate = new Date(date.getTime());
					log.debug("sqlDate = " + sqlDate);
					ps.setDate(i + 1, sqlDate);
					i++;
				} else if (valueClass.getName().equals(Integer.class.getName())) {
					log.debug("D where var is a java.lang.Integer");
					Object obj = parsedObj;
					log.debug("obj is a " + obj.getClass().getName() + " = "
							+ obj);
					log.debug("obj = " + obj.toString());
					Number integer = (Number) obj;
					ps.setInt(i + 1, integer.intValue());
					i++;
				} else if (valueClass.getName().equals(Long.class.getName())) {
					log.debug("D where var is a java.lang.Long");
					Number lng = (Number) parsedObj;
					log.debug("lng = " + lng.toString());
					ps.setLong(i + 1, lng.longValue());
					i++;
				} else if (valueClass.getName().equals(Double.class.getName())) {
					log.debug("D where var is a java.lang.Double");
					if (formatName.startsWith("NLDATE")) {
						log.debug("D format is NLDATE");
						java.util.Date date = (java.util.Date) parsedObj;
						Date sqlDate = null;
						if (date != null)
							sqlDate = new Date(date.getTime());
						log.debug("sqlDate = " + sqlDate);
						ps.setDate(i + 1, sqlDate);
						i++;
					} else {
						log.debug("D format is not NLDATE");
						Number dblVal = (Number) parsedObj;
						log.debug("dblVal string = " + dblVal.toString());
						log
								.debug("dblVal doubleValue = "
										+ dblVal.doubleValue());
						
						// The three values follow the clause order "( v = ? OR ( v > ? AND v < ? )
						// )". For a decimal width of 2 and a value of 3.5 they are 3.5, 3.49 and
						// 3.51.
						if ("=".equals(whereOp)) {
							double fudgeFactor = getFudgeFactor(varDef);
							ps.setDouble(i + 1, dblVal.doubleValue());
							ps.setDouble(i + 2, dblVal.doubleValue()
									- fudgeFactor);
							ps.setDouble(i + 3, dblVal.doubleValue()
									+ fudgeFactor);
							i += 3;
						} else {
							ps.setDouble(i + 1, dblVal.doubleValue());
							i++;
						}
					}
				} else if (valueClass.getName().equals(String.class.getName())) {
					log.debug("D where var is a java.lang.String");
					ps.setString(i + 1, strWhereVal);
					i++;
				}
				
				whereVarIndex++;

			}
			log.debug("> prepareWhereStatement()");
		}

		return ps;
	}

	private String prepareQueryForDatasetLabel() {
		log.debug("< prepareQueryForDatasetLabel()");

		String retVal = null;

		String strSelectClause = "SELECT memlabel";

		String strFromClause = " FROM Sashelp.VTable";

		// quotes are doubled so the names stay inside the string literals
		String strWhereClause = " WHERE libname = '"
				+ _libName.toUpperCase().replace("'", "''") + "'"
				+ " AND memname = '" + _dsName.toUpperCase().replace("'", "''") + "'";

		retVal = strSelectClause + strFromClause + strWhereClause;

		log.debug("dataset label query = " + retVal);

		log.debug("> prepareQueryForDatasetLabel()");
		return retVal;
	}

	/** true if the last query read all of the remaining rows */
	public boolean isCompleteDataPull() {
		return this._completeDataPull;
	}

	/**
	 * 
	 * @return the maximum number of rows to read based on the number of columns
	 *         and a max column-row product specified in the config file.
	 */
	private static int getMaxRowsReadFromQuery(int numColumns) {
		String maxCellStr = Config.get(
				"criskm.dataset.max.rows.times.columns");

		int product = Integer.valueOf(maxCellStr);

		// Integer division gives the row cap for one page. For example, a product of 100000 over 8
		// columns allows 12500 rows. numColumns must be positive, and the config key must hold an
		// integer or Integer.valueOf throws.
		return product / numColumns;
	}

	Vector[] executeWhereQuery(Connection conn) throws Exception {
		Vector[] results = executeWhereQuery(conn, this.getWhereQuery(), true,
				true);
		// -1 means no row count is known. A later countRows call sets it again.
		this._numRowsForQuery = -1; // mark just to be thorough
		return results;
	}

	/**
	 * does a query based on a filled in whereQuery
	 * 
	 * @return a 2-element array with the data rows as element 0 and a vector
	 *         of column names/labels as element 1
	 */
	private Vector[] executeWhereQuery(Connection conn, String query,
			boolean doSkipRows, boolean checkForMoreRows) throws Exception {
		Config
				.timeTick("< executeWhereQuery()", log);
		log.debug("Executing query on " + _libName + "." + _dsName);

		PreparedStatement ps = prepareWhereStatement(conn, query);

		ResultSet rs = ps.executeQuery();

		int numRows = 0;
		Vector data = new Vector();

		int colCount = rs.getMetaData().getColumnCount();
		int maxRows = getMaxRowsReadFromQuery(colCount);

		// startRowNumber is 1-based, so startRowNumber - 1 rows are skipped: 1 skips none and 21
		// skips 20. Rows skipped past the end simply make the read loop find nothing.
		if (doSkipRows) {
			log.debug("about to skip to row " + this._startRowNumber);
			for (int i = 1; i < this._startRowNumber; i++) {
				rs.next(); // skip the rows of previous pages
			}
		}

		// The row cap is tested first so that rs.next() is not called once the cap is reached. The
		// check below then tests the first unread row rather than skipping one.
		while (numRows < maxRows && rs.next()) {
			numRows++;
			Vector row = new Vector();

			for (int i = 1; i <= colCount; i++) {
				row.addElement(rs.getObject(i));
			}

			data.addElement(row);
		}

		// This consumes one more row purely to learn whether the page reached the end. Count
		// queries pass false and leave the flag unchanged.
		if (checkForMoreRows) {
			if (!rs.next()) {
				_completeDataPull = true;
			} else {
				_completeDataPull = false;
			}
		}

		Vector colNames = new Vector();
		String strLabel = null;
		for (int i = 1; i <= colCount; i++) {
			strLabel = rs.getMetaData().getColumnLabel(i);
			// A blank label falls back to the column name. In edit mode a label containing a space
			// also falls back to the name.
			if (strLabel == null || strLabel.trim().length() <= 0) {
				colNames.addElement(rs.getMetaData().getColumnName(i).trim());
			} else {
				if ((this._forEdit) && (strLabel.trim().indexOf(' ')) != -1) {
					colNames.addElement(rs.getMetaData().getColumnName(i).trim());
				} else {
					colNames.addElement(rs.getMetaData().getColumnLabel(i)
							.trim());
				}

			}
		}

		Vector[] toReturn = new Vector[2];
		toReturn[0] = data;
		toReturn[1] = colNames;

		rs.close();
		ps.close();
		ps = null;
		Config
				.timeTick("> executeWhereQuery()", log);
		return toReturn;
	}

	/* accessors */
	protected void setWhereVals(String[] vals) {
		// The array setters copy into a new list, while the List setters keep the caller's list
		// itself.
		if (vals == null) {
			_whereVals = null;
		} else {
			this._whereVals = new ArrayList();
			for (int i = 0; i < vals.length; i++) {
				log.debug("adding " + vals[i]);
				this._whereVals.add(vals[i]);
			}
		}
	}

	protected void setClassificationVars(String[] vars) {
		if (vars == null) {
			_classificationVars = null;
		} else {
			_classificationVars = new ArrayList();
			for (int i = 0; i < vars.length; i++) {
				_classificationVars.add(vars[i]);
			}
		}
	}

	protected void setAnalysisVars(String[] vars) {
		if (vars == null) {
			_analysisVars = null;
		} else {
			_analysisVars = new ArrayList();
			for (int i = 0; i < vars.length; i++) {
				_analysisVars.add(vars[i]);
			}
		}
	}

	protected void setWhereVars(String[] vars) {
		if (vars == null) {
			this._whereVars = null;
		} else {
			this._whereVars = new ArrayList();
			for (int i = 0; i < vars.length; i++) {
				log.debug("adding " + vars[i]);
				this._whereVars.add(vars[i]);
			}
		}
	}

	public void setWhereVars(List vars) {
		_whereVars = vars;
	}

	public void setWhereOperators(List ops) {
		_whereOperators = ops;
	}

	public void setWhereVals(List vals) {
		_whereVals = vals;
	}

	public void setAnalysisVars(List vars) {
		_analysisVars = vars;
	}

	public void setClassificationVars(List vars) {
		_classificationVars = vars;
	}

	/**
	 * should be called with a prepared where query and _whereVars set
	 * 
	 * @return the number of substitute question marks in the prepared where
	 *         query
	 */
	protected int getNumSubstituteParams() {
		log.debug("< getNumSubstituteParams()");

		int retVal = 0;

		VariableDef varDef = null;
		String strWhereVar = null;
		String formatName = null;
		Class valueClass = null;

		// check each var in the sequence of requried substitutions
		for (int i = 0; i < this._whereVars.size(); i++) {
			strWhereVar = (String) this._whereVars.get(i);
			varDef = this.getVariableDef(strWhereVar);
			String whereOp = null;
			if (_whereOperators != null && _whereOperators.size() > i) {
				whereOp = (String) _whereOperators.get(i);
			}

			// These counts must match getWhereQuery exactly: 3 for a fudgeable "=", 0 for "is"/"is
			// not" (written as " null " with no placeholder), and 1 for anything else.
			if (whereOp != null && this.isFudgeableOperation(varDef, whereOp)) {
				// will resubstitute the variable for greater than and less than
				// condition of minus and plus fudge factors
				// p = param, v = value, ff = fudge factor
				// "( " + "p=v" + " OR " (p>v-ff AND p<v+ff+ ") ) "
				retVal += 3;
			} else if ("is".equals(whereOp) || "is not".equals(whereOp)) {
				// a null condition has no substitution
			} else {
				// just add the one substitution;
				retVal += 1;
			}
		}

		log.debug("num substitute params = " + retVal);

		log.debug("> getNumSubstituteParams()");
		return retVal;
	}

	/*
	 * returns a predicate for whether a column is 
	 * suitably fudged given its variable definition
	 * and an operator to test against (e.g., =)
	 */
	private boolean isFudgeableOperation(VariableDef varDef,
			String whereOperator) {
		Class valueClass = varDef.getValueClass();
		String formatName = varDef.getFormatName();

		// no fudging for dates
		if (formatName != null && formatName.startsWith("NLDATE")) {
			return false;
		}

		// both for doubles, and only for =
		return valueClass.getName().equals(Double.class.getName()) && 
		(whereOperator == null || whereOperator.equals("="));
	}

	/**
	 * get fudging factor for double to construct a range for where search
	 */
	protected double getFudgeFactor(VariableDef varDef) {
		log.debug("< getFudgeFactor()");
		double retVal = 0.0;

		int decWidth = varDef.getDecimalWidth();

		// Gives 10 to the power of minus the decimal width. A width of 2 gives 0.01, and a width
		// of 0 gives 1.0.
		retVal = Math.pow(10.0, decWidth * -1);

		log.debug("fudge factor = " + retVal);
		log.debug("> getFudgeFactor()");
		return retVal;
	}

	public void dump() throws Exception {
		log.debug("< dump()");

		String heading = "";
		for (int i = 0; i < this._dsVars.length; i++) {
			heading += (this._dsVars[i] + ", ");
		}
		heading += "\n";
		log.debug(heading);

		VariableDef varDef = null;
		String formatName = null;
		Class valueClass = null;
		Object parsedObj = null;
		String whereVar = null;

		for (int i = 0; i < this._whereVars.size(); i++) {
			whereVar = (String) this._whereVars.get(i);
			varDef = this.getVariableDef(whereVar);
			formatName = varDef.getFormatName();
			valueClass = varDef.getValueClass();
			parsedObj = varDef.parseObject(whereVar, this._locale);

			log.debug("where var metadata: wv = " + whereVar + ", fn = "
					+ formatName + ", vc = " + valueClass + ", ps = "
					+ parsedObj);
		}

		log.debug("> dump()");
	}

	public List getWhereVars() {
		return this._whereVars;
	}

	public List getWhereOperators() {
		return this._whereOperators;
	}

	public List getWhereValues() {
		return this._whereVals;
	}

	public List getClassVars() {
		return this._classificationVars;
	}

	public List getAnalysisVars() {
		return this._analysisVars;
	}

}
