/*
 * Registers a set of servlet filters and response-body advices, plus a nested MVC configurer, and
 * runs only in a servlet web application that has the servlet API and Spring MVC on the classpath,
 * after the standard web MVC auto-configuration. Each filter or advice bean is bound to its own
 * spring.mvc.* property prefix, and all but the inspection filter can be switched off with an
 * "enabled" property that defaults to on. The multipart and locale filters find the single
 * MultipartResolver or LocaleResolver bean by type and stop startup if there is none or more than
 * one. The nested adapter reads CorsProperties and ControllerProperties, and takes an optional
 * async executor and extra argument resolvers from the context. It uses them to register view
 * controllers and CORS mappings, case-insensitive path matching, argument resolvers and a
 * string-to-enum converter.
 */
package org.springframework.boot.autoconfigure.web;

import java.util.List;
import java.util.Map;

import javax.servlet.Servlet;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.filter.OrderedForwardedHeaderFilter;
import org.springframework.boot.web.filter.OrderedInspectionFilter;
import org.springframework.boot.web.filter.OrderedMultipartFilter;
import org.springframework.boot.web.filter.OrderedTimeZoneAwareLocaleChangeFilter;
import org.springframework.boot.web.filter.OrderedTraceFilter;
import org.springframework.context.ApplicationContext;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.convert.converter.Converter;
import org.springframework.core.convert.converter.ConverterFactory;
import org.springframework.core.convert.support.StringToEnumConverter;
import org.springframework.core.task.AsyncTaskExecutor;
import org.springframework.format.FormatterRegistry;
import org.springframework.http.HttpStatus;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.method.annotation.DimensionArgumentResolver;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.config.annotation.AsyncSupportConfigurer;
import org.springframework.web.servlet.config.annotation.CorsRegistration;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.PathMatchConfigurer;
import org.springframework.web.servlet.config.annotation.RedirectViewControllerRegistration;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistration;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;
import org.springframework.web.servlet.mvc.method.annotation.JsonpResponseBodyAdvice;
import org.springframework.web.servlet.mvc.method.annotation.MediaTypeResponseBodyAdvice;
import org.springframework.web.servlet.mvc.method.annotation.PageResponseBodyAdvice;

/**
 * The class-level conditions mean no bean in this class, nested ones included, is defined unless
 * the app is a web application and Servlet, DispatcherServlet and WebMvcConfigurer all load.
 */
@Configuration
@ConditionalOnWebApplication
@ConditionalOnClass({ Servlet.class, DispatcherServlet.class,
        WebMvcConfigurer.class })
@AutoConfigureOrder(Ordered.HIGHEST_PRECEDENCE + 5)
@AutoConfigureAfter(WebMvcAutoConfiguration.class)
public class WebMvcAutoConfigurationAfter {

    // ConfigurationProperties on a Bean method binds the properties under the prefix onto the
    // returned instance after it is created. matchIfMissing=true keeps the filter unless
    // spring.mvc.filter.trace-filter.enabled is set to false.
    @Bean
    @ConfigurationProperties(prefix = "spring.mvc.filter.trace-filter")
    @ConditionalOnProperty(prefix = "spring.mvc.filter.trace-filter", name = "enabled", matchIfMissing = true)
    public OrderedTraceFilter traceFilter() {
        return new OrderedTraceFilter();
    }

    // This bean has no ConditionalOnProperty, so it is created whenever the class applies; only
    // its bound properties can change it.
    @Bean
    @ConfigurationProperties(prefix = "spring.mvc.filter.inspection")
    public OrderedInspectionFilter inspectionFilter() {
        return new OrderedInspectionFilter();
    }

