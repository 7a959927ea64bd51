/*
 * Turns collected page objects into printed pages or into a static HTML site, and is the base that
 * each layout extends. A subclass fills pages in preparePrint and hands each one to collectPage.
 * collectPage stores a copy of every visible page, plus its print attributes, in two parallel
 * vectors. Printing reads them back through startPages and then getPage until it returns null.
 * writeHtml instead writes a stylesheet, a start page, a frameset, a navigation page and one file
 * per page; writeHtmlData builds navigation combos from the targets map and carries their state
 * from page to page. setParms must run before either path, because isHtml changes the paper size
 * and margins, and initialize must run before writeHtml, because the combo maps are null until
 * then.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2FileOutputStream;
import de.ixnovo.Basics.B2Protocol;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.io.File;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Vector;

import javax.print.attribute.PrintRequestAttributeSet;

import org.jdom2.Document;

/**
 * Subclasses must implement preparePrint and override whichever analyse method matches their data
 * source, since every default analyse method throws.
 */
public abstract class B2LayoutDef {
	/** umrechnungsfaktor fuer papier- und schriftgroessen. */
	private static float scaleFactor = 3.527778f;

	/**
	 * Failures surface as the reflective exceptions: an unknown name fails with
	 * ClassNotFoundException, and a class that does not extend B2LayoutDef fails with
	 * ClassCastException.
	 */
	public static B2LayoutDef getInstance(String layoutdefString) throws Exception {
		// The class is looked up by the name "BradeVex." + layoutdefString + ".LayoutDef"
		// and built through its no-argument constructor, so every layout must live in its own
		// package under BradeVex and be named LayoutDef.
		return (B2LayoutDef) Class.forName("BradeVex." + layoutdefString + ".LayoutDef").newInstance();
	}

	/**
	 * The constructor sets this once with the default DateFormat, so it holds the time the layout
	 * was created, not the time each page is printed.
	 */
	private String dateTime = "";
	/**
	 * The array is filled while the instance field initializers run, before the constructor body.
	 * Indexes 20 to 29 alternate plain Monospaced with bold Courier New. Index 30 is Dialog italic
	 * at size 8. Fractional sizes truncate, so 7.3 * 3.527778 = 25.75 becomes 25.
	 */
	private Font[] FONT = {
		new Font("SansSerif", Font.PLAIN, (int)(8 * getScale())), // 0 normal,8
		new Font("SansSerif", Font.BOLD, (int)(8 * getScale())), // 1 bold,8
		new Font("SansSerif", Font.PLAIN, (int)(10 * getScale())), // 2 normal,10
		new Font("SansSerif", Font.BOLD, (int)(10 * getScale())), // 3 bold,10
		new Font("SansSerif", Font.PLAIN, (int)(12 * getScale())), // 4 normal12
		new Font("SansSerif", Font.BOLD, (int)(12 * getScale())), // 5 bold,12
		new Font("SansSerif", Font.PLAIN, (int)(16 * getScale())), // 6 normal,16
		new Font("SansSerif", Font.BOLD, (int)(16 * getScale())), // 7 bold,16
		new Font("SansSerif", Font.PLAIN, (int)(20 * getScale())), // 8 normal,20
		new Font("SansSerif", Font.BOLD, (int)(20 * getScale())), // 9 bold,20
		new Font("Dialog", Font.PLAIN, (int)(8 * getScale())), // 10 normal,8
		new Font("Dialog", Font.BOLD, (int)(8 * getScale())), // 11 bold,8
		new Font("Dialog", Font.PLAIN, (int)(10 * getScale())), // 12 normal,10
		new Font("Dialog", Font.BOLD, (int)(10 * getScale())), // 13 bold,10
		new Font("Dialog", Font.PLAIN, (int)(12 * getScale())), // 14 normal,12
		new Font("Dialog", Font.BOLD, (int)(12 * getScale())), // 15 bold,12
		new Font("Dialog", Font.PLAIN, (int)(16 * getScale())), // 16 normal,16
		new Font("Dialog", Font.BOLD, (int)(16 * getScale())), // 17 bold,16
		new Font("Dialog", Font.PLAIN, (int)(20 * getScale())), // 18 normal,20
		new Font("Dialog", Font.BOLD, (int)(20 * getScale())), // 19 bold,20
		new Font("Monospaced", Font.PLAIN, (int)(7.3 * getScale())), // 20 normal,7.3
		new Font("Courier New", Font.BOLD, (int)(7.3 * getScale())), // 21 bold,7.3
		new Font("Monospaced", Font.PLAIN, (int)(10 * getScale())), // 22 normal,10
		new Font("Courier New", Font.BOLD, (int)(10 * getScale())), // 23 bold,10
		new Font("Monospaced", Font.PLAIN, (int)(12 * getScale())), // 24 normal,12
		new Font("Courier New", Font.BOLD, (int)(12 * getScale())), // 25 bold,12
		new Font("Monospaced", Font.PLAIN, (int)(16 * getScale())), // 26 normal,16
		new Font("Courier New", Font.BOLD, (int)(16 * getScale())), // 27 bold,16
		new Font("Monospaced", Font.PLAIN, (int)(20 * getScale())), // 28 normal,20
		new Font("Courier New", Font.BOLD, (int)(20 * getScale())), // 29 bold,20
		new Font("Dialog", Font.ITALIC, (int)(8 * getScale())) }; // 30 kursiv
	public Graphics2D graphics2D;
	/**
	 * writeHtml sets this by scanning every collected page for isChart. writeHtmlData reads it, so
	 * it is only meaningful while writeHtml is running or after it has run.
	 */
	private boolean hasCharts;
	public Hashtable imageTable = new Hashtable();
	/**
	 * setParms overwrites this value, and getOrientation falls back to defaultOrientation only
	 * while it is -1.
	 */
	private int orientationMode = -1; // wenn -1 ==> get = defaultOrientation, ansonsten get = orientationMode
	private int defaultOrientation = 0;
	public int lastChartNumber = 0;
	/**
	 * During writeHtml this holds the 1-based number of the page being written, so code called for
	 * that page can read it.
	 */
	public int pageCounter = 0;
	/**
	 * startPages sets both values. pageTo is a 1-based inclusive upper bound that limits both
	 * getPage variants, and the default 999999 puts no practical limit on collections.
	 */
	public int pageFrom = 1;
	/**
	 * This is the 0-based read cursor for getPage(); startPages places it at pageFrom - 1.
	 */
	private int pageIndex = 0;
	/**
	 * setParms sets the starting value, and collectPage adds one for each visible page. After
	 * collection it equals the start value plus the number of stored pages.
	 */
	public int pageNumber = 1;
	public int pageTo = 999999;
	public boolean withPageNr = true;
	/**
	 * paperElements and pageAttribs always grow together, so index i in each belongs to the same
	 * page. An entry in pageAttribs may be null.
	 */
	private Vector paperElements = new Vector();
	private Vector pageAttribs = new Vector();
	public boolean hasPageAttribs = false;
	/**
	 * setPageDimension stores these in scaled units. getPapierBreite and getPapierHoehe ignore
	 * them in HTML mode.
	 */
	protected int papierBreite;
	protected int papierHoehe;
	/**
	 * This plain Object is used as a key into targets. Object uses identity equality, so only this
	 * exact instance finds its entry; writeHtmlData reads it for the level-0 chart button.
	 */
	protected Object pieAnchor = new Object();
	/** start-properties */
	public Properties properties = new Properties();
	public boolean testMode;
	public char workMode = ' ';
	/** aktuelle datenquelle */
	public String dataSource = null;
	/**
	 * writeHtml multiplies these four values in place by B2Draw.htmlSizeFactor. They therefore
	 * hold unscaled values only until it runs, and a second run would scale them again.
	 */
	public int fixedTop = 0;
	public int colHeight = 0;
	public int colTop = 0;
	public int colWidth = 0;
	/**
	 * This switches the navigation page between a visible button row in a second table row and a
	 * naviButtons div that position.css hides.
	 */
	public boolean withHtmlButtons = false;
	/**
	 * setParms derives this from a non-empty htmlDir. It switches the paper size and all four
	 * margins to their HTML values.
	 */
	public boolean isHtml = false;
	/**
	 * The value 40 is unscaled. writeHtml replaces it with the larger of the scaled value and a
	 * height based on how many combo levels there are.
	 */
	private int naviHeight = 40;
	/** zielverzeichnis der zu erzeugenden html-dateien */
	public String htmlDir = "";
	protected String htmlHeadLine1 = "";
	protected String htmlHeadLine2 = "";
	/**
	 * Keys are strings of the form level@parent@node@text@buttonText that map to link data. The
	 * map also holds entries keyed by "Chart" plus a combo label, and one keyed by pieAnchor.
	 * Insertion order fixes the order of combo options and buttons.
	 */
	public LinkedHashMap targets = new LinkedHashMap();
	private static final int HTML_MAX_LEVEL = 10;
	/**
	 * Each level has one map from option label to target. The entries persist across pages within
	 * one writeHtml run; writeHtmlData clears only the maps from the current page's level
	 * downwards.
	 */
	public LinkedHashMap htmlCbxItems[] = new LinkedHashMap[HTML_MAX_LEVEL];
	/**
	 * This holds, for each level, the label that is written with the selected attribute.
	 */
	private String htmlCbxItemsDefault[] = new String[HTML_MAX_LEVEL];
	public ArrayList htmlButtons[] = null;

