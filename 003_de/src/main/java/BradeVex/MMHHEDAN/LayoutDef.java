/*
 * Builds printed budget-request forms from a stream of tagged input lines, one page per request
 * plus one blank page per category. `analyseI` receives the lines one at a time and groups them
 * into `IeMittelAnf` requests held in `anforderungen`, each with its prior-year records
 * (`IeVorjahr`) and plan types (`IeArt`) made of year rows (`IeZeile`). `preparePrint` then prints
 * every request with its values and afterwards repeats the layout as empty forms for the first
 * request seen in each category. Page content is assembled in the reusable `B2PaperElement`
 * fields: each `build…` method re-initializes its element and fills it, and
 * `ieMittelAnfPreparePrint` stacks the elements onto `peSeite`. The shared `blanco` flag tells
 * every `build…` method whether to print values or blank lines.
 */
package BradeVex.MMHHEDAN;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2LayoutDefEDA;
import de.ixnovo.javaPrint.B2LineEDA;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.Vector;

public class LayoutDef extends B2LayoutDefEDA implements B2Constants{
	/**
	 * Requests in the order they were first recognised; a run of lines whose key equals the
	 * current request is merged into it rather than appended.
	 */
	private Vector anforderungen = new Vector(); 
	/**
	 * The request that detail lines are written to; it only changes when a key line yields a
	 * request not equal to it.
	 */
	private IeMittelAnf currentIeMittelAnf;
	private IeVorjahr currentIeVorjahr;
	/**
	 * Plan type that `2PO0121` rows are appended to; it is reset to null whenever a new request
	 * starts.
	 */
	private IeArt currentIeArt;
	private IeZeile currentIeZeile;
	/**
	 * Request being assembled from the key lines `2PO0101`/`0103` and then `0105`/`0170`/`0171`;
	 * it is compared with `currentIeMittelAnf` before it is adopted or discarded.
	 */
	private IeMittelAnf parseIeMittelAnf;
	private IeArt parseIeArt;
	/**
	 * Set by `buildStammdaten` so that `buildStammdatenA` can read the category of the request
	 * being printed.
	 */
	public IeMittelAnf currentIe;
	/**
	 * One slot per category index 0 to 3, matching the four headings in `buildSeitenKopf`.
	 * `preparePrint` fills each slot with the first request of that category.
	 */
	public IeMittelAnf[] blancoIe = new IeMittelAnf[4];
	/**
	 * When true, the `build…` methods print underscores, lines or empty brackets instead of
	 * request values.
	 */
	public boolean blanco;
	private int[] col01 = { 2, 1617, 10 };
	public B2PaperElement peSeite = new B2PaperElement(this, col01);
	/**
	 * The array has 23 entries, indexes 0 to 22, and `buildEingabe` anchors a box point at each of
	 * the twelve even indexes.
	 */
	private int[] col02 = { 10, 30, 10, 30, 10, 30, 10, 30, 10, 30, 10, 30, 10, 30, 10, 30, 10, 30, 10, 30, 10, 30, 10 };
	public B2PaperElement peEingabe = new B2PaperElement(this, col02);
	private int[] col04 = { 20, 1000, 20, 280, 287, 20 };
	public B2PaperElement peSeitenKopf = new B2PaperElement(this, col04);
	/**
	 * The header and the footer are built from the same array, `col04`; the header's box points
	 * use its first index (0) and its last index (5).
	 */
	public B2PaperElement peSeitenFuss = new B2PaperElement(this, col04);
	private int[] colSeiteLinks = { 1027 };
	public B2PaperElement peSeitenKopfLinks = new B2PaperElement(this, colSeiteLinks);
	private int[] colSeiteRechts = { 250, 310 };
	public B2PaperElement peSeitenKopfRechts = new B2PaperElement(this, colSeiteRechts);
	private int[] col03 = { 10, 50, 400, 350, 100, 650, 10 };
	public B2PaperElement peGrund = new B2PaperElement(this, col03);
	/**
	 * The array has nine entries, so the box points at indexes 0 and 8 in
	 * `buildVorjahre_Ueberschrift` span the whole element.
	 */
	private int[] col05 = { 10, 157, 20, 440, 40, 440, 70, 440, 10 };
	public B2PaperElement peVorjahre = new B2PaperElement(this, col05);
	private int[] col06 = { 10, 507, 20, 90, 40, 440, 70, 440, 10 };
	public B2PaperElement peBlock = new B2PaperElement(this, col06);
	private int[] col07 = { 10, 770, 67, 770, 10 };
	public B2PaperElement peStammdaten = new B2PaperElement(this, col07);
	private int[] col08 = { 380, 30, 150, 50, 100, 420, 465 };
	public B2PaperElement peStammdatenA = new B2PaperElement(this, col08);
	private int[] col09 = { 300, 30, 440 };
	public B2PaperElement peStammdatenB = new B2PaperElement(this, col09);
	private int[] col10 = { 50, 800 };
	public B2PaperElement peMarker = new B2PaperElement(this, col10);
	private int[] col11 = { 280, 690 };
	public B2PaperElement peTextFeld = new B2PaperElement(this, col11);

	public LayoutDef() throws Exception {
		super();
		setDefaultOrientation(1);
	} // LayoutDef

