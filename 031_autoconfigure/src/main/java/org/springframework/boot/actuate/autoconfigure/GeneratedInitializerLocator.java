/*
 * Maps the fully qualified names of actuator auto-configuration classes to suppliers that build
 * matching functional initializers for a GenericApplicationContext, then passes every pair to the
 * inherited locator. A static initializer fills one shared HashMap once, when the class is loaded.
 * Each constructor call then walks that map and hands each name and its supplier to register. No
 * initializer object is built while the map is filled or while names are registered: a supplier
 * creates a new one only when its get method is called. Registration follows the HashMap's
 * iteration order, not the order of the put calls below.
 */
package org.springframework.boot.actuate.autoconfigure;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.springframework.boot.actuate.autoconfigure.amqp.RabbitHealthContributorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.audit.AuditAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.audit.AuditEventsEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.availability.AvailabilityHealthContributorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.availability.AvailabilityProbesAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.beans.BeansEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.cache.CachesEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.cassandra.CassandraHealthContributorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.cassandra.CassandraReactiveHealthContributorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.cloudfoundry.reactive.ReactiveCloudFoundryActuatorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.cloudfoundry.servlet.CloudFoundryActuatorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.condition.ConditionsReportEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.context.ShutdownEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.context.properties.ConfigurationPropertiesReportEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.couchbase.CouchbaseHealthContributorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.couchbase.CouchbaseReactiveHealthContributorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.elasticsearch.ElasticSearchReactiveHealthContributorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.elasticsearch.ElasticSearchRestHealthContributorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.endpoint.EndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.endpoint.jmx.JmxEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.endpoint.web.WebEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.env.EnvironmentEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.flyway.FlywayEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.hazelcast.HazelcastHealthContributorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.health.HealthContributorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.health.HealthEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.influx.InfluxDbHealthContributorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.info.InfoContributorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.info.InfoEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.integration.IntegrationGraphEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.jdbc.DataSourceHealthContributorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.jms.JmsHealthContributorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.jolokia.JolokiaEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.ldap.LdapHealthContributorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.liquibase.LiquibaseEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.logging.LogFileWebEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.logging.LoggersEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.mail.MailHealthContributorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.management.HeapDumpWebEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.management.ThreadDumpEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.CompositeMeterRegistryAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.JvmMetricsAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.KafkaMetricsAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.LogbackMetricsAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.MetricsAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.MetricsEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.SystemMetricsAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.amqp.RabbitMetricsAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.cache.CacheMetricsAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.data.RepositoryMetricsAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.export.appoptics.AppOpticsMetricsExportAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.export.atlas.AtlasMetricsExportAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.export.datadog.DatadogMetricsExportAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.export.dynatrace.DynatraceMetricsExportAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.export.elastic.ElasticMetricsExportAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.export.ganglia.GangliaMetricsExportAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.export.graphite.GraphiteMetricsExportAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.export.humio.HumioMetricsExportAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.export.influx.InfluxMetricsExportAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.export.jmx.JmxMetricsExportAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.export.kairos.KairosMetricsExportAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.export.newrelic.NewRelicMetricsExportAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.export.prometheus.PrometheusMetricsExportAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.export.signalfx.SignalFxMetricsExportAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.export.simple.SimpleMetricsExportAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.export.stackdriver.StackdriverMetricsExportAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.export.statsd.StatsdMetricsExportAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.export.wavefront.WavefrontMetricsExportAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.integration.IntegrationMetricsAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.jdbc.DataSourcePoolMetricsAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.jersey.JerseyServerMetricsAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.mongo.MongoMetricsAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.orm.jpa.HibernateMetricsAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.r2dbc.ConnectionPoolMetricsAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.web.client.HttpClientMetricsAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.web.jetty.JettyMetricsAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.web.reactive.WebFluxMetricsAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.web.servlet.WebMvcMetricsAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.metrics.web.tomcat.TomcatMetricsAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.mongo.MongoHealthContributorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.mongo.MongoReactiveHealthContributorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.neo4j.Neo4jHealthContributorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.quartz.QuartzEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.r2dbc.ConnectionFactoryHealthContributorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.redis.RedisHealthContributorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.redis.RedisReactiveHealthContributorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.scheduling.ScheduledTasksEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.security.reactive.ReactiveManagementWebSecurityAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.security.servlet.ManagementWebSecurityAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.session.SessionsEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.solr.SolrHealthContributorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.startup.StartupEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.system.DiskSpaceHealthContributorAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.trace.http.HttpTraceAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.trace.http.HttpTraceEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.web.mappings.MappingsEndpointAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.web.reactive.ReactiveManagementContextAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.web.server.ManagementContextAutoConfigurationInitializer;
import org.springframework.boot.actuate.autoconfigure.web.servlet.ServletManagementContextAutoConfigurationInitializer;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.SimpleInitializerLocator;

