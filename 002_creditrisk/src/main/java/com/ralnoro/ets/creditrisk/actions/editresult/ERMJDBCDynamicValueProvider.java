/*
 * Supplies prompt choices by running a SelectStatement whose WHERE clause can refer to other
 * prompts' values. getDependentPrompts walks the WHERE expression tree to find the prompts it
 * depends on. The prompt-view getValues returns an empty list until every dependent prompt has a
 * value. Once they do, it copies those values into a PromptValues context, expands the query and
 * runs it over the JDBC connection of a workspace connection from workspaceConnectionFactory. The
 * first column of each row becomes a ValueItem, read according to the configured data type. The
 * overloads without a prompt view return null, and the paged overload returns the full list.
 */
package com.ralnoro.ets.creditrisk.actions.editresult;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.DateType;
import com.ralnoro.datatypes.StringType;
import com.ralnoro.datatypes.TimeType;
import com.ralnoro.ets.creditrisk.CRMBConnectionManager;
import com.ralnoro.ets.creditrisk.ConnectionManager;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnectionFactory;
import com.ralnoro.prompts.DynamicPromptValueContextInterface;
import com.ralnoro.prompts.DynamicValueProviderInterface;
import com.ralnoro.prompts.PromptUtil;
import com.ralnoro.prompts.PromptValues;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.PromptViewInterface;
import com.ralnoro.prompts.groups.PromptGroup;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.prompts.simplesqlmodel.PromptValueOperand;
import com.ralnoro.storage.simplesqlmodel.Expression;
import com.ralnoro.storage.simplesqlmodel.OperandInterface;
import com.ralnoro.storage.simplesqlmodel.SelectStatement;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueType;
import com.ralnoro.util.ValueItem;
import com.ralnoro.util.log.ComponentLogFactoryInterface;
import com.ralnoro.util.log.LoggerFactoryInterface;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class ERMJDBCDynamicValueProvider implements DynamicValueProviderInterface,
        ComponentLogFactoryInterface {  

    /**
     * Each constructor sets only one of the three connection sources; the query in getValues takes
     * its connection from workspaceConnectionFactory, which only the third constructor sets.
     */
    ConnectionManager connMgr;
    CRMBConnectionManager crmbConnMgr;
    WorkspaceConnectionFactory workspaceConnectionFactory;
    SelectStatement selectStmt;
    DataTypeInterface valType;

 // Instantiate the logger
    private static Logger log = Logger.getLogger(ERMJDBCDynamicValueProvider.class);
    
    public ERMJDBCDynamicValueProvider(ConnectionManager mgr,
            SelectStatement stmt, DataTypeInterface returnType) {
        this.connMgr = mgr;
        this.selectStmt = stmt;
        this.valType = returnType;
    }

    public ERMJDBCDynamicValueProvider(CRMBConnectionManager mgr,
            SelectStatement stmt, DataTypeInterface returnType) {
        this.crmbConnMgr = mgr;
        this.selectStmt = stmt;
        this.valType = returnType;
    }
    
    public ERMJDBCDynamicValueProvider(WorkspaceConnectionFactory connectionFactory,
            SelectStatement stmt, DataTypeInterface returnType) {
        this.workspaceConnectionFactory = connectionFactory;
        this.selectStmt = stmt;
        this.valType = returnType;
    }

    
    /**
     * Returns an empty list unless there is a WHERE clause whose condition is an Expression; the
     * list holds prompt definitions, not prompt views.
     */
    public Collection getDependentPrompts(Locale locale,
            DynamicPromptValueContextInterface dynamicPromptValueContext) {
        List dependentPrompts = new java.util.ArrayList();
        if (selectStmt.getWhereClause() != null) {
            OperandInterface op = selectStmt.getWhereClause().getCondition();
            if (op instanceof Expression) {
                promptsFromExpression((Expression) op, dependentPrompts);
            }
        }
        return dependentPrompts;
    }

    /**
     * Recurses depth-first through nested expressions. Operands that are neither expressions nor
     * prompt-value operands are skipped, and a prompt referenced twice is added twice.
     */
    private void promptsFromExpression(Expression exp, List prompts) {
        List operands = exp.getOperands();
        java.util.Iterator iter = operands.iterator();
        while (iter.hasNext()) {
            OperandInterface e = (OperandInterface)iter.next();
            if (e instanceof Expression) {
                promptsFromExpression((Expression) e, prompts);
            } else if (e instanceof PromptValueOperand) {
                prompts.add(((PromptValueOperand) e).getPromptDefinition());
            }
        }
    }
    
    /**
     * Without a prompt view there is nothing to resolve dependents against, so no query is run and
     * null is returned.
     */
    public Object getValues(Locale locale, DynamicPromptValueContextInterface dynamicPromptValueContext, ValueType returnType)
	       throws ValueProviderException {
	   return null;
   }

    public Object getValues(Locale locale, PromptViewInterface promptView,
            DynamicPromptValueContextInterface dynamicPromptValueContext,
            ValueType returnType) throws ValueProviderException {

        try {


        // If any dependent prompt still lacks a value, the query is not run and an empty list is
        // returned.
        if (!dynamicPromptValueContext
                .isValueSetForAllDependentPromptViews(promptView)) {
            return Collections.EMPTY_LIST;
        }

            // A GMT calendar is used only to read time columns, so the times do not shift with the
            // server's time zone.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), (locale!=null?locale:Locale.getDefault()));

            // Process any dependent prompts and add them to the prompt values
        // operand context.
        java.util.Collection dpv = dynamicPromptValueContext
                .getDependentPromptViews(promptView);
        PromptGroupInterface pg = new PromptGroup();
        PromptValuesInterface pvi = new PromptValues(pg);
        java.util.Iterator dpvItor = dpv.iterator();
        while (dpvItor.hasNext()) {
            PromptViewInterface dependentPrompt = 
                            (PromptViewInterface) dpvItor.next();
            pvi.getPromptGroup().addPromptDefinition(
                            dependentPrompt.getPromptDefinition());
            pvi.setPromptValue(
                            dependentPrompt.getPromptDefinition(),                                    
                    dependentPrompt.getPromptValue());
        }
            PromptUtil.convertMapToNameValueMap(
                    pvi.getPromptValues());

        // Create a context holding the prompt values for query expansion.
        HashMap context = new java.util.HashMap();
        // The prompt values reach getSelectStatement under this key when the query is expanded.
        context.put(
                    "PROMPT_VALUES_OPERAND_CONTEXT",
                    pvi);
            String expandedQuery = selectStmt.getSelectStatement(context);
            log.debug("ERMJDBCDynamicValueProvider.getValues() ********* : expandedQuery :"
                    + expandedQuery);
            // Execute the query and retrieve the data.
            WorkspaceConnection workspaceConnection = null;
            Statement statement = null;
            ResultSet rs = null;
            java.util.ArrayList values = new java.util.ArrayList();
        // Errors while querying are logged here and do not propagate, so the values collected
        // before the failure are still returned.
        try
        {
                workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
                statement = workspaceConnection.getJDBCConnection().createStatement();
                rs = statement.executeQuery(expandedQuery);
                String str;
            while (rs.next())
            { 
                // The configured type decides how column 1 is read; for any other type the rows
                // add nothing.
                if (valType instanceof StringType) {
                        // Null strings are skipped; the trimmed text serves as both arguments of
                        // the ValueItem.
                        str = rs.getString(1);
                    if (str == null) {
                        continue;
                    }
                    str = str.trim();
                    values.add(new ValueItem(str, str));
                } else if (valType instanceof DateType) {
                    // Null dates are skipped. Each date becomes a ValueItem whose first argument
                    // has the form "yyyy:MM:dd" and whose second has the form "yyyy-MM-dd".
                    Date date = rs.getDate(1);
                    if (date == null) {
                        continue;
                    }
                    log
                            .debug("ERMJDBCDynamicValueProvider.getValues() ********* : DateType.formatSASDate(date) :"
                                    + DateType.formatSASDate(date));
                    SimpleDateFormat outSdf = new SimpleDateFormat("yyyy-MM-dd", (locale!=null?locale:Locale.getDefault()));
                    SimpleDateFormat inSdf = new SimpleDateFormat("yyyy:MM:dd", (locale!=null?locale:Locale.getDefault()));

                        String formattedDtValue = outSdf.format(date);
                        log
                                .debug("ERMJDBCDynamicValueProvider.getValues() ********* : formattedDtValue :"
                                        + formattedDtValue);
                        String formattedDtKey = inSdf.format(date);
                        log
                                .debug("ERMJDBCDynamicValueProvider.getValues() ********* : formattedDtKey :"
                                        + formattedDtKey);
                        ValueItem vt = new ValueItem(formattedDtKey,
                                formattedDtValue);
                        values.add(vt);
                    
                } else if (valType instanceof TimeType) {
                    // Uses the column's time text as the first argument and its numeric value, as
                    // text, as the second.
                    String s = Double.toString(rs.getDouble(1));
                    Time time = rs.getTime(1, calendar);
                    log
                            .debug("ERMJDBCDynamicValueProvider.getValues() ********* : time.toLocaleString() :"
                                    + time.toLocaleString());
                    values.add(new ValueItem(time.toString(), s));
                }
            }
        }
            catch (Exception ex)
            {
                log.error(null,ex);
            }
            finally
        {
                // Closes whichever of the connection, statement and result set were opened,
                // whether or not the query succeeded.
                if (workspaceConnection != null) workspaceConnection.close();
                if(statement != null) statement.close();
                if(rs != null)rs.close();
            }
            return values;
        } catch (Exception e) {
            log.error(null,e);
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Like the other overloads without a prompt view, this returns null without querying.
     */
    public Object getValues(Locale locale,DynamicPromptValueContextInterface dynamicPromptValueContext,ValueType returnType, int index, int count)
            throws ValueProviderException {
        return null;
    }

    /**
     * Index and count are ignored; the complete list from the unpaged overload is returned.
     */
    public Object getValues(Locale locale,PromptViewInterface promptView,DynamicPromptValueContextInterface dynamicPromptValueContext,
            ValueType returnType, int index, int count)
            throws ValueProviderException {
        return getValues(locale, 
                         promptView, 
                         dynamicPromptValueContext, returnType);
    }

    /**
     * Returns the type given to the constructor, which also decides how getValues reads rows.
     */
    public DataTypeInterface getDataType() throws ValueProviderException {
        return this.valType;
    }

    /**
     * Returns null; values are produced only through the prompt-view overloads.
     */
    public Object getValues(Locale locale) throws ValueProviderException {
        return null;
    }

    public Object getValues(Locale locale, ValueType returnType)
            throws ValueProviderException {
        return null;
    }

    public Object getValues(Locale locale, int index, int count)
            throws ValueProviderException {
        return null;
    }

    public Object getValues(Locale locale, ValueType returnType, int index, int count)
            throws ValueProviderException {
        return null;
    }

    public boolean isValueDisplayed() {
        return false;
    }

    /**
     * Always throws, so instances cannot be cloned.
     */
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * No logger factory is kept: the getter returns null and the setter discards its argument.
     */
    public LoggerFactoryInterface getLoggerFactory() {
        return null;
    }

    public void setLoggerFactory(LoggerFactoryInterface factory) {
    }

    /**
     * The context is ignored; the type is the same as the one from getDataType().
     */
    public DataTypeInterface getDataType(DynamicPromptValueContextInterface context) throws ValueProviderException {
        return valType;
    }

}
