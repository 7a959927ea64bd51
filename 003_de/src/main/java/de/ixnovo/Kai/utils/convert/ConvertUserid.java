/*
 * Converts an existing database in place so that user ids are held as varchar(50) and user rows
 * are keyed per mandant. Each of seven tables is rebuilt the same way: a _tmp table is created
 * with the target definition, rows are copied into it, the original is dropped and recreated with
 * that same definition, it is refilled from the _tmp table, and the _tmp table is dropped. The
 * user and permission steps also delete rows, so that afterwards each remaining permission has a
 * benutzer row with the same mandant and userid. The SQL text is chosen by the string from
 * getDataBaseType(): Oracle gets character-length column sizes and userid values padded by RPAD to
 * 50 characters. A failing statement is logged and rethrown, which ends the run.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

/**
 * Holds no fields; all work is done by static methods on the AbstractSql the caller passes in, so
 * the caller supplies and owns the connection wrapper.
 */
public class ConvertUserid {
  /**
   * Runs the seven table conversions in a fixed order; the first exception stops the sequence, so
   * later tables are not touched, and steps that already ran are not undone by this code.
   */
  public static void execute(AbstractSql _sql) throws Exception {
    // Must run before changePermissions, because it gives benutzer the (mandant, userid) rows that
    // the orphan delete in changePermissions compares against.
    changeBenutzer(_sql);
    // Runs after the user rebuild so that permissions whose mandant lost its user row are removed;
    // for example, permissions ('   ', bob) and ('001', bob) leave benutzer with only the
    // blank-mandant row for bob, and the ('001', bob) permission is then deleted.
    changePermissions(_sql);
    // The remaining five steps each read and rewrite only their own table, so their order among
    // each other does not change the result.
    changeStapel(_sql);
    changeLayoutdef(_sql);
    changeHistorie(_sql);
    changeZaehlliste(_sql);
    changeErgebnisliste(_sql);
  }

  /**
   * Rebuilds benutzer with a new mandant column in its key, taking the mandant values from
   * permissions. Before the rebuild it deletes permission rows whose userid is a single space,
   * then every user without any permission row. After the rebuild, for each userid that has a row
   * under the blank mandant of three spaces, its rows under all other mandants are deleted. That
   * last delete uses EXISTS on Derby and Oracle, a JOIN delete on MySql and MariaDB, and a FULL
   * JOIN delete on other types.
   */
  private static void changeBenutzer(AbstractSql _sql) throws Exception {
    // Example of the blank-mandant cleanup at the end: rows ('   ', bob) and ('001', bob) leave
    // only ('   ', bob), while ('001', anna) and ('002', anna) both stay because anna has no
    // blank-mandant row.
    try {
      // Runs before the no-permission delete, so a user row with userid ' ' whose only permissions
      // are these rows counts as having none and is removed next; the LEFT JOIN variant of that
      // delete spots a missing permission by p.mandant being NULL.
      _sql.executeUpdate("DELETE from permissions WHERE userid=' '", null);
      //safety: remove all users without any permission
      if(_sql.getDataBaseType().equals("Derby") || _sql.getDataBaseType().equals("Oracle"))
        _sql.executeUpdate("DELETE FROM benutzer b WHERE NOT EXISTS (SELECT 1 FROM permissions p WHERE b.userid=p.userid)", null);
      else
        _sql.executeUpdate("DELETE b FROM benutzer b LEFT JOIN permissions p ON b.userid=p.userid WHERE p.mandant IS NULL", null);

      // Oracle branch: sizes carry the CHAR qualifier, so lengths count characters rather than
      // bytes, and userid is passed through RPAD; the other branch uses the same statements
      // without both.
      if(_sql.getDataBaseType().equals("Oracle")) {
        // The new key is (mandant, userid), so one userid can hold one row per mandant;
        // permissionparent is created here, but none of the inserts below fill it, so it stays
        // NULL.
        _sql.executeUpdate("CREATE TABLE benutzer_tmp (mandant char(3 CHAR), userid varchar(50 CHAR), passwd varchar(20 CHAR), pwddate char(8 CHAR), faultylogin int, lastlogin char(18 CHAR), lastloginok int, name varchar(100 CHAR), email varchar(100 CHAR), permissionparent varchar(50 CHAR), PRIMARY KEY (mandant, userid))", null);
        // The LEFT JOIN yields one row per permission, and DISTINCT folds rows that differ only in
        // buckr: permissions ('001', anna, A1), ('001', anna, A2) and ('002', anna, A1) produce
        // ('001', anna) and ('002', anna). RPAD(userid, 50) pads with trailing spaces to exactly
        // 50 characters and cuts longer values to 50, so 'anna' is stored with 46 spaces after it.
        // If two joined rows share mandant and userid but differ in another column, DISTINCT keeps
        // both and the primary key rejects the insert.
        _sql.executeUpdate("INSERT INTO benutzer_tmp (mandant, userid, passwd, pwddate, faultylogin, lastlogin, lastloginok, name, email) SELECT DISTINCT p.mandant, RPAD(b.userid,50), b.passwd, b.pwddate, b.faultylogin, b.lastlogin, b.lastloginok, b.name, b.email FROM benutzer b LEFT JOIN permissions p ON b.userid=p.userid", null);
        // The original must be dropped before it can be recreated under the same name; from here
        // until the copy back, the rows exist only in benutzer_tmp.
        _sql.executeUpdate("DROP TABLE benutzer", null);
        // Same definition as benutzer_tmp, so the copy back needs no conversion.
        _sql.executeUpdate("CREATE TABLE benutzer (mandant char(3 CHAR), userid varchar(50 CHAR), passwd varchar(20 CHAR), pwddate char(8 CHAR), faultylogin int, lastlogin char(18 CHAR), lastloginok int, name varchar(100 CHAR), email varchar(100 CHAR), permissionparent varchar(50 CHAR), PRIMARY KEY (mandant, userid))", null);
        // The nine columns are listed by name, so permissionparent is again left NULL.
        _sql.executeUpdate("INSERT INTO benutzer (mandant, userid, passwd, pwddate, faultylogin, lastlogin, lastloginok, name, email) SELECT mandant, userid, passwd, pwddate, faultylogin, lastlogin, lastloginok, name, email FROM benutzer_tmp", null);
        // CREATE TABLE benutzer_tmp at the start fails if that table still exists, so this drop is
        // what allows the staging table to be created again.
        _sql.executeUpdate("DROP TABLE benutzer_tmp", null);
      }
      else {
        // Non-Oracle branch: plain character sizes and no padding; columns and key match the
        // Oracle branch.
        _sql.executeUpdate("CREATE TABLE benutzer_tmp (mandant char(3), userid varchar(50), passwd varchar(20), pwddate char(8), faultylogin int, lastlogin char(18), lastloginok int, name varchar(100), email varchar(100), permissionparent varchar(50), PRIMARY KEY (mandant, userid))", null);
        // Same mandant expansion and DISTINCT folding as on Oracle, but userid is copied
        // unchanged, so no trailing spaces are added.
        _sql.executeUpdate("INSERT INTO benutzer_tmp (mandant, userid, passwd, pwddate, faultylogin, lastlogin, lastloginok, name, email) SELECT DISTINCT p.mandant, b.userid, b.passwd, b.pwddate, b.faultylogin, b.lastlogin, b.lastloginok, b.name, b.email FROM benutzer b LEFT JOIN permissions p ON b.userid=p.userid", null);
        _sql.executeUpdate("DROP TABLE benutzer", null);
        _sql.executeUpdate("CREATE TABLE benutzer (mandant char(3), userid varchar(50), passwd varchar(20), pwddate char(8), faultylogin int, lastlogin char(18), lastloginok int, name varchar(100), email varchar(100), permissionparent varchar(50), PRIMARY KEY (mandant, userid))", null);
        _sql.executeUpdate("INSERT INTO benutzer (mandant, userid, passwd, pwddate, faultylogin, lastlogin, lastloginok, name, email) SELECT mandant, userid, passwd, pwddate, faultylogin, lastlogin, lastloginok, name, email FROM benutzer_tmp", null);
        _sql.executeUpdate("DROP TABLE benutzer_tmp", null);
      }

      //remove further entries of users that also exist for the blank mandant
      if(_sql.getDataBaseType().equals("Derby") || _sql.getDataBaseType().equals("Oracle"))
        _sql.executeUpdate("DELETE from benutzer b2 WHERE EXISTS (SELECT 1 FROM benutzer b1 WHERE b1.userid=b2.userid AND b1.mandant='   ') AND b2.mandant<>'   '", null);
      else if(_sql.getDataBaseType().equals("MySql") || _sql.getDataBaseType().equals("MariaDB"))
        _sql.executeUpdate("DELETE b2 FROM benutzer b1 JOIN benutzer b2 ON b1.userid=b2.userid WHERE b1.mandant='   ' and b2.mandant<>'   '", null);
      else
        _sql.executeUpdate("DELETE b2 FROM benutzer b1 FULL JOIN benutzer b2 ON b1.userid=b2.userid WHERE b1.mandant='   ' and b2.mandant<>'   '", null);
    }
    catch(Exception e) {
      // Logs at level 0 with the method name in brackets and the database message, then rethrows
      // the same exception, so execute stops before changePermissions.
      B2Protocol.protocol(0, "Fehler bei der Datenbank-Konvertierung [ConvertUserid - changeBenutzer]: " + e.getMessage());
      throw e;
    }
  }

