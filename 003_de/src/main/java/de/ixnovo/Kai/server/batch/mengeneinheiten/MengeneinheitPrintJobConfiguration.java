/*
 * Defines a three-step PDF print job for Mengeneinheiten: a prepare tasklet without a count
 * function, a tasklet that renders the PDF, and the shared clean-up export step.
 */
package de.ixnovo.Kai.server.batch.mengeneinheiten;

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
public class MengeneinheitPrintJobConfiguration extends JobConfiguration {

    private final static String JOB = "MengeneinheitPrint";

    @Bean
    public Job mengeneinheitPrintJob(
                final Step mengeneinheitPrintPrepareStep,
                final Step mengeneinheitPrintStep,
                final Step cleanUpExportStep) {

        // The "*" pattern sends every exit status of the print step, failed or not, on to the
        // clean-up step.
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(mengeneinheitPrintPrepareStep)
                .next(mengeneinheitPrintStep).on("*")
                .to(cleanUpExportStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step mengeneinheitPrintPrepareStep() {

        // No count function is passed to the prepare tasklet for this print job.
        return new StepBuilder("MengeneinheitPrintPrepareStep", jobRepository)
                .tasklet(new ExportJobPrepareTasklet(kaiSSEPublisher, null), kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step mengeneinheitPrintStep() {

        // Because the step is job-scoped, each job execution gets a new tasklet, and the tasklet
        // reads buckr, user, extended and guid from the job parameters when it runs.
        return new StepBuilder("MengeneinheitPrintStep", jobRepository)
                .tasklet(new MengeneinheitPrintJobProcessTasklet(serviceProvider, kaiSSEPublisher), kaiTransactionManager)
                .build();
    }
}
