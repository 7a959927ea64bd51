/*
 * Defines the Spring Batch job that loads Tabelle records from an uploaded Excel file into a
 * user's Buchungskreis. The prepare tasklet is given the number of records in the file named by
 * the importTempFileName parameter. The import step then reads the same file row by row and passes
 * each row to a TabelleWriter, which inserts, updates or deletes according to the mode parameter.
 * Rows that fail and are skipped are routed to an error Excel file whose name comes from the job
 * execution context, and a clean-up step follows the import step.
 */
package de.ixnovo.Kai.server.batch.tabellen;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Tabelle;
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
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * configuration of import job
 */
@Configuration
public class TabelleImportJobConfiguration extends JobConfiguration {
    private static final String JOB = "TabelleImport";

    @Bean
    public Job tabelleImportJob(Step tabelleImportPrepareStep, Step tabelleImportStep, Step cleanUpImportStep) {
        // Because of the "*" pattern, the clean-up step runs after the import step for any exit
        // status, including a failure that the skip policy did not absorb.
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(tabelleImportPrepareStep)
                .next(tabelleImportStep).on("*").to(cleanUpImportStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step tabelleImportPrepareStep() {
        return new StepBuilder("TabelleImportPrepareStep", jobRepository)
                .listener(kaiJobListener)
                .tasklet(new ImportJobPrepareTasklet(
                        kaiSSEPublisher,
                        "TABELLEN",
                        params -> getTotalRecordCount(params.getString("importTempFileName"))),
                        kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step tabelleImportStep(
            ItemReader<Tabelle> tabelleImportReader,
            ItemWriter<Tabelle> tabelleImportWriter,
            ErrorWriter<Tabelle> tabelleImportErrorWriter
    ) {
        // Chunk size 1 gives each row its own transaction, so a failed row rolls back only itself.
        // The skip limit of Integer.MAX_VALUE means the number of skips never ends the step;
        // ImportSkipPolicy alone decides which failures are skipped. The error writer is not the
        // step's writer, so registering it with stream() is what makes the step open, update and
        // close it.
        return new StepBuilder("TabelleImportStep", jobRepository)
                .<Tabelle, Tabelle>chunk(1, kaiTransactionManager)
                .reader(tabelleImportReader)
                .writer(tabelleImportWriter)
                .faultTolerant()
                .skipPolicy(new ImportSkipPolicy())
                .skipLimit(Integer.MAX_VALUE)
                .listener(kaiChunkListener)
                .listener(new ImportSkipListener(tabelleImportErrorWriter))
                .stream(tabelleImportErrorWriter)
                .build();
    }

    @Bean
    @StepScope
    public ItemStreamReader<Tabelle> tabelleImportReader(
            @Value("#{jobParameters['importTempFileName']}") String tempFileName
    ) {
        // Reads the same file whose records the prepare step counted.
        return new ExcelReader<>("TabelleImportReader", null, Tabelle.class, tempFileName);
    }

    @Bean
    @StepScope
    public ItemStreamWriter<Tabelle> tabelleImportWriter(
            @Value("#{jobParameters['user']}") User user,
            @Value("#{jobParameters['buckr']}") Buchungskreis buckr,
            @Value("#{jobParameters['mode']}") ImportMode mode
    ) {
        // user, buckr and mode come from the job parameters, and mode selects how TabelleWriter
        // applies each row.
        return new TabelleWriter("TabelleImportWriter", serviceProvider, user, buckr, mode);
    }

    @Bean
    @StepScope
    public ErrorWriter<Tabelle> tabelleImportErrorWriter(@Value("#{jobExecutionContext['errorTempFileName']}") String errorTempFileName) {
        // Skipped rows reach this writer through ImportSkipListener; it gets the same "Tabellen"
        // and Tabelle.class arguments as the export writer, and its file name must be in the
        // execution context before the step starts.
        return new ExcelWriter<Tabelle>("TabelleImportError", "Tabellen",
                Tabelle.class,
                errorTempFileName);
    }
}
