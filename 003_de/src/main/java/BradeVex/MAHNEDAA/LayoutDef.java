/*
 * Lays out dunning letters for printing, building on the page elements of the parent layout.
 * initialize reads the configuration properties and the bank and clerk list files.
 * ieListePreparePrint sorts the dunnings of a list and passes each one to ieMahnungPreparePrint.
 * For one dunning, the build methods fill shared B2PaperElement blocks: address, letter text,
 * table header and payment-form footer. collectPositionen then cuts the position table into
 * page-sized tables, and ersteSeite, the back side and folgeSeite hand their pages to collectPage
 * in print order. Because the blocks and the counters seite, omrPage and lastPage are shared
 * fields, each block must be built before the method that places or measures it.
 */
package BradeVex.MAHNEDAA;

import BradeVex.MAHNEDA.IeListe;
import BradeVex.MAHNEDA.IeMahnung;
import BradeVex.MAHNEDA.IePosition;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Font;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.ImageIcon;

public class LayoutDef extends BradeVex.MAHNEDA2.LayoutDef {
	
	/**
	 * Both arrays are padded in initialize, to at least six and at least two entries. The fixed
	 * indexes read in buildRueckseite and buildSachbearbeiter therefore exist even when the
	 * property is short or absent.
	 */
	String[] anschrift_lang;
	String[] anschrift_kurz;
	/**
	 * Printed above the recipient lines in buildAnschrift, followed by a horizontal rule.
	 */
	String anschrift_fenster;
	/**
	 * Not padded, and only index 0 is read; that index exists because split always returns at
	 * least one element.
	 */
	String[] anschrift_bez; 
	
	/**
	 * Entries are kept in file order. findBank and findSachb return the first entry whose passt
	 * test matches.
	 */
	Vector banks = new Vector();
	Vector sachbs = new Vector();
	
	/**
	 * Entries are compared as exact strings against posNum.toString(). hauptforderungen decides
	 * the hsum/nsum split, the due-date column and the sub-text lines; zuschlaege only affects the
	 * AACHEN3 position order.
	 */
	TreeSet hauptforderungen = new TreeSet();
	TreeSet zuschlaege = new TreeSet();
	
	/**
	 * Set in initialize. logoHeight and logoDown feed the vertical offset in buildAdressen, and a
	 * logoPosition of "rechts" puts the logo in column 2, any other value in column 0.
	 */
	Image logoImage = null;
	int logoHeight = 140;
	String logoPosition = "links";
	int logoDown = 0;

	/**
	 * Picked from the sortierung property; decides the key ieListePreparePrint sorts dunnings by.
	 */
	final int SORT_MODE_NONE = 0;
	final int SORT_MODE_PLZ = 1;
	final int SORT_MODE_KASSZEI = 2;
	int sortMode = SORT_MODE_NONE;

	/**
	 * Picked from the positionsfolge property; decides the key collectPositionen sorts positions
	 * by. AACHEN is the fallback for any unknown or absent value.
	 */
	final int POS_FOLGE_KIRP = 0;
	final int POS_FOLGE_AACHEN = 1;
	final int POS_FOLGE_AACHEN2 = 2;
	final int POS_FOLGE_AACHEN3 = 3;
	int posFolge = POS_FOLGE_AACHEN;

	/**
	 * vAlign is added to the x position of every payment-form character in schreibe. hAlign
	 * shortens the gap after the first form part in buildUeBeleg. aAlign moves width between the
	 * left and right address columns in initialize.
	 */
	int vAlign = 0;
	int hAlign = 0;
	int aAlign = 0;

	/**
	 * buildAdressen puts the logo in column 0 or 2 and the right-hand block in column 3 of this
	 * element.
	 */
	public B2PaperElement peAdressdaten = new B2PaperElement(this, new int[] { 140, 800, 280, 440 });
	/**
	 * Filled by buildPeOMR and placed on first pages and on the follow-up pages that carry marks.
	 */
	public B2PaperElement peOMR = new B2PaperElement(this, new int[] { 50, 100 });

	/**
	 * schreibe derives the start x of each payment-form field from these widths.
	 */
	public int[] columnsUeBeleg =						 {85, 550, 100, 300, 510, 1};				
	public B2PaperElement peUeBeleg = new B2PaperElement(this, columnsUeBeleg);

	/**
	 * buildRueckseite writes into columns 1, 3, 4 and 5.
	 */
	public B2PaperElement peRueckseite = new B2PaperElement(this, new int[] { 250, 400, 300, 200, 300, 400, 250 });


	/**
	 * Encoded into the mark column by buildPeOMR. It starts at 1 and is incremented after each
	 * page that carries marks. No method here resets it, so it keeps counting across all dunnings
	 * handled by one instance.
	 */
	private int omrPage = 1;
	/**
	 * Formats pageNumber for the small group/page label printed below the usable area of the first
	 * page.
	 */
	private B2DataElementIntegerItem kleineSeitenNummer = new B2DataElementIntegerItem(8,0,true,true);

	/**
	 * getFont serves fonts 10 to 19 from this array, alternating plain and bold at sizes 8, 10,
	 * 12, 16 and 20, each scaled by getScale(). As an instance field initializer it runs after the
	 * superclass constructor has finished.
	 */
	private Font[] FONTX = {
			new Font("Arial Narrow",Font.PLAIN,(int)(   8 *getScale())), 		// 10-11 Adressatenzeile
			new Font("Arial Narrow",Font.BOLD, (int)(   8 *getScale())),
			new Font("Arial Narrow",Font.PLAIN,(int)(  10 *getScale())), 		// 12-13 Normaltext
			new Font("Arial Narrow",Font.BOLD, (int)(  10 *getScale())),
			new Font("Arial Narrow",Font.PLAIN,(int)(  12 *getScale())),		// 14-15 Schriftgrad 12
			new Font("Arial Narrow",Font.BOLD, (int)(  12 *getScale())),
			new Font("Arial Narrow",Font.PLAIN,(int)(  16 *getScale())),
			new Font("Arial Narrow",Font.BOLD, (int)(  16 *getScale())),
			new Font("Arial Narrow",Font.PLAIN,(int)(  20 *getScale())),
			new Font("Arial Narrow",Font.BOLD, (int)(  20 *getScale())),
		};

	/**
	 * All setup happens in initialize, which needs the properties.
	 */
	public LayoutDef() throws Exception {

	}

