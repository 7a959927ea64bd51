/*
 * Extends Spring Boot's error attributes into a map with extra keys for the exception class,
 * resolved status, message, localized description, request path, optional trace and field errors.
 * The status comes from the servlet error attribute or 500. For an exception, an AbstractException
 * status, then a @ResponseStatus annotation, then the class-name map in status override it in
 * turn, and the result is written back to the request. Before any of that, the exception and a
 * request dump are logged. The dump masks password parameters and body values, cookie values and
 * authorization headers. @ConfigurationProperties binds the "error" prefix onto this bean; of the
 * fields, only status has a setter.
 */
package org.springframework.boot.autoconfigure.web;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.exception.AbstractException;
import org.springframework.http.HttpStatus;
import org.springframework.util.Assert;
import org.springframework.util.LinkedCaseInsensitiveMap;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.util.SystemPropertyUtils;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.util.ContentCachingRequestWrapper;
import org.springframework.web.util.ContentCachingResponseWrapper;
import org.springframework.web.util.WebUtils;

@ConfigurationProperties(prefix = "error")
public class DefaultErrorAttributesCustom extends DefaultErrorAttributes {

	/**
	 * getClass() is used rather than a fixed class, so a subclass logs under its own category.
	 */
	protected final Log logger = LogFactory.getLog(getClass());

	/**
	 * Group 1 keeps the key, which is any name starting with "password" such as "passwordConfirm".
	 * Group 2 keeps the separators (=, :, quotes, whitespace). Group 3 is the value up to a quote,
	 * ampersand or line break that gets masked. Example: "password": "abc1" gives group 1 password, group 2 ": ", group 3
	 * abc1.
	 */
	public static final Pattern PATTERN = Pattern.compile("(password[^=:\"\\s]*)([=:\"\\s]*)([^\"&\\r\\n]*)", Pattern.MULTILINE|Pattern.DOTALL|Pattern.CASE_INSENSITIVE);

	/**
	 * Any query or form parameter whose key starts with "password", case-insensitive like PATTERN,
	 * e.g. "UserPassword=abc" in "item=1&UserPassword=abc".
	 */
	private static final Pattern PASSWORD_PARAMETER = Pattern.compile("(?i)(password[^=&]*)=[^&]*");

	/**
	 * Falls back to CRLF when the line.separator system property is not set; every dump line ends
	 * with it.
	 */
	public static final String LINE_SEPARATOR = SystemPropertyUtils.resolvePlaceholders("${line.separator:\r\n}");
	
	/**
	 * Maps an exception's fully qualified class name to the HTTP status to report, e.g.
	 * "java.lang.IllegalArgumentException" to 400. Lookup is by exact class name, so a subclass
	 * needs its own entry; the default map ignores key case.
	 */
	private Map<String, Number> status = new LinkedCaseInsensitiveMap<>();

	public static final String DEFAULT_ERROR = "error";

	public static final String DEFAULT_ERROR_TIMESTAMP = "error_timestamp";

	public static final String DEFAULT_ERROR_MESSAGE = "error_message";

	public static final String DEFAULT_ERROR_DESCRIPTION = "error_description";

	public static final String DEFAULT_ERROR_TRACE = "error_trace";

	public static final String DEFAULT_ERROR_STATUS = "error_status";

	public static final String DEFAULT_ERROR_URI = "error_uri";

	public static final String DEFAULT_ERROR_THROWABLE = "error_throwable";

	public static final String DEFAULT_ERROR_EXCEPTION = "error_exception";

	public static final String DEFAULT_ERRORS = "errors";
	
	public static final String DEFAULT_ERRORS_COUNT = "errors_count";

	/**
	 * Each of these fields is the key its value is put under in the attribute map; each starts as
	 * the matching DEFAULT_ constant.
	 */
	private String error = DEFAULT_ERROR;

	private String error_timestamp = DEFAULT_ERROR_TIMESTAMP;

	private String error_message = DEFAULT_ERROR_MESSAGE;

	private String error_description = DEFAULT_ERROR_DESCRIPTION;

