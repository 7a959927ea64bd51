package de.ixnovo.Kai.server.security;

import de.ixnovo.Kai.pojo.User;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.io.Deserializer;
import io.jsonwebtoken.jackson.io.JacksonDeserializer;
import io.jsonwebtoken.lang.Maps;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Date;
import java.util.Map;

import javax.crypto.SecretKey;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class JwtTokenManager {
    private Deserializer<Map<String, ?>> deserializer;

    /**
     * In milliseconds: 3600000 is one hour. Zero or a negative value produces tokens without an
     * expiry.
     */
    @Value("${app.jwt.expiration:3600000}")
    private int jwtExpiration;

    /**
     * In milliseconds: 43200000 is twelve hours.
     */
    @Value("${app.jwt.refresh.expiration:43200000}")
    private int jwtRefreshExpiration;

    private SecretKey jwtKey;

    public JwtTokenManager() {
        // Maps the USER claim back to a User object during parsing, so the cast in getToken works.
        var claimTypeMap = Maps.of("USER", User.class).build();
        this.deserializer = new JacksonDeserializer<>((Map) claimTypeMap);
    }

    /**
     * Erzeuge einen Token für den User.
     * @param user der User
     * @return der Token
     */
    public String createToken(User user) {
        JwtBuilder builder = Jwts.builder();
        builder.claim("USER", user);
        // Without a positive expiration, no iat or exp is set, and the token never expires.
        if(jwtExpiration > 0) {
            Date issuedAt = new Date();
            Date expiration = new Date(issuedAt.getTime() + jwtExpiration);
            builder
                .issuedAt(issuedAt)
                .expiration(expiration);
        }
        // Signed with HS256 using a process-wide key.
        return builder
            .signWith(getKey())
            .compact();
    }

    /**
     * Erzeuge einen Refreshtoken für den User.
     * @param user der User
     * @return der Token
     */
    public String createRefreshToken(User user) {
        JwtBuilder builder = Jwts.builder();
        builder.claim("USER", user);
        if(jwtRefreshExpiration > 0) {
            Date issuedAt = new Date();
            Date expiration = new Date(issuedAt.getTime() + jwtRefreshExpiration);
            builder
                .issuedAt(issuedAt)
                .expiration(expiration);
        }
        return builder
            .signWith(getKey())
            .compact();
    }

    /**
     * Hole Informationen über den User aus dem Token.
     * @return der User und der Token
     */
    public UserAuthenticationToken getToken(HttpServletRequest request) {
        // Das HTTP-Headerfeld "Authorization" setzt sich so zusammen:
        // Authorization: Bearer <token>
        String headerAuth = request.getHeader("Authorization");
        if(StringUtils.hasText(headerAuth) && headerAuth.startsWith("Bearer ")) {
            // Den genutzten Token extrahieren
            String token = headerAuth.substring(7, headerAuth.length());
            // Claims vom Token zurückholen. Hier sind die Nutzerdaten drin.
            Claims claims = getClaims(token);

            // Den User aus den Claims holen
            User user = (User) claims.get("USER");
            if(user != null) {
                // User kann angemeldet werden
                return new UserAuthenticationToken(user, token, null);
            }
        }

        // Es ist kein Header mit einem Bearer-Token vorhanden oder kein Nutzer zugeordnet
        return null;
    }

    /**
     * Hole die in unserem Token encodierten Claims.
     * 
     * @param token der Token-Inhalt
     * @return die Claims
     */
    private Claims getClaims(String token) {
		// Verification uses the same in-memory key that signs, so only tokens from this process
		// validate.
		return Jwts.parser()
            .json(deserializer)
            .verifyWith(getKey())
            .build()
            .parseSignedClaims(token)
		    .getPayload();
	}

    /**
     * Holt einen Key um unseren JWT-Token zu signieren.
     * @return der Schlüssel
     */
    private synchronized SecretKey getKey() {
        // The key is generated randomly on first use and not persisted. A restart invalidates all
        // tokens. Lazy initialization here is synchronized.
        if(jwtKey == null)
            jwtKey = Jwts.SIG.HS256.key().build();
        
        return jwtKey;
    }
}
