/*
 * Finishes a maintenance package export job as its last step. It reads the user and wartungspaket
 * from the job parameters, and it reads the temporary directory that the prepare step stored under
 * "tmpDir" in the job execution context. It clears the cache and writes a journal entry only on
 * success. The temporary tree is removed on every path.
 */
package de.ixnovo.Kai.server.batch.wartungspaket;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Kai.pojo.BatchJob;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.pojo.Wartungspaket;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.nio.file.Paths;

import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.util.FileSystemUtils;

public class WartungspaketExportJobCleanupTasklet implements Tasklet {

    /**
     * Supplies the server info and journal services used on success.
     */
    private final ServiceProvider serviceProvider;

    public WartungspaketExportJobCleanupTasklet(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
        JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
        User user = (User) jobParameters.getParameter("user").getValue();
        Wartungspaket wp = (Wartungspaket) jobParameters.getParameter("wartungspaket").getValue();

        JobExecution jobExecution = contribution.getStepExecution().getJobExecution();
        BatchJob batchJob = new BatchJob(jobExecution);

        // This is null when the prepare step never stored a directory; the finally block then
        // skips deletion.
        String tmpDir = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("tmpDir", null);

        try {
            // Success means no step execution of this job carries the FAILED exit code. A failed
            // or cancelled export step therefore leaves the cache and the journal untouched.
            if (jobExecution.getStepExecutions().stream().allMatch(se -> se.getExitStatus().compareTo(ExitStatus.FAILED) != 0)) {
                serviceProvider.getServerInfoService().clearCache(batchJob.getMandant(), "WARTUNGSPAKETE");
                serviceProvider.getJournalService().log("SUPPGET", "EXPO", wp.getTargetMandant(), null, user, null, null, 0, "Wartungspaket \"" + wp.getFilename() + "\" erstellt.");
            }
        } catch (Throwable t) {
            // A failure here marks this step FAILED, using the message of the throwable the
            // protocol returns. The method still returns FINISHED.
            Throwable t1 = B2Protocol.getInstance().error(t);
            contribution.setExitStatus(new ExitStatus(ExitStatus.FAILED.getExitCode(), t1.getMessage()));
        } finally {
            // This runs on every outcome. A deletion error is only logged, so it cannot replace
            // the exit status set above.
            try {
                if (tmpDir != null)
                    FileSystemUtils.deleteRecursively(Paths.get(tmpDir).toFile());
            } catch (Throwable t) {
                B2Protocol.getInstance().error(t);
            }
        }

        return RepeatStatus.FINISHED;
    }
}
