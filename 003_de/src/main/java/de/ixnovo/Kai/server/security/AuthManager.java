/*
 * Authenticates login and token-refresh requests, taking the actual request object from the
 * Authentication's details. A login checks mandant, user id and password through the user service.
 * A refresh takes the user that the request already carries. In both cases JwtTokenManager issues
 * a fresh access token and a fresh refresh token, and both are returned with the user in a
 * UserAuthenticationToken.
 */
package de.ixnovo.Kai.server.security;

import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.stereotype.Component;

@Component
public class AuthManager implements AuthenticationManager {
    @Autowired
    private JwtTokenManager jwtTokenManager;

    @Autowired
    private ServiceProvider serviceProvider;

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        try {
            Object request = authentication.getDetails();
            if(request instanceof LoginRequest loginRequest) {
                // The password goes through Methods.convertWeb2KaiPassword before the user service
                // sees it, and the acceptExpiredPassword flag is passed on as given.
                User user = serviceProvider.getUserService().login(loginRequest.getMandant(), loginRequest.getUserid(), Methods.convertWeb2KaiPassword(loginRequest.getPassword()), loginRequest.getAcceptExpiredPassword());
                String token = jwtTokenManager.createToken(user);
                String refreshToken = jwtTokenManager.createRefreshToken(user);
                return new UserAuthenticationToken(user, token, refreshToken);
            } else if(request instanceof RefreshRequest refreshRequest) {
                // No credentials are checked here; the user comes straight from the refresh
                // request.
                User user = refreshRequest.getUser();
                String token = jwtTokenManager.createToken(user);
                String refreshToken = jwtTokenManager.createRefreshToken(user);
                return new UserAuthenticationToken(user, token, refreshToken);
            } else
                throw new Exception("Requestklasse " + request.getClass() + " wird nicht unterst\u00fctzt");
        } catch (Exception e) {
            // Every failure, including an unsupported request type or a rejected login, surfaces
            // as AuthenticationServiceException with the cause attached.
            throw new AuthenticationServiceException("Fehler bei der Anmeldung", e);
        }
    }
}
