package de.ixnovo.javaPrint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Connections.B2ConnectionServer;
import de.ixnovo.Connections.B2IpLen5Client;
import de.ixnovo.Connections.B2IpLen5Server;
import de.ixnovo.javaPrint.conec.JavaPrintConec;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The print server JavaPrint, started by its main, with the senders and the relay. */
class JavaPrintServerTest {
    /**
     * Free port found once at startup and shared by all tests; the server listens on it for the
     * rest of the run.
     */
    private static int port;

    @BeforeAll
    static void startServer() throws Exception {
        // Opening and closing a ServerSocket on port 0 yields a free port number for the server to
        // use.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Thread t = new Thread(() -> {
            try {
                JavaPrint.main(new String[]{"Port=" + port});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Marked as daemon so the serving thread does not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        // Polls up to 100 times at 100 ms, about 10 seconds, until the server accepts a
        // connection; if it never does, the loop ends and the tests fail on their own sends.
        for (int i = 0; i < 100; i++) {
            try (java.net.Socket probe = new java.net.Socket("localhost", port)) {
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
    }

    @Test
    void aJobSentByJavaPrintConecIsPrintedToPdf(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("mahnung.pdf").toFile();
        Path d = Files.write(dir.resolve("job.d"), List.of("Layout=MAHNEDA2", "PdfFile=" + pdf));
        File i = PdfText.data("MAHNEDA2.eda", dir);

        // Constructing JavaPrintConec sends the job; the PDF appears later, so await polls for it.
        new JavaPrintConec("localhost:" + port, d.toString(), i.toString(), "Cp1252");

        String text = PdfText.await(pdf);
        assertTrue(text.contains("1. Mahnung"), text);
        assertTrue(text.contains("Max Mustermann"), text);
        assertTrue(text.contains("131,40"), text);
    }

    @Test
    void withVerzeichnisTheDataIsOnlyDroppedAsAFile(@TempDir Path dir) throws Exception {
        Path drop = Files.createDirectory(dir.resolve("drop"));
        // Verzeichnis names the drop directory and, after the semicolon, the extension the dropped
        // file gets.
        Path d = Files.write(dir.resolve("job.d"), List.of("Verzeichnis=" + drop + ";txt", "Layout=MAHNEDA2"));
        Path i = Files.write(dir.resolve("job.i"), List.of("erste Zeile", "zweite Zeile \u00e4\u00f6\u00fc"), Charset.forName("Cp1252"));

        new JavaPrintConec("localhost:" + port, d.toString(), i.toString(), "Cp1252");

        // The dropped file ends every line with CRLF, the last one included, and keeps the Cp1252
        // umlauts.
        String expected = "erste Zeile\r\nzweite Zeile \u00e4\u00f6\u00fc\r\n";
        long end = System.currentTimeMillis() + 10000;
        File[] files;
        String content = "";
        // The file can appear before it is complete, so it is reread until its content matches or
        // 10 seconds pass.
        do {
            Thread.sleep(100);
            files = drop.toFile().listFiles();
            if (files.length == 1) content = PdfText.read(files[0], Charset.forName("Cp1252"));
        } while (!content.equals(expected) && System.currentTimeMillis() < end);
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("JavaPrint-") && files[0].getName().endsWith(".txt"));
        assertEquals(expected, content);
    }

    @Test
    void theRelayForwardsAJobToTheTargetInItsFirstRecord(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("budget.pdf").toFile();
        B2IpLen5Server listener = new B2IpLen5Server();
        // Where the client gives host:port, the listener gets 0; the test then waits until
        // getLocalPort reports the port actually bound.
        listener.setConnectionParms(new String[]{"IpLen5", "10000", " ", "0", "EBCDIC"});
        Thread relay = new Thread(() -> {
            try {
                listener.listen();
                // After listen returns, the relay runs on a clone of the listener.
                new JavaPrintRelais((B2ConnectionServer) listener.clone(), "001").run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        relay.start();
        while (listener.getLocalPort() == 0) Thread.sleep(10);

        B2IpLen5Client client = new B2IpLen5Client();
        client.setConnectionParms(new String[]{"IpLen5", "10000", " ", "localhost:" + listener.getLocalPort(), "EBCDIC"});
        B2ByteBuffer b = new B2ByteBuffer();
        // The first message names the target: 16 characters of address and colon plus the port as
        // five characters, 21 in all, which the relay confirms as OK00021.
        b.addEbcdic("127.000.000.001:" + new String(B2Convert.toChars(port, 5)));
        assertEquals("OK00021", answer(client.converse(b)));

        b.init();
        record(b, 'D', "Layout=FBHHEDA");
        record(b, 'D', "PdfFile=" + pdf);
        for (String line : Files.readAllLines(PdfText.data("FBHHEDA.eda", dir).toPath(), Charset.forName("Cp1252"))) record(b, 'I', line);
        // The relay answers with OK and the five-digit length of the whole message it received.
        assertEquals("OK" + new String(B2Convert.toChars(b.len, 5)), answer(client.converse(b)));
        b.init();
        // An empty message ends the job, and the answer carries its zero length.
        assertEquals("OK00000", answer(client.converse(b)));
        client.close();
        // The relay thread is joined before the listener is closed, so the relay finishes its
        // session first.
        relay.join(10000);
        listener.close();

        String text = PdfText.await(pdf);
        assertTrue(text.contains("Haushaltsplan 2024"), text);
        assertTrue(text.contains("Allgemeine Verwaltung"), text);
    }

    @Test
    void aRelayRecordOfAnotherLengthIsRefused() throws Exception {
        B2IpLen5Server listener = new B2IpLen5Server();
        listener.setConnectionParms(new String[]{"IpLen5", "10000", " ", "0", "EBCDIC"});
        Thread relay = new Thread(() -> {
            try {
                listener.listen();
                new JavaPrintRelais((B2ConnectionServer) listener.clone(), "002").run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        relay.start();
        while (listener.getLocalPort() == 0) Thread.sleep(10);
        B2IpLen5Client client = new B2IpLen5Client();
        client.setConnectionParms(new String[]{"IpLen5", "10000", " ", "localhost:" + listener.getLocalPort(), "EBCDIC"});
        B2ByteBuffer b = new B2ByteBuffer();
        // This target is 14 characters instead of 21, so the relay answers NO with length 14, and
        // its thread ends.
        b.addEbcdic("127.0.0.1:3000");
        assertEquals("NO00014", answer(client.converse(b)));
        client.close();
        relay.join(10000);
        assertFalse(relay.isAlive());
        listener.close();
    }

    private static void record(B2ByteBuffer b, char type, String data) {
        // The five-character length prefix counts the type character plus the data.
        b.addEbcdic(new String(B2Convert.toChars(data.length() + 1, 5)));
        b.addEbcdic(type + data);
    }

    private static String answer(B2ByteBuffer b) throws Exception {
        // Answers come back in EBCDIC; Cp273 decodes them so they can be compared with plain
        // strings.
        return new String(b.buf, 0, b.len, "Cp273");
    }
}
