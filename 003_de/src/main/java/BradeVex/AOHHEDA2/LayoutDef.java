/*
 * Lays out printed payment orders (Anordnungen) for a household batch as stacked B2PaperElement
 * blocks, each built on one of the fixed column grids declared in the fields.
 * ieHaushaltPreparePrint walks the batch and prints each Anordnung once per copy;
 * ieAnordnungPreparePrint then emits an optional collective cover page, the account tables of
 * every Zahlpartner through ieZP, and an optional Mitbuchung appendix. Before rows are added,
 * checkVorschub decides whether the page is full. When it is, the open table is closed with a
 * carry-forward sum, ieSeite assembles header, content and footer into peSeite and passes it to
 * collectPage, and a fresh table restarts with the column header and that carry line. The paper
 * elements, the page counter seite and the lastPage containers are shared fields rebuilt in place,
 * so each block must be placed into its parent before its builder runs again.
 */
package BradeVex.AOHHEDA2;

import BradeVex.AOHHEDA.Constants;
import BradeVex.AOHHEDA.IeAnordnung;
import BradeVex.AOHHEDA.IeDavon;
import BradeVex.AOHHEDA.IeFaelligkeit;
import BradeVex.AOHHEDA.IeHaushalt;
import BradeVex.AOHHEDA.IeZahlPartner;

import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Font;
import java.io.InputStream;

/**
 * Extends the base layout with this order form and takes ÜBERTRAG and GESAMTSUMME from Constants
 * to choose between the "Übertrag" and "Gesamt" labels of the sum lines.
 */
public class LayoutDef extends BradeVex.AOHHEDA.LayoutDef implements Constants
{
    /**
     * The page grid has a 2-wide left margin, and every page block is placed in column 1 or, for
     * the Zahlpartner foot on the cover page, column 0.
     */
    protected int[] columnsSeite = {2,1600};
    protected B2PaperElement peSeite = new B2PaperElement(this,columnsSeite);
    
    /**
     * The five header columns add up to 1600: the left block goes in column 1 (780) and the right
     * block in column 3 (775). The 15-wide columns 0, 2 and 4 are where buildSeitenKopf sets the
     * vertical lines of the "TOP" box.
     */
    protected int[] columnsSeitenKopf = {15,780,15,775,15};
    protected B2PaperElement peSeitenKopf = new B2PaperElement(this,columnsSeitenKopf);
    
    protected int[] columnsSeitenKopfLinks = {780};
    protected B2PaperElement peSeitenKopfLinks = new B2PaperElement(this,columnsSeitenKopfLinks);
    
    /**
     * Eight columns, with the "TOPRIGHT" box lines at 0, 5 and 7; labels go in column 1, year,
     * page text and the three Beleg parts in columns 2 to 4, and belKen in column 6.
     */
    protected int[] columnsSeitenKopfRechts = {15,140,70,70,365,15,100,15};
    protected B2PaperElement peSeitenKopfRechts = new B2PaperElement(this,columnsSeitenKopfRechts);
    
    protected int[] columnsSeitenInhalt = {1600};
    protected B2PaperElement peSeitenInhalt = new B2PaperElement(this,columnsSeitenInhalt);
    
    /**
     * Six columns adding up to 1600, with box edges at 0 and 5; labels go in column 1, values in
     * column 2 and the accompanying texts in column 4 (bank account number in 3).
     */
    protected int[] columnsZPKopf = {15,300,270,230,  770,15};
    protected B2PaperElement peZPKopf = new B2PaperElement(this,columnsZPKopf);
    
    protected int[] columnsZPTabelle = {1600};
    protected B2PaperElement peZPTabelle = new B2PaperElement(this,columnsZPTabelle);

    /**
     * Twenty-two columns, indices 0 to 21. The spacer columns 0, 3, 6, 9, 12, 16, 19 and 21 take
     * the vertical lines of every Unterkonto box, and text sits in columns 1, 4, 7, 10, 15, 17 and
     * 20.
     */
    protected int[] columnsZPUnterkonto = {15,180,120,
                                           15,70,130,
                                           15,93,100,
                                           15,53,140,
                                           15,100,120,105,
                                           30,100,110,
                                           15,50,15};
    /**
     * The five Unterkonto elements share one grid so their columns line up: header, the growing
     * row body, the sum line, and the due-date and "davon" sub-rows, which are built one at a time
     * and then copied into peZPUKInhalt.
     */
    protected B2PaperElement peZPUKKopf = new B2PaperElement(this,columnsZPUnterkonto);    
    protected B2PaperElement peZPUKInhalt = new B2PaperElement(this,columnsZPUnterkonto); 
    protected B2PaperElement peZPUKFuss = new B2PaperElement(this,columnsZPUnterkonto); 
    protected B2PaperElement peZPUKFaelligkeit = new B2PaperElement(this,columnsZPUnterkonto); 
    protected B2PaperElement peZPUKDavon = new B2PaperElement(this,columnsZPUnterkonto); 
    
    /**
     * Thirteen columns adding up to 1600, with vertical lines at 0, 3, 6, 9 and 12; text goes in
     * columns 1, 4, 7, 8, 10 and 11, and column 11 holds the amounts.
     */
    protected int[] columnsZPTabelleSachkonto = {15,200,200,15,
                                                 200,200,15,
                                                 200,200,15,
                                                 200,125,15};
    protected B2PaperElement peZPSKKopf = new B2PaperElement(this,columnsZPTabelleSachkonto); 
    protected B2PaperElement peZPSKInhalt = new B2PaperElement(this,columnsZPTabelleSachkonto); 
    protected B2PaperElement peZPSKFuss = new B2PaperElement(this,columnsZPTabelleSachkonto); 
    
    /**
     * Ten columns adding up to 1600, used only by the due-date and "davon" sub-rows that are
     * nested into the Sachkonto body at column 0; text sits in columns 3, 5, 6 and 8.
     */
    protected int[] columnsZPSKFaelligkeit = {15,400,
                                              15,400,
                                              15,170,230,
                                              15,325,
                                              15};
    protected B2PaperElement peZPSKFaelligkeit = new B2PaperElement(this,columnsZPSKFaelligkeit); 
    protected B2PaperElement peZPSKDavon = new B2PaperElement(this,columnsZPSKFaelligkeit); 
    
    /**
     * Nine columns adding up to 1600 for the Mitbuchung appendix, with vertical lines at the even
     * indices 0 to 8 and text in columns 1, 3, 5 and 7.
     */
    protected int[] columnsTabelleMitbuchung = {15,330,50,280,50,530,50,280,15};
    protected B2PaperElement peTabMitKopf = new B2PaperElement(this,columnsTabelleMitbuchung); 
    protected B2PaperElement peTabMitInhalt = new B2PaperElement(this,columnsTabelleMitbuchung); 
    protected B2PaperElement peTabMitFuss = new B2PaperElement(this,columnsTabelleMitbuchung); 
    
    protected int[] columnsZPFuss = {15,1570,15};
    protected B2PaperElement peZPFuss = new B2PaperElement(this,columnsZPFuss);
    
    protected int[] columnsZPFussOben = {15,355,50,150,205,50,355,50,355,15};
    protected B2PaperElement peZPFussOben = new B2PaperElement(this,columnsZPFussOben);
    /**
     * Two alternative grids for the upper Zahlpartner foot, both adding up to 1600: _1 has four
     * text columns (1, 3, 5, 7) and _2 three (1, 3, 5). buildZPFussOben puts one of them into
     * peZPFussOben at column 0.
     */
    protected B2PaperElement peZPFussOben_1 = new B2PaperElement(this,new int[]{15,350,50,350,50,360,50,360,15});
    protected B2PaperElement peZPFussOben_2 = new B2PaperElement(this,new int[]{15,500,50,485,50,485,15});
    
    /**
     * Three boxes spanning columns 1–3, 5–7 and 9–11, with the text of each box in column 2, 6 or
     * 10.
     */
    protected int[] columnsZPFussMitte = {15,20,448,20,50,20,448,20,50,20,448,20,15};
    protected B2PaperElement peZPFussMitte = new B2PaperElement(this,columnsZPFussMitte);

    protected int[] columnsZPFussUnten = {20,1524,20};
    protected B2PaperElement peZPFussUnten = new B2PaperElement(this,columnsZPFussUnten);
    

    protected int[] columnsSeitenFuss = {1600};
    protected B2PaperElement peSeitenFuss = new B2PaperElement(this,columnsSeitenFuss);
    

    /**
     * Trimmed length limit for any middle-foot text; if one text is longer, buildZPFussMitte drops
     * all twelve from size 12 to 10.
     */
    protected static final int FONT_SWITCH_WIDTH = 23;

    /**
     * One-based copy number of the Anordnung being printed. ieHaushaltPreparePrint sets it and
     * buildSeitenFuss reads it to pick the copy label, so it must be set before
     * ieAnordnungPreparePrint runs.
     */
    protected int ixAnzahl = 0;

    /**
     * Number of the next page to emit. It is reset to 1 per copy and again before the Mitbuchung
     * appendix, and it is post-incremented each time a page is collected.
     */
    protected int seite = 1;
    /**
     * Containers that the page header shows as "von n". The header is given the container object
     * itself, and each collected page sets its string to that page's number, so the container ends
     * up holding the last page number of the run: lastPage for order pages and lastPageAnlage for
     * appendix pages.
     */
    protected B2InfoContainer lastPage;
    protected B2InfoContainer lastPageAnlage;
    
    /**
     * Cached font number 70, loaded on the first getFont(70) call and reused after that.
     */
    private Font barcodeFont = null;
    /**
     * Set from the "AoBarcode" property in initialize. It makes the header leave its left half
     * unframed and add the barcode line on the first page.
     */
    private boolean withBarcode;

    public LayoutDef() throws Exception
    {
      super();
      
      // Hochformat
      setDefaultOrientation(1);
    }
    
    @Override
    public void initialize() throws Exception
    {
      // The property is trimmed and compared case-insensitively, so " JA " turns the barcode on; a
      // missing property defaults to "" and turns it off.
      if (properties.getProperty("AoBarcode", "").trim().equalsIgnoreCase("ja"))
        withBarcode = true;
      else
        withBarcode = false;
    }

    @Override
    public void ieHaushaltPreparePrint(IeHaushalt ie) throws Exception {
        ie.setFirstElement();
        
        while (ie.element != null) {
            ixAnzahl = 1;
            // For example, anzahl 3 runs ieAnordnungPreparePrint with ixAnzahl 1, 2 and 3, giving
            // the Kasse copy, the Fachamt copy and "Ausfertigung 3".
            while (ixAnzahl <= ie.element.anzahl) {
                ieAnordnungPreparePrint(ie.element);
                ixAnzahl ++;
            }
            ie.setNextElement();
        }
        
    }

    /**
     * Produces one complete copy of an Anordnung: the optional cover, the Zahlpartner tables, and
     * the optional Mitbuchung appendix. Page numbering starts over with each copy.
     */
    protected void ieAnordnungPreparePrint(IeAnordnung ie) throws Exception {
        seite = 1;
        // Fresh containers per copy, so the "von" count of this copy does not share an object with
        // the previous copy.
        lastPage = new B2InfoContainer(""+seite);
        lastPageAnlage = new B2InfoContainer(""+seite);

        boolean sammelAO = false;
        // The header is built here so that peSeitenKopf has a height before the first capacity and
        // positioning calculations use it; ieSeite rebuilds it for each page.
        buildSeitenKopf(ie, false, false, true);
        // The page footer depends only on the Anordnung and ixAnzahl, so it is built once per copy
        // and ieSeite reuses it on every page.
        buildSeitenFuss(ie);
        // With more than one Zahlpartner, a cover page comes first and takes page 1. peZPFuss is
        // cleared afterwards, and ieZP skips buildZPFuss when sammelAO is set, so later pages
        // carry no Zahlpartner foot.
        if (ie.zahlPartner.size() > 1) {
            buildSammelDeckblatt(ie);
            sammelAO = true;
            peZPFuss.initialize();
        }

        // The table and both bodies are initialized once here. In the normal mode, every
        // Zahlpartner therefore appends its rows to the same bodies and shares page breaks and the
        // running sum.
        peZPTabelle.initialize();
        peZPUKInhalt.initialize();
        peZPSKInhalt.initialize();
        int cnt = 0;
        long uebertrag = 0;
        ie.setFirstElementZP();
        while (ie.elementZP != null) {
            // printHeader is true only for the first Zahlpartner unless extendedMode is set: with
            // cnt pre-incremented, the first pass tests 1 <= 1 and later passes test 2 <= 1 and so
            // on. The returned sum becomes the next Zahlpartner's starting sum.
            uebertrag = ieZP(ie.elementZP, ++cnt <= 1 || extendedMode ? true : false , sammelAO, extendedMode, uebertrag);
            // In the normal mode, a full-width rule separates this Zahlpartner's rows from the
            // next, spanning all 22 Unterkonto columns and all 13 Sachkonto columns.
            if (!extendedMode) {
                peZPUKInhalt.newLine(0.75);
                peZPUKInhalt.putHLine(0, 22, 2);
                peZPUKInhalt.newLine(0.25);
                peZPSKInhalt.newLine(0.75);
                peZPSKInhalt.putHLine(0, 13, 2);
                peZPSKInhalt.newLine(0.25);
                // After the last Zahlpartner, the tables are closed with the grand total and the
                // final page is emitted. Which table is closed depends on whether the last
                // Zahlpartner has Unterkonto or Sachkonto rows.
                if (cnt == ie.zahlPartner.size()) {
                    if (ie.elementZP.unterKonto.size() != 0) {
                        peZPUKInhaltComplete(true, GESAMTSUMME, uebertrag);
                    }
                    if (ie.elementZP.sachKonto.size() != 0) {
                        peZPSKInhaltComplete(true, GESAMTSUMME, uebertrag);
                    }
                    ieSeite(ie, true, false, false);
                }
            }
            else {
                // In extendedMode each Zahlpartner has already emitted its own pages with its own
                // total inside ieZP, so nothing carries over to the next one.
                uebertrag = 0;
            }
            ie.setNextElementZP();
        }                                   
        // Mitbuchung
        if (ie.mitZeile.size() != 0) {
            // The appendix restarts at page 1, and its pages count into lastPageAnlage rather than
            // lastPage.
            seite = 1;
            ieMitbuchung(ie);
        }
    }
    
