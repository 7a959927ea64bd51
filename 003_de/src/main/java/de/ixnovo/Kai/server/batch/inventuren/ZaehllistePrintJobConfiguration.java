/*
 * Defines the Zählliste print job. A prepare step with ExportJobPrepareTasklet runs first, then
 * the print step with ZaehllistePrintJobProcessTasklet, then cleanUpExportStep. All infrastructure
 * fields are inherited from JobConfiguration.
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
public class ZaehllistePrintJobConfiguration extends JobConfiguration {

    /**
     * The job and step names stored in the repository contain the umlaut, unlike the bean method
     * names. Anything that finds this job or its steps by name needs the spelling
     * "ZähllistePrint".
     */
    private static final String JOB = "Zählliste" + "Print";

    @Bean
    public Job zaehllistePrintJob(Step zaehllistePrintPrepareStep, Step zaehllistePrintStep, Step cleanUpExportStep) {
        // on("*") applies to the print step, so cleanup runs after any exit status of that step,
        // failed ones included.
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(zaehllistePrintPrepareStep)
                .next(zaehllistePrintStep)
                .on("*")
                .to(cleanUpExportStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step zaehllistePrintPrepareStep() {
        return new StepBuilder(JOB + "PrepareStep", jobRepository)
                .tasklet(new ExportJobPrepareTasklet(kaiSSEPublisher, null), kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step zaehllistePrintStep() {
        // The resulting step name is "ZähllistePrintStep".
        return new StepBuilder(JOB + "Step", jobRepository)
                .tasklet(new ZaehllistePrintJobProcessTasklet(serviceProvider, kaiSSEPublisher, objectMapper), kaiTransactionManager)
                .build();
    }

}
