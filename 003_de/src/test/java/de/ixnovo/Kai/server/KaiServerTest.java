/*
 * Starts one server before all tests and drives it over HTTP: each test logs in for a bearer
 * token, then sends JSON, multipart form or compressed query parameters to the REST endpoints and
 * checks status codes and answers. Some tests reach past the API with JDBC, to seed rows the API
 * has no call for or to read what a batch job left, and others take service beans straight from
 * the running context. All tests share that server, its database and the DumpDir parameter, and
 * rows outlive a test, so most tests work under a mandant number of their own. start() must have
 * run first, since ctx and api are set only there.
 */
package de.ixnovo.Kai.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.DocumentTemplate;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.comparator.DocumentTemplateComparator;
import de.ixnovo.Kai.shared.enumeration.DocumentType;
import de.ixnovo.Kai.shared.exception.LizenzException;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.Duration;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The server started as its main does (profile server) on a new MariaDB database (kaisrvtest,
 * user kai/kai; -Dkai.test.server.db changes it), called over its REST API.
 */
class KaiServerTest {
    static final String DB = System.getProperty("kai.test.server.db", "localhost:3306/kaisrvtest");
    static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Set once in start() and closed in stop(); tests also pull service beans from it.
     */
    static ConfigurableApplicationContext ctx;
    /**
     * Base URL ending in /kai/api, to which every request path is appended.
     */
    static String api;
    static final HttpClient HTTP = HttpClient.newHttpClient();

    @BeforeAll
    static void start() throws Exception {
        ctx = KaiRemoteTest.startServer(DB);
        // local.server.port holds the port the embedded web server actually bound, so the URL is
        // right even when the port was chosen at start.
        api = "http://localhost:" + ctx.getEnvironment().getProperty("local.server.port") + "/kai/api";
    }

    @AfterAll
    static void stop() {
        if (ctx != null) ctx.close();
    }

