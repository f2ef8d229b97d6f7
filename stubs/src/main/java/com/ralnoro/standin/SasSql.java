/*
 * Part of the stand-ins for the vendor platform (not a vendor class): the SQL engine under the SAS JDBC connections
 * (MVAConnection, WSConnectionImpl). Each connection is a private in-memory H2 database with one schema per libref of
 * its workspace session. A statement sees LIBREF.member (a one-level name is WORK.member) as a table, loaded from the
 * data set file (SasDataFile) the first time a statement names it and again whenever the file has changed since; what
 * the program changes and commits (auto-commit counts) is written back to the file. Sashelp.VTable answers from the data
 * set files of the librefs. The SAS SQL the program writes is mended to H2 where they differ: "text" is a string, a
 * column's format= is dropped, CONTAINS is a LIKE, UPCASE/LOWCASE are UPPER/LOWER. As with SAS JDBC, a numeric column
 * reads as text in the BEST format and as a date, time or datetime counted from 1960 (dates in days, others in seconds),
 * a date parameter of a prepared statement is a SAS date, and a prepared statement also runs the SQL handed to execute.
 */
package com.ralnoro.standin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SasSql implements InvocationHandler {
    private static final Pattern TABLE =
            Pattern.compile("(?i)\\b(from|join|update|into)\\s+([a-z_][a-z0-9_]*)(\\s*\\.\\s*([a-z_][a-z0-9_]*))?");
    private static final Pattern FORMAT = Pattern.compile("(?i)\\s+format\\s*=\\s*\\$?[a-z_]*\\d*\\.\\d*");
    private static final Pattern CONTAINS = Pattern.compile("(?i)\\bcontains\\s+(\\?|\u0001\\d+\u0001)");
    private static final Pattern LITERAL = Pattern.compile("\u0001(\\d+)\u0001");

    private final Connection h2;
    private final Librefs librefs;
    private final Map<String, long[]> loaded = new HashMap<String, long[]>();
    private final Map<String, File> files = new HashMap<String, File>();
    private final Set<String> dirty = new HashSet<String>();
    private Connection self;

    private SasSql(Connection h2, Librefs librefs) {
        this.h2 = h2;
        this.librefs = librefs;
    }

    /** A new connection over the data sets of the librefs. */
    public static Connection open(Librefs librefs) throws SQLException {
        Connection h2 = new org.h2.Driver().connect(
                "jdbc:h2:mem:;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE", new Properties());
        SasSql engine = new SasSql(h2, librefs);
        engine.self = proxy(Connection.class, engine);
        return engine.self;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (name.equals("prepareStatement")) {
            Query query = prepare((String) args[0]);
            args[0] = query.sql;
            return proxy(PreparedStatement.class, new StatementHandler((Statement) call(h2, method, args), query));
        }
        if (name.equals("createStatement")) {
            return proxy(Statement.class, new StatementHandler((Statement) call(h2, method, args), null));
        }
        if (name.equals("nativeSQL")) {
            return prepare((String) args[0]).sql;
        }
        Object result = call(h2, method, args);
        if (name.equals("commit") || name.equals("setAutoCommit") && Boolean.TRUE.equals(args[0])) {
            writeBack();
        } else if (name.equals("rollback") && args == null) {
            discard();
        }
        return result;
    }

    /** The SQL mended to H2, with the tables it names loaded. */
    private synchronized Query prepare(String sas) throws SQLException {
        List<String> literals = new ArrayList<String>();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < sas.length(); i++) {
            char c = sas.charAt(i);
            if (c != '\'' && c != '"') {
                code.append(c);
                continue;
            }
            StringBuilder text = new StringBuilder();
            int j = i + 1;
            while (j < sas.length() && (sas.charAt(j) != c || j + 1 < sas.length() && sas.charAt(j + 1) == c)) {
                text.append(sas.charAt(j));
                j += sas.charAt(j) == c ? 2 : 1;
            }
            literals.add("'" + text.toString().replace("'", "''") + "'");
            code.append('\u0001').append(literals.size() - 1).append('\u0001');
            i = j;
        }
        String sql = FORMAT.matcher(code).replaceAll("");
        sql = CONTAINS.matcher(sql).replaceAll("LIKE '%' || $1 || '%'");
        sql = sql.replaceAll("(?i)\\bupcase\\s*\\(", "UPPER(").replaceAll("(?i)\\blowcase\\s*\\(", "LOWER(");

        Query query = new Query();
        boolean delete = sql.trim().toLowerCase().startsWith("delete");
        Matcher matcher = TABLE.matcher(sql);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String libref = matcher.group(4) == null ? "WORK" : matcher.group(2).toUpperCase();
            String member = matcher.group(4) == null ? matcher.group(2) : matcher.group(4);
            String key = libref + "." + member.toUpperCase();
            query.tables.add(new String[] {libref, member});
            if (!matcher.group(1).equalsIgnoreCase("from") && !matcher.group(1).equalsIgnoreCase("join") || delete) {
                query.target = key;
            }
            ensure(libref, member);
            matcher.appendReplacement(out, matcher.group(1) + " " + libref + "." + member);
        }
        matcher.appendTail(out);

        matcher = LITERAL.matcher(out);
        StringBuffer restored = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(restored, Matcher.quoteReplacement(literals.get(Integer.parseInt(matcher.group(1)))));
        }
        matcher.appendTail(restored);
        query.sql = restored.toString();
        return query;
    }

    /** Loads the table from its file unless it is loaded and the file has not changed since (or has changes not yet written). */
    private void ensure(String libref, String member) throws SQLException {
        if (libref.equals("SASHELP") && member.equalsIgnoreCase("VTABLE")) {
            execute("CREATE SCHEMA IF NOT EXISTS SASHELP");
            loadVTable();
            return;
        }
        File folder = librefs.folderOf(libref);
        if (folder == null) {
            return;
        }
        String key = libref + "." + member.toUpperCase();
        if (dirty.contains(key)) {
            return;
        }
        execute("CREATE SCHEMA IF NOT EXISTS \"" + libref + "\"");
        String table = "\"" + libref + "\".\"" + member.toUpperCase() + "\"";
        File file = SasDataFile.fileOf(folder, member);
        long[] stamp = loaded.get(key);
        if (!file.isFile()) {
            if (stamp != null) {
                execute("DROP TABLE IF EXISTS " + table);
                loaded.remove(key);
            }
            return;
        }
        if (stamp != null && file.equals(files.get(key)) && stamp[0] == file.lastModified() && stamp[1] == file.length()) {
            return;
        }
        List<String[]> records;
        try {
            records = SasDataFile.read(file);
        } catch (IOException e) {
            throw new SQLException("cannot read the data set " + key + " from " + file, e);
        }
        String[] names = records.isEmpty() ? new String[0] : records.get(0);
        boolean[] numeric = new boolean[names.length];
        StringBuilder create = new StringBuilder("CREATE TABLE " + table + " (");
        for (int c = 0; c < names.length; c++) {
            boolean number = false;
            boolean other = false;
            for (int r = 1; r < records.size(); r++) {
                String value = c < records.get(r).length ? records.get(r)[c] : "";
                if (!SasDataFile.isMissing(value)) {
                    boolean isNumber = SasDataFile.isNumber(value);
                    number |= isNumber;
                    other |= !isNumber;
                }
            }
            numeric[c] = number && !other;
            create.append(c > 0 ? ", " : "").append('"').append(names[c].trim()).append("\" ")
                    .append(numeric[c] ? "DOUBLE PRECISION" : "VARCHAR");
        }
        execute("DROP TABLE IF EXISTS " + table);
        execute(create.append(')').toString());
        if (names.length > 0 && records.size() > 1) {
            StringBuilder insert = new StringBuilder("INSERT INTO " + table + " VALUES (");
            for (int c = 0; c < names.length; c++) {
                insert.append(c > 0 ? ", ?" : "?");
            }
            try (PreparedStatement ps = h2.prepareStatement(insert.append(')').toString())) {
                for (int r = 1; r < records.size(); r++) {
                    for (int c = 0; c < names.length; c++) {
                        String value = c < records.get(r).length ? records.get(r)[c] : "";
                        if (!numeric[c]) {
                            ps.setString(c + 1, value);
                        } else if (SasDataFile.isMissing(value)) {
                            ps.setNull(c + 1, Types.DOUBLE);
                        } else {
                            ps.setDouble(c + 1, Double.parseDouble(value.trim()));
                        }
                    }
                    ps.addBatch();
                }
                ps.executeBatch();
            }
        }
        if (!h2.getAutoCommit()) {
            h2.commit();
        }
        loaded.put(key, new long[] {file.lastModified(), file.length()});
        files.put(key, file);
    }

    /** Sashelp.VTable: one row for each data set file of the assigned librefs. */
    private void loadVTable() throws SQLException {
        execute("DROP TABLE IF EXISTS SASHELP.VTABLE");
        execute("CREATE TABLE SASHELP.VTABLE (\"libname\" VARCHAR, \"memname\" VARCHAR, \"memtype\" VARCHAR,"
                + " \"memlabel\" VARCHAR)");
        try (PreparedStatement ps = h2.prepareStatement("INSERT INTO SASHELP.VTABLE VALUES (?, ?, 'DATA', '')")) {
            for (Map.Entry<String, File> libref : librefs.all().entrySet()) {
                for (String member : SasDataFile.members(libref.getValue())) {
                    ps.setString(1, libref.getKey().toUpperCase());
                    ps.setString(2, member);
                    ps.executeUpdate();
                }
            }
        }
    }

    /** Writes the changed tables back to their data set files. */
    private synchronized void writeBack() throws SQLException {
        for (String key : dirty) {
            String libref = key.substring(0, key.indexOf('.'));
            String member = key.substring(key.indexOf('.') + 1);
            File file = files.get(key);
            if (file == null) {
                file = SasDataFile.fileOf(librefs.folderOf(libref), member);
            }
            List<String[]> records = new ArrayList<String[]>();
            try (Statement st = h2.createStatement();
                    ResultSet rs = st.executeQuery("SELECT * FROM \"" + libref + "\".\"" + member + "\"")) {
                ResultSetMetaData md = rs.getMetaData();
                String[] names = new String[md.getColumnCount()];
                for (int c = 0; c < names.length; c++) {
                    names[c] = md.getColumnName(c + 1);
                }
                records.add(names);
                while (rs.next()) {
                    String[] record = new String[names.length];
                    for (int c = 0; c < names.length; c++) {
                        if (md.getColumnType(c + 1) == Types.DOUBLE) {
                            double value = rs.getDouble(c + 1);
                            record[c] = rs.wasNull() ? "" : SasDataFile.formatNumber(value);
                        } else {
                            record[c] = rs.getString(c + 1);
                        }
                    }
                    records.add(record);
                }
            }
            try {
                SasDataFile.write(file, records);
            } catch (IOException e) {
                throw new SQLException("cannot write the data set " + key + " to " + file, e);
            }
            loaded.put(key, new long[] {file.lastModified(), file.length()});
            files.put(key, file);
        }
        dirty.clear();
    }

    /** At rollback: the changed tables are dropped, to be loaded from their files again. */
    private synchronized void discard() throws SQLException {
        for (String key : dirty) {
            execute("DROP TABLE IF EXISTS \"" + key.replace(".", "\".\"") + "\"");
            loaded.remove(key);
        }
        dirty.clear();
    }

    /** After a statement that changed the table: written back now in auto-commit mode, else at commit. */
    private void changed(Query query) throws SQLException {
        if (query != null && query.target != null) {
            synchronized (this) {
                dirty.add(query.target);
            }
            if (h2.getAutoCommit()) {
                writeBack();
            }
        }
    }

    /** Before a prepared statement runs again: its tables are reloaded when their files have changed. */
    private synchronized void refresh(Query query) throws SQLException {
        for (String[] table : query.tables) {
            ensure(table[0], table[1]);
        }
    }

    private void execute(String sql) throws SQLException {
        try (Statement st = h2.createStatement()) {
            st.execute(sql);
        }
    }

    private static Object call(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(SasSql.class.getClassLoader(), new Class<?>[] {type}, handler));
    }

    private static final class Query {
        String sql;
        String target;
        final List<String[]> tables = new ArrayList<String[]>();
    }

    private final class StatementHandler implements InvocationHandler {
        private final Statement target;
        private final Query prepared;
        private Statement plain;
        private Query last;

        StatementHandler(Statement target, Query prepared) {
            this.target = target;
            this.prepared = prepared;
            this.last = prepared;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            boolean execute = name.startsWith("execute");
            if ((execute || name.equals("addBatch")) && args != null && args.length > 0 && args[0] instanceof String) {
                last = prepare((String) args[0]);
                args[0] = last.sql;
                if (prepared != null && execute) {
                    if (plain == null) {
                        plain = h2.createStatement();
                    }
                    return result(proxy, call(plain, method, args));
                }
                return result(proxy, call(target, method, args));
            }
            if (execute && prepared != null) {
                refresh(prepared);
                last = prepared;
                return result(proxy, call(target, method, args));
            }
            if (name.equals("getConnection")) {
                return self;
            }
            if (name.equals("getResultSet")) {
                ResultSet rs = (ResultSet) call(target, method, args);
                return rs == null ? null : proxy(ResultSet.class, new ResultHandler(rs, proxy, last));
            }
            if (name.equals("close") && plain != null) {
                plain.close();
            }
            if (name.equals("setDate") && args.length == 2 && args[1] != null) {
                // as with SAS JDBC, a date parameter is a SAS date: the number of days since 1 January 1960
                ((PreparedStatement) target).setDouble((Integer) args[0],
                        ChronoUnit.DAYS.between(LocalDate.of(1960, 1, 1), ((java.sql.Date) args[1]).toLocalDate()));
                return null;
            }
            return call(target, method, args);
        }

        private Object result(Object proxy, Object result) throws SQLException {
            if (result instanceof ResultSet) {
                return proxy(ResultSet.class, new ResultHandler((ResultSet) result, proxy, last));
            }
            changed(last);
            return result;
        }
    }

    private final class ResultHandler implements InvocationHandler {
        private final ResultSet target;
        private final Object statement;
        private final Query query;

        ResultHandler(ResultSet target, Object statement, Query query) {
            this.target = target;
            this.statement = statement;
            this.query = query;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (name.equals("getStatement")) {
                return statement;
            }
            boolean time = name.equals("getDate") || name.equals("getTime") || name.equals("getTimestamp");
            if ((time || name.equals("getString")) && numeric(args[0])) {
                double value = args[0] instanceof Integer ? target.getDouble((Integer) args[0])
                        : target.getDouble((String) args[0]);
                if (target.wasNull()) {
                    return null;
                }
                if (name.equals("getString")) {
                    return SasDataFile.formatNumber(value);
                }
                Calendar calendar = args.length > 1 ? (Calendar) args[1] : null;
                if (name.equals("getDate")) {
                    return new java.sql.Date(millis(LocalDateTime.of(1960, 1, 1, 0, 0).plusDays((long) Math.floor(value)), calendar));
                }
                if (name.equals("getTime")) {
                    return new java.sql.Time(millis(LocalDateTime.of(1970, 1, 1, 0, 0).plusNanos(Math.round(value * 1e9)), calendar));
                }
                return new Timestamp(millis(LocalDateTime.of(1960, 1, 1, 0, 0).plusNanos(Math.round(value * 1e9)), calendar));
            }
            Object result = call(target, method, args);
            if (name.equals("insertRow") || name.equals("updateRow") || name.equals("deleteRow")) {
                changed(query);
            }
            return result;
        }

        private boolean numeric(Object column) throws SQLException {
            int index = column instanceof Integer ? (Integer) column : target.findColumn((String) column);
            return target.getMetaData().getColumnType(index) == Types.DOUBLE;
        }

        private long millis(LocalDateTime time, Calendar calendar) {
            if (calendar == null) {
                return Timestamp.valueOf(time).getTime();
            }
            return time.atZone(calendar.getTimeZone().toZoneId()).toInstant().toEpochMilli();
        }
    }
}
