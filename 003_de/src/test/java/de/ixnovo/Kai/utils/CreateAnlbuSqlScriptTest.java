/*
 * Calls CreateAnlbuSqlScript.main with a kind (info or navi), the name Dialog, an output path and
 * optionally a table name, then reads the script as one CREATE TABLE statement per line. The first
 * test runs the statements against a fresh MariaDB database, showing that backquoted names with
 * spaces such as Fixed Asset are accepted; the second checks that a fourth argument limits the
 * script to one table.
 */
package de.ixnovo.Kai.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixnovo.halloServer.AbstractSql;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreateAnlbuSqlScriptTest {

    @TempDir
    Path dir;

    @Test
    void writesOneCreateTablePerTableThatMariaDbAccepts() throws Exception {
        Path out = dir.resolve("info.sql");
        CreateAnlbuSqlScript.main(new String[]{"info", "Dialog", out.toString()});

        List<String> statements = Files.readAllLines(out);
        assertEquals(2, statements.size(), statements.toString());
        assertTrue(statements.get(0).startsWith("CREATE TABLE `Fixed Asset` (`No_` varchar(20),`Description` varchar(50),"), statements.get(0));
        assertTrue(statements.get(0).endsWith("`Inactive` int,PRIMARY KEY (`No_`));"), statements.get(0));

        AbstractSql sql = UtilDatabase.fresh();
        for (String s : statements)
            sql.executeUpdate(s.substring(0, s.length() - 1));
        // A boolean true is passed for the int column Inactive and must be accepted by the driver.
        sql.executeUpdate("insert into `Fixed Asset` (`No_`, `Description`, `Inactive`) values (?,?,?)", "KAI1", "Stuhl", true);
        assertEquals(List.of("Stuhl"), UtilDatabase.column(sql, "select `Description` from `Fixed Asset` where `No_`='KAI1'"));
    }

    @Test
    void aTableNameLimitsTheScriptToThatTable() throws Exception {
        Path out = dir.resolve("navi.sql");
        // The lowercase name anlage selects the table written as Anlage, so the table match
        // ignores case.
        CreateAnlbuSqlScript.main(new String[]{"navi", "Dialog", out.toString(), "anlage"});

        assertEquals(List.of("CREATE TABLE Anlage (mandant char(3),Nr varchar(20),Beschreibung varchar(50),Seriennr varchar(30),PRIMARY KEY (mandant,Nr));"),
                Files.readAllLines(out));
    }
}