	/**
	 * Dispatches one input line by its record identifier. The key lines build `parseIeMittelAnf`,
	 * the detail lines fill `currentIeMittelAnf`, and `2PO0120`/`2PO0121` add prior-year records
	 * and plan-type rows. Lines are expected in order: `2PO0101` must come before its other key
	 * lines, and a key line must come before any detail line.
	 */
	@Override
	public void analyseI(B2LineEDA lin) throws Exception {
		String identifier = lin.linedef.identifier;
		if (identifier.equals("2PO0101")) {
			// Starts a fresh key object; the following key lines fill it before it is compared
			// with the current request.
			parseIeMittelAnf = new IeMittelAnf();
		} else if (identifier.equals("2PO0103")) {
			parseIeMittelAnf.analyseLine103(lin);
		} else if (identifier.equals("2PO0105")) {
			parseIeMittelAnf.analyseLine105(lin);
			// The key is complete here. If it equals the current request, the fresh object is
			// dropped and later detail lines keep going to the existing request. Otherwise it
			// becomes the current request and is appended.
			if ((currentIeMittelAnf == null) || (!parseIeMittelAnf.equals(currentIeMittelAnf))) {
				// neue Anforderung erkannt
				currentIeMittelAnf = parseIeMittelAnf;
				anforderungen.add(currentIeMittelAnf);
				// A new request must not inherit the previous request's plan type, or the next
				// `2PO0121` rows would be attached to the wrong request.
				currentIeArt = null;
			}
		} else if (identifier.equals("2PO0170")) {
			parseIeMittelAnf.analyseLine170(lin);
			if ((currentIeMittelAnf == null) || (!parseIeMittelAnf.equals(currentIeMittelAnf))) {
				// neue Anforderung erkannt
				currentIeMittelAnf = parseIeMittelAnf;
				anforderungen.add(currentIeMittelAnf);
				currentIeArt = null;
			}
		} else if (identifier.equals("2PO0171")) {
			parseIeMittelAnf.analyseLine171(lin);
			if ((currentIeMittelAnf == null) || (!parseIeMittelAnf.equals(currentIeMittelAnf))) {
				// neue Anforderung erkannt
				currentIeMittelAnf = parseIeMittelAnf;
				anforderungen.add(currentIeMittelAnf);
				currentIeArt = null;
			}
		} else if (identifier.equals("2PO0106")) {
			// All of these detail lines go to the adopted request, not to `parseIeMittelAnf`, so a
			// duplicate key's details merge into the earlier request.
			currentIeMittelAnf.analyseLine106(lin);
		} else if (identifier.equals("2PO0108")) {
			currentIeMittelAnf.analyseLine108(lin);
		} else if (identifier.equals("2PO0111")) {
			currentIeMittelAnf.analyseLine111(lin);
		} else if (identifier.equals("2PO0165")) {
			currentIeMittelAnf.analyseLine165(lin);
		} else if (identifier.equals("2PO0157")) {
			currentIeMittelAnf.analyseLine157(lin);
		} else if (identifier.equals("2PO0154")) {
			currentIeMittelAnf.analyseLine154(lin);
		} else if (identifier.equals("2PO0151")) {
			currentIeMittelAnf.analyseLine151(lin);
		} else if (identifier.equals("2PO0115")) {
			currentIeMittelAnf.analyseLine115(lin);
		} else if (identifier.equals("2PO0117")) {
			currentIeMittelAnf.analyseLine117(lin);
		} else if (identifier.equals("2PO0133")) {
			currentIeMittelAnf.analyseLine133(lin);
		} else if (identifier.equals("2PO0135")) {
			currentIeMittelAnf.analyseLine135(lin);
		} else if (identifier.equals("2PO0126")) {
			currentIeMittelAnf.analyseLine126(lin);
		} else if (identifier.equals("2PO0127")) {
			currentIeMittelAnf.analyseLine127(lin);
		} else if (identifier.equals("2PO0173")) {
			currentIeMittelAnf.analyseLine173(lin);
		} else if (identifier.equals("2PO0120")) {
			// Each `2PO0120` line adds one prior-year record, kept in input order. Printing later
			// walks them backwards.
			currentIeVorjahr = new IeVorjahr();
			currentIeMittelAnf.vorjahre.add(currentIeVorjahr);
			currentIeVorjahr.analyseLine120(lin);
		} else if (identifier.equals("2PO0121")) {
			parseIeArt = new IeArt();
			parseIeArt.analyseLine121(lin);
			// Only a line with non-blank type text starts a new plan type. A line with blank text
			// continues the most recent type, so a type spanning several lines gets one row per
			// line.
			if (parseIeArt.text.toString().trim().length() > 0) {
				// neue Art erkannt
				currentIeArt = parseIeArt;
				currentIeMittelAnf.arten.add(currentIeArt);
			}
			// Every `2PO0121` line, whether or not it starts a new type, also becomes a year row
			// of the current type.
			currentIeZeile = new IeZeile();
			currentIeZeile.analyseLine121(lin);
			currentIeArt.zeilen.add(currentIeZeile);
		}
	} // analyseI

	/**
	 * Prints in two passes over the same layout code. Pass one prints all requests with values and
	 * records the first request of each category. Pass two sets `blanco` and prints a blank form
	 * for each recorded category, in category order 0 to 3, skipping empty slots.
	 */
	@Override
	public void preparePrint() throws Exception {
		// Vorbereitungen
		buildEingabe();
		// Anforderungen mit Werten aufbauen
		blanco = false;
		for (int ix = 0; ix < anforderungen.size(); ix++) {
			IeMittelAnf ie = (IeMittelAnf) anforderungen.get(ix);
			ieMittelAnfPreparePrint(ie);
			// A later request of the same category does not replace the first one, so the blank
			// form uses the first request's structure (its types, rows and prior years).
			if (blancoIe[ie.kategorie()] == null)
				blancoIe[ie.kategorie()] = ie;
		}
		// Anforderungen blanko nach Kategorien aufbauen
		blanco = true;
		for (int ix = 0; ix < blancoIe.length; ix++) {
			IeMittelAnf ie = blancoIe[ix];
			if (ie == null)
				continue;
			ieMittelAnfPreparePrint(ie);
		}
	} // preparePrint

