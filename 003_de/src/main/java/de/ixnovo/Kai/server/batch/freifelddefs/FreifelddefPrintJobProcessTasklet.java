/*
 * Renders the FreifeldDef data of the job's Buchungskreis as a PDF through Pdf and
 * LayoutStammFreifelder. The output goes into the file named exportTempFileName in the job
 * execution context. Each progress report from the layout first checks whether the batch job was
 * cancelled and then, if a guid was given, publishes a PROGRESS event over SSE. The tasklet runs
 * its work in a single call.
 */
package de.ixnovo.Kai.server.batch.freifelddefs;

import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.LayoutStammFreifelder;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.javaPrint.output.Pdf;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class FreifelddefPrintJobProcessTasklet implements Tasklet {

    private final ServiceProvider serviceProvider;
    private final KaiSSEPublisher kaiSSEPublisher;

    public FreifelddefPrintJobProcessTasklet(ServiceProvider serviceProvider, KaiSSEPublisher kaiSSEPublisher) {
        this.serviceProvider = serviceProvider;
        this.kaiSSEPublisher = kaiSSEPublisher;
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
        JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
        Buchungskreis buckr = (Buchungskreis) jobParameters.getParameter("buckr").getValue();
        User user = (User) jobParameters.getParameter("user").getValue();
        // extended is passed as a Long: any non-zero value means true, and a missing parameter
        // defaults to 0, meaning false. For example, extended=2 gives true.
        Boolean extended = jobParameters.getLong("extended", 0L) != 0;
        String guid = jobParameters.getString("guid");
        // The job execution id is captured once so that the callback can poll cancellation and tag
        // events without reaching back into the step context.
        Long jeid = contribution.getStepExecution().getJobExecutionId();

        // This value must have been stored in the job execution context by an earlier step,
        // because the PDF is written to this file.
        String exportTempFileName = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("exportTempFileName");
        new Pdf().execute(
                exportTempFileName,
                null,
                1,
                1,
                Integer.MAX_VALUE,
                new LayoutStammFreifelder(serviceProvider, user, buckr, extended, new ProgressListener() {
                    @Override
                    public void onProgress(String message, int processedRecordCount, int totalRecordCount) {
                        // Cancellation is polled only on progress reports, so a cancelled job is
                        // noticed at the next report, not immediately.
                        if (serviceProvider.getBatchService().isBatchJobCancelled(jeid)) {
                            throw new JobCancelledException("Vorgang abgebrochen.");
                        }
                        // Without a guid there is no client to address, so progress is reported
                        // only through the cancellation check.
                        if (guid != null) {
                            // The payload is the job execution id, the processed count, a constant
                            // 0, the total and the message, in that order.
                            kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "COUNT", new Object[]{
                                    jeid, processedRecordCount, 0, totalRecordCount, message
                            });
                        }
                    }
                }));
        // Spring Batch treats a null RepeatStatus as FINISHED, so execute is called only once per
        // step execution.
        return null;
    }
}
