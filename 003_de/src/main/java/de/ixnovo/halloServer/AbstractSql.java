package de.ixnovo.halloServer;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Exceptions.DatabaseException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Access to one database over JDBC. The subclasses (named after the database type, loaded by
 * name through {@code getInstance(name, schema, user, password)}) give the URL and the dialect.
 * <p>
 * Statements take their parameters as an Object array; a data item in it stands for all its
 * columns in item order. Connections are pooled; {@link #beginTransaction()} binds one to the
 * calling thread until {@link #commit()} or {@link #rollback()}. A result set of
 * {@link #executeQuery} holds its connection until {@link #close(ResultSet)}.
 * <p>
 * {@link #checkDBVersion} brings the schema to the version of a script whose lines read
 * {@code <version>:[DBTYPE=]<statement>}: lines of a version above the stored one run in order;
 * a run of lines with a database type prefix offers variants of one statement of which the one
 * for this database (else DEFAULT) runs; RESETDEFAULT ends such a run. The pseudo clause
 * {@code BUSINESS KEY (columns)} of a CREATE TABLE becomes a generated {@code id} key (last
 * column) and a unique index on those columns.
 */
public abstract class AbstractSql {

    private static final Pattern BUSINESS_KEY = Pattern.compile(",\\s*BUSINESS\\s+KEY\\s*\\(([^)]*)\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern CREATE_TABLE = Pattern.compile("^\\s*CREATE\\s+TABLE\\s+(\\w+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern VARIANT = Pattern.compile("^(DEFAULT|ORACLE|DERBY|MYSQL|MARIADB|MSSQL|SQLITE)=(.*)$", Pattern.CASE_INSENSITIVE);

    protected final String name;
    protected final String schema;
    protected final String user;
    protected final String password;

    private final Deque<Connection> pool = new ArrayDeque<>();
    private final ThreadLocal<Connection> transaction = new ThreadLocal<>();
    private final Map<ResultSet, Connection> openResults = new java.util.concurrent.ConcurrentHashMap<>();

    protected AbstractSql(String name, String schema, String user, String password) {
        this.name = name;
        this.schema = schema;
        this.user = user;
        this.password = password;
    }

    /** The database type, e.g. "MariaDB" or "Derby" (the class name). */
    public String getDataBaseType() {
        return getClass().getSimpleName();
    }

    /** The JDBC URL of the database. */
    protected abstract String getUrl();

    /** SQL between "select" and the columns that limits the rows, with a blank on each side (here none: see the suffix). */
    public String getSelectPrefix(Integer maxRows) {
        return " ";
    }

    /** Order by clause plus the row limit where the database puts it at the end (maxRows null or <= 0: none). */
    public String getSelectSuffix(String orderBy, Integer maxRows) {
        String s = orderBy == null || orderBy.isBlank() ? " " : " order by " + orderBy + " ";
        return maxRows != null && maxRows > 0 ? s + limitClause(maxRows) + " " : s;
    }

    /** The row limit at the end of a select. */
    protected String limitClause(int maxRows) {
        return "limit " + maxRows;
    }

    /** Column type of a generated key column. */
    protected String identityColumn() {
        return "id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY";
    }

    // ---------------------------------------------------------------- connections

    /** A connection (the transaction's, if one runs); an error reaching the database is an SQLRuntimeException. */
    public Connection getConnection() {
        try {
            return connect();
        } catch (SQLException e) {
            throw new de.ixnovo.Exceptions.SQLRuntimeException(e);
        }
    }

    private synchronized Connection connect() throws SQLException {
        Connection tx = transaction.get();
        if (tx != null) return tx;
        while (!pool.isEmpty()) {
            Connection c = pool.pop();
            if (!c.isClosed()) return c;
        }
        Connection c = user == null ? DriverManager.getConnection(getUrl()) : DriverManager.getConnection(getUrl(), user, password);
        c.setAutoCommit(true);
        return c;
    }

    /** Gives a connection of {@link #getConnection()} back. */
    public synchronized void releaseConnection(Connection c) {
        if (c == null || c == transaction.get()) return;
        try {
            if (!c.isClosed()) {
                if (!c.getAutoCommit()) c.setAutoCommit(true);
                pool.push(c);
            }
        } catch (SQLException e) {
            B2Protocol.getInstance().error(e);
        }
    }

    public void beginTransaction() throws SQLException {
        if (transaction.get() != null) throw new SQLException("Transaktion läuft bereits.");
        Connection c = connect();
        c.setAutoCommit(false);
        transaction.set(c);
    }

    public void commit() throws SQLException {
        end(true);
    }

    public void rollback() throws SQLException {
        end(false);
    }

    public boolean isInTransaction() {
        return transaction.get() != null;
    }

    private void end(boolean commit) throws SQLException {
        Connection c = transaction.get();
        if (c == null) return;
        try {
            if (commit) c.commit();
            else c.rollback();
        } finally {
            transaction.remove();
            releaseConnection(c);
        }
    }

    /** Closes the pooled connections. */
    public synchronized void shutdown() {
        while (!pool.isEmpty()) {
            try {
                pool.pop().close();
            } catch (SQLException e) {
                // already gone
            }
        }
    }

    // ---------------------------------------------------------------- statements

    public ResultSet executeQuery(String sql, Object... params) throws SQLException, ParseException {
        Connection c = connect();
        PreparedStatement ps = null;
        try {
            ps = c.prepareStatement(sql);
            setInParm(ps, params);
            ResultSet rs = ps.executeQuery();
            openResults.put(rs, c);
            return rs;
        } catch (SQLException | RuntimeException e) {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException x) {
                    e.addSuppressed(x);
                }
            }
            releaseConnection(c);
            log(e, sql);
            throw e;
        }
    }

    public int executeUpdate(String sql, Object... params) throws SQLException, ParseException {
        Connection c = connect();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            setInParm(ps, params);
            return ps.executeUpdate();
        } catch (SQLException e) {
            log(e, sql);
            throw e;
        } finally {
            releaseConnection(c);
        }
    }

    private static void log(Exception e, String sql) {
        B2Protocol.protocol(20, "SQL-Fehler bei: " + sql + ": " + e.getMessage());
    }

    /** Closes a result set of {@link #executeQuery} with its statement. */
    public void close(ResultSet rs) {
        if (rs == null) return;
        Connection c = openResults.remove(rs);
        try {
            Statement st = rs.getStatement();
            rs.close();
            if (st != null) st.close();
        } catch (SQLException e) {
            B2Protocol.getInstance().error(e);
        } finally {
            releaseConnection(c);
        }
    }

    /** Sets the parameters; a data item gives all its columns, an array (e.g. of data items) all its elements. */
    public void setInParm(PreparedStatement ps, Object... params) throws SQLException {
        setInParm(ps, 1, params);
    }

    private int setInParm(PreparedStatement ps, int index, Object[] params) throws SQLException {
        if (params == null) return index;
        for (Object p : params) {
            if (p instanceof Object[] arr) {
                index = setInParm(ps, index, arr);
            } else if (p instanceof B2DataItem item) {
                index = item.setParameters(ps, index);
            } else if (p == null) {
                ps.setNull(index, parameterType(ps, index));
                index++;
            } else if (p instanceof java.util.Date d && !(p instanceof java.sql.Date) && !(p instanceof java.sql.Timestamp)) {
                ps.setTimestamp(index++, new java.sql.Timestamp(d.getTime()));
            } else if (p instanceof Character ch) {
                ps.setString(index++, ch.toString());
            } else {
                ps.setObject(index++, p);
            }
        }
        return index;
    }

    private static int parameterType(PreparedStatement ps, int index) {
        try {
            return ps.getParameterMetaData().getParameterType(index);
        } catch (Exception e) {
            return Types.VARCHAR;
        }
    }

    /** Whether the error is a violated unique or primary key. */
    public boolean isDuplicateKey(Throwable t) {
        for (; t != null; t = t.getCause()) {
            if (t instanceof SQLException s) {
                for (SQLException n = s; n != null; n = n.getNextException()) {
                    if ("23505".equals(n.getSQLState()) || n.getErrorCode() == 1062 || n.getErrorCode() == 2627
                            || n.getErrorCode() == 2601 || n.getErrorCode() == 1 && "23000".equals(n.getSQLState())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- meta data

    public String getName() {
        return name;
    }

    public String getSchema() throws SQLException {
        Connection c = connect();
        try {
            return schema != null ? schema : c.getSchema();
        } finally {
            releaseConnection(c);
        }
    }

    public String getCatalog() throws SQLException {
        Connection c = connect();
        try {
            return c.getCatalog();
        } finally {
            releaseConnection(c);
        }
    }

    /** Meta data of a pooled connection; give it back with releaseConnection(dmd.getConnection()). */
    public DatabaseMetaData getDatabaseMetaData() throws SQLException {
        return getConnection().getMetaData();
    }

    /** Table name as the meta data stores it. */
    protected String metaName(String table) {
        return table;
    }

    public String getPrimaryKeyName(String catalog, String schema, String tableName) throws SQLException {
        DatabaseMetaData dmd = getDatabaseMetaData();
        try (ResultSet rs = dmd.getPrimaryKeys(catalog, schema, metaName(tableName))) {
            return rs.next() ? rs.getString("PK_NAME") : null;
        } finally {
            releaseConnection(dmd.getConnection());
        }
    }

    public List<String> getPrimaryKeyColumns(String catalog, String schema, String tableName) throws SQLException {
        DatabaseMetaData dmd = getDatabaseMetaData();
        Map<Short, String> cols = new java.util.TreeMap<>();
        try (ResultSet rs = dmd.getPrimaryKeys(catalog, schema, metaName(tableName))) {
            while (rs.next()) cols.put(rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME").toLowerCase());
        } finally {
            releaseConnection(dmd.getConnection());
        }
        return new ArrayList<>(cols.values());
    }

    public List<String> getIndexNames(String catalog, String schema, String tableName) throws SQLException {
        DatabaseMetaData dmd = getDatabaseMetaData();
        List<String> names = new ArrayList<>();
        try (ResultSet rs = dmd.getIndexInfo(catalog, schema, metaName(tableName), false, false)) {
            while (rs.next()) {
                String n = rs.getString("INDEX_NAME");
                if (n != null && !names.contains(n)) names.add(n);
            }
        } finally {
            releaseConnection(dmd.getConnection());
        }
        return names;
    }

    /** An attribute of DatabaseMetaData.getColumns, e.g. IS_AUTOINCREMENT. */
    public String getColumnAttribute(String catalog, String schema, String tableName, String column, String attribute)
            throws SQLException {
        DatabaseMetaData dmd = getDatabaseMetaData();
        try (ResultSet rs = dmd.getColumns(catalog, schema, metaName(tableName), metaName(column))) {
            return rs.next() ? rs.getString(attribute) : null;
        } finally {
            releaseConnection(dmd.getConnection());
        }
    }

    /** Whether a table exists. */
    public boolean existsTable(String tableName) throws SQLException {
        DatabaseMetaData dmd = getDatabaseMetaData();
        try (ResultSet rs = dmd.getTables(null, schema, metaName(tableName), null)) {
            return rs.next();
        } finally {
            releaseConnection(dmd.getConnection());
        }
    }

    /** Logs what the database and its driver are. */
    public void checkDBFeatures() {
        try {
            DatabaseMetaData dmd = getDatabaseMetaData();
            try {
                B2Protocol.getInstance().info("Datenbank " + getDataBaseType() + ": " + dmd.getDatabaseProductName() + " "
                        + dmd.getDatabaseProductVersion() + ", Treiber " + dmd.getDriverName() + " " + dmd.getDriverVersion()
                        + ", Transaktionen: " + dmd.supportsTransactions());
            } finally {
                releaseConnection(dmd.getConnection());
            }
        } catch (SQLException e) {
            B2Protocol.getInstance().error(e);
        }
    }

    // ---------------------------------------------------------------- schema version

    /** Brings the schema to the version of the script, kept in btfsystem.dbversion. */
    public void checkDBVersion(String script) throws DatabaseException {
        checkDBVersion(script, "btfsystem", "dbversion", null);
    }

    /** The script is a class path resource or else a file. */
    public void checkDBVersion(String script, String table, String column, Boolean unused) throws DatabaseException {
        InputStream in = AbstractSql.class.getResourceAsStream(script);
        try {
            if (in == null) in = new FileInputStream(script);
        } catch (IOException e) {
            throw new DatabaseException("Datenbank-Skript " + script + " nicht gefunden.", e);
        }
        try (InputStream is = in) {
            checkDBVersion(is, table, column, unused);
        } catch (IOException e) {
            throw new DatabaseException(e);
        }
    }

    public void checkDBVersion(InputStream script, String table, String column, Boolean unused) throws DatabaseException {
        try {
            int current = readVersion(table, column);
            BufferedReader r = new BufferedReader(new InputStreamReader(script, StandardCharsets.UTF_8));
            Map<String, String> variants = new LinkedHashMap<>();
            int pendingVersion = -1, done = current;
            String line;
            while ((line = r.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) continue;
                int idx = line.indexOf(':');
                int version = Integer.parseInt(line.substring(0, idx).trim());
                String stmt = line.substring(idx + 1).trim();
                if (version <= current) continue;
                Matcher v = VARIANT.matcher(stmt);
                boolean reset = stmt.equalsIgnoreCase("RESETDEFAULT");
                if (!variants.isEmpty() && (reset || !v.matches() || version != pendingVersion)) {
                    runVariants(variants);
                }
                if (version != done && done > current && version > done) {
                    writeVersion(table, column, done);
                }
                if (v.matches()) {
                    variants.put(v.group(1).toUpperCase(), v.group(2));
                    pendingVersion = version;
                } else if (!reset) {
                    runStatement(stmt);
                }
                done = version;
            }
            if (!variants.isEmpty()) runVariants(variants);
            if (done > current) {
                writeVersion(table, column, done);
                B2Protocol.getInstance().info("Datenbank " + name + " von Version " + current + " auf " + done + " gebracht.");
            }
        } catch (SQLException | ParseException | IOException | RuntimeException e) {
            throw new DatabaseException("Aktualisierung der Datenbank fehlgeschlagen: " + e.getMessage(), e);
        }
    }

    private void runVariants(Map<String, String> variants) throws SQLException, ParseException {
        String type = getDataBaseType().toUpperCase();
        String stmt = variants.get(type);
        if (stmt == null && type.equals("MARIADB")) stmt = variants.get("MYSQL");
        if (stmt == null) stmt = variants.get("DEFAULT");
        variants.clear();
        if (stmt != null) runStatement(stmt);
    }

    private void runStatement(String stmt) throws SQLException, ParseException {
        B2Protocol.protocol(20, "DB-Update: " + stmt);
        executeUpdate(createCreateTableCmd(getDataBaseType(), stmt), (Object[]) null);
        String unique = createCreateUniqueKeyCmd(stmt);
        if (unique != null) executeUpdate(unique, (Object[]) null);
    }

    /** The stored schema version; 0 for a database without the version table. */
    public int readVersion(String table, String column) {
        try {
            ResultSet rs = executeQuery("select " + column + " from " + table, (Object[]) null);
            try {
                return rs.next() ? rs.getInt(1) : 0;
            } finally {
                close(rs);
            }
        } catch (SQLException | ParseException e) {
            return 0;
        }
    }

    private void writeVersion(String table, String column, int version) throws SQLException, ParseException {
        if (executeUpdate("update " + table + " set " + column + "=?", new Object[]{version}) == 0) {
            executeUpdate("insert into " + table + " (" + column + ") values (?)", new Object[]{version});
        }
    }

    /**
     * The CREATE TABLE statement for the database: BUSINESS KEY (...) becomes the generated id,
     * as the last column (code reading "select *" by position finds the table's own columns first).
     */
    public static String createCreateTableCmd(String dataBaseType, String cmd) {
        Matcher m = BUSINESS_KEY.matcher(cmd);
        if (!m.find()) return cmd;
        return cmd.substring(0, m.start()) + ", " + dialect(dataBaseType).identityColumn() + cmd.substring(m.end());
    }

    /** The unique index on the business key of a CREATE TABLE statement; null if it has none. */
    public static String createCreateUniqueKeyCmd(String cmd) {
        Matcher m = BUSINESS_KEY.matcher(cmd);
        Matcher t = CREATE_TABLE.matcher(cmd);
        if (!m.find() || !t.find()) return null;
        String table = t.group(1);
        return "CREATE UNIQUE INDEX " + table + "_bkey ON " + table + " (" + m.group(1).replaceAll("\\s+", "") + ")";
    }

    private static AbstractSql dialect(String type) {
        return switch (type.toUpperCase()) {
            case "DERBY" -> new Derby(null, null, null, null);
            case "MSSQL" -> new MSSql(null, null, null, null);
            case "ORACLE" -> new Oracle(null, null, null, null);
            case "SQLITE" -> new SQLite(null, null, null, null);
            default -> new MariaDB(null, null, null, null);
        };
    }

    // ---------------------------------------------------------------- helpers

    /** Copies all rows of a table into another table of the same columns. */
    public static void copyTable(AbstractSql src, AbstractSql dst, String from, String to) throws SQLException, ParseException {
        ResultSet rs = src.executeQuery("select * from " + from, (Object[]) null);
        try {
            int n = rs.getMetaData().getColumnCount();
            StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
            for (int i = 1; i <= n; i++) {
                cols.append(i > 1 ? ", " : "").append(rs.getMetaData().getColumnName(i));
                marks.append(i > 1 ? ", ?" : "?");
            }
            String insert = "insert into " + to + " (" + cols + ") values (" + marks + ")";
            while (rs.next()) {
                Object[] row = new Object[n];
                for (int i = 1; i <= n; i++) row[i - 1] = rs.getObject(i);
                dst.executeUpdate(insert, row);
            }
        } finally {
            src.close(rs);
        }
    }

    public static void appendToWhere(StringBuilder sb, B2DataElementItem item, String op) {
        appendToWhere(sb, item, op, "and", false, -1, false, true, null);
    }

    public static void appendToWhere(StringBuilder sb, B2DataElementItem item, String op, boolean skipEmpty) {
        appendToWhere(sb, item, op, "and", false, -1, false, skipEmpty, null);
    }

    public static void appendToWhere(StringBuilder sb, B2DataElementItem item, String op, boolean compareForm,
            int maxLen, boolean like, String alias) {
        appendToWhere(sb, item, op, "and", compareForm, maxLen, like, true, alias);
    }

    public static void appendToWhere(StringBuilder sb, B2DataElementItem item, String op, boolean compareForm,
            int maxLen, boolean like, boolean skipEmpty, String alias) {
        appendToWhere(sb, item, op, "and", compareForm, maxLen, like, skipEmpty, alias);
    }

    public static void appendToWhere(StringBuilder sb, B2DataElementItem item, String op, String conjunction,
            boolean compareForm, int maxLen, boolean like, String alias) {
        appendToWhere(sb, item, op, conjunction, compareForm, maxLen, like, true, alias);
    }

    public static void appendToWhere(StringBuffer sb, B2DataElementItem item, String op) {
        appendToWhere(sb, item, op, "and", false, -1, false, true, null);
    }

    public static void appendToWhere(StringBuffer sb, B2DataElementItem item, String op, boolean skipEmpty) {
        appendToWhere(sb, item, op, "and", false, -1, false, skipEmpty, null);
    }

    public static void appendToWhere(StringBuffer sb, B2DataElementItem item, String op, boolean compareForm,
            int maxLen, boolean like, String alias) {
        appendToWhere(sb, item, op, "and", compareForm, maxLen, like, true, alias);
    }

    public static void appendToWhere(StringBuffer sb, B2DataElementItem item, String op, boolean compareForm,
            int maxLen, boolean like, boolean skipEmpty, String alias) {
        appendToWhere(sb, item, op, "and", compareForm, maxLen, like, skipEmpty, alias);
    }

    public static void appendToWhere(StringBuffer sb, B2DataElementItem item, String op, String conjunction,
            boolean compareForm, int maxLen, boolean like, String alias) {
        appendToWhere(sb, item, op, conjunction, compareForm, maxLen, like, true, alias);
    }

    /** As for a StringBuilder. */
    public static void appendToWhere(StringBuffer sb, B2DataElementItem item, String op, String conjunction,
            boolean compareForm, int maxLen, boolean like, boolean skipEmpty, String alias) {
        StringBuilder b = new StringBuilder();
        appendToWhere(b, item, op, conjunction, compareForm, maxLen, like, skipEmpty, alias);
        sb.append(b);
    }

    /**
     * Appends "conjunction column op 'value'" for the item's column. With {@code like} a value
     * holding '*' or '%' is matched with LIKE ('*' standing for '%'). The value is the compare
     * form or the external form, cut to maxLen (if > 0); quotes are doubled. An empty item is
     * skipped when {@code skipEmpty}.
     */
    public static void appendToWhere(StringBuilder sb, B2DataElementItem item, String op, String conjunction,
            boolean compareForm, int maxLen, boolean like, boolean skipEmpty, String alias) {
        if (item == null || item.getDbFieldName() == null || (skipEmpty && item.isContentEmpty())) return;
        String value = compareForm ? item.toCompareString() : item.toExternalString().trim();
        if (maxLen > 0 && value.length() > maxLen) value = value.substring(0, maxLen);
        String column = (alias == null || alias.isEmpty() ? "" : alias + ".") + item.getDbFieldName();
        if (like && (value.contains("*") || value.contains("%"))) {
            op = "like";
            value = value.replace('*', '%');
        }
        sb.append(' ').append(conjunction == null ? "" : conjunction).append(' ').append(column).append(' ').append(op)
                .append(" '").append(value.replace("'", "''")).append("' ");
    }
}
