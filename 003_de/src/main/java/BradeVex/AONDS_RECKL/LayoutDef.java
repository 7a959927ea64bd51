/*
 * Turns grouped input records into printed pages of a booking document. analyseI is fed one input
 * line at a time and sorts it into document objects (IeBeleg or IeSammel), kept in input order;
 * lines matching no document prefix go to ieGlobal. preparePrint then walks each document's
 * Vorgang, person, Kassenzeichen and position objects and builds each page from a page header, a
 * person block, a bordered box of positions and a footer fixed at y 2400, handing each page to
 * collectPage. The paper elements peSeite, peKasten and peBelegPosition and the amount item betrag
 * are shared by all drawing helpers and reset at fixed points, so the helpers must run in the
 * order preparePrint calls them. For every collected page one job name is appended to
 * druckSeitenInfo, which getDruckSeitenInfo reads back by page index.
 */
package BradeVex.AONDS_RECKL;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2LayoutDefNDS;
import de.ixnovo.javaPrint.B2LineNDS;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.awt.print.PageFormat;
import java.io.InputStream;
import java.text.AttributedString;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

public class LayoutDef extends B2LayoutDefNDS implements B2Constants {
    static String leer100;//100 Blanks

    /**
     * Builds the 100-blank string once per class; fuellen appends it to pad short strings.
     */
    static
    {
        char[] ca=new char[100];
        Arrays.fill(ca,' ');
        leer100=new String(ca);
    }


    /**
     * Document that receives the follow-on lines in analyseI; it is replaced each time an ABA-1 or
     * ABC-1 line arrives.
     */
    private IeBeleg            currentIeBeleg;
    /**
     * All documents in input order; preparePrint prints them in this order.
     */
    private Vector<IeBeleg>    belegs=new Vector<>();
    /**
     * Collects every input line whose ID does not start with ABA, ABB, ABC or ABD.
     */
    private IeGlobal           ieGlobal=new IeGlobal();

    /**
     * Page element. seitenKopf re-initialises it for each page, and the positioned box peKasten is
     * placed into it before the page is collected.
     */
    public B2PaperElement peSeite      =new B2PaperElement(this,new int[]{100,450,450,250,750,100});
    /**
     * Box of one Kassenzeichen's positions. kastenKopf re-initialises it on each page, kastenFuss
     * closes it, and it is then put into peSeite.
     */
    public B2PaperElement peKasten     =new B2PaperElement(this,new int[]{0,250,600,300,50,100,250,350,0});
    /**
     * Built with the same values as peKasten, so a column number means the same in both.
     * belegPosition fills it before each position so its height can be tested before it is copied
     * into the box.
     */
    public B2PaperElement peBelegPosition =
            new B2PaperElement(this,new int[]{0,250,600,300,50,100,250,350,0});



    private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Declares Exception because the FONTX field initializer calls barcodeFont, which can throw
     * while the object is built.
     */
    public LayoutDef() throws Exception {
        hasPageAttribs=true;
    }

    /**
     * Creates the attribute set that preparePrint passes to collectPage only for pages numbered 1,
     * i.e. the first page of each document.
     */
    public void initialize() throws Exception {
        pSet1 =new HashPrintRequestAttributeSet();
    }


    public int getOrientation() {
        return PageFormat.PORTRAIT;
    }
    /*****************************************************************
    Analyse der Eingangssätze
     *****************************************************************/
    public void analyseI(B2LineNDS lin) throws Exception {
        // The exact IDs ABA-1 and ABC-1 are tested before the prefix checks below, because they
        // would also match those prefixes; each starts a new document and is its first line.
        if (lin.getID().equals("ABA-1")) {
            currentIeBeleg=new IeBeleg();
            belegs.add(currentIeBeleg);
            currentIeBeleg.addLine(lin);
        }
        else if (lin.getID().equals("ABC-1")) {
            // Stored as an IeBeleg; seitenKopf and seitenFuss use instanceof IeSammel to print the
            // collective-document fields and footer records.
            currentIeBeleg=new IeSammel();
            belegs.add(currentIeBeleg);
            currentIeBeleg.addLine(lin);
        }
        else if (lin.getID().startsWith("ABA")||lin.getID().startsWith("ABB")||
                lin.getID().startsWith("ABC")||lin.getID().startsWith("ABD") ) {
            // Relies on an earlier ABA-1 or ABC-1 line having set currentIeBeleg.
            currentIeBeleg.addLine(lin);
        }
        else {
            ieGlobal.addLine(lin);
        }
    }

    // Jobname je gedruckter Seite
    private Vector<String> druckSeitenInfo=new Vector<>();

    private B2DataElementDecimalItem betrag=new B2DataElementDecimalItem(14,2,1,true,false,false);
    private String jobName=null;

