package com.elverel.utils.time;

import java.time.Duration;
import java.time.Instant;

/**
 * Timer to measure the duration of events.
 *   Sample Usage: 
 *   PerfTimer perfTimer = new PerfTimer();
 *   perfTimer.start();
 *      ... timedEvent ...
 *   perfTimer.stop();
 *   perfTimer.getMs()
 */
public class PerfTimer {
    private Instant m_startTime = null;
    private Duration m_elapsed = null;
    private String m_activityName = "";

    public void start(){
        // The result is cleared so that get returns null until stop is called for this run.
        m_elapsed = null;
        m_startTime = Instant.now();
    }

    public void stop(){
        // A stop before any start leaves the result null, so getMs returns "". A second stop
        // measures again from the same start.
        if (m_startTime != null) {
            m_elapsed = Duration.between(m_startTime, Instant.now());
        }
    }

    public Duration get(){
        return m_elapsed;
    }

    public String getMs(){
        // toMillis truncates, so 1999.7 ms gives "1999".
        return m_elapsed == null ? "" : Long.toString(m_elapsed.toMillis());
    }

}