  /**
   * Rebuilds permissions with userid as varchar(50), keeping the key (mandant, userid, buckr),
   * then deletes every permission whose (mandant, userid) pair has no row in benutzer. No rows are
   * filtered during the copy itself.
   */
  private static void changePermissions(AbstractSql _sql) throws Exception {
    // The orphan delete comes after the rebuild, so on Oracle both benutzer and permissions
    // already hold RPAD-padded userids and compare equal; it uses NOT EXISTS on Derby and Oracle
    // and a LEFT JOIN with b.mandant IS NULL elsewhere.
    try {
      // Oracle branch with CHAR-sized columns; userid is padded in the same way as in benutzer.
      if(_sql.getDataBaseType().equals("Oracle")) {
        _sql.executeUpdate("CREATE TABLE permissions_tmp (mandant char(3 CHAR), userid varchar(50 CHAR), buckr char(4 CHAR), p_online int, p_offline int, p_anl int, p_config int, p_admin int, oe01 char(10 CHAR), oe02 char(10 CHAR), oe03 char(10 CHAR), oe04 char(10 CHAR), oe05 char(10 CHAR), oe06 char(10 CHAR), oe07 char(10 CHAR), oe08 char(10 CHAR), oe09 char(10 CHAR), oe10 char(10 CHAR), be01 char(4 CHAR), be02 char(4 CHAR), be03 char(4 CHAR), be04 char(4 CHAR), be05 char(4 CHAR), be06 char(4 CHAR), be07 char(4 CHAR), be08 char(4 CHAR), be09 char(4 CHAR), be10 char(4 CHAR), PRIMARY KEY (mandant, userid, buckr))", null);
        // Listing the columns by name makes this copy independent of the column order in the old
        // permissions table.
        _sql.executeUpdate("INSERT INTO permissions_tmp (mandant, userid, buckr, p_online, p_offline, p_anl, p_config, p_admin, oe01, oe02, oe03, oe04, oe05, oe06, oe07, oe08, oe09, oe10, be01, be02, be03, be04, be05, be06, be07, be08, be09, be10) SELECT mandant, RPAD(userid,50), buckr, p_online, p_offline, p_anl, p_config, p_admin, oe01, oe02, oe03, oe04, oe05, oe06, oe07, oe08, oe09, oe10, be01, be02, be03, be04, be05, be06, be07, be08, be09, be10 FROM permissions", null);
        _sql.executeUpdate("DROP TABLE permissions", null);
        _sql.executeUpdate("CREATE TABLE permissions (mandant char(3 CHAR), userid varchar(50 CHAR), buckr char(4 CHAR), p_online int, p_offline int, p_anl int, p_config int, p_admin int, oe01 char(10 CHAR), oe02 char(10 CHAR), oe03 char(10 CHAR), oe04 char(10 CHAR), oe05 char(10 CHAR), oe06 char(10 CHAR), oe07 char(10 CHAR), oe08 char(10 CHAR), oe09 char(10 CHAR), oe10 char(10 CHAR), be01 char(4 CHAR), be02 char(4 CHAR), be03 char(4 CHAR), be04 char(4 CHAR), be05 char(4 CHAR), be06 char(4 CHAR), be07 char(4 CHAR), be08 char(4 CHAR), be09 char(4 CHAR), be10 char(4 CHAR), PRIMARY KEY (mandant, userid, buckr))", null);
        // SELECT * maps columns by position, which works because permissions_tmp was created with
        // the identical column list in the same order.
        _sql.executeUpdate("INSERT INTO permissions select * FROM permissions_tmp", null);
        _sql.executeUpdate("DROP TABLE permissions_tmp", null);
      }
      else {
        // Non-Oracle branch: same columns and key, with userid copied without padding.
        _sql.executeUpdate("CREATE TABLE permissions_tmp (mandant char(3), userid varchar(50), buckr char(4), p_online int, p_offline int, p_anl int, p_config int, p_admin int, oe01 char(10), oe02 char(10), oe03 char(10), oe04 char(10), oe05 char(10), oe06 char(10), oe07 char(10), oe08 char(10), oe09 char(10), oe10 char(10), be01 char(4), be02 char(4), be03 char(4), be04 char(4), be05 char(4), be06 char(4), be07 char(4), be08 char(4), be09 char(4), be10 char(4), PRIMARY KEY (mandant, userid, buckr))", null);
        _sql.executeUpdate("INSERT INTO permissions_tmp (mandant, userid, buckr, p_online, p_offline, p_anl, p_config, p_admin, oe01, oe02, oe03, oe04, oe05, oe06, oe07, oe08, oe09, oe10, be01, be02, be03, be04, be05, be06, be07, be08, be09, be10) SELECT mandant, userid, buckr, p_online, p_offline, p_anl, p_config, p_admin, oe01, oe02, oe03, oe04, oe05, oe06, oe07, oe08, oe09, oe10, be01, be02, be03, be04, be05, be06, be07, be08, be09, be10 FROM permissions", null);
        _sql.executeUpdate("DROP TABLE permissions", null);
        _sql.executeUpdate("CREATE TABLE permissions (mandant char(3), userid varchar(50), buckr char(4), p_online int, p_offline int, p_anl int, p_config int, p_admin int, oe01 char(10), oe02 char(10), oe03 char(10), oe04 char(10), oe05 char(10), oe06 char(10), oe07 char(10), oe08 char(10), oe09 char(10), oe10 char(10), be01 char(4), be02 char(4), be03 char(4), be04 char(4), be05 char(4), be06 char(4), be07 char(4), be08 char(4), be09 char(4), be10 char(4), PRIMARY KEY (mandant, userid, buckr))", null);
        // Positional copy again; a column added to only one of the two CREATE statements would
        // shift values or make this insert fail.
        _sql.executeUpdate("INSERT INTO permissions select * FROM permissions_tmp", null);
        _sql.executeUpdate("DROP TABLE permissions_tmp", null);
      }

      //delete permissions without a matching user
      if(_sql.getDataBaseType().equals("Derby") || _sql.getDataBaseType().equals("Oracle"))
        _sql.executeUpdate("DELETE from permissions p WHERE NOT EXISTS (SELECT 1 FROM benutzer b WHERE b.mandant=p.mandant AND b.userid=p.userid)", null);
      else
        _sql.executeUpdate("DELETE p FROM permissions p LEFT JOIN benutzer b ON b.mandant=p.mandant and b.userid=p.userid where b.mandant is null", null);
    }
    catch(Exception e) {
      // Same log-and-rethrow as the other steps; stapel and the tables after it are not converted
      // when this fails.
      B2Protocol.protocol(0, "Fehler bei der Datenbank-Konvertierung [ConvertUserid - changePermissions]: " + e.getMessage());
      throw e;
    }
  }

