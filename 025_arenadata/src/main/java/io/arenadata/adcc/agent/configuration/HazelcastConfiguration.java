/*
 * Sets up Hazelcast according to adcc-agent.olapMode. With "true" it registers a customizer that
 * names the instance after the node role and logs the resulting config. With "false" it excludes
 * Spring Boot's Hazelcast auto-configuration.
 */
package io.arenadata.adcc.agent.configuration;

import io.arenadata.adcc.agent.enums.GpRole;
import io.arenadata.adcc.agent.properties.AdbUtilityServiceProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.autoconfigure.hazelcast.HazelcastAutoConfiguration;
import org.springframework.boot.autoconfigure.hazelcast.HazelcastConfigCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@SuppressWarnings("SpringFacetCodeInspection")
public class HazelcastConfiguration {

    /**
     * Both conditions compare the property as text, so a value other than "true" or "false"
     * activates neither nested configuration.
     */
    @Configuration
    @ConditionalOnExpression("'${adcc-agent.olapMode}'=='true'")
    static class OlapModeConfiguration {

        private static final Logger log = LoggerFactory.getLogger(OlapModeConfiguration.class);

        @Bean
        public HazelcastConfigCustomizer hazelcastConfigCustomizer(AdbUtilityServiceProperties adbUtilityServiceProperties) {
            return config -> {
                // the instance name reflects the node role: dispatcher when the utility service is enabled
                config.setInstanceName(adbUtilityServiceProperties.isEnabled()
                        ? GpRole.DISPATCH.name()
                        : GpRole.EXECUTE.name());
                // Logged after the name is set, so the output shows the final instance name.
                log.info("Hazelcast configuration: {}", config);
            };
        }
    }

    @Configuration
    @ConditionalOnExpression("'${adcc-agent.olapMode}'=='false'")

    @ImportAutoConfiguration(exclude = HazelcastAutoConfiguration.class)
    static class SimpleModeConfiguration {
        // intentionally left empty
    }
}
