/*
 * Contract for a news source that returns one day's titles, defaulting to yesterday.
 */
package com.lorletia.ainfo.media;

import java.time.LocalDate;
import java.util.List;

public interface MediaNewsTitleExtractService {

    default List<String> getYesterdayTitles() {
        return getTitles(LocalDate.now().minusDays(1));
    }

    List<String> getTitles(LocalDate date);
}
