/*
 * Defines a three-step PDF print job for Mandanten: a prepare tasklet without a count function, a
 * tasklet that renders the PDF, and then the shared clean-up export step.
 */
package de.ixnovo.Kai.server.batch.mandanten;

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
public class MandantPrintJobConfiguration extends JobConfiguration {

    private final static String JOB = "MandantPrint";

    @Bean
    public Job mandantPrintJob(
                final Step mandantPrintPrepareStep,
                final Step mandantPrintStep,
                final Step cleanUpExportStep) {

        // The "*" pattern sends every exit status of the print step, failed or not, on to the
        // clean-up step.
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(mandantPrintPrepareStep)
                .next(mandantPrintStep).on("*")
                .to(cleanUpExportStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step mandantPrintPrepareStep() {

        // No count function is passed to the prepare tasklet here, unlike the export job.
        return new StepBuilder("MandantPrintPrepareStep", jobRepository)
                .tasklet(new ExportJobPrepareTasklet(kaiSSEPublisher, null), kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step mandantPrintStep() {

        // Because the step is job-scoped, each job execution gets a new tasklet, and that tasklet
        // reads its inputs from the job parameters at run time.
        return new StepBuilder("MandantPrintStep", jobRepository)
                .tasklet(new MandantPrintJobProcessTasklet(serviceProvider, kaiSSEPublisher), kaiTransactionManager)
                .build();
    }
}
