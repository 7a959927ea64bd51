/*
 * Holds the application's shared constants: mode and status codes, German display texts for lists
 * and selection boxes, limits for query boxes, date and number formats, and lookup tables. Many
 * values are compile-time constants, but five static blocks fill lists and maps once, in textual
 * order, when the class is first loaded, so a field used in a block must be declared above it. The
 * key-conversion table links each location or type level to its parent level by key code, giving
 * the chains GEB to ETA to RAU, TYP to UTYP, and ORGEINH to UEINH. Several collections and format
 * objects are mutable and are shared by every user of the class.
 */
package de.ixnovo.Kai;

import de.ixnovo.Kai.data.DtaBereichPKey;
import de.ixnovo.Kai.data.DtaEtagePKey;
import de.ixnovo.Kai.data.DtaGebaeudePKey;
import de.ixnovo.Kai.data.DtaHTypePKey;
import de.ixnovo.Kai.data.DtaOrgEinheitPKey;
import de.ixnovo.Kai.data.DtaRaumPKey;
import de.ixnovo.Kai.data.DtaUTypePKey;
import de.ixnovo.Kai.utils.TableKeyKonverterInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Being abstract, the class cannot be instantiated with new; all its members are static and are
 * read through the class name.
 */
@SuppressWarnings("SpellCheckingInspection")
public abstract class Const {

	/** application id */
	public static final String APPL_ID = "Kai";
	
	/** application version */
	public static final String APPL_VERSION = "02.03";

	/*
	 * selektion liste
	 */
	public static final int MODE_NEU = 1;
	/**
	 * The screen modes run from 1 for NEU to 6 for ZUO in steps of one; no constant here uses 0,
	 * so a default int of 0 matches none of them.
	 */
	public static final int MODE_AEN = 2;
	public static final int MODE_ANZ = 3;
	public static final int MODE_IMP = 4;
	public static final int MODE_EXP = 5;
	public static final int MODE_ZUO = 6;
	
	/*
	 * inventuranmeldung
	 */
	public static final int INVMODE_NORMAL = 1;
	/**
	 * The inventory registration modes run from 1 to 5; these numbers overlap the MODE_ values, so
	 * an int alone does not show which group it belongs to.
	 */
	public static final int INVMODE_INVENTUR = 2;
	public static final int INVMODE_NACHBEARB = 3;
	public static final int INVMODE_SAMMELBEARB = 4;
	public static final int INVMODE_ANLQRY = 5;

	/*
	 * INV Nachbearbeitung
	 */
	public static final String INVNACHMODE_FERTIGE_AUSBLENDEN = "fertige ausblenden";
	/**
	 * All three filter texts are exactly 18 characters long: 'nur Differenzen' carries three
	 * trailing blanks and 'nur Ignorierte' carries four, so they match the length of 'fertige
	 * ausblenden'; an equals comparison must include those blanks, and a trimmed value matches
	 * none of these constants.
	 */
	public static final String INVNACHMODE_NUR_DIFFERENZEN = "nur Differenzen   ";
	public static final String INVNACHMODE_NUR_IGNORIERTEN = "nur Ignorierte    ";

	// FID ------------------------------------
	public static final List<String> fidNumTyp = new ArrayList<>(Arrays.asList("summieren",
																											  "berechnen"));

	/**
	 * These lists are ArrayList copies of fixed arrays, so, unlike the arrays further down, they
	 * can grow or shrink through add and remove, and any such change is seen by every later reader
	 * because the list object is shared.
	 */
	public static final List<String> fidKeyTyp = new ArrayList<>(Arrays.asList("alle Zeichen",
																											  "nur Zahlen"));

	public static final List<String> fidKeyFormat = new ArrayList<>(Arrays.asList("links",
																												  "rechts"));

	/**
	 * Each entry is a sample showing how much of a date is kept: day, month and year, then month
	 * and year, then the year alone.
	 */
	public static final List<String> fidDateFormat = new ArrayList<>(Arrays.asList("31.12.2004",
																														  "12.2004", "2004"));

	/**
	 * The first five data types match atfDataTypes further down in the same order, so indexes 0 to
	 * 4 name the same type in both; Url and Multi exist only here, at indexes 5 and 6.
	 */
	public static final List<String> fidDataTypes = new ArrayList<>(Arrays.asList("Text",
																											"Datum", "Zahlen", "Schlüssel", "Schalter", "Url", "Multi"));

	public static final List<String> fidKategorien = new ArrayList<>(Arrays.asList("Manuell",
																												"Werte", "Werte2", "Formel"));

	/**
	 * Holds the same three texts in the same order as FID_SORTTYPE, one as a List and the other as
	 * an array.
	 */
	public static final List<String> fidSortType = new ArrayList<>(Arrays.asList("Name",
																											 "Bezeichnung", "Position"));

	public static final List<String> pflichtBez = new ArrayList<>(Arrays.asList("Pflichtfeld",
																											"Meldung"));

	public static final List<String> fidMusterFlag = new ArrayList<>(Arrays.asList("N",
																											  "W", "H"));

	// Selektionslisten -----------------------

