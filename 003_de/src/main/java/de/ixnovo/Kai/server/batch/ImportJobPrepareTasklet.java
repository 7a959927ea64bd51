/*
 * First import step: stores the total record count, the cache name and the path of a new empty
 * temp file for error rows in the job's execution context, where the import cleanup step reads the
 * cache name and file name back. If the job has a guid, a progress event announces the job.
 */
package de.ixnovo.Kai.server.batch;

import de.ixnovo.Kai.pojo.BatchJob;
import de.ixnovo.Kai.server.KaiSSEPublisher;

import java.nio.file.Files;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.util.function.ThrowingFunction;

public class ImportJobPrepareTasklet implements Tasklet {
	private final KaiSSEPublisher kaiSSEPublisher;
	private final ThrowingFunction<JobParameters, Integer> totalRecordCount;
	private final String cacheName;

	public ImportJobPrepareTasklet(KaiSSEPublisher kaiSSEPublisher, String cacheName, ThrowingFunction<JobParameters, Integer> totalRecordCount) {
		this.kaiSSEPublisher = kaiSSEPublisher;
		this.totalRecordCount = totalRecordCount;
		this.cacheName = cacheName;
	}

	@Override
	public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
		// The counting function is applied without a null check, so it must be given.
		contribution.getStepExecution().getJobExecution().getExecutionContext().put("totalrecordcount", totalRecordCount.apply(contribution.getStepExecution().getJobParameters()));
		// With a null cache name the cleanup step finds no name and clears no cache.
		contribution.getStepExecution().getJobExecution().getExecutionContext().put("cacheName", cacheName);
		// Created empty, so the cleanup step treats an unchanged file as no result.
		contribution.getStepExecution().getJobExecution().getExecutionContext().put("errorTempFileName",  Files.createTempFile("KAI", null).toString());
		String guid = contribution.getStepExecution().getJobParameters().getString("guid");
		if(guid != null) {
			kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "CHANGE", new BatchJob(contribution.getStepExecution().getJobExecution()));
		}
		return RepeatStatus.FINISHED;
	}
}