  /**
   * Rebuilds stapel with userid as varchar(50) inside the five-column key; no rows are filtered,
   * so every old row is carried over, and only Oracle changes the userid content.
   */
  private static void changeStapel(AbstractSql _sql) throws Exception {
    try {
      if(_sql.getDataBaseType().equals("Oracle")) {
        _sql.executeUpdate("CREATE TABLE stapel_tmp (mandant char(3 CHAR), haushalt char(4 CHAR), userid varchar(50 CHAR), modus char(1 CHAR), nummer char(30 CHAR), PRIMARY KEY (mandant,haushalt,userid,modus,nummer))", null);
        // Padding userid to 50 characters keeps stapel in the same padded form as benutzer and
        // permissions on Oracle.
        _sql.executeUpdate("INSERT INTO stapel_tmp (mandant, haushalt, userid, modus, nummer) SELECT mandant, haushalt, RPAD(userid,50), modus, nummer FROM stapel", null);
        _sql.executeUpdate("DROP TABLE stapel", null);
        _sql.executeUpdate("CREATE TABLE stapel (mandant char(3 CHAR), haushalt char(4 CHAR), userid varchar(50 CHAR), modus char(1 CHAR), nummer char(30 CHAR), PRIMARY KEY (mandant,haushalt,userid,modus,nummer))", null);
        // Positional copy, valid because stapel_tmp and stapel are created with the same column
        // order.
        _sql.executeUpdate("INSERT INTO stapel SELECT * FROM stapel_tmp", null);
        _sql.executeUpdate("DROP TABLE stapel_tmp", null);
      }
      else {
        // Non-Oracle branch: same definition with plain sizes and userid copied unchanged.
        _sql.executeUpdate("CREATE TABLE stapel_tmp (mandant char(3), haushalt char(4), userid varchar(50), modus char(1), nummer char(30), PRIMARY KEY (mandant,haushalt,userid,modus,nummer))", null);
        _sql.executeUpdate("INSERT INTO stapel_tmp (mandant, haushalt, userid, modus, nummer) SELECT mandant, haushalt, userid, modus, nummer FROM stapel", null);
        _sql.executeUpdate("DROP TABLE stapel", null);
        _sql.executeUpdate("CREATE TABLE stapel (mandant char(3), haushalt char(4), userid varchar(50), modus char(1), nummer char(30), PRIMARY KEY (mandant,haushalt,userid,modus,nummer))", null);
        _sql.executeUpdate("INSERT INTO stapel SELECT * FROM stapel_tmp", null);
        _sql.executeUpdate("DROP TABLE stapel_tmp", null);
      }
    }
    catch(Exception e) {
      // Logs and rethrows; layoutdef, historie, zaehlliste and ergebnisliste are then not
      // converted by this run.
      B2Protocol.protocol(0, "Fehler bei der Datenbank-Konvertierung [ConvertUserid - changeStapel]: " + e.getMessage());
      throw e;
    }
  }

