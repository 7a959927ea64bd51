/*
 * Produces a PDF listing of Rubrik records as a Spring Batch job. A prepare tasklet without a
 * count function runs first. RubrikPrintJobProcessTasklet then renders the whole PDF in one
 * tasklet call, and the shared export cleanup step ends the job.
 */
package de.ixnovo.Kai.server.batch.rubriken;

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
public class RubrikPrintJobConfiguration extends JobConfiguration {
  private static final String JOB = "RubrikPrint";

  @Bean
  public Job rubrikPrintJob(Step rubrikPrintPrepareStep,
                            Step rubrikPrintStep,
                            Step cleanUpExportStep) {
    return new JobBuilder(JOB, jobRepository)
            .listener(kaiJobListener)
            .start(rubrikPrintPrepareStep)
            .next(rubrikPrintStep)
            .on("*")
            .to(cleanUpExportStep)
            .end()
            .build();
  }

  @Bean
  @JobScope
  public Step rubrikPrintPrepareStep() {
    return new StepBuilder("RubrikPrintPrepareStep", jobRepository)
            .tasklet(new ExportJobPrepareTasklet(kaiSSEPublisher, null), kaiTransactionManager)
            .build();
  }

  @Bean
  @JobScope
  public Step rubrikPrintStep() {
    return new StepBuilder("RubrikPrintStep", jobRepository)
            .tasklet(new RubrikPrintJobProcessTasklet(serviceProvider, kaiSSEPublisher), kaiTransactionManager)
            .build();
  }
}
