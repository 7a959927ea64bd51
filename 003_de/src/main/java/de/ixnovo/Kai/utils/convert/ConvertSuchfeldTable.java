/*
 * Copies the search fields suchfeld1 to suchfeld12 of each inventar row into the suchfelder table
 * under the same mandant and nummer. Rows are read in batches, with a limit of 1000 handed to the
 * select prefix and suffix helpers, ordered by mandant and nummer. Each batch starts just after
 * the last key copied, so the loop ends on the first empty batch. Rows whose nummer lies between
 * the two filled bounds are skipped. A duplicate key is logged and passed over; any other failure
 * is logged and rethrown.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ConvertSuchfeldTable {
  public static void execute(AbstractSql sql) throws Exception {
    try {
      // Key cursor for paging. It starts at a single space, so the first query returns rows whose
      // key sorts after (" ", " ").
      Object mandant = " ", nummer = " ";
      ResultSet rs;

      while (true) {
        // The mandant/nummer condition resumes strictly after the last copied key. For example,
        // after a batch ending at ("001", "X") the next batch starts with ("001", key > "X") or
        // any mandant > "001".
        rs =
            sql.executeQuery(
                "select "
                    + sql.getSelectPrefix(1000)
                    + " mandant, nummer, "
                    + "suchfeld1, suchfeld2, suchfeld3, suchfeld4, suchfeld5, suchfeld6, "
                    + "suchfeld7, suchfeld8, suchfeld9, suchfeld10, suchfeld11, suchfeld12 "
                    + "from inventar "
                    + "where not(nummer>=? and nummer<=?) and (mandant>? or (mandant=? and nummer>?))"
                    + sql.getSelectSuffix("mandant, nummer", 1000),
                new Object[] {B2Convert.fill("98", 30), B2Convert.fill("99", 30, '9'), mandant, mandant, nummer});
        try {
          // An empty batch means every matching row has been processed, and this is the only
          // normal exit from the loop.
          if (!rs.next()) break;
          do {
            // The key is updated for every row, including rows skipped as duplicates, so the next
            // query never reads the same row again.
            mandant = rs.getObject(1);
            nummer = rs.getObject(2);
            try {
              sql.executeUpdate(
                  "insert into suchfelder (mandant, nummer, "
                      + "suchfeld1, suchfeld2, suchfeld3, suchfeld4, suchfeld5, suchfeld6, "
                      + "suchfeld7, suchfeld8, suchfeld9, suchfeld10, suchfeld11, suchfeld12) "
                      + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                  new Object[] {
                    mandant,
                    nummer,
                    rs.getObject(3),
                    rs.getObject(4),
                    rs.getObject(5),
                    rs.getObject(6),
                    rs.getObject(7),
                    rs.getObject(8),
                    rs.getObject(9),
                    rs.getObject(10),
                    rs.getObject(11),
                    rs.getObject(12),
                    rs.getObject(13),
                    rs.getObject(14)
                  });
            } catch (SQLException ex) {
              // A key that is already in suchfelder is only logged, and the copy goes on. Any
              // other SQL error ends the whole run.
              if (sql.isDuplicateKey(ex)) {
                B2Protocol.protocol(0, "Inventarnummer nicht eindeutig: " + mandant + "/" + nummer);
              } else {
                throw ex;
              }
            }
          } while (rs.next());
        } finally {
          // Runs for each batch, even when an insert throws, before the next query is issued.
          sql.close(rs);
        }
      }

    } catch (Exception e) {
      // Logs the failure and rethrows it. Rows already inserted are not removed here.
      B2Protocol.getInstance().error(e);
      throw e;
    }
  }
}
