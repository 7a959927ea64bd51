package de.ixnovo.Kai.server.security;

import de.ixnovo.Kai.pojo.User;

import java.util.List;

import org.springframework.security.authentication.AbstractAuthenticationToken;

/** A new token pair for the user of a valid token (/auth/refresh); its own details, as LoginRequest. */
public class RefreshRequest extends AbstractAuthenticationToken {
    private static final long serialVersionUID = 1L;

    private final User user;

    public RefreshRequest(User user) {
        super(List.of());
        this.user = user;
        setDetails(this);
    }

    public User getUser() {
        return user;
    }

    @Override
    public Object getCredentials() {
        return null;
    }

    @Override
    public Object getPrincipal() {
        return user;
    }
}
