/*
 * Transfers inventory items to the asset book and undoes such transfers. On export, it pages
 * through a server query of eligible items and evaluates each item's formulas. It then groups the
 * numbers of items with A0001 = J by A0002, rereads each item in full, and passes each group,
 * together with the tableau fields, to the export filter and then to the writer under a new batch
 * number. On import, each query page handed in is scanned, and the assignment of every item
 * carrying the reader's batch number is reset. The count fields persist across calls, so one
 * instance serves one run.
 */
package de.ixnovo.Kai.filterCtrl;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.cache.AnlTableauFieldCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaAnlTabField;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaInvSKey01;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FormelParser;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Translator.FileWriter;
import de.ixnovo.Translator.XLSWriter;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ProgressMonitor;

/**
 * Überleitung von Inventargütern in das Anlagenbuch.<br>
 * Der Export fasst die Inventargüter nach Anlagegruppe (A0002) zusammen und
 * übergibt sie unter einer neuen Batchnummer an das Anlagenbuch.<br>
 * Der Import nimmt die Zuordnungen eines Übergabelaufs wieder zurück.
 *
 */
public class AnlBuCtrl extends FilterCtrl {

	/**
	 * Running record counter shared across calls: import uses it for progress and the first-call
	 * message, and export resets it to zero before the writing phase.
	 */
	private int count = 0;
	/**
	 * Accumulates deletions over all import pages and is reported once, on the last page.
	 */
	private int countDel = 0;

	/**
	 * Rücknahme der Zuordnungen des erzeugten Anlagegutes zu Inventargütern.
	 *
	 * @see de.ixnovo.Kai.filterCtrl.FilterCtrl#processImportRecord(java.lang.Object)
	 */
	protected boolean processImportRecord(Object record) throws Exception {

		// Export builds batch numbers from the first letter of the mode, so a leading 'D' marks a
		// Dialog run, and that flag is passed on below.
		String batchNum = reader.getSource().toString().trim();
		// Count is still zero only before the first row of the first page, so the start message
		// appears once per run.
		if (count == 0)
			protocol("INF", "", "Anlagen-Übergabelauf " + batchNum + " wird rückgängig gemacht.");

		if (record == null)
			return false;

		DialogController.getInstance();
		B3MessageQryResponse resp = (B3MessageQryResponse) record;
		for (int i = 0; i < resp.count.getContent(); i++) {
			progressMonitor.setProgress(++count);
			DtaInv invOrig = (DtaInv) resp.getZeile(i);

			// alle zugeordneten Inventargüter kriegen neue Anlageverknüpfung
			if (invOrig.data.batchnum.toString().trim().equals(batchNum)) {
				// The change is made on a copy, while the message below reads anlkey from the
				// unchanged response row.
				DtaInv inv = new DtaInv();
				inv.copyFrom(invOrig);

				KaiClient.getInstance().getCtrlAnl().setZuordnungStatus(inv, null, null, "?", batchNum.charAt(0) == 'D',
						true);

				protocol("DEL", inv.pKey.nummer.toString(),
						"Zuordnung zu Anlagegut "
								+ KaiClient.getInstance().getCtrlAnl().getPrintKey(inv.pKey.manHH, invOrig.data.anlkey)
								+ " gelöscht.");
				countDel++;
			}
		}

		// Protokollnachricht erzeugen
		if (resp.count.getContent() < resp.zeile.length) {
			protocol("INF", "", countDel + " Zuordnungen gelöscht.");
			return false; /* eof */
		} else
			return true;
	}

