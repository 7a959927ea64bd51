/*
 * Turns a stream of B2LineNDS records into printed dunning letters: analyseI groups the lines into
 * IeMahnung objects, initialize reads the sorting and offset properties, and preparePrint orders
 * the notices and lays each one out. For every notice the build methods refill the shared paper
 * elements (address blocks, transfer slips, right-hand text blocks, total). The position lines are
 * then stacked into pePosBereich, which is flushed as a page whenever it grows past a height
 * limit. ieSeite places those elements on peSeite and collectPage hands the finished page on.
 * Because the paper elements and gesamtBetrag are instance fields reused for every notice, the
 * total must be set before the blocks that print it are built, and each block is reinitialized
 * before it is refilled.
 */
package BradeVex.MAHNNDS_CB;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2LayoutDefNDS;
import de.ixnovo.javaPrint.B2LineNDS;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Formular fuer MAHNNDS.
 * 
 * Daten aus mehreren Sichten verschiedener Satzarten (IeMahnung,IePosition)
 * werden vereint und als Gesamtrecht weiter verarbeitet.
 */
public class LayoutDef extends B2LayoutDefNDS implements B2Constants {

	/** 
	 * 100 Leerzeichen zum Auffuellen
	 */
	static String leer100;
	static {
		// Filled with 100 spaces; fuellen uses this as padding, so it can pad a string by at most
		// 100 characters.
		char[] ca = new char[100];
		Arrays.fill(ca,' ');
		leer100 = new String(ca);
	}

	/**
	 * Notice that analyseI attaches the following AB lines to; it is replaced on each ABA-1 line.
	 */
	private IeMahnung currentIeMahnung;
	
	/**
	 * Alle Mahnungen
	 */
	private Vector<IeMahnung> mahnungen = new Vector<IeMahnung>();
	
	/**
	 * Page canvas; ieSeite rebuilds it for each page, and preparePrint then adds the position area
	 * and collects it.
	 */
	public B2PaperElement peSeite   = new B2PaperElement(this,new int[]{240,10,135,1});
	public B2PaperElement peAdr1    = new B2PaperElement(this,new int[]{1});
	public B2PaperElement peAdr2    = new B2PaperElement(this,new int[]{1});
	public B2PaperElement peUetr1   = new B2PaperElement(this,new int[]{1});
	public B2PaperElement peUetr2   = new B2PaperElement(this,new int[]{1});
	public B2PaperElement peRechts1 = new B2PaperElement(this,new int[]{650,250,320});
	public B2PaperElement peRechts2 = new B2PaperElement(this,new int[]{650,250,320});
	public B2PaperElement peRBetrag = new B2PaperElement(this,new int[]{650,250,320});

	
	public B2PaperElement pePos       = new B2PaperElement(this,new int[]{650,250,320});
	/**
	 * Holds the position lines of the current page; preparePrint reinitializes it after each
	 * flushed page.
	 */
	public B2PaperElement pePosBereich = new B2PaperElement(this,new int[]{1});
	
	/**
	 * Total printed in the transfer slip and the total block; set per notice in preparePrint
	 * before the blocks are built.
	 */
	public B2DataElementDecimalItem gesamtBetrag = new B2DataElementDecimalItem(12,2,1,true,false,false);

	final int SORT_MODE_NONE = 0;
	final int SORT_MODE_PLZ = 1;
	final int SORT_MODE_KASSZEI = 2;

	/**
	 * Chosen in initialize from the property sortierung; decides the key format in preparePrint.
	 */
	private int sortMode = SORT_MODE_NONE;

