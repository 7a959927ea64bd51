/*
 * Wires the Spring Batch job "MusterReorg" from three steps. A prepare tasklet counts records and
 * creates the error temp file. A chunk step reads Inventar records and writes them back in REORG
 * mode. A cleanup tasklet saves the job and removes the temp file. The step-scoped reader and
 * writers take user, buckr and search criteria from the job parameters. The error writer takes the
 * temp file name from the job execution context, so it can only be built after the prepare step
 * has stored it.
 */
package de.ixnovo.Kai.server.batch.muster;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Inventar;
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
 * Reorganisation der Muster
 */
@Configuration
public class MusterReorgJobConfiguration extends JobConfiguration {

    /**
     * Job name under which executions are recorded in the job repository.
     */
    private static final String JOB = "MusterReorg";

    /**
     * Job definieren
     */
    @Bean
    public Job musterReorgJob(Step musterReorgPrepareStep, Step musterReorgStep, Step musterReorgCleanUpStep) {
        // The transition on "*" after the reorganisation step routes every exit status, including
        // FAILED, to the cleanup step, so the job record is saved and the temp file removed even
        // after failures.
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(musterReorgPrepareStep)
                .next(musterReorgStep)
                .on("*")
                .to(musterReorgCleanUpStep)
                .end()
                .build();
    }

    /**
     * Schritt für Datensätze ermitteln und Temp-Datei anlegen
     */
    @Bean
    @JobScope
    public Step musterReorgPrepareStep() {
        // The lambda is passed into the prepare tasklet and applied there to the run's job
        // parameters, giving the total record count for the same user, buckr and search criteria
        // the reader uses.
        return new StepBuilder("MusterReorgPrepareStep", jobRepository)
                .tasklet(new MusterReorgJobPrepareTasklet(serviceProvider, kaiSSEPublisher, jobParameters ->
                        serviceProvider.getInventarService().getInventarCount(
                                (User) jobParameters.getParameter("user").getValue(),
                                (Buchungskreis) jobParameters.getParameter("buckr").getValue(),
                                (Suchkriterium) jobParameters.getParameter("suchkriterium").getValue())),
                        kaiTransactionManager)
                .build();
    }

    /**
     * Schritt für Reorganisation der Inventare
     */
    @Bean
    @JobScope
    public Step musterReorgStep(ItemReader<Inventar> musterReorgReader,
                                ItemWriter<Inventar> musterReorgWriter, ErrorWriter<Inventar> musterReorgErrorWriter) {
        // A chunk size of 1 commits each Inventar in its own transaction, so a failing record is
        // rolled back and skipped on its own. The skip limit of Integer.MAX_VALUE leaves every
        // skip decision to ImportSkipPolicy. ImportSkipListener passes skipped items to the error
        // writer, and registering that writer as a stream opens and closes it with the step.
        return new StepBuilder("MusterReorgStep", jobRepository)
                .<Inventar, Inventar>chunk(1, kaiTransactionManager)
                .reader(musterReorgReader)
                .writer(musterReorgWriter)
                .faultTolerant()
                .skipPolicy(new ImportSkipPolicy())
                .skipLimit(Integer.MAX_VALUE)
                .listener(kaiChunkListener)
                .listener(new ImportSkipListener(musterReorgErrorWriter))
                .stream(musterReorgErrorWriter)
                .build();
    }

    /**
     * Schritt für Job speichern und Temp-Datei löschen.
     */
    @Bean
    @JobScope
    public Step musterReorgCleanUpStep() {
        // Reached from the reorganisation step whatever its outcome, as set in the job definition.
        return new StepBuilder("MusterReorgCleanUpStep", jobRepository)
                .tasklet(new MusterReorgJobCleanupTasklet(serviceProvider), kaiTransactionManager)
                .build();
    }

    /**
     * Reader
     */
    @Bean
    @StepScope
    public ItemStreamReader<Inventar> musterReorgReader(@Value("#{jobParameters['user']}") User user,
                                                        @Value("#{jobParameters['buckr']}") Buchungskreis buckr,
                                                        @Value("#{jobParameters['suchkriterium']}") Suchkriterium suchkriterium,
                                                        @Value("#{jobParameters['order']}") List<String> order) {
        // The sort order comes from the job parameters as a list of strings, next to the same
        // filter values the count uses.
        return new MusterPojoReader("MusterReorgReader", serviceProvider,
                user, buckr, suchkriterium, order);
    }

    /**
     * Daten schreiben
     */
    @Bean
    @StepScope
    public ItemStreamWriter<Inventar> musterReorgWriter(@Value("#{jobParameters['user']}") User user,
                                                        @Value("#{jobParameters['buckr']}") Buchungskreis buckr) throws ServiceException {
        // ImportMode.REORG tells the shared Muster writer to run in reorganisation mode rather
        // than another import mode.
        return new MusterPojoWriter("MusterReorgWriter", serviceProvider, user, buckr, ImportMode.REORG);
    }

    /**
     * Fehlerhafte Datensätze
     */
    @Bean
    @StepScope
    public ErrorWriter<Inventar> musterReorgErrorWriter(@Value("#{jobParameters['user']}") User user,
                                                        @Value("#{jobParameters['buckr']}") Buchungskreis buckr,
                                                        @Value("#{jobExecutionContext['errorTempFileName']}") String errorTempFileName) throws ServiceException {
        // The column names are the rubric names from getAllRubriken, mapped to strings and turned
        // into an array. They are fetched once, when the step-scoped bean is created. Rejected
        // records go into the temp file whose name the prepare step put in the job execution
        // context.
        return new MusterExcelWriter("MusterReorgError", "Inventare",
                serviceProvider,
                user, buckr, serviceProvider.getRubrikService().getAllRubriken(user, buckr, true).stream().map(r -> r.getRubrik()).toList().toArray(new String[]{}),
                errorTempFileName);
    }
}