	private String error_trace = DEFAULT_ERROR_TRACE;

	private String error_status = DEFAULT_ERROR_STATUS;

	private String error_uri = DEFAULT_ERROR_URI;

	private String error_throwable = DEFAULT_ERROR_THROWABLE;

	private String error_exception = DEFAULT_ERROR_EXCEPTION;

	private String errors = DEFAULT_ERRORS;
	
	private String errors_count = DEFAULT_ERRORS_COUNT;	

	/**
	 * Resolves every description: by status code when there is no exception, by exception code,
	 * and by "objectName.field" for field errors.
	 */
	private MessageSource messageSource;

	/**
	 * Create a new {@link DefaultErrorAttributesCustom} instance.
	 * 
	 * @param messageSource
	 *            the message source to use
	 */
	public DefaultErrorAttributesCustom(MessageSource messageSource) {
		// Rejects null here, because every getErrorAttributes call uses the message source.
		Assert.notNull(messageSource, "'messageSource' must not be null");
		this.messageSource = messageSource;
	}

	@Override
	public Map<String, Object> getErrorAttributes(RequestAttributes requestAttributes, boolean includeStackTrace) {

		// Starts from the base attributes; a put below under a key the base map already uses
		// replaces that entry.
		Map<String, Object> errorAttributes = super.getErrorAttributes(requestAttributes, includeStackTrace);

		errorAttributes.put(error_timestamp, new Date());

		Throwable exception = getError(requestAttributes);
		// getStatus never returns null, so unboxing to int is sound here.
		int status = getStatus(requestAttributes);
		if (exception == null) {
			// With no exception the status number is the message code, e.g. "404"; if the source
			// has no such message the description is the empty string.
			errorAttributes.put(//
					error_description, //
					messageSource.getMessage( //
							String.valueOf(status), //
							null, //
							"", //
							getLocale()));
		} else {
			// Logs before the status is resolved, so the log carries the raw request and
			// exception, not the final code.
			print(exception, requestAttributes, includeStackTrace);

			boolean abstractException = exception instanceof AbstractException;

			// Status precedence, last one wins: AbstractException status, then @ResponseStatus,
			// then the status map. An AbstractException with 409, annotated 400, mapped to 422
			// ends at 422.
			if (abstractException) {
				status = ((AbstractException) exception).getStatus();
			}

			// findAnnotation also searches superclasses, interfaces and meta-annotations, so an
			// inherited @ResponseStatus counts.
			ResponseStatus responseStatus = AnnotationUtils.findAnnotation(exception.getClass(), ResponseStatus.class);
			if (responseStatus != null) {
				status = responseStatus.value().value();
			}

			String exceptionCode = exception.getClass().getName();

			// Priority to the status/exception map
			status = this.status.getOrDefault(exceptionCode, status).intValue();

			// Writes the resolved code back so later reads of this attribute, including getStatus
			// on the same request, see it.
			if (requestAttributes instanceof ServletRequestAttributes) {
				((ServletRequestAttributes) requestAttributes).getRequest().setAttribute(
						"javax.servlet.error.status_code", status);
			}

			errorAttributes.put(//
					error_exception, //
					exception.getClass().getName());

			errorAttributes.put(//
					error_status, //
					status);

			errorAttributes.put(//
					error_message, //
					exception.getMessage());

			// The code is the exception's own getCode() string or else its class name. It is also
			// the message key for the description.
			String code = getCode(exception);

			errorAttributes.put(//
					error, //
					getCode(exception));

			errorAttributes.put(//
					error_uri, //
					getPath(requestAttributes));

			// The trace goes into the response map only when the caller asks for it.
			if (includeStackTrace) {
				errorAttributes.put(//
						error_trace, //
						getStackTrace(exception));
			}

			String localizedMessage = exception.getLocalizedMessage();
			// Drops Spring's appended cause text, e.g. "Bad input; nested exception is X" becomes
			// "Bad input". The result is the fallback description.
			if (StringUtils.hasText(localizedMessage) && localizedMessage.contains("; nested exception is ")) {
				localizedMessage = localizedMessage.substring(0, localizedMessage.indexOf("; nested exception is "));
			}

			// Only AbstractException supplies message arguments; other exceptions resolve their
			// description with none.
			Object[] args = abstractException ? ((AbstractException) exception).getArgs() : null;

			BindingResult result = extractBindingResult(exception);
			if (result != null) {
				// This BindingResult is replaced under the same key by the field message map
				// below, so the map is what stays. The count still includes global errors.
				errorAttributes.put(errors, result);
				
				errorAttributes.put(errors_count, result.getErrorCount());

				// This local map shadows the field of the same name, which is why the final put
				// uses this.errors as the key.
				Map<String, String> errors = new LinkedHashMap<>();
				for (FieldError fieldError : result.getFieldErrors()) {
					// Two errors on the same field share a key, so the later message replaces the
					// earlier one. The map keeps first-seen field order.
					String key = fieldError.getObjectName() + '.' + fieldError.getField();
					errors.put(key, //
							messageSource.getMessage( //
									key, //
									fieldError.getArguments(), //
									fieldError.getDefaultMessage(), //
									getLocale()));
				}
				errorAttributes.put(this.errors, errors);

			}
			// When the code has no message, the trimmed localized message is returned as is, null
			// included.
			errorAttributes.put(//
					error_description, //
					messageSource.getMessage( //
							code, //
							args, //
							localizedMessage, //
							getLocale()));
		}

		return errorAttributes;
	}

