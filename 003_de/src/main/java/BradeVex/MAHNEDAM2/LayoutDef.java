/*
 * Turns a list of dunning records into printed pages. ieListePreparePrint orders the records by
 * the configured key and passes each one to ieMahnungPreparePrint. That method fills reusable
 * B2PaperElement fields and hands finished pages to the inherited collectPage. Page text comes
 * from numbered property lines (textA, textB, textC and others), whose "<#A" paragraphs, "<#F"
 * font runs and "<#E:name>" element references are parsed by getAbsaetze and getAtString. Each
 * letter yields text pages, table sheets of its positions, a mandate page and an extra sheet, with
 * OMR marks from buildPeOMR; seite and lastPage restart per letter, while druckSeitenInfo grows
 * across the whole run.
 */
package BradeVex.MAHNEDAM2;

import BradeVex.MAHNEDA.Constants;
import BradeVex.MAHNEDA.IeListe;
import BradeVex.MAHNEDA.IeMahnung;
import BradeVex.MAHNEDA.IePosition;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Font;
import java.awt.Image;
import java.awt.font.TextAttribute;
import java.io.InputStream;
import java.text.AttributedString;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaTray;
import javax.swing.ImageIcon;

/**
 * Most layout elements are fields that a build method reinitializes and refills, so a builder's
 * result is valid only until its next call for the next letter. ieMahnungPreparePrint therefore
 * calls buildZahlKasten, buildTabelleSumme and buildTabelleKopf before its page loop, because the
 * pages and collectPositionen read those elements.
 */
public class LayoutDef extends BradeVex.MAHNEDA.LayoutDef implements Constants{
	
	/*
	 * Fontnummern (getFont):
	 * ======================
	 *  1 - 30     Standardfonts der Basisklasse
	 * 31 - 50     Arial kursiv,  1pt - 20pt
	 * 51 - 70     Arial normal,  1pt - 20pt (56: 6,5pt statt 6pt)
	 * 71 - 90     Arial fett,    1pt - 20pt (76: 6,5pt statt 6pt)
	 * 91          Century Gothic normal 15pt
	 * 92          Century Gothic normal 12pt
	 * 93          Barcode-Font 108pt
	 * 
	 *++++++++++++++++++++++++++++++++++++++++++++++++++++
	 * 101 - 193   Wie Font 1-93, in getAtString zusaetzlich unterstrichen
	 *++++++++++++++++++++++++++++++++++++++++++++++++++++
	*/

	private Font[] FONTX = {
		new Font("Arial",Font.ITALIC,  (int)(1*getScale())),
		new Font("Arial",Font.ITALIC,  (int)(2*getScale())),
		new Font("Arial",Font.ITALIC,  (int)(3*getScale())),
		new Font("Arial",Font.ITALIC,  (int)(4*getScale())),
		new Font("Arial",Font.ITALIC,  (int)(5*getScale())),
		new Font("Arial",Font.ITALIC,  (int)(6*getScale())),
		new Font("Arial",Font.ITALIC,  (int)(7*getScale())),
		new Font("Arial",Font.ITALIC,  (int)(8*getScale())),
		new Font("Arial",Font.ITALIC,  (int)(9*getScale())),
		new Font("Arial",Font.ITALIC, (int)(10*getScale())),
		new Font("Arial",Font.ITALIC, (int)(11*getScale())),
		new Font("Arial",Font.ITALIC, (int)(12*getScale())),
		new Font("Arial",Font.ITALIC, (int)(13*getScale())),
		new Font("Arial",Font.ITALIC, (int)(14*getScale())),
		new Font("Arial",Font.ITALIC, (int)(15*getScale())),
		new Font("Arial",Font.ITALIC, (int)(16*getScale())),
		new Font("Arial",Font.ITALIC, (int)(17*getScale())),
		new Font("Arial",Font.ITALIC, (int)(18*getScale())),
		new Font("Arial",Font.ITALIC, (int)(19*getScale())),
		new Font("Arial",Font.ITALIC, (int)(20*getScale())),

		new Font("Arial",Font.PLAIN,  (int)(1*getScale())),
		new Font("Arial",Font.PLAIN,  (int)(2*getScale())),
		new Font("Arial",Font.PLAIN,  (int)(3*getScale())),
		new Font("Arial",Font.PLAIN,  (int)(4*getScale())),
		new Font("Arial",Font.PLAIN,  (int)(5*getScale())),
		new Font("Arial",Font.PLAIN,  (int)(6.5*getScale())),
		new Font("Arial",Font.PLAIN,  (int)(7*getScale())),
		new Font("Arial",Font.PLAIN,  (int)(8*getScale())),
		new Font("Arial",Font.PLAIN,  (int)(9*getScale())),
		new Font("Arial",Font.PLAIN, (int)(10*getScale())),
		new Font("Arial",Font.PLAIN, (int)(11*getScale())),
		new Font("Arial",Font.PLAIN, (int)(12*getScale())),
		new Font("Arial",Font.PLAIN, (int)(13*getScale())),
		new Font("Arial",Font.PLAIN, (int)(14*getScale())),
		new Font("Arial",Font.PLAIN, (int)(15*getScale())),
		new Font("Arial",Font.PLAIN, (int)(16*getScale())),
		new Font("Arial",Font.PLAIN, (int)(17*getScale())),
		new Font("Arial",Font.PLAIN, (int)(18*getScale())),
		new Font("Arial",Font.PLAIN, (int)(19*getScale())),
		new Font("Arial",Font.PLAIN, (int)(20*getScale())),
		
		new Font("Arial",Font.BOLD,   (int)(1*getScale())),
		new Font("Arial",Font.BOLD,   (int)(2*getScale())),
		new Font("Arial",Font.BOLD,   (int)(3*getScale())),
		new Font("Arial",Font.BOLD,   (int)(4*getScale())),
		new Font("Arial",Font.BOLD,   (int)(5*getScale())),
		new Font("Arial",Font.BOLD,   (int)(6.5*getScale())),
		new Font("Arial",Font.BOLD,   (int)(7*getScale())),
		new Font("Arial",Font.BOLD,   (int)(8*getScale())),
		new Font("Arial",Font.BOLD,   (int)(9*getScale())),
		new Font("Arial",Font.BOLD,  (int)(10*getScale())),
		new Font("Arial",Font.BOLD,  (int)(11*getScale())),
		new Font("Arial",Font.BOLD,  (int)(12*getScale())),
		new Font("Arial",Font.BOLD,  (int)(13*getScale())),
		new Font("Arial",Font.BOLD,  (int)(14*getScale())),
		new Font("Arial",Font.BOLD,  (int)(15*getScale())),
		new Font("Arial",Font.BOLD,  (int)(16*getScale())),
		new Font("Arial",Font.BOLD,  (int)(17*getScale())),
		new Font("Arial",Font.BOLD,  (int)(18*getScale())),
		new Font("Arial",Font.BOLD,  (int)(19*getScale())),
		new Font("Arial",Font.BOLD,  (int)(20*getScale())),

		new Font("Century Gothic",Font.PLAIN,  (int)(15*getScale())),
		new Font("Century Gothic",Font.PLAIN,  (int)(12*getScale())),

		loadBarcodeFont(),
	};

	/**
	 * Supplies the last FONTX entry, which getFont returns for font number 93 (93 - 31 = index 62,
	 * after 60 Arial sizes and two Century Gothic entries). Unlike the other entries, its 108pt
	 * size is not multiplied by getScale. It runs in a field initializer and declares Exception,
	 * so the constructor must declare Exception as well.
	 */
	private Font loadBarcodeFont() throws Exception
	{
		// try-with-resources closes the resource stream once the font has been created or creation
		// has failed.
		try (InputStream in = getClass().getResourceAsStream("/res/font/FRE3OF9X.TTF"))
		{
			return Font.createFont(Font.TRUETYPE_FONT, in).deriveFont(Font.PLAIN,108f);
		}
	}

	/**
	 * Loaded in initialize from the "logo" property path; used for every letter's "Logo" element
	 * and on the mandate page.
	 */
	private Image			logoImage		= null;
	
