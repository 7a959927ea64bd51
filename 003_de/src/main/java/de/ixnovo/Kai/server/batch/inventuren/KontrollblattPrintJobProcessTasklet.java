/*
 * Renders a Kontrollblatt PDF for one inventory Gang inside a Spring Batch step. The Gang id comes
 * from the JSON parameter string, and the Gang is loaded through the inventory service for the
 * requesting user. The output goes to the exportTempFileName path from the job execution context.
 * A progress listener checks for cancellation and publishes COUNT events over SSE while the layout
 * renders.
 */
package de.ixnovo.Kai.server.batch.inventuren;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.LayoutKontrollblatt;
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

public class KontrollblattPrintJobProcessTasklet implements Tasklet {
	private final ServiceProvider serviceProvider;
	private final KaiSSEPublisher kaiSSEPublisher;
	private final ObjectMapper objectMapper;

	public KontrollblattPrintJobProcessTasklet(ServiceProvider serviceProvider,
											   KaiSSEPublisher kaiSSEPublisher,
											   ObjectMapper objectMapper) {
		this.serviceProvider = serviceProvider;
		this.kaiSSEPublisher = kaiSSEPublisher;
		this.objectMapper = objectMapper;
	}

	@Override
	public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
		JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
		// A missing user parameter makes getParameter return null, and the chained getValue then
		// throws.
		User user = (User) jobParameters.getParameter("user").getValue();

		Map<String,Object> parameter = JobConfiguration.convertBatchParameter(objectMapper, jobParameters.getString("parameter", null));
		String l_abigang = (String)parameter.get("abigang");
		// An absent abigang stays null and is passed to the lookup unchanged; non-numeric text
		// throws NumberFormatException before rendering.
		Long abigang = l_abigang == null ? null : Long.valueOf(l_abigang);

		String guid = jobParameters.getString("guid");
		Long jeid = contribution.getStepExecution().getJobExecutionId();
		String exportTempFileName = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("exportTempFileName");

		// we have a PDF file
		contribution.getStepExecution().getJobExecution().getExecutionContext().put("resulttype", "application/pdf");

		// The Gang is fetched before the PDF starts, so a failing lookup ends the step without
		// writing output.
		new Pdf().execute(exportTempFileName, null, 1, 1, Integer.MAX_VALUE, new LayoutKontrollblatt(serviceProvider,
				user,
				serviceProvider.getInventurService().getInventurGangById(user, abigang),
				new ProgressListener() {
			public void onProgress(String message, int processedRecordCount, int totalRecordCount) {
				// Throws from inside the rendering call once the batch service reports execution
				// jeid as cancelled; checked on every callback.
				if (KontrollblattPrintJobProcessTasklet.this.serviceProvider.getBatchService().isBatchJobCancelled(jeid))
					throw new JobCancelledException("Vorgang abgebrochen.");
				// With no guid parameter, getString returns null and progress is not published.
				// The payload is jeid, processed count, a fixed 0, total count and message.
				if (guid != null)
					KontrollblattPrintJobProcessTasklet.this.kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "COUNT", new Object[] { jeid, Integer.valueOf(processedRecordCount), Integer.valueOf(0), Integer.valueOf(totalRecordCount), message });
			}
		}));
		// A null RepeatStatus is handled as FINISHED, so this tasklet runs once per step
		// execution.
		return null;
	}
}
