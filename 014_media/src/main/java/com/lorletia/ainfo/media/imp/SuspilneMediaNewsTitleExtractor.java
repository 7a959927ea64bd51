/*
 * Builds one day's archive URL from the suspilne.archive.url system property or its default,
 * fetches the page with Jsoup and returns the stripped, non-blank text of each headline element.
 * Checked errors escape through @SneakyThrows.
 */
package com.lorletia.ainfo.media.imp;

import com.lorletia.ainfo.media.MediaNewsTitleExtractService;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SuspilneMediaNewsTitleExtractor implements MediaNewsTitleExtractService {

    private static final Logger log = LoggerFactory.getLogger(SuspilneMediaNewsTitleExtractor.class);

    @Override
    @SneakyThrows
    public List<String> getTitles(LocalDate date) {
        String urlPattern = System.getProperty("suspilne.archive.url", "https://suspilne.media/archive/${year}/${month}/${day}/");
        // Numbers are inserted unpadded, so month 3 and day 5 give ".../3/5/".
        String concreteDayUrl = urlPattern
                .replace("${year}", Integer.toString(date.getYear()))
                .replace("${month}", Integer.toString(date.getMonthValue()))
                .replace("${day}", Integer.toString(date.getDayOfMonth()));
        // Prints the built URL on each call.
        System.out.println("concreteDayUrl = " + concreteDayUrl);
        String titleSelector = "h4.c-article-card__headline-inner";

        // Duplicates are removed before stripping, so texts differing only in outer whitespace
        // both remain.
        return Jsoup.connect(concreteDayUrl)
                .get()
                .select(titleSelector)
                .stream()
                .map(Element::text)
                .distinct()
                .map(String::strip)
                .filter(it -> !it.isBlank())
                .collect(Collectors.toList());
    }

    /**
     * Runs the extractor without Spring; this works because it has no injected state, and
     * yesterday's date comes from the interface default.
     */
    public static void main(String[] args) {
        SuspilneMediaNewsTitleExtractor titleExtractor = new SuspilneMediaNewsTitleExtractor();
        List<String> yesterdayTitles = titleExtractor.getYesterdayTitles();
        for (String yesterdayTitle : yesterdayTitles) {
            System.out.println(yesterdayTitle);
        }
    }
}
