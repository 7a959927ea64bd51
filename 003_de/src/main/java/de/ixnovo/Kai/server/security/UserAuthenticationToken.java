package de.ixnovo.Kai.server.security;

import de.ixnovo.Kai.pojo.User;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * An authenticated user: the principal is the User (@AuthenticationPrincipal), the credentials
 * are the tokens handed to the client ({"token": ..., "refreshToken": ...}; the refresh token only
 * after login or refresh).
 */
public class UserAuthenticationToken extends AbstractAuthenticationToken {
    private static final long serialVersionUID = 1L;

    private final User user;
    private final Map<String, String> credentials = new LinkedHashMap<>();

    public UserAuthenticationToken(User user, String token, String refreshToken) {
        super(List.of());
        this.user = user;
        credentials.put("token", token);
        if (refreshToken != null) credentials.put("refreshToken", refreshToken);
        setAuthenticated(true);
    }

    @Override
    public Object getCredentials() {
        return credentials;
    }

    @Override
    public Object getPrincipal() {
        return user;
    }
}
