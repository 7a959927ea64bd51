/*
 * Drives a dialog that lists DtaOrgEinheit records, each with its DtaBereich entries, and handles
 * creating, changing, deleting, filtering, expanding and printing them. onInitContext prepares the
 * context, and handleContext dispatches on the operation code. Writes go through OrgeinheitCache
 * or BereichCache in update. After a successful write, initTableValues rebuilds the sorted display
 * map and resetEditFields rebuilds the edit buffers from context.selectedItem. All dialog state
 * lives in the ContextOrgEinheit: the selection, open lines, filter modes, table map, edit buffers
 * and update mode.
 */
package de.ixnovo.Kai.client.orgeinheit;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.cache.BereichCache;
import de.ixnovo.Kai.cache.OrgeinheitCache;
import de.ixnovo.Kai.cache.TabellenCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.druckAuswahlStammInfo.ContextDruckAuswahl;
import de.ixnovo.Kai.client.tabellen.ContextTabellen;
import de.ixnovo.Kai.client.tabellen.CtrlTabellen;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.Kai.data.DtaTabellenSKey;
import de.ixnovo.Kai.pojo.OrgEinheit;
import de.ixnovo.Kai.print.layouts.LayoutStammOrga;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.utils.comparator.DtaOrgEinheitComparator;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2ActionQueue;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.output.Preview;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.function.ThrowingFunction;

@Component
public class CtrlOrgEinheit extends SubCtrl {
	
	/**
	 * Used only to build the LayoutStammOrga print layouts in the DRUC branch.
	 */
	@Autowired
	private ServiceProvider serviceProvider;

	/**
	 * Passes the context class this controller serves to SubCtrl.
	 */
	public CtrlOrgEinheit() {
		super(ContextOrgEinheit.class);
	}

