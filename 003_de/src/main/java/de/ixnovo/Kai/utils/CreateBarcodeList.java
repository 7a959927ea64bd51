/*
 * Writes barcode lists as text files, one trimmed barcode per line. Barcodes come either from a
 * start number and a count, stepped on by an inventory-number formatter, or from paged INVQRY
 * server queries whose pages are written as they arrive. The Collection overload resolves the
 * target file and keeps the chosen name and append flag on the instance, so after the first write
 * every later write on the same object appends. A command-line entry writes a numbered range
 * without any dialogs.
 */
package de.ixnovo.Kai.utils;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.FileDialog;
import de.ixnovo.DataItems.IFormatter;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaInvSKey01;
import de.ixnovo.Kai.formatter.IInvNumFormatter;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JOptionPane;

public class CreateBarcodeList {

	/**
	 * Remembered target; once set, calls passing a null name reuse it and skip the dialog.
	 */
	private String fileName = null;
	private boolean append = false;

	public void createFileWithFileChooser(IFormatter formatter, String startBarcode, int anzahl,
			String fileName) throws Exception {
		createFileWithFileChooser(getBarcodes(formatter, startBarcode, anzahl), fileName);
	}

	/**
	 * The count is preset to 1 so the loop runs at least once. Each response token is copied into
	 * the request to fetch the next page, and the loop ends when a page comes back with count
	 * zero.
	 */
	public void createFileWithFileChooser(DtaInvSKey01 invSKey, String fileName) throws Exception {
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
		req.sKey.copyFrom(invSKey);
		resp.count.setContent(1);
		boolean first = true;
		ArrayList<String> barcodes = new ArrayList<>();
		while (resp.count.getContent() != 0) {
			int rc = DialogController.getInstance().con.anfragen3("INVQRY", "IQRY", req, resp);
			// A nonzero code throws the connection's message, or a generic text with the code when
			// there is no message.
			if (rc == 0) {
				req.token.copyFrom(resp.token);
				barcodes.clear();
				for (int i = 0; i < resp.count.getContent(); i++) {
					DtaInv inv = (DtaInv) resp.getZeile(i);
					barcodes.add(inv.pKey.nummer.toString());
				}
				// Only an empty first page is an error; a later empty page just ends the loop.
				if (first && barcodes.size() == 0) {
					throw new Exception("Es wurden keine Barcodes gefunden.");
				} else {
					first = false;
					if (barcodes.size() > 0)
						createFileWithFileChooser(barcodes, fileName);
				}
			} else {
				String message = DialogController.getInstance().con.getMessage();
				if (message != null && message.length() > 0) {
					throw new Exception(message);
				} else {
					throw new Exception("Fehler " + rc + " beim INVQRY.");
				}
			}
		}
	}

	public void createFileWithFileChooser(Collection<String> barcodes, String fileName)
			throws Exception {
		if (fileName == null) {
			fileName = this.fileName;
		}
		// The dialog, existence check and append prompt happen only when no name was passed and
		// none is remembered.
		if (fileName == null) {
			JDesktopPane parent = DialogController.getInstance().getDesktopPane();
			if (fileName == null) {
				fileName = FileDialog.execute(parent, "Barcode-Liste", "Erstellen", "txt");
				if (fileName == null) {
					throw new IOException("Erstellen der Barcode-Liste abgebrochen.");
				}
			}
			File file = new File(fileName);
			if (file.exists()) {
				if (!file.isFile()) {
					throw new IOException("Ausgewählte Datei ist nicht gültig.");
				} else {
					int choice = JOptionPane.showConfirmDialog(
							DialogController.getInstance().getDesktopPane(),
							"Die Datei\n" + file.getAbsolutePath()
									+ "\nist bereits vorhanden.\n\nMöchten Sie die neuen Barcodes an die vorhandene Datei anhängen?",
							"Anhängen?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
					// NO keeps the current flag, which is false on a first write, so the file is
					// overwritten. Cancel or closing the dialog aborts.
					if (choice == JOptionPane.YES_OPTION) {
						append = true;
					} else if (choice != JOptionPane.NO_OPTION) {
						throw new IOException("Erstellen der Barcode-Liste abgebrochen.");
					}
				}
			}
		}
		// The name is stored before writing, so it is remembered even if the write fails.
		this.fileName = fileName;
		createFile(fileName, barcodes, append);
		append = true;
	}

	/**
	 * An empty collection throws before the stream opens, so an existing file is not truncated.
	 * Lines always end in a bare newline.
	 */
	private static void createFile(String fileName, Collection<String> barcodes, boolean appand)
			throws Exception {
		FileOutputStream fos = null;
		PrintWriter p = null;
		if (barcodes.size() == 0) {
			throw new Exception("Es wurden keine Barcodes gefunden.");
		}
		try {
			fos = new FileOutputStream(new File(fileName), appand);
			p = new PrintWriter(fos, true);
			for (String barcode : barcodes) {
				p.write(barcode.trim() + "\n");
			}
		} finally {
			if (p != null) {
				p.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}

	public String getFileName() {
		return this.fileName;
	}

	/**
	 * A count of 0 gives an empty list. A count of 1 needs no incrementing formatter. Larger
	 * counts need an IInvNumFormatter whose canIncrement is true. The start value is normalized
	 * through the key's external format, and each later entry increments the previous one.
	 */
	private static List<String> getBarcodes(IFormatter formatter, String startBarcode, int anzahl)
			throws Exception {
		List<String> result = new ArrayList<>();
		String actBarcode = null;
		if (anzahl < 0) {
			throw new Exception("Anzahl der Barcodes ist kleiner als 0.");
		}
		if (anzahl > 1) {
			// check formatter canIncrement
			if (!(formatter instanceof IInvNumFormatter)) {
				throw new Exception("Nummern können nicht fortlaufend erzeugt werden.");
			}
			if (!((IInvNumFormatter) formatter).canIncrement()) {
				throw new Exception("Nummern können nicht fortlaufend erzeugt werden.");
			}
		}
		for (int i = 0; i < anzahl; i++) {
			if (actBarcode == null) {
				// Startnummer über DtaInvPKey in das externe Format bringen
				DtaInvPKey dtaInvPKey = new DtaInvPKey();
				dtaInvPKey.nummer.fromExternalString(startBarcode);
				actBarcode = dtaInvPKey.nummer.toExternalString();
			} else {
				actBarcode = ((IInvNumFormatter) formatter).incrementNumber(actBarcode);
			}
			result.add(actBarcode);
		}
		return result;
	}

	/**
	 * Arguments are file, start and stop. Parse errors here happen outside the try.
	 */
	public static void main(String[] args) {
		String fileName = args[0];
		int start = Integer.valueOf(args[1]);
		int stop = Integer.valueOf(args[2]);
		try {
			String startBarcode = Methods.calcCheckSum(start + "0");
			// The range is inclusive: start 100 and stop 104 gives 5. If stop is below start minus
			// 1, the count is negative and getBarcodes throws.
			int anzahl = stop - start + 1;
			List<String> barcodes = getBarcodes(InvNumFormatterFactory.getFormatter("Standard-Inventarnummer"), startBarcode, anzahl);
			createFile(fileName, barcodes, false);
		} catch (Exception e) {
			// Failures are logged, not rethrown.
			B2Protocol.getInstance().error(e);
		}
	}
}
