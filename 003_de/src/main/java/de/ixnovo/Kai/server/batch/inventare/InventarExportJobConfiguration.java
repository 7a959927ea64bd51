/*
 * Defines the Spring Batch job that exports inventories to Excel. A prepare step counts the
 * matching records, and the export step pages them out of the inventory service and writes them to
 * a temporary workbook. A clean-up step then follows whatever exit status the export step ends
 * with. Reader and writer are step-scoped, so they are built for each step execution with that
 * run's job parameters.
 */
package de.ixnovo.Kai.server.batch.inventare;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.ExportJobPrepareTasklet;
import de.ixnovo.Kai.server.batch.JobConfiguration;

import java.util.List;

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
public class InventarExportJobConfiguration extends JobConfiguration {

	private static final String JOB = "InventarExport";

	@Bean
	public Job inventarExportJob(Step inventarExportPrepareStep, Step inventarExportStep, Step cleanUpExportStep) {
		// on("*") matches every exit status of the export step, so the clean-up step also runs
		// after a failed export.
		return new JobBuilder(JOB, jobRepository)
				.listener(kaiJobListener)
				.start(inventarExportPrepareStep)
				.next(inventarExportStep).on("*")
				.to(cleanUpExportStep).end()
				.build();
	}

	@Bean
	@JobScope
	public Step inventarExportPrepareStep() {
		// The count is computed from the same user, buckr and suchkriterium job parameters that
		// the reader uses.
		return new StepBuilder(JOB + "PrepareStep", jobRepository)
				.tasklet(new ExportJobPrepareTasklet(kaiSSEPublisher,
						jobParameters -> serviceProvider.getInventarService().getInventarCount(
								(User) jobParameters.getParameter("user").getValue(),
								(Buchungskreis) jobParameters.getParameter("buckr").getValue(),
								(Suchkriterium) jobParameters.getParameter("suchkriterium").getValue())),
						kaiTransactionManager)
				.build();
	}

	@Bean
	@JobScope
	public Step inventarExportStep(
			ItemReader<Inventar> inventarReader,
			ItemWriter<Inventar> inventarWriter) {
		// With chunk size 1, each inventory is committed on its own.
		return new StepBuilder(JOB + "Step", jobRepository)
				.<Inventar, Inventar>chunk(1, kaiTransactionManager)
				.listener(kaiChunkListener)
				.reader(inventarReader)
				.writer(inventarWriter)
				.build();
	}

	@Bean
	@StepScope
	public ItemStreamReader<Inventar> inventarReader(
			@Value("#{jobParameters['user']}") User user,
			@Value("#{jobParameters['buckr']}") Buchungskreis buckr,
			@Value("#{jobParameters['suchkriterium']}") Suchkriterium suchkriterium,
			@Value("#{jobParameters['order']}")List<String> order) {
		// order is passed straight to the reader, which fetches the search results in pages of
		// 100.
		return new InventarPojoReader(JOB + "Reader", serviceProvider, user, buckr, suchkriterium, order);
	}

	@Bean
	@StepScope
	public ItemStreamWriter<Inventar> inventarWriter(
			@Value("#{jobParameters['user']}") User user,
			@Value("#{jobParameters['buckr']}") Buchungskreis buckr,
			@Value("#{jobParameters['rubriken']}") String[] rubriken,
			@Value("#{jobExecutionContext['exportTempFileName']}") String tempFileName) {
		// The temp file name comes from the job execution context, not the job parameters, so it
		// must be stored there before this step starts. The rubriken parameter limits the
		// free-field columns, and null exports all of them.
		return new InventarExcelWriter(JOB + "Writer", "Inventare", serviceProvider, user, buckr, rubriken, tempFileName);
	}
}
