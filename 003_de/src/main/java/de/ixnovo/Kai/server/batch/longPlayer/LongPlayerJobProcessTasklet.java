/*
 * Simulates a long-running job. It writes one timestamped line per record into the temp file named
 * in the job execution context, pausing one second between records and reporting progress to the
 * client. Before the loop it publishes a COUNT event with all counters at zero. The cleanup step
 * later stores whatever lines were written.
 */
package de.ixnovo.Kai.server.batch.longPlayer;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class LongPlayerJobProcessTasklet implements Tasklet {

    private final ServiceProvider serviceProvider;
    private final KaiSSEPublisher kaiSSEPublisher;

    public LongPlayerJobProcessTasklet(ServiceProvider serviceProvider, KaiSSEPublisher kaiSSEPublisher) {
        this.serviceProvider = serviceProvider;
        this.kaiSSEPublisher = kaiSSEPublisher;
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {

        JobParameters jobParameters = contribution.getStepExecution().getJobParameters();

        String guid = jobParameters.getString("guid");

        Long jeid = contribution.getStepExecution().getJobExecutionId();

        String tempFileName = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("tempFileName", null);

        if (guid != null) {
            kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "COUNT", new Object[] {jeid, 0, 0, 0, ""});
        }

        // Created once and filled as the loop runs, so when thrown it carries one message per
        // record written: Error Nr 1 to Error Nr 10.
        ServiceException se = new ServiceException("It's enough!");

        // try-with-resources closes, and so flushes, the writer before any exception leaves, so
        // the written lines reach the file for the cleanup step. A null file name makes
        // FileOutputStream throw before any record is written.
        try (PrintWriter writer = new PrintWriter(new FileOutputStream(tempFileName))) {
            int processedRecordCount = 0;
            int totalRecordCount = 10000;
            int sleep = 1000;
            // Post-increment means the comparison uses the old value while the body sees 1 through
            // 10000; for example, the last pass compares 9999 < 10000 and writes record 10000.
            while (processedRecordCount++ < totalRecordCount) {
                writer.println("[" + System.currentTimeMillis() + "]: " + processedRecordCount);

                se.addMessage("Error Nr " + processedRecordCount, null);

                // Test job: fails deliberately after ten records
                if (processedRecordCount == 10 ) {
                    // Thrown before the cancellation check and the progress event, so those run
                    // for records 1 to 9 only, and the file holds ten lines.
                    throw se;
                }

                if (serviceProvider.getBatchService().isBatchJobCancelled(jeid)) {
                    throw new JobCancelledException("Vorgang abgebrochen.");
                }
                if (guid != null) {
                    kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "COUNT", new Object[]{jeid, processedRecordCount, 0, totalRecordCount, "LongPlayer plays long!"});
                }
                // Interrupting the thread during the pause ends the step with
                // InterruptedException.
                Thread.sleep(sleep);
            }
        }

        // Reached only if the loop completes; null counts as FINISHED.
        return null;
    }
}
