/*
 * Final export step: hands the export file to the batch service as the job result and then deletes
 * it. A non-empty file is passed along with the result type, an empty or absent one as no result.
 * Any failure, or a FAILED exit code returned by the service, marks the step's exit status as
 * failed, and the step always finishes in one call.
 */
package de.ixnovo.Kai.server.batch;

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

public class ExportJobCleanupTasklet implements Tasklet {
	private final ServiceProvider serviceProvider;

	public ExportJobCleanupTasklet(ServiceProvider serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	@Override
	public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
		JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
		User user = (User)jobParameters.getParameter("user").getValue();
		JobExecution jobExecution = contribution.getStepExecution().getJobExecution();
		BatchJob batchJob = new BatchJob(jobExecution);
		String exportTempFileName = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("exportTempFileName", null);
		// The result type stored in the job's execution context wins over the job parameter of the
		// same name.
		String resultType = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("resulttype", jobParameters.getString("resulttype", null));

		try {
			Path result = null;
			if(exportTempFileName != null) {
				result = Paths.get(exportTempFileName);
				// The prepare step creates the file empty, so size zero means nothing was
				// exported.
				if(Files.size(result) > 0) {
					batchJob.setResulttype(resultType);
				} else {
					result = null;
				}
			}

			batchJob = serviceProvider.getBatchService().saveBatchJob(user, batchJob, result, null, null);
			// saveBatchJob returns the stored job; only its FAILED code is copied to the step,
			// other codes leave the exit status alone.
			if("FAILED".equals(batchJob.getExitcode())) {
				contribution.setExitStatus(new ExitStatus(batchJob.getExitcode(), batchJob.getExitmessage()));
			}
		} catch(Throwable t) {
			// Errors are caught rather than rethrown, so the step reports FAILED without an
			// exception and the file is still deleted.
			t = B2Protocol.getInstance().error(t);
			contribution.setExitStatus(new ExitStatus(ExitStatus.FAILED.getExitCode(), t.getMessage()));
		} finally {
			// cleaning up
			try {
				// A failed delete is only logged.
				Files.deleteIfExists(Path.of(exportTempFileName));
			} catch(Throwable t) {
				B2Protocol.getInstance().error(t);
			}
		}
		return RepeatStatus.FINISHED;
	}
}
