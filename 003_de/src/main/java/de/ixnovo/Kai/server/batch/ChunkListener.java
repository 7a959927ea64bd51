/*
 * Runs after every chunk of a step, first asking the batch service whether this job execution was
 * cancelled and throwing JobCancelledException if so. When the job has a guid parameter, it
 * publishes a PROGRESS/COUNT event through KaiSSEPublisher carrying the execution id, write count
 * and skip count.
 */
package de.ixnovo.Kai.server.batch;

import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.services.ServiceProvider;

import org.springframework.batch.core.annotation.AfterChunk;
import org.springframework.batch.core.scope.context.ChunkContext;

/**
 * Prüft nach jedem Chunk, ob der Batch-Job abgebrochen wurde, und bricht ihn dann ab.
 * Bei gesetzter guid wird alle 100 Datensätze der Fortschritt gemeldet.
 */
public class ChunkListener {
  private final ServiceProvider serviceProvider;
  private final KaiSSEPublisher kaiSSEPublisher;

  public ChunkListener(ServiceProvider serviceProvider, KaiSSEPublisher kaiSSEPublisher) {
    this.serviceProvider = serviceProvider;
    this.kaiSSEPublisher = kaiSSEPublisher;
  }

  @AfterChunk
  public void afterChunk(ChunkContext context) {
    String guid = context.getStepContext().getStepExecution().getJobParameters().getString("guid");
    // Uid may be null if the job was started without it; it is passed on unchanged.
    Long uid = context.getStepContext().getStepExecution().getJobParameters().getLong("uid");
    Long jeid = context.getStepContext().getStepExecution().getJobExecutionId();

    // The cancel check comes before progress, so a cancelled job publishes no further events.
    if (serviceProvider.getBatchService().isBatchJobCancelled(jeid))
      throw new JobCancelledException("Vorgang abgebrochen.");

    if (guid != null) {
      long count = context.getStepContext().getStepExecution().getWriteCount() + context.getStepContext().getStepExecution().getSkipCount();
      // Progress is sent only when written plus skipped is an exact multiple of 100. With chunks
      // of 30, the first event comes at 300; a count of 0 also matches.
      if (count % 100 == 0)
        kaiSSEPublisher.publishEvent(guid, uid, null, "PROGRESS", "COUNT",
            new Long[]{context.getStepContext().getStepExecution().getJobExecutionId(),
                context.getStepContext().getStepExecution().getWriteCount(),
                context.getStepContext().getStepExecution().getSkipCount()});
    }
  }
}
