/*
 * Builds the "AnlagenPrint" Spring Batch job from three steps run in order: a prepare step, a
 * print step that renders a document from a template, and the shared clean-up step. The job
 * repository, the job listener, the transaction manager, the SSE publisher, the service provider
 * and the object mapper are inherited from JobConfiguration. Both steps defined here are
 * job-scoped, so each job execution gets its own tasklet instances.
 */
package de.ixnovo.Kai.server.batch.anlagen;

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
public class AnlagenPrintJobConfiguration extends JobConfiguration {
    /**
     * Serves as the job name and as the prefix of both step names, giving
     * "AnlagenPrintPrepareStep" and "AnlagenPrintStep".
     */
    private final static String JOB = "AnlagenPrint";

    /**
     * The print job. The clean up step runs whatever the outcome of the print step.
     * @param anlagenPrintPrepareStep {@link #anlagenPrintPrepareStep() preparation step}
     * @param anlagenPrintStep {@link #anlagenPrintStep() print step}
     * @param cleanUpExportStep clean up step
     * @return the job
     */
    @Bean
    public Job anlagenPrintJob(final Step anlagenPrintPrepareStep, final Step anlagenPrintStep, final Step cleanUpExportStep) {
        // Only the print step's exit status is matched by "*"; the prepare step is chained with
        // next(), so if it fails the job ends without reaching the clean-up step.
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(anlagenPrintPrepareStep)
                    .next(anlagenPrintStep)
                        .on("*")
                            .to(cleanUpExportStep)
                                .end()
                .build();
    }

    /**
     * Job scope creates this step bean per job execution instead of once at context start-up.
     */
    @Bean
    @JobScope
    public Step anlagenPrintPrepareStep() {
        // Unlike the other print jobs, which pass null, this prepare tasklet gets a function that
        // returns -1 for any argument.
        return new StepBuilder(JOB + "PrepareStep", jobRepository)
                .tasklet(
                        new ExportJobPrepareTasklet(kaiSSEPublisher, (e)->(-1)),
                        kaiTransactionManager
                )
                .build();
    }

    @Bean
    @JobScope
    public Step anlagenPrintStep() {
        // The print tasklet reads totalrecordcount and exportTempFileName from the job execution
        // context, so it has to run after the prepare step.
        return new StepBuilder(JOB + "Step", jobRepository)
                .tasklet(
                        new AnlagenPrintJobProcessTasklet(
                                serviceProvider,
                                kaiSSEPublisher,
                                objectMapper
                        ),
                        kaiTransactionManager
                )
                .build();
    }
}
