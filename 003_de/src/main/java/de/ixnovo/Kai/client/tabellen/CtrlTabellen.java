/*
 * Runs a table-maintenance dialog whose entries form a tree keyed by up to six key parts, shown as
 * a flat, expandable table. onInitContext builds a ContextTabellen from the calling dialog,
 * handleContext reacts to operation codes, isStatus answers the view's enable and visibility
 * questions, and the remaining getters feed individual cells. All state is shared through the
 * context: the root tabellenViewDaten, selectedValue, editValue, cacheFilterModesList, filterText
 * and the table model. Every change that affects rows ends with refreshModel rebuilding the model.
 * onInitContext must run first, because handleContext and the getters rely on the root and the
 * edit entry it creates.
 */
package de.ixnovo.Kai.client.tabellen;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.Images;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.cache.TabellenCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.filter.ContextFilterQry;
import de.ixnovo.Kai.client.orgeinheit.ContextOrgEinheit;
import de.ixnovo.Kai.client.select.ContextSelect;
import de.ixnovo.Kai.client.standort.ContextStandort;
import de.ixnovo.Kai.client.typen.ContextTypen;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.Kai.data.DtaTabellenPKey;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.Kai.filterCtrl.DtaFilter;
import de.ixnovo.Kai.filterCtrl.FilterCtrl;
import de.ixnovo.Kai.pojo.Tabelle;
import de.ixnovo.Kai.print.layouts.LayoutStammTabellen;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.utils.TableKeyKonverterInfo;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.jGoodies.table.XmlTableSettings;
import de.ixnovo.jGoodies.table.model.XmlTableModel;
import de.ixnovo.javaPrint.output.Preview;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.swing.Icon;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean; the injected serviceProvider is used only when the print layout is built.
 */
@Component
public class CtrlTabellen extends SubCtrl {

	/**
	 * Injected by Spring and passed on unchanged to LayoutStammTabellen in the DRUC branch.
	 */
	@Autowired
	private ServiceProvider serviceProvider;
	
	public CtrlTabellen() {
		// Hands the context class to SubCtrl, which ties this controller to ContextTabellen
		// instances.
		super(ContextTabellen.class);
	}

