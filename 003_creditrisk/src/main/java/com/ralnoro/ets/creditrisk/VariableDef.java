package com.ralnoro.ets.creditrisk;

import com.ralnoro.ets.creditrisk.util.RbUtil;
import com.ralnoro.text.SASFormat;
import com.ralnoro.text.SASNumericFormat;

import java.io.Serializable;
import java.sql.Date;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Describes one variable: its name, label, value class and optional format name, from which the
 * format for displaying and parsing its values is chosen.
 */
public class VariableDef implements Serializable 
{
    private String _name = null;
    private String _label = null;
    
    private String _formatName;
    private String _valueClassName; //class used to store the value (causing conversion)
    private Class _valueClass;
    
    private Format _format = null;
    private int _sqlType; //JDBC sql type
    
    
    public VariableDef (String name, String label) {
        _name = name;
        _label = label;
    }
    static Logger log = Logger.getLogger(VariableDef.class);
    
    public String getName () { return _name; }
    public String getLabel() { return _label; }
    
    public String toString () { 
        return "VariableDef "+_name +":"+_label+
            	"\nFormat name="+_formatName+", value class="+_valueClassName+
            	"\nFormat found is "+findFormat(null);
    }

    //test for equality
    //@throws when _name is null
    //@throws when variable is null
    public boolean equals (VariableDef variable) {
        if (_name == null) {
            throw new RuntimeException
            (RbUtil.getString(Config.getRB(), "errors.name.null.fmt",this.toString()));
        }
        if ( variable == null ) {
            throw new IllegalArgumentException (
                Config.getRB().getString("errors.var.null.fmt")); 
        }
        
        //ignore case
        return _name.equalsIgnoreCase(variable.getName());
    }

    /**
     * Same case-insensitive match as the other overload. A null name gives false, and a null _name
     * throws NullPointerException rather than the message used above.
     */
    public boolean equals (String name) 
	{
        return _name.equalsIgnoreCase(name);
    }
    
    //retrieves JDBC SQL type
    int getSQLType () { return _sqlType; }
    
    //sets JDBC SQL type
    void setSQLType (int sqlType) { _sqlType = sqlType; } 


    public void setFormatName (String formatName) { 
        _formatName = formatName; 
    }
    public String getFormatName () { return _formatName; }

    public void setValueClassName (String valueClassName) 
        throws ClassNotFoundException 
    {
        _valueClassName = valueClassName;
        // An unknown class name throws ClassNotFoundException, but _valueClassName has already
        // been set by then.
        _valueClass = Class.forName(valueClassName);
    }
    public Class getValueClass () { return _valueClass; }
    
    
    //formats the object; returns null for a null value
    //@param Locale locale to be used inside DateFormat and DecimalFormat
    public String format (Object value, Locale loc) {
        if ( value == null ) {
            return null;
        }
        String retVal = null;
        Format format = findFormat(loc);
        try {
            if (format != null) {
                retVal = format.format(value);
            }
            else {
                retVal = value.toString();
            }
            return retVal;
        }
        catch (RuntimeException re) { 
            log.debug("value = "+value+"; "+value.getClass().getName());
            throw re;
        }
    }
    
    //finds the 'format' object necessary to format the value
    //
    //the method first tries to find a specific format using _formatName
    //if the method does not find a specific format,
    //the method finds a generic one according 
    //to the Java class name of _valueClassName
    //
    //a null locale is replaced by the default locale
    private Format findFormat (Locale loc) {
        if ( loc == null ) {
            loc = Locale.getDefault();
        }
        // _valueClassName must be set before any format, parse or toString call, because it is
        // trimmed here without a null check.
        String className = _valueClassName.trim();
        Object fmt = null;
        //try to get format using the format name
        if (_formatName != null && !_formatName.trim().equals("")) {
            fmt = SASFormat.getInstance (_formatName.trim(), loc);
        }
        //if specific format cannot be obtained, try to get a generic format for the class
        if (fmt == null) {
            // Date here is java.sql.Date, so only that class name gets the MEDIUM date format.
            // java.util.Date falls through to no format.
            if (className.equals(Date.class.getName())) {
                fmt = DateFormat.getDateInstance(DateFormat.MEDIUM, loc);
            }
            else if (className.equals(Integer.class.getName())) {
                fmt = NumberFormat.getIntegerInstance(loc);
            }
            else if (className.equals(Double.class.getName())) {
                // With the usual default of 3 fraction digits, 2.34567 formats as 2.346 in
                // Locale.US.
                fmt = NumberFormat.getNumberInstance(loc);
            }
            else if (className.equals(Long.class.getName())) {
                // Long shares Double's general number format rather than the integer format used
                // for Integer.
                fmt = NumberFormat.getNumberInstance(loc);
            }
            else {
                fmt = null;
            }
        }    
        return (Format) fmt;
    }
    
