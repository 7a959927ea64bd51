/*
 * Runs a Spring Batch step that installs a maintenance package, a zipped database dump, into a
 * target client of the running database. It publishes a LOGOUT message to that client, locks it
 * and journals the import, then unpacks the package's .xml, .sql and .dat entries into the job's
 * temporary directory. If the package's create.sql carries a different schema version than the
 * installed database, the dump is first loaded into a temporary Derby database and exported again
 * against the installed schema. The client is then deleted, the dump imported with its client
 * column rewritten where needed, the client record saved back, and cleanup routines run.
 */
package de.ixnovo.Kai.server.batch.wartungspaket;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Kai.Application;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.pojo.Wartungspaket;
import de.ixnovo.Kai.server.KaiSQLBean;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.Derby;
import de.ixnovo.halloServer.dump.ColumnChangeValues;
import de.ixnovo.halloServer.dump.DBDump;
import de.ixnovo.halloServer.dump.DBDumpListener;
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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class WartungspaketImportJobProcessTasklet implements Tasklet {

    private final ServiceProvider serviceProvider;
    private final KaiSSEPublisher kaiSSEPublisher;
    /**
     * Taken once from the service provider; every database call goes through get() on it, which
     * supplies the live AbstractSql.
     */
    private final KaiSQLBean sqlBean;

    public WartungspaketImportJobProcessTasklet(ServiceProvider serviceProvider,
                                                KaiSSEPublisher kaiSSEPublisher) {
        this.serviceProvider = serviceProvider;
        this.kaiSSEPublisher = kaiSSEPublisher;
        this.sqlBean = serviceProvider.getSqlBean();
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext)
            throws Exception {

        // The "wartungspaket" and "user" parameters hold objects and are cast; if either is
        // missing, getParameter returns null and the getValue() call throws a
        // NullPointerException.
        JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
        Wartungspaket wp = (Wartungspaket) jobParameters.getParameter("wartungspaket").getValue();
        String guid = jobParameters.getString("guid");
        // The job execution id serves two purposes: it is polled for cancellation and it is the
        // first element of every progress payload.
        Long jeid = contribution.getStepExecution().getJobExecutionId();
        User user = (User) jobParameters.getParameter("user").getValue();

        // Logout message absetzen
        kaiSSEPublisher.publishEvent(null, null, wp.getTargetMandant()
                , "MESSAGE", "LOGOUT", "Benutzer \"" + user.getUserid() + "\" spielt ein Wartungspaket ein."
        );

        Mandant mandant = serviceProvider.getMandantenService().getMandant(user, wp.getTargetMandant());
        // The lock reuses the logout message text and is set before the package file has been
        // checked for existence.
        serviceProvider.getMandantenService().setSperre(user, mandant, "Benutzer \"" + user.getUserid() + "\" spielt ein Wartungspaket ein.");
        serviceProvider.getJournalService().log("SUPPGET", "IMPO", user, 0, "Wartungspaket \"" + wp.getFilename() + "\" wird eingespielt.");

        // "tmpDir" must be present in the job execution context; without it getString returns null
        // and Paths.get throws a NullPointerException.
        Path tmpDir = Paths.get(contribution.getStepExecution().getJobExecution().getExecutionContext().getString("tmpDir", null));
        Path sourceZipFile = Paths.get(B2Parameter.getInstance().get("DumpDir", "../dump"), wp.getTargetMandant(), wp.getFilename());
        if (!Files.exists(sourceZipFile)) {
            throw new RuntimeException("Datei " + sourceZipFile.toString() + " existiert nicht.");
        }

        kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "COUNT", new Object[]{jeid, 0, 0, 0, "Wartungspaket wird entpackt."});

        StringBuilder sb = new StringBuilder();
        // With version "12.03.1", userid "abc" and client "M1", the name becomes
        // "Kai-12.03_abc_<yyyyMMdd-HHmmss>_M1_SPS". A version shorter than five characters makes
        // substring throw.
        sb.append("Kai").append("-").append(wp.getVersion().substring(0, 5))
                .append("_").append(wp.getUserid())
                .append("_").append(new SimpleDateFormat("yyyyMMdd'-'HHmmss").format(wp.getCreationtime().getTime()))
                .append("_").append(wp.getMandant())
                .append("_SPS");
        // Entries are extracted relative to tmpDir, and entpacken creates no directories. For this
        // reason the <name>/db directory is created here, and create.sql is only found if its
        // entry carries that same path prefix.
        Path sourceDir = Files.createDirectories(Paths.get(tmpDir.toString(), sb.toString(), "db"));

        entpacken(sourceZipFile, tmpDir, jeid);

        // The same listener is passed to every import and export in einspielen. On each progress
        // call it polls cancellation and throws JobCancelledException, which aborts the running
        // dump operation. Progress is sent only when guid is set, and record counts are dropped.
        einspielen(user, sourceDir, wp, new DBDumpListener() {
            @Override
            public void onProgress(String message, int processedTableCount, int totalTableCount, int processedRecordCount, int totalRecordCount) {
                if ( serviceProvider.getBatchService().isBatchJobCancelled(jeid) ) {
                    throw new JobCancelledException("Vorgang abgebrochen.");
                }

                if ( guid != null ) {
                    kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "COUNT", new Object[]{jeid, processedTableCount, 0, totalTableCount, message});
                }
            }
        });

        // Referenzen in ANLTAB checken
        Application.updateAnlTab(sqlBean.get(), wp.getTargetMandant());

        // Benutzer-Berechtigungen bereinigen
        Application.cleanUpPermissions(sqlBean.get());

        // Each cleanup runs only when the package's corresponding flag is false.
        if (!wp.isFlagInventuren()) {
            Application.cleanUpInventuren(sqlBean.get(), wp.getTargetMandant());
        }

        if (!wp.isFlagFotos()) {
            Application.cleanUpFotos(sqlBean.get(), wp.getTargetMandant());
        }

        return RepeatStatus.FINISHED;
    }

    private void entpacken(Path sourceZipFile, Path sourceDir, Long jeid) throws IOException {
        Path baseDir = sourceDir.toAbsolutePath().normalize();
        // Entries are read in stream order, and cancellation is checked before each one. Entries
        // with any other suffix are skipped; getNextEntry moves past their data.
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(sourceZipFile.toFile()))) {
            for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {

                if ( serviceProvider.getBatchService().isBatchJobCancelled(jeid) ) {
                    throw new JobCancelledException("Vorgang abgebrochen.");
                }

                if (entry.getName().endsWith(".xml")
                        || entry.getName().endsWith(".sql")
                        || entry.getName().endsWith(".dat")) {
                    Path target = Paths.get(baseDir.toString(), entry.getName()).normalize();
                    // Normalizing first catches ".." segments: "../x.sql" resolves to the parent
                    // of baseDir, fails startsWith, and the import stops with an IOException.
                    if (!target.startsWith(baseDir)) {
                        throw new IOException("Ungültiger Eintrag \"" + entry.getName() + "\" im Wartungspaket.");
                    }
                    // Existing files are overwritten. transferTo copies only the current entry's
                    // data, because the zip stream ends each entry on its own.
                    try (FileOutputStream fos = new FileOutputStream(target.toFile())) {
                        zis.transferTo(fos);
                    }
                }
            }
        } catch (ZipException e) {
            // A ZipException whose message starts with "encrypted" is turned into a readable error
            // here; any other one is rethrown.
            if ( e.getMessage() != null && e.getMessage().startsWith("encrypted") ) {
                throw new RuntimeException("Die Datei ist verschlüsselt.");
            }
            throw e;
        }
    }

    /**
     * Uses the extracted dump in sourceDir, converting it first if the schema versions differ, and
     * replaces the target client's data with it. The client record is restored afterwards even if
     * the import fails.
     */
    private void einspielen(User user, Path sourceDir, Wartungspaket wartungsPaket, DBDumpListener dbDumpListener) throws Exception {
        // Weicht die DB-Version des Wartungspakets von der installierten DB-Version ab?
        int scriptVersion = getDBVersionFromSqlScript(Paths.get(sourceDir.toString(), "create.sql"));
        // Returns -1 when btfsystem is missing and 0 when it has no row, so either case counts as
        // a mismatch against a script version.
        int dbVersion = getDBVersionFromDatabase(sqlBean.get());

        List<String> tableNameList = new ArrayList<>();
        // This list is built without column changes and is used only to collect table names, which
        // later drive the client rewrite and the re-export.
        SelectorList selectorList = WartungspaketSelector.createSelectorList(sqlBean.get(), wartungsPaket, null, null);
        for (Selector selector : selectorList.getAll()) {
            tableNameList.add(selector.getTableName());
        }

        if (scriptVersion != dbVersion) {
            Path dbDir = Paths.get(sourceDir.toString(), "Kai");

            // The temporary Derby database lives in sourceDir/Kai, which is why the file deletion
            // below leaves it intact.
            AbstractSql sql = Derby.getInstance(dbDir.toString(), null, null, null);
            try {
                // tmp-Datenbank mit dem create.sql des Wartungspakets anlegen
                sql.checkDBVersion(Paths.get(sourceDir.toString(), "create.sql").toString(), "btfsystem", "dbversion"
                        , Boolean.valueOf(false)
                );

                // Dump des Wartungspakets in die tmp-Datenbank importieren
                DBDump.executeImport(sql, sourceDir.toString(), DBDump.createSelectorList(sql, null, null, DBDump.createTablenameListFromMetadata(sourceDir.toString() + "/.metadata.xml")), true, false, false, Level.INFO, dbDumpListener);

                // Löschen alle bereits vorhandenen Daten im Sourcedir
                for (File datei : sourceDir.toFile().listFiles()) {
                    // Only plain files are removed, so the Kai subdirectory survives, and the
                    // following export writes into a directory cleared of the package's original
                    // dump.
                    if (datei.isFile()) {
                        if (!datei.delete()) {
                            throw new IOException("Datei " + datei.getAbsolutePath() + " kann nicht gelöscht werden.");
                        }
                    }
                }

                // create.sql aus dem Verzeichnis db
                sql.checkDBVersion(B2Parameter.getInstance().get("Kai_dbScriptDir", "/db") + "/create.sql"
                        , "btfsystem", "dbversion"
                        , Boolean.valueOf(false)
                );

                // dump der empfangenen db in db-konforme Dateien
                DBDump.executeExport(sql, sourceDir.toString()
                        , DBDump.createSelectorList(sql, null, null, tableNameList)
                        , null, true, true, Level.WARNING, dbDumpListener);

            } finally {
                // Runs on success, failure and cancellation alike, so the temporary database is
                // always released before this method continues or throws.
                Derby.shutdown(dbDir.toString());
            }
        }

        // Umbiegen vom Mandantencode
        String newMandant = wartungsPaket.getTargetMandant();
        String oldMandant = wartungsPaket.getMandant();
        ColumnChangeValues ccv = null;
        // ccv stays null when the target client is null or equal to the source, and the dump is
        // then imported unchanged. With source "01" and target "02", the mandant column of every
        // listed table is mapped from 01 to 02. A null source with a non-null target throws a
        // NullPointerException here.
        if (newMandant != null) {
            if (!oldMandant.equals(newMandant)) {
                // Anderer Zielmandant: Spalte mandant in allen Tabellen umsetzen
                ccv = new ColumnChangeValues();
                for (String tableName : tableNameList) {
                    ccv.add(tableName, "mandant", oldMandant, newMandant);
                }
            }
        }

        // Mandant löschen
        Mandant mandant = serviceProvider.getMandantenService().getMandant(user, newMandant);
        // The record is read before deletion so that the finally block can save it back once the
        // import has run.
        serviceProvider.getMandantenService().deleteMandant(user, mandant, false, true);

        try {
            // Import durchführen
            DBDump.executeImport(sqlBean.get(), sourceDir.toString(), WartungspaketSelector.createSelectorList(sqlBean.get(), wartungsPaket, null, ccv), true, false, false, Level.INFO, dbDumpListener);

            // ggfs. Anlage-Bu-Verbindung löschen
            if (wartungsPaket.isDeleteAnlbuVerbindung()) {
                // Clears the four connection columns on every buchungskreise row of the target
                // client.
                sqlBean.get().executeUpdate("update buchungskreise set conname=?, dialogtab=?, exporttab=?, importtab=? where mandant=?", new Object[]{null, null, null, null, newMandant});
            }

        } finally {
            // Mandant restoren
            serviceProvider.getMandantenService().saveMandant(user, mandant);
        }
    }

    /**
     * Reads dbversion from the first btfsystem row only. A missing table yields -1 and any other
     * SQLException is rethrown.
     */
    private int getDBVersionFromDatabase(AbstractSql sql) throws ParseException, SQLException {
        int installedVersion = 0;
        try (ResultSet rs = sql.executeQuery("select dbversion from btfsystem", null)) {
            if (rs.next()) {
                installedVersion = rs.getInt("dbversion");
            }
        } catch (SQLException e) {
            if (Methods.isTableMissing(e)) {
                // Tabelle nicht vorhanden--> version = -1
                installedVersion = -1;
            } else {
                throw e;
            }
        }
        return installedVersion;
    }

    /**
     * Every non-blank line not starting with "#" is parsed as an integer up to its first colon,
     * and the last such line wins. For "# x", "12: a", "13: b" the result is 13. A line without a
     * colon makes substring throw, and a non-numeric prefix throws NumberFormatException.
     */
    private int getDBVersionFromSqlScript(Path sqlScript) throws IOException {
        int version = 0;

        try (InputStream is = new FileInputStream(sqlScript.toFile())) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(is)))) {
                String line = reader.readLine();
                while (line != null) {
                    // The "#" test runs on the untrimmed line, so an indented comment is still
                    // parsed.
                    if (line.trim().length() > 0 && !line.startsWith("#")) {
                        int idx = line.indexOf(":");
                        version = Integer.valueOf(line.substring(0, idx));
                    }
                    line = reader.readLine();
                }
            }
        }

        return version;
    }

}