    /**
     * Fills the Zahlpartner head and its Unterkonto and Sachkonto sections into the shared table,
     * breaking pages as needed, and returns the running sum. uebTrag is the sum carried in from
     * earlier Zahlpartner, and each section starts again from it. In extendedMode the method emits
     * its own final page; otherwise the caller closes the table.
     */
    protected long ieZP(IeZahlPartner ie, boolean printHeader, boolean sammelAO, boolean extendedMode, long uebTrag) throws Exception {
        String zuGunstenLasten = "";
        boolean eindeutigeBst = false;
        boolean ersteSeite = true;
        int cnt = 0; 
        // n is the base number of rows reserved for the summary block of the normal mode; each
        // filled purpose line adds one. The Sachkonto section continues from whatever value the
        // Unterkonto section left.
        int n = 8;
        long uebertrag = uebTrag;
        // In extendedMode each Zahlpartner starts its own table, because the previous one was
        // emitted at the end of the previous call.
        if (extendedMode) peZPTabelle.initialize();
        buildZPKopf(ie);
        if (!sammelAO) buildZPFuss(ie.parent);
        // Unterkonten
        if (ie.unterKonto.size() != 0) { 
            zuGunstenLasten = "";
            cnt = 0;
            // Each section sums from the incoming carry, so when both sections exist, the returned
            // value reflects only the Sachkonto rows.
            uebertrag = uebTrag;
            if (printHeader) {
                buildZPUKKopf(ie);
                peZPTabelle.put(0, peZPUKKopf);
                peZPTabelle.down(peZPUKKopf.getTomsHeight());  
            }
            if (extendedMode) {
                // The sum 1 is a placeholder. buildZPUKFuss leaves the footer empty for a sum of
                // 0, and the placeholder makes it draw one, so the footer's height counts in the
                // capacity checks before the real total is known.
                buildZPUKFuss(GESAMTSUMME, 1);
                peZPUKInhalt.initialize();
            }
            // With exactly one Unterkonto, pages emitted for this section show the Anordnung's
            // buchungsstelle in the header.
            if (ie.unterKonto.size() == 1) eindeutigeBst = true;
            else eindeutigeBst = false;
            // These anchor the "UKONTO" box at the same spacer columns as the header grid. They
            // must be set again after every initialize of the body.
            peZPUKInhalt.setVPoint("UKONTO", 0, 1, 2, 0, 0);
            peZPUKInhalt.setVPoint("UKONTO", 3, 1, 2, 2, 0);
            peZPUKInhalt.setVPoint("UKONTO", 6, 1, 2, 2, 0);
            peZPUKInhalt.setVPoint("UKONTO", 9, 1, 2, 2, 0);
            peZPUKInhalt.setVPoint("UKONTO", 12, 1, 2, 2, 0);
            peZPUKInhalt.setVPoint("UKONTO", 16, 1, 2, 2, 0);
            peZPUKInhalt.setVPoint("UKONTO", 19, 1, 2, 2, 0);
            peZPUKInhalt.setVPoint("UKONTO", 21, 1, 2, 1, 0);
            // The summary lines (amount, Kassenzeichen, due date, partner, bank, purpose) go into
            // the body only in the normal mode; in extendedMode buildZPKopf shows them in the head
            // instead.
            if (!extendedMode) {
                if (ie.zweck2.toExternalString().trim().length() > 0) n++;
                if (ie.zweck3.toExternalString().trim().length() > 0) n++;
                if (ie.zweck4.toExternalString().trim().length() > 0) n++;
                // The reserve is the fixed space taken by the head and foot of the first page, or
                // by the sum line on later pages, plus n rows and up to five account rows. For
                // example, three Unterkonten and a filled zweck2 reserve 9 + 3 = 12 rows, plus the
                // header, body and footer heights, with one spare line. cnt is still 0 here.
                if (checkVorschub(
                        (ersteSeite ? peZPKopf.getTomsHeight() + peZPFuss.getTomsHeight() + 126 + 42
                        : peZPUKFuss.getTomsHeight() + 84 )
                      + n*getZeilenHoehe() + (ie.unterKonto.size() > 5 ? 5 : ie.unterKonto.size()) * getZeilenHoehe() 
                      + peZPUKKopf.getTomsHeight() + peZPUKInhalt.getTomsHeight() + peZPUKFuss.getTomsHeight(), 1)
                      && cnt <= ie.unterKonto.size()) {
                    // A break closes the current body with an "Übertrag" sum line, emits the page,
                    // and from then on treats pages as follow pages, which have no Zahlpartner
                    // head or foot.
                    peZPUKInhaltComplete(ersteSeite, ÜBERTRAG, uebertrag);
                    ieSeite(ie.parent, ersteSeite, eindeutigeBst, false);
                    ersteSeite = false;
                    peZPTabelle.initialize();
                    peZPTabelle.put(0, peZPUKKopf);
                    peZPTabelle.down(peZPUKKopf.getTomsHeight());                            
                    // The new page starts with the column header followed by the sum line just
                    // built, which carries the previous page's total forward.
                    peZPTabelle.put(0, peZPUKFuss);
                    peZPTabelle.down(peZPUKFuss.getTomsHeight());
                    // The cleared body needs its box anchors set again before new rows arrive.
                    peZPUKInhalt.initialize();
                    peZPUKInhalt.setVPoint("UKONTO", 0, 1, 2, 0, 0);
                    peZPUKInhalt.setVPoint("UKONTO", 3, 1, 2, 2, 0);
                    peZPUKInhalt.setVPoint("UKONTO", 6, 1, 2, 2, 0);
                    peZPUKInhalt.setVPoint("UKONTO", 9, 1, 2, 2, 0);
                    peZPUKInhalt.setVPoint("UKONTO", 12, 1, 2, 2, 0);
                    peZPUKInhalt.setVPoint("UKONTO", 16, 1, 2, 2, 0);
                    peZPUKInhalt.setVPoint("UKONTO", 19, 1, 2, 2, 0);
                    peZPUKInhalt.setVPoint("UKONTO", 21, 1, 2, 1, 0);
                }                                    
                peZPUKInhalt.newLine();
                peZPUKInhalt.put(1, 1, 11, "Anordnungsbetrag", 0);
                peZPUKInhalt.put(4, 1, 10, ie.sumBetragUK.toExternalString().trim(), 0, 0);
                // The Kassenzeichen line appears only when the value is non-blank after trimming.
                if (ie.kassenZeichenForDruck.toString().trim().length() > 0) {
                    peZPUKInhalt.newLine();
                    peZPUKInhalt.put(1, 1, 11, "Kassenzeichen", 0);
                    peZPUKInhalt.put(4, 1, 10, ie.kassenZeichenForDruck, 0);
                }
                peZPUKInhalt.newLine();
                peZPUKInhalt.put(1, 1, 11, "Fälligkeit", 0);               
                peZPUKInhalt.put(4, 1, 10, ie.faelligkeit.toExternalString(), 0);
                peZPUKInhalt.newLine();
                peZPUKInhalt.put(1, 1, 11, ie.zahlPartnerBez, 0);
                peZPUKInhalt.put(4, 1, 10, ie.personalNr.toExternalString(), 0);
                peZPUKInhalt.put(7, 1, 10, ie.name.toExternalString(), 0);
                peZPUKInhalt.newLine();
                peZPUKInhalt.put(7, 1, 10, ie.adresse.toExternalString(), 0);
                peZPUKInhalt.newLine();
                peZPUKInhalt.put(1, 1, 11, "Zahlweg", 0);
                peZPUKInhalt.put(4, 1, 10, "BLZ:", 0);
                peZPUKInhalt.put(5, 1, 10, ie.blz.toExternalString().trim(), 0);
                peZPUKInhalt.put(7, 1, 10, "Konto:", 0);
                peZPUKInhalt.put(8, 1, 10, ie.kontoNr.toExternalString().trim(), 0);
                peZPUKInhalt.newLine();
                peZPUKInhalt.put(4, 1, 10, ie.bankBez.toExternalString().trim(), 0);
                peZPUKInhalt.newLine();
                peZPUKInhalt.put(1, 1, 11, "Verwendungszweck", 0);
                peZPUKInhalt.put(4, 1, 10, ie.zweck1.toExternalString(), 0);
                if (ie.zweck2.toExternalString().trim().length() > 0) {
                    peZPUKInhalt.newLine();
                    peZPUKInhalt.put(4, 1, 10, ie.zweck2.toExternalString(), 0);
                }
                if (ie.zweck3.toExternalString().trim().length() > 0) {
                    peZPUKInhalt.newLine();
                    peZPUKInhalt.put(4, 1, 10, ie.zweck3.toExternalString(), 0);
                }
                if (ie.zweck4.toExternalString().trim().length() > 0) {
                    peZPUKInhalt.newLine();
                    peZPUKInhalt.put(4, 1, 10, ie.zweck4.toExternalString(), 0);
                }
                peZPUKInhalt.newLine(0.5);
            }
            ie.setFirstElementUK();
           while (ie.elementUK != null) {
                cnt++;
                // A change of zuGunstLast starts a new group with its label as a heading; a null
                // label never starts one. Every group except the first gets a wider gap above it.
                if (ie.elementUK.zuGunstLast != null && !ie.elementUK.zuGunstLast.equals(zuGunstenLasten)) {
                    if (cnt > 1) peZPUKInhalt.newLine(2.);
                    else peZPUKInhalt.newLine();
                    peZPUKInhalt.put(1, 0, 13, ie.elementUK.zuGunstLast, 0);
                    // When a previous group existed, the sum restarts from the incoming carry. For
                    // example, with uebTrag 0, rows A 10 and A 5 sum to 15, then a row of group B
                    // resets the sum to 0 and adds its own 7.
                    if (!zuGunstenLasten.trim().equals("")) uebertrag = uebTrag;
                    zuGunstenLasten = ie.elementUK.zuGunstLast;
                }
                peZPUKInhalt.newLine();
                peZPUKInhalt.put(1, 1, 12, ie.elementUK.buchStelle.toExternalString(), 0);
                peZPUKInhalt.put(4, 1, 12, ie.elementUK.hülNr.toExternalString(), 0);
                peZPUKInhalt.put(7, 1, 12, ie.elementUK.unterKonto1.toExternalString(), 0);
                peZPUKInhalt.put(10, 1, 12, ie.elementUK.unterKonto2.toExternalString(), 0);
                // The amount goes in column 15, and columns 17 and 20 receive empty entries under
                // the spalt1 and spalt2 headings.
                peZPUKInhalt.put(15, 1, 12, ie.elementUK.betrag.toExternalString(), 1);
                peZPUKInhalt.put(17, 1, 12, "", 0);
                peZPUKInhalt.put(20, 1, 12, "", 2);
                // Rows marked verfFlag get a smaller line below with the verfText and its amount,
                // in the Ukto.2 and amount columns.
                if (ie.elementUK.verfFlag) {
                    peZPUKInhalt.newLine(0.9);
                    peZPUKInhalt.put(15, 1, 10, ie.elementUK.verfBetrag.toExternalString(), 1);
                    peZPUKInhalt.put(10, 1, 10, ie.elementUK.verfText.toExternalString(), 0);
                }
                // Unscaled amounts are summed as longs, and the sum line turns them back into a
                // formatted value through setContentUnscaled. The running sum therefore includes
                // this row before any break below is tested.
                uebertrag+=ie.elementUK.betrag.getContentUnscaled();
                // The "MK:" line joins six fields with single spaces after trimming each one, and
                // appears only when sabute is non-blank.
                if (ie.elementUK.sabute.toExternalString().trim().length() > 0) {
                    peZPUKInhalt.newLine(0.9);
                    peZPUKInhalt.put(1, 1, 10, "MK: " + ie.elementUK.sabute.toExternalString().trim() + " " + 
                                                              ie.elementUK.glieder.toExternalString().trim() + " " + 
                                                              ie.elementUK.grupie.toExternalString().trim() + " " + 
                                                              ie.elementUK.untkon1.toExternalString().trim() + " " + 
                                                              ie.elementUK.masart.toExternalString().trim() + " " +
                                                              ie.elementUK.masnum.toExternalString().trim() , 0);
                    peZPUKInhalt.newLine();
                }
                if (ie.elementUK.frescl.toExternalString().trim().length() > 0) {
                    peZPUKInhalt.newLine(0.9);
                    peZPUKInhalt.put(1, 1, 10, "FS: " + ie.elementUK.frescl.toExternalString().trim() , 0);
                    peZPUKInhalt.newLine();
                }
                // Each due date is built as its own sub-row, and the capacity test counts the
                // sub-row before it is added, so the break happens before it and not after.
                ie.elementUK.setFirstElementF();
                while (ie.elementUK.elementF != null) {
                    buildZPUKFaelligkeit(ie.elementUK.elementF);
                    if (checkVorschub((ersteSeite ? peZPKopf.getTomsHeight() + peZPFuss.getTomsHeight() + 126 + 42
                                      : peZPUKFuss.getTomsHeight() + 84) + peZPUKKopf.getTomsHeight() 
                                                         + peZPUKInhalt.getTomsHeight() + peZPUKFaelligkeit.getTomsHeight() 
                                                         + peZPUKFuss.getTomsHeight(), 0)
                                                         && cnt <= ie.unterKonto.size()) {
                        peZPUKInhaltComplete(ersteSeite, ÜBERTRAG, uebertrag);
                        ieSeite(ie.parent, ersteSeite, eindeutigeBst, false); 
                        ersteSeite = false;
                        peZPTabelle.initialize();
                        peZPTabelle.put(0, peZPUKKopf);
                        peZPTabelle.down(peZPUKKopf.getTomsHeight());                            
                        peZPTabelle.put(0, peZPUKFuss);
                        peZPTabelle.down(peZPUKFuss.getTomsHeight());
                        peZPUKInhalt.initialize();
                        peZPUKInhalt.setVPoint("UKONTO", 0, 1, 2, 0, 0);
                        peZPUKInhalt.setVPoint("UKONTO", 3, 1, 2, 2, 0);
                        peZPUKInhalt.setVPoint("UKONTO", 6, 1, 2, 2, 0);
                        peZPUKInhalt.setVPoint("UKONTO", 9, 1, 2, 2, 0);
                        peZPUKInhalt.setVPoint("UKONTO", 12, 1, 2, 2, 0);
                        peZPUKInhalt.setVPoint("UKONTO", 16, 1, 2, 2, 0);
                        peZPUKInhalt.setVPoint("UKONTO", 19, 1, 2, 2, 0);
                        peZPUKInhalt.setVPoint("UKONTO", 21, 1, 2, 1, 0);
                    }
                    // The body moves down by the sub-row's height and the sub-row is then placed
                    // there.
                    peZPUKInhalt.down(peZPUKFaelligkeit.getHeight());
                    peZPUKInhalt.put(0, peZPUKFaelligkeit);
                    ie.elementUK.setNextElementF();
                }                              
                // "davon" sub-rows follow the due dates and are handled the same way, with their
                // own capacity test per entry.
                ie.elementUK.setFirstElementV();
                while (ie.elementUK.elementV != null) {
                    buildZPUKDavon(ie.elementUK.elementV);
                    if (checkVorschub((ersteSeite ? peZPKopf.getTomsHeight() + peZPFuss.getTomsHeight() + 126 + 42
                                      : peZPUKFuss.getTomsHeight() + 84) + peZPUKKopf.getTomsHeight() 
                                                         + peZPUKInhalt.getTomsHeight() + peZPUKDavon.getTomsHeight() 
                                                         + peZPUKFuss.getTomsHeight(), 0)
                                                         && cnt <= ie.unterKonto.size()) {
                        peZPUKInhaltComplete(ersteSeite, ÜBERTRAG, uebertrag);
                        ieSeite(ie.parent, ersteSeite, eindeutigeBst, false); 
                        ersteSeite = false;
                        peZPTabelle.initialize();
                        peZPTabelle.put(0, peZPUKKopf);
                        peZPTabelle.down(peZPUKKopf.getTomsHeight());                            
                        peZPTabelle.put(0, peZPUKFuss);
                        peZPTabelle.down(peZPUKFuss.getTomsHeight());
                        peZPUKInhalt.initialize();
                        peZPUKInhalt.setVPoint("UKONTO", 0, 1, 2, 0, 0);
                        peZPUKInhalt.setVPoint("UKONTO", 3, 1, 2, 2, 0);
                        peZPUKInhalt.setVPoint("UKONTO", 6, 1, 2, 2, 0);
                        peZPUKInhalt.setVPoint("UKONTO", 9, 1, 2, 2, 0);
                        peZPUKInhalt.setVPoint("UKONTO", 12, 1, 2, 2, 0);
                        peZPUKInhalt.setVPoint("UKONTO", 16, 1, 2, 2, 0);
                        peZPUKInhalt.setVPoint("UKONTO", 19, 1, 2, 2, 0);
                        peZPUKInhalt.setVPoint("UKONTO", 21, 1, 2, 1, 0);
                    }                            
                    peZPUKInhalt.down(peZPUKDavon.getHeight());
                    peZPUKInhalt.put(0, peZPUKDavon);
                    ie.elementUK.setNextElementV();
                }

                // An extra line separates an account that had sub-rows from the next account.
                if (ie.elementUK.membersF.size() > 0 || ie.elementUK.membersV.size() > 0) peZPUKInhalt.newLine();
                // Unlike the earlier tests, this one uses a strict < and so never breaks after the
                // last account. The closing total, placed either here in extendedMode or by the
                // caller, then finishes that page.
                if (checkVorschub((ersteSeite ? peZPKopf.getTomsHeight() + peZPFuss.getTomsHeight() + 126 + 42
                                  : peZPUKFuss.getTomsHeight() + 84) + peZPUKKopf.getTomsHeight() + peZPUKInhalt.getTomsHeight() 
                                                     + peZPUKFuss.getTomsHeight(), 0)
                                                     && cnt < ie.unterKonto.size()) {
                    peZPUKInhaltComplete(ersteSeite, ÜBERTRAG, uebertrag);
                    ieSeite(ie.parent, ersteSeite, eindeutigeBst, false); 
                    ersteSeite = false;
                    peZPTabelle.initialize();
                    peZPTabelle.put(0, peZPUKKopf);
                    peZPTabelle.down(peZPUKKopf.getTomsHeight());                            
                    peZPTabelle.put(0, peZPUKFuss);
                    peZPTabelle.down(peZPUKFuss.getTomsHeight());
                    peZPUKInhalt.initialize();
                    peZPUKInhalt.setVPoint("UKONTO", 0, 1, 2, 0, 0);
                    peZPUKInhalt.setVPoint("UKONTO", 3, 1, 2, 2, 0);
                    peZPUKInhalt.setVPoint("UKONTO", 6, 1, 2, 2, 0);
                    peZPUKInhalt.setVPoint("UKONTO", 9, 1, 2, 2, 0);
                    peZPUKInhalt.setVPoint("UKONTO", 12, 1, 2, 2, 0);
                    peZPUKInhalt.setVPoint("UKONTO", 16, 1, 2, 2, 0);
                    peZPUKInhalt.setVPoint("UKONTO", 19, 1, 2, 2, 0);
                    peZPUKInhalt.setVPoint("UKONTO", 21, 1, 2, 1, 0);
                }          
                ie.setNextElementUK();
            }
            // In extendedMode each Zahlpartner closes its Unterkonto table with its own total.
            if (extendedMode) {
              peZPUKInhaltComplete(ersteSeite, GESAMTSUMME, uebertrag);
            }
        }
        // Sachkonten
        if (ie.sachKonto.size() != 0) {
            zuGunstenLasten = "";
            cnt = 0;
            // The Sachkonto section repeats the Unterkonto flow on the 13-column grid, starting
            // again from the incoming carry.
            uebertrag = uebTrag;
            if (printHeader) {
                buildZPSKKopf();
                peZPTabelle.put(0, peZPSKKopf);
                peZPTabelle.down(peZPSKKopf.getTomsHeight());  
            }
            if (extendedMode) {
                buildZPSKFuss(GESAMTSUMME, 1);
                peZPSKInhalt.initialize();
            }
            if (ie.sachKonto.size() == 1) eindeutigeBst = true;
            else eindeutigeBst = false;
            peZPSKInhalt.setVPoint("SKONTO", 0, 1, 2, 0, 0);
            peZPSKInhalt.setVPoint("SKONTO", 3, 1, 2, 2, 0);
            peZPSKInhalt.setVPoint("SKONTO", 6, 1, 2, 2, 0);
            peZPSKInhalt.setVPoint("SKONTO", 9, 1, 2, 2, 0);
            peZPSKInhalt.setVPoint("SKONTO", 12, 1, 2, 1, 0);
            if (!extendedMode) {
                // Here zweck1 also counts as a line, in addition to zweck2 to zweck4.
                if (ie.zweck1.toExternalString().trim().length() > 0) n++;
                if (ie.zweck2.toExternalString().trim().length() > 0) n++;
                if (ie.zweck3.toExternalString().trim().length() > 0) n++;
                if (ie.zweck4.toExternalString().trim().length() > 0) n++;
                if (checkVorschub(
                        (ersteSeite ? peZPKopf.getTomsHeight() + peZPFuss.getTomsHeight() + 126 + 42
                        : peZPSKFuss.getTomsHeight() + 84 ) 
                    
                                   + n*getZeilenHoehe() + (ie.sachKonto.size() > 5 ? 5 : ie.sachKonto.size()) * getZeilenHoehe() 
                                                     + peZPSKKopf.getTomsHeight() + peZPSKInhalt.getTomsHeight() + peZPSKFuss.getTomsHeight(), 1)
                                                     && cnt <= ie.sachKonto.size()) {
                    peZPSKInhaltComplete(ersteSeite, ÜBERTRAG, uebertrag);
                    ieSeite(ie.parent, ersteSeite, eindeutigeBst, false); 
                    ersteSeite = false;
                    peZPTabelle.initialize();
                    peZPTabelle.put(0, peZPSKKopf);
                    peZPTabelle.down(peZPSKKopf.getTomsHeight());                            
                    peZPTabelle.put(0, peZPSKFuss);
                    peZPTabelle.down(peZPSKFuss.getTomsHeight());
                    peZPSKInhalt.initialize();
                    peZPSKInhalt.setVPoint("SKONTO", 0, 1, 2, 0, 0);
                    peZPSKInhalt.setVPoint("SKONTO", 3, 1, 2, 2, 0);
                    peZPSKInhalt.setVPoint("SKONTO", 6, 1, 2, 2, 0);
                    peZPSKInhalt.setVPoint("SKONTO", 9, 1, 2, 2, 0);
                    peZPSKInhalt.setVPoint("SKONTO", 12, 1, 2, 1, 0);
                }
                // The Sachkonto summary shows personal number and name on the first line and puts
                // the labels next to their values instead of in a separate label column.
                peZPSKInhalt.newLine();
                peZPSKInhalt.put(1, 1, 11, ie.personalNr.toExternalString(), 0);
                peZPSKInhalt.put(2, 1, 10, ie.name.toExternalString(), 0);
                peZPSKInhalt.newLine();
                peZPSKInhalt.put(2, 1, 10, ie.adresse.toExternalString(), 0);
                // The bank line is started only if at least one of account number, BLZ or bank
                // name is filled, and each of them is printed only when non-blank.
                if (ie.kontoNr.toExternalString().trim().length() > 0 || ie.blz.toExternalString().trim().length() > 0 || ie.bankBez.toExternalString().trim().length() > 0) peZPSKInhalt.newLine();
                if (ie.kontoNr.toExternalString().trim().length() > 0) {
                    peZPSKInhalt.put(4, 1, 11, "Konto-Nr.:", 0);
                    peZPSKInhalt.put(5, 1, 10, ie.kontoNr.toExternalString().trim(), 0);                 
                }
                if (ie.blz.toExternalString().trim().length() > 0) {
                    peZPSKInhalt.put(7, 1, 11, "BLZ:", 0);
                    peZPSKInhalt.put(8, 1, 10, ie.blz.toExternalString().trim(), 0);
                }
                if (ie.bankBez.toExternalString().trim().length() > 0) {
                    peZPSKInhalt.put(10, 1, 10, ie.bankBez.toExternalString(), 0);      
                }       
                peZPSKInhalt.newLine();
                peZPSKInhalt.put(4, 1, 11, "Kassenz.:", 0); 
                peZPSKInhalt.put(5, 1, 10, ie.kassenZeichenForDruck, 0);         
                peZPSKInhalt.put(7, 1, 11, "Fälligkeit:", 0);               
                peZPSKInhalt.put(8, 1, 10, ie.faelligkeit.toExternalString(), 0);   
                peZPSKInhalt.put(10, 1, 11, "Betrag: ", 0);
                peZPSKInhalt.put(11, 1, 10, ie.sumBetragSK.toExternalString().trim(), 0, 0);
                peZPSKInhalt.newLine();
                peZPSKInhalt.put(4, 1, 11, "Verwendungszweck:", 0);
                peZPSKInhalt.put(5, 1, 10, ie.zweck1.toExternalString(), 0);
                if (ie.zweck2.toExternalString().trim().length() > 0) {
                    peZPSKInhalt.newLine();
                    peZPSKInhalt.put(5, 1, 10, ie.zweck2.toExternalString(), 0);
                }
                if (ie.zweck3.toExternalString().trim().length() > 0) {
                    peZPSKInhalt.newLine();
                    peZPSKInhalt.put(5, 1, 10, ie.zweck3.toExternalString(), 0);
                }
                if (ie.zweck4.toExternalString().trim().length() > 0) {
                    peZPSKInhalt.newLine();
                    peZPSKInhalt.put(5, 1, 10, ie.zweck4.toExternalString(), 0);
                }
            }
            ie.setFirstElementSK();
            while (ie.elementSK != null) {
                cnt++;
                // Grouping by zuGunstLast and resetting the sum work as in the Unterkonto section.
                if (ie.elementSK.zuGunstLast != null && !ie.elementSK.zuGunstLast.equals(zuGunstenLasten)) {
                    if (cnt > 1) peZPSKInhalt.newLine(2.);
                    else peZPSKInhalt.newLine();
                    peZPSKInhalt.put(1, 0, 13, ie.elementSK.zuGunstLast, 0);
                    if (!zuGunstenLasten.trim().equals("")) uebertrag = uebTrag;
                    zuGunstenLasten = ie.elementSK.zuGunstLast;
                }
                peZPSKInhalt.newLine();
                peZPSKInhalt.put(1, 1, 12, ie.elementSK.buchStelle.toExternalString(), 0);
                peZPSKInhalt.put(4, 1, 12, ie.elementSK.hülNr.toExternalString(), 0);
                peZPSKInhalt.put(7, 1, 12, ie.elementSK.sachKonto.toExternalString(), 0);
                // The amount goes in column 11, the widest column before the closing spacer,
                // matching the "Betrag" heading.
                peZPSKInhalt.put(11, 1, 12, ie.elementSK.betrag.toExternalString(), 1);
                if (ie.elementSK.verfFlag) {
                    peZPSKInhalt.newLine(0.9);
                    peZPSKInhalt.put(11, 1, 10, ie.elementSK.verfBetrag.toExternalString(), 1);
                    peZPSKInhalt.put(8, 1, 10, ie.elementSK.verfText.toExternalString(), 0);                         
                }
                uebertrag+=ie.elementSK.betrag.getContentUnscaled();
                if (!ie.elementSK.sabute.toExternalString().trim().equals("")) {
                    peZPSKInhalt.newLine(0.9);
                    peZPSKInhalt.put(1, 1, 10, "MK: " + ie.elementSK.sabute.toExternalString().trim() + " " + 
                                                              ie.elementSK.glieder.toExternalString().trim() + " " + 
                                                              ie.elementSK.grupie.toExternalString().trim() + " " + 
                                                              ie.elementSK.untkon1.toExternalString().trim() + " " + 
                                                              ie.elementSK.masart.toExternalString().trim() + " " +
                                                              ie.elementSK.masnum.toExternalString().trim() , 0);
                }

                if (ie.elementSK.frescl.toExternalString().trim().length() > 0) {
                    peZPSKInhalt.newLine(0.9);
                    peZPSKInhalt.put(1, 1, 10, "FS: " + ie.elementSK.frescl.toExternalString().trim() , 0);
                    peZPSKInhalt.newLine();
                }

                ie.elementSK.setFirstElementF();
                while (ie.elementSK.elementF != null) {
                    // Due-date sub-rows use the separate 10-column grid and are nested into the
                    // Sachkonto body at column 0.
                    buildZSKFaelligkeit(ie.elementSK.elementF);
                    if (checkVorschub((ersteSeite ? peZPKopf.getTomsHeight() + peZPFuss.getTomsHeight() + 126 + 42 : peZPSKFuss.getTomsHeight() + 84) 
                                                         + peZPSKKopf.getTomsHeight() + peZPSKInhalt.getTomsHeight() + peZPSKFaelligkeit.getTomsHeight() 
                                                         + peZPSKFuss.getTomsHeight(), 0)
                                                         && cnt <= ie.sachKonto.size()) {
                        peZPSKInhaltComplete(ersteSeite, ÜBERTRAG, uebertrag);
                        ieSeite(ie.parent, ersteSeite, eindeutigeBst, false); 
                        ersteSeite = false;
                        peZPTabelle.initialize();
                        peZPTabelle.put(0, peZPSKKopf);
                        peZPTabelle.down(peZPSKKopf.getTomsHeight());                            
                        peZPTabelle.put(0, peZPSKFuss);
                        peZPTabelle.down(peZPSKFuss.getTomsHeight());
                        peZPSKInhalt.initialize();
                        peZPSKInhalt.setVPoint("SKONTO", 0, 1, 2, 0, 0);
                        peZPSKInhalt.setVPoint("SKONTO", 3, 1, 2, 2, 0);
                        peZPSKInhalt.setVPoint("SKONTO", 6, 1, 2, 2, 0);
                        peZPSKInhalt.setVPoint("SKONTO", 9, 1, 2, 2, 0);
                        peZPSKInhalt.setVPoint("SKONTO", 12, 1, 2, 1, 0);
                    }
                    peZPSKInhalt.down(peZPSKFaelligkeit.getHeight());
                    peZPSKInhalt.put(0, peZPSKFaelligkeit);
                    ie.elementSK.setNextElementF();
                }                              
                ie.elementSK.setFirstElementV();
                while (ie.elementSK.elementV != null) {
                    buildZSKDavon(ie.elementSK.elementV);
                    if (checkVorschub((ersteSeite ? peZPKopf.getTomsHeight() + peZPFuss.getTomsHeight() + 126 + 42
                                      : peZPSKFuss.getTomsHeight() + 84) + peZPSKKopf.getTomsHeight() 
                                                         + peZPSKInhalt.getTomsHeight() + peZPSKDavon.getTomsHeight() 
                                                         + peZPSKFuss.getTomsHeight(), 0)
                                                         && cnt <= ie.sachKonto.size()) {
                        peZPSKInhaltComplete(ersteSeite, ÜBERTRAG, uebertrag);
                        ieSeite(ie.parent, ersteSeite, eindeutigeBst, false);
                        ersteSeite = false;  
                        peZPTabelle.initialize();
                        peZPTabelle.put(0, peZPSKKopf);
                        peZPTabelle.down(peZPSKKopf.getTomsHeight());                            
                        peZPTabelle.put(0, peZPSKFuss);
                        peZPTabelle.down(peZPSKFuss.getTomsHeight());
                        peZPSKInhalt.initialize();
                        peZPSKInhalt.setVPoint("SKONTO", 0, 1, 2, 0, 0);
                        peZPSKInhalt.setVPoint("SKONTO", 3, 1, 2, 2, 0);
                        peZPSKInhalt.setVPoint("SKONTO", 6, 1, 2, 2, 0);
                        peZPSKInhalt.setVPoint("SKONTO", 9, 1, 2, 2, 0);
                        peZPSKInhalt.setVPoint("SKONTO", 12, 1, 2, 1, 0);
                    }                            
                    peZPSKInhalt.down(peZPSKDavon.getHeight());
                    peZPSKInhalt.put(0, peZPSKDavon);
                    ie.elementSK.setNextElementV();
                }

                if (ie.elementSK.membersF.size() > 0 || ie.elementSK.membersV.size() > 0) peZPSKInhalt.newLine();
                // This last test per account again uses a strict <, so a page never breaks after
                // the final Sachkonto.
                if (checkVorschub((ersteSeite ? peZPKopf.getHeight() + peZPFuss.getHeight() + 126 + 42 : peZPSKFuss.getTomsHeight() + 84) 
                                   + peZPSKKopf.getHeight() + peZPSKInhalt.getHeight() + peZPSKFuss.getTomsHeight(), 0)
                                                     && cnt < ie.sachKonto.size()) {
                    peZPSKInhaltComplete(ersteSeite, ÜBERTRAG, uebertrag);
                    ieSeite(ie.parent, ersteSeite, eindeutigeBst, false);
                    ersteSeite = false;
                    peZPTabelle.initialize();
                    peZPTabelle.put(0, peZPSKKopf);
                    peZPTabelle.down(peZPSKKopf.getTomsHeight());                            
                    peZPTabelle.put(0, peZPSKFuss);
                    peZPTabelle.down(peZPSKFuss.getTomsHeight());
                    peZPSKInhalt.initialize();
                    peZPSKInhalt.setVPoint("SKONTO", 0, 1, 2, 0, 0);
                    peZPSKInhalt.setVPoint("SKONTO", 3, 1, 2, 2, 0);
                    peZPSKInhalt.setVPoint("SKONTO", 6, 1, 2, 2, 0);
                    peZPSKInhalt.setVPoint("SKONTO", 9, 1, 2, 2, 0);
                    peZPSKInhalt.setVPoint("SKONTO", 12, 1, 2, 1, 0);
                }          
                ie.setNextElementSK();
            }
            // In extendedMode each Zahlpartner closes its Sachkonto table with its own total.
            if (extendedMode) {
              peZPSKInhaltComplete(ersteSeite, GESAMTSUMME, uebertrag);
            }
        }
        // In extendedMode each Zahlpartner ends on its own page here; in the normal mode the
        // caller emits the last page after the final Zahlpartner.
        if (extendedMode) {
          ieSeite(ie.parent, ersteSeite, eindeutigeBst, false);
          ersteSeite = false;    
        }    
        // The returned sum is that of the last section processed, or uebTrag unchanged when the
        // Zahlpartner has no rows.
        return uebertrag;
    }
    
