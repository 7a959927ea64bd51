/*
 * Collects per-process resource usage from /proc for processes whose command line matches the
 * configured pattern, and sums it per group of ids parsed from that command line. getMetrics lists
 * the numeric /proc entries and hands each one to collect. collect reads cmdline, stat,
 * smaps_rollup and io, stores the reading in a pid-keyed cache and adds totals and growth into a
 * 13-slot array for the group. The cache and pass counter live across calls, and growth is counted
 * only for a pid also read in the previous pass.
 */
package io.arenadata.adcc.agent.metrics;

import io.arenadata.adcc.agent.metrics.model.AdccMetrics;
import io.arenadata.adcc.agent.metrics.model.GpMetrics;
import io.arenadata.adcc.agent.metrics.model.ProcessMetrics;
import io.arenadata.adcc.agent.metrics.model.ProcessMetricsCacheEntry;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Reads this machine's /proc: each process whose command line matches the command pattern is
 * read (times in milliseconds, sizes in bytes), grouped by the ids parsed from its command line,
 * and summed per group. The diffs are the growth since the previous call for the same process.
 */
@Service
public class ProcessMetricService {
    private static final Logger logger = LoggerFactory.getLogger(ProcessMetricService.class);
    private static final Path PROC = Paths.get("/proc");
    private static final long TICK_MS = 10; // USER_HZ is 100 on Linux
    private static final long PAGE_SIZE = 4096;

    private final GpMetricsProcessor gpMetricsProcessor;
    private final Pattern commandPattern;
    /**
     * Last reading per pid; once getMetrics returns it holds only pids read in that pass.
     */
    private final Map<Integer, ProcessMetricsCacheEntry> cache = new HashMap<>();
    /**
     * Counts calls to getMetrics; each cache entry is stored with the pass it was read in, which
     * is how stale pids are found.
     */
    private int pass;

    public ProcessMetricService(final GpMetricsProcessor gpMetricsProcessor,
                                final ProcessMetricExecutorProperties properties) {
        this.gpMetricsProcessor = gpMetricsProcessor;
        this.commandPattern = Pattern.compile(properties.getCommandPattern());
    }

