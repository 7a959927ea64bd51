/*
 * Defines a Spring Batch job that exports the records returned by getIgnorierteNeuerfassungen for
 * one inventory. The inventory id is the first element of the "svid" job parameter. The prepare
 * step passes ExportJobPrepareTasklet a function that counts these records. The chunk step then
 * reads InventarTmp rows page by page, copies each into an Inventar and writes it with
 * InventarExcelWriter to the file named by "exportTempFileName", and cleanUpExportStep follows
 * whatever the outcome.
 */
package de.ixnovo.Kai.server.batch.inventuren;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.AbiStamm;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.InventarTmp;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.ExportJobPrepareTasklet;
import de.ixnovo.Kai.server.batch.JobConfiguration;
import de.ixnovo.Kai.server.batch.inventare.InventarExcelWriter;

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
public class IgnNeuExportJobConfiguration extends JobConfiguration {

    private static final String JOB = "IgnNeuExport";

    @Bean
    public Job ignNeuExportJob(Step ignNeuExportPrepareStep, Step ignNeuExportStep, Step cleanUpExportStep) {
        return new JobBuilder(JOB, this.jobRepository)
                .listener(kaiJobListener)
                .start(ignNeuExportPrepareStep)
                .next(ignNeuExportStep).on("*").to(cleanUpExportStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step ignNeuExportPrepareStep() {
        return new StepBuilder("IgnNeuExportPrepareStep", jobRepository)
                .tasklet(new ExportJobPrepareTasklet(kaiSSEPublisher, jobParameters -> {
                    final User user = (User) jobParameters.getParameter("user").getValue();
                    final Long[] svid = (Long[]) jobParameters.getParameter("svid").getValue();
                    AbiStamm abiStamm = IgnNeuExportJobConfiguration.this.serviceProvider.getInventurService().getInventurById(user, svid[0]);
                    return IgnNeuExportJobConfiguration.this.serviceProvider.getInventurService().getIgnorierteNeuerfassungenCount(user, abiStamm);
                }), kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step ignNeuExportStep(ItemReader<InventarTmp> ignNeuReader, ItemWriter<Inventar> ignNeuWriter) {
        return new StepBuilder("IgnNeuExportStep", jobRepository)
                .<InventarTmp, Inventar> chunk(1, kaiTransactionManager)
                .listener(kaiChunkListener)
                .reader(ignNeuReader)
                .processor(new IgnNeuPojoProcessor())
                .writer(ignNeuWriter)
                .build();
    }

    @Bean
    @StepScope
    public ItemStreamReader<InventarTmp> ignNeuReader(@Value("#{jobParameters['user']}") User user, @Value("#{jobParameters['buckr']}") Buchungskreis buckr, @Value("#{jobParameters['svid']}") String[] svid) {
        try {
            AbiStamm abiStamm = IgnNeuExportJobConfiguration.this.serviceProvider.getInventurService().getInventurById(user, Long.valueOf(svid[0]));
            return new IgnNeuPojoReader("IgnNeuExportReader", this.serviceProvider, user, buckr, abiStamm);
        } catch(ServiceException se) {
            // ServiceException is checked and cannot leave this bean method, so it is wrapped;
            // bean creation then fails and the step fails with it.
            throw new RuntimeException(se);
        }
    }

    @Bean
    @StepScope
    public ItemStreamWriter<Inventar> ignNeuWriter(@Value("#{jobParameters['user']}") User user, @Value("#{jobParameters['buckr']}") Buchungskreis buckr, @Value("#{jobExecutionContext['exportTempFileName']}") String tempFileName) {
        // The writer takes its target file from the job execution context value
        // "exportTempFileName".
        return new InventarExcelWriter("IgnNeuExportWriter", "Inventare", this.serviceProvider, user, buckr, null, tempFileName);
    }

}