    /**
     * Prints the Mitbuchung rows as an appendix table with two separately summed amount columns.
     * It breaks pages with "Übertrag" lines and ends with a "Gesamt" line, and all its pages are
     * flagged as appendix pages.
     */
    protected void ieMitbuchung(IeAnordnung ie) throws Exception {        
        long uebertrag1 = 0;
        long uebertrag2 = 0;
        int cnt = 0;

        peZPTabelle.initialize();
        
        // The footer is built once with zero sums before any row, so its height is known for the
        // first capacity test.
        buildMitFuss(GESAMTSUMME, uebertrag1, uebertrag2);
        buildMitKopf();
        peZPTabelle.put(0, peTabMitKopf);
        peZPTabelle.down(peTabMitKopf.getTomsHeight());

        peTabMitInhalt.initialize();
        peTabMitInhalt.setVPoint("MITINHALT", 0, 1, 2, 0, 0);
        peTabMitInhalt.setVPoint("MITINHALT", 2, 1, 2, 2, 0);
        peTabMitInhalt.setVPoint("MITINHALT", 4, 1, 2, 2, 0);
        peTabMitInhalt.setVPoint("MITINHALT", 6, 1, 2, 2, 0);
        peTabMitInhalt.setVPoint("MITINHALT", 8, 1, 2, 1, 0);
        ie.setFirstElementMit();
        while (ie.elementMit != null) {
            // Both sums include the current row before it is printed, so a break triggered by this
            // row carries it in the "Übertrag" line.
            uebertrag1+=ie.elementMit.betrag1.getContentUnscaled();
            uebertrag2+=ie.elementMit.betrag2.getContentUnscaled();    
            cnt++;
            // A row with a buchStelle, other than the first row, gets extra space above it, which
            // separates rows that start a new booking place.
            if (cnt > 1 && ie.elementMit.buchStelle.toExternalString().trim().length()>0) peTabMitInhalt.newLine(1.25);
            else peTabMitInhalt.newLine();
            peTabMitInhalt.put(1, 1, 12, ie.elementMit.buchStelle.toExternalString(), 0);
            // An amount1 of zero is left blank, while amount2 is always printed.
            if (!(ie.elementMit.betrag1.getContentUnscaled() == 0))peTabMitInhalt.put(3, 1, 12, ie.elementMit.betrag1.toExternalString(), 1);
            peTabMitInhalt.put(5, 1, 12, ie.elementMit.konto1.toExternalString() + " " + 
                                                  ie.elementMit.konto2.toExternalString(), 0);
            peTabMitInhalt.put(7, 1, 12, ie.elementMit.betrag2.toExternalString(), 1);    

            // The test runs after the row is in the body, so the row that fills the page stays on
            // it. cnt never exceeds the list size inside the loop, so the second condition always
            // holds.
            if (this.checkVorschub(peTabMitKopf.getTomsHeight() +
                                   peTabMitInhalt.getTomsHeight() +
                                   peTabMitFuss.getTomsHeight() + 84, 0)
                                   && cnt <= ie.mitZeile.size()) {
                buildMitFuss(ÜBERTRAG, uebertrag1, uebertrag2);
                // The body's cursor moves to the bottom of the usable height, minus the page
                // header, page footer, table header and sum line. The box is closed there, so it
                // stretches down the page no matter how many rows it holds.
                peTabMitInhalt.setPosition(getNutzHoehe() - (peSeitenKopf.getTomsHeight() +
                                                             peSeitenFuss.getTomsHeight() +
                                                             peTabMitKopf.getTomsHeight() +
                                                             peTabMitFuss.getTomsHeight()));
                // Moving back 2.5 lines leaves room for the sum line, which is placed right under
                // the box.
                peTabMitInhalt.newLine(-2.5);
                peTabMitInhalt.paintBox("MITINHALT");
                peTabMitInhalt.put(0, peTabMitFuss);
                peZPTabelle.put(0, peTabMitInhalt);
                // The appendix flag makes the header show "Anlage Mitbuchung" and count pages in
                // lastPageAnlage.
                ieSeite(ie, false, false, true);    
                peZPTabelle.initialize();
                peZPTabelle.put(0, peTabMitKopf);
                peZPTabelle.down(peTabMitKopf.getTomsHeight());
                peTabMitInhalt.initialize();
                peTabMitInhalt.setVPoint("MITINHALT", 0, 1, 2, 0, 0);
                peTabMitInhalt.setVPoint("MITINHALT", 2, 1, 2, 2, 0);
                peTabMitInhalt.setVPoint("MITINHALT", 4, 1, 2, 2, 0);
                peTabMitInhalt.setVPoint("MITINHALT", 6, 1, 2, 2, 0);
                peTabMitInhalt.setVPoint("MITINHALT", 8, 1, 2, 1, 0);
            }
            ie.setNextElementMit();
        }
        // The final page always closes with the "Gesamt" line over all rows.
        buildMitFuss(GESAMTSUMME, uebertrag1, uebertrag2);
        peTabMitInhalt.setPosition(getNutzHoehe() - (peSeitenKopf.getTomsHeight() +
                                                     peSeitenFuss.getTomsHeight() +
                                                     peTabMitKopf.getTomsHeight() +
                                                     peTabMitFuss.getTomsHeight()));
        peTabMitInhalt.newLine(-2.5);
        peTabMitInhalt.paintBox("MITINHALT");
        peTabMitInhalt.put(0, peTabMitFuss);
        peZPTabelle.put(0, peTabMitInhalt);
        ieSeite(ie, false, false, true);        
    }

