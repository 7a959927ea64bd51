/*
 * Defines a Spring Batch job that renders a result list as a PDF. A prepare step runs
 * ExportJobPrepareTasklet with no count function, then the print step writes the PDF, and
 * cleanUpExportStep comes last. The print step reads its target file from "exportTempFileName" in
 * the job execution context.
 */
package de.ixnovo.Kai.server.batch.inventuren;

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
public class ErgebnislistePrintJobConfiguration extends JobConfiguration {

	private static final String JOB = "ErgebnislistePrint";

	@Bean
	public Job ergebnislistePrintJob(Step ergebnislistePrintPrepareStep, Step ergebnislistePrintStep, Step cleanUpExportStep) {
		return new JobBuilder(JOB, this.jobRepository)
				.listener(kaiJobListener)
				.start(ergebnislistePrintPrepareStep)
				.next(ergebnislistePrintStep).on("*").to(cleanUpExportStep)
				.end()
				.build();
	}

	@Bean
	@JobScope
	public Step ergebnislistePrintPrepareStep() {
		return new StepBuilder("ErgebnislistePrintPrepareStep", jobRepository)
				.tasklet(new ExportJobPrepareTasklet(kaiSSEPublisher, null), kaiTransactionManager).build();
	}

	@Bean
	@JobScope
	public Step ergebnislistePrintStep() {
		return new StepBuilder("ErgebnislistePrintStep", jobRepository)
				.tasklet(new ErgebnislistePrintJobProcessTasklet(this.serviceProvider, this.kaiSSEPublisher,
						this.objectMapper), this.kaiTransactionManager)
				.build();
	}

}