    // The filter needs both an existing MultipartResolver bean and the enabled property, which is
    // on by default.
    @Bean
    @ConditionalOnBean(MultipartResolver.class)
    @ConfigurationProperties(prefix = "spring.mvc.filter.multipart-filter")
    @ConditionalOnProperty(prefix = "spring.mvc.filter.multipart-filter", name = "enabled", matchIfMissing = true)
    public OrderedMultipartFilter multipartFilter(ApplicationContext applicationContext) {
        // With one resolver bean, the array holds its single name. With none, notEmpty throws;
        // with two, isTrue throws and the message lists both names comma-separated. Either failure
        // aborts creation of this bean.
        String[] beanNames = applicationContext.getBeanNamesForType(MultipartResolver.class);
        Assert.notEmpty(beanNames,
                "No MultipartResolver found: not in a DispatcherServlet request?");
        Assert.isTrue(beanNames.length < 2,
                "Multiple MultipartResolver found: in a DispatcherServlet request? "
                        + StringUtils.arrayToCommaDelimitedString(beanNames));
        OrderedMultipartFilter multipartFilter = new OrderedMultipartFilter(null);
        // The filter is given the resolver's bean name rather than the resolver instance, so the
        // name must stay valid in the context.
        multipartFilter.setMultipartResolverBeanName(beanNames[0]);
        return multipartFilter;
    }

    @Bean
    @ConditionalOnBean(LocaleResolver.class)
    @ConfigurationProperties(prefix = "spring.mvc.filter.time-zone-aware-locale-change-filter")
    @ConditionalOnProperty(prefix = "spring.mvc.filter.time-zone-aware-locale-change-filter", name = "enabled", matchIfMissing = true)
    public OrderedTimeZoneAwareLocaleChangeFilter timeZoneAwareLocaleChangeFilter(ApplicationContext applicationContext) {
        // Uses the same single-bean lookup as the multipart filter: zero or several LocaleResolver
        // beans make an assertion fail and stop startup.
        String[] beanNames = applicationContext.getBeanNamesForType(LocaleResolver.class);
        Assert.notEmpty(beanNames,
                "No LocaleResolver found: not in a DispatcherServlet request?");
        Assert.isTrue(beanNames.length < 2,
                "Multiple LocaleResolver found: in a ApplicationContext "
                        + StringUtils.arrayToCommaDelimitedString(beanNames));
        OrderedTimeZoneAwareLocaleChangeFilter filter = new OrderedTimeZoneAwareLocaleChangeFilter();
        filter.setLocaleResolverBeanName(beanNames[0]);
        return filter;
    }

    // On by default; set spring.mvc.filter.forwarded-header-filter.enabled=false to drop this
    // filter.
    @Bean
    @ConfigurationProperties(prefix = "spring.mvc.filter.forwarded-header-filter")
    @ConditionalOnProperty(prefix = "spring.mvc.filter.forwarded-header-filter", name = "enabled", matchIfMissing = true)
    public OrderedForwardedHeaderFilter forwardedHeaderFilter(){
	    return new OrderedForwardedHeaderFilter();
    }

    // On by default and tuned through the media-type-response-body prefix.
    @Bean
    @ConfigurationProperties(prefix = "spring.mvc.advice.media-type-response-body")
    @ConditionalOnProperty(prefix = "spring.mvc.advice.media-type-response-body", name = "enabled", matchIfMissing = true)
    public MediaTypeResponseBodyAdvice mediaTypeResponseBodyAdvice() {
        return new MediaTypeResponseBodyAdvice();
    }

    // The condition names the class as a string, so this configuration can still be evaluated
    // without Spring Data on the classpath; the advice is created only when that Page class is
    // present.
    @Bean
    @ConditionalOnClass(name = "org.springframework.data.domain.Page")
    @ConfigurationProperties(prefix = "spring.mvc.advice.page-response-body")
    @ConditionalOnProperty(prefix = "spring.mvc.advice.page-response-body", name = "enabled", matchIfMissing = true)
    public PageResponseBodyAdvice pageResponseBodyAdvice() {
        return new PageResponseBodyAdvice();
    }

    // On by default; disabled through spring.mvc.advice.jsonp-response-body.enabled=false.
    @Bean
    @ConfigurationProperties(prefix = "spring.mvc.advice.jsonp-response-body")
    @ConditionalOnProperty(prefix = "spring.mvc.advice.jsonp-response-body", name = "enabled", matchIfMissing = true)
    public JsonpResponseBodyAdvice jsonpResponseBodyAdvice(){
	    return new JsonpResponseBodyAdvice();
    }

