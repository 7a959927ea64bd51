/*
 * Configures the demo identity provider as a Spring authorization server with OpenID Connect,
 * backed by in-memory users and clients. Two filter chains split traffic. The first handles only
 * the authorization server endpoints and sends unauthenticated HTML requests to the issuer's login
 * page. The second permits health checks, the login stylesheet and form login, and denies
 * everything else. Users take passwords from environment settings, and clients take secrets from
 * files in the secrets directory. Access tokens get a fixed audience, the client id and a roles
 * claim, and are signed with the key from SigningKey.
 */
package com.torneren.tdp.demoidentity;

import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.source.ImmutableJWKSet;
import com.nimbusds.jose.jwk.source.JWKSource;
import com.nimbusds.jose.proc.SecurityContext;
import com.torneren.tdp.shared.security.TdpRoles;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.ServletContextInitializer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.OAuth2AuthorizationServerConfiguration;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.crypto.password.Pbkdf2PasswordEncoder;
import org.springframework.security.oauth2.core.AuthorizationGrantType;
import org.springframework.security.oauth2.core.ClientAuthenticationMethod;
import org.springframework.security.oauth2.jwt.JwtDecoder;
import org.springframework.security.oauth2.server.authorization.OAuth2TokenType;
import org.springframework.security.oauth2.server.authorization.client.InMemoryRegisteredClientRepository;
import org.springframework.security.oauth2.server.authorization.client.RegisteredClient;
import org.springframework.security.oauth2.server.authorization.client.RegisteredClientRepository;
import org.springframework.security.oauth2.server.authorization.settings.AuthorizationServerSettings;
import org.springframework.security.oauth2.server.authorization.settings.ClientSettings;
import org.springframework.security.oauth2.server.authorization.settings.TokenSettings;
import org.springframework.security.oauth2.server.authorization.token.JwtEncodingContext;
import org.springframework.security.oauth2.server.authorization.token.OAuth2TokenCustomizer;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.LoginUrlAuthenticationEntryPoint;
import org.springframework.security.web.savedrequest.HttpSessionRequestCache;
import org.springframework.security.web.session.HttpSessionEventPublisher;
import org.springframework.security.web.util.matcher.MediaTypeRequestMatcher;

@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties(DemoSettings.class)
class DemoSecurity {

    /**
     * Client ids that the token customizer and jobRole compare against.
     */
    private static final String WORKBENCH = "tdp-workbench";
    private static final String MCP = "tdp-ai";
    private static final String CLI = "tdp-cli";
    /**
     * Placed as the sole aud value in every access token.
     */
    private static final String AUDIENCE = "tdp-demo-api";

    @Bean
    @Order(1)
    SecurityFilterChain oidc(HttpSecurity http, DemoSettings settings) throws Exception {
        http.oauth2AuthorizationServer(server -> {
            // Limits this chain to the authorization server's own endpoints, so every other
            // request falls through to the browser chain.
            http.securityMatcher(server.getEndpointsMatcher());
            server.oidc(Customizer.withDefaults());
        });
        // Unauthenticated requests that accept text/html are redirected to the login page under
        // the issuer URL.
        return http.authorizeHttpRequests(auth -> auth.anyRequest().authenticated())
                .exceptionHandling(errors -> errors.defaultAuthenticationEntryPointFor(
                        new LoginUrlAuthenticationEntryPoint(settings.issuer() + "/login"),
                        new MediaTypeRequestMatcher(MediaType.TEXT_HTML)))
                .build();
    }

    @Bean
    @Order(2)
    SecurityFilterChain browser(HttpSecurity http, DemoSettings settings) throws Exception {
        var requestCache = new HttpSessionRequestCache();
        // Never save requests; a successful sign-in always goes to the default success URL.
        requestCache.setRequestMatcher(request -> false);
        // Every path not listed is denied, so this service exposes only login, its stylesheet and
        // health. After sign-in the browser goes to the workbench gateway's login start endpoint.
        return http
                .requestCache(cache -> cache.requestCache(requestCache))
                .authorizeHttpRequests(auth -> auth
                        .requestMatchers("/actuator/health").permitAll()
                        .requestMatchers(HttpMethod.GET, "/login.css").permitAll()
                        .anyRequest().denyAll())
                .formLogin(form -> form
                        .loginPage("/login")
                        .defaultSuccessUrl(settings.workbench() + "/gateway/api/v1/login/start")
                        .permitAll())
                .build();
    }