	/**
	 * Layout offsets read in initialize; each is 0 when its property is absent or not an integer.
	 */
	private int aAdjustH = 0;
	private int ueFormX = 0;
	private int ueFormY = 0;
	private int ueBetragX = 0;
	private int adressX = 0;
	private int adressY = 0;
	private int zpflY = 0;
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Any sortierung value other than kassenzeichen or postleitzahl, including a missing one,
	 * gives no sorting. Must run before preparePrint, because the offsets it reads are used when
	 * placing elements.
	 */
	@Override
	public void initialize() throws Exception {
		if(properties.getProperty("sortierung","").equals("kassenzeichen")){
			sortMode = SORT_MODE_KASSZEI;
		}else if(properties.getProperty("sortierung","").equals("postleitzahl")){
			sortMode = SORT_MODE_PLZ;
		}else{
			sortMode = SORT_MODE_NONE;
		}
		
		// Adjustments
		aAdjustH = property("AdresseH");
		ueFormX = property("ueFormX");
		ueFormY = property("ueFormY");
		ueBetragX = property("ueBetragX");
		adressX = property("adressX");
		adressY = property("adressY");
		zpflY = property("zpflY");
	}
	
	/**
	 * A missing property makes parseInt fail on null and, like a non-numeric value, yields 0.
	 */
	private int property(String propName) {
		int variable;
		try{
			variable = Integer.parseInt(properties.getProperty(propName));
		}catch(Exception e){
			variable = 0;
		}
		return variable;
	}
	
	@Override
	public int getOrientation() {
		return 0;
	}
	
	/** 
	 * Mahnungstext
	 */
	private String[][] mahntext = new String[][]{
			{"Wir bitten Sie daher, den Gesamtbetrag innerhalb einer Woche nach Zustellung der Mahnung ",
			 "auf das unten angegebene Konto der Gemeinde Musterhausen zu überweisen. Für den Fall der Nichtzahlung ",
			 "müsste die Forderung auf Ihre Kosten vollstreckt werden."},
			{"Sollten Sie zwischenzeitlich die Hauptforderung bezahlt haben, gilt diese Mahnung nur bezüglich",
			 "des noch zu erfolgenden Ausgleichs der festgesetzten Säumniszuschläge und Mahngebühren.",
			 "Bis zur vollständigen Tilgung der Hauptforderung können weitere Säumniszuschläge entstehen.",
			 "Der Säumniszuschlag beträgt für jeden angefangenen Monat der Säumnis eins vom Hundert",
			 "des abgerundeten rückständigen Betrages; abzurunden ist auf den nächsten durch fünfzig Euro",
			 "teilbaren Betrag.",
			 "Für die Mahnung werden Mahngebühren nach der Abgabenordnung auf der Grundlage der ",
			 "Kostenordnung zum Verwaltungsvollstreckungsgesetz für das Land Brandenburg erhoben."},
			{"Diese Mahnung wurde maschinell erstellt und ist ohne Unterschrift gültig."},
	};

