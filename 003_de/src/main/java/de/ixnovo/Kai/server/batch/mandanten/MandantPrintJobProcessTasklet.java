/*
 * Renders the Mandant master data layout into a PDF in a single tasklet call. It reads user, svid
 * and guid from the job parameters and the target file name from the job execution context. It
 * then runs Pdf with a LayoutStammMandanten whose progress callback polls for cancellation and
 * forwards progress as server-sent events.
 */
package de.ixnovo.Kai.server.batch.mandanten;

import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.LayoutStammMandanten;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.javaPrint.output.Pdf;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class MandantPrintJobProcessTasklet implements Tasklet {

    private final ServiceProvider serviceProvider;
    private final KaiSSEPublisher kaiSSEPublisher;

    public MandantPrintJobProcessTasklet(ServiceProvider serviceProvider, KaiSSEPublisher kaiSSEPublisher) {
        this.serviceProvider = serviceProvider;
        this.kaiSSEPublisher = kaiSSEPublisher;
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {

        JobParameters jobParameters = contribution.getStepExecution().getJobParameters();

        final User user = (User) jobParameters.getParameter("user").getValue();
        final Long[] svid = (Long[]) jobParameters.getParameter("svid").getValue();
        final String guid = jobParameters.getString("guid");
        final Long jeid = contribution.getStepExecution().getJobExecutionId();

        // This key must already be in the job execution context; the job runs its prepare step
        // before this one.
        String exportTempFileName = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("exportTempFileName");

        // A positive first svid selects one Mandant for the layout, and 0 or an empty array passes
        // null. Example: svid = {5} loads Mandant 5 for user.
        Mandant selectedMandant = svid.length > 0 && svid[0] > 0 ? serviceProvider.getMandantenService().getMandantById(user, svid[0]) : null;

        new Pdf().execute(exportTempFileName, null, 1, 1, Integer.MAX_VALUE,
                new LayoutStammMandanten(serviceProvider, user, selectedMandant, new ProgressListener() {
                    @Override
                    public void onProgress(String message, int processedRecordCount, int totalRecordCount) {
                        // Cancellation is checked on every progress call, so a cancel request
                        // takes effect at the next callback, which throws from inside the layout
                        // run.
                        if (serviceProvider.getBatchService().isBatchJobCancelled(jeid))
                            throw new JobCancelledException("Vorgang abgebrochen.");
                        // Without a guid there is no event channel, so the callback only serves
                        // the cancel check.
                        if (guid != null)
                            kaiSSEPublisher.publishEvent(guid,
                                    null,
                                    null,
                                    "PROGRESS",
                                    "COUNT",
                                    new Object[]{jeid, processedRecordCount, 0, totalRecordCount, message});

                    }
                }));
        // Spring Batch treats a null RepeatStatus as FINISHED, so the tasklet runs exactly once.
        return null;
    }
}
