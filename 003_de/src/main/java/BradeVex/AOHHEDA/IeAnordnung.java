/*
 * Holds one record parsed from fixed-layout input lines. Each analyseLine method takes one line
 * type, reads fields by code with getFieldContent and stores them in the matching data items. The
 * SK methods assign unconditionally. The GF, GK and PO methods copy a field only when it is
 * non-blank after trimming, so several line types can fill the same text item and the last
 * non-blank one wins. Child IeZahlPartner and IeMitZeile objects are attached through the add
 * methods, which set their parent link, and are walked with one cursor per list. computeSummen
 * adds every partner's totals into sumBetrag.
 */
package BradeVex.AOHHEDA;

import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.B2InfoElement;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2LineEDA;

import java.util.Vector;

//TODO make private/public
public class IeAnordnung extends B2InfoElement implements Constants {

    public B2LayoutDef layoutDef;
    /**
     * Back-reference set by IeHaushalt.addMember when this record joins a household; it stays null
     * until then.
     */
    public IeHaushalt parent;

    /**
     * belegKreis, numKreis and belegNummer are the only items equals compares, and all three are
     * read from the SK0904 line.
     */
    public B2DataElementKeyItem belegKreis;
    public B2DataElementKeyItem numKreis;
    public B2DataElementKeyItem belegNummer;
    public B2DataElementStringItem gemeindeBez;
    public B2DataElementStringItem buchungsstelle;
    public B2DataElementStringItem anordBez1;
    public B2DataElementStringItem anordBez2;
    public B2DataElementStringItem aoEmpfänger;
    public B2DataElementStringItem belKen;

    public B2DataElementStringItem bearbeiter;
    public B2DataElementStringItem textBearb1;
    public B2DataElementStringItem textBearb2;

    public B2DataElementStringItem addText21;
    public B2DataElementStringItem addText22;
    public B2DataElementStringItem addText31;
    public B2DataElementStringItem addText32;
    public B2DataElementStringItem grund1;
    public B2DataElementStringItem grund2;

    public B2DataElementStringItem text11;
    public B2DataElementStringItem text12;
    public B2DataElementStringItem text21;
    public B2DataElementStringItem text22;
    public B2DataElementStringItem text31;
    public B2DataElementStringItem text32;
    public B2DataElementStringItem text41;
    public B2DataElementStringItem text42;
    public B2DataElementStringItem text51;
    public B2DataElementStringItem text52;
    public B2DataElementStringItem text53;
    public B2DataElementStringItem text54;
    public B2DataElementStringItem text61;
    public B2DataElementStringItem text62;
    public B2DataElementStringItem text63;
    public B2DataElementStringItem text64;
    public B2DataElementStringItem text71;
    public B2DataElementStringItem text72;
    public B2DataElementStringItem text73;
    public B2DataElementStringItem text74;
    public B2DataElementStringItem text8;

    /**
     * Filled only by analyseLineGF0817, and only when its field is non-blank.
     */
    public B2DataElementDateItem verarbDatum;
    public B2DataElementStringItem verarbText;
    public B2DataElementStringItem zweitdruck;
    public B2DataElementStringItem spalt1;
    public B2DataElementStringItem spalt2;

    /**
     * Raw Vector of IeZahlPartner objects, filled through addZahlPartner and cast back on every
     * read.
     */
    public Vector zahlPartner;
    /**
     * Raw Vector of IeMitZeile objects, filled through addMitZeile.
     */
    public Vector mitZeile;
    /**
     * Starts as a new item and grows only through computeSummen, which adds to it and never resets
     * it.
     */
    public B2DataElementDecimalItem sumBetrag;

    public int anzahl;
    /**
     * Parsed as an int from field 035 of the SK0905 line.
     */
    public int seite;

    /**
     * Index of the partner the next setNextElementZP call will load. While elementZP is set, this
     * index is one past it.
     */
    public int nextZahlPartnerIndex;
    public IeZahlPartner elementZP;
    /**
     * Cursor index for mitZeile, working like nextZahlPartnerIndex; it is shared by every caller
     * that walks this list.
     */
    public int nextMitZeileIndex;
    public IeMitZeile elementMit;

