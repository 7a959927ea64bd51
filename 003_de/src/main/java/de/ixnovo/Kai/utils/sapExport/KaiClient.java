/*
 * Starts the desktop client. main turns the command-line arguments into B2Parameter properties. A
 * background thread then derives the Spring profile and the server, proxy and SSL settings from
 * the "Connection" parameter, and boots a non-web Spring application from this class. Meanwhile
 * the main thread installs the look and feel and runs a progress bar whose worker, startup, polls
 * StartupLogger until that thread's finally block stops it. Spring passes its context to
 * setApplicationContext, which stores it statically for getInstance, getAppCtx and destroy; the
 * refresh event then calls init on the DialogController singleton.
 */
package de.ixnovo.Kai.utils.sapExport;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Connections.B2HostnameVerifier;
import de.ixnovo.Kai.Images;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.client.ClientConfig;
import de.ixnovo.Kai.client.KaiLookAndFeel;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.server.services.serverInfoService.StartupLogger;
import de.ixnovo.jGoodies.look.LookAndFeel;
import de.ixnovo.spring.configurer.CryptPropertyPlaceholderConfigurer;

import java.util.Optional;
import java.util.Properties;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@SpringBootApplication
@Component
@Import(ClientConfig.class)
public class KaiClient implements ApplicationContextAware {
    @Autowired
    private static KaiClient instance;

    /**
     * Fetches the bean from the stored context on the first call and caches it. This needs
     * setApplicationContext to have run first, or _applicationContext is null and the lookup
     * throws a NullPointerException.
     */
    public static KaiClient getInstance() {
        if (instance == null) {
            instance = _applicationContext.getBean(KaiClient.class);
        }
        return instance;
    }

    @Autowired
    private ServiceProvider serviceProvider;

    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    /**
     * Creates a DialogController when the bean is built; handleContextStart later reaches a
     * controller through DialogController.getInstance() to call init.
     */
    public KaiClient() {
        new DialogController();
    }

    /**
     * Static so the static getInstance can reach it; it stays null until Spring calls
     * setApplicationContext.
     */
    private static ApplicationContext _applicationContext;
    public ApplicationContext getAppCtx() {
        return _applicationContext;
    }

    /**
     * Does nothing when no context was ever handed over; otherwise closes the context through
     * SpringApplication.exit with an exit code generator that returns 0.
     */
    public void destroy() {
        if (_applicationContext != null) {
            SpringApplication.exit(_applicationContext, () -> 0);
        }
    }

    /**
     * Being static, this bean method can run without Spring first creating a KaiClient instance.
     */
    @Bean
    public static CryptPropertyPlaceholderConfigurer configurer() {
        CryptPropertyPlaceholderConfigurer result = new CryptPropertyPlaceholderConfigurer();
        result.setInitFromParameters(true);
        return result;
    }

    /**
     * called by spring, when the application context has been refreshed
     */
    @EventListener
    public void handleContextStart(ContextRefreshedEvent cse) {
        // Runs on every ContextRefreshedEvent, so a context that is refreshed more than once calls
        // init again.
        DialogController.getInstance().init();
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        _applicationContext = applicationContext;
    }

