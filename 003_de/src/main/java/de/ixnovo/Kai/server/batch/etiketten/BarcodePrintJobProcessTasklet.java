/*
 * Produces label output for a stored label layout, either as a plain text file or as a PDF,
 * written to the export temp file. All label options arrive as one JSON job parameter, which is
 * converted to a map; options that are absent fall back to defaults. The layout's type selects the
 * branch, and the matching MIME type is recorded in the job execution context under "resulttype".
 * Both branches get a progress listener that checks for cancellation and, when a guid is present,
 * publishes SSE progress events keyed by the job execution id.
 */
package de.ixnovo.Kai.server.batch.etiketten;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Kai.exception.JobCancelledException;
import de.ixnovo.Kai.pojo.AbiGang;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.EtikettenLayout;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.LayoutBarcode3;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.batch.JobConfiguration;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.javaPrint.output.Pdf;

import java.util.Map;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class BarcodePrintJobProcessTasklet implements Tasklet {
    private final ServiceProvider serviceProvider;
    private final KaiSSEPublisher kaiSSEPublisher;
    private final ObjectMapper objectMapper;

    public BarcodePrintJobProcessTasklet(
            ServiceProvider serviceProvider,
            KaiSSEPublisher kaiSSEPublisher,
            ObjectMapper objectMapper) {
        this.serviceProvider = serviceProvider;
        this.kaiSSEPublisher = kaiSSEPublisher;
        this.objectMapper = objectMapper;
    }

    @Override
    public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
        JobParameters jobParameters = contribution.getStepExecution().getJobParameters();
        Buchungskreis buckr = (Buchungskreis) jobParameters.getParameter("buckr").getValue();
        User user = (User) jobParameters.getParameter("user").getValue();
        // A missing "parameter" job parameter is passed on as null to convertBatchParameter, and
        // the map it returns is read by the lines below.
        Map<String, Object> parameter = JobConfiguration.convertBatchParameter(objectMapper, jobParameters.getString("parameter", null));
        // "etiLayId" must be present and stored as an Integer: it is unboxed and then widened to
        // long. An absent key fails with a NullPointerException, and a Long value fails the cast.
        Long etiLayId = (long) (int) parameter.get("etiLayId");
        String startNum = (String) parameter.get("startNum");
        // Defaults: countNum 0, fromCol and fromRow 1, and every boolean flag false except
        // onlyNotUsedNums, which defaults to true.
        Integer countNum = (Integer) parameter.getOrDefault("countNum", 0);
        Integer fromCol = (Integer) parameter.getOrDefault("fromCol", 1);
        Integer fromRow = (Integer) parameter.getOrDefault("fromRow", 1);
        Boolean withDuplicates = (Boolean) parameter.getOrDefault("withDuplicates", false);
        Boolean withGleicheEtikettenNummer = (Boolean) parameter.getOrDefault("withGleicheEtikettenNummer", false);
        Boolean sorted = (Boolean) parameter.getOrDefault("sorted", false);
        Boolean pagebreak = (Boolean) parameter.getOrDefault("pagebreak", false);
        Boolean onlyNotUsedNums = (Boolean) parameter.getOrDefault("onlyNotUsedNums", true);
        // The criteria are read under the key "de.ixnovo.Kai.pojo.Suchkriterium.class" and may
        // be null.
        Suchkriterium suchkriterium = (Suchkriterium) parameter.get("de.ixnovo.Kai.pojo.Suchkriterium.class");
        String l_abigang = (String) parameter.get("abigang");
        // "abigang" holds the id as a string. It is parsed with Long.valueOf, which throws
        // NumberFormatException for non-numeric text; when the key is absent, abiGang stays null.
        AbiGang abiGang = l_abigang != null ? serviceProvider.getInventurService().getInventurGangById(user, Long.valueOf(l_abigang)) : null;
        String abiGangMode = (String) parameter.get("abigangMode");

        String guid = jobParameters.getString("guid");
        // The job execution id is used by both listeners, for the cancellation check and as the
        // first element of the payload.
        Long jeid = contribution.getStepExecution().getJobExecutionId();

        // The layout is loaded before any branch is chosen, because its type decides which output
        // is produced.
        EtikettenLayout etiLay = serviceProvider.getEtikettenService().getEtikettenLayoutById(user, etiLayId);
        String exportTempFileName = contribution.getStepExecution().getJobExecution().getExecutionContext().getString("exportTempFileName");

        // layouts of type "@Datei" produce a plain text file instead of a PDF
        if ("@Datei".equalsIgnoreCase(etiLay.getEtityp())) {
            // The MIME type is recorded in the job execution context before generation starts, so
            // it is already set if generation throws.
            contribution.getStepExecution().getJobExecution().getExecutionContext().put("resulttype", "text/plain");
            // The text branch uses only the selection options: search criteria, inventory run and
            // mode, start number, count and onlyNotUsedNums. Column, row, duplicate, sorting and
            // page-break options are not used here.
            new FileBarcodeCreator(
                    serviceProvider,
                    user,
                    buckr,
                    etiLay,
                    suchkriterium,
                    abiGang,
                    abiGangMode,
                    startNum,
                    countNum,
                    onlyNotUsedNums,
                    new ProgressListener() {
                        @Override
                        public void onProgress(String message, int processedRecordCount, int totalRecordCount) {
                            // A cancelled job makes the callback throw, which stops file creation
                            // and fails the step.
                            if (serviceProvider.getBatchService().isBatchJobCancelled(jeid)) {
                                throw new JobCancelledException("Vorgang abgebrochen.");
                            }
                            if (guid != null)
                                kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "COUNT", new Object[]{jeid, processedRecordCount, 0, totalRecordCount, message});
                        }
                    }
            ).create(exportTempFileName);
        } else {
            // Also reached when the layout type is null, because equalsIgnoreCase returns false
            // for a null argument.
            contribution.getStepExecution().getJobExecution().getExecutionContext().put("resulttype", "application/pdf");
            Pdf exportPdf = new Pdf();
            // The PDF goes straight to the prepared temp file path, with LayoutBarcode3 receiving
            // every option read above.
            exportPdf.execute(
                    exportTempFileName,
                    null,
                    1,
                    1,
                    Integer.MAX_VALUE,
                    new LayoutBarcode3(
                            serviceProvider,
                            user,
                            buckr,
                            etiLay,
                            suchkriterium,
                            abiGang,
                            abiGangMode,
                            startNum,
                            countNum,
                            fromCol,
                            fromRow,
                            withDuplicates,
                            withGleicheEtikettenNummer,
                            sorted,
                            pagebreak,
                            false,
                            onlyNotUsedNums,
                            new ProgressListener() {
                                @Override
                                public void onProgress(String message, int processedRecordCount, int totalRecordCount) {
                                    if (serviceProvider.getBatchService().isBatchJobCancelled(jeid)) {
                                        throw new JobCancelledException("Vorgang abgebrochen.");
                                    }
                                    // Both branches publish the same payload shape: job execution
                                    // id, processed count, a fixed 0, the callback's total count,
                                    // and the message.
                                    if (guid != null)
                                        kaiSSEPublisher.publishEvent(guid, null, null, "PROGRESS", "COUNT", new Object[]{jeid, processedRecordCount, 0, totalRecordCount, message});
                                }
                            }
                    )
            );
        }
        // A null return marks the tasklet finished, so the step runs it once.
        return null;
    }
}