	public B2LayoutDef() {
		// DateFormat.getInstance uses the default locale's short date and time style.
		dateTime = DateFormat.getInstance().format(Calendar.getInstance().getTime());
	}

	public void initialize() throws Exception {
		// This must run before writeHtml, which calls put on htmlCbxItems[0] and would otherwise
		// hit a null entry. Calling it again discards any collected combo items.
		for (int i = 0; i < HTML_MAX_LEVEL; i++) {
			htmlCbxItems[i] = new LinkedHashMap();
		}
	}

	/**
	 * fuer jede decoder-klasse ist die entsprechende analyse-methode zu
	 * realisieren.
	 * @param zeile eingelesene zeile
	 */
	protected void analyseLine(String zeile) throws Exception {
		// A layout that reads files but does not override this fails at once with this message.
		throw new Exception("Verarbeitung von Dateien nicht unterst\u00fctzt.");
	}

	/**
	 * This is the variant that also receives a source identifier, used for directory sources
	 * according to its message; its default fails the same way.
	 */
	protected void analyseLine(String sourceID, String zeile) throws Exception {
		throw new Exception("Verarbeitung von Dateiverzeichnissen nicht unterst\u00fctzt.");
	}

	/**
	 * fuer jede decoder-klasse ist die entsprechende analyse-methode zu
	 * realisieren.
	 * @param rs jdbc-ergebnismenge
	 */
	protected void analyseResultSet(ResultSet rs) throws Exception {
		throw new Exception("Verarbeitung von JDBC-Datenquellen nicht unterst\u00FCtzt.");
	}

	/**
	 * fuer jede decoder-klasse ist die entsprechende analyse-methode zu
	 * realisieren.
	 * @param doc xml-dokument
	 */
	protected void analyseXML(Document doc) throws Exception {
		throw new Exception("Verarbeitung von XML-Datenquellen nicht unterst\u00FCtzt.");
	}

	/**
	 * prueft, ob eine datei verarbeitet werden soll; standardmaessig alle.
	 */
	protected boolean isValidFile(String fileName) throws Exception {
		return true;
	}

	/** liefert die dateiliste in verarbeitungsreihenfolge; standardmaessig unveraendert. */
	protected File[] sortFileList(File[] fileList) throws Exception {
		return fileList;
	}

