/*
 * Defines the PersonalZeitPlan print job. It starts with ExportJobPrepareTasklet, runs
 * PersonalZeitPlanPrintJobProcessTasklet next, and ends in cleanUpExportStep. Both step beans are
 * job scoped. They use the repository, listener, transaction manager, service provider, SSE
 * publisher and ObjectMapper that JobConfiguration supplies.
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
public class PersonalZeitPlanPrintJobConfiguration extends JobConfiguration {

    private static final String JOB = "PersonalZeitPlanPrint";

    @Bean
    public Job personalZeitPlanPrintJob(Step personalZeitPlanPrintPrepareStep, Step personalZeitPlanPrintStep, Step cleanUpExportStep) {
        // The transition pattern "*" is attached to the print step. Both a completed and a failed
        // print step continue to cleanUpExportStep.
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(personalZeitPlanPrintPrepareStep)
                .next(personalZeitPlanPrintStep)
                .on("*")
                .to(cleanUpExportStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step personalZeitPlanPrintPrepareStep() {
        return new StepBuilder(JOB + "PrepareStep", jobRepository)
                .tasklet(new ExportJobPrepareTasklet(kaiSSEPublisher, null), kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step personalZeitPlanPrintStep() {
        // The step is registered as "PersonalZeitPlanPrintStep", built from JOB plus the suffix.
        return new StepBuilder(JOB + "Step", jobRepository)
                .tasklet(new PersonalZeitPlanPrintJobProcessTasklet(serviceProvider, kaiSSEPublisher, objectMapper), kaiTransactionManager)
                .build();
    }

}
