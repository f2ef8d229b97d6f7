/*
 * Stand-in for the vendor platform (com.ralnoro.storage.simplesqlmodel.FormattedOperator), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.storage.simplesqlmodel;

public class FormattedOperator {
    public static final FormattedOperator AND_OPERATOR = new FormattedOperator("AND_OPERATOR");
    public static final FormattedOperator EQUAL_OPERATOR = new FormattedOperator("EQUAL_OPERATOR");

    private final String name;

    private FormattedOperator(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