	/**
	 * fuegt eine kopie von p als seite hinzu.
	 * @param p B2paperElement
	 */
	public void collectPage(B2PaperElement p) {
		// With null attributes, getAttribs returns null for this page.
		collectPage(p, null);
	}

	/**
	 * fuegt alle seiten der gruppe als seiten hinzu.
	 * @param peGroup PeGroup
	 */
	public void collectPage(PeGroup peGroup) {
		collectPage(peGroup, null);
	}

	/**
	 * fuegt eine kopie von p als seite hinzu, wenn p sichtbar ist.
	 * @param p B2paperElement
	 * @param aset print-attributes
	 */
	public void collectPage(B2PaperElement p, PrintRequestAttributeSet aset) {
		// An invisible page is skipped entirely: it is neither stored nor counted in pageNumber,
		// so page numbers stay contiguous.
		if (p.visible) {
			paperElements.add(p.copy());
			pageAttribs.add(aset);
			pageNumber++;
		}
	}

	/**
	 * fuegt alle seiten der peGroup als seiten hinzu.
	 * @param peGroup PeGroup
	 * @param aset print-attributes
	 */
	public void collectPage(PeGroup peGroup, PrintRequestAttributeSet aset) {
		// Each page of the group goes through the single-page collectPage, so the visibility check
		// applies page by page, and every page gets the same aset.
		for (int i = 0; i < peGroup.getPageCount(); i++) {
			collectPage(peGroup.getPaperElement(i), aset);
		}
	}

	public String getDateTime() {
		return dateTime;
	}

	/**
	 * Font: 0 = normal,8 1 = bold,8 2 = normal,10 3 = bold,10 4 = normal,12 5 =
	 * bold,12 6 = normal,16 7 = bold,16 8 = normal,20 9 = bold,20
	 * 
	 * 10= normal,8 11= bold,8 12= normal,10 13= bold,10 14=normal,12 15= bold,12
	 * 16=normal,16 17= bold,16 18=normal,20 19= bold,20 20=normal,7.3 21= bold,7.3
	 * 22=normal,10 23= bold,10 24=normal,12 25= bold,12 26=normal,16 27= bold,16
	 * 28=normal,20 29= bold,20
	 */
	public Font getFont(int fontNum) {
		// There is no range check, so any index outside 0 to 30 throws
		// ArrayIndexOutOfBoundsException.
		return FONT[fontNum];
	}

	/**
	 * Permet d'obtenir le nom qui servira a generer les fichiers html.
	 */
	public String getHtmlFileName() {
		// The fully qualified class name is used, so the package segment that holds the layout
		// name is available.
		String[] name = B2Convert.parseArgs(getClass().getName(), ".");
		// With the package layout from getInstance, the element before the class name is the
		// layout name, e.g. "BradeVex.Foo.LayoutDef" gives "Foo"; it prefixes every
		// generated page file.
		return name[name.length - 2];
	}

	/**
	 * @return B2Context mit font 10 als voreinstellung
	 */
	public B2Context getInitialContext() {
		// Font 10 is plain Dialog at size 8, scaled to 28.
		return new B2Context(getFont(10));
	}

	public int getNutzBreite() {
		// In print mode with a paper width of 2100 this gives 2100 - 250 - 220 = 1630. In HTML
		// portrait mode it gives 2100 - 50 - 50 = 2000.
		return getPapierBreite() - getRandLinks() - getRandRechts();
	}

	public int getNutzHoehe() {
		// In HTML mode this is Integer.MAX_VALUE - 50; because only subtraction is involved, it
		// cannot overflow.
		return getPapierHoehe() - getRandOben() - getRandUnten();
	}

	public int getOrientation() {
		// Unlike setDefaultOrientation, an explicit orientationMode is returned unchanged and is
		// not normalised to 0 or 1.
		if (orientationMode == -1) {
			return defaultOrientation;
		}
		return orientationMode;
	}

	/**
	 * setzt die ausrichtung, die gilt, wenn ueber setParms keine (-1) angegeben
	 * wurde.
	 * 
	 * @param mode 0 ergibt 0, jeder andere wert ergibt 1
	 */
	protected void setDefaultOrientation(int mode) {
		if (mode == 0) {
			defaultOrientation = 0;
		} else {
			defaultOrientation = 1;
		}
	}

	/**
	 * @return B2paperElement oder null-> keine weiteren seiten.
	 */
	public B2PaperElement getPage() {
		// The test pageIndex <= pageTo - 1 makes pageTo an inclusive 1-based limit. For example,
		// after startPages(3, 5) the calls return the pages at indexes 2, 3 and 4, then null. The
		// post-increment moves the cursor only when a page is returned.
		if (pageIndex < paperElements.size() && pageIndex <= pageTo - 1) {
			return (B2PaperElement) paperElements.get(pageIndex++);
		}
		return null;
	}

	public B2PaperElement getPage(int pageIndex) {
		// The parameter shadows the field, so this random-access variant neither moves the cursor
		// nor applies pageFrom; only pageTo and the page count limit it.
		if (pageIndex < paperElements.size() && pageIndex <= pageTo - 1) {
			return (B2PaperElement) paperElements.get(pageIndex);
		}
		return null;
	}

	public PrintRequestAttributeSet getAttribs(int pageIndex) {
		// There is no range check here, unlike getPage; an index past the collected pages throws,
		// and a page collected without attributes yields null.
		return (PrintRequestAttributeSet) pageAttribs.get(pageIndex);
	}

	public int getPageCount() {
		return paperElements.size();
	}

	/** brutto-breite */
	public int getPapierBreite() {
		if (isHtml) {
			// PageFormat.LANDSCAPE is 0, so the default orientation 0 gives the 2970 width in HTML
			// mode.
			if (getOrientation() == PageFormat.LANDSCAPE) {
				return 2970;
			}
			return 2100;
		}
		return papierBreite;
	}

	/** brutto-hoehe */
	public int getPapierHoehe() {
		if (isHtml) {
			// HTML pages are not split by height, so the usable height is made practically
			// unlimited.
			return Integer.MAX_VALUE;
		}
		return papierHoehe;
	}

