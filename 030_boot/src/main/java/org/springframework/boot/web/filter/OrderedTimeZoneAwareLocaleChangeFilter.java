package org.springframework.boot.web.filter;

import java.io.IOException;
import java.util.TimeZone;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.i18n.SimpleTimeZoneAwareLocaleContext;
import org.springframework.core.Ordered;
import org.springframework.util.StringUtils;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.servlet.LocaleContextResolver;
import org.springframework.web.servlet.LocaleResolver;

/**
 * Filter form of the locale change interceptor that also changes the time zone: the
 * {@code locale} and {@code timeZone} request parameters are handed to the locale resolver bean
 * named by {@link #setLocaleResolverBeanName}.
 */
public class OrderedTimeZoneAwareLocaleChangeFilter extends OncePerRequestFilter implements Ordered {

	/**
	 * One above the trace filter's order, so this filter runs just after request logging.
	 */
	public static final int DEFAULT_ORDER = OrderedTraceFilter.DEFAULT_ORDER + 1;

	private int order = DEFAULT_ORDER;

	/**
	 * There is no default. It must be set before any request carries either parameter, because the
	 * resolver is looked up by this name.
	 */
	private String localeResolverBeanName;

	private String localeParamName = "locale";

	private String timeZoneParamName = "timeZone";

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {
		String locale = request.getParameter(this.localeParamName);
		String timeZone = request.getParameter(this.timeZoneParamName);
		// A parameter that is missing, empty or only whitespace counts as absent. When both are
		// absent, the resolver is never touched.
		if (StringUtils.hasText(locale) || StringUtils.hasText(timeZone)) {
			// The resolver is fetched from the web application context on each matching request,
			// not cached in the filter.
			LocaleResolver localeResolver = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext())
					.getBean(this.localeResolverBeanName, LocaleResolver.class);
			// A context-aware resolver stores both values. With only timeZone given, the locale
			// stays at what the resolver already resolves, and with only locale given, the time
			// zone is set to null. TimeZone.getTimeZone maps an unknown ID to GMT.
			if (localeResolver instanceof LocaleContextResolver) {
				((LocaleContextResolver) localeResolver).setLocaleContext(request, response,
						new SimpleTimeZoneAwareLocaleContext(
								StringUtils.hasText(locale) ? StringUtils.parseLocaleString(locale) : localeResolver.resolveLocale(request),
								StringUtils.hasText(timeZone) ? TimeZone.getTimeZone(timeZone) : null));
			}
			else if (StringUtils.hasText(locale)) {
				// A plain LocaleResolver cannot hold a time zone, so a request carrying only
				// timeZone changes nothing on this path.
				localeResolver.setLocale(request, response, StringUtils.parseLocaleString(locale));
			}
		}
		// The chain continues whether or not the locale was changed.
		filterChain.doFilter(request, response);
	}

	public void setLocaleResolverBeanName(String localeResolverBeanName) {
		this.localeResolverBeanName = localeResolverBeanName;
	}

	public void setLocaleParamName(String localeParamName) {
		this.localeParamName = localeParamName;
	}

	public void setTimeZoneParamName(String timeZoneParamName) {
		this.timeZoneParamName = timeZoneParamName;
	}

	@Override
	public int getOrder() {
		return this.order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
