/*
 * Exports inventory data into a new SQLite database kept in the job's export temp folder. The
 * user, Buchungskreis and JSON parameter map come from the job parameters, and the temp folder
 * comes from the job execution context. A LocalServiceProviderImpl is built on that database, and
 * a WebSync in FILEEXP mode runs with the server ServiceProvider passed first and the local
 * provider second. The sync log is stored in the execution context as exportProtocol.
 */
package de.ixnovo.Kai.server.batch.inventuren;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Basics.ProgressListener;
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

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class InventurExportJobProcessTasklet implements Tasklet {

    private final ServiceProvider serviceProvider;
    private final KaiSSEPublisher kaiSSEPublisher;
    private final ObjectMapper objectMapper;

    public InventurExportJobProcessTasklet(ServiceProvider serviceProvider, KaiSSEPublisher kaiSSEPublisher, ObjectMapper objectMapper) {
        this.serviceProvider = serviceProvider;
        this.kaiSSEPublisher = kaiSSEPublisher;
        this.objectMapper = objectMapper;
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {

        JobParameters jobParameters = contribution.getStepExecution().getJobParameters();

        // The user and buckr parameters are cast to domain objects, so the job must be launched
        // with parameters of those types. If one is missing, getParameter returns null and the
        // step fails here.
        User user = (User) jobParameters.getParameter("user").getValue();
        Buchungskreis buckr = (Buchungskreis) jobParameters.getParameter("buckr").getValue();
        Map<String, Object> parameter = JobConfiguration.convertBatchParameter(objectMapper, jobParameters.getString("parameter", null));
        // Expects exportTempDir to be in the job execution context already, because every database
        // path below is built from it.
        String exportTempDir = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("exportTempDir", null);

        String resId = parameter.getOrDefault("resId", "").toString();
        contribution.getStepExecution().getJobExecution().getExecutionContext().put("owner", resId);

        // lokale DB erzeugen
        Map<String, String> dbConfig = new HashMap<>();
        dbConfig.put("dbClass", "SQLite");
        dbConfig.put("dbName", exportTempDir + "/DB/database.db");
        dbConfig.put("dbScriptRes", "/db/create.sql");

        // Creates the DB folder before the KaiSQLBean is built, because SQLite creates the
        // database file but not missing parent folders. A false result from mkdirs is ignored,
        // which also covers a folder that already exists.
        new File(exportTempDir + "/DB").mkdirs();

        LocalServiceProviderImpl fileSyncServiceProvider = new LocalServiceProviderImpl();
        fileSyncServiceProvider.setSqlBean(new KaiSQLBean(dbConfig));
        fileSyncServiceProvider.getIpLen10Service().reset();
        fileSyncServiceProvider.getServerInfoService().updateGlobalParameters(serviceProvider.getServerInfoService().getServerInfo3(null, Methods.getRevision()));

        String guid = jobParameters.getString("guid");
        Long jeid = contribution.getStepExecution().getJobExecutionId();

        WebSync webSync = new WebSync(serviceProvider, fileSyncServiceProvider, user, buckr, resId, SyncMode.FILEEXP, "!download", new ProgressListener() {
            @Override
            public void onProgress(String message, int processedRecordCount, int totalRecordCount) {
                // Throwing here aborts the running sync from inside its progress callback, so a
                // cancel request takes effect at the next progress report.
                if (serviceProvider.getBatchService().isBatchJobCancelled(jeid)) {
                    throw new JobCancelledException("Vorgang abgebrochen.");
                }
                // Sends an event for every tenth record, counting from 0, and whenever the total
                // is 0. For example, processed counts 0, 10 and 20 are sent, but 7 is not.
                if (guid != null && (totalRecordCount == 0 || processedRecordCount % 10 == 0)) {
                    kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "COUNT", new Object[]{jeid, processedRecordCount, 0, totalRecordCount, message});
                }
            }
        });

        webSync.execute(null);

        contribution.getStepExecution().getJobExecution().getExecutionContext().put("exportProtocol", webSync.getLog());

        // Spring Batch treats a null RepeatStatus as FINISHED, so the tasklet runs only once.
        return null;
    }
}
