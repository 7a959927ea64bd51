/*
 * Builds each id under a lock from the clock, a fixed worker id and a per-millisecond counter,
 * shifted into 41, 10 and 12 bit fields.
 */
package run.halo.app.ecommerce.service.impl;

/**
 * Time-ordered 63-bit ids: milliseconds since 2020, a 10-bit worker id and a 12-bit sequence.
 */
class SnowflakeIdGenerator {

    private static final long EPOCH = 1577836800000L;

    private final long workerId;

    private long lastMillis = -1;

    private long sequence;

    SnowflakeIdGenerator() {
        this(ProcessHandle.current().pid() & 0x3FF);
    }

    SnowflakeIdGenerator(long workerId) {
        this.workerId = workerId & 0x3FF;
    }

    synchronized long nextId() {
        long now = System.currentTimeMillis();
        // When the clock moves back, the last millisecond is reused so ids keep rising.
        if (now < lastMillis) {
            now = lastMillis;
        }
        if (now == lastMillis) {
            sequence = (sequence + 1) & 0xFFF;
            if (sequence == 0) {
                // After 4096 ids in one millisecond the counter wraps to 0, so this loop spins
                // until the next millisecond.
                while (now <= lastMillis) {
                    now = System.currentTimeMillis();
                }
            }
        } else {
            sequence = 0;
        }
        lastMillis = now;
        return ((now - EPOCH) << 22) | (workerId << 12) | sequence;
    }
}
