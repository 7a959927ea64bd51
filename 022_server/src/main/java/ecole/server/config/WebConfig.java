/*
 * Configures the web tier, and AppConfig imports it so that its bean methods are registered. It
 * builds a DispatcherServlet bound to the existing application context and registers it on every
 * path. It serves through an embedded Tomcat and defines several Jackson ObjectMapper beans. Each
 * mapper differs only in its filter provider, which decides which properties of a class, Eleve,
 * Matiere or Note, are dropped from the JSON. This controls how far associations are followed and
 * keeps entityType out of the output.
 */
package ecole.server.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.embedded.EmbeddedServletContainerFactory;
import org.springframework.boot.context.embedded.tomcat.TomcatEmbeddedServletContainerFactory;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

@EnableWebMvc
public class WebConfig {
    @Autowired
    private ApplicationContext context;

    @Bean
    public DispatcherServlet dispatcherServlet() {
        // Handed the context as ApplicationContextAware, the servlet leaves closing it to Spring Boot
        // (closing it from the servlet's destroy deadlocked the shutdown).
        DispatcherServlet servlet = new DispatcherServlet();
        // Reusing the context that AppConfig built lets the servlet see the beans scanned there,
        // instead of creating a child context of its own.
        servlet.setApplicationContext(context);
        return servlet;

    }

    @Bean
    public ServletRegistrationBean servletRegistrationBean(DispatcherServlet dispatcherServlet) {
        return new ServletRegistrationBean(dispatcherServlet, "/*");
    }

    @Bean
    public EmbeddedServletContainerFactory embeddedServletContainerFactory() {

        // The empty context path serves the application at the root, on port 8080.
        return new TomcatEmbeddedServletContainerFactory("", 8080);
    }
	
	
	
	/**
	 * This plain mapper has no filter provider, so it writes every property of an object.
	 */
	@Bean
	ObjectMapper jsonMapper() {
		return new ObjectMapper();
	}
	
	@Bean
	ObjectMapper jsonMapperShortClasse() {
		
		ObjectMapper jsonMapper = new ObjectMapper();
		// A SimpleBeanPropertyFilter applies only to classes that carry a @JsonFilter with the
		// same id. Here any class using the id "jsonFilterClasse" is written without its
		// entityType property.
		jsonMapper.setFilterProvider(new SimpleFilterProvider().addFilter("jsonFilterClasse", SimpleBeanPropertyFilter
				.serializeAllExcept("entityType")));
		
		return jsonMapper;
	}
	
	@Bean
	ObjectMapper jsonMapperShortEleve() {
		
		ObjectMapper jsonMapper = new ObjectMapper();
		// Leaving out "classe" stops a student's JSON from pulling in its class, which keeps the
		// output short.
		jsonMapper.setFilterProvider(new SimpleFilterProvider().addFilter("jsonFilterEleve", SimpleBeanPropertyFilter
				.serializeAllExcept("classe", "entityType")));
		
		return jsonMapper;
	}
	
	@Bean
	ObjectMapper jsonMapperShortMatiere() {
		
		ObjectMapper jsonMapper = new ObjectMapper();
		jsonMapper.setFilterProvider(new SimpleFilterProvider().addFilter("jsonFilterMatiere", SimpleBeanPropertyFilter
				.serializeAllExcept("entityType")));
		
		return jsonMapper;
	}
	
	@Bean
	ObjectMapper jsonMapperShortNote() {
		
		ObjectMapper jsonMapper = new ObjectMapper();
		// Both the eleve and the matiere associations are cut, so each note is written with only
		// its own fields.
		jsonMapper.setFilterProvider(new SimpleFilterProvider().addFilter("jsonFilterNote", SimpleBeanPropertyFilter
				.serializeAllExcept("eleve", "matiere", "entityType")));
		
		return jsonMapper;
	}
	
	@Bean
	ObjectMapper jsonMapperLongNoteWithMatiere() {
		
		ObjectMapper jsonMapper = new ObjectMapper();
		// Two filters are registered on one provider. Notes keep their matiere and lose their
		// eleve, and the nested matiere is written without its entityType.
		jsonMapper.setFilterProvider(
				new SimpleFilterProvider()
						.addFilter("jsonFilterNote", SimpleBeanPropertyFilter.serializeAllExcept("eleve", "entityType"))
						.addFilter("jsonFilterMatiere",
								SimpleBeanPropertyFilter.serializeAllExcept("entityType")));
		
		return jsonMapper;
	}
	
	@Bean
	ObjectMapper jsonMapperLongNoteWithEleve() {
		
		ObjectMapper jsonMapper = new ObjectMapper();
		// This is the mirror of the mapper above. Notes keep their eleve and drop their matiere,
		// and the nested student is cut at "classe" so the output goes no deeper.
		jsonMapper.setFilterProvider(
				new SimpleFilterProvider()
						.addFilter("jsonFilterNote", SimpleBeanPropertyFilter.serializeAllExcept("matiere", "entityType"))
						.addFilter("jsonFilterEleve",
								SimpleBeanPropertyFilter.serializeAllExcept("entityType", "classe")
								));
		
		return jsonMapper;
	}
	
}
