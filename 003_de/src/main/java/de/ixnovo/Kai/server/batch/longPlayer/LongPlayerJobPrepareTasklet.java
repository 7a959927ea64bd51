/*
 * Sets up a LongPlayer run before processing. It stores a fixed total record count and the name of
 * a newly created empty temp file in the job execution context, where the processing and cleanup
 * steps read the file name. If the job has a client guid, it announces the job state with a CHANGE
 * progress event.
 */
package de.ixnovo.Kai.server.batch.longPlayer;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Kai.pojo.BatchJob;
import de.ixnovo.Kai.server.KaiSSEPublisher;

import java.nio.file.Files;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.StoppableTasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class LongPlayerJobPrepareTasklet implements StoppableTasklet {

    private final KaiSSEPublisher kaiSSEPublisher;

    public LongPlayerJobPrepareTasklet(KaiSSEPublisher kaiSSEPublisher) {
        this.kaiSSEPublisher = kaiSSEPublisher;
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {

        JobParameters jobParameters = contribution.getStepExecution().getJobParameters();

        String guid = jobParameters.getString("guid");

        // Matches the 10000 records the processing step loops over.
        contribution.getStepExecution().getJobExecution().getExecutionContext().put("totalrecordcount", 10000);
        // The file is created empty here. The cleanup step deletes it, and skips storing it if it
        // is still empty.
        contribution.getStepExecution().getJobExecution().getExecutionContext().put("tempFileName", Files.createTempFile("KAI", null).toString());

        if (guid != null) {
            kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "CHANGE", new BatchJob(contribution.getStepExecution().getJobExecution()));
        }

        return RepeatStatus.FINISHED;
    }

    @Override
    public void stop() {
        B2Protocol.getInstance().severe("STOP THE STOPPABLE TASKLET");
    }
}
