/*
 * Builds the print elements for a report grouped by item description, with totals per group.
 * createGroupHead lays out a boxed header row holding a label and the active node's description.
 * createPageHead reuses that row and marks it as a continuation. createGroupFoot repeats the
 * description and appends the element returned by printGroupFootField. All three read the
 * inherited activeNode and ldef, so the current node must be set before they run.
 */
package de.ixnovo.Kai.print.factories;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.ArrayList;

/**
 * Summen je Bezeichnung
 * ---------------------------------------------------------------
 * Ausgabeformat für Bezeichnung machen.
 * mit Summen
 */
public class InventarBezeichnung extends PEFactory {

    public InventarBezeichnung() {
    }

    public InventarBezeichnung(String variante) {
        super(variante);
    }

    public static String getSortCriteria() {
        return "Bezeichnung";
    }

    public static String getLayoutName() {
        return "Summen je Bezeichnung";
    }

    public String getSortFields() {
        return "bezeichnung";
    }

    public B2PaperElement createPageHead() throws Exception {
        // Takes the single element from createGroupHead, so after a page break the current group's
        // header is repeated with "Fortsetzung" added in column 3.
        B2PaperElement paperEl = createGroupHead().get(0);
        paperEl.put(3, 1, 12, "Fortsetzung", 0);
        return paperEl;
    }

    public ArrayList<B2PaperElement> createGroupHead() throws Exception {
        ArrayList<B2PaperElement> al = new ArrayList<>();
        B2PaperElement paperEl = new B2PaperElement(ldef, columnsUeber);
        paperEl.initialize();
        // The two BOX anchor points are set 10 units above the text line, and the offset is undone
        // right after.
        paperEl.down(-10);
        paperEl.setVPoint("BOX", 0, 1, 1, 0, 0);
        paperEl.setVPoint("BOX", 3, 1, 1, 1, 0);
        paperEl.down(10);
        paperEl.newLine(1.0);
        paperEl.put(0, 1, 12, "Bezeichnung", 0);
        // Only the first line of the description, wrapped at width 790, is printed; any further
        // text is dropped.
        paperEl.put(1, 1, 13, B2Utils.getWrappedString(activeNode.getData("bezeichnung").trim(), 790, ldef.getFont(13))[0], 0);
        // fillBox is called 15 units lower, and the cursor is then moved back up to the text line.
        paperEl.down(15);
        paperEl.fillBox("BOX");
        paperEl.down(-15);
        al.add(paperEl);
        return al;
    }

    public B2PaperElement createGroupFoot() throws Exception {
        B2PaperElement paperEl = new B2PaperElement(ldef, columnsSumme);
        paperEl.initialize();
        paperEl.newLine(1.0);
        paperEl.put(0, 1, 13, "Bezeichnung", 0);
        paperEl.put(1, 1, 13, B2Utils.getWrappedString(activeNode.getData("bezeichnung").trim(), 790, ldef.getFont(13))[0], 0);
        paperEl.put(0, printGroupFootField());
        paperEl.down(printGroupFootField().getTomsHeight());
        return paperEl;
    }
}
