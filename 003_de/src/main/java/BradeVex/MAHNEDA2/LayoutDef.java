/*
 * Builds the printable pages of a dunning letter, one letter per reminder, from the reminder data
 * by filling nested B2PaperElement grids: page, header, content, footer, address block, reminder
 * texts and the item table. ieListePreparePrint sorts the reminders and calls
 * ieMahnungPreparePrint for each one. That method first builds the address, text, sum and footer
 * blocks, because their heights feed the page-break test in checkVorschub. It then fills the table
 * row by row and hands each full page to ieSeite, which assembles and collects it. The fields
 * seite and lastPage hold the page counter and must be reset per reminder before any page is
 * emitted.
 */
package BradeVex.MAHNEDA2;

import BradeVex.MAHNEDA.Constants;
import BradeVex.MAHNEDA.IeListe;
import BradeVex.MAHNEDA.IeMahnung;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Image;
import java.io.File;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * This is the definition of a printable reminder document for MAHNEDA2.
 */
public class LayoutDef extends BradeVex.MAHNEDA.LayoutDef implements Constants {

	
	/**
	 * Column widths of the whole page.
	 */
	private int[] columnsSeite = {75, 10, 135, 1653};
	/**
	 * The whole page.
	 */
	public B2PaperElement peSeite = new B2PaperElement(this, columnsSeite);
	
	/**
	 * Column widths of the page header.
	 */
	private int[] columnsSeitenKopf = {20, 520, 20, 793, 300};
	/**
	 * The page header.
	 */
	public B2PaperElement peSeitenKopf = new B2PaperElement(this, columnsSeitenKopf);
	
	/**
	 * Column widths of the page content.
	 */
	private int[] columnsSeitenInhalt = {1653};
	/**
	 * The page content.
	 */
	public B2PaperElement peSeitenInhalt = new B2PaperElement(this, columnsSeitenInhalt);


	
	/**
	 * Column widths of the page footer.
	 */
	private int[] columnsSeitenFuss = {20, 180, 150, 492, 180, 150, 491};
	/**
	 * The page footer.
	 */
	public B2PaperElement peSeitenFuss = new B2PaperElement(this, columnsSeitenFuss);
	
	/**
	 * Column widths of the address block.
	 */
	private int[] columnsAdressdaten = {140, 1080, 440};
	/**
	 * The address block.
	 */
	public B2PaperElement peAdressdaten = new B2PaperElement(this, columnsAdressdaten);
	
	/**
	 * Column widths of the left part of the address block.
	 */
	private int[] columnsAdressdatenLinks = {1290};
	/**
	 * The left part of the address block.
	 */
	public B2PaperElement peAdressdatenLinks = new B2PaperElement(this, columnsAdressdatenLinks);
	
	/**
	 * Column widths of the right part of the address block.
	 */
	private int[] columnsAdressdatenRechts = {80, 360};
	/**
	 * The right part of the address block.
	 */
	public B2PaperElement peAdressdatenRechts = new B2PaperElement(this, columnsAdressdatenRechts);
	
	/**
	 * Column widths of the clerk's data.
	 */
	private int[] columnsSachbearbeiter = {365};
	/**
	 * The clerk's data.
	 */
	public B2PaperElement peSachbearbeiter = new B2PaperElement(this, columnsSachbearbeiter);

	/**
	 * A horizontal PaperElement's columns configuration. The parts configure the senders address line and the receiver's address.
	 */
	private int[] columnsAnschrift = {20, 830};
	/**
	 * The address part of the first vertical PaperElement.
	 */
	public B2PaperElement peAnschrift = new B2PaperElement(this, columnsAnschrift);

	/**
	 * A horizontal PaperElement's columns configuration. The parts configure the reminder text part of the first vertical PaperElement.
	 */
	private int[] columnsMahntext = {1403, 250};
	/**
	 * The reminder text part of the first vertical PaperElement.
	 */
	public B2PaperElement peMahntext = new B2PaperElement(this, columnsMahntext);

	/**
	 * The reminder text part 2, printed on the last page.
	 */
	public B2PaperElement peMahntext2 = new B2PaperElement(this, columnsMahntext);

	/**
	 * Column widths of the table.
	 */
	public int[] columnsTabelle = {1653};
	/**
	 * The table.
	 */
	public B2PaperElement peTabelle = new B2PaperElement(this, columnsTabelle);

	/**
	 * Column widths of the table heading, carry-over and sum rows.
	 */
	private int[] columnsTabelleKopf = {20, 663, 50, 160, 50, 280, 50, 350, 40};
	/**
	 * The table heading.
	 */
	public B2PaperElement peTabelleKopf = new B2PaperElement(this, columnsTabelleKopf);
	/**
	 * The table's carry-over row.
	 */
	public B2PaperElement peTabelleUebertrag = new B2PaperElement(this, columnsTabelleKopf);

	/**
	 * The table's sum rows.
	 */
	public B2PaperElement peTabelleSumme = new B2PaperElement(this, columnsTabelleKopf);


	
	/**
	 * Column widths of the table content.
	 */
	private int[] columnsTabelleInhalt = {20, 50, 613, 50, 160, 50, 280, 50, 350, 40};
	/**
	 * The table content.
	 */
	public B2PaperElement peTabelleInhalt = new B2PaperElement(this, columnsTabelleInhalt);

	/**
	 * Current page number.
	 */
	public int seite = 1;
	/**
	 * Lastpage container.
	 */
	public B2InfoContainer lastPage;

	/**
	 * Logo loaded by buildAdressen on its first call and reused for every later reminder.
	 */
	public Image logoImage;
	
	/**
	 * Zero means no logo lookup has run yet; buildAdressen then sets one of the IMAGE_ values, and
	 * IMAGE_NONE keeps a missing logo from being searched for again.
	 */
	public int imageType = 0;
	/**
	 * Each size value matches the file that was found (mahnung.jpg, mahnung_large.jpg,
	 * mahnung_xxl.jpg) and selects the height and offset used when the logo is placed.
	 */
	public static int IMAGE_SMALL = 1;
	public static int IMAGE_LARGE = 2;
	public static int IMAGE_XXL = 3;
	public static int IMAGE_NONE = 4;

	/**
	 * Creates the reminder layout.
	 * @throws Exception
	 */
	public LayoutDef() throws Exception {
		// The base constructor runs before the orientation is set, so the orientation value
		// overrides whatever the base class sets.
		super();
        setDefaultOrientation(1);
	}

