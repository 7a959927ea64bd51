/*
 * Runs once per request: it reads a bearer token through JwtTokenManager and stores the resulting
 * authentication in the security context before the rest of the chain runs.
 */
package de.ixnovo.Kai.server.security;

import de.ixnovo.Basics.B2Protocol;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.logging.Level;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class AuthTokenFilter extends OncePerRequestFilter
{
	@Autowired
	JwtTokenManager jwtTokenManager;

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
		try {
			// getToken returns null when there is no bearer header or the token has no user, which
			// leaves the request unauthenticated.
			SecurityContextHolder.getContext().setAuthentication(jwtTokenManager.getToken(request));
		} catch (Exception e) {
			// A token that fails to parse is only logged. The chain still continues, so open URLs
			// stay reachable and protected ones are rejected later.
			B2Protocol.getInstance().severe(e.getMessage());
			// The full stack trace is written only when INFO level is shown.
			if(B2Protocol.getInstance().showLevel(Level.INFO))
				B2Protocol.getInstance().error(e);
		}

		filterChain.doFilter(request, response);
	}
}
