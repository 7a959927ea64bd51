// Stand-in (not part of the project): the KIRP host system that 003_de's kirp adapter talks to over
// IpLen5 (TCP; every message is its length as five ASCII digits, then the bytes in Cp1252). A
// message is the application id (4), the 02 prefix (version 20, transaction 12, operation 4, user
// 50, return code 2, message 255) and the record of the transaction. The host keeps the asset
// records (key + data) that ANLPUT/IWRT sends, answers ANLGET with the data of a key and ANLQRY
// with the records of the query key's mandant and budget (the first bytes of the key) after the
// token, 40 at most (the adapter's token is the last key without its mandant); an unknown key
// gets return code 1. Its prefix names no version (blank), so the adapter's version comparison
// is skipped.
package local.stubs.kirp;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class KirpHost {
    static final Charset CS = Charset.forName("Cp1252");
    static final int APPL_ID = 4, VERSION = 20, TRAN = 12, OPCODE = 4, USER = 50, RC = 2, MSG = 255;
    static final int PREFIX = VERSION + TRAN + OPCODE + USER + RC + MSG, TOKEN = 255, ROWS = 40;
    /** The row count: a number of 6 digits, right-aligned with room for sign and point. */
    static final int COUNT = 8;
    /** The mandant at the head of a key, which the adapter leaves out of its paging token. */
    static final int MANDANT = 3;

    private final int keyLen, dataLen, queryKeyLen, matchLen;
    private final TreeMap<String, String> records = new TreeMap<>();
    private ServerSocket server;

    /**
     * @param keyLen length of an asset key record, dataLen of its data record, queryKeyLen of the
     *     query key record; matchLen: the leading bytes that query key and asset key share
     */
    public KirpHost(int keyLen, int dataLen, int queryKeyLen, int matchLen) {
        this.keyLen = keyLen;
        this.dataLen = dataLen;
        this.queryKeyLen = queryKeyLen;
        this.matchLen = matchLen;
    }

    /** Listens on 127.0.0.1:port (0: a free one) and answers in the background; returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread c = new Thread(() -> serve(s), "kirp-host-client");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "kirp-host");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    /** The records kept (key -> data). */
    public synchronized Map<String, String> records() {
        return new TreeMap<>(records);
    }

    private void serve(Socket s) {
        try (s) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] head = new byte[5];
                new DataInputStream(in).readFully(head);
                byte[] msg = new byte[Integer.parseInt(new String(head, StandardCharsets.US_ASCII))];
                new DataInputStream(in).readFully(msg);
                byte[] answer = answer(new String(msg, CS)).getBytes(CS);
                out.write(String.format("%05d", answer.length).getBytes(StandardCharsets.US_ASCII));
                out.write(answer);
                out.flush();
            }
        } catch (IOException e) {
            // the adapter closed the connection
        }
    }

    synchronized String answer(String msg) {
        String prefix = pad(msg.substring(APPL_ID), PREFIX);
        String tran = prefix.substring(VERSION, VERSION + TRAN).trim();
        String op = prefix.substring(VERSION + TRAN, VERSION + TRAN + OPCODE).trim();
        String body = msg.length() > APPL_ID + PREFIX ? msg.substring(APPL_ID + PREFIX) : "";
        switch (tran) {
            case "ANLPUT": {
                if (!op.equals("IWRT"))
                    return head(prefix, 98, "Operation nicht unterstuetzt: " + op);
                body = pad(body, keyLen + dataLen);
                String key = body.substring(0, keyLen);
                records.put(key, body.substring(keyLen, keyLen + dataLen));
                return head(prefix, 0, "") + key + records.get(key);
            }
            case "ANLGET": {
                String key = pad(body, keyLen).substring(0, keyLen);
                String data = records.get(key);
                if (data == null)
                    return head(prefix, 1, "Anlagegut nicht vorhanden");
                return head(prefix, 0, "") + data;
            }
            case "ANLQRY": {
                body = pad(body, queryKeyLen + TOKEN);
                String match = body.substring(0, matchLen);
                String after = body.substring(queryKeyLen, queryKeyLen + TOKEN).stripTrailing();
                StringBuilder rows = new StringBuilder();
                String last = "";
                int n = 0;
                for (Map.Entry<String, String> r : records.entrySet()) {
                    if (n == ROWS)
                        break;
                    if (r.getKey().startsWith(match) && r.getKey().substring(MANDANT).stripTrailing().compareTo(after) > 0) {
                        rows.append(r.getKey()).append(r.getValue());
                        last = r.getKey();
                        n++;
                    }
                }
                return head(prefix, 0, "") + String.format("%" + COUNT + "d", n) + pad(last, TOKEN) + rows;
            }
            default:
                return head(prefix, 99, "Transaktion nicht unterstuetzt: " + tran);
        }
    }

    /** The answer's prefix: the request's, without a version, with the return code and message. */
    private static String head(String prefix, int rc, String text) {
        int rcAt = VERSION + TRAN + OPCODE + USER;
        return pad("", VERSION) + prefix.substring(VERSION, rcAt) + pad(String.valueOf(rc), RC) + pad(text, MSG);
    }

    private static String pad(String s, int n) {
        if (s.length() >= n)
            return s.substring(0, n);
        return s + " ".repeat(n - s.length());
    }

    /** java local.stubs.kirp.KirpHost port keyLen dataLen queryKeyLen matchLen */
    public static void main(String[] args) throws Exception {
        KirpHost host = new KirpHost(Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]),
                Integer.parseInt(args[4]));
        System.out.println("KIRP host on 127.0.0.1:" + host.start(Integer.parseInt(args[0])));
        Thread.currentThread().join();
    }
}
