/*
 * Renders an asset tableau as a PDF into the export temp file. The step takes the user,
 * Buchungskreis, tableau ids and progress guid from the job parameters, and takes the temp file
 * name from the job execution context. A layout object receives the services and a progress
 * listener, and Pdf.execute drives that layout to produce the output file. Each progress callback
 * checks whether the job was cancelled and, when a guid is set, publishes an SSE progress event.
 */
package de.ixnovo.Kai.server.batch.anltab;

import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.pojo.AnlTab;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.LayoutAnlTabFields;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.javaPrint.output.Pdf;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class AnlTabPrintJobProcessTasklet implements Tasklet {
    private final ServiceProvider serviceProvider;
    private final KaiSSEPublisher kaiSSEPublisher;

    public AnlTabPrintJobProcessTasklet(
            ServiceProvider serviceProvider,
            KaiSSEPublisher kaiSSEPublisher) {
        this.serviceProvider = serviceProvider;
        this.kaiSSEPublisher = kaiSSEPublisher;
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
        JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
        Buchungskreis buckr = (Buchungskreis) jobParameters.getParameter("buckr").getValue();
        User user = (User) jobParameters.getParameter("user").getValue();
        // The parameter value must be a Long array; a different runtime type fails this cast.
        Long[] svid = (Long[]) jobParameters.getParameter("svid").getValue();
        String guid = jobParameters.getString("guid");
        Long jeid = contribution.getStepExecution().getJobExecutionId();

        String exportTempFileName = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("exportTempFileName");
        
        // Only the first id is used, and only if it is positive. An empty array or an id of 0 or
        // less passes null to the layout, e.g. {0, 7} yields null.
        AnlTab selectedAnlTab = svid.length > 0 && svid[0] > 0 ? serviceProvider.getAnlagenTableauService().getAnlTabById(user, svid[0]) : null;        
        Pdf exportPdf = new Pdf();
        // The PDF is written straight to the temp file path prepared earlier in the job.
        exportPdf.execute(
                exportTempFileName,
                null,
                1,
                1,
                Integer.MAX_VALUE,
                new LayoutAnlTabFields(
                        serviceProvider,
                        user,
                        buckr,
                        selectedAnlTab,
                        new ProgressListener() {
                            @Override
                            public void onProgress(String message, int processedRecordCount, int totalRecordCount) {
                                if (serviceProvider.getBatchService().isBatchJobCancelled(jeid)) {
                                    // Throwing from the callback stops the layout mid-render and
                                    // fails the step.
                                    throw new JobCancelledException("Vorgang abgebrochen.");
                                }
                                if (guid != null)
                                    kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "COUNT", new Object[]{jeid, processedRecordCount, 0, totalRecordCount, message});
                            }
                        }
                )
        );
        // A null return tells Spring Batch the tasklet is finished, so it does not repeat.
        return null;
    }
}
