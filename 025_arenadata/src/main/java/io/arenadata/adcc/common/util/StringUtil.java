package io.arenadata.adcc.common.util;

import java.util.Locale;

public final class StringUtil {
    private StringUtil() {
    }

    /**
     * Hash of the lower-cased string, so names that differ only in case give the same id.
     */
    public static int getHashcodeFromLowerCaseString(final String value) {
        return value.toLowerCase(Locale.ROOT).hashCode();
    }
}