/**
 * Holds no lookup logic of its own. Its only work is feeding name and supplier pairs into the
 * inherited SimpleInitializerLocator through register, so any lookup or matching behaviour comes
 * from that superclass, not from this class.
 */
public class GeneratedInitializerLocator extends SimpleInitializerLocator {

	/**
	 * Keyed by class name as a String, not by Class, so the map itself never refers to the
	 * auto-configuration types; only the supplier lambdas name concrete classes, and those are the
	 * initializer types. Being static, one map serves every locator instance. HashMap keeps no
	 * insertion order, and a second put with an equal key replaces the earlier supplier, so each
	 * name yields at most one registration.
	 */
	private static Map<String, Supplier<ApplicationContextInitializer<GenericApplicationContext>>> TYPES = new HashMap<>();

	static {
		// This entry shows the pattern the entries here follow: the key is an auto-configuration's
		// full name, and the supplier constructs the imported class whose simple name is that name
		// plus "Initializer", from the same package. Here that is
		// cassandra.CassandraReactiveHealthContributorAutoConfigurationInitializer. The lambda
		// body runs only when get is called, and each call returns a new instance, never a shared
		// one.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.cassandra.CassandraReactiveHealthContributorAutoConfiguration",
				() -> new CassandraReactiveHealthContributorAutoConfigurationInitializer());
		// The reactive and servlet Cloud Foundry variants sit in different packages,
		// cloudfoundry.reactive here and cloudfoundry.servlet just below. Their full-name keys
		// therefore differ and both entries stay in the map, rather than one replacing the other.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.cloudfoundry.reactive.ReactiveCloudFoundryActuatorAutoConfiguration",
				() -> new ReactiveCloudFoundryActuatorAutoConfigurationInitializer());
		// The logging package contributes two entries, this one and
		// LogFileWebEndpointAutoConfiguration further down. Their keys differ past the package
		// prefix, so both survive in the map.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.logging.LoggersEndpointAutoConfiguration",
				() -> new LoggersEndpointAutoConfigurationInitializer());
		// Key strings are not checked by the compiler. A misspelt name here still compiles and is
		// simply registered under the misspelt string. A misspelt initializer class in the lambda
		// instead fails compilation, because that class is imported and referenced directly.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.export.simple.SimpleMetricsExportAutoConfiguration",
				() -> new SimpleMetricsExportAutoConfigurationInitializer());
		// WebEndpointAutoConfiguration and the later EndpointAutoConfiguration share a suffix, but
		// HashMap compares whole keys with String.equals. No prefix or suffix matching applies, so
		// the two names are unrelated entries.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.endpoint.web.WebEndpointAutoConfiguration",
				() -> new WebEndpointAutoConfigurationInitializer());
		// metrics.cache.CacheMetricsAutoConfiguration and the later
		// cache.CachesEndpointAutoConfiguration differ both in package and in simple name. Because
		// keys are full names, similar simple names in different packages cannot collide.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.cache.CacheMetricsAutoConfiguration",
				() -> new CacheMetricsAutoConfigurationInitializer());
		// Servlet counterpart of the reactive Cloud Foundry entry above. The two packages differ
		// only in their last segment, servlet versus reactive, which is enough to keep the keys
		// distinct.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.cloudfoundry.servlet.CloudFoundryActuatorAutoConfiguration",
				() -> new CloudFoundryActuatorAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.jolokia.JolokiaEndpointAutoConfiguration",
				() -> new JolokiaEndpointAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.export.statsd.StatsdMetricsExportAutoConfiguration",
				() -> new StatsdMetricsExportAutoConfigurationInitializer());
		// SystemMetricsAutoConfiguration sits directly in the metrics package, as do JvmMetrics,
		// KafkaMetrics, LogbackMetrics, CompositeMeterRegistry, MetricsEndpoint and
		// MetricsAutoConfiguration below. The sub-packages such as metrics.export.* or
		// metrics.web.* add further segments to their keys.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.SystemMetricsAutoConfiguration",
				() -> new SystemMetricsAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.integration.IntegrationMetricsAutoConfiguration",
				() -> new IntegrationMetricsAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.export.appoptics.AppOpticsMetricsExportAutoConfiguration",
				() -> new AppOpticsMetricsExportAutoConfigurationInitializer());
		// The reactive Redis entry; the blocking RedisHealthContributorAutoConfiguration is
		// registered separately further down. Both use the redis package, but the simple names
		// differ, so both keys are kept.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.redis.RedisReactiveHealthContributorAutoConfiguration",
				() -> new RedisReactiveHealthContributorAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.export.atlas.AtlasMetricsExportAutoConfiguration",
				() -> new AtlasMetricsExportAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.startup.StartupEndpointAutoConfiguration",
				() -> new StartupEndpointAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.hazelcast.HazelcastHealthContributorAutoConfiguration",
				() -> new HazelcastHealthContributorAutoConfigurationInitializer());
		// amqp.RabbitHealthContributorAutoConfiguration here and
		// metrics.amqp.RabbitMetricsAutoConfiguration later both end in an amqp package segment,
		// yet their full keys differ. Each maps to its own initializer type.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.amqp.RabbitHealthContributorAutoConfiguration",
				() -> new RabbitHealthContributorAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.info.InfoContributorAutoConfiguration",
				() -> new InfoContributorAutoConfigurationInitializer());
		// One of two availability entries; AvailabilityHealthContributorAutoConfiguration follows
		// a few lines below. The order between them in this block has no effect on the order in
		// which the constructor registers them.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.availability.AvailabilityProbesAutoConfiguration",
				() -> new AvailabilityProbesAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.export.datadog.DatadogMetricsExportAutoConfiguration",
				() -> new DatadogMetricsExportAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.jms.JmsHealthContributorAutoConfiguration",
				() -> new JmsHealthContributorAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.web.servlet.WebMvcMetricsAutoConfiguration",
				() -> new WebMvcMetricsAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.JvmMetricsAutoConfiguration",
				() -> new JvmMetricsAutoConfigurationInitializer());
		// endpoint.jmx.JmxEndpointAutoConfiguration here and
		// metrics.export.jmx.JmxMetricsExportAutoConfiguration near the end share the jmx segment.
		// They are separate keys with separate initializer classes.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.endpoint.jmx.JmxEndpointAutoConfiguration",
				() -> new JmxEndpointAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.context.properties.ConfigurationPropertiesReportEndpointAutoConfiguration",
				() -> new ConfigurationPropertiesReportEndpointAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.export.humio.HumioMetricsExportAutoConfiguration",
				() -> new HumioMetricsExportAutoConfigurationInitializer());
		// The trace.http package has two entries, this endpoint configuration and
		// HttpTraceAutoConfiguration near the end. Both are registered independently, one supplier
		// each.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.trace.http.HttpTraceEndpointAutoConfiguration",
				() -> new HttpTraceEndpointAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.availability.AvailabilityHealthContributorAutoConfiguration",
				() -> new AvailabilityHealthContributorAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.integration.IntegrationGraphEndpointAutoConfiguration",
				() -> new IntegrationGraphEndpointAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.condition.ConditionsReportEndpointAutoConfiguration",
				() -> new ConditionsReportEndpointAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.context.ShutdownEndpointAutoConfiguration",
				() -> new ShutdownEndpointAutoConfigurationInitializer());
		// health.HealthEndpointAutoConfiguration and the later
		// health.HealthContributorAutoConfiguration are separate keys in the same package. Nothing
		// in this class links or orders them; each is registered on its own.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.health.HealthEndpointAutoConfiguration",
				() -> new HealthEndpointAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.orm.jpa.HibernateMetricsAutoConfiguration",
				() -> new HibernateMetricsAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.flyway.FlywayEndpointAutoConfiguration",
				() -> new FlywayEndpointAutoConfigurationInitializer());
		// Reactive management-context entry. Together with
		// web.server.ManagementContextAutoConfiguration and
		// web.servlet.ServletManagementContextAutoConfiguration further down, it gives three keys
		// under web.*. All three are distinct and all are registered.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.web.reactive.ReactiveManagementContextAutoConfiguration",
				() -> new ReactiveManagementContextAutoConfigurationInitializer());
		// security.servlet.ManagementWebSecurityAutoConfiguration here and
		// security.reactive.ReactiveManagementWebSecurityAutoConfiguration near the end differ in
		// both package and simple name. Both remain in the map.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.security.servlet.ManagementWebSecurityAutoConfiguration",
				() -> new ManagementWebSecurityAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.export.newrelic.NewRelicMetricsExportAutoConfiguration",
				() -> new NewRelicMetricsExportAutoConfigurationInitializer());
		// audit.AuditAutoConfiguration and audit.AuditEventsEndpointAutoConfiguration, a few lines
		// below, are two keys in one package. Each has its own initializer supplier.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.audit.AuditAutoConfiguration",
				() -> new AuditAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.ldap.LdapHealthContributorAutoConfiguration",
				() -> new LdapHealthContributorAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.export.wavefront.WavefrontMetricsExportAutoConfiguration",
				() -> new WavefrontMetricsExportAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.CompositeMeterRegistryAutoConfiguration",
				() -> new CompositeMeterRegistryAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.KafkaMetricsAutoConfiguration",
				() -> new KafkaMetricsAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.endpoint.EndpointAutoConfiguration",
				() -> new EndpointAutoConfigurationInitializer());
		// metrics.r2dbc.ConnectionPoolMetricsAutoConfiguration here and
		// r2dbc.ConnectionFactoryHealthContributorAutoConfiguration later are unrelated keys
		// despite the shared r2dbc segment.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.r2dbc.ConnectionPoolMetricsAutoConfiguration",
				() -> new ConnectionPoolMetricsAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.neo4j.Neo4jHealthContributorAutoConfiguration",
				() -> new Neo4jHealthContributorAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.health.HealthContributorAutoConfiguration",
				() -> new HealthContributorAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.audit.AuditEventsEndpointAutoConfiguration",
				() -> new AuditEventsEndpointAutoConfigurationInitializer());
		// metrics.export.influx.InfluxMetricsExportAutoConfiguration and
		// influx.InfluxDbHealthContributorAutoConfiguration, two entries below, both involve an
		// influx package. The full names differ, so the map keeps both.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.export.influx.InfluxMetricsExportAutoConfiguration",
				() -> new InfluxMetricsExportAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.web.tomcat.TomcatMetricsAutoConfiguration",
				() -> new TomcatMetricsAutoConfigurationInitializer());
		// Reactive Couchbase entry; the blocking CouchbaseHealthContributorAutoConfiguration
		// appears near the end. Both come from the couchbase package and are stored as separate
		// keys.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.couchbase.CouchbaseReactiveHealthContributorAutoConfiguration",
				() -> new CouchbaseReactiveHealthContributorAutoConfigurationInitializer());
		// Three Mongo-related keys appear here: metrics.mongo.MongoMetricsAutoConfiguration, plus
		// mongo.MongoHealthContributorAutoConfiguration and
		// mongo.MongoReactiveHealthContributorAutoConfiguration below. Each is a distinct string
		// with its own supplier.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.mongo.MongoMetricsAutoConfiguration",
				() -> new MongoMetricsAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.session.SessionsEndpointAutoConfiguration",
				() -> new SessionsEndpointAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.amqp.RabbitMetricsAutoConfiguration",
				() -> new RabbitMetricsAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.export.dynatrace.DynatraceMetricsExportAutoConfiguration",
				() -> new DynatraceMetricsExportAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.influx.InfluxDbHealthContributorAutoConfiguration",
				() -> new InfluxDbHealthContributorAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.mongo.MongoHealthContributorAutoConfiguration",
				() -> new MongoHealthContributorAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.LogbackMetricsAutoConfiguration",
				() -> new LogbackMetricsAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.redis.RedisHealthContributorAutoConfiguration",
				() -> new RedisHealthContributorAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.quartz.QuartzEndpointAutoConfiguration",
				() -> new QuartzEndpointAutoConfigurationInitializer());
		// management.HeapDumpWebEndpointAutoConfiguration and
		// management.ThreadDumpEndpointAutoConfiguration, the final put, share one package. They
		// are still separate entries.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.management.HeapDumpWebEndpointAutoConfiguration",
				() -> new HeapDumpWebEndpointAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.web.server.ManagementContextAutoConfiguration",
				() -> new ManagementContextAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.export.ganglia.GangliaMetricsExportAutoConfiguration",
				() -> new GangliaMetricsExportAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.cache.CachesEndpointAutoConfiguration",
				() -> new CachesEndpointAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.export.stackdriver.StackdriverMetricsExportAutoConfiguration",
				() -> new StackdriverMetricsExportAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.MetricsEndpointAutoConfiguration",
				() -> new MetricsEndpointAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.env.EnvironmentEndpointAutoConfiguration",
				() -> new EnvironmentEndpointAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.export.signalfx.SignalFxMetricsExportAutoConfiguration",
				() -> new SignalFxMetricsExportAutoConfigurationInitializer());
		// Second info entry, alongside InfoContributorAutoConfiguration earlier. Both keys start
		// with the info package prefix but are not equal, so neither put overwrites the other.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.info.InfoEndpointAutoConfiguration",
				() -> new InfoEndpointAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.export.kairos.KairosMetricsExportAutoConfiguration",
				() -> new KairosMetricsExportAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.web.servlet.ServletManagementContextAutoConfiguration",
				() -> new ServletManagementContextAutoConfigurationInitializer());
		// The elasticsearch package contributes a reactive entry here and a REST entry on the next
		// put. They map to two different initializer classes.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.elasticsearch.ElasticSearchReactiveHealthContributorAutoConfiguration",
				() -> new ElasticSearchReactiveHealthContributorAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.elasticsearch.ElasticSearchRestHealthContributorAutoConfiguration",
				() -> new ElasticSearchRestHealthContributorAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.export.prometheus.PrometheusMetricsExportAutoConfiguration",
				() -> new PrometheusMetricsExportAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.mongo.MongoReactiveHealthContributorAutoConfiguration",
				() -> new MongoReactiveHealthContributorAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.data.RepositoryMetricsAutoConfiguration",
				() -> new RepositoryMetricsAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.r2dbc.ConnectionFactoryHealthContributorAutoConfiguration",
				() -> new ConnectionFactoryHealthContributorAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.liquibase.LiquibaseEndpointAutoConfiguration",
				() -> new LiquibaseEndpointAutoConfigurationInitializer());
		// Blocking Cassandra entry, the counterpart of the reactive one at the top of this block.
		// The simple names differ by the word Reactive, which keeps the keys distinct.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.cassandra.CassandraHealthContributorAutoConfiguration",
				() -> new CassandraHealthContributorAutoConfigurationInitializer());
		// jdbc.DataSourceHealthContributorAutoConfiguration and
		// metrics.jdbc.DataSourcePoolMetricsAutoConfiguration, two entries below, are separate
		// keys; the latter carries the extra metrics segment.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.jdbc.DataSourceHealthContributorAutoConfiguration",
				() -> new DataSourceHealthContributorAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.export.elastic.ElasticMetricsExportAutoConfiguration",
				() -> new ElasticMetricsExportAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.jdbc.DataSourcePoolMetricsAutoConfiguration",
				() -> new DataSourcePoolMetricsAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.couchbase.CouchbaseHealthContributorAutoConfiguration",
				() -> new CouchbaseHealthContributorAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.scheduling.ScheduledTasksEndpointAutoConfiguration",
				() -> new ScheduledTasksEndpointAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.jersey.JerseyServerMetricsAutoConfiguration",
				() -> new JerseyServerMetricsAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.logging.LogFileWebEndpointAutoConfiguration",
				() -> new LogFileWebEndpointAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.mail.MailHealthContributorAutoConfiguration",
				() -> new MailHealthContributorAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.web.jetty.JettyMetricsAutoConfiguration",
				() -> new JettyMetricsAutoConfigurationInitializer());
		// The second trace.http entry, matching the HttpTraceEndpointAutoConfiguration put
		// earlier. Like every supplier here, it builds its initializer only when get is invoked.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.trace.http.HttpTraceAutoConfiguration",
				() -> new HttpTraceAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.beans.BeansEndpointAutoConfiguration",
				() -> new BeansEndpointAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.security.reactive.ReactiveManagementWebSecurityAutoConfiguration",
				() -> new ReactiveManagementWebSecurityAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.export.jmx.JmxMetricsExportAutoConfiguration",
				() -> new JmxMetricsExportAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.web.client.HttpClientMetricsAutoConfiguration",
				() -> new HttpClientMetricsAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.export.graphite.GraphiteMetricsExportAutoConfiguration",
				() -> new GraphiteMetricsExportAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.web.mappings.MappingsEndpointAutoConfiguration",
				() -> new MappingsEndpointAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.system.DiskSpaceHealthContributorAutoConfiguration",
				() -> new DiskSpaceHealthContributorAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.MetricsAutoConfiguration",
				() -> new MetricsAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.metrics.web.reactive.WebFluxMetricsAutoConfiguration",
				() -> new WebFluxMetricsAutoConfigurationInitializer());
		TYPES.put("org.springframework.boot.actuate.autoconfigure.solr.SolrHealthContributorAutoConfiguration",
				() -> new SolrHealthContributorAutoConfigurationInitializer());
		// Being the last put gives this entry no precedence. The constructor's loop follows the
		// HashMap's iteration order, not the order of statements in this block.
		TYPES.put("org.springframework.boot.actuate.autoconfigure.management.ThreadDumpEndpointAutoConfiguration",
				() -> new ThreadDumpEndpointAutoConfigurationInitializer());
	}

	/**
	 * Static initialization of the class finishes before any constructor runs, so this loop always
	 * sees the fully populated map. Each new locator repeats the full set of register calls on
	 * itself, while the shared static map is only read here.
	 */
	public GeneratedInitializerLocator() {
		// Iterates the key set and then fetches each value with get. Because every name comes from
		// the map itself, and the map is not changed during this loop, the lookup returns that
		// name's supplier rather than null.
		for (String name : TYPES.keySet()) {
			// register receives the supplier, not an initializer, so no initializer is constructed
			// during this loop. Construction waits until something calls the supplier's get. For a
			// map holding N entries, one constructor call makes exactly N register calls, one per
			// distinct key.
			register(name, TYPES.get(name));
		}
	}
}
