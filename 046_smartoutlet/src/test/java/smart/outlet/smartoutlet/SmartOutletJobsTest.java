/*
 * Drives the portal's web endpoints through MockMvc and checks the resulting views, model
 * attributes and user and banklist rows. The static initializer builds one outlet payload and
 * starts the stub when the class loads, before the Spring context reads the properties that point
 * both outlet base URLs at the stub's port. The stub is shared by every test and stopped once at
 * the end. Most tests first call login(), which posts the mobile number, reads the OTP the stub
 * recorded and posts it back, and then work with the returned session.
 */
package smart.outlet.smartoutlet;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

import smart.outlet.smartoutlet.models.HomeServiceModel;
import smart.outlet.smartoutlet.transactionhistorydetails.Reports;
import smart.outlet.stub.OutletApiStub;

/**
 * The portal's jobs against MariaDB (database smartoutlet_test, emptied before each test) and the
 * outlet API stand-in on a free port.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:mariadb://localhost:3306/smartoutlet_test")
@AutoConfigureMockMvc
class SmartOutletJobsTest {

    /**
     * The stub's outlet mobile_number and the login username; tests look up the user row by it.
     */
    static final String MOBILE = "9876543210";
    static final OutletApiStub STUB;

    static {
        // id 12 comes back as outlet_id in the insurance redirect, and user_id 501 with first and
        // last name must appear in the stored user row as "501" and "Asha Verma".
        JSONObject outlet = new JSONObject().put("id", 12).put("user_id", 501).put("first_name", "Asha")
                .put("last_name", "Verma").put("mobile_number", MOBILE).put("is_kyc", 1).put("is_icici", 0);
        JSONArray reports = new JSONArray();
        // Twelve reports, so the history test sees a first page of ten and two pages; i % 9 + 1
        // keeps the day a single digit, e.g. i = 9 gives day 1 and i = 12 gives day 4, and txnid i
        // makes the first report's txnid "1".
        for (int i = 1; i <= 12; i++) {
            reports.put(new JSONObject().put("id", i).put("date", "2026-12-0" + (i % 9 + 1)).put("provider", "AEPS")
                    .put("number", "XXXX1234").put("txnid", i).put("amount", i + "00.00").put("commisson", "1.00")
                    .put("total_balance", "1520.50").put("status", "Success"));
        }
        // Only payout is switched on and dmt is off, which the home tile test relies on;
        // user_balance and aeps_balance are the values it checks, and the second bank is the one
        // chosen by bank_id 2 in the AEPS test.
        JSONObject data = new JSONObject()
                .put("insurance_url", "http://insurance.test/portal")
                .put("banks", new JSONArray()
                        .put(new JSONObject().put("id", 1).put("bank_name", "State Bank of India").put("iin", 607094))
                        .put(new JSONObject().put("id", 2).put("bank_name", "Punjab National Bank")))
                .put("outlets", new JSONArray().put(new JSONObject().put("outlet", outlet)
                        .put("user_balance", "1520.50").put("aeps_balance", "310.00")
                        .put("services", new JSONObject().put("payout", 1).put("dmt", 0))
                        .put("reports", reports)));
        try {
            // Port 0 lets the stub take any free port, which is read back through STUB.port(); the
            // stub is given the CIPHER_KEY held by the portal's UrlConstants.
            STUB = OutletApiStub.start(0, data, UrlConstants.getInstance().CIPHER_KEY);
        } catch (IOException e) {
            // A static initializer cannot throw a checked exception, so a failed start is rethrown
            // unchecked and the class fails to load.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Both suppliers read STUB.port(), so the stub must already be running, which the static block
     * ensures; base-url ends in "/" and base-url2 in "/api/".
     */
    @DynamicPropertySource
    static void outletApi(DynamicPropertyRegistry registry) {
        registry.add("outlet.base-url", () -> "http://127.0.0.1:" + STUB.port() + "/");
        registry.add("outlet.base-url2", () -> "http://127.0.0.1:" + STUB.port() + "/api/");
    }

    @AfterAll
    static void stopStub() {
        // Runs once after every test, since all of them share the one stub.
        STUB.stop();
    }

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate jdbc;

    @BeforeEach
    void emptyTables() {
        // Each test starts with no user row and no cached bank list, so the COUNT(*) checks of one
        // or zero rows hold.
        jdbc.update("DELETE FROM user");
        jdbc.update("DELETE FROM banklist");
    }

    /**
     * Returns the same session, now logged in; the OTP is split into otp0 to otp3, with
     * substring(3) taking all that is left, so it needs at least four characters.
     */
    MockHttpSession login() throws Exception {
        MockHttpSession session = new MockHttpSession();
        mvc.perform(post("/processLogin").session(session).param("username", MOBILE)
                        .param("latitude", "28.6").param("longitude", "77.2"))
                .andExpect(view().name("loginotp"))
                .andExpect(content().string(org.hamcrest.Matchers.containsString("OTP sent")));
        String otp = STUB.otpFor(MOBILE);
        mvc.perform(post("/login-verification").session(session).param("otp0", otp.substring(0, 1))
                        .param("otp1", otp.substring(1, 2)).param("otp2", otp.substring(2, 3)).param("otp3", otp.substring(3)))
                .andExpect(redirectedUrl("home"));
        return session;
    }

    @Test
    void loginFormRefusesEmptyMobileWithItsMessage() throws Exception {
        mvc.perform(get("/login")).andExpect(view().name("login"));
        mvc.perform(post("/processLogin").param("username", ""))
                .andExpect(view().name("login"))
                .andExpect(model().attributeHasFieldErrors("loginModel", "username"))
                .andExpect(content().string(org.hamcrest.Matchers.containsString("Please enter your mobile number")));
        // A number the stub does not know stays on the login view, and no OTP is recorded for it.
        mvc.perform(post("/processLogin").param("username", "9000000000")).andExpect(view().name("login"));
        assertThat(STUB.otpFor("9000000000")).isNull();
    }

    @Test
    void otpLoginStoresTheUserAndLoginFormThenGoesHome() throws Exception {
        MockHttpSession session = login();
        assertThat(session.getAttribute("username")).isEqualTo(MOBILE);
        assertThat(jdbc.queryForMap("SELECT name, login_status, user_id, latitude FROM user WHERE mobile = ?", MOBILE))
                .containsEntry("name", "Asha Verma").containsEntry("login_status", "1")
                .containsEntry("user_id", "501").containsEntry("latitude", "28.6");
        // A logged-in session that opens the login page is sent home instead.
        mvc.perform(get("/login").session(session)).andExpect(redirectedUrl("home"));

        // a second login updates the row instead of adding one
        login();
        // Still one row after two logins by the same mobile.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM user", Integer.class)).isEqualTo(1);
    }

    @Test
    void wrongOrMissingOtpDoesNotLogIn() throws Exception {
        MockHttpSession session = new MockHttpSession();
        mvc.perform(post("/processLogin").session(session).param("username", MOBILE));
        // Only otp0 is sent, which is refused before any OTP check.
        mvc.perform(post("/login-verification").session(session).param("otp0", "1"))
                .andExpect(view().name("loginotp"))
                .andExpect(content().string(org.hamcrest.Matchers.containsString("Enter the full OTP")));
        // Repeating one digit four times can never equal the real OTP: "0000" is used unless the
        // OTP is "0000", then "1111".
        String wrong = STUB.otpFor(MOBILE).equals("0000") ? "1" : "0";
        // The wrong OTP still redirects to home, yet the session gets no username and no user row
        // is stored, so the protected pages send it to login.
        mvc.perform(post("/login-verification").session(session).param("otp0", wrong).param("otp1", wrong)
                        .param("otp2", wrong).param("otp3", wrong))
                .andExpect(redirectedUrl("home"));
        assertThat(session.getAttribute("username")).isNull();
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM user", Integer.class)).isZero();
        mvc.perform(get("/home").session(session)).andExpect(redirectedUrl("login"));
        mvc.perform(get("/aeps").session(session)).andExpect(redirectedUrl("login"));
        mvc.perform(get("/insurance").session(session)).andExpect(redirectedUrl("login"));
    }

    @Test
    void homeShowsBalanceAndServiceTiles() throws Exception {
        MockHttpSession session = login();
        mvc.perform(get("/home").session(session))
                .andExpect(view().name("home"))
                .andExpect(content().string(org.hamcrest.Matchers.containsString("1520.50")));
        assertThat(jdbc.queryForObject("SELECT aeps_balance FROM user WHERE mobile = ?", String.class, MOBILE))
                .isEqualTo("310.00");
        // A second request, this time to read the tile list from the model; with payout on and dmt
        // off the list is four AEPS tiles, payout, then insurance.
        @SuppressWarnings("unchecked")
        List<HomeServiceModel> tiles = (List<HomeServiceModel>) mvc.perform(get("/home").session(session))
                .andReturn().getModelAndView().getModel().get("serviceList");
        assertThat(tiles).extracting(HomeServiceModel::getUrl)
                .containsExactly("/aeps", "/aeps", "/aeps", "/aeps", "/payout", "/insurance");
    }

    @Test
    void serviceTilesFollowTheFlags() {
        // Built with a null dependency and called directly, without Spring; dmt given as the
        // string "1" still adds the transfer tile, payout 0 drops Payout, and an empty flag string
        // yields five tiles.
        HomeController home = new HomeController(null);
        assertThat(home.mGetServiceList("{\"payout\":0,\"dmt\":\"1\"}")).extracting(HomeServiceModel::getTitle)
                .contains("Money \n Transfer").doesNotContain("Payout");
        assertThat(home.mGetServiceList("")).hasSize(5);
    }

    @Test
    void insuranceRedirectsToTheReturnedUrl() throws Exception {
        MockHttpSession session = login();
        // The returned insurance_url with the outlet id 12 appended as a query parameter.
        mvc.perform(get("/insurance").session(session)).andExpect(redirectedUrl("http://insurance.test/portal?outlet_id=12"));
    }

    @Test
    void aepsFormCachesTheBankListAndValidates() throws Exception {
        MockHttpSession session = login();
        mvc.perform(get("/aeps").session(session)).andExpect(view().name("aeps_service"))
                .andExpect(content().string(org.hamcrest.Matchers.containsString("Punjab National Bank")));
        // The second visit still shows the banks, and the table holds one row for both banks and
        // both visits.
        mvc.perform(get("/aeps").session(session))
                .andExpect(content().string(org.hamcrest.Matchers.containsString("Punjab National Bank")));
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM banklist", Integer.class)).isEqualTo(1);

        // A three-digit mobile and an empty bank_id are both refused, while amount 500 is
        // accepted.
        mvc.perform(post("/proccessAeps").session(session).param("mobile", "123").param("aadhaar", "123412341234")
                        .param("amount", "500").param("bank_id", ""))
                .andExpect(view().name("aeps_service"))
                .andExpect(model().attributeHasFieldErrors("aepsModel", "mobile", "bank_id"));
        // Valid otherwise, only the amount 50000 is refused.
        mvc.perform(post("/proccessAeps").session(session).param("mobile", "9123456789")
                        .param("aadhaar", "123412341234").param("amount", "50000").param("bank_id", "2"))
                .andExpect(view().name("aeps_service")).andExpect(model().attributeHasFieldErrors("aepsModel", "amount"));
        // A valid form goes on to the process view, naming the bank chosen by id 2.
        mvc.perform(post("/proccessAeps").session(session).param("mobile", "9123456789")
                        .param("aadhaar", "123412341234").param("amount", "500").param("bank_id", "2"))
                .andExpect(view().name("aeps_process"))
                .andExpect(content().string(org.hamcrest.Matchers.containsString("Punjab National Bank")));
    }

    @Test
    void transactionHistoryListsTheFirstPage() throws Exception {
        MockHttpSession session = login();
        @SuppressWarnings("unchecked")
        List<Reports> reports = (List<Reports>) mvc.perform(get("/transaction-history").session(session))
                .andExpect(view().name("transaction_history"))
                .andExpect(model().attribute("currentPage", 1))
                .andExpect(model().attribute("totalPage", 2))
                .andReturn().getModelAndView().getModel().get("reports");
        // Twelve reports make a first page of ten, and txnid, an integer in the JSON, is read as
        // the string "1".
        assertThat(reports).hasSize(10);
        assertThat(reports.get(0).getTxnid()).isEqualTo("1");
    }

    @Test
    void logoutEndsTheSessionAndMarksTheUser() throws Exception {
        MockHttpSession session = login();
        // Logout invalidates the session and sets login_status to "2", where login set "1".
        mvc.perform(get("/logout").session(session)).andExpect(view().name("login"));
        assertThat(session.isInvalid()).isTrue();
        assertThat(jdbc.queryForObject("SELECT login_status FROM user WHERE mobile = ?", String.class, MOBILE))
                .isEqualTo("2");
    }

    @Test
    void testPagesAnswer() throws Exception {
        // These pages answer without a login session.
        mvc.perform(get("/test")).andExpect(view().name("dialogtest"));
        mvc.perform(get("/poptest")).andExpect(view().name("popupdemo"));
        mvc.perform(get("/test-api-example")).andExpect(content().string("hello world"));
    }
}
