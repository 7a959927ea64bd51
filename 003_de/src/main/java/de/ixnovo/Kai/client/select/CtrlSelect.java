/*
 * Drives the main search dialog (ContextSelect) of the inventory client and the three small
 * dialogs opened from it for saved search criteria, the user info text and the free-field filter
 * panels. onInitContext and onUpdateContext load the current Mandant/Buchungskreis, license flags,
 * master-data choices, fixed and free search fields and saved Suchkriterien into the context. They
 * read shared state held by dc, AnlBuProxy and Stapel. handleContext dispatches on the operation
 * code: it pushes sub-contexts, sends requests through dc.con or AnlBuProxy, or runs long jobs in
 * a B2ProgressBar. Free-field rows become a where clause and a join for the INVQRY request, and
 * are converted to and from Suchkriterium objects so that criteria can be saved and restored.
 */
package de.ixnovo.Kai.client.select;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.FileDialog;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.cache.CacheManager;
import de.ixnovo.Kai.cache.ConnectionCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.abi.ContextInventur;
import de.ixnovo.Kai.client.abiUebersicht.ContextAbiUebersicht;
import de.ixnovo.Kai.client.anl.ContextAnlDlg;
import de.ixnovo.Kai.client.anl.ContextAnlQry;
import de.ixnovo.Kai.client.anl.ContextAnlTabQry;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.client.anmeld.ContextAnmeld;
import de.ixnovo.Kai.client.barcodes.ContextBarcodes;
import de.ixnovo.Kai.client.benutzer.ContextBenutzerQry;
import de.ixnovo.Kai.client.etiketten.ContextEtiQry;
import de.ixnovo.Kai.client.filter.ContextFilterQry;
import de.ixnovo.Kai.client.filter.ContextXmlFilter;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.client.gang.ContextGangSelect;
import de.ixnovo.Kai.client.inventar.ContextInv;
import de.ixnovo.Kai.client.inventar.ContextInvQry;
import de.ixnovo.Kai.client.inventar.ContextInvSammelAbfrage;
import de.ixnovo.Kai.client.journal.ContextJournal;
import de.ixnovo.Kai.client.lizenz.ContextLizenz;
import de.ixnovo.Kai.client.mandanten.ContextMandantenQry;
import de.ixnovo.Kai.client.mengeneinheiten.ContextMengenEinheit;
import de.ixnovo.Kai.client.orgeinheit.ContextOrgEinheit;
import de.ixnovo.Kai.client.rubriken.ContextRubrik;
import de.ixnovo.Kai.client.sammelInventar.ContextSammelInventar;
import de.ixnovo.Kai.client.standort.ContextStandort;
import de.ixnovo.Kai.client.support.ContextSupport;
import de.ixnovo.Kai.client.tabellen.ContextTabellen;
import de.ixnovo.Kai.client.typen.ContextTypen;
import de.ixnovo.Kai.client.verbindungen.ContextVerbindungQry;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaConnection;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaInvSKey01;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaMengenEinheit;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaServerMetaData;
import de.ixnovo.Kai.exception.MandantenSperreException;
import de.ixnovo.Kai.filterCtrl.DtaFilter;
import de.ixnovo.Kai.filterCtrl.FilterCtrl;
import de.ixnovo.Kai.formatter.IInvNumFormatter;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.freeItems.FreeItemException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.LizenzFeature;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.SuchKriteriumFreifeld;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.Kai.print.layouts.LayoutStammFreifelder;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ListArt;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;
import de.ixnovo.Kai.shared.enumeration.Status;
import de.ixnovo.Kai.shared.enumeration.SuchArt;
import de.ixnovo.Kai.shared.enumeration.Zuordnung;
import de.ixnovo.Kai.shared.exception.LizenzException;
import de.ixnovo.Kai.utils.DatePicker;
import de.ixnovo.Kai.utils.Stapel;
import de.ixnovo.Kai.utils.comparator.DtaFreeItemSuchfeldNrComparator;
import de.ixnovo.Kai.utils.comparator.InvComparator;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2ActionQueue;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2DialogWindow;
import de.ixnovo.ScreenItems2.B2SubCtrl;
import de.ixnovo.Translator.XLSWriter;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.jGoodies.HelpDialog;
import de.ixnovo.javaPrint.output.Preview;

import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.jdom2.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring-managed controller for ContextSelect and its sub-dialogs. The constructor registers the
 * five context classes it handles. Its public per-row accessors (getValue, getWerte, getFeldNamen
 * and so on) take a FreeItemsRestriction as their first argument, and getComponentAttributes hands
 * out expressions that call two of them.
 */
@Component
public class CtrlSelect extends SubCtrl {

	/**
	 * Operator choices for free fields of datatype Text or Schalter, returned by getRestrictions.
	 * The two trailing blanks in "=  " matter: appendSqlRestiction compares against exactly this
	 * string to choose a LIKE or equality match. The list is public, static and returned by
	 * reference, so any edit changes the choices for every caller.
	 */
	public static final List<String> RESTRICTIONS = new ArrayList<>();
	/**
	 * Operator choices for every other free-field datatype. "von" starts a range whose upper bound
	 * is picked from RESTRICTIONS_DATUM2. In ISUC a "von"/"bis" pair is checked for order before
	 * the query is sent.
	 */
	public static final List<String> RESTRICTIONS_DATUM = new ArrayList<>();
	/**
	 * Second-operator list offered for every row through getRestrictions2. Its only entry, "bis",
	 * is the value the range checks in ISUC look for in restriction2.
	 */
	public static final List<String> RESTRICTIONS_DATUM2 = new ArrayList<>();

	static {
		RESTRICTIONS.add("=  ");
		
		RESTRICTIONS_DATUM.add("=  ");
		RESTRICTIONS_DATUM.add("von");
		RESTRICTIONS_DATUM.add("bis");

		RESTRICTIONS_DATUM2.add("bis");
	};

	/**
	 * Injected by Spring. Supplies the permission, license, Mandanten, journal, inventory and
	 * server-info services used by the instance methods. The static progress-bar jobs
	 * reorgInventar and exportAnlagegueter do not use it and go through
	 * DialogController.getInstance() instead.
	 */
	@Autowired
	private ServiceProvider serviceProvider;

	public CtrlSelect() {
		super(ContextSelect.class, ContextSelectSuchkriterium.class, ContextInfoText.class,  ContextSelectBewegungen.class, ContextSelectFreieSuchfelder.class);
	}

	/**
	 * Fills a freshly pushed context according to its type. ContextSelect gets the full start-up
	 * initialisation. ContextSelectSuchkriterium gets a snapshot of the current search.
	 * ContextInfoText gets the server info text in show or edit mode, depending on the operation
	 * code.
	 */
	@Override
	public void onInitContext(String opecod, B2DialogContext context, B2DialogContext newContext) throws Exception {
		if (newContext instanceof ContextSelect) {
			ContextSelect contextSelect = ((ContextSelect) newContext);
			contextSelect.user = dc.user.getUser();
			// The three darf* flags must be set before getStammdatenArten runs further down,
			// because that method decides which master-data entries to offer from them.
			contextSelect.darfBenutzerVerwalten = serviceProvider.getBerechtigungsService().darfBenutzerVerwalten(contextSelect.user);
			contextSelect.darfMandantenVerwalten = serviceProvider.getBerechtigungsService().darfMandantenVerwalten(contextSelect.user);
			contextSelect.darfBuchungskreiseVerwalten = serviceProvider.getBerechtigungsService().darfBuchungskreiseVerwalten(contextSelect.user);
			try {

				/* Aktueller Mandant/Buchungskreis */
                Buchungskreis buckrParams = dc.user.getBuckrParams();
                ((ContextSelect) newContext).dtaMan.copyFrom(PojoConverter.convertToDataGroup(buckrParams, DtaMandant.class));
				((ContextSelect) newContext).invKey.manHH.copyFrom(((ContextSelect)newContext).dtaMan.pKey);
				
				// Seeds the client log-level field with the protocol's current level. That value
				// then serves as the default when no Kai_LogLevel parameter is configured.
				contextSelect.logLevelClient.setContent(B2Protocol.getLogLevel());
				
				/* Mandanten/Buchungskreise ermitteln */
				initMandantBuckr(contextSelect);
					
				/* Formatter initialisieren */
				dc.initFormatter(buckrParams);

				/* Lizenzfeatures */
				initLizenz(contextSelect);
				
				// Resolves the client log level from the Kai_LogLevel parameter. A numeric value
				// such as "800" is converted with convertBTF2JavaLogLevel. A non-numeric value
				// such as "INFO" raises NumberFormatException and is parsed as a java.util.logging
				// level name instead. An unknown name makes Level.parse throw, which reaches the
				// outer catch.
				String logLevelName=B2Parameter.getInstance().get("Kai_LogLevel", ((ContextSelect)newContext).logLevelClient.toString().trim()).trim();
				try {
					B2Protocol.getInstance().setLevel(B2Protocol.convertBTF2JavaLogLevel(Integer.valueOf(logLevelName)));
				} catch (NumberFormatException ex) {
					B2Protocol.getInstance().setLevel(Level.parse(logLevelName));
				}
				
				// Reads the server log level from the server properties, defaulting to "100", and
				// shows it in logLevelServer when it is numeric. A non-numeric value is parsed as
				// a level name and applied to the local B2Protocol instance instead.
				logLevelName=dc.serverProperties.getProperty("Kai_LogLevel", "100").trim();
				try {
					((ContextSelect)newContext).logLevelServer.setContent(Integer.valueOf(logLevelName));
				} catch (NumberFormatException ex) {
					B2Protocol.getInstance().setLevel(Level.parse(logLevelName));
				}

				// Runs after initLizenz and the darf* assignments because getStammdatenArten reads
				// the dc.isFeature* flags and those permissions.
				contextSelect.stammdatenArten=getStammdatenArten(contextSelect, dc.user);
				
				setStammdatenButtons(contextSelect);

				// Points the Gebäude, Org.-Einheit and Typ lookups of the search mask at the
				// user's current Mandant/Haushalt, so their value lists match the selected
				// Buchungskreis.
				contextSelect.suchRaum.etageKey.gebaeudeKey.manHH.copyFrom(dc.user.getManHH());
				contextSelect.suchBereich.orgEinheitKey.manHH.copyFrom(dc.user.getManHH());
				contextSelect.suchType.hauptTypeKey.manHH.copyFrom(dc.user.getManHH());
				
				// The list is rebuilt here, so EXTENDEDVIEW (added only for the Buchungskreis code
				// checked in updateCacheFilterModes) comes before FLAT. FLAT is present in every
				// case.
				contextSelect.cacheFilterModesList = new ArrayList<CacheFilterModes>();				
				updateCacheFilterModes(contextSelect);  // EXTENDEDVIEW nur beim Buchungskreis "0000"
				contextSelect.cacheFilterModesList.add(CacheFilterModes.FLAT);

				/* Suchfelder zurücksetzen */
				initAllSuchFelder(contextSelect);

		        // Initialises the asset-accounting proxy for the current Mandant/Haushalt with
		        // true as the second argument. onUpdateContext first calls it with false and calls
		        // it with true only on specific returns.
		        AnlBuProxy.getInstance().init(dc.user.getManHH(), true);

		        // Depends on the proxy and dc.user being set up above. It reads the tableau for
		        // the current dtaMan key and may leave contextAnlSKey null.
		        initContextAnlSKey(contextSelect);

				initSwitchableApplIds(contextSelect);

				// Sizes the barcode number field from the inventory-number formatter, so it must
				// run after dc.initFormatter.
				setBarcodeInventarNummer(contextSelect);

				// Suchkriterien
				getAllSuchkriterien(contextSelect);

				/* Offline erfassen */
				contextSelect.darfOfflineErfassen = serviceProvider.getBerechtigungsService().darfOfflineErfassen(contextSelect.user, dc.user.getBuckr());
				
                // A failed inventory-count license check is kept instead of thrown, so the rest of
                // the initialisation still completes. The exception is shown afterwards as a USRI
                // info dialog.
                LizenzException licException = null;
				try {
					serviceProvider.getLizenzService().checkInventarAnzahl(dc.user.getMandant());
				} catch (LizenzException ex) {
					licException = ex;
				}

				// MessageBox mit den Benutzerinformationen anzeigen, mit Ausnahme von SingleSignOn. 
				// Dort ist bereits am Bildschirm ein Hinweis angezeigt worden.
				if (context instanceof ContextAnmeld && "!singleSignOn".equals(opecod)) {
					// Coming from the login dialog with the operation code "!singleSignOn", the
					// info dialog opens if either a user info text exists or the license check
					// failed. On every other path it opens only for a license failure.
					ContextAnmeld contextAnmeld = (ContextAnmeld)context;
					if (contextAnmeld.userInfoText != null || licException != null) {
						// The exception travels as the action object. The ContextInfoText branch
						// below reads it back through context.getAction().getActionObject() and
						// appends its message to the info text.
						B2ActionQueue.getInstance().addAndExecute(new B2Action(contextSelect, "USRI", licException));
					}
				} else {
					if (licException != null) {
						B2ActionQueue.getInstance().addAndExecute(new B2Action(contextSelect, "USRI", licException));
					}
				}

				// Suchmodus mit seinen Suchwerten.
				initSucharten(contextSelect);			

			} catch (Exception ex) {
				// Exceptions during initialisation are dropped only while the connection reports
				// return code 95. With any other code they propagate to the caller and the dialog
				// is not set up.
				if (dc.con.getRetcode() != 95) {
					throw ex;
				}
			}
		} else if (newContext instanceof ContextSelectSuchkriterium) {
            // Opening the save/delete dialog from the search mask: the current search fields are
            // copied into a Suchkriterium under the selected name. KBEA puts the dialog in insert
            // mode and KLOE in delete mode. Any other code leaves the default mode, and
            // initDialogTitle then chooses the caption from the mode.
            if (context instanceof ContextSelect) {
                ContextSelectSuchkriterium contextSelectSuchkriterium = (ContextSelectSuchkriterium) newContext;
                contextSelectSuchkriterium.suchkriterium = createSuchKriterium((ContextSelect)context, false);
				contextSelectSuchkriterium.suchkriterium.setName(((ContextSelect) context).selectedKriteriumItem.getContent().trim());
                if (opecod.equals("KBEA"))
                    contextSelectSuchkriterium.setModeInsert();
                else if (opecod.equals("KLOE"))
                    contextSelectSuchkriterium.setModeDelete();
				initDialogTitle(contextSelectSuchkriterium);
            }
        } else if (newContext instanceof ContextInfoText) {
        	ContextInfoText contextInfoText = (ContextInfoText)newContext;
			if (opecod.equals("USRI")) {
				contextInfoText.text = serviceProvider.getServerInfoService().getInfoText();
				// The action object is set when the dialog was opened through an action carrying a
				// LizenzException (see the USRI actions in this class). Its message is added after
				// the server's info text, or forms the whole text if none exists.
				if (context.getAction().getActionObject() instanceof Exception) {
					if (contextInfoText.text == null) {
						contextInfoText.text = "<html><body>" + ((Exception) context.getAction().getActionObject()).getMessage() + "</b><br></body></html>";
					} else {
						contextInfoText.text = contextInfoText.text + "<html><body><br><br><b>" + ((Exception) context.getAction().getActionObject()).getMessage() + "</b><br></body></html>";
					}
				}
				contextInfoText.setModeShow();
				contextInfoText.setCaption("Benutzerinformation");
			}
			else if (opecod.equals("USRE")) {
				// USRE opens the same text for editing. It is saved with SSVE in handleContext,
				// and getText/setText convert line breaks between the stored and the edited form.
				contextInfoText.helpParameter = "INFOTEXT";
				contextInfoText.text = serviceProvider.getServerInfoService().getInfoText();
				contextInfoText.setModeUpdate();
				contextInfoText.setCaption("Erfassung Benutzerinformation");
			}
		}
	}