	/**
	 * Sort modes chosen by the "sortierung" property; they decide the key prefix in
	 * ieListePreparePrint.
	 */
	private final int SORT_MODE_NONE		= 0;
	private final int SORT_MODE_PLZ			= 1;
	private final int SORT_MODE_KASSZEI		= 2;
	
	private int sortMode					= SORT_MODE_NONE;
	
	/**
	 * Read from properties in initialize, and 0 when missing or unparsable. vAlign is added to the
	 * x position of each character written by schreibe; hAlign shortens the last downward step of
	 * buildUeBeleg.
	 */
	private int vAlign						= 0;
	private int hAlign						= 0;

	/**
	 * pSet1 (middle tray) goes only with the first page of a letter and pSet2 (top tray) only with
	 * the extra sheet; other pages use the single-argument collectPage.
	 */
	private PrintRequestAttributeSet pSet1;
	private PrintRequestAttributeSet pSet2;
	
	/**
	 * OMR strip: buildPeOMR draws its marks into column 1, the 150-wide column after a 30-wide
	 * gap.
	 */
	private B2PaperElement  peOMR = new B2PaperElement(this, new int[]{30,150});
	
	/**
	 * Cell widths of the transfer form; schreibe derives a column's start x from a running sum of
	 * these widths.
	 */
	private int[] columnsUeBeleg	= {220,480,550,100,300,510,1};
	private B2PaperElement  peUeBeleg = new B2PaperElement(this, columnsUeBeleg);
	
	/**
	 * Page frame: column 0 takes the OMR strip, column 1 the tiny "." marker and column 3 the
	 * 1653-wide page content.
	 */
	private B2PaperElement  peSeite = new B2PaperElement(this, new int[]{75,10,135,1653});
	/**
	 * Collects the paragraphs of the current page; it is cleared for each page and put into column
	 * 3 of peSeite when that page's text lines run out.
	 */
	private B2PaperElement  peSeitenInhalt = new B2PaperElement(this, new int[]{1653});
	private B2PaperElement  peExtrablatt = new B2PaperElement(this, new int[]{250,200,350,150,260,720,10});

	/**
	 * Nine columns of the payment box. The outer box spans columns 0 to 8 and the inner box
	 * columns 1 to 7, with a divider before column 4.
	 */
	private B2PaperElement  peZahlKasten = new B2PaperElement(this, new int[]{100,15,245,382,15,260,180,215,195});
	private B2PaperElement  peSepaKasten = new B2PaperElement(this, new int[]{100,15,1550,15,100});
	
	private B2PaperElement  peMandat = new B2PaperElement(this, new int[]{15,1720,15});

	/**
	 * Shared by the header, the carry line and the total, so their columns line up. The content
	 * table splits the 663 column into 50 + 613 for number and text, which keeps header columns 3,
	 * 5 and 7 above content columns 4, 6 and 8.
	 */
	private int[] columnsTabelleKopf = {20,663,50,160,50,280,50,350,40};
	public  B2PaperElement peTabelleKopf		= new B2PaperElement(this, columnsTabelleKopf);
	public  B2PaperElement peTabelleUebertrag	= new B2PaperElement(this, columnsTabelleKopf);
	public  B2PaperElement peTabelleSumme		= new B2PaperElement(this, columnsTabelleKopf);
	
	/**
	 * 40-wide checkbox, built once by buildSmallBox and placed twice on every mandate page.
	 */
	public  B2PaperElement smallBox				= new B2PaperElement(this, new int[]{40});
	
	/**
	 * A single column as wide as the page content column; each whole table sheet uses it.
	 */
	public int[] columnsTabelle = {1653}; 
	private int[] columnsTabelleInhalt = {20,50,613,50,160,50,280,50,350,40};
	public  B2PaperElement peTabelleInhalt		= new B2PaperElement(this, columnsTabelleInhalt);
		
	/**
	 * Incremented after each page that receives OMR marks.
	 */
	private int omrPage				= 1;
	private int seite				= 0;		// Zaehlt die Seiten pro IE
	/**
	 * One container per letter, shared by every "Seite n von" label. setString runs only when a
	 * text page closes, so its final value is the number of the last text page; blank, mandate and
	 * extra pages do not change it.
	 */
	private B2InfoContainer lastPage;
	/**
	 * Set to the inherited pageNumber at the start of each letter and shown in the
	 * "KleineSeitenNummer" element.
	 */
	private B2DataElementIntegerItem kleineSeitenNummer = new B2DataElementIntegerItem(8,0,true,true);
	
	/**
	 * Holds one entry per collected page, in collection order across all letters. Each entry is
	 * the formatted kassenzeichen with "-A" for letter and mandate pages, or "-B" for the extra
	 * sheet.
	 */
	private Vector druckSeitenInfo = new Vector();

//...........................................................................
	public LayoutDef() throws Exception
	{
		super();
		// The inherited flag is switched on to match the collectPage calls below that pass pSet1
		// and pSet2.
		hasPageAttribs = true;
	}

