/*
 * Renders an inventory overview PDF inside a Spring Batch step, choosing between a per-location
 * layout and a general overview layout from the job's JSON parameter string. The user, the
 * Buchungskreis and the parameter map come from the job parameters, and the document goes to the
 * file named by exportTempFileName in the job execution context. During rendering, the layout
 * calls a progress listener that polls the batch service for cancellation and sends COUNT progress
 * events through the SSE publisher for the given guid.
 */
package de.ixnovo.Kai.server.batch.inventuren;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.LayoutInventurUebersicht;
import de.ixnovo.Kai.print.layouts.LayoutUebersichtInventarStandorte;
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

public class InventurUebersichtPrintJobProcessTasklet implements Tasklet {
	private final ServiceProvider serviceProvider;
	private final KaiSSEPublisher kaiSSEPublisher;
	private final ObjectMapper objectMapper;

	public InventurUebersichtPrintJobProcessTasklet(ServiceProvider serviceProvider,
													KaiSSEPublisher kaiSSEPublisher,
													ObjectMapper objectMapper) {
		this.serviceProvider = serviceProvider;
		this.kaiSSEPublisher = kaiSSEPublisher;
		this.objectMapper = objectMapper;
	}

	@Override
	public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
		JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
		// Both values are raw parameter objects cast to their types; if either parameter is
		// missing, getParameter returns null and the chained getValue throws.
		Buchungskreis buckr = (Buchungskreis) jobParameters.getParameter("buckr").getValue();
		User user = (User) jobParameters.getParameter("user").getValue();

		Map<String,Object> parameter = JobConfiguration.convertBatchParameter(objectMapper, jobParameters.getString("parameter", null));
		// Boolean.valueOf yields true only for the text true in any case, so a value such as yes
		// means false. Absent keys default standorte to true and withstatistik to false. Every
		// entry is cast to String, so a non-string value fails with ClassCastException.
		Boolean standorte = Boolean.valueOf((String)parameter.getOrDefault("standorte", "true"));
		Boolean withStatistik = Boolean.valueOf((String)parameter.getOrDefault("withstatistik", "false"));
		String l_abistamm = (String)parameter.get("abistamm");
		String l_filterJahr = (String)parameter.get("jahr");
		String filterZyklus = (String)parameter.get("zyklus");
		String filterInventurleiter = (String)parameter.get("inventurleiter");
		String l_filterAbiStatus = (String)parameter.get("abistatus");
		String l_filterGangStatus = (String)parameter.get("gangstatus");
		String l_filterStandortStatus = (String)parameter.get("standortstatus");
		// Absent keys stay null and are passed on as null; a present but non-numeric text such as
		// abc throws NumberFormatException before any output is written.
		Long abistamm = l_abistamm == null ? null : Long.valueOf(l_abistamm);
		Integer filterJahr = l_filterJahr == null ? null : Integer.valueOf(l_filterJahr);
		Integer filterAbiStatus = l_filterAbiStatus == null ? null : Integer.valueOf(l_filterAbiStatus);
		Integer filterGangStatus = l_filterGangStatus == null ? null : Integer.valueOf(l_filterGangStatus);
		Integer filterStandortStatus = l_filterStandortStatus == null ? null : Integer.valueOf(l_filterStandortStatus);

		String guid = jobParameters.getString("guid");
		Long jeid = contribution.getStepExecution().getJobExecutionId();
		// The target path is read from the job-level execution context, which Spring Batch shares
		// across steps; the resulttype entry that follows is stored before rendering starts.
		String exportTempFileName = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("exportTempFileName");

		// we have a PDF file
		contribution.getStepExecution().getJobExecution().getExecutionContext().put("resulttype", "application/pdf");

		// With standorte true, the per-location layout is used and withStatistik is ignored.
		// Otherwise the overview layout gets only user, buckr and withStatistik, and abistamm and
		// the filters are unused.
		if (standorte) {
			// Without abistamm, the layout gets buckr and the six filter values. With it, the
			// inventory loaded by that id replaces them and buckr is passed as null.
			if (abistamm == null) {
				new Pdf().execute(exportTempFileName, null, 1, 1, Integer.MAX_VALUE, new LayoutUebersichtInventarStandorte(serviceProvider,
						user,
						buckr,
						filterJahr,
						filterZyklus,
						filterInventurleiter,
						filterAbiStatus,
						filterGangStatus,
						filterStandortStatus,
						new ProgressListener() {
					public void onProgress(String message, int processedRecordCount, int totalRecordCount) {
						// The cancellation check runs on every progress callback, so a cancel
						// request takes effect at the next reported record by throwing from inside
						// the rendering call.
						if (InventurUebersichtPrintJobProcessTasklet.this.serviceProvider.getBatchService().isBatchJobCancelled(jeid))
							throw new JobCancelledException("Vorgang abgebrochen.");
						// The event is sent only when a guid parameter exists. Its payload order
						// is jeid, processed count, a fixed 0, total count and message, the same
						// in all three listeners.
						if (guid != null)
							InventurUebersichtPrintJobProcessTasklet.this.kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "COUNT", new Object[] { jeid, Integer.valueOf(processedRecordCount), Integer.valueOf(0), Integer.valueOf(totalRecordCount), message });
					}
				}));
			} else {
				new Pdf().execute(exportTempFileName, null, 1, 1, Integer.MAX_VALUE, new LayoutUebersichtInventarStandorte(serviceProvider,
						user,
						null,
						serviceProvider.getInventurService().getInventurById(user, abistamm),
						new ProgressListener() {
					public void onProgress(String message, int processedRecordCount, int totalRecordCount) {
						if (InventurUebersichtPrintJobProcessTasklet.this.serviceProvider.getBatchService().isBatchJobCancelled(jeid))
							throw new JobCancelledException("Vorgang abgebrochen.");
						if (guid != null)
							InventurUebersichtPrintJobProcessTasklet.this.kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "COUNT", new Object[] { jeid, Integer.valueOf(processedRecordCount), Integer.valueOf(0), Integer.valueOf(totalRecordCount), message });
					}
				}));
			}
		} else {
			new Pdf().execute(exportTempFileName, null, 1, 1, Integer.MAX_VALUE, new LayoutInventurUebersicht(serviceProvider,
					user,
					buckr,
					withStatistik,
					new ProgressListener() {
				public void onProgress(String message, int processedRecordCount, int totalRecordCount) {
					if (InventurUebersichtPrintJobProcessTasklet.this.serviceProvider.getBatchService().isBatchJobCancelled(jeid))
						throw new JobCancelledException("Vorgang abgebrochen.");
					if (guid != null)
						InventurUebersichtPrintJobProcessTasklet.this.kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "COUNT", new Object[] { jeid, Integer.valueOf(processedRecordCount), Integer.valueOf(0), Integer.valueOf(totalRecordCount), message });
				}
			}));
		}
		// Spring Batch treats a null RepeatStatus as FINISHED, so the step runs this method once.
		return null;
	}
}