	public static final String[] selArt = new String[]{ "Bestand",
																			"Änderung", "Zugang", "Abgang", "Erfasst", "Letzte Inventur", "Letzte Statusänderung" };

	/**
	 * Index 0 selects everything; from index 2 on, each text starts with a one-letter code
	 * followed by ' - ', the same letters listed in the index 1 text 'keine A/U/L'.
	 */
	public static final String[] selStatus = new String[]{ "alles",
																			"keine A/U/L", "A - abgegangen", "U - ungeklärt", "L - gelöscht" };

	public static final String[] selVon = new String[]{ "=",
																		"von", "bis" };

	/**
	 * Holds only 'bis', the text found at index 2 of selVon.
	 */
	public static final String[] selBis = new String[]{ "bis" };


	// ATF Definition--------------------------

	public static final String[] atfDataTypes = new String[]{ "Text", "Datum", "Zahlen", "Schlüssel", "Schalter" };
	public static final String[] atfViewModes = new String[]{ "Alle", "A-Felder", "Z-Felder" };

	// Importfabriken -------------------------

	public static final String[] peFactories = new String[]{ "InventarSeite;A000000",
																			"AnlageGutAktiv;B010000", "Organisation;D010011", "BereichOhneOrg;D011100",
																			"Gebaeude;E010011", "Etage;E011112", "Raum;E011200", "HauptTyp;F010011",
																			"UnterTyp;F011100", "InvMuster;G000000", "InventarBezeichnung;H000000", "InventarNra;Z010000", "InventarNrGesamt;Z020000",
																			"InventarNrLeer;Z030000" };

	// mandant
	public static final String GLOBAL_MANDANT = "GLOBAL";

	// connection types
	public static final String[] syncConTypes = new String[]{ "IpLen10",
																			"http", "https" };

	// raumliste --------------------------------------------------------

	public static final int RAUM_STATUS_NICHT_BETRETEN		= 0;
	/**
	 * The four room-status codes 0 to 3 are array indexes into raumStatus, so
	 * raumStatus[RAUM_STATUS_VERSCHLOSSEN] is 'verschlossen'; a stored value outside 0 to 3 throws
	 * ArrayIndexOutOfBoundsException on that lookup.
	 */
	public static final int RAUM_STATUS_AUFNAHME_UNTERBROCHEN	= 1;
	public static final int RAUM_STATUS_VERSCHLOSSEN			= 2;
	public static final int RAUM_STATUS_FERTIG					= 3;

	public static final String[] raumStatus = new String[]{ "noch nicht betreten",
																		"Aufnahme unterbrochen", "verschlossen", "fertig" };

	/**
	 * Also has four entries, so the RAUM_STATUS_ indexes stay in range here, with the same texts
	 * at indexes 1 and 3.
	 */
	public static final String[] mitarbeiterStatus = new String[]{ "noch nicht begonnen",
																			"Aufnahme unterbrochen", "nicht möglich", "fertig" };

	/**
	 * Uses a different order from the room texts: 'fertig' sits at index 2 and 'abgebrochen' at 3,
	 * so the RAUM_STATUS_ constants do not line up with these texts.
	 */
	public static final String[] gangStatus = new String[]{ "nicht begonnen",
																		  "in Bearbeitung", "fertig", "abgebrochen" };

	public static final String[] inventarZustand = new String[]{ "beschädigt",
																			 "unbrauchbar", "Etikett beschädigt", "Etikett fehlt", "..." };

	/**
	 * Five inventory stages, from 'neu' at index 0 to 'fertig' at index 4.
	 */
	public static final String[] inventurStatus = new String[]{ "neu",
																		"eröffnet", "gestartet", "Zählung beendet", "fertig" };

	public static final String UNBEKANNTES_INVENTARGUT = "unbekanntes Inventargut";

	// LogDaten Synchronisieren --------------------

	public static final String[] syncTables = new String[]{	"abibereich",
																		"abistamm", "bereich", "etagen", "freeitemsdef", "gangliste",
																		"gebaeude", "haupttypen",  "inventar", "inventarfoto", "inventartmp",
																		"inventarfototmp", "mengeneinheit", "orgeinheit", "raeume",
																		"raumliste", "rubrik", "untertypen", "zaehlliste" };

	// Standardfelder -------------------------

	public static final String STANDORT3 = "Standort3";
	public static final String STANDORT2 = "Standort2";
	public static final String STANDORT1 = "Standort1";
	/**
	 * Field names are compared by exact spelling, including case, such as 'UEinheit' with a
	 * capital E.
	 */
	public static final String UEINHEIT  = "UEinheit";

	// Berechtigungen -------------------------

	public static final String[][] PERMTEXT = new String[][]{
		{ "keine Berechtigung", "Anzeigen", "Anlegen und Ändern",
			"Import/Export, Inventuranmeldung", "Löschen" },
		{ "keine Berechtigung",
			"Erfassen", "Synchronisieren" },
		{ "keine Berechtigung",
			"Anlagegüter anzeigen", "Anlagegüter nicht zuordnen",
			"Anlagegüter zuordnen", "Anlagegüter verwalten" },
		{ "keine Berechtigung", "Kai-Konfiguration ändern" },
		{ "keine Berechtigung", "Administrator", "Administrator (mit Ereignisprotokoll)" } };

