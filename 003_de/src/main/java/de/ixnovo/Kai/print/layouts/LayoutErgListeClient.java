/*
 * Builds a printable report of inventory results as pages of B2PaperElement blocks. preparePrint
 * lays out and collects the cover page, then loads a result list for each head in mapHeads (or
 * once for selectedItem) and walks its entries in groups: a "000" entry opens a group, entries
 * with other gangnr values add rows, and a "999" entry closes it and, if the filter matches,
 * prints it. printZaehldatenZeile turns one entry into a row and can attach a list of field
 * changes, which it computes by fetching the master and temporary inventory records from the
 * server. printAll stacks a group's rows into one element, and duckeAenderungen adds each change
 * table, splitting across pages through printPe2. printPe decides page breaks and writes the page
 * header, and seiteEnde adds the footer and collects the page. The fields peSeite, peZeile, seite,
 * lastPage and neu are shared by all these steps, so the methods rely on being called in the order
 * preparePrint uses.
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.cache.FreeItemCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.abi.CtrlAbi;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.Kai.data.DtaErgListeSKey01;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaFreeItemPKey;
import de.ixnovo.Kai.data.DtaHisDetailData;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaUTypePKey;
import de.ixnovo.Kai.data.DtaZaehlListePKey;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Supplies B2LayoutDef with page geometry, fonts and preparePrint; all layout state is kept in
 * instance fields that preparePrint partly resets.
 */
public class LayoutErgListeClient extends B2LayoutDef implements B2Constants {
    /**
     * Null until preparePrint assigns it; getInventar, buildInvAenderungen, printPe and printPe2
     * read dc.con or dc.user and so work only once preparePrint has started.
     */
    private DialogController dc;
    /**
     * Each value is one head for which preparePrint loads a result list; the map size is the
     * progress range, and an empty map makes the cover page say "Keine Inventurergebnisse
     * vorhanden".
     */
    private Map<String,DtaErgListeSKey01> mapHeads;
    private DtaAbiStamm abiStamm;
    /**
     * When non-null, each loop pass loads this item's list instead of the head's, and preparePrint
     * stops after the first pass; the cover page then shows its invNummerVon - invNummerBis range.
     */
    private DtaErgListeSKey01 selectedItem;
    /**
     * Column widths of one result row, summing to 1840; the code writes to index 0 (number or
     * label), 1 (gangnr), 4 (description or location), 7 (timestamp or status), 9 (userid), 11
     * (Anzahl), 13 (einheit) and 15 (status column).
     */
    private int col[]={50,50,100,50,50,300,180,270,50,180,40,160,10,80,10,250,10};
    /**
     * Reassigned for every row that is built; buildKopf fills whichever instance is current when
     * it runs, and because later rows get new instances, the header placed into peKopf is not
     * overwritten by row content.
     */
    private B2PaperElement peZeile=new B2PaperElement(this,col);
    /**
     * Footer used while seite is 0: signature lines for "Datum" and "Inventurleiter".
     */
    private B2PaperElement peFussSeite1=new B2PaperElement(this,new int[]{10,300,50,1200,10});
    private B2PaperElement peFuss=new B2PaperElement(this,new int[]{1900});
    private B2PaperElement peKopf=new B2PaperElement(this,new int[]{1900});
    /**
     * The page being filled: column 0 is a 100-wide indent and column 1 (1830 wide) takes all
     * content; its currentY is what printPe and preparePrint check.
     */
    private B2PaperElement peSeite=new B2PaperElement(this,new int[]{100,1830});
    /**
     * Cover page block, filled by buildDeckblatt.
     */
    private B2PaperElement peDeckblatt=new B2PaperElement(this,new int[]{10,300,60,100,10,450,40,920,10});
    /**
     * Columns of the change table built in duckeAenderungen: 1 field name, 2 the "alt:"/"neu:"
     * label, 3 the value.
     */
    private int[] colsHist={250,570,70,650,260};
    /**
     * While true, printPe opens a new page without checking the space left; printPe, printPe2 and
     * printAll set it to false, and preparePrint sets it back to true once after the cover page.
     */
    private boolean neu=true;
    private boolean kurzListe=true;
    private B2DataElementStringItem filter;
    /**
     * Page counter; it is 0 while the cover page is built, which makes buildFuss choose the cover
     * footer, and each new page opened by printPe or printPe2 raises it by one.
     */
    private int seite=0;
    /**
     * Set to the current page number on every new page; each page header places this one container
     * in "Seite n von" rather than a fixed string.
     */
    private B2InfoContainer lastPage;
    /**
     * Formats entry timestamps in rows; the hideTimes parameter decides whether the time of day is
     * shown.
     */
    private SimpleDateFormat sdf;
    private B2ProgressBar progressBar;
    /**
     * Only when true are change lists attached to rows and printed as change tables.
     */
    private boolean mitAenderungen;

    /**
     * One built row plus what is needed to continue it on a new page (text, gang, gebaude) and,
     * optionally, its change list; dta and dtaInv are always set together with aenderungen, so
     * printPe2 and the free-item lookup in duckeAenderungen have them when a change table is
     * printed.
     */
    private class RowMitHistory {
        private B2PaperElement element;
        private DtaInv dtaInv;
        private DtaErgListe dta;
        private String text;
        private String gang;
        private String gebaude;
        private ArrayList<DtaHisDetailData> aenderungen;

        /**
         * gebaude starts empty and is set only when printZaehldatenZeile prints a location, so
         * continuation rows for other rows show no location.
         */
        RowMitHistory(B2PaperElement element, String text, String gang) {
            this.element = element;
            this.gang = gang;
            this.text = text;
            this.gebaude = "";
        }

        public B2PaperElement getElement() {
            return element;
        }

        public DtaInv getDtaInv() {
            return dtaInv;
        }

        public DtaErgListe getDta() {
            return dta;
        }

        public ArrayList<DtaHisDetailData> getAenderungen() {
            return aenderungen;
        }

        public void setDtaInv(DtaInv dtaInv) {
            this.dtaInv = dtaInv;
        }

        public void setDta(DtaErgListe dta) {
            this.dta = dta;
        }

        public void setAenderungen(ArrayList<DtaHisDetailData> aenderungen) {
            this.aenderungen = aenderungen;
        }

        public String getText() {
            return text;
        }

        public String getGang() {
            return gang;
        }

        public String getGebaude() {
            return gebaude;
        }

        public void setGebaude(String gebaude) {
            this.gebaude = gebaude;
        }
    }

    /**
     * Stores the arguments and picks the date format; no server access happens here, as dc is
     * first assigned in preparePrint.
     */
    public LayoutErgListeClient(B2ProgressBar progressBar,Map<String,DtaErgListeSKey01> mapHeads,DtaAbiStamm abiStamm, DtaErgListeSKey01 selectedItem, boolean kurzListe, B2DataElementStringItem filter, boolean mitAenderungen) {
        this.mapHeads=mapHeads;
        this.abiStamm=abiStamm;
        this.selectedItem=selectedItem;
        this.kurzListe=kurzListe;
        this.filter=filter;
        this.progressBar=progressBar;
        this.mitAenderungen=mitAenderungen;
        // Compared case-insensitively with "false" as the second argument, so "FALSE" also keeps
        // "dd.MM.yyyy - HH:mm"; any other value gives the date only.
        if (B2Parameter.getInstance().get("hideTimes","false").equalsIgnoreCase("false")) {
            sdf=new SimpleDateFormat("dd.MM.yyyy - HH:mm");
        } else {
            sdf=new SimpleDateFormat("dd.MM.yyyy");
        }
    }

