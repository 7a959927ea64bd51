/*
 * Lays out one inventory master sheet per entry of the given list and hands the finished pages to
 * collectPage. For each inventory, preparePrint fills the shared paper elements in a fixed order:
 * header, title, optional photo, basic data, free-field categories, asset fields and history. It
 * moves each of them into the page element peSeite. When content no longer fits in getNutzHoehe
 * together with the footer, the page is closed with a footer and the next one starts with the
 * header. Page number, header and the continuation headings in peHist and peAnl are instance state
 * shared by the build methods and printPE, so these must run in preparePrint's order.
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.Methods2;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.cache.BereichCache;
import de.ixnovo.Kai.cache.EtageCache;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.HTypenCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.OrgeinheitCache;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.cache.UTypenCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.anl.ContextAnlDlg;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaBewegungen;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaHis;
import de.ixnovo.Kai.data.DtaHisDetail;
import de.ixnovo.Kai.data.DtaHisSKey01;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvFotoGetReq;
import de.ixnovo.Kai.data.DtaInvFotoGetResp;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * Every block is laid out across a content width of 1800. The columns of peKopf
 * (10+190+10+290+1000+300) and of col add up to it, and the title, photo and movement tables are
 * checked against it.
 */
public class LayoutInvBlatt extends B2LayoutDef implements B2Constants {
	
	private List<DtaInv> inventarListe;
	/**
	 * Nine column widths summing to 1800. Main labels go in column 1, sub-labels such as Typ in
	 * column 3, values in column 5 and descriptions in the 740-wide column 7; the 10-wide columns
	 * 0, 2, 6 and 8 lie between them.
	 */
	private int[] col = new int[] {10,90,10,240,450,240,10,740,10};
	/**
	 * Column widths for history rows: date and time in column 1, user in 2, action text in 3, the
	 * alt:/neu: markers in 6 and the changed values in the 700-wide column 7.
	 */
	private int[] colsHist = new int[] {60,370,230,70,110,120,130,700,250,1};
	/**
	 * Reusable paper elements, one per page region. peFoto starts as null and is created per image
	 * in buildFoto, because its column widths depend on the scaled image width. peHist and peAnl
	 * also serve as continuation headings that printPE repeats after page breaks while they hold
	 * content.
	 */
	private B2PaperElement
			peKopf = new B2PaperElement(this, new int[] {10,190,10,290,1000,300}),
			peFuss = new B2PaperElement(this,new int[] {1800}),
			peBez = new B2PaperElement(this, new int[] {1800}),
			peFoto,
			peSeite = new B2PaperElement(this, new int[] {1800}),
			peGrund = new B2PaperElement(this, col),
			peFreeH = new B2PaperElement(this, col),
			peFree = new B2PaperElement(this, col),
			peAnl = new B2PaperElement(this, col),
			peHist = new B2PaperElement(this, col);
	private boolean withHistory,anlagegut;
	private TreeSet<DtaRubrik> rubriken;
	private boolean withFoto;
	/**
	 * Container that every footer line refers to. buildFuss rewrites its string to the newest page
	 * number, and preparePrint replaces it for each inventory.
	 */
	private B2InfoContainer lastPage;
	/**
	 * Page counter, reset for each inventory, so every sheet numbers its pages from 1.
	 */
	private int seite = 0;
	/**
	 * Extra width added to each measured column of the movement tables, and to the label and value
	 * columns of the transposed layout.
	 */
	private static int TAB_COLUMN_SPACE = 25;
	private B2ProgressBar sender;
	
	/**
	 * Formula context shared with free items and asset fields. preparePrint points it at the
	 * current inventory before any value, visibility rule or formula is evaluated for it.
	 */
	public FormelFunctions formelFunctions = null;

