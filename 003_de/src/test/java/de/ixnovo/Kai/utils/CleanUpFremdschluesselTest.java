/*
 * Runs CleanUpFremdschluessel as a separate JVM against a freshly built MariaDB database and
 * checks that it reports and removes inventarfremd rows whose number has no inventar row for the
 * same mandant. setUp seeds inventories 0001 and 0002 for TST, foreign keys for TST 0001, TST 0009
 * and LEE 0005, and writes ini/Server.ini next to an empty bin directory. The child process starts
 * in bin, so the relative path ../ini/Server.ini reaches that file. run returns the combined
 * output and fails on a nonzero exit code.
 */
package de.ixnovo.Kai.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixnovo.halloServer.AbstractSql;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CleanUpFremdschluessel started as its own program, reading ../ini/Server.ini like the original. */
class CleanUpFremdschluesselTest {

    @TempDir
    Path dir;
    AbstractSql sql;

    @BeforeEach
    void setUp() throws Exception {
        // fresh drops and recreates the database, so every test starts from exactly these rows.
        sql = UtilDatabase.fresh();
        for (String nr : new String[]{"0001", "0002"})
            sql.executeUpdate("insert into inventar (mandant, haushalt, nummer, bezeichnung) values (?,?,?,?)", "TST", "1000", nr, "Stuhl " + nr);
        sql.executeUpdate("insert into inventarfremd (mandant, nummer, fremdschluessel) values (?,?,?)", "TST", "0001", "ANL-1");
        // TST has no inventory 0009, so ANL-9 is the one orphan of TST.
        sql.executeUpdate("insert into inventarfremd (mandant, nummer, fremdschluessel) values (?,?,?)", "TST", "0009", "ANL-9");
        // LEE has no inventory at all; its row must outlive a TST run and a DELETE run for LEE.
        sql.executeUpdate("insert into inventarfremd (mandant, nummer, fremdschluessel) values (?,?,?)", "LEE", "0005", "ANL-5");
        Files.createDirectories(dir.resolve("ini"));
        Files.createDirectories(dir.resolve("bin"));
        Files.writeString(dir.resolve("ini/Server.ini"), "Kai_dbClass=MariaDB\nKai_dbName=" + UtilDatabase.DB + "\nKai_dbUser=kai\nKai_dbPassword=kai\n");
    }

    private String run(String... args) throws Exception {
        List<String> cmd = new java.util.ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), CleanUpFremdschluessel.class.getName()));
        cmd.addAll(List.of(args));
        // redirectErrorStream merges stderr into stdout, so one read drains the process and it
        // cannot stall on a full error pipe before waitFor.
        Process p = new ProcessBuilder(cmd).directory(dir.resolve("bin").toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The captured output is the failure message, so a bad exit shows what the tool printed.
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    private List<String> fremd(String mandant) throws Exception {
        return UtilDatabase.column(sql, "select nummer from inventarfremd where mandant=? order by nummer", mandant);
    }

    @Test
    void listsOrphansAndDeletesThemOnlyWithDelete() throws Exception {
        // LIST only reports: 0001 has its inventory and is not mentioned, and both TST rows stay.
        String out = run("LIST", "TST");
        assertTrue(out.contains("Inventar 0009 zu Fremdschlüssel ANL-9 nicht vorhanden."), out);
        assertTrue(!out.contains("Inventar 0001 "), out);
        assertEquals(List.of("0001", "0009"), fremd("TST"));

        // The mode is matched regardless of case, as lowercase delete removes 0009 while 0001 and
        // the LEE row remain.
        out = run("delete", "TST");
        assertTrue(out.contains("=> Datensatz gelöscht."), out);
        assertEquals(List.of("0001"), fremd("TST"));
        assertEquals(List.of("0005"), fremd("LEE"));
    }

    @Test
    void mandantWithoutInventoryKeepsItsRows() throws Exception {
        // With zero inventories for LEE nothing is deleted, so an empty inventory list is not read
        // as every key being an orphan.
        String out = run("DELETE", "LEE");
        assertTrue(out.contains("Anzahl Inventare: 0"), out);
        assertEquals(List.of("0005"), fremd("LEE"));
    }
}
