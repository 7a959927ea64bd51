/*
 * Drives the Swing dialog for maintaining free-field definitions (DtaFreeItem) of a
 * haupttyp/untertyp. A ContextFidQry lists the fields grouped by rubrik, and its action codes push
 * a ContextFid for create, view and edit. Saving, updating and deleting go through checkFid first,
 * which validates and normalises the item, and only then through FreeItemCache. Same-named fields
 * in related haushalte must stay compatible, so checkFid looks them up and may ask the user to
 * adopt or spread settings. The public checkFid also takes an external actFreeItems map in place
 * of the cache and an isImport flag, which adds a Cancel choice that raises ImportAbortException.
 * The holdCaches flag inherited from SubCtrl is set while the query context handles actions and
 * cleared when that context is removed or refreshed.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.cache.FreeItemCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaFreeItemPKey;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.filterCtrl.ImportAbortException;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FormelParser;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.freeItems.FreeItemException;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import javax.swing.JOptionPane;

import org.springframework.stereotype.Component;

/**
 * Controller für die Freifelder-Pflege
 */
@Component
public class CtrlFid extends SubCtrl {

	public CtrlFid() {
		// Hands SubCtrl the two context classes this controller serves: the query list and the
		// single-field editor.
		super(ContextFidQry.class, ContextFid.class);
	}

	/**
	 * Receives the context being entered; only ContextFid and ContextFidQry are prepared here, any
	 * other context passes untouched.
	 */
	@Override
	public void onInitContext(String opecod, B2DialogContext oldcontext, B2DialogContext newContext) {
		// For an edit context the category list is rebuilt first and formulas are checked
		// afterwards. For INEU a formula error is not caught here and escapes as RuntimeException,
		// while for IUPD it only goes to the status line.
		if(newContext instanceof ContextFid) {
			ContextFid contextFid = (ContextFid)newContext;
			initKategorie(contextFid);
			if(opecod.equals("INEU")) { 
				Map<String, DtaRubrik> mapRubrik = dc.cacheManager.get(RubrikCache.class)
						.getAll(DialogController.getInstance().user.getManHH(), CacheFilterModes.FLAT);
				for(DtaRubrik dtaRubrik: mapRubrik.values()) {
					// No DtaFreeItem is passed, so checkFormeln checks only the formulas already
					// cached for this type and each rubrik of the user's manHH in flat mode.
					checkFormeln(contextFid.haupttyp.getContent(), contextFid.untertyp.getContent(), dtaRubrik.pKey.rubrik.getContent(), null);
				}
			} else if(opecod.equals("IUPD")) {
				try {
					// The stored type and rubrik of editItem are used, and editItem itself is
					// checked as the new item, so a broken formula on it shows up before the user
					// starts editing.
					checkFormeln(contextFid.editItem.pKey.typeKey.hauptTypeKey.haupttyp.getContent(), 
							contextFid.editItem.pKey.typeKey.untertyp.getContent(), 
							contextFid.editItem.data.rubrik.getContent(), contextFid.editItem);
				} catch(Exception e) {
					contextFid.getWindow().setStatusText(e.getMessage());
				}
			}
		} else if(newContext instanceof ContextFidQry) {
			// Each fresh query context starts in the non-extended view with an empty filter list;
			// the EXT action later adds or removes EXTENDEDVIEW in this list.
			ContextFidQry context = (ContextFidQry)newContext;
			// Initialisierung
			context.extended.setFalse();
			context.cacheFilterModesList = new ArrayList<>();
		}
	}

	/**
	 * Baut die Kategorie Selectliste auf
	 * 
	 * @param context der ContextFid
	 */
	private void initKategorie(ContextFid context) {
		// Rebuilt from scratch on each call, so a datatype change (CHDT) drops categories that no
		// longer fit. Manuell, Werte2 and Formel are always offered; Werte is left out for Multi
		// and Schalter.
		context.catList.clear();
		context.catList.add("Manuell");
		if(!context.editItem.data.datatyp.toString().trim().equals("Multi")
				&& !context.editItem.data.datatyp.toString().trim().equals("Schalter")) {
			context.catList.add("Werte");
		}
		if(!context.editItem.data.datatyp.toString().trim().equals("Text")
				&& context.editItem.data.datatyp.toString().trim().equals("Schlüssel")) {
		}
		context.catList.add("Werte2");
		context.catList.add("Formel");
		// A category the list no longer holds is blanked. For example, datatyp Schalter with
		// kategorie Werte leaves kategorie empty, which checkFid then rejects with Kategorie
		// erforderlich.
		if(!context.catList.contains(context.editItem.data.kategorie.getContent().trim()))
			context.editItem.data.kategorie.fromExternalString("");
	}

