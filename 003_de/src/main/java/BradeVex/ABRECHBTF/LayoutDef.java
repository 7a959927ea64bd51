/*
 * Builds printed time reports from semicolon-separated input lines. analyseLine sorts each line
 * into monthly records (posMons) or booking rows (posits), and preparePrint then reads a control
 * file whose lines each start one of four report kinds over those stored rows. The PERS, PROJ and
 * TPRJ builders group the rows that pass the filter in nested TreeMaps by month, person and, where
 * needed, project and subproject, and lay out one report per innermost group. STAT groups by
 * person, project and subproject and spreads months over columns instead. Each builder draws on
 * peSeite through kopf for the page header, a tabHeading method for column titles, a buildPePos
 * method per row and fuss to close and collect each page, while seite and lastPage hold the page
 * count of the report in progress and are reset at its start.
 */
package BradeVex.ABRECHBTF;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ImageIcon;

public class LayoutDef extends B2LayoutDef implements B2Constants {

    /**
     * Page-level element for headers, footers and the placement of whole table rows. The header
     * and footer code addresses indexes 0 to 3 of this array, and the logos go to index 3.
     */
    private B2PaperElement peSeite = new B2PaperElement(this, new int[]{15, 700, 850, 250, 10});
    /**
     * Row layout of the PERS table. put addresses the odd indexes (1 = day up to 21 = text), and
     * the even 15-wide entries are the indexes passed to setVPoint. Index 21 is 410 wide, and
     * buildPePosPers wraps text at 400 so it stays inside that column.
     */
    private B2PaperElement pePosPers = new B2PaperElement(this, new int[]{15, 50, 15, 90, 15, 90, 15, 110, 15, 220, 15, 300, 15, 40, 15, 130, 15, 110, 15, 90, 15, 410, 15});
    /**
     * Row layout of the PROJ table, with the same odd/even pattern as pePosPers. Its text column
     * at index 15 is 605 wide, matching the wrap width of 595 in buildPePosProj.
     */
    private B2PaperElement pePosProj = new B2PaperElement(this, new int[]{15, 50, 15, 90, 15, 90, 15, 110, 15, 300, 15, 400, 15, 40, 15, 605, 15});
    /**
     * Row layout of the TPRJ table. Its text column at index 13 is 1005 wide, matching the wrap
     * width of 995 in buildPePosTprj.
     */
    private B2PaperElement pePosTprj = new B2PaperElement(this, new int[]{15, 50, 15, 90, 15, 90, 15, 110, 15, 300, 15, 40, 15, 1005, 15});
    /**
     * Row layout of the STAT table. Index 1 (470) holds project and subproject names, and the
     * twelve 95-wide odd indexes from 3 to 25 are used in pairs: hours at 3+4i and percent at
     * 5+4i, for month columns i = 0 to 5.
     */
    private B2PaperElement pePosStat = new B2PaperElement(this, new int[]{15, 470, 15, 95, 15, 95, 15, 95, 15, 95, 15, 95, 15, 95, 15, 95, 15, 95, 15, 95, 15, 95, 15, 95, 15, 95, 15});

    private int gehtLos = 0;

    /**
     * Booking rows from the second input section, kept in input order. Every report builder walks
     * this list and drops rows for which Steuer.passt is false.
     */
    private Vector<IePos> posits = new Vector<IePos>();
    /**
     * Monthly records from the first input section, keyed by person code followed by the first six
     * characters of the record's internal date. makePersListe and makeStatListe look records up
     * with the same person plus year-month form.
     */
    private Hashtable<String, IeMon> posMons = new Hashtable<String, IeMon>();

    /**
     * Both logos are optional. Each is null when loading failed, and kopf and fuss then simply
     * leave it out.
     */
    private Image logoImage1;
    private Image logoImage2;
    /**
     * One container per report, shared by every page header of that report. Its string is raised
     * to the new page number at each page break, so after the last page it holds the report's page
     * count.
     */
    private B2InfoContainer lastPage;
    /**
     * Page number within the current report. Each report sets it to 1, each page break increments
     * it, and kopf prints it.
     */
    private int seite;
    /**
     * Long.equals matches only another Long. Comparing a month sum against this object therefore
     * works, whereas a literal 0 would be boxed to Integer and never be equal.
     */
    private Long longZero = new Long(0);

    /**
     * Fixed page settings read through the base class. fuss uses getRandUnten together with
     * getRandOben to place the footer.
     */
    public int getOrientation() {
        return 1;
    }

    public int getRandLinks() {
        return 200;
    }

    public int getRandRechts() {
        return 100;
    }

    public int getRandUnten() {
        return 80;
    }

    /**
     * Section state for analyseLine: 0 before any header, 1 in the monthly-record section and 2 in
     * the booking section. Data lines seen while it is still 0 are dropped.
     */
    private int status = 0;

    /**
     * Sorts one input line into the right collection. Header lines are recognised by prefix and
     * only switch the section; every other line is parsed according to the current section. Lines
     * of five characters or fewer, including empty lines, are ignored without changing the state.
     */
    public void analyseLine(String zeile) throws Exception {

        if (zeile.length() > 5) {
            if (zeile.startsWith("employee;year;month;solltage")) {
                status = 1;
            } else if (zeile.startsWith("employee;year;month;day")) {
                status = 2;
            } else if (status == 1) {
                IeMon ieMon = new IeMon(zeile);
                // The key joins the person code with the year and month of the record. A second
                // record for the same person and month replaces the first.
                posMons.put(ieMon.person + ieMon.datum.toInternalString().substring(0, 6), ieMon);
            } else if (status == 2) {
                posits.add(new IePos(zeile));
            }
        }
    }

    /**
     * Loads the optional logos, then reads the control file named by the property abrechFile and
     * runs one report per control line. The builders work only on what analyseLine has already put
     * into posits and posMons, so all input lines must be analysed before this is called. An
     * exception thrown inside a report ends the loop, and the finally block closes the reader in
     * every case.
     */
    public void preparePrint() throws Exception {

        try {
            // Any exception while loading, such as a missing property or an unreadable path, is
            // caught below and leaves the logo null instead of stopping the print.
            logoImage1 = (new ImageIcon(properties.getProperty("logoFile1"))).getImage();
        } catch (Exception e) {
            logoImage1 = null;
        }
        try {
            logoImage2 = (new ImageIcon(properties.getProperty("logoFile2"))).getImage();
        } catch (Exception e) {
            logoImage2 = null;
        }

        BufferedReader reader;
        try {
            // An open failure is rethrown as an Exception that names the configured file, so the
            // message shows which path was tried.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(properties.getProperty("abrechFile"))));
        } catch (Exception e) {
            throw new Exception("Steuerungs-Datei " + properties.getProperty("abrechFile") + " konnte nicht geöffnet werden");
        }
        String zeile;
        Steuer steuer;
        try {
            while ((zeile = reader.readLine()) != null) {
                // These lines are skipped before parsing, so they never reach Steuer.
                if (zeile.length() == 0 || zeile.startsWith("*")) {
                    continue; // Kommentar
                }
                // Steuer supplies the report type, the row filter passt and the period text that
                // kopf prints under the header.
                steuer = new Steuer(zeile);
                System.out.println(zeile);

                if (steuer.typ.equals("PERS")) { // Personenbezogener Zeitnachweis
                    makePersListe(steuer);
                } else if (steuer.typ.equals("PROJ")) { // Projektbezogener Zeitnachweis
                    makeProjListe(steuer);
                } else if (steuer.typ.equals("TPRJ")) { // Teilprojektbezogener Zeitnachweis
                    makeTprjListe(steuer);
                } else if (steuer.typ.equals("STAT")) { // Statistik
                    makeStatListe(steuer);
                } else {
                    // An unknown type only prints a notice, and the following control lines still
                    // run.
                    System.out.println("Steuerzeile hat ungültigen Typ");
                }
            }
        } finally {
            reader.close();
        }
    }

