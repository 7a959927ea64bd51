/*
 * Checks that the functional DataSource transaction-manager initializer registers a
 * "transactionManager" bean only when a DataSource bean exists and the user has not defined a
 * PlatformTransactionManager of their own. The start helper registers a ConditionService and the
 * chosen beans, applies the initializer, and then refreshes the context.
 */
package org.springframework.boot.autoconfigure.jdbc;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TransactionManagerInitializerTest {

	private GenericApplicationContext start(boolean dataSource, boolean ownManager) {
		GenericApplicationContext context = new GenericApplicationContext();
		context.registerBean(ConditionService.class, () -> new ConditionService(context));
		// The embedded database is built even when it is not registered as a bean.
		// generateUniqueName gives each call its own database, so the contexts share no state.
		DataSource embedded = new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).generateUniqueName(true).build();
		if (dataSource) {
			context.registerBean("dataSource", DataSource.class, () -> embedded);
		}
		if (ownManager) {
			// The user's manager wraps the same embedded database that the "dataSource" bean
			// exposes.
			context.registerBean("myManager", PlatformTransactionManager.class, () -> new DataSourceTransactionManager(embedded));
		}
		// The initializer runs after the optional beans are registered and before refresh, so its
		// conditions can see those beans.
		new DataSourceTransactionManagerAutoConfigurationInitializer().initialize(context);
		context.refresh();
		return context;
	}

	@Test
	void transactionManagerForASingleDataSource() {
		try (GenericApplicationContext context = start(true, false)) {
			PlatformTransactionManager manager = context.getBean("transactionManager", PlatformTransactionManager.class);
			// isNewTransaction is true only if the manager actually began a transaction around the
			// callback.
			Boolean inTransaction = new TransactionTemplate(manager).execute(status -> status.isNewTransaction());
			assertTrue(inTransaction);
		}
		// The same initializer with no DataSource must register no manager at all.
		try (GenericApplicationContext context = start(false, false)) {
			assertFalse(context.containsBean("transactionManager"));
		}
	}

	@Test
	void ownTransactionManagerWins() {
		try (GenericApplicationContext context = start(true, true)) {
			// Any existing PlatformTransactionManager bean, whatever its name, suppresses the
			// auto-configured one.
			assertFalse(context.containsBean("transactionManager"));
		}
	}
}
