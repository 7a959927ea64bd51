/*
 * Lays out printed dunning letters for a list of notices. Each notice gets a first page with logo,
 * contact block, address, letter text and footer. Pages holding the sorted position table follow,
 * and an extra sheet with a direct-debit form and a payment slip closes it. ieListePreparePrint
 * orders the notices and hands each to ieMahnungPreparePrint, which builds the shared paper
 * elements in a fixed order before the page methods assemble them into peSeite and pass each page
 * to collectPage. initialize must run first, since every build method reads the property-derived
 * text arrays it fills.
 */
package BradeVex.MAHNEDAM;

import BradeVex.MAHNEDA.IeListe;
import BradeVex.MAHNEDA.IeMahnung;
import BradeVex.MAHNEDA.IePosition;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Image;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaTray;
import javax.swing.ImageIcon;

public class LayoutDef extends BradeVex.MAHNEDA2.LayoutDef
{
	/**
	 * Property lines split at ";"; each array element becomes one printed line.
	 */
	String[] logotext;
	String[] fusstextlinks;
	String[] fusstextrechts;
	String[] anschrift_lang;
	String[] anschrift_kurz;
	/**
	 * Single sender line printed small above the recipient window address.
	 */
	String anschrift_fenster;
	String[] sprechzeit1;
	String[] sprechzeit2;
	String[] sprechzeit3;
	Image logoImage = null;

	/**
	 * Values for sortMode, chosen in initialize from the "sortierung" property.
	 */
	final int SORT_MODE_NONE = 0;
	final int SORT_MODE_PLZ = 1;
	final int SORT_MODE_KASSZEI = 2;

	int sortMode = SORT_MODE_NONE;
	/**
	 * Printed x offset added to each character in schreibe, despite the name.
	 */
	int vAlign = 0;
	/**
	 * Subtracted from the last vertical step of buildUeBeleg, so it shifts the slip's height, not
	 * its x position.
	 */
	int hAlign = 0;

	/**
	 * Tray set for first pages (MIDDLE); pSet2 selects TOP for the extra sheet. Follow pages get
	 * no set.
	 */
	PrintRequestAttributeSet pSet1;
	PrintRequestAttributeSet pSet2;

	/**
	 * Column widths of the address block: the logo sits in column 2, the contact block in column
	 * 3, the recipient address in column 0.
	 */
	public B2PaperElement peAdressdaten =
		new B2PaperElement(this, new int[] { 140, 800, 210, 470 });
	public B2PaperElement peAdressdatenRechts =
		new B2PaperElement(this, new int[] { 80, 530 });

	public B2PaperElement peSeitenKopf =
		new B2PaperElement(this, new int[] { 20, 520, 20, 863, 300 });
	public B2PaperElement peMahntext = new B2PaperElement(this, new int[] { 1403, 320 });

	public B2PaperElement peOMR = new B2PaperElement(this, new int[] { 30, 150 });

	/**
	 * Column widths of the payment slip; schreibe derives a start x from these, so changing them
	 * moves the character positions.
	 */
	public int[] columnsUeBeleg = new int[] { 220, 480, 550, 100, 300, 510, 1 };
	public B2PaperElement peUeBeleg = new B2PaperElement(this, columnsUeBeleg);
	public B2PaperElement peExtrablatt =
		new B2PaperElement(this, new int[] { 250, 200, 350, 150, 260, 720, 10 });
	/**
	 * Eight equal columns, one per box of the bank-code grid; peGiroKto has ten for the account
	 * number.
	 */
	public B2PaperElement peBLZ =
		new B2PaperElement(this, new int[] { 90, 90, 90, 90, 90, 90, 90, 90 });
	public B2PaperElement peGiroKto =
		new B2PaperElement(this, new int[] { 72, 72, 72, 72, 72, 72, 72, 72, 72, 72 });

	private int omrPage = 1;
	/**
	 * Page number printed small beneath the usable area of the first page.
	 */
	private B2DataElementIntegerItem kleineSeitenNummer =
		new B2DataElementIntegerItem(8, 0, true, true);

	public LayoutDef() throws Exception
	{
		super();
		// This layout hands attribute sets to collectPage for the first page and the extra sheet.
		hasPageAttribs = true;
	}