    /**
     * Prints, for each month and person, the list of bookings with column totals, followed by a
     * page with the expense refund, the working-hour balance and the leave balance. Months come
     * out in ascending key order, and persons within a month likewise. The month record in posMons
     * must exist for each printed person and month; otherwise an Exception ends the run after that
     * person's booking pages have already been collected.
     */
    private void makePersListe(Steuer steuer) throws Exception {

        TreeMap monate = new TreeMap(); // key=Monat, values=Personen
        TreeMap personen; // key=Person, values=Zeilen
        TreeMap zeilen; // key=Datum+Zeitab+String(i=count)+hashCode, values=Zeile
        IePos iePos;
        String monat, person;
        int count = 0;
        long sumDauer, sumAuslagen, sumVerpfleg, sumPkwKm, sumUrlaub;
        IeMon ieMon;
        B2DataElementDecimalItem stunden, auslagen, verpfleg, pkwKm, tage;
        String tag;
        boolean grau;

        // groupen
        for (int ix1 = 0; ix1 < posits.size(); ix1++) {
            iePos = posits.get(ix1);
            if (!steuer.passt(iePos)) {
                continue;
            }

            // The first six characters of the internal date are used as the month key. kopf later
            // prints characters 4 to 6 and 0 to 4 of this key as month and year.
            personen = (TreeMap) monate.get(iePos.datum.toInternalString().substring(0, 6));
            if (personen == null) {
                monate.put(iePos.datum.toInternalString().substring(0, 6), personen = new TreeMap());
            }
            zeilen = (TreeMap) personen.get(iePos.person);
            if (zeilen == null) {
                personen.put(iePos.person, zeilen = new TreeMap());
            }
            // The key sorts rows by date and then by start time. The running counter keeps keys
            // unique, so two rows with the same date and start time do not overwrite each other
            // and stay in input order, and the hash code is appended after it.
            zeilen.put(iePos.datum.toInternalString() + iePos.zeitAb + new String(B2Convert.toChars(count++, 3)) + iePos.hashCode(), iePos);
        }

        for (Iterator ix1 = monate.keySet().iterator(); ix1.hasNext(); ) {
            monat = (String) ix1.next();
            personen = (TreeMap) monate.get(monat);
            for (Iterator ix2 = personen.keySet().iterator(); ix2.hasNext(); ) {
                person = (String) ix2.next();
                sumDauer = 0;
                sumAuslagen = 0;
                sumVerpfleg = 0;
                sumPkwKm = 0;
                sumUrlaub = 0;
                // A new container per person makes the page count of this report start at 1
                // instead of continuing from the previous report.
                lastPage = new B2InfoContainer();
                lastPage.setString("" + (seite = 1));
                kopf(monat, null, null, person, steuer.zeitraumString);
                tabHeadingPers();
                zeilen = (TreeMap) personen.get(person);
                grau = true;
                tag = "";
                for (Iterator ix5 = zeilen.keySet().iterator(); ix5.hasNext(); ) {
                    iePos = (IePos) zeilen.get(ix5.next());
                    // The row is built before the fit test because its height depends on how many
                    // wrapped text lines it needs. grau is flipped here so that consecutive rows
                    // alternate their shading.
                    buildPePosPers(tag, iePos, grau = !grau);
                    // fuss writes the totals at position 2500, so a row that would reach past it
                    // starts a new page. The page is finished, the header and column titles are
                    // repeated, and the row is rebuilt with an empty tag so its day is shown
                    // again, and without shading, so the next row is shaded again.
                    if (peSeite.currentY + pePosPers.getTomsHeight() > 2500) {
                        tag = "";
                        fuss();
                        lastPage.setString("" + ++seite);
                        kopf(monat, null, null, person, steuer.zeitraumString);
                        tabHeadingPers();
                        grau = false;
                        buildPePosPers(tag, iePos, false);
                    }
                    peSeite.put(0, pePosPers);
                    peSeite.down(pePosPers.getTomsHeight());

                    // Keeps this row's day (characters 6 to 8 of the internal date).
                    // buildPePosPers then leaves the day cell empty for further rows of the same
                    // day.
                    tag = iePos.datum.toInternalString().substring(6, 8);
                    sumDauer += iePos.dauer.getContentUnscaled();
                    // Hours booked on a subproject named urlaub, in any letter case and with
                    // blanks trimmed, are also summed separately for the leave balance below.
                    if (iePos.teilProjekt.trim().equalsIgnoreCase("urlaub"))
                        sumUrlaub += iePos.dauer.getContentUnscaled();
                    sumAuslagen += iePos.auslagen.getContentUnscaled();
                    sumVerpfleg += iePos.verpfleg.getContentUnscaled();
                    sumPkwKm += iePos.pkwKm.getContentUnscaled();
                }

                // Finishes the last booking page of this person and adds the total line for hours,
                // expenses, meal allowance and kilometres.
                fuss("PERS", sumDauer, sumAuslagen, sumVerpfleg, sumPkwKm);

                // Zweite Seite mit Kostenrechnung
                lastPage.setString("" + ++seite);
                kopf(monat, null, null, person, steuer.zeitraumString);
                auslagen = new B2DataElementDecimalItem(7, 2, 1, true, false, false);
                verpfleg = new B2DataElementDecimalItem(5, 2, 1, true, false, false);
                pkwKm = new B2DataElementDecimalItem(4, 0, 1, true, false, false);
                auslagen.setContentUnscaled(sumAuslagen);
                verpfleg.setContentUnscaled(sumVerpfleg);
                pkwKm.setContentUnscaled(sumPkwKm);
                peSeite.newLine(2);
                peSeite.put(1, 1, 13, "Kosten-Erstattung", 0);
                peSeite.newLine();
                peSeite.put(1, 1, 12, "Auslagen", 0);
                peSeite.put(1, 1, 12, auslagen, 1);
                peSeite.newLine();
                peSeite.put(1, 1, 12, "Verpflegungspauschale", 0);
                peSeite.put(1, 1, 12, verpfleg, 1);
                peSeite.newLine();
                peSeite.put(1, 1, 12, pkwKm.toString().trim() + " PKW-Kilometer", 0);
                // Each kilometre is priced at 30 unscaled units of auslagen; for example, 120 km
                // give 3600. The refund total below adds this amount to the expenses and the meal
                // allowance.
                auslagen.setContentUnscaled(sumPkwKm * 30);
                peSeite.put(1, 1, 12, auslagen, 1);
                peSeite.newLine(0.2);
                peSeite.putHLine(1, 1, 2);
                peSeite.newLine(1.2);
                peSeite.put(1, 1, 13, "Erstattungsbetrag", 0);
                auslagen.setContentUnscaled(sumAuslagen + sumVerpfleg + sumPkwKm * 30);
                peSeite.put(1, 1, 13, auslagen, 1);
                peSeite.newLine(3);
                // Without a month record the balances cannot be computed, so the whole run stops
                // here.
                if ((ieMon = posMons.get(person + monat)) == null)
                    throw new Exception("Monat " + monat + " fehlt für Person " + person);
                stunden = new B2DataElementDecimalItem(6, 2, 1, true, false, false);
                tage = new B2DataElementDecimalItem(6, 2, 1, true, false, false);
                peSeite.put(1, 1, 13, "Arbeits-Stunden", 0);
                peSeite.newLine();
                peSeite.put(1, 1, 12, "Übertrag Vormonat", 0);
                peSeite.put(1, 1, 12, ieMon.stundenVorm, 1);
                peSeite.newLine();
                peSeite.put(1, 1, 12, "laufender Monat", 0);
                stunden.setContentUnscaled(sumDauer);
                peSeite.put(1, 1, 12, stunden, 1);
                peSeite.newLine();
                peSeite.put(1, 1, 12, "Sollstunden", 0);
                // Target hours are printed as negative: hours per day times target days, divided
                // by 100 to bring the product back to the unscaled form of stunden. For example,
                // 800 and 2000 give -16000.
                stunden.setContentUnscaled(-ieMon.stundenSoll.getContentUnscaled() * ieMon.tageSoll.getContentUnscaled() / 100);
                peSeite.put(1, 1, 12, stunden, 1);
                peSeite.newLine(0.9);
                peSeite.put(1, 1, 12, "(" + ieMon.tageSoll.toString().trim() + " Tage je " + ieMon.stundenSoll.toString().trim() + " Stunden)", 0);
                peSeite.put(1, 1, 12, "", 1);
                peSeite.newLine();
                peSeite.put(1, 1, 12, "Auszahlung", 0);
                stunden.setContentUnscaled(-ieMon.stundenAusz.getContentUnscaled());
                peSeite.put(1, 1, 12, stunden, 1);
                peSeite.newLine(0.2);
                peSeite.putHLine(1, 1, 2);
                peSeite.newLine(1.2);
                peSeite.put(1, 1, 13, "Übertrag nächster Monat", 0);
                // Carry-forward = previous carry-over + hours this month − target hours − paid-out
                // hours, the same terms printed above. For example, 1000 + 17000 − 16000 − 500 =
                // 1500.
                stunden.setContentUnscaled(ieMon.stundenVorm.getContentUnscaled() + sumDauer - ieMon.stundenSoll.getContentUnscaled() * ieMon.tageSoll.getContentUnscaled() / 100 - ieMon.stundenAusz.getContentUnscaled());
                peSeite.put(1, 1, 13, stunden, 1);
                peSeite.newLine(3);

                peSeite.put(1, 1, 13, "Urlaub", 0);
                peSeite.newLine();
                peSeite.put(1, 1, 12, "Übertrag Vormonat", 0);
                peSeite.put(1, 1, 12, ieMon.urlaubVorm, 1);
                peSeite.newLine();
                peSeite.put(1, 1, 12, "neue Urlaubstage", 0);
                peSeite.put(1, 1, 12, ieMon.urlaubNeu, 1);
                peSeite.newLine();
                peSeite.put(1, 1, 12, "genommen lfd. Monat", 0);
                // Leave hours become days by dividing by the daily target hours, scaled by 100.
                // For example, 1600 leave hours unscaled at 800 per day give -200. A daily target
                // of zero shows 0 instead of dividing by zero.
                tage.setContentUnscaled(ieMon.stundenSoll.getContentUnscaled() == 0 ? 0 : -sumUrlaub * 100 / ieMon.stundenSoll.getContentUnscaled());
                peSeite.put(1, 1, 12, tage, 1);
                peSeite.newLine(0.2);
                peSeite.putHLine(1, 1, 2);
                peSeite.newLine(1.2);
                peSeite.put(1, 1, 13, "Übertrag nächster Monat", 0);
                // Remaining leave = previous carry-over + new days − days taken, using the same
                // zero guard as the line above.
                tage.setContentUnscaled(ieMon.urlaubVorm.getContentUnscaled() + ieMon.urlaubNeu.getContentUnscaled() - (ieMon.stundenSoll.getContentUnscaled() == 0 ? 0 : sumUrlaub * 100 / ieMon.stundenSoll.getContentUnscaled()));
                peSeite.put(1, 1, 13, tage, 1);
                peSeite.newLine(3);

                // Closes and collects the balance page before the next person starts.
                fuss();
            }
        }
    }