    public IeAnordnung(B2LayoutDef ld)
    {
        belegKreis = new B2DataElementKeyItem(3);
        numKreis = new B2DataElementKeyItem(2);
        belegNummer = new B2DataElementKeyItem(6);
        gemeindeBez = new B2DataElementStringItem(40);
        buchungsstelle = new B2DataElementStringItem(35);
        anordBez1 = new B2DataElementStringItem(23);
        anordBez2 = new B2DataElementStringItem(23);
        aoEmpfänger = new B2DataElementStringItem(40);
        belKen = new B2DataElementStringItem(2);

        bearbeiter = new B2DataElementStringItem(8);
        textBearb1 = new B2DataElementStringItem(12);
        textBearb2 = new B2DataElementStringItem(22);

        addText21 = new B2DataElementStringItem(12);
        addText22 = new B2DataElementStringItem(22);
        addText31 = new B2DataElementStringItem(12);
        addText32 = new B2DataElementStringItem(22);
        grund1 = new B2DataElementStringItem(60);
        grund2 = new B2DataElementStringItem(60);

        text11 = new B2DataElementStringItem(40);
        text12 = new B2DataElementStringItem(40);
        text21 = new B2DataElementStringItem(25);
        text22 = new B2DataElementStringItem(25);
        text31 = new B2DataElementStringItem(25);
        text32 = new B2DataElementStringItem(25);
        text41 = new B2DataElementStringItem(25);
        text42 = new B2DataElementStringItem(25);
        text51 = new B2DataElementStringItem(30);
        text52 = new B2DataElementStringItem(30);
        text53 = new B2DataElementStringItem(30);
        text54 = new B2DataElementStringItem(30);
        text61 = new B2DataElementStringItem(30);
        text62 = new B2DataElementStringItem(30);
        text63 = new B2DataElementStringItem(30);
        text64 = new B2DataElementStringItem(30);
        text71 = new B2DataElementStringItem(30);
        text72 = new B2DataElementStringItem(30);
        text73 = new B2DataElementStringItem(30);
        text74 = new B2DataElementStringItem(30);
        text8 = new B2DataElementStringItem(60);
        verarbDatum = new B2DataElementDateItem(4);
        verarbText = new B2DataElementStringItem(14);
        zweitdruck = new B2DataElementStringItem(21);
        spalt1 = new B2DataElementStringItem(11);
        spalt2 = new B2DataElementStringItem(2);

        // The lists are created empty so that add, size and the cursor methods work before any
        // child is attached.
        zahlPartner = new Vector();
        mitZeile    = new Vector();
        sumBetrag   = new B2DataElementDecimalItem(14,2,1,true,false);

        layoutDef = ld;
    }

    /**
     * Two records match when the external strings of their three key items are equal. A null
     * argument gives false, and text items, amounts and children are not compared.
     */
    public boolean equals(IeAnordnung other)
    {
        if(other == null) return false;
        if(!belegKreis.toExternalString().equals(other.belegKreis.toExternalString())) return false;
        if(!numKreis.toExternalString().equals(other.numKreis.toExternalString())) return false;
        if(!belegNummer.toExternalString().equals(other.belegNummer.toExternalString())) return false;
        return true;
    }

    /**
     * Sets anordBez1 even from a blank field. IeHaushalt.analyseLineSK0903 reads a different field
     * of the same line type.
     */
    public void analyseLineSK0903(B2LineEDA lin) throws Exception
    {
        anordBez1.fromExternalString(lin.getFieldContent("005"));
    }

    /**
     * All four items are assigned unconditionally, so a blank field replaces whatever the item
     * held before.
     */
    public void analyseLineSK0904(B2LineEDA lin) throws Exception
    {
        belegKreis.fromExternalString(lin.getFieldContent("080"));

        numKreis.fromExternalString(lin.getFieldContent("015"));

        belegNummer.fromExternalString(lin.getFieldContent("020"));

        belKen.fromExternalString(lin.getFieldContent("025"));
    }

    /**
     * Reads the second half of the designation and the page number.
     */
    public void analyseLineSK0905(B2LineEDA lin) throws Exception
    {
        anordBez2.fromExternalString(lin.getFieldContent("030"));

        // The field is trimmed before parsing, but a blank or non-numeric value still makes
        // Integer.parseInt throw NumberFormatException, and this method passes it on.
        seite = Integer.parseInt(lin.getFieldContent("035").trim());
    }