    /**
     * Lays out all pages. seite numbers pages within the current document and restarts at 0 for
     * each new document; seitePerson numbers pages within one person. Each page ends with
     * seitenFuss, collectPage and one druckSeitenInfo entry, in that order, so the list index
     * matches the page order.
     */
    public void preparePrint() throws Exception {
        String belegString="";
        int seite=0;
        // Container for the footer's next-page text. A new one is made per page with the next page
        // number, e.g. on page 3 it holds "4"; the last one of a document is later overwritten
        // with ENDE.
        B2InfoContainer nextPageInfo=new B2InfoContainer("");
        for (IeBeleg ieBeleg:belegs) {
            B2Protocol.protocol("Druckaufbereitung für >"+ieBeleg.getBelegString()+"<");
            // Pages laid out before this document's first person get a null job name, filled in
            // below once a name is known.
            jobName=null;
            for (IeVorgang ieVorgang:ieBeleg.vorgangs) {
                // The string is compared with that of the previous Vorgang. On the first Vorgang
                // of a new document it differs, so the container last handed to a footer is set to
                // ENDE and numbering restarts. Two documents in a row with equal strings are
                // numbered as one.
                if (!ieBeleg.getBelegString().equals(belegString)) {
                    // neuer Beleg:
                    nextPageInfo.setString("ENDE");
                    seite=0;
                }
                // A Vorgang without persons still gets one page with only header and footer; the
                // literal 1 passed as seitePerson makes the footer print its text lines.
                if (ieVorgang.persons.size()==0) {
                    // neue Seite:
                    seite++;
                    nextPageInfo=new B2InfoContainer(""+(seite+1));
                    seitenKopf(ieBeleg,ieVorgang,seite);
                    seitenFuss(ieBeleg,ieVorgang,seite,nextPageInfo,1);
                    // Only the first page of each document carries pSet1.
                    if (seite==1) {
                        collectPage(peSeite,pSet1);
                    }
                    else {
                        collectPage(peSeite);
                    }
                    // May still be null here; the backfill loop below replaces it when this
                    // document's first person is reached.
                    druckSeitenInfo.add(jobName);
                }
                for (IePerson iePerson:ieVorgang.persons) {
                    // Jobname ermitteln und bei vorherigen Seiten ohne Jobname nachtragen:
                    jobName=jobName(ieBeleg.getBelegString(),iePerson.content("ABAAA-1","GK07-BUCTEX"));
                    B2Protocol.protocol(0,"Jobname = "+jobName);
                    // Fills earlier null job names with this person's name. With seite=3 and 10
                    // entries, indices 9, 8 and 7 are checked. Pages of earlier documents are not
                    // touched.
                    for (int i=1;i<=seite;i++) {
                        if (druckSeitenInfo.get(druckSeitenInfo.size()-i)==null) {
                            druckSeitenInfo.set(druckSeitenInfo.size()-i,jobName);
                        }
                    }
                    // seitePerson restarts for each person; seitenFuss prints the footer text
                    // lines only when it is 1, i.e. on the person's first page.
                    int seitePerson=0;
                    if (iePerson.kassenzeichens.size()==0) {
                        // neue Seite:
                        seite++;
                        seitePerson++;
                        nextPageInfo=new B2InfoContainer(""+(seite+1));
                        seitenKopf(ieBeleg,ieVorgang,seite);
                        person(iePerson);
                        seitenFuss(ieBeleg,ieVorgang,seite,nextPageInfo,seitePerson);
                        if (seite==1) {
                            collectPage(peSeite,pSet1);
                        }
                        else {
                            collectPage(peSeite);
                        }
                        druckSeitenInfo.add(jobName);
                    }
                    // Each Kassenzeichen starts a new page holding the header, the person block
                    // and a fresh box.
                    for (IeKassenzeichen ieKassenzeichen:iePerson.kassenzeichens) {
                        seite++;
                        seitePerson++;
                        nextPageInfo=new B2InfoContainer(""+(seite+1));
                        seitenKopf(ieBeleg,ieVorgang,seite);
                        person(iePerson);
                        kastenKopf(false,0);
                        kassenzeichen(ieKassenzeichen);
                        // Running total of the positions in this Kassenzeichen, kept in betrag's
                        // unscaled units; it is carried through the Übertrag and Vortrag rows
                        // across page breaks.
                        long summe=0;
                        for (IeBelegPosition ieBelegPosition:ieKassenzeichen.belegPositions) {
                            // Zuerst prüfen, ob die Belegposition im aktuellen Kasten Platz hat:
                            belegPosition(ieBelegPosition);   // Kastenzeilen vorbereiten
                            // Break test before placing the prepared position: page y plus box y
                            // plus position height against 2300. Example: page y 1500, box y 650,
                            // position height 200 gives 2350 > 2300, so the box is closed and the
                            // position goes to the next page.
                            if (peSeite.currentY+peKasten.currentY+peBelegPosition.getTomsHeight()>2300) {
                                peSeite.down(30);
                                // The box is stretched down to y 2400, where the footer starts,
                                // and its closing row shows the Übertrag of summe, which does not
                                // yet include the position being moved.
                                kastenFuss(2400-peSeite.currentY,true,summe);
                                // The finished box is placed into the page only now, after
                                // kastenFuss has closed it.
                                peSeite.put(1,peKasten);
                                seitenFuss(ieBeleg,ieVorgang,seite,nextPageInfo,seitePerson);
                                if (seite==1) {
                                    collectPage(peSeite,pSet1);
                                }
                                else {
                                    collectPage(peSeite);
                                }
                                druckSeitenInfo.add(jobName);
                                // neue Seite:
                                seite++;
                                seitePerson++;
                                nextPageInfo=new B2InfoContainer(""+(seite+1));
                                seitenKopf(ieBeleg,ieVorgang,seite);
                                // Continuation pages repeat the page header (the page-1 Vorgang
                                // block is left out since seite > 1) and open a new box whose
                                // first row shows the carried total as Vortrag; the person block
                                // is not repeated.
                                kastenKopf(true,summe);
                            }
                            peKasten.put(1,peBelegPosition);
                            peKasten.down(peBelegPosition.getTomsHeight());
                            betrag.fromExternalString(ieBelegPosition.content("ABAAAAA-1","GK05-BUCBET"));
                            // The amount is added only after the position has been placed, so an
                            // Übertrag written by the break test above never counts a position
                            // that moved to the next page.
                            summe+=betrag.getContentUnscaled();
                            // jetzt die Unterposition:


                            if (ieBelegPosition.ratenbuchungs.size()>0) {
                                // eventuell Neue Seite:
                                if (peSeite.currentY+peKasten.currentY>2200) {
                                    // Uses 2200 rather than 2300 for the heading row. After the
                                    // heading's 40 the box reaches at most 2240 combined, which
                                    // passes the 2300 row test below, so the first rate row always
                                    // stays on the heading's page.
                                    peSeite.down(30);
                                    kastenFuss(2400-peSeite.currentY,true,summe);
                                    peSeite.put(1,peKasten);
                                    seitenFuss(ieBeleg,ieVorgang,seite,nextPageInfo,seitePerson);
                                    if (seite==1) {
                                        collectPage(peSeite,pSet1);
                                    }
                                    else {
                                        collectPage(peSeite);
                                    }
                                    druckSeitenInfo.add(jobName);
                                    // neue Seite:
                                    seite++;
                                    seitePerson++;
                                    nextPageInfo=new B2InfoContainer(""+(seite+1));
                                    seitenKopf(ieBeleg,ieVorgang,seite);
                                    kastenKopf(true,summe);
                                }
                                // Heading row for the rate bookings of this position.
                                peKasten.down(40);
                                peKasten.put(2,1,77,"Ratenfälligkeit",1,-15);
                                peKasten.put(3,1,77,"Ratenbetrag",1,-15);
                            }
                            for (IeRatenbuchung ieRatenbuchung:ieBelegPosition.ratenbuchungs) {
                                // eventuell Neue Seite:
                                if (peSeite.currentY+peKasten.currentY>2300) {
                                    // Same break sequence as above, with 2300 as the per-row
                                    // limit.
                                    peSeite.down(30);
                                    kastenFuss(2400-peSeite.currentY,true,summe);
                                    peSeite.put(1,peKasten);
                                    seitenFuss(ieBeleg,ieVorgang,seite,nextPageInfo,seitePerson);
                                    if (seite==1) {
                                        collectPage(peSeite,pSet1);
                                    }
                                    else {
                                        collectPage(peSeite);
                                    }
                                    druckSeitenInfo.add(jobName);
                                    // neue Seite:
                                    seite++;
                                    seitePerson++;
                                    nextPageInfo=new B2InfoContainer(""+(seite+1));
                                    seitenKopf(ieBeleg,ieVorgang,seite);
                                    kastenKopf(true,summe);
                                    // After a break inside the rate list, the rate heading is
                                    // repeated on the new page before the next row.
                                    peKasten.down(30);
                                    peKasten.put(2,1,77,"Ratenfälligkeit",1,-15);
                                    peKasten.put(3,1,77,"Ratenbetrag",1,-15);
                                }
                                peKasten.down(40);
                                // Each rate row shows the due date and the amount in the same two
                                // columns as the heading.
                                peKasten.put(2,1,59,ieRatenbuchung.content("ABAAAAAA-1","GK04-FAEDAT"),1,-15);
                                peKasten.put(3,1,59,ieRatenbuchung.content("ABAAAAAA-1","GK04-BUCBET"),1,-15);
                            }
                            if (ieBelegPosition.nebenbuchungs.size()>0) {
                                if (peSeite.currentY+peKasten.currentY>2200) {
                                    // Same 2200 heading limit as for the rate bookings, so the
                                    // first secondary-booking row fits after the heading.
                                    peSeite.down(30);
                                    kastenFuss(2400-peSeite.currentY,true,summe);
                                    peSeite.put(1,peKasten);
                                    seitenFuss(ieBeleg,ieVorgang,seite,nextPageInfo,seitePerson);
                                    if (seite==1) {
                                        collectPage(peSeite,pSet1);
                                    }
                                    else {
                                        collectPage(peSeite);
                                    }
                                    druckSeitenInfo.add(jobName);
                                    // neue Seite:
                                    seite++;
                                    seitePerson++;
                                    nextPageInfo=new B2InfoContainer(""+(seite+1));
                                    seitenKopf(ieBeleg,ieVorgang,seite);
                                    kastenKopf(true,summe);
                                }

                                peKasten.down(40);
                                // Heading row for the secondary bookings: text in column 2, amount
                                // in column 3, ledger name in column 6.
                                peKasten.put(2,1,77,"Mitbuchung der Nebenbücher",0,15);
                                peKasten.put(3,1,77,"Betrag",1,-15);
                                peKasten.put(6,1,77,"Nebenbuch",0,15);
                            }
                            for (IeNebenbuchung ieNebenbuchung:ieBelegPosition.nebenbuchungs) {
                                // eventuell Neue Seite:
                                if (peSeite.currentY+peKasten.currentY>2300) {
                                    // Per-row break with the 2300 limit; the secondary-booking
                                    // heading is repeated after it.
                                    peSeite.down(30);
                                    kastenFuss(2400-peSeite.currentY,true,summe);
                                    peSeite.put(1,peKasten);
                                    seitenFuss(ieBeleg,ieVorgang,seite,nextPageInfo,seitePerson);
                                    if (seite==1) {
                                        collectPage(peSeite,pSet1);
                                    }
                                    else {
                                        collectPage(peSeite);
                                    }
                                    druckSeitenInfo.add(jobName);
                                    // neue Seite:
                                    seite++;
                                    seitePerson++;
                                    nextPageInfo=new B2InfoContainer(""+(seite+1));
                                    seitenKopf(ieBeleg,ieVorgang,seite);
                                    kastenKopf(true,summe);

                                    peKasten.down(30);
                                    peKasten.put(2,1,77,"Mitbuchung der Nebenbücher",0,15);
                                    peKasten.put(3,1,77,"Betrag",1,-15);
                                    peKasten.put(6,1,77,"Nebenbuch",0,15);
                                }
                                peKasten.down(40);
                                // Column 2 is built from different fields depending on the ledger
                                // text: KLR uses the cost fields, SK the account fields. Any other
                                // prefix leaves column 2 empty on this row.
                                if (ieNebenbuchung.content("ABAAAABB-1","GF05-5-NEBENTXT").startsWith("KLR")) {
                                    peKasten.put(2,1,59,
                                            ieNebenbuchung.content("ABAAAABB-1","GF05-5-MBETRIE")+" "+
                                                    ieNebenbuchung.content("ABAAAABB-1","GF05-5-MSOLKOS").trim()+
                                                    ieNebenbuchung.content("ABAAAABB-1","GF05-5-MHABKOS").trim()+" "+
                                                    ieNebenbuchung.content("ABAAAABB-1","GF05-5-MSPARTE")
                                            ,0,15);
                                }
                                else if (ieNebenbuchung.content("ABAAAABB-1","GF05-5-NEBENTXT").startsWith("SK")) {
                                    peKasten.put(2,1,59,
                                            ieNebenbuchung.content("ABAAAABB-1","GF05-5-MBETRIE")+" "+
                                                    ieNebenbuchung.content("ABAAAABB-1","GF05-5-MSOLKON").trim()+
                                                    ieNebenbuchung.content("ABAAAABB-1","GF05-5-MHABKON").trim()
                                            ,0,15);
                                }
                                // Amount and ledger text are printed for every secondary booking,
                                // whatever its prefix.
                                peKasten.put(3,1,59,ieNebenbuchung.content("ABAAAABB-1","GF05-5-MITBET"),1,-15);
                                peKasten.put(6,1,59,ieNebenbuchung.content("ABAAAABB-1","GF05-5-NEBENTXT"),0,15);
                            }
                            // Leerzeile:
                            peKasten.down(40);
                        }
                        // Closes the box after the last position with the plain Summe label,
                        // stretched down to the footer at y 2400.
                        peSeite.down(30);
                        kastenFuss(2400-peSeite.currentY,false,summe);
                        peSeite.put(1,peKasten);
                        seitenFuss(ieBeleg,ieVorgang,seite,nextPageInfo,seitePerson);
                        if (seite==1) {
                            collectPage(peSeite,pSet1);
                        }
                        else {
                            collectPage(peSeite);
                        }
                        druckSeitenInfo.add(jobName);
                    }
                }
                // Remembered so the next Vorgang can tell whether it starts a new document.
                belegString=ieBeleg.getBelegString();
            }
        }
        // Marks the footer of the very last page with ENDE instead of a page number.
        nextPageInfo.setString("ENDE");
    }

