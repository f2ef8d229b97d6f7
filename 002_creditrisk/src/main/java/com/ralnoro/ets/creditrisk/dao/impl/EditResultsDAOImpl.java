/*
 * Provides data access for editing credit-risk results. It checks whether an RD_RPT fact table has
 * rows, submits SAS macro code, builds four chained prompts whose choices come from
 * RD_WORK.unique_projects, looks up a project key and then runs an audit-trail macro, and loads an
 * editable table model over an RD_WORK dataset with some columns locked. Each method takes its own
 * workspace connection from the inherited workspaceConnectionFactory and releases it through
 * closeConnection, except loadTableModel, which hands its connection to the model it returns. The
 * prompt queries and getProjectSK only read RD_WORK.unique_projects, so that table must exist
 * before they run.
 */
package com.ralnoro.ets.creditrisk.dao.impl;

import com.ralnoro.datatypes.DateType;
import com.ralnoro.datatypes.StringType;
import com.ralnoro.datatypes.TimeType;
import com.ralnoro.ets.creditrisk.actions.editresult.ERMJDBCDynamicValueProvider;
import com.ralnoro.ets.creditrisk.dao.EditResultsDAO;
import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.util.SASWIPServicesFacade;
import com.ralnoro.prompts.PromptValues;
import com.ralnoro.prompts.definitions.DateDefinition;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.groups.PromptGroup;
import com.ralnoro.prompts.simplesqlmodel.PromptValueOperand;
import com.ralnoro.storage.jdbc.JDBCToTableModelAdapter;
import com.ralnoro.storage.simplesqlmodel.ColumnInfo;
import com.ralnoro.storage.simplesqlmodel.ColumnOperand;
import com.ralnoro.storage.simplesqlmodel.Expression;
import com.ralnoro.storage.simplesqlmodel.FormattedOperator;
import com.ralnoro.storage.simplesqlmodel.SelectStatement;
import com.ralnoro.storage.simplesqlmodel.WhereClause;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class EditResultsDAOImpl extends ApplicationDAOImpl implements EditResultsDAO {

    private static final Logger log
            = Logger.getLogger(EditResultsDAOImpl.class.getName());

    private final String selectConfigNameValueQuery
            = "SELECT CONFIG_NAME, CONFIG_VALUE from USRPREFS.user_prefs_";

    /**
     * Supplies the resource bundle for the prompt labels; getProjectPromptValues uses it without a
     * null check, so the setter must be called before that method.
     */
    private SASWIPServicesFacade sasWIPServicesFacade;

    public void setSasWIPServicesFacade(SASWIPServicesFacade sasWIPServicesFacade) {
        this.sasWIPServicesFacade = sasWIPServicesFacade;
    }

    /**
     * Table model over a JDBC query that refuses edits to the columns named in a fixed list, with
     * all other columns editable.
     */
    public class LimitedJDBCToTableModel extends JDBCToTableModelAdapter {

        /**
         * Column names are matched with List.contains, so they must equal the column name passed
         * to isCellEditable exactly, including case.
         */
        List<String> nonEditableCols;

        public LimitedJDBCToTableModel(final Connection c, final String q, List<String> nonEditable) {
            super(c, q);
            nonEditableCols = nonEditable;
        }

        /**
         * The row is ignored, so a column is locked or editable in every row alike.
         */
        public boolean isCellEditable(int row, String column) {
            return !nonEditableCols.contains(column);
        }

        /**
         * Closes the adapter's result before the parent close runs; an SQLException here is only
         * logged, so super.close() is still reached.
         */
        @Override
        public void close() {
            log.debug("EditResultsDAOImpl.LimitedJDBCToTableModel.close() START result=" + result);
            try {
                if (result != null) {
                    result.close();
                }
            } catch (SQLException e) {
                log.error(e);
            }
            super.close();
        }
    }

    /**
     * Returns false only when the count query succeeds and reports at least one row; in every
     * other case the value keeps its starting true.
     */
    @Override
    public boolean isEmptyFactTable(String targetTable) throws Exception {

        log.debug("EditResultsDAOImpl.isEmptyFactTable() START");

        boolean result = true;
        PreparedStatement prepStmt = null;
        ResultSet rs = null;
        Connection conn = null;
        WorkspaceConnection workspaceConnection = null;

        try {

            workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
            conn = workspaceConnection.getJDBCConnection();

            // The caller's table name is joined to the RD_RPT library, so it must be a bare table
            // name such as FACT_X, which gives RD_RPT.FACT_X.
            String selectStmt = new String("SELECT COUNT(*) as numRows from RD_RPT." + targetTable);
            log.debug("EditResultsDAOImpl.isEmptyFactTable() selectStmt=" + selectStmt);

            prepStmt = conn.prepareStatement(selectStmt);
            rs = prepStmt.executeQuery();

            // COUNT(*) yields one row: for example numRows 0 leaves result true, and 12 makes it
            // false.
            if (rs.next()) {

                Long numRows = rs.getLong("numRows");
                if (numRows > 0) {
                    result = false;
                }
            }

        } catch (Exception e) {
            // Any failure, including a missing table or no connection, is logged and swallowed, so
            // the caller sees true, the same as an empty table.
            log.error(null, e);
        } finally {
            // Runs on success and failure alike, releasing the workspace connection, JDBC
            // connection, statement and result set even if some are still null.
            closeConnection(workspaceConnection, conn, prepStmt, rs);
        }

        log.debug("EditResultsDAOImpl.isEmptyFactTable() END result=" + result);
        return result;
    }

    @Override
    public void createUniqueProjectsTable(String targetTable) throws Exception {
        // Turns on SAS macro tracing, then calls the macro with the fact table; for targetTable
        // FACT_X the code ends with %criskm_get_project_names(outlib=RD_WORK,fact_tbl_nm=FACT_X).
        String cmd = "options mprint mlogic;"
                + "%criskm_get_project_names(outlib=RD_WORK,fact_tbl_nm=" + targetTable + ")";
        submitMacro(cmd, true);
    }

    // Create a table of project names for FFIEC datasets
    @Override
    public void createUniProjTableForFFIEC(String targetTable) throws Exception {
        // The macro takes no table argument, so the list reaches it only through the
        // project_type_list macro variable set by the %let before the call.
        String cmd = "options mprint mlogic;"
                + "%let project_type_list=" + targetTable + ";"
                + " %criskm_get_ffiec_project_names(outlib=RD_WORK);";
        submitMacro(cmd, true);
    }

    @Override
    public void createUniqueProjectTable(String macroToRun) throws Exception {
        log.debug("EditResultsDAOImpl.createUniqueProjectTable() macroToRun=" + macroToRun);
        // The caller's SAS code is submitted exactly as given, with no tracing options added.
        submitMacro(macroToRun, true);

    }

    /**
     * Build the cascading project, base date, valuation date and valuation time prompts.
     *
     * @param locale The locale.
     * @return The prompt values for the project prompts.
     */
    @Override
    public PromptValues getProjectPromptValues(Locale locale) {

        log.debug("EditResultsDAOImpl.getProjectPromptValues() START");
        PromptGroup promptGroup = new PromptGroup();

        ResourceBundle rb = sasWIPServicesFacade.getResourceBundle(locale);

        // Project prompt: only values from the provider are allowed and at least one must be
        // chosen; its answer filters every later prompt.
        TextDefinition projectPrompt = new TextDefinition("project");
        String projectLabel = rb.getString("jsp.erw.project.prompt.label.txt");
        projectPrompt.setPromptLabel(projectLabel, locale);
        projectPrompt.setAllowUserValues(false);
        projectPrompt.setMinimumValueCount(1);
        projectPrompt.setDisplayDefaultValueAsBlank(false);
        // Lists each PROJECT_ID once from the shared work table.
        SelectStatement stmt = new SelectStatement();
        stmt.setDistinct(true);
        stmt.setTable("RD_WORK.unique_projects");
        ColumnInfo projectIdCol = new ColumnInfo("PROJECT_ID");
        List columns = new ArrayList();
        columns.add(projectIdCol);
        stmt.setColumns(columns);

        // The provider runs the statement over a workspace connection and types its values as
        // strings.
        ERMJDBCDynamicValueProvider projecjdbcDynValProvider
                = new ERMJDBCDynamicValueProvider(workspaceConnectionFactory, stmt, new StringType());

        projectPrompt.setValueProvider(projecjdbcDynValProvider);
        promptGroup.addPromptDefinition(projectPrompt);

        DateDefinition baseDatePrompt = new DateDefinition("baseDate");
        String baseDateLabel = rb.getString("jsp.erw.base.date.prompt.label.txt");
        baseDatePrompt.setPromptLabel(baseDateLabel, locale);
        baseDatePrompt.setAllowUserValues(false);
        baseDatePrompt.setMinimumValueCount(1);
        SelectStatement baseDateStmt = new SelectStatement();
        baseDateStmt.setDistinct(true);
        baseDateStmt.setTable("RD_WORK.unique_projects");
        ColumnInfo baseDateCol = new ColumnInfo("BASE_DT");
        List baseDateColumns = new ArrayList();
        baseDateColumns.add(baseDateCol);
        baseDateStmt.setColumns(baseDateColumns);

        log.debug("EditResultsDAOImpl.getProjectPromptValues() baseDateStmt.getSelectStatement(null)=" + baseDateStmt.getSelectStatement(null));
        // Restricts base dates to rows whose PROJECT_ID equals the selected project, so this list
        // depends on the project answer.
        WhereClause baseDateWhereClause = new WhereClause();
        PromptValueOperand projectDescOp = new PromptValueOperand(projectPrompt);
        ColumnOperand projectDescColOp = new ColumnOperand("PROJECT_ID");
        // projectDescExpression is reused in the valuation date and time conditions below, so
        // changing it changes all three filters.
        Expression projectDescExpression = new Expression(FormattedOperator.EQUAL_OPERATOR, projectDescColOp, projectDescOp);
        baseDateWhereClause.setCondition(projectDescExpression);
        baseDateStmt.setWhereClause(baseDateWhereClause);

        ERMJDBCDynamicValueProvider baseDatejdbcDynValProvider
                = new ERMJDBCDynamicValueProvider(workspaceConnectionFactory, baseDateStmt, new DateType());

        baseDatePrompt.setValueProvider(baseDatejdbcDynValProvider);
        promptGroup.addPromptDefinition(baseDatePrompt);

        DateDefinition valDatePrompt = new DateDefinition("valuationDate");
        String valDateLabel = rb.getString("jsp.erw.valuation.date.prompt.label.txt");
        valDatePrompt.setPromptLabel(valDateLabel, Locale.getDefault());
        valDatePrompt.setAllowUserValues(false);
        valDatePrompt.setMinimumValueCount(1);
        SelectStatement valDateStmt = new SelectStatement();
        valDateStmt.setDistinct(true);
        valDateStmt.setTable("RD_WORK.unique_projects");
        ColumnInfo valDateCol = new ColumnInfo("VAL_DT");
        List valDateColumns = new ArrayList();
        valDateColumns.add(valDateCol);
        valDateStmt.setColumns(valDateColumns);

        // The valuation date filter needs both earlier answers: PROJECT_ID = project AND BASE_DT =
        // base date.
        WhereClause valDateWhereClause = new WhereClause();
        PromptValueOperand baseDateOp = new PromptValueOperand(baseDatePrompt);
        ColumnOperand baseDateColOp = new ColumnOperand("BASE_DT");
        Expression baseDateExpression = new Expression(FormattedOperator.EQUAL_OPERATOR, baseDateColOp, baseDateOp);
        Expression valExpression = new Expression(FormattedOperator.AND_OPERATOR, projectDescExpression, baseDateExpression);
        log.debug("EditResultsDAOImpl.getProjectPromptValues() Val_date exp: " + valExpression.toString());
        valDateWhereClause.setCondition(valExpression);
        valDateStmt.setWhereClause(valDateWhereClause);
        log.debug("EditResultsDAOImpl.getProjectPromptValues()  valDateStmt.toString()=" + valDateStmt.toString());

        ERMJDBCDynamicValueProvider valDatejdbcDynValProvider
                = new ERMJDBCDynamicValueProvider(workspaceConnectionFactory, valDateStmt, new DateType());

        valDatePrompt.setValueProvider(valDatejdbcDynValProvider);
        promptGroup.addPromptDefinition(valDatePrompt);

        TextDefinition valTimePrompt = new TextDefinition("valuationTime");
        String valTimeLabel = rb.getString("jsp.erw.valuation.time.prompt.label.txt");
        valTimePrompt.setPromptLabel(valTimeLabel, Locale.getDefault());
        valTimePrompt.setAllowUserValues(false);
        valTimePrompt.setMinimumValueCount(1);
        SelectStatement valTimeStmt = new SelectStatement();
        valTimeStmt.setDistinct(true);
        valTimeStmt.setTable("RD_WORK.unique_projects");
        ColumnInfo valTimeCol = new ColumnInfo("VAL_TM");
        List valTimeColumns = new ArrayList();
        valTimeColumns.add(valTimeCol);
        valTimeStmt.setColumns(valTimeColumns);

        // The valuation time filter nests the earlier conditions: (PROJECT_ID = p AND BASE_DT = b)
        // AND VAL_DT = v, so it depends on all three earlier answers.
        WhereClause valTimeWhereClause = new WhereClause();
        PromptValueOperand valDateOp = new PromptValueOperand(valDatePrompt);
        ColumnOperand valDateColOp = new ColumnOperand("VAL_DT");
        Expression valDateExpression = new Expression(FormattedOperator.EQUAL_OPERATOR, valDateColOp, valDateOp);
        Expression projBaseValExpression = new Expression(FormattedOperator.AND_OPERATOR, valExpression, valDateExpression);
        log.debug("EditResultsDAOImpl.getProjectPromptValues() VAl_time exp: " + projBaseValExpression.toString());
        valTimeWhereClause.setCondition(projBaseValExpression);
        valTimeStmt.setWhereClause(valTimeWhereClause);
        log.debug("EditResultsDAOImpl.getProjectPromptValues() valTimeStmt.toString()" + valTimeStmt.toString());

        // TimeType makes the provider treat VAL_TM values as times, while getProjectSK binds the
        // same column as a double.
        ERMJDBCDynamicValueProvider valTimejdbcDynValProvider
                = new ERMJDBCDynamicValueProvider(workspaceConnectionFactory, valTimeStmt, new TimeType());

        valTimePrompt.setValueProvider(valTimejdbcDynValProvider);
        promptGroup.addPromptDefinition(valTimePrompt);

        // The group holds the prompts in the order they were added: project, baseDate,
        // valuationDate, valuationTime.
        PromptValues promptValues = new PromptValues(promptGroup);

        log.debug("EditResultsDAOImpl.getProjectPromptValues() END");
        return promptValues;

    }

    /**
     * Finds the key of the project row that matches all four values, then runs the audit-trail
     * macro for that key on the same workspace connection.
     */
    @Override
    public Long getProjectSK(String project, java.sql.Date baseDate,
            java.sql.Date valuationDate, Double valuationTime, String factTable) throws Exception {
        log.debug("EditResultsDAOImpl.getProjectSK() START");

        Long result = null;
        PreparedStatement prepStmt = null;
        ResultSet rs = null;
        Connection conn = null;
        WorkspaceConnection workspaceConnection = null;

        try {

            workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
            conn = workspaceConnection.getJDBCConnection();

            // TRIM on the stored PROJECT_ID lets a value padded with blanks still match the
            // trimmed parameter.
            String selectStmt = new String("SELECT DISTINCT PROJECT_SK FROM RD_WORK.unique_projects "
                    + "where TRIM(PROJECT_ID) = ? AND BASE_DT = ? AND VAL_DT = ? AND VAL_TM = ?");
            prepStmt = conn.prepareStatement(selectStmt);
            prepStmt.setString(1, project);
            prepStmt.setDate(2, baseDate);
            prepStmt.setDate(3, valuationDate);
            // A null valuationTime fails on unboxing here; the catch below logs it, and the method
            // returns null without running the macro.
            prepStmt.setDouble(4, valuationTime);
            rs = prepStmt.executeQuery();

            // result stays null unless a matching project is found
            if (rs.next()) {
                // Only the first row is used, even if the DISTINCT query returns more than one
                // key.
                result = new Long(rs.getLong(1));
            }

            // For result 42 and factTable FACT_X the call reads
            // %criskm_audit_trail_exp_tbl(project_sk=42,Fact_table=FACT_X); with no match the key
            // is concatenated as the text null.
            String macroCall = ("options mprint mlogic;"
                    + "%criskm_audit_trail_exp_tbl(project_sk="
                    + result + ","
                    + "Fact_table=" + factTable + ")");

            // Uses the connection already open from the lookup, so it must run before the finally
            // block closes it; macro output follows the debug log level.
            submitMacro(workspaceConnection, macroCall, log.isDebugEnabled());
        } catch (Exception e) {
            log.error(null, e);
            e.printStackTrace();
        } finally {
            closeConnection(workspaceConnection, conn, prepStmt, rs);
        }

        log.debug("EditResultsDAOImpl.getProjectSK() END result=" + result);
        return result;

    }

    /**
     * Reads every VAR value from RD_WORK.COLMAP in result order, keeping duplicates, and returns
     * them as the column names to lock.
     */
    @Override
    public List<String> getUneditableFactColumns(WorkspaceConnection workspaceConnection)
            throws Exception {

        log.debug("EditResultsDAOImpl.getUneditableFactColumns() START");

        PreparedStatement prepStmt = null;
        ResultSet rs = null;
        Connection conn = null;

        ArrayList<String> nonEditedColNums = new ArrayList<String>();
        try {
            // Uses the caller's workspace connection and does not take its own.
            conn = workspaceConnection.getJDBCConnection();
            String selectStmt = new String("SELECT VAR FROM RD_WORK.COLMAP");
            prepStmt = conn.prepareStatement(selectStmt);

            String nonEditedColNo = null;
            rs = prepStmt.executeQuery();

            while (rs.next()) {
                nonEditedColNo = rs.getString("VAR");
                log.debug("EditResultsDAOImpl.getUneditableFactColumns()nonEditedColNo=" + nonEditedColNo);
                nonEditedColNums.add(nonEditedColNo);
            }


        } catch (Exception e) {
            log.error("--EditResultsManager.getUneditableFactColumns().." + e.getMessage());
            // Unlike the other methods here, the failure is rethrown after logging, so the caller
            // sees it.
            throw e;

        } finally {
            // Passes null for the connections so that only the statement and result set close,
            // leaving the caller's workspace connection open for further use.
            closeConnection(null, null, prepStmt, rs);
        }

        log.debug("EditResultsDAOImpl.getUneditableFactColumns() END");

        return nonEditedColNums;
    }

    public static final String tableModelKey = "tableEditingModel";

    /**
     * Builds the model from select * over the named RD_WORK dataset, locking the COLMAP columns;
     * factTablName is only logged.
     */
    @Override
    public LimitedJDBCToTableModel loadTableModel(String datasetName
            , String factTablName)
            throws Exception {

        log.debug("EditResultsDAOImpl.loadTableModel() START datasetName="
                + datasetName + " factTablName=" + factTablName);

        WorkspaceConnection workspaceConnection = null;
        Connection sas_JDBCConnection = null;
        LimitedJDBCToTableModel model = null;

        try {

            // This connection is not released here, because the returned model keeps using its
            // JDBC connection, so the model's close is what releases it.
            workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
            sas_JDBCConnection = workspaceConnection.getJDBCConnection();
            // The lock list is read on the same workspace connection before the model query is
            // built.
            List<String> nonEditable = getUneditableFactColumns(workspaceConnection);

            String query = "select * from RD_WORK." + datasetName;
            model =
                    new LimitedJDBCToTableModel(
                    sas_JDBCConnection, query, nonEditable);
            // Turns on editing for the whole model, while isCellEditable still blocks the locked
            // columns.
            model.setReadOnly(false);

        } catch (CRMBException e) {
            log.error(null, e);
            log.error("--EditResultsManager.loadTableModel().." + e.getMessage());
        } catch (Exception e) {
            log.error(null, e);
            log.error("--EditResultsManager.loadTableModel Exception().." + e.getMessage());
        }

        log.debug("EditResultsDAOImpl.loadTableModel() END model=" + model);

        return model;
    }
}