	/**
	 * Verarbeitet die Elemente des QRY-Context und des IUD-Context
	 * 
	 * Hinweise:
	 * Der Modus des ContextFid hat den folgenden Aufbau:
	 * 		 mode:   1: Neuanlage, 2: Ändern, 3: Anzeigen
	 * 
	 * @param opecod der aktuelle Aktionscode
	 * @param currentDataItem der aktuelle Datensatz des aktiven Controllers
	 * @return true, wenn das Element verarbeitet wurde, false andernfalls
	 */
	@Override
	public boolean handleContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Exception {
		// Only the top of the stack selects the handler: a query context handles list actions, an
		// edit context handles form actions, and anything else returns false so the action stays
		// unhandled here.
		if(contextStack.peek() instanceof ContextFidQry) {
			// Set on every action that reaches the query context; beforeRemoveContext and the F5
			// handler clear it again.
			holdCaches = true;
			ContextFidQry context = (ContextFidQry) contextStack.peek();
			// Selection des Freifeld-Items
			if(opecod.equals("GO")) {
				// GO only records the clicked row; the INEU, IANZ and IDEL branches below work on
				// this selection.
				context.selectedItem = (DtaFreeItem) currentDataItem;
			// Ein neues Freifeld soll angelegt werden
			} else if(opecod.equals("INEU")) {
				// Mode 1 is new entry. Without a selection, a blank item gets manHH, haupttyp and
				// untertyp from the query context. With a selection, a clone serves as template,
				// and its name and bezeichnung are blanked so the user must enter new ones.
				ContextFid cfid = new ContextFid(dc);
				cfid.mode = 1;
				if(context.selectedItem == null) {
					cfid.editItem = new DtaFreeItem();
					cfid.editItem.pKey.typeKey.hauptTypeKey.manHH.copyFrom(context.manHH);
					cfid.editItem.pKey.typeKey.hauptTypeKey.haupttyp.copyFrom(context.haupttyp);
					cfid.editItem.pKey.typeKey.untertyp.copyFrom(context.untertyp);
				} else {
					cfid.editItem = (DtaFreeItem)context.selectedItem.clone();
					cfid.editItem.pKey.name.fromExternalString("");
					cfid.editItem.pKey.typeKey.hauptTypeKey.manHH.copyFrom(context.manHH);
					cfid.editItem.pKey.typeKey.hauptTypeKey.haupttyp.copyFrom(context.haupttyp);
					cfid.editItem.pKey.typeKey.untertyp.copyFrom(context.untertyp);
					cfid.editItem.data.bezeichnung.fromExternalString("");
				}
				// The query's view state (selection, extended flag, scroll panel, sort text) is
				// carried into the edit context. The extended flag is assigned by reference, so
				// both contexts refer to the same object.
				cfid.haupttyp.copyFrom(context.haupttyp);
				cfid.untertyp.copyFrom(context.untertyp);
				cfid.selectedItem = context.selectedItem;
				cfid.extended = context.extended;
				cfid.scrollPanel = context.scrollPanel;
				cfid.sortText = context.sortText;
				contextStack.push(cfid);
			// Ein Freifeld-Item soll angezeigt werden
			} else if(opecod.equals("IANZ") || opecod.equals("GOGO")) {
				// Mode 3 is view only. IANZ shows the selected item and GOGO the row just acted
				// on. origItem keeps that row and editItem is a new DtaFreeItem filled from it via
				// copyFrom, so IRST can refill the form from origItem later.
				ContextFid cfid = new ContextFid(dc);
				cfid.mode = 3;
				cfid.selectedItem = context.selectedItem;
				cfid.extended = context.extended;
				cfid.scrollPanel = context.scrollPanel;
				cfid.sortText = context.sortText;
				if(opecod.equals("IANZ"))
					cfid.origItem = context.selectedItem;
				else if(opecod.equals("GOGO"))
					cfid.origItem = (DtaFreeItem) currentDataItem;
				cfid.editItem = new DtaFreeItem();
				cfid.editItem.copyFrom(cfid.origItem);
				cfid.haupttyp.copyFrom(context.haupttyp);
				cfid.untertyp.copyFrom(context.untertyp);
				contextStack.push(cfid);
			// Das Freifeld-Item soll gelöscht werden
			} else if(opecod.equals("IDEL")) {
				// Deleting from the list builds an edit context that is never pushed. update asks
				// for confirmation and deletes, and on success the query takes over the
				// neighbouring row that update selected.
				ContextFid cfid = new ContextFid(dc);
				cfid.editItem = new DtaFreeItem();
				cfid.editItem.copyFrom(context.selectedItem);
				cfid.selectedItem = context.selectedItem;
				cfid.extended = context.extended;
				cfid.scrollPanel = context.scrollPanel;
				cfid.sortText = context.sortText;
				if(update("IDEL", cfid)) {
					context.selectedItem = cfid.selectedItem;
				}
			// Alle Rubrik-Zeilen werden auf- bzw. zugeklappt
			} else if(opecod.equals("SHAL")) {
				// Toggles all rubrik rows: if as many rows are open as the cache holds, all close,
				// otherwise all open. For example, 3 of 5 open becomes 5 open, and 5 of 5 open
				// becomes none.
				Map<String, DtaRubrik> mRubrik = dc.cacheManager.get(RubrikCache.class)
						.getAll(dc.user.getManHH(), context.cacheFilterModesList);
				if(context.openRubrikLines.size() == mRubrik.size())
					context.openRubrikLines.clear();
				else {
					context.openRubrikLines.clear();
					context.openRubrikLines.addAll(mRubrik.values());
				}
			// Alle Freifeld-Zeilen werden auf- bzw. zugeklappt
			} else if(opecod.equals("SHAF")) {
				// Same toggle for free-field rows, counted against the fields of the user's manHH
				// and current type under the current filter modes.
				Map<String, DtaFreeItem> mFid = dc.cacheManager.get(FreeItemCache.class)
						.getAll(KeyConverter.getUTypeKey(dc.user.getManHH(), context.haupttyp.toString(), context.untertyp.toString()), 
								context.cacheFilterModesList);
				if(context.openFidLines.size() == mFid.size())
					context.openFidLines.clear();
				else {
					context.openFidLines.clear();
					context.openFidLines.addAll(mFid.values());
				}
			// Eine Rubrik-Zeile wird auf- bzw. zugeklappt
			} else if(opecod.equals("SHOR")) {
				// Single-row toggles remove the row when it is open and add it otherwise.
				// currentDataItem must be a DtaRubrik here (a DtaFreeItem for SHOF), or the cast
				// fails.
				if(context.openRubrikLines.contains(currentDataItem))
					context.openRubrikLines.remove(currentDataItem);
				else
					context.openRubrikLines.add((DtaRubrik) currentDataItem);
			// Eine Freifeld-Zeile wird auf- bzw. zugeklappt
			} else if(opecod.equals("SHOF")) {
				if(context.openFidLines.contains(currentDataItem))
					context.openFidLines.remove(currentDataItem);
				else
					context.openFidLines.add((DtaFreeItem) currentDataItem);
			} else if(opecod.equals("EXT")) {
				// The dialog is reset before the filter list changes, so its rubrik rows are
				// opened with the filters of the previous view. EXTENDEDVIEW is then added or
				// removed to match the extended flag.
				resetDialog(context);
				if(context.extended.isTrue()) {
					context.cacheFilterModesList.add(CacheFilterModes.EXTENDEDVIEW);
				} else {
					context.cacheFilterModesList.remove(CacheFilterModes.EXTENDEDVIEW);
				}
			} else
				return false;
		} else if(contextStack.peek() instanceof ContextFid) {
			ContextFid cfid = (ContextFid) contextStack.peek();
			// Eingabe des Freifeld-Items wird editiert
			if(opecod.equals("IAEN")) {
				// Mode 2 switches the view-only form into editing.
				cfid.mode = 2;
			// Eingabe des Freifeld-Items wird zurückgesetzt
			} else if(opecod.equals("IRST")) {
				// Refills the form from the row it was opened with; in the shown code only IANZ
				// and GOGO set origItem.
				cfid.editItem.copyFrom(cfid.origItem);
			// Das Freifeld-Item wird gespeichert bzw. gelöscht
			} else if(opecod.equals("IWRT") || opecod.equals("IUPD") || opecod.equals("IDEL")) {
				// The edit context is popped only when the action succeeds, so a failed check
				// leaves the form open with its error in the status line.
				if(update(opecod, cfid)) {
					contextStack.pop();
					// update moved only the edit context's selectedItem, so the query list would
					// still hold the removed row; it is cleared here.
					if(opecod.equals("IDEL") && contextStack.peek() instanceof ContextFidQry)
						((ContextFidQry)contextStack.peek()).selectedItem = null;
				}
			} else if(opecod.equals("CBXR")) {
				// When the chosen rubrik is a movement rubrik (bewegung), the laptop sync and
				// laptop mandatory settings are reset as checkFid later forces, and the
				// search-field number is cleared too.
				DtaRubrik rubrik = dc.cacheManager.get(RubrikCache.class).get(KeyConverter.getRubrikKey(cfid.editItem));
				if(rubrik != null && rubrik.data.bewegung.isTrue()) {
					cfid.editItem.data.laptopsyncfeld.setContent(false);
					cfid.editItem.data.suchfeldnr.setContent(0);
					cfid.editItem.data.laptoppflichtfeld.setContent(0);
				}
			} else if(opecod.equals("CHDT")) {
				// A changed datatype can rule out the current category, so the list, and possibly
				// the kategorie, are rebuilt.
				initKategorie(cfid);
			} else
				return false;
		} else
			return false;
		return true;
	}

	/**
	 * Setzt die Auswahl und die geöffneten Zeilen des Dialogs zurück
	 * @param context
	 */
	private void resetDialog(ContextFidQry context) {
		// Clears the selection through the scroll panel and stores what it returns. It then closes
		// all free-field rows and opens every rubrik row the cache holds under the current
		// filters.
		context.selectedItem = (DtaFreeItem) context.scrollPanel.setSelectedItem(null);
		context.openFidLines.clear();
		Map<String, DtaRubrik> mRubrik = dc.cacheManager.get(RubrikCache.class)
				.getAll(dc.user.getManHH(), context.cacheFilterModesList);
		context.openRubrikLines.addAll(mRubrik.values());
	}