	@Override
	public void initialize() throws Exception
	{	
		logoImage = new ImageIcon(properties.getProperty("logo","")).getImage();
		
		// Any other or missing "sortierung" value keeps input order.
		if (properties.getProperty("sortierung","").equals("kassenzeichen"))
			sortMode = SORT_MODE_KASSZEI;
		else if (properties.getProperty("sortierung","").equals("postleitzahl"))
			sortMode = SORT_MODE_PLZ;
		else
			sortMode = SORT_MODE_NONE;
		
		// trim allows surrounding blanks; a parse failure or a missing value falls back to 0.
		try {vAlign=Integer.parseInt(properties.getProperty("vAlign","0").trim());}catch (Exception e){vAlign=0;}
		try {hAlign=Integer.parseInt(properties.getProperty("hAlign","0").trim());}catch (Exception e){hAlign=0;}
		
		// pSet1 and pSet2 stay null until initialize has run.
		pSet1 = new HashPrintRequestAttributeSet();
		pSet1.add(MediaTray.MIDDLE);

		pSet2 = new HashPrintRequestAttributeSet();
		pSet2.add(MediaTray.TOP);
	}
//...........................................................................
	@Override
	public void ieListePreparePrint(IeListe ie) throws Exception
	{

		/*
		 * Saemtliche IEs werden je nach Sortiermodus (Kassenzeichen, Anschrift
		 * plus Kassenzeichen oder Eingangsreihenfolge) in einen Sortierbaum
		 * einsortiert. Die angehaengte laufende Nummer haelt die Schluessel eindeutig.
		 */
		TreeMap<String,IeMahnung> sorted = new TreeMap<String,IeMahnung>();
		// Sort key per letter: the kassenzeichen, the last address line plus the kassenzeichen, or
		// empty, always followed by the running index.
		String s;
		int index = 0;
		
		// ie.element is the cursor, and setNextElement leaves it null after the last record.
		for (ie.setFirstElement();ie.element!=null;ie.setNextElement())
		{
			if (sortMode == SORT_MODE_KASSZEI)
				s = ie.element.kassenzeichen.toString();
			else if (sortMode == SORT_MODE_PLZ)
				s = ie.element.getLastAdressLine()+ie.element.kassenzeichen.toString();
			else
				s = "";
			
			// The suffix makes every key distinct, so TreeMap.put never replaces an earlier letter
			// with an equal prefix; in mode none the key is the suffix alone. Example: two letters
			// with kassenzeichen "A1" get "A1" plus the suffix for 0 and "A1" plus the suffix for
			// 1.
			s = s + new String(B2Convert.toChars(index++, 8));
			sorted.put(s,ie.element);
		}
		
		// Built before the loop because every extra sheet embeds peSepaKasten and every mandate
		// page embeds smallBox, and neither depends on the letter.
		buildSepaKasten();  // Einmalig fuer alle folgenden
		buildSmallBox();	// Einmalig fuer alle folgenden
		
		// Keys come out in ascending string order, which becomes the print order.
		Iterator it=sorted.keySet().iterator();
		while (it.hasNext())
		{
			IeMahnung iem=sorted.get(it.next());
			ieMahnungPreparePrint(iem);
		}

	}

//...........................................................................
	// Verarbeitung einer Mahnung:
	// ===========================
	private void ieMahnungPreparePrint(IeMahnung ie) throws Exception
	{
		// The salutation is decided from the first two nonblank address lines; any mismatch falls
		// back to 0, which gives the neutral salutation.
		int anrForm = 0;  // 0 - keine oder ungueltige Anrede
		              	  // 1 - Herr 
		              	  // 2 - Frau
		
		int einsZwei = 0; // Zaehler fuer die Addressenzeilen
		
		String nachName = null;     //Nachname fuer die Anrede
		
		// Restarts for each letter; the loop raises it before building the first page.
		seite = 0;
		
		// Table sheets from collectPositionen: sheet 0 goes on page 2, and sheet k on page k+1 for
		// k >= 1.
		Vector<B2PaperElement> tabBlaetter = new Vector<B2PaperElement>();
		
		// Maps the names used in "<#E:name>" markers to the elements they insert. "TabBlatt" is
		// registered only from page 2 on and is replaced for each later page.
		Hashtable<String, B2PaperElement> pElements = new Hashtable<String, B2PaperElement>();

		// Keys are regular expressions (hence the escaped "$"), applied by replaceAll to every
		// text line.
		Hashtable<String, String> namen = new Hashtable<String, String>();

		kleineSeitenNummer.setContent(this.pageNumber);
		
		// A fresh container that holds "0" until the first text page closes.
		lastPage = new B2InfoContainer(seite+"");

		//	------------------------------------------------------------------
		//	Zusammenbauen der Ersetzungen
		//	------------------------------------------------------------------
		namen.put("\\$Sachbearbeiter", ie.sachbea.toString());
		namen.put("\\$Telefon", ie.sachbeaTel.toString());
		namen.put("\\$Telefax", ie.sachbeaFax.toString());
		namen.put("\\$Zimmer", ie.sachbeaZimmer.toString());
		namen.put("\\$Betrag", ie.sumBetrag.toString().trim());
		namen.put("\\$Datum", ie.mahnDat.toString());
		// kassenzeichen inserts a "." after the ninth character of any value with ten or more
		// characters.
		namen.put("\\$Kassenzeichen", kassenzeichen(ie.kassenzeichen.toString().trim()));
		
		//	------------------------------------------------------------------
		//	Erzeugen des Anschrift-Elementes und Anfertigen der "<#E:xxx>"-Substi-
		//	tutionsliste
		//	------------------------------------------------------------------
		B2PaperElement peA = new B2PaperElement(this, new int[]{1});
		// Every nonblank recipient line is printed into this element, except a leading "an".
		pElements.put("Anschrift", peA);
		
		for (int i=0;i<ie.empfVector.size();i++)
		{
			String s = ie.empfVector.get(i).toString().trim();
			// Blank lines are neither printed nor counted, so the salutation checks see the first
			// two real lines.
			if (s.length()==0) continue;	// garantiert korrekte Abfragen

			// Counts nonblank lines; it is reset to 0 after a leading "an".
			einsZwei++;
			
			if (einsZwei == 1)
			{
				// A leading "an" is neither printed nor counted, so the next line is checked for
				// the salutation.
				if (s.equalsIgnoreCase("an")) { einsZwei = 0; continue; }
				else if (s.equalsIgnoreCase("Herr") || s.equalsIgnoreCase("Herrn")) anrForm = 1;
				else if (s.equalsIgnoreCase("Frau")) anrForm = 2;
				else anrForm = 0;
			}
			else if (einsZwei == 2 && anrForm > 0)
			{
				// A split limit of -1 keeps empty parts, so two blanks between names give three
				// parts and the neutral salutation. Example: "Frau" followed by "Ute Kranz" gives
				// anrForm 2 and nachName "Kranz"; "Dr. Ute Kranz" has three parts and falls back.
				String[] nameParts = s.split(" ",-1);
				
				if (nameParts.length == 2 && nameGueltig(nameParts[0]) && nameGueltig(nameParts[1]))
					nachName = nameParts[1];
				else
					anrForm = 0;
			}
			
			peA.put(0,1,12,s,0);
			peA.newLine();
		}

		// Example: anrForm 2 with nachName "Kranz" gives "Sehr geehrte Frau Kranz,"; anrForm 0
		// gives the neutral form, also with a trailing comma.
		namen.put("\\$Anrede",(anrForm == 1 ? "Sehr geehrter Herr "+nachName : (anrForm == 2 ? "Sehr geehrte Frau "+nachName : "Sehr geehrte(r) Zahlungspflichtige(r)"))+",");

		B2PaperElement peL = new B2PaperElement(this, new int[]{1});
		pElements.put("Logo", peL);
		peL.put(0,-1,160,logoImage);

		B2PaperElement peSk = new B2PaperElement(this, new int[]{1});
		pElements.put("KleineSeitenNummer", peSk);
		// Font 56 is Arial plain at 6.5pt.
		peSk.put(0,1,56,kleineSeitenNummer,0,0);

		B2PaperElement peZp = new B2PaperElement(this, new int[]{1});
		pElements.put("ZPerson", peZp);
		// Without a paying person the element stays empty but is still registered, so a
		// "<#E:ZPerson>" marker does not fail.
		if (ie.zahlPers.toString().trim().length() > 0)
		{
			peZp.put(0,1,13,"Zahlungspflichtige Person:",0);
			peZp.newLine();
			// Each comma gains a following blank, then each pair of blanks becomes one.
			// "Kranz,Ute" becomes "Kranz, Ute", and "Kranz, Ute" passes through "Kranz,  Ute" back
			// to "Kranz, Ute".
			peZp.put(0,1,12,ie.zahlPers.toString().replaceAll("\\,",", ").replaceAll("  "," "),0);
			peZp.newLine();
			peZp.put(0,1,12,ie.zahlPersAnschrift.toString(),0);
		}
		
		// The same peZahlKasten field is rebuilt for each letter before any page refers to it.
		buildZahlKasten(ie);
		pElements.put("ZahlKasten",peZahlKasten);
		
		// Both elements must exist before textB ends, because collectPositionen measures them and
		// embeds them.
		buildTabelleSumme(ie);
		buildTabelleKopf(ie);
		
		
		// Each pass of this loop builds one page; the loop ends only through the return after the
		// extra sheet.
		nSeite:
		while (true)
		{
			// peSeite is reused; each continue of nSeite starts the next page from a cleared
			// element.
			peSeite.initialize();
			seite++;
			
			B2PaperElement peS = new B2PaperElement(this, new int[]{1});
			pElements.put("Seitenzahl", peS);
			peS.put(0, 1, 56, new B2InfoContainer("Seite "+seite+" von ", lastPage),0,0);
						
						
			String text; String prop;
			
			// From page 3 on, a page shows table sheet seite-2 or, when none is left, the letter
			// ends.
			if (seite >= 3)
			{
				// A sheet for this page exists only when tabBlaetter has more than seite-2
				// entries. Example: with two sheets, page 3 shows sheet 1, and page 4 finds 2 < 3
				// and starts the mandate.
				if (tabBlaetter.size()<seite-1)
				{
					// Alle Tabellenblaetter sind gedruckt:
					// Mandatsseite und Extrablatt anhaengen.
					
					// Mandatsseite:
					// -------------
					buildMandat(ie);
					peSeite.initialize();
					// Column 1 gets a "." in font 51, which is Arial plain at 1pt.
					peSeite.put(1, 1, 51, ".", 0);
					if (seite%2==0)
					{
						// Leerseite einfuegen, damit das Mandat auf einer ungeraden Seite steht
						collectPage(peSeite);
						// The suffix is added before formatting, so the kassenzeichen
						// "123456789012" yields the entry "123456789.012-A".
						druckSeitenInfo.add(kassenzeichen(ie.kassenzeichen.toString().trim()+"-A"));
						peSeite.initialize();
						seite++;
						peSeite.put(1, 1, 51, ".", 0);
					}
					peSeite.put(3, peMandat);
					// Mandate pages carry OMR marks without the first-page or last-sheet mark. 700
					// minus the top margin puts the strip where the other odd pages have it.
					buildPeOMR(false,false); peSeite.setPosition(700-getRandOben());	// korrekte Position
					peSeite.put(0,peOMR);
					collectPage(peSeite);
					druckSeitenInfo.add(kassenzeichen(ie.kassenzeichen.toString().trim()+"-A"));
					omrPage++;
					// =============== Ende Mandatsseite
					
					// Extrablatt:
					// -----------
					buildExtrablatt(ie);
					// The extra sheet goes to the top tray via pSet2 and is the only page recorded
					// with "-B".
					collectPage(peExtrablatt,pSet2);
					druckSeitenInfo.add(kassenzeichen(ie.kassenzeichen.toString().trim()+"-B"));
					
					return; // Ende der Erzeugung des Druckmodells dieser Mahnung
				}
				pElements.put("TabBlatt", tabBlaetter.get(seite-2));
			}
			
			// Page 1 reads textA, page 2 textB and then textB+, and every later page textC.
			if (seite == 1)
				text = "textA";
			else if (seite == 2)
				text = "textB";
			else
				text = "textC";
			
			peSeitenInhalt.initialize();
			// Property lines are numbered from 1, and the first missing number ends a block, so a
			// gap in the numbering cuts the text short there.
			int lineNum = 1;
			
			while (true)
			{
				prop = properties.getProperty(text+lineNum);
				
				if (prop == null)
				{
					// A missing line ends the page in every block except textB; the end of textB
					// first creates the table sheets.
					if (!text.equals("textB"))
					{
						/*
						 * Ende des Seitentextes: Seite abschliessen.
						 */
						peSeite.put(3,peSeitenInhalt);
						
						// The first page gets OMR marks with the first-page mark, placed 10 units
						// lower than on other pages, and is collected with the middle-tray
						// attributes.
						if (seite == 1)
						{
							buildPeOMR(true,false); peSeite.setPosition(710-getRandOben()); // geringfuegig nach unten versetzter OMR-Code
							peSeite.put(0,peOMR);
							omrPage++;
							collectPage(peSeite,pSet1);
							druckSeitenInfo.add(kassenzeichen(ie.kassenzeichen.toString().trim()+"-A"));
						}
						else if (seite%2==1)
						{
							// Ungerade Seite darf OMR tragen
							buildPeOMR(false,false); peSeite.setPosition(700-getRandOben());	// korrekte Position
							peSeite.put(0,peOMR);
							collectPage(peSeite);
							druckSeitenInfo.add(kassenzeichen(ie.kassenzeichen.toString().trim()+"-A"));
							omrPage++;
						}
						else
						{
							// Gerade Seite muss frei bleiben
							collectPage(peSeite);
							druckSeitenInfo.add(kassenzeichen(ie.kassenzeichen.toString().trim()+"-A"));
						}
						
						// Only text pages update lastPage.
						lastPage.setString(""+seite);
						
						continue nSeite;
					}
	
					// Ende von textB: die Tabellenblaetter werden angelegt,
					// danach geht es mit textB+ weiter.
					// ------------------------------------------------------
					collectPositionen(
							ie,
							tabBlaetter,
							getNutzHoehe()-peSeitenInhalt.currentY-200,
							getNutzHoehe()-200);
					
					// The first sheet must fit into the space left below the textB lines (usable
					// height minus current y minus 200); later sheets get the usable height minus
					// 200. Sheet 0 is shown on this page under the name "TabBlatt".
					pElements.put("TabBlatt",tabBlaetter.get(0));
					// lineNum is not reset, so the next key read is textB+ with the number after
					// the missing one. Example: if textB4 is missing, the next line read is
					// "textB+5".
					text += "+";
				}
				else
				{
					// The keys are regular expressions; the values are quoted, so a "$" or "\" in a
					// value is taken literally.
					for (String s:namen.keySet())
						prop = prop.replaceAll(s, Matcher.quoteReplacement(namen.get(s)));
					
					// Splits the substituted line into paragraphs; see getAbsaetze for the header
					// and the "<#A" format.
					Vector<TextAbsatz> abs = getAbsaetze(prop);
					
					for (TextAbsatz ta:abs)
					{
						// A paragraph with punkt set resets the position to 0 before its advance.
						if (ta.punkt)
							peSeitenInhalt.setPosition(0);
						
						// vorschub is applied even to paragraphs that start with neither "<#F" nor
						// "<#E:", which then place nothing.
						peSeitenInhalt.down(ta.vorschub);
						
						if (ta.s.startsWith("<#F"))
						{
							peSeitenInhalt.put(0,1,ta.width,getAtString(ta.s),0,ta.indent);
						}
						else if (ta.s.startsWith("<#E:"))
						{
							// Takes the name between "<#E:" and the next ">", so "<#E:Anschrift>"
							// gives "Anschrift". A name missing from pElements yields null, and
							// getTomsHeight below then throws NullPointerException.
							B2PaperElement pe = pElements.get(ta.s.split("<#E:",2)[1].split(">",2)[0]);
							peSeitenInhalt.put(0,pe,ta.indent);
							// Advances by the element's height so the following text starts below
							// it.
							peSeitenInhalt.down(pe.getTomsHeight());
						}
					}
				}
				
				lineNum++;
					
			}
		}
		
	}

//...........................................................................
	// Zahlungskasten - InfoText:
	// ===========================
	private void buildZahlKasten(IeMahnung ie) throws Exception {
		
		peZahlKasten.initialize();
		// The due date shown in the box is mahnDat plus "mahnDiff" days.
		B2DataElementDateItem faeDat = new B2DataElementDateItem(4);
		
		// The internal string is read as year, month and day in characters 0-3, 4-5 and 6-7.
		String intString = ie.mahnDat.toInternalString();
		
		// GregorianCalendar months count from 0, hence -1 here and +1 when the date is written
		// back.
		GregorianCalendar cal = new GregorianCalendar(
				Integer.parseInt(intString.substring(0, 4)),
				Integer.parseInt(intString.substring(4, 6))-1,
				Integer.parseInt(intString.substring(6, 8)));
		
		// add rolls over month and year ends: day 25 of a 30-day month plus 10 days gives day 5 of
		// the next month. A non-numeric "mahnDiff" throws NumberFormatException.
		cal.add(Calendar.DATE,Integer.parseInt(properties.getProperty("mahnDiff", "10")));	// Zahlungsfrist in Tagen ab Mahndatum

		faeDat.fromInternalString(new String(B2Convert.toChars(cal.get(Calendar.YEAR), 4))+
			new String(B2Convert.toChars(cal.get(Calendar.MONTH)+1, 2))+
			new String(B2Convert.toChars(cal.get(Calendar.DAY_OF_MONTH), 2)));	

		// Top edge of the outer box; the AUSSEN points pair with paintBox("AUSSEN") at the end of
		// this method.
		peZahlKasten.putHLine(0, 9, 2);
		peZahlKasten.setVPoint("AUSSEN",0,1,2,0,0);
		peZahlKasten.setVPoint("AUSSEN",8,1,2,1,0);
		
		peZahlKasten.down(42);	// Vor der Ueberschrift
		peZahlKasten.put(0, 9, 79,"Bitte beachten Sie die folgenden Zahlungshinweise:",2);
		
		peZahlKasten.down(10);
		// Top edge of the inner box, whose INNEN points pair with paintBox("INNEN") further down.
		peZahlKasten.putHLine(1, 7, 2);
		peZahlKasten.setVPoint("INNEN",1,1,2,0,0);
		peZahlKasten.setVPoint("INNEN",4,1,1,0,0);
		peZahlKasten.setVPoint("INNEN",7,1,2,1,0);

		//++++++++++++++++++++++++
		peZahlKasten.newLine();
		peZahlKasten.put(2, 1, 79,"Kontoinhaber:",0);
		//++++++++++++++++++++++++
		peZahlKasten.newLine();
		peZahlKasten.put(2, 1, 79,"Stadtkasse Musterstadt",0);
		
		peZahlKasten.down(20);
		// Font 158 is Arial plain 8pt, underlined by getAtString because the number is above 100.
		peZahlKasten.put(2, 1, 300,getAtString("<#F158>bei Überweisungen:"),0);
		peZahlKasten.down(28);
		peZahlKasten.put(2, 1, 79,"IBAN:",0);
		// Values start 150 units into the column, to the right of their labels.
		peZahlKasten.put(2, 1, 79,properties.getProperty("IBAN",""),0,150);
		peZahlKasten.down(38);
		peZahlKasten.put(2, 1, 79,"BIC:",0);
		peZahlKasten.put(2, 1, 79,properties.getProperty("BIC",""),0,150);
		peZahlKasten.down(38);
		peZahlKasten.put(2, 1, 58,"- und bei anderen Banken am Ort -",0);		
		//++++++++++++++++++++++++

		peZahlKasten.setPosition(0);
		peZahlKasten.newLine(3.2);
		peZahlKasten.put(4, 1, 79,"Betrag:",0,20);
		peZahlKasten.put(6, 1, 79,ie.sumBetrag.toString().trim()+" EUR",0);
		peZahlKasten.newLine();
		peZahlKasten.put(4, 1, 79,"fällig bis zum:",0,20);
		peZahlKasten.put(6, 1, 79,faeDat,0);
		peZahlKasten.newLine(1.4);	peZahlKasten.put(4, 1, 79,"Mandatsreferenz/Kassenzeichen:",0,20);
		peZahlKasten.newLine();
		peZahlKasten.put(4, 1, 79,kassenzeichen(ie.kassenzeichen.toString()),0,20);
		
		peZahlKasten.setPosition(0);
		// A third pass from the top places the note in column 8.
		peZahlKasten.newLine(4.0);
		peZahlKasten.put(8, 1, 80,"siehe",0,15);
		peZahlKasten.newLine();
		peZahlKasten.put(8, 1, 80,"Anlage/",0,15);
		peZahlKasten.newLine();
		peZahlKasten.put(8, 1, 80,"Vordruck",0,15);

		// Moves to the element's height, below the longest of the three passes, before the inner
		// box is closed.
		peZahlKasten.setPosition(peZahlKasten.getTomsHeight());
		peZahlKasten.down(10);
		peZahlKasten.paintBox("INNEN");		
		
		peZahlKasten.down(35);
		
		// "textE1" must be set, because getAbsaetze fails on null. Only "<#F" paragraphs are
		// placed here.
		Vector<TextAbsatz> abs = getAbsaetze(properties.getProperty("textE1"));
		
		for (TextAbsatz ta:abs)
		{
			if (ta.punkt)
				peZahlKasten.setPosition(0);
			
			peZahlKasten.down(ta.vorschub);
			
			if (ta.s.startsWith("<#F"))
			{
				peZahlKasten.put(2,1,ta.width,getAtString(ta.s),0,ta.indent);
			}
		}
		peZahlKasten.down(25);
		
		peZahlKasten.paintBox("AUSSEN");
	}

//...........................................................................
	// Tabellenzeilen fuer die OMR-Liste ermitteln
	// -------------------------------------------
	private void collectPositionen(
			IeMahnung ie,
			Vector pages,
			int maxHeightFirst,
			int maxHeightSecond) throws Exception
	{
		// Running total of the open amounts in unscaled units, printed on each sheet's carry line.
		long uebertrag = 0;
		
		TreeMap<String,IePosition> sorted = new TreeMap<String,IePosition>();
		int index = 0;
		
		// Each sheet starts with the table header followed by one line.
		B2PaperElement pet = new B2PaperElement(this, columnsTabelle);		//gesamt
		pet.put(0,peTabelleKopf);
		pet.down(peTabelleKopf.getTomsHeight());
		pet.newLine();
		
		// The content element is shared, and it is cleared whenever a sheet is closed.
		peTabelleInhalt.initialize();
		
		ie.setFirstElement();
		while (ie.element!=null)
		{
			// Sortierung nach Faelligkeit und offenem Betrag; die laufende Nummer haelt die Schluessel eindeutig.
			String s = ie.element.faellDat.toInternalString() + ie.element.offBetrag.toString() + new String( B2Convert.toChars(index++, 8));
			// Order follows string comparison of the combined key; the running index keeps
			// positions with equal date and amount apart.
			sorted.put(s,ie.element);
			ie.setNextElement();
		}//END of while (ie.element!=null)

		Iterator it=sorted.keySet().iterator();
		while (it.hasNext())
		{
			IePosition iepos=sorted.get(it.next());
			/*
			 * Erzeugen des Inhaltes der Tabelle.
			 * Nebenbei wird hier noch der Uebertrag aufsummiert
			 */
			uebertrag+=iepos.offBetrag.getContentUnscaled();
			
			//============== Titelzeile der Position
			peTabelleInhalt.put(1,1,12,iepos.posNum.toString(),0);
			// Text is left-aligned; the date and the two amounts use alignment 1 in columns 4, 6
			// and 8.
			peTabelleInhalt.put(2,1,12,iepos.posText.toString(),0);
			peTabelleInhalt.put(4,1,12,iepos.faellDat.toString(),1);
			peTabelleInhalt.put(6,1,12,iepos.fordBetrag.toString(),1);
			peTabelleInhalt.put(8,1,12,iepos.offBetrag.toString(),1);

			//===============================
			peTabelleInhalt.newLine();
			
			// Each detail record of the position becomes one smaller line below it.
			iepos.setFirstElement();
			while (iepos.element!=null)
			{
				StringBuffer sb= new StringBuffer();
				
				// Parts are joined with a blank after any nonempty prefix, so "A", "" and "C" give
				// "A  C". Three empty parts give "", which is still printed as an empty line.
				sb.append(iepos.element.text1.toString().trim());
				if (sb.length()>0) sb.append(" ");
				
				sb.append(iepos.element.text2.toString().trim());
				if (sb.length()>0) sb.append(" ");
				
				sb.append(iepos.element.text3.toString().trim());
				
				String s = new String(sb);
				
				// Zeilen mit Faelligkeits- und Empfaengerhinweis werden nicht gedruckt
				if (s.indexOf("fällig am:") < 0 || s.indexOf("Stadt Mönchengladbach") <= 0)
				{
					// Reached unless the line contains "fällig am:" and the recipient text also
					// appears after the line's first character.
					peTabelleInhalt.put(2,1,11,s,0);
					peTabelleInhalt.newLine(0.8);
				}
				iepos.setNextElement();
			}//END of while (iepos.element != null){

			peTabelleInhalt.newLine(0.3);

			// The first sheet shares its page with textB, so it gets the smaller limit.
			int maxHeight=(pages.size()==0 ? maxHeightFirst : maxHeightSecond);
			// The needed height is the header plus all content so far, including this position.
			// After a non-final position 84 is added for the carry line; after the last position
			// the height of the total is added instead.
			int h = peTabelleKopf.getHeight();
			h+= peTabelleInhalt.getTomsHeight();
			h+= (
				  // Platz fuer den Uebertrag bzw. fuer die Schlusssumme
				  it.hasNext() ?
					84 : 
					peTabelleSumme.getTomsHeight());

			// The check runs after the position is added, so a position that reaches the limit
			// stays on the sheet being closed. If that is the last position, a final sheet follows
			// that holds only the header and the total.
			if (h >= maxHeight)
			{
				//========================= seitenwechsel
				pet.put(0,peTabelleInhalt);
				pet.down(peTabelleInhalt.getTomsHeight());
				// The carry includes every position placed so far; a zero carry leaves the line
				// empty.
				buildTabelleUebertrag(ie,uebertrag);
				pet.put(0,peTabelleUebertrag);
				pages.add(pet);
				
				pet = new B2PaperElement(this, columnsTabelle);		//gesamt
				pet.put(0,peTabelleKopf);
				pet.down(peTabelleKopf.getTomsHeight());
				pet.newLine();
				peTabelleInhalt.initialize();
			}
		}//END of	while (it.hasNext()){}

		// The last sheet always ends with the total instead of a carry line.
		pet.put(0,peTabelleInhalt);
		pet.down(peTabelleInhalt.getTomsHeight());	
		pet.put(0,peTabelleSumme);
		pet.down(peTabelleSumme.getTomsHeight());
		pages.add(pet);
	}

//...........................................................................
	// Tabellenkopf:
	// =============
	private void buildTabelleKopf(IeMahnung ie) throws Exception
	{
		peTabelleKopf.initialize();
		// TABKOPF spans columns 0 to 8 and is filled by fillBox after the titles.
		peTabelleKopf.setVPoint("TABKOPF",0,1,2,0,0);
		peTabelleKopf.setVPoint("TABKOPF",8,1,2,1,0);
		peTabelleKopf.newLine();
		peTabelleKopf.put(1,1,12,"Forderungsart",0);
		peTabelleKopf.put(3,1,12,"Ursprüngliche Fälligkeit",1);
		peTabelleKopf.put(5,1,12,"Forderung in "+ie.fordPosWaehr.toString(),1);
		peTabelleKopf.put(7,1,12,"Offener Betrag in "+ie.fordPosSumWaehr.toString(),1);
		peTabelleKopf.newLine(0.5);
		peTabelleKopf.fillBox("TABKOPF");
	}

//...........................................................................
	// Schlusssumme der Tabelle:
	// =========================
	private void buildTabelleSumme(IeMahnung ie) throws Exception
	{
		peTabelleSumme.initialize();
		peTabelleSumme.putHLine(0, 9, 3);
		peTabelleSumme.newLine();
		
		// The subtotal and remainder lines appear only when the remainder from earlier letters is
		// nonzero; the total line always follows.
		if (ie.restMahnBetrag.getContentUnscaled() != 0)
		{
		peTabelleSumme.put(1,1,12,"Zwischensumme",0);
		peTabelleSumme.put(7,1,13,ie.zwiSumBetrag.toString(),1);
		peTabelleSumme.newLine(1.5);
		
		peTabelleSumme.put(1,1,12,"Reste aus früheren Mahnungen",0);
		peTabelleSumme.put(7,1,13,ie.restMahnBetrag.toString(),1);
		peTabelleSumme.newLine(0.5);

		peTabelleSumme.putHLine(0, 9, 3);
		peTabelleSumme.newLine(1.0);
		}

	
		peTabelleSumme.put(1,1,12,"Gesamtbetrag",0);
		peTabelleSumme.put(7,1,13,ie.sumBetrag.toString(),1);
	}
//...........................................................................
	// Uebertragszeile:
	// ================
	private void buildTabelleUebertrag(IeMahnung ie, long uebertrag) throws Exception
	{
		// Formats the unscaled carry with the item's own decimal rules.
		B2DataElementDecimalItem b2Betrag = new B2DataElementDecimalItem(14, 2, 1, true, false);

		peTabelleUebertrag.initialize();
		
		// A zero carry returns with the element cleared, so callers still place an empty element.
		if (uebertrag == 0) return;
		
		peTabelleUebertrag.putHLine(0, 9, 3);
		peTabelleUebertrag.newLine();
		peTabelleUebertrag.put(1,1,12,"Übertrag",0);
		b2Betrag.setContentUnscaled(uebertrag);
		peTabelleUebertrag.put(7,1,13,b2Betrag.toString(),1);
	}

//...........................................................................
	// Fuellen des Universal-Ueberweisungsformulars
	// ============================================
	private void buildUeBeleg(IeMahnung ie) throws Exception
	{

		peUeBeleg.initialize();
		// Font 23 is one of the base class's standard fonts.
		peUeBeleg.setFont(23);

		// Three 85-unit rows are skipped before the amount row.
		peUeBeleg.down(85);	// Zeilen durchschreiten
		peUeBeleg.down(85);
		peUeBeleg.down(85);
		
		// Every "." is removed from the amount, and two leading blanks shift it by two 50-unit
		// cells.
		schreibe(4,"  " + ie.sumBetrag.toString().trim().replaceAll("\\.",""));

		peUeBeleg.put(1,1,23,ie.sumBetrag.toString(),0);
		peUeBeleg.down(84);
		
		// Verwendungszweck Kassenzeichen
		schreibe(2,kassenzeichen(ie.kassenzeichen.toString().trim()));

		peUeBeleg.down(85);
		peUeBeleg.down(197);
		// hAlign shifts the form's last row.
		peUeBeleg.down(60-hAlign);
		
		peUeBeleg.put(0, 1, 23, "", 0);
		
	
	}

//...........................................................................
	// Extrablatt
	// ==========
	private void buildExtrablatt(IeMahnung ie) throws Exception
	{
		peExtrablatt.initialize();

		// Positions here are vertical offsets within the sheet.
		peExtrablatt.setPosition(200);
		peExtrablatt.put(0,peSepaKasten,200);
		
		buildUeBeleg(ie);
		// Subtracting the top margin keeps the form at a fixed place on the sheet, as is done for
		// the OMR strips.
		peExtrablatt.setPosition(2160-getRandOben());
		peExtrablatt.put(0,peUeBeleg);
		
		// The extra sheet gets OMR marks with the last-sheet mark.
		buildPeOMR(false,true);
		peExtrablatt.setPosition(710-getRandOben());
		peExtrablatt.put(0,peOMR);
	}
	
//...........................................................................
	// Mandatsrahmen
	// =============
	private void buildSepaKasten() throws Exception
	{
		peSepaKasten.initialize();

		// The frame spans columns 1 to 3 and encloses the "textF1" paragraphs; paintBox("RAND")
		// closes it at the end.
		peSepaKasten.putHLine(1, 3, 6);
		peSepaKasten.setVPoint("RAND", 1, 1, 6, 0, 0);
		peSepaKasten.setVPoint("RAND", 3, 1, 6, 1, 0);
		
		// "textF1" must be set, because getAbsaetze fails on null.
		Vector<TextAbsatz> abs = getAbsaetze(properties.getProperty("textF1"));
		
		for (TextAbsatz ta:abs)
		{
			if (ta.punkt)
				peSepaKasten.setPosition(0);
			
			peSepaKasten.down(ta.vorschub);
			
			if (ta.s.startsWith("<#F"))
			{
				peSepaKasten.put(0,1,ta.width,getAtString(ta.s),0,ta.indent);
			}
		}

		peSepaKasten.down(100);
		
		peSepaKasten.paintBox("RAND");
	}

//...........................................................................
	// Small Box
	// =========
	private void buildSmallBox() throws Exception
	{
		smallBox.initialize();
		// A square: top line, left and right points on column 0, then 40 units down and paintBox.
		smallBox.putHLine(0, 1, 1);
		smallBox.setVPoint("SB",0,1,1,0,0);
		smallBox.setVPoint("SB",0,1,1,1,0);
		smallBox.down(40);
		smallBox.paintBox("SB");
	}
	
//...........................................................................
	// Mandatseite
	// ===========
	private void buildMandat(IeMahnung ie) throws Exception
	{
		peMandat.initialize();
		
		// "textM1" opens the page above the frame.
		Vector<TextAbsatz> abs = getAbsaetze(properties.getProperty("textM1"));
		
		for (TextAbsatz ta:abs)
		{
			if (ta.punkt)
				peMandat.setPosition(0);
			
			peMandat.down(ta.vorschub);
			
			if (ta.s.startsWith("<#F"))
			{
				peMandat.put(0,1,ta.width,getAtString(ta.s),0,ta.indent);
			}
		}

		peMandat.down(30);

		// RAND frames the whole form until paintBox("RAND"); X1 marks the title band that fillBox
		// fills.
		peMandat.putHLine(0, 3, 5);
		peMandat.setVPoint("RAND",0,1,5,0,0);
		peMandat.setVPoint("RAND",2,1,5,1,0);
		peMandat.setVPoint("X1",0,1,5,0,0);
		peMandat.setVPoint("X1",2,1,5,1,0);
		
		peMandat.down(15);
		
		// Font 181 is Arial bold 11pt, underlined.
		peMandat.put(0, 1, 1600, getAtString("<#F181>Erteilung eines SEPA-Basis-Lastschriftmandats"), 0, 20);
		peMandat.down(10);
		peMandat.fillBox("X1");
		peMandat.putHLine(0, 3, 5);
		
		peMandat.down(25);
		
		peMandat.put(1, 50, -1, logoImage,800);
		
		peMandat.down(40);

		peMandat.put(0, 1, 60, "Zahlungsempfänger:", 0, 20);
		peMandat.put(0, 1, 60, "Stadt Musterstadt", 0, 1000);
		peMandat.down(40);
		peMandat.put(0, 1, 60, "12345 Musterstadt", 0, 1000);
		peMandat.down(40);
		peMandat.put(0, 1, 60, "Deutschland", 0, 1000);
		peMandat.down(100);
		peMandat.put(0, 1, 60, "Gläubiger-Identifikationsnummer:", 0, 20);
		// sperrschrift puts a blank after every character.
		peMandat.put(0, 1, 82, sperrschrift(properties.getProperty("GLID","")), 0, 800);
		peMandat.down(60);
		peMandat.put(0, 1, 60, "Mandatsreferenz/Kassenzeichen:", 0, 20);
		peMandat.put(0, 1, 82, sperrschrift(kassenzeichen(ie.kassenzeichen.toString()).trim()), 0, 800);
		peMandat.down(30);
		peMandat.putHLine(0, 3, 5);
		peMandat.setVPoint("X2",0,1,5,0,0);
		peMandat.setVPoint("X2",2,1,5,1,0);
		peMandat.down(50);
		peMandat.put(1, 1, 80, "Angaben zur Zahlungsart:", 0);
		peMandat.down(30);
		peMandat.put(1, 1, 37, "(Pflichtangabe; Zutreffendes bitte ankreuzen)", 0);
		peMandat.down(15);
		peMandat.fillBox("X2");
		peMandat.down(20);
		// Two checkboxes at offsets 70 and 670, with their labels 80 units to the right.
		peMandat.put(0, smallBox, 70);
		peMandat.put(0, smallBox, 670);
		peMandat.down (30);
		peMandat.put(0, 1, 58, "Wiederkehrende Zahlung", 0, 150);
		peMandat.put(0, 1, 58, "Einmalige Zahlung", 0, 750);
		peMandat.down(40);
		peMandat.putHLine(0, 3, 5);
		peMandat.setVPoint("X3",0,1,5,0,0);
		peMandat.setVPoint("X3",2,1,5,1,0);
		peMandat.down(50);
		peMandat.put(1, 1, 80, "Angaben zum/zur/zu den Kontoinhaber/in/innen/n und zur Bankverbindung:", 0);
		peMandat.down(15);
		peMandat.fillBox("X3");
		peMandat.down(100);
		// Fields for the account holder; fragestrich draws the write-in line with its label below.
		peMandat.put(0, fragestrich("Name/n, Vorname/n oder Firmenbezeichnung", true, "(Pflichtangaben)", 1200), 20);
		peMandat.put(0, fragestrich("Geburtsdatum", false, "(Angabe freiwillig)",  450), 1270);
		peMandat.down(120);
		peMandat.put(0, fragestrich("Straße, Hausnummer", true, "(Pflichtangaben)", 700), 20);
		peMandat.put(0, fragestrich("PLZ", true, "(Pflichtangabe)", 250), 770);
		peMandat.put(0, fragestrich("Ort", true, "(Pflichtangabe)", 650), 1070);
		peMandat.down(120);
		peMandat.put(0, fragestrich("Land", true, "(Pflichtangaben)",  1000), 20);
		peMandat.put(0, fragestrich("Telefon", false, "(Angabe freiwillig)", 650), 1070);
		peMandat.down(100);
		peMandat.put(0, ibanKasten("IBAN", "(Pflichtangabe; bei deutschen Konten 22 Stellen)", true), 20);
		peMandat.down(150);
		peMandat.put(0, bicKasten("SWIFT.BIC", "(Pflichtangabe; 8 bis 11 Stellen)", true),20);
		peMandat.down(150);
		abs = getAbsaetze(properties.getProperty("textM3"));
		
		for (TextAbsatz ta:abs)
		{
			if (ta.punkt)
				peMandat.setPosition(0);
			
			peMandat.down(ta.vorschub);
			
			if (ta.s.startsWith("<#F"))
			{
				peMandat.put(0,1,ta.width,getAtString(ta.s),0,ta.indent);
			}
		}
		peMandat.down(100);
		peMandat.put(0, fragestrich("Ort und Datum der Unterschrift", true, "(Pflichtangaben)", 850), 20);
		peMandat.put(0, fragestrich("Unterschrift der Kontoinhaber/in/innen", true, "(Pflichtangabe)", 800), 920);
		peMandat.down(70);
		peMandat.putHLine(0, 3, 5);
		peMandat.setVPoint("X4",0,1,5,0,0);
		peMandat.setVPoint("X4",2,1,5,1,0);
		peMandat.down(50);
		peMandat.put(1, 1, 80, "Angaben zur/zum/zu den Zahlungspflichtigen:", 0);
		peMandat.down(15);
		// Font 37 is Arial italic 7pt, and 137 is the same font underlined.
		peMandat.put(1, 1, 1300, getAtString("<#F37>(nur ausfüllen falls <#F137>abweichend<#F37> vom/von der/von den Kontoinhaber/in/innen/n)"), 0);
		peMandat.down(15);
		peMandat.fillBox("X4");
		peMandat.down(100);
		peMandat.put(0, fragestrich("Name/n, Vorname/n oder Firmenbezeichnung", true, " ", 1200), 20);
		peMandat.put(0, fragestrich("Geburtsdatum", false, "(Angabe freiwillig)",  450), 1270);
		peMandat.down(120);
		peMandat.put(0, fragestrich("Straße, Hausnummer", true, " ", 700), 20);
		peMandat.put(0, fragestrich("PLZ", true, " ", 250), 770);
		peMandat.put(0, fragestrich("Ort", true, " ", 650), 1070);
		peMandat.down(120);
		peMandat.put(0, fragestrich("Land", true, " ",  1000), 20);
		peMandat.put(0, fragestrich("Telefon", false, "(Angabe freiwillig)", 650), 1070);
		peMandat.down(70);
		
		// Closes the frame; textM2 is printed beneath it.
		peMandat.paintBox("RAND");
		peMandat.down(15);
		
		abs = getAbsaetze(properties.getProperty("textM2"));
		
		for (TextAbsatz ta:abs)
		{
			if (ta.punkt)
				peMandat.setPosition(0);
			
			peMandat.down(ta.vorschub);
			
			if (ta.s.startsWith("<#F"))
			{
				peMandat.put(0,1,ta.width,getAtString(ta.s),0,ta.indent);
			}
		}
		
		// Moves 50 units up so the barcode block sits beside the end of textM2.
		peMandat.down(-50);
		
		B2PaperElement pe = new B2PaperElement(this,new int[]{100});
		// Font 93 is the barcode font; the value is framed by "*".
		pe.put(0,1,93,"*"+kassenzeichen(ie.kassenzeichen.toString()).trim()+"*",2);
		pe.down(25);
		// Font 58 is Arial plain 8pt; it prints a readable copy under the barcode.
		pe.put(0,1,58,kassenzeichen(ie.kassenzeichen.toString()).trim(),2);
		
		peMandat.put(0,pe,1350); 
	}
	
