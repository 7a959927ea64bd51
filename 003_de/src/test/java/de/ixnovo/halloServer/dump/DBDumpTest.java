/*
 * Moves one mandant's rows from Derby to MariaDB through DBDump. Rows of mandants 001 and 002 go
 * into Derby, and only 001 is exported to a temporary directory, with a filter on each table. The
 * dump is then imported into a fresh MariaDB with the mandant column changed from 001 to 005. The
 * metadata file written by the export gives the table list for the import. The test checks the
 * progress callback, the exported create script and the final rows.
 */
package de.ixnovo.halloServer.dump;

import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.TestDatabases;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A mandant's rows dumped from Derby and read into MariaDB under another mandant. */
class DBDumpTest {

    @Test
    void mandantRowsMoveBetweenDatabases(@TempDir Path dir) throws Exception {
        AbstractSql derby = TestDatabases.freshDerby();
        derby.checkDBVersion("/db/create.sql");
        for (String m : new String[]{"001", "002"}) {
            // Each table gets one row for 001 and one for 002; the filter has to leave the 002
            // rows out.
            derby.executeUpdate("insert into gebaeude (mandant, haushalt, gebaeude, bezeichnung) values (?, ?, ?, ?)", m, "0000", "G1", "Haus " + m);
            derby.executeUpdate("insert into mengeneinheit (mandant, haushalt, einheit, bezeichnung) values (?, ?, ?, ?)", m, "0000", "ST", "Stück");
        }
        List<String> tables = List.of("gebaeude", "mengeneinheit");
        ColumnFilterValues cfv = new ColumnFilterValues();
        // Only rows whose mandant column is 001 are exported from each table.
        for (String t : tables) cfv.add(t, "mandant", "001");
        List<String> progress = new ArrayList<>();
        DBDump.executeExport(derby, dir.toString(), DBDump.createSelectorList(derby, cfv, null, tables), "/db/create.sql",
                true, true, Level.INFO, (msg, t, n, r, total) -> progress.add(t + "/" + n + ":" + r));
        // One entry for each table, built from the callback's t, n and r; the test expects 1/2 and
        // 2/2, each with r of 1.
        assertEquals(List.of("1/2:1", "2/2:1"), progress);
        assertTrue(Files.readString(dir.resolve("create.sql")).contains("CREATE TABLE gebaeude"));

        AbstractSql maria = TestDatabases.freshMariaDB();
        maria.checkDBVersion("/db/create.sql");
        // A row already stored under 005 with another bezeichnung; the test expects the imported
        // row in its place, not next to it.
        maria.executeUpdate("insert into gebaeude (mandant, haushalt, gebaeude, bezeichnung) values (?, ?, ?, ?)", "005", "0000", "G1", "alt");
        ColumnChangeValues ccv = new ColumnChangeValues();
        List<String> dumped = DBDump.createTablenameListFromMetadata(dir.resolve(DBDump.METADATA).toString());
        // Every dumped table maps mandant 001 to 005, so the rows arrive under the new mandant.
        for (String t : dumped) ccv.add(t, "mandant", "001", "005");
        DBDump.executeImport(maria, dir.toString(), DBDump.createSelectorList(maria, null, ccv, dumped), true, false, false, Level.INFO);

        ResultSet rs = maria.executeQuery("select mandant, bezeichnung from gebaeude order by mandant", (Object[]) null);
        try {
            assertTrue(rs.next());
            assertEquals("005", rs.getString(1));
            assertEquals("Haus 001", rs.getString(2));
            assertTrue(!rs.next());
        } finally {
            maria.close(rs);
        }
    }
}
