/*
 * Builds the Spring Batch job that imports label types, layouts and positions from the Excel file
 * named by the 'importTempFileName' job parameter. A prepare step counts the records under the
 * names 'Etikettentypen', 'Etikettenlayouts' and 'Darstellungselemente'. Three fault-tolerant
 * chunk steps then read each part with an ExcelReader and hand every item to a writer that saves
 * or deletes it through the label service according to the 'mode' parameter. Skipped items pass
 * through an ImportSkipListener into an error writer for the file named by the execution context
 * entry 'errorTempFileName', and a clean-up step runs last.
 */
package de.ixnovo.Kai.server.batch.etiketten;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.EtikettenLayout;
import de.ixnovo.Kai.pojo.EtikettenPosition;
import de.ixnovo.Kai.pojo.EtikettenTyp;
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
public class EtikettenImportJobConfiguration extends JobConfiguration {
    private static final String JOB = "EtikettenImport";

    @Bean
    public Job etikettenImportJob(Step etikettenImportPrepareStep, Step etikettenTypImportStep, Step etikettenLayImportStep, Step etikettenPosImportStep, Step cleanUpImportStep) {
        // Types are imported before layouts and layouts before positions. A failing step stops the
        // chain, so the later parts of the file are not imported in that execution.
        return new JobBuilder(JOB, jobRepository).listener(kaiJobListener)
                .start(etikettenImportPrepareStep)
                .next(etikettenTypImportStep)
                .next(etikettenLayImportStep)
                .next(etikettenPosImportStep)
                .next(cleanUpImportStep)
                .build();
    }

    @Bean
    @JobScope
    public Step etikettenImportPrepareStep() {
        return new StepBuilder(JOB + "PrepareStep", jobRepository)
                .tasklet(
                        new ImportJobPrepareTasklet(
                                kaiSSEPublisher,
                                "ETIKETTEN",
                                jobParameters -> getTotalRecordCount(jobParameters.getString("importTempFileName"), "Etikettentypen", "Etikettenlayouts", "Darstellungselemente")
                        ),
                        kaiTransactionManager
                )
                .build();
    }

    @Bean
    @JobScope
    public Step etikettenTypImportStep(ItemReader<EtikettenTyp> etikettenTypImportReader, ItemWriter<EtikettenTyp> etikettenTypImportWriter, ErrorWriter<EtikettenTyp> etikettenTypImportErrorWriter) {
        // Chunk size 1 puts each item in its own transaction, so a failure rolls back only that
        // item. faultTolerant with ImportSkipPolicy lets the policy decide per exception whether
        // the item is skipped or the step fails, and a skip limit of Integer.MAX_VALUE sets no
        // practical cap on skips. The error writer is not the step's writer, so stream() registers
        // it; without that the step would never open, update or close it before the skip listener
        // writes to it.
        return new StepBuilder(JOB + "TypStep", jobRepository)
                .<EtikettenTyp, EtikettenTyp>chunk(1, kaiTransactionManager)
                .reader(etikettenTypImportReader)
                .writer(etikettenTypImportWriter)
                .faultTolerant()
                .skipPolicy(new ImportSkipPolicy())
                .skipLimit(Integer.MAX_VALUE)
                .listener(kaiChunkListener)
                .listener(new ImportSkipListener(etikettenTypImportErrorWriter))
                .stream(etikettenTypImportErrorWriter)
                .build();
    }

    @Bean
    @JobScope
    public Step etikettenLayImportStep(ItemReader<EtikettenLayout> etikettenLayImportReader, ItemWriter<EtikettenLayout> etikettenLayImportWriter, ErrorWriter<EtikettenLayout> etikettenLayImportErrorWriter) {
        // Same fault-tolerant setup for layouts, with its own error writer registered as a stream.
        return new StepBuilder(JOB + "LayStep", jobRepository)
                .<EtikettenLayout, EtikettenLayout>chunk(1, kaiTransactionManager)
                .reader(etikettenLayImportReader)
                .writer(etikettenLayImportWriter)
                .faultTolerant()
                .skipPolicy(new ImportSkipPolicy())
                .skipLimit(Integer.MAX_VALUE)
                .listener(kaiChunkListener)
                .listener(new ImportSkipListener(etikettenLayImportErrorWriter))
                .stream(etikettenLayImportErrorWriter)
                .build();
    }

    @Bean
    @JobScope
    public Step etikettenPosImportStep(ItemReader<EtikettenPosition> etikettenPosImportReader, ItemWriter<EtikettenPosition> etikettenPosImportWriter, ErrorWriter<EtikettenPosition> etikettenPosImportErrorWriter) {
        // Same setup for positions, the last data step before clean-up.
        return new StepBuilder(JOB + "PosStep", jobRepository)
                .<EtikettenPosition, EtikettenPosition>chunk(1, kaiTransactionManager)
                .reader(etikettenPosImportReader)
                .writer(etikettenPosImportWriter)
                .faultTolerant()
                .skipPolicy(new ImportSkipPolicy())
                .skipLimit(Integer.MAX_VALUE)
                .listener(kaiChunkListener)
                .listener(new ImportSkipListener(etikettenPosImportErrorWriter))
                .stream(etikettenPosImportErrorWriter)
                .build();
    }