    private PrintRequestAttributeSet pSet1;
    /**
     * Starts a fresh page and draws the document header. On page 1 it also draws the barcode and
     * the Vorgang amounts, so page 1 has a taller header and less room before the 2300 break
     * limit.
     */
    private void seitenKopf(IeBeleg ieBeleg,IeVorgang ieVorgang, int seite) throws Exception {
        // Clears the page element; every page header begins with this reset, so nothing from the
        // previous page carries over.
        peSeite.initialize();
        peSeite.down(35);


        // Page number in column 4 at the top of the page.
        peSeite.put(1,4,59,""+seite,2);
        peSeite.down(50);
        peSeite.putHLine(1,4,3);
        peSeite.down(75);
        peSeite.put(1,1,82,ieBeleg.content("ABA-1","GK09-BELTEX1"),0);
        peSeite.put(3,1,82,"HHJ",0);
        peSeite.put(4,1,82,ieBeleg.content("ABA-1","GK09-HHJAHR"),0);
        peSeite.down(45);
        peSeite.put(3,1,79,"Beleg",0);
        peSeite.put(4,1,79
                        ,ieBeleg.content("ABA-1","GK09-BELKRE")+" "
                                +ieBeleg.content("ABA-1","GK09-NUMKRE")+" "
                                +ieBeleg.content("ABA-1","GK09-BELNUM")
                        ,0);
        peSeite.down(70);
        peSeite.put(3,1,79,"B.Stelle",0);
        peSeite.put(4,1,79,ieBeleg.content("ABA-1","GK09-BUCSTEL"),0);
        peSeite.put(4,1,79,ieBeleg.content("ABA-1","GK09-BETRIE")+" "
                +ieBeleg.content("ABA-1","GK09-SACKON"),1);
        peSeite.down(45);
        peSeite.put(1,1,79,ieBeleg.content("ABA-1","GK09-AOFUER"),0);
        peSeite.put(3,1,79,"Status",0);
        peSeite.put(4,1,79,ieBeleg.content("ABA-1","GK09-STATXT"),0);
        peSeite.put(4,1,79,"Buchdat: "+ieBeleg.content("ABA-1","GK09-BUCDAT"),1);
        peSeite.down(45);
        // Only collective documents print the GK09-SAMMAO field.
        if (ieBeleg instanceof IeSammel) {
            peSeite.put(1,1,79,ieBeleg.content("ABA-1","GK09-SAMMAO"),0);
        }
        peSeite.put(3,1,79,ieBeleg.content("ABA-1","GK09-DRUSTAT"),0);
        peSeite.put(4,1,79,ieBeleg.content("ABA-1","GK09-DATUM")+" "+
                ieBeleg.content("ABA-1","GK09-ZEIT"),1);
        if (seite==1) {
            peSeite.down(85);
            // Drawn in font 92, the 3-of-9 barcode font; the asterisks are that code's start and
            // stop characters.
            peSeite.put(1,1,92,"*"+ieBeleg.content("ABA-1","GK09-BARCODE-KIRP")+"*",0);
            peSeite.put(3,1,79,ieBeleg.content("ABA-1","GK09-DKBLSAM"),0);
        }
        peSeite.down(30);
        peSeite.putHLine(1,4,3);
        // The Vorgang block of amounts and texts appears only on page 1 of each document.
        if (seite==1) {
            peSeite.down(45);
            peSeite.put(1,1,79,"Mandant/HH/Bearb.",0);
            peSeite.put(2,1,59
                    ,ieVorgang.content("ABAA-1","GK08-FIR")+"/"
                            +ieVorgang.content("ABAA-1","GK08-HAUHAL")+"/"
                            +ieVorgang.content("ABAA-1","GK08-USEVER")+"/"
                            +ieVorgang.content("ABAA-1","GK08-JOURNA")
                    ,0);
            peSeite.down(45);
            peSeite.put(3,1,79,"AO-Betrag",0);
            peSeite.put(4,1,79,ieVorgang.content("ABAA-1","GK08-GRECBET"),1);
            peSeite.down(45);
            peSeite.put(1,1,59,ieVorgang.content("ABAA-1","GK08-TEXT1-001"),0);
            peSeite.put(3,1,59,"Skonto",0);
            peSeite.put(4,1,59,ieVorgang.content("ABAA-1","GK08-SKOBET"),1);
            peSeite.down(45);
            peSeite.put(1,1,59,ieVorgang.content("ABAA-1","GK08-TEXT1-002"),0);
            peSeite.put(3,1,59,"Rabatt",0);
            peSeite.put(4,1,59,ieVorgang.content("ABAA-1","GK08-RABBET"),1);
            peSeite.down(45);
            peSeite.put(1,1,59,ieVorgang.content("ABAA-1","GK08-TEXT1-003"),0);
            peSeite.put(3,1,59,"MwSt.",0);
            peSeite.put(4,1,59,ieVorgang.content("ABAA-1","GK08-MWSBET"),1);
            peSeite.down(45);
            peSeite.put(1,1,59,ieVorgang.content("ABAA-1","GK08-TEXT2-001"),0);
            peSeite.put(3,1,59,"Netto",0);
            peSeite.put(4,1,59,ieVorgang.content("ABAA-1","GK08-GNETBET"),1);
            peSeite.down(45);
            peSeite.put(1,1,59,ieVorgang.content("ABAA-1","GK08-TEXT2-002"),0);
            peSeite.put(3,1,79,"Fälligkeit",0);
            peSeite.put(4,1,79,ieVorgang.content("ABAA-1","GK08-FAEDAT"),1);
            peSeite.down(45);
            peSeite.put(1,1,59,ieVorgang.content("ABAA-1","GK08-TEXT2-003"),0);
            peSeite.down(30);
            peSeite.putHLine(1,4,3);
        }
    }

