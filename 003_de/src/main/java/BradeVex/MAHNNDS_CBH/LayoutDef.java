/*
 * Turns input record lines into printed dunning letters. analyseI must see every line first: an
 * ABA-1 line opens a new IeMahnung, and later AB-prefixed lines are added to it. preparePrint then
 * orders the collected notices by the configured key and lays out each one. Per notice, fliessText
 * fills property text templates with $-placeholders and named embedded elements, and buildFoKa
 * splits the claim positions into boxes, each box after the first getting its own follow page.
 * Shared fields such as peSeite, peOMR, peKontaktKasten and seite are reinitialized and refilled
 * as each notice is laid out, and druckSeitenInfo records one tag per collected page.
 */
package BradeVex.MAHNNDS_CBH;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2LayoutDefNDS;
import de.ixnovo.javaPrint.B2LineNDS;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Font;
import java.awt.Image;
import java.awt.font.TextAttribute;
import java.text.AttributedString;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaTray;
import javax.swing.ImageIcon;

public class LayoutDef extends B2LayoutDefNDS implements B2Constants {
	/**
	 * Holds 100 spaces; fuellen appends it to pad a string, so it can pad by at most 100
	 * characters.
	 */
	static String leer100;

	static {
		char kar[] = new char[100];
		Arrays.fill(kar, ' ');
		leer100 = new String(kar);
	}

	/**
	 * Notice that AB-prefixed lines are appended to; it stays null until the first ABA-1 line, so
	 * the input must open a notice before any other AB line.
	 */
	private IeMahnung currentIeMahnung;

	/**
	 * Notices in input order; preparePrint reads them only after all lines have passed through
	 * analyseI.
	 */
	private Vector<IeMahnung> mahnungen = new Vector<IeMahnung>();

	public B2PaperElement peDebug = new B2PaperElement(this, new int[] { 1 });
	/**
	 * Page canvas reused for every page: each page calls initialize, fills it and hands it to
	 * collectPage.
	 */
	public B2PaperElement peSeite = new B2PaperElement(this, new int[] { 240, 10, 135, 1 });
	/**
	 * Contact box, rebuilt by buildKontaktKasten for each notice and embedded in templates through
	 * the name KontaktKasten.
	 */
	public B2PaperElement peKontaktKasten = new B2PaperElement(this, new int[] { 400, 400, 150, 200, 500 });
	/**
	 * OMR strip, redrawn by buildPeOMR before it is placed on page 1 and on each odd follow page.
	 */
	private B2PaperElement peOMR = new B2PaperElement(this, new int[] { 30, 150 });

	/**
	 * Chosen from the sortierung property in initialize; only these three values are assigned to
	 * sortMode.
	 */
	final int SORT_MODE_NONE = 0;
	final int SORT_MODE_PLZ = 1;
	final int SORT_MODE_KASSZEI = 2;

	private int sortMode = SORT_MODE_NONE;

	/**
	 * Formats the retrieval time printed by the Debug element.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Pages are later collected with their own print attribute sets (pSet1 and pSet2).
	 */
	public LayoutDef() throws Exception {
		hasPageAttribs = true;
	}

	@Override
	public void initialize() throws Exception {
		// The logo path comes from the logo property; the image is drawn in two sizes, Logo and
		// LogoKlein, for each notice.
		logoImage = new ImageIcon(properties.getProperty("logo", "")).getImage();

		// Any value other than kassenzeichen or postleitzahl, including a missing property, keeps
		// the input order.
		if (properties.getProperty("sortierung", "").equals("kassenzeichen"))
			sortMode = SORT_MODE_KASSZEI;
		else if (properties.getProperty("sortierung", "").equals("postleitzahl"))
			sortMode = SORT_MODE_PLZ;
		else
			sortMode = SORT_MODE_NONE;

		// Page 1 of each notice is collected with the middle tray and page 3 with the top tray;
		// all other pages get no tray attribute.
		pSet1 = new HashPrintRequestAttributeSet();
		pSet1.add(MediaTray.MIDDLE);
		pSet2 = new HashPrintRequestAttributeSet();
		pSet2.add(MediaTray.TOP);
	}

	@Override
	public void analyseI(B2LineNDS lin) throws Exception {
		// The equals test must come before the startsWith test, because ABA-1 also starts with AB;
		// lines whose ID does not start with AB are ignored.
		if (lin.getID().equals("ABA-1")) { // Zeilenadressierung, nicht A-1!
			currentIeMahnung = new IeMahnung();
			mahnungen.add(currentIeMahnung);
			currentIeMahnung.addLine(lin);
		} else if (lin.getID().startsWith("AB")) {
			currentIeMahnung.addLine(lin);
		}
	}

