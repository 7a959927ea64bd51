/*
 * Builds the Spring Batch job that exports label types, layouts and positions into one Excel file.
 * A prepare step gets a record count from the label service for the 'user' and 'buckr' job
 * parameters. Three chunk steps then each pass a service query through a PojoReader into an
 * ExcelWriter, and a clean-up step runs last. All three writers target the file named by the job
 * execution context entry 'exportTempFileName', each under its own name string, so that entry must
 * exist before the type step opens its writer.
 */
package de.ixnovo.Kai.server.batch.etiketten;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.EtikettenLayout;
import de.ixnovo.Kai.pojo.EtikettenPosition;
import de.ixnovo.Kai.pojo.EtikettenTyp;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.ExcelWriter;
import de.ixnovo.Kai.server.batch.ExportJobPrepareTasklet;
import de.ixnovo.Kai.server.batch.JobConfiguration;
import de.ixnovo.Kai.server.batch.PojoReader;
import de.ixnovo.Kai.shared.enumeration.BarcodeMode;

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
public class EtikettenExportJobConfiguration extends JobConfiguration {
    /**
     * Used as the job name and as the prefix of every step, reader and writer name below.
     */
    private static final String JOB = "EtikettenExport";

    /**
     * The steps run strictly one after another in this order. In a simple next-chain a failed step
     * ends the execution, so the later steps, including cleanUpExportStep, do not run in that
     * execution.
     */
    @Bean
    public Job etikettenExportJob(Step etikettenExportPrepareStep, Step etikettenTypExportStep, Step etikettenLayExportStep, Step etikettenPosExportStep, Step cleanUpExportStep) {
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(etikettenExportPrepareStep)
                .next(etikettenTypExportStep)
                .next(etikettenLayExportStep)
                .next(etikettenPosExportStep)
                .next(cleanUpExportStep)
                .build();
    }

    @Bean
    @JobScope
    public Step etikettenExportPrepareStep() {
        return new StepBuilder(JOB + "PrepareStep", jobRepository)
                .tasklet(
                        new ExportJobPrepareTasklet(kaiSSEPublisher, jobParameters -> {
                            // getValue() is cast directly, so 'user' must have been launched as a
                            // User and 'buckr' as a Buchungskreis; any other type fails here with
                            // a ClassCastException.
                            final User user = (User) jobParameters.getParameter("user").getValue();
                            final Buchungskreis buckr = (Buchungskreis) jobParameters.getParameter("buckr").getValue();
                            return serviceProvider.getEtikettenService().getEtikettenCount(user, buckr);
                        }),
                        kaiTransactionManager
                )
                .build();
    }

    @Bean
    @JobScope
    public Step etikettenTypExportStep(ItemReader<EtikettenTyp> etikettenTypReader, ItemWriter<EtikettenTyp> etikettenTypWriter) {
        // Chunk size 1 means each label type is read, written and committed in its own
        // transaction, and kaiChunkListener is notified after every single item.
        return new StepBuilder(JOB + "TypStep", jobRepository)
                .<EtikettenTyp, EtikettenTyp>chunk(1, kaiTransactionManager)
                .listener(kaiChunkListener)
                .reader(etikettenTypReader)
                .writer(etikettenTypWriter)
                .build();
    }

    @Bean
    @JobScope
    public Step etikettenLayExportStep(ItemReader<EtikettenLayout> etikettenLayReader, ItemWriter<EtikettenLayout> etikettenLayWriter) {
        // Same shape as the type step, for layouts; it starts only after the type step has
        // completed.
        return new StepBuilder(JOB + "LayStep", jobRepository)
                .<EtikettenLayout, EtikettenLayout>chunk(1, kaiTransactionManager)
                .listener(kaiChunkListener)
                .reader(etikettenLayReader)
                .writer(etikettenLayWriter)
                .build();
    }

    @Bean
    @JobScope
    public Step etikettenPosExportStep(ItemReader<EtikettenPosition> etikettenPosReader, ItemWriter<EtikettenPosition> etikettenPosWriter) {
        return new StepBuilder(JOB + "PosStep", jobRepository)
                .<EtikettenPosition, EtikettenPosition>chunk(1, kaiTransactionManager)
                .listener(kaiChunkListener)
                .reader(etikettenPosReader)
                .writer(etikettenPosWriter)
                .build();
    }

    /**
     * Step-scoped so the 'user' and 'buckr' job parameters are bound late, when the step starts.
     */
    @Bean
    @StepScope
    public ItemStreamReader<EtikettenTyp> etikettenTypReader(@Value("#{jobParameters['user']}") User user, @Value("#{jobParameters['buckr']}") Buchungskreis buckr) {
        return new PojoReader<>(
                JOB + "TypReader",
                serviceProvider,
                user,
                buckr,
                () -> serviceProvider.getEtikettenService().getAllEtikettenTypen(user, buckr, false, BarcodeMode.ALL).stream().iterator()
        );
    }

    @Bean
    @StepScope
    public ItemStreamWriter<EtikettenTyp> etikettenTypWriter(@Value("#{jobExecutionContext['exportTempFileName']}") String tempFileName) {
        return new ExcelWriter<>(
                JOB + "TypWriter",
                "Etikettentypen",
                EtikettenTyp.class,
                tempFileName
        );
    }

    @Bean
    @StepScope
    public ItemStreamReader<EtikettenLayout> etikettenLayReader(@Value("#{jobParameters['user']}") User user, @Value("#{jobParameters['buckr']}") Buchungskreis buckr) {
        return new PojoReader<>(
                JOB + "LayReader",
                serviceProvider,
                user,
                buckr,
                () -> serviceProvider.getEtikettenService().getAllEtikettenLayouts(user, buckr, false, BarcodeMode.ALL).stream().iterator()
        );
    }

    @Bean
    @StepScope
    public ItemStreamWriter<EtikettenLayout> etikettenLayWriter(@Value("#{jobExecutionContext['exportTempFileName']}") String tempFileName) {
        // Writes into the same temp file as the type writer, under 'Etikettenlayouts'.
        return new ExcelWriter<>(
                JOB + "LayWriter",
                "Etikettenlayouts",
                EtikettenLayout.class,
                tempFileName
        );
    }

    @Bean
    @StepScope
    public ItemStreamReader<EtikettenPosition> etikettenPosReader(@Value("#{jobParameters['user']}") User user, @Value("#{jobParameters['buckr']}") Buchungskreis buckr) {
        return new PojoReader<>(
                JOB + "PosReader",
                serviceProvider,
                user,
                buckr,
                () -> serviceProvider.getEtikettenService().getAllEtikettenPositionen(user, buckr, false).stream().iterator());
    }

    @Bean
    @StepScope
    public ItemStreamWriter<EtikettenPosition> etikettenPosWriter(@Value("#{jobExecutionContext['exportTempFileName']}") String tempFileName) {
        // Third writer into the shared file; 'Darstellungselemente' is the name the import job
        // reads positions back by.
        return new ExcelWriter<>(
                JOB + "PosWriter",
                "Darstellungselemente",
                EtikettenPosition.class,
                tempFileName
        );
    }
}
