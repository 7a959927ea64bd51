/*
 * Builds one day's archive URL, downloads the page with Jsoup and returns the stripped, non-blank
 * text of each article header. The pravda.news.url system property can replace the template, whose
 * placeholders are substituted as plain text. Checked network or parse errors escape unchecked
 * through @SneakyThrows.
 */
package com.lorletia.ainfo.media.imp;

import com.lorletia.ainfo.media.MediaNewsTitleExtractService;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.springframework.stereotype.Service;

@Service
public class PravdaComUaNewsTitleExtractor implements MediaNewsTitleExtractService {

    @Override
    @SneakyThrows
    public List<String> getTitles(LocalDate date) {
        String urlPattern = System.getProperty("pravda.news.url", "https://www.pravda.com.ua/news/date_${day}${month}${year}/");
        String day = Integer.toString(date.getDayOfMonth());
        // Zero-pads to two digits, so day 5 becomes "05" and month 3 becomes "03".
        if (day.length() == 1) {
            day = "0" + day;
        }
        String month = Integer.toString(date.getMonthValue());
        if (month.length() == 1) {
            month = "0" + month;
        }
        String year = Integer.toString(date.getYear());
        String concreteDayUrl = urlPattern.replace("${day}", day)
                .replace("${month}", month)
                .replace("${year}", year);
        String titleSelector = "div.article_header";

        // Each matching element's full text, including nested children, becomes one title;
        // distinct runs before strip.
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
}
