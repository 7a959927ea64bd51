/*
 * Spring Batch tasklet that unpacks an uploaded zip into the job's temp directory, opens the
 * SQLite database found inside it through a local service provider, and runs a WebSync in
 * file-import mode between that local store and the server's service provider. Each progress
 * callback checks for cancellation and may push a progress event over SSE. The job execution
 * context must already hold "databaseTempDir". The sync log is written back to that context under
 * "importProtocol" whether the sync succeeds or fails.
 */
package de.ixnovo.Kai.server.batch.inventuren;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.FileUnzipper;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.WebSync;
import de.ixnovo.Kai.client.LocalServiceProviderImpl;
import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.KaiSQLBean;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.batch.JobConfiguration;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.SyncMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class InventurImportJobProcessTasklet implements Tasklet {

    private final ServiceProvider serviceProvider;
    private final KaiSSEPublisher kaiSSEPublisher;
    private final ObjectMapper objectMapper;

    /**
     * All three collaborators are injected and kept for every call of execute.
     */
    public InventurImportJobProcessTasklet(ServiceProvider serviceProvider, KaiSSEPublisher kaiSSEPublisher, ObjectMapper objectMapper) {
        this.serviceProvider = serviceProvider;
        this.kaiSSEPublisher = kaiSSEPublisher;
        this.objectMapper = objectMapper;
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {

        JobParameters jobParameters = contribution.getStepExecution().getJobParameters();

        User user = (User) jobParameters.getParameter("user").getValue();
        Buchungskreis buckr = (Buchungskreis) jobParameters.getParameter("buckr").getValue();
        // Missing "resId" or "fileGuid" entries become empty strings rather than null.
        Map<String, Object> parameter = JobConfiguration.convertBatchParameter(objectMapper, jobParameters.getString("parameter", null));
        String databaseTempDir = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("databaseTempDir", null);

        String resId = parameter.getOrDefault("resId", "").toString();
        String fileGuid = parameter.getOrDefault("fileGuid", "").toString();

        // The "fileGuid" value is used directly as the file system path of the zip.
        Path zipPath = Path.of(fileGuid);
        if (!Files.exists(zipPath)) {
            throw new ServiceException("Datei " + zipPath.toString() + " nicht gefunden.");
        }

        Path dirPath = Path.of(databaseTempDir);
        if (!Files.isDirectory(dirPath)) {
            throw new ServiceException("Verzeichnis  " + dirPath.toString() + " nicht gefunden.");
        }

        FileUnzipper fileUnzipper = new FileUnzipper(zipPath.toString(), dirPath.toString());
        fileUnzipper.run();

        // The unzipped archive must contain DB/database.db below the temp directory; otherwise the
        // step fails before any sync.
        Path dbPath = Path.of(dirPath + "/DB/database.db");

        if (!Files.exists(dbPath)) {
            throw new ServiceException("Verzeichnis  " + dbPath.toString() + " nicht gefunden.");
        }

        // lokale DB erzeugen
        Map<String, String> dbConfig = new HashMap<>();
        dbConfig.put("dbClass", "SQLite");
        dbConfig.put("dbName", dbPath.toString());
        dbConfig.put("dbScriptRes", "/db/create.sql");

        LocalServiceProviderImpl fileSyncServiceProvider = new LocalServiceProviderImpl();
        fileSyncServiceProvider.setSqlBean(new KaiSQLBean(dbConfig));
        fileSyncServiceProvider.getIpLen10Service().reset();
        // Copies the server's global parameters into the local provider, so both sides of the sync
        // work with the same settings.
        fileSyncServiceProvider.getServerInfoService().updateGlobalParameters(serviceProvider.getServerInfoService().getServerInfo3(null, Methods.getRevision()));

        String guid = jobParameters.getString("guid");
        Long jeid = contribution.getStepExecution().getJobExecutionId();
        // The local file provider is passed first and the server provider second; "!upload" is
        // passed through unchanged.
        WebSync webSync = new WebSync(fileSyncServiceProvider, serviceProvider, user, buckr, resId, SyncMode.FILEIMP, "!upload", new ProgressListener() {
            @Override
            public void onProgress(String message, int processedRecordCount, int totalRecordCount) {
                // Cancellation is checked on every callback, so throwing here aborts the running
                // sync from inside WebSync.
                if (serviceProvider.getBatchService().isBatchJobCancelled(jeid)) {
                    throw new JobCancelledException("Vorgang abgebrochen.");
                }
                // Events are throttled. Processed counts 0, 10 and 20 publish, 7 does not, and a
                // total of 0 always publishes.
                if (guid != null && (totalRecordCount == 0 || processedRecordCount % 10 == 0)) {
                    kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "COUNT", new Object[]{jeid, processedRecordCount, 0, totalRecordCount, message});
                }
            }
        });

        try {
            webSync.execute(null);
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            Throwable t = B2Utils.getCause(e);
            contribution.getStepExecution().setExitStatus(new ExitStatus(ExitStatus.FAILED.getExitCode(), t.getMessage() == null ? "NULL" : t.getMessage()));
            throw e;
        } finally {
            // Runs on failure too, so the partial log stays available to later steps.
            contribution.getStepExecution().getJobExecution().getExecutionContext().put("importProtocol", webSync.getLog());
        }

        // Returning null makes Spring Batch treat the step as finished after this single run.
        return null;
    }
}
