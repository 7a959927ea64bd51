package com.selsaren.renttrackeriknsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.authenticated;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.unauthenticated;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrlPattern;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.selsaren.renttrackeriknsa.Services.BienServices;
import com.selsaren.renttrackeriknsa.Services.UserBienRolesServices;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.test.web.servlet.setup.SecurityMockMvcConfigurers;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/** Runs the jobs against the started application and its MariaDB database (see application.properties). */
class RentTrackerJobsTest {

    static ConfigurableApplicationContext ctx;
    static MockMvc mvc;

    @BeforeAll
    static void start() {
        // Port 0 lets the system choose any free port; MockMvc calls the context directly and does
        // not use it.
        ctx = SpringApplication.run(SelsaRenIknsaApplication.class, "--server.port=0");
        // Applying springSecurity puts the security filters in front of the controllers, which
        // csrf(), formLogin() and the authenticated matchers rely on.
        mvc = MockMvcBuilders.webAppContextSetup((WebApplicationContext) ctx)
                .apply(SecurityMockMvcConfigurers.springSecurity()).build();
    }

    @AfterAll
    static void stop() {
        ctx.close();
    }

    static String body(RequestBuilder request) throws Exception {
        // Fails the test on any status but 200, so redirects have to be performed without this
        // helper.
        return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    static Long newBien(String uniqid, String prix) throws Exception {
        body(post("/add").with(csrf()).param("uniqid", uniqid).param("prix", prix));
        // The new property's id is not read from the response but looked up through the service by
        // its unique identifier.
        return ctx.getBean(BienServices.class).findOneByUniqid(uniqid).getId();
    }

    @Test
    void homePageLinksTheJobs() throws Exception {
        String html = body(get("/"));
        assertTrue(html.contains("href=\"/bien\"") && html.contains("href=\"/saisir\""), html);
    }

    @Test
    void addedPropertyShowsInList() throws Exception {
        assertTrue(body(get("/add")).contains("name=\"uniqid\""));
        String uniqid = "T-" + System.nanoTime();
        String done = body(post("/add").with(csrf()).param("uniqid", uniqid).param("prix", "730"));
        assertTrue(done.contains(uniqid), done);
        // Each property shows as a table row: its identifier cell followed directly by its price
        // cell.
        assertTrue(body(get("/bien")).contains("<td>" + uniqid + "</td><td>730</td>"));
    }

    @Test
    void propertyWithEmptyRequiredFieldsIsRefused() throws Exception {
        // Counting before and after shows that the refused form stored nothing.
        int before = ctx.getBean(BienServices.class).findAll().size();
        String html = body(post("/add").with(csrf()).param("uniqid", "").param("prix", ""));
        assertTrue(html.contains("Identifiant du bien obligatoire"), html);
        assertTrue(html.contains("Prix obligatoire"), html);
        assertEquals(before, ctx.getBean(BienServices.class).findAll().size());
    }

    @Test
    void recordedPaymentShowsInList() throws Exception {
        String uniqid = "P-" + System.nanoTime();
        Long id = newBien(uniqid, "640");
        assertTrue(body(get("/saisir")).contains("admin@renttracker.local"));
        // A valid payment redirects to the payment list. A non-numeric amount instead re-renders
        // the form with status 200 and the user choices still in it.
        mvc.perform(post("/saisir").with(csrf()).param("user", "1").param("bien", id.toString()).param("montant", "640"))
                .andExpect(redirectedUrl("/paiement"));
        String form = body(post("/saisir").with(csrf()).param("user", "1").param("bien", id.toString()).param("montant", "x"));
        assertTrue(form.contains("admin@renttracker.local"), form);
        String list = body(get("/paiement"));
        // The expected markup includes the template's newline and eight spaces between the two
        // cells.
        assertTrue(list.contains("<td>" + uniqid + "</td>\n        <td>640</td>"), list);
    }

    @Test
    void priceLookupAnswersThePrice() throws Exception {
        Long id = newBien("L-" + System.nanoTime(), "910");
        // The body is sent as raw form-encoded content rather than parameters, so the CSRF token
        // goes in a header; the answer is the bare price text.
        String price = body(post("/recupere-prix-bien").with(csrf().asHeader())
                .contentType(MediaType.APPLICATION_FORM_URLENCODED).content("id=" + id));
        assertEquals("910", price);
    }

    @Test
    void linkIsAddedOnceForAPropertyAndRole() throws Exception {
        String uniqid = "K-" + System.nanoTime();
        Long id = newBien(uniqid, "500");
        assertTrue(body(get("/add-lien")).contains(uniqid));
        String first = body(post("/add-lien").with(csrf()).param("user", "1").param("bien", id.toString()).param("roles", "1"));
        // The first link for a property and role is accepted and listed; an identical second link
        // is refused with a message.
        assertTrue(!first.contains("deja") && body(get("/list-link")).contains(uniqid), first);
        String again = body(post("/add-lien").with(csrf()).param("user", "1").param("bien", id.toString()).param("roles", "1"));
        assertTrue(again.contains("Ce bien a deja un utilisateur pour ce role"), again);
        // With every field empty, the form re-renders with its validation message and still offers
        // the existing properties.
        String empty = body(post("/add-lien").with(csrf()).param("user", "").param("bien", "").param("roles", ""));
        assertTrue(empty.contains("Choisissez un bien"), empty);
        assertTrue(empty.contains(uniqid), empty);
        String other = "K-" + System.nanoTime();
        Long id2 = newBien(other, "500");
        // Once the second property is linked, the page shows both properties; posting that link
        // again still answers the page with the first one in it.
        String second = body(post("/add-lien").with(csrf()).param("user", "1").param("bien", id2.toString()).param("roles", "1"));
        assertTrue(second.contains(uniqid) && second.contains(other), second);
        String taken = body(post("/add-lien").with(csrf()).param("user", "1").param("bien", id2.toString()).param("roles", "1"));
        assertTrue(taken.contains(uniqid), taken);
        // Links made with role 1 are found under the role named Proprietaire.
        assertTrue(ctx.getBean(UserBienRolesServices.class).findByRoleName("Proprietaire").stream()
                .anyMatch(l -> l.getBien().getId().equals(id2)));
    }

    @Test
    void profileNeedsSignInOverTheUsersTable() throws Exception {
        // Without a session, the profile page redirects to a URL ending in login.
        mvc.perform(get("/profile")).andExpect(redirectedUrlPattern("**/login"));
        mvc.perform(formLogin().user("admin@renttracker.local").password("wrong")).andExpect(unauthenticated());
        // The session from a successful form login is reused, so the next request runs as that
        // user.
        MockHttpSession session = (MockHttpSession) mvc.perform(formLogin().user("admin@renttracker.local").password("admin"))
                .andExpect(authenticated()).andReturn().getRequest().getSession();
        assertTrue(body(get("/profile").session(session)).contains("admin@renttracker.local"));
    }
}
