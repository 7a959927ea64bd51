/*
 * Defines the template export as a three-step Spring Batch job. A prepare step counts the
 * inventory records that match the job's search criterion. The export step reads the matching
 * records through the inventory-based reader and writes them to the "Muster" sheet of a temporary
 * Excel file, and a clean-up step follows. User, booking circle, search criterion, sort order and
 * rubric list come from the job parameters, and the file name comes from the job execution
 * context.
 */
package de.ixnovo.Kai.server.batch.muster;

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
public class MusterExportJobConfiguration extends JobConfiguration {
	private static final String JOB = "MusterExport";

	@Bean
	public Job musterExportJob(Step musterExportPrepareStep, Step musterExportStep, Step cleanUpExportStep) {
		// on("*") sends every exit status of the export step, failed ones included, on to the
		// clean-up step, so clean-up also runs after a failed export.
		return new JobBuilder(JOB, jobRepository)
				.listener(kaiJobListener)
				.start(musterExportPrepareStep)
				.next(musterExportStep).on("*").to(cleanUpExportStep)
				.end()
				.build();
	}

	@Bean
	@JobScope
	public Step musterExportPrepareStep() {
		// The count uses the same user, booking circle and search criterion parameters that the
		// reader receives.
		return new StepBuilder(JOB + "PrepareStep", jobRepository)
				.tasklet(new ExportJobPrepareTasklet(kaiSSEPublisher, jobParameters -> serviceProvider.getInventarService().getInventarCount(
						(User) jobParameters.getParameter("user").getValue(),
						(Buchungskreis) jobParameters.getParameter("buckr").getValue(),
						(Suchkriterium) jobParameters.getParameter("suchkriterium").getValue()
				)), kaiTransactionManager).build();
	}

	@Bean
	@JobScope
	public Step musterExportStep(ItemReader<Inventar> musterReader, ItemWriter<Inventar> musterWriter) {
		return new StepBuilder(JOB + "Step", jobRepository)
				.<Inventar, Inventar>chunk(1, kaiTransactionManager)
				.listener(kaiChunkListener)
				.reader(musterReader)
				.writer(musterWriter)
				.build();
	}

	@Bean
	@StepScope
	public ItemStreamReader<Inventar> musterReader(
			@Value("#{jobParameters['user']}") User user
			, @Value("#{jobParameters['buckr']}") Buchungskreis buckr
			, @Value("#{jobParameters['suchkriterium']}") Suchkriterium suchkriterium
			, @Value("#{jobParameters['order']}") List<String> order
	) {
		return new MusterPojoReader(JOB + "Reader", serviceProvider, user, buckr,
				suchkriterium, order);
	}

	@Bean
	@StepScope
	public ItemStreamWriter<Inventar> musterWriter(
			@Value("#{jobParameters['user']}") User user
			, @Value("#{jobParameters['buckr']}") Buchungskreis buckr
			, @Value("#{jobParameters['rubriken']}") String[] rubriken
			, @Value("#{jobExecutionContext['exportTempFileName']}") String tempFileName
	) {
		return new MusterExcelWriter(JOB + "Writer", "Muster", serviceProvider,
				user, buckr, rubriken, tempFileName);
	}

}
