/*
 * Drives the stocktaking dialogs: inventory headers and their area plan, room selection, item
 * counting, review and finishing of result lists, statistics, photos and mailing room login codes.
 * onInitContext fills a new context from the caches, the user settings and the context it
 * replaces. onUpdateContext carries a child dialog's result back into the context below it.
 * handleContext dispatches each operation code on the context at the top of the stack, and
 * beforeRemoveContext and onKeyEvent can veto or redirect leaving a dialog. Data is stored through
 * the caches from dc.cacheManager or through dc.con.anfragen3 requests built by MessageFactory,
 * where return code 0 means success. Long server work runs as static methods handed to
 * B2ProgressBar by name, which read their inputs from an Object array in a fixed order.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.cache.AbiStammCache;
import de.ixnovo.Kai.cache.GangCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RaumListeCache;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.anmeld.ContextAnmeld;
import de.ixnovo.Kai.client.gang.ContextGangSelect;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.Kai.data.DtaInvFotoGetResp;
import de.ixnovo.Kai.data.DtaInvFotoTmpGetReq;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaZaehlListe;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.jGoodies.table.XmlTableSettings;
import de.ixnovo.jGoodies.table.model.XmlTableModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TreeMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.cache.AbiBereichCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.inventar.ContextInv;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.Kai.data.DtaErgListeSKey01;
import de.ixnovo.Kai.data.DtaZaehlListeData;
import de.ixnovo.Kai.data.DtaZaehlListePKey;
import de.ixnovo.Kai.utils.comparator.DtaAbiStammComparator;
import de.ixnovo.ScreenItems2.B2DialogWindow;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.text.ParseException;
import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.TreeSet;
import javax.swing.JOptionPane;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.ZaehllisteCache;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.filter.ContextFilterQry;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.client.gang.ContextGangQry;
import de.ixnovo.Kai.data.DtaAbiBereich;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.Kai.data.DtaRaumListePKey;
import de.ixnovo.Kai.filterCtrl.DtaFilter;
import de.ixnovo.Kai.filterCtrl.FilterCtrl;
import de.ixnovo.Kai.formatter.IInvNumFormatter;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FormelParser;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.freeItems.FreeItemException;
import de.ixnovo.Kai.pojo.AbiStamm;
import de.ixnovo.Kai.print.layouts.LayoutInventurUebersicht;
import de.ixnovo.Kai.print.layouts.LayoutSachplan;
import de.ixnovo.Kai.print.layouts.LayoutUebersichtInventarStandorte;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2ActionQueue;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.javaPrint.output.Preview;
import java.awt.EventQueue;
import java.math.BigDecimal;
import java.util.List;
import de.ixnovo.halloServer.B2Connection;
import java.util.Date;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvFremdSKey;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaInvStatistik;
import de.ixnovo.Kai.data.DtaInvStatistikData;
import de.ixnovo.Kai.data.DtaRaumListeData;
import de.ixnovo.Kai.data.StatistikZeile;
import de.ixnovo.Kai.utils.comparator.DtaErgListeComparator;
import java.awt.event.KeyEvent;
import javax.swing.JComboBox;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.print.layouts.LayoutErgListeClient;
import java.util.SortedMap;
import javax.swing.ImageIcon;
import de.ixnovo.Basics.B2Mail;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.data.DtaMeldeClientConfig;
import de.ixnovo.Kai.pojo.Buchungskreis;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.regex.Pattern;

@Component
public class CtrlAbi extends SubCtrl {


	/**
	 * Formats the statistics counts as whole numbers with grouping, using the default locale's
	 * separator. For example, 1234567 prints with a separator after every three digits from the
	 * right, and 0 prints as "0" because the last pattern digit is 0.
	 */
	private static DecimalFormat INT_12 = new DecimalFormat("###,###,###,##0");

	/**
	 * Injected by Spring and passed on to the print layouts. It also reaches sendLoginCodesByEmail
	 * as the second entry of that progress-bar parameter array.
	 */
	@Autowired
	private ServiceProvider serviceProvider;

	/**
	 * Hands SubCtrl the context classes this controller serves; the instanceof branches below test
	 * for these same types.
	 */
	public CtrlAbi() {
        super(
                ContextInventur.class,
				ContextBereich.class,
				ContextBereichFormel.class,
				ContextRaumSelect.class,
				ContextAufnahme.class,
				ContextNachQry.class,
				ContextNach.class,
				ContextDruckAuswahlNachbearbeitung.class,
				ContextSonstigeBemerkung.class,
				ContextInventarSelect.class,
				ContextAutoFertig.class,
				ContextAbiStatistik.class,
				ContextRaumExit.class,
				ContextFotoShow.class
		);
    }

	/**
	 * Fills newContext, branching first on its type and then on the type of oldContext it was
	 * opened from. Any field it reads from oldContext must already be set there. Missing
	 * inventories, unknown locations and failed server calls end in a RuntimeException.
	 */
	@Override
    public void onInitContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) throws ServiceException {
    	if( newContext instanceof ContextNach) {
			ContextNach contextNach = (ContextNach)newContext;
			contextNach.filterList = new ArrayList<String>();
			// The first entry is an 18-wide filler from B2Convert.fill, matching the 18-character
			// padding of the other labels; isFilterExists counts on this leading entry.
			contextNach.filterList.add(B2Convert.fill("",18));
			// The differences filter is offered only when ersterf is false, and hiding finished
			// rows only while the status is below 4. The print dialog rebuilds the same list by
			// the same rules when it is opened from ContextNachQry.
			if( contextNach.abiStamm.data.ersterf.isFalse() ) contextNach.filterList.add("nur Differenzen   ");
			if( contextNach.abiStamm.data.status.getContent() < 4 ) contextNach.filterList.add("fertige ausblenden");
			contextNach.filterList.add("nur Ignorierte    ");
			// The hideTimes parameter defaults to "false", which keeps the time of day in the
			// timestamps. Any other value, compared case-insensitively, shows the date only.
			if( B2Parameter.getInstance().get("hideTimes", "false").equalsIgnoreCase("false") ) {
				contextNach.dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy - HH:mm");
			} else {
				contextNach.dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy");
			}
    		// resultMap must already be filled by the code that created this ContextNach.
    		// initFremdschluesselMap walks it, and an empty map also hides the auto-finish button.
    		initFremdschluesselMap(contextNach);
    		initShowExpIgnNeu(contextNach);
    		// Auto-finish is offered only in mode 2, the mode set for statuses other than 4, and
    		// only when the result list has rows.
    		contextNach.isBtnAutoFertigVisible = contextNach.mode==2 && !contextNach.resultMap.isEmpty();
    	} else if( newContext instanceof ContextInventur ) {
			ContextInventur contextInventur = (ContextInventur)newContext;
			XmlTableSettings.clear();
			// isBK0000 is true when the user's haushalt is "0000". initButtons then hides every
			// button that changes data and leaves only the viewing ones.
			contextInventur.isBK0000 = dc.user.getManHH().haushalt.toString().equals("0000");
			// The status filter starts with an entry for running inventories, followed by the
			// Const.inventurStatus texts in array order.
			contextInventur.inventurStati = new ArrayList<String>();
			contextInventur.inventurStati.add("laufende Inventuren");
			for( String s : Const.inventurStatus ) {
				contextInventur.inventurStati.add(s);
			}
			contextInventur.rowFilter = new InventurRowFilter(contextInventur);
			// The order matters. initModel rebuilds the model and restores the selection, initEdit
			// loads editItem from that selection, and initButtons reads both.
			initModel(contextInventur);
			initInventurFilter(contextInventur);
			initEdit(contextInventur);
			initButtons(contextInventur);
		} else if(newContext instanceof ContextAufnahme ) {
			ContextAufnahme contextAufnahme = (ContextAufnahme)newContext;
			// dtaMandant supplies the building, floor and room labels used in the location
			// mismatch messages and in the room-exit prompts.
			contextAufnahme.dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);
			// InputMode-Liste eintragen:
			contextAufnahme.inputModeList = new ArrayList<String>();
			contextAufnahme.inputModeList.add("InventarNr.");
    		// Opened from room selection, the dialog takes over gang, inventory, room, auto
    		// capture flag and input mode. If no room row was picked there, the room is looked up
    		// from the typed building, floor and room.
    		if( oldContext instanceof ContextRaumSelect ) {
    			ContextRaumSelect contextRaumSelect = (ContextRaumSelect)oldContext;
    			contextAufnahme.gang = contextRaumSelect.gang;
    			contextAufnahme.abistamm = contextRaumSelect.abiStamm;
    			contextAufnahme.standort = contextRaumSelect.selectedItem;
    			contextAufnahme.autoErfassung = contextRaumSelect.autoErfassung;
    			contextAufnahme.inputMode = contextRaumSelect.inputMode;
    			// The two foreign-key input modes exist only when the inventory's ersterf flag is
    			// false.
    			if( contextAufnahme.abistamm.data.ersterf.isFalse() ) {
    				contextAufnahme.inputModeList.add("Fremdschlüssel");
    				contextAufnahme.inputModeList.add("InvNr & FS");
				}
    			// wenn inputMode noch leer ist, wird dieser auf InventarNr. gesetzt
    			if( contextAufnahme.inputMode.isContentEmpty() ) {
    				contextAufnahme.inputMode.fromExternalString("InventarNr.");
				}
    			// neuen Datensatz anlegen
    			contextAufnahme.editItem = new DtaZaehlListe();
    			contextAufnahme.editItem.pKey.gangkey.abikey.manHH.copyFrom(dc.user.getManHH());
    			contextAufnahme.editItem.pKey.gangkey.copyFrom(contextAufnahme.gang.pKey);
    			// wenn standort == null, dann muss der aus dem Standorte-Cache ermittelt werden
				if( contextAufnahme.standort == null ) {
					contextAufnahme.standort = dc.cacheManager.get(RaumListeCache.class).get(
							KeyConverter.getRaumListeKey(
									contextRaumSelect.gang.pKey.abikey.manHH,
									contextRaumSelect.gang.pKey.abikey.abinummer.toString(),
									contextRaumSelect.gang.pKey.gangnr.toString(),
									contextRaumSelect.gebaeude.toString(),
									contextRaumSelect.etage.toString(),
									contextRaumSelect.raum.toString()
							)
					);
					// Standort nicht gefunden: Eingabefelder in ContextRaumSelect
					// als fehlerhaft markieren, damit der Anwender sie korrigieren kann
					if( contextAufnahme.standort == null ) {
						contextRaumSelect.gebaeude.setFAttribut('X');
						contextRaumSelect.etage.setFAttribut('X');
						contextRaumSelect.raum.setFAttribut('X');
						// The message carries the typed location so the user sees which
						// combination was not found; the three fields stay flagged in
						// ContextRaumSelect.
						throw new RuntimeException("Standort "+contextRaumSelect.gebaeude.toString()+"-"+contextRaumSelect.etage.toString()+"-"+contextRaumSelect.raum.toString()+" nicht gefunden.");
					}
				}
    		} else if( oldContext instanceof ContextAnmeld ) {
    			// Opened from ContextAnmeld, the room row comes from that context, and gang and
    			// inventory are read from the caches by its key. Auto capture is switched off, and
    			// the inventory must exist and be in status 2, or the dialog fails with a message.
    			ContextAnmeld contextAnmeld = (ContextAnmeld)oldContext;
    			contextAufnahme.gang = dc.cacheManager.get(GangCache.class).get(contextAnmeld.dtaRaumListe.pKey.gangkey);
    			contextAufnahme.abistamm = dc.cacheManager.get(AbiStammCache.class).get(contextAnmeld.dtaRaumListe.pKey.gangkey.abikey);
    			contextAufnahme.standort = contextAnmeld.dtaRaumListe;
    			contextAufnahme.autoErfassung.setFalse();
    			contextAufnahme.inputMode.setContent("InventarNr.");
    			if( contextAufnahme.abistamm == null ) {
    				throw new RuntimeException("Inventur "+contextAnmeld.dtaRaumListe.pKey.gangkey.abikey.abinummer+" nicht vorhanden.");
				}
    			if( contextAufnahme.abistamm.data.status.getContent() != 2 ) {
    				throw new RuntimeException("Inventur "+contextAnmeld.dtaRaumListe.pKey.gangkey.abikey.abinummer+" befindet sich nicht im Status \"gestartet\".");
				}
    			if( contextAufnahme.abistamm.data.ersterf.isFalse() ) {
    				contextAufnahme.inputModeList.add("Fremdschlüssel");
    				contextAufnahme.inputModeList.add("InvNr & FS");
				}
    			// wenn inputMode noch leer ist, wird dieser auf InventarNr. gesetzt
				if( contextAufnahme.inputMode.isContentEmpty() ) {
					contextAufnahme.inputMode.fromExternalString("InventarNr.");
				}
    			// neuen Datensatz anlegen
    			contextAufnahme.editItem = new DtaZaehlListe();
    			contextAufnahme.editItem.pKey.gangkey.abikey.manHH.copyFrom(dc.user.getManHH());
    			contextAufnahme.editItem.pKey.gangkey.copyFrom(contextAnmeld.dtaRaumListe.pKey.gangkey);
    		}
			// initNummer must run after inputMode is settled, because it picks the type of the
			// input field from the mode. It throws for an unknown mode.
			initNummer(contextAufnahme);
		} else if( newContext instanceof ContextDruckAuswahlNachbearbeitung) {
			ContextDruckAuswahlNachbearbeitung context = (ContextDruckAuswahlNachbearbeitung)newContext;
			// The short list is preselected; the flag reaches druckeErgebnisliste as kurzListe.
			context.kurz = true;
			if( oldContext instanceof ContextNach) {
    			ContextNach contextNach = (ContextNach)oldContext;
    			// When printing from the result list, the head map holds only the current head,
    			// keyed by invNummerVon. It stays empty when the result list has no rows.
    			context.ergebnisHeadMap = new TreeMap<>();
    			if( !contextNach.resultMap.isEmpty() ) {
    				context.ergebnisHeadMap.put(contextNach.editItem.invNummerVon.toString(), contextNach.editItem);
    			}
    			context.abiStamm = contextNach.abiStamm;
    			// Druck aus ContextNachQry? Dann ist selectedItem == contextNach.editItem, sonst ist selectedItem == null
				if( context.getWindow().getPreviousContext(oldContext) instanceof ContextNachQry ) {
					context.selectedItem = contextNach.editItem;
				} else {
					context.selectedItem = null;
				}
    			context.filterList = contextNach.filterList;
    			context.filter.copyFrom(contextNach.filter);
    			// The help topic is ZAEHL below status 4 and ERG from status 4 on.
    			context.helpParameter = context.abiStamm.data.status.getContent()<4 ? "ZAEHL" : "ERG";
    		} else if( oldContext instanceof ContextNachQry) {
    			ContextNachQry contextNachQry = (ContextNachQry)oldContext;
    			// From the head chooser, the whole head map and its selection are printed. The
    			// filter list is built by the same rules used for ContextNach.
    			context.ergebnisHeadMap = contextNachQry.ergebnisHeadMap;
    			context.abiStamm = contextNachQry.abiStamm;
				context.selectedItem = contextNachQry.selectedItem;
				context.filterList = new ArrayList<String>();
				context.filterList.add(B2Convert.fill("",18));
				if( context.abiStamm.data.ersterf.isFalse() ) context.filterList.add("nur Differenzen   ");
				if( context.abiStamm.data.status.getContent() < 4 ) context.filterList.add("fertige ausblenden");
				context.filterList.add("nur Ignorierte    ");
    			context.helpParameter = context.abiStamm.data.status.getContent()<4 ? "ZAEHL" : "ERG";
			}
		} else if( newContext instanceof ContextSonstigeBemerkung ) {
			// sonstige Bemerkung aus der Nachbearbeitung heraus anzeigen
			ContextNach contextNach = (ContextNach)oldContext;
			ContextSonstigeBemerkung contextSonstigeBemerkung = (ContextSonstigeBemerkung)newContext;
			// editItem und sonstigeBemerkung zur Anzeige eintragen
			contextSonstigeBemerkung.editItem = contextNach.selectedItem;
			// The text is copied out so edits stay in the context. UEBE in handleContext writes it
			// back into nachbemerkung, and CNCL simply drops it.
			contextSonstigeBemerkung.sonstigeBemerkung = contextSonstigeBemerkung.editItem.data.nachbemerkung.getContent();
		} else if( newContext instanceof ContextBereich) {
			ContextBereich contextBereich = (ContextBereich)newContext;
			contextBereich.mandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);
			contextBereich.isBK0000 = dc.user.getManHH().haushalt.toString().equals("0000");
			// formelCount is needed by the SHAL toggle, which compares it with the number of open
			// lines.
			initBereichFormelCount(contextBereich);
		} else if( newContext instanceof ContextRaumSelect) {
			ContextRaumSelect contextRaumSelect = (ContextRaumSelect)newContext;
			contextRaumSelect.dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);
    	} else if( newContext instanceof ContextBereichFormel ) {
			// Bereichsformel aus der Bereichserfassung heraus anzeigen
			ContextBereich contextBereich = (ContextBereich)oldContext;
			ContextBereichFormel contextBereichFormel = (ContextBereichFormel)newContext;
			// editItem und formel zur Anzeige eintragen
			contextBereichFormel.editItem = contextBereich.editItem;
			// The trimmed formula is edited on its own. It reaches editItem only after UEBE has
			// passed FormelParser.checkFormel.
			contextBereichFormel.formel = contextBereich.editItem.data.formel.getContent().trim();
		} else if( newContext instanceof ContextInventarSelect ) {
    		ContextInventarSelect contextInventarSelect = (ContextInventarSelect)newContext;
    		Object selectedItem = null;
			// ausnachbearbeitung tells the chooser whether it serves the result list (ContextNach)
			// or the counting dialog (ContextAufnahme).
			contextInventarSelect.ausnachbearbeitung = oldContext instanceof ContextNach;
			if( oldContext instanceof ContextNach ) {
				ContextNach contextNach = (ContextNach)oldContext;
				// From the result list, the choices are the foreign-key group of the selected row.
				// Such a group exists only where initFremdschluesselMap found duplicates or a
				// stock match.
				contextInventarSelect.tableModel = new XmlTableModel<>(contextNach.fremdschluesselMap.get(contextNach.selectedItem).values());
				selectedItem = contextNach.selectedItem;
			} else if( oldContext instanceof ContextAufnahme ) {
				ContextAufnahme contextAufnahme = (ContextAufnahme)oldContext;
				// From the counting dialog, the choices are the hits of the last SUCH, which had
				// more than one entry.
				contextInventarSelect.tableModel = new XmlTableModel<>(contextAufnahme.dtaZaehlListeMap.values());
			}
			// With no choices nothing is preselected. Otherwise the result row from ContextNach is
			// preselected, or nothing when the chooser was opened from ContextAufnahme.
			if( contextInventarSelect.tableModel.isEmpty() ) {
				contextInventarSelect.selectedItem = null;
			} else {
				contextInventarSelect.selectedItem = selectedItem;
			}
		} else if( newContext instanceof ContextNachQry ) {
			// Decides whether the export button for ignored new entries is shown in the head
			// chooser.
			initShowExpIgnNeu((ContextNachQry)newContext);
		} else if( newContext instanceof ContextAbiStatistik ) {
			ContextAbiStatistik contextAbiStatistik = (ContextAbiStatistik)newContext;
			if( oldContext instanceof ContextInventur ) {
				// statistik der inventur aus der inventurverwaltung heraus
				ContextInventur contextInventur = (ContextInventur)oldContext;
				// From inventory management, the statistics use the selected inventory's key and
				// status. Every gang of it from GangCache becomes a choice, and the first one, in
				// the map's iteration order, is preselected.
				contextAbiStatistik.abiPKey.copyFrom(contextInventur.selectedItem.pKey);
				contextAbiStatistik.abiStatus = contextInventur.selectedItem.data.status.getContent();
				// gänge der abi ermitteln
				contextAbiStatistik.gaenge = new ArrayList<>();
				for( DtaGang gang : dc.cacheManager.get(GangCache.class).getAll(contextAbiStatistik.abiPKey).values() ) {
					contextAbiStatistik.gaenge.add(gang.pKey.gangnr);
				}
				// ersten gang auswählen, wenn vorhanden
				if( contextAbiStatistik.gaenge.size() > 0 ) {
					contextAbiStatistik.selectedGang.copyFrom(contextAbiStatistik.gaenge.get(0));
				}
				// isFromInventurVerwaltung decides in getStatistik whether the overall total line
				// is added and how the gang lines are labelled.
				contextAbiStatistik.isFromInventurVerwaltung = true;
				getStatistik(contextAbiStatistik);
			} else if( oldContext instanceof ContextGangSelect ) {
				// statistik des gang(es) aus der gangverwaltung heraus
				ContextGangSelect contextGangSelect = (ContextGangSelect)oldContext;
				contextAbiStatistik.abiPKey.copyFrom(contextGangSelect.selectedItem.pKey.abikey);
				// From gang management, the status is fixed at 2 and only the selected gang is
				// offered. The statistics then show that gang's lines without an overall total.
				contextAbiStatistik.abiStatus = 2;
				contextAbiStatistik.gaenge = new ArrayList<>();
				contextAbiStatistik.gaenge.add(contextGangSelect.selectedItem.pKey.gangnr);
				contextAbiStatistik.selectedGang.copyFrom(contextAbiStatistik.gaenge.get(0));
				contextAbiStatistik.isFromInventurVerwaltung = false;
				getStatistik(contextAbiStatistik);
			}
		} else if( newContext instanceof ContextFotoShow ) {
			ContextFotoShow contextFotoShow = (ContextFotoShow)newContext;
			if( oldContext instanceof ContextAufnahme ) {
				ContextAufnahme contextAufnahme = (ContextAufnahme)oldContext;
				// foto holen
				B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getFotoTmpReq);
				B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getFotoTmpResp);
				((DtaInvFotoTmpGetReq)req.pKey).pKey.copyFrom(contextAufnahme.selectedItem.pKey);
				int rc = dc.con.anfragen3("FOTOTMPGET", "IANZ", req, resp);
				if( rc == 1 ) {
					// server: foto nicht gefunden
					throw new RuntimeException("Foto ist nicht mehr gespeichert.");
				} else if( rc != 0 ) {
					throw new RuntimeException(dc.con.getMessage());
				} else {
					// Foto in Paketen holen
					B2DataElementStringItem fileName = new B2DataElementStringItem(255);
					fileName.copyFrom(((DtaInvFotoGetResp)resp.data).fileName);
					byte[] fileData = ((DtaInvFotoGetResp)resp.data).data.daten.getByteContent();
					int fileLen = fileData.length;
					byte[] fotoDaten = new byte[0];
					int pos = 0;
					// Each round appends the block, then asks for the next block starting at pos,
					// the number of bytes held so far. An empty block ends the loop. Example:
					// blocks of 1000, 1000 and 500 bytes followed by an empty one lead to requests
					// at pos 1000, 2000 and 2500 and a 2500-byte photo.
					while( fileLen>0 ) {
						// filedata anhängen
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						try {
							outputStream.write(fotoDaten);
							outputStream.write(fileData);
						} catch (IOException e) {
							e.printStackTrace();
							throw new RuntimeException(e);
						}
						fotoDaten = outputStream.toByteArray();
						pos = fotoDaten.length;
						// noch ein Paket ab pos holen...
						req = MessageFactory.newGetReq(MessageFactory.getFotoTmpReq);
						resp = MessageFactory.newGetResp(MessageFactory.getFotoTmpResp);
						((DtaInvFotoTmpGetReq)req.pKey).pKey.copyFrom(contextAufnahme.selectedItem.pKey);
						((DtaInvFotoTmpGetReq)req.pKey).fileName.copyFrom(fileName);
						((DtaInvFotoTmpGetReq)req.pKey).pos.setContent(""+pos);
						if( (rc=dc.con.anfragen3("FOTOTMPGET", "IANZ", req, resp)) == 0 ) {
							fileData = ((DtaInvFotoGetResp)resp.data).data.daten.getByteContent();
						} else
							throw new RuntimeException(dc.con.getMessage());
						fileLen = fileData.length;
					}
					// showFoto turns these bytes into the displayed image; an empty array yields
					// an empty icon.
					contextFotoShow.invFotoFileData = fotoDaten;
				}
			}
		}
    }

    /**
     * Applies what a child dialog produced to newContext, the context that is on top again. It
     * branches on both context types and on the operation code that closed the child.
     */
    @Override
    public void onUpdateContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) throws Exception {
        if (newContext instanceof ContextAufnahme) {
            ContextAufnahme contextAufnahme = (ContextAufnahme) newContext;

            if (oldContext instanceof ContextInv) {
                ContextInv contextInv = (ContextInv) oldContext;
                // realOpcode falls back to the closing code when ContextInv did not set one. Only
                // IWRI and IUPI lead to a write, and only IWRI marks the count record as neu.
                if (contextInv.realOpcode == null)
                    contextInv.realOpcode = opecod;
                if (contextInv.realOpcode.equals("IWRI") || contextInv.realOpcode.equals("IUPI")) {
                    // The inventory record edited in ContextInv is copied into the count record,
                    // including its location, quantity, unit and photo flag. The count record is
                    // then stored through updateZaehlliste with IWRT.
                    DtaZaehlListePKey zlk = contextAufnahme.editItem.pKey;
                    DtaZaehlListeData zld = contextAufnahme.editItem.data;
                    zlk.gangkey.copyFrom(contextAufnahme.gang.pKey);
                    zlk.nummer.copyFrom(contextInv.inv.pKey.nummer);
                    zld.fremdschluessel.copyFrom(contextInv.inv.data.fremdschluessel);
                    zld.bezeichnung.copyFrom(contextInv.inv.data.bez);
                    zld.istgebaeude.copyFrom(contextInv.inv.data.gebaeude);
                    zld.istetage.copyFrom(contextInv.inv.data.etage);
                    zld.istraum.copyFrom(contextInv.inv.data.raum);
                    zld.istmenge.copyFrom(contextInv.inv.data.menge);
                    zld.einheit.copyFrom(contextInv.inv.data.einheit);
                    zld.withFoto.copyFrom(contextInv.inv.data.withFoto);
                    if (contextInv.realOpcode.equals("IWRI")) {
                        zld.neu.setContent("X");
                    }

                    updateZaehlliste("IWRT", contextAufnahme);

                    // The input field and the dialog are cleared so the next number can be typed
                    // at once.
                    contextAufnahme.nummer.fromExternalString("");

                    resetAufnahmeDialog(contextAufnahme);

                    // Only for IWRI are location, org unit, area and entry date kept in
                    // lastInvData, starting from a cleared record, and the record added through
                    // dc.addToInventarStack.
                    if (opecod.equals("IWRI")) {
                        contextAufnahme.lastInvData.copyFrom(null);
                        contextAufnahme.lastInvData.gebaeude.copyFrom(contextInv.inv.data.gebaeude);
                        contextAufnahme.lastInvData.etage.copyFrom(contextInv.inv.data.etage);
                        contextAufnahme.lastInvData.raum.copyFrom(contextInv.inv.data.raum);
                        contextAufnahme.lastInvData.orgEinheit.copyFrom(contextInv.inv.data.orgEinheit);
                        contextAufnahme.lastInvData.bereich.copyFrom(contextInv.inv.data.bereich);
                        contextAufnahme.lastInvData.datumZugang.copyFrom(contextInv.inv.data.datumZugang);
                        dc.addToInventarStack(contextInv.inv);
                    }
                }
            } else if (oldContext instanceof ContextInventarSelect) {
                ContextInventarSelect contextInventarSelect = (ContextInventarSelect) oldContext;
                // UEBE shows the chosen count record as if the search had found it directly. CNCL
                // only resets the dialog.
                if (opecod.equals("UEBE")) {
                    contextAufnahme.selectedItem = (DtaZaehlListe) contextInventarSelect.selectedItem;
                    selectZaehlSatz(contextAufnahme);
                } else if (opecod.equals("CNCL")) {
                    resetAufnahmeDialog(contextAufnahme);
                }
            }
        } else if (newContext instanceof ContextNachQry) {
            ContextNachQry contextNachQry = (ContextNachQry) newContext;

            if (oldContext instanceof ContextNach) {
                // Coming back from the result list re-evaluates the export button, since saved
                // changes may have altered the ignored entries.
                initShowExpIgnNeu(contextNachQry);
            }

            // The heads are re-read and copied into the existing objects rather than replacing
            // them, so other references such as selectedItem see the new values. Heads missing
            // from the new read keep their old values.
            Map<String, DtaErgListeSKey01> newErgebnisHeadMap = getErgHeadMap(dc.con, dc.user.getMandantString(), dc.user.getBucKreisString(), contextNachQry.abiStamm.pKey.abinummer.toString());
            for (Map.Entry<String, DtaErgListeSKey01> actErgHeadMapEntry : contextNachQry.ergebnisHeadMap.entrySet()) {
                DtaErgListeSKey01 newValue = newErgebnisHeadMap.get(actErgHeadMapEntry.getKey());
                if (newValue != null) {
                    actErgHeadMapEntry.getValue().copyFrom(newValue);
                }
            }
        } else if (newContext instanceof ContextRaumSelect) {
            ContextRaumSelect contextRaumSelect = (ContextRaumSelect) newContext;
            // Returning to room selection clears the typed location and sets attribute 'X' on
            // gebaeude. A selected room in status 3 is dropped while hideReady is "X".
            contextRaumSelect.gebaeude.setFAttribut('X');
            contextRaumSelect.gebaeude.fromExternalString("");
            contextRaumSelect.etage.fromExternalString("");
            contextRaumSelect.raum.fromExternalString("");
            if (contextRaumSelect.selectedItem != null && contextRaumSelect.hideReady.getContent().equals("X") && contextRaumSelect.selectedItem.data.status.getContent() == 3)
                contextRaumSelect.selectedItem = null;
        } else if (newContext instanceof ContextInventarSelect) {
            ContextInventarSelect contextInventarSelect = (ContextInventarSelect) newContext;

            // After ContextInv closes with IUPN under the foreign-key chooser, the chosen row
            // takes over foreign key, description and quantity. If that row is the selected one,
            // the item's 999 row gets them too.
            if (oldContext instanceof ContextInv && opecod.equals("IUPN")) {
                ContextInv contextInv = (ContextInv) oldContext;
                ContextNach contextNach = (ContextNach) contextInventarSelect.controller.getWindow(contextInventarSelect).getPreviousContext(contextInventarSelect);
                DtaErgListe dta;

                dta = (DtaErgListe) contextInventarSelect.selectedItem;
                dta.data.fremdschluessel.copyFrom(contextInv.inv.data.fremdschluessel);
                dta.data.bezeichnung.copyFrom(contextInv.inv.data.bez);
                dta.data.menge.copyFrom(contextInv.inv.data.menge);
                if (!dta.data.chkauswahl.isContentEmpty()) {
                    // The item's 999 row is found under number + "999", the key getErgListe
                    // builds.
                    dta = contextNach.resultMap.get(contextInv.inv.pKey.nummer.getContent() + "999");
                    dta.data.fremdschluessel.copyFrom(contextInv.inv.data.fremdschluessel);
                    dta.data.bezeichnung.copyFrom(contextInv.inv.data.bez);
                    dta.data.menge.copyFrom(contextInv.inv.data.menge);
                }
                contextNach.changed = true;

                // rebuild remaining fremdschluessel map
                initFremdschluesselMap(contextNach);
                // The regrouped entries for the selected row decide whether another choice is
                // needed. When none remain, the chooser pops itself.
                Map<String, Object> fremdschluesselMap = contextNach.fremdschluesselMap.get(contextNach.selectedItem);

                // open next disambiguation
                if (fremdschluesselMap != null && fremdschluesselMap.size() > 0) {
                    contextInventarSelect.tableModel = new XmlTableModel<Object>(fremdschluesselMap.values());
                    contextInventarSelect.selectedItem = null;
                } else {
                    contextInventarSelect.controller.getWindow(contextInventarSelect).popContext();
                }
            }
        } else if (newContext instanceof ContextNach) {
            ContextNach contextNach = (ContextNach) newContext;

            if (oldContext instanceof ContextSonstigeBemerkung) {
                // Only UEBE in the remark dialog marks the list changed; CNCL leaves the flag as
                // it was.
                if (opecod.equals("UEBE")) {
                    contextNach.changed = true;
                }
            } else if (oldContext instanceof ContextInv) {
                ContextInv contextInv = (ContextInv) oldContext;
                if (contextInv.realOpcode == null)
                    contextInv.realOpcode = opecod;
                // IUPN on the selected row also takes over grundabgang. userid goes onto the last
                // row updated: the 999 row when the edited row is selected, otherwise the edited
                // row.
                if (contextInv.realOpcode.equals("IUPN")) {
                    DtaErgListe dta;
                    dta = contextNach.selectedItem;
                    dta.data.fremdschluessel.copyFrom(contextInv.inv.data.fremdschluessel);
                    dta.data.bezeichnung.copyFrom(contextInv.inv.data.bez);
                    dta.data.menge.copyFrom(contextInv.inv.data.menge);
                    dta.data.grundabgang.copyFrom(contextInv.inv.data.grundabgang);
                    if (!dta.data.chkauswahl.isContentEmpty()) {
                        dta = contextNach.resultMap.get(contextInv.inv.pKey.nummer.getContent() + "999");
                        dta.data.fremdschluessel.copyFrom(contextInv.inv.data.fremdschluessel);
                        dta.data.bezeichnung.copyFrom(contextInv.inv.data.bez);
                        dta.data.menge.copyFrom(contextInv.inv.data.menge);
                    }
                    dta.data.userid.setContent(dc.user.getUserID());
                    contextNach.changed = true;
                    initFremdschluesselMap(contextNach);
                }
            } else if (oldContext instanceof ContextAutoFertig && opecod.equals("AUFE")) {
                ContextAutoFertig contextAutoFertig = (ContextAutoFertig) oldContext;
                // The five check boxes of ContextAutoFertig decide which kinds of items
                // processAutoFertig may finish.
                processAutoFertig(contextNach, contextAutoFertig.unbekannte, contextAutoFertig.ungeklaerte, contextAutoFertig.standorte, contextAutoFertig.mengen, contextAutoFertig.abgegangene);
            }
        } else if (oldContext instanceof ContextBereich) {
            // Leaving the area plan refreshes the inventory buttons below it, because the number
            // of areas decides whether opening is offered.
            initButtons((ContextInventur) newContext);
        }
    }

    /**
     * Returning false keeps the top context on the stack. Otherwise the decision is left to
     * SubCtrl.
     */
    @Override
    public boolean beforeRemoveContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Throwable {
        if (contextStack.peek() instanceof ContextAufnahme) {
            ContextAufnahme context = (ContextAufnahme) contextStack.peek();
            // While the room-exit panel is open, leaving only closes that panel and keeps the
            // counting dialog.
            if (context.contextRaumExit != null) {
                context.helpParameter = null;
                context.contextRaumExit = null;
                return false;
            }
        } else if (contextStack.peek() instanceof ContextNach) {
            ContextNach context = (ContextNach) contextStack.peek();
            // Unsaved result-list changes trigger a yes/no/cancel prompt. YES saves and stays if
            // saving fails, NO discards resultMap, and CANCEL or closing the prompt keeps the
            // dialog.
            if (context.changed) {
                int result = JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(), "Sollen die Änderungen gespeichert werden?", "Daten speichern?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (result == JOptionPane.YES_OPTION) {
                    if (!updateErgebnisListe(context)) return false;
                    context.resultMap = null;
                } else if (result == JOptionPane.NO_OPTION) {
                    context.resultMap = null;
                } else {
                    return false;
                }
            }
        }
        return super.beforeRemoveContext(opecod, currentDataItem, contextStack);
    }

    @Override
    public void clearCaches() {
        // After the caches are cleared, each window whose top context is ContextInventur rebuilds
        // its table, filters, edit fields and buttons from the fresh data. Windows with another
        // context on top are left as they are.
        super.clearCaches();
        for (B2DialogWindow window : dc.getWindowList().values()) {
            if (window.getContextStack().peek() instanceof ContextInventur) {
                ContextInventur context = (ContextInventur) window.getContextStack().peek();
                initModel(context);
                initInventurFilter(context);
                initEdit(context);
                initButtons(context);
            }
        }
    }

    /**
     * Rebuilds the inventory table from AbiStammCache in EXTENDEDVIEW and restores the previous
     * selection by primary key, because the cache returns new row objects. If the key is gone,
     * nothing is selected.
     */
    private void initModel(ContextInventur context) {
        DtaAbiStamm selectedItem = context.selectedItem;
        context.model = new XmlTableModel<DtaAbiStamm>(dc.cacheManager.get(AbiStammCache.class).getAll(dc.user.getManHH(), CacheFilterModes.EXTENDEDVIEW).values(), DtaAbiStammComparator.getInstance());
        context.rowSorter = new InventurRowSorter(context.model);
        // Filtering is enabled only when the table has rows.
        context.filterEnabled = !context.model.isEmpty();
        context.selectedItem = null;
        if (selectedItem != null) {
            for (DtaAbiStamm actAbiStamm : context.model.rowValues()) {
                if (actAbiStamm.pKey.isContentEqual(selectedItem.pKey)) {
                    context.selectedItem = actAbiStamm;
                    break;
                }
            }
        }
    }

    /**
     * With no selection, editItem becomes a blank record for the user's manHH and the number and
     * dates are cleared. Otherwise editItem copies the selection and abinummer is split into the
     * first four characters (year) and the part from the sixth character (number). For example,
     * YYYY-00007 gives year YYYY and number 00007.
     */
    private void initEdit(ContextInventur context) {
        if (context.selectedItem == null) {
            context.editItem = new DtaAbiStamm();
            context.editItem.pKey.manHH.copyFrom(dc.user.getManHH());
            context.editNrItem.setContent("");
            context.datumStart = null;
            context.datumEnde = null;
        } else {
            context.editItem.copyFrom(context.selectedItem);
            context.editYearItem.setContent(context.editItem.pKey.abinummer.toString().substring(0, 4));
            context.editNrItem.setContent(context.editItem.pKey.abinummer.toString().substring(5));

            try {
                // The stored dates are parsed with Const.SDF_yyyyMMdd. An empty or malformed value
                // throws ParseException and leaves the date null.
                context.datumStart = Const.SDF_yyyyMMdd.parse(context.editItem.data.datumstart.getContent());
            } catch (ParseException e) {
                context.datumStart = null;
            }
            try {
                context.datumEnde = Const.SDF_yyyyMMdd.parse(context.editItem.data.datumende.getContent());
            } catch (ParseException e) {
                context.datumEnde = null;
            }
        }
    }

    private void initButtons(ContextInventur context) {
        // Adding is offered only for a new record: nothing selected, the number field empty, and
        // not in haushalt 0000.
        context.isBtnHinzufuegenVisible = context.selectedItem == null && !context.isBK0000 && context.editNrItem.isContentEmpty();
        // Printing needs either no selection and an empty number, which gives the overview, or a
        // selection in status 2 or higher.
        context.isBtnDruckenVisible = (context.selectedItem == null && context.editNrItem.isContentEmpty()) || (context.selectedItem != null && context.selectedItem.data.status.getContent() >= 2);
        context.isBtnAendernVisible = context.selectedItem != null && !context.isBK0000;
        context.isBtnSachplanVisible = context.selectedItem != null;
        // Opening needs status 0 and at least one area in AbiBereichCache for editItem's key.
        context.isBtnInventurEroeffnenVisible = context.selectedItem != null && !context.isBK0000 && context.selectedItem.data.status.getContent() == 0 && dc.cacheManager.get(AbiBereichCache.class).size(context.editItem.pKey) != 0;
        // Deleting is allowed below status 4. At status 4 it needs the GLOBAL ADMIN right, or the
        // MANDANT ADMIN right together with parameter InventurLoeschenMoeglich set to TRUE
        // (case-insensitive).
        context.isBtnLoeschenVisible = context.selectedItem != null && !context.isBK0000 && (context.selectedItem.data.status.getContent() < 4 || (context.selectedItem.data.status.getContent() == 4 && (dc.user.granted(UserSession.GLOBAL, UserSession.ADMIN) || (dc.user.granted(UserSession.MANDANT, UserSession.ADMIN) && B2Parameter.getInstance().get("InventurLoeschenMoeglich", "false").equalsIgnoreCase("TRUE")))));
        context.isBtnGaengeVisible = context.selectedItem != null && context.selectedItem.data.status.getContent() > 0;
        // Each status-changing button belongs to one status: start at 1, end of counting at 2,
        // post-processing and finishing at 3. Resetting is offered from 1 to 3.
        context.isBtnStartenVisible = context.selectedItem != null && !context.isBK0000 && context.selectedItem.data.status.getContent() == 1;
        context.isBtnZuruecksetzenVisible = context.selectedItem != null && !context.isBK0000 && context.selectedItem.data.status.getContent() > 0 && context.selectedItem.data.status.getContent() < 4;
        context.isBtnZaehlungBeendenVisible = context.selectedItem != null && !context.isBK0000 && context.selectedItem.data.status.getContent() == 2;
        // Informing staff additionally needs the licensed MeldeClient feature.
        context.isBtnMitarbeiterInformierenVisible = context.selectedItem != null && !context.isBK0000 && context.selectedItem.data.status.getContent() == 2 && dc.isFeatureMeldeClientLicensed;
        context.isBtnNachbearbeitenVisible = context.selectedItem != null && !context.isBK0000 && context.selectedItem.data.status.getContent() == 3;
        context.isBtnInventurBeendenVisible = context.selectedItem != null && !context.isBK0000 && context.selectedItem.data.status.getContent() == 3;
        context.isBtnErgebnisVisible = context.selectedItem != null && context.selectedItem.data.status.getContent() == 4;
        // The check of a finished inventory (status 4) needs the MANDANT ADMIN right.
        context.isBtnUeberpruefenVisible = context.selectedItem != null && !context.isBK0000 && context.selectedItem.data.status.getContent() == 4 && dc.user.granted(UserSession.MANDANT, UserSession.ADMIN);
        context.isBtnStatistikVisible = context.selectedItem != null && context.selectedItem.data.status.getContent() > 0;

        // Erfassungsbereich
        boolean primary = context.editItem.data.status.getContent() < 2;
        boolean secondary = context.editItem.data.status.getContent() == 0;
        context.isEdtBezeichnungEnabled = primary;
        context.isEdtJahrEnabled = context.editItem.pKey.abinummer.isContentEmpty();
        context.isEdtLeiterEnabled = secondary;

        // The status value indexes Const.inventurStatus directly to get the label.
        context.klarTextStatus = Const.inventurStatus[context.editItem.data.status.getContent()];
    }

    private void initInventurFilter(ContextInventur context) {
        // Years are the first four characters of abinummer, kept distinct and newest first. Cycles
        // are kept distinct, ascending and non-blank. Both come from the same cache view initModel
        // uses.
        context.inventurJahre = new TreeSet<String>(Collections.reverseOrder());
        context.inventurZyklen = new TreeSet<String>();
        for (DtaAbiStamm actValue : dc.cacheManager.get(AbiStammCache.class).getAll(dc.user.getManHH(), CacheFilterModes.EXTENDEDVIEW).values()) {
            context.inventurJahre.add(actValue.pKey.abinummer.getContent().substring(0, 4));
            String zyklus = actValue.data.zyklus.toString().trim();
            if (zyklus.length() > 0)
                context.inventurZyklen.add(zyklus);
        }
    }

    private int countIgnorierteNeuerfassungen(DtaAbiStamm dtaAbiStamm) {
        // Asks the server with INVTMPQRY/NCNT for the number of ignored new entries of one
        // inventory. A non-zero return code becomes a RuntimeException with the connection
        // message.
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvTmpNewReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
        req.sKey.copyFrom(dtaAbiStamm.pKey);
        if (dc.con.anfragen3("INVTMPQRY", "NCNT", req, resp) == 0)
            return ((DtaCountData) resp.getZeile(0)).count.getContent();
        throw new RuntimeException(dc.con.getMessage());
    }

    /**
     * Inventory controller: handles user commands for the dialog contexts on the
     * navigation stack, dispatching each operation code to the matching action for
     * inventory, area, room, counting and result dialogs.
     */
	@Override
	public boolean handleContext( String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Exception
	{
		// Returns true when the top context handled the code and false when the code or the
		// context is not handled here. Each branch takes the context on top of the stack.
		GebaeudeCache gebaeudeCache = dc.cacheManager.get( GebaeudeCache.class	) ;
		ZaehllisteCache zaehllisteCache = dc.cacheManager.get( ZaehllisteCache.class	) ;

		// ========================================
		if( contextStack.peek() instanceof ContextInventur )
		// ========================================
		{
			ContextInventur context = (ContextInventur) contextStack.peek() ;

			// These codes all go through updateInventur. It validates the edit fields, turns the
			// status-changing codes into IUPS and writes through AbiStammCache.
			if( opecod.equals( "OPEN" ) || opecod.equals( "STMI" ) || opecod.equals( "STAR" ) || opecod.equals( "ENDE" )
					|| opecod.equals( "FERT" ) || opecod.equals("IWRT") || opecod.equals("IUPD") || opecod.equals("IDEL"))
			{
				// Praecheck für Inventur-Wechsel beenden / ausgeben
				if( opecod.equals( "FERT" ) )
				{
					// ignorierte Neuerfassungen vor dem Abschluss ggf. exportieren
					int countIgn = countIgnorierteNeuerfassungen( context.selectedItem) ;
					if( countIgn > 0 )
					{
						int mr = JOptionPane.showConfirmDialog( context.getWindow().getDesktopPane(), 
								"Es existieren " + countIgn + " ignorierte Neuerfassungen.\n\nSollen die Neuerfassungen exportiert werden?", 
								"Ignorierte Neuerfassungen", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE ) ;
						if( mr== JOptionPane.YES_OPTION )
						{
							// The export dialog gets the InventarIgnoredNew export filters, works
							// in "Export" mode and receives the selected inventory key as params.
							ArrayList<DtaFilter> filterList = FilterCtrl.getFilterList( "InventarIgnoredNew", "Export" ) ;
							ContextFilterQry contextFilterSelect = new ContextFilterQry( dc ) ;
							contextFilterSelect.manHH.copyFrom( dc.user.getManHH() ) ;
							contextFilterSelect.workMode = "Export" ;
							contextFilterSelect.filterList = filterList ;
							contextFilterSelect.params = context.selectedItem.pKey ;
							contextStack.push( contextFilterSelect ) ;
							return( true ) ;
						}
						else if( mr != JOptionPane.NO_OPTION )
						{
							// vorgang abbrechen
							context.getWindow().setStatusText( "Vorgang abgebrochen." ) ;
							return( true ) ;
						}
					}
				}

				// The key is copied before updateInventur, because that call may replace or reload
				// editItem while the background step still needs this inventory's key.
				DtaAbiStammPKey abistammPkey = new DtaAbiStammPKey() ;
				abistammPkey.copyFrom( context.editItem.pKey ) ;
				// withWarning is true here, so a STMI reset asks before losing data.
				if( updateInventur( opecod, context, true ) )
				{
					// Statuswechsel der Inventur im Hintergrund durchführen
					if( opecod.equals( "OPEN" ) || opecod.equals( "STAR" ) || opecod.equals( "ENDE" ) || opecod.equals( "FERT" ) )
					{
						// B2ProgressBar runs changeInventurStatus with key and code in this order,
						// matching how that method reads params. Its result string or exception
						// becomes the status text.
						B2ProgressBar pbar = new B2ProgressBar( getInventurStatusCaption( opecod ), CtrlAbi.class, "changeInventurStatus", new Object[]{ abistammPkey, opecod }, false ) ;
						pbar.start() ;
						if( pbar.getResult() != null )
						{
							context.getWindow().setStatusText( (String)pbar.getResult() ) ;
						}
						else if( pbar.getLastException() != null )
						{
							// den alten status wieder zurücksetzen
							updateInventur( "STMI", context, false ) ;
							context.getWindow().setStatusText( pbar.getLastException().getMessage() ) ;
						}
						else if( pbar.isCancelled() )
						{
							updateInventur( "STMI", context, false ) ;
							context.getWindow().setStatusText( "Vorgang abgebrochen." ) ;
						}
					}
					// editItem is then reloaded from the selection, as initEdit does but without
					// touching the date fields.
					if( context.selectedItem == null )
					{
						context.editItem = new DtaAbiStamm() ;
						context.editItem.pKey.manHH.copyFrom( dc.user.getManHH() ) ;
						context.editNrItem.setContent( "" ) ;
					}
					else
					{
						context.editItem.copyFrom( context.selectedItem ) ;
						context.editYearItem.setContent( context.editItem.pKey.abinummer.toString().substring( 0, 4 ) ) ;
						context.editNrItem.setContent( context.editItem.pKey.abinummer.toString().substring( 5 ) ) ;
					}
				}
			}
			else if( opecod.equals("GO") )
			{
				// GO follows a row click: the edit pane and buttons are rebuilt from the new
				// selection.
				initEdit( context ) ;
				initButtons( context ) ;
			}
			else if( opecod.equals( "GOGO" ) || opecod.equals( "NACH" ) || opecod.equals( "PLAN" ) || opecod.equals( "IBER") )
			{
				// The selected inventory decides the next dialog. Status 0 or IBER opens the area
				// plan; otherwise status 1, 2 or PLAN opens the gang query; otherwise status 3 or
				// 4 opens the results. So PLAN at status 0 still leads to the area plan.
				context.editItem.copyFrom( context.selectedItem ) ;
				context.editYearItem.setContent( context.editItem.pKey.abinummer.toString().substring( 0, 4 ) ) ;
				context.editNrItem.setContent( context.editItem.pKey.abinummer.toString().substring( 5 ) ) ;
				if( opecod.equals( "GOGO" ) )
				{
					initButtons(context);
				}
				int status = context.editItem.data.status.getContent() ;
				if( status==0 || opecod.equals("IBER") )
				{
					// Sachplan bearbeiten; dafür müssen Standorte vorhanden sein
					if( gebaeudeCache.size( context.editItem.pKey.manHH ) == 0 )
					{
						context.getWindow().setStatusText( "Es sind noch keine Standorte vorhanden." ) ;
						return( true ) ;
					}
					ContextBereich contextBereich = new ContextBereich( dc ) ;
					contextBereich.abiStamm = context.editItem ;
					contextBereich.editItem = new DtaAbiBereich() ;
					contextBereich.editItem.pKey.abistammPKey.copyFrom( context.editItem.pKey ) ;
					contextStack.push( contextBereich ) ;
				}
				else if( status == 1 || status == 2 || opecod.equals( "PLAN" ) )
				{
					// Gangauswahl
					ContextGangQry contextGangQry = new ContextGangQry( dc ) ;
					contextGangQry.globalGang = new DtaGang() ;
					contextGangQry.globalGang.pKey.abikey.copyFrom( context.editItem.pKey ) ;
					contextGangQry.abiStamm = context.editItem ;
					contextStack.push( contextGangQry ) ;
				}
				else if( status == 3 || status == 4 )
				{
					// Erfassung beendet
					Map<String, DtaErgListeSKey01> m = getErgHeadMap( dc.con, context.editItem.pKey.manHH.mandant.toString(), context.editItem.pKey.manHH.haushalt.toString(), context.editItem.pKey.abinummer.toString() ) ;
					// With more than one result head, one is chosen first in ContextNachQry. With
					// one head or none, the result list opens directly.
					if( m.size() > 1 )
					{
						// mehrere Ergebnisköpfe: erst auswählen
						ContextNachQry contextNachQry = new ContextNachQry( dc ) ;
						contextNachQry.abiStamm = context.editItem ;
						contextNachQry.ergebnisHeadMap = m ;
						contextStack.push( contextNachQry ) ;
					}
					else
					{
						// checken ob es was gibt, der könnte ja noch leer sein
						// Ergebnis-Head lesen oder anlegen - nur ein Satz
						ContextNach contextNach = new ContextNach( dc ) ;
						contextNach.abiStamm = context.editItem ;
						// mode is 3 at status 4 and 2 otherwise. The export button and auto-finish
						// are offered only outside mode 3.
						contextNach.mode = contextNach.abiStamm.data.status.getContent() == 4 ? 3 : 2 ;
						if( m.size() > 0 )
							contextNach.editItem = m.get( m.keySet().iterator().next() ) ;
						else
						{
							// Without any head, a head carrying only the inventory key is used and
							// the user is told that no results exist.
							contextNach.editItem = new DtaErgListeSKey01() ;
							contextNach.editItem.abikey.copyFrom( contextNach.abiStamm.pKey ) ;
							context.getWindow().setStatusText( "Keine Inventurergebnisse vorhanden." ) ;
						}
						// Ergebnis-Detail (Liste) lesen
						contextNach.resultMap = getErgListe( dc.con, contextNach.editItem ) ;
						contextNach.changed = false;
						contextStack.push( contextNach ) ;
					}
				}
			}
			else if( opecod.equals("LOAD") )
			{
				// LOAD defers its refresh with EventQueue.invokeLater, so it runs after the
				// current event. It then queues REFR through B2ActionQueue.
				EventQueue.invokeLater( new Runnable(){
					@Override
					public void run()
					{
						initEdit(context) ;
						initButtons(context) ;
						B2ActionQueue.getInstance().addAndExecute( new B2Action( context, "REFR", null ) ) ;
					}
				}) ;
			}
			else if( opecod.equals( "LOGVER" ) )
			{
				// sendLoginCodesByEmail runs under a progress bar and receives the context and the
				// injected serviceProvider, in that order.
				B2ProgressBar pbar = new B2ProgressBar( "Versende Emails.", this,
						"sendLoginCodesByEmail", new Object[] { context, serviceProvider } );
				pbar.start() ;
				if( pbar.getResult() != null )
				{
					context.getWindow().setStatusText( (String)pbar.getResult() ) ;
				}
				else if( pbar.getLastException() != null )
					context.getWindow().setStatusText( pbar.getLastException().getMessage() ) ;
				else if( pbar.isCancelled() )
					context.getWindow().setStatusText( "Vorgang abgebrochen." ) ;

			}
			else if( opecod.equals( "ICHK" ))
			{
				// checkInventur returns the raw return code of the INVCHECK request. 0 is reported
				// as correct, up to 2 offers stepping the status back, 3 to 5 offers unlocking the
				// items, and anything higher throws with the connection message.
				B2ProgressBar pbar = new B2ProgressBar( "Überprüfung Inventur", this,
						"checkInventur", new Object[] { context } );
				pbar.start();
				if( pbar.getResult() != null )
				{
					if( (Integer)pbar.getResult() == 0 )
					{
						// Inventur korrekt abgeschlossen
						context.getWindow().setStatusText( "Inventur wurde ordnungsgemäß beendet." );
					}
					else if( (Integer)pbar.getResult() <= 2 )
					{
						// Status zurücksetzen, damit nochmal bearbeitet werden kann
						int result = JOptionPane.showConfirmDialog(
										context.getWindow().getDesktopPane(),
										"Die Inventur wurde nicht korrekt abgeschlossen.\n" +
										"Soll die Inventur in den Status 'Zählung beendet' zurückgesetzt werden, \n" +
										"damit sie erneut abgeschlossen werden kann?",
										"Hinweis", JOptionPane.YES_NO_OPTION,
										JOptionPane.QUESTION_MESSAGE
										);
						if( result == JOptionPane.YES_OPTION )
						{
							// invZaehlungBeendet lowers the status by one. The table and buttons
							// are then rebuilt so they show the new status.
							B2ProgressBar pbar2 = new B2ProgressBar( "Inventur zurücksetzen", this, "invZaehlungBeendet", new Object[]{ context }	);
							pbar2.start();
							if( pbar2.getResult() != null )
							{
								initModel( context );
								initButtons( context );
								context.getWindow().setStatusText( (String)pbar2.getResult() );
							}
							else if( pbar2.getLastException() != null )
								context.getWindow().setStatusText( pbar2.getLastException().getMessage() );
							else if( pbar2.isCancelled() )
								context.getWindow().setStatusText( "Vorgang abgebrochen." );
						}
						else
							context.getWindow().setStatusText( "Aktion abgebrochen.");
					}
					else if( (Integer)pbar.getResult() <= 5)
					{
						// Inventare entsperren
						int result = JOptionPane.showConfirmDialog(
										context.getWindow().getDesktopPane(),
										"Es wurden nicht alle Inventare freigegeben.\n" +
										"Sollen die Inventare jetzt entsperrt werden?",
										"Hinweis", JOptionPane.YES_NO_OPTION,
										JOptionPane.QUESTION_MESSAGE
										);
						if( result == JOptionPane.YES_OPTION )
						{
							// invEntsperren sends ABISTAT/DELZ for this inventory and reports
							// success as text.
							B2ProgressBar pbar2 = new B2ProgressBar( "Inventare entsperren", this, "invEntsperren", new Object[]{ context }	);
							pbar2.start();
							if( pbar2.getResult() != null )
								context.getWindow().setStatusText( (String)pbar2.getResult() );
							else if( pbar2.getLastException() != null )
								context.getWindow().setStatusText( pbar2.getLastException().getMessage() );
							else if( pbar2.isCancelled() )
								context.getWindow().setStatusText( "Vorgang abgebrochen." );
						}
						else
							context.getWindow().setStatusText( "Aktion abgebrochen.");
					}
					else
					{
						throw new RuntimeException( dc.con.getMessage() ) ;
					}
				}
				else if( pbar.getLastException() != null )
					context.getWindow().setStatusText( pbar.getLastException().getMessage() );
				else if( pbar.isCancelled() )
					context.getWindow().setStatusText( "Vorgang abgebrochen." );
			}
			else if( opecod.equals("STAT") )
			{
				// The statistics context reads the selected inventory in onInitContext, since it
				// is opened over ContextInventur.
				context.getWindow().pushContext( new ContextAbiStatistik() ) ;
			}
			else if( opecod.equals("IDRU"))
			{
				// Without a selection, the inventory overview is printed: YES includes statistics,
				// NO leaves them out, CANCEL or closing prints nothing. With a selection, the
				// locations overview of that inventory is printed instead.
				if( context.selectedItem == null )
				{
					List<DtaAbiStamm> abiStammList = new ArrayList<DtaAbiStamm>();
					for( int rowIdx = 0; rowIdx < context.rowSorter.getViewRowCount(); rowIdx++ )
					{
						int selIdx = context.rowSorter.convertRowIndexToModel( rowIdx );
						abiStammList.add(  context.model.getRowValue( selIdx ) );
					}
					int result = JOptionPane.showConfirmDialog( context.getWindow().getDesktopPane(),
							"Sollen die Statistikdaten ebenfalls ausgedruckt werden?", "Mit Statistikdaten?",
							JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE );
					if( result == JOptionPane.YES_OPTION )
						new Preview().execute( null, "Übersicht der Inventuren", 1, 1, -1, new LayoutInventurUebersicht( serviceProvider, dc.user.getUser(), dc.user.getBuckr(), true, null ) ) ;
					else if( result == JOptionPane.NO_OPTION )
						new Preview().execute( null, "Übersicht der Inventuren", 1, 1, -1, new LayoutInventurUebersicht( serviceProvider, dc.user.getUser(), dc.user.getBuckr(), false, null ) ) ;
				}
				else
					new Preview().execute( null, "Übersicht Inventar Standorte", 1, 1, -1, new LayoutUebersichtInventarStandorte( serviceProvider, dc.user.getUser(), dc.user.getBuckr(), PojoConverter.convertToPojo(context.selectedItem, new AbiStamm()), null ) ) ;
			}
			else
			return( false ) ;
		}
		// ========================================
		else if( contextStack.peek() instanceof ContextBereich )
		// ========================================
		{
			ContextBereich context = (ContextBereich) contextStack.peek() ;
			
			if( opecod.equals("IWRT") || opecod.equals("IUPD") || opecod.equals("IDEL") )
			{
				// After a successful write, editItem follows the selection. An IWRT without a
				// selection keeps the typed values, and an IDEL that left nothing selected starts
				// a blank area.
				if( updateSachplan( opecod, context ) ) 
				{
					if( context.selectedItem == null )
					{
						if( opecod.equals("IDEL") )
						{
							context.editItem = new DtaAbiBereich() ;
							context.editItem.pKey.abistammPKey.copyFrom( context.abiStamm.pKey ) ;
						}
					}
					else
						context.editItem.copyFrom( context.selectedItem ) ;
				}
			}
			else if( opecod.equals("GO") )
			{
				// GO follows the clicked row; an empty click starts a blank area for this
				// inventory.
				context.selectedItem = currentDataItem ;
				if( context.selectedItem == null )
				{
					context.editItem = new DtaAbiBereich() ;
					context.editItem.pKey.abistammPKey.copyFrom( context.abiStamm.pKey ) ;
				}
				else
					context.editItem.copyFrom( context.selectedItem ) ;
			}
			else if( opecod.equals("GOGO") )
			{
				// GOGO opens the formula dialog only when a row is selected, since onInitContext
				// reads the selected area's formula.
				if( context.selectedItem != null )
				{
					context.getWindow().pushContext( new ContextBereichFormel() ) ;
				}
			}
			else if( opecod.equals("ISGB") )
			{
				// Changing a higher location level clears the levels below it: a building change
				// clears floor and room, and a floor change clears room. ISOR clears bereich and
				// ISHTYP clears unterTyp.
				context.editItem.data.etage.setContent("") ;
				context.editItem.data.raum.setContent("") ;
			}
			else if( opecod.equals("ISET") )
				context.editItem.data.raum.setContent("") ;
			else if( opecod.equals("ISOR") )
				context.editItem.data.bereich.setContent("") ;
			else if( opecod.equals("ISHTYP") )
				context.editItem.data.unterTyp.setContent("") ;
			else if( opecod.equals("DRUC") )
			{
				new Preview().execute( null, "Inventur - Sachplan "+context.abiStamm.pKey.abinummer.toString(), 1, 1, -1, new LayoutSachplan( serviceProvider, dc.user.getUser(), PojoConverter.convertToPojo(context.abiStamm, new AbiStamm()), null) ) ;
			}
			else if( opecod.equals("IFOR") )
			{
				// Button Formel-Dialog
				context.getWindow().pushContext( new ContextBereichFormel() ) ;
			}
			else if( opecod.equals("SHAL") )
			{
				// alle entweder in die Liste schieben oder rausnehmen
				if( context.openLines.size() == context.formelCount )
					context.openLines.clear() ;		// einklappen
				else
				{
					// alle Bereiche mit Formel aufklappen
					context.openLines.clear() ;
					// All areas with a formula are opened. formelCount is recounted afterwards by
					// initBereichFormelCount, so the next SHAL finds all of them open and
					// collapses.
					Map<String, DtaAbiBereich> map = dc.cacheManager.get( AbiBereichCache.class ).getAll( context.abiStamm.pKey ) ;
					context.formelCount = 0 ;
					for( DtaAbiBereich dtaAbiBereich : map.values() )
					{
						if( !dtaAbiBereich.data.formel.isContentEmpty() )
						{
							context.openLines.add( dtaAbiBereich ) ;
						}
					}
				}
				// The count is refreshed after each toggle so SHAL compares against the current
				// cache.
				initBereichFormelCount( context ) ;
			}
			else if( opecod.equals("SHOW") )
			{
				// Zeile oeffnen / schliessen
				if( context.openLines.contains( currentDataItem ) )
					context.openLines.remove( currentDataItem ) ;
				else
					context.openLines.add( currentDataItem ) ;
				initBereichFormelCount( context ) ;
			}
			else
				return( false ) ;
		}
		// ========================================
		else if( contextStack.peek() instanceof ContextBereichFormel )
		// ========================================
		{
			// The formula dialog either closes unchanged (CNCL) or checks the edited formula and
			// stores it on the area (UEBE).
			ContextBereichFormel contextSichtbarFormel = (ContextBereichFormel) contextStack.peek() ;
			if( opecod.equals("CNCL") )
			{
				contextSichtbarFormel.getWindow().popContext() ;
			}
			else if( opecod.equals("UEBE") )
			{
				// The free items of the user's mandant and bucKreis are built so the formula can
				// be checked against them. The text is wrapped in a temporary FreeItem with
				// datatyp "Schalter" and kategorie "Formel".
				Map<String, FreeItem> fiMap = FidMethods.createFreeItems(dc.cacheManager, dc.user.getMandantString(), dc.user.getBucKreisString(), "", "", null) ; 
				DtaFreeItem dfi = new DtaFreeItem() ;
				dfi.data.datatyp.fromExternalString("Schalter") ;
				dfi.data.kategorie.fromExternalString("Formel") ;
				dfi.data.formel.fromExternalString( contextSichtbarFormel.formel.trim() ) ;
				FreeItem newFi = new FreeItem( dfi ) ;
				try
				{
					// formelcheck
					FormelParser.checkFormel( newFi, fiMap, null, new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr()) ) ;
					// nur ueberspielen
					contextSichtbarFormel.editItem.data.formel.fromExternalString( contextSichtbarFormel.formel.trim() ) ;
					// Sachplan mit der neuen Formel aktualisieren
					contextSichtbarFormel.getWindow().popContext() ;
					// After the pop the area plan is on top again, and updateSachplan with IFOR
					// stores the formula. A FreeItemException from the check keeps the dialog open
					// and shows its message.
					ContextBereich cb = (ContextBereich) contextSichtbarFormel.getWindow().peekContext() ;
					updateSachplan( "IFOR", cb ) ;
				}
				catch( FreeItemException fie )
				{
					B2Protocol.getInstance().error( fie ) ;
					contextSichtbarFormel.getWindow().setStatusText( fie.getMessage() ) ;
				}
			}
			else
				return( false ) ;
		}
		// ========================================
		else if( contextStack.peek() instanceof ContextRaumSelect )
		// ========================================
		{
			ContextRaumSelect context = (ContextRaumSelect) contextStack.peek() ;
			// GO records the clicked room row as the selection that ENTER or GOGO later carry into
			// the counting dialog.
			if( opecod.equals( "GO" ) ) 
			{
				context.selectedItem = (DtaRaumListe) currentDataItem ;
			}
			else if( opecod.equals( "SHOW" ) )
			{
				// Open lines are tracked by getOpenLineKey, the joined building, floor and room. A
				// building line's key therefore has blank floor and room, and a floor line's key a
				// blank room.
				if( context.openLines.contains( getOpenLineKey( (DtaRaumListe)currentDataItem ) ) )
					context.openLines.remove( getOpenLineKey( (DtaRaumListe)currentDataItem ) ) ;
				else
					context.openLines.add( getOpenLineKey( (DtaRaumListe)currentDataItem ) ) ;
			}
			else if( opecod.equals( "SHAL" ) )
			{
				// SHAL collapses everything when any line is open. Otherwise it opens each
				// building and floor line that has floors or rooms below it among this gang's room
				// rows.
				if( context.openLines.size() > 0 )
					context.openLines.clear() ;
				else
				{
					context.openLines.clear() ;
					// With hideReady, the last status of Const.raumStatus is left out of the query
					// filter. With four statuses, for example, the filter is 0, 1, 2 instead of 0
					// to 3.
					boolean hideReady = context.hideReady.getContent().toString().equals("X") ;
					
					// Filterliste der zu lesenden Raum-Stati
					ArrayList<Integer> filterStatiList = new ArrayList<Integer>() ;
					for( int i=0; i<(hideReady ? Const.raumStatus.length-1 : Const.raumStatus.length); i++ )
						filterStatiList.add( i ) ;
					Integer[] filter= filterStatiList.toArray(new Integer[]{}) ;
					Map<String, DtaRaumListe> mRaumListe = dc.cacheManager.get( RaumListeCache.class	) .getAll( KeyConverter.getRaumListeSKey( context.gang.pKey, 1, filter) ) ;
					
					for( DtaRaumListe dtaRaumListe : mRaumListe.values() )
					{
						// Building-only rows, with floor and room blank, add nothing because they
						// have no parent line to open.
						if( dtaRaumListe.pKey.etage.isContentEmpty() && dtaRaumListe.pKey.raum.isContentEmpty() )
							continue ;
						// Etage-only?
						if( dtaRaumListe.pKey.raum.isContentEmpty() )
						{
							// A floor row opens its building line, which is the key with the floor
							// blanked; the room is already blank.
							DtaRaumListe tmpValue = new DtaRaumListe() ;
							tmpValue.pKey.copyFrom( dtaRaumListe.pKey ) ;
							tmpValue.pKey.etage.fromExternalString( "" ) ;
							if( !context.openLines.contains( getOpenLineKey( tmpValue ) ) )
								context.openLines.add( getOpenLineKey( tmpValue ) ) ;
						}
						else 
						// Raum
						{
							// A room row opens both its building line (floor and room blank) and
							// its floor line (room blank). tmpValue is reused for both keys.
							DtaRaumListe tmpValue = new DtaRaumListe() ;
							tmpValue.pKey.copyFrom( dtaRaumListe.pKey ) ;
							tmpValue.pKey.raum.fromExternalString( "" ) ;
							tmpValue.pKey.etage.fromExternalString( "" ) ;
							if( !context.openLines.contains( getOpenLineKey( tmpValue ) ) )
								context.openLines.add( getOpenLineKey( tmpValue ) ) ;
							tmpValue.pKey.copyFrom( dtaRaumListe.pKey ) ;
							tmpValue.pKey.raum.fromExternalString( "" ) ;
							if( !context.openLines.contains( getOpenLineKey( tmpValue ) ) )
								context.openLines.add( getOpenLineKey( tmpValue ) ) ;
						}
					}
				}
			}
			else if( opecod.equals( "ENTER" ) || opecod.equals( "GOGO" ) )
			{
				// ENTER or GOGO falls back to the current row when none was selected. The counting
				// dialog then reads gang, room and settings from this context in onInitContext.
				if( context.selectedItem == null )
					context.selectedItem = (DtaRaumListe) currentDataItem ;
				contextStack.push( new ContextAufnahme( dc ) ) ;
			}
			else if( opecod.equals( "EXIT" ) )
			{
				// EXIT pops room selection first. If ContextGangSelect is then on top, its
				// selected gang is re-read with GANGGET so the gang list shows the current status;
				// a failure only becomes status text.
				contextStack.pop() ;

				// DtaGang aus ContextStack holen, um den Status updaten zu können
				if( contextStack.peek() instanceof ContextGangSelect)
				{
					ContextGangSelect cgs = (ContextGangSelect) contextStack.peek();
					DtaGang dtaGang = cgs.selectedItem;
					if( dtaGang != null )
					{
						B3MessageGetRequest req = MessageFactory.newGetReq( MessageFactory.getGangReq ) ;
						B3MessageGetResponse resp = MessageFactory.newGetResp( MessageFactory.getGangResp ) ;
						req.pKey.copyFrom( dtaGang.pKey );
						if( dc.con.anfragen3( "GANGGET", "IANZ", req, resp ) == 0 )
							dtaGang.data.copyFrom( resp.data );
						else
							context.getWindow().setStatusText( dc.con.getMessage() ) ;
					}
				}
			}
			else if( opecod.equals( "REFR" ) )
			{
				// fertige Räume ausgeblendet -> Auswahl eines fertigen Raums aufheben
				if( context.selectedItem != null )
				{
					if( context.hideReady.getContent().equals("X") && context.selectedItem.data.status.getContent() == 3 )
						context.selectedItem = null ;
				}
			}
			else
				return( false ) ;
		}
		// ========================================
		else if( contextStack.peek() instanceof ContextAufnahme )
		// ========================================
		{
			ContextAufnahme context = (ContextAufnahme) contextStack.peek() ;

			if( opecod.equals( "GO" ) ) 
			{
				// GO selects the clicked count record, or resets to a blank record for an empty
				// click. The input field is emptied either way.
				context.selectedItem = (DtaZaehlListe) currentDataItem ;
				if( context.selectedItem == null )
					resetAufnahmeDialog( context ) ;
				else
					selectZaehlSatz( context ) ;
				context.nummer.fromExternalString( "" ) ;
			}
			else if( opecod.equals( "CHMO" ) )
			{
				// CHMO changes the input mode: initNummer swaps the input field type before the
				// row is selected again.
				initNummer( context ) ;
				context.selectedItem = (DtaZaehlListe) currentDataItem ;
				if( context.selectedItem == null )
					resetAufnahmeDialog( context ) ;
				else
					selectZaehlSatz( context ) ;
			}
			else if( opecod.equals( "CHGT" ) )
			{
				// Reiterwechsel
				if( context.activePanelIdx != context.tabbedPanel.getSelectedIndex() )
				{
					// activePanelIdx tracks the tab in use, and resetAufnahmeDialog and
					// selectZaehlSatz use it to decide which panel to act on. The reset happens
					// only when the tab really changed.
					context.activePanelIdx = context.tabbedPanel.getSelectedIndex() ;
					resetAufnahmeDialog( context ) ;
				}
			}
			else if( opecod.equals( "SUCH" ) )
			{
				// Suche nach Inventarnummer und/oder Fremdschlüssel; nicht gefunden -> unbekanntes Inventargut
				if( context.selectedItem != null )
					return( true ) ;
				
				// In "InvNr & FS" mode, the input always becomes the foreign key and also the
				// number when it fits the number field. Input that is too long or fails to parse
				// leaves the number blank, so the search then goes by foreign key alone.
				if( context.inputMode.toString().trim().equals( "InvNr & FS" ) )
				{
                    try
                    {
                        context.editItem.data.fremdschluessel.fromExternalString( context.nummer.toExternalString() ) ;
                        // extLen is the external length of the number field. For example, with a
                        // 12-character field a 20-character barcode counts as foreign key only.
                        if( context.nummer.toExternalString().trim().length() <= context.editItem.pKey.nummer.extLen() )
                            context.editItem.pKey.nummer.fromExternalString( context.nummer.toExternalString().trim() ) ;
                        else
                            context.editItem.pKey.nummer.fromExternalString( "" ) ;
                    } 
                    catch( Exception ex ) 
                    { 
                        context.editItem.pKey.nummer.fromExternalString( "" ) ;
                    }
					
					// wenn nichts eingegeben, dann Fehler
					if( context.editItem.pKey.nummer.isContentEmpty()  && context.editItem.data.fremdschluessel.isContentEmpty() )
					{
						context.getWindow().setStatusText( "Inventarnummer oder Fremdschlüssel erforderlich." ) ;
						context.nummer.setFAttribut( 'X' ) ;	// blink
						return( true ) ;
					}
					// In this mode a number with a dot and an incrementable formatter, an invalid
					// number, or one in the template range is dropped rather than rejected,
					// leaving the search to the foreign key.
					IInvNumFormatter formatter = (IInvNumFormatter) context.editItem.pKey.nummer.getFormatter() ;
					if( context.editItem.pKey.nummer.toString().indexOf( "." ) > -1  && formatter.canIncrement() )
						context.editItem.pKey.nummer.fromExternalString( "" ) ;	// no suche
					IInvNumFormatter formatter1 = (IInvNumFormatter) context.editItem.pKey.nummer.getFormatter() ;
					if( !formatter1.isValidInvNr( context.editItem.pKey.nummer.toString() ) )
						context.editItem.pKey.nummer.fromExternalString( "" ) ;	// no suche
					else if( Methods.isInTemplateRange( context.editItem.pKey.nummer.toString() ) )
						context.editItem.pKey.nummer.fromExternalString( "" ) ;	// no suche
                    
				}
				else if( context.inputMode.toString().trim().equals( "InventarNr." ) )
				{
					// vollständige InvNr = ohne .
					 try
                     {
						// In "InventarNr." mode the input must parse as a number. A parse error
						// shows the exception text, marks the field with 'X' and stops the search.
						context.editItem.pKey.nummer.fromExternalString( context.nummer.toExternalString() ) ;
					} 
                    catch( Exception e ) 
                    {
                        context.getWindow().setStatusText( e.getMessage() ) ;
                        context.nummer.setFAttribut( 'X' ) ;
                        return( true ) ;
                    }
					
					// wenn nichts da ist
					if( context.editItem.pKey.nummer.isContentEmpty() )
					{
						context.getWindow().setStatusText( "Inventarnummer erforderlich." ) ;
						context.nummer.setFAttribut( 'X' ) ;	// blink
						return( true ) ;						
					}
					// wenn da, aber nix richtiges
					IInvNumFormatter formatter = (IInvNumFormatter) context.editItem.pKey.nummer.getFormatter() ;
					// A dot with an incrementable formatter marks the number as incomplete;
					// invalid numbers and those in the template range are rejected the same way
					// below.
					if( context.editItem.pKey.nummer.toString().indexOf( "." ) > -1 && formatter.canIncrement() )
					{
						context.getWindow().setStatusText( "Vollständige Inventarnummer erforderlich." ) ;
						context.nummer.setFAttribut( 'X' ) ;	// blink
						return( true ) ;						
					}
					// leere nummern treten hier garnicht auf.. das wurde oben aufgefangen
					IInvNumFormatter formatter1 = (IInvNumFormatter) context.editItem.pKey.nummer.getFormatter() ;
					if( !formatter1.isValidInvNr( context.editItem.pKey.nummer.toString() ) )
                    {
						context.getWindow().setStatusText( "Ungültige Inventarnummer." ) ;
						context.nummer.setFAttribut( 'X' ) ;	// blink
						return( true ) ;						
					}
					else if( Methods.isInTemplateRange( context.editItem.pKey.nummer.toString() ) )
                    {
                        context.getWindow().setStatusText( "Ungültige Inventarnummer." ) ;
                        context.nummer.setFAttribut( 'X' ) ;	// blink
                        return( true ) ;                        
                    }
				}
				else if( context.inputMode.toString().trim().equals( "Fremdschlüssel" ) )
				{
					// In foreign-key mode the raw input is copied into fremdschluessel, and the
					// number already in editItem is left as it is.
					context.editItem.data.fremdschluessel.copyFrom( context.nummer ) ;
					// wenn nichts da, dann nicht mit beenden
					if( context.editItem.data.fremdschluessel.isContentEmpty() )
					{
						context.getWindow().setStatusText( "Fremdschlüssel erforderlich." ) ;
						context.nummer.setFAttribut( 'X' ) ;	// blink
						return( true ) ;
					}
				}
				// select
	            context.dtaZaehlListeMap = getZaehlDatenProInventarnummerUndFremdschluessel( context.editItem ) ;
				if( context.dtaZaehlListeMap.size() > 1 )
				{
					contextStack.push( new ContextInventarSelect() ) ;
					return( true ) ;
				}
				// Satz | null
				DtaZaehlListe dtaZaehl = null ;
				if( context.dtaZaehlListeMap.size()>0 )
				{
					dtaZaehl = context.dtaZaehlListeMap.values().iterator().next() ;								
				}
				// sperren stays false unless the item was already counted at another room.
				// autoErfassung starts from the dialog's check box, and each check below may
				// switch it off for this search.
				context.sperren = false ;
				boolean autoErfassung = context.autoErfassung.isTrue() ;
				
				// ist der Satz?
				if( dtaZaehl != null )
				{
					// Ist-Standort weicht vom aktuellen Standort ab?
					if( !context.standort.pKey.gebaeude.isContentEqual( dtaZaehl.data.istgebaeude ) ||
						!context.standort.pKey.etage.isContentEqual( dtaZaehl.data.istetage ) ||
						!context.standort.pKey.raum.isContentEqual( dtaZaehl.data.istraum )
					)
					{
						// bereits an einem anderen Standort erfasst -> sperren
						if( !dtaZaehl.data.istgebaeude.isContentEmpty() )
						{
							// sperren = true blocks saving. The message names the item as
							// number/foreign key, with "?" for generated numbers that start with a
							// backslash.
							context.sperren = true ;
							StringBuffer sb = new StringBuffer() ;
							if( dtaZaehl.pKey.nummer.toString().startsWith("\\") )
								sb.append("?") ;
							else
								sb.append( dtaZaehl.pKey.nummer.toString().trim() ) ;
							if( !dtaZaehl.data.fremdschluessel.isContentEmpty() )
							{
								if( sb.length() > 0 )
									sb.append( "/" ) ;
								sb.append( dtaZaehl.data.fremdschluessel.toString().trim() ) ;
							}
							context.getWindow().setStatusText( "Inventar " + sb.toString() 
									+ " wurde bereits am Standort "
									+ dtaZaehl.data.istgebaeude.toString().trim()
									+ "-"
									+ dtaZaehl.data.istetage.toString().trim()
									+ "-"
									+ dtaZaehl.data.istraum.toString().trim()
									+ " erfasst." ) ;
							context.editItem.pKey.nummer.setFAttribut( 'X' ) ;
		                    return( true );
						}
						// noch nicht erfasst, aber Soll-Standort abweichend
						else
						{
							// The item is not counted yet but is expected elsewhere. Only the
							// first mismatching level is reported, using the mandant's label for
							// that level, and auto capture is switched off so the user confirms.
							if( !dtaZaehl.data.sollgebaeude.isContentEqual( context.standort.pKey.gebaeude ) )
							{
								context.getWindow().setStatusText( "Inventargut befindet sich im falschen " + context.dtaMandant.data.bezeichnungGebaeude.getContent().trim() + "." ) ;
								autoErfassung = false ;
							}
							else if( !dtaZaehl.data.solletage.isContentEqual( context.standort.pKey.etage ) )
							{
								context.getWindow().setStatusText( "Inventargut befindet sich auf der falschen " + context.dtaMandant.data.bezeichnungEtage.getContent().trim() + "." ) ;
								autoErfassung = false ;
							}
							else if( !dtaZaehl.data.sollraum.isContentEqual( context.standort.pKey.raum ) )
							{
								context.getWindow().setStatusText( "Inventargut befindet sich im falschen " + context.dtaMandant.data.bezeichnungRaum.getContent().trim() + "." ) ;
								autoErfassung = false ;
							}
						}
					}
					// Menge ungleich 1
					if( dtaZaehl.data.sollmenge.getContent().compareTo( new BigDecimal( "1" ) ) != 0 )
						autoErfassung = false ;	// erfordert Mengenauswahl -> entweder Liste oder Dialog
					// An uncounted record is selected in the soll panel, and tab 0 is shown unless
					// auto capture saves it at once. A counted one can only be at this same room
					// here; it is selected in the ist panel on tab 1 and never auto-captured.
					if( dtaZaehl.data.istgebaeude.isContentEmpty() )
					{
						context.selectedItem = (DtaZaehlListe) context.sollScrollPanel.setSelectedItem( dtaZaehl ) ;
						if( !autoErfassung )
							context.activePanelIdx = 0 ;
					}
					else
					{
						autoErfassung = false ;
						context.selectedItem = (DtaZaehlListe) context.istScrollPanel.setSelectedItem( dtaZaehl ) ;
						if( context.selectedItem != null )
							context.activePanelIdx = 1 ;
					}
					// Inhalt darstellen
					selectZaehlSatz( context ) ;
				}
				// unbekanntes Inventargut
				else
				{
					// Anzulegender Satz
					context.sperren = false ;
					// For an unknown item, editItem keeps the searched number and/or foreign key
					// and gets the fixed description "unbekanntes Inventargut". It gets an empty
					// soll location, zero quantities and the current room as ist location;
					// updateZaehlliste and the IWRT prompt recognise it by that description.
					context.editItem.pKey.gangkey.copyFrom( context.gang.pKey ) ;
					context.editItem.data.bezeichnung.setContent( "unbekanntes Inventargut" ) ;
					context.editItem.data.sollgebaeude.setContent( "" ) ;
					context.editItem.data.solletage.setContent( "" ) ;
					context.editItem.data.sollraum.setContent( "" ) ;
					context.editItem.data.sollmenge.setContent( 0L ) ;
					context.editItem.data.istgebaeude.copyFrom( context.standort.pKey.gebaeude ) ;
					context.editItem.data.istetage.copyFrom( context.standort.pKey.etage ) ;
					context.editItem.data.istraum.copyFrom( context.standort.pKey.raum ) ;
					context.editItem.data.istmenge.setContent( 0L ) ;
					context.editItem.data.zeitstempel.setContent( "" ) ;
					context.editItem.data.userid.setContent( "" ) ;
					context.getWindow().setStatusText( "unbekanntes Inventargut" ) ;
					autoErfassung = false ;
					// Focus is reset so the dialog chooses its focus again for the new record.
					context.setFocusInitialized( false ) ;
					context.setFocusCandidateName( null ) ;
				}
				// The tab chosen by the branches above is applied to the tabbed panel.
				context.tabbedPanel.setSelectedIndex( context.activePanelIdx ) ;
				
				// automatisch erfassen und Dialog für die nächste Eingabe leeren
				if( autoErfassung )
				{
					try
					{
						// Auto capture writes with IWRT and clears the dialog. A RuntimeException
						// from the write only becomes the status text and keeps the found record
						// on screen.
						updateZaehlliste("IWRT", context) ;
						resetAufnahmeDialog( context ) ;
						context.nummer.fromExternalString("") ;
					}
					catch( RuntimeException re )
					{ 
						context.getWindow().setStatusText( re.getMessage() ) ;
						return( true ) ;

					}
				}
			}
			else if( opecod.equals("CLIC") )
			{
				// The room-exit status boxes act like radio buttons. The clicked item, matched by
				// identity, gets "X" and every other one a blank.
				for( int i=0; i<context.contextRaumExit.status.length; i++ )
				{
					if( context.contextRaumExit.status[i]== currentDataItem )
						context.contextRaumExit.status[i].setContent("X") ;
					else
						context.contextRaumExit.status[i].setContent(" ") ;
				}
			}
			else if( opecod.equals("IWRT") || opecod.equals("IDEL") )	// Satz speichern / löschen
			{
				// Sonderfall?
				if( opecod.equals("IWRT")
						&& context.editItem.data.bezeichnung.toString().trim().equals( "unbekanntes Inventargut" )
						&& !context.editItem.pKey.nummer.isContentEmpty() 
						&& !context.editItem.pKey.nummer.toString().startsWith("\\")
						&& !context.editItem.data.fremdschluessel.isContentEmpty() )
				{
					// ask welches
					Object[] options = {"InventarNr.", "Fremdschlüssel", "Abbrechen"};
						// Shown for an unknown item that has both a real number (not a generated
						// backslash number) and a foreign key. YES_OPTION (0) is the first button
						// and keeps the number, NO_OPTION (1) the second and keeps the foreign
						// key; the third button or closing cancels.
						int rc = JOptionPane.showOptionDialog( context.getWindow().getDesktopPane(), 
								"Soll der Barcode als Inventarnummer oder als Fremdschlüssel verarbeitet werden?",
								"Barcode",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE,
								null, options, options[2]) ;
					if( rc==JOptionPane.YES_OPTION )
					{
						// InventarNr -> FS löschen
						context.editItem.data.fremdschluessel.fromExternalString( "" ) ;
					}
					else if( rc==JOptionPane.NO_OPTION )
					{
						// FS -> InventarNr rücksetzen
						context.editItem.pKey.nummer.fromExternalString("") ;
					}
					else
					{
						// vorgang abbrechen
						context.getWindow().setStatusText( "Vorgang abgebrochen." ) ;
						return( true ) ;
					}
				}
				// After writing or deleting, the dialog is reset and the input cleared for the
				// next item. Exceptions from updateZaehlliste reach the caller.
				updateZaehlliste( opecod, context ) ;
				resetAufnahmeDialog( context ) ;
				context.nummer.fromExternalString("") ;
			}
			else if( opecod.equals("ICAN") )			// Button Abbrechen
				resetAufnahmeDialog( context ) ;
			else if( opecod.equals("LEAV") )			// weg von hier
			{
				// LEAV opens the room-exit panel inside the counting dialog instead of pushing a
				// context. contextRaumExit being non-null is what beforeRemoveContext and
				// onKeyEvent test for.
				context.helpParameter = "EXIT" ;
				context.contextRaumExit = new ContextRaumExit( dc ) ;
				context.setFocusInitialized( false ) ;
				context.setFocusCandidateName( null ) ;
				context.contextRaumExit.dtaMandant = context.dtaMandant ;
				context.contextRaumExit.editItem = context.standort ;
				
				// preview Daten bereitstellen
				int n = zaehllisteCache.size( KeyConverter.getZaehlListeSKey( context.standort.pKey, "I" ) ) ;
				context.contextRaumExit.modified = n>0 ;
				for( int i=0; i<context.contextRaumExit.status.length; i++ )
					context.contextRaumExit.status[i].setContent( context.standort.data.status.getContent()==i ? "X" : " " ) ;
				if( n>0 )
					context.contextRaumExit.status[0].setContent(" ") ;
			}
			else if( opecod.equals("EXIT") )
			{
				// The first checked status index becomes the room status. With none checked, the
				// panel stays open with a message.
				boolean hasStatus = false ;
				for( int i=0; i<context.contextRaumExit.status.length; i++ )
				{
					if( context.contextRaumExit.status[i].getContent().equals("X") )
					{
						context.contextRaumExit.editItem.data.status.setContent(i) ;
						hasStatus = true ;
						break ;
					}
				}
				if( hasStatus )
				{
					// Choosing status 3 while records remain under the "S" key for this room asks
					// for confirmation. NO or closing the prompt keeps the panel open.
					if( context.contextRaumExit.editItem.data.status.getContent()==3 )
					{
						// wenn S dann nachfragen
						DtaRaumListePKey pKey = context.standort.pKey ;
						Map<String, DtaZaehlListe> m = dc.cacheManager.get( ZaehllisteCache.class ).getAll( KeyConverter.getZaehlListeSKey( pKey, "S" ) ) ;
						if( m.size() > 0 )
						{
							// dann Nachfrage
							int result = JOptionPane.showConfirmDialog( context.getWindow().getDesktopPane(), 
									"Es sind noch nicht alle Inventare gezählt.\n\n" + createQuestion( context.standort, context.dtaMandant ),
									createCaption( context.standort, context.dtaMandant ), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) ;
							if( result==JOptionPane.NO_OPTION || result==JOptionPane.CLOSED_OPTION )
								return( true ) ;
						}
					}
					// The panel closes and the counting dialog pops only when updateRaumliste
					// succeeded; otherwise its message stays in the status line.
					if( updateRaumliste( "IUPD", context ) )
					{
						context.contextRaumExit = null ;
						contextStack.pop() ;
					}
				}
				else
				{
					context.getWindow().setStatusText( "Raum-Status muss ausgewählt werden." ) ;
				}
			}
			else if( opecod.equals("CANCL") )
			{
				// CANCL closes only the exit panel and resets focus; the room status is not
				// changed.
				context.setFocusInitialized( false ) ;
				context.setFocusCandidateName( null ) ;
				context.contextRaumExit = null ;
			}
			else if( opecod.equals("INEU") )
			{
                try
                {
					// INEU opens ContextInv for a new record after parsing the input as number.
					// What ContextInv saves comes back through onUpdateContext as IWRI or IUPI.
					context.editItem.pKey.nummer.fromExternalString( context.nummer.toExternalString() ) ;
				} 
                catch( Exception e ) 
                {
                    context.getWindow().setStatusText( e.getMessage() ) ;
                    context.nummer.setFAttribut( 'X' ) ;
                    return( true ) ;
				}
								
				// ohne Nummer nur, wenn der Gang einen Nummernbereich hat
				if( context.editItem.pKey.nummer.isContentEmpty() && context.gang.data.numvon.isContentEmpty() )
				{
					context.nummer.setFAttribut( 'X' ) ;
					context.getWindow().setStatusText( "Inventarnummer erforderlich." ) ;
					return( true ) ;
				}
				ContextInv contextInv = new ContextInv( dc ) ;
				contextStack.push( contextInv ) ;
			}
			else if( opecod.equals("IANZ") )
			{
				// IANZ opens the same ContextInv without checking the input.
				ContextInv contextInv = new ContextInv( dc ) ;
				contextStack.push( contextInv ) ;
			}
			else if( opecod.equals("FOTO") )
			{
				ContextFotoShow contextFotoShow = new ContextFotoShow() ;
				contextStack.push( contextFotoShow ) ;
			}
			else if( opecod.equals("BEME") )
			{
				// BEME writes the remark through updateZaehlliste without resetting the dialog.
				updateZaehlliste( opecod, context ) ;
			}
			else
				return( false ) ;
		}
		// ========================================
		else if( contextStack.peek() instanceof ContextInventarSelect )
		// ========================================
		{
			ContextInventarSelect context = (ContextInventarSelect) contextStack.peek() ;
			// The reaction depends on what lies below the chooser. Over the counting dialog both
			// codes just pop and onUpdateContext reads the choice. Over the result list, UEBE
			// opens ContextInv on the choice and CNCL pops.
			B2DialogContext prevContext = context.controller.getWindow( context ).getPreviousContext( context ) ;
			if( prevContext instanceof ContextAufnahme )
			{		
				if( opecod.equals("UEBE") )
				{
					context.getWindow().popContext() ;
				}
				else if( opecod.equals("CNCL") )
				{
					context.getWindow().popContext() ;
				}
				else
					return( false ) ;
			}
			else if( prevContext instanceof ContextNach )
			{		
				if( opecod.equals("UEBE") )
				{
					ContextInv contextInv = new ContextInv( dc ) ;
					contextStack.push( contextInv ) ;
				}
				else if( opecod.equals("CNCL") )
				{
					contextStack.pop() ;
				}
				else
					return( false ) ;
			}
			else
				return( false ) ;
		}
		// =========================================
		else if( contextStack.peek() instanceof ContextNachQry )
		// =========================================
		{
			ContextNachQry context = (ContextNachQry) contextStack.peek() ;
			// GOGO or IANZ opens the chosen head's result list. A row passed with the command
			// replaces the earlier selection, and the rows are read fresh from the server with
			// changed cleared.
			if( opecod.equals("GOGO") || opecod.equals( "IANZ" ) )
			{
				ContextNach contextNach = new ContextNach( dc ) ;
				contextNach.abiStamm = context.abiStamm ;
				if( currentDataItem!= null )
					context.selectedItem = (DtaErgListeSKey01) currentDataItem;
				contextNach.editItem = context.selectedItem ;
				contextNach.changed = false ;
				contextNach.resultMap = getErgListe( dc.con, contextNach.editItem ) ;
				contextNach.mode = context.abiStamm.data.status.getContent() == 4 ? 3 : 2 ;
				contextStack.push( contextNach ) ;
			}
			else if( opecod.equals("GO") )
			{
				context.selectedItem = (DtaErgListeSKey01) currentDataItem ;
			}
			else if( opecod.equals("DRUC") )
			{
				// The print choice dialog takes head map, selection and abiStamm from this context
				// in onInitContext.
				context.getWindow().pushContext( new ContextDruckAuswahlNachbearbeitung() ) ;
			}
			else if( opecod.equals( "EXINV" ) )
			{
				// Export der ignorierten Neuerfassungen
				ArrayList<DtaFilter> filterList = FilterCtrl.getFilterList( "InventarIgnoredNew", "Export" ) ;
				ContextFilterQry contextFilterSelect = new ContextFilterQry( dc ) ;
				contextFilterSelect.manHH.copyFrom( dc.user.getManHH() ) ;
				contextFilterSelect.workMode = "Export" ;
				contextFilterSelect.filterList = filterList ;
				contextFilterSelect.params = context.abiStamm.pKey ;
				contextStack.push( contextFilterSelect ) ;
			}
			else
				return( false ) ;
		}
		// =========================================
		else if( contextStack.peek() instanceof ContextNach )
		// =========================================
		{
			ContextNach context = (ContextNach) contextStack.peek() ;
			// SHOD toggles detail rows by object, while SHOW below toggles item lines by number.
			if( opecod.equals( "SHOD" ) )
			{
				if( context.openDetails.contains( currentDataItem ) )
					context.openDetails.remove( currentDataItem ) ;
				else
					context.openDetails.add( (DtaErgListe) currentDataItem ) ;
			}
			else if( opecod.equals( "SHOW" ) )
			{
				DtaErgListe dta = (DtaErgListe) currentDataItem ;
				if( context.openLines.contains( dta.pKey.nummer.getContent() ) )
					context.openLines.remove( dta.pKey.nummer.getContent() ) ;
				else
					context.openLines.add( dta.pKey.nummer.getContent() ) ;
			}
			else if( opecod.equals( "SHAL" ) )
			{
				// alle entweder in die Liste schieben oder rausnehmen
				if( context.editItem.fertig.getContent() == context.openLines.size() )
					context.openLines.clear() ;		// einklappen
				else
				{
					// alle fertigen Inventare aufklappen
					context.openLines.clear() ;
					for( DtaErgListe dta : context.resultMap.values() )
					{
						if( dta.pKey.gangnr.toString().equals("999") && dta.data.chkfertig.getContent().equals("X") )
							context.openLines.add( dta.pKey.nummer.getContent() ) ;
					}
				}
			}
			else if( opecod.equals( "CHKX" ) )	// nachbearb. : Auswahl
			{
				// A click sets chkauswahl only when it was empty, so clicking a selected row keeps
				// it selected. processAuswahl then clears the item's other rows and copies the
				// clicked row into the 999 row.
				DtaErgListe clickedDta = (DtaErgListe) currentDataItem ;
				if( clickedDta.data.chkauswahl.isContentEmpty() )
					clickedDta.data.chkauswahl.setContent( "X" ) ;
				processAuswahl( context, clickedDta ) ;
			}
			else if( opecod.equals( "CHKF" ) )	// nachbearb. : Ready
				processFertig( context, (DtaErgListe) currentDataItem ) ;
			else if( opecod.equals( "TAKE" ) )
			{
				// TAKE sends the row as ELSTPUT/TAKE. On success every row of the item is
				// unmarked, the 999 row loses location, quantity, user and timestamp, and gang
				// rows between 000 and 999 without a foreign key take the selected one.
				context.selectedItem = (DtaErgListe) currentDataItem ;
				B3MessagePutRequest req = MessageFactory.newPutReq( MessageFactory.putElstReq ) ;
				B3MessagePutResponse resp = MessageFactory.newPutResp( MessageFactory.putElstResp ) ;
				req.getPKeyZeile( 0 ).copyFrom( context.selectedItem.pKey ) ;
				req.getDataZeile( 0 ).copyFrom( context.selectedItem.data ) ;
				if( dc.con.anfragen3( "ELSTPUT", "TAKE", req, resp ) == 0 )
				{
					// alle Zeilen der Inventarnummer zurücksetzen
					for( String key : context.resultMap.keySet() )
					{
						if( key.startsWith( context.selectedItem.pKey.nummer.getContent() ) )
						{
							DtaErgListe dta = context.resultMap.get( key ) ;
									dta.data.chkauswahl.setContent( " " ) ;
									dta.data.chkfertig.setContent( " " ) ;
									dta.data.chkignore.setContent( " " ) ;
									if( dta.pKey.gangnr.toString().compareTo("999")==0 )
									{
										dta.data.gebaeude.setContent( "" ) ;
										dta.data.etage.setContent( "" ) ;
										dta.data.raum.setContent( "" ) ;
										dta.data.menge.setContent( 0L ) ;
										dta.data.userid.setContent( "" ) ;
										dta.data.zeitstempel.setContent( "" ) ;
									}
									// Fremdschlüssel in die Gangzeilen übernehmen
									if( dta.pKey.gangnr.toString().compareTo("000")>0 && dta.pKey.gangnr.toString().compareTo("999")<0 && dta.data.fremdschluessel.isContentEmpty() )
										dta.data.fremdschluessel.copyFrom( context.selectedItem.data.fremdschluessel ) ;
						}
					}
					// The cached abinummer is dropped under haushalt + number, and the foreign-key
					// groups are rebuilt from the changed rows.
					context.abinummerCache.remove( context.selectedItem.pKey.abikey.manHH.haushalt.toString() + context.selectedItem.pKey.nummer.toString() ) ;
					initFremdschluesselMap( context ) ;
				}
				else
				{
					// A failed put raises a checked Exception with the connection message.
					throw new Exception( dc.con.getMessage() ) ;
				}
			}
			else if( opecod.equals( "SHOI" ) || opecod.equals( "IANZ" ) )
			{
				// SHOI or IANZ opens ContextInv for the clicked row; an IUPN close returns its
				// edits through onUpdateContext.
				context.selectedItem = (DtaErgListe) currentDataItem ;
				ContextInv contextInv = new ContextInv( dc ) ;
				contextStack.push( contextInv ) ;
			}
			else if( opecod.equals( "AUFE" ) )	// Auto Fertig
			{
				// The auto-finish dialog pops on AUFE, and onUpdateContext then runs
				// processAutoFertig with its check boxes.
				contextStack.push( new ContextAutoFertig() ) ;
			}
			else if( opecod.equals( "EXINV" ) )
			{
				// Export der ignorierten Neuerfassungen
				ArrayList<DtaFilter> filterList = FilterCtrl.getFilterList( "InventarIgnoredNew", "Export" ) ;
				ContextFilterQry contextFilterSelect = new ContextFilterQry( dc ) ;
				contextFilterSelect.manHH.copyFrom( dc.user.getManHH() ) ;
				contextFilterSelect.workMode = "Export" ;
				contextFilterSelect.filterList = filterList ;
				contextFilterSelect.params = context.abiStamm.pKey ;
				contextStack.push( contextFilterSelect ) ;
			}
			else if( opecod.equals( "SHDF" ) )
			{
				// SHDF opens the foreign-key chooser for the clicked row, listing its group from
				// fremdschluesselMap.
				context.selectedItem = (DtaErgListe) currentDataItem ;
				contextStack.push( new ContextInventarSelect() ) ;
			}
			else if( opecod.equals( "NBEM" ) )	// Sonstige Bemerkung
			{
				context.selectedItem = (DtaErgListe) currentDataItem ;
				context.getWindow().pushContext( new ContextSonstigeBemerkung() ) ;
			}
			else if( opecod.equals( "SAVE" ) )
			{
				// After a successful save the export button is re-evaluated and changed is
				// cleared; a failure keeps changed set.
				if( updateErgebnisListe( context ) )
				{
					initShowExpIgnNeu( context ) ;
					context.changed = false ;
				}
			}
			// --------------------------------------------- 
			else if( opecod.equals( "DRUC" ) )		// Drucken
			// ---------------------------------------------
			{
            	if( context.changed )
            	{
					// geänderte Daten müssen vor dem Druck gespeichert sein
					int result = JOptionPane.showConfirmDialog( context.getWindow().getDesktopPane(), 
							"Die geänderten Daten müssen vor dem Druck der Ergebnisliste gespeichert werden.\n\nSollen die Änderungen jetzt gespeichert werden?",
							"Daten speichern?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) ;
					// OK_OPTION and YES_OPTION share the value 0, so YES saves. If saving fails or
					// the user answers NO, changed stays true and nothing is printed.
					if( result == JOptionPane.OK_OPTION )
					{
						if( updateErgebnisListe( context ) )
							context.changed = false ;
					}
            	}
            	if( !context.changed )
            	{
            		// keine Änderungen mehr vorhanden
            		context.getWindow().pushContext( new ContextDruckAuswahlNachbearbeitung() ) ;
            	}
			}
			else
				return( false ) ;
		}
		// =========================================
		else if( contextStack.peek() instanceof ContextDruckAuswahlNachbearbeitung )
		// =========================================
		{
			ContextDruckAuswahlNachbearbeitung context = (ContextDruckAuswahlNachbearbeitung) contextStack.peek() ;
			if( opecod.equals( "DRU" ) )
			{
				// The parameter order must match druckeErgebnisliste, which reads indexes 0 to 5;
				// serviceProvider goes last. The print dialog closes afterwards whether printing
				// failed or not.
				B2ProgressBar pbar = new B2ProgressBar( "Ergebnisliste Inventur "+context.abiStamm.pKey.abinummer.toString(), CtrlAbi.class, "druckeErgebnisliste", new Object[]{ context.ergebnisHeadMap, context.abiStamm, context.selectedItem, context.kurz, context.filter, context.mitAenderungen, serviceProvider } ) ;
				pbar.start() ;
				if( pbar.getLastException() != null )
					context.getWindow().setStatusText( pbar.getLastException().getMessage() ) ;
				context.getWindow().popContext() ;
			}
		}
		else if( contextStack.peek() instanceof ContextSonstigeBemerkung )
		// =========================================
		{
			ContextSonstigeBemerkung contextSonstigeBemerkung = (ContextSonstigeBemerkung) contextStack.peek() ;
			if( opecod.equals( "UEBE" ) )
			{
				// UEBE writes the edited text back into the row's nachbemerkung, and
				// onUpdateContext then marks the result list changed.
				contextSonstigeBemerkung.editItem.data.nachbemerkung.fromExternalString( contextSonstigeBemerkung.sonstigeBemerkung ) ;
				contextSonstigeBemerkung.getWindow().popContext() ;
			}
			else if( opecod.equals( "CNCL" ) )
				contextSonstigeBemerkung.getWindow().popContext() ;
			else
				return( false ) ;
		}
		// =========================================
		else if( contextStack.peek() instanceof ContextAutoFertig )
		// =========================================
		{
			ContextAutoFertig contextAutoFertig = (ContextAutoFertig) contextStack.peek() ;
			// Both codes only pop. onUpdateContext on ContextNach runs processAutoFertig only for
			// AUFE.
			if( opecod.equals( "CNCL" ) )
				contextAutoFertig.getWindow().popContext() ;
			else if( opecod.equals( "AUFE" ) )
				contextAutoFertig.getWindow().popContext() ;
			else
				return( false ) ;
		}
		// =========================================
		else if( contextStack.peek() instanceof ContextAbiStatistik )
		// =========================================
		{
			ContextAbiStatistik contextAbiStatistik = (ContextAbiStatistik) contextStack.peek() ;
			if( opecod.equals("GANG") )
			{
				// GANG recomputes the lines for the gang now chosen in selectedGang.
				getStatistik( contextAbiStatistik ) ;
			}
			else
				return( false ) ;
		}
		else
			return( false ) ;

		return( true ) ;
	}

	private void initBereichFormelCount(ContextBereich context)
	{
		// Counts the areas of this inventory whose formula is not empty; SHAL compares this count
		// with the open lines.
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
		// sperren = true disables saving until a record is selected. The selection is cleared in
		// the ist panel when it is active or ersterf is true, otherwise in the soll panel when tab
		// 0 is active.
		context.sperren = true;
		if (context.activePanelIdx == 1 || (context.abistamm.data.ersterf.isTrue()))
			context.selectedItem = (DtaZaehlListe) context.istScrollPanel.setSelectedItem(null);
		else
		{
			if (context.activePanelIdx == 0)
				context.selectedItem = (DtaZaehlListe) context.sollScrollPanel.setSelectedItem(null);
		}

	}

	/**
	 * Loads the selected count record into editItem and prepares it for saving at the current
	 * room. It returns true in every case.
	 */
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
		ZaehllisteCache zaehllisteCache = dc.cacheManager.get(ZaehllisteCache.class);
		// The record is looked up again under this room's key and number. When found, the panel
		// selection is cleared and set to the cached object, so selectedItem refers to that
		// object.
		DtaZaehlListe dtaZl = zaehllisteCache.get(KeyConverter.getZaehlListePKey(context.standort.pKey, context.editItem.pKey.nummer.toString()));
		if (dtaZl != null) 
		{
			if (context.activePanelIdx == 1 || (context.abistamm.data.ersterf.isTrue())) 
			{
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
		// Compares the fields that describe an item. Timestamp, user and the check marks other
		// than chkabgang are left out, so rows that differ only there count as equal.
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
		// Joins building, floor and room contents without a separator. Blanking the lower levels
		// gives the key of a building or floor line, which SHAL and SHOW rely on.
		StringBuffer sb = new StringBuffer();
		sb.append(value.pKey.gebaeude.getContent());
		sb.append(value.pKey.etage.getContent());
		sb.append(value.pKey.raum.getContent());
		return sb.toString();
	}

	public static Map<String,DtaErgListeSKey01> getErgHeadMap(B2Connection con, String mandant, String bucKr, String abiNummer)
	{
		// Head rows are keyed by invNummerVon, so the TreeMap returns them sorted by that value.
		Map<String,DtaErgListeSKey01> result = new TreeMap<String,DtaErgListeSKey01>();

		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryHElstReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryHElstResp);

		DtaAbiStammPKey pKey = (DtaAbiStammPKey) req.sKey;
		pKey.manHH.mandant.setContent(mandant);
		pKey.manHH.haushalt.setContent(bucKr);
		pKey.abinummer.setContent(abiNummer);
		int rc = con.anfragen3("ELSTQRY", "IQRH", req, resp);
		// Paging: a page shorter than the response array ends the loop; a full page sends its
		// token back for the next one. For example, with 50 slots and 120 heads the pages hold 50,
		// 50 and 20; with exactly 100, a third call returns 0 rows and the loop ends with rc 0.
		while ((rc == 0) && (resp.count.getContent() != 0)) 
		{
			for (int i = 0; i < resp.count.getContent(); ++i) 
			{
				DtaErgListeSKey01 dta = new DtaErgListeSKey01();
				dta.copyFrom(resp.getZeile(i));
				result.put(dta.invNummerVon.getContent(),dta);
			}
			if (resp.count.getContent() < resp.zeile.length)
				break;
			req.token.copyFrom(resp.token);
			rc = con.anfragen3("ELSTQRY", "IQRH", req, resp);
		}
		// Any failing page discards what was read and raises the connection message.
		if (rc != 0)
			throw new RuntimeException(con.getMessage());

		return result;
	}


	private Map<String, DtaZaehlListe> getZaehlDatenProInventarnummerUndFremdschluessel(DtaZaehlListe dtaZl) 
	{
		// Gathers the count records for the search input: by primary key from the cache, then by
		// foreign key from the server, keyed by number.
		Map<String, DtaZaehlListe> result = new TreeMap<String, DtaZaehlListe>();
		/* zuerst über den Primärschlüssel im Cache suchen */
		ZaehllisteCache zaehllisteCache = dc.cacheManager.get(ZaehllisteCache.class);
		DtaZaehlListe dtaZaehl = zaehllisteCache.get(dtaZl.pKey);

		// A cache hit is stored first. A server hit with the same number replaces it, so one item
		// found both ways counts once.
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


	/**
	 * Keys each row by number followed by gangnr, so an item's rows sort together in gang order
	 * from 000 to 999. processAuswahl, processFertig and processAutoFertig rely on this order. A
	 * null head returns an empty map without a request.
	 */
	public static TreeMap<String, DtaErgListe> getErgListe(B2Connection con, DtaErgListeSKey01 sKey01)
	{
		TreeMap<String, DtaErgListe> result = new TreeMap<String, DtaErgListe>();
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
		// now is in yyyyMMdd form. Below status 2 every call stamps datumstatus with today.
		String now = new SimpleDateFormat("yyyyMMdd").format(new Date());
		if (context.editItem.data.status.getContent() < 2)
			context.editItem.data.datumstatus.setContent(now);

		// Only IWRT and IUPD take the dates from the date pickers, converted to external form with
		// SDF_ddMMyyyy; status codes keep the stored dates.
		if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
			context.editItem.data.datumstart.fromExternalString((context.datumStart != null) ? Const.SDF_ddMMyyyy.format(context.datumStart) : "");
			context.editItem.data.datumende.fromExternalString((context.datumEnde != null) ? Const.SDF_ddMMyyyy.format(context.datumEnde) : "");
		}

		// Description and leader are required for every code except IDEL, and the first failure
		// marks its field and returns false.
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

		// Status codes raise or lower the status by one and are turned into IUPS, so the write
		// block below calls updateStatus. OPEN also needs at least one area.
		if (opCode.equals("OPEN")) {
			if (dc.cacheManager.get(AbiBereichCache.class).size(context.editItem.pKey) == 0) {
				context.getWindow().setStatusText("Es ist noch kein Sachplan eingerichtet.");
				return false;
			}
			context.editItem.data.status.setContent(context.editItem.data.status.getContent() + 1);
			opCode = "IUPS";
		} else if (opCode.equals("STMI")) {
			// Each status from 1 to 4 has its own warning about what a reset loses, and any answer
			// other than YES (0) aborts without change. Without withWarning the status simply
			// drops by one.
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
			context.editItem.data.status.setContent(context.editItem.data.status.getContent() - 1);
			opCode = "IUPS";
		} else if (opCode.equals("STAR")) {
			// STAR sets the start date to today when it is empty.
			context.editItem.data.status.setContent(context.editItem.data.status.getContent() + 1);
			if (context.editItem.data.datumstart.isContentEmpty())
				context.editItem.data.datumstart.setContent(now);
			opCode = "IUPS";
		} else if (opCode.equals("ENDE")) {
			context.editItem.data.status.setContent(context.editItem.data.status.getContent() + 1);
			// When the end date is empty, ENDE sets it to today if the start is today or earlier,
			// otherwise to the start date. So the end never lies before the start.
			if (context.editItem.data.datumende.isContentEmpty()) {
				if (context.editItem.data.datumstart.toInternalString().compareTo(now) <= 0)
					context.editItem.data.datumende.setContent(now);
				else
					context.editItem.data.datumende.copyFrom(context.editItem.data.datumstart);
			}
			opCode = "IUPS";
		} else if (opCode.equals("FERT")) {
			// FERT asks once more; any answer other than YES returns false before the status
			// changes.
			if (JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(),
					"Soll die Inventur " + context.editItem.pKey.abinummer.toString() + " wirklich beendet werden?",
					"Inventur beenden?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != 0)
				return false;
			context.editItem.data.status.setContent(context.editItem.data.status.getContent() + 1);
			opCode = "IUPS";
		} else if (opCode.equals("IWRT")) {
			// IWRT builds abinummer from the year field and the number part 00000.
			context.editItem.pKey.abinummer.setContent(context.editYearItem.toString() + "-00000");
		} else if (opCode.equals("IDEL")) {
			// IDEL always asks from status 4 on. Below that it asks with a warning only when areas
			// exist, and deletes without asking otherwise.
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
			// With no selection only IWRT writes. Any other code returns false after the finally
			// block has refreshed the view.
			if (context.selectedItem == null) {
				// Insert
				if (opCode.equals("IWRT")) {
					try {
						// The row returned by the insert becomes the selection, so that, on
						// success, the new row is what the edit pane shows.
						context.selectedItem = abiStammCache.insert(context.editItem);
						context.model.addRowValue(context.selectedItem);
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
					// The updated row replaces the old one in the table model and becomes the
					// selection. On failure editItem is reset to the selection, so the pane shows
					// the stored values again.
					context.selectedItem = context.model.updateRowValue(context.selectedItem, abiStammCache.update(context.editItem));
					context.getWindow().setStatusText(abiStammCache.getLastMessage());
				} catch (Exception e) {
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
					// The view index is taken before deletion so a neighbour can be selected.
					// Example: deleting view row 4 of 5 leaves 4 rows, so idx becomes 3, the new
					// last row; an empty view ends with idx -1 and no selection.
					int idx = context.model.getRowIndexFrom(context.selectedItem);
					idx = context.rowSorter.convertRowIndexToView(idx);
					abiStammCache.delete(context.selectedItem.pKey);
					context.model.removeRowValue(context.selectedItem);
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
			// Active year and cycle filters (non-null) take the saved record's year and cycle.
			if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
				if (context.filterJahr != null)
					context.filterJahr = context.editYearItem.toString();
				if (context.filterZyklus != null)
					context.filterZyklus = context.editItem.data.zyklus.toString().trim();
			}
			// This runs on every exit path, including failures and rejected codes, so the list,
			// filter and buttons always match the model; a failed insert keeps its input.
			context.rowSorter.sort();
			initInventurFilter(context);
			if (context.selectedItem != null || !opCode.equals("IWRT"))
				initEdit(context);
			initButtons(context);
		}

		return true;
	}

	/**************************************************************************************************************************************************************/
	/* aktualisiert den Sachplan */
	/**************************************************************************************************************************************************************/
	private boolean updateSachplan(String opCode, ContextBereich context) {
		// Writes area-plan changes through AbiBereichCache. With no selection only IWRT acts;
		// IUPD, IFOR and IDEL act only on a selected area.
		AbiBereichCache abiBereichCache = dc.cacheManager.get(AbiBereichCache.class);

		if (context.selectedItem == null) {
			// Insert
			if (opCode.equals("IWRT")) {
				// bernummer is cleared before the insert.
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
			// Before deleting, the next area, or the previous one when there is no next, is picked
			// as the new selection. The scroll panel's setSelectedItem result becomes
			// selectedItem.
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

		// Every path that reaches here, including one that wrote nothing, shows the cache's last
		// message and returns true.
		context.getWindow().setStatusText(abiBereichCache.getLastMessage());

		return true;
	}

	/**************************************************************************************************************************************************************/
	/* aktualisiert Zaehllistendaten */
	/**************************************************************************************************************************************************************/
	public void updateZaehlliste(String opCode, ContextAufnahme context)
	{

		// Writes, resets or deletes the count record in editItem through ZaehllisteCache and
		// replaces editItem with the returned record. Unknown codes throw.
		ZaehllisteCache zaehllisteCache = dc.cacheManager.get(ZaehllisteCache.class);

		if (opCode.equals("IWRT")) {
			// An unknown item without a number gets "\\" followed by the current milliseconds.
			// getNummer and the lock message test for the leading backslash and show "?" instead.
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
					// A deleted record is also removed from the inventory stack by its number.
					dc.removeFromInventarStack(context.editItem.pKey.nummer.toString());
				}	
			} else
			{
				// Datensatz Neubestand => komplett löschen
				context.editItem = zaehllisteCache.delete(context.editItem.pKey);
				dc.removeFromInventarStack(context.editItem.pKey.nummer.toString());
			}
		} else if (opCode.equals("BEME")) {
			// Remark and quantity are saved first, because the record is written with its ist
			// location and quantity cleared. Afterwards both are put back into editItem, while
			// selectedItem takes the written record.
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
	/**
	 * speichert die Änderung der Raumliste und übernimmt sie in den Cache
	 */
	private boolean updateRaumliste(String opCode, ContextAufnahme context) {
		// Sends the room status chosen in the exit panel with RLSTPUT and the given code, and
		// copies the answer into the room row held in the counting dialog.
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putRlstReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putRlstResp);

		req.getPKeyZeile(0).copyFrom(context.contextRaumExit.editItem.pKey);
		req.getDataZeile(0).copyFrom(context.contextRaumExit.editItem.data);

		if (dc.con.anfragen3("RLSTPUT", opCode, req, resp) == 0) {
			/*
			 * status und bemerkung aus der Antwort übernehmen
			 */
			context.standort.data.status.copyFrom(((DtaRaumListeData) resp.data).status);
			context.standort.data.bemerkung.copyFrom(((DtaRaumListeData) resp.data).bemerkung);

			// The cached room row is found by a key rebuilt from the user's manHH and the room
			// key. Its data is replaced, so the room list shows the change without a re-read.
			DtaRaumListePKey dtaRaumListePKey = KeyConverter.getRaumListeKey(dc.user.getManHH(),
					context.standort.pKey.gangkey.abikey.abinummer.getContent(),
					context.standort.pKey.gangkey.gangnr.getContent(), context.standort.pKey.gebaeude.toString(),
					context.standort.pKey.etage.toString(), context.standort.pKey.raum.toString());

			DtaRaumListe dtaRaumListe = dc.cacheManager.get(RaumListeCache.class).get(dtaRaumListePKey);
			if (dtaRaumListe == null) {
				context.getWindow().setStatusText("Raumliste wurde nicht gefunden.");
				return false;
			}
			dtaRaumListe.data.copyFrom(context.standort.data);
			return true;
		} else {
			context.getWindow().setStatusText(dc.con.getMessage());
			return false;
		} // if
	}

	public Map<String, DtaAbiBereich> getSortedBereiche(DtaAbiStammPKey abiStammPKey) {
		// Bernummern sortiert nach Gebäude, Etage, Raum, OrgEinheit, Bereich, HauptTyp, UnterTyp
		Map<String, DtaAbiBereich> mapIn = dc.cacheManager.get(AbiBereichCache.class).getAll(abiStammPKey);
		Map<String, DtaAbiBereich> mapOut = new TreeMap<String, DtaAbiBereich>();
		// The sort key ends with bernummer, so two areas with identical location and type fields
		// still get distinct keys.
		for (DtaAbiBereich aBer : mapIn.values()) {
			StringBuffer sb = new StringBuffer();
			sb.append(aBer.data.gebaeude.toString());
			sb.append(aBer.data.etage.toString());
			sb.append(aBer.data.raum.toString());
			sb.append(aBer.data.orgeinheit.toString());
			sb.append(aBer.data.bereich.toString());
			sb.append(aBer.data.hauptTyp.toString());
			sb.append(aBer.data.unterTyp.toString());
			sb.append(aBer.pKey.bernummer.toString());
			mapOut.put(sb.toString(), aBer);
		}
		return mapOut;
	}

	/**
	 * @param context
	 * 	ContextNach
	 */
	private boolean updateErgebnisListe(ContextNach context) {
		// One request is reused and each row is sent as its own ELSTPUT/IUPD. The first failure
		// stops the loop with its message, and the rows already sent stay stored.
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putElstReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putElstResp);

		// alle Einträge der Ergebnisliste zurückschreiben
		for (DtaErgListe dta : context.resultMap.values()) {
			req.getPKeyZeile(0).copyFrom(dta.pKey);
			req.getDataZeile(0).copyFrom(dta.data);
			if (dc.con.anfragen3("ELSTPUT", "IUPD", req, resp) != 0) {
				context.getWindow().setStatusText(dc.con.getMessage());
				return false;
			} // if
		}
		return true;
	}
	
	/**
	 * fertige und unbearbeitete Einträge zählen
	 * @param context
	 * 	ContextNach
	 */
	private void countFertig(ContextNach context) {
		// Only 999 rows are counted: marked finished with "X", or unprocessed otherwise. Both
		// totals go into the head for display and for SHAL.
		int countFertig = 0;
		int countUnbearbeitet = 0;
		for (DtaErgListe dta : context.resultMap.values()) {
			if (dta.pKey.gangnr.getContent().equals("999")) {
				if (dta.data.chkfertig.toString().equals("X")) {
					countFertig++;
				} else {
					countUnbearbeitet++;
				}
			} // if
		}
		context.editItem.fertig.setContent(countFertig);
		context.editItem.unbearbeitet.setContent(countUnbearbeitet);
	}
	
	
	public static String getStandortText(DtaErgListe dta) {
		// Lower levels are added only when the level above is present. For example, building G,
		// empty floor and room R give "G".
		StringBuffer standort = new StringBuffer();
		if (!dta.data.gebaeude.isContentEmpty()) {
			standort.append(dta.data.gebaeude.toString().trim());
			if (!dta.data.etage.isContentEmpty()) {
				standort.append("-").append(dta.data.etage.toString().trim());
				if (!dta.data.raum.isContentEmpty()) {
					standort.append("-").append(dta.data.raum.toString().trim());
				}
			} // if
		} // if
		return standort.toString();
	}

	/**
	 * für das Label "Abinr"
	 * wenn origbuckr gefüllt => origbuckr, sonst manhh.haushalt
	 * @param context
	 * 	ContextNach mit dem Cache der Abinummern
	 * @param dta
	 * 	Eintrag der Ergebnisliste
	 * @return Abinummer, "" wenn leer, null wenn nicht ermittelbar
	 */
	public String getAbiNummerFromInventar(ContextNach context, DtaErgListe dta) {
		// The cache key is bucKr + number, where bucKr is origbuckr when set and otherwise the
		// row's haushalt.
		B2DataItem bucKr;
		if (dta.data.origbuckr.isContentEmpty()) {
			bucKr = dta.pKey.abikey.manHH.haushalt;
		} else {
			bucKr = dta.data.origbuckr;
		}
		if (context.abinummerCache.containsKey(bucKr.toString() + dta.pKey.nummer.toString())) {
			return context.abinummerCache.get(bucKr.toString() + dta.pKey.nummer.toString());
		} else {
			String result = null;
			B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvReq);
			B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvResp);
			((DtaInvPKey) req.pKey).manHH.mandant.copyFrom(dta.pKey.abikey.manHH.mandant);
			((DtaInvPKey) req.pKey).manHH.haushalt.copyFrom(bucKr);
			((DtaInvPKey) req.pKey).nummer.copyFrom(dta.pKey.nummer);
			int rc = dc.con.anfragen3("INVGET", "IANZ", req, resp);
			// Return codes 0 and 2 both count as found. Any other code leaves result null, and
			// null is cached too, so that key is not asked again.
			if (rc == 0 || rc == 2) {
				if (((DtaInv) resp.data).data.abinummer.isContentEmpty()) {
					result = "";
				} else {
					if (dta.data.origbuckr.isContentEmpty()) {
						result = ((DtaInv) resp.data).data.abinummer.toString();
					} else {
						// With origbuckr the number is prefixed with it and a slash; for example
						// origbuckr X and abinummer N give "X/N". doAutoFertig then no longer sees
						// it as equal to this inventory's number.
						result = dta.data.origbuckr.toString() + "/" + ((DtaInv) resp.data).data.abinummer.toString();
					}
				}
			}
			context.abinummerCache.put(bucKr.toString() + dta.pKey.nummer.toString(), result);
			return result;
		}
	}

	public static String getInventurStatusCaption(String opCode) {
		// Supplies the progress-bar caption for the four codes that run changeInventurStatus;
		// other codes get "?".
		if (opCode.equals("OPEN"))
			return "Inventur eröffnen";
		if (opCode.equals("STAR"))
			return "Inventur starten";
		if (opCode.equals("ENDE"))
			return "Zählung beenden";
		if (opCode.equals("FERT"))
			return "Inventur fertigstellen";
		return "?";
	}
	
	private void initNummer(ContextAufnahme context) {
		// "InventarNr." clones the number template, so the formatter rules apply; both foreign-key
		// modes use a 50-character text field.
		if (context.inputMode.toString().trim().equals("InventarNr.")) {
			context.nummer = context.invNumTemplate.clone();
		} else if (context.inputMode.toString().trim().equals("Fremdschlüssel")) {
			context.nummer = new B2DataElementStringItem(50);
		} else if (context.inputMode.toString().trim().equals("InvNr & FS")) {
			context.nummer = new B2DataElementStringItem(50);
		} else {
			throw new RuntimeException("unbekannter InputMode " + context.inputMode);
		}
	}

	/**
	 * fremdschlüsselmap füllen
	 * @param contextNach
	 * 	ContextNach
	 */
	private void initFremdschluesselMap(ContextNach contextNach) {
		// Rebuilds the choice groups for the result list. The outer map is keyed by the row object
		// through DtaErgListeComparator, and each inner map lists the candidates by label.
		contextNach.fremdschluesselMap = new TreeMap<DtaErgListe, Map<String, Object>>(DtaErgListeComparator.getInstance());
		for (DtaErgListe erg : contextNach.resultMap.values()) {
			// A row with a foreign key, other than a 999 row, is grouped with every other row
			// carrying the same key outside 000 and 999. The loop compares each pair, so the work
			// grows with the square of the row count.
			if ((!erg.data.fremdschluessel.isContentEmpty()) && (!erg.pKey.gangnr.toString().equals("999"))) {
				/*
				 * bei einem nicht leeren Fremdschlüssel erstmal schauen, ob der mehrfach vergeben ist
				 */
				for (DtaErgListe erg2 : contextNach.resultMap.values()) {
					if ((erg != erg2) && (erg.data.fremdschluessel.isContentEqual(erg2.data.fremdschluessel) && (!erg2.pKey.gangnr.toString().equals("000")) && (!erg2.pKey.gangnr.toString().equals("999")))) {
						/*
						 * ja, erg hat gleichen Fremdschlüssel
						 * jetzt nachschauen, ob erg schon eingetragen ist
						 */
						Map<String, Object> map = contextNach.fremdschluesselMap.get(erg);
						if (map == null) {
							/*
							 * nein, also erst mal erg eintragen
							 */
							map = new TreeMap<String, Object>();
							// Labels are "Gang: " + gangnr + "/" + number for result rows and
							// "Bestand: " + number for stock records. Sorted by label, stock
							// entries come before gang entries.
							map.put("Gang: " + erg.pKey.gangnr.toString() + "/" + erg.pKey.nummer.toString(), erg);
							contextNach.fremdschluesselMap.put(erg, map);
						}
						/*
						 * zu erg den erg2 merken
						 */
						map.put("Gang: " + erg2.pKey.gangnr.toString() + "/" + erg2.pKey.nummer.toString(), erg2);
					}
				}

				/*
				 * jetzt noch aus dem Bestand einsammeln
				 */
				B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvFremdReq);
				B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvFremdResp);
				((DtaInvFremdSKey) req.pKey).mandant.copyFrom(erg.pKey.abikey.manHH.mandant);
				((DtaInvFremdSKey) req.pKey).fremdschluessel.copyFrom(erg.data.fremdschluessel);
				if (dc.con.anfragen3("INVGET", "IANF", req, resp) == 0) {
					DtaInv dtaInv = ((DtaInv) resp.data);
					
					Map<String, Object> map = contextNach.fremdschluesselMap.get(erg);
					if (map == null) {
						/*
						 * nein, also erst mal erg eintragen
						 */
						map = new TreeMap<String, Object>();
						map.put("Gang: " + erg.pKey.gangnr.toString() + "/" + erg.pKey.nummer.toString(), erg);
						contextNach.fremdschluesselMap.put(erg, map);
					}
					/*
					 * zu erg den dtaInv merken
					 */
					map.put("Bestand: " + dtaInv.pKey.nummer.toString(), dtaInv);
				}
			} else if ((erg.data.fremdschluessel.isContentEmpty()) && (erg.pKey.gangnr.toString().equals("000"))) {
				/*
				 * aus dem Bestand ohne Fremdschlüssel
				 */
				/*
				 * jetzt noch aus dem Bestand einsammeln
				 */
				B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvReq);
				B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvResp);
				((DtaInvPKey) req.pKey).manHH.copyFrom(erg.pKey.abikey.manHH);
				((DtaInvPKey) req.pKey).nummer.copyFrom(erg.pKey.nummer);
				if (dc.con.anfragen3("INVGET", "IANZ", req, resp) == 0) {
					DtaInv dtaInv = new DtaInv();
					dtaInv.copyFrom(resp.data);
					
					Map<String, Object> map = contextNach.fremdschluesselMap.get(erg);
					if (map == null) {
						/*
						 * nein, also erst mal erg eintragen
						 */
						map = new TreeMap<String, Object>();
						map.put("Gang: " + erg.pKey.gangnr.toString() + "/" + erg.pKey.nummer.toString(), erg);
						contextNach.fremdschluesselMap.put(erg, map);
					}
					/*
					 * zu erg den dtaInv merken
					 */
					map.put("Bestand: " + erg.pKey.nummer.toString(), dtaInv);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyEvent(Stack<B2DialogContext> contextStack, KeyEvent e) {
		// ESC on an open combo popup is left to the combo box; otherwise ESC in the counting
		// dialog becomes an action.
		if ((e.getID() == KeyEvent.KEY_PRESSED) && (!e.isConsumed())) {
			/*
			 * Keyevent
			 */
			if ((e.getKeyCode() == KeyEvent.VK_ESCAPE)) {
				/*
				 * ESC gedrückt
				 */
				if (e.getSource() instanceof JComboBox) {
					/*
					 * kombofeld
					 */
					if (((JComboBox) e.getSource()).isPopupVisible()) {
						/*
						 * ESC-Event nur vom Kombobox
						 */
						return false;
					}
				}
				// Each handled case consumes the event and queues its action through
				// B2ActionQueue, so super.onKeyEvent is skipped for it.
				if (contextStack.peek() instanceof ContextAufnahme) {
					/*
					 * es ist ein Inventuraufnahmedialog
					 */
					ContextAufnahme contextAufnahme = (ContextAufnahme) contextStack.peek();
					if (contextAufnahme.contextRaumExit != null) {
						/*
						 * gerade das Context für RaumExit
						 * also Status änderung abbrechen
						 */
				    	B2ActionQueue.getInstance().addAndExecute(new B2Action(contextAufnahme, "CANCL", null));
						e.consume();
						return true;
					} else {
						/*
						 * context Standard
						 */
						if (!contextAufnahme.sperren) {
							/*
							 * ESC wird wie REFR behandelt
							 */
							resetAufnahmeDialog(contextAufnahme);
					    	B2ActionQueue.getInstance().addAndExecute(new B2Action(contextAufnahme, "REFR", null));
							e.consume();
							return true;
						} else {
							/*
							 * Raum ist gesperrt, ESC wird wie LEAV behandelt
							 */
					    	B2ActionQueue.getInstance().addAndExecute(new B2Action(contextAufnahme, "LEAV", null));
							e.consume();
							return true;
						}
					}
				}
			}
		}
		// Other keys and other contexts go to SubCtrl's handling.
		return super.onKeyEvent(contextStack, e);
	}

	public boolean isFilterExists(ContextDruckAuswahlNachbearbeitung context) {
		// More than one entry is needed because the first is the blank no-filter entry.
		return context.filterList.size() > 1;
	}

	public boolean isMitAenderungenMoeglich(ContextDruckAuswahlNachbearbeitung context) {
		// Changes can be printed only while the status is below 4.
		return context.abiStamm.data.status.getContent() < 4;
	}
	
	public String getUrsprung(Object o) {
		// These getters describe a chooser row of any of the three kinds it may hold: count
		// record, result row or stock record. Anything else shows "?".
		if (o instanceof DtaZaehlListe) {
			return "Gang " + ((DtaZaehlListe) o).pKey.gangkey.gangnr.toString().trim();
		} else if (o instanceof DtaErgListe) {
			return "Gang " + ((DtaErgListe) o).pKey.gangnr.toString().trim();
		} else if (o instanceof DtaInv) {
			return "Bestand";
		} else {
			return "?";
		}
	}

	public String getNummer(Object o) {
		String invNum;
		if (o instanceof DtaZaehlListe) {
			invNum = ((DtaZaehlListe) o).pKey.nummer.toString().trim();
		} else if (o instanceof DtaErgListe) {
			invNum = ((DtaErgListe) o).pKey.nummer.toString().trim();
		} else if (o instanceof DtaInv) {
			invNum = ((DtaInv) o).pKey.nummer.toString().trim();
		} else {
			invNum = "?";
		}
		// Generated numbers of unknown items start with a backslash and are shown as "?".
		// isButtonAuswaehlenSichtbar relies on this to hide the button for them.
		return invNum.startsWith("\\") ? "?" : invNum;
	}

	public String getFremdschluessel(Object o) {
		if (o instanceof DtaZaehlListe) {
			return ((DtaZaehlListe) o).data.fremdschluessel.toString().trim();
		} else if (o instanceof DtaErgListe) {
			return ((DtaErgListe) o).data.fremdschluessel.toString().trim();
		} else if (o instanceof DtaInv) {
			return ((DtaInv) o).data.fremdschluessel.toString().trim();
		} else {
			return "?";
		}
	}

	public String getBezeichnung(Object o) {
		if (o instanceof DtaZaehlListe) {
			return ((DtaZaehlListe) o).data.bezeichnung.toString().trim();
		} else if (o instanceof DtaErgListe) {
			return ((DtaErgListe) o).data.bezeichnung.toString().trim();
		} else if (o instanceof DtaInv) {
			return ((DtaInv) o).data.bez.toString().trim();
		} else {
			return "?";
		}
	}
	
	public boolean isButtonAuswaehlenSichtbar(ContextInventarSelect context) {
		// The select button needs a selection with a real number, not a generated one.
		return context.selectedItem != null && !getNummer(context.selectedItem).equals("?");
	}
	
	public void initShowExpIgnNeu(ContextNachQry contextNachQry) {
		// The button stays hidden in mode 3. Otherwise it is shown when the server reports ignored
		// new entries.
		contextNachQry.isBtnExpIgnNeuVisible = false;
		if (contextNachQry.mode != 3) {
			contextNachQry.isBtnExpIgnNeuVisible = countIgnorierteNeuerfassungen(contextNachQry.abiStamm) > 0;
		}
	}
	
	public void initShowExpIgnNeu(ContextNach contextNach) {
		contextNach.isBtnExpIgnNeuVisible = false;
		if (contextNach.mode != 3) {
			// When the result list was opened from ContextNachQry, the button is left to that
			// chooser and stays hidden here.
			if (!(contextNach.controller.getWindow(contextNach).getPreviousContext(contextNach) instanceof ContextNachQry)) {
				contextNach.isBtnExpIgnNeuVisible = countIgnorierteNeuerfassungen(contextNach.abiStamm) > 0;
			}
		}
	}
	
	/**
	 * zählt jeweils gesamt, in der Auswahl oder allgemein
	 */
	private void getStatistik(ContextAbiStatistik context) {
		// The lists are rebuilt on each call, and abiStatus decides which lines appear. Status 1
		// gives only the total, status 2 the selected gang's six lines plus the total when opened
		// from inventory management, status 3 eight overall lines and status 4 six. Status 0 sends
		// no request.
		context.anzAllg = new StatistikZeile();
		context.anzGang = new ArrayList<StatistikZeile>();
		context.anzGesamt = new ArrayList<StatistikZeile>();

		if (context.abiStatus > 0) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvStatistikReq);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.getInvStatistikResp);

			req.sKey.copyFrom(context.abiPKey);
			if (dc.con.anfragen3("STATQRY", "IQRY", req, resp) == 0) {
				for (int i = 0; i < resp.count.getContent(); i++) {
					// gangnr is compared in external form. The row with 999 holds totals; other
					// rows hold one gang each.
					String gangnr = ((DtaInvStatistik)resp.getZeile(i)).pKey.gangnr.toExternalString();
					DtaInvStatistikData data = ((DtaInvStatistik)resp.getZeile(i)).data;
					
					if (context.abiStatus == 1) {
						/*
						 * alle
						 */
						if (gangnr.equals("999")) {
							context.anzAllg = new StatistikZeile();
							context.anzAllg.setText("Anzahl IG gesamt");
							context.anzAllg.setAnzahl(data.anzIG.getContent());
						}
					} else if (context.abiStatus == 2) {
						/*
						 * in einem Gang (context.selectedGang) oder alle
						 */
						if (gangnr.equals(context.selectedGang.toExternalString())) {
							/*
							 * in einem Gang
							 */
							StatistikZeile zeile = new StatistikZeile();
							if (context.isFromInventurVerwaltung) {
								zeile.setText("Anzahl IG in Gang " + gangnr + " gesamt");
							} else {
								zeile.setText("Anzahl IG gesamt");
							}
							zeile.setAnzahl(data.anzIG.getContent());
							context.anzGang.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl gezählte IG");
							zeile.setAnzahl(data.anzCounted.getContent());
							context.anzGang.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl nicht gezählte IG");
							zeile.setAnzahl(data.anzNotCounted.getContent());
							context.anzGang.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl unbekannte IG");
							zeile.setAnzahl(data.anzUnknown.getContent());
							context.anzGang.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl neue IG");
							zeile.setAnzahl(data.anzNew.getContent());
							context.anzGang.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl Abgänge");
							zeile.setAnzahl(data.anzEx.getContent());
							context.anzGang.add(zeile);
						} else if (gangnr.equals("999")) {
							if (context.isFromInventurVerwaltung) {
								/*
								 * gesamt
								 */
								context.anzAllg = new StatistikZeile();
								context.anzAllg.setText("Anzahl IG gesamt");
								context.anzAllg.setAnzahl(data.anzIG.getContent());
							}
						}
					} else if (context.abiStatus == 3) {
						/*
						 * alle
						 */
						if (gangnr.equals("999")) {
							StatistikZeile zeile = new StatistikZeile();
							zeile.setText("Anzahl IG");
							zeile.setAnzahl(data.anzIG.getContent());
							context.anzGesamt.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl fertige IG");
							zeile.setAnzahl(data.anzReady.getContent());
							context.anzGesamt.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl unbearbeitete IG");
							zeile.setAnzahl(data.anzNotReady.getContent());
							context.anzGesamt.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl ungeklärte IG");
							zeile.setAnzahl(data.anzUnexplained.getContent());
							context.anzGesamt.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl Abgänge");
							zeile.setAnzahl(data.anzEx.getContent());
							context.anzGesamt.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl ignorierte IG");
							zeile.setAnzahl(data.anzIgnored.getContent());
							context.anzGesamt.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl neue IG");
							zeile.setAnzahl(data.anzNew.getContent());
							context.anzGesamt.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl ignorierte neue IG");
							zeile.setAnzahl(data.anzIgnoredNew.getContent());
							context.anzGesamt.add(zeile);
						}
					} else if (context.abiStatus == 4) {
						/*
						 * alle
						 */
						if (gangnr.equals("999")) {
							StatistikZeile zeile = new StatistikZeile();
							zeile.setText("Anzahl IG");
							zeile.setAnzahl(data.anzIG.getContent());
							context.anzGesamt.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl ignorierte IG");
							zeile.setAnzahl(data.anzIgnored.getContent());
							context.anzGesamt.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl neue IG");
							zeile.setAnzahl(data.anzNew.getContent());
							context.anzGesamt.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl ignorierte neue IG");
							zeile.setAnzahl(data.anzIgnoredNew.getContent());
							context.anzGesamt.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl ungeklärte IG");
							zeile.setAnzahl(data.anzUnexplained.getContent());
							context.anzGesamt.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl Abgänge");
							zeile.setAnzahl(data.anzEx.getContent());
							context.anzGesamt.add(zeile);
						}
					}
				}
			} else {
				throw new RuntimeException(dc.con.getMessage());
			}
		}
	}
	
	public boolean showAllg(ContextAbiStatistik context) {
		// The general line shows only when its text is not blank, so it appears only where
		// getStatistik set it.
		return context.anzAllg.text.trim().length() > 0;
	}

    public boolean showGang(ContextAbiStatistik context) {
        return context.anzGang.size() > 0;
    }
    public boolean showGesamt(ContextAbiStatistik context) {
        return context.anzGesamt.size() > 0;
    }
    public Integer getLaengeGang(ContextAbiStatistik context) {
        return context.anzGang.size();
    }
    public Integer getLaengeGesamt(ContextAbiStatistik context) {
        return context.anzGesamt.size();
    }
    public String getTextAllg(ContextAbiStatistik context) {
        return context.anzAllg.getText();
    }
    public String getTextGang(ContextAbiStatistik context, Integer idx) {
        return context.anzGang.get(idx).getText();
    }
    public String getTextGesamt(ContextAbiStatistik context, Integer idx) {
        return context.anzGesamt.get(idx).getText();
    }
    public String getAnzahlAllg(ContextAbiStatistik context) {

        // Counts are formatted with INT_12, so large numbers get grouping separators.
        return INT_12.format(context.anzAllg.getAnzahl());

    }
    public String getAnzahlGang(ContextAbiStatistik context, Integer idx) {
        return INT_12.format(context.anzGang.get(idx).getAnzahl());
    }
    public String getAnzahlGesamt(ContextAbiStatistik context, Integer idx) {
        return INT_12.format(context.anzGesamt.get(idx).getAnzahl());
    }
    public ImageIcon showFoto(ContextFotoShow context) {
        // A null or empty byte array yields an empty icon instead of decoding nothing.
        if (context.invFotoFileData == null || context.invFotoFileData.length == 0) {
            return new ImageIcon();
        } else {
            return new ImageIcon(context.invFotoFileData);
        }
    }

    public static void druckeErgebnisliste(B2ProgressBar sender, Object[] params) throws Exception {
        // The casts follow the order of the array built for DRU: head map, abiStamm, selected
        // head, short flag, filter and the changes flag. The serviceProvider at index 6 is not
        // read here.
        Map<String,DtaErgListeSKey01> mapHeads = (Map<String,DtaErgListeSKey01>)params[0];
        DtaAbiStamm abiStamm = (DtaAbiStamm)params[1];
        DtaErgListeSKey01 selectedItem = (DtaErgListeSKey01)params[2];
        boolean kurzListe = (Boolean)params[3];
        B2DataElementStringItem filter = (B2DataElementStringItem)params[4];
        boolean mitAenderungen = (Boolean)params[5];

        new Preview().execute(null, "Ergebnisliste Inventur " + abiStamm.pKey.abinummer.toString(), 1, 1, -1,
                new LayoutErgListeClient(
                        sender, mapHeads, abiStamm, selectedItem, kurzListe, filter, mitAenderungen
                )
        );
    }
    public static String changeInventurStatus(B2ProgressBar sender, Object[] params) {
        // Runs on the progress bar. It counts the records to change, then asks the server to
        // change them block by block, reporting progress until no block is left or the user
        // cancels.
        DialogController dc = DialogController.getInstance();

        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryAbiStatusReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);

        DtaAbiStammPKey abiStammPKey = (DtaAbiStammPKey)params[0];
        String opCode = (String)params[1];

        // The count code is the first letter plus "CNT": OPEN gives OCNT, STAR gives SCNT, ENDE
        // gives ECNT and FERT gives FCNT.
        String cntOpCode = opCode.substring(0,1) + "CNT";

        // Anzahl der zu verarbeitenden Sätze ermitteln, dann den Status blockweise umsetzen
        //
        req.sKey.copyFrom(abiStammPKey);
        int rc = dc.con.anfragen3("ABISTAT", cntOpCode, req, resp);
        if (rc == 0) {
            int recordCount = ((DtaCountData) resp.getZeile(0)).count.getContent();
            // With zero records no change request is sent, and the success message is returned.
            if (recordCount > 0) {
                sender.setProgressRange(0, recordCount);
                int count = 0;
                rc = dc.con.anfragen3("ABISTAT", opCode, req, resp);
                // Each answer reports how many records its block changed, and the token is passed
                // back to continue. Example: 250 records in blocks of 100, 100 and 50 move the bar
                // to 100, 200 and 250, and an answer with count 0 ends the loop.
                while (rc == 0 && resp.count.getContent() > 0 && !sender.isCancelled()) {
                    count += ((DtaCountData) resp.getZeile(0)).count.getContent();
                    req.token.copyFrom(resp.token);
                    sender.setProgressValue(count);
                    rc = dc.con.anfragen3("ABISTAT", opCode, req, resp);
                }
            }
        }
        // bei einer Fertigmeldung die temporären Zählinformationen löschen
        //
        if (rc == 0 && !sender.isCancelled() && opCode.equals("FERT")) {
            req.sKey.copyFrom(abiStammPKey);
            rc = dc.con.anfragen3("ABISTAT", "DELZ", req, null);
            if (rc != 0) {
                throw new RuntimeException(dc.con.getMessage());
            }
        }
        if (rc == 0) {
            // A cancelled run throws a message naming the step, so the caller takes its exception
            // branch and lowers the status again.
            if (sender.isCancelled()) {
                if (opCode.equals("OPEN")) {
                    throw new RuntimeException("Eröffnen der Inventur " + abiStammPKey.abinummer.toString().trim() + " abgebrochen.");
                } else if (opCode.equals("STAR")) {
                    throw new RuntimeException("Starten der Inventur " + abiStammPKey.abinummer.toString().trim() + " abgebrochen.");
                } else if (opCode.equals("ENDE")) {
                    throw new RuntimeException("Beenden der Zählung der Inventur " + abiStammPKey.abinummer.toString().trim() + " abgebrochen.");
                } else if (opCode.equals("FERT")) {
                    throw new RuntimeException("Fertigstellen der Inventur " + abiStammPKey.abinummer.toString().trim() + " abgebrochen.");
                } else {
                    throw new RuntimeException("unbekannter Status: " + opCode);
                }
            }
            if (opCode.equals("OPEN")) {
                return "Inventur " + abiStammPKey.abinummer.toString().trim() + " eröffnet.";
            } else if (opCode.equals("STAR")) {
                return "Inventur " + abiStammPKey.abinummer.toString().trim() + " gestartet.";
            } else if (opCode.equals("ENDE")) {
                return "Zählung der Inventur " + abiStammPKey.abinummer.toString().trim() + " beendet.";
            } else if (opCode.equals("FERT")) {
                return "Inventur " + abiStammPKey.abinummer.toString().trim() + " fertiggestellt.";
            } else {
                return "?";
            }
        } else {
            // A failed request shows an error dialog over the progress bar and then throws the
            // same message.
            JOptionPane.showConfirmDialog(B2ProgressBar.getModalDialog(), dc.con.getMessage(), getInventurStatusCaption(opCode), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            throw new RuntimeException(dc.con.getMessage());
        }
    }

    private void processAuswahl(ContextNach context, final DtaErgListe clickedDta) {
        // Example: for item N with rows N000, N001, N002 and N999, a click on N001 clears the
        // chkauswahl of N000 and N002. subMap excludes N999, which then receives N001's values.
        final String invNummer = clickedDta.pKey.nummer.getContent();
        final DtaErgListe resultDta = context.resultMap.get(invNummer + "999");
        final SortedMap<String,DtaErgListe> m = context.resultMap.subMap(invNummer + "000", invNummer + "999");
        for (DtaErgListe dta : m.values()) {
            if (dta != clickedDta) {
                dta.data.chkauswahl.setContent(" ");
            }
        }

        resultDta.data.bezeichnung.copyFrom(clickedDta.data.bezeichnung);
        resultDta.data.gebaeude.copyFrom(clickedDta.data.gebaeude);
        resultDta.data.etage.copyFrom(clickedDta.data.etage);
        resultDta.data.raum.copyFrom(clickedDta.data.raum);
        resultDta.data.menge.copyFrom(clickedDta.data.menge);
        resultDta.data.einheit.copyFrom(clickedDta.data.einheit);
        resultDta.data.neu.copyFrom(clickedDta.data.neu);
        resultDta.data.zeitstempel.setContent((new Date().getTime()) + "");
        resultDta.data.userid.setContent(dc.user.getUserID());

        // die Fertigmeldung wird bei einer neuen Auswahl zurückgesetzt
        //
        resultDta.data.chkfertig.setContent(" ");

        // With a non-zero quantity, no origbuckr and no ignore mark, the 999 row gets neither an
        // exit nor an ignore mark. Otherwise a chosen 000 row sets ignore, and a chosen gang row
        // passes its chkabgang on and clears ignore.
        if (!clickedDta.data.menge.isContentZero() && clickedDta.data.origbuckr.isContentEmpty() && clickedDta.data.chkignore.isContentEmpty()) {
            // Menge vorhanden, keine ursprüngliche Buchung und nicht ignoriert: kein Abgang
            //
            resultDta.data.chkabgang.setContent(" ");
            resultDta.data.chkignore.setContent(" ");
        } else {
            if (clickedDta.pKey.gangnr.toString().equals("000")) {
                // Auswahl aus dem Soll
                //
                resultDta.data.chkabgang.setContent(" ");
                resultDta.data.chkignore.setContent("X");
            } else {
                resultDta.data.chkabgang.copyFrom(clickedDta.data.chkabgang);
                resultDta.data.chkignore.setContent(" ");
            }
        }
        // Each selection resets the finished mark, so countFertig updates the totals and the list
        // is marked changed.
        countFertig(context);
        context.changed = true;
    }
    private boolean processFertig(ContextNach context, final DtaErgListe resultDta) {
        // Only a row marked finished is processed; clearing the mark just updates the totals.
        if (!resultDta.data.chkfertig.isContentEmpty()) {
            final String invNummer = resultDta.pKey.nummer.getContent();
            // The bounds "001" up to but not including "999" leave out the Soll row "000" and the
            // result row "999", so only Gang rows are searched for the selection.
            final SortedMap<String, DtaErgListe> m = context.resultMap.subMap(invNummer + "001", invNummer + "999");
            for (DtaErgListe dta : m.values()) {
                // Only the first selected, non-ignored gang row is used, and the loop ends after
                // it.
                if (!dta.data.chkauswahl.isContentEmpty() && dta.data.chkignore.isContentEmpty()) {
                    // ist für den ausgewählten Eintrag kein Abgang gesetzt,
                    // wird die Zählliste auf die neuen Werte aktualisiert
                    //
                    if (dta.data.chkabgang.isContentEmpty()) {
                        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvTmpReq);
                        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvTmpResp);
                        ((DtaZaehlListePKey) req.pKey).gangkey.abikey.copyFrom(dta.pKey.abikey);
                        ((DtaZaehlListePKey) req.pKey).gangkey.gangnr.copyFrom(dta.pKey.gangnr);
                        ((DtaZaehlListePKey) req.pKey).nummer.copyFrom(dta.pKey.nummer);

                        // hole den aktuellen Zählinhalt
                        //
                        int rc = dc.con.anfragen3("INVTMPGET", "IANI", req, resp);
                        // The current count data is fetched (INVTMPGET/IANI); return codes 0 and 2
                        // both count as found.
                        if (rc == 0 || rc == 2) {
                            // Zählinhalt mit den Zähldaten mischen
                            //
                            B3MessagePutRequest putreq = MessageFactory.newPutReq(MessageFactory.putInvTmpReq);
                            putreq.getPKeyZeile(0).copyFrom(req.pKey);
                            putreq.getDataZeile(0).copyFrom(resp.data);
                            // The fetched data is written back with CHKI for an existing item or
                            // CHKN when neu is set. On success, the 999 row takes that row's
                            // foreign key.
                            rc = dc.con.anfragen3("INVTMPPUT", dta.data.neu.isContentEmpty() ? "CHKI" : "CHKN", putreq, null);
                            if (rc == 0) {
                                resultDta.data.fremdschluessel.copyFrom(dta.data.fremdschluessel);
                            } else {
                                // Any failure undoes the finished mark, keeps the list changed and
                                // shows the message.
                                context.changed = true;
                                resultDta.data.chkfertig.setContent(" ");
                                context.getWindow().setStatusText(dc.con.getMessage());
                                return false;
                            }
                        } else {
                            context.changed = true;
                            resultDta.data.chkfertig.setContent(" ");
                            context.getWindow().setStatusText(dc.con.getMessage());
                            return false;
                        }
                    }
                    break;
                }
            }
            resultDta.data.userid.setContent(dc.user.getUserID());
            resultDta.data.zeitstempel.setContent((new Date().getTime()) + "");
        }
        countFertig(context);
        context.changed = true;

        return true;
    }

    private boolean checkGangEquality(List<DtaErgListe> dtaGangList) {
        // An empty list never counts as equal. Every gang row must be unselected and match the
        // first one on the listed fields.
        if (dtaGangList.size() == 0) {
            return false;
        }
        DtaErgListe oldDta = null;
        for (DtaErgListe dta : dtaGangList) {
            // das Auswahlfeld muss leer sein
            //
            if (!dta.data.chkauswahl.isContentEmpty()) {
                return false;
            }
            if (oldDta == null) {
                oldDta = dta;
                continue;
            }
            // kein Vergleich auf zeitstempel und userid
            //
            if	(!dta.data.fremdschluessel.isContentEqual(oldDta.data.fremdschluessel) ||
                    !dta.data.origbuckr.isContentEqual(oldDta.data.origbuckr) ||
                    !dta.data.gebaeude.isContentEqual(oldDta.data.gebaeude) ||
                    !dta.data.etage.isContentEqual(oldDta.data.etage) ||
                    !dta.data.raum.isContentEqual(oldDta.data.raum) ||
                    !dta.data.menge.isContentEqual(oldDta.data.menge) ||
                    !dta.data.einheit.isContentEqual(oldDta.data.einheit) ||
                    !dta.data.chkabgang.isContentEqual(oldDta.data.chkabgang) ||
                    !dta.data.bezeichnung.isContentEqual(oldDta.data.bezeichnung) ||
                    !dta.data.zaehlbemerkung1.isContentEqual(oldDta.data.zaehlbemerkung1) ||
                    !dta.data.zaehlbemerkung2.isContentEqual(oldDta.data.zaehlbemerkung2) ||
                    !dta.data.nachbemerkung.isContentEqual(oldDta.data.nachbemerkung)
            ) {
                return false;
            }
            // wenn jetzt keine Abweichungen auf dem einen Satz vorliegen, dann jetzt noch schauen,
            // ob an der Zählrest-Info gleiches vorliegt

            B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvTmpReq);
            B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvTmpResp);
            ((DtaZaehlListePKey) req.pKey).gangkey.abikey.copyFrom(dta.pKey.abikey);
            ((DtaZaehlListePKey) req.pKey).gangkey.gangnr.copyFrom(dta.pKey.gangnr);
            ((DtaZaehlListePKey) req.pKey).nummer.copyFrom(dta.pKey.nummer);
            // hole den aktuellen Zählinhalt
            //
            int rc = dc.con.anfragen3("INVTMPGET", "IANI", req, resp);

            B3MessageGetRequest reqOld = MessageFactory.newGetReq(MessageFactory.getInvTmpReq);
            B3MessageGetResponse respOld = MessageFactory.newGetResp(MessageFactory.getInvTmpResp);

            ((DtaZaehlListePKey) reqOld.pKey).gangkey.abikey.copyFrom(oldDta.pKey.abikey);
            ((DtaZaehlListePKey) reqOld.pKey).gangkey.gangnr.copyFrom(oldDta.pKey.gangnr);
            ((DtaZaehlListePKey) reqOld.pKey).nummer.copyFrom(oldDta.pKey.nummer);
            int rcOld = dc.con.anfragen3("INVTMPGET", "IANI", reqOld, respOld);

            // Both reads must end with the same return code. When data came back (0 or 2), its
            // contents must match too.
            if (rc != rcOld) return false;
            if (rc == 0 || rc == 2) {
                if (!resp.data.isContentEqual(respOld.data)) return false;
            }
        }
        // hier angekommen sind alle Zähldaten der Gänge als gleich anzusehen
        //
        return true;
    }

    private boolean doAutoFertig(ContextNach context, DtaErgListe dtaSoll, DtaErgListe dtaIst, List<DtaErgListe> dtaGangList, boolean unbekannte, boolean ungeklaerte, boolean standorte, boolean mengen, boolean abgegangene) {
        // Soll ohne ursprüngliche Buchung und ohne Auswahl, Ist noch nicht fertig gemeldet
        //
        if (!dtaSoll.data.origbuckr.isContentEmpty() || !dtaSoll.data.chkauswahl.isContentEmpty() || !dtaIst.data.chkfertig.isContentEmpty()) return false;

        if (checkGangEquality(dtaGangList)) {

            // in keinem der Gänge ist etwas ausgewählt und alle Gänge stimmen überein
            //
            final DtaErgListe dtaZaehl = dtaGangList.get(0);
            boolean isUnbekannt = dtaZaehl.data.bezeichnung.toString().trim().equals("unbekanntes Inventargut");
            boolean isUngeklaert = dtaZaehl.data.chkabgang.toString().trim().equals("U");
            boolean isAbgegangen = dtaZaehl.data.chkabgang.toString().trim().equals("A");
            // Only unknown items, or items whose stock record carries this very inventory's
            // number, go on. A null result or an origbuckr prefix skips known items.
            String abinummer = getAbiNummerFromInventar(context, dtaSoll);
            if ((abinummer != null && abinummer.equals(dtaSoll.pKey.abikey.abinummer.toString())) || isUnbekannt) {
                if (isUnbekannt) {
                    if (!unbekannte) return false; // unbekanntes nur bearbeiten, wenn im Parameter gesetzt
                    if (abinummer != null) return false; // nur ohne zugeordnete Inventurnummer bearbeiten
                    // dann also fertig melden
                    //
                    dtaSoll.data.chkauswahl.setContent("X");
                    dtaSoll.data.chkignore.setContent("X");
                    processAuswahl(context, dtaSoll);
                    dtaIst.data.chkfertig.setContent("X");
                    dtaIst.data.chkignore.setContent("X");
                    if (processFertig(context, dtaIst)) return true;
                } else if (isUngeklaert) {
                    if (!ungeklaerte) return false;
                    // An unclear (U) or gone (A) item has its first gang row chosen with that
                    // mark, and its 999 row finished with it, if the matching flag allows.
                    dtaZaehl.data.chkauswahl.setContent("X");
                    dtaZaehl.data.chkabgang.setContent("U");
                    processAuswahl(context, dtaZaehl);
                    dtaIst.data.chkfertig.setContent("X");
                    dtaIst.data.chkabgang.setContent("U");
                    if (processFertig(context, dtaIst)) return true;
                } else if (isAbgegangen) {
                    if (!abgegangene) return false;
                    dtaZaehl.data.chkauswahl.setContent("X");
                    dtaZaehl.data.chkabgang.setContent("A");
                    processAuswahl(context, dtaZaehl);
                    dtaIst.data.chkfertig.setContent("X");
                    dtaIst.data.chkabgang.setContent("A");
                    if (processFertig(context, dtaIst)) return true;
                } else {
                    // nachgeschaut, ob Standortdaten übereinstimmen
                    //
                    if (!standorte && (
                            !dtaSoll.data.gebaeude.isContentEqual(dtaZaehl.data.gebaeude) ||
                                    !dtaSoll.data.etage.isContentEqual(dtaZaehl.data.etage) ||
                                    !dtaSoll.data.raum.isContentEqual(dtaZaehl.data.raum))) return false;
                    // nachgeschaut, ob die Mengeninformationen übereinstimmen
                    //
                    if (!mengen && (
                            !dtaSoll.data.menge.isContentEqual(dtaZaehl.data.menge) ||
                                    !dtaSoll.data.einheit.isContentEqual(dtaZaehl.data.einheit))) return false;
                    // nachgeschaut, ob Ungeklärt bestätigt werden soll und mit U gekennzeichnet ist
                    //
                    if (!ungeklaerte && dtaGangList.get(0).data.chkabgang.toString().trim().equals("U")) return false;
                    // nachgeschaut, ob Zählbemerkungen vorliegen
                    //
                    if (!dtaZaehl.data.zaehlbemerkung1.isContentEmpty() || !dtaZaehl.data.zaehlbemerkung2.isContentEmpty()) return false;
                    // nachgeschaut, ob Bezeichnung geändert wurde
                    //
                    if (!dtaSoll.data.bezeichnung.isContentEqual(dtaZaehl.data.bezeichnung)) return false;
                    // nachgeschaut, ob Fremdschlüssel geändert wurde
                    //
                    if (!dtaSoll.data.fremdschluessel.isContentEqual(dtaZaehl.data.fremdschluessel)) return false;

                    // Zähldaten auswählen und fertig melden
                    //
                    dtaZaehl.data.chkauswahl.setContent("X");
                    // Only here does a matching known item get its first gang row chosen and its
                    // 999 row finished. A failed processFertig yields false.
                    processAuswahl(context, dtaZaehl);
                    dtaIst.data.chkfertig.setContent("X");
                    if (processFertig(context, dtaIst)) return true;
                }
            }
        }
        return false;
    }
    private void processAutoFertig(final ContextNach context, boolean unbekannte, boolean ungeklaerte, boolean standorte, boolean mengen, boolean abgegangene) {
        // The flags come from ContextAutoFertig; with none set nothing is processed and the
        // "nothing found" message appears.
        int count = 0;
        if (unbekannte || ungeklaerte || standorte || mengen || abgegangene) { // mindestens eine Checkbox ist gesetzt
            String nummer = "";
            DtaErgListe dtaSoll = null;
            List<DtaErgListe> dtaGangList = new ArrayList<>();
            DtaErgListe dtaIst = null;
            // The TreeMap order groups an item's rows together, from 000 through the gangs to 999.
            // A block is evaluated when the number changes; the empty start value makes the first
            // change process nothing.
            for (Map.Entry<String, DtaErgListe> entry : context.resultMap.entrySet()) {
                if (!nummer.equals(entry.getValue().pKey.nummer.getContent())) {
                    // Wechsel der Inventarnummer, also zunächst einmal den bisherigen Inventar-Block verarbeiten
                    //
                    nummer = entry.getValue().pKey.nummer.getContent();
                    // A block is finished only when it has its 000 row, its 999 row and at least
                    // one gang row.
                    if (dtaSoll != null && dtaIst != null && dtaGangList.size() > 0) {
                        if (doAutoFertig(context, dtaSoll, dtaIst, dtaGangList, unbekannte, ungeklaerte, standorte, mengen, abgegangene)) {
                            count++;
                        }
                    }
                    // zurücksetzen der Daten
                    //
                    dtaSoll = null;
                    dtaGangList = new ArrayList<>();
                    dtaIst = null;
                }
                // nun abspeichern für spätere Auswertung
                //
                if (entry.getValue().pKey.gangnr.toString().equals("000")) {
                    // bei 000 handelt es sich um die Sollinfo
                    dtaSoll = entry.getValue();
                } else if (entry.getValue().pKey.gangnr.toString().equals("999")) {
                    // bei 999 handelt es sich um die Istinfo
                    dtaIst = entry.getValue();
                } else {
                    dtaGangList.add(entry.getValue());
                }
            }
            // The last block has no following number change, so it is evaluated after the loop.
            if (dtaSoll != null && dtaIst != null && dtaGangList.size() > 0) {
                if (doAutoFertig(context, dtaSoll, dtaIst, dtaGangList, unbekannte, ungeklaerte, standorte, mengen, abgegangene)) {
                    count++;
                }
            }
        }

        if (count == 0) {
            context.getWindow().setStatusText("Keine Zähldaten zur automatischen Fertigmeldung vorhanden.");
        } else {
            context.getWindow().setStatusText(count + " Datensätze automatisch fertiggemeldet.");
        }
    }

    /**
     * Versendet die Login-Codes je Raum per Email und schickt anschließend das
     * Versandprotokoll an die Absenderadresse.
     */
    public static String sendLoginCodesByEmail(B2ProgressBar sender, Object[] params) throws ServiceException {

        // Reads the mandant's MeldeClient configuration, sends each room of the inventory's gangs
        // its login code with the guide attached, and mails a protocol of all attempts to the
        // sender address.
        DialogController dc = DialogController.getInstance();
        ContextInventur context = (ContextInventur) params[0];
        ServiceProvider serviceProvider = (ServiceProvider) params[1];

        DtaMandant dtaMandant = PojoConverter.convertToDataGroup(serviceProvider.getMandantenService().getMandant(dc.user.getUser(), context.selectedItem.pKey.manHH.mandant.toExternalString()), DtaMandant.class);

        DtaMeldeClientConfig dtaMeldeClientConfig = new DtaMeldeClientConfig();
        dtaMeldeClientConfig.pKey.copyFrom(dtaMandant.pKey);

        // Parameter holen
        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getMclReq);
        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getMclResp);

        req.pKey.copyFrom(dtaMeldeClientConfig.pKey);

        // A configuration that cannot be read stops the run before any mail is sent.
        int result = dc.con.anfragen3("MCLGET", "IANZ", req, resp);

        if (result != 0) {
            throw new RuntimeException("Meldeclient-Konfiguration konnte nicht geladen werden.");
        }

        dtaMeldeClientConfig.data.copyFrom(resp.data);

        // Nachrichtentext
        // Gesamtnachricht bauen und unkomprimieren
        StringBuffer emailMessageCompressedBuffer = new StringBuffer();
        // The message template is stored in four fields; they are joined in order and then passed
        // through B2Utils.decompress.
        emailMessageCompressedBuffer.append(dtaMeldeClientConfig.data.emailmessagefield1);
        emailMessageCompressedBuffer.append(dtaMeldeClientConfig.data.emailmessagefield2);
        emailMessageCompressedBuffer.append(dtaMeldeClientConfig.data.emailmessagefield3);
        emailMessageCompressedBuffer.append(dtaMeldeClientConfig.data.emailmessagefield4);

        String emailMessageTemplate = emailMessageCompressedBuffer.toString();
        emailMessageTemplate = B2Utils.decompress(emailMessageTemplate);

        // Allgemeine Prüfungen des Prerequisites
        if (dtaMeldeClientConfig.data.emailadresse.isContentEmpty()) {
            throw new RuntimeException("Email-Adresse in der MeldeClient-Konfiguration erforderlich.");
        }
        if (dtaMeldeClientConfig.data.smtphost.isContentEmpty()) {
            throw new RuntimeException("SMTP-Host in der MeldeClient-Konfiguration erforderlich.");
        }
        if (dtaMeldeClientConfig.data.smtpport.isContentEmpty()) {
            throw new RuntimeException("SMTP-Port in der MeldeClient-Konfiguration erforderlich.");
        }
        if (dtaMeldeClientConfig.data.meldeclientuser.isContentEmpty()) {
            throw new RuntimeException("Benutzer für Inventur in der MeldeClient-Konfiguration erforderlich.");
        }
        if (dtaMeldeClientConfig.data.leitfadenlink.isContentEmpty()) {
            throw new RuntimeException("Leitfaden für die Benutzung des Meldeclients ist erforderlich.");
        }

        // The guide must be an existing file and not a directory, since every mail attaches it.
        File leitfaden = new File(dtaMeldeClientConfig.data.leitfadenlink.toExternalString().trim());
        if (!leitfaden.exists()) {
            throw new RuntimeException("Dateipfad des Leitfadens ist falsch: " + leitfaden.toString());
        }
        if (leitfaden.isDirectory()) {
            throw new RuntimeException("Dateipfad des Leitfadens ist ein Verzeichnis: " + leitfaden.toString());
        }

        // Erzeugen der Platzhalter-Liste
        List<String> emailMessagePlaceHolderList = createPlaceHolderList(emailMessageTemplate);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy' 'HH:mm:ss:S");

        // The protocol is pipe-separated with one header line and one line per room that had an
        // address.
        StringBuffer logEntries = new StringBuffer();
        logEntries.append("Versandstatus");
        logEntries.append("|");
        logEntries.append("Empfänger");
        logEntries.append("|");
        logEntries.append("Zeitstempel");
        logEntries.append("|");
        logEntries.append("Login-Code");
        logEntries.append("|");
        logEntries.append("Standort");
        logEntries.append("|");
        logEntries.append("Fehlermeldung");
        logEntries.append(System.lineSeparator());

        int sendEmailsCounter = 0;
        int notSendEmailsCounter = 0;


        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(dc.user.getUser(),
                context.selectedItem.pKey.getMandant(),
                context.selectedItem.pKey.getBucKr());
        // Email-Versand der Login-Codes
        Map<String, DtaGang> gangMap = dc.cacheManager.get(GangCache.class).getAll(context.selectedItem.pKey);
        // Rooms are read per gang from RaumListeCache.
        for (Map.Entry<String, DtaGang> gangEntry : gangMap.entrySet()) {
            Map<String, DtaRaumListe> raumMap = dc.cacheManager.get(RaumListeCache.class).getAll(KeyConverter.getRaumListeSKey(gangEntry.getValue().pKey, 1));

            for (Map.Entry<String, DtaRaumListe> raumListeEntry : raumMap.entrySet()) {
                // Cancelling stops the room loop of each gang; the remaining gangs are still
                // entered but break at once.
                if (sender.isCancelled()) break;

                // Empfänger-Emailadresse holen
                String emailAdresse = serviceProvider.getTabellenService().getTabellenValue(
                        dc.user.getUser(),
                        buckr,
                        "RAU",
                        raumListeEntry.getValue().pKey.gebaeude.toExternalString(),
                        raumListeEntry.getValue().pKey.etage.toExternalString(),
                        raumListeEntry.getValue().pKey.raum.toExternalString(),
                        "EMAIL_ADRESSE",
                        null
                );

                // Each fallback passes only the key parts of its level and nulls for the rest: ETA
                // uses building and floor, GEB building only.
                if (emailAdresse == null || emailAdresse.trim().isEmpty()) {
                    // Fallback 1: Übergeordnete Etagen-Tabelle verwenden
                    emailAdresse = serviceProvider.getTabellenService().getTabellenValue(
                            dc.user.getUser(),
                            buckr,
                            "ETA",
                            raumListeEntry.getValue().pKey.gebaeude.toExternalString(),
                            raumListeEntry.getValue().pKey.etage.toExternalString(),
                            "EMAIL_ADRESSE",
                            null,
                            null
                    );
                }
                if (emailAdresse == null || emailAdresse.trim().isEmpty()) {
                    // Fallback 2: Übergeordnete Gebäude-Tabelle verwenden
                    emailAdresse = serviceProvider.getTabellenService().getTabellenValue(
                            dc.user.getUser(),
                            buckr,
                            "GEB",
                            raumListeEntry.getValue().pKey.gebaeude.toExternalString(),
                            "EMAIL_ADRESSE",
                            null,
                            null,
                            null
                    );
                }
                // A room without an address at any level is skipped without a protocol line.
                if (emailAdresse != null && !emailAdresse.trim().isEmpty()) {
                    emailAdresse = emailAdresse.trim();

                    // LoginCode bestimmen
                    String loginCode = Methods.buildLoginCode(raumListeEntry.getValue());
                    loginCode = Methods.hashAndFormatLoginCode(loginCode);


                    String location = raumListeEntry.getValue().pKey.gebaeude.toExternalString().trim() + "-" +
                            raumListeEntry.getValue().pKey.etage.toExternalString().trim() + "-" +
                            raumListeEntry.getValue().pKey.raum.toExternalString().trim();

                    // 1. login code
                    String emailMessage = emailMessageTemplate.toString().replace("${LOGIN_CODE}", loginCode);

                    // 2. SUCHE ${?.?}-Muster mit Nachrichten-Text und ersetze durch Tabellenwerte
                    for (String emailPlaceHolderEntry : emailMessagePlaceHolderList) {

                        String placeHolderValue = "?";

                        // Angabe z.B. ${ED.KOSTSTELLE}
                        String[] s = emailPlaceHolderEntry.split(Pattern.quote("."), -1);

                        if (s.length == 2) {
                            String tableValue = serviceProvider.getTabellenService().getTabellenValue(
                                    dc.user.getUser(),
                                    buckr,
                                    s[0].substring(2),  // "${ED" => "ED"
                                    raumListeEntry.getValue().pKey.gebaeude.toExternalString(),
                                    raumListeEntry.getValue().pKey.etage.toExternalString(),
                                    raumListeEntry.getValue().pKey.raum.toExternalString(),
                                    s[1].substring(0, s[1].length() - 1),   // "KOSTSTELLE}": "}" weg
                                    null
                            );
                            if (tableValue != null && tableValue.trim().length() > 0) {
                                placeHolderValue = tableValue.trim();
                            }
                        }

                        // String.replace changes every occurrence of the placeholder; a lookup
                        // with no value leaves "?".
                        emailMessage = emailMessage.replace(emailPlaceHolderEntry, placeHolderValue);
                    }


                    // 3. Email senden oder Fehler protokollieren
                    try {
                        // The stored password field is passed through B2Utils.decompress before
                        // each send.
                        String passwd = B2Utils.decompress(dtaMeldeClientConfig.data.password.toString().trim());

                        B2Mail.send(dtaMeldeClientConfig.data.smtphost.toExternalString().trim(),
                                Integer.valueOf(dtaMeldeClientConfig.data.smtpport.toExternalString().trim()),
                                dtaMeldeClientConfig.data.emailadresse.toExternalString().trim(),
                                dtaMandant.data.bezeichnung.toExternalString().trim(),
                                new String[]{emailAdresse},
                                dtaMeldeClientConfig.data.emailbetreff.toExternalString().trim(),
                                new StringBuffer(emailMessage),
                                new String[]{leitfaden.getAbsoluteFile().toString()},
                                dtaMeldeClientConfig.data.username.toString().trim(),
                                passwd,
                                dtaMeldeClientConfig.data.usessl.getContent()
                        );

                        sendEmailsCounter++;

                        logEntries.append("OK");
                        logEntries.append("|");
                        logEntries.append(emailAdresse);
                        logEntries.append("|");
                        logEntries.append(dateFormat.format(new Date(System.currentTimeMillis()).getTime()));
                        logEntries.append("|");
                        logEntries.append(loginCode);
                        logEntries.append("|");
                        logEntries.append(location);
                        logEntries.append("|");
                    } catch (Exception e) {
                        logEntries.append("ERROR");
                        logEntries.append("|");
                        logEntries.append(emailAdresse);
                        logEntries.append("|");
                        logEntries.append(dateFormat.format(new Date(System.currentTimeMillis()).getTime()));
                        logEntries.append("|");
                        logEntries.append(loginCode);
                        logEntries.append("|");
                        logEntries.append(location);
                        logEntries.append("|");
                        logEntries.append(e.getMessage());

                        notSendEmailsCounter++;
                    }

                    logEntries.append(System.lineSeparator());
                }
            }
        }

        // A cancelled run returns without sending the protocol mail.
        if (sender.isCancelled()) {
            return "Benachrichtigungsvorgang abgebrochen.";
        } else {
            try {
                // The protocol goes to a temp file named after the mail subject. The file is
                // deleted after sending and, should that not run, at JVM exit.
                File tmpFile = File.createTempFile("Logging_" + dtaMeldeClientConfig.data.emailbetreff.toExternalString().trim(), ".txt");
                tmpFile.deleteOnExit();
                BufferedWriter writer = new BufferedWriter(new FileWriter(tmpFile));

                try {
                    writer.write(logEntries.toString());
                } finally {
                    writer.flush();
                    writer.close();
                }

                String inventurStart = context.selectedItem.data.datumstart.toExternalString().trim();
                String inventurEnde = context.selectedItem.data.datumende.toExternalString().trim();
                // An empty start or end date is written as "?" in the protocol mail.
                inventurStart = inventurStart.length() == 0 ? "?" : inventurStart;
                inventurEnde = inventurEnde.length() == 0 ? "?" : inventurEnde;

                String passwd = B2Utils.decompress(dtaMeldeClientConfig.data.password.toString().trim());

                // The protocol mail goes to the configured sender address itself, with "LOGGING: "
                // before the usual subject.
                B2Mail.send(dtaMeldeClientConfig.data.smtphost.toExternalString().trim(),
                        Integer.valueOf(dtaMeldeClientConfig.data.smtpport.toExternalString().trim()),
                        dtaMeldeClientConfig.data.emailadresse.toExternalString().trim(),
                        dtaMandant.data.bezeichnung.toExternalString().trim(),
                        new String[]{dtaMeldeClientConfig.data.emailadresse.toExternalString().trim()},
                        "LOGGING: " + dtaMeldeClientConfig.data.emailbetreff.toExternalString().trim(),
                        new StringBuffer("Dies ist eine automatisch generierte Email. Bitte antworten Sie nicht auf diese.\n" +
                                "Dieser Email angehängt ist das Logging-Protokoll des Zugangscode-Versands der Inventur vom  " + inventurStart + " bis " + inventurEnde + "."),
                        new String[]{tmpFile.getAbsoluteFile().toString()},
                        dtaMeldeClientConfig.data.username.toString().trim(),
                        passwd,
                        dtaMeldeClientConfig.data.usessl.getContent()
                );
                tmpFile.delete();
            } catch (Exception e) {
                // If writing or sending the protocol fails, every protocol line is written to
                // B2Protocol as severe before the error is rethrown.
                B2Protocol.getInstance().severe("Fehlerhafter Email-Versand des Meldeclients: " + e.getMessage() + " -> " + dtaMeldeClientConfig.data.emailadresse.toExternalString());

                String[] logEntryArray = logEntries.toString().split(System.lineSeparator());
                for (String logEntry : logEntryArray) {
                    B2Protocol.getInstance().severe(logEntry);
                }

                throw new RuntimeException(e.getMessage());
            }
        }

        // The result string reports sent and failed mails.
        return "Versendete Emails: " + sendEmailsCounter + " / Nicht versendete Emails: " + notSendEmailsCounter;
    }


    /**
     * Erzeugt die Liste von ${...}-Platzhaltern.
     */
    private static List<String> createPlaceHolderList(String emailMessage) {
        // Collects each "${...}" up to the next "}", in order of appearance and with duplicates
        // kept. For example, "Code ${LOGIN_CODE} for ${ED.X}" gives "${LOGIN_CODE}" and "${ED.X}".
        List<String> result = new ArrayList<>();

        int i = 0;
        while (emailMessage.length() > i) {
            if (emailMessage.charAt(i) == '$' && emailMessage.charAt(i + 1) == '{') {
                i = i + 2;

                StringBuffer keyStringBuffer = new StringBuffer("${");

                while (emailMessage.charAt(i) != '}') {
                    keyStringBuffer.append(emailMessage.charAt(i));
                    i++;
                }

                keyStringBuffer.append("}");

                result.add(keyStringBuffer.toString());
            } else {
                i++;
            }
        }

        return result;
    }

    public static Integer checkInventur(B2ProgressBar sender, Object[] params) {
        // Returns the raw return code of INVCHECK/IGET without checking it; handleContext for ICHK
        // decides what each value means.
        ContextInventur context = (ContextInventur) params[0];

        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvCheckReq);
        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvCheckResp);

        ((DtaAbiStammPKey) req.pKey).manHH.copyFrom(context.editItem.pKey.manHH);
        ((DtaAbiStammPKey) req.pKey).abinummer.copyFrom(context.editItem.pKey.abinummer);

        return DialogController.getInstance().con.anfragen3("INVCHECK", "IGET", req, resp);
    }

    public static String invZaehlungBeendet(B2ProgressBar sender, Object[] params) {
        // Lowers the edited inventory's status by one and stores it with updateStatus. The cache's
        // message becomes the progress-bar result.
        ContextInventur context = (ContextInventur) params[0];

        context.editItem.data.status.setContent(context.editItem.data.status.getContent() - 1);

        AbiStammCache abiStammCache = DialogController.getInstance().cacheManager.get(AbiStammCache.class);
        abiStammCache.updateStatus(context.editItem);

        return abiStammCache.getLastMessage();
    }

    public static String invEntsperren(B2ProgressBar sender, Object[] params) {
        // Sends ABISTAT/DELZ for the inventory, the same request FERT uses to delete the temporary
        // count data.
        ContextInventur context = (ContextInventur) params[0];

        B3MessageQryRequest reqDel = MessageFactory.newQryReq(MessageFactory.qryAbiStatusReq);

        ((DtaAbiStammPKey) reqDel.sKey).manHH.copyFrom(context.editItem.pKey.manHH);
        ((DtaAbiStammPKey) reqDel.sKey).abinummer.copyFrom(context.editItem.pKey.abinummer);

        if (0 == DialogController.getInstance().con.anfragen3("ABISTAT", "DELZ", reqDel, null)) {
            return "Inventare entsperrt.";
        } else {
            throw new RuntimeException(DialogController.getInstance().con.getMessage());
        }
    }

    public String getStatusInventur(DtaAbiStamm context) {
        // The trimmed label from Const.inventurStatus is indexed by the status value.
        return Const.inventurStatus[context.data.status.getContent()].trim();
    }


    /**
     * Liefert die Beschriftung zum Beenden der Zählung bzw. zum Verlassen des Standorts.
     */
    public static String createCaption(DtaRaumListe dtaRaumListe, DtaMandant dtaMandant) {

        // meldeClient switches to a fixed text. Otherwise the level follows the key: a blank floor
        // means building and a blank room means floor, else room, each with the mandant's label.
        if (DialogController.meldeClient) {
            return "Zählung beenden";
        } else {
            if (dtaRaumListe.pKey.etage.isContentEmpty()) {
                return dtaMandant.data.bezeichnungGebaeude.toString().trim() + " verlassen";
            } else if (dtaRaumListe.pKey.raum.isContentEmpty()) {
                return dtaMandant.data.bezeichnungEtage.toString().trim() + " verlassen";
            } else {
                return dtaMandant.data.bezeichnungRaum.toString().trim() + " verlassen";
            }
        }
    }

    /**
     * Liefert die Rückfrage zum Beenden der Zählung bzw. zum Verlassen des Standorts.
     */
    public static String createQuestion(DtaRaumListe dtaRaumListe, DtaMandant dtaMandant) {
        // The level is chosen the same way as in createCaption, so caption and question always
        // name the same level.
        if (DialogController.meldeClient) {
            return "Soll die Zählung trotzdem beendet werden?";
        } else {
            if (dtaRaumListe.pKey.etage.isContentEmpty()) {
                return dtaMandant.data.bezeichnungGebaeude.toString().trim() + " trotzdem verlassen?";
            } else if (dtaRaumListe.pKey.raum.isContentEmpty()) {
                return dtaMandant.data.bezeichnungEtage.toString().trim() + " trotzdem verlassen?";
            } else {
                return dtaMandant.data.bezeichnungRaum.toString().trim() + " trotzdem verlassen?";
            }
        }
    }

}