	/**
	 * Export geht in die folgende Richtung<br>
	 * Inventare mit Abgangskennzeichen L werden ignoriert<br>
	 * Template-Inventargüter werden ignoriert.<br>
	 * Inventare, die bereits einer anderen Anwendung oder einem Anlagegut
	 * zugeordnet sind, werden ignoriert.<br>
	 * Übernommen werden nur Inventare mit A0001 = J, zusammengefasst nach der
	 * Anlagegruppe A0002.<br>
	 * <code>batchnum</code> wird auf einen neuen Wert gesetzt<br>
	 *
	 * @see de.ixnovo.Kai.filterCtrl.FilterCtrl#processExportRecord()
	 */
	public boolean processExportRecord() throws Exception {
		String applMode;
		// File and Excel writers always use the Export tableau; other writers take Export or
		// Dialog depending on the proxy setting.
		if ((writer instanceof FileWriter) || (writer instanceof XLSWriter))
			applMode = "Export";
		else
			applMode = AnlBuProxy.getInstance().doesNeuanlageWithExportTableau() ? "Export" : "Dialog";
		DialogController dc = DialogController.getInstance();

		// Items whose number lies within the template range are excluded from the query below. The
		// batch number set next is the mode's first letter followed by the current milliseconds,
		// passed through fill with 18 and trimmed.
		String[] templateRange = Methods.getTemplateRange();
		// Batchnummer aus dem Anfangsbuchstaben des Modus und der aktuellen Zeit
		AnlBuProxy.getInstance().setLastBatchNum(B2Convert.fill("" + applMode.charAt(0) + System.currentTimeMillis(), 18).trim());
		if (count == 0)
			protocol("INF", "", "Anlagen-Übergabelauf " + AnlBuProxy.getInstance().getLastBatchNum() + " wird ausgeführt.");

		DtaAnlTab anlTab = CtrlAnl.getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH(), applMode);
		// Without a tableau for the mode there are no user fields to merge, so the run stops here.
		if (anlTab == null)
			throw new Exception("Für die Überleitung ist ein " + applMode + "-Tableau erforderlich.");

		Map<String, DtaAnlTabField> mUserAtf = dc.cacheManager.get(AnlTableauFieldCache.class)
				.getAll(KeyConverter.getAnlTableauKey(dc.user.getManHH(), anlTab.pKey.tabname.toString()));
		Map<String, AnlTabField> mAtf = CtrlAnl.createAtfList(anlTab.data.applid.toString().trim(),
				anlTab.data.applmode.toString().trim(), true, false, true, true, mUserAtf);
		int countValidInv = 0;
		int countCandidateInv = 0;

