/*
 * Deletes batch job records older than a configurable age on a cron schedule (daily by default)
 * and logs how many were removed.
 */
package de.ixnovo.Kai.server.batch;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

@EnableScheduling
@Configuration
public class BatchScheduler {
    @Autowired private ServiceProvider serviceProvider;
    /**
     * The default of 604800000 ms is seven days: 604800000 / 1000 / 60 / 60 = 168 hours.
     */
    @Value("${batchjob.purge.maxage:604800000}")
    private long batchJobPurgeMaxAge;

    /**
     * Alle BatchJobs löschen, die älter als batchjob.purge.maxage (Millisekunden) sind.
     */
    @Scheduled(cron = "${batchjob.purge.schedule:@daily}")
    public void purgeBatchJobs() {
        try {
            // The cutoff is the current time minus the maximum age; jobs before it are deleted.
            int count = serviceProvider.getBatchService().deleteAllBatchJobs(new Date(System.currentTimeMillis() - batchJobPurgeMaxAge));
            if (count > 0) {
                // Integer division truncates the hours shown, so 5400000 ms prints as 1.
                B2Protocol.getInstance().severe(count + " BatchJobs gelöscht, die älter als " + (batchJobPurgeMaxAge / 1000 / 60 / 60) + " Stunden waren.");
            } else {
                B2Protocol.getInstance().severe("Keine BatchJobs älter als " + (batchJobPurgeMaxAge / 1000 / 60 / 60) + " Stunden vorhanden.");
            }
        } catch (ServiceException e) {
            // Only ServiceException is caught and logged here; other exceptions leave the method.
            B2Protocol.getInstance().error(e);
        }
    }
}
