/*
 * Masks secret values in connect strings and property sets before they are logged, routes query
 * text to a separate logger, and logs JVM garbage collector and memory figures. Connect strings
 * pass two regex replacements in turn. Properties are copied with secret-looking keys masked.
 */
package com.elverel.util;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logging helpers of the server: secrets are masked before connect strings and properties are logged.
 */
public final class LogHelpers
{
    private static final Logger LOGGER = LoggerFactory.getLogger(LogHelpers.class);
    private static final Logger QUARANTINE_LOGGER = LoggerFactory.getLogger("quarantine");
    static final String MASK = "********";
    /**
     * Keys are matched case-insensitively as substrings, so "dbPassword" and "apiToken" count as
     * secret.
     */
    private static final String[] SECRET_WORDS = {"password", "pwd", "secret", "token", "credential"};
    // key=value pairs in urls: ?password=x&..., ;password=x;..., password=x,...
    private static final Pattern SECRET_IN_URL = Pattern.compile(
        "(?i)((?:password|pwd|secret|token|credential)[a-z_]*=)([^;&,)]*)");
    // user:password@ in urls
    private static final Pattern USER_INFO = Pattern.compile("(//[^/@:;]*:)([^/@]*)(@)");

    private LogHelpers()
    {
    }

    public static void flushLogs()
    {
        System.out.flush();
        System.err.flush();
    }

    public static String getSanitizedConnectString(String connectString)
    {
        if (connectString == null)
        {
            return null;
        }
        // Any key part from a secret word up to '=' is kept, and its value up to ;, &, a comma or
        // ) is masked. For example, "?Password=abc&ssl=1" gives "?Password=********&ssl=1".
        String masked = SECRET_IN_URL.matcher(connectString).replaceAll("$1" + MASK);
        // This runs on the already masked text. "//user:pw@host" becomes "//user:********@host",
        // keeping the user name.
        return USER_INFO.matcher(masked).replaceAll("$1" + MASK + "$3");
    }

    public static Properties getSanitizedProperties(Properties properties)
    {
        Properties sanitized = new Properties();
        // Only String keys with String values are copied into a new object, so the caller's
        // properties stay unmasked.
        for (String key : properties.stringPropertyNames())
        {
            sanitized.setProperty(key, isSecret(key) ? MASK : properties.getProperty(key));
        }
        return sanitized;
    }

    private static boolean isSecret(String key)
    {
        String lower = key.toLowerCase(Locale.ROOT);
        for (String word : SECRET_WORDS)
        {
            if (lower.contains(word))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Query text goes only to the "quarantine" logger, at debug level, with its hash.
     */
    public static void logQuarantine(String message, String query, long queryHash)
    {
        // The main logger gets only the hash, so both logs can be joined by hash without query
        // text appearing in the main one.
        LOGGER.debug("{} query hash {}", message, queryHash);
        QUARANTINE_LOGGER.debug("{} [{}] {}", message, queryHash, query);
    }

    public static void logGCMetrics()
    {
        for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans())
        {
            LOGGER.info("GC {}: count={}, time={} ms", gc.getName(), gc.getCollectionCount(), gc.getCollectionTime());
        }
    }

    public static void logMemoryMetrics()
    {
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        MemoryUsage nonHeap = ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage();
        LOGGER.info("Memory: heap used={} committed={} max={}, non-heap used={}",
            heap.getUsed(), heap.getCommitted(), heap.getMax(), nonHeap.getUsed());
    }
}