	/**
	 * Reads the status the container set for the error dispatch; without a servlet request or that
	 * attribute, 500 is used.
	 */
	protected Integer getStatus(RequestAttributes requestAttributes) {
		if (requestAttributes instanceof ServletRequestAttributes) {
			Integer statusCode = (Integer) ((ServletRequestAttributes) requestAttributes).getRequest()
					.getAttribute("javax.servlet.error.status_code");
			if (statusCode != null) {
				return statusCode;
			}
		}
		return HttpStatus.INTERNAL_SERVER_ERROR.value();
	}

	/**
	 * Only servlet requests are logged. At trace level the exception is passed to the logger too;
	 * otherwise only the dump text goes out at error level.
	 */
	protected void print(Throwable exception, RequestAttributes requestAttributes, boolean includeStackTrace) {

		if (requestAttributes instanceof ServletRequestAttributes) {
			String message = getMessage(exception, //
					((ServletRequestAttributes) requestAttributes).getRequest(),
					includeStackTrace);

			if (logger.isTraceEnabled()) {
				logger.trace(message, exception);
			} else if (logger.isErrorEnabled()) {
				logger.error(message);
			}
		}
	}

	/**
	 * Builds a multi-line dump: TIME, SERVER with URI and masked query, REMOTE, EXCEPTION,
	 * optional TRACE, then a RAW section. RAW holds the request line, the headers and either the
	 * cached body or the rebuilt parameters.
	 */
	private String getMessage(Throwable exception, HttpServletRequest request, boolean includeStackTrace) {
		StringBuilder stringBuilder = new StringBuilder(LINE_SEPARATOR);

		stringBuilder.append("TIME: ");
		// The quoted 'Z' is a literal letter and the trailing Z adds the numeric offset, such as
		// "+0100", so local time is shown with its offset.
		stringBuilder.append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'Z", Locale.getDefault()).format(new Date()));
		stringBuilder.append(LINE_SEPARATOR);
		stringBuilder.append(LINE_SEPARATOR);

		stringBuilder.append("SERVER: ");
		stringBuilder.append(request.getScheme());
		stringBuilder.append("://");
		stringBuilder.append(request.getServerName());
		stringBuilder.append(':');
		stringBuilder.append(request.getServerPort());

		// Computed once and reused in the RAW line, so both sections show the same URI and the
		// same masked query.
		String requestURI = getRequestUri(request);
		stringBuilder.append(requestURI);

		String queryString = maskPasswordParameters(getQueryString(request));
		stringBuilder.append(queryString);

		stringBuilder.append(LINE_SEPARATOR);
		stringBuilder.append(LINE_SEPARATOR);

		stringBuilder.append("REMOTE: ");
		stringBuilder.append(request.getRemoteAddr());
		stringBuilder.append(':');
		stringBuilder.append(request.getRemotePort());

		stringBuilder.append(LINE_SEPARATOR);
		stringBuilder.append(LINE_SEPARATOR);

		stringBuilder.append("EXCEPTION: ");
		stringBuilder.append(exception.getMessage());
		stringBuilder.append(LINE_SEPARATOR);
		stringBuilder.append(LINE_SEPARATOR);

		if (includeStackTrace) {
			stringBuilder.append("TRACE: ");

			StringWriter stackTrace = new StringWriter();
			exception.printStackTrace(new PrintWriter(stackTrace));
			stackTrace.flush();

			stringBuilder.append(stackTrace);
			stringBuilder.append(LINE_SEPARATOR);
			stringBuilder.append(LINE_SEPARATOR);
		}

		stringBuilder.append("RAW: ");
		stringBuilder.append(LINE_SEPARATOR);
		stringBuilder.append(request.getMethod());
		stringBuilder.append(' ');

		stringBuilder.append(request.getScheme());
		stringBuilder.append("://");
		stringBuilder.append(request.getServerName());
		stringBuilder.append(':');
		stringBuilder.append(request.getServerPort());

		stringBuilder.append(requestURI);
		stringBuilder.append(queryString);

		stringBuilder.append(' ');
		stringBuilder.append(request.getProtocol());
		stringBuilder.append(LINE_SEPARATOR);

		Iterator<String> headerNameIterator = Collections.list(request.getHeaderNames()).iterator();
		while (headerNameIterator.hasNext()) {
			String headerName = headerNameIterator.next();
			stringBuilder.append(headerName);
			stringBuilder.append(": ");
			// Joins all cookie headers with "; ", then masks each value up to the next semicolon:
			// "a=1; b=2" becomes "a=<masked>; b=<masked>".
			if ("Cookie".equalsIgnoreCase(headerName)) {
				stringBuilder.append(StringUtils.collectionToDelimitedString(
						Collections.list(request.getHeaders(headerName)), "; ").replaceAll("=[^;]*", "=<masked>"));
			} else if ("Authorization".equalsIgnoreCase(headerName)
					|| "Proxy-Authorization".equalsIgnoreCase(headerName)) {
				// Credentials are masked whole, scheme included.
				stringBuilder.append("<masked>");
			} else {
				// A header sent several times is listed once with its values comma-joined.
				stringBuilder.append(StringUtils.collectionToCommaDelimitedString(Collections.list(request
						.getHeaders(headerName))));
			}
			stringBuilder.append(LINE_SEPARATOR);
		}
		stringBuilder.append(LINE_SEPARATOR);

		StringBuilder parameter = new StringBuilder();
		ContentCachingRequestWrapper contentCachingRequestWrapper = WebUtils.getNativeRequest(request,
				ContentCachingRequestWrapper.class);
		// Without a caching wrapper the parameters are rebuilt as a query string, e.g. "a=1&b=2,3"
		// when b has two values. With a wrapper this builder stays empty and the body is logged
		// instead.
		if (contentCachingRequestWrapper == null) {
			Iterator<String> parameterNameIterator = Collections.list(request.getParameterNames()).iterator();
			while (parameterNameIterator.hasNext()) {
				String parameterName = parameterNameIterator.next();
				if (StringUtils.hasText(parameter)) {
					parameter.append('&');
				}
				parameter.append(parameterName);
				parameter.append('=');
				parameter.append(StringUtils.arrayToCommaDelimitedString(request.getParameterValues(parameterName)));
			}
		} else {
			// The wrapper caches only bytes the application has already read, so a body that was
			// never consumed logs nothing.
			byte[] buf = contentCachingRequestWrapper.getContentAsByteArray();
			if (buf.length > 0) {
				try {
					// Decodes with the request's declared encoding; an unknown encoding skips the
					// body without failing the dump.
					String body = new String(buf, 0, buf.length, contentCachingRequestWrapper.getCharacterEncoding());
					
					// Mask password values in the cached request body
					Matcher matcher = PATTERN.matcher(body);
					// The matcher scans the original text while body is rewritten. Each match is
					// quoted so replaceFirst treats it literally, and the key and separators are
					// kept: "password": "abc1" becomes "password": "<masked>".
					while (matcher.find()) {
						body = body.replaceFirst(Pattern.quote(matcher.group()),
								Matcher.quoteReplacement(matcher.group(1) + matcher.group(2)) + "<masked>");
					}
					
					stringBuilder.append(body);
				} catch (UnsupportedEncodingException e) {
				}
			}
		}

		// Masks password values in the rebuilt parameters; in the wrapper case this appends the
		// empty string.
		stringBuilder.append(maskPasswordParameters(new String(parameter)));

		ContentCachingResponseWrapper contentCachingResponseWrapper = WebUtils.getNativeRequest(request,
				ContentCachingResponseWrapper.class);
		if (contentCachingResponseWrapper != null) {
			byte[] buf = contentCachingResponseWrapper.getContentAsByteArray();
			if (buf.length > 0) {
				try {
					stringBuilder.append(new String(buf, 0, buf.length, contentCachingResponseWrapper
							.getCharacterEncoding()));
					contentCachingResponseWrapper.copyBodyToResponse();
				} catch (IOException e) {
				}
			}
		}

		return new String(stringBuilder);
	}