	@Override
	public void preparePrint() throws Exception {

		/*
		 * Sortieren: nach Kassenzeichen oder PLZ, dazu Zusammenbauen eines
		 * Sortierbegriffs (laufende Nummer anhaengen, dann bleiben sie, falls
		 * Sortierbegriff gleich, in Eingabereihenfolge)
		 */
		TreeMap<String, IeMahnung> tm = new TreeMap<String, IeMahnung>();

		if (sortMode == SORT_MODE_KASSZEI)
			B2Protocol.protocol("Sortierung nach Kassenzeichen");
		else if (sortMode == SORT_MODE_PLZ)
			B2Protocol.protocol("Sortierung nach Postleitzahl");
		else
			B2Protocol.protocol("Sortierung nach nichts");

		IeMahnung iem;
		// Running input index appended to every sort key.
		int ix1 = 0;
		for (Iterator<IeMahnung> it = mahnungen.iterator(); it.hasNext();) {
			iem = it.next();

			String s;
			// Kassenzeichen mode sorts by the EINKAS-KASZEI field alone, ahead of the counter
			// suffix.
			if (sortMode == SORT_MODE_KASSZEI)
				s = iem.content("ABAAAA-1", "EINKAS-KASZEI");
			else if (sortMode == SORT_MODE_PLZ) {
				String plzZeile = "";
				for (int ix = 1; ix <= 9; ix++) {
					String s2 = iem.content("ABA-1", "ADRESS-ANSZEILE-00" + ix).trim();
					if (s2.length() > 0 && s2.substring(0, 1).compareTo("0") >= 0
							&& s2.substring(0, 1).compareTo("9") <= 0)
						plzZeile = s2;
				}
				s = plzZeile + "-" + iem.content("ABAAAA-1", "EINKAS-KASZEI");
			} else
				s = "";

			// The counter makes every key unique, so TreeMap.put never replaces an earlier notice
			// whose prefix is the same; in mode none the key is the counter alone. Keys compare as
			// plain strings.
			s = s + (s.length() > 0 ? "-" : "") + new String(B2Convert.toChars(ix1++, 8));

			tm.put(s, iem);
		}

		// TreeMap iterates in ascending key order, so letters are laid out and collected in sorted
		// order.
		for (Map.Entry<String, IeMahnung> me : tm.entrySet()) {
			B2Protocol.protocol("Druckaufbereitung für >" + me.getKey() + "<");
			preparePrint(me.getValue());
		}
	}

