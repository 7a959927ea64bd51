/*
 * Builds the agent's Spring context by hand. Every bean registered through register or
 * registerFactoryMethod becomes a RootBeanDefinition whose instance supplier creates the object.
 * Platform beans are plain lambdas. Configuration classes and components are built with their
 * constructor and then passed to their __Autowiring apply step. Beans produced by a configuration
 * method look up that configuration bean and call the method on it. Registration only records
 * definitions; the objects are created later, when the context first needs each one.
 */
package fr.solmedex.agent;

import com.fasterxml.jackson.databind.ObjectMapper;

import fr.solmedex.agent.configuration.ContextClosedHandler;
import fr.solmedex.agent.configuration.ContextClosedHandler__Autowiring;
import fr.solmedex.agent.configuration.CpsFacadeConfiguration;
import fr.solmedex.agent.configuration.CpsFacadeConfiguration__Autowiring;
import fr.solmedex.agent.configuration.I4jConfiguration__BeanDefinitions;
import fr.solmedex.agent.configuration.SystrayConfiguration;
import fr.solmedex.agent.configuration.VitaleFacadeConfiguration;
import fr.solmedex.agent.configuration.VitaleFacadeConfiguration__Autowiring;
import fr.solmedex.agent.diagnosis.DevboxDiagnosisScanner;
import fr.solmedex.agent.diagnosis.DevboxDiagnosisScanner__Autowiring;
import fr.solmedex.agent.stomp.client.configuration.DbxAgentStompClientConfiguration;
import fr.solmedex.agent.stomp.client.configuration.DbxAgentStompClientConfiguration__Autowiring;
import fr.solmedex.agent.stomp.client.rest.DbxAgentController;
import fr.solmedex.agent.stomp.client.rest.DbxAgentController__Autowiring;
import fr.solmedex.agent.stomp.client.stomp.DbxAgentStompClient;
import fr.solmedex.agent.system.DevBoxSystrayManager;
import fr.solmedex.agent.system.DevBoxSystrayManager__Autowiring;
import fr.solmedex.cps.CpsFacade;
import fr.solmedex.vitale.VitaleFacade;

import java.awt.TrayIcon;
import java.net.ProxySelector;
import java.util.List;
import java.util.Properties;

import org.springframework.beans.factory.aot.BeanInstanceSupplier;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.InstanceSupplier;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.boot.info.BuildProperties;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

/**
 * Bean registrations of the agent, called by {@link NativeAgentApplication__ApplicationContextInitializer}:
 * first what the agent takes from the platform (task scheduler, JSON mapper, build info, proxy
 * selector, embedded Tomcat and Spring MVC with JSON), then the agent's own beans, built through
 * their generated __BeanDefinitions and __Autowiring.
 */
public class NativeAgentApplication__BeanFactoryRegistrations {

