/*
 * Answers requests whose header names a transaction state, and builds one CSV export line per
 * asset record. execute reads a MsgPrefix3 header, dispatches on its tranZustand to a handler, and
 * each handler reports through the shared returnCode and messageText fields. It then writes the
 * same header back with that code and message, followed by any item the handler returned. execute
 * is synchronized because those fields are instance state shared across calls. getExportString is
 * static: it writes one freshly generated key into the REFIMP and INVNR fields named by the XML
 * configuration, then joins every field value into one line.
 */
package de.ixnovo.ankm;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.messages.MsgPrefix3;

import java.util.Map;

public class Application extends AbstractApplication {

	private String messageText;
	private int returnCode;
	
	/**
	 * Seeded with the class-load time in milliseconds; each createNewAnlNum call returns the
	 * current value and then increments it.
	 */
	private static long baseAnlNr = System.currentTimeMillis();
	
	@Override
	public void destroy() {
	}
	
	@Override
	public synchronized void execute(B2ByteBuffer request, B2ByteBuffer response) {
		MsgPrefix3 preRequest = new MsgPrefix3() ;
		preRequest.liesDich(request);
		String tranZustand = preRequest.tranZustand.toString().trim() ;
		String operation = preRequest.opeCode.toString().trim() ;
		B2DataItem mh = null ;
		// Reset on every call so that a code or message from an earlier request cannot reach this
		// response.
		returnCode = 0 ;
		messageText = "" ;
		try {
			if ( tranZustand.equals("ANLQRY") ) {
				mh = anlqry ( request, operation ) ;
			}
			else if ( tranZustand.equals("ANLGET") ) {
				mh = anlget ( request, operation ) ;
			}
			else if ( tranZustand.equals("ANLBOX") ) {
				mh = anlbox ( request, operation ) ;
			}
			else {
				// 99 marks an unknown transaction state; 98 from the handlers marks a known state
				// whose operation is not served.
				returnCode = 99 ;
				messageText = "Funktion nicht implementiert: " + tranZustand ;
			}
		} catch ( Throwable t ) {
			// 66 marks any exception or error thrown during dispatch; its message goes into the
			// response header as well as the log.
			returnCode = 66 ;
			B2Protocol.protocol(0, "Fehler in AnKom-Schnittstelle") ;
			B2Protocol.protocol(0, t.getMessage()) ;
			messageText = t.getMessage() ;
			B2Protocol.getInstance().error(t);
		}
		preRequest.versionNumber.setContent("") ;
		preRequest.returnCode.setContent("" + returnCode) ;
		preRequest.fehlermeldung.fromExternalString(messageText) ;
		preRequest.schreibDich(response);
		// A payload follows the header only when a handler returned one.
		if ( mh != null ) mh.schreibDich(response) ;
	} ;

	private B2DataItem anlqry ( B2ByteBuffer b, String operation ) {
		// Answers 98 and returns null, so execute writes only the header.
		returnCode = 98 ;
		messageText = "Funktion nicht implementiert: " + operation ;
		return null ;
	}
	
	private B2DataItem anlget ( B2ByteBuffer b, String operation ) {
		returnCode = 98 ;
		messageText = "Funktion nicht implementiert: " + operation ;
		return null ;
	}
	
	private B2DataItem anlbox ( B2ByteBuffer b, String operation ) {
		returnCode = 98 ;
		messageText = "Funktion nicht implementiert: " + operation ;
		return null ;
	}
	
	public static synchronized String createNewAnlNum() {
	    return ("" + baseAnlNr++) ;
	}
	
	public static String[] getExportString(int lineNr, Map<String, AnlTabField> mFields, String exportKoppelFieldName) {
		StringBuffer sb = new StringBuffer();
		String schluessel = createNewAnlNum() ;
		
		// suche das Feld mit der referenz auf dieses Feld
		String refNrFieldName = XML.getValueFromDocument("ankm", "Export", "//feld[dbfieldname='REFIMP']", "./@name") ;
		// A null name means the export configuration has no such field, and the step is skipped.
		if ( refNrFieldName != null ) {
			AnlTabField atf = mFields.get(refNrFieldName);
			atf.setStringValue(schluessel);
		}
		
		// suche das Feld mit der referenz auf dieses Feld
		String inventarNrFieldName = XML.getValueFromDocument("ankm", "Export", "//feld[dbfieldname='INVNR']", "./@name") ;
		if ( inventarNrFieldName != null ) {
			AnlTabField atf = mFields.get(inventarNrFieldName);
			atf.setStringValue(schluessel);
		}
		
		// jetzt das ganze CSV-mässig umsetzen
		for (AnlTabField atf : mFields.values()) {
			B2DataElementItem item = atf.getDataItem() ;
			// Decimal text is turned from comma-decimal form into dot-decimal form: "1.234,56"
			// loses its dot to become "1234,56", then becomes "1234.56".
			if ( item instanceof B2DataElementDecimalItem ) {
				sb.append( item.toString().trim().replaceAll("\\.","").replaceAll("\\,",".") ).append(";");
			}
			else {
				// Semicolons inside text become commas so they cannot split the line; every value,
				// the last one included, is followed by ';'.
				sb.append( item.toString().trim().replaceAll(";",",") ).append(";");
			}
		}
		
		// Columns follow the iteration order of mFields.
		return new String[]{sb.toString()} ;
	}
}
