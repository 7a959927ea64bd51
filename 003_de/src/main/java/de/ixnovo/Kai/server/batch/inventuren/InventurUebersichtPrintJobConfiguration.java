/*
 * Wires the inventory overview print job: a generic ExportJobPrepareTasklet step, the print step,
 * and cleanUpExportStep. cleanUpExportStep is injected as a parameter rather than built in this
 * class.
 */
package de.ixnovo.Kai.server.batch.inventuren;

import de.ixnovo.Kai.server.batch.ExportJobPrepareTasklet;
import de.ixnovo.Kai.server.batch.JobConfiguration;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobScope;
import org.springframework.batch.core.job.builder.JobBuilder;
import org.springframework.batch.core.step.builder.StepBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class InventurUebersichtPrintJobConfiguration extends JobConfiguration {

    /**
     * This name, umlaut included, is the job name under which the job repository records the job's
     * executions.
     */
    private final static String JOB = "InventurÜbersichtPrint";

    @Bean
    public Job inventurUebersichtPrintJob(Step inventurUebersichtPrintPrepareStep, Step inventurUebersichtPrintStep, Step cleanUpExportStep) {
        // A failed prepare step ends the job before printing. After the print step, the wildcard
        // transition sends every exit status to cleanUpExportStep, so export cleanup runs after
        // both success and failure.
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(inventurUebersichtPrintPrepareStep)
                .next(inventurUebersichtPrintStep)
                .on("*")
                .to(cleanUpExportStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step inventurUebersichtPrintPrepareStep() {
        return new StepBuilder("InventurÜbersichtPrintPrepareStep", jobRepository)
                .tasklet(new ExportJobPrepareTasklet(kaiSSEPublisher, null), kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step inventurUebersichtPrintStep() {
        return new StepBuilder("InventurÜbersichtPrintStep", jobRepository)
                .tasklet(new InventurUebersichtPrintJobProcessTasklet(serviceProvider, kaiSSEPublisher, objectMapper), kaiTransactionManager)
                .build();
    }
}
