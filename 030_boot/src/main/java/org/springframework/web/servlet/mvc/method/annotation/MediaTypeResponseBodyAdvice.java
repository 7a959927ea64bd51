/*
 * For every response body, reads a request parameter and, when it parses as a media type that is
 * text/plain-compatible or included in the converter's selected type, sets it as the response
 * Content-Type. The body itself is always returned unchanged; only the header can change.
 */
package org.springframework.web.servlet.mvc.method.annotation;

import org.springframework.core.MethodParameter;
import org.springframework.http.InvalidMediaTypeException;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * Lets a request choose the Content-Type header of a response body with the {@code mediaType}
 * parameter (name bound from {@code spring.mvc.advice.media-type-response-body.parameter-name}),
 * e.g. {@code text/plain} for clients that cannot take {@code application/json}.
 */
@ControllerAdvice
public class MediaTypeResponseBodyAdvice implements ResponseBodyAdvice<Object> {

	/**
	 * Default parameter name, used until `setParameterName` replaces it.
	 */
	private String parameterName = "mediaType";

	@Override
	public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
		// Returning true applies the advice to every return type and every converter.
		return true;
	}

	@Override
	public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType,
			Class<? extends HttpMessageConverter<?>> selectedConverterType, ServerHttpRequest request, ServerHttpResponse response) {
		// Only servlet requests are read here; any other request keeps the selected content type.
		if (request instanceof ServletServerHttpRequest) {
			String mediaType = ((ServletServerHttpRequest) request).getServletRequest().getParameter(this.parameterName);
			if (StringUtils.hasText(mediaType)) {
				try {
					MediaType requested = MediaType.parseMediaType(mediaType);
					// For example, `mediaType=text/html` with a selected `application/json` is
					// neither plain text nor included, so the header stays JSON.
					// `mediaType=text/plain` is always taken.
					if (MediaType.TEXT_PLAIN.includes(requested) || selectedContentType.includes(requested)) {
						response.getHeaders().setContentType(requested);
					}
				}
				catch (InvalidMediaTypeException ex) {
					// keep the selected content type
				}
			}
		}
		return body;
	}

	/**
	 * A new name takes effect on the next request, since the field is read inside
	 * `beforeBodyWrite`.
	 */
	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}
}