  /**
   * Rebuilds layoutdef the same way; userid is part of the key (mandant, haushalt, userid,
   * layout), so layout rows are keyed per userid, and all rows are kept.
   */
  private static void changeLayoutdef(AbstractSql _sql) throws Exception {
    try {
      if(_sql.getDataBaseType().equals("Oracle")) {
        _sql.executeUpdate("CREATE TABLE layoutdef_tmp (mandant char(3 CHAR), haushalt char(4 CHAR), userid varchar(50 CHAR), layout char(8 CHAR), name varchar(50 CHAR), pagebreaklevel int, level0 varchar(50 CHAR), level1 varchar(50 CHAR), level2 varchar(50 CHAR), level3 varchar(50 CHAR), level4 varchar(50 CHAR), level5 varchar(50 CHAR), level6 varchar(50 CHAR), level7 varchar(50 CHAR), freeitems varchar(255 CHAR), freeitems2 varchar(255 CHAR), freeitems3 varchar(255 CHAR), hisfelder1 varchar(255 CHAR), hisfelder2 varchar(255 CHAR), hisfelder3 varchar(255 CHAR), PRIMARY KEY (mandant, haushalt, userid, layout))", null);
        // Only userid goes through RPAD; the name, level, freeitems and hisfelder columns are
        // copied unchanged.
        _sql.executeUpdate("INSERT INTO layoutdef_tmp (mandant, haushalt, userid, layout, name, pagebreaklevel, level0, level1, level2, level3, level4, level5, level6, level7, freeitems, freeitems2, freeitems3, hisfelder1, hisfelder2, hisfelder3) SELECT mandant, haushalt, RPAD(userid,50), layout, name, pagebreaklevel, level0, level1, level2, level3, level4, level5, level6, level7, freeitems, freeitems2, freeitems3, hisfelder1, hisfelder2, hisfelder3 FROM layoutdef", null);
        _sql.executeUpdate("DROP TABLE layoutdef", null);
        _sql.executeUpdate("CREATE TABLE layoutdef (mandant char(3 CHAR), haushalt char(4 CHAR), userid varchar(50 CHAR), layout char(8 CHAR), name varchar(50 CHAR), pagebreaklevel int, level0 varchar(50 CHAR), level1 varchar(50 CHAR), level2 varchar(50 CHAR), level3 varchar(50 CHAR), level4 varchar(50 CHAR), level5 varchar(50 CHAR), level6 varchar(50 CHAR), level7 varchar(50 CHAR), freeitems varchar(255 CHAR), freeitems2 varchar(255 CHAR), freeitems3 varchar(255 CHAR), hisfelder1 varchar(255 CHAR), hisfelder2 varchar(255 CHAR), hisfelder3 varchar(255 CHAR), PRIMARY KEY (mandant, haushalt, userid, layout))", null);
        // Positional copy from a table created with the identical column list.
        _sql.executeUpdate("INSERT INTO layoutdef SELECT * FROM layoutdef_tmp", null);
        _sql.executeUpdate("DROP TABLE layoutdef_tmp", null);
      }
      else {
        // Non-Oracle branch: same columns and key, no padding.
        _sql.executeUpdate("CREATE TABLE layoutdef_tmp (mandant char(3), haushalt char(4), userid varchar(50), layout char(8), name varchar(50), pagebreaklevel int, level0 varchar(50), level1 varchar(50), level2 varchar(50), level3 varchar(50), level4 varchar(50), level5 varchar(50), level6 varchar(50), level7 varchar(50), freeitems varchar(255), freeitems2 varchar(255), freeitems3 varchar(255), hisfelder1 varchar(255), hisfelder2 varchar(255), hisfelder3 varchar(255), PRIMARY KEY (mandant, haushalt, userid, layout))", null);
        _sql.executeUpdate("INSERT INTO layoutdef_tmp (mandant, haushalt, userid, layout, name, pagebreaklevel, level0, level1, level2, level3, level4, level5, level6, level7, freeitems, freeitems2, freeitems3, hisfelder1, hisfelder2, hisfelder3) SELECT mandant, haushalt, userid, layout, name, pagebreaklevel, level0, level1, level2, level3, level4, level5, level6, level7, freeitems, freeitems2, freeitems3, hisfelder1, hisfelder2, hisfelder3 FROM layoutdef", null);
        _sql.executeUpdate("DROP TABLE layoutdef", null);
        _sql.executeUpdate("CREATE TABLE layoutdef (mandant char(3), haushalt char(4), userid varchar(50), layout char(8), name varchar(50), pagebreaklevel int, level0 varchar(50), level1 varchar(50), level2 varchar(50), level3 varchar(50), level4 varchar(50), level5 varchar(50), level6 varchar(50), level7 varchar(50), freeitems varchar(255), freeitems2 varchar(255), freeitems3 varchar(255), hisfelder1 varchar(255), hisfelder2 varchar(255), hisfelder3 varchar(255), PRIMARY KEY (mandant, haushalt, userid, layout))", null);
        _sql.executeUpdate("INSERT INTO layoutdef SELECT * FROM layoutdef_tmp", null);
        _sql.executeUpdate("DROP TABLE layoutdef_tmp", null);
      }
    }
    catch(Exception e) {
      // Logs and rethrows; historie and the two list tables are then left as they were.
      B2Protocol.protocol(0, "Fehler bei der Datenbank-Konvertierung [ConvertUserid - changeLayoutdef]: " + e.getMessage());
      throw e;
    }
  }