    /**
     * Synchronized because every call mutates pass and the non-concurrent cache.
     */
    public synchronized List<AdccMetrics> getMetrics() {
        pass++;
        // The first field of /proc/uptime is seconds since boot with a fraction, e.g. "3600.25
        // 1200.00" gives 3600250 ms; a read failure throws IllegalStateException out of this
        // method.
        long systemUptimeMs = (long) (Double.parseDouble(read(PROC.resolve("uptime")).split("\\s+")[0]) * 1000);
        // Linked so groups come out in the order their first process was found; keys compare by
        // all three ids.
        Map<GpMetrics, long[]> groups = new LinkedHashMap<>();
        try (Stream<Path> dirs = Files.list(PROC)) {
            // Only all-digit names are process directories, so entries such as self or sys are
            // skipped.
            dirs.filter(dir -> dir.getFileName().toString().chars().allMatch(Character::isDigit))
                    .forEach(dir -> collect(dir, systemUptimeMs, groups));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot list " + PROC, e);
        }
        // Processes that were not seen in this pass are gone.
        cache.values().removeIf(entry -> entry.expirationCounter() != pass);
        List<AdccMetrics> result = new ArrayList<>();
        // Slot order must match the ProcessMetrics constructor: uss, rss, pss, bytes read, bytes
        // written, max uptime, cpu time, vsize, process count, then max uptime growth and growth
        // of cpu time, bytes read and bytes written, the last five cast to int.
        groups.forEach((gpMetrics, s) -> result.add(new AdccMetrics(new ProcessMetrics(
                s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], (int) s[8],
                (int) s[9], (int) s[10], (int) s[11], (int) s[12]), gpMetrics)));
        return result;
    }

    private void collect(final Path dir, final long systemUptimeMs, final Map<GpMetrics, long[]> groups) {
        try {
            // Arguments in cmdline are NUL-separated; kernel threads have an empty one and are
            // skipped below.
            String cmdline = new String(Files.readAllBytes(dir.resolve("cmdline")), StandardCharsets.UTF_8)
                    .replace('\0', ' ').trim();
            if (cmdline.isEmpty() || !commandPattern.matcher(cmdline).find()) {
                return;
            }
            int pid = Integer.parseInt(dir.getFileName().toString());
            String stat = read(dir.resolve("stat"));
            // Fields after the command name, which is in parentheses and may hold spaces.
            String[] f = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
            // After the closing parenthesis f[0] is the state field, so f[11] and f[12] are user
            // and system time in ticks; e.g. 150 + 50 ticks give 2000 ms.
            long procTime = (Long.parseLong(f[11]) + Long.parseLong(f[12])) * TICK_MS;
            // f[19] is the start time in ticks after boot; with 3600250 ms since boot and a start
            // of 300000 ticks (3000000 ms), uptime is 600250 ms.
            long uptime = systemUptimeMs - Long.parseLong(f[19]) * TICK_MS;
            long vsize = Long.parseLong(f[20]);
            Map<String, Long> smaps = keyValues(dir.resolve("smaps_rollup"));
            // When smaps_rollup is missing or unreadable keyValues returns an empty map, so Rss
            // falls back to resident pages f[21] times 4096, and Pss and USS become 0.
            long rss = smaps.containsKey("Rss") ? smaps.get("Rss") * 1024 : Long.parseLong(f[21]) * PAGE_SIZE;
            long pss = smaps.getOrDefault("Pss", 0L) * 1024;
            long uss = (smaps.getOrDefault("Private_Clean", 0L) + smaps.getOrDefault("Private_Dirty", 0L)) * 1024;
            // An unreadable io file leaves both byte counts at 0.
            Map<String, Long> io = keyValues(dir.resolve("io"));
            long bytesRead = io.getOrDefault("read_bytes", 0L);
            long bytesWritten = io.getOrDefault("write_bytes", 0L);

            ProcessMetricsCacheEntry previous = cache.get(pid);
            // A pid seen before with a longer uptime was reused by a new process.
            if (previous != null && previous.uptime() > uptime) {
                // With previous dropped, a reused pid adds its totals but no growth in this pass.
                previous = null;
            }
            // Stored before the sums so the next pass can diff against this reading.
            cache.put(pid, new ProcessMetricsCacheEntry(pid, pass, uptime, procTime, bytesRead, bytesWritten));

            // Processes whose parsed ids are equal share one array, created zeroed on first sight.
            long[] sums = groups.computeIfAbsent(gpMetricsProcessor.process(cmdline), k -> new long[13]);
            sums[0] += uss;
            sums[1] += rss;
            sums[2] += pss;
            sums[3] += bytesRead;
            sums[4] += bytesWritten;
            // Uptime is the longest in the group, not a sum.
            sums[5] = Math.max(sums[5], uptime);
            sums[6] += procTime;
            sums[7] += vsize;
            sums[8]++;
            if (previous != null) {
                // Uptimes of 60000 then 75000 ms give 15000; the group keeps the largest such
                // step.
                sums[9] = Math.max(sums[9], uptime - previous.uptime());
                sums[10] += procTime - previous.procTime();
                sums[11] += bytesRead - previous.bytesRead();
                sums[12] += bytesWritten - previous.bytesWritten();
            }
        } catch (IOException | RuntimeException e) {
            // The process ended while it was read, or its files are not readable.
            logger.debug("Skipping {}: {}", dir, e.toString());
        }
    }

    /**
     * The IllegalStateException is a RuntimeException, so inside collect it is caught and only
     * that process is skipped.
     */
    private static String read(final Path file) {
        try {
            return Files.readString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    /**
     * Lines such as "Rss:   1234 kB" or "read_bytes: 42" as name to number; empty when the file
     * cannot be read.
     */
    private static Map<String, Long> keyValues(final Path file) {
        Map<String, Long> values = new HashMap<>();
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                // "Rss:   1234 kB" splits into "Rss" and "1234 kB", and the first word is the
                // number; lines with a second colon or a non-digit value are skipped.
                String[] parts = line.split(":\\s*");
                if (parts.length == 2) {
                    String number = parts[1].split("\\s+")[0];
                    if (!number.isEmpty() && number.chars().allMatch(Character::isDigit)) {
                        values.put(parts[0], Long.parseLong(number));
                    }
                }
            }
        } catch (IOException e) {
            return values;
        }
        return values;
    }
}