	/**
	 * Lays out one notice as at least two pages: page 1 with the first claims box and OMR marks,
	 * page 2 from textRueckSeite, then one page per further claims box. It needs at least one
	 * claim position, since page 1 takes foKas.get(0).
	 */
	private void preparePrint(IeMahnung ie) throws Exception {

		/*
		 * globale Daten vorbereiten
		 */
		Vector<B2PaperElement> foKas = new Vector<B2PaperElement>();

		// kleineSeitenNummer is bound into the KleineSeitenNummer element below, so setting its
		// content here carries the inherited pageNumber into that element.
		kleineSeitenNummer.setContent(pageNumber);

		// One container is handed to every 'Seite n von' label of this notice while the page count
		// is still open; setString at the end of this method stores the final page number in it.
		B2InfoContainer lastPage = new B2InfoContainer("" + seite);
		// pElements maps names used in <#E:name> markup to elements; namen maps regex patterns to
		// replacement text, both consumed by fliessText.
		Hashtable<String, B2PaperElement> pElements = new Hashtable<String, B2PaperElement>();
		Hashtable<String, String> namen = new Hashtable<String, String>();

		B2PaperElement peLogo = new B2PaperElement(this, new int[] { 1 });
		peLogo.put(0, -1, 400, logoImage);

		B2PaperElement peLogoKlein = new B2PaperElement(this, new int[] { 1 });
		peLogoKlein.put(0, -1, 250, logoImage);

		B2PaperElement peSk = new B2PaperElement(this, new int[] { 1 });
		pElements.put("KleineSeitenNummer", peSk);
		peSk.put(0, 1, 56, kleineSeitenNummer, 0, 0);

		// This local Debug element shadows the peDebug field and prints the current time through
		// sdf.
		B2PaperElement peDebug = new B2PaperElement(this, new int[] { 1 });
		peDebug.put(0, 1, 56, "Abruf: " + sdf.format(new Date()), 0);

		pElements.put("Logo", peLogo);
		pElements.put("LogoKlein", peLogoKlein);
		pElements.put("Debug", peDebug);
		pElements.put("KontaktKasten", peKontaktKasten);

		// Keys are regular expressions for String.replaceAll, so the dollar sign is escaped;
		// unescaped, $ would be read as an end anchor.
		namen.put("\\$Datum", ie.content("ABA-1", "ADRESS-DATE"));
		namen.put("\\$Kassenzeichen", ie.content("ABAAAA-1", "EINKAS-KASZEI"));

		namen.put("\\$Adresszeile1", ie.content("ABA-1", "ADRESS-ANSZEILE-001"));
		namen.put("\\$Adresszeile2", ie.content("ABA-1", "ADRESS-ANSZEILE-002"));
		namen.put("\\$Adresszeile3", ie.content("ABA-1", "ADRESS-ANSZEILE-003"));
		namen.put("\\$Adresszeile4", ie.content("ABA-1", "ADRESS-ANSZEILE-004"));
		namen.put("\\$Adresszeile5", ie.content("ABA-1", "ADRESS-ANSZEILE-005"));
		namen.put("\\$Adresszeile6", ie.content("ABA-1", "ADRESS-ANSZEILE-006"));
		namen.put("\\$Adresszeile7", ie.content("ABA-1", "ADRESS-ANSZEILE-007"));
		namen.put("\\$Adresszeile8", ie.content("ABA-1", "ADRESS-ANSZEILE-008"));
		namen.put("\\$Adresszeile9", ie.content("ABA-1", "ADRESS-ANSZEILE-009"));
		
		for (int ix = 1; ix <= 9; ix++)
			namen.put("\\$Adresszeile" + ix, "");
		
		int ix2 = 0; 
		for (int ix = 1; ix <= 9; ix++) {
			String s = ie.content("ABA-1", "ADRESS-ANSZEILE-00" + ix);
			if (s.trim().length() != 0) {
				ix2++;
				namen.put("\\$Adresszeile" + ix2, ie.content("ABA-1", "ADRESS-ANSZEILE-00" + ix));
			}			
		}					

		// The payer block is printed only if a payer name or address is present; otherwise its
		// three placeholders become empty.
		if (ie.content("ABAAAA-1", "EINKAS-ZAADRE").trim().length() == 0
				&& ie.content("ABAAAA-1", "EINKAS-ZANAME").trim().length() == 0) {
			namen.put("\\$TextZpflPers1", "");
			namen.put("\\$TextZpflPers2", "");
			namen.put("\\$TextZpflPers3", "");
		} else {
			namen.put("\\$TextZpflPers1", "Zahlungspflichtige Person:");
			namen.put("\\$TextZpflPers2", ie.content("ABAAAA-1", "EINKAS-ZANAME").trim());
			namen.put("\\$TextZpflPers3", ie.content("ABAAAA-1", "EINKAS-ZAADRE").trim());
		}

		// Notice total read from MAHFUS-SUNOFF; it seeds restBetrag in each box and is printed in
		// the footer of the first and last boxes.
		B2DataElementDecimalItem gesamtBetrag = new B2DataElementDecimalItem(12, 2, 1, true, false, false);
		gesamtBetrag.fromExternalString(ie.content("ABAB-1", "MAHFUS-SUNOFF"));

		namen.put("\\$GesamtBetrag", gesamtBetrag.toString().trim());

		/* Forderungskaesten bauen */

		int bisFord = -1;
		// Each call starts one position after the last one placed and returns the new last index.
		// buildFoKa always places the position it starts at, so the loop ends once index size-1 is
		// placed; 12 positions placed as 0-3, 4-9 and 10-11 give three boxes.
		while (bisFord < ie.positionen.size() - 1) {
			B2PaperElement peFoKa = new B2PaperElement(this, new int[] { 50, 600, 270, 270 });
			bisFord = buildFoKa(peFoKa, ie, bisFord + 1, gesamtBetrag);
			foKas.add(peFoKa);
		}
		// The contact box is chosen by the first five characters of the Kassenzeichen, so that
		// field must be at least five characters long.
		buildKontaktKasten(ie.content("ABAAAA-1", "EINKAS-KASZEI"));

		/* PE einfuellen und los geht's */

		/* Seite 1 */
		peSeite.initialize();
		// seite is a field, reset here to 1 for every notice.
		seite = 1;

		B2PaperElement peS = new B2PaperElement(this, new int[] { 1 });
		pElements.put("Seitenzahl", peS);
		peS.put(0, 1, 56, new B2InfoContainer("Seite " + seite + " von ", lastPage), 0, 0);
		
		pElements.put("ForderungsKasten", foKas.get(0));
		
		/* Textbloecke Linke,Rechte Seite */
		fliessText(peSeite, "textDebug", pElements, namen);		
		fliessText(peSeite, "textLinkeSeite", pElements, namen);
		fliessText(peSeite, "textRechteSeite", pElements, namen);

		// The last-sheet flag is set when the notice has a single claims box, so no follow pages
		// come after page 2.
		buildPeOMR(true, 0 >= foKas.size() - 1);
		// The OMR strip is put at a fixed vertical position of 710 minus the top margin.
		peSeite.setPosition(710 - getRandOben());
		peSeite.put(0, peOMR);
		omrPage++;
		collectPage(peSeite, pSet1);
		// Each collected page adds one entry to druckSeitenInfo, so its index follows the page
		// order; pages 1 and 2 are tagged A and follow pages B.
		druckSeitenInfo.add(ie.content("ABAAAA-1", "EINKAS-EINART").trim() + "-"
				+ ie.content("ABAAAA-1", "EINKAS-KASZEI").trim() + "-A");

		/* Seite 2 */
		peSeite.initialize();
		seite++;

		peS = new B2PaperElement(this, new int[] { 1 });
		pElements.put("Seitenzahl", peS);
		peS.put(0, 1, 56, new B2InfoContainer("Seite " + seite + " von ", lastPage), 0, 0);

		fliessText(peSeite, "textRueckSeite", pElements, namen);
		collectPage(peSeite);
		druckSeitenInfo.add(ie.content("ABAAAA-1", "EINKAS-EINART").trim() + "-"
				+ ie.content("ABAAAA-1", "EINKAS-KASZEI").trim() + "-A");

		// Box ix1 goes on page ix1 + 2: box 1 on page 3, box 2 on page 4, and so on.
		for (int ix1 = 1; ix1 < foKas.size(); ix1++) {

			pElements.put("ForderungsKasten", foKas.get(ix1));

			/* Seite X */

			peSeite.initialize();
			seite++;

			peS = new B2PaperElement(this, new int[] { 1 });
			pElements.put("Seitenzahl", peS);
			peS.put(0, 1, 56, new B2InfoContainer("Seite " + seite + " von ", lastPage), 0, 0);

			fliessText(peSeite, seite % 2 == 1 ? "textFolgeSeiteUngerade" : "textFolgeSeiteGerade", pElements, namen);

			// Only odd follow pages carry OMR marks. Such a page is the last sheet when its box is
			// the last or the next to last, since the next to last box is followed by the last one
			// on the back. With 3 boxes page 3 (ix1 1) is flagged; with 4 boxes page 3 is not, but
			// page 5 (ix1 3) is.
			if (seite % 2 == 1) {
				buildPeOMR(false, ix1 >= foKas.size() - 2);
				peSeite.setPosition(710 - getRandOben());
				peSeite.put(0, peOMR);
				omrPage++;
			}
			// Page 3 is the only follow page collected with the top-tray set.
			collectPage(peSeite, seite == 3 ? pSet2 : null);
			druckSeitenInfo.add(ie.content("ABAAAA-1", "EINKAS-EINART").trim() + "-"
					+ ie.content("ABAAAA-1", "EINKAS-KASZEI").trim() + "-B");
		}

		lastPage.setString("" + seite);

	}

