package io.github.velvolix.web.configuration;

import io.github.velvolix.core.beans.DataMap;
import io.github.velvolix.core.utils.StringUtil;
import io.github.velvolix.web.annotation.ConditionalOnContextEnabled;
import io.github.velvolix.web.annotation.ConditionalOnCorsEnabled;
import io.github.velvolix.web.annotation.ConditionalOnXssEnabled;
import io.github.velvolix.web.configuration.properties.ContextProperties;
import io.github.velvolix.web.configuration.properties.CorsProperties;
import io.github.velvolix.web.configuration.properties.XssProperties;
import io.github.velvolix.web.filter.ContextFilter;
import io.github.velvolix.web.filter.XssFilter;

import javax.servlet.DispatcherType;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;
import org.springframework.web.filter.CorsFilter;

/**
 * @description 注册过滤器
 */
@EnableConfigurationProperties({XssProperties.class, ContextProperties.class, CorsProperties.class})
public class FilterConfiguration {

    /**
     * 上下文过滤器
     *
     * @return FilterRegistrationBean
     */
    @Bean
    @ConditionalOnContextEnabled
    public FilterRegistrationBean<ContextFilter> contextFilterRegistration(ContextProperties contextProperties) {
        // 创建下面的拦截器注册信息对象
        FilterRegistrationBean<ContextFilter> registrationBean = new FilterRegistrationBean<>();
        // 设置拦截器请求类型
        registrationBean.setDispatcherTypes(DispatcherType.REQUEST);
        // 设置过滤器
        registrationBean.setFilter(new ContextFilter(contextProperties));
        // 设置拦截url, 多个以逗号分隔
        registrationBean.addUrlPatterns(StringUtil.split(contextProperties.getUrlPatterns(), ","));
        // The default of 1 places this filter ahead of the XSS (2) and CORS (3) filters.
        registrationBean.setOrder(contextProperties.getOrder());
        return registrationBean;
    }

    /**
     * xss 过滤器
     *
     * @return FilterRegistrationBean
     */
    @Bean
    @ConditionalOnXssEnabled
    public FilterRegistrationBean<XssFilter> xssFilterRegistration(XssProperties xssProperties) {
        // 创建下面的拦截器注册信息对象
        FilterRegistrationBean<XssFilter> registrationBean = new FilterRegistrationBean<>();
        // 设置拦截器请求类型
        registrationBean.setDispatcherTypes(DispatcherType.REQUEST);
        // 设置过滤器
        registrationBean.setFilter(new XssFilter());
        // 设置拦截url, 多个以逗号分隔
        registrationBean.addUrlPatterns(StringUtil.split(xssProperties.getUrlPatterns(), ","));
        // The XSS filter receives its settings as init parameters rather than as the properties
        // object, and the keys are the XssProperties constants. Because the bean exists only when
        // xss.enabled is "true", the enabled parameter is always "true" here.
        DataMap<String, String> param = new DataMap<>();
        param.set(XssProperties.ENABLED, String.valueOf(xssProperties.getEnabled()));
        param.set(XssProperties.IS_INCLUDE_RICH_TEXT, String.valueOf(xssProperties.getIsIncludeRichText()));
        // Excludes is added only when StringUtil.isNotEmpty accepts it, so an unset value leaves
        // the key absent instead of putting a null string into the parameters.
        if (StringUtil.isNotEmpty(xssProperties.getExcludes())) {
            param.set(XssProperties.EXCLUDES, xssProperties.getExcludes());
        }
        registrationBean.setOrder(xssProperties.getOrder());
        // The map must be complete before registration, because the container reads these values
        // when it initialises the filter.
        registrationBean.setInitParameters(param);
        return registrationBean;
    }

    /**
     * cors 过滤器
     *
     * @return FilterRegistrationBean
     */
    @Bean
    @ConditionalOnCorsEnabled
    public FilterRegistrationBean<CorsFilter> corsFilterRegistration(CorsProperties corsProperties) {
        UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
        // 跨域请求配置
        CorsConfiguration corsConfiguration = new CorsConfiguration();
        // 设置允许跨域访问的域名
        corsConfiguration.addAllowedOrigin(corsProperties.getAllowedOrigin());
        // 设置允许的header
        corsConfiguration.addAllowedHeader(corsProperties.getAllowedHeader());
        // 设置允许的请求方式
        corsConfiguration.addAllowedMethod(corsProperties.getAllowedMethod());
        // 对路径进行规则匹配
        source.registerCorsConfiguration(corsProperties.getPath(), corsConfiguration);
        // 创建下面的拦截器注册信息对象
        FilterRegistrationBean<CorsFilter> registrationBean = new FilterRegistrationBean<>();
        // 设置拦截器请求类型
        registrationBean.setDispatcherTypes(DispatcherType.REQUEST);
        // 设置过滤器
        registrationBean.setFilter(new CorsFilter(source));
        // 设置拦截url, 多个以逗号分隔
        registrationBean.addUrlPatterns(StringUtil.split(corsProperties.getUrlPatterns(), ","));
        // The default of 3 runs CORS after the context and XSS filters. A lower value moves it
        // earlier in the chain.
        registrationBean.setOrder(corsProperties.getOrder());
        return registrationBean;
    }


}
