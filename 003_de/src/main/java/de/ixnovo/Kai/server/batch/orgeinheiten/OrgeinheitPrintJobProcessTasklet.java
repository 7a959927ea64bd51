/*
 * Renders the org unit master data of one Buchungskreis into a PDF file in a single tasklet run.
 * It reads its settings from the job parameters and writes to the file named by the execution
 * context key 'exportTempFileName'. The progress listener it passes to LayoutStammOrga checks for
 * cancellation and publishes progress events during rendering.
 */
package de.ixnovo.Kai.server.batch.orgeinheiten;

import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.OrgEinheit;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.LayoutStammOrga;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.javaPrint.output.Pdf;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class OrgeinheitPrintJobProcessTasklet implements Tasklet {

  private final ServiceProvider serviceProvider;
  private final KaiSSEPublisher kaiSSEPublisher;

  public OrgeinheitPrintJobProcessTasklet(
          ServiceProvider serviceProvider,
          KaiSSEPublisher kaiSSEPublisher
  ) {
    this.serviceProvider = serviceProvider;
    this.kaiSSEPublisher = kaiSSEPublisher;
  }

  @Override
  public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {

    JobParameters jobParameters = contribution.getStepExecution().getJobParameters();

    Buchungskreis buckr = (Buchungskreis)jobParameters.getParameter("buckr").getValue();
    User user = (User)jobParameters.getParameter("user").getValue();
    // The flags arrive as Long parameters, and any nonzero value means true: 'extended' = 1 gives
    // true. A missing flag defaults to 0 and so to false.
    Boolean extended = jobParameters.getLong("extended", 0L) != 0;
    Boolean mitInfo = jobParameters.getLong("mitInfo", 0L) != 0;
    Long[] svid = (Long[])jobParameters.getParameter("svid").getValue();
    String guid = jobParameters.getString("guid");
    Long jeid = contribution.getStepExecution().getJobExecutionId();
    String exportTempFileName = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("exportTempFileName");

    // Only the first entry of 'svid' counts: {42} loads org unit 42. An empty array, or a first
    // entry of 0 or less, leaves the selection null.
    OrgEinheit selectedOrgEinheit =
            svid.length > 0 && svid[0] > 0 ? serviceProvider.getOrgEinheitService().getOrgeinheitById(user, svid[0]) : null;

    // Druck durchführen
    Pdf pdf = new Pdf();
    pdf.execute(exportTempFileName, null, 1, 1, Integer.MAX_VALUE,
            new LayoutStammOrga(
                    serviceProvider,
                    user,
                    buckr,
                    selectedOrgEinheit,
                    extended,
                    mitInfo,
                    new ProgressListener() {
      // Each progress callback first asks the batch service whether this job execution was
      // cancelled, and if so throws JobCancelledException to abort rendering. Events go out only
      // when a 'guid' was given. They carry the execution id, processed, a fixed 0, total and the
      // text.
      @Override
      public void onProgress(String text, int processed, int total) {

        // check, ob wir gecancelt wurden
        if( serviceProvider.getBatchService().isBatchJobCancelled(jeid))
          throw new JobCancelledException("Vorgang abgebrochen.");

        if( guid != null) {
          kaiSSEPublisher.publishEvent(guid,
                  null,
                  null,
                  "PROGRESS",
                  "COUNT",
                  new Object[]{jeid,
                          processed, 0, total,
                          text});
        }

      }
    }));

    // Spring Batch treats a null status like FINISHED, so the tasklet runs once.
    return null;

  }
}
