/*
 * Builds the contents of a maintenance package and zips it. It logs the start in the journal, then
 * fills the targetDir created by the prepare step. Depending on the package flags, it adds ini
 * files, log files and a database dump restricted to the mandant, and it always writes an
 * inhalt.properties index. The index is written after the copy steps have updated their flags, so
 * it records what was actually copied. The finished tree is zipped into the dump directory under
 * the target mandant, and the cleanup step later removes the working copy.
 */
package de.ixnovo.Kai.server.batch.wartungspaket;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.FileZipper;
import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.pojo.Wartungspaket;
import de.ixnovo.Kai.server.KaiSQLBean;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.halloServer.dump.ColumnFilterValues;
import de.ixnovo.halloServer.dump.DBDump;
import de.ixnovo.halloServer.dump.DBDumpListener;
import de.ixnovo.halloServer.dump.Selector;
import de.ixnovo.halloServer.dump.SelectorList;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class WartungspaketExportJobProcessTasklet implements Tasklet {

    private final ServiceProvider serviceProvider;
    private final KaiSSEPublisher kaiSSEPublisher;
    /**
     * Fetched once from the service provider at construction. Each database use calls get() on it.
     */
    private final KaiSQLBean sqlBean;

    public WartungspaketExportJobProcessTasklet(ServiceProvider serviceProvider, KaiSSEPublisher kaiSSEPublisher) {
        this.serviceProvider = serviceProvider;
        this.kaiSSEPublisher = kaiSSEPublisher;
        this.sqlBean = serviceProvider.getSqlBean();
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
        JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
        Wartungspaket wp = (Wartungspaket) jobParameters.getParameter("wartungspaket").getValue();
        User user = (User) jobParameters.getParameter("user").getValue();
        String guid = jobParameters.getString("guid");
        // Captured for the listener below, which uses it to check for cancellation and to tag
        // progress events.
        Long jeid = contribution.getStepExecution().getJobExecutionId();

        serviceProvider.getJournalService().log("SUPPGET", "EXPO", wp.getTargetMandant(), null, user, null, null, 0, "Wartungspaket \"" + wp.getFilename() + "\" wird erstellt.");

        //
        // Ausgabeverzeichnis
        //
        Path targetDir = Paths.get(contribution.getStepExecution().getJobExecution().getExecutionContext().getString("targetDir", null));
        // The database dump goes into a "db" subfolder of the package directory.
        Path targetDBDir = Files.createDirectories(Paths.get(targetDir.toString(), "db"));

        //
        // B2Parameter und ggf. Logfiles (Kai)
        //
        if (wp.isFlagConfig()) {
            // Flag bleibt nur gesetzt, wenn das Kopieren gelingt.
            wp.setFlagConfig(false);
            // The source defaults to "../ini" when IniDir is not set. Only names ending in ".ini"
            // match the first pattern list, and the second list matches names starting with a dot.
            String iniDir = B2Parameter.getInstance().get("IniDir", "../ini");
            // A missing directory leaves the flag false, so the index reports no configuration.
            if (Files.exists(Paths.get(iniDir))) {
                Path targetIniDir = Files.createDirectories(Paths.get(targetDir.toString(), "ini"));
                if (B2Utils.copyFile(iniDir, targetIniDir.toString(), new String[]{".*\\.ini$"}, new String[]{"^\\..*$"}))
                    wp.setFlagConfig(true);
            }
        }
        if (wp.isFlagLogfiles()) {
            // Flag bleibt nur gesetzt, wenn das Kopieren gelingt.
            wp.setFlagLogfiles(false);
            String logDir = B2Parameter.getInstance().get("LogDir", "../logs");
            if (Files.exists(Paths.get(logDir))) {
                // The protocol is flushed and rotated before its directory is copied, and only
                // when that directory exists.
                B2Protocol.getInstance().flushAndRotate();
                Path targetLogDir = Files.createDirectories(Paths.get(targetDir.toString(), "logs"));
                if (B2Utils.copyFile(logDir, targetLogDir.toString(), new String[]{".*\\.log$"}, new String[]{"^\\..*$"}))
                    wp.setFlagLogfiles(true);
            }
        }

        //
        // Datenbank
        //
        if (wp.isFlagStammdaten() || wp.isFlagInventare() || wp.isFlagEreignisprotokoll() || wp.isFlagBenutzer()) {
            // Create SelectorList (without ColumnFilterValues)
            SelectorList selectorList = WartungspaketSelector.createSelectorList(sqlBean.get(), wp, null, null);

            // Create ColumnfilterValues with mandant and execute selectorList again
            ColumnFilterValues cfv = new ColumnFilterValues();
            // The first list only supplies the table names. Each table then gets a filter on
            // column "mandant" equal to wp.getMandant(), and the list is rebuilt with that filter
            // so the dump holds only that mandant's rows.
            for (Selector selector : selectorList.getAll())
                cfv.add(selector.getTableName(), "mandant", wp.getMandant());
            selectorList = WartungspaketSelector.createSelectorList(sqlBean.get(), wp, cfv, null);

            // Exports into the db folder, using create.sql under Kai_dbScriptDir, which defaults
            // to "/db".
            DBDump.executeExport(sqlBean.get(),
                    targetDBDir.toString(),
                    selectorList,
                    B2Parameter.getInstance().get("Kai_dbScriptDir", "/db") + "/create.sql",
                    true,
                    true,
                    Level.WARNING,
                    new DBDumpListener() {
                        @Override
                        public void onProgress(String message, int processedTableCount, int totalTableCount, int processedRecordCount, int totalRecordCount) {
                            // This is checked on every progress callback; throwing from the
                            // callback is how a cancel request interrupts the dump.
                            if (serviceProvider.getBatchService().isBatchJobCancelled(jeid)) {
                                throw new JobCancelledException("Vorgang abgebrochen.");
                            }
                            // Progress events go only to a client that supplied a guid. They carry
                            // the job id, the tables done, a fixed 0, the table total and the
                            // message; record counts are not sent.
                            if (guid != null)
                                kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "COUNT", new Object[]{jeid, processedTableCount, 0, totalTableCount, message });
                        }
                    });
        }

        // Inhaltsverzeichnis erzeugen
        try (FileOutputStream fos = new FileOutputStream(targetDir.toString() + "/inhalt.properties")) {
            // The index lies beside the copied parts in targetDir, and its path is handed to the
            // zipper as well.
            Properties inhalt = new Properties();
            inhalt.put("Version", wp.getVersion());
            inhalt.put("Mandant", wp.getTargetMandant());
            inhalt.put("Ersteller", wp.getUserid());
            // Properties rejects null values, so a missing resource id or comment is stored as an
            // empty string.
            inhalt.put("ResourceID", Optional.ofNullable(wp.getResourceid()).orElse(""));
            // Date and time come from the prepare step's creation time and go into separate keys,
            // formatted as dd.MM.yyyy and HH:mm:ss.
            inhalt.put("Datum", new SimpleDateFormat("dd.MM.yyyy").format(wp.getCreationtime().getTime()));
            inhalt.put("Uhrzeit", new SimpleDateFormat("HH:mm:ss").format(wp.getCreationtime().getTime()));
            inhalt.put("Kommentar", Optional.ofNullable(wp.getComment()).orElse(""));
            inhalt.put("Konfiguration", String.valueOf(wp.isFlagConfig()));
            inhalt.put("Logdateien", String.valueOf(wp.isFlagLogfiles()));
            inhalt.put("Stammdaten", String.valueOf(wp.isFlagStammdaten()));
            inhalt.put("Inventare", String.valueOf(wp.isFlagInventare()));
            inhalt.put("Fotos", String.valueOf(wp.isFlagFotos()));
            inhalt.put("Historie", String.valueOf(wp.isFlagHistorie()));
            inhalt.put("Inventuren", String.valueOf(wp.isFlagInventuren()));
            inhalt.put("Ereignisprotokoll", String.valueOf(wp.isFlagEreignisprotokoll()));
            inhalt.put("Benutzer", String.valueOf(wp.isFlagBenutzer()));
            inhalt.put("Berechtigungen", String.valueOf(wp.isFlagBerechtigungen()));
            inhalt.store(fos, null);
        }

        // ZipFile erzeugen
        String target = B2Parameter.getInstance().get("DumpDir", "../dump") + "/" + wp.getTargetMandant() + "/" + wp.getFilename();
        FileZipper fileZipper = new FileZipper(targetDir.toString(), target, targetDir.toString() + "/inhalt.properties");
        fileZipper.run();

        return RepeatStatus.FINISHED;
    }
}
