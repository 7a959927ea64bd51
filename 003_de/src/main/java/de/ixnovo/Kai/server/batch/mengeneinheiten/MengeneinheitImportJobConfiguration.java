/*
 * Builds a job that imports MengenEinheit records from a spreadsheet. A prepare tasklet counts the
 * rows in the uploaded file, and a fault-tolerant chunk step then reads them with ExcelReader and
 * stores them through MengeneinheitWriter. Skipped records go to an ExcelWriter error file, and
 * the shared clean-up import step runs at the end. The input file name comes from the job
 * parameters, while the error file name comes from the job execution context.
 */
package de.ixnovo.Kai.server.batch.mengeneinheiten;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.MengenEinheit;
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
public class MengeneinheitImportJobConfiguration extends JobConfiguration {

    private static final String JOB = "MengeneinheitImport";

    @Bean
    public Job mengeneinheitImportJob(
                final Step mengeneinheitImportPrepareStep,
                final Step mengeneinheitImportStep,
                final Step cleanUpImportStep) {

        // Clean-up follows the import step on every exit status, so the temp files are handled
        // even after a failure.
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(mengeneinheitImportPrepareStep)
                .next(mengeneinheitImportStep).on("*")
                .to(cleanUpImportStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step mengeneinheitImportPrepareStep() {

        return new StepBuilder("MengeneinheitImportPrepareStep", jobRepository)
                .listener(kaiJobListener)
                .tasklet(new ImportJobPrepareTasklet(kaiSSEPublisher, "MENGENEINHEITEN", (jobParameters) ->
                        getTotalRecordCount(jobParameters.getString("importTempFileName"))
                ), kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step mengeneinheitImportStep(
                final ItemReader<MengenEinheit> mengeneinheitImportReader,
                final ItemWriter<MengenEinheit> mengeneinheitImportWriter,
                final ErrorWriter<MengenEinheit> mengeneinheitImportErrorWriter) {

        // faulty records are skipped and collected by the error writer
        return new StepBuilder("MengeneinheitImportStep", jobRepository)
                .<MengenEinheit, MengenEinheit>chunk(1, kaiTransactionManager)
                .reader(mengeneinheitImportReader)
                .writer(mengeneinheitImportWriter)
                .faultTolerant()
                .skipPolicy(new ImportSkipPolicy())
                .skipLimit(Integer.MAX_VALUE)
                .listener(kaiChunkListener)
                .listener(new ImportSkipListener<>(mengeneinheitImportErrorWriter))
                .stream(mengeneinheitImportErrorWriter)
                .build();
    }

    @Bean
    @StepScope
    public ItemStreamReader<MengenEinheit> mengeneinheitImportReader(
                @Value("#{jobParameters['importTempFileName']}") final String tempFileName) {

        // Reads MengenEinheit rows from the file named by the importTempFileName job parameter,
        // passing null as the second argument.
        return new ExcelReader<>("MengeneinheitImportReader", null, MengenEinheit.class, tempFileName);
    }

    @Bean
    @StepScope
    public ItemStreamWriter<MengenEinheit> mengeneinheitImportWriter(
                @Value("#{jobParameters['user']}") final User user,
                @Value("#{jobParameters['buckr']}") final Buchungskreis buckr,
                @Value("#{jobParameters['mode']}") final ImportMode mode) {

        // Stores each record for user and buckr, with the ImportMode from the mode job parameter
        // passed to the writer.
        return new MengeneinheitWriter("MengeneinheitImportWriter", serviceProvider, user, buckr, mode);
    }

    @Bean
    @StepScope
    public ErrorWriter<MengenEinheit> mengeneinheitImportErrorWriter(
                @Value("#{jobExecutionContext['errorTempFileName']}") final String errorTempFileName) {

        // Skipped records are written to the file named errorTempFileName in the job execution
        // context, using the same label as the export.
        return new ExcelWriter<>("MengeneinheitImportError", "Mengeneinheiten", MengenEinheit.class, errorTempFileName);
    }
}
