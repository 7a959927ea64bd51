/*
 * Sends each message to an IpLen5 server and reads one reply over a socket kept open between
 * calls. setConnectionParms must be called first: it takes the timeout, address and character set
 * from the parameter array. converse connects lazily, writes the message, reads the reply and
 * drops the socket after any failure, so the next call reconnects.
 */
package de.ixnovo.Connections;

import de.ixnovo.Basics.B2ByteBuffer;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Client of an IpLen5 server (see {@link IpLen5}). Parameters: "IpLen5", timeout in ms,
 * reserved, "host:port", character set. The connection is opened by the first
 * {@link #converse} and stays open until {@link #close()}.
 */
public class B2IpLen5Client implements B2ConnectionClient {
    private String host;
    private int port;
    private int timeout;
    private Charset charset;
    private Socket socket;

    @Override
    public void setConnectionParms(String[] parms) {
        timeout = IpLen5.timeout(parms[1]);
        String address = parms[3].trim();
        // Split at the last colon: "host:4711" gives host "host" and port 4711; without a colon,
        // substring throws.
        int idx = address.lastIndexOf(':');
        host = address.substring(0, idx);
        port = Integer.parseInt(address.substring(idx + 1).trim());
        charset = IpLen5.charset(parms.length > 4 ? parms[4] : null);
    }

    @Override
    public B2ByteBuffer converse(B2ByteBuffer message) throws Exception {
        if (socket == null) {
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(host, port), timeout);
                s.setSoTimeout(timeout);
            } catch (Exception e) {
                // Closes the half-opened socket; the field stays null, so the next call tries
                // again.
                try { s.close(); } catch (Exception ignored) { }
                throw e;
            }
            socket = s;
        }
        try {
            IpLen5.write(socket.getOutputStream(), message, charset);
            return IpLen5.read(socket.getInputStream(), charset);
        } catch (Exception e) {
            try { socket.close(); } catch (Exception ignored) { }
            socket = null;
            throw e;
        }
    }

    @Override
    public void close() throws Exception {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