    public void analyseLineSK0906(B2LineEDA lin) throws Exception
    {
        buchungsstelle.fromExternalString(lin.getFieldContent("044"));

        gemeindeBez.fromExternalString(lin.getFieldContent("050"));

    }
    public void analyseLineSK0907(B2LineEDA lin) throws Exception
    {
        aoEmpfänger.fromExternalString(lin.getFieldContent("650"));
    }

    public void analyseLineSK0911(B2LineEDA lin) throws Exception
    {
        bearbeiter.fromExternalString(lin.getFieldContent("062"));

        textBearb1.fromExternalString(lin.getFieldContent("070"));

        textBearb2.fromExternalString(lin.getFieldContent("075"));
    }

    /**
     * A field is copied only when it is not blank after trimming, so a blank field keeps the
     * earlier value. getFieldContent is called twice for each copied field.
     */
    public void analyseLineGF0801(B2LineEDA lin) throws Exception
    {
        if (!(lin.getFieldContent("320").trim().equals(""))) text11.fromExternalString(lin.getFieldContent("320"));
        if (!(lin.getFieldContent("325").trim().equals(""))) text31.fromExternalString(lin.getFieldContent("325"));
        if (!(lin.getFieldContent("330").trim().equals(""))) text41.fromExternalString(lin.getFieldContent("330"));
    }

    public void analyseLineGF0802(B2LineEDA lin) throws Exception
    {
        if (!(lin.getFieldContent("335").trim().equals(""))) text12.fromExternalString(lin.getFieldContent("335"));
        if (!(lin.getFieldContent("340").trim().equals(""))) text32.fromExternalString(lin.getFieldContent("340"));
        if (!(lin.getFieldContent("345").trim().equals(""))) text42.fromExternalString(lin.getFieldContent("345"));
    }

    /**
     * Fills the first of the 5x, 6x and 7x text groups. GF0813 writes the same three items.
     */
    public void analyseLineGF0803(B2LineEDA lin) throws Exception
    {
        if (!(lin.getFieldContent("350").trim().equals(""))) text51.fromExternalString(lin.getFieldContent("350"));
        if (!(lin.getFieldContent("355").trim().equals(""))) text61.fromExternalString(lin.getFieldContent("355"));
        if (!(lin.getFieldContent("360").trim().equals(""))) text71.fromExternalString(lin.getFieldContent("360"));
    }

     public void analyseLineGF0804(B2LineEDA lin) throws Exception
    {
        if (!(lin.getFieldContent("365").trim().equals(""))) text52.fromExternalString(lin.getFieldContent("365"));
        if (!(lin.getFieldContent("370").trim().equals(""))) text62.fromExternalString(lin.getFieldContent("370"));
        if (!(lin.getFieldContent("375").trim().equals(""))) text72.fromExternalString(lin.getFieldContent("375"));
    }   

    public void analyseLineGF0805(B2LineEDA lin) throws Exception
    {
        if (!(lin.getFieldContent("520").trim().equals(""))) text53.fromExternalString(lin.getFieldContent("520"));
        if (!(lin.getFieldContent("525").trim().equals(""))) text63.fromExternalString(lin.getFieldContent("525"));
        if (!(lin.getFieldContent("530").trim().equals(""))) text73.fromExternalString(lin.getFieldContent("530"));
    }

    public void analyseLineGF0806(B2LineEDA lin) throws Exception
    {
        if (!(lin.getFieldContent("535").trim().equals(""))) text54.fromExternalString(lin.getFieldContent("535"));
        if (!(lin.getFieldContent("540").trim().equals(""))) text64.fromExternalString(lin.getFieldContent("540"));
        if (!(lin.getFieldContent("545").trim().equals(""))) text74.fromExternalString(lin.getFieldContent("545"));
    }

 



