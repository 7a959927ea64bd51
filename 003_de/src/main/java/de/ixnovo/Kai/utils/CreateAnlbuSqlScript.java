/*
 * Builds a MySQL CREATE TABLE script from the field definitions (feld elements) of an application
 * and mode, and writes it to a file. Fields without a database field name are skipped. A
 * "table.column" name routes the column to that table, and an optional fourth argument restricts
 * the output to one table. Column lists and primary-key lists are collected per table in
 * first-seen order and then assembled into one statement per table.
 */
package de.ixnovo.Kai.utils;

import de.ixnovo.Kai.XML;
import de.ixnovo.halloServer.SqlTypeMapping;

import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;

public class CreateAnlbuSqlScript {

  /**
   * Returns the column type for one feld element. It uses the numeric dbfieldtype through the
   * MySql mapping table when present; otherwise it derives the type from definition/datatyp and
   * len.
   */
  private static StringBuilder getDTD(Element element) throws Exception {
    StringBuilder sb = new StringBuilder();
    Element definition = element.getChild("definition");

    String dbft = element.getChildTextTrim("dbfieldtype");
    // A missing dbfieldtype is treated as -1, which selects the derivation from datatyp.
    if (dbft == null) {
      dbft = "-1";
    }
    int dbFieldType = Integer.valueOf(dbft);
    if (dbFieldType == -1) {
      // Berechnung aus <datatyp>
      String b2type = definition.getChildTextTrim("datatyp");
      String len = definition.getChildTextTrim("len");
      if (b2type.equalsIgnoreCase("text") || b2type.equalsIgnoreCase("schlüssel")) {
        // Example: len 8 gives char(8), while len 9 gives varchar(9).
        if (Integer.valueOf(len) <= 8) {
          sb.append("char(");
        } else {
          sb.append("varchar(");
        }
        sb.append(len).append(")");
      } else if (b2type.equalsIgnoreCase("zahlen")) {
        // A missing scale counts as 0; len 10 with scale 2 gives decimal(10,2), and scale 0 gives
        // int regardless of len.
        int scale = definition.getChildTextTrim("scale") == null ? 0 : Integer.valueOf(definition.getChildTextTrim("scale"));
        if (scale == 0)
          sb.append("int");
        else
          sb.append("decimal(").append(len).append(",").append(scale).append(")");
      } else if (b2type.equalsIgnoreCase("datum")) {
        // The column width is the character length of the date format text, e.g. a 10-character
        // format gives char(10).
        sb.append("char(").append(definition.getChildTextTrim("dateformat").length()).append(")");
      } else if (b2type.equalsIgnoreCase("schalter")) {
        sb.append("boolean");
      } else {
        throw new Exception("Unbekannter Datentyp: " + b2type);
      }
    } else {
      // Umrechnung über Tabelle
      sb.append(SqlTypeMapping.get("MySql").get(dbFieldType));
    }
    return sb;
  }

  public static void main(String[] args) throws Exception {

    final String applid = args[0].trim();
    final String applmode = args[1].trim();
    final String filename = args[2].trim();
    // The optional fourth argument is the table name used for unqualified fields and the filter
    // for qualified ones.
    final String defaultTablename = args.length > 3 ? args[3].trim() : null;

    List<?> elementList = XML.getResultList(applid, applmode, "//feld");

    Map<String, StringBuilder> primaryKeys = new LinkedHashMap<>();
    Map<String, StringBuilder> tables = new LinkedHashMap<>();

    for (int j = 0; j < elementList.size(); j++) {
      String tablename = defaultTablename;
      Element element = (Element) elementList.get(j);

      String dbfieldname = element.getChildTextTrim("dbfieldname");
      if (dbfieldname == null || dbfieldname.trim().isEmpty()) {
        // Ein Feld ohne Datenbankfeldname existiert nicht für die Datenbank
        continue;
      }

      // Limit -1 keeps empty parts. Only exactly two parts count as table plus column; any other
      // count leaves the whole name as the column under the default table.
      String ss[] = dbfieldname.split("\\.", -1);
      if (ss.length == 2) {
        // der Tabellenname ist mit angegeben
        if (tablename != null && !ss[0].equalsIgnoreCase(tablename)) {
          // nicht die gesuchte Tabelle
          continue;
        }
        tablename = ss[0];
        dbfieldname = ss[1];
      }

      // LinkedHashMap preserves the order in which tables and columns first appear; with no
      // default and no prefix, the key is null.
      StringBuilder sb = tables.get(tablename);
      if (sb == null) {
        tables.put(tablename, sb = new StringBuilder());
      }
      // Every column ends with a comma, so the list always has one trailing comma to remove later.
      sb.append(dbfieldname).append(" ").append(getDTD(element)).append(",");

      String s = element.getAttributeValue("isPKey");
      // Only the attribute value "X" marks a primary-key column.
      boolean isPKey = s != null && s.equals("X");
      if (isPKey) {
        StringBuilder sbPKey = primaryKeys.get(tablename);
        if (sbPKey == null) {
          primaryKeys.put(tablename, sbPKey = new StringBuilder());
        }
        sbPKey.append(dbfieldname).append(",");
      }
    }

    try (FileOutputStream fos = new FileOutputStream(filename)) {
      for (Map.Entry<String, StringBuilder> entry : tables.entrySet()) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(entry.getKey()).append(" (");
        sb.append(entry.getValue());
        StringBuilder sbPKeys = primaryKeys.get(entry.getKey());
        if (sbPKeys != null && sbPKeys.length() > 0) {
          sb.append("PRIMARY KEY (").append(sbPKeys);
          // Removes the last key's trailing comma; e.g. "a,b," becomes "a,b" before ")," is
          // appended.
          sb.deleteCharAt(sb.length() - 1);
          sb.append("),");
        }
        // Removes the one trailing comma left by either the last column or the PRIMARY KEY clause.
        sb.deleteCharAt(sb.length() - 1);
        sb.append(");\n");
        // Square brackets in names become MySQL backticks; getBytes uses the platform default
        // charset.
        fos.write(sb.toString().replaceAll("\\[", "`").replaceAll("\\]", "`").getBytes());
      }
    }
  }
}
