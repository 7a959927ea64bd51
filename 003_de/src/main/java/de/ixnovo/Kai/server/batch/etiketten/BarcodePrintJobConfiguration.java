/*
 * Builds the "BarcodePrint" Spring Batch job for label printing: a prepare step, a print step,
 * then the shared clean-up step. The repository, listener, transaction manager, publisher, service
 * provider and object mapper are inherited from JobConfiguration. Both steps are job-scoped, so
 * every job execution builds its own tasklet instances, and the print step relies on context
 * values put there before it runs.
 */
package de.ixnovo.Kai.server.batch.etiketten;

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
public class BarcodePrintJobConfiguration extends JobConfiguration {
    /**
     * Prefix for the job name and for both step names, e.g. "BarcodePrintPrepareStep".
     */
    private final static String JOB = "BarcodePrint";

    /**
     * The print job. The clean up step runs whatever the outcome of the print step.
     * @param barcodePrintPrepareStep {@link #barcodePrintPrepareStep() preparation step}
     * @param barcodePrintStep {@link #barcodePrintStep() print step}
     * @param cleanUpExportStep clean up step
     * @return the job
     */
    @Bean
    public Job barcodePrintJob(final Step barcodePrintPrepareStep, final Step barcodePrintStep, final Step cleanUpExportStep) {
        // The "*" transition covers only the print step; a prepare step failure ends the job
        // through next() before clean-up.
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(barcodePrintPrepareStep)
                    .next(barcodePrintStep)
                        .on("*")
                            .to(cleanUpExportStep)
                                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step barcodePrintPrepareStep() {
        return new StepBuilder(JOB + "PrepareStep", jobRepository)
                .tasklet(
                        new ExportJobPrepareTasklet(kaiSSEPublisher, null),
                        kaiTransactionManager
                )
                .build();
    }

    @Bean
    @JobScope
    public Step barcodePrintStep() {
        // The object mapper is handed over so the tasklet can turn the JSON "parameter" job
        // parameter into a map.
        return new StepBuilder(JOB + "Step", jobRepository)
                .tasklet(
                        new BarcodePrintJobProcessTasklet(
                                serviceProvider,
                                kaiSSEPublisher,
                                objectMapper
                        ),
                        kaiTransactionManager
                )
                .build();
    }
}
