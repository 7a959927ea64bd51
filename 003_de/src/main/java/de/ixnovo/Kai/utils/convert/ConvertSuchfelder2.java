/*
 * Widens the search columns suchfeld1 to suchfeld30 of table suchfelder to varchar(255), picking
 * the SQL dialect from the database type string that the connection reports. The SQLite branch
 * rebuilds the whole table through a copy instead of altering columns. The other branches alter
 * each column in turn. Any failure is logged and rethrown to the caller.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

public class ConvertSuchfelder2 {
  public static void execute(AbstractSql sql) throws Exception {
    try {
      if (sql.getDataBaseType().equals("SQLite")) {
        // Copying the rows aside before the drop keeps the data. A table made with CREATE TABLE AS
        // SELECT gets no primary key or indexes.
        sql.executeUpdate("CREATE TABLE suchfelder_TMP AS SELECT * FROM suchfelder", null);
        // Dropping the table also drops its indexes, which is why the unique index is created
        // again at the end.
        sql.executeUpdate("DROP TABLE suchfelder", null);
        // COLLATE RTRIM makes comparisons ignore trailing spaces, so 'A1 ' equals 'A1'.
        sql.executeUpdate("CREATE TABLE suchfelder (id integer, mandant varchar(3) COLLATE RTRIM, "
            + "nummer varchar(255) COLLATE RTRIM, suchfeld1 varchar(255) COLLATE RTRIM, "
            + "suchfeld2 varchar(255) COLLATE RTRIM, suchfeld3 varchar(255) COLLATE RTRIM, "
            + "suchfeld4 varchar(255) COLLATE RTRIM, suchfeld5 varchar(255) COLLATE RTRIM, "
            + "suchfeld6 varchar(255) COLLATE RTRIM, suchfeld7 varchar(255) COLLATE RTRIM, "
            + "suchfeld8 varchar(255) COLLATE RTRIM, suchfeld9 varchar(255) COLLATE RTRIM, "
            + "suchfeld10 varchar(255) COLLATE RTRIM, suchfeld11 varchar(255) COLLATE RTRIM, "
            + "suchfeld12 varchar(255) COLLATE RTRIM, suchfeld13 varchar(255) COLLATE RTRIM, "
            + "suchfeld14 varchar(255) COLLATE RTRIM, suchfeld15 varchar(255) COLLATE RTRIM, "
            + "suchfeld16 varchar(255) COLLATE RTRIM, suchfeld17 varchar(255) COLLATE RTRIM, "
            + "suchfeld18 varchar(255) COLLATE RTRIM, suchfeld19 varchar(255) COLLATE RTRIM, "
            + "suchfeld20 varchar(255) COLLATE RTRIM, suchfeld21 varchar(255) COLLATE RTRIM, "
            + "suchfeld22 varchar(255) COLLATE RTRIM, suchfeld23 varchar(255) COLLATE RTRIM, "
            + "suchfeld24 varchar(255) COLLATE RTRIM, suchfeld25 varchar(255) COLLATE RTRIM, "
            + "suchfeld26 varchar(255) COLLATE RTRIM, suchfeld27 varchar(255) COLLATE RTRIM, "
            + "suchfeld28 varchar(255) COLLATE RTRIM, suchfeld29 varchar(255) COLLATE RTRIM, "
            + "suchfeld30 varchar(255) COLLATE RTRIM, PRIMARY KEY(id))", null);
        // All columns, suchfeld1..30 included, are copied back into the rebuilt table.
        sql.executeUpdate("INSERT INTO suchfelder(id,mandant,nummer,suchfeld1,suchfeld2,suchfeld3,suchfeld4,suchfeld5,suchfeld6,suchfeld7,suchfeld8,suchfeld9,suchfeld10, "
          + "suchfeld11,suchfeld12,suchfeld13,suchfeld14,suchfeld15,suchfeld16,suchfeld17,suchfeld18,suchfeld19,suchfeld20, "
          + "suchfeld21,suchfeld22,suchfeld23,suchfeld24,suchfeld25,suchfeld26,suchfeld27,suchfeld28,suchfeld29,suchfeld30) "
            + "SELECT id,mandant,nummer,suchfeld1,suchfeld2,suchfeld3,suchfeld4,suchfeld5,suchfeld6,suchfeld7,suchfeld8,suchfeld9,suchfeld10, "
          + "suchfeld11,suchfeld12,suchfeld13,suchfeld14,suchfeld15,suchfeld16,suchfeld17,suchfeld18,suchfeld19,suchfeld20, "
          + "suchfeld21,suchfeld22,suchfeld23,suchfeld24,suchfeld25,suchfeld26,suchfeld27,suchfeld28,suchfeld29,suchfeld30 "
            + "from suchfelder_TMP", null);
        // The copy is dropped only after the insert has succeeded. If the insert throws,
        // suchfelder_TMP still holds the rows.
        sql.executeUpdate("DROP TABLE suchfelder_TMP", null);
        // Rows that share a mandant and nummer pair make this statement fail, and by then the
        // table has already been rebuilt.
        sql.executeUpdate("CREATE UNIQUE INDEX suchfelder_uidx ON suchfelder(mandant,nummer)", null);
      } else if (sql.getDataBaseType().equals("Derby")) {
        // Derby uses SET DATA TYPE. The loop with i from 1 to 30 builds the names suchfeld1 to
        // suchfeld30.
        for (int i = 1; i <= 30; i++) {
          sql.executeUpdate("ALTER TABLE suchfelder ALTER suchfeld" + i + " SET DATA TYPE varchar(255)", null);
        }
      } else if (sql.getDataBaseType().equals("MSSql")) {
        for (int i = 1; i <= 30; i++) {
          sql.executeUpdate("ALTER TABLE suchfelder ALTER COLUMN suchfeld" + i + " varchar(255)", null);
        }
      } else {
        // Any type string not matched above lands here, and the comparisons are case-sensitive.
        for (int i = 1; i <= 30; i++) {
          sql.executeUpdate("ALTER TABLE suchfelder MODIFY suchfeld" + i + " varchar(255)", null);
        }
      }
    } catch (Exception e) {
      // Statements that already ran are not undone here. The exception is logged and then
      // rethrown, so the caller still sees it.
      B2Protocol.getInstance().error(e);
      throw e;
    }
  }
}