    /**
     * Assembles and collects one page: the header is rebuilt for the current page number, then the
     * content is chosen by ersteSeite, and the footer built earlier is reused. Afterwards the page
     * number goes into the matching counter container.
     */
    protected void ieSeite(IeAnordnung ie, boolean ersteSeite, boolean includeBst, boolean kzMitbuchung) throws Exception {
        peSeite.initialize();
        
        // The header is rebuilt here because it shows the current seite.
        buildSeitenKopf(ie, includeBst, kzMitbuchung, ersteSeite);
        if (ersteSeite) buildInhaltErsteSeite();
        else buildInhaltFolgeseite();      
        
        // Content starts one line below the header.
        peSeite.setPosition(0);
        peSeite.put(1, peSeitenKopf);
        peSeite.down(peSeitenKopf.getTomsHeight());
        peSeite.newLine();
        peSeite.put(1, peSeitenInhalt);
        
        // The footer is anchored to the bottom of the usable height, not to the end of the
        // content.
        peSeite.setPosition(getNutzHoehe() - peSeitenFuss.getTomsHeight());
        peSeite.put(1, peSeitenFuss);
        collectPage(peSeite);
        // Post-increment: the page just collected stores its own number, then seite moves on. For
        // example, the first page stores "1" and leaves seite at 2.
        if (kzMitbuchung) lastPageAnlage.setString(""+seite++);
        else lastPage.setString(""+seite++);
    }
 