    @Override
    public int getOrientation() {
        return 1;
    }

    @Override
    public int getRandLinks() {
        return 60;
    }

    @Override
    public int getRandRechts() {
        return 0;
    }

    @Override
    public int getRandOben() {
        return 0;
    }

    @Override
    public void analyseLine(String zeile) {

    }

    @Override
    public void preparePrint() throws Exception {
        // Must come first, since building the cover page and every later step read dc.
        dc=DialogController.getInstance();
        peSeite.initialize();
        seite=0;
        // The page counter starts at 0, so the buildFuss call below builds the cover footer.
        lastPage=new B2InfoContainer(""+seite);
        buildFuss();
        // buildDeckblatt calls printPe while neu is true, which opens page 1 with the page header
        // and sets neu to false.
        buildDeckblatt();
        // Moves down so the footer ends at the bottom of the usable height, then places it and
        // collects the cover page.
        peSeite.down(getNutzHoehe()-peSeite.getHeight()-peFuss.getHeight());
        peSeite.put(1,peFuss);
        collectPage(peSeite);
        // seite is now 1, so this rebuilds peFuss as the footer of the result pages.
        buildFuss();
        peSeite.initialize();
        // The first group printed after the cover page then opens a new page without a space
        // check.
        neu=true;
        // Built only after the cover page has been collected.
        buildKopf();

        int progress=0;
        progressBar.setProgressRange(0,mapHeads.values().size());
        for (DtaErgListeSKey01 ergTeil : mapHeads.values()) {

            // Cancelling aborts the whole build with a RuntimeException; pages collected before
            // stay collected.
            if (progressBar.isCancelled()) throw new RuntimeException("Vorgang abgebrochen.");

            progressBar.setProgressValue(progress++);

            Map<String, DtaErgListe> mapTeil;
            if (selectedItem==null) {
                mapTeil = CtrlAbi.getErgListe(dc.con, ergTeil);
            } else {
                mapTeil = CtrlAbi.getErgListe(dc.con, selectedItem);
            }

            // Per-group state; the 000 branch resets al, klaeren, sollDta, selectedValue and
            // isFertig, and al is created only there, so each group must start with a "000" entry
            // in the order mapTeil.values() returns.
            ArrayList<RowMitHistory> al=null;
            DtaErgListe sollDta=null;
            // Its text is placed into the group's first row by reference, so setting it to ""
            // later in the loop changes that row's status cell after the row was built.
            B2InfoContainer klaeren=new B2InfoContainer();
            DtaErgListe selectedValue=null;
            ArrayList<DtaErgListe> teilValueList=new ArrayList<>();
            teilValueList.addAll(mapTeil.values());
            int actPosition=0;
            boolean isFertig=false;
            ArrayList<String> nachbemerkungOhneLeerZeilenAmEnde=new ArrayList<>();
            for (DtaErgListe dta : teilValueList) {

                // ist bereits ein Knoten ausgewählt?
                if (dta.data.chkauswahl.toString().equals("X")) {
                    // Runs before the branch below, so by the time the "999" entry is reached
                    // selectedValue is the last entry with chkauswahl "X" in the group, possibly
                    // the "999" entry itself.
                    selectedValue=dta;
                }

                // Opens a new group: scans forward from this entry up to the group's "999" entry
                // for any entry with chkfertig "X". Example: entries 000, 001 (chkfertig "X"), 999
                // gives isFertig true; because chkfertig is checked before gangnr, a finished
                // "999" entry counts too.
                if (dta.pKey.gangnr.toString().equals("000")) {
                    isFertig=false;
                    for (int i=actPosition; i<teilValueList.size();i++) {
                        DtaErgListe compareValue=teilValueList.get(i);
                        if (compareValue.data.chkfertig.toString().equals("X")) {
                            isFertig=true;
                            break;
                        } else if (compareValue.pKey.gangnr.toString().equals("999")) {
                            break;
                        }
                    }
                    // Clears a selection carried over from the previous group unless this "000"
                    // entry is itself selected.
                    selectedValue=dta.data.chkauswahl.toString().equals("X") ? dta : null;
                    klaeren=new B2InfoContainer();
                    klaeren.setString("klären");
                    sollDta=dta;
                    al=new ArrayList<>();
                    peZeile=new B2PaperElement(this, col);
                    peZeile.initialize();
                    // A number starting with a backslash is printed as "?", as on the cover page.
                    if (dta.pKey.nummer.toString().trim().startsWith("\\")) {
                        peZeile.put(0, 1, 13, "?", 0, 0);
                    } else {
                        peZeile.put(0,1,13,dta.pKey.nummer.toString().trim(),0,0);
                    }
                    peZeile.put(4,1,13,dta.data.bezeichnung.toString().trim(),0,0);
                    peZeile.put(15,1,13,klaeren,1,0);
                    peZeile.down(40);
                    al.add(new RowMitHistory(peZeile,"",""));
                    // Filled only for the long list; in the short list it stays empty and the rows
                    // get an empty list.
                    nachbemerkungOhneLeerZeilenAmEnde.clear();
                    if (!kurzListe) {
                        // die nachbemerkung auf interessierende zeilen reduzieren
                        String[] alleZeilen=dta.data.nachbemerkung.toString().split("\n");
                        boolean leerzeileEntfernen=true;
                        // Walks the lines from the end, dropping blank lines only until the first
                        // non-blank one, then keeps every line including inner blanks; inserting
                        // at index 0 keeps the original order. Example: "a", "", "b", "", "  "
                        // gives "a", "", "b".
                        for (int i=alleZeilen.length-1; i>=0; i--) {
                            if (!(leerzeileEntfernen && alleZeilen[i].trim().length()==0)) {
                                leerzeileEntfernen=false;
                                nachbemerkungOhneLeerZeilenAmEnde.add(0,alleZeilen[i]);
                            }
                        }
                        // For an unfinished group the remarks go under the header row, wrapped at
                        // 1080; for a finished group printZaehldatenZeile prints them under the
                        // "Ist" row instead.
                        if (!isFertig) {
                            for (String actZeile : nachbemerkungOhneLeerZeilenAmEnde) {
                                String[] zeilen=B2Utils.getWrappedString(actZeile,1080,getFont(10));
                                for (int i=0; i<zeilen.length; i++) {
                                    peZeile=new B2PaperElement(this,col);
                                    peZeile.put(4,1,10,B2Convert.withoutTrailingBlanks(zeilen[i]),0);
                                    peZeile.down(40);
                                    al.add(new RowMitHistory(peZeile, "", ""));
                                }
                            }
                        }
                    }
                    peZeile=new B2PaperElement(this, col);
                    peZeile.initialize();
                    // A "000" entry with a blank gebaeude has no target data; "ignoriert" is shown
                    // in the long list when that entry is selected.
                    if (dta.data.gebaeude.toString().trim().length()==0) {
                        peZeile.put(0,1,12,"Soll ",0,0);
                        peZeile.put(4,1,12,"keine Soll-Daten vorhanden",0,0);
                        if (dta.data.chkauswahl.toString().equals("X") && !kurzListe) {
                            peZeile.put(15,1,12,"ignoriert",1,0);
                        }
                        peZeile.down(40);
                        al.add(new RowMitHistory(peZeile,"",""));
                    } else {
                        al.add(new RowMitHistory(peZeile,"",""));
                        // Both labels start with "Soll", which is what printZaehldatenZeile tests,
                        // so either one takes its Soll branch; with origbuckr set the label
                        // becomes e.g. "Soll (X)".
                        if (dta.data.origbuckr.isContentEmpty()) {
                            al.add(printZaehldatenZeile(dta, "Soll", "",null, isFertig));
                        } else {
                            al.add(printZaehldatenZeile(dta, "Soll (" + dta.data.origbuckr.toString().trim() + ")", "",null, isFertig));
                        }
                    }
                } else if (dta.pKey.gangnr.toString().equals("999")) {
                    // wenn ein Ergebnis fuer den Soll ausgewaehlt wurde, dann Anmerkungen uebertragen
                    if (selectedValue != null && isFertig) {
                        // Changes the loaded entry in place, so the "Ist" row shows the remarks of
                        // the entry chosen for the group.
                        dta.data.zaehlbemerkung1.copyFrom(selectedValue.data.zaehlbemerkung1);
                        dta.data.zaehlbemerkung2.copyFrom(selectedValue.data.zaehlbemerkung2);
                        dta.data.raumbemerkung.copyFrom(selectedValue.data.raumbemerkung);
                    }

                    RowMitHistory rowMitHistory=printZaehldatenZeile(dta,"Ist","",nachbemerkungOhneLeerZeilenAmEnde,isFertig);
                    // Extra space that separates this group from the next.
                    rowMitHistory.getElement().down(50);
                    al.add(rowMitHistory);

                    // The whole group (al) is printed only if the filter is empty or matches;
                    // otherwise its rows are dropped. The filter values are compared exactly,
                    // trailing blanks included, so "nur Differenzen   " must match with its
                    // padding; "fertige ausblenden" keeps groups whose "999" entry has an empty
                    // chkfertig.
                    if (    filter.isContentEmpty() ||
                            (filter.toString().equals("fertige ausblenden") && dta.data.chkfertig.isContentEmpty()) ||
                            (filter.toString().equals("nur Differenzen   ") && !CtrlAbi.isSollEqualIst(sollDta,dta)) ||
                            (filter.toString().equals("nur Ignorierte    ") && dta.data.chkignore.toString().equals("X"))
                    ) {
                        printAll(al);
                    }
                } else {
                    // Entries of the other gangnr values appear only in the long list.
                    if (!kurzListe) {
                        al.add(printZaehldatenZeile(dta, "", dta.pKey.gangnr.toString().trim(), nachbemerkungOhneLeerZeilenAmEnde, isFertig));
                    }
                }
                // Any finished entry in the group, including the "000" entry, clears the "klären"
                // marker of the group's header row.
                if (dta.data.chkfertig.toString().equals("X")) {
                    klaeren.setString("");
                }
                // Keeps the forward scan in the 000 branch starting at the entry's own index.
                actPosition++;
            }
            // wenn nur ein einzelnes Ergebnis aufgerufen wird, muss nicht weitergesucht werden
            if (selectedItem!=null) break;
        }

        // Ends the last result page with its footer if anything was placed on it.
        if (peSeite.currentY>0) {
            seiteEnde();
        }
    }

