/*
 * Provides the batchTransactionManager bean as a JDBC transaction manager over batchDataSource;
 * BatchConfiguration injects it, and DependsOn ensures the data source is created first.
 */
package de.ixnovo.Kai.server.batch;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.jdbc.support.JdbcTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;

@Configuration
@DependsOn("batchDataSource")
public class BatchTransactionManagerConfig {
  @Autowired
  private DataSource batchDataSource;

  @Bean(name="batchTransactionManager")
  public PlatformTransactionManager batchTransactionManager() {
    return new JdbcTransactionManager(batchDataSource);
  }
}
