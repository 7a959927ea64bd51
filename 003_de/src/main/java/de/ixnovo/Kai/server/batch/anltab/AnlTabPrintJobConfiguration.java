/*
 * Builds the "AnlTabPrint" Spring Batch job: a prepare step, a print step that renders an asset
 * tableau to PDF, then the shared clean-up step. The repository, listener, transaction manager,
 * publisher and service provider are fields inherited from JobConfiguration. Both steps are
 * job-scoped, so each execution gets fresh tasklets.
 */
package de.ixnovo.Kai.server.batch.anltab;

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
public class AnlTabPrintJobConfiguration extends JobConfiguration {
    /**
     * Prefix for the job name and both step names, e.g. "AnlTabPrintStep".
     */
    private final static String JOB = "AnlTabPrint";

    /**
     * The print job. The clean up step runs whatever the outcome of the print step.
     * @param anltabPrintPrepareStep {@link #anltabPrintPrepareStep() preparation step}
     * @param anltabPrintStep {@link #anltabPrintStep() print step}
     * @param cleanUpExportStep clean up step
     * @return the job
     */
    @Bean
    public Job anltabPrintJob(final Step anltabPrintPrepareStep, final Step anltabPrintStep, final Step cleanUpExportStep) {
        // Only the print step's outcome routes to clean-up; a failing prepare step ends the job
        // through next() without running it.
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(anltabPrintPrepareStep)
                    .next(anltabPrintStep)
                        .on("*")
                            .to(cleanUpExportStep)
                    .end()
                .build();
    }

    @Bean
    @JobScope
    public Step anltabPrintPrepareStep() {
        return new StepBuilder(JOB + "PrepareStep", jobRepository)
                .tasklet(
                        new ExportJobPrepareTasklet(kaiSSEPublisher, null),
                        kaiTransactionManager
                )
                .build();
    }

    @Bean
    @JobScope
    public Step anltabPrintStep() {
        // This print tasklet takes no object mapper because its parameters are read directly as
        // typed job parameters.
        return new StepBuilder(JOB + "Step", jobRepository)
                .tasklet(
                        new AnlTabPrintJobProcessTasklet(serviceProvider,kaiSSEPublisher),
                        kaiTransactionManager
                )
                .build();
    }
}
