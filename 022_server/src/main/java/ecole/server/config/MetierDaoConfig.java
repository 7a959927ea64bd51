/*
 * Wires the data and business layers. It imports the JPA setup, scans the dao and metier packages
 * for components, and has Spring Data generate repository implementations for the interfaces in
 * the repositories package, which Dao then injects.
 */
package ecole.server.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

@Configuration
@Import(ConfigJpa.class)
@ComponentScan(basePackages={"ecole.server.dao", "ecole.server.metier"})
@EnableJpaRepositories(basePackages="ecole.server.repositories")
public class MetierDaoConfig {

}
