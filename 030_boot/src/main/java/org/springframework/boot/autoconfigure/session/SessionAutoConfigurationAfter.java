/*
 * Registers Spring Session web beans after SessionAutoConfiguration, and only in a web application
 * with Session on the classpath. The session.cookie.enabled property chooses the session strategy:
 * true or missing selects the cookie strategy, false selects the header strategy, and both
 * register a bean named httpSessionStrategy. The cookie strategy receives a
 * DefaultCookieSerializer, filled from the server session cookie settings, through an
 * ObjectProvider. When Redis is available, a JDK serializer and a byte[]-to-Object converter both
 * return null on unreadable bytes, and both use the container's bean class loader if one was set.
 */
package org.springframework.boot.autoconfigure.session;

import org.springframework.beans.factory.BeanClassLoaderAware;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.support.GenericConversionService;
import org.springframework.core.serializer.support.DeserializingConverter;
import org.springframework.core.serializer.support.SerializationFailedException;
import org.springframework.core.serializer.support.SerializingConverter;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;
import org.springframework.session.Session;
import org.springframework.session.web.http.CookieHttpSessionStrategy;
import org.springframework.session.web.http.CookieSerializer;
import org.springframework.session.web.http.DefaultCookieSerializer;
import org.springframework.session.web.http.HeaderHttpSessionStrategy;

@Configuration
@ConditionalOnClass({ Session.class })
@ConditionalOnWebApplication
@AutoConfigureAfter(SessionAutoConfiguration.class)
public class SessionAutoConfigurationAfter implements BeanClassLoaderAware {
	// Set by the container through setBeanClassLoader; while it is null, the bean methods use this
	// class's own loader.
	private ClassLoader classLoader;

	// Because matchIfMissing is true, this cookie setup is the default, and it is skipped only
	// when session.cookie.enabled has a value other than true.
	@Configuration
	@ConditionalOnProperty(prefix = "session.cookie", name = "enabled", havingValue = "true", matchIfMissing = true)
	public static class CookieAutoConfiguration {
		@Bean
		@ConfigurationProperties("session.http-session-strategy")
		public CookieHttpSessionStrategy httpSessionStrategy(
				ObjectProvider<CookieSerializer> objectProvider) {

			CookieHttpSessionStrategy cookieHttpSessionStrategy = new CookieHttpSessionStrategy();
			// getIfAvailable yields null when no CookieSerializer bean exists, for example when
			// session.cookie-serializer.enabled=false; the setter is then skipped and the strategy
			// keeps its own serializer.
			CookieSerializer cookieSerializer = objectProvider.getIfAvailable();
			if (cookieSerializer != null) {
				cookieHttpSessionStrategy.setCookieSerializer(cookieSerializer);
			}
			return cookieHttpSessionStrategy;
		}

		@Bean
		@ConfigurationProperties("session.cookie-serializer")
		@ConditionalOnProperty(prefix = "session.cookie-serializer", name = "enabled", matchIfMissing = true)
		public DefaultCookieSerializer cookieSerializer(ServerProperties serverProperties) {
			final DefaultCookieSerializer defaultCookieSerializer = new DefaultCookieSerializer();
			final ServerProperties.Session.Cookie cookie = serverProperties.getSession()
					.getCookie();
			// Each server cookie setting is copied only when it is non-null, so unset values keep
			// the serializer's defaults: if only a name is configured, only the cookie name
			// changes. Properties under session.cookie-serializer are bound onto the returned
			// object afterwards.
			if (cookie.getName() != null) {
				defaultCookieSerializer.setCookieName(cookie.getName());
			}
			if (cookie.getDomain() != null) {
				defaultCookieSerializer.setDomainName(cookie.getDomain());
			}
			if (cookie.getPath() != null) {
				defaultCookieSerializer.setCookiePath(cookie.getPath());
			}
			if (cookie.getHttpOnly() != null) {
				defaultCookieSerializer.setUseHttpOnlyCookie(cookie.getHttpOnly());
			}
			if (cookie.getSecure() != null) {
				defaultCookieSerializer.setUseSecureCookie(cookie.getSecure());
			}
			if (cookie.getMaxAge() != null) {
				defaultCookieSerializer.setCookieMaxAge(cookie.getMaxAge());
			}
			if (cookie.getComment() != null) {
			}
			return defaultCookieSerializer;
		}
	}

	@Configuration
	@ConditionalOnProperty(prefix = "session.cookie", name = "enabled", havingValue = "false", matchIfMissing = false)
	public static class HeaderAutoConfiguration {
		@Bean
		@ConfigurationProperties("session.http-session-strategy")
		public HeaderHttpSessionStrategy httpSessionStrategy() {
			return new HeaderHttpSessionStrategy();
		}
	}

	@Configuration
	@ConditionalOnClass({ RedisTemplate.class })
	@ConditionalOnBean({ RedisConnectionFactory.class })
	public static class RedisSessionConfigurationCustom implements BeanClassLoaderAware {
		private ClassLoader classLoader;

		@Bean
		public RedisSerializer<Object> springSessionDefaultRedisSerializer() {
			// Uses the injected bean class loader when one was set, otherwise this class's loader.
			return new JdkSerializationRedisSerializer(
					this.classLoader != null ? this.classLoader
							: this.getClass().getClassLoader()) {
				@Override
				public Object deserialize(byte[] bytes) {
					try {
						return super.deserialize(bytes);
					} catch (SerializationException e) {
						return null;
					}
				}
			};
		}

		@Override
		public void setBeanClassLoader(final ClassLoader classLoader) {
			this.classLoader = classLoader;
		}
	}

	// Registers converters in both directions between Object and byte[], with deserialization
	// failures swallowed the same way as the Redis serializer.
	@Bean
	public ConversionService springSessionConversionService() {
		final GenericConversionService genericConversionService = new GenericConversionService();
		genericConversionService.addConverter(Object.class, byte[].class,
				new SerializingConverter());
		genericConversionService.addConverter(byte[].class, Object.class,
				new DeserializingConverter(
						this.classLoader != null ? this.classLoader
								: this.getClass().getClassLoader()) {
					@Override
					public Object convert(byte[] source) {
						try {
							return super.convert(source);
						} catch (SerializationFailedException e) {
							return null;
						}
					}
				});
		return genericConversionService;
	}

	@Override
	public void setBeanClassLoader(final ClassLoader classLoader) {
		this.classLoader = classLoader;
	}
}
