/*
 * On Derby only, rebuilds tables freeitemsdef and anltabfields with the column layouts and primary
 * keys written out here and keeps their rows; for other database types nothing happens. Each table
 * is copied into a _tmp table, dropped, created again and refilled from the copy, and then the
 * copy is dropped. Any failure is logged with its stack trace and rethrown to the caller.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

/**
 * Nur für Derby.
 * <br>
 * Die Tabellen freeitemsdef und anltabfields werden ueber eine temporaere Tabelle neu angelegt.
 */
public class Convert4Derby {
    public static void execute(AbstractSql sql) throws Exception {
        try {
            // The type string must equal "Derby" exactly, the same name that CheckDatabaseType
            // accepts.
            if (sql.getDataBaseType().equals("Derby")) {
                // The _tmp table has the same definition as the final table, so both INSERT ...
                // SELECT statements can list the columns in one fixed order.
                sql.executeUpdate("CREATE TABLE freeitemsdef_tmp (mandant char(3) not null, haushalt char(4) not null, haupttyp char(3) not null, untertyp char(3) not null, name char(8) not null, bezeichnung char(50), datatyp char(10), len int, scale int, withthousandseparator int,withleadingzeroes int,blankwhenzeroes int,keyformat char(12),fillchar char(1),alignment char(12),dateformat char(10), numtyp char(10), rubrik char(8), pos int, pflichtfeld int, laptoppflichtfeld int, laptopsyncfeld int, suchfeldnr int, kategorie varchar(8), formel varchar(255), werte varchar(255), aufteilung varchar(20), retriever varchar(255), musterflag char(1), fremdschluessel varchar(50), PRIMARY KEY  (mandant,haushalt,haupttyp,untertyp,name))", null);
                sql.executeUpdate("INSERT INTO freeitemsdef_tmp select mandant, haushalt ,haupttyp ,untertyp, name, bezeichnung, datatyp, len, scale, withthousandseparator, withleadingzeroes, blankwhenzeroes, keyformat, fillchar, alignment, dateformat, numtyp, rubrik, pos, pflichtfeld, laptoppflichtfeld, laptopsyncfeld, suchfeldnr, kategorie, formel, werte, aufteilung, retriever, musterflag, fremdschluessel from freeitemsdef", null);
                // The original is dropped only after the copy succeeded, so a failure in the first
                // two statements leaves freeitemsdef unchanged; after this drop, the rows exist
                // only in freeitemsdef_tmp until the refill below completes, and freeitemsdef_tmp
                // then still exists if a later step fails.
                sql.executeUpdate("DROP TABLE freeitemsdef", null);
                sql.executeUpdate("CREATE TABLE freeitemsdef (mandant char(3) not null, haushalt char(4) not null, haupttyp char(3) not null, untertyp char(3) not null, name char(8) not null, bezeichnung char(50), datatyp char(10), len int, scale int, withthousandseparator int,withleadingzeroes int,blankwhenzeroes int,keyformat char(12),fillchar char(1),alignment char(12),dateformat char(10), numtyp char(10), rubrik char(8), pos int, pflichtfeld int, laptoppflichtfeld int, laptopsyncfeld int, suchfeldnr int, kategorie varchar(8), formel varchar(255), werte varchar(255), aufteilung varchar(20), retriever varchar(255), musterflag char(1), fremdschluessel varchar(50), PRIMARY KEY  (mandant,haushalt,haupttyp,untertyp,name))", null);
                // This column list matches the CREATE statements; a new column has to be added to
                // both SELECT lists for this table, or the copy fails.
                sql.executeUpdate("INSERT INTO freeitemsdef select mandant, haushalt ,haupttyp ,untertyp, name, bezeichnung, datatyp, len, scale, withthousandseparator, withleadingzeroes, blankwhenzeroes, keyformat, fillchar, alignment, dateformat, numtyp, rubrik, pos, pflichtfeld, laptoppflichtfeld, laptopsyncfeld, suchfeldnr, kategorie, formel, werte, aufteilung, retriever, musterflag, fremdschluessel from freeitemsdef_tmp", null);
                sql.executeUpdate("DROP TABLE freeitemsdef_tmp", null);

                // anltabfields goes through the same four steps with key (mandant, haushalt,
                // tabname, fieldname), and starts only after freeitemsdef has been fully rebuilt.
                sql.executeUpdate("CREATE TABLE anltabfields_tmp (mandant char(3) not null, haushalt char(4) not null, tabname char(8) not null, fieldname char(5) not null, bezeichnung varchar(50), datatyp char(10), len int, scale int, withthousandseparator int,withleadingzeroes int,blankwhenzeroes int,keyformat char(12),fillchar char(1),alignment char(12), dateformat char(10), modus char(8), kategorie char(8), formel varchar(255), werte varchar(255), PRIMARY KEY (mandant, haushalt, tabname, fieldname))", null);
                sql.executeUpdate("INSERT INTO anltabfields_tmp select mandant, haushalt, tabname, fieldname, bezeichnung, datatyp, len, scale, withthousandseparator, withleadingzeroes, blankwhenzeroes, keyformat, fillchar, alignment, dateformat, modus, kategorie, formel, werte from anltabfields", null);
                sql.executeUpdate("DROP TABLE anltabfields", null);
                sql.executeUpdate("CREATE TABLE anltabfields (mandant char(3) not null, haushalt char(4) not null, tabname char(8) not null, fieldname char(5) not null, bezeichnung varchar(50), datatyp char(10), len int, scale int, withthousandseparator int,withleadingzeroes int,blankwhenzeroes int,keyformat char(12),fillchar char(1),alignment char(12), dateformat char(10), modus char(8), kategorie char(8), formel varchar(255), werte varchar(255), PRIMARY KEY (mandant, haushalt, tabname, fieldname))", null);
                sql.executeUpdate("INSERT INTO anltabfields select mandant, haushalt, tabname, fieldname, bezeichnung, datatyp, len, scale, withthousandseparator, withleadingzeroes, blankwhenzeroes, keyformat, fillchar, alignment, dateformat, modus, kategorie, formel, werte from anltabfields_tmp", null);
                sql.executeUpdate("DROP TABLE anltabfields_tmp", null);
            }
        } catch (Exception e) {
            B2Protocol.getInstance().error(e);
            throw e;
        }
    }
}