	@Override
	public void initialize() throws Exception
	{
		// The limit -1 keeps trailing empty fields, so "a;b;" yields three lines with a blank last
		// one. A missing property yields one empty line, not an empty array.
		logotext = properties.getProperty("logotext", "").split(";", -1);
		fusstextlinks = properties.getProperty("fusstextlinks", "").split(";", -1);
		fusstextrechts = properties.getProperty("fusstextrechts", "").split(";", -1);
		anschrift_lang = properties.getProperty("anschrift_lang", "").split(";", -1);
		anschrift_kurz = properties.getProperty("anschrift_kurz", "").split(";", -1);
		anschrift_fenster = properties.getProperty("anschrift_fenster", "");
		sprechzeit1 = properties.getProperty("sprechzeit1", "").split(";", -1);
		sprechzeit2 = properties.getProperty("sprechzeit2", "").split(";", -1);
		sprechzeit3 = properties.getProperty("sprechzeit3", "").split(";", -1);

		logoImage = new ImageIcon(properties.getProperty("logo", "")).getImage();

		// Any value other than the two recognised words, including a missing one, leaves the
		// notices in input order.
		if (properties.getProperty("sortierung", "").equals("kassenzeichen"))
			sortMode = SORT_MODE_KASSZEI;
		else if (properties.getProperty("sortierung", "").equals("postleitzahl"))
			sortMode = SORT_MODE_PLZ;
		else
			sortMode = SORT_MODE_NONE;

		// A missing or non-numeric value falls back to 0 rather than aborting initialization.
		try
		{
			vAlign = Integer.parseInt(properties.getProperty("vAlign", "0").trim());
		}
		catch (Exception ex)
		{
			vAlign = 0;
		}

		try
		{
			hAlign = Integer.parseInt(properties.getProperty("hAlign", "0").trim());
		}
		catch (Exception ex)
		{
			hAlign = 0;
		}

		pSet1 = new HashPrintRequestAttributeSet();
		pSet1.add(MediaTray.MIDDLE);

		pSet2 = new HashPrintRequestAttributeSet();
		pSet2.add(MediaTray.TOP);

	}

	@Override
	public void ieListePreparePrint(IeListe ie) throws Exception
	{
		// Keys are built so that the TreeMap's string order is the print order of the notices.
		TreeMap tm = new TreeMap();
		String s;
		int ix1 = 0;

		ie.setFirstElement();
		while (ie.element != null)
		{
			if (sortMode == SORT_MODE_KASSZEI)
				s = ie.element.kassenzeichen.toString();
			else if (sortMode == SORT_MODE_PLZ)
				s = ie.element.getLastAdressLine() + ie.element.kassenzeichen.toString();
			else
				s = "";
			// An 8-character counter is appended so that equal sort values, or the empty value in
			// SORT_MODE_NONE, still give distinct keys. Without it a later notice would replace an
			// earlier one in the map.
			s += new String(B2Convert.toChars(ix1++, 8));
			tm.put(s, ie.element);
			ie.setNextElement();
		}

		IeMahnung iem;
		Iterator it1 = tm.keySet().iterator();
		while (it1.hasNext())
		{
			iem = (IeMahnung) tm.get(it1.next());
			// ieMahnungPreparePrint resets seite to 0, but lastPage must be a fresh container per
			// notice, because headers already built keep a reference to the old one.
			seite = 1;
			lastPage = new B2InfoContainer("" + seite);
			ieMahnungPreparePrint(iem);
		}
	}

	@Override
	public void ieMahnungPreparePrint(IeMahnung ie) throws Exception
	{
		// Receives the table chunks, one per follow page. The first page carries no table.
		Vector v = new Vector();
		// The build calls must precede collectPositionen. It reads the heights of the footer and
		// the sum row and copies the table head into each chunk.
		seite = 0;
		buildAdressen(ie);
		buildMahntext(ie);
		buildTabelleSumme(ie);
		buildSeitenFuss(ie);
		buildTabelleKopf(ie);
		collectPositionen(
			ie,
			v,
			(getNutzHoehe() - (210 + peSeitenFuss.getTomsHeight())) - 84);
		ersteSeite(ie, (B2PaperElement) v.get(0), v.size());
		for (int ix1 = 0; ix1 < v.size(); ix1++)
		{
			// Every chunk, including the first, gets its own follow page after the first page.
			folgeSeite(ie, (B2PaperElement) v.get(ix1));
		}

		buildExtrablatt(ie);
		collectPage(peExtrablatt, pSet2);

	}

