/*
 * Wires the InventarReorg job from three steps. A prepare tasklet counts the matching inventories
 * and creates the error temp file, a chunk step reads those inventories and writes them back in
 * REORG mode, and a cleanup tasklet saves the job record. The steps share state through the job
 * execution context, so the step-scoped error writer can only resolve errorTempFileName after the
 * prepare step has stored it. The job repository, listeners, transaction manager and service
 * provider are inherited from JobConfiguration.
 */
package de.ixnovo.Kai.server.batch.inventare;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.Rubrik;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.ErrorWriter;
import de.ixnovo.Kai.server.batch.ImportSkipListener;
import de.ixnovo.Kai.server.batch.ImportSkipPolicy;
import de.ixnovo.Kai.server.batch.JobConfiguration;
import de.ixnovo.Kai.shared.enumeration.ImportMode;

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

/**
 * Der Job "InventarReorg" untergliedert sich in
 * <dl>
 *     <dt>InventarReorgPrepareStep</dt><dd>Vorbereitung des Batch-Jobs im JobExecutionContext</dd>
 *     <dt>InventarReorgStep</dt><dd>Die Inventare werden gelesen und im Modus REORG wieder geschrieben,
 *     fehlerhafte Sätze landen in der Fehlerdatei.</dd>
 *     <dt>InventarReorgCleanUpStep</dt><dd>Speichert den Batch-Job samt Fehlerdatei und räumt auf.</dd>
 * </dl>
 */
@Configuration
public class InventarReorgJobConfiguration extends JobConfiguration {

	private static final String JOB = "InventarReorg";

	@Bean
	public Job inventarReorgJob(
			Step inventarReorgPrepareStep,
			Step inventarReorgStep,
			Step inventarReorgCleanUpStep) {
		// on("*") matches every exit status of the reorg step, so the cleanup step runs even when
		// reorganisation ends FAILED and the batch job record is still saved.
		return new JobBuilder(JOB, jobRepository)
				.listener(kaiJobListener)
				.start(inventarReorgPrepareStep)
				.next(inventarReorgStep).on("*").to(inventarReorgCleanUpStep)
				.end()
				.build();
	}

	@Bean
	@JobScope
	public Step inventarReorgPrepareStep() {
		return new StepBuilder("InventarReorgPrepareStep", jobRepository)
				.tasklet(new InventarReorgJobPrepareTasklet(
						serviceProvider,
						kaiSSEPublisher,
						jobParameters -> serviceProvider.getInventarService().getInventarCount(
								(User) jobParameters.getParameter("user").getValue(),
								(Buchungskreis) jobParameters.getParameter("buckr").getValue(),
								(Suchkriterium) jobParameters.getParameter("suchkriterium").getValue()
				)), kaiTransactionManager)
				.build();
	}

	@Bean
	@JobScope
	public Step inventarReorgStep(
			ItemReader<Inventar> inventarReorgReader,
			ItemWriter<Inventar> inventarReorgWriter,
			ErrorWriter<Inventar> inventarReorgErrorWriter) {
		// A chunk size of 1 commits each inventory in its own transaction, so a failing item can
		// be skipped alone without undoing the others. A skipLimit of Integer.MAX_VALUE leaves the
		// skip decision entirely to ImportSkipPolicy.
		return new StepBuilder("InventarReorgStep", jobRepository)
				.<Inventar, Inventar>chunk(1, kaiTransactionManager)
				.reader(inventarReorgReader)
				.writer(inventarReorgWriter)
				.faultTolerant()
				.skipPolicy(new ImportSkipPolicy())
				.skipLimit(Integer.MAX_VALUE)
				.listener(kaiChunkListener)
				.listener(new ImportSkipListener(inventarReorgErrorWriter))
				.stream(inventarReorgErrorWriter)
				.build();
	}

	@Bean
	@JobScope
	public Step inventarReorgCleanUpStep() {
		return new StepBuilder("InventarReorgCleanUpStep", jobRepository)
				.tasklet(new InventarReorgJobCleanupTasklet(serviceProvider), kaiTransactionManager)
				.build();
	}

	@Bean
	@StepScope
	public ItemStreamReader<Inventar> inventarReorgReader(@Value("#{jobParameters['user']}") User user,
																												@Value("#{jobParameters['buckr']}") Buchungskreis buckr,
																												@Value("#{jobParameters['suchkriterium']}") Suchkriterium suchkriterium,
																												@Value("#{jobParameters['order']}") List<String> order) {
		return new InventarPojoReader("InventarReorgReader", serviceProvider, user, buckr, suchkriterium, order);
	}

	@Bean
	@StepScope
	public ItemStreamWriter<Inventar> inventarReorgWriter(@Value("#{jobParameters['user']}") User user,
																												@Value("#{jobParameters['buckr']}") Buchungskreis buckr)
			throws ServiceException {
		return new InventarPojoWriter("InventarReorgWriter", serviceProvider, user, buckr, ImportMode.REORG);
	}

	@Bean
	@StepScope
	public ErrorWriter<Inventar> inventarReorgErrorWriter(@Value("#{jobParameters['user']}") User user,
																												@Value("#{jobParameters['buckr']}") Buchungskreis buckr,
																												@Value("#{jobExecutionContext['errorTempFileName']}") String errorTempFileName)
			throws ServiceException {
		// The names from getAllRubriken(user, buckr, true) are passed as a String array, and
		// errorTempFileName is the path that the prepare tasklet created.
		return new InventarExcelWriter("InventarReorgError", "Inventare", serviceProvider, user, buckr,
				serviceProvider.getRubrikService().getAllRubriken(user, buckr, true)
				.stream()
				.map(Rubrik::getRubrik)
				.toList()
				.toArray(new String[0]),
				errorTempFileName
		);
	}

}
