/*
 * Builds the printed group header, continuation header and group footer for a listing grouped by
 * the invMuster field, where the ten-zero value stands for no pattern. createGroupHead draws a
 * boxed header row from the current node. createPageHead reuses that row and adds a continuation
 * marker. createGroupFoot prints a pattern label followed by the group sums element.
 */
package de.ixnovo.Kai.print.factories;

import de.ixnovo.javaPrint.B2PaperElement;

import java.util.ArrayList;

/**
 * Summen je Inventar-Muster
 * ---------------------------------------------------------------
 * Ausgabeformat für Inventat-Muster machen.
 * mit Summen
 */
public class InvMuster extends PEFactory {

    public InvMuster() {
    }

    public InvMuster(String variante) {
        super(variante);
    }

    public static String getSortCriteria() {
        return "Inventar-Muster";
    }

    public static String getLayoutName() {
        return "Summen je Inventar-Muster";
    }

    public String getSortFields() {
        return "invMuster";
    }

    public B2PaperElement createPageHead() throws Exception {
        // A group that runs onto a new page repeats its boxed header, tagged "Fortsetzung" in
        // column 3.
        B2PaperElement paperEl = (B2PaperElement) createGroupHead().get(0);
        paperEl.put(3, 1, 12, "Fortsetzung", 0);
        return paperEl;
    }

    public ArrayList createGroupHead() throws Exception {
        ArrayList al = new ArrayList();
        B2PaperElement paperEl = new B2PaperElement(ldef, columnsUeber);
        paperEl.initialize();
        paperEl.down(-10);
        // Box corners are anchored 10 units above the text row at columns 0 and 3. The box is
        // filled after moving 15 below the row, and the position is then moved back by 15.
        paperEl.setVPoint("BOX", 0, 1, 1, 0, 0);
        paperEl.setVPoint("BOX", 3, 1, 1, 1, 0);
        paperEl.down(10);
        paperEl.newLine(1.0D);
        paperEl.put(0, 1, 13, "Inventar-Muster-Nr", 0);
        if (activeNode.getData("invMuster").equals("0000000000") || activeNode.getData("invMuster").trim().length() == 0) {
            paperEl.put(2, 1, 12, "ohne Muster ", 0);
        } else {
            paperEl.put(2, 1, 13, activeNode.getData("invMuster"), 0);
        }
        paperEl.down(15);
        paperEl.fillBox("BOX");
        paperEl.down(-15);
        al.add(paperEl);
        return al;
    }

    public B2PaperElement createGroupFoot() throws Exception {
        B2PaperElement paperEl = new B2PaperElement(ldef, columnsSumme);
        paperEl.initialize();
        paperEl.newLine(1.0D);
        // Only the ten-zero value is tested here. A blank pattern therefore prints as "Muster "
        // with nothing after it, while the header shows "ohne Muster" for it.
        if (activeNode.getData("invMuster").equals("0000000000")) {
            paperEl.put(0, 1, 13, "ohne Muster ", 0);
        } else {
            paperEl.put(0, 1, 13, "Muster " + activeNode.getData("invMuster"), 0);
        }

        paperEl.put(0, printGroupFootField());
        paperEl.down(printGroupFootField().getTomsHeight());
        return paperEl;
    }
}
