/*
 * Collects one day's news titles from every injected extractor and merges them into one list with
 * no exact duplicates. It then drops titles containing a stop phrase and returns the rest in
 * random order. Extractors are asked in list order. One that throws has its stack trace printed
 * and is skipped, so the result comes from the remaining sources.
 */
package com.lorletia.ainfo.media;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class MediaNewsTitleAggregateService {

    /**
     * Matched as substrings of the lowercased title, so entries must be lowercase; the leading
     * space or dot is part of the match.
     */
    private static final List<String> STOP_WORDS = Arrays.asList("хроніка",
            "головні новини",
            " день війни",
            ". онлайн"
    );

    /**
     * Spring supplies every MediaNewsTitleExtractService bean here; list order sets first-seen
     * order before shuffling.
     */
    private final List<MediaNewsTitleExtractService> mediaServices;

    public List<String> getYesterdayTitles() {
        return getTitles(LocalDate.now().minusDays(1));
    }

    public List<String> getTitles(LocalDate date) {
        List<String> result = new ArrayList<>();

        for (MediaNewsTitleExtractService mediaService : mediaServices) {
            // The per-source try keeps one failing source from losing titles already gathered from
            // others.
            try {
                List<String> mediaTitles = mediaService.getTitles(date);
                for (String mediaTitle : mediaTitles) {
                    // Exact string equality only, so titles differing just in case or spacing are
                    // both kept.
                    if (!result.contains(mediaTitle)) {
                        result.add(mediaTitle);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        List<String> aggregatedResults = new ArrayList<>(filterByStopWords(result));
        // Two calls for the same date can return different orders, so callers must not rely on
        // position.
        Collections.shuffle(aggregatedResults);
        return aggregatedResults;
    }

    private List<String> filterByStopWords(List<String> titles) {
        List<String> result = new ArrayList<>();

        for (String title : titles) {
            boolean containsStopWord = false;
            for (String stopWord : STOP_WORDS) {
                // For example, a title starting "Головні новини" lowercases to contain "головні
                // новини" and is dropped.
                if (title.toLowerCase().contains(stopWord)) {
                    containsStopWord = true;
                    break;
                }
            }
            if (!containsStopWord) {
                result.add(title);
            }
        }

        return result;
    }

    public MediaNewsTitleAggregateService(final List<MediaNewsTitleExtractService> mediaServices) {
        this.mediaServices = mediaServices;
    }
}