	/**
	 * Must run before any prepare method, because the address arrays it sets are indexed directly
	 * and the bank and clerk lists are searched during layout.
	 */
	public void initialize() throws Exception 
	{
		// Splitting with limit -1 keeps trailing empty fields; positions used later that a
		// configured value or an absent property does not supply are filled with empty strings.
		anschrift_lang =  auffuellen(properties.getProperty("anschrift_lang", "").split(";",-1), 6);
		anschrift_kurz =  auffuellen(properties.getProperty("anschrift_kurz", "").split(";",-1), 2);
		anschrift_fenster =  properties.getProperty("anschrift_fenster", "");
		anschrift_bez =  properties.getProperty("anschrift_bez", "").split(";",-1);
		
		String sa[]; 
		
		// Bankverbindungen und Sachbearbeiter einlesen
		try 		{
			// The file name comes from the banken property and defaults to a file named banken,
			// resolved against the working directory. Lines that are empty or start with '*' are
			// skipped. A missing or unreadable file is only logged; the list keeps whatever was
			// read before the error, and findBank then falls back to a blank Bankverbindung.
			BufferedReader reader = new BufferedReader( new InputStreamReader( new FileInputStream( properties.getProperty("banken", "banken") ) ) );
			String zeile; 
			while ( (zeile = reader.readLine()) != null )
				if (    (zeile.length() >= 1) 
						&& ( ! zeile.substring(0,1).equals("*") ) )
					banks.add(new Bankverbindung(zeile));
			reader.close();
			} 
		catch (Exception e){
			System.out.println( e.getMessage() );
			B2Protocol.getInstance().error(e);
			}
		try 		{
			// Same line format and error handling as the bank file; the file name comes from the
			// sachbearbeiter property.
			BufferedReader reader = new BufferedReader( new InputStreamReader( new FileInputStream( properties.getProperty("sachbearbeiter", "sachbearbeiter") ) ) );
			String zeile; 
			while ( (zeile = reader.readLine()) != null )
				if (    (zeile.length() >= 1) 
						&& ( ! zeile.substring(0,1).equals("*") ) )
					sachbs.add(new Sachbearbeiter(zeile));
			reader.close();
			} 
		catch (Exception e){
			System.out.println( e.getMessage() );
			B2Protocol.getInstance().error(e);
			}

		// Sonderbehandlung für Hauptforderungen
		sa =  properties.getProperty("hauptforderungen", "").split(";",-1);
		for (int i = 0; i < sa.length; i++)
			hauptforderungen.add(sa[i]);

		// Sonderbehandlung für Zuschläge
		sa =  properties.getProperty("zuschlaege", "").split(";",-1);
		for (int i = 0; i < sa.length; i++)
			zuschlaege.add(sa[i]);

		logoImage = (new ImageIcon( properties.getProperty("logo", ""))).getImage();
		// The default "0" applies when the property is absent, so logoHeight is then 0. The value
		// 140 is used only when the text is not a valid integer.
		try { logoHeight = Integer.parseInt( properties.getProperty("logoHeight","0").trim() ) ; } catch (Exception e) {  logoHeight = 140 ; }
		logoPosition = properties.getProperty("logoPosition","links");
		try { logoDown = Integer.parseInt( properties.getProperty("logoDown","0").trim() ) ; } catch (Exception e) {  logoDown = 0 ; }

		// Any value other than these two names, including an absent property, gives
		// SORT_MODE_NONE.
		if ( properties.getProperty("sortierung", "").equals("kassenzeichen") )
			sortMode = SORT_MODE_KASSZEI;
		else if ( properties.getProperty("sortierung", "").equals("postleitzahl") )
			sortMode = SORT_MODE_PLZ;
		else 
			sortMode = SORT_MODE_NONE;

		if ( properties.getProperty("positionsfolge", "").equals("aachen2") )
			posFolge = POS_FOLGE_AACHEN2;
		else if ( properties.getProperty("positionsfolge", "").equals("aachen3") )
			posFolge = POS_FOLGE_AACHEN3;
		else if ( properties.getProperty("positionsfolge", "").equals("kirp") )
			posFolge = POS_FOLGE_KIRP;
		else
			posFolge = POS_FOLGE_AACHEN;

		// Each offset becomes 0 when its property is absent or not an integer.
		try { vAlign = Integer.parseInt( properties.getProperty("vAlign","0").trim() ) ; } catch (Exception e) {  vAlign = 0 ; }
		try { hAlign = Integer.parseInt( properties.getProperty("hAlign","0").trim() ) ; } catch (Exception e) {  hAlign = 0 ; }
		try { aAlign = Integer.parseInt( properties.getProperty("aAlign","0").trim() ) ; } catch (Exception e) {  aAlign = 0 ; }

		// Example: aAlign 20 widens column 1 of peAdressdaten from 800 to 820 and narrows column 1
		// of peAdressdatenRechts by 20. Both elements are then rebuilt from the changed arrays.
		if ( aAlign != 0 ) {
			int[] ia = peAdressdaten.getColumns(); 
			ia[1] = ia[1] + aAlign;
			peAdressdaten = new B2PaperElement( this, ia );
			ia = peAdressdatenRechts.getColumns();
			ia[1] = ia[1] - aAlign;
			peAdressdatenRechts = new B2PaperElement( this, ia );
			}
	}

//	----------------------------------------------------------------------------------------------
//	Liste aufbereiten: Mahnungen sortieren und einzeln aufbereiten
//	----------------------------------------------------------------------------------------------
	public void ieListePreparePrint(IeListe ie) throws Exception 
	{
		// Every key ends in the counter suffix. The TreeMap therefore orders dunnings by the
		// mode-specific prefix, and no two dunnings collide on the same key.
		TreeMap tm = new TreeMap(); 
		String s;
		int i = 0;
		ie.setFirstElement();
		while (ie.element != null)  {
			if (sortMode == SORT_MODE_KASSZEI)
				s = ie.element.kassenzeichen.toString();
			else if (sortMode == SORT_MODE_PLZ)    {
				s = ie.element.getLastAdressLine() + ie.element.kassenzeichen.toString();
				if ( Character.isDigit(s.toCharArray()[0]) ) ie.element.kleinKz = "DE";
				else if ( europe.contains( ie.element.getLastAdressLine().trim().toLowerCase()) )  ie.element.kleinKz = "EU";
				else ie.element.kleinKz = "WD";
				s = ie.element.kleinKz + s; 
				}
			else s = "";
			s = s + new String(B2Convert.toChars(i++, 8)); // Zähler macht mehrfache Schlüssel eindeutig
			tm.put(s, ie.element);
			ie.setNextElement();
			}
		B2Protocol.protocol("Druckaufbereitung für " + tm.size() + " Mahnungen");
		Iterator it = tm.keySet().iterator();
		while (it.hasNext())  {
			IeMahnung iem = (IeMahnung) tm.get(it.next());
			// Gives each dunning its own lastPage container before its pages are built.
			seite = 1;
			lastPage = new B2InfoContainer("" + seite);
			ieMahnungPreparePrint(iem);
			}	
		// Zählnachweise ausgeben
		if (sortMode == SORT_MODE_PLZ)  {
			// Writes one protocol line per entry that CountVonBis gathered through count and
			// notePage.
			Iterator vbIt = CountVonBis.map.keySet().iterator();
			while (vbIt.hasNext())  {
				CountVonBis vb = (CountVonBis) CountVonBis.map.get(vbIt.next());
				B2Protocol.protocol(vb.asString());
				}
			}
		}	

//	----------------------------------------------------------------------------------------------
//	Einen Mahnsatz aufbereiten.
//	----------------------------------------------------------------------------------------------
	public void ieMahnungPreparePrint(IeMahnung ie) throws Exception 
	{
		Vector pages = new Vector();
		// seite counts the front pages of this dunning. ersteSeite and folgeSeite each increment
		// it; the back side does not.
		seite = 0;

		// Splits the open amounts by adding unscaled values. Positions numbered in
		// hauptforderungen go to hsum, all others to nsum. Both sums are used only in the
		// payment-form line built by buildUeBeleg.
		B2DataElementDecimalItem hsum = new B2DataElementDecimalItem(10,2,1,false,false);
		B2DataElementDecimalItem nsum = new B2DataElementDecimalItem(10,2,1,false,false);
		for (int i = 0; i < ie.members.size(); i++) 
		{
			IePosition iepos = (IePosition) ie.members.get(i);
			if ( hauptforderungen.contains(iepos.posNum.toString()) )
				hsum.setContentUnscaled( hsum.getContentUnscaled() + iepos.offBetrag.getContentUnscaled() ); 
			else
				nsum.setContentUnscaled( nsum.getContentUnscaled() + iepos.offBetrag.getContentUnscaled() );
			}
		
		// All blocks must be built before collectPositionen and ersteSeite, which place and
		// measure them. The footer height in particular is part of the table height limit.
		buildAdressen(ie);
		
		buildMahntext(ie);
		buildTabelleSumme(ie);
		buildSeitenFuss(ie,hsum,nsum);
		buildTabelleKopf(ie);

		// The limit is the usable page height minus the footer height and fixed allowances.
		// collectPositionen always adds at least one table page, so pages.get(0) below exists.
		collectPositionen(ie, pages, getNutzHoehe() - ( 210  + peSeitenFuss.getTomsHeight() ) - 84 );
		// Returns true only when a single table page fits on the first page together with the
		// letter text.
		boolean lastOdd = ersteSeite(ie, (B2PaperElement) pages.get(0), pages.size());

		// The back side is collected right after the first page and is not counted in seite. Every
		// collectPage call in this class is preceded by notePage with the dunning's group code.
		buildRueckseite(ie);
		CountVonBis.notePage(ie.kleinKz, pageNumber);
		collectPage(peRueckseite);

		lastPage.setString("" + seite);

		// Everything fitted on the first page, so no follow-up pages and no empty page are
		// produced.
		if (lastOdd) return;
		
		// When the table did not fit, every table page, including the first, goes on a follow-up
		// page. The last two pages get true as the flag that buildPeOMR encodes.
		for (int i = 0; i < pages.size(); i++)
			folgeSeite(ie, (B2PaperElement) pages.get(i), i >= pages.size() - 2 );
		
		// An even number of front pages gets one empty page appended. Example: first page plus one
		// follow-up gives seite 2, so an empty peSeite is collected.
		if (seite % 2 == 0) {
			peSeite.initialize();
			CountVonBis.notePage(ie.kleinKz, pageNumber); 
			collectPage(peSeite);
			}

	}

//	----------------------------------------------------------------------------------------------
//	Positionsliste in den vorgegebenen Bereich einpassen, ggf. über mehrere Seiten verteilen
//	----------------------------------------------------------------------------------------------
	private void collectPositionen(IeMahnung ie, Vector pages, int maxHeight) throws Exception  {
		// Running total of unscaled open amounts. It is passed to buildTabelleUebertrag at each
		// page break.
		long uebertrag = 0;
		int i;
		String s;
		TreeMap tm = new TreeMap();

		i = 0;
		// Each table page starts with the header placed above a fresh content block.
		B2PaperElement pet = new B2PaperElement(this, columnsTabelle);
		pet.put(0, peTabelleKopf);
		pet.down(peTabelleKopf.getTomsHeight());
		pet.newLine();
		peTabelleInhalt.initialize();

		// In AACHEN2 this holds the key of the most recent main-claim position. Other positions
		// reuse it, so they sort directly behind the main claim that precedes them in input order.
		// Positions before the first main claim share this blank key.
		String posSortKey = "                               ";
		ie.setFirstElement();
		while (ie.element != null)  {
			// AACHEN orders by the internal due-date string, then the amount string, then the
			// counter.
			if (posFolge == POS_FOLGE_AACHEN)
				s =    ie.element.faellDat.toInternalString()
			         + ie.element.offBetrag.toString()
			         + new String(B2Convert.toChars(i++, 8));
			else if (posFolge == POS_FOLGE_AACHEN2)  {
				if (hauptforderungen.contains(ie.element.posNum.toString()))
					posSortKey = ie.element.faellDat.toInternalString()
					           + ie.element.offBetrag.toString();
				s =    posSortKey
				     + new String(B2Convert.toChars(i++, 8));
				}
			else if (posFolge == POS_FOLGE_AACHEN3)  {
				// AACHEN3 puts every position without a surcharge number (prefix A) before every
				// surcharge (prefix Z), each group ordered by the counter.
				if (zuschlaege.contains(ie.element.posNum.toString()))
					s =    "Z"
					     + new String(B2Convert.toChars(i++, 8));
				else 
					s = "A" + new String(B2Convert.toChars(i++, 8));
				}
			else
				s =   new String(B2Convert.toChars(i++, 8));
			tm.put(s , ie.element);
			ie.setNextElement();
			}
		Iterator it = tm.keySet().iterator();
		while (it.hasNext())  {
			IePosition iepos = (IePosition) tm.get(it.next());
			// The amount is added before the break test, so the carried total includes the row
			// that fills the page.
			uebertrag += iepos.offBetrag.getContentUnscaled();
			peTabelleInhalt.put(1,         1, 12,   iepos.posNum.toExternalString(),  0);
			peTabelleInhalt.put(2,         1, 12,   iepos.posText.toExternalString(), 0);

			// The due date is printed only for main claims.
			if ( hauptforderungen.contains(iepos.posNum.toString()) )
				peTabelleInhalt.put(6,  1, 12,   iepos.faellDat.toExternalString(), 0);
			peTabelleInhalt.put(8,         1, 12,   iepos.offBetrag.toExternalString(), 1);
			peTabelleInhalt.newLine();
			// For main claims, each sub-element with a non-blank text1 adds one narrower line
			// joining text1, text2 and text3. The group ends with a small gap.
			if (hauptforderungen.contains(iepos.posNum.toString()))  {
				iepos.setFirstElement();
				while (iepos.element != null)  {
					if (iepos.element.text1.toExternalString().trim().length() > 0)  {
						peTabelleInhalt.put(2, 1, 11,   iepos.element.text1.toExternalString().trim() + " " + iepos.element.text2.toExternalString().trim() + " " + iepos.element.text3.toExternalString().trim(), 0);
						peTabelleInhalt.newLine(0.8);
						}
					iepos.setNextElement();
					}
				peTabelleInhalt.newLine(0.3);
				}
				
			// The break test runs after each row. It adds header height, content height and room
			// for either the carry-over line (84, while more positions follow) or the sum block
			// (after the last one). Reaching maxHeight closes the page, and the row just added
			// stays on the closed page.
			if ( peTabelleKopf.getHeight () + peTabelleInhalt.getTomsHeight() // Tabellenkopf und Inhalt
			+ ( it.hasNext()  // mehr als eine Seite ?
			        ? 84 // Übertragssumme lassen
			        : peTabelleSumme.getTomsHeight() ) // Summenzeile + verschiedenes
			>= maxHeight ) {  
				
				pet.put(0, peTabelleInhalt);
				pet.down(peTabelleInhalt.getTomsHeight());
				buildTabelleUebertrag(ie, uebertrag);
				pet.put(0, peTabelleUebertrag);
				
				pages.add(pet);
				
				// The next page starts with the header again. If the last position triggered the
				// break, the page finished after the loop holds only the header and the sum block.
				pet = new B2PaperElement(this, columnsTabelle);
				pet.put(0, peTabelleKopf);
				pet.down(peTabelleKopf.getTomsHeight());
				pet.newLine();
				peTabelleInhalt.initialize();
				}
			}
		// The final page gets the sum block instead of a carry-over line.
		pet.put(0, peTabelleInhalt);
		pet.down(peTabelleInhalt.getTomsHeight());
		pet.put(0, peTabelleSumme);
		pet.down(peTabelleSumme.getTomsHeight());
		pages.add(pet);
		}
	
	
//	----------------------------------------------------------------------------------------------
//	Erste Seite einer Mahnung
//		liefert true, wenn die Positionstabelle mit auf die erste Seite passt
//	----------------------------------------------------------------------------------------------
	public boolean ersteSeite(IeMahnung ie, B2PaperElement pe, int vSize)
	throws Exception
	{
		peSeite.initialize();

		seite++;
		peSeitenInhalt.initialize();

		peSeitenInhalt.newLine();
		peSeitenInhalt.put(0, peAdressdaten);
		peSeitenInhalt.down(peAdressdaten.getTomsHeight());
		peSeitenInhalt.newLine(1.5);
		// The page header block is placed below only when the table does not fit on this page.
		buildSeitenKopf(ie, true);
		
		boolean lastOdd;
		// Fit test, tried only when the table needs a single page. The cursor plus letter text, a
		// fixed allowance, the whole table and the footer must stay within getNutzHoehe().
		if ( vSize == 1
		&& peSeitenInhalt.currentY + peMahntext.getTomsHeight() + 126 + pe.getTomsHeight() + peSeitenFuss.getTomsHeight() 
		<= getNutzHoehe() ){
			peSeitenInhalt.newLine();
			peSeitenInhalt.put(0, peMahntext);
			peSeitenInhalt.down(peMahntext.getTomsHeight());
			peSeitenInhalt.newLine(2.0);
			peSeitenInhalt.put(0, 1, 13, "Einnahmeart:  " + ie.einArt.toString() + "  " + ie.einArtText.toString(), 0);
			peSeitenInhalt.newLine(0.5);
			peSeitenInhalt.put(0, pe);
			peSeitenInhalt.down(pe.getTomsHeight());
			lastOdd = true;
			}
		else {
			// Not fitting: the page header goes first, and the letter text gets the total, the
			// Einnahmeart line and a pointer to the follow-up sheet appended.
			peSeitenInhalt.put(0, peSeitenKopf);
			peSeitenInhalt.down(peSeitenKopf.getTomsHeight());
			peSeitenInhalt.newLine();

			peMahntext.newLine(1.5);
			peMahntext.put(0, 2, 13, "Gesamtbetrag: " + ie.sumBetrag.toExternalString().trim() + " " + ie.fordSumWaehr.toExternalString(), 2);
			peMahntext.newLine(2.0);
			peMahntext.put(0, 1, 13, "Einnahmeart:  " + ie.einArt.toString() + "  " + ie.einArtText.toString(), 0);
			peMahntext.newLine(1.5);
			peMahntext.put(0, 1, 12, "Einzelaufstellung der Forderungen: siehe Folgeblatt" , 0);
			
			peSeitenInhalt.put(0, peMahntext);
			peSeitenInhalt.down(peMahntext.getTomsHeight());
			peSeitenInhalt.newLine(2.0);
			lastOdd = false;
			}
			
		peSeite.put(3, peSeitenInhalt);
		// Moves down so the footer ends exactly at the usable height. Example: usable height 2800,
		// cursor 1600 and footer 900 give a move of 300, so the footer spans 1900 to 2800.
		peSeite.down(getNutzHoehe() - (peSeite.currentY+peSeitenFuss.getTomsHeight()));
		peSeite.put(0, peSeitenFuss);

		// The label goes 10 units below the usable height: group code, " - " and the page number.
		peSeite.setPosition(getNutzHoehe()+10);
		
		kleineSeitenNummer.setContent(pageNumber);
		peSeite.put(3, 1, 10, ie.kleinKz + " - " + kleineSeitenNummer , 1 ); 
			
		buildPeOMR(lastOdd);
		// The marks sit at 1000 minus the top margin, independent of how tall the content is.
		peSeite.setPosition(1000-getRandOben());
		peSeite.put(0, peOMR);
		
		omrPage++;

		// count runs once per dunning, on its first page, while notePage runs for every collected
		// page.
		CountVonBis.count(ie.kleinKz);		
		CountVonBis.notePage(ie.kleinKz, pageNumber);
		collectPage(peSeite);
		
		lastPage.setString("" + seite);
		return lastOdd;
		}

//	----------------------------------------------------------------------------------------------
//	Gesamtbearbeitung einer Folgeseite
//	----------------------------------------------------------------------------------------------
	public void folgeSeite(IeMahnung ie, B2PaperElement pe, boolean lastOdd)
	throws Exception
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

