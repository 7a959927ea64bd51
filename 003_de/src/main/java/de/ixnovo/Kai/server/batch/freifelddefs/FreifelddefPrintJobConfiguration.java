/*
 * Sets up a print job for FreifeldDef data with three steps. ExportJobPrepareTasklet runs without
 * a count function, then FreifelddefPrintJobProcessTasklet renders the PDF. The job then goes on
 * to the same cleanUpExportStep that the export job uses, whatever the print step's exit status.
 */
package de.ixnovo.Kai.server.batch.freifelddefs;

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
public class FreifelddefPrintJobConfiguration extends JobConfiguration {

    private static final String JOB = "FreifelddefPrint";

    @Bean
    public Job freifelddefPrintJob(Step freifelddefPrintPrepareStep, Step freifelddefPrintStep, Step cleanUpExportStep) {
        // As in the export job, "*" sends every outcome of the print step on to cleanUpExportStep.
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(freifelddefPrintPrepareStep).next(freifelddefPrintStep)
                .on("*").to(cleanUpExportStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step freifelddefPrintPrepareStep() {
        return new StepBuilder("FreifelddefPrintPrepareStep", jobRepository)
                .tasklet(new ExportJobPrepareTasklet(kaiSSEPublisher, null), kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step freifelddefPrintStep() {
        return new StepBuilder("FreifelddefPrintStep", jobRepository)
                .tasklet(new FreifelddefPrintJobProcessTasklet(serviceProvider, kaiSSEPublisher), kaiTransactionManager)
                .build();
    }

}