	/**
	 * Falls back to the JVM default locale when the holder yields null.
	 */
	private Locale getLocale() {
		Locale locale = LocaleContextHolder.getLocale();
		if (locale == null) {
			locale = Locale.getDefault();
		}
		return locale;
	}

	/**
	 * Tries, in order, the base lookup, the DispatcherServlet exception attribute, then the Spring
	 * Security 403 and last-exception attributes, each first in request and then in session scope.
	 * It then unwraps ServletExceptions, e.g. a ServletException wrapping an IllegalStateException
	 * returns the IllegalStateException.
	 */
	@Override
	public Throwable getError(RequestAttributes requestAttributes) {

		Throwable exception = super.getError(requestAttributes);

		if (exception == null) {
			exception = getAttribute(requestAttributes, DispatcherServlet.EXCEPTION_ATTRIBUTE);
		}

		if (exception == null) {
			exception = getAttribute(requestAttributes, "SPRING_SECURITY_403_EXCEPTION");
		}

		if (exception == null) {
			exception = getSessionAttribute(requestAttributes, "SPRING_SECURITY_403_EXCEPTION");
		}

		if (exception == null) {
			exception = getAttribute(requestAttributes, "SPRING_SECURITY_LAST_EXCEPTION");
		}

		if (exception == null) {
			exception = getSessionAttribute(requestAttributes, "SPRING_SECURITY_LAST_EXCEPTION");
		}

		// Stops at the first non-ServletException or at a ServletException without a cause.
		while (exception instanceof ServletException && exception.getCause() != null) {
			exception = ((ServletException) exception).getCause();
		}

		return exception;
	}

