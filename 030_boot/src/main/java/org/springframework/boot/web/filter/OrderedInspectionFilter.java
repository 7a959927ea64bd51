package org.springframework.boot.web.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.core.Ordered;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.util.ContentCachingRequestWrapper;
import org.springframework.web.util.ContentCachingResponseWrapper;
import org.springframework.web.util.WebUtils;

/**
 * Keeps a copy of the request and response bodies so that they can be inspected after they were
 * read or written, e.g. by the error attributes that log the raw request.
 */
public class OrderedInspectionFilter extends OncePerRequestFilter implements Ordered {

	public static final int DEFAULT_ORDER = FilterRegistrationBean.REQUEST_WRAPPER_FILTER_MAX_ORDER - 104;

	private int order = DEFAULT_ORDER;

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {
		HttpServletRequest inspectedRequest = WebUtils.getNativeRequest(request, ContentCachingRequestWrapper.class) != null
				? request : new ContentCachingRequestWrapper(request);
		ContentCachingResponseWrapper inspectedResponse = new ContentCachingResponseWrapper(response);
		try {
			filterChain.doFilter(inspectedRequest, inspectedResponse);
		}
		finally {
			inspectedResponse.copyBodyToResponse();
		}
	}

	@Override
	public int getOrder() {
		return this.order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
