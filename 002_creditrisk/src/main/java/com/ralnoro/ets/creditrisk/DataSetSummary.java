package com.ralnoro.ets.creditrisk;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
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

/**
 * Holds column metadata about a DataSet. Supports WHERE
 * query execution on the DataSet.
 */
public class DataSetSummary implements Serializable {
  private VariableDef[] _dsVars;

  private String _libName, _dsName, _dsLabel;

  // following lists are for storing the vars
  // contains String vars
  private List _classificationVars, _analysisVars;

  // where query vars and vals -
  // _whereVars index must be coordinated with _whereVals index
  private List _whereVars;

  /**
   * One operator per entry in _whereVars, at the same index; "is" and "is not" take no value.
   */
  private List _whereOperators;

  // contains String vals for where query vars
  private List _whereVals;

  private Locale _locale;

  // this is set to either false or true - default is false
  private boolean _forEdit = false;

  /**
   * True when the last data fetch reached the end of the result within the row limit.
   */
  private boolean _completeDataPull = false;

  private boolean _doDistinct = false;

  // default is false - if true, get all the columns out of
  // the dataset
  private boolean _selectAllColumns = false;

  // keeps track of the number of rows AFTER a WHERE query
  private int _numRowsForQuery = -1;

  // keeps track of where to start reading rows in a WHERE query
  private int _startRowNumber = 1;

  static Logger log = Logger.getLogger(DataSetSummary.class);

  /**
   * Create a Summary of a dataset.
   *
   * @param classificationVars
   *          Columns of type String.
   * @param analysisVars
   *          Columns of type Number.
   */
  public DataSetSummary(String libName, String dsName, List classificationVars,
      List analysisVars, boolean forEdit, Connection conn) throws Exception {
    log.debug("com.ralnoro.ets.creditrisk.DataSetSummary.DataSetSummary()...START");

    // A null or blank library name defaults to WORK, so _libName is never null after construction.
    if (libName == null || libName.trim().length() == 0) {
      this._libName = "WORK";
    } else {
      this._libName = libName;
    }
    this._dsName = dsName;
    this._classificationVars = classificationVars;
    this._analysisVars = analysisVars;
    this._forEdit = forEdit;

    // init runs last because the label and metadata queries need _libName and _dsName already set.
    this.init(conn);
  }

  /**
   * Aquire a Map of where query operators based on the selected Locale.
   *
   * @param loc
   * @return Map of operators.
   */
  public static Map getWhereOperators(Locale loc) {
    ResourceBundle rb = Config.getRB(loc);

    // A TreeMap keeps the operators in natural string order: "<", "<=", "<>", "=", ">", ">=",
    // "CONTAINS", "LIKE", "NOT CONTAINS", "NOT LIKE". "is" and "is not" are accepted when building
    // queries but are not offered here.
    Map map = new TreeMap();
    map.put("=", rb.getString("wherequery.operator.equal.txt"));
    map.put("<>", rb.getString("wherequery.operator.not.equal.txt"));
    map.put(">", rb.getString("wherequery.operator.greater.than.txt"));
    map.put("<", rb.getString("wherequery.operator.less.than.txt"));
    map.put(">=", rb.getString("wherequery.operator.greater.than.or.equal.txt"));
    map.put("<=", rb.getString("wherequery.operator.less.than.or.equal.txt"));
    map.put("LIKE", rb.getString("wherequery.operator.like.txt"));
    map.put("NOT LIKE", rb.getString("wherequery.operator.not.like.txt"));
    map.put("CONTAINS", rb.getString("wherequery.operator.contains.txt"));
    map.put("NOT CONTAINS", rb.getString("wherequery.operator.not.contains.txt"));
    return map;
  }

  /**
   * Determines whether the given where operator requires character data.
   *
   * @param whereOperator
   * @return boolean
   */
  public static boolean isCharacterDataRequired(String whereOperator) {
    // Case-sensitive substring test, so "NOT LIKE" and "NOT CONTAINS" also return true. A null
    // operator throws NullPointerException.
    if ((whereOperator.indexOf("LIKE")) > -1
        || (whereOperator.indexOf("CONTAINS")) > -1) {
      return true;
    }
    return false;
  }

  /**
   * Determines whether column <code>columnName</code> contains character data.
   */
  public boolean isCharacterData(String columnName) {
    // The column must exist: an unknown name makes getVariableDef return null, and the next line
    // then fails.
    VariableDef varDef = getVariableDef(columnName);
    Class valueClass = varDef.getValueClass();

    if (valueClass.getName().equals(String.class.getName())) {
      return true;
    }

    return false;
  }