    /**
     * Builds one result row for a label of "Ist", a label starting with "Soll", or an empty label
     * (intermediate gangnr rows); the returned RowMitHistory carries text, gang and the printed
     * location so printPe2 can repeat the row on a continuation page. It also replaces the shared
     * peZeile field.
     */
    public RowMitHistory printZaehldatenZeile(DtaErgListe dta,String text, String gang, ArrayList<String> nachbemerkungen, boolean isFertig) throws Exception {
        int fontgr=12;
        peZeile=new B2PaperElement(this, col);

        RowMitHistory result=new RowMitHistory(peZeile,text,gang);

        peZeile.initialize();
        peZeile.put(0,1,fontgr,text,0,0);
        peZeile.put(1,1,fontgr,gang,0,0);
        // Location text: gebaeude, then " - etage" and " - raum" only when they are not blank.
        // Example: gebaeude "A", empty etage, raum "12" gives "A - 12".
        StringBuffer sb=new StringBuffer();
        sb.append(dta.data.gebaeude.toString().trim());
        if (dta.data.etage.toString().trim().length()>0) {
            sb.append(" - ").append(dta.data.etage.toString().trim());
        }
        if (dta.data.raum.toString().trim().length()>0) {
            sb.append(" - ").append(dta.data.raum.toString().trim());
        }
        // An ignored entry on the "Ist" row shows only "ignoriert" in the location column.
        if (dta.data.chkignore.toString().equals("X") && text.equals("Ist")) {
            peZeile.put(4,1,fontgr,"ignoriert",0,0);
        } else if (!text.startsWith("Soll")) {
            // "Ist" rows show location data only once chkfertig is set, intermediate rows always;
            // chkabgang "A", "U" or "L" replaces the location with a status text, otherwise the
            // location and a non-zero quantity with its einheit are printed.
            if ((text.equals("Ist") && !dta.data.chkfertig.isContentEmpty()) || (!text.equals("Ist"))) {
                if (dta.data.chkabgang.toString().equals("A")) {
                    peZeile.put(4, 1, fontgr, "Inventarstatus: Abgang", 0, 0);
                } else if (dta.data.chkabgang.toString().equals("U")) {
                    peZeile.put(4, 1, fontgr, "Inventarstatus: ungeklärt", 0, 0);
                } else if (dta.data.chkabgang.toString().equals("L")) {
                    peZeile.put(4, 1, fontgr, "Inventarstatus: löschen", 0, 0);
                } else {
                    peZeile.put(4, 1, fontgr, sb.toString(), 0, 0);
                    result.setGebaude(sb.toString());
                    if (!dta.data.menge.isContentZero()) {
                        peZeile.put(11, 1, fontgr, dta.data.menge.toString(), 1, 0);
                        peZeile.put(13, 1, fontgr, dta.data.einheit.toString(), 1, 0);
                    }
                }
            }
            // Font number 12+1000 = 1012 is one of the numbers getFont in this class overrides.
            if (text.equals("Ist") && dta.data.chkfertig.isContentEmpty()) {
                peZeile.put(4, 1, fontgr+1000, "noch kein Inventurergebnis ausgewählt", 0, 0);
            }
        } else {
            // Target rows always print location, quantity and einheit, and put a status from
            // chkabgang in column 7.
            peZeile.put(4,1,fontgr,sb.toString(),0,0);
            result.setGebaude(sb.toString());
            peZeile.put(11,1,fontgr,dta.data.menge.toString(),1,0);
            peZeile.put(13,1,fontgr,dta.data.einheit.toString(),1,0);
            if (dta.data.chkabgang.toString().equals("A")) {
                peZeile.put(7,1,fontgr,"Status: Abgang",0,0);
            } else if (dta.data.chkabgang.toString().equals("U")) {
                peZeile.put(7,1,fontgr,"Status: ungeklärt",0,0);
            } else if (dta.data.chkabgang.toString().equals("L")) {
                peZeile.put(7, 1, fontgr, "Status: löschen", 0, 0);
            }
        }
        // Status column: finished entries get a blank; selected entries in the long list get
        // "ignoriert" or an arrow; the rest may only get a change list.
        if (dta.data.chkfertig.toString().equals("X")) {
            peZeile.put(15,1,fontgr," ",1,0);
        } else if (dta.data.chkauswahl.toString().equals("X") && !kurzListe) {
            if (dta.data.chkignore.toString().equals("X")) {
                peZeile.put(15,1,13,"ignoriert",1,0);
            } else {
                // Loads the master inventory record and the temporary record of this entry's
                // gangnr from the server.
                DtaInv dtaInvOriginal=getInventar(dta,false);
                DtaInv dtaInvGang=getInventar(dta,true);
                String arrow;
                // Arrow text: "<= Soll" for a "000" entry, otherwise "<= " plus the gangnr, e.g.
                // "<= 002".
                if (dta.pKey.gangnr.toString().equals("000")) {
                    arrow="<= Soll";
                } else {
                    arrow="<= "+dta.pKey.gangnr.toString();
                }
                if (dtaInvOriginal!=null && dtaInvGang != null && !dta.pKey.gangnr.getContent().equals("000") && !dta.pKey.gangnr.getContent().equals("999")) {
                    ArrayList<DtaHisDetailData> aenderungen=buildInvAenderungen(dtaInvOriginal, dtaInvGang);
                    // " (geän.)" is added when there are field changes or when the master kzAbgang
                    // differs from chkabgang; in the second case the attached list can be empty,
                    // and printAll prints no table for an empty list.
                    if ((aenderungen!=null && aenderungen.size()>0) || !dtaInvOriginal.data.kzAbgang.isContentEqual(dta.data.chkabgang)) {
                        // Aenderungen inventurabhaengig anzeigen
                        if (mitAenderungen) {
                            result.setAenderungen(aenderungen);
                            result.setDta(dta);
                            result.setDtaInv(dtaInvGang);
                        }
                        arrow+= " (geän.)";
                    }
                }
                peZeile.put(15,1,13,arrow,1,0);
            }
        } else {
            // Aenderungen der nicht ausgewaehlten Gaenge anzeigen
            if (!kurzListe && mitAenderungen && !isFertig && !dta.pKey.gangnr.getContent().equals("000") && !dta.pKey.gangnr.getContent().equals("999")) {
                // For entries of unfinished groups that are not selected, changes are attached
                // only in the long list with mitAenderungen, and no marker goes into the status
                // column.
                DtaInv dtaInvOriginal=getInventar(dta,false);
                DtaInv dtaInvGang=getInventar(dta,true);
                if (dtaInvOriginal!=null && dtaInvGang != null) {
                    ArrayList<DtaHisDetailData> aenderungen=buildInvAenderungen(dtaInvOriginal, dtaInvGang);
                    if (aenderungen!=null && aenderungen.size()>0 && mitAenderungen) {
                        result.setAenderungen(aenderungen);
                        result.setDta(dta);
                        result.setDtaInv(dtaInvGang);
                    }
                }
            }
        }


        // Same condition as for the location block: timestamp and user appear on "Ist" rows only
        // once chkfertig is set.
        if ((text.equals("Ist") && !dta.data.chkfertig.isContentEmpty()) || (!text.equals("Ist"))) {
            if (dta.data.zeitstempel.getContent().trim().length()>0) {
                // zeitstempel is read as milliseconds since the epoch; a non-numeric value throws
                // NumberFormatException.
                peZeile.put(7, 1, fontgr, sdf.format(new Date(Long.valueOf(dta.data.zeitstempel.getContent().trim()))), 0, 0);
            }
            // Requires userid's string form to have at least 12 characters; a shorter one throws
            // StringIndexOutOfBoundsException.
            peZeile.put(9,1,12,dta.data.userid.toString().substring(0,12),0,0);
        }
        // wenn das Gut bereits im Soll vorhanden ist, dann brauche ich nur "NEU" anzeigen,
        // steht aber im Soll noch nicht, dann muss die Bezeichnung darunter.

        if (dta.data.neu.toString().equals("X") && !text.equals("Ist")) {
            peZeile.down(35);
            peZeile.put(4,1,fontgr+1000,"Neues Inventargut",0,0);
        } else if (dta.data.bezeichnung.toString().trim().equals("unbekanntes Inventargut") && !text.equals("Ist")) {
            if (!dta.data.fremdschluessel.isContentEmpty()) {
                peZeile.down(35);
                peZeile.put(4, 1, fontgr+1000, "Fremdschlüssel: " + dta.data.fremdschluessel.toString(), 0, 0);
            }
            peZeile.down(35);
            peZeile.put(4, 1, fontgr+1000, "unbekanntes Inventargut", 0, 0);
        }
        // Equivalent to: group not finished, or an "Ist" row in the long list.
        if (!isFertig || (isFertig && text.equals("Ist") && !kurzListe)) {
            if (!dta.data.zaehlbemerkung1.isContentEmpty()) {
                peZeile.down(35);
                peZeile.put(1, 1, 10, "Bemerkung 1", 0, 0);
                peZeile.put(4, 1, 10, dta.data.zaehlbemerkung1.toString().trim(), 0, 0);
            }
            if (!dta.data.zaehlbemerkung2.isContentEmpty()) {
                peZeile.down(35);
                peZeile.put(1, 1, 10, "Bemerkung 2", 0, 0);
                // The pattern collapses each run of whitespace, line breaks included, into one
                // space, so the remark is rewrapped as one paragraph at width 1400.
                String[] zeilen = B2Utils.getWrappedString2(dta.data.zaehlbemerkung2.toString().replaceAll("[\\s\\s]+", " "), 1400, getFont(1012));
                for (int i = 0; i < zeilen.length; i++) {
                    peZeile.put(4, 10, 10, B2Convert.withoutTrailingBlanks(zeilen[i]), 0);
                    peZeile.down(30);
                }
                // Takes back the step after the last wrapped line, so the next block's down(35)
                // starts from that line.
                peZeile.down(-30);
            }
            if (!dta.data.raumbemerkung.isContentEmpty()) {
                peZeile.down(35);
                peZeile.put(1, 1, 10, "Bem. Standort", 0, 0);
                String[] zeilen = B2Utils.getWrappedString2(dta.data.raumbemerkung.toString().replaceAll("[\\s\\s]+", " "), 1400, getFont(1012));
                for (int i = 0; i < zeilen.length; i++) {
                    peZeile.put(4, 10, 10, B2Convert.withoutTrailingBlanks(zeilen[i]), 0);
                    peZeile.down(30);
                }
                peZeile.down(-30);
            }
            // The label is printed only when there are remarks; the first wrapped line sits on the
            // label's line and each further line goes 35 down.
            if (isFertig && text.equals("Ist") && nachbemerkungen != null) {
                if (nachbemerkungen.size() > 0) {
                    peZeile.down(35);
                    peZeile.put(1, 1, 10, "Bem. Nachb.", 0, 0);
                }
                boolean first=true;
                for (String actZeile : nachbemerkungen) {
                    String[] zeilen=B2Utils.getWrappedString(actZeile,1080,getFont(10));
                    for (int i=0; i<zeilen.length; i++) {
                        if (!first) peZeile.down(35);
                        first=false;
                        peZeile.put(4,1,10,B2Convert.withoutTrailingBlanks(zeilen[i]),0);
                    }
                }
            }
        }
        peZeile.down(40);

        return result;
    }