	/**
	 * Picks column captions (feldnamen) and a starting key from the type of the previous context
	 * and the opecod. For example, ContextStandort with "ETB" gives four captions, key1 "ETA",
	 * key2 the building of the selected floor and key3 the floor itself.
	 */
	@Override
	public void onInitContext(String opecod, B2DialogContext oldContext,
			B2DialogContext newContext) throws ServiceException {
		
		final ContextTabellen contextTabellen = (ContextTabellen) newContext;

		// Starts with no filter modes; ERWEI later adds or removes EXTENDEDVIEW in this list.
		contextTabellen.cacheFilterModesList = new ArrayList<CacheFilterModes>();
		DtaTabellen dtaTabellen = new DtaTabellen();
		// The converted mandant supplies the designation captions used below, and its key is
		// copied into the table key after the branches.
		contextTabellen.dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);
		contextTabellen.showWholeKey = false;
		contextTabellen.showLastKey = false;
		contextTabellen.setCaption("Tabellen");
		// From a selection dialog all six key levels get a caption and the key stays empty, so the
		// tree starts at the top of the table; this mode is not an info dialog.
		if (oldContext instanceof ContextSelect) {
			contextTabellen.feldnamen.add("Tabelle");
			contextTabellen.feldnamen.add("Schlüssel 1");
			contextTabellen.feldnamen.add("Schlüssel 2");
			contextTabellen.feldnamen.add("Schlüssel 3");
			contextTabellen.feldnamen.add("Schlüssel 4");
			contextTabellen.feldnamen.add("Schlüssel 5");
			contextTabellen.isStammdatenInfoDialog = false;
		} else if (oldContext instanceof ContextStandort) {
			ContextStandort contextStandort = (ContextStandort) oldContext;
			if        (opecod.equals("GTB")) {
				contextTabellen.feldnamen.add("Stammdaten");
				contextTabellen.feldnamen.add(contextTabellen.dtaMandant.data.bezeichnungGebaeude.getContent().trim());
				contextTabellen.feldnamen.add("Feldname");
				
				dtaTabellen.pKey.key1.fromExternalString("GEB");
				DtaGebaeude dtaGebaeude = (DtaGebaeude) contextStandort.selectedItem;
				dtaTabellen.pKey.key2.fromExternalString(dtaGebaeude.pKey.gebaeude.getContent());
				
				// With showLastKey set, isSpalteVisible hides every column except the last, so
				// only the field-name level is shown.
				contextTabellen.showLastKey = true;
				contextTabellen.setCaption("Zusatz-Info "+contextTabellen.dtaMandant.data.bezeichnungGebaeude.getContent().trim());
				contextTabellen.isStammdatenInfoDialog = true;
			} else if (opecod.equals("ETB")) {
				contextTabellen.feldnamen.add("Stammdaten");
				contextTabellen.feldnamen.add(contextTabellen.dtaMandant.data.bezeichnungGebaeude.getContent().trim());
				contextTabellen.feldnamen.add(contextTabellen.dtaMandant.data.bezeichnungEtage.getContent().trim());
				contextTabellen.feldnamen.add("Feldname");
				
				dtaTabellen.pKey.key1.fromExternalString("ETA");
				DtaEtage dtaEtage = (DtaEtage) contextStandort.selectedItem;
				dtaTabellen.pKey.key2.fromExternalString(dtaEtage.pKey.gebaeudeKey.gebaeude.getContent());
				dtaTabellen.pKey.key3.fromExternalString(dtaEtage.pKey.etage.getContent());

				contextTabellen.showLastKey = true;
				contextTabellen.setCaption("Zusatz-Info "+contextTabellen.dtaMandant.data.bezeichnungEtage.getContent().trim());
				contextTabellen.isStammdatenInfoDialog = true;
			} else if (opecod.equals("RTB")) {
				contextTabellen.feldnamen.add("Stammdaten");
				contextTabellen.feldnamen.add(contextTabellen.dtaMandant.data.bezeichnungGebaeude.getContent().trim());
				contextTabellen.feldnamen.add(contextTabellen.dtaMandant.data.bezeichnungEtage.getContent().trim());
				contextTabellen.feldnamen.add(contextTabellen.dtaMandant.data.bezeichnungRaum.getContent().trim());
				contextTabellen.feldnamen.add("Feldname");
				
				dtaTabellen.pKey.key1.fromExternalString("RAU");
				DtaRaum dtaRaum = (DtaRaum) contextStandort.selectedItem;
				dtaTabellen.pKey.key2.fromExternalString(dtaRaum.pKey.etageKey.gebaeudeKey.gebaeude.getContent());
				dtaTabellen.pKey.key3.fromExternalString(dtaRaum.pKey.etageKey.etage.getContent());
				dtaTabellen.pKey.key4.fromExternalString(dtaRaum.pKey.raum.getContent());

				contextTabellen.showLastKey = true;
				contextTabellen.setCaption("Zusatz-Info "+contextTabellen.dtaMandant.data.bezeichnungRaum.getContent().trim());
				contextTabellen.isStammdatenInfoDialog = true;
			}
		} else if (oldContext instanceof ContextTypen) {
			ContextTypen contextTypen = (ContextTypen) oldContext;
			if (opecod.equals("TTB")) {
				contextTabellen.feldnamen.add("Stammdaten");
				contextTabellen.feldnamen.add("Typ");
				contextTabellen.feldnamen.add("Feldname");
				
				dtaTabellen.pKey.key1.fromExternalString("TYP");
				DtaHType dtaHType= (DtaHType) contextTypen.selectedItem;
				dtaTabellen.pKey.key2.fromExternalString(dtaHType.pKey.haupttyp.getContent());

				contextTabellen.showLastKey = true;
				contextTabellen.setCaption("Zusatz-Info Typ");
				contextTabellen.isStammdatenInfoDialog = true;
			} else if (opecod.equals("UTB")) {
				contextTabellen.feldnamen.add("Stammdaten");
				contextTabellen.feldnamen.add("Typ");
				contextTabellen.feldnamen.add("U-Typ");
				contextTabellen.feldnamen.add("Feldname");
				
				dtaTabellen.pKey.key1.fromExternalString("UTYP");
				DtaUType dtaUType= (DtaUType) contextTypen.selectedItem;
				dtaTabellen.pKey.key2.fromExternalString(dtaUType.pKey.hauptTypeKey.haupttyp.getContent());
				dtaTabellen.pKey.key3.fromExternalString(dtaUType.pKey.untertyp.getContent());
				
				contextTabellen.showLastKey = true;
				contextTabellen.setCaption("Zusatz-Info U-Typ");
				contextTabellen.isStammdatenInfoDialog = true;
			}
		} else if (oldContext instanceof ContextOrgEinheit) {
			ContextOrgEinheit contextOrgEinheit = (ContextOrgEinheit) oldContext;
			if (opecod.equals("OTB")) {
				contextTabellen.feldnamen.add("Stammdaten");
				contextTabellen.feldnamen.add(contextTabellen.dtaMandant.data.bezeichnungOrgeinheit.getContent().trim());
				contextTabellen.feldnamen.add("Feldname");
				
				dtaTabellen.pKey.key1.fromExternalString("ORGEINH");
				DtaOrgEinheit dtaOrgEinheit= (DtaOrgEinheit) contextOrgEinheit.selectedItem;
				dtaTabellen.pKey.key2.fromExternalString(dtaOrgEinheit.pKey.orgeinheit.getContent());

				contextTabellen.showLastKey = true;
				contextTabellen.setCaption("Zusatz-Info "+contextTabellen.dtaMandant.data.bezeichnungOrgeinheit.getContent().trim());
				contextTabellen.isStammdatenInfoDialog = true;
			} else if (opecod.equals("BTB")) {
				contextTabellen.feldnamen.add("Stammdaten");
				contextTabellen.feldnamen.add(contextTabellen.dtaMandant.data.bezeichnungOrgeinheit.getContent().trim());
				contextTabellen.feldnamen.add(contextTabellen.dtaMandant.data.bezeichnungBereich.getContent().trim());
				contextTabellen.feldnamen.add("Feldname");
				
				dtaTabellen.pKey.key1.fromExternalString("UEINH");
				DtaBereich dtaBereich= (DtaBereich) contextOrgEinheit.selectedItem;
				dtaTabellen.pKey.key2.fromExternalString(dtaBereich.pKey.orgEinheitKey.orgeinheit.getContent());
				dtaTabellen.pKey.key3.fromExternalString(dtaBereich.pKey.bereich.getContent());
				
				contextTabellen.showLastKey = true;
				contextTabellen.setCaption("Zusatz-Info "+contextTabellen.dtaMandant.data.bezeichnungBereich.getContent().trim());
				contextTabellen.isStammdatenInfoDialog = true;
			}
		}
		// The key is assigned only after the branches so that every path, including the empty one,
		// gets the mandant key copied in the next step.
		contextTabellen.dtaTabellen = dtaTabellen;
		contextTabellen.dtaTabellen.pKey.manHH.copyFrom(contextTabellen.dtaMandant.pKey);

