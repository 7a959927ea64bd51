/*
 * Final step of the inventory import job. It deletes the temporary database folder, saves the job
 * record together with the import protocol, and turns a FAILED saved outcome or any thrown error
 * into a FAILED step exit status.
 */
package de.ixnovo.Kai.server.batch.inventuren;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.pojo.BatchJob;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.util.ArrayList;
import java.util.List;

import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class InventurImportJobCleanupTasklet implements Tasklet {

    private final ServiceProvider serviceProvider;

    public InventurImportJobCleanupTasklet(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
        JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
        User user = (User) jobParameters.getParameter("user").getValue();
        JobExecution jobExecution = contribution.getStepExecution().getJobExecution();
        // The BatchJob snapshot reflects the job execution as it stands when this step runs.
        BatchJob batchJob = new BatchJob(jobExecution);

        List<String> importProtocol = contribution.getStepExecution().getJobExecution().getExecutionContext().get("importProtocol", ArrayList.class);
        String databaseTempDir = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("databaseTempDir", null);

        try {
            // Deletion runs first, so if it throws, saveBatchJob is skipped and the catch below
            // marks the step FAILED.
            B2Utils.deleteDir(databaseTempDir);
            batchJob = serviceProvider.getBatchService().saveBatchJob(user, batchJob, null, importProtocol, null);
            // Only a FAILED exit code from the saved record is copied onto the step; any other
            // code leaves the step's own exit status unchanged.
            if ("FAILED".equals(batchJob.getExitcode())) {
                contribution.setExitStatus(new ExitStatus(batchJob.getExitcode(), batchJob.getExitmessage()));
            }
        } catch (Throwable t) {
            Throwable t1 = B2Protocol.getInstance().error(t);
            contribution.setExitStatus(new ExitStatus(ExitStatus.FAILED.getExitCode(), t1.getMessage()));
        }

        // Both branches return FINISHED, and failure is reported only through the exit status.
        return RepeatStatus.FINISHED;
    }
}
