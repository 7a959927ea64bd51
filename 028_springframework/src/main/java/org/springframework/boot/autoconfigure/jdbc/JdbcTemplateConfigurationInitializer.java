/*
 * Registers JdbcTemplateConfiguration and a bean named jdbcTemplate when the ConditionService
 * matches and no configuration bean exists yet.
 */
package org.springframework.boot.autoconfigure.jdbc;

import javax.sql.DataSource;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.jdbc.core.JdbcTemplate;

public class JdbcTemplateConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {
	@Override
	public void initialize(GenericApplicationContext context) {
		ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
		if (conditions.matches(JdbcTemplateConfiguration.class)
				&& context.getBeanFactory().getBeanNamesForType(JdbcTemplateConfiguration.class).length == 0) {
			context.registerBean(JdbcTemplateConfiguration.class, () -> {
				return new JdbcTemplateConfiguration();
			});
			// The supplier runs only when the bean is first requested. DataSource and
			// JdbcProperties therefore need to be registered by that time, not at this point; if
			// either is missing, getBean fails then.
			context.registerBean("jdbcTemplate", JdbcTemplate.class, () -> {
				return context.getBean(JdbcTemplateConfiguration.class).jdbcTemplate(context.getBean(DataSource.class),
						context.getBean(JdbcProperties.class));
			});
		}
	}
}