    /**
     * Draws the fixed footer: seven 45-unit lines inside a box, then the next-page text from
     * nextPageInfo.
     */
    private void seitenFuss(IeBeleg ieBeleg,IeVorgang ieVorgang, int seite,B2InfoContainer nextPageInfo,int seitePerson) throws Exception {
        // The footer always starts at y 2400, whatever the content above; this matches the 2400
        // used by kastenFuss to stretch the box.
        peSeite.currentY=2400;
        peSeite.setVPoint("AUSSEN",1,1,2,0,0);
        peSeite.setVPoint("AUSSEN",4,1,2,1,0);
        peSeite.putHLine(1,4,2);
        // All seven lines are always advanced, so the footer box has the same height on every
        // page; text appears only on a person's first page.
        for (int i=1;i<=7;i++) {
            peSeite.down(45);
            if (seitePerson==1) {
                // Collective documents read footer line i from record ABD-i, others from ABBD-i.
                if (ieBeleg instanceof IeSammel) {
                    peSeite.put(1,1,93,ieBeleg.content("ABD-"+i,"SAO-DBL-FUSSZEILE-"+i),0,20);
                }
                else {
                    peSeite.put(1,1,93,ieBeleg.content("ABBD-"+i,"FZ-ASEI-FUSSZEILE-"+i),0,20);
                }
            }
        }
        peSeite.down(30);
        peSeite.paintBox("AUSSEN");
        peSeite.putHLine(1,4,2);
        peSeite.down(45);
        // nextPageInfo holds the next page number, or ENDE once preparePrint has marked this as a
        // document's last page.
        peSeite.put(1,4,59,nextPageInfo,2,0);
    }

