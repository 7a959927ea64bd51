/*
 * Configures the connection import job. A prepare step runs ImportJobPrepareTasklet for type
 * "CONNECTION", with a record count taken from the uploaded temp file. A fault-tolerant chunk step
 * reads Connection rows with ExcelReader and applies them through VerbindungWriter according to
 * the import mode. ImportSkipListener sends rows rejected under ImportSkipPolicy to an error
 * ExcelWriter, and cleanUpImportStep follows any outcome of the import step. The input file name
 * comes from the job parameters, while the error file name comes from the job execution context.
 */
package de.ixnovo.Kai.server.batch.verbindungen;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Connection;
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

@Configuration
public class VerbindungImportJobConfiguration extends JobConfiguration {

    private final static String JOB = "VerbindungImport";

    @Bean
    public Job verbindungImportJob(Step verbindungImportPrepareStep, Step verbindungImportStep, Step cleanUpImportStep) {
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(verbindungImportPrepareStep)
                .next(verbindungImportStep)
                .on("*").to(cleanUpImportStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step verbindungImportPrepareStep() {
        return new StepBuilder(JOB + "PrepareStep", jobRepository)
                .listener(kaiJobListener)
                .tasklet(new ImportJobPrepareTasklet(kaiSSEPublisher, "CONNECTION",
                                jobParameters -> getTotalRecordCount(jobParameters.getString("importTempFileName"))),
                        kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step verbindungImportStep(ItemReader<Connection> verbindungImportReader,
                                ItemWriter<Connection> verbindungImportWriter,
                                ErrorWriter<Connection> verbindungImportErrorWriter) {
        return new StepBuilder(JOB + "Step", jobRepository)
                .<Connection, Connection>chunk(1, kaiTransactionManager)
                .reader(verbindungImportReader)
                .writer(verbindungImportWriter)
                .faultTolerant()
                .skipPolicy(new ImportSkipPolicy())
                .skipLimit(Integer.MAX_VALUE)
                .listener(kaiChunkListener)
                .listener(new ImportSkipListener(verbindungImportErrorWriter))
                .stream(verbindungImportErrorWriter)
                .build();
    }

    @Bean
    @StepScope
    public ItemStreamReader<Connection> verbindungImportReader(
            @Value("#{jobParameters['importTempFileName']}") String tempFileName) {
        return new ExcelReader<>(JOB + "Reader", null, Connection.class, tempFileName);
    }

    @Bean
    @StepScope
    public ItemStreamWriter<Connection> verbindungImportWriter(
            @Value("#{jobParameters['user']}") User user,
            @Value("#{jobParameters['buckr']}") Buchungskreis buckr,
            @Value("#{jobParameters['mode']}") ImportMode mode) {
        // The mode job parameter decides whether each row is inserted, upserted, updated or
        // deleted.
        return new VerbindungWriter(JOB + "Writer", serviceProvider, user, buckr, mode);
    }

    @Bean
    @StepScope
    public ErrorWriter<Connection> verbindungImportErrorWriter(
            @Value("#{jobExecutionContext['errorTempFileName']}") String errorTempFileName) {
        // Built like the export writer, with the same sheet name and Connection item class, and
        // writes into the error file named in the job execution context.
        return new ExcelWriter<>(JOB + "Error", "Verbindungen", Connection.class, errorTempFileName);
    }
}
