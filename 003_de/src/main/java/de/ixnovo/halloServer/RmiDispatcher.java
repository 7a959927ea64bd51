package de.ixnovo.halloServer;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Connections.B2ConnectionClient;

/**
 * Connection client that hands the messages to an {@link IpLen10Service} (a local bean, or the
 * server's through a remote proxy), compressed as that service expects.
 */
public class RmiDispatcher implements B2ConnectionClient {

    private IpLen10Service service;

    public void setService(IpLen10Service service) {
        this.service = service;
    }

    @Override
    public void setConnectionParms(String[] parms) {
        // the service is set with setService
    }

    @Override
    public B2ByteBuffer converse(B2ByteBuffer message) throws Exception {
        if (service == null) throw new IllegalStateException("Kein Dienst für die Verbindung gesetzt.");
        return B2Utils.decompress(service.converse(B2Utils.compress(message)));
    }

    @Override
    public void close() {
        service = null;
    }
}