	/**
	 * Fills one claims box starting at position abFord and returns the index of the last position
	 * placed, or abFord - 1 if none. Amounts come from FORPOS-OPNOFF. uebertrag runs from position
	 * 0 through the last placed one, and restBetrag is the total minus the positions placed in
	 * this box.
	 */
	private int buildFoKa(B2PaperElement peLoKa, IeMahnung ie, int abFord, B2DataElementDecimalItem gesamtBetrag)
			throws Exception {

		peLoKa.initialize();

		// Column header row in font 79 (bold size 9), followed by a rule.
		peLoKa.put(0, 1, 79, "Forderungsart", 0);
		peLoKa.put(1, 1, 79, "Fälligkeit", 1);
		peLoKa.put(2, 1, 79, "Forderung", 1);
		peLoKa.put(3, 1, 79, "offener Betrag", 1);

		peLoKa.down(7);
		peLoKa.putHLine(0, 4, 3);

		B2DataElementDecimalItem uebertrag = new B2DataElementDecimalItem(12, 2, 1, true, false, false);
		B2DataElementDecimalItem restBetrag = new B2DataElementDecimalItem(12, 2, 1, true, false, false);
		B2DataElementDecimalItem tmpBetrag = new B2DataElementDecimalItem(12, 2, 1, true, false, false);
		int bisFord = abFord - 1; // Marke (default = leerer foKas), damit wir
									// bei Bedarf weiterschieben koennen

		restBetrag.setContentUnscaled(gesamtBetrag.getContentUnscaled());

		// Pre-sums the open amounts of all earlier positions, so a follow box opens with the carry
		// total of the boxes before it.
		for (int ix1 = 0; ix1 < abFord && ix1 < ie.positionen.size(); ix1++) {
			IePosition iePos = ie.positionen.get(ix1);

			tmpBetrag.fromExternalString(iePos.content("ABA10A-1", "FORPOS-OPNOFF"));
			uebertrag.setContentUnscaled(uebertrag.getContentUnscaled() + tmpBetrag.getContentUnscaled());
		}
		// The opening carry row appears only in follow boxes.
		if (abFord > 0) {
			peLoKa.down(45);
			peLoKa.put(0, 1, 59, "**", 0);
			peLoKa.put(1, 1, 59, "Übertrag", 0);
			peLoKa.put(3, 1, 59, uebertrag + " €", 1);
		}

		for (int ix1 = abFord; ix1 < ie.positionen.size(); ix1++) {
			IePosition iePos = ie.positionen.get(ix1);

			bisFord = ix1;

			peLoKa.down(45);

			String forArt = iePos.content("ABA10A-1", "FORPOS-FORART");

			// A blank claim type prints as 00 and switches the description field to
			// FORPOS-BEZEIC2.
			if (forArt.trim().length() == 0)
				forArt = "00";

			peLoKa.put(0, 1, 59, forArt, 0);

			peLoKa.put(1, 1, 59, iePos.content("ABA10A-1", forArt.equals("00") ? "FORPOS-BEZEIC2" : "FORPOS-BEZEIC1"),
					0);

			peLoKa.put(1, 1, 59, iePos.content("ABA10A-1", "FORPOS-OPFAEL"), 1);
			peLoKa.put(2, 1, 59, iePos.content("ABA10A-1", "FORPOS-OPFORD") + " €", 1);
			peLoKa.put(3, 1, 59, iePos.content("ABA10A-1", "FORPOS-OPNOFF") + " €", 1);

			peLoKa.down(40);

			// The two text fields form one line; a hyphenated word split across them is rejoined
			// by verketten.
			peLoKa.put(1, 1, 59, verketten(iePos.content("ABA10A-2", "POSTX-UEBTEX1"),
					iePos.content("ABA10A-2", "POSTX-UEBTEX2")), 0);

			String verdatV = iePos.content("ABA10A-3", "POSTV-VERDATV");
			String verdatB = iePos.content("ABA10A-3", "POSTV-VERDATB");
			// The assessment-year line appears only when both period fields have at least ten
			// characters and characters 6 to 9 of both match; that four-character part is what
			// gets printed.
			if (verdatV.length() >= 10 && verdatB.length() >= 10
					&& verdatV.substring(6, 10).equals(verdatB.substring(6, 10))) {
				peLoKa.down(40);
				peLoKa.put(1, 1, 59, "Veranlagungsjahr: " + verdatV.substring(6, 10), 0);
			}

			tmpBetrag.fromExternalString(iePos.content("ABA10A-1", "FORPOS-OPNOFF"));
			uebertrag.setContentUnscaled(uebertrag.getContentUnscaled() + tmpBetrag.getContentUnscaled());
			restBetrag.setContentUnscaled(restBetrag.getContentUnscaled() - tmpBetrag.getContentUnscaled());

			/* Kasten voll? (nicht bei den letzten beiden Positionen) */

			if (ix1 < ie.positionen.size() - 2) {
				// The first box must stay short enough for page 1: beyond a height of 200 it stops
				// and shows the amount still open. Follow boxes stop only beyond 2100. A break
				// always leaves at least two positions, so the box ending the list holds two or
				// more unless the notice has only one.
				if (abFord == 0 && peLoKa.getTomsHeight() > 200) {
					// Der Rest passt nicht drauf, Restbetrag anzeigen
					peLoKa.down(45);
					peLoKa.put(0, 1, 59, "**", 0);
					peLoKa.put(1, 1, 59, "Weitere Forderungen: siehe Seite 3", 0);
					peLoKa.put(3, 1, 59, restBetrag + " €", 1);
					break;
				}
				if (peLoKa.getTomsHeight() > 2100)
					break;
			}
		}

		peLoKa.down(10);
		peLoKa.putHLine(0, 4, 3);
		peLoKa.down(45);
		// A follow box that stops before the last position ends with the carry for the next box;
		// the first box and the box holding the last position end with the notice total.
		if (abFord != 0 && bisFord != ie.positionen.size() - 1) {
			peLoKa.put(0, 1, 59, "Übertrag", 0);
			peLoKa.put(3, 1, 59, uebertrag + " €", 1);
		} else {
			peLoKa.put(0, 1, 80, "Gesamtbetrag dieser Mahnung", 0);
			peLoKa.put(3, 1, 80, gesamtBetrag + " €", 1);
		}

		return bisFord;

	}

