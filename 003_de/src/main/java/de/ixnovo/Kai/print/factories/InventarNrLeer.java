/*
 * Supplies a layout in which every header, top and bottom hook returns an empty element from
 * createEmptyElement, so each record adds no detail rows of its own. The group head list still
 * holds one empty element, and records are sorted by nummer.
 */
package de.ixnovo.Kai.print.factories;

import de.ixnovo.javaPrint.B2PaperElement;

import java.util.ArrayList;

/**
 * Inventar Nummer in allen Details ohne Gruppenelemente
 * ---------------------------------------------------------------
 */
public class InventarNrLeer extends PEFactory {

    static int[] myColumns = {
            430, 150, 150, 110, 120, 130, 290, 200, 70, 30, 360, 1
    };

    public static String getSortCriteria() {
        return "Detail";
    }

    public static String getLayoutName() {
        return "nur Summen";
    }

    public String getSortFields() {
        return "nummer";
    }

    public B2PaperElement createPageTop() throws Exception {
        return createEmptyElement();
    }

    public B2PaperElement createGroupTop() throws Exception {
        return createEmptyElement();
    }

    public B2PaperElement createUeber() throws Exception {
        return createEmptyElement();
    }

    public B2PaperElement createPageHead() throws Exception {
        return createEmptyElement();
    }

    public ArrayList createGroupHead() throws Exception {
        ArrayList al = new ArrayList();
        al.add(createEmptyElement());
        return al;
    }

    public B2PaperElement createGroupHeadRest(B2PaperElement paperEl, boolean mNr) throws Exception {
        return createEmptyElement();
    }

    public B2PaperElement createGroupBottom() throws Exception {
        return createEmptyElement();
    }

    @Override
    public String getVariante() {
        // The variant reported is always "ohne", whatever was requested.
        return "ohne";
    }
}
