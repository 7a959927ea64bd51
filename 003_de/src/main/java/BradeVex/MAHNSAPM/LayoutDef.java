/*
 * Turns a record-oriented input file of payment reminders into printed letters plus an optional
 * CSV summary, on top of the B2 print framework this class extends. initialize reads configuration
 * from the properties, analyseLine builds the list of IeMahnung objects with their IePosition
 * items line by line, and preparePrint must then run to sort them and lay out each one. Per
 * reminder it produces text pages from numbered templates with $-placeholders and embedded paper
 * elements, a position table split over as many sheets as needed, a SEPA mandate page and an extra
 * sheet with a QR payment box and transfer slip. The build methods fill shared B2PaperElement
 * fields, so each must run before the element it fills is placed.
 */
package BradeVex.MAHNSAPM;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.AttributedString;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaTray;
import javax.swing.ImageIcon;

public class LayoutDef extends B2LayoutDef implements B2Constants {
	/**
	 * Every reminder started by a header line, in input order; reminders without positions are
	 * skipped later in preparePrint.
	 */
	private Vector<IeMahnung> mahnungen = new Vector<IeMahnung>();
	private IeMahnung currentIeMahnung = null;
	private IePosition currentIePosition = null;
	private String currentFieldName = null;
	private String currentMT = null;
	private boolean duplicate = false;
	/**
	 * Text of the last ST line whose MT key had no field mapping; fields whose mapped name starts
	 * with "*" take their value from here instead of from their own line.
	 */
	private String vorString = "";
	private boolean inPostext = false;

	/**
	 * Font table indexed by font number minus 31, so it covers numbers 31 to 93: italic 31-50,
	 * plain 51-70, bold 71-90, two further fonts at 91 and 92, and the barcode font at 93. Sizes
	 * scale with getScale() at construction time; the barcode font keeps its fixed size.
	 */
	private Font[] FONTX = {
		new Font("Arial", Font.ITALIC,			(int) (1f * getScale())),				//  31	F31
		new Font("Arial", Font.ITALIC,			(int) (2f * getScale())),				//  32	F32
		new Font("Arial", Font.ITALIC,			(int) (3f * getScale())),				//  33	F33
		new Font("Arial", Font.ITALIC,			(int) (4f * getScale())),				//  34	F34
		new Font("Arial", Font.ITALIC,			(int) (5f * getScale())),				//  35	F35
		new Font("Arial", Font.ITALIC,			(int) (6f * getScale())),				// 	36	F36
		new Font("Arial", Font.ITALIC,			(int) (7f * getScale())),				// 	37	F37
		new Font("Arial", Font.ITALIC,			(int) (8f * getScale())),				// 	38	F38
		new Font("Arial", Font.ITALIC,			(int) (9f * getScale())),				//  39	F39
		new Font("Arial", Font.ITALIC,			(int) (10f * getScale())),				//  40	F40
		new Font("Arial", Font.ITALIC,			(int) (11f * getScale())),				//  41	F41
		new Font("Arial", Font.ITALIC,			(int) (12f * getScale())),				//  42	F42
		new Font("Arial", Font.ITALIC,			(int) (13f * getScale())),				//  43	F43
		new Font("Arial", Font.ITALIC,			(int) (14f * getScale())),				//  44	F44
		new Font("Arial", Font.ITALIC,			(int) (15f * getScale())),				//  45	F45
		new Font("Arial", Font.ITALIC,			(int) (16f * getScale())),				//  46	F46
		new Font("Arial", Font.ITALIC,			(int) (17f * getScale())),				//  47	F47
		new Font("Arial", Font.ITALIC,			(int) (18f * getScale())),				//  48	F48
		new Font("Arial", Font.ITALIC,			(int) (19f * getScale())),				//  49	F49
		new Font("Arial", Font.ITALIC,			(int) (20f * getScale())),				//  50	F50
		new Font("Arial", Font.PLAIN,			(int) (1f * getScale())),					//  51	F51 b1
		new Font("Arial", Font.PLAIN,			(int) (2f * getScale())),					//  52	F52 b2
		new Font("Arial", Font.PLAIN,			(int) (3f * getScale())),					//  53	F53 b3
		new Font("Arial", Font.PLAIN,			(int) (4f * getScale())),					//  54	F54 b4
		new Font("Arial", Font.PLAIN,			(int) (5f * getScale())),					//  55	F55 b5
		new Font("Arial", Font.PLAIN,			(int) (6.5 * getScale())),					//  56	F56 b6
		new Font("Arial", Font.PLAIN,			(int) (7f * getScale())),					//  57	F57 b7
		new Font("Arial", Font.PLAIN,			(int) (8f * getScale())),					//  58	F58 b8
		new Font("Arial", Font.PLAIN,			(int) (9f * getScale())),					//  59	F59 b9
		new Font("Arial", Font.PLAIN,			(int) (10f * getScale())),					//  60	F60 b10
		new Font("Arial", Font.PLAIN,			(int) (11f * getScale())),					//  61	F61 b11
		new Font("Arial", Font.PLAIN,			(int) (12f * getScale())),					//  62	F62 b12
		new Font("Arial", Font.PLAIN,			(int) (13f * getScale())),					//  63	F63 b13
		new Font("Arial", Font.PLAIN,			(int) (14f * getScale())),					//  64	F64 b14
		new Font("Arial", Font.PLAIN,			(int) (15f * getScale())),					//  65	F65 b15
		new Font("Arial", Font.PLAIN,			(int) (16f * getScale())),					//  66	F66 b16
		new Font("Arial", Font.PLAIN,			(int) (17f * getScale())),					//  67	F67 b17
		new Font("Arial", Font.PLAIN,			(int) (18f * getScale())),					//  68	F68 b18
		new Font("Arial", Font.PLAIN,			(int) (19f * getScale())),					//  69	F69 b19
		new Font("Arial", Font.PLAIN,			(int) (20f * getScale())),					//  70	F70 b20
		new Font("Arial", Font.BOLD,			(int) (1f * getScale())),					//  71	F71 fb1
		new Font("Arial", Font.BOLD,			(int) (2f * getScale())),					//  72	F72 fb2
		new Font("Arial", Font.BOLD,			(int) (3f * getScale())),					//  73	F73 fb3
		new Font("Arial", Font.BOLD,			(int) (4f * getScale())),					//  74	F74 fb4
		new Font("Arial", Font.BOLD,			(int) (5f * getScale())),					//  75	F75 fb5
		new Font("Arial", Font.BOLD,			(int) (6.5 * getScale())),					//  76	F76 fb6
		new Font("Arial", Font.BOLD,			(int) (7f * getScale())),					//  77	F77 fb7
		new Font("Arial", Font.BOLD,			(int) (8f * getScale())),					//  78	F78 fb8
		new Font("Arial", Font.BOLD,			(int) (9f * getScale())),					//  79	F79 fb9
		new Font("Arial", Font.BOLD,			(int) (10f * getScale())),					//  80	F80 fb10
		new Font("Arial", Font.BOLD,			(int) (11f * getScale())),					//  81	F81 fb11
		new Font("Arial", Font.BOLD,			(int) (12f * getScale())),					//  82	F82 fb12
		new Font("Arial", Font.BOLD,			(int) (13f * getScale())),					//  83	F83 fb13
		new Font("Arial", Font.BOLD,			(int) (14f * getScale())),					//  84	F84 fb14
		new Font("Arial", Font.BOLD,			(int) (15f * getScale())),					//  85	F85 fb15
		new Font("Arial", Font.BOLD,			(int) (16f * getScale())),					//  86	F86 fb16
		new Font("Arial", Font.BOLD,			(int) (17f * getScale())),					//  87	F87 fb17
		new Font("Arial", Font.BOLD,			(int) (18f * getScale())),					//  88	F88 fb18
		new Font("Arial", Font.BOLD,			(int) (19f * getScale())),					//  89	F89 fb19
		new Font("Arial", Font.BOLD,			(int) (20f * getScale())),					//  90	F90 fb20
		new Font("Century Gothic",        Font.PLAIN,      (int) (15f * getScale())),					//  91	F91 fc15
		new Font("Century Gothic",        Font.PLAIN,      (int) (12f * getScale())),					//  92	F92 fc12
		loadBarcodeFont()	//  93	F93 Barcode
	};

	/**
	 * Reads the TrueType font from the classpath and derives a 108-point plain face; a missing
	 * resource or unreadable font makes the constructor fail.
	 */
	private Font loadBarcodeFont() throws Exception {
		try (InputStream in = this.getClass().getResourceAsStream("/res/font/FRE3OF9X.TTF")) {
			return Font.createFont(Font.TRUETYPE_FONT, in).deriveFont(Font.PLAIN, 108f);
		}
	}

	private Image logoImage = null;

