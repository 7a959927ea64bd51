/*
 * Exports all Rubrik records of one user and Buchungskreis to an Excel file as a three-step Spring
 * Batch job. A prepare tasklet gets the record count from the Rubrik service. The chunk step then
 * reads every Rubrik through a PojoReader and writes it with an ExcelWriter, and a shared cleanup
 * step ends the job. The user and buckr job parameters feed both the count and the reader. The
 * writer finds its target file under exportTempFileName in the job execution context, which must
 * be set before the export step starts.
 */
package de.ixnovo.Kai.server.batch.rubriken;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Rubrik;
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
public class RubrikExportJobConfiguration extends JobConfiguration {
  private static final String JOB = "RubrikExport";

  @Bean
  public Job rubrikExportJob(Step rubrikExportPrepareStep,
                             Step rubrikExportStep,
                             Step cleanUpExportStep) {
    // The "*" pattern matches every exit status of the export step, so cleanup runs after it
    // whether the export completed or failed.
    return new JobBuilder(JOB, jobRepository)
            .listener(kaiJobListener)
            .start(rubrikExportPrepareStep)
            .next(rubrikExportStep)
            .on("*")
            .to(cleanUpExportStep)
            .end()
            .build();
  }

  @Bean
  @JobScope
  public Step rubrikExportPrepareStep() {
    return new StepBuilder("RubrikExportPrepareStep", jobRepository)
            .tasklet(new ExportJobPrepareTasklet(kaiSSEPublisher, jobParameters -> {
              // The user and buckr parameters are cast without checks and must hold these types.
              // The reader receives the same pair, so the reported count and the exported rows
              // come from the same filter.
              User user = (User) jobParameters.getParameter("user").getValue();
              Buchungskreis buckr = (Buchungskreis) jobParameters.getParameter("buckr").getValue();
              return serviceProvider.getRubrikService().getRubrikCount(user, buckr);
            }), kaiTransactionManager)
            .build();
  }

  @Bean
  @JobScope
  public Step rubrikExportStep(ItemReader<Rubrik> rubrikExportReader,
                               ItemWriter<Rubrik> rubrikExportWriter) {
    return new StepBuilder("RubrikExportStep", jobRepository)
            .<Rubrik, Rubrik>chunk(1, kaiTransactionManager)
            .listener(kaiChunkListener)
            .reader(rubrikExportReader)
            .writer(rubrikExportWriter)
            .build();
  }

  @Bean
  @StepScope
  public ItemStreamReader<Rubrik> rubrikExportReader(
          @Value("#{jobParameters['user']}") User user,
          @Value("#{jobParameters['buckr']}") Buchungskreis buckr) {
    // Step scope builds a new reader for each step execution, so the supplier sees the user and
    // buckr of the current run.
    return new PojoReader<>("RubrikExportReader", serviceProvider, user, buckr, () -> {
      return serviceProvider.getRubrikService().getAllRubriken(user, buckr, false).stream().iterator();
    });
  }

  @Bean
  @StepScope
  public ItemStreamWriter<Rubrik> rubrikExportWriter(
          @Value("#{jobExecutionContext['exportTempFileName']}") String tempFileName) {
    return new ExcelWriter<>("RubrikExportWriter", "Rubriken", Rubrik.class, tempFileName);
  }
}
