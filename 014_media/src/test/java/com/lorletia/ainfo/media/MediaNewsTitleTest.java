/*
 * Runs the two news title extractors and the aggregate service against a local HTTP server instead
 * of the real sites. The URL templates reach the extractors through system properties, which are
 * set before each test and cleared at the end. Every requested path is recorded, so the tests can
 * check the exact URL built for a date.
 */
package com.lorletia.ainfo.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lorletia.ainfo.media.imp.PravdaComUaNewsTitleExtractor;
import com.lorletia.ainfo.media.imp.SuspilneMediaNewsTitleExtractor;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Serves the pages in pages/ on a local port in place of the news sites.
 */
class MediaNewsTitleTest {

    static HttpServer server;
    static final List<String> requested = new CopyOnWriteArrayList<>();
    static String base;

    @BeforeAll
    static void serve() throws Exception {
        // Port 0 lets the system pick a free port; base records the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requested.add(path);
            // One page file serves the paths built from the news URL, and the other serves every
            // other path. Both are read from pages/ under the working directory.
            Path page = Path.of("pages", path.startsWith("/pravda") ? "pravda.html" : "suspilne.html");
            byte[] body = path.startsWith("/missing") ? new byte[0] : Files.readAllBytes(page);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            // A /missing path yields an empty body, sent as 404 with length -1, meaning no body
            // follows.
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @BeforeEach
    void pointExtractorsHere() {
        requested.clear();
        // Reset before each test because the aggregate test points the news URL at /missing.
        System.setProperty("suspilne.archive.url", base + "/suspilne/${year}/${month}/${day}/");
        System.setProperty("pravda.news.url", base + "/pravda/date_${day}${month}${year}/");
    }

    @AfterAll
    static void stop() {
        server.stop(0);
        System.clearProperty("suspilne.archive.url");
        System.clearProperty("pravda.news.url");
    }

    @Test
    void suspilneMainPrintsYesterdaysTitles() {
        // Swaps standard output to capture what main prints, and restores it in finally even if
        // main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            SuspilneMediaNewsTitleExtractor.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // With no date given, main asks for yesterday, and the archive path uses unpadded month
        // and day numbers.
        assertEquals(List.of("/suspilne/" + yesterday.getYear() + "/" + yesterday.getMonthValue() + "/" + yesterday.getDayOfMonth() + "/"), requested);
        // The first printed line is skipped; the rest are the titles in page order.
        List<String> lines = printed.toString(StandardCharsets.UTF_8).lines().skip(1).toList();
        assertEquals(List.of("Уряд ухвалив нові правила для фермерів", "У Львові відкрили новий міст",
                "Головні новини дня: що відбулося", "Погода на вихідні: очікуються дощі"), lines);
    }

    @Test
    void pravdaReadsTheZeroPaddedDayPage() {
        List<String> titles = new PravdaComUaNewsTitleExtractor().getTitles(LocalDate.of(2024, 3, 5));

        // The news URL zero-pads day and month and writes them in day, month, year order.
        assertEquals(List.of("/pravda/date_05032024/"), requested);
        assertEquals(List.of("Погода на вихідні: очікуються дощі", "Хроніка подій 4 березня", "Збірна України вийшла до фіналу"), titles);
    }

    @Test
    void aggregateMergesSourcesDropsStopWordsAndSkipsAFailingSource() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.lorletia.ainfo.media")) {
            MediaNewsTitleAggregateService service = context.getBean(MediaNewsTitleAggregateService.class);
            LocalDate date = LocalDate.of(2024, 3, 5);

            List<String> titles = service.getTitles(date);
            assertEquals(4, titles.size());
            // Compared as a set, so order across sources is not asserted. The title both pages
            // share appears once, and two titles that the single-source tests return are absent
            // here.
            assertEquals(Set.of("Уряд ухвалив нові правила для фермерів", "У Львові відкрили новий міст",
                    "Погода на вихідні: очікуються дощі", "Збірна України вийшла до фіналу"), Set.copyOf(titles));

            // The news source now answers 404. The test relies on the property being read again on
            // each call and on the service skipping the failed source without throwing.
            System.setProperty("pravda.news.url", base + "/missing/");
            titles = service.getTitles(date);
            assertEquals(3, titles.size());
            assertFalse(titles.contains("Збірна України вийшла до фіналу"));
        }
    }
}
