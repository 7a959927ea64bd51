/*
 * Runs the prepare step of the inventory export. It reserves a unique temp name, replaces the file
 * of that name with a directory and stores the path as "exportTempDir" in the job execution
 * context. When a guid is present, it sends the client a CHANGE event.
 */
package de.ixnovo.Kai.server.batch.inventuren;

import de.ixnovo.Kai.pojo.BatchJob;
import de.ixnovo.Kai.server.KaiSSEPublisher;

import java.io.File;
import java.io.IOException;

import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.StoppableTasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class InventurExportJobPrepareTasklet implements StoppableTasklet {

    private final KaiSSEPublisher kaiSSEPublisher;

    public InventurExportJobPrepareTasklet(KaiSSEPublisher kaiSSEPublisher) {
        this.kaiSSEPublisher = kaiSSEPublisher;
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
        // create temp file name
        File tmpFile = File.createTempFile("KAI", null);
        // store to job exec context
        contribution.getStepExecution().getJobExecution().getExecutionContext().put("exportTempDir", tmpFile.toString());
        // delete temp file and create temp dir
        if (!tmpFile.delete()) {
            // The path is already in the context when this throws, so the cleanup step still finds
            // it.
            throw new IOException("Datei " + tmpFile.getAbsoluteFile() + " kann nicht gelöscht werden.");
        }
        if (!tmpFile.mkdir()) {
            throw new IOException("Verzeichnis " + tmpFile.getAbsoluteFile() + " kann nicht angelegt werden.");
        }

        String guid = contribution.getStepExecution().getJobParameters().getString("guid");
        if (guid != null) {
            // The event carries a BatchJob built from the current job execution.
            this.kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "CHANGE", new BatchJob(contribution.getStepExecution().getJobExecution()));
        }

        return RepeatStatus.FINISHED;
    }

    /**
     * stop does nothing, so a stop request has no effect while this step runs.
     */
    @Override
    public void stop() {

    }
}
