/*
 * Checks against a MariaDB database, freshly created and set up once from /db/create.sql, that the
 * Dta row classes build insert, update, where and select fragments that fit their tables. Each
 * test fills a row's key and data parts, mostly through fromExternalString. It writes the row with
 * the row object itself as the statement parameter. It then reads the row back, either into a new
 * row of the same class or as raw ResultSet columns.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.TestDatabases;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.ResultSet;
import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The data classes write and read their rows in the tables of create.sql (MariaDB). */
class DataRowsTest {

    /**
     * Shared by both tests for the whole class; they write to different tables, so their rows
     * cannot collide.
     */
    private static AbstractSql sql;

    @BeforeAll
    static void database() throws Exception {
        sql = TestDatabases.freshMariaDB();
        // Must finish before any test runs, since both tests read and write tables that come from
        // this script.
        sql.checkDBVersion("/db/create.sql", "btfsystem", "dbversion", null);
    }

    @Test
    void stockTakeRowIsInsertedReadAndUpdated() throws Exception {
        DtaAbiStamm abi = new DtaAbiStamm();
        abi.pKey.manHH.mandant.fromExternalString("001");
        abi.pKey.manHH.haushalt.fromExternalString("0000");
        abi.pKey.abinummer.fromExternalString("2024-00001");
        abi.data.bezeichnung.fromExternalString("Jahresinventur");
        abi.data.datumstart.fromExternalString("01.02.2024");
        abi.data.status.setContent(1);
        abi.data.ersterf.setTrue();
        // The row object is the only parameter and supplies the values for its own insert
        // fragment; 1 is the count of affected rows.
        assertEquals(1, sql.executeUpdate("insert into abistamm " + abi.getInsertString(), new Object[]{abi}));
        SQLException dup = assertThrows(SQLException.class,
                () -> sql.executeUpdate("insert into abistamm " + abi.getInsertString(), new Object[]{abi}));
        // The same key inserted again must fail, and isDuplicateKey must recognise that exception
        // as a key clash.
        assertTrue(sql.isDuplicateKey(dup));

        abi.data.status.setContent(2);
        // The parameters follow the order of the SQL: the data part fills the set fragment, then
        // the key part fills the where fragment.
        assertEquals(1, sql.executeUpdate("update abistamm set " + abi.data.getUpdateString() + " where " + abi.pKey.getWhereString(),
                new Object[]{abi.data, abi.pKey}));

        DtaAbiStamm read = new DtaAbiStamm();
        // The row is found only if setTrue stored ersterf as 'X', so this query also checks how
        // the flag is stored in abistamm.
        ResultSet rs = sql.executeQuery("select " + read.getSelectString() + "from abistamm where " + abi.pKey.getWhereString()
                + "and ersterf='X'", new Object[]{abi.pKey});
        try {
            assertTrue(rs.next());
            read.setContent(rs);
            // The key alone must pick out a single row.
            assertFalse(rs.next());
        } finally {
            sql.close(rs);
        }
        // The comparison is against the updated row, so status 2 and every unchanged field must
        // come back as written.
        assertTrue(read.isContentEqual(abi));
        assertEquals(2, read.data.status.getContent());
        assertEquals("01.02.2024", read.data.datumstart.toExternalString());
    }

    @Test
    void layoutFlagsAndConnectionParametersKeepTheirColumnTypes() throws Exception {
        DtaEtiLay lay = new DtaEtiLay();
        lay.pKey.etiTypPKey.manHH.mandant.fromExternalString("001");
        lay.pKey.etiTypPKey.manHH.haushalt.fromExternalString("0000");
        lay.pKey.etiTypPKey.etityp.fromExternalString("A4");
        lay.pKey.etilay.fromExternalString("STD");
        lay.data.invetikett.setTrue();
        sql.executeUpdate("insert into etilay " + lay.getInsertString(), new Object[]{lay});
        // Reading raw ints shows that etilay keeps these flags as numbers: 1 for invetikett, which
        // was set, and 0 for raumetikett, which was left at its default.
        ResultSet rs = sql.executeQuery("select invetikett, raumetikett from etilay where " + lay.pKey.getWhereString(), new Object[]{lay.pKey});
        try {
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
            assertEquals(0, rs.getInt(2));
        } finally {
            sql.close(rs);
        }

        DtaConnection con = new DtaConnection();
        con.pKey.manHH.mandant.fromExternalString("001");
        con.pKey.name.fromExternalString("SAP");
        con.data.port.setContent(3300);
        con.data.configparams.fromExternalString("client=100\nsystem=PRD");
        sql.executeUpdate("insert into connections " + con.getInsertString(), new Object[]{con});
        DtaConnection read = new DtaConnection();
        rs = sql.executeQuery("select " + read.getSelectString() + "from connections where " + con.pKey.getWhereString(), new Object[]{con.pKey});
        try {
            assertTrue(rs.next());
            read.setContent(rs);
        } finally {
            sql.close(rs);
        }
        assertEquals(3300, read.data.port.getContent());
        // The newline inside configparams must survive the round trip; trim removes padding of the
        // external form.
        assertEquals("client=100\nsystem=PRD", read.data.configparams.toExternalString().trim());
    }
}