    /**
     * text11, text31 and text41 are also written by GF0801, GF0809 and GF0811. Whichever of these
     * lines is analysed last with a non-blank field decides the value. For example, GF0801 sets
     * text11 to "A"; a later GF0807 with blank field 380 leaves "A", while a non-blank one
     * replaces it.
     */
    public void analyseLineGF0807(B2LineEDA lin) throws Exception
    {
        if (!(lin.getFieldContent("380").trim().equals(""))) text11.fromExternalString(lin.getFieldContent("380"));
        if (!(lin.getFieldContent("385").trim().equals(""))) text21.fromExternalString(lin.getFieldContent("385"));
        if (!(lin.getFieldContent("390").trim().equals(""))) text31.fromExternalString(lin.getFieldContent("390"));
        if (!(lin.getFieldContent("395").trim().equals(""))) text41.fromExternalString(lin.getFieldContent("395"));
    }

    /**
     * text12, text32 and text42 are shared with GF0802, GF0810 and GF0812. text22 is written only
     * here and by GF0812.
     */
    public void analyseLineGF0808(B2LineEDA lin) throws Exception
    {
        if (!(lin.getFieldContent("400").trim().equals(""))) text12.fromExternalString(lin.getFieldContent("400"));
        if (!(lin.getFieldContent("405").trim().equals(""))) text22.fromExternalString(lin.getFieldContent("405"));
        if (!(lin.getFieldContent("410").trim().equals(""))) text32.fromExternalString(lin.getFieldContent("410"));
        if (!(lin.getFieldContent("415").trim().equals(""))) text42.fromExternalString(lin.getFieldContent("415"));
    }

    public void analyseLineGF0809(B2LineEDA lin) throws Exception
    {
        if (!(lin.getFieldContent("420").trim().equals(""))) text11.fromExternalString(lin.getFieldContent("420"));
        if (!(lin.getFieldContent("425").trim().equals(""))) text31.fromExternalString(lin.getFieldContent("425"));
        if (!(lin.getFieldContent("430").trim().equals(""))) text41.fromExternalString(lin.getFieldContent("430"));
    }

    public void analyseLineGF0810(B2LineEDA lin) throws Exception
    {
        if (!(lin.getFieldContent("500").trim().equals(""))) text12.fromExternalString(lin.getFieldContent("500"));
        if (!(lin.getFieldContent("505").trim().equals(""))) text32.fromExternalString(lin.getFieldContent("505"));
        if (!(lin.getFieldContent("510").trim().equals(""))) text42.fromExternalString(lin.getFieldContent("510"));
    }

    /**
     * Writes the same four items as GF0807, from a different set of field codes.
     */
    public void analyseLineGF0811(B2LineEDA lin) throws Exception
    {
        if (!(lin.getFieldContent("460").trim().equals(""))) text11.fromExternalString(lin.getFieldContent("460"));
        if (!(lin.getFieldContent("465").trim().equals(""))) text21.fromExternalString(lin.getFieldContent("465"));
        if (!(lin.getFieldContent("470").trim().equals(""))) text31.fromExternalString(lin.getFieldContent("470"));
        if (!(lin.getFieldContent("475").trim().equals(""))) text41.fromExternalString(lin.getFieldContent("475"));
    }

    public void analyseLineGF0812(B2LineEDA lin) throws Exception
    {
        if (!(lin.getFieldContent("480").trim().equals(""))) text12.fromExternalString(lin.getFieldContent("480"));
        if (!(lin.getFieldContent("485").trim().equals(""))) text22.fromExternalString(lin.getFieldContent("485"));
        if (!(lin.getFieldContent("490").trim().equals(""))) text32.fromExternalString(lin.getFieldContent("490"));
        if (!(lin.getFieldContent("495").trim().equals(""))) text42.fromExternalString(lin.getFieldContent("495"));
    }

    /**
     * Writes text51, text61 and text71 as GF0803 does; the later non-blank line wins.
     */
    public void analyseLineGF0813(B2LineEDA lin) throws Exception
    {
        if (!(lin.getFieldContent("435").trim().equals(""))) text51.fromExternalString(lin.getFieldContent("435"));
        if (!(lin.getFieldContent("440").trim().equals(""))) text61.fromExternalString(lin.getFieldContent("440"));
        if (!(lin.getFieldContent("445").trim().equals(""))) text71.fromExternalString(lin.getFieldContent("445"));
    }