  /**
   * @param sas_JDBCConnection
   * @param libname
   * @return Map of dataset name to dataset label
   * @throws Exception
   */
  public static Map getDatasetLabelsInLib(Connection sas_JDBCConnection,
      String libname) throws Exception {

    Map nameLabelMap = new HashMap();

    String displayLabels = "true";
    if (!(Boolean.valueOf(displayLabels).booleanValue())) {
      return nameLabelMap;
    }

    String query1 = "SELECT memname, memlabel FROM Sashelp.VTable WHERE libname=?";
    PreparedStatement statement = sas_JDBCConnection.prepareStatement(query1);
    statement.setString(1, libname);

    ResultSet rs1 = statement.executeQuery();
    // Execute query and put name=label into map.
    while (rs1.next()) {
      // Keys are trimmed and upper-cased, so names differing only in case or padding collapse to
      // one entry, the last one read. A null label is stored as null.
      String dsName = rs1.getString("memname").trim().toUpperCase();
      String dsLabel = rs1.getString("memlabel");
      if (dsLabel != null) {
        dsLabel = dsLabel.trim();
      }
      log.debug("libname " + libname + ": dataset name=" + dsName + ", label="
          + dsLabel);

      nameLabelMap.put(dsName, dsLabel);
    }

    rs1.close();
    statement.close();

    log.debug("Dataset label query for libname " + libname + " returned "
        + nameLabelMap.keySet().size() + " rows.");
    return nameLabelMap;
  }

  /**
   * Performs dataset initialization - queries SAS for metadata.
   *
   * @throws Exception
   */
  private void init(Connection sas_JDBCConnection) throws Exception {
    log.debug("DataSetSummary.init(sas_JDBCConnection)..START");

    // *************** DATASET LABEL QUERY
    // ***************
    String query1 = prepareQueryForDatasetLabel();
    log.debug("DataSetSummary.init(sas_JDBCConnection)..query1=" + query1);

    PreparedStatement statement = null;
    ResultSet rs1 = null;
    try {
      statement = sas_JDBCConnection.prepareStatement(query1);
      // Names are upper-cased before binding because the dictionary table holds library and member
      // names in upper case.
      statement.setString(1, _libName.toUpperCase());
      statement.setString(2, _dsName.toUpperCase());

      rs1 = statement.executeQuery();
      log.debug("DataSetSummary.init(sas_JDBCConnection)..rs1=" + rs1);
      // If several rows match, the last label read wins.
      while (rs1.next()) {
        _dsLabel = rs1.getString(1);
        log.debug("DataSetSummary.init(sas_JDBCConnection)..dataset label = "
            + _dsLabel);
      }
    } catch (Exception e1) {
      log.error("DataSetSummary.init(sas_JDBCConnection)..query1=" + query1);
      log.error("DataSetSummary.init(sas_JDBCConnection).."
          + e1.getMessage());
    } finally {
      if (rs1 != null)
        rs1.close();
      if (statement != null)
        statement.close();
    }
    log.debug("DataSetSummary.init(sas_JDBCConnection).._dsLabel=" + _dsLabel);

    // *************** METADATA QUERY
    // ***************
    String query = getNoWhereQuery();

    PreparedStatement ps = null;
    ResultSet rs = null;
    ResultSetMetaData rsmd = null;

    try {
      ps = sas_JDBCConnection.prepareStatement(query);

      rs = ps.executeQuery();
      log.debug("DataSetSummary.init(sas_JDBCConnection)..rs=" + rs);

      rsmd = rs.getMetaData();
      int colCount = rsmd.getColumnCount();

      VariableDef[] dsVars = new VariableDef[colCount];
      VariableDef variableDef = null;
      String name = null, label = null, strFormat = null, strColClass = null;

      for (int i = 1; i <= colCount; i++) {
        name = rsmd.getColumnName(i);
        if (name != null)
          name = name.trim();

        label = rsmd.getColumnLabel(i);
        if (label != null)
          label = label.trim();

        strFormat = rsmd.getColumnTypeName(i);

        strColClass = rsmd.getColumnClassName(i);

        int sqlType = rsmd.getColumnType(i);

        variableDef = new VariableDef(name, label);
        variableDef.setFormatName(strFormat);
        variableDef.setValueClassName(strColClass);
        variableDef.setSQLType(sqlType);

        // JDBC metadata columns are one-based while _dsVars is zero-based.
        dsVars[i - 1] = variableDef;
      }
      _dsVars = dsVars;
    } catch (SQLException e) {
      log.error("DataSetSummary.init(sas_JDBCConnection)..query=" + query);
      log.error("=============SQLException===========DataSetSummary.init(sas_JDBCConnection).."
          + e.getMessage());
      throw new Exception(e);
    } finally {
      if (rs != null)
        rs.close();
      if (ps != null)
        ps.close();
    }
    log.debug("com.ralnoro.ets.creditrisk.DataSetSummary.init()...END");
  }

