/*
 * Contributes two customizers that JacksonAutoConfiguration's Jackson2ObjectMapperBuilder applies
 * when it builds ObjectMappers. One turns on discovery of Jackson modules through ServiceLoader.
 * The other registers mix-ins for the Spring Data Auditable and Persistable types and the Spring
 * Security UserDetails type, each only when that type can be loaded. The two customizers share no
 * state and touch different builder settings.
 */
package org.springframework.boot.autoconfigure.jackson;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.spring.data.AuditableSerializer;
import com.fasterxml.jackson.datatype.spring.data.PersistableSerializer;
import com.fasterxml.jackson.datatype.spring.security.UserDetailsSerializer;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.domain.Auditable;
import org.springframework.data.domain.Persistable;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.util.ClassUtils;

/**
 * {@link EnableAutoConfiguration Auto-configuration} for Jackson.
 */
@Configuration
@ConditionalOnClass(ObjectMapper.class)
@AutoConfigureAfter(JacksonAutoConfiguration.class)
public class JacksonAutoConfigurationAfter {

	@Bean
	public Jackson2ObjectMapperBuilderCustomizer findModulesViaServiceLoader() {
		return new Jackson2ObjectMapperBuilderCustomizer() {
			@Override
			public void customize(final Jackson2ObjectMapperBuilder jacksonObjectMapperBuilder) {
				// With this flag on, the builder registers every Jackson module listed through
				// java.util.ServiceLoader on the classpath.
				jacksonObjectMapperBuilder.findModulesViaServiceLoader(true);
			}
		};
	}

	@Bean
	public Jackson2ObjectMapperBuilderCustomizer mixIn() {
		return new Jackson2ObjectMapperBuilderCustomizer() {
			@Override
			public void customize(final Jackson2ObjectMapperBuilder jacksonObjectMapperBuilder) {
				// The check is by class name against the class loader of this anonymous class, so
				// a missing library skips its mix-in without failing; for example, with Spring
				// Data present and Spring Security absent, only the first two mix-ins are
				// registered.
				if (ClassUtils.isPresent(
						"org.springframework.data.domain.Auditable", this
						.getClass().getClassLoader())) {
					// The builder applies the annotations declared on the serializer class to
					// Auditable as if they were declared on Auditable itself.
					jacksonObjectMapperBuilder.mixIn(Auditable.class,
							AuditableSerializer.class);
				}

				if (ClassUtils.isPresent(
						"org.springframework.data.domain.Persistable", this
						.getClass().getClassLoader())) {
					jacksonObjectMapperBuilder.mixIn(Persistable.class,
							PersistableSerializer.class);
				}

				if (ClassUtils.isPresent(
						"org.springframework.security.core.userdetails.UserDetails", this
						.getClass().getClassLoader())) {
					jacksonObjectMapperBuilder.mixIn(UserDetails.class,
							UserDetailsSerializer.class);
				}
			}
		};
	}
}