	/**
	 * Sort modes used by ieListePreparePrint to build the TreeMap keys; initialize sets sortMode
	 * from the properties.
	 */
	final int SORT_MODE_NONE = 0;
	final int SORT_MODE_PLZ = 1;
	final int SORT_MODE_KASSZEI = 2;
	int sortMode = SORT_MODE_NONE;
	
	/**
	 * Reads the sort mode and the vertical address offset from the properties.
	 */
	@Override
	public void initialize() throws Exception {
		// The value must match exactly, including case; any other value, or a missing key (empty
		// default), leaves the reminders unsorted.
		if (properties.getProperty("sortierung","").equals("kassenzeichen")) {
			sortMode = SORT_MODE_KASSZEI;
		}
		else if (properties.getProperty("sortierung","").equals("postleitzahl")) {
			sortMode = SORT_MODE_PLZ;
		}
		else {
			sortMode = SORT_MODE_NONE;
		}
		
		try {
			// A missing key passes null to parseInt, which throws like a non-numeric value, so
			// both cases fall back to an offset of 0.
			aAdjust = Integer.parseInt(properties.getProperty("AdresseH"));
		} catch (Exception e2) {
			aAdjust = 0;
		}
	}

	/**
	 * Wegen HTML aufgebohrt.
	 * @return Papierhöhe, bei HTML-Ausgabe vergrößert.
	 */
	@Override
	public int getPapierHoehe()
	{
		// For HTML output the page is made 2500 units tall plus both margins (the top margin here
		// is 50), so content is not cut into print-sized pages.
		if (isHtml)
			return 2500+getRandOben()+getRandUnten();
		else
			return papierHoehe;
	}
	
	/**
	 * Extra downward shift between the right and the left address parts, read from the property
	 * AdresseH in initialize.
	 */
	protected int aAdjust = 0;
	
	/**
	 * Sorts the reminders and prepares each one for printing.
	 * @param ie
	 * @throws Exception
	 */
	@Override
	public void ieListePreparePrint(IeListe ie) throws Exception
	{
			
		// Keys are strings, so the TreeMap returns the reminders in ascending string order of the
		// sort value followed by the counter text.
		TreeMap tm = new TreeMap();
		String s;
		int counter = 0; 

		if (sortMode == SORT_MODE_KASSZEI ) { 
			B2Protocol.protocol("Sortierung nach Kassenzeichen");
		}
		else if (sortMode == SORT_MODE_PLZ ) { 
			B2Protocol.protocol("Sortierung nach Postleitzahl");
		}
		else { 
			B2Protocol.protocol("Sortierung nach nichts");
		}
			
		ie.setFirstElement();
		while (ie.element != null)
		{
			
			if (sortMode == SORT_MODE_KASSZEI ) {
				// Sorting by cash reference alone; equal references are kept apart and ordered by
				// the appended counter.
				s = ie.element.kassenzeichen.toString();
			}
			else if (sortMode == SORT_MODE_PLZ ) {
				// Postal code first, then cash reference, so reminders are grouped by postal code
				// and ordered by reference within each group.
				s = ie.element.getPlz() + ie.element.kassenzeichen.toString();
			}
			else {
				// With no sort mode the key is only the counter text, so the order follows that
				// text.
				s = "";
			}
			// the running counter keeps keys unique and preserves the input order
			s += new String(B2Convert.toChars(counter++, 8));
			tm.put(s, ie.element);
			ie.setNextElement();
		}

		// Each reminder is printed in key order and gets its own page numbering.
		Iterator iterator = tm.keySet().iterator();
		while (iterator.hasNext()) {
			IeMahnung iem = (IeMahnung) tm.get(iterator.next());
			// The page counter and the shared last-page container must be fresh before each
			// reminder, otherwise numbering would continue from the previous letter.
			seite = 1;
			lastPage = new B2InfoContainer("" + seite);
			ieMahnungPreparePrint(iem);
		}
	}