  /**
   * Rebuilds historie; here userid is an ordinary column outside the key (mandant, haushalt,
   * nummer, zeitstempel), so padding or copying it cannot create duplicate keys.
   */
  private static void changeHistorie(AbstractSql _sql) throws Exception {
    try {
      if(_sql.getDataBaseType().equals("Oracle")) {
        _sql.executeUpdate("CREATE TABLE historie_tmp (mandant char(3 CHAR), haushalt char(4 CHAR), nummer char(30 CHAR), zeitstempel char(18 CHAR), userid varchar(50 CHAR), text1 varchar(50 CHAR), text2 varchar(50 CHAR), PRIMARY KEY  (mandant,haushalt,nummer,zeitstempel))", null);
        // On Oracle userid is padded to 50 characters like in the other converted tables; the
        // other columns are copied as they are.
        _sql.executeUpdate("INSERT INTO historie_tmp (mandant, haushalt, nummer, zeitstempel, userid, text1, text2) SELECT mandant, haushalt, nummer, zeitstempel, RPAD(userid,50), text1, text2 FROM historie", null);
        _sql.executeUpdate("DROP TABLE historie", null);
        _sql.executeUpdate("CREATE TABLE historie (mandant char(3 CHAR), haushalt char(4 CHAR), nummer char(30 CHAR), zeitstempel char(18 CHAR), userid varchar(50 CHAR), text1 varchar(50 CHAR), text2 varchar(50 CHAR), PRIMARY KEY  (mandant,haushalt,nummer,zeitstempel))", null);
        // Positional copy, relying on historie_tmp and historie having the same column order.
        _sql.executeUpdate("INSERT INTO historie SELECT * FROM historie_tmp", null);
        _sql.executeUpdate("DROP TABLE historie_tmp", null);
      }
      else {
        // Non-Oracle branch: same definition without CHAR sizes or padding.
        _sql.executeUpdate("CREATE TABLE historie_tmp (mandant char(3), haushalt char(4), nummer char(30), zeitstempel char(18), userid varchar(50), text1 varchar(50), text2 varchar(50), PRIMARY KEY  (mandant,haushalt,nummer,zeitstempel))", null);
        _sql.executeUpdate("INSERT INTO historie_tmp (mandant, haushalt, nummer, zeitstempel, userid, text1, text2) SELECT mandant, haushalt, nummer, zeitstempel, userid, text1, text2 FROM historie", null);
        _sql.executeUpdate("DROP TABLE historie", null);
        _sql.executeUpdate("CREATE TABLE historie (mandant char(3), haushalt char(4), nummer char(30), zeitstempel char(18), userid varchar(50), text1 varchar(50), text2 varchar(50), PRIMARY KEY  (mandant,haushalt,nummer,zeitstempel))", null);
        _sql.executeUpdate("INSERT INTO historie SELECT * FROM historie_tmp", null);
        _sql.executeUpdate("DROP TABLE historie_tmp", null);
      }
    }
    catch(Exception e) {
      // Logs and rethrows; zaehlliste and ergebnisliste are then not converted.
      B2Protocol.protocol(0, "Fehler bei der Datenbank-Konvertierung [ConvertUserid - changeHistorie]: " + e.getMessage());
      throw e;
    }
  }