    /**
     * Prints one report per month, person and project. It lists the booking rows, then one sum
     * line per subproject, then the footer with total hours and trip count. Subproject totals are
     * collected in a first pass over the rows so that the summary block can be sized before it is
     * drawn.
     */
    private void makeProjListe(Steuer steuer) throws Exception {

        TreeMap monate = new TreeMap(); // key=Monat, values=Personen
        TreeMap personen; // key=Person, values=Projekte
        TreeMap projekte; // key=Projekt, values=Zeilen
        TreeMap zeilen; // key=Datum+Zeitab+String(i=count)+hashCode, values=Zeile
        TreeMap tPrjs; // key=Teilprojekt, values=TPrj
        IePos iePos;
        TPrj tprj;
        String monat, person, projekt;
        int count = 0;
        long sumDauer;
        int anzFahrt;
        String tag;
        boolean grau;

        // groupen
        for (int ix1 = 0; ix1 < posits.size(); ix1++) {
            iePos = posits.get(ix1);
            if (!steuer.passt(iePos)) {
                continue;
            }

            personen = (TreeMap) monate.get(iePos.datum.toInternalString().substring(0, 6));
            if (personen == null) {
                monate.put(iePos.datum.toInternalString().substring(0, 6), personen = new TreeMap());
            }
            projekte = (TreeMap) personen.get(iePos.person);
            if (projekte == null) {
                personen.put(iePos.person, projekte = new TreeMap());
            }
            zeilen = (TreeMap) projekte.get(iePos.projekt);
            if (zeilen == null) {
                projekte.put(iePos.projekt, zeilen = new TreeMap());
            }
            zeilen.put(iePos.datum.toInternalString() + iePos.zeitAb + new String(B2Convert.toChars(count++, 3)) + iePos.hashCode(), iePos);
        }


        for (Iterator ix1 = monate.keySet().iterator(); ix1.hasNext(); ) {
            monat = (String) ix1.next();
            personen = (TreeMap) monate.get(monat);
            for (Iterator ix2 = personen.keySet().iterator(); ix2.hasNext(); ) {
                person = (String) ix2.next();
                projekte = (TreeMap) personen.get(person);
                for (Iterator ix3 = projekte.keySet().iterator(); ix3.hasNext(); ) {
                    projekt = (String) ix3.next();

                    sumDauer = 0;
                    anzFahrt = 0;
                    lastPage = new B2InfoContainer();
                    lastPage.setString("" + (seite = 1));
                    kopf(monat, projekt, null, person, steuer.zeitraumString);
                    tabHeadingProj();
                    zeilen = (TreeMap) projekte.get(projekt);
                    // Keyed by subproject name, so the summary lines come out sorted by name
                    // rather than in booking order.
                    tPrjs = new TreeMap();
                    grau = true;

                    // erst mal tPrjs-Sätze bauen
                    for (Iterator ix4 = zeilen.keySet().iterator(); ix4.hasNext(); ) {
                        iePos = ((IePos) zeilen.get(ix4.next()));
                        tprj = (TPrj) tPrjs.get(iePos.teilProjekt);
                        if (tprj == null) {
                            tPrjs.put(iePos.teilProjekt, tprj = new TPrj(iePos.teilProjekt));
                        }
                        // TPrj keeps its hours and trip count in decimal items, and the sums are
                        // built in their unscaled content.
                        tprj.dauer.setContentUnscaled(tprj.dauer.getContentUnscaled() + iePos.dauer.getContentUnscaled());
                        if (iePos.fahrt) {
                            tprj.anzFahrt.setContentUnscaled(tprj.anzFahrt.getContentUnscaled() + 1);
                        }
                    }

                    tag = "";
                    for (Iterator ix4 = zeilen.keySet().iterator(); ix4.hasNext(); ) {
                        iePos = (IePos) zeilen.get(ix4.next());

                        buildPePosProj(tag, iePos, grau = !grau);
                        if (peSeite.currentY + pePosProj.getTomsHeight() > 2500) {
                            tag = "";
                            fuss();
                            lastPage.setString("" + ++seite);
                            kopf(monat, projekt, null, person, steuer.zeitraumString);
                            tabHeadingProj();
                            grau = false;
                            buildPePosProj(tag, iePos, false);
                        }
                        peSeite.put(0, pePosProj);
                        peSeite.down(pePosProj.getTomsHeight());

                        tag = iePos.datum.toInternalString().substring(6, 8);
                        sumDauer += iePos.dauer.getContentUnscaled();
                        // Counts one per row with the trip flag set. fuss prints this count next
                        // to the hour total.
                        anzFahrt += iePos.fahrt ? 1 : 0;
                    }

                    // Teilprojekt-Summen
                    pePosProj.initialize();
                    pePosProj.setVPoint("B", 0, 1, 2, 0, 0);
                    pePosProj.setVPoint("B", 16, 1, 2, 1, 0);
                    pePosProj.newLine(1.2);
                    grau = !grau;
                    // Space for all summary lines plus two rows of spacer height is checked at
                    // once, so the block is not split across pages. After a break the spacer must
                    // be rebuilt, because tabHeadingProj has just reused pePosProj for the column
                    // titles.
                    if (peSeite.currentY + (tPrjs.size() + 2) * pePosProj.getTomsHeight() > 2500) {
                        fuss();
                        lastPage.setString("" + ++seite);
                        kopf(monat, projekt, null, person, steuer.zeitraumString);
                        tabHeadingProj();
                        grau = false;
                        pePosProj.initialize();
                        pePosProj.setVPoint("B", 0, 1, 2, 0, 0);
                        pePosProj.setVPoint("B", 16, 1, 2, 1, 0);
                        pePosProj.newLine(1.2);
                    }
                    if (grau) {
                        pePosProj.fillBox("B");
                    }

                    peSeite.put(0, pePosProj);
                    peSeite.down(pePosProj.getTomsHeight());

                    // Each subproject gets one line with hours, name and trip count, shaded in
                    // turn continuing from the spacer.
                    for (Iterator ix4 = tPrjs.keySet().iterator(); ix4.hasNext(); ) {
                        tprj = (TPrj) tPrjs.get(ix4.next());
                        pePosProj.initialize();
                        pePosProj.setVPoint("B", 0, 1, 2, 0, 0);
                        pePosProj.setVPoint("B", 16, 1, 2, 1, 0);
                        pePosProj.newLine(1);
                        pePosProj.put(7, 1, 13, tprj.dauer, 1);
                        pePosProj.put(11, 1, 13, tprj.teilProjekt, 0);
                        pePosProj.put(13, 1, 13, tprj.anzFahrt, 1);
                        pePosProj.put(15, 1, 13, "Summe", 0);
                        pePosProj.newLine(0.2);
                        grau = !grau;
                        if (grau) {
                            pePosProj.fillBox("B");
                        }

                        peSeite.put(0, pePosProj);
                        peSeite.down(pePosProj.getTomsHeight());
                    }

                    // The PROJ branch of fuss prints hours under the Std. column and trips under
                    // the F column.
                    fuss("PROJ", sumDauer, anzFahrt);
                }
            }
        }
    }