    /**
     * Person block below the page header: payee number and name, bank data, purpose text and
     * booking text.
     */
    private void person(IePerson iePerson) throws Exception {
        peSeite.down(60);
        peSeite.put(1,1,79,iePerson.content("ABAAA-1","GK07-PERUEB"),0);
        peSeite.put(3,1,79,"Bankverbindung",0);
        peSeite.put(4,1,79,"PK-Betrag",1);
        peSeite.down(45);
        peSeite.put(1,1,59,iePerson.content("ABAAA-1","GK07-PERNUM")+" "
                +iePerson.content("ABAAA-1","GK07-BEZTYP")+" "
                +iePerson.content("ABAAA-1","GK07-BEZFOR"),0);
        peSeite.put(3,1,78,"BIC:",0);
        // BIC and IBAN come from the person's second record, ABAAA-2; the other fields come from
        // ABAAA-1.
        peSeite.put(3,1,59,iePerson.content("ABAAA-2","GK07-BIC"),0,150);
        peSeite.put(4,1,59,iePerson.content("ABAAA-1","GK07-BUCBET"),1);
        peSeite.down(45);
        peSeite.put(1,1,59,iePerson.content("ABAAA-1","GK07-PERNAM"),0);
        peSeite.put(3,1,59,iePerson.content("ABAAA-1","GK07-BANNAM"),0);
        peSeite.down(45);
        peSeite.put(1,1,59,iePerson.content("ABAAA-1","GK07-PERSTR"),0);
        peSeite.put(3,1,78,"IBAN:",0);
        peSeite.put(3,1,59,iePerson.content("ABAAA-2","GK07-IBAN"),0,150);
        peSeite.down(45);
        peSeite.put(1,1,59,iePerson.content("ABAAA-1","GK07-PERORT"),0);
        peSeite.put(3,1,78,"Inhaber:",0);
        peSeite.down(30);
        peSeite.putHLine(1,4,3);
        peSeite.down(45);
        peSeite.put(1,1,79,"Verwendungszweck",0);
        String text=iePerson.content("ABAAA-1","GK07-UEBTEX1");
        peSeite.put(1,1,59,text.trim(),0,400);
        for (int i=2;i<=7;i++) {
            text=iePerson.content("ABAAA-1","GK07-UEBTEX"+i);
            if (text.trim().length()>0) {
                peSeite.down(45);
                peSeite.put(1,1,59,text,0,400);
            }
        }

        peSeite.down(45);
        peSeite.put(1,1,79,"Buchungstext",0);
        peSeite.put(1,1,59,iePerson.content("ABAAA-1","GK07-BUCTEX"),0,400);
    }

