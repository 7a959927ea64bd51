package org.springframework.boot.web.filter;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.Ordered;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.multipart.support.MultipartFilter;

/**
 * {@link MultipartFilter} that also implements {@link Ordered}. It uses the given resolver, or,
 * when that is null, the resolver bean named by {@link #setMultipartResolverBeanName}.
 */
public class OrderedMultipartFilter extends MultipartFilter implements Ordered {

	public static final int DEFAULT_ORDER = OrderedInspectionFilter.DEFAULT_ORDER - 2;

	private final MultipartResolver multipartResolver;

	private int order = DEFAULT_ORDER;

	public OrderedMultipartFilter(MultipartResolver multipartResolver) {
		this.multipartResolver = multipartResolver;
	}

	@Override
	protected MultipartResolver lookupMultipartResolver(HttpServletRequest request) {
		return this.multipartResolver != null ? this.multipartResolver : super.lookupMultipartResolver(request);
	}

	@Override
	public int getOrder() {
		return this.order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
