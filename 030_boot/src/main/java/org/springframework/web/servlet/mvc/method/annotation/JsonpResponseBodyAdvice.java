package org.springframework.web.servlet.mvc.method.annotation;

import org.springframework.web.bind.annotation.ControllerAdvice;

/**
 * Wraps JSON bodies in a JSONP call when the request has a {@code callback} or {@code jsonp}
 * parameter.
 */
@ControllerAdvice
public class JsonpResponseBodyAdvice extends AbstractJsonpResponseBodyAdvice {

	public JsonpResponseBodyAdvice() {
		super("callback", "jsonp");
	}
}
