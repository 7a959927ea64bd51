/*
 * Handles login, logout and token refresh under the auth path. Login and refresh both go through
 * the Spring AuthenticationManager, store the resulting Authentication in the SecurityContext and
 * return its credentials as the response body. Logout clears the context and then tells the user
 * service. Refresh relies on a user already authenticated for the request.
 */
package de.ixnovo.Kai.server.controller;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.security.LoginRequest;
import de.ixnovo.Kai.server.security.RefreshRequest;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.net.URI;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${api.base.path}/auth")
public class AuthController extends AbstractKaiControllerImpl {
	
	@Autowired
	private AuthenticationManager authenticationManager;
	@Autowired
	private ServiceProvider serviceProvider;

	/**
	 * The request body is itself given to the AuthenticationManager, so LoginRequest must be an
	 * Authentication. Any exception from authenticate propagates and nothing is stored.
	 */
	@PostMapping("/login")
	public ResponseEntity<?> login(@RequestBody LoginRequest loginRequest) throws 
			NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, 
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, ServiceException {
		Authentication authentication = authenticationManager.authenticate(loginRequest);
		
		// Stores the authenticated result in the current thread's SecurityContext, so later code
		// in this request sees the logged-in user.
		SecurityContextHolder.getContext().setAuthentication(authentication);
		// Returns whatever credentials the authentication provider put on the resulting
		// Authentication.
		return ResponseEntity.ok(authentication.getCredentials());
	}

	/**
	 * Clears the context before calling the user service's logout, and always answers 200 with an
	 * empty body.
	 */
	@GetMapping("/logout")
	public ResponseEntity<?> logout(@AuthenticationPrincipal User user) {
		SecurityContextHolder.getContext().setAuthentication(null);
		serviceProvider.getUserService().logout(user);
		return ResponseEntity.ok(null);
	}
	
	/**
	 * Requires an authenticated principal. When none is present, the caller gets a redirect
	 * instead of new credentials.
	 */
	@PostMapping("/refresh")
	public ResponseEntity<?> refresh(@AuthenticationPrincipal User user) throws 
			NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, 
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, ServiceException {
		// authenticate the refresh request
		if (user != null) {
			// Wraps the current user in a RefreshRequest, so the AuthenticationManager treats it
			// as a refresh rather than a password login.
			Authentication authentication = authenticationManager.authenticate(new RefreshRequest(user));
			SecurityContextHolder.getContext().setAuthentication(authentication);
			return ResponseEntity.ok(authentication.getCredentials());
		} else {
			HttpHeaders headers = new HttpHeaders();
			// The Location is the relative URI logout, which a client resolves against the refresh
			// URL, pointing it at the sibling logout endpoint.
			headers.setLocation(URI.create("logout"));
			return new ResponseEntity<>(headers, HttpStatus.FOUND);
		}
	}

}
