package de.ixnovo.Kai.client.verbindungen;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.data.DtaConnection;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Stack;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.JOptionPane;

import org.springframework.stereotype.Component;

/**
 * Der Controller für die Verbindungsdaten
 */
@Component
public class CtrlVerbindung extends SubCtrl {

	public CtrlVerbindung() {
		super(ContextVerbindung.class);
	}

	@Override
	public void onInitContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) {
		// ist es der eigene Context?
		if (newContext instanceof ContextVerbindung) {
			ContextVerbindung context=(ContextVerbindung) newContext;
			
			// A fresh record is created every time, so the dialog never edits the table row object
			// directly.
			context.dtaConnection=new DtaConnection();
			context.dtaConnection.pKey.manHH.copyFrom(dc.user.getManHH());
			
			// war es von hier aus gerufen?
			if (oldContext instanceof ContextVerbindungQry) {
				ContextVerbindungQry contextVerbindungQry=(ContextVerbindungQry) oldContext;
				// in contextAuswahl steht die ausgwählte Verbindung
				if (contextVerbindungQry.selectedItem!=null) {
					// dann nehme den ganzen Schmarrn
					context.dtaConnection.copyFrom(contextVerbindungQry.selectedItem);
					// The copied record takes the user's budget, so saving writes under the
					// current user's budget, not the one the row came from.
					context.dtaConnection.pKey.manHH.haushalt.copyFrom(dc.user.getManHH().haushalt);
				}
				
				// dekomprimiere den Parameter
				context.parameter=B2Utils.decompress(context.dtaConnection.data.configparams.toString().trim());
				// entschlüssele das Passwort
				try {
					// A failed decryption does not abort opening the dialog; the password is
					// blanked and a status message is shown.
					context.password=B2Utils.decryptAES(context.dtaConnection.data.passwd.toString().trim());
				} catch (Exception e) {
					context.getWindow().setStatusText("Entschlüsselung des Verbindungs-"
							+ "Passworts fehlgeschlagen.");
					context.password="";
				}
				// Both password fields start equal so that saving without touching them passes the
				// match check in doSave.
				context.password2=context.password;
				context.proxy=!(context.dtaConnection.data.proxyServer.isContentEmpty());
				
				// welcher Opecod wurde gerade ausgewählt
	            if (opecod.equals("ADD")) {
	            	// einfügen
		    		context.setModeInsert();
	            	context.dialogTitle="Verbindung hinzufügen";
					// In insert mode the name is cleared, so a selected connection acts only as a
					// template and does not overwrite it.
					context.dtaConnection.pKey.name.setContent("");
	        		context.setFocusCandidateName("edtName");
	            } else if (opecod.equals("UPD")) {
	            	// ändern
		    		context.setModeUpdate();
	            	context.dialogTitle="Verbindung ändern";
	            } else if (opecod.equals("DEL")) {
	            	// löschen
	           		context.setModeDelete();
	            	context.dialogTitle="Verbindung löschen";
	            } else {
	            	// nur anzeigen
	        		context.setModeShow();
	            	context.dialogTitle="Verbindung anzeigen";
	            }
	            
				// The snapshot must be taken after mode setup and the name reset, otherwise an
				// insert would compare against the template name.
				context.origDtaConnection=(DtaConnection) context.dtaConnection.clone();
				context.origProxy=context.proxy;
				context.origParameter=context.parameter;
				context.origPassword=context.password;
				context.origPassword2=context.password2;
			}
			initButtons(context);
		}
	}

	@Override
	public void onUpdateContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) throws Exception {
		if (newContext instanceof ContextVerbindung) {
			ContextVerbindung context=(ContextVerbindung) newContext;
			
			// von ContextConnectionCert kommend
			if (oldContext instanceof ContextVerbindungCert) {
				ContextVerbindungCert contextConnectionCert=(ContextVerbindungCert) oldContext;
				
				// Certificate data is copied back only when the certificate dialog ended with
				// UEBE; any other exit discards it.
				if (contextConnectionCert.getAction().getActionCode().equals("UEBE")) {
					context.dtaConnection.data.clientCertificate.fromExternalString(((ContextVerbindungCert) oldContext).clientCertificate);
					context.dtaConnection.data.clientCertificatePassPhrase.fromExternalString(((ContextVerbindungCert) oldContext).clientPassword);
					context.dtaConnection.data.serverCertificate.fromExternalString(((ContextVerbindungCert) oldContext).serverCertificate);
					context.dtaConnection.data.serverCertificatePassPhrase.fromExternalString(((ContextVerbindungCert) oldContext).serverPassword);
				}
			}
			
			initButtons(context);
		}
	}

	@Override
	public boolean beforeRemoveContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Throwable {
		if (contextStack.peek() instanceof ContextVerbindung) {
			// Context wird gerade verlassen
			ContextVerbindung context=(ContextVerbindung) contextStack.peek();
			// der vorgegebene Returncode, ggf. woanders geändert
			context.returnCode=opecod;
			
			// beim Verlassen im Einfüge- oder Änderungsmodus
			if (opecod.equals("UP") && (context.isModeInsert() || context.isModeUpdate())) {
				// Verbindungsdatensatz entsprechend den Anpassungen in Passwort, Parameter usw. ändern
				prepareSave(context);

				// und eine evtl. Änderung prüfen
				if (!context.dtaConnection.isContentEqual(context.origDtaConnection)) {
					// Only reached when prepareSave changed something compared to the snapshot;
					// CANCEL or closing keeps the dialog open by returning false.
					int rc=JOptionPane.showConfirmDialog(
							context.getWindow().getDesktopPane(),
							"Sollen die Änderungen gespeichert werden?",
							"Verbindungsdaten speichern?",
							JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
					// wenn abgebrochen wurde, kehre zurück
					if (rc==JOptionPane.CANCEL_OPTION || rc==JOptionPane.CLOSED_OPTION) return false;
					// wenn der User Speichern gewählt hat
					if (rc==JOptionPane.YES_OPTION) {
						doSave(context);
						// Return code tells the caller whether a record was added or changed.
						context.returnCode=(context.isModeInsert()? "VADD":"VUPD");
					}
				}
			}
		}
		return true;
	}

	/**
	 * Sorgt dafür, dass die Buttons richtig gesetzt sind
	 * @param context
	 */
	private void initButtons(ContextVerbindung context) {
		// die vier Buttons werden je nach Situation hiermit erzeugt
		context.isBtnVerbindungHinzufuegenVisible=context.isModeInsert();
		context.isBtnVerbindungAendernVisible=context.isModeUpdate();
		context.isBtnVerbindungLoeschenVisible=context.isModeDelete();
		// The certificate button is available while the connection can be edited.
		context.isBtnVerbindungHttpsVisible=context.isModeInsert() || context.isModeUpdate();
	}

	@Override
	public boolean handleContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Exception {
		if (contextStack.peek() instanceof ContextVerbindung) {
			// der aktuelle Context
			ContextVerbindung context=(ContextVerbindung) contextStack.peek();
			
			// Each action code re-encrypts and compresses the form values before sending and then
			// closes the dialog; a failing send throws and the dialog stays open.
			if (opecod.equals("VADD")) {
				// Daten einfügen
				prepareSave(context);
				doSave(context);

				// Dialog verlassen
				context.getWindow().popContext();
			} else if (opecod.equals("VUPD")) {
				// Daten ändern
				prepareSave(context);
				doSave(context);

				// Dialog verlassen
				context.getWindow().popContext();
			} else if (opecod.equals("VDEL")) {
				// Daten löschen
				prepareSave(context);
				doSave(context);

				// Dialog verlassen
				context.getWindow().popContext();
			} else if (opecod.equals("CERT")) {
				// Zertifikate
				ContextVerbindungCert contextVerbindungCert=new ContextVerbindungCert();
				context.getWindow().pushContext(contextVerbindungCert);
			} else {
				// Unknown codes are left to other controllers.
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Vorbereiten der Daten, bevor sie in die Verbindungsdaten eingetragen werden
	 * @param context
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	private void prepareSave(ContextVerbindung context) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		// ggf. überflüssige Blanks entfernen
		context.password=context.password.trim();
		// An empty password is stored as empty content rather than as an encrypted empty string.
		if (!context.password.isEmpty()) {
			// verschlüssele das Passwort
			context.dtaConnection.data.passwd.setContent(B2Utils.encryptAES(context.password));
		} else {
			context.dtaConnection.data.passwd.setContent("");
		}
		
		// Drop unused whitespace at right end of string
		StringBuffer sb = new StringBuffer();
		// The trimmed lines collected here are not used; the compressed value is built from the
		// whole parameter text, trimmed only at both ends.
		String[] lines = context.parameter.split("\n");
		for (int i=0; i < lines.length; i++) {
			sb.append(lines[i].trim()).append("\n");
		}
		
		// komprimiere die Parameter
		if (!context.parameter.isEmpty()) {
			// Example: text "a=1 \n" is stored compressed as "a=1".
			context.dtaConnection.data.configparams.fromExternalString(B2Utils.compress(context.parameter.trim()));
		} else {
			context.dtaConnection.data.configparams.fromExternalString("");
		}
	}
	
	/**
	 * Wenn der User speichern will
	 * @param context
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	private void doSave(ContextVerbindung context) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		// Verbindung löschen?
		if (context.isModeDelete()) {
			// erzeuge den Request
			B3MessagePutRequest req=MessageFactory.newPutReq(MessageFactory.putConnectionReq);
			// PK reinpacken
			req.getPKeyZeile(0).copyFrom(context.dtaConnection.pKey);
			// schicke ihn
			if (dc.con.anfragen3("CONPUT","IDEL", req, null)==0)
				// wenn es ging, zeige die Meldung an
				context.getWindow().setStatusText(dc.con.getMessage());
			else
				throw new RuntimeException(dc.con.getMessage());
		} else {
			// Prüfen, ob die Passwörter übereinstimmen
			if (!context.password.trim().equals(context.password2.trim()))
				throw new RuntimeException("Passwörter sind unterschiedlich.");
			
			// bereite den Request vor
			B3MessagePutRequest req=MessageFactory.newPutReq(MessageFactory.putConnectionReq);
			// füge die geänderten Daten ein
			req.getPKeyZeile(0).copyFrom(context.dtaConnection.pKey);
			// Insert and update send the same request built from key and data; only the server
			// function IWRT or IUPD differs.
			req.getDataZeile(0).copyFrom(context.dtaConnection.data);
			
			if (context.isModeInsert()) {
				// ab zum Server
				if (dc.con.anfragen3("CONPUT","IWRT", req, null)!=0)
					// fehlgeschlagen
					throw new RuntimeException(dc.con.getMessage());
				else
					// klappte
					context.getWindow().setStatusText(dc.con.getMessage());
			} else {
				// zum Schluß nochmal prüfen, ob sich überhaupt was geändert hat
				if (!context.dtaConnection.isContentEqual(context.origDtaConnection)) {
					// ab zum Server
					if (dc.con.anfragen3("CONPUT","IUPD", req, null)!=0)
						// fehlgeschlagen
						throw new RuntimeException(dc.con.getMessage());
					else
						// hat geklappt
						context.getWindow().setStatusText(dc.con.getMessage());
				}
			}
		}
		// Proxy zurücksetzen, damit die Verbindungen nicht falsch sind
		AnlBuProxy.getInstance().reset();
	}


	/**
	 * Liefert die ApplID
	 * @param dta
	 * @return
	 */
	public String getApplID(DtaConnection dta) {
		// Empty or blank content is reported as null; setApplID maps null back to empty, so the
		// two are inverses.
		String result=dta.data.applid.toExternalString().trim();
		if (result.isEmpty()) return null; else return result;
	}

	/**
	 * Setzt die ApplID
	 * @param dta
	 * @param value
	 */
	public void setApplID(DtaConnection dta, String value) {
		if (value!=null) {
			dta.data.applid.fromExternalString(value);
		} else {
			dta.data.applid.fromExternalString("");
		}
	}
	
	/**
	 * Liefert den Connectiontyp
	 * @param dta
	 * @return
	 */
	public String getConnectionType(DtaConnection dta) {
		// Same null-for-empty rule as getApplID, mirrored by setConnectionType.
		String result=dta.data.type.toExternalString().trim();
		if (result.isEmpty()) return null; else return result;
	}

	/**
	 * Setzt den Connectiontyp
	 * @param dta
	 * @param value
	 */
	public void setConnectionType(DtaConnection dta, String value) {
		if (value!=null) {
			dta.data.type.fromExternalString(value);
		} else {
			dta.data.type.fromExternalString("");
		}
	}

	/**
	 * Liefert true, wenn der Button zum Zertifikate anzeigen angezeigt wird
	 * @return
	 */
	public boolean isBtnZertifikateVisible(DtaConnection dta) {
		// Compared case-insensitively and after trimming, so "https " also matches.
		return dta.data.type.toString().trim().equalsIgnoreCase("HTTPS");
	}
	
	/**
	 * Liefert true, wenn der Verbindungstyp IP lautet
	 * @param dta
	 * @return
	 */
	public boolean isIp(DtaConnection dta) {
		// Prefix test on the upper-cased type, e.g. "iplen2" counts as IP.
		return dta.data.type.toString().toUpperCase().startsWith("IPLEN");
	}
	
	/**
	 * Liefert true, wenn der Verbindungstyp Http lautet
	 * @param dta
	 * @return
	 */
	public boolean isHttp(DtaConnection dta) {
		// Prefix match, so HTTPS types also count as HTTP.
		return dta.data.type.toString().toUpperCase().startsWith("HTTP");
	}
}
