/*
 * Configures the connection export job. A prepare step runs ExportJobPrepareTasklet with a
 * function that counts the user's connections in the given Buchungskreis. Next, a chunk step reads
 * every connection through PojoReader and writes it with ExcelWriter to a "Verbindungen" sheet in
 * the temp file from the job execution context. Finally, cleanUpExportStep runs whatever the
 * export step's outcome. The "user" and "buckr" job parameters feed both the count and the reader,
 * so both must be present.
 */
package de.ixnovo.Kai.server.batch.verbindungen;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Connection;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.ExcelWriter;
import de.ixnovo.Kai.server.batch.ExportJobPrepareTasklet;
import de.ixnovo.Kai.server.batch.JobConfiguration;
import de.ixnovo.Kai.server.batch.PojoReader;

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
public class VerbindungExportJobConfiguration extends JobConfiguration {

    private final static String JOB = "VerbindungExport";

    @Bean
    public Job verbindungExportJob(Step verbindungExportPrepareStep, Step verbindungExportStep, Step cleanUpExportStep) {
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(verbindungExportPrepareStep)
                .next(verbindungExportStep)
                .on("*").to(cleanUpExportStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step verbindungExportPrepareStep() {
        return new StepBuilder(JOB + "PrepareStep", jobRepository)
                .tasklet(new ExportJobPrepareTasklet(kaiSSEPublisher,
                                jobParameters -> serviceProvider.getConnectionService().getConnectionCount(
                                        (User) jobParameters.getParameter("user").getValue(),
                                        (Buchungskreis) jobParameters.getParameter("buckr").getValue())),
                        kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step verbindungExportStep(ItemReader<Connection> verbindungExportReader, ItemWriter<Connection> verbindungExportWriter) {
        return new StepBuilder(JOB + "Step", jobRepository)
                .<Connection, Connection>chunk(1, kaiTransactionManager)
                .listener(kaiChunkListener)
                .reader(verbindungExportReader)
                .writer(verbindungExportWriter)
                .build();
    }

    @Bean
    @StepScope
    public ItemStreamReader<Connection> verbindungExportReader(
            @Value("#{jobParameters['user']}") User user,
            @Value("#{jobParameters['buckr']}") Buchungskreis buckr) {
        // The supplier is handed to PojoReader; the service loads the full list and the reader
        // walks its iterator.
        return new PojoReader<>(JOB + "Reader", serviceProvider, user, buckr,
                () -> serviceProvider.getConnectionService().getAllConnections(user, buckr, false).stream().iterator());
    }

    @Bean
    @StepScope
    public ItemStreamWriter<Connection> verbindungExportWriter(
            @Value("#{jobExecutionContext['exportTempFileName']}") String tempFileName) {
        return new ExcelWriter<>(JOB + "Writer", "Verbindungen", Connection.class, tempFileName);
    }
}
