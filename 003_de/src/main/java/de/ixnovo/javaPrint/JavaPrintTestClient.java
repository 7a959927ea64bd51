/*
 * Reads a text file line by line and sends it to localhost:3000 through an IpLen5 client, checking
 * that each reply starts with "OK". A line starting with R is sent alone, without its R. Other
 * lines are packed into a buffer of length-prefixed records, which is sent whenever the next
 * record would pass 32000 bytes. An empty buffer is sent last to end the session.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Connections.B2ConnectionClient;
import de.ixnovo.Connections.B2IpLen5Client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class JavaPrintTestClient {
    private B2ConnectionClient client = new B2IpLen5Client();
    private B2ByteBuffer b;
    private int countD;

    public JavaPrintTestClient() throws Exception {
        super();
        String parms[] = new String[5];
        parms[0] = "IpLen5";
        parms[1] = "10000";
        parms[2] = " ";
        parms[3] = "localhost:3000";
        parms[4] = "EBCDIC";
        client.setConnectionParms(parms);
        String fileName = "c:/projects/javaprint/temp/javaPrintTest.txt";
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(fileName))));
        try {
        String line;
        b = new B2ByteBuffer();
        // Reading stops at end of file or at the first empty line.
        while (reader.ready()) {
            line = reader.readLine();
            if (line.length() == 0) break;
            if (line.substring(0, 1).equals("R")) {
                b.addEbcdic(line.substring(1));
                converse();
                b.init();
            } else {
                // The buffer is flushed first when this record (a 5-character length field plus
                // the text) would push it past 32000 bytes.
                if (line.length() + 5 + b.len > 32000) {
                    converse();
                    b.init();
                }
                // countD counts every line that does not start with R, not only the D lines.
                countD++;
                if (line.substring(0, 1).equals("D")) {
                    b.addEbcdic(new String(B2Convert.toChars(line.length(), 5)));
                    b.addEbcdic(line);
                } else {
                    b.addEbcdic(new String(B2Convert.toChars(line.length() + 1, 5)));
                    b.addEbcdic("I");
                    b.addEbcdic(line);
                }
            }
        }
        if (b.len > 0) {
            converse();
            b.init();
        }
        b.init();
        converse();
        } finally {
            reader.close();
            client.close();
        }
        System.out.println("Übertragung beendet.");
        System.out.println("D-Sätze: " + countD);
    }

    public static void main(String[] args) throws Exception {
        new JavaPrintTestClient();
    }

    /**
     * converse overwrites b with the reply, so callers must init b before adding new records.
     */
    private void converse() throws Exception {
        b.copyFrom(client.converse(b));
        String response = new String(b.buf, 0, b.len, "Cp273");
        System.out.println("Quittung: " + response);
        if (!response.startsWith("OK"))
                throw new Exception("Quittung nicht OK");
    }
}
