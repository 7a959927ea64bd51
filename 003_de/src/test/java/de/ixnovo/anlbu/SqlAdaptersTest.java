/*
 * Runs the SQL-backed adapters against the MariaDB database anlbu_<applID> at HOST. resetDatabase
 * rebuilds or empties that database first, config turns a short extra string into the adapter's
 * settings, and AnlBuDriver carries the messages. There are three kinds of test. Some write a new
 * asset and find it again. Others seed a row of the system's own table by JDBC and then write
 * through the Export tableau into an import table or file. screenPath goes through
 * AnlagenServiceImpl instead of the proxy. Each method calls resetDatabase before it connects, so
 * the tests do not depend on each other's rows.
 */
package de.ixnovo.anlbu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The SQL adapters against their tables in MariaDB (database anlbu_&lt;applID&gt;, user anlbu; see
 * .ci/run): a put of a new asset, a query that finds it, a read of it, and a read of an unknown
 * asset number that gives the adapter's error.
 */
class SqlAdaptersTest {

    @org.junit.jupiter.api.AfterAll
    static void disconnect() {
        // Runs once after all tests and removes the service provider and the proxy's state that
        // every connect has set.
        AnlBuDriver.disconnect();
    }

    /**
     * Read from the system property anlbu.db as host:port, falling back to the local port 3306.
     */
    static final String HOST = System.getProperty("anlbu.db", "127.0.0.1:3306");

