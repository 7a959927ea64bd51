/*
 * Renders the location master-data PDF in a single tasklet execution. From the job parameters it
 * reads the user, the Buchungskreis, the print flags, an optional selected level-1 location and a
 * client id; the target file name comes from the job execution context. The layout reports
 * progress through a listener. That listener aborts the run when the batch job is marked cancelled
 * and otherwise forwards progress events to the client.
 */
package de.ixnovo.Kai.server.batch.standorte;

import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Standort1;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.LayoutStammStandort;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.javaPrint.output.Pdf;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class StandortPrintJobProcessTasklet implements Tasklet {

    private final ServiceProvider serviceProvider;

    private final KaiSSEPublisher kaiSSEPublisher;

    public StandortPrintJobProcessTasklet(ServiceProvider serviceProvider, KaiSSEPublisher kaiSSEPublisher) {
        this.serviceProvider = serviceProvider;
        this.kaiSSEPublisher = kaiSSEPublisher;
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
        // context values
        JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
        Buchungskreis buckr = (Buchungskreis) jobParameters.getParameter("buckr").getValue();
        User user = (User) jobParameters.getParameter("user").getValue();
        // Flags arrive as longs. A missing parameter defaults to 0, and any non-zero value means
        // true, e.g. extended=1 enables the extended output.
        Boolean extended = (jobParameters.getLong( "extended", 0L) != 0L);
        Boolean mitInfo = (jobParameters.getLong( "mitInfo", 0L) != 0L);
        // The cast requires "svid" to hold a Long array. Only its first element is used: an empty
        // array or a value of 0 or less leaves selectedStandort1 null, while svid = {42} loads
        // level-1 location 42 for this user.
        Long[] svid = (Long[]) jobParameters.getParameter("svid").getValue();
        String guid = jobParameters.getString("guid");
        Long jeid = contribution.getStepExecution().getJobExecutionId();
        // Read from the job execution context, so the name must have been stored there earlier in
        // the job.
        String exportTempFileName = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("exportTempFileName");
        // calc
        Standort1 selectedStandort1 = svid.length > 0 && svid[0] > 0 ?
                serviceProvider.getStandortService().getStandort1ById(user, svid[0]) : null;
        // The PDF is written to exportTempFileName using the layout. The null returned afterwards
        // counts as FINISHED for Spring Batch, so the tasklet runs only once.
        Pdf pdf = new Pdf();
        pdf.execute(
                exportTempFileName, null, 1, 1, Integer.MAX_VALUE,
                new LayoutStammStandort(serviceProvider, user, buckr, selectedStandort1, extended, mitInfo,
                        new ProgressListener() {
                            @Override
                            public void onProgress(String message, int processedRecordCount, int totalRecordCount) {
                                // Cancellation is checked on every progress callback and signalled
                                // by throwing out of it, so it is noticed only as often as the
                                // layout reports progress.
                                if (serviceProvider.getBatchService().isBatchJobCancelled(jeid)) {
                                    throw new JobCancelledException("Vorgang abgebrochen.");
                                }
                                // Without a client id, no progress is published, but the
                                // cancellation check above still runs.
                                if (guid != null) {
                                    kaiSSEPublisher.publishEvent(
                                            guid,
                                            null,
                                            null,
                                            "PROGRESS",
                                            "COUNT",
                                            new Object[] {
                                                    jeid,
                                                    processedRecordCount, 0, totalRecordCount,
                                                    message});
                                }
                            }
                        }));
        // done
        return null;
    }
}
