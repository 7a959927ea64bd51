/*
 * Builds a Spring Batch job that exports location records of all three levels, for the user and
 * Buchungskreis given as job parameters, to an Excel file. A prepare step runs first and receives
 * a function that counts the records. A chunk step then reads and writes the rows, and a shared
 * clean-up step follows. The step-scoped reader merges the three levels into one sorted sequence.
 * The writer takes its file name from the job execution context, so that entry must be set before
 * the export step starts.
 */
package de.ixnovo.Kai.server.batch.standorte;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Standort3;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.ExcelWriter;
import de.ixnovo.Kai.server.batch.ExportJobPrepareTasklet;
import de.ixnovo.Kai.server.batch.JobConfiguration;
import de.ixnovo.Kai.server.batch.PojoReader;
import de.ixnovo.Kai.shared.comparator.Standort3Comparator;

import java.util.stream.Stream;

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
public class StandortExportJobConfiguration extends JobConfiguration {

    private static final String JOB = "StandortExport";

    @Bean
    public Job standortExportJob(Step standortExportPrepareStep, Step standortExportStep, Step cleanUpExportStep) {
        // The export step is followed by the clean-up step whatever exit status it ends with,
        // because "*" matches every status.
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(standortExportPrepareStep).next(standortExportStep).on("*").to(cleanUpExportStep).end()
                .build();
    }

    @Bean
    @JobScope
    public Step standortExportPrepareStep() {
        // The counting lambda receives the job parameters, reads "user" and "buckr" by key and
        // casts them. Both must be present under these keys with these types, or the getValue call
        // or the cast fails.
        return new StepBuilder(JOB + "PrepareStep", jobRepository)
                .tasklet(new ExportJobPrepareTasklet(
                        this.kaiSSEPublisher,
                        jobParameters -> serviceProvider.getStandortService().getStandorteCount(
                                        (User) jobParameters.getParameter("user").getValue(),
                                        (Buchungskreis) jobParameters.getParameter("buckr").getValue())),
                        kaiTransactionManager)

                .build();
    }

    @Bean
    @JobScope
    public Step standortExportStep(
            ItemReader<Standort3> standortExportReader,
            ItemWriter<Standort3> standortExportWriter) {
        // A chunk size of 1 commits each row in its own transaction, so the chunk listener is
        // called once per item.
        return new StepBuilder(JOB + "Step", jobRepository)
                .<Standort3, Standort3>chunk(1, kaiTransactionManager)
                .listener(kaiChunkListener)
                .reader(standortExportReader)
                .writer(standortExportWriter)
                .build();
    }

    @Bean
    @StepScope
    public ItemStreamReader<Standort3> standortExportReader(
            @Value("#{jobParameters['user']}") User user,
            @Value("#{jobParameters['buckr']}") Buchungskreis buckr) {
        // Step scope delays creating the reader until the step runs, so user and Buchungskreis
        // come from the running job's parameters.
        return new PojoReader<>(
                JOB + "Reader",
                serviceProvider, user, buckr,
                () -> {
                    // streams
                    Stream<Standort3> streamS1 = serviceProvider.getStandortService().getAllStandorte1(
                            user, buckr, false).stream().map(s1 -> new Standort3(s1));
                    // Level-1 and level-2 records are wrapped in Standort3 through its
                    // constructors, so that all three levels share one item type for the
                    // comparator and the Excel writer.
                    Stream<Standort3> streamS2 = serviceProvider.getStandortService().getAllStandorte2(
                            user, buckr, false).stream().map(s2 -> new Standort3(s2));
                    // Sorting is stateful: before the iterator yields its first element, all three
                    // lists are loaded and ordered in memory, so memory grows with the total
                    // count. For example, 2 level-1, 3 level-2 and 5 level-3 records give one
                    // iterator over 10 Standort3 items in comparator order, not grouped by level.
                    Stream<Standort3> streamS3 = serviceProvider.getStandortService().getAllStandorte3(
                            user, buckr, false).stream();
                    // concat + sort
                    return Stream.concat(Stream.concat(streamS1, streamS2), streamS3)
                            .sorted(Standort3Comparator.getInstance())
                            .iterator();
                });
    }

    @Bean
    @StepScope
    public ItemStreamWriter<Standort3> standortExportWriter(
            @Value("#{jobExecutionContext['exportTempFileName']}") String tempFileName) {
        // The file name is resolved from the job execution context when the step starts.
        return new ExcelWriter<>(
                JOB + "Writer",
                "Standorte",
                Standort3.class,
                tempFileName);
    }

}