    @Bean
    PasswordEncoder passwordEncoder() {
        // PBKDF2 with the Spring Security 5.8 defaults hashes both user passwords and client
        // secrets.
        return Pbkdf2PasswordEncoder.defaultsForSpringSecurity_v5_8();
    }

    @Bean
    InMemoryUserDetailsManager users(
            Environment environment, PasswordEncoder encoder, DemoSettings settings) {
        var users = new InMemoryUserDetailsManager();
        // Default passwords are allowed when HTTPS is off, or when
        // TDP_DEMO_ALLOW_DEFAULT_PASSWORDS is true; that property defaults to false.
        var allowDefaultPasswords = !settings.https() || environment.getProperty(
                        "TDP_DEMO_ALLOW_DEFAULT_PASSWORDS", Boolean.class, false)
                .booleanValue();
        for (var role : TdpRoles.ALL) {
            var username = usernameForRole(role);
            // Example: role Viewer gives username reader, setting TDP_DEMO_READER_PASSWORD and
            // default password reader.42.
            var setting = "TDP_DEMO_" + username.toUpperCase(Locale.ROOT) + "_PASSWORD";
            var defaultPassword = username + ".42";
            var password = environment.getProperty(setting);
            // An empty setting counts as unset.
            if (password != null && password.isEmpty()) {
                password = null;
            }
            // Without default passwords, any role but Admin that has no password is skipped, while
            // Admin must have one. A password equal to the role's default stops startup for every
            // role.
            if (!allowDefaultPasswords) {
                if (password == null && !"Admin".equals(role)) {
                    continue;
                }
                if (password == null || password.equals(defaultPassword)) {
                    throw new IllegalArgumentException(setting + " needs a password for HTTPS sign-in");
                }
            } else if (password == null) {
                password = defaultPassword;
            }
            // Applies to explicit and default passwords alike; whitespace-only values or values
            // longer than 256 characters stop startup.
            if (password.isBlank() || password.length() > 256) {
                throw new IllegalArgumentException(setting + " must contain 1 to 256 characters");
            }
            users.createUser(User.withUsername(username)
                    .password(encoder.encode(password))
                    .roles(role)
                    .build());
        }
        return users;
    }

    static String usernameForRole(String role) {
        // Viewer maps to reader, and any other role is lowercased, so Admin becomes admin;
        // DemoLoginPage lists the same names.
        return role.equals("Viewer") ? "reader" : role.toLowerCase(Locale.ROOT);
    }

    @Bean
    RegisteredClientRepository clients(DemoSettings settings, PasswordEncoder encoder)
            throws IOException {
        // The workbench is a secret-holding client using authorization code with PKCE and refresh
        // tokens. It redirects back through the workbench gateway.
        var workbench = client(settings, encoder, WORKBENCH)
                .authorizationGrantType(AuthorizationGrantType.AUTHORIZATION_CODE)
                .authorizationGrantType(AuthorizationGrantType.REFRESH_TOKEN)
                .redirectUri(settings.workbench() + "/gateway/login/oauth2/code/workbench")
                .postLogoutRedirectUri(settings.workbench() + "/")
                .scope("openid")
                .clientSettings(ClientSettings.builder().requireProofKey(true).build())
                .build();
        // The tdp-ai client has no secret, so it relies on PKCE with a fixed loopback redirect
        // URI; its access tokens last five minutes.
        var mcp = RegisteredClient.withId(MCP)
                .clientId(MCP)
                .clientAuthenticationMethod(ClientAuthenticationMethod.NONE)
                .authorizationGrantType(AuthorizationGrantType.AUTHORIZATION_CODE)
                .redirectUri("http://localhost:33418/callback")
                .scope("openid")
                .clientSettings(ClientSettings.builder().requireProofKey(true).build())
                .tokenSettings(TokenSettings.builder().accessTokenTimeToLive(Duration.ofMinutes(5)).build())
                .build();
        // The three service clients use client credentials only, and each needs its own secret
        // file.
        return new InMemoryRegisteredClientRepository(
                workbench,
                mcp,
                serviceClient(settings, encoder, "tdp-designer-jobs"),
                serviceClient(settings, encoder, "tdp-provisioner-jobs"),
                serviceClient(settings, encoder, CLI));
    }

    private RegisteredClient serviceClient(
            DemoSettings settings, PasswordEncoder encoder, String clientId) throws IOException {
        return client(settings, encoder, clientId)
                .authorizationGrantType(AuthorizationGrantType.CLIENT_CREDENTIALS)
                .build();
    }

