/*
 * Final import step: passes the error file, when it holds content, to the batch service as the job
 * result, deletes it, and then clears the cache the prepare step named. Failures while saving set
 * a FAILED exit status instead of propagating; the cache clearing runs after that handling, so an
 * error there leaves execute with an exception.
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
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.repeat.RepeatStatus;

public class ImportJobCleanupTasklet implements Tasklet {
	private final ServiceProvider serviceProvider;

	public ImportJobCleanupTasklet(ServiceProvider serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	@Override
	public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
		JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
		User user = (User)jobParameters.getParameter("user").getValue();
		JobExecution jobExecution = contribution.getStepExecution().getJobExecution();
		ExecutionContext jobExecutionContext = jobExecution.getExecutionContext();
		BatchJob batchJob = new BatchJob(jobExecution);
		// Set by the import prepare step under the same key.
		String errorTempFileName = jobExecutionContext.getString("errorTempFileName", null);

		try {
			Path result = null;
			if(errorTempFileName != null) {
				result = Paths.get(errorTempFileName);
				if(Files.size(result) > 0) {
					// Unlike the export cleanup, the job parameter comes first and the context
					// value is only the fallback.
					batchJob.setResulttype(jobParameters.getString("resulttype", jobExecutionContext.getString("resulttype", null)));
				} else {
					result = null;
				}
			}

			batchJob = serviceProvider.getBatchService().saveBatchJob(user, batchJob, result, null, null);
			// Only a FAILED code from the stored job is copied to the step's exit status.
			if(ExitStatus.FAILED.getExitCode().equals(batchJob.getExitcode())) {
				contribution.setExitStatus(new ExitStatus(batchJob.getExitcode(), batchJob.getExitmessage()));
			}
		} catch(Throwable t) {
			t = B2Protocol.getInstance().error(t);
			contribution.setExitStatus(new ExitStatus(ExitStatus.FAILED.getExitCode(), t.getMessage()));
		} finally {
			// cleaning up
			try {
				// Deleted even when saving failed; a failed delete is only logged.
				Files.deleteIfExists(Path.of(errorTempFileName));
			} catch(Throwable t) {
				B2Protocol.getInstance().error(t);
			}
		}

		// dispose the used cache
		String cacheName = jobExecutionContext.getString("cacheName", null);
		if(cacheName != null) {
			// Uses the mandant of the job returned by saveBatchJob, or of the one built from the
			// execution when saving failed.
			serviceProvider.getServerInfoService().clearCache(batchJob.getMandant(), cacheName);
		}

		return RepeatStatus.FINISHED;
	}
}