	/**
	 * Builds the contact box from properties Kontakt-<prefix>-NN, where NN counts 00, 01 and so on
	 * until an entry is missing.
	 */
	private void buildKontaktKasten(String kassenzeichen) {

		// Kontaktkasten bauen
		peKontaktKasten.initialize();

		String key = "Kontakt-" + kassenzeichen.substring(0, 5) + "-";

		// If the 00 entry for this Kassenzeichen prefix is missing, the shared Kontakt-sonst- set
		// is used instead.
		if (properties.getProperty(key + "00") == null)
			key = "Kontakt-sonst-";

		peKontaktKasten.setVPoint("RAND", 0, 1, 3, 0, 0);
		peKontaktKasten.setVPoint("RAND", 1, 1, 3, 0, 0);
		peKontaktKasten.setVPoint("RAND", 2, 1, 3, 0, 0);
		peKontaktKasten.setVPoint("RAND", 3, 1, 3, 0, 0);
		peKontaktKasten.setVPoint("RAND", 4, 1, 3, 0, 0);
		peKontaktKasten.setVPoint("RAND", 4, 1, 3, 1, 0);

		peKontaktKasten.putHLine(0, 5, 3);
		peKontaktKasten.down(5);

		int ix1 = 0;
		boolean header = true;
		while (true) {
			// Two-digit suffix: 0 becomes 00, 7 becomes 07, 12 stays 12.
			String s1 = "0" + ix1;
			s1 = s1.substring(s1.length() - 2);
			if (properties.getProperty(key + s1) == null)
				break;
			// Fields separated by ; go into columns 0, 1, and so on; limit -1 keeps empty trailing
			// fields, so the column count follows the semicolons.
			String[] sa = properties.getProperty(key + s1).split(";", -1);
			// From the second entry on, a multi-column row gets a separator line and ends the
			// header section: earlier rows print in font 79 (bold 9), all later rows in 59 (plain
			// 9).
			if (sa.length > 1 && ix1 > 0) {
				peKontaktKasten.down(15);
				peKontaktKasten.putHLine(0, 5, 3);
				peKontaktKasten.down(5);
				if (ix1 > 0)
					header = false;
			}
			peKontaktKasten.down(42);
			for (int ix2 = 0; ix2 < sa.length; ix2++)
				peKontaktKasten.put(ix2, 1, header ? 79 : 59, sa[ix2].trim(), 0, 15);

			ix1++;
		}
		peKontaktKasten.down(15);
		// Draws the frame through the RAND points registered above, after all rows are placed.
		peKontaktKasten.paintBox("RAND");
		peKontaktKasten.putHLine(0, 5, 3);
	}