    /**
     * Overlaps GF0804 on text52, text62 and text72.
     */
    public void analyseLineGF0814(B2LineEDA lin) throws Exception
    {
        if (!(lin.getFieldContent("515").trim().equals(""))) text52.fromExternalString(lin.getFieldContent("515"));
        if (!(lin.getFieldContent("580").trim().equals(""))) text62.fromExternalString(lin.getFieldContent("580"));
        if (!(lin.getFieldContent("585").trim().equals(""))) text72.fromExternalString(lin.getFieldContent("585"));
    }

    /**
     * Overlaps GF0805 on text53, text63 and text73.
     */
    public void analyseLineGF0815(B2LineEDA lin) throws Exception
    {
        if (!(lin.getFieldContent("550").trim().equals(""))) text53.fromExternalString(lin.getFieldContent("550"));
        if (!(lin.getFieldContent("555").trim().equals(""))) text63.fromExternalString(lin.getFieldContent("555"));
        if (!(lin.getFieldContent("560").trim().equals(""))) text73.fromExternalString(lin.getFieldContent("560"));
    }

    /**
     * Overlaps GF0806 on text54, text64 and text74. This completes the fourth line of each of the
     * 5x, 6x and 7x groups.
     */
    public void analyseLineGF0816(B2LineEDA lin) throws Exception
    {
        if (!(lin.getFieldContent("565").trim().equals(""))) text54.fromExternalString(lin.getFieldContent("565"));
        if (!(lin.getFieldContent("570").trim().equals(""))) text64.fromExternalString(lin.getFieldContent("570"));
        if (!(lin.getFieldContent("575").trim().equals(""))) text74.fromExternalString(lin.getFieldContent("575"));
    }


    /**
     * The date is parsed only when the field is non-blank, so a blank field leaves verarbDatum as
     * the constructor made it instead of passing blanks to fromExternalString.
     */
    public void analyseLineGF0817(B2LineEDA lin) throws Exception
    {
        if (!(lin.getFieldContent("450").trim().equals(""))) verarbDatum.fromExternalString(lin.getFieldContent("450"));
    }

    public void analyseLineGF0818(B2LineEDA lin) throws Exception
    {
        if (!(lin.getFieldContent("455").trim().equals(""))) text8.fromExternalString(lin.getFieldContent("455"));
    }

    public void analyseLineGF0819(B2LineEDA lin) throws Exception
    {
        if (!(lin.getFieldContent("590").trim().equals(""))) verarbText.fromExternalString(lin.getFieldContent("590"));
    }

    /**
     * zweitdruck is set only from a non-blank field, so it stays as constructed unless a GF0821
     * line carries text.
     */
    public void analyseLineGF0821(B2LineEDA lin) throws Exception
    {
        if (!(lin.getFieldContent("600").trim().equals("")))
        {
            zweitdruck.fromExternalString(lin.getFieldContent("600"));
        }
    }

    /**
     * The test trim().length() > 0 has the same effect as the trim().equals("") check in the GF
     * methods: blank fields do not overwrite.
     */
    public void analyseLineGK0703(B2LineEDA lin) throws Exception
    {
        if (lin.getFieldContent("040").trim().length() > 0)
            addText21.fromExternalString(lin.getFieldContent("040"));

        if (lin.getFieldContent("045").trim().length() > 0)
            addText22.fromExternalString(lin.getFieldContent("045"));
    }

    public void analyseLineGK0704(B2LineEDA lin) throws Exception
    {
        if (lin.getFieldContent("055").trim().length() > 0)
            addText31.fromExternalString(lin.getFieldContent("055"));

        if (lin.getFieldContent("060").trim().length() > 0)
            addText32.fromExternalString(lin.getFieldContent("060"));
    }

    /**
     * grund1 comes from a GK0714 line, while its second half, grund2, comes from a PO0101 line.
     */
    public void analyseLineGK0714(B2LineEDA lin) throws Exception
    {
        if (lin.getFieldContent("140").trim().length() > 0)
            grund1.fromExternalString(lin.getFieldContent("140"));
    }

    public void analyseLinePO0101(B2LineEDA lin) throws Exception
    {
        if (lin.getFieldContent("145").trim().length() > 0)
            grund2.fromExternalString(lin.getFieldContent("145"));
    }

