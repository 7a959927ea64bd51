/*
 * Adds a framed summary bar (peLeisteMG) to the payment-partner header when belKen starts with E
 * but not EV, and rebuilds the lower partner footer and the page footer. buildZPKopf lets the
 * parent build the header, then calls buildLeisteMG and appends the bar to peZPKopf. buildLeisteMG
 * reads the partner, its parent (belKen, verarbDatum) and that one's parent (hhJahr), and fills
 * the column grid of columnsLeisteMG. It fills rows for headings, amount, year, dates and an
 * instalment code.
 */
package BradeVex.AOHHEDAM;

import BradeVex.AOHHEDA.Constants;
import BradeVex.AOHHEDA.IeAnoZeile;
import BradeVex.AOHHEDA.IeAnordnung;
import BradeVex.AOHHEDA.IeFaelligkeit;
import BradeVex.AOHHEDA.IeZahlPartner;

import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.javaPrint.B2PaperElement;

public class LayoutDef extends BradeVex.AOHHEDA2.LayoutDef implements Constants {

    /**
     * Seventeen widths: the odd columns 1 to 15 hold content, with 5 and 7 the von and bis halves
     * of the period; the even columns are gaps and divider positions.
     */
    protected int[] columnsLeisteMG = {10, 220, 10, 250, 30, 145, 10, 145, 10, 220, 10, 220, 10, 70, 10, 220, 10};
    /**
     * Shared across calls; buildLeisteMG initializes it again before each fill.
     */
    protected B2PaperElement peLeisteMG = new B2PaperElement(this, columnsLeisteMG);

    public LayoutDef() throws Exception {
    }

    protected void buildZPKopf(IeZahlPartner ie) throws Exception {
        // Emptied before the inherited header is built from it.
        ie.kassenZeichenForDruck = "";
        super.buildZPKopf(ie);
        // Needs belKen of at least two characters.
        if (ie.parent.belKen.toString().substring(0, 1).equals("E") && !ie.parent.belKen.toString().substring(0, 2).equals("EV")) {
            buildLeisteMG(ie);
            peZPKopf.newLine(0.5);
            peZPKopf.put(0, peLeisteMG);
        }
    }