	/**
	 * Each name may be registered only once: a repeated name either replaces the earlier
	 * definition or fails, depending on whether the factory allows overriding. Lambdas get the
	 * RegisteredBean, whose bean factory supplies dependencies such as the Environment or the
	 * ObjectMapper when the bean is created.
	 */
	public void registerBeanDefinitions(DefaultListableBeanFactory beanFactory) {
		register(beanFactory, "taskScheduler", ThreadPoolTaskScheduler.class, registeredBean -> {
			// ThreadPoolTaskScheduler has one thread unless a pool size is set, so scheduled
			// reconnects and STOMP heartbeats run one at a time on a thread named scheduling-1.
			// The bean is injected by type both as TaskScheduler and as ThreadPoolTaskScheduler.
			ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
			scheduler.setThreadNamePrefix("scheduling-");
			return scheduler;
		});
		// One JSON mapper is shared by the HTTP converter, the STOMP converter and the tray
		// diagnosis, so a module or setting added here changes all three.
		register(beanFactory, "jacksonObjectMapper", ObjectMapper.class, registeredBean -> Jackson2ObjectMapperBuilder.json().build());
		register(beanFactory, "buildProperties", BuildProperties.class, registeredBean -> {
			Properties build = new Properties();
			// The first six characters, the length of "build.", are cut from every key:
			// build.version becomes version and build.name becomes name, which are the keys the
			// tray tooltip reads. A missing file makes loadProperties throw, and the bean then
			// fails to be created.
			PropertiesLoaderUtils.loadProperties(new ClassPathResource("META-INF/build-info.properties"))
					.forEach((key, value) -> build.put(((String) key).substring("build.".length()), value));
			return new BuildProperties(build);
		});
		// The JVM-wide default selector; the diagnosis uses it to report which proxy the backend
		// URL would go through.
		register(beanFactory, "httpProxyManager", ProxySelector.class, registeredBean -> ProxySelector.getDefault());
		// The server port is read from server.port when the bean is created, and is 8080 when that
		// property is unset.
		register(beanFactory, "tomcatServletWebServerFactory", TomcatServletWebServerFactory.class, registeredBean ->
				new TomcatServletWebServerFactory(registeredBean.getBeanFactory().getBean(Environment.class).getProperty("server.port", Integer.class, 8080)));
		register(beanFactory, "dispatcherServlet", DispatcherServlet.class, registeredBean -> new DispatcherServlet());
		register(beanFactory, "requestMappingHandlerAdapter", RequestMappingHandlerAdapter.class, registeredBean -> {
			RequestMappingHandlerAdapter adapter = new RequestMappingHandlerAdapter();
			// These two converters replace the adapter's default list. Strings are handled as text
			// first, and anything else, such as the controller's Map bodies, is read and written
			// as JSON with the shared mapper.
			adapter.setMessageConverters(List.of(new StringHttpMessageConverter(),
					new MappingJackson2HttpMessageConverter(registeredBean.getBeanFactory().getBean(ObjectMapper.class))));
			return adapter;
		});

		register(beanFactory, "nativeAgentApplication", NativeAgentApplication.class, registeredBean -> new NativeAgentApplication());
		// The i4j configuration and launcher come as ready-made definitions from
		// I4jConfiguration__BeanDefinitions instead of through the helpers below.
		beanFactory.registerBeanDefinition("i4jConfiguration", I4jConfiguration__BeanDefinitions.getIjConfigurationBeanDefinition());
		beanFactory.registerBeanDefinition("i4jLauncher", I4jConfiguration__BeanDefinitions.getIjLauncherBeanDefinition());
		// The constructor creates the instance, then the apply step does its field injection
		// before the factory receives it.
		register(beanFactory, "contextClosedHandler", ContextClosedHandler.class,
				InstanceSupplier.using(ContextClosedHandler::new).andThen(ContextClosedHandler__Autowiring::apply));
		register(beanFactory, "cpsFacadeConfiguration", CpsFacadeConfiguration.class,
				InstanceSupplier.using(CpsFacadeConfiguration::new).andThen(CpsFacadeConfiguration__Autowiring::apply));
		// The configuration bean is fetched by type and its cpsFacade method is called directly.
		// Each call builds a new facade, but the factory makes only one call because the
		// definition is a singleton.
		registerFactoryMethod(beanFactory, "cpsFacade", CpsFacade.class, "cpsFacadeConfiguration",
				BeanInstanceSupplier.<CpsFacade>forFactoryMethod(CpsFacadeConfiguration.class, "cpsFacade")
						.withGenerator(registeredBean -> registeredBean.getBeanFactory().getBean(CpsFacadeConfiguration.class).cpsFacade()));
		register(beanFactory, "vitaleFacadeConfiguration", VitaleFacadeConfiguration.class,
				InstanceSupplier.using(VitaleFacadeConfiguration::new).andThen(VitaleFacadeConfiguration__Autowiring::apply));
		registerFactoryMethod(beanFactory, "vitaleFacade", VitaleFacade.class, "vitaleFacadeConfiguration",
				BeanInstanceSupplier.<VitaleFacade>forFactoryMethod(VitaleFacadeConfiguration.class, "vitaleFacade")
						.withGenerator(registeredBean -> registeredBean.getBeanFactory().getBean(VitaleFacadeConfiguration.class).vitaleFacade()));
		register(beanFactory, "systrayConfiguration", SystrayConfiguration.class, registeredBean -> new SystrayConfiguration());
		// systrayManager() uses the no-argument constructor, so the manager gets its @Autowired
		// fields only from the __Autowiring step that follows.
		registerFactoryMethod(beanFactory, "systrayManager", DevBoxSystrayManager.class, "systrayConfiguration",
				BeanInstanceSupplier.<DevBoxSystrayManager>forFactoryMethod(SystrayConfiguration.class, "systrayManager")
						.withGenerator(registeredBean -> registeredBean.getBeanFactory().getBean(SystrayConfiguration.class).systrayManager())
						.andThen(DevBoxSystrayManager__Autowiring::apply));
		// The supplier resolves the single DevBoxSystrayManager parameter by type, so the manager
		// bean is created first; args.get(0) is that manager.
		registerFactoryMethod(beanFactory, "registerTrayIcon", TrayIcon.class, "systrayConfiguration",
				BeanInstanceSupplier.<TrayIcon>forFactoryMethod(SystrayConfiguration.class, "registerTrayIcon", DevBoxSystrayManager.class)
						.withGenerator((registeredBean, args) -> registeredBean.getBeanFactory().getBean(SystrayConfiguration.class).registerTrayIcon(args.get(0))));
		register(beanFactory, "devboxDiagnosisScanner", DevboxDiagnosisScanner.class,
				InstanceSupplier.using(DevboxDiagnosisScanner::new).andThen(DevboxDiagnosisScanner__Autowiring::apply));
		register(beanFactory, "dbxAgentStompClientConfiguration", DbxAgentStompClientConfiguration.class,
				InstanceSupplier.using(DbxAgentStompClientConfiguration::new).andThen(DbxAgentStompClientConfiguration__Autowiring::apply));
		// The ten declared parameter types let the supplier resolve the arguments in order. The
		// six @Value ones come from the environment; the int is converted, so "30" becomes 30. The
		// facades, the scheduler and the mapper are resolved by type. A missing property or bean
		// makes creating the client fail.
		registerFactoryMethod(beanFactory, "dbxAgentWsClient", DbxAgentStompClient.class, "dbxAgentStompClientConfiguration",
				BeanInstanceSupplier.<DbxAgentStompClient>forFactoryMethod(DbxAgentStompClientConfiguration.class, "dbxAgentWsClient",
						String.class, String.class, String.class, String.class, int.class, String.class,
						CpsFacade.class, VitaleFacade.class, TaskScheduler.class, ObjectMapper.class)
						.withGenerator((registeredBean, args) -> registeredBean.getBeanFactory().getBean(DbxAgentStompClientConfiguration.class)
								.dbxAgentWsClient(args.get(0), args.get(1), args.get(2), args.get(3), args.get(4), args.get(5),
										args.get(6), args.get(7), args.get(8), args.get(9))));
		register(beanFactory, "dbxAgentController", DbxAgentController.class,
				InstanceSupplier.using(DbxAgentController::new).andThen(DbxAgentController__Autowiring::apply));
	}

	public void registerAliases(DefaultListableBeanFactory beanFactory) {
		// The agent declares no bean aliases.
	}

	/**
	 * Registers a bean that only the given supplier creates; the type is recorded so that lookups
	 * by class find the bean before it exists.
	 */
	private static <T> void register(DefaultListableBeanFactory beanFactory, String name, Class<T> type, InstanceSupplier<T> instanceSupplier) {
		RootBeanDefinition beanDefinition = new RootBeanDefinition(type);
		beanDefinition.setInstanceSupplier(instanceSupplier);
		beanFactory.registerBeanDefinition(name, beanDefinition);
	}

	/**
	 * Works like register, and also records through factoryBeanName which configuration bean
	 * produces this one.
	 */
	private static <T> void registerFactoryMethod(DefaultListableBeanFactory beanFactory, String name, Class<T> type, String factoryBeanName,
			InstanceSupplier<T> instanceSupplier) {
		RootBeanDefinition beanDefinition = new RootBeanDefinition(type);
		beanDefinition.setFactoryBeanName(factoryBeanName);
		beanDefinition.setInstanceSupplier(instanceSupplier);
		beanFactory.registerBeanDefinition(name, beanDefinition);
	}
}
