/*
 * Builds a Spring Batch job that prints location master data to a PDF. A prepare step runs first,
 * then a tasklet step that renders the document. The clean-up step shared with the exports
 * follows, reached for any exit status of the print step.
 */
package de.ixnovo.Kai.server.batch.standorte;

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
public class StandortPrintJobConfiguration extends JobConfiguration {

    private static final String JOB = "StandortPrint";

    @Bean
    public Job standortPrintJob(Step standortPrintPrepareStep, Step standortPrintStep, Step cleanUpExportStep) {
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(standortPrintPrepareStep).next(standortPrintStep).on("*").to(cleanUpExportStep).end()
                .build();
    }

    @Bean
    @JobScope
    public Step standortPrintPrepareStep() {
        // Unlike the Excel export, no counting function is passed here.
        return new StepBuilder(JOB + "PrepareStep", jobRepository)
                .tasklet(new ExportJobPrepareTasklet(
                        this.kaiSSEPublisher, null),
                        kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step standortPrintStep() {
        // The whole PDF is produced in one tasklet call rather than in chunks, so progress
        // reporting and cancellation are handled inside StandortPrintJobProcessTasklet.
        return new StepBuilder(JOB + "Step", jobRepository)
                .tasklet(new StandortPrintJobProcessTasklet(serviceProvider, kaiSSEPublisher),
                        kaiTransactionManager)
                .build();
    }

}
