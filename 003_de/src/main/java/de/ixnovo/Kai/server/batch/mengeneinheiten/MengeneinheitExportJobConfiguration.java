/*
 * Builds a job that exports the MengenEinheit records of one Buchungskreis. A prepare tasklet
 * counts the records, a chunk step copies them from a PojoReader into an ExcelWriter, and the
 * shared clean-up export step follows. The user and buckr job parameters scope both the count and
 * the read, and the writer takes its file name from exportTempFileName in the job execution
 * context.
 */
package de.ixnovo.Kai.server.batch.mengeneinheiten;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.MengenEinheit;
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
public class MengeneinheitExportJobConfiguration extends JobConfiguration {

    private final static String JOB = "MengeneinheitExport";

    @Bean
    public Job mengeneinheitExportJob(
                final Step mengeneinheitExportPrepareStep,
                final Step mengeneinheitExportStep,
                final Step cleanUpExportStep) {

        // The "*" pattern sends every exit status of the export step, including failure, on to
        // clean-up.
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(mengeneinheitExportPrepareStep)
                .next(mengeneinheitExportStep).on("*")
                .to(cleanUpExportStep)
                .end()
                .build();
    }

    @Bean
    @JobScope
    public Step mengeneinheitExportPrepareStep() {

        // The count lambda reads user and buckr from the job parameters at call time, so it needs
        // no injected parameters, and it casts them to User and Buchungskreis.
        return new StepBuilder("MengeneinheitExportPrepareStep", jobRepository)
                .tasklet(new ExportJobPrepareTasklet(kaiSSEPublisher, (jobParameters) ->
                        serviceProvider.getMengenEinheitService().getMengenEinheitCount((User) jobParameters.getParameter("user").getValue(),
                                (Buchungskreis) jobParameters.getParameter("buckr").getValue())
                ), kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step mengeneinheitExportStep(
                final ItemReader<MengenEinheit> mengeneinheitExportReader,
                final ItemWriter<MengenEinheit> mengeneinheitExportWriter) {

        // Chunk size 1 commits each MengenEinheit in its own transaction and reports every chunk
        // to kaiChunkListener.
        return new StepBuilder("MengeneinheitExportStep", jobRepository)
                .<MengenEinheit, MengenEinheit>chunk(1, kaiTransactionManager)
                .listener(kaiChunkListener)
                .reader(mengeneinheitExportReader)
                .writer(mengeneinheitExportWriter)
                .build();
    }

    @Bean
    @StepScope
    public ItemStreamReader<MengenEinheit> mengeneinheitExportReader(
                @Value("#{jobParameters['user']}") final User user,
                @Value("#{jobParameters['buckr']}") final Buchungskreis buckr) {

        // The supplier streams all MengenEinheiten for user and buckr, with false as the third
        // argument, and PojoReader gets buckr alongside user.
        return new PojoReader<>("MengeneinheitExportReader", serviceProvider, user, buckr, () -> serviceProvider.getMengenEinheitService().getAllMengeneinheiten(user, buckr, false).stream().iterator());
    }

    @Bean
    @StepScope
    public ItemStreamWriter<MengenEinheit> mengeneinheitExportWriter(
                @Value("#{jobExecutionContext['exportTempFileName']}") final String tempFileName) {
        // Writes MengenEinheit rows to the temp export file, passing Mengeneinheiten as the label.
        return new ExcelWriter<>("MengeneinheitExportWriter", "Mengeneinheiten", MengenEinheit.class, tempFileName);
    }
}