    // EnableConfigurationProperties registers both property classes as beans, which is what lets
    // the constructor below receive them.
    @Configuration
    @EnableConfigurationProperties({ CorsProperties.class, ControllerProperties.class })
    public static class WebMvcAutoConfigurationAdapterCustom extends WebMvcConfigurerAdapter {

        private final CorsProperties corsProperties;
        private final ControllerProperties controllerProperties;
        private final MessageSource messageSource;//消息资源 i18n
        private final AsyncTaskExecutor asyncTaskExecutor;//异步线程执行器
        private final List<HandlerMethodArgumentResolver> handlerMethodArgumentResolvers;//方法参数解析器

        // getIfAvailable yields null when no matching bean exists, so the executor and resolver
        // list may be null here, and the methods that use them check for that.
        public WebMvcAutoConfigurationAdapterCustom(MessageSource messageSource,
                                                    ObjectProvider<AsyncTaskExecutor> asyncTaskExecutor,
                                                    ObjectProvider<List<HandlerMethodArgumentResolver>> handlerMethodArgumentResolvers,
                                                    CorsProperties corsProperties,
                                                    ControllerProperties controllerProperties) {
            this.corsProperties = corsProperties;
            this.controllerProperties = controllerProperties;
            this.asyncTaskExecutor = asyncTaskExecutor.getIfAvailable();
            this.messageSource = messageSource;
            this.handlerMethodArgumentResolvers = handlerMethodArgumentResolvers.getIfAvailable();
        }

        @Override
        public void addViewControllers(ViewControllerRegistry registry) {
            // When the controller properties are disabled, none of the three maps is read. Each
            // map is keyed by the URL path to register.
            if (controllerProperties.isEnabled()) {
                for(Map.Entry<String, ControllerProperties.RedirectViewProperties> entry : controllerProperties.getRedirectView().entrySet()) {
                    ControllerProperties.RedirectViewProperties redirectViewProperties = entry.getValue();
                    // For example, the entry "/old" with redirectUrl "/new" redirects /old to
                    // /new. The optional settings below are applied only when configured, so the
                    // registration keeps its defaults otherwise.
                    RedirectViewControllerRegistration redirectView = registry.addRedirectViewController(entry.getKey(), redirectViewProperties.getRedirectUrl());
                    if (redirectViewProperties.getContextRelative() != null) {
                        redirectView.setContextRelative(redirectViewProperties.getContextRelative());
                    }
                    if (redirectViewProperties.getKeepQueryParams() != null) {
                        redirectView.setKeepQueryParams(redirectViewProperties.getKeepQueryParams());
                    }
                    if (redirectViewProperties.getHttpStatus() != null) {
                        redirectView.setStatusCode(redirectViewProperties.getHttpStatus());
                    }
                }

                for(Map.Entry<String, ControllerProperties.ViewProperties> entry : controllerProperties.getView().entrySet()) {
                    ControllerProperties.ViewProperties viewProperties = entry.getValue();
                    ViewControllerRegistration view = registry.addViewController(entry.getKey());
                    if (viewProperties.getHttpStatus() != null) {
                        view.setStatusCode(viewProperties.getHttpStatus());
                    }
                    // The view name is set even when it is null, unlike the optional status code
                    // above.
                    view.setViewName(viewProperties.getViewName());
                }

                for(Map.Entry<String, HttpStatus> entry : controllerProperties.getStatus().entrySet()) {
                    // Each entry maps a path straight to a response status, with no view rendered.
                    registry.addStatusController(entry.getKey(), entry.getValue());
                }

                if (controllerProperties.getOrder() != null) {
                    // The registry's order is overridden only when one is configured.
                    registry.setOrder(controllerProperties.getOrder());
                }
            }
        }

        @Override
        public void configureAsyncSupport(AsyncSupportConfigurer configurer) {
            // With no executor bean, the configurer is left untouched and MVC uses its own default
            // for async requests.
            if (this.asyncTaskExecutor != null) {
                configurer.setTaskExecutor(this.asyncTaskExecutor);
            }
        }

