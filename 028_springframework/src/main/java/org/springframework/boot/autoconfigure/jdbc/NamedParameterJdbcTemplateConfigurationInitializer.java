/*
 * Registers NamedParameterJdbcTemplateConfiguration and a bean named namedParameterJdbcTemplate
 * when the ConditionService matches and no configuration bean is present.
 */
package org.springframework.boot.autoconfigure.jdbc;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class NamedParameterJdbcTemplateConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {
	@Override
	public void initialize(GenericApplicationContext context) {
		ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
		if (conditions.matches(NamedParameterJdbcTemplateConfiguration.class)
				&& context.getBeanFactory().getBeanNamesForType(NamedParameterJdbcTemplateConfiguration.class).length == 0) {
			context.registerBean(NamedParameterJdbcTemplateConfiguration.class,
					() -> new NamedParameterJdbcTemplateConfiguration());
			// The configuration builds this bean lazily from the context's JdbcTemplate, so a
			// JdbcTemplate bean must be resolvable when this one is first requested. Beyond the
			// class-level check above, no separate condition guards this registration.
			context.registerBean("namedParameterJdbcTemplate", NamedParameterJdbcTemplate.class,
					() -> context.getBean(NamedParameterJdbcTemplateConfiguration.class)
							.namedParameterJdbcTemplate(context.getBean(JdbcTemplate.class)));
		}
	}
}