    public static void main(String[] args) throws Throwable {
        /*
         * set parameter list from startargs
         */
        if (args.length > 0) {
            // first is normally a property file
            if (args[0].indexOf("=") == -1)
                B2Parameter.getInstance().load(args[0]);

            // name=value pairs are set directly, plain values are stored as args[n]
            for (int i = 0; i < args.length; i++) {
                // The loop starts at index 0, so a property-file name in args[0] is loaded and
                // also stored as "args[0]". For {"conf.ini", "Connection=local", "x"} it loads
                // conf.ini and sets args[0]=conf.ini, Connection=local and args[2]=x.
                String arg = args[i];
                if (arg.indexOf("=") == -1)
                    B2Parameter.getInstance().setProperty("args["+i+"]", args[i]);
                else {
                    // The limit of 2 keeps later '=' signs in the value: "a=b=c" gives key "a" and
                    // value "b=c".
                    String[] s = arg.split("=",2);
                    B2Parameter.getInstance().setProperty(s[0], s[1]);
                }
            }
        }

        // Started before the Spring thread so that startup sees it active. The thread's finally
        // block stops it, which ends the progress loop even when the Spring launch throws.
        StartupLogger.getInstance().start();

        // Spring boots off the main thread so that main can show the progress bar at the same
        // time.
        Thread t = new Thread(() -> {
            try {
                B2Parameter.getInstance().setProperty("TRIM_STRINGS","true");
                String profile = B2Parameter.getInstance().get("spring.profiles.active");
                // An explicitly set profile skips all of this derivation, so the server, proxy and
                // SSL settings then come only from the arguments or the property file.
                if (profile == null) {
                    final String connection = B2Parameter.getInstance().get("Connection");
                    if ("IpLen10".equals(connection)) {
                        // client
                        profile = "client";
                        // server address and port from parameter "Ip-Adresse"
                        final String[] ipPort = B2Parameter.getInstance().get("Ip-Adresse", "localhost:8443").split(":", 2);
                        B2Parameter.getInstance().setProperty("server.address", ipPort[0]);
                        B2Parameter.getInstance().setProperty("server.port", ipPort.length == 2 ? ipPort[1] : "8443");
                        B2Parameter.getInstance().setProperty("server.servlet.contextPath", "/kai");
                        B2Parameter.getInstance().setProperty("client.ssl.enabled", "true");
                        // disable proxy
                        B2Parameter.getInstance().setProperty("proxy.enabled","false");
                        B2Parameter.getInstance().remove("proxy.address");
                        B2Parameter.getInstance().remove("proxy.port");
                    } else if ("local".equals(connection)) {
                        // fat client
                        profile = "fat";
                        B2Parameter.getInstance().setProperty("server.address", "localhost");
                        B2Parameter.getInstance().setProperty("server.port", "8080");
                        B2Parameter.getInstance().setProperty("server.servlet.contextPath", "/kai");
                        B2Parameter.getInstance().setProperty("client.ssl.enabled", "false");
                        // disable proxy
                        B2Parameter.getInstance().setProperty("proxy.enabled","false");
                        B2Parameter.getInstance().remove("proxy.address");
                        B2Parameter.getInstance().remove("proxy.port");
                    } else if ("http".equals(connection) || "https".equals(connection)) {
                        // client
                        profile = "client";
                        // server address, port and context path from parameter "ServletUrl"
                        final String[] servletUrl = B2Parameter.getInstance().get("ServletUrl", "http:").split(":",2);
                        if (servletUrl.length == 2 && servletUrl[1].length() >= 2) {
                            final String[] ipPortContext = servletUrl[1].substring(2).split("/", 2);
                            final String[] ipPort = ipPortContext[0].split(":", 2);
                            B2Parameter.getInstance().setProperty("server.address", ipPort[0]);
                            if (ipPort.length == 2) B2Parameter.getInstance().setProperty("server.port", ipPort[1]);
                            if (ipPortContext.length == 2)
                                B2Parameter.getInstance().setProperty("server.servlet.contextPath", "/" + ipPortContext[1]);
                        }
                        // set proxy
                        B2Parameter.getInstance().setProperty("proxy.enabled",B2Parameter.getInstance().get("proxy", "false"));
                        B2Parameter.getInstance().setProperty("proxy.address", B2Parameter.getInstance().get("proxyHost"));
                        B2Parameter.getInstance().setProperty("proxy.port", B2Parameter.getInstance().get("proxyPort"));
                        B2Parameter.getInstance().setProperty("client.ssl.enabled", "https".equals(connection) ? "true" : "false");
                    }

                    // If Connection matches none of the cases, profile is still null at this
                    // point.
                    B2Parameter.getInstance().setProperty("spring.profiles.active", profile);
                }

                // Sets the label used in the application name. "laptop" is reached only through an
                // explicitly given spring.profiles.active, and a null profile yields "?".
                final String profileText = "fat".equals(profile) ? "Einzelplatz" :
                                "client"  .equals(profile) ? "Client" :
                                "laptop"  .equals(profile) ? "Laptop"
                                                           : "?";

                // accept the Kai certificate subject in the hostname verifier if ssl is enabled and no trust store is configured
                if (!"fat".equals(profile)) {
                    // Only for profiles other than "fat" that have SSL enabled; a trust-store
                    // value that is blank or only whitespace counts as not configured.
                    if (B2Parameter.getInstance().get("client.ssl.enabled","false").equalsIgnoreCase("true")) {
                        if (B2Parameter.getInstance().get("client.ssl.trust-store","").trim().isEmpty()) {
                            B2HostnameVerifier.addAcceptedSubject("Kai");
                        }
                    }
                }

                SpringApplication app = new SpringApplication(KaiClient.class);
                Properties properties = new Properties();
                properties.setProperty("spring.application.name", "Kai "+ profileText +" (Version 02.03" + Methods.getImplVersion() + ")");
                // No embedded web server is started. setHeadless(false) below keeps AWT/Swing
                // usable for the client's windows.
                properties.setProperty("spring.main.web-application-type", "none");
                // A null profile is left out of the defaults, so Spring keeps its own profile
                // resolution.
                if (profile != null) properties.setProperty("spring.profiles.active", profile);
                app.setDefaultProperties(properties);
                app.setHeadless(false);
                app.run(args);
            } finally {
                StartupLogger.getInstance().stop();
            }
        });

        t.start();

        // set our LookAndFeel
        B2Parameter.getInstance().setProperty( "BtfLookAndFeel", KaiLookAndFeel.class.getName() );
        LookAndFeel.getInstance();

        // The bar is given this class and "startup", which names the static method below with its
        // (sender, params) signature. The checks after start read the outcome: an exception from
        // the worker is rethrown from main, and a cancel exits with status 1.
        B2ProgressBar pbar = new B2ProgressBar("Start", KaiClient.class, "startup", null, true);
        pbar.setIcon(Images.IMG_KAI_128x128);
        pbar.start();

        pbar.setCancelWaitTime(0);
        if (pbar.getLastException() != null)
            throw pbar.getLastException();
        if (pbar.isCancelled())
            System.exit(1);
    }

    public static String startup(B2ProgressBar sender, Object[] params) throws Exception {
        // show startup messages
        int token = 0;
        // Polls every 500 ms until the bar is cancelled or the logger is stopped. token grows by
        // the length of each text returned and is passed back to get, so each call hands over the
        // running count of characters read; a null or empty result leaves it unchanged.
        while (!sender.isCancelled() && StartupLogger.getInstance().isActive()) {
            String startupLog = StartupLogger.getInstance().get(token);
            if (!Optional.ofNullable(startupLog).orElse("").isEmpty()) {
                token += startupLog.length();
            }
            Thread.sleep(500);
        }
        // Returns "OK" both when the logger stops and when the user cancels.
        return "OK";
    }
}
