/*
 * Holds the state shared by the selection dialog and its panels: search items, rights and feature
 * flags, master data choices, client maps and the tab panel reference. The constructor passes
 * PanelSelect.class to the parent context, maps several search items to database field names, and
 * links the free search field context back to this object. The panels read these public fields
 * while their constructors run. For example, PanelSelect stores the built tab panel in
 * tabbedPanel, and PanelSelectAdmin checks stammdatenArten and the has flags. These values must
 * therefore be set before the panels are built to affect the layout.
 */
package de.ixnovo.Kai.client.select;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.anl.ContextAnlDlg;
import de.ixnovo.Kai.data.DtaBereichPKey;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaRaumPKey;
import de.ixnovo.Kai.data.DtaUTypePKey;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedPanel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Context des Selektions-Dialogs.
 *
 */
public class ContextSelect extends B2DialogContext {

	/** das einloggte User-Objekt */
	public User user;
	
	/** Filterkriterien für ITranParameter */
	public DtaInvPKey invKey = new DtaInvPKey();
	/**
	 * Created eagerly, like most fields here, so it is non-null until a caller reassigns it.
	 */
	public DtaInvData lastInvData = new DtaInvData();
	
 	/** Teilnummer als Schlüsselfeld */
	public B2DataElementStringItem invnummer = new B2DataElementStringItem(10);
	/** fremdschlüssel */
	public B2DataElementStringItem fremdschluessel = new B2DataElementStringItem(50);
	/** Inventarbezeichnung */
	public B2DataElementStringItem invbez = new B2DataElementStringItem(50);
	/** Beschreibung */
	public B2DataElementStringItem invbesch = new B2DataElementStringItem(255);
	/** Mögliche Suchtypen und Werte der Maske B2SUCP */
	public DtaUTypePKey suchType = new DtaUTypePKey();
	/** Raum */
	public DtaRaumPKey suchRaum = new DtaRaumPKey();
	/** Bereich */
	public DtaBereichPKey suchBereich = new DtaBereichPKey();
	/** Musterstückzahl */
	public B2DataElementKeyItem invmuster = new B2DataElementKeyItem(10);
	/** von */
	public B2DataElementDateItem invDatumVon = new B2DataElementDateItem(4);
	/** bis */
	public B2DataElementDateItem invDatumBis = new B2DataElementDateItem(4);
	public B2DataElementStringItem listArt = new B2DataElementStringItem(21);
	/** Status */
	public B2DataElementStringItem status = new B2DataElementStringItem(14);
	/** Kennzeichen von */
	public B2DataElementStringItem kennzDatumVon = new B2DataElementStringItem(3);
	/** Kennzeichen bis */
	public B2DataElementStringItem kennzDatumBis = new B2DataElementStringItem(3);
	/** in Bezeichnung suchen */
	public B2DataElementBooleanItem chkSucheBez = new B2DataElementBooleanItem(true);
	/** in Beschreibung suchen */
	public B2DataElementBooleanItem chkSucheBesch = new B2DataElementBooleanItem(false);

	/** Suchkriterien zur Auswahl im PanelSelectKriterium */
	public Map<String, Suchkriterium> kriterien = new TreeMap<String, Suchkriterium>();
	/** Auswahl im PanelSelectKriterium */
	public B2DataElementKeyItem selectedKriteriumItem = new B2DataElementKeyItem(20);
	/** Dialog zum Kriterium erfassen */
	public boolean isKriteriumErfasst = false;
	
	/** Suchart: SUCH_BEZ, SUCH_INV, SUCH_BAR, SUCH_SER, SUCH_KRS, SUCH_FRS oder SUCH_FRD oder SUCH_KRD */
	public B2DataElementStringItem suchArt = new B2DataElementStringItem(18);
	/** Zuordnung: ZORD_GES, ZORD_ZUG, ZORD_NULL, ZORD_BEW, ZROD_KEIN */
	public B2DataElementStringItem zuordnung = new B2DataElementStringItem(18);
	/** Applikation: ALLE, APPLID1, APPLID2, APPLID3, APPLID4 oder SYST */
	public B2DataElementStringItem applid = new B2DataElementStringItem(4);
	/** zum löschen frei */
	public B2DataElementDateItem loeschDatum = new B2DataElementDateItem(4);
	/** Inventarypen zum Löschen */
	public DtaUTypePKey delType = new DtaUTypePKey();
	
