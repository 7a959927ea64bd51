package de.ixnovo.halloServer;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Connections.B2ConnectionClient;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.halloServer.messages.DtaApplID;
import de.ixnovo.halloServer.messages.MsgPrefix3;

import java.util.Properties;

/**
 * A client's connection to an application of the server in the 02.03 protocol:
 * {@link #anfragen3} sends application id, {@link MsgPrefix3} (version, transaction, operation,
 * user) and the request, and reads the answer's prefix (return code, message) and data. The
 * messages go through a {@link RmiDispatcher}, whose service the caller sets.
 */
public class B2Connection {

    private final String applID;
    private final String version;
    private final B2ConnectionClient client;
    private String userID = "";
    private String profile;
    private int retcode;
    private String message = "";
    private final char[] status = new char[2];

    /**
     * A connection as the properties name it: Connection=IpLen5 to a host at Ip-Adresse (host:port,
     * Timeout in ms, CodeSet EBCDIC or not); the others (Http/Https/local...) go through a dispatcher.
     */
    public B2Connection(Properties properties, String applID, String version) {
        this.applID = applID;
        this.version = version;
        if (properties.getProperty("Connection", "").equalsIgnoreCase("IpLen5")) {
            de.ixnovo.Connections.B2IpLen5Client ipLen5 = new de.ixnovo.Connections.B2IpLen5Client();
            ipLen5.setConnectionParms(new String[]{"IpLen5", properties.getProperty("Timeout"), "",
                properties.getProperty("Ip-Adresse"), properties.getProperty("CodeSet")});
            this.client = ipLen5;
        } else
            this.client = new RmiDispatcher();
        B2Protocol.protocol(10, "Verbindung " + properties.getProperty("Connection", "local") + " für " + applID + " " + version);
    }

    /** A connection to the service, for the user. */
    public B2Connection(IpLen10Service service, String userID, String applID, String version) {
        this(new Properties(), applID, version);
        ((RmiDispatcher) client).setService(service);
        this.userID = userID;
    }

    public B2ConnectionClient getConnectionClient() {
        return client;
    }

    public void setUser(String userID, String profile) {
        this.userID = userID == null ? "" : userID;
        this.profile = profile;
    }

    /**
     * Sends the request for transaction and operation and reads the answer into {@code resp}
     * (also when the return code is not 0; a null resp reads nothing). Returns the return code;
     * the message is {@link #getMessage()}. A transport error gives 99.
     */
    public int anfragen3(String tranZustand, String opCode, B2DataItem req, B2DataItem resp) {
        B2ByteBuffer out = new B2ByteBuffer();
        DtaApplID id = new DtaApplID();
        id.applID.setContent(applID);
        id.schreibDich(out);
        MsgPrefix3 prefix = new MsgPrefix3();
        prefix.versionNumber.setContent(version);
        prefix.tranZustand.setContent(tranZustand);
        prefix.opeCode.setContent(opCode);
        prefix.userID.setContent(userID);
        prefix.schreibDich(out);
        if (req != null) req.schreibDich(out);
        try {
            B2ByteBuffer in = client.converse(out);
            prefix.liesDich(in);
            String rc = prefix.returnCode.toString().trim();
            retcode = rc.isEmpty() ? 0 : Integer.parseInt(rc);
            message = prefix.fehlermeldung.toExternalString().trim();
            if (resp != null && in.position < in.len) resp.liesDich(in);
        } catch (Exception e) {
            retcode = 99;
            message = e.getMessage() == null ? e.toString() : e.getMessage();
            B2Protocol.getInstance().error(e);
        }
        return retcode;
    }

    /** Sends a whole message as it is and returns the answer. */
    public B2ByteBuffer sendenEmpfangen(B2ByteBuffer request) throws Exception {
        return client.converse(request);
    }

    public String getMessage() {
        return message;
    }

    public int getRetcode() {
        return retcode;
    }

    /**
     * The two status characters of the connection (the client compares them to see whether the
     * server's data changed). The 02.03 prefix of this implementation carries no status, so they
     * keep their initial value; the caches find changes through their versions (CacheManager).
     */
    public char[] getStatus() {
        return status.clone();
    }

    public void close() throws Exception {
        client.close();
    }
}
