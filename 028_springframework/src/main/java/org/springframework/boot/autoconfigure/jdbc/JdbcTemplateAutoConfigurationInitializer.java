/*
 * Registers JdbcTemplateAutoConfiguration when the DataSource and JdbcTemplate classes are
 * present, the ConditionService matches it, and no such bean exists. Inside that branch it enables
 * configuration-properties binding and adds JdbcProperties if absent. It then runs the
 * JdbcTemplate and NamedParameterJdbcTemplate initializers.
 */
package org.springframework.boot.autoconfigure.jdbc;

import org.springframework.boot.context.properties.ConfigurationPropertiesBindingPostProcessor;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class JdbcTemplateAutoConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {
	private static final boolean enabled = ClassUtils.isPresent("javax.sql.DataSource", null)
			&& ClassUtils.isPresent("org.springframework.jdbc.core.JdbcTemplate", null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(),
					ConditionService.class);
			if (conditions.matches(JdbcTemplateAutoConfiguration.class)
					&& context.getBeanFactory().getBeanNamesForType(JdbcTemplateAutoConfiguration.class).length == 0) {
				context.registerBean(JdbcTemplateAutoConfiguration.class, () -> {
					return new JdbcTemplateAutoConfiguration();
				});
				ConfigurationPropertiesBindingPostProcessor.register(context);
				// JdbcProperties has to be resolvable when the jdbcTemplate bean is created,
				// because that bean's supplier looks it up by type.
				if (context.getBeanFactory().getBeanNamesForType(JdbcProperties.class).length == 0) {
					context.registerBean(JdbcProperties.class, () -> {
						return new JdbcProperties();
					});
				}
				// The JdbcTemplate initializer runs before the named-parameter one, because the
				// namedParameterJdbcTemplate supplier fetches a JdbcTemplate bean from the
				// context.
				new JdbcTemplateConfigurationInitializer().initialize(context);
				new NamedParameterJdbcTemplateConfigurationInitializer().initialize(context);
			}
		}
	}
}
