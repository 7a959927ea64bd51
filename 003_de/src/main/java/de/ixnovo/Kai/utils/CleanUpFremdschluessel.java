/*
 * Finds rows in inventarfremd whose number has no matching row in inventar for one client
 * (mandant), logs each one and, in DELETE mode, deletes it. It reads the database settings from
 * Server.ini and creates the database class by reflection. It then loads every inventory number
 * into a sorted set and every foreign-key row into a sorted map, both trimmed. Finally it checks
 * each map key against the set, so the whole comparison happens in memory after two full reads.
 */
package de.ixnovo.Kai.utils;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class CleanUpFremdschluessel {

  /**
   * args[0] is the mode and args[1] the client; with fewer than two arguments this ends with
   * ArrayIndexOutOfBoundsException before any connection is made.
   */
  public static void main(String[] args) throws Exception {

    final String modus = args[0];
    final String mandant = args[1];

    // The relative path is resolved against the working directory, so the tool must be started
    // from a directory beside ini.
    B2Parameter.getInstance().load("../ini/Server.ini");
    B2Protocol.getInstance().severe("Verbindung zur Datenbank aufbauen...");
    AbstractSql sql = null;
    String dbClass = B2Parameter.getInstance().get("Kai_dbClass");
    String dbName = B2Parameter.getInstance().get("Kai_dbName");
    String dbUser = B2Parameter.getInstance().get("Kai_dbUser");
    String dbPassword = B2Parameter.getInstance().get("Kai_dbPassword");
    try {
      // Kai_dbClass is a simple class name inside de.ixnovo.halloServer, loaded by reflection
      // and created through its static four-argument getInstance.
      Class<?> cl = Class.forName("de.ixnovo.halloServer." + dbClass);
      Method m = cl.getMethod("getInstance", String.class, String.class, String.class, String.class);
      // getInstance is static, so the receiver is null; the second of its four String parameters
      // is passed as null.
      sql = (AbstractSql)m.invoke(null, dbName, null, dbUser, dbPassword);
    } catch (ClassNotFoundException cnfe) {
      throw new Exception("Datenbank-Klasse " + dbClass + " nicht gefunden.", cnfe);
    } catch (InvocationTargetException ite) {
      throw new Exception("Datenbank-Klasse " + dbClass + " kann nicht geladen werden.", ite);
    } catch (Exception e) {
      throw new Exception("Datenbank-Konfiguration fehlerhaft:\n" + e.toString(), e);
    }

    int totalInv = 0;
    ResultSet rsCount = sql.executeQuery("select count(*) from inventar where mandant=?", new Object[]{mandant});
    try {
      if (rsCount.next()) {
        totalInv = rsCount.getInt(1);
      }
    } finally {
      sql.close(rsCount);
    }
    B2Protocol.getInstance().severe("Anzahl Inventare: " + totalInv);

    // With zero inventory rows, inventarfremd is not examined at all, so nothing is reported or
    // deleted.
    if (totalInv > 0) {
      // A TreeSet gives logarithmic lookups in the check loop; duplicate numbers collapse into one
      // entry.
      Set<String> invNum = new TreeSet<>();
      ResultSet rsInv = sql.executeQuery("select nummer from inventar where mandant=?", new Object[]{mandant});
      try {
        while (rsInv.next()) {
          invNum.add(rsInv.getString(1).trim());
          // Progress is logged whenever the set size reaches a multiple of 10000, e.g. at 10000
          // and 20000.
          if (invNum.size() % 10000 == 0) {
            B2Protocol.getInstance().severe(invNum.size() + " Inventare gelesen.");
          }
        }
      } finally {
        sql.close(rsInv);
      }
      // Logs the final count, which the modulo check only reports when it happens to be a multiple
      // of 10000.
      B2Protocol.getInstance().severe(invNum.size() + " Inventare gelesen.");

      int totalFremd = 0;
      ResultSet rsCountFremd = sql.executeQuery("select count(*) from inventarfremd where mandant=?", new Object[]{mandant});
      try {
        if (rsCountFremd.next()) {
          totalFremd = rsCountFremd.getInt(1);
        }
      } finally {
        sql.close(rsCountFremd);
      }
      if (totalFremd > 0) {
        // Keyed by trimmed number; when several rows share a number, the value read last wins, but
        // the delete below still removes all of them.
        Map<String, String> invFremd = new TreeMap<>();
        ResultSet rsFremd = sql.executeQuery("select nummer, fremdschluessel from inventarfremd where mandant=?", new Object[]{mandant});
        try {
          while (rsFremd.next()) {
            invFremd.put(rsFremd.getString(1).trim(), rsFremd.getString(2).trim());
            if (invFremd.size() % 10000 == 0) {
              B2Protocol.getInstance().severe(invFremd.size() + " Fremdschlüssel gelesen.");
            }
          }
        } finally {
          sql.close(rsFremd);
        }
        B2Protocol.getInstance().severe(invFremd.size() + " Fremdschlüssel gelesen.");

        B2Protocol.getInstance().severe("");
        B2Protocol.getInstance().severe("");
        B2Protocol.getInstance().severe("");
        B2Protocol.getInstance().severe("");

        // The TreeMap yields the orphans in ascending string order of their numbers.
        for (Map.Entry<String, String> entry : invFremd.entrySet()) {
          if(!invNum.contains(entry.getKey())) {
            B2Protocol.getInstance().severe("Inventar " + entry.getKey() + " zu Fremdschlüssel " + entry.getValue() + " nicht vorhanden.");
            // Any mode other than DELETE, compared case-insensitively, only reports.
            if(modus.equalsIgnoreCase("DELETE")) {
              // executeUpdate returns the number of affected rows; 0 means no row matched this
              // client and trimmed number.
              if(sql.executeUpdate("delete from inventarfremd where mandant=? and nummer=?", new Object[]{mandant, entry.getKey()}) > 0) {
                B2Protocol.getInstance().severe("  => Datensatz gelöscht.");
              } else {
                B2Protocol.getInstance().severe("  => Datensatz konnte nicht gelöscht werden!!!");
              }
            }
          }
        }
      }
    }
    B2Protocol.getInstance().severe("ENDE.");
  }
}