	/**
	 * Selected in initialize from the "sortierung" property and used by preparePrint to build the
	 * sort key.
	 */
	private final int SORT_MODE_NONE = 0;																// Reihenfolge Empfangsdatei
	private final int SORT_MODE_PLZ = 1;																// Reihenfolge nach PLZ
	private final int SORT_MODE_KASSZEI = 2;															// Reihenfolge nach Kassenzeichen
	private int sortMode = SORT_MODE_NONE;

	private int vAlign = 0;
	private int hAlign = 0;

	private PrintRequestAttributeSet	pSet1;
	private PrintRequestAttributeSet	pSet2;

	/**
	 * Column widths of the OMR mark strip built by buildPeOMR.
	 */
	private B2PaperElement				peOMR = new B2PaperElement(this, new int[] { 30,	// Rand
		150});	// OMR-Marken

	/**
	 * Column widths of the transfer slip; schreibe derives character x positions from these same
	 * values.
	 */
	private int[]						columnsUeBeleg = { 	220								// Rand
			,480
			,550
			,100
			,300
			,510
			,1};
	private B2PaperElement				peUeBeleg = new B2PaperElement(this, columnsUeBeleg);


	/**
	 * Page frame: margin, fold mark, logo/date, and the text column that receives peSeitenInhalt,
	 * the table sheets and the mandate.
	 */
	private B2PaperElement				peSeite = new B2PaperElement(this, new int[] { 75,	// Rand
		10,		// Faltmarke
		135,	// Logo + Datum
		1653});	// Text/Tabellen

	private B2PaperElement				peSeitenInhalt = new B2PaperElement(this, new int[] { 1653});	// Text/Tabellen

	/**
	 * Layout of the extra sheet that buildExtrablatt fills with the SEPA box, transfer slip and
	 * OMR marks.
	 */
	private B2PaperElement				peExtrablatt = new B2PaperElement(this, new int[] { 250,
		200,
		350,
		150,
		260,
		720,
		10
	});

	private B2PaperElement				peZahlKasten = new B2PaperElement(this, new int[] { 100,	// Rand
		15,		// Balken links
		245,
		382,
		15,
		260,
		180,
		215,
		195
	});

	private B2PaperElement				peSepaKasten = new B2PaperElement(this, new int[] { 100,		// Rand
		15,		// Balken links
		75,
		300,		// QR-Code
		700,		// Text
		470,
		15,
		100
	});

	private B2PaperElement				peMandat = new B2PaperElement(this, new int[] { 15,
		1720,
		15});

	private	int[]						columnsTabelleKopf =  {20,
		663, 50, 160, 50, 280, 50, 350, 40};
	public  B2PaperElement 				peTabelleKopf = new B2PaperElement(this, columnsTabelleKopf);
	public  B2PaperElement 				peTabelleUebertrag = new B2PaperElement(this, columnsTabelleKopf);
	public  B2PaperElement 				peTabelleSumme = new B2PaperElement(this, columnsTabelleKopf);
	public  B2PaperElement 				smallBox = new B2PaperElement(this, new int[] {40});

	public	int[]						columnsTabelle =  {1653};
	private	int[]						columnsTabelleInhalt =  {20,
		50, 613, 50, 160, 50, 280, 50, 350, 40};
	public	B2PaperElement				peTabelleInhalt = new B2PaperElement(this, columnsTabelleInhalt);

	private int							omrPage = 1;                                // Gesamtseitenzahl

	private int							seite = 0;                                  // Nummer der aktuellen Seite
	private B2InfoContainer				lastPage;              // Nummer der letzten Seite
	/**
	 * Small page number placed into every page's "KleineSeitenNummer" element; reset from the
	 * framework's pageNumber for each reminder.
	 */
	private B2DataElementIntegerItem	kleineSeitenNummer = new B2DataElementIntegerItem(8, 0, true, true);

	/**
	 * One entry per collected page, in collection order, read back through getDruckSeitenInfo.
	 */
	private Vector					druckSeitenInfo = new Vector();

	public PrintStream				out = null;

	/**
	 * Filled in initialize from "Umlaut_#..." properties: the key keeps everything from the "#"
	 * on, the value keeps only its first character.
	 */
	public TreeMap<String, String>  umlaute = new TreeMap<String, String>();

	/**
	 * Tray mode that decides which pages go to pSet1, pSet2 or the default tray; "3" unless
	 * configured.
	 */
	private String                  schaechte = null;

	public LayoutDef() throws Exception {
		hasPageAttribs = true;
	}

	@Override
	public void initialize() throws Exception {

		// Testausgaben
		String traceFileName = properties.getProperty("traceFile");
		// The trace file name gets a timestamp suffix, so every run writes a new file; all trace
		// output goes through out and is skipped while it is null.
		if (traceFileName != null) {
			out = new PrintStream(traceFileName + "-"
					+  (new SimpleDateFormat("'D'yyyyMMdd.HHmmss.SSS")).format(new Date()) + ".txt");
		}


		// Konfigurationsdateien wurden schon geladen

		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			String key = (String) entry.getKey();
			if (key.startsWith("Umlaut_#")) {
				// substring(7) drops "Umlaut_" but keeps the "#", so "Umlaut_#x" is stored under
				// "#x".
				umlaute.put(key.substring(7), ((String) entry.getValue()).substring(0, 1));
			}
		}

		// An empty or missing "logo" property still yields an ImageIcon image object.
		logoImage = new ImageIcon(properties.getProperty("logo", "")).getImage();

		if (properties.getProperty("sortierung", "").equals("kassenzeichen")) {
			sortMode = SORT_MODE_KASSZEI;
		} else if (properties.getProperty("sortierung", "").equals("postleitzahl")) {
			sortMode = SORT_MODE_PLZ;
		} else {
			sortMode = SORT_MODE_NONE;
		}

		// A missing or non-numeric vAlign or hAlign falls back to 0 instead of stopping
		// initialization.
		try {
			vAlign = Integer.parseInt(properties.getProperty("vAlign", "0").trim());
		} catch (Exception ex) {
			vAlign = 0;
		}
		try {
			hAlign = Integer.parseInt(properties.getProperty("hAlign", "0").trim());
		} catch (Exception ex) {
			hAlign = 0;
		}

		// pSet1 requests the middle tray and pSet2 the top tray; preparePrint(IeMahnung) picks one
		// per page depending on schaechte.
		pSet1 = new HashPrintRequestAttributeSet();
		pSet1.add(MediaTray.MIDDLE);
		pSet2 = new HashPrintRequestAttributeSet();
		pSet2.add(MediaTray.TOP);