  /**
   * Form a query string using all variables and no WHERE clause.
   *
   * @return String
   */
  private String getNoWhereQuery() {
    String retVal = null;
    String strSelectClause = "SELECT ";
    String strSelectVar = null;

    strSelectClause = "SELECT *";

    String strFromClause = null;
    if (_libName != null) {
      strFromClause = " FROM " + _libName + "." + _dsName;
    } else {
      strFromClause = " FROM " + _dsName;
    }

    retVal = strSelectClause + strFromClause;
    log
        .debug("com.ralnoro.ets.creditrisk.DataSetSummary.getNoWhereQuery()...END with NoWhere query as "
            + retVal);
    return retVal;
  }

  /** @return The name of this DataSet. */
  public String getDSName() {
    return _dsName;
  }

  /**
   * @return The dataset label (null if no label is available).
   */
  public String getDSLabel() {
    return _dsLabel;
  }

  /**
   * @return Column metadata for this DataSet (e.g. name, format, etc.).
   */
  public VariableDef[] getColumnMetadata() {
    return _dsVars;
  }

  /**
   * Searches the list of variable defs for a match for <code>aName</code>.
   *
   * @param aName
   *          Name of DS column to search for.
   * @return Match if found, else null.
   */
  public VariableDef getVariableDef(String aName) {
    VariableDef match = null;
    for (int i = 0; i < _dsVars.length; i++) {
      String varName = _dsVars[i].getName();
      // Matching ignores case and the first match wins. On a miss every known column is logged
      // before null is returned.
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
    return (match);
  }

  /**
   * Zero-based index into the column metadata. An out-of-range index is logged and the exception
   * rethrown.
   */
  VariableDef getVariableDef(int col) {
    VariableDef match = null;
    try {
      // The ArrayIndexOutOfBoundsException from the array access is a subclass of
      // IndexOutOfBoundsException, so the catch below sees it.
      match = _dsVars[col];
    } catch (IndexOutOfBoundsException e) {
      log.error("column out of bounds: " + col, e);
      throw e;
    }
    return (match);
  }

  /**
   * The DataSet fetched will contain distinct rows only. This is set as a flag
   * in any query generated. <b>Do not use this method if you want to combine
   * multiple DataSets into one for analysis</b> <i>(there will be no
   * relationship between rows if this flag it TRUE)</i>.
   *
   * @param doDistinct
   */
  void setDistinctRowsOnly(boolean doDistinct) {
    _doDistinct = doDistinct;
  }

  /**
   * True if user wants all the columns in the underlying data set to be
   * returned in the query.
   *
   * @return
   */
  public boolean isForceSelectAllColumns() {
    return _selectAllColumns;
  }

  /**
   * True if user wants all the columns in the underlying data set to be
   * returned in the query.
   *
   * @param forceSelectAll
   */
  public void setForceSelectAllColumns(boolean forceSelectAll) {
    _selectAllColumns = forceSelectAll;
  }

  /**
   * Form a query string using the WHERE variables associated with this
   * DataSetSummary - USE PREPARED STATEMENTS.
   *
   * @return String
   */
  protected String getWhereQuery() {
    return getWhereQuery(false, this._doDistinct);
  }

  /**
   * Form a query string using the WHERE variables associated with this
   * DataSetSummary. USE PREPARED STATEMENTS.
   *
   * @param doCount
   *          if true, perform a SELECT count(x), otherwise, do SELECT x
   * @param doDistinct
   *          true to do a count distinct
   */
  private String getWhereQuery(boolean doCount, boolean doDistinct) {
    log.debug("< getWhereQuery()");

    String strSelectClause = null;
    String strSelectVar = null;

    String qrySelectFromWhere = null;

    // gets the classification and analysis column info
    int totalSize = this._classificationVars.size()
        + this._analysisVars.size();
    ArrayList varList = new ArrayList(totalSize);
    varList.addAll(this._classificationVars);
    varList.addAll(this._analysisVars);

    if (_selectAllColumns == false && varList != null && varList.size() > 0) {
      strSelectClause = "SELECT ";

      if (doCount) {
        strSelectClause += "COUNT(";
      }

      if (doDistinct) {
        strSelectClause += "DISTINCT ";
      }

      for (int i = 0; i < varList.size(); i++) {
        if (i > 0)
          strSelectClause += ", ";

        strSelectVar = (String) varList.get(i);

        strSelectClause += strSelectVar;
      }

      if (doCount) {
        strSelectClause = strSelectClause + ")";
      }
    } else {
      strSelectClause = "SELECT ";

      if (doCount) {
        strSelectClause += "COUNT(";
      }

      strSelectClause += "*";

      if (doCount) {
        strSelectClause += ")";
      }
    }
    varList = null;

    String strFromClause = null;
    if (_libName != null) {
      strFromClause = " FROM " + _libName + "." + _dsName;
    } else {
      strFromClause = " FROM " + _dsName;
    }

    String strWhereClause = "";
    if (_whereVars != null && _whereVars.size() > 0) {
      strWhereClause = " WHERE ";

      String strWhereVar = null;
      String strWhereOp = null;

      VariableDef varDef = null;
      String formatName = null;
      Class valueClass = null;

      // missing operators: default every where var to "="
      if (_whereOperators == null || _whereOperators.size() < _whereVars.size()) {
        this._whereOperators = new ArrayList();
        for (int j = 0; j < _whereVars.size(); j++) {
          this._whereOperators.add("=");
        }
      }

      for (int i = 0; i < _whereVars.size(); i++) {
        if (i > 0) {
          strWhereClause = strWhereClause + " AND ";
        }
        strWhereVar = (String) _whereVars.get(i);
        if (_whereOperators != null && _whereOperators.size() > i
            && (strWhereOp = (String) _whereOperators.get(i)) != null) {

          log.debug("Setting where operator " + strWhereOp +
              " for " + strWhereVar);
          varDef = getVariableDef(strWhereVar);

          // match either the exact value or a value within the fudge factor
          if (isFudgeableOperation(varDef, strWhereOp)) {
            strWhereClause = strWhereClause + "( " + strWhereVar + " = ? OR ";

            strWhereClause = strWhereClause + "( " + strWhereVar
                + "> ? AND " + strWhereVar + " < ? ) )";
          } else {
            strWhereClause += strWhereVar + " ";
            strWhereClause += (String) _whereOperators.get(i);
            // Null tests write a literal "null" and no placeholder. getNumSubstituteParams and
            // prepareWhereStatement skip these operators so parameter positions stay aligned.
            if ("is".equals(_whereOperators.get(i))
                || "is not".equals(_whereOperators.get(i))) {
              strWhereClause += " null ";
            } else {
              strWhereClause += " ? ";
            }
          }
        } else {
          log
              .info("Missing where operator for " + strWhereVar
                  + " - defaulting to '='");

          strWhereClause = strWhereClause + strWhereVar + " ";

          strWhereClause = strWhereClause + "=";
          strWhereClause = strWhereClause + " ? ";
        }
      }
    }

    qrySelectFromWhere = strSelectClause + strFromClause + strWhereClause;

    log.debug("full where query = " + qrySelectFromWhere);
    log.debug("> getWhereQuery()");
    return qrySelectFromWhere;
  }

  protected void setLocale(Locale locale) {
    this._locale = locale;
  }

  /**
   * Count the number of rows that match the WHERE query.
   *
   * @throws Exception
   */
  public void countRows(Connection sas_JDBCConnection) throws Exception {
    // Builds SELECT COUNT(...), or COUNT(DISTINCT ...) when distinct rows are on. The count is
    // read from the first cell of the first data row. No rows are skipped and the completeness
    // flag is left alone.
    String queryStr = getWhereQuery(true, this._doDistinct);

    Vector[] results = executeWhereQuery(sas_JDBCConnection, queryStr, false,
        false);

    if (results != null && results.length > 0) {
      Vector result = results[0];
      Object obj = ((Vector) result.elementAt(0)).elementAt(0);
      if (obj == null) {
        log.error("Object returned from count query was null.");
      } else if (!(obj instanceof Number)) {
        log.error("Object returned from count query was not a Number - "
            + "it was a " + obj.getClass().getName() + " equal to " + obj);
      }

      Number count = (Number) obj;
      this._numRowsForQuery = count.intValue();
    } else {
      this._numRowsForQuery = 0;
    }
  }

  /**
   * Returns the number of rows returned from the query; may be -1 if a query
   * has not yet been executed.
   *
   * @return
   */
  public int getRowCountForQuery() {
    return this._numRowsForQuery;
  }

  public int getStartRowNumber() {
    return this._startRowNumber;
  }

  public void setStartRowNumber(int startRow) {
    this._startRowNumber = startRow;
  }

  /**
   * Prepare a SQL 'WHERE' statement.
   *
   * @param sas_JDBCConnection
   * @param qrySelectFromWhere
   * @return A Prepared Statement
   * @throws Exception
   */
  private PreparedStatement prepareWhereStatement(
      Connection sas_JDBCConnection, String qrySelectFromWhere)
      throws Exception {
    log
        .debug("com.ralnoro.ets.creditrisk.DataSetSummary.prepareWhereStatement()...START with _whereVars="
            + _whereVars
            + " , _whereVars="
            + _whereVars
            + " , qrySelectFromWhere=" + qrySelectFromWhere);

    String strWhereVar = null;
    String strWhereVal = null;
    PreparedStatement ps = null;

    try {
      ps = sas_JDBCConnection.prepareStatement(qrySelectFromWhere);
    } catch (SQLException e) {
      log
          .error("DataSetSummary.prepareWhereStatement(sas_JDBCConnection, qrySelectFromWhere)..qrySelectFromWhere="
              + qrySelectFromWhere);
      log
          .error("DataSetSummary.prepareWhereStatement(sas_JDBCConnection, qrySelectFromWhere).."
              + e.getMessage());
      throw e;
    }

    // determine types of columns, etc
    VariableDef varDef = null;
    String formatName = null;
    Class valueClass = null;
    if (_whereVars != null && _whereVars.size() > 0) {
      int numSubstParams = getNumSubstituteParams();
      log.debug("numSubstParams is " + numSubstParams);

      // i counts bound JDBC parameters and whereVarIndex counts where vars, so they drift apart: a
      // fudged "=" on a Double binds three parameters and "is"/"is not" binds none. The loop stops
      // when i reaches getNumSubstituteParams(), so that count, this loop and the placeholders
      // written by getWhereQuery must stay in step. Example: x (Double, "="), y (String, "LIKE")
      // gives parameters 1-3 for x and 4 for y.
      for (int i = 0, whereVarIndex = 0; i < numSubstParams; whereVarIndex++) {
        strWhereVar = (String) _whereVars.get(whereVarIndex);
        log
            .debug("DataSetSummary.prepareWhereStatement()...: strWhereVar is "
                + strWhereVar);
        log.debug("DataSetSummary.prepareWhereStatement()...where val " + i
            + " is a " + _whereVals.get(whereVarIndex).getClass().getName());

        strWhereVal = (String) _whereVals.get(whereVarIndex);

        String whereOp = null;
        if (whereVarIndex < this._whereOperators.size()) {
          whereOp = (String) this._whereOperators.get(whereVarIndex);
        }
        // The for-update still advances whereVarIndex, and i stays put because no parameter exists
        // for a null test.
        if ("is".equals(whereOp) || "is not".equals(whereOp)) {
          // null tests have no substitution parameter
          continue;
        }

        varDef = getVariableDef(strWhereVar);
        formatName = varDef.getFormatName();
        valueClass = varDef.getValueClass();

        // parse the value for numerical data, etc
        Object parsedObj = null;
        try {
          parsedObj = varDef.parseObject(strWhereVal.trim(), _locale);
        } catch (ParseException pe) {
          // a literal "null" value is accepted as a missing value
          log.info("prepareWhereStatement: ParseException parsing object "
              + strWhereVal + " for column " + varDef + ": "
              + pe.getMessage());
          // Only the exact lower-case text "null" is accepted when parsing fails; any other
          // unparsable value rethrows the ParseException.
          if (strWhereVal != null && "null".equals(strWhereVal)) {
            parsedObj = null;
          } else {
            throw pe;
          }
        }

        log
            .debug("DataSetSummary.prepareWhereStatement()...where var metadata: wvar = "
                + strWhereVar
                + ", wval = "
                + strWhereVal
                + ", fn = "
                + formatName + ", vc = " + valueClass);

        if (parsedObj == null) {
          // we are missing a parsedObj for this value, so don't set the
          // substitution parameter
          i += 1;
        } else if (valueClass.getName().equals(java.sql.Date.class.getName())) {
          log.debug("D where var is a java.sql.Date");
          // For a java.sql.Date column, parseObject is expected to yield a java.util.Date. It is
          // rewrapped as java.sql.Date for setDate.
          java.util.Date date = (java.util.Date) parsedObj;
          java.sql.Date sqlDate = null;
          if (date != null) {
            sqlDate = new java.sql.Date(date.getTime());
          }
          log.debug("sqlDate = " + sqlDate);
          ps.setDate(i + 1, sqlDate);

          i += 1;
        } else if (valueClass.getName()
            .equals(java.lang.Integer.class.getName())) {
          log.debug("D where var is a java.lang.Integer");
          Object obj = parsedObj;
          log.debug("obj is a " + obj.getClass().getName() + " = " + obj);
          log.debug("obj = " + obj.toString());

          Number integer = (Number) obj;
          ps.setInt(i + 1, integer.intValue());

          i += 1;
        } else if (valueClass.getName().equals(java.lang.Long.class.getName())) {
          log.debug("D where var is a java.lang.Long");
          Number lng = (Number) parsedObj;
          log.debug("lng = " + lng.toString());
          ps.setLong(i + 1, lng.longValue());

          i += 1;
        } else if (valueClass.getName()
            .equals(java.lang.Double.class.getName())) {
          log.debug("D where var is a java.lang.Double");
          if (formatName.startsWith("NLDATE")) {
            log.debug("D format is NLDATE");

            // Double columns with an NLDATE format hold dates, so the parsed value is cast to
            // java.util.Date and bound with setDate rather than setDouble.
            java.util.Date date = (java.util.Date) parsedObj;
            java.sql.Date sqlDate = null;

            if (date != null) {
              sqlDate = new java.sql.Date(date.getTime());
            }
            log.debug("sqlDate = " + sqlDate);
            ps.setDate(i + 1, sqlDate);

            i += 1;
          } else {
            log.debug("D format is not NLDATE");
            Number dblVal = (Number) parsedObj;
            log.debug("dblVal string = " + dblVal.toString());
            log.debug("dblVal doubleValue = " + dblVal.doubleValue());

            // where the operator is the simple "="
            if (((String) this._whereOperators.get(whereVarIndex))
                .equals("=")) {
              double fudgeFactor = getFudgeFactor(varDef);

              ps.setDouble(i + 1, dblVal.doubleValue());

              ps.setDouble(i + 2, dblVal.doubleValue() - fudgeFactor);
              ps.setDouble(i + 3, dblVal.doubleValue() + fudgeFactor);
              i += 3;
            } else {
              ps.setDouble(i + 1, dblVal.doubleValue());

              i += 1;
            }
          }
        } else if (valueClass.getName().equals(String.class.getName())) {
          log.debug("D where var is a java.lang.String");
          // Binds the original text, not the trimmed value used for parsing, so surrounding spaces
          // reach the query.
          ps.setString(i + 1, strWhereVal);

          i += 1;
        }
      }

      log
          .debug("DataSetSummary.prepareWhereStatement()...prepareWhereStatement()");
    } else {
      log
          .error("--------DataSetSummary.prepareWhereStatement(sas_JDBCConnection, qrySelectFromWhere).._whereVars is null--------------");
    }

    log
        .debug("DataSetSummary.prepareWhereStatement(sas_JDBCConnection, qrySelectFromWhere)..ps="
            + ps);

    return ps;
  }

  /**
   * Prepare the query for fetching the label of this dataset. The library
   * and dataset names are bound as parameters.
   *
   * @return dataSetLabelQuery
   */
  private String prepareQueryForDatasetLabel() {

    log
        .debug("com.ralnoro.ets.creditrisk.DataSetSummary.prepareQueryForDatasetLabel()...START");

    String dataSetLabelQuery = null;
    dataSetLabelQuery = "SELECT memlabel FROM Sashelp.VTable WHERE libname = ? AND memname = ?";

    log.debug("dataset label query = " + dataSetLabelQuery);

    log
        .debug("com.ralnoro.ets.creditrisk.DataSetSummary.prepareQueryForDatasetLabel()...END");
    return dataSetLabelQuery;
  }

  public boolean isCompleteDataPull() {
    return this._completeDataPull;
  }

  /**
   * Limits the number of rows read from a query, scaled by the number of
   * columns.
   *
   * @param numColumns
   * @return maxRows to read from a query
   */
  private static int getMaxRowsReadFromQuery(int numColumns) {
    int product = 50000;
    // Caps the cells read per query at 50000. Example: 8 columns gives 6250 rows and 3 columns
    // gives 16666 (integer division). numColumns must be positive; 0 throws ArithmeticException.
    return product / numColumns;
  }

  /**
   * Execute the current where query associated with this DataSetSummary.
   *
   * @return Data (Vector of Vector of Object) and metadata (Vector of
   *         variable names).
   */
  Vector[] executeWhereQuery(Connection conn) throws Exception {
    log
        .debug("com.ralnoro.ets.creditrisk.DataSetSummary.executeWhereQuery()...START");

    Vector[] results = executeWhereQuery(conn, getWhereQuery(), true, true);

    // reset the count - it will have to be recalculated
    this._numRowsForQuery = -1;

    log
        .debug("com.ralnoro.ets.creditrisk.DataSetSummary.executeWhereQuery()...END results="
            + results);

    return results;
  }

  /**
   * Execute a query, based from the libname and dsname in the current
   * DataSetSummary with given <code>where</code> parameters.
   *
   * @param query
   * @param doSkipRows - if true, skip over a certain number of rows so that we can jump to any number
   * @param checkForMoreRows - check for more rows after reading the requested nuber of rows
   * @return Data (Vector of Vector of Object) and metadata (Vector of
   *         variable names).
   */
  private Vector[] executeWhereQuery(Connection conn, String query,
      boolean doSkipRows, boolean checkForMoreRows) throws Exception {
    log
        .debug("DataSetSummary.executeWhereQuery()...START Executing query on "
            + _libName + "." + _dsName);
    log
        .debug("DataSetSummary.executeWhereQuery(conn, query, doSkipRows, checkForMoreRows)..query="
            + query);

    PreparedStatement ps = null;
    ResultSet rs = null;

    Vector toReturn[] = null;

    try {
      ps = prepareWhereStatement(conn, query);

      rs = ps.executeQuery();

      int numRows = 0;
      Vector data = new Vector();
      int colCount = rs.getMetaData().getColumnCount();
      int maxRows = getMaxRowsReadFromQuery(colCount);

      if (doSkipRows) {
        // skip rows - _startRowNumber is one based
        log.debug("about to skip to row " + this._startRowNumber);
        // _startRowNumber is one-based: 1 skips nothing, 11 skips the first 10 rows. The return
        // value of next() is ignored, so skipping past the end just yields no data.
        for (int i = 1; i < this._startRowNumber; i++) {
          rs.next();
        }
      }

      // get data first
      while (rs.next() && numRows < maxRows) {
        numRows++;

        Vector row = new Vector();

        for (int i = 1; i <= colCount; i++) {
          row.addElement(rs.getObject(i));
        }

        data.addElement(row);
      }

      if (checkForMoreRows) {
        // _completeDataPull changes only when checkForMoreRows is true. countRows passes false, so
        // counting leaves it as the last fetch set it.
        if (rs.isAfterLast())
          this._completeDataPull = true;
        else
          this._completeDataPull = false;
      }

      // now build up metadata
      Vector colNames = new Vector();

      String strLabel = null;

      for (int i = 1; i <= colCount; i++) {
        strLabel = rs.getMetaData().getColumnLabel(i);
        if (strLabel == null || strLabel.trim().length() <= 0) {
          colNames.addElement(rs.getMetaData().getColumnName(i).trim());
        } else if (_forEdit && strLabel.trim().indexOf(' ') != -1) {
          colNames.addElement(rs.getMetaData().getColumnName(i).trim());
        } else {
          colNames.addElement(rs.getMetaData().getColumnLabel(i).trim());
        }
      }

      toReturn = new Vector[2];
      toReturn[0] = data;
      toReturn[1] = colNames;
    } catch (Exception e) {
      log
          .error("DataSetSummary.executeWhereQuery(conn, query, doSkipRows, checkForMoreRows)..");
      log
          .error("DataSetSummary.executeWhereQuery(conn, query, doSkipRows, checkForMoreRows).."
              + e.getMessage());
      throw e;
    } finally {
      if (rs != null)
        rs.close();
      if (ps != null)
        ps.close();
    }

    log
        .debug("com.ralnoro.ets.creditrisk.DataSetSummary.executeWhereQuery()...END toReturn="
            + toReturn);
    return toReturn;
  }

  /**
   * The array is copied into a new list, unlike the List setter below, which keeps the caller's
   * list itself.
   */
  protected void setWhereVals(String[] vals) {
    if (vals == null) {
      this._whereVals = null;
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
      this._classificationVars = null;
    } else {
      this._classificationVars = new ArrayList();
      for (int i = 0; i < vars.length; i++) {
        this._classificationVars.add(vars[i]);
      }
    }
  }

  protected void setAnalysisVars(String[] vars) {
    if (vars == null) {
      this._analysisVars = null;
    } else {
      this._analysisVars = new ArrayList();
      for (int i = 0; i < vars.length; i++) {
        this._analysisVars.add(vars[i]);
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

  /**
   * The caller's list is kept, not copied, so later changes to it are seen here.
   */
  public void setWhereVars(List vars) {
    this._whereVars = vars;
  }

  public void setWhereOperators(List ops) {
    this._whereOperators = ops;
  }

  public void setWhereVals(List vals) {
    this._whereVals = vals;
  }

  public void setAnalysisVars(List vars) {
    this._analysisVars = vars;
  }

  public void setClassificationVars(List vars) {
    this._classificationVars = vars;
  }

  /**
   * This number gets used for two things:
   * 1.) to determine whether to set the fudge factor (triples the number
   * of entries)
   * 2.) to set the values for all the prepared statements.
   *
   * @return the # of distinct whereVar = whereVal pairs parsed into types.
   */
  protected int getNumSubstituteParams() {
    log.debug("< getNumSubstituteParams()");
    int retVal = 0;

    VariableDef varDef = null;
    String strWhereVar = null;
    String formatName = null;
    Class valueClass = null;
    for (int i = 0; i < this._whereVars.size(); i++) {
      strWhereVar = (String) this._whereVars.get(i);
      varDef = getVariableDef(strWhereVar);

      String whereOp = null;
      if (this._whereOperators != null && this._whereOperators.size() > i)
        whereOp = (String) this._whereOperators.get(i);

      // Example: x (Double, "="), y (String, "LIKE"), z ("is") gives 3 + 1 + 0 = 4. Every where
      // var must name an existing column, or getVariableDef returns null and the next call fails.
      if ("is".equals(whereOp) || "is not".equals(whereOp)) {
        // null tests have no substitution parameter
      } else if (isFudgeableOperation(varDef, whereOp)) {
        retVal += 3;
      } else {
        retVal += 1;
      }
    }

    log.debug("num substitute params = " + retVal);
    log.debug("> getNumSubstituteParams()");
    return retVal;
  }

  private boolean isFudgeableOperation(VariableDef varDef, String whereOperator) {
    Class valueClass = varDef.getValueClass();
    String formatName = varDef.getFormatName();

    // NLDATE-formatted Doubles are bound as dates in prepareWhereStatement, so they never get a
    // tolerance range.
    if (formatName != null && formatName.startsWith("NLDATE")) {
      return false;
    }

    // A null operator counts as "=", so a Double var with no operator is counted as three
    // parameters.
    return valueClass.getName().equals(Double.class.getName())
        && (whereOperator == null || whereOperator.equals("="));
  }

  /**
   * @param varDef
   * @return fudge factor
   */
  protected double getFudgeFactor(VariableDef varDef) {
    log.debug("< getFudgeFactor()");
    double retVal = 0;

    int decWidth = varDef.getDecimalWidth();

    // Tolerance is one unit in the last decimal place. Example: decimal width 2 gives 0.01, so
    // 3.14 matches 3.14 exactly or any value with 3.13 < x < 3.15. Both bounds are exclusive. A
    // width of 0 gives 1.0.
    retVal = Math.pow(10, decWidth * -1);

    log.debug("fudge factor = " + retVal);
    log.debug("> getFudgeFactor()");
    return retVal;
  }

  /**
   * Dumps metadata information about this dataset.
   */
  public void dump() throws Exception {
    log.debug("< dump()");
    String heading = "";
    for (int i = 0; i < _dsVars.length; i++) {
      heading += _dsVars[i] + ", ";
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
      varDef = getVariableDef(whereVar);
      formatName = varDef.getFormatName();
      valueClass = varDef.getValueClass();
      parsedObj = varDef.parseObject(whereVar, _locale);

      log.debug("where var metadata: wv = " + whereVar + ", fn = "
          + formatName + ", vc = " + valueClass + ", ps = " + parsedObj);
    }

    log.debug("> dump()");
  }

  public List getWhereVars() {
    return _whereVars;
  }

  public List getWhereOperators() {
    return _whereOperators;
  }

  public List getWhereValues() {
    return _whereVals;
  }

  public List getClassVars() {
    return _classificationVars;
  }

  public List getAnalysisVars() {
    return _analysisVars;
  }

}
