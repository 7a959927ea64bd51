/*
 * Registers DataSourceTransactionManagerConfiguration when the ConditionService matches it and no
 * bean of that type exists. A second check, on the same class together with
 * DataSourceTransactionManager, decides whether to also register a bean named transactionManager.
 * That bean is created lazily by calling the configuration's transactionManager method with the
 * context's DataSource and a TransactionManagerCustomizers provider.
 */
package org.springframework.boot.autoconfigure.jdbc;

import javax.sql.DataSource;

import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration.DataSourceTransactionManagerConfiguration;
import org.springframework.boot.autoconfigure.transaction.TransactionManagerCustomizers;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

public class DataSourceTransactionManagerAutoConfiguration_DataSourceTransactionManagerConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {
	@Override
	public void initialize(GenericApplicationContext context) {
		ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
		if (conditions.matches(DataSourceTransactionManagerConfiguration.class)
				&& context.getBeanFactory().getBeanNamesForType(DataSourceTransactionManagerConfiguration.class).length == 0) {
			context.registerBean(DataSourceTransactionManagerConfiguration.class,
					() -> new DataSourceTransactionManagerConfiguration());
			// This two-argument check is separate from the class-level one, so the configuration
			// bean can be registered while the transactionManager bean is still left out.
			if (conditions.matches(DataSourceTransactionManagerConfiguration.class,
					DataSourceTransactionManager.class)) {
				context.registerBean("transactionManager", DataSourceTransactionManager.class,
						() -> context.getBean(DataSourceTransactionManagerConfiguration.class).transactionManager(
								context.getBean(DataSource.class), context.getBeanProvider(TransactionManagerCustomizers.class)));
			}
		}
	}
}
