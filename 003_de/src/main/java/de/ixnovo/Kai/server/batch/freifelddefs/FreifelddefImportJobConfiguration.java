/*
 * Sets up a Spring Batch job that reads FreifeldDef rows from the Excel file named by the
 * importTempFileName job parameter and saves them for the given user, Buchungskreis and
 * ImportMode. The prepare step counts the rows in that file. The import step reads chunks of up to
 * 1000 items. The records are stored by FreifelddefImportWriteListener after each chunk write,
 * because FreifelddefWriter stores nothing per item. Items that fail are skipped according to
 * ImportSkipPolicy and handed by ImportSkipListener to an error ExcelWriter. A clean-up step
 * follows whatever the import step's exit status.
 */
package de.ixnovo.Kai.server.batch.freifelddefs;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.FreifeldDef;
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
public class FreifelddefImportJobConfiguration extends JobConfiguration {

    private static final String JOB = "FreifelddefImport";

    @Bean
    public Job freifelddefImportJob(Step freifelddefImportPrepareStep, Step freifelddefImportStep, Step cleanUpImportStep) {
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(freifelddefImportPrepareStep).next(freifelddefImportStep)
                .on("*").to(cleanUpImportStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step freifelddefImportPrepareStep() {
        return new StepBuilder("FreifelddefImportPrepareStep", jobRepository)
                .listener(kaiJobListener)
                .tasklet(new ImportJobPrepareTasklet(kaiSSEPublisher,
                        "FREIFELDDEF",
                        jobParameters -> getTotalRecordCount(jobParameters.getString("importTempFileName"))), kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step freifelddefImportStep(
            @Value("#{jobParameters['user']}") User user,
            @Value("#{jobParameters['buckr']}") Buchungskreis buckr,
            @Value("#{jobParameters['mode']}") ImportMode mode,
            ItemReader<FreifeldDef> freifelddefImportReader,
            ItemWriter<FreifeldDef> freifelddefImportWriter,
            ErrorWriter<FreifeldDef> freifelddefImportErrorWriter) {
        return new StepBuilder("FreifelddefImportStep", jobRepository)
                .<FreifeldDef, FreifeldDef>chunk(1000, kaiTransactionManager)
                .reader(freifelddefImportReader)
                .writer(freifelddefImportWriter)
                .listener(new FreifelddefImportWriteListener(serviceProvider, user, buckr, mode))
                .faultTolerant()
                .skipPolicy(new ImportSkipPolicy())
                .skipLimit(Integer.MAX_VALUE)
                .listener(kaiChunkListener)
                .listener(new ImportSkipListener(freifelddefImportErrorWriter))
                .stream(freifelddefImportErrorWriter)
                .build();
    }

    @Bean
    @StepScope
    public ItemStreamReader<FreifeldDef> freifelddefImportReader(@Value("#{jobParameters['importTempFileName']}") String tempFileName) {
        // Step scope binds the file name per execution, so each import run reads its own uploaded
        // file.
        return new ExcelReader<>("FreifelddefImportReader", null, FreifeldDef.class, tempFileName);
    }

    @Bean
    @StepScope
    public ItemStreamWriter<FreifeldDef> freifelddefImportWriter(@Value("#{jobParameters['user']}") User user, @Value("#{jobParameters['buckr']}") Buchungskreis buckr, @Value("#{jobParameters['mode']}") ImportMode mode) {
        // The writer receives the same user, Buchungskreis and mode as the write listener, but its
        // per-item write is empty.
        return new FreifelddefWriter("FreifelddefImportWriter", serviceProvider, user, buckr, mode);
    }

    @Bean
    @StepScope
    public ErrorWriter<FreifeldDef> freifelddefImportErrorWriter(@Value("#{jobExecutionContext['errorTempFileName']}") String errorTempFileName) {
        return new ExcelWriter<>("FreifelddefImportError", "Freifelder", FreifeldDef.class, errorTempFileName);
    }

}