    /**
     * Returns true when the fixed top reserve of 231, the page footer, pixelReserve and
     * lineReserve plus two rows would exceed the usable height. For example, with a footer of 60,
     * a reserve of 1000, lineReserve 0 and a row height of 40, the total is 231 + 60 + 1000 + 80 =
     * 1371, which breaks on a usable height of 1300.
     */
    protected boolean checkVorschub(int pixelReserve, int lineReserve) throws Exception {
        if (231 + peSeitenFuss.getTomsHeight() + pixelReserve + (lineReserve + 2) * getZeilenHoehe() > getNutzHoehe())
            return true;
        else 
            return false;       
    }
    
    /**
     * Closes the Unterkonto body for the current page: it builds the sum line, stretches the
     * "UKONTO" box to the bottom of the available height, appends the sum line and places the body
     * into the shared table.
     */
    protected void peZPUKInhaltComplete(boolean ersteSeite, int kzÜbertrag, long uebertrag) throws Exception {
        buildZPUKFuss(kzÜbertrag, uebertrag);
        // The available height subtracts the page header and footer, the table header and sum
        // line, and on the first page also the Zahlpartner head and foot.
        peZPUKInhalt.setPosition(getNutzHoehe() - (peSeitenKopf.getTomsHeight() + peSeitenFuss.getTomsHeight() +
                                                   peZPUKKopf.getTomsHeight() + peZPUKFuss.getTomsHeight() +
                                                   (ersteSeite ? peZPKopf.getTomsHeight() + peZPFuss.getTomsHeight(): 0)));
        // The first page backs up one line more than follow pages, because its Zahlpartner foot is
        // placed 1.5 lines higher by buildInhaltErsteSeite.
        if (ersteSeite) peZPUKInhalt.newLine(-3.5);
        else peZPUKInhalt.newLine(-2.5);
        peZPUKInhalt.paintBox("UKONTO");
        peZPUKInhalt.put(0, peZPUKFuss); 
        peZPTabelle.put(0, peZPUKInhalt);
    }
    
    /**
     * This is the Sachkonto counterpart of peZPUKInhaltComplete, closing the "SKONTO" box with the
     * same height calculation.
     */
    protected void peZPSKInhaltComplete(boolean ersteSeite, int kzÜbertrag, long uebertrag) throws Exception {
        buildZPSKFuss(kzÜbertrag, uebertrag);
        peZPSKInhalt.setPosition(getNutzHoehe() - (peSeitenKopf.getTomsHeight() + peSeitenFuss.getTomsHeight() +
                peZPSKKopf.getTomsHeight() + peZPSKFuss.getTomsHeight() +
                (ersteSeite ? peZPKopf.getTomsHeight() + peZPFuss.getTomsHeight(): 0)));
        if (ersteSeite) peZPSKInhalt.newLine(-3.5);
        else peZPSKInhalt.newLine(-2.5);
        peZPSKInhalt.paintBox("SKONTO");
        peZPSKInhalt.put(0, peZPSKFuss); 
        peZPTabelle.put(0, peZPSKInhalt);
    }
    
        
    /**
     * The first page stacks the Zahlpartner head, a blank line and the table, then anchors the
     * Zahlpartner foot just above the page footer, moved up 1.5 lines.
     */
    protected void buildInhaltErsteSeite() throws Exception {
        peSeitenInhalt.initialize();
        peSeitenInhalt.put(0, peZPKopf);
        peSeitenInhalt.down(peZPKopf.getTomsHeight());
        peSeitenInhalt.newLine();
        peSeitenInhalt.put(0, peZPTabelle);

        peSeitenInhalt.setPosition(getNutzHoehe() -  peSeitenKopf.getTomsHeight()
                                  - peZPFuss.getTomsHeight() - peSeitenFuss.getTomsHeight()
                                  );
        peSeitenInhalt.newLine(-1.5);
        peSeitenInhalt.put(0, peZPFuss);

    }
    
    /**
     * Follow pages hold only the table; the head and foot of the Zahlpartner appear on the first
     * page alone.
     */
    protected void buildInhaltFolgeseite() throws Exception {
        peSeitenInhalt.initialize();
        peSeitenInhalt.put(0, peZPTabelle);
    }

    /**
     * Builds the framed page header from a left block and a right block. Its height is that of the
     * taller block plus half a line.
     */
    protected void buildSeitenKopf(IeAnordnung ie, boolean includeBst, boolean kzMitbuchung, boolean ersteSeite) throws Exception {
        peSeitenKopf.initialize();
        // With a barcode, the top rule and box start at column 2, so the left half, which carries
        // the barcode, stays unframed. Otherwise the box spans from column 0 and encloses both
        // halves.
        if (withBarcode)
        {
          peSeitenKopf.putHLine(3, 2, 2);
          peSeitenKopf.setVPoint("TOP", 2, 1, 2, 1, 0);
          peSeitenKopf.setVPoint("TOP", 4, 1, 2, 1, 0);
        }
        else
        {
          peSeitenKopf.putHLine(0, 5, 2);
          peSeitenKopf.setVPoint("TOP", 0, 1, 2, 0, 0);
          peSeitenKopf.setVPoint("TOP", 2, 1, 2, 1, 0);
          peSeitenKopf.setVPoint("TOP", 4, 1, 2, 1, 0);        
        }
        
        buildSeitenKopfLinks(ie, ersteSeite);
        peSeitenKopf.put(1, peSeitenKopfLinks);
        
        buildSeitenKopfRechts(ie, includeBst, kzMitbuchung);
        peSeitenKopf.put(3, peSeitenKopfRechts);
 
        // The header grows by the taller of its two blocks, so the block with the barcode line can
        // make it taller.
        peSeitenKopf.down(Math.max(peSeitenKopfLinks.getTomsHeight(),peSeitenKopfRechts.getTomsHeight()));
        peSeitenKopf.newLine(0.5);
        peSeitenKopf.paintBox("TOP");
    }
    
    /**
     * The left block holds the order titles, the recipient and the municipality, followed on a
     * barcoded first page by the barcode line.
     */
    protected void buildSeitenKopfLinks(IeAnordnung ie, boolean ersteSeite) throws Exception {
        peSeitenKopfLinks.initialize();
        peSeitenKopfLinks.newLine(1.5);
        peSeitenKopfLinks.put(0, 1, 17, ie.anordBez1, 0);
        peSeitenKopfLinks.newLine();
        peSeitenKopfLinks.put(0, 1, 12, ie.anordBez2, 0);
        peSeitenKopfLinks.newLine();
        peSeitenKopfLinks.put(0, 1, 13, ie.aoEmpfänger, 0);
        peSeitenKopfLinks.newLine();
        peSeitenKopfLinks.put(0, 1, 13, ie.gemeindeBez, 0);
        // The barcode text joins year, Beleg circle, number circle and Beleg number with single
        // spaces, wraps it in asterisks and prints it in font 70, which getFont maps to the
        // barcode font.
        if (ersteSeite && withBarcode)
        {
          peSeitenKopfLinks.newLine(1.5);
          peSeitenKopfLinks.put(0, 1, 70, "*"+ie.parent.hhJahr+" "+
                                              ie.belegKreis+" "+ 
                                              ie.numKreis+" "+ 
                                              ie.belegNummer+"*", 0);
        }
    }
    
    /**
     * The right block frames year, Beleg number and page count in a box, with one optional line
     * below it.
     */
    protected void buildSeitenKopfRechts(IeAnordnung ie, boolean includeBst, boolean kzMitbuchung) throws Exception {
        peSeitenKopfRechts.initialize();
        peSeitenKopfRechts.setVPoint("TOPRIGHT", 0, 1, 2, 0, 0);
        peSeitenKopfRechts.setVPoint("TOPRIGHT", 5, 1, 2, 2, 0);
        peSeitenKopfRechts.setVPoint("TOPRIGHT", 7, 1, 2, 1, 0);
        
        peSeitenKopfRechts.newLine(1.5);
        peSeitenKopfRechts.put(1, 1, 17, "HHJ", 0);
        peSeitenKopfRechts.put(2, 1, 17, ie.parent.hhJahr.toExternalString(), 0);
        peSeitenKopfRechts.newLine();
        peSeitenKopfRechts.put(1, 1, 10, "Beleg", 0);
        peSeitenKopfRechts.put(2, 1, 12, ie.belegKreis.toExternalString(), 0);
        peSeitenKopfRechts.put(3, 1, 12, ie.numKreis.toExternalString(), 0);
        peSeitenKopfRechts.put(4, 1, 12, ie.belegNummer.toExternalString(), 0);
        peSeitenKopfRechts.put(6, 1, 19, ie.belKen.toExternalString(), 2);
        peSeitenKopfRechts.newLine();
        peSeitenKopfRechts.put(1, 1, 10, "Seite", 0);
        // "Seite n von " is followed by the counter container of the matching page series, so the
        // total comes from whatever number that container holds.
        if (kzMitbuchung)
          peSeitenKopfRechts.put(2, 1, 12, new B2InfoContainer(""+seite+" von ", lastPageAnlage), 0, 0);
        else
          peSeitenKopfRechts.put(2, 1, 12, new B2InfoContainer(""+seite+" von ", lastPage), 0, 0);
        peSeitenKopfRechts.newLine(0.5);
        peSeitenKopfRechts.paintBox("TOPRIGHT");
        peSeitenKopfRechts.newLine();
        // Below the box goes the booking place when the section has exactly one account, otherwise
        // the appendix marker on Mitbuchung pages, or nothing.
        if (includeBst) peSeitenKopfRechts.put(1, 1, 13, ie.buchungsstelle.toExternalString(), 0);
        else if (kzMitbuchung) peSeitenKopfRechts.put(1, 1, 12, "Anlage Mitbuchung", 0);
    }
    
