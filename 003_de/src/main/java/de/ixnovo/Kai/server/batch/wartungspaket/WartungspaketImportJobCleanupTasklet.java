/*
 * Finishes a maintenance package import job and runs after the import step whatever its outcome.
 * On success it clears all caches of the job's mandant, writes a journal entry and gives this step
 * a COMPLETED exit status with a description. Any error there becomes a FAILED exit status
 * instead. In every case it then calls setSperre with null for the target mandant and deletes the
 * prepare step's temporary directory.
 */
package de.ixnovo.Kai.server.batch.wartungspaket;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Kai.pojo.BatchJob;
import de.ixnovo.Kai.pojo.Mandant;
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

public class WartungspaketImportJobCleanupTasklet implements Tasklet {

    private final ServiceProvider serviceProvider;

    public WartungspaketImportJobCleanupTasklet(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
        JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
        User user = (User) jobParameters.getParameter("user").getValue();
        Wartungspaket wp = (Wartungspaket) jobParameters.getParameter("wartungspaket").getValue();

        JobExecution jobExecution = contribution.getStepExecution().getJobExecution();
        BatchJob batchJob = new BatchJob(jobExecution);

        // This is null when the prepare step stored no directory, and deletion is then skipped.
        String tmpDir = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("tmpDir", null);

        // Looked up before the try block, so a failure here escapes the method, and neither
        // setSperre nor the directory deletion runs.
        Mandant mandant = serviceProvider.getMandantenService().getMandant(user, wp.getTargetMandant());

        try {
            // Success means no step execution of this job carries the FAILED exit code.
            if (jobExecution.getStepExecutions().stream().allMatch(se -> se.getExitStatus().compareTo(ExitStatus.FAILED) != 0)) {
                serviceProvider.getServerInfoService().clearAllCaches(batchJob.getMandant());
                serviceProvider.getJournalService().log("SUPPGET", "IMPO", wp.getTargetMandant(), null, user, null, null, 0, "Wartungspaket \"" + wp.getFilename() + "\" eingespielt.");
                // Set directly on the step execution, with a readable description.
                contribution.getStepExecution().setExitStatus(new ExitStatus(ExitStatus.COMPLETED.getExitCode(), "Wartungspaket eingespielt"));
            }
        } catch (Throwable t) {
            // The message of the throwable returned by the protocol becomes the description of a
            // FAILED exit status, yet FINISHED is still returned.
            Throwable t1 = B2Protocol.getInstance().error(t);
            contribution.setExitStatus(new ExitStatus(ExitStatus.FAILED.getExitCode(), t1.getMessage()));
        } finally {
            // Runs on every path after the mandant lookup, before the temporary directory is
            // removed.
            serviceProvider.getMandantenService().setSperre(user, mandant, null);
            // Deletion errors are only logged, so they cannot override the exit status or skip the
            // return.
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
