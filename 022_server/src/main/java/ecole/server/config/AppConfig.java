/*
 * Root Spring configuration that pulls in the persistence and business configuration and the web
 * configuration, and scans the JSON web layer and this config package for components.
 */
package ecole.server.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({MetierDaoConfig.class, WebConfig.class})
@ComponentScan(basePackages={"ecole.server.webjson", "ecole.server.config"})
public class AppConfig {

}
