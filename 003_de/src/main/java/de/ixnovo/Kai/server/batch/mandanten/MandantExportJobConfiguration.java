/*
 * Exports Mandant records and then their Buchungskreis records as a Spring Batch job. A prepare
 * step runs an ExportJobPrepareTasklet with a count from the Mandanten service. Two chunk steps
 * then read pojos through a PojoReader and hand them to an ExcelWriter, and a clean-up step ends
 * the flow. In the readers, the first svid job parameter element narrows the export to one
 * Mandant, while a missing or empty array or 0 keeps all. Both writers take their file name from
 * the job execution context, so that entry must exist before the export steps start.
 */
package de.ixnovo.Kai.server.batch.mandanten;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.ExcelWriter;
import de.ixnovo.Kai.server.batch.ExportJobPrepareTasklet;
import de.ixnovo.Kai.server.batch.JobConfiguration;
import de.ixnovo.Kai.server.batch.PojoReader;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;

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
public class MandantExportJobConfiguration extends JobConfiguration {

    /**
     * Job name under which the repository records executions of this job.
     */
    private final static String JOB = "MandantExport";

    /**
     * The "FAILED" transition is more specific than "*", so a failed Mandant step goes straight to
     * clean-up and skips the Buchungskreis step; any other end status of the export steps
     * continues down the chain.
     */
    @Bean
    public Job mandantExportJob(
                final Step mandantExportPrepareStep,
                final Step mandantExportStep,
                final Step buckrExportStep,
                final Step cleanUpExportStep) {

        // cleanup runs in any case, also when the mandant export failed
        return new JobBuilder(JOB, jobRepository)
                .listener(kaiJobListener)
                .start(mandantExportPrepareStep)
                    .next(mandantExportStep).on("*")
                    .to(buckrExportStep).on("*")
                    .to(cleanUpExportStep)
                .from(mandantExportStep).on("FAILED")
                    .to(cleanUpExportStep)
                .end()
                .build();
    }

    /**
     * Job scope builds this step per job execution, so the user and svid job parameters can be
     * bound late.
     */
    @Bean
    @JobScope
    public Step mandantExportPrepareStep(
                @Value("#{jobParameters['user']}") final User user,
                @Value("#{jobParameters['svid']}") final Long[] svid) throws ServiceException {

        // Only the first svid element is used; an absent or empty array leaves mandant null for
        // the count.
        Mandant mandant = svid == null || svid.length < 1 ? null : serviceProvider.getMandantenService().getMandantById(user, svid[0]);

        // The tasklet's function ignores its jobParameters argument; the count comes from the user
        // and Mandant captured when this step bean was built.
        return new StepBuilder("MandantExportPrepareStep", jobRepository)
                .tasklet(new ExportJobPrepareTasklet(kaiSSEPublisher, (jobParameters) ->
                        serviceProvider.getMandantenService().getMandantCount(user, mandant)
                ), kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step mandantExportStep(
                final ItemReader<Mandant> mandantExportReader,
                final ItemWriter<Mandant> mandantExportWriter) {

        // A chunk size of 1 commits each Mandant in its own transaction, so the chunk listener
        // fires once per record.
        return new StepBuilder("MandantExportStep", jobRepository)
                .<Mandant, Mandant>chunk(1, kaiTransactionManager)
                .listener(kaiChunkListener)
                .reader(mandantExportReader)
                .writer(mandantExportWriter)
                .build();
    }

    /**
     * This step has its own name, so its executions are recorded in the repository apart from
     * those of the Mandant step.
     */
    @Bean
    @JobScope
    public Step buckrExportStep(
                final ItemReader<Buchungskreis> buckrExportReader,
                final ItemWriter<Buchungskreis> buckrExportWriter) {

        return new StepBuilder("MandantExportBuckrStep", jobRepository)
                .<Buchungskreis, Buchungskreis>chunk(1, kaiTransactionManager)
                .listener(kaiChunkListener)
                .reader(buckrExportReader)
                .writer(buckrExportWriter)
                .build();
    }

    /**
     * Loads every Mandant visible in ADMIN mode and filters in memory, e.g. svid {7} keeps only
     * the Mandant whose id is 7, while {0} keeps all.
     */
    @Bean
    @StepScope
    public ItemStreamReader<Mandant> mandantExportReader(
                @Value("#{jobParameters['user']}") final User user,
                @Value("#{jobParameters['svid']}") final Long[] svid) {

        // no svid or svid 0 exports all mandanten
        return new PojoReader<>("MandantExportMandantReader", serviceProvider, user, null, () -> serviceProvider.getMandantenService().getAllMandanten(user, ManBuckrMode.ADMIN).stream()
                .filter(m -> svid == null || svid.length == 0 || svid[0] == 0 || m.getId().equals(svid[0])).iterator());
    }

    /**
     * Step scope defers reading the file name from the job execution context until the step
     * starts, which the flow places after the prepare step.
     */
    @Bean
    @StepScope
    public ItemStreamWriter<Mandant> mandantExportWriter(
                @Value("#{jobExecutionContext['exportTempFileName']}") final String tempFileName) {
        return new ExcelWriter<>("MandantExportWriter", "Mandanten", Mandant.class, tempFileName);
    }

    @Bean
    @StepScope
    public ItemStreamReader<Buchungskreis> buckrExportReader(
                @Value("#{jobParameters['user']}") final User user,
                @Value("#{jobParameters['svid']}") final Long[] svid) throws ServiceException {

        // An svid of 0 also means no filter here, matching the Mandant reader.
        Mandant mandant = svid == null || svid.length == 0 || svid[0] == 0 ? null : serviceProvider.getMandantenService().getMandantById(user, svid[0]);

        // Buchungskreise are matched by comparing the loaded Mandant's getMandant() value with
        // each Buchungskreis's getMandant(), not by id; with mandant null all are kept.
        return new PojoReader<>("MandantExportBuckrReader", serviceProvider, user, null, () -> serviceProvider.getMandantenService().getAllBuchungskreise(user, ManBuckrMode.ADMIN).stream()
                .filter(bk -> mandant == null || mandant.getMandant().equals(bk.getMandant())).iterator());
    }

    @Bean
    @StepScope
    public ItemStreamWriter<Buchungskreis> buckrExportWriter(
                @Value("#{jobExecutionContext['exportTempFileName']}") final String tempFileName) {
        // Uses the same temp file name and writer name as the Mandant writer, differing only in
        // sheet argument and item type.
        return new ExcelWriter<>("MandantExportWriter", "Buchungskreise", Buchungskreis.class, tempFileName);
    }
}
