/*
 * Receives print jobs over a length-prefixed socket connection and hands each one to a separate
 * Java process that runs B2Print. main reads leading options and a Port= argument, then loads an
 * optional ini file. The ini file is decrypted if possible and read as plain properties otherwise.
 * main logs in to a server over IpLen5 or OTMA, and then listens on the port (3000 by default). It
 * clones the listener for each connection and runs a new JavaPrint thread on it. main fills the
 * static properties, client, runOpts and runOptsCount before any thread starts. Each thread reads
 * them through run().
 */
package de.ixnovo.javaPrint;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.ConnectionExceptions.B2ConnectionException;
import de.ixnovo.ConnectionPlugins.B2ConnPluginCrypt;
import de.ixnovo.Connections.B2ConnectionClient;
import de.ixnovo.Connections.B2ConnectionListener;
import de.ixnovo.Connections.B2ConnectionServer;
import de.ixnovo.Connections.B2IpImsOtmaClient;
import de.ixnovo.Connections.B2IpLen5Client;
import de.ixnovo.Connections.B2IpLen5Server;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 * Loop der Aufbereitung <br>
 * 
 */
public class JavaPrint implements Runnable {
    /**
     * Per-connection clone of the listener. It is owned by this thread, which closes it at the end
     * of the transfer or on error.
     */
    private B2ConnectionServer server;

    private String threadId;

    /**
     * Loaded once by main from the ini file. It stays empty when no ini file is given.
     */
    static Properties properties = new Properties();

    static B2ConnectionClient client;

    /**
     * The leading "-" arguments of main. run() places them before the B2Print class name in the
     * child command line.
     */
    static String[] runOpts;

    static int runOptsCount;

    /**
     * Main-Methode beim Aufruf von JavaPrint <br>
     * <p>
     * Lauscht auf dem mit <i>Port=</i> angegebenen Port (Standard 3000) auf Druckauftr&auml;ge
     * 
     * @param args <i>-D-Option(-n)</i>, <i>Port=</i>,<i>Parameter-Tabelle</i>
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        B2ByteBuffer byteBuffer = new B2ByteBuffer();
        MessageVorspann loginVorspann = new MessageVorspann("ILOG");
        MessageIpLoginRequest loginRequest = new MessageIpLoginRequest();
        MessageIpLoginResponse loginResponse = new MessageIpLoginResponse();

        String sendePort = null; // Sende-Port des Sende-Programms
        int ix1;

        System.out.println("seriebtf: javaPrint.");

        // This is a lexicographic string comparison of the VM version against "1.4". A lower value
        // stops the program with exit code 16.
        if (System.getProperty("java.vm.version").compareTo("1.4") < 0) {
            System.out.println("*** Falsche Java-Version: " + System.getProperty("java.vm.version")
                    + ". Mindestens erforderlich: 1.4. ***");
            System.exit(16);
        }

        /*
         * Optionen ('-'(Minus) am Anfang) und '*Port=*'-Parameter auswerten,
         * bis zu einem nicht mit '-' beginnenden Parameter
         */
        runOptsCount = 0;
        // The loop stops at the first argument that is neither Port= nor an option, leaving ix1 on
        // it. That index is later used as the ini file path. For example, with "-Dx=1",
        // "Port=4000", "conf.ini", runOptsCount is 1, sendePort is "4000" and ix1 is 2.
        for (ix1 = 0; ix1 < args.length; ix1++) {
            if (args[ix1].startsWith("Port=")) {
                sendePort = args[ix1].split("=", -1)[1];
            } else if (args[ix1].startsWith("-")) {
                runOptsCount++;
            } else {
                break;
            }
        }
        // Copies the first runOptsCount arguments starting at index 0.
        runOpts = new String[runOptsCount];
        System.arraycopy(args, 0, runOpts, 0, runOptsCount);

