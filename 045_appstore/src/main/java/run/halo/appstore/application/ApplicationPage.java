/*
 * One page of application summaries, with the total count, the page count and navigation flags.
 */
package run.halo.appstore.application;

import java.util.List;

public record ApplicationPage(int page, int size, long total, int totalPages, boolean first,
                              boolean last, boolean hasNext, boolean hasPrevious,
                              List<ApplicationSummary> items) {
}