	/**
	 * Bound into the KleineSeitenNummer element; its content is set per notice in
	 * preparePrint(IeMahnung).
	 */
	private B2DataElementIntegerItem kleineSeitenNummer = new B2DataElementIntegerItem(8, 0, true, true);

	/**
	 * Prints property text textID onto pe. Placeholders from namen are replaced first, then each
	 * paragraph from getAbsaetze is printed as styled text or as an embedded element. A missing
	 * property prints nothing.
	 */
	private void fliessText(B2PaperElement pe, String textID, Hashtable<String, B2PaperElement> pElements,
			Hashtable<String, String> namen) {
		String text = properties.getProperty(textID);

		if (text == null)
			return;

		for (Map.Entry<String, String> me : namen.entrySet())
			text = text.replaceAll(me.getKey(), me.getValue());

		TextAbsatz ta;

		for (Iterator<TextAbsatz> it = getAbsaetze(text).iterator(); it.hasNext();) {
			ta = it.next();

			// A P-marked paragraph restarts at position 0 of the element before its feed is
			// applied.
			if (ta.punkt)
				pe.setPosition(0);

			pe.down(ta.vorschub);

			// Only paragraphs that begin with a font run or an <#E:name> tag are printed; one
			// ending in >, such as a bare <#F59>, is skipped.
			if (ta.s.startsWith("<#F") && !ta.s.endsWith(">"))
				pe.put(0, 1, ta.width, getAtString(ta.s), 0, ta.indent);
			else if (ta.s.startsWith("<#E:")) {
				// The name is the text between <#E: and the next >; after the element is placed,
				// the cursor moves down by its height so that following text lands below it.
				B2PaperElement pe2 = pElements.get(ta.s.split("<#E:", 2)[1].split(">", 2)[0]);
				pe.put(0, pe2, ta.indent);
				pe.down(pe2.getTomsHeight());
			}
		}
	}

	/**
	 * Joins two text lines. A trailing hyphen on the first is dropped and the parts meet directly,
	 * so 'Abwasser-' and 'gebühr' give 'Abwassergebühr'; otherwise one space separates them.
	 */
	private String verketten(String s1, String s2) {
		s1 = s1.trim();

		if (s1.endsWith("-"))
			return s1.substring(0, s1.length() - 1) + s2.trim();
		else
			return s1.trim() + " " + s2.trim();
	}

	/**
	 * Page number within the current notice; omrPage counts pages that received OMR marks.
	 */
	private int seite = 0;
	private int omrPage = 1;

	/**
	 * Pads with spaces or cuts to len: fuellen("ab", 4) gives "ab  "; len may exceed the length of
	 * s by at most 100.
	 */
	private String fuellen(String s, int len) {
		return (s + leer100).substring(0, len);
	}

	/**
	 * Cuts s into consecutive pieces of the given lengths joined by filler: ("12345678", " ", 2,
	 * 3, 3) gives "12 345 678"; characters past the summed lengths are dropped.
	 */
	private String stringSplit(String s, String filler, int... ips) {
		int ipos = 0;
		StringBuffer sb = new StringBuffer();
		for (int ix = 0; ix < ips.length; ix++) {
			sb.append(s.substring(ipos, ipos + ips[ix]));
			if (ix < ips.length - 1)
				sb.append(filler);
			ipos += ips[ix];
		}
		return new String(sb);
	}

	private PrintRequestAttributeSet pSet1;
	private PrintRequestAttributeSet pSet2;

	// Kennung je gesammelter Seite (Einnahmeart-Kassenzeichen-A/B)

	private Vector druckSeitenInfo = new Vector();

	/**
	 * Index follows the order of collected pages; an index out of range gives an empty string
	 * instead of failing.
	 */
	public String getDruckSeitenInfo(int ix1) {
		if (ix1 >= 0 && ix1 < druckSeitenInfo.size())
			return "*" + druckSeitenInfo.get(ix1);
		else
			return "";
	}

	private Image logoImage = null;

	@Override
	public int getOrientation() {
		return 1;
	}

