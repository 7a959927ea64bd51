package de.ixnovo.Kai.client.abi;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.cache.AbiBereichCache;
import de.ixnovo.Kai.cache.AbiStammCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RaumListeCache;
import de.ixnovo.Kai.cache.ZaehllisteCache;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.data.DtaAbiBereich;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.Kai.data.DtaErgListeSKey01;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.Kai.data.DtaZaehlListe;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.JOptionPane;
import org.springframework.stereotype.Component;

@Component
public class CtrlAbi extends SubCtrl {

	private void initBereichFormelCount(ContextBereich context)
	{
		// Counts the areas that have a formula; it is reset first so repeated calls don't add up.
		Map<String,DtaAbiBereich> map = dc.cacheManager.get(AbiBereichCache.class).getAll(context.abiStamm.pKey);
		context.formelCount = 0;
		for(DtaAbiBereich dtaAbiBereich : map.values())
		{
			if (!dtaAbiBereich.data.formel.isContentEmpty())
				context.formelCount++;
		}
	}

	/**************************************************************************************************************************************************************/
	/* setzt den Aufnahmedialog zurueck */
	/**************************************************************************************************************************************************************/
	private void resetAufnahmeDialog(ContextAufnahme context)
	{
		context.setFocusInitialized(false);
		context.setFocusCandidateName(null);
		// neuer leerer Zaehlsatz im aktuellen Gang
		context.editItem = new DtaZaehlListe();
		context.editItem.pKey.gangkey.copyFrom(context.gang.pKey);
		context.sperren = true;
		// The actual panel is used when it is active or the inventory is a first capture; the
		// target panel only when panel 0 is active.
		if (context.activePanelIdx == 1 || (context.abistamm.data.ersterf.isTrue()))
			context.selectedItem = (DtaZaehlListe) context.istScrollPanel.setSelectedItem(null);
		else
		{
			if (context.activePanelIdx == 0)
				context.selectedItem = (DtaZaehlListe) context.sollScrollPanel.setSelectedItem(null);
		}

	}

	private boolean selectZaehlSatz(ContextAufnahme context)
	{
		context.setFocusInitialized(false);
		context.setFocusCandidateName(null);
		context.editItem.copyFrom(context.selectedItem);
		// Auf alle Fälle vollständige Standortdaten
		context.editItem.data.istgebaeude.copyFrom(context.standort.pKey.gebaeude);
		context.editItem.data.istetage.copyFrom(context.standort.pKey.etage);
		context.editItem.data.istraum.copyFrom(context.standort.pKey.raum);
		
		
		// Ist-Menge nur bei Nullwert und ohne Erfasser initialisieren
		if ((context.editItem.data.istmenge.getContent().compareTo(new BigDecimal("0")) == 0) && (context.editItem.data.userid.isContentEmpty()))
			context.editItem.data.istmenge.copyFrom(context.editItem.data.sollmenge);
		// freigeben des Speichernbuttons
		context.sperren = false;

		// Fokus im Panel ändern
		ZaehllisteCache zaehllisteCache = (ZaehllisteCache) dc.cacheManager.get(ZaehllisteCache.class);
		DtaZaehlListe dtaZl = zaehllisteCache.get(KeyConverter.getZaehlListePKey(context.standort.pKey, context.editItem.pKey.nummer.toString()));
		if (dtaZl != null) 
		{
			if (context.activePanelIdx == 1 || (context.abistamm.data.ersterf.isTrue())) 
			{
				// Clearing first makes the panel register the new selection even when the same
				// record was already selected.
				context.istScrollPanel.setSelectedItem(null);
				context.selectedItem = (DtaZaehlListe) context.istScrollPanel.setSelectedItem(dtaZl);
			} 
			else 
			{
				context.sollScrollPanel.setSelectedItem(null);
				context.selectedItem = (DtaZaehlListe) context.sollScrollPanel.setSelectedItem(dtaZl);
			}
		}

		return true;
	}


	/**************************************************************************************************************************************************************/
	/* Vergleichen von Sollsatz mit Istsatz */
	/**************************************************************************************************************************************************************/

