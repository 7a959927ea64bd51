/*
 * Defines a Spring Batch job that exports the Haupttypen and Untertypen that the type service
 * returns for a user and Buchungskreis into an Excel sheet. A prepare tasklet runs first, with a
 * callback that counts the types from the job's user and buckr parameters. A chunk step then pulls
 * UnterTyp items from a PojoReader and passes them to an ExcelWriter. A cleanup step follows,
 * whatever status the export step ends with. The reader and writer are step-scoped, so their job
 * parameters and the execution-context file name are resolved only when the export step starts.
 */
package de.ixnovo.Kai.server.batch.typen;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.UnterTyp;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.ExcelWriter;
import de.ixnovo.Kai.server.batch.ExportJobPrepareTasklet;
import de.ixnovo.Kai.server.batch.JobConfiguration;
import de.ixnovo.Kai.server.batch.PojoReader;
import de.ixnovo.Kai.shared.comparator.UnterTypComparator;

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

/**
 * Inherits jobRepository, the transaction manager, the listeners, the SSE publisher and
 * serviceProvider from JobConfiguration, and every bean below builds on those fields.
 */
@Configuration
public class TypExportJobConfiguration extends JobConfiguration {

    /**
     * Name under which executions of this job are recorded in the job repository.
     */
    private static final String JOB = "TypExport";


    @Bean
    public Job typExportJob(Step typExportPrepareStep, Step typExportStep, Step cleanUpExportStep) {
        // The "*" pattern matches every exit status of the export step, so cleanup runs after a
        // failure as well as after success.
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(typExportPrepareStep)
                .next(typExportStep)
                .on("*").to(cleanUpExportStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step typExportPrepareStep() {
        // The count callback reads user and buckr as job parameters and casts them, so the job
        // must be launched with both keys holding objects of those types.
        return new StepBuilder("TypExportPrepareStep", jobRepository)
                .tasklet(new ExportJobPrepareTasklet(
                        kaiSSEPublisher,
                        jobParameters -> serviceProvider.getTypService().getTypCount(
                                (User) jobParameters.getParameter("user").getValue(),
                                (Buchungskreis) jobParameters.getParameter("buckr").getValue()
                        )
                ), kaiTransactionManager).build();
    }

    @Bean
    @JobScope
    public Step typExportStep(ItemReader<UnterTyp> typExportReader, ItemWriter<UnterTyp> typExportWriter) {
        // A chunk size of 1 commits each UnterTyp in its own transaction, so the chunk listener
        // fires once per exported row.
        return new StepBuilder("TypExportStep", jobRepository)
                .<UnterTyp, UnterTyp>chunk(1, kaiTransactionManager)
                .listener(kaiChunkListener)
                .reader(typExportReader)
                .writer(typExportWriter)
                .build();
    }

    @Bean
    @StepScope
    public ItemStreamReader<UnterTyp> typExportReader(
            @Value("#{jobParameters['user']}") User user,
            @Value("#{jobParameters['buckr']}") Buchungskreis buckr
    ) {
        // The supplier is passed unevaluated, so neither type list is loaded until PojoReader
        // calls it.
        return  new PojoReader<>("TypExportReader",
                serviceProvider,
                user,
                buckr,
                () -> {
                    // Each Haupttyp is wrapped in a new UnterTyp so both kinds fit one stream of
                    // the writer's item type.
                    Stream<UnterTyp> haupttypStream = serviceProvider.getTypService().getAllHaupttypen(user, buckr, false).stream()
                            .map(ht -> new UnterTyp(ht));
                    Stream<UnterTyp> untertypStream = serviceProvider.getTypService().getAllUntertypen(user, buckr, false).stream();
                    // Sorting needs every element before it yields the first, so both lists are
                    // held in memory in full once the iterator is asked for an item.
                    return Stream
                            .concat(haupttypStream, untertypStream)
                            .sorted(UnterTypComparator.getInstance())
                            .iterator();
                }
                );
    }

    @Bean
    @StepScope
    public ItemStreamWriter<UnterTyp> typExportWriter(
            @Value("#{jobExecutionContext['exportTempFileName']}") String tempFileName
    ) {
        // The target file name is taken from the job execution context rather than the job
        // parameters, so it must be stored there before this step begins.
        return new ExcelWriter<>("TypExportWriter", "Typen", UnterTyp.class, tempFileName);
    }

}