		// Root node with no parent. It is expanded so its first level is visible, and the
		// discarded getNextVisibleGroups call runs once with no filter before refreshModel calls
		// it again with the filter text.
		contextTabellen.tabellenViewDaten = new TabellenViewDaten(contextTabellen.feldnamen,contextTabellen.isStammdatenInfoDialog,false,false,contextTabellen.dtaTabellen, null);
		contextTabellen.tabellenViewDaten.setShowNextGroup(true);
		contextTabellen.tabellenViewDaten.getNextVisibleGroups(contextTabellen.cacheFilterModesList, null);

		// initNoSelection reads tabellenViewDaten, so it must follow the root creation above;
		// refreshModel then builds the first model.
		initNoSelection(contextTabellen);
		refreshModel(contextTabellen);
	}

	/**
	 * Flattens the visible tree depth first: each visible first-level group is followed by its
	 * visible descendants, and the root itself is not a row. For example, a root with an expanded
	 * child A holding A1, plus a child B, gives the rows A, A1, B.
	 */
	private void refreshModel(ContextTabellen context) {
		List<TabellenViewDaten> daten = new ArrayList<TabellenViewDaten>();
		for (TabellenViewDaten tvd : context.tabellenViewDaten.getNextVisibleGroups(context.cacheFilterModesList, context.filterText.toString()))
			daten.addAll(addTVD(context, tvd));
		
		context.model = new XmlTableModel<TabellenViewDaten>(daten);
		// Clears the stored settings for the table named "tblTabellen" whenever the model is
		// replaced.
		XmlTableSettings.clear("tblTabellen");
	}

	/**
	 * Preorder recursion: the node comes first, then the rows of each visible child, filtered by
	 * the current filter text. Recursion depth equals tree depth.
	 */
	private List<TabellenViewDaten> addTVD(ContextTabellen context, TabellenViewDaten tvd) {
		List<TabellenViewDaten> daten = new ArrayList<TabellenViewDaten>();
		daten.add(tvd);
		for (TabellenViewDaten child : tvd.getNextVisibleGroups(context.cacheFilterModesList, context.filterText.toString()))
			daten.addAll(addTVD(context, child));
			
		return daten;
	}

	/**
	 * Dispatches on opecod for the context on top of the stack. It returns true when the code was
	 * handled and false for unknown codes, so the caller can try other handlers.
	 */
	@Override
	public boolean handleContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack)
			throws Exception {

		final ContextTabellen contextTabellen = (ContextTabellen) contextStack.peek();

		// Insert: the clone keeps the edit entry's key while the edited content and the mandant
		// key are applied to the copy, so the tree node is only changed after the write succeeds.
		if (opecod.equals("IWRT")) {
			DtaTabellen saveValue = (DtaTabellen)contextTabellen.editValue.getDtaTabellen().clone();
			saveValue.data.daten.copyFrom(contextTabellen.editValue.getEditDaten());
			saveValue.pKey.manHH.copyFrom(contextTabellen.dtaMandant.pKey);

			// An empty key marks the key field with attribute 'X' and aborts with a message naming
			// the field, before anything reaches the cache.
			if (contextTabellen.editValue.getKey().getContent().trim().length() == 0) {
				contextTabellen.editValue.getKey().setFAttribut('X');
				throw new Exception(contextTabellen.editValue.getFeldName()+" darf nicht leer sein.");
			}
			String msg = updateTabelle(saveValue, opecod, contextTabellen.isStammdatenInfoDialog);
			contextTabellen.getWindow().setStatusText(msg);
			// updateTabelle has already replaced saveValue with the cache's result, so the node
			// takes over the stored record before it is added to the root.
			contextTabellen.editValue.getDtaTabellen().copyFrom(saveValue);
			contextTabellen.tabellenViewDaten.add(contextTabellen.editValue);
			
			// Compares by reference: if the selected entry's key item is the key6 object itself,
			// the selection sits at the deepest level and no new child entry is prepared;
			// otherwise an empty child entry under the selection, or under the root, is ready for
			// the next insert.
			if (contextTabellen.selectedValue != null && contextTabellen.selectedValue.getDtaTabellen().pKey.key6 == contextTabellen.selectedValue.getKey()) {
				contextTabellen.editValue = null;
			} else {
				if (contextTabellen.selectedValue != null) {
					contextTabellen.editValue = new TabellenViewDaten(contextTabellen.feldnamen,contextTabellen.isStammdatenInfoDialog,false,false,contextTabellen.selectedValue.getDtaTabellen(), contextTabellen.selectedValue);
					contextTabellen.editValue.getDaten().fromExternalString("");
					contextTabellen.editValue.setEditKeyAktive();
				} else {
					initNoSelection(contextTabellen);
				}
			}
			
			// Cleared before the rebuild so the view does not reuse values computed for the old
			// rows.
			contextTabellen.cache.clear();
			refreshModel(contextTabellen);
			return true;
		} else if (opecod.equals("SROW")) {
			// A selected row gets the edit entry initEditValue decides on; without a selection,
			// the dialog falls back to a new entry under the root.
			if (contextTabellen.selectedValue != null) 
				initEditValue(contextTabellen);
			else 
				initNoSelection(contextTabellen);

			return true;
		} else if (opecod.equals("OPEN")) {
			// A row button carries its node as action object and only toggles that node's
			// expansion. Without a button, a selected row gets an empty child entry for adding
			// below it.
			if (contextTabellen.getAction() != null && contextTabellen.getAction().getActionObject() != null) {
				TabellenViewDaten tvd = (TabellenViewDaten)contextTabellen.getAction().getActionObject();
				tvd.setShowNextGroup(!tvd.isShowNextGroup());
			} else if (contextTabellen.selectedValue != null) {
				contextTabellen.editValue = new TabellenViewDaten(contextTabellen.feldnamen,contextTabellen.isStammdatenInfoDialog,false,false,contextTabellen.selectedValue.getDtaTabellen(), contextTabellen.selectedValue);
				contextTabellen.editValue.getDaten().fromExternalString("");
				contextTabellen.editValue.setEditKeyAktive();
			} else
				initNoSelection(contextTabellen);
			
			// Collapsing can hide the selected row; the selection is then dropped so no invisible
			// entry stays selected.
			if (contextTabellen.selectedValue != null && !contextTabellen.selectedValue.isVisible()) 
				initNoSelection(contextTabellen);
			contextTabellen.cache.clear();
			refreshModel(contextTabellen);
			return true;
		} else if (opecod.equals("TTAB")) {
			// Accordion behaviour: an open group is closed; otherwise every row at the same key
			// index is closed before this one opens, so at most one group per level is open. This
			// branch does not clear the cache.
			if (((TabellenViewDaten)contextTabellen.getAction().getActionObject()).isShowNextGroup()) {
				((TabellenViewDaten)contextTabellen.getAction().getActionObject()).setShowNextGroup(false);
			} else {
				int actionIndex = ((TabellenViewDaten)contextTabellen.getAction().getActionObject()).getKeyIndex();
				for (TabellenViewDaten tvd : contextTabellen.model.rowValues()) if (tvd.getKeyIndex() == actionIndex) tvd.setShowNextGroup(false);
				((TabellenViewDaten)contextTabellen.getAction().getActionObject()).setShowNextGroup(true);
			}
			refreshModel(contextTabellen);
			return true;
		} else if (opecod.equals("OPENALL")) {
			// Toggles show-all from its current state. When collapsing, the root is reopened so
			// the first level stays visible, and a selection that became hidden is dropped.
			boolean newValue = !contextTabellen.tabellenViewDaten.isShowAll(contextTabellen.cacheFilterModesList);
			contextTabellen.tabellenViewDaten.setShowAll(contextTabellen.cacheFilterModesList, newValue);
			if (!newValue) contextTabellen.tabellenViewDaten.setShowNextGroup(true);
			if (!newValue && contextTabellen.selectedValue != null && !contextTabellen.selectedValue.isVisible()) initNoSelection(contextTabellen);
			contextTabellen.cache.clear();
			refreshModel(contextTabellen);
			return true;
		} else if (opecod.equals("BEAR")) {
			// Only entries whose manHH equals the user's become the edit entry; for others the
			// code is still reported as handled but nothing changes.
			if (contextTabellen.getAction().getActionObject() != null) {
				TabellenViewDaten selectedValue = (TabellenViewDaten)contextTabellen.getAction().getActionObject();
				if (selectedValue.getDtaTabellen().pKey.manHH.isContentEqual(dc.user.getManHH())) {
					contextTabellen.editValue = selectedValue;
					contextTabellen.editValue.setEditDaten(null); // Default-Inhalt setzen
				}
			}
			return true;
		} else if (opecod.equals("IUPD")) {
			// Update: unlike IWRT, there is no empty-key check and no mandant copy; the clone
			// keeps the entry's original key and only the content changes.
			DtaTabellen saveValue = (DtaTabellen)contextTabellen.editValue.getDtaTabellen().clone();
			saveValue.data.daten.copyFrom(contextTabellen.editValue.getEditDaten());

			String msg = updateTabelle(saveValue, opecod, contextTabellen.isStammdatenInfoDialog);
			contextTabellen.getWindow().setStatusText(msg);
			contextTabellen.editValue.getDtaTabellen().copyFrom(saveValue);
			
			initEditValue(contextTabellen);
			contextTabellen.cache.clear();
			refreshModel(contextTabellen);
			return true;
		} else if (opecod.equals("IDEL")) {
			// Deletes the selected entry, so a selection must exist. The node is removed and the
			// tree refreshed with the trimmed filter text; clearing the selection makes
			// initEditValue build a new entry under the root.
			String msg = updateTabelle(contextTabellen.selectedValue.getDtaTabellen(), opecod, contextTabellen.isStammdatenInfoDialog);
			contextTabellen.getWindow().setStatusText(msg);
			contextTabellen.tabellenViewDaten.remove(contextTabellen.selectedValue);
			contextTabellen.tabellenViewDaten.refresh(contextTabellen.cacheFilterModesList,contextTabellen.filterText.getContent().trim());
			contextTabellen.selectedValue = null;
			
			initEditValue(contextTabellen);
			contextTabellen.cache.clear();
			refreshModel(contextTabellen);
			return true;
		} else if (opecod.equals("ZURU")) {
			// Backs out of editing the selected entry by resetting its edit content and rebuilding
			// the edit entry; in every other case the dialog's context is popped.
			if (contextTabellen.selectedValue != null) {
				if (contextTabellen.editValue != null) contextTabellen.editValue.setEditDaten(null);
				if (contextTabellen.editValue == contextTabellen.selectedValue) {
					initEditValue(contextTabellen);
				} else {
					contextTabellen.getWindow().popContext();
				}
			} else 
				contextTabellen.getWindow().popContext();
			
			return true;
		} else if (opecod.equals("DRUC")) {
			// Extended output applies when the user's bucKr is not "0000" or the context is in
			// extended view. With a selection only that entry is converted to a Tabelle for
			// printing; otherwise null is passed as the entry.
			boolean extended = !dc.user.getBuckr().getBuckr().equals("0000") || contextTabellen.extendet;
			if (contextTabellen.selectedValue != null) {
				new Preview().execute(null, "Tabellen", 1, 1, -1, new LayoutStammTabellen(serviceProvider,dc.user.getUser(),dc.user.getBuckr(),PojoConverter.convertToPojo(contextTabellen.selectedValue.getDtaTabellen(), new Tabelle()),extended,null));
			} else {
				new Preview().execute(null, "Tabellen", 1, 1, -1, new LayoutStammTabellen(serviceProvider,dc.user.getUser(),dc.user.getBuckr(),null,extended,null));
			}
			return true;
		} else if (opecod.equals("ERWEI")) {
			// Keeps EXTENDEDVIEW in the filter list and the extendet flag in step; the flag drives
			// both the icon and the print mode.
			if (contextTabellen.cacheFilterModesList.contains(CacheFilterModes.EXTENDEDVIEW)) {
				contextTabellen.cacheFilterModesList.remove(CacheFilterModes.EXTENDEDVIEW);
			} else {
				contextTabellen.cacheFilterModesList.add(CacheFilterModes.EXTENDEDVIEW);
			}
			
			contextTabellen.extendet = !contextTabellen.extendet;

			contextTabellen.tabellenViewDaten.refresh(contextTabellen.cacheFilterModesList,contextTabellen.filterText.getContent().trim());
			
			if (contextTabellen.selectedValue != null && !contextTabellen.selectedValue.isVisible()) 
				initNoSelection(contextTabellen);

			contextTabellen.cache.clear();
			refreshModel(contextTabellen);

			return true;
		} else if (opecod.equals("FILTER")) {
			contextTabellen.cache.clear();
			// An empty filter rebuilds the root from the starting key, dropping all expansion
			// state and the selection. A non-empty filter only reaches the rows through
			// refreshModel.
			if (contextTabellen.filterText.toString().trim().length() == 0) {
				contextTabellen.tabellenViewDaten = new TabellenViewDaten(contextTabellen.feldnamen,contextTabellen.isStammdatenInfoDialog,false,false,contextTabellen.dtaTabellen, null);
				contextTabellen.tabellenViewDaten.setShowNextGroup(true);
				contextTabellen.tabellenViewDaten.getNextVisibleGroups(contextTabellen.cacheFilterModesList, null);
				initNoSelection(contextTabellen);
			} 
			refreshModel(contextTabellen);
			return true;
		} else if (opecod.equals("EXPORT")) {
            // Opens a filter query in export mode for this table list, passing the selected entry
            // as its parameter; pushing onto the stack makes it the active context.
            ArrayList<DtaFilter> filterList = FilterCtrl.getFilterList("Tabellen","Export");
            ContextFilterQry contextFilterSelect = new ContextFilterQry(dc);

            contextFilterSelect.manHH.copyFrom(dc.user.getManHH());
	        contextFilterSelect.workMode = "Export";
	        contextFilterSelect.filterList = filterList;
	        contextFilterSelect.params = contextTabellen.selectedValue;
	        contextFilterSelect.vorschaltDialogContext = null;
            contextStack.push(contextFilterSelect);
			return true;
		}
		
		return false;
	}

	/**
	 * Answers the view's questions by status name; an unknown name yields false. Most checks
	 * differ between the info-dialog mode and plain table maintenance.
	 */
	public boolean isStatus(String status, ContextTabellen context) {
		TabellenViewDaten editValue = getEditValue(context);
		TabellenViewDaten selectedValue = getSelectedValue(context);
		// Info dialogs need a selection. In plain mode a default-value table with a non-empty key2
		// cannot be edited; otherwise editing depends only on an edit entry existing.
		if (status.equals("Edit")) {
			if (context.isStammdatenInfoDialog) {
				if (selectedValue == null) return false;
			} else {
				if (context.selectedValue != null 
					&& TableKeyKonverterInfo.isDefaultValueTable(context.selectedValue.getDtaTabellen().pKey)
					&& !context.selectedValue.getDtaTabellen().pKey.key2.isContentEmpty()
				) return false;
			}
			return editValue != null;
		} else if (status.equals("InhaltErlaubt")) {
			if (context.isStammdatenInfoDialog) {
				return true;
			} else {
				if (context.selectedValue != null 
					&& TableKeyKonverterInfo.isDefaultValueTable(context.selectedValue.getDtaTabellen().pKey)) return false;
				return true;
			}
		} else if (status.equals("HinzufuegenButton")) {
			if (context.isStammdatenInfoDialog) {
				return false;
			} else {
				if (editValue == null || editValue.equals(selectedValue)) return false;
				if (context.selectedValue != null 
					&& TableKeyKonverterInfo.isDefaultValueTable(context.selectedValue.getDtaTabellen().pKey)
					&& !context.selectedValue.getDtaTabellen().pKey.key2.isContentEmpty()
				) return false;
				return true;
			}
		} else if (status.equals("BearbeitenButton")) {
			// Editing needs a selected entry owned by the user's manHH; in plain mode it must not
			// already be under edit and must not be a default-value table.
			if (context.isStammdatenInfoDialog) {
				if (editValue != null) return false;
				if (selectedValue == null) return false;
				if (!selectedValue.getDtaTabellen().pKey.manHH.isContentEqual(dc.user.getManHH())) return false;
			} else {
				if (selectedValue == null) return false;
				if (!selectedValue.getDtaTabellen().pKey.manHH.isContentEqual(dc.user.getManHH())) return false;
				if (editValue != null && editValue.equals(selectedValue)) return false;
				if (context.selectedValue != null 
					&& TableKeyKonverterInfo.isDefaultValueTable(context.selectedValue.getDtaTabellen().pKey)) return false;
			}
			return true;
		} else if (status.equals("SpeichernButton")) {
			// Saving needs both entries; in plain mode the edit entry must be the selection
			// itself, which separates saving a change from adding.
			if (context.isStammdatenInfoDialog) {
				if (editValue == null || selectedValue == null) return false;
			} else {
				if (editValue == null || selectedValue == null) return false;
				if (!editValue.equals(selectedValue)) return false;
			}
			
			return true;
		} else if (status.equals("NeuerEintrag")) {
			// True in plain mode unless the edit entry is the selected entry.
			if (context.isStammdatenInfoDialog) {
				return false;
			} else {
				if (editValue.equals(selectedValue)) return false;
			}
			return true;
		} else if (status.equals("LoeschenButton")) {
			// Deleting exists only in plain mode and only for a selected entry owned by the user's
			// manHH.
			if (context.isStammdatenInfoDialog) {
				return false;
			} else {
				
				if (editValue == null || selectedValue == null) return false;
				if (!selectedValue.getDtaTabellen().pKey.manHH.isContentEqual(dc.user.getManHH())) return false;
				return true;
			}
		} else if (status.equals("ErweitertCheckBox")) {
			// Shown when the mandant has extinherit set or its haushalt is "0000".
			return context.dtaMandant.data.extinherit.isTrue() || context.dtaMandant.pKey.haushalt.getContent().equals("0000");
		} else if (status.equals("DruckenButton")) {
			// Printing is off for a selected info entry or while the selection is being edited,
			// and off without a selection when the root has no children under the current filter
			// modes.
			if (context.isStammdatenInfoDialog && context.selectedValue != null) return false;
			if (editValue != null && editValue.equals(selectedValue)) return false;
			if (context.selectedValue == null && !context.tabellenViewDaten.isChildsExists(context.cacheFilterModesList)) return false;
			
			return true;
		} else if (status.equals("ExportButton")) {
			// Export needs a selection in plain mode whose bucKr equals the user's haushalt.
			if (context.selectedValue == null || context.isStammdatenInfoDialog) return false;
			String buckr = dc.user.getManHH().haushalt.getContent();
			String buckrTabelle = context.selectedValue.getDtaTabellen().getBucKr();
			return buckr.equals(buckrTabelle);
		}
		return false;
	}

	/**
	 * No edit entry is kept when the selected entry's key text for the last column is the same
	 * object as its key, or when the mandant's haushalt sorts before the entry's haushalt as a
	 * string; for example, "0001" against "0002" gives a negative result. Otherwise an empty child
	 * entry is made under the selection or, without one, under the root.
	 */
	private void initEditValue(ContextTabellen contextTabellen) {
		if (contextTabellen.selectedValue != null && 
				(contextTabellen.selectedValue.getKeyText(contextTabellen.feldnamen.size()-1) == contextTabellen.selectedValue.getKey()
				|| contextTabellen.dtaMandant.pKey.haushalt.getContent().compareTo(contextTabellen.selectedValue.getDtaTabellen().pKey.manHH.haushalt.toString())<0)) {
			contextTabellen.editValue = null;
		} else {
			if (contextTabellen.selectedValue != null) 
				contextTabellen.editValue = new TabellenViewDaten(contextTabellen.feldnamen,contextTabellen.isStammdatenInfoDialog,false,false,contextTabellen.selectedValue.getDtaTabellen(), contextTabellen.selectedValue);
			else 
				contextTabellen.editValue = new TabellenViewDaten(contextTabellen.feldnamen,contextTabellen.isStammdatenInfoDialog,false,false,contextTabellen.tabellenViewDaten.getDtaTabellen(), contextTabellen.tabellenViewDaten);
			contextTabellen.editValue.getDaten().fromExternalString("");
			contextTabellen.editValue.setEditKeyAktive();
		}
	}
	/**
	 * The edit entry works on a clone of the root key, so typing into it leaves the root's
	 * dtaTabellen unchanged; the selection is cleared.
	 */
	private void initNoSelection(ContextTabellen contextTabellen) {
		contextTabellen.editValue = new TabellenViewDaten(contextTabellen.feldnamen,contextTabellen.isStammdatenInfoDialog,false,false,(DtaTabellen)contextTabellen.tabellenViewDaten.getDtaTabellen().clone(), contextTabellen.tabellenViewDaten);
		contextTabellen.editValue.setEditKeyAktive();
		contextTabellen.selectedValue = null;
	}
	
	/**
	 * Static, so other dialogs can reuse it. Outside info dialogs, a key1 listed in
	 * Const.TABELLE_KEY1_NAMES is refused. The cache result is copied back into the argument, so
	 * the caller's object holds the stored record. Any other opCode skips the cache call and still
	 * returns the last message.
	 */
	public static String updateTabelle(DtaTabellen dtaTabellen, String opeCod, boolean isStammdaten) throws Exception {
		
		if (!isStammdaten && Const.TABELLE_KEY1_NAMES.containsKey(dtaTabellen.pKey.key1.getContent().trim())) {
			throw new Exception(dtaTabellen.pKey.key1.getContent().trim()+" ist ein reservierter Schlüssel.");
		}
		TabellenCache tabellenCache = DialogController.getInstance().cacheManager.get(TabellenCache.class);
		if      (opeCod.equals("IWRT")) dtaTabellen.copyFrom(tabellenCache.insert(dtaTabellen));
		else if (opeCod.equals("IUPD")) dtaTabellen.copyFrom(tabellenCache.update(dtaTabellen)); 
		else if (opeCod.equals("IDEL")) dtaTabellen.copyFrom(tabellenCache.delete(dtaTabellen.pKey));
		return tabellenCache.getLastMessage();
	}


	/****************************************************************************************
	 ****************************************************************************************
	 * Hilfs-Methoden für Spalten-Belegung
	 **/
	/**
	 * Liefert den markierten Tabelleneintrag.
	 * 
	 * @param context
	 *            Context
	 * @return Markierter Tabelleneintrag
	 */
	public TabellenViewDaten getSelectedValue(ContextTabellen context) {
		return context.selectedValue;
	}

	/**
	 * Only stores the value; the edit entry is not adjusted here but by the SROW branch.
	 */
	public void setSelectedValue(ContextTabellen context, TabellenViewDaten value) {
		context.selectedValue = value;
	}
	
	public TabellenViewDaten getEditValue(ContextTabellen context) {
		return context.editValue;
	}
	
	public Icon getErweitertButton(ContextTabellen context) {
		// The minus icon stands for extended view being on, the plus icon for off.
		return context.extendet ? Images.IMG_MINUS_8x8 : Images.IMG_PLUS_8x8;
	}
	
	public boolean isErweitertVisible(ContextTabellen context) {
		// Only a user whose bucKreis string is "0000" sees the extended-view switch.
		if (dc.user.getBucKreisString().equals("0000")) return true;
		return false;
	}
	
	public String getButtonText(ContextTabellen context, String feldname, String aktion) {
		// In info dialogs the action alone is shown with its first letter upper-cased, for example
		// "bearbeiten" becomes "Bearbeiten"; otherwise the caption is prefixed. An empty action
		// makes substring throw.
		if (context.isStammdatenInfoDialog)
			return aktion.substring(0, 1).toUpperCase()+aktion.substring(1);
		else
			return feldname+" "+aktion;
	}

	/**
	 * Counts table rows for a full key by a synchronous query. The op code grows from "CN" by "V"
	 * and then "K"; with both flags set it is "CNVK".
	 */
	public static int getCount(B2Connection con, String mandant, String bucKr, String key1, String key2, String key3, String key4, String key5, String key6, boolean mitVaeter, boolean mitKinder) {
		String opCode = "CN";
		if (mitVaeter) opCode += "V";
		if (mitKinder) opCode += "K";
		
		B3MessageQryRequest req =  MessageFactory.newQryReq(MessageFactory.qryTabReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
		((DtaTabellenPKey)req.sKey).manHH.mandant.setContent(mandant);
		((DtaTabellenPKey)req.sKey).manHH.haushalt.setContent(bucKr);
		((DtaTabellenPKey)req.sKey).key1.setContent(key1);
		((DtaTabellenPKey)req.sKey).key2.setContent(key2);
		((DtaTabellenPKey)req.sKey).key3.setContent(key3);
		((DtaTabellenPKey)req.sKey).key4.setContent(key4);
		((DtaTabellenPKey)req.sKey).key5.setContent(key5);
		((DtaTabellenPKey)req.sKey).key6.setContent(key6);
		// A return code of 0 means success and the count is read from the first response row; any
		// other code becomes a RuntimeException carrying the connection's message.
		int rc = con.anfragen3("TABQRY", opCode, req, resp);
		if (rc == 0) {
			return ((DtaCountData)resp.getZeile(0)).count.getContent();
		} else throw new RuntimeException(con.getMessage());
	}

	/**************************************************************************
	 ** Getter für die View:
	 *************************************************************************/

	public String getFeldName(ContextTabellen context, Integer position) {
		// Positions past the caption list give an empty caption rather than an exception.
		if (position < context.feldnamen.size()) 
			return context.feldnamen.get(position);
		else
			return "";
	}

	public String getFeldInhalt(TabellenViewDaten daten, Integer position) {
		// Each row shows its key only in the column matching its own depth; a row with key index 2
		// shows text in column 2 and blanks elsewhere.
		if (position == daten.getKeyIndex())
			return daten.getKey().toExternalString().trim();
		else
			return "";
	}
	public boolean isSpalteVisible(ContextTabellen context, Integer position) {
		// With four captions and showLastKey set, columns 0 to 2 are hidden and only column 3
		// shows.
		if (context.showLastKey && position < context.feldnamen.size()-1) return false;
		return true;
	}

	public boolean isButtonVisible(ContextTabellen context, TabellenViewDaten daten, Integer position) {
		// Expand buttons appear only without a filter, in the row's own key column, and only when
		// the row has children under the current filter modes.
		if (context.filterText.toString().trim().length() == 0 && position == daten.getKeyIndex() && daten.isChildsExists(context.cacheFilterModesList))
			return true;
		else
			return false;
	}	
	
	public String getButtonIcon(TabellenViewDaten daten, Integer position) {
		// "-" marks an expanded group, "+" a collapsed one.
		return daten.isShowNextGroup() ? "-" : "+";
	}

	public String getButtonName(TabellenViewDaten daten, Integer position) {
		// Combines the node's hash code with the column; a hash of 123 at position 2 gives
		// "btn1232".
		return "btn"+daten.hashCode()+position;
	}

	public String getInhalt(TabellenViewDaten daten) {
		return daten.getDtaTabellen().data.daten.toExternalString().trim();
	}
	
	public String getBucKr(TabellenViewDaten daten) {
		// Entries of the user's own bucKreis show a blank, others their trimmed bucKr; getFont
		// uses the same test.
		if (dc.user.getBucKreisString().equals(daten.getDtaTabellen().getBucKr())) return "";
		else return daten.getDtaTabellen().getBucKr().trim();
	}
	
	public ArrayList<Integer> getMainHeaderPositionsValues(final ContextTabellen contextTabellen) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		// Covers the captions between the first and the last; five captions give positions 1, 2
		// and 3.
		for (int i = 1; i < contextTabellen.feldnamen.size()-1; i++) result.add(i);
		return result;
	}
	
	public int getMainFieldLen(B2DataElementKeyItem item) {
		// Measures content without trailing blanks, so padding does not count toward the length.
		return B2Convert.withoutTrailingBlanks(item.getContent()).length();
	}
	
	public Font getFont(TabellenViewDaten daten) {
		// Own entries are plain and foreign ones italic, both as 14-point dialog font.
		if (dc.user.getBucKreisString().equals(daten.getDtaTabellen().getBucKr())) return new Font (Font.DIALOG,Font.PLAIN, 14);
		return new Font (Font.DIALOG,Font.ITALIC, 14);
	}
}
