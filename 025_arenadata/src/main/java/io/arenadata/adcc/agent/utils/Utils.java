package io.arenadata.adcc.agent.utils;

public final class Utils {
    private Utils() {
    }

    /**
     * The ccnt of copy i (1..copyFactor) of a metric: each original ccnt owns copyFactor + 1
     * consecutive values, the original's slot and one per copy.
     */
    public static int getCopyCcnt(final int ccnt, final int copyFactor, final int i) {
        return ccnt * (copyFactor + 1) + i;
    }
}
