/*
 * Final step of an inventory export job. It reads the user from the job parameters, and the temp
 * directory, protocol lines and result type from the job execution context. It zips the DB
 * subfolder of that directory and saves the job record, the zip and the protocol through the batch
 * service. A zip with content sets the result type, while an empty one is dropped. Errors during
 * zipping or saving set a FAILED exit status, and cleanup of the zip and temp directory runs
 * either way.
 */
package de.ixnovo.Kai.server.batch.inventuren;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.FileZipper;
import de.ixnovo.Kai.pojo.BatchJob;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class InventurExportJobCleanupTasklet implements Tasklet {

    final private ServiceProvider serviceProvider;

    public InventurExportJobCleanupTasklet(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
        final JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
        // These reads sit outside the try, so a missing user parameter throws out of execute
        // rather than setting a FAILED exit status.
        final User user = (User)jobParameters.getParameter("user").getValue();
        final JobExecution jobExecution = contribution.getStepExecution().getJobExecution();
        BatchJob batchJob = new BatchJob(jobExecution);
        // get temp dir
        final String exportTempDir = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("exportTempDir", null);
        // get protocol
        List<String> exportProtocol = contribution.getStepExecution().getJobExecution().getExecutionContext().get("exportProtocol", ArrayList.class);

        // The value stored in the execution context wins, then the job parameter, otherwise null.
        String resultType = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("resulttype", jobParameters.getString("resulttype", null));

        // include result file
        Path resultFileZip = null;
        try {
            if (exportTempDir != null) {
                resultFileZip = Files.createTempFile("KAI", ".zip");

                // The empty temp file is deleted first so the zipper creates the archive itself;
                // on failure the partial zip is removed by the finally below.
                Files.deleteIfExists(resultFileZip);
                FileZipper fileZipper = new FileZipper(exportTempDir + "/DB", resultFileZip.toString());
                fileZipper.run();

                // A zero-byte archive means nothing was zipped; the result type stays unset and
                // the job is saved with a null result file.
                if (Files.size(resultFileZip) > 0) {
                    batchJob.setResulttype(resultType);
                } else {
                    Files.deleteIfExists(resultFileZip);
                    resultFileZip = null;
                }
            }
            batchJob = this.serviceProvider.getBatchService().saveBatchJob(user, batchJob, resultFileZip, exportProtocol, null);
            // Only a FAILED exit code from the saved job is copied to the step; otherwise the
            // step's exit status is left untouched.
            if ("FAILED".equals(batchJob.getExitcode())) {
                contribution.setExitStatus(new ExitStatus(batchJob.getExitcode(), batchJob.getExitmessage()));
            }
        } catch (Throwable e) {
            // The throwable returned by the logger supplies the exit message.
            Throwable t = B2Protocol.getInstance().error(e);
            contribution.setExitStatus(new ExitStatus(ExitStatus.FAILED.getExitCode(), t.getMessage()));
        } finally {
            try {
                // The result zip (its content is stored with the job) and the temp directory are
                // removed in every case; errors here are only logged.
                if (resultFileZip != null) Files.deleteIfExists(resultFileZip);
                B2Utils.deleteDir(exportTempDir);
            } catch (Throwable e) {
                B2Protocol.getInstance().error(e);
            }
        }

        // The step always finishes in one pass; failure is reported only through the exit status.
        return RepeatStatus.FINISHED;
    }
}
