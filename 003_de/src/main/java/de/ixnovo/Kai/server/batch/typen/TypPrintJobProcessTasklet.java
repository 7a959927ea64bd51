/*
 * Renders the types of one user and Buchungskreis into a PDF through the LayoutStammTypen layout,
 * as the single work step of the print job. Its settings come from job parameters, and the output
 * file name comes from the job execution context. While the layout runs, its progress callback
 * checks whether the job was cancelled and forwards progress as server-sent events.
 */
package de.ixnovo.Kai.server.batch.typen;

import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.HauptTyp;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.LayoutStammTypen;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.javaPrint.output.Pdf;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class TypPrintJobProcessTasklet implements Tasklet {

    private final ServiceProvider serviceProvider;
    private final KaiSSEPublisher kaiSSEPublisher;

    public TypPrintJobProcessTasklet(ServiceProvider serviceProvider, KaiSSEPublisher kaiSSEPublisher) {
        this.serviceProvider = serviceProvider;
        this.kaiSSEPublisher = kaiSSEPublisher;
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
        JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
        Buchungskreis buckr = (Buchungskreis) jobParameters.getParameter("buckr").getValue();
        User user = (User) jobParameters.getParameter("user").getValue();
        // The flags are stored as longs: any non-zero value means true, and a missing parameter
        // defaults to 0 and so to false.
        Boolean extended = jobParameters.getLong("extended", 0L) != 0;
        Boolean mitInfo = jobParameters.getLong("mitInfo", 0L) != 0;
        Long[] svid = (Long[]) jobParameters.getParameter("svid").getValue();
        String guid = jobParameters.getString("guid");
        Long jeid = contribution.getStepExecution().getJobExecutionId();
        String exportTempFileName = contribution.getStepExecution().getJobExecution().getExecutionContext()
                .getString("exportTempFileName");
        // Only the first selected id counts, and only when it is positive. For example, svid {42,
        // 7} prints with main type 42, while an empty array or {0} passes null as the selected
        // main type.
        HauptTyp selectedHauptTyp = svid.length > 0 && svid[0] > 0 ? serviceProvider.getTypService().getHaupttypById(user, svid[0]) : null;

        new Pdf().execute(
                exportTempFileName,
                null,
                1,
                1,
                Integer.MAX_VALUE,
                new LayoutStammTypen(
                        serviceProvider,
                        user,
                        buckr,
                        selectedHauptTyp,
                        extended,
                        mitInfo,
                        new ProgressListener() {
                            @Override
                            public void onProgress(String message, int processedRecordCount, int totalRecordCount) {
                                // Cancellation is polled on every progress call. Throwing here
                                // leaves execute, which aborts the PDF run and fails the step.
                                if(serviceProvider.getBatchService().isBatchJobCancelled(jeid)) {
                                    throw new JobCancelledException("Vorgang abgebrochen.");
                                }
                                // Without a guid no event is published, but the cancellation check
                                // above still runs.
                                if (guid != null) {
                                    // The payload carries the job execution id, the processed
                                    // count, a fixed 0, the total and the message.
                                    kaiSSEPublisher.publishEvent(
                                            guid,
                                            null,
                                            null,
                                            "PROGRESS",
                                            "COUNT",
                                            new Object[] { jeid, processedRecordCount, 0, totalRecordCount, message }
                                    );
                                }
                            }
                        }
                )
        );

        // Returning null counts as RepeatStatus.FINISHED, so the tasklet runs exactly once per
        // step execution.
        return null;
    }
}
