/*
 * Contract for wrapping a DataSource in another, ordered through Ordered.
 */
package org.springframework.boot.autoconfigure.jdbc;

import javax.sql.DataSource;

import org.springframework.core.Ordered;

public interface DataSourceDecorator extends Ordered {

	DataSource decorate(DataSource dataSource);

}
