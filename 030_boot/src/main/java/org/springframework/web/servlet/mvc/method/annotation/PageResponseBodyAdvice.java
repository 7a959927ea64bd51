/*
 * Copies the paging data of a Page returned by a controller into response headers and hands the
 * body on unchanged to the message converter. supports filters on the declared return type, and
 * beforeBodyWrite then reads the runtime value.
 */
package org.springframework.web.servlet.mvc.method.annotation;

import org.springframework.core.MethodParameter;
import org.springframework.data.domain.Page;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.ControllerAdvice;

/**
 * Adds the paging of a {@link Page} body as response headers: {@code X-Total-Count},
 * {@code X-Total-Pages}, {@code X-Page-Number} and {@code X-Page-Size}.
 */
@ControllerAdvice
public class PageResponseBodyAdvice implements ResponseBodyAdvice<Object> {

	@Override
	public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
		return Page.class.isAssignableFrom(returnType.getParameterType());
	}

	@Override
	public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType,
			Class<? extends HttpMessageConverter<?>> selectedConverterType, ServerHttpRequest request, ServerHttpResponse response) {
		// A supported method may still return null, and then no headers are set. set replaces any
		// earlier value, so 42 items at size 5 give X-Total-Count 42, X-Total-Pages 9, the
		// requested page number and X-Page-Size 5.
		if (body instanceof Page) {
			Page<?> page = (Page<?>) body;
			response.getHeaders().set("X-Total-Count", String.valueOf(page.getTotalElements()));
			response.getHeaders().set("X-Total-Pages", String.valueOf(page.getTotalPages()));
			response.getHeaders().set("X-Page-Number", String.valueOf(page.getNumber()));
			response.getHeaders().set("X-Page-Size", String.valueOf(page.getSize()));
		}
		return body;
	}
}
