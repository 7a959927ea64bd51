package de.ixnovo.Connections;

import de.ixnovo.Basics.B2ByteBuffer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Server side of IpLen5 (see {@link IpLen5}). As listener, parameters: "IpLen5", timeout in ms
 * for reading a message, reserved, port, character set. {@link #listen()} opens the port on its
 * first call (a port in use gives a {@link java.net.BindException}) and waits for a caller;
 * {@link #clone()} returns the server for that caller.
 */
public class B2IpLen5Server implements B2ConnectionListener, B2ConnectionServer {
    private volatile ServerSocket serverSocket;
    private int port;
    private int timeout;
    private Charset charset;
    private Socket socket;

    @Override
    public void setConnectionParms(String[] parms) {
        timeout = IpLen5.timeout(parms[1]);
        port = Integer.parseInt(parms[3].trim());
        charset = IpLen5.charset(parms.length > 4 ? parms[4] : null);
    }

    @Override
    public void listen() throws Exception {
        if (serverSocket == null) {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(port));
            serverSocket = ss;
        }
        socket = serverSocket.accept();
        socket.setSoTimeout(timeout);
    }

    /** The port that is listened on (useful when port 0 let the system choose one). */
    public int getLocalPort() {
        return serverSocket == null ? port : serverSocket.getLocalPort();
    }

    @Override
    public Object clone() {
        B2IpLen5Server server = new B2IpLen5Server();
        server.port = port;
        server.timeout = timeout;
        server.charset = charset;
        server.socket = socket;
        socket = null;
        return server;
    }

    @Override
    public B2ByteBuffer receive() throws Exception {
        return IpLen5.read(socket.getInputStream(), charset);
    }

    @Override
    public void send(B2ByteBuffer message) throws Exception {
        IpLen5.write(socket.getOutputStream(), message, charset);
    }

    @Override
    public void close() throws Exception {
        if (socket != null) socket.close();
        if (serverSocket != null) serverSocket.close();
    }
}
