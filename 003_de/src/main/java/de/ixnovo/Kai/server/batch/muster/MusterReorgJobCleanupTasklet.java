/*
 * Finishes a Muster reorganisation run. It reads the job parameters and the error temp file name
 * that the prepare step left in the job execution context. It saves the batch job record,
 * attaching the error file only when it holds data, and when the saved job reports FAILED it marks
 * the step failed and journals the exit message. In every case it journals the end of the
 * reorganisation, with wording chosen by search type, and deletes the temp file. Errors are logged
 * through B2Protocol and turned into a FAILED exit status instead of being thrown.
 */
package de.ixnovo.Kai.server.batch.muster;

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

public class MusterReorgJobCleanupTasklet implements Tasklet {

    private final ServiceProvider serviceProvider;

    public MusterReorgJobCleanupTasklet(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @Override
    public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
        JobParameters jobParameters = stepContribution.getStepExecution().getJobParameters();
        Buchungskreis buckr = (Buchungskreis) jobParameters.getParameter("buckr").getValue();
        User user = (User) jobParameters.getParameter("user").getValue();
        Suchkriterium suchkriterium = (Suchkriterium) jobParameters.getParameter("suchkriterium").getValue();
        JobExecution jobExecution = stepContribution.getStepExecution().getJobExecution();
        // Built from the running job execution; the FAILED check after saving reads its exit code
        // and message from this object.
        BatchJob batchJob = new BatchJob(jobExecution);

        // Defaults to null when the prepare step never stored a name, which leaves the result file
        // unset.
        String errorTempFileName = stepContribution.getStepExecution().getJobExecution().getExecutionContext().
                getString("errorTempFileName", null);
        try {
            Path result = null;
            if (errorTempFileName != null) {
                result = Paths.get(errorTempFileName);
                // An empty file means no record was rejected, so result goes back to null and no
                // result type is set. A file with content is handed to saveBatchJob, with
                // resulttype taken from the job parameters, or null if absent.
                if (Files.size(result) > 0) {
                    batchJob.setResulttype(jobParameters.getString("resulttype",
                            null));
                } else
                    result = null;
            }

            // Job speichern
            serviceProvider.getBatchService().saveBatchJob(user, batchJob, result, null, null);

            // Calling equals on the constant code keeps a null exit code from throwing.
            if (ExitStatus.FAILED.getExitCode().equals(batchJob.getExitcode())) {
                stepContribution.setExitStatus(new ExitStatus(batchJob.getExitcode(),
                        batchJob.getExitmessage()));
                serviceProvider.getJournalService().log("REORG",
                        "RINV", buckr.getMandant(),
                        buckr.getBuckr(), user, null, null, 0,
                        batchJob.getExitmessage());
            }

        } catch (Throwable t) {
            // The error is not rethrown, so the tasklet still returns FINISHED while the step's
            // exit status carries FAILED and the logged message.
            Throwable t1 = B2Protocol.getInstance().error(t);
            stepContribution.setExitStatus(new ExitStatus(ExitStatus.FAILED.getExitCode(),
                    t1.getMessage()));
        } finally {
            // In the finally block, so the end entry is journalled after success and after a
            // caught error alike.
            if (suchkriterium.getSuchart() == SuchArt.M) {
                serviceProvider.getJournalService().log("REORG", "RINV", buckr.getMandant(),
                        buckr.getBuckr(), user, null, null, 0,
                        "Reorganisation der Muster beendet.");
            } else {
                serviceProvider.getJournalService().log("REORG", "RINV", buckr.getMandant(),
                        buckr.getBuckr(), user, null, null, 0,
                        "Reorganisation der Inventargüter beendet.");
            }
            // Temp-Datei ggf. löschen
            try {
                // deleteIfExists tolerates a file that is already gone; any failure here is only
                // logged, so it cannot replace the exit status set above.
                Files.deleteIfExists(Path.of(errorTempFileName));
            } catch (Throwable t) {
                B2Protocol.getInstance().error(t);
            }
        }

        return RepeatStatus.FINISHED;
    }
}
