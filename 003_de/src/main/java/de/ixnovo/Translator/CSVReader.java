/*
 * Reads a delimited text file one record at a time. open picks the file (the given source, else
 * the user's choice) and takes the column names from the head line or from the caller.
 * getNextRecord then turns each following non-empty line into an ordered map keyed by those names,
 * using split to break the line into values. getRecordCount reads the file again on a reader of
 * its own, so it leaves the reading position alone. Both need a successful open first.
 */
package de.ixnovo.Translator;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a CSV file (separator ';', values in '"' with '""' for a quote, Windows code page): the
 * first line names the columns unless the names are given; each further line is a record.
 */
public class CSVReader extends ReaderAdapter implements IFormatReaderWriter {

    protected BufferedReader in;
    /** The line read last. */
    protected Object record;
    protected String[] fieldNames;
    protected char separator = ';';
    protected Charset charset = Charset.forName("Cp1252");
    protected Map<String, Format> columnFormate;
    private File file;
    private boolean withHeadline;

    /** Sets separator and character set (the defaults here). */
    protected void initParameter() throws Exception {
    }

    @Override
    public boolean open(Component parent, Object source) throws Exception {
        return open(parent, source, (String[]) null);
    }

    /** Opens the file; with field names it has no head line. */
    public boolean open(Component parent, Object source, String[] fieldNames) throws Exception {
        // Runs before the file is opened, so a subclass that changes separator or charset here
        // affects both the head line and every record.
        initParameter();
        file = FileWriter.chooseFile(parent, source, "Datei-Import", "Import", "csv", null, false);
        // A null file means the chooser was not approved.
        if (file == null) return false;
        this.source = file.getPath();
        withHeadline = fieldNames == null;
        in = new BufferedReader(new InputStreamReader(Files.newInputStream(file.toPath()), charset));
        if (withHeadline) {
            String head = in.readLine();
            // Drops a leading U+FEFF byte order mark, which would otherwise stick to the first
            // column name.
            if (head != null && head.startsWith("\uFEFF")) head = head.substring(1);
            // An empty file gives no names, so every value of a later record would be keyed
            // "feld<n>".
            this.fieldNames = head == null ? new String[0] : split(head).toArray(new String[0]);
        } else {
            this.fieldNames = fieldNames;
        }
        return true;
    }

    @Override
    public void close() throws Exception {
        if (in != null) in.close();
        in = null;
    }

    @Override
    public String getName() {
        return "CSV-Import";
    }

    @Override
    public List<String> getColumnNames(String sheetName) {
        return new ArrayList<>(Arrays.asList(fieldNames));
    }

    @Override
    public int getRecordCount() throws Exception {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(Files.newInputStream(file.toPath()), charset))) {
            // Empty lines are left out of the count, just as getNextRecord skips them. The head
            // line is then subtracted, and max keeps an empty file at 0.
            int n = (int) r.lines().filter(l -> !l.isEmpty()).count();
            return withHeadline ? Math.max(0, n - 1) : n;
        }
    }

    /** The next line as column name to value (more values than names: "feld<n>"); null at the end. */
    @Override
    public Object getNextRecord() throws Exception {
        record = in.readLine();
        while ("".equals(record)) record = in.readLine();
        if (record == null) return null;
        Map<String, String> result = new LinkedHashMap<>();
        List<String> values = split(record.toString());
        // Example: with names [a, b], the line "1;2;3" gives {a=1, b=2, feld3=3}. With fewer
        // values than names, the missing names are simply absent from the map.
        for (int i = 0; i < values.size(); i++) result.put(i < fieldNames.length ? fieldNames[i] : "feld" + (i + 1), values.get(i));
        return result;
    }

    @Override
    public Object getNextRecord(String sheetName) throws Exception {
        return getNextRecord();
    }

    @Override
    public Object getRecord() {
        return record;
    }

    /** The values of a line. */
    protected List<String> split(String line) {
        List<String> values = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        // Example: x;"a;""b"""; yields x, then a;"b" (the separator inside quotes is kept and each
        // doubled quote becomes one), then an empty last value.
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    sb.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    sb.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == separator) {
                values.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        // The last value is added after the loop, so a line ending in the separator gets a
        // trailing empty value.
        values.add(sb.toString());
        return values;
    }

    @Override
    public void setColumnFormate(Map<String, Format> columnFormate) {
        this.columnFormate = columnFormate;
    }
}
