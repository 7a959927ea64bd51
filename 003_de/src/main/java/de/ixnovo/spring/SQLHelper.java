package de.ixnovo.spring;

import de.ixnovo.Annotations.Table;
import de.ixnovo.Exceptions.SQLRuntimeException;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.spring.server.DBFieldInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads and writes pojos with the database annotations ({@link Table}, {@code @DB}, {@code @PKey},
 * {@code @SKey}) through an {@link AbstractSql}. A pojo's row is found by its technical key (the
 * {@code @PKey} field, "primary key") or by one of its named search keys (the fields whose
 * {@code @SKey} lists the name). Database errors come as {@link SQLRuntimeException}.
 */
public class SQLHelper {

    private SQLHelper() {
    }

    // ------------------------------------------------------------------ names and SQL pieces

    /** The table (or view) the pojos are read from; null for a class without @Table. */
    public static String getTableName(Class<?> clazz) {
        Table t = clazz.getAnnotation(Table.class);
        return t == null ? null : t.name();
    }

    /** "table alias" for a from clause. */
    public static String getTableName(String alias, Class<?> clazz) {
        return getTableName(clazz) + (alias == null || alias.isEmpty() ? "" : " " + alias);
    }

    /** The table the pojos are written to: @Table.updateName, else the name. */
    public static String getUpdateTableName(Class<?> clazz) {
        Table t = clazz.getAnnotation(Table.class);
        if (t == null) throw new IllegalArgumentException(clazz.getName() + " hat keine @Table-Annotation");
        return t.updateName().isBlank() ? t.name() : t.updateName();
    }

    private static List<DBFieldInfo> fields(Class<?> clazz) {
        return AnnotationHelper.getDBAnnotations(clazz);
    }

    private static DBFieldInfo pKey(Class<?> clazz) {
        for (DBFieldInfo f : fields(clazz)) if (f.isPKey()) return f;
        throw new IllegalArgumentException(clazz.getName() + " hat kein @PKey-Feld");
    }

    private static List<DBFieldInfo> sKey(Class<?> clazz, String sKey) {
        List<DBFieldInfo> list = new ArrayList<>();
        for (DBFieldInfo f : fields(clazz)) if (f.isSKey(sKey)) list.add(f);
        if (list.isEmpty()) throw new IllegalArgumentException(clazz.getName() + " hat keinen Suchschlüssel " + sKey);
        return list;
    }

    /** The fields written: not read-only, and the generated key only if {@code withId}. */
    private static List<DBFieldInfo> writable(Class<?> clazz, boolean withId) {
        List<DBFieldInfo> list = new ArrayList<>();
        for (DBFieldInfo f : fields(clazz)) if (!f.isReadOnly() && (withId || !f.isIdentity())) list.add(f);
        return list;
    }

    private static String col(String alias, DBFieldInfo f) {
        return (alias == null || alias.isEmpty() ? "" : alias + ".") + f.getDbFieldName();
    }

    /** " c1, c2, ... " of all annotated fields. */
    public static String createSelectString(Class<?> clazz) {
        return createSelectString((String) null, clazz);
    }

    /** " a.c1, a.c2, ... " of all annotated fields. */
    public static String createSelectString(String alias, Class<?> clazz) {
        StringBuilder sb = new StringBuilder(" ");
        for (DBFieldInfo f : fields(clazz)) sb.append(sb.length() > 1 ? ", " : "").append(col(alias, f));
        return sb.append(' ').toString();
    }

    /** The columns of the written fields, prefixed by the table name, with the id if {@code withId}. */
    public static String createSelectString(String tableName, Class<?> clazz, boolean withId) {
        StringBuilder sb = new StringBuilder();
        for (DBFieldInfo f : writable(clazz, withId)) sb.append(sb.length() > 0 ? ", " : "").append(col(tableName, f));
        return sb.append(' ').toString();
    }