	/**
	 * Lays out one reminder: builds the fixed blocks, then fills the table and emits a page
	 * whenever the next content would reach the footer. uebertrag is the running sum of open
	 * amounts carried into each carry-over row.
	 */
	public void ieMahnungPreparePrint(IeMahnung ie) throws Exception {
		boolean ersteSeite = true;
		long uebertrag = 0l;
		
		// These blocks are built before the table because the page-break checks below read their
		// heights (address, reminder text, sum row, closing text, footer).
		buildAdressen(ie);
		buildMahntext(ie);
		buildTabelleSumme(ie);
		buildMahntext2(ie);
		
		buildSeitenFuss(ie);
		
		// The table always starts with its heading at position 0; the content element is collected
		// separately and placed under the heading when a page is closed.
		peTabelle.initialize();
		buildTabelleKopf(ie);
		peTabelle.put(0, peTabelleKopf);
		
		peTabelleInhalt.initialize();
		
		ie.setFirstElement();
		while (ie.element != null) {
			// The item's open amount is added before its row is written, so a carry-over built
			// right after this item already includes it.
			uebertrag += ie.element.offBetrag.getContentUnscaled();
			peTabelleInhalt.newLine();
			// Content columns are shifted by one against the heading columns because the heading's
			// 663-wide column is split into 50 and 613 here. Heading columns 1, 3, 5 and 7 start
			// at the same x as content columns 1, 4, 6 and 8 (20, 733, 943, 1273).
			peTabelleInhalt.put(1, 1, 12, ie.element.posNum.toExternalString(), 0);
			peTabelleInhalt.put(2, 1, 12, ie.element.posText.toExternalString(), 0);
			peTabelleInhalt.put(4, 1, 12, ie.element.faellDat.toExternalString(), 0);
			peTabelleInhalt.put(6, 1, 12, ie.element.fordBetrag.toExternalString(), 1);
			peTabelleInhalt.put(8, 1, 12, ie.element.offBetrag.toExternalString(), 1);
			ie.element.setFirstElement();
			while (ie.element.element != null) {
				// Only sub-entries with a non-blank first text get a line; the three texts are
				// trimmed and joined with single spaces.
				if (ie.element.element.text1.toExternalString().trim().length() > 0) {
					peTabelleInhalt.newLine(0.8);
					peTabelleInhalt.put(2, 1, 11, 
								  ie.element.element.text1.toExternalString().trim()
								+ " "
								+ ie.element.element.text2.toExternalString().trim()
								+ " "
								+ ie.element.element.text3.toExternalString().trim()
								, 0);
					// Vorschubprüfung
					// Addiere den Vorschub des gesamten Adressteiles, der nun nicht mehr belegt ist
					int addForFirstPage = 0;
					// On the first page the address block and the reminder text take space above
					// the table, so their heights plus 84 count as used; every page adds 30.
					if (ersteSeite) addForFirstPage = peAdressdaten.getTomsHeight()+peMahntext.getTomsHeight()+84;
					addForFirstPage += 30;
					// The reserve counts the table heading and the content so far. If this is the
					// last sub-entry of the last item, it also counts the sum block that must
					// follow; otherwise it counts 84. A true result means the page is full.
					if (
						checkVorschub(
							// ohne aktueller Haupt-, aber Unterposten als Unterreserve
							addForFirstPage + peTabelleKopf.getHeight()+peTabelleInhalt.getTomsHeight()
							// plus Gesamtsummenkopf als Unterreserve wenn der Posten einer ist
							+(( ie.nextMemberIndex >= ie.members.size()  && ie.element.nextMemberIndex >= ie.element.members.size() ) ? peTabelleSumme.getTomsHeight() : 84)
							, 1)) { // plus eine Zeile Reserve
						// Breche den Tabelleninhalt ab
						peTabelle.down(peTabelleKopf.getTomsHeight());
						// Closing the page: the content collected so far is placed under the
						// heading and followed by a carry-over row with the running total.
						peTabelle.put(0, peTabelleInhalt);
						// Baue Übertrag auf
						buildTabelleUebertrag(ie, uebertrag);
						// Move below the content and half a line further before the carry-over row
						// is placed.
						peTabelle.down(peTabelleInhalt.getTomsHeight());
						peTabelle.newLine(0.5);
						peTabelle.put(0, peTabelleUebertrag);
						// Emits the current page as first or following page, never as last. After
						// the first break ersteSeite stays false, so later reserves drop the
						// address and text heights.
						ieSeite(ie, ersteSeite, false);
						ersteSeite = false;
						// The table restarts with only its heading and empty content, ready for
						// the rows of the next page.
						peTabelle.initialize();
						peTabelle.put(0, peTabelleKopf);
						peTabelleInhalt.initialize();
					}
				}
				ie.element.setNextElement();
			}

			// Vorschubprüfung
			// Addiere den Vorschub des gesamten Adressteiles, der nun nicht mehr belegt ist
			int addForFirstPage = 0;
			if (ersteSeite) addForFirstPage = peAdressdaten.getTomsHeight()+peMahntext.getTomsHeight()+84;
			addForFirstPage += 30;
			// Same test after a whole item. Here the sum block is reserved as soon as no further
			// item follows, regardless of sub-entries.
			if (
				checkVorschub(
					// ohne aktueller Haupt-, aber Unterposten als Unterreserve
					addForFirstPage + peTabelleKopf.getHeight()+peTabelleInhalt.getTomsHeight()
					// plus Gesamtsummenkopf als Unterreserve wenn der Posten einer ist
					+(( ie.nextMemberIndex >= ie.members.size()) ? peTabelleSumme.getTomsHeight() : 84)
					, 1)) { // plus eine Zeile Reserve
					// Breche den Tabelleninhalt ab
				peTabelle.down(peTabelleKopf.getTomsHeight());
				peTabelle.put(0, peTabelleInhalt);
				// Baue Übertrag auf
				buildTabelleUebertrag(ie, uebertrag);
				peTabelle.down(peTabelleInhalt.getTomsHeight());
				peTabelle.newLine(0.5);
				peTabelle.put(0, peTabelleUebertrag);
				ieSeite(ie, ersteSeite, false);
				ersteSeite = false;
				peTabelle.initialize();
				peTabelle.put(0, peTabelleKopf);
				peTabelleInhalt.initialize();
			}
			else {		
				// Small gap between items when no page break happened; after a break the new page
				// starts without it.
				peTabelleInhalt.newLine(0.3);
			}
			ie.setNextElement();
		}
		// After the last item, the remaining content and then the sum block are placed under the
		// heading, and the cursor moves below the sum.
		peTabelle.down(peTabelleKopf.getTomsHeight());
		peTabelle.put(0, peTabelleInhalt);
		peTabelle.down(peTabelleInhalt.getTomsHeight());
		peTabelle.newLine(0.2);
		peTabelle.put(0, peTabelleSumme);
		peTabelle.down(peTabelleSumme.getTomsHeight());


		// Vorschubprüfung
		// Addiere den Vorschub des gesamten Adressteiles, der nun nicht mehr belegt ist
		int addForFirstPage = 0;
		if (ersteSeite) addForFirstPage = peAdressdaten.getTomsHeight()+peMahntext.getTomsHeight()+84;
		addForFirstPage += 30;

		// The closing text of the last page has to fit together with the whole table. If it does
		// not, the table is emitted as a page of its own and the last page gets only a table
		// heading before the closing text.
		if ( checkVorschub( addForFirstPage + peTabelle.getTomsHeight()+peMahntext2.getTomsHeight(), 1) ) {
			ieSeite(ie, ersteSeite, false);
			ersteSeite = false;
			peTabelle.initialize();
			peTabelle.put(0, peTabelleKopf);
			peTabelle.down(peTabelleKopf.getTomsHeight());
		}
		// The final page always carries the closing text and sets the last-page number used in the
		// headers.
		ieSeite(ie, ersteSeite, true);
		ersteSeite = false;
	}
	
	/**
	 * Returns true when the footer, the given reserve and lineReserve+2 line heights plus 42
	 * exceed the usable height. For example, with footer 200, reserve 1400, line height 40 and
	 * lineReserve 1: 42+200+1400+120 = 1762, which exceeds a usable height of 1700, so the page
	 * counts as full.
	 */
	public boolean checkVorschub(int pixelReserve, int lineReserve) throws Exception {
		if (
				(
					// aktuelle Position
					42+peSeitenFuss.getHeight()+pixelReserve+
					// Zeilenhöhe plus Sicherheit
					((lineReserve+2) * getZeilenHoehe())
				)
				>
				getNutzHoehe()
		)
			return true;
		return false;
	}
	