	/**
	 * Lays out one full page for a request and hands it to `collectPage`. The page holds the
	 * header, prior years, plan types, the VE block, master data, justification, the treasury
	 * changes and the footer. Each element is built and then placed with the same pattern: `put`,
	 * then move down by the element's height, then add spacing.
	 */
	private void ieMittelAnfPreparePrint(IeMittelAnf ie) throws Exception {
		// Seite beginnen und Kopfdaten ausgeben
		peSeite.initialize();
		buildSeitenKopf(ie);
		peSeite.put(1, peSeitenKopf);
		// `put` places the element without advancing the page cursor, so the cursor is moved down
		// explicitly by the element's height.
		peSeite.down(peSeitenKopf.getTomsHeight());
		peSeite.newLine(1.0);
		peSeite.put(1, 1, 10, "Alle Beträge in Euro", 1);
		peSeite.newLine(0.25);
		// Vorjahre ausgeben
		if (ie.vorjahre.size() > 0) {
			buildVorjahre_Ueberschrift();
			peSeite.put(1, peVorjahre);
			peSeite.down(peVorjahre.getTomsHeight());
			peSeite.newLine();
		}
		// Prints from the last record to the first; with three records the indexes 2, 1 and 0 are
		// printed in that order.
		for (int ix = ie.vorjahre.size(); ix > 0; ix--) {
			// Vorjahre in umgekehrter Reihenfolge ausgeben
			IeVorjahr iev = (IeVorjahr) ie.vorjahre.get(ix - 1);
			buildVorjahre_Detail(iev);
			peSeite.put(1, peVorjahre);
			peSeite.down(peVorjahre.getTomsHeight());
			peSeite.newLine();
		}
		// Arten ausgeben
		if (ie.arten.size() > 0) {
			buildBlock_Ueberschrift();
			peSeite.put(1, peBlock);
			peSeite.down(peBlock.getTomsHeight());
			peSeite.newLine(1.5);
		}
		// Skipped types by case. For type 105 in category 2, "Gesamtbedarf" and "Bisher
		// bereitgestellt" are skipped. For type 171, "Bisher bereitgestellt" is always skipped,
		// and "Gesamtbedarf" is skipped in categories 0, 1 and 2 through this check and the one
		// below, so it is printed only in category 3.
		for (int ix = 0; ix < ie.arten.size(); ix++) {
			if (ie.type == 105) {
				String s = ((IeArt) ie.arten.get(ix)).text.toString().trim();
				if (s.equalsIgnoreCase("Gesamtbedarf") && (ie.kategorie() == 2)) {
					continue;
				}
				if (s.equalsIgnoreCase("Bisher bereitgestellt") && (ie.kategorie() == 2)) {
					continue;
				}
			}
			if (ie.type == 171) {
				String s = ((IeArt) ie.arten.get(ix)).text.toString().trim();
				if (s.equalsIgnoreCase("Bisher bereitgestellt")) {
					continue;
				}
				if ((ie.kategorie() == 1) && (s.equalsIgnoreCase("Gesamtbedarf"))) {
					continue;
				}
			}
			// In categories 0 and 2, any type whose text contains "VE" is skipped; this match is
			// case-sensitive, unlike the other comparisons.
			if ((ie.kategorie() == 0) || (ie.kategorie() == 2)) {
				String s = ((IeArt) ie.arten.get(ix)).text.toString().trim();
				if (s.indexOf("VE") >= 0)
					continue;
				if ((ie.type == 171) && (s.equalsIgnoreCase("Gesamtbedarf")))
					continue;
			}
			buildBlock_Detail((IeArt) ie.arten.get(ix), ie);
			peSeite.put(1, peBlock);
			peSeite.down(peBlock.getTomsHeight());
			peSeite.newLine(0.5);
		}
		// `buildBlock_Detail_VE` always re-initializes `peBlock` but returns early unless the type
		// is 105 and the category is not 2.
		buildBlock_Detail_VE(ie);
		// Checking the height keeps a block with nothing added by the early return off the page.
		if (peBlock.getTomsHeight() > 0) {
			peSeite.put(1, peBlock);
			peSeite.down(peBlock.getTomsHeight());
			peSeite.newLine(0.5);
		}
		// Stammdaten
		if (ie.ukto.toString().trim().length() == 0) {
			buildBlock_UeberschriftS();
			peSeite.put(1, peBlock);
			peSeite.down(peBlock.getTomsHeight());
			peSeite.newLine(1.0);
			buildStammdaten(ie);
			peSeite.put(1, peStammdaten);
			peSeite.down(peStammdaten.getTomsHeight());
			peSeite.newLine();
		}
		// Begründung
		buildGrund(ie);
		peSeite.put(1, peGrund);
		peSeite.down(peGrund.getTomsHeight());
		peSeite.newLine(2.0);
		// Überschrift Änderungen durch die Kämmerei
		buildBlock_UeberschriftK(ie);
		peSeite.put(1, peBlock);
		peSeite.down(peBlock.getTomsHeight());
		peSeite.newLine(1.5);
		// Änderungen durch die Kämmerei
		for (int ix = 0; ix < ie.arten.size(); ix++) {
			String s = ((IeArt) ie.arten.get(ix)).text.toString().trim();
			// Only these three types get a treasury-change row, compared case-insensitively. This
			// is done after the "Ergebnisplanung" to "Finanzplanung" relabelling for type 171,
			// which happens only in the printed label.
			if (s.equalsIgnoreCase("Haushaltsansatz") || s.equalsIgnoreCase("Finanzplanung")
					|| s.equalsIgnoreCase("Ergebnisplanung")) {
				buildBlock_DetailK(ie, (IeArt) ie.arten.get(ix));
				peSeite.put(1, peBlock);
				peSeite.down(peBlock.getTomsHeight());
				peSeite.newLine(0.5);
			}
		}
		peSeite.newLine(0.5);
		// Textanmerkung
		buildSeitenFuss(ie);
		// The footer is placed at the usable page height minus its own height, so it sits at the
		// bottom regardless of how far the content reached.
		peSeite.setPosition(getNutzHoehe() - peSeitenFuss.getTomsHeight());
		peSeite.put(1, peSeitenFuss);
		collectPage(peSeite);
	}

