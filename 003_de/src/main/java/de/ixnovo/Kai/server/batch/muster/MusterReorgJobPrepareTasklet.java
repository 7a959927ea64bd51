/*
 * Opens a Muster reorganisation run. If a count function is set, it stores the total record count
 * under "totalrecordcount" in the job execution context. It creates an empty temp file for
 * rejected records and stores its path under "errorTempFileName", where the error writer and the
 * cleanup step look for it. When a guid is given it publishes a PROGRESS/CHANGE event, and it
 * journals the start, with wording chosen by search type. It has to run before the reorganisation
 * step, whose error writer needs the stored file name.
 */
package de.ixnovo.Kai.server.batch.muster;

import de.ixnovo.Kai.pojo.BatchJob;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.SuchArt;

import java.nio.file.Files;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.StoppableTasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.util.function.ThrowingFunction;

public class MusterReorgJobPrepareTasklet implements StoppableTasklet {

    private final ServiceProvider serviceProvider;

    private final KaiSSEPublisher kaiSSEPublisher;

    /**
     * Maps the job parameters to the number of records to process; when null, no total count is
     * stored.
     */
    private final ThrowingFunction<JobParameters, Integer> totalRecordCount;

    public MusterReorgJobPrepareTasklet(ServiceProvider serviceProvider, KaiSSEPublisher kaiSSEPublisher,
                                        ThrowingFunction<JobParameters, Integer> totalRecordCount) {
        this.serviceProvider = serviceProvider;
        this.kaiSSEPublisher = kaiSSEPublisher;
        this.totalRecordCount = totalRecordCount;
    }

    @Override
    public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
        JobParameters jobParameters = stepContribution.getStepExecution().getJobParameters();
        Buchungskreis buckr = (Buchungskreis) jobParameters.getParameter("buckr").getValue();
        User user = (User) jobParameters.getParameter("user").getValue();
        Suchkriterium suchkriterium = (Suchkriterium) jobParameters.getParameter("suchkriterium").getValue();
        // Optional; getString yields null when the parameter is missing, and then no event is
        // published.
        String guid = jobParameters.getString("guid");

        // The count is computed once, here, before any record is read.
        if (totalRecordCount != null)
            stepContribution.getStepExecution().getJobExecution().getExecutionContext().put("totalrecordcount",
                    totalRecordCount.apply(jobParameters));

        // Tempfile für Fehler anlegen
        stepContribution.getStepExecution().getJobExecution().getExecutionContext().put("errorTempFileName",
                Files.createTempFile("KAI", null).toString());

        if (guid != null) {
            // Sends a BatchJob built from the current job execution to listeners registered under
            // this guid.
            kaiSSEPublisher.publishEvent(guid, null, null,
                    "PROGRESS", "CHANGE",
                    new BatchJob(stepContribution.getStepExecution().getJobExecution()));
        }

        if (suchkriterium.getSuchart() == SuchArt.M) {
            serviceProvider.getJournalService().log("REORG",
                    "RINV", buckr.getMandant(), buckr.getBuckr(),
                    user, null, null, 0,
                    "Reorganisation der Muster gestartet.");
        } else {
            serviceProvider.getJournalService().log("REORG",
                    "RINV", buckr.getMandant(), buckr.getBuckr(),
                    user, null, null, 0,
                    "Reorganisation der Inventargüter gestartet.");
        }

        return RepeatStatus.FINISHED;
    }

    /**
     * Stop requests have no effect here; the tasklet does a single pass and returns FINISHED.
     */
    @Override
    public void stop() {

    }
}
