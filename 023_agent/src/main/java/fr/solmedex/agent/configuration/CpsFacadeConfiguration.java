/*
 * Builds the CPS card facade from the devbox-sante.cps module and provider properties, and logs
 * them together with the systray flag. The STOMP client asks this facade whether a card is
 * present. If any of the three properties is missing, startup fails while resolving the
 * placeholders.
 */
package fr.solmedex.agent.configuration;

import fr.solmedex.cps.CpsFacade;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The CPS (health professional) card facade over the reader's middleware module.
 */
@Configuration
public class CpsFacadeConfiguration {

    private static final Logger log = LoggerFactory.getLogger(CpsFacadeConfiguration.class);

    @Value("${devbox-sante.cps.module}")
    String module;

    @Value("${devbox-sante.cps.provider}")
    private String whichProvider;

    @Value("${devbox-sante.agent.systray}")
    private boolean systray;

    @Bean
    public CpsFacade cpsFacade() {
        log.info("CPS : module {}, provider {}, systray {}", module, whichProvider, systray);
        return new CpsFacade(module, whichProvider);
    }
}
