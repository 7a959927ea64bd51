package org.springframework.boot.autoconfigure.security.oauth2.resource;

import org.springframework.context.annotation.Configuration;

/**
 * Resource-server part of the OAuth2 customisation, imported by {@code OAuth2AutoConfigurationAfter}.
 * Nothing in the project says what it adds, so it holds no beans.
 */
@Configuration
public class OAuth2ResourceServerConfigurationAfter {
}
