/*
 * Holds the settings of one CORS mapping with plain getters and setters and no logic. The lists
 * start as empty ArrayLists, so code that reads an unset list gets an empty, mutable list rather
 * than null, and binding can add entries to it. maxAge and allowCredentials are wrapper types
 * whose null means "not set", which keeps them distinct from 0 or false. pathPattern has no
 * default and stays null until bound. Each setter replaces the stored value as given, including
 * with null.
 */
package org.springframework.boot.autoconfigure.web;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * One CORS mapping for Spring MVC, bound from {@code spring.mvc.cors.*}; with neither a path
 * pattern nor allowed origins no mapping is added.
 */
@ConfigurationProperties(prefix = "spring.mvc.cors")
public class CorsProperties {

	private String pathPattern;

	private List<String> allowedOrigins = new ArrayList<>();

	private List<String> allowedHeaders = new ArrayList<>();

	private List<String> allowedMethods = new ArrayList<>();

	private List<String> exposedHeaders = new ArrayList<>();

	private Long maxAge;

	private Boolean allowCredentials;

	public String getPathPattern() {
		return pathPattern;
	}

	public void setPathPattern(String pathPattern) {
		this.pathPattern = pathPattern;
	}

	public List<String> getAllowedOrigins() {
		return allowedOrigins;
	}

	public void setAllowedOrigins(List<String> allowedOrigins) {
		this.allowedOrigins = allowedOrigins;
	}

	public List<String> getAllowedHeaders() {
		return allowedHeaders;
	}

	public void setAllowedHeaders(List<String> allowedHeaders) {
		this.allowedHeaders = allowedHeaders;
	}

	public List<String> getAllowedMethods() {
		return allowedMethods;
	}

	public void setAllowedMethods(List<String> allowedMethods) {
		this.allowedMethods = allowedMethods;
	}

	public List<String> getExposedHeaders() {
		return exposedHeaders;
	}

	public void setExposedHeaders(List<String> exposedHeaders) {
		this.exposedHeaders = exposedHeaders;
	}

	public Long getMaxAge() {
		return maxAge;
	}

	public void setMaxAge(Long maxAge) {
		this.maxAge = maxAge;
	}

	public Boolean getAllowCredentials() {
		return allowCredentials;
	}

	public void setAllowCredentials(Boolean allowCredentials) {
		this.allowCredentials = allowCredentials;
	}
}
