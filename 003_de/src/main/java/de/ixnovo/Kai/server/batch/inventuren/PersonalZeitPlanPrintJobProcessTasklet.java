/*
 * Renders a personnel time plan PDF for one inventory inside a Spring Batch step. The inventory id
 * comes from the abistamm key of the JSON parameter string, and the inventory is loaded for the
 * requesting user before rendering. The PDF is written to the exportTempFileName path held in the
 * job execution context. During rendering, a progress listener checks for cancellation and pushes
 * COUNT events over SSE.
 */
package de.ixnovo.Kai.server.batch.inventuren;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.LayoutPersonalZeitplan;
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

public class PersonalZeitPlanPrintJobProcessTasklet implements Tasklet {
	private final ServiceProvider serviceProvider;
	private final KaiSSEPublisher kaiSSEPublisher;
	private final ObjectMapper objectMapper;

	public PersonalZeitPlanPrintJobProcessTasklet(ServiceProvider serviceProvider,
												  KaiSSEPublisher kaiSSEPublisher,
												  ObjectMapper objectMapper) {
		this.serviceProvider = serviceProvider;
		this.kaiSSEPublisher = kaiSSEPublisher;
		this.objectMapper = objectMapper;
	}

	@Override
	public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
		JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
		// If the user parameter is missing, getParameter returns null and getValue throws.
		User user = (User) jobParameters.getParameter("user").getValue();

		Map<String,Object> parameter = JobConfiguration.convertBatchParameter(objectMapper, jobParameters.getString("parameter", null));
		String l_abistamm = (String)parameter.get("abistamm");
		// An absent abistamm stays null and goes to getInventurById as is; non-numeric text throws
		// NumberFormatException here, before any output.
		Long abistamm = l_abistamm == null ? null : Long.valueOf(l_abistamm);

		String guid = jobParameters.getString("guid");
		Long jeid = contribution.getStepExecution().getJobExecutionId();
		String exportTempFileName = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("exportTempFileName");

		// we have a PDF file
		contribution.getStepExecution().getJobExecution().getExecutionContext().put("resulttype", "application/pdf");

		// The inventory is loaded before the Pdf run starts, so a lookup failure ends the step
		// with nothing written.
		new Pdf().execute(exportTempFileName, null, 1, 1, Integer.MAX_VALUE, new LayoutPersonalZeitplan(serviceProvider,
				user,
				serviceProvider.getInventurService().getInventurById(user, abistamm),
				new ProgressListener() {
			public void onProgress(String message, int processedRecordCount, int totalRecordCount) {
				// Each progress callback asks the batch service about execution jeid and throws
				// JobCancelledException from inside the rendering call once it is cancelled.
				if (PersonalZeitPlanPrintJobProcessTasklet.this.serviceProvider.getBatchService().isBatchJobCancelled(jeid))
					throw new JobCancelledException("Vorgang abgebrochen.");
				// Events go out only when a guid parameter is present. The array holds jeid,
				// processed count, a fixed 0, total count and message, in that order.
				if (guid != null)
					PersonalZeitPlanPrintJobProcessTasklet.this.kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "COUNT", new Object[] { jeid, Integer.valueOf(processedRecordCount), Integer.valueOf(0), Integer.valueOf(totalRecordCount), message });
			}
		}));
		// Spring Batch reads a null RepeatStatus as FINISHED, so this runs once per step
		// execution.
		return null;
	}
}
