/*
 * Exports the free-field definitions for a user and Buchungskreis to an Excel file as a Spring
 * Batch job. A prepare tasklet first gets a record count from the FreifeldDef service. A chunk
 * step then pulls each definition through a PojoReader and writes it with an ExcelWriter, and a
 * clean-up step runs last. The writer takes its file name from the job execution context key
 * exportTempFileName, so that entry must exist before the export step starts.
 */
package de.ixnovo.Kai.server.batch.freifelddefs;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.FreifeldDef;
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
public class FreifelddefExportJobConfiguration extends JobConfiguration {

    /**
     * Job name under which the job repository records executions of this export.
     */
    private static final String JOB = "FreifelddefExport";

    @Bean
    public Job freifelddefExportJob(Step freifelddefExportPrepareStep, Step freifelddefExportStep, Step cleanUpExportStep) {
        // The "*" pattern matches every exit status of the export step, so the clean-up step runs
        // whether the export completes or fails.
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(freifelddefExportPrepareStep).next(freifelddefExportStep)
                .on("*").to(cleanUpExportStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step freifelddefExportPrepareStep() {
        return new StepBuilder("FreifelddefExportPrepareStep", jobRepository)
                .tasklet(new ExportJobPrepareTasklet(kaiSSEPublisher, jobParameters -> {
                    User user = (User) jobParameters.getParameter("user").getValue();
                    Buchungskreis buckr = (Buchungskreis) jobParameters.getParameter("buckr").getValue();
                    return serviceProvider.getFreifeldDefService().getFreifelddefCount(user, buckr);
                }), kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step freifelddefExportStep(ItemReader<FreifeldDef> freifelddefExportReader, ItemWriter<FreifeldDef> freifelddefExportWriter) {
        return new StepBuilder("FreifelddefExportStep", jobRepository)
                .<FreifeldDef, FreifeldDef>chunk(1, kaiTransactionManager)
                .listener(kaiChunkListener)
                .reader(freifelddefExportReader)
                .writer(freifelddefExportWriter)
                .build();
    }

    @Bean
    @StepScope
    public ItemStreamReader<FreifeldDef> freifelddefExportReader(@Value("#{jobParameters['user']}") User user, @Value("#{jobParameters['buckr']}") Buchungskreis buckr) {
        return new PojoReader<>("FreifelddefExportReader", serviceProvider, user, buckr,
                () -> serviceProvider.getFreifeldDefService().getAllFreifeldDef(user, buckr, false).stream().iterator());
    }

    @Bean
    @StepScope
    public ItemStreamWriter<FreifeldDef> freifelddefExportWriter(@Value("#{jobExecutionContext['exportTempFileName']}") String tempFileName) {
        // The file name is resolved per step execution from the job execution context, not from
        // the job parameters.
        return new ExcelWriter<>("FreifelddefExportWriter", "Freifelder", FreifeldDef.class, tempFileName);
    }

}
