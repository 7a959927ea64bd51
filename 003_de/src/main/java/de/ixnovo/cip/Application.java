/*
 * Answers requests whose header names a transaction state, and builds one CSV export line per
 * asset record. execute reads a MsgPrefix3 header, dispatches on tranZustand to handlers that set
 * the shared returnCode and messageText fields, then echoes the header with that code and message
 * plus any returned item. execute is synchronized because those fields are shared. The export path
 * generates a 12-digit zero-padded key, stores it in the coupling field, and maps the field values
 * onto items registered from the cip Export resource. It then drops two items and renders the rest
 * as one semicolon-separated line.
 */
package de.ixnovo.cip;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.messages.MsgPrefix3;

import java.util.Map;

public class Application extends AbstractApplication {

	private String messageText;
	private int returnCode;
	
	/**
	 * Counts in units of 100 ms, so the seed has fewer digits than the raw millisecond time.
	 */
	private static long baseAnlNr = System.currentTimeMillis() / 100l;
	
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
		// Reset on every call so that an earlier request's result cannot leak into this response.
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
				returnCode = 99 ;
				messageText = "Funktion nicht implementiert: " + tranZustand ;
			}
		} catch ( Throwable t ) {
			// 66 marks any throwable raised during dispatch; 99 marks an unknown state, and 98
			// marks an operation the handlers do not serve.
			returnCode = 66 ;
			B2Protocol.protocol(0, "Fehler in CIP-Schnittstelle") ;
			B2Protocol.protocol(0, t.getMessage()) ;
			messageText = t.getMessage() ;
			B2Protocol.getInstance().error(t);
		}
		// The version is blanked and the code and message are overwritten before the request
		// header is echoed as the response header.
		preRequest.versionNumber.setContent("") ;
		preRequest.returnCode.setContent("" + returnCode) ;
		preRequest.fehlermeldung.fromExternalString(messageText) ;
		preRequest.schreibDich(response);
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
	
	/** erzeugt einen Key der Länge 12 */
	public static synchronized String createNewAnlNum() {
	    String ret = ("" + baseAnlNr++) ;
	    // Left-pads with zeros up to 12 characters; for example "12345" gets seven zeros and
	    // becomes "000000012345".
	    String prefix = B2Convert.fill("", 12 - ret.length(), '0');
	    ret = prefix + ret ;
	    return ret ;
	}

	public static String getExportHeaderString() {
		// Returns null, so no header line is supplied for the export.
		return null ;
	}
	
	public static String[] getExportString(int lineNr, Map<String, AnlTabField> mFields, String exportKoppelFieldName) {
		String schluessel = createNewAnlNum() ;
		// With a null coupling field name the key is not stored, but it is still drawn from the
		// counter.
		if ( exportKoppelFieldName != null ) {
			AnlTabField atf = mFields.get(exportKoppelFieldName);
			atf.setStringValue(schluessel);
		}
		
		B3DataGroupItem grp = new B3DataGroupItem();
		XML.registerItemsFromResource("cip", "Export", grp, true, false, true) ;

		// Runs after registration so that the group already holds the configured items to receive
		// the field values.
		XML.mapAtf2AnlDta(mFields, grp);
		
		// dont export these fields
		grp.deRegister("A0001") ;
		grp.deRegister("A0002") ;

		StringBuffer sb = new StringBuffer() ;
		// Writes the remaining items of the group into sb, separated by ';'.
		Methods.getItemAsCSVString(sb, grp, ';', true) ;
		return new String[]{sb.toString()} ;
	}
}
