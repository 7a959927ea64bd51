/*
 * Exercises the poker REST controller through MockMvc in a full Spring context. Endpoints are
 * called in the order an analysis needs: init, initAnalyzer, openSession, openAnalyzeSession,
 * analysis and thumbnail rendering, then closing in reverse. Each test starts with /destroy so
 * state from an earlier test does not carry over. Calls made out of order or with invalid
 * arguments are expected to answer 400 with a JSON body giving the exception type and message but
 * no stack trace.
 */
package com.generic.oce.services.poker.rest.pokerrest;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class PokerControllerTest {

    @Autowired
    private MockMvc mvc;

    /**
     * Each test gets a fresh directory, used as the working and shared directory and for input and
     * output files.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void reset() throws Exception {
        // Destroy must answer 200 even on a fresh context where nothing was initialised, since it
        // runs before every test.
        mvc.perform(post("/destroy")).andExpect(status().isOk());
    }

    /**
     * The same parameters are sent again in callsOutOfOrderAnswer400 to show that a second init is
     * rejected.
     */
    private void init() throws Exception {
        mvc.perform(post("/init").param("memorySize", "64").param("workingDirectoryPathname", dir.toString())
                .param("workingDirectorySize", "64").param("activatedInterpreters", "1")
                .param("productName", "test").param("sharedDirectoryPathname", dir.toString()))
                .andExpect(status().isOk());
    }

    @Test
    void analysesADocumentPageByPage() throws Exception {
        // The input has three form-feed-separated parts and the test expects three pages.
        // Analysing to page 2 gives progress 66, that is 2 of 3 as an integer percent, and asking
        // for page 9 stops at 3.
        Path input = Files.writeString(dir.resolve("doc.pdf"), "%PDF page one\fpage two\fpage three");
        init();
        mvc.perform(post("/initAnalyzer").param("memorySize", "64")).andExpect(status().isOk());
        mvc.perform(post("/setIntParameter").param("key", "copies").param("value", "2")).andExpect(status().isOk());
        mvc.perform(post("/setStringParameter").param("name", "media").param("Value", "A4")).andExpect(status().isOk());
        mvc.perform(post("/openSession").param("inputFilename", input.toString())).andExpect(status().isOk());
        mvc.perform(get("/isSessionOpened")).andExpect(content().string("true"));
        // The file begins with %PDF, and recognizeFormat is expected to answer 1.
        mvc.perform(get("/recognizeFormat")).andExpect(content().string("1"));
        mvc.perform(post("/openAnalyzeSession").param("xResolutionInDpi", "600").param("yResolutionInDpi", "300")
                .param("defaultPageWidth", "210").param("defaultPageLength", "297")).andExpect(status().isOk());
        mvc.perform(get("/analyzeUntilPage").param("pageNumber", "2")).andExpect(content().string("2"));
        // Completion becomes true only later in this test, after notifyInputFileComplete and
        // analysis past the last page.
        mvc.perform(get("/isCompletelyAnalyzed")).andExpect(content().string("false"));
        mvc.perform(get("/getProgressStatus")).andExpect(content().string("66"));
        // The expected page length equals the defaultPageLength of 297 given to
        // openAnalyzeSession.
        mvc.perform(get("/getPageInformation").param("pageNumber", "2"))
                .andExpect(jsonPath("$.pageNumber").value(2)).andExpect(jsonPath("$.pageLength").value(297));
        mvc.perform(get("/interpretForThumbnail").param("color", "true").param("gammaCorrection", "1"))
                .andExpect(status().isOk());
        Path thumbnail = dir.resolve("thumb.png");
        // Only a non-empty output file is checked, not its content.
        mvc.perform(post("/rasterizeForThumbnail").param("pageNumber", "1").param("outputFilename", thumbnail.toString())
                .param("thumbnailQuality", "80").param("thumbnailSize", "32")).andExpect(status().isOk());
        org.junit.jupiter.api.Assertions.assertTrue(Files.size(thumbnail) > 0);
        mvc.perform(post("/notifyInputFileComplete")).andExpect(status().isOk());
        mvc.perform(get("/analyzeUntilPage").param("pageNumber", "9")).andExpect(content().string("3"));
        mvc.perform(get("/isCompletelyAnalyzed")).andExpect(content().string("true"));
        mvc.perform(post("/closeAnalyzeSession")).andExpect(status().isOk());
        mvc.perform(post("/closeSession")).andExpect(status().isOk());
        mvc.perform(get("/isSessionOpened")).andExpect(content().string("false"));
    }

    @Test
    void callsOutOfOrderAnswer400() throws Exception {
        // Before init, openSession fails with the named exception type and the message "not
        // initialised", and the body has no stackTrace member.
        mvc.perform(post("/openSession").param("inputFilename", "missing.pdf")).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.exceptionType").value("com.syveno.generic.poker.jni.InternalPokerException"))
                .andExpect(jsonPath("$.message").value("not initialised"))
                .andExpect(jsonPath("$.stackTrace").doesNotExist());
        init();
        // A second init with the same parameters is rejected. Page information with no session
        // open is rejected as well.
        mvc.perform(post("/init").param("memorySize", "64").param("workingDirectoryPathname", dir.toString())
                .param("workingDirectorySize", "64").param("activatedInterpreters", "1")
                .param("productName", "test").param("sharedDirectoryPathname", dir.toString()))
                .andExpect(status().isBadRequest());
        mvc.perform(get("/getPageInformation").param("pageNumber", "1")).andExpect(status().isBadRequest());
    }

    @Test
    void abortStopsAnalysisAndBadArgumentsAnswer400() throws Exception {
        Path input = Files.writeString(dir.resolve("doc.ps"), "%!PS");
        init();
        mvc.perform(post("/initAnalyzer").param("memorySize", "64")).andExpect(status().isOk());
        mvc.perform(post("/openSession").param("inputFilename", input.toString())).andExpect(status().isOk());
        // An x resolution of 0 is rejected as IllegalArgumentException. The same call with 300
        // then succeeds, so the failed call does not block a retry.
        mvc.perform(post("/openAnalyzeSession").param("xResolutionInDpi", "0").param("yResolutionInDpi", "300")
                .param("defaultPageWidth", "210").param("defaultPageLength", "297"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.exceptionType").value("java.lang.IllegalArgumentException"));
        mvc.perform(post("/openAnalyzeSession").param("xResolutionInDpi", "300").param("yResolutionInDpi", "300")
                .param("defaultPageWidth", "210").param("defaultPageLength", "297")).andExpect(status().isOk());
        // Once the abort flag is set, analysing even page 1 answers 400.
        mvc.perform(post("/setAbortFlag")).andExpect(status().isOk());
        mvc.perform(get("/analyzeUntilPage").param("pageNumber", "1")).andExpect(status().isBadRequest());
    }
}