	// Rubrikendefaults ---------------------

	public static final Object[][] RUBRIKEN = new Object[][]{ { 1, "KAUFMDAT",
		"Kaufm. Daten                                     ",
		"",																														10 },
	{ 2, "TECHDAT ", "Techn. Daten                                     ",
		"",					20 },
	{ 3, "ZUSATZ  ", "Zusatzdaten                                      ",
		"",					30 },
	{ 4, "ERSTERF ", "Ersterfassung                                    ", "", 40 },
	{ 9, "NICHTSIB",
		"nicht sichtbar                                   ", "\"N\"", 0 } };

	// sortierWünsche ...

	public static final String FID_SORTTYPE_NAME = "Name";
	public static final String FID_SORTTYPE_BEZEICHNUNG = "Bezeichnung";
	public static final String FID_SORTTYPE_POSITION = "Position";
	/**
	 * Built from the three constants above, so changing a constant's text also changes the array
	 * entry; the order Name, Bezeichnung, Position is the index order.
	 */
	public static final String[] FID_SORTTYPE = new String[]{ FID_SORTTYPE_NAME,
																					FID_SORTTYPE_BEZEICHNUNG, FID_SORTTYPE_POSITION };

	/**
	 * The Bezeichnung and Position texts equal those of the FID_ sort types, so a selected text
	 * alone does not show which of the two sort lists it came from.
	 */
	public static final String RBK_SORTTYPE_RUBRIK = "Rubrik";
	public static final String RBK_SORTTYPE_BEZEICHNUNG = "Bezeichnung";
	public static final String RBK_SORTTYPE_POSITION = "Position";
	public static final String[] RBK_SORTTYPE =  new String[]{ RBK_SORTTYPE_RUBRIK,
																					RBK_SORTTYPE_BEZEICHNUNG, RBK_SORTTYPE_POSITION 				};

	/**
	 * These are column indexes 0 to 4 into each five-value RUBRIKEN row: an int, an
	 * eight-character key padded with blanks such as 'TECHDAT ', blank-padded text, an empty
	 * string or the quoted N, and a position. For example, RUBRIKEN[1][RBK_POS] is 20 and
	 * RUBRIKEN[4][RBK_SICHTBAR] is the three-character text "N" including its quotes; both need a
	 * cast, because the table is Object[][].
	 */
	public static final int RBK_ALTER_SCHLUESSEL = 0;
	public static final int RBK_NEUER_SCHLUESSEL = 1;
	public static final int RBK_BEMERKUNG 		 = 2;
	public static final int RBK_SICHTBAR 		 = 3;
	public static final int RBK_POS 			 = 4;

	// Maximumwerte der QueryBoxen bestimmen

	public static final int MAX_MANQRY      = 1000;
	/**
	 * Every other query box here allows 1000 entries; the inventory box is capped lower at 100,
	 * and on the next line the asset box is capped at 40.
	 */
	public static final int MAX_INVQRY      = 100;
	public static final int MAX_ANLQRY      = 40;
	public static final int MAX_ABIQRY      = 1000;
	public static final int MAX_GANGQRY     = 1000;
	public static final int MAX_RLSTQRY     = 1000;
	public static final int MAX_ZLSTQRY     = 1000;
	public static final int MAX_ELSTQRY     = 1000;
	public static final int MAX_HELSTQRY    = 1000;
	public static final int MAX_GEBQRY      = 1000;
	public static final int MAX_ETAQRY      = 1000;
	public static final int MAX_RAUQRY      = 1000;
	public static final int MAX_HTYQRY      = 1000;
	public static final int MAX_UTYQRY      = 1000;
	public static final int MAX_FIDQRY      = 1000;
	public static final int MAX_MENQRY      = 1000;
	public static final int MAX_RBKQRY      = 1000;
	public static final int MAX_USRQRY      = 1000;
	public static final int MAX_HISQRY      = 1000;
	public static final int MAX_ORGQRY      = 1000;
	public static final int MAX_ETTQRY      = 1000;
	public static final int MAX_ETLQRY      = 1000;
	public static final int MAX_ETPQRY      = 1000;
	public static final int MAX_BERQRY      = 1000;
	public static final int MAX_LAYQRY      = 1000;
	public static final int MAX_CONQRY      = 1000;
	public static final int MAX_PERQRY      = 1000;
	public static final int MAX_PARQRY      = 1000;
	public static final int MAX_ATBQRY      = 1000;
	public static final int MAX_ATFQRY      = 1000;
	public static final int MAX_TABQRY      = 1000;
	public static final int MAX_SUPQRY      = 1000;
	public static final int MAX_STAPELQRY   = 1000;
	public static final int MAX_INVNUMQRY   = 1000;
	public static final int MAX_SKRQRY      = 1000;
	public static final int MAX_BEWQRY      = 1000;
	public static final int MAX_CBXQRY       = 1000;
	public static final int MAX_JOUQRY       = 1000;
	public static final int MAX_ISTQRY      = 1000;

	// -----------------------------
	// *** Konstanten zum fillBereich()  ***
	// -----------------------------

