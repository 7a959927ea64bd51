package com.elverel.utils.logging;

import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class that takes a Throwable object
 * and returns a filtered stack trace by matching a package prefix.
 */
public final class StackTraceFilter {
    private static Logger s_logger = LoggerFactory.getLogger(StackTraceFilter.class);

    private StackTraceFilter() {}

    /**
     * Caps the lines examined, so deep or recursive traces produce bounded output.
     */
    private static final int MAX_FRAMES = 800;
    private static final String CAUSED_BY_PREFIX = "Caused by:";
    private static final String LINE_SEPARATOR = System.lineSeparator();

    /**
     * On any exception, returns the exception and filtered stack trace
     * based on a package prefix. If the prefix is null or empty, only the
     * exception itself is returned, without stack frames.
     *
     * @param throwable the exception containing the stack trace
     * @param packagePrefix the prefix to filter stack frames
     * @return an exception and the filtered stack trace as a string
     */
    public static String filterStackTraceByPackagePrefix(final Throwable throwable, final String packagePrefix) {
        // A null throwable gives an empty string rather than an exception.
        if (throwable == null) {
            return "";
        }
        if (StringUtils.isEmpty(packagePrefix)) {
            return throwable.toString();
        }
        // Any failure while filtering falls back to the plain toString, so logging never throws
        // from here.
        try {
            return doFilter(throwable, packagePrefix);
        } catch (final Exception e) {
            s_logger.warn("filtering stack trace by {} failed", packagePrefix, e);
            return throwable.toString();
        }
    }

    private static String doFilter(final Throwable throwable, final String packagePrefix) {
        // An empty frame array falls back to toString instead of joining nothing into an empty
        // string.
        return Optional.ofNullable(ExceptionUtils.getStackFrames(throwable))
                .filter(frames -> frames.length > 0)
                .map(frames -> filterFrames(frames, packagePrefix))
                .orElseGet(throwable::toString);
    }

    // Keeps the first line, "Caused by:" lines and frames containing the prefix, within the first MAX_FRAMES lines
    private static String filterFrames(final String[] frames, final String packagePrefix) {
        // Lines past 800 are dropped even if they match, including later "Caused by:" lines.
        final int limit = Math.min(frames.length, MAX_FRAMES);
        return IntStream.range(0, limit)
                .filter(i -> shouldIncludeFrame(i, frames[i], packagePrefix))
                .mapToObj(i -> frames[i])
                .collect(Collectors.joining(LINE_SEPARATOR));
    }

    private static boolean shouldIncludeFrame(final int index, final String frame, final String packagePrefix) {
        // Index 0 is the exception message line; it is kept even though it rarely contains the
        // prefix.
        return index == 0
                || frame.contains(packagePrefix)
                || frame.trim().startsWith(CAUSED_BY_PREFIX);
    }
}