	/**
	 * Index is the font number minus 51: 51 to 70 are plain Arial sizes 1 to 20, 71 to 90 bold
	 * sizes 1 to 20, and 91 bold italic 8. All sizes are multiplied by getScale() when the object
	 * is built.
	 */
	private Font[] FONTX = {
			new Font("Arial", Font.PLAIN, (int) (1 * getScale())), /* FontNum 51 */
			new Font("Arial", Font.PLAIN, (int) (2 * getScale())), /* FontNum 52 */
			new Font("Arial", Font.PLAIN, (int) (3 * getScale())), /* FontNum 53 */
			new Font("Arial", Font.PLAIN, (int) (4 * getScale())), /* FontNum 54 */
			new Font("Arial", Font.PLAIN, (int) (5 * getScale())), /* FontNum 55 */
			new Font("Arial", Font.PLAIN, (int) (6 * getScale())), /* FontNum 56 */
			new Font("Arial", Font.PLAIN, (int) (7 * getScale())), /* FontNum 57 */
			new Font("Arial", Font.PLAIN, (int) (8 * getScale())), /* FontNum 58 */
			new Font("Arial", Font.PLAIN, (int) (9 * getScale())), /* FontNum 59 */
			new Font("Arial", Font.PLAIN, (int) (10 * getScale())), /* FontNum 60 */
			new Font("Arial", Font.PLAIN, (int) (11 * getScale())), /* FontNum 61 */
			new Font("Arial", Font.PLAIN, (int) (12 * getScale())), /* FontNum 62 */
			new Font("Arial", Font.PLAIN, (int) (13 * getScale())), /* FontNum 63 */
			new Font("Arial", Font.PLAIN, (int) (14 * getScale())), /* FontNum 64 */
			new Font("Arial", Font.PLAIN, (int) (15 * getScale())), /* FontNum 65 */
			new Font("Arial", Font.PLAIN, (int) (16 * getScale())), /* FontNum 66 */
			new Font("Arial", Font.PLAIN, (int) (17 * getScale())), /* FontNum 67 */
			new Font("Arial", Font.PLAIN, (int) (18 * getScale())), /* FontNum 68 */
			new Font("Arial", Font.PLAIN, (int) (19 * getScale())), /* FontNum 69 */
			new Font("Arial", Font.PLAIN, (int) (20 * getScale())), /* FontNum 70 */
			new Font("Arial", Font.BOLD, (int) (1 * getScale())), /* FontNum 71 */
			new Font("Arial", Font.BOLD, (int) (2 * getScale())), /* FontNum 72 */
			new Font("Arial", Font.BOLD, (int) (3 * getScale())), /* FontNum 73 */
			new Font("Arial", Font.BOLD, (int) (4 * getScale())), /* FontNum 74 */
			new Font("Arial", Font.BOLD, (int) (5 * getScale())), /* FontNum 75 */
			new Font("Arial", Font.BOLD, (int) (6 * getScale())), /* FontNum 76 */
			new Font("Arial", Font.BOLD, (int) (7 * getScale())), /* FontNum 77 */
			new Font("Arial", Font.BOLD, (int) (8 * getScale())), /* FontNum 78 */
			new Font("Arial", Font.BOLD, (int) (9 * getScale())), /* FontNum 79 */
			new Font("Arial", Font.BOLD, (int) (10 * getScale())), /* FontNum 80 */
			new Font("Arial", Font.BOLD, (int) (11 * getScale())), /* FontNum 81 */
			new Font("Arial", Font.BOLD, (int) (12 * getScale())), /* FontNum 82 */
			new Font("Arial", Font.BOLD, (int) (13 * getScale())), /* FontNum 83 */
			new Font("Arial", Font.BOLD, (int) (14 * getScale())), /* FontNum 84 */
			new Font("Arial", Font.BOLD, (int) (15 * getScale())), /* FontNum 85 */
			new Font("Arial", Font.BOLD, (int) (16 * getScale())), /* FontNum 86 */
			new Font("Arial", Font.BOLD, (int) (17 * getScale())), /* FontNum 87 */
			new Font("Arial", Font.BOLD, (int) (18 * getScale())), /* FontNum 88 */
			new Font("Arial", Font.BOLD, (int) (19 * getScale())), /* FontNum 89 */
			new Font("Arial", Font.BOLD, (int) (20 * getScale())), /* FontNum 90 */
			new Font("Arial", Font.BOLD + Font.ITALIC, (int) (8 * getScale())), /* FontNum 91 */
	};

	/**
	 * Numbers above 100 mean the same font underlined (handled in getAtString), so 100 is removed
	 * first: 179 gives FONTX[28], bold 9. Numbers below 51 go to the base class.
	 */
	public Font getFont(int fontNum) {
		if (fontNum > 100)
			fontNum -= 100;

		if (fontNum >= 51)
			return (FONTX[fontNum - 51]);

		return (super.getFont(fontNum));
	}

	public int getRandLinks() {
		return 0;
	}

	public int getRandRechts() {
		return 0;
	}

	/**
	 * One font run collected by getAtString: its text and its font number.
	 */
	private class TextElement {
		String s;
		int fontNum;

		TextElement(String s, int fontNum) {
			this.s = s;
			this.fontNum = fontNum;
		}
	}

	/**
	 * One paragraph: s is its text, vorschub the vertical feed before it, and punkt whether it
	 * restarts at position 0.
	 */
	private class TextAbsatz {
		String s;
		int indent, width;
		int vorschub;
		boolean punkt;

