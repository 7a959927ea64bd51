/*
 * Spring Batch job listener that reports a job's start and end to clients and records its outcome.
 * Before the job it publishes a START progress event. After the job it loads the user's stored
 * batch job record, fills in exit code, message and failure cause from the job and its steps,
 * saves the record through the batch service and publishes a STOP event with the saved copy. Both
 * events are sent only when the job has a guid parameter.
 */
package de.ixnovo.Kai.server.batch;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.pojo.BatchJob;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.util.List;
import java.util.Optional;

import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterJob;
import org.springframework.batch.core.annotation.BeforeJob;
import org.springframework.batch.core.annotation.OnProcessError;
import org.springframework.retry.ExhaustedRetryException;

public class JobListener {

    private final ServiceProvider serviceProvider;

    private final KaiSSEPublisher kaiSSEPublisher;

    public JobListener(ServiceProvider serviceProvider, KaiSSEPublisher kaiSSEPublisher) {
        this.serviceProvider = serviceProvider;
        this.kaiSSEPublisher = kaiSSEPublisher;
    }

    @BeforeJob
    public void beforeJob(JobExecution jobExecution) throws Throwable {
        String guid = jobExecution.getJobParameters().getString("guid");
        if (guid != null)
            kaiSSEPublisher.publishEvent(guid, null, null,
                    "PROGRESS", "START", new BatchJob(jobExecution));
    }

    @AfterJob
    public void afterJob(JobExecution jobExecution) throws Throwable {
        try {
            // The user parameter must be present and hold a User; otherwise getValue or the cast
            // throws, and the catch below rethrows.
            User user = (User) jobExecution.getJobParameters().getParameter("user").getValue();

            BatchJob batchJob = new BatchJob(jobExecution);

            // If a stored record exists it is used instead of the freshly built one, after update
            // copies the execution into it.
            BatchJob origBatchJob = serviceProvider.getBatchService().getBatchJob(user, batchJob);
            if (origBatchJob != null) {
                batchJob = origBatchJob;
                batchJob.update(jobExecution);
            }

            Throwable result = null;

            // A completed job can still contain a step that did not complete. Each step's message
            // overwrites the previous one, so the last step reached sets it. The first step whose
            // status is not COMPLETED sets the exit code and ends the loop.
            if (jobExecution.getExitStatus().compareTo(ExitStatus.COMPLETED) == 0) {
                // the first step that did not complete determines the exit code
                for (StepExecution stepExecution : jobExecution.getStepExecutions()) {
                    String exitMessage = getMessage(stepExecution);
                    if (exitMessage != null)
                        batchJob.setExitmessage(exitMessage);

                    if (stepExecution.getExitStatus().compareTo(ExitStatus.COMPLETED) != 0) {
                        batchJob.setExitcode(stepExecution.getExitStatus().getExitCode());

                        List<Throwable> exList = stepExecution.getFailureExceptions();
                        if (!exList.isEmpty()) {
                            // ExhaustedRetryException entries are skipped; if every failure is
                            // one, the step's own exit code stays and no cause is saved.
                            Optional<Throwable> o = exList.stream()
                                    .filter(v -> !(v instanceof ExhaustedRetryException))
                                    .findFirst();
                            if (o.isPresent()) {
                                result = B2Utils.getCause(o.get());
                                batchJob.setExitcode(ExitStatus.FAILED.getExitCode());
                            }
                        }
                        break;
                    }
                }
            } else {
                // A job that did not complete is always marked FAILED. Its message is the exit
                // description, unless a failure exception exists, in which case that exception's
                // root-cause message replaces it.
                batchJob.setExitcode(ExitStatus.FAILED.getExitCode());
                batchJob.setExitmessage(jobExecution.getExitStatus().getExitDescription());

                List<Throwable> exList = jobExecution.getAllFailureExceptions();
                if (!exList.isEmpty()) {
                    result = B2Utils.getCause(exList.get(0));
                    batchJob.setExitmessage(result.getMessage());
                }
            }

            // The cause, null when none was found, is saved with the record, and the returned
            // record is what the STOP event carries.
            batchJob = serviceProvider.getBatchService().saveBatchJob(user, batchJob, null, null, result);

            String guid = jobExecution.getJobParameters().getString("guid");
            if (guid != null)
                kaiSSEPublisher.publishEvent(guid, null, null,
                        "PROGRESS", "STOP", batchJob);

        } catch (Throwable t) {
            // Any error, including a failed save, goes to the protocol, and the throwable it
            // returns is thrown.
            throw B2Protocol.getInstance().error(t);
        }
    }

    /**
     * Returns the first case that applies: read skips, then write skips, read count, write count,
     * a totalrecordcount of 0 in the job context, and finally the exit description. A step with 2
     * read skips and 100 reads reports "2 Fehler aufgetreten.". The -1 default keeps a missing
     * count from reading as no data, and an empty description gives null so the caller keeps the
     * earlier message.
     */
    private String getMessage(StepExecution stepExecution) {
        if (stepExecution.getReadSkipCount() > 0)
            return stepExecution.getReadSkipCount() + " Fehler aufgetreten.";
        if (stepExecution.getWriteSkipCount() > 0)
            return stepExecution.getWriteSkipCount() + " Fehler aufgetreten.";

        if (stepExecution.getReadCount() > 0)
            return stepExecution.getReadCount() + " Datensätze verarbeitet.";
        if (stepExecution.getWriteCount() > 0)
            return stepExecution.getWriteCount() + " Datensätze verarbeitet.";

        if (stepExecution.getJobExecution().getExecutionContext().getInt("totalrecordcount", -1) == 0)
            return "Keine Daten vorhanden.";

        String result = stepExecution.getExitStatus().getExitDescription();
        if (result == null || result.isEmpty())
            return null;

        return result;
    }

    @OnProcessError
    public void onProcessError(Object input, Exception e) {
        // Logs the failing item and message at severe level and does not rethrow.
        B2Protocol.getInstance().severe("PROCESS ERROR: " + input + " -> " + e.getMessage());
    }

}
