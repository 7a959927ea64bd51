/*
 * Value key made of session, segment and ccnt ids; equals and hashCode use all three, so equal ids
 * land in one group when used as a map key.
 */
package io.arenadata.adcc.agent.metrics.model;

import java.util.Objects;

/**
 * The ids of a backend process; -1 marks an unknown id. Processes with equal ids are grouped.
 */
public class GpMetrics {
    private final int sessionId;
    private final int segmentId;
    private final int ccnt;

    public GpMetrics(int sessionId, int segmentId, int ccnt) {
        this.sessionId = sessionId;
        this.segmentId = segmentId;
        this.ccnt = ccnt;
    }

    public int getSessionId() {
        return sessionId;
    }

    public int getSegmentId() {
        return segmentId;
    }

    public int getCcnt() {
        return ccnt;
    }

    @Override
    public boolean equals(final Object o) {
        // Pattern-matching instanceof makes null and other types compare unequal.
        return o instanceof GpMetrics other
                && sessionId == other.sessionId && segmentId == other.segmentId && ccnt == other.ccnt;
    }

    @Override
    public int hashCode() {
        return Objects.hash(sessionId, segmentId, ccnt);
    }

    @Override
    public String toString() {
        return "GpMetrics(sessionId=" + sessionId + ", segmentId=" + segmentId + ", ccnt=" + ccnt + ")";
    }
}
