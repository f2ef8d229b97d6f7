package com.ralnoro.ets.creditrisk;

import com.ralnoro.storage.BaseDataBean;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * API for any bean needing to do Credit Risk data-tier related things.
 * 
 * 
 */
public abstract class CreditRiskDataBean extends BaseDataBean {
	private static Logger log = Logger.getLogger(CreditRiskDataBean.class);

	/** pattern used for date/string conversions */
	private static final String DATE_FORMAT_STRING = "ddMMMyyyy:kk:mm:ss";

	// shared format used for date/string conversions
	private static final DateFormat theDateFormat = new SimpleDateFormat(DATE_FORMAT_STRING);

	/** the locale of this bean */
	private Locale _locale;

	/**
	 * @throws SQLException
	 * 
	 */
	public CreditRiskDataBean() throws SQLException {
		super();
	}

	/**
	 * @param dataSource
	 * @param queryStatement
	 * @throws SQLException
	 */
	public CreditRiskDataBean(Connection dataSource, String queryStatement) throws SQLException {
		super(dataSource, queryStatement);
	}

	/**
	 * @return the output of the super's method getResultSetMetaData()
	 * @throws SQLException
	 */
	@Override
	public ResultSetMetaData getResultSetMetaData() throws SQLException {
		return super.getResultSetMetaData();
	}

	/**
	 * @see com.ralnoro.storage.BaseDataBean#getObjectColumn(int)
	 */
	@Override
	public Object getObjectColumn(int columnIndex) throws SQLException {
		return super.getObjectColumn(columnIndex);
	}

	/**
	 * Throw the status exception if it is not null. However, before throwing it make sure to set its value first to null.
	 * 
	 * @throws Exception
	 */
	public void checkErrors() throws Exception {
		Exception exc = getStatusException();
		// Clearing before throwing means each stored exception is thrown only once.
		if (exc != null) {
			// reset the field to null
			setStatusException(null);
			// now throw the exception
			throw exc;
		}
	}

	/**
	 * when the bean supports it, sets the value of the field processed_dttm - called on commit. Does nothing here; subclasses may override it.
	 * 
	 * @param newValue
	 * @throws SQLException
	 */
	public void setProcessed_dttm(Date newValue) throws SQLException {
	};

	/**
	 * Mark this bean as processed in order to set last processed date/time on underlying bean if it supports the feature
	 */
	@Override
	public boolean commit() {
		// mark it processed just before commiting
		Date now = new Date(System.currentTimeMillis());
		// If setting the timestamp fails, the commit is skipped and false is returned.
		try {
			this.setProcessed_dttm(now);
		} catch (SQLException sqlE) {
			log.error("Error calling setProcessed_dttm on " + ((Object) this).getClass().getName(), sqlE);
			return false;
		}
		return super.commit();
	}

	/**
	 * @param aDate
	 *            to convert to a string
	 * @return aDate in string form
	 */
	protected String dateToString(java.util.Date aDate) {
		if (aDate == null) {
			// Null gives an empty string, and stringToDate maps empty back to null.
			return "";
		}
		synchronized (theDateFormat) {
			return theDateFormat.format(aDate);
		}
	}

	/**
	 * @param aString
	 *            to convert to a date
	 * @return aString in date form
	 * @throws ParseException
	 */
	protected Date stringToDate(String aString) throws ParseException {
		// Null or blank input gives null. Surrounding whitespace is ignored.
		if (aString == null || aString.trim().equals(""))
			return null;
		java.util.Date date;
		synchronized (theDateFormat) {
			date = theDateFormat.parse(aString.trim());
		}
		// The java.sql.Date keeps the full millisecond value, including the parsed time of day.
		return new Date(date.getTime());
	}

	/**
	 * @param aLoc
	 * @return the pattern for converting dates to strings; the locale is not used
	 */
	public static String getDateFormatString(Locale aLoc) {
		return DATE_FORMAT_STRING;
	}

	/**
	 * @return current locale value
	 */
	public Locale getLocale() {
		return _locale;
	}

	/**
	 * @param locale
	 *            new value for locale
	 */
	public void setLocale(Locale locale) {
		_locale = locale;
	}

	/**
	 * @param property
	 * @return true if the bean requires its property not to be null, where property is the Java property name
	 */
	public boolean requiresNonNull(String property) throws SQLException {
		// by default do not require. Subclasses may override this as needed
		return false;
	}
}
