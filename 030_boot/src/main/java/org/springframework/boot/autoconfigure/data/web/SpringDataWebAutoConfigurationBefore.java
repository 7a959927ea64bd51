/*
 * Runs before SpringDataWebAutoConfiguration in web applications that have the pageable resolver
 * and WebMvcConfigurerAdapter classes. It registers primary pageable and sort resolvers and a
 * domain class converter. Because the class is a @Configuration, the call from pageableResolver to
 * sortResolver goes through the container, so the pageable resolver shares the single sortResolver
 * bean instead of building its own.
 */
package org.springframework.boot.autoconfigure.data.web;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.repository.support.DomainClassConverter;
import org.springframework.data.web.PageableHandlerMethodArgumentResolver;
import org.springframework.data.web.PageableHandlerMethodArgumentResolverCustom;
import org.springframework.data.web.SortHandlerMethodArgumentResolver;
import org.springframework.format.support.FormattingConversionService;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

/**
 * Add additional customizations to Spring Data web auto-configuration.
 */
@Configuration
@ConditionalOnWebApplication
@ConditionalOnClass({ PageableHandlerMethodArgumentResolver.class,
		WebMvcConfigurerAdapter.class })
@AutoConfigureBefore(SpringDataWebAutoConfiguration.class)
public class SpringDataWebAutoConfigurationBefore {

	// @Primary makes this bean the one chosen when more than one
	// PageableHandlerMethodArgumentResolver is available for injection by type.
	@Bean
	@Primary
	public PageableHandlerMethodArgumentResolver pageableResolver() {
		// This call returns the container's sortResolver singleton rather than a fresh instance.
		return new PageableHandlerMethodArgumentResolverCustom(this.sortResolver());
	}

	@Bean
	@Primary
	public SortHandlerMethodArgumentResolver sortResolver() {
		return new SortHandlerMethodArgumentResolver();
	}

	// Requires a FormattingConversionService bean; the converter is built around that service.
	@Bean
	public DomainClassConverter<FormattingConversionService> domainClassConverter(
			final FormattingConversionService conversionService,
			final ApplicationContext applicationContext) {
		final DomainClassConverter<FormattingConversionService> domainClassConverter = new DomainClassConverter<>(
				conversionService);
		// The context is handed over before the bean is returned, because the converter reads it
		// when it resolves domain types.
		domainClassConverter.setApplicationContext(applicationContext);
		return domainClassConverter;
	}

}
