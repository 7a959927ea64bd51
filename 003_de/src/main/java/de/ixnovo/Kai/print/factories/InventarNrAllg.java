/*
 * Builds the print elements for a detailed inventory listing, with one group per item sorted by
 * its number. createUeber lays out the column caption row. When the top flag is set,
 * createGroupTop and createPageTop print that caption; otherwise createGroupHead embeds it in each
 * group head. createGroupHeadRest writes the item's fields into a caller-supplied element, adds it
 * to the list, then adds one element for each free field that produced output and a trailing
 * spacer. A two-column helper element (widths 60 and 370) is re-initialized before each small
 * caption is placed.
 */
package de.ixnovo.Kai.print.factories;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementNumericItem;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.ArrayList;
import java.util.Iterator;

public class InventarNrAllg extends PEFactory {

    /**
     * Twelve column widths used by every element here except createGroupBottom, which uses the
     * inherited columns, and the two-column helpers.
     */
    static int[] myColumns = {
            430, 150, 150, 110, 120, 130, 290, 200, 70, 30, 360, 1
    };

    public static String getSortCriteria() {
        return "Detail";
    }

    public static String getLayoutName() {
        return "Inventargut";
    }

    @Override
    public String getSortFields() {
        return "nummer";
    }

    @Override
    public B2PaperElement createPageTop() throws Exception {
        // The page top is the same as the group top, so a page starts with the caption only when
        // top is set.
        return createGroupTop();
    }

    @Override
    public B2PaperElement createGroupTop() throws Exception {
        B2PaperElement paperEl = new B2PaperElement(ldef, myColumns);
        paperEl.initialize();
        // When top is false an empty element is returned, and createGroupHead carries the caption
        // instead.
        if (top) {
            paperEl = createUeber();
        }
        return paperEl;
    }

    public B2PaperElement createUeber() throws Exception {
        B2PaperElement paperEl = new B2PaperElement(ldef, myColumns);
        paperEl.initialize();
        paperEl.newLine(1.5);
        paperEl.put(0, 1, 12, "Inventar-Nr", 0);
        paperEl.put(1, 1, 12, "Typ", 0);
        paperEl.put(2, 1, 12, "Bezeichnung", 0);
        paperEl.put(7, 1, 12, "Menge", 1);
        paperEl.put(10, 1, 12, "BucKr/Muster", 0);
        paperEl.down(10);
        // The caption is closed by the rule line from strich().
        paperEl.put(0, strich());
        return paperEl;
    }

    @Override
    public B2PaperElement createPageHead() throws Exception {
        // The head after a page break repeats the caption, then the item's number, main type and
        // first description line (cut at 790 with "..."), and is tagged "Fortsetzung" in column 8.
        B2PaperElement paperEl = new B2PaperElement(ldef, myColumns);
        paperEl.initialize();
        B2PaperElement pa = createUeber();
        paperEl.put(0, pa);
        paperEl.down(pa.getTomsHeight());
        paperEl.newLine(1.0);
        paperEl.put(0, 1, 13, activeNode.getData("nummer"), 0);
        paperEl.put(1, 1, 13, activeNode.getData("haupttyp"), 0);
        paperEl.put(2, 1, 13, B2Utils.getWrappedString(activeNode.getData("bezeichnung").trim(), 790, ldef.getFont(13), "...")[0], 0);
        paperEl.put(8, 1, 12, "Fortsetzung", 0);
        paperEl.newLine(0.5);
        return paperEl;
    }


    public ArrayList createGroupHead() throws Exception {
        ArrayList al = new ArrayList();
        B2PaperElement paperEl = new B2PaperElement(ldef, myColumns);
        paperEl.initialize();
        // With top off, the caption is embedded in the head element and the cursor moves past its
        // height.
        if (!top) {
            B2PaperElement pa = createUeber();
            paperEl.put(0, pa);
            paperEl.down(pa.getTomsHeight());
        }
        al.add(paperEl);
        return al;
    }