	/**
	 * Indices 0 to 19 are plain Arial sizes 1 to 20 times the scale, 20 to 39 are bold sizes 1 to
	 * 20, and 40 is bold italic size 8.
	 */
	private Font[] FONTX = new Font[]{
			new Font("Arial",Font.PLAIN,(int)(1 * getScale())),
			new Font("Arial",Font.PLAIN,(int)(2 * getScale())),
			new Font("Arial",Font.PLAIN,(int)(3 * getScale())),
			new Font("Arial",Font.PLAIN,(int)(4 * getScale())),
			new Font("Arial",Font.PLAIN,(int)(5 * getScale())),
			new Font("Arial",Font.PLAIN,(int)(6 * getScale())),
			new Font("Arial",Font.PLAIN,(int)(7 * getScale())),
			new Font("Arial",Font.PLAIN,(int)(8 * getScale())),
			new Font("Arial",Font.PLAIN,(int)(9 * getScale())),
			new Font("Arial",Font.PLAIN,(int)(10 * getScale())),
			new Font("Arial",Font.PLAIN,(int)(11 * getScale())),
			new Font("Arial",Font.PLAIN,(int)(12 * getScale())),
			new Font("Arial",Font.PLAIN,(int)(13 * getScale())),
			new Font("Arial",Font.PLAIN,(int)(14 * getScale())),
			new Font("Arial",Font.PLAIN,(int)(15 * getScale())),
			new Font("Arial",Font.PLAIN,(int)(16 * getScale())),
			new Font("Arial",Font.PLAIN,(int)(17 * getScale())),
			new Font("Arial",Font.PLAIN,(int)(18 * getScale())),
			new Font("Arial",Font.PLAIN,(int)(19 * getScale())),
			new Font("Arial",Font.PLAIN,(int)(20 * getScale())),

			new Font("Arial",Font.BOLD,(int)(1 * getScale())),
			new Font("Arial",Font.BOLD,(int)(2 * getScale())),
			new Font("Arial",Font.BOLD,(int)(3 * getScale())),
			new Font("Arial",Font.BOLD,(int)(4 * getScale())),
			new Font("Arial",Font.BOLD,(int)(5 * getScale())),
			new Font("Arial",Font.BOLD,(int)(6 * getScale())),
			new Font("Arial",Font.BOLD,(int)(7 * getScale())),
			new Font("Arial",Font.BOLD,(int)(8 * getScale())),
			new Font("Arial",Font.BOLD,(int)(9 * getScale())),
			new Font("Arial",Font.BOLD,(int)(10 * getScale())),
			new Font("Arial",Font.BOLD,(int)(11 * getScale())),
			new Font("Arial",Font.BOLD,(int)(12 * getScale())),
			new Font("Arial",Font.BOLD,(int)(13 * getScale())),
			new Font("Arial",Font.BOLD,(int)(14 * getScale())),
			new Font("Arial",Font.BOLD,(int)(15 * getScale())),
			new Font("Arial",Font.BOLD,(int)(16 * getScale())),
			new Font("Arial",Font.BOLD,(int)(17 * getScale())),
			new Font("Arial",Font.BOLD,(int)(18 * getScale())),
			new Font("Arial",Font.BOLD,(int)(19 * getScale())),
			new Font("Arial",Font.BOLD,(int)(20 * getScale())),

			new Font("Arial",Font.BOLD|Font.ITALIC,(int)(8 * getScale())),
	};

	/**
	 * Font numbers from 51 up map to FONTX at fontNum minus 51, so only 51 to 91 have an entry;
	 * lower numbers come from the base class. For example 61 gives index 10, plain size 11, and 78
	 * gives index 27, bold size 8.
	 */
	@Override
	public Font getFont(int fontNum) {
		if(fontNum >= 51){
			return FONTX[fontNum-51];
		}
		return super.getFont(fontNum);
	}
	
	
	/**
	 * An ABA-1 line starts a new notice and appends it to mahnungen; any other line whose ID
	 * starts with AB is attached to the latest notice, and all other lines are ignored.
	 */
	@Override
	public void analyseI(B2LineNDS lin) throws Exception {
		if(lin.getID().equals("ABA-1")){
			currentIeMahnung = new IeMahnung();
			mahnungen.add(currentIeMahnung);
			currentIeMahnung.addLine(lin);
		}else if(lin.getID().startsWith("AB") ){
			currentIeMahnung.addLine(lin);
		}
	}

	/**
	 * No extra margins; horizontal placement comes from the x offsets given in the put calls.
	 */
	@Override
	public int getRandLinks() {
		return 0;
	}
	
	@Override
	public int getRandRechts() {
		return 0;
	}	

