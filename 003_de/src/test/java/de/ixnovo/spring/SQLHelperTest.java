/*
 * Exercises SQLHelper's annotation-driven insert, update, search-key select, count, delete and
 * keyset paging. Each test uses a fresh Derby database whose schema comes from /db/create.sql
 * before the first write. Every pojo carries mandant 001 and buckr 0000, so search keys over those
 * two columns cover every row a test inserts.
 */
package de.ixnovo.spring;

import de.ixnovo.Kai.pojo.AbiStamm;
import de.ixnovo.Kai.pojo.Hisdetail;
import de.ixnovo.Kai.pojo.Tabelle;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.TestDatabases;

import org.junit.jupiter.api.Test;

import java.sql.Timestamp;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Pojos written and read through their annotations, on Derby (the fat client's database). */
class SQLHelperTest {

    /**
     * Builds an AbiStamm that differs from the others only in its number; null gives a row with no
     * number, used where only mandant and buckr are matched.
     */
    private static AbiStamm abi(String nummer) {
        AbiStamm a = new AbiStamm();
        a.setMandant("001");
        a.setBuckr("0000");
        a.setAbinummer(nummer);
        a.setBezeichnung("Inventur " + nummer);
        a.setDatumstart(Timestamp.valueOf("2024-02-01 00:00:00"));
        a.setStatus(0);
        a.setErsterf(true);
        return a;
    }

    @Test
    void pojoRowsAreWrittenFoundAndPaged() throws Exception {
        AbstractSql sql = TestDatabases.freshDerby();
        sql.checkDBVersion("/db/create.sql");

        AbiStamm first = abi("2024-00001");
        // insert returns the number of rows written and fills the generated id into the pojo.
        assertEquals(1, SQLHelper.insert(sql, first));
        assertNotNull(first.getId());
        // batchInsert returns the rows it could not write. 2024-00001 already exists from the
        // insert above, so it alone fails, and the table ends up with three rows.
        List<AbiStamm> failed = SQLHelper.batchInsert(sql, List.of(abi("2024-00002"), abi("2024-00001"), abi("2024-00003")));
        assertEquals(1, failed.size());
        assertEquals("2024-00001", failed.get(0).getAbinummer());
        assertEquals(3, SQLHelper.countSearchKey(sql, abi(null), "SKEY_MANDANT_BUCKR"));

        first.setStatus(2);
        assertEquals(1, SQLHelper.updatePrimaryKey(sql, first));
        // Read back by its unique key, the row must match the written pojo field by field,
        // including the boolean and the timestamp.
        AbiStamm read = SQLHelper.selectSearchKey(sql, abi("2024-00001"), AbiStamm.SKEY_MANDANT_BUCKR_ABINUMMER);
        assertEquals(first.getId(), read.getId());
        assertEquals(2, read.getStatus());
        assertEquals(Boolean.TRUE, read.getErsterf());
        assertEquals(first.getDatumstart(), read.getDatumstart());
        assertTrue(PojoHelper.equals(first, read));

        List<String> order = List.of("abinummer desc");
        // Keyset paging: with abinummer descending, the token condition built from 2024-00003
        // keeps only the rows after it, and the suffix limits the page to one row, so 2024-00002
        // comes first.
        String select = "select" + SQLHelper.createSelectString(AbiStamm.class) + "from " + SQLHelper.getTableName(AbiStamm.class)
                + " where" + SQLHelper.createSearchKeyWhereString(AbiStamm.class, "SKEY_MANDANT_BUCKR") + " and "
                + SQLHelper.buildTokenWhere(abi("2024-00003"), order) + sql.getSelectSuffix(SQLHelper.getOrderString(order), 1);
        // Parameters follow the placeholders in order: mandant and buckr of the search key, then
        // the token value for abinummer.
        Object[] params = new Object[]{"001", "0000", SQLHelper.buildTokenParams(abi("2024-00003"), order).get(0)};
        List<AbiStamm> page = SQLHelper.selectAll(sql, select, params, AbiStamm.class);
        assertEquals(1, page.size());
        assertEquals("2024-00002", page.get(0).getAbinummer());

        // deleteSearchKey reports one row removed, and a later lookup returns null for the missing
        // row.
        assertEquals(1, SQLHelper.deleteSearchKey(sql, abi("2024-00002"), AbiStamm.SKEY_MANDANT_BUCKR_ABINUMMER));
        assertNull(SQLHelper.selectSearchKey(sql, abi("2024-00002"), AbiStamm.SKEY_MANDANT_BUCKR_ABINUMMER));
    }

    /** A table row is read back through the search key of its depth, which holds its parent keys. */
    @Test
    void tableRowsAreFoundBelowTheirParent() throws Exception {
        AbstractSql sql = TestDatabases.freshDerby();
        sql.checkDBVersion("/db/create.sql");
        // After the loop, t holds the last row inserted, the one with key1 A.
        Tabelle t = null;
        for (String key1 : List.of("X", "A")) {
            t = new Tabelle();
            t.setMandant("001");
            t.setBuckr("0000");
            t.setKey1(key1);
            t.setKey2("B");
            t.setKey3("");
            t.setKey4("");
            t.setKey5("");
            t.setKey6("");
            SQLHelper.insert(sql, t);
        }
        // Both rows share key2 B and differ only in key1. Getting A back, and not the
        // first-inserted X, shows that the key of this depth matches key1 too.
        assertEquals("A", SQLHelper.selectSearchKey(sql, t, Tabelle.SKEY_MANDANT_BUCKR_KEY2).getKey1());
    }

    /** The history details of an item, written at two times, are all found by its number. */
    @Test
    void historyDetailsAreFoundByTheirNumber() throws Exception {
        AbstractSql sql = TestDatabases.freshDerby();
        sql.checkDBVersion("/db/create.sql");
        // lfdnr is 0 in both rows, so they differ only by their zeitstempel.
        for (String zeitstempel : List.of("20260105093000000", "20260212141500000")) {
            Hisdetail hd = new Hisdetail();
            hd.setMandant("001");
            hd.setBuckr("0000");
            hd.setNummer("0000000001");
            hd.setZeitstempel(zeitstempel);
            hd.setLfdnr(0);
            hd.setFeldname("raum");
            hd.setNewvalue("R101");
            SQLHelper.insert(sql, hd);
        }
        Hisdetail search = new Hisdetail();
        search.setMandant("001");
        search.setBuckr("0000");
        search.setNummer("0000000001");
        // The count by mandant, buckr and nummer ignores the time, so both rows are found.
        assertEquals(2, SQLHelper.countSearchKey(sql, search, Hisdetail.SKEY_MANDANT_BUCKR_NUMMER));
    }
}