	/**
	 * Splits the positions of one notice into table chunks no higher than maxHeight. Each chunk
	 * starts with the table head. All but the last end with a carry-over row holding the running
	 * total; the last ends with the sum row.
	 */
	private void collectPositionen(IeMahnung ie, Vector v, int maxHeight) throws Exception
	{
		IePosition iepos;
		TreeMap tm = new TreeMap();
		String s;
		int ix1 = 0;
		long uebertrag = 0;

		B2PaperElement pet = new B2PaperElement(this, columnsTabelle);
		pet.put(0, peTabelleKopf);
		pet.down(peTabelleKopf.getTomsHeight());
		pet.newLine();
		peTabelleInhalt.initialize();

		ie.setFirstElement();
		while (ie.element != null)
		{
			// Sort key is due date in internal form, then open amount, then a counter. Positions
			// thus print by due date, and duplicates are kept.
			s =
				ie.element.faellDat.toInternalString()
					+ ie.element.offBetrag.toString()
					+ new String(B2Convert.toChars(ix1++, 8));
			tm.put(s, ie.element);
			ie.setNextElement();
		}

		StringBuffer sb;
		Iterator it1 = tm.keySet().iterator();
		while (it1.hasNext())
		{
			iepos = (IePosition) tm.get(it1.next());
			// Running total of the unscaled open amounts so far, printed in each carry-over row.
			uebertrag += iepos.offBetrag.getContentUnscaled();
			peTabelleInhalt.put(1, 1, 12, iepos.posNum.toExternalString(), 0);
			peTabelleInhalt.put(2, 1, 12, iepos.posText.toExternalString(), 0);
			peTabelleInhalt.put(4, 1, 12, iepos.faellDat.toExternalString(), 0);
			peTabelleInhalt.put(6, 1, 12, iepos.fordBetrag.toExternalString(), 1);
			peTabelleInhalt.put(8, 1, 12, iepos.offBetrag.toExternalString(), 1);
			peTabelleInhalt.newLine();
			// Sub-lines of a position are joined from their three text parts with single spaces
			// and printed one size smaller beneath the position.
			iepos.setFirstElement();
			while (iepos.element != null)
			{
				sb = new StringBuffer();
				sb.append(iepos.element.text1.toString().trim());
				if (sb.length() > 0)
					sb.append(" ");
				sb.append(iepos.element.text2.toString().trim());
				if (sb.length() > 0)
					sb.append(" ");
				sb.append(iepos.element.text3.toString().trim());
				s = new String(sb);
				// A sub-line is dropped only when it contains "fällig am:" and the second text
				// also occurs after its first character. All other sub-lines print.
				if (s.indexOf("fällig am:") < 0 || s.indexOf("Stadt Mönchengladbach") <= 0)
				{
					peTabelleInhalt.put(2, 1, 11, s, 0);
					peTabelleInhalt.newLine(0.8);
				}
				iepos.setNextElement();
			}
			peTabelleInhalt.newLine(0.3);

			// Checked after each position is added. 84 is reserved for a carry-over row while more
			// positions follow, the sum row's height for the last one. If the last position
			// triggers the break, the final chunk holds only the head and the sum row.
			if (peTabelleKopf.getHeight()
				+ peTabelleInhalt.getTomsHeight()
				+ (it1.hasNext()
					? 84
					: peTabelleSumme.getTomsHeight())
				>= maxHeight)
			{
				pet.put(0, peTabelleInhalt);
				pet.down(peTabelleInhalt.getTomsHeight());
				buildTabelleUebertrag(ie, uebertrag);
				pet.put(0, peTabelleUebertrag);
				v.add(pet);
				// The next chunk starts with a fresh head and an emptied content element.
				pet = new B2PaperElement(this, columnsTabelle);
				pet.put(0, peTabelleKopf);
				pet.down(peTabelleKopf.getTomsHeight());
				pet.newLine();
				peTabelleInhalt.initialize();
			}
		}

		pet.put(0, peTabelleInhalt);
		pet.down(peTabelleInhalt.getTomsHeight());
		pet.put(0, peTabelleSumme);
		pet.down(peTabelleSumme.getTomsHeight());
		v.add(pet);
	}

	/**
	 * Builds and queues the first page of a notice from the prepared address, head, letter text
	 * and footer elements. It increments seite to 1.
	 */
	public void ersteSeite(IeMahnung ie, B2PaperElement pe, int vSize) throws Exception
	{
		peSeite.initialize();
		seite++;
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

		peSeite.put(3, peSeitenInhalt);

		// Moves down by the remaining space so the footer's bottom lines up with the end of the
		// usable height, whatever the content height.
		peSeite.down(getNutzHoehe() - (peSeite.currentY + peSeitenFuss.getTomsHeight()));
		peSeite.put(3, peSeitenFuss);

		peSeite.setPosition(getNutzHoehe() + 10);
		kleineSeitenNummer.setContent(pageNumber);
		peSeite.put(3, 1, 10, kleineSeitenNummer, 1);

		// First-page OMR marks: start, first-page mark, end. The count before the end mark is
		// already even, so no parity mark is added.
		buildPeOMR(true, false);
		peSeite.setPosition(710 - getRandOben());
		peSeite.put(0, peOMR);

		omrPage++;

		collectPage(peSeite, pSet1);
		// The head refers to lastPage rather than a fixed total. Each page sets it to its own
		// number, so after the last page it carries the page count.
		lastPage.setString("" + seite);
	}

