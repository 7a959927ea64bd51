// Stand-in for the install4j runtime (not served): how often an update check is due.
package com.install4j.api.update;

import java.time.Duration;

public enum UpdateSchedule {
    DAILY(Duration.ofDays(1));

    final Duration period;

    UpdateSchedule(Duration period) {
        this.period = period;
    }
}
