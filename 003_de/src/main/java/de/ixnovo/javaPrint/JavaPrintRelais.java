/*
 * Relays print jobs. main listens on port 3001 with the IpLen5 connection classes and EBCDIC text,
 * and hands each accepted connection to its own thread running run. In run, the caller's first
 * record names a target host and port, and the relay acknowledges it. Every later record is
 * forwarded to that target through converse, and the target's reply is passed back. A zero-length
 * record ends the session after it too has been forwarded, and any failure closes both connections
 * and logs the exception.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Connections.B2ConnectionClient;
import de.ixnovo.Connections.B2ConnectionListener;
import de.ixnovo.Connections.B2ConnectionServer;
import de.ixnovo.Connections.B2IpLen5Client;
import de.ixnovo.Connections.B2IpLen5Server;

import java.net.BindException;
import java.util.Properties;

public class JavaPrintRelais implements Runnable {
    private B2ConnectionServer server;
    private String threadId;
    static Properties properties;
    static B2ConnectionClient client;
    static {
        properties = new Properties();
    }

    public static void main(String[] args) throws Exception {
        System.out.println("seriebtf: javaPrintRelais.");
        // The program stops with exit code 16 if the VM version string sorts before "1.4" as text.
        if (System.getProperty("java.vm.version").compareTo("1.4") < 0) {
            System.out.println("*** Falsche Java-Version: " + System.getProperty("java.vm.version") + ". Mindestens erforderlich: 1.4. ***");
            System.exit(16);
        }
        int threadNumber = 0;
        B2ConnectionListener listener = new B2IpLen5Server();
        String[] parms = new String[5];
        parms[0] = "IpLen5";
        parms[1] = "10000";
        parms[2] = " ";
        parms[3] = "3001";
        parms[4] = "EBCDIC";
        listener.setConnectionParms(parms);
        // Each pass blocks in listen, then clones the listener into a server connection for a new
        // thread, so the loop is free to listen again. threadNumber is incremented before
        // conversion, so the first thread gets number 1.
        do {
            System.out.println("... warten auf Druckaufträge");
            
            try {
            	listener.listen();
            } catch (BindException bindEx) {
            	System.out.println("javaPrintRelais ist bereits gestartet");
            	System.exit(16);
            }
            
            String threadId = new String(B2Convert.toUChars(++threadNumber, 3));
            B2ConnectionServer server = (B2ConnectionServer)listener.clone();
            B2Protocol.protocol("Thread " + threadId + ": gestartet.");
            new Thread(new JavaPrintRelais(server, threadId)).start();
        } while (true);
    }

    public JavaPrintRelais(B2ConnectionServer server, String threadId) {
        super();
        this.server = server;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        B2ByteBuffer received = new B2ByteBuffer();
        B2ByteBuffer reply = new B2ByteBuffer();
        boolean firstRecord = true;
        B2ConnectionClient client = new B2IpLen5Client();
        try {
            do {
                received.copyFrom(server.receive());
                if (firstRecord) {
                    firstRecord = false;
                    String parms[];
                    try {
                        if (received.len != 21) throw new Exception("Satzlänge falsch: " + received.len);
                        String parameterString = new String(received.buf, 0, received.len, "Cp273");
                        parms = new String[5];
                        parms[0] = "IpLen5";
                        parms[1] = "10000";
                        parms[2] = " ";
                        parms[3] =
                                "" + Integer.parseInt(parameterString.substring(0, 3)) + "." +
                                Integer.parseInt(parameterString.substring(4, 7)) + "." +
                                Integer.parseInt(parameterString.substring(8, 11)) + "." +
                                Integer.parseInt(parameterString.substring(12, 15)) + ":" +
                                Integer.parseInt(parameterString.substring(16, 21));
                        parms[4] = "EBCDIC";
                        client.setConnectionParms(parms);
                        B2Protocol.protocol("Thread " + threadId + ": Verbindung wird aufgebaut zu " + parms[3] + ".");
                    } catch (Exception e) {
                        reply.init();
                        reply.addEbcdic("NO");
                        reply.addEbcdic(new String(B2Convert.toChars(received.len, 5)));
                        server.send(reply);
                        throw new Exception("Relais-Satz falsch: " + e);
                    }
                    reply.init();
                    reply.addEbcdic("OK");
                    reply.addEbcdic(new String(B2Convert.toChars(received.len, 5)));
                    server.send(reply);
                } else {
                    reply.copyFrom(client.converse(received));
                    server.send(reply);
                }
            } while (received.len != 0);
            client.close();
            server.close();
            B2Protocol.protocol("Thread " + threadId + ": Übermittlung beendet.");
        } catch (Exception e) {
            // Close failures are ignored so that the original exception is still logged.
            try {
                client.close();
                server.close();
            } catch (Exception e1) { }
            B2Protocol.protocol("" + e);
        }
    }
}