    /**
     * Uses the same grouping as makeProjListe with one more level, so a report is made per month,
     * person, project and subproject. It lists that subproject's rows and closes with total hours
     * and trips, without a subproject summary block.
     */
    private void makeTprjListe(Steuer steuer) throws Exception {

        TreeMap monate = new TreeMap(); // key=Monat, values=Personen
        TreeMap personen; // key=Person, values=Projekte
        TreeMap projekte; // key=Projekt, values=Teilprojekte
        TreeMap teilProjekte; // key=Teilprojekt, values=Zeilen
        TreeMap zeilen; // key=Datum+Zeitab+String(i=count)+hashCode, values=Zeile
        IePos iePos;
        String monat, person, projekt, teilProjekt;
        int count = 0;
        long sumDauer;
        int anzFahrt;
        String tag;
        boolean grau;

        // groupen
        for (int ix1 = 0; ix1 < posits.size(); ix1++) {
            iePos = posits.get(ix1);
            if (!steuer.passt(iePos)) {
                continue;
            }

            personen = (TreeMap) monate.get(iePos.datum.toInternalString().substring(0, 6));
            if (personen == null) {
                monate.put(iePos.datum.toInternalString().substring(0, 6), personen = new TreeMap());
            }
            projekte = (TreeMap) personen.get(iePos.person);
            if (projekte == null) {
                personen.put(iePos.person, projekte = new TreeMap());
            }
            teilProjekte = (TreeMap) projekte.get(iePos.projekt);
            if (teilProjekte == null) {
                projekte.put(iePos.projekt, teilProjekte = new TreeMap());
            }
            zeilen = (TreeMap) teilProjekte.get(iePos.teilProjekt);
            if (zeilen == null) {
                teilProjekte.put(iePos.teilProjekt, zeilen = new TreeMap());
            }
            // Same unique, date-then-start-time ordering key as in makePersListe.
            zeilen.put(iePos.datum.toInternalString() + iePos.zeitAb + new String(B2Convert.toChars(count++, 3)) + iePos.hashCode(), iePos);
        }

        for (Iterator ix1 = monate.keySet().iterator(); ix1.hasNext(); ) {
            monat = (String) ix1.next();
            personen = (TreeMap) monate.get(monat);
            for (Iterator ix2 = personen.keySet().iterator(); ix2.hasNext(); ) {
                person = (String) ix2.next();
                projekte = (TreeMap) personen.get(person);
                for (Iterator ix3 = projekte.keySet().iterator(); ix3.hasNext(); ) {
                    projekt = (String) ix3.next();
                    teilProjekte = (TreeMap) projekte.get(projekt);
                    for (Iterator ix4 = teilProjekte.keySet().iterator(); ix4.hasNext(); ) {
                        teilProjekt = (String) ix4.next();

                        sumDauer = 0;
                        anzFahrt = 0;
                        lastPage = new B2InfoContainer();
                        lastPage.setString("" + (seite = 1));
                        // Passing teilProjekt makes kopf print the subproject line under the
                        // project.
                        kopf(monat, projekt, teilProjekt, person, steuer.zeitraumString);
                        tabHeadingTprj();
                        zeilen = (TreeMap) teilProjekte.get(teilProjekt);
                        grau = true;

                        tag = "";
                        for (Iterator ix5 = zeilen.keySet().iterator(); ix5.hasNext(); ) {
                            iePos = (IePos) zeilen.get(ix5.next());
                            // Same fit-and-rebuild step as in makePersListe, with the wider text
                            // column of pePosTprj.
                            buildPePosTprj(tag, iePos, grau = !grau);
                            if (peSeite.currentY + pePosTprj.getTomsHeight() > 2500) {
                                tag = "";
                                fuss();
                                lastPage.setString("" + ++seite);
                                kopf(monat, projekt, teilProjekt, person, steuer.zeitraumString);
                                tabHeadingTprj();
                                grau = false;
                                buildPePosTprj(tag, iePos, false);
                            }
                            peSeite.put(0, pePosTprj);
                            peSeite.down(pePosTprj.getTomsHeight());

                            tag = iePos.datum.toInternalString().substring(6, 8);
                            sumDauer += iePos.dauer.getContentUnscaled();
                            anzFahrt += iePos.fahrt ? 1 : 0;
                        }

                        fuss("TPRJ", sumDauer, anzFahrt);
                    }
                }
            }
        }
    }

