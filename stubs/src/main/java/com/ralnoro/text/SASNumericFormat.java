/*
 * Stand-in for the vendor platform (com.ralnoro.text.SASNumericFormat), written from the callers in this program: a
 * plain SAS numeric format. BEST writes a number in its shortest form; w.d and Fw.d with d decimals; COMMAw.d also
 * with thousands separators.
 */
package com.ralnoro.text;

import com.ralnoro.standin.SasDataFile;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Locale;

public class SASNumericFormat extends SASFormat {
    private final String kind;
    private final int decimals;

    SASNumericFormat(String kind, int decimals) {
        this.kind = kind;
        this.decimals = decimals;
    }

    public int getDecimalWidth() {
        return decimals;
    }

    @Override
    public StringBuffer format(Object value, StringBuffer to, FieldPosition position) {
        if (!(value instanceof Number)) {
            return to.append(value == null ? "." : value.toString());
        }
        double number = ((Number) value).doubleValue();
        if (kind.equals("BEST")) {
            return to.append(SasDataFile.formatNumber(number));
        }
        return to.append(decimalFormat().format(number));
    }

    @Override
    public Object parseObject(String source, ParsePosition position) {
        return decimalFormat().parse(source, position);
    }

    private DecimalFormat decimalFormat() {
        StringBuilder pattern = new StringBuilder(kind.equals("COMMA") ? "#,##0" : "0");
        for (int i = 0; i < decimals; i++) {
            pattern.append(i == 0 ? ".0" : "0");
        }
        return new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
    }
}