	/**
	 * Builds a sort key for each notice, lets the TreeMap order the notices by key, and then lays
	 * out each notice in that order.
	 */
	@Override
	public void preparePrint() throws Exception {
		TreeMap<String,IeMahnung> tm = new TreeMap<String,IeMahnung>();
		
		if(sortMode==SORT_MODE_KASSZEI)
			B2Protocol.protocol("Sortierung nach Kassenzeichen");
		else if(sortMode==SORT_MODE_PLZ)
			B2Protocol.protocol("Sortierung nach Postleitzahl");
		else
			B2Protocol.protocol("Sortierung nach nichts");

		int ix1=0;
		for(IeMahnung iem:mahnungen){
			String s;
			
			if(sortMode==SORT_MODE_KASSZEI){
				s = iem.content("ABAAAA-1","EINKAS-EINART")+"-"+iem.content("ABAAAA-1","EINKAS-KASZEI");
			}else if(sortMode==SORT_MODE_PLZ){
				// Hole letzte Adresszeile, die mit Ziffer beginnt
				String plzZeile = "";
				for(int ix=1;ix<=9;ix++){
					String s2 = iem.content("ABA-1","ADRESS-ANSZEILE-00"+ix).trim();
					if(s2.length()>0 && s2.substring(0,1).compareTo("0")>=0 && s2.substring(0,1).compareTo("9")<=0){
						plzZeile = s2;
					}
				}
				s = plzZeile +"-"+iem.content("ABAAAA-1","EINKAS-EINART")+"-"+iem.content("ABAAAA-1","EINKAS-KASZEI");
			}else{
				s = "";
			}
			// A running counter in eight characters is appended so that each key is distinct;
			// without it, notices with equal sort fields would overwrite one another in the
			// TreeMap and be lost. In the no-sort mode the counter is the whole key apart from the
			// leading hyphen.
			s += "-"+ new String(B2Convert.toChars(ix1++,8));
			tm.put(s,iem);
		}
		
		// Iterates in ascending String order, so numbers inside the key compare as text.
		for(Map.Entry<String,IeMahnung> me:tm.entrySet()){
			B2Protocol.protocol("Druckaufbereitung für >"+me.getKey()+"<");
			preparePrint(me.getValue());
		}
		
	}

	/**
	 * Lays out one notice: sets the total, builds the fixed blocks once, then stacks position
	 * lines into pePosBereich and emits as many pages as they need; only the last page carries the
	 * total and the filled transfer slip.
	 */
	private void preparePrint(IeMahnung ie) throws Exception {
		boolean ersteSeite = true;
		long uebertrag = 0;
		
		B2DataElementDecimalItem tmpBetrag = new B2DataElementDecimalItem(12,2,1,true,false,false);
		// Resetting to zero and then adding the parsed MAHFUS-SUNOFF makes gesamtBetrag equal that
		// open amount for this notice alone.
		gesamtBetrag.setContentUnscaled(0);
		tmpBetrag.fromExternalString(ie.content("ABAB-1","MAHFUS-SUNOFF"));
		gesamtBetrag.setContent(gesamtBetrag.getContent().add(tmpBetrag.getContent()));
		
	
		// These blocks must be built after gesamtBetrag is set, since buildUetr2 and buildRBetrag
		// print it.
		buildAdr1(ie);
		buildAdr2(ie);
		buildUetr1(ie);
		buildUetr2(ie);
		buildRechts1(ie);
		buildRechts2(ie);
		buildRBetrag(ie);
		
		pePosBereich.initialize();
		for(IePosition iePos:ie.positionen){
			// The check runs before each position is added. A page therefore takes positions until
			// the area has passed height 500, and it can exceed 500 by the height of its last
			// position.
			if(pePosBereich.getTomsHeight()>500){
				// Positionsbereich voll, dann haenge Fortsetzung an
				pePosBereich.put(0, 1, 91,"Fortsetzung",0);
				// false selects the continuation notice peUetr1 and leaves out the total block on
				// this intermediate page.
				ieSeite(ie,false);
				// ieSeite leaves currentY elsewhere, so it is set to 215 to place the positions at
				// x 1350 below the heading block placed at 40.
				peSeite.currentY = 215; 
				peSeite.put(1,pePosBereich,1350);
				collectPage(peSeite);
				pePosBereich.initialize();
			}
			buildPos(ie,iePos);
			pePosBereich.put(0,pePos);
			pePosBereich.down(pePos.getTomsHeight());
		}

		// The final page is emitted even when there are no positions, and it carries peUetr2 and
		// peRBetrag.
		ieSeite(ie,true);
		peSeite.currentY = 215; 
		peSeite.put(1,pePosBereich,1350);
		collectPage(peSeite);
	}

