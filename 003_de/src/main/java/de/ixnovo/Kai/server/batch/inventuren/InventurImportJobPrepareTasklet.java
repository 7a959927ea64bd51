/*
 * First step of the inventory import. It reserves a uniquely named temporary folder, records its
 * path in the job execution context as databaseTempDir, and, when a guid is given, sends the
 * client a CHANGE event carrying the job's current state.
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

public class InventurImportJobPrepareTasklet implements StoppableTasklet {

    private final KaiSSEPublisher kaiSSEPublisher;

    public InventurImportJobPrepareTasklet(KaiSSEPublisher kaiSSEPublisher) {
        this.kaiSSEPublisher = kaiSSEPublisher;
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {

        // temp directory erzeugen
        File tmpFile = File.createTempFile("KAI", null);

        // The path is stored before the folder exists. If delete or mkdir fails, the IOException
        // fails the step.
        contribution.getStepExecution().getJobExecution().getExecutionContext().put("databaseTempDir", tmpFile.toString());

        if (!tmpFile.delete()) {
            throw new IOException("Datei " + tmpFile.getAbsoluteFile() + " kann nicht gelöscht werden.");
        }

        if (!tmpFile.mkdir()) {
            throw new IOException("Verzeichnis " + tmpFile.getAbsoluteFile() + " kann nicht angelegt werden.");
        }

        String guid = contribution.getStepExecution().getJobParameters().getString("guid");

        if (guid != null) {
            kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "CHANGE", new BatchJob(contribution.getStepExecution().getJobExecution()));
        }

        return RepeatStatus.FINISHED;
    }

    @Override
    public void stop() {

    }
}