    /**
     * Opens a new box: the column heading rows, the named vertical points used to paint the
     * borders, and an optional Vortrag row with the carried total.
     */
    private void kastenKopf(boolean vortrag,long summe) throws Exception {
        peKasten.initialize();
        peKasten.putHLine(1,7,2);
        // Named vertical points are gathered per name and painted later by paintBox: HI, OBEN and
        // LO below, GANZ and AUSSEN in kastenFuss. They are set after initialize, so each page's
        // box starts with fresh points.
        peKasten.setVPoint("AUSSEN",1,1,2,0,0);
        peKasten.setVPoint("GANZ",2,1,2,0,0);
        peKasten.setVPoint("OBEN",3,1,2,0,0);
        peKasten.setVPoint("HI",4,1,2,0,0);
        peKasten.setVPoint("GANZ",6,1,2,0,0);
        peKasten.setVPoint("GANZ",7,1,2,0,0);
        peKasten.setVPoint("AUSSEN",7,1,2,1,0);
        peKasten.down(30);
        peKasten.put(1,1,77,"NKF-Buchung",0,15);
        peKasten.put(2,1,77,"Fälligkeit",0,15);
        peKasten.put(3,1,77,"Kassenzeichen",0,15);
        peKasten.put(4,1,77,"EA",0,15);
        peKasten.put(6,1,77,"HÜL-Nr.",0,15);
        peKasten.put(6,1,77,"USL",1,-15);
        peKasten.put(7,1,77,"Betrag",1,-15);
        // LO is placed at column 5 only after the first heading row, so its box covers only the
        // second row.
        peKasten.setVPoint("LO",5,1,2,0,0);
        peKasten.down(30);
        peKasten.paintBox("HI");
        peKasten.put(1,1,77,"Verteiltab.",0,15);
        peKasten.put(2,1,77,"Produkt/Auftrag",0,15);
        peKasten.put(3,1,77,"Sachkonto",0,15);
        peKasten.put(5,1,77,"P",0,15);
        peKasten.put(6,1,77,"Ausgl.Z",0,15);
        peKasten.down(10);
        peKasten.paintBox("OBEN");
        peKasten.paintBox("LO");

        peKasten.putHLine(1,7,2);
        // On continuation pages the carried total is shown as Vortrag in the amount column.
        if (vortrag) {
            peKasten.down(40);
            betrag.setContentUnscaled(summe);
            peKasten.put(1,1,59,"Vortrag",0,15);
            peKasten.put(7,1,59,betrag,1,-15);
            peKasten.down(30);
        }
    }
    /**
     * Closes the box. hoehe is the room left above the footer, 2400 minus the page y.
     */
    private void kastenFuss(int hoehe,boolean uebertrag,long summe) throws Exception {
        betrag.setContentUnscaled(summe);
        // Jumps to 50 above hoehe; the 40 and 10 steps below bring the box's own y back to hoehe,
        // so the outer border ends where the footer begins.
        peKasten.currentY=hoehe-50;
        peKasten.paintBox("GANZ");
        peKasten.putHLine(1,7,2);
        peKasten.down(40);
        // Übertrag at a page break, Summe after the Kassenzeichen's last position; both show
        // summe.
        peKasten.put(1,1,59,uebertrag?"Übertrag":"Summe",0,15);
        peKasten.put(7,1,59,betrag,1,-15);
        peKasten.down(10);
        peKasten.paintBox("AUSSEN");
        peKasten.putHLine(1,7,2);
    }
    /**
     * First box row: due date, Kassenzeichen and EA type in columns 2 to 4, 60 below the heading.
     */
    private void kassenzeichen(IeKassenzeichen ieKassenzeichen) throws Exception {
        peKasten.down(20);
        peKasten.down(40);
        peKasten.put(2,1,79,ieKassenzeichen.content("ABAAAA-1","GK06-FAEDAT"),0,15);
        peKasten.put(3,1,79,ieKassenzeichen.content("ABAAAA-1","GK06-KASZEI"),0,15);
        peKasten.put(4,1,79,ieKassenzeichen.content("ABAAAA-1","GK06-EAART"),0,15);
    }

