/*
 * Defines the Spring Batch job that prints types into a PDF. It runs a prepare tasklet without a
 * record count, then a tasklet that renders the PDF to the export temp file, then the shared
 * export cleanup step, which runs whatever the print step ends with.
 */
package de.ixnovo.Kai.server.batch.typen;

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
public class TypPrintJobConfiguration extends JobConfiguration {

    private static final String JOB = "TypPrint";

    @Bean
    public Job typPrintJob(Step typPrintPrepareStep, Step typPrintStep, Step cleanUpExportStep) {
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(typPrintPrepareStep)
                .next(typPrintStep)
                .on("*").to(cleanUpExportStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step typPrintPrepareStep() {
        // Passing null instead of a count function leaves the total unknown at preparation. The
        // print tasklet reports totals itself through its progress events while rendering.
        return new StepBuilder("TypPrintPrepareStep", jobRepository)
                .tasklet(new ExportJobPrepareTasklet(
                        kaiSSEPublisher,
                        null // Wir wissen die Anzahl der Sätze nicht ...
                ), kaiTransactionManager).build();
    }

    @Bean
    @JobScope
    public Step typPrintStep() {
        // The whole PDF is produced in a single tasklet call inside one transaction rather than in
        // chunks of records.
        return new StepBuilder("TypPrintStep", jobRepository)
                .tasklet(new TypPrintJobProcessTasklet(serviceProvider, kaiSSEPublisher), kaiTransactionManager)
                .build();
    }

}
