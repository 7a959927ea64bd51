/*
 * Builds the Spring Security filter chain for the connector. CSRF and CORS handling are turned
 * off. Requests under /rc/ are limited to the client addresses listed in the shared IP property,
 * with IPv4 and IPv6 loopback as the fallback. Rejected requests get a JSON 403 response.
 */
package de.solnotor;

import static de.solnotor.RemoteConnectorContants.IP;

import de.solnotor.helper.StringHelper;

import java.util.Optional;

import org.json.JSONObject;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.web.SecurityFilterChain;

/**
 * Configures the HTTP Security based on
 * {@link IBISRemoteControllerConfig#getInstance()} properties.
 */
@Configuration
@EnableWebSecurity
public class IBISSecurityConfig {

	@Bean
	public SecurityFilterChain configure(final HttpSecurity http) throws Exception {
		http.csrf(csrf-> {
			try {
				csrf.disable().cors(cors -> cors.disable());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}});

		// The rc properties may be null if the singleton was never filled; a null value, or one
		// StringHelper.isSet rejects, falls back to the loopback list.
		final String allowedIPs = (String) Optional
				.ofNullable(IBISRemoteControllerConfig.getInstance().getRcProperties())
				.map(prop->prop.get(IP))
				.filter(ip->StringHelper.isSet((String) ip))
				.orElse("127.0.0.1,::1"); //$NON-NLS-1$

		if (StringHelper.isSet(allowedIPs)) {
			http.authorizeRequests()
				.requestMatchers("/rc/**")
				.access(getHasIpAddressString(allowedIPs))
				;
			// Requests rejected before authentication get status 403 with a JSON body whose
			// message is the FORBIDDEN status, rather than a login challenge.
			http.exceptionHandling(ecp-> ecp.authenticationEntryPoint((request, response, e)-> {
					response.setContentType("application/json;charset=UTF-8"); //$NON-NLS-1$
					response.setStatus(403);
					response.getWriter().write(new JSONObject().put("message", HttpStatus.FORBIDDEN).toString());
			}));
		}
		return http.build();
	}

	private String getHasIpAddressString(String allowedIPs) {
		final StringBuilder hasIpAddress = new StringBuilder();
		String[] ipArray = allowedIPs.split(",");
		if(1 == ipArray.length) {
			hasIpAddress
					.append("hasIpAddress('")
					.append(ipArray[0].trim())
					.append("')");
		} else {
			hasIpAddress
					.append("hasIpAddress('")
					.append(ipArray[0].trim())
					.append("')");
			for (int i = 1; i < ipArray.length; i++) {
				hasIpAddress.append(" or hasIpAddress('").append(ipArray[i].trim()).append("')");
			}
		}
		return hasIpAddress.toString();
	}

}