    protected void buildZPFussOben(IeAnordnung ie) throws Exception {
        // Only this exact trimmed text is replaced by the full word before the inherited upper
        // footer is built.
        if(ie.text41.toString().trim().equals("Die Oberbürgermeisteri")) {
            ie.text41.fromExternalString("Die Oberbürgermeisterin");
        }
        super.buildZPFussOben(ie);
    }
    protected void buildZPFussUnten(IeAnordnung ie) throws Exception {
        // Replaces the inherited layout with one boxed line holding text8 between the vertical
        // points at columns 0 and 2.
        peZPFussUnten.initialize();
        peZPFussUnten.newLine();
        peZPFussUnten.setVPoint( "ZPUNTEN", 0, 1, 1, 0, 0);
        peZPFussUnten.setVPoint( "ZPUNTEN", 2, 1, 1, 1, 0);
        peZPFussUnten.newLine();
        peZPFussUnten.put(1,2,12,ie.text8.toExternalString(),0);
        peZPFussUnten.newLine(0.5);
        peZPFussUnten.fillBox("ZPUNTEN" );
    }
    protected void buildSeitenFuss(IeAnordnung ie) throws Exception {
        peSeitenFuss.initialize();
        peSeitenFuss.newLine();
        peSeitenFuss.put(0,1,10,ie.zweitdruck.toExternalString(),2);
        peSeitenFuss.newLine();
        // ES documents get no copy label. Otherwise ixAnzahl 1 names the Kasse copy, 2 the Fachamt
        // copy, and 3 or more prints e.g. Ausfertigung 3; 0 or less prints nothing.
        if(!ie.belKen.toString().substring(0,2).equals("ES")) {
            if (ixAnzahl == 1) {
                peSeitenFuss.put(0, 1,10, "Ausfertigung für die Kasse", 2);
            } else if (ixAnzahl == 2) {
                peSeitenFuss.put(0, 1,10, "Ausfertigung für das Fachamt", 2);
            } else if (ixAnzahl >2) {
                peSeitenFuss.put(0, 1,10, "Ausfertigung " + ixAnzahl, 2);
            }
        }
    }
    protected void buildLeisteMG(IeZahlPartner ie) throws Exception {
        B2DataElementDateItem verfDat = new B2DataElementDateItem(3);
        B2DataElementDateItem faellDat = new B2DataElementDateItem(3);
        peLeisteMG.initialize();
        peLeisteMG.putHLine(0,17,3);
        // ZPLEISTEMG frames columns 0 to 16, and ZPLEISTEMG2 collects the inner dividers.
        peLeisteMG.setVPoint( "ZPLEISTEMG", 0, 1, 3, 0, 0);
        peLeisteMG.setVPoint( "ZPLEISTEMG", 16, 1, 3, 1, 0);
        peLeisteMG.setVPoint( "ZPLEISTEMG2", 2, 1, 1, 2, 0);
        peLeisteMG.setVPoint( "ZPLEISTEMG2", 4, 1, 1, 2, 0);
        peLeisteMG.setVPoint( "ZPLEISTEMG2", 8, 1, 1, 2, 0);
        peLeisteMG.setVPoint( "ZPLEISTEMG2", 10, 1, 1, 2, 0);
        peLeisteMG.setVPoint( "ZPLEISTEMG2", 12, 1, 1, 2, 0);
        peLeisteMG.setVPoint( "ZPLEISTEMG2", 14, 1, 1, 2, 0);
        peLeisteMG.newLine(1.0);
        peLeisteMG.put(1,1,10,"Kassenzeichen",2);
        peLeisteMG.put(3,1,10,"Gesamtbetrag",2);
        peLeisteMG.put(5,3,10,"Veranlagungszeitraum",2);
        peLeisteMG.put(9,1,10,"Verfügungsdatum",2);
        peLeisteMG.put(11,1,10,"Fälligkeitsdatum",2);
        peLeisteMG.put(13,1,10,"RKZ",2);
        peLeisteMG.put(15,1,10,"Ratenbetrag",2);
        peLeisteMG.newLine(0.8);
        peLeisteMG.put(5,1,10,"von",2);
        peLeisteMG.put(7,1,10,"bis",2);
        peLeisteMG.newLine(0.8);
        peLeisteMG.put(5,1,10,"MM.JJ",2);
        peLeisteMG.put(7,1,10,"MM.JJ" ,2);
        peLeisteMG.newLine(0.2);
        peLeisteMG.putHLine(0,17,1);
        // Registered after the rule under the headings, between the von and bis columns.
        peLeisteMG.setVPoint( "ZPLEISTEMG2", 6, 1, 1, 2, 0);
        peLeisteMG.newLine(1.2);
        // Needs at least eight characters; e.g. 12345678 becomes 123-4-567-8, and characters past
        // the eighth are dropped.
        String kassenzeichen = ie.kassenZeichen.toExternalString();
        kassenzeichen = kassenzeichen.substring(0,3)+ "-"
            + kassenzeichen.substring(3,4)+ "-"
            + kassenzeichen.substring(4,7)+ "-"
            + kassenzeichen.substring(7,8);
        peLeisteMG.put(1,1,13,kassenzeichen,2);
        long betragAsLong;
        String betragAsString;
        // Sub-account totals come before Sachkonto totals; with neither, the amount is blank.
        if(ie.unterKonto.size() != 0) {
            betragAsLong = ie.sumBetragUK.getContentUnscaled();
            betragAsString = ie.sumBetragUK.toExternalString().trim();
        } else if(ie.sachKonto.size() != 0) {
            betragAsLong = ie.sumBetragSK.getContentUnscaled();
            betragAsString = ie.sumBetragSK.toExternalString().trim();
        } else {
            betragAsLong = 0;
            betragAsString = "";
        }
        // An unscaled value of more than ten digits is shown as thirteen asterisks.
        if(betragAsLong >9999999999L) betragAsString = "*************";
        peLeisteMG.put(3,1,13, betragAsString, 1);
        // EA leaves bis empty. Others show the last two digits of hhJahr, e.g. 2024 gives 24, and
        // EK shows one less, 23. The padding keeps substring(2,4) in range.
        if(!ie.parent.belKen.toString().substring(0,2).equals("EA")) {
            if(ie.parent.belKen.toString().substring(0,2).equals("EK")) {
                B2DataElementIntegerItem item =new B2DataElementIntegerItem(2,0,false,true);
                item.fromExternalString((ie.parent.parent.hhJahr+"    ").substring(2,4));
                item.setContent(item.getContent()-1);
                peLeisteMG.put(7,1,13,item,2);
            } else {
                String s = (ie.parent.parent.hhJahr+"    ").substring(2,4);
                peLeisteMG.put(7,1,13,s,2);
            }
        }
        verfDat.setContent(ie.parent.verarbDatum.getContent());
        peLeisteMG.put(9,1,13,verfDat,2);
        // An unparsable faelligkeit leaves the date empty instead of aborting the layout.
        try {
            faellDat.fromExternalString(ie.faelligkeit.toString());
        } catch (Exception e) {
            faellDat.fromExternalString("");
        }
        IeAnoZeile anoZeile;
        // One sub-account line is preferred, else one Sachkonto line; any other count leaves
        // anoZeile null.
        if(ie.unterKonto.size() == 1) {
            anoZeile = (IeAnoZeile) ie.unterKonto.get(0);
        } else if(ie.sachKonto.size() == 1) {
            anoZeile = (IeAnoZeile) ie.sachKonto.get(0);
        } else {
            anoZeile = null;
        }
        String rkz;
        // EK and documents without a single account line show no due date or code. A line without
        // due entries keeps the date from faelligkeit and an empty code.
        if(ie.parent.belKen.toString().substring(0,2).equals("EK"))  {
            faellDat.fromExternalString("");
            rkz = "";
        } else if(anoZeile == null) {
            faellDat.fromExternalString("");
            rkz = "";
        } else if (anoZeile.membersF.size() > 0) {
            // The first due entry supplies the Ratenbetrag and the shown date.
            IeFaelligkeit faelligkeit1 = (IeFaelligkeit) anoZeile.membersF.get(0);
            peLeisteMG.put(15,1,13,faelligkeit1.betrag,1);
            faellDat.setContent(faelligkeit1.datum.getContent());
            if (anoZeile.membersF.size() >1 ) {
                IeFaelligkeit faelligkeit2 = (IeFaelligkeit) anoZeile.membersF.get(1);
                // The internal date string is read as yyyymmdd.
                int jahr1 = Integer.parseInt(faelligkeit1.datum.toInternalString().substring(0,4));
                int monat1 = Integer.parseInt(faelligkeit1.datum.toInternalString().substring(4,6));
                int tag1 = Integer.parseInt(faelligkeit1.datum.toInternalString().substring(6,8));
                int jahr2 = Integer.parseInt(faelligkeit2.datum.toInternalString().substring(0,4));
                int monat2 = Integer.parseInt(faelligkeit2.datum.toInternalString().substring(4,6));
                int tag2 = Integer.parseInt(faelligkeit2.datum.toInternalString().substring(6,8));
                // Counts days on a 360-day year of 30-day months. So 15.01 to 15.02 gives 30 (code
                // 1), to 15.04 gives 90 (code 2), and to 15.07 gives 180 (code 3). Other gaps, or
                // a single entry, give ?.
                tag1 = (jahr1 -1)*360 + (monat1-1)*30 + tag1;
                tag2 = (jahr2 -1)*360 + (monat2-1)*30 + tag2;
                int tagdiff = tag2 - tag1;
                if(tagdiff >= 27 && tagdiff<=32) {
                    rkz = "1";
                } else if(tagdiff >= 85 && tagdiff<=95) {
                    rkz = "2";
                } else if(tagdiff >= 170 && tagdiff<=190) {
                    rkz = "3";
                } else {
                    rkz = "?";
                }
            } else {
                rkz = "?";
            }
        } else {
            rkz = "";
        }
        peLeisteMG.put(13,1,13,rkz,2);
        peLeisteMG.put(11,1,13,faellDat,2);
        peLeisteMG.newLine(0.5);
        peLeisteMG.newLine(1.0);
        peLeisteMG.paintBox( "ZPLEISTEMG");
        peLeisteMG.paintBox( "ZPLEISTEMG2");
    }
}
