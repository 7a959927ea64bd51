/*
 * Exports selected tables of an AbstractSql database into a directory and imports them back. For
 * each selector, executeExport runs one select that uses the filter values and the extra where
 * clause from where. It writes each table as a stream of serialized objects: a String[] of
 * lower-cased column names, one Object[] per row, then a null end marker. It also gathers table
 * names and written row counts into a metadata document. executeImport reads those files in
 * selector order inside one transaction, drops the id column, swaps values that match a change
 * value pair, and inserts row by row; any exception rolls back every table of the run.
 */
package de.ixnovo.halloServer.dump;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Writes tables of a database into a directory and reads them back into a (possibly other)
 * database: per table a file {@code <table>.dat} (column names, then the rows, as serialized
 * Java values), the list of tables in {@code .metadata.xml}, and with a schema script its copy
 * {@code create.sql}, so the version of the dump is known. The generated {@code id} column is not
 * carried: the target database gives new ones.
 */
public class DBDump {

    /**
     * Name of the table list file; executeExport removes an old one when replace is set and writes
     * a new one only when withMetadata is set.
     */
    public static final String METADATA = ".metadata.xml";

    private DBDump() {
    }

    /** The named tables, each with the filter and change values. */
    public static SelectorList createSelectorList(AbstractSql sql, ColumnFilterValues cfv, ColumnChangeValues ccv,
            List<String> tableNames) throws Exception {
        // Every name gets the connection's catalog and schema and the same filter and change value
        // objects; the null and -1 arguments are the same for every table.
        SelectorList list = new SelectorList();
        String catalog = sql.getCatalog(), schema = sql.getSchema();
        for (String t : tableNames) list.add(catalog, schema, t, null, cfv, ccv, -1);
        return list;
    }

