/*
 * Starts the full application context with an embedded Tomcat, loads dbnotes2.sql into its data
 * source, and calls the JSON endpoints over HTTP. Every answer is parsed as the Response envelope,
 * and its status field is checked before any data is read. Status 0 means success and 1 means
 * error. The tests also check which fields the JSON filters leave out, such as entityType and the
 * unrequested associations.
 */
package ecole.server.webjson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ecole.server.config.AppConfig;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.embedded.EmbeddedServletContainerFactory;
import org.springframework.boot.context.embedded.EmbeddedWebApplicationContext;
import org.springframework.boot.context.embedded.tomcat.TomcatEmbeddedServletContainerFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.web.client.RestTemplate;

/**
 * Starts the server as Boot does (AppConfig), on a free port instead of 8080, over dbnotes2 loaded
 * from the shipped script.
 */
class EcoleControllerTest {

	/**
	 * Added as a second source so its container factory sets the port and context path.
	 */
	@Configuration
	static class FreePort {
		@Bean
		public EmbeddedServletContainerFactory embeddedServletContainerFactory() {
			// An empty context path serves from the root, and port 0 lets Tomcat take a free port.
			return new TomcatEmbeddedServletContainerFactory("", 0);
		}
	}

	private static ConfigurableApplicationContext context;
	private static String base;

	@BeforeAll
	static void start() {
		context = SpringApplication.run(new Object[] {AppConfig.class, FreePort.class}, new String[0]);
		// The script runs after startup against the context's own DataSource bean. UTF-8 keeps
		// accented names such as Français intact.
		ResourceDatabasePopulator populator = new ResourceDatabasePopulator(new ClassPathResource("dbnotes2.sql"));
		populator.setSqlScriptEncoding("UTF-8");
		populator.execute(context.getBean(DataSource.class));
		// The real port is only known once Tomcat has started, so it is read back from the running
		// container.
		base = "http://localhost:" + ((EmbeddedWebApplicationContext) context).getEmbeddedServletContainer().getPort();
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	private static JsonNode get(String path, int status) throws Exception {
		// The body is read as a String and parsed with Jackson, so assertions work on the
		// envelope's fields.
		JsonNode response = new ObjectMapper().readTree(new RestTemplate().getForObject(base + path, String.class));
		assertEquals(status, response.get("status").asInt(), response.toString());
		return response;
	}

	@Test
	void connectAndLists() throws Exception {
		assertTrue(get("/connect", 0).get("data").isNull());
		JsonNode classes = get("/getAllShortClasses", 0).get("data");
		assertEquals("6A", classes.get(0).get("nom").asText());
		// entityType is not stored and must not appear in the JSON either.
		assertFalse(classes.get(0).has("entityType"));
		assertEquals("Français", get("/getAllShortMatieres", 0).get("data").get(1).get("nom").asText());
	}

	@Test
	void elevesOfClasseAndById() throws Exception {
		JsonNode eleves = get("/getShortElevesForClasse/1", 0).get("data");
		assertEquals(2, eleves.size());
		// The lazy classe association is left out of the short pupil form.
		assertFalse(eleves.get(0).has("classe"));
		JsonNode eleve = get("/getShortEleveById/3", 0).get("data");
		assertEquals("Petit", eleve.get("nom").asText());
		assertFalse(eleve.has("classe"));
		assertEquals("5B", get("/getShortClasseById/2", 0).get("data").get("nom").asText());
		// An unknown pupil id is not an error here: status 0 with null data.
		assertTrue(get("/getShortEleveById/99", 0).get("data").isNull());
	}

	@Test
	void notesWithMatiereOrEleve() throws Exception {
		JsonNode notes = get("/getLongNotesWithMatiereForEleve/1", 0).get("data");
		assertEquals(2, notes.size());
		assertEquals("Mathématiques", notes.get(0).get("matiere").get("nom").asText());
		// Notes with matiere omit eleve, and notes with eleve omit matiere.
		assertFalse(notes.get(0).has("eleve"));

		notes = get("/getLongNotesWithEleveForClasseAndMatiere/1/1", 0).get("data");
		assertEquals(2, notes.size());
		assertEquals("Durand", notes.get(1).get("eleve").get("nom").asText());
		assertFalse(notes.get(1).has("matiere"));
	}

	@Test
	void statsForEleveAndUnknownEleve() throws Exception {
		JsonNode notes = get("/getStatsForEleve/2", 0).get("data").get("notes");
		assertEquals(16.0, notes.get(1).get("valeur").asDouble());
		assertEquals("Français", notes.get(1).get("matiere").get("nom").asText());

		// Unlike getShortEleveById, an unknown pupil in getStatsForEleve answers status 1. The
		// message then carries the code, the trace and the text naming pupil 99.
		JsonNode error = get("/getStatsForEleve/99", 1);
		assertTrue(error.get("data").isNull());
		String message = error.get("message").asText();
		assertTrue(message.contains("[code=200, trace=[Metier,getStatsForEleve,"), message);
		assertTrue(message.contains("L'élève n° [99] n'existe pas"), message);
	}
}
