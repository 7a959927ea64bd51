/*
 * Creates the temporary directory for an import. Its path is stored as "tmpDir" in the job
 * execution context, where the cleanup step finds and deletes it.
 */
package de.ixnovo.Kai.server.batch.wartungspaket;

import de.ixnovo.Kai.pojo.Wartungspaket;

import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class WartungspaketImportJobPrepareTasklet implements Tasklet {

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
        JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
        Wartungspaket wp = (Wartungspaket) jobParameters.getParameter("wartungspaket").getValue();

        // Create temporary directory to unpack
        String sourceDirName = wp.getFilename().substring(0, wp.getFilename().length() - 4).replaceAll("\\W", "_");
        Path tmpDir = Files.createTempDirectory(sourceDirName + "-");

        contribution.getStepExecution().getJobExecution().getExecutionContext().put("tmpDir", tmpDir.toString());

        return RepeatStatus.FINISHED;
    }
}
