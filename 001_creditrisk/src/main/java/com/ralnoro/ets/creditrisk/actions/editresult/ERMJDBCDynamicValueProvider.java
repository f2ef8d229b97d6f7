package com.ralnoro.ets.creditrisk.actions.editresult;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.DateType;
import com.ralnoro.datatypes.StringType;
import com.ralnoro.datatypes.TimeType;
import com.ralnoro.ets.creditrisk.ConnectionManager;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class implements the DynamicValueProviderInterface interface in order to act as a value provider for
 * a prompt that uses a JDBC connection, a select statement, and a return type as inputs to generate a
 * set of prompt values.
 *
 */
public class ERMJDBCDynamicValueProvider implements DynamicValueProviderInterface,
	ComponentLogFactoryInterface {
    
    /**
     * The connection, the statement and the return type are fixed at construction. The return type
     * picks how the first column of each row is read.
     */
    ConnectionManager connMgr;
    SelectStatement selectStmt;
    DataTypeInterface valType;
    
    /**
     * This constructor sets up an instance of the ERMJDBCDynamicValueProvider.
     */
    public ERMJDBCDynamicValueProvider(ConnectionManager mgr, SelectStatement stmt,
	    DataTypeInterface returnType) {
	this.connMgr = mgr;
	this.selectStmt = stmt;
	this.valType = returnType;
    }
    
    /**
     * Returns the prompts that the where clause of the underlying select statement depends on.
     * If the return value is a zero-length collection, then a dependency relationship is not created.
     */
    public Collection getDependentPrompts(Locale locale, DynamicPromptValueContextInterface dynamicPromptValueContext) {
	List dependentPrompts = new ArrayList();
	// With no where clause, no prompts are dependent and the empty list is returned.
	if (this.selectStmt.getWhereClause() != null) {
	    OperandInterface op = selectStmt.getWhereClause().getCondition();
	    // Only an Expression condition is searched. A condition that is itself a single operand
	    // adds nothing.
	    if (op instanceof Expression) {
		promptsFromExpression((Expression) op, dependentPrompts);
	    }
	}
	
	return dependentPrompts;
    }
    
    /**
     * A private method to recursively move through an Expression and add any PromptValueOperands
     * to a List.
     * 
     * @param exp The input Expression.
     * @param prompts The list of PromptValueOperands (in the form of PromptDefinitions) in
     * the Expression.
     */
    private void promptsFromExpression(Expression exp, List prompts) {
	// This walks the operands depth-first. A prompt used twice is added twice.
	List operands = exp.getOperands();
	Iterator iter = operands.iterator();
	while (iter.hasNext()) {
	    OperandInterface e = (OperandInterface) iter.next();
	    if (e instanceof Expression) {
		promptsFromExpression((Expression) e, prompts);
	    } else {
		if (e instanceof PromptValueOperand) {
		    prompts.add(((PromptValueOperand) e).getPromptDefinition());
		}
	    }
	}
    }
    
    /**
     * Variant without a prompt view; not supported, so it returns null.
     */
    public Object getValues(Locale locale, DynamicPromptValueContextInterface dynamicPromptValueContext, ValueType returnType)
	    throws ValueProviderException {
	return null;
    }
    
    /**
     * This method will take the select statement of the prompt and build up the results of the
     * select statement using the passed in connection.  This method returns an Object that should be a
     * java.util.List of ValueItem objects.
     */
    public Object getValues(Locale locale, PromptViewInterface promptView, DynamicPromptValueContextInterface dynamicPromptValueContext,
	    ValueType returnType)
		    throws ValueProviderException {
	try {
	    // Until every dependent prompt has a value, no query runs and the list is empty.
	    if (!dynamicPromptValueContext.isValueSetForAllDependentPromptViews(promptView)) {
		return Collections.EMPTY_LIST;
	    }
	    // Times are read against a GMT calendar, so they are not shifted by the server time zone.
	    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), (locale != null ? locale : Locale.getDefault()));
	    Collection dpv = dynamicPromptValueContext.getDependentPromptViews(promptView);
	    // This collects the current values of the dependent prompts so that the select statement
	    // can be expanded with them.
	    PromptGroupInterface promptGroup = new PromptGroup();
	    PromptValuesInterface promptValues = new PromptValues(promptGroup);
	    Iterator dpvItor = dpv.iterator();
	    while (dpvItor.hasNext()) {
		PromptViewInterface dependentPromptView = (PromptViewInterface) dpvItor.next();
		promptValues.getPromptGroup().addPromptDefinition(dependentPromptView.getPromptDefinition());
		promptValues.setPromptValue(dependentPromptView.getPromptDefinition(), dependentPromptView.getPromptValue());
	    }
	    PromptUtil.convertMapToNameValueMap(promptValues.getPromptValues());
	    HashMap context = new HashMap();
	    // The prompt values reach the statement expansion through this context key.
	    context.put("PROMPT_VALUES_OPERAND_CONTEXT", promptValues);
	    String expandedQuery = selectStmt.getSelectStatement(context);
	    java.sql.Statement statement = connMgr.getConnection().createStatement();
	    java.sql.ResultSet rs = statement.executeQuery(expandedQuery);
	    ArrayList values = new ArrayList();
	    // Only the first column is read. Rows are added only for string, date and time types; any
	    // other type gives an empty list.
	    while (rs.next()) {
		if (valType instanceof StringType) {
		    String str = rs.getString(1);
		    // A null string is skipped, not added as an empty item.
		    if (str == null) {
			continue;
		    }
		    // Strings are trimmed, and the trimmed text serves as both label and value.
		    str = str.trim();
		    values.add(new ValueItem(str, str));
		} else {
		    if (valType instanceof DateType) {
			java.sql.Date d = rs.getDate(1);
			if (d == null) {
			    continue;
			}
			// The date label is a four-digit year, month and day joined by colons. The value is
			// the date itself.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd",
				(locale != null ? locale : Locale.getDefault()));
			values.add(new ValueItem(sdf.format(d), d));
		    } else {
			if (valType instanceof TimeType) {
			    // For times, the value is the column read as a double and turned into text. The
			    // label is the time in query form. Null times are not skipped.
			    String s = Double.toString(rs.getDouble(1));
			    java.sql.Time time = rs.getTime(1, calendar);
			    values.add(new ValueItem(TimeType.getQueryString(time), s));
			}
		    }
		}
	    }
	    statement.close();
	    return values;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return Collections.EMPTY_LIST;
    }
    
    /**
     * Not supported; returns null.
     */
    public Object getValues(Locale locale, DynamicPromptValueContextInterface dynamicPromptValueContext, ValueType returnType, int index,
	    int count) throws ValueProviderException {
	return null;
    }
    
    /**
     * Ignores the requested range and returns all values.
     */
    public Object getValues(Locale locale, PromptViewInterface promptView, DynamicPromptValueContextInterface dynamicPromptValueContext,
	    ValueType returnType, int index, int count) throws ValueProviderException {
	return getValues(locale, promptView, dynamicPromptValueContext, returnType);
    }
    
    /**
     * This method will return the data type of the value provider.
     */
    public DataTypeInterface getDataType() throws ValueProviderException {
	return valType;
    }
    
    /**
     * Not supported; returns null.
     */
    @Override
    public Object getValues(Locale locale) throws ValueProviderException {
	return null;
    }
    
    /**
     * Not supported; returns null.
     */
    @Override
    public Object getValues(Locale locale, ValueType returnType) throws ValueProviderException {
	return null;
    }
    
    /**
     * Not supported; returns null.
     */
    @Override
    public Object getValues(Locale locale, int index, int count) throws ValueProviderException {
	return null;
    }

    /**
     * Not supported; returns null.
     */
    @Override
    public Object getValues(Locale locale, ValueType returnType, int index, int count) throws ValueProviderException {
	return null;
    }
    
    /**
     * This method identifies whether the value will be displayed or not.  We'll tell the Prompting package that
     * the value is not displayed.
     */
    public boolean isValueDisplayed() {
	return false;
    }
    
    /**
     * Cloning is not supported.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
	throw new CloneNotSupportedException();
	
    }
    
    /**
     * No logger factory is used.
     */
    @Override
    public LoggerFactoryInterface getLoggerFactory() {
	return null;
    }
    
    /**
     * The logger factory is ignored.
     */
    @Override
    public void setLoggerFactory(LoggerFactoryInterface factory) {
	
    }

    /**
     * The type is the same whatever the context.
     */
    @Override
    public DataTypeInterface getDataType(DynamicPromptValueContextInterface dynamicValuesContext) throws ValueProviderException {
	return valType;
    }
}