	// SeitenKopf schreiben
	public void buildSeitenKopf(IeMittelAnf ie) throws Exception {
		// The category index from `ie.kategorie()` selects one of these four headings, and the
		// same index is used for `blancoIe`, so it must be in the range 0 to 3.
		String kategorie[] = { "Teilergebnisplan - Ertrag", "Teilergebnisplan - Aufwand", "NKF - investive Einzahlungen", "NKF - investive Auszahlungen" };
		peSeitenKopf.initialize();
		peSeitenKopfLinks.initialize();
		peSeitenKopfRechts.initialize();
		peSeitenKopf.putHLine(0, 6, 1);
		peSeitenKopf.setVPoint("HEAD", 0, 1, 2, 0, 0);
		peSeitenKopf.setVPoint("HEAD", 5, 1, 2, 1, 0);
		peSeitenKopfRechts.newLine(1.4);
		// Categories 0 and 1 show product and account. Categories 2 and 3 show the order account
		// on two lines: the first is `auftKennz` + "-" + `auftNr`, so "A" and "12" give "A-12",
		// and the second is "-" followed by `auftKto`.
		if (ie.kategorie() <= 1) {
			peSeitenKopfRechts.put(0, 1, 10, "Produkt", 0);
			if (blanco)
				peSeitenKopfRechts.put(1, 1, 10, "_____________", 0);
			else
				peSeitenKopfRechts.put(1, 1, 13, ie.getProdukt(), 0);
			peSeitenKopfRechts.newLine(1.2);
			peSeitenKopfRechts.put(0, 1, 10, "Sachkonto", 0);
			if (blanco)
				peSeitenKopfRechts.put(1, 1, 10, "_____________", 0);
			else
				peSeitenKopfRechts.put(1, 1, 13, ie.koart.toString().trim(), 0);
			peSeitenKopfRechts.newLine(1.2);
		} else {
			peSeitenKopfRechts.put(0, 1, 10, "Auftragssachkonto", 0);
			StringBuffer sb = new StringBuffer();
			sb.append(ie.auftKennz.toString().trim() + "-"); 
			sb.append(ie.auftNr.toString().trim()); 
			if (blanco)
				peSeitenKopfRechts.put(1, 1, 10, "_____________", 0);
			else
				peSeitenKopfRechts.put(1, 1, 13, sb.toString().trim(), 0);
			peSeitenKopfRechts.newLine(1.2);
			if (blanco)
				peSeitenKopfRechts.put(1, 1, 10, "_____________", 0);
			else
				peSeitenKopfRechts.put(1, 1, 13, "-" + ie.auftKto.toString().trim(), 0);
			peSeitenKopfRechts.newLine(1.2);
		}
		// The sub-account row appears only when one is set, which is the same test that suppresses
		// the master data section on the page.
		if (ie.ukto.toString().trim().length() > 0) {
			peSeitenKopfRechts.put(0, 1, 10, "Unterkonto", 0);
			if (blanco)
				peSeitenKopfRechts.put(1, 1, 10, "_____________", 0);
			else
				peSeitenKopfRechts.put(1, 1, 13, ie.ukto, 0);
			peSeitenKopfRechts.newLine(1.2);
		}
		peSeitenKopfRechts.put(0, 1, 10, "Zust.Org.-Einheit", 0);
		if (blanco)
			peSeitenKopfRechts.put(1, 1, 10, "_____________", 0);
		else
			peSeitenKopfRechts.put(1, 1, 13, ie.zusOrgA + "  " + ie.zusOrgB, 0);
		peSeitenKopfRechts.newLine(1.2);
		peSeitenKopfRechts.put(0, 1, 10, "Bew.Org.-Einheit", 0);
		if (blanco)
			peSeitenKopfRechts.put(1, 1, 10, "_____________", 0);
		else
			peSeitenKopfRechts.put(1, 1, 13, ie.bewOrgA + "  " + ie.bewOrgB, 0);
		peSeitenKopfRechts.newLine(1.2);
		peSeitenKopfRechts.put(0, 1, 10, "Sachbearbeiter", 0);
		peSeitenKopfRechts.put(1, 1, 10, "__________", 0);
		peSeitenKopfRechts.newLine(1.2);
		peSeitenKopfRechts.put(0, 1, 10, "Telefon", 0);
		peSeitenKopfRechts.put(1, 1, 10, "__________", 0);
		// The right column's end position is kept here because it is compared with the left
		// column's end after both are built.
		int RechtsEnde = peSeitenKopfRechts.currentY;
		peSeitenKopfLinks.newLine(1.7);
		peSeitenKopfLinks.put(0, 1, 17, "Mittelanforderung " + ie.hhJahr, 0);
		peSeitenKopfLinks.newLine(1.4);
		peSeitenKopfLinks.put(0, 1, 15, kategorie[ie.kategorie()], 0);
		peSeitenKopfLinks.newLine(0.4);
		if (ie.kategorie() >= 2) {
			peSeitenKopfLinks.newLine(1.0);
			peTextFeld.initialize();
			peTextFeld.put(0, 1, 10, "Produkt", 0);
			peTextFeld.putHLine(1, 1, 2);
			peSeitenKopfLinks.put(0, peTextFeld);
			peSeitenKopfLinks.newLine(1.4);
			peTextFeld.initialize();
			peTextFeld.put(0, 1, 10, "Bezeichn.Auftrag", 0);
			peTextFeld.putHLine(1, 1, 2);
			peSeitenKopfLinks.put(0, peTextFeld);
			peSeitenKopfLinks.newLine(1.4);
			peTextFeld.initialize();
			peTextFeld.put(0, 1, 10, "Bezeichn.Sachkonto", 0);
			// Only the first element of the array returned by `getWrappedString` is printed. When
			// the text is blank, or for the blank form, an entry line is drawn instead.
			if (ie.bez1.toString().trim().length() > 0 && !blanco)
				peTextFeld.put(1, 1, 12, B2Utils.getWrappedString(ie.bez1.toString().trim(), 747,
						getFont(12), "..." )[0], 0);
			else
				peTextFeld.putHLine(1, 1, 2);
			peSeitenKopfLinks.put(0, peTextFeld);
			peSeitenKopfLinks.newLine(1.0);
			peTextFeld.initialize();
			peTextFeld.putHLine(1, 1, 2);
			peSeitenKopfLinks.put(0, peTextFeld);
			peSeitenKopfLinks.newLine(1.0);
		} else {
			peTextFeld.initialize();     
			peTextFeld.put(0, 1, 10, "Bezeichn.Produkt", 0);
			peTextFeld.putHLine(1, 1, 2);
			peSeitenKopfLinks.newLine(1.4);
			peSeitenKopfLinks.put(0, peTextFeld);
			peTextFeld.initialize();
			peTextFeld.put(0, 1, 10, "Bezeichn.Sachkonto", 0);
			if (ie.ob1Bez1.toString().trim().length() > 0 && !blanco)
				peTextFeld.put(1, 1, 12, B2Utils.getWrappedString(ie.ob1Bez1.toString().trim(), 747,
						getFont(12), "..." )[0], 0);
			else
				peTextFeld.putHLine(1, 1, 2);
			peSeitenKopfLinks.newLine(1.4);
			peSeitenKopfLinks.put(0, peTextFeld);
			peTextFeld.initialize();
			peTextFeld.putHLine(1, 1, 2);
			peSeitenKopfLinks.newLine(1.0);
			peSeitenKopfLinks.put(0, peTextFeld);
		}
		// Extra descriptive lines are added only when filled and only on value pages, so they
		// never appear on blank forms.
		if (ie.masbez.toString().trim().length() > 0 && !blanco) {
			peSeitenKopfLinks.newLine(1.0);
			peSeitenKopfLinks.put(0, 1, 12, ie.masbez.toString(), 0);
		}
		if (ie.bez2.toString().trim().length() > 0 && !blanco) {
			peSeitenKopfLinks.newLine(1.0);
			peSeitenKopfLinks.put(0, 1, 12, ie.bez2.toString(), 0);
		}
		peSeitenKopf.put(1, peSeitenKopfLinks);
		peSeitenKopf.put(3, peSeitenKopfRechts);
		// The header continues below whichever column ended lower, so its box in
		// `paintBox("HEAD")` encloses both columns.
		peSeitenKopf.setPosition(Math.max(peSeitenKopfLinks.currentY, RechtsEnde));
		peSeitenKopf.newLine(0.5);
		peSeitenKopf.paintBox("HEAD");
	}

