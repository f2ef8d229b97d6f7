/*
 * Stand-in for the vendor platform (com.ralnoro.storage.simplesqlmodel.FormattedOperator), written from the callers in
 * this program: an operator and the SQL pattern it writes its two operands ({0} and {1}) in.
 */
package com.ralnoro.storage.simplesqlmodel;

public class FormattedOperator {
    public static final FormattedOperator AND_OPERATOR = new FormattedOperator("({0}) AND ({1})");
    public static final FormattedOperator EQUAL_OPERATOR = new FormattedOperator("{0} = {1}");

    private final String pattern;

    private FormattedOperator(String pattern) {
        this.pattern = pattern;
    }

    String format(String left, String right) {
        int at = pattern.indexOf("{1}");
        return pattern.substring(0, at).replace("{0}", left) + right + pattern.substring(at + 3);
    }

    public String toString() {
        return pattern;
    }
}
