/*
 * Starts the Kai Swing client. main merges command-line arguments into B2Parameter and starts the
 * logger. A background thread works out a Spring profile plus server, proxy and SSL properties
 * from the connection settings, then runs Spring Boot. Meanwhile the main thread sets the look and
 * feel and shows a progress bar named after startup, which polls StartupLogger. Once the context
 * is refreshed, the event listener initialises the DialogController. setApplicationContext stores
 * the context in a static field, and getInstance, getAppCtx and destroy all read that field.
 */
package de.ixnovo.Kai.client;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Connections.B2HostnameVerifier;
import de.ixnovo.Kai.Images;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.client.abi.CtrlAbi;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.client.freeitemsdef.CtrlFid;
import de.ixnovo.Kai.client.gang.CtrlGang;
import de.ixnovo.Kai.client.layoutdef.CtrlLayoutDef;
import de.ixnovo.Kai.client.select.CtrlSelect;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.server.services.serverInfoService.StartupLogger;
import de.ixnovo.jGoodies.look.LookAndFeel;
import de.ixnovo.spring.configurer.CryptPropertyPlaceholderConfigurer;

import java.util.Optional;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.apache.poi.util.IOUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * Java Hauptklasse des Client
 */
@SpringBootApplication
@Component
public class KaiClient implements ApplicationContextAware {

    @Autowired
    private static KaiClient instance;
    /**
     * Controllers and the service provider are injected by Spring and exposed through the getters
     * below; they are null until injection has run.
     */
    @Autowired private CtrlAbi ctrlAbi;
    @Autowired private CtrlAnl ctrlAnl;
    @Autowired private CtrlFid ctrlFid;
    @Autowired private CtrlGang ctrlGang;
    @Autowired private CtrlSelect ctrlSelect;
    @Autowired private CtrlLayoutDef ctrlLayoutDef;
    @Autowired private ServiceProvider serviceProvider;

    /**
     * Static so that getInstance, a static method, can reach the context; it stays null until
     * Spring calls setApplicationContext.
     */
    private static ApplicationContext _applicationContext;

    /**
     * Looks up the KaiClient bean lazily and caches it; calling this before setApplicationContext
     * has run dereferences a null context.
     */
    public static KaiClient getInstance() {
        if (instance == null) {
            instance = _applicationContext.getBean(KaiClient.class);
        }
        return instance;
    }

    /**
     * The constructor runs when Spring creates the bean, before fields are injected and before the
     * context refresh that triggers handleContextStart.
     */
    public KaiClient() {
        new DialogController();
    }

    public CtrlAbi getCtrlAbi() { return ctrlAbi; }
    public CtrlAnl getCtrlAnl() { return ctrlAnl; }
    public CtrlFid getCtrlFid() { return ctrlFid; }
    public CtrlGang getCtrlGang() { return ctrlGang; }
    public CtrlSelect getCtrlSelect() { return ctrlSelect; }
    public CtrlLayoutDef getCtrlLayoutDef() { return ctrlLayoutDef; }

    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    public ApplicationContext getAppCtx() {
        return _applicationContext;
    }

    /**
     * Does nothing if no context was ever set; otherwise closes the context with exit code 0, and
     * SpringApplication.exit itself does not end the JVM.
     */
    public void destroy() {
        if (_applicationContext != null) {
            SpringApplication.exit(_applicationContext,
                                   () -> 0);
        }
    }

    /**
     * Declared static so Spring can create this bean without first building a KaiClient instance.
     */
    @Bean
    public static CryptPropertyPlaceholderConfigurer configurer() {
        CryptPropertyPlaceholderConfigurer result = new CryptPropertyPlaceholderConfigurer();
        result.setInitFromParameters(true);
        return result;
    }

    /**
     * Spring fires ContextRefreshedEvent after every refresh of the context, so init runs once per
     * refresh.
     */
    @EventListener
    public void handleContextStart(ContextRefreshedEvent cse) {
        DialogController.getInstance().init();
    }

