/*
 * Rebuilds the layoutdef table with a four-column primary key (userid, mandant, haushalt, layout)
 * by moving its rows through a temporary table. The steps run in a fixed order: delete rows the
 * new not-null columns cannot hold, create tmplayoutdef, copy into it, drop and recreate
 * layoutdef, copy back, and drop the temporary table. On DB2 the unique index is then rebuilt as
 * well. Any exception is logged and rethrown, so the caller sees the failure.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

public class ExtendLayoutDefPKey {

    /**
     * Verändert das Primärschlüsselformat
     * @param sql
     * @throws Exception
     */
    public static void execute(AbstractSql sql) throws Exception {
        try {
            // mandant is declared not null in both new tables, so a row with a null mandant would
            // make the copy into tmplayoutdef fail; such rows are removed before anything else
            // runs.
            sql.executeUpdate("DELETE FROM layoutdef where mandant is null", null);
            sql.executeUpdate("CREATE TABLE tmplayoutdef (" +
                    "userid char(8) not null, " +
                    "mandant char(3) not null, " +
                    "haushalt char(4) not null, " +
                    "layout char(8) not null, " +
                    "name varchar(50), " +
                    "pagebreaklevel int, " +
                    "level0 varchar(50), " +
                    "level1 varchar(50), " +
                    "level2 varchar(50), " +
                    "level3 varchar(50), " +
                    "level4 varchar(50), " +
                    "level5 varchar(50), " +
                    "level6 varchar(50), " +
                    "level7 varchar(50), " +
                    "freeitems varchar(255), " +
                    "freeitems2 varchar(255), " +
                    "freeitems3 varchar(255), " +
                    "hisfelder1 varchar(255), " +
                    "hisfelder2 varchar(255), " +
                    "hisfelder3 varchar(255), " +
                    "PRIMARY KEY (userid, mandant, haushalt, layout))", null);
            // The old table's columns are named one by one, so the copy does not depend on their
            // order in layoutdef; any other columns the old table has are left behind.
            sql.executeUpdate("INSERT INTO tmplayoutdef select userid, mandant, haushalt, layout, name, pagebreaklevel, level0, level1, level2, level3, level4, level5, level6, level7, freeitems, freeitems2, freeitems3, hisfelder1, hisfelder2, hisfelder3 from layoutdef", null);
            // From this drop until the copy back, the rows exist only in tmplayoutdef, and an
            // exception in between leaves them there.
            sql.executeUpdate("DROP TABLE layoutdef", null);
            sql.executeUpdate("CREATE TABLE layoutdef (" +
                    "userid char(8) not null, " +
                    "mandant char(3) not null, " +
                    "haushalt char(4) not null, " +
                    "layout char(8) not null, " +
                    "name varchar(50), " +
                    "pagebreaklevel int, " +
                    "level0 varchar(50), " +
                    "level1 varchar(50), " +
                    "level2 varchar(50), " +
                    "level3 varchar(50), " +
                    "level4 varchar(50), " +
                    "level5 varchar(50), " +
                    "level6 varchar(50), " +
                    "level7 varchar(50), " +
                    "freeitems varchar(255), " +
                    "freeitems2 varchar(255), " +
                    "freeitems3 varchar(255), " +
                    "hisfelder1 varchar(255), " +
                    "hisfelder2 varchar(255), " +
                    "hisfelder3 varchar(255), " +
                    "PRIMARY KEY (userid, mandant, haushalt, layout))", null);
            // select * relies on tmplayoutdef and the new layoutdef having the same columns in the
            // same order, which the two identical CREATE statements above ensure.
            sql.executeUpdate("INSERT INTO layoutdef select * from tmplayoutdef", null);
            sql.executeUpdate("DROP TABLE tmplayoutdef", null);
            // Only when getDataBaseType reports "DB2" is layoutdef_idx dropped and recreated as a
            // unique index over the same four key columns.
            if (sql.getDataBaseType().equals("DB2")) {
                sql.executeUpdate("DROP INDEX layoutdef_idx ON layoutdef", null);
                sql.executeUpdate("CREATE UNIQUE INDEX layoutdef_idx ON layoutdef (userid, mandant, haushalt, layout)", null);
            }
        } catch (Exception e) {
            B2Protocol.getInstance().error(e);
            throw e;
        }
    }

}
