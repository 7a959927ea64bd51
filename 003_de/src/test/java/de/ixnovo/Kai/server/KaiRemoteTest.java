package de.ixnovo.Kai.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.client.ClientConfig;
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
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The server started as its main does (profile server) on a new MariaDB database (kairemote,
 * user kai/kai; -Dkai.test.remote.db changes it), called as the Swing client calls it: Hessian.
 */
class KaiRemoteTest {
    static final String DB = System.getProperty("kai.test.remote.db", "localhost:3306/kairemote");
    static ConfigurableApplicationContext ctx;
    static ServiceProvider remote;

    @BeforeAll
    static void start() throws Exception {
        String name = DB.substring(DB.lastIndexOf('/') + 1);
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://" + DB, "kai", "kai"); Statement st = c.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + name);
            st.execute("CREATE DATABASE " + name);
        }
        SpringApplication app = new SpringApplication(KaiServer.class);
        app.setAdditionalProfiles("server");
        ctx = app.run("--server.port=0", "--Kai_dbName=" + DB);
        remote = ClientConfig.remoteServiceProvider("http://localhost:" + ctx.getEnvironment().getProperty("local.server.port") + "/kai");
    }

    @AfterAll
    static void stop() {
        if (ctx != null) ctx.close();
    }

    @Test
    void hessianServices() throws Exception {
        User user = remote.getUserService().login("", "KAI", B2Utils.encryptAES("kai"), true);
        assertEquals("KAI", user.getUserid().trim());
        assertThrows(Exception.class, () -> remote.getUserService().login("", "KAI", B2Utils.encryptAES("falsch"), true));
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
        assertEquals(0, remote.getInventarService().getMusterList(user, buckr).size());

        B2Connection con = new B2Connection(remote.getIpLen10Service(), "KAI", "Kai", "02.03");
        B3MessagePutRequest put = MessageFactory.newPutReq(MessageFactory.putMenReq);
        DtaMengenEinheitPKey key = (DtaMengenEinheitPKey) put.getPKeyZeile(0);
        key.manHH.mandant.setContent("003");
        key.manHH.haushalt.setContent("0000");
        key.einheit.setContent("ST");
        ((DtaMengenEinheitData) put.getDataZeile(0)).bezeichnung.setContent("Stück");
        assertEquals(0, con.anfragen3("MENPUT", "IWRT", put, MessageFactory.newPutResp(MessageFactory.putMenResp)), con.getMessage());
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryMenReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryMenResp);
        ((DtaMandantPKey) req.sKey).mandant.setContent("003");
        ((DtaMandantPKey) req.sKey).haushalt.setContent("0000");
        assertEquals(0, con.anfragen3("MENQRY", "IQRE", req, resp), con.getMessage());
        java.util.List<String> units = new java.util.ArrayList<>();
        for (int i = 0; i < resp.count.getContent(); i++)
            units.add(((DtaMengenEinheit) resp.getZeile(i)).pKey.einheit.toString().trim() + "=" + ((DtaMengenEinheit) resp.getZeile(i)).data.bezeichnung.toString().trim());
        assertTrue(units.contains("ST=Stück"), units.toString());

        B2Connection old = new B2Connection(remote.getIpLen10Service(), "KAI", "Kai", "02.02");
        assertEquals(90, old.anfragen3("MENQRY", "IQRE", req, resp));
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

        BatchJob export = remote.getBatchService().createExportJob(user, "mengeneinheitExportJob", null, buckr, new Long[]{0L});
        assertEquals("COMPLETED", export.getExitcode(), export.getExitmessage());
        assertTrue(remote.getBatchService().getBatchJobResultSize(user, export) > 0);
        BatchJob print = remote.getBatchService().createPrintJob(user, "mengeneinheitPrintJob", null, buckr, new Long[]{0L}, false, false);
        assertEquals("COMPLETED", print.getExitcode(), print.getExitmessage());
        assertTrue(remote.getBatchService().getBatchJobResultSize(user, print) > 0);
        // svid 0 (none chosen) exports all mandanten and Buchungskreise
        BatchJob mandanten = remote.getBatchService().createExportJob(user, "mandantExportJob", null, buckr, new Long[]{0L});
        assertEquals("COMPLETED", mandanten.getExitcode(), mandanten.getExitmessage());
        assertTrue(remote.getBatchService().getBatchJobResultSize(user, mandanten) > 0);
    }
}