    /**
     * PO0103 and PO0108 both write spalt1 and spalt2, so the later of the two lines with non-blank
     * fields decides the headers.
     */
    public void analyseLinePO0103(B2LineEDA lin) throws Exception
    {
        if (lin.getFieldContent("160").trim().length() > 0) {
            spalt1.fromExternalString(lin.getFieldContent("160"));
            // the column header arrives truncated, restore the full label
            if(spalt1.toString().trim().equalsIgnoreCase("Buch.-Datu")) spalt1.fromExternalString("Buch.-Datum");
        }

        if (lin.getFieldContent("165").trim().length() > 0)
            spalt2.fromExternalString(lin.getFieldContent("165"));
    }

    public void analyseLinePO0108(B2LineEDA lin) throws Exception
    {
        if (lin.getFieldContent("818").trim().length() > 0) {
            spalt1.fromExternalString(lin.getFieldContent("818"));
            // Applies the same label restoration as analyseLinePO0103, matching the trimmed value
            // without regard to case.
            if(spalt1.toString().trim().equalsIgnoreCase("Buch.-Datu")) spalt1.fromExternalString("Buch.-Datum");

        }

        if (lin.getFieldContent("820").trim().length() > 0)
            spalt2.fromExternalString(lin.getFieldContent("820"));
    }

    /**
     * Resets the cursor and loads the first partner into elementZP. With an empty list, elementZP
     * becomes null and the index stays 0.
     */
    public void setFirstElementZP() {
        nextZahlPartnerIndex = 0;
        setNextElementZP();
    }

    /**
     * Reads index 0 directly and leaves the cursor unchanged. On an empty list, Vector.get throws
     * ArrayIndexOutOfBoundsException.
     */
    public IeZahlPartner getFirstElementZP() {
        return (IeZahlPartner) zahlPartner.get(0);
    }

    /**
     * With two partners, setFirstElementZP loads p0 and moves the index to 1. The next call loads
     * p1 and moves it to 2. A third call sets elementZP to null, and further calls keep it null
     * until the cursor is reset.
     */
    public void setNextElementZP() {
        if (nextZahlPartnerIndex < zahlPartner.size()) {
            elementZP = (IeZahlPartner) zahlPartner.get(nextZahlPartnerIndex);
            nextZahlPartnerIndex++;
        } else {
            elementZP = null;
        }
    }

    /**
     * Appends the partner and points its parent at this record. Adding the same object twice lists
     * it twice, and computeSummen then counts it twice.
     */
    public void addZahlPartner(IeZahlPartner ieZahlPartner) {
        zahlPartner.add(ieZahlPartner);
        ieZahlPartner.parent = this;
    }

    /**
     * Resets the mitZeile cursor in the same way setFirstElementZP does.
     */
    public void setFirstElementMit() {
        nextMitZeileIndex = 0;
        setNextElementMit();
    }

    /**
     * Same stepping as setNextElementZP; elementMit is null once the list is exhausted.
     */
    public void setNextElementMit() {
        if (nextMitZeileIndex < mitZeile.size()) {
            elementMit = (IeMitZeile) mitZeile.get(nextMitZeileIndex);
            nextMitZeileIndex++;
        } else {
            elementMit = null;
        }
    }

    /**
     * Appends the line and sets its parent to this record.
     */
    public void addMitZeile(IeMitZeile ieMitZeile) {
        mitZeile.add(ieMitZeile);
        ieMitZeile.parent = this;
    }

    /**
     * For each partner in list order, computeSummenUK and computeSummenSK run first, so that
     * partner's sumBetragUK and sumBetragSK hold the values added in. A second call adds every
     * partner again on top of the existing sum.
     */
    public void computeSummen() throws Exception
    {
        for(int i=0; i<zahlPartner.size(); i++)
        {
            IeZahlPartner ieZahlPartner = (IeZahlPartner)zahlPartner.get(i);
            ieZahlPartner.computeSummenUK();
            ieZahlPartner.computeSummenSK();
            // Worked example: if sumBetrag is 0 and two partners give UK/SK unscaled values of
            // 1000/250 and 300/0, the sum goes to 1250 and then to 1550.
            sumBetrag.setContentUnscaled(sumBetrag.getContentUnscaled()
                    + ieZahlPartner.sumBetragUK.getContentUnscaled()
                    + ieZahlPartner.sumBetragSK.getContentUnscaled()
            );
        }
    }
}
