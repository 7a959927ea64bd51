/*
 * Renders the MengenEinheit master data layout of one Buchungskreis into a PDF in a single tasklet
 * call. It reads buckr, user, extended and guid from the job parameters and the target file name
 * from the job execution context. It then runs Pdf with a LayoutStammMengen whose progress
 * callback checks for cancellation and forwards progress as server-sent events.
 */
package de.ixnovo.Kai.server.batch.mengeneinheiten;

import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.LayoutStammMengen;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.javaPrint.output.Pdf;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class MengeneinheitPrintJobProcessTasklet implements Tasklet {

    private final ServiceProvider serviceProvider;
    private final KaiSSEPublisher kaiSSEPublisher;

    public MengeneinheitPrintJobProcessTasklet(ServiceProvider serviceProvider, KaiSSEPublisher kaiSSEPublisher) {
        this.serviceProvider = serviceProvider;
        this.kaiSSEPublisher = kaiSSEPublisher;
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {

        JobParameters jobParameters = contribution.getStepExecution().getJobParameters();

        final Buchungskreis buckr = (Buchungskreis) jobParameters.getParameter("buckr").getValue();
        final User user = (User) jobParameters.getParameter("user").getValue();
        // A missing extended parameter defaults to 0 and gives false, and any non-zero value gives
        // true. Example: extended = 1 gives true.
        final Boolean extended = jobParameters.getLong("extended", 0L) != 0;
        final String guid = jobParameters.getString("guid");
        final Long jeid = contribution.getStepExecution().getJobExecutionId();

        // This key must already be in the job execution context; the job runs its prepare step
        // first.
        String exportTempFileName = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("exportTempFileName");


        new Pdf().execute(exportTempFileName, null, 1, 1, Integer.MAX_VALUE,
                new LayoutStammMengen(serviceProvider, user, buckr, extended, new ProgressListener() {
                    @Override
                    public void onProgress(String message, int processedRecordCount, int totalRecordCount) {
                        // The cancel flag is polled on every progress call, and the thrown
                        // JobCancelledException ends the layout run at that point.
                        if (serviceProvider.getBatchService().isBatchJobCancelled(jeid))
                            throw new JobCancelledException("Vorgang abgebrochen.");
                        // The event payload carries the job execution id, the processed count, a
                        // fixed 0, the total count and the message.
                        if (guid != null)
                            kaiSSEPublisher.publishEvent(guid,
                                    null,
                                    null,
                                    "PROGRESS",
                                    "COUNT",
                                    new Object[]{jeid, processedRecordCount, 0, totalRecordCount, message});

                    }
                }));
        // A null RepeatStatus counts as FINISHED in Spring Batch, so execute runs only once per
        // step.
        return null;
    }
}