		// When called from ieMahnungPreparePrint, seite is already at least 2 here. Marks and the
		// omrPage increment then happen only on even follow-up pages.
		if (seite == 1 || seite % 2 == 0) {
			buildPeOMR(lastOdd);
			peSeite.setPosition(1000-getRandOben());
			peSeite.put(0, peOMR);
			}
		
		CountVonBis.notePage(ie.kleinKz, pageNumber);
		collectPage(peSeite);

		if (seite == 1 || seite % 2 == 0) 
			omrPage++;
		lastPage.setString("" + seite);
		}
	
//	----------------------------------------------------------------------------------------------
//	Adressaten bearbeiten - und mit Logo
//	----------------------------------------------------------------------------------------------
	public void buildAdressen(IeMahnung ie) 
	throws Exception 
	{
		peAdressdaten.initialize();

		peAdressdaten.down(50);
		// The two down calls cancel, so the cursor returns to where it was before the logo.
		// Example: logoHeight 140 and logoDown 0 give min(30, 50) = 30, moving up 30. An absent
		// logoHeight of 0 gives -110, moving down 110 instead.
		int down = Math.min(logoHeight-110, 50) - logoDown;
		peAdressdaten.down(-down);
		peAdressdaten.put(logoPosition.equals("rechts") ? 2 : 0, -1, logoHeight,  logoImage);
		peAdressdaten.down(down);
		
		buildAdressenRechts(ie);
		peAdressdaten.put(3, peAdressdatenRechts);
		peAdressdaten.newLine(2.0);
		
		buildAdressenLinks(ie);
		peAdressdaten.put(0, peAdressdatenLinks);
		}
	
	public void buildAdressenLinks(IeMahnung ie) 
	throws Exception 
	{
		peAdressdatenLinks.initialize();

		peAdressdatenLinks.newLine();

		peAdressdatenLinks.down(50);
		buildAnschrift(ie);
		peAdressdatenLinks.put(0, peAnschrift);
		}
	
	public void buildAdressenRechts(IeMahnung ie) 
	throws Exception 
	{
		peAdressdatenRechts.initialize();

		buildSachbearbeiter(ie);
		peAdressdatenRechts.put(0, peSachbearbeiter);
		peAdressdatenRechts.down(peSachbearbeiter.getTomsHeight());
		peAdressdatenRechts.newLine();

		// Box mit Kassenzeichen
		peAdressdatenRechts.putHLine(0, 2, 3); 
		peAdressdatenRechts.setVPoint("KASSE",0,1,3,0,0);
		peAdressdatenRechts.setVPoint("KASSE",1,1,3,1,0);
		peAdressdatenRechts.newLine(0.75); 
		peAdressdatenRechts.put(0, 2, 10, "Kassenzeichen", 2);

		peAdressdatenRechts.newLine(0.75); 
		peAdressdatenRechts.put(0, 2, 10, "(bei Zahlung bitte angeben)", 2);
		peAdressdatenRechts.newLine();
		peAdressdatenRechts.put(0, 2, 13, ie.kassenzeichen.toExternalString().trim(), 2);
		peAdressdatenRechts.newLine(0.5); 
		peAdressdatenRechts.paintBox("KASSE");
		}
	
	public void buildAnschrift(IeMahnung ie) throws Exception 
	{
		peAnschrift.initialize();
	
		peAnschrift.newLine(); 
		peAnschrift.put(0, 2, 10, anschrift_fenster, 0);
		peAnschrift.newLine(0.25); 
		peAnschrift.putHLine(0, 2, 1);

		peAnschrift.newLine(2.0); 
		for ( int i = 0; i < ie.empfVector.size(); i++) {
			B2DataElementStringItem empfZeile = (B2DataElementStringItem) ie.empfVector.get(i);
			String s = empfZeile.toString().trim();
			// Empty lines skip the parse test and print as blank rows. "12345 Ort" fails to parse
			// and is kept.
			if ( s.length() != 0 ) {
				try { 
					Integer.parseInt(s); // Zeilen, die nur aus einer Zahl (PLZ) bestehen, werden weggelassen
					continue;
					}
					catch (Exception e) {
						}
				}
			peAnschrift.put(1, 1, 12, empfZeile, 0);
			peAnschrift.newLine  ();
			}	
		}

	public void buildSachbearbeiter(IeMahnung ie) 
	throws Exception 
	{
		// A new element is built on each call. The clerk lookup uses einArt and kassenzeichen, the
		// bank lookup only einArt. Both fall back to blank entries, whose optional rows are then
		// left out.
		peSachbearbeiter = new B2PaperElement(this, new int[] { 200, 15, 130, 10, 5 });
		peSachbearbeiter.initialize ();
		
		Sachbearbeiter sb = findSachb(ie.einArt.toString(),ie.kassenzeichen.toString());
		Bankverbindung bv = findBank(ie.einArt.toString());
		
		// Indexes 0 and 1 exist thanks to the padding in initialize.
		peSachbearbeiter.put(0,3,11,anschrift_kurz[0], 0);
		peSachbearbeiter.newLine(0.8);
		peSachbearbeiter.put(0,3,10,anschrift_kurz[1], 0);
		peSachbearbeiter.newLine(1.5);
		
		if ( sb.name.toString().trim().length() > 0 ) { 
			peSachbearbeiter.put(0,1,10,"Sachbearbeiter",  0);
			peSachbearbeiter.put(2,1,11,sb.name,           0);
			peSachbearbeiter.newLine();
			}
			
		if ( sb.telefon.toString().trim().length() > 0 ) {  
			peSachbearbeiter.put(0,1,10,"Telefon",         0);
			peSachbearbeiter.put(2,1,11,sb.telefon,        0);
			peSachbearbeiter.newLine();
			}
			
		if ( sb.fax.toString().trim().length() > 0 ) {  
			peSachbearbeiter.put(0,1,10,"Fax",             0);
			peSachbearbeiter.put(2,1,11,sb.fax,            0);
			peSachbearbeiter.newLine();
			}
			
		if ( sb.email.toString().trim().length() > 0 ) {  
			peSachbearbeiter.put(0,1,10,"E-Mail",          0);
			peSachbearbeiter.put(2,1,11,sb.email,          0);
			peSachbearbeiter.newLine();
			}
			
		// The first service-hours row is always printed; the second and third only when their
		// first field is non-blank.
		peSachbearbeiter.put(0,1,10,"Servicezeiten",      0);
		peSachbearbeiter.put(2,1,11,sb.sprechzeit[0][0],  0);
		peSachbearbeiter.put(4,1,11,sb.sprechzeit[0][1],  0);
		peSachbearbeiter.newLine(0.8);
		
		if ( sb.sprechzeit[1][0].trim().length() > 0 ) {
			peSachbearbeiter.put(2,1,11,sb.sprechzeit[1][0],  0);
			peSachbearbeiter.put(4,1,11,sb.sprechzeit[1][1],  0);
			peSachbearbeiter.newLine(0.8);
			}
			
		if ( sb.sprechzeit[2][0].trim().length() > 0 ) {
			peSachbearbeiter.put(2,1,11,sb.sprechzeit[2][0],  0);
			peSachbearbeiter.put(4,1,11,sb.sprechzeit[2][1],  0);
			peSachbearbeiter.newLine(0.8);
			}
			
		peSachbearbeiter.newLine(0.4);

		peSachbearbeiter.put(0,1,10,"Bankverbindung",     0);
		peSachbearbeiter.put(2,1,11,bv.bankname,          0);
		peSachbearbeiter.newLine(0.8);
		
		if ( bv.blz.trim().length() > 0 ) {
			peSachbearbeiter.put(2,1,11, "BLZ "    + bv.blz,    0);
			peSachbearbeiter.newLine(0.8);
			}
		if ( bv.konto.trim().length() > 0 ) {
			peSachbearbeiter.put(2,1,11, "Konto " + bv.konto,   0);
			peSachbearbeiter.newLine(0.8);
			}
		if ( bv.iban.trim().length() > 0 ) {
			peSachbearbeiter.put(2,1,11, "IBAN " + bv.iban,     0);
			peSachbearbeiter.newLine(0.8);
			}
		if ( bv.bic.trim().length() > 0 ) {
			peSachbearbeiter.put(2,1,11, "BIC "    + bv.bic,    0);
			peSachbearbeiter.newLine(0.8);
			}
		}

	public void processMahntext(B2PaperElement pe, Vector txt ) 
	throws Exception 
	{
		Vector absaetze = new Vector ();
		StringBuffer sb = new StringBuffer();
		for ( int i = 0; i < txt.size(); i++) {
			String text = ((B2DataElementStringItem)txt.get(i)).toExternalString ().trim ();
				sb.append(text).append(" ");
			// Every line is appended with a trailing space. A paragraph ends after the first line,
			// after an empty line, after a line ending with ':' and after the last line. Example:
			// lines "x", "a", "", "c", "d" give paragraphs "x ", "a  " and "c d ".
			if (    i == 0
			     || text.length() == 0 
			     || text.endsWith(":")
			     || i == txt.size() - 1 ){
				absaetze.add(sb);
				sb = new StringBuffer();
				}
				}
		for ( int i = 0; i < absaetze.size(); i++) {
			sb = (StringBuffer) absaetze.get(i);
			// A paragraph made of one empty line is just " " and is skipped. Others get a
			// half-line gap and are wrapped to width 1600 in font 12, one printed line per wrapped
			// piece.
			if ( sb.length() > 1 ) {
				pe.newLine (0.5);
				String[] sa = B2Utils.getWrappedString ( new String (sb), 1600, getFont(12) );
				for ( int j = 0; j < sa.length; j++ ) {
					pe.newLine ();
					pe.put ( 0, 2, 12, sa[j], 0 ); 
					}
				}
			}
		}
	
	public void buildTabelleKopf(IeMahnung ie) throws Exception 
	{
		peTabelleKopf.initialize();

		// The TABKOPF box spans columns 0 to 8 and is filled once the header text is in place.
		peTabelleKopf.setVPoint("TABKOPF",0,1,2,0,0);
		peTabelleKopf.setVPoint("TABKOPF",8,1,2,1,0);
		
		peTabelleKopf.newLine(); 
		peTabelleKopf.put(1, 1, 12,   "Forderungsart",                                         0);
		peTabelleKopf.put(5, 1, 12,   "Fälligkeit",                                            0);
		peTabelleKopf.put(7, 1, 12,   "Offener Betrag in " + ie.fordPosSumWaehr.toExternalString(), 1);
		peTabelleKopf.newLine(0.5);
		peTabelleKopf.fillBox("TABKOPF");
		}
	
	/**
	 * Returns the array unchanged when it is long enough; otherwise a new array padded with empty
	 * strings. Example: ["A", "B"] with n 6 gives ["A", "B", "", "", "", ""].
	 */
	private static String[] auffuellen ( String[] sa, int n ) {
		if ( sa.length >= n )
			return sa;
		String[] r = new String[n];
		for ( int i = 0; i < n; i++ )
			r[i] = i < sa.length ? sa[i] : "";
		return r;
		}
	
	/**
	 * Returns the first configured entry whose passt test matches, or a blank one built from ""
	 * when none does.
	 */
	private Bankverbindung findBank ( String eArt ) {
		for ( int i = 0; i < banks.size(); i++) {
			Bankverbindung bvb = (Bankverbindung) banks.get(i);
			if ( bvb.passt ( eArt ) )
				return bvb;
			}
		return new Bankverbindung("");
		}
	
	/**
	 * Same first-match search as findBank, tested on both einArt and kassenzeichen.
	 */
	private Sachbearbeiter findSachb ( String eArt, String kassZei ) {
		for ( int i = 0; i < sachbs.size(); i++) {
			Sachbearbeiter sb = (Sachbearbeiter) sachbs.get(i);
			if ( sb.passt( eArt, kassZei ) )
				return sb;
			}
		return new Sachbearbeiter("");
		}
	
	public void buildPeOMR(boolean lastOdd) throws Exception 
	{
		boolean gerade = true;
		
		peOMR.initialize();

		// The first three marks, 50 units apart, encode omrPage modulo 8 as three bits, highest
		// bit first.
		if ( omrPage % 8 >= 4 ) { peOMR.putHLine(1, 1, 3); gerade = ! gerade; }
		peOMR.down(50);
		if ( omrPage % 4 >= 2  ) { peOMR.putHLine(1, 1, 3); gerade = ! gerade; }
		peOMR.down(50);
		if ( omrPage % 2 >= 1  ) { peOMR.putHLine(1, 1, 3); gerade = ! gerade; }

		for ( int i =0; i < 7; i++) peOMR.down(50); 
		
		// Exactly one of these two marks is drawn, at 450 or 500, depending on lastOdd.
		if ( lastOdd ) { peOMR.putHLine(1, 1, 3); gerade = ! gerade; }
		peOMR.down(50);
		
		if ( ! lastOdd ) { peOMR.putHLine(1, 1, 3); gerade = ! gerade; }
		peOMR.down(50);
		
		// gerade flips with each mark. This parity mark makes the number of conditional marks
		// even. Example: omrPage 5 gives marks at 0 and 100, lastOdd true adds 450, so three marks
		// draw the parity mark at 550.
		if ( ! gerade ) { peOMR.putHLine(1, 1, 3); gerade = ! gerade; }
		peOMR.down(50);
		// The marks at 600 and 700 are always drawn.
		peOMR.putHLine(1, 1, 3);
		peOMR.down(50);
		peOMR.down(50);
		peOMR.putHLine(1, 1, 3);
		}
	

	public void buildSeitenFuss(IeMahnung ie, B2DataElementDecimalItem hsum,B2DataElementDecimalItem nsum) throws Exception {
		peSeitenFuss.initialize();
		buildUeBeleg(ie, hsum, nsum);
		// The footer consists of the payment form followed by an empty line in font 22.
		peSeitenFuss.put(0, peUeBeleg);
		peSeitenFuss.down(peUeBeleg.getHeight());
		peSeitenFuss.put(0, 1, 22,  "", 0);
		}
	
	
	public void buildUeBeleg(IeMahnung ie, B2DataElementDecimalItem hsum,B2DataElementDecimalItem nsum)
	throws Exception 
	{
		peUeBeleg.initialize();

		Bankverbindung bv = findBank(ie.einArt.toString());
		B2DataElementDateItem mdat = new B2DataElementDateItem(3);

		peUeBeleg.setFont(22);

		// The first form part starts 268 units down. Each field is spread one character per 50
		// units by schreibe.
		peUeBeleg.down(268);

		schreibe(1, ie.absName.toString());
		peUeBeleg.down(85);
		schreibe(1, bv.konto.replaceAll(" ", ""));
		schreibe(4, bv.blz.replaceAll(" ", ""));
		peUeBeleg.down(85);
		schreibe(1, bv.bankname);
		peUeBeleg.down(85);
		// The amount is written with two leading spaces, shifting it two character cells right in
		// column 3.
		schreibe(3, "  " + ie.sumBetrag.toString().trim());
		peUeBeleg.down(84);
		schreibe(1, ie.kassenzeichen.toString().trim());
		peUeBeleg.down(85);
		mdat.setContent( ie.mahnDat.getContent() );
		// The line is cut to 27 characters. Example: a joined string of 30 characters loses its
		// last 3.
		String s = "++" + hsum.toString().trim() + "/" + nsum.toString().trim() + "/" + mdat;
		if ( s.length() > 27 ) 
			s = s.substring(0, 27);
		schreibe(1,s);

		peUeBeleg.down(197);
		// A larger hAlign shortens the gap before the closing line, so the form part ends higher.
		peUeBeleg.down(60 - hAlign);
		peUeBeleg.put(0, 1, 22,  "", 0);


		// Returns to the top of the form for a second part in column 5. It repeats the same data
		// as ordinary text, vertically overlapping the first part.
		peUeBeleg.currentY = 0;
		peUeBeleg.down(187);
		peUeBeleg.put(5, 1, 22, ie.absName, 0);
		peUeBeleg.down(85);
		peUeBeleg.put(5, 1, 22, bv.blz.replaceAll(" ", "") + " / " + bv.konto.replaceAll(" ", ""), 0);
		peUeBeleg.down(85);
		peUeBeleg.put(5, 1, 22, bv.bankname, 0);
		peUeBeleg.down(85);
		peUeBeleg.put(5, 1, 22, ie.sumBetrag.toString().trim() + " EUR", 0);
		peUeBeleg.down(85);
		peUeBeleg.put(5, 1, 22, ie.kassenzeichen.toString().trim(), 0);

		}

	
	public void buildRueckseite(IeMahnung ie)
	throws Exception
	{
		peRueckseite.initialize();

		peRueckseite.down(400);
		
		peRueckseite.put(1, 1, 12, anschrift_lang[0], 0);
		peRueckseite.newLine(0.9);
		peRueckseite.put(1, 1, 12, anschrift_lang[1], 0);
		peRueckseite.newLine(0.9);
		peRueckseite.put(1, 1, 12, anschrift_lang[2], 0);
		peRueckseite.newLine(0.9);
		peRueckseite.put(1, 1, 12, anschrift_lang[3], 0);
		peRueckseite.newLine(1.6);
		peRueckseite.put(1, 1, 12, anschrift_lang[5], 0);
		peRueckseite.newLine(6.0);
		peRueckseite.put(1, 5, 15, "Abbuchungsermächtigung", 2);
		peRueckseite.newLine(2.5);
		// Only the first anschrift_bez entry is used.
		peRueckseite.put(1, 5, 12, "Hiermit ermächtigen wir " + anschrift_bez[0] + " widerruflich, die von uns zu entrichtenden Zahlungen für", 0 );
		peRueckseite.newLine(1.5);
		peRueckseite.put(1, 5, 22, "    Kassenzeichen: " + ie.kassenzeichen.toString().trim(), 0 );
		peRueckseite.newLine(0.9);
		peRueckseite.put(1, 5, 22, "    Abgabeart:     " + ie.einArtText, 0 );
		peRueckseite.newLine(1.5);
		peRueckseite.put(1, 5, 12, "künftig bei Fälligkeit zu Lasten des nachfolgend genannten Girokontos mittels Lastschrift einzuziehen. Die Einzugs-", 0 );
		peRueckseite.newLine(1.0);
		peRueckseite.put(1, 5, 12, "ermächtigung gilt nur für das angegebene Kassenzeichen.", 0 );
		peRueckseite.newLine(1.5);
		peRueckseite.put(1, 5, 12, "Ich bin ferner damit einverstanden, dass das angegebene Girokonto auch für Erstattungen verwendet wird.", 0 );
		peRueckseite.newLine(3.0);
		
		peRueckseite.putHLine(1, 2, 2);
		peRueckseite.putHLine(4, 2, 2);
		peRueckseite.newLine(0.8);
		peRueckseite.put(1, 2, 10, "Name des Kontoinhabers", 2);
		peRueckseite.put(4, 2, 10, "Konto-Nummer", 2);
		peRueckseite.newLine(2.5);
		peRueckseite.putHLine(1, 2, 2);
		peRueckseite.putHLine(4, 2, 2);
		peRueckseite.newLine(0.8);
		peRueckseite.put(1, 2, 10, "Bankleitzahl", 2);
		peRueckseite.put(4, 2, 10, "Name des Kreditinstituts", 2);
		peRueckseite.newLine(3.0);
		peRueckseite.put(1, 5, 12, "Wenn das Konto die erforderliche Deckung nicht aufweist, besteht seitens des kontoführenden", 0 );
		peRueckseite.newLine(1.0);
		peRueckseite.put(1, 5, 12, "Kreditinstituts keine Verpflichtung zur Einlösung.", 0 );
		peRueckseite.newLine(3.0);
		
		peRueckseite.putHLine(1, 1, 2);
		peRueckseite.putHLine(3, 1, 2);
		peRueckseite.putHLine(5, 1, 2);
		peRueckseite.newLine(0.8);
		peRueckseite.put(1, 1, 10,"Ort", 		2);
		peRueckseite.put(3, 1, 10,"Datum", 		2);
		peRueckseite.put(5, 1, 10,"Unterschrift", 	2);
		peRueckseite.newLine(2.5);
		}

	
	public void schreibe(int column, String s) {
		// Each character is placed 50 units right of the previous one, shifted by vAlign. Example:
		// "123" lands at x, x+50 and x+100, each plus vAlign.
		int x = B2Convert.sum(columnsUeBeleg, 0, column);
		for (int i = 0; i < s.length(); i++) {
			peUeBeleg.putText(x + vAlign, s.substring(i, i + 1));
			x += 50;
			}
		}
	
	public void buildMahntext(IeMahnung ie) throws Exception 
	{
		peMahntext.initialize ();
		peMahntext.newLine(0.0);
		// Heading and date share one line in columns 0 and 1. The text paragraphs follow through
		// processMahntext.
		peMahntext.put(0,1,15,ie.mahn.toExternalString (), 0);
		peMahntext.put(1,1,12,ie.mahnDat.toExternalString (), 1);
		peMahntext.newLine ();
		processMahntext ( peMahntext, ie.mahnText );
		// The payer block is added only when zahlPers is non-blank. ersteSeite may append further
		// lines to this block later.
		if ( ie.zahlPers.toExternalString().trim().length() > 0 ) {
			peMahntext.newLine(1.5);
			peMahntext.put(0,1,13,"Zahlungspflichtige Person:", 0);
			peMahntext.newLine();
			peMahntext.put(0,1,12,ie.zahlPers.toExternalString(), 0);
			peMahntext.newLine();
			peMahntext.put(0,1,12,ie.zahlPersAnschrift.toExternalString(), 0);
			}
		}

	