	private B2PaperElement ibanKasten(String text, String zusatztext, boolean fett)
	{
		// 34 cells of 50 units each.
		int[] boxen = new int[34];
		Arrays.fill(boxen, 50);
		
		B2PaperElement pe = new B2PaperElement(this, boxen);
		pe.putHLine(0, 34, 1);
		// Outer points sit at the start and after cells 21 and 33, so cells 0 to 21 hold the 22
		// places of a German IBAN.
		pe.setVPoint("IBAN",0,1,1,0,0);
		pe.setVPoint("IBAN",21,1,1,1,0);
		pe.setVPoint("IBAN",33,1,1,1,0);
		pe.down(20);
		// Lines after every fourth cell group the first 22 places. They are set 20 units below the
		// outer points, and the plain cell dividers another 20 units lower.
		for (int i:new int[]{4,8,12,16,20})
			pe.setVPoint("IBAN",i,1,1,0,0);
		pe.down(20);
		for (int i=1;i<=33;i++)
			pe.setVPoint("IBAN",i,1,1,0,0);
		pe.down(30);
		pe.paintBox("IBAN");
		pe.down(10);
		// The label sits below the cells, in bold when fett is set.
		pe.put(0,1,10000,getAtString((fett ? "<#F78>" : "<#F58>")+text+" <#F56>"+zusatztext),0);
		
		return pe;
	}

