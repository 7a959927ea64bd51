package de.ixnovo.anlbu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Connection;
import de.ixnovo.Kai.server.KaiSQLBean;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.server.services.connectionService.ConnectionService;
import de.ixnovo.Kai.server.services.ipLen10Service.IpLen10ServiceImpl;
import de.ixnovo.Kai.server.services.mandantenService.MandantenService;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Drives an asset-accounting adapter as the Kai client does: the Buchungskreis names a connection
 * with the adapter's application id and its (compressed) configuration, {@link AnlBuProxy} builds
 * the messages from the adapter's tableau and sends them through the server's IpLen10Service,
 * which loads de.ixnovo.&lt;applID&gt;.Application.
 */
final class AnlBuDriver {
    private AnlBuDriver() {
    }

    static AnlBuProxy connect(String applID, String config) {
        B2Parameter.getInstance().getProperties().put("serviceProvider", serviceProvider(applID, config));
        DtaMandantPKey manHH = new DtaMandantPKey();
        manHH.setMandant("001");
        manHH.setBucKr("0001");
        AnlBuProxy proxy = AnlBuProxy.getInstance();
        proxy.init(manHH, true);
        return proxy;
    }

    /** Forgets the services (other tests of the module find the client's again). */
    static void disconnect() {
        B2Parameter.getInstance().getProperties().remove("serviceProvider");
        AnlBuProxy.getInstance().reset();
    }

    /** The server's services as far as the asset accounting needs them: Buchungskreis 001/0001 with the connection. */
    static ServiceProvider serviceProvider(String applID, String config) {
        Buchungskreis buckr = new Buchungskreis();
        buckr.setMandant("001");
        buckr.setBuckr("0001");
        buckr.setConname("anlbu");
        Connection con = new Connection();
        con.setName("anlbu");
        con.setApplid(applID);
        con.setConfigparams(B2Utils.compress(config));
        IpLen10ServiceImpl ipLen10 = new IpLen10ServiceImpl();
        ipLen10.setSqlBean(new KaiSQLBean(Map.of()));
        ConnectionService connections = service(ConnectionService.class, "getConnection", con);
        MandantenService both = (MandantenService) Proxy.newProxyInstance(AnlBuDriver.class.getClassLoader(),
                new Class<?>[]{MandantenService.class}, (p, m, a) -> m.getName().startsWith("getBuchungskreis") ? buckr : null);
        return (ServiceProvider) Proxy.newProxyInstance(AnlBuDriver.class.getClassLoader(),
                new Class<?>[]{ServiceProvider.class}, (p, m, a) -> switch (m.getName()) {
                    case "getMandantenService" -> both;
                    case "getConnectionService" -> connections;
                    case "getIpLen10Service" -> ipLen10;
                    default -> null;
                });
    }

    @SuppressWarnings("unchecked")
    private static <T> T service(Class<T> type, String method, Object answer) {
        return (T) Proxy.newProxyInstance(AnlBuDriver.class.getClassLoader(), new Class<?>[]{type},
                (p, m, a) -> m.getName().equals(method) ? answer : null);
    }

    static void set(B3DataGroupItem grp, Map<String, String> values) {
        values.forEach((name, value) -> {
            B2DataElementItem item = (B2DataElementItem) grp.getItemByFieldName(name);
            if (item != null) item.fromExternalString(value);
        });
    }

    static String get(B3DataGroupItem grp, String name) {
        return grp.getItemByFieldName(name).toString().trim();
    }

    /** ANLQRY/IQRY with the search fields; the answer (rc in the proxy's last call). */
    static B3MessageQryResponse query(AnlBuProxy proxy, Map<String, String> sKey, int[] rc) {
        return query(proxy, sKey, "", rc);
    }

    /** The page after the answer's last row is empty: the paging ends there instead of starting over. */
    static void assertLastPage(AnlBuProxy proxy, Map<String, String> sKey, B3MessageQryResponse page) {
        int[] rc = new int[1];
        B3MessageQryResponse next = query(proxy, sKey, page.token.toString(), rc);
        assertEquals(0, rc[0], proxy.getMessage());
        assertEquals(0, next.count.getContent());
    }

    private static B3MessageQryResponse query(AnlBuProxy proxy, Map<String, String> sKey, String token, int[] rc) {
        B3MessageQryRequest req = proxy.createQryReq(new HashMap<>());
        set(req.sKey, sKey);
        req.token.setContent(token);
        B3MessageQryResponse resp = proxy.createQryResp();
        rc[0] = proxy.anfragen3("ANLQRY", "IQRY", req, resp);
        return resp;
    }

    /** ANLGET/IANZ for the key; the answer. */
    static B3MessageGetResponse read(AnlBuProxy proxy, Map<String, String> pKey, int[] rc) {
        B3MessageGetRequest req = proxy.createGetReq(new HashMap<>());
        set(req.pKey, pKey);
        B3MessageGetResponse resp = proxy.createGetResp();
        rc[0] = proxy.anfragen3("ANLGET", "IANZ", req, resp);
        return resp;
    }

    /** ANLGET/IANZ by the link key of a row: its key fields as XML.createToken joins them and createPKeyFromToken splits them. */
    static B3MessageGetResponse readByLink(AnlBuProxy proxy, B3DataGroupItem row, int[] rc) {
        B3DataGroupItem key = XML.createPKeyFromToken(proxy.getApplID(), "Dialog", XML.createToken(proxy.getApplID(), "Dialog", row));
        B3MessageGetRequest req = proxy.createGetReq(new HashMap<>());
        for (String name : key.fieldNames()) req.pKey.getItemByFieldName(name).copyFrom(key.getItemByFieldName(name));
        B3MessageGetResponse resp = proxy.createGetResp();
        rc[0] = proxy.anfragen3("ANLGET", "IANZ", req, resp);
        return resp;
    }

    /** ANLPUT/IWRT of key and data in the mode's tableau; the answer. */
    static B3MessagePutResponse write(AnlBuProxy proxy, String mode, Map<String, String> fields, int[] rc) {
        B3MessagePutRequest req = proxy.createPutReq(new HashMap<>(), mode);
        set(req.getPKeyZeile(0), fields);
        set(req.getDataZeile(0), fields);
        B3MessagePutResponse resp = proxy.createPutResp(mode);
        rc[0] = proxy.anfragen3("ANLPUT", "IWRT", req, resp);
        return resp;
    }
}
