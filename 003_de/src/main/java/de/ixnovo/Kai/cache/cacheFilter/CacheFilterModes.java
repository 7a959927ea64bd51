/*
 * Flags that CacheFilterFactory reads to choose filters; it checks only EXTENDEDVIEW and FLAT.
 */
package de.ixnovo.Kai.cache.cacheFilter;

import java.util.List;

public enum CacheFilterModes {
    EXTENDEDVIEW,
    EXTINHERIT,
    FLAT;

    /**
     * Concatenates the mode names in a fixed order without separators, e.g. [FLAT, EXTENDEDVIEW]
     * gives "EXTENDEDVIEWFLAT". EXTINHERIT is not written, and a null list gives an empty string.
     */
    public static String asString(List<CacheFilterModes> modeList) {
        StringBuffer command = new StringBuffer();

        if (modeList != null) {
            if (modeList.contains(CacheFilterModes.EXTENDEDVIEW))
                command.append("EXTENDEDVIEW");

            if (modeList.contains(CacheFilterModes.FLAT))
                command.append("FLAT");
        }

        return command.toString();
    }
}