    /**
     * Fills peBelegPosition from scratch with five 40-unit rows (debit, credit, settlement, two
     * offset accounts), so preparePrint can test its height before copying it into the box.
     */
    private void belegPosition(IeBelegPosition ieBelegPosition) throws Exception {
        peBelegPosition.initialize();
        peBelegPosition.down(40);
        peBelegPosition.put(1,1,59,"SOLL",0,15);
        peBelegPosition.put(2,1,59,ieBelegPosition.content("ABAAAAA-1","GK05-SOLSTE"),0,15);
        peBelegPosition.put(3,1,59,
                ieBelegPosition.content("ABAAAAA-1","GK05-BETRIES")+" "
                        +ieBelegPosition.content("ABAAAAA-1","GK05-SOLKON"),0,15);
        peBelegPosition.put(6,1,59,ieBelegPosition.content("ABAAAAA-1","GK05-HUELNR"),0,15);
        peBelegPosition.put(7,1,59,ieBelegPosition.content("ABAAAAA-1","GK05-BUCBET"),1,-15);
        peBelegPosition.down(40);
        peBelegPosition.put(1,1,59,"HABEN",0,15);
        peBelegPosition.put(2,1,59,ieBelegPosition.content("ABAAAAA-1","GK05-HABSTE"),0,15);
        peBelegPosition.put(3,1,59,
                ieBelegPosition.content("ABAAAAA-1","GK05-BETRIEH")+" "
                        +ieBelegPosition.content("ABAAAAA-1","GK05-HABKON"),0,15);
        peBelegPosition.down(40);
        peBelegPosition.put(6,1,59,ieBelegPosition.content("ABAAAAA-1","GK05-AUSZIF"),0,15);
        peBelegPosition.down(40);
        peBelegPosition.put(1,1,59,"F-KTO-SOLL",0,15);
        peBelegPosition.put(2,1,59,ieBelegPosition.content("ABAAAAA-1","GK05-FSOLSTE"),0,15);
        peBelegPosition.put(3,1,59,
                ieBelegPosition.content("ABAAAAA-1","GK05-BETRIFS")+" "
                        +ieBelegPosition.content("ABAAAAA-1","GK05-FSOLKON"),0,15);
        peBelegPosition.put(6,1,59,ieBelegPosition.content("ABAAAAA-1","GK05-HUENRFS"),0,15);
        peBelegPosition.down(40);
        peBelegPosition.put(1,1,59,"F-KTO-HABEN",0,15);
        peBelegPosition.put(2,1,59,ieBelegPosition.content("ABAAAAA-1","GK05-FHABSTE"),0,15);
        peBelegPosition.put(3,1,59,
                ieBelegPosition.content("ABAAAAA-1","GK05-BETRIFH")+" "
                        +ieBelegPosition.content("ABAAAAA-1","GK05-FHABKON"),0,15);
        peBelegPosition.put(6,1,59,ieBelegPosition.content("ABAAAAA-1","GK05-HUENRFH"),0,15);
    }


    /**
     * Builds the job name from the Jobname property template. When buctex starts with "DMS: " and
     * splits at "/" into exactly two parts, nnnnnnnn becomes the first part and jjjj the second,
     * each zero-padded and cut to its last 8 or 4 characters. Otherwise nnnnnnnn_jjjj is replaced
     * by belegString.
     */
    private String jobName(String belegString, String buctex) {
        Date fileDate=new Date();
        SimpleDateFormat formatDate=new SimpleDateFormat("dd.MM.yyyy-HH.mm.ss");

        String myJobName=properties.getProperty("Jobname","KIRP_NKFR_nnnnnnnn_jjjj");

        if (buctex.startsWith("DMS: ")) {
            // substring(4) keeps the blank after the colon, which the trim calls below remove;
            // limit -1 keeps empty parts, so "DMS: 12/" still yields two parts.
            String[] sa=buctex.substring(4).split("/",-1);
            if (sa.length==2) {
                // Example: buctex "DMS: 4711/23" gives parts "4711" and "23";
                // ("00000000"+"4711").substring(4) is "00004711" and ("0000"+"23").substring(2) is
                // "0023". A part longer than the pad keeps only its last characters, e.g. a
                // 10-digit part keeps its last 8.
                return myJobName.replaceAll("dddddddd",formatDate.format(fileDate))
                        .replaceAll("nnnnnnnn",("00000000"+sa[0].trim()).substring(sa[0].trim().length()))
                        .replaceAll("jjjj",("0000"+sa[1].trim()).substring(sa[1].trim().length()));
            }
            else {
                return myJobName.replaceAll("nnnnnnnn_jjjj",belegString);
            }
        }
        else {
            return myJobName.replaceAll("nnnnnnnn_jjjj",belegString);
        }
    }

    /**
     * Returns the trimmed text in font fontNum with a low two-pixel underline. Blank input yields
     * a single space without attributes, since AttributedString rejects attributes over an empty
     * range.
     */
    private AttributedString underline(String s, int fontNum) {
        String s2=s.trim();
        if (s2.length()==0) return new AttributedString(" ");
        AttributedString atString=new AttributedString(s2);
        atString.addAttribute(TextAttribute.FONT,getFont(fontNum),0,s2.length());
        atString.addAttribute(TextAttribute.UNDERLINE,TextAttribute.UNDERLINE_LOW_TWO_PIXEL,0,s2.length());
        return atString;
    }