    /**
     * Prints one statistics report per person over all rows that pass the filter. It shows a line
     * per subproject with hours and share of the person's monthly total in each month column, then
     * a block of monthly hour and leave balances. Months are not separate reports here but columns
     * numbered by monateT in sorted order, and only the first six are printed.
     */
    private void makeStatListe(Steuer steuer) throws Exception {

        TreeMap personen; // key=Person, values=Projekte
        TreeMap projekte; // key=Projekt, values=Teilprojekte
        TreeMap teilProjekte; // key=Teilprojekt, values=Monate
        TreeMap monate; // key=Monat, values=Dauer
        TreeMap summen; // key=Person, values=Dauer je Monat
        TreeMap urlaub; // key=Person, values=Urlaub je Monat
        TreeMap monateZurPerson;
        IePos iePos;
        String monat, person, projekt, teilProjekt;
        B2DataElementDecimalItem dauer, prozent, stunden, tage;
        Long sumDauer;
        Long sumUrlaub;
        TreeMap<String, Integer> monateT = new TreeMap<String, Integer>(); // key=Monat, value=Spaltenindex
        int i = 0, spalte;
        Integer imon;
        Long monatsSumme;
        IeMon ieMon;
        Long vorStun, vorUrl;

        int count = 0;
        // These two items are set and printed for every cell in turn.
        dauer = new B2DataElementDecimalItem(6, 2, 1, true, false, true);
        prozent = new B2DataElementDecimalItem(4, 1, 1, true, false, true);
        personen = new TreeMap();
        summen = new TreeMap();
        urlaub = new TreeMap();

        // groupen
        Iterator ixPos = posits.iterator();
        for (; ixPos.hasNext();) {
            iePos = (IePos) ixPos.next();
            if (!steuer.passt(iePos)) {
                continue;
            }

            projekte = (TreeMap) personen.get(iePos.person);
            if (projekte == null) {
                personen.put(iePos.person, projekte = new TreeMap());
            }
            teilProjekte = (TreeMap) projekte.get(iePos.projekt);
            if (teilProjekte == null) {
                projekte.put(iePos.projekt, teilProjekte = new TreeMap());
            }
            monate = (TreeMap) teilProjekte.get(iePos.teilProjekt);
            if (monate == null) {
                teilProjekte.put(iePos.teilProjekt, monate = new TreeMap());
            }
            // Accumulates hours per person, project, subproject and month, storing a new Long each
            // time.
            sumDauer = (Long) monate.get(iePos.monat);
            if (sumDauer == null) {
                sumDauer = new Long(0);
            }
            monate.put(iePos.monat, sumDauer = new Long(sumDauer.longValue() + iePos.dauer.getContentUnscaled()));

            // summen holds all hours of a person per month. It is the denominator of the
            // percentages and the monthly total in the balance block.
            monateZurPerson = (TreeMap) summen.get(iePos.person);
            if (monateZurPerson == null) {
                summen.put(iePos.person, monateZurPerson = new TreeMap());
            }
            sumDauer = (Long) monateZurPerson.get(iePos.monat);
            if (sumDauer == null) {
                sumDauer = new Long(0);
            }
            monateZurPerson.put(iePos.monat, sumDauer = new Long(sumDauer.longValue() + iePos.dauer.getContentUnscaled()));

            monateZurPerson = (TreeMap) urlaub.get(iePos.person);
            if (monateZurPerson == null) {
                urlaub.put(iePos.person, monateZurPerson = new TreeMap());
            }
            sumDauer = (Long) monateZurPerson.get(iePos.monat);
            if (sumDauer == null) {
                sumDauer = new Long(0);
            }
            if (iePos.teilProjekt.trim().equalsIgnoreCase("urlaub"))
                sumDauer = new Long(sumDauer.longValue() + iePos.dauer.getContentUnscaled());
            monateZurPerson.put(iePos.monat, sumDauer);

            // Collects the distinct months; the value 0 is only a placeholder until the
            // renumbering below.
            monateT.put(iePos.monat, 0);
        }

        // TreeMap iterates in key order, so months receive column indexes 0, 1, 2 and so on in
        // sorted order. setValue changes the map in place.
        i = 0;
        for (Map.Entry<String, Integer> me : monateT.entrySet())
            me.setValue(i++);


        for (Iterator ix1 = personen.keySet().iterator(); ix1.hasNext(); ) {   // Person
            person = (String) ix1.next();
            projekte = (TreeMap) personen.get(person);

            stunden = new B2DataElementDecimalItem(6, 2, 1, true, false, false);
            tage = new B2DataElementDecimalItem(6, 2, 1, true, false, false);
            lastPage = new B2InfoContainer();
            lastPage.setString("" + (seite = 1));
            kopf(null, null, null, person, steuer.zeitraumString);
            // The heading is built into pePosStat and placed right away, and the same three steps
            // are repeated after each page break.
            tabHeadingStat(monateT.entrySet());
            peSeite.put(0, pePosStat);
            peSeite.down(pePosStat.getTomsHeight());
            for (Iterator ix2 = projekte.keySet().iterator(); ix2.hasNext(); ) { // Projekt
                projekt = (String) ix2.next();
                teilProjekte = (TreeMap) projekte.get(projekt);
                // A rough fit test allowing about 42 units per subproject line. If the project
                // block would pass 2500, a new page with heading is started first.
                if (peSeite.currentY + teilProjekte.size() * 42 > 2500) {
                    fuss();
                    lastPage.setString("" + ++seite);
                    kopf(null, null, null, person, steuer.zeitraumString);
                    tabHeadingStat(monateT.entrySet());
                    peSeite.put(0, pePosStat);
                    peSeite.down(pePosStat.getTomsHeight());
                }
                pePosStat.initialize();
                pePosStat.newLine(0.8);
                pePosStat.put(1, 1, 11, projekt, 0);
                pePosStat.newLine();

                peSeite.put(0, pePosStat);
                peSeite.down(pePosStat.getTomsHeight());

                for (Iterator ix3 = teilProjekte.keySet().iterator(); ix3.hasNext(); ) { // Teilprojekt
                    teilProjekt = (String) ix3.next();
                    monate = (TreeMap) teilProjekte.get(teilProjekt);

                    pePosStat.initialize();
                    pePosStat.put(1, 1, 10, "- " + teilProjekt, 0);
                    for (Iterator ix2a = monate.keySet().iterator(); ix2a.hasNext(); ) { // Monat
                        monat = (String) ix2a.next();
                        imon = monateT.get(monat);
                        // Skips months beyond the sixth column and cells whose hours sum to zero,
                        // so those cells stay empty.
                        if (imon == null || imon.intValue() > 5 || ((Long) monate.get(monat)).equals(longZero)) {
                            continue;
                        }
                        i = imon.intValue();

                        monatsSumme = (Long) ((TreeMap) summen.get(person)).get(monat);
                        dauer.setContentUnscaled(((Long) monate.get(monat)).longValue());
                        // Per-mille share rounded half up, printed through prozent. For example, 2
                        // of 3 hours give (2000 + 1) / 3 = 667, and 1 of 3 gives (1000 + 1) / 3 =
                        // 333.
                        prozent.setContentUnscaled((1000 * ((Long) monate.get(monat)).longValue() + monatsSumme.longValue() / 2) / monatsSumme.longValue());
                        // Month column i puts hours at index 3+4i and percent at 5+4i. For
                        // example, i = 2 gives 11 and 13.
                        pePosStat.put(3 + i * 4, 1, 10, dauer, 1);
                        pePosStat.put(5 + i * 4, 1, 30, prozent + "%", 1);
                    }
                    pePosStat.newLine();


                    peSeite.put(0, pePosStat);
                    peSeite.down(pePosStat.getTomsHeight());

                } // for Teilprojekt

            } // for Projekt

            // The balance block takes about 500 units, checked against 2700 here, not the 2500
            // used for table rows.
            if (peSeite.currentY + 500 > 2700) {
                fuss();
                lastPage.setString("" + ++seite);
                kopf(null, null, null, person, steuer.zeitraumString);
                tabHeadingStat(monateT.entrySet());
                peSeite.put(0, pePosStat);
                peSeite.down(pePosStat.getTomsHeight());
            }


            // Draws the label column top to bottom. The down steps from the S u m m e n line add
            // up to 470, and down(-470) at the end returns to the top so that each month column is
            // written at the same heights as its labels.
            pePosStat.initialize();
            pePosStat.newLine(0.8);
            pePosStat.put(1, 1, 11, "S u m m e n", 0);
            pePosStat.down(60);
            pePosStat.put(1, 1, 11, "Arbeits-Stunden", 0);
            pePosStat.down(35);
            pePosStat.put(1, 1, 10, "Übertrag Vormonat", 0);

            pePosStat.down(35);
            pePosStat.put(1, 1, 10, "lfd. Monat", 0);
            pePosStat.down(35);
            pePosStat.put(1, 1, 10, "Sollstunden", 0);
            pePosStat.down(35);
            pePosStat.put(1, 1, 30, "(Tage / Stunden)", 0);
            pePosStat.down(35);
            pePosStat.put(1, 1, 10, "Auszahlung", 0);
            pePosStat.down(35);
            pePosStat.put(1, 1, 11, "Übertrag nächster Monat", 0);
            pePosStat.down(60);
            pePosStat.put(1, 1, 11, "Urlaub", 0);
            pePosStat.down(35);
            pePosStat.put(1, 1, 10, "Übertrag Vormonat", 0);
            pePosStat.down(35);
            pePosStat.put(1, 1, 10, "Neue Urlaubstage", 0);
            pePosStat.down(35);
            pePosStat.put(1, 1, 10, "genommen lfd. Monat", 0);
            pePosStat.down(35);
            pePosStat.put(1, 1, 11, "Übertrag nächster Monat", 0);
            pePosStat.down(-470);

            // Carry-forwards computed for the previously printed month, null until one has been
            // printed.
            vorStun = null;
            vorUrl = null;
            for (Iterator ix2a = monateT.keySet().iterator(); ix2a.hasNext(); ) {
                monat = (String) ix2a.next();
                i = monateT.get(monat).intValue();
                // Only the first six columns exist in pePosStat, matching the heading.
                if (i > 5)
                    continue;

                sumDauer = (Long) ((TreeMap) summen.get(person)).get(monat);
                sumUrlaub = (Long) ((TreeMap) urlaub.get(person)).get(monat);
                // A month without bookings for this person leaves its column empty and does not
                // update vorStun or vorUrl.
                if (sumDauer == null)
                    continue;

                dauer.setContentUnscaled(sumDauer);
                spalte = 3 + i * 4;

                pePosStat.put(spalte, 1, 11, dauer, 1);
                // In this month key characters 0 to 4 and 5 to 7 are taken, skipping index 4, to
                // rebuild the six-character year-month part of the posMons key.
                ieMon = posMons.get(person + monat.substring(0, 4) + monat.substring(5, 7));
                pePosStat.down(60);
                pePosStat.down(35);
                pePosStat.put(spalte, 1, 10, ieMon.stundenVorm, 1);
                // *** flags a month whose stated carry-over differs from the carry-forward
                // computed for the previous printed month. The long argument is boxed to Long, so
                // equals compares the values.
                if (vorStun != null && !vorStun.equals(ieMon.stundenVorm.getContentUnscaled()))
                    pePosStat.put(spalte + 2, 1, 10, "***", 0);
                pePosStat.down(35);
                pePosStat.put(spalte, 1, 10, dauer, 1);
                pePosStat.down(35);
                stunden.setContentUnscaled(-ieMon.stundenSoll.getContentUnscaled() * ieMon.tageSoll.getContentUnscaled() / 100);
                pePosStat.put(spalte, 1, 10, stunden, 1);
                pePosStat.down(35);
                pePosStat.put(spalte, 1, 30, "(" + ieMon.tageSoll.toString().trim() + "/" + ieMon.stundenSoll.toString().trim() + ")", 1);
                pePosStat.down(35);
                stunden.setContentUnscaled(-ieMon.stundenAusz.getContentUnscaled());
                pePosStat.put(spalte, 1, 10, stunden, 1);
                pePosStat.down(35);
                // Same carry-forward formula as on the person page, using this month's total from
                // summen.
                stunden.setContentUnscaled(ieMon.stundenVorm.getContentUnscaled() + sumDauer - ieMon.stundenSoll.getContentUnscaled() * ieMon.tageSoll.getContentUnscaled() / 100 - ieMon.stundenAusz.getContentUnscaled());
                pePosStat.put(spalte, 1, 11, stunden, 1);
                vorStun = stunden.getContentUnscaled();
                pePosStat.down(60);
                pePosStat.down(35);
                pePosStat.put(spalte, 1, 10, ieMon.urlaubVorm, 1);
                if (vorUrl != null && !vorUrl.equals(ieMon.urlaubVorm.getContentUnscaled()))
                    pePosStat.put(spalte + 2, 1, 10, "***", 0);
                pePosStat.down(35);
                pePosStat.put(spalte, 1, 10, ieMon.urlaubNeu, 1);
                pePosStat.down(35);
                // Same days-taken conversion and zero guard as on the person page, using the
                // month's leave hours from urlaub.
                tage.setContentUnscaled(ieMon.stundenSoll.getContentUnscaled()==0 ? 0 : -sumUrlaub * 100 / ieMon.stundenSoll.getContentUnscaled());
                pePosStat.put(spalte, 1, 10, tage, 1);
                pePosStat.down(35);
                tage.setContentUnscaled(ieMon.urlaubVorm.getContentUnscaled() + ieMon.urlaubNeu.getContentUnscaled() - (ieMon.stundenSoll.getContentUnscaled()==0 ? 0 : sumUrlaub * 100 / ieMon.stundenSoll.getContentUnscaled()));
                pePosStat.put(spalte, 1, 11, tage, 1);
                // Kept for the *** check of the next printed month.
                vorUrl = tage.getContentUnscaled();
                pePosStat.down(-470);
            } // for Monat

            // The label column and all month columns are placed as one block.
            peSeite.put(0, pePosStat);
            peSeite.down(pePosStat.getTomsHeight());

            fuss();

        } // for Person
    }


