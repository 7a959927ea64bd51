package io.arenadata.adcc.common.util;

import io.arenadata.adcc.common.CommonConfiguration;

import java.time.LocalDateTime;

public final class MetricUtil {
    private static final long BUCKET_SECONDS = 60;

    private MetricUtil() {
    }

    /**
     * The number of the minute that the time falls in, counted from the epoch.
     */
    public static long toBucketId(final LocalDateTime datetime) {
        return datetime.toEpochSecond(CommonConfiguration.ZONE_OFFSET) / BUCKET_SECONDS;
    }
}