	/* mit *.getText() */
	public static final int ORIGIN_SKEY        = 1;

	/* mit key aus zuoListe */
	public static final int ORIGIN_PKEYZUO     = 2;

	/* mit key von aktueller mituser position in invListe */
	public static final int ORIGIN_PKEYINV     = 3;

	/* mit key von aktueller position in anlListe */
	public static final int ORIGIN_PKEYANL     = 4;
	
	// -----------------------------
	// *** Invetur Hilfskonstanten ***
	// -----------------------------

	public static final String INVENTUR_FILTER_MIT_INVENTUREN = "mit Inventuren";
	public static final String INVENTUR_FILTER_MIT_LAUFENDEN_INVENTUREN = "mit laufenden Inventuren";
	public static final String INVENTUR_FILTER_MIT_FERTIGEN_INVENTUREN = "mit fertigen Inventuren";
	public static final String INVENTUR_FILTER_OHNE_INVENTUREN = "ohne Inventuren";
	/**
	 * The static block below fills this list and fixes its order; the four ..._STATI_ ints hold
	 * the positions of the texts in it.
	 */
	public static final List<String> INVENTUR_FILTER_STATI_LIST;
	/**
	 * These are not final because the static block sets them once at class load; nothing stops
	 * later code from assigning them again.
	 */
	public static int 		INVENTUR_FILTER_STATI_MIT_INVENTUREN;
	public static int       INVENTUR_FILTER_STATI_MIT_LAUFENDEN_INVENTUREN;
	public static int    	INVENTUR_FILTER_STATI_MIT_FERTIGEN_INVENTUREN;
	public static int	    INVENTUR_FILTER_STATI_OHNE_INVENTUREN;

	public static final String INVENTUR_ZAEHLERGEBNIS_NICHT_EINDEUTIG = "Zählergebnis nicht eindeutig";
	
	public static final String INVENTUR_INPUTMODE_INVENTARNR = "InventarNr.";
	public static final String INVENTUR_INPUTMODE_FREMDSCHLUESSEL = "Fremdschlüssel";
	public static final String INVENTUR_INPUTMODE_MIXED = "InvNr & FS";
	
	static {
		// Insertion order sets the indexes: after these four adds, the list holds the mit, mit
		// laufenden, mit fertigen and ohne texts at positions 0 to 3.
		INVENTUR_FILTER_STATI_LIST = new ArrayList<>();
		INVENTUR_FILTER_STATI_LIST.add(INVENTUR_FILTER_MIT_INVENTUREN);
		INVENTUR_FILTER_STATI_LIST.add(INVENTUR_FILTER_MIT_LAUFENDEN_INVENTUREN);
		INVENTUR_FILTER_STATI_LIST.add(INVENTUR_FILTER_MIT_FERTIGEN_INVENTUREN);
		INVENTUR_FILTER_STATI_LIST.add(INVENTUR_FILTER_OHNE_INVENTUREN);
		
		// indexOf returns each text's position, so the four ints become 0, 1, 2 and 3; they are
		// computed once here and do not follow later changes to the list, and indexOf gives -1 for
		// a text that was never added.
		INVENTUR_FILTER_STATI_MIT_INVENTUREN = INVENTUR_FILTER_STATI_LIST.indexOf(INVENTUR_FILTER_MIT_INVENTUREN);
		INVENTUR_FILTER_STATI_MIT_LAUFENDEN_INVENTUREN = INVENTUR_FILTER_STATI_LIST.indexOf(INVENTUR_FILTER_MIT_LAUFENDEN_INVENTUREN);
		INVENTUR_FILTER_STATI_MIT_FERTIGEN_INVENTUREN = INVENTUR_FILTER_STATI_LIST.indexOf(INVENTUR_FILTER_MIT_FERTIGEN_INVENTUREN);
		INVENTUR_FILTER_STATI_OHNE_INVENTUREN = INVENTUR_FILTER_STATI_LIST.indexOf(INVENTUR_FILTER_OHNE_INVENTUREN);
	}

	/**
	 * Tabellendatentyp 1.Stufe Namen -> enthält Tabellennamen, Schlüsselfeldnamen, Anzahl Schlüsselfelder
	 */
	public static final Map<String, TableKeyKonverterInfo> TABELLE_KEY1_NAMES = new Hashtable<>();

	/**
	 * These codes are the keys of TABELLE_KEY1_NAMES; each child level names its parent by one of
	 * them, so for example ETA names GEB.
	 */
	public static final String TABELLE_KEY1_GEBAEUDE = "GEB";
	public static final String TABELLE_KEY1_ETAGE = "ETA";
	public static final String TABELLE_KEY1_RAUM = "RAU";
	public static final String TABELLE_KEY1_TYP = "TYP";
	public static final String TABELLE_KEY1_UTYP = "UTYP";
	public static final String TABELLE_KEY1_ORGEINHEIT = "ORGEINH";
	/**
	 * The bereich level is stored under the code 'UEINH', so lookups must use that text rather
	 * than one spelled like the constant name.
	 */
	public static final String TABELLE_KEY1_BEREICH = "UEINH";
	public static final String TABELLE_STAMM_FELD = "FELD";
	public static final String TABELLE_STAMM_WERT = "WERT";
	public static final String TABELLE_DEFAULT_VALUE_TAB_KZ = "-X";