	/**
	 * Builds one follow page holding a table chunk under the page head and queues it without a
	 * tray set.
	 */
	public void folgeSeite(IeMahnung ie, B2PaperElement pe) throws Exception
	{
		peSeite.initialize();
		seite++;
		peSeitenInhalt.initialize();

		peSeitenInhalt.newLine(2.0);
		buildSeitenKopf(ie, false);
		peSeitenInhalt.put(0, peSeitenKopf);
		peSeitenInhalt.down(peSeitenKopf.getTomsHeight());
		peSeitenInhalt.newLine();
		peSeitenInhalt.put(0, pe);
		peSeitenInhalt.down(pe.getTomsHeight());
		peSeite.put(3, peSeitenInhalt);

		// OMR marks go only on odd page numbers. The first follow page is page 2 and gets none;
		// page 3 gets them.
		if (seite % 2 == 1)
		{
			buildPeOMR(false, false);
			peSeite.setPosition(700 - getRandOben());
			peSeite.put(0, peOMR);
		}
		collectPage(peSeite);
		if (seite % 2 == 1)
			omrPage++;
		lastPage.setString("" + seite);

	}

	@Override
	public void buildSeitenKopf(IeMahnung ie, boolean ersteSeite) throws Exception
	{
		peSeitenKopf.initialize();
		// First page puts the "Seite n von" text in column 4 of the head, follow pages in column
		// 1. Each wraps lastPage so the total is filled from it.
		if (ersteSeite)
			peSeitenKopf.put(
				4,
				1,
				12,
				new B2InfoContainer("Seite " + seite + " von ", lastPage),
				1,
				0);
		else
			peSeitenKopf.put(
				1,
				1,
				12,
				new B2InfoContainer("Seite " + seite + " von ", lastPage),
				0,
				0);
	}

	@Override
	public void buildAdressen(IeMahnung ie) throws Exception
	{
		peAdressdaten.initialize();

		//logo
		peAdressdaten.down(75);
		peAdressdaten.put(2, -1, 200, logoImage);
		peAdressdaten.down(-25);

		buildAdressenRechts(ie);
		peAdressdaten.put(3, peAdressdatenRechts);
		peAdressdaten.newLine(2.0);
		buildAdressenLinks(ie);
		peAdressdaten.put(0, peAdressdatenLinks);

	}

	@Override
	public void buildAdressenLinks(IeMahnung ie) throws Exception
	{
		peAdressdatenLinks.initialize();
		peAdressdatenLinks.newLine();
		peAdressdatenLinks.down(50);
		buildAnschrift(ie);
		peAdressdatenLinks.put(0, peAnschrift);
	}

	@Override
	public void buildAdressenRechts(IeMahnung ie) throws Exception
	{
		peAdressdatenRechts.initialize();
		buildSachbearbeiter(ie);
		peAdressdatenRechts.put(0, peSachbearbeiter);
		peAdressdatenRechts.down(peSachbearbeiter.getTomsHeight());
		peAdressdatenRechts.newLine();
		peAdressdatenRechts.putHLine(0, 2, 4);
		// Left and right edge points of the "KASSE" box are set at the horizontal rule. paintBox
		// then closes the box after the cash-reference lines, so the box height follows the
		// content above it.
		peAdressdatenRechts.setVPoint("KASSE", 0, 1, 4, 0, 0);
		peAdressdatenRechts.setVPoint("KASSE", 1, 1, 4, 1, 0);
		peAdressdatenRechts.newLine(.9);
		peAdressdatenRechts.put(0, 2, 12, "Kassenzeichen", 2);
		peAdressdatenRechts.newLine(.9);
		peAdressdatenRechts.put(
			0,
			2,
			12,
			"(bei Zahlungen und Rückfragen",
			2);
		peAdressdatenRechts.newLine(.9);
		peAdressdatenRechts.put(
			0,
			2,
			12,
			"bitte unbedingt angeben)",
			2);
		peAdressdatenRechts.newLine(1.2);
		// Cash reference printed larger and passed through kassenzeichen for the dotted form.
		peAdressdatenRechts.put(
			0,
			2,
			15,
			kassenzeichen(ie.kassenzeichen.toExternalString().trim()),
			2);
		peAdressdatenRechts.newLine(.5);
		peAdressdatenRechts.paintBox("KASSE");
	}