        // Anmelden, falls eine Ini-Datei angegeben wurde
        if (args.length > runOptsCount + (sendePort == null ? 0 : 1)) {
            B2ByteBuffer encryptedParameters = new B2ByteBuffer();
            // Ini-Datei lesen
            try {
                FileInputStream fileInputStream = new FileInputStream(args[ix1]);
                // A single read call fills the buffer's array, and len takes the byte count it
                // returns.
                encryptedParameters.len = fileInputStream.read(encryptedParameters.buf);
                fileInputStream.close();
            } catch (Exception e) {
                System.out.println("*** Ini-Datei konnte nicht gelesen werden");
                System.exit(16);
            }
            try {
                B2ConnPluginCrypt decrypter = new B2ConnPluginCrypt();

                decrypter.open("");
                // If decrypting or parsing throws, the catch below loads the same raw bytes as
                // plain properties. An unencrypted ini file therefore also works. The program
                // exits only if both attempts fail.
                B2ByteBuffer decryptedParameters = decrypter.decrypt(encryptedParameters);
                properties.load(new ByteArrayInputStream(decryptedParameters.buf, 0, decryptedParameters.len));
            } catch (Exception e) {
                // Wenn eine unverschlüsselte Ini-Datei vorliegt...
                try {
                    properties.load(new ByteArrayInputStream(encryptedParameters.buf, 0, encryptedParameters.len));
                } catch (Exception e2) {
                    System.out.println("*** Ini-Datei kann nicht entschlüsselt werden");
                    System.exit(16);
                }
            }
            System.out.println("... Anmeldung am Server.");
            // The local host address is split at the dots. Each part is converted with toChars to
            // width 3, and the parts are joined with "#" into the login's IP field.
            String[] ipChens = B2Convert.parseArgs(InetAddress.getLocalHost().getHostAddress(), ".");
            StringBuffer sb = new StringBuffer();
            for (ix1 = 0; ix1 < ipChens.length; ix1++) {
                sb.append(B2Convert.toChars(Integer.parseInt(ipChens[ix1]), 3));
                if (ix1 < (ipChens.length - 1)) {
                    sb.append("#");
                }
            }

            System.out.println("    Anmeldung für " + System.getProperty("user.name").trim() + "@" + new String(sb));
            loginRequest.userId.setContent(System.getProperty("user.name").trim());
            loginRequest.ipAddress.setContent(new String(sb));
            // The buffer is reset, then the "ILOG" header is written, then the login request
            // follows it.
            byteBuffer.init();
            loginVorspann.schreibDich(byteBuffer);
            loginRequest.schreibDich(byteBuffer);
            try {
                // If the Connection property is absent, getProperty returns null and
                // equalsIgnoreCase throws. The catch below turns that into "Anmeldung
                // fehlgeschlagen", and startup continues.
                if (properties.getProperty("Connection").equalsIgnoreCase("IpLen5")) {
                    // Verbindung zum Server über Socket
                    client = new B2IpLen5Client();
                    client.setConnectionParms(new String[]{"IpLen5", properties.getProperty("Timeout"), "",
                        properties.getProperty("Ip-Adresse")});
                    byteBuffer.copyFrom(client.converse(byteBuffer));
                } else if (properties.getProperty("Connection").equalsIgnoreCase("otma")) {
                    // Verbindung über OTMA
                    client = new B2IpImsOtmaClient();
                    client.setConnectionParms(new String[]{"IpImsOtma", properties.getProperty("Timeout"), "",
                        properties.getProperty("Ip-Adresse"), properties.getProperty("Transaktion"),
                        properties.getProperty("IMS-Id"), properties.getProperty("Lterm"), properties.getProperty("UserId"), " ",
                        properties.getProperty("PassWd")});
                    // In EBCDIC (Cp273) wandeln
                    String s = new String(byteBuffer.buf, 0, byteBuffer.len, "Cp1252");
                    byteBuffer.init();
                    byteBuffer.add(s.getBytes("Cp273"));
                    byteBuffer.copyFrom(client.converse(byteBuffer));
                    // In Cp1252 wandeln
                    s = new String(byteBuffer.buf, 0, byteBuffer.len, "Cp273");
                    byteBuffer.init();
                    byteBuffer.add(s.getBytes("Cp1252"));
                } else {
                    throw new Exception("falscher Connection-Typ: " + properties.getProperty("Connection"));
                }

                loginResponse.liesDich(byteBuffer);
                // A rejected or failed login is only reported. The program still goes on to listen
                // for print jobs.
                if (!loginResponse.okayCode.toString().equalsIgnoreCase("okay")) {
                    System.out.println("*** Anmeldung abgewiesen:" + loginResponse.okayCode + "/" + loginResponse.fehMel);
                } else {
                    System.out.println("... Anmeldung okay.");
                }

            } catch (Exception e) {
                System.out.println("*** Anmeldung fehlgeschlagen.");
                System.out.println("    " + e.getMessage());
            }
        }

