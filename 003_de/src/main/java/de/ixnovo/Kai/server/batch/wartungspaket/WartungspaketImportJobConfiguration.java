/*
 * Wires the three-step import job. The prepare step creates a temporary directory, the import step
 * does the main work, and the cleanup step records the result, calls setSperre and removes the
 * directory. The steps pass data through the job parameters and the job execution context key
 * "tmpDir".
 */
package de.ixnovo.Kai.server.batch.wartungspaket;

import de.ixnovo.Kai.server.batch.JobConfiguration;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobScope;
import org.springframework.batch.core.job.builder.JobBuilder;
import org.springframework.batch.core.step.builder.StepBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WartungspaketImportJobConfiguration extends JobConfiguration {

    private static final String JOB = "WartungspaketImport";

    @Bean
    public Job wartungspaketImportJob(Step wartungspaketImportPrepareStep, Step wartungspaketImportStep, Step wartungspaketCleanupImportStep) {
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(wartungspaketImportPrepareStep)
                .next(wartungspaketImportStep).on("*").to(wartungspaketCleanupImportStep)
                .end()
                .build();
    }

    /**
     * Job scope gives each job execution its own step and tasklet instance.
     */
    @Bean
    @JobScope
    public Step wartungspaketImportPrepareStep() {
        return new StepBuilder(JOB + "PrepareStep", jobRepository).tasklet(new WartungspaketImportJobPrepareTasklet(), kaiTransactionManager).build();
    }

    @Bean
    @JobScope
    public Step wartungspaketImportStep() {
        return new StepBuilder(JOB + "Step", jobRepository).tasklet(new WartungspaketImportJobProcessTasklet(serviceProvider, kaiSSEPublisher), kaiTransactionManager).build();
    }

    @Bean
    @JobScope
    public Step wartungspaketCleanupImportStep() {
        return new StepBuilder(JOB + "CleanupStep", jobRepository).tasklet(new WartungspaketImportJobCleanupTasklet(serviceProvider), kaiTransactionManager).build();
    }

}