	/**
	 * Hier Erzeugung eines Forms bzw. einer Seite.
	 * @param ie
	 * @param letzteSeite
	 * @throws Exception
	 */
	public void ieSeite(IeMahnung ie, boolean letzteSeite) throws Exception {

		// Aus Adress1 und Adress2 Blocks sowie Uetr1 und UETR2 holen
		peSeite.initialize();
		// Initializing clears the previous page, so every page gets all of its blocks placed
		// again.
		peSeite.currentY = 50;

		// The two moves cancel out, leaving currentY at 50 for peAdr1.
		peSeite.down(200);
		peSeite.down(-200);
		peSeite.put(1,peAdr1);
		
		// Larger AdresseH or adressY values shorten this step; adressX shifts the recipient block
		// sideways.
		peSeite.down(340-aAdjustH-adressY);
		peSeite.put(1,peAdr2,adressX);
		
		// The slip goes at an absolute Y of 1185 minus ueFormY; the last page gets the filled slip
		// peUetr2, the other pages the notice peUetr1.
		peSeite.currentY = 1185-ueFormY;
		if(letzteSeite)
			peSeite.put(1,peUetr2,-120+ueFormX);
		else
			peSeite.put(1,peUetr1,-120+ueFormX);
		
		peSeite.currentY = 40;
		peSeite.put(1,peRechts1,1350);

		// The total block at Y 800 appears only on the last page.
		peSeite.currentY = 800;
		if(letzteSeite) peSeite.put(1,peRBetrag,1350);
		
		peSeite.currentY = 1050;
		peSeite.put(1,peRechts2,1350);
		
	}

	private void buildAdr1(IeMahnung ie) throws Exception {
		peAdr1.initialize();

		peAdr1.put(0,1,61,"Gemeinde Musterhausen - FB Finanzmanagement -",0);
		peAdr1.down(40);
		peAdr1.put(0,1,61,"Musterstrasse 1",0);
		peAdr1.down(40);
		peAdr1.put(0,1,61,"12345 Musterhausen",0);
		
	}

	private void buildAdr2(IeMahnung ie) throws Exception {
		peAdr2.initialize();
		peAdr2.put(0,1,57,"Gemeinde Musterhausen -FB Finanzmanagement-, Musterstrasse 1, 12345 Musterhausen",0);
		peAdr2.down(30);
		peAdr2.put(0,1,57,ie.content("ABAAAA-1","EINKAS-KASZEI"),0);
		peAdr2.down(10);
		// Blank address lines are skipped, so the remaining ones close up 37 units apart.
		for(int ix=1;ix<=9;ix++){
			String s = ie.content("ABA-1", "ADRESS-ANSZEILE-00"+ix);
			if(s.trim().length()==0){
				continue;
			}else{
				peAdr2.down(37);
				peAdr2.put(0,1,60,s,0);
			}
		}
		
		// The payer block is printed only when a payer name or a payer address is present; it goes
		// at absolute Y 400 minus zpflY, with the values at x offset 400.
		if(ie.content("ABAAAA-1", "EINKAS-ZAADRE").trim().length()==0
				&& ie.content("ABAAAA-1", "EINKAS-ZANAME").trim().length()==0){
		}else{
			
			peAdr2.currentY = 400-zpflY;
			peAdr2.put(0,1,78,"Zahlungspflichtige Person: ",0);
			peAdr2.put(0,1,78,ie.content("ABAAAA-1", "EINKAS-ZANAME").trim(),0,400);
			peAdr2.down(35);
			peAdr2.put(0,1,78,ie.content("ABAAAA-1", "EINKAS-ZAADRE").trim(),0,400);
		}
	}

	private void buildUetr1(IeMahnung ie) throws Exception {
		peUetr1.initialize();
		peUetr1.put(0,1,80,"* Gesamtbeträge und ausgefüllter Überweisungsträger auf letzter Seite *",0);

	}

	/**
	 * Fills the slip fields at a fixed pitch of 86 (bank name, IBAN, BIC, total, Kassenzeichen);
	 * the total line is shifted to x 770 plus ueBetragX.
	 */
	private void buildUetr2(IeMahnung ie) throws Exception {
		peUetr2.initialize();
		peUetr2.put(0,1,61,ie.content("ABB-2", "BANVER-BEZEIC1"),0);
		peUetr2.down(86);
		peUetr2.put(0,1,61,ie.content("ABB-2", "BANVER-IBAN-001"),0);
		peUetr2.down(86);
		peUetr2.put(0,1,61,ie.content("ABB-2", "BANVER-BIC-001"),0);
		peUetr2.down(86);
		
		// Betrag als ganze Zeile
		peUetr2.put(0,1,61,gesamtBetrag.toString().trim(),0,770+ueBetragX);
		peUetr2.down(86);
		
		peUetr2.put(0,1,61,ie.content("ABAAAA-1","EINKAS-KASZEI"),0);
		
	}