    /** "(c1, c2) values(?, ?)" of the written fields, with the id if {@code withId}. */
    public static String getInsertString(Class<?> clazz, boolean withId) {
        StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
        for (DBFieldInfo f : writable(clazz, withId)) {
            cols.append(cols.length() > 0 ? ", " : "").append(f.getDbFieldName());
            marks.append(marks.length() > 0 ? ", ?" : "?");
        }
        return "(" + cols + ") values(" + marks + ")";
    }

    /** " c1=? and c2=? " for the fields of the search key. */
    public static String createSearchKeyWhereString(Class<?> clazz, String sKey) {
        return createSearchKeyWhereString(clazz, null, sKey);
    }

    public static String createSearchKeyWhereString(Class<?> clazz, String alias, String sKey) {
        return createSearchKeyWhereString(clazz, alias, sKey, "=");
    }

    /** " a.c1 op ? and a.c2 op ? " for the fields of the search key. */
    public static String createSearchKeyWhereString(Class<?> clazz, String alias, String sKey, String operator) {
        StringBuilder sb = new StringBuilder(" ");
        for (DBFieldInfo f : sKey(clazz, sKey)) sb.append(sb.length() > 1 ? " and " : "").append(col(alias, f)).append(operator).append('?');
        return sb.append(' ').toString();
    }

    /** The values of the search key's fields, in the order of the where string. */
    public static Object[] getSearchKeyParameter(Object pojo, String sKey) {
        List<Object> list = new ArrayList<>();
        for (DBFieldInfo f : sKey(pojo.getClass(), sKey)) list.add(f.getJdbcValue(pojo));
        return list.toArray();
    }

    /** As {@link #getSearchKeyParameter(Object, String)}; alias and operator belong to the where string. */
    public static Object[] getSearchKeyParameter(Object pojo, String alias, String sKey, String operator) {
        return getSearchKeyParameter(pojo, sKey);
    }

    /** The search key's columns as an order by list. */
    public static String createOrderByString(Object pojo, String sKey) {
        StringBuilder sb = new StringBuilder();
        for (DBFieldInfo f : sKey(pojo.getClass(), sKey)) sb.append(sb.length() > 0 ? ", " : "").append(f.getDbFieldName());
        return sb.toString();
    }

    /** The order columns joined ("c1, c2 desc"). */
    public static String getOrderString(List<String> order) {
        return getOrderString(null, order);
    }

    public static String getOrderString(String alias, List<String> order) {
        StringBuilder sb = new StringBuilder();
        for (String o : order) sb.append(sb.length() > 0 ? ", " : "").append(alias == null || o.contains(".") ? "" : alias + ".").append(o.trim());
        return sb.toString();
    }

    /**
     * The condition for the rows after the token row in the given order (keyset paging):
     * "(c1>? or (c1=? and c2>?) ...)", with &lt; for descending columns. Empty without a token.
     */
    public static String buildTokenWhere(Object token, List<String> order) {
        return buildTokenWhere(null, token, order);
    }

