/*
 * Adds a modus column to stapel and rebuilds the table with a primary key over mandant, haushalt,
 * userid, modus and nummer. The rows are copied to stapel_tmp, stapel is dropped and recreated,
 * and the rows are copied back. DDL variants are chosen per database type: CHAR length semantics
 * for Oracle, and an explicit unique index for DB2.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.SQLException;

public class ConvertStapel {

    public static void execute(final AbstractSql sql) throws Exception {
        // On Oracle the lengths are given as "n CHAR" so columns count characters, not bytes.
        if (sql.getDataBaseType().equalsIgnoreCase("ORACLE")) {
          sql.executeUpdate("ALTER TABLE stapel add modus char(1 CHAR)", null);
        } else {
          sql.executeUpdate("ALTER TABLE stapel add modus char(1)", null);
        }
        // Existing rows get a space, because every column of stapel_tmp is not null and part of
        // the key, so null modus values could not be copied.
        sql.executeUpdate("update stapel set modus=' '", null);
        if (sql.getDataBaseType().equalsIgnoreCase("ORACLE")) {
          sql.executeUpdate("CREATE TABLE stapel_tmp (mandant char(3 CHAR) not null, haushalt char(4 CHAR) not null, userid char(8 CHAR) not null, modus char(1 CHAR) not null, nummer char(30 CHAR) not null, PRIMARY KEY (mandant,haushalt,userid,modus,nummer))", null);
        } else {
          sql.executeUpdate("CREATE TABLE stapel_tmp (mandant char(3) not null, haushalt char(4) not null, userid char(8) not null, modus char(1) not null, nummer char(30) not null, PRIMARY KEY (mandant,haushalt,userid,modus,nummer))", null);
        }
        sql.executeUpdate("INSERT INTO stapel_tmp(mandant, haushalt, userid, modus, nummer)  select mandant, haushalt, userid, modus, nummer from stapel", null);
        // On DB2 the old index is dropped before the table. Failures are only logged, so a missing
        // index does not stop the conversion.
        if (sql.getDataBaseType().equalsIgnoreCase("DB2")) {
          try {
            sql.executeUpdate("DROP INDEX stapel_idx", null);
          } catch (final SQLException e) {
            B2Protocol.protocol(0, e.getMessage());
          }
        }
        // After this drop, the rows exist only in stapel_tmp until the copy back below has run.
        sql.executeUpdate("DROP TABLE stapel", null);
        if (sql.getDataBaseType().equalsIgnoreCase("ORACLE")) {
          sql.executeUpdate("CREATE TABLE stapel (mandant char(3 CHAR) not null, haushalt char(4 CHAR) not null, userid char(8 CHAR) not null, modus char(1 CHAR) not null, nummer char(30 CHAR) not null, PRIMARY KEY (mandant,haushalt,userid,modus,nummer))", null);
        } else {
          sql.executeUpdate("CREATE TABLE stapel (mandant char(3) not null, haushalt char(4) not null, userid char(8) not null, modus char(1) not null, nummer char(30) not null, PRIMARY KEY (mandant,haushalt,userid,modus,nummer))", null);
        }
        // On DB2 a unique index on the key columns is created in addition to the primary key.
        if (sql.getDataBaseType().equalsIgnoreCase("DB2")) {
          sql.executeUpdate("CREATE UNIQUE INDEX stapel_idx ON stapel (mandant,haushalt,userid,modus,nummer)", null);
        }
        // Rows are copied back before stapel_tmp is dropped; the temporary table must not be
        // dropped earlier.
        sql.executeUpdate("INSERT INTO stapel(mandant, haushalt, userid, modus, nummer) select mandant, haushalt, userid, modus, nummer from stapel_tmp", null);
        sql.executeUpdate("DROP TABLE stapel_tmp", null);
    }
}
