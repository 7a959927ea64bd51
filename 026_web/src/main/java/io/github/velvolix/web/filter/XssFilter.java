/*
 * Wraps each request, when the filter is enabled and the path is not excluded, so that every
 * parameter value the later chain reads comes back cleaned. init reads the three settings once,
 * and doFilter checks them on each request. When the filter is off or the path matches an exclude
 * pattern, the original request goes on untouched. Cleaning happens on each parameter read through
 * the inner wrapper. It either escapes the whole value or keeps only safelisted markup, as chosen
 * at init.
 */
package io.github.velvolix.web.filter;

import io.github.velvolix.core.utils.StringUtil;
import io.github.velvolix.web.configuration.properties.XssProperties;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.util.HtmlUtils;

/**
 * Cleans request parameter values of script. Its init parameters are the {@link XssProperties}
 * constants: {@code enabled}, {@code isIncludeRichText} (rich text keeps its safe markup instead
 * of being escaped whole) and {@code excludes} (comma-separated path patterns left alone).
 */
public class XssFilter implements Filter {

    private final AntPathMatcher antPathMatcher = new AntPathMatcher();

    /**
     * Boolean.parseBoolean gives false for null or for any text other than true in any case, so a
     * missing parameter leaves the filter off.
     */
    private boolean enabled;

    private boolean includeRichText;

    /**
     * Starts empty, so isExcluded matches nothing rather than failing if it runs before init.
     */
    private String[] excludes = new String[0];

    @Override
    public void init(FilterConfig filterConfig) {
        this.enabled = Boolean.parseBoolean(filterConfig.getInitParameter(XssProperties.ENABLED));
        this.includeRichText = Boolean.parseBoolean(filterConfig.getInitParameter(XssProperties.IS_INCLUDE_RICH_TEXT));
        this.excludes = StringUtil.split(filterConfig.getInitParameter(XssProperties.EXCLUDES), ",");
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        if (!this.enabled || isExcluded(req)) {
            chain.doFilter(request, response);
            return;
        }
        chain.doFilter(new XssRequestWrapper(req), response);
    }

    private boolean isExcluded(HttpServletRequest req) {
        String path = req.getRequestURI().substring(req.getContextPath().length());
        for (String pattern : this.excludes) {
            if (this.antPathMatcher.match(pattern, path)) {
                return true;
            }
        }
        return false;
    }

    private String clean(String value) {
        if (value == null) {
            return null;
        }
        // Escaping keeps all the text and turns <b> into &lt;b&gt;. The rich-text branch instead
        // removes disallowed elements such as script.
        return this.includeRichText ? Jsoup.clean(value, Safelist.relaxed()) : HtmlUtils.htmlEscape(value);
    }

    /**
     * Inner rather than static, so it shares the filter's includeRichText setting through clean.
     */
    private class XssRequestWrapper extends HttpServletRequestWrapper {

        XssRequestWrapper(HttpServletRequest request) {
            super(request);
        }

        @Override
        public String getParameter(String name) {
            return clean(super.getParameter(name));
        }

        @Override
        public String[] getParameterValues(String name) {
            String[] values = super.getParameterValues(name);
            if (values == null) {
                return null;
            }
            String[] cleaned = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                cleaned[i] = clean(values[i]);
            }
            return cleaned;
        }

        @Override
        public Map<String, String[]> getParameterMap() {
            Map<String, String[]> cleaned = new LinkedHashMap<>();
            // Built through getParameterValues, so map values are cleaned just like direct reads.
            // A new map is returned on every call.
            for (String name : super.getParameterMap().keySet()) {
                cleaned.put(name, getParameterValues(name));
            }
            return cleaned;
        }
    }
}
