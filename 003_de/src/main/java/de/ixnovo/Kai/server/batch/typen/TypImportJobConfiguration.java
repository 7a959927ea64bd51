/*
 * Defines a Spring Batch job that loads types from an uploaded Excel file. The prepare tasklet
 * gets the "TYPEN" label and a callback that counts the file's records through
 * getTotalRecordCount. The import step then reads UnterTyp rows with an ExcelReader and stores
 * them through a TypWriter bound to the user, Buchungskreis and import mode. Rows whose failures
 * ImportSkipPolicy allows are skipped, and ImportSkipListener hands them to an ExcelWriter that
 * fills an error file named in the job execution context. A cleanup step runs after the import
 * step, whatever its outcome.
 */
package de.ixnovo.Kai.server.batch.typen;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.UnterTyp;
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
public class TypImportJobConfiguration extends JobConfiguration {

    private static final String JOB = "TypImport";

    @Bean
    public Job typImportJob(Step typImportPrepareStep, Step typImportStep, Step cleanUpImportStep) {
        // Matching "*" sends every exit status of the import step to cleanup, including failure.
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(typImportPrepareStep)
                .next(typImportStep)
                .on("*").to(cleanUpImportStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step typImportPrepareStep() {
        return new StepBuilder("TypImportPrepareStep", jobRepository)
                .tasklet(new ImportJobPrepareTasklet(
                        kaiSSEPublisher,
                        "TYPEN",
                        jobParameters -> getTotalRecordCount(jobParameters.getString("importTempFileName"))
                ), kaiTransactionManager).build();
    }

    @Bean
    @JobScope
    public Step typImportStep(
            ItemReader<UnterTyp> typImportReader,
            ItemStreamWriter<UnterTyp> typImportWriter,
            ErrorWriter<UnterTyp> typImportErrorWriter
    ) {
        // A chunk size of 1 keeps each row in its own transaction, so a skip affects only that
        // row. The skip limit of Integer.MAX_VALUE means the number of skips never ends the step.
        // The error writer is not the step's writer, so it is registered as a stream so that the
        // step opens, updates and closes it.
        return new StepBuilder("TypImportStep", jobRepository)
                .<UnterTyp, UnterTyp>chunk(1, kaiTransactionManager)
                .reader(typImportReader)
                .writer(typImportWriter)
                .faultTolerant()
                .skipPolicy(new ImportSkipPolicy())
                .skipLimit(Integer.MAX_VALUE)

                .listener(kaiChunkListener)
                .listener(new ImportSkipListener(typImportErrorWriter))
                .stream(typImportErrorWriter)
                .build();
    }

    @Bean
    @StepScope
    public ItemStreamReader<UnterTyp> typImportReader(@Value("#{jobParameters['importTempFileName']}") String importTempFileName) {
        // Reads the file at the importTempFileName job parameter into UnterTyp objects.
        return new ExcelReader<UnterTyp>("TypImportReader",
                null,
                UnterTyp.class,
                importTempFileName
        );
    }

    @Bean
    @StepScope
    public ItemStreamWriter<UnterTyp> typImportWriter(
            @Value("#{jobParameters['user']}") User user,
            @Value("#{jobParameters['buckr']}") Buchungskreis buckr,
            @Value("#{jobParameters['mode']}") ImportMode mode
    ) {
        // The import mode from the job parameters is passed to TypWriter together with the user
        // and Buchungskreis used for saving.
        return new TypWriter("TypImportWriter", serviceProvider, user, buckr, mode);
    }

    @Bean
    @StepScope
    public ErrorWriter<UnterTyp> typImportErrorWriter(@Value("#{jobExecutionContext['errorTempFileName']}") String errorTempFileName) {
        // Uses the same sheet name and item class as the export writer, so the error file has the
        // same UnterTyp columns as an export.
        return new ExcelWriter<>("TypImportError", "Typen", UnterTyp.class, errorTempFileName);
    }
}
