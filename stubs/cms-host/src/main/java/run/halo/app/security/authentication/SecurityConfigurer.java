// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.security.authentication;

import org.springframework.security.config.web.server.ServerHttpSecurity;

/** Adds rules to the host's security chain; the host applies every such bean in order. */
@FunctionalInterface
public interface SecurityConfigurer {

    void configure(ServerHttpSecurity http);
}
