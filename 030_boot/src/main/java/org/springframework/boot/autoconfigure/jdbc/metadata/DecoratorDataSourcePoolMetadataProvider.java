/*
 * Finds pool metadata for a DataSource by first peeling off proxy and JDBC Wrapper layers, then
 * asking every other DataSourcePoolMetadataProvider in the context. The delegate list is collected
 * in setApplicationContext, so that callback must run before any metadata lookup.
 */
package org.springframework.boot.autoconfigure.jdbc.metadata;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jdbc.datasource.LazyConnectionDataSourceProxy;

public class DecoratorDataSourcePoolMetadataProvider
		implements DataSourcePoolMetadataProvider, ApplicationContextAware {

	private DataSourcePoolMetadataProvider dataSourcePoolMetadataProvider;

	@Override
	public DataSourcePoolMetadata getDataSourcePoolMetadata(DataSource dataSource) {
		// Takes the target of a lazy connection proxy, because that proxy does not expose the pool
		// itself.
		if (dataSource instanceof LazyConnectionDataSourceProxy) {
			dataSource = ((LazyConnectionDataSourceProxy) dataSource)
					.getTargetDataSource();
		}
		try {
			// Unwraps one layer per pass until a DataSource reports no wrapped DataSource.
			while (dataSource.isWrapperFor(DataSource.class)) {
				DataSource target = dataSource.unwrap(DataSource.class);
				// Many implementations return themselves from unwrap for an interface they
				// implement; without this check such a DataSource would loop forever.
				if (!dataSource.equals(target)) {
					dataSource = target;
				}
				else {
					break;
				}
			}
		}
		catch (SQLException ex) {
			throw new IllegalStateException(ex);
		}
		return dataSourcePoolMetadataProvider.getDataSourcePoolMetadata(dataSource);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		// Leaves out every instance of this class so the combined provider never calls back into
		// itself.
		Collection<DataSourcePoolMetadataProvider> delegates = applicationContext
				.getBeansOfType(DataSourcePoolMetadataProvider.class).values();
		List<DataSourcePoolMetadataProvider> dataSourcePoolMetadataProviders = new ArrayList<DataSourcePoolMetadataProvider>();
		for (DataSourcePoolMetadataProvider delegate : delegates) {
			if (!(delegate instanceof DecoratorDataSourcePoolMetadataProvider)) {
				dataSourcePoolMetadataProviders.add(delegate);
			}
		}
		dataSourcePoolMetadataProvider = new DataSourcePoolMetadataProviders(
				dataSourcePoolMetadataProviders);
	}

}