	/**
	 * The cast is unchecked; a value of another type fails only where the caller assigns it.
	 */
	@SuppressWarnings("unchecked")
	private <T> T getAttribute(RequestAttributes requestAttributes, String name) {
		return (T) requestAttributes.getAttribute(name, RequestAttributes.SCOPE_REQUEST);
	}

	@SuppressWarnings("unchecked")
	private <T> T getSessionAttribute(RequestAttributes requestAttributes, String name) {
		return (T) requestAttributes.getAttribute(name, RequestAttributes.SCOPE_SESSION);
	}

	/**
	 * A no-argument getCode found by reflection, including one inherited from a superclass, wins
	 * only if it returns a String. A null or non-String result falls back to the class name.
	 */
	private String getCode(Throwable exception) {
		Method method = ReflectionUtils.findMethod(exception.getClass(), "getCode");
		if (method != null) {
			Object invokeMethod = ReflectionUtils.invokeMethod(method, exception);
			if (invokeMethod instanceof String) {
				return (String) invokeMethod;
			}
		}
		return exception.getClass().getName();
	}

	/**
	 * Covers exceptions that are themselves a BindingResult, such as Spring's BindException, and
	 * those exposing getBindingResult(), such as MethodArgumentNotValidException.
	 */
	private BindingResult extractBindingResult(Throwable exception) {
		if (exception instanceof BindingResult) {
			return (BindingResult) exception;
		}
		Method method = ReflectionUtils.findMethod(exception.getClass(), "getBindingResult");
		if (method != null) {
			Object invokeMethod = ReflectionUtils.invokeMethod(method, exception);
			if (invokeMethod instanceof BindingResult) {
				return (BindingResult) invokeMethod;
			}
		}
		return null;
	}

