/*
 * Builds the Spring Batch job that exports the org units and areas of one Buchungskreis to an
 * Excel file. A prepare tasklet runs first and receives a function that counts the records. A
 * chunked step then reads every record as a Bereich and hands it to the Excel writer, and a
 * cleanup step follows. The count and the reader both use the job parameters 'user' and 'buckr'.
 * The writer takes its file name from the job execution context key 'exportTempFileName', which
 * must be present when the export step starts.
 */
package de.ixnovo.Kai.server.batch.orgeinheiten;

import de.ixnovo.Kai.pojo.Bereich;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.ExcelWriter;
import de.ixnovo.Kai.server.batch.ExportJobPrepareTasklet;
import de.ixnovo.Kai.server.batch.JobConfiguration;
import de.ixnovo.Kai.server.batch.PojoReader;
import de.ixnovo.Kai.shared.comparator.BereichComparator;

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
public class OrgeinheitExportJobConfiguration extends JobConfiguration {

  private static final String JOB = "OrgeinheitExport";

  @Bean
  public Job orgeinheitExportJob(Step orgeinheitExportPrepareStep,
                                Step orgeinheitExportStep,
                                Step cleanUpExportStep) {
    // The on("*") transition belongs to the export step, so cleanup runs after it whatever its
    // exit status, a failure included.
    return new JobBuilder(JOB, jobRepository)
            .listener(kaiJobListener)
            .start(orgeinheitExportPrepareStep)
            .next(orgeinheitExportStep)
            .on("*")
            .to(cleanUpExportStep)
            .end()
            .build();
  }

  @Bean
  @JobScope
  public Step orgeinheitExportPrepareStep() {
    // The parameter values are cast directly, so 'user' and 'buckr' must exist and hold a User and
    // a Buchungskreis, or the count throws.
    return new StepBuilder("OrgeinheitExportPrepareStep", jobRepository)
            .tasklet(new ExportJobPrepareTasklet(kaiSSEPublisher, jobParameters ->
                    serviceProvider.getOrgEinheitService().getOrgeinheitBereichCount(
                            (User)jobParameters.getParameter("user").getValue(),
                            (Buchungskreis)jobParameters.getParameter("buckr").getValue())),
                    kaiTransactionManager)
            .build();
  }

  @Bean
  @JobScope
  public Step orgeinheitExportStep(ItemReader<Bereich> orgeinheitReader,
                                   ItemWriter<Bereich> orgeinheitWriter) {
    // A chunk size of 1 commits every item in its own transaction.
    return new StepBuilder("OrgeinheitExportStep", jobRepository)
            .<Bereich, Bereich>chunk(1, kaiTransactionManager)
            .listener(kaiChunkListener)
            .reader(orgeinheitReader)
            .writer(orgeinheitWriter)
            .build();
  }

  @Bean
  @StepScope
  public ItemStreamReader<Bereich> orgeinheitReader(
          @Value("#{jobParameters['user']}") User user,
          @Value("#{jobParameters['buckr']}") Buchungskreis buckr
  ) {

    // Step scope lets the SpEL expressions bind this run's parameters, and the queries run only
    // when the reader invokes the lambda. Org units are wrapped as Bereich objects so both kinds
    // share one item type. sorted() buffers the whole combined stream and orders it by
    // BereichComparator, not by query order.
    return new PojoReader<Bereich>("OrgeinheitExportReader", serviceProvider, user, buckr, () -> {
      Stream<Bereich> streamS1 = serviceProvider
              .getOrgEinheitService()
              .getAllOrgeinheiten(user, buckr, false)
              .stream().map(oe -> new Bereich(oe));
      Stream<Bereich> streamS2 = serviceProvider
              .getOrgEinheitService()
              .getAllBereiche(user, buckr, false)
              .stream();
      return Stream.concat(streamS1, streamS2)
              .sorted(BereichComparator.getInstance()).iterator();
    });

  }

  @Bean
  @StepScope
  public ItemStreamWriter<Bereich> orgeinheitWriter(
          @Value("#{jobExecutionContext['exportTempFileName']}") String tempFileName
  ) {
    // Writes the items to a sheet named 'OrgEinheiten' in the file named by the execution context.
    return new ExcelWriter<>("OrgeinheitExportWriter",
            "OrgEinheiten", Bereich.class, tempFileName);
  }

}
