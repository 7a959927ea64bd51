/*
 * Renders one attachment document from a stored document template and writes its bytes to the
 * export temp file. It reads its inputs from the job parameters: user, Buchungskreis, template id,
 * the compressed search criteria, the sort order and the progress guid. It also reads the record
 * count and the temp file name from the job execution context. Document creation reports progress
 * through a listener, which checks for cancellation and publishes SSE progress events. If the
 * result carries errors, they are collected into one ServiceException, so the step fails after any
 * document bytes have already been written.
 */
package de.ixnovo.Kai.server.batch.anlagen;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.DocumentResult;
import de.ixnovo.Kai.pojo.DocumentTemplate;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class AnlagenPrintJobProcessTasklet implements Tasklet {
    private final ServiceProvider serviceProvider;
    private final KaiSSEPublisher kaiSSEPublisher;
    private final ObjectMapper objectMapper;

    public AnlagenPrintJobProcessTasklet(
            ServiceProvider serviceProvider,
            KaiSSEPublisher kaiSSEPublisher,
            ObjectMapper objectMapper) {
        this.serviceProvider = serviceProvider;
        this.kaiSSEPublisher = kaiSSEPublisher;
        this.objectMapper = objectMapper;
    }

    /**
     * Returning null is treated by Spring Batch as RepeatStatus.FINISHED, so the tasklet body runs
     * exactly once per step execution.
     */
    @SuppressWarnings("unchecked")
    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
        JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
        User user = (User) jobParameters.getParameter("user").getValue();
        Buchungskreis buckr = (Buchungskreis) jobParameters.getParameter("buckr").getValue();
        Long dtid = jobParameters.getLong("dtid");
        String suchkriterium = jobParameters.getString("suchkriterium");
        // The "suchkriterium" parameter holds compressed JSON. It is decompressed and then parsed
        // into a LinkedHashMap, which keeps the key order of the JSON.
        LinkedHashMap<String,Object> skMap = objectMapper.readValue(B2Utils.decompress(suchkriterium), LinkedHashMap.class);
        List<String> order = (List<String>) jobParameters.getParameter("order").getValue();
        String guid = jobParameters.getString("guid");
        // The job execution id is captured for the progress callback. The callback uses it both to
        // check for cancellation and as the first element of each event payload.
        Long jeid = contribution.getStepExecution().getJobExecutionId();

        // These values come from the shared job execution context, not from job parameters, so an
        // earlier step must have put them there.
        Integer totalRecordCount = contribution.getStepExecution().getJobExecution().getExecutionContext().getInt("totalrecordcount");
        String exportTempFileName = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("exportTempFileName");
        DocumentTemplate dt = serviceProvider.getDocumentTemplateService().getDocumentTemplateById(user, dtid);

        // Stores the template name in the job execution context under "filenameprefix", where any
        // later step of the same execution can read it.
        contribution.getStepExecution().getJobExecution().getExecutionContext().put("filenameprefix", dt.getName());

        DocumentResult result = serviceProvider.getDocumentTemplateService().createAnlageDocument(
                        user,
                        buckr,
                        dt,
                        skMap,
                        order,
                        new ProgressListener() {
                            @Override
                            public void onProgress(String message, int processedRecordCount, int _totalRecordCount) {
                                // Cancellation is checked on every progress callback. The
                                // exception thrown here aborts document creation and fails this
                                // step.
                                if (serviceProvider.getBatchService().isBatchJobCancelled(jeid)) {
                                    throw new JobCancelledException("Vorgang abgebrochen.");
                                }
                                if (guid != null)
                                    kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "COUNT", new Object[]{jeid, processedRecordCount, 0, totalRecordCount, message});
                            }
                        }
                );

        // When there is no document data, no file is written, but the error check below still
        // runs.
        if(result.getDocumentData() != null) {
            Files.write(Paths.get(exportTempFileName), result.getDocumentData());
        }

        if(!result.getErrors().isEmpty()) {
            // The errors are written to the protocol only when it shows the INFO level; they are
            // then thrown regardless of that level.
            if(B2Protocol.getInstance().showLevel(Level.INFO)) result.getErrors().entrySet().forEach(e->{
                B2Protocol.getInstance().error(e.getValue());
            });
            ServiceException se = new ServiceException("Fehler bei Dokumenterstellung.");
            result.getErrors().entrySet().forEach(e->{
                // Each error contributes its message, or the exception's simple class name when
                // the message is null, paired with its map key.
                se.addMessage(e.getValue().getMessage()==null?e.getValue().getClass().getSimpleName():e.getValue().getMessage(), e.getKey());
            });
            throw se;
        }
        return null;
    }
}