	@Override
	public void buildAnschrift(IeMahnung ie) throws Exception
	{
		B2DataElementStringItem empfZeile;
		peAnschrift.initialize();
		// Leaves 180 free above the sender line so the address sits lower in the block.
		peAnschrift.down(180);
		peAnschrift.newLine();
		peAnschrift.put(0, 2, 10, anschrift_fenster, 0);
		peAnschrift.newLine(0.25);
		peAnschrift.putHLine(0, 2, 1);
		peAnschrift.newLine(2.0);
		for (int ix1 = 0; ix1 < ie.empfVector.size(); ix1++)
		{
			empfZeile = (B2DataElementStringItem) ie.empfVector.get(ix1);
			peAnschrift.put(
				1,
				1,
				12,
				empfZeile,
				0);
			peAnschrift.newLine();
		}
	}

	@Override
	public void buildSachbearbeiter(IeMahnung ie) throws Exception
	{
		// Created anew on each call with its own column widths: labels in column 0, values in
		// column 2, second service-hour field in column 4.
		peSachbearbeiter =
			new B2PaperElement(this, new int[] { 200, 15, 130, 10, 5 });
		peSachbearbeiter.initialize();
		peSachbearbeiter.newLine(2.0);
		for (int ix1 = 0; ix1 < logotext.length; ix1++)
		{
			peSachbearbeiter.put(
				0,
				3,
				ix1 < 2 ? 16 : 12,
				logotext[ix1],
				0);
			peSachbearbeiter.newLine(1.5);
		}
		peSachbearbeiter.newLine(3.0);
		for (int ix1 = 0; ix1 < anschrift_kurz.length; ix1++)
		{
			peSachbearbeiter.put(
				0,
				3,
				10,
				anschrift_kurz[ix1],
				0);
			peSachbearbeiter.newLine(0.8);
		}
		peSachbearbeiter.newLine(0.7);

		// Each contact row is printed only when its value is not blank after trimming, so rows are
		// left out rather than shown empty.
		if (ie.sachbea.toString().trim().length() > 0)
		{
			peSachbearbeiter.put(
				0,
				1,
				10,
				"Sachbearbeiter",
				0);
			peSachbearbeiter.put(2, 1, 11, ie.sachbea, 0);
			peSachbearbeiter.newLine();
		}
		if (ie.sachbeaTel.toString().trim().length() > 0)
		{
			peSachbearbeiter.put(0, 1, 10, "Telefon", 0);
			peSachbearbeiter.put(2, 1, 11, ie.sachbeaTel, 0);
			peSachbearbeiter.newLine();
		}
		if (ie.sachbeaFax.toString().trim().length() > 0)
		{
			peSachbearbeiter.put(0, 1, 10, "Fax", 0);
			peSachbearbeiter.put(2, 1, 11, ie.sachbeaFax, 0);
			peSachbearbeiter.newLine();
		}
		if (ie.sachbeaZimmer.toString().trim().length() > 0)
		{
			peSachbearbeiter.put(0, 1, 10, "Zimmer", 0);
			peSachbearbeiter.put(
				2,
				1,
				11,
				ie.sachbeaZimmer,
				0);
			peSachbearbeiter.newLine();
		}
		// A service-hour line needs at least two ";"-separated fields. "Mo-Fr;8-12" prints as two
		// columns, while a single field or an empty property prints nothing.
		if (sprechzeit1.length >= 2)
		{
			peSachbearbeiter.put(
				0,
				1,
				10,
				"Servicezeiten",
				0);
			peSachbearbeiter.put(2, 1, 11, sprechzeit1[0], 0);
			peSachbearbeiter.put(4, 1, 11, sprechzeit1[1], 0);
			peSachbearbeiter.newLine(0.8);
		}
		if (sprechzeit2.length >= 2)
		{
			peSachbearbeiter.put(2, 1, 11, sprechzeit2[0], 0);
			peSachbearbeiter.put(4, 1, 11, sprechzeit2[1], 0);
			peSachbearbeiter.newLine(0.8);
		}
		if (sprechzeit3.length >= 2)
		{
			peSachbearbeiter.put(2, 1, 11, sprechzeit3[0], 0);
			peSachbearbeiter.put(4, 1, 11, sprechzeit3[1], 0);
			peSachbearbeiter.newLine(0.8);
		}

	}

