/*
 * Migrates a fixed set of tables to new definitions keyed by business keys, keeping their rows.
 * execute first looks up each listed table's stored name through JDBC metadata and aborts before
 * any change if one is missing. It then drops the view, shortens long hisdetail field names, drops
 * secondary indexes, and renames every table to NAME_TMP. createNewDatabase then builds the new
 * tables, and rows are copied back column by column. Finally createIndex runs, the view is
 * recreated and blank client and company-code values are unified, so each step depends on the one
 * before.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Exceptions.DatabaseException;
import de.ixnovo.halloServer.AbstractSql;

import java.io.ByteArrayInputStream;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Stellt die Tabellen auf Business-Keys um: alte Tabellen werden nach *_TMP umbenannt,
 * neu angelegt, die Daten zurückkopiert und Indizes sowie die View inventar_view neu erzeugt.
 */
public class ConvertPrimaryKeys2 {
    /**
     * Holds the column metadata the copy step needs. It keeps the name and the JDBC type, which
     * decides whether the value is trimmed. isNullable decides whether NULL is kept in the copy.
     */
    private static class DBFieldInfo {
        private final String columnName;
        /**
         * A java.sql.Types code from DATA_TYPE. Only CHAR and VARCHAR get the trimming expression,
         * so other codes, including NCHAR, NVARCHAR and LONGVARCHAR, are copied unchanged.
         */
        private final int dataType;
        /**
         * True only when the driver reports IS_NULLABLE as "YES". "NO" and the empty "unknown"
         * answer both give false, so such columns get the COALESCE form that turns NULL into a
         * blank.
         */
        private final boolean isNullable;

        public DBFieldInfo(String columnName, int dataType, boolean isNullable) {
            this.columnName = columnName;
            this.dataType = dataType;
            this.isNullable = isNullable;
        }

        public String getColumnName() {
            return columnName;
        }

        private int getDataType() {
            return dataType;
        }

        private boolean isNullable() {
            return isNullable;
        }


    }

