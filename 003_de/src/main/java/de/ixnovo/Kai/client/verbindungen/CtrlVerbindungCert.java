/*
 * Drives the certificate dialog that opens from the connection dialog. On entry it copies the
 * connection's certificate paths and decrypted pass phrases into a ContextVerbindungCert. The user
 * then picks files through CLTC and SRVC. On UEBE, or on a confirmed exit, doSave checks the
 * repeated passwords and replaces the plain pass phrases in the context with AES-encrypted ones.
 * CtrlVerbindung.onUpdateContext copies these context fields back into the connection when the
 * action code is UEBE, so the context is the only state the two controllers share.
 */
package de.ixnovo.Kai.client.verbindungen;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.FileDialog;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.ScreenItems2.B2DialogContext;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Stack;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.JOptionPane;

import org.springframework.stereotype.Component;

/**
 * Controller für das Zertifikate zum Speichern der Verbindung
 */
@Component
public class CtrlVerbindungCert extends SubCtrl {
	public CtrlVerbindungCert() {
		super(ContextVerbindungCert.class);
	}

	@Override
	public void onInitContext(String opecod, B2DialogContext oldContext,	B2DialogContext newContext) {
		if (newContext instanceof ContextVerbindungCert) {
			ContextVerbindungCert context=(ContextVerbindungCert) newContext;
			
			if (oldContext instanceof ContextVerbindung) {
				ContextVerbindung contextVerbindung=(ContextVerbindung) oldContext;
				
				// The dialog takes over the insert, update, delete or show mode of the calling
				// connection dialog.
				context.setMode(contextVerbindung.getMode());
				
				context.clientCertificate=contextVerbindung.dtaConnection.data.clientCertificate.toString().trim();
				// A pass phrase that cannot be decrypted is reported in the status line and
				// replaced by an empty string, so the dialog still opens.
				try {
					context.clientPassword=B2Utils.decryptAES(contextVerbindung.dtaConnection.data.clientCertificatePassPhrase.toString().trim());
				} catch (Exception e) {
					context.getWindow().setStatusText("Entschlüsselung des "
							+ "Client-Passworts fehlgeschlagen.");
					context.clientPassword="";
				}
				// Prefilling the repeat field with the same value lets doSave's equality check
				// pass when the user leaves the password untouched.
				context.clientPassword2=context.clientPassword;
							
				context.serverCertificate=contextVerbindung.dtaConnection.data.serverCertificate.toString().trim();
				try {
					context.serverPassword=B2Utils.decryptAES(contextVerbindung.dtaConnection.data.serverCertificatePassPhrase.toString().trim());
				} catch (Exception e) {
					context.getWindow().setStatusText("Entschlüsselung des "
							+ "Server-Passworts fehlgeschlagen.");
					context.serverPassword="";
				}
				context.serverPassword2=context.serverPassword;
				
				// The snapshot is taken after decryption, so beforeRemoveContext compares plain
				// text against plain text.
				context.origClientCertificate=context.clientCertificate;
				context.origClientPassword=context.clientPassword;
				context.origServerCertificate=context.serverCertificate;
				context.origServerPassword=context.serverPassword;
			}
		}
	}

	@Override
	public boolean beforeRemoveContext(String opecod, B2DataItem currentDataItem,
			Stack<B2DialogContext> contextStack) throws Exception {
		// Only the UP opecod triggers the change check. A change in any one of the four fields is
		// enough to ask the user whether to save.
		if (contextStack.peek() instanceof ContextVerbindungCert) {
			// Context wird gerade verlassen
			ContextVerbindungCert context=(ContextVerbindungCert) contextStack.peek();
			// der vorgegebene Returncode, ggf. woanders geändert
			context.returnCode=opecod;

			// abgehend von ContextConnection
			if (opecod.equals("UP")) {
				// der User hat die Pfade geändert
				if (!(context.clientCertificate.equals(context.origClientCertificate))
						|| !(context.clientPassword.equals(context.origClientPassword))
						|| !(context.serverCertificate.equals(context.origServerCertificate))
						|| !(context.serverPassword.equals(context.origServerPassword))) {
					// Cancel or closing the prompt returns false. No falls through to true without
					// saving.
					int rc=JOptionPane.showConfirmDialog(
							context.getWindow().getDesktopPane(),
							"Sollen die Änderungen gespeichert werden?",
							"Zertifikate speichern?",
							JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
					// wenn abgebrochen wurde, kehre zurück
					if (rc==JOptionPane.CANCEL_OPTION || rc==JOptionPane.CLOSED_OPTION) return false;
					// wenn der User Speichern gewählt hat
					if (rc==JOptionPane.YES_OPTION) {
						// After saving, the return code becomes UEBE instead of the incoming
						// opecod.
						doSave(context);
						context.returnCode="UEBE";
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean handleContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack)	throws Exception {
		if (contextStack.peek() instanceof ContextVerbindungCert) {
			ContextVerbindungCert context=(ContextVerbindungCert) contextStack.peek();

			// CLTC and SRVC only change the selected path. Nothing is encrypted or written until
			// doSave runs.
			if (opecod.equals("CLTC")) {
				// der User drückt den Button "Client-Zertifikat auswählen"
				String fileName=FileDialog.execute(
						context.getWindow().getDesktopPane(),
						"Client-Zertifikat auswählen",
						"Auswählen",
						null, "*", 0);
				// A null file name, for example when the file dialog is cancelled, keeps the
				// previous path.
				if (fileName!=null) {
					// der wurde was ausgesucht
					context.clientCertificate=fileName;
				}
			} else if (opecod.equals("SRVC")) {
				// der User drückt den Button "Server-Zertifikat auswählen"
				String fileName=FileDialog.execute(
						context.getWindow().getDesktopPane(),
						"Server-Zertifikat auswählen",
						"Auswählen",
						null, "*", 0);
				if (fileName!=null) {
					// der wurde was ausgesucht
					context.serverCertificate=fileName;
				}
			} else if (opecod.equals("UEBE")) {
				// der User drückt den Button "Übernehmen"
				doSave(context);
				// doSave runs before popContext, so a password mismatch throws and leaves the
				// dialog on the stack.
				context.getWindow().popContext();
			} else {
				// Any other opecod is reported as not handled.
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Beim Speichern der Zertifikate
	 * @param context
	 * @throws InvalidKeyException 
	 * @throws NoSuchAlgorithmException 
	 * @throws NoSuchPaddingException 
	 * @throws UnsupportedEncodingException 
	 * @throws BadPaddingException 
	 * @throws IllegalBlockSizeException 
	 */
	private void doSave(ContextVerbindungCert context) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
		// sind beide Passworte gleich?
		if (!context.clientPassword.equals(context.clientPassword2))
				throw new RuntimeException("Passwörter für Client-Zertifikat sind unterschliedlich.");
		// The repeat check compares the raw strings before trimming, so "abc " and "abc" count as
		// different.
		if (!context.serverPassword.equals(context.serverPassword2))
			throw new RuntimeException("Passwörter für Server-Zertifikat sind unterschliedlich.");
			
		// Client-Passwort verschlüsseln
		context.clientPassword=context.clientPassword.trim();
		// An empty or blank pass phrase stays empty and is not encrypted.
		if (!context.clientPassword.isEmpty())
			context.clientPassword=B2Utils.encryptAES(context.clientPassword);
		
		// Server-Passwort verschlüsseln
		context.serverPassword=context.serverPassword.trim();
		if (!context.serverPassword.isEmpty())
			context.serverPassword=B2Utils.encryptAES(context.serverPassword);
	}
}