	/** Zeigt den Verwalten-Button an oder nicht */
	public boolean hasVERSTM = true;
	/**
	 * Read by PanelSelectAdmin: when true and the user's Buchungskreis string is not four spaces,
	 * a Drucken button with action DRUCK is added at column 11, row 9.
	 */
	public boolean hasDRUCK = false;
	/**
	 * When true, under the same Buchungskreis condition, PanelSelectAdmin adds an Importieren
	 * button with action IMSTM at column 13, row 9.
	 */
	public boolean hasIMSTM = false;
	/**
	 * When true, under the same condition, PanelSelectAdmin adds an Exportieren button with action
	 * EXSTM at column 15, row 9; the false default hides it.
	 */
	public boolean hasEXSTM = false;

	/** für Import */
	public B2DataElementKeyItem barCodeNum;
	/**
	 * Unlike barCodeNum, which stays null until assigned, this item and the following ones are
	 * created here.
	 */
	public B2DataElementKeyItem barCodePz = new B2DataElementKeyItem(1, '9','0',1,false,false);
	public B2DataElementIntegerItem barCodeCount = new B2DataElementIntegerItem(4);
	/**
	 * The constructor gives it the field name logLevelServer through setFieldName, not
	 * setDbFieldName as for the search items; logLevelClient gets no name here.
	 */
	public B2DataElementIntegerItem logLevelServer = new B2DataElementIntegerItem(4);
	public B2DataElementIntegerItem logLevelClient = new B2DataElementIntegerItem(4);
	
	/**
	 * PanelSelect adds the Anlagegüter tab only when this is non-null and its mAtf holds at least
	 * one entry; the null default hides that tab.
	 */
	public ContextAnlDlg contextAnlSKey = null;
	
	/**
	 * Bound to the master data combo box in PanelSelectAdmin; the Verwalten button appears only
	 * when this is non-empty and hasVERSTM is true.
	 */
	public B2DataElementStringItem stammdatenAuswahl = new B2DataElementStringItem(20);
	/**
	 * Entries for that combo box; when the list is empty, PanelSelectAdmin shows no Stammdaten
	 * section at all.
	 */
	public ArrayList<String> stammdatenArten = new ArrayList<String>();
	
	public Collection<ContextSelectBewegungen> contextSelectBewegungenList = new ArrayList<ContextSelectBewegungen>();
	public ContextSelectFreieSuchfelder contextSelectFreieSuchfelder = new ContextSelectFreieSuchfelder();
	
	public boolean extAppStarted = false;
	
	/**
	 * PanelSelect assigns this only when the user has profile rights and isGesperrt is false;
	 * otherwise it is left null.
	 */
	public B2CustTabbedPanel tabbedPanel;
	
	public List<CacheFilterModes> cacheFilterModesList;
	
	/**
	 * Insertion order is kept for the applid combo box in PanelSelectAdminAnlBu. A non-empty map
	 * shows that switch section and by itself meets the capability part of PanelSelect's
	 * Anlagenbuch tab check.
	 */
	public Map<String,String> switchableApplids = new LinkedHashMap<String,String>();
	
	/**
	 * When true, PanelSelect builds no tabs and shows PanelSelectSperrtext instead, even for users
	 * with rights.
	 */
	public boolean isGesperrt = false;

	/** alle Mandanten */
	public Map<String, DtaMandant> manMap;
	
	/** alle Mandanten/Buchungskreise */
	public Map<String,Map<String, DtaMandant>> bucKrMap;

	public DtaMandant dtaMan = new DtaMandant();
	
	/* Rechte */
	public boolean darfBenutzerVerwalten;
	public boolean darfMandantenVerwalten;
	public boolean darfBuchungskreiseVerwalten;
	/**
	 * In PanelSelect this replaces right 1 for the Inventargüter tab when disconnected, and is an
	 * alternative to right 3 for the Inventur tab when connected.
	 */
	public boolean darfOfflineErfassen;
	
	/** Nur für Positionserfassung */
	public List<String> suchArten;
	
	/** Nur für Positionserfassung */
	public boolean isSuchModusVisible;
	

	/**
	 * Konstruktor.
	 */
	public ContextSelect(DialogController dc) {
		// Passes the controller and the panel class to the parent context; PanelSelect's
		// constructor takes this context and reads its fields.
		super(dc, PanelSelect.class);
		
		// invDatumVon and invDatumBis both map to datumZugang, so the from and to items refer to
		// the same column.
		invnummer.setDbFieldName("nummer");
		fremdschluessel.setDbFieldName("fremdschluessel");
		invbez.setDbFieldName("bezeichnung");
		invbesch.setDbFieldName("beschreibung");
		invDatumVon.setDbFieldName("datumZugang");
		invDatumBis.setDbFieldName("datumZugang");
		invmuster.setDbFieldName("invMuster");
		logLevelServer.setFieldName("logLevelServer");
		
		// The back-reference can only be set after the field initializer has created
		// contextSelectFreieSuchfelder, which is why it is set here in the constructor.
		contextSelectFreieSuchfelder.contextSelect = this;
	}
}
