/*
 * Declares the tray manager bean and a TrayIcon bean that asks the manager to add its icon, so the
 * icon appears while the context is starting.
 */
package fr.solmedex.agent.configuration;

import fr.solmedex.agent.system.DevBoxSystrayManager;

import java.awt.AWTException;
import java.awt.GraphicsEnvironment;
import java.awt.SystemTray;
import java.awt.TrayIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SystrayConfiguration {

    private static final Logger log = LoggerFactory.getLogger(SystrayConfiguration.class);

    @Bean
    public DevBoxSystrayManager systrayManager() {
        return new DevBoxSystrayManager();
    }

    /**
     * Puts the agent's icon in the system tray; without a tray the agent runs on without it.
     */
    @Bean
    public TrayIcon registerTrayIcon(DevBoxSystrayManager systrayManager) throws AWTException {
        // Without a display or tray support the bean is null. The manager then keeps no icon, and
        // removeTrayIcon later has nothing to remove.
        if (GraphicsEnvironment.isHeadless() || !SystemTray.isSupported()) {
            log.warn("System tray not supported, no tray icon");
            return null;
        }
        return systrayManager.addTrayIcon();
    }
}