    /**
     * Runs the whole migration on the connection behind sql's metadata. Every name in the table
     * list must exist in the given catalog and schema, otherwise it throws before any statement
     * changes the database. Failures after that point propagate, and the tables already renamed or
     * copied stay as they are.
     */
    public static void execute(AbstractSql sql) throws Exception {

        // Paired with the stopTimer under the same label in the outer finally, so the total time
        // is logged even when the migration throws.
        B2Protocol.getInstance().startTimer(Level.SEVERE, "ConvertPrimaryKeys2");

        // One metadata object serves both the table lookup and the later column lookup. Its
        // connection is handed back in the outer finally.
        DatabaseMetaData dmd = sql.getDatabaseMetaData();

        try {
            // Catalog and schema narrow getTables and getColumns to the tables of this
            // connection's schema.
            String schema = sql.getSchema();
            String catalog = sql.getCatalog();

            // Liste aller Tabellen mit Business-Key (ohne die ID Spalte)
            String[] tableNames = {
                    "abibereich", "abistamm", "anltab", "anltabfieldext", "anltabfields", "benutzer",
                    "bereich", "bewcolvalue", "bewegungen", "btfsystem", "buchungskreise", "connections",
                    "ergebnisliste", "etagen", "etilay", "etipos", "etityp", "freeitemsdef", "freeitemsext",
                    "gangliste", "gebaeude", "haupttypen", "hisdetail", "historie", "layoutdef", "inventar",
                    "inventarfoto", "inventarfototmp", "inventarfremd", "inventartmp", "journal", "journaldetail",
                    "mandanten", "meldeclientconfig", "mengeneinheit", "orgeinheit", "permissions", "raeume",
                    "raumliste", "rubrik", "sperre", "stapel", "suchfelder", "suchkriterien", "tabellen",
                    "untertypen", "zaehlliste"};

            // Collects the names with the case the database stores them in, and every later
            // statement uses these. Lookup uses the array, while all further work uses this list.
            List<String> tableNameList = new ArrayList<>();
            for (String tableName : tableNames) {
                // Stays null when the database stores mixed-case identifiers, and a null pattern
                // makes getTables return all tables of the schema. For example, "inventar" becomes
                // "INVENTAR" on an upper-case store, while elsewhere the loop below scans every
                // table.
                String searchTable = null;
                if (dmd.storesLowerCaseIdentifiers())
                    searchTable = tableName.toLowerCase();
                else if (dmd.storesUpperCaseIdentifiers())
                    searchTable = tableName.toUpperCase();

                try (ResultSet rsDBTables = dmd.getTables(catalog, schema, searchTable, null)) {
                    while (rsDBTables.next()) {
                        String origTn = rsDBTables.getString("TABLE_NAME");
                        // Case-insensitive match with break: the first matching table is taken, so
                        // each array entry adds at most one name.
                        if( tableName.equalsIgnoreCase(origTn) ) {
                            tableNameList.add(origTn);
                            break;
                        }
                    }
                }
            }
            // A missing table leaves the list shorter than the array, for example one short if
            // "sperre" is not found. The found names are logged and the migration stops before
            // anything is dropped or renamed.
            if (tableNameList.size() != tableNames.length) {
                B2Protocol.getInstance().severe("Liste der Datenbanktabellen fehlerhaft:");
                tableNameList.forEach(tn->{
                    B2Protocol.getInstance().severe(tn);
                });
                throw new Exception("Fehler bei der Auflistung der Datenbank-Tabellen.");
            }

            // Löschen der View inventar_view
            try {
                // The view is dropped before inventar, inventarfremd and suchfelder are renamed
                // and replaced. Any failure, such as a view that does not exist, is only logged,
                // so the migration goes on.
                sql.executeUpdate("DROP VIEW inventar_view", null);
            } catch (Exception e) {
                B2Protocol.getInstance().severe(e.getMessage());
            }

            // Absicherung: Feldnamen in hisdetail mit mehr als 15 Zeichen -> Kürzen
            int hisDetailTooLong = 0;
            // SQL Server spells the length function LEN, the other databases LENGTH. RTRIM keeps
            // trailing blanks from counting, so 'ABC' padded to 18 with blanks is not counted.
            String stmt;
            if( sql.getDataBaseType().equalsIgnoreCase("MSSQL") ) {
                stmt = "select count(*) from hisdetail where len(rtrim(feldname))>15";
            } else {
                stmt = "select count(*) from hisdetail where length(rtrim(feldname))>15";
            }
            // The result set is closed through sql.close in the finally, also when reading the
            // count throws.
            ResultSet rs = sql.executeQuery(stmt, null);
            try {
                if (rs.next()) {
                    hisDetailTooLong = rs.getInt(1);
                }
            } finally {
                sql.close(rs);
            }
            // The new hisdetail table declares feldname as varchar(15), so longer values must be
            // cut before the copy step inserts them. For example, an 18-character name keeps its
            // first 15 characters. SUBSTRING and SUBSTR are the SQL Server and other-dialect
            // spellings of the same cut.
            if (hisDetailTooLong > 0) {
                B2Protocol.getInstance().severe("Tabelle hisdetail: "+hisDetailTooLong+" Feldnamen länger als 15 Zeichen.");
                int count;
                if( sql.getDataBaseType().equalsIgnoreCase("MSSQL") ) {
                    count = sql.executeUpdate("UPDATE hisdetail set feldname=SUBSTRING(feldname, 1, 15) where len(rtrim(feldname))>15", null);
                } else {
                    count = sql.executeUpdate("UPDATE hisdetail set feldname=SUBSTR(feldname, 1, 15) where length(rtrim(feldname))>15", null);
                }
                B2Protocol.getInstance().severe("Tabelle hisdetail: "+count+" Feldnamen auf 15 Zeichen gekürzt.");
            }


            // Lösche alle Indizes außer die aus den CreateTable statements erzeugte PK
            // Umbenennen Tabellen
            for (String tableName : tableNameList) {
                // For each table, every index whose name dropIndex does not recognise as
                // key-backing is removed first. The table is then renamed to NAME_TMP, so the old
                // data survives under that name while the new table takes the original name.
                for (String indexName : sql.getIndexNames(catalog, schema, tableName)) {
                    dropIndex(sql, tableName, indexName);
                }
                renameTables(sql, tableName);
            }

            // Neue Datenbank-Version erzeugen
            createNewDatabase(sql);

            // Runs after createNewDatabase, so getColumns below reads the new table's columns, not
            // the _TMP ones. Only columns of the new definition are copied, and each of them must
            // also exist in NAME_TMP or the INSERT fails.
            for (String tableName : tableNameList) {

                // Per-table timer. The finally stops it even when the copy throws, so the log
                // pairs every start with a stop.
                B2Protocol.getInstance().startTimer(Level.SEVERE, "\tTabelle: "+tableName);
                try {

                    List<DBFieldInfo> fields = new ArrayList<>();

                    // Alle Spalten außer ID bzw. Autoincrement-Spalten übernehmen
                    try (ResultSet rsColumns = dmd.getColumns(catalog, schema, tableName, null)) {
                        while (rsColumns.next()) {
                            // Skipped columns are left for the database to fill: any column the
                            // driver flags as auto-increment, and any column named ID in any
                            // letter case.
                            if (!rsColumns.getString("IS_AUTOINCREMENT").equals("YES")
                                && !rsColumns.getString("COLUMN_NAME").equalsIgnoreCase("ID")) {
                                fields.add(new DBFieldInfo(
                                    rsColumns.getString("COLUMN_NAME"),
                                    rsColumns.getInt("DATA_TYPE"),
                                    rsColumns.getString("IS_NULLABLE").equals("YES")));
                            }
                        }
                    }

                    // Column list in metadata order. The trailing comma is overwritten by ')', so
                    // fields mandant and userid give "INSERT INTO benutzer (mandant,userid)".
                    StringBuilder sb = new StringBuilder();
                    sb.append("INSERT INTO ").append(tableName).append(" (");
                    fields.forEach(dbfi -> sb.append(dbfi.getColumnName()).append(","));
                    sb.setCharAt(sb.length() - 1, ')');
                    sb.append(" SELECT ");
                    // The SELECT list is built in the same order as the column list, so each value
                    // lands in the column of the same name.
                    fields.forEach(dbfi -> {
                        if (dbfi.getDataType() == Types.CHAR
                            || dbfi.getDataType() == Types.VARCHAR) {
                            // Character columns are right-trimmed, and empty results become a
                            // single blank. For example, 'ABC  ' is copied as 'ABC', while '   '
                            // or '' is copied as ' '. In nullable columns NULL stays NULL, while
                            // in non-nullable columns COALESCE replaces it with ' '. Copying
                            // trimmed keys this way keeps values that differed only in trailing
                            // blanks identical under the new business keys.
                            if (dbfi.isNullable()) {
                                sb.append("CASE WHEN ").append(dbfi.getColumnName()).append(" IS NULL THEN NULL ELSE ");
                            }
                            sb.append("COALESCE(NULLIF(RTRIM(").append(dbfi.getColumnName()).append("),''),' ')");
                            if (dbfi.isNullable()) {
                                sb.append(" END");
                            }
                        } else {
                            // Non-character columns, for example int, decimal or blob, are
                            // selected as they are.
                            sb.append(dbfi.getColumnName());
                        }
                        sb.append(",");
                    });
                    // The last comma becomes the space before FROM. The result reads like "INSERT
                    // INTO benutzer (mandant,userid) SELECT COALESCE(NULLIF(RTRIM(mandant),''),'
                    // '),… FROM benutzer_TMP".
                    sb.setCharAt(sb.length() - 1, ' ');

                    sb.append("FROM ").append(tableName).append("_TMP");
                    // The _TMP table is dropped only after its INSERT succeeded. If the INSERT
                    // throws, the exception leaves execute before this DROP, and that table's _TMP
                    // copy remains.
                    sql.executeUpdate(sb.toString(), null);
                    sql.executeUpdate("DROP TABLE " + tableName + "_TMP", null);

                } finally {
                    B2Protocol.getInstance().stopTimer(Level.SEVERE, "\tTabelle: "+tableName);
                }

            }

            // createIndex
            createIndex(sql);

            // createView
            sql.executeUpdate("CREATE VIEW inventar_view AS SELECT i.*," +
                " f.fremdschluessel," +
                " s.suchfeld1, s.suchfeld2, s.suchfeld3, s.suchfeld4, s.suchfeld5," +
                " s.suchfeld6, s.suchfeld7, s.suchfeld8, s.suchfeld9, s.suchfeld10," +
                " s.suchfeld11, s.suchfeld12, s.suchfeld13, s.suchfeld14, s.suchfeld15," +
                " s.suchfeld16, s.suchfeld17, s.suchfeld18, s.suchfeld19, s.suchfeld20," +
                " s.suchfeld21, s.suchfeld22, s.suchfeld23, s.suchfeld24, s.suchfeld25," +
                " s.suchfeld26, s.suchfeld27, s.suchfeld28, s.suchfeld29, s.suchfeld30" +
                " FROM (inventar i left outer join inventarfremd f on i.mandant=f.mandant and i.nummer=f.nummer)" +
                " LEFT OUTER JOIN suchfelder s" +
                " ON i.mandant=s.mandant AND i.nummer=s.nummer", null);

            // Leere Werte in mandant/buckr vereinheitlichen
            if( sql.getDataBaseType().equalsIgnoreCase("ORACLE") ) {
                sql.executeUpdate("UPDATE benutzer SET mandant=' ' WHERE TRIM(mandant)=''", null);
                sql.executeUpdate("UPDATE permissions SET mandant=' ' WHERE TRIM(mandant)=''", null);
                sql.executeUpdate("UPDATE permissions SET buckr=' ' WHERE TRIM(buckr)=''", null);
            } else {
                sql.executeUpdate("UPDATE benutzer SET mandant='' WHERE RTRIM(mandant)=''", null);
                sql.executeUpdate("UPDATE permissions SET mandant='' WHERE RTRIM(mandant)=''", null);
                sql.executeUpdate("UPDATE permissions SET buckr='' WHERE RTRIM(buckr)=''", null);
            }

        } finally {
            // Hands back the connection the metadata came from, also when the migration throws.
            sql.releaseConnection(dmd.getConnection());

            B2Protocol.getInstance().stopTimer(Level.SEVERE,"ConvertPrimaryKeys2");
        }

    }

