/*
 * Polls the parent process every five seconds on a daemon thread and exits the JVM with status 0
 * once that process is gone.
 */
package com.elverel.connect;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks every few seconds that the parent process still runs, and ends the server when it is gone.
 */
public class HeartBeatTask
{
    private static final Logger LOGGER = LoggerFactory.getLogger(HeartBeatTask.class);
    static final long PERIOD_SECONDS = 5;

    private final int m_parentPid;
    private final ScheduledExecutorService m_scheduler;

    public HeartBeatTask(int parentPid)
    {
        m_parentPid = parentPid;
        // The thread is a daemon, so the scheduler alone never keeps the JVM running.
        m_scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "heartbeat");
            thread.setDaemon(true);
            return thread;
        });
        // The first check runs one period after construction, and then every 5 seconds at a fixed
        // rate.
        m_scheduler.scheduleAtFixedRate(this::check, PERIOD_SECONDS, PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    boolean isParentAlive()
    {
        // A pid with no process gives an empty Optional, which counts as not alive.
        return ProcessHandle.of(m_parentPid).map(ProcessHandle::isAlive).orElse(false);
    }

    private void check()
    {
        if (!isParentAlive())
        {
            LOGGER.info("Parent process {} has exited; shutting down.", m_parentPid);
            m_scheduler.shutdown();
            System.exit(0);
        }
    }
}