    private RegisteredClient.Builder client(
            DemoSettings settings, PasswordEncoder encoder, String clientId) throws IOException {
        // The secret file is named after the client id without its "tdp-" prefix.
        var name = "tdp.login." + clientId.substring(4) + ".client-secret";
        var file = settings.secrets().resolve(name);
        // A missing file is generated only when the directory is writable; otherwise the read
        // below throws. With NOFOLLOW_LINKS a symlink counts as present.
        if (Files.notExists(file, LinkOption.NOFOLLOW_LINKS) && Files.isWritable(settings.secrets())) {
            // 32 random bytes become 64 lowercase hex characters, the format checked below;
            // createOnce keeps whichever file was written first.
            var random = new byte[32];
            new SecureRandom().nextBytes(random);
            PrivateFiles.createOnce(file, HexFormat.of().formatHex(random));
        }
        // Surrounding whitespace such as a trailing newline is stripped first. Secrets supplied by
        // hand must also be exactly 64 lowercase hex characters.
        var secret = Files.readString(file).strip();
        if (!secret.matches("[0-9a-f]{64}")) {
            throw new IllegalArgumentException("Generate a 32-byte random secret for " + name);
        }
        // Common to every client built here: the secret is sent with HTTP Basic and stored hashed.
        // Access tokens last five minutes, and one-hour refresh tokens are replaced on each
        // refresh.
        return RegisteredClient.withId(clientId)
                .clientId(clientId)
                .clientSecret(encoder.encode(secret))
                .clientAuthenticationMethod(ClientAuthenticationMethod.CLIENT_SECRET_BASIC)
                .tokenSettings(TokenSettings.builder()
                        .accessTokenTimeToLive(Duration.ofMinutes(5))
                        .refreshTokenTimeToLive(Duration.ofHours(1))
                        .reuseRefreshTokens(false)
                        .build());
    }

    @Bean
    OAuth2TokenCustomizer<JwtEncodingContext> claims() {
        return context -> {
            // ID tokens and other token types are left unchanged.
            if (!OAuth2TokenType.ACCESS_TOKEN.equals(context.getTokenType())) {
                return;
            }
            var client = context.getRegisteredClient().getClientId();
            // Interactive clients carry the signed-in user's effective roles. Client-credentials
            // clients get one fixed role from jobRole, so tdp-cli tokens carry Admin.
            var roles = WORKBENCH.equals(client) || MCP.equals(client)
                    ? TdpRoles.effectiveRoles(context.getPrincipal().getAuthorities())
                    : List.of(jobRole(client));
            // azp records which client obtained the token.
            context.getClaims()
                    .audience(List.of(AUDIENCE))
                    .claim("azp", client)
                    .claim("roles", roles);
        };
    }

    static String jobRole(String client) {
        // tdp-cli maps to Admin and tdp-designer-jobs to Auditor. Any other id, including
        // tdp-provisioner-jobs, maps to Viewer.
        return switch (client) {
            case CLI -> "Admin";
            case "tdp-designer-jobs" -> "Auditor";
            default -> "Viewer";
        };
    }

    @Bean
    JWKSource<SecurityContext> signingKeys(DemoSettings settings) throws Exception {
        // The key set holds a single RSA key, used both to sign tokens and to publish the public
        // key.
        return new ImmutableJWKSet<>(new JWKSet(SigningKey.loadOrCreate(settings.keyDirectory())));
    }

    @Bean
    JwtDecoder jwtDecoder(JWKSource<SecurityContext> keys) {
        // Verifies tokens against the same key set the server signs with.
        return OAuth2AuthorizationServerConfiguration.jwtDecoder(keys);
    }

    @Bean
    AuthorizationServerSettings authorizationServerSettings(DemoSettings settings) {
        // The issuer URL becomes the iss claim and the base of discovery metadata.
        return AuthorizationServerSettings.builder().issuer(settings.issuer().toString()).build();
    }

    @Bean
    HttpSessionEventPublisher sessions() {
        return new HttpSessionEventPublisher();
    }

    @Bean
    ServletContextInitializer secureSessionCookie(DemoSettings settings) {
        return context -> {
            // The session cookie is marked Secure only when HTTPS is on, so plain-HTTP demo runs
            // still keep their session.
            if (settings.https()) {
                context.getSessionCookieConfig().setSecure(true);
            }
        };
    }
}