	/** seitenrand links */
	public int getRandLinks() {
		return isHtml ? 50 : 250;
	}

	/** seitenrand oben */
	public int getRandOben() {
		return isHtml ? 25 : 100;
	}

	/** seitenrand rechts */
	public int getRandRechts() {
		return isHtml ? 50 : 220;
	}

	/** seitenrand unten */
	public int getRandUnten() {
		return isHtml ? 25 : 100;
	}

	public boolean isRandKorrigierbar() {
		return false;
	}

	/**
	 * umrechnungsfaktor fuer papier- und schriftgroessen.
	 */
	public float getScale() {
		return scaleFactor;
	}

	/** faktor zur berechnung der textlaenge */
	public int getStandardZeichenBreite() {
		return 14;
	}

	/** faktor zur berechnung der blatthoehe */
	public int getZeilenHoehe() {
		return 42;
	}

	/**
	 * baut die seiten auf und sammelt sie ueber collectPage.
	 */
	public abstract void preparePrint() throws Exception;

	public void setGraphics2D(Graphics2D g) {
		this.graphics2D = g;
	}

	/** setzt die papiergroesse, umgerechnet mit getScale() */
	public void setPageDimension(double width, double height) {
		// For example, a width of 100 becomes (int)(352.7778) = 352, and the fraction is dropped.
		this.papierBreite = (int)(width * getScale());
		this.papierHoehe = (int)(height * getScale());
	}

	public void setParms(int pageNumber, boolean withPageNr, boolean testMode, char workMode, String htmlDir,
			int orientationMode, Properties properties, String dataSource) {
		this.pageNumber = pageNumber;
		this.withPageNr = withPageNr;
		this.testMode = testMode;
		this.workMode = workMode;
		// htmlDir must not be null: an empty string selects print mode, and any other value
		// selects HTML mode.
		this.isHtml = htmlDir.length() > 0;
		this.htmlDir = htmlDir;
		this.orientationMode = orientationMode;
		// The Properties object is stored by reference, so the empty default is only used if
		// setParms is never called.
		this.properties = properties;
		this.dataSource = dataSource;
	}

	/**
	 * @param pageFrom erste zu druckende seite
	 * @param pageTo letzte zu druckende seite
	 */
	public void startPages(int pageFrom, int pageTo) {
		this.pageFrom = pageFrom;
		this.pageTo = pageTo;
		B2Protocol.protocol("  Aufbereitet ... : " + paperElements.size() + " Druckseiten.");
		B2Protocol.protocol("  Druck ......... : Seiten " + this.pageFrom + " bis " + this.pageTo + ".");
		// The 1-based pageFrom becomes the 0-based cursor, so startPages(1, n) starts at index 0.
		pageIndex = pageFrom - 1;
	}

	protected boolean withCharts() {
		// charts nur, wenn in properties ein Charts-tag mit den Typen png oder jpg
		// gefunden wurde
		String property = properties.getProperty("Charts");
		// The value is trimmed and compared without regard to case, so " PNG " enables charts. Any
		// other value, or a missing key, disables the chart buttons.
		return (property != null && (property.trim().equalsIgnoreCase("png")
				|| property.trim().equalsIgnoreCase("jpg")));
	}