        /*
         * Den Dispatcher starten und in eine Warteschleife gehen; über den
         * Port-Parameter (Port=...) wird der Port bestimmt (Standard 3000)
         */
        int threadNumber = 0;
        // The dispatcher port is Port= if given, otherwise 3000.
        B2ConnectionListener listener = new B2IpLen5Server();
        listener.setConnectionParms(new String[]{"IpLen5", "10000", " ",
            sendePort == null ? "3000" : sendePort, "EBCDIC"});

        try {
            /* Lausche auf einem Port */
            while (true) {
                System.out.println("... warten auf Druckaufträge");
                try {
                    // A BindException from listen ends the program with code 16, so only one
                    // dispatcher runs per port.
                    listener.listen();
                } catch (BindException eb) {
                    System.out.println("javaPrint ist bereits gestartet");
                    System.exit(16);
                }
                // Erzeuge einen neuen Thread für die Verbindung
                String threadId = new String(B2Convert.toUChars(++threadNumber, 3));
                // The clone serves the accepted connection in its own thread, while the original
                // listener goes back to listen.
                B2ConnectionServer server = (B2ConnectionServer) listener.clone();
                B2Protocol.protocol("Neue Verbindung. Thread " + threadId + " gestartet.");
                (new Thread(new JavaPrint(server, threadId))).start();
            }

        } catch (B2ConnectionException ec) {
            // A connection exception leaves the endless loop, and main returns after logging it.
            B2Protocol.protocol(100, ec.getMessage());
        } catch (BindException eb) {
            B2Protocol.protocol(100, "Dispatcher ist bereits gestartet. Port " + sendePort);
            System.exit(16);
        } catch (Exception e) {
            B2Protocol.getInstance().error(e);
        }

    }

    /**
     * Konstruktor Entgegennahme einer Verbindung
     * 
     * @param server ConnectionServer
     * @param threadId Identifikation für Protokoll
     */
    public JavaPrint(B2ConnectionServer server, String threadId) {
        // Only stores the connection and the log id. All work happens in run() once the thread is
        // started.
        this.server = server;
        this.threadId = threadId;
    }

    /**
     * Beginn des Thread <br>
     * 
     */
    public void run() {
        int countD = 0;
        int countI = 0;
        B2ByteBuffer bget = new B2ByteBuffer(); // Empfangen
        B2ByteBuffer bput = new B2ByteBuffer(); // Senden
        Vector argv = new Vector();
        File file = null;
        BufferedWriter writer = null;
        boolean dateiMode = false;

        try {

            // The job's data goes to a temp file in the default temp directory, written as Cp1252
            // text.
            file = File.createTempFile("JavaPrint-", ".dat");
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "Cp1252"));

            /* Schleife bis Uebertragungsende */
            while (true) {
                bget.copyFrom(server.receive());
                // Parsing of each received block starts at offset 0.
                bget.position = 0;
                // Every block, including the final empty one, is acknowledged before parsing. The
                // reply is "OK" plus the block length via toChars width 5, both in EBCDIC. For a
                // 120-byte block, the sender gets "OK" followed by toChars(120, 5).
                bput.init();
                bput.addEbcdic("OK");
                bput.addEbcdic(new String(B2Convert.toChars(bget.len, 5)));
                server.send(bput);

                if (bget.len == 0) {
                    writer.close();
                    server.close();
                    B2Protocol.protocol("Thread " + threadId + ": Übertragung beendet.");
                    B2Protocol.protocol("Thread " + threadId + ": D-Sätze: " + countD);
                    B2Protocol.protocol("Thread " + threadId + ": I-Sätze: " + countI);
                    break;
                }
                // Each segment is a 5-byte EBCDIC decimal length, then that many bytes. The first
                // of those bytes is the record type, and the rest is the content. For example,
                // "00006" followed by "IABCDE" gives s1 "I" and s2 "ABCDE", and position advances
                // by 5 + 6 = 11.
                while (bget.position < bget.len) {
                    int segLen = Integer.parseInt(new String(bget.buf, bget.position, 5, "Cp273"));
                    bget.position += 5;
                    String s1 = new String(bget.buf, bget.position, 1, "Cp273");
                    String s2 = new String(bget.buf, bget.position + 1, segLen - 1, "Cp273");
                    bget.position += segLen;
                    if (s1.equals("")) {
                        continue;
                    }
                    if (s1.equals("D")) {
                        B2Protocol.protocol("D-Zeile : " + s2);
                        String[] sa = B2Convert.parseArgs(s2, "=");
                        if (sa.length >= 2 && sa[0].trim().toLowerCase().equals("verzeichnis")) {
                            writer.close();
                            file.delete();
                            dateiMode = true;
                            // With "<dir>;<ext>", the file name gets a yyyyMMdd-HHmmssSSS time
                            // stamp after "JavaPrint-" and the extension ext. For example,
                            // "Verzeichnis=/out;txt" creates a ".txt" file in /out. createTempFile
                            // adds a unique part to the name.
                            if (sa[1].indexOf(";") >= 0) {
                                // Parameter Verzeichnis=<Verzeichnis>;<Endung>: Dateiname mit Zeitstempel
                                String[] sb = sa[1].trim().split(";", -1);
                                file = File.createTempFile("JavaPrint-" + new SimpleDateFormat("yyyyMMdd-HHmmssSSS").format(new Date())
                                        + "-", "." + sb[1], new File(sb[0]));
                            } else {
                                file = File.createTempFile("JavaPrint-", ".dat", new File(sa[1].trim()));
                            }
                            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "Cp1252"));
                        } else {
                            // Any other D record becomes one argument for B2Print, in arrival
                            // order.
                            argv.add(s2);
                        }
                        countD++;
                    } else if (s1.equals("I")) {
                        writer.write(s2 + "\r\n");
                        countI++;
                    } else {
                        // An unknown record type aborts the job. The catch below deletes the file
                        // and closes the connection.
                        throw new Exception("*** ungültige Zeilenkennung: " + s1 + ".");
                    }
                }
            }
            // Reached only after the empty end block. In file mode, the written file is left where
            // it is.
            if (!dateiMode) {
                B2Protocol.protocol("Start Druckaufbereitung");
                // The arguments are the trimmed D values followed by two more: the canonical file
                // path as Datei= and the word Delete.
                String[] args = new String[argv.size() + 2];
                for (int ix1 = 0; ix1 < argv.size(); ix1++) {
                    args[ix1] = ((String) argv.get(ix1)).trim();
                }
                // Die Datei wird nach der Aufbereitung gelöscht
                args[args.length - 2] = "Datei=" + file.getCanonicalPath();
                args[args.length - 1] = "Delete";
                // The command is the java binary of the running JVM, then -cp with the current
                // class path, then the options of main, then the B2Print class, then its
                // arguments. With one option and two D values, the array has 3 + 1 + 1 + 4 = 9
                // entries.
                String[] runcommand = new String[3 + runOptsCount + 1 + args.length];
                runcommand[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
                runcommand[1] = "-cp";
                runcommand[2] = System.getProperty("java.class.path");
                System.arraycopy(runOpts, 0, runcommand, 3, runOptsCount);
                runcommand[3 + runOptsCount] = B2Print.class.getName();
                System.arraycopy(args, 0, runcommand, 3 + runOptsCount + 1, args.length);
                B2Utils.exec(100, runcommand);
                B2Protocol.protocol("Ende  Druckaufbereitung");
            }
            return;

        } catch (Exception e) {
            // On any error, the writer is closed and the file deleted, even in file mode, and the
            // connection is closed. Errors during this cleanup are ignored so the original
            // exception is still logged.
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception e2) {
            }
            if (file != null) {
                file.delete();
            }
            try {
                if (server != null) {
                    server.close();
                }
            } // Verbindung abbauen
            catch (Exception e1) {
            }
            B2Protocol.protocol("" + e);
        }
    } // run()
}
