/*
 * Renders a Sachplan PDF for one inventory inside a Spring Batch step. The inventory id is read
 * from the abistamm key of the JSON parameter string, and the inventory is loaded for the
 * requesting user before rendering starts. The result goes to the exportTempFileName path from the
 * job execution context. A progress listener polls for cancellation and publishes COUNT events
 * over SSE during rendering.
 */
package de.ixnovo.Kai.server.batch.inventuren;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.LayoutSachplan;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.batch.JobConfiguration;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.javaPrint.output.Pdf;

import java.util.Map;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class SachplanPrintJobProcessTasklet implements Tasklet {
	private final ServiceProvider serviceProvider;
	private final KaiSSEPublisher kaiSSEPublisher;
	private final ObjectMapper objectMapper;

	public SachplanPrintJobProcessTasklet(ServiceProvider serviceProvider,
										  KaiSSEPublisher kaiSSEPublisher,
										  ObjectMapper objectMapper) {
		this.serviceProvider = serviceProvider;
		this.kaiSSEPublisher = kaiSSEPublisher;
		this.objectMapper = objectMapper;
	}

	@Override
	public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
		JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
		// A missing user parameter leaves getParameter returning null, so getValue throws.
		User user = (User) jobParameters.getParameter("user").getValue();

		Map<String,Object> parameter = JobConfiguration.convertBatchParameter(objectMapper, jobParameters.getString("parameter", null));
		String l_abistamm = (String)parameter.get("abistamm");
		// A null abistamm is passed to the lookup as is; text that is not a number throws
		// NumberFormatException before output starts.
		Long abistamm = l_abistamm == null ? null : Long.valueOf(l_abistamm);

		String guid = jobParameters.getString("guid");
		Long jeid = contribution.getStepExecution().getJobExecutionId();
		String exportTempFileName = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("exportTempFileName");

		// we have a PDF file
		contribution.getStepExecution().getJobExecution().getExecutionContext().put("resulttype", "application/pdf");

		// The inventory lookup runs before the Pdf run, so if it fails, no file is written.
		new Pdf().execute(exportTempFileName, null, 1, 1, Integer.MAX_VALUE, new LayoutSachplan(serviceProvider,
				user,
				serviceProvider.getInventurService().getInventurById(user, abistamm),
				new ProgressListener() {
			public void onProgress(String message, int processedRecordCount, int totalRecordCount) {
				// Polls the batch service for execution jeid on every callback and throws from
				// within the rendering call once it reports a cancellation.
				if (SachplanPrintJobProcessTasklet.this.serviceProvider.getBatchService().isBatchJobCancelled(jeid))
					throw new JobCancelledException("Vorgang abgebrochen.");
				// Publishing is skipped when the guid parameter is absent. The payload is jeid,
				// processed count, a fixed 0, total count and message.
				if (guid != null)
					SachplanPrintJobProcessTasklet.this.kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "COUNT", new Object[] { jeid, Integer.valueOf(processedRecordCount), Integer.valueOf(0), Integer.valueOf(totalRecordCount), message });
			}
		}));
		// A null RepeatStatus counts as FINISHED in Spring Batch, so the step does not repeat.
		return null;
	}
}