    /**
     * The footer shows the zweitdruck text and a label naming which copy this is.
     */
    protected void buildSeitenFuss(IeAnordnung ie) throws Exception {
        peSeitenFuss.initialize();
        peSeitenFuss.newLine();
        peSeitenFuss.put(0, 1, 10, ie.zweitdruck.toExternalString(), 2);
        peSeitenFuss.newLine(0.8);
        // Copy 1 is for the Kasse, copy 2 for the Fachamt, and higher copies are numbered. An
        // ixAnzahl of 0 or less leaves the label out.
        if (ixAnzahl == 1)
        	peSeitenFuss.put(0, 1, 10, "Ausfertigung für die Kasse", 2);
        else
        	if (ixAnzahl == 2)
            	peSeitenFuss.put(0, 1, 10, "Ausfertigung für das Fachamt", 2);
           	else
        		if (ixAnzahl > 2)
        			peSeitenFuss.put(0, 1, 10, "Ausfertigung " + ixAnzahl, 2);
    }
    
    /**
     * Builds the framed Zahlpartner head. It always has the Mandant/HH/Bearb. line; in
     * extendedMode it adds amount, Kassenzeichen, Ausgleichsziffer, due date, partner, bank,
     * purpose and reason sections separated by rules.
     */
    protected void buildZPKopf(IeZahlPartner ie) throws Exception {
        peZPKopf.initialize();
        peZPKopf.putHLine(0, 6, 2);
        peZPKopf.setVPoint("ZPKOPF", 0, 1, 2, 0, 0);
        peZPKopf.setVPoint("ZPKOPF", 5, 1, 2, 1, 0);
        
        peZPKopf.newLine();
        peZPKopf.put(1, 1, 10, "Mandant / HH / Bearb.", 0);
        // A " / " follows each part only when that part is non-blank. For example, Mandant "01",
        // an empty Haushalt and Bearbeiter "AB" give "01 / AB".
        peZPKopf.put(2, 1, 12, ie.parent.parent.mandant.toExternalString().trim() + (ie.parent.parent.mandant.toExternalString().trim().length() > 0 ? " / " : "") +
                        ie.parent.parent.haushalt.toExternalString().trim() + (ie.parent.parent.haushalt.toExternalString().trim().length() > 0 ? " / " : "") +
                        ie.parent.bearbeiter.toExternalString().trim(), 0);
        peZPKopf.put(4, 1, 12, ie.parent.textBearb1.toExternalString().trim() + (ie.parent.textBearb1.toExternalString().trim().length() > 0 ? " " : "") + 
                               ie.parent.textBearb2.toExternalString().trim(), 0); 
        if (extendedMode)  {
            peZPKopf.newLine(1.5);
            peZPKopf.put(1, 1, 10, "Anordnungsbetrag", 0);
            // The amount comes from the Unterkonto sum when Unterkonten exist, otherwise from the
            // Sachkonto sum, and it is left out when there are neither.
            if (ie.unterKonto.size() != 0) peZPKopf.put(2, 1, 13, ie.sumBetragUK.toExternalString().trim(), 0);
            else if (ie.sachKonto.size() != 0) peZPKopf.put(2, 1, 13, ie.sumBetragSK.toExternalString().trim(), 0);
            // A non-zero deduction adds "(gesamt - abzug text)", with every '-' in the deduction
            // text turned into a space before trimming.
            if (ie.abzugBetrag.getContentUnscaled() != 0) peZPKopf.put(4, 1, 12, "(" + ie.gesamtBetrag.toExternalString().trim() + " - " + ie.abzugBetrag.toExternalString().trim() + " " + ie.abzugText.toExternalString().replace('-', ' ').trim() + ")", 0);
            if (ie.kassenZeichenForDruck.toString().trim().length() > 0) {
                peZPKopf.newLine();
                peZPKopf.put(1, 1, 10, "Kassenzeichen", 0);
                peZPKopf.put(2, 1, 12, ie.kassenZeichenForDruck, 0);
            }
            peZPKopf.newLine();
            peZPKopf.put(1, 1, 10, "Ausgleichsziffer", 0);
            // The two Ausgleichsziffern are joined with " / " only when both are non-blank.
            peZPKopf.put(2, 1, 12, ie.ausglZiffer1.toExternalString().trim() + (ie.ausglZiffer1.toExternalString().trim().length() > 0 && ie.ausglZiffer2.toExternalString().trim().length() > 0 ? " / " : "") + ie.ausglZiffer2.toExternalString().trim(), 0);
            peZPKopf.put(4, 1, 12, ie.textAusglZiff1.toExternalString().trim() + (ie.textAusglZiff1.toExternalString().trim().length() > 0 ? " " : "") + 
                               ie.textAusglZiff2.toExternalString().trim(), 0); 
            peZPKopf.newLine();
            peZPKopf.put(1, 1, 10, "Fälligkeit", 0);               
            peZPKopf.put(2, 1, 12, ie.faelligkeit.toExternalString(), 0); 
            peZPKopf.put(4, 1, 12, ie.textFaellig1.toExternalString().trim() + (ie.textFaellig1.toExternalString().trim().length() > 0 ? " " : "") + 
                               ie.textFaellig2.toExternalString().trim(), 0);
            peZPKopf.newLine(0.5);
            peZPKopf.putHLine(0, 6, 2);
            peZPKopf.newLine();
            peZPKopf.put(1, 1, 10, ie.zahlPartnerBez.toExternalString(), 0);
            peZPKopf.put(2, 1, 12, ie.personalNr.toExternalString(), 0);
            peZPKopf.put(4, 1, 12, ie.name.toExternalString(), 0);
            peZPKopf.newLine();
            peZPKopf.put(4, 1, 12, ie.adresse.toExternalString(), 0);
            peZPKopf.newLine();
            peZPKopf.put(1, 1, 10, "Zahlweg", 0);
            if (ie.blz.toExternalString().trim().length() > 0) peZPKopf.put(2, 1, 12, "BLZ: " + ie.blz.toExternalString().trim(), 0);
            if (ie.kontoNr.toExternalString().trim().length() > 0) peZPKopf.put(3, 1, 12, "Konto: " + ie.kontoNr.toExternalString().trim(), 0);
            peZPKopf.newLine();
            peZPKopf.put(2, 1, 12, ie.bankBez.toExternalString(), 0);
            peZPKopf.newLine(0.5);
            peZPKopf.putHLine(0, 6, 2);
            peZPKopf.newLine();
            peZPKopf.put(1, 1, 10, "Verwendungszweck", 0);
            peZPKopf.put(2, 1, 12, ie.zweck1.toExternalString(), 0);
            peZPKopf.newLine();
            peZPKopf.put(2, 1, 12, ie.zweck2.toExternalString(), 0);
            peZPKopf.newLine();
            peZPKopf.put(2, 1, 12, ie.zweck3.toExternalString(), 0);
            peZPKopf.newLine();
            peZPKopf.put(2, 1, 12, ie.zweck4.toExternalString(), 0);
            peZPKopf.newLine(0.5);
            peZPKopf.putHLine(0, 6, 2);
            peZPKopf.newLine();
            peZPKopf.put(1, 1, 10, "Begründung", 0);
            peZPKopf.put(2, 1, 12, ie.grund1.toExternalString(), 0);
            peZPKopf.newLine();
            peZPKopf.put(2, 1, 12, ie.grund2.toExternalString(), 0);
        }
        peZPKopf.newLine(0.5);
        peZPKopf.paintBox("ZPKOPF");
    }
    
    /**
     * Builds the Zahlpartner foot from up to three stacked parts: upper processing texts, three
     * middle boxes and a bottom text box. When all of their texts are blank, the foot stays empty.
     */
    protected void buildZPFuss(IeAnordnung ie) throws Exception { 
        peZPFuss.initialize();
        boolean obenGefuellt = false;
        // The upper part counts as filled if the processing text, the processing date or any of
        // the eight texts 11 to 42 is non-blank; the middle part checks texts 51 to 74.
        if (ie.verarbText.toExternalString().trim().length() > 0 || ie.verarbDatum.toExternalString().trim().length() > 0 ||
            ie.text11.toExternalString().trim().length() > 0 || ie.text12.toExternalString().trim().length() > 0 ||
            ie.text21.toExternalString().trim().length() > 0 || ie.text22.toExternalString().trim().length() > 0 ||
            ie.text31.toExternalString().trim().length() > 0 || ie.text32.toExternalString().trim().length() > 0 ||
            ie.text41.toExternalString().trim().length() > 0 || ie.text42.toExternalString().trim().length() > 0) {
            obenGefuellt = true;
        }
        boolean mitteGefuellt = false;
        if (ie.text51.toExternalString().trim().length() > 0 || ie.text52.toExternalString().trim().length() > 0 ||
            ie.text53.toExternalString().trim().length() > 0 || ie.text54.toExternalString().trim().length() > 0 ||
            ie.text61.toExternalString().trim().length() > 0 || ie.text62.toExternalString().trim().length() > 0 ||
            ie.text63.toExternalString().trim().length() > 0 || ie.text64.toExternalString().trim().length() > 0 ||
            ie.text71.toExternalString().trim().length() > 0 || ie.text72.toExternalString().trim().length() > 0 ||
            ie.text73.toExternalString().trim().length() > 0 || ie.text74.toExternalString().trim().length() > 0) {
            mitteGefuellt = true;
        }
        boolean untenGefuellt = false;
        if (ie.text8.toExternalString().trim().length() > 0) {
            untenGefuellt = true;
        }
         
        
        // Each part is built only when it has text. All three elements are still placed; a part
        // left empty is initialized first, so it adds nothing.
        if (obenGefuellt || mitteGefuellt || untenGefuellt) {
            if (obenGefuellt) buildZPFussOben(ie);
            else peZPFussOben.initialize();
            if (mitteGefuellt) buildZPFussMitte(ie);
            else peZPFussMitte.initialize();
            if (untenGefuellt) buildZPFussUnten(ie);
            else peZPFussUnten.initialize();
            
            // The upper and middle parts go in column 0 and the bottom part in column 1, the wide
            // inner column.
            peZPFuss.put(0, peZPFussOben);
            peZPFuss.down(peZPFussOben.getTomsHeight());
            peZPFuss.put(0, peZPFussMitte);
            peZPFuss.down(peZPFussMitte.getTomsHeight());
            peZPFuss.put(1, peZPFussUnten);
            if (untenGefuellt) peZPFuss.newLine(0);
        }

        

    }
    
    /**
     * The upper part prints the processing date and text, then a text grid chosen by whether the
     * second text column is used.
     */
    protected void buildZPFussOben(IeAnordnung ie) throws Exception {
        peZPFussOben.initialize();
        peZPFussOben.newLine();
        peZPFussOben.put(1, 1, 12, ie.verarbDatum.toExternalString() + " " + ie.verarbText.toExternalString(), 0);
        // When both texts 21 and 22 are blank, the three-column grid _2 is used and that column is
        // dropped; otherwise the four-column grid _1 is used.
        if (ie.text21.toString().trim().length() == 0 && ie.text22.toString().trim().length() == 0) {
            buildZPFussOben_2(ie);
            peZPFussOben.put(0, peZPFussOben_2);
            peZPFussOben.down(peZPFussOben_2.getTomsHeight());
        }
        else {
            buildZPFussOben_1(ie);
            peZPFussOben.put(0, peZPFussOben_1);
            peZPFussOben.down(peZPFussOben_1.getTomsHeight());
        }
    }
    
    /**
     * Prints up to two rows of four texts; a row appears only if one of its four texts is
     * non-blank.
     */
    protected void buildZPFussOben_1(IeAnordnung ie) throws Exception {
        peZPFussOben_1.initialize();           
        peZPFussOben_1.newLine();
        if (("" + ie.text11 + ie.text21 + ie.text31 + ie.text41).trim().length() > 0) {
            peZPFussOben_1.newLine();
            peZPFussOben_1.put(1, 1, 12, ie.text11, 0);
            peZPFussOben_1.put(3, 1, 12, ie.text21, 0);
            peZPFussOben_1.put(5, 1, 12, ie.text31, 0);
            peZPFussOben_1.put(7, 1, 12, ie.text41, 0);
        }
        if (("" + ie.text12 + ie.text22 + ie.text32 + ie.text42).trim().length() > 0) {
            peZPFussOben_1.newLine();
            peZPFussOben_1.put(1, 1, 12, ie.text12, 0);
            peZPFussOben_1.put(3, 1, 12, ie.text22, 0);
            peZPFussOben_1.put(5, 1, 12, ie.text32, 0);
            peZPFussOben_1.put(7, 1, 12, ie.text42, 0);
        }
        // Two blank lines follow if either row was printed, and then a rule is drawn under each
        // column that had text in either row.
        if (("" + ie.text11 + ie.text21 + ie.text31 + ie.text41).trim().length() > 0) peZPFussOben_1.newLine(2);
        else if (("" + ie.text12 + ie.text22 + ie.text32 + ie.text42).trim().length() > 0) peZPFussOben_1.newLine(2);
        if (("" + ie.text11 + ie.text12).trim().length() > 0) peZPFussOben_1.putHLine(1, 1, 2);     
        if (("" + ie.text21 + ie.text22).trim().length() > 0) peZPFussOben_1.putHLine(3, 1, 2);     
        if (("" + ie.text31 + ie.text32).trim().length() > 0) peZPFussOben_1.putHLine(5, 1, 2);     
        if (("" + ie.text41 + ie.text42).trim().length() > 0) peZPFussOben_1.putHLine(7, 1, 2);     
    }
    
