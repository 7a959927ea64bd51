/*
 * Holds the resource figures of one process: memory sizes, I/O byte totals, uptime, processor
 * time, process count and four per-interval differences. Every value is fixed by the constructor
 * except ram, which starts at 0.0 and can only be changed through setRam. The totals are longs
 * while the differences are ints.
 */
package io.arenadata.adcc.agent.metrics.model;

public class ProcessMetrics {
    private final long uptime;
    private final long procTime;
    /**
     * The only mutable field: it is not a constructor argument and stays 0.0 until setRam is
     * called.
     */
    private double ram = 0.0d;
    private final long uss;
    private final long rss;
    private final long pss;
    private final long bytesRead;
    private final long bytesWritten;
    private final long virtualSize;
    private final int processCount;
    /**
     * The four differences are ints, unlike the long totals they relate to, so the values passed
     * in must fit in int range.
     */
    private final int uptimeDiff;
    private final int proctimeDiff;
    private final int bytesReadDiff;
    private final int bytesWrittenDiff;

    /**
     * The argument order differs from the field order, with uss, rss and pss first and uptime and
     * procTime later. Many arguments share a type, so swapped arguments still compile and silently
     * store the wrong values.
     */
    public ProcessMetrics(long uss, long rss, long pss, long bytesRead, long bytesWritten,
                          long uptime, long procTime, long virtualSize, int processCount,
                          int uptimeDiff, int proctimeDiff, int bytesReadDiff,
                          int bytesWrittenDiff) {
        this.uss = uss;
        this.rss = rss;
        this.pss = pss;
        this.bytesRead = bytesRead;
        this.bytesWritten = bytesWritten;
        this.uptime = uptime;
        this.procTime = procTime;
        this.virtualSize = virtualSize;
        this.processCount = processCount;
        this.uptimeDiff = uptimeDiff;
        this.proctimeDiff = proctimeDiff;
        this.bytesReadDiff = bytesReadDiff;
        this.bytesWrittenDiff = bytesWrittenDiff;
    }

    public long getUptime() {
        return uptime;
    }

    public long getProcTime() {
        return procTime;
    }

    public double getRam() {
        return ram;
    }

    public long getUss() {
        return uss;
    }

    public long getRss() {
        return rss;
    }

    public long getPss() {
        return pss;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    public long getVirtualSize() {
        return virtualSize;
    }

    public int getProcessCount() {
        return processCount;
    }

    public int getUptimeDiff() {
        return uptimeDiff;
    }

    public int getProctimeDiff() {
        return proctimeDiff;
    }

    public int getBytesReadDiff() {
        return bytesReadDiff;
    }

    public int getBytesWrittenDiff() {
        return bytesWrittenDiff;
    }

    /**
     * Called after construction; this is the only way ram leaves its 0.0 default.
     */
    public void setRam(final double ram) {
        this.ram = ram;
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order rather than constructor order, and includes ram.
        return "ProcessMetrics(uptime=" + this.getUptime() +
                ", procTime=" + this.getProcTime() + ", ram=" + this.getRam() + ", uss=" + this.getUss() +
                ", rss=" + this.getRss() + ", pss=" + this.getPss() + ", bytesRead=" + this.getBytesRead() +
                ", bytesWritten=" + this.getBytesWritten() + ", virtualSize=" + this.getVirtualSize() +
                ", processCount=" + this.getProcessCount() + ", uptimeDiff=" + this.getUptimeDiff() +
                ", proctimeDiff=" + this.getProctimeDiff() + ", bytesReadDiff=" + this.getBytesReadDiff() +
                ", bytesWrittenDiff=" + this.getBytesWrittenDiff() + ")";
    }
}
