/*
 * Integration test that starts `ExampleApplication` once and shares its context and port in static
 * fields. It checks the MVC resolvers, converters and advices, controllers and CORS set from
 * properties, the extra HTTP connector, error attributes and log masking, transactions, sessions,
 * advisors, data sources, the Hibernate dialect and the search index. HTTP checks go through
 * `call()`, which returns status, body and header map as three strings. The LDAP and switched-off
 * tests start their own contexts and close them in try-with-resources.
 */
package org.springframework.boot.autoconfigure;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import example.ExampleApplication;
import example.Note;
import org.apache.lucene.search.Query;
import org.hibernate.search.jpa.FullTextEntityManager;
import org.hibernate.search.jpa.Search;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.springframework.aop.support.AopUtils;
import org.springframework.beans.DirectFieldAccessor;
import org.springframework.boot.autoconfigure.data.ldap.LdapDataAutoConfiguration;
import org.springframework.boot.autoconfigure.data.ldap.LdapDataAutoConfigurationBefore;
import org.springframework.boot.autoconfigure.ldap.LdapAutoConfiguration;
import org.springframework.boot.autoconfigure.web.DefaultErrorAttributesCustom;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.ConversionFailedException;
import org.springframework.core.convert.ConversionService;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.jdbc.metadata.DecoratorDataSourcePoolMetadataProvider;
import org.springframework.boot.context.embedded.EmbeddedWebApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.datasource.LazyConnectionDataSourceProxy;
import org.springframework.orm.jpa.JpaVendorAdapter;
import org.springframework.orm.jpa.vendor.Database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Starts the example host app once and calls each job over HTTP or through its beans. */
class AfterConfigurationsTest {

	/**
	 * Set in `start()` and closed in `stop()`; every test without its own context reads beans from
	 * it.
	 */
	private static ConfigurableApplicationContext context;

	/**
	 * Actual port of the main connector, known only after startup because `server.port` is 0.
	 */
	private static int port;

	/**
	 * Port of the second HTTP connector; each `args()` call picks a new one and overwrites it.
	 */
	private static int extraPort;

