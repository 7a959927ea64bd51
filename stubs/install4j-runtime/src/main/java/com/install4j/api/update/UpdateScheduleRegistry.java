// Stand-in for the install4j runtime (not served): keeps the schedule and the time of the last
// check for this process.
package com.install4j.api.update;

import java.time.Instant;

public class UpdateScheduleRegistry {

    private static UpdateSchedule schedule;
    private static Instant lastCheck;

    public static synchronized void setUpdateSchedule(UpdateSchedule updateSchedule) {
        schedule = updateSchedule;
    }

    /** True when a schedule is set and its period has passed since the last check; the check time is then reset. */
    public static synchronized boolean checkAndReset() {
        Instant now = Instant.now();
        if (schedule == null || (lastCheck != null && lastCheck.plus(schedule.period).isAfter(now))) {
            return false;
        }
        lastCheck = now;
        return true;
    }
}
