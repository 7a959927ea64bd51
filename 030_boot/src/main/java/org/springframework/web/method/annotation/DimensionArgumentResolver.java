/*
 * Builds a java.awt.Dimension for handler parameters declared with exactly that type. The width
 * and height parameter names and an optional fallback can be set through the setters. When both
 * parameters are blank, the result is null or a copy of the fallback. Otherwise each side that is
 * given is parsed, and a missing side is taken from the fallback, or is 0 when no fallback is set.
 * For example, width=640 alone gives 640x600 with an 800x600 fallback and 640x0 without one.
 */
package org.springframework.web.method.annotation;

import java.awt.Dimension;

import org.springframework.core.MethodParameter;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Resolves a {@link Dimension} handler argument from the {@code width} and {@code height}
 * request parameters (names bound from {@code spring.mvc.resolver.dimension-argument.*}); a
 * missing side takes the fallback's, and with neither the fallback (null by default) is given.
 */
public class DimensionArgumentResolver implements HandlerMethodArgumentResolver {

	private String widthParameterName = "width";

	private String heightParameterName = "height";

	private Dimension fallbackDimension;

	@Override
	public boolean supportsParameter(MethodParameter parameter) {
		// The check is an exact type match, so subclasses of Dimension are not handled.
		return Dimension.class.equals(parameter.getParameterType());
	}

	@Override
	public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest,
			WebDataBinderFactory binderFactory) {
		String width = webRequest.getParameter(this.widthParameterName);
		String height = webRequest.getParameter(this.heightParameterName);
		if (!StringUtils.hasText(width) && !StringUtils.hasText(height)) {
			// A copy is returned so a handler that mutates its argument cannot change the shared
			// fallback.
			return this.fallbackDimension == null ? null : new Dimension(this.fallbackDimension);
		}
		// new Dimension() is 0x0, which supplies the default for a side that is not given when no
		// fallback is set.
		Dimension fallback = this.fallbackDimension == null ? new Dimension() : this.fallbackDimension;
		// Values are trimmed before Integer.parseInt, so " 640 " is accepted. A non-numeric value
		// makes parseInt throw NumberFormatException.
		return new Dimension(StringUtils.hasText(width) ? Integer.parseInt(width.trim()) : fallback.width,
				StringUtils.hasText(height) ? Integer.parseInt(height.trim()) : fallback.height);
	}

	public void setWidthParameterName(String widthParameterName) {
		this.widthParameterName = widthParameterName;
	}

	public void setHeightParameterName(String heightParameterName) {
		this.heightParameterName = heightParameterName;
	}

	public void setFallbackDimension(Dimension fallbackDimension) {
		this.fallbackDimension = fallbackDimension;
	}
}