	/**
	 * Renders the same text printStackTrace writes, causes included.
	 */
	private String getStackTrace(Throwable exception) {
		StringWriter stackTrace = new StringWriter();
		exception.printStackTrace(new PrintWriter(stackTrace));
		stackTrace.flush();
		return stackTrace.toString();
	}

	/**
	 * Prefers the original URI of an error or forward dispatch over the current one. The result is
	 * null for a non-servlet request that has neither attribute.
	 */
	private String getPath(RequestAttributes requestAttributes) {

		String path = getAttribute(requestAttributes, "javax.servlet.error.request_uri");

		if (path == null) {
			path = getAttribute(requestAttributes, "javax.servlet.forward.request_uri");
		}

		if (path == null) {
			if (requestAttributes instanceof ServletRequestAttributes) {
				path = ((ServletRequestAttributes) requestAttributes).getRequest().getRequestURI();
			}
		}

		return path;
	}

	/**
	 * Checks the error, forward and include URI attributes before the current URI. Line breaks
	 * become spaces so a value cannot split the log entry into extra lines.
	 */
	public static String getRequestUri(HttpServletRequest request) {
		Object requesturi = request.getAttribute("javax.servlet.error.request_uri");
		if (requesturi == null) {
			requesturi = request.getAttribute("javax.servlet.forward.request_uri");
		}
		if (requesturi == null) {
			requesturi = request.getAttribute("javax.servlet.include.request_uri");
		}
		if (requesturi == null) {
			requesturi = request.getRequestURI();
		}
		if (requesturi == null) {
			return "";
		} else {
			return String.valueOf(requesturi).replaceAll("\\r\\n|\\r|\\n", " ");
		}
	}

	public static String getQueryString(HttpServletRequest request) {
		Object queryString = request.getAttribute("javax.servlet.forward.query_string");
		if (queryString == null) {
			queryString = request.getAttribute("javax.servlet.include.query_string");
		}
		if (queryString == null) {
			queryString = request.getQueryString();
		}
		if (queryString == null) {
			return "";
		}
		// Prefixes '?' so the value can be appended straight after the URI, e.g. "a=1" becomes
		// "?a=1". With no query it returns "", so nothing is added.
		return '?' + String.valueOf(queryString).replaceAll("\\r\\n|\\r|\\n", " ");
	}

	/**
	 * Masks the value of every parameter matched by PASSWORD_PARAMETER in a query or parameter
	 * string; the key stays.
	 */
	private static String maskPasswordParameters(String parameters) {
		// $1 keeps the key, e.g. "a=1&passwordNew=s" becomes "a=1&passwordNew=<masked>". A
		// password key without "=" is left as it is.
		return PASSWORD_PARAMETER.matcher(parameters).replaceAll("$1=<masked>");
	}

	public Map<String, Number> getStatus() {
		return status;
	}

	/**
	 * Replaces the case-insensitive default with the given map, so key case then follows that map.
	 * It must not be null, since getErrorAttributes reads it for every exception.
	 */
	public void setStatus(Map<String, Number> status) {
		this.status = status;
	}
}
