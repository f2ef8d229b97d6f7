/*
 * Part of the stand-ins for the vendor platform (not a vendor class): a SAS data set as the stand-in stores it, CSV text
 * in <member>.sas7bdat in the folder of its libref. The first line holds the column names. A column whose values are all
 * numbers is numeric (an empty value or a lone "." is a missing value); any other column is character.
 */
package com.ralnoro.standin;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class SasDataFile {
    public static final String EXTENSION = ".sas7bdat";

    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][-+]?\\d+)?");

    private SasDataFile() {
    }

    /** The file of the member in the folder, its name matched without regard to case; a new member's file is in lower case. */
    public static File fileOf(File folder, String member) {
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().equalsIgnoreCase(member + EXTENSION)) {
                return files[i];
            }
        }
        return new File(folder, member.toLowerCase() + EXTENSION);
    }

    /** The names of the data sets in the folder, in upper case as SAS shows them. */
    public static List<String> members(File folder) {
        List<String> members = new ArrayList<String>();
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (files[i].isFile() && name.toLowerCase().endsWith(EXTENSION)) {
                members.add(name.substring(0, name.length() - EXTENSION.length()).toUpperCase());
            }
        }
        return members;
    }

    public static boolean isMissing(String value) {
        return value.trim().length() == 0 || value.trim().equals(".");
    }

    public static boolean isNumber(String value) {
        return NUMBER.matcher(value.trim()).matches();
    }

    /** A number as SAS writes it with the BEST format: no exponent, no trailing zeros. */
    public static String formatNumber(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /** The records of the file, the column names first. */
    public static List<String[]> read(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        List<String[]> records = new ArrayList<String[]>();
        List<String> record = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    field.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                record.add(field.toString());
                field.setLength(0);
            } else if (c == '\n' || c == '\r') {
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    i++;
                }
                record.add(field.toString());
                field.setLength(0);
                records.add(record.toArray(new String[0]));
                record.clear();
            } else {
                field.append(c);
            }
        }
        if (field.length() > 0 || !record.isEmpty()) {
            record.add(field.toString());
            records.add(record.toArray(new String[0]));
        }
        return records;
    }

    /** Writes the records (the column names first) in place of the file's content. */
    public static void write(File file, List<String[]> records) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String[] record : records) {
            for (int i = 0; i < record.length; i++) {
                String value = record[i] == null ? "" : record[i];
                if (i > 0) {
                    text.append(',');
                }
                if (value.indexOf(',') >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0
                        || value.indexOf('\r') >= 0) {
                    text.append('"').append(value.replace("\"", "\"\"")).append('"');
                } else {
                    text.append(value);
                }
            }
            text.append('\n');
        }
        File temp = new File(file.getParentFile(), file.getName() + ".tmp");
        Files.write(temp.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