	static {
		// This block must stay below the TABELLE_KEY1_NAMES declaration, because static
		// initializers run in textual order and the map would still be null above it. Each level
		// gets a rules map holding mandant, haushalt and key2 up to key<n>, where n is the key
		// count passed on; GEB, with a count of 2, has key2 only.
		Map<String, String> rules = new HashMap<>();

		// GEB
		rules.put("mandant", "mandant");
		rules.put("haushalt", "haushalt");
		rules.put("key2", "gebaeude");
		TABELLE_KEY1_NAMES.put(TABELLE_KEY1_GEBAEUDE, new TableKeyKonverterInfo("gebaeude", TABELLE_KEY1_GEBAEUDE, 2, null, DtaGebaeudePKey.class, rules, true));

		// ETA
		rules = new HashMap<>();
		rules.put("mandant", "mandant");
		rules.put("haushalt", "haushalt");
		rules.put("key2", "gebaeude");
		rules.put("key3", "etage");
		// The parent code TABELLE_KEY1_GEBAEUDE links the etage entry to its building; the top
		// levels GEB, TYP and ORGEINH pass null in this position.
		TABELLE_KEY1_NAMES.put(TABELLE_KEY1_ETAGE, new TableKeyKonverterInfo("etagen", TABELLE_KEY1_ETAGE, 3, TABELLE_KEY1_GEBAEUDE, DtaEtagePKey.class, rules, true));

		// RAU
		rules = new HashMap<>();
		rules.put("mandant", "mandant");
		rules.put("haushalt", "haushalt");
		rules.put("key2", "gebaeude");
		rules.put("key3", "etage");
		rules.put("key4", "raum");
		// The room level is the deepest chain: a count of 4, with key2 to key4 mapped to gebaeude,
		// etage and raum, and ETA as its parent.
		TABELLE_KEY1_NAMES.put(TABELLE_KEY1_RAUM, new TableKeyKonverterInfo("raeume", TABELLE_KEY1_RAUM, 4, TABELLE_KEY1_ETAGE, DtaRaumPKey.class, rules, true));


		// HTYP
		rules = new HashMap<>();
		rules.put("mandant", "mandant");
		rules.put("haushalt", "haushalt");
		rules.put("key2", "haupttyp");
		// The type hierarchy forms a second chain: TYP with a count of 2 and no parent, and UTYP
		// below it with a count of 3.
		TABELLE_KEY1_NAMES.put(TABELLE_KEY1_TYP, new TableKeyKonverterInfo("haupttypen", TABELLE_KEY1_TYP, 2, null, DtaHTypePKey.class, rules, true));

		// UTYP
		rules = new HashMap<>();
		rules.put("mandant", "mandant");
		rules.put("haushalt", "haushalt");
		rules.put("key2", "haupttyp");
		rules.put("key3", "untertyp");
		TABELLE_KEY1_NAMES.put(TABELLE_KEY1_UTYP, new TableKeyKonverterInfo("untertypen", TABELLE_KEY1_UTYP, 3, TABELLE_KEY1_TYP, DtaUTypePKey.class, rules, true));


		// ORGEINHEIT
		rules = new HashMap<>();
		rules.put("mandant", "mandant");
		rules.put("haushalt", "haushalt");
		rules.put("key2", "orgeinheit");
		TABELLE_KEY1_NAMES.put(TABELLE_KEY1_ORGEINHEIT, new TableKeyKonverterInfo("orgeinheit", TABELLE_KEY1_ORGEINHEIT, 2, null, DtaOrgEinheitPKey.class, rules, true));

		// UEINHEIT
		rules = new HashMap<>();
		rules.put("mandant", "mandant");
		rules.put("haushalt", "haushalt");
		rules.put("key2", "orgeinheit");
		rules.put("key3", "bereich");
		// The third chain, ORGEINH to UEINH, follows the same pattern; all seven entries in this
		// block pass true as the last argument.
		TABELLE_KEY1_NAMES.put(TABELLE_KEY1_BEREICH, new TableKeyKonverterInfo("bereich", TABELLE_KEY1_BEREICH, 3, TABELLE_KEY1_ORGEINHEIT, DtaBereichPKey.class, rules, true));

	}


	// Spezielle Etikettentypen
	public static final String SPEZIELLE_ETITYP_DATEI = "@Datei";
	public static final String SPEZIELLE_ETITYP_ZEBRA = "@Zebra";


	/**
	 * Maximalanzahl von Suchfeldern
	 */
	public static final int MAX_SUCHFELD = 30;

	/**
	 *  text for barrier in anllisthis
	 */
	public static final String anlbuHisBarrier = "Abgleich mit Anlagenbuch erfolgt.";

	/**
	 * Verbindungstypen fürs Anlagekonto support
	 */
	public static final List<String> anlBuConTypes = new ArrayList<>();