	/**
	 * Type 105 gets an empty footer. Every other type gets the note that the asterisks refer to,
	 * which appear in the justification heading and the master data text.
	 */
	public void buildSeitenFuss(IeMittelAnf ie) {
		if (ie.type == 105) {
			peSeitenFuss.initialize();
		} else {
			peSeitenFuss.initialize();
			peSeitenFuss.put(1, 1, 10, "* Ergänzungen ggfs. auf einem gesonderten Blatt beifügen.", 0);
			peSeitenFuss.newLine();
		}

	}

	// Vorjahre Überschrift
	public void buildVorjahre_Ueberschrift() throws Exception {
		// The heading box is anchored at index 0 and index 8, the first and last entries of
		// `col05`, and is filled after the single heading line.
		peVorjahre.initialize();
		peVorjahre.setVPoint("ANSATZ", 0, 1, 2, 0, 0);
		peVorjahre.setVPoint("ANSATZ", 8, 1, 2, 1, 0);
		peVorjahre.newLine(0.9);
		peVorjahre.put(1, 1, 13, "Vorjahre", 0);
		peVorjahre.put(3, 1, 12, "Haushaltsansatz", 1);
		peVorjahre.put(5, 1, 12, "RE bzw. Gesamt AOS", 1);
		peVorjahre.put(7, 1, 12, "Ermächtigung aus Vorjahr", 1);
		peVorjahre.newLine(0.3);
		peVorjahre.fillBox("ANSATZ");
	} // buildVorjahre_Ueberschrift

	// Vorjahre: im Detail ausgeben
	public void buildVorjahre_Detail(IeVorjahr ie) throws Exception {
		peVorjahre.initialize();
		// The year is printed in both modes; only the three amounts turn into entry lines on the
		// blank form.
		if (blanco) {
			peVorjahre.put(1, 1, 12, ie.jahr, 0);
			peVorjahre.putHLine(3, 1, 1);
			peVorjahre.putHLine(5, 1, 1);
			peVorjahre.putHLine(7, 1, 1);
		} else {
			peVorjahre.put(1, 1, 12, ie.jahr, 0);
			peVorjahre.put(3, 1, 12, ie.ansatz, 1);
			peVorjahre.put(5, 1, 12, ie.recerg, 1);
			peVorjahre.put(7, 1, 12, ie.hrverf, 1);
		}
	} // buildVorjahre_Detail

	// Ausgabe der Arten im Detail
	public void buildBlock_Detail(IeArt ie, IeMittelAnf iem) throws Exception {
		String s = ie.text.toString().trim();
		// For type 171 a type named "Ergebnisplanung" is printed as "Finanzplanung". Other checks
		// still compare the original text.
		if (iem.type == 171)
			if (s.equalsIgnoreCase("Ergebnisplanung")) {
				s = "Finanzplanung";
			}
		peBlock.initialize();
		peBlock.put(1, 1, 13, s, 0);
		int maxZeilen;
		// A type whose text starts with "VE voraus", matched case-insensitively, is capped at
		// three rows: with five rows only the first three print.
		if (ie.text.toString().trim().regionMatches(true, 0, "VE voraus", 0, 9))
			maxZeilen = Math.min(3, ie.zeilen.size());
		else
			maxZeilen = ie.zeilen.size();
		for (int ix = 0; ix < maxZeilen; ix++) {
			IeZeile iez = (IeZeile) ie.zeilen.get(ix);
			peBlock.put(3, 1, 12, iez.jahr.toString().trim(), 1);
			if (blanco)
				peBlock.putHLine(5, 1, 1);
			else
				peBlock.put(5, 1, 12, iez.betrag, 1);
			// The cursor moves up by the box height before the input box is placed and back down
			// afterwards, so only `newLine` advances the row.
			peBlock.down(-peEingabe.getTomsHeight());
			peBlock.put(7, peEingabe);
			peBlock.down(peEingabe.getTomsHeight());
			peBlock.newLine(1.2);
		} // for ix
	} // Detail

	// Ausgabe der Arten im Detail VE
	public void buildBlock_Detail_VE(IeMittelAnf ie) throws Exception {
		// The block is cleared before the early returns, so the caller's height check sees an
		// empty block in those cases.
		peBlock.initialize();
		if (ie.type != 105) return; 
		if (ie.kategorie() == 2) return; 
		
		// Ermächtigung
		peBlock.put(1, 1, 13, "VE/BE Ermächtigung ", 0);
		peBlock.put(3, 1, 12, "2008", 1);
		peBlock.down(-peEingabe.getTomsHeight());
		peBlock.put(5, peEingabe);
		peBlock.put(7, peEingabe);
		peBlock.down(peEingabe.getTomsHeight());
		peBlock.newLine(1.2);
		// VE
		peBlock.put(1, 1, 13, "VE vorauss. fällig ", 0);
		peBlock.put(3, 1, 12, "2009", 1);
		peBlock.down(-peEingabe.getTomsHeight());
		peBlock.put(5, peEingabe);
		peBlock.put(7, peEingabe);
		peBlock.down(peEingabe.getTomsHeight());
		peBlock.newLine(1.2);
		// VE
		peBlock.put(3, 1, 12, "2010", 1);
		peBlock.down(-peEingabe.getTomsHeight());
		peBlock.put(5, peEingabe);
		peBlock.put(7, peEingabe);
		peBlock.down(peEingabe.getTomsHeight());
		peBlock.newLine(1.2);
		// VE
		peBlock.put(3, 1, 12, "2011", 1);
		peBlock.down(-peEingabe.getTomsHeight());
		peBlock.put(5, peEingabe);
		peBlock.put(7, peEingabe);
		peBlock.down(peEingabe.getTomsHeight());
		peBlock.newLine(1.2);
	} // Detail VE

