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
 * <p>Title: VariableDef</p>
 * <p/>
 * <p>Description: Defines attributes of a variable, such as
 * it's name.  This allows us to compare two objects of this
 * type and check for name equality.</p>
 */
public class VariableDef implements Serializable {

   private String _name = null;
   private String _label = null;
   private String _formatName;
   private String _valueClassName;
   private Class _valueClass;
   private Format _format = null;
   private int _sqlType;

   /**
    * Instantiate a variable with the given name and label.
    *
    * @param name  the name of this variable
    * @param label
    */
   public VariableDef(String name, String label) {
      this._name = name;
      this._label = label;
   }

   static Logger log = Logger.getLogger(VariableDef.class);

   /**
    * Get this variable's name
    *
    * @return the name.
    */
   public String getName() {
      return _name;
   }

   /**
    * Get this variable's label
    *
    * @return the label.
    */
   public String getLabel() {
      return _label;
   }

   public String toString() {
      return "VariableDef " + _name + ":" + _label
             + "\nFormat name=" + _formatName + ", value class=" + _valueClassName
             + "\nFormat found is " + findFormat(null);
   }

   /**
    * Tries to equate a variable description object to this
    * object by asserting that their names are equal.
    *
    * @param var the other variable
    * @return whether it's equal.
    */
   public boolean equals(VariableDef var) {
      // This overloads rather than overrides Object.equals, so collections and equals(Object)
      // still compare by identity. Names match ignoring case. A null own name or a null argument
      // throws instead of returning false.
      if (_name == null)
         throw new RuntimeException(RbUtil.getString(Config.getRB(), "errors.name.null.fmt",
               this.toString()));
      else if (var == null)
         throw new IllegalArgumentException(Config.getRB().getString("errors.var.null.txt"));
      else
         return _name.equalsIgnoreCase(var.getName());
   }


   /**
    * Tries to compare a variable description object
    * to this object by asserting that their names are equal.
    *
    * @param name the other variable's name
    * @return whether it's equal.
    */
   public boolean equals(String name) {
      // Throws NullPointerException if this variable has no name; a null argument gives false.
      return _name.equalsIgnoreCase(name);
   }


   /**
    * Gets the native JDBC type of this variable
    *
    * @return le type
    */
   int getSQLType() {
      return _sqlType;
   }


   /**
    * Sets the variable's JDBC type
    *
    * @param type
    */
   void setSQLType(int type) {
      _sqlType = type;
   }


   public void setFormatName(String formatName) {
      _formatName = formatName;
   }


   public String getFormatName() {
      return _formatName;
   }


   public void setValueClassName(String valueClassName)
         throws ClassNotFoundException {
      // The name is stored before loading, so it stays set even if Class.forName throws.
      _valueClassName = valueClassName;
      _valueClass = Class.forName(valueClassName);
   }


   public Class getValueClass() {
      return _valueClass;
   }


   public String format(Object value, Locale loc) {
      if (value == null) {
         return null;
      }

      Format format = findFormat(loc);

      try {
         if (format != null) {
            return format.format(value);
         } else {
            return value.toString();
         }
      } catch (RuntimeException re) {
         log.debug("value = " + value + "; " + value.getClass().getName());
         throw re;
      }
   }


   private Format findFormat(Locale loc) {
      if (loc == null) {
         loc = Locale.getDefault();
      }

      // _valueClassName must be set first, and toString calls this method too.
      String className = _valueClassName.trim();
      Object o = null;

      // A non-blank SAS format name takes precedence. The class-based defaults apply only when it
      // is absent or SASFormat returns null.
      if ((_formatName != null) && (!_formatName.trim().equals(""))) {
         o = SASFormat.getInstance(_formatName.trim(), loc);
      }

      if (o == null) {
         if (className.equals(java.sql.Date.class.getName())) {
            o = DateFormat.getDateInstance(DateFormat.MEDIUM, loc);
         } else if (className.equals(Integer.class.getName())) {
            o = NumberFormat.getIntegerInstance(loc);
         } else if (className.equals(Double.class.getName())) {
            o = NumberFormat.getNumberInstance(loc);
         } else if (className.equals(Long.class.getName())) {
            o = NumberFormat.getNumberInstance(loc);
         } else {
            // Other classes get no format: format() falls back to toString and parseObject returns
            // the string unchanged.
            o = null;
         }
      }

      return (Format) o;
   }


   public Object parseObject(String value, Locale loc)
         throws ParseException {
      Object retVal = null;
      Class formatClass = null;

      if ((value == null) || "".equals(value)) {
         return null;
      }

      try {
         Format format = findFormat(loc);

         if (format != null) {
            // Remembered for isSASNumericFormat and getDecimalWidth, which give false and 0 until
            // a non-empty value has been parsed with a format.
            this._format = format;

            if (format instanceof SASNumericFormat) {
               log.debug("D instance of com.ralnoro.text.SASNumericFormat");

               SASNumericFormat snFormat = (SASNumericFormat) format;
               snFormat.getDecimalWidth();

               value = value.trim();

               // SAS numeric input is parsed with the locale's plain number format, not the SAS
               // one. The result is a Long when it fits, otherwise a Double: "42" gives 42L, and
               // "1,234.5" in Locale.US gives 1234.5.
               NumberFormat numFormat = NumberFormat.getInstance(loc);

               log.debug("parsing string: " + value);
               retVal = numFormat.parseObject(value);
            } else if (format instanceof SASFormat) {
               retVal = format.parseObject(value.trim());
            } else {
               // Plain Java formats get the untrimmed input.
               retVal = format.parseObject(value);
            }
         } else {
            retVal = value;
         }

         return retVal;
      } catch (ParseException exc) {
         log.debug(exc.getMessage());
         log.debug(String.valueOf(exc.getErrorOffset()));
         throw exc;
      }
   }

   public boolean isSASNumericFormat() {
      boolean retVal = false;

      if (_format instanceof SASNumericFormat) {
         retVal = true;
      }
      return retVal;
   }

   public boolean isJavaDecimalFormat() {
      boolean retVal = false;

      if (_format instanceof java.text.DecimalFormat) {
         retVal = true;
      }
      return retVal;
   }

   public int getDecimalWidth() {
      int retVal = 0;

      if (isSASNumericFormat()) {
         retVal = ((SASNumericFormat) _format).getDecimalWidth();
      } else if (isJavaDecimalFormat()) {
         retVal = ((java.text.DecimalFormat) _format).getMaximumFractionDigits();
      }
      return retVal;
   }


}
