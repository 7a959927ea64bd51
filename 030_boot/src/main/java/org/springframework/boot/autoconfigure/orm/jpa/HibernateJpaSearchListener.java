/*
 * Builds Hibernate Search full-text indexes once the application is ready, for every EntityManager
 * bean whose persistence unit name is not in the exclude set. Each unit is timed as one task of a
 * shared StopWatch, labelled with the bean name, unit name and JDBC URL, and the combined timings
 * are logged at info level at the end.
 */
package org.springframework.boot.autoconfigure.orm.jpa;

import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.persistence.EntityManager;
import javax.sql.DataSource;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.search.jpa.Search;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.MetaDataAccessException;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StopWatch;
import org.springframework.util.SystemPropertyUtils;

class HibernateJpaSearchListener
		implements ApplicationListener<ApplicationReadyEvent> {

	protected final Log logger = LogFactory.getLog(this.getClass());

	/**
	 * Uses the line.separator system property, falling back to \r\n when it is unset.
	 */
	private String lineSeparator = SystemPropertyUtils
			.resolvePlaceholders("${line.separator:\r\n}");

	/**
	 * The default comparator makes exclusion matching case-insensitive; a set given to setExcludes
	 * brings its own matching rules.
	 */
	private Set<String> excludes = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

	@Override
	public void onApplicationEvent(ApplicationReadyEvent event) {
		Map<String, EntityManager> map = event.getApplicationContext()
				.getBeansOfType(EntityManager.class);
		// With no EntityManager beans nothing is timed or logged.
		if (CollectionUtils.isEmpty(map)) {
			return;
		}
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(ZoneOffset.UTC));
		calendar.setTimeInMillis(event.getTimestamp());
		// The StopWatch id is the event timestamp printed as an ISO 8601 date-time in UTC.
		StopWatch stopWatch = new StopWatch(DatatypeConverter.printDateTime(calendar));
		for (Map.Entry<String, EntityManager> entry : map.entrySet()) {
			EntityManager entityManager = entry.getValue();
			Object persistenceUnitName = entityManager.getEntityManagerFactory()
					.getProperties().get("hibernate.ejb.persistenceUnitName");
			// A unit with no name property gives null here, which this comparator-backed TreeSet
			// rejects with a NullPointerException on contains, so null is checked first.
			if (persistenceUnitName != null && excludes.contains(persistenceUnitName)) {
				continue;
			}
			Object dataSource = entityManager.getEntityManagerFactory()
					.getProperties().get("hibernate.connection.datasource");
			// A DataSource is replaced by its JDBC URL string; if reading metadata fails it stays
			// a DataSource and is left out of the label.
			if (dataSource instanceof DataSource) {
				try {
					dataSource = JdbcUtils.extractDatabaseMetaData(
							(DataSource) dataSource, "getURL");
				}
				catch (MetaDataAccessException e) {
					// ignore
				}
			}
			StringBuilder stringBuilder = new StringBuilder(entry.getKey());
			if (persistenceUnitName instanceof String) {
				stringBuilder.append(lineSeparator);
				stringBuilder.append("persistenceUnitName: ");
				stringBuilder.append(persistenceUnitName);
			}
			if (dataSource instanceof String) {
				stringBuilder.append(lineSeparator);
				stringBuilder.append("dataSource: ");
				stringBuilder.append(dataSource);
			}
			// Every started task is stopped in the finally block, because StopWatch refuses to
			// start a new task while one is running.
			stopWatch.start(new String(stringBuilder));
			try {
				// 构建全文检索索引
				Search.getFullTextEntityManager(entityManager).createIndexer()
						.startAndWait();
			}
			catch (NoClassDefFoundError | IllegalArgumentException
					| InterruptedException e) {
				// Index failures are only logged so one unit cannot stop indexing of the rest (an interrupt
				// ends the loop); the stack trace is shown only at trace level.
				if (logger.isTraceEnabled()) {
					logger.trace(
							"An error occurred trying to build the search index: " + e, e);
				}
				else if (logger.isWarnEnabled()) {
					logger.warn("An error occurred trying to build the search index: " + e);
				}
				// Restoring the interrupt flag keeps the interrupt visible to callers; the finally
				// block still stops the task before the loop ends.
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			finally {
				stopWatch.stop();
			}
		}
		if (logger.isInfoEnabled()) {
			// prettyPrint lists each unit's time and its share of the total.
			logger.info(stopWatch.prettyPrint());
		}
	}

	/**
	 * Returns the live set, so changes made through it apply to later events.
	 */
	public Set<String> getExcludes() {
		return excludes;
	}

	public void setExcludes(Set<String> excludes) {
		this.excludes = excludes;
	}

}