	/**
	 * Assembles one page from the current table state and collects it. It advances seite and
	 * records the new page number in lastPage.
	 */
	public void ieSeite(IeMahnung ie, boolean ersteSeite,boolean letzteSeite) throws Exception {
		peSeite.initialize();
		if (ersteSeite) {
			buildInhaltErsteSeite(ie);
		}
		else {
			buildInhaltFolgeseite(ie);
		}
		if (letzteSeite) {
			peSeitenInhalt.put(0, peMahntext2);
		}
		
		peSeite.put(3, peSeitenInhalt);
		// Moves down by the space left below the content, so the footer ends at the bottom of the
		// usable height. For example, with usable height 2000, cursor at 1200 and footer height
		// 250, the page moves down 550.
		peSeite.down(getNutzHoehe()-(peSeite.currentY+peSeitenFuss.getHeight()));
		peSeite.put(3, peSeitenFuss);
		// Horizontal rules at fixed page positions, given relative to the top margin: 870, 1485
		// and 1920 become 820, 1435 and 1870 with a margin of 50.
		peSeite.setPosition(870 - getRandOben()); peSeite.putHLine(0, 1, 1);
		peSeite.setPosition(1485 - getRandOben()); peSeite.putHLine(0, 2, 1);
		peSeite.setPosition(1920 - getRandOben()); peSeite.putHLine(0, 1, 1);
		
		collectPage(peSeite);
		// for duplex printing an odd last page is followed by a blank page
		if (letzteSeite && (seite % 2) == 1 && (properties.getProperty("Duplex")!=null &&properties.getProperty("Duplex").trim().equalsIgnoreCase("ja"))) {
			// The blank page is collected without touching seite, so it is not counted in the page
			// numbers.
			peSeite.initialize();
			collectPage(peSeite);
		}
		// Stores the number of the page just emitted, then increments seite. After the last page,
		// lastPage holds the letter's final page number.
		lastPage.setString(""+seite++);
	}
	
	/**
	 * First-page order: address block, 1.5 lines, page header, reminder text, two lines, then the
	 * table. Each block moves the cursor down by its own height before the next is placed.
	 */
	public void buildInhaltErsteSeite(IeMahnung ie) throws Exception {
		peSeitenInhalt.initialize();
		
		peSeitenInhalt.newLine();

		peSeitenInhalt.put(0, peAdressdaten);

		peSeitenInhalt.down(peAdressdaten.getTomsHeight());
		peSeitenInhalt.newLine(1.5);

		buildSeitenKopf(ie, true);
		peSeitenInhalt.put(0, peSeitenKopf);

		peSeitenInhalt.down(peSeitenKopf.getTomsHeight());
		peSeitenInhalt.newLine();

		peSeitenInhalt.put(0, peMahntext);
		peSeitenInhalt.down(peMahntext.getTomsHeight());
		peSeitenInhalt.newLine(2.0);
		peSeitenInhalt.put(0, peTabelle);
		peSeitenInhalt.down(peTabelle.getTomsHeight());

	}
	
	/**
	 * Following pages skip the address and reminder text and start with two lines of space, the
	 * header and the table.
	 */
	public void buildInhaltFolgeseite(IeMahnung ie) throws Exception {
		peSeitenInhalt.initialize();
		
		peSeitenInhalt.newLine(2.0);

		buildSeitenKopf(ie, false);
		peSeitenInhalt.put(0, peSeitenKopf);

		peSeitenInhalt.newLine();

		peSeitenInhalt.put(0, peTabelle);
		peSeitenInhalt.down(peTabelle.getTomsHeight());

	}

	/**
	 * Builds the page header with the page number.
	 */
	public void buildSeitenKopf(IeMahnung ie, boolean ersteSeite) throws Exception {
		// Page label, placed in the 300-wide last column on the first page and in the 520-wide
		// second column on following pages.
		peSeitenKopf.initialize();
		if (ersteSeite) {
			// The label is given the shared lastPage container itself, not its current text.
			// ieSeite later updates that container to the final page number.
			peSeitenKopf.put(4, 1,12,new B2InfoContainer("Seite "+seite+" von ", lastPage),1, 0);
		}
		else {
			peSeitenKopf.put(1,1,12,new B2InfoContainer("Seite "+seite+" von ", lastPage),0, 0);
		}
	}

	/**
	 * This is the receiver and sender's address block printing method.
	 */
	public void buildAdressen(IeMahnung ie) throws Exception {
		// Fills the address block: optional logo, right-hand clerk and cash reference part in
		// column 2, then the recipient part in column 0.
		peAdressdaten.initialize();
		peAdressdaten.down(50);
		
		// The logo lookup runs only while imageType is still 0. It checks images/mahnung.jpg, then
		// mahnung_large.jpg, then mahnung_xxl.jpg under the working directory, and the first file
		// found wins.
		if (imageType == 0) {
			String imageName = System.getProperty("user.dir")+System.getProperty("file.separator")+"images"+System.getProperty("file.separator")+"mahnung.jpg";
			if (new File(imageName).exists()) {
				logoImage = new ImageIcon(imageName).getImage();
				imageType = IMAGE_SMALL;
			}
			else {
				imageName = System.getProperty("user.dir")+System.getProperty("file.separator")+"images"+System.getProperty("file.separator")+"mahnung_large.jpg";
				if (new File(imageName).exists()) {
					logoImage = new ImageIcon(imageName).getImage();
					imageType = IMAGE_LARGE;
				}
				else {
					imageName = System.getProperty("user.dir")+System.getProperty("file.separator")+"images"+System.getProperty("file.separator")+"mahnung_xxl.jpg";
					if (new File(imageName).exists()) {
						logoImage = new ImageIcon(imageName).getImage();
						imageType = IMAGE_XXL;
					}
					else {
						imageType = IMAGE_NONE;
					}
				}
			}
		}
		// Large and XXL logos are raised by half a line and the cursor is restored afterwards. The
		// small logo is placed at the current line, and IMAGE_NONE places nothing.
		if (imageType == IMAGE_XXL) {
			peAdressdaten.newLine(-0.5);
			peAdressdaten.put(0, -1, 200, logoImage);
			peAdressdaten.newLine(0.5);
		}
		else if (imageType == IMAGE_LARGE) {
			peAdressdaten.newLine(-0.5);
			peAdressdaten.put(0, -1, 140, logoImage);
			peAdressdaten.newLine(0.5);
		}
		else if (imageType == IMAGE_SMALL) {
			peAdressdaten.put(0, -1, 110, logoImage);
		}

		// The right part is placed first at the current line. The left part follows two lines plus
		// aAdjust lower, so a positive AdresseH moves the recipient address down.
		buildAdressenRechts(ie);
		peAdressdaten.put(2, peAdressdatenRechts);
		peAdressdaten.newLine(2.0);
		peAdressdaten.down(aAdjust);
		buildAdressenLinks(ie);
		peAdressdaten.put(0, peAdressdatenLinks);
	}

