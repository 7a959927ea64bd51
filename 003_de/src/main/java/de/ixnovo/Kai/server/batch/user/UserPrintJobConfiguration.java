/*
 * Configures the Spring Batch job that prints the user list as a PDF. The job runs three steps in
 * order: a prepare step with an ExportJobPrepareTasklet, then the print step with
 * UserPrintJobProcessTasklet, then the shared cleanUpExportStep. The prepare tasklet gets null
 * where the connection export job passes a record-count function. The repository, listeners,
 * publisher, service provider and transaction manager come from the inherited JobConfiguration.
 */
package de.ixnovo.Kai.server.batch.user;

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
public class UserPrintJobConfiguration extends JobConfiguration {

    /**
     * Prefix for the step names, giving "BenutzerPrintPrepareStep" and "BenutzerPrintStep".
     */
    private final static String JOB = "BenutzerPrint";

    @Bean
    public Job userPrintJob(
            Step userPrintPrepareStep,
            Step userPrintStep,
            Step cleanUpExportStep) {
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(userPrintPrepareStep)
                .next(userPrintStep)
                .on("*").to(cleanUpExportStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step userPrintPrepareStep() {
        return new StepBuilder(JOB + "PrepareStep", jobRepository)
                .tasklet(new ExportJobPrepareTasklet(kaiSSEPublisher, null), kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step userPrintStep() {
        return new StepBuilder(JOB + "Step", jobRepository)
                .tasklet(new UserPrintJobProcessTasklet(serviceProvider, kaiSSEPublisher), kaiTransactionManager)
                .build();
    }
}
