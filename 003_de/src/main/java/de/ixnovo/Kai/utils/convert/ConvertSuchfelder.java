/*
 * Rebuilds the suchfeld columns of inventar as varchar(50) while keeping the first 50 characters
 * of suchfeld1 to suchfeld6. Values are first copied into the temporary columns s1 to s6, then
 * suchfeld1 to suchfeld6 are dropped. Next, suchfeld1 to suchfeld12 are added fresh, the saved
 * values are copied back into the first six, and the temporary columns are dropped. The order
 * matters: dropping before the copy, or copying back before the add, would lose or break data.
 * Each SQL dialect difference is chosen from getDataBaseType, and any failure is logged and
 * rethrown with no step undone.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

public class ConvertSuchfelder {
  public static void execute(AbstractSql sql) throws Exception {
    try {
      // The temporary columns use the new width, so the later copy back into suchfeld1 to
      // suchfeld6 always fits.
      sql.executeUpdate("ALTER TABLE inventar ADD s1 varchar(50)", null);
      // On DB2, a table altered this way can be left in reorg-pending state, which blocks further
      // statements on it. A REORG after every ALTER keeps the next statement runnable. The same
      // pattern repeats after each ADD and DROP below.
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      sql.executeUpdate("ALTER TABLE inventar ADD s2 varchar(50)", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      sql.executeUpdate("ALTER TABLE inventar ADD s3 varchar(50)", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      sql.executeUpdate("ALTER TABLE inventar ADD s4 varchar(50)", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      sql.executeUpdate("ALTER TABLE inventar ADD s5 varchar(50)", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      sql.executeUpdate("ALTER TABLE inventar ADD s6 varchar(50)", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      // SQL Server and PostgreSQL are sent SUBSTRING, and every other database type gets SUBSTR.
      // Both take characters 1 to 50 of each of the six old columns. The comparison ignores case.
      if (sql.getDataBaseType().equalsIgnoreCase("MSSQL")
          || sql.getDataBaseType().equalsIgnoreCase("POSTGRESQL")) {
        sql.executeUpdate(
            "UPDATE inventar set s1 = SUBSTRING(suchfeld1, 1, 50), "
                + "s2 = SUBSTRING(suchfeld2, 1, 50), s3 = SUBSTRING(suchfeld3, 1, 50), "
                + "s4 = SUBSTRING(suchfeld4, 1, 50), s5 = SUBSTRING(suchfeld5, 1, 50), "
                + "s6 = SUBSTRING(suchfeld6, 1, 50)",
            null);
      } else {
        sql.executeUpdate(
            "UPDATE inventar set s1 = SUBSTR(suchfeld1, 1, 50), "
                + "s2 = SUBSTR(suchfeld2, 1, 50), s3 = SUBSTR(suchfeld3, 1, 50), "
                + "s4 = SUBSTR(suchfeld4, 1, 50), s5 = SUBSTR(suchfeld5, 1, 50), "
                + "s6 = SUBSTR(suchfeld6, 1, 50)",
            null);
      }
      // Informix is sent DROP without the COLUMN keyword, and all other types get DROP COLUMN. The
      // same choice repeats for each drop that follows.
      if(sql.getDataBaseType().equalsIgnoreCase("INFORMIX"))
        sql.executeUpdate("ALTER TABLE inventar DROP suchfeld1", null);
      else
        sql.executeUpdate("ALTER TABLE inventar DROP COLUMN suchfeld1", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      if(sql.getDataBaseType().equalsIgnoreCase("INFORMIX"))
        sql.executeUpdate("ALTER TABLE inventar DROP suchfeld2", null);
      else
        sql.executeUpdate("ALTER TABLE inventar DROP COLUMN suchfeld2", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      if(sql.getDataBaseType().equalsIgnoreCase("INFORMIX"))
        sql.executeUpdate("ALTER TABLE inventar DROP suchfeld3", null);
      else
        sql.executeUpdate("ALTER TABLE inventar DROP COLUMN suchfeld3", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      if(sql.getDataBaseType().equalsIgnoreCase("INFORMIX"))
        sql.executeUpdate("ALTER TABLE inventar DROP suchfeld4", null);
      else
        sql.executeUpdate("ALTER TABLE inventar DROP COLUMN suchfeld4", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      if(sql.getDataBaseType().equalsIgnoreCase("INFORMIX"))
        sql.executeUpdate("ALTER TABLE inventar DROP suchfeld5", null);
      else
        sql.executeUpdate("ALTER TABLE inventar DROP COLUMN suchfeld5", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      if(sql.getDataBaseType().equalsIgnoreCase("INFORMIX"))
        sql.executeUpdate("ALTER TABLE inventar DROP suchfeld6", null);
      else
        sql.executeUpdate("ALTER TABLE inventar DROP COLUMN suchfeld6", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      // suchfeld1 to suchfeld6 are added back here after being dropped. suchfeld7 to suchfeld12
      // are also added, but no value is copied into them, so they stay null.
      sql.executeUpdate("ALTER TABLE inventar ADD suchfeld1 varchar(50)", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      sql.executeUpdate("ALTER TABLE inventar ADD suchfeld2 varchar(50)", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      sql.executeUpdate("ALTER TABLE inventar ADD suchfeld3 varchar(50)", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      sql.executeUpdate("ALTER TABLE inventar ADD suchfeld4 varchar(50)", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      sql.executeUpdate("ALTER TABLE inventar ADD suchfeld5 varchar(50)", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      sql.executeUpdate("ALTER TABLE inventar ADD suchfeld6 varchar(50)", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      sql.executeUpdate("ALTER TABLE inventar ADD suchfeld7 varchar(50)", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      sql.executeUpdate("ALTER TABLE inventar ADD suchfeld8 varchar(50)", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      sql.executeUpdate("ALTER TABLE inventar ADD suchfeld9 varchar(50)", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      sql.executeUpdate("ALTER TABLE inventar ADD suchfeld10 varchar(50)", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      sql.executeUpdate("ALTER TABLE inventar ADD suchfeld11 varchar(50)", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      sql.executeUpdate("ALTER TABLE inventar ADD suchfeld12 varchar(50)", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      // Restores the truncated values saved in s1 to s6. This must run after all six suchfeld
      // columns exist again and before the s columns are dropped.
      sql.executeUpdate(
          "UPDATE inventar set suchfeld1 = s1, "
              + "suchfeld2 = s2, suchfeld3 = s3, "
              + "suchfeld4 = s4, suchfeld5 = s5, "
              + "suchfeld6 = s6",
          null);
      // The temporary columns are removed only after the copy back, using the same Informix/other
      // syntax split as above.
      if(sql.getDataBaseType().equalsIgnoreCase("INFORMIX"))
        sql.executeUpdate("ALTER TABLE inventar DROP s1", null);
      else
        sql.executeUpdate("ALTER TABLE inventar DROP COLUMN s1", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      if(sql.getDataBaseType().equalsIgnoreCase("INFORMIX"))
        sql.executeUpdate("ALTER TABLE inventar DROP s2", null);
      else
        sql.executeUpdate("ALTER TABLE inventar DROP COLUMN s2", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      if(sql.getDataBaseType().equalsIgnoreCase("INFORMIX"))
        sql.executeUpdate("ALTER TABLE inventar DROP s3", null);
      else
        sql.executeUpdate("ALTER TABLE inventar DROP COLUMN s3", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      if(sql.getDataBaseType().equalsIgnoreCase("INFORMIX"))
        sql.executeUpdate("ALTER TABLE inventar DROP s4", null);
      else
        sql.executeUpdate("ALTER TABLE inventar DROP COLUMN s4", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      if(sql.getDataBaseType().equalsIgnoreCase("INFORMIX"))
        sql.executeUpdate("ALTER TABLE inventar DROP s5", null);
      else
        sql.executeUpdate("ALTER TABLE inventar DROP COLUMN s5", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
      if(sql.getDataBaseType().equalsIgnoreCase("INFORMIX"))
        sql.executeUpdate("ALTER TABLE inventar DROP s6", null);
      else
        sql.executeUpdate("ALTER TABLE inventar DROP COLUMN s6", null);
      if(sql.getDataBaseType().equalsIgnoreCase("DB2"))
        sql.executeUpdate("CALL SYSPROC.ADMIN_CMD('REORG TABLE inventar')", null);
    } catch (Exception e) {
      // If any step throws, the error is logged and rethrown, and the table stays in whatever
      // state the last completed statement left it.
      B2Protocol.getInstance().error(e);
      throw e;
    }
  }
}