	/**
	 * This is the address block printing method.
	 */
	public void buildAdressenLinks(IeMahnung ie) throws Exception {
		// The left part holds only the address element, one line below its top.
		peAdressdatenLinks.initialize();
		peAdressdatenLinks.newLine();
		// print address
		buildAnschrift(ie);
		peAdressdatenLinks.put(0, peAnschrift);
	}
	
	/**
	 * Schreibt die Daten des Sachbearbeiters und das Kassenzeichen.
	 * @param ie Referenz auf die IeElement-Daten.
	 * @throws Exception 
	 */
	public void buildAdressenRechts(IeMahnung ie) throws Exception{
		// Right-hand part: clerk data, a rule, then a boxed cash reference.
		peAdressdatenRechts.initialize();
		
		// baue die Sachbearbeiterdaten auf
		buildSachbearbeiter(ie);
		peAdressdatenRechts.put(0, peSachbearbeiter);
		peAdressdatenRechts.down(peSachbearbeiter.getTomsHeight());
		peAdressdatenRechts.newLine();
		
		peAdressdatenRechts.putHLine(0, 2, 3);


		// Both corners of the box named KASSE are recorded before the label lines are written.
		// paintBox at the end draws the box only after its content and the trailing half line are
		// placed.
		peAdressdatenRechts.setVPoint("KASSE", 0, 1, 3, 0,0);
		peAdressdatenRechts.setVPoint("KASSE", 1, 1, 3, 1,0);

		peAdressdatenRechts.newLine(0.75);
		peAdressdatenRechts.put(0, 2, 10, "Kassenzeichen", 2);
		peAdressdatenRechts.newLine(0.75);
		peAdressdatenRechts.put(0, 2, 10, "(bei Zahlung bitte angeben)", 2);
		peAdressdatenRechts.newLine();
		// Printed as cash reference and type joined by a hyphen, both trimmed.
		peAdressdatenRechts.put(1, 1, 13, ie.kassenzeichen.toExternalString().trim() + "-" + ie.einArt.toExternalString().trim(), 0);

		peAdressdatenRechts.newLine(0.5);

		// Must follow the setVPoint calls for KASSE above.
		peAdressdatenRechts.paintBox("KASSE");

	}

	/**
	 * Print the receiver's address.
	 * @param ie
	 * @throws Exception
	 */
	public void buildAnschrift(IeMahnung ie) throws Exception {
		// Sender line (name, street, postal code and city joined with commas), a rule under it,
		// two lines of space, then the recipient lines.
		peAnschrift.initialize();
		peAnschrift.newLine();
		// print return address line
		peAnschrift.put(0, 2, 10, ie.absName.toExternalString().trim()
                                       + ", " + ie.absStrasse.toExternalString().trim()
                                       + ", " + ie.absPLZ.toExternalString().trim()
                                       + " " + ie.absOrt.toExternalString().trim(), 0);
		peAnschrift.newLine(0.25);
		peAnschrift.putHLine(0, 2, 1);
		peAnschrift.newLine(2.0);
		// Each entry of empfVector is cast to a string item and gets its own line in column 1; an
		// empty vector leaves only the sender line.
		for (int index = 0; index < ie.empfVector.size(); index++) {
			B2DataElementStringItem empfZeile = (B2DataElementStringItem) ie.empfVector.get(index);
			peAnschrift.put(1, 1, 12, empfZeile, 0);
			peAnschrift.newLine();
		}
	}