	/**
	 * Heading with the date from ADRESS-DATE, an intro text and the column titles of the position
	 * table, closed by a horizontal line; buildPos uses the same column indices 0 to 2.
	 */
	private void buildRechts1(IeMahnung ie) throws Exception {
		peRechts1.initialize();
		peRechts1.put(0,1,82,"Mahnung",0);
		peRechts1.put(2,1,82, ie.content("ABA-1", "ADRESS-DATE"),1);
		peRechts1.down(38);
		peRechts1.put(0,1,78,"Ihnen ist sicherlich entgangen, dass die unten aufgeführte Forderung zur",0);
		peRechts1.down(36);
		peRechts1.put(0,1,78,"Zahlung fällig war.",0);
		peRechts1.down(55);

		
		peRechts1.put(0,1,81,"Forderungsart",0);
		peRechts1.put(0,1,81,"Fälligkeit",1);
		peRechts1.put(1,1,81,"Forderung",1);
		peRechts1.put(2,1,81,"offener Betrag",1);
		
		peRechts1.down(7);
		peRechts1.putHLine(0,3,2);
		
	}
	private void buildRechts2(IeMahnung ie) throws Exception {
		peRechts2.initialize();
		peRechts2.put(0,1,79,"Bitte bei jeder Zahlung oder Rückfrage angeben",0);
		peRechts2.down(40);

		peRechts2.put(0,1,81,"Kassenzeichen: "+" "+ie.content("ABAAAA-1","EINKAS-KASZEI"),0);
		peRechts2.down(5);
		for(int ix1=0;ix1<mahntext.length;ix1++){
			peRechts2.down(6);
			for(int ix2=0;ix2<mahntext[ix1].length;ix2++){
				peRechts2.down(30);
				peRechts2.put(0,1,78,mahntext[ix1][ix2],0);
			}
		}
		peRechts2.currentY = 650;
		peRechts2.putHLine(0,3,2);
		peRechts2.down(28);

		peRechts2.put(0,1,77,"Sprechzeiten:",0);
		peRechts2.put(2,1,77,"Bankverbindung:",0,-50);
		peRechts2.put(0,3,77,"Email: kasse@musterhausen.example",2,-100);
		peRechts2.down(28);

		peRechts2.put(0,1,77,"Dienstag 13-17 Uhr",0);
		peRechts2.put(2,1,77,ie.content("ABB-2", "BANVER-BEZEIC2-001"),0,-50);
		peRechts2.down(28);

		peRechts2.put(0,1,77,"Donnerstag 9-12/13-18 Uhr",0);
		// Groups the account number as 1, 3, 3 and 3 characters, so 1234567890 becomes 1 234 567
		// 890; the field must have at least 10 characters.
		peRechts2.put(2,1,77,"Konto-Nr.: "+stringSplit(ie.content("ABB-2", "BANVER-BANKON-001")," ",1,3,3,3),0,-50);
		peRechts2.down(28);

		peRechts2.put(0,1,77,"und nach Vereinbarung",0);
		// Groups the bank code as 3, 3 and 2, so 12345678 becomes 123 456 78.
		peRechts2.put(2,1,77,"BLZ "+stringSplit(ie.content("ABB-2", "BANVER-BANLEI-001")," ",3,3,2),0,-50);
		peRechts2.down(28);

		peRechts2.put(0,1,77,"Tel.:",0);
		peRechts2.put(0,1,77,"0000/000-0",0,140);
		// Five groups of 4 and one of 2 need an IBAN of at least 22 characters.
		peRechts2.put(2,1,77,"IBAN "+stringSplit(ie.content("ABB-2", "BANVER-IBAN-001")," ",4,4,4,4,4,2),0,-50);
		peRechts2.down(28);

		peRechts2.put(0,1,77,"Fax:",0);
		peRechts2.put(0,1,77,"0000/000-00 0000",0,140);
		peRechts2.put(2,1,77,"BIC "+ie.content("ABB-2", "BANVER-BIC-001"),0,-50);
		
	}
	/**
	 * Total line for the last page, using gesamtBetrag's text form followed by the euro sign.
	 */
	private void buildRBetrag(IeMahnung ie) throws Exception {
		peRBetrag.initialize();
		peRBetrag.put(0,1,81,"Gesamtbetrag dieser Mahnung",0);
		peRBetrag.put(2,1,81,gesamtBetrag+" \u20ac",1);
		
	}