	static {
		// This block runs after the list declaration above it, and insertion order is list order,
		// from Client at index 0 to Local at index 5; IpLen10, http and https have the same
		// spelling as in syncConTypes.
		Const.anlBuConTypes.add("Client");
		Const.anlBuConTypes.add("IpLen5");
		Const.anlBuConTypes.add("IpLen10");
		Const.anlBuConTypes.add("http");
		Const.anlBuConTypes.add("https");
		Const.anlBuConTypes.add("Local");
	}

	/**
	 * Because this is a LinkedHashMap, iterating keys or entries returns them in the order of the
	 * puts below; the field is not final and can be replaced by assignment.
	 */
	public static Map<String, String> anlBuNames = new LinkedHashMap<>();

	static {
		// Anlagenbuch-Anbindungen
		Const.anlBuNames.put("dava", "DATEV");
		// Each key is a short lowercase code mapped to a readable name, and the keys are unique,
		// so putting an existing code again would overwrite its name while keeping its original
		// position.
		Const.anlBuNames.put("dav2", "DATEV (Kanzlei-Rechnungswesen pro 1.4)");
		Const.anlBuNames.put("dia3", "Diamant/3");
		Const.anlBuNames.put("entr", "WILKEN ENTIRE");
		Const.anlBuNames.put("huh", "H+H");
		Const.anlBuNames.put("info", "INFOMA");
		Const.anlBuNames.put("kirp", "KIRP");
		Const.anlBuNames.put("mach", "MACH");
		Const.anlBuNames.put("navi", "Navision");
		Const.anlBuNames.put("sage", "Sage");
		Const.anlBuNames.put("sapa", "SAP");
		Const.anlBuNames.put("sap3", "SAP (JCO 3)");
		Const.anlBuNames.put("sapb", "SAP (Demo)");
		Const.anlBuNames.put("sask", "SASKIA");
		Const.anlBuNames.put("wip5", "WILKEN P/5");
	}

	/**
	 * Mapping aus Kürzel -> Text TAC Verlauf
	 */
	public static Map<String, String> tacTextMapping = new HashMap<>();

	static {
		// Several codes share a text (ANMELD and USRGET both give 'Anmeldung'), so a text cannot
		// be mapped back to a single code; get returns null for a code not listed here, and
		// because this is a HashMap, iteration does not follow the order of the puts.
		tacTextMapping.put("ANMELD", "Anmeldung");
		tacTextMapping.put("USRGET", "Anmeldung");
		tacTextMapping.put("USRPUT", "Benutzer");
		tacTextMapping.put("MANPUT", "Mandant");
		tacTextMapping.put("MANCPY", "Mandant");
		tacTextMapping.put("MANSPR", "Mandant");
		tacTextMapping.put("FIDPUT", "Freifeld");
		tacTextMapping.put("INVPUT", "Inventar");
		tacTextMapping.put("REORG", "Reorganisation");
		tacTextMapping.put("ABISTAT", "Inventur");
		tacTextMapping.put("GANGPUT", "Inventur");
		tacTextMapping.put("ABIPUT", "Inventur");
		tacTextMapping.put("ABBPUT", "Inventur");
		tacTextMapping.put("HTYPUT", "Inventar-Typ");
		tacTextMapping.put("UTYPUT", "Inventar-Typ");
		tacTextMapping.put("MENPUT", "Mengeneinheit");
		tacTextMapping.put("RBKPUT", "Rubrik");
		tacTextMapping.put("GEBPUT", "Standort");
		tacTextMapping.put("ETAPUT", "Standort");
		tacTextMapping.put("RAUPUT", "Standort");
		tacTextMapping.put("ORGPUT", "Org.-Einheit");
		tacTextMapping.put("BERPUT", "Org.-Einheit");
		// PERPUT gives 'Benutzer', the same text as USRPUT above.
		tacTextMapping.put("PERPUT", "Benutzer");
		tacTextMapping.put("CONPUT", "Verbindungen");
		tacTextMapping.put("ATBPUT", "Anlagen-Tableau");
		tacTextMapping.put("ATFPUT", "Anlagen-Tableau");
		tacTextMapping.put("TABPUT", "Tabellen");
		tacTextMapping.put("SUPPGET", "Wartung");
		tacTextMapping.put("SUPPPUT", "Wartung");
		tacTextMapping.put("LOGL", "Protokollierung");
		tacTextMapping.put("LAYPUT", "Listen");
		tacTextMapping.put("ETTPUT", "Etiketten");
		tacTextMapping.put("ETLPUT", "Etiketten");
		tacTextMapping.put("ETPPUT", "Etiketten");
	}

	/**
	 * maximale Anzahl Inventare pro Durchlauf
	 */
	public static final int MAX_INV_PER_LOOP = 100;
	
	/**
	 * Matches names such as 'Kai-02.03-x_ABC_12345678-123456_y_SS2.zip': 'Kai-', two digits, a dot
	 * and two digits, a dash, any text, an underscore, one or more word characters, an underscore,
	 * eight digits, a dash and six digits, an underscore, any non-empty text, then _SS with a
	 * digit from 1 to 3 and .zip in any case. The leading .* allows any prefix, such as a
	 * directory path.
	 */
	public static final String SUPPORTFILENAMEPATTERN = ".*Kai-[0-9]{2}\\.[0-9]{2}-.{0,}_\\w{1,}_[0-9]{8}-[0-9]{6}_.{1,}_SS[1-3]\\.[zZ][iI][pP]";

