/*
 * When the context closes, takes down the tray icon and then stops the shared task scheduler that
 * runs reconnects and STOMP heartbeats.
 */
package fr.solmedex.agent.configuration;

import fr.solmedex.agent.system.DevBoxSystrayManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Component;

/**
 * On shutdown, takes the tray icon down and stops the scheduled tasks (update check, reconnects).
 */
@Component
public class ContextClosedHandler implements ApplicationListener<ContextClosedEvent> {

    @Autowired
    ThreadPoolTaskScheduler scheduler;

    @Autowired
    DevBoxSystrayManager systrayManager;

    @Override
    public void onApplicationEvent(ContextClosedEvent event) {
        // removeTrayIcon does nothing when no icon was ever added, as in a headless start.
        systrayManager.removeTrayIcon();
        scheduler.shutdown();
    }
}
