/*
 * Builds the tray icon and its popup menu. Menu actions run on the AWT event thread and reach the
 * updater, the STOMP client and the application context. addTrayIcon keeps the icon so that
 * actions can show balloon messages on it and removeTrayIcon can take it down. The bean is made by
 * a configuration method and gets its fields by injection afterwards.
 */
package fr.solmedex.agent.system;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.solmedex.agent.diagnosis.DevboxDiagnosisScanner;
import fr.solmedex.agent.stomp.client.stomp.DbxAgentStompClient;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.net.ProxySelector;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.info.InfoProperties;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The agent's tray icon and its menu: update check, diagnosis, reconnection to the backend and exit.
 */
public class DevBoxSystrayManager {

    private static final Logger log = LoggerFactory.getLogger(DevBoxSystrayManager.class);

    @Value("${devbox-sante.agent.session-id}")
    String sessionId;

    /**
     * Resolved by type to the build info bean; its name and version entries form the tooltip.
     */
    @Autowired
    private InfoProperties infoProperties;

    /**
     * The running context; closing it through SpringApplication.exit publishes the close event
     * that ContextClosedHandler handles.
     */
    @Autowired
    private ConfigurableApplicationContext shutdownManager;

    @Autowired
    private DbxInstall4jUpdater i4jUpdater;

    @Autowired
    private DbxAgentStompClient dbxAgentStompClient;

    @Autowired
    private DevboxDiagnosisScanner devboxScanManager;

    @Autowired
    private ObjectMapper objectMapper;

    @Autowired
    private ProxySelector httpProxyManager;

    /**
     * Null until addTrayIcon succeeds and again after removeTrayIcon; menu actions read it at
     * click time.
     */
    private TrayIcon trayIcon;

    public TrayIcon addTrayIcon() throws AWTException {
        PopupMenu menu = new PopupMenu();
        // With a null action the item is disabled, so the session id shows as a line that can't be
        // clicked.
        menu.add(item("Session : " + sessionId, null));
        menu.add(item("Rechercher une mise à jour", e -> {
            if (!i4jUpdater.checkAndForceUpdate()) {
                trayIcon.displayMessage("Mise à jour", "Aucune mise à jour", TrayIcon.MessageType.INFO);
            }
        }));
        menu.add(item("Diagnostic", e -> trayIcon.displayMessage("Diagnostic", diagnosis(), TrayIcon.MessageType.INFO)));
        menu.add(item("Reconnecter", e -> dbxAgentStompClient.connect()));
        // exit closes the context, which removes the icon and stops the scheduler, and returns the
        // exit code that System.exit then uses.
        menu.add(item("Quitter", e -> System.exit(SpringApplication.exit(shutdownManager))));
        // No icon art ships with the agent: a blank image stands in for it.
        trayIcon = new TrayIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB),
                infoProperties.get("name") + " " + infoProperties.get("version"), menu);
        trayIcon.setImageAutoSize(true);
        SystemTray.getSystemTray().add(trayIcon);
        return trayIcon;
    }

    public void removeTrayIcon() {
        if (trayIcon != null) {
            SystemTray.getSystemTray().remove(trayIcon);
            trayIcon = null;
        }
    }

    /**
     * The diagnosis report as JSON, with the proxy that the connection to the backend goes through.
     */
    public String diagnosis() {
        // Copied into a new LinkedHashMap so the scanner's entries come first, followed by
        // sessionId, backendConnected and proxy.
        Map<String, Object> report = new LinkedHashMap<>(devboxScanManager.scan());
        report.put("sessionId", sessionId);
        report.put("backendConnected", dbxAgentStompClient.isConnected());
        report.put("proxy", httpProxyManager.select(URI.create(dbxAgentStompClient.getUrl().replaceFirst("^ws", "http"))).toString());
        try {
            String json = objectMapper.writeValueAsString(report);
            log.info("Diagnostic : {}", json);
            return json;
        } catch (JsonProcessingException e) {
            // Wrapped in an unchecked exception so the method can be called from a menu
            // ActionListener, which declares no checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    private static MenuItem item(String label, ActionListener action) {
        MenuItem item = new MenuItem(label);
        if (action == null) {
            item.setEnabled(false);
        } else {
            item.addActionListener(action);
        }
        return item;
    }
}