  /**
   * Rebuilds zaehlliste in three variants that differ only in the type of sollmenge and istmenge:
   * number(10,2) on Oracle, decimal(10,2) on MSSql and double on every other type. userid is
   * outside the key, so only the Oracle branch changes its content.
   */
  private static void changeZaehlliste(AbstractSql _sql) throws Exception {
    try {
      if(_sql.getDataBaseType().equals("Oracle")) {
        // number(10,2) holds at most eight integer digits and two decimal places; extra decimals
        // are rounded, so 3.456 becomes 3.46, and values of 100000000 or more are rejected.
        _sql.executeUpdate("CREATE TABLE zaehlliste_tmp (mandant char(3 CHAR), haushalt char(4 CHAR), abinummer char(10 CHAR), gangnr char(3 CHAR), nummer char(30 CHAR), fremdschluessel varchar(50 CHAR), bezeichnung varchar(50 CHAR), sollgebaeude char(10 CHAR), istgebaeude char(10 CHAR), solletage char(4 CHAR), istetage char(4 CHAR), sollraum char(6 CHAR), istraum char(6 CHAR), sollmenge number(10,2), istmenge number(10,2), einheit char(3 CHAR), userid varchar(50 CHAR), zeitstempel char(18 CHAR), bemerkung1 varchar(50 CHAR), bemerkung2 varchar(100 CHAR), neu char(1 CHAR), PRIMARY KEY (mandant, haushalt, abinummer, gangnr, nummer))", null);
        // RPAD(userid, 50) pads the user id like in the other Oracle branches; every other column
        // is copied as it is.
        _sql.executeUpdate("INSERT INTO zaehlliste_tmp (mandant, haushalt, abinummer, gangnr, nummer, fremdschluessel, bezeichnung, sollgebaeude, istgebaeude, solletage, istetage, sollraum, istraum, sollmenge, istmenge, einheit, userid, zeitstempel, bemerkung1, bemerkung2, neu) SELECT mandant, haushalt, abinummer, gangnr, nummer, fremdschluessel, bezeichnung, sollgebaeude, istgebaeude, solletage, istetage, sollraum, istraum, sollmenge, istmenge, einheit, RPAD(userid, 50), zeitstempel, bemerkung1, bemerkung2, neu FROM zaehlliste", null);
        _sql.executeUpdate("DROP TABLE zaehlliste", null);
        _sql.executeUpdate("CREATE TABLE zaehlliste (mandant char(3 CHAR), haushalt char(4 CHAR), abinummer char(10 CHAR), gangnr char(3 CHAR), nummer char(30 CHAR), fremdschluessel varchar(50 CHAR), bezeichnung varchar(50 CHAR), sollgebaeude char(10 CHAR), istgebaeude char(10 CHAR), solletage char(4 CHAR), istetage char(4 CHAR), sollraum char(6 CHAR), istraum char(6 CHAR), sollmenge number(10,2), istmenge number(10,2), einheit char(3 CHAR), userid varchar(50 CHAR), zeitstempel char(18 CHAR), bemerkung1 varchar(50 CHAR), bemerkung2 varchar(100 CHAR), neu char(1 CHAR), PRIMARY KEY (mandant, haushalt, abinummer, gangnr, nummer))", null);
        // Positional copy between two tables created with the same column list.
        _sql.executeUpdate("INSERT INTO zaehlliste SELECT * FROM zaehlliste_tmp", null);
        _sql.executeUpdate("DROP TABLE zaehlliste_tmp", null);
      }
      else if(_sql.getDataBaseType().equals("MSSql")) {
        // MSSql branch: decimal(10,2) has the same bounds as Oracle's number(10,2), and userid is
        // not padded.
        _sql.executeUpdate("CREATE TABLE zaehlliste_tmp (mandant char(3), haushalt char(4), abinummer char(10), gangnr char(3), nummer char(30), fremdschluessel varchar(50), bezeichnung varchar(50), sollgebaeude char(10), istgebaeude char(10), solletage char(4), istetage char(4), sollraum char(6), istraum char(6), sollmenge decimal(10,2), istmenge decimal(10,2), einheit char(3), userid varchar(50), zeitstempel char(18), bemerkung1 varchar(50), bemerkung2 varchar(100), neu char(1), PRIMARY KEY (mandant, haushalt, abinummer, gangnr, nummer))", null);
        _sql.executeUpdate("INSERT INTO zaehlliste_tmp (mandant, haushalt, abinummer, gangnr, nummer, fremdschluessel, bezeichnung, sollgebaeude, istgebaeude, solletage, istetage, sollraum, istraum, sollmenge, istmenge, einheit, userid, zeitstempel, bemerkung1, bemerkung2, neu) SELECT mandant, haushalt, abinummer, gangnr, nummer, fremdschluessel, bezeichnung, sollgebaeude, istgebaeude, solletage, istetage, sollraum, istraum, sollmenge, istmenge, einheit, userid, zeitstempel, bemerkung1, bemerkung2, neu FROM zaehlliste", null);
        _sql.executeUpdate("DROP TABLE zaehlliste", null);
        _sql.executeUpdate("CREATE TABLE zaehlliste (mandant char(3), haushalt char(4), abinummer char(10), gangnr char(3), nummer char(30), fremdschluessel varchar(50), bezeichnung varchar(50), sollgebaeude char(10), istgebaeude char(10), solletage char(4), istetage char(4), sollraum char(6), istraum char(6), sollmenge decimal(10,2), istmenge decimal(10,2), einheit char(3), userid varchar(50), zeitstempel char(18), bemerkung1 varchar(50), bemerkung2 varchar(100), neu char(1), PRIMARY KEY (mandant, haushalt, abinummer, gangnr, nummer))", null);
        _sql.executeUpdate("INSERT INTO zaehlliste SELECT * FROM zaehlliste_tmp", null);
        _sql.executeUpdate("DROP TABLE zaehlliste_tmp", null);
      }
      else {
        // Fallback branch: double stores binary floating point, so a value such as 0.1 is kept
        // approximately rather than as exactly two decimals.
        _sql.executeUpdate("CREATE TABLE zaehlliste_tmp (mandant char(3), haushalt char(4), abinummer char(10), gangnr char(3), nummer char(30), fremdschluessel varchar(50), bezeichnung varchar(50), sollgebaeude char(10), istgebaeude char(10), solletage char(4), istetage char(4), sollraum char(6), istraum char(6), sollmenge double, istmenge double, einheit char(3), userid varchar(50), zeitstempel char(18), bemerkung1 varchar(50), bemerkung2 varchar(100), neu char(1), PRIMARY KEY (mandant, haushalt, abinummer, gangnr, nummer))", null);
        _sql.executeUpdate("INSERT INTO zaehlliste_tmp (mandant, haushalt, abinummer, gangnr, nummer, fremdschluessel, bezeichnung, sollgebaeude, istgebaeude, solletage, istetage, sollraum, istraum, sollmenge, istmenge, einheit, userid, zeitstempel, bemerkung1, bemerkung2, neu) SELECT mandant, haushalt, abinummer, gangnr, nummer, fremdschluessel, bezeichnung, sollgebaeude, istgebaeude, solletage, istetage, sollraum, istraum, sollmenge, istmenge, einheit, userid, zeitstempel, bemerkung1, bemerkung2, neu FROM zaehlliste", null);
        _sql.executeUpdate("DROP TABLE zaehlliste", null);
        _sql.executeUpdate("CREATE TABLE zaehlliste (mandant char(3), haushalt char(4), abinummer char(10), gangnr char(3), nummer char(30), fremdschluessel varchar(50), bezeichnung varchar(50), sollgebaeude char(10), istgebaeude char(10), solletage char(4), istetage char(4), sollraum char(6), istraum char(6), sollmenge double, istmenge double, einheit char(3), userid varchar(50), zeitstempel char(18), bemerkung1 varchar(50), bemerkung2 varchar(100), neu char(1), PRIMARY KEY (mandant, haushalt, abinummer, gangnr, nummer))", null);
        // Positional copy; the double columns line up because both definitions list them in the
        // same place.
        _sql.executeUpdate("INSERT INTO zaehlliste SELECT * FROM zaehlliste_tmp", null);
        _sql.executeUpdate("DROP TABLE zaehlliste_tmp", null);
      }
    }
    catch(Exception e) {
      // Logs and rethrows; ergebnisliste is then not converted.
      B2Protocol.protocol(0, "Fehler bei der Datenbank-Konvertierung [ConvertUserid - changeZaehlliste]: " + e.getMessage());
      throw e;
    }
  }

