/*
 * Builds the Spring Batch job that prints the org units as a PDF. A prepare tasklet runs first,
 * then a single tasklet renders the document. The export cleanup step follows the print step
 * whatever its exit status.
 */
package de.ixnovo.Kai.server.batch.orgeinheiten;

import de.ixnovo.Kai.server.batch.ExportJobPrepareTasklet;
import de.ixnovo.Kai.server.batch.JobConfiguration;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobScope;
import org.springframework.batch.core.job.builder.JobBuilder;
import org.springframework.batch.core.step.builder.StepBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class OrgeinheitPrintJobConfiguration extends JobConfiguration {

  private static final String JOB = "OrgeinheitPrint";

  @Bean
  public Job orgeinheitPrintJob(Step orgeinheitPrintPrepareStep,
                               Step orgeinheitPrintStep,
                               Step cleanUpExportStep) {
    return new JobBuilder(JOB, jobRepository)
            .listener(kaiJobListener)
            .start(orgeinheitPrintPrepareStep)
            .next(orgeinheitPrintStep)
            .on("*")
            .to(cleanUpExportStep)
            .end()
            .build();
  }

  @Bean
  @JobScope
  public Step orgeinheitPrintPrepareStep() {
    // Unlike the export job, the prepare tasklet gets null instead of a record-count function.
    return new StepBuilder("OrgeinheitPrintPrepareStep", jobRepository)
            .tasklet(new ExportJobPrepareTasklet(kaiSSEPublisher,
                    null),
                    kaiTransactionManager)
            .build();
  }

  @Bean
  @JobScope
  public Step orgeinheitPrintStep() {
    // The whole print runs in one tasklet call, and OrgeinheitPrintJobProcessTasklet handles
    // progress and cancellation itself.
    return new StepBuilder("OrgeinheitPrintStep", jobRepository)
            .tasklet(new OrgeinheitPrintJobProcessTasklet(serviceProvider, kaiSSEPublisher), kaiTransactionManager)
            .build();
  }

}
