/*
 * Wires the inventory import job: a prepare step that creates the temp folder, the import step,
 * and a cleanup step.
 */
package de.ixnovo.Kai.server.batch.inventuren;

import de.ixnovo.Kai.server.batch.JobConfiguration;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobScope;
import org.springframework.batch.core.job.builder.JobBuilder;
import org.springframework.batch.core.step.builder.StepBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class InventurImportJobConfiguration extends JobConfiguration {

    private final static String JOB = "InventurImport";

    @Bean
    public Job inventurImportJob(Step inventurImportPrepareStep, Step inventurImportStep, Step inventurImportCleanupStep) {
        // The job moves past the prepare step only when that step completes, so a failed prepare
        // ends the job. After the import step, the wildcard transition sends every exit status,
        // FAILED included, on to cleanup. This means the temp folder is deleted and the protocol
        // saved even after an error.
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(inventurImportPrepareStep)
                .next(inventurImportStep)
                .on("*")
                .to(inventurImportCleanupStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step inventurImportPrepareStep() {
        return new StepBuilder("InventurImportPrepareStep", jobRepository)
                .tasklet(new InventurImportJobPrepareTasklet(kaiSSEPublisher), kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step inventurImportStep() {
        return new StepBuilder("InventurImportStep", jobRepository)
                .tasklet(new InventurImportJobProcessTasklet(serviceProvider, kaiSSEPublisher, objectMapper), kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step inventurImportCleanupStep() {
        return new StepBuilder("InventurImportCleanUpStep", jobRepository)
                .tasklet(new InventurImportJobCleanupTasklet(serviceProvider), kaiTransactionManager)
                .build();
    }
}