    public Object parseObject(String value, Locale loc) 
        throws ParseException 
    {
        Object retVal = null;
        Class formatClass = null;
        // An empty string parses to null, like a missing value; a string of spaces does not.
        if ((value == null) || ("".equals(value))) 
        {
            retVal = null;
        }
        else
        {
            try
            {   Format format = findFormat(loc);
                if (format != null)
                {
                    // Caches the format found. isSASNumericFormat, isJavaDecimalFormat and
                    // getDecimalWidth read only this cache, so they report false or 0 until a
                    // non-empty value has been parsed.
                    _format = format;
                    // Only SAS formats receive trimmed input. The java formats get the string as
                    // given, so a leading space makes their parse fail with ParseException.
                    if ((Object) format instanceof SASNumericFormat)
                    {                 	    log.debug("D instance of com.ralnoro.text.SASNumericFormat");
                        SASNumericFormat snFormat = (SASNumericFormat) (Object) format;
                        snFormat.getDecimalWidth();
                        value = value.trim();
                        // SAS numeric values are parsed with the locale's plain number format, not
                        // the SAS format. In Locale.US, "1,234.5" gives the Double 1234.5 and "12"
                        // gives the Long 12.
                        NumberFormat numFormat = NumberFormat.getInstance(loc);
                        log.debug("parsing string: " + value);
                        retVal = numFormat.parseObject(value);
                    }
                    else if ((Object) format instanceof SASFormat)
                    {   retVal = format.parseObject(value.trim());
                    }
                    else
                    {   retVal = format.parseObject(value);
                    }
                }
                else
                {
                	retVal = value;
                }
            }
            catch (ParseException parseex)
            {   log.debug(parseex.getMessage());
                log.debug(String.valueOf(parseex.getErrorOffset()));
                throw parseex;
            }
        }
        
        return retVal;
    }
    
    /**
     * Returns true if format for this var. is com.ralnoro.text.SASNumericFormat instance; false otherwise.
     * 
     * @return boolean indicating if format for this var. is com.ralnoro.text.SASNumericFormat instance.
     */
    public boolean isSASNumericFormat()
    {
        boolean retVal = false;
        if ((Object) _format instanceof com.ralnoro.text.SASNumericFormat)
        {
            retVal = true;
        }
        return retVal;
    }
    
    /**
     * Returns true if format for this var. is java.text.DecimalFormat instance; false otherwise.
     * 
     * @return boolean indicating if format for this var. is java.text.DecimalFormat instance.
     */
    public boolean isJavaDecimalFormat()
    {
        boolean retVal = false;
        if (_format instanceof java.text.DecimalFormat)
        {
            retVal = true;
        }
        return retVal;
    }
    
    /**
     * Returns number of decimal places this var. format can accomodate.
     * 
     * @return number of decimal places this var. format can accomodate.
     */
    public int getDecimalWidth()
    {
        // Returns 0 when no format is cached or the cached format is neither kind.
        int retVal = 0;
        if (isSASNumericFormat())
        {
            retVal = ((SASNumericFormat) (Object) _format).getDecimalWidth();
        }
        else if (isJavaDecimalFormat())
        {
            retVal = ((DecimalFormat) _format).getMaximumFractionDigits();
        }
        return retVal;
    }
    
}
