/*
 * Wires the LongPlayer job from a prepare step, a processing step and a cleanup step, each backed
 * by one tasklet and run with the inherited transaction manager. The transition on "*" sends the
 * flow from the processing step to cleanup with any exit status, including failure. That way the
 * result is saved and the temp file removed even when processing throws.
 */
package de.ixnovo.Kai.server.batch.longPlayer;

import de.ixnovo.Kai.server.batch.JobConfiguration;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobScope;
import org.springframework.batch.core.job.builder.JobBuilder;
import org.springframework.batch.core.step.builder.StepBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class LongPlayerJobConfiguration extends JobConfiguration {

    /**
     * Job name under which the job is registered with the repository.
     */
    private static final String JOB = "LongPlayer";

    @Bean
    public Job longPlayerJob(final Step longPlayerPrepareStep, final Step longPlayerStep, final Step longPlayerCleanup) {
        return new JobBuilder(JOB, jobRepository)
            .listener(kaiJobListener)
            .start(longPlayerPrepareStep)
            .next(longPlayerStep)
            .on("*")
            .to(longPlayerCleanup)
            .end()
            .build();
    }

    @Bean
    @JobScope
    public Step longPlayerPrepareStep() {
        return new StepBuilder("LongPlayerPrepareStep", jobRepository)
            .tasklet(new LongPlayerJobPrepareTasklet(kaiSSEPublisher), kaiTransactionManager)
            .build();
    }

    @Bean
    @JobScope
    public Step longPlayerStep() {
        return new StepBuilder("LongPlayerStep", jobRepository)
            .tasklet(new LongPlayerJobProcessTasklet(serviceProvider, kaiSSEPublisher), kaiTransactionManager)
            .build();
    }

    @Bean
    @JobScope
    public Step longPlayerCleanup() {
        return new StepBuilder("LongPlayerCleanupStep", jobRepository)
            .tasklet(new LongPlayerJobCleanupTasklet(serviceProvider), kaiTransactionManager)
            .build();
    }

}
