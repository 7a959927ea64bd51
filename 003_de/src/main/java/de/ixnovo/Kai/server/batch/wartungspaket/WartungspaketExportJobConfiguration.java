/*
 * Wires the three-step export job. A prepare step creates the package header and working
 * directories, the export step fills and zips them, and a cleanup step records the result and
 * removes the temporary tree. The steps share data through the job parameters and the job
 * execution context keys "tmpDir" and "targetDir".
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
public class WartungspaketExportJobConfiguration extends JobConfiguration {

    private static final String JOB = "WartungspaketExport";

    @Bean
    public Job wartungspaketExportJob(Step wartungspaketExportPrepareStep, Step wartungspaketExportStep, Step wartungspaketCleanupExportStep) {
        // The job listener inherited from JobConfiguration is attached to every execution of this
        // job.
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(wartungspaketExportPrepareStep)
                .next(wartungspaketExportStep).on("*").to(wartungspaketCleanupExportStep)
                .end()
                .build();
    }

    /**
     * Job scope builds a new step, and so a new tasklet, for each job execution.
     */
    @Bean
    @JobScope
    public Step wartungspaketExportPrepareStep() {
        return new StepBuilder(JOB + "PrepareStep", jobRepository).tasklet(new WartungspaketExportJobPrepareTasklet(), kaiTransactionManager).build();
    }

    @Bean
    @JobScope
    public Step wartungspaketExportStep() {
        return new StepBuilder(JOB + "Step", jobRepository).tasklet(new WartungspaketExportJobProcessTasklet(serviceProvider, kaiSSEPublisher), kaiTransactionManager).build();
    }

    @Bean
    @JobScope
    public Step wartungspaketCleanupExportStep() {
        return new StepBuilder(JOB + "CleanupStep", jobRepository).tasklet(new WartungspaketExportJobCleanupTasklet(serviceProvider), kaiTransactionManager).build();
    }

}
