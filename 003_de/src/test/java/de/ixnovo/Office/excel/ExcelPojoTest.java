/*
 * Writes two User objects to an XLSX stream with ExcelPojoExport on the sheet Benutzer and reads
 * them back with ExcelPojoImport, checking that text, a Timestamp and an int survive and that
 * order is kept.
 */
package de.ixnovo.Office.excel;

import de.ixnovo.Kai.pojo.User;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** Users exported as the user list and imported again as the user import reads it. */
class ExcelPojoTest {

    @Test
    void usersSurviveExportAndImport() throws Exception {
        User a = new User();
        a.setUserid("ADMIN");
        a.setName("Verwalter");
        a.setPwddate(Timestamp.valueOf("2024-02-01 00:00:00"));
        a.setFaultylogin(2);
        User b = new User();
        b.setUserid("gast");
        b.setEmail("");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ExcelPojoExport<User>(out, ExcelFormat.XLSX).run("Benutzer", List.of(a, b));
        // The import gives gast back as GAST and the empty email as null, so user ids come back
        // upper-cased and blank text as no value.
        List<User> users = ExcelPojoImport.importStream(User.class, new ByteArrayInputStream(out.toByteArray()), "Benutzer", true);

        assertEquals(2, users.size());
        assertEquals("ADMIN", users.get(0).getUserid());
        assertEquals("Verwalter", users.get(0).getName());
        assertEquals(a.getPwddate(), users.get(0).getPwddate());
        assertEquals(2, users.get(0).getFaultylogin());
        assertEquals("GAST", users.get(1).getUserid());
        assertNull(users.get(1).getEmail());
    }
}
