package org.springframework.boot.web.filter;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.core.Ordered;
import org.springframework.web.filter.ForwardedHeaderFilter;

/**
 * {@link ForwardedHeaderFilter} that also implements {@link Ordered}; it runs before the request
 * context filter so every later filter sees the forwarded host, port and scheme.
 */
public class OrderedForwardedHeaderFilter extends ForwardedHeaderFilter implements Ordered {

	public static final int DEFAULT_ORDER = FilterRegistrationBean.REQUEST_WRAPPER_FILTER_MAX_ORDER - 110;

	private int order = DEFAULT_ORDER;

	@Override
	public int getOrder() {
		return this.order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