    /**
     * Appends the change table of rmh to pe and returns the element to keep filling, which is a
     * new one whenever pe had to be printed first.
     */
    private B2PaperElement duckeAenderungen(B2PaperElement pe, RowMitHistory rmh, boolean last) throws ServiceException {
        // ist noch genug Platz?
        if (getNutzHoehe() < peSeite.getHeight()+pe.getHeight()+peFuss.getTomsHeight()+30) {
            // printPe may itself start a new page; filling then continues in a fresh 2000-wide
            // element.
            printPe(pe);
            pe=new B2PaperElement(this, new int[]{2000});
            pe.initialize();
        }
        // Table header: "Änderungen", the column titles "Feld" and "Inhalt" and a rule below them.
        B2PaperElement peHistdKopf=new B2PaperElement(this,colsHist);
        peHistdKopf.down(20);
        peHistdKopf.put(1,1,12,"Änderungen",0);
        peHistdKopf.down(40);
        peHistdKopf.put(1, 1, 10, "Feld", 0);
        peHistdKopf.put(2, 2, 10, "Inhalt", 0);
        peHistdKopf.down(10);
        B2PaperElement strich=new B2PaperElement(this,colsHist);
        strich.initialize();
        strich.down(-1);
        strich.putHLine(1,3,1);
        strich.down(1);
        peHistdKopf.put(0,strich);
        peHistdKopf.down(strich.getTomsHeight());

        // alle Aenderungen ausgeben
        for (DtaHisDetailData dtaHisDetailData : rmh.getAenderungen()) {
            B2PaperElement peHistd = new B2PaperElement(this,colsHist);
            // A name starting with "#" is looked up as a free item for the type key of the
            // temporary record, first with the full type key, then without untertyp, then also
            // without haupttyp; other names go through Methods.hisFieldNameMappings, and in all
            // cases the raw upper-case name is the fallback.
            String feldName = dtaHisDetailData.feldname.toString().trim().toUpperCase();
            String feldBez;
            // ist ein Freeitem-Schlüssel, oder?
            if (feldName.startsWith("#")) {
                DtaFreeItemPKey pKey = new DtaFreeItemPKey();
                pKey.name.fromExternalString(feldName.substring(1));
                pKey.typeKey.copyFrom(KeyConverter.getUTypeKey(rmh.getDtaInv()));
                DtaFreeItem dtaFreeItem = DialogController.getInstance().cacheManager.get(FreeItemCache.class).get(pKey);
                if (dtaFreeItem == null) {
                    pKey.typeKey.untertyp.fromExternalString("");
                    dtaFreeItem = DialogController.getInstance().cacheManager.get(FreeItemCache.class).get(pKey);
                    if (dtaFreeItem == null) {
                        pKey.typeKey.hauptTypeKey.haupttyp.fromExternalString("");
                        dtaFreeItem = DialogController.getInstance().cacheManager.get(FreeItemCache.class).get(pKey);
                    }
                }
                if (dtaFreeItem != null) {
                    feldBez = dtaFreeItem.data.bezeichnung.getContent().trim();
                    // Strips one leading and one trailing "*", e.g. "*Farbe*" becomes "Farbe".
                    if (feldBez.startsWith("*")) {
                        feldBez = feldBez.substring(1);
                    }
                    if (feldBez.endsWith("*")) {
                        feldBez = feldBez.substring(0, feldBez.length() - 1);
                    }
                } else {
                    feldBez = feldName;
                }
            } else {
                feldBez = Methods.hisFieldNameMappings.get(feldName);
            }
            if (feldBez == null) {
                feldBez = feldName;
            }

            // wrappe die Texte neu
            String[] feldBezW = B2Utils.getWrappedString2(feldBez, 500, getFont(10));
            String[] altW;
            if (dtaHisDetailData.oldvalue.toString().trim().length() > 0) {
                altW = B2Utils.getWrappedString2(dtaHisDetailData.oldvalue.toString(), B2Convert.sum(colsHist, 2, 2), getFont(10));
            } else {
                altW = new String[0];
            }
            String[] neuW = B2Utils.getWrappedString2(dtaHisDetailData.newvalue.toString(), B2Convert.sum(colsHist, 2, 2), getFont(10));
            // Old lines come first, then new lines, and the local String neu shadows the boolean
            // field. Example: 1 label line, 2 old lines and 1 new line give 3 passes: old[0] with
            // "alt:", old[1], then new[0] with "neu:" at i == altW.length.
            for (int i = 0; i < Math.max(feldBezW.length, altW.length+neuW.length); i++) {
                String alt="";
                String neu="";
                if (i < altW.length) {
                    alt=altW[i];
                } else {
                    neu = i-altW.length < neuW.length ? neuW[i-altW.length] : "";
                }
                feldBez = i < feldBezW.length ? feldBezW[i] : "";
                if (alt.trim().length()>0 || neu.trim().length()>0) {
                    B2PaperElement paperEl = new B2PaperElement(this, colsHist);
                    paperEl.initialize();
                    if (i != 0) {
                        peHistd.down(29);
                    } else {
                        peHistd.down(5);
                    }
                    peHistd.put(1, 1, 10, feldBez, 0);
                    if (alt.trim().length()>0) {
                        if (i==0) {
                            peHistd.put(2, 1, 10, "alt:", 0);
                        }
                        peHistd.put(3, 1, 10, alt, 0);
                        if (neu.trim().length()>0) peHistd.down(29);
                    }
                    if (neu.trim().length()>0) {
                        if (i==altW.length) {
                            peHistd.put(2, 1, 10, "neu:", 0);
                        }
                        peHistd.put(3, 1, 10, neu, 0);
                    }
                }
            }
            // Identity check for the first change: the header, the first change and pe must fit
            // together with the footer and a 30+50 margin, otherwise pe goes onto the current page
            // via printPe2 and the header is repeated in a new element.
            if (dtaHisDetailData == rmh.getAenderungen().get(0)) {
                // prüfe, ob die Detail-Info noch mit auf die Seite passt
                // ja => headline drucken
                // nein => pe drucken und neue Seite starten
                if (getNutzHoehe() < peSeite.getHeight()+peHistd.getHeight()+peHistdKopf.getHeight()+pe.getHeight() + peFuss.getTomsHeight()+30+50) {
                    printPe2(pe, rmh.getDta(), rmh.getText(), rmh.getGang(), rmh.getGebaude());
                    pe = new B2PaperElement(this, new int[]{2000});
                    pe.initialize();
                    pe.put(0,peHistdKopf);
                    pe.down(peHistdKopf.getHeight());
                } else {
                    pe.put(0,peHistdKopf);
                    pe.down(peHistdKopf.getHeight());
                }
            } else {
                // pruefe, ob min. noch etwas wrap platz bleibt
                // ja => naechsten drucken
                // nein => pe drucken und neue Seite starten
                if (getNutzHoehe() < peSeite.getHeight() + pe.getTomsHeight()+ peFuss.getTomsHeight()+30+50) {
                    printPe2(pe, rmh.getDta(), rmh.getText(), rmh.getGang(), rmh.getGebaude());
                    pe = new B2PaperElement(this, new int[]{2000});
                    pe.initialize();
                    pe.put(0,peHistdKopf);
                    pe.down(peHistdKopf.getHeight());
                }
            }
            pe.put(0,peHistd);
            pe.down(peHistd.getHeight());
        }
        // Gap below the table.
        pe.down(30);
        return pe;
    }