    /**
     * Pads with blanks or cuts to exactly len characters, e.g. ("AB",5) gives "AB   ". len may not
     * exceed s.length()+100.
     */
    private String fuellen(String s, int len) {
        return (s+leer100).substring(0,len);
    }

    @Override
    public Font getFont(int fontNum) {
        // Numbers from 51 map to FONTX[fontNum-51]; e.g. 79 gives index 28, bold Arial at 9 times
        // the scale, and 93 gives the last entry, index 42.
        if (fontNum>=51) return FONTX[fontNum-51];
        return super.getFont(fontNum);
    }
    /**
     * Loads the TrueType barcode font from the classpath; try-with-resources closes the stream
     * after createFont reads it. FONTX derives size 80 from it, a value not multiplied by
     * getScale.
     */
    private Font barcodeFont() throws Exception {
        try (InputStream in=getClass().getResourceAsStream("/res/font/FRE3OF9X.TTF")) {
            return Font.createFont(Font.TRUETYPE_FONT,in);
        }
    }

    // eigene Fonts ab Nummer 51 (Index = fontNum-51), 92 ist der 3-of-9-Barcode-Font

    private Font[] FONTX = {
            new Font("Arial",Font.PLAIN,   (int)( 1*getScale())),   //51
            new Font("Arial",Font.PLAIN,   (int)( 2*getScale())),   //52
            new Font("Arial",Font.PLAIN,   (int)( 3*getScale())),   //53
            new Font("Arial",Font.PLAIN,   (int)( 4*getScale())),   //54
            new Font("Arial",Font.PLAIN,   (int)( 5*getScale())),   //55
            new Font("Arial",Font.PLAIN,   (int)( 6*getScale())),   //56
            new Font("Arial",Font.PLAIN,   (int)( 7*getScale())),   //57
            new Font("Arial",Font.PLAIN,   (int)( 8*getScale())),   //58
            new Font("Arial",Font.PLAIN,   (int)( 9*getScale())),   //59
            new Font("Arial",Font.PLAIN,   (int)(10*getScale())),   //60
            new Font("Arial",Font.PLAIN,   (int)(11*getScale())),   //61
            new Font("Arial",Font.PLAIN,   (int)(12*getScale())),   //62
            new Font("Arial",Font.PLAIN,   (int)(13*getScale())),   //63
            new Font("Arial",Font.PLAIN,   (int)(14*getScale())),   //64
            new Font("Arial",Font.PLAIN,   (int)(15*getScale())),   //65
            new Font("Arial",Font.PLAIN,   (int)(16*getScale())),   //66
            new Font("Arial",Font.PLAIN,   (int)(17*getScale())),   //67
            new Font("Arial",Font.PLAIN,   (int)(18*getScale())),   //68
            new Font("Arial",Font.PLAIN,   (int)(19*getScale())),   //69
            new Font("Arial",Font.PLAIN,   (int)(20*getScale())),   //70
            new Font("Arial",Font.BOLD,    (int)( 1*getScale())),   //71
            new Font("Arial",Font.BOLD,    (int)( 2*getScale())),   //72
            new Font("Arial",Font.BOLD,    (int)( 3*getScale())),   //73
            new Font("Arial",Font.BOLD,    (int)( 4*getScale())),   //74
            new Font("Arial",Font.BOLD,    (int)( 5*getScale())),   //75
            new Font("Arial",Font.BOLD,    (int)( 6*getScale())),   //76
            new Font("Arial",Font.BOLD,    (int)( 7*getScale())),   //77
            new Font("Arial",Font.BOLD,    (int)( 8*getScale())),   //78
            new Font("Arial",Font.BOLD,    (int)( 9*getScale())),   //79
            new Font("Arial",Font.BOLD,    (int)(10*getScale())),   //80
            new Font("Arial",Font.BOLD,    (int)(11*getScale())),   //81
            new Font("Arial",Font.BOLD,    (int)(12*getScale())),   //82
            new Font("Arial",Font.BOLD,    (int)(13*getScale())),   //83
            new Font("Arial",Font.BOLD,    (int)(14*getScale())),   //84
            new Font("Arial",Font.BOLD,    (int)(15*getScale())),   //85
            new Font("Arial",Font.BOLD,    (int)(16*getScale())),   //86
            new Font("Arial",Font.BOLD,    (int)(17*getScale())),   //87
            new Font("Arial",Font.BOLD,    (int)(18*getScale())),   //88
            new Font("Arial",Font.BOLD,    (int)(19*getScale())),   //89
            new Font("Arial",Font.BOLD,    (int)(20*getScale())),   //90

            new Font("Arial",Font.BOLD+Font.ITALIC, (int)( 8*getScale())),   //91

            barcodeFont()
                    .deriveFont(Font.PLAIN,80),//92

            new Font("Courier",Font.BOLD,   (int)( 9*getScale())),   //93

    };

    /**
     * Both side margins are zero; positions rely only on the column values given to the paper
     * elements.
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
     * Returns the job name of the i-th collected page (0-based) prefixed with an asterisk, or an
     * empty string when i is out of range.
     */
    public String getDruckSeitenInfo(int i) {
        if (i>=0&&i<druckSeitenInfo.size()) {
            return "*"+druckSeitenInfo.get(i);
        }
        else {
            return "";
        }
    }
}
