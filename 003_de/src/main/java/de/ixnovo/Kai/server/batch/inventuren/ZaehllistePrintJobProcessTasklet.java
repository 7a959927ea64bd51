/*
 * Renders a PDF built by LayoutZaehlliste into a temp file whose name an earlier step stored in
 * the job execution context. The user and a JSON parameter map come from the job parameters. The
 * map's options are read with defaults and folded into the layout's boolean flags. Pdf drives the
 * rendering, and the layout reports progress through the listener given here. That listener stops
 * the job on cancellation and, when a guid is set, forwards counts to the client as server-sent
 * events.
 */
package de.ixnovo.Kai.server.batch.inventuren;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.LayoutZaehlliste;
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

public class ZaehllistePrintJobProcessTasklet implements Tasklet {

    private final ServiceProvider serviceProvider;
    private final KaiSSEPublisher kaiSSEPublisher;
    private final ObjectMapper objectMapper;

    public ZaehllistePrintJobProcessTasklet(ServiceProvider serviceProvider, KaiSSEPublisher kaiSSEPublisher, ObjectMapper objectMapper) {
        this.serviceProvider = serviceProvider;
        this.kaiSSEPublisher = kaiSSEPublisher;
        this.objectMapper = objectMapper;
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {

        JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
        User user = (User)jobParameters.getParameter("user").getValue();
        // getString with a null default yields null when the job has no parameter entry, and that
        // null is what convertBatchParameter receives.
        Map<String, Object> parameter = JobConfiguration.convertBatchParameter(objectMapper, jobParameters.getString("parameter", null));
        String abigangText = (String) parameter.get("abigang");
        // abigang arrives as text. A missing key leaves the id null, while non-numeric text makes
        // Long.valueOf throw NumberFormatException and fails the step.
        Long abigang = abigangText == null ? null : Long.valueOf(abigangText);
        // Defaults to -1 when absent, which makes both mode flags below false. The value must be
        // an Integer in the map, or the cast throws ClassCastException.
        Integer selectedGangDruckMode = (Integer) parameter.getOrDefault("selectedGangDruckMode", -1);
        // Each option defaults to false when its key is absent, so an empty map turns every
        // optional layout flag off.
        Boolean mitInventarBeschreibung1 = (Boolean) parameter.getOrDefault("mitInventarBeschreibung1", false);
        Boolean mitBemerkung1 = (Boolean) parameter.getOrDefault("mitBemerkung1", false);
        Boolean mitInventarBeschreibung2 = (Boolean) parameter.getOrDefault("mitInventarBeschreibung2", false);
        Boolean mitBemerkung2 = (Boolean) parameter.getOrDefault("mitBemerkung2", false);
        Boolean mitBemerkung3 = (Boolean) parameter.getOrDefault("mitBemerkung3", false);
        Boolean mitAenderungen = (Boolean) parameter.getOrDefault("mitAenderungen", false);
        Boolean sortiert = (Boolean) parameter.getOrDefault("sortiert", false);
        // Without a guid the job still runs, but no progress events are published.
        String guid = jobParameters.getString("guid");

        // Used as the key for the cancellation lookup and as the first element of every progress
        // event.
        Long jeid = contribution.getStepExecution().getJobExecutionId();
        // Must have been put into the job execution context by an earlier step of the job.
        String exportTempFileName = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("exportTempFileName");

        // Stored on the job execution rather than the step, so later steps of the same job can
        // read the result's MIME type.
        contribution.getStepExecution().getJobExecution().getExecutionContext().put("resulttype", "application/pdf");

        // Mode 4 and mode 5 each switch on one layout flag. The three Bemerkung options collapse
        // into one flag, as do the two InventarBeschreibung options, so mitBemerkung2 alone has
        // the same effect as all three together.
        new Pdf().execute(exportTempFileName, null, 1, 1, Integer.MAX_VALUE,
            new LayoutZaehlliste(
                serviceProvider,
                user,
                null,
                serviceProvider.getInventurService().getInventurGangById(user, abigang),
                selectedGangDruckMode == 4,
                selectedGangDruckMode == 5,
                mitAenderungen,
                mitBemerkung1 || mitBemerkung2 || mitBemerkung3,
                sortiert,
                mitInventarBeschreibung1 || mitInventarBeschreibung2,
                new ProgressListener() {
                    @Override
                    public void onProgress(String message, int processedRecordCount, int totalRecordCount) {
                        // Checked on every progress callback, so cancellation takes effect at the
                        // next callback. The exception propagates out through the layout and Pdf
                        // and fails the step.
                        if (serviceProvider.getBatchService().isBatchJobCancelled(jeid)) {
                            throw new JobCancelledException("Vorgang abgebrochen.");
                        }
                        if (guid != null) {
                            // The payload is {execution id, processed, 0, total, message}; for
                            // example, 150 of 900 records gives {jeid, 150, 0, 900, message}.
                            kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "COUNT", new Object[]{jeid, processedRecordCount, 0, totalRecordCount, message});
                        }
                    }
                }
            ));

        // Spring Batch treats a null RepeatStatus as FINISHED, so the tasklet runs once.
        return null;
    }
}