    /**
     * Builds a copy of the master data with the listed fields taken from the temporary record and
     * diffs it against the master, so fields not copied cannot produce differences; returns null
     * when dtaInv is null or empty.
     */
    private ArrayList<DtaHisDetailData> buildInvAenderungen(DtaInv dtaInv, DtaInv dtaInvTmp) throws Exception {
        ArrayList<DtaHisDetailData> diffs=null;
        if (dtaInv==null) return null;
        FreeItemCache freeItemCache = DialogController.getInstance().cacheManager.get(FreeItemCache.class);
        Map<String,DtaRubrik> rubrikMap= dc.cacheManager.get(RubrikCache.class).getAll(dtaInv.pKey.manHH, CacheFilterModes.FLAT);

        // Free-item definitions are merged from three levels of the same key (manHH only, plus
        // haupttyp, plus untertyp); later puts replace earlier ones, so the most specific level
        // wins. The key is extended step by step, so haupttyp stays set when untertyp is added.
        Map<String,DtaFreeItem> fidMap= new HashMap<>();
        DtaUTypePKey dtaUTypePKey= new DtaUTypePKey();
        dtaUTypePKey.hauptTypeKey.manHH.copyFrom(dtaInvTmp.pKey.manHH);
        Map<String,DtaFreeItem> fidMapTmp = freeItemCache.getAll(dtaUTypePKey);
        for (Map.Entry<String, DtaFreeItem> entry : fidMapTmp.entrySet()) {
            fidMap.put(entry.getKey(),entry.getValue());
        }
        if (!dtaInvTmp.data.hauptTyp.isContentEmpty()) {
            dtaUTypePKey.hauptTypeKey.haupttyp.copyFrom(dtaInvTmp.data.hauptTyp);
            fidMapTmp = freeItemCache.getAll(dtaUTypePKey);
            for (Map.Entry<String, DtaFreeItem> entry : fidMapTmp.entrySet()) {
                fidMap.put(entry.getKey(),entry.getValue());
            }
            if (!dtaInvTmp.data.unterTyp.isContentEmpty()) {
                dtaUTypePKey.untertyp.copyFrom(dtaInvTmp.data.unterTyp);
                fidMapTmp = freeItemCache.getAll(dtaUTypePKey);
                for (Map.Entry<String, DtaFreeItem> entry : fidMapTmp.entrySet()) {
                    fidMap.put(entry.getKey(),entry.getValue());
                }
            }
        }

        DtaInvData dtaInvData=new DtaInvData();
        dtaInvData.copyFrom(dtaInv.data);
        dtaInvData.freeItemsData.copyFrom(dtaInvTmp.data.freeItemsData);
        dtaInvData.bereich.copyFrom(dtaInvTmp.data.bereich);
        dtaInvData.beschreib.copyFrom(dtaInvTmp.data.beschreib);
        dtaInvData.bez.copyFrom(dtaInvTmp.data.bez);
        dtaInvData.einheit.copyFrom(dtaInvTmp.data.einheit);
        dtaInvData.etage.copyFrom(dtaInvTmp.data.etage);
        dtaInvData.gebaeude.copyFrom(dtaInvTmp.data.gebaeude);
        dtaInvData.hauptTyp.copyFrom(dtaInvTmp.data.hauptTyp);
        dtaInvData.invMuster.copyFrom(dtaInvTmp.data.invMuster);
        dtaInvData.kzAbgang.copyFrom(dtaInvTmp.data.kzAbgang);
        dtaInvData.grundabgang.copyFrom(dtaInvTmp.data.grundabgang);
        dtaInvData.datumAbgang.copyFrom(dtaInvTmp.data.datumAbgang);
        dtaInvData.menge.copyFrom(dtaInvTmp.data.menge);
        dtaInvData.orgEinheit.copyFrom(dtaInvTmp.data.orgEinheit);
        dtaInvData.raum.copyFrom(dtaInvTmp.data.raum);
        dtaInvData.unterTyp.copyFrom(dtaInvTmp.data.unterTyp);

        dtaInvData.applid.copyFrom(dtaInvTmp.data.applid);
        dtaInvData.anlkey.copyFrom(dtaInvTmp.data.anlkey);
        dtaInvData.datumZugang.copyFrom(dtaInvTmp.data.datumZugang);
        dtaInvData.fremdschluessel.copyFrom(dtaInvTmp.data.fremdschluessel);

        // The FormelFunctions instance is built for the current user and bound to the master
        // record.
        if (!dtaInv.isContentEmpty()) {
            diffs = Methods.getDiffs(
                    new FormelFunctions(KaiClient.getInstance().getServiceProvider(),dc.user.getUser(),dc.user.getBuckr()).setInv(dtaInv),
                    dtaInv.pKey, dtaInv.data, dtaInvData, fidMap, rubrikMap);
        }
        return diffs;
    }