    /**
     * Starts a new page on peSeite and writes the header. A null projekt selects the title used by
     * PERS and STAT, a null monat (STAT) leaves out the month line, and teilProjekt is printed
     * without a label under the project. The display name is read from properties under the person
     * code, with ??? when it is absent. The page line is always placed at position 350, whatever
     * header lines came before, and pairs seite with the shared lastPage container.
     */
    private void kopf(String monat, String projekt, String teilProjekt, String person, String zeitraumString) {

        peSeite.initialize();
        if (logoImage1 != null) {
            peSeite.put(3, 250, -1, logoImage1);
        }
        peSeite.newLine(2);
        peSeite.put(0, 5, 17, projekt == null ? "Tätigkeitsbericht" : "Projekt-Zeitnachweis", 2);
        peSeite.newLine(1.0);
        if (monat != null) {
            peSeite.newLine(2);
            peSeite.put(1, 1, 13, "Monat", 0);
            // Prints characters 4 to 6, a slash, then characters 0 to 4 of the six-character month
            // key.
            peSeite.put(2, 1, 12, monat.substring(4, 6) + "/" + monat.substring(0, 4), 0);
        }
        peSeite.newLine(1.0);
        peSeite.put(1, 1, 13, "Mitarbeiter", 0);
        peSeite.put(2, 1, 12, person + " - " + properties.getProperty(person, "???"), 0);
        if (projekt != null) {
            peSeite.newLine(1.0);
            peSeite.put(1, 1, 13, "Projekt", 0);
            peSeite.put(2, 1, 12, projekt, 0);
        }
        if (teilProjekt != null) {
            peSeite.newLine(1.0);
            peSeite.put(2, 1, 12, teilProjekt, 0);
        }
        if (zeitraumString != null) {
            peSeite.newLine(1.0);
            peSeite.put(1, 1, 13, "Zeitraum", 0);
            peSeite.put(2, 1, 12, zeitraumString, 0);
        }
        peSeite.setPosition(350);
        peSeite.put(1, 1, 12, new B2InfoContainer("Seite " + seite + " von ", lastPage), 0, 0);
        peSeite.newLine(0.4);
    }

    /**
     * Builds the shaded title row of the PERS table into pePosPers and places it on peSeite at the
     * current position. The titles sit at the same odd indexes that buildPePosPers fills, and
     * setVPoint marks the even indexes 0 to 22 for group A before fillBox shades that group.
     */
    private void tabHeadingPers() {

        pePosPers.initialize();
        pePosPers.putHLine(0, 23, 2);
        pePosPers.setVPoint("A", 0, 1, 2, 0, 0);
        pePosPers.setVPoint("A", 2, 1, 2, 2, 0);
        pePosPers.setVPoint("A", 4, 1, 2, 2, 0);
        pePosPers.setVPoint("A", 6, 1, 2, 2, 0);
        pePosPers.setVPoint("A", 8, 1, 2, 2, 0);
        pePosPers.setVPoint("A", 10, 1, 2, 2, 0);
        pePosPers.setVPoint("A", 12, 1, 2, 2, 0);
        pePosPers.setVPoint("A", 14, 1, 2, 2, 0);
        pePosPers.setVPoint("A", 16, 1, 2, 2, 0);
        pePosPers.setVPoint("A", 18, 1, 2, 2, 0);
        pePosPers.setVPoint("A", 20, 1, 2, 2, 0);
        pePosPers.setVPoint("A", 22, 1, 2, 1, 0);
        pePosPers.newLine(1.5);
        pePosPers.put(1, 1, 13, "Tag", 2);
        pePosPers.put(3, 1, 13, "von", 2);
        pePosPers.put(5, 1, 13, "bis", 2);
        pePosPers.put(7, 1, 13, "Std.", 2);
        pePosPers.put(9, 1, 13, "Ort", 2);
        pePosPers.put(11, 1, 13, "Projekt", 2);
        pePosPers.put(13, 1, 13, "F", 2);
        pePosPers.put(15, 1, 13, "Ausl.", 2);
        pePosPers.put(17, 1, 13, "Verpf.", 2);
        pePosPers.put(19, 1, 13, "Km", 2);
        pePosPers.put(21, 1, 13, "Text", 2);
        pePosPers.newLine(0.5);
        pePosPers.putHLine(0, 23, 2);
        pePosPers.fillBox("A");
        peSeite.put(0, pePosPers);
        peSeite.down(pePosPers.getTomsHeight());
    }

