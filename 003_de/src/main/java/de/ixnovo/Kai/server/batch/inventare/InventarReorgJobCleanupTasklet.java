/*
 * Ends the inventory reorganisation job. It reads the error temp file path that the prepare step
 * stored in the job execution context, and saves the batch job record with that file attached only
 * when the file holds data. If the saved job reports FAILED, it also logs a journal entry. Any
 * failure is logged and turned into a FAILED step exit status instead of being thrown, and the
 * finally block writes the closing journal entry and deletes the temp file.
 */
package de.ixnovo.Kai.server.batch.inventare;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Kai.pojo.BatchJob;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.SuchArt;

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

/**
 * Ein einfacher Tasklet, der den Job beendet, indem die Excel-Datei mit den Fehlern in die Datenbank gespeichert wird
 */
public class InventarReorgJobCleanupTasklet implements Tasklet {

	private final ServiceProvider serviceProvider;

	public InventarReorgJobCleanupTasklet(ServiceProvider serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	@Override
	public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {

		// Parameter sammeln
		JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
		Buchungskreis buckr = (Buchungskreis) jobParameters.getParameter("buckr").getValue();
		User user = (User) jobParameters.getParameter("user").getValue();
		Suchkriterium suchkriterium = (Suchkriterium) jobParameters.getParameter("suchkriterium").getValue();

		JobExecution jobExecution = contribution.getStepExecution().getJobExecution();
		BatchJob batchJob = new BatchJob(jobExecution);

		// The default of null makes a missing key yield null instead of failing.
		String errorTempFileName = contribution
				.getStepExecution()
				.getJobExecution()
				.getExecutionContext()
				.getString("errorTempFileName", null);

		try {
			Path errorFile = null;
			// ist eine Fehlertabelle mit Inhalt vorhanden?
			if (errorTempFileName != null) {
				errorFile = Paths.get(errorTempFileName);
				// An empty file is treated like no file, for example a 0-byte file leads to
				// saveBatchJob(user, batchJob, null, null, null) with no result type set.
				if (Files.size(errorFile) > 0L) {
					batchJob.setResulttype(jobParameters.getString("resulttype", null));
				} else errorFile = null;
			}
			serviceProvider.getBatchService().saveBatchJob(user, batchJob, errorFile, null, null);
			// Only a FAILED exit code is copied into the step exit status and journalled; any
			// other code leaves the step status untouched.
			if ("FAILED".equals(batchJob.getExitcode())) {
				contribution.setExitStatus(new ExitStatus(batchJob.getExitcode(), batchJob.getExitmessage()));
				serviceProvider.getJournalService().log("REORG", "RINV", buckr.getMandant(), buckr.getBuckr(), user,
						null, null, 0, batchJob.getExitmessage());
			}
		} catch (Throwable t) {
			// Catching Throwable reports the error only through the step exit status, and the
			// tasklet still returns FINISHED.
			var loggedError = B2Protocol.getInstance().error(t);
			contribution.setExitStatus(new ExitStatus(ExitStatus.FAILED.getExitCode(), loggedError.getMessage()));
		} finally {
			// Search type M gets the sample wording and every other search type the inventory
			// wording, matching the start message of the prepare tasklet.
			if (suchkriterium.getSuchart() == SuchArt.M) {
				serviceProvider.getJournalService().log("REORG", "RINV", buckr.getMandant(), buckr.getBuckr(), user,
						null, null, 0, "Reorganisation der Muster beendet.");
			} else {
				serviceProvider.getJournalService().log("REORG", "RINV", buckr.getMandant(), buckr.getBuckr(), user,
						null, null, 0, "Reorganisation der Inventargüter beendet.");
			}
			// Tempdateien wegräumen
			try {
				// Delete errors are only logged, so they cannot replace the result of the try
				// block.
				Files.deleteIfExists(Path.of(errorTempFileName));
			} catch(Throwable t) {
				B2Protocol.getInstance().error(t);
			}
		}

		return RepeatStatus.FINISHED;
	}

}
