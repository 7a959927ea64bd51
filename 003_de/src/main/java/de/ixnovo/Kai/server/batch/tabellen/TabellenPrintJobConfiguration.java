/*
 * Defines the job that renders Tabelle records into a PDF. It runs a prepare tasklet without a
 * count function, then a single tasklet step that produces the PDF, then the clean-up step shared
 * with the export, which follows the print step for any exit status.
 */
package de.ixnovo.Kai.server.batch.tabellen;

import de.ixnovo.Kai.server.batch.ExportJobPrepareTasklet;
import de.ixnovo.Kai.server.batch.JobConfiguration;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobScope;
import org.springframework.batch.core.job.builder.JobBuilder;
import org.springframework.batch.core.step.builder.StepBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * configuration of print job
 */
@Configuration
public class TabellenPrintJobConfiguration extends JobConfiguration {
    private static final String JOB = "TabellePrint";

    @Bean
    public Job tabellePrintJob(Step tabellePrintPrepareStep, Step tabellePrintStep, Step cleanUpExportStep) {
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(tabellePrintPrepareStep)
                .next(tabellePrintStep).on("*").to(cleanUpExportStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step tabellePrintPrepareStep() {
        // null is passed where the export job supplies its record-count function.
        return new StepBuilder("TabellePrintPrepareStep", jobRepository)
                .tasklet(
                        new ExportJobPrepareTasklet(kaiSSEPublisher, null),
                        kaiTransactionManager
                )
                .build();
    }

    @Bean
    @JobScope
    public Step tabellePrintStep() {
        // The whole PDF is produced in one tasklet call rather than in chunks, so progress
        // reporting and cancellation are handled inside TabellenPrintJobProcessTasklet.
        return new StepBuilder("TabellePrintStep", jobRepository)
                .tasklet(
                     new TabellenPrintJobProcessTasklet(serviceProvider, kaiSSEPublisher),
                     kaiTransactionManager)
                .build();
    }
}