    /**
     * The three-column form of buildZPFussOben_1 leaves out texts 21 and 22 and shifts texts 31/32
     * and 41/42 into columns 3 and 5.
     */
    protected void buildZPFussOben_2(IeAnordnung ie) throws Exception {
        peZPFussOben_2.initialize();           
        peZPFussOben_2.newLine();
        if (("" + ie.text11 + ie.text31 + ie.text41).trim().length() > 0) {
            peZPFussOben_2.newLine();
            peZPFussOben_2.put(1, 1, 12, ie.text11, 0);
            peZPFussOben_2.put(3, 1, 12, ie.text31, 0);
            peZPFussOben_2.put(5, 1, 12, ie.text41, 0);
        }
        if (("" + ie.text12 + ie.text32 + ie.text42).trim().length() > 0) {
            peZPFussOben_2.newLine();
            peZPFussOben_2.put(1, 1, 12, ie.text12, 0);
            peZPFussOben_2.put(3, 1, 12, ie.text32, 0);
            peZPFussOben_2.put(5, 1, 12, ie.text42, 0);
        }
        if (("" + ie.text11 + ie.text31 + ie.text41).trim().length() > 0) peZPFussOben_2.newLine(2);
        else if (("" + ie.text12 + ie.text32 + ie.text42).trim().length() > 0) peZPFussOben_2.newLine(2);
        if (("" + ie.text11 + ie.text12).trim().length() > 0) peZPFussOben_2.putHLine(1, 1, 2);     
        if (("" + ie.text31 + ie.text32).trim().length() > 0) peZPFussOben_2.putHLine(3, 1, 2);     
        if (("" + ie.text41 + ie.text42).trim().length() > 0) peZPFussOben_2.putHLine(5, 1, 2);     
    }

    /**
     * Prints texts 51 to 74 as four rows across three boxes, with texts 5x on the left, 6x in the
     * centre and 7x on the right. A box is filled only when one of its four texts is non-blank.
     */
    protected void buildZPFussMitte(IeAnordnung ie) throws Exception {
        int fontSize = 12;
        peZPFussMitte.initialize();
        peZPFussMitte.newLine(1.5);
        // Each box has its own name so that fillBox can fill it independently of the others.
        peZPFussMitte.setVPoint("ZPMITTELEFT", 1, 1, 1, 0, 0);
        peZPFussMitte.setVPoint("ZPMITTELEFT", 3, 1, 1, 1, 0);
        peZPFussMitte.setVPoint("ZPMITTECENTER", 5, 1, 1, 0, 0);
        peZPFussMitte.setVPoint("ZPMITTECENTER", 7, 1, 1, 1, 0);
        peZPFussMitte.setVPoint("ZPMITTERIGHT", 9, 1, 1, 0, 0);
        peZPFussMitte.setVPoint("ZPMITTERIGHT", 11, 1, 1, 1, 0);
        // Fontgröße festlegen, wenn eine Zeile zu lang wäre
        if ( ie.text51.toExternalString().trim().length() > FONT_SWITCH_WIDTH ||
             ie.text52.toExternalString().trim().length() > FONT_SWITCH_WIDTH ||
             ie.text53.toExternalString().trim().length() > FONT_SWITCH_WIDTH ||
             ie.text54.toExternalString().trim().length() > FONT_SWITCH_WIDTH ||
             ie.text61.toExternalString().trim().length() > FONT_SWITCH_WIDTH ||
             ie.text62.toExternalString().trim().length() > FONT_SWITCH_WIDTH ||
             ie.text63.toExternalString().trim().length() > FONT_SWITCH_WIDTH ||
             ie.text64.toExternalString().trim().length() > FONT_SWITCH_WIDTH ||
             ie.text71.toExternalString().trim().length() > FONT_SWITCH_WIDTH ||
             ie.text72.toExternalString().trim().length() > FONT_SWITCH_WIDTH ||
             ie.text73.toExternalString().trim().length() > FONT_SWITCH_WIDTH ||
             ie.text74.toExternalString().trim().length() > FONT_SWITCH_WIDTH     
            ) fontSize = 10;

        // A row is printed when any of its three texts is non-blank. At font size 10 the rows are
        // three quarters of the normal spacing apart; for example, one 30-character text shrinks
        // all rows.
        if (ie.text51.toExternalString().trim().length() > 0 || ie.text61.toExternalString().trim().length() > 0 
                                                             || ie.text71.toExternalString().trim().length() > 0) {
            if (fontSize < 12) peZPFussMitte.newLine(0.75);
            else peZPFussMitte.newLine();
            peZPFussMitte.put(2, 1, fontSize, ie.text51.toExternalString(), 0);
            peZPFussMitte.put(6, 1, fontSize, ie.text61.toExternalString(), 0);
            peZPFussMitte.put(10, 1, fontSize, ie.text71.toExternalString(), 0);
        }
        if (ie.text52.toExternalString().trim().length() > 0 || ie.text62.toExternalString().trim().length() > 0 
                                                             || ie.text72.toExternalString().trim().length() > 0) {
            if (fontSize < 12) peZPFussMitte.newLine(0.75);
            else peZPFussMitte.newLine();
            peZPFussMitte.put(2, 1, fontSize, ie.text52.toExternalString(), 0);
            peZPFussMitte.put(6, 1, fontSize, ie.text62.toExternalString(), 0);
            peZPFussMitte.put(10, 1, fontSize, ie.text72.toExternalString(), 0);
        }
        if (ie.text53.toExternalString().trim().length() > 0 || ie.text63.toExternalString().trim().length() > 0 
                                                             || ie.text73.toExternalString().trim().length() > 0) {
            if (fontSize < 12) peZPFussMitte.newLine(0.75);
            else peZPFussMitte.newLine();
            peZPFussMitte.put(2, 1, fontSize, ie.text53.toExternalString(), 0);
            peZPFussMitte.put(6, 1, fontSize, ie.text63.toExternalString(), 0);
            peZPFussMitte.put(10, 1, fontSize, ie.text73.toExternalString(), 0);
        }
        if (ie.text54.toExternalString().trim().length() > 0 || ie.text64.toExternalString().trim().length() > 0 
                                                             || ie.text74.toExternalString().trim().length() > 0) {
            if (fontSize < 12) peZPFussMitte.newLine(0.75);
            else peZPFussMitte.newLine();
            peZPFussMitte.put(2, 1, fontSize, ie.text54.toExternalString(), 0);
            peZPFussMitte.put(6, 1, fontSize, ie.text64.toExternalString(), 0);
            peZPFussMitte.put(10, 1, fontSize, ie.text74.toExternalString(), 0);
        }
        peZPFussMitte.newLine(0.5);
        if (ie.text51.toExternalString().trim().length() > 0 || ie.text52.toExternalString().trim().length() > 0 
                || ie.text53.toExternalString().trim().length() > 0 || ie.text54.toExternalString().trim().length() > 0) peZPFussMitte.fillBox("ZPMITTELEFT");
        if (ie.text61.toExternalString().trim().length() > 0 || ie.text62.toExternalString().trim().length() > 0 
                || ie.text63.toExternalString().trim().length() > 0 || ie.text64.toExternalString().trim().length() > 0) peZPFussMitte.fillBox("ZPMITTECENTER");
        if (ie.text71.toExternalString().trim().length() > 0 || ie.text72.toExternalString().trim().length() > 0 
                || ie.text73.toExternalString().trim().length() > 0 || ie.text74.toExternalString().trim().length() > 0) peZPFussMitte.fillBox("ZPMITTERIGHT");
    }

    /**
     * The bottom part puts text8 in a filled box and leaves four lines of space below it.
     */
    protected void buildZPFussUnten(IeAnordnung ie) throws Exception {
        peZPFussUnten.initialize();   
        peZPFussUnten.newLine();
        peZPFussUnten.setVPoint("ZPUNTEN", 0, 1, 1, 0, 0);
        peZPFussUnten.setVPoint("ZPUNTEN", 2, 1, 1, 1, 0);
        peZPFussUnten.newLine();
        peZPFussUnten.put(1, 2, 12, ie.text8.toExternalString(), 0);
        peZPFussUnten.newLine(4.);
        peZPFussUnten.fillBox("ZPUNTEN");
    }
    
    /**
     * Builds the filled and framed Unterkonto column header. The last two headings come from
     * spalt1 and spalt2 of the Zahlpartner's parent.
     */
    protected void buildZPUKKopf(IeZahlPartner ie) throws Exception { 
      
      peZPUKKopf.initialize();
      peZPUKKopf.putHLine(0, 22, 2);
      peZPUKKopf.setVPoint("UKKOPF", 0, 1, 2, 0, 0);
      peZPUKKopf.setVPoint("UKKOPF", 3, 1, 2, 2, 0);
      peZPUKKopf.setVPoint("UKKOPF", 6, 1, 2, 2, 0);
      peZPUKKopf.setVPoint("UKKOPF", 9, 1, 2, 2, 0);
      peZPUKKopf.setVPoint("UKKOPF", 12, 1, 2, 2, 0);
      peZPUKKopf.setVPoint("UKKOPF", 16, 1, 2, 2, 0);
      peZPUKKopf.setVPoint("UKKOPF", 19, 1, 2, 2, 0);
      peZPUKKopf.setVPoint("UKKOPF", 21, 1, 2, 1, 0);
      
      peZPUKKopf.newLine();
      peZPUKKopf.put(1, 1, 12, "Buchungsstelle", 0);
      peZPUKKopf.put(4, 1, 12, "HÜL-Nr.", 0);
      peZPUKKopf.put(7, 1, 12, "Ukto.1", 0);
      peZPUKKopf.put(10, 1, 12, "Ukto.2", 0);
      peZPUKKopf.put(15, 1, 12, "Betrag", 1);
      peZPUKKopf.put(17, 1, 12, ie.parent.spalt1, 0);
      peZPUKKopf.put(20, 1, 12, ie.parent.spalt2, 0);
      peZPUKKopf.newLine(0.5);
      peZPUKKopf.fillBox("UKKOPF");
      peZPUKKopf.paintBox("UKKOPF");
      
    }
    
    /**
     * Builds the Unterkonto sum line, labelled "Übertrag" for ÜBERTRAG and "Gesamt" otherwise,
     * with the unscaled sum formatted through a decimal item in the amount column.
     */
    protected void buildZPUKFuss(int kzÜbertrag, long uebertrag) throws Exception {
      B2DataElementDecimalItem b2Betrag = new B2DataElementDecimalItem(14, 2, 1, true, false);
      peZPUKFuss.initialize();
      // A sum of 0 leaves the footer empty, so no sum line appears and it adds no height to the
      // later calculations.
      if (uebertrag == 0) return;
      peZPUKFuss.putHLine(0, 15, 2);
      peZPUKFuss.setVPoint("UKSUMME", 0, 1, 2, 0, 0);
      peZPUKFuss.setVPoint("UKSUMME", 3, 1, 2, 2, 0);
      peZPUKFuss.setVPoint("UKSUMME", 6, 1, 2, 2, 0);
      peZPUKFuss.setVPoint("UKSUMME", 9, 1, 2, 2, 0);
      peZPUKFuss.setVPoint("UKSUMME", 12, 1, 2, 2, 0);
      peZPUKFuss.setVPoint("UKSUMME", 16, 1, 2, 2, 0);
      peZPUKFuss.setVPoint("UKSUMME", 19, 1, 2, 2, 0);
      peZPUKFuss.setVPoint("UKSUMME", 21, 1, 2, 1, 0);
      
      peZPUKFuss.newLine();
      if (kzÜbertrag == ÜBERTRAG) peZPUKFuss.put(1, 1, 12, "Übertrag", 0);
      else peZPUKFuss.put(1, 1, 12, "Gesamt", 0);
      b2Betrag.setContentUnscaled(uebertrag);
      peZPUKFuss.put(15, 1, 13, b2Betrag.toExternalString(), 1);
      peZPUKFuss.newLine(0.5);
      peZPUKFuss.paintBox("UKSUMME");            
    }
    
