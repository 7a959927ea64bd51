package de.ixnovo.Basics;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The program's log on standard output. A message carries a level; it is written when the
 * level is at least the log level (system property {@code LogLevel}, default 0). Each line
 * starts with the time in the date format, unless that is empty.
 */
public class B2Protocol {
    private static final B2Protocol INSTANCE = new B2Protocol();
    private static final Map<String, Long> TIMERS = new HashMap<>();

    private String dateFormat = "yyyy-MM-dd HH:mm:ss.SSS";

    public static B2Protocol getInstance() {
        return INSTANCE;
    }

    public static int getLogLevel() {
        return Integer.getInteger("LogLevel", 0);
    }

    public static void protocol(String text) {
        protocol(10, text);
    }

    public static void protocol(int level, String text) {
        if (level >= getLogLevel()) INSTANCE.write(text);
    }

    public static void startTimer(int level, String name) {
        synchronized (TIMERS) {
            TIMERS.put(name, System.nanoTime());
        }
    }

    public static void stopTimer(int level, String name) {
        Long start;
        synchronized (TIMERS) {
            start = TIMERS.remove(name);
        }
        if (start != null) protocol(level, name + ": " + (System.nanoTime() - start) / 1000000 + " ms");
    }

    public synchronized void setDateFormat(String format) {
        dateFormat = format;
    }

    private synchronized void write(String text) {
        if (dateFormat == null || dateFormat.isEmpty()) System.out.println(text);
        else System.out.println(new SimpleDateFormat(dateFormat).format(new Date()) + " " + text);
    }

    public void info(String text) {
        protocol(10, text);
    }

    public void warning(String text) {
        protocol(50, "WARNUNG: " + text);
    }

    public void error(String text) {
        protocol(100, "FEHLER: " + text);
    }

    /** Writes the exception with its stack trace; returns it (callers wrap it). */
    public Throwable error(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        protocol(100, "FEHLER: " + sw.toString().trim());
        return t;
    }

    public void severe(Throwable t) {
        error(t);
    }

    /** The log level as a java.util.logging level (0: all, 50 and up: warnings, 100: errors). */
    public java.util.logging.Level getLevel() {
        int l = getLogLevel();
        return l <= 0 ? java.util.logging.Level.ALL : l < 50 ? java.util.logging.Level.INFO
                : l < 100 ? java.util.logging.Level.WARNING : java.util.logging.Level.SEVERE;
    }

    public void severe(String text) {
        error(text);
    }
    private volatile boolean logThreadName;

    /** With true every line names the thread that wrote it. */
    public void setLogThreadName(boolean logThreadName) {
        this.logThreadName = logThreadName;
    }

    public void fine(String text) {
        protocol(5, thread() + text);
    }

    public void finer(String text) {
        protocol(2, thread() + text);
    }

    private String thread() {
        return logThreadName ? "[" + Thread.currentThread().getName() + "] " : "";
    }

    /** True if messages of that level are written (see getLevel). */
    public boolean showLevel(java.util.logging.Level level) {
        return level.intValue() >= getLevel().intValue();
    }
}
