/*
 * Logs every request whose URI matches none of the configured ignore patterns, with its method,
 * client IP, server port, URI, collected parameters, elapsed milliseconds and response status,
 * written after the rest of the chain returns. Ignored URIs go straight down the chain and are
 * never logged. For POST, PATCH or PUT requests with a JSON content type, the request is wrapped
 * in ContextRequestWrapper, its body is merged into the logged parameters, and the wrapper is
 * passed downstream in place of the original request.
 */
package io.github.velvolix.web.filter;

import com.alibaba.fastjson.JSON;

import io.github.velvolix.core.utils.IpUtil;
import io.github.velvolix.core.utils.RequestJsonUtil;
import io.github.velvolix.core.utils.StringUtil;
import io.github.velvolix.web.configuration.properties.ContextProperties;
import io.github.velvolix.web.wrapper.ContextRequestWrapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;
import org.springframework.http.HttpMethod;
import org.springframework.util.AntPathMatcher;

@Slf4j
public class ContextFilter implements Filter {

    /**
     * 上下文配置参数
     */
    private final ContextProperties contextProperties;

    private final AntPathMatcher antPathMatcher = new AntPathMatcher();

    public ContextFilter(ContextProperties contextProperties) {
        this.contextProperties = contextProperties;
    }

    /**
     * 记录请求方法、客户端IP、参数、耗时和响应状态
     */
    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        Long begin = System.currentTimeMillis();
        HttpServletRequest req = (HttpServletRequest) servletRequest;
        // 忽略拦截路径放行
        for (String url : this.contextProperties.getIgnores()) {
            if (this.antPathMatcher.match(url, req.getRequestURI())) {
                // 放行
                filterChain.doFilter(servletRequest, servletResponse);
                return;
            }
        }

        HttpServletResponse resp = (HttpServletResponse) servletResponse;
        // Set before getParameterMap below, because the servlet API ignores a request encoding set
        // after parameters have been read.
        servletRequest.setCharacterEncoding("utf8");
        servletResponse.setCharacterEncoding("utf8");

        // 不论什么接口，如果请求方式是这三种，并且请求类型是json类型才进行拦截包装
        String method = req.getMethod();
        ContextRequestWrapper requestWrapper = null;
        if (HttpMethod.POST.matches(method)
                || HttpMethod.PATCH.matches(method)
                || HttpMethod.PUT.matches(method)) {
            String header = req.getHeader("Content-type");
            if (StringUtil.isNotBlank(header)) {
                // A substring check, so "application/json;charset=UTF-8" also qualifies; GET and
                // DELETE requests are never wrapped.
                if (header.contains("application/json")) {
                    requestWrapper = new ContextRequestWrapper(req);
                }
            }
        }

        // 获取请求参数
        Map<String, String[]> parameterMap = req.getParameterMap();
        // Single values are stored as a String and repeated ones as a List, so ?a=1&b=2&b=3 logs
        // as {a:"1", b:["2","3"]}.
        Map<String, Object> paramsMap = new HashMap<>(16);
        // 把原有参数组装一遍
        parameterMap.forEach((key, value) -> {
            // 其中key是参数名，value是参数值数组，将key保存到map中
            if (value.length == 1) {
                // 一般来说，上面的数组只会有下标是0的参数
                paramsMap.put(key, value[0]);
            } else {
                paramsMap.put(key, Arrays.asList(value));
            }
        });
        if (null != requestWrapper) {
            // 将参数与流中的参数也添加进去
            try {
                // putAll lets JSON body keys overwrite query parameters of the same name; if
                // parsing throws, the raw body is logged under an empty key instead.
                paramsMap.putAll(RequestJsonUtil.getRequestJsonMap(requestWrapper.getBodyString()));
            } catch (Exception e) {
                paramsMap.put("", requestWrapper.getBodyString());
            }
            filterChain.doFilter(requestWrapper, servletResponse);
        } else {
            filterChain.doFilter(servletRequest, servletResponse);
        }

        // Timed after the chain returns, so cost includes all downstream processing; if the chain
        // throws, no log line is written.
        Long end = System.currentTimeMillis();
        Long cost = end - begin;
        // 返回状态码
        int status = resp.getStatus();
        log.info("method:{}, clientIp:{}, port:{}, uri:{}, params:{}, cost:{}ms, status:{}",
                req.getMethod(),
                IpUtil.getIpAddress(req),
                req.getServerPort(),
                req.getRequestURI(),
                JSON.toJSONString(paramsMap),
                cost, status);
    }
}