	private B2PaperElement bicKasten(String text, String zusatztext, boolean fett)
	{
		// 11 cells; right edges after cell 7 and cell 10 mark the 8- and 11-place lengths.
		int[] boxen = new int[11];
		Arrays.fill(boxen, 50);
		
		B2PaperElement pe = new B2PaperElement(this, boxen);
		pe.putHLine(0, 11, 1);
		pe.setVPoint("BIC",0,1,1,0,0);
		pe.setVPoint("BIC",7,1,1,1,0);
		pe.setVPoint("BIC",10,1,1,1,0);
		pe.down(40);
		for (int i=1;i<=10;i++)
			pe.setVPoint("BIC",i,1,1,0,0);
		pe.down(30);
		pe.paintBox("BIC");
		pe.down(10);
		pe.put(0,1,10000,getAtString((fett ? "<#F78>" : "<#F58>")+text+" <#F56>"+zusatztext),0);
		
		return pe;
	}

	private B2PaperElement fragestrich(String text, boolean fett, String zusatztext, int breite)
	{
		B2PaperElement pe = new B2PaperElement(this, new int[]{breite});
		pe.putHLine(0, 1, 1);
		pe.down(10);
		pe.put(0,1,10000,getAtString((fett ? "<#F78>" : "<#F58>")+text+" <#F56>"+zusatztext),0);
		
		return pe;
	}
	