    /**
     * A due-date sub-row puts text, date and amount in the Ukto.1, Ukto.2 and amount columns at
     * font size 10, starting only 0.16 of a line down.
     */
    protected void buildZPUKFaelligkeit(IeFaelligkeit ie) throws Exception {
        peZPUKFaelligkeit.initialize();
        peZPUKFaelligkeit.newLine(0.16);
        peZPUKFaelligkeit.put(7, 1, 10, ie.text.toExternalString(), 0);
        peZPUKFaelligkeit.put(10, 1, 10, ie.datum.toExternalString(), 0);
        peZPUKFaelligkeit.put(15, 1, 10, ie.betrag.toExternalString(), 1);
    }
    
    /**
     * A "davon" sub-row shows the two sub-account values and the amount in the Unterkonto columns,
     * with the "davon" label placed before them.
     */
    protected void buildZPUKDavon(IeDavon ie) throws Exception {
        peZPUKDavon.initialize();
        peZPUKDavon.newLine(0.16);
        peZPUKDavon.put(5, 1, 10, "davon", 0);
        peZPUKDavon.put(7, 1, 10, ie.untKon1, 0);
        peZPUKDavon.put(10, 1, 10, ie.untKon2, 0);
        peZPUKDavon.put(15, 1, 10, ie.betrag, 1);   
    }
    
    /**
     * Builds the filled and framed Sachkonto column header on the 13-column grid.
     */
    protected void buildZPSKKopf() throws Exception { 
      
      peZPSKKopf.initialize();
      peZPSKKopf.putHLine(0, 13, 2);
      peZPSKKopf.setVPoint("SKKOPF", 0, 1, 2, 0, 0);
      peZPSKKopf.setVPoint("SKKOPF", 3, 1, 2, 2, 0);
      peZPSKKopf.setVPoint("SKKOPF", 6, 1, 2, 2, 0);
      peZPSKKopf.setVPoint("SKKOPF", 9, 1, 2, 2, 0);
      peZPSKKopf.setVPoint("SKKOPF", 12, 1, 2, 1, 0);
        
      peZPSKKopf.newLine();
      peZPSKKopf.put(1, 1, 12, "Buchungsstelle", 0);
      peZPSKKopf.put(4, 1, 12, "HÜL-Nr.", 0);
      peZPSKKopf.put(7, 1, 12, "Betrieb/Sachk.", 0);
      peZPSKKopf.put(11, 1, 12, "Betrag", 1);
      peZPSKKopf.newLine(0.5);
      peZPSKKopf.fillBox("SKKOPF");
      peZPSKKopf.paintBox("SKKOPF");
      
    }
    
    /**
     * The Sachkonto sum line works like buildZPUKFuss, including the empty result for a sum of 0.
     */
    protected void buildZPSKFuss(int kzÜbertrag, long uebertrag) throws Exception {
      B2DataElementDecimalItem b2Betrag = new B2DataElementDecimalItem(14, 2, 1, true, false);
      peZPSKFuss.initialize();  
      if (uebertrag == 0) return;
      peZPSKFuss.putHLine(0, 9, 2);
      peZPSKFuss.setVPoint("SKSUMME", 0, 1, 2, 0, 0);
      peZPSKFuss.setVPoint("SKSUMME", 3, 1, 2, 2, 0);
      peZPSKFuss.setVPoint("SKSUMME", 6, 1, 2, 2, 0);
      peZPSKFuss.setVPoint("SKSUMME", 9, 1, 2, 2, 0);
      peZPSKFuss.setVPoint("SKSUMME", 12, 1, 2, 1, 0);
        
      peZPSKFuss.newLine();
      if (kzÜbertrag == ÜBERTRAG) peZPSKFuss.put(1, 1, 12, "Übertrag", 0);
      else peZPSKFuss.put(1, 1, 12, "Gesamt", 0);
      b2Betrag.setContentUnscaled(uebertrag);
      peZPSKFuss.put(11, 1, 13, b2Betrag.toExternalString(), 1);
      peZPSKFuss.newLine(0.5);
      peZPSKFuss.paintBox("SKSUMME");            
    }
    
    /**
     * Due-date sub-rows for Sachkonten use the separate 10-column grid, with text, date and amount
     * in columns 5, 6 and 8.
     */
    protected void buildZSKFaelligkeit(IeFaelligkeit ie) throws Exception {
        peZPSKFaelligkeit.initialize();
        peZPSKFaelligkeit.newLine(0.16);
        peZPSKFaelligkeit.put(5, 1, 10, ie.text.toExternalString(), 0);
        peZPSKFaelligkeit.put(6, 1, 10, ie.datum.toExternalString(), 0);
        peZPSKFaelligkeit.put(8, 1, 10, ie.betrag.toExternalString(), 1);
    }
    
    /**
     * "davon" sub-rows for Sachkonten also use the 10-column grid, with the label in column 3
     * ahead of the values.
     */
    protected void buildZSKDavon(IeDavon ie) throws Exception {
        peZPSKDavon.initialize();
        peZPSKDavon.newLine(0.16);
        peZPSKDavon.put(3, 1, 10, "davon", 2);
        peZPSKDavon.put(5, 1, 10, ie.untKon1, 0);
        peZPSKDavon.put(6, 1, 10, ie.untKon2, 0);
        peZPSKDavon.put(8, 1, 10, ie.betrag, 1);   
    }
    
    /**
     * Builds the filled and framed Mitbuchung column header: booking place, amount, account and a
     * second amount.
     */
    protected void buildMitKopf() throws Exception { 
      
      peTabMitKopf.initialize();
      peTabMitKopf.putHLine(0, 9, 2);
      peTabMitKopf.setVPoint("MITKOPF", 0, 1, 2, 0, 0);
      peTabMitKopf.setVPoint("MITKOPF", 2, 1, 2, 2, 0);
      peTabMitKopf.setVPoint("MITKOPF", 4, 1, 2, 2, 0);
      peTabMitKopf.setVPoint("MITKOPF", 6, 1, 2, 2, 0);
      peTabMitKopf.setVPoint("MITKOPF", 8, 1, 2, 1, 0);
      peTabMitKopf.newLine();
      peTabMitKopf.put(1, 1, 12, "Buchungsstelle", 0);
      peTabMitKopf.put(3, 1, 12, "Betrag", 1);
      peTabMitKopf.put(5, 1, 12, "Konto", 0);
      peTabMitKopf.put(7, 1, 12, "Betrag", 1);
      peTabMitKopf.newLine(0.5);
      peTabMitKopf.fillBox("MITKOPF");
      peTabMitKopf.paintBox("MITKOPF");
      
    }
    
    /**
     * Builds the Mitbuchung sum line with both sums. Unlike the account footers, it is drawn even
     * when both sums are 0.
     */
    protected void buildMitFuss(int kzÜbertrag, long uebertrag1, long uebertrag2) throws Exception {
      B2DataElementDecimalItem b2Betrag = new B2DataElementDecimalItem(14, 2, 1, true, false);
      peTabMitFuss.initialize();
      peTabMitFuss.putHLine(0, 9, 2);
      peTabMitFuss.setVPoint("MITSUMME", 0, 1, 2, 0, 0);
      peTabMitFuss.setVPoint("MITSUMME", 2, 1, 2, 2, 0);
      peTabMitFuss.setVPoint("MITSUMME", 4, 1, 2, 2, 0);
      peTabMitFuss.setVPoint("MITSUMME", 6, 1, 2, 2, 0);
      peTabMitFuss.setVPoint("MITSUMME", 8, 1, 2, 1, 0);
      
      peTabMitFuss.newLine();
      if (kzÜbertrag == ÜBERTRAG) 
        peTabMitFuss.put(1, 1, 12, "Übertrag", 0);
      else 
        peTabMitFuss.put(1, 1, 12, "Gesamt", 0);
      b2Betrag.setContentUnscaled(uebertrag1);
      peTabMitFuss.put(3, 1, 13, b2Betrag.toExternalString(), 1);
      b2Betrag.setContentUnscaled(uebertrag2);
      peTabMitFuss.put(7, 1, 13, b2Betrag.toExternalString(), 1);
      peTabMitFuss.newLine(0.5);
      peTabMitFuss.paintBox("MITSUMME");            
    }
    
    /**
     * Emits the cover page of a collective order: the first-page header, a large "Sammelanordnung"
     * title between five-line gaps, a summary box for the whole Anordnung, and the Zahlpartner
     * foot above the page footer. It counts as a normal page in lastPage.
     */
    protected void buildSammelDeckblatt(IeAnordnung ie) throws Exception {
        peSeite.initialize();
        
        buildSeitenKopf(ie, false, false, true);
        buildZPFuss(ie);
        
        peSeite.setPosition(0);
        peSeite.put(1, peSeitenKopf);
        peSeite.down(peSeitenKopf.getTomsHeight());
        
        peSeite.newLine(5);
        peSeite.put(1, 1, 19, "Sammelanordnung", 2, 0);
        peSeite.newLine(5);
        
        // peZPKopf is borrowed for the summary box; ieZP rebuilds it through buildZPKopf before
        // the Zahlpartner pages use it.
        peZPKopf.initialize();
        peZPKopf.putHLine(0, 6, 2);
        peZPKopf.setVPoint("SAMMELKOPF", 0, 1, 2, 0, 0);
        peZPKopf.setVPoint("SAMMELKOPF", 5, 1, 2, 1, 0);
        
        peZPKopf.newLine();
        peZPKopf.put(1, 1, 10, "Mandant / HH / Bearb.", 0);
        // Here each " / " depends on the part that follows it. For example, Mandant "01", an empty
        // Haushalt and Bearbeiter "AB" give "01 / AB", and an empty Mandant with Haushalt "H"
        // gives " / H".
        peZPKopf.put(2, 1, 12, ie.parent.mandant.toExternalString().trim() + (ie.parent.haushalt.toExternalString().trim().length() > 0 ? " / " : "") +
                        ie.parent.haushalt.toExternalString().trim() + (ie.bearbeiter.toExternalString().trim().length() > 0 ? " / " : "") +
                        ie.bearbeiter.toExternalString().trim(), 0);
        peZPKopf.put(4, 1, 12, ie.textBearb1.toExternalString().trim() + (ie.textBearb1.toExternalString().trim().length() > 0 ? " " : "") + 
                               ie.textBearb2.toExternalString().trim(), 0);
        peZPKopf.newLine();
        peZPKopf.put(4, 1, 12, ie.addText21.toExternalString().trim() + (ie.addText21.toExternalString().trim().length() > 0 ? " " : "") + 
                               ie.addText22.toExternalString().trim(), 0);
        peZPKopf.newLine();
        peZPKopf.put(1, 1, 10, "Anordnungsbetrag", 0);
        peZPKopf.put(2, 1, 13, ie.sumBetrag.toExternalString().trim(), 0);
        peZPKopf.put(4, 1, 12, ie.addText31.toExternalString().trim() + (ie.addText31.toExternalString().trim().length() > 0 ? " " : "") + 
                               ie.addText32.toExternalString().trim(), 0);
        peZPKopf.newLine(0.5);
        peZPKopf.putHLine(0, 6, 2);
        peZPKopf.newLine();
        peZPKopf.put(1, 1, 10, "Begründung", 0);
        peZPKopf.put(2, 1, 12, ie.grund1.toExternalString(), 0);
        peZPKopf.newLine();
        peZPKopf.put(2, 1, 12, ie.grund2.toExternalString(), 0);

   
        peZPKopf.newLine(0.5);
        peZPKopf.paintBox("SAMMELKOPF");
        
        peSeite.put(1, peZPKopf);
        
        // The Zahlpartner foot is anchored directly above the page footer, without the 1.5-line
        // lift used by buildInhaltErsteSeite.
        peSeite.setPosition(getNutzHoehe() -  peSeitenKopf.getTomsHeight()
                                  - peZPFuss.getTomsHeight() - peSeitenFuss.getTomsHeight()
                                 );
        peSeite.put(0, peZPFuss);
        
        peSeite.setPosition(getNutzHoehe() - peSeitenFuss.getTomsHeight());
        peSeite.put(1, peSeitenFuss);

        collectPage(peSeite);
        // The cover takes the current page number, so the first Zahlpartner page that follows is
        // numbered 2.
        lastPage.setString(""+seite++);
    }
    
    /**
     * Font number 70 returns the barcode font loaded from the classpath resource and cached in
     * barcodeFont; every other number goes to the base layout.
     */
    @Override
    public Font getFont(int fontNum)
    {
      if (fontNum==70)
      {
        if (barcodeFont==null)
        {
          try (InputStream in = LayoutDef.class.getResourceAsStream("/res/font/FRE3OF9X.TTF"))
          {
            // The size is 26 times the layout scale, truncated to int. For example, a scale of 1.5
            // gives size 39.
            barcodeFont = Font.createFont(Font.TRUETYPE_FONT, in).deriveFont(Font.PLAIN, (int) (26f*getScale()));
          }
          catch (Exception e) {}
        }
        return barcodeFont;
      }
      else
        return super.getFont(fontNum);
    }
  
}
