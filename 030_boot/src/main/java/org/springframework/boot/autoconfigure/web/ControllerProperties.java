/*
 * Holds settings bound from spring.mvc.controller: an enabled flag, an optional order, and three
 * maps keyed by string. Those maps give a redirect spec, a view spec or a plain HTTP status for
 * each key. The nested types describe a view (name and status) and a redirect (URL,
 * context-relative and query-keeping flags, and status).
 */
package org.springframework.boot.autoconfigure.web;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedCaseInsensitiveMap;

@ConfigurationProperties(prefix = "spring.mvc.controller")
public class ControllerProperties {
	/**
	 * Defaults to false when the property is not set.
	 */
	private boolean enabled;
	/**
	 * A wrapper type, so null means no order was configured.
	 */
	private Integer order;

	/**
	 * LinkedCaseInsensitiveMap keeps insertion order and matches keys regardless of case, so a
	 * lookup of "Home" finds an entry stored as "home"; a setter that receives a plain map
	 * replaces this and makes keys case-sensitive.
	 */
	private Map<String, RedirectViewProperties> redirectView = new LinkedCaseInsensitiveMap<>();
	private Map<String, ViewProperties> view = new LinkedCaseInsensitiveMap<>();
	private Map<String, HttpStatus> status = new LinkedCaseInsensitiveMap<>();

	public Integer getOrder() {
		return this.order;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public Map<String, RedirectViewProperties> getRedirectView() {
		return redirectView;
	}

	public void setRedirectView(Map<String, RedirectViewProperties> redirectView) {
		this.redirectView = redirectView;
	}

	public Map<String, ViewProperties> getView() {
		return view;
	}

	public void setView(Map<String, ViewProperties> view) {
		this.view = view;
	}

	public Map<String, HttpStatus> getStatus() {
		return status;
	}

	public void setStatus(Map<String, HttpStatus> status) {
		this.status = status;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public static class ViewProperties {
		private String viewName;
		private HttpStatus httpStatus;

		public String getViewName() {
			return viewName;
		}

		public void setViewName(String viewName) {
			this.viewName = viewName;
		}

		public HttpStatus getHttpStatus() {
			return httpStatus;
		}

		public void setHttpStatus(HttpStatus httpStatus) {
			this.httpStatus = httpStatus;
		}
	}

	/**
	 * Fields use Boolean wrappers, so null marks a setting that is not configured, separate from
	 * an explicit false.
	 */
	public static class RedirectViewProperties {
		private String redirectUrl;
		private Boolean contextRelative;
		private Boolean keepQueryParams;
		private HttpStatus httpStatus;

		public String getRedirectUrl() {
			return redirectUrl;
		}

		public void setRedirectUrl(String redirectUrl) {
			this.redirectUrl = redirectUrl;
		}

		public Boolean getContextRelative() {
			return contextRelative;
		}

		public void setContextRelative(Boolean contextRelative) {
			this.contextRelative = contextRelative;
		}

		public Boolean getKeepQueryParams() {
			return keepQueryParams;
		}

		public void setKeepQueryParams(Boolean keepQueryParams) {
			this.keepQueryParams = keepQueryParams;
		}

		public HttpStatus getHttpStatus() {
			return httpStatus;
		}

		public void setHttpStatus(HttpStatus httpStatus) {
			this.httpStatus = httpStatus;
		}
	}
}