	/**
	 * Joins the notice's text lines into paragraphs and writes them into pe, wrapped to 1600 at
	 * font size 12.
	 */
	public void processMahntext(B2PaperElement pe, IeMahnung ie) throws Exception
	{
		Vector absaetze = new Vector();
		StringBuffer sb = new StringBuffer();
		StringBuffer sbn;
		String text;
		String[] sa;
		int realSize = -1;
		// realSize becomes the index of the last non-blank line, so trailing blank lines are
		// ignored. If all lines are blank it stays -1 and nothing is printed.
		for (int ix1 = 0; ix1 < ie.mahnText.size(); ix1++)
		{
			text = ((B2DataElementStringItem) ie.mahnText.get(ix1)).toString().trim();
			if (text.length() > 0)
			{
				realSize = ix1;
			}
		}

		for (int ix1 = 0; ix1 <= realSize; ix1++)
		{
			text = ((B2DataElementStringItem) ie.mahnText.get(ix1)).toString().trim();
			sb.append(text).append(" ");
			// A paragraph ends at a blank line, at a line ending in ":", or at the last real line.
			// Example: "Gesamtbetrag" followed by "" gives the buffer "Gesamtbetrag  ", which
			// trims to the keyword.
			if (text.length() == 0 || text.endsWith(":") || ix1 == realSize)
			{
				absaetze.add(sb);
				sb = new StringBuffer();
			}
		}
		for (int ix1 = 0; ix1 < absaetze.size(); ix1++)
		{
			sb = (StringBuffer) absaetze.get(ix1);
			if (sb.length() < 1
				&& (ix1 == absaetze.size() - 1
					|| (sbn = (StringBuffer) absaetze.get(ix1 + 1)).length() >= 1))
				continue;
			// A paragraph consisting only of this keyword is replaced by a bold total line with
			// sumBetrag and currency.
			if (new String(sb).toLowerCase().trim().equals("gesamtbetrag"))
			{
				pe.newLine(2.0);
				pe.put(
					0,
					2,
					13,
					"Gesamtbetrag: "
						+ ie.sumBetrag.toExternalString().trim()
						+ " "
						+ ie.fordSumWaehr.toExternalString(),
					2);
				pe.newLine(0.5);
			}
			else
			{
				pe.newLine(0.5);
				sa = B2Utils.getWrappedString(new String(sb), 1600, getFont(12));
				for (int ix2 = 0; ix2 < sa.length; ix2++)
				{
					pe.newLine();
					// A wrapped line starting with the itemisation heading is set at size 13, all
					// others at 12.
					if (sa[ix2]
						.toLowerCase()
						.trim()
						.startsWith("einzelaufstellung der forderungen:"))
						pe.put(0, 2, 13, sa[ix2], 0);
					else
						pe.put(0, 2, 12, sa[ix2], 0);
				}
			}
		}
	}

	// OMR marks: a start mark, optional marks, a parity mark keeping their count even, an end mark
	public void buildPeOMR(boolean firstPage, boolean lastOdd) throws Exception
	{
		// Flips with each drawn mark, so it tells whether the count so far is even. Each slot sits
		// 40 higher than the last, drawn or not. Example: firstPage=false, lastOdd=false draws the
		// start mark, then a parity mark, then the end mark.
		boolean gerade = true;

		peOMR.initialize();
		peOMR.putHLine(1, 1, 7);
		gerade = !gerade;
		peOMR.down(-40);
		if (lastOdd)
		{
			peOMR.putHLine(1, 1, 7);
			gerade = !gerade;
		}
		peOMR.down(-40);
		if (firstPage)
		{
			peOMR.putHLine(1, 1, 7);
			gerade = !gerade;
		}
		peOMR.down(-40);
		if (!gerade)
		{
			peOMR.putHLine(1, 1, 7);
			gerade = !gerade;
		}
		peOMR.down(-40);
		peOMR.putHLine(1, 1, 7);

	}

	@Override
	public void buildSeitenFuss(IeMahnung ie) throws Exception
	{
		peSeitenFuss.initialize();
		// One row per index up to the longer of the two arrays, with left texts in column 0 and
		// right texts in column 5. Example: 3 left and 2 right lines give 3 rows.
		for (int ix1 = 0; ix1 < Math.max(fusstextlinks.length, fusstextrechts.length);
			ix1++)
		{
			if (ix1 < fusstextlinks.length)
				peSeitenFuss.put(0, 1, 10, fusstextlinks[ix1], 0);
			if (ix1 < fusstextrechts.length)
				peSeitenFuss.put(
					5,
					1,
					10,
					fusstextrechts[ix1],
					0);
			peSeitenFuss.newLine(0.8);
		}
		// Undoes the last row advance so the footer's height ends at its last printed row.
		// ersteSeite and the table split both read that height.
		peSeitenFuss.newLine(-0.8);
	}

