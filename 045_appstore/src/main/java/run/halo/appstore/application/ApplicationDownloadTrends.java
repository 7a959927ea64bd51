/*
 * Download counts of an application over a date range: a total plus points, each covering its own
 * start and end dates.
 */
package run.halo.appstore.application;

import java.time.LocalDate;
import java.util.List;

public record ApplicationDownloadTrends(LocalDate startDate, LocalDate endDate,
                                        long totalDownloadCount, List<Point> points) {

    public record Point(LocalDate startDate, LocalDate endDate, long downloadCount) {
    }
}