    /**
     * Builds the count-list key from the entry's nummer, gangnr and abikey; with temp it asks
     * "INVTMPGET" for the gang's temporary record and fills its key from manHH and nummer,
     * otherwise "INVGET" for the master record. Only a return value of 0 yields a record; any
     * other leaves null.
     */
    private DtaInv getInventar(DtaErgListe dtaErgListe,boolean temp) throws Exception {
        DtaInv dtaInv=null;
        DtaZaehlListePKey dtaZaehlListePKey = new DtaZaehlListePKey();
        dtaZaehlListePKey.nummer.copyFrom(dtaErgListe.pKey.nummer);
        dtaZaehlListePKey.gangkey.gangnr.copyFrom(dtaErgListe.pKey.gangnr);
        dtaZaehlListePKey.gangkey.abikey.copyFrom(dtaErgListe.pKey.abikey);
        if (temp) {
            B3MessageGetRequest req=MessageFactory.newGetReq(MessageFactory.getInvTmpReq);
            B3MessageGetResponse resp=MessageFactory.newGetResp(MessageFactory.getInvTmpResp);
            req.pKey.copyFrom(dtaZaehlListePKey);
            if (dc.con.anfragen3("INVTMPGET", "IANZ", req, resp) == 0) {
                dtaInv = new DtaInv();
                dtaInv.pKey.manHH.copyFrom(dtaZaehlListePKey.gangkey.abikey.manHH);
                dtaInv.pKey.nummer.copyFrom(dtaZaehlListePKey.nummer);
                dtaInv.data.copyFrom(resp.data);
            }
        } else {
            B3MessageGetRequest req=MessageFactory.newGetReq(MessageFactory.getInvReq);
            B3MessageGetResponse resp=MessageFactory.newGetResp(MessageFactory.getInvResp);

            ((DtaInvPKey) req.pKey).nummer.copyFrom(dtaZaehlListePKey.nummer);
            ((DtaInvPKey) req.pKey).manHH.copyFrom(dtaZaehlListePKey.gangkey.abikey.manHH);

            if (dc.con.anfragen3("INVGET", "IANZ", req, resp) == 0) {
                dtaInv = new DtaInv();
                dtaInv.copyFrom(resp.data);
            }
        }
        return dtaInv;
    }

