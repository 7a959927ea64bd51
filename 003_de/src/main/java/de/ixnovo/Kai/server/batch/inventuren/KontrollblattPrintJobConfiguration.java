/*
 * Defines the Kontrollblatt print job as Spring beans. A prepare step runs the shared
 * ExportJobPrepareTasklet, then the print step runs KontrollblattPrintJobProcessTasklet, then the
 * job continues to cleanUpExportStep. The repository, listener, transaction manager and services
 * are inherited from JobConfiguration.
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
public class KontrollblattPrintJobConfiguration extends JobConfiguration {

    private static final String JOB = "KontrollblattPrint";

    @Bean
    public Job kontrollblattPrintJob(Step kontrollblattPrintPrepareStep, Step kontrollblattPrintStep, Step cleanUpExportStep) {
        // on("*") applies to the print step. Cleanup follows whatever exit status that step ends
        // with, failure included.
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(kontrollblattPrintPrepareStep)
                .next(kontrollblattPrintStep)
                .on("*")
                .to(cleanUpExportStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step kontrollblattPrintPrepareStep() {
        return new StepBuilder(JOB + "PrepareStep", jobRepository)
                .tasklet(new ExportJobPrepareTasklet(kaiSSEPublisher, null), kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step kontrollblattPrintStep() {
        // The step name is derived from JOB, giving "KontrollblattPrintStep" in the job
        // repository.
        return new StepBuilder(JOB + "Step", jobRepository)
                .tasklet(new KontrollblattPrintJobProcessTasklet(serviceProvider, kaiSSEPublisher, objectMapper), kaiTransactionManager)
                .build();
    }

}
