package org.springframework.boot.spam_detector;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SpamDetectorTest {

    private final SpamDetector detector = new SpamDetector("free, click here", "buy", 0.2, 0.4);

    @Test
    void detectsStrongAndWeakTermsCaseInsensitively() {
        assertTrue(detector.isSpam("get it FREE today"));
        assertTrue(detector.isSpam("buy now, buy"));
        assertFalse(detector.isSpam("See you at the meeting tomorrow"));
    }

    @Test
    void multiWordTermCountsEachWord() {
        // "click here" adds 2 of 8 words: 0.25 is above 0.2, where one per match would be 0.125
        assertTrue(detector.containsStrongTerms("please click here to read the whole letter"));
    }

    @Test
    void ratioMustBeAboveThreshold() {
        // 1 strong word in 5 is exactly 0.2; 2 weak words in 5 is exactly 0.4: neither is above
        assertFalse(detector.isSpam("free tickets for the show"));
        assertFalse(detector.isSpam("buy two, buy three more"));
    }

    @Test
    void termMustEndAtWordBoundary() {
        assertFalse(detector.containsStrongTerms("a freezer is on sale"));
    }
}