    /**
     * Builds a script in which each line is a version number, an optional database name or DEFAULT
     * with '=', and a statement. It passes the script to checkDBVersion, with btfsystem.dbversion
     * as the version table and column. Groups of lines with a database prefix give alternative
     * definitions of the same table, and each group is closed by a RESETDEFAULT line. The new
     * tables must exist before execute reads their columns for the copy.
     */
    private static void createNewDatabase(AbstractSql sql) throws DatabaseException {
        StringBuilder sb = new StringBuilder();
        // Tabelle mit der Datenbankversion
        sb.append("20200401:ORACLE=CREATE TABLE btfsystem(dbversion int, lizenz clob)\n");
        sb.append("20200401:DERBY=CREATE TABLE btfsystem(dbversion int, lizenz clob)\n");
        sb.append("20200401:MYSQL=CREATE TABLE btfsystem(dbversion int, lizenz mediumtext)\n");
        sb.append("20200401:DEFAULT=CREATE TABLE btfsystem(dbversion int, lizenz text)\n");
        sb.append("20200401:RESETDEFAULT\n");

        // Tabellen mit Business-Key neu anlegen
        sb.append("20200401:CREATE TABLE bereich (mandant varchar(3), haushalt varchar(4), orgeinheit varchar(10), bereich varchar(4), bezeichnung varchar(100), fremdschluessel varchar(50), BUSINESS KEY (mandant,haushalt,orgeinheit,bereich))\n");
        sb.append("20200401:CREATE TABLE benutzer (mandant varchar(3), userid varchar(50), passwd varchar(20), pwddate varchar(8), faultylogin int, lastlogin varchar(18), lastloginok int, name varchar(100), email varchar(100), permissionparent varchar(50), gesperrt int, BUSINESS KEY(mandant, userid))\n");
        sb.append("20200401:CREATE TABLE etagen (mandant varchar(3), haushalt varchar(4), gebaeude varchar(10), etage varchar(4), bezeichnung varchar(100), fremdschluessel varchar(50), BUSINESS KEY (mandant,haushalt,gebaeude,etage))\n");
        sb.append("20200401:CREATE TABLE freeitemsdef (mandant varchar(3), haushalt varchar(4), haupttyp varchar(3), untertyp varchar(3), name varchar(8), bezeichnung varchar(50), datatyp varchar(10), len int, scale int, withthousandseparator int,withleadingzeroes int,blankwhenzeroes int,withsign int,keyformat varchar(12),fillchar varchar(1),alignment varchar(12),dateformat varchar(10), numtyp varchar(10), rubrik varchar(8), pos int, pflichtfeld int, laptoppflichtfeld int, laptopsyncfeld int, suchfeldnr int, kategorie varchar(8), formel varchar(255), werte varchar(255), aufteilung varchar(20), retriever varchar(255), musterflag varchar(1), fremdschluessel varchar(50), BUSINESS KEY (mandant,haushalt,haupttyp,untertyp,name))\n");
        sb.append("20200401:CREATE TABLE gebaeude (mandant varchar(3), haushalt varchar(4), gebaeude varchar(10), bezeichnung varchar(100), fremdschluessel varchar(50), BUSINESS KEY(mandant,haushalt,gebaeude))\n");
        sb.append("20200401:CREATE TABLE haupttypen (mandant varchar(3), haushalt varchar(4), haupttyp varchar(3), bezeichnung varchar(100), fremdschluessel varchar(50), BUSINESS KEY (mandant,haushalt,haupttyp))\n");
        sb.append("20200401:CREATE TABLE mengeneinheit (mandant varchar(3), haushalt varchar(4), einheit varchar(3), bezeichnung varchar(100), BUSINESS KEY (mandant,haushalt,einheit))\n");
        sb.append("20200401:CREATE TABLE rubrik (mandant varchar(3), haushalt varchar(4), rubrik varchar(8), bezeichnung varchar(100), pos int, bewegung int, aenderbar int, fsichtbar varchar(255), BUSINESS KEY(mandant,haushalt,rubrik))\n");
        sb.append("20200401:CREATE TABLE orgeinheit (mandant varchar(3), haushalt varchar(4), orgeinheit varchar(10), bezeichnung varchar(100), fremdschluessel varchar(50), BUSINESS KEY(mandant,haushalt,orgeinheit))\n");
        sb.append("20200401:CREATE TABLE raeume (mandant varchar(3), haushalt varchar(4), gebaeude varchar(10), etage varchar(4), raum varchar(6), bezeichnung varchar(100), fremdschluessel varchar(50), BUSINESS KEY (mandant,haushalt,gebaeude,etage,raum))\n");
        sb.append("20200401:CREATE TABLE untertypen (mandant varchar(3), haushalt varchar(4), haupttyp varchar(3), untertyp varchar(3), bezeichnung varchar(100), fremdschluessel varchar(50), BUSINESS KEY (mandant,haushalt,haupttyp,untertyp))\n");
        sb.append("20200401:CREATE TABLE bewegungen (mandant varchar(3), haushalt varchar(4), nummer varchar(30), rubrik varchar(8), lfdnr int, BUSINESS KEY(mandant,haushalt,nummer,rubrik,lfdnr))\n");
        sb.append("20200401:CREATE TABLE bewcolvalue (mandant varchar(3), haushalt varchar(4), rubrik varchar(8), nummer varchar(30), lfdnr int, name varchar(8), value varchar(255),  BUSINESS KEY(mandant,haushalt,nummer,rubrik,lfdnr,name))\n");
        sb.append("20200401:CREATE TABLE tabellen (mandant varchar(3), haushalt varchar(4), key1 varchar(50), key2 varchar(50), key3 varchar(50), key4 varchar(50), key5 varchar(50), key6 varchar(50), daten varchar(50), BUSINESS KEY(mandant, haushalt, key1, key2, key3, key4, key5, key6))\n");
        sb.append("20200401:CREATE TABLE stapel (mandant varchar(3), haushalt varchar(4), userid varchar(50), modus varchar(1), nummer varchar(30), BUSINESS KEY(mandant,haushalt,userid,modus,nummer))\n");
        sb.append("20200401:CREATE TABLE freeitemsext (mandant varchar(3), haushalt varchar(4), haupttyp varchar(3), untertyp varchar(3), name varchar(8), bemerkung varchar(255), BUSINESS KEY (mandant,haushalt,haupttyp,untertyp,name))\n");
        sb.append("20200401:CREATE TABLE sperre (mandant varchar(3), userid varchar(50), sperrtext varchar(255), BUSINESS KEY (mandant))\n");
        sb.append("20200401:CREATE TABLE inventar (mandant varchar(3), haushalt varchar(4), nummer varchar(30), haupttyp varchar(3), untertyp varchar(3), orgeinheit varchar(10), bereich varchar(4), invMuster varchar(30), bezeichnung varchar(50), beschreibung varchar(255), gebaeude varchar(10), etage varchar(4), raum varchar(6), kzAbgang varchar(1), datumZugang varchar(8), datumAbgang varchar(8), menge decimal(14,2), einheit varchar(3), freeitemsdata1 varchar(255), freeitemsdata2 varchar(255), freeitemsdata3 varchar(255), freeitemsdata4 varchar(255), freeitemsdata5 varchar(255), freeitemsdata6 varchar(255), grundabgang varchar(100), abinummer varchar(10), aapplid varchar(4), anlkey varchar(40), noaanlbu varchar(1), batchnum varchar(18), iskoppelnummer varchar(1), datumletzteinvent varchar(8), datumerfassung varchar(8), withfoto varchar(1), BUSINESS KEY (mandant,haushalt,nummer))\n");
        sb.append("20200401:CREATE TABLE inventartmp (mandant varchar(3), haushalt varchar(4), abinummer varchar(10), gangnr varchar(3), nummer varchar(30), fremdschluessel varchar(50), haupttyp varchar(3), untertyp varchar(3), orgeinheit varchar(10), bereich varchar(4), invMuster varchar(30), bezeichnung varchar(50), beschreibung varchar(255), gebaeude varchar(10), etage varchar(4), raum varchar(6), kzAbgang varchar(1), datumZugang varchar(8), datumAbgang varchar(8), menge decimal(14,2), einheit varchar(3), freeitemsdata1 varchar(255), freeitemsdata2 varchar(255), freeitemsdata3 varchar(255), freeitemsdata4 varchar(255), freeitemsdata5 varchar(255), freeitemsdata6 varchar(255), grundabgang varchar(100), aapplid varchar(4), anlkey varchar(40), noaanlbu varchar(1), batchnum varchar(18), iskoppelnummer varchar(1), withfoto varchar(1), BUSINESS KEY(mandant,haushalt,abinummer,gangnr,nummer))\n");
        sb.append("20200401:CREATE TABLE historie (mandant varchar(3), haushalt varchar(4), nummer varchar(30), zeitstempel varchar(18), userid varchar(50), text1 varchar(50), text2 varchar(50), BUSINESS KEY (mandant,haushalt,nummer,zeitstempel))\n");
        // feldname is limited to 15 characters here, which is why execute shortens longer
        // hisdetail values before copying.
        sb.append("20200401:CREATE TABLE hisdetail (mandant varchar(3), haushalt varchar(4), nummer varchar(30), zeitstempel varchar(18), lfdnr int, feldname varchar(15), oldvalue varchar(50), newvalue varchar(50), BUSINESS KEY(mandant,haushalt,nummer,zeitstempel,lfdnr))\n");
        sb.append("20200401:CREATE TABLE layoutdef (mandant varchar(3), haushalt varchar(4), userid varchar(50), layout varchar(8), name varchar(50), pagebreaklevel int, level0 varchar(50), level1 varchar(50), level2 varchar(50), level3 varchar(50), level4 varchar(50), level5 varchar(50), level6 varchar(50), level7 varchar(50), freeitems varchar(255), freeitems2 varchar(255), freeitems3 varchar(255), hisfelder1 varchar(255), hisfelder2 varchar(255), hisfelder3 varchar(255), BUSINESS KEY (mandant, haushalt, userid, layout))\n");
        sb.append("20200401:CREATE TABLE mandanten (mandant varchar(3), bezeichnung varchar(255), BUSINESS KEY(mandant))\n");
        sb.append("20200401:CREATE TABLE buchungskreise (mandant varchar(3), buckr varchar(4), bezeichnung varchar(255), barcodehead varchar(255), barcodefoot varchar(255), conname varchar(8), dialogtab varchar(8), importtab varchar(8), exporttab varchar(8), invnumformatclass varchar(255), exportdir varchar(255), autoinvnum int, noanlbu int, etityp varchar(20), etilay varchar(20), invnummervorb varchar(30), bezeichnungGebaeude varchar(50), bezeichnungGebaeude2 varchar(50), bezeichnungEtage varchar(50), bezeichnungEtagen varchar(50), bezeichnungRaum varchar(50), bezeichnungRaeume varchar(50), bezeichnungOrgeinheiten varchar(50), bezeichnungOrgeinheit varchar(50), bezeichnungBereich varchar(50), bezeichnungBereiche varchar(50), BUSINESS KEY(mandant,buckr))\n");
        sb.append("20200401:CREATE TABLE connections (mandant varchar(3), haushalt varchar(4), name varchar(8), bezeichnung varchar(50), applid varchar(4), type varchar(8), url varchar(255), port int, timeout int, configparams1 varchar(255), configparams2 varchar(255), configparams3 varchar(255), configparams4 varchar(255), proxyserver varchar(255), clientcertificate varchar(255), clientcertificatepassphrase varchar(255), servercertificate varchar(255), servercertificatepassphrase varchar(255), userid varchar(50), passwd varchar(255), BUSINESS KEY (mandant,haushalt,name))\n");
        sb.append("20200401:CREATE TABLE abistamm (mandant varchar(3), haushalt varchar(4), abinummer varchar(10), bezeichnung varchar(50), datumzugang varchar(8), datumstart varchar(8), datumende varchar(8), status int, datumstatus varchar(8), inventurleiter varchar(50), ersterf varchar(1), zyklus varchar(12), BUSINESS KEY(mandant, haushalt, abinummer))\n");
        sb.append("20200401:CREATE TABLE abibereich (mandant varchar(3), haushalt varchar(4), abinummer varchar(10), bernummer varchar(10), orgeinheit varchar(10), bereich varchar(4), gebaeude varchar(10), etage varchar(4), raum varchar(6), haupttyp varchar(3), untertyp varchar(3), formel varchar(255), BUSINESS KEY(mandant, haushalt, abinummer, bernummer))\n");
        sb.append("20200401:CREATE TABLE zaehlliste (mandant varchar(3), haushalt varchar(4), abinummer varchar(10), gangnr varchar(3), nummer varchar(30), fremdschluessel varchar(50), bezeichnung varchar(50), sollgebaeude varchar(10), istgebaeude varchar(10), solletage varchar(4), istetage varchar(4), sollraum varchar(6), istraum varchar(6), sollmenge decimal(14,2), istmenge decimal(14,2), einheit varchar(3), userid varchar(50), zeitstempel varchar(18), bemerkung1 varchar(50), bemerkung2 varchar(100), neu varchar(1), withfoto varchar(1), BUSINESS KEY(mandant, haushalt, abinummer, gangnr, nummer))\n");
        sb.append("20200401:CREATE TABLE raumliste (mandant varchar(3), haushalt varchar(4), abinummer varchar(10), gangnr varchar(3), gebaeude varchar(10), etage varchar(4), raum varchar(6), status int, bemerkung varchar(100), BUSINESS KEY(mandant, haushalt, abinummer, gangnr, gebaeude, etage, raum))\n");
        sb.append("20200401:CREATE TABLE gangliste (mandant varchar(3), haushalt varchar(4), abinummer varchar(10), gangnr varchar(3), ansager varchar(50), aufschreiber varchar(50), kontrolleur varchar(50), inventurleiter varchar(50), datumstart varchar(8), datumende varchar(8), status int, numvon varchar(30), numbis varchar(30), bemerkung varchar(50), resourceid varchar(8), BUSINESS KEY(mandant, haushalt, abinummer, gangnr))\n");
        sb.append("20200401:CREATE TABLE ergebnisliste (mandant varchar(3), haushalt varchar(4), abinummer varchar(10), nummer varchar(30), gangnr varchar(3), origbuckr varchar(4), fremdschluessel varchar(50), bezeichnung varchar(50), gebaeude varchar(10), etage varchar(4), raum varchar(6), menge decimal(14,2), einheit varchar(3), userid varchar(50), zeitstempel varchar(18), zaehlbemerkung1 varchar(50), zaehlbemerkung2 varchar(100), raumbemerkung varchar(100), nachbemerkung varchar(100), grundabgang varchar(100), neu varchar(1), chkfertig varchar(1), chkabgang varchar(1), chkignore varchar(1), chkauswahl varchar(1), BUSINESS KEY(mandant, haushalt, abinummer, nummer, gangnr))\n");
        sb.append("20200401:CREATE TABLE permissions (mandant varchar(3), userid varchar(50), buckr varchar(4), p_online int, p_offline int, p_anl int, p_config int, p_admin int, oe01 varchar(10), oe02 varchar(10), oe03 varchar(10), oe04 varchar(10), oe05 varchar(10), oe06 varchar(10), oe07 varchar(10), oe08 varchar(10), oe09 varchar(10), oe10 varchar(10), be01 varchar(4), be02 varchar(4), be03 varchar(4), be04 varchar(4), be05 varchar(4), be06 varchar(4), be07 varchar(4), be08 varchar(4), be09 varchar(4), be10 varchar(4), BUSINESS KEY(mandant, userid, buckr))\n");
        sb.append("20200401:CREATE TABLE anltab (mandant varchar(3), haushalt varchar(4), tabname varchar(8), applid varchar(4), applmode varchar(6), bezeichnung varchar(30), version int, BUSINESS KEY(mandant, haushalt, tabname))\n");
        sb.append("20200401:CREATE TABLE anltabfields (mandant varchar(3), haushalt varchar(4), tabname varchar(8), fieldname varchar(5), bezeichnung varchar(50), datatyp varchar(10), len int, scale int, withthousandseparator int,withleadingzeroes int,blankwhenzeroes int,withsign int,keyformat varchar(12),fillchar varchar(1),alignment varchar(12), dateformat varchar(10), modus varchar(8), kategorie varchar(8), formel varchar(255), werte varchar(255), source varchar(8), updatemode varchar(1), BUSINESS KEY(mandant, haushalt, tabname, fieldname))\n");
        sb.append("20200401:CREATE TABLE anltabfieldext (mandant varchar(3), haushalt varchar(4), tabname varchar(8), fieldname varchar(5), bemerkung varchar(255), BUSINESS KEY (mandant, haushalt, tabname, fieldname))\n");
        sb.append("20200401:CREATE TABLE etityp (mandant varchar(3), haushalt varchar(4), etityp varchar(20), bezeichnung varchar(30), papierbreite int, papierhoehe int, papierausrichtung varchar(1), papierrandoben int, papierrandunten int, papierrandlinks int, papierrandrechts int, anzahlspalten int, anzahlzeilen int, etikettenzeilenabstand int, etikettenspaltenabstand int, veraenderbar int, BUSINESS KEY (mandant, haushalt, etityp))\n");
        sb.append("20200401:CREATE TABLE etilay (mandant varchar(3), haushalt varchar(4), etityp varchar(20), etilay varchar(20), bezeichnung varchar(30), invetikett int, anlagenetikett int, raumetikett int, veraenderbar int, ordner varchar(255), dateiname varchar(255), dateiendung varchar(3), BUSINESS KEY (mandant, haushalt, etityp, etilay))\n");
        sb.append("20200401:CREATE TABLE etipos (mandant varchar(3), haushalt varchar(4), etityp varchar(20), etilay varchar(20), xpos int, ypos int, breite int, ausrichtung int, schrift varchar(30), groesse int, fett int, kursiv int, unterstrichen int, formel varchar(255), BUSINESS KEY (mandant, haushalt, etityp, etilay, xpos, ypos))\n");
        sb.append("20200401:CREATE TABLE suchfelder (mandant varchar(3), nummer varchar(30), suchfeld1 varchar(50), suchfeld2 varchar(50), suchfeld3 varchar(50), suchfeld4 varchar(50), suchfeld5 varchar(50), suchfeld6 varchar(50), suchfeld7 varchar(50), suchfeld8 varchar(50), suchfeld9 varchar(50), suchfeld10 varchar(50), suchfeld11 varchar(50), suchfeld12 varchar(50), suchfeld13 varchar(50), suchfeld14 varchar(50), suchfeld15 varchar(50), suchfeld16 varchar(50), suchfeld17 varchar(50), suchfeld18 varchar(50), suchfeld19 varchar(50), suchfeld20 varchar(50), suchfeld21 varchar(50), suchfeld22 varchar(50), suchfeld23 varchar(50), suchfeld24 varchar(50), suchfeld25 varchar(50), suchfeld26 varchar(50), suchfeld27 varchar(50), suchfeld28 varchar(50), suchfeld29 varchar(50), suchfeld30 varchar(50), BUSINESS KEY(mandant,nummer))\n");
        sb.append("20200401:CREATE TABLE inventarfremd (mandant varchar(3), nummer varchar(30), fremdschluessel varchar(50), BUSINESS KEY(mandant,nummer))\n");
        sb.append("20200401:CREATE TABLE meldeclientconfig (mandant varchar(3), emailadresse varchar(255), smtphost varchar(255), smtpport varchar(5), usessl int, username varchar(255), password varchar(255), emailmessagefield1 varchar(255), emailmessagefield2 varchar(255), emailmessagefield3 varchar(255), emailmessagefield4 varchar(255), emailbetreff varchar(255), meldeclientuser varchar(50), leitfadenlink varchar(255), BUSINESS KEY (mandant))\n");
        sb.append("20200401:CREATE TABLE journal (mandant varchar(3), haushalt varchar(4), zeitstempel varchar(18), userid varchar(50), tac varchar(12), opc varchar(4), rc int, msg varchar(255), hasdetail varchar(1), BUSINESS KEY(mandant, haushalt, zeitstempel))\n");
        sb.append("20200401:CREATE TABLE journaldetail (mandant varchar(3), haushalt varchar(4), zeitstempel varchar(18), lfdnr int, feldname varchar(50), alterwert varchar(255), neuerwert varchar(255), BUSINESS KEY(mandant, haushalt, zeitstempel, lfdnr))\n");
        sb.append("20200401:CREATE TABLE suchkriterien(mandant varchar(3), haushalt varchar(4), userid varchar(50), kriterium varchar(20), beschreibung varchar(255), wert1 varchar(255), wert2 varchar(255), wert3 varchar(255), wert4 varchar(255), wert5 varchar(255), wert6 varchar(255), BUSINESS KEY(mandant, haushalt, userid, kriterium))\n");


        // Photo data is declared not null with each database's large-binary type. The copy step
        // selects daten unchanged, so rows whose daten is NULL in the _TMP table make the INSERT
        // fail.
        sb.append("20200401:ORACLE=CREATE TABLE inventarfoto(mandant varchar(3), haushalt varchar(4), nummer varchar(30), daten blob not null, BUSINESS KEY(mandant,haushalt,nummer))\n");
        sb.append("20200401:MSSQL=CREATE TABLE inventarfoto(mandant varchar(3), haushalt varchar(4), nummer varchar(30), daten varbinary(max) not null, BUSINESS KEY(mandant,haushalt,nummer))\n");
        sb.append("20200401:DERBY=CREATE TABLE inventarfoto(mandant varchar(3), haushalt varchar(4), nummer varchar(30), daten blob not null, BUSINESS KEY(mandant,haushalt,nummer))\n");
        sb.append("20200401:DEFAULT=CREATE TABLE inventarfoto(mandant varchar(3), haushalt varchar(4), nummer varchar(30), daten longblob not null, BUSINESS KEY(mandant,haushalt,nummer))\n");
        sb.append("20200401:RESETDEFAULT\n");

        sb.append("20200401:ORACLE=CREATE TABLE inventarfototmp(mandant varchar(3), haushalt varchar(4), abinummer varchar(10), gangnr varchar(3), nummer varchar(30), daten blob not null, BUSINESS KEY(mandant,haushalt,abinummer,gangnr,nummer))\n");
        sb.append("20200401:MSSQL=CREATE TABLE inventarfototmp(mandant varchar(3), haushalt varchar(4), abinummer varchar(10), gangnr varchar(3), nummer varchar(30), daten varbinary(max) not null, BUSINESS KEY(mandant,haushalt,abinummer,gangnr,nummer))\n");
        sb.append("20200401:DERBY=CREATE TABLE inventarfototmp(mandant varchar(3), haushalt varchar(4), abinummer varchar(10), gangnr varchar(3), nummer varchar(30), daten blob not null, BUSINESS KEY(mandant,haushalt,abinummer,gangnr,nummer))\n");
        sb.append("20200401:DEFAULT=CREATE TABLE inventarfototmp(mandant varchar(3), haushalt varchar(4), abinummer varchar(10), gangnr varchar(3), nummer varchar(30), daten longblob not null, BUSINESS KEY(mandant,haushalt,abinummer,gangnr,nummer))\n");
        sb.append("20200401:RESETDEFAULT\n");

        // Schema auf Version 20200401 bringen
        sql.checkDBVersion(new ByteArrayInputStream(sb.toString().getBytes()), "btfsystem", "dbversion", null);
    }

