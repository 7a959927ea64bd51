/*
 * Supplies an LdapTemplate built on the context's ContextSource, but only when the JNDI LDAP and
 * Spring Data LDAP repository classes are present. It is ordered after LdapAutoConfiguration and
 * before LdapDataAutoConfiguration, so its template is registered before the latter is evaluated.
 */
package org.springframework.boot.autoconfigure.data.ldap;

import javax.naming.ldap.LdapContext;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.ldap.LdapAutoConfiguration;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.ldap.repository.LdapRepository;
import org.springframework.ldap.core.ContextSource;
import org.springframework.ldap.core.LdapOperations;
import org.springframework.ldap.core.LdapTemplate;

/**
 * {@link EnableAutoConfiguration Auto-configuration} for LDAP data.
 */
@Configuration
@ConditionalOnClass({ LdapContext.class, LdapRepository.class })
@AutoConfigureAfter(LdapAutoConfiguration.class)
@AutoConfigureBefore(LdapDataAutoConfiguration.class)
public class LdapDataAutoConfigurationBefore {

	// Skipped when any LdapOperations bean already exists; properties under spring.ldap bind onto
	// the new template after construction.
	@Bean
	@ConditionalOnMissingBean(LdapOperations.class)
	@ConfigurationProperties("spring.ldap")
	public LdapTemplate ldapTemplate(final ContextSource contextSource) {
		return new LdapTemplate(contextSource);
	}
}
