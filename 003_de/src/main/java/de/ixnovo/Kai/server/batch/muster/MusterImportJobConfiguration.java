/*
 * Defines the template import as a three-step Spring Batch job. A prepare step counts the records
 * in the uploaded file. The import step reads template rows from that Excel file and saves them
 * through the template writer according to the import mode, and a clean-up step follows whatever
 * the import step's outcome. Rows that fail go to the skip policy, and an error Excel file named
 * in the job execution context is kept alongside the step.
 */
package de.ixnovo.Kai.server.batch.muster;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.ErrorWriter;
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
public class MusterImportJobConfiguration extends JobConfiguration {
	private static final String JOB = "MusterImport";

	@Bean
	public Job musterImportJob(Step musterImportPrepareStep, Step musterImportStep, Step cleanUpImportStep) {
		return new JobBuilder(JOB, jobRepository)
				.listener(kaiJobListener)
				.start(musterImportPrepareStep)
				.next(musterImportStep).on("*").to(cleanUpImportStep)
				.end()
				.build();
	}

	@Bean
	@JobScope
	public Step musterImportPrepareStep() {
		return new StepBuilder(JOB + "PrepareStep", jobRepository)
				.tasklet(new ImportJobPrepareTasklet(kaiSSEPublisher, "MUSTER", jobParameters ->
								getTotalRecordCount(jobParameters.getString("importTempFileName"))),
						kaiTransactionManager)
				.build();
	}

	@Bean
	@JobScope
	public Step musterImportStep(ItemReader<Inventar> musterImportReader,
								 ItemStreamWriter<Inventar> musterImportWriter,
								 ErrorWriter<Inventar> musterErrorWriter) {
		return new StepBuilder(JOB + "Step", jobRepository)
				.<Inventar, Inventar>chunk(1, kaiTransactionManager)
				.reader(musterImportReader)
				.writer(musterImportWriter)
				.faultTolerant()
				.skipPolicy(new ImportSkipPolicy())
				.skipLimit(Integer.MAX_VALUE)
				.listener(kaiChunkListener)
				.listener(new ImportSkipListener(musterErrorWriter))
				.stream(musterErrorWriter)
				.build();
	}

	@Bean
	@StepScope
	public ItemStreamReader<Inventar> musterImportReader(
			@Value("#{jobParameters['user']}") User user
			, @Value("#{jobParameters['buckr']}") Buchungskreis buckr
			, @Value("#{jobParameters['importTempFileName']}") String importTempFileName
	) {
		return new MusterExcelReader(JOB + "Reader", serviceProvider, user, buckr, importTempFileName);
	}

	@Bean
	@StepScope
	public ItemStreamWriter<Inventar> musterImportWriter(
			@Value("#{jobParameters['user']}") User user
			, @Value("#{jobParameters['buckr']}") Buchungskreis buckr
			, @Value("#{jobParameters['mode']}") ImportMode mode
	) throws ServiceException {
		return new MusterPojoWriter(JOB + "Writer", serviceProvider, user, buckr,
				mode);
	}

	@Bean
	@StepScope
	public ErrorWriter<Inventar> musterErrorWriter(
			@Value("#{jobParameters['user']}") User user
			, @Value("#{jobParameters['buckr']}") Buchungskreis buckr
			, @Value("#{jobExecutionContext['errorTempFileName']}") String errorTempFileName
	) throws ServiceException {
		// The error file reuses the template Excel writer on an "Inventare" sheet with every
		// rubric of the booking circle except the movement rubrics (isBewegung), so rejected rows
		// keep the template column layout.
		return new MusterExcelWriter(JOB + "Error", "Inventare", serviceProvider, user,
				buckr, serviceProvider.getRubrikService().getAllRubriken(user, buckr, true)
				.stream().filter(r -> !r.isBewegung()).map(r -> r.getRubrik()).toList().toArray(new String[]{}),
				errorTempFileName);
	}

}