    /**
     * Drops one index with the syntax of the current database. Indexes whose names mark them as
     * key-backing are skipped: Oracle names starting with SYS, Derby names starting with SQL, SQL
     * Server names starting with PK_, and PRIMARY on MySQL and MariaDB. Other database types get
     * no statement at all. Any SQLException is logged and swallowed, so one failing drop does not
     * stop the migration, while a ParseException still propagates.
     */
    private static void dropIndex(AbstractSql sql, String tableName, String idxName) throws ParseException {
        try {

            if (sql.getDataBaseType().equalsIgnoreCase("ORACLE")) {
                if (!idxName.startsWith("SYS")) {
                    sql.executeUpdate("DROP INDEX "+idxName, null);
                }
            } else if (sql.getDataBaseType().equalsIgnoreCase("DERBY")) {
                if (!idxName.startsWith("SQL")) {
                    sql.executeUpdate("DROP INDEX "+idxName, null);
                }
            } else if (sql.getDataBaseType().equalsIgnoreCase("MSSQL")) {
                if (!idxName.startsWith("PK_")) {
                    try {
                        // SQL Server expects the table-qualified form table.index, while MySQL and
                        // MariaDB below use "index ON table".
                        sql.executeUpdate("DROP INDEX "+tableName+"."+idxName, null);
                    } catch (SQLException e) {
                        // Error 3723 with state S0005 is passed over without a log entry. Any
                        // other SQLException is rethrown, and the outer catch only logs it, so it
                        // too does not reach the caller.
                        if (e.getErrorCode() == 3723 && "S0005".equals(e.getSQLState())) {
                            // Index dient einer Constraint und kann nicht direkt gelöscht werden -> ignorieren
                        } else {
                            throw e;
                        }
                    }
                }
            } else if (sql.getDataBaseType().equalsIgnoreCase("MySql")
                || sql.getDataBaseType().equalsIgnoreCase("MariaDB")) {
                if (!idxName.equals("PRIMARY")) {
                    sql.executeUpdate("DROP INDEX "+idxName+" ON "+tableName, null);
                }
            }

        } catch (SQLException sqle) {
            B2Protocol.getInstance().error(sqle);
        }
    }

