// Stand-in for the engine's JNI wrapper: what the analysis found of one page.
package com.syveno.generic.poker.jni;

/**
 * Holds the page number, size and resolutions that PokerModule.getPageInformation passes in, with
 * no setters.
 */
public class PageInformation {

    private final int pageNumber;
    private final long pageWidth;
    private final long pageLength;
    private final int xResolutionInDpi;
    private final int yResolutionInDpi;

    PageInformation(int pageNumber, long pageWidth, long pageLength, int xResolutionInDpi, int yResolutionInDpi) {
        this.pageNumber = pageNumber;
        this.pageWidth = pageWidth;
        this.pageLength = pageLength;
        this.xResolutionInDpi = xResolutionInDpi;
        this.yResolutionInDpi = yResolutionInDpi;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public long getPageWidth() {
        return pageWidth;
    }

    public long getPageLength() {
        return pageLength;
    }

    public int getXResolutionInDpi() {
        return xResolutionInDpi;
    }

    public int getYResolutionInDpi() {
        return yResolutionInDpi;
    }
}
