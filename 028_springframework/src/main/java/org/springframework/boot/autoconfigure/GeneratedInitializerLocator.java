/*
 * Maps the fully qualified names of Spring Boot auto-configuration classes to factories for
 * matching context initializers, and hands all of them to the inherited locator. A static block
 * fills one shared map, once, when the class is initialized. Each key is a class name written as
 * text, and each value is a Supplier whose lambda builds a new initializer for a
 * GenericApplicationContext. The constructor then walks that map and passes each name, with its
 * supplier, to the inherited register method, so looking up an initializer by name is left to
 * SimpleInitializerLocator. No initializer object is built while the map is filled or during
 * registration; one exists only when something calls a supplier's get.
 */
package org.springframework.boot.autoconfigure;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.springframework.boot.autoconfigure.admin.SpringApplicationAdminJmxAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.amqp.RabbitAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.aop.AopAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.availability.ApplicationAvailabilityAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.batch.BatchAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.cache.CacheAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.cassandra.CassandraAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.context.LifecycleAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.context.MessageSourceAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.context.PropertyPlaceholderAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.couchbase.CouchbaseAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.dao.PersistenceExceptionTranslationAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.cassandra.CassandraDataAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.cassandra.CassandraReactiveDataAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.cassandra.CassandraReactiveRepositoriesAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.cassandra.CassandraRepositoriesAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.couchbase.CouchbaseDataAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.couchbase.CouchbaseReactiveDataAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.couchbase.CouchbaseReactiveRepositoriesAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.couchbase.CouchbaseRepositoriesAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.elasticsearch.ElasticsearchDataAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.elasticsearch.ElasticsearchRepositoriesAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.elasticsearch.ReactiveElasticsearchRepositoriesAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.elasticsearch.ReactiveElasticsearchRestClientAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.jdbc.JdbcRepositoriesAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.jpa.JpaRepositoriesAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.ldap.LdapRepositoriesAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.mongo.MongoReactiveDataAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.mongo.MongoReactiveRepositoriesAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.mongo.MongoRepositoriesAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.neo4j.Neo4jDataAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.neo4j.Neo4jReactiveDataAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.neo4j.Neo4jReactiveRepositoriesAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.neo4j.Neo4jRepositoriesAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.r2dbc.R2dbcDataAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.r2dbc.R2dbcRepositoriesAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.redis.RedisReactiveAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.redis.RedisRepositoriesAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.rest.RepositoryRestMvcAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.data.web.SpringDataWebAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.elasticsearch.ElasticsearchRestClientAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.flyway.FlywayAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.freemarker.FreeMarkerAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.groovy.template.GroovyTemplateAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.gson.GsonAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.h2.H2ConsoleAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.hateoas.HypermediaAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.hazelcast.HazelcastAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.hazelcast.HazelcastJpaDependencyAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.http.HttpMessageConvertersAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.http.codec.CodecsAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.influx.InfluxDbAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.info.ProjectInfoAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.integration.IntegrationAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.jdbc.JdbcTemplateAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.jdbc.JndiDataSourceAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.jdbc.XADataSourceAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.jersey.JerseyAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.jms.JmsAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.jms.JndiConnectionFactoryAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.jms.activemq.ActiveMQAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.jms.artemis.ArtemisAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.jmx.JmxAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.jooq.JooqAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.jsonb.JsonbAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.kafka.KafkaAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.ldap.LdapAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.ldap.embedded.EmbeddedLdapAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.liquibase.LiquibaseAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.mail.MailSenderAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.mail.MailSenderValidatorAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.mongo.MongoReactiveAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.mongo.embedded.EmbeddedMongoAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.mustache.MustacheAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.neo4j.Neo4jAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.netty.NettyAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.quartz.QuartzAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.r2dbc.R2dbcAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.r2dbc.R2dbcTransactionManagerAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.rsocket.RSocketMessagingAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.rsocket.RSocketRequesterAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.rsocket.RSocketServerAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.rsocket.RSocketStrategiesAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.security.oauth2.client.reactive.ReactiveOAuth2ClientAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.security.oauth2.client.servlet.OAuth2ClientAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.security.oauth2.resource.reactive.ReactiveOAuth2ResourceServerAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.security.oauth2.resource.servlet.OAuth2ResourceServerAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.security.reactive.ReactiveSecurityAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.security.reactive.ReactiveUserDetailsServiceAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.security.rsocket.RSocketSecurityAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.security.saml2.Saml2RelyingPartyAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.security.servlet.SecurityFilterAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.security.servlet.UserDetailsServiceAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.sendgrid.SendGridAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.session.SessionAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.solr.SolrAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.sql.init.SqlInitializationAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.task.TaskExecutionAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.task.TaskSchedulingAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.thymeleaf.ThymeleafAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.transaction.TransactionAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.transaction.jta.JtaAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.validation.ValidationAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.web.client.RestTemplateAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.web.embedded.EmbeddedWebServerFactoryCustomizerAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.web.reactive.HttpHandlerAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.web.reactive.ReactiveWebServerFactoryAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.web.reactive.WebFluxAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.web.reactive.error.ErrorWebFluxAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.web.reactive.function.client.ClientHttpConnectorAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.web.reactive.function.client.WebClientAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.web.servlet.DispatcherServletAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.web.servlet.HttpEncodingAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.web.servlet.MultipartAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.web.servlet.ServletWebServerFactoryAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.web.servlet.error.ErrorMvcAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.webservices.WebServicesAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.webservices.client.WebServiceTemplateAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.websocket.reactive.WebSocketReactiveAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.websocket.servlet.WebSocketMessagingAutoConfigurationInitializer;
import org.springframework.boot.autoconfigure.websocket.servlet.WebSocketServletAutoConfigurationInitializer;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.SimpleInitializerLocator;