    /**
     * Creates the secondary indexes on the freshly filled tables. Any SQLException propagates to
     * execute and stops the migration before the view is created.
     */
    private static void createIndex(AbstractSql sql) throws SQLException, ParseException {
        sql.executeUpdate("CREATE INDEX inventar_maninv ON inventar (mandant, nummer)", null);
        sql.executeUpdate("CREATE INDEX inventartmp_maninv ON inventartmp (mandant, nummer)", null);
        // Unique index: the copied inventarfremd rows must not repeat a (mandant, fremdschluessel)
        // pair, or this statement fails.
        sql.executeUpdate("CREATE UNIQUE INDEX inventarfremdkey_idx ON inventarfremd (mandant, fremdschluessel)", null);
        sql.executeUpdate("CREATE INDEX zaehliste_maninv ON zaehlliste (mandant, nummer)", null);
        sql.executeUpdate("CREATE INDEX inventar_zaehl ON inventar (mandant, haushalt, abinummer, gebaeude, etage, raum)", null);
        // The descending lfdnr and zeitstempel columns order the newest history entries of an item
        // first within each key prefix.
        sql.executeUpdate("CREATE INDEX idx_hisdetail on hisdetail (mandant,haushalt,nummer,zeitstempel,lfdnr desc)", null);
        sql.executeUpdate("CREATE INDEX idx_history on historie (mandant,haushalt,nummer,zeitstempel desc)", null);
        sql.executeUpdate("CREATE INDEX idx_history_text on historie (mandant,haushalt,nummer,text2)", null);
    }

    /**
     * Renames a table to NAME_TMP using each dialect's statement: sp_rename on SQL Server, RENAME
     * … TO on Oracle, and RENAME TABLE … TO elsewhere. For example, inventar becomes inventar_TMP,
     * the name the copy step reads from and later drops.
     */
    private static void renameTables(AbstractSql sql, String tableName) throws SQLException, ParseException {
        if (sql.getDataBaseType().equalsIgnoreCase("MSSQL")) {
            sql.executeUpdate("EXEC sp_rename '"+tableName+"','" + tableName + "_TMP';", null);
        } else if (sql.getDataBaseType().equalsIgnoreCase("ORACLE")) {
            sql.executeUpdate("RENAME "+tableName+" TO " + tableName + "_TMP", null);
        } else {
            sql.executeUpdate("RENAME TABLE "+tableName+" TO " + tableName + "_TMP", null);
        }
    }
}
