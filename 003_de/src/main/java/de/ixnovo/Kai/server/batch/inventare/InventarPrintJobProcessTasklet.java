/*
 * Runs the print step in a single tasklet call. It reads user, Buchungskreis, template id,
 * Suchkriterium, sort order and an optional guid from the job parameters, and the total count and
 * temp file name from the job execution context, which an earlier step must have filled. The
 * document service builds the document while a progress listener checks for cancellation and
 * reports progress. The resulting bytes go to the temp file, and any collected errors are logged
 * and thrown together.
 */
package de.ixnovo.Kai.server.batch.inventare;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.DocumentResult;
import de.ixnovo.Kai.pojo.DocumentTemplate;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.logging.Level;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

/**
 * Verarbeitungen der Elemente für den Spring Batch Job für Inventardokument-Export.
 */
public class InventarPrintJobProcessTasklet implements Tasklet {

    private final ServiceProvider serviceProvider;
    private final KaiSSEPublisher kaiSSEPublisher;

    public InventarPrintJobProcessTasklet(ServiceProvider serviceProvider, KaiSSEPublisher kaiSSEPublisher) {
        this.serviceProvider = serviceProvider;
        this.kaiSSEPublisher = kaiSSEPublisher;
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
        final JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
        final User user = (User) jobParameters.getParameter("user").getValue();
        final Buchungskreis buckr = (Buchungskreis) jobParameters.getParameter("buckr").getValue();
        final Long dtid = jobParameters.getLong("dtid");
        final Suchkriterium sk = (Suchkriterium) jobParameters.getParameter("suchkriterium").getValue();
        final List<String> order = (List<String>) jobParameters.getParameter("order").getValue();
        final String guid = jobParameters.getString("guid");
        final Long jeid = contribution.getStepExecution().getJobExecutionId();
        // The total count is only passed on in progress events; it is not used to drive the
        // document creation.
        final Integer totalRecordCount = contribution.getStepExecution().getJobExecution().getExecutionContext().getInt("totalrecordcount");
        final String exportTempFileName = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("exportTempFileName");

        // Vorlagenname als Dateinamenpräfix festhalten
        DocumentTemplate dt = serviceProvider.getDocumentTemplateService().getDocumentTemplateById(user, dtid);
        // The template name is stored in the job execution context under "filenameprefix" so that
        // later steps of the job can read it.
        contribution.getStepExecution().getJobExecution().getExecutionContext().put("filenameprefix", dt.getName());

        DocumentResult result = serviceProvider.getDocumentTemplateService().createInventarDocument(user, buckr, dt, sk, order, new ProgressListener() {
            @Override
            public void onProgress(String message, int processedRecordCount, int totalCount) {
                // Cancellation is only checked when the service reports progress; the
                // JobCancelledException leaves createInventarDocument and ends this step.
                if(serviceProvider.getBatchService().isBatchJobCancelled(jeid)) throw new JobCancelledException("Vorgang abgebrochen.");
                if(guid!=null) {
                    // The payload is job execution id, processed count, 0, total count and
                    // message, e.g. 40 of 200 records gives {jeid, 40, 0, 200, message}.
                    kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "COUNT", new Object[]{jeid, processedRecordCount, 0, totalRecordCount, message});
                }
            }
        });
        // Bytes are written before the error check, so a partial document can be on disk even when
        // the step then fails.
        if(result.getDocumentData()!=null) {
            Files.write(Paths.get(exportTempFileName), result.getDocumentData());
        }
        if(!result.getErrors().isEmpty()) {
            // Errors are logged only when the protocol shows INFO level, but they are always added
            // to the thrown exception.
            if(B2Protocol.getInstance().showLevel(Level.INFO)) {
                result.getErrors().entrySet().forEach(e -> B2Protocol.getInstance().error(e.getValue()));
            }
            ServiceException se = new ServiceException("Fehler bei Dokumenterstellung.");
            // Each error adds its message, or its class name when the message is null, under its
            // own key.
            result.getErrors().entrySet().forEach(e -> se.addMessage(e.getValue().getMessage()==null ?
                    e.getValue().getClass().getSimpleName() :
                    e.getValue().getMessage(), e.getKey()));
            throw se;
        }
        // Spring Batch treats a null RepeatStatus as FINISHED, so the tasklet runs once per step
        // execution.
        return null;
    }
}
