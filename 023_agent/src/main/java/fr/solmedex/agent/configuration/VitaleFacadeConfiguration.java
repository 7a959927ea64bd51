/*
 * Builds the Vitale card facade from four devbox-sante.vitale properties, passed to its
 * constructor as they are: the library, ini and crypto file paths and the dialog provider. The
 * STOMP client asks it whether a card is present, and a missing property makes startup fail.
 */
package fr.solmedex.agent.configuration;

import fr.solmedex.vitale.VitaleFacade;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The Vitale (patient) card facade over the reader library and its ini and crypto files.
 */
@Configuration
public class VitaleFacadeConfiguration {

    @Value("${devbox-sante.vitale.lib-file}")
    private String libFilePath;

    @Value("${devbox-sante.vitale.ini-file}")
    private String iniFilePath;

    @Value("${devbox-sante.vitale.crypto-file}")
    private String cryptoFilePath;

    @Value("${devbox-sante.vitale.dialog-provider}")
    private String dialogProvider;

    @Bean
    public VitaleFacade vitaleFacade() {
        return new VitaleFacade(libFilePath, iniFilePath, cryptoFilePath, dialogProvider);
    }
}