	// Email Args
	public static final String LOGIN_CODE_SEPARATOR = "-";
	/**
	 * The key separator is a dot, which String.split reads as a regular expression matching any
	 * character, so splitting on it needs Pattern.quote; the plain dash needs no quoting.
	 */
	public static final String LOGIN_CODE_KEY_SEPARATOR = ".";
	/**
	 * The text contains $, { and }, which are special in regular expressions; String.replace
	 * treats it as literal text, while replaceAll would read it as a pattern.
	 */
	public static final String LOGIN_CODE_KEY = "${LOGIN_CODE}";
	/**
	 * The three prefixes have the same texts as TABELLE_KEY1_GEBAEUDE, TABELLE_KEY1_ETAGE and
	 * TABELLE_KEY1_RAUM.
	 */
	public static final String LOGIN_CODE_TABLE_GEB_PREFIX = "GEB";
	public static final String LOGIN_CODE_TABLE_ETA_PREFIX = "ETA";
	public static final String LOGIN_CODE_TABLE_RAU_PREFIX = "RAU";
	public static final String LOGIN_CODE_TABLE_KEY_POSTFIX_EMAIL_ADRESSE = "EMAIL_ADRESSE";
	/**
	 * A single pipe is the alternation operator in a regular expression, so String.split on it
	 * also needs Pattern.quote.
	 */
	public static final String MELDE_CLIENT_LOGGING_EMAIL_SEPARATOR = "|";
	/**
	 * The first sentence ends with a newline, and the text ends with 'vom' plus a trailing blank,
	 * so whatever is appended after it is separated by one space.
	 */
	public static final String LOGIN_CODE_LOGGING_EMAIL_MESSAGE = "Dies ist eine automatisch generierte Email. Bitte antworten Sie nicht auf diese.\n" +
																												   "Dieser Email angehängt ist das Logging-Protokoll des Zugangscode-Versands der Inventur vom ";

	public static final String SP_VERSION 			= "Version";
	public static final String SP_MANDANT 			= "Mandant";
	public static final String SP_BUCKR 			= "Buchungskreis";
	public static final String SP_ERSTELLER 		= "Ersteller";
	public static final String SP_RESOURCEID 		= "ResourceID";
	public static final String SP_DATUM 			= "Datum";
	public static final String SP_UHRZEIT 			= "Uhrzeit";
	public static final String SP_KOMMENTAR			= "Kommentar";
	public static final String SP_FLAG_CONFIG 			= "Konfiguration";
	public static final String SP_FLAG_LOGFILES 		= "Logdateien";
	public static final String SP_FLAG_STAMMDATEN 		= "Stammdaten";
	public static final String SP_FLAG_INVENTARE 		= "Inventare";
	public static final String SP_FLAG_FOTOS 			= "Fotos";
	public static final String SP_FLAG_HISTORIE 		= "Historie";
	public static final String SP_FLAG_INVENTUREN 		= "Inventuren";
	public static final String SP_FLAG_EREIGNISPROTOKOLL = "Ereignisprotokoll";
	@Deprecated
	public static final String SP_FLAG_JOURNAL 			= "Journal";
	public static final String SP_FLAG_BENUTZER 		= "Benutzer";
	public static final String SP_FLAG_BERECHTIGUNGEN 	= "Berechtigungen";
	
