/*
 * Extends the detailed inventory print by placing the record number, framed by asterisks in font
 * 1120, under the header. The rest is then filled through createGroupHeadRest with the number
 * sub-line enabled, and only the first element of the parent's group head is reused.
 */
package de.ixnovo.Kai.print.factories;

import de.ixnovo.javaPrint.B2PaperElement;

import java.util.ArrayList;

public class InventarNrGesamt extends InventarNrAllg {

    public static String getLayoutName() {
        return "Inventargut mit Barcode";
    }

    public ArrayList createGroupHead() throws Exception {
        ArrayList al = new ArrayList();
        B2PaperElement paperEl = (B2PaperElement) super.createGroupHead().get(0);
        paperEl.newLine(1.0);
        paperEl.down(15);
        paperEl.put(0, 1, 1120, "*" + activeNode.getData("nummer").trim() + "*", 0);
        paperEl.down(-15);
        super.createGroupHeadRest(paperEl, true, al);
        return al;
    }
}