	public void buildUeBeleg(IeMahnung ie) throws Exception
	{
		peUeBeleg.initialize();
		peUeBeleg.setFont(23);

		// Three steps of 85 put the amount on the fourth slip line.
		peUeBeleg.down(85);
		peUeBeleg.down(85);
		peUeBeleg.down(85);
		// Prints the total one character per box, with dots removed and two spaces in front.
		// Example: "1.234,56" becomes "  1234,56", so the digits start two boxes in.
		schreibe(
			4,
			"  " + ie.sumBetrag.toString().trim().replaceAll("\\.", ""));
		peUeBeleg.put(1, 1, 23, ie.sumBetrag.toString(), 0);
		peUeBeleg.down(84);
		// Cash reference written one character per box from column 2, in its dotted form.
		schreibe(
			2,
			kassenzeichen(ie.kassenzeichen.toString().trim()));
		peUeBeleg.down(85);
		peUeBeleg.down(197);
		peUeBeleg.down(60 - hAlign);
		// Empty entry at the final position so the element's height reaches the bottom of the
		// slip.
		peUeBeleg.put(0, 1, 23, "", 0);
	}

	public void buildExtrablatt(IeMahnung ie) throws Exception
	{
		B2DataElementStringItem empfZeile;
		int y;

		peBLZ.initialize();
		peBLZ.down(60);
		// Edge points for the grid: index 0 twice with differing last argument, then one per
		// further column, up to 7 for the bank code and 9 for the account number. These match the
		// column counts.
		peBLZ.setVPoint("BLZ", 0, 1, 2, 0, 0);
		peBLZ.setVPoint("BLZ", 0, 1, 2, 1, 0);
		peBLZ.setVPoint("BLZ", 1, 1, 2, 1, 0);
		peBLZ.setVPoint("BLZ", 2, 1, 2, 1, 0);
		peBLZ.setVPoint("BLZ", 3, 1, 2, 1, 0);
		peBLZ.setVPoint("BLZ", 4, 1, 2, 1, 0);
		peBLZ.setVPoint("BLZ", 5, 1, 2, 1, 0);
		peBLZ.setVPoint("BLZ", 6, 1, 2, 1, 0);
		peBLZ.setVPoint("BLZ", 7, 1, 2, 1, 0);
		peBLZ.down(40);
		peBLZ.paintBox("BLZ");

		peGiroKto.initialize();
		peGiroKto.down(60);
		peGiroKto.setVPoint("GiroKto", 0, 1, 2, 0, 0);
		peGiroKto.setVPoint("GiroKto", 0, 1, 2, 1, 0);
		peGiroKto.setVPoint("GiroKto", 1, 1, 2, 1, 0);
		peGiroKto.setVPoint("GiroKto", 2, 1, 2, 1, 0);
		peGiroKto.setVPoint("GiroKto", 3, 1, 2, 1, 0);
		peGiroKto.setVPoint("GiroKto", 4, 1, 2, 1, 0);
		peGiroKto.setVPoint("GiroKto", 5, 1, 2, 1, 0);
		peGiroKto.setVPoint("GiroKto", 6, 1, 2, 1, 0);
		peGiroKto.setVPoint("GiroKto", 7, 1, 2, 1, 0);
		peGiroKto.setVPoint("GiroKto", 8, 1, 2, 1, 0);
		peGiroKto.setVPoint("GiroKto", 9, 1, 2, 1, 0);
		peGiroKto.down(40);
		peGiroKto.paintBox("GiroKto");

		peExtrablatt.initialize();
		peExtrablatt.down(170);
		// Remembers this y so the right-hand form box can start level with the sender block after
		// the left side is written.
		y = peExtrablatt.currentY;
		peExtrablatt.down(30);
		peExtrablatt.put(1, 5, 13, "Absender", 0);
		peExtrablatt.down(60);
		for (int ix1 = 0; ix1 < ie.empfVector.size(); ix1++)
		{
			empfZeile = (B2DataElementStringItem) ie.empfVector.get(ix1);
			peExtrablatt.put(
				1,
				1,
				12,
				empfZeile,
				0);
			peExtrablatt.down(42);
		}
		peExtrablatt.down(150);
		peExtrablatt.put(1, 1, 15, "An die", 0);
		peExtrablatt.down(48);
		peExtrablatt.put(
			1,
			1,
			15,
			"Stadtkasse Musterstadt",
			0);
		peExtrablatt.down(96);
		peExtrablatt.put(1, 1, 15, "12345 Musterstadt", 0);
		// Returns to the saved y; the box in column 5 is drawn beside the address text, not below
		// it.
		peExtrablatt.currentY = y;

		peExtrablatt.putHLine(5, 1, 3);
		peExtrablatt.setVPoint("KASTEN", 5, 1, 3, 0, 0);
		peExtrablatt.setVPoint("KASTEN", 5, 1, 3, 1, 0);
		peExtrablatt.down(35);
		peExtrablatt.put(
			5,
			1,
			11,
			"Kassenzeichen laut Bescheid",
			0,
			10);
		peExtrablatt.down(50);
		peExtrablatt.put(
			5,
			1,
			23,
			kassenzeichen(ie.kassenzeichen.toString().trim()),
			2);
		peExtrablatt.down(15);
		peExtrablatt.putHLine(5, 1, 2);
		peExtrablatt.down(35);
		peExtrablatt.put(5, 1, 11, "Geldinstitut", 0, 10);
		peExtrablatt.down(65);
		peExtrablatt.putHLine(5, 1, 2);
		peExtrablatt.put(5, peBLZ);
		peExtrablatt.down(35);
		peExtrablatt.put(5, 1, 11, "Bankleitzahl", 0, 10);
		peExtrablatt.down(65);
		peExtrablatt.put(5, peGiroKto);
		peExtrablatt.down(35);
		peExtrablatt.put(
			5,
			1,
			11,
			"Girokonto-Nummer",
			0,
			10);
		peExtrablatt.down(65);
		peExtrablatt.down(35);
		peExtrablatt.put(
			5,
			1,
			11,
			"Name und Anschrift des Kontoinhabers",
			0,
			10);
		peExtrablatt.down(65);
		peExtrablatt.putHLine(5, 1, 2);
		peExtrablatt.down(100);
		peExtrablatt.paintBox("KASTEN");
		// The direct-debit text follows the box, below whichever side extends further.
		peExtrablatt.newLine(9.0);
		peExtrablatt.put(
			1,
			5,
			15,
			"Lastschrifteinzugsermächtigung",
			0);
		peExtrablatt.newLine(2.5);
		peExtrablatt.put(1, 5, 12,
			"Hiermit ermächtige ich die Stadtkasse Musterstadt widerruflich, die von mir zu oben genanntem",
			0);
		peExtrablatt.newLine(1.0);
		peExtrablatt.put(1, 5, 12,
			"Kassenzeichen fällig werdenden Forderungen bei Fälligkeit von meinem Girokonto mittels Lastschrift",
			0);
		peExtrablatt.newLine(1.0);
		peExtrablatt.put(1, 5, 12,
			"einzuziehen. Einen evtl. bestehenden Dauerauftrag habe ich widerrufen.",
			0);

		peExtrablatt.newLine(4.0);
		peExtrablatt.put(1, 5, 13,
			"Datum ____________________    Unterschrift _______________________________",
			0);


		buildUeBeleg(ie);
		// The payment slip and OMR marks are placed at fixed heights less getRandOben(),
		// independent of how much text came before.
		peExtrablatt.setPosition(2160 - getRandOben());
		peExtrablatt.put(0, peUeBeleg);
		// Extra-sheet marks: start, the lastOdd mark, a parity mark, end.
		buildPeOMR(false, true);
		peExtrablatt.setPosition(710 - getRandOben());
		peExtrablatt.put(0, peOMR);
	}