    /**
     * Same title row for the PROJ table, with eight columns, the subproject in index 11 and the
     * marks up to index 16.
     */
    private void tabHeadingProj() {

        pePosProj.initialize();
        pePosProj.putHLine(0, 17, 2);
        pePosProj.setVPoint("A", 0, 1, 2, 0, 0);
        pePosProj.setVPoint("A", 2, 1, 2, 2, 0);
        pePosProj.setVPoint("A", 4, 1, 2, 2, 0);
        pePosProj.setVPoint("A", 6, 1, 2, 2, 0);
        pePosProj.setVPoint("A", 8, 1, 2, 2, 0);
        pePosProj.setVPoint("A", 10, 1, 2, 2, 0);
        pePosProj.setVPoint("A", 12, 1, 2, 2, 0);
        pePosProj.setVPoint("A", 14, 1, 2, 2, 0);
        pePosProj.setVPoint("A", 16, 1, 2, 1, 0);
        pePosProj.newLine(1.5);
        pePosProj.put(1, 1, 13, "Tag", 2);
        pePosProj.put(3, 1, 13, "von", 2);
        pePosProj.put(5, 1, 13, "bis", 2);
        pePosProj.put(7, 1, 13, "Std.", 2);
        pePosProj.put(9, 1, 13, "Ort", 2);
        pePosProj.put(11, 1, 13, "Teil-Projekt", 2);
        pePosProj.put(13, 1, 13, "F", 2);
        pePosProj.put(15, 1, 13, "Text", 2);
        pePosProj.newLine(0.5);
        pePosProj.putHLine(0, 17, 2);
        pePosProj.fillBox("A");
        peSeite.put(0, pePosProj);
        peSeite.down(pePosProj.getTomsHeight());
    }

    /**
     * Same title row for the TPRJ table, with seven columns and the marks up to index 14.
     */
    private void tabHeadingTprj() {

        pePosTprj.initialize();
        pePosTprj.putHLine(0, 15, 2);
        pePosTprj.setVPoint("A", 0, 1, 2, 0, 0);
        pePosTprj.setVPoint("A", 2, 1, 2, 2, 0);
        pePosTprj.setVPoint("A", 4, 1, 2, 2, 0);
        pePosTprj.setVPoint("A", 6, 1, 2, 2, 0);
        pePosTprj.setVPoint("A", 8, 1, 2, 2, 0);
        pePosTprj.setVPoint("A", 10, 1, 2, 2, 0);
        pePosTprj.setVPoint("A", 12, 1, 2, 2, 0);
        pePosTprj.setVPoint("A", 14, 1, 2, 1, 0);
        pePosTprj.newLine(1.5);
        pePosTprj.put(1, 1, 13, "Tag", 2);
        pePosTprj.put(3, 1, 13, "von", 2);
        pePosTprj.put(5, 1, 13, "bis", 2);
        pePosTprj.put(7, 1, 13, "Std.", 2);
        pePosTprj.put(9, 1, 13, "Ort", 2);
        pePosTprj.put(11, 1, 13, "F", 2);
        pePosTprj.put(13, 1, 13, "Text", 2);
        pePosTprj.newLine(0.5);
        pePosTprj.putHLine(0, 15, 2);
        pePosTprj.fillBox("A");
        peSeite.put(0, pePosTprj);
        peSeite.down(pePosTprj.getTomsHeight());
    }

    /**
     * Writes each month key over its pair of columns, starting at index 3+4i. Entries arrive in
     * ascending column order, so the loop can stop at the first index above 5.
     */
    private void tabHeadingStat(Set<Map.Entry<String, Integer>> monatsSet) {

        pePosStat.initialize();
        pePosStat.putHLine(1, 26, 2);
        pePosStat.down(60);
        pePosStat.put(1, 1, 11, "Projekt / Teilprojekt", 0);
        for (Map.Entry<String, Integer> me : monatsSet) {
            if (me.getValue() > 5) break;
            pePosStat.put(3 + me.getValue() * 4, 3, 11, me.getKey(), 2);
        }
        pePosStat.down(40);
        pePosStat.putHLine(1, 26, 2);
        pePosStat.newLine(1.0);
    }

    /**
     * Writes the shared footer through fuss(), then places the PERS total line at position 2500
     * and the signature label at 2600 on peSeite. For other values of art only the label is
     * written.
     */
    private void fuss(String art, long sumDauer, long sumAuslagen, long sumVerpfleg, long sumPkwKm) {
        fuss();
        peSeite.setPosition(2500);
        if (art.equals("PERS")) {
            B2DataElementDecimalItem dauer, auslagen, verpfleg, pkwKm;
            dauer = new B2DataElementDecimalItem(5, 2, 1, true, false, false);
            auslagen = new B2DataElementDecimalItem(7, 2, 1, true, false, false);
            verpfleg = new B2DataElementDecimalItem(5, 2, 1, true, false, false);
            pkwKm = new B2DataElementDecimalItem(4, 0, 1, true, false, false);
            dauer.setContentUnscaled(sumDauer);
            auslagen.setContentUnscaled(sumAuslagen);
            verpfleg.setContentUnscaled(sumVerpfleg);
            pkwKm.setContentUnscaled(sumPkwKm);
            pePosPers.initialize();
            pePosPers.newLine(1.2);
            pePosPers.put(1, 1, 13, "Summe", 0);
            pePosPers.put(7, 1, 13, dauer, 1);
            pePosPers.put(15, 1, 13, auslagen, 1);
            pePosPers.put(17, 1, 13, verpfleg, 1);
            pePosPers.put(19, 1, 13, pkwKm, 1);
            peSeite.put(0, pePosPers);
        }
        peSeite.setPosition(2600);
        peSeite.put(1, 1, 10, "Für die Richtigkeit:", 0);
    }

    /**
     * Same as the PERS overload for PROJ and TPRJ. The trip count goes to index 13 in pePosProj
     * but to index 11 in pePosTprj, matching their F columns.
     */
    private void fuss(String art, long sumDauer, int panzFahrt) {
        fuss();
        peSeite.setPosition(2500);
        if (art.equals("PROJ")) {
            B2DataElementDecimalItem dauer, anzFahrt;
            dauer = new B2DataElementDecimalItem(5, 2, 1, true, false, false);
            anzFahrt = new B2DataElementDecimalItem(3, 0, 1, true, false, false);
            dauer.setContentUnscaled(sumDauer);
            anzFahrt.setContentUnscaled(panzFahrt);
            pePosProj.initialize();
            pePosProj.newLine(1.2);
            pePosProj.put(1, 1, 13, "Summe", 0);
            pePosProj.put(7, 1, 13, dauer, 1);
            pePosProj.put(13, 1, 13, anzFahrt, 1);
            peSeite.put(0, pePosProj);
        } else if (art.equals("TPRJ")) {
            B2DataElementDecimalItem dauer, anzFahrt;
            dauer = new B2DataElementDecimalItem(5, 2, 1, true, false, false);
            anzFahrt = new B2DataElementDecimalItem(3, 0, 1, true, false, false);
            dauer.setContentUnscaled(sumDauer);
            anzFahrt.setContentUnscaled(panzFahrt);
            pePosTprj.initialize();
            pePosTprj.newLine(1.2);
            pePosTprj.put(1, 1, 13, "Summe", 0);
            pePosTprj.put(7, 1, 13, dauer, 1);
            pePosTprj.put(11, 1, 13, anzFahrt, 1);
            peSeite.put(0, pePosTprj);
        }
        peSeite.setPosition(2600);
        peSeite.put(1, 1, 10, "Für die Richtigkeit:", 0);
    }

    /**
     * Ends the current page. It paints box A at 2500, places the second logo and two fixed address
     * lines near the bottom margin, and hands peSeite to collectPage. Each page break and each
     * report ending in this class passes through here.
     */
    private void fuss() {
        peSeite.setPosition(2500);
        peSeite.paintBox("A");

        // The footer height follows the paper height minus both margins minus 80, so it moves with
        // the page settings.
        peSeite.setPosition(getPapierHoehe() - getRandUnten() - getRandOben() - 80);
        if (logoImage2 != null) {
            peSeite.put(3, 250, -1, logoImage2);
        }
        peSeite.newLine(0.9);
        peSeite.put(0, 1, 10, "Beispiel GmbH * Musterweg 1 * 12345 Musterstadt", 0);
        peSeite.newLine(0.9);
        peSeite.put(0, 1, 10, "www.beispiel.example * info@beispiel.example * 0000 000000", 0);

        collectPage(peSeite);
    }