    /**
     * Empties the adapter's database: the stand-in script of the system's tables runs on a new
     * database; an adapter that brings its own tables (/db/applID, checked once per process) gets
     * them emptied.
     */
    static void resetDatabase(String applID) throws Exception {
        String db = "anlbu_" + applID;
        try (java.sql.Connection c = DriverManager.getConnection("jdbc:mariadb://" + HOST + "/", "anlbu", "anlbu");
             Statement st = c.createStatement()) {
            // A script on the classpath means the test creates the system's tables itself. The
            // database is dropped and created again, so the script's CREATE statements never meet
            // tables that already exist.
            var script = SqlAdaptersTest.class.getResourceAsStream("/accounting-sql/" + applID + ".sql");
            if (script != null) {
                st.execute("DROP DATABASE IF EXISTS " + db);
                st.execute("CREATE DATABASE " + db);
                st.execute("USE " + db);
                // Lines starting with -- are blanked before the split on ';', so a semicolon in a
                // comment does not cut a statement apart. Pieces that are empty or only whitespace
                // are skipped.
                String sql = new String(script.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
                for (String s : sql.split(";")) if (!s.isBlank()) st.execute(s);
                return;
            }
            // Without a script the database is kept, and with it the tables already in it; only
            // their rows are removed below.
            st.execute("CREATE DATABASE IF NOT EXISTS " + db);
            java.util.List<String> tables = new java.util.ArrayList<>();
            // Collects every base table of the database except btfsystem, whose rows survive the
            // reset. Views are left out.
            try (java.sql.ResultSet rs = st.executeQuery("select table_name from information_schema.tables where table_schema='" + db
                    + "' and table_type='BASE TABLE' and table_name<>'btfsystem'")) {
                while (rs.next()) tables.add(rs.getString(1));
            }
            // DELETE rather than DROP keeps each table's structure, so the emptied tables can be
            // written again right away.
            for (String t : tables) st.execute("DELETE FROM " + db + "." + t);
        }
    }

    /** The adapter's connection settings; extra: ';'-separated settings, a leading "?..." goes to the JDBC URL. */
    static String config(String applID, String extra) {
        // For example,
        // "?sessionVariables=sql_mode=MSSQL;anlNumKreisStart=500;anlNumKreisEnde=10000" gives url
        // "?sessionVariables=sql_mode=MSSQL" and more
        // "\nanlNumKreisStart=500\nanlNumKreisEnde=10000". Without a leading '?', url is empty and
        // every ';' in extra becomes a line break.
        String url = extra.startsWith("?") ? extra.split(";", 2)[0] : "";
        String more = extra.substring(url.length()).replace(';', '\n');
        // The URL suffix is appended straight after the database name. The password is passed
        // through B2Utils.encryptAES before it goes into the settings.
        return "dbClass=MariaDB\ndbName=jdbc:mariadb://" + HOST + "/anlbu_" + applID + url + "\n" + more
                + "\nuser=anlbu\npassword=" + B2Utils.encryptAES("anlbu") + "\n";
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource(delimiter = '|', value = {
            // applID | extra config | key fields (name=value,...) | data fields | field shown in the query | unknown key
            "navi | | A0010=001,A0020=4711 | A0030=Bagger,A0050=0000123 | A0030 | A0010=001,A0020=9999",
            "sage | | A0010=001,A0020=4711 | A0030=Bagger | A0030 | A0010=001,A0020=9999",
            "huh  | | A0010=001,A0015=G1,A0020=4711 | A0030=Bagger | A0030 | A0010=001,A0015=G1,A0020=9999",
            "dav2 | | A0010=1,A0015=2,A0020=3,A0025=4711 | A0030=Bagger | A0030 | A0010=1,A0015=2,A0020=3,A0025=9999",
            "dava | | A0010=1,A0015=2,A0020=3,A0025=4711 | A0030=Bagger | A0030 | A0010=1,A0015=2,A0020=3,A0025=9999",
            "sapb | | A0010=001,A0020=1000,A0030=4711,A0040=0 | A0050=Bagger | A0050 | A0010=001,A0020=1000,A0030=9999,A0040=0",
    })
    void putQueryGetAndUnknown(String applID, String extra, String key, String data, String shown, String unknown) throws Exception {
        resetDatabase(applID);
        // An empty cell in the CSV source arrives as null, so it is replaced by "" before config
        // calls startsWith on it.
        AnlBuProxy proxy = AnlBuDriver.connect(applID, config(applID, extra == null ? "" : extra));
        // keyFields is used both as the search key of the query and as the key of the direct read;
        // all adds the data fields for the put.
        Map<String, String> keyFields = fields(key), all = new java.util.HashMap<>(keyFields);
        all.putAll(fields(data));
        int[] rc = new int[1];

        AnlBuDriver.write(proxy, "Dialog", all, rc);
        assertEquals(0, rc[0], proxy.getMessage());

        B3MessageQryResponse found = AnlBuDriver.query(proxy, keyFields, rc);
        assertEquals(0, rc[0], proxy.getMessage());
        assertEquals(1, found.count.getContent());
        // The column named in the shown cell must come back with the value that was written.
        assertEquals(all.get(shown), AnlBuDriver.get(found.getZeile(0), shown));
        AnlBuDriver.assertLastPage(proxy, keyFields, found);

        B3MessageGetResponse read = AnlBuDriver.read(proxy, keyFields, rc);
        assertEquals(0, rc[0], proxy.getMessage());
        assertEquals(all.get(shown), AnlBuDriver.get(read.data, shown));
        // The read by link must find the same asset through the token built from the query row.
        assertEquals(all.get(shown), AnlBuDriver.get(AnlBuDriver.readByLink(proxy, found.getZeile(0), rc).data, shown), proxy.getMessage());

        // The unknown key differs from the written key only in the asset number 9999.
        AnlBuDriver.read(proxy, fields(unknown), rc);
        assertNotEquals(0, rc[0]);
        assertTrue(!proxy.getMessage().isBlank());
    }

    /** The server's asset-accounting screen path (AnlagenServiceImpl, REST) to the navi adapter. */
    @org.junit.jupiter.api.Test
    void screenPath() throws Exception {
        resetDatabase("navi");
        de.ixnovo.Kai.server.services.anlagenService.AnlagenServiceImpl service = new de.ixnovo.Kai.server.services.anlagenService.AnlagenServiceImpl();
        // The service gets the same service provider the proxy tests use, so it reaches the navi
        // adapter through the same connection.
        service.setServiceProvider(AnlBuDriver.serviceProvider("navi", config("navi", "")));
        de.ixnovo.Kai.pojo.Buchungskreis buckr = new de.ixnovo.Kai.pojo.Buchungskreis();
        buckr.setMandant("001");
        buckr.setBuckr("0001");
        // Two assets, 4711 and 4712, are created through the service; each value map holds the key
        // fields together with the description A0030.
        for (String nr : new String[]{"4711", "4712"})
            service.createAnlage(null, buckr, Map.of("A0010", "001", "A0020", nr, "A0030", "Bagger " + nr));
        // Searches only by A0010. The expected "Bagger 4712" at index 1 means the rows come back
        // in ascending asset number.
        var page = service.getAnlagen(null, buckr, Map.of("A0010", "001"), null, null, 0);
        assertEquals(2, page.size());
        assertEquals("Bagger 4712", page.get(1).get("A0030"));
        assertEquals("Bagger 4711", service.getAnlage(null, buckr, Map.of("A0010", "001", "A0020", "4711")).get("A0030"));
        // Unlike the proxy, which returns an rc, the service throws ServiceException for an
        // unknown asset.
        org.junit.jupiter.api.Assertions.assertThrows(de.ixnovo.Exceptions.ServiceException.class,
                () -> service.getAnlage(null, buckr, Map.of("A0010", "001", "A0020", "9999")));
    }

    /** Adapters that read the system's tables and write new assets into its import table (export tableau). */
    @ParameterizedTest(name = "{0}")
    @CsvSource(delimiter = '|', value = {
            // applID | extra config | row of the system | key fields | field shown in the query=value | export fields | import table | unknown key
            "entr | | insert into VW_ANLAGEN (MANDANT,BUCHUNGSKREIS,NORMAL_PLANANLAGE,ANLAGENNUMMER,ANLAGENUNTERNUMMER,BEZEICHNUNG) values ('001','1000','1','4711','0','Bagger')"
                    + " | A0030=001,A0040=1000,A0050=1,A0060=4711,A0070=0 | A0080=Bagger | A0030=001,A0040=1000 | EBS_INPUT | A0030=001,A0040=1000,A0050=1,A0060=9999,A0070=0",
            "mach | ?sessionVariables=sql_mode=MSSQL | insert into ANLAGEN (MANDANT,ANLAGE,BEZEICHNUNG) values ('001','4711','Bagger')"
                    + " | A0010=001,A0020=4711 | A0030=Bagger | A0010=001,A0020=4712,A0030=Kran | IGANLAGEN | A0010=001,A0020=9999",
            "wip5 | | insert into VWAB_ANLAGENSTAMM (KONZERN,MANDANT_LANG,WERK_LANG,ANLAGENNUMMER,ANLAGENPOSITION,BEZEICHNUNG) values ('K1','001','W1','4711','0','Bagger')"
                    + " | A0009=K1,A0010=001,A0020=W1,A0030=4711,A0040=0 | A0050=Bagger | A0009=K1,A0010=001,A0020=W1 | G4AW_EBSINPUT | A0009=K1,A0010=001,A0020=W1,A0030=9999,A0040=0",
            "sask | exportFileName=${tmp}/kai-saskia;append=true | insert into V_DTA_ANL_BTF (MAND,INV_NR,INV_NR_ALT,BENENNUNG1,JAHR) values ('001','4711','','Bagger',2024)"
                    + " | A0010=001,A0020=4711 | A0040=Bagger | A0010=001,A0020=4712,A0040=Kran | file:kai-saskia.txt | A0010=001,A0020=9999",
    })
    void queryGetExportAndUnknown(String applID, String extra, String row, String key, String shown, String export,
            String importTable, String unknown) throws Exception {
        resetDatabase(applID);
        String db = "jdbc:mariadb://" + HOST + "/anlbu_" + applID;
        try (java.sql.Connection c = DriverManager.getConnection(db, "anlbu", "anlbu"); Statement st = c.createStatement()) {
            // The system's row is inserted by plain JDBC, straight into the adapter's database,
            // before the adapter connects.
            st.execute(row);
        }
        java.nio.file.Path tmp = java.nio.file.Files.createTempDirectory("anlbu");
        // ${tmp} is replaced with a new temporary directory, so the sask export file starts out
        // absent for each run.
        AnlBuProxy proxy = AnlBuDriver.connect(applID, config(applID, extra == null ? "" : extra.replace("${tmp}", tmp.toString())));
        Map<String, String> keyFields = fields(key), shownField = fields(shown);
        // The shown cell holds one name=value pair; its only name is taken as the column to check.
        String name = shownField.keySet().iterator().next();
        int[] rc = new int[1];

        B3MessageQryResponse found = AnlBuDriver.query(proxy, keyFields, rc);
        assertEquals(0, rc[0], proxy.getMessage());
        assertEquals(1, found.count.getContent());
        assertEquals(shownField.get(name), AnlBuDriver.get(found.getZeile(0), name));
        AnlBuDriver.assertLastPage(proxy, keyFields, found);

        AnlBuDriver.read(proxy, keyFields, rc);
        assertEquals(0, rc[0], proxy.getMessage());

        AnlBuDriver.read(proxy, fields(unknown), rc);
        assertNotEquals(0, rc[0]);
        assertTrue(!proxy.getMessage().isBlank());

        // A file export starts from 0 lines in the fresh directory. For a table export, the import
        // table's rows are counted first, so exactly one new row is expected.
        int before = importTable.startsWith("file:") ? 0 : count(db, importTable);
        AnlBuDriver.write(proxy, "Export", fields(export), rc);
        assertEquals(0, rc[0], proxy.getMessage());
        if (importTable.startsWith("file:"))
            assertEquals(1, java.nio.file.Files.readAllLines(tmp.resolve(importTable.substring(5))).size());
        else
            assertEquals(before + 1, count(db, importTable));
    }

    /** dav2: an asset the dialog created (always virtual) can be deleted again with IDEL. */
    @org.junit.jupiter.api.Test
    void dav2DeletesVirtualAsset() throws Exception {
        resetDatabase("dav2");
        AnlBuProxy proxy = AnlBuDriver.connect("dav2", config("dav2", ""));
        Map<String, String> key = fields("A0010=1,A0015=2,A0020=3,A0025=4711");
        int[] rc = new int[1];
        // The asset is first created with a Dialog put, the same way the put tests do it.
        AnlBuDriver.write(proxy, "Dialog", fields("A0010=1,A0015=2,A0020=3,A0025=4711,A0030=Bagger"), rc);
        assertEquals(0, rc[0], proxy.getMessage());
        de.ixnovo.halloServer.messages.B3MessagePutRequest req = proxy.createPutReq(new java.util.HashMap<>(), "Dialog");
        AnlBuDriver.set(req.getPKeyZeile(0), key);
        // The delete request carries the asset's key together with A0070=X in its data row, and is
        // sent with the operation code IDEL instead of IWRT.
        AnlBuDriver.set(req.getDataZeile(0), fields("A0070=X"));
        assertEquals(0, proxy.anfragen3("ANLPUT", "IDEL", req, proxy.createPutResp("Dialog")), proxy.getMessage());
        AnlBuDriver.read(proxy, key, rc);
        // After the delete, a read of the same key must give rc 1.
        assertEquals(1, rc[0]);
    }

    /** mach: asset numbers are checked against the number range as numbers, its end included. */
    @org.junit.jupiter.api.Test
    void machRangeComparesNumbers() throws Exception {
        resetDatabase("mach");
        // The number range runs from 500 to 10000. Compared as text, "10000" sorts before "500",
        // so only a numeric comparison lets both writes below pass. 10000 itself checks that the
        // end of the range is included.
        AnlBuProxy proxy = AnlBuDriver.connect("mach", config("mach", "?sessionVariables=sql_mode=MSSQL;anlNumKreisStart=500;anlNumKreisEnde=10000"));
        int[] rc = new int[1];
        for (String nr : new String[]{"4712", "10000"}) {
            AnlBuDriver.write(proxy, "Export", fields("A0010=001,A0020=" + nr + ",A0030=Kran"), rc);
            assertEquals(0, rc[0], proxy.getMessage());
        }
    }

    static int count(String db, String table) throws Exception {
        // Opens its own connection for each count, so it does not depend on the adapter's
        // connection.
        try (java.sql.Connection c = DriverManager.getConnection(db, "anlbu", "anlbu"); Statement st = c.createStatement();
             java.sql.ResultSet rs = st.executeQuery("select count(*) from " + table)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * Parses "A0010=001,A0020=4711" into {A0010=001, A0020=4711}, keeping the order of the input.
     * Names and values are trimmed of the blanks around the CSV cells. split("=", 2) keeps any
     * further '=' as part of the value. An entry without '=' makes p[1] throw.
     */
    static Map<String, String> fields(String list) {
        Map<String, String> m = new java.util.LinkedHashMap<>();
        for (String kv : list.split(",")) {
            String[] p = kv.split("=", 2);
            m.put(p[0].trim(), p[1].trim());
        }
        return m;
    }
}
