package de.ixnovo.Kai.api;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Connections.SCMEventManager;
import de.ixnovo.Kai.client.ClientConfig;
import de.ixnovo.Kai.client.FatConfig;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.server.services.ipLen10Service.IpLen10Service;
import de.ixnovo.spring.configurer.CryptPropertyPlaceholderConfigurer;

import java.util.Properties;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

/**
 * The services behind {@link Api}: a Spring context started on first use from the parameters
 * (B2Parameter) the API's connection properties were loaded into. Connection "IpLen10", "http" or
 * "https" gives the client profile (services of a remote server), anything else (e.g. "Local") the
 * fat profile (the server's services in this process over the Kai_db* database).
 */
@SpringBootApplication
@Import({FatConfig.class, ClientConfig.class})
public class ApiServiceProviderImpl {

    private static ConfigurableApplicationContext context;

    static {
        // the services end with the program's service (their threads would keep the JVM alive)
        SCMEventManager.getInstance().addSCMEventListener(eventnr -> resetInstance());
    }

    @Bean
    public static CryptPropertyPlaceholderConfigurer configurer() {
        CryptPropertyPlaceholderConfigurer result = new CryptPropertyPlaceholderConfigurer();
        result.setInitFromParameters(true);
        return result;
    }

    public static synchronized ServiceProvider getInstance() {
        if (context == null) {
            String connection = B2Parameter.getInstance().get("Connection", "Local");
            String profile = B2Parameter.getInstance().get("spring.profiles.active",
                    "IpLen10".equals(connection) || "http".equals(connection) || "https".equals(connection) ? "client" : "fat");
            SpringApplication app = new SpringApplication(ApiServiceProviderImpl.class);
            Properties properties = new Properties();
            properties.setProperty("spring.main.web-application-type", "none");
            properties.setProperty("spring.profiles.active", profile);
            app.setDefaultProperties(properties);
            context = app.run();
        }
        return context.getBean(ServiceProvider.class);
    }

    /** Closes the context and its 02.03 applications; the next {@link #getInstance()} starts a new one. */
    public static synchronized void resetInstance() {
        if (context != null) {
            try {
                for (IpLen10Service s : context.getBeansOfType(IpLen10Service.class).values()) s.reset();
            } catch (Exception e) {
                B2Protocol.getInstance().error(e);
            }
            context.close();
            context = null;
        }
    }
}
