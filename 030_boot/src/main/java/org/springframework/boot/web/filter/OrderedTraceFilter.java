package org.springframework.boot.web.filter;

import org.springframework.core.Ordered;
import org.springframework.web.filter.CommonsRequestLoggingFilter;

/**
 * Logs each request before and after it is processed (at debug level), as an {@link Ordered}
 * filter; what is logged is set by the bound properties (include-query-string, include-payload,
 * ...).
 */
public class OrderedTraceFilter extends CommonsRequestLoggingFilter implements Ordered {

	public static final int DEFAULT_ORDER = OrderedInspectionFilter.DEFAULT_ORDER + 1;

	private int order = DEFAULT_ORDER;

	@Override
	public int getOrder() {
		return this.order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
