/*
 * Runs the conversions of utils.convert on a database from UtilDatabase.fresh(), to which the
 * tests first add the columns of the older version with alter table. Each test reads the results
 * back through UtilDatabase.column and compares them. One test expects an SQLException when a
 * table the conversion reads is missing. Another runs on an SQLite file in a temporary directory.
 */
package de.ixnovo.Kai.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.pojo.SuchKriteriumFreifeld;
import de.ixnovo.Kai.pojo.converter.SuchKriteriumFreifelderConverter;
import de.ixnovo.Kai.utils.convert.ConvertFreeItemsToClob;
import de.ixnovo.Kai.utils.convert.ConvertPrimaryKeys2;
import de.ixnovo.Kai.utils.convert.ConvertSuchfeldDef;
import de.ixnovo.Kai.utils.convert.ConvertSuchfelder2;
import de.ixnovo.Kai.utils.convert.ConvertSuchkriterien;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.SQLite;

import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The database conversions of utils.convert, run on the data of an older version. */
class DatabaseConversionTest {

    /**
     * JUnit creates and removes this directory for each test; it holds the SQLite file.
     */
    @TempDir
    Path dir;

    /**
     * Appended to "alter table <name>"; adds the six separate free-item columns that the free-item
     * conversion merges.
     */
    private static final String FREEITEMS_1_TO_6 = " add (freeitemsdata1 varchar(255), freeitemsdata2 varchar(255), freeitemsdata3 varchar(255),"
            + " freeitemsdata4 varchar(255), freeitemsdata5 varchar(255), freeitemsdata6 varchar(255))";

    @Test
    void primaryKeysKeepItemsWithoutExternalKey() throws Exception {
        AbstractSql sql = UtilDatabase.fresh();
        // the columns of the tables as the conversion finds them, before later versions merged or renamed them
        sql.executeUpdate("alter table connections add (configparams1 varchar(255), configparams2 varchar(255), configparams3 varchar(255), configparams4 varchar(255))");
        sql.executeUpdate("alter table inventar" + FREEITEMS_1_TO_6);
        sql.executeUpdate("alter table inventartmp" + FREEITEMS_1_TO_6);
        sql.executeUpdate("alter table suchkriterien add (haushalt varchar(4), kriterium varchar(20), beschreibung varchar(255), wert1 varchar(255),"
                + " wert2 varchar(255), wert3 varchar(255), wert4 varchar(255), wert5 varchar(255), wert6 varchar(255))");
        // Two rows have no external key and one has a key with trailing blanks: the nulls must
        // stay null and "ANL-3  " must come back trimmed to "ANL-3".
        sql.executeUpdate("insert into inventarfremd (mandant, nummer, fremdschluessel) values ('TST','0001',null), ('TST','0002',null), ('TST','0003','ANL-3  ')");

        ConvertPrimaryKeys2.execute(sql);

        assertEquals(Arrays.asList(null, null, "ANL-3"), UtilDatabase.column(sql, "select fremdschluessel from inventarfremd order by nummer"));
    }

    @Test
    void freeItemsAreMergedWithoutTheirEmptyParts() throws Exception {
        AbstractSql sql = UtilDatabase.fresh();
        sql.executeUpdate("alter table inventar" + FREEITEMS_1_TO_6);
        sql.executeUpdate("alter table inventartmp" + FREEITEMS_1_TO_6);
        // Only the first two parts are filled; the null parts must not add anything, so the merge
        // gives "eJyz" + "SSw=" = "eJyzSSw=".
        sql.executeUpdate("insert into inventar (mandant, haushalt, nummer, freeitemsdata1, freeitemsdata2) values ('TST','1000','0001','eJyz','SSw=')");

        ConvertFreeItemsToClob.execute(sql);

        assertEquals(List.of("eJyzSSw="), UtilDatabase.column(sql, "select freeitemsdata from inventar"));
    }

    @Test
    void searchCriteriaWithQuotesAndOperatorsReadBack() throws Exception {
        AbstractSql sql = UtilDatabase.fresh();
        // The XML escapes the ampersand and the less-than operator and holds plain double quotes;
        // it is stored compressed with B2Utils.compress.
        String xml = "<list><de.ixnovo.Kai.pojo.SuchKriteriumFreifeld><key>PREIS</key><index>1</index>"
                + "<caption>Preis \"netto\" &amp; Skonto</caption><op1>&lt;</op1><v1>100</v1></de.ixnovo.Kai.pojo.SuchKriteriumFreifeld></list>";
        sql.executeUpdate("insert into suchkriterien (mandant, buckr, userid, name, freeitemswerte) values ('TST','1000','KAI','S1',?)", B2Utils.compress(xml));

        ConvertSuchkriterien.execute(sql);

        // The converted column is read with the pojo converter; the first criterion of the first
        // row must show the unescaped caption and operator.
        SuchKriteriumFreifeld f = new SuchKriteriumFreifelderConverter().convert2Java(
                UtilDatabase.column(sql, "select freeitemswerte from suchkriterien").get(0)).get(0);
        assertEquals(List.of("Preis \"netto\" & Skonto", "<", "100"), List.of(f.getCaption(), f.getOp1(), f.getV1()));
    }

    @Test
    void searchFieldNumbersReportADatabaseError() throws Exception {
        AbstractSql sql = UtilDatabase.fresh();
        // a database without the table suchfelddef: the conversion cannot read it
        assertThrows(SQLException.class, () -> ConvertSuchfeldDef.execute(sql));
    }

    @Test
    void searchFieldsKeepAllThirtyColumnsOnSQLite() throws Exception {
        // A file-based SQLite database, separate from the fresh test database.
        AbstractSql sql = SQLite.getInstance(dir.resolve("kai.db").toString());
        StringBuilder columns = new StringBuilder();
        // Appends ", suchfeldN varchar(50)" for N = 1 to 30, so the table has all thirty
        // search-field columns.
        for (int i = 1; i <= 30; i++) columns.append(", suchfeld").append(i).append(" varchar(50)");
        sql.executeUpdate("create table suchfelder (id integer primary key, mandant varchar(3), nummer varchar(30)" + columns + ")");
        // The filled columns include the first and the thirtieth; concatenating them after the
        // conversion must give "aelyz", which shows each value stayed in its column.
        sql.executeUpdate("insert into suchfelder (mandant, nummer, suchfeld1, suchfeld5, suchfeld12, suchfeld25, suchfeld30) values ('TST','0001','a','e','l','y','z')");

        ConvertSuchfelder2.execute(sql);

        assertEquals(List.of("aelyz"), UtilDatabase.column(sql, "select suchfeld1 || suchfeld5 || suchfeld12 || suchfeld25 || suchfeld30 from suchfelder"));
        sql.shutdown();
    }
}
