// Stand-in for the engine's JNI wrapper (the real engine is native Windows code). It keeps the state
// the calls imply and refuses calls made out of order. A document is read as text whose pages are
// separated by form feeds; a thumbnail is rendered as a blank image of the asked size.
package com.syveno.generic.poker.jni;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Tracks call order through nested flags: init sets initialised, openSession reads the whole file
 * and counts one page plus one for each form feed byte, and openAnalyzeSession needs both an open
 * session and initAnalyzer. Each require helper checks its own level and every level beneath it,
 * so a call out of order throws InternalPokerException, while a non-positive size throws
 * IllegalArgumentException before any state check. analyzeUntilPage only raises a high-water mark
 * capped at the page count; asking for page 9 of a 3-page file gives 3. getProgressStatus,
 * isCompletelyAnalyzed and the thumbnail calls read that mark. closeSession and destroy reset
 * session state through closeAll, closeAnalyzeSession clears only the analysis state, and
 * setAbortFlag lasts until the session closes.
 */
public class PokerModule {

    private boolean initialised;
    private boolean analyzerReady;
    private String inputFilename;
    private byte[] input;
    private int pageCount;
    private boolean analyzeSessionOpened;
    private int xResolutionInDpi;
    private int yResolutionInDpi;
    private long defaultPageWidth;
    private long defaultPageLength;
    private int analysedPages;
    private boolean interpreted;
    private boolean abortFlag;
    private final Map<String, Object> parameters = new HashMap<>();

    public void init(long memorySize, String workingDirectoryPathname, long workingDirectorySize,
            int activatedInterpreters, String productName, String sharedDirectoryPathname)
            throws InternalPokerException {
        if (memorySize <= 0 || workingDirectorySize <= 0) {
            throw new IllegalArgumentException("memory and working directory sizes must be positive");
        }
        if (initialised) {
            throw new InternalPokerException("already initialised");
        }
        if (!new File(workingDirectoryPathname).isDirectory()) {
            throw new InternalPokerException("no working directory " + workingDirectoryPathname);
        }
        initialised = true;
    }

    public void destroy() {
        initialised = false;
        analyzerReady = false;
        parameters.clear();
        closeAll();
    }

    public void initAnalyzer(long memorySize) throws InternalPokerException {
        if (memorySize <= 0) {
            throw new IllegalArgumentException("memory size must be positive");
        }
        requireInitialised();
        analyzerReady = true;
    }

    public void openSession(String inputFilename) throws InternalPokerException {
        requireInitialised();
        if (this.inputFilename != null) {
            throw new InternalPokerException("a session is already open on " + this.inputFilename);
        }
        try {
            input = Files.readAllBytes(Path.of(inputFilename));
        } catch (IOException e) {
            throw new InternalPokerException("cannot read " + inputFilename);
        }
        pageCount = 1;
        for (byte b : input) {
            pageCount += b == '\f' ? 1 : 0;
        }
        this.inputFilename = inputFilename;
    }

    public void closeSession() throws InternalPokerException {
        requireSession();
        closeAll();
    }

    public boolean isSessionOpened() {
        return inputFilename != null;
    }

    public void openAnalyzeSession(int xResolutionInDpi, int yResolutionInDpi, long defaultPageWidth,
            long defaultPageLength) throws InternalPokerException {
        if (xResolutionInDpi <= 0 || yResolutionInDpi <= 0) {
            throw new IllegalArgumentException("resolution must be positive");
        }
        requireSession();
        if (!analyzerReady) {
            throw new InternalPokerException("analyzer not initialised");
        }
        this.xResolutionInDpi = xResolutionInDpi;
        this.yResolutionInDpi = yResolutionInDpi;
        this.defaultPageWidth = defaultPageWidth;
        this.defaultPageLength = defaultPageLength;
        analyzeSessionOpened = true;
    }

    public void closeAnalyzeSession() throws InternalPokerException {
        requireAnalyzeSession();
        analyzeSessionOpened = false;
        analysedPages = 0;
        interpreted = false;
    }