    public static String buildTokenWhere(String alias, Object token, List<String> order) {
        if (token == null || order.isEmpty()) return "";
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < order.size(); i++) {
            sb.append(i > 0 ? " or (" : "(");
            for (int j = 0; j < i; j++) sb.append(column(alias, order.get(j))).append("=? and ");
            sb.append(column(alias, order.get(i))).append(descending(order.get(i)) ? "<?" : ">?").append(')');
        }
        return sb.append(") ").toString();
    }

    /** The values of the token for {@link #buildTokenWhere}; empty without a token. */
    public static List<Object> buildTokenParams(Object token, List<String> order) {
        if (token == null) return new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (String o : order) values.add(valueOf(token, o));
        List<Object> params = new ArrayList<>();
        for (int i = 0; i < order.size(); i++) {
            for (int j = 0; j < i; j++) params.add(values.get(j));
            params.add(values.get(i));
        }
        return params;
    }

    private static boolean descending(String o) {
        return o.trim().toLowerCase().endsWith(" desc");
    }

    private static String column(String alias, String o) {
        String c = o.trim().split("\\s+")[0];
        return alias == null || c.contains(".") ? c : alias + "." + c;
    }

    private static Object valueOf(Object pojo, String o) {
        String c = column(null, o);
        c = c.substring(c.indexOf('.') + 1);
        for (DBFieldInfo f : fields(pojo.getClass())) {
            if (f.getDbFieldName().equalsIgnoreCase(c) || f.getPojoFieldName().equalsIgnoreCase(c)) return f.getJdbcValue(pojo);
        }
        throw new IllegalArgumentException(pojo.getClass().getName() + " hat keine Spalte " + c);
    }

    // ------------------------------------------------------------------ reading

    /** Fills the pojo from the columns of the current row whose names match its fields. */
    public static void setContent(ResultSet rs, Object pojo) {
        try {
            ResultSetMetaData md = rs.getMetaData();
            Set<String> labels = new HashSet<>();
            for (int i = 1; i <= md.getColumnCount(); i++) labels.add(md.getColumnLabel(i).toLowerCase());
            for (DBFieldInfo f : fields(pojo.getClass())) {
                if (labels.contains(f.getDbFieldName())) f.setJavaValue(pojo, rs.getObject(f.getDbFieldName()));
            }
        } catch (SQLException e) {
            throw new SQLRuntimeException(e);
        }
    }

    private static <T> T newPojo(Class<T> clazz) {
        try {
            var c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(clazz.getName() + " kann nicht erzeugt werden", e);
        }
    }

    /** The query's result set; close it with sql.close(rs). */
    public static ResultSet selectAll(AbstractSql sql, String select, List<Object> params) {
        return selectAll(sql, select, params == null ? null : params.toArray());
    }

    public static ResultSet selectAll(AbstractSql sql, String select, Object[] params) {
        try {
            return sql.executeQuery(select, params);
        } catch (SQLException e) {
            throw new SQLRuntimeException(e);
        } catch (ParseException e) {
            throw new SQLRuntimeException(e.getMessage(), e);
        }
    }

    /** The pojos of the query's rows. */
    public static <T> List<T> selectAll(AbstractSql sql, String select, List<Object> params, Class<T> clazz) {
        return selectAll(sql, select, params == null ? null : params.toArray(), clazz);
    }

    public static <T> List<T> selectAll(AbstractSql sql, String select, Object[] params, Class<T> clazz) {
        ResultSet rs = selectAll(sql, select, params);
        try {
            List<T> list = new ArrayList<>();
            while (rs.next()) {
                T pojo = newPojo(clazz);
                setContent(rs, pojo);
                list.add(pojo);
            }
            return list;
        } catch (SQLException e) {
            throw new SQLRuntimeException(e);
        } finally {
            sql.close(rs);
        }
    }

    /** All rows of the pojo's table. */
    public static <T> List<T> selectAll(AbstractSql sql, Class<T> clazz) {
        return selectAll(sql, "select" + createSelectString(clazz) + "from " + getTableName(clazz), (Object[]) null, clazz);
    }

    /** The row with the pojo's technical key, or null. */
    @SuppressWarnings("unchecked")
    public static <T> T select(AbstractSql sql, T pojo) {
        Class<T> clazz = (Class<T>) pojo.getClass();
        DBFieldInfo id = pKey(clazz);
        List<T> list = selectAll(sql, "select" + createSelectString(clazz) + "from " + getTableName(clazz) + " where "
                + id.getDbFieldName() + "=?", new Object[]{id.getJdbcValue(pojo)}, clazz);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The rows with the pojo's search key values, in search key order. */
    public static ResultSet selectAllSearchKeyResultSet(AbstractSql sql, Object pojo, String sKey) {
        Class<?> clazz = pojo.getClass();
        return selectAll(sql, "select" + createSelectString(clazz) + "from " + getTableName(clazz) + " where"
                + createSearchKeyWhereString(clazz, sKey) + "order by " + createOrderByString(pojo, sKey) + ", "
                + pKeyOrder(clazz), getSearchKeyParameter(pojo, sKey));
    }

    private static String pKeyOrder(Class<?> clazz) {
        for (DBFieldInfo f : fields(clazz)) if (f.isPKey()) return f.getDbFieldName();
        return "1";
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> selectAllSearchKey(AbstractSql sql, T pojo, String sKey) {
        Class<T> clazz = (Class<T>) pojo.getClass();
        ResultSet rs = selectAllSearchKeyResultSet(sql, pojo, sKey);
        try {
            List<T> list = new ArrayList<>();
            while (rs.next()) {
                T p = newPojo(clazz);
                setContent(rs, p);
                list.add(p);
            }
            return list;
        } catch (SQLException e) {
            throw new SQLRuntimeException(e);
        } finally {
            sql.close(rs);
        }
    }

    /** The first row with the pojo's search key values, or null. */
    public static <T> T selectSearchKey(AbstractSql sql, T pojo, String sKey) {
        List<T> list = selectAllSearchKey(sql, pojo, sKey);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The number of rows with the pojo's search key values. */
    public static int countSearchKey(AbstractSql sql, Object pojo, String sKey) {
        ResultSet rs = selectAll(sql, "select count(*) from " + getTableName(pojo.getClass()) + " where"
                + createSearchKeyWhereString(pojo.getClass(), sKey), getSearchKeyParameter(pojo, sKey));
        try {
            rs.next();
            return rs.getInt(1);
        } catch (SQLException e) {
            throw new SQLRuntimeException(e);
        } finally {
            sql.close(rs);
        }
    }

    // ------------------------------------------------------------------ writing

    public static int executeUpdate(AbstractSql sql, String statement, Object[] params) {
        try {
            return sql.executeUpdate(statement, params);
        } catch (SQLException e) {
            throw new SQLRuntimeException(e);
        } catch (ParseException e) {
            throw new SQLRuntimeException(e.getMessage(), e);
        }
    }

    private static Object[] values(Object pojo, List<DBFieldInfo> fields) {
        Object[] v = new Object[fields.size()];
        for (int i = 0; i < v.length; i++) v[i] = fields.get(i).getJdbcValue(pojo);
        return v;
    }

    /** Inserts the pojo; a generated technical key is set into it. */
    public static int insert(AbstractSql sql, Object pojo) {
        Class<?> clazz = pojo.getClass();
        List<DBFieldInfo> cols = writable(clazz, false);
        DBFieldInfo id = null;
        for (DBFieldInfo f : fields(clazz)) if (f.isIdentity()) id = f;
        String stmt = "insert into " + getUpdateTableName(clazz) + " " + getInsertString(clazz, false);
        Connection c = null;
        try {
            c = sql.getConnection();
            try (PreparedStatement ps = id == null ? c.prepareStatement(stmt) : c.prepareStatement(stmt, Statement.RETURN_GENERATED_KEYS)) {
                sql.setInParm(ps, values(pojo, cols));
                int n = ps.executeUpdate();
                if (id != null) {
                    try (ResultSet keys = ps.getGeneratedKeys()) {
                        if (keys.next()) id.setJavaValue(pojo, keys.getLong(1));
                    }
                }
                return n;
            }
        } catch (SQLException e) {
            throw new SQLRuntimeException(e);
        } finally {
            sql.releaseConnection(c);
        }
    }

    /** Updates the row with the pojo's technical key. */
    public static int updatePrimaryKey(AbstractSql sql, Object pojo) {
        Class<?> clazz = pojo.getClass();
        DBFieldInfo id = pKey(clazz);
        List<DBFieldInfo> cols = writable(clazz, false);
        cols.remove(id);
        List<Object> params = new ArrayList<>(java.util.Arrays.asList(values(pojo, cols)));
        params.add(id.getJdbcValue(pojo));
        return executeUpdate(sql, "update " + getUpdateTableName(clazz) + " set " + setList(cols) + " where " + id.getDbFieldName() + "=?",
                params.toArray());
    }

    /** Updates the rows with the pojo's search key values (all written fields but the technical key). */
    public static int updateSearchKey(AbstractSql sql, Object pojo, String sKey) {
        Class<?> clazz = pojo.getClass();
        List<DBFieldInfo> cols = writable(clazz, false);
        cols.removeIf(DBFieldInfo::isPKey);
        List<Object> params = new ArrayList<>(java.util.Arrays.asList(values(pojo, cols)));
        params.addAll(java.util.Arrays.asList(getSearchKeyParameter(pojo, sKey)));
        return executeUpdate(sql, "update " + getUpdateTableName(clazz) + " set " + setList(cols) + " where"
                + createSearchKeyWhereString(clazz, sKey), params.toArray());
    }

    private static String setList(List<DBFieldInfo> cols) {
        StringBuilder sb = new StringBuilder();
        for (DBFieldInfo f : cols) sb.append(sb.length() > 0 ? ", " : "").append(f.getDbFieldName()).append("=?");
        return sb.toString();
    }

    public static int deletePrimaryKey(AbstractSql sql, Object pojo) {
        DBFieldInfo id = pKey(pojo.getClass());
        return executeUpdate(sql, "delete from " + getUpdateTableName(pojo.getClass()) + " where " + id.getDbFieldName() + "=?",
                new Object[]{id.getJdbcValue(pojo)});
    }

    public static int deleteSearchKey(AbstractSql sql, Object pojo, String sKey) {
        return executeUpdate(sql, "delete from " + getUpdateTableName(pojo.getClass()) + " where"
                + createSearchKeyWhereString(pojo.getClass(), sKey), getSearchKeyParameter(pojo, sKey));
    }

    /**
     * Inserts the pojos in one transaction. Returns the pojos that could not be inserted (null
     * if all were); on an error other than a duplicate key all are rolled back and thrown.
     */
    public static <T> List<T> batchInsert(AbstractSql sql, List<T> pojos) {
        return batch(sql, pojos, p -> insert(sql, p));
    }

    /** Updates the pojos by technical key in one transaction; returns those without a row. */
    public static <T> List<T> batchUpdate(AbstractSql sql, List<T> pojos) {
        return batch(sql, pojos, p -> updatePrimaryKey(sql, p));
    }

    /** Updates only the named columns of the pojos, by technical key; returns those without a row. */
    public static <T> List<T> batchUpdate(AbstractSql sql, List<T> pojos, String... columns) {
        return batch(sql, pojos, p -> {
            DBFieldInfo id = pKey(p.getClass());
            List<DBFieldInfo> cols = new ArrayList<>();
            for (String c : columns) {
                for (DBFieldInfo f : fields(p.getClass())) if (f.getDbFieldName().equalsIgnoreCase(c)) cols.add(f);
            }
            List<Object> params = new ArrayList<>(java.util.Arrays.asList(values(p, cols)));
            params.add(id.getJdbcValue(p));
            return executeUpdate(sql, "update " + getUpdateTableName(p.getClass()) + " set " + setList(cols) + " where "
                    + id.getDbFieldName() + "=?", params.toArray());
        });
    }

    /** Deletes the pojos by technical key in one transaction; returns those without a row (null: none). */
    public static <T> List<T> batchDelete(AbstractSql sql, List<T> pojos) {
        return batch(sql, pojos, p -> deletePrimaryKey(sql, p));
    }

    private interface RowAction<T> {
        int apply(T pojo);
    }

    private static <T> List<T> batch(AbstractSql sql, List<T> pojos, RowAction<T> action) {
        List<T> failed = new ArrayList<>();
        boolean own = !sql.isInTransaction();
        try {
            if (own) sql.beginTransaction();
            for (T p : pojos) {
                try {
                    if (action.apply(p) == 0) failed.add(p);
                } catch (SQLRuntimeException e) {
                    if (!sql.isDuplicateKey(e)) throw e;
                    failed.add(p);
                }
            }
            if (own) sql.commit();
            return failed.isEmpty() ? null : failed;
        } catch (SQLException e) {
            throw new SQLRuntimeException(e);
        } catch (RuntimeException e) {
            if (own) {
                try {
                    sql.rollback();
                } catch (SQLException e1) {
                    e.addSuppressed(e1);
                }
            }
            throw e;
        }
    }
}