	// Block und Überschrift für die Planjahre
	public void buildBlock_Ueberschrift() throws Exception {
		// Same box layout as the other block headings: anchored at indexes 0 and 8 of `col06` and
		// filled after the text line.
		peBlock.initialize();
		peBlock.setVPoint("UEBERSCHRIFT", 0, 1, 2, 0, 0);
		peBlock.setVPoint("UEBERSCHRIFT", 8, 1, 2, 1, 0);
		peBlock.newLine(0.9);
		peBlock.put(1, 1, 13, "Planjahre", 0);
		peBlock.put(5, 1, 12, "Vorgabe gem. Finanzplanung", 1);
		peBlock.put(7, 1, 12, "Ansatz neu", 1);
		peBlock.newLine(0.3);
		peBlock.fillBox("UEBERSCHRIFT");
	}

	// Block und Überschrift für die Änderungen der Kämmerei
	public void buildBlock_UeberschriftK(IeMittelAnf ie) throws Exception {
		peBlock.initialize();
		peBlock.setVPoint("UEBERSCHRIFT", 0, 1, 2, 0, 0);
		peBlock.setVPoint("UEBERSCHRIFT", 8, 1, 2, 1, 0);
		peBlock.newLine(0.9);
		peBlock.put(1, 1, 13, "Änderungen durch die Kämmerei", 0);
		// The "VE" column heading is printed only for category 3, while `buildBlock_DetailK` also
		// places column 5 boxes for categories 0 and 1.
		if (ie.kategorie() == 3) {
			peBlock.put(5, 1, 12, "VE", 1);
		}
		peBlock.put(7, 1, 12, "Ansatz", 1);
		peBlock.newLine(0.3);
		peBlock.fillBox("UEBERSCHRIFT");
	}

	// Ausgabe der Arten der Kämmerei im Detail
	public void buildBlock_DetailK(IeMittelAnf iem, IeArt ie) throws Exception {
		// Mirrors `buildBlock_Detail`, including the relabelling and the three-row cap for "VE
		// voraus", but it prints only the year and input boxes and never the request's amounts.
		String s = ie.text.toString().trim();
		if (iem.type == 171)
			if (s.equalsIgnoreCase("Ergebnisplanung")) {
				s = "Finanzplanung";
			}
		peBlock.initialize();
		peBlock.put(1, 1, 13, s, 0);
		int maxZeilen;
		if (ie.text.toString().trim().regionMatches(true, 0, "VE voraus", 0, 9))
			maxZeilen = Math.min(3, ie.zeilen.size());
		else
			maxZeilen = ie.zeilen.size();
		for (int ix = 0; ix < maxZeilen; ix++) {
			IeZeile iez = (IeZeile) ie.zeilen.get(ix);
			peBlock.put(3, 1, 12, iez.jahr.toString().trim(), 1);
			peBlock.down(-peEingabe.getTomsHeight());
			// Category 2 rows get only the column 7 box; all other categories get boxes in both
			// columns 5 and 7.
			if ((iem.kategorie() <= 1) || (iem.kategorie() == 3))
				peBlock.put(5, peEingabe);
			peBlock.put(7, peEingabe);
			peBlock.down(peEingabe.getTomsHeight());
			peBlock.newLine(1.2);
		} // for ix
	}

	public void buildBlock_UeberschriftS() throws Exception {
		peBlock.initialize();
		peBlock.setVPoint("UEBERSCHRIFT", 0, 1, 2, 0, 0);
		peBlock.setVPoint("UEBERSCHRIFT", 8, 1, 2, 1, 0);
		peBlock.newLine(0.9);
		peBlock.put(1, 1, 13, "Stammdaten", 0);
		peBlock.newLine(0.3);
		peBlock.fillBox("UEBERSCHRIFT");
	} // buildBlock_UeberschriftS

	public void buildStammdaten(IeMittelAnf ie) throws Exception {
		peStammdaten.initialize();
		// Must be set before `buildStammdatenA`, which reads the category for type 171 requests
		// through `currentIe` rather than through its parameter.
		currentIe = ie;
		// linker Block A
		buildStammdatenA(ie);
		peStammdaten.put(1, peStammdatenA);
		// rechter Block B
		buildStammdatenB();
		peStammdaten.put(1, peStammdatenB);
		// Both sub-blocks are placed at column 1 and the cursor moves by the taller of the two.
		// `peStammdatenB` is left empty by `buildStammdatenB`.
		peStammdaten.down(Math.max(peStammdatenA.getTomsHeight(), peStammdatenB.getTomsHeight()));
	}