        // Because the enclosing class is a full Configuration, calls to this method from
        // addArgumentResolvers return the container's singleton with its bound properties, not a
        // fresh unbound instance.
        @Bean
        @ConfigurationProperties(prefix = "spring.mvc.resolver.dimension-argument")
        public DimensionArgumentResolver dimensionArgumentResolver() {
            return new DimensionArgumentResolver();
        }

        @Override
        public void configurePathMatch(final PathMatchConfigurer configurer) {
            // Case-insensitive matching lets "/Users/List" hit a mapping of "/users/list". With
            // suffix matching off, "/users.json" no longer matches "/users". With trailing-slash
            // matching off, "/users/" no longer matches "/users".
            AntPathMatcher antPathMatcher = new AntPathMatcher();
            antPathMatcher.setCaseSensitive(false);
            configurer.setPathMatcher(antPathMatcher);
            configurer.setUseSuffixPatternMatch(false);
            configurer.setUseTrailingSlashMatch(false);
        }

        @Override
        public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers) {
            // The dimension resolver is added first. Since it is also a bean, the injected list
            // may contain that same instance, and the contains check below keeps it from being
            // added twice.
            argumentResolvers.add(dimensionArgumentResolver());
            if (this.handlerMethodArgumentResolvers != null) {
                for (HandlerMethodArgumentResolver resolver : this.handlerMethodArgumentResolvers) {
                    if (!argumentResolvers.contains(resolver)) {
                        argumentResolvers.add(resolver);
                    }
                }
            }
        }

        @Override
        public void addFormatters(FormatterRegistry registry) {
            // One factory serves every enum target type, turning a String into the matching
            // constant.
            registry.addConverterFactory(new ConverterFactory<String, Enum<?>>(){
                @Override
                public <T extends Enum<?>> Converter<String, T> getConverter(Class<T> targetType) {
                    // An enum constant with its own body has an anonymous subclass, such as
                    // Color$1, that is not itself an enum. Walking up to its superclass Color
                    // finds the real enum type.
                    Class<?> enumType = targetType;
                    while(enumType != null && !enumType.isEnum()) {
                        enumType = enumType.getSuperclass();
                    }
                    // If the loop runs out of superclasses, the target has no enum in its
                    // hierarchy and an IllegalArgumentException is thrown.
                    Assert.notNull(enumType, "The target type " + targetType.getName() + " does not refer to an enum");
                    return new StringToEnumConverter(enumType);
                }
            });
        }

        @Override
        public void addCorsMappings(CorsRegistry registry) {
            // Registration is skipped when no path pattern is set; with a pattern set, the code
            // below still runs even when the allowed origins are empty.
            if (!StringUtils.hasText(corsProperties.getPathPattern())) {
                return;
            }
            CorsRegistration corsRegistration = registry.addMapping(corsProperties.getPathPattern());
            corsRegistration.allowedOrigins(corsProperties.getAllowedOrigins().toArray(new String[corsProperties.getAllowedOrigins().size()]));
            // Headers, methods and exposed headers are set only when their lists are non-empty;
            // otherwise the registration keeps its own defaults for them.
            if (!CollectionUtils.isEmpty(corsProperties.getAllowedHeaders())) {
                corsRegistration.allowedHeaders(corsProperties.getAllowedHeaders().toArray( new String[corsProperties.getAllowedHeaders().size()]));
            }
            if (!CollectionUtils.isEmpty(corsProperties.getAllowedMethods())) {
                corsRegistration.allowedMethods(corsProperties.getAllowedMethods().toArray( new String[corsProperties.getAllowedMethods().size()]));
            }
            if (!CollectionUtils.isEmpty(corsProperties.getExposedHeaders())) {
                corsRegistration.exposedHeaders(corsProperties.getExposedHeaders().toArray( new String[corsProperties.getExposedHeaders().size()]));
            }
            // A null max age or credentials flag leaves the registration's default in place.
            if (corsProperties.getMaxAge() != null) {
                corsRegistration.maxAge(corsProperties.getMaxAge());
            }
            if (corsProperties.getAllowCredentials() != null) {
                corsRegistration.allowCredentials(corsProperties.getAllowCredentials());
            }
        }
    }
}