	static String[] args(String... extra) throws IOException {
		// Binding port 0 lets the OS choose a free port; the socket is closed before startup so
		// the app can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			extraPort = socket.getLocalPort();
		}
		// Both H2 databases are in memory with `DB_CLOSE_DELAY=-1`, which keeps each database
		// alive when its last connection closes. `notes.sql` fills the main one at startup.
		List<String> args = new ArrayList<>(Arrays.asList("--server.port=0", "--server.http.port=" + extraPort,
				"--spring.datasource.url=jdbc:h2:mem:example;DB_CLOSE_DELAY=-1",
				"--spring.datasource.multiple[0].name=reportDataSource",
				"--spring.datasource.multiple[0].url=jdbc:h2:mem:report;DB_CLOSE_DELAY=-1",
				"--spring.session.store-type=hash_map", "--server.session.cookie.name=SID",
				"--spring.mvc.cors.path-pattern=/**", "--spring.mvc.cors.allowed-origins=http://client.example",
				"--spring.mvc.controller.enabled=true", "--spring.mvc.controller.redirect-view[/old].redirect-url=/size",
				"--spring.mvc.controller.status[/gone]=GONE",
				"--spring.jpa.hibernate.dialect.H2=example.CustomH2Dialect",
				"--spring.jpa.properties.hibernate.search.default.directory_provider=ram",
				"--spring.datasource.data=classpath:notes.sql"));
		// The extra switches come after the defaults, so a caller only adds settings.
		args.addAll(Arrays.asList(extra));
		return args.toArray(new String[0]);
	}

	@BeforeAll
	static void start() throws IOException {
		// Lets HttpURLConnection send the Origin header of the CORS requests.
		System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
		context = SpringApplication.run(ExampleApplication.class, args());
		// Read from the embedded container because the random port is not known from the
		// arguments.
		port = ((EmbeddedWebApplicationContext) context).getEmbeddedServletContainer().getPort();
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	/**
	 * Header arguments are name/value pairs at even and odd indexes; an odd count throws
	 * `ArrayIndexOutOfBoundsException` at `headers[i + 1]`.
	 */
	static String[] call(int port, String path, String... headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		// Redirects are not followed, so a 302 and its Location header reach the caller.
		connection.setInstanceFollowRedirects(false);
		for (int i = 0; i < headers.length; i += 2) {
			connection.setRequestProperty(headers[i], headers[i + 1]);
		}
		// A last pair named `Access-Control-Request-Method` turns the request into an OPTIONS
		// preflight. For example, the arguments `Origin, x, Access-Control-Request-Method, GET`
		// give index 2.
		if (headers.length > 0 && "Access-Control-Request-Method".equals(headers[headers.length - 2])) {
			connection.setRequestMethod("OPTIONS");
		}
		int status = connection.getResponseCode();
		// At status 400 and above the body is on the error stream, which can be null, hence the
		// check below.
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			// Reads until `read` returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
		}
		// The third element is the header map's `toString`, such as
		// `Content-Type=[text/plain...]`, which tests search with `contains`.
		return new String[] { String.valueOf(status), body.toString("UTF-8"), String.valueOf(connection.getHeaderFields()) };
	}

	@Test
	void mvcResolversConvertersAndAdvices() throws IOException {
		assertEquals("300x200", call(port, "/size?width=300&height=200")[1]);
		assertEquals("HIGH", call(port, "/LEVEL?level=HIGH")[1]);
		String[] page = call(port, "/items?page=2&size=5");
		assertTrue(page[2].contains("X-Total-Count=[42]"), page[2]);
		assertTrue(page[2].contains("X-Page-Number=[2]"), page[2]);
		assertEquals("/**/cb({\"seen\":1});", call(port, "/items?callback=cb")[1].replaceAll("\\{.*\\}", "{\"seen\":1}"));
		assertTrue(call(port, "/size?mediaType=text/plain")[2].contains("Content-Type=[text/plain"));
		// text/html is neither plain text nor included in `/user`'s selected type, so the advice
		// leaves the header alone.
		assertFalse(call(port, "/user?mediaType=text/html")[2].contains("Content-Type=[text/html"));
		// `plain` does not parse as a media type; the request still succeeds with the selected
		// type.
		assertEquals("200", call(port, "/size?mediaType=plain")[0]);
		String user = call(port, "/user")[1];
		// The user JSON carries the username but must not expose the value `secret`.
		assertTrue(user.contains("\"username\":\"alice\"") && !user.contains("secret"), user);
	}

	@Test
	void controllersCorsAndExtraConnectorFromProperties() throws IOException {
		// `/old` has no controller; the `redirect-view` property maps it to a 302 pointing at
		// `/size`.
		String[] redirect = call(port, "/old");
		assertEquals("302", redirect[0]);
		assertTrue(redirect[2].contains("/size"), redirect[2]);
		// Status 410 comes from the `status[/gone]=GONE` property.
		assertEquals("410", call(port, "/gone")[0]);
		String[] preflight = call(port, "/size", "Origin", "http://client.example", "Access-Control-Request-Method", "GET");
		assertTrue(preflight[2].contains("Access-Control-Allow-Origin=[http://client.example]"), preflight[2]);
		// An origin outside `allowed-origins` is refused with 403 on preflight.
		assertEquals("403", call(port, "/size", "Origin", "http://other.example", "Access-Control-Request-Method", "GET")[0]);
		// The extra connector serves the same app; `/size` without parameters answers `none`.
		assertEquals("none", call(extraPort, "/size")[1]);
	}

	@Test
	void errorAttributesUseTheExceptionStatusAndMessages() throws IOException {
		// Asking for JSON makes the error come back as a JSON body; `error[1]` is passed as the
		// failure message so the body shows up if the status differs.
		String[] error = call(port, "/buy?item=book", "Accept", "application/json");
		assertEquals("409", error[0], error[1]);
		assertTrue(error[1].contains("\"error_description\":\"Item book is sold out\""), error[1]);
		assertTrue(error[1].contains("\"error_status\":409"), error[1]);
		assertTrue(call(port, "/missing", "Accept", "application/json")[1].contains("\"error_description\":\"Nothing here\""));
	}

	@Test
	void errorLogMasksCredentials() throws IOException {
		// Collects messages from the `java.util.logging` logger named after
		// `DefaultErrorAttributesCustom`; the handler is removed in `finally` so later requests do
		// not add to the list.
		List<String> logged = new ArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger logger = Logger.getLogger(DefaultErrorAttributesCustom.class.getName());
		logger.addHandler(handler);
		try {
			// `UserPassword` checks that a differently cased credential parameter is masked as
			// well.
			call(port, "/buy?UserPassword=hunter3", "Accept", "application/json");
			call(port, "/buy?item=book&password=hunter2", "Accept", "application/json", "Authorization", "Basic c2VjcmV0",
					"Cookie", "SID=abc");
		}
		finally {
			logger.removeHandler(handler);
		}
		String log = String.join("\n", logged);
		// The Authorization value is masked whole, while the cookie keeps its name `SID` and loses
		// only its value.
		assertTrue(log.contains("authorization: <masked>") && log.contains("cookie: SID=<masked>"), log);
		// The log ends with the second request's query, with only the password value replaced.
		assertTrue(log.endsWith("item=book&password=<masked>"), log);
		assertFalse(log.contains("c2VjcmV0") || log.contains("abc"), log);
		// Neither `hunter2` nor `hunter3` may appear anywhere in the log.
		assertFalse(log.contains("hunter"), log);
	}

	@Test
	void nameMatchTransactionsSessionsAndAdvisors() throws IOException {
		assertEquals("true,false", call(port, "/tx")[1]);
		// The service is reached through an AOP proxy, which the advisors checked below depend on.
		assertTrue(AopUtils.isAopProxy(context.getBean(com.repository.demo.DemoService.class)));
		// The session cookie uses the name `SID` from `server.session.cookie.name`.
		assertTrue(call(port, "/session")[2].contains("SID="));
		// Unreadable session bytes give null instead of failing the request.
		assertNull(context.getBean("springSessionConversionService", ConversionService.class).convert(new byte[] { 1, 2 }, Object.class));
		// Unserializable attributes fail instead of being stored as empty bytes.
		assertThrows(ConversionFailedException.class,
				() -> context.getBean("springSessionConversionService", ConversionService.class).convert(new Object(), byte[].class));
		// Present here because the jamon switch is on by default; `switchedOffParts` shows it gone
		// when set to false.
		assertTrue(context.containsBean("jamonPerformanceMonitorAdvisor"));
		assertTrue(context.containsBean("customizableTraceAdvisor"));
		assertTrue(context.containsBean("inspectionFilter") && context.containsBean("forwardedHeaderFilter"));
	}

	@Test
	void dataSourcesAndHibernateDialect() {
		// The second data source is registered under the name given in
		// `spring.datasource.multiple[0].name`.
		DataSource report = context.getBean("reportDataSource", DataSource.class);
		assertNotNull(report);
		DataSource main = context.getBean("dataSource", DataSource.class);
		// The metadata provider must see through `LazyConnectionDataSourceProxy` to the pooled
		// main data source and report its maximum of 100.
		assertEquals(Integer.valueOf(100), context.getBean(DecoratorDataSourcePoolMetadataProvider.class)
				.getDataSourcePoolMetadata(new LazyConnectionDataSourceProxy(main)).getMax());
		assertEquals(Database.H2, context.getBean(Database.class));
		// The dialect comes from the per-database property `spring.jpa.hibernate.dialect.H2`.
		assertEquals("example.CustomH2Dialect",
				context.getBean(JpaVendorAdapter.class).getJpaPropertyMap().get("hibernate.dialect"));
	}

	@Test
	void searchIndexIsRebuiltOnStart() {
		// A fresh entity manager is closed in `finally` so it does not stay open with the shared
		// context.
		EntityManager entityManager = context.getBean(EntityManagerFactory.class).createEntityManager();
		try {
			FullTextEntityManager search = Search.getFullTextEntityManager(entityManager);
			Query query = search.getSearchFactory().buildQueryBuilder().forEntity(Note.class).get()
					.keyword().onField("text").matching("indexed").createQuery();
			// No test writes Notes, so exactly one hit for `indexed` needs the RAM index to have
			// been filled at startup.
			assertEquals(1, search.createFullTextQuery(query, Note.class).getResultList().size());
		}
		finally {
			entityManager.close();
		}
	}

	@Test
	void ldapTemplateIsBoundFromSpringLdap() {
		// A separate non-web context holds only the LDAP auto-configurations; the test makes no
		// LDAP call, so nothing has to answer at that URL.
		try (ConfigurableApplicationContext ldap = new SpringApplicationBuilder(LdapHost.class).web(false)
				.run("--spring.ldap.urls=ldap://127.0.0.1:33389", "--spring.ldap.ignore-partial-result-exception=true")) {
			LdapTemplate template = ldap.getBean(LdapTemplate.class);
			// The flag is a private field of `LdapTemplate`, so it is read with
			// `DirectFieldAccessor`.
			assertEquals(true, new DirectFieldAccessor(template).getPropertyValue("ignorePartialResultException"));
		}
	}

	/**
	 * Imports just the three LDAP auto-configurations, leaving the example application out.
	 */
	@Configuration
	@ImportAutoConfiguration({ LdapAutoConfiguration.class, LdapDataAutoConfiguration.class, LdapDataAutoConfigurationBefore.class })
	static class LdapHost {
	}

	@Test
	void switchedOffParts() throws IOException {
		// A second full app runs while the shared one is still open; its random main port and the
		// new free extra port from `args()` keep the two apart.
		try (ConfigurableApplicationContext off = SpringApplication.run(ExampleApplication.class,
				args("--spring.aop.interceptor.jamon-performance-monitor.enabled=false", "--session.cookie.enabled=false",
						"--spring.mvc.advice.jsonp-response-body.enabled=false"))) {
			assertFalse(off.containsBean("jamonPerformanceMonitorAdvisor"));
			int offPort = ((EmbeddedWebApplicationContext) off).getEmbeddedServletContainer().getPort();
			String[] session = call(offPort, "/session");
			// With the session cookie turned off, the session id is sent in an `x-auth-token`
			// header instead.
			assertTrue(session[2].contains("x-auth-token"), session[2]);
			// With JSONP off, the `callback` parameter is ignored and plain JSON comes back.
			assertTrue(call(offPort, "/items?callback=cb")[1].startsWith("{"));
		}
	}
}
