/*
 * Spring Security entry point, called when an unauthenticated request reaches a secured path: it
 * logs the request URI and the exception's message as info, then answers with the error status.
 */
package de.ixnovo.Kai.server.security;

import de.ixnovo.Basics.B2Protocol;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.stereotype.Component;

/** Answers a request without a valid token with 401. */
@Component
public class AuthEntryPointJwt implements AuthenticationEntryPoint {
    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) throws IOException {
        B2Protocol.getInstance().info("Nicht angemeldet: " + request.getRequestURI() + " " + authException.getMessage());
        // sendError commits the response, and the servlet container renders the error body.
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Error: Unauthorized");
    }
}