    private void printAll(ArrayList<RowMitHistory> al) throws ServiceException {
        // ein gesamtes pe erzeugen, in dem alle Elemente reingepackt werden.
        // auf diese Weise passt die künftige Aufteilung auf Seiten.
        B2PaperElement pe=new B2PaperElement(this, new int[]{2000});
        pe.initialize();

        // now walk through all elements and collect
        // the history data below each position.
        for (int iAl=0; iAl<al.size(); iAl++) {
            // Stacks each row element by its filled height; rows with a non-empty change list get
            // their table directly below, which may flush pe and return a new one.
            B2PaperElement peEl=al.get(iAl).getElement();
            pe.put(0,peEl);
            pe.down(peEl.getTomsHeight());
            // und jetzt mal die Aenderungen ducken
            if (al.get(iAl).aenderungen!=null && al.get(iAl).aenderungen.size()>0) {
                pe=duckeAenderungen(pe,al.get(iAl),iAl==al.size()-1);
            }
        }

        // Prints what is left unless nothing was added since the last flush.
        if (pe.getTomsHeight()!=0) {
            printPe(pe);
        }
        neu=false;
    }

    /**
     * Used when a change table overflows: places pe on the current page without a space check,
     * ends that page, and opens a new one with the usual page header, the column header and two
     * "Fortsetzung" rows that repeat the group's number and bezeichnung and the interrupted row's
     * label, gangnr and location.
     */
    public void printPe2(B2PaperElement pe, DtaErgListe dtaErgListe, String text, String gang, String gebaeude) throws ServiceException {
        // in diesem Fall über das Seitenende hinaus
        peSeite.put(1,pe);
        peSeite.down(pe.getTomsHeight());

        // und neue Seite mit Kopf erzeugen
        seiteEnde();
        peSeite.initialize();

        seite++;
        lastPage.setString("" + seite);
        B2PaperElement peManHH = new B2PaperElement(this, new int[]{965});
        peManHH.initialize();
        // Client and budget are fetched from the service for every new page.
        DtaMandant mandant = PojoConverter.convertToDataGroup(
                KaiClient.getInstance().getServiceProvider().getMandantenService().getMandant(dc.user.getUser(), this.abiStamm.pKey.manHH.mandant.toString()), DtaMandant.class);
        DtaMandant haushalt = PojoConverter.convertToDataGroup(
                KaiClient.getInstance().getServiceProvider().getMandantenService().getBuchungskreis(dc.user.getUser(), this.abiStamm.pKey.manHH.mandant.toString(), this.abiStamm.pKey.manHH.haushalt.toString()), DtaMandant.class);

        peManHH.put(0, 1, 13, mandant.pKey.mandant.toString().trim() + " - " + mandant.data.bezeichnung.toString().trim(), 0, 0);
        peManHH.newLine();
        peManHH.put(0, 1, 13, haushalt.pKey.haushalt.toString().trim() + " - " + haushalt.data.bezeichnung.toString().trim(), 0, 0);
        this.peSeite.setPosition(150);
        this.peSeite.put(1, peManHH);
        this.peSeite.put(1, 1, 12, new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss").format(Calendar.getInstance().getTime()), 1, 0);
        this.peSeite.newLine();
        this.peSeite.put(1, 1, 12, new B2InfoContainer("Seite " + seite + " von ", this.lastPage), 1, 0);
        this.peSeite.newLine(2.0D);
        this.peSeite.put(1, 1, 17, "Ergebnisse der Inventur", 2);
        this.peSeite.newLine(1.2D);
        this.peSeite.put(1, 1, 12, this.abiStamm.pKey.abinummer.toString() + "  " + this.abiStamm.data.bezeichnung.toString().trim(), 2);
        this.peSeite.newLine();
        this.peSeite.put(1, 1, 12, "vom " + this.abiStamm.data.datumstart.toString() + "  bis zum " + this.abiStamm.data.datumende.toString().trim(), 2);
        this.peSeite.newLine();
        this.peSeite.putHLine(1, 1, 2);
        this.peSeite.newLine(2.0D);
        this.peSeite.put(1, this.peKopf);
        this.peSeite.down(this.peKopf.getTomsHeight());
        // der Kopf
        peZeile=new B2PaperElement(this, col);
        peZeile.initialize();
        peZeile.put(0,1,13,dtaErgListe.pKey.nummer.toString().trim(),0,0);
        peZeile.put(4,1,13,dtaErgListe.data.bezeichnung.toString().trim(),0,0);
        peZeile.put(15,1,13,"Fortsetzung",1,0);
        peZeile.down(40);
        this.peSeite.put(1,peZeile);
        this.peSeite.down(peZeile.getTomsHeight());

        // die Zeile
        peZeile=new B2PaperElement(this, col);
        peZeile.initialize();
        peZeile.put(0,1,12,text,0,0);
        peZeile.put(1,1,12,gang,0,0);
        peZeile.put(4,1,12,gebaeude,0,0);
        peZeile.put(15,1,12,"Fortsetzung",1,0);
        peZeile.down(40);
        this.peSeite.put(1,peZeile);
        this.peSeite.down(peZeile.getTomsHeight());

        neu=false;
        // und jetzt ist alles bereit für die neue Seite.
    }

    /**
     * Places pe on the current page if it fits, otherwise ends the page and starts a new one with
     * the page header and column header before pe.
     */
    public void printPe(B2PaperElement pe) throws ServiceException {
        // While neu is true, the call opens a new page without checking space. This covers the
        // cover page and the first group.
        if (!neu) {
            // ist noch Platz zum ausgeben? evtl. neue Seite starten
            int position=peSeite.currentY+peFuss.getTomsHeight()+30;
            position+=pe.getTomsHeight();
            if (position<=getNutzHoehe()) {
                peSeite.put(1, pe);
                peSeite.down(pe.getTomsHeight());
                return;
            }
            seiteEnde();
        }

        // Neue Seite starten
        peSeite.initialize();
        seite++;
        lastPage.setString(""+seite);
        B2PaperElement peManHH=new B2PaperElement(this,new int[]{965});
        peManHH.initialize();
        DtaMandant mandant = PojoConverter.convertToDataGroup(KaiClient.getInstance().getServiceProvider().getMandantenService().getMandant(dc.user.getUser(),abiStamm.pKey.manHH.mandant.toString()),DtaMandant.class);
        DtaMandant haushalt = PojoConverter.convertToDataGroup(KaiClient.getInstance().getServiceProvider().getMandantenService().getBuchungskreis(dc.user.getUser(),abiStamm.pKey.manHH.mandant.toString(),abiStamm.pKey.manHH.haushalt.toString()),DtaMandant.class);

        peManHH.put(0,1,13,mandant.pKey.mandant.toString().trim()+" - "+mandant.data.bezeichnung.toString().trim(),0,0);
        peManHH.newLine();
        peManHH.put(0,1,13,haushalt.pKey.haushalt.toString().trim()+" - "+haushalt.data.bezeichnung.toString().trim(),0,0);
        // The page header starts at Y 150: client and budget on the left, time of print and "Seite
        // n von" on the right, then title, inventory number and date range and a rule.
        peSeite.setPosition(150);
        peSeite.put(1,peManHH);
        peSeite.put(1,1,12,new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss").format(Calendar.getInstance().getTime()),1,0);
        peSeite.newLine();
        peSeite.put(1,1,12,new B2InfoContainer("Seite "+seite+" von ",lastPage),1,0);
        peSeite.newLine(2.0);
        peSeite.put(1,1,17,"Ergebnisse der Inventur",2);
        peSeite.newLine(1.2);
        peSeite.put(1,1,12,abiStamm.pKey.abinummer.toString()+"  "+abiStamm.data.bezeichnung.toString().trim(),2);
        peSeite.newLine();
        peSeite.put(1,1,12,"vom "+abiStamm.data.datumstart.toString()+"  bis zum "+abiStamm.data.datumende.toString().trim(),2);
        peSeite.newLine();
        peSeite.putHLine(1,1,2);
        peSeite.newLine(2.0);
        // der Kopf
        peSeite.put(1,peKopf);
        peSeite.down(peKopf.getTomsHeight());
        // die Zeile
        peSeite.put(1,pe);
        peSeite.down(pe.getTomsHeight());
        neu=false;
    }

    /**
     * Places the footer so it ends 10 above the usable height, regardless of how far the page is
     * filled, then hands the page over.
     */
    private void seiteEnde() {
        peSeite.setPosition(getNutzHoehe()-10);
        peSeite.down(0-peFuss.getTomsHeight());
        peSeite.put(1,peFuss);
        collectPage(peSeite);
    }

    /**
     * Column header: registers box points, two rows of titles, then fillBox("BOX") over them.
     * "Gang" appears only in the long list; "Status" in the long list or while the inventory
     * status is below 4.
     */
    private void buildKopf() {
        peKopf.initialize();

        peKopf.setVPoint("BOX",0,1,1,0,0);
        peKopf.setVPoint("BOX",0,1,1,0,0);
        peKopf.setVPoint("BOX",0,1,1,1,0);
        peKopf.down(40);
        peZeile.initialize();
        peZeile.put(0,1,12,"Inventar-Nr.",0,0);
        peZeile.put(4,1,12,"Bezeichnung",0,0);
        peZeile.down(40);
        if (!kurzListe) peZeile.put(1,1,12,"Gang",0,0);
        peZeile.put(4,1,12,"Standort ",0,0);
        peZeile.put(11,1,12,"Anzahl",1,0);
        if (!kurzListe || abiStamm.data.status.getContent()<4) peZeile.put(15,1,12,"Status",1,0);
        peZeile.down(30);
        peKopf.put(0,peZeile);
        peKopf.down(peZeile.getTomsHeight());
        peKopf.fillBox("BOX");
        peKopf.down(45);
    }

    private void buildDeckblatt() throws Exception {
        peDeckblatt.initialize();

        peDeckblatt.down(100);
        peDeckblatt.put(0,1,14,"Bezeichnung",0);
        peDeckblatt.put(3,1,15,abiStamm.data.bezeichnung,0);
        peDeckblatt.down(80);
        peDeckblatt.put(0,1,14,"Inventur-Zeitraum",0);
        peDeckblatt.put(3,1,15,abiStamm.data.datumstart.toString().trim()+" - "+abiStamm.data.datumende.toString().trim(),0);
        peDeckblatt.down(80);
        peDeckblatt.put(0,1,14,"Inventur-Status",0);
        // The status value must be a valid index into Const.inventurStatus.
        peDeckblatt.put(3,1,15, Const.inventurStatus[abiStamm.data.status.getContent()],0);
        peDeckblatt.down(80);
        if (!mapHeads.isEmpty()) {
            peDeckblatt.put(0, 1, 14, "Selektionsform", 0);
            if (filter.isContentEmpty()) {
                peDeckblatt.put(3, 1, 15, "alles", 0);
            } else {
                peDeckblatt.put(3, 1, 15, filter.toString(), 0);
            }
            peDeckblatt.down(80);
            peDeckblatt.put(0, 1, 14, "Darstellungsform", 0);
            if (kurzListe) {
                peDeckblatt.put(3, 1, 15, "Ergebnisliste kurz", 0);
            } else {
                peDeckblatt.put(3, 1, 15, "Ergebnisliste lang", 0);
            }
            if (selectedItem!=null) {
                peDeckblatt.down(80);
                peDeckblatt.put(0, 1, 14, "Inventar-Nummer ", 0);
                peDeckblatt.put(3, 1, 15, (selectedItem.invNummerVon.toString().startsWith("\\") ? "?" : selectedItem.invNummerVon.toString().trim()) + " - " + (selectedItem.invNummerBis.toString().startsWith("\\") ? "?" : selectedItem.invNummerBis.toString().trim()), 0);
            }
        } else {
            peDeckblatt.down(80);
            peDeckblatt.put(3,1,15, "Keine Inventurergebnisse vorhanden",0);
        }
        peDeckblatt.down(120);
        peDeckblatt.put(0,1,14,"Inventurleiter",0);
        peDeckblatt.put(3,1,15,abiStamm.data.inventurleiter,0);
        peDeckblatt.down(80);
        peDeckblatt.put(0,1,10,"",0);

        // das Deckblatt unbedingt vor der ersten Seite anzeigen
        printPe(peDeckblatt);
    }

    /**
     * The footer depends on seite at the time of the call: page 0 gets signature lines with the
     * first wrapped line (width 1500, "..." passed as fourth argument) of the Inventurleiter;
     * later pages get a rule and "Ergebnisse" or "alle Inventur-Gänge".
     */
    private void buildFuss() {
        peFuss.initialize();
        if (seite == 0) {
            peFussSeite1.initialize();
            peFussSeite1.put(1, 1, 12, "Datum", 0);
            peFussSeite1.put(3, 1, 12, "Inventurleiter", 0);
            peFussSeite1.down(120);
            peFussSeite1.putHLine(1, 1, 2);
            peFussSeite1.putHLine(3, 1, 2);
            peFussSeite1.down(40);
            peFussSeite1.put(3, 1, 12, B2Utils.getWrappedString(abiStamm.data.inventurleiter.toString().trim(), 1500, getFont(12), "...")[0], 0);
            peFuss.put(0, peFussSeite1);
        } else {
            peFuss.down(20);
            peFuss.putHLine(0, 1, 3);
            peFuss.down(40);
            peFuss.put(0, 1, 10, kurzListe ? "Ergebnisse" : "alle Inventur-Gänge", 2, 0);
        }
    }

    /**
     * Builds a box of the given size with value centred in it; the moves up by groesse-3, down by
     * groesse-5 and down by 5 leave a net offset of 3, e.g. for 40: -37 + 35 + 5.
     */
    public B2PaperElement ankreuzKaestchen(int groesse, String value) {
        B2PaperElement peBox = new B2PaperElement(this, new int[]{groesse});
        peBox.initialize();
        peBox.down(-(groesse-3));
        peBox.putHLine(0,1,2);
        peBox.setVPoint("BOX",0,1,2,0,0);
        peBox.setVPoint("BOX",0,1,2,1,0);
        peBox.down(groesse-5);
        peBox.put(0,1,13,value,2,0);
        peBox.down(5);
        peBox.paintBox("BOX");
        return peBox;
    }

    @Override
    public Font getFont(int fontNum) {
        if (fontNum==1011) {
            return new Font("Monospaced",Font.PLAIN,(int)(10*getScale()));
        } else if (fontNum==1012) {
            return new Font("Dialog",Font.ITALIC,(int)(10*getScale()));
        } else if (fontNum==1013) {
            return new Font("Dialog",Font.BOLD|Font.ITALIC,(int)(10*getScale()));
        }
        return super.getFont(fontNum);
    }

}