    /**
     * Spring calls this while creating the bean; writing the static field from an instance method
     * means the most recently set context wins.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        _applicationContext = applicationContext;
    }

    public static void main(String[] args) throws Throwable {
        // POI: keine Begrenzung der Byte-Array-Größe
        IOUtils.setByteArrayMaxOverride(Integer.MAX_VALUE);

        // A first argument without "=" is loaded into B2Parameter. Every argument is then stored:
        // plain ones as "args[i]", pairs split at the first "=" only, so "a=b=c" gives key "a" and
        // value "b=c".
        if (args.length > 0) {
            if (args[0].indexOf("=") == -1) {
                B2Parameter.getInstance().load(args[0]);
            }
            for (int i = 0; i < args.length; i++) {
                String arg = args[i];
                if (arg.indexOf("=") == -1) {
                    B2Parameter.getInstance().setProperty("args["+i+"]", args[i]);
                } else {
                    String[] s = arg.split("=", 2);
                    B2Parameter.getInstance().setProperty(s[0], s[1]);
                }
            }
        }

        // Started before the thread so that startup, polled by the progress bar, already sees the
        // logger active.
        StartupLogger.getInstance().start();

        // Spring runs on its own thread so the main thread stays free for the look and feel and
        // the progress bar.
        new Thread(() -> {
            try {
                B2Parameter.getInstance().setProperty("TRIM_STRINGS", "true");

                // With LogSpring absent or "false" in any case, Spring Boot's logging system is
                // switched off.
                if (B2Parameter.getInstance().get("LogSpring", "false").equalsIgnoreCase("false"))
                    System.setProperty("org.springframework.boot.logging.LoggingSystem", "none");

                // An explicit spring.profiles.active skips all derivation below and is used
                // unchanged.
                String profile = B2Parameter.getInstance().get("spring.profiles.active");
                if (profile == null) {
                    // Trimmed and upper-cased before the compare, so " ja " also selects the
                    // detached "laptop" profile.
                    boolean abgekoppelt = B2Parameter.getInstance().get("Abgekoppelt", "nein").trim().toUpperCase().equals("JA");
                    if (abgekoppelt) {
                        profile = "laptop";
                        // If syncConnection matches none of the branches, the profile is still
                        // "laptop" but no server, SSL or proxy properties are set.
                        String connection = B2Parameter.getInstance().get("syncConnection");
                        // "host:port" without a colon yields a one-element array, and the port
                        // is then the default 8443.
                        if ("IpLen10".equals(connection)) {
                            String[] ipPort = B2Parameter.getInstance().get("syncHost", "localhost:8443").split(":", 2);
                            B2Parameter.getInstance().setProperty("server.address", ipPort[0]);
                            B2Parameter.getInstance().setProperty("server.port", ipPort.length == 2 ? ipPort[1] : "8443");
                            B2Parameter.getInstance().setProperty("server.servlet.contextPath", "");
                            B2Parameter.getInstance().setProperty("client.ssl.enabled", "true");
                            B2Parameter.getInstance().setProperty("proxy.enabled", "false");
                            B2Parameter.getInstance().remove("proxy.address");
                            B2Parameter.getInstance().remove("proxy.port");
                        } else if ("http".equals(connection) || "https".equals(connection)) {
                            String[] servletUrl = B2Parameter.getInstance().get("syncServletUrl", "http:").split(":", 2);
                            if (servletUrl.length == 2 && servletUrl[1].length() >= 2) {
                                String[] ipPortContext = servletUrl[1].substring(2).split("/", 2);
                                String[] ipPort = ipPortContext[0].split(":", 2);
                                B2Parameter.getInstance().setProperty("server.address", ipPort[0]);
                                if (ipPort.length == 2) {
                                    B2Parameter.getInstance().setProperty("server.port", ipPort[1]);
                                }
                                if (ipPortContext.length == 2) {
                                    String[] s = ipPortContext[1].split("/", 2);
                                    B2Parameter.getInstance().setProperty("server.servlet.contextPath", "/" + s[0]);
                                }
                            }
                            // Proxy settings are copied from the user-facing keys proxy, proxyHost
                            // and proxyPort; proxy.enabled defaults to "false".
                            B2Parameter.getInstance().setProperty("proxy.enabled", B2Parameter.getInstance().get("proxy", "false"));
                            B2Parameter.getInstance().setProperty("proxy.address", B2Parameter.getInstance().get("proxyHost"));
                            B2Parameter.getInstance().setProperty("proxy.port", B2Parameter.getInstance().get("proxyPort"));
                            // SSL is enabled only for the "https" connection type.
                            B2Parameter.getInstance().setProperty("client.ssl.enabled", "https".equals(connection) ? "true" : "false");
                        }
                    } else {
                        // If Connection matches none of the branches, profile stays null and
                        // profileText below becomes "?".
                        String connection = B2Parameter.getInstance().get("Connection");
                        if ("IpLen10".equals(connection)) {
                            profile = "client";
                            String[] ipPort = B2Parameter.getInstance().get("Ip-Adresse", "localhost:8443").split(":", 2);
                            B2Parameter.getInstance().setProperty("server.address", ipPort[0]);
                            B2Parameter.getInstance().setProperty("server.port", ipPort.length == 2 ? ipPort[1] : "8443");
                            B2Parameter.getInstance().setProperty("server.servlet.contextPath", "");
                            B2Parameter.getInstance().setProperty("client.ssl.enabled", "true");
                            B2Parameter.getInstance().setProperty("proxy.enabled", "false");
                            B2Parameter.getInstance().remove("proxy.address");
                            B2Parameter.getInstance().remove("proxy.port");
                        } else if ("local".equals(connection)) {
                            // Single-seat mode uses fixed values: localhost:8080, no context path,
                            // no SSL and no proxy.
                            profile = "fat";
                            B2Parameter.getInstance().setProperty("server.address", "localhost");
                            B2Parameter.getInstance().setProperty("server.port", "8080");
                            B2Parameter.getInstance().setProperty("server.servlet.contextPath", "");
                            B2Parameter.getInstance().setProperty("client.ssl.enabled", "false");
                            B2Parameter.getInstance().setProperty("proxy.enabled", "false");
                            B2Parameter.getInstance().remove("proxy.address");
                            B2Parameter.getInstance().remove("proxy.port");
                        } else if ("http".equals(connection) || "https".equals(connection)) {
                            profile = "client";
                            String[] servletUrl = B2Parameter.getInstance().get("ServletUrl", "http:").split(":", 2);
                            if (servletUrl.length == 2 && servletUrl[1].length() >= 2) {
                                String[] ipPortContext = servletUrl[1].substring(2).split("/", 2);
                                String[] ipPort = ipPortContext[0].split(":", 2);
                                B2Parameter.getInstance().setProperty("server.address", ipPort[0]);
                                if (ipPort.length == 2) {
                                    B2Parameter.getInstance().setProperty("server.port", ipPort[1]);
                                }
                                if (ipPortContext.length == 2) {
                                    String[] s = ipPortContext[1].split("/", 2);
                                    B2Parameter.getInstance().setProperty("server.servlet.contextPath", "/" + s[0]);
                                }
                            }
                            B2Parameter.getInstance().setProperty("proxy.enabled", B2Parameter.getInstance().get("proxy", "false"));
                            B2Parameter.getInstance().setProperty("proxy.address", B2Parameter.getInstance().get("proxyHost"));
                            B2Parameter.getInstance().setProperty("proxy.port", B2Parameter.getInstance().get("proxyPort"));
                            B2Parameter.getInstance().setProperty("client.ssl.enabled", "https".equals(connection) ? "true" : "false");
                        }
                    }
                    // Writes the derived profile back so that later readers of B2Parameter see the
                    // same value.
                    B2Parameter.getInstance().setProperty("spring.profiles.active", profile);
                }

                String profileText =
                        "fat".equals(profile) ? "Einzelplatz" :
                        "client".equals(profile) ? "Client" :
                        "laptop".equals(profile) ? "Laptop" :
                        "?";

                // Only in SSL modes other than "fat", and only when no trust store is configured,
                // "Kai" is registered as an accepted subject with B2HostnameVerifier.
                if (!"fat".equals(profile) && B2Parameter.getInstance().get("client.ssl.enabled", "false").equalsIgnoreCase("true")) {
                    // Client
                    if (B2Parameter.getInstance().get("client.ssl.trust-store", "").trim().isEmpty()) {
                        B2HostnameVerifier.addAcceptedSubject("Kai");
                    }
                }

                SpringApplication app = new SpringApplication(KaiClient.class);

                Properties properties = new Properties();
                // The name shows the mode and the version, with Methods.getImplVersion() appended
                // directly after "02.03".
                properties.setProperty("spring.application.name", "Kai " + profileText + " (Version 02.03" + Methods.getImplVersion() + ")");
                // Spring starts no web server in this process.
                properties.setProperty("spring.main.web-application-type", "none");
                if (profile != null) {
                    properties.setProperty("spring.profiles.active", profile);
                }

                // Spring Boot gives default properties the lowest precedence, so other property
                // sources override these values.
                app.setDefaultProperties(properties);
                // Spring Boot defaults to headless mode, which would prevent the Swing windows and
                // the error dialog.
                app.setHeadless(false); // AWT
                app.run(args);

            } catch (Exception e) {
                // The message of the Throwable returned by B2Protocol.error is shown in a modal
                // dialog, and then the JVM exits with status 1.
                Throwable t = B2Protocol.getInstance().error(e);

                String windowTitle = "Kai Client (Version 02.03" + Methods.getImplVersion() + ")";
                new JOptionPane("Fehler: " + t.getMessage(), JOptionPane.ERROR_MESSAGE).
                        createDialog(null, windowTitle).setVisible(true);

                System.exit(1);
            } finally {
                // System.exit in the catch block never returns, so this stop runs only after
                // app.run completes; startup's polling loop checks isActive.
                StartupLogger.getInstance().stop();
            }
        }).start();

        // Set before the LookAndFeel call below so that the KaiLookAndFeel class name is already
        // among the parameters.
        B2Parameter.getInstance().setProperty("BtfLookAndFeel", KaiLookAndFeel.class.getName());
        LookAndFeel.getInstance(); // trigger set laf!

        // The progress bar is given this class and the method name "startup", whose parameters
        // match its sender and params.
        B2ProgressBar pbar = new B2ProgressBar("Start", KaiClient.class, "startup", null, true);
        pbar.setIcon(Images.IMG_KAI_128x128);

        pbar.start();

        pbar.setCancelWaitTime(0);

        // An exception recorded by the progress bar is rethrown from main, which declares
        // Throwable.
        if (pbar.getLastException() != null)
            throw pbar.getLastException();

        // A cancelled start exits with status 1, which also ends the Spring thread.
        if (pbar.isCancelled()) System.exit(1);
    }


    /**
     * Polls every 500 ms until the bar is cancelled or the logger is no longer active. token
     * advances by the length of each non-empty text returned, e.g. "abc" moves it from 0 to 3, so
     * the next call passes the new position. An interrupted sleep propagates as an exception, and
     * the result is always "OK".
     */
    public static String startup(B2ProgressBar sender, Object[] params) throws Exception {
        int token = 0;
        while (!sender.isCancelled() && StartupLogger.getInstance().isActive()) {
            String startupLog = StartupLogger.getInstance().get(token);
            if (!Optional.ofNullable(startupLog).orElse("").isEmpty())
                token+= startupLog.length();

            Thread.sleep(500);
        }
        return "OK";
    }
}