  /**
   * Rebuilds ergebnisliste with the same three branches as zaehlliste, here for the single menge
   * column; userid lies outside the key (mandant, haushalt, abinummer, nummer, gangnr), and all
   * rows are kept.
   */
  private static void changeErgebnisliste(AbstractSql _sql) throws Exception {
    try {
      if(_sql.getDataBaseType().equals("Oracle")) {
        _sql.executeUpdate("CREATE TABLE ergebnisliste_tmp (mandant char(3 CHAR), haushalt char(4 CHAR), abinummer char(10 CHAR), nummer char(30 CHAR), gangnr char(3 CHAR), origbuckr char(4 CHAR), fremdschluessel varchar(50 CHAR), bezeichnung varchar(50 CHAR), gebaeude char(10 CHAR), etage char(4 CHAR), raum char(6 CHAR), menge number(10,2), einheit char(3 CHAR), userid varchar(50 CHAR), zeitstempel char(18 CHAR), zaehlbemerkung1 varchar(50 CHAR), zaehlbemerkung2 varchar(100 CHAR), raumbemerkung varchar(100 CHAR), nachbemerkung varchar(100 CHAR), grundabgang varchar(100 CHAR), neu char(1 CHAR), chkfertig char(1 CHAR), chkabgang char(1 CHAR), chkignore char(1 CHAR), chkauswahl char(1 CHAR), PRIMARY KEY (mandant, haushalt, abinummer, nummer, gangnr))", null);
        // Oracle copy with userid padded to 50 characters; the columns are named, so their order
        // in the old table does not matter.
        _sql.executeUpdate("INSERT INTO ergebnisliste_tmp (mandant, haushalt, abinummer, nummer, gangnr, origbuckr, fremdschluessel, bezeichnung, gebaeude, etage, raum, menge, einheit, userid, zeitstempel, zaehlbemerkung1, zaehlbemerkung2, raumbemerkung, nachbemerkung, grundabgang, neu, chkfertig, chkabgang, chkignore, chkauswahl) SELECT mandant, haushalt, abinummer, nummer, gangnr, origbuckr, fremdschluessel, bezeichnung, gebaeude, etage, raum, menge, einheit, RPAD(userid,50), zeitstempel, zaehlbemerkung1, zaehlbemerkung2, raumbemerkung, nachbemerkung, grundabgang, neu, chkfertig, chkabgang, chkignore, chkauswahl FROM ergebnisliste", null);
        _sql.executeUpdate("DROP TABLE ergebnisliste", null);
        _sql.executeUpdate("CREATE TABLE ergebnisliste (mandant char(3 CHAR), haushalt char(4 CHAR), abinummer char(10 CHAR), nummer char(30 CHAR), gangnr char(3 CHAR), origbuckr char(4 CHAR), fremdschluessel varchar(50 CHAR), bezeichnung varchar(50 CHAR), gebaeude char(10 CHAR), etage char(4 CHAR), raum char(6 CHAR), menge number(10,2), einheit char(3 CHAR), userid varchar(50 CHAR), zeitstempel char(18 CHAR), zaehlbemerkung1 varchar(50 CHAR), zaehlbemerkung2 varchar(100 CHAR), raumbemerkung varchar(100 CHAR), nachbemerkung varchar(100 CHAR), grundabgang varchar(100 CHAR), neu char(1 CHAR), chkfertig char(1 CHAR), chkabgang char(1 CHAR), chkignore char(1 CHAR), chkauswahl char(1 CHAR), PRIMARY KEY (mandant, haushalt, abinummer, nummer, gangnr))", null);
        // Here nummer comes before gangnr, unlike zaehlliste; the positional copy only needs
        // ergebnisliste_tmp and ergebnisliste to match each other.
        _sql.executeUpdate("INSERT INTO ergebnisliste SELECT * FROM ergebnisliste_tmp", null);
        _sql.executeUpdate("DROP TABLE ergebnisliste_tmp", null);
      }
      else if(_sql.getDataBaseType().equals("MSSql")) {
        // MSSql branch with decimal(10,2) for menge and userid copied unchanged.
        _sql.executeUpdate("CREATE TABLE ergebnisliste_tmp (mandant char(3), haushalt char(4), abinummer char(10), nummer char(30), gangnr char(3), origbuckr char(4), fremdschluessel varchar(50), bezeichnung varchar(50), gebaeude char(10), etage char(4), raum char(6), menge decimal(10,2), einheit char(3), userid varchar(50), zeitstempel char(18), zaehlbemerkung1 varchar(50), zaehlbemerkung2 varchar(100), raumbemerkung varchar(100), nachbemerkung varchar(100), grundabgang varchar(100), neu char(1), chkfertig char(1), chkabgang char(1), chkignore char(1), chkauswahl char(1), PRIMARY KEY (mandant, haushalt, abinummer, nummer, gangnr))", null);
        _sql.executeUpdate("INSERT INTO ergebnisliste_tmp (mandant, haushalt, abinummer, nummer, gangnr, origbuckr, fremdschluessel, bezeichnung, gebaeude, etage, raum, menge, einheit, userid, zeitstempel, zaehlbemerkung1, zaehlbemerkung2, raumbemerkung, nachbemerkung, grundabgang, neu, chkfertig, chkabgang, chkignore, chkauswahl) SELECT mandant, haushalt, abinummer, nummer, gangnr, origbuckr, fremdschluessel, bezeichnung, gebaeude, etage, raum, menge, einheit, userid, zeitstempel, zaehlbemerkung1, zaehlbemerkung2, raumbemerkung, nachbemerkung, grundabgang, neu, chkfertig, chkabgang, chkignore, chkauswahl FROM ergebnisliste", null);
        _sql.executeUpdate("DROP TABLE ergebnisliste", null);
        _sql.executeUpdate("CREATE TABLE ergebnisliste (mandant char(3), haushalt char(4), abinummer char(10), nummer char(30), gangnr char(3), origbuckr char(4), fremdschluessel varchar(50), bezeichnung varchar(50), gebaeude char(10), etage char(4), raum char(6), menge decimal(10,2), einheit char(3), userid varchar(50), zeitstempel char(18), zaehlbemerkung1 varchar(50), zaehlbemerkung2 varchar(100), raumbemerkung varchar(100), nachbemerkung varchar(100), grundabgang varchar(100), neu char(1), chkfertig char(1), chkabgang char(1), chkignore char(1), chkauswahl char(1), PRIMARY KEY (mandant, haushalt, abinummer, nummer, gangnr))", null);
        _sql.executeUpdate("INSERT INTO ergebnisliste SELECT * FROM ergebnisliste_tmp", null);
        _sql.executeUpdate("DROP TABLE ergebnisliste_tmp", null);
      }
      else {
        // Fallback branch with menge as double, for every type other than Oracle and MSSql.
        _sql.executeUpdate("CREATE TABLE ergebnisliste_tmp (mandant char(3), haushalt char(4), abinummer char(10), nummer char(30), gangnr char(3), origbuckr char(4), fremdschluessel varchar(50), bezeichnung varchar(50), gebaeude char(10), etage char(4), raum char(6), menge double, einheit char(3), userid varchar(50), zeitstempel char(18), zaehlbemerkung1 varchar(50), zaehlbemerkung2 varchar(100), raumbemerkung varchar(100), nachbemerkung varchar(100), grundabgang varchar(100), neu char(1), chkfertig char(1), chkabgang char(1), chkignore char(1), chkauswahl char(1), PRIMARY KEY (mandant, haushalt, abinummer, nummer, gangnr))", null);
        _sql.executeUpdate("INSERT INTO ergebnisliste_tmp (mandant, haushalt, abinummer, nummer, gangnr, origbuckr, fremdschluessel, bezeichnung, gebaeude, etage, raum, menge, einheit, userid, zeitstempel, zaehlbemerkung1, zaehlbemerkung2, raumbemerkung, nachbemerkung, grundabgang, neu, chkfertig, chkabgang, chkignore, chkauswahl) SELECT mandant, haushalt, abinummer, nummer, gangnr, origbuckr, fremdschluessel, bezeichnung, gebaeude, etage, raum, menge, einheit, userid, zeitstempel, zaehlbemerkung1, zaehlbemerkung2, raumbemerkung, nachbemerkung, grundabgang, neu, chkfertig, chkabgang, chkignore, chkauswahl FROM ergebnisliste", null);
        _sql.executeUpdate("DROP TABLE ergebnisliste", null);
        _sql.executeUpdate("CREATE TABLE ergebnisliste (mandant char(3), haushalt char(4), abinummer char(10), nummer char(30), gangnr char(3), origbuckr char(4), fremdschluessel varchar(50), bezeichnung varchar(50), gebaeude char(10), etage char(4), raum char(6), menge double, einheit char(3), userid varchar(50), zeitstempel char(18), zaehlbemerkung1 varchar(50), zaehlbemerkung2 varchar(100), raumbemerkung varchar(100), nachbemerkung varchar(100), grundabgang varchar(100), neu char(1), chkfertig char(1), chkabgang char(1), chkignore char(1), chkauswahl char(1), PRIMARY KEY (mandant, haushalt, abinummer, nummer, gangnr))", null);
        _sql.executeUpdate("INSERT INTO ergebnisliste SELECT * FROM ergebnisliste_tmp", null);
        _sql.executeUpdate("DROP TABLE ergebnisliste_tmp", null);
      }
    }
    catch(Exception e) {
      // Last step; after the log entry the exception reaches the caller of execute, with the six
      // earlier steps already run.
      B2Protocol.protocol(0, "Fehler bei der Datenbank-Konvertierung [ConvertUserid - changeErgebnisliste]: " + e.getMessage());
      throw e;
    }
  }
}
