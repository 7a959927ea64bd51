/*
 * Builds the Spring Batch job that imports org units and areas from an uploaded Excel file. A
 * prepare tasklet counts the rows of the file named by the job parameter 'importTempFileName'. A
 * fault-tolerant chunked step then reads each row as a Bereich and stores it through
 * OrgeinheitWriter according to the 'mode' parameter. Rows that ImportSkipPolicy lets skip reach
 * the skip listener, which holds an error writer for a second Excel file named in the execution
 * context under 'errorTempFileName'. A cleanup step follows whatever the import step's exit
 * status.
 */
package de.ixnovo.Kai.server.batch.orgeinheiten;

import de.ixnovo.Kai.pojo.Bereich;
import de.ixnovo.Kai.pojo.Buchungskreis;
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
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class OrgeinheitImportJobConfiguration extends JobConfiguration {

  private static final String JOB = "OrgeinheitImport";

  @Bean
  public Job orgeinheitImportJob(Step orgeinheitImportPrepareStep,
                                Step orgeinheitImportStep,
                                Step cleanUpImportStep){
    return new JobBuilder(JOB, jobRepository)
            .listener(kaiJobListener)
            .start(orgeinheitImportPrepareStep)
            .next(orgeinheitImportStep)
            .on("*")
            .to(cleanUpImportStep)
            .end()
            .build();
  }

  @Bean
  @JobScope
  public Step orgeinheitImportPrepareStep() {
    // The prepare tasklet gets the label "ORGEINHEITEN" and a count of the records in the import
    // file, computed by the inherited getTotalRecordCount.
    return new StepBuilder("OrgeinheitImportPrepareStep", jobRepository)
            .tasklet(new ImportJobPrepareTasklet(
                    kaiSSEPublisher,
                    "ORGEINHEITEN",
                    jobParameters -> getTotalRecordCount(
                            jobParameters.getString("importTempFileName"))),
                    kaiTransactionManager)
            .build();
  }

  @Bean
  @JobScope
  public Step orgeinheitImportStep(ItemReader<Bereich> orgeinheitImportReader,
                                   ItemStreamWriter<Bereich> orgeinheitImportWriter,
                                   ErrorWriter<Bereich> orgeinheitImportErrorWriter) {
    // With chunk size 1 a failing row is rolled back alone, and the maximal skip limit leaves
    // every skip decision to ImportSkipPolicy. The error writer is not the step's writer, so it is
    // registered as a stream to have the step open, update and close it. Without that registration
    // its file would never be opened.
    return new StepBuilder("OrgeinheitImportStep", jobRepository)
            .<Bereich, Bereich>chunk(1, kaiTransactionManager)
            .reader(orgeinheitImportReader)
            .writer(orgeinheitImportWriter)
            .faultTolerant()
            .skipPolicy(new ImportSkipPolicy())
            .skipLimit(Integer.MAX_VALUE)
            .listener(kaiChunkListener)
            .listener(new ImportSkipListener(orgeinheitImportErrorWriter))
            .stream(orgeinheitImportErrorWriter)
            .build();
  }

  @Bean
  @StepScope
  public ItemStreamReader<Bereich> orgeinheitImportReader(
          @Value("#{jobParameters['importTempFileName']}") String importTempFileName
  ) {
    // Reads the rows of the uploaded temp file as Bereich items.
    return new ExcelReader<>(
            "OrgeinheitImportReader",
            null,
            Bereich.class,
            importTempFileName);
  }

  @Bean
  @StepScope
  public ItemStreamWriter<Bereich> orgeinheitImportWriter(
          @Value("#{jobParameters['user']}") User user,
          @Value("#{jobParameters['buckr']}") Buchungskreis buckr,
          @Value("#{jobParameters['mode']}") ImportMode mode
          ) {
    // Step scope builds the writer for each run with that run's user, Buchungskreis and import
    // mode.
    return new OrgeinheitWriter("OrgeinheitImportWriter", serviceProvider, user, buckr, mode);
  }

  @Bean
  @StepScope
  public ErrorWriter<Bereich> orgeinheitImportErrorWriter(
          @Value("#{jobExecutionContext['errorTempFileName']}") String errorTempFileName) {
    // Skipped rows go to a sheet named 'Orgeinheiten' in the error temp file.
    return new ExcelWriter<>("OrgeinheitImportError",
            "Orgeinheiten", Bereich.class, errorTempFileName);
  }

}
