/*
 * Defines the Spring Batch job that writes the Tabelle records of a user's Buchungskreis to an
 * Excel file. A prepare tasklet runs first and is given a function that counts the records for the
 * user and buckr job parameters. The export step then reads the records one at a time through a
 * step-scoped reader and hands each one to an Excel writer, which takes its target file name from
 * the job execution context. Reader and writer are built only when the step starts, so they see
 * the job parameters and any context values set by then.
 */
package de.ixnovo.Kai.server.batch.tabellen;

import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Tabelle;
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

/**
 * configuration of export job
 */
@Configuration
public class TabelleExportJobConfiguration extends JobConfiguration {
    private static final String JOB = "TabelleExport";

    @Bean
    public Job tabelleExportJob(Step tabelleExportPrepareStep, Step tabelleExportStep, Step cleanUpExportStep) {
        // The "*" pattern matches every exit status of the export step, so the clean-up step
        // follows it whether the export completed or failed.
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(tabelleExportPrepareStep)
                .next(tabelleExportStep).on("*").to(cleanUpExportStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step tabelleExportPrepareStep() {
        // The lambda reads the user and buckr job parameters as plain objects and casts them, so
        // those parameters must hold User and Buchungskreis values.
        return new StepBuilder("TabelleExportPrepareStep", jobRepository)
                .tasklet(
                        new ExportJobPrepareTasklet(
                                kaiSSEPublisher,
                                params -> serviceProvider.getTabellenService().getTabelleCount(
                                        (User) params.getParameter("user").getValue(),
                                        (Buchungskreis) params.getParameter("buckr").getValue()
                                )
                        ),
                        kaiTransactionManager
                )
                .build();
    }

    @Bean
    @JobScope
    public Step tabelleExportStep(
            ItemReader<Tabelle> tabelleExportReader,
            ItemWriter<Tabelle> tabelleExportWriter
    ) {
        // A chunk size of 1 commits each record in its own transaction, and kaiChunkListener sees
        // every single record as a chunk.
        return new StepBuilder("TabelleExportStep", jobRepository)
                .<Tabelle, Tabelle>chunk(1, kaiTransactionManager)
                .listener(kaiChunkListener)
                .reader(tabelleExportReader)
                .writer(tabelleExportWriter)
                .build();
    }

    @Bean
    @StepScope
    public ItemStreamReader<Tabelle> tabelleExportReader(
            @Value("#{jobParameters['user']}") User user,
            @Value("#{jobParameters['buckr']}") Buchungskreis buckr
    ) {
        // The list is fetched only when PojoReader calls the supplier, not when the bean is built,
        // and records whose key1 is a key of Const.TABELLE_KEY1_NAMES are dropped before they
        // reach the writer.
        return new PojoReader<Tabelle>("TabelleExportReader", serviceProvider, user, buckr, () -> serviceProvider.getTabellenService().getAllTabellen(user, buckr, false).stream()
                .filter((v)->!Const.TABELLE_KEY1_NAMES.containsKey(v.getKey1()))
                .iterator()
        );
    }

    @Bean
    @StepScope
    public ItemStreamWriter<Tabelle> tabelleExportWriter(
            @Value("#{jobExecutionContext['exportTempFileName']}") String tempFileName
    ) {
        // The file name comes from the job execution context, not the job parameters, so it must
        // already be stored there when this step starts.
        return new ExcelWriter<>("TabelleExportWriter", "Tabellen", Tabelle.class,
                tempFileName);
    }
}