	/**
	 * Only stores the arguments and creates the formula functions for the user and Buckr held by
	 * DialogController; no data is read until preparePrint. The rubric set is printed in its own
	 * iteration order, and its last element marks the final category.
	 */
	public LayoutInvBlatt(final B2ProgressBar sender,final List<DtaInv> ivl,
	                         final TreeSet<DtaRubrik> rubriken,final boolean withHistory,final boolean anlagegut,final boolean withFoto) {
		super();
		this.inventarListe = ivl;
		this.withHistory = withHistory;
		this.rubriken = rubriken;
		this.anlagegut = anlagegut;
		this.withFoto = withFoto;
		this.sender = sender;
		
		// formelFunctions erzeugen
    formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), 
        DialogController.getInstance().user.getUser(), 
        DialogController.getInstance().user.getBuckr());		
  }

	public int getOrientation() {
		return 1;
	}

	/**
	 * Does nothing; all content is produced in preparePrint.
	 */
	@Override
	public void analyseLine(String line) {
	}

	/**
	 * Builds the pages of all inventories in list order, each with its own page numbering.
	 * Progress is reported through sender after every finished inventory, and a cancelled run ends
	 * with a RuntimeException.
	 */
	@Override
	public void preparePrint() throws Exception
	{
		int i = 0;

		DialogController dc = DialogController.getInstance();
		
		for (DtaInv dtaInv : inventarListe) {
	    // formelfunktions auf das aktuelle inventar setzen
	    formelFunctions.setInv(dtaInv);
      
		  // Freie Felder des Inventars sammeln
			Map<String, FreeItem> freeItems = new TreeMap<String, FreeItem>();
	    // Free items are keyed by name in a TreeMap. If a movement category below defines an item
	    // whose name is already used, putAll lets the later item replace the earlier one.
	    freeItems.putAll(FidMethods.getFreeItems(dc.cacheManager, dtaInv, null));
	    
      // Freie Felder der Bewegungsrubriken des Inventars sammeln
      for (DtaRubrik dtaRubrik : dc.cacheManager.get(RubrikCache.class).getAll(dtaInv.pKey.manHH).values()) {
        // Only categories flagged as movement categories add items. The list comes from
        // RubrikCache for the inventory's manHH key, not from the rubriken selected for printing.
        if(dtaRubrik.data.bewegung.isTrue())
          freeItems.putAll(FidMethods.getFreeItems(dc.cacheManager, dtaInv, dtaRubrik.pKey.rubrik.getContent()));
      }
      
			// peSeite is cleared for each inventory, so a sheet never shares a page with the
			// previous one.
			peSeite.initialize();
			
			// Kopf/Fuss
			seite=0;
			lastPage = new B2InfoContainer(""+seite);
			// This first buildFuss fills peFuss so its height is known to every fit check before
			// the first real footer. seite and lastPage are reset right after, so that call does
			// not count as a page.
			buildFuss();
			seite = 0;
			lastPage = new B2InfoContainer(""+seite);
			buildKopf(dtaInv);
			// peKopf keeps this header after it is placed, and the page-break code re-places it at
			// the top of every following page.
			peSeite.put(0,peKopf);
			peSeite.down(peKopf.getTomsHeight());
	
			buildBezeichnung(dtaInv);
			peSeite.put(0,peBez);
			peSeite.down(peBez.getTomsHeight());
	
			// Foto
			if (withFoto) {
				// getImage yields null when the server reports no photo (return code 1) or ImageIO
				// has no reader for the bytes; the photo block is then left out.
				BufferedImage foto = getImage(dtaInv.pKey);
				if (foto != null) {
					buildFoto(foto);
					peSeite.put(0,peFoto);
					peSeite.down(peFoto.getTomsHeight());
				}
			}
			
			// Grunddaten
			buildGrunddaten(dtaInv);
			peSeite.put(0,peGrund);
			peSeite.down(peGrund.getTomsHeight());
	
			// Freie Felder
			for (DtaRubrik dtaRubrik : rubriken) {
        // Movement categories are printed without the visibility check that normal categories must
        // pass below.
        if(dtaRubrik.data.bewegung.getContent()){
					this.buildBewegungFreeItemsData(dtaInv, freeItems, dtaRubrik);
        	// The flag is true only for the last selected category when no history follows (==
        	// compares with the TreeSet's last element by identity). A page break caused by this
        	// block then does not open a new page with the header.
        	printPE(peFree,dtaRubrik == rubriken.last() && !withHistory);
        }
        else {
	        // buildFreeItemsData writes its rows straight into peSeite and leaves only a trailing
	        // gap in peFree, which printPE then places.
	        if(Methods.isRubrikSichtbar2(formelFunctions, dtaRubrik, freeItems)) {
	          buildFreeItemsData(dtaInv, freeItems, dtaRubrik);
	          printPE(peFree,dtaRubrik == rubriken.last() && !withHistory);
	        }
				}
			}
	
			// Anlage
			if (anlagegut)
				buildAnlagengut(dtaInv);
	
			// Historie
			if (withHistory)
				buildHistorie(dtaInv, freeItems);

			// ggf. abschliessend Fuss setzen
			if (!peSeite.isEmpty()) {
				// An empty peSeite means the last page was already closed, so no extra page is
				// emitted. Otherwise the footer is pinned to the bottom: the position is set to
				// the usable height minus 100 and the footer height, whatever the content above
				// used.
				peSeite.setPosition(getNutzHoehe()-100-peFuss.getTomsHeight());
				buildFuss();
				peSeite.put(0,peFuss);
				peSeite.down(peFuss.getTomsHeight());
				collectPage(peSeite);
			}
			
			// Progress counts finished inventories. Cancellation is noticed only after a whole
			// inventory has been laid out.
			sender.setProgressValue(++i);
			if (sender.isCancelled())
				throw new RuntimeException("Vorgang abgebrochen.");
		}
	}

	/**
	 * Rebuilds peKopf with the client and Buckr names from two MandantenService calls, the print
	 * time, a barcode of the inventory number and a title. The title reads Muster-Stammblatt for
	 * numbers in the template range.
	 */
	protected void buildKopf(final DtaInv dtaInv) throws ServiceException {
		peKopf.initialize();
		peKopf.setPosition(40);
		final DialogController dc = DialogController.getInstance();
		
		final DtaMandant mandant = PojoConverter.convertToDataGroup(KaiClient.getInstance().getServiceProvider().getMandantenService().getMandant(dc.user.getUser(),dtaInv.pKey.manHH.mandant.toString()),DtaMandant.class);
		final DtaMandant haushalt = PojoConverter.convertToDataGroup(KaiClient.getInstance().getServiceProvider().getMandantenService().getBuchungskreis(dc.user.getUser(),dtaInv.pKey.manHH.mandant.toString(),dtaInv.pKey.manHH.haushalt.toString()),DtaMandant.class);
		
		final String txtMusterOderInventarHeader = Methods.isInTemplateRange(dtaInv.pKey.nummer.toString()) ?
				"Muster-Stammblatt" : "Inventar-Stammblatt";
		
		peKopf.put(1, 4, 13, dtaInv.pKey.manHH.mandant.toString() + " - " + mandant.data.bezeichnung.toString().trim(),0);
		// The time is taken each time buildKopf runs, so it is the moment this inventory's header
		// was built.
		peKopf.put(5,1,12, new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss").format(Calendar.getInstance().getTime()),1); // Datum / Uhrzeit
		peKopf.down(40);
	
		peKopf.put(1,4,13,dtaInv.pKey.manHH.haushalt.toString() + " - " +  haushalt.data.bezeichnung.toString().trim(),0);
		// Both branches advance the same 100 (20+40+40 with a number, 100 without), so the block
		// has the same height with or without a barcode.
		if(dtaInv.pKey.nummer.toString().trim().length() > 0) {
			peKopf.down(20);
			// Size 98 selects the barcode font in getFont. The number is wrapped in asterisks here
			// and printed again below in plain size 10.
			peKopf.put(5,1,98,"*"+dtaInv.pKey.nummer.toString().trim()+"*",2);
			peKopf.down(40);

			peKopf.put(5,1,10,dtaInv.pKey.nummer,2);
			peKopf.down(40);
		}
		else
			peKopf.down(100);
	
		// The absolute position 150 places the title independently of how far the lines above
		// advanced.
		peKopf.setPosition(150);
		peKopf.put(0, 6, 17,txtMusterOderInventarHeader,2);
		peKopf.down(40);
		peKopf.putHLine(0, 6, 3);
		peKopf.down(40);
		peKopf.put(0,1,10,"",0); // spalte (linker Rand) mindestens bis /Barcode belegen
	}
	
	protected void buildBezeichnung(final DtaInv dtaInv) throws Exception {
	  // Bezeichnung
		peBez.initialize();
		peBez.down(40);
		
		// Steps the title font down from 17 to 15 to 13 when the title would be wider than 1800. A
		// title 1900 wide at 17 but 1700 at 15 prints at 15. The text is not wrapped, so a title
		// still too wide at 13 is printed at 13 unchanged.
		int fontGr = 17;
		if(B2Utils.getStringExtent(dtaInv.data.bez.toString().trim(),getFont(17)) > 1800)
			fontGr = 15;
		if(B2Utils.getStringExtent(dtaInv.data.bez.toString().trim(),getFont(15)) > 1800)
			fontGr = 13;
		
		peBez.put(0,1,fontGr,dtaInv.data.bez.toString().trim(),2);
		peBez.down(20);
		
		peBez.put(0,1,10,"",0); // spalte (linker Rand) mindestens bis /Barcode belegen
	}
	
	/**
	 * Scales the image to at most 1000 high and 1800 wide without enlarging it, and centres it
	 * between two equal side columns. A 3000x2000 image becomes 1500x1000 with side columns of
	 * 150. A 4000x1000 image becomes 1800x450 with side columns of 0. Integer division truncates.
	 */
	protected void buildFoto(final BufferedImage foto) throws Exception {
			
		int width = foto.getWidth();
		int height = foto.getHeight();

		// Height is capped first. The width check then works on the already reduced width and
		// shrinks the height further if needed, so both limits hold afterwards.
		if (height > 1000) {
			width = (width * 1000) / height;
			height = 1000;
		}
		if (width > 1800) {
			height = (height * 1800) / width;
			width = 1800;
		}
		final int rand = (1800 - width) / 2;
		peFoto = new B2PaperElement(this, new int[] {rand,width,rand});
		peFoto.initialize();
		
		peFoto.down(20);
		peFoto.putHLine(1, 1, 2);
		// The points registered under RAHMEN are what paintBox refers to after the image and the
		// lower line are placed.
		peFoto.setVPoint("RAHMEN",1,1,2,0,0);
		peFoto.setVPoint("RAHMEN",1,1,2,1,0);
		peFoto.put(1, width, height, foto);
		peFoto.down(height);
		peFoto.putHLine(1, 1, 2);
		peFoto.paintBox("RAHMEN");
		
		peFoto.down(20);
	}

	/**
	 * Fetches the photo in chunks with FOTOGET requests and decodes the joined bytes with ImageIO.
	 * Return code 1 on the first request means there is no photo and gives null; any other
	 * non-zero code throws with the connection's message.
	 */
	private BufferedImage getImage(final DtaInvPKey pKey) throws Exception {
		final DialogController dc = DialogController.getInstance();

		B3MessageGetRequest req;
		req = MessageFactory.newGetReq(MessageFactory.getFotoReq);
		B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getFotoResp);
		((DtaInvFotoGetReq)req.pKey).pKey.copyFrom(pKey);
		
		int rc = dc.con.anfragen3("FOTOGET","IGET",req,resp);
		if (rc == 1)
			return null;
		else if (rc != 0)
			throw new RuntimeException(dc.con.getMessage());

		// result nachbereiten
		B2DataElementStringItem fileName = new B2DataElementStringItem(255);
		// The file name from the first answer is sent with every follow-up request, together with
		// the byte offset.
		fileName.copyFrom(((DtaInvFotoGetResp)resp.data).fileName);
		
		byte[] content = ((DtaInvFotoGetResp)resp.data).data.daten.getByteContent();
		int remaining = content.length;
		
		byte[] fotoDaten = new byte[0];
		int pos = 0;
		// Each pass appends the last chunk and asks for the next one at pos, the number of bytes
		// collected so far. Chunks of 4000 and 2500 bytes lead to requests at pos 4000 and 6500,
		// and the empty answer to the second one ends the loop. A non-zero code on a follow-up
		// request throws.
		while (remaining > 0) {
			// aktuelles datenpaket in fotoDaten sammeln
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream( );
		  try {
		    outputStream.write(fotoDaten);
		    outputStream.write(content);
		  } catch (IOException e) {
		    e.printStackTrace();
		    throw new RuntimeException(e);
		  }
		  fotoDaten = outputStream.toByteArray();
		  pos = fotoDaten.length;
		  
			req = MessageFactory.newGetReq(MessageFactory.getFotoReq);
			resp = MessageFactory.newGetResp(MessageFactory.getFotoResp);
			
			((DtaInvFotoGetReq)req.pKey).pKey.copyFrom(pKey);
			((DtaInvFotoGetReq)req.pKey).fileName.copyFrom(fileName);
			((DtaInvFotoGetReq)req.pKey).pos.setContent(""+pos);
			
			rc = dc.con.anfragen3("FOTOGET","IGET",req,resp);
			if (rc == 0) {
				content = ((DtaInvFotoGetResp)resp.data).data.daten.getByteContent();
				remaining = content.length;
			}
			else {
				throw new RuntimeException(dc.con.getMessage());
			}
		}
		// ImageIO.read returns null when no installed reader recognises the bytes, and
		// preparePrint then treats the photo as missing.
		return ImageIO.read(new ByteArrayInputStream(fotoDaten));
	}
	
	/**
	 * Lays out the basic data in peGrund: quantity or unit, external key, description, type,
	 * location, organisation, status and dates, and the link to the asset system. Each section
	 * appears only when its fields have content.
	 */
	private void buildGrunddaten(final DtaInv dtaInv) throws Exception {
	  // Grunddaten
		peGrund.initialize();
		
		DialogController dc = DialogController.getInstance();
		
		buildHeadLine(peGrund, "Grunddaten");
		peGrund.down(40);
		
		// Menge
		if (Methods.isInTemplateRange(dtaInv.pKey.nummer.toString())) {
			// Templates (numbers in the template range) show only the unit. Without a unit, the
			// down(-80) cancels the down(80) below, so no empty row remains.
			if (!dtaInv.data.einheit.isContentEmpty()) {
				peGrund.put(1, 1, 12, "Einheit",0);
				peGrund.put(5,1,13,dtaInv.data.einheit.toString().trim(),0);
			}
			else {
				peGrund.down(-80);
			}
		}
		else {
			peGrund.put(1, 1, 12, "Menge",0);
			peGrund.put(5,1,13,dtaInv.data.menge.toString().trim()+" "+dtaInv.data.einheit.toString().trim(),0);
		}
		peGrund.down(80);

		// Fremdschluessel
		if (!dtaInv.data.fremdschluessel.isContentEmpty()) {
			peGrund.put(1, 1, 12, "Fremdschl\u00FCssel",0);
			peGrund.put(5,3,12,dtaInv.data.fremdschluessel.toString().trim(),0);
			peGrund.down(80);
		}
		
		// Beschreibung
		if (!dtaInv.data.beschreib.isContentEmpty()) {
			peGrund.put(1, 1, 12, "Beschreibung", 0);
	    
			// Limit -1 keeps empty lines, including trailing ones. A blank line wraps to no text
			// but still advances 40, so blank lines stay as gaps. Every other line is wrapped to
			// 950 at font 13.
			String[] zeilen1 = dtaInv.data.beschreib.toString().trim().split("\n", -1);
			for (int i = 0; i < zeilen1.length;i++) {
			
				String[] zeilen2 = B2Utils.getWrappedString2(zeilen1[i],950,getFont(13));
				
				if (zeilen2.length > 0) {
					peGrund.put(5,3,12,zeilen2[0],0);
					if (zeilen2.length > 1) {
						for (int j = 1 ; j < zeilen2.length; j++) {
							peGrund.down(40);
							peGrund.put(5,3,12,zeilen2[j],0);
						}
					}
				}
				peGrund.down(40);
			}
			peGrund.down(40);
		}
	
		// Haupttyp
		String ht = dtaInv.data.hauptTyp.toString(); 
		// The sub-type is read only when a main type is set. In the same way, floor needs a
		// building and room needs a floor below.
		if(ht.trim().length()>0) {
			peGrund.put(1, 1, 12, "Inventar-Typ",0);
			peGrund.down(40);
			peGrund.put(3,1, 10, "Typ",0);
			peGrund.put(5,1,13,ht,0);
			
			DtaHType dtaHType = dc.cacheManager.get(HTypenCache.class).get(KeyConverter.getHTypeKey(dtaInv)); 
			if(dtaHType != null) {
				// getWrappedString with a "..." suffix and [0] keeps only the first line, cut to
				// 720 wide at font 12.
				String bezeichnung = B2Utils.getWrappedString(dtaHType.toString().trim(), 720, getFont(12), "...")[0];
				peGrund.put(7,1,12,bezeichnung,0);
			}
			peGrund.down(40);

			// Untertyp
			String ut = dtaInv.data.unterTyp.toString(); 
			if(ut.trim().length()>0) {
				peGrund.put(3,1,10,"U-Typ",0);
				peGrund.put(5,1,13,ut,0);
				
				DtaUType dtaUType = dc.cacheManager.get(UTypenCache.class).get(KeyConverter.getUTypeKey(dtaInv)); 
				if(dtaUType != null) {
					String bezeichnung = B2Utils.getWrappedString(dtaUType.toString().trim(),720,getFont(12),"...")[0];
					peGrund.put(7,1,12,bezeichnung,0);
				}
				peGrund.down(40);
			}
			
			peGrund.down(40);
		}
		
		// The labels of building, floor, room, organisational unit and area are the names
		// configured in the user's Buckr parameters, not fixed texts.
		final DtaMandant dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);

		// Gebaeude/Etage/Raum
		String geb = dtaInv.data.gebaeude.toString(); 
		if(geb.trim().length()>0) {
			peGrund.put(1, 1, 12, "Standort", 0);
			peGrund.down(40);
			peGrund.put(3,1,10,dtaMandant.data.bezeichnungGebaeude.getContent().trim(),0);
			peGrund.put(5,1,13,geb,0);
			
			DtaGebaeude dtaGeb = dc.cacheManager.get(GebaeudeCache.class).get(KeyConverter.getGebaudeKey(dtaInv)); 
			if(dtaGeb != null) {
				String bezeichnung = B2Utils.getWrappedString(dtaGeb.toString().trim(),720,getFont(12),"...")[0];
				peGrund.put(7,1,12,bezeichnung,0);
			}
			peGrund.down(40);

			String eta = dtaInv.data.etage.toString(); 
			if(eta.trim().length()>0) {
				peGrund.put(3,1,10,dtaMandant.data.bezeichnungEtage.getContent().trim(),0);
				peGrund.put(5,1,13,eta,0);
				
				DtaEtage dtaEta = dc.cacheManager.get(EtageCache.class).get(KeyConverter.getEtageKey(dtaInv)); 
				if(dtaEta != null) {
					String bezeichnung = B2Utils.getWrappedString(dtaEta.toString().trim(),720,getFont(12),"...")[0];
					peGrund.put(7,1,12,bezeichnung,0);
				}
				peGrund.down(40);

				String rau = dtaInv.data.raum.toString(); 
				if(rau.trim().length()>0) {
					peGrund.put(3, 1, 10, dtaMandant.data.bezeichnungRaum.getContent().trim(), 0);
					peGrund.put(5,1,13,rau,0);
					
					DtaRaum dtaRau = dc.cacheManager.get(RaumCache.class).get(KeyConverter.getRaumKey(dtaInv)); 
					if(dtaRau != null) {
						String bezeichnung = B2Utils.getWrappedString(dtaRau.toString().trim(),720,getFont(12),"...")[0];
						peGrund.put(7,1,12,bezeichnung,0);
					}
					peGrund.down(40);
				}
			}
			
			peGrund.down(40);
		}
		
		// Organisationseinheit/Bereich
		String oe = dtaInv.data.orgEinheit.toString(); 
		if(oe.trim().length()>0) {
			peGrund.put(1, 1, 12, "Organisations-Einheit", 0);
			peGrund.down(40);
			peGrund.put(3, 1, 10, dtaMandant.data.bezeichnungOrgeinheit.getContent().trim(),0);
			peGrund.put(5, 1, 13,oe,0);
			
			DtaOrgEinheit dtaOrg = dc.cacheManager.get(OrgeinheitCache.class).get(KeyConverter.getOrgeinheitKey(dtaInv)); 
			if(dtaOrg != null) {
				String bezeichnung = B2Utils.getWrappedString(dtaOrg.toString().trim(),720,getFont(12),"...")[0];
				peGrund.put(7,1,12,bezeichnung,0);
			}
			peGrund.down(40);
			
			String be = dtaInv.data.bereich.toString(); 
			if(be.trim().length()>0) {
				peGrund.put(3,1,10,dtaMandant.data.bezeichnungBereich.getContent().trim(),0);
				peGrund.put(5,1,13,be,0);
				
				DtaBereich dtaBer = dc.cacheManager.get(BereichCache.class).get(KeyConverter.getBereichKey(dtaInv)); 
				if(dtaBer != null) {
					String bezeichnung = B2Utils.getWrappedString(dtaBer.toString().trim(),720,getFont(12),"...")[0];
					peGrund.put(7,1,12,bezeichnung,0);
				}
				peGrund.down(40);
			}
			
			peGrund.down(40);
		}

		// Zugangsdatum
		String zu = dtaInv.data.datumZugang.toString().trim();
		if(zu.length()>0) {
			peGrund.put(1,1,12,"Zugang",0);
			peGrund.put(5,1,13,dtaInv.data.datumZugang,0);
			peGrund.down(40);
		}
		
		// Kennzeichen Abgang
		String abKennzeichen = dtaInv.data.kzAbgang.toString().trim();
		// Code A with a date or a reason prints the Abgang row, with the reason wrapped to col[7]
		// (740). With neither, the Status row with the code's text from inventarStatus is shown
		// instead.
		if(	abKennzeichen.equals("A")) { // Abgang
			String ab = dtaInv.data.datumAbgang.toString().trim();
			String abGrund = dtaInv.data.grundabgang.toString().trim();
			
			if(ab.length() > 0 ||
			   abGrund.length() > 0) {
				peGrund.put(1, 1, 12, "Abgang", 0);
				peGrund.put(5,1,13,dtaInv.data.datumAbgang,0);
				String[] zeilen = B2Utils.getWrappedString2(dtaInv.data.grundabgang.toString(), col[7],getFont(12));

				if (zeilen.length > 0) {
					peGrund.put(7,1,12,zeilen[0],0);
					if (zeilen.length > 1) {
						for (int i = 1; i < zeilen.length; i++) {
							peGrund.down(40);
							peGrund.put(7,1,12,zeilen[i],0);
						}
					}
				}
			}
			else {
				peGrund.put(1, 1, 12, "Status", 0);
				peGrund.put(5,1,13,abKennzeichen+ " - " +Methods.inventarStatus.get(abKennzeichen),0);
			}
	
			peGrund.down(40);
		} 
		else if (abKennzeichen.length() > 0) {
			// Any other non-empty code prints Status with its text and, if present, the reason
			// wrapped in column 7.
			peGrund.put(1, 1, 12, "Status", 0);
			peGrund.put(5,1,13,abKennzeichen+ " - " +Methods.inventarStatus.get(abKennzeichen),0);
	
			String abGrund = dtaInv.data.grundabgang.toString().trim();
			if (abGrund.length() > 0) {
				String[] zeilen = B2Utils.getWrappedString2(dtaInv.data.grundabgang.toString(), col[7],getFont(12));
				if (zeilen.length > 0) {
					peGrund.put(7,1,12,zeilen[0],0);
					if (zeilen.length > 1) {
						for (int i = 1; i < zeilen.length; i++) {
							peGrund.down(40);
							peGrund.put(7,1,12,zeilen[i],0);
						}
					}
				}
			}
			peGrund.down(40);
		} 
		// One extra 40 separates the date and status group from what follows whenever any of its
		// rows was printed.
		if (zu.length() > 0
				|| abKennzeichen.length() > 0) {
			peGrund.down(40);
		}
		
		// DatumErfassung
		final String erst = dtaInv.data.datumErfassung.toString().trim();
		if(erst.length()>0) {
			peGrund.put(1,1,12,"Datum Erfassung",0);
			peGrund.put(5,1,13,dtaInv.data.datumErfassung,0);
			peGrund.down(40);
		}
		
		// Letzte Inventur
		final String letzteInventur = dtaInv.data.datumLetzteInventur.toString().trim();
		if(letzteInventur.length()>0) {
			peGrund.put(1,1,12,"Datum letzte Inventur",0);
			peGrund.put(5,1,13,dtaInv.data.datumLetzteInventur,0);
			peGrund.down(40);
		}
		if(!dtaInv.data.datumStatusAenderung.isContentEmpty()) {
			peGrund.put(1,1,12,"Datum letzte Status\u00E4nderung",0);
			peGrund.put(5,1,13,dtaInv.data.datumStatusAenderung,0);
			if(!dtaInv.data.useridStatusAenderung.isContentEmpty()) {
				peGrund.put(7,1,12,"von " + dtaInv.data.useridStatusAenderung.toString().trim(),0);
			}
			peGrund.down(40);
		}
		if ( erst.length()>0
				|| letzteInventur.length()>0
				|| !dtaInv.data.datumStatusAenderung.isContentEmpty()) {
			peGrund.down(40);
		}
		
		// Anlagengut ...
		if (AnlBuProxy.getInstance().isInitialized()
				&& (dtaInv.data.applid.toString().trim().length()>0 || dtaInv.data.noaAnlBu.isTrue())) {
			// Ueberschrift Anlagenbuchhaltung
			peGrund.put(1,1,12,"Anlagenbuchhaltung",0);
			peGrund.down(40);
			
			// ApplID
			peGrund.put(3,1,10,"Anlagengut",0);
			
			// When the ApplID matches AnlBuProxy's, the key is shown with the Koppelnummer note,
			// as offen, or with the print key and description from CtrlAnl. Otherwise the row
			// shows noaAnlBu's "nicht zuordnen", or offen or the foreign key named through
			// Const.anlBuNames.
			if (dtaInv.data.applid.toString().trim().equals(AnlBuProxy.getInstance().getApplID())) {
				// aktuelle Anlagenbuchhaltung
				// Koppelnummer
				if (dtaInv.data.iskoppelnummer.isTrue()) {
					String key = dtaInv.data.anlkey.toString().trim();
					peGrund.put(5,1,13,key,0);
					int l = B2Utils.getStringExtent(key, getFont(13));
					// A key wider than 370 at font 13 moves the following column-7 text one row
					// down.
					if (l > 370)
						peGrund.down(40);
					peGrund.put(7,1,12,"Koppelnummer",0,130);
				}
				else {
					// Test auf offen
					if (dtaInv.data.anlkey.isContentEmpty())
						peGrund.put(7,1,12,"offen",0,130);
					else {
						
						String key = KaiClient.getInstance().getCtrlAnl().getPrintKey(dtaInv.pKey.manHH, dtaInv.data.anlkey.toString());
						String bez = KaiClient.getInstance().getCtrlAnl().getPrintData(dtaInv.pKey.manHH, dtaInv.data.anlkey.toString());
						
						peGrund.put(5,1,13,key,0);
						// When getPrintData gives no description, the row is never moved down,
						// whatever the key width.
						if (bez != null) {
							int l = B2Utils.getStringExtent(key, getFont(13));
							if (l > 370)
								peGrund.down(40);
						}
						
						peGrund.put(7,1,12,bez,0,130);
					}
				}
			}
			else if (dtaInv.data.noaAnlBu.isTrue()) {
				peGrund.put(7,1,12,"nicht zuordnen",0,130);
			}
			else if (dtaInv.data.anlkey.isContentEmpty()) {
				peGrund.put(5,1,13,"offen",0,130);
				peGrund.put(7,1,12,Const.anlBuNames.get(dtaInv.data.applid.toString()),0,130);
			}
			else {
				// Anlage einer anderen Anlagenbuchhaltung
				String key = dtaInv.data.anlkey.toString().trim();
				peGrund.put(5,1,13,key,0);
				int l = B2Utils.getStringExtent(key, getFont(13));
				if (l>370)
					peGrund.down(40);
				
				if (dtaInv.data.iskoppelnummer.isTrue())
					peGrund.put(7,1,12, Const.anlBuNames.get(dtaInv.data.applid.toString()) + "-Koppelnummer",0,130);
				else
					peGrund.put(7,1,12, Const.anlBuNames.get(dtaInv.data.applid.toString()) + "-Anlagennummer",0,130);
			}

			peGrund.down(80);
		}
	}
	
	/**
	 * Picks this category's free items and orders them for printing. An item qualifies when its
	 * rubric matches, the category's haushalt is 0000 or equals the item's BucKr, and, for an
	 * inventory in the template range, its Muster flag is not N. The key is the position as a key
	 * item, with 1000 for positions of 0 or less, followed by the name, so equal positions are
	 * ordered by name.
	 */
	private TreeMap<String, FreeItem> getSortedFreeItems(final DtaInv dtaInv, final Map<String, FreeItem> freeItems,
			final DtaRubrik rubrik) {
		final TreeMap<String, FreeItem> sortedFreeItems = new TreeMap<String, FreeItem>();
		
		// Restlichen FreeItems der Rubrik fuers printen vorbereiten, Sortiert nach Position
		for (FreeItem fi : freeItems.values()) {
			if (fi.getRubrik().equals(rubrik.pKey.rubrik.toString())) {
				if ((rubrik.pKey.manHH.haushalt.toString().equals("0000") || rubrik.pKey.manHH.haushalt.toString().equals(fi.getBucKr())) &&
						(!Methods.isInTemplateRange(dtaInv.pKey.nummer.toExternalString()) || !fi.getMusterFlag().equals("N"))) {
					final B2DataElementKeyItem posKey = new B2DataElementKeyItem(4, '3', '0',1, false, false);
					if (fi.getPosition() > 0)
						posKey.fromExternalString("" + fi.getPosition());
					else
						posKey.fromExternalString("1000");
					sortedFreeItems.put(posKey + fi.getName(), fi);
				}
			}
		}
		return sortedFreeItems;
	}
	
	/**
	 * Reads all movements of the category for the inventory and measures column widths. The
	 * movements are printed as a table with one row per movement or, when the columns do not fit
	 * below 1800, transposed with one row per field and several movements side by side. Nothing is
	 * printed when no width was measured, that is without movements or without items.
	 */
	private void buildBewegungFreeItemsData(final DtaInv dtaInv, final Map<String, FreeItem> freeItems, final DtaRubrik dtaRubrik)
	        throws Exception {
		int maxSize = 1800;
		
		int actSize = 0;
		peFree.initialize();
		
		final TreeMap<String, FreeItem> sortedFreeItems = getSortedFreeItems(dtaInv, freeItems, dtaRubrik);
		final List<Integer> columns = new ArrayList<Integer>();

		// Bewegungen lesen
		B3MessageQryRequest req =  MessageFactory.newQryReq(MessageFactory.qryBewReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryBewResp);
		
		// Suchstring zusammensetzen
		B3DataGroupItem sourceRowValue = Methods.createNewBewegungGroupItem(sortedFreeItems.values(), null, false);
		// The search key combines the field values built from the items with a DtaBewegungen key
		// for this inventory and category. lfdnr starts at 99999999; on each follow-up request the
		// key is set to the last row's key and sourceRowValue is copied again.
		DtaBewegungen dtaBewegungen = new DtaBewegungen();
		dtaBewegungen.pKey.invPKey.copyFrom(dtaInv.pKey);
		dtaBewegungen.pKey.lfdnr.setContent(99999999);
		dtaBewegungen.pKey.rubrik.copyFrom(dtaRubrik.pKey.rubrik);
		sourceRowValue.registerItem("_bewegungen", dtaBewegungen);
		req.sKey.copyFrom(sourceRowValue);
		
		TreeMap<String, Integer> sizeMapTab = new TreeMap<String, Integer>();
		
		Integer maxHeaderSize = 0;
		Integer maxValueSize = 0;

		ArrayList<B3DataGroupItem> bewegungList = new ArrayList<B3DataGroupItem>();
		
		// Bewegungen lesen
		if(DialogController.getInstance().con.anfragen3("BEWQRY", "IQRY", req, resp) == 0){
			// Spaltenbreiten der Bewegungen messen
			while(resp.count.getContent() != 0){
				// Rows are cloned because resp is filled again by the next request.
				for(int j=0;j<resp.count.getContent();j++){
					// Bewegungsinformation fuer schnelleren Zugriff speichern
					B3DataGroupItem bewegungen = (B3DataGroupItem)resp.getZeile(j).clone();
					bewegungList.add(bewegungen);
					
					for(final FreeItem item : sortedFreeItems.values()) {
						final B2DataItem dataItem = bewegungen.getItemByFieldName(item.getName());
						String text = B2Convert.withoutTrailingBlanks(((B2DataElementItem) dataItem).toExternalString());
					
						if (item.getDataType().trim().equals("Zahlen"))
							text = text.trim();
					
						Integer textSize = B2Utils.getStringExtent(text,getFont(10));
						// sizeMapTab keeps, per field, the widest value seen, never narrower than
						// the label, which is measured on the field's first value. maxValueSize
						// and maxHeaderSize keep the widest value and label over all fields for
						// the transposed layout. A label of 180 with values 120 and then 200
						// stores 180, then 200.
						if(sizeMapTab.containsKey(item.getName()) && sizeMapTab.get(item.getName()).compareTo(textSize) >= 0)
							continue;
						
						if(textSize.compareTo(maxValueSize) > 0)
							maxValueSize = textSize;
						
						// Header
						if(!sizeMapTab.containsKey(item.getName())) {
							Integer bezeichnungSize = B2Utils.getStringExtent(item.getBezeichnung().trim(),getFont(10));
							
							if(bezeichnungSize.compareTo(maxHeaderSize) > 0)
								maxHeaderSize = bezeichnungSize;
							
							if(bezeichnungSize.compareTo(textSize) > 0) {
								textSize = bezeichnungSize;
							}
						}
						sizeMapTab.put(item.getName(), textSize);
					}
				}
				
				// Ist die Antwort nicht voll (count kleiner als zeile[]),
				// wurden alle Bewegungen gelesen, sonst weiter suchen
				if(resp.count.getContent() >= resp.zeile.length) {
					DtaBewegungen letzteBewegung = (DtaBewegungen)resp.getZeile(resp.count.getContent() - 1).getItemByFieldName("_DTA_BEWEGUNGEN_");
					dtaBewegungen.pKey.copyFrom(letzteBewegung.pKey);
					req.sKey.copyFrom(sourceRowValue);
					
					if(DialogController.getInstance().con.anfragen3("BEWQRY", "IQRY", req, resp) != 0)
						break;
				}
				else
					break;
			}
		}
		
		// Nothing was measured, so peFree stays as initialised.
		if(sizeMapTab.size() == 0)
			return;
		
		// Table layout: each column is the measured width plus 25, and the total must stay below
		// 1800. Fields of 200, 300 and 150 give 225+325+175 = 725, leaving 1075 for the final
		// column, so cols = {225,325,175,1075}.
		boolean showTable = true;
		for (Map.Entry<String, FreeItem> entry : sortedFreeItems.entrySet()) {
			int size = sizeMapTab.get(entry.getValue().getName()) + TAB_COLUMN_SPACE;
			if ((actSize + size) >= maxSize) {
				showTable = false;
				break;
			} else {
				actSize += size;
				columns.add(size);
			}
		}
		// Transposed layout: one label column of maxHeaderSize+25, then as many value columns of
		// maxValueSize+25 as stay below 1800. A header of 300 and values of 400 give 325 plus
		// three columns of 425 (1600) and a remainder of 200, so each block shows three movements.
		if (!showTable) {
			columns.clear();
			actSize = maxHeaderSize + TAB_COLUMN_SPACE;
			columns.add(maxHeaderSize + TAB_COLUMN_SPACE);
			while (true) {
				int size = maxValueSize + TAB_COLUMN_SPACE;
				if (actSize + size < maxSize) {
					actSize += size;
					columns.add(size);
				} else {
					break;
				}
			}

			showTable = false;

			// fill the rest column
			if (columns.size() == 1) {
				columns.add(maxSize - actSize);
				actSize = maxSize;
			}
		}

		// integer array
		int[] cols = new int[columns.size() + 1];
		for (int i = 0; i < columns.size(); i++) {
			cols[i] = columns.get(i);
		}
		cols[columns.size()] = maxSize - actSize;

		if (showTable) {
			printValueTabelle(dtaRubrik, cols, sortedFreeItems, bewegungList);
		} else {
			printValueTabelleQuer(dtaRubrik, cols, sortedFreeItems, bewegungList);

		}
	}

	/**
	 * Prints the movements transposed. Each block has one row per field, with the label in column
	 * 0 and up to cols.length-2 movements in the following columns, each wrapped to its column
	 * width. After every row the page is closed once page, footer and pending rows exceed the
	 * usable height minus 15.
	 */
	private void printValueTabelleQuer(final DtaRubrik dtaRubrik, final int[] cols,
			final TreeMap<String, FreeItem> sortedFreeItems, ArrayList<B3DataGroupItem> bewegungList) {
		B2PaperElement peCol = new B2PaperElement(this, cols);
		
		if(bewegungList.size() == 0)
			return;

		buildHeadLine(peFree, dtaRubrik.data.bezeichnung.toString().trim());
		peFree.newLine();
		// If even the category heading does not fit, the current page is closed first and the
		// heading is rebuilt for a fresh page that starts with the header.
		if ((peSeite.getHeight() + peFuss.getHeight() + peFree.getHeight()) + 15 > getNutzHoehe()) {
			peSeite.put(0, 1, 10, "", 0);

			peSeite.down(getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
			buildFuss();
			peSeite.put(0, peFuss);
			collectPage(peSeite);
			peSeite.initialize();
			peSeite.put(0, peKopf);
			peSeite.down(peKopf.getHeight());

			peFree.initialize();

			buildHeadLine(peFree, dtaRubrik.data.bezeichnung.toString().trim());
			peFree.newLine();
		}
		
		int bewegungPos = 0;
		while(bewegungPos < bewegungList.size())
		{
			// A separator line goes before each block except the first.
			if(bewegungPos != 0){
				B2PaperElement strich = new B2PaperElement(this, cols);
				strich.initialize();
				strich.down(-20);
				strich.putHLine(0,cols.length,1);
				strich.down(1);
				peFree.put(0,strich);
				peFree.down(strich.getTomsHeight()+14);
			}
			for(final FreeItem item : sortedFreeItems.values()) {
				peCol.initialize();
				peCol.put(0,1,11,item.getBezeichnung(),0, 0);
				
				// bewegungPos+i picks the movement for value column i+1. The last block may be
				// short, and the break leaves its remaining columns empty.
				for(int i = 0; i<cols.length-2;i++){
					if((bewegungPos+i)<bewegungList.size()){
						B3DataGroupItem bewegungen = bewegungList.get(bewegungPos+i);
						
						final B2DataItem dataItem = bewegungen.getItemByFieldName(item.getName());
						final String text = ((B2DataElementItem) dataItem).toExternalString().trim();
						
						String[] lines = B2Utils.getWrappedString2(text, B2Convert.sum(cols,i+1,1),getFont(10));
						for(int j = 0; j<lines.length;j++){
								peCol.put(i+1, 1,10, lines[j],0,0);
							if(j<lines.length-1)
								peCol.newLine();
						}
					}
					else
						break;
				}
				peCol.newLine();
				peFree.put(0, peCol);
				peFree.down(peCol.getTomsHeight());
				
			 // On overflow, the rows gathered so far go onto the page and the page is closed. The
			 // new page starts with the header and a Fortsetzung heading, and peFree is cleared so
			 // later rows are collected apart from that heading.
			 if ((peSeite.getHeight() + peFuss.getHeight() + peFree.getHeight()) + 15 > getNutzHoehe()) {
				 peSeite.put(0, peFree);
				 peSeite.down(peFree.getHeight());

				 peSeite.put(0, 1, 10, "", 0);

				 peSeite.down(getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
				 buildFuss();
				 peSeite.put(0, peFuss);
				 collectPage(peSeite);
				 peSeite.initialize();
				 peSeite.put(0, peKopf);
				 peSeite.down(peKopf.getHeight());

				 peFree.initialize();

				 buildHeadLine(peFree, dtaRubrik.data.bezeichnung.toString().trim(),"Fortsetzung");
				 peFree.newLine();

				 peSeite.put(0, peFree);
				 peSeite.down(peFree.getHeight());
				 peFree.initialize();
			 	}
			}
			// Advances by the number of value columns: with five entries in cols, blocks start at
			// movements 0, 3, 6 and so on.
			bewegungPos = bewegungPos + (cols.length-2);
		}
	}

	/**
	 * Prints one row per movement under a header row of field labels; numbers are right-aligned
	 * and followed by two spaces. After each row the page is closed once it would exceed the
	 * usable height minus 50, and the next page repeats the header row under a Fortsetzung
	 * heading.
	 */
	private void printValueTabelle(final DtaRubrik dtaRubrik, final int[] cols,
			final TreeMap<String, FreeItem> sortedFreeItems, ArrayList<B3DataGroupItem> bewegungList) {
	    B2PaperElement peHeader = new B2PaperElement(this, cols);
	    B2PaperElement peCol  = new B2PaperElement(this, cols);
		    
			int i = 0;
			for(final FreeItem item : sortedFreeItems.values()) {
		  	// Zahlenfelder rechtsbuendig ausgeben
		  	if (item.getDataType().trim().equals("Zahlen")) {
		    	peHeader.put(i,1,10,item.getBezeichnung()+"  ",1, 0);
		    }
		    else {
		    	peHeader.put(i,1,10,item.getBezeichnung(), 0, 0);
		    }
				i++;
			}
			
			// Without movements the method returns before anything goes into peFree, so the
			// prepared header row is not used.
			if (bewegungList.size() == 0)
				return;

        	// Strich unter dem Tabellenkopf
        	B2PaperElement strich = new B2PaperElement(this, cols);
        	strich.initialize();
        	strich.down(-1);
        	strich.putHLine(0, cols.length,1);
        	strich.down(1);
        	peHeader.down(10);
			peHeader.put(0,strich);
			peHeader.down(strich.getTomsHeight());
        
        	// freie Felder bewegungsfrei-header printen

		    buildHeadLine(peFree, dtaRubrik.data.bezeichnung.toString().trim());
		    peFree.newLine();
		    peFree.put(0,peHeader);
		    peFree.down(peHeader.getTomsHeight());
		    
		    peFree.newLine();
		    
			// Fit check with a margin of 30 before the first row. On overflow the page is closed
			// and the heading is rebuilt for a new page.
			if ((peSeite.getHeight() + peFuss.getHeight() + peFree.getHeight()) + 30 > getNutzHoehe()) {
				peSeite.put(0, 1, 10, "", 0);

				peSeite.down(getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
				buildFuss();
				peSeite.put(0, peFuss);
				collectPage(peSeite);
				peSeite.initialize();
				peSeite.put(0, peKopf);
				peSeite.down(peKopf.getHeight());

				peFree.initialize();

				buildHeadLine(peFree, dtaRubrik.data.bezeichnung.toString().trim());
				peFree.newLine();
			}
			
			// Bewegungen printen
			for(final B3DataGroupItem bewegungen : bewegungList) {
				peCol.initialize();
				i=0;
				
				for(final FreeItem item : sortedFreeItems.values()) {
					final B2DataItem dataItem = bewegungen.getItemByFieldName(item.getName());
					final String text = B2Convert.withoutTrailingBlanks(((B2DataElementItem) dataItem).toExternalString());
					
					if (item.getDataType().trim().equals("Zahlen")) {
						peCol.put(i,1,10,text.trim() + "  ", 1, 0);
					} else {
						peCol.put(i,1,10,text, 0, 0);
					}

					i++;
				}
				peCol.newLine();
				
				// naechste Bewegung
				peFree.put(0,peCol);
				peFree.down(peCol.getTomsHeight());

				if ((peSeite.getHeight() + peFuss.getHeight() + peFree.getHeight()) + 50 > getNutzHoehe()) {
					peSeite.put(0, peFree);
					peSeite.down(peFree.getHeight());

					peSeite.put(0, 1, 10, "", 0);

					peSeite.down(getNutzHoehe() - peSeite.getHeight() - peFuss.getHeight());
					buildFuss();
					peSeite.put(0, peFuss);
					collectPage(peSeite);
					peSeite.initialize();
					peSeite.put(0, peKopf);
					peSeite.down(peKopf.getHeight());

					peFree.initialize();

					buildHeadLine(peFree, dtaRubrik.data.bezeichnung.toString().trim(),"Fortsetzung");
					peFree.newLine();

					// Kopf einpacken
					peSeite.put(0, peFree);
					peSeite.down(peFree.getHeight());
					peSeite.put(0, peHeader);
					peSeite.down(peHeader.getHeight());

					peFree.initialize();
				}
			}
	}

	/**
	 * Prints a normal category as label and value rows, writing them straight into peSeite one
	 * item at a time. The heading goes first, on a new page if it does not fit. Afterwards peFreeH
	 * holds the Fortsetzung heading that starts each later page of the category. On return peFree
	 * holds only a trailing gap.
	 */
	private void buildFreeItemsData(final DtaInv dtaInv, final Map<String, FreeItem> freeItems, final DtaRubrik dtaRubrik)
	        throws Exception {
		peFree.initialize();
		
		// Restlichen FreeItems der Rubrik fuers printen vorbereiten, Sortiert nach Position
		final TreeMap<String, FreeItem> sortedFreeItems = getSortedFreeItems(dtaInv, freeItems, dtaRubrik); 

		// A category without qualifying items prints nothing, not even its heading.
		if (sortedFreeItems.size() > 0) {
			
		    // Rubrikuebersschrift
		    peFreeH.initialize();
		    buildHeadLine(peFreeH, dtaRubrik.data.bezeichnung.toString().trim());
		    
		    if ((peSeite.getHeight() + peFuss.getHeight() + peFreeH.getHeight()) + 15 > getNutzHoehe()) {
					peSeite.put(0, 1, 10, "", 0);

					peSeite.setPosition(getNutzHoehe()-100-peFuss.getTomsHeight());
					buildFuss();
					peSeite.put(0,peFuss);
					collectPage(peSeite);
					peSeite.initialize();
					peSeite.put(0,peKopf);
					peSeite.down(peKopf.getHeight());
				}
			
			peSeite.put(0, peFreeH);
			peSeite.down(peFreeH.getHeight());
			
			peFreeH.initialize();
			buildHeadLine(peFreeH, dtaRubrik.data.bezeichnung.toString().trim(),"Fortsetzung");
			
			for(final FreeItem fi : sortedFreeItems.values()) {

				// FeldBezeichnung
				String feldBez = fi.getBezeichnung().trim();
				// One leading and one trailing asterisk are removed from the label, so *Farbe*
				// prints as Farbe.
				if (feldBez.startsWith("*"))
					feldBez = feldBez.substring(1);
				if (feldBez.endsWith("*"))
					feldBez = feldBez.substring(0,feldBez.length()-1);
				
				
				
				// The label is wrapped to the width B2Convert.sum(col,1,4) gives. neueZeile keeps
				// its line count, so a single-line value can be followed by a row break when the
				// label took more lines.
				String[] values = B2Utils.getWrappedString2(feldBez, B2Convert.sum(col,1,4),getFont(12));

				for(String value : values){
					peFree.put(1,1,12,value,0);
					if(!value.equals(values[values.length-1]))
						peFree.newLine();
				}
				if(values.length > 1)
					peFree.newLine(-1.0);
				
				int neueZeile = values.length;
				
				// Feldinhalt
				if (fi.getDataItem() instanceof B2DataElementStringItem) {
					String result = null;
					// Werte2 items look up a description for the stored value in the value set.
					// For string items only a Map result is used, so a list-based set gives no
					// description here.
					if (fi.getKategorie().trim().equals("Werte2")) {
						Object o = fi.getWerteVorrat(0,freeItems, formelFunctions);
						if (!fi.getDataItem(0).isContentEmpty()) {
							if (o instanceof Map) {
								result = (String)((Map<?,?>)o).get(fi.getDataItem(0).toString());
							}
						}
					}
					
					values = B2Utils.getWrappedString2(fi.getPrintValue(), B2Convert.sum(col,5,1),getFont(13));

					String[] tabWerte = null;
					
					if (result != null) {
						tabWerte = B2Utils.getWrappedString2(result, B2Convert.sum(col,6,2),getFont(12));
					}
					
					// If the value or its description takes more than one line, the value is
					// rewrapped over the wider span from column 5 and the description lines follow
					// below it. Otherwise value and description share one row in columns 5 and 6.
					if (values.length > 1 || (tabWerte != null && tabWerte.length > 1)) {
						// Wert ueber die Spalten 5 bis 7 ausgeben
						
						values = B2Utils.getWrappedString2(fi.getPrintValue(), B2Convert.sum(col,5,3),getFont(13));

						for(String value : values){
							peFree.put(5,3,13,value,0);
							if(!value.equals(values[values.length-1]) || tabWerte != null)
								peFree.newLine();
						}
						if (tabWerte != null) {
							for (String tabWert : tabWerte) {
								peFree.put(5, 3, 12, tabWert, 0);
								if (!tabWert.equals(tabWerte[tabWerte.length - 1]))
									peFree.newLine();
							}
						}
					}
					else {
						for(String value : values){
							peFree.put(5,1,13,value,0);
							if (result != null) {
								peFree.put(6,1,12,result, 0);
								// result is cleared so the description appears only beside the
								// first value line.
								result = null;
							}
							if(!value.equals(values[values.length-1]))
								peFree.newLine();
						}
						if(values.length < 2 && neueZeile > 1)
							peFree.newLine();
					}
				}
				else {
					// Numbers and dates are printed with alignment 1, as numbers are in the
					// movement table. For a list-based value set, a value found in the list is
					// printed again as its own description.
					if (fi.getDataType().equals("Zahlen") ||
							fi.getDataType().equals("Datum")) {
						peFree.put(5,1,13,fi.getPrintValue(),1);
						
						String result = null;

						if (fi.getKategorie().trim().equals("Werte2")) {
							Object o = fi.getWerteVorrat(0, freeItems, formelFunctions);
							if (!fi.getDataItem(0).isContentEmpty()) {
								if (o instanceof Map) {
									result = (String)((Map<?,?>)o).get(fi.getDataItem(0).toString());
								}
								else if (o instanceof List) {
									if (((List<?>)o).indexOf(fi.getDataItem(0).toString()) != -1) {
										result = fi.getDataItem(0).toString();
									}
								}
							}
						}
						
						if (result != null)
							peFree.put(6,1,12,result, 0);
						
						if(neueZeile > 1)
							peFree.newLine();
					}
					else {
						peFree.put(5,1,13,fi.getPrintValue(),0);
						
						String result = null;
						
						if (fi.getKategorie().trim().equals("Werte2")) {
							Object o = fi.getWerteVorrat(0, freeItems, formelFunctions);
							if (!fi.getDataItem(0).isContentEmpty()) {
								if (o instanceof Map) {
									result = (String)((Map<?,?>)o).get(fi.getDataItem(0).toString());
								}
								else if (o instanceof List) {
									if (((List<?>)o).indexOf(fi.getDataItem(0).toString()) != -1) {
										result = fi.getDataItem(0).toString();
									}
								}
							}
						}

						if (result != null)
							peFree.put(6,1,12,result, 0);
						
						if(neueZeile > 1)
							peFree.newLine();
					}
				}
				
				 // Ist Freeitem im Seitenbereich?
				if ((peSeite.getHeight() + peFuss.getHeight() + peFree.getHeight()) + 30 > getNutzHoehe()) {
				  peSeite.setPosition(getNutzHoehe()-100-peFuss.getTomsHeight());
				  peSeite.put(0, 1, 10, "", 0);
				  peSeite.down(getNutzHoehe()-peSeite.getTomsHeight()-peFuss.getTomsHeight()-100);
				  buildFuss();
				  peSeite.put(0,peFuss);
				  collectPage(peSeite);
				  peSeite.initialize();
				  peSeite.put(0,peKopf);
				  peSeite.down(peKopf.getHeight());
				  peSeite.put(0,peFreeH);
				  peSeite.down(peFreeH.getHeight());
				}
				peSeite.put(0, peFree);
				peSeite.down(peFree.getHeight());
				peFree.initialize();
			}

			// The gap stays in peFree for the printPE call that follows in preparePrint.
			peFree.down(40);
			peFree.put(0, 1, 10, "", 0);
		}
	}
	
	/**
	 * Adds pe to the page, then checks whether page, a margin of 15, the footer and the history
	 * and asset headings still fit. If not, the page, now including pe, is closed. Unless the
	 * boolean lastPage (which hides the field of the same name here) is true, the next page starts
	 * with the header and repeats peHist and peAnl while they hold a heading.
	 */
	public void printPE(final B2PaperElement pe, final boolean lastPage) throws Exception {
		peSeite.put(0, pe);
		peSeite.down(pe.getTomsHeight());
		if (peSeite.getHeight() + 15 + peFuss.getHeight() + peHist.getHeight() + peAnl.getHeight() > getNutzHoehe()) {
			peSeite.put(0, 1, 10, "", 0);
			peSeite.setPosition(getNutzHoehe()-100-peFuss.getTomsHeight());
			buildFuss();
			peSeite.put(0,peFuss);
			collectPage(peSeite);
			peSeite.initialize();
			
			if(!lastPage) {
				peSeite.put(0,peKopf);
				peSeite.down(peKopf.getHeight());
				if (peHist.getTomsHeight() > 0) {
					peSeite.put(0,peHist);
					peSeite.down(peHist.getTomsHeight());
				}
				if (peAnl.getTomsHeight() > 0) {
					peSeite.put(0,peAnl);
					peSeite.down(peAnl.getTomsHeight());
				}
			}
		}
	}

	/**
	 * Prints the change history. Each entry gives a line with date, user and action, followed by
	 * the changed fields with old and new values from the details sharing its timestamp. peHist
	 * holds a Fortsetzung heading while rows are printed, so printPE repeats it after page breaks.
	 * It is cleared at the end, so later breaks neither repeat it nor reserve its height.
	 */
	private void buildHistorie(final DtaInv dtaInv, final Map<String, FreeItem> freeItems) throws Exception {
		peHist.initialize();
		
		final DialogController dc = DialogController.getInstance();

		ArrayList<DtaHis> aHist = getHistorie(dtaInv, dc);

		// Without entries not even the heading is printed.
		if (aHist.size() == 0) return;
		
		Map<String, List<DtaHisDetail>> hisDetailMap = getHistoryDetails(dtaInv.pKey, dc);
		
		peHist.initialize();
		
		buildHeadHist(peHist,"Historie","");
		
		if ((peSeite.getHeight() + peHist.getHeight() + peFuss.getHeight()) + 15 > getNutzHoehe()) {
			peSeite.put(0, 1, 10, "", 0);
			
			peSeite.setPosition(getNutzHoehe()-100-peFuss.getTomsHeight());
			buildFuss();
			peSeite.put(0,peFuss);
			collectPage(peSeite);
			peSeite.initialize();
			peSeite.put(0,peKopf);
			peSeite.down(peKopf.getHeight());
			
			peHist.initialize();
			buildHeadHist(peHist,"Historie","");
		}
		printPE(peHist,false);
		
		peHist.initialize();
		buildHeadHist(peHist,"Historie","Fortsetzung");
		B2PaperElement peHistd = null;
		
		for (int i = 0; i < aHist.size(); i++) {
			final DtaHis dtaHis = aHist.get(i);

			String text = dtaHis.data.text1.toString();
			// The prefix "Inventargut " (12 characters with its space) is cut from the action
			// text.
			if (text.startsWith("Inventargut "))
				text = text.substring(12).trim();

			String timeStamp = dtaHis.pKey.zeitstempel.toString();
			// zeitstempel is read as yyyyMMddHHmm, giving dd.MM.yyyy and, while the hideTimes
			// parameter is false (the default), HH:mm. It must have at least 12 characters when
			// times are shown.
			String datumZeit = timeStamp.substring(6,8) + "." + timeStamp.substring(4,6) + "." + timeStamp.substring(0,4);
			
			if (B2Parameter.getInstance().get("hideTimes", "false").equalsIgnoreCase("false"))
				datumZeit += "  " + timeStamp.substring(8,10) + ":"+timeStamp.substring(10,12);
			
			peHistd = new B2PaperElement(this, colsHist);

			peHistd.newLine();
			peHistd.put(3,1,10,text,0);
			// substring(0, 12) needs a user id of at least 12 characters; a shorter one throws
			// StringIndexOutOfBoundsException.
			peHistd.put(2,1,10,dtaHis.data.userid.toString().substring(0, 12),0);
			peHistd.put(1,1,10,datumZeit,0);
			
			List<DtaHisDetail> hisDetails = hisDetailMap.get(timeStamp);
			if (hisDetails != null) {
				for (int detailIndex = 0; detailIndex < hisDetails.size(); detailIndex++) {
					DtaHisDetail hisDet = hisDetails.get(detailIndex);
					
					// FeldBezeichnung
					String feldName = hisDet.data.feldname.toString().trim().toUpperCase();
					String feldBez;
					// Names starting with # refer to free items and show their label without the
					// asterisks. Other names go through Methods.hisFieldNameMappings, and unknown
					// names are printed as they are, in upper case.
					if (feldName.startsWith("#")) {
						FreeItem dfi = freeItems.get(feldName.substring(1));
						if (dfi != null) {
							feldBez = dfi.getBezeichnung().trim();
							if (feldBez.startsWith("*"))
								feldBez = feldBez.substring(1);
							if (feldBez.endsWith("*"))
								feldBez = feldBez.substring(0,feldBez.length()-1);
						}
						else {
							feldBez = feldName;
						}
					}
					else {
					  feldBez = Methods.hisFieldNameMappings.get(feldName);
					}

					if (feldBez == null) {
						feldBez = feldName;
					}
					
					// The label wraps at 520 and the values at the width B2Convert.sum gives for
					// history column 7.
					String[] feldBezW = B2Utils.getWrappedString2(feldBez,520,getFont(10));

					String[] altW;
					if (hisDet.data.oldvalue.toString().trim().length() > 0)
						altW = B2Utils.getWrappedString2(hisDet.data.oldvalue.toString(),B2Convert.sum(colsHist,7,1),getFont(10));
					else
						altW = new String[0];
					
					String[] neuW = B2Utils.getWrappedString2(hisDet.data.newvalue.toString(),B2Convert.sum(colsHist,7,1),getFont(10));
					
					// Row j shows label line j and one value line: old lines first, then new ones,
					// with alt: on the first old row and neu: on the first new row. One label line
					// with two old lines and one new line gives three rows: alt: old 1, old 2,
					// neu: new 1. Rows without a value are skipped, so label lines beyond the
					// value rows do not appear.
					for (int j = 0; j < Math.max(feldBezW.length, altW.length + neuW.length); j++) {
						
						String alt = "";
						String neu = "";
						
						if (j < altW.length)
							alt = altW[j];
						else
							neu = ((j - altW.length) < neuW.length) ? neuW[j-altW.length] : "";
						
						feldBez = (j < feldBezW.length) ? feldBezW[j] : "";
						
						if (alt.trim().length() > 0 || neu.trim().length() > 0) {
							B2PaperElement paperEl = new B2PaperElement(this, colsHist);
							paperEl.initialize();
							peHistd.newLine();
							peHistd.put(2,1,10,feldBez,0);
							if (alt.trim().length() > 0) {
								if (j == 0)
									peHistd.put(6,1,10,"alt:", 0);
								peHistd.put(7,1,10,alt, 0);
								if (neu.trim().length() > 0)
									peHistd.newLine();

								// Once page, history heading, footer and pending lines no longer
								// fit, the pending lines are flushed through printPE. Unless this
								// was the entry's last detail, the new block starts by repeating
								// the entry's date, user and action.
								if ((peSeite.getTomsHeight() + peHist.getTomsHeight() + peFuss.getTomsHeight() + peHistd.getTomsHeight()) + 15 > getNutzHoehe()) {
									printPE(peHistd,false);
									peHistd = new B2PaperElement(this, colsHist);
									if(detailIndex + 1 != hisDetails.size()) {
										peHistd.newLine();
										peHistd.put(3,1,10,text,0);
										peHistd.put(2,1,10,dtaHis.data.userid.toString().substring(0, 12),0);
										peHistd.put(1,1,10,datumZeit,0);
									}
								}
							}
							if (neu.trim().length() > 0) {
								if (j == altW.length)
									peHistd.put(6,1,10,"neu:",0);
								peHistd.put(7,1,10,neu,0);

								if ((peSeite.getTomsHeight() + peHist.getTomsHeight() + peFuss.getTomsHeight() + peHistd.getTomsHeight()) + 15 > getNutzHoehe()) {
									printPE(peHistd,false);
									peHistd = new B2PaperElement(this, colsHist);
									if(detailIndex + 1 != hisDetails.size()) {
										peHistd.newLine();
										peHistd.put(3,1,10,text,0);
										peHistd.put(2,1,10,dtaHis.data.userid.toString().substring(0, 12),0);
										peHistd.put(1,1,10,datumZeit,0);
									}
								}
							}
						}
					}
					if ((peSeite.getTomsHeight() + peHist.getTomsHeight() + peFuss.getTomsHeight() + peHistd.getTomsHeight()) + 15 > getNutzHoehe()) {
						printPE(peHistd,false);
						peHistd = new B2PaperElement(this, colsHist);
						if(detailIndex + 1 != hisDetails.size()) {
							peHistd.newLine();
							peHistd.put(3,1,10,text,0);
							peHistd.put(2,1,10,dtaHis.data.userid.toString().substring(0, 12),0);
							peHistd.put(1,1,10,datumZeit,0);
						}
					}
				}			
			}
			
			// Lines left after the last detail, and entries without details, are printed here.
			if(peHistd != null && peHistd.getTomsHeight()>0)
				printPE(peHistd,false);
		}
		peHist.initialize();
	}
	  
	/**
	 * Builds a section heading followed by the history column titles and a rule. The rule's layout
	 * {430,1370,100} starts at 430, the sum of history columns 0 and 1 (60+370), so it begins
	 * under the Benutzer column.
	 */
	private void buildHeadHist(B2PaperElement pe, String string,String str2) {
		pe.initialize();
		buildHeadLine(pe, string, str2);
		pe.down(40);
		
		final B2PaperElement peHistd = new B2PaperElement(this, colsHist);
		peHistd.put(2,1,10,"Benutzer",0);
		peHistd.put(3,1,10,"Aktion",0);
		peHistd.put(7,1,10,"Inhalt",0);
		peHistd.down(10);
		
		// Strich setzen
		int[] columns = new int[] {430,1370,100};
		
		final B2PaperElement strich = new B2PaperElement(this, columns);
		strich.initialize();
		strich.down(-1);
		strich.putHLine(1,1,1);
		strich.down(1);
		peHistd.put(0,strich);
		peHistd.down(strich.getTomsHeight());
	
		pe.put(0,peHistd);
		pe.down(peHistd.getTomsHeight());
	}
	
	/**
	 * Reads all history entries of the inventory page by page, passing each answer's token on to
	 * the next request. It stops at the first empty answer or non-zero return code, so a failed
	 * read returns the entries collected so far.
	 */
	public ArrayList<DtaHis> getHistorie(final DtaInv inv, final DialogController dc) throws Exception {
		final ArrayList<DtaHis> result = new ArrayList<DtaHis>();
		final B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryHisReq);
		final B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryHisResp);
		((DtaHisSKey01)req.sKey).invPkey.copyFrom(inv.pKey);
		req.token.setContent("99999999999999999999");
		int returnCode = dc.con.anfragen3("HISQRY","IQRY",req, resp);
		
		// weiterlesen, solange Saetze geliefert werden
		while (returnCode == 0 && resp.count.getContent() != 0) {
			for (int k = 0; k < resp.count.getContent(); k++) {
				final DtaHis dtaHis = new DtaHis();
				dtaHis.copyFrom(resp.getZeile(k));
				result.add(dtaHis);
			}
			req.token.copyFrom(resp.token);
			returnCode = dc.con.anfragen3("HISQRY","IQRY",req, resp);
		}
		return result;
	}
	
	/**
	 * Reads all history details of the inventory and groups them by their history entry's
	 * zeitstempel, the key buildHistorie uses to match them. Unlike getHistorie, it also stops
	 * after an answer shorter than the row array, saving the extra empty request.
	 */
	public Map<String, List<DtaHisDetail>> getHistoryDetails(final DtaInvPKey dtaInvPKey, final DialogController dc) throws Exception {
		final Map<String, List<DtaHisDetail>> result = new TreeMap<String, List<DtaHisDetail>>();
			
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryHisDetailWhereReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryHisDetailResp);
		((DtaHisSKey01)req.sKey).invPkey.copyFrom(dtaInvPKey);
		req.token.setContent("9999999999999999990000");
		
		int returnCode = dc.con.anfragen3("HIDQRY","IQRW",req,resp);
		// weiterlesen, solange volle Antworten geliefert werden
		while (returnCode == 0 && resp.count.getContent() != 0) {
			for (int k = 0; k < resp.count.getContent(); k++) {
				final DtaHisDetail dta = new DtaHisDetail();
				dta.copyFrom(resp.getZeile(k));
				String zs = dta.pKey.hisPKey.zeitstempel.toString();
				List<DtaHisDetail> hdList = result.get(zs);
				if (hdList == null) {
					hdList = new ArrayList<>();
					result.put(zs, hdList);
				}
				hdList.add(dta);
			}
			if (resp.count.getContent() < resp.zeile.length) {
				break;
			}
			
			req.token.copyFrom(resp.token);
			returnCode = dc.con.anfragen3("HIDQRY","IQRW",req,resp);
		}
		return result;
	}
	
	/**
	 * Prints the fields of the linked asset. Conditions: the ApplID matches AnlBuProxy's, the key
	 * is complete and canDialogVerbinden holds; iskoppelnummer must be false unless canGDPdUImport
	 * holds. iskoppelnummer must also be empty, and getAnl must return 0. In every other case
	 * peAnl stays empty.
	 */
	private void buildAnlagengut(final DtaInv dtaInv) throws Exception {
		peAnl.initialize();
		DialogController.getInstance();
		
		ContextAnlDlg contextAnlPKey = KaiClient.getInstance().getCtrlAnl().createAnlContext(dtaInv.pKey.manHH, null, true, false, false, false, 3, "Dialog", false, false, true);
		
		if (dtaInv.data.applid.toString().trim().equals(AnlBuProxy.getInstance().getApplID())
				&& CtrlAnl.isKeyComplete(dtaInv.pKey.manHH, dtaInv.data.anlkey.toString())) {
			
			CtrlAnl.key2Map(dtaInv.data.anlkey.toString(), contextAnlPKey.mAtf);

			if (AnlBuProxy.getInstance().canDialogVerbinden()
					&& (dtaInv.data.iskoppelnummer.isFalse() || AnlBuProxy.getInstance().canGDPdUImport())) {
				ContextAnlDlg cap = KaiClient.getInstance().getCtrlAnl().createAnlContext(dtaInv.pKey.manHH, dtaInv, true, false, true, false, 0,
						"Dialog", false, false, true);
				cap.formatDlg = true;
				cap.mode = 3;
				// Tanlge anfragen...
				// wenn keine zurueckkommt, dann nichts printen
				CtrlAnl.key2Map(dtaInv.data.anlkey.toString(), cap.mAtf);
				if (dtaInv.data.iskoppelnummer.isContentEmpty() && (KaiClient.getInstance().getCtrlAnl().getAnl(dtaInv.pKey.manHH, cap.mAtf)) == 0) {
					// ok
					cap.formelParser.init(cap.mAtf, formelFunctions);
					// Formulas are computed on the loaded fields before any field is printed.
					cap.formelParser.computeAllFormeln(false);
					
					String key = CtrlAnl.getPrintKey(cap.mAtf);
					// The heading goes out through printPE. peAnl then holds the Fortsetzung
					// heading, which printPE repeats, and reserves room for, on each later page.
					buildHeadAnl(peAnl, "Anlage " + key,"");
					
					printPE(peAnl,false);
					
					peAnl.initialize();
					buildHeadAnl(peAnl, "Anlage " + key,"Fortsetzung");
					
					B2PaperElement peAnld = new B2PaperElement(this, col);
					
					int i=0;
					for(AnlTabField atfField : cap.mAtf.values()){
						// i is counted before the skips, so it equals the field's place among all
						// fields, and i == size marks the last one.
						i++;
						if (atfField.isPKey())
							// Als erste Zeile immer PKey, daher ... ueberspringen
							continue;
						if (atfField.getMode(0).equals("A"))
							continue;
					
						peAnld.newLine();
						peAnld.put(1, 1, 12, atfField.getBezeichnung(),0);
					
						String wertBezeichnung = "";
						if (atfField.getKategorie().equals("Werte2")) {
							Object o = atfField.getWerteVorrat(0,formelFunctions);
							if (!atfField.getDataItem(0).isContentEmpty()) {
								if (o instanceof Map) {
									String value = (String)((Map<?,?>)o).get(atfField.getDataItem(0).toString());
									if (value != null)
										wertBezeichnung = " - "+value;
								}
							}
						}
					
						// The value and its value-set description are cut to one line of 980 at
						// font 13.
						String value = B2Utils.getWrappedString(atfField.getPrintValue() + wertBezeichnung,980,getFont(13),"...")[0];
						peAnld.put(5,1,13,value,0);
					
						// On overflow the collected fields are flushed. For the last field the
						// heading is cleared first, so the next page does not repeat it.
						if ((peSeite.getHeight() + peAnl.getHeight() + peFuss.getHeight() + peAnld.getHeight()) + 15 > getNutzHoehe()) {
							if(i == cap.mAtf.size())
								peAnl.initialize();
							printPE(peAnld,false);
							peAnld = new B2PaperElement(this, col);
						}
					}
					// The heading is cleared before the final flush, which passes true so that a
					// page break there does not start a page with the header.
					peAnl.initialize();
					if(peAnld != null && peAnld.getTomsHeight()>0) {
						peAnld.newLine();
						printPE(peAnld,true);
					}
				}
			}
		}
	  peAnl.initialize();
	}

	/**
	 * Wraps a heading in its own element built on col, so it can be placed into pe as one block.
	 */
	private void buildHeadAnl(final B2PaperElement pe, final String line1,final String line2) {
		pe.initialize();
		final B2PaperElement peanlH = new B2PaperElement(this, col);
		buildHeadLine(peanlH, line1,line2);
		pe.put(0,peanlH);
		pe.down(peanlH.getTomsHeight());
	}
	
	private void buildHeadLine(final B2PaperElement pe, final String cap) {
		buildHeadLine(pe, cap, "");
	}
	
	/**
	 * Places the caption, cut to one line of 1780 at font 13, and captionSub with alignment 1 into
	 * a box that fillBox fills. The caption text is also the name of the points fillBox refers to.
	 */
	private void buildHeadLine(final B2PaperElement pe, final String cap, final String captionSub) {
		pe.setVPoint(cap,0,1,1,0,0);
		pe.setVPoint(cap,8,1,1,1,0);
		pe.down(40);
		
		final String bezeichnung = B2Utils.getWrappedString(cap.toString().trim(),1780,getFont(13),"...")[0];
		
		pe.put(1,8,13,bezeichnung,0);
		pe.put(7,1,12,captionSub,1);
		pe.down(20);
	
		pe.put(0,1,10,"",0); //spalte (linker Rand) mindestens bis /Barcode belegen
	  pe.setVPoint(cap,0,1,1,0,0);
	  pe.setVPoint(cap,8,1,1,1,0);
		pe.fillBox(cap);
	  pe.down(20);
	  
		pe.put(0,1,10,"",0); //spalte (linker Rand) mindestens bis /Barcode belegen
	}
	
	/**
	 * Rebuilds the footer with a rule and "Seite n von" followed by lastPage, incrementing seite
	 * on each call. lastPage then holds the highest page number built so far for this inventory.
	 */
	private void buildFuss() {
		peFuss.initialize();
		peFuss.down(20);
		peFuss.putHLine(0,1,3);
		peFuss.down(40);
		
		seite++;
		lastPage.setString(""+seite);
		peFuss.put(0,1,10,new B2InfoContainer("Seite " + seite + " von ",lastPage),2,0);
	}
	
	public int getRandLinks() {
		return 200;
	}

	public int getRandOben() {
		return 100;
	}
	
	public int getRandRechts() {
		return 100;
	}
	
	public int getRandUnten() {
		return 0;
	}
	
	/**
	 * Sizes 98 and 99 select the barcode font at 18 and 20 times getScale(), truncated to whole
	 * numbers (a scale of 1.5 gives 27 and 30). Every other size comes from B2LayoutDef.
	 */
	public Font getFont(int groesse) {
		if(groesse == 99)
			return Methods2.getBarcodeFont().deriveFont(Font.PLAIN, (int)(20f * getScale()));
			  
		if(groesse == 98)
	  	return  Methods2.getBarcodeFont().deriveFont(Font.PLAIN, (int)(18f * getScale()));
	  			
	  return super.getFont(groesse);
	}
}
