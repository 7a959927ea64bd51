/*
 * Defines the Sachplan print job. It runs the shared ExportJobPrepareTasklet step first, then a
 * step running SachplanPrintJobProcessTasklet, then cleanUpExportStep. The repository, job
 * listener, transaction manager and services come from the inherited JobConfiguration fields.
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
public class SachplanPrintJobConfiguration extends JobConfiguration {

    private static final String JOB = "SachplanPrint";

    @Bean
    public Job sachplanPrintJob(Step sachplanPrintPrepareStep, Step sachplanPrintStep, Step cleanUpExportStep) {
        // on("*") is bound to the print step's exit status. Every outcome of that step, failure
        // included, leads to cleanUpExportStep.
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(sachplanPrintPrepareStep)
                .next(sachplanPrintStep)
                .on("*")
                .to(cleanUpExportStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step sachplanPrintPrepareStep() {
        return new StepBuilder(JOB + "PrepareStep", jobRepository)
                .tasklet(new ExportJobPrepareTasklet(kaiSSEPublisher, null), kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step sachplanPrintStep() {
        // The repository records this step as "SachplanPrintStep", which is JOB plus "Step".
        return new StepBuilder(JOB + "Step", jobRepository)
                .tasklet(new SachplanPrintJobProcessTasklet(serviceProvider, kaiSSEPublisher, objectMapper), kaiTransactionManager)
                .build();
    }

}