	/**
	 * Schreibt die Daten des Sachbearbeiters.
	 * @param ie Referenz auf die IeElement-Daten.
	 * @throws Exception 
	 */
	public void buildSachbearbeiter(IeMahnung ie) throws Exception {

		// Each entry is a size-11 label with its size-10 value 0.8 lines below. The labels are
		// always printed, even when a value is empty.
		peSachbearbeiter.initialize();
		peSachbearbeiter.put(0, 1, 11, "Zuständige/r Sachbearbeiter/innen", 0);
		peSachbearbeiter.newLine(0.8);
		peSachbearbeiter.put(0, 1, 10, ie.sachbea.toExternalString(), 0);

		// 2
		peSachbearbeiter.newLine();
		peSachbearbeiter.put(0, 1, 11, "Telefon", 0);
		peSachbearbeiter.newLine(0.8);
		peSachbearbeiter.put(0, 1, 10, ie.sachbeaTel.toExternalString(), 0);

		// 3
		peSachbearbeiter.newLine();
		peSachbearbeiter.put(0, 1, 11, "Fax", 0);
		peSachbearbeiter.newLine(0.8);
		peSachbearbeiter.put(0, 1, 10, ie.sachbeaFax.toExternalString(), 0);

		// 4
		peSachbearbeiter.newLine();
		peSachbearbeiter.put(0, 1, 11, "E-Mail", 0);
		peSachbearbeiter.newLine(0.8);
		peSachbearbeiter.put(0, 1, 10, ie.sachbeaMail.toExternalString(), 0);

		// 5
		peSachbearbeiter.newLine();
		peSachbearbeiter.put(0, 1, 11, "Zimmer", 0);
		peSachbearbeiter.newLine(0.8);
		peSachbearbeiter.put(0, 1, 10, ie.sachbeaZimmer.toExternalString(), 0);

		// Sprechzeiten
		peSachbearbeiter.newLine();
		peSachbearbeiter.put(0, 1, 11, "Sprechzeiten", 0);

		// S1
		if (ie.sachbeaSprech1.toExternalString().trim().length() > 0) {
			// The office-hours block for the first group is printed only when its label text is
			// non-blank.
			peSachbearbeiter.newLine(0.8);
			peSachbearbeiter.put(0, 1, 10, ie.sachbeaSprech1.toExternalString(), 0);
			peSachbearbeiter.newLine(0.8);
			// Time ranges: both ranges joined by a comma, only the first, or only the second. Any
			// other mix of filled and empty fields prints no time line, but the 0.8-line step has
			// already been made.
			if (
				ie.sachbeaSprech1von1.toExternalString().trim().length() > 0
				&& ie.sachbeaSprech1bis1.toExternalString().trim().length() > 0
				&& ie.sachbeaSprech1von2.toExternalString().trim().length() > 0
				&& ie.sachbeaSprech1bis2.toExternalString().trim().length() > 0
				)
				peSachbearbeiter.put(0, 1, 10, 
					ie.sachbeaSprech1von1.toExternalString() +  " - " 
					+ ie.sachbeaSprech1bis1.toExternalString() +  ", " 
					+ ie.sachbeaSprech1von2.toExternalString() + " - " 
					+ ie.sachbeaSprech1bis2.toExternalString() 
					, 0);
			else if (
					ie.sachbeaSprech1von1.toExternalString().trim().length() > 0
					&& ie.sachbeaSprech1bis1.toExternalString().trim().length() > 0
					&& ie.sachbeaSprech1von2.toExternalString().trim().length() == 0
					&& ie.sachbeaSprech1bis2.toExternalString().trim().length() == 0
						)
					peSachbearbeiter.put(0, 1, 10, 
						ie.sachbeaSprech1von1.toExternalString() +  " - " 
						+ ie.sachbeaSprech1bis1.toExternalString()
						, 0);
			else if (
						ie.sachbeaSprech1von1.toExternalString().trim().length() == 0
						&& ie.sachbeaSprech1bis1.toExternalString().trim().length() == 0
						&& ie.sachbeaSprech1von2.toExternalString().trim().length() > 0
						&& ie.sachbeaSprech1bis2.toExternalString().trim().length() > 0
							)
					peSachbearbeiter.put(0, 1, 10, 
						ie.sachbeaSprech1von2.toExternalString() + " - " 
						+ ie.sachbeaSprech1bis2.toExternalString() 
						, 0);
		}
		
		// The second office-hours group follows the same rules as the first and is also skipped
		// when its label is blank.
		if (ie.sachbeaSprech2.toExternalString().trim().length() > 0) {
				
			// S2
			peSachbearbeiter.newLine();
			peSachbearbeiter.put(0, 1, 10, ie.sachbeaSprech2.toExternalString(), 0);
			peSachbearbeiter.newLine(0.8);
			if (
				ie.sachbeaSprech2von1.toExternalString().trim().length() > 0
				&& ie.sachbeaSprech2bis1.toExternalString().trim().length() > 0
				&& ie.sachbeaSprech2von2.toExternalString().trim().length() > 0
				&& ie.sachbeaSprech2bis2.toExternalString().trim().length() > 0
				)
				peSachbearbeiter.put(0, 1, 10, 
					ie.sachbeaSprech2von1.toExternalString() +  " - " 
					+ ie.sachbeaSprech2bis1.toExternalString() +  ", " 
					+ ie.sachbeaSprech2von2.toExternalString() + " - " 
					+ ie.sachbeaSprech2bis2.toExternalString() 
					, 0);
			else if (
					ie.sachbeaSprech2von1.toExternalString().trim().length() > 0
					&& ie.sachbeaSprech2bis1.toExternalString().trim().length() > 0
					&& ie.sachbeaSprech2von2.toExternalString().trim().length() == 0
					&& ie.sachbeaSprech2bis2.toExternalString().trim().length() == 0
						)
					peSachbearbeiter.put(0, 1, 10, 
						ie.sachbeaSprech2von1.toExternalString() +  " - " 
						+ ie.sachbeaSprech2bis1.toExternalString()
						, 0);
			else if (
						ie.sachbeaSprech2von1.toExternalString().trim().length() == 0
						&& ie.sachbeaSprech2bis1.toExternalString().trim().length() == 0
						&& ie.sachbeaSprech2von2.toExternalString().trim().length() > 0
						&& ie.sachbeaSprech2bis2.toExternalString().trim().length() > 0
							)
					peSachbearbeiter.put(0, 1, 10, 
						ie.sachbeaSprech2von2.toExternalString() + " - " 
						+ ie.sachbeaSprech2bis2.toExternalString() 
						, 0);
		}
	}

	/**
	 * This is the text block printing method.
	 */
	public void buildMahntext(IeMahnung ie) throws Exception {
		// Heading at size 15 in the wide column with the reminder date in the 250-wide column on
		// the same line, then the wrapped reminder text.
		peMahntext.initialize();
		peMahntext.newLine(0.0);
		peMahntext.put(0, 1, 15, ie.mahn.toExternalString(), 0);
		peMahntext.put(1, 1, 12, ie.mahnDat.toExternalString(), 1);
		peMahntext.newLine();

		processMahntext(peMahntext, ie.mahnText);
		// The paying-person block (name and address) is added only when the name is non-blank.
		if (ie.zahlPers.toExternalString().trim().length()>0) {
			peMahntext.newLine(1.5);
			peMahntext.put(0, 1, 13, "Zahlungspflichtige Person:", 0);
			peMahntext.newLine();
			peMahntext.put(0, 1, 12, ie.zahlPers.toExternalString(), 0);
			peMahntext.newLine();
			peMahntext.put(0, 1, 12, ie.zahlPersAnschrift.toExternalString(), 0);
		}

		peMahntext.newLine(1.5);
		// The total is repeated under the text with its currency, in the same format as in the sum
		// row of the table.
		peMahntext.put(0, 2, 13, "Gesamtbetrag: " + ie.sumBetrag.toExternalString().trim() + " " + ie.fordSumWaehr.toExternalString(), 2);
	}

	/**
	 * This is the text block2 printing method.
	 */
	public void buildMahntext2(IeMahnung ie) throws Exception {
		// Cleared before the empty check, so a reminder without closing text never shows the
		// previous reminder's text and its height counts as empty.
		peMahntext2.initialize();
		
		// No closing text: the element stays empty and adds only its empty height to the last-page
		// check.
		if (ie.mahnText2.size() == 0) {
			return;
		}
		peMahntext2.newLine();
		processMahntext(peMahntext2, ie.mahnText2);
	}
	
