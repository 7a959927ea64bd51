/*
 * Starts the Spring Boot server once, on a database that is dropped and created anew, and calls it
 * through a Hessian ServiceProvider the way the client does. Many tests also send 02.03 messages
 * through B2Connection and the exported IpLen10Service. Others start main classes in separate JVMs
 * whose output goes to out.log. Most tests create their own mandant so that their rows stay apart
 * in the shared database. Several insert rows with plain JDBC to reach states the services do not
 * create. The context is closed after all tests.
 */
package de.ixnovo.Kai.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.api.Api;
import de.ixnovo.Kai.api.ApiServiceProviderImpl;
import de.ixnovo.Kai.client.ClientConfig;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.DtaFileRequest;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaMengenEinheit;
import de.ixnovo.Kai.data.DtaMengenEinheitData;
import de.ixnovo.Kai.data.DtaMengenEinheitPKey;
import de.ixnovo.Kai.pojo.BatchJob;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.MengenEinheit;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.server.services.ipLen10Service.IpLen10ServiceImpl;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The server started as its main does (profile server) on a new MariaDB database (kairemote,
 * user kai/kai; -Dkai.test.remote.db changes it), called as the Swing client calls it: Hessian
 * (also through the client API and the SAP export client); Api.main in JVMs of its own.
 */
public class KaiRemoteTest {
    /**
     * Names the target as host:port/name; startServer drops this database first, so it must point
     * at one that may be wiped.
     */
    static final String DB = System.getProperty("kai.test.remote.db", "localhost:3306/kairemote");
    static ConfigurableApplicationContext ctx;
    static ServiceProvider remote;

    @BeforeAll
    static void start() throws Exception {
        // The server listens on a random port; its actual port is read back from local.server.port
        // to build the remote provider under the context path /kai.
        ctx = startServer(DB);
        remote = ClientConfig.remoteServiceProvider("http://localhost:" + ctx.getEnvironment().getProperty("local.server.port") + "/kai");
    }