	public void buildStammdatenA(IeMittelAnf ie) throws Exception {
		// For type 105 only categories 2 and 3 add content; in categories 0 and 1 the element
		// stays empty after `initialize`.
		if (ie.type == 105) {
			peStammdatenA.initialize();
			String s = "";
			if (ie.kategorie() == 2) {
				peStammdatenA.put(0, 1, 10, "Zuständiger Fachausschuss", 0);
				peStammdatenA.put(2, 1, 10, "___", 0);
				peStammdatenA.put(5, 1, 10, "weitere erforderliche Anlagen sind beigefügt:", 0);
				peStammdatenA.newLine(1.2);
				peStammdatenA.put(0, 1, 10, "Zuständiger Stadtbezirk", 0);
				peStammdatenA.put(2, 1, 10, "___", 0);
				if (blanco)
					s = "( )";
				else
					s = "( " + ie.bezirk1.toString().trim() + " " + ie.beztex1.toString().trim() + " )";
				peStammdatenA.put(4, 1, 11, s, 0);
				peStammdatenA.newLine(1.2);
				peStammdatenA.put(0, 1, 10, "Bezirkskennung", 0);
				if (blanco)
					s = "( )";
				else
					s = "( " + ie.bezken + " )";
				peStammdatenA.put(2, 1, 10, "___", 0);
				peStammdatenA.put(4, 1, 11, s, 0);
				peMarker.initialize();
				peMarker.put(0, ankreuzKaestchen(25));
				peMarker.put(1, 1, 10, "Sonderposten (Zuwendungen,Beiträge,Gebühren)", 0);
				peStammdatenA.put(5, peMarker);
				peStammdatenA.newLine(1.2);
				peStammdatenA.put(0, 1, 10, "Berechtigung", 0);
				peStammdatenA.put(2, 1, 10, "__", 0);
			}
			if (ie.kategorie() == 3) {
				peStammdatenA.newLine(0.7);
				peStammdatenA.put(0, 1, 10, "Zuständiger Fachausschuss", 0);
				peStammdatenA.put(2, 1, 10, "___", 0);
				peStammdatenA.put(5, 1, 10, "Katgorie nach IM-Erlass: ", 0);
				peStammdatenA.putHLine(6, 1, 1);
				peStammdatenA.newLine(1.2);
				// group 1a
				peStammdatenA.put(0, 1, 10, "Zuständiger Stadtbezirk", 0);
				peStammdatenA.put(2, 1, 10, "___", 0);
				if (blanco)
					s = "( )";
				else
					s = "( " + ie.bezirk1.toString().trim() + " " + ie.beztex1.toString().trim() + " )";
				peStammdatenA.put(4, 1, 11, s, 0);
				peStammdatenA.put(5, 1, 10, "bei Kategorie 1 - Investitionen zur Erfüllung gesetzlicher Pflichtaufgaben-", 0);
				peStammdatenA.newLine(1.2);
				// group 1b
				peStammdatenA.put(0, 1, 10, "Bezirkskennung", 0);
				peStammdatenA.put(2, 1, 10, "___", 0);
				if (blanco)
					s = "( )";
				else
					s = "( " + ie.bezken + " )";
				peStammdatenA.put(4, 1, 11, s, 0);
				peStammdatenA.put(5, 1, 10, "mit Angabe der gesetzlichen Verpflichtung:", 0);
				peStammdatenA.newLine(1.7);
				// group 1c
				peStammdatenA.put(0, 1, 10, "Berechtigung", 0);
				peStammdatenA.put(2, 1, 10, "__", 0);
				peStammdatenA.putHLine(5, 2, 2);
				peStammdatenA.newLine(1.2);
				peStammdatenA.put(5, 1, 10, "weitere erforderliche Anlagen sind beigefügt:", 0);
				peStammdatenA.newLine(1.2);
				int col100[] = { 600, 100 };
				B2PaperElement peRechts = new B2PaperElement(this, col100);
				peRechts.initialize();
				peMarker.initialize();
				peMarker.put(0, ankreuzKaestchen(25));
				String dis = "";
				// The prioritisation text is appended only when either field is non-blank and this
				// is not a blank form; otherwise only the label prints.
				if ((ie.disart.toString().trim() + ie.disbez.toString().trim()).length() > 0 && !blanco)
					dis = "( " + ie.disart + "  " + ie.disbez.toString().trim() + " )";
				peMarker.put(1, 1, 10, "Priorisierung gemäß HSK " + dis, 0);
				peStammdatenA.put(5, peMarker);
				peStammdatenA.newLine(1.2);
				peMarker.initialize();
				peMarker.put(1, 1, 10, "Folgekosten", 0);
				peMarker.put(0, ankreuzKaestchen(25));
				peStammdatenA.put(5, peMarker);
				peStammdatenA.newLine(1.2);
				peMarker.initialize();
				peMarker.put(1, 1, 10, "Abschreibungen", 0);
				peMarker.put(0, ankreuzKaestchen(25));
				peStammdatenA.put(5, peMarker);
				peStammdatenA.newLine(1.2);
			}
		} else if (ie.type == 171) {
			// One fixed layout for type 171 regardless of category, except for the income or
			// expense wording chosen below.
			peStammdatenA.initialize();
			peStammdatenA.put(5, 1, 10, "zugehöriges Finanzkonto", 0);
			peStammdatenA.newLine(0.9);
			peStammdatenA.put(0, 1, 10, "Deckungsvermerk", 0);
			peStammdatenA.put(2, 1, 10, "____________", 0);
			StringBuffer sb = new StringBuffer();
			sb.append("( ");
			// The `unechteDE` fields take priority; the `gegensDE` fields are used only when all
			// three `unechteDE` fields are blank. With both sets blank, or on a blank form, the
			// result is just "(  )".
			if ((ie.unechteDE1.toString().trim() + ie.unechteDE2.toString().trim() + ie.unechteDE3.toString().trim()).trim().length() > 0 && !blanco) {
				sb.append(ie.unechteDE1).append("  ").append(ie.unechteDE2)
						.append("  ").append(ie.unechteDE3);
			} else {
				if ((ie.gegensDE1.toString().trim() + ie.gegensDE2.toString().trim() + ie.gegensDE3.toString().trim()).trim().length() > 0 && !blanco) {
					sb.append(ie.gegensDE1).append("  ").append(ie.gegensDE2)
							.append("  ").append(ie.gegensDE3);
				}
			}
			sb.append(" )");
			peStammdatenA.put(4, 1, 11, sb.toString(), 0);
			peStammdatenA.newLine(0.9);
			peStammdatenA.put(0, 1, 10, "gemäß §21 GemHVO", 0);
			peStammdatenA.put(5, 1, 10, "_______________________________________________", 0);
			peStammdatenA.newLine(1.2);
			peStammdatenA.put(0, 1, 10, "Ausschluss Vormerkungszwang", 0);
			peStammdatenA.put(2, 1, 10, "___", 0);
			// Category 0 gets the income wording; every other category gets the expense wording.
			if (currentIe.kategorie() == 0)
				peStammdatenA.put(5, 1, 10, "Die Erträge werden in den jeweiligen Planjahren", 0);
			else
				peStammdatenA.put(5, 1, 10, "Die Aufwände werden in den jeweiligen Planjahren", 0);
			peStammdatenA.newLine(0.9);
			peStammdatenA.put(0, 1, 10, "Mehrwertsteuerkennzeichen", 0);
			peStammdatenA.put(2, 1, 10, "___", 0);
			peMarker.initialize();
			peMarker.put(0, ankreuzKaestchen(25));
			peMarker.put(1, 1, 10, "vollständig", 0);
			peStammdatenA.put(5, peMarker);
			peStammdatenA.newLine(0.9);
			peStammdatenA.put(0, 1, 10, "zuständiger Fachausschuss", 0);
			peStammdatenA.put(2, 1, 10, "___", 0);
			peMarker.initialize();
			peMarker.put(0, ankreuzKaestchen(25));
			peMarker.put(1, 1, 10, "i.H.v. ________________________________________ ", 0);
			peStammdatenA.put(5, peMarker);
			peStammdatenA.newLine(0.9);
			peStammdatenA.put(0, 1, 10, "zuständiger Stadtbezirk", 0);
			peStammdatenA.put(2, 1, 10, "____________", 0);
			String s = "";
			if (blanco)
				s = "( )";
			else
				s = "( " + ie.bezirk1.toString().trim() + " " + ie.beztex1.toString().trim() + " )";
			peStammdatenA.put(4, 1, 11, s, 0);
			peStammdatenA.put(5, 1, 10, "zahlungswirksam. *", 0);
			peStammdatenA.newLine(0.9);
			peStammdatenA.put(0, 1, 10, "Bezirkskennung", 0);
			peStammdatenA.put(2, 1, 10, "__", 0);
			if (blanco)
				s = "( )";
			else
				s = "( " + ie.bezken + " )";
			peStammdatenA.put(4, 1, 11, s, 0);
			peStammdatenA.newLine(0.9);
		} // if ie.type
	}

