/*
 * Produces the Tabelle PDF in a single tasklet run. It reads the user, buckr, extended, svid and
 * guid job parameters and the exportTempFileName from the job execution context, then may load one
 * selected Tabelle. A LayoutStammTabellen then writes the PDF to that file. Each progress callback
 * from the layout checks whether the job was cancelled and, when a guid is given, publishes a
 * progress event.
 */
package de.ixnovo.Kai.server.batch.tabellen;

import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Tabelle;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.LayoutStammTabellen;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.javaPrint.output.Pdf;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class TabellenPrintJobProcessTasklet implements Tasklet {
    private final ServiceProvider serviceProvider;
    private final KaiSSEPublisher kaiSSEPublisher;

    public TabellenPrintJobProcessTasklet(
            ServiceProvider serviceProvider,
            KaiSSEPublisher kaiSSEPublisher
    ) {
        this.serviceProvider = serviceProvider;
        this.kaiSSEPublisher = kaiSSEPublisher;
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
        JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
        Buchungskreis buckr = (Buchungskreis) jobParameters.getParameter("buckr").getValue();
        User user = (User) jobParameters.getParameter("user").getValue();
        // extended is stored as a Long parameter: any nonzero value turns it on, and a missing
        // parameter counts as 0, which means off.
        Boolean extended = (jobParameters.getLong("extended", 0L) != 0L);
        Long[] svid = (Long[]) jobParameters.getParameter("svid").getValue();
        String guid = jobParameters.getString("guid");
        Long jeid = contribution.getStepExecution().getJobExecutionId();
        String exportTempFileName = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("exportTempFileName");

        // Only the first svid entry is used, and only when it is positive: {12} loads Tabelle 12,
        // while an empty array or {0} leaves the selection null.
        Tabelle selectedTabelle = (svid.length > 0 && svid[0] > 0L) ? serviceProvider.getTabellenService().getTabelleById(user, svid[0]) : null;

        Pdf pdf = new Pdf();
        pdf.execute(
                exportTempFileName,
                null,
                1,
                1,
                Integer.MAX_VALUE,
                new LayoutStammTabellen(
                        serviceProvider,
                        user,
                        buckr,
                        selectedTabelle,
                        extended,
                        new ProgressListener() {
                            @Override
                            public void onProgress(String message, int processedRecordCount, int totalRecordCount) {
                                // Cancellation is checked on every progress callback, because the
                                // whole PDF is written inside the single pdf.execute call and
                                // there is no other point to check.
                                if (serviceProvider.getBatchService().isBatchJobCancelled(jeid)) {
                                    throw new JobCancelledException("Vorgang abgebrochen.");
                                }
                                // Without a guid no events are sent; otherwise the payload carries
                                // the job execution id, the processed count, a fixed 0, the total
                                // and the message.
                                if (guid != null)
                                    kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "COUNT", new Object[]{
                                            jeid, processedRecordCount, 0, totalRecordCount, message
                                    });
                            }
                        }
                ));
        // Spring Batch treats a null status as FINISHED, so the tasklet runs only once.
        return null;
    }
}