	/**
	 * Akzeptiert das Freifeld wenn es nicht schon vorhanden ist bzw. bietet ggf. die Übernahme der Einstellungen
	 * eines gleichnamigen Freifelds an
	 * 
	 * @param fid das zu prüfende Freifeld
	 * @param actFreeItems eine schon übernommene Liste von Freifeldern; Darin wird geschaut, ob es schon da ist
	 * 
	 * @return true, wenn das Freifeld akzeptiert wurde;
	 * 		   false, wenn außerhalb eines Imports die Einstellungen eines vorhandenen Freifelds übernommen wurden
	 * @throws Exception wenn das Freifeld abgelehnt wurde
	 */
	private boolean acceptFid(DtaFreeItem fid, Map<String, DtaFreeItem> actFreeItems, boolean isImport) throws Exception {

		// Der Identifier wird als Suchargument verwendet
		List<DtaFreeItem> otherfids = getElternKinderFreeItem(fid.pKey, actFreeItems, false, false);
		// otherfids holds the same-named fields of related haushalte, without fid itself. An empty
		// list leaves nothing to compare, so fid is accepted.
		RubrikCache rubrikCache = dc.cacheManager.get(RubrikCache.class);
		if(otherfids.size() > 0) {
			int rcValue;
			DtaFreeItem firstFreeItem = otherfids.get(0);
			// The existing same-named fields must already agree with each other. Each one is
			// compared with the first, and any mismatch rejects fid with both full keys in the
			// message.
			if(otherfids.size() > 1) {
				for(DtaFreeItem compareFreeItem: otherfids.subList(1, otherfids.size())) {
					if(!Methods.checkFIDIsCompatible(firstFreeItem.data, rubrikCache.get(KeyConverter.getRubrikKey(firstFreeItem)), 
							compareFreeItem.data, rubrikCache.get(KeyConverter.getRubrikKey(compareFreeItem)))) 
						throw new Exception("Freifeld " + firstFreeItem.pKey.name.toString().trim() + " existiert bereits mit unterschiedlichen Einstellungen "+
								"(" + firstFreeItem.pKey.typeKey.hauptTypeKey.manHH.haushalt.getContent() + "-" + 
								firstFreeItem.pKey.typeKey.hauptTypeKey.haupttyp.getContent() + "-" + 
								firstFreeItem.pKey.typeKey.untertyp.getContent() + "-" +
								firstFreeItem.pKey.name.toString().trim() + "' <> '" + 
								compareFreeItem.pKey.typeKey.hauptTypeKey.manHH.haushalt.getContent() + "-" + 
								compareFreeItem.pKey.typeKey.hauptTypeKey.haupttyp.getContent() + "-" + 
								compareFreeItem.pKey.typeKey.untertyp.getContent() + "-" + 
								compareFreeItem.pKey.name.toString().trim() + ").");
				}
			}
			DtaRubrik dtaRubrik1 = rubrikCache.get(KeyConverter.getRubrikKey(firstFreeItem));
			DtaRubrik dtaRubrik2 = rubrikCache.get(KeyConverter.getRubrikKey(fid));
			// Only a mismatch between fid and the first existing field leads to a question; a
			// compatible fid is accepted as it is.
			if(!Methods.checkFIDIsCompatible(firstFreeItem.data, dtaRubrik1, fid.data, dtaRubrik2)) {
				// If the existing field sits in a movement rubrik and fid's rubrik is not found,
				// the existing rubrik name is tried on a clone of fid. When no rubrik exists under
				// that key either, fid cannot adopt it and is rejected.
				if(dtaRubrik1.data.bewegung.isTrue() && dtaRubrik2 == null) {
					DtaFreeItem dtaTest = (DtaFreeItem) fid.clone();
					dtaTest.data.rubrik.copyFrom(firstFreeItem.data.rubrik);
					if(rubrikCache.get(KeyConverter.getRubrikKey(dtaTest)) == null) {
						throw new Exception("Für das Freifeld " + fid.pKey.name.toString().trim() +
								" muss die Bewegungsrubrik " + firstFreeItem.data.rubrik.getContent().trim() + " vorhanden sein.");
					}
				}
				// During an import the dialog also offers Cancel, which aborts the whole import
				// via ImportAbortException; outside an import only Yes and No are offered.
				rcValue = JOptionPane.showConfirmDialog(DialogController.getInstance().getDesktopPane(), 
						"Freifeld " + fid.pKey.name.toString().trim() + " existiert bereits mit anderen Einstellungen.\n\nSollen die Einstellungen übernommen werden?", 
						"Verwaltung Freifelder", isImport ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if(rcValue == JOptionPane.CANCEL_OPTION)
					throw new ImportAbortException();
				// OK_OPTION has the same value as YES_OPTION, so only Yes goes on; No or closing
				// the dialog rejects fid.
				if(rcValue != JOptionPane.OK_OPTION)
					throw new Exception("Freifeld " + fid.pKey.name.toString().trim() + " existiert bereits mit einer anderer Definition.");
				// On Yes, the format-defining attributes and the bezeichnung are taken over from
				// the existing field, and the rubrik too when it is a movement rubrik.
				fid.data.datatyp.copyFrom(firstFreeItem.data.datatyp);
				fid.data.len.copyFrom(firstFreeItem.data.len);
				fid.data.scale.copyFrom(firstFreeItem.data.scale);
				fid.data.dateformat.copyFrom(firstFreeItem.data.dateformat);
				fid.data.keyformat.copyFrom(firstFreeItem.data.keyformat);
				fid.data.fillchar.copyFrom(firstFreeItem.data.fillchar);
				fid.data.alignment.copyFrom(firstFreeItem.data.alignment);
				fid.data.numtyp.copyFrom(firstFreeItem.data.numtyp);
				fid.data.withleadingzeroes.copyFrom(firstFreeItem.data.withleadingzeroes);
				fid.data.withthousandseparator.copyFrom(firstFreeItem.data.withthousandseparator);
				fid.data.blankwhenzeroes.copyFrom(firstFreeItem.data.blankwhenzeroes);
				fid.data.withsign.copyFrom(firstFreeItem.data.withsign);
				fid.data.aufteilung.copyFrom(firstFreeItem.data.aufteilung);
				fid.data.bezeichnung.copyFrom(firstFreeItem.data.bezeichnung);
				if(dtaRubrik1.data.bewegung.isTrue()) {
					fid.data.rubrik.copyFrom(firstFreeItem.data.rubrik);
				}
				// Outside an import, empty fields of fid are filled from the existing field and
				// false is returned. checkFid and update then stop before saving, and the user
				// sees the adopted values in the form. During an import the adopted item is
				// accepted and saving goes on.
				if(!isImport) {
					if(fid.data.formel.isContentEmpty())
						fid.data.formel.copyFrom(firstFreeItem.data.formel);
					if(fid.data.kategorie.isContentEmpty())
						fid.data.kategorie.copyFrom(firstFreeItem.data.kategorie);
					if(fid.data.musterflag.isContentEmpty())
						fid.data.musterflag.copyFrom(firstFreeItem.data.musterflag);
					if(fid.data.pflichtfeld.isContentEmpty())
						fid.data.pflichtfeld.copyFrom(firstFreeItem.data.pflichtfeld);
					if(fid.data.laptoppflichtfeld.isContentEmpty())
						fid.data.laptoppflichtfeld.copyFrom(firstFreeItem.data.laptoppflichtfeld);
					if(fid.data.laptopsyncfeld.isContentEmpty())
						fid.data.laptopsyncfeld.copyFrom(firstFreeItem.data.laptopsyncfeld);
					if(fid.data.pos.isContentEmpty())
						fid.data.pos.copyFrom(firstFreeItem.data.pos);
					if(fid.data.rubrik.isContentEmpty())
						fid.data.rubrik.copyFrom(firstFreeItem.data.rubrik);
					if(fid.data.werte.isContentEmpty())
						fid.data.werte.copyFrom(firstFreeItem.data.werte);
					if(fid.data.bemerkung.isContentEmpty())
						fid.data.bemerkung.copyFrom(firstFreeItem.data.bemerkung);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Ermittelt anhand des Identifiers alle gleichnamigen Freifelder (evtl. im Zusammenhang)
	 * @param pKey der aktuellen PKey eines zu ändernden Elements
	 * @return eine Liste aller gefundenen Elemente; das gesuchte Element selbst ist nur enthalten,
	 * 		   wenn withSearchItem gesetzt ist
	 */
	private List<DtaFreeItem> getElternKinderFreeItem(DtaFreeItemPKey pKey, Map<String, DtaFreeItem> actFreeItems, boolean withSearchItem, boolean withParentOnly) {
		// With no map given, the cache of the user's manHH and the key's type is read, in the
		// extended view unless withParentOnly is set; a given map is searched as it is.
		Map<String, DtaFreeItem> fidMap;
		if(actFreeItems == null) {
			List<CacheFilterModes> filterModes = new ArrayList<>();
			if(!withParentOnly)
				filterModes.add(CacheFilterModes.EXTENDEDVIEW);
			fidMap = dc.cacheManager.get(FreeItemCache.class)
					.getAll(KeyConverter.getUTypeKey(dc.user.getManHH(), pKey.typeKey.hauptTypeKey.haupttyp.toString(), pKey.typeKey.untertyp.toString()), 
							filterModes);
		} else
			fidMap = actFreeItems;
		ArrayList<DtaFreeItem> result = new ArrayList<>();
		DtaFreeItem actFreeItem;
		// Only items with the same name count. The searched key itself is added only with
		// withSearchItem, and other items with the same manHH are always added. Items in other
		// haushalte are added when checkFreeItemIsInherit holds with the searched key as source,
		// or, unless withParentOnly, with the item as source.
		for(Iterator<DtaFreeItem> iterator = fidMap.values().iterator(); iterator.hasNext();) {
			actFreeItem = iterator.next();
			if(actFreeItem.pKey.name.isContentEqual(pKey.name)) {
				if(actFreeItem.pKey.isContentEqual(pKey)) {
					if(withSearchItem)
						result.add(actFreeItem);
				} else if(actFreeItem.pKey.typeKey.hauptTypeKey.manHH.isContentEqual(pKey.typeKey.hauptTypeKey.manHH)) {
					result.add(actFreeItem);
				} else if(checkFreeItemIsInherit(pKey, actFreeItem.pKey) || 
						(!withParentOnly && checkFreeItemIsInherit(actFreeItem.pKey, pKey)))
					result.add(actFreeItem);
			}
		}
		return result;
	}

	/**
	 * Prüft anhand der Haushalte, ob zwischen zwei Freifeldern eine Vererbung besteht
	 * @param source das zu prüfende Element
	 * @param check das Vergleichselement
	 * @return das Ergebnis von Methods.checkHaushaltIsInherit für die beiden Haushalte
	 */
	public boolean checkFreeItemIsInherit(DtaFreeItemPKey source, DtaFreeItemPKey check) {
		// Only the haushalt fields of the two keys are passed on; the rest of the keys plays no
		// part.
		String sourceHaushalt = source.typeKey.hauptTypeKey.manHH.haushalt.getContent();
		String checkHaushalt = check.typeKey.hauptTypeKey.manHH.haushalt.getContent();
		return Methods.checkHaushaltIsInherit(sourceHaushalt, checkHaushalt);
	}
	
	/**
	 * Prüft ein Freifeld auf Stimmigkeit und initialisiert es ggf. 
	 * 
	 * @param fid das zu prüfende Freifeld 
	 * @param opeCod der Aktionscode, das ausgelöst hatte
	 * @param actFreeItems Eine Liste der Freifelder die für den ausgewählten Haupttyp/Untertyp verarbeitet wird;
	 *                     bei null wird der Cache verwendet
	 * 
	 * @return true, wenn das Element OK ist, false, wenn das Element nicht gespeichert werden soll
	 * 
	 * @throws Exception wenn das Element mangelhaft ist
	 */
	public boolean checkFid(DtaFreeItem fid, String opeCod, Map<String, DtaFreeItem> actFreeItems, boolean isImport) throws Exception {
		// Runs key checks for IWRT and IUPD, then checks against same-named fields in related
		// haushalte, then field checks that also reset attributes the datatype does not use. IDEL
		// only checks that no formula still depends on the field. Each failing check flags the
		// offending field with 'X' and throws, so the first failure wins.
		DtaFreeItem oldfid;
		List<DtaFreeItem> elternKinderFreeItems;
		List<DtaFreeItem> topKinderFreeItems;
		DtaFreeItem topParent;
		RubrikCache rubrikCache = dc.cacheManager.get(RubrikCache.class);
		// The rubrik as entered on fid; null when it does not exist, which the rubrik check
		// further down turns into an error.
		DtaRubrik fidRubrik = rubrikCache.get(KeyConverter.getRubrikKey(fid));

		// Allgemeine Prüfung für IWRT und IUPD
		if(opeCod.equals("IWRT") || opeCod.equals("IUPD")) {
			// Es muss ein Name definiert sein
			if(fid.pKey.name.isContentEmpty()) {
				fid.pKey.name.setFAttribut('X');
				throw new Exception("Name erforderlich.");
			}
			// Wenn ein Untertyp definiert wurde, muss auch ein Haupttyp definiert sein
			if(fid.pKey.typeKey.untertyp.getContent().trim().length() != 0 &&
					fid.pKey.typeKey.hauptTypeKey.haupttyp.getContent().trim().length() == 0) {
				fid.pKey.name.setFAttribut('X');
				throw new Exception("Haupttyp erforderlich, wenn Untertyp vorhanden.");
			}
			// Gültigkeit des Names
			if(opeCod.equals("IWRT")&&!B2Utils.isValidIdentifier(fid.pKey.name.toString().trim())) {
				fid.pKey.name.setFAttribut('X');
				throw new Exception("Ungültiger Name.");
			}
			if(opeCod.equals("IWRT")) {
				// Names made of one of the letters A, I, Z or X followed by four digits, such as
				// A1234, are refused.
				if(fid.pKey.name.toString().trim().matches("[AIZX][0-9]{4}"))
					throw new Exception("Name ist für Anlagen-Tableaus reserviert");
				// Wenn ein Freifeld Vorgänger oder Nachfolger besitzt, muss es akzeptiert werden
				try {
					// A false result from acceptFid means settings were adopted outside an import;
					// the item is not saved so the user can review it.
					if(!acceptFid(fid, actFreeItems, isImport))
						return false;
				} catch(Exception e) {
					// ImportAbortException passes through unchanged so the import can stop. Other
					// errors are logged, the name is flagged and the message is rethrown as a
					// plain Exception.
					if(e instanceof ImportAbortException)
						throw e;
					B2Protocol.getInstance().error(e);
					fid.pKey.name.setFAttribut('X');
					throw new Exception(e.getMessage());
				}
				// UPDATE/Ändern
			} else if(opeCod.equals("IUPD")) {
				// Ermittlung Eltern-Kind
				elternKinderFreeItems = getElternKinderFreeItem(fid.pKey, actFreeItems, true, false);
				topParent = getTopParentFreeItem(fid.pKey, elternKinderFreeItems);
				DtaRubrik topRubrik = rubrikCache.get(KeyConverter.getRubrikKey(topParent));
				// Wenn das Freifeld nicht kompatibel ist, darf es nur im höchsten Buchungskreis geändert werden bzw. die Rubrik nicht geändert werden
				if(!Methods.checkFIDIsCompatible(topParent.data, topRubrik, fid.data, fidRubrik)) {
					if(fidRubrik != topRubrik) {
						if(topRubrik.data.bewegung.isTrue()) {
							fid.data.rubrik.setFAttribut('X');
							throw new Exception("Bewegungsrubrik nicht änderbar.");
						} else if(fidRubrik != null && fidRubrik.data.bewegung.isTrue()) {
							fid.data.rubrik.setFAttribut('X');
							throw new Exception("Rubrik darf nicht Bewegungsrubrik werden");
						}
					}
					// The top parent's haushalt must equal the user's Buchungskreis string;
					// otherwise the change is refused with the required Buchungskreis named.
					if(!topParent.pKey.typeKey.hauptTypeKey.manHH.haushalt.getContent().equals(dc.user.getBucKreisString())) {
						fid.pKey.name.setFAttribut('X');
						throw new Exception("Freifeld muss im Buchungskreis " + topParent.pKey.typeKey.hauptTypeKey.manHH.haushalt.getContent() + " geändert werden.");
					}
				}
				// The stored version is read from the cache, or from the given map under the key
				// made of haushalt, haupttyp, untertyp and name concatenated as strings.
				if(actFreeItems == null)
					oldfid = dc.cacheManager.get(FreeItemCache.class).get(fid.pKey);
				else
					oldfid = actFreeItems.get(fid.pKey.typeKey.hauptTypeKey.manHH.haushalt.toString() + fid.pKey.typeKey.hauptTypeKey.haupttyp.toString() + 
							fid.pKey.typeKey.untertyp.toString() + fid.pKey.name.toString());
				if(oldfid == null)
					throw new Exception("Freifeld " + fid.pKey.name.getContent().trim() + " nicht vorhanden.");
				// Applies only when the datatype stays Zahlen. Integer digits are len minus scale:
				// stored len 10 and scale 2 give 8, while new len 9 and scale 2 give 7, which is
				// fewer, so the user must confirm. Dropping the sign also asks for confirmation.
				if(oldfid.pKey.isContentEqual(fid.pKey)) {
					// Prüfe Datentypenänderung
					if(fid.data.datatyp.isContentEqual(oldfid.data.datatyp)) {
						if(fid.data.datatyp.toString().trim().equals("Zahlen")) {
							int newVKLen = fid.data.len.getContent() - fid.data.scale.getContent();
							int oldVKLen = oldfid.data.len.getContent() - oldfid.data.scale.getContent();
							if(newVKLen < oldVKLen ||
								fid.data.withsign.isFalse() &&oldfid.data.withsign.isTrue()) {
								int rcValue = JOptionPane.showConfirmDialog(DialogController.getInstance().getDesktopPane(), 
										"Änderung des Zahlenformats von Freifeld " + fid.pKey.name.toString().trim() + " kann zu Datenverlust führen.\nWeiter?", 
										"Verwaltung Freifelder", isImport ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
								// Cancel, offered only during an import, aborts the import; any
								// answer but Yes keeps the item unchanged by throwing.
								if(rcValue == JOptionPane.CANCEL_OPTION)
									throw new ImportAbortException();
								if(rcValue != JOptionPane.OK_OPTION) {
									fid.pKey.name.setFAttribut('X');
									throw new Exception("Freifeld " + fid.pKey.name.toString().trim() + " wurde nicht geändert.");
								}
							}
						}
					}
				}
				// Prüfe auf gleichartige Freifelder
				for(DtaFreeItem otherfid: elternKinderFreeItems) {
					// Every related row other than fid is compared with fid, using oldfid's stored
					// rubrik for the other side. The first incompatible row triggers a single
					// question, and the loop ends with break, so the user is asked once.
					if(!otherfid.pKey.isContentEqual(fid.pKey)) {
						DtaRubrik r1 = rubrikCache.get(KeyConverter.getRubrikKey(oldfid));
						if(!Methods.checkFIDIsCompatible(otherfid.data, r1, fid.data, fidRubrik)) {
							// A rubrik change is refused here when either the old or the new
							// rubrik is a movement rubrik.
							if(fidRubrik != r1 && (r1.data.bewegung.isTrue() || fidRubrik != null && fidRubrik.data.bewegung.isTrue())) {
								fid.pKey.name.setFAttribut('X');
								throw new Exception("Rubrik darf bei einer Bewegungsrubrik nicht geändert werden.");
							}
							int rcValue = JOptionPane.showConfirmDialog(DialogController.getInstance().getDesktopPane(), 
									"Freifeld " + fid.pKey.name.toString().trim() + " ist mehrfach definiert.\n"
											+ "Alle gleichnamigen Freifelder werden ebenfalls geändert.\n\nWeiter?", 
											"Verwaltung Freifelder", isImport ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
							if(rcValue == JOptionPane.CANCEL_OPTION)
								throw new ImportAbortException();
							if(rcValue == JOptionPane.OK_OPTION) {
								// On Yes, every incompatible child of the top parent takes over
								// fid's format attributes and its name gets the P attribute 'U',
								// but only during an import; outside an import this loop changes
								// nothing.
								topKinderFreeItems = getElternKinderFreeItem(topParent.pKey, actFreeItems, true, false);
								for(DtaFreeItem child: topKinderFreeItems) {
									if(!Methods.checkFIDIsCompatible(child.data, rubrikCache.get(KeyConverter.getRubrikKey(child)), fid.data, fidRubrik) && isImport) {
										child.pKey.name.setPAttribut('U');
										child.data.datatyp.copyFrom(fid.data.datatyp);
										child.data.len.copyFrom(fid.data.len);
										child.data.scale.copyFrom(fid.data.scale);
										child.data.dateformat.copyFrom(fid.data.dateformat);
										child.data.keyformat.copyFrom(fid.data.keyformat);
										child.data.fillchar.copyFrom(fid.data.fillchar);
										child.data.alignment.copyFrom(fid.data.alignment);
										child.data.numtyp.copyFrom(fid.data.numtyp);
										child.data.withleadingzeroes.copyFrom(fid.data.withleadingzeroes);
										child.data.withthousandseparator.copyFrom(fid.data.withthousandseparator);
										child.data.blankwhenzeroes.copyFrom(fid.data.blankwhenzeroes);
										child.data.withsign.copyFrom(fid.data.withsign);
										child.data.aufteilung.copyFrom(fid.data.aufteilung);
									}
								}
								break;
							} else {
								fid.pKey.name.setFAttribut('X');
								throw new Exception("Freifeld " + fid.pKey.name.toString().trim() + " wurde nicht geändert.");
							}
						}
					}
				}
			}
			// The sum-row type must be empty, summieren or berechnen.
			if(!fid.data.numtyp.isContentEmpty()) {
				String numtyp = fid.data.numtyp.toString().trim();
				if(!numtyp.equals("summieren") && !numtyp.equals("berechnen"))
					throw new Exception("ungültige Definition \"Sum.Zeile\"");
			}

			// Eine Rubrik, eine Bezeichnung und ein Datentyp muss definiert sein
			if(fid.data.rubrik.isContentEmpty()) {
				fid.data.rubrik.setFAttribut('X');
				throw new Exception("Rubrik erforderlich.");
			} else if(fidRubrik == null) {
				fid.data.rubrik.setFAttribut('X');
				throw new Exception("Rubrik " + fid.data.rubrik.getContent().trim() + " nicht vorhanden.");
			}
			if(fid.data.bezeichnung.isContentEmpty()) {
				fid.data.bezeichnung.setFAttribut('X');
				throw new Exception("Bezeichnung erforderlich.");
			}
			if(fid.data.datatyp.isContentEmpty()) {
				fid.data.datatyp.setFAttribut('X');
				throw new Exception("Datentyp erforderlich."); 
			} else {
				// Only the seven listed datatypes are accepted; the datatype branches below then
				// reset the attributes each one does not use.
				if(!fid.data.datatyp.toString().trim().equals("Text") && !fid.data.datatyp.toString().trim().equals("Datum") && !fid.data.datatyp.toString().trim().equals("Zahlen")
						&& !fid.data.datatyp.toString().trim().equals("Schlüssel") && !fid.data.datatyp.toString().trim().equals("Schalter") && !fid.data.datatyp.toString().trim().equals("Url")
						&& !fid.data.datatyp.toString().trim().equals("Multi")) {
					throw new Exception("ungültiger Datentyp.");
				}
			}
			// Prüfungen im Zusammenhang mit der Kategorie
			if(fid.data.kategorie.isContentEmpty()) {
				fid.data.kategorie.setFAttribut('X');
				throw new Exception("Kategorie erforderlich.");
			} else {
				// The four accepted categories are the ones initKategorie can offer.
				if(!fid.data.kategorie.toString().trim().equals("Manuell") && !fid.data.kategorie.toString().trim().equals("Werte") &&
						!fid.data.kategorie.toString().trim().equals("Werte2") && !fid.data.kategorie.toString().trim().equals("Formel")) {
					fid.data.kategorie.setFAttribut('X');
					throw new Exception("ungültige Kategorie.");
				}
			}

			if(fid.data.kategorie.toString().trim().equals("Werte")) {
				// A value list must be non-empty and must split at ';' into values that
				// Methods.split accepts for a data item built from fid. Its error message is
				// passed on with werte flagged.
				if(fid.data.werte.isContentEmpty()) {
					fid.data.werte.setFAttribut('X');
					throw new Exception("Werteliste erforderlich.");
				} else {
					try {
						Methods.split(fid.data.werte.toString().trim(), ';', FreeItem.createDataItem(fid));
					} catch(Exception e) {
						fid.data.werte.setFAttribut('X');
						throw new Exception(e.getMessage());
					}
				}
				// Bei einer Werteliste wird keine Formel verwendet
				fid.data.formel.setContent("");
			} else if(fid.data.kategorie.toString().trim().equals("Formel") || fid.data.kategorie.toString().trim().equals("Werte2")) {
				// Werte2 needs a formula; Formel may pass with an empty one. Outside an import the
				// formula is parsed against the fields built for rubrik null and then for fid's
				// rubrik, the latter replacing same-named entries, with fid as the new item.
				if(fid.data.kategorie.toString().trim().equals("Werte2") && fid.data.formel.isContentEmpty()) {
					fid.data.formel.setFAttribut('X');
					throw new Exception("Formel erforderlich.");
				} else {
					// Formelparser muss die Formel überprüfen
					if(!isImport) {
						Map<String, FreeItem> fiMap = FidMethods.createFreeItems(dc.cacheManager, dc.user.getMandantString(), dc.user.getBucKreisString(), 
								fid.pKey.typeKey.hauptTypeKey.haupttyp.toString().trim(), fid.pKey.typeKey.untertyp.toString().trim(), null);
						fiMap.putAll(FidMethods.createFreeItems(dc.cacheManager, dc.user.getMandantString(), dc.user.getBucKreisString(), 
								fid.pKey.typeKey.hauptTypeKey.haupttyp.toString().trim(), fid.pKey.typeKey.untertyp.toString().trim(), 
								fid.data.rubrik.toString()));
						FreeItem newFi = new FreeItem(fid);
						try {
							FormelParser.checkFormel(newFi, fiMap, null, 
									new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr()));
						} catch(FreeItemException e) {
							if(B2Protocol.getLogLevel() >= 200)
								B2Protocol.getInstance().error(e);
							// An error in fid's own formula flags the formula and is rethrown. An
							// error in another field is shown in a dialog; for IWRT it then fails
							// the save, while for IUPD the update continues.
							if(newFi == e.getFreeItem()) {
								fid.data.formel.myFAttribut = 'X';
								throw e;
							}
							JOptionPane.showConfirmDialog(DialogController.getInstance().getDesktopPane(), "Fehler bei der Formelberechnug für Freifeld " + 
									e.getFreeItem().getName() + ":\n\n" + e.getMessage(), 
									"Verwaltung Freifelder", JOptionPane.DEFAULT_OPTION);
							if(opeCod.equals("IWRT") || opeCod.equals("IDEL")) {
								throw new Exception("Fehler bei der Formelberechnug für Freifeld " + e.getFreeItem().getName() + ":\n\n" + e.getMessage());
							}
						}
					}
					// Formula categories store musterflag N and an empty value list.
					fid.data.musterflag.setContent("N");
					fid.data.werte.setContent("");
				}
			} else {
				// Manuell keeps neither values nor a formula.
				fid.data.werte.setContent("");
				fid.data.formel.setContent("");
			}

			// Datentypabhängige Prüfungen
			if(fid.data.datatyp.getContent().trim().equals("Datum")) {
				// Each datatype branch checks its required settings and blanks or zeroes the
				// attributes it does not use, so a stored item carries no leftovers from an
				// earlier datatype.
				if(fid.data.dateformat.getContent().trim().equals("")) {
					fid.data.dateformat.setFAttribut('X');
					throw new Exception("Format erforderlich.");
				}
				// Standard-Angaben
				fid.data.aufteilung.setContent("");
				fid.data.len.setContent(0);
				fid.data.numtyp.setContent("");
				fid.data.scale.setContent(0);
				fid.data.keyformat.setContent("");
				fid.data.alignment.setContent("");
				fid.data.withleadingzeroes.setFalse();
				fid.data.withthousandseparator.setFalse();
				fid.data.blankwhenzeroes.setFalse();
				fid.data.withsign.setFalse();
			} else if(fid.data.datatyp.getContent().trim().equals("Zahlen")) {
				// Zahlen requires a length from 1 to 18 and 0 to 12 decimals; sign, separator and
				// zero-display flags are kept.
				if(fid.data.len.getContent() < 1 || fid.data.len.getContent() > 18) {
					fid.data.len.setFAttribut('X');
					throw new Exception("Länge zwischen 1 und 18 erforderlich.");
				}
				if(fid.data.scale.getContent() < 0 || fid.data.scale.getContent() > 12) {
					fid.data.scale.setFAttribut('X');
					throw new Exception("Nachkommastellen zwischen 0 und 12 erforderlich.");
				}
				// Standard-Angaben
				fid.data.aufteilung.setContent("");
				fid.data.dateformat.setContent("");
				fid.data.keyformat.setContent("");
				fid.data.alignment.setContent("");			
			} else if(fid.data.datatyp.getContent().trim().equals("Text")) {
				if(fid.data.len.getContent() < 1 || fid.data.len.getContent() > 255) {
					fid.data.len.setFAttribut('X');
					throw new Exception("Länge zwischen 1 und 255 erforderlich.");
				}
				// Standard-Angaben
				fid.data.aufteilung.setContent("");
				fid.data.dateformat.setContent("");
				fid.data.numtyp.setContent("");
				fid.data.scale.setContent(0);
				fid.data.keyformat.setContent("");
				fid.data.alignment.setContent("");
				fid.data.withleadingzeroes.setFalse();
				fid.data.withthousandseparator.setFalse();
				fid.data.blankwhenzeroes.setFalse();
				fid.data.withsign.setFalse();
			} else if(fid.data.datatyp.getContent().trim().equals("Schlüssel")) {
				if(fid.data.len.getContent() < 1 || fid.data.len.getContent() > 255) {
					fid.data.len.setFAttribut('X');
					throw new Exception("Länge zwischen 1 und 255 erforderlich.");
				}
				if(fid.data.alignment.isContentEmpty()) {
					fid.data.alignment.setFAttribut('X');
					throw new Exception("Ausrichtung erforderlich.");
				}
				if(fid.data.keyformat.isContentEmpty()) {
					fid.data.keyformat.setFAttribut('X');
					throw new Exception("Format erforderlich.");
				} else {
					// For format nur Zahlen the fill character is checked with
					// B2Convert.goodCharacters against a blank and the ten digits, and a result
					// below 1 is refused.
					if(fid.data.keyformat.toString().trim().equals("nur Zahlen") &&
							B2Convert.goodCharacters(fid.data.fillchar.toString().trim(), " 0123456789") < 1) {
						fid.data.fillchar.setFAttribut('X');
						throw new Exception("Ungültiges Füllzeichen für Format \"nur Zahlen\"");
					}
				}
				// Standard-Angaben
				fid.data.aufteilung.setContent("");
				fid.data.dateformat.setContent("");
				fid.data.numtyp.setContent("");
				fid.data.scale.setContent(0);
				fid.data.withleadingzeroes.setFalse();
				fid.data.withthousandseparator.setFalse();
				// blankwhenzeroes survives only with format nur Zahlen.
				if(!fid.data.keyformat.toString().trim().equals("nur Zahlen"))
					fid.data.blankwhenzeroes.setFalse();
			} else if(fid.data.datatyp.getContent().trim().equals("Multi")) {
				// Multi fields are refused in movement rubriks and may not be search fields.
				DtaRubrik rubrik = dc.cacheManager.get(RubrikCache.class).get(KeyConverter.getRubrikKey(fid));
				// Multi-Felder sind in Bewegungsrubriken nicht zulässig
				if(rubrik.data.bewegung.isTrue()) {
					fid.data.datatyp.setFAttribut('X');
					throw new Exception("Multi-Felder bei Bewegungen nicht zulässig.");
				} else {
					// Es darf kein Suchfeld ausgewählt sein
					if(!fid.data.suchfeldnr.isContentZero()) {
						fid.data.suchfeldnr.setFAttribut('X');
						throw new Exception("Suchfeld bei Multi-Feld nicht zulässig.");
					}
					// Aufteilung muss größer Null sein
					int len = 0;
					// aufteilung is split at ';' keeping empty parts, and each part must be an
					// integer. For example, 10;20;5 sums to 35, while 10;20; fails on its empty
					// last part, as does an empty aufteilung. A sum of 0 or above 255 is refused.
					String auft[] = fid.data.aufteilung.toString().trim().split(";",-1);
					for(int i=0; i < auft.length; i++) {
						try {
							len += Integer.valueOf(auft[i].trim());
						} catch(NumberFormatException e) {
							fid.data.aufteilung.setFAttribut('X');
							throw new Exception("Eingabefehler Aufteilung.");
						}
					}
					if(len == 0) {
						fid.data.aufteilung.setFAttribut('X');
						throw new Exception("Aufteilung erforderlich.");
					} else if(len > 255) {
						fid.data.aufteilung.setFAttribut('X');
						throw new Exception("Die maximale Größe von 255 Zeichen ist überschritten.");
					}
					// Standard-Angaben
					fid.data.dateformat.setContent("");
					fid.data.numtyp.setContent("");
					fid.data.scale.setContent(0);
				}
			} else if(fid.data.datatyp.getContent().trim().equals("Schalter")) {
				// Standard-Angaben
				fid.data.len.setContent(1);
				// Schalter keeps its length fixed at 1 and drops all format attributes.
				fid.data.aufteilung.setContent("");
				fid.data.dateformat.setContent("");
				fid.data.numtyp.setContent("");
				fid.data.scale.setContent(0);
				fid.data.keyformat.setContent("");
				fid.data.alignment.setContent("");			
				fid.data.withleadingzeroes.setFalse();
				fid.data.withthousandseparator.setFalse();
				fid.data.blankwhenzeroes.setFalse();
				fid.data.withsign.setFalse();
			} else if(fid.data.datatyp.getContent().trim().equals("Url")) {
				// Standard-Angaben
				fid.data.aufteilung.setContent("");
				// Url gets length 0 whatever was entered, and keeps its alignment, keyformat and
				// flags.
				fid.data.dateformat.setContent("");
				fid.data.len.setContent(0);
				fid.data.numtyp.setContent("");
				fid.data.scale.setContent(0);
			}
			// Mandatory-flag value 2 forces the search-field number to 0.
			if(fid.data.pflichtfeld.getContent() == 2) {
				// Suchfeld muss Null sein
				fid.data.suchfeldnr.setContent(0);
			}
			
			// Bei einer Bewegungsrubrik gibt es keine Laptop-Pflicht- und Sync-Felder
			if(fidRubrik.data.bewegung.isTrue()) {
				// fidRubrik cannot be null here, since a missing rubrik has already thrown above.
				fid.data.laptoppflichtfeld.setContent(0);
				fid.data.laptopsyncfeld.setFalse();
			}
			
			// A synchronised Werte2 field whose trimmed formula starts with ANLBU in any letter
			// case, such as anlbu(...), is refused.
			if(fid.data.laptopsyncfeld.getContent()
					&& fid.data.kategorie.toString().trim().equals("Werte2")
					&& fid.data.formel.toString().trim().toUpperCase().matches("^ANLBU(.*)$")) {
				throw new Exception("Freifelder mit ANLBU-Funktionen können nicht synchronisiert werden.");
			}
		} else if(opeCod.equals("IDEL")) {
			// Delete first checks the current formulas with fid as the new item, and an error
			// there escapes as RuntimeException. The extended-view fields are then rebuilt without
			// fid's name, and all formulas are parsed again to find any that still use it.
			checkFormeln(fid.pKey.typeKey.hauptTypeKey.haupttyp.getContent(), 
					fid.pKey.typeKey.untertyp.getContent(), fid.data.rubrik.getContent(), fid);
			// Formeln ohne das zu löschende Freifeld prüfen
			TreeMap<String, FreeItem> fiMap = FidMethods.createFreeItems(dc.cacheManager, dc.user.getMandantString(), dc.user.getBucKreisString(), 
					fid.pKey.typeKey.hauptTypeKey.haupttyp.toString().trim(), fid.pKey.typeKey.untertyp.toString().trim(), null, 
					CacheFilterModes.EXTENDEDVIEW);
			fiMap.putAll(FidMethods.createFreeItems(dc.cacheManager, dc.user.getMandantString(), dc.user.getBucKreisString(), 
					fid.pKey.typeKey.hauptTypeKey.haupttyp.toString().trim(), fid.pKey.typeKey.untertyp.toString().trim(), 
					fid.data.rubrik.toString(), CacheFilterModes.EXTENDEDVIEW));
			// removedFi is the entry under fid's trimmed name; its name decides below whether the
			// formula field is flagged.
			FreeItem removedFi = fiMap.remove(fid.pKey.name.toString().trim());
			// Ein gleichnamiges Freifeld aus einem übergeordneten Buchungskreis bleibt erhalten
			List<DtaFreeItem> parentFiList = getElternKinderFreeItem(fid.pKey, null, false, false);
			for(DtaFreeItem dtaFreeItem: parentFiList) {
				// If a field of the same name exists in a buchungskreis above the user's own, it
				// stays visible after the delete. An entry for it is put back under the name,
				// using that field, so formulas that use the name still resolve.
				if(Methods.checkHaushaltIsInherit(dc.user.getBucKreisString(), dtaFreeItem.pKey.typeKey.hauptTypeKey.manHH.getBucKr())
						&& !dc.user.getBucKreisString().equals(dtaFreeItem.pKey.typeKey.hauptTypeKey.manHH.getBucKr())) {
					FreeItem fi = new FreeItem(dtaFreeItem);
					fiMap.put(fi.getName(), fi);
					break;
				}
			}
			try {
				FormelParser.checkFormel(null, fiMap, null, 
						new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr()));
			} catch(FreeItemException e) {
				// A message containing konnte nicht aufgelöst werden is rewritten to the text from
				// two characters after the first colon up to that phrase, plus wird noch in einer
				// Formel verwendet. For example, Fehler: X konnte nicht aufgelöst werden becomes X
				// wird noch in einer Formel verwendet.
				FreeItemException resultException = e;
				String errorMessage = resultException.getMessage();
				int idx = errorMessage.indexOf("konnte nicht aufgelöst werden");
				if(idx != -1) {
					int idx2 = errorMessage.indexOf(":") + 2;
					resultException = new FreeItemException(resultException.getFreeItem(), 
							errorMessage.substring(idx2, idx) + "wird noch in einer Formel verwendet.");
				}
				// The formula field is flagged only when the original message mentions the removed
				// name, ignoring case.
				if(errorMessage.toUpperCase().indexOf(removedFi.getName().toUpperCase()) != -1)
					fid.data.formel.myFAttribut = 'X';
				throw resultException;
			}
		}

		return true;
	}

	/**
	 * Gibt das oberste Element einer PKey-Menge zurück
	 * @param key ein Suchelement
	 * @param elternKinderFreeItemList eine Menge von Elementen, die anhand eines Suchelements ausgewählt wurden
	 * @return das oberste Element
	 * @throws Exception wenn das oberste Element nicht ermittelt werden konnte
	 */
	private DtaFreeItem getTopParentFreeItem(DtaFreeItemPKey key, List<DtaFreeItem> elternKinderFreeItemList) throws Exception {
		// Keeps the last item whose haushalt compare string is not above the running key, and that
		// item's key becomes the new running key. The result is the lowest haushalt, the later one
		// on ties: haushalte 20, 10, 10 searched from 20 yield the third item. It throws only when
		// no item is at or below the first key.
		DtaFreeItem result = null;
		for(Iterator<DtaFreeItem> iterator = elternKinderFreeItemList.iterator(); iterator.hasNext();) {
			DtaFreeItem compare = iterator.next();
			if(compare.pKey.typeKey.hauptTypeKey.manHH.haushalt.toCompareString().compareTo(key.typeKey.hauptTypeKey.manHH.haushalt.toCompareString()) <= 0) {
				result = compare;
				key = result.pKey;
			}
		}
		if(result == null)
			throw new Exception("Oberstes Freifeld konnte nicht ermittelt werden.");
		return result;
	}
	
	/**
	 * Prüft das Freifeld des Contexts und legt es an, ändert oder löscht es gemäß dem Aktionscode.
	 * 
	 * @param opeCod der Aktionscode, der ausgelöst hatte
	 * @param context der ContextFid mit dem zu verarbeitenden Freifeld
	 * @return true, wenn die Aktion erfolgreich durchgeführt wurde
	 */
	private boolean update(String opeCod, ContextFid context) throws Exception {
		// checkFid runs against the cache and never as an import. A thrown check puts its message
		// in the status line and rebuilds the category list. A false result (settings adopted in
		// acceptFid) returns false without a message.
		try {
			if(!checkFid(context.editItem, opeCod, null, false))
				return false;
		} catch(Exception e) {
			context.getWindow().setStatusText(e.getMessage());
			initKategorie(context);
			return false;
		}
		boolean result = false;
		FreeItemCache cache = dc.cacheManager.get(FreeItemCache.class);
		// Each cache call shows its getLastMessage on success and its exception message on
		// failure; only a failed insert also flags the name.
		if(opeCod.equals("IWRT")) {
			try {
				cache.insert(context.editItem);
				result = true;
				context.getWindow().setStatusText(cache.getLastMessage());
			} catch(Exception e) {
				context.editItem.pKey.name.setFAttribut('X');
				result = false;
				context.getWindow().setStatusText(e.getMessage());
			}
		} else if(opeCod.equals("IUPD")) {
			try {
				cache.update(context.editItem);
				result = true;
				context.getWindow().setStatusText(cache.getLastMessage());
			} catch(Exception e) {
				result = false;
				context.getWindow().setStatusText(e.getMessage());
			}
		} else if(opeCod.equals("IDEL")) {
			// The confirmation names the list selection rather than editItem, and the delete acts
			// on selectedItem's key.
			int mr = JOptionPane.showConfirmDialog(DialogController.getInstance().getDesktopPane(), "Möchten Sie das Freifeld\n" 
					+"\"" + context.selectedItem.pKey.name.getContent().trim() + "-" + 
					context.selectedItem.data.bezeichnung.getContent().trim() + "\"\n" + " wirklich löschen?",
					"Freifeld löschen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			// 0 is YES_OPTION. The next row, or failing that the previous one, is looked up before
			// the delete and then selected through the scroll panel, so the list keeps a selection
			// next to the removed row.
			if(mr == 0) {
				try {
					// Nächstes Feld muss gefunden werden
					DtaFreeItem selectedFreeItem = cache.getNext(context.selectedItem, context.cacheFilterModesList);
					// ggf. das vorige
					if(selectedFreeItem == null)
						selectedFreeItem = cache.getPrev(context.selectedItem, context.cacheFilterModesList);
					cache.delete(context.selectedItem.pKey);
					context.selectedItem = (DtaFreeItem) context.scrollPanel.setSelectedItem(selectedFreeItem);
					result = true;
					context.getWindow().setStatusText(cache.getLastMessage());
				} catch(Exception e) {
					if(B2Protocol.getLogLevel() >= 300)
						B2Protocol.getInstance().error(e);
					result = false;
					context.getWindow().setStatusText(e.getMessage());
				}
			} else
				result = false;
		}
		return result;
	}


	/**
	 * Ermittelt die Liste aller vergebenen Suchfelder in Textform
	 * 
	 * @return Der String, der zum Vergleich verwendet werden kann
	 */
	public String getSuchfeldDef(String mandant, String bucKr, String haupttyp, String untertyp) {
		// Collects the search-field numbers above 0 of all fields in the given mandant,
		// Buchungskreis and type, comma-separated in map order. For example, 3 and 7 give 3,7, and
		// no such fields give an empty string.
		StringBuffer result = new StringBuffer();
		Map<String, DtaFreeItem> fidMap = dc.cacheManager.get(FreeItemCache.class)
				.getAll(KeyConverter.getUTypeKey(KeyConverter.getMandantKey(mandant, bucKr), haupttyp, untertyp));
		for(DtaFreeItem dta: fidMap.values()) {
			if(dta.data.suchfeldnr.getContent() > 0)
				result.append(dta.data.suchfeldnr.getContent()).append(",");
		}
		if(result.length() == 0)
			return "";
		else
			return result.substring(0, result.length()-1);
	}

	/**
	 * Ermittelt alle noch zur Verfügung stehenden Suchfeldnummern
	 * 
	 * @return die freien Suchfeldnummern; bei einem Fehler der Anfrage ein leeres Array
	 */
	public String[] getAvailableSuchfelder(ContextFid context, String mandant, String bucKr, String fiName, String haupttyp, String untertyp) {
		ArrayList<String> suchFeldNr = new ArrayList<>();
		// Candidates are 1 to 30 as two-character strings, with single digits padded by a leading
		// blank, such as ' 5' and '12'.
		for(int i=1; i <= 30; i++) {
			suchFeldNr.add((i<10?" ":"") + i);
		}
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryFreeItemReqS);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryFreeItemResp);
		((DtaFreeItemPKey)req.sKey).typeKey.hauptTypeKey.manHH.mandant.setContent(mandant);
		((DtaFreeItemPKey)req.sKey).typeKey.hauptTypeKey.manHH.haushalt.setContent(bucKr);
		((DtaFreeItemPKey)req.sKey).typeKey.hauptTypeKey.haupttyp.setContent(haupttyp);
		((DtaFreeItemPKey)req.sKey).typeKey.untertyp.setContent(untertyp);
		((DtaFreeItemPKey)req.sKey).name.setContent(fiName);
		// Server query FIDQRY/IQUS with the given key. On return code 0, each returned row's
		// search-field number, in its external string form, is removed from the candidates.
		int rc=dc.con.anfragen3("FIDQRY", "IQUS", req, resp);
		if (rc == 0) {
		    // Freifelder ermitteln
			DtaFreeItem dfi;
			for(int ix1=0; ix1 < resp.count.getContent(); ix1++) {
				dfi = new DtaFreeItem();
		    	dfi.copyFrom(resp.getZeile(ix1));
				// Item aus der Liste nehmen
		    	suchFeldNr.remove(dfi.data.suchfeldnr.toExternalString());
		    }
			return suchFeldNr.toArray(new String[]{});
		}
		// On any other return code the connection message goes to the status line and no numbers
		// are offered.
		context.getWindow().setStatusText(dc.con.getMessage());
		return new String[]{};
	}

	@Override
	public boolean beforeRemoveContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Throwable {
		// Leaving the query context clears holdCaches, which every query action sets.
		if(contextStack.peek() instanceof ContextFidQry) {
			holdCaches = false;
		}
		return super.beforeRemoveContext(opecod, currentDataItem, contextStack);
	}

	/**
	 * Verarbeitet einen Druck auf die Funktionstaste F5 im ContextFidQry-Context.
	 */
	@Override
	public boolean onKeyEvent(Stack<B2DialogContext> contextStack, KeyEvent e) {
		// F5 in the query context first resets the selection and open rows, then lets SubCtrl
		// handle the key with holdCaches cleared and sets it again afterwards. Other keys and
		// contexts go straight to SubCtrl.
		if(e.getID() == KeyEvent.KEY_PRESSED && !e.isConsumed() && e.getKeyCode() == KeyEvent.VK_F5 &&
				contextStack.peek() instanceof ContextFidQry) { 
			holdCaches = false;
			resetDialog((ContextFidQry) contextStack.peek());
			boolean result = super.onKeyEvent(contextStack, e);
			holdCaches = true;
			return result;
		}
		return super.onKeyEvent(contextStack, e);
	}

	/**
	 * Prüft die Formeln der Freifelder und wirft bei einem Formelfehler eine RuntimeException
	 */
	private void checkFormeln(String haupttyp, String untertyp, String rubrik, DtaFreeItem fid) {
		// Builds the field map for rubrik null and then for the given rubrik, later entries
		// replacing same-named ones. Any error while building is logged when the log level is at
		// least 200 and rethrown as a RuntimeException carrying only the message.
		Map<String, FreeItem> fiMap = null;
		FreeItem newFi = null;
		try {
			fiMap = FidMethods.createFreeItems(dc.cacheManager, dc.user.getMandantString(), dc.user.getBucKreisString(), 
					haupttyp, untertyp, null);
			fiMap.putAll(FidMethods.createFreeItems(dc.cacheManager, dc.user.getMandantString(), dc.user.getBucKreisString(), 
					haupttyp, untertyp, rubrik));
			// With fid null, FormelParser gets no new item and checks only the map.
			if(fid != null)
				newFi = new FreeItem(fid);
		} catch(Exception e) {
			if(B2Protocol.getLogLevel() >= 200)
				B2Protocol.getInstance().error(e);
			throw new RuntimeException(e.getMessage());
		}
		try {
			FormelParser.checkFormel(newFi, fiMap, null, 
					new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr()));
		} catch(FreeItemException e) {
			// A formula error becomes a RuntimeException naming the failing field, which callers
			// either show in the status line or let escape.
			throw new RuntimeException("Fehler bei der Formelberechnug für Freifeld " + e.getFreeItem().getName() + ":" + e.getMessage());
		}
	}
}
