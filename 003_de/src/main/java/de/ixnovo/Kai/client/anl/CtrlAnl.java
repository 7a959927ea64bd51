/*
 * Drives the fixed-asset side of the client: dialog contexts for asset queries, asset dialogs,
 * asset tableaus and tableau fields are dispatched by opcode in handleContext, which hands the
 * work to the helper methods further down. Most helpers move values between three places: maps of
 * AnlTabField keyed by field name, server messages sent through AnlBuProxy or the inventory
 * connection, and the tableau caches. Key fields are packed into one anlkey string by map2Key or
 * grp2Key and unpacked again by key2Map, always in map order. Formula values are recomputed on
 * cloned maps and copied back by copyAtfMapValues. The long batch runs (checkZuordnungen,
 * switchAnlBu, anlagenAbgleich) page through inventory queries with a token and report progress to
 * a B2ProgressBar.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementNumericItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.cache.AnlTableauCache;
import de.ixnovo.Kai.cache.AnlTableauFieldCache;
import de.ixnovo.Kai.cache.CacheManager;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.barcodes.ContextBarcodes;
import de.ixnovo.Kai.client.filter.ContextFilterQry;
import de.ixnovo.Kai.client.filter.ContextXmlFilter;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.client.inventar.ContextInv;
import de.ixnovo.Kai.client.inventar.ContextInvQry;
import de.ixnovo.Kai.client.inventar.ContextInvSammelAbfrage;
import de.ixnovo.Kai.client.sammelInventar.ContextSammelInventar;
import de.ixnovo.Kai.client.select.ContextSelect;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaAnlTabField;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaHisSKey01;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvSKey01;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaReqContainer;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.filterCtrl.DtaFilter;
import de.ixnovo.Kai.filterCtrl.FilterCtrl;
import de.ixnovo.Kai.filterCtrl.ImportException;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FormelParser;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.freeItems.FreeItemException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.print.layouts.LayoutAbgleichListe;
import de.ixnovo.Kai.print.layouts.LayoutAnlTabFields;
import de.ixnovo.Kai.print.layouts.LayoutZuordnungsListe;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.SuchArt;
import de.ixnovo.Kai.shared.enumeration.Zuordnung;
import de.ixnovo.Kai.utils.Stapel;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2ActionQueue;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2DialogWindow;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.javaPrint.output.Preview;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import org.jdom2.Document;
import org.jdom2.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component; the constructor registers with SubCtrl the five context classes whose events
 * this controller answers in handleContext, onInitContext and onUpdateContext.
 */
@Component
public class CtrlAnl extends SubCtrl {

	/**
	 * Injected service access, used here for Buchungskreis lookups and printing; the static
	 * helpers cannot use it and reach the services through KaiClient instead.
	 */
	@Autowired
	private ServiceProvider serviceProvider;

	public CtrlAnl() {
		super(ContextAnlQry.class,
				ContextAnlDlg.class,
				ContextAnlTabQry.class,
				ContextAnlTab.class,
				ContextAnlTabField.class);
	}

