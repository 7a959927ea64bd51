/*
 * Imports Rubrik records from an uploaded Excel file in a three-step Spring Batch job. The prepare
 * tasklet counts the rows in the file named by the importTempFileName parameter. The import step
 * reads each row with an ExcelReader and hands it to a RubrikWriter, which inserts, updates or
 * deletes according to the mode parameter, and a shared cleanup step follows. Rows that fail are
 * skipped as the ImportSkipPolicy decides. The ImportSkipListener passes them to an error writer,
 * which writes them to the file named errorTempFileName in the job execution context.
 */
package de.ixnovo.Kai.server.batch.rubriken;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Rubrik;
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
public class RubrikImportJobConfiguration extends JobConfiguration {
  private static final String JOB = "RubrikImport";

  @Bean
  public Job rubrikImportJob(Step rubrikImportPrepareStep,
                             Step rubrikImportStep,
                             Step cleanUpImportStep) {
    return new JobBuilder(JOB, jobRepository)
            .listener(kaiJobListener)
            .start(rubrikImportPrepareStep)
            .next(rubrikImportStep)
            .on("*")
            .to(cleanUpImportStep)
            .end()
            .build();
  }

  @Bean
  @JobScope
  public Step rubrikImportPrepareStep() {
    return new StepBuilder("RubrikImportPrepareStep", jobRepository)
            .listener(kaiJobListener)
            .tasklet(new ImportJobPrepareTasklet(kaiSSEPublisher, "RUBRIKEN", jobParameters -> {
              String tempFileName = jobParameters.getString("importTempFileName");
              // The total is taken from the same temp file that the import step's reader later
              // opens.
              return getTotalRecordCount(tempFileName);
            }), kaiTransactionManager)
            .build();
  }

  @Bean
  @JobScope
  public Step rubrikImportStep(ItemReader<Rubrik> rubrikImportReader,
                               ItemWriter<Rubrik> rubrikImportWriter,
                               ErrorWriter<Rubrik> rubrikImportErrorWriter) {
    return new StepBuilder("RubrikImportStep", jobRepository)
            .<Rubrik,Rubrik>chunk(1, kaiTransactionManager)
            .reader(rubrikImportReader)
            .writer(rubrikImportWriter)
            .faultTolerant()
            .skipPolicy(new ImportSkipPolicy())
            .skipLimit(Integer.MAX_VALUE)
            .listener(kaiChunkListener)
            .listener(new ImportSkipListener(rubrikImportErrorWriter))
            .stream(rubrikImportErrorWriter)
            .build();
  }

  @Bean
  @StepScope
  public ItemStreamReader<Rubrik> rubrikImportReader(
          @Value("#{jobParameters['importTempFileName']}") String tempFileName) {
    return new ExcelReader<>("RubrikImportReader", null, Rubrik.class, tempFileName);
  }

  @Bean
  @StepScope
  public ItemStreamWriter<Rubrik> rubrikImportWriter(
          @Value("#{jobParameters['user']}") User user,
          @Value("#{jobParameters['buckr']}") Buchungskreis buckr,
          @Value("#{jobParameters['mode']}") ImportMode mode) {
    // User, buckr and mode come from the job parameters of each step execution; the mode decides
    // what RubrikWriter does with every row.
    return new RubrikWriter("RubrikImportWriter", serviceProvider, user, buckr, mode);
  }

  @Bean
  @StepScope
  public ErrorWriter<Rubrik> rubrikImportErrorWriter(
          @Value("#{jobExecutionContext['errorTempFileName']}") String errorTempFileName) {
    return new ExcelWriter<>("RubrikImportError", "Rubriken", Rubrik.class, errorTempFileName);
  }
}