    /**
     * Fills paperEl with the item details in a fixed top-to-bottom order, because each put lands
     * at the element's current vertical position; it then adds paperEl to al and appends the
     * free-field elements after it. mNr adds the inventory number in a sub-element below the first
     * line.
     */
    public void createGroupHeadRest(B2PaperElement paperEl, boolean mNr, ArrayList al) throws Exception {
        B2PaperElement pE = new B2PaperElement(ldef, new int[]{60, 370});
        pE.initialize();
        paperEl.put(1, 1, 13, activeNode.getData("haupttyp"), 0);
        String textOrg = activeNode.getData("bezeichnung").trim();
        // A description wider than 800 is wrapped at 790 and printed line by line, with newLine
        // only between lines. If wrapping still yields one line, that line is cut at 780 with
        // "...". Shorter text is placed unchanged.
        if (B2Utils.getStringExtent(textOrg,  ldef.getFont(13)) > 800) {
            String[] ts = B2Utils.getWrappedString(textOrg.trim(), 790,  ldef.getFont(13));
            if (ts.length > 1) {
                for (int iws = 0; iws < ts.length; iws++) {
                    paperEl.put(2, 1, 13, ts[iws].trim(), 0, 0);
                    if (iws < ts.length - 1) {
                        paperEl.newLine();
                    }
                }
            } else {
                String str[] = B2Utils.getWrappedString(textOrg, 780, ldef.getFont(13), "...");
                paperEl.put(2, 1, 13, str[0], 0, 0);

            }
        } else {
            paperEl.put(2, 1, 13, textOrg, 0);
        }
        paperEl.put(7, 1, 12, activeNode.getData("menge"), 1);
        paperEl.put(8, 1, 12, " " + activeNode.getData("einheit"), 0);
        // The haushalt value is printed only for users whose BucKreis string is exactly "0000".
        if (DialogController.getInstance().user.getBucKreisString().equals("0000")) {
            paperEl.put(10, 1, 1012, activeNode.getData("haushalt"), 0);
        }
        
        paperEl.newLine(1.0);
        // An invMuster of all zeros is treated as no pattern and is left out.
        if (!activeNode.getData("invMuster").equals("0000000000")) {
            paperEl.put(10, 1, 12, activeNode.getData("invMuster"), 0);
        }
        // The number sub-element is placed 5 units down, and the offset is reverted after its
        // height is added.
        if (mNr) {
            paperEl.down(5);
            pE.initialize();
            pE.put(1, 1, 13, activeNode.getData("nummer"), 0);
            paperEl.put(0, pE);
            paperEl.down(pE.getTomsHeight());
            paperEl.down(-5);
        }
        paperEl.put(1, 1, 12, activeNode.getData("untertyp"), 0);
        // Beschreibung mehrzeilig
        String bez = activeNode.getData("beschreibung");
        // Each newline-separated part of beschreibung is wrapped at 1300 in font 10, and every
        // piece gets its own 0.75 line. The leading newLine(-.75) and down(-5) pull the first
        // piece up. The -1 limit keeps trailing empty parts.
        if (bez.trim().length() > 0) {
            paperEl.newLine(-.75);
            paperEl.down(-5);
            String teilZeile[] = bez.split("\n", -1);
            for (int its = 0; its < teilZeile.length; its++) {
                String ts[] = B2Utils.getWrappedString2(teilZeile[its].trim(), 1300, ldef.getFont(10));
                for (int iws = 0; iws < ts.length; iws++) {
                    paperEl.newLine(.75);
                    paperEl.put(2, 1, 10, ts[iws], 0);
                }
            }
        }
        paperEl.down(10);
        if (activeNode.getData("fremdschluessel").trim().length() > 0) {
            paperEl.newLine(1.0);
            pE.initialize();
            pE.put(1, 1, 10, "Fremdschlüssel", 0);
            paperEl.put(0, pE);
            paperEl.down(pE.getTomsHeight());
            paperEl.put(1, 1, 12, activeNode.getData("fremdschluessel"), 0);
        }
        // Location is gebaeude, then etage and raum each prefixed by " - " when not blank. For
        // example, gebaeude "B1", etage "" and raum "12" give "B1 - 12".
        StringBuffer standort = new StringBuffer();
        standort.append(activeNode.getData("gebaeude"));
        String str = activeNode.getData("etage").trim();
        if (str.length() > 0) {
            standort.append(" - " + str);
        }
        str = activeNode.getData("raum").trim();
        if (str.length() > 0) {
            standort.append(" - " + str);
        }
        StringBuffer org = new StringBuffer();
        org.append(activeNode.getData("orgeinheit"));
        str = activeNode.getData("bereich").trim();
        if (str.length() > 0) {
            org.append(" - " + str);
        }
        // Location and org unit share one caption and one line, e.g. "Standort / Org.-Einheit".
        // The trimmed location is followed by 22 spaces and, when it is at most 30 characters, by
        // B2Convert.fill padding of 30 minus its length before "  /  ".
        if (standort.toString().trim().length() > 0 || org.toString().trim().length() > 0) {
            paperEl.newLine(1.0);
            pE.initialize();
            StringBuffer text = new StringBuffer();
            StringBuffer feld = new StringBuffer();
            if (standort.toString().trim().length() > 0) {
                text.append("Standort");
                feld.append(standort.toString().trim()).append("                      ");
                if (org.toString().trim().length() > 0) {
                    text.append(" / ");
                    if (feld.toString().trim().length() <= 30) {
                        feld.append(B2Convert.fill("", 30 - feld.toString().trim().length()));
                    }
                    feld.append("  /  ");
                }
            }
            if (org.toString().trim().length() > 0) {
                text.append("Org.-Einheit");
                feld.append(org.toString());
            }
            pE.put(1, 1, 10, text.toString(), 0);
            paperEl.put(0, pE);
            paperEl.down(pE.getTomsHeight());
            paperEl.put(1, 1, 12, feld.toString(), 0);
        }
        // Date fields are printed only when their trimmed text is longer than one character.
        if (activeNode.getData("datumZugang").trim().length() > 1) {
            paperEl.newLine(1.0);
            pE.initialize();
            pE.put(1, 1, 10, "zugegangen", 0);
            paperEl.put(0, pE);
            paperEl.down(pE.getTomsHeight());
            paperEl.put(1, 1, 12, activeNode.getData("datumZugang"), 0);
        }
        // For kzAbgang "A" the exit date and reason are shown. Any other code shows the code, its
        // text from Methods.inventarStatus, and the reason.
        if (activeNode.getData("datumAbgang").trim().length() > 1
                || activeNode.getData("kzAbgang").trim().length() >= 1
                || activeNode.getData("grundabgang").trim().length() >= 1) {
            paperEl.newLine(1.0);
            pE.initialize();
            if (activeNode.getData("kzAbgang").toString().trim().equals("A")) {
                pE.put(1, 1, 10, "abgegangen", 0);
                paperEl.put(0, pE);
                paperEl.down(pE.getTomsHeight());
                paperEl.put(1, 1, 12, activeNode.getData("datumAbgang"), 0);
                paperEl.put(6, 1, 12, activeNode.getData("grundabgang"), 0);
            } else {
                pE.put(1, 1, 10, "Status", 0);
                paperEl.put(0, pE);
                paperEl.down(pE.getTomsHeight());
                paperEl.put(1, 1, 12, activeNode.getData("kzAbgang") + " - "
                        + Methods.inventarStatus.get(activeNode.getData("kzAbgang")), 0);
                paperEl.put(6, 1, 12, activeNode.getData("grundabgang"), 0);
            }
        }
        if (activeNode.getData("datumerfassung").trim().length() > 1) {
            paperEl.newLine(1.0);
            pE.initialize();
            pE.put(1, 1, 10, "erfasst am", 0);
            paperEl.put(0, pE);
            paperEl.down(pE.getTomsHeight());
            paperEl.put(1, 1, 12, activeNode.getData("datumerfassung"), 0);
        }
        if (activeNode.getData("datumletzteinvent").trim().length() > 1) {
            paperEl.newLine(1.0);
            pE.initialize();
            pE.put(1, 1, 10, "letzte Inventur am", 0);
            paperEl.put(0, pE);
            paperEl.down(pE.getTomsHeight());
            paperEl.put(1, 1, 12, activeNode.getData("datumletzteinvent"), 0);
        }

        // The asset block appears only when AnlBuProxy is initialized and either aapplid is set or
        // noaanlbu is "X". Own application: a coupling number shows anlkey, an empty key shows
        // "offen", and otherwise the key and data come from the asset controller. A foreign
        // application is named through Const.anlBuNames.
        if (AnlBuProxy.getInstance().isInitialized()
                && (activeNode.getData("aapplid").length() > 0
                || activeNode.getData("noaanlbu").equals("X"))) {
            paperEl.newLine(1.0);
            pE.initialize();
            pE.put(1, 1, 10, "Anlagegut", 0);
            paperEl.put(0, pE);
            paperEl.down(pE.getTomsHeight());
            if (activeNode.getData("aapplid").equals(AnlBuProxy.getInstance().getApplID())) {
                if (activeNode.getData("iskoppelnummer").equals("X")) {
                    paperEl.put(1, 1, 12, activeNode.getData("anlkey"), 0);
                    paperEl.put(6, 1, 12, "Koppelnummer", 0);
                } else {
                    if (activeNode.getData("anlkey").length() == 0) {
                        paperEl.put(1, 1, 12, "offen", 0);
                    } else {
                        paperEl.put(1, 1, 12, KaiClient.getInstance().getCtrlAnl().getPrintKey(dc.user.getManHH(), activeNode.getItem("anlkey").toString()), 0);
                        paperEl.put(6, 1, 12, KaiClient.getInstance().getCtrlAnl().getPrintData(dc.user.getManHH(), activeNode.getItem("anlkey").toString()), 0);
                    }
                }
            } else if (activeNode.getData("noaanlbu").equals("X")) {
                paperEl.put(1, 1, 12, "nicht zuordnen", 0);
            } else {
                if (activeNode.getData("anlkey").length() == 0) {
                    paperEl.put(1, 1, 12, "offen", 0);
                    paperEl.put(6, 1, 12, Const.anlBuNames.get(activeNode.getData("aapplid")), 0);
                } else {
                    paperEl.put(1, 1, 12, activeNode.getData("anlkey"), 0);
                    if (activeNode.getData("iskoppelnummer").equals("X")) {
                        paperEl.put(6, 1, 12, Const.anlBuNames.get(activeNode.getData("aapplid")) + "-Koppelnummer", 0);
                    } else {
                        paperEl.put(6, 1, 12, Const.anlBuNames.get(activeNode.getData("aapplid")) + "-Anlagennummer", 0);
                    }
                }
            }
        }
        if (activeNode.getData("abinummer").trim().length() > 1) {
            paperEl.newLine(1.0);
            pE.initialize();
            pE.put(1, 1, 10, "akt. Inventurnummer", 0);
            paperEl.put(0, pE);
            paperEl.down(pE.getTomsHeight());
            paperEl.put(1, 1, 12, activeNode.getData("abinummer"), 0);
        }
        // The detail element is complete here; paperEl is then replaced by a fresh element for the
        // free fields.
        al.add(paperEl);
        // freie felder eintragen
        paperEl = new B2PaperElement(ldef, myColumns);
        paperEl.initialize();
        // mSortField and mFieldData are read right after sortFieldsNode(activeNode). A new rubric
        // heading is printed whenever the first 11 characters of the key change.
        sortFieldsNode(activeNode);
        String tabNr = "";
        if (mSortField.size() > 0) {
            paperEl.down(10);
        }
        for (Iterator it = mSortField.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            String name = mSortField.get(key);
            String rubrik = mFieldData.get(name);
            try {
                // Each free field starts 42 units down. The element is kept only if something was
                // printed into it.
                paperEl.down(42);
                // The definition is looked up by main type, subtype and field name (without its
                // first character), padded by B2Convert.fill to 3, 3 and 8. The lookup falls back
                // to a blank subtype, then to blank type and subtype. Any exception is logged
                // through B2Protocol and the field is skipped.
                String nname = B2Convert.fill(name.substring(1), 8);
                String htyp = B2Convert.fill(activeNode.getData("haupttyp"), 3);
                String utyp = B2Convert.fill(activeNode.getData("untertyp"), 3);
                DtaFreeItem dfi = ldef.mapFreeDef.get(name.substring(1)).get(htyp + utyp + nname);
                if (dfi == null) {
                    dfi = ldef.mapFreeDef.get(name.substring(1)).get(htyp + "   " + nname);
                }
                if (dfi == null) {
                    dfi = ldef.mapFreeDef.get(name.substring(1)).get("      " + nname);
                }
                if (dfi != null) {
                    // Rubrik ausgeben
                    if (!tabNr.equals(key.substring(0, 11))) {
                        B2PaperElement pEF = new B2PaperElement(ldef, new int[]{60, 370});
                        pEF.initialize();
                        pEF.down(10);
                        // The rubric text is cut to one line at width 340 with "...".
                        String rubrikZeile = B2Utils.getWrappedString(rubrik, 340, ldef.getFont(10), "...")[0];
                        pEF.put(1, 1, 10, rubrikZeile, 0);
                        tabNr = key.substring(0, 11);
                        paperEl.put(0, pEF);
                        paperEl.down(pEF.getTomsHeight());
                    }
                    String strc[] = B2Utils.getWrappedString(dfi.data.bezeichnung.toString().trim(), 650, ldef.getFont(12), "...");
                    if (strc[0].trim().length() > 0) {
                        paperEl.put(1, 1, 12, strc[0].trim(), 0);
                    }
                    // For "Multi" fields, aufteilung lists segment lengths separated by ";" and
                    // the value is sliced into those segments. For example, "2;3" with "ABC"
                    // yields "AB - " and then "C - " (end clamped to 3), and the trailing
                    // separator is removed, giving "AB - C".
                    if (dfi.data.datatyp.toString().trim().equals("Multi")) {
                        String[] strM = dfi.data.aufteilung.toString().split(";", -1);
                        String inh = activeNode.getData(name);
                        StringBuffer sb = new StringBuffer();
                        int posVon = 0;
                        int posBis = 0;
                        for (int ix1 = 0; ix1 < strM.length; ix1++) {
                            posBis = posVon + Integer.parseInt(strM[ix1].trim());
                            if (posBis > inh.length()) {
                                posBis = inh.length();
                            }
                            sb.append(inh.substring(posVon, posBis) + " - ");
                            posVon = posBis;
                        }
                        sb.setLength(sb.length() - 3);
                        paperEl.put(6, 1, 12, sb.toString(), 0);
                    } else {
                        // Numeric and date values go into column 7 with the same last argument 1
                        // as Menge.
                        if (activeNode.getItem(name) instanceof B2DataElementNumericItem) {
                            paperEl.put(7, 1, 12, activeNode.getData(name), 1);
                        } else {
                            if (activeNode.getItem(name) instanceof B2DataElementDateItem) {
                                paperEl.put(7, 1, 12, activeNode.getData(name), 1);
                            } else {
                                // Other text is wrapped at 750 and each piece goes on its own line
                                // in column 6.
                                strc = B2Utils.getWrappedString2(activeNode.getData(name).toString().trim(), 750, ldef.getFont(12));
                                for (int i = 0; i < strc.length; i++) {
                                    String s = strc[i];
                                    paperEl.put(6, 1, 12, s.trim(), 0);
                                    if (i != strc.length - 1) {
                                        paperEl.newLine();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                B2Protocol.protocol(0, " freeitems ausgabe " + ex.toString());
            }
            // Only elements that received content are kept, and each free field starts in a new
            // element.
            if (!paperEl.isEmpty()) {
                al.add(paperEl);
            }
            paperEl = new B2PaperElement(ldef, myColumns);
            paperEl.initialize();
        }
        // After the free fields a 10-unit spacer is added, and the last element is appended only
        // if its height exceeds 5.
        if (mSortField.size() > 0) {
            paperEl.down(10);
        }
        if (paperEl.getTomsHeight() > 5) {
            al.add(paperEl);
        }
    }

    @Override
    public B2PaperElement createGroupBottom() throws Exception {
        // Closes each group 30 units down with a strich(3) rule, using the inherited columns
        // instead of myColumns.
        B2PaperElement paperEl = new B2PaperElement(ldef, columns);
        paperEl.initialize();
        paperEl.down(30);
        paperEl.put(0, strich(3));
        return paperEl;
    }
}
