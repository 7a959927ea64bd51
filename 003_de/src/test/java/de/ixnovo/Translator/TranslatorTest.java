/*
 * Writes export files with XLSWriter and CSVWriter into a JUnit temporary directory and reads them
 * back with XLSReader and CSVReader, comparing the records in their string form. The CSV tests
 * also write the error file for a rejected record and check that a blank line between records is
 * skipped. columns() and record() build the column map and the records the writers take.
 */
package de.ixnovo.Translator;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementDecimalItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Export files read back as an import reads them, and the error lists of rejected records. */
class TranslatorTest {

    /**
     * Maps one sheet to its columns, numbered from 0 in argument order: columns("S", "a", "b")
     * gives {S={0=a, 1=b}}.
     */
    private static Map<String, Map<Integer, String>> columns(String sheet, String... names) {
        Map<Integer, String> cols = new LinkedHashMap<>();
        for (String n : names) cols.put(cols.size(), n);
        Map<String, Map<Integer, String>> result = new LinkedHashMap<>();
        result.put(sheet, cols);
        return result;
    }

    /**
     * Builds a record from alternating name and value arguments; the LinkedHashMap keeps their
     * order, which the expected strings rely on.
     */
    private static Map<String, Object> record(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Test
    void excelExportIsReadBackSheetBySheet(@TempDir Path dir) throws Exception {
        B2DataElementDecimalItem menge = new B2DataElementDecimalItem(14, 2, 1, true, false);
        // A German-formatted number; with the column format taken from the item, it reads back as
        // "1.234,50".
        menge.fromExternalString("1.234,5");
        XLSWriter writer = new XLSWriter();
        String file = dir.resolve("inventar.xlsx").toString();
        writer.open(null, file, columns("Inventargüter", "nummer", "bezeichnung", "menge"), true);
        writer.setColumnFormate(Map.of("menge", B2Convert.item2ColumnFormat(menge)));
        // The semicolon in the text must survive the round trip unchanged.
        writer.write("Inventargüter", record("nummer", "0001", "bezeichnung", "Stuhl; blau", "menge", menge));
        // A null value is expected to read back as an empty cell.
        writer.write("Inventargüter", record("nummer", "0002", "bezeichnung", "Tisch", "menge", null));
        writer.close();

        XLSReader reader = new XLSReader();
        assertTrue(reader.open(null, file));
        assertEquals(List.of("Inventargüter"), reader.getSheetNames());
        assertEquals(2, reader.getRecordCount("Inventargüter"));
        List<Object> rows = new ArrayList<>();
        // The listener gets the sheet, the 0-based row index and the row.
        reader.addRowListener((sheet, idx, row) -> rows.add(idx + ":" + row));
        reader.parse("Inventargüter");
        reader.close();
        assertEquals(List.of("0:{nummer=0001, bezeichnung=Stuhl; blau, menge=1.234,50}", "1:{nummer=0002, bezeichnung=Tisch, menge=}"), rows);
    }

    @Test
    void csvImportAndItsErrorList(@TempDir Path dir) throws Exception {
        CSVWriter writer = new CSVWriter();
        Path file = dir.resolve("standorte.csv");
        writer.open(null, file.toString(), columns("Standorte", "gebaeude", "bezeichnung"), true);
        // The quotes and the semicolon force quoting; the error file repeats the value with the
        // inner quotes doubled.
        writer.write("Standorte", record("gebaeude", "G1", "bezeichnung", "Haus \"A\"; Nord"));
        writer.write("Standorte", record("gebaeude", "G2", "bezeichnung", "Haus B"));
        writer.close();

        CSVReader reader = new CSVReader();
        reader.open(null, file.toString());
        assertEquals(2, reader.getRecordCount());
        CSVError error = new CSVError();
        Object first = reader.getNextRecord();
        assertEquals("{gebaeude=G1, bezeichnung=Haus \"A\"; Nord}", first.toString());
        // The error file is expected next to the source as "standorte_Fehler.csv", encoded in
        // Cp1252, with an extra Fehler column that holds the message.
        error.open(null, reader.getSource(), reader.getColumnNamesList(), true);
        error.write(reader.getAktiveSheet(), reader.getRecord(), "Gebäude existiert bereits.");
        error.close();
        reader.close();
        List<String> lines = Files.readAllLines(dir.resolve("standorte_Fehler.csv"), java.nio.charset.Charset.forName("Cp1252"));
        assertEquals(List.of("gebaeude;bezeichnung;Fehler", "G1;\"Haus \"\"A\"\"; Nord\";Gebäude existiert bereits."), lines);
    }

    @Test
    void csvImportSkipsABlankLineBetweenRecords(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("standorte.csv");
        // A blank line between two records: it must yield no record and must not count toward
        // getRecordCount.
        Files.write(file, List.of("gebaeude;bezeichnung", "G1;Haus A", "", "G2;Haus B"), java.nio.charset.Charset.forName("Cp1252"));
        CSVReader reader = new CSVReader();
        reader.open(null, file.toString());
        List<String> records = new ArrayList<>();
        for (Object r = reader.getNextRecord(); r != null; r = reader.getNextRecord()) records.add(r.toString());
        assertEquals(List.of("{gebaeude=G1, bezeichnung=Haus A}", "{gebaeude=G2, bezeichnung=Haus B}"), records);
        assertEquals(records.size(), reader.getRecordCount());
        reader.close();
    }
}