	@Override
	public void onInitContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext)
		throws ServiceException {

		ContextOrgEinheit context = (ContextOrgEinheit)newContext;
		// lese Mandant Stammdaten
		context.dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);
		// Sets up the edit buffers from the new context's selection. With no selection, this
		// prepares a blank DtaOrgEinheit for the user's manHH.
		resetEditFields(context);
		// Extended view starts off, so initTableValues sorts with the non-extended comparator. The
		// filter mode list below must exist before initTableValues, because that method passes it
		// to both caches.
		context.extended.setFalse();
		
		// Aktuelle gesetzte Filter
		context.cacheFilterModesList = new ArrayList<CacheFilterModes>();
		// Mapppe der anzuzeigenden Zeilen initialisieren.
		initTableValues(context);
		
		// Check OrgEinheit- und Bereich-Info
		DtaTabellenSKey dtaTabellenSKey = new DtaTabellenSKey();
		// The same key object is reused: manHH is set once and key1 is overwritten between the two
		// TabellenCache lookups. A count above zero switches on the matching info display.
		dtaTabellenSKey.manHH.copyFrom(context.dtaMandant.pKey);
		dtaTabellenSKey.key1.fromExternalString("ORGEINH-X");
		context.showOrgEinheitInfo = dc.cacheManager.get(TabellenCache.class).size(dtaTabellenSKey) > 0;
		dtaTabellenSKey.key1.fromExternalString("UEINH-X");
		context.showBereichInfo = dc.cacheManager.get(TabellenCache.class).size(dtaTabellenSKey) > 0;
		
	}

	/**
	 * Returns false when the top context belongs to another dialog or the code is unknown, so
	 * other controllers can take it. Returns true once a code is handled, even if that code's
	 * action failed.
	 */
	@Override
	public boolean handleContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack)
		throws Exception {

		// wir sind zuständig?
		if (!(contextStack.peek() instanceof ContextOrgEinheit))
			return false;
		
		ContextOrgEinheit context = (ContextOrgEinheit)contextStack.peek();

		// The table and edit fields are rebuilt only when the write succeeds. On failure, the
		// user's input and the 'X' field marker set by update stay visible.
		if (opecod.equals("IWRT") || opecod.equals("IUPD") || opecod.equals("IDEL")) {
			if (update(opecod, context)) {
				initTableValues(context);
				resetEditFields(context);
			}
			
		} else if(opecod.equals("SHAL")) {
			// Toggle All Lines			
			Map<String, DtaOrgEinheit> map = dc.cacheManager.get(OrgeinheitCache.class).getAll(
				dc.user.getManHH(), context.cacheFilterModesList);
			// Toggles between all lines open and none open. Example: the cache returns 3 units and
			// 2 are open, so the sizes differ and all 3 are opened. The comparison uses the
			// unfiltered cache map, not tableValues.
			if(context.openLines.size() == map.size())
				context.openLines.clear();
			else {
				context.openLines.clear();
				context.openLines.addAll(map.values());
			}
			
		} else if (opecod.equals("GO")) {
			// Neues Item
			context.selectedItem = currentDataItem;
			// und die Editfelder neu setzen.
			resetEditFields(context);
			
		} else if (opecod.equals("IMOD")) {
			// Update mode setzen
			context.updateMode = true;
			// Re-copies the selection into the buffer made by resetEditFields, which discards any
			// earlier typing before update mode starts.
			if (context.selectedItem instanceof DtaOrgEinheit)
				context.dtaOrgEinheit.copyFrom((DtaOrgEinheit)context.selectedItem);
			else if (context.selectedItem instanceof DtaBereich)
				context.dtaBereich.copyFrom((DtaBereich)context.selectedItem);
			context.setFocusCandidateName("edtBezeichnung");
			
		} else if (opecod.equals("DRUC")) {
			// Druck-Knopf
			boolean extended = !dc.user.getBuckr().getBuckr().equals("0000") || context.extended.isTrue();

			// Printing covers the whole list when nothing is selected, or one unit when a unit is
			// selected. If a Bereich is selected, only a status text is set, layoutDefFunc stays
			// null and nothing prints. The layout is built lazily from the mitInfo flag.
			String preViewTitel = "";
			ThrowingFunction<Boolean, B2LayoutDef> layoutDefFunc = null;
			if (context.selectedItem == null) {
				preViewTitel = context.dtaMandant.data.bezeichnungOrgeinheiten.getContent().trim();
				layoutDefFunc = (mitInfo) -> new LayoutStammOrga(serviceProvider, dc.user.getUser(), dc.user.getBuckr(),
					null, extended, mitInfo, null);

			} else if (context.selectedItem instanceof DtaOrgEinheit) {
				preViewTitel = context.dtaMandant.data.bezeichnungOrgeinheit.getContent().trim();
				layoutDefFunc = (mitInfo) -> new LayoutStammOrga(serviceProvider, dc.user.getUser(), dc.user.getBuckr(),
					PojoConverter.convertToPojo((B3DataGroupItem)context.selectedItem, new OrgEinheit()), extended, mitInfo,
					null);

			} else {
				context.getWindow().setStatusText(
					"Drucken nur auf " + context.dtaMandant.data.bezeichnungOrgeinheit.getContent().trim()
						+ "-Ebene möglich.");
			}

			if (layoutDefFunc != null) {
				// If table info exists for the selection, a print choice dialog gets the layout
				// function and a mitInfo flag defaulting to false. Otherwise a preview opens
				// directly, without info.
				if (infoExists(context.selectedItem, context.extended.isTrue())) {
					// Druck-Auswahl zeigen
					ContextDruckAuswahl contextDruckAuswahl = new ContextDruckAuswahl();
					contextDruckAuswahl.mitInfo = new B2DataElementBooleanItem(false);
					contextDruckAuswahl.preViewTitel = preViewTitel;
					contextDruckAuswahl.layoutDefFunc = layoutDefFunc;
					context.getWindow().pushContext(contextDruckAuswahl);

				} else {
					// Preview anzeigen
					new Preview().execute(null, preViewTitel, 1, 1, -1, layoutDefFunc.apply(false));
				}
			}
					
		} else if (opecod.equals("SHOW")) {
			// Details zeigen / verstecken.
			if (context.openLines.contains(currentDataItem))
				context.openLines.remove(currentDataItem);
			else
				context.openLines.add((DtaOrgEinheit)currentDataItem);
			
		} else if (opecod.equals("EXT")) {
			// The dialog is reset first, because switching the view changes both the comparator
			// and the cache filter. Old open lines and selection may no longer match. The
			// EXTENDEDVIEW mode is then synced to the flag before the rebuild.
			resetDialog(context);
			if (context.extended.isTrue())
				context.cacheFilterModesList.add(CacheFilterModes.EXTENDEDVIEW);
			else
				context.cacheFilterModesList.remove(CacheFilterModes.EXTENDEDVIEW);
			initTableValues(context);

		} else if (opecod.equals("BACK")) {
			// Only leaves update mode. The edit buffers keep whatever they hold.
			context.updateMode = false;
			
		} else if (opecod.equals("OTB") || opecod.equals("BTB")) {
			// Zu den Tabellen verzweigen
			ContextTabellen contextTabellen = new ContextTabellen();
			// OTB and BTB both open the same tables dialog on top of the current one.
			context.getWindow().pushContext(contextTabellen);
			
		} else if (opecod.equals("FILT")) {
        	// Die Liste muss neu geladen werden.
        	initTableValues(context);
        	// Wenn selectedItem nicht mehr in TableValues[] enthalten ist -> setSelectedItem(null)
        	if(context.selectedItem != null) {
        		// A selected Bereich is checked through its parent unit, which is looked up in the
        		// cache by orgEinheitKey, because tableValues is keyed by units only.
        		DtaOrgEinheit checkSelectedOrgEinheit = null;
        		if(context.selectedItem instanceof DtaOrgEinheit)
        			checkSelectedOrgEinheit = (DtaOrgEinheit)context.selectedItem;
        		else if(context.selectedItem instanceof DtaBereich)
        			checkSelectedOrgEinheit = dc.cacheManager.get(OrgeinheitCache.class).get(
        				((DtaBereich)context.selectedItem).pKey.orgEinheitKey);
        		// The selection is kept only if its unit is still a key. For a Bereich, the
        		// Bereich must also still be in that unit's list. Example: filter "LAGER" keeps
        		// unit A with only Bereich "LAGER1", so a selected second Bereich of A is cleared.
        		if(! context.tableValues.containsKey(checkSelectedOrgEinheit)) {
        			context.selectedItem = context.scrollPanel.setSelectedItem(null);
        			resetEditFields(context);
        		}
        		else {
        			if(context.selectedItem instanceof DtaBereich) {
        				if(! context.tableValues.get(checkSelectedOrgEinheit).contains(context.selectedItem)) {
        					context.selectedItem = context.scrollPanel.setSelectedItem(null);
        					resetEditFields(context);
        				}
        			}
        		}
        	}
        	
		} else {
			// Unknown codes are left for other controllers.
			return false;
		}

		return true;
	}

	/**
	 * Call nach (erfolgreicher) Ausführung der Aktion.
	 */
	@Override
	public void afterExecute(B2Action action, B2DialogContext context) {
		// After a CC or CCA action on this dialog's context, the table is rebuilt and the dialog
		// reset. Actions for other contexts are ignored.
		if ((action.getActionCode().trim().equals("CC") || action.getActionCode().trim().equals("CCA"))
			&& ((action.getContext() instanceof ContextOrgEinheit))) {
			ContextOrgEinheit contextOrgEinheit = (ContextOrgEinheit)action.getContext();
			initTableValues(contextOrgEinheit);
			resetDialog(contextOrgEinheit);
		}
	}
		
	/**
	 * Gibt es Bereiche bzw die entsprechenden Tabellenwerte zur Anzeige im Druck?
	 * @param item
	 * @param extended
	 * @return true / false
	 */
	private boolean infoExists(B2DataItem item, boolean extended) {
		// Adds the ORGEINH and UEINH table counts. With no item, empty keys are passed; with a
		// unit, its orgeinheit key is passed. Any other item type keeps the count at 0 and yields
		// false.
		int anzahl = 0;
		if (item == null) {
			// check OrgEinheiten-Tabelle
			anzahl = CtrlTabellen.getCount(dc.con, dc.user.getMandantString(), dc.user.getBucKreisString(), "ORGEINH",
				"", "", "", "", "", true, extended);
			// + Bereiche-Tabelle
			anzahl += CtrlTabellen.getCount(dc.con, dc.user.getMandantString(), dc.user.getBucKreisString(), "UEINH",
				"", "", "", "", "", true, extended);
		} else if (item instanceof DtaOrgEinheit) {
			DtaOrgEinheit dtaOrgEinheit = (DtaOrgEinheit)item;
			// check OrgEinheiten-Tabelle
			anzahl = CtrlTabellen.getCount(dc.con, dc.user.getMandantString(), dc.user.getBucKreisString(), "ORGEINH",
				dtaOrgEinheit.pKey.orgeinheit.getContent(), "", "", "", "", true, extended);
			// + Bereiche-Tabelle
			anzahl += CtrlTabellen.getCount(dc.con, dc.user.getMandantString(), dc.user.getBucKreisString(), "UEINH",
				dtaOrgEinheit.pKey.orgeinheit.getContent(), "", "", "", "", true, extended);
		}
		return anzahl > 0;
	}

	/**
	 * Setzt die Editfelder zurück.
	 * @param context
	 */
	private void resetEditFields(ContextOrgEinheit context) {
		// Everything is cleared first, so each branch sets only what it needs. When a Bereich is
		// selected, dtaOrgEinheit stays null.
		context.dtaOrgEinheit = null;
		context.dtaBereich = null;
		context.updateMode = false;

		if (context.selectedItem == null) {
			// neue OrgEinheit anlegen, Feld OrgEinheit freischalten
			context.dtaOrgEinheit = new DtaOrgEinheit();
			// A new unit starts under the logged-in user's manHH, with focus on its key field.
			context.dtaOrgEinheit.pKey.manHH.copyFrom(dc.user.getManHH());
			context.setFocusCandidateName("edtOrgeinheit");

		} else if (context.selectedItem instanceof DtaOrgEinheit) {
			// und bei Änderung einer Orgeinheit neue Bereich anlegen
			context.dtaOrgEinheit = (DtaOrgEinheit)context.selectedItem.clone();
			context.dtaBereich = new DtaBereich();
			context.dtaBereich.pKey.orgEinheitKey.copyFrom(context.dtaOrgEinheit.pKey);
			// The manHH part of the copied unit key is then set from the user.
			context.dtaBereich.pKey.orgEinheitKey.manHH.copyFrom(dc.user.getManHH());
			context.setFocusCandidateName("edtUEinheit");

		} else if (context.selectedItem instanceof DtaBereich) {
			// bestehenden Bereich bearbeiten
			context.dtaBereich = (DtaBereich)context.selectedItem.clone();
			context.setFocusCandidateName("edtBezeichnung");

		}
	}

	/**
	 * Setzt den Dialog auf den Initialzustand.
	 * @param context
	 */
	private void resetDialog(ContextOrgEinheit context) {
		// Clears expanded lines and the selection, then rebuilds the edit fields for the
		// no-selection case.
		context.openLines.clear();
		context.selectedItem = context.scrollPanel.setSelectedItem(null);
		resetEditFields(context);
	}

	/**
	 * Picks the cache and operation from the selection type and code. Returns true only when the
	 * cache call succeeds. Combinations not handled, such as IUPD or IDEL with nothing selected,
	 * return false with no status change.
	 */
	private boolean update(String opeCod, ContextOrgEinheit context) {
		// This local variable hides the inherited dc field inside this method.
		DialogController dc = DialogController.getInstance();
		// neue OrgEinheit?
		if (context.selectedItem == null) {
			if (opeCod.equals("IWRT")) {
				OrgeinheitCache cache = dc.cacheManager.get(OrgeinheitCache.class);
				try {
					cache.insert(context.dtaOrgEinheit);
					context.getWindow().setStatusText(cache.getLastMessage());
					return true;
				} catch (Exception e) {
					// Marks the key field with 'X' and shows the exception text. The caller then
					// leaves the input unchanged for correction.
					context.dtaOrgEinheit.pKey.orgeinheit.setFAttribut('X');
					context.getWindow().setStatusText(e.getMessage());
					return false;
				}
			}

			// Eine bestehende OrgEinheit?
		} else if (context.selectedItem instanceof DtaOrgEinheit) {
			OrgeinheitCache cache = dc.cacheManager.get(OrgeinheitCache.class);
			if (opeCod.equals("IUPD")) {
				try {
					cache.update(context.dtaOrgEinheit);
					context.getWindow().setStatusText(cache.getLastMessage());
					return true;
				} catch (Exception e) {
					context.dtaOrgEinheit.data.bezeichnung.setFAttribut('X');
					context.getWindow().setStatusText(e.getMessage());
					return false;
				}
			} else if (opeCod.equals("IDEL")) {
				try {
					// The neighbour is found before deleting, using the same filter modes: the
					// next entry, else the previous one. This moves the selection to the adjacent
					// entry, or to null when the deleted entry was the only one.
					DtaOrgEinheit selectedOrgEinheit = cache.getNext((DtaOrgEinheit)context.selectedItem, context.cacheFilterModesList);
					if(selectedOrgEinheit == null)
						selectedOrgEinheit = cache.getPrev((DtaOrgEinheit)context.selectedItem, context.cacheFilterModesList);
					cache.delete(((DtaOrgEinheit)context.selectedItem).pKey);
					context.selectedItem = context.scrollPanel.setSelectedItem(selectedOrgEinheit);
					context.getWindow().setStatusText(cache.getLastMessage());
					return true;
				} catch (Exception e) {
					context.getWindow().setStatusText(e.getMessage());
					return false;
				}
			} else if (opeCod.equals("IWRT")) {
				// neuen Bereich anlegen
				BereichCache cacheBereich = dc.cacheManager.get(BereichCache.class);
				try {
					cacheBereich.insert(context.dtaBereich);
					context.getWindow().setStatusText(cacheBereich.getLastMessage());
					return true;
				} catch (Exception e) {
					context.dtaBereich.pKey.bereich.setFAttribut('X');
					context.getWindow().setStatusText(e.getMessage());
					return false;
				}
			}

			// Ein bestehender Bereich
		} else if (context.selectedItem instanceof DtaBereich) {
			BereichCache cache = dc.cacheManager.get(BereichCache.class);
			if (opeCod.equals("IUPD")) {
				try {
					cache.update(context.dtaBereich);
					context.getWindow().setStatusText(cache.getLastMessage());
					return true;
				} catch (Exception e) {
					context.dtaBereich.data.bezeichnung.setFAttribut('X');
					context.getWindow().setStatusText(e.getMessage());
					return false;
				}
			} else if (opeCod.equals("IDEL")) {
				try {
					// Same neighbour search as for units, so the selection stays near the deleted
					// Bereich.
					DtaBereich selectedBereich = cache.getNext((DtaBereich)context.selectedItem, context.cacheFilterModesList);
					if(selectedBereich == null)
						selectedBereich = cache.getPrev((DtaBereich)context.selectedItem, context.cacheFilterModesList);
					cache.delete(((DtaBereich)context.selectedItem).pKey);
					context.selectedItem = context.scrollPanel.setSelectedItem(selectedBereich);
					context.getWindow().setStatusText(cache.getLastMessage());
					return true;
				} catch (Exception e) {
					context.getWindow().setStatusText(e.getMessage());
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * For callers with no dialog context: no status text is set, and exceptions from the cache
	 * reach the caller. IDEL and ADEL both delete, and the code itself is passed on to delete.
	 * Other codes do nothing.
	 */
	public static void update(DtaOrgEinheit dta, String opCode) {
		OrgeinheitCache cache = DialogController.getInstance().cacheManager.get(OrgeinheitCache.class);
		if (opCode.equals("IWRT"))
			cache.insert(dta);
		else if (opCode.equals("IUPD"))
			cache.update(dta);
		else if (opCode.equals("IDEL") || opCode.equals("ADEL"))
			cache.delete(dta.pKey, opCode);
	}
	
	/**
	 * Same as the unit version, except that delete receives only the key, so IDEL and ADEL act the
	 * same.
	 */
	public static void update(DtaBereich dta, String opCode) {
		BereichCache cache = DialogController.getInstance().cacheManager.get(BereichCache.class);
		if (opCode.equals("IWRT"))
			cache.insert(dta);
		else if (opCode.equals("IUPD"))
			cache.update(dta);
		else if (opCode.equals("IDEL") || opCode.equals("ADEL"))
			cache.delete(dta.pKey);
	}
	
	@Override
	public boolean onKeyEvent(Stack<B2DialogContext> contextStack, KeyEvent e) {
		// Escape in update mode queues a BACK action for the top context and consumes the event.
		// Any other key goes to SubCtrl. The cast assumes this dialog's context is on top.
		if (e.getID() == KeyEvent.KEY_PRESSED && !e.isConsumed()) {
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE && ((ContextOrgEinheit)contextStack.peek()).updateMode) {
				B2ActionQueue.getInstance().addAndExecute(new B2Action(contextStack.peek(), "BACK", null));
				e.consume();
				return true;
			}
		}
		return super.onKeyEvent(contextStack, e);
	}
	
	private void initTableValues(ContextOrgEinheit contextOrgEinheit) {
		// A fresh TreeMap is built on each call, ordered by the comparator for the current view.
		// Later containsKey lookups in FILT also use this comparator.
		contextOrgEinheit.tableValues = new TreeMap<DtaOrgEinheit, List<DtaBereich>>(DtaOrgEinheitComparator.getInstance(contextOrgEinheit.extended.isTrue()));
		// Ohne Filter
		if(contextOrgEinheit.filterText.isContentEmpty())			
			for(DtaOrgEinheit dtaOrgEinheit : dc.cacheManager.get(OrgeinheitCache.class).getAll(
					dc.user.getManHH(), contextOrgEinheit.cacheFilterModesList).values()) {
				// Without filter text, every unit from the cache is listed with all its Bereiche
				// for the user's booking circle.
				contextOrgEinheit.tableValues.put(dtaOrgEinheit , new ArrayList<DtaBereich>());
				for(DtaBereich dtaBereich : dc.cacheManager.get(BereichCache.class).getAll(
						dtaOrgEinheit.pKey, dc.user.getBucKreisString(), contextOrgEinheit.cacheFilterModesList).values()) {
					contextOrgEinheit.tableValues.get(dtaOrgEinheit).add(dtaBereich);
				}
			}
		// Mit Filter
		else {
			// A unit is listed if its own text matches, or if any of its Bereiche match. Only
			// matching Bereiche are listed, so a matching unit may show an empty list. Example:
			// filter "lag" becomes "LAG"; unit "100|VERWALTUNG" fails, but Bereich "L1|LAGER"
			// matches, so unit 100 appears with L1 only.
			String filter = contextOrgEinheit.filterText.getContent().trim().toUpperCase();
			for(DtaOrgEinheit dtaOrgEinheit : dc.cacheManager.get(OrgeinheitCache.class).getAll(
					dc.user.getManHH(), contextOrgEinheit.cacheFilterModesList).values()) {
				// is FilterText enthalten?
				if(checkIsFilterText(filter, dtaOrgEinheit))
					contextOrgEinheit.tableValues.put(dtaOrgEinheit , new ArrayList<DtaBereich>());
				// Bereich suchen
				for(DtaBereich dtaBereich : dc.cacheManager.get(BereichCache.class).getAll(
						dtaOrgEinheit.pKey, dc.user.getBucKreisString(), contextOrgEinheit.cacheFilterModesList).values())
					// is FilterText enthalten?
					if(checkIsFilterText(filter, dtaBereich)) {
						if(! contextOrgEinheit.tableValues.containsKey(dtaOrgEinheit))
							contextOrgEinheit.tableValues.put(dtaOrgEinheit , new ArrayList<DtaBereich>());
						contextOrgEinheit.tableValues.get(dtaOrgEinheit).add(dtaBereich);
					}
			}
		}
	}

	/**
	 * Matches against "KEY|BEZEICHNUNG" in upper case, so a filter may span the separator.
	 * Example: key "100" and Bezeichnung "Verwaltung" give "100|VERWALTUNG", which "0|VER"
	 * matches.
	 */
	private boolean checkIsFilterText(String filter, DtaOrgEinheit dtaOrgEinheit) {
		StringBuffer checkStr = new StringBuffer();
		checkStr.append(dtaOrgEinheit.pKey.orgeinheit.getContent().trim().toUpperCase());
		checkStr.append("|");
		checkStr.append(dtaOrgEinheit.data.bezeichnung.getContent().trim().toUpperCase());
		return checkStr.indexOf(filter) >= 0;
	}

	/**
	 * Same rule for a Bereich, using its bereich key instead of the unit key.
	 */
	private boolean checkIsFilterText(String filter, DtaBereich dtaBereich) {
		StringBuffer checkStr = new StringBuffer();
		checkStr.append(dtaBereich.pKey.bereich.getContent().trim().toUpperCase());
		checkStr.append("|");
		checkStr.append(dtaBereich.data.bezeichnung.getContent().trim().toUpperCase());
		return checkStr.indexOf(filter) >= 0;
	}
}
