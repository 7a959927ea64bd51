/*
 * Wires the inventory export job in three steps. InventurExportJobPrepareTasklet creates a temp
 * directory and records it as "exportTempDir", and InventurExportJobProcessTasklet runs the
 * export. InventurExportJobCleanupTasklet then zips the directory's DB folder, saves the job
 * record and deletes the directory. This job uses its own cleanup tasklet instead of the
 * cleanUpExportStep bean.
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
public class InventurExportJobConfiguration extends JobConfiguration {

    private static final String JOB = "InventurExport";

    @Bean
    public Job inventurExportJob(Step inventurExportPrepareStep, Step inventurExportStep, Step inventurExportCleanupStep) {
        return new JobBuilder(JOB, this.jobRepository)
                .listener(kaiJobListener)
                .start(inventurExportPrepareStep)
                .next(inventurExportStep).on("*").to(inventurExportCleanupStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step inventurExportPrepareStep() {
        return new StepBuilder("InventurExportPrepareStep", jobRepository)
                .tasklet(new InventurExportJobPrepareTasklet(this.kaiSSEPublisher), kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step inventurExportStep() {
        return new StepBuilder("InventurExportStep", jobRepository)
                .tasklet(new InventurExportJobProcessTasklet(serviceProvider, this.kaiSSEPublisher, this.objectMapper), this.kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step inventurExportCleanupStep() {
        return new StepBuilder("InventurExportCleanUpStep", jobRepository)
                .tasklet(new InventurExportJobCleanupTasklet(serviceProvider), kaiTransactionManager)
                .build();
    }

}
