/*
 * Builds a Spring Batch job that reads location rows from an uploaded Excel file and applies them
 * through StandortWriter, in the import mode given as a job parameter. A prepare step receives a
 * function that counts the records in the file. The import step then handles one row per
 * transaction, and a shared clean-up step follows whatever the import step's outcome. Failing rows
 * are skipped as ImportSkipPolicy decides and handed to a skip listener built around an error
 * writer, which produces a second Excel file.
 */
package de.ixnovo.Kai.server.batch.standorte;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Standort3;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.ErrorWriter;
import de.ixnovo.Kai.server.batch.ExcelReader;
import de.ixnovo.Kai.server.batch.ExcelWriter;
import de.ixnovo.Kai.server.batch.ImportJobPrepareTasklet;
import de.ixnovo.Kai.server.batch.ImportSkipListener;
import de.ixnovo.Kai.server.batch.ImportSkipPolicy;
import de.ixnovo.Kai.server.batch.JobConfiguration;
import de.ixnovo.Kai.shared.enumeration.ImportMode;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobScope;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.core.job.builder.JobBuilder;
import org.springframework.batch.core.step.builder.StepBuilder;
import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.ItemStreamReader;
import org.springframework.batch.item.ItemStreamWriter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class StandortImportJobConfiguration extends JobConfiguration {

    private static final String JOB = "StandortImport";

    @Bean
    public Job standortImportJob(Step standortImportPrepareStep, Step standortImportStep, Step cleanUpImportStep) {
        // Every exit status of the import step, failed included, leads to the clean-up step,
        // because "*" matches them all.
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(standortImportPrepareStep).next(standortImportStep).on("*").to(cleanUpImportStep).end()
                .build();
    }

    @Bean
    @JobScope
    public Step standortImportPrepareStep() {
        // The record count comes from the uploaded file named by the job parameter
        // "importTempFileName", via getTotalRecordCount inherited from the parent configuration.
        return new StepBuilder(JOB + "PrepareStep", jobRepository)
                .tasklet(new ImportJobPrepareTasklet(
                        this.kaiSSEPublisher,
                        "STANDORTE",
                        jobParameters -> getTotalRecordCount(jobParameters.getString("importTempFileName"))),
                        kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step standortImportStep(
            ItemReader<Standort3> standortImportReader,
            ItemStreamWriter<Standort3> standortImportWriter,
            ErrorWriter<Standort3> standortImportErrorWriter) {
        // With a chunk size of 1, a failing row affects only its own transaction. skipLimit is
        // Integer.MAX_VALUE, so the number of skips is bounded only by ImportSkipPolicy. The error
        // writer is registered as a stream so the step opens, updates and closes it, since it is
        // not the step's writer and is used only through the skip listener.
        return new StepBuilder(JOB + "Step", jobRepository)
                .<Standort3, Standort3>chunk(1, kaiTransactionManager)
                .reader(standortImportReader)
                .writer(standortImportWriter)
                .faultTolerant().skipPolicy(new ImportSkipPolicy()).skipLimit(Integer.MAX_VALUE)
                .listener(kaiChunkListener)
                .listener(new ImportSkipListener(standortImportErrorWriter))
                .stream(standortImportErrorWriter)
                .build();
    }

    @Bean
    @StepScope
    public ItemStreamReader<Standort3> standortImportReader(
            @Value("#{jobParameters['importTempFileName']}") String importTempFileName) {
        // The reader gets its file name from the job parameters when the step starts; the second
        // argument is passed as null.
        return new ExcelReader<>(
                JOB + "Reader",
                null,
                Standort3.class,
                importTempFileName);
    }

    @Bean
    @StepScope
    public ItemStreamWriter<Standort3> standortImportWriter(
            @Value("#{jobParameters['user']}") User user,
            @Value("#{jobParameters['buckr']}") Buchungskreis buckr,
            @Value("#{jobParameters['mode']}") ImportMode mode) {
        // User, Buchungskreis and ImportMode are bound from the job parameters. In StandortWriter
        // the mode decides whether a row is inserted, upserted, updated or deleted.
        return new StandortWriter(
                JOB + "Writer",
                serviceProvider, user, buckr, mode);
    }

    @Bean
    @StepScope
    public ErrorWriter<Standort3> standortImportErrorWriter(
            @Value("#{jobExecutionContext['errorTempFileName']}") String errorTempFileName) {
        // Unlike the reader's file, the error file name comes from the job execution context, so
        // it must be stored there before the import step starts.
        return new ExcelWriter<>(
                JOB + "Error",
                "Standorte",
                Standort3.class,
                errorTempFileName);
    }

}
