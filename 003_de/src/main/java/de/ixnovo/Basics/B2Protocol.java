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
        String line = dateFormat == null || dateFormat.isEmpty() ? text : new SimpleDateFormat(dateFormat).format(new Date()) + " " + text;
        System.out.println(line);
        for (java.util.logging.Handler h : handlers) h.publish(new java.util.logging.LogRecord(java.util.logging.Level.INFO, line + System.lineSeparator()));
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

    private final java.util.List<java.util.logging.Handler> handlers = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Also writes every logged line to the stream, in the formatter's form (autoFlush: after each line). */
    public java.util.logging.Handler addHandler(java.io.OutputStream out, java.util.logging.Formatter formatter, boolean autoFlush) {
        java.util.logging.Handler h = new java.util.logging.StreamHandler(out, formatter) {
            @Override
            public synchronized void publish(java.util.logging.LogRecord record) {
                super.publish(record);
                if (autoFlush) flush();
            }
        };
        handlers.add(h);
        return h;
    }

    public void removeHandler(java.util.logging.Handler handler) {
        if (handler != null && handlers.remove(handler)) handler.flush();
    }

    /** Sets the log level (see getLogLevel). */
    public static void setLogLevel(Integer level) {
        System.setProperty("LogLevel", String.valueOf(level == null ? 0 : level));
    }

    public void flushLog() {
        System.out.flush();
        for (java.util.logging.Handler h : handlers) h.flush();
    }

    /** Flushes the log; the log goes to standard output, so there is no file to rotate. */
    public void flushAndRotate() {
        flushLog();
    }

    /** The exception, if messages of that level are written. */
    public Throwable error(java.util.logging.Level level, Throwable t) {
        if (showLevel(level)) error(t);
        return t;
    }

    public static void startTimer(java.util.logging.Level level, String name) {
        startTimer(level.intValue(), name);
    }

    public static void stopTimer(java.util.logging.Level level, String name) {
        stopTimer(convertJava2BTFLogLevel(level), name);
    }

    /** A configuration message (written at level 20). */
    public void config(String text) {
        protocol(20, text);
    }

    /** The log level number (0, 10, 50, 100) of a java.util.logging level. */
    public static int convertJava2BTFLogLevel(java.util.logging.Level level) {
        int v = level.intValue();
        return v <= java.util.logging.Level.ALL.intValue() ? 0 : v < java.util.logging.Level.WARNING.intValue() ? 10
                : v < java.util.logging.Level.SEVERE.intValue() ? 50 : 100;
    }

    /** Sets the log level: a number (0, 10, 50, 100) or a java.util.logging level name. */
    public void setLevel(String level) {
        try {
            setLogLevel(Integer.valueOf(level.trim()));
        } catch (NumberFormatException e) {
            setLogLevel(convertJava2BTFLogLevel(java.util.logging.Level.parse(level.trim())));
        }
    }

    /** The log goes to standard output (the console). */
    public boolean isLogToConsole() {
        return true;
    }

    /** There is no log directory; the log is the console. */
    public boolean isLogDirAccessGranted() {
        return false;
    }
    /** Writes the text at the log level number (see getLogLevel). */
    public void log(int level, String text) {
        protocol(level, text);
    }

    /** Sets the log level to that of the java.util.logging level. */
    public void setLevel(java.util.logging.Level level) {
        setLogLevel(convertJava2BTFLogLevel(level));
    }

    /** The java.util.logging level of a log level number (see getLevel). */
    public static java.util.logging.Level convertBTF2JavaLogLevel(Integer level) {
        int l = level == null ? 0 : level;
        return l <= 0 ? java.util.logging.Level.ALL : l < 50 ? java.util.logging.Level.INFO
                : l < 100 ? java.util.logging.Level.WARNING : java.util.logging.Level.SEVERE;
    }

    private final Map<String, long[]> measures = new HashMap<>();

    /** Starts (again) the time measurement of that name; the times of a name add up. */
    public synchronized void startMeasure(String name) {
        measures.computeIfAbsent(name, k -> new long[3])[0] = System.nanoTime();
    }

    public synchronized void stopMeasure(String name) {
        long[] m = measures.get(name);
        if (m != null && m[0] != 0) {
            m[1] += System.nanoTime() - m[0];
            m[2]++;
            m[0] = 0;
        }
    }

    /** Writes the total time and count of the measurement, if messages of that level are written. */
    public synchronized void printMeasure(java.util.logging.Level level, String name) {
        long[] m = measures.get(name);
        if (m != null && showLevel(level))
            protocol(convertJava2BTFLogLevel(level), name + ": " + m[1] / 1000000 + " ms (" + m[2] + "x)");
    }
}
