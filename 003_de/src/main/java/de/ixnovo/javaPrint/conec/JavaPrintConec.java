/*
 * Sends two text files line by line over an IpLen5 connection set to EBCDIC and checks a reply for
 * each block. The constructor packs every line of file D, then every line of file I, into
 * length-prefixed records in one shared B2ByteBuffer. It calls converse when the buffer would pass
 * 32000, after each file, and finally with an empty buffer. converse sends the buffer, replaces
 * its content with the reply and throws unless the reply starts with OK, which ends the run and
 * closes the client.
 */
package de.ixnovo.javaPrint.conec;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Connections.B2ConnectionClient;
import de.ixnovo.Connections.B2IpLen5Client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class JavaPrintConec {
	private B2ConnectionClient client = new B2IpLen5Client();
	private B2ByteBuffer buffer;
	private int countD;
	private int countI;
	
	public static void main(String[] args) throws Exception {
		try
		{
			new JavaPrintConec(args[0], args[1], args[2], args.length>=4?args[3]:null);
		}
		catch(Exception e)
		{ 
			B2Protocol.protocol("*** " + e);
			B2Protocol.getInstance().error(e);
		}		
	}
	
	public JavaPrintConec(String ipAddress, String fileNameD, 
			              String fileNameI, String encoding) throws Exception {
		
		// Verbindungsparameter
		String[] sArray = new String[5];
		sArray[0] = "IpLen5";
		sArray[1] = "10000";
		sArray[2] = " ";
		sArray[3] = ipAddress;
		sArray[4] = "EBCDIC";           // Zeichensatz der Verbindung
		client.setConnectionParms(sArray);
		B2Protocol.protocol("Start JavaPrintConec");
		B2Protocol.protocol("Protokoll : " + sArray[0]);
		B2Protocol.protocol("Timeout   : " + sArray[1]);
		B2Protocol.protocol("Adresse   : " + sArray[3]);
		B2Protocol.protocol("CharSet   : " + sArray[4]);

		// Übertragungsbuffer
		buffer = new B2ByteBuffer();

		// Die übertragenen Sätze sind immer von der Form
		//     xxxxxA  hhhhhhhhhhhhhhhhhhhhh 
		// dabei sind xxxxx die Satzlänge (Daten + 1) in Ebcdic, und hhhh... die Daten im Ebcdic.
		// A gibt an, ob der Satz aus der Datei D oder aus der Datei I stammt.
		countD=0;
		countI=0;

		// Datei D
		try {
		InputStreamReader readerD = new InputStreamReader(new FileInputStream(new File(fileNameD)));
		BufferedReader reader = new BufferedReader(readerD);
		try {
		while (reader.ready()) {
			String s1 = reader.readLine();
			// Sends the collected records first when this line plus its five-character length
			// field would push the buffer past 32000.
			if(s1.length()+5+buffer.len>32000)
			{
				converse();
				buffer.init();
			}
			countD++;
			// The length field counts the data plus the one-character marker: a line "ABC" gives
			// B2Convert.toChars(4, 5), then "D", then "ABC".
			buffer.addEbcdic(new String(B2Convert.toChars(s1.length()+1, 5)));
			buffer.addEbcdic("D");
			buffer.addEbcdic(s1);
		}
		if(buffer.len>0) {
			converse();
			buffer.init();
		}
		} finally {
			reader.close();
		}

		// Datei I in der angegebenen Kodierung
		InputStreamReader readerI = new InputStreamReader(new FileInputStream(new File(fileNameI)), 
				                                          (encoding==null)?Charset.defaultCharset().name():encoding);
		reader = new BufferedReader(readerI);
		try {
		B2Protocol.protocol("Encod  I: " + readerI.getEncoding());
		while (reader.ready()) {
			String s1 = reader.readLine();
			if(s1.length()+5+buffer.len>32000)
			{
				converse();
				buffer.init();
			}
			countI++;
			buffer.addEbcdic(new String(B2Convert.toChars(s1.length()+1, 5)));
			buffer.addEbcdic("I");
			buffer.addEbcdic(s1);
		}
		if(buffer.len>0) {
			converse();
			buffer.init();
		}
		} finally {
			reader.close();
		}
		// abschließend einen leeren Puffer senden
		buffer.init();
		converse();
		} finally {
			client.close();
		}
		B2Protocol.protocol("Übertragung beendet.");
		B2Protocol.protocol("D-Sätze: "+countD);
		B2Protocol.protocol("I-Sätze: "+countI);
	}
	
	private void converse() throws Exception {
		// The reply overwrites the sent data in the same buffer, which is why every caller calls
		// init before adding new records.
		buffer.copyFrom(client.converse(buffer));
		String s = new String(buffer.buf, 0, buffer.len, "Cp273");
		B2Protocol.protocol("Quittung: "+ s);
		// A reply that does not start with OK aborts the whole transfer; the constructor's finally
		// block still closes the client.
		if(!s.startsWith("OK"))
			throw new Exception("Quittung nicht OK");
	}

}