	/**
	 * Wraps the text lines into the paper element with a limit of 97 characters per printed line.
	 * Blank entries end a paragraph, and entries ending with a colon are printed on their own
	 * line.
	 */
	public void processMahntext(B2PaperElement paper, Vector txt) throws Exception {
		String line = "";
		int i,j;
		String[] words;
		for (i = 0; i < txt.size(); i++) {
			String text = ((B2DataElementStringItem) txt.elementAt(i)).toExternalString().trim();
			// A blank entry flushes the pending line and adds half a line of space.
			if (text.length() == 0) {
				if (line.length() > 0) {
					paper.newLine();
					paper.put(0, 2, 12, line, 0);
					line = "";
				}
				paper.newLine(0.5);
			}
			else if ( text.charAt( text.length()-1 ) == ':') {
				if (line.length() > 0) {
					paper.newLine(0.7);
					paper.put(0, 2, 12, line, 0);
					line = "";
				}
				paper.newLine(0.5);
				paper.put(0, 2, 12, text, 0);
			}
			else {
				// Words are split on spaces and appended with a trailing space, so the space
				// counts toward the line length.
				words = B2Convert.parseArgs(text, " ", false);
				for (j = 0; j < words.length; j++) {
					// Flush before the word when the line would exceed 97. For example, a pending
					// 90-character line and a 7-character word give 90+7+1 = 98, so the 90
					// characters are printed and the word starts a new line.
					if (line.length() + words[j].length() + 1 > 97) {
						paper.newLine();
						paper.put(0, 2, 12, line, 0);
						line = "";
					}
					line += words[j] + " ";
				}
			} // end else
		} // end for i
		// Whatever remains after the last entry is printed, so no trailing words are lost.
		if (line.length() > 0) {
			paper.newLine();
			paper.put(0, 2, 12, line, 0);
			line = "";
		}
	}
	
	/**
	 * This is the table heading.
	 * @param ie
	 * @throws Exception
	 */
	public void buildTabelleKopf(IeMahnung ie) throws Exception {		                                            
		// The heading uses the 9-column grid shared with the carry-over and sum rows. The headings
		// name the currencies of the claim and the open amount.
		peTabelleKopf.initialize();
		// Corners of the filled box TABKOPF, from column 0 to column 8; fillBox at the end shades
		// it after the heading text and half a line are in place.
		peTabelleKopf.setVPoint("TABKOPF", 0, 1, 2, 0,0);
		peTabelleKopf.setVPoint("TABKOPF", 8, 1, 2, 1,0);
		peTabelleKopf.newLine();
		peTabelleKopf.put(1, 1, 12, "Forderungsart", 0);
		peTabelleKopf.put(3, 1, 12, "Fälligkeit", 0);
		peTabelleKopf.put(5, 1, 12, "Forderung in " + ie.fordPosWaehr.toExternalString(), 1);
		peTabelleKopf.put(7, 1, 12, "Offener Betrag in " + ie.fordPosSumWaehr.toExternalString(), 1);
		peTabelleKopf.newLine(0.5);
		peTabelleKopf.fillBox("TABKOPF");
	}

	/**
	 * This is the table's Übertrag row.
	 * @param ie
	 * @throws Exception
	 */
	public void buildTabelleUebertrag(IeMahnung ie, long uebertrag) throws Exception {
		// Decimal item used only to format the unscaled carry-over sum the same way as the
		// amounts.
		B2DataElementDecimalItem b2Betrag = new B2DataElementDecimalItem(14, 2, 1, true, false);

		peTabelleUebertrag.initialize();
		
		// A zero carry-over leaves the row empty after initialize, so the page then shows no
		// carry-over text or rule.
		if (uebertrag == 0)
			return;

		peTabelleUebertrag.putHLine(0,9, 3);
		peTabelleUebertrag.newLine();
		peTabelleUebertrag.put(1, 1, 12, "Übertrag", 0);
		// The long is handed over unscaled, the same unscaled form in which the open amounts were
		// added in ieMahnungPreparePrint.
		b2Betrag.setContentUnscaled(uebertrag);
		peTabelleUebertrag.put(7, 1, 13, b2Betrag.toExternalString(), 1);
	}

	/**
	 * This is the table's sum row.
	 * @param ie
	 * @throws Exception
	 */
	public void buildTabelleSumme(IeMahnung ie) throws Exception {
		// Built once per reminder before the table, so its height can be reserved by the
		// page-break checks.
		peTabelleSumme.initialize();

		peTabelleSumme.putHLine(0,9, 3);

		peTabelleSumme.newLine();
		// With a non-zero remainder from earlier reminders, a subtotal and that remainder are
		// shown above a second rule; otherwise only the total follows the first rule.
		if (ie.restMahnBetrag.getContentUnscaled() != 0l) {
			peTabelleSumme.put(1, 1, 12, "Zwischensumme", 0);
			peTabelleSumme.put(7, 1, 13, ie.zwiSumBetrag.toExternalString(), 1);
			peTabelleSumme.newLine(1.5);
			peTabelleSumme.put(1, 1, 12, "Reste aus früheren Mahnungen", 0);
			peTabelleSumme.put(7, 1, 13, ie.restMahnBetrag.toExternalString(), 1);
			peTabelleSumme.newLine(0.5);
			peTabelleSumme.putHLine(0,9, 3);
			peTabelleSumme.newLine(1.0);
		}
		// The total label and amount always end the block, in the same columns as the carry-over
		// row.
		peTabelleSumme.put(1, 1, 12, "Gesamtbetrag", 0);
		peTabelleSumme.put(7, 1, 13, ie.sumBetrag.toExternalString(), 1);
	}

