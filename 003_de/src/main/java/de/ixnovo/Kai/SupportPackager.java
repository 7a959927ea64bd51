/*
 * Packs support data into a ZIP archive in dumpDir and loads such an archive back into the
 * database, depending on which constructor built the object; run() then dispatches on the mode.
 * Export fills a temporary folder with an inhalt.properties, optional ini and log copies and a
 * DBDump of the tables chosen by the package flags, then zips that folder. Import unpacks the dump
 * files, lifts them through a temporary Derby database when the package's schema version differs
 * from the installed one, and imports them with the mandant rewritten to the target. The static
 * factories turn an archive into a DtaSupportPackage descriptor: from its inhalt.properties, from
 * an old-style file name, or as an invalid-file marker. createSelectorList maps the flags to table
 * lists for both directions.
 */
package de.ixnovo.Kai;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.FileZipper;
import de.ixnovo.Kai.data.DtaSupportPackage;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.Derby;
import de.ixnovo.halloServer.dump.ColumnChangeValues;
import de.ixnovo.halloServer.dump.ColumnFilterValues;
import de.ixnovo.halloServer.dump.DBDump;
import de.ixnovo.halloServer.dump.Selector;
import de.ixnovo.halloServer.dump.SelectorList;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

/**
 * Exportiert oder importiert ein Support-Paket.
 */
public class SupportPackager implements Runnable {

    /**
     * Operating mode read by run(). The export constructor leaves "EXPO"; the import constructor
     * overwrites it with "IMPO" after delegating. Any other value makes run() throw.
     */
    private String mode = "EXPO";

    /**
     * Descriptor driving both directions. It supplies the file name and the content flags.
     * manHH.mandant is the source mandant used to filter exported rows; targetManHH.mandant is the
     * mandant data is imported into.
     */
    private final DtaSupportPackage dtaSupportPackage;
    /**
     * Folder of the archive: export writes dumpDir + "/" + dateiname, and import reads the same
     * path.
     */
    private final String dumpDir;
    /**
     * Both folder paths are null in import mode. Export copies nothing from a folder that is null
     * or empty.
     */
    private final String logDir;
    private final String iniDir;
    /**
     * Database connection: the source of the dumped tables on export, and the target of the
     * import.
     */
    private final AbstractSql sourceSQL;
    /**
     * Only the export path passes this script on, to DBDump.executeExport. Import reads create.sql
     * from the unpacked package instead.
     */
    private final String createSqlScript;

    /**
     * Konstruktor für Export.
     *
     * @param dtaSupportPackage Das zu exportierende Support-Paket
     * @param dumpDir Verzeichnis für die Zieldatei
     * @param logDir Verzeichnis mit den Logdateien
     * @param iniDir Verzeichnis mit den ini-Dateien
     * @param sourceSQL Datenbankverbindung
     * @param schema Datenbankschema
     * @param createSqlScript Createscript
     */
    public SupportPackager(DtaSupportPackage dtaSupportPackage,
                           String dumpDir, String logDir, String iniDir,
                           AbstractSql sourceSQL, String schema, String createSqlScript) {
        // Only stores references. Folders and the connection are not checked until run() uses
        // them.
        this.dtaSupportPackage = dtaSupportPackage;
        this.dumpDir = dumpDir;
        this.logDir = logDir;
        this.iniDir = iniDir;
        this.sourceSQL = sourceSQL;
        this.createSqlScript = createSqlScript;
    }

    /**
     * Konstruktor für Import.
     *
     * @param dtaSupportPackage Das einzuspielende Support-Paket
     * @param dumpDir Verzeichnis mit den Zieldateien
     * @param sourceSQL Datenbankverbindung
     * @param schema Datenbankschema
     * @param createSqlScript Createscript
     */
    public SupportPackager(DtaSupportPackage dtaSupportPackage,
                           String dumpDir,
                           AbstractSql sourceSQL, String schema, String createSqlScript) {
        // this(...) must come first in a constructor, so the mode is switched afterwards. Log and
        // ini folders are null because import copies no files.
        this(dtaSupportPackage, dumpDir, null, null, sourceSQL, schema, createSqlScript);
        mode = "IMPO";
    }

    /**
     * Any failure leaves run() as a RuntimeException. Checked exceptions are wrapped by the export
     * and import methods.
     */
    @Override
    public void run() {
        // Plain string comparison on the mode set by the constructor.
        if( mode.equals("EXPO"))
            exportSupportPackage();
        else if( mode.equals("IMPO"))
            importSupportPackage();
        else
            throw new RuntimeException("SupportPackager: Unbekannter Betriebsmodus " + mode);
    }