	/**
	 * erzeugt im htmlDir position.css, index.html, index2.html, navi.html und
	 * je seite eine html-datei.
	 */
	public void writeHtml() throws Exception {
		// feststellen, ob charts vorhanden sind und wieviele ebenen es gibt:
		hasCharts = false;
		// This is the deepest HTML level of any page, and it is used only to size naviHeight.
		int comboCount = 0;
		for (int index = 0; index < paperElements.size(); index++) {
			final B2PaperElement pE = (B2PaperElement) paperElements.get(index);
			if (pE.isChart) {
				hasCharts = true;
			}
			comboCount = Math.max(comboCount, pE.getHtmlLevel());
		}
		// The scaling is done in place, as noted on the fields.
		fixedTop = (int)(fixedTop * B2Draw.htmlSizeFactor);
		colTop = (int)(colTop * B2Draw.htmlSizeFactor);
		colHeight = (int)(colHeight * B2Draw.htmlSizeFactor);
		colWidth = (int)(colWidth * B2Draw.htmlSizeFactor);
		//
		// datei position.css erstellen......................................
		//
		int naviWidth = (int)(200.0 * B2Draw.htmlSizeFactor);
		int naviFontSize = (int)(10.0 * B2Draw.htmlSizeFactor);
		int naviBtnHeight = (int)(16.0 * B2Draw.htmlSizeFactor);
		int naviBtnLinkWidth = (int)(24.0 * B2Draw.htmlSizeFactor);
		int naviBtnChartWidth = 0;
		if (withCharts() && hasCharts) {
			naviBtnChartWidth = (int)(30.0 * B2Draw.htmlSizeFactor);
		}
		naviWidth += (naviBtnLinkWidth + naviBtnChartWidth);
		// For example, with a factor of 1.0 and comboCount 3 the height is max(40, 3 * 30 * 1.0) =
		// 90. With a factor of 1.5 it is max(60, 3 * 28 * 1.5) = 126, because each level shrinks
		// by 4 per unit of factor above 1.
		naviHeight = Math.max((int)(naviHeight * B2Draw.htmlSizeFactor),
				(int)(comboCount * (30.0 - 4.0 * (B2Draw.htmlSizeFactor - 1.0)) * B2Draw.htmlSizeFactor));
		B2FileOutputStream oStream = new B2FileOutputStream(new File(htmlDir + "position.css"));
		oStream.schreibe("div#fixeddata {");
		oStream.schreibe("  top: " + fixedTop + "px;");
		oStream.schreibe("}");
		oStream.schreibe("div#floatdata {");
		oStream.schreibe("  top: " + fixedTop + "px;");
		// The floating divs are shifted left by the fixed column width, so their first colWidth
		// pixels sit under the fixed frame.
		oStream.schreibe("  left: -" + colWidth + "px;");
		oStream.schreibe("}");
		oStream.schreibe("div#colfixed {");
		oStream.schreibe("  top: " + colTop + "px;");
		oStream.schreibe("}");
		oStream.schreibe("div#colfloat {");
		oStream.schreibe("  top: " + colTop + "px;");
		oStream.schreibe("  left: -" + colWidth + "px;");
		oStream.schreibe("}");
		oStream.schreibe("table.head {");
		oStream.schreibe("  height: " + naviHeight + "px;");
		oStream.schreibe("}");
		oStream.schreibe("td.navi {");
		oStream.schreibe("  width: " + naviWidth + "px;");
		oStream.schreibe("}");
		oStream.schreibe("div.navix select {");
		oStream.schreibe("  font-size: " + naviFontSize + "px;");
		oStream.schreibe("  width: " + (naviWidth - naviBtnLinkWidth - naviBtnChartWidth) + "px;");
		oStream.schreibe("}");
		oStream.schreibe("table.navix img {");
		oStream.schreibe("  height: " + naviBtnHeight + "px;");
		oStream.schreibe("}");
		oStream.schreibe("td#headline1 {");
		oStream.schreibe("  font-size: " + (naviFontSize + 8) + "px;");
		oStream.schreibe("}");
		oStream.schreibe("td#headline2 {");
		oStream.schreibe("  font-size: " + (naviFontSize + 6) + "px;");
		oStream.schreibe("}");
		oStream.schreibe("tr#naviButtonRow {");
		oStream.schreibe("  font-size: " + (naviFontSize + 1) + "px;");
		oStream.schreibe("}");
		// HtmlLogoWidth is written verbatim as a pixel width.
		if (properties.getProperty("HtmlLogoWidth") != null) {
			oStream.schreibe("td.logo img {");
			oStream.schreibe("  width: " + properties.getProperty("HtmlLogoWidth") + "px;");
			oStream.schreibe("}");
		}
		if (!withHtmlButtons) {
			oStream.schreibe("div#naviButtons {");
			oStream.schreibe("  display:none;");
			oStream.schreibe("}");
		}
		oStream.close();
		//
		// startseite index.html bauen.......................................
		//
		String titleTag = properties.getProperty("HtmlTitel") == null ? getHtmlFileName() + "-0001"
				: properties.getProperty("HtmlTitel").trim();
		oStream = new B2FileOutputStream(new File(htmlDir + "index.html"));
		oStream.schreibe("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Frameset//EN\">");
		oStream.schreibe("<html>");
		oStream.schreibe("<head>");
		oStream.schreibe("<meta http-equiv=\"content-type\" content=\"text/html; charset=ISO-8859-1\">");
		// index.html only shows a loading message; its meta refresh moves to sorry.html after 3
		// seconds.
		oStream.schreibe("<meta http-equiv=\"refresh\" content=\"3; URL=sorry.html\">");
		oStream.schreibe("<title>");
		oStream.schreibe(titleTag);
		oStream.schreibe("</title>");
		oStream.schreibe("<script src=\"scripts.js\"></script>");
		oStream.schreibe("<link rel=\"stylesheet\" type=\"text/css\" href=\"standard.css\"/>");
		oStream.schreibe("<link rel=\"stylesheet\" type=\"text/css\" href=\"position.css\"/>");
		oStream.schreibe("</head>");
		oStream.schreibe("<body onload=\"testBrowser()\">");
		oStream.schreibe("<h2>");
		oStream.schreibe(titleTag + " wird geladen....");
		oStream.schreibe("<hr>");
		oStream.schreibe("</h2>");
		oStream.schreibe("<h3>");
		oStream.schreibe("F\u00fcr die Anzeige muss Ihr Browser \u00fcber Javascript verf\u00fcgen und Frames anzeigen!");
		oStream.schreibe("</h3>");
		oStream.schreibe("</body>");
		oStream.schreibe("</html>");
		oStream.close();
		//
		// frameset bauen....................................................
		//
		oStream = new B2FileOutputStream(new File(htmlDir + "index2.html"));
		writeHtmlHead(oStream);
		// The row sizes are a zero-height data frame, then the navigation bar at naviHeight, then
		// the column header at colHeight, then the rest for data. initData receives the name of
		// the first page file.
		oStream.schreibe("<frameset id=\"mainframeset\" rows=\"0," + naviHeight + "," + colHeight
				+ ",*\" frameborder=\"0\" framespacing=\"0\" onLoad=\"initData('" + getHtmlFileName() + "-0001.html')\">");
		oStream.schreibe("  <frame name=\"dataframe\">");
		oStream.schreibe(
				"  <frame name=\"naviframe\" src=\"navi.html\" scrolling=\"NO\" marginheight=\"0\" marginwidth=\"0\">");
		// Both inner framesets split at colWidth into a fixed part and a scrolling part, so the
		// header columns and the data columns line up.
		oStream.schreibe("  <frameset id=\"frameset1\" cols=\"" + colWidth + ",*\" frameborder=\"0\" framespacing=\"0\">");
		oStream.schreibe("    <frame name=\"colfixed\" src=\"colfixed.html\" scrolling=\"NO\" marginheight=\"0\" marginwidth=\"0\">");
		oStream.schreibe("    <frame name=\"colfloat\" src=\"colfloat.html\" scrolling=\"NO\" marginheight=\"0\" marginwidth=\"0\">");
		oStream.schreibe("  </frameset>");
		oStream.schreibe("  <frameset id=\"frameset2\" cols=\"" + colWidth + ",*\" frameborder=\"0\" framespacing=\"0\">");
		oStream.schreibe("    <frame name=\"fixedframe\" src=\"fixeddata.html\" scrolling=\"NO\" marginheight=\"0\" marginwidth=\"0\">");
		oStream.schreibe("    <frame name=\"floatframe\" src=\"floatdata.html\" scrolling=\"AUTO\" marginheight=\"0\" marginwidth=\"0\">");
		oStream.schreibe("  </frameset>");
		oStream.schreibe("  <noframes>");
		oStream.schreibe("    SORRY, NO FRAMES!");
		oStream.schreibe("  </noframes>");
		oStream.schreibe("</frameset>");
		oStream.schreibe("</html>");
		oStream.close();
		//
		// navigations-Page bauen............................................
		//
		oStream = new B2FileOutputStream(new File(htmlDir + "navi.html"));
		writeHtmlHead(oStream);
		oStream.schreibe("<body onload=\"initNavi()\" onselectstart=\"disableSelection()\">");
		oStream.schreibe("<table class=\"head\" cellspacing=\"0\" border=\"0\">");
		oStream.schreibe("<tr>");
		// With buttons enabled, the navigation cell spans both rows so that the button row can sit
		// under the title and logo.
		if (withHtmlButtons) {
			oStream.schreibe("<td rowspan=\"2\" class=\"navi\"><div class=\"navix\" id=\"navi\"></div></td>");
		} else {
			oStream.schreibe("<td class=\"navi\"><div class=\"navix\" id=\"navi\"></div></td>");
		}
		oStream.schreibe("<td class=\"title\">");
		oStream.schreibe("<div>");
		oStream.schreibe("<table cellspacing=\"0\" border=\"0\">");
		oStream.schreibe("<tr><td id=\"headline1\">" + htmlHeadLine1 + "</td></tr>");
		oStream.schreibe("<tr><td id=\"headline2\">" + htmlHeadLine2 + "</td></tr>");
		oStream.schreibe("</table>");
		oStream.schreibe("</div>");
		oStream.schreibe("</td>");
		oStream.schreibe("<td class=\"logo\">");
		oStream.schreibe("<div>");
		if (properties.getProperty("HtmlLogoLink") != null) {
			oStream.schreibe("<a href=\"" + properties.getProperty(
					"HtmlLogoLink") + "\" target=\"_blank\"><img border=\"0\" src=\"images/logo.gif\"></a>");
		} else {
			oStream.schreibe("<img src=\"images/logo.gif\">");
		}
		oStream.schreibe("</div>");
		if (!withHtmlButtons) {
			oStream.schreibe("<div id=\"naviButtons\" />");
		}
		oStream.schreibe("</td>");
		oStream.schreibe("</tr>");
		if (withHtmlButtons) {
			oStream.schreibe("<tr id=\"naviButtonRow\">");
			oStream.schreibe("<td colspan=\"2\">");
			oStream.schreibe("<div id=\"naviButtons\" />");
			oStream.schreibe("</td>");
			oStream.schreibe("</tr>");
		}
		oStream.schreibe("</table>");
		oStream.schreibe("</body>");
		oStream.schreibe("</html>");
		oStream.close();
		//
		// link-eintraege aus den properties (text@ziel)
		//
		for (int i = 0; i < 100; i++) {
			if (properties.containsKey("link" + i)) {
				final String[] s = properties.getProperty("link" + i).split("@");
				htmlCbxItems[0].put(s[0], s[1]);
			}
		}
		//
		// initial-selection fuer das level-0-combo selektieren
		//
		htmlCbxItemsDefault[0] = htmlHeadLine1;
		htmlCbxItems[0].put(htmlHeadLine1, "index.html");
		//
		// dateien erzeugen
		//
		for (int index = 0; index < paperElements.size(); index++) {
			pageCounter = index + 1;
			// Progress is logged every 10 pages, and the total is logged after the loop.
			if ((index + 1) % 10 == 0) {
				B2Protocol.protocol("  aufbereitet ... : " + (index + 1) + " Seiten.");
			}
			final B2PaperElement pE = (B2PaperElement) paperElements.get(index);
			// The file name is the layout name, "-", the 1-based page number as four characters
			// from B2Convert.toChars, then ".html".
			final String htmlFile = getHtmlFileName() + "-" + new String(B2Convert.toChars(index + 1, 4)) + ".html";
			final String htmlPath = htmlDir + htmlFile;
			oStream = new B2FileOutputStream(new File(htmlPath));
			writeHtmlHead(oStream);
			// Chart pages get only the loadChart body, with no style or script hooks.
			if (pE.isChart) {
				oStream.schreibe("<body id=\"chart\" onload=\"loadChart()\">");
			} else {
				oStream.schreibe("<body id=\"content\" style=\"white-space:nowrap\">");
				// The empty span has the scaled paper width plus both margins, which fixes the
				// page width in the browser.
				oStream.schreibe("<span style=\"position:absolute; text-align:right;left:0;width:"
						+ B2Draw.asPt(pE.htmlScaleFactor * (getPapierBreite() + getRandLinks() + getRandRechts()))
						+ "\">&nbsp;</span>");
				oStream.schreibe("<style type=\"text/css\">");
				oStream.schreibe("<!--");
				// addStyleTags and addOnLoadScript are empty by default. Subclasses can add CSS
				// here and add statements to the body of loadContent.
				addStyleTags(oStream, pE);
				oStream.schreibe("-->");
				oStream.schreibe("</style>");
				oStream.schreibe("<script type=\"text/javascript\">");
				oStream.schreibe("<!--");
				oStream.schreibe("function loadContent() {");
				addOnLoadScript(oStream, pE);
				oStream.schreibe("}");
				oStream.schreibe("-->");
				oStream.schreibe("</script>");
			}
			// The navigation block is written before the page content, and writeHtmlData updates
			// the shared combo state as it does so.
			writeHtmlData(oStream, htmlFile, pE);
			// Each page is drawn from origin 0,0 with a new initial context and its own
			// htmlScaleFactor.
			pE.writeHtml(0, 0, oStream, getInitialContext(), pE.htmlScaleFactor);
			oStream.schreibe("<script type=\"text/javascript\">");
			oStream.schreibe("<!--");
			oStream.schreibe("function loaded() {");
			oStream.schreibe("  return true;");
			oStream.schreibe("}");
			oStream.schreibe("//-->");
			oStream.schreibe("</script>");
			oStream.schreibe("</body>");
			oStream.schreibe("</html>");
			oStream.close();
		}
		B2Protocol.protocol("  aufbereitet ... : " + paperElements.size() + " Seiten.");
	}

