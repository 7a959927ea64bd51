package de.ixnovo.Kai.server;

import de.ixnovo.Basics.B2Parameter;

import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.StandardEnvironment;

/**
 * The Kai server (profile "server"): the services, the REST API under
 * ${server.servlet.context-path}${api.base.path}, the batch jobs and their scheduler, over the
 * database of the Kai_db* settings (application-server.properties; each can be given on the
 * command line, e.g. --Kai_dbName=...). The settings are also the program's parameters
 * (B2Parameter), as the services read them there.
 */
@SpringBootApplication(scanBasePackages = "de.ixnovo.Kai.server")
public class KaiServer {

    public static void main(String[] args) {
        SpringApplication app = new SpringApplication(KaiServer.class);
        app.setAdditionalProfiles("server");
        app.run(args);
    }

    /** Copies the settings into the parameters before any bean is made. */
    @Bean
    static BeanFactoryPostProcessor kaiParameters(ConfigurableEnvironment env) {
        return beanFactory -> {
            for (var source : env.getPropertySources()) {
                if (source instanceof EnumerablePropertySource<?> eps
                        && !StandardEnvironment.SYSTEM_ENVIRONMENT_PROPERTY_SOURCE_NAME.equals(source.getName())) {
                    for (String name : eps.getPropertyNames()) B2Parameter.getInstance().setProperty(name, env.getProperty(name));
                }
            }
        };
    }
}
