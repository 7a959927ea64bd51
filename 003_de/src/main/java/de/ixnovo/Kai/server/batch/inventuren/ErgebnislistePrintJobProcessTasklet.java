/*
 * Runs the print step. It reads buckr, user and a JSON "parameter" string from the job parameters
 * and turns them into the options for LayoutErgListe, then has Pdf write that layout to the file
 * named by "exportTempFileName". A ProgressListener given to the layout checks for cancellation on
 * each callback and sends progress events to the client identified by guid.
 */
package de.ixnovo.Kai.server.batch.inventuren;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.LayoutErgListe;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.batch.JobConfiguration;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.javaPrint.output.Pdf;

import java.util.Map;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class ErgebnislistePrintJobProcessTasklet implements Tasklet {
    private final ServiceProvider serviceProvider;
    private final KaiSSEPublisher kaiSSEPublisher;
    private final ObjectMapper objectMapper;

    public ErgebnislistePrintJobProcessTasklet(ServiceProvider serviceProvider, KaiSSEPublisher kaiSSEPublisher, ObjectMapper objectMapper) {
        this.serviceProvider = serviceProvider;
        this.kaiSSEPublisher = kaiSSEPublisher;
        this.objectMapper = objectMapper;
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
        final JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
        final Buchungskreis buckr = (Buchungskreis) jobParameters.getParameter("buckr").getValue();
        final User user = (User) jobParameters.getParameter("user").getValue();
        // "parameter" is optional; a null string goes to convertBatchParameter, and the
        // getOrDefault calls below depend on it returning a map.
        final Map<String, Object> parameter = JobConfiguration.convertBatchParameter(this.objectMapper, jobParameters.getString("parameter", null));
        String l_abistamm = (String)parameter.get("abistamm");
        // "abistamm" arrives as a string and is parsed, e.g. "42" becomes 42L; a missing entry
        // passes a null id to getInventurById.
        final Long abistamm = l_abistamm == null ? null : Long.valueOf(l_abistamm);
        // Absent keys default to a short list, no changes and no filter; a present value must
        // really be a Boolean or Integer, or the cast throws ClassCastException.
        final Boolean kurzListe = (Boolean)parameter.getOrDefault("kurzListe", true);
        final Boolean mitAenderungen = (Boolean)parameter.getOrDefault("mitAenderungen", false);
        final Integer filter = (Integer)parameter.getOrDefault("filter", null);
        final String guid = jobParameters.getString("guid");
        final Long jeid = contribution.getStepExecution().getJobExecutionId();
        final String exportTempFileName = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("exportTempFileName");

        // Records the result MIME type in the job execution context under "resulttype", where a
        // later step can read it.
        contribution.getStepExecution().getJobExecution().getExecutionContext().put("resulttype", "application/pdf");

        new Pdf().execute(exportTempFileName, null, 1,1, Integer.MAX_VALUE,
                new LayoutErgListe(this.serviceProvider, user, buckr, this.serviceProvider.getInventurService().getInventurById(user, abistamm), kurzListe, filter, mitAenderungen, new ProgressListener() {
                    @Override
                    public void onProgress(String message, int processedRecordCount, int totalRecordCount) {
                        // Cancellation is polled on every progress report; throwing from the
                        // callback is how a cancelled job execution reaches the running layout.
                        if (ErgebnislistePrintJobProcessTasklet.this.serviceProvider.getBatchService().isBatchJobCancelled(jeid)) {
                            throw new JobCancelledException("Vorgang abgebrochen.");
                        }
                        // Events are sent only when the job was started with a guid; the payload
                        // is job execution id, processed count, a fixed 0, total count and
                        // message.
                        if (guid != null) {
                            // send progress info
                            ErgebnislistePrintJobProcessTasklet.this.kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "COUNT", new Object[]{jeid, processedRecordCount, 0, totalRecordCount, message});
                        }
                    }
                }));

        // Spring Batch treats a null RepeatStatus as FINISHED, so this tasklet runs once.
        return null;
    }
}
