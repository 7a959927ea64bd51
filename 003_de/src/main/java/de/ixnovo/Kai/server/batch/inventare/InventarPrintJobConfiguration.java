/*
 * Defines the InventarPrint Spring Batch job: a prepare step counts the records matching the job's
 * user, Buchungskreis and Suchkriterium, then the print step builds the document, and from any
 * exit status of the print step the job moves to cleanUpExportStep. Both steps are job-scoped, so
 * each job execution gets its own instances, and they use the job repository, transaction manager
 * and SSE publisher inherited from JobConfiguration.
 */
package de.ixnovo.Kai.server.batch.inventare;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.ExportJobPrepareTasklet;
import de.ixnovo.Kai.server.batch.JobConfiguration;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobScope;
import org.springframework.batch.core.job.builder.JobBuilder;
import org.springframework.batch.core.step.builder.StepBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Konfiguration des Spring Batch Jobs für Inventardokument-Export.
 */
@Configuration
public class InventarPrintJobConfiguration extends JobConfiguration {

    private static final String JOB = "InventarPrint";

    @Bean
    public Job inventarPrintJob(Step inventarPrintPrepareStep, Step inventarPrintStep, Step cleanUpExportStep) {
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(inventarPrintPrepareStep)
                .next(inventarPrintStep).on("*").to(cleanUpExportStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step inventarPrintPrepareStep() {
        // The count function reads the same three job parameters as the print tasklet, so the
        // count and the document cover the same selection.
        return new StepBuilder("InventarPrintPrepareStep", jobRepository)
                .tasklet(new ExportJobPrepareTasklet(kaiSSEPublisher, jobParameters -> serviceProvider.getInventarService().getInventarCount(
                        (User) jobParameters.getParameter("user").getValue(),
                        (Buchungskreis) jobParameters.getParameter("buckr").getValue(),
                        (Suchkriterium) jobParameters.getParameter("suchkriterium").getValue()
                )), kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step inventarPrintStep() {
        return new StepBuilder("InventarPrintStep", jobRepository)
                .tasklet(new InventarPrintJobProcessTasklet(serviceProvider, kaiSSEPublisher), kaiTransactionManager)
                .build();
    }

}