	/**
	 * Runs when control returns to a ContextSelect from the sub-context oldContext. Depending on
	 * which dialog was closed and with which code, it reloads caches, Mandanten, licenses, search
	 * fields or the asset search mask, then rebuilds the switchable application ids and applies a
	 * saved or deleted search criterion.
	 */
	@Override
	public void onUpdateContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) throws Exception {
		if (newContext instanceof ContextSelect) {
			ContextSelect contextSelect = (ContextSelect) newContext;

			// Ist die Anlagenbuchhaltung oder die Spiegel-Datenbank verfügbar?
			boolean anlBuWasInitialized = AnlBuProxy.getInstance().isInitialized();

			// Initialisierungen für die Anlagenbuchhaltung
			try  {
				// Refreshes the proxy on every return. A failure only appears in the status line,
				// so returning to the dialog is not blocked. Whether the proxy was initialised
				// before this call is captured just above for the ContextVerbindungQry case.
				AnlBuProxy.getInstance().init(dc.user.getManHH(), false);
			}
			catch (Exception ex) {
				((ContextSelect) newContext).getWindow().setStatusText(ex.getMessage());
			}

			// After the support dialog, every cache is cleared and Mandant/Buchungskreis,
			// licenses, formatter, asset search mask, search fields and master-data choices are
			// loaded again in the same order as at start-up.
			if (oldContext instanceof ContextSupport) {
				// Caches löschen / neu initialisieren
				if (dc.cacheManager != null) {
					dc.cacheManager.clear();
				}
				CacheManager.resetCaches();
				
				initMandantBuckr(contextSelect);

				/* Lizenzfeatures */
				initLizenz(contextSelect);
				
				/* Aktueller Mandant/Buchungskreis */
				Buchungskreis buckrParams = dc.user.getBuckrParams();
				contextSelect.dtaMan.copyFrom(PojoConverter.convertToDataGroup(buckrParams, DtaMandant.class));
				contextSelect.invKey.manHH.copyFrom(dc.user.getManHH());
				
				Mandant mandant = serviceProvider.getMandantenService().getMandant(contextSelect.user, contextSelect.dtaMan.pKey.getMandant());
				Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(contextSelect.user, contextSelect.dtaMan.pKey.getMandant(), contextSelect.dtaMan.pKey.getBucKr());
				
				// Reloads the Mandant and Buchungskreis objects from the service and sets them as
				// the session's current Mandant/Haushalt before the formatter and the proxy are
				// rebuilt from it.
				dc.setManHH(serviceProvider, mandant, buckr);
				
				/* Formatter initialisieren */
				dc.initFormatter(buckrParams);
				
				AnlBuProxy.getInstance().init(dc.user.getManHH(), true);			
				initContextAnlSKey(contextSelect);

				initAllSuchFelder(contextSelect);

				contextSelect.stammdatenArten=KaiClient.getInstance().getCtrlSelect().getStammdatenArten(contextSelect, dc.user);
			} else if (oldContext instanceof ContextSammelInventar) {
				if (opecod.equals("IWRT")) {
					// Only the last entry of the collective-entry list is handed on, and the list
					// must not be empty here because size()-1 is used as the index.
					afterNewInventar(contextSelect, ((ContextSammelInventar)oldContext).inventarList.get(((ContextSammelInventar)oldContext).inventarList.size()-1));
				}
			} else if (oldContext instanceof ContextInvSammelAbfrage) {
				if (opecod.equals("SAOK")) {
					afterNewInventar(contextSelect, ((ContextInvSammelAbfrage)oldContext).dtaInv);
				}
			} else if (oldContext instanceof ContextInv) {
				if (opecod.equals("IWRT") || opecod.equals("IWSS")) {
					afterNewInventar(contextSelect, ((ContextInv)oldContext).inv);
				}
			} else if (oldContext instanceof ContextMandantenQry) {
				// After the Mandanten administration, the Mandant/Buchungskreis maps, licenses,
				// current Buchungskreis, master-data buttons, barcode field, asset search mask and
				// search modes are refreshed. The entered search values are kept.
				initMandantBuckr(contextSelect);

				/* Lizenzfeatures */
				initLizenz(contextSelect);
				
				/* Aktueller Mandant/Buchungskreis */
				Buchungskreis bukKreisParams = dc.user.getBuckrParams();				
				((ContextSelect) newContext).dtaMan.copyFrom(PojoConverter.convertToDataGroup(bukKreisParams, DtaMandant.class));

				/* Abhängige Dialogelemente */
				contextSelect.stammdatenArten=getStammdatenArten(contextSelect, dc.user);
				setStammdatenButtons(contextSelect);
				setBarcodeInventarNummer(contextSelect);
				
				AnlBuProxy.getInstance().init(dc.user.getManHH(), true);
		        initContextAnlSKey(contextSelect);
                initSucharten(contextSelect);
			} else if (oldContext instanceof ContextLizenz) {
				// After the license dialog, the caches are cleared as in the ContextSupport case,
				// since licensed features decide which master data and asset functions exist.
				if (dc.cacheManager != null) {
					dc.cacheManager.clear();
				}
				CacheManager.resetCaches();

				initMandantBuckr(contextSelect);
				
				/* Lizenzfeatures */
				initLizenz(contextSelect);
				
				/* Abhängige Dialogelemente */
				contextSelect.stammdatenArten=getStammdatenArten(contextSelect, dc.user);
				setStammdatenButtons(contextSelect);

				AnlBuProxy.getInstance().init(dc.user.getManHH(), true);
				initContextAnlSKey(contextSelect);

				initSwitchableApplIds(contextSelect);
                initSucharten(contextSelect);
			} else if (oldContext instanceof ContextVerbindungQry && !anlBuWasInitialized) {
				// Builds the asset search mask only if the proxy was not initialised before this
				// return. That covers the case where a connection was just created in the
				// connection dialog.
				initContextAnlSKey(contextSelect);
			}

			// A blank attribute on the inventory-number field is replaced by 'F'. Other branches
			// in this class set 'X' on fields that failed validation.
			if (contextSelect.invKey.nummer.getFAttribut() == ' ')
				contextSelect.invKey.nummer.setFAttribut('F');

			if (oldContext instanceof ContextRubrik) {
				// Rubrics, types or an import may have changed the free-field definitions. The
				// movement and free search rows are therefore mapped onto the new definitions with
				// initValues false, which keeps rows whose field still exists together with their
				// values.
				initBewegungsRubriken((ContextSelect)newContext, false);
				initFreieSuchfelder((ContextSelect)newContext, false);
			}
			else if (oldContext instanceof ContextTypen) {
				initBewegungsRubriken((ContextSelect)newContext, false);
				initFreieSuchfelder((ContextSelect)newContext, false);
			}
			else if ((oldContext instanceof ContextXmlFilter && ((ContextXmlFilter) oldContext).workMode.equals("Import")) ||
					 (oldContext instanceof ContextFilterQry && ((ContextFilterQry) oldContext).workMode.equals("Import"))) {
				initBewegungsRubriken((ContextSelect)newContext, false);
				initFreieSuchfelder((ContextSelect)newContext, false);
			}
			else if (oldContext instanceof ContextAnlTabQry) {
				AnlBuProxy.getInstance().init(dc.user.getManHH(), true);
				initContextAnlSKey(contextSelect);
			}

			initSwitchableApplIds(contextSelect);
			
			if (oldContext instanceof ContextSelectSuchkriterium) {
				ContextSelectSuchkriterium contextSelectSuchkriterium = (ContextSelectSuchkriterium)oldContext;
				
				// SKRSAVE stores the saved criterion under its name, replacing an entry with the
				// same name, selects it and immediately loads it into the mask through
				// setSuchkriterien. SKRDEL removes the entry and clears the selection.
				if (opecod.equals("SKRSAVE")) {
					contextSelect.kriterien.put(contextSelectSuchkriterium.suchkriterium.getName(), contextSelectSuchkriterium.suchkriterium);
					contextSelect.selectedKriteriumItem.fromExternalString(contextSelectSuchkriterium.suchkriterium == null ? "" : contextSelectSuchkriterium.suchkriterium.getName());
					setSuchkriterien(contextSelect);
				}
				
				if (opecod.equals("SKRDEL")) {
					contextSelect.kriterien.remove(contextSelectSuchkriterium.suchkriterium.getName());
	                contextSelect.selectedKriteriumItem.fromExternalString("");
				}
			}
			
			// Re-reads the license flags on every return, whichever dialog was closed, so that the
			// dc.isFeature* flags match the current Mandant.
			initLizenz(contextSelect);
		}
	}

	/**
	 * Rebuilds the search-mode choices. With a Buchungskreis set, Inventar (I) is always offered.
	 * Anlagen (A) is added only with the ANL_ANZEIGEN right and an initialised proxy. Muster (M)
	 * is added unless the Buchungskreis code is the literal "0000". Example: rights present, proxy
	 * up, Buchungskreis "0001" gives captions for I, A and M. Without a Buchungskreis the list is
	 * empty and the selector is hidden.
	 */
	private void initSucharten(ContextSelect context) throws ServiceException {
		context.suchArten = new ArrayList<>();
		if (dc.user.getBuckr()!=null) {
			context.suchArten.add(SuchArt.I.getCaption());
			if (dc.user.granted(UserSession.ANL_ANZEIGEN) && AnlBuProxy.getInstance().isInitialized()) {
				context.suchArten.add(SuchArt.A.getCaption());
			}
			if (!dc.user.getBuckr().getBuckr().equals("0000")) {
				context.suchArten.add(SuchArt.M.getCaption());
			}
		}
		context.isSuchModusVisible = !context.suchArten.isEmpty();
	}

    /**
     * Fills two sorted lookups for the dialog. manMap is keyed by Mandant. bucKrMap is keyed by
     * Mandant and then by Buchungskreis. Both use DtaMandant as the value type, and an entry with
     * a repeated key replaces the earlier one.
     */
    private void initMandantBuckr(ContextSelect context) throws ServiceException {
		context.manMap = new TreeMap<>();
		for (Mandant m : serviceProvider.getMandantenService().getAllMandanten(context.user, ManBuckrMode.ALL)) {
			DtaMandant dtaMandant = PojoConverter.convertToDataGroup(m, DtaMandant.class);
			context.manMap.put(dtaMandant.pKey.getMandant(), dtaMandant);
		}
		
		context.bucKrMap = new TreeMap<>();
		for (Buchungskreis buckr : serviceProvider.getMandantenService().getAllBuchungskreise(context.user, ManBuckrMode.ALL)) {
			DtaMandant dtaBuckr = PojoConverter.convertToDataGroup(buckr, DtaMandant.class);
			// The inner map for a Mandant is created the first time one of its Buchungskreise
			// appears, and is put into the outer map in the same step.
			Map<String,DtaMandant> buckrMap = context.bucKrMap.get(dtaBuckr.pKey.getMandant());
			if (buckrMap==null) {
				context.bucKrMap.put(dtaBuckr.pKey.getMandant(), buckrMap = new TreeMap<>());
			}
			buckrMap.put(dtaBuckr.pKey.getBucKr(), dtaBuckr);
		}
	}

	@Override
	public boolean beforeRemoveContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Throwable {
		// Stapel zurücksetzen
		Stapel.getInstance().init(false, SuchArt.I);
		
		if (contextStack.peek() instanceof ContextSelect) {
			try {
				serviceProvider.getJournalService().log("ANMELD", "GOFF",
						dc.user.getUser(), 0,
						"Benutzer \"" + dc.user.getUser().getUserid() + "\" abgemeldet");
			} catch (Exception ex) {
				B2Protocol.getInstance().severe("Abmeldung kann nicht protokolliert werden: " + ex.getMessage());
				B2Protocol.getInstance().error(ex);
			}
		}

		return super.beforeRemoveContext(opecod, currentDataItem, contextStack);
	}

	/**
	 * Sets the session-wide license flags in dc. ANLBU, BEWEG and MELDECLIENT count only when MAIN
	 * is licensed; with MAIN missing, the && short-circuits and those services are not asked. The
	 * admin-console flag is read independently of MAIN.
	 */
	private void initLizenz(ContextSelect context) throws ServiceException {
		dc.isFeatureMainLicensed = serviceProvider.getLizenzService().isFeatureLizensiert(dc.user.getMandant(), LizenzFeature.MAIN);
		dc.isFeatureMainAdminConsoleEnabled = serviceProvider.getLizenzService().isAdminConsoleEnabled(dc.user.getMandant());
		dc.isFeatureAnlbuLicensed = dc.isFeatureMainLicensed && serviceProvider.getLizenzService().isFeatureLizensiert(dc.user.getMandant(), LizenzFeature.ANLBU);
		dc.isFeatureBewegLicensed = dc.isFeatureMainLicensed && serviceProvider.getLizenzService().isFeatureLizensiert(dc.user.getMandant(), LizenzFeature.BEWEG);
		dc.isFeatureMeldeClientLicensed = dc.isFeatureMainLicensed && serviceProvider.getLizenzService().isFeatureLizensiert(dc.user.getMandant(), LizenzFeature.MELDECLIENT);
	}

	/**
	 * Lists the other asset-accounting applications the user can switch to. Every connection of
	 * the current Mandant/Haushalt except the active application id is included, provided
	 * Const.anlBuNames has a display name for it. The LinkedHashMap keeps the cache's order.
	 * Without an initialised proxy the map stays empty.
	 */
	private void initSwitchableApplIds(ContextSelect context) {
		context.switchableApplids = new LinkedHashMap<>();
        if (AnlBuProxy.getInstance().isInitialized()) {
     		Map<String,DtaConnection> m = dc.cacheManager.get(ConnectionCache.class).getAll(dc.user.getManHH());
    		for (DtaConnection dtaCon : m.values()) {
    			String applId = dtaCon.data.applid.toString().trim();
    			if (!applId.equals(AnlBuProxy.getInstance().getApplID())) {
    				String name = Const.anlBuNames.get(applId);
    				if (name!=null) {
    					context.switchableApplids.put(applId, name);
    				}
    			}
    		}
        }
	}

	/**
	 * Called after a new inventory item was saved. Caches are cleared only when the number lies in
	 * the template (Muster) range, and the item is added to the inventory stack in every case.
	 */
	private void afterNewInventar(ContextSelect contextSelect, DtaInv inv) {
		// Cache nur löschen, wenn eine Musteranlage / -verwaltung stattgefunden hat.
		if (Methods.isInTemplateRange(inv.pKey.nummer.toString())) {
			clearCaches();
		}
		dc.addToInventarStack(inv);
	}

	/**
	 * Besides the inherited cache clearing, every open window whose top context is a search dialog
	 * reloads its Mandant/Buchungskreis maps. A service error is shown in that window's status
	 * line instead of being thrown.
	 */
	@Override
	public void clearCaches() {
		super.clearCaches();
		for (B2DialogWindow window : dc.getWindowList().values()) {
			if (window.getContextStack().peek() instanceof ContextSelect) {
				ContextSelect contextSelect = (ContextSelect)window.getContextStack().peek();
				try {
					initMandantBuckr(contextSelect);
				} catch (ServiceException e) {
					window.setStatusText(e.getMessage());
				}
			}

		}
	}

	/**
	 * Dispatches an operation code for the context on top of the stack. For the search dialog
	 * every code counts as handled and true is returned, even unknown ones, unless an exception
	 * escapes. The Suchkriterium dialog returns false for codes other than SKRSAVE and SKRDEL, and
	 * any other context type returns false.
	 */
	@Override
	public boolean handleContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Exception {
		if (contextStack.peek() instanceof ContextSelect) {
			ContextSelect contextSelect = (ContextSelect) contextStack.peek();

			// Used only to choose between the "Musternummer" and "Inventarnummer" wording in
			// validation messages.
			boolean isMuster = contextSelect.suchArt.toString().trim().equals(SuchArt.M.getCaption());

			if (opecod.equals("MNEU")) {

			} else if (opecod.equals("SMUD")) {
				// Changing the search mode clears the Zuordnung and restarts the inventory stack
				// for the newly selected mode.
				contextSelect.zuordnung.fromExternalString("");
				Stapel.getInstance().init(true, SuchArt.fromString(contextSelect.suchArt.getContent()));
			} else if (opecod.equals("SMUZ")) {

			} else if (opecod.equals("BFNCH")) {
				/* Freie Item Restrictions bereinigen */

				// Erst mal nachsehen, ob was zum clonen da wäre
				for (ContextSelectBewegungen csb : contextSelect.contextSelectBewegungenList) {
					// The context whose action carries a row object is the one where a free field
					// was just chosen. That row gets fresh, empty value items built from separate
					// clones of the chosen definition, so value1 and value2 do not share one
					// object.
					if (csb.getAction() != null && csb.getAction().getActionObject() != null) {
						FreeItemsRestriction fir = (FreeItemsRestriction) csb.getAction().getActionObject();
						if (fir.dtaFreeItem != null) {
							fir.value1 = new FreeItem((DtaFreeItem)fir.dtaFreeItem.clone());
							fir.value1.getDataItem().fromExternalString("");

							fir.value2 = new FreeItem((DtaFreeItem)fir.dtaFreeItem.clone());
							fir.value2.getDataItem().fromExternalString("");
						}
					}
				}

				for (ContextSelectBewegungen csb : contextSelect.contextSelectBewegungenList) {
					// Leere Restrictions bereinigen
					for (int i = csb.restrictions.size() - 1; i >= 0; i--) {
						FreeItemsRestriction br = csb.restrictions.get(i);
						if (br.dtaFreeItem == null) {
							csb.restrictions.remove(i);
						}
					}

					// Einen leeren Eintrag für ein weiteres Suchkriterium anhängen
					if (csb.restrictions.size() == 0 || csb.restrictions.get(csb.restrictions.size() - 1).dtaFreeItem != null) {
						csb.restrictions.add(new FreeItemsRestriction());
					}

				}

				// Leere Restrictions bereinigen
				for (int i = contextSelect.contextSelectFreieSuchfelder.restrictions.size() - 1; i >= 0; i--) {
					FreeItemsRestriction br = contextSelect.contextSelectFreieSuchfelder.restrictions.get(i);
					if (br.dtaFreeItem == null) {
						contextSelect.contextSelectFreieSuchfelder.restrictions.remove(i);
					}
				}

				// Ein neues Freie Item existiert und das Feld kann noch genutzt
				// werden, dann einen neuen Slot öffnen
				if ((contextSelect.contextSelectFreieSuchfelder.restrictions.size() == 0
						|| contextSelect.contextSelectFreieSuchfelder.restrictions.get(
								contextSelect.contextSelectFreieSuchfelder.restrictions.size() - 1).dtaFreeItem != null)
						&& getFeldNamen(contextSelect.contextSelectFreieSuchfelder, null).size() > 0) {
					contextSelect.contextSelectFreieSuchfelder.restrictions.add(new FreeItemsRestriction());
				}

				// Erst mal nachsehen, ob was zum clonen da wäre
				if (contextSelect.contextSelectFreieSuchfelder.getAction() != null && contextSelect.contextSelectFreieSuchfelder.getAction().getActionObject() != null) {
					FreeItemsRestriction fir = (FreeItemsRestriction) contextSelect.contextSelectFreieSuchfelder.getAction().getActionObject();
					if (fir.dtaFreeItem != null) {
						fir.value1 = new FreeItem((DtaFreeItem)fir.dtaFreeItem.clone());
						fir.value1.getDataItem().fromExternalString("");

						fir.value2 = new FreeItem((DtaFreeItem)fir.dtaFreeItem.clone());
						fir.value2.getDataItem().fromExternalString("");
					}
				}
			} else if (opecod.equals("ASUC")) {
				// Suche in der Anlagenbuchhaltung

				B3MessageQryRequest req = AnlBuProxy.getInstance().createQryReq(contextSelect.contextAnlSKey.mAtf);
				B3MessageQryResponse resp = AnlBuProxy.getInstance().createQryResp();

				if (AnlBuProxy.getInstance().anfragen3("ANLQRY", "IQRY", req, resp) == 0) {
					if (resp.count.getContent() > 0) {
						ContextAnlQry contextAnlQry = new ContextAnlQry(dc);
						contextAnlQry.ausInvSuche = false;
						contextAnlQry.manHH = dc.user.getManHH();
						contextAnlQry.contextAnlSKey = contextSelect.contextAnlSKey;
						contextAnlQry.token.copyFrom(resp.token);

						for (int i = 0; i < resp.count.getContent(); i++) {
							B3DataGroupItem anl = resp.getZeile(i);
							contextAnlQry.result.add(anl);
							// Sind dem Anlagegut Inventare zugeordnet?
							int invCount = KaiClient.getInstance().getCtrlAnl().getInventarCount(anl);
							if (invCount > 0) {
								contextAnlQry.invLines.put(anl, null);
							}
						}
						contextAnlQry.showMoreButton = (resp.count.getContent() == resp.zeile.length);

						contextStack.push(contextAnlQry);
						contextSelect.getWindow().setStatusText(AnlBuProxy.getInstance().getMessage());
					} else {
						contextSelect.getWindow().setStatusText("Keine Daten gefunden.");
					}
				} else {
					contextSelect.getWindow().setStatusText(AnlBuProxy.getInstance().getMessage());
				}
			} else if (opecod.equals("AEXP")) {
				// The export runs in a progress bar, which calls the static exportAnlagegueter by
				// name with the chosen file and the search mask. The outcome is reported by
				// priority: a result text, else the last exception's message, else a cancel
				// notice.
				String fileName = FileDialog.execute(contextSelect.getWindow().getDesktopPane(), "AnlagenExport", "Import", "xlsx");
				B2ProgressBar pbar = new B2ProgressBar(	"Export Anlagegüter", CtrlSelect.class, "exportAnlagegueter", new Object[] { fileName, contextSelect.contextAnlSKey.mAtf });
				pbar.start();					
				if (pbar.getResult() != null) {
					contextSelect.getWindow().setStatusText((String)pbar.getResult());
				} else if (pbar.getLastException() != null) {
					contextSelect.getWindow().setStatusText(pbar.getLastException().getMessage());
				} else if (pbar.isCancelled()) {
					contextSelect.getWindow().setStatusText("Vorgang abgebrochen.");						
				}
			}
			else if (opecod.equals("INEU")) {
				// In detached mode no template number may be created. The field is flagged and the
				// new-item dialog is not opened.
				if (DialogController.abgekoppelt && Methods.isInTemplateRange(contextSelect.invKey.nummer.toString())) {
					contextSelect.getWindow().setStatusText("Keine Musteranlage/-verwaltung im abgekoppelten Modus möglich");
					contextSelect.invKey.nummer.setFAttribut('X');
					return true;
				}

				ContextInv contextInv = new ContextInv(dc);
				contextStack.push(contextInv);
			} else if (opecod.equals("IAEN") || opecod.equals("IANZ")) {
				// Checks that the number is present and valid for the formatter, and that it is
				// not a template in detached mode. It then reads the item from the server, checks
				// the user's right on its Org.-Einheit and, for IAEN only, blocks items belonging
				// to a running inventory count. Each failed check flags the number field with 'X'
				// and returns without opening the dialog; IANZ may still display such items.
				IInvNumFormatter formatter=(IInvNumFormatter) InvNumFormatterFactory.getInstance().getFormatter();

				// Ist eine Musternummer/Inventarnummer eingetragen?
				if (contextSelect.invKey.nummer.isContentEmpty()) {
					contextSelect.getWindow().setStatusText(isMuster ? "Musternummer erforderlich." : "Inventarnummer erforderlich.");
					contextSelect.invKey.nummer.setFAttribut('X');
					return true;
				}
				
				if (!formatter.isValidInvNr(contextSelect.invKey.nummer.toString())) {
					contextSelect.getWindow().setStatusText(formatter.getLastError());
					contextSelect.invKey.nummer.setFAttribut('X');
					return true;
				}

				if (DialogController.abgekoppelt && Methods.isInTemplateRange(contextSelect.invKey.nummer.toString())) {
					contextSelect.getWindow().setStatusText("Keine Musteranlage/-verwaltung im abgekoppelten Modus möglich");
					contextSelect.invKey.nummer.setFAttribut('X');
					return true;
				}

				B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvReq);
				B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvResp);
				
				req.pKey.copyFrom(contextSelect.invKey);
				
				// The trimmed operation code (IAEN or IANZ) is sent as the request's operation, so
				// the server can tell a change from a display request.
				if (dc.con.anfragen3("INVGET", opecod.trim(), req, resp) != 0) {
					contextSelect.invKey.nummer.setFAttribut('X');
					contextSelect.getWindow().setStatusText(dc.con.getMessage());
					return true;
				}
				
				ContextInv contextInv = new ContextInv(dc);
				
				contextInv.inv.copyFrom(resp.data);
				
				if (!dc.user.grantedOE(contextInv.inv.data.orgEinheit.toString())) {
					contextSelect.invKey.nummer.setFAttribut('X');
					contextSelect.getWindow().setStatusText("Keine Berechtigung für " + contextSelect.dtaMan.data.bezeichnungOrgeinheit.getContent().trim() + " " + contextInv.inv.data.orgEinheit.toString());
					return true;
				}
				
				if (opecod.equals("IAEN") && !contextInv.inv.data.abinummer.isContentEmpty()) {
					contextSelect.invKey.nummer.setFAttribut('X');
					contextSelect.getWindow().setStatusText("Inventargut kann wegen laufender Inventur " + contextInv.inv.data.abinummer.toString().trim() + " nicht geändert werden.");
					return true;
				}

				contextStack.push(contextInv);
			} else if (opecod.equals("IDEL")) {
				// Deletion needs a date. Only after a confirmation does a put request go out
				// carrying the chosen type, subtype and date in its first row. The server's
				// message is shown whichever way it turned out.
				if (contextSelect.loeschDatum.isContentEmpty()) {
					contextSelect.loeschDatum.setFAttribut('X');
					contextSelect.getWindow().setStatusText("Datum erforderlich.");
				}
				else if (JOptionPane.showConfirmDialog(contextSelect.getWindow().getDesktopPane(), "Inventargüter löschen ?",
						"Inventargüter löschen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {

					B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putInvReq);
					((DtaInvPKey) req.getPKeyZeile(0)).manHH.copyFrom(dc.user.getManHH());
					((DtaInvData) req.getDataZeile(0)).hauptTyp.copyFrom(contextSelect.delType.hauptTypeKey.haupttyp);
					((DtaInvData) req.getDataZeile(0)).unterTyp.copyFrom(contextSelect.delType.untertyp);
					((DtaInvData) req.getDataZeile(0)).datumAbgang.copyFrom(contextSelect.loeschDatum);

					dc.con.anfragen3("INVPUT", "IDEL", req, null);
					contextSelect.getWindow().setStatusText(dc.con.getMessage());
				}
			} else if (opecod.equals("IHAUS")) {
				// Switches to the Mandant/Buchungskreis held in dtaMan. If the Buchungskreis is
				// not found, the one with code "0000" of the same Mandant is used. A locked
				// Mandant sets isGesperrt and a message, but the refresh below still runs with
				// whatever dc.user holds.
				try {
					Mandant mandant = serviceProvider.getMandantenService().getMandant(contextSelect.user, contextSelect.dtaMan.pKey.getMandant());
					Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(contextSelect.user, contextSelect.dtaMan.pKey.getMandant(), contextSelect.dtaMan.pKey.getBucKr());
					if (buckr == null) {
						buckr = serviceProvider.getMandantenService().getBuchungskreis(contextSelect.user, contextSelect.dtaMan.pKey.getMandant(), "0000");
					}
					dc.setManHH(serviceProvider, mandant, buckr);
					contextSelect.isGesperrt = false;
					contextSelect.darfOfflineErfassen = serviceProvider.getBerechtigungsService().darfOfflineErfassen(contextSelect.user, buckr);
				} catch (MandantenSperreException mse) {
					contextSelect.isGesperrt = true;
					contextSelect.getWindow().setStatusText(mse.getMessage());
				}
				/* Formatter initialisieren */
                Buchungskreis buckrParams = dc.user.getBuckrParams();
				// Everything that depends on the Buchungskreis is rebuilt in order: formatter,
				// current parameters, licenses, cache filter modes, the manHH keys of the lookups,
				// the asset proxy and search mask, the search mode, master-data buttons, the free,
				// movement and fixed search fields, the barcode field, application ids, search
				// modes and saved criteria.
				dc.initFormatter(buckrParams);
				contextSelect.dtaMan.copyFrom(PojoConverter.convertToDataGroup(buckrParams, DtaMandant.class));

				/* Lizenzfeatures */
				initLizenz(contextSelect);
				
				// Buchungskreis ändern
				updateCacheFilterModes(contextSelect);
				contextSelect.invKey.manHH.copyFrom(dc.user.getManHH());
				contextSelect.suchRaum.etageKey.gebaeudeKey.manHH.copyFrom(dc.user.getManHH());
				contextSelect.suchBereich.orgEinheitKey.manHH.copyFrom(dc.user.getManHH());
				contextSelect.suchType.hauptTypeKey.manHH.copyFrom(dc.user.getManHH());
				// The proxy's stored error is reset before the re-initialisation, so that a
				// failure from the previous Buchungskreis does not carry over.
				AnlBuProxy.getInstance().resetError();
				AnlBuProxy.getInstance().init(dc.user.getManHH(), true);
				initContextAnlSKey(contextSelect);

				/* Suchmodus zurücksetzen */
				contextSelect.suchArt.setContent(SuchArt.I.getCaption());
				contextSelect.zuordnung.setContent("");
				
				contextSelect.stammdatenArten=KaiClient.getInstance().getCtrlSelect().getStammdatenArten(contextSelect, dc.user);
				setStammdatenButtons(contextSelect);
				
				initBewegungsRubriken(contextSelect, false);
				initFreieSuchfelder(contextSelect, false);
				// Called with initValues false, so the inventory-number field is recreated at the
				// new formatter's length while keeping the entered text.
				initFesteSuchfelder(contextSelect, false);
				setBarcodeInventarNummer(contextSelect);
				initSwitchableApplIds(contextSelect);
				initSucharten(contextSelect);
				getAllSuchkriterien(contextSelect);
				
				try {
					// A license overrun for the new Mandant is reported through the USRI info
					// dialog instead of blocking the switch.
					serviceProvider.getLizenzService().checkInventarAnzahl(dc.user.getMandant());
				} catch (LizenzException e) {
					B2ActionQueue.getInstance().addAndExecute(new B2Action(contextSelect, "USRI", e));
				}

			} else if (opecod.equals("ISUC")) {
				// Builds the inventory query. Fixed fields and free-field rows go into a where
				// clause on alias "i", date range, list type and status go into dedicated key
				// fields, and the movement rows become a join clause. The request always carries
				// the user's current Mandant/Haushalt.
				StringBuffer whereKlausel = new StringBuffer();
				B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
				B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);

				((DtaInvSKey01) req.sKey).manHH.copyFrom(dc.user.getManHH());

				// Restriction erzeugen
				whereKlausel.append(" ");
				
				if (!contextSelect.invnummer.isContentEmpty()) {
					AbstractSql.appendToWhere(whereKlausel, contextSelect.invnummer, "=", false, 30, false, "i");
				}
				if (!contextSelect.fremdschluessel.isContentEmpty()) {
					AbstractSql.appendToWhere(whereKlausel, contextSelect.fremdschluessel, "=", false, 50, false, "i");
				}
				
				// With neither box ticked, the text is dropped. Copying invbez into invbesch then
				// lets the same text be matched against description, name or both. With both
				// ticked, the two conditions are combined as "and ( ... or ... )".
				if (contextSelect.chkSucheBez.isFalse() && contextSelect.chkSucheBesch.isFalse()) {
					contextSelect.invbez.setContent("");
				}
				contextSelect.invbesch.copyFrom(contextSelect.invbez);

				if (!contextSelect.invbez.isContentEmpty()) {
					if (contextSelect.chkSucheBez.isTrue() && contextSelect.chkSucheBesch.isTrue()) {
						whereKlausel.append("and (");
						AbstractSql.appendToWhere(whereKlausel, contextSelect.invbez, "=", "", false, -1, true, "i");
						AbstractSql.appendToWhere(whereKlausel, contextSelect.invbesch, "=", "or", false, -1, true, "i");
						whereKlausel.append(")");
					} else if (contextSelect.chkSucheBez.isTrue()) {
						AbstractSql.appendToWhere(whereKlausel, contextSelect.invbez, "=", false, -1, true, "i");
					} else if (contextSelect.chkSucheBesch.isTrue()) {
						AbstractSql.appendToWhere(whereKlausel, contextSelect.invbesch, "=", false, -1, true, "i");
					}
				}
				AbstractSql.appendToWhere(whereKlausel, contextSelect.suchType.hauptTypeKey.haupttyp, "=", false, -1, true, true, "i");
				AbstractSql.appendToWhere(whereKlausel, contextSelect.suchType.untertyp, "=", false, -1, true, true, "i");
				AbstractSql.appendToWhere(whereKlausel, contextSelect.suchRaum.etageKey.gebaeudeKey.gebaeude, "=", false, -1, true, true, "i");
				AbstractSql.appendToWhere(whereKlausel, contextSelect.suchRaum.etageKey.etage, "=", false, -1, true, true, "i");
				AbstractSql.appendToWhere(whereKlausel, contextSelect.suchRaum.raum, "=", false, -1, true, true, "i");
				AbstractSql.appendToWhere(whereKlausel, contextSelect.suchBereich.orgEinheitKey.orgeinheit, "=", false, -1, true, true, "i");
				AbstractSql.appendToWhere(whereKlausel, contextSelect.suchBereich.bereich, "=", false, -1, true, true, "i");
				AbstractSql.appendToWhere(whereKlausel, contextSelect.invmuster, "=", false, -1, true, "i");
				// The template number range splits the data in two. Search mode M restricts to
				// numbers inside the range, and every other mode excludes that range.
				String[] templateRange = Methods.getTemplateRange();
				if (contextSelect.suchArt.toString().trim().equals(SuchArt.M.getCaption())) {
					whereKlausel.append("and (i.nummer>='" + templateRange[0] + "' and i.nummer<='" + templateRange[1] + "') ");
				} else {
					whereKlausel.append("and not (i.nummer>='" + templateRange[0] + "' and i.nummer<='" + templateRange[1] + "') ");
				}

				for (FreeItemsRestriction freeItemsRestriction : contextSelect.contextSelectFreieSuchfelder.restrictions) {
					if (freeItemsRestriction.restriction != null && freeItemsRestriction.restriction.trim().length() > 0) {
						B2DataElementItem item = null;
						// A Multi-type free field is compared by its string form, so a string item
						// of exactly that length is built for it. All free fields are matched
						// against the column "suchfeld" followed by their search-field number.
						if (freeItemsRestriction.value1.getDataType().equals("Multi")) {
							String s=freeItemsRestriction.value1.getStringValue();
							item=new  B2DataElementStringItem(s.length());
							item.fromExternalString(s);
						}
						else {
							item = freeItemsRestriction.value1.getDataItem();
						}
						item.setDbFieldName("suchfeld"+freeItemsRestriction.value1.getSuchfeldNr());
						
						if (freeItemsRestriction.restriction.trim().equals("von")) {
							if (freeItemsRestriction.restriction2!=null && freeItemsRestriction.restriction2.trim().equals("bis")) {
								// A "von" row with a "bis" bound is checked before any query is
								// sent. If the lower bound's compare string sorts after the upper
								// one, both are flagged 'X', the message is chosen by datatype,
								// and handleContext returns. The comparison is lexical on the
								// compare strings: "200" against "150" counts as reversed.
								if (freeItemsRestriction.value1.getDataItem().toCompareString().compareTo(freeItemsRestriction.value2.getDataItem().toCompareString())>0) {
									freeItemsRestriction.value1.getDataItem().setFAttribut('X');
									freeItemsRestriction.value2.getDataItem().setFAttribut('X');
									if (freeItemsRestriction.value1.getDataType().equals("Datum")) {
										contextSelect.getWindow().setStatusText("Bis-Datum liegt vor Von-Datum.");
									}
									else {
										contextSelect.getWindow().setStatusText("Bis-Zahl liegt vor Von-Zahl.");
									}
									return true;
								}
							}
						}
						AbstractSql.appendToWhere(whereKlausel, item,
								Methods.translateComparator(freeItemsRestriction.restriction), true, -1, false, "i");
					}

					// The upper bound is added as "<=" only when it has a value. The extra
					// condition "<>' '" on the same column also drops rows whose search field is
					// blank.
					if (freeItemsRestriction.restriction2 != null && freeItemsRestriction.restriction2.trim().length() > 0 && freeItemsRestriction.value2 != null && !freeItemsRestriction.value2.getDataItem().isContentEmpty()) {
						freeItemsRestriction.value2.getDataItem().setDbFieldName("suchfeld"+freeItemsRestriction.value2.getSuchfeldNr());
						AbstractSql.appendToWhere(whereKlausel, freeItemsRestriction.value2.getDataItem(), "<=", true, -1, false, "i");
						whereKlausel.append(" and ").append(freeItemsRestriction.value2.getDataItem().getDbFieldName()).append("<>' '");
					}
				}

				/* Datum */
				((DtaInvSKey01) req.sKey).kennzDatumVon.copyFrom(contextSelect.kennzDatumVon);
				((DtaInvSKey01) req.sKey).datumVon.copyFrom(contextSelect.invDatumVon);
				((DtaInvSKey01) req.sKey).kennzDatumBis.copyFrom(contextSelect.kennzDatumBis);
				((DtaInvSKey01) req.sKey).datumBis.copyFrom(contextSelect.invDatumBis);
				((DtaInvSKey01) req.sKey).listArt.copyFrom(contextSelect.listArt);
				((DtaInvSKey01) req.sKey).status.copyFrom(contextSelect.status);

				// With the asset proxy active, CtrlAnl contributes further conditions for the
				// asset search mask to the where clause.
				if (AnlBuProxy.getInstance().isInitialized()) {
					whereKlausel.append(KaiClient.getInstance().getCtrlAnl().getAnlBuWhere(contextSelect));
				}

				((DtaInvSKey01) req.sKey).joinKlausel.fromExternalString(getBewegungenJoin(contextSelect));
					
				((DtaInvSKey01) req.sKey).whereKlausel.fromExternalString(whereKlausel.toString());

				req.token.fromExternalString("");

				// On a non-empty result, the rows are cloned into a TreeMap ordered by
				// InvComparator. Rows with at least one non-empty free item are also listed in
				// detailLines. A second request with code CNT on the same request returns the
				// total count, while listedRecordCount holds only the rows received.
				if (dc.con.anfragen3("INVQRY", "IQRY", req, resp) == 0) {
					if (resp.count.getContent() > 0) {
						ContextInvQry contextInvQry = new ContextInvQry(dc);
						contextInvQry.suchkriterien = createSuchKriterium(contextSelect, false);
						contextInvQry.suchArt.copyFrom(contextSelect.suchArt);
						contextInvQry.zuordnung.copyFrom(contextSelect.zuordnung);
						contextInvQry.invSKey01.copyFrom(req.sKey);
						contextInvQry.token.copyFrom(resp.token);
						contextInvQry.result = new TreeMap<>(new InvComparator());
						for (int i = 0; i < resp.count.getContent(); i++) {
							DtaInv inv = (DtaInv)resp.getZeile(i).clone();
							Map<String,FreeItem> m = FidMethods.removeEmptyFreeItems(FidMethods.getFreeItems(dc.cacheManager, inv, null));
							if (m.size() > 0) {
								contextInvQry.detailLines.add(inv);
							}
							contextInvQry.result.put(inv, null);
						}
						if (resp.count.getContent()>0) {
							B3MessageQryResponse cntresp = MessageFactory.newQryResp(MessageFactory.qryCountResp);

							if (dc.con.anfragen3("INVQRY", "CNT", req, cntresp) == 0) {
								contextInvQry.totalRecordCount = ((DtaCountData)cntresp.getZeile(0)).count.getContent();
							}
							else {
								contextSelect.getWindow().setStatusText(dc.con.getMessage());
							}
							contextInvQry.listedRecordCount = contextInvQry.result.size();
							contextInvQry.showMoreButton = (resp.count.getContent() == resp.zeile.length)
									;
							contextInvQry.whereLines = getWhereLines(contextSelect);
							contextInvQry.contextSelect = contextSelect;
							
							if (AnlBuProxy.getInstance().isInitialized()) {
								// The key view uses the asset tableau of type "Dialog" and falls
								// back to "Export" when none exists. With neither available,
								// contextAnlPKey stays null.
								contextInvQry.contextAnlPKey = KaiClient.getInstance().getCtrlAnl().createAnlContext(dc.user.getManHH(), null, true, false, false, false, 3, "Dialog", true, false, false);
								if (contextInvQry.contextAnlPKey == null) {
									contextInvQry.contextAnlPKey = KaiClient.getInstance().getCtrlAnl().createAnlContext(dc.user.getManHH(), null, true, false, false, false, 3, "Export", true, false, false);
								}
								if (contextInvQry.contextAnlPKey != null) {
									contextInvQry.contextAnlPKey.mode = 1;
									contextInvQry.contextAnlPKey.cadXml = CtrlAnl.createAnlXmlContext("/anlbu/keyView.xml", true, contextInvQry.contextAnlPKey.mAtf);
								}
							}
							
							contextStack.push(contextInvQry);
						}
						else {
							contextSelect.getWindow().setStatusText("Keine Daten gefunden.");
						}
					} else {
						contextSelect.getWindow().setStatusText("Keine Daten gefunden.");
					}
				} else {
					contextSelect.getWindow().setStatusText(dc.con.getMessage());
				}
			} else if (opecod.equals("IMINV")) {
				// The import starts directly when exactly one inventory import filter exists: a
				// ContextXmlFilter is pushed and a START action is queued on it. With several
				// filters a selection list opens, and with none only a message appears.
				ArrayList<DtaFilter> filterList = FilterCtrl.getFilterList("Inventar", "Import");
				if (filterList.size() == 1) {
					ContextXmlFilter contextFilter = new ContextXmlFilter();
					contextFilter.workMode = "Import";
					contextFilter.filterCtrl = FilterCtrl.createFilterCtrl(filterList.get(0));
					
					contextStack.push(contextFilter);
					B2ActionQueue.getInstance().addAndExecute(new B2Action(contextStack.peek(), "START", null));
				} else if (filterList.size() > 1) {
					ContextFilterQry contextFilterSelect = new ContextFilterQry(dc);
					contextFilterSelect.manHH.copyFrom(dc.user.getManHH());
					contextFilterSelect.workMode = "Import";
					contextFilterSelect.filterList = filterList;

					contextStack.push(contextFilterSelect);
				} else {
					contextSelect.getWindow().setStatusText("Kein Import-Filter für Inventare vorhanden.");
				}
			} else if (opecod.equals("IMSTM")) {
				// Same pattern as IMINV, using the selected master-data type as the filter type.
				// The caches are cleared after the branch in every case, including when no filter
				// exists.
				ArrayList<DtaFilter> filterList = FilterCtrl.getFilterList(contextSelect.stammdatenAuswahl.toString().trim(), "Import");
				if (filterList.size() == 1) {
					ContextXmlFilter contextImEx = new ContextXmlFilter();
					contextImEx.workMode = "Import";
					contextImEx.filterCtrl = FilterCtrl.createFilterCtrl(filterList.get(0));
					
					contextStack.push(contextImEx);
					B2ActionQueue.getInstance().addAndExecute(new B2Action(contextStack.peek(), "START", null));
				} else if (filterList.size() > 1) {
					ContextFilterQry contextFilterSelect = new ContextFilterQry(dc);
					contextFilterSelect.manHH.copyFrom(dc.user.getManHH());
					contextFilterSelect.workMode = "Import";
					contextFilterSelect.filterList = filterList;

					contextStack.push(contextFilterSelect);
				} else {
					contextSelect.getWindow().setStatusText("Kein Import-Filter für " + contextSelect.stammdatenAuswahl.toString().trim() + " vorhanden.");
				}
				SubCtrl.clearAllCaches(null, true);
			} else if (opecod.equals("EXSTM")) {
				// Export counterpart of IMSTM for the selected master-data type. No caches are
				// cleared afterwards.
				ArrayList<DtaFilter> filterList = FilterCtrl.getFilterList(contextSelect.stammdatenAuswahl.toString().trim(), "Export");
				if (filterList.size() == 1) {
					ContextXmlFilter contextImEx = new ContextXmlFilter();
					contextImEx.workMode = "Export";
					contextImEx.filterCtrl = FilterCtrl.createFilterCtrl(filterList.get(0));
					
					contextStack.push(contextImEx);
					B2ActionQueue.getInstance().addAndExecute(new B2Action(contextStack.peek(), "START", null));
				} else if (filterList.size() > 1) {
					ContextFilterQry contextFilterSelect = new ContextFilterQry(dc);
					contextFilterSelect.manHH.copyFrom(dc.user.getManHH());
					contextFilterSelect.workMode = "Export";
					contextFilterSelect.filterList = filterList;

					contextStack.push(contextFilterSelect);
				} else {
					contextSelect.getWindow().setStatusText("Kein Export-Filter für " + contextSelect.stammdatenAuswahl.toString().trim() + " vorhanden.");
				}
			} else if (opecod.equals("VERSTM")) {
				// Opens the maintenance dialog that matches the master-data caption chosen in the
				// list built by getStammdatenArten. "Freifelder" is not handled here and ends in
				// the not-implemented message; setStammdatenButtons gives that entry no
				// maintenance button.
				String modus=contextSelect.stammdatenAuswahl.toString().trim();
				if (modus.equals("Standorte")) {
					ContextStandort context = new ContextStandort(dc);
					contextStack.push(context);
				}
				else if (modus.equals("Typen")) {
					ContextTypen context = new ContextTypen(dc);
					context.extended.setFalse();
					contextStack.push(context);
				}
				else if (modus.equals("Org.-Einheiten")) {
					ContextOrgEinheit context = new ContextOrgEinheit(dc);
					context.extended.setFalse();
					contextStack.push(context);
				}
				else if (modus.equals("Mengeneinheiten")) {
					ContextMengenEinheit context = new ContextMengenEinheit(dc);
					// The Mengeneinheiten and Rubriken dialogs receive an edit item already keyed
					// to the current Mandant/Haushalt.
					context.manHH.copyFrom(dc.user.getManHH());
					context.editItem = new DtaMengenEinheit();
					context.editItem.pKey.manHH.copyFrom(context.manHH);
					context.extended.setFalse();
					contextStack.push(context);
				}
				else if (modus.equals("Rubriken")) {
					ContextRubrik context = new ContextRubrik(dc);

					/* Aktueller Mandant/Buchungskreis */
					Buchungskreis bukKreisParams = dc.user.getBuckrParams();
					context.dtaMandant = PojoConverter.convertToDataGroup(bukKreisParams, DtaMandant.class);
					context.editItem = new DtaRubrik();
					context.editItem.pKey.manHH.copyFrom(context.dtaMandant.pKey);
					context.extended.setFalse();
					contextStack.push(context);
				}
				else if (modus.equals("Tabellen")) {
					ContextTabellen context = new ContextTabellen();
					contextStack.push(context);
				}
				else if (modus.equals("Benutzer")) {
					ContextBenutzerQry context = new ContextBenutzerQry();
					contextStack.push(context);
				}
				else if (modus.equals("Mandanten")) {
					contextStack.push(new ContextMandantenQry());
				}
				else if (modus.equals("Verbindungen")) {
					ContextVerbindungQry context = new ContextVerbindungQry();
					contextStack.push(context);
				}
				else if (modus.equals("Anlagen-Tableaus")) {
					ContextAnlTabQry context = new ContextAnlTabQry(dc);
					contextStack.push(context);
				}
				else if (modus.equals("Etiketten")) {
					ContextEtiQry context = new ContextEtiQry();
					contextStack.push(context);
				}
				else {
					contextSelect.getWindow().setStatusText("Stammdaten-Dialog ist noch nicht implementiert: "+modus);					
				}
			}
			else if (opecod.equals("VERMAN")) {
				contextStack.push(new ContextMandantenQry());
			}
			else if (opecod.equals("DRUCK")) {
				String modus=contextSelect.stammdatenAuswahl.toString().trim();
				// Printing exists only for Freifelder. A preview of the free-field layout is
				// opened for the current user and Buchungskreis.
				if (modus.equals("Freifelder")) {
					new Preview().execute(
							null, "Freifelder", 1, 1, -1, 
							new LayoutStammFreifelder(serviceProvider, dc.user.getUser(), dc.user.getBuckr(), true, null));
				}
				else {
					contextSelect.getWindow().setStatusText("Drucken ist nicht implementiert: "+modus);
				}
			}

			else if (opecod.equals("STM")) {
				// Re-evaluates which maintenance, print, import and export buttons apply after the
				// master-data selection changed.
				setStammdatenButtons(contextSelect);
			}

			else if (opecod.equals("RINV")) {
				if (JOptionPane.showConfirmDialog(contextSelect.getWindow().getDesktopPane(),
						"Reorganisation der Muster und Inventargüter starten?",
						"Reorganisation Muster / Inventargüter",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
					// For Haushalt "0000" a second, stronger warning is shown, stating that all
					// Buchungskreise of the Mandant are reorganised. Answering anything but yes
					// ends the operation.
					if (contextSelect.dtaMan.pKey.haushalt.toString().equals("0000")) {
						if (JOptionPane.showConfirmDialog(contextSelect.getWindow().getDesktopPane(),
								"Achtung: Die Reorganisation wird für alle\nBuchungskreise des Mandanten "+contextSelect.dtaMan.pKey.mandant.toString().trim()+" durchgeführt.\n\nFortfahren?",
								"Reorganisation Muster / Inventargüter",
								JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
							return true;
						}
					}
					String[] templateRange = Methods.getTemplateRange();					
					// Runs reorgInventar twice with a where fragment: first for numbers inside the
					// template range, then for all others. The second run is skipped if the first
					// was cancelled, and pbar then still refers to the first run.
					B2ProgressBar pbar = new B2ProgressBar("Reorg. Muster", CtrlSelect.class, "reorgInventar", new Object[] { " and nummer>='" + templateRange[0] + "' and nummer<='" + templateRange[1] + "'" });
					pbar.start();					
					if (pbar.getResult() != null) {
						contextSelect.getWindow().setStatusText((String)pbar.getResult());
					} else if (pbar.getLastException() != null) {
						contextSelect.getWindow().setStatusText(pbar.getLastException().getMessage());
					} else if (pbar.isCancelled()) {
						contextSelect.getWindow().setStatusText("Vorgang abgebrochen.");						
					}
					if (!pbar.isCancelled()) {
						pbar = new B2ProgressBar("Reorg. Inventare", CtrlSelect.class, "reorgInventar", new Object[] { " and not (nummer>='" + templateRange[0] + "' and nummer<='" + templateRange[1] + "')" });
						pbar.start();
						if (pbar.getResult() != null) {
							contextSelect.getWindow().setStatusText((String)pbar.getResult());
						} else if (pbar.getLastException() != null) {
							contextSelect.getWindow().setStatusText(pbar.getLastException().getMessage());
						} else if (pbar.isCancelled()) {
							contextSelect.getWindow().setStatusText("Vorgang abgebrochen.");						
						}
					}

					B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
					B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);

					((DtaInvSKey01) req.sKey).manHH.copyFrom(dc.user.getManHH());

					// Closes the reorganisation on the server with RCNC when the last run was
					// cancelled and with REND otherwise. Both use a request holding only the
					// Mandant/Haushalt.
					if (pbar.isCancelled()) {
						dc.con.anfragen3("REORG", "RCNC", req, resp);						
					}
					else {
						dc.con.anfragen3("REORG", "REND", req, resp);
					}
				}
			}
			else if (opecod.equals("ZUOANL")) {
				// Opens the filter list in mode "Zuordnung" when at least one matching export
				// filter exists. Unlike IMINV, a single filter is not started directly.
				ArrayList<DtaFilter> filterList = FilterCtrl.getFilterList("Anlagenbuch;Anlagenbuch-Datei", "Export");
				if (filterList.size() > 0) {
					ContextFilterQry contextFilterSelect = new ContextFilterQry(dc);
					contextFilterSelect.manHH.copyFrom(dc.user.getManHH());
					contextFilterSelect.workMode = "Zuordnung";
					contextFilterSelect.filterList = filterList;

					contextStack.push(contextFilterSelect);
				} else {
					contextSelect.getWindow().setStatusText("Kein Export-Filter für Überleitung ins Anlagenbuch vorhanden.");
				}
			}
			else if (opecod.equals("UNANL")) {
				// The UNANL, REIANL and ANLIMP branches show the filter selection list even when
				// only one filter matches, each with its own filter type and work mode.
				ArrayList<DtaFilter> filterList = FilterCtrl.getFilterList("Anlagenbuch", "Import");
				if (filterList.size() > 0) {
					ContextFilterQry contextFilterSelect = new ContextFilterQry(dc);
					contextFilterSelect.manHH.copyFrom(dc.user.getManHH());
					contextFilterSelect.workMode = "Import";
					contextFilterSelect.filterList = filterList;

					contextStack.push(contextFilterSelect);
				} else {
					contextSelect.getWindow().setStatusText("Kein Import-Filter für Überleitung ins Anlagenbuch vorhanden.");
				}
			}
			else if (opecod.equals("REIANL")) {
				ArrayList<DtaFilter> filterList = FilterCtrl.getFilterList("Anlagenbuch-Reimport", "Import");
				if (filterList.size() > 0) {
					ContextFilterQry contextFilterSelect = new ContextFilterQry(dc);
					contextFilterSelect.manHH.copyFrom(dc.user.getManHH());
					contextFilterSelect.workMode = "Reimport";
					contextFilterSelect.filterList = filterList;

					contextStack.push(contextFilterSelect);
				} else {
					contextSelect.getWindow().setStatusText("Kein Import-Filter für Anlagenbuch-Reimport vorhanden.");
				}
			}
			else if (opecod.equals("ANLIMP")) {
				ArrayList<DtaFilter> filterList = FilterCtrl.getFilterList("Anlagen-Import", "Import");
				if (filterList.size() > 0) {
					ContextFilterQry contextFilterSelect = new ContextFilterQry(dc);
					contextFilterSelect.manHH.copyFrom(dc.user.getManHH());
					contextFilterSelect.workMode = "Import";
					contextFilterSelect.filterList = filterList;

					contextStack.push(contextFilterSelect);
				} else {
					contextSelect.getWindow().setStatusText("Kein Import-Filter für Anlagenbuch-Reimport vorhanden.");
				}
			}
			else if (opecod.equals("ANLUPD")) {
				// Asks for the date from which changes are transferred and repeats until it is
				// valid. Cancelling the picker throws, which ends handleContext with that
				// exception. An empty value, a date in the future or text that cannot be parsed is
				// logged, shown as an error dialog and asked for again.
				String targetTimeStamp = null;
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
				SimpleDateFormat sdfTimeStamp = new SimpleDateFormat("yyyyMMdd");
				while (targetTimeStamp == null) {
					targetTimeStamp = DatePicker.datePickerDialog();
					if (targetTimeStamp == null) {
						throw new Exception("Operation abgebrochen.");
					}

					try {
						if (targetTimeStamp.isEmpty()) {
							throw new Exception("Bitte ein Datum eingeben.");
						}
						Date d = sdf.parse(targetTimeStamp);
						if (d.after(new Date())) {
							throw new Exception("Das Datum kann nicht in der Zukunft liegen.");
						}
						// Formatting the parsed date and comparing it with the input rejects
						// entries that lenient parsing would roll over. A day 32, for instance,
						// moves into the next month, so the reformatted text differs from the
						// input.
						if (!sdf.format(d).equals(targetTimeStamp)) {
							throw new Exception("Ungültige Eingabe.");							
						}
						// The accepted date is passed on in the compact yyyyMMdd form.
						targetTimeStamp = sdfTimeStamp.format(d);
					} catch (Exception ex) {
						B2Protocol.getInstance().error(ex);
						targetTimeStamp = null;
						JOptionPane.showConfirmDialog(contextSelect.getWindow().getDesktopPane(),
								ex.getMessage(),
								"Änderungen ab", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
					}
				}

	            // Test mode is on unless the proxy supports dialog creation and not the GDPdU
	            // import. Only then does a confirmation with a preselected test-mode checkbox
	            // appear, and No or closing the dialog cancels.
	            boolean testModus = true;
	            if (AnlBuProxy.getInstance().canDialogNeuanlage() && !AnlBuProxy.getInstance().canGDPdUImport()) {
	                JCheckBox testmodusCheckBox = new JCheckBox("Testmodus. Es werden keine Daten übertragen.");
	                testmodusCheckBox.setSelected(true);
	                int mr = JOptionPane.showConfirmDialog(contextSelect.getController().getRootPane(), new Object[] { "Sollen die Änderungen am Inventarbestand ins Anlagenbuch übernommen werden?\n\n", testmodusCheckBox }, "Änderungen übernehmen?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	                if (mr == JOptionPane.NO_OPTION || mr == JOptionPane.CLOSED_OPTION) {
	    				contextSelect.getWindow().setStatusText("Vorgang abgebrochen.");						
	                    return true;
	                }
	                testModus = testmodusCheckBox.isSelected();
	            }
				
	            // The comparison runs on the CtrlAnl bean with the formatter, Mandant/Haushalt,
	            // test flag and start date as parameters, and its result text is shown in the
	            // status line.
	            B2ProgressBar pbar = new B2ProgressBar("Anlagenabgleich", KaiClient.getInstance().getCtrlAnl(), "anlagenAbgleich", new Object[] { InvNumFormatterFactory.getInstance().getFormatter(), dc.user.getManHH(), testModus, targetTimeStamp });
				pbar.start();					
				if (pbar.getResult() != null) {
					contextSelect.getWindow().setStatusText((String)pbar.getResult());
				} else if (pbar.getLastException() != null) {
					contextSelect.getWindow().setStatusText(pbar.getLastException().getMessage());
				} else if (pbar.isCancelled()) {
					contextSelect.getWindow().setStatusText("Vorgang abgebrochen.");						
				}
			}
			else if (opecod.equals("ANLABG")) {
				B2ProgressBar pbar = new B2ProgressBar("Drucken", KaiClient.getInstance().getCtrlAnl(), "printZuordnungsListe", new Object[] { InvNumFormatterFactory.getInstance().getFormatter() });
				pbar.start();					
				if (pbar.getResult() != null) {
					contextSelect.getWindow().setStatusText((String)pbar.getResult());
				} else if (pbar.getLastException() != null) {
					contextSelect.getWindow().setStatusText(pbar.getLastException().getMessage());
				} else if (pbar.isCancelled()) {
					contextSelect.getWindow().setStatusText("Vorgang abgebrochen.");						
				}
			}
			else if (opecod.equals("ANLSWT")) {
				// The asset-accounting switch needs an application id. The id is passed as text to
				// switchAnlBu on CtrlAnl.
				if (contextSelect.applid.isContentEmpty()) {
					contextSelect.getWindow().setStatusText("Appl.-ID erforderlich.");
				}
				else {
					B2ProgressBar pbar = new B2ProgressBar("Umstellung Anlagenbuchhaltung", KaiClient.getInstance().getCtrlAnl(), "switchAnlBu", new Object[] { InvNumFormatterFactory.getInstance().getFormatter(), contextSelect.applid.toString() });
					pbar.start();					
					if (pbar.getResult() != null) {
						contextSelect.getWindow().setStatusText((String)pbar.getResult());
					} else if (pbar.getLastException() != null) {
						contextSelect.getWindow().setStatusText(pbar.getLastException().getMessage());
					} else if (pbar.isCancelled()) {
						contextSelect.getWindow().setStatusText("Vorgang abgebrochen.");						
					}
				}
			}
			else if (opecod.equals("ANLCHK")) {
				B2ProgressBar pbar = new B2ProgressBar("Überprüfung Anlagen-Verknüpfung", KaiClient.getInstance().getCtrlAnl(), "checkZuordnungen", new Object[] { InvNumFormatterFactory.getInstance().getFormatter() });
				pbar.start();					
				if (pbar.getResult() != null) {
					contextSelect.getWindow().setStatusText((String)pbar.getResult());
				} else if (pbar.getLastException() != null) {
					contextSelect.getWindow().setStatusText(pbar.getLastException().getMessage());
				} else if (pbar.isCancelled()) {
					contextSelect.getWindow().setStatusText("Vorgang abgebrochen.");						
				}
			}
			else if (opecod.equals("GDPIMP")) {
				// Filter types are collected according to what the proxy supports. If it supports
				// dialog creation, the records matching search mode "NVA" in field A9999 are
				// counted first, and when there are any the user must confirm before the import
				// may replace them.
				ArrayList<DtaFilter> filterList = new ArrayList<DtaFilter>();
				if (AnlBuProxy.getInstance().canGDPdUImport()) {
					filterList.addAll(FilterCtrl.getFilterList("GDPdU-Import", "Import"));
				}
				if (AnlBuProxy.getInstance().canFileImport()) {
					filterList.addAll(FilterCtrl.getFilterList("Anlagenbuch-Datei", "Import"));
				}
				if (filterList.size() > 0) {
					ContextAnlDlg ctx = KaiClient.getInstance().getCtrlAnl().createAnlContext(dc.user.getManHH(), null, true, false, false, false, 4, "Dialog", true, false, true);
					if (AnlBuProxy.getInstance().canDialogNeuanlage()) {
						ctx.mode = 1;
						B3MessageQryRequest req = AnlBuProxy.getInstance().createQryReq(ctx.mAtf);
						B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
						B2DataElementItem suchModus = (B2DataElementItem)req.sKey.getItemByFieldName("A9999");
						suchModus.fromExternalString("NVA");
						if (AnlBuProxy.getInstance().anfragen3("ANLQRY", "ICNT", req, resp) == 0) {
							int count = ((DtaCountData)resp.getZeile(0)).count.getContent();							
							if (count > 0) {
								if (JOptionPane.showConfirmDialog(contextSelect.getWindow().getDesktopPane(),
										"Es existieren " + count + " virtuelle Anlagen-Datensätze in der Spiegel-Datenbank.\n\nSoll die Spiegel-Datenbank trotzdem gelöscht werden?",
										"Spiegel-Datenbank neu erstellen",
										JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
									contextSelect.getWindow().setStatusText("Vorgang abgebrochen.");
									return true;
								}
							}
						}
					}
					ContextFilterQry contextFilterSelect = new ContextFilterQry(dc);
					contextFilterSelect.manHH.copyFrom(dc.user.getManHH());
					contextFilterSelect.workMode = "Import";
					contextFilterSelect.filterList = filterList;

					contextStack.push(contextFilterSelect);
				} else {
					contextSelect.getWindow().setStatusText("Kein Import-Filter für GDPdU-Import vorhanden.");
				}
			}
			else if (opecod.equals("GDPRST")) {
				ContextAnlDlg ctx = KaiClient.getInstance().getCtrlAnl().createAnlContext(dc.user.getManHH(), null, true, false, false, false, 4, "Dialog", true, false, true);
				// alreadyChecked is set only when records were counted and the user confirmed that
				// warning. Otherwise a general confirmation is asked for, so there is exactly one
				// question before the ADEL delete request.
				boolean alreadyChecked = false;
				if (AnlBuProxy.getInstance().canDialogNeuanlage()) {
					ctx.mode = 1;
					B3MessageQryRequest req = AnlBuProxy.getInstance().createQryReq(ctx.mAtf);
					B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
					B2DataElementItem suchModus = (B2DataElementItem)req.sKey.getItemByFieldName("A9999");
					suchModus.fromExternalString("NVA");
					if (AnlBuProxy.getInstance().anfragen3("ANLQRY", "ICNT", req, resp) == 0) {
						int count = ((DtaCountData)resp.getZeile(0)).count.getContent();							
						if (count > 0) {
							if (JOptionPane.showConfirmDialog(contextSelect.getWindow().getDesktopPane(),
									"Es existieren " + count + " virtuelle Anlagen-Datensätze in der Spiegel-Datenbank.\n\nSoll die Spiegel-Datenbank trotzdem gelöscht werden?",
									"Spiegel-Datenbank löschen",
									JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
								contextSelect.getWindow().setStatusText("Vorgang abgebrochen.");
								return true;
							}
							alreadyChecked = true;
						}
					}
				}
				if (!alreadyChecked) {
					if (JOptionPane.showConfirmDialog(contextSelect.getWindow().getDesktopPane(),
							"Sollen die Daten der Spiegel-Datenbank wirklich gelöscht werden?",
							"Spiegel-Datenbank löschen",
							JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
						contextSelect.getWindow().setStatusText("Vorgang abgebrochen.");
						return true;
					}
				}
				
				B3MessagePutRequest putReq = AnlBuProxy.getInstance().createPutReq(ctx.mAtf);
				B3MessagePutResponse putResp = AnlBuProxy.getInstance().createPutResp();
				AnlBuProxy.getInstance().anfragen3("ANLIMP", "ADEL", putReq, putResp);
				contextSelect.getWindow().setStatusText(AnlBuProxy.getInstance().getMessage());
			}
			else if (opecod.equals("GDPEXP")) {
				// Opens the filter selection in Export mode when at least one filter of type
				// "GDPdU-Import" is registered.
				ArrayList<DtaFilter> filterList = FilterCtrl.getFilterList("GDPdU-Import", "Import");
				if (filterList.size() > 0) {
					ContextFilterQry contextFilterSelect = new ContextFilterQry(dc);
					contextFilterSelect.manHH.copyFrom(dc.user.getManHH());
					contextFilterSelect.workMode = "Export";
					contextFilterSelect.filterList = filterList;

					contextStack.push(contextFilterSelect);
				} else {
					contextSelect.getWindow().setStatusText("Kein Export-Filter für Export Neuanlagen vorhanden.");
				}
			}
			else if (opecod.equals("ENDE")) {
				contextSelect.getWindow().setStatusText("Verarbeitung beendet.");
			}

			else if (opecod.equals("CANCL")) {
				contextSelect.getWindow().setStatusText("Verarbeitung abgebrochen.");
			}

			else if (opecod.equals("PRNBAR")) {
				// Barcode printing needs a number and a count greater than zero. The failing field
				// is flagged 'X' before returning.
				if (contextSelect.barCodeNum.toExternalString().trim().length() == 0) {
					contextSelect.barCodeNum.setFAttribut('X');
					contextSelect.getWindow().setStatusText(isMuster ? "Musternummer erforderlich." : "Inventarnummer erforderlich.");
					return true;
				}

				if (contextSelect.barCodeCount.getContent() == 0) {
					contextSelect.barCodeCount.setFAttribut('X');
					contextSelect.getWindow().setStatusText("Anzahl erforderlich.");
					return true;
				}

				contextSelect.getWindow().pushContext(new ContextBarcodes());
			}

			else if (opecod.equals("ICLR")) {
				initAllSuchFelder(contextSelect);
			}
			
			else if (opecod.equals("ACLR")) {
				// Discards the asset search mask and builds a new, empty one from the "Dialog"
				// tableau with the search view layout.
				contextSelect.contextAnlSKey = KaiClient.getInstance().getCtrlAnl().createAnlContext(dc.user.getManHH(), null, false, true, false, false, 1, "Dialog", true, false, true);
                contextSelect.contextAnlSKey.mode = 1;
				contextSelect.contextAnlSKey.cadXml = CtrlAnl.createAnlXmlContext("/anlbu/searchView.xml", true, contextSelect.contextAnlSKey.mAtf);
			}

			else if (opecod.equals("ABIK")) {
				ContextAbiUebersicht contextAbiUebersicht = new ContextAbiUebersicht();
				contextStack.push(contextAbiUebersicht);
			}
			
			else if (opecod.equals("ABIS")) {
				// A new inventory count is preset with the current Mandant/Haushalt and the
				// current year, and the CtrlGang caches are cleared before the dialog opens.
				ContextInventur context = new ContextInventur();
				context.editItem = new DtaAbiStamm();
				context.editItem.pKey.manHH.copyFrom(dc.user.getManHH());
				context.editYearItem.setContent(new SimpleDateFormat("yyyy").format(new Date()));
				KaiClient.getInstance().getCtrlGang().clearCaches();
				contextStack.push(context);
			}
			
			else if (opecod.equals("ABIB")) {
				ContextGangSelect context = new ContextGangSelect(dc);
				contextStack.push(context);
			}
			
			else if (opecod.equals("BAR")) {
				try {
					// Computes the check digit for the barcode. A "0" is appended to the number,
					// calcCheckSum is applied, and the characters from index size-1 onward are
					// kept. Example: with formatter size 8 and barcode number "1234567", the sum
					// is taken over "12345670" and its part from index 7 becomes barCodePz.
					// Without a checksum, or on any exception, "0" is used.
					IInvNumFormatter formatter=(IInvNumFormatter) InvNumFormatterFactory.getInstance().getFormatter();
					if (formatter.hasCheckSum()) {
						contextSelect.barCodePz.setContent(Methods.calcCheckSum(contextSelect.barCodeNum.toString() + "0").substring(formatter.getSize() - 1));
					} else {
						contextSelect.barCodePz.setContent("0");
					}
				} catch (Exception ex) {
					contextSelect.barCodePz.setContent("0");
				}
			}

			else if (opecod.equals("LOGL")) {
				// The client level applies immediately. The server level is sent only outside the
				// "fat" profile and for users with GLOBAL/ADMIN rights; otherwise only the client
				// change is confirmed.
				B2Protocol.getInstance().setLevel("" +contextSelect.logLevelClient.getContent());
				B2Protocol.getInstance().flushLog();
				
				if (!dc.clientProperties.getProperty("spring.profiles.active").equalsIgnoreCase("fat") &&
						dc.user.granted(UserSession.GLOBAL,	UserSession.ADMIN)) {
					
					// kompr. Properties-Datei zum Komm. bauen und an Server übergeben
					B3MessageGetRequest req=MessageFactory.newGetReq(MessageFactory.getMetaReq);
					B3MessageGetResponse resp=MessageFactory.newGetResp(MessageFactory.getMetaResp);
					Properties props= new Properties();
					props.setProperty("Kai_LogLevel",contextSelect.logLevelServer.toString());
					// The server level travels as a java.util.Properties text stored into a buffer
					// sized from the field's external length, compressed by B2Utils and placed in
					// the meta request. serverProperties is updated only after the server accepted
					// it.
					ByteArrayOutputStream bos=new ByteArrayOutputStream(((DtaServerMetaData)req.pKey).properties.extLen());
					props.store(bos, null);
					((DtaServerMetaData)req.pKey).properties.fromExternalString(B2Utils.compress(bos.toString()));
					if (dc.con.anfragen3("META", "LOGL", req, resp)!=0) {
						contextSelect.getWindow().setStatusText(dc.con.getMessage());
					}
					else {
						contextSelect.getWindow().setStatusText("Protokollierungsstufe geändert.");						
						dc.serverProperties.put("Kai_LogLevel", contextSelect.logLevelServer.toString());
					}
				}
				else {
					contextSelect.getWindow().setStatusText("Protokollierungsstufe geändert.");
				}
			} 
			
			else if (opecod.equals("SELTIM") ||
					opecod.equals("SELTIMA")) {
				// SELTIMA also resets the status to the first choice. If "von" is selected and
				// "bis" still reads "von", it is set to "bis" and the end date starts equal to the
				// start date. Any other start marker clears the end marker and end date. List type
				// "Abgang" forces the third status choice.
				if (opecod.equals("SELTIMA")) {
					contextSelect.status.fromExternalString(Const.selStatus[0]);
				}
				if (contextSelect.kennzDatumVon.toString().equals("von")) {
					if (contextSelect.kennzDatumBis.toString().equals("von")) {
						contextSelect.kennzDatumBis.setContent("bis");
						contextSelect.invDatumBis.copyFrom(contextSelect.invDatumVon);
					}
				}
				else {
					contextSelect.kennzDatumBis.fromExternalString("");
					contextSelect.invDatumBis.fromExternalString("");
				}
				if (contextSelect.listArt.toString().trim().equals("Abgang")) {
					contextSelect.status.fromExternalString(Const.selStatus[2]);							
				}
			} 
			
			else if (opecod.equals("CHGT")) {
			}
			
			else if (opecod.equals("TYPU")) {
				// A changed type or subtype changes which free fields apply, so the movement and
				// free rows are mapped onto the new definitions while keeping their values.
				initBewegungsRubriken(contextSelect, false);
				initFreieSuchfelder(contextSelect, false);
			}

			else if (opecod.equals("SPS")) {
				ContextSupport context = new ContextSupport();
				contextStack.push(context);
				return true;
			}

			else if (opecod.equals("SDEL")) {
				// Removes the items with the selected Zuordnung from the stack and reports the
				// count, with singular wording only for exactly 1.
				int count = Stapel.getInstance().clear(Zuordnung.fromString(contextSelect.zuordnung.getContent()));
				if (count == 1) {
					contextSelect.getWindow().setStatusText("1 Inventargut aus dem Stapel entfernt.");
				} else {
					contextSelect.getWindow().setStatusText(count + " Inventargüter aus dem Stapel entfernt.");
				}
			}

			else if (opecod.equals("SANZ")) {
				// Inhalt des Inventarstapels anzeigen
				B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvStapelReq);
				B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);

				req.sKey.copyFrom(dc.user.getManHH());

				ContextInvQry contextInvQry = new ContextInvQry(dc);
				contextInvQry.suchkriterien = createSuchKriterium(contextSelect, true);
				contextInvQry.suchArt.copyFrom(contextSelect.suchArt);
				contextInvQry.zuordnung.copyFrom(contextSelect.zuordnung);
				contextInvQry.isStapel = true;
				contextInvQry.result = new TreeMap<>(new InvComparator());
					// The server operation depends on the search mode: STQY for I, STQM for M, and
					// for A either STQA without a Zuordnung or "STA" plus the Zuordnung constant's
					// name. On a failed request handleContext returns without showing a result.
					String opCode="STQY";
					if (contextSelect.suchArt.getContent().trim().equals(SuchArt.M.getCaption()))
						opCode="STQM";
					else if (contextSelect.suchArt.getContent().trim().equals(SuchArt.A.getCaption())) {
						if (contextSelect.zuordnung.isContentEmpty()) {
							opCode="STQA";
						}
						else {
							opCode="STA"+Zuordnung.fromString(contextSelect.zuordnung.getContent()).name();
						}
					}
					if (dc.con.anfragen3("INVQRY", opCode, req, resp)!=0)
						return true;

					for (int i = 0; i < resp.count.getContent(); i++) {
						DtaInv inv = (DtaInv)resp.getZeile(i).clone();
						Map<String,FreeItem> m = FidMethods.removeEmptyFreeItems(FidMethods.getFreeItems(dc.cacheManager, inv, null));
						if (m.size() > 0) {
							contextInvQry.detailLines.add(inv);
						}
						contextInvQry.result.put(inv, null);
					}
				
				contextInvQry.token.copyFrom(resp.token);

				contextInvQry.whereLines = new TreeMap<>();
				// The more button appears only when the stack holds over 100 entries and at least
				// as many as were returned. Example: 250 stacked and 100 returned gives the button
				// and a total of 250; 40 stacked gives a total equal to the result size.
				contextInvQry.showMoreButton = (Stapel.getInstance().values().size() > 100) && (Stapel.getInstance().values().size() >= contextInvQry.result.size());
				contextInvQry.totalRecordCount = contextInvQry.showMoreButton ? Stapel.getInstance().values().size() : contextInvQry.result.size();
				contextInvQry.contextSelect = contextSelect;
				contextInvQry.listedRecordCount = contextInvQry.result.size();
				if (AnlBuProxy.getInstance().isInitialized()) {
					contextInvQry.contextAnlPKey = KaiClient.getInstance().getCtrlAnl().createAnlContext(dc.user.getManHH(), null, true, false, false, false, 3, "Dialog", true, false, false);
					if (contextInvQry.contextAnlPKey != null) {
						contextInvQry.contextAnlPKey.mode = 1;
						contextInvQry.contextAnlPKey.cadXml = CtrlAnl.createAnlXmlContext("/anlbu/keyView.xml", true, contextInvQry.contextAnlPKey.mAtf);
					}
				}

				contextStack.push(contextInvQry);
			} else if (opecod.equals("USRI") ||
					opecod.equals("USRE"))  {
				// Both codes open the info text dialog. onInitContext then decides between show
				// mode (USRI) and edit mode (USRE).
				contextSelect.getWindow().pushContext(new ContextInfoText());
			} else if (opecod.endsWith("JOURN")) {
				contextSelect.getWindow().pushContext(new ContextJournal());
			} else if (opecod.endsWith("LIZE")) {
				contextSelect.getWindow().pushContext(new ContextLizenz());
			} else if (opecod.equals("KSLC")) {
				// Loads the criterion chosen in the selection field into the mask.
				setSuchkriterien(contextSelect);
			} else if (opecod.equals("KBEA") || opecod.equals("KLOE")) {
				// onInitContext fills the new dialog from the current mask and sets insert or
				// delete mode from this code. F7 in onKeyEvent queues KBEA as well.
				contextSelect.getWindow().pushContext(new ContextSelectSuchkriterium());
			} else if (opecod.equals("JUMP")) {
				HelpDialog.createJumpDestinations(
						KaiClient.getInstance().getAppCtx().getBeansOfType(B2SubCtrl.class), 
						"help/Kai-02.03-Handbuch.pdf", 
						"help/Kai-02.03-Handbuch.txt");
				contextSelect.getWindow().setStatusText("Fertig!");
			} else if (opecod.equals("REFR")) {
				// Formeln der Anlagen-Suchmaske neu berechnen
				if (contextSelect.contextAnlSKey != null) {
					FormelFunctions formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr());
					Map<String,AnlTabField> mAtf = CtrlAnl.cloneAtfMap(contextSelect.contextAnlSKey.mAtf, 1);
					contextSelect.contextAnlSKey.formelParser.init(mAtf, formelFunctions);
					contextSelect.contextAnlSKey.formelParser.computeAllFormeln(false);
					CtrlAnl.copyAtfMapValues(formelFunctions, mAtf, contextSelect.contextAnlSKey.mAtf, 1);
				}
			} else {
				// Any other code goes to the asset system as an ANLACTION on the current search
				// mask. The response fields are written into the mask and its formulas recomputed.
				// Without a search mask the code is ignored and counted as handled.
				if (contextSelect.contextAnlSKey != null) {
					// Aktion der Anlagenbuchhaltung ausführen
					B3MessagePutRequest req = AnlBuProxy.getInstance().createPutReq(contextSelect.contextAnlSKey.mAtf);
					B3MessageGetResponse resp = AnlBuProxy.getInstance().createGetResp();

					if (AnlBuProxy.getInstance().anfragen3("ANLACTION", opecod, req, resp) == 0) {
						XML.mapAnlDta2Atf(resp.data, contextSelect.contextAnlSKey.mAtf);
						Map<String,AnlTabField> mAtf = CtrlAnl.cloneAtfMap(contextSelect.contextAnlSKey.mAtf, 1);
						FormelFunctions formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr());
						contextSelect.contextAnlSKey.formelParser.init(mAtf, formelFunctions);
						contextSelect.contextAnlSKey.formelParser.computeAllFormeln(false);
						CtrlAnl.copyAtfMapValues(formelFunctions, mAtf, contextSelect.contextAnlSKey.mAtf, 1);
					} else {
						contextSelect.getWindow().setStatusText(AnlBuProxy.getInstance().getMessage());
						return true;
					}
				}
			}

			return true;
		} else if (contextStack.peek() instanceof ContextSelectSuchkriterium) {
			ContextSelectSuchkriterium contextSelectSuchkriterium = (ContextSelectSuchkriterium) contextStack.peek();

			if (opecod.equals("SKRSAVE")) {
				// The saved object returned by the service replaces the one in the dialog before
				// it closes. onUpdateContext then puts that object into the search dialog's
				// kriterien map.
				contextSelectSuchkriterium.suchkriterium = serviceProvider.getInventarService().saveSuchkriterium(dc.user.getUser(), contextSelectSuchkriterium.suchkriterium);
				contextSelectSuchkriterium.getWindow().setStatusText("Suchkriterien gespeichert.");
				contextSelectSuchkriterium.getWindow().popContext();
			} else if (opecod.equals("SKRDEL")) {
				serviceProvider.getInventarService().deleteSuchkriterium(dc.user.getUser(), contextSelectSuchkriterium.suchkriterium);
				contextSelectSuchkriterium.getWindow().setStatusText("Suchkriterien gelöscht.");
				contextSelectSuchkriterium.getWindow().popContext();
			}
			else {
				return false;
			}

			return true;
		} 
		else if (contextStack.peek() instanceof ContextInfoText) {
			ContextInfoText contextInfoText = (ContextInfoText) contextStack.peek();

			if (opecod.equals("SSVE")) {
				// The text is saved as entered. A blank text is reported as deleted rather than
				// saved.
				serviceProvider.getServerInfoService().setInfotext(dc.user.getUser(), contextInfoText.text);
				if (contextInfoText.text.isBlank()) {
					contextInfoText.getWindow().setStatusText("Benutzerinformation gelöscht.");
				}
				else {
					contextInfoText.getWindow().setStatusText("Benutzerinformation gespeichert.");
				}
				contextInfoText.getWindow().popContext();
			}

			return true;
		} 
		else {
			return false;
		}
	}

	/**
	 * Adds EXTENDEDVIEW only for Buchungskreis "0000" and removes it otherwise. The contains check
	 * prevents a duplicate when this runs again on a later switch (IHAUS).
	 */
	private void updateCacheFilterModes(ContextSelect context) {
		if (dc.user.getBucKreisString().equals("0000")) {
			if (!context.cacheFilterModesList.contains(CacheFilterModes.EXTENDEDVIEW)) {
				context.cacheFilterModesList.add(CacheFilterModes.EXTENDEDVIEW);
			}
		} else {
			context.cacheFilterModesList.remove(CacheFilterModes.EXTENDEDVIEW);
		}
	}

	/**
	 * Reloads the saved criteria, resets all search fields and clears the selected criterion name.
	 */
	private void initAllSuchFelder(ContextSelect contextSelect) throws ServiceException {
		getAllSuchkriterien(contextSelect);
		initSuchFelder(contextSelect);
		contextSelect.selectedKriteriumItem.setContent("");
	}

	/**
	 * Resets every search field to its default; name search on and description search off. The row
	 * holders are rebuilt with initValues true, after which each free-field and movement list is
	 * replaced by a single empty row, so no earlier row survives. The loop uses the movement list
	 * just rebuilt by initBewegungsRubriken.
	 */
	private void initSuchFelder(ContextSelect contextSelect) {
		contextSelect.invnummer.fromExternalString("");
		contextSelect.fremdschluessel.fromExternalString("");
		contextSelect.invbez.fromExternalString("");
		contextSelect.invbesch.fromExternalString("");
		contextSelect.chkSucheBez.setTrue();
		contextSelect.chkSucheBesch.setFalse();
		contextSelect.suchType.hauptTypeKey.haupttyp.fromExternalString("");
		contextSelect.suchType.untertyp.fromExternalString("");
		contextSelect.suchRaum.etageKey.gebaeudeKey.gebaeude.fromExternalString("");
		contextSelect.suchRaum.etageKey.etage.fromExternalString("");
		contextSelect.suchRaum.raum.fromExternalString("");
		contextSelect.suchBereich.orgEinheitKey.orgeinheit.fromExternalString("");
		contextSelect.suchBereich.bereich.fromExternalString("");
		contextSelect.invDatumVon.fromExternalString("");
		contextSelect.invDatumBis.fromExternalString("");
		contextSelect.invmuster.fromExternalString("");
		contextSelect.listArt.fromExternalString(Const.selArt[0]);
		contextSelect.status.fromExternalString(Const.selStatus[0]);
		contextSelect.kennzDatumVon.fromExternalString("");
		contextSelect.kennzDatumBis.fromExternalString("");
		initBewegungsRubriken(contextSelect, true);
		initFreieSuchfelder(contextSelect, true);
		initFesteSuchfelder(contextSelect, true);

		contextSelect.contextSelectFreieSuchfelder.restrictions = new ArrayList<FreeItemsRestriction>();
		contextSelect.contextSelectFreieSuchfelder.restrictions.add(new FreeItemsRestriction());

		for (ContextSelectBewegungen contextSelectBewegungen : contextSelect.contextSelectBewegungenList) {
			contextSelectBewegungen.restrictions = new ArrayList<FreeItemsRestriction>();
			contextSelectBewegungen.restrictions.add(new FreeItemsRestriction());
		}
		contextSelect.suchArt.setContent(SuchArt.I.getCaption());
		contextSelect.zuordnung.setContent("");
		// Restarts the inventory stack in search mode I, matching the mode set just above.
		Stapel.getInstance().init(true, SuchArt.fromString(contextSelect.suchArt.getContent()));
	}

	/**
	 * Produces the label/value lines describing the active search for the result dialog. The
	 * LinkedHashMap keeps the order they are added in. A range reads "von <date> bis <date>".
	 * Free-field and movement rows are keyed by the field's Bezeichnung, so two rows with the same
	 * caption leave only the later one.
	 */
	private Map<String, String> getWhereLines(ContextSelect context) {
		Map<String, String> m = new LinkedHashMap<>();

		m.put("Art der Anzeige", context.listArt.toString());
		if (!context.kennzDatumVon.isContentEmpty()) {
			StringBuffer sb = new StringBuffer();

			sb.append(context.kennzDatumVon.toString().trim())
					.append(" ")
					.append(context.invDatumVon.toString());
			if (!context.kennzDatumBis.isContentEmpty()) {
				sb.append(" ")
				.append(context.kennzDatumBis.toString())
				.append(" ")
				.append(context.invDatumBis.toString().trim());
			}
			m.put("Zeitraum",sb.toString());
		}
		if (!context.status.isContentEmpty()) {
			m.put("Status heute", context.status.toString());
		}
		if (!context.invbez.isContentEmpty()) {
			if (context.chkSucheBez.isTrue() && context.chkSucheBesch.isTrue()) {
				m.put("Bezeichnung/Beschreibung", context.invbez.toString());
			}
			else if (context.chkSucheBez.isTrue()) {
				m.put("Bezeichnung", context.invbez.toString());
			}
			else if (context.chkSucheBesch.isTrue()) {
				m.put("Beschreibung", context.invbez.toString());
			}
		}
		if (!context.suchType.hauptTypeKey.haupttyp.isContentEmpty()) {
			m.put("Typ", context.suchType.hauptTypeKey.haupttyp.toString());
		}
		if (!context.suchType.untertyp.isContentEmpty()) {
			m.put("U-Typ", context.suchType.untertyp.toString());
		}
		if (!context.suchRaum.etageKey.gebaeudeKey.gebaeude.isContentEmpty()) {
			m.put("Gebäude", context.suchRaum.etageKey.gebaeudeKey.gebaeude.toString());
		}
		if (!context.suchRaum.etageKey.etage.isContentEmpty()) {
			m.put("Etage", context.suchRaum.etageKey.etage.toString());
		}
		if (!context.suchRaum.raum.isContentEmpty()) {
			m.put("Raum", context.suchRaum.raum.toString());
		}
		if (!context.suchBereich.orgEinheitKey.orgeinheit.isContentEmpty()) {
			m.put("Org.-Einheit", context.suchBereich.orgEinheitKey.orgeinheit.toString());
		}
		if (!context.suchBereich.bereich.isContentEmpty()) {
			m.put("U.-Einheit", context.suchBereich.bereich.toString());
		}
		if (!context.invmuster.isContentEmpty()) {
			m.put("Vorlage", context.invmuster.toString());
		}
		// The Zuordnung line appears only in asset search mode with an initialised proxy and a
		// Zuordnung set.
		if (AnlBuProxy.getInstance().isInitialized() && context.suchArt.toString().trim().equals(SuchArt.A.getCaption())) {
			if (!context.zuordnung.isContentEmpty()) {
				m.put("Zuordnung Anlagegut", Zuordnung.fromString(context.zuordnung.toString()).getCaption());
			}
		}
		
		for (FreeItemsRestriction freeItemsRestriction : context.contextSelectFreieSuchfelder.restrictions) {
			// A row is listed when either operator is set. A missing first operator is shown as
			// empty text before the value.
			if (freeItemsRestriction.restriction != null && freeItemsRestriction.restriction.trim().length() > 0 
					|| freeItemsRestriction.restriction2 != null && freeItemsRestriction.restriction2.trim().length() > 0) {
				StringBuffer sb = new StringBuffer();
				sb.append(freeItemsRestriction.restriction == null ? "" : freeItemsRestriction.restriction.trim())
				.append(" ")
				.append(freeItemsRestriction.value1.getStringValue());
				if (freeItemsRestriction.restriction2 != null && freeItemsRestriction.restriction2.trim().length() > 0) {
					sb.append(" ")
					.append(freeItemsRestriction.restriction2.toString())
					.append(" ")
					.append(freeItemsRestriction.value2.getStringValue());
				}
				m.put(freeItemsRestriction.getBezeichnung(freeItemsRestriction.value1), sb.toString());
			}
		}

		for (ContextSelectBewegungen contextSelectBewegungen : context.contextSelectBewegungenList) {
			for (FreeItemsRestriction freeItemsRestriction : contextSelectBewegungen.restrictions) {
				if (freeItemsRestriction.restriction != null && freeItemsRestriction.restriction.trim().length() > 0 
						|| freeItemsRestriction.restriction2 != null && freeItemsRestriction.restriction2.trim().length() > 0) {
					StringBuffer sb = new StringBuffer();
					sb.append(freeItemsRestriction.restriction == null ? "" : freeItemsRestriction.restriction.trim())
					.append(" ")
					.append(freeItemsRestriction.value1.getStringValue());
					if (freeItemsRestriction.restriction2 != null && freeItemsRestriction.restriction2.trim().length() > 0) {
						sb.append(" ").append(freeItemsRestriction.restriction2.toString())
						.append(" ").append(freeItemsRestriction.value2.getStringValue());
					}
					m.put(freeItemsRestriction.getBezeichnung(freeItemsRestriction.value1), sb.toString());
				}
			}
		}
		
		return m;
	}

	@Override
	public boolean onKeyEvent(Stack<B2DialogContext> contextStack, KeyEvent e) {
		// Escape is reported as handled, so it is not passed to the base class, unless it was
		// pressed in a combo box with an open popup. In that case false leaves the key to the
		// combo box.
		if (e.getID()==KeyEvent.KEY_PRESSED && !e.isConsumed() && e.getKeyCode()==KeyEvent.VK_ESCAPE) {
			if (e.getSource() instanceof JComboBox &&
					((JComboBox)e.getSource()).isPopupVisible()) {
				return false;
			}
			return true;
		}
		else if (e.getID()==KeyEvent.KEY_PRESSED && !e.isConsumed() && e.getKeyCode()==KeyEvent.VK_F7) {
			B2DialogContext context=contextStack.peek();
			if (context instanceof ContextSelect) {
				if (((ContextSelect)context).isKriteriumErfasst) {
					B2ActionQueue.getInstance().addAndExecute(new B2Action(context, "KBEA", null));
				}
			}
			return true;
		}
		return super.onKeyEvent(contextStack, e);
	}

	/**
	 * Derives the maintain (VERSTM), print (DRUCK), import (IMSTM) and export (EXSTM) button flags
	 * from the selected master-data caption after resetting all four. With nothing selected, the
	 * first offered type is preselected. An unlisted caption leaves every button off.
	 */
	public void setStammdatenButtons(ContextSelect contextSelect) {
		contextSelect.hasVERSTM=false;
		contextSelect.hasDRUCK=false;
		contextSelect.hasIMSTM=false;
		contextSelect.hasEXSTM=false;
		if (contextSelect.stammdatenAuswahl.isContentEmpty()) {
			if (contextSelect.stammdatenArten.size()>0) {
				contextSelect.stammdatenAuswahl.fromExternalString(contextSelect.stammdatenArten.get(0));
			}
		}
		if (contextSelect.stammdatenAuswahl.toString().trim().equals("Standorte")) {
			contextSelect.hasVERSTM=true;
			contextSelect.hasIMSTM=true;
			contextSelect.hasEXSTM=true;				
		}
		else if (contextSelect.stammdatenAuswahl.toString().trim().equals("Typen")) {
			contextSelect.hasVERSTM=true;
			contextSelect.hasIMSTM=true;
			contextSelect.hasEXSTM=true;				
		}
		else if (contextSelect.stammdatenAuswahl.toString().trim().equals("Freifelder")) {
				contextSelect.hasDRUCK=true;				
				contextSelect.hasIMSTM=true;
				contextSelect.hasEXSTM=true;				
		}
		else if (contextSelect.stammdatenAuswahl.toString().trim().equals("Org.-Einheiten")) {
			contextSelect.hasVERSTM=true;
			contextSelect.hasIMSTM=true;
			contextSelect.hasEXSTM=true;				
		}
		else if (contextSelect.stammdatenAuswahl.toString().trim().equals("Mengeneinheiten")) {
			contextSelect.hasVERSTM=true;				
		}
		else if (contextSelect.stammdatenAuswahl.toString().trim().equals("Tabellen")) {
			contextSelect.hasVERSTM=true;
			contextSelect.hasIMSTM=true;
			contextSelect.hasEXSTM=true;				
		}
		else if (contextSelect.stammdatenAuswahl.toString().trim().equals("Rubriken")) {
			contextSelect.hasVERSTM=true;
			contextSelect.hasIMSTM=true;
			contextSelect.hasEXSTM=true;				
		}
		else if (contextSelect.stammdatenAuswahl.toString().trim().equals("Benutzer")) {
			contextSelect.hasVERSTM=true;				
		}
		else if (contextSelect.stammdatenAuswahl.toString().trim().equals("Mandanten")) {
			contextSelect.hasVERSTM=true;				
		}
		else if (contextSelect.stammdatenAuswahl.toString().trim().equals("Verbindungen")) {
			contextSelect.hasVERSTM=true;				
			contextSelect.hasIMSTM=true;
			contextSelect.hasEXSTM=true;				
		}
		else if (contextSelect.stammdatenAuswahl.toString().trim().equals("Anlagen-Tableaus")) {
			contextSelect.hasVERSTM=true;				
		}
		else if (contextSelect.stammdatenAuswahl.toString().trim().equals("Etiketten")) {
			contextSelect.hasVERSTM=true;				
			contextSelect.hasIMSTM=true;
			contextSelect.hasEXSTM=true;				
		}
	}

	/**
	 * Returns the master-data types the user may pick. With the admin console enabled, only
	 * administration entries appear. Otherwise, licensed users with a Buchungskreis and right 31
	 * get the full master-data list first, followed by Benutzer, Mandanten and Verbindungen as
	 * permitted. Example: no admin console, MAIN licensed, right 31, no ANLBU, user management
	 * allowed gives Standorte through Etiketten, then Benutzer.
	 */
	public ArrayList<String> getStammdatenArten(ContextSelect context, UserSession user) {
		ArrayList<String> result = new ArrayList<>();
		if (dc.isFeatureMainAdminConsoleEnabled) {
			if (context.darfMandantenVerwalten || context.darfBuchungskreiseVerwalten) {
				result.add("Mandanten");
			}
			
			if (context.darfBenutzerVerwalten) {
				result.add("Benutzer");
			}
			
			if (user.granted(0, 41) && dc.isFeatureAnlbuLicensed) {
				result.add("Verbindungen");
			}
			
			if (dc.isFeatureMainLicensed && user.getBucKreisString().trim().length() > 0 && user.granted(31)) {
				if (dc.isFeatureAnlbuLicensed) {
					result.add("Anlagen-Tableaus");
				}
				result.add("Etiketten");
			}
		} else {
			if (dc.isFeatureMainLicensed && user.getBucKreisString().trim().length() > 0 && user.granted(31)) {
				result.add("Standorte");
				result.add("Typen");
				result.add("Freifelder");
				result.add("Org.-Einheiten");
				result.add("Mengeneinheiten");
				result.add("Rubriken");
				result.add("Tabellen");
				result.add("Etiketten");
				if (dc.isFeatureAnlbuLicensed) {
					result.add("Anlagen-Tableaus");
				}
			}

			if (context.darfBenutzerVerwalten) {
				result.add("Benutzer");
			}

			if (context.darfMandantenVerwalten || context.darfBuchungskreiseVerwalten) {
				result.add("Mandanten");
			}

			if (user.granted(0, 41) && dc.isFeatureAnlbuLicensed) {
				result.add("Verbindungen");
			}
		}

		return result;
	}

	/**
	 * Rebuilds one filter panel per movement rubric (rubric with the bewegung flag) that has
	 * free-field definitions for the selected type and subtype. An existing panel for the same
	 * rubric is reused, so its rows carry over. A row is kept only if a field of the same name and
	 * compatible definition still exists, and initValues resets its operators and values.
	 */
	private void initBewegungsRubriken(ContextSelect contextSelect, boolean initValues) {
		Map<String,ContextSelectBewegungen> contextMap=new TreeMap<String,ContextSelectBewegungen>();
		Map<String,DtaRubrik> rubrikenMap=dc.cacheManager.get(RubrikCache.class).getAll(dc.user.getManHH());
		for (DtaRubrik dtaRubrik : rubrikenMap.values()) {
			if (dtaRubrik.data.bewegung.isTrue()) {
				// Definitions are requested for the selected Haupttyp and Untertyp, so changing
				// the type changes which rubrics get a panel.
				Collection<DtaFreeItem> freeItems=FidMethods.getFreeItemsDef(dc.cacheManager, dc.user.getMandantString(), dc.user.getBucKreisString(), contextSelect.suchType.hauptTypeKey.haupttyp.toString(), contextSelect.suchType.untertyp.toString(), dtaRubrik.pKey.rubrik.toString()).values();
				if (freeItems.size()>0) {
					ContextSelectBewegungen csb = new ContextSelectBewegungen(contextSelect);
					for (ContextSelectBewegungen context : contextSelect.contextSelectBewegungenList) {
						if (context.rubrik.pKey.rubrik.isContentEqual(dtaRubrik.pKey.rubrik)) {
							csb = context;
							break;
						}
					}
					csb.rubrik=dtaRubrik;
					csb.dtaFreeItems=freeItems;
					List<FreeItemsRestriction> restrictions = new ArrayList<FreeItemsRestriction>();
					for (FreeItemsRestriction freeItemsRestriction : csb.restrictions) {
						if (freeItemsRestriction.dtaFreeItem != null) {
							boolean bFound = false;
							for (DtaFreeItem freeItem : csb.dtaFreeItems) {
								if (freeItem.pKey.name.isContentEqual(freeItemsRestriction.dtaFreeItem.pKey.name) &&
										Methods.checkFIDIsCompatible(freeItem.data, dtaRubrik, freeItemsRestriction.dtaFreeItem.data, dtaRubrik)) {
									bFound = true;
									// The row switches to the current definition object, so later
									// clones and datatype checks use the refreshed definition.
									freeItemsRestriction.dtaFreeItem = freeItem;
									break;
								}
							}
							if (bFound) {
								try {
									if (initValues) {
										freeItemsRestriction.restriction = null;
										freeItemsRestriction.restriction2 = null;
										if (freeItemsRestriction.value1 != null) {
											freeItemsRestriction.value1 = new FreeItem((DtaFreeItem)freeItemsRestriction.dtaFreeItem.clone());
											freeItemsRestriction.value1.getDataItem().fromExternalString("");
										}
										if (freeItemsRestriction.value2 != null) {
											freeItemsRestriction.value2 = new FreeItem((DtaFreeItem)freeItemsRestriction.dtaFreeItem.clone());
											freeItemsRestriction.value2.getDataItem().fromExternalString("");
										}
									}
									restrictions.add(freeItemsRestriction);
								} catch (Exception e) {
									throw new RuntimeException(e);
								}
							}
						}
					}
					csb.restrictions = restrictions;
					// Appends one empty row when the panel has definitions and its last row is
					// filled or there are no rows.
					if (csb.dtaFreeItems.size() > 0 && (csb.restrictions.size() == 0 || csb.restrictions.get(csb.restrictions.size() - 1).dtaFreeItem != null)) {
						csb.restrictions.add(new FreeItemsRestriction());
					}

					// Panels are ordered by the rubric's "Position" sort key. Two rubrics with the
					// same key leave only the later one in the map.
					String key=Methods.getRubrikSortKey(dtaRubrik, "Position");
					contextMap.put(key, csb);
				}
			}
		}
		// The list is the TreeMap's value view in sort-key order. Panels for rubrics that no
		// longer qualify are dropped.
		contextSelect.contextSelectBewegungenList = contextMap.values();
	}

	/**
	 * Replaces the inventory-number item with a new one sized to the current formatter and mapped
	 * to database column "nummer". The previous text is carried over unless initValues is set.
	 */
	private void initFesteSuchfelder(ContextSelect contextSelect, boolean initValues) {
		IInvNumFormatter formatter = (IInvNumFormatter) InvNumFormatterFactory.getInstance().getFormatter();

		String oldInvNummer = contextSelect.invnummer.toExternalString();

		contextSelect.invnummer = new B2DataElementStringItem(formatter.getSize());
		contextSelect.invnummer.setDbFieldName("nummer");
		if (!initValues) {
			contextSelect.invnummer.fromExternalString(oldInvNummer);
		}
	}

	/**
	 * Collects the free fields that have a search-field number of at least 1, sorted by that
	 * number, and maps the existing rows onto them the same way as for movement rubrics. Unlike
	 * initBewegungsRubriken, the inner search does not stop at the first match, so the last
	 * compatible definition with the same name wins.
	 */
	private void initFreieSuchfelder(ContextSelect contextSelect, boolean initValues) {
		Map<String,DtaFreeItem> fidMap=FidMethods.getFreeItemsDef(dc.cacheManager, dc.user.getMandantString(), dc.user.getBucKreisString(), contextSelect.suchType.hauptTypeKey.haupttyp.toString(), contextSelect.suchType.untertyp.toString(), null);
		Collection<DtaFreeItem> freeItems=new TreeSet<DtaFreeItem>(DtaFreeItemSuchfeldNrComparator.getInstance());
		for (DtaFreeItem dta : fidMap.values()) {
			int idx=dta.data.suchfeldnr.getContent()-1;
			if (idx>=0) {
				freeItems.add(dta);
			}
		}
		contextSelect.contextSelectFreieSuchfelder.dtaFreeItems=freeItems;
		List<FreeItemsRestriction> restrictions = new ArrayList<FreeItemsRestriction>();
		for (FreeItemsRestriction freeItemsRestriction : contextSelect.contextSelectFreieSuchfelder.restrictions) {
			if (freeItemsRestriction.dtaFreeItem != null) {
				boolean bFound = false;
				for (DtaFreeItem freeItem : contextSelect.contextSelectFreieSuchfelder.dtaFreeItems) {
					// Each definition is checked for compatibility against its own rubric from the
					// RubrikCache, using that rubric for both sides.
					DtaRubrik dtaRubrik = dc.cacheManager.get(RubrikCache.class).get(KeyConverter.getRubrikKey(freeItem));
					if (freeItem.pKey.name.isContentEqual(freeItemsRestriction.dtaFreeItem.pKey.name) &&
							Methods.checkFIDIsCompatible(freeItem.data, dtaRubrik, freeItemsRestriction.dtaFreeItem.data, dtaRubrik)) {
						bFound = true;
						freeItemsRestriction.dtaFreeItem = freeItem;
					}
				}
				if (bFound) {
					try {
						if (initValues) {
							freeItemsRestriction.restriction = null;
							freeItemsRestriction.restriction2 = null;
							if (freeItemsRestriction.value1 != null) {
								freeItemsRestriction.value1 = new FreeItem(
										(DtaFreeItem) freeItemsRestriction.dtaFreeItem.clone());
								freeItemsRestriction.value1.getDataItem().fromExternalString("");
							}
							if (freeItemsRestriction.value2 != null) {
								freeItemsRestriction.value2 = new FreeItem(
										(DtaFreeItem) freeItemsRestriction.dtaFreeItem.clone());
								freeItemsRestriction.value2.getDataItem().fromExternalString("");
							}
						}
						restrictions.add(freeItemsRestriction);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
		contextSelect.contextSelectFreieSuchfelder.restrictions = restrictions;
		// An empty row is added only while fewer rows exist than definitions. Example: 3
		// definitions with 3 filled rows give no empty row; with 2 filled rows an empty one is
		// added.
		if (contextSelect.contextSelectFreieSuchfelder.dtaFreeItems.size() > 0
				&& contextSelect.contextSelectFreieSuchfelder.restrictions.size() < contextSelect.contextSelectFreieSuchfelder.dtaFreeItems.size()
				&& (contextSelect.contextSelectFreieSuchfelder.restrictions.size() == 0
					|| contextSelect.contextSelectFreieSuchfelder.restrictions.get(contextSelect.contextSelectFreieSuchfelder.restrictions.size() - 1).dtaFreeItem != null)) {
			contextSelect.contextSelectFreieSuchfelder.restrictions.add(new FreeItemsRestriction());
		}
	}

	/**
	 * Column 0 selects the lower value; any other number selects value2.
	 */
	private FreeItem getFreeItem(FreeItemsRestriction restriction, int column) {
		if (column == 0) {
			return restriction.value1;
		}
		return restriction.value2;
	}

    /**
     * Wraps the column in LOWER() for case-insensitive LIKE matching; otherwise the column name is
     * written as given.
     */
    private void appendSqlAttribut(StringBuilder buffer, String column, boolean isLike) {
		if (isLike) {
			buffer.append("LOWER(");
		}
		buffer.append(column);
		if (isLike) {
			buffer.append(")");
		}
    }

    /**
     * Appends one value condition. "=  " on a string item gives LOWER(column) like '%text%' with
     * the text trimmed and lowercased. On other items it gives an equality without trailing
     * blanks, "von" gives >=, and every other operator gives <=. Single quotes are doubled first:
     * "O'Neil" becomes LOWER(value) like '%o''neil%'.
     */
    private void appendSqlRestiction(StringBuilder buffer, String column, String restiction, B2DataElementItem item) {
		String value = item.toCompareString();
		appendSqlAttribut(buffer, column, "=  ".equals(restiction) && item instanceof B2DataElementStringItem);
		value = value.replaceAll("'", "''");
		if ("=  ".equals(restiction)) {
			if (item instanceof B2DataElementStringItem) {
				buffer.append(" like '%" + B2Convert.withoutTrailingBlanks((value.trim().toLowerCase())) + "%'");				
			}
			else {
				buffer.append( " ='" + B2Convert.withoutTrailingBlanks(value) + "'");
			}
		} else if ("von".equals(restiction)) {
			buffer.append(">='" + value + "'");
		} else {
			buffer.append("<='" + value + "'");
		}
    }

    /**
     * Builds an inner join on the movement values table that keeps inventory items matching any
     * movement row. Each row becomes rubrik='R' and name='N' and a condition on value, rows are
     * joined with " or ", and the final " or " (4 characters) is cut off. Without a usable row the
     * result is an empty string.
     */
    private String getBewegungenJoin(ContextSelect contextSelect) throws Exception {
		StringBuilder result = new StringBuilder();
		if (contextSelect.contextSelectBewegungenList != null && !contextSelect.contextSelectBewegungenList.isEmpty()) {
	        StringBuilder cond = new StringBuilder();
	        for (ContextSelectBewegungen csb : contextSelect.contextSelectBewegungenList) {
	            for (FreeItemsRestriction br : csb.restrictions) {
	                // A row counts only when it has a field and a first operator. The upper bound
	                // is added only when restriction2 is set and value2 is not empty.
	                if (br.dtaFreeItem != null && br.restriction != null) {
	                    cond.append("rubrik='").append(csb.rubrik.pKey.rubrik.getContent().trim()).append("' and ");
	                    cond.append("name='").append(br.dtaFreeItem.pKey.name.getContent().trim()).append("' and ");
	                    appendSqlRestiction(cond, "value", br.restriction, br.value1.getDataItem());
	                    if (br.restriction2 != null && br.restriction2.trim().length() > 0 && !br.value2.isEmpty()) {
	        				cond.append("and ");
	                        // Bounds are compared on their trimmed compare strings. If the upper
	                        // one sorts before the lower one, both are flagged 'X' and an
	                        // Exception with a datatype-specific message is thrown out of the
	                        // query.
	                        if (br.value2.getDataItem().toCompareString().trim().compareTo(br.value1.getDataItem().toCompareString().trim()) < 0) {
	    						br.value1.getDataItem().setFAttribut('X');
	    						br.value2.getDataItem().setFAttribut('X');
	    						if (br.dtaFreeItem.data.datatyp.getContent().trim().equals("Datum")) {
	    							throw new Exception("Bis-Datum liegt vor Von-Datum.");
	    						}
	    						else {
	    							throw new Exception("Bis-Zahl liegt vor Von-Zahl.");
	    						}
	                        }
	                        appendSqlRestiction(cond, "value", br.restriction2, br.value2.getDataItem());
	                    }
	                    cond.append(" or ");
	                }
	            }
	        }
	        if (cond.length() > 0) {
		        // The join is limited to the current Mandant and, unless the Buchungskreis code is
		        // "0000", to its Haushalt. It matches on Mandant, Haushalt and number against
		        // alias "i" of the main query.
		        result.append("inner join (select distinct mandant,haushalt,nummer from bewcolvalue where mandant='")
		        .append(contextSelect.dtaMan.getMandant().trim())
		        .append("' and ");
		        
		        if (!contextSelect.dtaMan.getBucKr().equals("0000")) {
		        	result.append("haushalt='").append(contextSelect.dtaMan.getBucKr().trim()).append("' and ");
		        }
		        result.append(" (");
		        result.append(cond.substring(0, cond.length() - 4));
		        result.append(")) b on i.mandant=b.mandant and i.haushalt=b.haushalt and i.nummer=b.nummer");
	        }
		}
		return result.toString();
	}

	/**
	 * Ensures the panel has at least one row before the list is returned, so it always offers an
	 * entry line.
	 */
	public List<FreeItemsRestriction> getRestrictionsList(ContextSelectBewegungen context) {
		if (context.restrictions.size() == 0) {
			context.restrictions.add(new FreeItemsRestriction());
		}
		return context.restrictions;
	}

	public List<FreeItemsRestriction> getRestrictionsList(ContextSelectFreieSuchfelder context) {
		if (context.restrictions.size() == 0) {
			context.restrictions.add(new FreeItemsRestriction());
		}
		return context.restrictions;
	}

	/**
	 * The condition label is shown only once the first row has a field chosen.
	 */
	public boolean isLabelBedingungVisible(ContextSelectBewegungen context) {
		return context.restrictions.size() > 0 && context.restrictions.get(0).dtaFreeItem != null;
	}

	public boolean isLabelBedingungVisible(ContextSelectFreieSuchfelder context) {
		return context.restrictions.size() > 0 && context.restrictions.get(0).dtaFreeItem != null;
	}

	public DtaFreeItem getFieldName(FreeItemsRestriction restriction) {
		return restriction.dtaFreeItem;
	}
	
	public DtaFreeItem setFieldName(FreeItemsRestriction restriction, DtaFreeItem value)
			throws Exception {
		restriction.dtaFreeItem = value;
		return value;
	}
	
	/**
	 * Movement panels offer every definition of their rubric in each row, so a field may be used
	 * by several rows.
	 */
	public Collection<DtaFreeItem> getFeldNamen(ContextSelectBewegungen context, FreeItemsRestriction restriction) {
		return context.dtaFreeItems;
	}

	/**
	 * Offers the free fields not used by other rows, plus the row's own current field so its
	 * selection stays valid. Example: definitions 1, 2, 3 with rows on 1 and 3; the row holding 3
	 * sees 2 and 3. Removal relies on the suchfeldnr comparator of the TreeSet.
	 */
	public Collection<DtaFreeItem> getFeldNamen(ContextSelectFreieSuchfelder context, FreeItemsRestriction restriction) {
		TreeSet<DtaFreeItem> result=new TreeSet<>(DtaFreeItemSuchfeldNrComparator.getInstance());
		result.addAll(context.dtaFreeItems);
		for (FreeItemsRestriction freeItemsRestriction : context.restrictions) {
			if (freeItemsRestriction.dtaFreeItem != null)
				result.remove(freeItemsRestriction.dtaFreeItem);
		}
		if (restriction!=null && restriction.dtaFreeItem!=null) {
			result.add(restriction.dtaFreeItem);
		}
		return result;
	}
	
	public String getActRestriction(FreeItemsRestriction restriction) {
		return restriction.restriction;
	}

	public void setActRestriction(FreeItemsRestriction restriction, String value) {
		restriction.restriction = value;
	}

	public String getActRestriction2(FreeItemsRestriction restriction) {
		return restriction.restriction2;
	}

	public void setActRestriction2(FreeItemsRestriction restriction, String value) {
		restriction.restriction2 = value;
	}

	/**
	 * Text and Schalter fields offer only the match operator; every other datatype also offers
	 * "von" and "bis". The row must already have a field chosen, since its datatype is read.
	 */
	public List<String> getRestrictions(FreeItemsRestriction restriction) {
		if (restriction.dtaFreeItem.data.datatyp.getContent().trim().equals("Text") ||
				restriction.dtaFreeItem.data.datatyp.getContent().trim().equals("Schalter"))
			return RESTRICTIONS;
		else
			return RESTRICTIONS_DATUM;
	}

	public List<String> getRestrictions2(FreeItemsRestriction restriction) {
		return RESTRICTIONS_DATUM2;
	}

	/**
	 * Builds the component attributes for the row's first value item. The value and value-list
	 * expressions it returns refer to the getValue and getWerte accessors with the row's operator
	 * and column.
	 */
	public Map<String, String> getComponentAttributes(FreeItemsRestriction restriction) {
		FreeItem freeItem = restriction.value1;
		return Methods.getXmlComponentAttributesForFreeItem(freeItem, "$ctrl.$Value(@actRestriction, @column)", "$ctrl.$Werte(@actRestriction, @column)", true);
	}

	public B2DataElementItem getValue(FreeItemsRestriction restriction, Integer column) {
		FreeItem freeItem = getFreeItem(restriction, column);
		return freeItem.getDataItem();
	}

	/**
	 * Copies the content into the row's existing value item instead of replacing the item.
	 */
	public void setValue(FreeItemsRestriction restriction, Integer column, B2DataElementItem value) {
		FreeItem freeItem = getFreeItem(restriction, column);
		freeItem.getDataItem().copyFrom(value);
	}

	public List<String> getWerte(FreeItemsRestriction restriction, Integer column) {
		FreeItem freeItem = getFreeItem(restriction, column);
		// Computes the value list with a new FormelFunctions for the current user and
		// Buchungskreis on each call. The result of getWerteVorrat is expected to be a String
		// array.
		String[] werte = (String[]) freeItem.getWerteVorrat(new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr()));
		return Arrays.asList(werte);
	}

	/**
	 * "von" gets a column span of 1, every other operator 5. The argument must not be null.
	 */
	public Integer getValue1ColumnSpan(String restriction) {
		if (restriction.equals("von")) {
			return 1;
		}
		return 5;
	}

	/**
	 * With a checksum the barcode number field is one digit shorter than the formatter size,
	 * because the check digit is kept separately in barCodePz (see BAR).
	 */
	public void setBarcodeInventarNummer(ContextSelect contextSelect) {
		IInvNumFormatter formatter=(IInvNumFormatter) InvNumFormatterFactory.getInstance().getFormatter();
		if (formatter.hasCheckSum()) { 
			contextSelect.barCodeNum = new B2DataElementKeyItem(formatter.getSize()-1, '9', '0', 1, true, false);					
		}
		else {
			contextSelect.barCodeNum = new B2DataElementKeyItem(formatter.getSize(), '9', '0', 1, true, false);					
		}
	}

	/**
	 * The text is stored with line breaks encoded as the two characters backslash and n. In update
	 * mode they become real line breaks for editing; in show mode they become <br> inside an HTML
	 * body. Example: stored "a\nb" is shown as <html><body>a<br>b</body></html>.
	 */
	public String getText(ContextInfoText context) {
		String sperrText = context.text;
		if (sperrText != null) {
			if (context.isModeUpdate())
				sperrText = sperrText.replace("\\n", "\n");
			else
				sperrText = "<html><body>" + sperrText.replace("\\n", "<br>") + "</body></html>";
		}
		return sperrText;
	}

	public void setText(ContextInfoText context, String value) {
		// Inverse of getText for editing: real line breaks are stored as the two characters
		// backslash and n. The value must not be null.
		context.text = value.replace("\n", "\\n");
	}

	/**
	 * Reorganisation job run by B2ProgressBar with a where fragment in params[0]. It first counts
	 * the matching items and sets the progress range, then requests REORG pages until an error, an
	 * empty page, a cancel, or a page under 100 records. Example: 250 items give pages of 100, 100
	 * and 50, and the short third page ends the loop with progress 250. A count of 0 still reports
	 * success.
	 */
	public static String reorgInventar(B2ProgressBar sender, Object[] params) {
		DialogController dc=DialogController.getInstance();

		int returnCode=0;
		
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);

		((DtaInvSKey01)req.sKey).manHH.copyFrom(dc.user.getManHH());
		((DtaInvSKey01)req.sKey).whereKlausel.setContent(params[0].toString());

		if ((returnCode=dc.con.anfragen3("INVQRY", "CNT", req, resp))==0) {
			int recordCount = ((DtaCountData) resp.getZeile(0)).count.getContent();
			if (recordCount > 0) {
				sender.setProgressRange(0, recordCount);
				int count=0;
				// A fresh response object is created before the paged requests; the loop then
				// continues from the last page's token.
				resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
				
				returnCode=dc.con.anfragen3("REORG", "RINV", req, resp);
				while (returnCode==0 && 
						resp.count.getContent() > 0 && 
						!sender.isCancelled()) {
					count+=((DtaCountData) resp.getZeile(0)).count.getContent();
					sender.setProgressValue(count);
					if (((DtaCountData) resp.getZeile(0)).count.getContent()<100) {
						break;
					}
					req.token.copyFrom(resp.token);
					returnCode=dc.con.anfragen3("REORG", "RINV", req, resp);						
				}
			}
		}
		if (returnCode==0) {
			if (sender.isCancelled()) {
				return "Reorganisation abgebrochen.";
			}
			else {
				return "Reorganisation durchgeführt.";
			}
		}
		else {
			// On a server error the message is shown in an error dialog over the progress bar and
			// also returned as the job result.
			JOptionPane.showConfirmDialog(B2ProgressBar.getModalDialog(),
					dc.con.getMessage(),
					"Reorganisation",
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
			return dc.con.getMessage();
		}
	}

	/**
	 * Splits a "table.field" database name into table and field with square brackets removed.
	 * Example: "[anl].[nr]" with no default table gives {"anl", "nr"}. A qualified name whose
	 * table differs (case-insensitive) from the default returns null, and the caller skips that
	 * field. A name with more than one dot keeps the default table and the whole name.
	 */
	private static String [] extractTableAndFieldname(B2DataElementItem item, String defaultTablename) {
		String dbfieldname = item.getDbFieldName();
		String tablename = defaultTablename;
		String[] ss = item.getDbFieldName().split("\\.", -1);
		if (ss.length == 2) {
			if (tablename==null || ss[0].equalsIgnoreCase(tablename)) {
				tablename = ss[0];					
				dbfieldname = ss[1];
			}
			else {
				return null;
			}
		}
		tablename = tablename.replaceAll("\\[", "").replaceAll("\\]", "");
		dbfieldname = dbfieldname.replaceAll("\\[", "").replaceAll("\\]", "");
		return new String[] { tablename, dbfieldname };
	}

	/**
	 * Export job run by B2ProgressBar with the file name and the asset search mask. Assets are
	 * read page by page with EQRY, and each record's fields are grouped by table before each group
	 * is written to the sheet. Column formats are taken from the first record only and keyed by
	 * field name alone. The writer is closed even on failure, and the result reports the number of
	 * assets.
	 */
	public static String exportAnlagegueter(B2ProgressBar sender, Object[] params) 
			throws Exception {
		int count=0;
		
		String fileName = (String)params[0];
		Map<String,AnlTabField> mAtf = (Map<String, AnlTabField>)params[1];
		Map<String,Format> columnFormate = new HashMap<String,Format>();
		String defaultTablename=null;
		
	    XLSWriter xlsWriter=new XLSWriter();
	    xlsWriter.open(null, fileName);
	    try {
	    	B3MessageQryRequest req = AnlBuProxy.getInstance().createQryReq(mAtf);
			B3MessageQryResponse resp = AnlBuProxy.getInstance().createQryResp(true);
			while (AnlBuProxy.getInstance().anfragen3("ANLQRY", "EQRY", req, resp) == 0 && resp.count.getContent() > 0) {
				for (int i = 0; i < resp.count.getContent(); i++) {
					count++;
					Map<String,Map<String,Object>> tables=new LinkedHashMap<String,Map<String,Object>>();
					B3DataGroupItem anl = resp.getZeile(i);
					for (B2DataItem field : anl.getFields()) {
						if (field instanceof B2DataElementItem) {
							B2DataElementItem item=(B2DataElementItem)field;
							if (item.getDbFieldName() != null) {
								String[] tfn=extractTableAndFieldname(item, defaultTablename);
								if (tfn==null)
									continue;
								Map<String, Object> fields = tables.get(tfn[0]);
								if (fields==null) {
									tables.put(tfn[0], fields=new LinkedHashMap<String,Object>());
								}
								fields.put(tfn[1], item);
								if (count==1) {
									columnFormate.put(tfn[1], B2Convert.item2ColumnFormat(item));
								}
							}
						}						
					}
					if (count==1) {
						xlsWriter.setColumnFormate(columnFormate);
					}
					for (Map.Entry<String,Map<String,Object>> entry : tables.entrySet()) {
						xlsWriter.write(entry.getKey(), entry.getValue());
					}
				}
				req.token.copyFrom(resp.token);
			}
	    }
	    finally {
	    	xlsWriter.close();
	    }
		return count+" Anlagen nach "+fileName+" exportiert.";
	}

	private void getAllSuchkriterien(ContextSelect context) throws ServiceException {
		// Loads the user's saved criteria for the current Buchungskreis into a name-sorted
		// TreeMap. On duplicate names the first entry is kept.
		context.kriterien = serviceProvider.getInventarService().getAllSuchkriterien(dc.user.getUser(), dc.user.getBuckr()).stream().collect(Collectors.toMap(Suchkriterium::getName, sk->sk, (k1,k2)->k1, TreeMap::new));
	}
	
	/**
	 * Snapshots the whole search mask into a Suchkriterium under the selected name. Empty texts
	 * become null, the internal yyyyMMdd dates become Timestamps, free-field rows are stored
	 * without a rubric, and movement rows carry their rubric code. isStapel marks a criterion
	 * describing the stack view.
	 */
	private Suchkriterium createSuchKriterium(ContextSelect context, boolean isStapel) throws ParseException, IOException {
		Suchkriterium result = new Suchkriterium();

		result.setMandant(dc.user.getBuckr().getMandant());
		result.setBuckr(dc.user.getBuckr().getBuckr());
		result.setUserid(dc.user.getUser().getUserid());
		result.setName(context.selectedKriteriumItem.toString().trim());
		result.setSuchart(SuchArt.fromString(context.suchArt.toString()));
		result.setZuordnung(Zuordnung.fromString(context.zuordnung.toString()));
		result.setInvnummer(nullIfEmpty(context.invnummer.toString()));
		result.setFremdschluessel(nullIfEmpty(context.fremdschluessel.toString()));
		result.setInvmuster(nullIfEmpty(context.invmuster.toString()));
		result.setIssuchebez(context.chkSucheBez.getContent());
		result.setIssuchebes(context.chkSucheBesch.getContent());
		result.setInvbez(nullIfEmpty(context.invbez.toString()));
		result.setHaupttyp(nullIfEmpty(context.suchType.hauptTypeKey.haupttyp.toString()));
		result.setUntertyp(nullIfEmpty(context.suchType.untertyp.toString()));
		result.setStandort1(nullIfEmpty(context.suchRaum.etageKey.gebaeudeKey.gebaeude.toString()));
		result.setStandort2(nullIfEmpty(context.suchRaum.etageKey.etage.toString()));
		result.setStandort3(nullIfEmpty(context.suchRaum.raum.toString()));
		result.setOrgeinheit(nullIfEmpty(context.suchBereich.orgEinheitKey.orgeinheit.toString()));
		result.setBereich(nullIfEmpty(context.suchBereich.bereich.toString()));
		result.setListart(ListArt.fromString(context.listArt.toString().trim()));
		result.setKennzdatumvon(context.kennzDatumVon.toString().trim());
		result.setKennzdatumbis(context.kennzDatumBis.toString().trim());
		if (!context.invDatumVon.isContentEmpty()) result.setDatumvon(new Timestamp(Const.SDF_yyyyMMdd.parse(context.invDatumVon.toInternalString()).getTime()));
		if (!context.invDatumBis.isContentEmpty()) result.setDatumbis(new Timestamp(Const.SDF_yyyyMMdd.parse(context.invDatumBis.toInternalString()).getTime()));
		result.setStatus(Status.fromString(context.status.toString().trim()));
		result.setFreeitemswerte(createSkfList(context.contextSelectFreieSuchfelder.restrictions, null));
		List<SuchKriteriumFreifeld> skfList = new ArrayList<>();
		for (ContextSelectBewegungen contextSelectBewegungen : context.contextSelectBewegungenList) {
			skfList.addAll(createSkfList(contextSelectBewegungen.restrictions, contextSelectBewegungen.rubrik.pKey.rubrik.toString().trim()));
		}
		result.setBewegungenwerte(skfList);
		result.setStapel(isStapel);
		
		return result;
	}

	/**
	 * Trims the text and turns a blank result into null: "  x " gives "x", "   " gives null.
	 */
	private String nullIfEmpty(String s) {
		if (s == null) return null;
		return s.trim().isEmpty() ? null : s.trim();
	}

	/**
	 * Converts the rows with a chosen field into stored entries with field number, rubric, key,
	 * caption, operators, display values and compare values. A value is stored only when its
	 * operator is set; rows without a field are skipped.
	 */
	private List<SuchKriteriumFreifeld> createSkfList(List<FreeItemsRestriction> firList, String rubrik) {
		List<SuchKriteriumFreifeld> result = new ArrayList<>();
		
		firList.forEach(fir -> {
			if (fir.dtaFreeItem != null) {
				SuchKriteriumFreifeld skf = new SuchKriteriumFreifeld();
				skf.setIndex(fir.dtaFreeItem.data.suchfeldnr.getContent());
				skf.setRubrik(rubrik);
				skf.setKey(getKeyString(fir.dtaFreeItem));
				skf.setCaption(fir.dtaFreeItem.data.bezeichnung.toString().trim());
				skf.setOp1(fir.restriction != null ? fir.restriction.trim() : null);
				skf.setOp2(fir.restriction2 != null ? fir.restriction2.trim() : null);
				if (skf.getOp1() != null && fir.value1 != null) {
					skf.setV1(fir.value1.getDataItem().toExternalString().stripTrailing());
					skf.setCv1(fir.value1.getDataItem().toCompareString().trim());
				}
				if (skf.getOp2() != null && fir.value2 != null) {
					skf.setV2(fir.value2.getDataItem().toExternalString().trim().stripTrailing());
					skf.setCv2(fir.value2.getDataItem().toCompareString().trim());
				}
				result.add(skf);
			}
		});
		
		return result;
	}

	/**
	 * Resets the mask, then loads the selected criterion. If the name is unknown, a message is
	 * shown and the mask stays reset. The type is restored before the rubric and free-field panels
	 * are rebuilt, so the stored rows are matched against definitions for that type. The stack
	 * restarts in the restored mode.
	 */
	private void setSuchkriterien(ContextSelect context) {
		initSuchFelder(context);

		Suchkriterium sk = null;
		if (!context.selectedKriteriumItem.isContentEmpty()) {
			sk = context.kriterien.get(context.selectedKriteriumItem.toExternalString().trim());
			if (sk == null) {
				context.getWindow().setStatusText("Suchkriterium nicht gefunden.");
			}
		}

		if (sk==null) return;
		
		context.suchArt.fromExternalString(sk.getSuchart() == null ? SuchArt.I.getCaption() : sk.getSuchart().getCaption());
		context.zuordnung.fromExternalString(sk.getZuordnung() == null ? "" : sk.getZuordnung().getCaption());
		context.invnummer.fromExternalString(sk.getInvnummer());
		context.fremdschluessel.fromExternalString(sk.getFremdschluessel());
		context.invmuster.fromExternalString(sk.getInvmuster());
		context.chkSucheBez.fromExternalString(sk.isIssuchebez() ? "X" : "");
		context.chkSucheBesch.fromExternalString(sk.isIssuchebes() ? "X" : "");
		context.invbez.fromExternalString(sk.getInvbez());
		context.suchType.hauptTypeKey.haupttyp.fromExternalString(sk.getHaupttyp());
		context.suchType.untertyp.fromExternalString(sk.getUntertyp());
		context.suchRaum.etageKey.gebaeudeKey.gebaeude.fromExternalString(sk.getStandort1());
		context.suchRaum.etageKey.etage.fromExternalString(sk.getStandort2());
		context.suchRaum.raum.fromExternalString(sk.getStandort3());
		context.suchBereich.orgEinheitKey.orgeinheit.fromExternalString(sk.getOrgeinheit());
		context.suchBereich.bereich.fromExternalString(sk.getBereich());
		context.listArt.fromExternalString(sk.getListart() == null ? "" : sk.getListart().toString());
		context.kennzDatumVon.fromExternalString(sk.getKennzdatumvon() == null ? "" : sk.getKennzdatumvon().toString());
		context.kennzDatumBis.fromExternalString(sk.getKennzdatumbis() == null ? "" : sk.getKennzdatumbis().toString());
		context.invDatumVon.fromInternalString(sk.getDatumvon() == null ? "" : Const.SDF_yyyyMMdd.format(sk.getDatumvon()));
		context.invDatumBis.fromInternalString(sk.getDatumbis() == null ? "" : Const.SDF_yyyyMMdd.format(sk.getDatumbis()));
		context.status.fromExternalString(sk.getStatus() == null ? "" : sk.getStatus().getCaption());
		initBewegungsRubriken(context, false);
		initFreieSuchfelder(context, false);
		context.contextSelectFreieSuchfelder.restrictions = setRestrictions(context.contextSelectFreieSuchfelder.dtaFreeItems, null, sk.getFreeitemswerte());
		for (ContextSelectBewegungen contextSelectBewegungen : context.contextSelectBewegungenList) {
			contextSelectBewegungen.restrictions = setRestrictions(contextSelectBewegungen.dtaFreeItems, contextSelectBewegungen.rubrik.pKey.rubrik.toExternalString().trim(), sk.getBewegungenwerte());
		}
		Stapel.getInstance().init(true, SuchArt.fromString(context.suchArt.getContent()));
	}

	/**
	 * Rebuilds the rows for one panel from stored entries. A null rubric selects entries with no
	 * or a blank rubric; otherwise the rubric must match exactly. Entries whose field no longer
	 * exists are skipped. Any exception, such as two definitions with the same key in toMap, is
	 * logged and leaves only the trailing empty row that is always appended.
	 */
	private List<FreeItemsRestriction> setRestrictions(Collection<DtaFreeItem> dtaFreeItems, String rubrik, List<SuchKriteriumFreifeld> skfList) {
		List<FreeItemsRestriction> result = new ArrayList<>();
		
		try {
			Map<String, DtaFreeItem> fiMap = dtaFreeItems.stream().collect(Collectors.toMap(v -> getKeyString(v), v -> v));
			
			for (SuchKriteriumFreifeld skf : new ArrayList<>(skfList)) {
				if ((rubrik==null && (skf.getRubrik() == null || skf.getRubrik().isBlank())) || (skf.getRubrik() != null && skf.getRubrik().equals(rubrik))) {
					FreeItemsRestriction fir = getFreeItemsRestriction(fiMap, skf);
					if (fir != null) {
						result.add(fir);
					}
				}
			}

		} catch (Exception e) {
			B2Protocol.getInstance().error(e);
		}
		result.add(new FreeItemsRestriction());
		
		return result;
	}

	/**
	 * Recreates a row from a stored entry, or returns null when its field no longer exists or the
	 * value items cannot be built. Values are restored from the compare strings, not the display
	 * strings, and value2 only when a second operator is stored.
	 */
	private FreeItemsRestriction getFreeItemsRestriction(Map<String, DtaFreeItem> fiMap, SuchKriteriumFreifeld skf) {
		DtaFreeItem fi = fiMap.get(skf.getKey());
		if (fi == null) {
			return null;
		}
		FreeItemsRestriction fir = new FreeItemsRestriction();
		fir.dtaFreeItem = fi;
		try {
			fir.value1 = new FreeItem((DtaFreeItem)fir.dtaFreeItem.clone());
			fir.value2 = new FreeItem((DtaFreeItem)fir.dtaFreeItem.clone());
		} catch (FreeItemException e) {
			B2Protocol.getInstance().error(e);
			return null;
		}
		
		fir.restriction = skf.getOp1();
		fir.value1.getDataItem().fromCompareString(Optional.ofNullable(skf.getCv1()).orElse(""));
		fir.restriction2 = skf.getOp2();
		if (fir.restriction2 != null && !fir.restriction2.isBlank()) {
			fir.value2.getDataItem().fromCompareString(Optional.ofNullable(skf.getCv2()).orElse(""));			
		}
		
		return fir;
	}

	/**
	 * Concatenates the definition's key parts without a separator. This string matches stored
	 * entries to definitions, so a stored key only fits if the parts still join to the same text.
	 */
	private String getKeyString(DtaFreeItem fi) {
		StringBuilder sb = new StringBuilder();
		for (String key : fi.getKey()) {
			sb.append(key);
		}
		return sb.toString();
	}

	/**
	 * contextAnlSKey is cleared first, so it stays null when no "Dialog" tableau, no dialog
	 * document or no context can be built. REFR and the default branch of handleContext test for
	 * that null.
	 */
	public void initContextAnlSKey(ContextSelect contextSelect) throws Exception {
		contextSelect.contextAnlSKey = null;
		DtaAnlTab anlTab = CtrlAnl.getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), contextSelect.dtaMan.pKey, "Dialog");
		if (anlTab != null) {
			Document dialogDocument = XML.getAnlTabDocument(anlTab.data.applid.toString().trim(), "Dialog");
			if (dialogDocument != null) {
				contextSelect.contextAnlSKey = KaiClient.getInstance().getCtrlAnl().createAnlContext(contextSelect.dtaMan.pKey, null, false, true, false, false, 1, "Dialog", true, false, false);
				if (contextSelect.contextAnlSKey != null) {
					contextSelect.contextAnlSKey.mode = 1;
					contextSelect.contextAnlSKey.cadXml = CtrlAnl.createAnlXmlContext("/anlbu/searchView.xml", true, contextSelect.contextAnlSKey.mAtf);
				}
			}
		}
	}

	/**
	 * Puts the focus on the criterion name field and sets the caption: "speichern" for insert or
	 * update mode, "löschen" for delete mode.
	 */
	private void initDialogTitle(ContextSelectSuchkriterium context) {
		context.setFocusCandidateName("edtKriterium");
		if (context.isModeInsert() |
			context.isModeUpdate()) {
			context.setCaption("Suchkriterien speichern");
		}
		else if (context.isModeDelete()) {
			context.setCaption("Suchkriterien löschen");
		}
	}

}
