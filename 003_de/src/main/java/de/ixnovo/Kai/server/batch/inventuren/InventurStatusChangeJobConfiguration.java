/*
 * Defines a one-step job that changes an inventory's status through
 * InventurStatusChangeProcessTasklet, with kaiJobListener observing the job.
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
public class InventurStatusChangeJobConfiguration extends JobConfiguration {

    private final static String JOB = "InventurStatusChange";

    @Bean
    public Job inventurStatusChangeJob(Step inventurStatusChangeStep) {
        // With no transitions, the job's outcome follows from its single step.
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(inventurStatusChangeStep)
                .build();
    }

    @Bean
    @JobScope
    public Step inventurStatusChangeStep() {
        return new StepBuilder("InventurStatusChangeStep", jobRepository)
                .tasklet(new InventurStatusChangeProcessTasklet(serviceProvider, kaiSSEPublisher, objectMapper), kaiTransactionManager)
                .build();
    }
}