    @Bean
    @StepScope
    public ItemStreamReader<EtikettenTyp> etikettenTypImportReader(@Value("#{jobParameters['importTempFileName']}") String tempFileName) {
        // Reads only the part named 'Etikettentypen', the name the export job writes types under.
        return new ExcelReader<>(
                JOB + "TypReader",
                "Etikettentypen",
                EtikettenTyp.class,
                tempFileName
        );
    }

    @Bean
    @StepScope
    public ItemStreamWriter<EtikettenTyp> etikettenTypImportWriter(@Value("#{jobParameters['user']}") User user, @Value("#{jobParameters['buckr']}") Buchungskreis buckr, @Value("#{jobParameters['mode']}") ImportMode mode) {
        // All three import writers get the same 'user', 'buckr' and 'mode' job parameters, and
        // each writer branches on the mode for every item.
        return new EtikettenTypWriter(
                JOB + "TypWriter",
                serviceProvider,
                user,
                buckr,
                mode
        );
    }

    @Bean
    @StepScope
    public ErrorWriter<EtikettenTyp> etikettenTypImportErrorWriter(@Value("#{jobExecutionContext['errorTempFileName']}") String errorTempFileName) {
        // Error writers reuse the name string and item class of the matching reader, so rejected
        // rows are written in the shape they were read. 'errorTempFileName' comes from the job
        // execution context and must be set before this step starts.
        return new ExcelWriter<>(
                JOB + "TypError",
                "Etikettentypen",
                EtikettenTyp.class,
                errorTempFileName
        );
    }

    @Bean
    @StepScope
    public ItemStreamReader<EtikettenLayout> etikettenLayImportReader(@Value("#{jobParameters['importTempFileName']}") String tempFileName) {
        // Reads the 'Etikettenlayouts' part of the same uploaded file.
        return new ExcelReader<>(
                JOB + "LayReader",
                "Etikettenlayouts",
                EtikettenLayout.class,
                tempFileName
        );
    }

    @Bean
    @StepScope
    public ItemStreamWriter<EtikettenLayout> etikettenLayImportWriter(@Value("#{jobParameters['user']}") User user, @Value("#{jobParameters['buckr']}") Buchungskreis buckr, @Value("#{jobParameters['mode']}") ImportMode mode) {
        // Layout lookups in this writer use the item's etityp and etilay within 'buckr'.
        return new EtikettenLayoutWriter(
                JOB + "LayWriter",
                serviceProvider,
                user,
                buckr,
                mode
        );
    }

    @Bean
    @StepScope
    public ErrorWriter<EtikettenLayout> etikettenLayImportErrorWriter(@Value("#{jobExecutionContext['errorTempFileName']}") String errorTempFileName) {
        // Collects skipped layouts in the shared error file under 'Etikettenlayouts'.
        return new ExcelWriter<>(
                JOB + "LayError",
                "Etikettenlayouts",
                EtikettenLayout.class,
                errorTempFileName
        );
    }

    @Bean
    @StepScope
    public ItemStreamReader<EtikettenPosition> etikettenPosImportReader(@Value("#{jobParameters['importTempFileName']}") String tempFileName) {
        // Reads the 'Darstellungselemente' part.
        return new ExcelReader<>(
                JOB + "PosReader",
                "Darstellungselemente",
                EtikettenPosition.class,
                tempFileName
        );
    }

    @Bean
    @StepScope
    public ItemStreamWriter<EtikettenPosition> etikettenPosImportWriter(@Value("#{jobParameters['user']}") User user, @Value("#{jobParameters['buckr']}") Buchungskreis buckr, @Value("#{jobParameters['mode']}") ImportMode mode) {
        // EtikettenPositionWriter ignores its chunk, so this step reads and counts positions
        // without storing them.
        return new EtikettenPositionWriter(
                JOB + "PosWriter",
                serviceProvider,
                user,
                buckr,
                mode);
    }

    @Bean
    @StepScope
    public ErrorWriter<EtikettenPosition> etikettenPosImportErrorWriter(@Value("#{jobExecutionContext['errorTempFileName']}") String errorTempFileName) {
        // Collects skipped positions under 'Darstellungselemente' in the error file.
        return new ExcelWriter<>(
                JOB + "PosError",
                "Darstellungselemente",
                EtikettenPosition.class,
                errorTempFileName
        );
    }
}
