/*
 * Renders the Rubrik master list for one user and Buchungskreis into a PDF at the job's
 * exportTempFileName. The step's job parameters select the data and the layout variant. A progress
 * listener passed into the layout checks for cancellation and pushes progress events to the client
 * identified by guid while the PDF is built.
 */
package de.ixnovo.Kai.server.batch.rubriken;

import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.LayoutStammRubriken;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.comparator.RubrikComparator2;
import de.ixnovo.javaPrint.output.Pdf;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

/**
 * Holds only the two services; every per-run value is read from the step execution inside execute.
 */
public class RubrikPrintJobProcessTasklet implements Tasklet {
  private final ServiceProvider serviceProvider;
  private final KaiSSEPublisher kaiSSEPublisher;

  public RubrikPrintJobProcessTasklet(ServiceProvider serviceProvider,
                                      KaiSSEPublisher kaiSSEPublisher) {
    this.serviceProvider = serviceProvider;
    this.kaiSSEPublisher = kaiSSEPublisher;
  }

  @Override
  public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
    JobParameters jobParameters = contribution.getStepExecution().getJobParameters();

    Buchungskreis buckr = (Buchungskreis) jobParameters.getParameter("buckr").getValue();
    User user = (User) jobParameters.getParameter("user").getValue();
    // A missing extended parameter defaults to 0 and so becomes false; any non-zero value, such as
    // 1 or -1, selects the extended layout.
    final Boolean extended = jobParameters.getLong("extended", 0L) != 0L;
    final String guid = jobParameters.getString("guid");
    Long jeid = contribution.getStepExecution().getJobExecutionId();

    // The target file name must already be in the job execution context; this tasklet only writes
    // to that file.
    String tempFileName = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("exportTempFileName");
    Pdf pdf = new Pdf();
    pdf.execute(
            tempFileName,
            null,
            1,
            1,
            Integer.MAX_VALUE,
            new LayoutStammRubriken(
                    serviceProvider,
                    user,
                    buckr,
                    extended,
                    new RubrikComparator2("Rubrik"),
                    new ProgressListener() {
                      @Override
                      public void onProgress(String message, int processedRecordCount, int totalRecordCount) {
                        // The check runs on every progress callback. Throwing here aborts PDF
                        // rendering and fails the step with the cancellation message.
                        if (serviceProvider.getBatchService().isBatchJobCancelled(jeid))
                          throw new JobCancelledException("Vorgang abgebrochen.");

                        // Without a guid no events are sent, but cancellation is still checked.
                        // The payload is jeid, processed count, a fixed 0, total and message, e.g.
                        // {17, 40, 0, 120, message}.
                        if (guid != null)
                          kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "COUNT",
                                  new Object[]{jeid, processedRecordCount, 0, totalRecordCount, message});
                      }
                    }
            ));

    // Spring Batch treats a null status as FINISHED, so the tasklet runs only once.
    return null;
  }
}