	/**
	 * Builds one position: type and description, due date, claim and open amount in the three
	 * columns, then the joined text lines and, when the dates allow it, the assessment year.
	 */
	private void buildPos(IeMahnung iem, IePosition ie) throws Exception {
		pePos.initialize();
		String forArt = ie.content("ABA10A-1", "FORPOS-FORART");
		// A blank type is shown as 00, and for 00 the description comes from FORPOS-BEZEIC2
		// instead of FORPOS-BEZEIC1.
		if(forArt.trim().length()==0) forArt = "00";
		pePos.put(0,1,78,forArt+" "+ie.content("ABA10A-1",forArt.equals("00")?"FORPOS-BEZEIC2":"FORPOS-BEZEIC1"),0);
		pePos.put(0,1,78,ie.content("ABA10A-1", "FORPOS-OPFAEL"),1);
		pePos.put(1,1,78,ie.content("ABA10A-1", "FORPOS-OPFORD")+" \u20ac",1);
		pePos.put(2,1,78,ie.content("ABA10A-1", "FORPOS-OPNOFF")+" \u20ac",1);

		pePos.down(30);
		pePos.put(0,1,78,verketten(
			ie.content("ABA10A-2", "POSTX-UEBTEX1"),
			ie.content("ABA10A-2", "POSTX-UEBTEX2")
		),0);
		
		// Veranlagungsjahr
		String verdatV = ie.content("ABA10A-3","POSTV-VERDATV");
		String verdatB = ie.content("ABA10A-3","POSTV-VERDATB");
        // Compares characters 6 to 9 of both dates, the year in a day.month.year value; the year
        // line appears only when both dates have at least 10 characters and these match.
        if(verdatV.length()>=10 && verdatB.length()>=10 && verdatV.substring(6,10).equals(verdatB.substring(6,10))){
    		pePos.down(30);
        	pePos.put(0,1,78,"Veranlagungsjahr: "+verdatV.substring(6,10),
        			0);
        }
		// Trailing gap; preparePrint moves down by getTomsHeight, so this spaces consecutive
		// positions apart.
		pePos.down(35);
	}
	
	/**
	 * A trailing hyphen on the first line is dropped and the parts are joined directly, so Grund-
	 * and steuer give Grundsteuer; otherwise a single space separates them.
	 */
	private String verketten(String s1, String s2){
		s1 = s1.trim();
		if(s1.endsWith("-")){
			return s1.substring(0,s1.length()-1)+s2.trim();
		}else{
			return s1.trim()+" "+s2.trim();
		}
	}

	/**
	 * Pads s with spaces and cuts it to len characters; len may exceed the length of s by at most
	 * 100.
	 */
	private String fuellen(String s, int len){
		return (s+leer100).substring(0,len);
	}
	
	/**
	 * Cuts s into consecutive pieces of the given widths and joins them with filler. Characters
	 * beyond the sum of the widths are dropped, and s must be at least that long or substring
	 * throws.
	 */
	private String stringSplit(String s, String filler, int... ips){
		int ipos = 0;
		StringBuffer sb = new StringBuffer();
		for(int ix=0;ix<ips.length;ix++){
			sb.append(s.substring(ipos,ipos+ips[ix]));
			if(ix<ips.length-1){
				sb.append(filler);
			}
			ipos += ips[ix];
		}
		return new String(sb);
	}

}