    /** 1 for PDF, 2 for PostScript, 0 for any other input. */
    public int recognizeFormat() throws InternalPokerException {
        requireSession();
        String head = new String(input, 0, Math.min(input.length, 4));
        return head.startsWith("%PDF") ? 1 : head.startsWith("%!") ? 2 : 0;
    }

    public int analyzeUntilPage(int pageNumber) throws InternalPokerException {
        if (pageNumber < 1) {
            throw new IllegalArgumentException("page numbers start at 1");
        }
        requireAnalyzeSession();
        if (abortFlag) {
            throw new InternalPokerException("analysis aborted");
        }
        analysedPages = Math.max(analysedPages, Math.min(pageNumber, pageCount));
        return analysedPages;
    }

    public boolean isCompletelyAnalyzed() throws InternalPokerException {
        requireSession();
        return analysedPages == pageCount;
    }

    public PageInformation getPageInformation(int pageNumber) throws InternalPokerException {
        requireAnalyzeSession();
        if (pageNumber < 1 || pageNumber > analysedPages) {
            throw new InternalPokerException("page " + pageNumber + " is not analysed");
        }
        return new PageInformation(pageNumber, defaultPageWidth, defaultPageLength, xResolutionInDpi, yResolutionInDpi);
    }

    public int interpretForThumbnail(boolean color, int gammaCorrection) throws InternalPokerException {
        requireAnalyzeSession();
        if (analysedPages == 0) {
            throw new InternalPokerException("no page analysed");
        }
        interpreted = true;
        return analysedPages;
    }

    public void rasterizeForThumbnail(int pageNumber, String outputFilename, int thumbnailQuality, int thumbnailSize)
            throws InternalPokerException {
        if (thumbnailSize <= 0) {
            throw new IllegalArgumentException("thumbnail size must be positive");
        }
        if (!interpreted || pageNumber < 1 || pageNumber > analysedPages) {
            throw new InternalPokerException("page " + pageNumber + " is not interpreted");
        }
        BufferedImage image = new BufferedImage(thumbnailSize, thumbnailSize, BufferedImage.TYPE_INT_RGB);
        try {
            ImageIO.write(image, "png", new File(outputFilename));
        } catch (IOException e) {
            throw new InternalPokerException("cannot write " + outputFilename);
        }
    }

    public void loadPenPatternFilename(String filename) throws InternalPokerException {
        requireInitialised();
        if (!new File(filename).isFile()) {
            throw new InternalPokerException("no pen pattern file " + filename);
        }
    }

    public void setParameter(String name, int value) throws InternalPokerException {
        putParameter(name, value);
    }

    public void setParameter(String name, long value) throws InternalPokerException {
        putParameter(name, value);
    }

    public void setParameter(String name, boolean value) throws InternalPokerException {
        putParameter(name, value);
    }

    public void setParameter(String name, String value) throws InternalPokerException {
        putParameter(name, value);
    }

    public void notifyInputFileComplete() throws InternalPokerException {
        requireSession();
    }

    public void setAbortFlag() throws InternalPokerException {
        requireSession();
        abortFlag = true;
    }

    /** Percentage of the pages analysed. */
    public int getProgressStatus() {
        return pageCount == 0 ? 0 : analysedPages * 100 / pageCount;
    }

    private void putParameter(String name, Object value) throws InternalPokerException {
        if (name == null || name.isBlank()) {
            throw new IllegalArgumentException("parameter name is empty");
        }
        requireInitialised();
        parameters.put(name, value);
    }

    private void closeAll() {
        inputFilename = null;
        input = null;
        pageCount = 0;
        analyzeSessionOpened = false;
        analysedPages = 0;
        interpreted = false;
        abortFlag = false;
    }

    private void requireInitialised() throws InternalPokerException {
        if (!initialised) {
            throw new InternalPokerException("not initialised");
        }
    }

    private void requireSession() throws InternalPokerException {
        requireInitialised();
        if (inputFilename == null) {
            throw new InternalPokerException("no session open");
        }
    }

    private void requireAnalyzeSession() throws InternalPokerException {
        requireSession();
        if (!analyzeSessionOpened) {
            throw new InternalPokerException("no analyze session open");
        }
    }
}