    /** The server as its main starts it (profile server) on the database db (host:port/name), made anew (user kai/kai). */
    public static ConfigurableApplicationContext startServer(String db) throws Exception {
        // The name is the part after the last slash. The JDBC URL keeps everything up to and
        // including that slash, so it connects without selecting a database, which DROP and CREATE
        // need. For example, "h/x" gives name "x" and URL suffix "h/".
        String name = db.substring(db.lastIndexOf('/') + 1);
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://" + db.substring(0, db.lastIndexOf('/') + 1), "kai", "kai"); Statement st = c.createStatement()) {
            // Starting from an empty database keeps rows from earlier runs out of the counts the
            // tests assert.
            st.execute("DROP DATABASE IF EXISTS " + name);
            st.execute("CREATE DATABASE " + name);
        }
        SpringApplication app = new SpringApplication(KaiServer.class);
        app.setAdditionalProfiles("server");
        app.setHeadless(java.awt.GraphicsEnvironment.isHeadless()); // as the display is: the Swing tests in this JVM need it
        // Port 0 lets the system choose a free port; Kai_dbName hands the database to the server.
        return app.run("--server.port=0", "--Kai_dbName=" + db);
    }

    @AfterAll
    static void stop() {
        // ctx stays null if start failed, and then there is nothing to close.
        if (ctx != null) ctx.close();
    }

    @Test
    void hessianServices() throws Exception {
        // Sign-ins here pass an empty mandant and the password encrypted with B2Utils.encryptAES.
        // The KAI user must exist once the server has built the database.
        User user = remote.getUserService().login("", "KAI", B2Utils.encryptAES("kai"), true);
        assertEquals("KAI", user.getUserid().trim());
        // A wrong password must throw; any exception type is accepted.
        assertThrows(Exception.class, () -> remote.getUserService().login("", "KAI", B2Utils.encryptAES("falsch"), true));
        // The server reports 02.03, the same version the B2Connections in these tests announce.
        assertEquals("02.03", remote.getServerInfoService().getServerInfo3(user, null).getVersion());
        assertTrue(remote.getServerInfoService().getServerInfo3(user, null).getDatabaseName().contains("kairemote"));
    }

    /** A 02.03 message as the client's caches send it, through the exported IpLen10Service. */
    @Test
    void legacyMessagesThroughIpLen10Service() throws Exception {
        User user = remote.getUserService().login("", "KAI", B2Utils.encryptAES("kai"), true);
        Mandant m = new Mandant();
        m.setMandant("003");
        m.setBezeichnung("Remote");
        remote.getMandantenService().saveMandant(user, m);
        Buchungskreis buckr = remote.getMandantenService().getBuchungskreis(user, "003", "0000");
        // No patterns in the new mandant 003 confirms that the service calls reach a fresh
        // database.
        assertEquals(0, remote.getInventarService().getMusterList(user, buckr).size());

        // The legacy channel runs over the Hessian proxy of IpLen10Service; the last argument is
        // the protocol version the client announces.
        B2Connection con = new B2Connection(remote.getIpLen10Service(), "KAI", "Kai", "02.03");
        B3MessagePutRequest put = MessageFactory.newPutReq(MessageFactory.putMenReq);
        // The put request's first key row and data row are cast to the unit classes and filled for
        // mandant 003, haushalt 0000 and unit ST.
        DtaMengenEinheitPKey key = (DtaMengenEinheitPKey) put.getPKeyZeile(0);
        key.manHH.mandant.setContent("003");
        key.manHH.haushalt.setContent("0000");
        key.einheit.setContent("ST");
        ((DtaMengenEinheitData) put.getDataZeile(0)).bezeichnung.setContent("Stück");
        // Return code 0 means success; on failure, con.getMessage becomes the assertion message.
        assertEquals(0, con.anfragen3("MENPUT", "IWRT", put, MessageFactory.newPutResp(MessageFactory.putMenResp)), con.getMessage());
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryMenReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryMenResp);
        ((DtaMandantPKey) req.sKey).mandant.setContent("003");
        ((DtaMandantPKey) req.sKey).haushalt.setContent("0000");
        assertEquals(0, con.anfragen3("MENQRY", "IQRE", req, resp), con.getMessage());
        java.util.List<String> units = new java.util.ArrayList<>();
        // count tells how many response rows are filled. Each one is turned into "unit=text", with
        // padding trimmed, so the unit just written shows up as "ST=Stück".
        for (int i = 0; i < resp.count.getContent(); i++)
            units.add(((DtaMengenEinheit) resp.getZeile(i)).pKey.einheit.toString().trim() + "=" + ((DtaMengenEinheit) resp.getZeile(i)).data.bezeichnung.toString().trim());
        assertTrue(units.contains("ST=Stück"), units.toString());

        B2Connection old = new B2Connection(remote.getIpLen10Service(), "KAI", "Kai", "02.02");
        // The same query from a client announcing 02.02 gets return code 90 instead of an answer.
        assertEquals(90, old.anfragen3("MENQRY", "IQRE", req, resp));
    }

    /** An application whose first start fails (its database class is unknown) is started anew by the next message. */
    @Test
    void ipLen10ApplicationStartsAgainAfterAFailedStart() throws Exception {
        KaiSQLBean good = ctx.getBean(KaiSQLBean.class);
        // A copy of the running bean's database settings with an unknown dbClass. The copy leaves
        // the live bean unchanged.
        Map<String, String> bad = new HashMap<>(good.getDbConfig());
        bad.put("dbClass", "Keine");
        // A fresh service, not managed by Spring, so its failed start does not touch the service
        // the other tests use.
        IpLen10ServiceImpl service = new IpLen10ServiceImpl();
        service.setSqlBean(new KaiSQLBean(bad));
        B2Connection con = new B2Connection(service, "KAI", "Kai", "02.03");
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryMenReq);
        ((DtaMandantPKey) req.sKey).mandant.setContent("003");
        ((DtaMandantPKey) req.sKey).haushalt.setContent("0000");
        try {
            // The first message gets 99 because the application cannot start. After the working
            // bean is set, the next message must start the application again and answer 0.
            assertEquals(99, con.anfragen3("MENQRY", "IQRE", req, MessageFactory.newQryResp(MessageFactory.qryMenResp)));
            service.setSqlBean(good);
            assertEquals(0, con.anfragen3("MENQRY", "IQRE", req, MessageFactory.newQryResp(MessageFactory.qryMenResp)), con.getMessage());
        } finally {
            // Puts back the global Kai_dbClass property and resets the service, even if an
            // assertion failed, so later tests see the working database class.
            B2Parameter.getInstance().setProperty("Kai_dbClass", good.getDbClass());
            service.reset();
        }
    }

    /**
     * 02.03 messages: FILEGET serves an asset-accounting description but no file outside them, and the count of a
     * stock-take's areas answers.
     */
    @Test
    void legacyFileAndAreaCount(@TempDir Path dir) throws Exception {
        B2Connection con = new B2Connection(remote.getIpLen10Service(), "KAI", "Kai", "02.03");
        B3MessageGetRequest file = MessageFactory.newGetReq(MessageFactory.getFileReq);
        ((DtaFileRequest) file.pKey).fileName.fromExternalString("/anlbu/huh/dialog.xml");
        // A description path under /anlbu must be served with code 0.
        assertEquals(0, con.anfragen3("FILEGET", "GET", file, MessageFactory.newGetResp(MessageFactory.getFileResp)), con.getMessage());
        ((DtaFileRequest) file.pKey).fileName.fromExternalString(Files.writeString(dir.resolve("notiz.txt"), "Notiz").toString());
        // A real file in the temporary directory, outside those descriptions, must be refused with
        // a non-zero code.
        assertTrue(con.anfragen3("FILEGET", "GET", file, MessageFactory.newGetResp(MessageFactory.getFileResp)) != 0);

        B3MessageQryRequest area = MessageFactory.newQryReq(MessageFactory.qryAbiBereichReq);
        ((DtaAbiStammPKey) area.sKey).manHH.mandant.setContent("003");
        ((DtaAbiStammPKey) area.sKey).manHH.haushalt.setContent("0000");
        ((DtaAbiStammPKey) area.sKey).abinummer.setContent("2026-00001");
        // The area count must answer 0 even though the test wrote no stock-take with that number.
        assertEquals(0, con.anfragen3("ABBQRY", "CNT", area, MessageFactory.newQryResp(MessageFactory.qryCountResp)), con.getMessage());
    }

    /** An export and a print job of the units, started through the batch service, leave their result. */
    @Test
    void exportAndPrintJobs() throws Exception {
        User user = remote.getUserService().login("", "KAI", B2Utils.encryptAES("kai"), true);
        Mandant m = new Mandant();
        m.setMandant("004");
        m.setBezeichnung("Batch");
        remote.getMandantenService().saveMandant(user, m);
        MengenEinheit me = new MengenEinheit();
        me.setMandant("004");
        me.setBuckr("0000");
        me.setEinheit("KG");
        me.setBezeichnung("Kilogramm");
        remote.getMengenEinheitService().saveMengenEinheit(user, me);
        Buchungskreis buckr = remote.getMandantenService().getBuchungskreis(user, "004", "0000");

        // createExportJob returns only once the job has ended, since its exit code is checked
        // right away.
        BatchJob export = remote.getBatchService().createExportJob(user, "mengeneinheitExportJob", null, buckr, new Long[]{0L});
        assertEquals("COMPLETED", export.getExitcode(), export.getExitmessage());
        // A result size above zero shows that the job stored its output.
        assertTrue(remote.getBatchService().getBatchJobResultSize(user, export) > 0);
        BatchJob print = remote.getBatchService().createPrintJob(user, "mengeneinheitPrintJob", null, buckr, new Long[]{0L}, false, false);
        assertEquals("COMPLETED", print.getExitcode(), print.getExitmessage());
        assertTrue(remote.getBatchService().getBatchJobResultSize(user, print) > 0);
        // svid 0 (none chosen) exports all mandanten and Buchungskreise
        BatchJob mandanten = remote.getBatchService().createExportJob(user, "mandantExportJob", null, buckr, new Long[]{0L});
        assertEquals("COMPLETED", mandanten.getExitcode(), mandanten.getExitmessage());
        assertTrue(remote.getBatchService().getBatchJobResultSize(user, mandanten) > 0);
        // the Buchungskreise step's sheet keeps its rows next to the Mandanten sheet
        ByteArrayOutputStream xlsx = new ByteArrayOutputStream();
        // The result is streamed through the provider bean of the running context.
        ctx.getBean(ServiceProvider.class).getBatchService().streamBatchJobResult(user, mandanten, xlsx);
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx.toByteArray()))) {
            // POI's getLastRowNum is zero-based. So the equality holds when row 0 is a header and
            // one row follows for each Buchungskreis: with 3 Buchungskreise the last index is 3.
            assertEquals(remote.getMandantenService().getAllBuchungskreise(user, ManBuckrMode.ADMIN).size(), wb.getSheet("Buchungskreise").getLastRowNum());
        }
    }

    /** A main class of the module in a JVM of its own, working in dir, its output in dir/out.log. */
    static Process run(Path dir, String... mainAndArgs) throws Exception {
        // The child uses the same java binary and classpath as the test JVM, so the module's main
        // classes and the database drivers are found.
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path")));
        cmd.addAll(List.of(mainAndArgs));
        // dir is both the working directory and the home of out.log, so relative paths in the
        // child resolve under it. stderr is merged so that error output is checked too.
        return new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.log").toFile()).start();
    }

    /**
     * The client API (KaiClientApi) against this server: an item keeps name and description, one without a name is refused;
     * then Api.main on the same database through the local services queries and ends.
     */
    @Test
    void itemsThroughTheClientApi(@TempDir Path dir) throws Exception {
        User user = remote.getUserService().login("", "KAI", B2Utils.encryptAES("kai"), true);
        Mandant m = new Mandant();
        m.setMandant("TST");
        m.setBezeichnung("Api");
        remote.getMandantenService().saveMandant(user, m);
        Buchungskreis b = new Buchungskreis();
        b.setMandant("TST");
        b.setBuckr("1000");
        b.setBezeichnung("Api 1000");
        // Buchungskreis 1000 is given an inventory-number format class; the ten-digit numbers used
        // below are written under it.
        b.setInvnumformatclass("de.ixnovo.Kai.formatter.GenericPattern10");
        remote.getMandantenService().saveBuchungskreis(user, b);
        MengenEinheit me = new MengenEinheit();
        me.setMandant("TST");
        me.setBuckr("0000");
        me.setEinheit("ST");
        me.setBezeichnung("Stück");
        remote.getMengenEinheitService().saveMengenEinheit(user, me);
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://" + DB, "kai", "kai"); Statement st = c.createStatement()) {
            st.execute("update benutzer set isinitpwd=0"); // the API accepts no initial password
        }
        Properties con = new Properties();
        // Each space-separated "key=value" becomes a property. Splitting on "=" keeps only the
        // first two pieces, so values here may contain neither spaces nor '='.
        for (String kv : ("Connection=http spring.profiles.active=client client.ssl.enabled=false server.address=localhost server.servlet.contextPath=/kai"
                + " Kai_userID=KAI Kai_passwd=kai server.port=" + ctx.getEnvironment().getProperty("local.server.port")).split(" "))
            con.setProperty(kv.split("=")[0], kv.split("=")[1]);
        // A snapshot of the global parameters. It is restored in finally, together with a reset of
        // ApiServiceProviderImpl, so the later tests start from the same global state.
        Properties parameters = (Properties) B2Parameter.getInstance().getProperties().clone();
        try {
            Api api = new Api();
            Map<String, Throwable> messages = new LinkedHashMap<>();
            // The error messages are collected in messages, keyed by text; on failure
            // createInventar returns null.
            Map<String, String> created = api.createInventar(con, new HashMap<>(Map.of("@MANDANT", "TST", "@BUCKR", "1000",
                    "@INVNUM", "0000000019", "@MENGE", "1", "@EINHEIT", "ST", "@BEZ", "Stuhl", "@BES", "Bürostuhl grau")), messages);
            assertEquals("Stuhl/Bürostuhl grau", created == null ? messages.toString() : created.get("@BEZ").trim() + "/" + created.get("@BES").trim()); // the external form keeps the field width
            created.put("@BEZ", "Drehstuhl");
            created.put("@BES", "schwarz");
            // The map returned by createInventar is sent back with only @BEZ and @BES changed.
            api.updateInventar(con, created, messages);
            Map<String, String> read = api.getInventar(con, "TST", "1000", "0000000019", messages);
            assertEquals("Drehstuhl/schwarz", read.get("@BEZ").trim() + "/" + read.get("@BES").trim(), messages.toString());
            messages.clear();
            // Without @BEZ the item is refused: null is returned and exactly one message is
            // collected.
            assertNull(api.createInventar(con, new HashMap<>(Map.of("@MANDANT", "TST", "@BUCKR", "1000",
                    "@INVNUM", "0000000027", "@MENGE", "1", "@EINHEIT", "ST", "@BES", "ohne Namen")), messages));
            assertEquals("[Bezeichnung erforderlich.]", messages.keySet().toString());
        } finally {
            ApiServiceProviderImpl.resetInstance();
            B2Parameter.getInstance().getProperties().clear();
            B2Parameter.getInstance().getProperties().putAll(parameters);
        }
        // Api.main runs in a separate JVM with Connection=Local on the same MariaDB database,
        // without going through the HTTP server.
        Process p = run(dir, Api.class.getName(), "Connection=Local", "Kai_dbClass=MariaDB", "Kai_dbName=" + DB, "Kai_dbUser=kai",
                "Kai_dbPassword=kai", "Kai_mandant=TST", "Kai_userID=KAI", "Kai_passwd=kai");
        // Waits at most two minutes. destroyForcibly then ends a child that is still running
        // before the log is read.
        boolean ended = p.waitFor(2, TimeUnit.MINUTES);
        p.destroyForcibly();
        String out = Files.readString(dir.resolve("out.log"));
        // The run passes only if it ended in time, logged INVQRY/IQRY and logged no ERROR; the
        // whole log becomes the failure message.
        assertTrue(ended && out.contains("INVQRY/IQRY") && !out.contains("ERROR"), out);
    }

    /**
     * Api.main without arguments: user "@   KAI" on its SQLite default ../Database/kai.db (created); it then ends.
     * Then KAI twice with a wrong password: the second sign-in reads the user with the date the first stored.
     */
    @Test
    void apiMainWithoutArgumentsRunsOnSQLiteAndEnds(@TempDir Path dir) throws Exception {
        // bin is the working directory, so the relative ../Database/kai.db resolves into this
        // Database folder.
        Files.createDirectories(dir.resolve("Database"));
        String[] wrong = {Api.class.getName(), "Connection=Local", "Kai_dbClass=SQLiteForAndroid", "Kai_dbName=../Database/kai.db", "Kai_userID=KAI", "Kai_passwd=falsch"};
        // Three runs: without arguments, then twice with the wrong password. cmd == wrong compares
        // by identity to tell the cases apart.
        for (String[] cmd : List.of(new String[] {Api.class.getName()}, wrong, wrong)) {
            Process p = run(Files.createDirectories(dir.resolve("bin")), cmd);
            boolean ended = p.waitFor(2, TimeUnit.MINUTES);
            p.destroyForcibly();
            // Each run writes bin/out.log from the start, so only the current run's output is
            // checked.
            String out = Files.readString(dir.resolve("bin/out.log"));
            assertTrue(ended && out.contains(cmd == wrong ? "Benutzer oder Passwort ungültig" : "Benutzer \"@   KAI\" oder Passwort"), out);
        }
        // The database file must exist and not be empty after the runs.
        assertTrue(Files.size(dir.resolve("Database/kai.db")) > 0);
    }

    /** The SAP export client started over HTTP against this server gets as far as its login screen. */
    @Test
    void sapExportClientStartsOverHttp(@TempDir Path dir) throws Exception {
        // Without a display the client's login screen cannot open, so the test is skipped.
        assumeTrue(System.getenv("DISPLAY") != null, "no display");
        Process p = run(dir, de.ixnovo.Kai.utils.sapExport.KaiClient.class.getName(), "Connection=http",
                "ServletUrl=http://localhost:" + ctx.getEnvironment().getProperty("local.server.port") + "/kai");
        try {
            // Checks every 500 ms, at most 120 times (one minute), for the marker line, and stops
            // early if the process ends.
            for (int i = 0; i < 120 && p.isAlive() && !Files.readString(dir.resolve("out.log")).contains("Default Charset Encoding"); i++) Thread.sleep(500);
            String out = Files.readString(dir.resolve("out.log"));
            assertTrue(out.contains("Default Charset Encoding") && !out.contains("Try again"), out);
        } finally {
            p.destroyForcibly();
        }
    }

    /** The SAP export of a Buchungskreis with the status "A - abgegangen" chosen writes the disposed item and not the one in stock. */
    @Test
    void sapExportWritesTheChosenStatus() throws Exception {
        User user = remote.getUserService().login("", "KAI", B2Utils.encryptAES("kai"), true);
        Mandant m = new Mandant();
        m.setMandant("SAP");
        m.setBezeichnung("Export");
        remote.getMandantenService().saveMandant(user, m);
        Buchungskreis b = new Buchungskreis();
        b.setMandant("SAP");
        b.setBuckr("1000");
        b.setBezeichnung("Schulamt");
        b.setInvnumformatclass("de.ixnovo.Kai.formatter.GenericPattern10");
        // The Buchungskreis returned by the save is the one handed to the export below.
        b = remote.getMandantenService().saveBuchungskreis(user, b);
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://" + DB, "kai", "kai"); Statement st = c.createStatement()) {
            // Two items of mandant SAP: 0000000001 marked 'A' in kzAbgang, 0000000002 with a blank
            // mark.
            st.execute("insert into inventar (mandant, haushalt, nummer, bezeichnung, kzAbgang, aapplid, anlkey, noaanlbu, datumletzteinvent) values"
                    + " ('SAP', '1000', '0000000001', 'Stuhl', 'A', 'SAP', '00110000000000123450000', ' ', '20260115'),"
                    + " ('SAP', '1000', '0000000002', 'Tisch', ' ', 'SAP', '00110000000000123460000', ' ', '20260115')");
        }
        // The export sends its messages through the global connection of this DialogController,
        // here a 02.03 B2Connection over Hessian.
        de.ixnovo.Kai.utils.sapExport.DialogController.getInstance().con = new B2Connection(remote.getIpLen10Service(), "KAI", "Kai", "02.03");
        List<Object> rows = new ArrayList<>();
        // The writer keeps only the Kai-Inventarnummer of each record instead of writing a sheet,
        // so the assertion sees which items were exported.
        de.ixnovo.Translator.XLSWriter writer = new de.ixnovo.Translator.XLSWriter() {
            @Override
            public void write(String sheetName, Object record, String... additionalColumns) {
                rows.add(((Map<?, ?>) record).get("Kai-Inventarnummer"));
            }
        };
        StringBuilder protocol = new StringBuilder();
        // The arguments are the writer, the Buchungskreis, a date range covering the items' last
        // inventory, the chosen status, and a protocol whose text becomes the failure message.
        new de.ixnovo.Kai.utils.sapExport.CtrlSAPExport().processExportInventarRecord(new de.ixnovo.Basics.B2ProgressBar("SAP-Export"),
                new Object[]{writer, b, "20260101", "20260131", "A - abgegangen", protocol});
        assertEquals(List.of("0000000001"), rows, protocol.toString());
    }

    /** The result list of an inventory printed with the filter "only differences" (1) and "only ignored" (2) lists the item that filter chooses. */
    @Test
    void resultListPrintsTheItemsOfItsFilter() throws Exception {
        User user = remote.getUserService().login("", "KAI", B2Utils.encryptAES("kai"), true);
        Mandant m = new Mandant();
        m.setMandant("006");
        m.setBezeichnung("Ergebnisse");
        remote.getMandantenService().saveMandant(user, m);
        Buchungskreis buckr = remote.getMandantenService().getBuchungskreis(user, "006", "0000");
        de.ixnovo.Kai.pojo.AbiStamm abi = new de.ixnovo.Kai.pojo.AbiStamm();
        abi.setMandant("006");
        abi.setBuckr("0000");
        // Only a prefix is set as the number; the object returned by saveInventur supplies the
        // number and id used below.
        abi.setAbinummer("2026-");
        abi.setBezeichnung("Inventur 2026");
        abi.setInventurleiter("KAI");
        abi.setZyklus("2026");
        abi = remote.getInventurService().saveInventur(user, abi);
        // Placeholders in order: abinummer, nummer, gangnr, bezeichnung, gebaeude, chkignore;
        // every other column is a fixed value.
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://" + DB, "kai", "kai"); java.sql.PreparedStatement ps = c.prepareStatement(
                "insert into ergebnisliste (mandant, haushalt, abinummer, nummer, gangnr, fremdschluessel, bezeichnung, gebaeude, etage, raum, menge, einheit, neu, chkfertig, chkabgang, chkignore, chkauswahl)"
                + " values ('006', '0000', ?, ?, ?, '', ?, ?, 'EG', '001', 1, 'ST', '', '', '', ?, '')")) {
            // 0000000001: ignored, counted where it should be; 0000000002: counted in another room
            for (String[] row : new String[][] {{"0000000001", "000", "Stuhl", "R1", "X"}, {"0000000001", "999", "Stuhl", "R1", ""},
                    {"0000000002", "000", "Tisch", "R1", ""}, {"0000000002", "999", "Tisch", "R2", ""}}) {
                ps.setString(1, abi.getAbinummer());
                // Parameter 1 is the abinummer, so row[i] goes to parameter i + 2.
                for (int i = 0; i < row.length; i++) ps.setString(i + 2, row[i]);
                ps.executeUpdate();
            }
        }
        for (int filter = 1; filter <= 2; filter++) {
            // The job parameters are a JSON array of name/value pairs, the stock-take id and the
            // filter, compressed with B2Utils.compress.
            BatchJob print = remote.getBatchService().createJob(user, "ergebnislistePrintJob", null, buckr,
                    B2Utils.compress("[[\"abistamm\",\"" + abi.getId() + "\"],[\"filter\"," + filter + "]]"), null);
            assertEquals("COMPLETED", print.getExitcode(), print.getExitmessage());
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            ctx.getBean(ServiceProvider.class).getBatchService().streamBatchJobResult(user, print, pdf);
            // ISO-8859-1 maps each byte to one char, so the start of the stream can be compared
            // with the PDF signature.
            assertTrue(pdf.toString(java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("%PDF"), filter + ": nothing printed");
            com.itextpdf.text.pdf.PdfReader reader = new com.itextpdf.text.pdf.PdfReader(pdf.toByteArray());
            StringBuilder text = new StringBuilder();
            // PdfReader counts pages from 1.
            for (int i = 1; i <= reader.getNumberOfPages(); i++) text.append(com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(reader, i));
            // Filter 1 must list 0000000002, found in another room; filter 2 must list 0000000001,
            // whose row is marked ignored.
            assertTrue(text.toString().contains(filter == 1 ? "0000000002" : "0000000001"), filter + ": " + text);
        }
    }

    /** An import sheet whose header row also holds a number imports its named columns; the number's column is ignored. */
    @Test
    void importWithANumberInTheHeaderRow(@TempDir Path dir) throws Exception {
        User user = remote.getUserService().login("", "KAI", B2Utils.encryptAES("kai"), true);
        Mandant m = new Mandant();
        m.setMandant("005");
        m.setBezeichnung("Import");
        remote.getMandantenService().saveMandant(user, m);
        Buchungskreis buckr = remote.getMandantenService().getBuchungskreis(user, "005", "0000");
        Path xlsx = dir.resolve("einheiten.xlsx");
        try (XSSFWorkbook wb = new XSSFWorkbook(); java.io.OutputStream out = Files.newOutputStream(xlsx)) {
            org.apache.poi.ss.usermodel.Sheet sheet = wb.createSheet("Mengeneinheiten");
            sheet.createRow(0).createCell(0).setCellValue("Einheit");
            sheet.getRow(0).createCell(1).setCellValue("Bezeichnung");
            // A numeric header cell in column 2 with no data under it; the import must skip it and
            // still read Einheit and Bezeichnung.
            sheet.getRow(0).createCell(2).setCellValue(2026);
            sheet.createRow(1).createCell(0).setCellValue("M");
            sheet.getRow(1).createCell(1).setCellValue("Meter");
            wb.write(out);
        }
        // The server runs in this JVM, so it can read the temporary workbook by its local path.
        remote.getBatchService().createImportJob(user, "mengeneinheitImportJob", null, buckr, de.ixnovo.Kai.shared.enumeration.ImportMode.INSERT, xlsx.toString());
        // Units come back padded and are compared trimmed.
        assertTrue(remote.getMengenEinheitService().getAllMengeneinheiten(user, buckr, false).stream().anyMatch(me -> me.getEinheit().trim().equals("M")));
    }

    /**
     * Permission parents: a user that names itself as parent still signs in; a user with or without admin rights for a
     * mandant who makes KAI the parent of their own record keeps their own rights.
     */
    @Test
    void permissionParents() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://" + DB, "kai", "kai"); Statement st = c.createStatement()) {
            // The three users copy KAI's row, and so its password. ZYKLUS names itself as
            // permission parent; the other two have none.
            for (String u : List.of("ZYKLUS", "SELBST", "MADMIN"))
                st.execute("insert into benutzer (mandant, userid, passwd, name, faultylogin, gesperrt, isinitpwd, fromldap, permissionparent) select '', '"
                        + u + "', passwd, '" + u + "', 0, 0, 1, 0, '" + (u.equals("ZYKLUS") ? u : "") + "' from benutzer where mandant='' and userid='KAI'");
            // ZYKLUS and SELBST get rows without a mandant and no admin flag; MADMIN is admin only
            // for mandant 007.
            st.execute("insert into permissions (mandant, userid, buckr, p_online, p_offline, p_anl, p_config, p_admin) values"
                    + " ('', 'ZYKLUS', '', 1, 0, 0, 0, 0), ('', 'SELBST', '', 1, 0, 0, 0, 0), ('007', 'MADMIN', '', 1, 0, 0, 0, 1)");
        }
        // A user that is its own parent must still sign in and get its user back.
        assertEquals("ZYKLUS", remote.getUserService().login("", "ZYKLUS", B2Utils.encryptAES("kai"), true).getUserid().trim());
        for (String u : List.of("SELBST", "MADMIN")) {
            User user = remote.getUserService().login("", u, B2Utils.encryptAES("kai"), true);
            // KAI is made the parent and saved; signing in again reads the rights anew.
            user.setPermissionparent("KAI");
            remote.getUserService().updateUser(user, user, null);
            user = remote.getUserService().login("", u, B2Utils.encryptAES("kai"), true);
            // Only MADMIN stays an admin, and neither user becomes a global admin through the
            // parent KAI.
            assertEquals(u.equals("MADMIN"), remote.getBerechtigungsService().isAdmin(user), u);
            assertEquals(false, remote.getBerechtigungsService().isGlobalAdmin(user), u);
        }
    }

    /** The stock list up to a date, and a stock-take's ignored new entries and next result page, as the client asks for them. */
    @Test
    void stockListAndStockTakeResultQueries() throws Exception {
        User user = remote.getUserService().login("", "KAI", B2Utils.encryptAES("kai"), true);
        Mandant m = new Mandant();
        m.setMandant("LST");
        m.setBezeichnung("Listen");
        remote.getMandantenService().saveMandant(user, m);
        Buchungskreis buckr = remote.getMandantenService().getBuchungskreis(user, "LST", "0000");
        de.ixnovo.Kai.pojo.Suchkriterium bestand = new de.ixnovo.Kai.pojo.Suchkriterium();
        bestand.setListart(de.ixnovo.Kai.shared.enumeration.ListArt.BESTAND);
        bestand.setKennzdatumvon("bis");
        bestand.setDatumvon(java.sql.Timestamp.valueOf("2026-12-31 00:00:00"));
        // The new mandant has no items, so the stock-list count up to the date must run and return
        // 0.
        assertEquals(0, remote.getInventarService().getInventarCount(user, buckr, bestand));

        try (Connection c = DriverManager.getConnection("jdbc:mariadb://" + DB, "kai", "kai"); Statement st = c.createStatement()) {
            // Two items, each with a target row (gang 000) and an actual row (gang 999), neither
            // of them finished.
            for (String n : List.of("0000000001", "0000000002"))
                st.execute("insert into ergebnisliste (mandant, haushalt, abinummer, nummer, gangnr, chkfertig) values"
                        + " ('LST', '0000', '2026-00001', '" + n + "', '000', ''), ('LST', '0000', '2026-00001', '" + n + "', '999', '')");
        }
        de.ixnovo.Kai.pojo.AbiStamm abi = new de.ixnovo.Kai.pojo.AbiStamm();
        abi.setMandant("LST");
        abi.setBuckr("0000");
        abi.setAbinummer("2026-00001");
        assertEquals(0, remote.getInventurService().getIgnorierteNeuerfassungenCount(user, abi));
        // filter 0: the tuples whose target and actual rows differ, the page after the first tuple
        de.ixnovo.Kai.pojo.Ergebnisliste token = new de.ixnovo.Kai.pojo.Ergebnisliste();
        // The token marks the last row of the first tuple. With page size 10 and filter 0, the
        // next page must begin with the item 0000000002.
        token.setNummer("0000000001");
        token.setGangnr("999");
        assertEquals("0000000002", remote.getInventurService().getErgebnisliste(user, abi, token, 10, 0).get(0).get(0).getNummer());
    }

    /** A user whose permission lists two org units may use the second one, as the lists of org units offer it. */
    @Test
    void secondOrgUnitOfAPermission() throws Exception {
        User kai = remote.getUserService().login("", "KAI", B2Utils.encryptAES("kai"), true);
        Mandant m = new Mandant();
        m.setMandant("OEM");
        m.setBezeichnung("Org");
        remote.getMandantenService().saveMandant(kai, m);
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://" + DB, "kai", "kai"); Statement st = c.createStatement()) {
            st.execute("insert into benutzer (mandant, userid, passwd, name, faultylogin, gesperrt, isinitpwd, fromldap, permissionparent)"
                    + " select '', 'OEUSER', passwd, 'OEUSER', 0, 0, 1, 0, '' from benutzer where mandant='' and userid='KAI'");
            // OEUSER's permission for mandant OEM lists EINS as the first org unit and ZWEI as the
            // second.
            st.execute("insert into permissions (mandant, userid, buckr, p_online, p_offline, p_anl, p_config, p_admin, oe01, oe02)"
                    + " values ('OEM', 'OEUSER', '', 2, 0, 0, 0, 0, 'EINS', 'ZWEI')");
        }
        User user = remote.getUserService().login("", "OEUSER", B2Utils.encryptAES("kai"), true);
        // The Buchungskreis is read as KAI, who has rights for it.
        Buchungskreis buckr = remote.getMandantenService().getBuchungskreis(kai, "OEM", "0000");
        // The second org unit must be allowed; DREI, listed nowhere, must be refused.
        assertTrue(remote.getOrgEinheitService().checkOrgeinheitBereichBerechtigung(user, buckr, "ZWEI", "", false));
        assertEquals(false, remote.getOrgEinheitService().checkOrgeinheitBereichBerechtigung(user, buckr, "DREI", "", false));
    }

    /**
     * The bulk download of the tables of a Buchungskreis (its own and the common ones of 0000) goes on after the last row of a
     * full page: each row comes once, none is left out.
     */
    @Test
    void tableBulkDownloadPastTheFirstPage() throws Exception {
        User user = remote.getUserService().login("", "KAI", B2Utils.encryptAES("kai"), true);
        Mandant m = new Mandant();
        m.setMandant("BLK");
        m.setBezeichnung("Tabellen");
        remote.getMandantenService().saveMandant(user, m);
        StringBuilder rows = new StringBuilder();
        // a full page (1000 rows) ends at D/998; D/9980, E/1, E/10 and F/0 follow it
        for (int i = 0; i < 999; i++) rows.append(String.format("('BLK', '0000', 'T', 'A', 'B', 'C', 'D', '%03d', 'd'), ", i));
        // A row of Buchungskreis 0001 itself; its key6 500a falls between D/500 and D/499 in
        // string order, within the first page.
        rows.append("('BLK', '0001', 'T', 'A', 'B', 'C', 'D', '500a', 'd0001'), ");
        rows.append("('BLK', '0000', 'T', 'A', 'B', 'C', 'D', '9980', 'd9980'), ('BLK', '0000', 'T', 'A', 'B', 'C', 'E', '1', 'e1'), ('BLK', '0000', 'T', 'A', 'B', 'C', 'E', '10', 'e10'), ('BLK', '0000', 'T', 'A', 'B', 'C', 'F', '0', 'f0')");
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://" + DB, "kai", "kai"); Statement st = c.createStatement()) {
            st.execute("insert into tabellen (mandant, haushalt, key1, key2, key3, key4, key5, key6, daten) values " + rows);
        }
        B2Connection con = new B2Connection(remote.getIpLen10Service(), "KAI", "Kai", "02.03");
        // The request names haushalt 0001, and the answer must hold its own rows as well as those
        // of 0000.
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBulkReq);
        ((DtaMandantPKey) req.sKey).mandant.setContent("BLK");
        ((DtaMandantPKey) req.sKey).haushalt.setContent("0001");
        List<String> read = new ArrayList<>();
        B3MessageQryResponse resp;
        // Each pass uses a fresh response and copies its token into the request, so the next page
        // goes on after the last row read. A page that is not full ends the loop; 2000 rows is a
        // cap in case pages keep coming.
        do {
            resp = MessageFactory.newQryResp(MessageFactory.qryTabResp);
            assertEquals(0, con.anfragen3("TABQRY", "BULK", req, resp), con.getMessage());
            for (int i = 0; i < resp.count.getContent(); i++)
                read.add(((de.ixnovo.Kai.data.DtaTabellen) resp.getZeile(i)).data.daten.toString().trim());
            req.token.copyFrom(resp.token);
        } while (resp.count.getContent() == resp.zeile.length && read.size() < 2000);
        assertTrue(read.contains("d0001"), "0001 missing");
        // Index 999 is the last row of the first page (D/998). The rest must follow it exactly
        // once, with E/1 before E/10 by string order.
        assertEquals(List.of("d", "d9980", "e1", "e10", "f0"), read.subList(999, read.size()));
    }

    /** A label position deleted through the 02.03 message (IDEL): the answer names the position, as the other answers do. */
    @Test
    void labelPositionDeleted() throws Exception {
        User user = remote.getUserService().login("", "KAI", B2Utils.encryptAES("kai"), true);
        Mandant m = new Mandant();
        m.setMandant("ETP");
        m.setBezeichnung("Etiketten");
        remote.getMandantenService().saveMandant(user, m);
        B2Connection con = new B2Connection(remote.getIpLen10Service(), "KAI", "Kai", "02.03");
        de.ixnovo.halloServer.messages.B3MessagePutRequest put = MessageFactory.newPutReq(MessageFactory.putEtpReq);
        // The position key is A4/INVENTAR of mandant ETP at x 10 and y 20; the formula is only
        // needed so that the write is accepted.
        de.ixnovo.Kai.data.DtaEtiPosPKey key = (de.ixnovo.Kai.data.DtaEtiPosPKey) put.getPKeyZeile(0);
        key.etiLayPKey.etiTypPKey.manHH.mandant.setContent("ETP");
        key.etiLayPKey.etiTypPKey.manHH.haushalt.setContent("0000");
        key.etiLayPKey.etiTypPKey.etityp.setContent("A4");
        key.etiLayPKey.etilay.setContent("INVENTAR");
        key.xpos.setContent(10);
        key.ypos.setContent(20);
        ((de.ixnovo.Kai.data.DtaEtiPosData) put.getDataZeile(0)).formel.setContent("nummer");
        assertEquals(0, con.anfragen3("ETPPUT", "IWRT", put, MessageFactory.newPutResp(MessageFactory.putEtpResp)), con.getMessage());
        // The same request first writes the position (IWRT) and then deletes it (IDEL).
        assertEquals(0, con.anfragen3("ETPPUT", "IDEL", put, MessageFactory.newPutResp(MessageFactory.putEtpResp)), con.getMessage());
        // The answer names the position by its x/y key.
        assertEquals("Position 10/20 gelöscht.", con.getMessage().trim());
    }

    /** Closing the count of a stock-take (ENDE) whose result row cannot be written answers with the error. */
    @Test
    void stockTakeClosingReportsAFailedResultRow() throws Exception {
        User user = remote.getUserService().login("", "KAI", B2Utils.encryptAES("kai"), true);
        Mandant m = new Mandant();
        m.setMandant("ERG");
        m.setBezeichnung("Abschluss");
        remote.getMandantenService().saveMandant(user, m);
        // A finished room (status 3) with one counted item whose target and actual place match.
        // The trigger added after them refuses only target rows of mandant ERG, so other tests'
        // rows are not affected.
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://" + DB, "kai", "kai"); Statement st = c.createStatement()) {
            st.execute("insert into raumliste (mandant, haushalt, abinummer, gangnr, gebaeude, etage, raum, status, bemerkung)"
                    + " values ('ERG', '0000', '2026-00001', '001', 'R1', 'EG', '001', 3, '')");
            st.execute("insert into zaehlliste (mandant, haushalt, abinummer, gangnr, nummer, fremdschluessel, bezeichnung, sollgebaeude, istgebaeude,"
                    + " solletage, istetage, sollraum, istraum, sollmenge, istmenge, einheit, userid, zeitstempel, bemerkung1, bemerkung2, neu, withfoto)"
                    + " values ('ERG', '0000', '2026-00001', '001', '0000000001', '', 'Stuhl', 'R1', 'R1', 'EG', 'EG', '001', '001', 1, 1, 'ST', 'KAI', '', '', '', '', '')");
            // the target row (gang 000) of the result list cannot be written
            st.execute("create trigger ergebnisliste_voll before insert on ergebnisliste for each row begin"
                    + " if new.mandant='ERG' and new.gangnr='000' then signal sqlstate '45000' set message_text='Ergebnisliste voll'; end if; end");
        }
        try {
            B2Connection con = new B2Connection(remote.getIpLen10Service(), "KAI", "Kai", "02.03");
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAbiStatusReq);
            ((DtaAbiStammPKey) req.sKey).manHH.mandant.setContent("ERG");
            ((DtaAbiStammPKey) req.sKey).manHH.haushalt.setContent("0000");
            ((DtaAbiStammPKey) req.sKey).abinummer.setContent("2026-00001");
            // ENDE closes the count; the answer must carry a non-zero code and the trigger's error
            // text.
            int rc = con.anfragen3("ABISTAT", "ENDE", req, MessageFactory.newQryResp(MessageFactory.qryCountResp));
            assertTrue(rc != 0 && con.getMessage().contains("Ergebnisliste voll"), rc + " " + con.getMessage());
        } finally {
            // The trigger is dropped even if the assertion fails, so later inserts into
            // ergebnisliste succeed.
            try (Connection c = DriverManager.getConnection("jdbc:mariadb://" + DB, "kai", "kai"); Statement st = c.createStatement()) {
                st.execute("drop trigger if exists ergebnisliste_voll");
            }
        }
    }
}