	/**
	 * Each formatter uses the JVM default time zone and locale taken when the class loads; the
	 * fields are not final, so assigning a new formatter, or calling setTimeZone on one, changes
	 * the output for every caller.
	 */
	public static       SimpleDateFormat SDF_ddMMyyHHmm				= new SimpleDateFormat("dd.MM.yy HH:mm");      // NON-NLS
	public static       SimpleDateFormat SDF_ddMMyyyyHHmmss				= new SimpleDateFormat("dd.MM.yyyy HH:mm:ss"); // NON-NLS
	public static       SimpleDateFormat SDF_HHmmss						= new SimpleDateFormat("HH:mm:ss"); // NON-NLS
	/**
	 * Upper-case HH is the 24-hour clock (00 to 23), so this stamp tells morning from
	 * afternoon. SSSS pads milliseconds to four digits.
	 */
	public static       SimpleDateFormat SDF_yyyyMMddhhmmssSSSS			= new SimpleDateFormat("yyyyMMddHHmmssSSSS"); // NON-NLS
	/**
	 * Produces ten characters: a two-digit day and month and a four-digit year, separated by dots.
	 */
	public static 	 SimpleDateFormat SDF_ddMMyyyy					= new SimpleDateFormat("dd.MM.yyyy"); // NON-NLS
	/**
	 * The pattern puts a dash between date and time, giving eight digits, a dash and six digits,
	 * the same shape that SUPPORTFILENAMEPATTERN expects.
	 */
	public static 	 SimpleDateFormat SDF_yyyyMMddHHmmss				= new SimpleDateFormat("yyyyMMdd-HHmmss"); // NON-NLS
	/**
	 * Produces eight digits with no separators, so such strings sort in date order as plain text.
	 */
	public static       SimpleDateFormat SDF_yyyyMMdd					= new SimpleDateFormat("yyyyMMdd"); // NON-NLS
	/**
	 * getCurrencyInstance follows the default locale at class load, so both the currency symbol
	 * and the separators come from that locale.
	 */
	public static		 NumberFormat	 DF_BETRAG						= NumberFormat.getCurrencyInstance();
	/**
	 * Always shows two decimals with grouping, using the default locale's symbols: 1234.5 becomes
	 * 1.234,50 in a German locale and 1,234.50 in an English one, and the default half-even
	 * rounding turns 0.125 into 0.12.
	 */
	public static		  DecimalFormat    DF_MENGE                        = new DecimalFormat("#,##0.00"); // NON-NLS
	/**
	 * Sets a minimum of two digits: 7 becomes 07, while 123 stays 123 because the pattern never
	 * cuts digits; DF_000 turns 7 into 007.
	 */
	public static		  DecimalFormat	  DF_00							= new DecimalFormat("00"); // NON-NLS
	public static		  DecimalFormat	  DF_000						= new DecimalFormat("000"); // NON-NLS
	/**
	 * The unit is only literal suffix text and the number is not divided, so the value must
	 * already be in kilobytes: 1536 gives 1,536 KB in an English locale. No decimals are kept, and
	 * half-even rounding turns 2.5 into 2.
	 */
	public static		  DecimalFormat	  DF_KILOBYTE					= new DecimalFormat("#,##0 KB");
	public static		 DecimalFormat    DF_MEGABYTE					= new DecimalFormat("#,##0 MB");
	public static		 DecimalFormat	  DF_GIGABYTE					= new DecimalFormat("#,##0 GB");

	public static final String BENUTZER_SHEET = "Benutzer"; //NON-NLS
	public static final String RECHTE_SHEET = "Zugriffsrechte"; //NON-NLS

	/**
	 * maximale verbindungsbestimmungsgroesse
	 */
	public static final int CONMAXLEN = 32767;
	
	/**
	 * The base path starts and ends with a slash, so appending DOCUMENTTEMPLATES_FILELIST gives
	 * /documenttemplates/doctemplates.lst with no extra separator.
	 */
	public static final String DOCUMENTTEMPLATES_BASEDIR = "/documenttemplates/";
	public static final String DOCUMENTTEMPLATES_FILELIST = "doctemplates.lst";

	/**
	 * pfad fuer temporaere dateien
	 */
	public static final File   TMPDIR =
												   new File(System.getProperty("java.io.tmpdir"));

	/**
	 * Pfad zur Hilfedatei
	 */
	public static final String HELP_FILE = "help/Kai-02.03-Handbuch.pdf";
	/**
	 * Pfad zur umkopierten tmp-Datei
	 */
	public static final String HELP_DEST_FILE = "help/Kai-02.03-Handbuch.txt";

	/**
	 * maximale laenge von feldBezeichnungen
	 */
	public static final int MAX_FIDLEN = 64000;

	/**
	 * server-mandantenname bei fehlender url
	 */
	public static final String NO_MANDANT_URL = "NO_MANDANT_URL";


	/**
	 * suche alle anlagen ...
	 */
	@SuppressWarnings("SpellCheckingInspection")
	public static final String SAG_ANL = "anlkey";
	/**
	 * suche alle bezeichnungen ...
	 */
	@SuppressWarnings("SpellCheckingInspection")
	public static final String SAG_BEZ = "bezeichnung";
	/**
	 * suche alle gebäude ...
	 */
	@SuppressWarnings("SpellCheckingInspection")
	public static final String SAG_S1 = "gebaeude";
	/**
	 * suche alle etagen der angegebene geb
	 */
	@SuppressWarnings("SpellCheckingInspection")
	public static final String SAG_S2 = "etage";
	/**
	 * suche alle räume der angegebene etage
	 */
	@SuppressWarnings("SpellCheckingInspection")
	public static final String SAG_S3 = "raum";
	/**
	 * suche alle haupttypen
	 */
	@SuppressWarnings("SpellCheckingInspection")
	public static final String SAG_HT = "haupttyp";
	/**
	 * suche alle untertypen des angegebene hauptytps
	 */
	@SuppressWarnings("SpellCheckingInspection")
	public static final String SAG_UT = "untertyp";
	/**
	 * suche alle orgeinheiten
	 */
	@SuppressWarnings("SpellCheckingInspection")
	public static final String SAG_OE = "orgeinheit";
	/**
	 * suche alle bereiche der angegebene orgeinheit
	 */
	@SuppressWarnings("SpellCheckingInspection")
	public static final String SAG_UE = "bereich";
	/**
	 * suche alle muster
	 */
	@SuppressWarnings("SpellCheckingInspection")
	public static final String SAG_MUS = "invMuster";

	/**
	 * 2^53 - 1
	 */
	public static final Long MAX_SAFE_INTEGER = 9007199254740991L;

	/**
	 * Daraus ergibt sich der Start der Temp-IDs
	 */
	public static final Long BASE_TEMPID = MAX_SAFE_INTEGER - 100000L;



}
