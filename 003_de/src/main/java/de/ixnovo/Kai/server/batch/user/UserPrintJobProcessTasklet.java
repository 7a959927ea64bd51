/*
 * Writes the user-list PDF for the print job. It takes the requesting user, a selection array and
 * an optional guid from the job parameters. It resolves an optional Mandant and user filter, then
 * has Pdf render a LayoutBenutzerListe into the temp file named in the job execution context. Each
 * progress callback from the layout checks whether the job was cancelled and, when a guid is
 * given, publishes a progress event through kaiSSEPublisher.
 */
package de.ixnovo.Kai.server.batch.user;

import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.LayoutBenutzerListe;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.javaPrint.output.Pdf;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class UserPrintJobProcessTasklet implements Tasklet {

    private final ServiceProvider serviceProvider;
    private final KaiSSEPublisher kaiSSEPublisher;

    public UserPrintJobProcessTasklet(ServiceProvider serviceProvider, KaiSSEPublisher kaiSSEPublisher) {
        this.serviceProvider = serviceProvider;
        this.kaiSSEPublisher = kaiSSEPublisher;
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
        JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
        final User user     = (User) jobParameters.getParameter("user").getValue();
        // Index 0 selects the Mandant and index 1 selects a single user; a missing, zero or
        // negative entry means no filter. Example: {7, 0} prints the users of Mandant 7 without a
        // user filter.
        Long[] svid = (Long[]) jobParameters.getParameter("svid").getValue();
        final String guid   = jobParameters.getString("guid");
        final Long jeid     = contribution.getStepExecution().getJobExecutionId();

        // Read from the job execution context, so it must be stored there before this step runs.
        String exportTempFileName = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("exportTempFileName");

        Mandant selectedMandant = null;
        if(svid.length>0 && svid[0]>0) {
            // This marker value loads no Mandant; it builds a placeholder with an empty Mandant
            // code and the label "Globale Benutzer".
            if (Const.MAX_SAFE_INTEGER.equals(svid[0])) {
                selectedMandant = new Mandant();
                selectedMandant.setMandant("");
                selectedMandant.setBezeichnung("Globale Benutzer");
            } else {
                selectedMandant = this.serviceProvider.getMandantenService().getMandantById(user, svid[0]);
            }
        }

        final User selectedUser;
        if(svid.length>1 && svid[1]>0) {
            selectedUser = this.serviceProvider.getUserService().getUserById(user, svid[1]);
        } else {
            selectedUser = null;
        }

        Pdf pdf = new Pdf();
        pdf.execute(
                exportTempFileName,
                null,
                1,
                1,
                Integer.MAX_VALUE,
                new LayoutBenutzerListe(serviceProvider, user, selectedMandant, selectedUser, new ProgressListener() {
                    @Override
                    public void onProgress(String message, int processedRecordCount, int totalRecordCount) {
                        // Checked on every progress report, so the layout's work stops at the
                        // first report after the job is flagged cancelled.
                        if(serviceProvider.getBatchService().isBatchJobCancelled(jeid)) {
                            throw new JobCancelledException("Vorgang abgebrochen.");
                        }

                        if(guid!=null) {
                            // The payload holds the job execution id, the processed count, 0 and
                            // the total count, then the message; for example, 40 of 120 gives
                            // {jeid, 40, 0, 120, message}.
                            kaiSSEPublisher.publishEvent(guid, null, null,
                                    "PROGRESS", "COUNT", new Object[]{jeid, processedRecordCount, 0, totalRecordCount, message});
                        }
                    }
                })
        );

        // Spring Batch treats a null status as FINISHED, so this tasklet runs only once per step.
        return null;
    }
}