    /**
     * Runs export in this order: temp folder, property collection, ini and log copies, database
     * dump, storing inhalt.properties, zipping, and cleanup in finally.
     */
    private void exportSupportPackage() {
        try {
            // Temp-Verzeichnis in Unterverzeichnis mit Namen der Zieldatei erzeugen
            String targetDirName = dtaSupportPackage.dateiname.toString().trim();
            // Drops the last four characters, the ".zip" extension. For example "X_SS2.zip"
            // becomes "X_SS2". A name shorter than four characters makes substring throw.
            targetDirName = targetDirName.substring(0, targetDirName.length() - 4);
            // createTempFile reserves a unique name such as "X_SS2-12345". Deleting that file and
            // calling mkdirs turns the name into an empty directory.
            File tempDir = File.createTempFile(targetDirName + "-", "");
            tempDir.delete();
            if( ! tempDir.mkdirs() )
                throw new RuntimeException("Verzeichnis " + tempDir.getAbsolutePath() + " kann nicht angelegt werden.");
            // Timer 150 is stopped with the same id and label in the finally block, after the temp
            // folder is deleted.
            B2Protocol.startTimer(150, "ExportDBDump - " + targetDirName);
            try {
                // The content folder carries the archive's base name, so FileZipper packs
                // everything below a folder of that name.
                File targetDir = new File(tempDir.getAbsolutePath() + "/" + targetDirName);
                if( ! targetDir.mkdirs() )
                    throw new RuntimeException("Verzeichnis " + targetDir.getAbsolutePath() + " kann nicht angelegt werden.");
                // The db subfolder receives the DBDump output. Import flattens entry paths when
                // unpacking, so these files land directly in its working folder.
                File targetDBDir = new File(targetDir.getAbsolutePath() + "/db");
                if( ! targetDBDir.mkdirs() )
                    throw new IOException("Verzeichnis \"" + targetDBDir.getAbsolutePath() + "\" kann nicht angelegt werden.");

                // inhalt.properties aufbauen
                Properties inhalt = new Properties();
                // These key names are read back by createDtaSupportPackageFromZip, so renaming one
                // here breaks reading new-style packages.
                inhalt.put("Version", dtaSupportPackage.version.toString().trim());
                // "Mandant" records the target mandant, while the rows are filtered by
                // manHH.mandant further down. The reader puts this value into manHH.mandant of the
                // descriptor it builds.
                inhalt.put("Mandant", dtaSupportPackage.targetManHH.mandant.toString().trim());
                // Buchungskreis is written only when present; the reader then falls back to an
                // empty value.
                if (!dtaSupportPackage.targetManHH.haushalt.isContentEmpty())
                    inhalt.put("Buchungskreis", dtaSupportPackage.targetManHH.haushalt.toString().trim());
                inhalt.put("Ersteller", dtaSupportPackage.userPKey.userid.toString().trim());
                inhalt.put("ResourceID", dtaSupportPackage.resourceid.toString().trim());
                // The reader uses the defaults "31.12.2099" and "23:59:59" when these keys are
                // missing.
                inhalt.put("Datum", dtaSupportPackage.datum.toExternalString().trim());
                inhalt.put("Uhrzeit", dtaSupportPackage.uhrzeit.toExternalString().trim());
                inhalt.put("Kommentar", dtaSupportPackage.kommentar.toExternalString());
                // Flags are stored as "true"/"false" text, so Boolean.parseBoolean can read them
                // back, both below and in the reader.
                inhalt.put("Konfiguration", String.valueOf(dtaSupportPackage.flagConfig.getContent()));
                inhalt.put("Logdateien", String.valueOf(dtaSupportPackage.flagLogfiles.getContent()));
                inhalt.put("Stammdaten", String.valueOf(dtaSupportPackage.flagStammdaten.getContent()));
                inhalt.put("Inventare", String.valueOf(dtaSupportPackage.flagInventare.getContent()));
                inhalt.put("Fotos", String.valueOf(dtaSupportPackage.flagFotos.getContent()));
                inhalt.put("Historie", String.valueOf(dtaSupportPackage.flagHistorie.getContent()));
                inhalt.put("Inventuren", String.valueOf(dtaSupportPackage.flagInventuren.getContent()));
                inhalt.put("Ereignisprotokoll", String.valueOf(dtaSupportPackage.flagEreignisprotokoll.getContent()));
                inhalt.put("Benutzer", String.valueOf(dtaSupportPackage.flagBenutzer.getContent()));
                inhalt.put("Berechtigungen", String.valueOf(dtaSupportPackage.flagBerechtigungen.getContent()));

                // Config kopieren
                if (Boolean.parseBoolean(inhalt.getProperty("Konfiguration"))) {
                    // Copies files ending in .ini and excludes names starting with a dot. A false
                    // return from copyFile clears the flag.
                    if (iniDir != null && iniDir.length() > 0 &&
                            ! B2Utils.copyFile(
                                    iniDir,
                                    targetDir.getAbsolutePath() + "/ini",
                                    new String[]{".*\\.ini$"},
                                    new String[]{"^\\..*$"}))
                        inhalt.setProperty("Konfiguration", "false");
                }

                // Log kopieren
                if (Boolean.parseBoolean(inhalt.getProperty("Logdateien"))) {
                    if (logDir != null && logDir.length() > 0) {
                        // Flushes and rotates the protocol so that pending entries are written to
                        // the log files before they are copied.
                        B2Protocol.getInstance().flushAndRotate();
                        if (!B2Utils.copyFile(
                                logDir,
                                targetDir.getAbsolutePath() + "/logs",
                                new String[]{".*\\.log$"},
                                new String[]{"^\\..*$"}))
                            inhalt.setProperty("Logdateien", "false");
                    }
                }

                // Datenbank aufbauen und Daten rausschreiben
                if (Boolean.parseBoolean(inhalt.getProperty("Stammdaten")) ||
                        Boolean.parseBoolean(inhalt.getProperty("Inventare")) ||
                        Boolean.parseBoolean(inhalt.getProperty("Fotos")) ||
                        Boolean.parseBoolean(inhalt.getProperty("Historie")) ||
                        Boolean.parseBoolean(inhalt.getProperty("Inventuren")) ||
                        Boolean.parseBoolean(inhalt.getProperty("Ereignisprotokoll")) ||
                        Boolean.parseBoolean(inhalt.getProperty("Benutzer")) ||
                        Boolean.parseBoolean(inhalt.getProperty("Berechtigungen"))) {
                    // Selectorlist für Export erzeugen
                    SelectorList selectorList = createSelectorList(sourceSQL, dtaSupportPackage, null, null);

                    // Mandantenfilter setzen
                    ColumnFilterValues cfv = new ColumnFilterValues();
                    for (Selector selector : selectorList.getAll()) {
                        // Every selected table gets the condition mandant = source mandant. With
                        // manHH.mandant "01", only rows of mandant 01 are exported.
                        cfv.add(selector.getTableName(), "mandant", dtaSupportPackage.manHH.mandant.toString().trim());
                    }
                    selectorList = createSelectorList(sourceSQL, dtaSupportPackage, cfv, null);

                    // Export
                    DBDump.executeExport(sourceSQL, targetDBDir.getAbsolutePath(), selectorList, createSqlScript,
                            true, true, Level.WARNING);
                }

                // inhalt.properties speichern
                FileOutputStream fos = new FileOutputStream(targetDir.getAbsolutePath() + "/inhalt.properties");
                try {
                    inhalt.store(fos, null);
                    fos.flush();
                } finally {
                    fos.close();
                }

                // in ZIP packen
                FileZipper fileZipper = new FileZipper(
                        targetDir.getAbsolutePath(),
                        dumpDir + "/" + dtaSupportPackage.dateiname.toString().trim(),
                        targetDir.getAbsolutePath() + "/inhalt.properties");
                fileZipper.run();
            } finally {
                try {
                    // The nested finally still stops the timer when deleting the temp folder
                    // throws.
                    B2Utils.deleteDir(tempDir);
                } finally {
                    B2Protocol.stopTimer(150, "ExportDBDump - " + targetDirName);
                }
            }
        } catch(RuntimeException e) {
            // Logs the exception before it leaves run(). Checked exceptions are wrapped so run()
            // can throw them.
            B2Protocol.getInstance().error(e);
            throw e;
        } catch(Exception e) {
            B2Protocol.getInstance().error(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs import in this order: temp folder, unpacking, loading data (with an optional version
     * lift), then follow-up clean-ups on the target mandant. The temp folder is removed in
     * finally.
     */
    private void importSupportPackage() {
        try {
            // Temp-Verzeichnis in Unterverzeichnis mit Namen der Quelldatei erzeugen
            String targetDirName = dtaSupportPackage.dateiname.toString().trim();
            // Same ".zip" stripping as in export, used only to name the working folder.
            targetDirName = targetDirName.substring(0, targetDirName.length() - 4);
            File tempDir = File.createTempFile(targetDirName + "-", "");
            tempDir.delete();
            if( ! tempDir.mkdirs() )
                throw new RuntimeException("Verzeichnis " + tempDir.getAbsolutePath() + " kann nicht angelegt werden.");
            B2Protocol.startTimer(150, "ImportDBDump - " + targetDirName);
            try {
                File sourceDir = new File(tempDir.getAbsolutePath() + "/" + targetDirName);
                if( ! sourceDir.mkdirs() )
                    throw new RuntimeException("Verzeichnis " + sourceDir.getAbsolutePath() + " kann nicht angelegt werden.");
                // The archive must exist in dumpDir; otherwise import stops before anything is
                // unpacked.
                File sourceZipFile = new File(dumpDir + "/" + dtaSupportPackage.dateiname.toString().trim());
                if( ! sourceZipFile.exists() )
                    throw new RuntimeException("Datei " + sourceZipFile.getAbsolutePath() + " existiert nicht.");

                // Dateien entpacken
                entpacken(sourceZipFile, sourceDir);
                // entpacken only stops its loop on interrupt and does not throw, so this check
                // turns an interrupt into an abort before any data is loaded.
                if( Thread.currentThread().isInterrupted() )
                    throw new RuntimeException("Vorgang abgebrochen.");

                // Inhalte einspielen
                einspielen(sourceDir);
                if( Thread.currentThread().isInterrupted() )
                    throw new RuntimeException("Vorgang abgebrochen.");

                // Anlagentabellen des Zielmandanten aktualisieren
                Application.updateAnlTab(sourceSQL, dtaSupportPackage.targetManHH.mandant.toString());

                // Berechtigungen bereinigen
                Application.cleanUpPermissions(sourceSQL);

                // Inventuren optional entfernen
                if (dtaSupportPackage.flagInventuren.isFalse())
                    Application.cleanUpInventuren(sourceSQL, dtaSupportPackage.targetManHH.mandant.toString());

                // Fotos optional entfernen
                if (dtaSupportPackage.flagFotos.isFalse())
                    Application.cleanUpFotos(sourceSQL, dtaSupportPackage.targetManHH.mandant.toString());
            } finally {
                try {
                    B2Utils.deleteDir(tempDir);
                } finally {
                    B2Protocol.stopTimer(150, "ImportDBDump - " + targetDirName);
                }
            }
        } catch(RuntimeException e) {
            // Unlike export, import does not log here; it only passes exceptions on, wrapping
            // checked ones.
            throw e;
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Extracts only the dump files into sourceDir. It reads entries strictly in archive order
     * through one ZipInputStream.
     */
    private void entpacken(File sourceZipFile, File sourceDir) throws IOException {
        ZipInputStream zis = new ZipInputStream(new FileInputStream(sourceZipFile));
        try {
            // A 64 KiB buffer is reused for every entry.
            byte[] daten = new byte[65536];
            for(ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
                // Only .xml, .sql and .dat entries are extracted. inhalt.properties, ini and log
                // files in the archive are skipped.
                if (entry.getName().endsWith(".xml") ||
                        entry.getName().endsWith(".sql") ||
                        entry.getName().endsWith(".dat")) {
                    // File.getName() keeps only the last path part, so "X/db/create.sql" is
                    // written as sourceDir/create.sql. Entries sharing a base name overwrite one
                    // another.
                    File entryFile = new File(entry.getName());
                    FileOutputStream fos = new FileOutputStream(sourceDir.getAbsoluteFile() + "/" + entryFile.getName());
                    try {
                        // ZipInputStream.read returns -1 at the end of the current entry, which
                        // ends the copy loop.
                        int anzahl = zis.read(daten);
                        while (anzahl >= 0) {
                            fos.write(daten, 0, anzahl);
                            anzahl = zis.read(daten);
                        }
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                }

                // Wenn wir unterbrochen wurden, dann geben wir auf.
                if(Thread.currentThread().isInterrupted())
                    break;
            }
        } catch(ZipException e) {
            // java.util.zip rejects encrypted entries with a ZipException whose message starts
            // with "encrypted". That case becomes a readable German message; other zip errors pass
            // on unchanged.
            if( e.getMessage() != null && e.getMessage().startsWith("encrypted"))
                throw new RuntimeException("Die Datei ist verschlüsselt.");
            throw e;
        } finally {
            zis.close();
        }
    }

    /**
     * Reads dbversion from the first row of btfsystem. Returns 0 when the table has no rows and -1
     * when the table is missing; any other SQLException propagates.
     */
    private int getDBVersionFromDatabase(AbstractSql sql) throws ParseException, SQLException {
        int installedVersion = 0;
        ResultSet rs = null;
        try {
            rs = sql.executeQuery("select dbversion from btfsystem", null);
            if (rs.next())
                installedVersion = rs.getInt("dbversion");
        } catch (SQLException e) {
            // Tabelle nicht vorhanden
            if (Methods.isTableMissing(e))
                installedVersion = -1;
            else
                throw e;
        } finally {
            // The result set is closed through the connection wrapper, whether or not the query
            // failed.
            if (rs != null)
                sql.close(rs);
        }
        return installedVersion;
    }

    /**
     * Reads the schema version of a create script. Each non-blank line not starting with "#" is
     * parsed up to its first colon, and the last such line wins. For example, lines "1: create
     * ..." and "3: alter ..." give 3; a file without such lines gives 0. A content line without a
     * colon makes substring(0, -1) throw.
     */
    private int getDBVersionFromSqlScript(String sqlScript) throws IOException {
        int version = 0;
        InputStream is = new FileInputStream(new File(sqlScript));
        try {
            BufferedInputStream buf = new BufferedInputStream(is);
            // InputStreamReader without a charset uses the platform default encoding.
            BufferedReader reader = new BufferedReader(new InputStreamReader(buf));
            try {
                String line = reader.readLine();
                while (line != null) {
                    if (line.trim().length() > 0 && !line.startsWith("#")) {
                        int idx = line.indexOf(":");
                        version = Integer.valueOf(line.substring(0, idx));
                    }
                    line = reader.readLine();
                }
            } finally {
                // Closing the reader also closes the streams below it; the outer close of is then
                // has no further effect.
                reader.close();
            }
        } finally {
            is.close();
        }
        return version;
    }

    /**
     * Spielt das Support-Paket ein.
     * Optional werden Daten einer älteren Version aktualisiert.
     *
     * @param sourceDir Quellverzeichnis
     * @throws Exception bei Fehlern
     */
    private void einspielen(File sourceDir) throws Exception {
        // Compares the version of the package's own create.sql with the live database. Any
        // difference, older, newer or -1 for a missing table, takes the lift path below.
        int scriptVersion = getDBVersionFromSqlScript(sourceDir.getAbsolutePath() + "/create.sql");
        int dbVersion = getDBVersionFromDatabase(sourceSQL);

        // Table names come from the descriptor's flags. They limit the re-export and define which
        // tables get the mandant rewrite.
        List<String> tableNameList = new ArrayList<>();

        SelectorList selectorList = createSelectorList(sourceSQL, dtaSupportPackage, null, null);
        for(Selector selector: selectorList.getAll())
            tableNameList.add(selector.getTableName());

        // Version der Datenbank wird hochgezogen. Dazu Derby öffnen und Export selbst machen
        if (scriptVersion != dbVersion) {
            String dbName = sourceDir.getAbsolutePath() + "/Kai";
            AbstractSql sql = Derby.getInstance(dbName, null, null, null);
            try {
                // Applies the package's own create.sql to the Derby database, so the old dump fits
                // its tables.
                sql.checkDBVersion(sourceDir.getAbsolutePath() + "/create.sql", "btfsystem", "dbversion", false);
                // Das Original einspielen
                selectorList = DBDump.createSelectorList(sql, null, null, DBDump.createTablenameListFromMetadata(sourceDir.getAbsoluteFile() + "/.metadata.xml"));
                DBDump.executeImport(sql, sourceDir.getAbsolutePath(), selectorList,
                        true,
                        false, false, Level.INFO);
                // Dateien löschen, auf aktuelle Version heben und neu exportieren
                for(File datei: sourceDir.listFiles()) {
                    if (datei.isFile() && !datei.delete())
                        throw new IOException("Datei " + datei.getAbsolutePath() + " kann nicht gelöscht werden.");
                }
                // Applies the current create.sql from the folder in parameter Kai_dbScriptDir,
                // which defaults to "/db".
                sql.checkDBVersion(B2Parameter.getInstance().get("Kai_dbScriptDir", "/db") + "/create.sql", "btfsystem", "dbversion", false);
                // The re-export covers only the flagged tables, so the later import finds exactly
                // the files its selector list expects.
                selectorList = DBDump.createSelectorList(sql, null, null, tableNameList);
                DBDump.executeExport(sql, sourceDir.getAbsolutePath(), selectorList,
                        null,
                        true, true, Level.WARNING);
            } finally {
                // The Derby instance is shut down even when the lift fails, before the caller
                // deletes the temp folder.
                Derby.shutdown(dbName);
            }
        }

        // The mandant is rewritten only when source and target differ.
        String newMandant = dtaSupportPackage.targetManHH.mandant.toString().trim();
        String oldMandant = dtaSupportPackage.manHH.mandant.toString().trim();

        // Import
        ColumnChangeValues ccv = null;
        // For example, source "01" and target "05" register a 01 to 05 change on the mandant
        // column of every flagged table. ccv stays null when both are equal, so values are
        // imported unchanged.
        if (newMandant != null && !oldMandant.equals(newMandant)) {
            ccv = new ColumnChangeValues();
            for (String tableName : tableNameList)
                ccv.add(tableName, "mandant", oldMandant, newMandant);
        }
        // The list is rebuilt against the target connection so that catalog and schema match it,
        // and the mandant change is attached.
        selectorList = createSelectorList(sourceSQL, dtaSupportPackage, null, ccv);
        DBDump.executeImport(sourceSQL, sourceDir.getAbsolutePath(), selectorList,
                true,
                false, false, Level.INFO);

        // wollen wir die ANLBU-Verbindungen löschen
        if( ! dtaSupportPackage.deleteAnlbuVerbindung.isContentEmpty())
            sourceSQL.executeUpdate("update buchungskreise set conname=?, dialogtab=?, exporttab=?, importtab=? where mandant=?",
                    new Object[]{null, null, null, null, newMandant});
    }

    /**
     * Maps an old package code to flags. SS1 and CS1 set only configuration and logs. SS2 adds
     * Stammdaten. SS3 adds Inventare, Historie, Inventuren and, if enabled by parameter, Fotos.
     * Any other code leaves every flag as it was.
     */
    private static void setDtaSupportPackageFlagsOldStyle(String pack, DtaSupportPackage dtaSupportPackage) {
        // Flags setzen nach alter Philosophie aus Dateiname
        if (pack.equals("SS1") || pack.equals("CS1")) {
            dtaSupportPackage.flagConfig.setContent(true);
            dtaSupportPackage.flagLogfiles.setContent(true);
            dtaSupportPackage.flagStammdaten.setContent(false);
            dtaSupportPackage.flagInventare.setContent(false);
            dtaSupportPackage.flagFotos.setContent(false);
            dtaSupportPackage.flagHistorie.setContent(false);
            dtaSupportPackage.flagInventuren.setContent(false);
            dtaSupportPackage.flagEreignisprotokoll.setContent(false);
            dtaSupportPackage.flagBenutzer.setContent(false);
            dtaSupportPackage.flagBerechtigungen.setContent(false);
        } else if (pack.equals("SS2")) {
            dtaSupportPackage.flagConfig.setContent(true);
            dtaSupportPackage.flagLogfiles.setContent(true);
            dtaSupportPackage.flagStammdaten.setContent(true);
            dtaSupportPackage.flagInventare.setContent(false);
            dtaSupportPackage.flagFotos.setContent(false);
            dtaSupportPackage.flagHistorie.setContent(false);
            dtaSupportPackage.flagInventuren.setContent(false);
            dtaSupportPackage.flagEreignisprotokoll.setContent(false);
            dtaSupportPackage.flagBenutzer.setContent(false);
            dtaSupportPackage.flagBerechtigungen.setContent(false);
        } else if (pack.equals("SS3")) {
            dtaSupportPackage.flagConfig.setContent(true);
            dtaSupportPackage.flagLogfiles.setContent(true);
            dtaSupportPackage.flagStammdaten.setContent(true);
            dtaSupportPackage.flagInventare.setContent(true);
            // Fotos are included only when parameter fotos.enabled equals "true", ignoring case;
            // the default is "true".
            dtaSupportPackage.flagFotos.setContent(
                    B2Parameter.getInstance().get("fotos.enabled", "true").equalsIgnoreCase("true"));
            dtaSupportPackage.flagHistorie.setContent(true);
            dtaSupportPackage.flagInventuren.setContent(true);
            dtaSupportPackage.flagEreignisprotokoll.setContent(false);
            dtaSupportPackage.flagBenutzer.setContent(false);
            dtaSupportPackage.flagBerechtigungen.setContent(false);
        }
    }

    /**
     * Erzeugt ein Datenobjekt aus einer Zip-Datei.
     *
     * @param mandant Mandant
     * @param actFile Zipdatei
     * @return DataObjekt oder null
     */
    public static DtaSupportPackage createDtaSupportPackageFromZip(String mandant, File actFile) {
        // Stays null when the archive has no inhalt.properties, when reading fails with an
        // IOException, or when a new-style file has none of the flag keys.
        DtaSupportPackage dtaSupportPackage = null;

        // Uses zip4j's ZipFile, closed by try-with-resources; it reads the central directory
        // without extracting.
        try (ZipFile zipFile = new ZipFile(actFile)) {
            List<?> fileHeaderList = zipFile.getFileHeaders();
            for(int i = 0; i < fileHeaderList.size(); i++) {
                FileHeader fileHeader = (FileHeader)fileHeaderList.get(i);
                // The suffix match accepts the file at any folder depth. If several entries match,
                // the last one processed decides the result.
                if( fileHeader != null && fileHeader.getFileName().endsWith("inhalt.properties")) {
                    try (InputStream is = zipFile.getInputStream(fileHeader)) {
                        Properties properties = new Properties();
                        properties.load(is);

                        dtaSupportPackage = new DtaSupportPackage();
                        // Missing keys fall back to "?", empty text or the far-future date and
                        // time.
                        dtaSupportPackage.manHH.mandant.fromExternalString(properties.getProperty("Mandant", "?"));
                        dtaSupportPackage.manHH.haushalt.fromExternalString(properties.getProperty("Buchungskreis", ""));
                        dtaSupportPackage.version.fromExternalString(properties.getProperty("Version", "?"));
                        dtaSupportPackage.userPKey.userid.fromExternalString(properties.getProperty("Ersteller", "?"));
                        // resourceid is left empty, even though export writes a ResourceID key.
                        dtaSupportPackage.resourceid.fromExternalString("");
                        dtaSupportPackage.datum.fromExternalString(properties.getProperty("Datum", "31.12.2099"));
                        dtaSupportPackage.uhrzeit.fromExternalString(properties.getProperty("Uhrzeit", "23:59:59"));
                        dtaSupportPackage.kommentar.fromExternalString(properties.getProperty("Kommentar", ""));
                        dtaSupportPackage.dateiname.fromExternalString(actFile.getName());
                        dtaSupportPackage.targetManHH.mandant.fromExternalString(mandant);
                        // Größe in KB, gerundet: 1024 -> 1, 3000 -> 3, ...
                        try {
                            BasicFileAttributes attrs = Files.readAttributes(actFile.toPath(), BasicFileAttributes.class);
                            // Bytes are divided by 1024 and rounded. For example, 1536 bytes gives
                            // 1.5 and rounds to 2, while 500 bytes gives 0.49 and rounds to 0.
                            dtaSupportPackage.dateigroesse.setContent(Math.round(attrs.size() / 1024.0f));
                        } catch (IOException e) {
                            // -1 marks a size that could not be read.
                            dtaSupportPackage.dateigroesse.setContent(-1);
                        }

                        // Uses the PAKET key if present, otherwise the three characters before
                        // ".zip". For example "..._01_SS2.zip" gives "SS2".
                        String pack = properties.getProperty(
                                "PAKET",
                                actFile.getName().substring(actFile.getName().length() - 7, actFile.getName().length() - 4));
                        // Old-style codes get the fixed flag sets and then the uppercase keys
                        // below, which overwrite the values already read.
                        if (pack.equals("SS1") || pack.equals("CS1") || pack.equals("SS2") || pack.equals("SS3")) {
                            // alter Stil, Dateiname und inhalt.properties
                            setDtaSupportPackageFlagsOldStyle(pack, dtaSupportPackage);
                            // Diese Daten haben wir alle schon. Also können wir sie überschreiben
                            dtaSupportPackage.manHH.mandant.fromExternalString(properties.getProperty("MANDANT", "?"));
                            dtaSupportPackage.userPKey.userid.fromExternalString(properties.getProperty("USERID", "?"));
                            dtaSupportPackage.version.fromExternalString(properties.getProperty("VERSION", "?"));
                            // DATUM is expected as yyyyMMdd-HHmmss. For example "20180709-095512"
                            // gives datum "09.07.2018" and uhrzeit "09:55:12".
                            String datumUhrzeit = properties.getProperty("DATUM", "20991231-235959");
                            dtaSupportPackage.datum.fromExternalString(datumUhrzeit.substring(6, 8) + "."
                                    + datumUhrzeit.substring(4, 6) + "."
                                    + datumUhrzeit.substring(0, 4));
                            dtaSupportPackage.uhrzeit.fromExternalString(datumUhrzeit.substring(9, 11) + ":"
                                    + datumUhrzeit.substring(11, 13) + ":"
                                    + datumUhrzeit.substring(13, 15));
                        } else {
                            // neuer Stil, inhalt.properties
                            if (properties.containsKey("Konfiguration")
                                    || properties.containsKey("Logdateien")
                                    || properties.containsKey("Inventare")
                                    || properties.containsKey("Historie")
                                    || properties.containsKey("Inventuren")
                                    || properties.containsKey("Fotos")
                                    || properties.containsKey("Ereignisprotokoll")
                                    || properties.containsKey("Journal")
                                    || properties.containsKey("Benutzer")
                                    || properties.containsKey("Berechtigungen")) {
                                // Flags setzen nach neuer Philosophie aus inhalt.properties
                                dtaSupportPackage.flagConfig.setContent(
                                        Boolean.parseBoolean(properties.getProperty("Konfiguration")));
                                dtaSupportPackage.flagLogfiles.setContent(
                                        Boolean.parseBoolean(properties.getProperty("Logdateien")));
                                dtaSupportPackage.flagStammdaten.setContent(
                                        Boolean.parseBoolean(properties.getProperty("Stammdaten")));
                                dtaSupportPackage.flagInventare.setContent(
                                        Boolean.parseBoolean(properties.getProperty("Inventare")));
                                // Fotos need both the enabling parameter and a true Fotos key.
                                dtaSupportPackage.flagFotos.setContent(
                                        B2Parameter.getInstance().get("fotos.enabled", "true").equalsIgnoreCase("true") &&
                                        Boolean.parseBoolean(properties.getProperty("Fotos")));
                                dtaSupportPackage.flagHistorie.setContent(
                                        Boolean.parseBoolean(properties.getProperty("Historie")));
                                dtaSupportPackage.flagInventuren.setContent(
                                        Boolean.parseBoolean(properties.getProperty("Inventuren")));
                                dtaSupportPackage.flagEreignisprotokoll.setContent(
                                        Boolean.parseBoolean(properties.getProperty("Ereignisprotokoll")) ||
                                                Boolean.parseBoolean(properties.getProperty("Journal")));
                                dtaSupportPackage.flagBenutzer.setContent(
                                        Boolean.parseBoolean(properties.getProperty("Benutzer")));
                                dtaSupportPackage.flagBerechtigungen.setContent(
                                        Boolean.parseBoolean(properties.getProperty("Berechtigungen")));
                            } else {
                                // Discards the descriptor so the caller receives null for a file
                                // without flags.
                                dtaSupportPackage = null;
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // The message is always logged. The full exception follows only when the protocol
            // level is WARNING (900) or finer, for example INFO (800), but not SEVERE (1000).
            B2Protocol.getInstance().severe("createDtaSupportPackageFromZip: " + e.getMessage());
            if(B2Protocol.getInstance().getLevel().intValue() <= Level.WARNING.intValue())
                B2Protocol.getInstance().error(e);
        }
        return dtaSupportPackage;
    }

    /**
     * Erzeugt ein Datenobjekt nach alter Philosophie
     * @param mandant Mandant bei Prüfung auf Vorhandensein eines Support-Pakets
     * @param actFile Aktuelle Datei
     * @return DataObjekt
     */
    public static DtaSupportPackage createDtaSupportPackageOldStyle(String mandant, File actFile) {
        // Returns null unless the file name matches the old naming scheme; nothing inside the
        // archive is read.
        DtaSupportPackage dtaSupportPackage = null;
        // z.B. Kai-18.02-1_Benutzer_20180709-095512_01_SS2.zip
        if (actFile.getName().matches(".*Kai-[0-9]{2}\\.[0-9]{2}-.{0,}_\\w{1,}_[0-9]{8}-[0-9]{6}_.{1,}_SS[1-3]\\.[zZ][iI][pP]")) {
            dtaSupportPackage = new DtaSupportPackage();
            String fileName = actFile.getName().substring(0, actFile.getName().length() - 4);
            // The example splits into [Kai-18.02-1, Benutzer, 20180709-095512, 01, SS2]. The
            // fields are then located by counting from the end.
            String[] inhalt = fileName.split("_");
            // Kai-18.01-1
            dtaSupportPackage.version.fromExternalString(inhalt[0].trim().substring(inhalt[0].indexOf("-") + 1));
            // Benutzerkennung kann selbst Unterstriche enthalten
            StringBuffer userId = new StringBuffer();
            // The user id spans indexes 1 to length-4. With 5 parts that is only index 1; a user
            // "a_b" gives 6 parts, and indexes 1 and 2 are joined back into "a_b".
            for (int i = 1; i <= inhalt.length - 4; i++) {
                if (userId.length() == 0)
                    userId.append(inhalt[i]);
                else
                    userId.append("_").append(inhalt[i]);
            }
            dtaSupportPackage.userPKey.userid.fromExternalString(userId.toString().trim());
            dtaSupportPackage.resourceid.fromExternalString("");
            // The third part from the end is the timestamp, split into date and time at "-".
            String[] datumUhrzeit = inhalt[inhalt.length - 3].trim().split("-");
            // Stores the raw yyyyMMdd digits through setContent, unlike the other fields, which
            // are set from external strings.
            dtaSupportPackage.datum.setContent(datumUhrzeit[0]);
            // "095512" becomes "09:55:12".
            dtaSupportPackage.uhrzeit.fromExternalString(
                    datumUhrzeit[1].substring(0, 2) + ":"
                            + datumUhrzeit[1].substring(2, 4) + ":"
                            + datumUhrzeit[1].substring(4));
            // The second part from the end is the source mandant; "01" in the example.
            dtaSupportPackage.manHH.mandant.fromExternalString(inhalt[inhalt.length - 2]);
            dtaSupportPackage.manHH.haushalt.fromExternalString("");
            dtaSupportPackage.dateiname.fromExternalString(actFile.getName());
            dtaSupportPackage.targetManHH.mandant.fromExternalString(mandant);
            // Größe in KB, gerundet: 1024 -> 1, 3000 -> 3, ...
            try {
                BasicFileAttributes attrs = Files.readAttributes(actFile.toPath(), BasicFileAttributes.class);
                dtaSupportPackage.dateigroesse.setContent(Math.round(attrs.size() / 1024.0f));
            } catch (IOException e) {
                dtaSupportPackage.dateigroesse.setContent(-1);
            }
            // The last three characters before the extension select the flag set, for example
            // "SS2".
            setDtaSupportPackageFlagsOldStyle(actFile.getName().substring(actFile.getName().length() - 7, actFile.getName().length() - 4),
                    dtaSupportPackage);
        }
        return dtaSupportPackage;
    }

    /**
     * Erzeugt eine spezielles Datenobjekt, um eine ungültige Datei zu zeigen,
     * falls eine Zip-Datei kein inhalt.properties enthält oder diese Datei
     * ungültig ist.
     *
     * @param mandant Mandant
     * @param actFile Macht Dateiname verfügbar
     * @return ungültiges DTA-Objekt
     */
    public static DtaSupportPackage createDtaSupportPackageFromFileAttr(String mandant, File actFile) {
        // Builds a descriptor that is always flagged invalid. It carries only the file name, the
        // comment, a date and time, the size and the target mandant.
        DtaSupportPackage dtaSupportPackage = new DtaSupportPackage();
        dtaSupportPackage.dateiname.fromExternalString(actFile.getName());
        dtaSupportPackage.kommentar.fromExternalString("Ungültige Datei");
        dtaSupportPackage.isInvalid.setTrue();
        try {
            BasicFileAttributes attrs = Files.readAttributes(actFile.toPath(), BasicFileAttributes.class);
            // Date and time come from the file's creation time, formatted in the default time
            // zone.
            dtaSupportPackage.datum.fromExternalString(
                    new SimpleDateFormat("dd.MM.yyyy").format(new Date(attrs.creationTime().toMillis())));
            dtaSupportPackage.uhrzeit.fromExternalString(
                    new SimpleDateFormat("HH:mm:ss").format(new Date(attrs.creationTime().toMillis())));
            dtaSupportPackage.dateigroesse.setContent(Math.round(attrs.size() / 1024.0f));
        } catch (IOException e) {
            // Uses the same far-future defaults as the properties reader, plus -1 for the size.
            dtaSupportPackage.datum.fromExternalString("31.12.2099");
            dtaSupportPackage.uhrzeit.fromExternalString("23:59:59");
            dtaSupportPackage.dateigroesse.setContent(-1);
        }
        dtaSupportPackage.targetManHH.mandant.fromExternalString(mandant);
        return dtaSupportPackage;
    }

    
    /**
     * Erzeugt eine Selektorliste basierend auf den DTA-Schaltern.
     * 
     * @param sql Datenbankverbindung
     * @param dtaSupportPackage Support-Paket mit den Schaltern
     * @param cfv optional Spaltenfilter
     * @param ccv optional Spaltenwerte
     * @return Selektorliste
     * @throws SQLException bei Datenbankfehlern
     */
	public static SelectorList createSelectorList(AbstractSql sql, DtaSupportPackage dtaSupportPackage,
			ColumnFilterValues cfv, ColumnChangeValues ccv) throws SQLException {
		// Catalog and schema come from the given connection, so the selectors name tables in that
		// database.
		String catalog = sql.getCatalog();
		String schema = sql.getSchema();

		// Selectorlist erzeugen
		SelectorList selectorList = new SelectorList();
		// Each flag adds a fixed group of tables; Konfiguration and Logdateien add none, and all
		// flags false gives an empty list. meldeclientconfig is added without the change values,
		// so on import its mandant column keeps the source value.
		if (dtaSupportPackage.flagStammdaten.getContent()) {
			// Anlagendatei Definition
			selectorList.add(catalog, schema, "anltab", null, cfv, ccv, -1);
			// Anlagendatei Felddefinitionen
			selectorList.add(catalog, schema, "anltabfields", null, cfv, ccv, -1);
			selectorList.add(catalog, schema, "bereich", null, cfv, ccv, -1);
			// Verbindungen
			selectorList.add(catalog, schema, "connections", null, cfv, ccv, -1);
			selectorList.add(catalog, schema, "documenttemplate", null, cfv, ccv, -1);
			selectorList.add(catalog, schema, "documenttemplatedata", null, cfv, ccv, -1);
			selectorList.add(catalog, schema, "etagen", null, cfv, ccv, -1);
			selectorList.add(catalog, schema, "etilay", null, cfv, ccv, -1);
			selectorList.add(catalog, schema, "etipos", null, cfv, ccv, -1);
			selectorList.add(catalog, schema, "etityp", null, cfv, ccv, -1);
			// Freitext Felder
			selectorList.add(catalog, schema, "freeitemsdef", null, cfv, ccv, -1);
			selectorList.add(catalog, schema, "gebaeude", null, cfv, ccv, -1);
			// Inventarart
			selectorList.add(catalog, schema, "haupttypen", null, cfv, ccv, -1);
			// Layoutdefinitionen
			selectorList.add(catalog, schema, "layoutdef", null, cfv, ccv, -1);
			// Mandantendefinition
			selectorList.add(catalog, schema, "mandanten", null, cfv, ccv, -1);
			// Buchungskreisdefinition
			selectorList.add(catalog, schema, "buchungskreise", null, cfv, ccv, -1);
			// Meldeclient-Einstellungen, ohne Spaltenänderungen
			selectorList.add(catalog, schema, "meldeclientconfig", null, cfv, -1);
			// Mengeneinheiten
			selectorList.add(catalog, schema, "mengeneinheit", null, cfv, ccv, -1);
			// Organisationseinheit
			selectorList.add(catalog, schema, "orgeinheit", null, cfv, ccv, -1);
			// Raum
			selectorList.add(catalog, schema, "raeume", null, cfv, ccv, -1);
			selectorList.add(catalog, schema, "rubrik", null, cfv, ccv, -1);
			// Tabellen aus Zuordnung
			selectorList.add(catalog, schema, "tabellen", null, cfv, ccv, -1);
			// Untertypen von Gruppen
			selectorList.add(catalog, schema, "untertypen", null, cfv, ccv, -1);
		}
		// Inventory data and its movements, search settings and stack tables.
		if (dtaSupportPackage.flagInventare.getContent()) {
			selectorList.add(catalog, schema, "bewcolvalue", null, cfv, ccv, -1);
			// Bewegungen
			selectorList.add(catalog, schema, "bewegungen", null, cfv, ccv, -1);
			// Inventardaten
			selectorList.add(catalog, schema, "inventar", null, cfv, ccv, -1);
			selectorList.add(catalog, schema, "inventarfremd", null, cfv, ccv, -1);
			selectorList.add(catalog, schema, "stapel", null, cfv, ccv, -1);
			selectorList.add(catalog, schema, "suchfelder", null, cfv, ccv, -1);
			selectorList.add(catalog, schema, "suchkriterien", null, cfv, ccv, -1);
		}
		// Only inventarfoto is added here; inventarfototmp belongs to the Inventuren group.
		if (dtaSupportPackage.flagFotos.getContent()) {
			// Fotos
			selectorList.add(catalog, schema, "inventarfoto", null, cfv, ccv, -1);
		}
		if (dtaSupportPackage.flagHistorie.getContent()) {
			selectorList.add(catalog, schema, "hisdetail", null, cfv, ccv, -1);
			selectorList.add(catalog, schema, "historie", null, cfv, ccv, -1);
		}
		// Stocktaking tables, including the temporary inventory and photo tables.
		if (dtaSupportPackage.flagInventuren.getContent()) {
			selectorList.add(catalog, schema, "abibereich", null, cfv, ccv, -1);
			selectorList.add(catalog, schema, "abistamm", null, cfv, ccv, -1);
			selectorList.add(catalog, schema, "ergebnisliste", null, cfv, ccv, -1);
			selectorList.add(catalog, schema, "gangliste", null, cfv, ccv, -1);
			selectorList.add(catalog, schema, "inventartmp", null, cfv, ccv, -1);
			selectorList.add(catalog, schema, "inventarfototmp", null, cfv, ccv, -1);
			selectorList.add(catalog, schema, "raumliste", null, cfv, ccv, -1);
			selectorList.add(catalog, schema, "zaehlliste", null, cfv, ccv, -1);
		}
		// Older packages with a true "Journal" key also enable this group, through the reader's
		// mapping.
		if (dtaSupportPackage.flagEreignisprotokoll.getContent()) {
			selectorList.add(catalog, schema, "journal", null, cfv, ccv, -1);
			selectorList.add(catalog, schema, "journaldetail", null, cfv, ccv, -1);
		}
		if (dtaSupportPackage.flagBenutzer.getContent()) {
			selectorList.add(catalog, schema, "benutzer", null, cfv, ccv, -1);
		}
		if (dtaSupportPackage.flagBerechtigungen.getContent()) {
			selectorList.add(catalog, schema, "permissions", null, cfv, ccv, -1);
		}
		// The same flags always give the same tables in the same order, so export, lift and import
		// select matching table sets.
		return selectorList;
	}
    
}