    /** The password as the web client sends it: hex key, hex iv, hex AES/CBC text. */
    static String webPassword(String plain) throws Exception {
        // Key bytes count up from 0 and IV bytes count down from 16, so the same plain text always
        // gives the same string.
        byte[] key = new byte[16], iv = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) i;
            iv[i] = (byte) (16 - i);
        }
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        HexFormat h = HexFormat.of();
        // Key and IV go first, so the server can read them back off the front; for "kai" the 3
        // bytes pad to one 16-byte block, giving 32 + 32 + 32 = 96 hex characters.
        return h.formatHex(key) + h.formatHex(iv) + h.formatHex(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    static HttpResponse<String> login(String password) throws Exception {
        // Logs in as user KAI with an empty mandant and acceptExpiredPassword set, so an expired
        // password does not block the tests; Map.of leaves the JSON key order open.
        String body = JSON.writeValueAsString(Map.of("mandant", "", "userid", "KAI", "password", webPassword(password), "acceptExpiredPassword", true));
        return HTTP.send(HttpRequest.newBuilder(URI.create(api + "/auth/login")).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    static String token() throws Exception {
        // Logs in anew on each call and returns only the access token, not the refresh token.
        return JSON.readTree(login("kai").body()).get("token").asText();
    }

    static HttpResponse<String> call(String method, String path, String token, String json) throws Exception {
        // A null json sends no body, yet the JSON Content-Type header is still set, as for a GET.
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(api + path)).header("Content-Type", "application/json")
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
        // Leaving the header out lets a test check the answer to a request without login.
        if (token != null) b.header("Authorization", "Bearer " + token);
        return HTTP.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    static JsonNode ok(HttpResponse<String> r) throws Exception {
        // The body is the failure message, so a wrong status shows the server's error text.
        assertEquals(200, r.statusCode(), r.body());
        return JSON.readTree(r.body());
    }

    @Test
    void loginRefreshAndRefusals() throws Exception {
        JsonNode tokens = ok(login("kai"));
        assertTrue(tokens.has("refreshToken"));
        // The refresh is sent with the access token as bearer, not with refreshToken.
        JsonNode refreshed = ok(call("POST", "/auth/refresh", tokens.get("token").asText(), null));
        assertTrue(refreshed.get("token").asText().length() > 20);

        HttpResponse<String> wrong = login("falsch");
        assertEquals(401, wrong.statusCode());
        assertTrue(wrong.body().contains("Passwort ungültig"), wrong.body());
        // Both a missing header and a malformed token must be refused with 401.
        assertEquals(401, call("GET", "/mandanten/getAllMandanten?mode=0", null, null).statusCode());
        assertEquals(401, call("GET", "/mandanten/getAllMandanten?mode=0", "kein.gueltiger.token", null).statusCode());
    }

    @Test
    void roomsInventoryAndStockTake() throws Exception {
        String t = token();
        ok(call("POST", "/mandanten/saveMandant", t, "{\"mandant\":\"002\",\"bezeichnung\":\"Testkreis\"}"));
        // The returned id is the bid that the room and stock-take lists below ask by.
        long bid = ok(call("POST", "/mandanten/saveBuchungskreis", t,
                "{\"mandant\":\"002\",\"buckr\":\"0001\",\"bezeichnung\":\"Schulamt\",\"invnumformatclass\":\"de.ixnovo.Kai.formatter.GenericPattern10\"}")).get("id").asLong();
        ok(call("POST", "/standorte/saveStandort1", t, "{\"mandant\":\"002\",\"buckr\":\"0001\",\"standort1\":\"SCHULE\",\"bezeichnung\":\"Schule\"}"));
        ok(call("POST", "/standorte/saveStandort2", t, "{\"mandant\":\"002\",\"buckr\":\"0001\",\"standort1\":\"SCHULE\",\"standort2\":\"OG1\",\"bezeichnung\":\"1. OG\"}"));
        ok(call("POST", "/standorte/saveStandort3", t,
                "{\"mandant\":\"002\",\"buckr\":\"0001\",\"standort1\":\"SCHULE\",\"standort2\":\"OG1\",\"standort3\":\"R101\",\"bezeichnung\":\"Klasse 5a\"}"));
        JsonNode rooms = ok(call("GET", "/standorte/getAllStandorte3?bid=" + bid, t, null));
        assertEquals("R101", rooms.get(0).get("standort3").asText());

        // a unit that does not exist is refused by the item rules
        HttpResponse<String> noUnit = saveInventar(t, "0000000007", "KG");
        // A refused item comes back as status 500 with the rule's message in the body.
        assertEquals(500, noUnit.statusCode());
        assertTrue(noUnit.body().contains("Mengeneinheit KG nicht vorhanden"), noUnit.body());
        // The unit is stored under buckr 0000 while the item is in 0001, and the next save passes,
        // so items of 0001 find units kept under 0000.
        ok(call("POST", "/mengeneinheiten/saveMengenEinheit", t, "{\"mandant\":\"002\",\"buckr\":\"0000\",\"einheit\":\"ST\",\"bezeichnung\":\"Stück\"}"));
        assertEquals("Tafel", ok(saveInventar(t, "0000000007", "ST")).get("bez").asText());
        JsonNode list = ok(call("GET", "/inventare/getInventare?mandant=002&buckr=0001&order=nummer", t, null));
        assertEquals(1, list.size());
        assertEquals("R101", list.get(0).get("standort3").asText());

        JsonNode abi = ok(call("POST", "/inventur/saveInventur", t,
                "{\"mandant\":\"002\",\"buckr\":\"0001\",\"abinummer\":\"2026-\",\"bezeichnung\":\"Inventur\",\"inventurleiter\":\"KAI\",\"zyklus\":\"2026\"}"));
        // The prefix "2026-" sent as abinummer comes back with a five-digit counter appended,
        // 2026-00001 for the first stock-take.
        assertEquals("2026-00001", abi.get("abinummer").asText());
        assertEquals(1, ok(call("GET", "/inventur/getInventuren?bid=" + bid + "&order=abinummer&limit=10", t, null)).size());
        // a walk through room R101 puts the stock-take into the overview of all stock-takes
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://" + DB, "kai", "kai"); Statement st = c.createStatement()) {
            // haushalt carries the buckr 0001, and the room row's gebaeude, etage and raum hold
            // the values saved as standort1, standort2 and standort3.
            st.execute("insert into gangliste (mandant, haushalt, abinummer, gangnr, status) values ('002', '0001', '2026-00001', '001', 0)");
            st.execute("insert into raumliste (mandant, haushalt, abinummer, gangnr, gebaeude, etage, raum, status) values ('002', '0001', '2026-00001', '001', 'SCHULE', 'OG1', 'R101', 0)");
        }
        JsonNode overview = ok(call("GET", "/inventur/getInventurenUebersicht?bid=" + bid, t, null));
        // Checks the raw JSON text, so the match needs standort3 and abinummer to appear side by
        // side in that order.
        assertTrue(overview.toString().contains("\"standort3\":\"R101\",\"abinummer\":\"2026-00001\""), overview.toString());
    }

    /** A maintenance package of one mandant, exported and imported into another mandant. */
    @Test
    void maintenancePackageImportsAgain(@TempDir Path dump) throws Exception {
        // Points the singleton's DumpDir at the temp folder before the export, so the archive is
        // written under dump/005; the setting stays in place for later tests.
        B2Parameter.getInstance().setProperty("DumpDir", dump.toString());
        String t = token();
        ok(call("POST", "/mandanten/saveMandant", t, "{\"mandant\":\"005\",\"bezeichnung\":\"Quelle\"}"));
        long mid = ok(call("POST", "/mandanten/saveMandant", t, "{\"mandant\":\"006\",\"bezeichnung\":\"Ziel\"}")).get("id").asLong();
        ok(call("POST", "/mengeneinheiten/saveMengenEinheit", t, "{\"mandant\":\"005\",\"buckr\":\"0000\",\"einheit\":\"LT\",\"bezeichnung\":\"Liter\"}"));
        // The next step lists the folder at once, so this call must have written the archive by
        // the time it answers.
        ok(call("GET", "/batch/startWartungspaketExportJob?wartungspaket=" + compressed("{\"mandant\":\"005\",\"flagStammdaten\":true}"), t, null));
        Path zip;
        try (Stream<Path> files = Files.list(dump.resolve("005"))) {
            // Takes whichever file the listing yields first; orElseThrow fails the test if the
            // export wrote nothing.
            zip = files.findFirst().orElseThrow();
        }
        // Copies the archive under its own name into the target mandant's folder, where the
        // package list for mandant 006 looks.
        Files.copy(zip, Files.createDirectories(dump.resolve("006")).resolve(zip.getFileName()));
        JsonNode wp = ok(call("GET", "/wartungspakete/getAllWartungspakete?mid=" + mid, t, null)).get(0);
        // The first listed package is sent back whole, compressed, as the import job's parameter.
        ok(call("GET", "/batch/startWartungspaketImportJob?wartungspaket=" + compressed(wp.toString()), t, null));
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://" + DB, "kai", "kai"); Statement st = c.createStatement()) {
            // The unit created under 005 must now exist under 006 with its description.
            java.sql.ResultSet rs = st.executeQuery("select bezeichnung from mengeneinheit where mandant='006' and einheit='LT'");
            assertTrue(rs.next());
            assertEquals("Liter", rs.getString(1));
        }
    }

    static String compressed(String json) {
        // Compressed text is URL-encoded so any character it holds that a query string cannot
        // carry is escaped.
        return URLEncoder.encode(B2Utils.compress(json), StandardCharsets.UTF_8);
    }

    static HttpResponse<String> saveInventar(String token, String nummer, String einheit) throws Exception {
        String inv = JSON.writeValueAsString(Map.of("mandant", "002", "buckr", "0001", "nummer", nummer, "bez", "Tafel",
                "standort1", "SCHULE", "standort2", "OG1", "standort3", "R101", "menge", 1, "einheit", einheit));
        // A random UUID boundary keeps the delimiter from turning up inside the part's content.
        String boundary = UUID.randomUUID().toString();
        // One form part named "inventar" holding the compressed item JSON; multipart needs the
        // CRLF line ends and the closing boundary with trailing dashes.
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"inventar\"\r\n\r\n" + B2Utils.compress(inv) + "\r\n--" + boundary + "--\r\n";
        return HTTP.send(HttpRequest.newBuilder(URI.create(api + "/inventare/saveInventar")).header("Authorization", "Bearer " + token)
                .header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void lockingAMandantIsStreamed() throws Exception {
        String t = token();
        long mid = ok(call("POST", "/mandanten/saveMandant", t, "{\"mandant\":\"003\",\"bezeichnung\":\"Gesperrt\"}")).get("id").asLong();
        // The event stream is opened before the lock is set so the LOCKED event cannot be sent
        // before anyone listens; it carries no Authorization header.
        CompletableFuture<HttpResponse<java.util.stream.Stream<String>>> sse = HTTP.sendAsync(
                HttpRequest.newBuilder(URI.create(api + "/serverinfo/sse?guid=t1")).build(), HttpResponse.BodyHandlers.ofLines());
        // get() waits only for the response headers; the lines then arrive one at a time as the
        // server sends them.
        java.util.Iterator<String> lines = sse.get().body().iterator();
        assertEquals("event:CONNECT", lines.next());
        String boundary = "b" + System.nanoTime();
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"mid\"\r\n\r\n" + mid + "\r\n--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"sperrtext\"\r\n\r\nAbschluss\r\n--" + boundary + "--\r\n";
        // The form carries the mandant id and the lock text; the 30-second timeout keeps a hung
        // request from stalling the test.
        ok(HTTP.send(HttpRequest.newBuilder(URI.create(api + "/mandanten/setSperre")).header("Authorization", "Bearer " + t)
                .header("Content-Type", "multipart/form-data; boundary=" + boundary).timeout(Duration.ofSeconds(30))
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()));
        String event = null;
        // Reads lines until a data line mentions LOCKED; hasNext blocks until the server sends the
        // next line.
        while (lines.hasNext() && event == null) {
            String l = lines.next();
            if (l.startsWith("data:") && l.contains("LOCKED")) event = l;
        }
        // The event must name mandant 003 and carry the lock text "Abschluss".
        assertTrue(event.contains("\"mandant\":\"003\"") && event.contains("Abschluss"), event);
    }

    @Test
    void aNewDatabaseHasNoLicence() throws Exception {
        String t = token();
        HttpResponse<String> r = call("GET", "/lizenz/getLizenz", t, null);
        assertEquals(200, r.statusCode());
        // The licence answer is compressed, so it is decompressed before parsing; a new database
        // lists no licensed mandants.
        JsonNode lizenz = JSON.readTree(B2Utils.decompress(r.body()));
        assertEquals(0, lizenz.get("mandantList").size());
        ServiceProvider sp = ctx.getBean(ServiceProvider.class);
        Mandant m = new Mandant();
        m.setMandant("002");
        assertFalse(sp.getLizenzService().isMandantLizensiert(m));
        // Counting items for an unlicensed mandant throws instead of returning a count.
        LizenzException e = assertThrows(LizenzException.class, () -> sp.getLizenzService().checkInventarAnzahl(m));
        assertTrue(e.getMessage().contains("nicht lizenziert"), e.getMessage());
    }

    @Test
    void theDailyPurgeDeletesOnlyOldFinishedJobs() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://" + DB, "kai", "kai"); Statement st = c.createStatement()) {
            // Three jobs: alt ended 30 days ago, neu ended an hour ago, laeuft started 30 days ago
            // and has no end time.
            st.execute("insert into batchjob (userid, mandant, buckr, jobname, starttime, endtime) values "
                    + "(1, '002', '0001', 'alt', now() - interval 30 day, now() - interval 30 day), "
                    + "(1, '002', '0001', 'neu', now() - interval 1 hour, now() - interval 1 hour), "
                    + "(1, '002', '0001', 'laeuft', now() - interval 30 day, null)");
            // Calls the purge directly instead of waiting for its schedule.
            ctx.getBean(de.ixnovo.Kai.server.batch.BatchScheduler.class).purgeBatchJobs();
            java.sql.ResultSet rs = st.executeQuery("select jobname from batchjob where mandant='002' order by jobname");
            java.util.List<String> left = new java.util.ArrayList<>();
            while (rs.next()) left.add(rs.getString(1));
            // Only alt goes, being both old and finished; the rest come back sorted by name as
            // laeuft, neu.
            assertEquals(java.util.List.of("laeuft", "neu"), left);
        }
    }

    /** A package whose archive is corrupt (an entry's CRC no longer matches) fails and leaves the target mandant's data. */
    @Test
    void aCorruptMaintenancePackageLeavesTheTarget(@TempDir Path dump) throws Exception {
        B2Parameter.getInstance().setProperty("DumpDir", dump.toString());
        String t = token();
        ok(call("POST", "/mandanten/saveMandant", t, "{\"mandant\":\"011\",\"bezeichnung\":\"Quelle\"}"));
        long mid = ok(call("POST", "/mandanten/saveMandant", t, "{\"mandant\":\"012\",\"bezeichnung\":\"Ziel\"}")).get("id").asLong();
        // The target gets its own unit before the import, so the check below can see it survive.
        ok(call("POST", "/mengeneinheiten/saveMengenEinheit", t, "{\"mandant\":\"012\",\"buckr\":\"0000\",\"einheit\":\"KG\",\"bezeichnung\":\"Kilogramm\"}"));
        ok(call("GET", "/batch/startWartungspaketExportJob?wartungspaket=" + compressed("{\"mandant\":\"011\",\"flagStammdaten\":true}"), t, null));
        Path zip;
        try (Stream<Path> files = Files.list(dump.resolve("011"))) {
            zip = files.findFirst().orElseThrow();
        }
        byte[] b = Files.readAllBytes(zip);
        // the CRC of the last entry's data descriptor, 12 bytes before the central directory (its offset is in the end record)
        b[java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(b.length - 6) - 12] ^= 1;
        // The altered bytes go to the target's folder under the original file name, while the
        // source archive stays intact.
        Files.write(Files.createDirectories(dump.resolve("012")).resolve(zip.getFileName()), b);
        JsonNode wp = ok(call("GET", "/wartungspakete/getAllWartungspakete?mid=" + mid, t, null)).get(0);
        ok(call("GET", "/batch/startWartungspaketImportJob?wartungspaket=" + compressed(wp.toString()), t, null));
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://" + DB, "kai", "kai"); Statement st = c.createStatement()) {
            java.sql.ResultSet rs = st.executeQuery("select exitcode from batchjob where mandant='012' and jobname='WartungspaketImport'");
            assertTrue(rs.next());
            // The import job's row records FAILED as its exit code, and the KG unit saved before
            // it is still there.
            assertEquals("FAILED", rs.getString(1));
            assertTrue(st.executeQuery("select id from mengeneinheit where mandant='012' and einheit='KG'").next());
        }
    }

    /** The stock-take, item and template lists without an order parameter answer unsorted. */
    @Test
    void listsWithoutOrder() throws Exception {
        String t = token();
        ok(call("POST", "/mandanten/saveMandant", t, "{\"mandant\":\"013\",\"bezeichnung\":\"Ohne Ordnung\"}"));
        long bid = ok(call("POST", "/mandanten/saveBuchungskreis", t,
                "{\"mandant\":\"013\",\"buckr\":\"0001\",\"bezeichnung\":\"Schulamt\",\"invnumformatclass\":\"de.ixnovo.Kai.formatter.GenericPattern10\"}")).get("id").asLong();
        // Without an order parameter each list must still answer 200 with a JSON array.
        assertTrue(ok(call("GET", "/inventur/getInventuren?bid=" + bid, t, null)).isArray());
        assertTrue(ok(call("GET", "/inventare/getInventare?mandant=013&buckr=0001", t, null)).isArray());
        assertTrue(ok(call("GET", "/muster/getMuster?mandant=013&buckr=0001", t, null)).isArray());
    }

    /** Templates of different types sort by their type, in either order of comparison. */
    @Test
    void templatesOfDifferentTypesSortByType() {
        DocumentTemplate standard = new DocumentTemplate(), privat = new DocumentTemplate();
        standard.setDoctype(DocumentType.STANDARD);
        privat.setDoctype(DocumentType.PRIVATE);
        // STANDARD sorts before PRIVATE, and swapping the arguments flips the sign, so the
        // comparison is consistent both ways.
        assertTrue(DocumentTemplateComparator.getInstance().compare(standard, privat) < 0);
        assertTrue(DocumentTemplateComparator.getInstance().compare(privat, standard) > 0);
    }

    /** Web start reads its images under jnlp/res; the server's other files are not served there. */
    @Test
    void webStartResources() throws Exception {
        String t = token();
        // The image is served without a token.
        assertEquals(200, call("GET", "/jnlp/res/png/kai2.png", null, null).statusCode());
        // Even with a valid token the properties file is not served under this path, so its text
        // "Kai_db" must not show in the body.
        assertFalse(call("GET", "/jnlp/res/application-server.properties", t, null).body().contains("Kai_db"));
    }

    /** A table value asked for with all six keys of its entry is that entry's value. */
    @Test
    void tableValueBySixKeys() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://" + DB, "kai", "kai"); Statement st = c.createStatement()) {
            // The two rows differ only in key6, so getting 4712 for 2026 shows the sixth key is
            // matched and not just the first five.
            st.execute("insert into tabellen (mandant, haushalt, key1, key2, key3, key4, key5, key6, daten) values "
                    + "('016', '0000', 'ED', 'SCHULE', 'OG1', 'R101', 'KOSTSTELLE', '2025', '4711'), "
                    + "('016', '0000', 'ED', 'SCHULE', 'OG1', 'R101', 'KOSTSTELLE', '2026', '4712')");
        }
        Buchungskreis b = new Buchungskreis();
        b.setMandant("016");
        b.setBuckr("0000");
        ServiceProvider sp = ctx.getBean(ServiceProvider.class);
        // Logs in through the service with the same arguments as the REST login, the password run
        // through B2Utils.encryptAES instead of webPassword.
        de.ixnovo.Kai.pojo.User user = sp.getUserService().login("", "KAI", B2Utils.encryptAES("kai"), true);
        assertEquals("4712", sp.getTabellenService().getTabellenValue(user, b, "ED", "SCHULE", "OG1", "R101", "KOSTSTELLE", "2026"));
    }

    /** A Buchungskreis answers its import and export tableau by their own names. */
    @Test
    void importAndExportTableau() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://" + DB, "kai", "kai"); Statement st = c.createStatement()) {
            // Three tableau rows under one mandant, told apart by tabname and applmode; the
            // Buchungskreis below points at each by name.
            st.execute("insert into anltab (mandant, haushalt, tabname, applid, applmode, bezeichnung) values ('015', '0000', 'DLG', 'ANL', 'Dialog', 'Dialog'), "
                    + "('015', '0000', 'IMP', 'ANL', 'Import', 'Import'), ('015', '0000', 'EXP', 'ANL', 'Export', 'Export')");
        }
        Buchungskreis b = new Buchungskreis();
        b.setMandant("015");
        b.setBuckr("0000");
        b.setDialogtab("DLG");
        b.setImporttab("IMP");
        b.setExporttab("EXP");
        ServiceProvider sp = ctx.getBean(ServiceProvider.class);
        de.ixnovo.Kai.pojo.User user = sp.getUserService().login("", "KAI", B2Utils.encryptAES("kai"), true);
        // Import and export each return the row named by their own field, not the dialog tableau.
        assertEquals("IMP", sp.getAnlagenTableauService().getImportTableau(user, b).getTabname());
        assertEquals("EXP", sp.getAnlagenTableauService().getExportTableau(user, b).getTabname());
    }
}