	/**
	 * schreibt die navigations-combos und buttons einer seite.
	 * 
	 * @param oStream ausgabedatei der seite
	 * @param htmlFile name der html-datei der seite
	 */
	private void writeHtmlData(B2FileOutputStream oStream, String htmlFile, B2PaperElement paperElement)
			throws Exception {
		// These trace lines, and the ones that follow, use protocol level 150.
		B2Protocol.protocol(150, "-- " + htmlFile + "-- ");
		B2Protocol.protocol(150, "Level: " + paperElement.getHtmlLevel());
		B2Protocol.protocol(150, "Parent: " + paperElement.getHtmlParent());
		B2Protocol.protocol(150, "Node: " + paperElement.getHtmlNode());
		//
		// ab der aktuellen ebene combos und defaults zuruecksetzen
		//
		if (paperElement.getHtmlLevel() > -1) {
			B2Protocol.protocol(150, "Clear Defaults " + paperElement.getHtmlLevel() + "-" +
					(HTML_MAX_LEVEL - 1));
			for (int i = paperElement.getHtmlLevel(); i < HTML_MAX_LEVEL; i++) {
				htmlCbxItems[i].clear();
				htmlCbxItemsDefault[i] = "";
			}
			htmlCbxItemsDefault[paperElement.getHtmlLevel()] = paperElement.getHtmlNode() + " - " +
					paperElement.getCbxText();
		}
		//
		// die gefundenen dateien und knoten in den cbx-arrays aktualisieren
		//
		final ArrayList htmlButtonTags = new ArrayList();
		final Iterator it = targets.keySet().iterator();
		while (it.hasNext()) {
			final String key = it.next().toString();
			// These are string comparisons. For level 1 the window runs from "1@" to "3@", so keys
			// starting "1@" or "2@" match, and "10@..." does not, because '0' sorts before '@'.
			// Keys starting with "Chart" sort above every digit and are skipped.
			int c1 = key.compareTo(paperElement.getHtmlLevel() + "@");
			int c2 = key.compareTo(paperElement.getHtmlLevel() + 2 + "@");
			//
			// key ist aufgegliedert in
			// level,parent,node,text,buttonText
			//
			if (c1 >= 0 && c2 <= 0) {
				final String data = targets.get(key).toString();
				// The limit -1 keeps empty fields, so a key such as "1@P@N@@B" still yields five
				// fields, with s[3] empty.
				String[] s = key.split("@", -1);
				final String cbxText = s[2] + " - " + s[3];
				final int levelIdx = Integer.valueOf(s[0]).intValue();
				// Entries at or above the current level count only if they have the same parent.
				// At the current level and the same node they become buttons: the page's own
				// button is plain text, and the others are links that call clickHtmlButton with
				// the target.
				if (levelIdx <= paperElement.getHtmlLevel()) {
					// aktuellen parent checken,
					// combos und buttons speichern
					if (s[1].equals(paperElement.getHtmlParent())) {
						// nur buttons der current anzeige selektieren
						if (levelIdx == paperElement.getHtmlLevel()) {
							if (s[2].equals(paperElement.getHtmlNode())) {
								if (s[4].equals(paperElement.getHTMLButton())) {
									htmlButtonTags.add("&nbsp;<span>&nbsp;" + s[4] + "&nbsp;</span>");
								} else {
									htmlButtonTags.add("&nbsp;&nbsp;" + "<a href=\"#\" onClick=\"clickHtmlButton('"
											+ data + "')\">" + s[4] + "</a>" + "&nbsp;");
								}
							}
						}
						// combo-items anbieten
						if (s[3].length() != 0) {
							if (s[4].equals(paperElement.getHTMLButton())) {
								htmlCbxItems[levelIdx].put(cbxText, data);
							}
						}
					}
					continue;
				}
				// hoehere ebenen: combos mit den kindern des aktuellen knotens fuellen
				if (!htmlCbxItems[levelIdx].containsKey("Ausw\u00e4hlen")) {
					htmlCbxItems[levelIdx].put("Ausw\u00e4hlen", "");
				}
				if (s[3].length() != 0) {
					if (!htmlCbxItems[levelIdx].containsKey(cbxText)) {
						if (s[1].equals(paperElement.getHtmlParent() + paperElement.getHtmlNode())) {
							htmlCbxItems[levelIdx].put(cbxText, data);
						}
					}
				}
			}
		}
		//
		// die dem parent entsprechenden items im uebergeordneten cbx selektieren:
		//
		if (paperElement.getHtmlLevel() - 1 > -1) {
			final Iterator it1 = htmlCbxItems[paperElement.getHtmlLevel() - 1].keySet().iterator();
			while (it1.hasNext()) {
				final String k = it1.next().toString();
				final String[] ka = k.split("-", -1);
				if (paperElement.getHtmlParent().endsWith(ka[0].trim())) {
					htmlCbxItemsDefault[paperElement.getHtmlLevel() - 1] = k;
				}
			}
		}
		// print all + default
		for (int i = 0; i <= paperElement.getHtmlLevel(); i++) {
			B2Protocol.protocol(150, "Default[" + i + "]=" + htmlCbxItemsDefault[i]);
		}
		for (int i = 1; i < HTML_MAX_LEVEL; i++) {
			final Iterator it1 = htmlCbxItems[i].keySet().iterator();
			while (it1.hasNext()) {
				final String k = it1.next().toString();
				final String d = (String)htmlCbxItems[i].get(k);
				B2Protocol.protocol(150, i + ": " + k + "=" + d);
			}
		}
		//
		// die combos einbauen
		//
		oStream.schreibe("<div id=\"htmldata\" class=\"navix\">");
		oStream.schreibe("  <form name=\"selectIt\" action=\"\">");
		oStream.schreibe("  <table class=\"navix\">");
		// Chart pages get an empty form table without combos.
		if (!paperElement.isChart) {
			oStream.schreibe("  <tr><td id=\"navixselect\">");
			oStream.schreibe("    <select size=1 name=\"level0\" onChange=\"selectLevel0()\">");
			final Iterator it1 = htmlCbxItems[0].keySet().iterator();
			while (it1.hasNext()) {
				final String key = it1.next().toString();
				final String data = htmlCbxItems[0].get(key).toString();
				if (key.equals(htmlCbxItemsDefault[0])) {
					oStream.schreibe("      <option selected value=\"" + data + "\">" + key);
				} else {
					oStream.schreibe("      <option value=\"" + data + "\">" + key);
				}
			}
			oStream.schreibe("    </select>");
			oStream.schreibe("  </td>");
			oStream.schreibe("  <td id=\"navixbutton\" >");
			oStream.schreibe("    <a href=\"#\"><img border=\"0\" src=\"images/link.gif\" onClick=\"selectLevel0()\"></a>");
			// The level-0 chart button opens the target stored under pieAnchor.
			if (withCharts() && hasCharts) {
				oStream.schreibe("    <a href=\"#\"><img border=\"0\" src=\"images/chart.gif\" onClick=\"openChart('"
						+ targets.get(pieAnchor) + "')\"></a>");
			}
			oStream.schreibe("  </td>");
			oStream.schreibe("  </tr>");
			//
			// combos der weiteren ebenen
			//
			for (int i = 1; i <= (paperElement.getHtmlLevel() < HTML_MAX_LEVEL - 1 ? paperElement.getHtmlLevel() + 1
					: paperElement.getHtmlLevel()); i++) {
				Object chart = null;
				boolean itemSelected = true;
				if (htmlCbxItems[i].size() > 0) {
					oStream.schreibe("  <tr><td id=\"navixselect\">");
					oStream.schreibe("    <select size=1 name=\"level" + i + "\" onChange=\"selectLevel" + i + "()\">");
					final Iterator it2 = htmlCbxItems[i].keySet().iterator();
					while (it2.hasNext()) {
						final String key = it2.next().toString();
						final String data = htmlCbxItems[i].get(key).toString();
						B2Protocol.protocol(150, ">" + key + "< = >" + htmlCbxItemsDefault[i] + "<");
						if (key.equals(htmlCbxItemsDefault[i])) {
							itemSelected = true;
							// The chart for a level is looked up under "Chart" plus the selected
							// label, and the chart button appears only if such an entry exists.
							chart = targets.get("Chart" + key);
							oStream.schreibe("      <option selected value=\"" + data + "\">" + key);
						} else {
							oStream.schreibe("      <option value=\"" + data + "\">" + key);
						}
					}
					oStream.schreibe("    </select>");
					oStream.schreibe("  </td>");
					oStream.schreibe("  <td id=\"navixbutton\" >");
					if (itemSelected) {
						oStream.schreibe("    <a href=\"#\"><img border=\"0\" src=\"images/link.gif\" onClick=\"selectLevel" + i
								+ "()\"></a>");
						if (withCharts() && hasCharts) {
							if (chart != null) {
								oStream.schreibe("    <a href=\"#\"><img border=\"0\" src=\"images/chart.gif\" onClick=\"openChart('"
										+ chart + "')\"></a>");
							}
						}
					}
					oStream.schreibe("  </td>");
					oStream.schreibe("  </tr>");
				}
			}
		}
		oStream.schreibe("  </table>");
		oStream.schreibe("  </form>");
		oStream.schreibe("</div>");
		//
		// buttons einbauen..................................................
		//
		oStream.schreibe("<div id=\"htmldataButtons\">");
		// All button tags are joined into a single output line.
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < htmlButtonTags.size(); i++) {
			sb.append(htmlButtonTags.get(i));
		}
		oStream.schreibe(sb.toString());
		oStream.schreibe("</div>");
	}

	/**
	 * schreibt den html-kopf.
	 */
	private void writeHtmlHead(B2FileOutputStream oStream) throws Exception {
		// The title is chosen exactly as titleTag in writeHtml. Callers write the body themselves.
		oStream.schreibe("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Frameset//EN\">");
		oStream.schreibe("<html>");
		oStream.schreibe("<head>");
		oStream.schreibe("<meta http-equiv=\"content-type\" content=\"text/html; charset=ISO-8859-1\">");
		oStream.schreibe("<title>");
		oStream.schreibe(
				properties.getProperty("HtmlTitel") == null ? getHtmlFileName() + "-0001" : properties.getProperty(
						"HtmlTitel").trim());
		oStream.schreibe("</title>");
		oStream.schreibe("<script src=\"scripts.js\"></script>");
		oStream.schreibe("<link rel=\"stylesheet\" type=\"text/css\" href=\"standard.css\"/>");
		oStream.schreibe("<link rel=\"stylesheet\" type=\"text/css\" href=\"position.css\"/>");
		oStream.schreibe("</head>");
	}

	/**
	 * writeHtml calls this inside a style element for non-chart pages only.
	 */
	protected void addStyleTags(B2FileOutputStream oStream, B2PaperElement paperElement) throws Exception {
	}

	/**
	 * Whatever this writes becomes the body of the loadContent function, for non-chart pages only.
	 */
	protected void addOnLoadScript(B2FileOutputStream oStream, B2PaperElement paperElement) throws Exception {
	}

	/**
	 * This returns 40 until writeHtml has recomputed the height.
	 */
	protected int getNaviHeight() {
		return naviHeight;
	}

	public String getDruckSeitenInfo(int index) {
		// By default a layout reports no extra information for any page index.
		return "";
	}
}