		// A JVM system property "Schaechte" overrides the properties file.
		schaechte = System.getProperties().getProperty("Schaechte");
		if (schaechte == null) {
			schaechte = properties.getProperty("Schaechte", "3");
		}

	}

	@Override
	public void analyseLine(String zeile) throws Exception {
		// A header line starts a new reminder and resets all per-reminder parse state, so
		// positions or pending values never carry over from the previous one.
		if (zeile.startsWith("//XSAPWIN") || zeile.startsWith("//XSAPGOF")) {
			currentIeMahnung = new IeMahnung(this);
			mahnungen.add(currentIeMahnung);
			vorString = "";
			inPostext = false;
			currentIePosition = null;
			if (out != null) {
				out.println("");
				out.println("Neue Mahnung");
			}
			return;
		} else {
			// Lines before the first header are ignored.
			if (currentIeMahnung == null) {
				return;
			}
		}
		// MT lines need at least 12 characters; the full 12-character key is looked up first and
		// the 7-character prefix is the fallback mapping.
		if (zeile.startsWith("MT")) {
			currentMT = zeile.substring(0, 12);
			currentFieldName = properties.getProperty(zeile.substring(0, 12));
			if (currentFieldName == null) {
				currentFieldName = properties.getProperty(zeile.substring(0, 7));
			}
			duplicate = false;
			inPostext = false;
		}
		// ST lines need at least 9 characters; the value starts at offset 9. The duplicate flag
		// marks second and later ST lines under the same MT in the trace.
		if (out != null && zeile.startsWith("ST")) {
			out.println(currentMT + "/" + zeile.substring(0, 9) + (duplicate ? " dup. " : "      ") + ": "
					+ (((currentFieldName == null ? "" : currentFieldName) + "                    ").substring(0, 20)) + ": "
					+ zeile.substring(9));
			duplicate = true;
		}

		// Unmapped blocks still record their ST value in vorString so a following "*" field can
		// pick it up.
		if (currentFieldName == null) {
			if (zeile.startsWith("ST")) {
				vorString = zeile.substring(9);
			}
			// Datenbeschreibungen ohne Feldzuordnung ignorieren
			inPostext = false;
			return;
		}

		// An MT line mapped to posText opens a new position; further ST lines of the same block
		// stay in it because inPostext stays true until the next MT line resets it.
		if (currentFieldName.equals("posText")) {
			if (!inPostext)
				currentIePosition = new IePosition(this);
			inPostext = true;
		} else {
			inPostext = false;
		}

		// A due date arriving with no open position opens one, so positions without a text line
		// still get collected.
		if (currentIePosition == null && currentFieldName.equals("faellDat")) {
			currentIePosition = new IePosition(this);
		}

		if (zeile.startsWith("ST")) {
			if (currentIePosition != null) {
				// With an open position, fields go to the position and stay untrimmed; without one
				// they go to the reminder itself, trimmed.
				if (currentFieldName.startsWith("*")) {
					currentIePosition.addContent(currentFieldName.substring(1), vorString);
				} else {
					currentIePosition.addContent(currentFieldName, zeile.substring(9));
				}

				// leistung is stored in both the position and the reminder, since the reminder's
				// copy feeds the placeholder and CSV column.
				if (currentFieldName.equals("leistung")) {
					currentIeMahnung.addContent(currentFieldName, zeile.substring(9).trim());
				}
			} else {
				if (currentFieldName.startsWith("*")) {
					currentIeMahnung.addContent(currentFieldName.substring(1), vorString.trim());
				} else {
					currentIeMahnung.addContent(currentFieldName, zeile.substring(9).trim());
				}
			}

			// A position is only added to the reminder when its *offBetrag field arrives; a
			// position that is replaced before that is not added.
			if (currentFieldName.equals("*offBetrag") && currentIePosition != null) {
				currentIeMahnung.addPosition(currentIePosition);
				currentIePosition = null;
			}
		}
	}

	@Override
	public void preparePrint() throws Exception {
		// Keys are built so TreeMap iteration gives the print order.
		TreeMap<String, IeMahnung> tm = new TreeMap<String, IeMahnung>();
		String csvFileName = properties.getProperty("outCsvFile");
		BufferedWriter csvWriter = null;
		String csvTren = "|";
		int csvCount = 0;

		int nr = 0;

		// Drucksortierung
		// 1. Filtern der ie
		// 2. Sortier-Kriterium bestimmen
		// 3. Einfügen in PrintTreeMap
		for (IeMahnung iem : mahnungen) {
			// Reminders with no collected positions produce no pages and no CSV line.
			if (iem.positionen.size() == 0) {
				continue;
			}
			String s;
			if (sortMode == SORT_MODE_KASSZEI) {
				s = iem.content("kassenzeichen", true);
			} else if (sortMode == SORT_MODE_PLZ) {
				String plzZeile = "";
				// The postal-code line is the last of the ten address lines whose first character
				// is a digit; if none is found the key starts with "-".
				for (int ix = 1; ix <= 10; ix++) {
					String adresse = iem.content("adresszeile-00" + ix, false).trim();
					if (adresse.length() > 0
							&& adresse.substring(0, 1).compareTo("0") >= 0
							&& adresse.substring(0, 1).compareTo("9") <= 0) {
						plzZeile = adresse;
					}
				}
				s = plzZeile + "-" + iem.content("kassenzeichen", true);
			} else {
				s = "";
			}
			// The running counter suffix keeps equal keys apart and, in SORT_MODE_NONE where the
			// key is otherwise empty, keeps input order.
			s += "-" + new String(B2Convert.toChars(nr++, 8));		// damit jeder Satz eindeutig ist
			tm.put(s, iem);
		}

		// erzeugen von public Vars.
		buildSmallBox();

		try {
			if (csvFileName != null) {
				String filenameout = "";
				// The timestamp is inserted before the extension of the file name, so
				// "out.v1.csv" becomes "out.v1_<timestamp>.csv".
				int dotPos = csvFileName.lastIndexOf('.');
				// Only a dot after the last path separator counts as extension: "dir.v2/out" has
				// its dot at 3 and slash at 6, so no timestamp is inserted.
				if (dotPos > Math.max(csvFileName.lastIndexOf('/'), csvFileName.lastIndexOf('\\'))) {
					filenameout = csvFileName.substring(0, dotPos) + "_" + (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date()) + csvFileName.substring(dotPos);
				} else {
					filenameout = csvFileName;
				}
				csvWriter = new BufferedWriter(new FileWriter(filenameout));
			}
		} catch (Exception ex) {
			B2Protocol.protocol("Fehler beim Erstellen der CSV-Ausgabedatei! (" + ex + ")");
			throw ex;
		}


		// Druckseiten erzeugen
		try {
		for (Map.Entry<String, IeMahnung> me : tm.entrySet()) {
			B2Protocol.protocol("Druckaufbereitung für >" + me.getKey() + "<");
			if (out != null) {
				out.println("");
				out.println("Druckaufbereitung für >" + me.getKey() + "<");
			}
			// The SEPA box must exist before preparePrint(IeMahnung) builds the extra sheet that
			// embeds it.
			buildSepaKasten(me.getValue());
			preparePrint(me.getValue());


			// Ermitteln der Nebenforderung
			String nebenforderung = "";
			// If several positions carry that text, the last one's amount is used; with none the
			// CSV column stays empty.
			for (IePosition iepos : me.getValue().positionen) {
				if (iepos.content("posText", true).equals("Mahngebühr")) {
					B2DataElementDecimalItem offBetrag = new B2DataElementDecimalItem(14, 2, 1, true, false);
					offBetrag.fromExternalString(iepos.content("offBetrag", true));
					nebenforderung = offBetrag.toString();
				}
			}

			if (csvWriter != null) {
				IeMahnung iemahn = me.getValue();
				String adresse = "";
				// Leading empty address lines are dropped because the separator is only added once
				// adresse is non-empty; later empty lines still add a field, e.g. "", "Herr", "",
				// ... gives "Herr||...".
				for (int ix = 1; ix <= 10; ix++) {
					String adr = iemahn.content("adresszeile-00" + ix, true);
					if (adresse.length() == 0) {
						adresse = adr;
					} else {
						adresse = adresse + csvTren + adr;
					}
				}

				// Column order: Kassenzeichen, reminder date, total, secondary claim, grace-period
				// date, service, then the address lines.
				csvWriter.write(
						  iemahn.content("kassenzeichen", true)
						+ csvTren + iemahn.content("mahnDat", true)
						+ csvTren + iemahn.content("sumBetrag", true)
						+ csvTren + nebenforderung
						+ csvTren + faelligkeit(iemahn)
						+ csvTren + iemahn.content("leistung", false)
						+ csvTren + adresse
				);
				csvWriter.newLine();
				csvCount++;
			}

		}
		// The footer line records the creation time and the count of data lines written.
		if (csvWriter != null) {
			csvWriter.write("***Ende der Mahndatei vom " 
			    + (DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM)).format(new Date()) 
			    + " mit " + Integer.toString(csvCount) + " Sätzen");
		}
		} finally {
			// The writer is closed even when layout of a reminder throws.
			if (csvWriter != null) {
				csvWriter.close();
			}
		}
	}

	/**
	 * Lays out all pages of one reminder and hands them to collectPage. Each loop pass builds one
	 * page from the templates textA (page 1), textB (page 2, followed by the position table) or
	 * textC (later table sheets); when no table sheet is left it appends the mandate page and
	 * extra sheet and returns.
	 */
	private void preparePrint(IeMahnung ie) throws Exception {

		seite = 0;

		Vector<B2PaperElement>	tabBlaetter  = new Vector<B2PaperElement>(); // Schablonen für die Tabellenblätter
		Hashtable<String, B2PaperElement>	pElements  = new Hashtable<String, B2PaperElement>();
		Hashtable<String, String>	namen  = new Hashtable<String, String>();

		kleineSeitenNummer.setContent(pageNumber);
		// The same container is passed into every page's "Seite n von" text and is updated after
		// each text page, so all of them end with the last page number.
		lastPage = new B2InfoContainer(seite + "");


		// Nachbereitung der Daten

		namen.put("\\$Sachbearbeiter",		ie.content("sachbea", true));
		namen.put("\\$Telefon",				ie.content("sachbeaTel", true));
		namen.put("\\$Telefax",				ie.content("sachbeaFax", true));
		namen.put("\\$Zimmer",				ie.content("sachbeaZimmer", true));
		namen.put("\\$Betrag",				ie.content("sumBetrag", true).trim());
		namen.put("\\$Datum",				ie.content("mahnDat", true));
		namen.put("\\$Kassenzeichen",		kassenzeichen(ie.content("kassenzeichen", true)));

		// A blank is used instead of an empty string so the placeholder still replaces to visible
		// content.
		namen.put("\\$Leistung", 			(ie.content("leistung", false).length() > 0
				? "(" + ie.content("leistung", false) + ")" : " ")
		);

		namen.put("\\$ZPerson", 			(ie.content("zahlPersAnschrift", false).length() > 0
				?
				ie.content("zahlPersAnschrift", false)
				.replace("Abweichender Mahnempfänger für:", "Zahlungspflichtig:")
				.replace("Zusätzlicher Mahnempfänger für:", "Auch zahlungspflichtig:")
				: " "));			// Abweichender Zahler

		// Anschrift bestimmen
		B2PaperElement peA = new B2PaperElement(this, new int[] {1});
		pElements.put("Anschrift", peA);
		// anrForm 0 means neutral salutation, 1 male, 2 female; einsZwei counts non-empty address
		// lines.
		int anrForm = 0;
		int einsZwei = 0;
		String nachName = null;
		for (int ix = 1; ix <= 10; ix++) {
			String s = ie.content("adresszeile-00" + ix, true);
			if (s.trim().length() != 0) {
				einsZwei++;
				if (einsZwei == 1) {
					// An "an" line is neither counted nor printed, so the next non-empty line is
					// treated as the first.
					if (s.equalsIgnoreCase("an")) { 
						einsZwei = 0;
						continue;
					} else if (s.equalsIgnoreCase("Herr") || s.equalsIgnoreCase("Herrn")) {
						anrForm = 1;
					} else if (s.equalsIgnoreCase("Frau")) {
						anrForm = 2;
					} else {
						anrForm = 0;
					}
				} else if (einsZwei == 2 && anrForm > 0) {
					// The second line must be exactly two words of letters or hyphens; "A B" gives
					// surname "B", while "A B C" or a double space falls back to the neutral
					// salutation.
					String[] parts = s.split(" ", -1);
					if (parts.length == 2 && nameGueltig(parts[0]) && nameGueltig(parts[1])) {
						nachName = parts[1];
					} else {
						// Name nicht gültig
						anrForm = 0;
					}
				}
				// Every non-empty line except "an" is printed, 36 units apart.
				peA.put(0, 1, 59, s, 0);
				peA.down(36);
			}
		}
		// Example: lines "Frau" and "A B" give "Sehr geehrte Frau B,".
		namen.put("\\$Anrede", (anrForm == 1 ? "Sehr geehrter Herr " + nachName
		: (anrForm == 2 ? "Sehr geehrte Frau " + nachName 
		: "Sehr geehrte(r) Zahlungspflichtige(r)")) + ",");

		// Logo erzeugen
		B2PaperElement peL = new B2PaperElement(this, new int[] {1});
		pElements.put("Logo", peL);
		peL.put(0, -1, 160, logoImage);

		// kleine Seitennummer
		B2PaperElement peSk = new B2PaperElement(this, new int[] {1});
		pElements.put("KleineSeitenNummer", peSk);
		peSk.put(0, 1, 56, kleineSeitenNummer, 0, 0);


		// vorbereiten Zahlkasten und Summenzeile der Tabelle
		buildZahlKasten(ie);
		// Templates reach these elements by name through "<#E:name>" markers.
		pElements.put("ZahlKasten", peZahlKasten);
		// Sum row and table header must exist before collectPositionen, which measures their
		// heights for page breaks.
		buildTabelleSumme(ie);

		// Tabellenkopf
		buildTabelleKopf(ie);

		// Seite fertigstellen
		boolean ignore;
		while (true) {

			peSeite.initialize();
			seite++;

			B2PaperElement peS = new B2PaperElement(this, new int[] {1});
			pElements.put("Seitenzahl", peS);
			peS.put(0, 1, 56, new B2InfoContainer("Seite " + seite + " von ", lastPage), 0, 0);

			// From page 3 on each page shows table sheet seite-2: page 3 shows sheet 1, since
			// sheet 0 went onto page 2.
			if (seite >= 3 ) {		// Tabellenblatt
				// Example: with two sheets, page 3 prints sheet 1; page 4 finds only 2 < 3 sheets
				// and starts the closing pages.
				if (tabBlaetter.size() < seite - 1) {		// keine weiteren Tabellenblätter vorhanden
					// Seite abschließen, danach folgen Mandat und Extrablatt

					buildMandat(ie);

					peSeite.initialize();
					peSeite.put(1, 1, 51, ".", 0);

					// An even page number gets a blank filler page first, so the mandate page
					// always falls on an odd page number.
					if (seite % 2 == 0) {

						collectPage(peSeite);								// dummy Seite

						druckSeitenInfo.add(kassenzeichen(ie.content("kassenzeichen", true).trim() + "-A"));

						peSeite.initialize();
						seite++;
						peSeite.put(1, 1, 51, ".", 0);
					} 

					// The mandate goes into the text column of the page frame.
					peSeite.put(3, peMandat);

					// OMR's und Mandatspappier
					buildPeOMR(false, false);
					peSeite.setPosition(700 - getRandOben());
					peSeite.put(0, peOMR);


					// kleines Extrablatt
					buildExtrablatt(ie);

					// Seiten in Drucker-Spool-Datei schreiben
					if (schaechte.equals("3")) {
						// With three trays the mandate page goes to the middle tray and the extra
						// sheet to the top tray; the suffixes -B and -C tell the pages apart.
						collectPage(peSeite,			pSet1);
						druckSeitenInfo.add(kassenzeichen(ie.content("kassenzeichen", true).trim() + "-B"));
						omrPage++;
						collectPage(peExtrablatt,	pSet2);
						druckSeitenInfo.add(kassenzeichen(ie.content("kassenzeichen", true).trim() + "-C"));

					} else if (schaechte.equals("2")) {
						// With two trays only the extra sheet is routed to the top tray.
						collectPage(peSeite);
						druckSeitenInfo.add(kassenzeichen(ie.content("kassenzeichen", true).trim() + "-A"));
						omrPage++;
						collectPage(peExtrablatt,			pSet2);
						druckSeitenInfo.add(kassenzeichen(ie.content("kassenzeichen", true).trim() + "-B"));

					} else {
						// Any other value sends both pages to the default tray.
						collectPage(peSeite);
						druckSeitenInfo.add(kassenzeichen(ie.content("kassenzeichen", true).trim() + "-A"));
						omrPage++;
						collectPage(peExtrablatt);
						druckSeitenInfo.add(kassenzeichen(ie.content("kassenzeichen", true).trim() + "-A"));
					}

					return;
				}
				// Das Tabellenblatt wird gesucht und eingefügt
				pElements.put("TabBlatt", tabBlaetter.get(seite - 2));
			}

			String text;
			// Page 1 uses textA, page 2 textB and every later page textC, with lines numbered from
			// 1 until a number is missing.
			if (seite == 1) {
				text = "textA";
			} else if (seite == 2) {
				text = "textB";
			} else {
				text = "textC";
			}

			// Inhalt der Seite erstellen
			peSeitenInhalt.initialize();

			int zeilenNr = 1;
			while (true ) {
				ignore = false;

				// Each template line is one property, e.g. textA1, textA2, ...; the first missing
				// number ends the page.
				String prop = properties.getProperty(text + zeilenNr);

				if (prop == null) {
					// nach den Texten der zweiten Seite folgt die Tabelle
					if (text.equals("textB")) {
						// When textB runs out, the table is inserted and reading continues with
						// "textB+" at the next number: if textB1 to textB3 exist, the text after
						// the table must start at textB+5.
						ignore = true;
						text = "textB+";
						// print Text + Tabelle
						collectPositionen(ie, tabBlaetter,
						                  getNutzHoehe() - peSeitenInhalt.currentY - 200,
										  getNutzHoehe() - 200 );
						// The first sheet is sized to the space left on page 2; later sheets get
						// the full usable height minus 200.
						pElements.put("TabBlatt", tabBlaetter.get(0));

					} else {
						ignore = false;
						// print Text
						peSeite.put(3, peSeitenInhalt);

						// Page 1 carries the first-page OMR mark and, unless schaechte is "0",
						// goes to the middle tray.
						if (seite == 1) {
							buildPeOMR(true, false);
							peSeite.setPosition(710 - getRandOben());
							peSeite.put(0, peOMR);
							omrPage++;
							if (schaechte.equals("0")) {
								collectPage(peSeite);
								} else {
								collectPage(peSeite, pSet1);
								}
							druckSeitenInfo.add(kassenzeichen(ie.content("kassenzeichen", true).trim() + "-A"));

						} else if (seite % 2 == 1) {
							buildPeOMR(false, false);
							peSeite.setPosition(700 - getRandOben());
							peSeite.put(0, peOMR);
							collectPage(peSeite);              // weitere Seiten mit OMR versehen
							druckSeitenInfo.add(kassenzeichen(ie.content("kassenzeichen", true).trim() + "-A"));
							omrPage++;
						} else {
							collectPage(peSeite);
							druckSeitenInfo.add(kassenzeichen(ie.content("kassenzeichen", true).trim() + "-A"));
						}
						// Only text pages update the total; filler, mandate and extra sheet pages
						// do not.
						lastPage.setString(seite + "");
						break;
					}

				}


				if (!ignore) {

					for (String s : namen.keySet()) {
						// Keys are regular expressions, so "$" is escaped; replacement values are
						// quoted, so a "$" or "\" in data is taken literally.
						prop = prop.replaceAll(s, Matcher.quoteReplacement(namen.get(s)));
					}

					// A paragraph starting with "<#F" is printed as attributed text; one starting
					// with "<#E:" inserts the named paper element and moves down by its height. A
					// name not in pElements gives a null element.
					for (TextAbsatz ta : getAbsaetze(prop)) {
						// The punkt flag resets the cursor to the top before the advance.
						if (ta.punkt) peSeitenInhalt.setPosition(0);
						peSeitenInhalt.down(ta.vorschub);
						if (ta.s.startsWith("<#F")) {
							peSeitenInhalt.put(0, 1, ta.width, getAtString(ta.s), 0, ta.indent);
						} else if (ta.s.startsWith("<#E:")) {
							B2PaperElement pe = pElements.get(ta.s.split("<#E:", 2)[1].split(">", 2)[0]);
							peSeitenInhalt.put(0, pe, ta.indent);
							peSeitenInhalt.down(pe.getTomsHeight());
						}
					}
				}

				zeilenNr++;
			}
		}
	}

	private void buildZahlKasten(IeMahnung ie) throws Exception {

		// Columns 0 to 8 span the outer box AUSSEN; columns 1 to 7 the inner box INNEN. Each
		// setVPoint pair registers left and right edges that paintBox later draws.
		peZahlKasten.initialize();
		peZahlKasten.putHLine(0, 9, 2);
		peZahlKasten.setVPoint("AUSSEN", 0, 1, 2, 0, 0);
		peZahlKasten.setVPoint("AUSSEN", 8, 1, 2, 1, 0);
		peZahlKasten.down(42);
		peZahlKasten.put(0, 9, 79, "Bitte beachten Sie die folgenden Zahlungshinweise:", 2);
		peZahlKasten.down(10);
		peZahlKasten.putHLine(1, 7, 2);
		peZahlKasten.setVPoint("INNEN", 1, 1, 2, 0, 0);
		peZahlKasten.setVPoint("INNEN", 4, 1, 1, 0, 0);
		peZahlKasten.setVPoint("INNEN", 7, 1, 2, 1, 0);
		peZahlKasten.newLine();
		peZahlKasten.put(2, 1, 79, "Kontoinhaber:", 0);
		peZahlKasten.newLine();
		peZahlKasten.put(2, 1, 79, "Stadtkasse Mönchengladbach", 0);
		peZahlKasten.down(20);

		peZahlKasten.put(2, 1, 300, getAtString("<#F158>bei Überweisungen:"), 0);
		peZahlKasten.down(28);
		peZahlKasten.put(2, 1, 79, "IBAN:", 0);
		peZahlKasten.put(2, 1, 79, properties.getProperty("IBAN", ""), 0, 150);
		peZahlKasten.down(38);
		peZahlKasten.put(2, 1, 79, "BIC:", 0);
		peZahlKasten.put(2, 1, 79, properties.getProperty("BIC",""), 0, 150);
		peZahlKasten.down(38);
		peZahlKasten.put(2, 1, 58, "- und bei anderen Banken am Ort -", 0);
		// Resetting to the top lets the account block, amount block and "siehe Anlage" block start
		// side by side at the same height.
		peZahlKasten.setPosition(0);

		peZahlKasten.newLine(3.2);
		peZahlKasten.put(4, 1, 79, "Betrag:", 0, 20);
		peZahlKasten.put(6, 1, 79, ie.content("sumBetrag", true).trim() + " EUR", 0, 40);
		peZahlKasten.newLine();
		peZahlKasten.put(4, 1, 79, "Nachfrist bis zum:", 0, 20);
		peZahlKasten.put(6, 1, 79, faelligkeit(ie), 0, 40);
		peZahlKasten.newLine(1.4);
		peZahlKasten.put(4, 1, 79, "Mandatsreferenz/Kassenzeichen:", 0, 20);
		peZahlKasten.newLine();
		peZahlKasten.put(4, 1, 79, kassenzeichen(ie.content("kassenzeichen", true)), 0, 20);
		peZahlKasten.setPosition(0);

		peZahlKasten.newLine(4.0);
		peZahlKasten.put(8, 1, 80, "siehe", 0, 15);
		peZahlKasten.newLine();
		peZahlKasten.put(8, 1, 80, "Anlage/", 0, 15);
		peZahlKasten.newLine();
		peZahlKasten.put(8, 1, 80, "Vordruck", 0, 15);
		// Moves below the tallest of the three blocks before closing the inner box.
		peZahlKasten.setPosition(peZahlKasten.getTomsHeight());
		peZahlKasten.down(10);
		peZahlKasten.paintBox("INNEN");

		peZahlKasten.down(35);
		// The textE1 property must exist; getAbsaetze fails on null.
		for (TextAbsatz ta : getAbsaetze(properties.getProperty("textE1"))) {
			if (ta.punkt) peZahlKasten.setPosition(0);
			peZahlKasten.down(ta.vorschub);
			if (ta.s.startsWith("<#F")) {
				peZahlKasten.put(2, 1, ta.width, getAtString(ta.s), 0, ta.indent);
			}
		}
		peZahlKasten.down(25);
		peZahlKasten.paintBox("AUSSEN");
	}

	private String qrBetrag(String betrag) {
		// Converts German notation to a dot decimal without trailing zeros: "1.234,50" becomes
		// "1234.5" and "100,00" becomes "100".
		String s = betrag.trim().replaceAll("\\.", "").replaceAll(",", ".");
		while (s.endsWith("0")) {
			s = s.substring(0, s.length() - 1);
		}
		if (s.endsWith(".")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}


	private BufferedImage getQRImage(int breite, Vector<String> text) throws Exception {
		// Lines are joined with CRLF; an empty entry still produces its own empty line.
		String qrText = "";
		for (String s : text) {
			if (qrText.length() > 0) {
				qrText += "\r\n";
			}
			qrText += s;
		}

		Hashtable<EncodeHintType, ErrorCorrectionLevel> hintMap = new Hashtable<EncodeHintType, ErrorCorrectionLevel>();
		// Lowest error-correction level, which leaves the most capacity for the payload.
		hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
		QRCodeWriter qrCodeWriter = new QRCodeWriter();
		BitMatrix booleanMatrix = qrCodeWriter.encode(qrText, BarcodeFormat.QR_CODE, breite, breite,
				hintMap);

		BufferedImage image = new BufferedImage(breite, breite, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, breite, breite);
		graphics.setColor(Color.BLACK);

		// Copies every set module of the matrix as one black pixel onto a white square of breite
		// pixels.
		for (int i = 0; i < breite; i++) {
			for (int j = 0; j < breite; j++) {
				if (booleanMatrix.get(i, j)) {
					graphics.fillRect(i, j, 1, 1);
				}
			}
		}
		return image;
	}

	private String faelligkeit (IeMahnung ie) {
		B2DataElementDateItem faeDat = new B2DataElementDateItem(4);
		B2DataElementDateItem mahnDat = new B2DataElementDateItem(4);
		// The internal string is read as yyyyMMdd; the month is reduced by one because
		// GregorianCalendar months start at 0.
		mahnDat.fromExternalString(ie.content("mahnDat", true));
		String intString = mahnDat.toInternalString();
		GregorianCalendar cal = new GregorianCalendar(Integer.parseInt(intString.substring(0, 4)),
		                                              Integer.parseInt(intString.substring(4, 6)) - 1,
		                                              Integer.parseInt(intString.substring(6, 8)));
		// Adds mahnDiff days (10 by default); the calendar carries over month and year ends, so
		// the 25th of a 31-day month plus 10 becomes the 4th of the next month.
		cal.add(GregorianCalendar.DATE, Integer.parseInt(properties.getProperty("mahnDiff", "10")));
		faeDat.fromInternalString(new String(B2Convert.toChars(cal.get(GregorianCalendar.YEAR), 4))
		                          + new String(B2Convert.toChars(cal.get(GregorianCalendar.MONTH) + 1, 2))
		                          + new String(B2Convert.toChars(cal.get(GregorianCalendar.DATE), 2)));
		return faeDat.toString();
	}

	private void collectPositionen(IeMahnung ie, Vector seiten, int maxHeightFirst, int maxHeightSecond) throws Exception {
		long			uebertrag = 0;
		TreeMap			tm = new TreeMap();
		int				nr = 0;

		IePosition		iePos;
		String			s;
		// Each sheet is a one-column element holding header, content block and either a carry-over
		// row or, on the last sheet, the sum row.
		B2PaperElement	pet = new B2PaperElement(this, this.columnsTabelle);

		pet.put(0, peTabelleKopf);
		pet.down(peTabelleKopf.getTomsHeight());
		pet.newLine();

		// Daten aller Positionen in eine TreeMap kopieren
		peTabelleInhalt.initialize();

		// Counter keys keep the TreeMap in the same order as the position list.
		for (IePosition iePosition : ie.positionen) {
			iePos = iePosition;
			s = new String(B2Convert.toChars(nr++, 8));				// damit jeder Satz eindeutig ist
			tm.put(s, iePos);
		}

		// Tabellenblätter erzeugen
		for (Iterator it = tm.keySet().iterator(); it.hasNext();) {
			IePosition iepos = (IePosition) tm.get(it.next());
			B2DataElementDecimalItem offBetrag = new B2DataElementDecimalItem(14, 2, 1, true, false);
			offBetrag.fromExternalString(iepos.content("offBetrag", true));
			// Running total in unscaled units (cents for two decimals), used for the carry-over
			// row.
			uebertrag += offBetrag.getContentUnscaled();

			peTabelleInhalt.put(1, 1, 12, iepos.content("posText", true), 0);
			peTabelleInhalt.put(6, 1, 12, iepos.content("faellDat", true), 1);
			peTabelleInhalt.put(8, 1, 12, offBetrag, 1);
			peTabelleInhalt.newLine();
			for (String text : iepos.folgeTexte) {
				peTabelleInhalt.put(4, 1, 12, text, 1);
				peTabelleInhalt.newLine(0.8);
			}
			peTabelleInhalt.newLine(0.3);
			// After each position the sheet is checked against its limit: the first sheet against
			// maxHeightFirst, later ones against maxHeightSecond. The sum row's height is included
			// so it always fits on the last sheet.
			if (peTabelleKopf.getHeight() + peTabelleInhalt.getTomsHeight() + peTabelleSumme.getTomsHeight()
					>= (seiten.size() == 0 ? maxHeightFirst : maxHeightSecond)) {
				pet.put(0, peTabelleInhalt);
				pet.down(peTabelleInhalt.getTomsHeight());

				// The carry-over includes the position just added, which already sits on the
				// closed sheet.
				buildTabelleUebertrag(ie, uebertrag);

				pet.put(0, peTabelleUebertrag);
				seiten.add(pet);

				// A fresh sheet starts with its own header and an emptied content block.
				pet = new B2PaperElement(this, this.columnsTabelle);

				pet.put(0, peTabelleKopf);
				pet.down(peTabelleKopf.getTomsHeight());
				pet.newLine();
				peTabelleInhalt.initialize();
			}
		}

		// The final sheet is added even when it holds no positions after a break.
		pet.put(0, peTabelleInhalt);
		pet.down(peTabelleInhalt.getTomsHeight());

		pet.put(0, peTabelleSumme);
		pet.down(peTabelleSumme.getTomsHeight());
		seiten.add(pet);
	}

	private void buildTabelleKopf(IeMahnung ie) throws Exception {
		peTabelleKopf.initialize();

		peTabelleKopf.setVPoint("TABKOPF", 0, 1, 2, 0, 0);
		peTabelleKopf.setVPoint("TABKOPF", 8, 1, 2, 1, 0);

		peTabelleKopf.newLine();

		peTabelleKopf.put(1, 1, 12, "Forderungsart", 0);
		peTabelleKopf.put(5, 1, 12, "Ursprüngliche Fälligkeit", 1);
		peTabelleKopf.put(7, 1, 12, "Betrag in EUR", 1);
		peTabelleKopf.newLine(0.5);

		peTabelleKopf.fillBox("TABKOPF");
	}

	/**
	 * Parses the reminder's total and shows it in the sum row under the amount column.
	 */
	private void buildTabelleSumme(IeMahnung ie) throws Exception {
		peTabelleSumme.initialize();

		peTabelleSumme.putHLine(0, 9, 3);
		peTabelleSumme.newLine();

		B2DataElementDecimalItem sumBetrag = new B2DataElementDecimalItem(14, 2, 1, true, false);
		sumBetrag.fromExternalString(ie.content("sumBetrag", true));

		peTabelleSumme.put(1, 1, 12, "Gesamtbetrag", 0);
		peTabelleSumme.put(7, 1, 13, sumBetrag, 1);

	}

	private void buildTabelleUebertrag(IeMahnung ie, long uebertrag) throws Exception {

		B2DataElementDecimalItem b2Betrag = new B2DataElementDecimalItem(14, 2, 1, true, false);
		peTabelleUebertrag.initialize();

		// A zero carry-over leaves the element empty after initialize, so a sheet ends without a
		// carry-over row.
		if (uebertrag == 0) {
			return;
		}

		peTabelleUebertrag.putHLine(0, 9, 3);
		peTabelleUebertrag.newLine();

		peTabelleUebertrag.put(1, 1, 12, "Übertrag", 0);

		b2Betrag.setContentUnscaled(uebertrag);
		peTabelleUebertrag.put(7, 1, 13, b2Betrag.toString(), 1);

	}

	private void buildUeBeleg(IeMahnung ie) throws Exception {

		peUeBeleg.initialize();
		peUeBeleg.setFont(23);

		peUeBeleg.down(85);

		peUeBeleg.down(85);

		peUeBeleg.down(85);
		// The amount is written one character per field with thousands dots removed: "1.234,50"
		// becomes "  1234,50".
		schreibe(4, "  " + ie.content("sumBetrag", true).trim().replaceAll("\\.", ""));

		peUeBeleg.put(1, 1, 23, ie.content("sumBetrag", true), 0);

		peUeBeleg.down(84);
		schreibe(2, kassenzeichen(ie.content("kassenzeichen", true).trim()));

		peUeBeleg.down(85);

		peUeBeleg.down(197);
		peUeBeleg.down(60 - hAlign);
		peUeBeleg.put(0, 1, 23, "", 0);



	}

	private void buildExtrablatt(IeMahnung ie) throws Exception {
		peExtrablatt.initialize();
		peExtrablatt.setPosition(200);

		peExtrablatt.put(0, peSepaKasten, 200);

		// Rebuilt per reminder because it holds the amount and Kassenzeichen.
		buildUeBeleg(ie);
		peExtrablatt.setPosition(2160 - getRandOben());
		peExtrablatt.put(0, peUeBeleg);

		buildPeOMR(false, true);
		peExtrablatt.setPosition(710 - getRandOben());
		peExtrablatt.put(0, peOMR);
	}

	/**
	 * Builds the framed textF1 text and, below it, a framed box with a QR code on the left and a
	 * legend of its contents on the right.
	 */
	private void buildSepaKasten(IeMahnung ie) throws Exception {
		peSepaKasten.initialize();

		peSepaKasten.putHLine(1, 6, 6);

		peSepaKasten.setVPoint("RAND", 1, 1, 6, 0, 0);
		peSepaKasten.setVPoint("RAND", 6, 1, 6, 1, 0);

		for (TextAbsatz ta : getAbsaetze(properties.getProperty("textF1"))) {
			if (ta.punkt) peSepaKasten.setPosition(0);
			peSepaKasten.down(ta.vorschub);
			if (ta.s.startsWith("<#F")) {
				peSepaKasten.put(0, 1, ta.width, getAtString(ta.s), 0, ta.indent);
			}
		}

		peSepaKasten.down(50);
		peSepaKasten.paintBox("RAND");

		peSepaKasten.down(50);

		// Die eigentliche QR-Box
		peSepaKasten.putHLine(1, 6, 6);

		peSepaKasten.setVPoint("RAND2", 1, 1, 6, 0, 0);
		peSepaKasten.setVPoint("RAND2", 6, 1, 6, 1, 0);

		// Remembered so the legend can be placed next to the QR code and the box closed 300 units
		// below the code's top.
		int ypos = peSepaKasten.currentY;

		// QRCODE Begin
		Vector<String> text = new Vector<String>();
		// Fixed header, payee and account lines, then the amount, two empty lines, the
		// Kassenzeichen with a suffix as remittance text and a final empty line.
		text.add("BCD");
		text.add("002");
		text.add("2");
		text.add("SCT");
		text.add("MGLSDE33");
		text.add("Stadt Mönchengladbach");
		text.add("DE20310500000000066001");
		text.add("EUR" + qrBetrag(ie.content("sumBetrag", true)));
		text.add("");
		text.add("");
		text.add(kassenzeichen(ie.content("kassenzeichen", true)) + " gc");
		text.add("");

		// 300-pixel QR image placed in column 3.
		peSepaKasten.put(3, -1, -1, getQRImage(300, text));
		// QRCODE Ende

		peSepaKasten.newLine(1.8);
		peSepaKasten.put(4, 1, 79, "Der QR-Code beinhaltet:", 2, 20);


		peSepaKasten.down(40);
		peSepaKasten.put(4, 1, 59, "Zahlungsempfänger", 2, 20);



		peSepaKasten.down(40);
		peSepaKasten.put(4, 1, 59, "IBAN/BIC", 2, 20);



		peSepaKasten.down(40);
		peSepaKasten.put(4, 1, 59, "Überweisungsbetrag", 2, 20);




		peSepaKasten.down(40);
		peSepaKasten.put(4, 1, 59, "Kassenzeichen", 2, 20);

		peSepaKasten.setPosition(ypos);
		peSepaKasten.down(300);


		peSepaKasten.paintBox("RAND2");

	}

	/**
	 * Builds the single checkbox square used twice in the mandate.
	 */
	private void buildSmallBox() throws Exception {
		// Die eigentliche kleine Box
		smallBox.initialize();

		smallBox.putHLine(0, 1, 1);

		smallBox.setVPoint("SB", 0, 1, 1, 0, 0);
		smallBox.setVPoint("SB", 0, 1, 1, 1, 0);

		smallBox.down(40);

		smallBox.paintBox("SB");

	}


	/**
	 * Builds the mandate form: textM1 intro, a frame RAND with filled heading bars X1 to X4,
	 * labelled entry lines, IBAN and BIC boxes and textM3, then textM2 below the frame and the
	 * Kassenzeichen barcode.
	 */
	private void buildMandat(IeMahnung ie) throws Exception {
		peMandat.initialize();

		for (TextAbsatz ta : getAbsaetze(properties.getProperty("textM1"))) {
			if (ta.punkt) peMandat.setPosition(0);
			peMandat.down(ta.vorschub);
			if (ta.s.startsWith("<#F")) {
				peMandat.put(0, 1, ta.width, getAtString(ta.s), 0, ta.indent);
			}
		}

		peMandat.down(30);

		peMandat.putHLine(0, 3, 5);

		peMandat.setVPoint("RAND", 0, 1, 5, 0, 0);
		peMandat.setVPoint("RAND", 2, 1, 5, 1, 0);
		// X1 shares its edges with RAND but is filled as a heading bar instead of outlined.
		peMandat.setVPoint("X1", 0, 1, 5, 0, 0);
		peMandat.setVPoint("X1", 2, 1, 5, 1, 0);

		peMandat.down(15);
		peMandat.put(0, 1, 1600, getAtString("<#F181>Erteilung eines SEPA-Basis-Lastschriftmandats"), 0, 20);

		peMandat.down(10);
		peMandat.fillBox("X1");

		peMandat.putHLine(0, 3, 5);

		peMandat.down(25);

		peMandat.put(1, 50, -1, logoImage, 800);

		peMandat.down(40);
		peMandat.put(0, 1, 60, "Zahlungsempfänger:", 0, 20);
		peMandat.put(0, 1, 60, "Stadt Mönchengladbach", 0, 1000);

		peMandat.down(40);
		peMandat.put(0, 1, 60, "41050 Mönchengladbach", 0, 1000);

		peMandat.down(40);
		peMandat.put(0, 1, 60, "Deutschland", 0, 1000);





		peMandat.down(100);
		peMandat.put(0, 1, 60, "Gläubiger-Identifikationsnummer:", 0, 20);

		peMandat.put(0, 1, 82, sperrschrift(properties.getProperty("GLID", "")), 0, 800);

		peMandat.down(60);
		peMandat.put(0, 1, 60, "Mandatsreferenz/Kassenzeichen:", 0, 20);

		peMandat.put(0, 1, 82, sperrschrift(kassenzeichen(ie.content("kassenzeichen", true)).trim()), 0, 800);

		peMandat.down(30);
		peMandat.putHLine(0, 3, 5);

		peMandat.setVPoint("X2", 0, 1, 5, 0, 0);
		peMandat.setVPoint("X2", 2, 1, 5, 1, 0);





		peMandat.down(50);
		peMandat.put(1, 1, 80, "Angaben zur Zahlungsart:", 0);

		peMandat.down(30);
		peMandat.put(1, 1, 37, "(Pflichtangabe; Zutreffendes bitte ankreuzen)", 0);

		peMandat.down(15);
		peMandat.fillBox("X2");

		peMandat.down(20);
		// Two checkboxes at x 70 and 670, labelled by the texts 80 units to their right.
		peMandat.put(0, smallBox, 70);
		peMandat.put(0, smallBox, 670);

		peMandat.down(30);
		peMandat.put(0, 1, 58, "Wiederkehrende Zahlung", 0, 150);

		peMandat.put(0, 1, 58, "Einmalige Zahlung", 0, 750);

		peMandat.down(40);
		peMandat.putHLine(0, 3, 5);

		peMandat.setVPoint("X3", 0, 1, 5, 0, 0);
		peMandat.setVPoint("X3", 2, 1, 5, 1, 0);

		peMandat.down(50);
		peMandat.put(1, 1, 80, "Angaben zum/zur/zu den Kontoinhaber/in/innen/n und zur Bankverbindung:", 0);

		peMandat.down(15);
		peMandat.fillBox("X3");

		peMandat.down(100);
		peMandat.put(0, fragestrich("Name/n, Vorname/n oder Firmenbezeichnung", true, "(Pflichtangaben)", 1200), 20);
		peMandat.put(0, fragestrich("Geburtsdatum", false, "(Angabe freiwillig)", 450), 1270);

		peMandat.down(120);
		peMandat.put(0, fragestrich("Straße, Hausnummer", true, "(Pflichtangaben)", 700), 20);
		peMandat.put(0, fragestrich("PLZ", true, "(Pflichtangabe)", 250), 770);
		peMandat.put(0, fragestrich("Ort", true, "(Pflichtangabe)", 650), 1070);

		peMandat.down(120);
		peMandat.put(0, fragestrich("Land", true, "(Pflichtangaben)", 1000), 20);
		peMandat.put(0, fragestrich("Telefon", false, "(Angabe freiwillig)", 650), 1070);


		peMandat.down(100);
		// The IBAN box has 34 cells.
		peMandat.put(0, ibanKasten("IBAN", true, "(Pflichtangabe; bei deutschen Konten 22 Stellen)"), 20);

		peMandat.down(150);
		peMandat.put(0, bicKasten("SWIFT.BIC", false, "(nur bei nicht-deutschen Bankverbindungen erforderlich; 8 bis 11 Stellen)"), 20);

		peMandat.down(150);
		for (TextAbsatz ta : getAbsaetze(properties.getProperty("textM3"))) {
			if (ta.punkt) peMandat.setPosition(0);
			peMandat.down(ta.vorschub);
			if (ta.s.startsWith("<#F")) {
				peMandat.put(0, 1, ta.width, getAtString(ta.s), 0, ta.indent);
			}
		}

		peMandat.down(100);
		peMandat.put(0, fragestrich("Ort und Datum der Unterschrift", true, "(Pflichtangaben)", 850), 20);
		peMandat.put(0, fragestrich("Unterschrift der Kontoinhaber/in/innen", true, "(Pflichtangabe)", 800), 920);

		peMandat.down(70);
		peMandat.putHLine(0, 3, 5);

		peMandat.setVPoint("X4", 0, 1, 5, 0, 0);
		peMandat.setVPoint("X4", 2, 1, 5, 1, 0);

		peMandat.down(50);
		peMandat.put(1, 1, 80, "Angaben zur/zum/zu den Zahlungspflichtigen:", 0);

		peMandat.down(15);
		peMandat.put(1, 1, 1300, getAtString("<#F37>(nur ausfüllen falls <#F137>abweichend<#F37> vom/von der/von den Kontoinhaber/in/innen/n)"), 0);
		peMandat.down(15);
		peMandat.fillBox("X4");

		peMandat.down(100);
		peMandat.put(0, fragestrich("Name/n, Vorname/n oder Firmenbezeichnung", true, " ", 1200), 20);
		peMandat.put(0, fragestrich("Geburtsdatum", false, "(Angabe freiwillig)", 450), 1270);

		peMandat.down(120);
		peMandat.put(0, fragestrich("Straße, Hausnummer", true, " ", 700), 20);
		peMandat.put(0, fragestrich("PLZ", true, " ", 250), 770);
		peMandat.put(0, fragestrich("Ort", true, " ", 650), 1070);

		peMandat.down(120);
		peMandat.put(0, fragestrich("Land", true, " ", 1000), 20);
		peMandat.put(0, fragestrich("Telefon", false, "(Angabe freiwillig)", 650), 1070);

		peMandat.down(70);
		// RAND is painted last so it encloses every section from the top line down to here.
		peMandat.paintBox("RAND");

		// gelber Zettel
		peMandat.down(15);
		for (TextAbsatz ta : getAbsaetze(properties.getProperty("textM2"))) {
			if (ta.punkt) peMandat.setPosition(0);
			peMandat.down(ta.vorschub);
			if (ta.s.startsWith("<#F")) {
				peMandat.put(0, 1, ta.width, getAtString(ta.s), 0, ta.indent);
			}
		}



		// Moves back up so the barcode sits beside the end of the textM2 text at x 1350.
		peMandat.down(-50);
		B2PaperElement pe = new B2PaperElement(this, new int[] { 100});

		// The Kassenzeichen is wrapped in asterisks and printed in font 93, the barcode font, with
		// the plain text below it.
		pe.put(0, 1, 93, "*" + kassenzeichen(ie.content("kassenzeichen", true)).trim() + "*", 2);
		pe.down(25);
		pe.put(0, 1, 58, kassenzeichen(ie.content("kassenzeichen", true)).trim(), 2);
		peMandat.put(0, pe, 1350);


	}

	/**
	 * Builds a row of 34 cells of 50 units, with separator points registered at three depths:
	 * outer and group edges first, markers every fourth cell, then every cell. The label sits
	 * below, bold or plain, followed by the small additional text.
	 */
	private B2PaperElement ibanKasten(String text, boolean fett, String zusatztext) {
		int[] boxen = new int[34];
		Arrays.fill(boxen, 50);
		B2PaperElement pe = new B2PaperElement(this, boxen);

		pe.putHLine(0, 34, 1);

		pe.setVPoint("IBAN", 0, 1, 1, 0, 0);
		pe.setVPoint("IBAN", 21, 1, 1, 1, 0);
		pe.setVPoint("IBAN", 33, 1, 1, 1, 0);

		pe.down(20);

		for (int n : new int[] { 4, 8, 12, 16, 20}) {
			pe.setVPoint("IBAN", n, 1, 1, 0, 0);
		}

		pe.down(20);
		for (int n = 1; n <= 33; n++) {
			pe.setVPoint("IBAN", n, 1, 1, 0, 0);
		}

		pe.down(30);
		pe.paintBox("IBAN");
		pe.down(10);
		pe.put(0, 1, 10000, getAtString((fett ? "<#F78>" : "<#F58>") + text + " <#F56>" + zusatztext), 0);

		return pe;

	}


	/**
	 * Same idea as ibanKasten with 11 cells and two depths.
	 */
	private B2PaperElement bicKasten(String text, boolean fett, String zusatztext) {
		int[] boxen = new int[11];
		Arrays.fill(boxen, 50);
		B2PaperElement pe = new B2PaperElement(this, boxen);

		pe.putHLine(0, 11, 1);

		pe.setVPoint("BIC", 0, 1, 1, 0, 0);
		pe.setVPoint("BIC", 7, 1, 1, 1, 0);
		pe.setVPoint("BIC", 10, 1, 1, 1, 0);

		pe.down(40);

		for (int n = 1; n <= 10; n++) {
			pe.setVPoint("BIC", n, 1, 1, 0, 0);
		}

		pe.down(30);
		pe.paintBox("BIC");
		pe.down(10);
		pe.put(0, 1, 10000, getAtString((fett ? "<#F78>" : "<#F58>") + text + " <#F56>" + zusatztext), 0);

		return pe;
	}


	/**
	 * Builds a signature-style line of the given width with the label underneath.
	 */
	private B2PaperElement fragestrich(String text, boolean fett, String zusatztext, int breite) {

		B2PaperElement pe = new B2PaperElement(this, new int[] { breite});
		pe.putHLine(0, 1, 1);
		pe.down(10);
		pe.put(0, 1, 10000, getAtString((fett ? "<#F78>" : "<#F58>") + text + " <#F56>" + zusatztext), 0);

		return pe;
	}

	/**
	 * Spaces out each character, including a trailing space: "AB1" becomes "A B 1 ".
	 */
	private String sperrschrift(String s) {
		StringBuffer sb = new StringBuffer();
		for (char c : s.toCharArray()) {
			sb.append(c).append(' ');
		}
		return new String(sb);
	}

	/**
	 * Places one character every 50 units, starting at the offset B2Convert.sum gives for the
	 * column plus vAlign.
	 */
	private void schreibe(int column, String s) {
		int x = B2Convert.sum(columnsUeBeleg, 0, column);
		for (int n = 0; n < s.length(); n++) {
			peUeBeleg.putText(x + vAlign, s.substring(n, n + 1));
			x += 50;
		}
	}

	/**
	 * Draws marks with down(-40) between them: always the first and last, a mark for lastOdd, one
	 * for firstPage, and a filler mark when needed so the total is odd. Example: neither flag
	 * gives first, filler and last (3); both flags give 4 before the last, 5 in all.
	 */
	private void buildPeOMR(boolean firstPage, boolean lastOdd) throws Exception {

		boolean gerade = true;

		peOMR.initialize();
		peOMR.putHLine(1, 1, 7);
		gerade = !gerade;

		peOMR.down(-40);
		if (lastOdd) {
			peOMR.putHLine(1, 1, 7);
			gerade = !gerade;
		}

		peOMR.down(-40);
		if (firstPage) {
			peOMR.putHLine(1, 1, 7);
			gerade = !gerade;
		}

		peOMR.down(-40);
		if (!gerade) {
			peOMR.putHLine(1, 1, 7);
			gerade = !gerade;
		}

		peOMR.down(-40);
		peOMR.putHLine(1, 1, 7);
	}

	/**
	 * Returns its argument unchanged; every Kassenzeichen shown on the pages passes through here.
	 */
	private String kassenzeichen(String kassenzeichen) {

		return kassenzeichen;
	}

	/**
	 * Only letters and hyphens are accepted; an empty string passes.
	 */
	private boolean nameGueltig(String s) {
		char[] ca = s.toCharArray();
		for (char c : ca) {
			if (Character.isLetter(c)) {
				continue;
			}
			if (c == '-') {
				continue;
			}
			return false;
		}
		return true; 
	}

	/**
	 * Numbers above 100 select the same font as number minus 100 (getAtString adds underlining for
	 * them). After that step 31 to 93 come from FONTX, lower numbers from the base class; 94 to
	 * 100 lie outside FONTX.
	 */
	@Override
	public Font getFont(int fontNum) {
		if (fontNum > 100)
			fontNum -= 100;
		if (fontNum >= 31) {
			return FONTX[fontNum - 31];
		}
		return super.getFont(fontNum);
	}

	/**
	 * Splits a template into paragraphs. An optional leading "<indent;width>" sets the base; each
	 * "<#A spec;korr>" starts a paragraph whose offsets are indent+korr and indent+korr+width.
	 * Example: "<100;1400><#A2>x<#A1;50>y" gives ("x","2",100,1500) and ("y","1",150,1550). The
	 * text must not be null and every marker needs its ">".
	 */
	private Vector<TextAbsatz> getAbsaetze(String atbTxt) {
		int indent = 0;
		int width = 0;
		Vector<TextAbsatz> v = new Vector<TextAbsatz>();

		if (atbTxt.startsWith("<")) {
			String[] parts = atbTxt.substring(1).split(">", 2);
			atbTxt = parts[1];
			parts = parts[0].split(";", 2);
			indent = Integer.parseInt(parts[0].trim());
			width = Integer.parseInt(parts[1].trim());
		}

		// Text before the first marker is an empty segment and is skipped.
		for (String s : atbTxt.split("<#A", -1)) {
			if (s.length() == 0) {
				continue;

			}
			String[] parts = s.split(">", 2);
			String[] parts2 = parts[0].split(";", 2);
			int korr = parts2.length >= 2 ? Integer.parseInt(parts2[1].trim()) : 0;
			v.add(new TextAbsatz(parts[1], parts2[0], indent + korr, indent + korr + width));
		}
		return v;
	}

	/**
	 * Builds one string from all "<#F n>text" runs and gives each run its font. Example: "<#F37>a
	 * <#F137>b" yields "a b" with "b" in font 37 underlined. Text outside F runs is dropped, and
	 * an empty run is rejected by addAttribute.
	 */
	private AttributedString getAtString(String atbTxt) {
		Vector<TextElement> v = new Vector<TextElement>();
		StringBuffer sb = new StringBuffer();

		for (String s : atbTxt.split("<#", -1)) {
			if (s.length() != 0 && s.startsWith("F")) {
				String[] parts = s.substring(1).split(">", 2);
				v.add(new TextElement(parts[1], Integer.parseInt(parts[0].trim())));
				sb.append(parts[1]);
			}
		}

		AttributedString atString = new AttributedString(new String(sb));
		int count = 0;
		for (TextElement te : v) {
			// count tracks each run's start in the joined string.
			atString.addAttribute(TextAttribute.FONT, this.getFont(te.fontNum), count, count + te.s.length());
			if (te.fontNum > 100) {
				atString.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_TWO_PIXEL, count, count + te.s.length());
			}
			count += te.s.length();
		}
		return atString;
	}

	@Override
	public int getOrientation() {
		return 1;
	}

	@Override
	public int getRandRechts() {
		return 0;
	}

	@Override
	public int getRandLinks() {
		return 0;
	}

	/**
	 * Returns "-" plus the stored suffix for a collected page, or an empty string for an index
	 * outside the list.
	 */
	@Override
	public String getDruckSeitenInfo(int index) {
		if (index < 0 || index >= druckSeitenInfo.size()) {
			return "";
		}
		return "-" + druckSeitenInfo.get(index);
	}

}