	/**
	 * Only clears the right-hand block, so `buildStammdaten` places an element with no content
	 * added.
	 */
	public void buildStammdatenB() throws Exception {
		peStammdatenB.initialize();
	}

	// Eingabefelder mit Kästchen für die Beträge
	public void buildEingabe() throws Exception {
		// The input-box template, built once per `preparePrint` and placed by the block builders
		// into their columns 5 and 7.
		peEingabe.initialize();
		// Three groups of box points are registered at successively lower cursor positions, with a
		// `newLine` between groups. `CENT` uses index 18, `LONG` uses 0, 6, 12 and 22, and `SHORT`
		// uses the remaining even indexes, so each even index is used once.
		peEingabe.setVPoint("CENT", 18, 1, 2, 2, 0);
		peEingabe.newLine(0.25);
		peEingabe.setVPoint("LONG", 0, 1, 2, 2, 0);
		peEingabe.setVPoint("LONG", 6, 1, 2, 2, 0);
		peEingabe.setVPoint("LONG", 12, 1, 2, 2, 0);
		peEingabe.setVPoint("LONG", 22, 1, 2, 2, 0);
		peEingabe.newLine(0.25);
		peEingabe.setVPoint("SHORT", 2, 1, 2, 2, 0);
		peEingabe.setVPoint("SHORT", 4, 1, 2, 2, 0);
		peEingabe.setVPoint("SHORT", 8, 1, 2, 2, 0);
		peEingabe.setVPoint("SHORT", 10, 1, 2, 2, 0);
		peEingabe.setVPoint("SHORT", 14, 1, 2, 2, 0);
		peEingabe.setVPoint("SHORT", 16, 1, 2, 2, 0);
		peEingabe.setVPoint("SHORT", 20, 1, 2, 2, 0);
		peEingabe.newLine(0.4);

		// Painting happens only after all three groups are registered and the cursor has reached
		// its final position.
		peEingabe.paintBox("CENT");
		peEingabe.paintBox("LONG");
		peEingabe.paintBox("SHORT");
	}

	// Begründung der Mittelanforderung
	public void buildGrund(IeMittelAnf ie) throws Exception {
		// Type 105 gets a checkbox for a separate attachment. Every other type gets four ruled
		// lines and an asterisk in the heading, which the footer note explains. Both variants end
		// with date and signature lines.
		if (ie.type == 105) {
			peGrund.initialize();
			peGrund.setVPoint("GRUND", 0, 1, 2, 0, 0);
			peGrund.setVPoint("GRUND", 6, 1, 2, 1, 0);
			peGrund.newLine(0.9);
			peGrund.put(1, 1, 13, "Begründung der Mittelanforderung", 0);
			peGrund.newLine(0.3);
			peGrund.fillBox("GRUND");
			peGrund.newLine(1.65);
			peGrund.put(1, ankreuzKaestchen(25));
			peGrund.put(2, 1, 12, "auf gesonderter Anlage", 0);
			peGrund.newLine(4.0);
			peGrund.putHLine(3, 1, 2);
			peGrund.putHLine(5, 1, 2);
			peGrund.newLine();
			peGrund.put(3, 1, 12, "Datum", 0);
			peGrund.put(5, 1, 12, "Unterschrift", 0);
		} else {
			peGrund.initialize();
			peGrund.setVPoint("GRUND", 0, 1, 2, 0, 0);
			peGrund.setVPoint("GRUND", 6, 1, 2, 1, 0);
			peGrund.newLine(0.9);
			peGrund.put(1, 1, 13, "Begründung der Mittelanforderung  *", 0);
			peGrund.newLine(0.3);
			peGrund.fillBox("GRUND");
			peGrund.newLine(1.65);
			peGrund.putHLine(1, 5, 1); // fillLine
			peGrund.newLine(1.2);
			peGrund.putHLine(1, 5, 1);
			peGrund.newLine(1.2);
			peGrund.putHLine(1, 5, 1);
			peGrund.newLine(1.2);
			peGrund.putHLine(1, 5, 1);
			peGrund.newLine(1.9);
			peGrund.putHLine(3, 1, 2);
			peGrund.putHLine(5, 1, 2);
			peGrund.newLine();
			peGrund.put(3, 1, 12, "Datum", 0);
			peGrund.put(5, 1, 12, "Unterschrift", 0);
		}
	}

	// Ankreuzkästchen der angegebenen Größe
	public B2PaperElement ankreuzKaestchen(int Gr) {
		// A new element is built on each call, so a page can hold several boxes at once;
		// `peMarker`, in contrast, is reused and re-initialized before each use.
		B2PaperElement peBox = new B2PaperElement(this, new int[] { Gr });
		peBox.initialize();
		// The cursor moves up by `Gr` − 3 and later down by `Gr`, a net move of 3; with `Gr` = 25
		// that is up 22 and then down 25.
		peBox.down(-(Gr - 3));
		peBox.putHLine(0, 1, 3);
		peBox.setVPoint("BOX", 0, 1, 3, 0, 0);
		peBox.setVPoint("BOX", 0, 1, 3, 1, 0);
		// Moving down by `Gr` after both points are set gives the box its vertical extent before
		// `paintBox` draws it.
		peBox.down(Gr);
		peBox.paintBox("BOX");
		return peBox;
	} // ankreuzKaestchen

}