/**
 * A subclass whose only added behaviour is the registration pass in its constructor; every lookup
 * after that runs in the parent. To support another auto-configuration, add an import and a put to
 * the static block, because the constructor copies whatever the map holds and has no list of its
 * own.
 */
public class GeneratedInitializerLocator extends SimpleInitializerLocator {

    /**
     * Shared by all instances and filled in the static block below, which finishes before any
     * constructor can run; the constructor only reads it. Keys are class names as plain strings,
     * not Class objects, so the map refers to the configuration classes by name alone. As a
     * HashMap it keeps no memory of the order in which entries were put. The field is private,
     * static and not final, so only code in this class can reach it.
     */
    private static Map<String, Supplier<ApplicationContextInitializer<GenericApplicationContext>>> TYPES = new HashMap<>();
    static {
        // The static block runs once, during class initialization, so every entry below is in
        // place before the first constructor reads the map. HashMap.put replaces the value when a
        // key is already present, so a repeated name would silently drop the earlier supplier; a
        // new entry needs a name that is not yet listed. Each lambda captures nothing and calls
        // new on every get. For example, two calls for the EmbeddedMongoAutoConfiguration key
        // yield two distinct EmbeddedMongoAutoConfigurationInitializer objects.
        TYPES.put("org.springframework.boot.autoconfigure.mongo.embedded.EmbeddedMongoAutoConfiguration",
                () -> new EmbeddedMongoAutoConfigurationInitializer());
        // Entries follow one shape: the key is the configuration's package plus simple name, here
        // cassandra.CassandraAutoConfiguration, and the supplier builds the class with that simple
        // name plus Initializer, imported from the same package. The key is matched as an exact
        // string. A misspelt key still compiles, and a lookup under the real class name would then
        // find nothing from this entry.
        TYPES.put("org.springframework.boot.autoconfigure.cassandra.CassandraAutoConfiguration",
                () -> new CassandraAutoConfigurationInitializer());
        // The package segment need not echo the simple name: the hateoas package holds
        // HypermediaAutoConfiguration, and its initializer is imported from hateoas as well.
        TYPES.put("org.springframework.boot.autoconfigure.hateoas.HypermediaAutoConfiguration",
                () -> new HypermediaAutoConfigurationInitializer());
        // Both key and initializer come from the admin package. Although its simple name contains
        // Jmx, this key is a different string from the jmx.JmxAutoConfiguration entry just below,
        // so the two register separately, each with its own supplier.
        TYPES.put("org.springframework.boot.autoconfigure.admin.SpringApplicationAdminJmxAutoConfiguration",
                () -> new SpringApplicationAdminJmxAutoConfigurationInitializer());
        // First of four entries from the context package (MessageSource, ConfigurationProperties,
        // Lifecycle and PropertyPlaceholder). They are scattered through the block because the
        // order of puts means nothing once the entries are stored in a HashMap.
        TYPES.put("org.springframework.boot.autoconfigure.context.MessageSourceAutoConfiguration",
                () -> new MessageSourceAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.gson.GsonAutoConfiguration",
                () -> new GsonAutoConfigurationInitializer());
        // Mongo entries span three packages: mongo, mongo.embedded and data.mongo. This key is
        // data.mongo.MongoReactiveDataAutoConfiguration. The blocking MongoDataAutoConfiguration
        // further down is a separate key with a separate initializer class, so a reactive variant
        // and a blocking variant never share a supplier.
        TYPES.put("org.springframework.boot.autoconfigure.data.mongo.MongoReactiveDataAutoConfiguration",
                () -> new MongoReactiveDataAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.jmx.JmxAutoConfiguration",
                () -> new JmxAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.sendgrid.SendGridAutoConfiguration",
                () -> new SendGridAutoConfigurationInitializer());
        // Nested packages appear in full in the key. ErrorMvcAutoConfiguration is registered under
        // web.servlet.error, not web.servlet, so it stays apart from the web.servlet keys such as
        // WebMvcAutoConfiguration even though the names overlap.
        TYPES.put("org.springframework.boot.autoconfigure.web.servlet.error.ErrorMvcAutoConfiguration",
                () -> new ErrorMvcAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.mail.MailSenderValidatorAutoConfiguration",
                () -> new MailSenderValidatorAutoConfigurationInitializer());
        // Couchbase has five entries: couchbase.CouchbaseAutoConfiguration, plus four under
        // data.couchbase for data, reactive data, repositories and reactive repositories. The
        // repositories key here and the reactive repositories key later are different strings, so
        // each is registered on its own.
        TYPES.put("org.springframework.boot.autoconfigure.data.couchbase.CouchbaseRepositoriesAutoConfiguration",
                () -> new CouchbaseRepositoriesAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.data.mongo.MongoRepositoriesAutoConfiguration",
                () -> new MongoRepositoriesAutoConfigurationInitializer());
        // The reactive and servlet OAuth2 resource-server keys differ in package
        // (resource.reactive against resource.servlet) and in simple name, since the reactive one
        // carries a Reactive prefix. The whole string is compared, so both parts must be exact.
        TYPES.put("org.springframework.boot.autoconfigure.security.oauth2.resource.reactive.ReactiveOAuth2ResourceServerAutoConfiguration",
                () -> new ReactiveOAuth2ResourceServerAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.r2dbc.R2dbcAutoConfiguration",
                () -> new R2dbcAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.amqp.RabbitAutoConfiguration",
                () -> new RabbitAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.dao.PersistenceExceptionTranslationAutoConfiguration",
                () -> new PersistenceExceptionTranslationAutoConfigurationInitializer());
        // This rest-client key sits in data.elasticsearch, while the blocking
        // ElasticsearchRestClientAutoConfiguration key sits in the top-level elasticsearch
        // package. Each supplier is imported from its own key's package. Elasticsearch has five
        // keys in all: the two rest clients, plus data, repositories and reactive repositories
        // under data.elasticsearch.
        TYPES.put("org.springframework.boot.autoconfigure.data.elasticsearch.ReactiveElasticsearchRestClientAutoConfiguration",
                () -> new ReactiveElasticsearchRestClientAutoConfigurationInitializer());
        // The jdbc package contributes five keys: DataSource, XADataSource, JndiDataSource,
        // JdbcTemplate and DataSourceTransactionManager. The JDBC repositories entry lives under
        // data.jdbc instead, so it is a different key.
        TYPES.put("org.springframework.boot.autoconfigure.jdbc.XADataSourceAutoConfiguration",
                () -> new XADataSourceAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.kafka.KafkaAutoConfiguration",
                () -> new KafkaAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration",
                () -> new ConfigurationPropertiesAutoConfigurationInitializer());
        // Security keys are split across security.servlet, security.reactive, security.rsocket and
        // security.saml2, and across four oauth2 sub-packages (client.reactive, client.servlet,
        // resource.reactive, resource.servlet). A reactive key and a servlet key with similar
        // names each map to their own initializer class.
        TYPES.put("org.springframework.boot.autoconfigure.security.reactive.ReactiveSecurityAutoConfiguration",
                () -> new ReactiveSecurityAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.web.reactive.HttpHandlerAutoConfiguration",
                () -> new HttpHandlerAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.websocket.servlet.WebSocketMessagingAutoConfiguration",
                () -> new WebSocketMessagingAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.ldap.LdapAutoConfiguration",
                () -> new LdapAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.quartz.QuartzAutoConfiguration",
                () -> new QuartzAutoConfigurationInitializer());
        // R2DBC appears in two packages. The r2dbc package holds the R2dbc and
        // R2dbcTransactionManager keys, and data.r2dbc holds the data and repositories keys, which
        // makes four entries in all, each with its own supplier.
        TYPES.put("org.springframework.boot.autoconfigure.data.r2dbc.R2dbcDataAutoConfiguration",
                () -> new R2dbcDataAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.solr.SolrAutoConfiguration",
                () -> new SolrAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.data.r2dbc.R2dbcRepositoriesAutoConfiguration",
                () -> new R2dbcRepositoriesAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.security.oauth2.client.servlet.OAuth2ClientAutoConfiguration",
                () -> new OAuth2ClientAutoConfigurationInitializer());
        // Cassandra has five keys: cassandra.CassandraAutoConfiguration, and under data.cassandra
        // the data, reactive data, repositories and reactive repositories variants.
        TYPES.put("org.springframework.boot.autoconfigure.data.cassandra.CassandraReactiveDataAutoConfiguration",
                () -> new CassandraReactiveDataAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.transaction.jta.JtaAutoConfiguration",
                () -> new JtaAutoConfigurationInitializer());
        // JPA support is keyed under three packages: orm.jpa for HibernateJpaAutoConfiguration,
        // data.jpa for JpaRepositoriesAutoConfiguration, and hazelcast for
        // HazelcastJpaDependencyAutoConfiguration. Each is looked up by its own full string.
        TYPES.put("org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration",
                () -> new HibernateJpaAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.data.cassandra.CassandraDataAutoConfiguration",
                () -> new CassandraDataAutoConfigurationInitializer());
        // This key is in the web.embedded sub-package. The servlet and reactive web-server factory
        // keys are separate entries, under web.servlet and web.reactive.
        TYPES.put("org.springframework.boot.autoconfigure.web.embedded.EmbeddedWebServerFactoryCustomizerAutoConfiguration",
                () -> new EmbeddedWebServerFactoryCustomizerAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.data.rest.RepositoryRestMvcAutoConfiguration",
                () -> new RepositoryRestMvcAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.batch.BatchAutoConfiguration",
                () -> new BatchAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.info.ProjectInfoAutoConfiguration",
                () -> new ProjectInfoAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.session.SessionAutoConfiguration",
                () -> new SessionAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.webservices.WebServicesAutoConfiguration",
                () -> new WebServicesAutoConfigurationInitializer());
        // transaction and transaction.jta are distinct packages, so TransactionAutoConfiguration
        // and JtaAutoConfiguration are looked up under unrelated strings and built by unrelated
        // suppliers.
        TYPES.put("org.springframework.boot.autoconfigure.transaction.TransactionAutoConfiguration",
                () -> new TransactionAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.context.LifecycleAutoConfiguration",
                () -> new LifecycleAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.security.saml2.Saml2RelyingPartyAutoConfiguration",
                () -> new Saml2RelyingPartyAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.aop.AopAutoConfiguration",
                () -> new AopAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.cache.CacheAutoConfiguration",
                () -> new CacheAutoConfigurationInitializer());
        // All three Redis keys live in data.redis: Redis, RedisReactive and RedisRepositories.
        // None of the keys uses a top-level redis package.
        TYPES.put("org.springframework.boot.autoconfigure.data.redis.RedisRepositoriesAutoConfiguration",
                () -> new RedisRepositoriesAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.hazelcast.HazelcastJpaDependencyAutoConfiguration",
                () -> new HazelcastJpaDependencyAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.freemarker.FreeMarkerAutoConfiguration",
                () -> new FreeMarkerAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.jdbc.JdbcTemplateAutoConfiguration",
                () -> new JdbcTemplateAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.task.TaskExecutionAutoConfiguration",
                () -> new TaskExecutionAutoConfigurationInitializer());
        // In this map the web.reactive package holds three keys: WebFlux, HttpHandler and
        // ReactiveWebServerFactory. The WebFlux error key sits one package deeper in
        // web.reactive.error, and the web-client keys sit in web.reactive.function.client.
        TYPES.put("org.springframework.boot.autoconfigure.web.reactive.WebFluxAutoConfiguration",
                () -> new WebFluxAutoConfigurationInitializer());
        // The rsocket package holds four keys (Requester, Messaging, Server and Strategies).
        // RSocketSecurityAutoConfiguration is keyed separately, under security.rsocket.
        TYPES.put("org.springframework.boot.autoconfigure.rsocket.RSocketRequesterAutoConfiguration",
                () -> new RSocketRequesterAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.data.jdbc.JdbcRepositoriesAutoConfiguration",
                () -> new JdbcRepositoriesAutoConfigurationInitializer());
        // websocket.servlet contributes two keys (WebSocketServlet and WebSocketMessaging), and
        // websocket.reactive contributes one. Because of the package segment, servlet and reactive
        // never collide.
        TYPES.put("org.springframework.boot.autoconfigure.websocket.servlet.WebSocketServletAutoConfiguration",
                () -> new WebSocketServletAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.web.reactive.function.client.ClientHttpConnectorAutoConfiguration",
                () -> new ClientHttpConnectorAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.liquibase.LiquibaseAutoConfiguration",
                () -> new LiquibaseAutoConfigurationInitializer());
        // The neo4j package holds this driver-level key. data.neo4j adds four more: data, reactive
        // data, repositories and reactive repositories.
        TYPES.put("org.springframework.boot.autoconfigure.neo4j.Neo4jAutoConfiguration",
                () -> new Neo4jAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.data.elasticsearch.ElasticsearchRepositoriesAutoConfiguration",
                () -> new ElasticsearchRepositoriesAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration",
                () -> new DataSourceTransactionManagerAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.availability.ApplicationAvailabilityAutoConfiguration",
                () -> new ApplicationAvailabilityAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.data.jpa.JpaRepositoriesAutoConfiguration",
                () -> new JpaRepositoriesAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.mustache.MustacheAutoConfiguration",
                () -> new MustacheAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.data.mongo.MongoReactiveRepositoriesAutoConfiguration",
                () -> new MongoReactiveRepositoriesAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.integration.IntegrationAutoConfiguration",
                () -> new IntegrationAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.security.rsocket.RSocketSecurityAutoConfiguration",
                () -> new RSocketSecurityAutoConfigurationInitializer());
        // web.servlet holds five keys: WebMvc, DispatcherServlet, ServletWebServerFactory,
        // HttpEncoding and Multipart. ErrorMvcAutoConfiguration is listed under web.servlet.error.
        TYPES.put("org.springframework.boot.autoconfigure.web.servlet.WebMvcAutoConfiguration",
                () -> new WebMvcAutoConfigurationInitializer());
        // The webservices.client package is separate from webservices, so
        // WebServiceTemplateAutoConfiguration and WebServicesAutoConfiguration have unrelated keys
        // and different initializer classes.
        TYPES.put("org.springframework.boot.autoconfigure.webservices.client.WebServiceTemplateAutoConfiguration",
                () -> new WebServiceTemplateAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.data.neo4j.Neo4jReactiveRepositoriesAutoConfiguration",
                () -> new Neo4jReactiveRepositoriesAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.data.cassandra.CassandraReactiveRepositoriesAutoConfiguration",
                () -> new CassandraReactiveRepositoriesAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration",
                () -> new RedisAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.groovy.template.GroovyTemplateAutoConfiguration",
                () -> new GroovyTemplateAutoConfigurationInitializer());
        // http.codec and http are distinct packages. CodecsAutoConfiguration is keyed here, and
        // HttpMessageConvertersAutoConfiguration is keyed under http.
        TYPES.put("org.springframework.boot.autoconfigure.http.codec.CodecsAutoConfiguration",
                () -> new CodecsAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.mongo.MongoReactiveAutoConfiguration",
                () -> new MongoReactiveAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.data.redis.RedisReactiveAutoConfiguration",
                () -> new RedisReactiveAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.jsonb.JsonbAutoConfiguration",
                () -> new JsonbAutoConfigurationInitializer());
        // LDAP keys span three packages: ldap for LdapAutoConfiguration, ldap.embedded for this
        // one, and data.ldap for the repositories key.
        TYPES.put("org.springframework.boot.autoconfigure.ldap.embedded.EmbeddedLdapAutoConfiguration",
                () -> new EmbeddedLdapAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.validation.ValidationAutoConfiguration",
                () -> new ValidationAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.data.couchbase.CouchbaseDataAutoConfiguration",
                () -> new CouchbaseDataAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.rsocket.RSocketMessagingAutoConfiguration",
                () -> new RSocketMessagingAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.data.cassandra.CassandraRepositoriesAutoConfiguration",
                () -> new CassandraRepositoriesAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration",
                () -> new SecurityAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.influx.InfluxDbAutoConfiguration",
                () -> new InfluxDbAutoConfigurationInitializer());
        // The jms package holds Jms and JndiConnectionFactory. The ActiveMQ and Artemis keys sit
        // in jms.activemq and jms.artemis, each with its initializer imported from that
        // sub-package.
        TYPES.put("org.springframework.boot.autoconfigure.jms.JmsAutoConfiguration",
                () -> new JmsAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.http.HttpMessageConvertersAutoConfiguration",
                () -> new HttpMessageConvertersAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.websocket.reactive.WebSocketReactiveAutoConfiguration",
                () -> new WebSocketReactiveAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.thymeleaf.ThymeleafAutoConfiguration",
                () -> new ThymeleafAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.h2.H2ConsoleAutoConfiguration",
                () -> new H2ConsoleAutoConfigurationInitializer());
        // Two hazelcast-package keys are registered, HazelcastAutoConfiguration here and
        // HazelcastJpaDependencyAutoConfiguration earlier; they are distinct strings with distinct
        // suppliers.
        TYPES.put("org.springframework.boot.autoconfigure.hazelcast.HazelcastAutoConfiguration",
                () -> new HazelcastAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.data.couchbase.CouchbaseReactiveDataAutoConfiguration",
                () -> new CouchbaseReactiveDataAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.data.ldap.LdapRepositoriesAutoConfiguration",
                () -> new LdapRepositoriesAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.data.neo4j.Neo4jDataAutoConfiguration",
                () -> new Neo4jDataAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.jms.JndiConnectionFactoryAutoConfiguration",
                () -> new JndiConnectionFactoryAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.flyway.FlywayAutoConfiguration",
                () -> new FlywayAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.netty.NettyAutoConfiguration",
                () -> new NettyAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.data.neo4j.Neo4jRepositoriesAutoConfiguration",
                () -> new Neo4jRepositoriesAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration",
                () -> new JacksonAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.context.PropertyPlaceholderAutoConfiguration",
                () -> new PropertyPlaceholderAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.elasticsearch.ElasticsearchRestClientAutoConfiguration",
                () -> new ElasticsearchRestClientAutoConfigurationInitializer());
        // Worked example: a lookup for
        // org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration matches this
        // entry. Calling its supplier returns a new DataSourceAutoConfigurationInitializer, which
        // callers see only as ApplicationContextInitializer<GenericApplicationContext>.
        TYPES.put("org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration",
                () -> new DataSourceAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.web.servlet.DispatcherServletAutoConfiguration",
                () -> new DispatcherServletAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.rsocket.RSocketServerAutoConfiguration",
                () -> new RSocketServerAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.task.TaskSchedulingAutoConfiguration",
                () -> new TaskSchedulingAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.data.couchbase.CouchbaseReactiveRepositoriesAutoConfiguration",
                () -> new CouchbaseReactiveRepositoriesAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.data.elasticsearch.ElasticsearchDataAutoConfiguration",
                () -> new ElasticsearchDataAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.security.oauth2.client.reactive.ReactiveOAuth2ClientAutoConfiguration",
                () -> new ReactiveOAuth2ClientAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.web.servlet.ServletWebServerFactoryAutoConfiguration",
                () -> new ServletWebServerFactoryAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration",
                () -> new MongoDataAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.jms.activemq.ActiveMQAutoConfiguration",
                () -> new ActiveMQAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.web.reactive.function.client.WebClientAutoConfiguration",
                () -> new WebClientAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.web.client.RestTemplateAutoConfiguration",
                () -> new RestTemplateAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration",
                () -> new MongoAutoConfigurationInitializer());
        // The key uses the two-level package sql.init, and the initializer is imported from that
        // same package, which keeps to the pattern of the other entries.
        TYPES.put("org.springframework.boot.autoconfigure.sql.init.SqlInitializationAutoConfiguration",
                () -> new SqlInitializationAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.security.reactive.ReactiveUserDetailsServiceAutoConfiguration",
                () -> new ReactiveUserDetailsServiceAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.jdbc.JndiDataSourceAutoConfiguration",
                () -> new JndiDataSourceAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.r2dbc.R2dbcTransactionManagerAutoConfiguration",
                () -> new R2dbcTransactionManagerAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.jms.artemis.ArtemisAutoConfiguration",
                () -> new ArtemisAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.web.servlet.HttpEncodingAutoConfiguration",
                () -> new HttpEncodingAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.security.oauth2.resource.servlet.OAuth2ResourceServerAutoConfiguration",
                () -> new OAuth2ResourceServerAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.data.elasticsearch.ReactiveElasticsearchRepositoriesAutoConfiguration",
                () -> new ReactiveElasticsearchRepositoriesAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.jooq.JooqAutoConfiguration",
                () -> new JooqAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.jersey.JerseyAutoConfiguration",
                () -> new JerseyAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.web.reactive.ReactiveWebServerFactoryAutoConfiguration",
                () -> new ReactiveWebServerFactoryAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.security.servlet.SecurityFilterAutoConfiguration",
                () -> new SecurityFilterAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.rsocket.RSocketStrategiesAutoConfiguration",
                () -> new RSocketStrategiesAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.security.servlet.UserDetailsServiceAutoConfiguration",
                () -> new UserDetailsServiceAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.data.web.SpringDataWebAutoConfiguration",
                () -> new SpringDataWebAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.web.reactive.error.ErrorWebFluxAutoConfiguration",
                () -> new ErrorWebFluxAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.web.servlet.MultipartAutoConfiguration",
                () -> new MultipartAutoConfigurationInitializer());
        TYPES.put("org.springframework.boot.autoconfigure.couchbase.CouchbaseAutoConfiguration",
                () -> new CouchbaseAutoConfigurationInitializer());
        // The mail package contributes two keys, MailSender here and MailSenderValidator earlier
        // in the block, each built by its own supplier.
        TYPES.put("org.springframework.boot.autoconfigure.mail.MailSenderAutoConfiguration",
                () -> new MailSenderAutoConfigurationInitializer());
        // Last put in the block. Anything added after it still runs before any constructor,
        // because the whole static block finishes during class initialization.
        TYPES.put("org.springframework.boot.autoconfigure.data.neo4j.Neo4jReactiveDataAutoConfiguration",
                () -> new Neo4jReactiveDataAutoConfigurationInitializer());

    }

    /**
     * Every new instance registers every entry of the shared map again. Nothing is filtered, so
     * the names passed to register are exactly the map's key set. The map is only read here, never
     * changed.
     */
    public GeneratedInitializerLocator() {
        // Iteration follows HashMap bucket order, which depends on the key hashes and the table
        // capacity, not on the order of the puts above. The order of register calls therefore
        // cannot be read off the listing.
        for (String name : TYPES.keySet()) {
            // The Supplier itself is passed, not the result of its get, so registration builds no
            // initializer. TYPES.get(name) returns a value here because name comes from the same
            // map's key set, and every value put above is a lambda, never null.
            register(name, TYPES.get(name));
        }
    }

}