    /**
     * Builds one PERS table row into pePosPers. The texts are the project, expense and note texts
     * in that order, skipping blank entries and wrapping each at 400 with font 12. The first text
     * line sits beside the data, an optional second line adds the subproject, and any further
     * lines hold text only.
     */
    private void buildPePosPers(String tag, IePos iePos, boolean grau) {

        String sa[];
        Vector texte = new Vector();

        for (int ix1 = 0; ix1 < iePos.textProjekt.length; ix1++) {
            if (iePos.textProjekt[ix1].trim().length() > 0) {
                sa = B2Utils.getWrappedString(iePos.textProjekt[ix1], 400, getFont(12));
                for (int ix2 = 0; ix2 < sa.length; ix2++) {
                    texte.add(sa[ix2]);
                }
            }
        }
        for (int ix1 = 0; ix1 < iePos.textAuslagen.length; ix1++) {
            if (iePos.textAuslagen[ix1].trim().length() > 0) {
                sa = B2Utils.getWrappedString(iePos.textAuslagen[ix1], 400, getFont(12));
                for (int ix2 = 0; ix2 < sa.length; ix2++) {
                    texte.add(sa[ix2]);
                }
            }
        }
        for (int ix1 = 0; ix1 < iePos.textHinweise.length; ix1++) {
            if (iePos.textHinweise[ix1].trim().length() > 0) {
                sa = B2Utils.getWrappedString(iePos.textHinweise[ix1], 400, getFont(12));
                for (int ix2 = 0; ix2 < sa.length; ix2++) {
                    texte.add(sa[ix2]);
                }
            }
        }

        // Padding to two entries lets the code below read indexes 0 and 1 without a check.
        while (texte.size() < 2)
            texte.add("");

        pePosPers.initialize();
        pePosPers.setVPoint("B", 0, 1, 2, 0, 0);
        pePosPers.setVPoint("B", 22, 1, 2, 1, 0);
        pePosPers.newLine(1);
        // The day cell stays empty when the day equals tag, the previous row's day, so each day is
        // shown once per run of rows on a page.
        pePosPers.put(1, 1, 12, iePos.datum.toInternalString().substring(6, 8).equals(tag) ? "" : iePos.datum.toInternalString().substring(6, 8), 2);
        pePosPers.put(3, 1, 12, iePos.zeitAb, 2);
        pePosPers.put(5, 1, 12, iePos.zeitBis, 2);
        pePosPers.put(7, 1, 12, iePos.dauer, 1);
        pePosPers.put(9, 1, 12, iePos.ort, 0);
        pePosPers.put(11, 1, 12, iePos.projekt, 0);
        pePosPers.put(13, 1, 12, iePos.fahrt ? "X" : "", 2);
        pePosPers.put(15, 1, 12, iePos.auslagen, 1);
        pePosPers.put(17, 1, 12, iePos.verpfleg, 1);
        pePosPers.put(19, 1, 12, iePos.pkwKm, 1);
        pePosPers.put(21, 1, 12, (String) texte.get(0), 0);
        // The second line is added only when there is a subproject or a second text line.
        // Otherwise the row stays one line high.
        if (iePos.teilProjekt.trim().length() > 0 || !texte.get(1).equals("")) {
            pePosPers.newLine(0.9);
            pePosPers.put(11, 1, 12, iePos.teilProjekt, 0);
            pePosPers.put(21, 1, 12, (String) texte.get(1), 0);
        }
        for (int ix1 = 2; ix1 < texte.size(); ix1++) {
            pePosPers.newLine(0.9);
            pePosPers.put(21, 1, 12, (String) texte.get(ix1), 0);
        }
        // A small bottom gap is added before shading, so the shaded area includes it.
        pePosPers.newLine(0.2);
        if (grau) {
            pePosPers.fillBox("B");
        }
    }

    /**
     * Builds one PROJ table row. Only the project texts are used, wrapped at 595, and the
     * subproject takes the project's place in index 11 because the project is already in the
     * header.
     */
    private void buildPePosProj(String tag, IePos iePos, boolean grau) {

        String sa[];
        Vector texte = new Vector();

        for (int ix1 = 0; ix1 < iePos.textProjekt.length; ix1++) {
            if (iePos.textProjekt[ix1].trim().length() > 0) {
                sa = B2Utils.getWrappedString(iePos.textProjekt[ix1], 595, getFont(12));
                for (int ix2 = 0; ix2 < sa.length; ix2++) {
                    texte.add(sa[ix2]);
                }
            }
        }

        // One entry is enough here, because only index 0 is read outside the loop below.
        while (texte.size() < 1)
            texte.add("");

        pePosProj.initialize();
        pePosProj.setVPoint("B", 0, 1, 2, 0, 0);
        pePosProj.setVPoint("B", 16, 1, 2, 1, 0);
        pePosProj.newLine(1);
        pePosProj.put(1, 1, 12, iePos.datum.toInternalString().substring(6, 8).equals(tag) ? "" : iePos.datum.toInternalString().substring(6, 8), 2);
        pePosProj.put(3, 1, 12, iePos.zeitAb, 2);
        pePosProj.put(5, 1, 12, iePos.zeitBis, 2);
        pePosProj.put(7, 1, 12, iePos.dauer, 1);
        pePosProj.put(9, 1, 12, iePos.ort, 0);
        pePosProj.put(11, 1, 12, iePos.teilProjekt, 0);
        pePosProj.put(13, 1, 12, iePos.fahrt ? "X" : "", 2);
        pePosProj.put(15, 1, 12, (String) texte.get(0), 0);
        for (int ix1 = 1; ix1 < texte.size(); ix1++) {
            pePosProj.newLine(0.9);
            pePosProj.put(15, 1, 12, (String) texte.get(ix1), 0);
        }
        pePosProj.newLine(0.2);
        if (grau) {
            pePosProj.fillBox("B");
        }
    }

    /**
     * Builds one TPRJ table row from the project texts and the notes, wrapped at 995. Project and
     * subproject are both in the header, so the row carries neither.
     */
    private void buildPePosTprj(String tag, IePos iePos, boolean grau) {

        String sa[];
        Vector texte = new Vector();

        for (int ix1 = 0; ix1 < iePos.textProjekt.length; ix1++) {
            if (iePos.textProjekt[ix1].trim().length() > 0) {
                sa = B2Utils.getWrappedString(iePos.textProjekt[ix1], 995, getFont(12));
                for (int ix2 = 0; ix2 < sa.length; ix2++) {
                    texte.add(sa[ix2]);
                }
            }
        }
        for (int ix1 = 0; ix1 < iePos.textHinweise.length; ix1++) {
            if (iePos.textHinweise[ix1].trim().length() > 0) {
                sa = B2Utils.getWrappedString(iePos.textHinweise[ix1], 995, getFont(12));
                for (int ix2 = 0; ix2 < sa.length; ix2++) {
                    texte.add(sa[ix2]);
                }
            }
        }

        // Guarantees the entry read at index 0 below.
        while (texte.size() < 1)
            texte.add("");

        pePosTprj.initialize();
        pePosTprj.setVPoint("B", 0, 1, 2, 0, 0);
        pePosTprj.setVPoint("B", 14, 1, 2, 1, 0);
        pePosTprj.newLine(1);
        pePosTprj.put(1, 1, 12, iePos.datum.toInternalString().substring(6, 8).equals(tag) ? "" : iePos.datum.toInternalString().substring(6, 8), 2);
        pePosTprj.put(3, 1, 12, iePos.zeitAb, 2);
        pePosTprj.put(5, 1, 12, iePos.zeitBis, 2);
        pePosTprj.put(7, 1, 12, iePos.dauer, 1);
        pePosTprj.put(9, 1, 12, iePos.ort, 0);
        pePosTprj.put(11, 1, 12, iePos.fahrt ? "X" : "", 2);
        pePosTprj.put(13, 1, 12, (String) texte.get(0), 0);
        for (int ix1 = 1; ix1 < texte.size(); ix1++) {
            pePosTprj.newLine(0.9);
            pePosTprj.put(13, 1, 12, (String) texte.get(ix1), 0);
        }
        pePosTprj.newLine(0.2);
        if (grau) {
            pePosTprj.fillBox("B");
        }
    }
}