    /** The tables named in a dump's .metadata.xml. */
    public static List<String> createTablenameListFromMetadata(String metadataFile) throws Exception {
        // Parses the file at the given path; each table element anywhere in the document adds its
        // name attribute in document order, which for a dump from executeExport is the lower-cased
        // name also used for its .dat file.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(metadataFile));
        NodeList nodes = doc.getElementsByTagName("table");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) names.add(((Element) nodes.item(i)).getAttribute("name"));
        return names;
    }

    public static void executeExport(AbstractSql sql, String dir, SelectorList selectorList, String createSqlScript,
            boolean withMetadata, boolean replace, Level level) throws Exception {
        // Without a listener, progress is only written to the protocol.
        executeExport(sql, dir, selectorList, createSqlScript, withMetadata, replace, level, null);
    }

    /**
     * Writes the selected tables into the directory ({@code replace}: remove the files of an
     * earlier dump first; {@code withMetadata}: write .metadata.xml); a script name (class path
     * resource or file) is copied as create.sql.
     */
    public static void executeExport(AbstractSql sql, String dir, SelectorList selectorList, String createSqlScript,
            boolean withMetadata, boolean replace, Level level, DBDumpListener listener) throws Exception {
        File target = new File(dir);
        // Creates missing parent directories too and accepts a directory that already exists.
        Files.createDirectories(target.toPath());
        if (replace) {
            // Only .dat files and the metadata file are removed; create.sql and any other files
            // stay, and create.sql is overwritten anyway when a script is given.
            File[] old = target.listFiles((d, n) -> n.endsWith(".dat") || n.equals(METADATA));
            // listFiles answers null when the path cannot be listed, so the loop is skipped then.
            if (old != null) for (File f : old) Files.delete(f.toPath());
        }
        List<Selector> selectors = selectorList.getAll();
        // The metadata document is built for every export but written to disk only with
        // withMetadata.
        Document meta = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = meta.createElement("metadata");
        root.setAttribute("database", sql.getDataBaseType());
        meta.appendChild(root);
        for (int t = 0; t < selectors.size(); t++) {
            Selector s = selectors.get(t);
            List<Object> params = new ArrayList<>();
            // With export=true, where adds the filter values and the selector's own where clause
            // but no change values; params are filled in placeholder order.
            String query = "select * from " + s.getTableName() + where(s, params, true);
            int rows = 0;
            ResultSet rs = sql.executeQuery(query, params.toArray());
            // The file name is the lower-cased table name, which is the name executeImport looks
            // for.
            try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(
                    new FileOutputStream(new File(target, s.getTableName().toLowerCase() + ".dat"))))) {
                ResultSetMetaData md = rs.getMetaData();
                List<String> columns = new ArrayList<>();
                // Column names are lower-cased, so import compares against "id" and looks up
                // change values with lower-case keys.
                for (int i = 1; i <= md.getColumnCount(); i++) columns.add(md.getColumnName(i).toLowerCase());
                out.writeObject(columns.toArray(new String[0]));
                // A negative maxRows means no limit; with maxRows 2, rows 1 and 2 are written,
                // then the third rs.next() moves the cursor but rows < 2 fails and the loop ends.
                while (rs.next() && (s.getMaxRows() < 0 || rows < s.getMaxRows())) {
                    Object[] row = new Object[columns.size()];
                    // plain turns LOBs and java.time values into String, byte[] and java.sql
                    // types, which the import's class filter lets through.
                    for (int i = 0; i < row.length; i++) row[i] = plain(rs.getObject(i + 1));
                    out.writeObject(row);
                    rows++;
                }
                // The null end marker is what stops the read loop in executeImport.
                out.writeObject(null);
            } finally {
                // The result set is released through sql even when writing the file fails.
                sql.close(rs);
            }
            Element e = meta.createElement("table");
            e.setAttribute("name", s.getTableName().toLowerCase());
            // rows counts only the rows written, so with a row limit it can be smaller than the
            // table.
            e.setAttribute("rows", String.valueOf(rows));
            root.appendChild(e);
            // The table number passed to the listener is 1-based, out of selectors.size().
            progress(listener, level, "Tabelle " + s.getTableName() + ": " + rows + " Sätze exportiert", t + 1, selectors.size(), rows);
        }
        if (withMetadata) {
            // The file is written only after every table succeeded, so it never lists a table
            // whose export failed.
            var tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(OutputKeys.INDENT, "yes");
            tf.transform(new DOMSource(meta), new StreamResult(new File(target, METADATA)));
        }
        if (createSqlScript != null) {
            // The script is looked up as a class path resource first and as a file path otherwise.
            try (InputStream in = open(createSqlScript)) {
                Files.copy(in, new File(target, "create.sql").toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    public static void executeImport(AbstractSql sql, String dir, SelectorList selectorList) throws Exception {
        // Defaults: no delete, a missing file aborts, a duplicate key aborts, INFO level.
        executeImport(sql, dir, selectorList, false, false, false, Level.INFO);
    }

    /**
     * Reads the selected tables of the directory into the database, with the change values
     * applied, in one transaction. {@code deleteBefore}: first delete the rows the filter values
     * (or the new change values) of the table select; {@code ignoreMissing}: skip a table without
     * a file; {@code ignoreDuplicates}: skip rows whose key already exists.
     */
    public static void executeImport(AbstractSql sql, String dir, SelectorList selectorList, boolean deleteBefore,
            boolean ignoreMissing, boolean ignoreDuplicates, Level level) throws Exception {
        executeImport(sql, dir, selectorList, deleteBefore, ignoreMissing, ignoreDuplicates, level, null);
    }

    public static void executeImport(AbstractSql sql, String dir, SelectorList selectorList, boolean deleteBefore,
            boolean ignoreMissing, boolean ignoreDuplicates, Level level, DBDumpListener listener) throws Exception {
        List<Selector> selectors = selectorList.getAll();
        // One transaction spans the deletes and inserts of all selected tables.
        sql.beginTransaction();
        try {
            for (int t = 0; t < selectors.size(); t++) {
                Selector s = selectors.get(t);
                File file = new File(dir, s.getTableName().toLowerCase() + ".dat");
                if (!file.exists()) {
                    // A skipped table is neither deleted nor filled; without ignoreMissing, tables
                    // imported earlier in the loop are rolled back by the catch below.
                    if (ignoreMissing) continue;
                    throw new java.io.FileNotFoundException(file.getPath());
                }
                if (deleteBefore) {
                    List<Object> params = new ArrayList<>();
                    // With export=false, where uses the filter values or, when the table has none,
                    // the new values of its change values, plus the selector's where clause.
                    String w = where(s, params, false);
                    // A condition without parameters deletes nothing: a selector with only a where
                    // clause and no filter or change values keeps all its rows.
                    if (!params.isEmpty()) sql.executeUpdate("delete from " + s.getTableName() + w, params.toArray());
                }
                int rows = 0;
                try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
                    // Only the listed packages and classes may be deserialized; any other class in
                    // the stream makes readObject fail, which rolls back the whole import.
                    in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                            "java.lang.*;java.math.*;java.sql.*;java.time.*;java.util.Date;java.util.UUID;!*"));
                    String[] columns = (String[]) in.readObject();
                    // The per-table map goes from column name to a pair {old value, new value}.
                    Map<String, Object[]> changes = s.getChangeValues() == null ? Map.of() : s.getChangeValues().get(s.getTableName());
                    List<Integer> used = new ArrayList<>();
                    StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
                    // used holds the stream positions of the kept columns; e.g. columns {id, name,
                    // ort} give used {1, 2} and "insert into t (name, ort) values (?, ?)".
                    for (int i = 0; i < columns.length; i++) {
                        if (columns[i].equals("id")) continue;
                        used.add(i);
                        cols.append(cols.length() > 0 ? ", " : "").append(columns[i]);
                        marks.append(marks.length() > 0 ? ", ?" : "?");
                    }
                    String insert = "insert into " + s.getTableName() + " (" + cols + ") values (" + marks + ")";
                    Object[] row;
                    // Reads rows until the null end marker that export writes.
                    while ((row = (Object[]) in.readObject()) != null) {
                        Object[] values = new Object[used.size()];
                        for (int i = 0; i < values.length; i++) {
                            int c = used.get(i);
                            Object v = row[c];
                            Object[] change = changes.get(columns[c]);
                            // The comparison uses the trimmed text of both sides: the stored
                            // Integer 5 matches an old value "5 " and becomes the new value; null
                            // values are kept as they are.
                            if (change != null && v != null && String.valueOf(v).trim().equals(String.valueOf(change[0]).trim())) v = change[1];
                            values[i] = v;
                        }
                        try {
                            sql.executeUpdate(insert, values);
                            rows++;
                        } catch (java.sql.SQLException e) {
                            // When ignoreDuplicates is set and sql reports a duplicate key, the
                            // row is skipped and not counted; any other SQLException ends the
                            // import and rolls it back.
                            if (!(ignoreDuplicates && sql.isDuplicateKey(e))) throw e;
                        }
                    }
                }
                progress(listener, level, "Tabelle " + s.getTableName() + ": " + rows + " Sätze importiert", t + 1, selectors.size(), rows);
            }
            // The commit comes only after every selected table was read without an exception.
            sql.commit();
        } catch (Exception e) {
            // The rollback happens before the original exception is thrown on unchanged.
            sql.rollback();
            throw e;
        }
    }

    /** " where c1=? and ... [and (where)]" of the filter values (export) or the new change values (delete). */
    private static String where(Selector s, List<Object> params, boolean export) {
        StringBuilder sb = new StringBuilder();
        // Filter values are kept per table as column name to required value.
        Map<String, Object> filter = s.getFilterValues() == null ? Map.of() : s.getFilterValues().get(s.getTableName());
        for (Map.Entry<String, Object> e : filter.entrySet()) {
            sb.append(sb.length() == 0 ? " where " : " and ").append(e.getKey()).append("=?");
            params.add(e.getValue());
        }
        // Change values are used only for a delete and only when the table has no filter values.
        if (!export && filter.isEmpty() && s.getChangeValues() != null) {
            for (Map.Entry<String, Object[]> e : s.getChangeValues().get(s.getTableName()).entrySet()) {
                sb.append(sb.length() == 0 ? " where " : " and ").append(e.getKey()).append("=?");
                // The new value [1] is used, so the delete targets rows that already carry the
                // value this import will write.
                params.add(e.getValue()[1]);
            }
        }
        // The free clause goes in parentheses so its own "or" stays grouped: filter {mandant=1}
        // and where "a=1 or b=2" give " where mandant=? and (a=1 or b=2)".
        if (s.getWhere() != null && !s.getWhere().isBlank()) sb.append(sb.length() == 0 ? " where (" : " and (").append(s.getWhere()).append(')');
        return sb.toString();
    }

    private static Object plain(Object v) throws Exception {
        // LOB contents are copied out whole; the length is cast to int for the JDBC call.
        if (v instanceof Clob c) return c.getSubString(1, (int) c.length());
        if (v instanceof Blob b) return b.getBytes(1, (int) b.length());
        // java.time values become the java.sql types that the import filter allows.
        if (v instanceof java.time.LocalDateTime t) return java.sql.Timestamp.valueOf(t);
        if (v instanceof java.time.LocalDate d) return java.sql.Date.valueOf(d);
        return v;
    }

    private static InputStream open(String script) throws Exception {
        // A name without a leading slash is resolved relative to DBDump's package, one with a
        // slash from the class path root.
        InputStream in = DBDump.class.getResourceAsStream(script);
        return in != null ? in : new FileInputStream(script);
    }

    private static void progress(DBDumpListener listener, Level level, String message, int table, int tables, int rows) {
        // WARNING and above are written with 50, lower levels with 10.
        B2Protocol.protocol(level.intValue() >= Level.WARNING.intValue() ? 50 : 10, message);
        // The row count is passed as both of the listener's last two arguments.
        if (listener != null) listener.onProgress(message, table, tables, rows, rows);
    }
}