	private String sperrschrift(String s)
	{
		// Example: "AB" gives "A B ", including the trailing blank.
		StringBuffer sb = new StringBuffer();
		for (char c:s.toCharArray())
			sb.append(c).append(' ');
		return new String(sb);
	}
	
//...........................................................................
	// Schreibt einen Text Zeichen fuer Zeichen (im Abstand von 50) in eine
	// Spalte des Universal-Ueberweisungsformulars.
	// ============================================================
	private void schreibe(int column, String s)
	{
		// The start x comes from B2Convert.sum over columnsUeBeleg up to the column. Each further
		// character moves 50 units right, one form cell per character.
		int x = B2Convert.sum(columnsUeBeleg, 0, column);
		for (int i=0;i<s.length();i++)
		{
			peUeBeleg.putText(x+vAlign,s.substring(i,i+1));
			x+=50;
		}
	}

//...........................................................................
	// OMR-Code
	// ========
	private void buildPeOMR(boolean firstPage, boolean lastOdd) throws Exception
	{
		// gerade tracks whether the number of marks drawn so far is even.
		boolean gerade = true;
		
		peOMR.initialize();
		peOMR.putHLine(1, 1, 7);
		gerade = !gerade;

		// Each step moves 40 units up whether or not a mark is drawn, giving five fixed slots:
		// base, last sheet, first page, parity and top. The parity slot makes the count before the
		// top mark even, so the total is always odd. Example: first page alone gives base,
		// first-page and top marks, which is 3; both flags give 5.
		peOMR.down(-40); if (lastOdd)    {peOMR.putHLine(1, 1, 7);gerade = !gerade;}
		peOMR.down(-40); if (firstPage)  {peOMR.putHLine(1, 1, 7);gerade = !gerade;}
		peOMR.down(-40); if (!gerade)    {peOMR.putHLine(1, 1, 7);gerade = !gerade;}
		peOMR.down(-40); peOMR.putHLine(1, 1, 7);
	}

//...........................................................................
	// Formatieren
	// ===========
	private String kassenzeichen(String kassenzeichen)
	{
		// Example: "1234567890" becomes "123456789.0"; shorter values are returned unchanged.
		if (kassenzeichen.length()>=10)
			return kassenzeichen.substring(0, 9)+"."+kassenzeichen.substring(9);
		else
			return kassenzeichen;
	}

//...........................................................................
	// Checkroutinen
	// =============
	private boolean nameGueltig(String s)
	{
		// Letters of any script and "-" pass; an empty string passes too.
		for (char c:s.toCharArray())
		{
			if (!Character.isLetter(c) && c != '-')
				return false;
		}
		return true;
	}
	
//...........................................................................
	@Override
	public int getRandRechts() {
		return 0;
	}
//...........................................................................
	@Override
	public int getRandLinks() {
		return 0;
	}

//...........................................................................
	@Override
	public Font getFont(int fontNum) {
		// Numbers above 100 map to the same font as their number minus 100; only getAtString adds
		// underlining. Example: 158 becomes 58, which is index 27, Arial plain 8pt.
		if (fontNum>100) fontNum-=100;
		// Numbers 31 to 93 index FONTX. Numbers 94 to 100 and above 193 run past its 63 entries
		// and throw ArrayIndexOutOfBoundsException.
		if (fontNum>=31)
			return FONTX[fontNum-31];
		return super.getFont(fontNum);
	}

//...........................................................................
	/*
	 * Zerlegt einen Text an den "<#A...>"-Marken in Absaetze. Ein optionaler
	 * Kopf "<Einzug;Breite>" am Anfang legt Einzug und Breite fest.
	 */
	private Vector<TextAbsatz> getAbsaetze(String atbTxt)
	{
		int indent=0;
		int width=0;
		
		Vector<TextAbsatz> absaetze = new Vector<TextAbsatz>();
		
		// Any text starting with "<" is read as having the header, so "<100;1200>..." gives indent
		// 100 and width 1200. A text that starts directly with "<#A" then fails in parseInt, and a
		// null text throws NullPointerException.
		if (atbTxt.startsWith("<"))
		{
			String[] header = atbTxt.substring(1).split(">", 2);
			
			atbTxt = header[1];
			String[] values = header[0].split(";",2);
			
			indent = Integer.parseInt(values[0].trim());
			width = Integer.parseInt(values[1].trim());
		}
		
		// Limit -1 keeps empty pieces, which are skipped. Text before the first "<#A" also forms a
		// piece, so it needs a ">" or parts[1] fails.
		for (String s:atbTxt.split("<#A",-1))
		{
			if (s.length() == 0) continue;
			
			String[] parts = s.split(">", 2);
			String[] keyParts = parts[0].split(";",2);
			
			// The optional second key part shifts the paragraph. Example: header "<100;1200>" with
			// "<#A5;20>" gives key "5", left 120 and right 1320.
			int korr=0;
			if (keyParts.length>=2)
				korr = Integer.parseInt(keyParts[1].trim());
			
			absaetze.add(new TextAbsatz(parts[1],keyParts[0],indent+korr,indent+korr+width));
		}

		return absaetze;
	}

//...........................................................................
	/*
	 * Erzeugt einen AttributedString aus einer Mixtur von Schriften.
	 * 
	 * Der Attributstring ist wie folgt aufgebaut:
	 * ===========================================
	 * <#Fnn>Zeichenkettenstueck<#Fnn>Zeichenkettenstueck...
	 * 
	 * Fontnummern ueber 100 werden zusaetzlich unterstrichen.
	 */
	private AttributedString getAtString(String atbTxt)
	{
		Vector<TextElement> textElements = new Vector<TextElement>();
		
		StringBuffer sb = new StringBuffer();
		
	    // Text before the first "<#", and after any marker not starting with "F", is dropped.
	    for (String s:atbTxt.split("<#",-1))
	    {
	    	if (s.length() == 0) continue;
	    	if (!s.startsWith("F")) continue;
	    	
	    	String[] parts = s.substring(1).split(">", 2);
	    	textElements.add(new TextElement(parts[1],Integer.parseInt(parts[0].trim())));
	    	sb.append(parts[1]);
	    }

	    AttributedString atString = new AttributedString(new String(sb));
	    int count = 0;
	    for (TextElement te:textElements)
	    {
	    	// Runs are laid out in order, each starting where the previous one ended. Example:
	    	// "<#F58>ab<#F158>cd" gives "abcd", with font 58 on 0-2 and font 158, underlined, on
	    	// 2-4. An empty run gives an empty range, which AttributedString.addAttribute rejects
	    	// with IllegalArgumentException.
	    	atString.addAttribute(TextAttribute.FONT,getFont(te.fontNum),count,count+te.s.length());
	        
	        if (te.fontNum > 100)
		        atString.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_TWO_PIXEL,count,count+te.s.length());
	        
	        count+=te.s.length();
	    }
	    
	    return atString;
	}

	@Override
	public String getDruckSeitenInfo(int index) {
	
		// The index follows the order of the collectPage calls in this class, since each call is
		// followed by one add. An index outside the list gives "", and a valid one gives the entry
		// with a leading "-".
		if (index < 0 || index >= druckSeitenInfo.size()) return "";
		return "-"+druckSeitenInfo.get(index);
	}
	
}
