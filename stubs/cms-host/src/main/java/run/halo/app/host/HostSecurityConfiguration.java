// Stand-in host program (not the real host CMS): the shortest start that runs the plug-in code.
package run.halo.app.host;

import java.util.List;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.security.config.web.server.ServerHttpSecurity;
import org.springframework.security.core.userdetails.MapReactiveUserDetailsService;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.server.SecurityWebFilterChain;

import run.halo.app.core.extension.User.UserSpec;
import run.halo.app.extension.ReactiveExtensionClient;
import run.halo.app.security.authentication.SecurityConfigurer;

/**
 * Sign-in of the host: HTTP basic with two fixed accounts, "admin" (console) and "user" (user
 * centre), each also kept as a User extension.
 */
@Configuration(proxyBeanMethods = false)
class HostSecurityConfiguration {

    @Bean
    MapReactiveUserDetailsService userDetailsService(
        @Value("${host.admin-password:admin}") String adminPassword,
        @Value("${host.user-password:user}") String userPassword) {
        // Sign-in checks these property-given passwords, not the User extensions as the host's
        // user store does, so the seeded User extensions take no part in it.
        List<UserDetails> users = List.of(
            User.withUsername("admin").password("{noop}" + adminPassword).roles("ADMIN", "USER")
                .build(),
            User.withUsername("user").password("{noop}" + userPassword).roles("USER").build());
        return new MapReactiveUserDetailsService(users);
    }

    @Bean
    SecurityWebFilterChain securityWebFilterChain(ServerHttpSecurity http,
        ObjectProvider<SecurityConfigurer> configurers) {
        http.csrf(ServerHttpSecurity.CsrfSpec::disable)
            .httpBasic(basic -> { })
            .formLogin(ServerHttpSecurity.FormLoginSpec::disable);
        configurers.orderedStream().forEach(configurer -> configurer.configure(http));
        // Access is decided by role name and path alone, where the host checks role templates for
        // each request.
        http.authorizeExchange(spec -> spec
            .pathMatchers("/apis/console.api.*/**", "/apis/api.console.halo.run/**").hasRole("ADMIN")
            .pathMatchers("/apis/uc.api.*/**").authenticated()
            .anyExchange().permitAll());
        return http.build();
    }

    /** Keeps a User extension for each account, as the host's user store would. */
    @EventListener(ApplicationReadyEvent.class)
    void seedUsers(ApplicationReadyEvent event) {
        var client = event.getApplicationContext().getBean(ReactiveExtensionClient.class);
        for (var name : List.of("admin", "user")) {
            var user = new run.halo.app.core.extension.User();
            user.getMetadata().setName(name);
            UserSpec spec = user.getSpec();
            spec.setDisplayName(name);
            spec.setEmail(name + "@localhost");
            client.fetch(run.halo.app.core.extension.User.class, name)
                .switchIfEmpty(client.create(user))
                .block();
        }
    }
}
