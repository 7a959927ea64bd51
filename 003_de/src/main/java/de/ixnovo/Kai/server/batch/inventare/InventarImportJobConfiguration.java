/*
 * Defines the Spring Batch job that imports inventories from an uploaded Excel file. A prepare
 * step counts the records in the file. The import step reads each row into an Inventar and hands
 * it to a writer configured with the import mode. A clean-up step runs afterwards, whatever the
 * import step's exit status. Failing rows are handled by ImportSkipPolicy, and ImportSkipListener
 * passes skipped rows to an error writer that writes them in the same Excel layout to a separate
 * error file.
 */
package de.ixnovo.Kai.server.batch.inventare;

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
public class InventarImportJobConfiguration  extends JobConfiguration {

	private static final String JOB = "InventarImport";

	@Bean
	public Job inventarImportJob(Step inventarImportPrepareStep, Step inventarImportStep, Step cleanUpImportStep) {
		return new JobBuilder(JOB, jobRepository)
				.listener(kaiJobListener)
				.start(inventarImportPrepareStep)
				.next(inventarImportStep).on("*")
				.to(cleanUpImportStep)
				.end()
				.build();
	}

	@Bean
	@JobScope
	public Step inventarImportPrepareStep() {
		return new StepBuilder(JOB + "PrepareStep", jobRepository)
				.tasklet(new ImportJobPrepareTasklet(kaiSSEPublisher, "INVENTAR",
						jobParameters -> getTotalRecordCount(jobParameters.getString("importTempFileName"))),
						kaiTransactionManager)
				.build();
	}

	@Bean
	@JobScope
	public Step inventarImportStep(
			ItemReader<Inventar> inventarImportReader,
			ItemStreamWriter<Inventar> inventarImportWriter,
			ErrorWriter<Inventar> inventarErrorWriter) {
		// With chunk size 1 each row is its own chunk, so a failing row does not pull other rows
		// into its rollback. The error writer is registered as a stream because it is only reached
		// through the skip listener, and this registration makes the step open and close it.
		return new StepBuilder(JOB + "Step", jobRepository)
				.<Inventar, Inventar>chunk(1, kaiTransactionManager)
				.reader(inventarImportReader)
				.writer(inventarImportWriter)
				.faultTolerant()
				.skipPolicy(new ImportSkipPolicy())
				.skipLimit(Integer.MAX_VALUE)
				.listener(kaiChunkListener)
				.listener(new ImportSkipListener(inventarErrorWriter))
				.stream(inventarErrorWriter)
				.build();
	}

	@Bean
	@StepScope
	public ItemStreamReader<Inventar> inventarImportReader(
			@Value("#{jobParameters['user']}") User user,
			@Value("#{jobParameters['buckr']}") Buchungskreis buckr,
			@Value("#{jobParameters['importTempFileName']}") String importTempFileName) {
		// The reader is step-scoped and bound to this run's user, buckr and uploaded file.
		return new InventarExcelReader(JOB + "Reader", serviceProvider, user, buckr, importTempFileName);
	}

	@Bean
	@StepScope
	public ItemStreamWriter<Inventar> inventarImportWriter(
			@Value("#{jobParameters['user']}") User user,
			@Value("#{jobParameters['buckr']}") Buchungskreis buckr,
			@Value("#{jobParameters['mode']}")ImportMode mode) throws ServiceException {
		// mode is passed unchanged to InventarPojoWriter.
		return new InventarPojoWriter(JOB + "Writer", serviceProvider, user, buckr, mode);
	}

	@Bean
	@StepScope
	public ErrorWriter<Inventar> inventarErrorWriter(
			@Value("#{jobParameters['user']}") User user,
			@Value("#{jobParameters['buckr']}") Buchungskreis buckr,
			@Value("#{jobExecutionContext['errorTempFileName']}") String errorTempFileName) throws ServiceException {
		// The error file reuses InventarExcelWriter, with free-field columns only for rubriks
		// whose isBewegung() is false. If no rubrik qualifies, the array is empty and no
		// free-field column is written, unlike null, which would mean all rubriks. The file name
		// comes from the job execution context.
		return new InventarExcelWriter(JOB + "Error", "Inventare",
				serviceProvider, user, buckr,
				serviceProvider.getRubrikService().getAllRubriken(user, buckr, true)
						.stream()
						.filter(r -> !r.isBewegung())
						.map(r -> r.getRubrik()).toList().toArray(new String[0]),
				errorTempFileName);
	}
}