	public static boolean isSollEqualIst(DtaErgListe dtaElSoll, DtaErgListe dtaElIst) throws Exception {
		return dtaElSoll.data.neu.isContentEqual(dtaElIst.data.neu)
				&& dtaElSoll.data.bezeichnung.isContentEqual(dtaElIst.data.bezeichnung)
				&& dtaElSoll.data.gebaeude.isContentEqual(dtaElIst.data.gebaeude)
				&& dtaElSoll.data.etage.isContentEqual(dtaElIst.data.etage)
				&& dtaElSoll.data.raum.isContentEqual(dtaElIst.data.raum)
				&& dtaElSoll.data.menge.isContentEqual(dtaElIst.data.menge)
				&& dtaElSoll.data.einheit.isContentEqual(dtaElIst.data.einheit)
				&& dtaElSoll.data.chkabgang.isContentEqual(dtaElIst.data.chkabgang)
				&& dtaElSoll.data.fremdschluessel.isContentEqual(dtaElIst.data.fremdschluessel);
	}

	public static String getOpenLineKey(DtaRaumListe value)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(value.pKey.gebaeude.getContent());
		sb.append(value.pKey.etage.getContent());
		sb.append(value.pKey.raum.getContent());
		return sb.toString();
	}

	public static Map<String,DtaErgListeSKey01> getErgHeadMap(B2Connection con, String mandant, String bucKr, String abiNummer)
	{
		Map<String,DtaErgListeSKey01> result = new TreeMap<String,DtaErgListeSKey01>();

		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryHElstReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryHElstResp);

		DtaAbiStammPKey pKey = (DtaAbiStammPKey) req.sKey;
		pKey.manHH.mandant.setContent(mandant);
		pKey.manHH.haushalt.setContent(bucKr);
		pKey.abinummer.setContent(abiNummer);
		int rc = con.anfragen3("ELSTQRY", "IQRH", req, resp);
		while ((rc == 0) && (resp.count.getContent() != 0)) 
		{
			for (int i = 0; i < resp.count.getContent(); ++i) 
			{
				DtaErgListeSKey01 dta = new DtaErgListeSKey01();
				dta.copyFrom(resp.getZeile(i));
				// The key is the start inventory number, so a later row with the same number
				// replaces an earlier one in the sorted result.
				result.put(dta.invNummerVon.getContent(),dta);
			}
			// A page holding fewer rows than the response buffer is the last one; stopping here
			// saves a round trip that would only return a count of zero.
			if (resp.count.getContent() < resp.zeile.length)
				break;
			// Passing the server's continuation token back makes the next request return the
			// following page, not the first one again.
			req.token.copyFrom(resp.token);
			rc = con.anfragen3("ELSTQRY", "IQRH", req, resp);
		}
		// A nonzero return code from any page, including the first, discards the rows already
		// collected and raises the connection's message.
		if (rc != 0)
			throw new RuntimeException(con.getMessage());

		return result;
	}


	/**
	 * Collects count records for one item: first the cached record under its primary key, then
	 * every record the server finds under the same foreign key. Results are keyed by number, so
	 * the cached record is overwritten by the server's copy when both share a number.
	 */
	private Map<String, DtaZaehlListe> getZaehlDatenProInventarnummerUndFremdschluessel(DtaZaehlListe dtaZl) 
	{
		Map<String, DtaZaehlListe> result = new TreeMap<String, DtaZaehlListe>();
		/* zuerst über den Primärschlüssel im Cache suchen */
		ZaehllisteCache zaehllisteCache = dc.cacheManager.get(ZaehllisteCache.class);
		DtaZaehlListe dtaZaehl = zaehllisteCache.get(dtaZl.pKey);

		if (dtaZaehl != null)
			result.put(dtaZaehl.pKey.nummer.toString(), dtaZaehl);
		
		/* Dann über den User-Key (=Fremdschlüssel) suchen */
		if (!dtaZl.data.fremdschluessel.isContentEmpty())
		{
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryZlstByFremdReq);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryZlstResp);

			req.sKey.copyFrom(dtaZl);

			int rc = dc.con.anfragen3("ZLSTQRY", "IQRF", req, resp);
			while ((rc == 0) && (resp.count.getContent() != 0)) 
			{
				for (int i = 0; i < resp.count.getContent(); ++i) 
				{
					DtaZaehlListe dta = new DtaZaehlListe();
					dta.copyFrom(resp.getZeile(i));
					result.put(dta.pKey.nummer.toString(), dta);
				}
				if (resp.count.getContent() < resp.zeile.length)
					break;
				req.token.copyFrom(resp.token);
				rc = dc.con.anfragen3("ZLSTQRY", "IQRF", req, resp);
			}
			if (rc != 0)
				throw new RuntimeException(dc.con.getMessage());
		}
		return result;
	}


	public static TreeMap<String, DtaErgListe> getErgListe(B2Connection con, DtaErgListeSKey01 sKey01)
	{
		TreeMap<String, DtaErgListe> result = new TreeMap<String, DtaErgListe>();
		// A null key yields an empty map without contacting the server.
		if (sKey01 == null)
			return result;
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryElstReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryElstResp);

		req.sKey.copyFrom(sKey01);
		int rc = con.anfragen3("ELSTQRY", "IQRY", req, resp);
		while ((rc == 0) && (resp.count.getContent() != 0)) {
			for (int i = 0; i < resp.count.getContent(); ++i) {
				DtaErgListe dta = new DtaErgListe();
				dta.copyFrom(resp.getZeile(i));
				// The key joins number and walk number as plain strings, so the same inventory
				// number can appear once per walk; ordering follows that concatenated text.
				result.put(dta.pKey.nummer.getContent() + dta.pKey.gangnr.getContent(), dta);
			}
			if (resp.count.getContent() < resp.zeile.length)
				break;
			req.token.copyFrom(resp.token);
			rc = con.anfragen3("ELSTQRY", "IQRY", req, resp);
		}
		if (rc != 0)
			throw new RuntimeException(con.getMessage());

		return result;
	}

	/**************************************************************************************************************************************************************/
	/* aktualisiert den Inventurstamm */
	/**************************************************************************************************************************************************************/
	private boolean updateInventur(String opCode, ContextInventur context, boolean withWarning) {
		String now = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// The status date is refreshed only while the status is below 2; later saves keep the
		// earlier date.
		if (context.editItem.data.status.getContent() < 2)
			context.editItem.data.datumstatus.setContent(now);

		if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
			context.editItem.data.datumstart.fromExternalString((context.datumStart != null) ? Const.SDF_ddMMyyyy.format(context.datumStart) : "");
			context.editItem.data.datumende.fromExternalString((context.datumEnde != null) ? Const.SDF_ddMMyyyy.format(context.datumEnde) : "");
		}

		if (!opCode.equals("IDEL")) {
			// evtl. fehlerhafte Daten
			if (context.editItem.data.bezeichnung.isContentEmpty()) {
				context.editItem.data.bezeichnung.setFAttribut('X');
				context.getWindow().setStatusText("Bezeichnung erforderlich.");
				return false;
			}
			if (context.editItem.data.inventurleiter.isContentEmpty()) {
				context.editItem.data.inventurleiter.setFAttribut('X');
				context.getWindow().setStatusText("Inventurleiter erforderlich.");
				return false;
			}
			// Ende darf nicht vor Start liegen
			if ((context.editItem.data.datumende.toInternalString().trim().length() > 0) && (context.editItem.data.datumstart.toInternalString().trim().compareTo(context.editItem.data.datumende.toInternalString().trim()) >= 1)) {
				context.editItem.data.datumstart.setFAttribut('X');
				context.editItem.data.datumende.setFAttribut('X');
				context.getWindow().setStatusText("Ende-Datum liegt vor Start-Datum.");
				return false;
			}
		}

		// Status transitions (OPEN, STMI, STAR, ENDE, FERT) all change the status by one and are
		// then saved as a status-only update under IUPS.
		if (opCode.equals("OPEN")) {
			// Opening needs at least one area in the plan for this inventory.
			if (dc.cacheManager.get(AbiBereichCache.class).size(context.editItem.pKey) == 0) {
				context.getWindow().setStatusText("Es ist noch kein Sachplan eingerichtet.");
				return false;
			}
			context.editItem.data.status.setContent(context.editItem.data.status.getContent() + 1);
			opCode = "IUPS";
		} else if (opCode.equals("STMI")) {
			// The warning text depends on the status before stepping back; with withWarning false
			// the status drops without a dialog.
			if (withWarning) {
				if (context.editItem.data.status.getContent() == 1) {
					if (JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(),
							"Achtung! Durch Zurücksetzen der Inventur gehen alle eingerichteten Inventur-Gänge verloren. Weiter?",
							"Inventur zurücksetzen ?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != 0)
						return false;
				} else if (context.editItem.data.status.getContent() == 2) {
					if (JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(),
							"Achtung! Durch Zurücksetzen der Inventur gehen alle erfassten Daten verloren. Weiter?",
							"Inventur zurücksetzen ?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != 0)
						return false;
				} else if (context.editItem.data.status.getContent() == 3) {
					if (JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(),
							"Achtung! Durch Zurücksetzen der Inventur gehen die Daten der Nachbearbeitung verloren. Weiter?",
							"Inventur zurücksetzen ?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != 0)
						return false;
				} else if (context.editItem.data.status.getContent() == 4) {
					if (JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(),
							"Achtung! Durch Zurücksetzen der beendeten Inventur können Daten verloren gehen. Weiter?",
							"Inventur zurücksetzen ?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != 0)
						return false;
				}
			}
			// No lower bound is checked here, so a status of 0 would become -1.
			context.editItem.data.status.setContent(context.editItem.data.status.getContent() - 1);
			opCode = "IUPS";
		} else if (opCode.equals("STAR")) {
			context.editItem.data.status.setContent(context.editItem.data.status.getContent() + 1);
			if (context.editItem.data.datumstart.isContentEmpty())
				context.editItem.data.datumstart.setContent(now);
			opCode = "IUPS";
		} else if (opCode.equals("ENDE")) {
			context.editItem.data.status.setContent(context.editItem.data.status.getContent() + 1);
			if (context.editItem.data.datumende.isContentEmpty()) {
				// The end date defaults to today, unless the start lies in the future, in which
				// case it equals the start so the end is never before it.
				if (context.editItem.data.datumstart.toInternalString().compareTo(now) <= 0)
					context.editItem.data.datumende.setContent(now);
				else
					context.editItem.data.datumende.copyFrom(context.editItem.data.datumstart);
			}
			opCode = "IUPS";
		} else if (opCode.equals("FERT")) {
			if (JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(),
					"Soll die Inventur " + context.editItem.pKey.abinummer.toString() + " wirklich beendet werden?",
					"Inventur beenden?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != 0)
				return false;
			context.editItem.data.status.setContent(context.editItem.data.status.getContent() + 1);
			opCode = "IUPS";
		} else if (opCode.equals("IWRT")) {
			// A new inventory gets the number of its year followed by "-00000", e.g. year 2024
			// gives "2024-00000".
			context.editItem.pKey.abinummer.setContent(context.editYearItem.toString() + "-00000");
		} else if (opCode.equals("IDEL")) {
			// At status 4 or higher deletion always asks; below that it asks only when areas
			// exist, so an inventory without a plan is deleted silently.
			if (context.editItem.data.status.getContent() >= 4) {
				if (JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(),
						"Soll die Inventur " + context.editItem.pKey.abinummer.toString()
								+ " und alle damit verbundenen Daten wirklich gelöscht werden?",
								"Inventur löschen?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != 0)
					return false;
			} else {
				int bereiche = dc.cacheManager.get(AbiBereichCache.class).size(context.editItem.pKey);
				if (bereiche > 0
						&& JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(),
								"Achtung!\n\nDie Inventur wurde noch nicht beendet.\nSoll die nicht beendete Inventur "
										+ context.editItem.pKey.abinummer.toString()
										+ " und alle damit verbundenen Daten wirklich gelöscht werden?",
										"Nicht beendete Inventur löschen?", JOptionPane.YES_NO_OPTION,
										JOptionPane.WARNING_MESSAGE) != 0)
					return false;
			}
		}

		try {
			AbiStammCache abiStammCache = dc.cacheManager.get(AbiStammCache.class);
			// With nothing selected only an insert is allowed; every other code returns false,
			// though the finally block still refreshes the view.
			if (context.selectedItem == null) {
				// Insert
				if (opCode.equals("IWRT")) {
					try {
						context.selectedItem = context.editItem;
						// The selection is set before the insert so that, on success, the new row
						// is what the edit pane shows.
						context.model.addRowValue(abiStammCache.insert(context.editItem));
						context.getWindow().setStatusText(abiStammCache.getLastMessage());
					} catch (Exception e) {
						context.editItem.pKey.abinummer.setFAttribut('X');
						context.getWindow().setStatusText(e.getMessage());
						return false;
					}
				} else
					return false;
			} else if (opCode.equals("IUPD")) {
				// update
				try {
					context.selectedItem = context.model.updateRowValue(context.selectedItem, abiStammCache.update(context.editItem));
					context.getWindow().setStatusText(abiStammCache.getLastMessage());
				} catch (Exception e) {
					// On a failed update the edit fields are restored from the selection so the
					// form no longer shows unsaved values.
					context.editItem.copyFrom(context.selectedItem);
					context.getWindow().setStatusText(e.getMessage());
					return false;
				}
			} else if (opCode.equals("IUPS")) {
				// update status
				try {
					context.selectedItem = context.model.updateRowValue(context.selectedItem, abiStammCache.updateStatus(context.editItem));
					context.getWindow().setStatusText(abiStammCache.getLastMessage());
				} catch (Exception e) {
					context.editItem.copyFrom(context.selectedItem);
					context.getWindow().setStatusText(e.getMessage());
					return false;
				}
			} else if (opCode.equals("IDEL")) {
				// delete
				try {
					// The view index is taken before the row is removed, so the neighbour in
					// sorted order can be selected afterwards.
					int idx = context.model.getRowIndexFrom(context.selectedItem);
					idx = context.rowSorter.convertRowIndexToView(idx);
					abiStammCache.delete(context.selectedItem.pKey);
					context.model.removeRowValue(context.selectedItem);
					// If the last visible row was deleted, the selection moves to the previous
					// row; with no rows left it becomes null.
					idx = (idx >= context.rowSorter.getViewRowCount()) ? idx - 1 : idx;
					if (idx >= 0) {
						idx = context.rowSorter.convertRowIndexToModel(idx);
						context.selectedItem = (idx >= 0) ? context.model.getRowValue(idx) : null;
					} else {
						context.selectedItem = null;
					}
					context.getWindow().setStatusText(abiStammCache.getLastMessage());
				} catch (Exception e) {
					context.getWindow().setStatusText(e.getMessage());
					return false;
				}
			} else
				return false;
		} finally {
			// After writing, active year and cycle filters are moved to the saved record so it
			// stays visible in the list.
			if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
				if (context.filterJahr != null)
					context.filterJahr = context.editYearItem.toString();
				if (context.filterZyklus != null)
					context.filterZyklus = context.editItem.data.zyklus.toString().trim();
			}
			// This runs on every exit path, including failures and rejected codes, so the list,
			// filter, edit pane and buttons always match the model.
			context.rowSorter.sort();
			initInventurFilter(context);
			initEdit(context);
			initButtons(context);
		}

		return true;
	}

	/**************************************************************************************************************************************************************/
	/* aktualisiert den Sachplan */
	/**************************************************************************************************************************************************************/
	private boolean updateSachplan(String opCode, ContextBereich context) {
		AbiBereichCache abiBereichCache = dc.cacheManager.get(AbiBereichCache.class);

		if (context.selectedItem == null) {
			// Insert
			if (opCode.equals("IWRT")) {
				// An empty area number on insert leaves the number for the cache insert to assign.
				context.editItem.pKey.bernummer.setContent("");
				try {
					abiBereichCache.insert(context.editItem);
				} catch (Exception e) {
					context.getWindow().setStatusText(e.getMessage());
					return false;
				}
			}
		} else if (opCode.equals("IUPD")) {
			try {
				abiBereichCache.update(context.editItem);
			} catch (Exception e) {
				context.getWindow().setStatusText(e.getMessage());
				return false;
			}
		} else if (opCode.equals("IFOR")) {
			try {
				abiBereichCache.updateFormel(context.editItem);
			} catch (Exception e) {
				context.getWindow().setStatusText(e.getMessage());
				return false;
			}
		} else if (opCode.equals("IDEL")) {
			// The neighbour to select is found before deleting, since the deleted record can no
			// longer serve as an anchor; the next one is preferred, then the previous.
			DtaAbiBereich selectedAbiBereich = abiBereichCache.getNext(context.editItem, null);
			if (selectedAbiBereich == null)
				selectedAbiBereich = abiBereichCache.getPrev(context.editItem, null);

			// delete
			try {
				abiBereichCache.delete(context.editItem.pKey);
			} catch (Exception e) {
				context.getWindow().setStatusText(e.getMessage());
				return false;
			}

			context.selectedItem = context.scrollPanel.setSelectedItem(selectedAbiBereich);
		}

		// Only unknown op codes with a selection reach here without a cache call and show the last
		// message unchanged.
		context.getWindow().setStatusText(abiBereichCache.getLastMessage());

		return true;
	}

	/**************************************************************************************************************************************************************/
	/* aktualisiert Zaehllistendaten */
	/**************************************************************************************************************************************************************/
	public void updateZaehlliste(String opCode, ContextAufnahme context)
	{

		ZaehllisteCache zaehllisteCache = (ZaehllisteCache) dc.cacheManager.get(ZaehllisteCache.class);

		if (opCode.equals("IWRT")) {
			// Unknown goods without a number get a backslash followed by the current millisecond
			// time, so entries stay unique and sort in order of entry.
			if (context.editItem.pKey.nummer.isContentEmpty() && !context.inputMode.toString().trim().equals("InventarNr.") && context.editItem.data.bezeichnung.toString().trim().equals("unbekanntes Inventargut")) {
				// unbekanntes Inventargut ohne Nummer bekommt den aktuellen
				// Zeitstempel als Inventarnummer. Damit sind die unbekannten
				// Nummern fortlaufend
				context.editItem.pKey.nummer.fromInternalString("\\" + new Date().getTime());
			}
			context.editItem.data.userid.setContent(dc.user.getUserID());
			context.editItem.data.zeitstempel.setContent("" + (new Date().getTime()));
			context.editItem = zaehllisteCache.insert(context.editItem);
		} else if (opCode.equals("IDEL")) {
			// Inventar entweder komplett löschen, oder wenn Inventar 'Erstbestand' (Datensatz Sollstandort ist true), dann nur die Ist-Daten resetten
			if (!context.editItem.data.sollgebaeude.isContentEmpty() )
			{
				// Zähldatensatz auf SOLL-Stand zurücksetzen
				DtaRaumListe sollStandort = dc.cacheManager.get(RaumListeCache.class).get(KeyConverter.getRaumListeKey(context.editItem.pKey.gangkey.abikey.manHH, context.editItem.pKey.gangkey.abikey.abinummer.toString(), context.editItem.pKey.gangkey.gangnr.toString(),
						context.editItem.data.sollgebaeude.toString(), context.editItem.data.solletage.toString(), context.editItem.data.sollraum.toString()));
				if ( sollStandort != null  )
				{
					// Satz besteht, sollte immer der Fall sein
					context.editItem = zaehllisteCache.update(context.editItem);
				}
				else 
				{
					// Soll-Standort nicht vorhanden => komplett löschen
					context.editItem = zaehllisteCache.delete(context.editItem.pKey);
					// The number is read from the record the delete returned, so it must come
					// after the delete call.
					dc.removeFromInventarStack(context.editItem.pKey.nummer.toString());
				}	
			} else
			{
				// Datensatz Neubestand => komplett löschen
				context.editItem = zaehllisteCache.delete(context.editItem.pKey);
				dc.removeFromInventarStack(context.editItem.pKey.nummer.toString());
			}
		} else if (opCode.equals("BEME")) {
			// The remark and actual amount are saved because the location and amount are cleared
			// for the write and must show again in the form afterwards.
			String origBemerkung = context.editItem.data.bemerkung1.toString();
			BigDecimal origMenge = context.editItem.data.istmenge.getContent();
			// dort löschen, wo er steht
			context.editItem.data.istgebaeude.setContent("");
			context.editItem.data.istetage.setContent("");
			context.editItem.data.istraum.setContent("");
			context.editItem.data.istmenge.setContent(0L);
			// User-Id nur setzen, wenn wir auch einen Text geschrieben haben
			if (context.editItem.data.bemerkung2.isContentEmpty()) {
				context.editItem.data.userid.setContent("");
				context.editItem.data.zeitstempel.setContent("");
			} else {
				context.editItem.data.userid.setContent(dc.user.getUserID());
				context.editItem.data.zeitstempel.setContent("" + (new Date().getTime()));
			}
			context.selectedItem = zaehllisteCache.writeBemerkung(context.editItem);
			context.editItem.data.bemerkung1.fromExternalString(origBemerkung);
			context.editItem.data.istmenge.setContent(origMenge);
		} else
			throw new RuntimeException("CtrlAbi.updateZaehlListe: ungültiger OpCode " + opCode);

		context.getWindow().setStatusText(zaehllisteCache.getLastMessage());
	}

}
