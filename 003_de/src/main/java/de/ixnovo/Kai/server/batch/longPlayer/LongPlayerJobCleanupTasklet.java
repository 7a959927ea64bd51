/*
 * Final step of the LongPlayer job: it records the job execution as a BatchJob through the batch
 * service, attaching the temp result file only if it has content. The file name and result type
 * are read from the job execution context, where earlier steps leave them. Whatever happens while
 * saving, the temp file is then deleted and the step returns FINISHED. Failures show up only in
 * the exit status.
 */
package de.ixnovo.Kai.server.batch.longPlayer;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Kai.pojo.BatchJob;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class LongPlayerJobCleanupTasklet implements Tasklet {

    private final ServiceProvider serviceProvider;

    public LongPlayerJobCleanupTasklet(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {

        JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
        User user = (User)jobParameters.getParameter("user").getValue();

        JobExecution jobExecution = contribution.getStepExecution().getJobExecution();
        // Snapshot of the running job execution; saveBatchJob returns the stored version, which
        // replaces it.
        BatchJob batchJob = new BatchJob(jobExecution);

        String tempFileName = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("tempFileName", null);
        // The execution context value wins. The job parameter resulttype is the fallback, and the
        // result is null if neither is set.
        String resultType = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("resulttype", jobParameters.getString("resulttype", null));
        try {
            // An empty result file is not stored
            Path result = null;
            if (tempFileName != null) {
                result = Paths.get(tempFileName);
                // Files.size throws if the file is missing, which lands in the catch below and
                // marks the step failed.
                if (Files.size(result) > 0) {
                    batchJob.setResulttype(resultType);
                } else {
                    result = null;
                }
            }

            batchJob = serviceProvider.getBatchService().saveBatchJob(user, batchJob, result, null, null);
            // When the saved record carries FAILED, its code and message become this step's exit
            // status.
            if ("FAILED".equals(batchJob.getExitcode())) {
                contribution.setExitStatus(new ExitStatus(batchJob.getExitcode(), batchJob.getExitmessage()));
            }
        }
        catch (Throwable t) {
            // The exit message comes from the throwable that the logger returns.
            Throwable loggedError = B2Protocol.getInstance().error(t);
            contribution.setExitStatus(new ExitStatus(ExitStatus.FAILED.getExitCode(), loggedError.getMessage()));
        }
        finally {
            // Runs on both success and failure. An error while deleting is only logged and does
            // not change the step's outcome.
            if (tempFileName != null) {
                try {
                    Files.deleteIfExists(Path.of(tempFileName));
                }
                catch (Throwable t) {
                    B2Protocol.getInstance().error(t);
                }
            }
        }


        // Returned in every case, so the exit status set above is the only sign of failure.
        return RepeatStatus.FINISHED;
    }
}
