/*
 * Seeds templates M1 and M2 with two inventories pointing at them through invMuster in haushalt
 * 1000, plus another M1 in haushalt 2000, then runs ReOrgMuster.main with an encrypted ini file,
 * mandant, haushalt, a LIKE pattern and a start number. The assertions check that matching
 * templates get consecutive numbers from the start value, that each inventory's invMuster follows
 * its template to the new number, and that the other haushalt keeps its template untouched.
 */
package de.ixnovo.Kai.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.halloServer.AbstractSql;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReOrgMusterTest {

    @TempDir
    Path dir;

    @Test
    void renumbersTemplatesAndRepointsTheirInventories() throws Exception {
        AbstractSql sql = UtilDatabase.fresh();
        String insert = "insert into inventar (mandant, haushalt, nummer, bezeichnung, invMuster) values (?,?,?,?,?)";
        sql.executeUpdate(insert, "TST", "1000", "M1", "Muster Stuhl", null);
        sql.executeUpdate(insert, "TST", "1000", "M2", "Muster Tisch", null);
        sql.executeUpdate(insert, "TST", "1000", "0001", "Stuhl", "M1");
        sql.executeUpdate(insert, "TST", "1000", "0002", "Tisch", "M2");
        sql.executeUpdate(insert, "TST", "2000", "M1", "anderer Haushalt", null);
        Path ini = dir.resolve("reorg.ini");
        // The ini text is encrypted with B2Utils.encryptAES and sets Kai_dbName to the full JDBC
        // URL including user and password.
        Files.write(ini, B2Utils.encryptAES(("Kai_dbClass=MariaDB\nKai_dbName=" + UtilDatabase.URL + "\n").getBytes(StandardCharsets.ISO_8859_1)));

        // M% selects the template numbers and 500 is the first new number, so M1 becomes 500 and
        // M2 501, which sort after 0002 as strings.
        ReOrgMuster.main(new String[]{ini.toString(), "TST", "1000", "M%", "500"});

        assertEquals(List.of("0001", "0002", "500", "501"),
                UtilDatabase.column(sql, "select nummer from inventar where mandant='TST' and haushalt='1000' order by nummer"));
        // each inventory follows its template to the template's new number
        for (String[] inv : new String[][]{{"0001", "Muster Stuhl"}, {"0002", "Muster Tisch"}})
            assertEquals(List.of(inv[1]), UtilDatabase.column(sql, "select m.bezeichnung from inventar i join inventar m on m.mandant=i.mandant"
                    + " and m.haushalt=i.haushalt and m.nummer=i.invMuster where i.nummer=?", inv[0]));
        // M1 in haushalt 2000 keeps its number, so only the haushalt given is renumbered.
        assertEquals(List.of("M1"), UtilDatabase.column(sql, "select nummer from inventar where haushalt='2000'"));
    }
}
