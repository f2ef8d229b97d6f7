/*
 * Looks up a message template in a ResourceBundle and fills its numbered placeholders with
 * MessageFormat. The array form does the work; the other thirty overloads cover one to four
 * arguments with every mix of long and Object, and only box long values into Long before
 * delegating. For example, a template "Read {0} rows from {1}" with 1200L and "a.csv" gives "Read
 * 1,200 rows from a.csv" under an English default locale.
 */
package com.ralnoro.ets.creditrisk.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class RbUtil {
	/**
	 * A key absent from the bundle makes getString throw MissingResourceException. MessageFormat
	 * treats single quotes as escapes, so a literal apostrophe in a template must be written
	 * twice; placeholders without a matching argument are left as written, and surplus arguments
	 * are ignored.
	 */
	public static final String getString(ResourceBundle rb, String key, Object[] args) {
		String template = rb.getString(key);
		return MessageFormat.format(template, args);
	}

	/**
	 * Because widening beats boxing in overload selection, an int or long argument picks this form
	 * rather than the Object one, so it reaches MessageFormat as a Long and gets locale number
	 * formatting.
	 */
	public static final String getString(ResourceBundle rb, String key, long arg0) {
		return getString(rb, key, new Object[] { new Long(arg0) });
	}

	/**
	 * An Object[] passed here still selects the array form above, which is more specific, so its
	 * elements become the arguments rather than one argument.
	 */
	public static final String getString(ResourceBundle rb, String key, Object arg0) {
		return getString(rb, key, new Object[] { arg0 });
	}

	/**
	 * Two-argument forms: each position is either a long, boxed into Long, or an Object passed
	 * through, giving four combinations.
	 */
	public static final String getString(ResourceBundle rb, String key, long arg0, long arg1) {
		return getString(rb, key, new Object[] { new Long(arg0), new Long(arg1) });
	}

	/**
	 * A call such as (rb, key, "x", 5) resolves here, because 5 widens to long without boxing.
	 */
	public static final String getString(ResourceBundle rb, String key, Object arg0, long arg1) {
		return getString(rb, key, new Object[] { arg0, new Long(arg1) });
	}

	public static final String getString(ResourceBundle rb, String key, long arg0, Object arg1) {
		return getString(rb, key, new Object[] { new Long(arg0), arg1 });
	}

	public static final String getString(ResourceBundle rb, String key, Object arg0, Object arg1) {
		return getString(rb, key, new Object[] { arg0, arg1 });
	}

	/**
	 * Three-argument forms cover the eight long/Object combinations in the same order, with arg0
	 * varying fastest.
	 */
	public static final String getString(ResourceBundle rb, String key, long arg0, long arg1, long arg2) {
		return getString(rb, key, new Object[] { new Long(arg0), new Long(arg1), new Long(arg2) });
	}

	public static final String getString(ResourceBundle rb, String key, Object arg0, long arg1, long arg2) {
		return getString(rb, key, new Object[] { arg0, new Long(arg1), new Long(arg2) });
	}

	public static final String getString(ResourceBundle rb, String key, long arg0, Object arg1, long arg2) {
		return getString(rb, key, new Object[] { new Long(arg0), arg1, new Long(arg2) });
	}

	public static final String getString(ResourceBundle rb, String key, Object arg0, Object arg1, long arg2) {
		return getString(rb, key, new Object[] { arg0, arg1, new Long(arg2) });
	}

	public static final String getString(ResourceBundle rb, String key, long arg0, long arg1, Object arg2) {
		return getString(rb, key, new Object[] { new Long(arg0), new Long(arg1), arg2 });
	}

	public static final String getString(ResourceBundle rb, String key, Object arg0, long arg1, Object arg2) {
		return getString(rb, key, new Object[] { arg0, new Long(arg1), arg2 });
	}

	public static final String getString(ResourceBundle rb, String key, long arg0, Object arg1, Object arg2) {
		return getString(rb, key, new Object[] { new Long(arg0), arg1, arg2 });
	}

	public static final String getString(ResourceBundle rb, String key, Object arg0, Object arg1, Object arg2) {
		return getString(rb, key, new Object[] { arg0, arg1, arg2 });
	}

	/**
	 * Four-argument forms cover all sixteen combinations, again with arg0 varying fastest; any
	 * other count, such as five arguments, needs the array form.
	 */
	public static final String getString(ResourceBundle rb, String key, long arg0, long arg1, long arg2, long arg3) {
		return getString(rb, key, new Object[] { new Long(arg0), new Long(arg1), new Long(arg2), new Long(arg3) });
	}

	public static final String getString(ResourceBundle rb, String key, Object arg0, long arg1, long arg2, long arg3) {
		return getString(rb, key, new Object[] { arg0, new Long(arg1), new Long(arg2), new Long(arg3) });
	}

	public static final String getString(ResourceBundle rb, String key, long arg0, Object arg1, long arg2, long arg3) {
		return getString(rb, key, new Object[] { new Long(arg0), arg1, new Long(arg2), new Long(arg3) });
	}

	public static final String getString(ResourceBundle rb, String key, Object arg0, Object arg1, long arg2, long arg3) {
		return getString(rb, key, new Object[] { arg0, arg1, new Long(arg2), new Long(arg3) });
	}

	public static final String getString(ResourceBundle rb, String key, long arg0, long arg1, Object arg2, long arg3) {
		return getString(rb, key, new Object[] { new Long(arg0), new Long(arg1), arg2, new Long(arg3) });
	}

	public static final String getString(ResourceBundle rb, String key, Object arg0, long arg1, Object arg2, long arg3) {
		return getString(rb, key, new Object[] { arg0, new Long(arg1), arg2, new Long(arg3) });
	}

	public static final String getString(ResourceBundle rb, String key, long arg0, Object arg1, Object arg2, long arg3) {
		return getString(rb, key, new Object[] { new Long(arg0), arg1, arg2, new Long(arg3) });
	}

	public static final String getString(ResourceBundle rb, String key, Object arg0, Object arg1, Object arg2,
			long arg3) {
		return getString(rb, key, new Object[] { arg0, arg1, arg2, new Long(arg3) });
	}

	/**
	 * From here arg3 is an Object, so it is passed unchanged, a Date or String for example, while
	 * earlier long positions are still boxed.
	 */
	public static final String getString(ResourceBundle rb, String key, long arg0, long arg1, long arg2, Object arg3) {
		return getString(rb, key, new Object[] { new Long(arg0), new Long(arg1), new Long(arg2), arg3 });
	}

	public static final String getString(ResourceBundle rb, String key, Object arg0, long arg1, long arg2, Object arg3) {
		return getString(rb, key, new Object[] { arg0, new Long(arg1), new Long(arg2), arg3 });
	}

	public static final String getString(ResourceBundle rb, String key, long arg0, Object arg1, long arg2, Object arg3) {
		return getString(rb, key, new Object[] { new Long(arg0), arg1, new Long(arg2), arg3 });
	}

	public static final String getString(ResourceBundle rb, String key, Object arg0, Object arg1, long arg2,
			Object arg3) {
		return getString(rb, key, new Object[] { arg0, arg1, new Long(arg2), arg3 });
	}

	public static final String getString(ResourceBundle rb, String key, long arg0, long arg1, Object arg2, Object arg3) {
		return getString(rb, key, new Object[] { new Long(arg0), new Long(arg1), arg2, arg3 });
	}

	public static final String getString(ResourceBundle rb, String key, Object arg0, long arg1, Object arg2,
			Object arg3) {
		return getString(rb, key, new Object[] { arg0, new Long(arg1), arg2, arg3 });
	}

	public static final String getString(ResourceBundle rb, String key, long arg0, Object arg1, Object arg2,
			Object arg3) {
		return getString(rb, key, new Object[] { new Long(arg0), arg1, arg2, arg3 });
	}

	/**
	 * All-Object case, equivalent to calling the array form directly with these four references.
	 */
	public static final String getString(ResourceBundle rb, String key, Object arg0, Object arg1, Object arg2,
			Object arg3) {
		return getString(rb, key, new Object[] { arg0, arg1, arg2, arg3 });
	}
}