	/**
	 * Prepares a context just before it is shown, depending on its type. Each branch fills state
	 * that later handlers read without a null check, for example cacheFilterModesList, which the
	 * EXT opcode adds to and removes from, and anlbuUpdModes on tableau and field contexts.
	 */
	@Override
	public void onInitContext(String opecod, B2DialogContext oldcontext, B2DialogContext newContext) throws ServiceException {		

		if (newContext instanceof ContextAnlTabField) {
			
			ContextAnlTabField contextAnlTabField = (ContextAnlTabField) newContext;
			if (oldcontext instanceof ContextAnlTab) {
				ContextAnlTab contextAnlTab = (ContextAnlTab) oldcontext;

				// The field context inherits the update modes stored for the parent tableau's
				// trimmed applid; this is only done when the field context is opened on top of a
				// ContextAnlTab.
				contextAnlTabField.anlbuUpdModes = AnlBuProxy.abgleichApplIDs.get(contextAnlTab.editItem.data.applid.toString().trim());
				
				contextAnlTabField.cacheFilterModesList = new ArrayList<>();
			}
		}
		else if (newContext instanceof ContextAnlTabQry) {
			
			ContextAnlTabQry contextAnlTabQry = (ContextAnlTabQry) newContext;

			contextAnlTabQry.cacheFilterModesList = new ArrayList<>();
			
			// The user's Buchungskreis parameters are converted into a DtaMandant data group so
			// the query dialog can read them like any other data item.
			contextAnlTabQry.dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);
		}
		else if (newContext instanceof ContextAnlTab) {

			ContextAnlTab contextAnlTab = (ContextAnlTab) newContext;

			contextAnlTab.anlbuUpdModes = AnlBuProxy.abgleichApplIDs.get(contextAnlTab.editItem.data.applid.toString().trim());
		}
	}

	/**
	 * Called when a context is left and the one below gets focus again. If the asset query
	 * reappears after an inventory dialog ended with one of its saving opcodes, the selected asset
	 * row is collapsed and its cached inventory list discarded so it is fetched again.
	 */
	@Override
	public void onUpdateContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) throws Exception {
		if (newContext instanceof ContextAnlQry) {

			ContextAnlQry contextAnlQry = (ContextAnlQry) newContext;

			if (oldContext instanceof ContextInvSammelAbfrage) {
				if (opecod.equals("SAOK")) {
					// Removing the row from moreButtons and openLines collapses it; putting null
					// instead of removing the key keeps the asset marked as having inventories,
					// and SHOW and SHAL reload a list whenever they find null there.
					contextAnlQry.moreButtons.remove(contextAnlQry.selectedItem);
					contextAnlQry.openLines.remove(contextAnlQry.selectedItem);
					contextAnlQry.invLines.put(contextAnlQry.selectedItem, null);
				}
			}
			else if (oldContext instanceof ContextSammelInventar) {
				// A collective inventory dialog triggers the same reset only on IWRT, a collective
				// query only on SAOK.
				if (opecod.equals("IWRT")) {
					contextAnlQry.moreButtons.remove(contextAnlQry.selectedItem);
					contextAnlQry.openLines.remove(contextAnlQry.selectedItem);
					contextAnlQry.invLines.put(contextAnlQry.selectedItem, null);
				}
			}
			else if (oldContext instanceof ContextInv) {
				// A single inventory dialog triggers the reset on either IWRT or IWSS.
				if (opecod.equals("IWRT") || opecod.equals("IWSS")) {
					contextAnlQry.moreButtons.remove(contextAnlQry.selectedItem);
					contextAnlQry.openLines.remove(contextAnlQry.selectedItem);
					contextAnlQry.invLines.put(contextAnlQry.selectedItem, null);
				}
			}
		}
	}
	
	/**
	 * Dispatches one opcode for whatever context is on top of the stack. Returns false for any
	 * opcode the top context type does not handle so the caller can route it elsewhere, and true
	 * otherwise, including the cases where an error is only reported in the status bar.
	 */
	@Override
	public boolean handleContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Exception {

		if (contextStack.peek() instanceof ContextAnlQry)
		{
			ContextAnlQry contextAnlQry = (ContextAnlQry) contextStack.peek();
			// MORE loads the next page of assets: the request carries the token saved from the
			// previous page, and the response token is stored afterwards so the next MORE
			// continues from there.
			if (opecod.equals("MORE"))
			{
				
				B3MessageQryRequest req = AnlBuProxy.getInstance().createQryReq(contextAnlQry.contextAnlSKey.mAtf);
				B3MessageQryResponse resp = AnlBuProxy.getInstance().createQryResp();
                req.token.copyFrom(contextAnlQry.token);
				
				if (AnlBuProxy.getInstance().anfragen3("ANLQRY", "IQRY", req, resp) == 0) 
				{
					// Each returned row is appended to the result list; rows that already have
					// inventories get an entry with a null list, which marks them as expandable
					// while deferring the actual inventory fetch until SHOW.
					for (int i = 0; i < resp.count.getContent(); i++)
					{
						B3DataGroupItem anl = resp.getZeile(i);
						contextAnlQry.result.add(anl);

						// getInventarCount sends up to one count query per row, so a page of n
						// assets can cost n further server calls.
						int invCount = getInventarCount(anl);
						if (invCount > 0)
							contextAnlQry.invLines.put(anl, null);
					}
					
					// The more button stays visible only when the page came back full, that is
					// when the row count equals the row capacity of the response; a partial page
					// means the end of the data was reached.
					contextAnlQry.showMoreButton = (resp.count.getContent() == resp.zeile.length);

					contextAnlQry.token.copyFrom(resp.token);

					if (resp.count.getContent() == 0)
						contextAnlQry.getWindow().setStatusText("Keine weiteren Daten gefunden.");
					else
						contextAnlQry.getWindow().setStatusText(AnlBuProxy.getInstance().getMessage());
				}
				else
					contextAnlQry.getWindow().setStatusText(AnlBuProxy.getInstance().getMessage());
			}
			else if (opecod.equals("GO")) {
				// GO only remembers the row under the cursor; IANZ and GOGO then act on it.
				contextAnlQry.selectedItem = (B3DataGroupItem) currentDataItem;
			}
			else if (opecod.equals("IANZ") || opecod.equals("GOGO")) {

				// IANZ takes the first selected row of the scroll panel, GOGO the row handed in as
				// currentDataItem.
				if (opecod.equals("IANZ"))
					contextAnlQry.selectedItem = (B3DataGroupItem) contextAnlQry.scrollPanel.getFirstSelectedItem(false);
				else 
					contextAnlQry.selectedItem = (B3DataGroupItem) currentDataItem;

				// Inventory rows shown under an expanded asset are DtaInv instances; opening one
				// shows the inventory dialog instead of the asset dialog.
				if (contextAnlQry.selectedItem instanceof DtaInv) {

					DtaInv dtaInv = (DtaInv) contextAnlQry.selectedItem;
		
					B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvReq);
					B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvResp);					

					req.pKey.copyFrom(dtaInv.pKey);				
					
					// A non-zero return code aborts with the server message, and the inventory
					// dialog is pushed only after the organisational unit check has passed.
					if (dc.con.anfragen3("INVGET", "IANZ", req, resp) != 0)
						throw new Exception(dc.con.getMessage());

					ContextInv contextInv = new ContextInv(dc);
					contextInv.inv.copyFrom(resp.data);

					if (!dc.user.grantedOE(contextInv.inv.data.orgEinheit.toString()))
						throw new Exception("Keine Berechtigung für Org.-Einheit "+contextInv.inv.data.orgEinheit.toString());

					contextAnlQry.getWindow().pushContext(contextInv);
				}
				else {
					// Builds a Dialog-tableau asset context from the selected row with key, data
					// and Z/X fields at origin 0, computing and validating formulas and showing
					// their errors; mode 3 and formatDlg are set on the result afterwards.
					ContextAnlDlg cad = createAnlContext(contextAnlQry.manHH, contextAnlQry.selectedItem, true, false, true, true, 0, "Dialog", false, true, true);
					cad.formatDlg = true;
					cad.mode = 3;

					// Formulas are computed twice: here on the values taken from the query row,
					// and again below after getAnl has loaded the stored asset into the same map.
					FormelFunctions formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), contextAnlQry.manHH);
					cad.formelParser.init(cad.mAtf, formelFunctions);
					cad.formelParser.computeAllFormeln(false);

					// getAnl returns 0 when the asset exists and 1 when it does not; other return
					// codes throw, and it also throws unless the user's tableau is a Dialog
					// tableau.
					if (getAnl(contextAnlQry.manHH, cad.mAtf) == 0) {

						// The XML view is a classpath resource under /anlbu/<applid>/view.xml;
						// createAnlXmlContext returns null when XML dialogs are switched off or
						// the resource is missing, and cadXml is then null.
						cad.cadXml = createAnlXmlContext("/anlbu/" + AnlBuProxy.getInstance().getApplID() + "/view.xml", false, cad.mAtf);

						// Formulas are recomputed on a clone with origin 0, and only entries whose
						// key does not start with A are copied back into the dialog map, so the
						// loaded values of A fields stay as they came from the server.
						Map<String, AnlTabField> mAtf = cloneAtfMap(cad.mAtf, 0);
						cad.formelParser.init(mAtf, formelFunctions);
						cad.formelParser.computeAllFormeln(false);
						for (Map.Entry<String, AnlTabField> entry : mAtf.entrySet()) {
							if (!entry.getKey().startsWith("A")) {
								cad.mAtf.put(entry.getKey(), entry.getValue());
							}							
						}
						contextAnlQry.getWindow().pushContext(cad);
					}
					else {
						contextAnlQry.getWindow().setStatusText("Anlage nicht gefunden.");
					}
				}
			}
			else if (opecod.equals("SHOW")) {
				
				// SHOW toggles the inventory sub-list of one asset row; the list is fetched only
				// when the row is opened and its stored entry is still null.
				B3DataGroupItem anl = (B3DataGroupItem) currentDataItem;

				
				if (contextAnlQry.openLines.contains(anl))
				{
					contextAnlQry.openLines.remove(anl);
				}
				else {
					contextAnlQry.openLines.add(anl);
					
					if (contextAnlQry.invLines.get(anl) == null)
					{
						// An empty token starts with the first inventory; getInventare returns at
						// most ten, and exactly ten is taken as a sign that more may exist, so the
						// row gets a more button. Example: 10 rows add the button, 7 rows do not.
						List<DtaInv> addInvList = getInventare(anl, "");
						
						if (addInvList != null) {
							if (addInvList.size() == 10)
								contextAnlQry.moreButtons.add(anl);
						
							contextAnlQry.invLines.put(anl, addInvList);
						}
					}
				}
			}
			else if (opecod.equals("IDEL")) {
				
				
				// Deletion works on a full asset context built from the selected row;
				// deleteVirtualAnl returns true after a successful IDEL, throws on a server error,
				// and returns false when the user's tableau is missing or not a Dialog tableau.
				ContextAnlDlg cad = createAnlContext(dc.user.getManHH(), contextAnlQry.selectedItem, 
						true, false, true, true, 0, 
						"Dialog", true, true, true);
				
				if (deleteVirtualAnl(contextAnlQry.getWindow(), dc.user.getManHH(), cad.mAtf))
				{
					contextAnlQry.result.remove(contextAnlQry.selectedItem);
					// Clearing the scroll panel selection also replaces selectedItem, so it no
					// longer points at the removed row.
					contextAnlQry.selectedItem = (B3DataGroupItem) contextAnlQry.scrollPanel.setSelectedItem(null);					
				}
			}
			else if (opecod.equals("SHAL")) {
				
				
				// Toggles all rows at once: if every asset with inventories is already open, the
				// open list is replaced by an empty one; otherwise every such asset is added to
				// the open list and its inventories are loaded if its entry is still null.
				if (contextAnlQry.openLines.size() == contextAnlQry.invLines.size())
					contextAnlQry.openLines = new ArrayList<B3DataGroupItem>();
				else {
					for (B3DataGroupItem anl : contextAnlQry.invLines.keySet()) {
						contextAnlQry.openLines.add(anl);
						if (contextAnlQry.invLines.get(anl) == null) {
							List<DtaInv> addInvList = getInventare(anl, "");
							if (addInvList != null) {
								if (addInvList.size() == 10)
									contextAnlQry.moreButtons.add(anl);
							
								contextAnlQry.invLines.put(anl, addInvList);
							}
						}
					}
				}
			}
			else if (opecod.equals("IMOR")) {
				
				
				// IMOR continues one asset's inventory list by passing the nummer of the last
				// loaded inventory as the token, appending up to ten more rows to the existing
				// list.
				B3DataGroupItem anl = (B3DataGroupItem) currentDataItem;
				List<DtaInv> invList = contextAnlQry.invLines.get(anl);
				
				if (invList != null && invList.size() > 0) {
					DtaInv inv = invList.get(invList.size()-1);
					List<DtaInv> addInvList = getInventare(anl, inv.pKey.nummer.toString());
					if (addInvList != null) {
						invList.addAll(addInvList);
					}
					// The more button goes once a fetch returns nothing or fewer than ten rows.
					// Example: 23 inventories load as 10 on SHOW, then 10 and 3 on two IMOR calls,
					// and the button disappears after the 3.
					if (addInvList == null || addInvList.size() < 10)
						contextAnlQry.moreButtons.remove(anl);
				}				
			}
			else if (opecod.equals("INEU")) {
				
				
				// createInvByAnl without the transfer check returns either a one-element array
				// holding a message, or an array whose first element is the new DtaInv and whose
				// second is the map of computed free items.
				Object[] result = createInvByAnl(contextAnlQry.selectedItem, false);
				
				if (result != null && result.length > 1) {
					ContextInv contextInv = new ContextInv(dc);
					contextInv.inv.copyFrom((DtaInv) result[0]);			
					Map<String, DtaRubrik> rubriken = dc.cacheManager.get(RubrikCache.class).getAll(contextInv.inv.pKey.manHH, CacheFilterModes.FLAT);
					// The computed free items are serialised to XML with the flat rubric map of
					// the inventory's manHH before the inventory dialog opens, so the dialog
					// starts from the stored XML form.
					contextInv.inv.data.freeItemsData.setContent(FreeItem.freeItemsToXMLString((Map<String, FreeItem>) result[1], rubriken));

					contextAnlQry.getWindow().pushContext(contextInv);			
				}
				else if (result != null && result.length == 1) {					
					contextAnlQry.getWindow().setStatusText(result[0].toString());
				}
				else {
					contextAnlQry.getWindow().setStatusText("Anlage nicht zur Übernahme ausgewählt.");
				}
			}
			else if (opecod.equals("ITOI")) {
				
				// ITOI takes the current selection, pops the asset query and hands the chosen
				// asset to whatever inventory context is now on top of the stack.
				contextAnlQry.selectedItem = (B3DataGroupItem) contextAnlQry.scrollPanel.getFirstSelectedItem(false);
				contextAnlQry.getWindow().popContext();
				
				if (contextStack.peek() instanceof ContextInv) {
					ContextInv ci = (ContextInv) contextStack.peek();
					// For a single inventory, the koppel flag and batch number are cleared after
					// mapping, so the asset link taken over is a key link.
					XML.mapAnlDta2Atf(contextAnlQry.selectedItem, ci.contextAnlPKey.mAtf);
					ci.inv.data.iskoppelnummer.setFalse();
					ci.inv.data.batchnum.setContent("");
				}
				else if (contextStack.peek() instanceof ContextInvQry) {
					ContextInvQry ciq = (ContextInvQry) contextStack.peek();
					XML.mapAnlDta2Atf(contextAnlQry.selectedItem, ciq.contextAnlPKey.mAtf);
				}
			}
			else if (opecod.equals("IBAR")) {
				
				// IBAR opens the barcode dialog on top of the query.
				contextAnlQry.getWindow().pushContext(new ContextBarcodes());
			}
			else
				return false;
		}
		
		else if (contextStack.peek() instanceof ContextAnlTabQry)
		{
			// Tableau query dialog: GO and IANZ/GOGO open tableaus, INEU creates one, IUPD
			// converts one to the current XML version, IMPO/EXPO run filters and DRUC prints.
			ContextAnlTabQry contextAnlTabQry = (ContextAnlTabQry) contextStack.peek();			

			if (opecod.equals("GO")) {
				contextAnlTabQry.selectedItem = (DtaAnlTab) currentDataItem;
			}
			else if (opecod.equals("INEU")) {
				
				// A new tableau starts in mode 1, keyed to the user's manHH; its mode list holds
				// only the four base codes because there is no tableau yet to read Z fields from.
				ContextAnlTab contextAnlTab = new ContextAnlTab(dc);
				contextAnlTab.mode = 1;
				contextAnlTab.filterText.setContent("");
				contextAnlTab.editItem = new DtaAnlTab();
				contextAnlTab.editItem.pKey.manHH.copyFrom(dc.user.getManHH());
				contextAnlTab.modesAndRefs = getFieldModesAndRefs(null);
				
				// The global free items of the user's Mandant and Buchungskreis are loaded here
				// and later handed to every field context opened from this tableau.
				contextAnlTab.globalFiMap = FidMethods.createFreeItems(
						dc.cacheManager, 
						dc.user.getMandantString(), 
						dc.user.getBucKreisString(), 
						"   ", 
						"   ", 
						null); 
				contextAnlTabQry.getWindow().pushContext(contextAnlTab);				
			}
			else if (opecod.equals("IANZ") || opecod.equals("GOGO")) {

				// An existing tableau opens in view mode 3 with a fresh DtaAnlTab filled from the
				// chosen row, and its mode list includes the Z fields of that tableau.
				ContextAnlTab contextAnlTab = new ContextAnlTab(dc);
				contextAnlTab.mode = 3;
				contextAnlTab.filterText.setContent("");
				contextAnlTab.editItem = new DtaAnlTab();
				if (opecod.equals("IANZ"))
					contextAnlTab.editItem.copyFrom(contextAnlTabQry.selectedItem);
				else
					contextAnlTab.editItem.copyFrom(currentDataItem);
				contextAnlTab.modesAndRefs = getFieldModesAndRefs(contextAnlTab.editItem);
				
				contextAnlTab.globalFiMap = FidMethods.createFreeItems(
						dc.cacheManager, 
						dc.user.getMandantString(), 
						dc.user.getBucKreisString(), 
						"   ", 
						"   ", 
						null); 
				contextAnlTabQry.getWindow().pushContext(contextAnlTab);
			}
			else if (opecod.equals("IDEL")) {
				// handled without any action in the query dialog
			}
			else if (opecod.equals("EXT")) {				
				// Toggling the extended flag clears the selection and adds or removes EXTENDEDVIEW
				// in the filter mode list prepared by onInitContext.
				resetDialog(contextAnlTabQry);				
				if (contextAnlTabQry.extended.isTrue())
					contextAnlTabQry.cacheFilterModesList.add(CacheFilterModes.EXTENDEDVIEW);
				else
					contextAnlTabQry.cacheFilterModesList.remove(CacheFilterModes.EXTENDEDVIEW);
			}
			else if (opecod.equals("IUPD")) {
				
				// IUPD in the query dialog does not edit the tableau; it converts the selected
				// tableau to the version of its XML definition.
				convertAnlTab(contextAnlTabQry, contextAnlTabQry.selectedItem);
			}
			else if (opecod.equals("IMPO")) {
				
				// Filters are looked up by category and work mode: exactly one filter is started
				// at once, several open a selection dialog, and none gives a status message.
				ArrayList<DtaFilter> filterList = FilterCtrl.getFilterList("Anlagen-Tableaus", "Import");
				
				if (filterList.size() == 1) {
					ContextXmlFilter contextImEx = new ContextXmlFilter();
					contextImEx.workMode = "Import";
					contextImEx.filterCtrl = FilterCtrl.createFilterCtrl(filterList.get(0));
					contextImEx.params = contextAnlTabQry.selectedItem;
					contextAnlTabQry.getWindow().pushContext(contextImEx);
					
					// START is queued against the context now on top of the stack, which is the
					// filter context just pushed.
					B2ActionQueue.getInstance().addAndExecute(new B2Action(contextStack.peek(), "START", null));
				}
				else if (filterList.size() > 1) {
					ContextFilterQry contextFilterSelect = new ContextFilterQry(dc);
					contextFilterSelect.manHH.copyFrom(dc.user.getManHH());
					contextFilterSelect.workMode = "Import";
					contextFilterSelect.filterList = filterList;
					contextFilterSelect.params = contextAnlTabQry.selectedItem;
					contextAnlTabQry.getWindow().pushContext(contextFilterSelect);
				}
				else {
					contextAnlTabQry.getWindow().setStatusText("Kein Impport-Filter für Anlagen-Tableaus vorhanden.");
				}
				// The caches are cleared in every case, whether a filter was started, a selection
				// opened or no filter found.
				SubCtrl.clearAllCaches(null, true);
			}
			else if (opecod.equals("EXPO")) {				
				
				ArrayList<DtaFilter> filterList = FilterCtrl.getFilterList("Anlagen-Tableaus", "Export");
				
				if (filterList.size() == 1) {
					ContextXmlFilter contextImEx = new ContextXmlFilter();
					contextImEx.workMode = "Export";
					contextImEx.filterCtrl = FilterCtrl.createFilterCtrl(filterList.get(0));
					contextImEx.params = contextAnlTabQry.selectedItem;
					contextAnlTabQry.getWindow().pushContext(contextImEx);
					
					B2ActionQueue.getInstance().addAndExecute(new B2Action(contextImEx, "START", null));					
				}
				else if (filterList.size() > 1) {
					ContextFilterQry contextFilterSelect = new ContextFilterQry(dc);
					contextFilterSelect.manHH.copyFrom(dc.user.getManHH());
					contextFilterSelect.workMode = "Export";
					contextFilterSelect.filterList = filterList;
					contextFilterSelect.params = contextAnlTabQry.selectedItem;
					contextAnlTabQry.getWindow().pushContext(contextFilterSelect);
				}
				else {
					contextAnlTabQry.getWindow().setStatusText("Kein Export-Filter für Anlagen-Tableaus vorhanden.");
				}
			}
			else if (opecod.equals("DRUC")) {
				// DRUC resolves the Buchungskreis from the selected row's Mandant and
				// Buchungskreis, loads the tableau by name through the service and previews its
				// field layout.
				Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(dc.user.getUser(), contextAnlTabQry.selectedItem.getMandant().trim(), contextAnlTabQry.selectedItem.getBucKr().trim());
				Preview preview = new Preview();
				preview.execute(null, "Anlagen-Tableau Felder!!!", 1, 1, -1, new LayoutAnlTabFields(serviceProvider, dc.user.getUser(), buckr, serviceProvider.getAnlagenTableauService().getAnlTab(dc.user.getUser(), buckr, contextAnlTabQry.selectedItem.pKey.tabname.toString().trim()), null));				
			}
			else
				return false;
		}
		else if (contextStack.peek() instanceof ContextAnlTab) {

			// Tableau dialog: writing, editing mode switches, application id and mode selection,
			// and opening field dialogs.
			ContextAnlTab contextAnlTab = (ContextAnlTab) contextStack.peek();			

			if (opecod.equals("IWRT") || 
					opecod.equals("IUPD") || 
					opecod.equals("IDEL")) {					
					// updateAnlTab reports its own errors. On success IWRT and IUPD return to view
					// mode 3, IDEL closes the dialog and clears the query selection below it, and
					// the proxy is reset after each of the three.
					if (updateAnlTab(opecod, contextAnlTab))
					{
						if (opecod.equals("IWRT"))
						{
							contextAnlTab.mode = 3;
						}
						else if (opecod.equals("IUPD"))
						{
							contextAnlTab.mode = 3;
							// origItem is only set by ITAN in edit mode 2; ESC queues BACK only
							// while the tableau is in that mode.
							contextAnlTab.origItem = null;
						}
						else if (opecod.equals("IDEL"))						
						{
							contextAnlTab.getWindow().popContext();
							resetDialog((ContextAnlTabQry) contextStack.peek());
						}
						
						AnlBuProxy.getInstance().reset();
					}
			}
			else if (opecod.equals("ITAN")) {
				// ITAN enters edit mode 2 and keeps a separate backup of the current item, which
				// BACK restores.
				contextAnlTab.mode = 2;
				contextAnlTab.origItem = new DtaAnlTab();
				contextAnlTab.origItem.copyFrom(contextAnlTab.editItem);
			}
			else if (opecod.equals("APID")) {
				
				// A new applid invalidates the chosen mode, so the mode is cleared and applModes
				// rebuilt from the XML documents that exist for the applid, in the order Dialog,
				// Import, Export.
				contextAnlTab.editItem.data.applmode.setContent("");
				
				ArrayList<String> al = new ArrayList<String>();
				Document doc = XML.getAnlTabDocument(contextAnlTab.editItem.data.applid.toString().trim(), "Dialog");
				if (doc != null)
					al.add("Dialog");
				doc = XML.getAnlTabDocument(contextAnlTab.editItem.data.applid.toString().trim(), "Import");
				if (doc != null)
					al.add("Import");
				doc = XML.getAnlTabDocument(contextAnlTab.editItem.data.applid.toString().trim(), "Export");
				if (doc != null)
					al.add("Export");				
				contextAnlTab.applModes = al.toArray(new String[0]);
			}
			else if (opecod.equals("APMO")) {
				
				// After a mode change the Z-field references are read again, and the stored
				// version is taken from the root element of the XML definition; Integer.valueOf
				// throws if that attribute is missing or not a number.
				contextAnlTab.modesAndRefs = getFieldModesAndRefs(contextAnlTab.editItem);
				
				Document doc = XML.getAnlTabDocument(contextAnlTab.editItem.data.applid.toString().trim(), contextAnlTab.editItem.data.applmode.toString().trim());
				if (doc != null)
				{
					String version = doc.getRootElement().getAttributeValue("version");
					contextAnlTab.editItem.data.version.setContent(Integer.valueOf(version));
				}
			}
			else if (opecod.equals("GO")) {
				contextAnlTab.selectedItem = currentDataItem;
			}
			else if (opecod.equals("INEU")) {
				
				// A new field starts in mode 1 under the tableau's key with category Formel and
				// shares the tableau's global free items.
				ContextAnlTabField contextAnlTabField = new ContextAnlTabField(dc);
				contextAnlTabField.mode = 1;
				contextAnlTabField.dtaAnlTab = contextAnlTab.editItem;
				contextAnlTabField.editItem = new DtaAnlTabField();
				contextAnlTabField.editItem.pKey.tabKey.copyFrom(contextAnlTab.editItem.pKey);
				contextAnlTabField.editItem.data.kategorie.setContent("Formel");
				contextAnlTabField.globalFiMap = contextAnlTab.globalFiMap;
				contextAnlTab.getWindow().pushContext(contextAnlTabField);				
			}
			else if (opecod.equals("IANZ") || opecod.equals("GOGO")) {

				// IANZ uses the remembered selection, GOGO the row passed in; the edit item is a
				// separate DtaAnlTabField filled from origItem so IRST can restore it.
				ContextAnlTabField contextAnlTabField = new ContextAnlTabField(dc);
				contextAnlTabField.mode = 3;
				if (opecod.equals("IANZ"))
					contextAnlTabField.origItem = (DtaAnlTabField) contextAnlTab.selectedItem;
				else if (opecod.equals("GOGO"))
					contextAnlTabField.origItem = (DtaAnlTabField) currentDataItem;
				contextAnlTabField.dtaAnlTab = contextAnlTab.editItem;
				contextAnlTabField.editItem = new DtaAnlTabField();
				contextAnlTabField.editItem.copyFrom(contextAnlTabField.origItem);
				contextAnlTabField.globalFiMap = contextAnlTab.globalFiMap;
				// Fields stored under another manHH than the user's are opened write-protected.
				contextAnlTabField.writeProtected = !dc.user.getManHH().isContentEqual(contextAnlTabField.editItem.pKey.tabKey.manHH);
				contextAnlTabField.isDialog = contextAnlTab.editItem.data.applmode.toString().trim().equals("Dialog");
				
				// Flags come from the field's XML element; each is on only when its attribute
				// equals X, and all keep their defaults when the field has no XML element.
				Element element = XML.getElement(contextAnlTab.editItem.data.applid.toString().trim(),
											 contextAnlTab.editItem.data.applmode.toString().trim(),
											 contextAnlTabField.editItem.pKey.fieldName.toString().trim());
				if (element != null) {
					String s = element.getAttributeValue("onlyadmin");
					contextAnlTabField.onlyadmin = s != null && s.equals("X");

					s = element.getAttributeValue("ismodeprotected");
					contextAnlTabField.ismodeprotected = s != null && s.equals("X");

					s = element.getAttributeValue("isquelleprotected");
					contextAnlTabField.isquelleprotected = s != null && s.equals("X");

					s = element.getAttributeValue("isVirtualMarker");
					contextAnlTabField.isvirtual = s != null && s.equals("X");
				}
				contextAnlTabField.modesAndRefs = getFieldModesAndRefs(contextAnlTab.editItem);
				
				contextAnlTab.getWindow().pushContext(contextAnlTabField);
			}
			else if (opecod.equals("BACK")) {
				// BACK leaves edit mode, restores the backup taken by ITAN and drops it.
				contextAnlTab.mode = 3;
				contextAnlTab.editItem.copyFrom(contextAnlTab.origItem);
				contextAnlTab.origItem = null;
			}
			else if (opecod.equals("VIEW")) {
				// VIEW only clears the selection in the field list.
				resetDialog(contextAnlTab);
			}
			else
				return false;
		}
		
		else if (contextStack.peek() instanceof ContextAnlTabField)
		{
			ContextAnlTabField contextAnlTabField = (ContextAnlTabField) contextStack.peek();			
			// IAEN switches the field to edit mode 2; IRST refills the edit item from the
			// original.
			if (opecod.equals("IAEN"))
				contextAnlTabField.mode = 2;
			else if (opecod.equals("IRST"))
				contextAnlTabField.editItem.copyFrom(contextAnlTabField.origItem);
			else if (opecod.equals("IWRT") || 
					 opecod.equals("IUPD") || 
					 opecod.equals("IDEL"))
			{					
					// On success the field dialog closes, and after a delete the field list
					// selection of the tableau below is cleared. The proxy is reset whatever the
					// outcome.
					if (updateAnlTabField(opecod, contextAnlTabField))
					{
						contextAnlTabField.getWindow().popContext();

						if (opecod.equals("IDEL") && contextStack.peek() instanceof ContextAnlTab) {
							resetDialog((ContextAnlTab) contextStack.peek());
						}
					}
					
					AnlBuProxy.getInstance().reset();
			}
			
			else if (opecod.equals("FREF")) {

				try {
					// FREF refills an X field's definition from its referenced free item; a
					// missing free item only shows up as a status message.
					initAnlTabXField(dc, contextAnlTabField.editItem);
				}
				catch (Exception e) {
					contextAnlTabField.getWindow().setStatusText(e.getMessage());
				}
			}
			else
				return false;
		}
		
		else if (contextStack.peek() instanceof ContextAnlDlg)
		{
			// Asset dialog: IAWT creates an asset and assigns the selected inventories, IZUX only
			// assigns them, AUPD updates, REFR recomputes, and any other opcode goes to the server
			// as an action.
			ContextAnlDlg contextAnlDlg = (ContextAnlDlg) contextStack.peek();			
			if (opecod.equals("IAWT"))
			{	
				// Required fields are checked before any key generation or server call;
				// validateAnlbuFields flags the first empty required field and returns its
				// message.
				String msg = validateAnlbuFields(contextAnlDlg.mAtf);
				if (msg != null) {
					contextAnlDlg.getWindow().setStatusText(msg);
				}
				else {
					
					// A key with missing manual parts is completed by generateKey, which does
					// nothing unless the proxy supports number ranges and the map holds the
					// incremental key field.
					if (!isKeyComplete(contextAnlDlg.mAtf)) {
						generateKey(contextAnlDlg.mAtf);
					}

					Map<String, AnlTabField> mAtf = null;
					// When new entries go through an export tableau, a separate field map is built
					// from that tableau, and each field with a dialog reference takes the dialog
					// field's value, translated through a lookup when one is defined; an unknown
					// reference throws.
					if (AnlBuProxy.getInstance().doesNeuanlageWithExportTableau()) {
						
						DtaAnlTab dtaAnlTab = getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH(), "Export");
						if (dtaAnlTab == null) {
							contextAnlDlg.getWindow().setStatusText("Für die Neuanlage ist ein Export-Tableau "
									+ "erforderlich.");
							return true;
						}						
						Map<String, DtaAnlTabField> mDtaAtf = dc.cacheManager.get(AnlTableauFieldCache.class).getAll(KeyConverter.getAnlTableauKey(
								dc.user.getManHH(), 
								dtaAnlTab.pKey.tabname.toString()));						
						mAtf = createAtfList(AnlBuProxy.getInstance().getApplID(), dtaAnlTab.data.applmode.toString().trim(), true, false, true, true, mDtaAtf);
						
						for (AnlTabField atf : mAtf.values()) {
							String dialogRef = atf.getDialogRef();
							if (dialogRef != null) {
								AnlTabField dialogAtf = contextAnlDlg.mAtf.get(dialogRef);
								if (dialogAtf == null) {
									throw new RuntimeException(dialogRef+": Referenz auf Feld "+dialogRef+" ungültig.");
								}
								String refValue = dialogAtf.getStringValue();
								// Blank reference values are skipped, leaving the export field as
								// createAtfList produced it.
								if (refValue != null && refValue.trim().length() > 0) {
									if (atf.getDialogRefLookup() != null) {
										atf.setStringValue(AnlBuProxy.getInstance().getAnlLookup(atf.getDialogRefLookup(), refValue));
									}
									else {
										atf.setStringValue(refValue);
									}
								}
							}
						}
					}
					else {
						mAtf = contextAnlDlg.mAtf;
					}					

					B3MessagePutRequest req = AnlBuProxy.getInstance().createPutReq(mAtf);
					B3MessagePutResponse resp = AnlBuProxy.getInstance().createPutResp();
					
					// After a failed put, the first dialog field whose mapped database field the
					// server flagged with X is flagged as well, then the loop stops; the proxy
					// message is shown.
					if (AnlBuProxy.getInstance().anfragen3("ANLPUT", "IWRT", req, resp) != 0) {
						
						for (AnlTabField atf : contextAnlDlg.mAtf.values()) {
							// The database field name is read from the dbfieldname child of the
							// field's element in the Export or Dialog XML document; fields without
							// one are skipped.
							String dbFieldName = XML.getValueFromDocument(AnlBuProxy.getInstance().getApplID(), AnlBuProxy.getInstance().doesNeuanlageWithExportTableau() ? "Export" : "Dialog", "//feld[@name='" + atf.getName() + "']", "./dbfieldname", false);

							if (dbFieldName == null)
								continue;

							B2DataItem item = resp.data.getItemByFieldName(dbFieldName);
							if (item instanceof B2DataElementItem) {
								if (((B2DataElementItem) item).getFAttribut() == 'X') {
									atf.getDataItem().setFAttribut('X');
									break;
								}
							}
						}
						
						contextAnlDlg.getWindow().setStatusText(AnlBuProxy.getInstance().getMessage());
					} else {

						StringBuffer sb = new StringBuffer();
						// On success the dialog is popped and the context below is cast to
						// ContextInvQry, so IAWT expects the asset dialog to have been opened from
						// an inventory query.
						contextAnlDlg.getWindow().popContext();

						ContextInvQry ci = (ContextInvQry) contextStack.peek();

						DtaAnlTab anlTab = getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH(), AnlBuProxy.getInstance().doesNeuanlageWithExportTableau() ? "Export" : "Dialog");
						// The stored asset is rebuilt from the response into a fresh key-and-data
						// map, which both the printed key and the inventory assignment use.
						mAtf = createAtfList(AnlBuProxy.getInstance().getApplID(), anlTab.data.applmode.toString().trim(), true, false, true, true, null);
						XML.mapAnlDta2Atf(resp.data, mAtf);

						sb.append("Anlagegut ")
								.append(getPrintKey(mAtf))
								.append(" angelegt.");

						try {
							Vector<DtaInv> vInv = ci.scrollPanel.getAllSelectedItems();

							// The status defaults to K. X needs a complete key, no export-tableau
							// path and an applid other than mach; for applid info, X also needs
							// that neither dbName nor dbClass is configured.
							String kOrX = "K";
							if (isKeyComplete(mAtf) && !AnlBuProxy.getInstance().doesNeuanlageWithExportTableau()) {


								if (!AnlBuProxy.getInstance().getApplID().equals("mach")) {

									if (AnlBuProxy.getInstance().getApplID().equals("info")) {
										Properties properties = AnlBuProxy.getInstance().getConfigProperties();
										String dbName = properties.getProperty("dbName", null);
										String dbClass = properties.getProperty("dbClass", null);
										if (dbName == null && dbClass == null) {
											kOrX = "X";
										}
									} else {
										kOrX = "X";
									}
								}
							}

							// Each selected inventory is assigned with anlage and inventory
							// recalculation; the first failure stops the loop, and the inventories
							// before it keep their new status.
							setZuordnungStatus(vInv, mAtf, null, kOrX, false, true);

							int count = vInv.size();
							sb.append(count);
							if (count == 1) {
								sb.append(" Inventargut zugeordnet.");
							} else {
								sb.append(" Inventargüter zugeordnet.");
							}

							if (count >= 0) {
								ci.readyToClean = true;
							}
						} catch (Exception e) {
							sb.append("Zuordnung fehlgeschlagen: ").append(e.getMessage());

							// On failure the asset dialog is pushed back so the user can try
							// again, and the message is appended to the text already built.
							contextAnlDlg.getWindow().pushContext(contextAnlDlg);
						}

						contextAnlDlg.getWindow().setStatusText(sb.toString());
					}
				}
			}
			else if (opecod.equals("IZUX"))
			{
				// IZUX reassigns the selected inventories of the query below to the current asset
				// without writing the asset itself.
				contextAnlDlg.getWindow().popContext();
				
				try {
					ContextInvQry ci = (ContextInvQry) contextStack.peek();
					
					Vector<DtaInv> vInv = ci.scrollPanel.getAllSelectedItems();
					int count = vInv.size();
					
					AnlTabField isVirtual = contextAnlDlg.mAtf.get(AnlBuProxy.getInstance().getIsVirtualFieldName());					
					// An asset whose virtual marker field equals X is linked with status K, any
					// other with status X.
					setZuordnungStatus(vInv, contextAnlDlg.mAtf, null, (isVirtual != null && isVirtual.getStringValue().equals("X") ? "K" : "X"), true, true);				
	
					if (count >= 0) {
						ci.readyToClean = true;
					}
					
					StringBuffer sb = new StringBuffer();
					sb.append("Zuordnung für ")
					  .append(count);
					if (count == 1)
						sb.append(" Inventargut geändert.");
					else
						sb.append(" Inventargüter geändert.");
					contextAnlDlg.getWindow().setStatusText(sb.toString());
				}
				catch (Exception e) {
					// On any failure the dialog is restored before the exception is rethrown to
					// the caller.
					contextAnlDlg.getWindow().pushContext(contextAnlDlg);
					throw e;
				}
			}
			else if (opecod.equals("AUPD")) {

				// AUPD builds the same field map as IAWT, but validation runs after the mapping
				// and only on the dialog map.
				Map<String, AnlTabField> mAtf = null;
				if (AnlBuProxy.getInstance().doesNeuanlageWithExportTableau()) {
					
					DtaAnlTab dtaAnlTab = getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH(), "Export");
					if (dtaAnlTab == null) {
						contextAnlDlg.getWindow().setStatusText("Für die Aktualisierung ist ein Export-Tableau "
								+ "erforderlich.");
						return true;
					}
					
					Map<String, DtaAnlTabField> mDtaAtf = dc.cacheManager.get(AnlTableauFieldCache.class).getAll(KeyConverter.getAnlTableauKey(
							dc.user.getManHH(), 
							dtaAnlTab.pKey.tabname.toString()));
					mAtf = createAtfList(AnlBuProxy.getInstance().getApplID(), dtaAnlTab.data.applmode.toString().trim(), true, false, true, true, mDtaAtf);
					
					for (AnlTabField atf : mAtf.values()) {
						String dialogRef = atf.getDialogRef();
						if (dialogRef != null) {
							AnlTabField dialogAtf = contextAnlDlg.mAtf.get(dialogRef);
							if (dialogAtf == null) {
								throw new RuntimeException(dialogRef+": Referenz auf Feld "+dialogRef+" ungültig.");
							}
							String refValue = dialogAtf.getStringValue();
							if (refValue != null && refValue.trim().length() > 0) {
								if (atf.getDialogRefLookup() != null) {
									atf.setStringValue(AnlBuProxy.getInstance().getAnlLookup(atf.getDialogRefLookup(), refValue));
								}
								else {
									atf.setStringValue(refValue);
								}
							}
						}
					}
				}
				else {
					mAtf = contextAnlDlg.mAtf;
				}
				
				String msg = validateAnlbuFields(contextAnlDlg.mAtf);
				if (msg != null) {
					contextAnlDlg.getWindow().setStatusText(msg);
				} else {
					B3MessagePutRequest req = AnlBuProxy.getInstance().createPutReq(mAtf);
					B3MessagePutResponse resp = AnlBuProxy.getInstance().createPutResp();

					// After a failed put the first server-flagged field is marked as in IAWT; the
					// dialog is closed in both cases and the proxy message shown.
					if (AnlBuProxy.getInstance().anfragen3("ANLPUT", "IUPD", req, resp) != 0)
					{
						for (AnlTabField atf : contextAnlDlg.mAtf.values()) {

							String dbFieldName = XML.getValueFromDocument(AnlBuProxy.getInstance().getApplID(), AnlBuProxy.getInstance().doesNeuanlageWithExportTableau() ? "Export" : "Dialog", "//feld[@name='"+atf.getName()+"']", "./dbfieldname", false);
							
							if (dbFieldName == null)
								continue;
							
							B2DataItem item = resp.data.getItemByFieldName(dbFieldName);
							if (item instanceof B2DataElementItem)
								if (((B2DataElementItem) item).getFAttribut() == 'X')
								{
									atf.getDataItem().setFAttribut('X');
									break;
								}
						}
					}
					contextAnlDlg.getWindow().popContext();
					contextAnlDlg.getWindow().setStatusText(AnlBuProxy.getInstance().getMessage());
				}
			}
			else if (opecod.equals("REFR")) {
				// REFR recomputes formulas on a clone at origin 2 and copies back the values of
				// non-editable fields; nothing happens when the context has no parser.
				if (contextAnlDlg.formelParser != null) {
					FormelFunctions formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr());
					Map<String, AnlTabField> mAtf = cloneAtfMap(contextAnlDlg.mAtf, 2);
					contextAnlDlg.formelParser.init(mAtf, formelFunctions);
					contextAnlDlg.formelParser.computeAllFormeln(false);
					copyAtfMapValues(formelFunctions, mAtf, contextAnlDlg.mAtf, 2);
				}
			}			
			else
			{
				// Any other opcode: CLEAR:<name> clears one combo cache (split keeps empty parts,
				// so exactly one colon is accepted), and everything else is sent as an ANLACTION
				// with that opcode, mapping the response into the dialog. Example: CLEAR:ort gives
				// two parts and clears ort; CLEAR:a:b gives three and is ignored.
				if (opecod.startsWith("CLEAR:")) {
					String[] s = opecod.split(":", -1);
					if (s.length == 2) {
						AnlBuProxy.getInstance().clearComboCache(s[1]);
					}
				}
				else {
					B3MessagePutRequest req = AnlBuProxy.getInstance().createPutReq(contextAnlDlg.mAtf);
					B3MessageGetResponse resp = AnlBuProxy.getInstance().createGetResp();
					
					if (AnlBuProxy.getInstance().anfragen3("ANLACTION", opecod, req, resp) != 0)
					{
						contextAnlDlg.getWindow().setStatusText(AnlBuProxy.getInstance().getMessage());
						return true;
					}
					else
						XML.mapAnlDta2Atf(resp.data, contextAnlDlg.mAtf);
				}
					
				// Both sub-branches end with the same origin-2 recomputation as REFR, but here the
				// parser is used without a null check.
				FormelFunctions formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr());
                Map<String, AnlTabField> mAtf = cloneAtfMap(contextAnlDlg.mAtf, 2);
				contextAnlDlg.formelParser.init(mAtf, formelFunctions);
				contextAnlDlg.formelParser.computeAllFormeln(false);
				copyAtfMapValues(formelFunctions, mAtf, contextAnlDlg.mAtf, 2);
			}
		}
		else
			return false;
		
		return true;
	}
	
	/**
	 * STAT asks the server for status information on the asset and builds a separate info context
	 * from the returned caption and XML file name; that file name also serves as the tableau mode
	 * for createAtfList.
	 */
	public void STAT(ContextAnlDlg contextAnlDlg) {
		
		B3MessagePutRequest req = AnlBuProxy.getInstance().createPutReq(contextAnlDlg.mAtf);
		B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getAnlResp);
		
		if (AnlBuProxy.getInstance().anfragen3("ANLDLG", "STAT", req, resp) == 0) {
			ContextAnlDlg cad = new ContextAnlDlg(dc);
			cad.infoCaption = resp.data.getItemByFieldName("caption").toString();						
			cad.xmlFileName =  resp.data.getItemByFieldName("xmlFileName").toString();						
			cad.formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), DialogController.getInstance().user.getUser(), DialogController.getInstance().user.getBuckr());
			cad.mAtf = CtrlAnl.createAtfList(AnlBuProxy.getInstance().getApplID(), cad.xmlFileName, true, false, true, true, null);
			
			// The info context is attached only when a field map could be built; otherwise
			// contextAnlInfo keeps whatever it held before.
			if (cad.mAtf != null) {
				XML.mapAnlDta2Atf(resp.data, cad.mAtf);						
				
				contextAnlDlg.contextAnlInfo = cad;
				contextAnlDlg.contextAnlInfo.formatDlg = true;						
			}
		}
		else
			contextAnlDlg.getWindow().setStatusText(AnlBuProxy.getInstance().getMessage());
	}
	
	/**
	 * Inventory-dialog entry point that forwards to the embedded asset dialog.
	 */
	public void STAT(ContextInv contextInv) {
		STAT(contextInv.contextAnlDlg);
	}
	
	/**
	 * Closes the info panel by dropping the info context.
	 */
	public void JIFC(ContextAnlDlg contextAnlDlg) {		
		contextAnlDlg.contextAnlInfo = null;
	}
	
	public void JIFC(ContextInv contextInv) {
		JIFC(contextInv.contextAnlDlg);
	}	
	
	/**
	 * Clearing the scroll panel selection also sets selectedItem to the value
	 * setSelectedItem(null) returns.
	 */
	private void resetDialog(ContextAnlTab context) {
		context.selectedItem = context.scrollPanel.setSelectedItem(null);				
	}
	
	private void resetDialog(ContextAnlTabQry context) {
		context.selectedItem = (DtaAnlTab) context.scrollPanel.setSelectedItem(null);				
	}

	/**
	 * Asks the server (ANLGET/INUM) for the next incremental key part and writes the returned
	 * anlkey into the map through key2Map. The request carries manHH, applid, config parameters,
	 * the fixed key prefix, the incremental field and the last used ID.
	 */
	public static void generateKey(Map<String, AnlTabField> mAtf) {		
		if (AnlBuProxy.getInstance().supportsNummernKreis()) {
			DialogController dc = DialogController.getInstance();
			AnlTabField atf = mAtf.get(AnlBuProxy.getInstance().getIncKeyPartFieldName());

			if (atf != null) {

				B3MessageGetRequest numreq = MessageFactory.newGetReq(MessageFactory.getAnlReq);

				DtaMandantPKey manHH = dc.user.getManHH();
				numreq.pKey.registerItem("manHH", manHH);
				B2DataElementStringItem applid = new B2DataElementStringItem(4);
				applid.fromExternalString(AnlBuProxy.getInstance().getApplID());
				numreq.pKey.registerItem("applid", applid);
				((DtaReqContainer) numreq.pKey).configParams.setContent(AnlBuProxy.getInstance().getConfigParams());

				// The fixed part is the concatenation of the key fields in map order up to, but
				// excluding, the incremental one; non-key fields are skipped. Example: key fields
				// 0100 and 77 before the incremental field give 010077.
				StringBuffer sb = new StringBuffer();
				for (AnlTabField tmpAtf : mAtf.values()) {
					if (!tmpAtf.isPKey()) {
						continue;
					}

					if (tmpAtf.isIncKeyPart()) {
						break;
					}
					sb.append(tmpAtf.getDataItem().toString());
				}
				// fixedKeyPart is registered only when non-empty, which is the case when the
				// incremental field is the first key field.
				if (sb.length() > 0) {
					B2DataElementStringItem fixedKeyPart = new B2DataElementStringItem(sb.length());
					fixedKeyPart.fromExternalString(sb.toString());
					numreq.pKey.registerItem("fixedKeyPart", fixedKeyPart);
				}

				// The request names the incremental field and also carries its current item under
				// that name.
				B2DataElementStringItem fieldNameItem = new B2DataElementStringItem(atf.getDataItem().getFieldName().length());
				fieldNameItem.fromExternalString(atf.getDataItem().getFieldName());
				numreq.pKey.registerItem("incKeyPartFieldName", fieldNameItem);
				numreq.pKey.registerItem(atf.getDataItem().getFieldName(), atf.getDataItem());

				// The last used ID is added when the server reports one; getAnlLastID throws on
				// return codes other than 0 and 98.
				B2DataElementItem lastAnlID = KaiClient.getInstance().getCtrlAnl().getAnlLastID(manHH, mAtf);
				if (lastAnlID != null) {
					numreq.pKey.registerItem(lastAnlID);
				}

				B3MessageGetResponse numresp = MessageFactory.newGetResp(MessageFactory.getAnlResp);

				// A failed request throws with the connection message; a response without anlkey
				// leaves the map as it was.
				if (dc.con.anfragen3("ANLGET", "INUM", numreq, numresp) != 0)
					throw new RuntimeException(dc.con.getMessage());

				B2DataItem anlKey = numresp.data.getItemByFieldName("anlkey");
				if (anlKey != null)
					key2Map(anlKey.toString(), mAtf);				
			}
		}	
	}

	/**
	 * Counts the inventories linked to an asset by current applid and packed asset key; returns 0
	 * without a query when either is empty, and 0 when the query fails.
	 */
	public int getInventarCount(B3DataGroupItem grp)
	{
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
		((DtaInvSKey01) req.sKey).manHH.copyFrom(dc.user.getManHH());
		StringBuffer whereKlausel = new StringBuffer();
		DtaInvData invData = new DtaInvData();
		
		invData.applid.setContent(AnlBuProxy.getInstance().getApplID());
		invData.anlkey.setContent(grp2Key(grp));
		
		if (!invData.applid.isContentEmpty() && !invData.anlkey.isContentEmpty()) {

			// Both values are trimmed and quote-escaped by sqlString; anlkey is compared with trim
			// on the database side as well, so padding differences do not matter.
			whereKlausel.append(" and i.aapplid='")
						.append(sqlString(invData.applid.toCompareString().trim()))
			            .append("'");
			
			whereKlausel.append(" and trim(i.anlkey)='")
						.append(sqlString(invData.anlkey.toCompareString().trim()))
			            .append("'");		
			
			((DtaInvSKey01) req.sKey).whereKlausel.fromExternalString(whereKlausel
					.toString());

			if (dc.con.anfragen3("INVQRY", "CNT", req, resp) == 0) {
				return ((DtaCountData) resp.getZeile(0)).count.getContent();
			}
		}
		return 0;
	}
	
	/**
	 * Loads up to ten inventories of an asset, continuing after token. Returns null rather than an
	 * empty list when a key part is empty, the query fails or nothing is found; every caller
	 * checks for null.
	 */
	public List<DtaInv> getInventare(B3DataGroupItem grp, String token)
	{
		ArrayList<DtaInv> al = null;
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
		((DtaInvSKey01) req.sKey).manHH.copyFrom(dc.user.getManHH());
		req.token.fromExternalString(token);
		
		StringBuffer whereKlausel = new StringBuffer();
		DtaInvData invData = new DtaInvData();		
		
		invData.applid.setContent(AnlBuProxy.getInstance().getApplID());
		invData.anlkey.setContent(grp2Key(grp));
		
		if (!invData.applid.isContentEmpty() && !invData.anlkey.isContentEmpty()) {

			whereKlausel.append(" and i.aapplid='")
						.append(sqlString(invData.applid.toCompareString().trim()))
			            .append("'");
			
			whereKlausel.append(" and trim(i.anlkey)='")
						.append(sqlString(invData.anlkey.toCompareString().trim()))
			            .append("'");
			
			((DtaInvSKey01) req.sKey).whereKlausel.fromExternalString(whereKlausel.toString());
			int returnCode = dc.con.anfragen3("INVQRY", "IQRY", req, resp);
			if (returnCode == 0 && resp.count.getContent() != 0)
			{
				al = new ArrayList<>();
				// The cap of ten is what SHOW, SHAL and IMOR compare against when deciding on the
				// more button.
				for (int ix1 = 0; ix1 < resp.count.getContent() && al.size() < 10; ix1++) {
					al.add((DtaInv) resp.getZeile(ix1));
				}
			}
		}
		return al;
	}

	/**
	 * Writes a tableau through the tableau cache and shows the cache's message; true on success.
	 * For IDEL the user is asked first, and any answer other than yes returns false.
	 */
	public boolean updateAnlTab(String opeCod, ContextAnlTab context) {
		
		if (opeCod.equals("IDEL"))
		{
			if (JOptionPane.showConfirmDialog(DialogController.getInstance().getDesktopPane(), "Soll das Tableau wirklich gelöscht werden?", "Tableau löschen", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
				return false;
		}		

		AnlTableauCache anlTableauCache = dc.cacheManager.get(AnlTableauCache.class);
		if (opeCod.equals("IWRT"))
		{
			try {
				anlTableauCache.insert(context.editItem);
				context.getWindow().setStatusText(anlTableauCache.getLastMessage());					
				
				// A new tableau gets one field row per feld element of its XML definition; the
				// first failing field insert returns false, after the tableau row itself was
				// already inserted.
				List<Element> elementList = XML.getResultList(context.editItem.data.applid.toString().trim(), context.editItem.data.applmode.toString().trim(), "//feld");

				for (Element element : elementList) {
					DtaAnlTabField dtaAtf = XML.createDtaAnlTabFieldFromXml(context.editItem.pKey, element);
					try {
						dc.cacheManager.get(AnlTableauFieldCache.class).insert(dtaAtf);
					}
					catch (Exception e) {
                        context.getWindow().setStatusText(e.getMessage());
                        return false;
					}
				}
				return true;
			}
			catch (Exception e) {
				context.editItem.pKey.tabname.setFAttribut('X');
				context.getWindow().setStatusText(e.getMessage());
				return false;
			}
		}
		else if (opeCod.equals("IUPD"))
		{
			try {
				anlTableauCache.update(context.editItem);
				context.getWindow().setStatusText(anlTableauCache.getLastMessage());
				return true;
			}
			catch (Exception e) {
				context.editItem.data.bezeichnung.setFAttribut('X');
				context.getWindow().setStatusText(e.getMessage());
				return false;
			}
		}
		else if (opeCod.equals("IDEL"))
		{
			try {
				anlTableauCache.delete(context.editItem.pKey);
                context.getWindow().setStatusText(anlTableauCache.getLastMessage());
                // After a delete the XML caches are cleared and the selection is dropped.
                XML.clearCaches();
				context.selectedItem = null;
				return true;
			}
			catch (Exception e) {
				context.getWindow().setStatusText(e.getMessage());
				return false;
			}
		}
		return false;
	}

	/**
	 * Validates with checkAtf and validateFields, then inserts, updates or deletes the field row.
	 * A cache error flags the field name (insert, delete) or the description (update) and returns
	 * false; unknown opcodes return false.
	 */
	public boolean updateAnlTabField(String opeCod, ContextAnlTabField context) {

		try {
			checkAtf(context.editItem, opeCod);
		}
		catch (Exception e) {
			context.getWindow().setStatusText(e.getMessage());
			return false;
		}
		
		if (!validateFields(context, context.dtaAnlTab, context.editItem))
		{
			return false;
		}
		
		boolean result = false;
		AnlTableauFieldCache anlTableauFieldCache = dc.cacheManager.get(AnlTableauFieldCache.class);
		if (opeCod.equals("IWRT"))
		{
			try {
				anlTableauFieldCache.insert(context.editItem);
                context.getWindow().setStatusText(anlTableauFieldCache.getLastMessage());
                result = true;
			}
			catch (Exception e) {				
				context.editItem.pKey.fieldName.setFAttribut('X');
				result = false;
			}
		}
		else if (opeCod.equals("IUPD"))
		{
			try {
				anlTableauFieldCache.update(context.editItem);
                context.getWindow().setStatusText(anlTableauFieldCache.getLastMessage());
				result = true;
			}
			catch (Exception e) {
				context.editItem.data.bezeichnung.setFAttribut('X');
				result = false;
			}
		}
		else if (opeCod.equals("IDEL"))
		{
			try {
				anlTableauFieldCache.delete(context.editItem.pKey);
                context.getWindow().setStatusText(anlTableauFieldCache.getLastMessage());
                result = true;
			}
			catch (Exception e) {
				context.editItem.pKey.fieldName.setFAttribut('X');
				result = false;
			}
		}
		
		return result;
	}	
	
	/**
	 * Checks and normalises a field definition before it is written, throwing a RuntimeException
	 * with a message and flagging the offending item. For IDEL it only checks that no field of the
	 * tableau uses this one as its mode reference.
	 */
	public void checkAtf(DtaAnlTabField dtaAtf, String opeCod) {

		if (opeCod.equals("IWRT") || opeCod.equals("IUPD"))
		{

			if (opeCod.equals("IUPD")) {
				// A Z field that stops being Text of length 1 can no longer serve as a mode
				// reference, so the update is refused while any field's modus still names it.
				if (dtaAtf.pKey.fieldName.toString().startsWith("Z")) {
					if (!dtaAtf.data.datatyp.toString().trim().equals("Text") || dtaAtf.data.len.getContent() != 1) {
						Map<String, DtaAnlTabField> m = dc.cacheManager.get(AnlTableauFieldCache.class).getAll(KeyConverter.getAnlTableauKey(
								dc.user.getManHH(), 
								dtaAtf.pKey.tabKey.tabname.toString()));

						for (DtaAnlTabField dta : m.values()) {
							if (dta.data.modus.toString().trim().equals(dtaAtf.pKey.fieldName.toString())) {
								throw new RuntimeException("Feld " + dtaAtf.pKey.fieldName.toString().trim() + " wird noch"
										+ " in Feld " + dta.pKey.fieldName.toString().trim() + " "
										+ "referenziert.");
							}
						}
					}
				}

				// X fields must name the free item they take their definition from.
				if (dtaAtf.pKey.fieldName.toString().startsWith("X")) {
					if (dtaAtf.data.source.isContentEmpty()) {
						dtaAtf.data.source.setFAttribut('X');
						throw new RuntimeException("Freifeld-Referenz "
								+ "erforderlich.");
					}
				}
			}

			if (dtaAtf.data.bezeichnung.isContentEmpty()) {
				dtaAtf.data.bezeichnung.setFAttribut('X');
				throw new RuntimeException("Bezeichnung erforderlich.");
			}

			if (dtaAtf.data.kategorie.isContentEmpty()) {
				dtaAtf.data.kategorie.setFAttribut('X');
				throw new RuntimeException("Kategorie erforderlich.");
			}

			if (dtaAtf.data.datatyp.isContentEmpty()) {
				dtaAtf.data.datatyp.setFAttribut('X');
				throw new RuntimeException("Datentyp erforderlich.");
			}

			// On update, A fields need a mode, either a base code or a Z reference.
			if (opeCod.equals("IUPD") && dtaAtf.pKey.fieldName.toString().startsWith("A") && dtaAtf.data.modus.isContentEmpty()) {
				dtaAtf.data.modus.setFAttribut('X');
				throw new RuntimeException("Modus erforderlich.");
			}

			// Datum needs a format and has len and scale zeroed; Zahlen needs len 1 to 18 and at
			// most len-1 decimals, e.g. len 5 allows scale up to 4; Text needs len 1 to 255.
			// Attributes unused by the type are cleared.
			if (dtaAtf.data.datatyp.getContent().trim().equals("Datum")) {
				if (dtaAtf.data.dateformat.getContent().trim().equals("")) {
					dtaAtf.data.dateformat.setFAttribut('X');
					throw new RuntimeException("Format erforderlich.");
				}
				dtaAtf.data.len.setContent(0);
				dtaAtf.data.scale.setContent(0);
			}

			else if (dtaAtf.data.datatyp.getContent().trim().equals("Zahlen")) {
				if (dtaAtf.data.len.getContent() < 1 || dtaAtf.data.len.getContent() > 18) {
					dtaAtf.data.len.setFAttribut('X');
					throw new RuntimeException("Länge zwischen 1 und " + "18 erforderlich.");
				}

				if (dtaAtf.data.scale.getContent() > dtaAtf.data.len.getContent() - 1) {
					dtaAtf.data.scale.setFAttribut('X');
					throw new RuntimeException(
							"Maximal " + (dtaAtf.data.len.getContent() - 1) + " Nachkommastellen zulässig.");
				}
				dtaAtf.data.dateformat.setContent("");
			}

			else if (dtaAtf.data.datatyp.getContent().trim().equals("Text")) {
				if (dtaAtf.data.len.getContent() < 1 || dtaAtf.data.len.getContent() > 255) {
					dtaAtf.data.len.setFAttribut('X');
					throw new RuntimeException("Länge zwischen 1 und " + "255 erforderlich.");
				}
				dtaAtf.data.dateformat.setContent("");
				dtaAtf.data.scale.setContent(0);
			}

			// Werte needs a semicolon-separated list that Methods.split can parse into the field's
			// data item type; the formula is dropped, and without a source the update mode is
			// cleared.
			if (dtaAtf.data.kategorie.toString().trim().equals("Werte")) {
				if (dtaAtf.data.werte.isContentEmpty()) {
					dtaAtf.data.werte.setFAttribut('X');
					throw new RuntimeException("Werteliste erforderlich.");
				}
				try {
					AnlTabField atf = new AnlTabField(dtaAtf);
					Methods.split(dtaAtf.data.werte.toString().trim(), ';', atf.createDataItem(dtaAtf)[0]);
				} catch (Exception e) {
					dtaAtf.data.werte.setFAttribut('X');
					throw new RuntimeException(e.getMessage());
				}
				dtaAtf.data.formel.setContent("");
				
				if (dtaAtf.data.source.isContentEmpty()) {
					dtaAtf.data.updatemode.setContent("");
				}
			} else if (dtaAtf.data.kategorie.toString().trim().equals("Werte2")) {
				// Werte2 needs a formula and drops the value list; Manuell drops formula, value
				// list, source and update mode.
				if (dtaAtf.data.formel.isContentEmpty()) {
					dtaAtf.data.formel.setFAttribut('X');
					throw new RuntimeException("Formel erforderlich.");
				}
				dtaAtf.data.werte.setContent("");
				
				if (dtaAtf.data.source.isContentEmpty()) {
					dtaAtf.data.updatemode.setContent("");
				}
			} 
			else if (dtaAtf.data.kategorie.toString().trim().equals("Manuell")) {
				dtaAtf.data.formel.setContent("");
				dtaAtf.data.werte.setContent("");
				dtaAtf.data.source.setContent("");
				dtaAtf.data.updatemode.setContent("");
			}
		}
		else if (opeCod.equals("IDEL"))
		{
			Map<String, DtaAnlTabField> m = dc.cacheManager.get(AnlTableauFieldCache.class).getAll(KeyConverter.getAnlTableauKey(
					dc.user.getManHH(), 
					dtaAtf.pKey.tabKey.tabname.toString()));
			for (DtaAnlTabField dta : m.values())
			{
				if (dta.data.modus.toString().trim().equals(dtaAtf.pKey.fieldName.toString()))
				{
					throw new RuntimeException("Feld " + dtaAtf.pKey.fieldName.toString().trim() +
							" wird noch in Feld " + dta.pKey.fieldName.toString().trim() + " " +
							"referenziert.");
				}
			}							  
		}
	}
	
	/**
	 * Checks a field against its tableau: every A field, unless its XML element is marked
	 * onlyadmin, must reference a known mode, and the edited field's formula must parse against
	 * the items available to it. Returns false after setting a status message.
	 */
	public static boolean validateFields(ContextAnlTabField context, DtaAnlTab anlTab, DtaAnlTabField editField) {
		DialogController dc = DialogController.getInstance();
		try {

			
			Map<String, DtaAnlTabField> mField = dc.cacheManager.get(AnlTableauFieldCache.class).getAll(KeyConverter.getAnlTableauKey(
					dc.user.getManHH(), 
					anlTab.pKey.tabname.toString()));

			Map<String, String> mRef = getFieldModesAndRefs(anlTab);
			
            for (DtaAnlTabField dta : mField.values())
            {
                if (dta.pKey.fieldName.toString().startsWith("A"))
                {
                    Element element = XML.getElement(anlTab.data.applid.toString().trim(),
                                                     anlTab.data.applmode.toString().trim(),
                                                     dta.pKey.fieldName.toString().trim());
                    if (element != null)
                    {
                        String s = element.getAttributeValue("onlyadmin");
                        if (s != null && s.equals("X"))
                            continue;
                    
                        String refField = dta.data.modus.toString().trim();
                        if (!mRef.containsKey(refField))
                        {
                            throw new Exception(dta.pKey.fieldName.toString().trim()+": Referenz auf Feld "+refField+" ungültig.");
                        }
                    }
                }
            }
                        
            // For import tableaus the map starts empty, otherwise with the global free items; the
            // tableau's fields are laid on top, and import tableaus also see the fields of the
            // Dialog definition.
            boolean isImport = anlTab.data.applmode.toString().trim().equals("Import");
            
            Map<String, FreeItem> fiMap;
            if (isImport){
            	fiMap = new TreeMap<>();
            }
            else{
            	fiMap = FidMethods.createFreeItems(dc.cacheManager, 
                                                      dc.user.getMandantString(),
                                                      dc.user.getBucKreisString(),
                                                      "   ",
                                                      "   ", null);
            }
            
            Map<String, DtaAnlTabField> atfMap = dc.cacheManager.get(AnlTableauFieldCache.class).getAll(KeyConverter.getAnlTableauKey(
                    dc.user.getManHH(), anlTab.pKey.tabname.toString()));
            fiMap.putAll(createAtfList(anlTab.data.applid.toString().trim(),
                                       anlTab.data.applmode.toString().trim(),
                                       true, false, true, true, atfMap));
            
            if (anlTab.data.applmode.toString().trim().equals("Import"))
            {
                fiMap.putAll(createAtfList(anlTab.data.applid.toString().trim(),
                                           "Dialog",
                                           true, false, true, true, atfMap));
            }
            
            AnlTabField newAtf = new AnlTabField(editField);
            try {
                // A FreeItemException caused by the edited field itself rejects it; one caused by
                // another item is shown in a dialog and logged, but the field is still accepted.
                FormelParser.checkFormel(newAtf, fiMap, null, new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), editField.pKey.tabKey.manHH));
            }
            catch (FreeItemException fie) {
                if (newAtf == fie.getFreeItem()) {
                    context.getWindow().setStatusText(fie.getMessage());
                    return false;
                }
                JOptionPane.showConfirmDialog(DialogController.getInstance().getDesktopPane(),
                        "Fehler bei der Formelberechnug für Freifeld " + fie.getFreeItem().getName() + ":\n\n" + fie.getMessage(),
                        "Verwaltung Freifelder", JOptionPane.DEFAULT_OPTION);
                context.getWindow().setStatusText(fie.getMessage());
                B2Protocol.getInstance().error(fie);
            }
        }
        catch (Exception e) {
        	context.getWindow().setStatusText(editField.pKey.fieldName.toString().trim()+": " + e.getMessage());
	        B2Protocol.getInstance().error(e);
	        return false;
		}	
		return true;
	}
	
	/**
	 * Returns the mode choices for A fields: the base codes A to D with their labels, plus every Z
	 * field that is Text of length 1, first from the XML definition and then from the stored
	 * tableau fields. A null tableau yields only the base codes; the TreeMap keeps them sorted.
	 */
	private static Map<String, String> getFieldModesAndRefs(DtaAnlTab dtaAnlTab) {
		DialogController dc = DialogController.getInstance();
		final Map<String, String> result = new TreeMap<String, String>();
		
		result.put("A", "unsichtbar");
		result.put("B", "nur anzeigen");
		result.put("C", "änderbar");
		result.put("D", "Pflichteingabe");
		
		if (dtaAnlTab != null){
			
			List<Element> elementList = XML.getResultList(dtaAnlTab.data.applid.toString().trim(), dtaAnlTab.data.applmode.toString().trim(), "//feld");
			
			if (elementList != null) {
				for (Element element : elementList) {
					String name = element.getAttributeValue("name");
					if (name.startsWith("Z")){						
						Element defElement = element.getChild("definition");
						if (defElement.getChildText("datatyp").equals("Text") && defElement.getChildText("len").equals("1")){
							result.put(name, element.getChildText("bezeichnung"));
						}
					}
				}
			}
			
            Map<String, DtaAnlTabField> mAtf = dc.cacheManager.get(AnlTableauFieldCache.class).getAll(KeyConverter.getAnlTableauKey(
            		dc.user.getManHH(), 
            		dtaAnlTab.pKey.tabname.toString()));
			
            for (DtaAnlTabField dta : mAtf.values()) {					
					if (dta.pKey.fieldName.toString().startsWith("Z") && dta.data.datatyp.toString().trim().equals("Text") && dta.data.len.getContent() == 1) {						
						result.put(dta.pKey.fieldName.toString().trim(), dta.data.bezeichnung.toString().trim());
					}					
			}
		}
		
		return result;
	}
	
	/**
	 * Lists the applids from Const.anlBuNames that have a Dialog XML definition or, failing that,
	 * an Export one; any error is logged and null returned.
	 */
	public Map<String, String> getApplIDs() {

		final Map<String, String> result = new TreeMap<String, String>();
		
		try {
			for (Map.Entry<String, String> e : Const.anlBuNames.entrySet()) {
				Document doc = XML.getAnlTabDocument(e.getKey(), "Dialog");
				if (doc != null)
				{
					result.put(e.getKey(), e.getValue());
					continue;
				}
				doc = XML.getAnlTabDocument(e.getKey(), "Export");
				if (doc != null)
				{
					result.put(e.getKey(), e.getValue());
					continue;
				}
			}
		}
		catch (Exception e) {
			B2Protocol.getInstance().error(e);
			return null;
		}
		
		return result;
	}
	
	/**
	 * Merges the asset field values of several inventories into one map. Per inventory the free
	 * items are loaded, the fields overlaid and all formulas computed; then each field is combined
	 * with the running result: the first value is kept, additive numbers are summed and
	 * conflicting values are blanked and locked.
	 */
	public Map<String, AnlTabField> mapInvList2Atf(Vector<DtaInv> invList, Map<String, AnlTabField> mFields) throws Exception {
		
		Map<String, AnlTabField> result = new TreeMap<>();
		HashSet<AnlTabField> defaultedItems = new HashSet<>();
    	
    	FormelFunctions formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr());
    	
    	for (int i = 0; i < invList.size(); i++) {
    		DtaInv inv = invList.get(i);    		
    		
    		Map<String, FreeItem> mapFree = FidMethods.getFreeItems(dc.cacheManager, inv, null);
    		mapFree.putAll(mFields);
    		
	    	FormelParser fp = new FormelParser();
	    	formelFunctions.setInv(inv);
	    	fp.init(mapFree, formelFunctions);
	    	fp.computeAllFormeln(true);
    		
			Iterator<String> it = mFields.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				
				AnlTabField atfResult = result.get(key);
				
				AnlTabField atfTemp = (AnlTabField) mapFree.get(key);
				
				// Once a field has been blanked for a conflict it is skipped for every later
				// inventory.
				if (defaultedItems.contains(atfResult))
					continue;

				// Werte and Werte2 fields with a source take that free item's value before
				// combining; a conversion failure names the inventory number and the field.
				if ((atfTemp.getKategorie().equals("Werte") || atfTemp.getKategorie().equals("Werte2")) 
						&& atfTemp.getSource().length() > 0) {					
					FreeItem sourceFi = mapFree.get(atfTemp.getSource());
					if (sourceFi != null) {
						try {
							atfTemp.setStringValue(sourceFi.getStringValue());
						} catch (Exception e) {
							throw new Exception(inv.pKey.nummer.toString().trim()+": Feld \""+atfTemp.getBezeichnung()+"\": "+e.getMessage());
						}
					}
				}
				
				// A missing or empty result slot takes a clone of this inventory's field, keeping
				// its database field name.
				if (atfResult == null || atfResult.isEmpty()) {
					AnlTabField clone = (AnlTabField)atfTemp.clone();					
					clone.getDataItem().setDbFieldName(atfTemp.getDataItem().getDbFieldName());
					result.put(key, clone);
				}    			
				else if (atfResult != null) {

					Object newValue = "?";
					try {
						// Additive Zahlen fields are summed per item type, e.g. 2 and 3 give 5;
						// decimal items use BigDecimal.add, integer items plain addition.
						if (atfResult.getDataType().equals("Zahlen") && atfResult.isAdditiv())
						{
							if (atfResult.getDataItem() instanceof B2DataElementDecimalItem) {
								newValue = ((B2DataElementDecimalItem) atfResult.getDataItem()).getContent().add(((B2DataElementDecimalItem) atfTemp.getDataItem()).getContent());
								((B2DataElementDecimalItem) atfResult.getDataItem()).setContent((BigDecimal)newValue);
							}
							else {
								newValue = ((B2DataElementIntegerItem) atfResult.getDataItem()).getContent()+((B2DataElementIntegerItem) atfTemp.getDataItem()).getContent();
								((B2DataElementIntegerItem) atfResult.getDataItem()).setContent((Integer)newValue);
							}
							continue;
						}
						else {
							// Differing values blank the result, e.g. A then B gives an empty
							// field that later inventories can no longer change; an empty value
							// from a later inventory changes nothing.
							if (!atfTemp.isEmpty() && !atfResult.getStringValue().equals(atfTemp.getStringValue()))
							{
								atfResult.setStringValue("");
								defaultedItems.add(atfResult);
							}
						}
					} catch (Exception e) {
						throw new Exception(key + "=" + newValue + ": " + e.getMessage());
					}
				}
			}
			
			mapFree.putAll(result);
		}
    	
    	return result;
	}	

	/**
	 * Derives the one-letter assignment status: N excluded, blank unassigned, A another applid, K
	 * linked by koppel number, X complete key, ? incomplete key. The checks run in that order, so
	 * an N inventory reports N whatever its applid.
	 */
	public String getZuordnungStatus(DtaInv inv) {
		if (inv.data.noaAnlBu.isTrue())
			return "N";
		if (inv.data.applid.isContentEmpty())
			return " ";
		if (!inv.data.applid.toString().trim().equals(AnlBuProxy.getInstance().getApplID())) {
			return "A";
		}
		if (inv.data.iskoppelnummer.isTrue())
			return "K";
		
		if (isKeyComplete(inv.pKey.manHH, inv.data.anlkey.toString()))
			return "X";
		return "?";
	}

	/**
	 * Sets an inventory's assignment to a status letter, optionally recomputes its free items,
	 * writes it with INVPUT, records the status in Stapel and, with calcAnl, runs the disposal
	 * check. A failed write restores the in-memory inventory from the copy taken on entry and
	 * throws.
	 */
	public void setZuordnungStatus(DtaInv inv, Map<String, AnlTabField> mFields, String batchNum, String neuerStatus, boolean calcAnl, boolean calcInv) throws Exception {
		
		DtaInv invAlt = new DtaInv();
		invAlt.copyFrom(inv);
		
		if (neuerStatus.equals("N"))
		{
			inv.data.applid.setContent("");
			inv.data.anlkey.setContent(""); 
			inv.data.iskoppelnummer.setContent(false);
			inv.data.noaAnlBu.setContent(true);
			inv.data.batchnum.setContent("");
		}
		else if (neuerStatus.equals(" "))
		{
			inv.data.applid.setContent("");
			inv.data.anlkey.setContent(""); 
			inv.data.iskoppelnummer.setContent(false);
			inv.data.noaAnlBu.setContent(false);
			inv.data.batchnum.setContent("");
		}
		else if (neuerStatus.equals("?"))
		{
			inv.data.applid.setContent(AnlBuProxy.getInstance().getApplID());
			inv.data.anlkey.setContent(""); 
			inv.data.iskoppelnummer.setContent(false);
			inv.data.noaAnlBu.setContent(false);
			inv.data.batchnum.setContent("");
		}
		else if (neuerStatus.equals("X"))
		{
			// X needs a complete key under the origin-0 rules of isKeyComplete; the packed key
			// becomes anlkey.
			if (!isKeyComplete(mFields, 0)) {
				throw new RuntimeException("Anlagenschlüssel ist nicht vollständig angegeben.");
			}

			inv.data.applid.setContent(AnlBuProxy.getInstance().getApplID());
			inv.data.anlkey.setContent(map2Key(mFields));
			inv.data.iskoppelnummer.setFalse();
			inv.data.noaAnlBu.setContent(false);
			inv.data.batchnum.setContent(batchNum == null ? "" : batchNum);				
		}
		else if (neuerStatus.equals("K"))
		{
			AnlTabField koppelAtf = null;
			String koppelFieldName;
			
			// K takes the export koppel field when the batch number starts with E or new entries
			// use the export tableau, otherwise the dialog koppel field.
			if ((batchNum != null && batchNum.startsWith("E")) || AnlBuProxy.getInstance().doesNeuanlageWithExportTableau()) {
				koppelFieldName = AnlBuProxy.getInstance().getExportKoppelNummerFieldName();
			}
			else {
				koppelFieldName = AnlBuProxy.getInstance().getDialogKoppelNummerFieldName();
			}
			if (koppelFieldName == null)
				throw new RuntimeException("Koppelnummer erforderlich.");
			koppelAtf = mFields.get(koppelFieldName);

			// Without the koppel field, anlkey is built from the first run of consecutive key
			// fields: non-key fields before it are skipped, and the first non-key field after it
			// ends the run.
			if (koppelAtf == null) {
				B2Protocol.getInstance().warning("Koppelnummern-Feld nicht gefunden.");
				
				StringBuffer sb = new StringBuffer();
				for (Iterator<AnlTabField> it = mFields.values().iterator(); it.hasNext();) {
					AnlTabField tmpAtf = it.next();
					
					if (!tmpAtf.isPKey()) {
						if (sb.length() > 0)
							break;
						continue;
					}
					sb.append(tmpAtf.getDataItem().toString());
				}
				inv.data.anlkey.setContent(sb.toString());
			}
			else
				inv.data.anlkey.fromExternalString(koppelAtf.getDataItem().toExternalString());
			
			if (inv.data.anlkey.isContentEmpty())
				throw new RuntimeException("Koppelnummer erforderlich.");
			else {
				inv.data.applid.setContent(AnlBuProxy.getInstance().getApplID());
				inv.data.iskoppelnummer.setTrue();
				inv.data.noaAnlBu.setContent(false);
				inv.data.batchnum.setContent(batchNum == null ? "" : batchNum);
			}
		}
		else
			throw new RuntimeException("CtrlAnl.setZuordungStatus(): ungültiger Status " + neuerStatus);
		
		// With calcInv the inventory's free-item formulas are recomputed after the status change
		// and stored as XML before the write.
		if (calcInv) {
			Map<String, FreeItem> freeItems = FidMethods.getFreeItems(dc.cacheManager, inv, null);
			FormelParser formelParser = new FormelParser();
			formelParser.init(freeItems, new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr()).setInv(inv));
			formelParser.computeAllFormeln(false);		
			Map<String, DtaRubrik> rubriken = dc.cacheManager.get(RubrikCache.class).getAll(inv.pKey.manHH, CacheFilterModes.FLAT);
			inv.data.freeItemsData.setContent(FreeItem.freeItemsToXMLString(freeItems, rubriken));
		}

		B3MessagePutRequest putreq = MessageFactory
				.newPutReq(MessageFactory.putInvReq);
		putreq.getPKeyZeile(0).copyFrom(inv.pKey);
		putreq.getDataZeile(0).copyFrom(inv.data);
		if (dc.con.anfragen3("INVPUT", "IUPD", putreq, null) != 0) {
			inv.copyFrom(invAlt);
			throw new Exception(inv.pKey.nummer.toString().trim() + ": " + dc.con.getMessage());
		}

		Stapel.getInstance().update(inv, Zuordnung.fromString(neuerStatus));
		
		// If the disposal step fails, the old inventory values are written back and the exception
		// is rethrown.
		if (calcAnl){
			try {
				verschrottung(inv, invAlt);
			}
			catch (Exception e) {
				putreq.getPKeyZeile(0).copyFrom(invAlt.pKey);
				putreq.getDataZeile(0).copyFrom(invAlt.data);
				dc.con.anfragen3("INVPUT", "IUPD", putreq, null);
				throw e;
			}
		}
	}

	/**
	 * Applies the same status to each inventory in order; the first failure propagates and ends
	 * the loop.
	 */
	public void setZuordnungStatus(Vector<DtaInv> v, Map<String, AnlTabField> mFields, String batchNum, String neuerStatus, boolean calcAnl, boolean calcInv) throws Exception {
		for (int ix1 = 0; ix1 < v.size(); ix1++) {
			DtaInv tmpInv = v.get(ix1);
			setZuordnungStatus(tmpInv, mFields, batchNum, neuerStatus, calcAnl, calcInv);
		}
	}
	
	/**
	 * Deletes the asset in the ledger when an inventory has just been disposed for scrap: kzAbgang
	 * A, scrapping allowed, reason containing SCHROTT in any case, previously neither A nor L (or
	 * no previous state), linked by key to the current applid. Otherwise returns without action.
	 */
	@SuppressWarnings({"unchecked"})
	public void verschrottung(DtaInv inv, DtaInv oldInv) throws Exception{
		
		if (!(
		  inv.data.kzAbgang.toString().equals("A")
		  && AnlBuProxy.getInstance().canVerschrottung()
		  && inv.data.grundabgang.toString().toUpperCase().contains("SCHROTT")
		  && (oldInv == null || (!oldInv.data.kzAbgang.toString().equals("A") && !oldInv.data.kzAbgang.toString().equals("L")))
		  && inv.data.applid.toString().trim().equals(AnlBuProxy.getInstance().getApplID())
		  && !inv.data.anlkey.isContentEmpty()
		  && inv.data.iskoppelnummer.isFalse()
		))  
			return;
		
		DtaAnlTab dtaAnlTab = getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH(), "Dialog");
		if (dtaAnlTab != null) {

	        // The key fields are unpacked from anlkey; the delete request carries only the key
	        // fields and the dialog koppel field, which is set to the disposal date.
	        Map mAtf = createAtfList(dtaAnlTab.data.applid.toString().trim(), dtaAnlTab.data.applmode.toString().trim(), true, false, true, false, null);            
			key2Map(inv.data.anlkey.toString(), mAtf);

			String koppelnummerFeldname = AnlBuProxy.getInstance().getDialogKoppelNummerFieldName();
			
			// Raw Map types are used here, hence the unchecked suppression on the method.
			Map mAtfKeyAndKoppelnr = new TreeMap<>();
			for (Iterator it = mAtf.keySet().iterator(); it.hasNext();) {
				String key = it.next().toString();
				Object value = mAtf.get(key);
				
				if (value instanceof AnlTabField) {
					AnlTabField atf = (AnlTabField) value;
					
					if (atf.isPKey()) {
						mAtfKeyAndKoppelnr.put(atf.getName(), atf);
						continue;
					}
					
					if (atf.getName().equals(koppelnummerFeldname))
					{
						atf.setStringValue(inv.data.datumAbgang.toExternalString());
						mAtfKeyAndKoppelnr.put(atf.getName(), atf);
						continue;			
					}												
				}
			}
			
			B3MessagePutRequest req = AnlBuProxy.getInstance().createPutReq(mAtfKeyAndKoppelnr);
			if (AnlBuProxy.getInstance().anfragen3("ANLPUT", "IDEL", req, null) != 0) {
				throw new Exception(AnlBuProxy.getInstance().getMessage());
			}
		}		
	}
	
	/**
	 * Builds the key prefix that formulas supply: formula key fields contribute their value, other
	 * key fields blanks of their external length, and trailing blanks are cut. Example: formula 10
	 * of length 2 then a manual field of length 4 give "10" plus four blanks, returned as 10.
	 */
	public String getFixedPartOfAnlKey(Map<String, AnlTabField> mFields) {
		StringBuffer sb = new StringBuffer();
		for (AnlTabField atf : mFields.values()) {
		
			if (!atf.isPKey())
				continue;
	
			if (atf.getKategorie().equals("Formel"))
				sb.append(atf.getDataItem().toExternalString());
			else
				sb.append(B2Convert.fill("", atf.getDataItem().extLen()));
		}
		return B2Convert.withoutTrailingBlanks(sb.toString());
	}
	
	/**
	 * Checks a packed key by unpacking it into the key fields of the user's Dialog or Export
	 * tableau and applying the origin-2 rules; a blank key is incomplete without any lookup.
	 */
	public static boolean isKeyComplete(DtaMandantPKey manHH, String anlKey) {
	
		if (anlKey.trim().length() == 0)
			return false;
		
		DialogController dc = DialogController.getInstance();
		DtaAnlTab dtaAnlTab = getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), manHH);
		
        Map<String, AnlTabField> mFields = createAtfList(AnlBuProxy.getInstance().getApplID(), dtaAnlTab.data.applmode.toString().trim(), true, false, false, true, null);
        key2Map(anlKey, mFields);
		
		return isKeyComplete(mFields, 2);
	}

	/**
	 * Strict variant: every key field must be non-empty.
	 */
	public static boolean isKeyComplete(Map<String, AnlTabField> mFields) {
		for (AnlTabField atf : mFields.values()) {
			if (atf.isPKey() && atf.isEmpty()) {
				return false;
			}
		}
		
		return true;		
	}

	/**
	 * Lenient variant: formula key fields are ignored at origin 0 and whenever their mode at the
	 * origin is below C. The key counts as complete as soon as one counted field is filled, or
	 * when there are no counted fields; false only when all counted fields are empty.
	 */
	public static boolean isKeyComplete(Map<String, AnlTabField> mFields, int origin) {
		if (AnlBuProxy.getInstance().getApplID().equals("kirp")) {
			return isKeyComplete4Kirp(mFields, origin);
		}
		
		boolean hasManualInputFields = false;
		
		for (AnlTabField atf : mFields.values()) {
			if (!atf.isPKey()) {
				continue;
			}

			// formula fields only count when they are editable in the given origin
			if (atf.getKategorie().equals("Formel") && (origin == 0 || atf.getMode(origin).compareTo("C") < 0)) {
				continue;
			}
			
			if (!atf.isEmpty()) {
				return true;
			}
			hasManualInputFields = true;
		}
		
		return !hasManualInputFields;		
	}

	public static boolean isKeyComplete4Kirp(Map<String, AnlTabField> mFields, int origin) {		
		
		boolean hasManualInputFields = false;
		
		for (AnlTabField atf : mFields.values()) {
			if (!atf.isPKey()) {
				continue;
			}

			
			// The kirp variant also ignores Werte2 key fields that are non-editable at the origin
			// or, at origin 0, have a source.
			if (atf.getKategorie().equals("Formel") && (origin == 0 || atf.getMode(origin).compareTo("C") < 0)) {
				continue;
			}
			
			else if (atf.getKategorie().equals("Werte2") && 
					((origin == 0 && atf.getSource().length() > 0) || atf.getMode(origin).compareTo("C") < 0)) {
				continue;
			}
			
			if (!atf.isEmpty()) {
				return true;
			}
			hasManualInputFields = true;
		}
		
		return !hasManualInputFields;		
	}
	
	/**
	 * Joins key field values with dashes, e.g. 1000 and 0001 give 1000-0001; with no key fields it
	 * returns noch offen.
	 */
	public static String getPrintKey(Map<String, AnlTabField> mAtf)
	{		
		StringBuffer sb = new StringBuffer();
		
		for (AnlTabField atf : mAtf.values()) {
		
			if (atf.isPKey())
				sb.append(atf.getStringValue()).append("-");
		}
		
		if (sb.length() > 0)
			return sb.substring(0, sb.length()-1);
		return "noch offen";
	}

	public String getPrintKey(DtaMandantPKey manHH, B2DataElementItem key) {		
		return getPrintKey(manHH, key.toString());
	}
	
	/**
	 * Unpacks a stored key into the key fields of the user's Dialog or Export tableau and formats
	 * it as above.
	 */
	public String getPrintKey(DtaMandantPKey manHH, String key) 
	{
		DtaAnlTab dtaAnlTab = getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), manHH);
		
        Map<String, AnlTabField> mFields = createAtfList(AnlBuProxy.getInstance().getApplID(), dtaAnlTab.data.applmode.toString().trim(), true, false, false, true, null);
        key2Map(key, mFields);

        return getPrintKey(mFields);
	}

	/**
	 * The barcode joins the key fields whose origin-2 mode is not A, so hidden key parts are left
	 * out; without such fields it is empty.
	 */
	public String getAnlBarcode(B3DataGroupItem grp)
	{
		DtaAnlTab dtaAnlTab = getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH());        
        Map<String, AnlTabField> mFields = createAtfList(AnlBuProxy.getInstance().getApplID(), dtaAnlTab.data.applmode.toString().trim(), true, false, false, true, null);
		XML.mapAnlDta2Atf(grp, mFields);
		return getAnlBarcode(mFields);
	}
	
	public String getAnlBarcode(Map<String, AnlTabField> mFields) 
	{
		StringBuffer sb = new StringBuffer();
		
		for (AnlTabField atf : mFields.values()) {
				
			if (atf.isPKey() && !atf.getMode(2).equals("A")) {
				sb.append(atf.getStringValue()).append("-");
			}
		}
        
        if (sb.length() > 0){
            return sb.substring(0, sb.length() - 1);
        } 
		return "";
	}

	/**
	 * Joins the values of non-key fields marked for query display, each followed by a space.
	 */
	public String getPrintData(Map<String, AnlTabField> mAtf) 
	{
		StringBuffer sb = new StringBuffer();		
		
		for (AnlTabField atf : mAtf.values()) {
		
	    	if (!atf.isPKey())
	    		if (atf.isQueryDisplay())
	    			sb.append(atf.getStringValue()).append(" ");
		}
        
		return sb.toString();
	}
	
	/**
	 * Loads the asset by key through the Dialog tableau and returns its display data; on not found
	 * it returns the proxy message, without a Dialog tableau an empty string.
	 */
	public String getPrintData(DtaMandantPKey manHH, String key) 
	{
		DtaAnlTab dtaAnlTab = getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), manHH, "Dialog");		
		if (dtaAnlTab != null) {
            Map<String, AnlTabField> mFields = createAtfList(AnlBuProxy.getInstance().getApplID(), dtaAnlTab.data.applmode.toString().trim(), true, false, true, true, null);
            key2Map(key, mFields);
            if (getAnl(manHH, mFields) == 0) {
                return getPrintData(mFields);
            }
            return AnlBuProxy.getInstance().getMessage();
		}
		return "";
	}
		
	/**
	 * Reads the asset described by the key fields of mAtf and maps the response back into the same
	 * map. Returns 0 found or 1 not found; other codes throw, as does a missing or non-Dialog
	 * tableau.
	 */
	public int getAnl(DtaMandantPKey dtaManHH, Map<String, AnlTabField> mAtf) 
	{
		DtaAnlTab dtaAnlTab = getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dtaManHH);
		
		if (dtaAnlTab != null && dtaAnlTab.data.applmode.toString().trim().equals("Dialog")) {
			B3MessageGetRequest req = AnlBuProxy.getInstance().createGetReq(mAtf);
			B3MessageGetResponse resp = AnlBuProxy.getInstance().createGetResp();			
			
			int rc = AnlBuProxy.getInstance().anfragen3("ANLGET", "IANZ", req, resp);
			if (rc == 0) 
				XML.mapAnlDta2Atf(resp.data, mAtf);
			else if (rc != 1) {
				throw new RuntimeException(AnlBuProxy.getInstance().getMessage());
			}
			
			return rc;
		}
		else 
			throw new RuntimeException("Dialogtableau erforderlich.");
	}

	/**
	 * Asks for the last used asset ID and returns the lastAnlID item; returns null on return code
	 * 98 or without a Dialog tableau for the user's manHH, and throws on other codes.
	 */
	public B2DataElementItem getAnlLastID(DtaMandantPKey dtaManHH, Map<String, AnlTabField> mAtf) {
		
		DtaAnlTab dtaAnlTab = getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH());
		
		if (dtaAnlTab != null) {
			
			if (dtaAnlTab.data.applmode.toString().trim().equals("Dialog")) {
				B3MessageGetRequest req = AnlBuProxy.getInstance().createGetReq(mAtf);
				B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getAnlResp);			
				
				int rc = AnlBuProxy.getInstance().anfragen3("ANLGET", "LAST", req, resp);
				if (rc == 0)
					return (B2DataElementItem) resp.data.getItemByFieldName("lastAnlID");
				else if (rc == 98)
					return null;
				else 
					throw new RuntimeException(AnlBuProxy.getInstance().getMessage());
			}
		}
		return null;
	}

	/**
	 * Deletes the asset through ANLPUT/IDEL when the user's tableau is a Dialog tableau, showing
	 * the proxy message; server errors throw.
	 */
	public boolean deleteVirtualAnl(B2DialogWindow window, DtaMandantPKey dtaManHH, Map<String, AnlTabField> mAtf) 
	{
		DtaAnlTab dtaAnlTab = getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH());
		
		if (dtaAnlTab != null) {
			
			if (dtaAnlTab.data.applmode.toString().trim().equals("Dialog")) {
				B3MessagePutRequest req = AnlBuProxy.getInstance().createPutReq(mAtf);
				B3MessagePutResponse resp = AnlBuProxy.getInstance().createPutResp();			
				
				int rc = AnlBuProxy.getInstance().anfragen3("ANLPUT", "IDEL", req, resp);
				if (rc == 0) {
					window.setStatusText(AnlBuProxy.getInstance().getMessage());
					return true;
				}
				else {
					throw new RuntimeException(AnlBuProxy.getInstance().getMessage());
				}
			}
		}
		return false;
	}
	
	/**
	 * Builds an asset dialog context for manHH from the tableau of the given mode; returns null
	 * when the proxy is not initialized. The flags choose key, secondary-key, data and Z/X fields,
	 * origin selects the mode column, compute and validateCompute control formula evaluation;
	 * without a tableau mAtf stays unset.
	 */
	public ContextAnlDlg createAnlContext(
			DtaMandantPKey manHH, 
			B3DataGroupItem item, 
			boolean withPKey, 
			boolean withSKey, 
			boolean withData, 
			boolean withXZ,
			int origin, 
			String tableauMode, 
			boolean compute, 
			boolean validateCompute, 
			boolean showErrorMessage) throws Exception {
		
		if (AnlBuProxy.getInstance().isInitialized()) {
			ContextAnlDlg result = new ContextAnlDlg(dc);
            
			List<String> errorMessages = new ArrayList<>();            
			try {

		        result.xmlFileName =  tableauMode;
	
				result.formelParser = new FormelParser();
				// With an inventory item, the formula functions are bound to that inventory.
				result.formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), manHH);
				
				if (item instanceof DtaInv)
					result.formelFunctions.setInv((DtaInv) item);
	
				DtaAnlTab dtaAnlTab = getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), manHH, tableauMode);
				
				if (dtaAnlTab != null) {				
					Map<String, DtaAnlTabField> mDtaAtf = dc.cacheManager.get(AnlTableauFieldCache.class).getAll(KeyConverter.getAnlTableauKey(
							manHH, 
							dtaAnlTab.pKey.tabname.toString()));
					
	                result.mAtf = createAtfList(
	                        AnlBuProxy.getInstance().getApplID(), 
	                        dtaAnlTab.data.applmode.toString().trim(), 
	                        withPKey, 
	                        withSKey, 
	                        withData, 
	                        withXZ, mDtaAtf);
	            
	                if (result.mAtf != null) {                       
	                    // Formulas run on a clone in which editable formula fields count as
	                    // manual; only values of non-editable fields are copied back, and the
	                    // values of item are mapped in after that.
	                    Map<String, AnlTabField> mAtf = cloneAtfMap(result.mAtf, origin);

	                    result.formelParser.init(mAtf, result.formelFunctions);
	                    if (compute){
	                    	errorMessages.addAll(result.formelParser.computeAllFormeln(validateCompute));
	                    }
	                    
	                    copyAtfMapValues(result.formelFunctions, mAtf, result.mAtf, origin);
	                    
	                    if (item != null)
	                    	XML.mapAnlDta2Atf(item, result.mAtf);
	                }	            
				}
				return result;
			}
			finally {
	            // Up to the first five formula errors are shown in the status bar, also when an
	            // exception is propagating.
	            if (!errorMessages.isEmpty() && showErrorMessage) {
	                StringBuffer sb = new StringBuffer();
	                for (int i = 0; i < Math.min(5, errorMessages.size()); i++)
	                {
	                	sb.append(errorMessages.get(i)).append("\n");
	                }
	                result.getWindow().setStatusText(sb.toString());
	            }
			}
		}
		return null;
	}
	
	/**
	 * Copies values for keys present in both maps where the target field's mode at origin, after
	 * resolving a Z reference, is A or B; Werte2 targets also take the source's value list.
	 */
	public static void copyAtfMapValues(FormelFunctions formelFunction, Map<String, AnlTabField> source, Map<String, AnlTabField> target, int origin) {
		AnlTabField targetAtf;
		AnlTabField sourceAtf;
		for (Map.Entry<String, AnlTabField> entry : source.entrySet()) {
			targetAtf = target.get(entry.getKey());
			if (targetAtf != null) {
				sourceAtf = source.get(entry.getKey());
                String mode = targetAtf.getMode(origin);
                if (mode.startsWith("Z"))
                {
                    mode = KaiClient.getInstance().getCtrlAnl().getAtfMode(targetAtf, origin, target);
                }
                if (mode.compareTo("C") < 0) {
					targetAtf.setStringValue(sourceAtf.getStringValue());
                }
				if (targetAtf.getKategorie().equals("Werte2")) {
					targetAtf.setWerteVorrat(sourceAtf.getWerteVorrat(formelFunction));
				}
			}
		}
	}
	
	/**
	 * Clones each field; formula fields whose effective mode is C or D become Manuell in the copy,
	 * so the copy treats editable formula fields as manual input.
	 */
	public static Map<String, AnlTabField> cloneAtfMap(Map<String, AnlTabField> mAtf, int origin) throws CloneNotSupportedException {
		
		Map<String, AnlTabField> result = new TreeMap<>();
		for (Map.Entry<String, AnlTabField> entry : mAtf.entrySet()) {
			AnlTabField atf = entry.getValue();
			AnlTabField atfClone = (AnlTabField) atf.clone();

            if (atfClone.getKategorie().equals("Formel")) {
                String mode = atfClone.getMode(origin);
                if (mode.startsWith("Z")){
                    mode = KaiClient.getInstance().getCtrlAnl().getAtfMode(atfClone, origin, mAtf);
                }
				if (mode.compareTo("B") > 0){
					atfClone.setKategorie("Manuell");
				}
			}			
			
			result.put(entry.getKey(), atfClone);
		}
		
		return result;
	}
	
	/**
	 * Prefers the Dialog tableau and falls back to the Export tableau.
	 */
	public static DtaAnlTab getDtaAnlTab(CacheManager cacheManager, Buchungskreis buckr, DtaMandantPKey dtaManHH) {
		
		DtaAnlTab result = getDtaAnlTab(cacheManager, buckr, dtaManHH, "Dialog");

		if (result == null) {
			result = getDtaAnlTab(cacheManager, buckr, dtaManHH, "Export");		
		}
		
		return result;
	}
	
	/**
	 * Resolves the tableau named in the Buchungskreis for applMode (Dialog, Import or Export;
	 * anything else gives null). If buckr is not the Buchungskreis of dtaManHH, the matching one
	 * and its parameters are fetched first; an unknown one returns null and service errors become
	 * RuntimeExceptions.
	 */
	public static DtaAnlTab getDtaAnlTab(CacheManager cacheManager, Buchungskreis buckr, DtaMandantPKey dtaManHH, String applMode) {
		
		if (!buckr.getBuckr().equals(dtaManHH.getBucKr().trim()))
		{
			DialogController dc = DialogController.getInstance();
			try {
				buckr = KaiClient.getInstance().getServiceProvider().getMandantenService().getBuchungskreis(dc.user.getUser(), dtaManHH.getMandant().trim(), dtaManHH.getBucKr().trim());
				if (buckr == null)
					return null;
				buckr = KaiClient.getInstance().getServiceProvider().getMandantenService().getBuchungskreisParams(dc.user.getUser(), buckr);
			} catch (ServiceException e) {
				throw new RuntimeException(e);
			}
		}

		if (applMode.equals("Dialog")) {
			return cacheManager.get(AnlTableauCache.class).get(KeyConverter.getAnlTableauKey(dtaManHH, buckr.getDialogtab()));			
		}
		else if (applMode.equals("Import")) {
			return cacheManager.get(AnlTableauCache.class).get(KeyConverter.getAnlTableauKey(dtaManHH, buckr.getImporttab()));			
		}
		else if (applMode.equals("Export")) {
			return cacheManager.get(AnlTableauCache.class).get(KeyConverter.getAnlTableauKey(dtaManHH, buckr.getExporttab()));			
		}
		return null;
	}

	
	/**
	 * Builds the SQL fragment for the selection dialog from the first letter of zuordnung, only
	 * for search kind A: N excluded, O unassigned, A other applid, X key link, K koppel link, ? no
	 * key, anything else any key of the current applid. The leading blank keeps it appendable.
	 */
	public String getAnlBuWhere(ContextSelect context)
	{
		StringBuffer whereKlausel = new StringBuffer(); 
		
		
		whereKlausel.append(" ");

		if (context.suchArt.toString().trim().equals(SuchArt.A.getCaption())) {
			if (!context.zuordnung.isContentEmpty()) {
				if (context.zuordnung.toString().startsWith("N")) {
					whereKlausel.append(" and noaanlbu='X' ");
				}
				else {
					whereKlausel.append(" and noaanlbu<>'X'");
					
					if (context.zuordnung.toString().startsWith("O")) {
						whereKlausel.append(" and (aapplid = ' ' or aapplid is null)");
					}
					else if (context.zuordnung.toString().startsWith("A")) {
						whereKlausel.append(" and aapplid <> '").append(sqlString(AnlBuProxy.getInstance().getApplID()))
						      .append("' and aapplid <> ' ' and not aapplid is null");
					}
					else {
						whereKlausel.append(" and aapplid = '").append(sqlString(AnlBuProxy.getInstance().getApplID())).append("'");
						if (context.zuordnung.toString().startsWith("X"))
							whereKlausel.append(" and iskoppelnummer=' ' and anlkey<>' ' and not anlkey is null");
						else if (context.zuordnung.toString().startsWith("K"))
							whereKlausel.append(" and iskoppelnummer='X'");
						else if (context.zuordnung.toString().startsWith("?"))
							whereKlausel.append(" and (anlkey=' '").append(" or anlkey is null)");
						else
							whereKlausel.append(" and anlkey<>' ' and not anlkey is null");
					}
				}
			}
			
		}
		
		return whereKlausel.toString();	}	
	
	/**
	 * Doubles single quotes for SQL string literals, e.g. a'b becomes a''b; null passes through.
	 */
	private static String sqlString(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Unpacks a packed key into the key fields in map order, each taking as many characters as its
	 * external length. Example: lengths 4, 6, 3 and key ABCD12345 give ABCD, 12345 and empty. A
	 * value that fails to parse is logged and cleared, and its characters are still consumed.
	 */
	public static void key2Map(String anlkey, Map<String, AnlTabField> mFields) {
        for (AnlTabField atf : mFields.values()) {
            if (atf.isPKey()) {

                int len = Math.min(atf.getDataItem().extLen(), anlkey.length());
                if (len > 0) {
                    try {
                        atf.getDataItem().fromExternalString(anlkey.substring(0, len));
                    } catch (Exception e) {
						B2Protocol.getInstance().error(e);
                        atf.getDataItem().fromExternalString("");
                    }
                    anlkey = anlkey.substring(len);
                } else {
                    atf.getDataItem().fromExternalString("");
                }
            }
        }
	}
	
	/**
	 * Like the print key, but only key fields shown in queries, each trimmed and joined with
	 * dashes.
	 */
	public String getDisplayKey(Map<String, AnlTabField> mFields) {

		StringBuffer sb = new StringBuffer();
        for (AnlTabField atf : mFields.values()) {
	        if (atf.isPKey() && atf.isQueryDisplay())
				sb.append(atf.getDataItem().toString().trim()).append("-");
        }

        String result = sb.toString();
        if (result.endsWith("-"))
        	return result.substring(0, result.length()-1);
        return sb.toString();
	}
	
	/**
	 * Packs the untrimmed key field values in map order; key2Map reverses it when the field
	 * lengths match.
	 */
	public static String map2Key(Map<String, AnlTabField> mFields) {

		StringBuffer sb = new StringBuffer(); 
        
		for (AnlTabField atf : mFields.values()) {
	        if (atf.isPKey())
	        	sb.append(atf.getDataItem().toString());
        }
        
        return sb.toString();
	}
	
	/**
	 * Packs the key of a data group using the key field names of the Dialog XML definition, in
	 * document order; names the group lacks are skipped. Errors are logged and rethrown.
	 */
	public static String grp2Key(B3DataGroupItem grp) {
		
		StringBuffer sb = new StringBuffer();
		
		try {
			List<Element> resultList = XML.getResultList(AnlBuProxy.getInstance().getApplID(), "Dialog", "//feld[@isPKey='X']");
			for (Element element : resultList) {
				B2DataElementItem item = (B2DataElementItem) grp.getItemByFieldName(element.getAttributeValue("name"));
				if (item != null)
					sb.append(item.toExternalString());
			}
		}
		catch (Exception e) {
			B2Protocol.getInstance().error(e);
            throw new RuntimeException(e);
		} 		
		
		return sb.toString();	
	}	
	
	/**
	 * Returns a message for the first field whose origin-0 mode, after Z resolution, is D and
	 * whose value is empty or numerically zero, flagging it; null when all pass.
	 */
	public String validateAnlbuFields(Map<String, AnlTabField> fields)
	{
		for (AnlTabField atf : fields.values()) {

		    String mode = getAtfMode(atf, 0, fields);

			if (mode.equals("D")) {				
				if ((atf.getDataItem() instanceof B2DataElementNumericItem
						&& ((B2DataElementNumericItem) atf.getDataItem()).isContentZero())
						|| atf.getDataItem().isContentEmpty())
				{
					atf.getDataItem().setFAttribut('X');
					return "Feld \""+atf.getBezeichnung()+"\" erforderlich.";
				}
			}
		}
        return null;
	}

    /**
     * Resolves a Z mode reference: the referenced field's value becomes the mode, clamped to A..D.
     * Example: empty gives A, E gives D. Without the referenced field the Z name itself is
     * returned.
     */
    public String getAtfMode(AnlTabField atf, int origin, Map<String, AnlTabField> atfList) {
        
        String mode = atf.getMode(origin);
        if (mode.startsWith("Z")) {
            AnlTabField zField = atfList.get(mode);
            if (zField != null) {
                mode = zField.getStringValue();
                if (mode.compareTo("A") < 0) {
                    mode = "A";
                } else if (mode.compareTo("D") > 0) {
                    mode = "D";
                }
            }
        }
        return mode;
    }	
	
	/**
	 * True when the stored tableau version equals the version attribute of its XML definition.
	 */
	public static boolean checkAnlTab(DtaAnlTab anlTab) throws Exception {
		
		Document document = XML.getAnlTabDocument(anlTab.data.applid.toString().trim(), anlTab.data.applmode.toString().trim());
		int version = Integer.valueOf(document.getRootElement().getAttributeValue("version"));
		
		return anlTab.data.version.getContent() == version;
	}
	
	/**
	 * Brings a tableau's fields up to its XML definition when versions differ: new felds are
	 * inserted, existing ones updated while keeping user settings, and fields no longer defined
	 * are deleted. Then the tableau row is written with the new version and the proxy
	 * reinitialised; the first failure returns false.
	 */
	public boolean convertAnlTab(ContextAnlTabQry context, DtaAnlTab anlTab) throws Exception {
		
		Document document = XML.getAnlTabDocument(anlTab.data.applid.toString().trim(), anlTab.data.applmode.toString().trim());
		int version = Integer.valueOf(document.getRootElement().getAttributeValue("version"));
		
		if (anlTab.data.version.getContent() != version) {

			DtaAnlTab dtaAtb = dc.cacheManager.get(AnlTableauCache.class).get(anlTab.pKey);			
			dtaAtb.copyFrom(anlTab);
			
			List<Element> elementList = XML.getResultList(anlTab.data.applid.toString().trim(), anlTab.data.applmode.toString().trim(), "//feld");
			
			Map<String, DtaAnlTabField> mNewOrModified = new TreeMap<String, DtaAnlTabField>();
			for (Element element : elementList) {
				DtaAnlTabField dtaAtfNew = XML.createDtaAnlTabFieldFromXml(anlTab.pKey, element);
				DtaAnlTabField dtaAtfOld = dc.cacheManager.get(AnlTableauFieldCache.class).get(KeyConverter.getAnlTableauFieldKey(
										anlTab.pKey.manHH, 
								        anlTab.pKey.tabname.toString(), 
								        dtaAtfNew.pKey.fieldName.toString()));
		
				String opCode;
				if (dtaAtfOld == null) {
					opCode = "IWRT";
				}
				else {
					opCode = "IUPD";
		            // The user's mode and category are kept unless the XML protects them with X; a
		            // stored formula and value list are kept when non-empty.
		            String s = element.getAttributeValue("ismodeprotected");
		            if (s == null || !s.equals("X")) {
		            	dtaAtfNew.data.modus.copyFrom(dtaAtfOld.data.modus);
		            }
		            
		            s = element.getAttributeValue("isquelleprotected");
		            if (s == null || !s.equals("X")) {
		            	dtaAtfNew.data.kategorie.copyFrom(dtaAtfOld.data.kategorie);
		            }

		            if (!dtaAtfOld.data.formel.isContentEmpty()) {
		            	dtaAtfNew.data.formel.copyFrom(dtaAtfOld.data.formel);
		            }
		            
		            if (!dtaAtfOld.data.werte.isContentEmpty()) {
		            	dtaAtfNew.data.werte.copyFrom(dtaAtfOld.data.werte);
		            }
				}
					
	            try {
	                if (opCode.equals("IWRT"))
	                {
	                    dc.cacheManager.get(AnlTableauFieldCache.class).insert(dtaAtfNew);
	                }
	                if (opCode.equals("IUPD"))
	                {
	                    dc.cacheManager.get(AnlTableauFieldCache.class).update(dtaAtfNew);
	                }
	            } catch (Exception e) {
	                context.getWindow().setStatusText(e.toString());
	                B2Protocol.getInstance().severe("convertAnlTab " + opCode + ": " + e.getMessage());
	                B2Protocol.getInstance().error(e);
	                return false;
	            }
	            
	            mNewOrModified.put(dtaAtfNew.pKey.fieldName.toString(), dtaAtfNew);
			}
				
	        
            // Every cached field of the tableau not produced from XML in this run is deleted.
            Map<String, DtaAnlTabField> m = dc.cacheManager.get(AnlTableauFieldCache.class).getAll(KeyConverter.getAnlTableauKey(
                    dc.user.getManHH(), 
                    anlTab.pKey.tabname.toString()));
            for (Iterator<DtaAnlTabField> it = m.values().iterator(); it.hasNext();) {
                DtaAnlTabField dtaAtfOld = it.next();
                if (!mNewOrModified.containsKey(dtaAtfOld.pKey.fieldName.toString()))
                {
                    try {
                        dc.cacheManager.get(AnlTableauFieldCache.class).delete(dtaAtfOld.pKey);
                    } catch (Exception e) {
                        context.getWindow().setStatusText(e.toString());
                        B2Protocol.getInstance().severe("convertAnlTab IDEL: " + dc.con.getMessage());
                        B2Protocol.getInstance().error(e);
                        return false;
                    }
                }
            }
            
	        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putAnlTabReq);
			B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putAnlTabResp);
			
			anlTab.data.version.setContent(version);
			req.getPKeyZeile(0).copyFrom(anlTab.pKey);
			req.getDataZeile(0).copyFrom(anlTab.data);
			
			int rc = dc.con.anfragen3("ATBPUT", "IUPD", req, resp);
			
			context.getWindow().setStatusText(dc.con.getMessage());
			
			if (rc != 0)
				return false;

			// The proxy is reinitialised for the user's manHH after the tableau row was written.
			AnlBuProxy.getInstance().init(dc.user.getManHH(), true);
            
			context.getWindow().setStatusText("Tableau " + anlTab.pKey.tabname.toString().trim() + " aktualisiert.");
			return true;
		}
		return true;
	}

	/**
	 * Builds ordered AnlTabFields from the XML definition by key, secondary-key and data flags,
	 * then overlays the stored tableau settings; stored Z and X fields missing from XML are added
	 * only with withXZ. At least one of the three flags is required.
	 */
	public static Map<String, AnlTabField> createAtfList(String applid, String applMode, boolean withPKey, boolean withSKey, boolean withData, boolean withXZ, Map<String, DtaAnlTabField> mDtaAtf) {
		
		Map<String, AnlTabField> result = new LinkedHashMap<String, AnlTabField>();
		StringBuffer sb = new StringBuffer();
		
		if (withPKey)
			sb.append("//feld[@isPKey='X'] | ");
		if (withSKey)
			sb.append("//feld[@isSKey='X'] | ");
		if (withData)
			sb.append("//feld[@isData='X'] | ");

		// The union XPath ends with " | "; cutting two characters drops the last bar, e.g. key and
		// data give //feld[@isPKey='X'] | //feld[@isData='X'] with a trailing blank.
		String s = sb.toString();
		if (s.length() == 0) {
			throw new RuntimeException("createAtfList: kein Feldattribut angegeben!");
		}
		else
			s = s.substring(0, s.length()-2);
		
		try {
			List<Element> resultList = XML.getResultList(applid, applMode, s);		
			if (resultList != null) {
				for (Element element : resultList) {
					AnlTabField atf = new AnlTabField(element);
					result.put(atf.getName(), atf);
				}
			}
			
			if (mDtaAtf != null) {
				for (DtaAnlTabField dtaAtf : mDtaAtf.values()) {					

					AnlTabField atf = result.get(dtaAtf.pKey.fieldName.toString().trim());

					if (atf != null) {
						atf.updateAnlTabField(dtaAtf);
					}
					else {
						if (withXZ) {
							if (dtaAtf.pKey.fieldName.toString().startsWith("Z") || dtaAtf.pKey.fieldName.toString().startsWith("X")) {
								atf = new AnlTabField(dtaAtf);
								result.put(atf.getName(), atf);
							}
						}
					}
				}
			}			
			return result;
			
		} catch (Exception e) {
			B2Protocol.getInstance().error(e);
            throw new RuntimeException(e);
		}
	}
	
	/**
	 * ESC in a tableau in edit mode 2 queues BACK and consumes the key; F5 clears the selection of
	 * a tableau or tableau query. Every event is still passed on to SubCtrl.
	 */
	@Override
	public boolean onKeyEvent(Stack<B2DialogContext> contextStack, KeyEvent e) {
		
		if (e.getID() == KeyEvent.KEY_PRESSED && !e.isConsumed()) {
		
			B2DialogContext context = contextStack.peek();
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
	            if (context instanceof ContextAnlTab)
	            {
	                if(((ContextAnlTab) context).mode == 2)
	                {
	                    B2ActionQueue.getInstance().addAndExecute(new B2Action(contextStack.peek(), "BACK", null));
	                    e.consume();
	                    return true;
	                }
	            }
			}
			else if (e.getKeyCode() == KeyEvent.VK_F5) {
				if (context instanceof ContextAnlTab)
				{
					resetDialog((ContextAnlTab)context);
				}
				else if (context instanceof ContextAnlTabQry)
				{
					resetDialog((ContextAnlTabQry)context);
				}
			}
		}			
        return super.onKeyEvent(contextStack, e);
    }

	/**
	 * Checks every key link of current-applid inventories outside the template number range
	 * against the ledger, collects those whose asset is missing and, after confirmation, clears
	 * their anlkey. Returns a summary or the connection message.
	 */
	public String checkZuordnungen(B2ProgressBar sender, Object[] params) throws Exception {
		
		DtaAnlTab dtaAnlTab = getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH(), "Dialog");
		if (dtaAnlTab == null) {
			return "Zur Überprüfung ist ein Dialog-Tableau erforderlich.";
		}
		
		// The inventory number formatter is chosen by the class name of params[0].
		InvNumFormatterFactory.getInstance().setFormatter(params[0].getClass().getName());

		int count = 0, countChanged = 0;
		int returnCode = 0;
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
		String[] templateRange = Methods.getTemplateRange();
		
		((DtaInvSKey01) req.sKey).manHH.copyFrom(dc.user.getManHH());
		((DtaInvSKey01) req.sKey).whereKlausel.setContent(" and i.noaanlbu=' ' "
				+ "and i.aapplid='"+sqlString(AnlBuProxy.getInstance().getApplID())+"' "
				+ "and i.anlkey<>' ' and not i.anlkey is null "
				+ "and i.iskoppelnummer=' ' "
				+ "and not (i.nummer>='"+sqlString(templateRange[0])+"' and i.nummer<='"+sqlString(templateRange[1]) + "') ");
		
		returnCode = dc.con.anfragen3("INVQRY", "CNT", req, resp);
		if (returnCode == 0) 
		{
			int recordCount = ((DtaCountData) resp.getZeile(0)).count.getContent();			
			if (recordCount == 0)
				return "Keine Daten vorhanden.";
			
			if (JOptionPane.showConfirmDialog(B2ProgressBar.getModalDialog(), recordCount + " Verknüpfungen werden überprüft. \nFortfahren?", "Verknüpfungen überprüfen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
				return "Operation abgebrochen.";
					
			List<DtaInv> delList = new ArrayList<>();
			
			Map<String, DtaAnlTabField> mDtaAtf = dc.cacheManager.get(AnlTableauFieldCache.class).getAll(KeyConverter.getAnlTableauKey(
					dc.user.getManHH(), 
					dtaAnlTab.pKey.tabname.toString()));
			
			Map<String, AnlTabField> mAtf = createAtfList(AnlBuProxy.getInstance().getApplID(), dtaAnlTab.data.applmode.toString().trim(), true, false, false, true, mDtaAtf);
			if (mAtf != null) {
				
				sender.setProgressRange(0, recordCount);
				req.token.fromExternalString("");
				resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);

				// Pages through the query with the token until a page is empty, an error occurs or
				// the user cancels.
				for (returnCode = dc.con.anfragen3("INVQRY", "IQRY", req, resp);
						returnCode == 0 && resp.count.getContent() != 0 && !sender.isCancelled();
						returnCode = dc.con.anfragen3("INVQRY", "IQRY", req, resp)) {

					for (int i = 0; i < resp.count.getContent() && !sender.isCancelled(); i++) {
						
						count++;
			            sender.setProgressValue(count);						
						DtaInv inv = (DtaInv) resp.getZeile(i);
						
						key2Map(inv.data.anlkey.toString(), mAtf);
						
						// getAnl returns non-zero here only for not found; other codes throw out
						// of the method.
						if (getAnl(inv.pKey.manHH, mAtf) != 0)
						{
							delList.add((DtaInv) inv.clone());
						}
					}
					req.token.copyFrom(resp.token);
				}
			}			
			
			if (returnCode == 0)
			{
				if (delList.size() > 0)
				{
					if (JOptionPane.showConfirmDialog(B2ProgressBar.getModalDialog(), delList.size() + " Verknüpfungen sind ungültig. \nSollen die ungültigen Verknüpfungen gelöscht werden?", "Verknüpfungen löschen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
					{
						// Stops at the first failed write; the inventories before it stay changed.
						for (DtaInv inv : delList) {
							inv.data.anlkey.setContent("");
							B3MessagePutRequest updreq = MessageFactory.newPutReq(MessageFactory.putInvReq);
							B3MessagePutResponse updresp = MessageFactory.newPutResp(MessageFactory.putInvResp);			
							updreq.getPKeyZeile(0).copyFrom(inv.pKey);
							updreq.getDataZeile(0).copyFrom(inv.data);
							returnCode = dc.con.anfragen3("INVPUT", "IUPD", updreq, updresp);
							if (returnCode != 0) {
								return "Inventar: " + inv.pKey.nummer.toString().trim() + ": " + dc.con.getMessage();
							}
							else
								countChanged++;
						}
					}
				}
			}
		}

		if (returnCode == 0) {
			if (sender.isCancelled())
				return "Überprüfung der Anlagen-Verknüpfungen abgebrochen.";
			else
				return "Überprüfung durchgeführt. " + count + " Inventargüter gelesen. " + countChanged + " Zuordnungen zurückgesetzt.";
		}
		JOptionPane.showConfirmDialog(B2ProgressBar.getModalDialog(), dc.con.getMessage(), "Überprüfunge Anlagen-Verknüpfung", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		return dc.con.getMessage();
	}
	
	/**
	 * Moves key-linked inventories of oldApplId (params[1]) outside the template range to the
	 * current applid and marks them as koppel-linked; stops at the first failed write.
	 */
	public String switchAnlBu(B2ProgressBar sender, Object[] params) throws Exception {
		
		InvNumFormatterFactory.getInstance().setFormatter(params[0].getClass().getName());		
		String oldApplId = (String) params[1];

		int count = 0;
		int returnCode = 0;
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
		String[] templateRange = Methods.getTemplateRange();
		
		((DtaInvSKey01) req.sKey).manHH.copyFrom(dc.user.getManHH());
		((DtaInvSKey01) req.sKey).whereKlausel.setContent(" and i.noaanlbu=' ' "
				+ "and i.aapplid='"+sqlString(oldApplId)+"' "
				+ "and i.anlkey<>' ' and not i.anlkey is null "
				+ "and i.iskoppelnummer=' ' "
				+ "and not (i.nummer>='"+sqlString(templateRange[0])+"' and i.nummer<='"+sqlString(templateRange[1]) + "') ");

		returnCode = dc.con.anfragen3("INVQRY", "CNT", req, resp);
		if (returnCode == 0) 
		{
			int recordCount = ((DtaCountData) resp.getZeile(0)).count.getContent();			
			if (recordCount == 0)
				return "Keine Daten vorhanden.";
			
            if (recordCount > 0)
            {
				sender.setProgressRange(0, recordCount);
				req.token.fromExternalString("");
				resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);

				for (returnCode = dc.con.anfragen3("INVQRY", "IQRY", req, resp);
						returnCode == 0 && resp.count.getContent() != 0 && !sender.isCancelled();
						returnCode = dc.con.anfragen3("INVQRY", "IQRY", req, resp)) {

					for (int i = 0; i < resp.count.getContent() && !sender.isCancelled(); i++) {
						
						count++;
			            sender.setProgressValue(count);						
			            
			            DtaInv inv = (DtaInv) resp.getZeile(i);
						
						inv.data.applid.setContent(AnlBuProxy.getInstance().getApplID());
						inv.data.iskoppelnummer.setTrue();

			            B3MessagePutRequest updreq = MessageFactory.newPutReq(MessageFactory.putInvReq);
						B3MessagePutResponse updresp = MessageFactory.newPutResp(MessageFactory.putInvResp);
						updreq.getPKeyZeile(0).copyFrom(inv.pKey);
						updreq.getDataZeile(0).copyFrom(inv.data);
						returnCode = dc.con.anfragen3("INVPUT", "IUPD", updreq, updresp);
						if (returnCode != 0) {
							return dc.con.getMessage();
						}			            
					}
	
					req.token.copyFrom(resp.token);
				}
            }
		}

		if (returnCode == 0) {
			if (sender.isCancelled())
				return "Umstellung Anlagenbuchhaltung abgebrochen.";
			else
				return "Umstellung durchgeführt. " + count + " Zuordnungen umgestellt.";
		}
		JOptionPane.showConfirmDialog(B2ProgressBar.getModalDialog(), dc.con.getMessage(), "Umstellung Anlagenbuchhaltung", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		return dc.con.getMessage();
	}
    
	/**
	 * Creates an XML-driven asset dialog when XML dialogs are enabled and the resource exists; the
	 * stream is opened only to test that and closed again. Returns null otherwise.
	 */
	public static ContextAnlXmlDlg createAnlXmlContext(String xmlFileName, boolean enabled, Map<String, AnlTabField> mAtf) {
		
		ContextAnlXmlDlg result = null;

	    if (Methods.useXMLDialog) {

	    	InputStream is = CtrlAnl.class.getResourceAsStream(xmlFileName);
	    	if (is != null) {
	    		try {
			    	result = new ContextAnlXmlDlg(DialogController.getInstance(), xmlFileName);
			    	result.setEnabled(enabled);
					result.mAtf = mAtf;
					result.formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), DialogController.getInstance().user.getUser(), DialogController.getInstance().user.getBuckr());
	    		}
	    		finally {
					try {
						is.close();
					} catch (IOException e) {
						throw new RuntimeException(e);
					}	    			
	    		}
	    	}
	    }
		
		return result;
	}
	
	/**
	 * Accessors for XML dialog bindings; each throws when fieldName is not in the context's map.
	 */
	public B2DataElementItem getDataItem(ContextAnlXmlDlg context, String fieldName) {
		B2DataElementItem result = null;
		AnlTabField atf;
		
		atf = context.mAtf.get(fieldName);
		if (atf != null)
			result = atf.getDataItem();
		else
			throw new RuntimeException("Feld '"+fieldName+"' liefert den Wert null! Feld nicht gefunden?");
		
		return result;
	}
	
	public void setDataItem(ContextAnlXmlDlg context, String fieldName, B2DataElementItem newValue) {
		getDataItem(context, fieldName).copyFrom(newValue);
	}
	
	/**
	 * A field is visible when its origin-0 mode is above A, and enabled when above B.
	 */
	public boolean isVisible(ContextAnlXmlDlg context, String fieldName) {
	    AnlTabField atf;
	    
		atf = context.mAtf.get(fieldName);
		if (atf != null)
			return atf.getMode(0).compareTo("A") > 0;
		else
			throw new RuntimeException("Feld '"+fieldName+"' liefert den Wert null! Feld nicht gefunden?");		
	}

	public boolean isPanelEnabled(ContextAnlXmlDlg context) {
		return context.isEnabled();
	}
	
	public boolean isEnabled(ContextAnlXmlDlg context, String fieldName) {
	    AnlTabField atf;
	    
		atf = context.mAtf.get(fieldName);
		if (atf != null)
			return atf.getMode(0).compareTo("B") > 0;
		else
			throw new RuntimeException("Feld '"+fieldName+"' liefert den Wert null! Feld nicht gefunden?");		
	}	
	
	public String getBezeichnung(ContextAnlXmlDlg context, String fieldName) {
	    AnlTabField atf;
	    
		atf = context.mAtf.get(fieldName);
		if (atf != null)
			return atf.getBezeichnung();
		else
			throw new RuntimeException("Feld '"+fieldName+"' liefert den Wert null! Feld nicht gefunden?");		
	}	

	/**
	 * Builds the widget binding attributes of a field by category: Werte a combo over a
	 * collection, Werte2 a combo over a map with an empty first entry, Formel a text field,
	 * Manuell an editable text field. Every field gets enabled, visible, style and the REFR
	 * action.
	 */
	public Map<String, String> getAttributes(ContextAnlXmlDlg context, String fieldName) {
		Map<String, String> attributes = new HashMap<String, String>();
	    AnlTabField atf;
	    
		atf = context.mAtf.get(fieldName);
		if (atf != null) {	
			
			if (atf.getKategorie().equals("Werte")) {
				attributes.put("classId", "JComboBox");
				attributes.put("field", "$Controller.#ctrlAnl.$DataItem($Context, " + fieldName + ")");
				attributes.put("collection", "$Controller.#ctrlAnl.$DataItemCollection($Context, " + fieldName + ")");				
			}
			else if (atf.getKategorie().equals("Werte2")) {
				attributes.put("classId", "JComboBox");
				attributes.put("field", "$Controller.#ctrlAnl.$DataItem($Context, " + fieldName + ")");
				attributes.put("map", "$Controller.#ctrlAnl.$DataItemMap($Context, " + fieldName + ")");
				attributes.put("withFirstLeer", "true");
			}
			else if (atf.getKategorie().equals("Formel")) {
				attributes.put("classId", "JTextfield");
				attributes.put("field", "$Controller.#ctrlAnl.$DataItem($Context, " + fieldName + ")");
			}			
			else if (atf.getKategorie().equals("Manuell")) {
				attributes.put("classId", "JTextfield");
				attributes.put("editable", "true");
				attributes.put("field", "$Controller.#ctrlAnl.$DataItem($Context, " + fieldName + ")");
			}			
			
			attributes.put("enabled", "$Controller.#ctrlAnl.$Enabled($Context, " + fieldName + ")");
			attributes.put("style", "standard");
			attributes.put("action", "REFR");
			attributes.put("visible", "$Controller.#ctrlAnl.$Visible($Context, " + fieldName + ")");
		}
		else
			throw new RuntimeException("Feld '"+fieldName+"' liefert den Wert null! Feld nicht gefunden?");
		
		return attributes;
	}	
	
	public Collection<String> getAtfFieldNames(ContextAnlXmlDlg context) {
		return context.mAtf.keySet();
	}	
	
	/**
	 * True only for Werte2 fields with a value list whose display text for the current value is
	 * non-empty.
	 */
	public boolean isDisplayValueExists(ContextAnlXmlDlg context, String fieldName) {		
		AnlTabField atf = context.mAtf.get(fieldName);
		if (!atf.getKategorie().equals("Werte2"))
			return false;
		
		Object werteVorrat = atf.getWerteVorrat(context.formelFunctions);
		if (werteVorrat == null)
			return false;
		
		if (getDisplayValue(context, fieldName).toString().length() == 0)
			return false;
		
		return true;
	}	

	/**
	 * Looks up the trimmed external value in a map-shaped value list; any other list or a missing
	 * entry yields an empty string.
	 */
	public Object getDisplayValue(ContextAnlXmlDlg context, String fieldName) {
		AnlTabField atf = context.mAtf.get(fieldName);
		Object werteVorrat = atf.getWerteVorrat(context.formelFunctions);			
		Object result;
		if (werteVorrat instanceof Map<?, ?>) {
		    result = ((Map) werteVorrat).get(atf.getDataItem().toExternalString().trim());
		    if (result != null)
		    	return result;
		}
		return "";
	}
	
	/**
	 * Map lists are returned as they are, arrays become sorted keys with null values, an empty
	 * string an empty map; other types throw.
	 */
	public Map<String, Object> getDataItemMap(ContextAnlXmlDlg context, String fieldName) {
		AnlTabField atf = context.mAtf.get(fieldName);
		
		Object werteVorrat = atf.getWerteVorrat(context.formelFunctions);

		if (werteVorrat instanceof Map) {
			return (Map) werteVorrat;
		}
		if (werteVorrat instanceof String[]) {
			Map<String, Object> result = new TreeMap<>();
			String[] s = (String[]) werteVorrat;
			for (String value : s) {
				result.put(value, null);
			}
			return result;
		}
		if (werteVorrat instanceof String && ((String) werteVorrat).length() == 0) {
			return new TreeMap<>();
		}
		throw new RuntimeException(werteVorrat.getClass().getSimpleName() + " für Map nicht zulässig.");
	}

	/**
	 * Returns the map keys or the array itself as a list; other types throw.
	 */
	public Collection<String> getDataItemCollection(ContextAnlXmlDlg context, String fieldName) {
		AnlTabField atf = context.mAtf.get(fieldName);
		Object werteVorrat = atf.getWerteVorrat(context.formelFunctions);
		String[] s = null;
		if (werteVorrat instanceof Map) {			
			s = Methods.getKeyArray((Map) werteVorrat);
		}
		else if (werteVorrat instanceof String[]) {
			s = (String[]) werteVorrat;
		}
		else {
			throw new RuntimeException(werteVorrat.getClass().getSimpleName()+" für Collection nicht zulässig.");				
		}	
		return Arrays.asList(s);
	}
	
	/**
	 * Column spec with a leading gap and one column plus gap per visible field, e.g. two visible
	 * fields give 3dlu,left:pref, 3dlu,left:pref, 3dlu.
	 */
	public String getKeyViewColDef(ContextAnlXmlDlg context) {
		StringBuffer result = new StringBuffer();
		result.append("3dlu");
    	for (String fieldName : getAtfFieldNames(context)) {
			if (isVisible(context, fieldName)) {
				result.append(",left:pref, 3dlu");
			}
		}
		return result.toString();
	}
	
	public String getAktiveSeite(ContextAnlXmlDlg context) {
        return context.activeSeite;
    }

	public void setAktiveSeite(ContextAnlXmlDlg context, String value) {
	    context.activeSeite = value;
    }	 
    
	/**
	 * Builds the uppercase search text of a field: name, description, type with non-zero len and
	 * scale and format, formula, values and category separated by bars, and for A fields the mode
	 * with its label, or ? when the mode is unknown.
	 */
	public static String getFilterText(ContextAnlTab context, DtaAnlTabField dta) {
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(dta.pKey.fieldName.toString().trim());
		sb.append("|").append(dta.data.bezeichnung.toString().trim());
		sb.append("|").append(dta.data.datatyp.toString().trim());
		if (!dta.data.len.isContentZero()) {
			sb.append(" ").append(dta.data.len.toString().trim());
		}
		if (!dta.data.scale.isContentZero()) {
			sb.append(" ").append(dta.data.scale.toString().trim());
		}
		if (!dta.data.dateformat.isContentEmpty()) {
			sb.append(" ").append(dta.data.dateformat.toString().trim());
		}
		sb.append("|").append(dta.data.formel.toString().trim());
		sb.append("|").append(dta.data.werte.toString().trim());
		sb.append("|").append(dta.data.kategorie.toString().trim());
		
        if (dta.pKey.fieldName.toString().startsWith("A"))
        {
            String text = (String) context.modesAndRefs.get(dta.data.modus.toString().trim());
        	if (text == null){
                text = "?";
            }
            sb.append("|").append(dta.data.modus.toString().trim()+" - "+text);
        }
        return sb.toString().toUpperCase();
	}

	/**
	 * Builds a new inventory from an asset row: loads the asset through the Dialog tableau,
	 * computes the Import tableau formulas and returns the DtaInv, its free items and IWRT. With
	 * checkUebKZ it returns a one-message array when the asset is already inventoried or not
	 * flagged for transfer; a missing asset throws an ImportException.
	 */
	public static Object[] createInvByAnl(B3DataGroupItem grp, boolean checkUebKZ) throws Exception {
		
		Object[] result = null;
		DialogController dc = DialogController.getInstance();

		DtaAnlTab dialogTab = getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH(), "Dialog");

		// The packed key is padded to 40 characters; this padded form is both queried and stored
		// as anlkey.
		String anlkey = B2Convert.fill(grp2Key(grp), 40);
		
		if (checkUebKZ) {
			StringBuffer whereKlausel = new StringBuffer();	
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
			
			((DtaInvSKey01) req.sKey).manHH.copyFrom(dc.user.getManHH());
			
			String[] templateRange = Methods.getTemplateRange();
			whereKlausel.append(" and aapplid='").append(sqlString(dialogTab.data.applid.toString()))
						.append("' and anlkey='").append(sqlString(anlkey)).append("'")
						.append(" and not (i.nummer>='"+sqlString(templateRange[0])+"' and i.nummer<='"+sqlString(templateRange[1]) + "') ");
			
			((DtaInvSKey01) req.sKey).whereKlausel.fromExternalString(whereKlausel.toString());
			req.token.fromExternalString("");
			
			if (dc.con.anfragen3("INVQRY", "IQRY", req, resp) != 0)
			{
				throw new ImportException(KaiClient.getInstance().getCtrlAnl().getPrintKey(dc.user.getManHH(), anlkey), dc.con.getMessage());
			}
			
			if (resp.count.getContent() > 0) {
				return new Object[]{"Anlagegut ist bereits als Inventargut angelegt."};
			}
		}
		
        Map<String, AnlTabField> mDialogAtf = CtrlAnl.createAtfList(
          dialogTab.data.applid.toString().trim(), 
          dialogTab.data.applmode.toString().trim(), true, false, true, true, null);

		XML.mapAnlDta2Atf(grp, mDialogAtf);		
		
		if (KaiClient.getInstance().getCtrlAnl().getAnl(dc.user.getManHH(), mDialogAtf) == 0) 
		{
			
			DtaAnlTab importTab = getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH(), "Import");
			
			if (importTab == null) {
				throw new Exception("Für die Neuanlage ist ein Import-Tableau erforderlich.");
			}

			Map<String, DtaAnlTabField> mUserImportAtf = dc.cacheManager.get(AnlTableauFieldCache.class).getAll(KeyConverter.getAnlTableauKey(
					dc.user.getManHH(), 
					importTab.pKey.tabname.toString()));
			
			Map<String, AnlTabField> mImportAtf = CtrlAnl.createAtfList(
				importTab.data.applid.toString().trim(), 
				importTab.data.applmode.toString().trim(), true, false, true, true, mUserImportAtf);
			
			for (AnlTabField atf : mDialogAtf.values()) {
				// Dialog fields are turned into Manuell before they overwrite same-named Import
				// fields in the combined map.
				atf.setKategorie("Manuell");
			}
			mImportAtf.putAll(mDialogAtf);

            FormelParser fp = new FormelParser();
            FormelFunctions formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr());
            fp.init(mImportAtf, formelFunctions);
            fp.computeAllFormeln(true);
            
            
			// I0001 must equal J, ignoring case, for the transfer check to pass; I0010 supplies
			// the new inventory number.
			FreeItem fiueb = mImportAtf.get("I0001");
            if (checkUebKZ && (fiueb == null || !fiueb.getStringValue().trim().equalsIgnoreCase("J"))) {					
            	return new Object[]{"Anlage nicht zur Übernahme ausgewählt."};
            }
            
            result = new Object[3];
            result[2] = "IWRT";
            
            DtaInv dtaInv = new DtaInv();
            dtaInv.pKey.manHH.copyFrom(dc.user.getManHH());
            dtaInv.pKey.nummer.fromExternalString(mImportAtf.get("I0010").getStringValue());
            dtaInv.data.applid.copyFrom(importTab.data.applid);
            dtaInv.data.anlkey.fromExternalString(anlkey);
            
            Map<String, FreeItem> freeItems = FidMethods.getFreeItems(dc.cacheManager, dtaInv, null);

            for (AnlTabField atf : mImportAtf.values()) {
            	if (atf.getFormel().length() > 0) {

                	if (atf.getName().startsWith("I")) {
	                    String dbFieldName = atf.getDataItem().getDbFieldName();
	                    if (dbFieldName != null && dbFieldName.length() > 0) {
	                        B2DataElementItem item = (B2DataElementItem) dtaInv.data.getItemByFieldName(dbFieldName);
	                        if (item != null) {
	                        	item.copyFrom(atf.getDataItem());
	                        }
	                    }
                	}
                	else if (atf.getName().startsWith("X")){                		
                		FreeItem fi = freeItems.get(atf.getSource());
                		if (fi != null) {
                			fi.setStringValue(atf.getStringValue());
                		}
                	}
            	}
            }
            
            // The free-item formulas are then computed against the new inventory.
            formelFunctions.setInv(dtaInv);
            fp.init(freeItems, formelFunctions);
            fp.computeAllFormeln(false);
                
            result[0] = dtaInv;
            result[1] = freeItems;            
		}
		else {
			KaiClient.getInstance().getCtrlAnl();
			throw new ImportException(getPrintKey(mDialogAtf), AnlBuProxy.getInstance().getMessage());
		}		
		return result;		
	}
	
	/**
	 * Resets an X field's derived definition and, when it has a source, copies description, type,
	 * length and formatting from that global free item; an unknown source throws.
	 */
	public static void initAnlTabXField(DialogController dc, DtaAnlTabField atf) throws Exception {

		atf.data.datatyp.setContent("");
		atf.data.bezeichnung.setContent("");
		atf.data.len.setContent(0);
		atf.data.keyformat.setContent("");
		atf.data.fillchar.setContent("");
		atf.data.alignment.setContent("");
		atf.data.scale.setContent(0);
		atf.data.withthousandseparator.setContent(false);
		atf.data.withleadingzeroes.setContent(false);
		atf.data.blankwhenzeroes.setContent(false);
		atf.data.withsign.setContent(false);
		
		if (!atf.data.source.isContentEmpty()) {
		
			FreeItem fi = FidMethods.createFreeItems(dc.cacheManager, 
					dc.user.getMandantString(), 
					dc.user.getBucKreisString(), 
					"   ", 
					"   ", null).get(atf.data.source.toString().trim());
			
			if (fi == null)
				throw(new Exception("Freifeld "+atf.data.source.toString().trim()+" nicht gefunden."));
				
			atf.data.bezeichnung.fromExternalString(fi.getBezeichnung());
	
			B2DataElementItem item = fi.getDataItem();
			if (item instanceof B2DataElementStringItem)
			{
				atf.data.datatyp.fromExternalString("Text");
				atf.data.len.setContent(item.extLen());
			}
			else if (item instanceof B2DataElementKeyItem)
			{
				B2DataElementKeyItem keyItem = (B2DataElementKeyItem) item;
				atf.data.datatyp.fromExternalString("Schl\u00fcssel");
				atf.data.len.setContent(item.extLen());
				atf.data.keyformat.setContent(keyItem.getType() == 'X' ? "alle Zeichen" : "nur Zahlen");
				atf.data.fillchar.setContent("" + keyItem.getFillChar());
				atf.data.alignment.setContent(keyItem.getFillType() == 1 ? "rechts" : "links");
			}
			else if (item instanceof B2DataElementDecimalItem)
			{
				B2DataElementDecimalItem decimalItem = (B2DataElementDecimalItem) item;
				atf.data.datatyp.fromExternalString("Zahlen");
				// Signed numbers reserve one position, so len is one less than the item length;
				// e.g. a signed item of internal length 8 gives len 7.
				atf.data.len.setContent(decimalItem.getSign() == 1 ? item.intLen()-1 : item.intLen() );
				atf.data.scale.setContent(decimalItem.getScale());
				atf.data.withthousandseparator.setContent(decimalItem.isThousandPoint());
				atf.data.withleadingzeroes.setContent(decimalItem.isLeadingZeroes());
				atf.data.blankwhenzeroes.setContent(decimalItem.isBlankWhenZero());
				atf.data.withsign.setContent(decimalItem.getSign() == 1);
			}
			else if (item instanceof B2DataElementIntegerItem)
			{
				B2DataElementIntegerItem integerItem = (B2DataElementIntegerItem) item;
				atf.data.datatyp.fromExternalString("Zahlen");
				atf.data.len.setContent(integerItem.getSign() == 1 ? item.extLen()-1 : item.extLen());
				atf.data.withthousandseparator.setContent(integerItem.isThousandPoint());
				atf.data.withleadingzeroes.setContent(integerItem.isLeadingZeroes());
				atf.data.blankwhenzeroes.setContent(integerItem.isBlankWhenZero());
				atf.data.withsign.setContent(integerItem.getSign() == 1);
			}
			else if (item instanceof B2DataElementDateItem)
			{
				B2DataElementDateItem dateItem = (B2DataElementDateItem) item;
				atf.data.datatyp.fromExternalString("Datum");
				// The date format is a sample string chosen by the date item's type; unknown types
				// give an empty format.
				atf.data.dateformat.setContent(dateItem.getType() == 4 ? "31.12.2004" : dateItem.getType() == 5 ? "12.2004" : dateItem.getType() == 7 ? "2004" : "");
			}
			else if (item instanceof B2DataElementBooleanItem)
			{
				atf.data.datatyp.fromExternalString("Schalter");
			}
		}
	}

	/**
	 * Prints the assignment list through a preview; the formatter is set from params[0] as in the
	 * other batch runs.
	 */
	public String printZuordnungsListe(B2ProgressBar sender, Object[] params) throws Exception {

		InvNumFormatterFactory.getInstance().setFormatter(params[0].getClass().getName());		
		new Preview().execute(null, "Zuordnungen", 1, 1, -1, new LayoutZuordnungsListe(sender));		
        return "Liste gedruckt.";
	}
	
	/**
	 * Compares key-linked inventories changed since targetTimeStamp with their ledger assets and
	 * prints the differences. params hold the formatter, manHH, test flag, timestamp and
	 * optionally a single inventory; outside test mode automatic differences are written to the
	 * ledger.
	 */
	public String anlagenAbgleich(B2ProgressBar sender, Object[] params) {

		String returnMessage = null;
		Map<DtaInv, AnlChangeSet> changes = new LinkedHashMap<>();
		
		InvNumFormatterFactory.getInstance().setFormatter(params[0].getClass().getName());		
		DtaMandantPKey manHH = (DtaMandantPKey) params[1];
		Boolean isTest = (Boolean) params[2];		
		String targetTimeStamp = (String) params[3];		
		DtaInv dtaInv = null;
		if (params.length > 4) {
			dtaInv = (DtaInv) params[4];
		}

		B2Protocol.getInstance().startMeasure("anlagenAbgleich");
		try {
			DtaAnlTab dialogTab = getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), manHH, "Dialog");
			
			if (dtaInv == null){

				B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
				B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
				
				((DtaInvSKey01) req.sKey).manHH.copyFrom(manHH);
				
				String[] templateRange = Methods.getTemplateRange();
				
				StringBuffer whereKlausel = new StringBuffer();	
				whereKlausel.append(" and aapplid='").append(sqlString(dialogTab.data.applid.toString()))
							.append("' and iskoppelnummer=' ' and anlkey<>' ' and not anlkey is null")
							.append(" and not (i.nummer>='"+sqlString(templateRange[0])+"' and i.nummer<='"+sqlString(templateRange[1]) + "') ");
				
				
				((DtaInvSKey01) req.sKey).whereKlausel.fromExternalString(whereKlausel.toString());
				req.token.fromExternalString("");
				
				B3MessageQryResponse countResp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
			    int rc = dc.con.anfragen3("INVQRY", "CNT", req, countResp);
			    
			    if (rc != 0)
			    	return dc.con.getMessage();
			        
			    // The progress range is the total count; paging stops on an empty or short page,
			    // an error or a cancel.
			    sender.setProgressRange(0, ((DtaCountData) countResp.getZeile(0)).count.getContent());
			    int count = 0;
			    
				for (rc = dc.con.anfragen3("INVQRY", "IQRY", req, resp); 
						rc == 0 && resp.count.getContent() != 0; 
						rc = dc.con.anfragen3("INVQRY", "IQRY", req, resp)){
					
					for (int i =0; i < resp.count.getContent(); i++)
					{
			            sender.setProgressValue(count++);
			            if (sender.isCancelled()) 
							break;
	
						dtaInv = new DtaInv();
						dtaInv.copyFrom(resp.getZeile(i));
						
						AnlChangeSet anlChangeSet;
						
						anlChangeSet = new AnlChangeSet();
						if (checkForChanges(dtaInv, targetTimeStamp)){
							applyChanges(dtaInv, dialogTab, anlChangeSet, isTest);							
							if (anlChangeSet.size() > 0 || anlChangeSet.isErrorOccured()){
								changes.put(dtaInv, anlChangeSet);
							}
						}
					}
					
					// A page with fewer rows than capacity is the last one, which saves one more
					// query.
					if (resp.count.getContent() < resp.zeile.length || sender.isCancelled())
						break;
					
					req.token.copyFrom(resp.token);
				}
			}
			else {
				AnlChangeSet anlChangeSet = new AnlChangeSet();

				if (checkForChanges(dtaInv, targetTimeStamp)) {
					applyChanges(dtaInv, dialogTab, anlChangeSet, isTest);
					if (anlChangeSet.size() > 0){
						changes.put(dtaInv, anlChangeSet);
					}
				}
			}
			
			if (sender.isCancelled())
				returnMessage = "Vorgang abgebrochen";
		} 
		catch (Exception e) {
			returnMessage = e.getMessage();
		}
		finally{
			B2Protocol.getInstance().stopMeasure("anlagenAbgleich");
		}
		
		// Timings for the run and its two sub-steps are logged at SEVERE level.
		B2Protocol.getInstance().printMeasure(Level.SEVERE, "anlagenAbgleich");
		B2Protocol.getInstance().printMeasure(Level.SEVERE, "checkForChanges");
		B2Protocol.getInstance().printMeasure(Level.SEVERE, "applyChanges");
		
		// With differences the message reports how many inventories were listed; the layout also
		// gets the test flag combined with whether dialog new entries are allowed.
		if (changes.size() > 0){
			new Preview().execute(null, "Abgleichliste", 1, 1, -1, new LayoutAbgleichListe(sender, changes, isTest && AnlBuProxy.getInstance().canDialogNeuanlage(), returnMessage));
			returnMessage = changes.size()+ " Inventare mit dem Anlagenbuch abgeglichen.";
		}
		else if (returnMessage == null)
			returnMessage = "Keine Daten zum Abgleich vorhanden.";
		
        return returnMessage;
	}

	/**
	 * True when the inventory's history holds a row with text2 + stamped at or after
	 * targetTimeStamp, which is padded with ten zeros.
	 */
	private boolean checkForChanges(DtaInv dtaInv, String targetTimeStamp) {
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryHisReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
		
		((DtaHisSKey01) req.sKey).invPkey.copyFrom(dtaInv.pKey);
		((DtaHisSKey01) req.sKey).whereKlausel.fromExternalString(" and text2='+' and zeitstempel>='"+sqlString(targetTimeStamp)+"0000000000'");						
		int rc = dc.con.anfragen3("HISQRY", "ICNT", req, resp);
		if (rc == 0 && resp.count.getContent() > 0 && ((DtaCountData) resp.zeile[0]).count.getContent() > 0)
			return true;
		return false;
	}

	/**
	 * Compares two views of an asset: cadCalced with values computed from the inventory, cadOrigin
	 * loaded from the ledger by anlkey. Differences in disposal status and in fields with an
	 * update mode are recorded; errors go into the change set instead of being thrown.
	 */
	private void applyChanges(DtaInv dtaInv, DtaAnlTab dtaAnlTab, AnlChangeSet anlChangeSet, boolean isTest) {
		
		B2Protocol.getInstance().startMeasure("applyChanges");
		
		try {
			Map<String, DtaAnlTabField> mDtaAtf = dc.cacheManager.get(AnlTableauFieldCache.class).getAll(KeyConverter.getAnlTableauKey(
					dc.user.getManHH(), 
					dtaAnlTab.pKey.tabname.toString()));
			
			Map<String, AnlTabField> mAtf = createAtfList(
					AnlBuProxy.getInstance().getApplID(), 
					dtaAnlTab.data.applmode.toString().trim(), 
					true, 
					false, true, true, mDtaAtf);
			
			// Computed view: dialog fields from the inventory, stored tableau fields overlaid, key
			// unpacked, sourced Werte fields filled, then formulas computed over the inventory's
			// free items.
			ContextAnlDlg cadCalced = KaiClient.getInstance().getCtrlAnl().createAnlContext(dc.user.getManHH(), dtaInv, true, false, true, false, 0, "Dialog", true, false, true);
			cadCalced.formatDlg = true;
			cadCalced.mode = 3;

			cadCalced.mAtf.putAll(mAtf);
			
			key2Map(dtaInv.data.anlkey.toString(), cadCalced.mAtf);

			Map<String, FreeItem> mapFree = FidMethods.getFreeItems(dc.cacheManager, dtaInv, null);

			mapFree.putAll(cadCalced.mAtf);

			for (AnlTabField atf : cadCalced.mAtf.values()) {				
				if (atf.getKategorie().equals("Werte") || atf.getKategorie().equals("Werte2")) {
					if (!atf.getSource().isEmpty()) {
						FreeItem sourceFi = mapFree.get(atf.getSource());
						if (sourceFi != null) {
							atf.setStringValue(sourceFi.getStringValue());
						}
					}					
				}
			}

			cadCalced.formelParser.init(mapFree, new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr()).setInv(dtaInv));
			cadCalced.formelParser.computeAllFormeln(false);
			
			mDtaAtf = dc.cacheManager.get(AnlTableauFieldCache.class).getAll(KeyConverter.getAnlTableauKey(
					dc.user.getManHH(), 
					dtaAnlTab.pKey.tabname.toString()));

			mAtf = createAtfList(
					AnlBuProxy.getInstance().getApplID(), 
					dtaAnlTab.data.applmode.toString().trim(), 
					true, 
					false, true, true, mDtaAtf);

			// Ledger view in mode 6; getAnl fills it, and not found becomes an error in the change
			// set.
			ContextAnlDlg cadOrigin = KaiClient.getInstance().getCtrlAnl().createAnlContext(dc.user.getManHH(), null, true, false, true, false, 0, "Dialog", true, false, true);
			cadOrigin.formatDlg = true;
			cadOrigin.mode = 6;

			cadOrigin.mAtf.putAll(mAtf);

			key2Map(dtaInv.data.anlkey.toString(), cadOrigin.mAtf);

			if (KaiClient.getInstance().getCtrlAnl().getAnl(dtaInv.pKey.manHH, cadOrigin.mAtf) != 0)
				throw new Exception("Anlage " + dtaInv.data.anlkey.toString().trim() + " nicht gefunden.");
			
			anlChangeSet.setAnlkey(getAnlBarcode(cadOrigin.mAtf));
			anlChangeSet.setAnlbez(getPrintData(cadOrigin.mAtf));
			
			String anlAbgang = AnlBuProxy.getInstance().getAbgangText(mAtf);
			
			// Inventory status blank or U maps to an empty string, A or L to abgegangen; other
			// values are compared as they are against the ledger text.
			String invAbgang = dtaInv.data.kzAbgang.toString();			
			if (invAbgang.equals(" ") || invAbgang.equals("U")) {
				invAbgang = "";
			}
			else if (invAbgang.equals("A") || invAbgang.equals("L")) {
				invAbgang = "abgegangen";
			}
			
			if (!invAbgang.equals(anlAbgang))
				anlChangeSet.add(new AnlChangeItem(
								"STATUS",
								null,
								"Status Zugang/Abgang", 
								"M",
								anlAbgang,
								invAbgang));
						
			for (AnlTabField atfOrigin : cadOrigin.mAtf.values()) {
				// Only fields with a non-blank update mode are compared, using trimmed values.
				String updateMode = atfOrigin.getUpdateMode();
				if (updateMode != null && updateMode.trim().length() > 0){

					AnlTabField atfCalced = cadCalced.mAtf.get(atfOrigin.getName());
					if (atfCalced != null) {
						
						String originValue = atfOrigin.getStringValue().trim();
						String calcedValue = atfCalced.getStringValue().trim();
						if (!originValue.equals(calcedValue)) {
							anlChangeSet.add(new AnlChangeItem(
									atfOrigin.getName(),
									atfOrigin.getDataItem().getFieldName(),
									atfOrigin.getBezeichnung(), 
									atfOrigin.getUpdateMode(),
									atfOrigin.getStringValue(),
									atfCalced.getStringValue()));
						}
					}
				}
			}
			
			// Outside test mode, changes with update mode A are applied to the ledger view and a
			// put is sent with only those fields registered; a failed put stores the proxy
			// message.
			if (!isTest) {
				List<String> automaticFieldNames = new ArrayList<>();
				for (AnlChangeItem aci : anlChangeSet) {
					if (aci.getUpdateMode().equals("A")) {
						AnlTabField atfOrigin = cadOrigin.mAtf.get(aci.getName());
						atfOrigin.setStringValue(aci.getCalcedValue());
						automaticFieldNames.add(aci.getFieldName());
					}
				}
				if (automaticFieldNames.size() > 0) {

					B3MessagePutRequest req = AnlBuProxy.getInstance().createPutReq(cadOrigin.mAtf);
					B3MessagePutResponse resp = AnlBuProxy.getInstance().createPutResp();

					List<String> delFieldNames = new ArrayList<>();
					for (String fieldName : req.getDataZeile(0).fieldNames()) {
						if (!automaticFieldNames.contains(fieldName)) {
							delFieldNames.add(fieldName);
						}
					}
					for (String delFieldName : delFieldNames) {
						req.getDataZeile(0).deRegister(delFieldName);
					}

					if (AnlBuProxy.getInstance().anfragen3("ANLPUT", "IUPD", req, resp) != 0) {
						anlChangeSet.setMessage(AnlBuProxy.getInstance().getMessage());
					}
				}
			}
		}
		catch (Exception e) {
			// The key falls back to the raw anlkey when the error came before the barcode was set.
			if (anlChangeSet.getAnlkey() == null || anlChangeSet.getAnlkey().isEmpty())
				anlChangeSet.setAnlkey(dtaInv.data.anlkey.toString().trim());
			anlChangeSet.setErrorOccured(true);
			anlChangeSet.setMessage(e.getMessage());
		}
		finally{
			B2Protocol.getInstance().stopMeasure("applyChanges");
		}
	}
}
