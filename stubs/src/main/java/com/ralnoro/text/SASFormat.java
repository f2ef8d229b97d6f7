/*
 * Stand-in for the vendor platform (com.ralnoro.text.SASFormat), written from the callers in this program: the SAS
 * formats of data set columns, as java.text.Formats. Plain ones are known: character ($w., $CHARw.) and numeric (w.d,
 * Fw.d, BESTw., COMMAw.d); getInstance answers null for any other name.
 */
package com.ralnoro.text;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SASFormat extends Format {
    private static final Pattern NAME = Pattern.compile("(\\$?)([A-Z]*?)(\\d*)\\.?(\\d*)");

    public static SASFormat getInstance(String name, Locale locale) {
        Matcher m = NAME.matcher(name.trim().toUpperCase());
        if (name.trim().length() == 0 || !m.matches()) {
            return null;
        }
        String kind = m.group(2);
        int width = m.group(3).length() == 0 ? 0 : Integer.parseInt(m.group(3));
        int decimals = m.group(4).length() == 0 ? 0 : Integer.parseInt(m.group(4));
        if (m.group(1).length() > 0) {
            return kind.length() == 0 || kind.equals("CHAR") ? new CharacterFormat(width) : null;
        }
        if (kind.length() == 0 && width > 0 || kind.equals("F") || kind.equals("BEST") || kind.equals("COMMA")) {
            return new SASNumericFormat(kind, decimals);
        }
        return null;
    }

    private static final class CharacterFormat extends SASFormat {
        private final int width;

        CharacterFormat(int width) {
            this.width = width;
        }

        @Override
        public StringBuffer format(Object value, StringBuffer to, FieldPosition position) {
            String text = String.valueOf(value);
            return to.append(width > 0 && text.length() > width ? text.substring(0, width) : text);
        }

        @Override
        public Object parseObject(String source, ParsePosition position) {
            String text = source.substring(position.getIndex());
            position.setIndex(source.length());
            return text;
        }
    }
}
