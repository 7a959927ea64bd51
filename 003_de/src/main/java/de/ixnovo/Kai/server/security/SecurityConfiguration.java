/*
 * Configures Spring Security for a stateless, token-based API. CSRF protection is off, no HTTP
 * session holds the login, and missing authentication is answered by the JWT entry point.
 * AuthTokenFilter runs ahead of the username/password filter, so a bearer token is read on every
 * request. The paths in UNAUTHREQ are open to anyone, and every other request needs an
 * authenticated user. CORS admits a single origin, and only when app.cors.allowed.origin is set.
 */
package de.ixnovo.Kai.server.security;

import de.ixnovo.Basics.B2Protocol;

import java.util.Arrays;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.CorsConfigurationSource;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;

@Configuration
public class SecurityConfiguration {
    /**
     * Empty by default, which leaves the CORS configuration without allowed origins.
     */
    @Value("${app.cors.allowed.origin:}")
    private String corsAllowedOrigin;

    /**
     * AuthManager handles explicit authentication such as login and refresh.
     */
    @Autowired
    private AuthManager authManager;

    @Autowired
    private AuthEntryPointJwt unauthorizedHandler;

    @Autowired
    private AuthTokenFilter authTokenFilter;

    // URLs die ohne Autorisierung aufgerufen werden dürfen
    private final String[] UNAUTHREQ = {
        "/",
        "/index.html",
        "/*.png",
        "/*.ico",
        "/*Service",
        "/login",
        "/webstart",
        "/assets/*",
        "/inventar/**",
        "/anlagen/**",
        "/inventur/**",
        "/stammdaten/**",
        "/administration/**",
        "/batchjobs/**",
        "/api/auth/login",
        "/api/auth/refresh",
        "/api/batch/getBatchJobResult",
        "/api/jnlp",
        "/api/jnlp/lib/*",
        "/api/jnlp/res/ico/*",
        "/api/jnlp/res/png/*",
        "/api/serverinfo/getAnonymous",
        "/api/serverinfo/sse",
        "/api/serverinfo/getInfoText"
    };

    /**
     * addFilterBefore places AuthTokenFilter in the chain, so the security context is filled
     * before authorization compares the request against UNAUTHREQ.
     */
    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
        http
            .csrf(csrf -> csrf.disable())
            .exceptionHandling(exceptionHandling -> 
                exceptionHandling.authenticationEntryPoint(unauthorizedHandler)
            )
            .sessionManagement(sessionManagement -> {
                // STATELESS keeps the authentication out of any session, so each request must
                // carry its own token.
                sessionManagement.sessionCreationPolicy(SessionCreationPolicy.STATELESS);
            })
            .authenticationManager(authManager)
            .authorizeHttpRequests(authorizeHttpRequests ->
                authorizeHttpRequests
                    .requestMatchers(UNAUTHREQ)
                    .permitAll()
                    .anyRequest().authenticated()
            )
            .addFilterBefore(authTokenFilter, UsernamePasswordAuthenticationFilter.class)
        ;

        return http.build();
    }

    @Bean
    public CorsConfigurationSource corsConfigurationSource() {
        CorsConfiguration configuration = new CorsConfiguration();
        // A value of only whitespace counts as unset.
        if(!Optional.ofNullable(corsAllowedOrigin).orElse("").trim().isEmpty()) {
            B2Protocol.getInstance().severe("CORS: " + corsAllowedOrigin);
            // The property is taken as a single origin; it is not split at commas.
            configuration.setAllowedOrigins(Arrays.asList(corsAllowedOrigin));
            // applyPermitDefaultValues adds the library's default methods and headers but keeps
            // the origin set just above.
            configuration.applyPermitDefaultValues();
        } else {
            B2Protocol.getInstance().severe("NO CORS");
        }
        UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
        // One configuration applies to every path.
        source.registerCorsConfiguration("/**", configuration);
        return source;
    }
}