	/**
	 * Writes s one character at a time, 50 apart, starting at the summed column widths before
	 * column plus vAlign.
	 */
	public void schreibe(int column, String s)
	{
		int x = B2Convert.sum(columnsUeBeleg, 0, column);
		for (int ix1 = 0; ix1 < s.length(); ix1++)
		{
			peUeBeleg.putText(x + vAlign, s.substring(ix1, ix1 + 1));
			x += 50;
		}
	}

	@Override
	public void buildMahntext(IeMahnung ie) throws Exception
	{
		peMahntext.initialize();
		// Title and date share the first line, title in column 0 and date in column 1.
		peMahntext.newLine(0.0);
		peMahntext.put(
			0,
			1,
			15,
			ie.mahn.toExternalString(),
			0);
		peMahntext.put(1, 1, 12, ie.mahnDat.toExternalString(), 1);
		peMahntext.newLine();
		processMahntext(peMahntext, ie);
		// Payer name and address are added only when a payer name is present.
		if (ie.zahlPers.toExternalString().trim().length() > 0)
		{
			peMahntext.newLine(1.5);
			peMahntext.put(0, 1, 13, "Zahlungspflichtige Person:", 0);
			peMahntext.newLine();
			peMahntext.put(0, 1, 12, ie.zahlPers.toExternalString(), 0);
			peMahntext.newLine();
			peMahntext.put(0, 1, 12, ie.zahlPersAnschrift.toExternalString(), 0);
		}
	}

	@Override
	public int getRandRechts()
	{
		// Zero side margins make column positions relative to the paper's left edge.
		return 0;
	}

	@Override
	public int getRandLinks()
	{
		return 0;
	}

	// Inserts a dot after the ninth character
	public String kassenzeichen(String kassenzeichen)
	{
		if (kassenzeichen.length() >= 10)
			return (
				kassenzeichen.substring(0, 9)
					+ "."
					+ kassenzeichen.substring(9));
		return kassenzeichen;
	}
}