	/**
	 * This is the footer printing method.
	 */
	public void buildSeitenFuss(IeMahnung ie) throws Exception {
		// Footer: a rule, the two footer texts, then a bank-account table with two accounts per
		// row.
		peSeitenFuss.initialize();

		peSeitenFuss.putHLine(0, 7, 2);

		peSeitenFuss.newLine();
		peSeitenFuss.put(1, 3, 11, ie.text1.toExternalString() + " " + ie.text2.toExternalString(), 0);

		// The count is used only to decide whether a second pair of column labels is printed.
		int anzKonten = 0;
		
		if (ie.konto1.toExternalString().trim().length()> 0) anzKonten++;
		if (ie.konto2.toExternalString().trim().length()> 0) anzKonten++;
		if (ie.konto3.toExternalString().trim().length()> 0) anzKonten++;
		if (ie.konto4.toExternalString().trim().length()> 0) anzKonten++;
		if (ie.konto5.toExternalString().trim().length()> 0) anzKonten++;
		if (ie.konto6.toExternalString().trim().length()> 0) anzKonten++;
		if (ie.konto7.toExternalString().trim().length()> 0) anzKonten++;
		if (ie.konto8.toExternalString().trim().length()> 0) anzKonten++;
		if (ie.konto9.toExternalString().trim().length()> 0) anzKonten++;

		// col is 1 for the left half (columns 1 to 3) and 4 for the right half (columns 4 to 6).
		int col = 1;
		peSeitenFuss.newLine();
		peSeitenFuss.put(col+0, 1, 10, "Konto-Nr.", 0);
		peSeitenFuss.put(col+1, 1, 10, "BLZ", 0);
		// The second label pair appears only when at least two accounts are filled, so a single
		// account gets no empty right-hand headings.
		if (anzKonten >= 2) { 
			peSeitenFuss.put(col+3, 1, 10, "Konto-Nr.", 0);
			peSeitenFuss.put(col+4, 1, 10, "BLZ", 0);
		}

		
		// Each filled account goes into the next free half, and a new row starts only when the
		// left half is next. For example, with accounts 1, 3 and 4 filled, 1 goes left, 3 goes
		// right on the same row, and 4 goes left on a new row.
		if (ie.konto1.toExternalString().trim().length()> 0) {
			if (col == 1) // neue Zeile?
				peSeitenFuss.newLine();
			peSeitenFuss.put(col+0, 1, 10, ie.konto1.toExternalString(), 0);
			peSeitenFuss.put(col+1, 1, 10, ie.blz1.toExternalString(), 0);
			peSeitenFuss.put(col+2, 1, 10, ie.bank1.toExternalString(), 0);
			// Toggles between the halves, so an empty account leaves no gap.
			col = col == 1 ? 4 : 1;
		}
		
		if (ie.konto2.toExternalString().trim().length()> 0) {
			if (col == 1) // neue Zeile?
				peSeitenFuss.newLine();
			peSeitenFuss.put(col+0, 1, 10, ie.konto2.toExternalString(), 0);
			peSeitenFuss.put(col+1, 1, 10, ie.blz2.toExternalString(), 0);
			peSeitenFuss.put(col+2, 1, 10, ie.bank2.toExternalString(), 0);
			col = col == 1 ? 4 : 1;
		}
		
		if (ie.konto3.toExternalString().trim().length()> 0) {
			if (col == 1) // neue Zeile?
				peSeitenFuss.newLine();
			peSeitenFuss.put(col+0, 1, 10, ie.konto3.toExternalString(), 0);
			peSeitenFuss.put(col+1, 1, 10, ie.blz3.toExternalString(), 0);
			peSeitenFuss.put(col+2, 1, 10, ie.bank3.toExternalString(), 0);
			col = col == 1 ? 4 : 1;
		}
		
		if (ie.konto4.toExternalString().trim().length()> 0) {
			if (col == 1) // neue Zeile?
				peSeitenFuss.newLine();
			peSeitenFuss.put(col+0, 1, 10, ie.konto4.toExternalString(), 0);
			peSeitenFuss.put(col+1, 1, 10, ie.blz4.toExternalString(), 0);
			peSeitenFuss.put(col+2, 1, 10, ie.bank4.toExternalString(), 0);
			col = col == 1 ? 4 : 1;
		}
		
		if (ie.konto5.toExternalString().trim().length()> 0) {
			if (col == 1) // neue Zeile?
				peSeitenFuss.newLine();
			peSeitenFuss.put(col+0, 1, 10, ie.konto5.toExternalString(), 0);
			peSeitenFuss.put(col+1, 1, 10, ie.blz5.toExternalString(), 0);
			peSeitenFuss.put(col+2, 1, 10, ie.bank5.toExternalString(), 0);
			col = col == 1 ? 4 : 1;
		}
		
		if (ie.konto6.toExternalString().trim().length()> 0) {
			if (col == 1) // neue Zeile?
				peSeitenFuss.newLine();
			peSeitenFuss.put(col+0, 1, 10, ie.konto6.toExternalString(), 0);
			peSeitenFuss.put(col+1, 1, 10, ie.blz6.toExternalString(), 0);
			peSeitenFuss.put(col+2, 1, 10, ie.bank6.toExternalString(), 0);
			col = col == 1 ? 4 : 1;
		}
		
		if (ie.konto7.toExternalString().trim().length()> 0) {
			if (col == 1) // neue Zeile?
				peSeitenFuss.newLine();
			peSeitenFuss.put(col+0, 1, 10, ie.konto7.toExternalString(), 0);
			peSeitenFuss.put(col+1, 1, 10, ie.blz7.toExternalString(), 0);
			peSeitenFuss.put(col+2, 1, 10, ie.bank7.toExternalString(), 0);
			col = col == 1 ? 4 : 1;
		}
		
		if (ie.konto8.toExternalString().trim().length()> 0) {
			if (col == 1) // neue Zeile?
				peSeitenFuss.newLine();
			peSeitenFuss.put(col+0, 1, 10, ie.konto8.toExternalString(), 0);
			peSeitenFuss.put(col+1, 1, 10, ie.blz8.toExternalString(), 0);
			peSeitenFuss.put(col+2, 1, 10, ie.bank8.toExternalString(), 0);
			col = col == 1 ? 4 : 1;
		}
		
		if (ie.konto9.toExternalString().trim().length()> 0) {
			if (col == 1) // neue Zeile?
				peSeitenFuss.newLine();
			peSeitenFuss.put(col+0, 1, 10, ie.konto9.toExternalString(), 0);
			peSeitenFuss.put(col+1, 1, 10, ie.blz9.toExternalString(), 0);
			peSeitenFuss.put(col+2, 1, 10, ie.bank9.toExternalString(), 0);
			col = col == 1 ? 4 : 1;
		}
	}
	
    @Override
    public int getRandRechts() {
    	// Fixed right margin for this layout.
    	return 70;
    }

    @Override
    public int getRandOben() {
    	// Fixed top margin. ieSeite subtracts it from the rule positions, and getPapierHoehe adds
    	// it for HTML output.
    	return 50;
    }

}