//=========================================================================================================================
//=========================================================================================================================
//	=========================================================================================================================

	static private TreeSet europe = new TreeSet ();
	static {
		// Entries are stored trimmed and lowercased, matching how ieListePreparePrint normalizes
		// the last address line. Example: " Frankreich " is looked up as "frankreich".
		europe.add("Albanien                       ".trim().toLowerCase());
		europe.add("Andorra                        ".trim().toLowerCase());
		europe.add("Armenien                       ".trim().toLowerCase());
		europe.add("Aserbaidschan                  ".trim().toLowerCase());
		europe.add("Azoren                         ".trim().toLowerCase());
		europe.add("Belarus                        ".trim().toLowerCase());
		europe.add("Belgien                        ".trim().toLowerCase());
		europe.add("Bosnien-Herzegowina            ".trim().toLowerCase());
		europe.add("Bulgarien                      ".trim().toLowerCase());
		europe.add("Dänemark                       ".trim().toLowerCase());
		europe.add("Estland                        ".trim().toLowerCase());
		europe.add("Färöer                         ".trim().toLowerCase());
		europe.add("Finnland                       ".trim().toLowerCase());
		europe.add("Frankreich                     ".trim().toLowerCase());
		europe.add("Französisch-Guyana             ".trim().toLowerCase());
		europe.add("Georgien                       ".trim().toLowerCase());
		europe.add("Griechenland                   ".trim().toLowerCase());
		europe.add("Grönland                       ".trim().toLowerCase());
		europe.add("Großbritannien                 ".trim().toLowerCase());
		europe.add("Guadeloupe                     ".trim().toLowerCase());
		europe.add("Irland                         ".trim().toLowerCase());
		europe.add("Island                         ".trim().toLowerCase());
		europe.add("Italien                        ".trim().toLowerCase());
		europe.add("Kanarische Inseln              ".trim().toLowerCase());
		europe.add("Kasachstan                     ".trim().toLowerCase());
		europe.add("Kosovo                         ".trim().toLowerCase());
		europe.add("Kroatien                       ".trim().toLowerCase());
		europe.add("Lettland                       ".trim().toLowerCase());
		europe.add("Liechtenstein                  ".trim().toLowerCase());
		europe.add("Litauen                        ".trim().toLowerCase());
		europe.add("Luxemburg                      ".trim().toLowerCase());
		europe.add("Madeira                        ".trim().toLowerCase());
		europe.add("Malta                          ".trim().toLowerCase());
		europe.add("Martinique                     ".trim().toLowerCase());
		europe.add("Mayotte                        ".trim().toLowerCase());
		europe.add("Mazedonien                     ".trim().toLowerCase());
		europe.add("Moldau                         ".trim().toLowerCase());
		europe.add("Monaco                         ".trim().toLowerCase());
		europe.add("Niederlande                    ".trim().toLowerCase());
		europe.add("Norwegen                       ".trim().toLowerCase());
		europe.add("Österreich                     ".trim().toLowerCase());
		europe.add("Polen                          ".trim().toLowerCase());
		europe.add("Portugal                       ".trim().toLowerCase());
		europe.add("Réunion                        ".trim().toLowerCase());
		europe.add("Rumänien                       ".trim().toLowerCase());
		europe.add("Russische Föderation           ".trim().toLowerCase());
		europe.add("San Marino                     ".trim().toLowerCase());
		europe.add("Schweden                       ".trim().toLowerCase());
		europe.add("Schweiz                        ".trim().toLowerCase());
		europe.add("Serbien                        ".trim().toLowerCase());
		europe.add("Montenegro                     ".trim().toLowerCase());
		europe.add("Slowakei                       ".trim().toLowerCase());
		europe.add("Slowenien                      ".trim().toLowerCase());
		europe.add("Spanien                        ".trim().toLowerCase());
		europe.add("St. Pierre                     ".trim().toLowerCase());
		europe.add("Miquelon                       ".trim().toLowerCase());
		europe.add("Tschechische Republik          ".trim().toLowerCase());
		europe.add("Türkei                         ".trim().toLowerCase());
		europe.add("Ukraine                        ".trim().toLowerCase());
		europe.add("Ungarn                         ".trim().toLowerCase());
		europe.add("Vatikanstadt                   ".trim().toLowerCase());
		europe.add("Zypern                         ".trim().toLowerCase());
		}
	
//=========================================================================================================================
//=========================================================================================================================
//	==== Override getFont
//=========================================================================================================================
	public Font getFont(int fontNum) 
	{
		// Example: getFont(13) returns FONTX[3], bold size 10 scaled. Numbers outside 10 to 19,
		// such as 22 in the payment form, go to the parent.
		if ( fontNum >= 10 && fontNum <= 19 ) 
			return FONTX[fontNum-10];
		else 
			return super.getFont(fontNum);
		}
	
	@Override
	public int getRandRechts()
	{
		// Sets the right margin of this layout to zero.
		return 0;
	}

	}