		// Formelfunktionen für alle Inventare gemeinsam
		FormelFunctions formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(),
				dc.user.getUser(), dc.user.getBuckr());

		// A LinkedHashMap keeps groups in the order they were first met, so assets are written in
		// read order.
		Map<String, List<String>> gruppen = new LinkedHashMap<String, List<String>>();

		// The query excludes items with departure flag L, items marked noaanlbu, and items bound
		// to another application or already linked to an asset key.
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
		((DtaInvSKey01) req.sKey).manHH.copyFrom(dc.user.getManHH());
		((DtaInvSKey01) req.sKey).whereKlausel.setContent( //
				" and i.kzAbgang<>'L' and i.noaanlbu=' ' and " //
						+ "(i.aapplid =' ' or i.aapplid is null or (i.aapplid ='" + AnlBuProxy.getInstance().getApplID()
						+ "' and (i.anlkey=' ' or i.anlkey is null))) and "
						+ "not (i.nummer>='" + templateRange[0] + "' and i.nummer<='" + templateRange[1] + "') ");
		// wir lesen ALLES
		req.token.fromExternalString("");

		// An empty token starts at the beginning; the loop ends on a nonzero return code or an
		// empty page, and the token is carried forward after each page.
		int returnCode = dc.con.anfragen3("INVQRY", "IQRY", req, resp);
		while (returnCode == 0 && resp.count.getContent() != 0) {

			for (int i = 0; i < resp.count.getContent(); i++) {
				if (progressMonitor.isCanceled())
					throw new Exception("Operation abgebrochen.");

				// Inventar übernehmen
				DtaInv inv = new DtaInv();
				// Each row is copied so that formulas work on a separate object while the response
				// is reused for the next page.
				inv.copyFrom(resp.getZeile(i));

				// Inventar für die Formelfunktionen setzen
				formelFunctions.setInv(inv);

				// freie Felder des Inventars ermitteln
				Map<String, FreeItem> mFreeItems = FidMethods.getFreeItems(dc.cacheManager, inv, null);

				// Ergänzung durch User definierte Felder
				mFreeItems.putAll(mAtf);

				// Since putAll replaces equal keys, tableau fields override an item's own free
				// items of the same name before the formulas are computed.
				FormelParser fp = new FormelParser();
				fp.init(mFreeItems, formelFunctions);
				// wir haben alle Daten? Ermitteln wir die Formeln
				fp.computeAllFormeln(true);

				// Abbruch, wenn die Anbindung an das Anlagenbuch nicht mehr initialisiert ist
				if (!AnlBuProxy.getInstance().isInitialized())
					throw new Exception("Operation abgebrochen.");

				// nur bei A0001-J importieren
				FreeItem fi = mFreeItems.get("A0001");
				// Only A0001 = J, ignoring case and spaces, takes part; all other items are just
				// counted.
				if (fi != null && fi.getStringValue().trim().equalsIgnoreCase("J")) {

					// wo fassen wir bereits die Güter zusammen?
					fi = mFreeItems.get("A0002");
					String anlGru;
					// A blank A0002 uses the item's own number as key. So items 100 and 101 with
					// group G1 form one asset, while item 102 with a blank group forms its own.
					if (fi != null && fi.getStringValue().trim().length() > 0)
						anlGru = fi.getStringValue();
					else
						// wir kriegen keine Übergruppe. Jeder geht für sich!
						anlGru = inv.pKey.nummer.toString();

					List<String> numList = gruppen.get(anlGru.toString());
					if (numList == null)
						gruppen.put(anlGru.toString(), numList = new ArrayList<String>());
					numList.add(inv.pKey.nummer.getContent());
					countValidInv++;
				}
				// Progress counts every candidate read, not only those grouped.
				progressMonitor.setProgress(++countCandidateInv);
				progressMonitor.setNote("Inventar " + countCandidateInv + " von " + progressMonitor.getMaximum() + " gelesen.");
			} // for 0 to count

			// wir setzen den Read Contiuer und führen den Read nochmal aus
			req.token.copyFrom(resp.token);
			returnCode = dc.con.anfragen3("INVQRY", "IQRY", req, resp);
		}
		// Wir sind fertig
		progressMonitor.setProgress(progressMonitor.getMaximum());

		// The writing phase needs at least one grouped item and no cancellation; it opens a new
		// monitor with a maximum of twice the valid count.
		if (countValidInv > 0 && !progressMonitor.isCanceled()) {
			progressMonitor.close();
			progressMonitor = new ProgressMonitor(getDesktopPane(), filter.getExportName(), "", 0, countValidInv * 2);
			progressMonitor.setNote("");
			count = 0;

			for (List<String> numList : gruppen.values()) {
				try {
					// Progress advances by the whole group size before the group is written.
					count += numList.size();
					progressMonitor.setProgress(count);
					progressMonitor.setNote("Anlage " + count + " von " + countValidInv + " geschrieben.");
					if (progressMonitor.isCanceled())
						throw new Exception("Operation abgebrochen.");
					Vector<DtaInv> vInv = new Vector<DtaInv>();
					for (String num : numList) {
						// Inventar vollständig lesen
						B3MessageGetRequest invreq = MessageFactory.newGetReq(MessageFactory.getInvReq);
						B3MessageGetResponse invresp = MessageFactory.newGetResp(MessageFactory.getInvResp);
						((DtaInvPKey) invreq.pKey).manHH.copyFrom(dc.user.getManHH());
						((DtaInvPKey) invreq.pKey).nummer.setContent(num);

						// Items that cannot be read are left out, and a group with none readable
						// is skipped.
						if (dc.con.anfragen3("INVGET", "IANZ", invreq, invresp) == 0) {
							DtaInv dtaInv = new DtaInv();
							dtaInv.copyFrom(invresp.data);
							vInv.add(dtaInv);
						}
					}

					if (vInv.size() > 0) {
						// Aufruf der Filterfunktion
						Object[] result = (Object[]) ((IExportFilter) filter).processExportRecord(new Object[]{vInv, mAtf});
						if (result != null) {
							if (result.length == 1) {
								// import Zeile weiterschreiben
								Object[] record = new Object[4];
								record[0] = vInv;
								record[1] = result[0];
								record[2] = new ArrayList<String[]>();
								// Writer record layout: items, filter result, message list and
								// batch number; entries in the list after the write are logged as
								// type, key and text.
								record[3] = AnlBuProxy.getInstance().getLastBatchNum();

								writer.write(record);

								// Protokollnachricht erzeugen
								ArrayList<String[]> messages = (ArrayList<String[]>) record[2];
								for (int i = 0; i < messages.size(); i++) {
									String[] s = messages.get(i);
									protocol(s[0], s[1], s[2]);
								}
							}
						} // jetzt keine Meldung
					}
				} catch (ImportException e) {
					// An ImportException affects only its own group; the loop goes on with the
					// next one.
					protocol("***", e.getKey(), e.getMessage());
				}
			}
		} else {
			// The empty message appears only when nothing was grouped at all, not after a
			// cancellation.
			if (gruppen.size() == 0)
				protocol("***", "", "Keine Datensätze vorhanden.");
		}
		// False tells the caller the whole export was handled in this single call.
		return false;
	}

	/**
	 * Keine Verarbeitung.
	 *
	 * @see de.ixnovo.Kai.filterCtrl.FilterCtrl#processUndoRecord(java.lang.Object)
	 */
	protected boolean processUndoRecord(Object o) {
		// Undo is a no-op that reports no further records.
		return false;
	}

	/**
	 * wir liefern die Anzahl der zugeordneten Güter
	 *
	 * @see de.ixnovo.Kai.filterCtrl.FilterCtrl#getImportRecordCount()
	 */
	protected int getImportRecordCount() throws Exception {
		DialogController dc = DialogController.getInstance();

		String[] templateRange = Methods.getTemplateRange();
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
		// The count response is requested here, so the server returns one row holding a total
		// instead of item rows.
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
		((DtaInvSKey01) req.sKey).manHH.copyFrom(dc.user.getManHH());
		((DtaInvSKey01) req.sKey).whereKlausel.setContent( //
				" and i.noaanlbu=' ' and " + //
						"(i.aapplid=' ' or i.aapplid is null or (i.anlkey<>' ' and not anlkey is null)) and "
						+ "not (i.nummer>='" + templateRange[0] + "' and i.nummer<='" + templateRange[1] + "') ");
		// This filter differs from the export one: it has no departure-flag test and also counts
		// items that already carry an asset key.
		int returnCode = dc.con.anfragen3("INVQRY", "CNT", req, resp);
		if (returnCode == 0) {
			DtaCountData dta = (DtaCountData) resp.getZeile(0);
			return dta.count.getContent();
		} else {
			// A failed count aborts the import with the connection's message.
			throw new ImportAbortException(null, dc.con.getMessage());
		}
	}

	/**
	 * Wir liefern die Anzahl der exportierbaren Anlagegüteter
	 *
	 * @see de.ixnovo.Kai.filterCtrl.FilterCtrl#getExportRecordCount()
	 */
	protected int getExportRecordCount() {
		DialogController dc = DialogController.getInstance();

		// The filter matches the export query exactly, so the count equals the number of candidate
		// items read there.
		String[] templateRange = Methods.getTemplateRange();
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
		((DtaInvSKey01) req.sKey).manHH.copyFrom(dc.user.getManHH());
		((DtaInvSKey01) req.sKey).whereKlausel.setContent( //
				" and i.kzAbgang<>'L' and i.noaanlbu=' ' and " //
						+ "(i.aapplid = ' ' or i.aapplid is null or (i.aapplid ='" + AnlBuProxy.getInstance().getApplID()
						+ "' and (i.anlkey=' ' or i.anlkey is null))) and " //
						+ "not (i.nummer>='" + templateRange[0] + "' and i.nummer<='" + templateRange[1] + "') ");

		int returnCode = dc.con.anfragen3("INVQRY", "CNT", req, resp);
		if (returnCode == 0) {
			DtaCountData dta = (DtaCountData) resp.getZeile(0);
			return dta.count.getContent();
		} else {
			// Failures are wrapped unchecked because this method declares no checked exceptions.
			throw new RuntimeException(dc.con.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.filterCtrl.FilterCtrl#getType()
	 */
	public String getType() {
		// Display name of this transfer type.
		return "Überleitung Anlagenbuch";
	}

}