		TextAbsatz(String s, String parm, int indent, int width) {
			this.s = s;
			this.indent = indent;
			this.width = width;

			// A leading P sets punkt. The feed is the number after a ; if there is one, otherwise
			// the rest of the first part: P40 gives punkt and 40, and 12 gives 12.
			String[] sa = parm.split(";", 2);

			if (sa[0].startsWith("P")) {
				punkt = true;
				sa[0] = sa[0].substring(1);
			}

			vorschub = Integer.parseInt(sa.length >= 2 ? sa[1] : sa[0]);
		}
	}

	/**
	 * Reads an integer property; a missing or non-numeric value gives 0, because parseInt throws
	 * NumberFormatException in both cases.
	 */
	private int property(String propName) {
		int variable;
		try {
			variable = Integer.parseInt(properties.getProperty(propName));
		} catch (Exception ex) {
			variable = 0;
		}

		return variable;
	}

	/**
	 * Splits a template into paragraphs. An optional leading <indent;width> header sets the base
	 * values, then each paragraph starts with <#A parm[;korr]>. '<100;800><#AP40;20>Text' gives
	 * one paragraph with punkt set, feed 40, indent 120 and width argument 920.
	 */
	private Vector<TextAbsatz> getAbsaetze(String atbTxt) {
		TextAbsatz ta;
		String[] sa;
		String s;
		int korr;

		int indent = 0;
		int width = 0;

		Vector<TextAbsatz> v = new Vector<TextAbsatz>();

		if (atbTxt == null)
			return v;

		if (atbTxt.startsWith("<")) {
			sa = atbTxt.substring(1).split(">", 2);
			atbTxt = sa[1];
			sa = sa[0].split(";", 2);
			indent = Integer.parseInt(sa[0].trim());
			width = Integer.parseInt(sa[1].trim());
		}

		for (Iterator<String> it = Arrays.asList(atbTxt.split("<#A", -1)).iterator(); it.hasNext();) {
			s = it.next();
			// Only an empty piece before the first <#A is skipped, so the text after the header
			// must begin with <#A; any other leading text would be parsed as a paragraph.
			if (s.length() == 0)
				continue; // firstelement

			sa = s.split(">", 2);
			String[] sa2 = sa[0].split(";", 2);

			// korr shifts this paragraph's indent and its width argument by the same amount.
			korr = sa2.length >= 2 ? Integer.parseInt(sa2[1].trim()) : 0;

			ta = new TextAbsatz(sa[1], sa2[0], indent + korr, indent + korr + width);
			v.add(ta);
		}

		return v;
	}

	/**
	 * Builds one styled string from font runs of the form <#Fn>text: the texts are concatenated,
	 * and each gets font n over its own range. '<#F79>Sum <#F59>due' gives 'Sum due' with bold 9
	 * on 0-4 and plain 9 on 4-7. Pieces not starting with F are dropped.
	 */
	private AttributedString getAtString(String atbTxt) {
		StringBuffer sb = new StringBuffer();
		TextElement te;
		String s;
		Vector<TextElement> v = new Vector<TextElement>();

		for (Iterator<String> it = Arrays.asList(atbTxt.split("<#", -1)).iterator(); it.hasNext();) {
			s = it.next();

			if (s.length() == 0)
				continue;

			if (s.startsWith("F")) {
				String[] sa = s.substring(1).split(">", 2);

				v.add(new TextElement(sa[1], Integer.parseInt(sa[0].trim())));

				sb.append(sa[1]);
			}
		}

		int count;
		AttributedString atString = new AttributedString(new String(sb));
		count = 0;
		for (Iterator<TextElement> it = v.iterator(); it.hasNext();) {
			te = it.next();

			atString.addAttribute(TextAttribute.FONT, getFont(te.fontNum), count, count + te.s.length());
			// Font numbers above 100 add a low two-pixel underline over the same range.
			if (te.fontNum > 100)
				atString.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_TWO_PIXEL, count,
						count + te.s.length());
			count += te.s.length();
		}

		return atString;
	}

	/* OMR-Markierungen: Start, erste Seite, letzte Seite, Paritaet, Ende */

	private void buildPeOMR(boolean firstPage, boolean lastPage) throws Exception {
		// Draws five mark positions 40 apart. Start and end marks are always drawn, the first-page
		// and last-sheet marks when flagged, and the parity mark only while gerade is still true.
		// This keeps the middle marks odd in number: none flagged gives the parity mark alone, one
		// flagged gives one, both give three, so every strip has 3 or 5 marks.
		boolean gerade = true;

		peOMR.initialize();

		peOMR.putHLine(1, 1, 7);
		peOMR.down(40);
		if (firstPage) {
			peOMR.putHLine(1, 1, 7);
			gerade = !gerade;
		}
		peOMR.down(40);
		if (lastPage) {
			peOMR.putHLine(1, 1, 7);
			gerade = !gerade;
		}
		peOMR.down(40);
		if (gerade) {
			peOMR.putHLine(1, 1, 7);
			gerade = !gerade;
		}
		peOMR.down(40);
		peOMR.putHLine(1, 1, 7);
	}

}
