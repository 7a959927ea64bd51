/*
 * Builds the cover sheet of an inventory list. createPageTop prints the list title, chosen from
 * ldef.invHistSelect and ldef.invHistShow. createGroupHead prints the selected item's name in a
 * box and then the "Auswahl nach" section. For a batch (Stapel) that section is a single word;
 * otherwise getWhereLines writes it. getWhereLines adds, in order, the base-data filters, the
 * free-field restrictions, the date range, the selection form, the display form and today's
 * status. Each section puts its heading in column 0 and its values in columns 1 to 3 on the same
 * element.
 */
package de.ixnovo.Kai.print.factories;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.client.select.ContextSelect;
import de.ixnovo.Kai.client.select.FreeItemsRestriction;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.ArrayList;

public class Deckblatt extends PEFactory {
	
	public Deckblatt() {
	}
	
	public Deckblatt (String variante) {
		super(variante);
	}
	

	public static String getSortCriteria() {
		return "Deckblatt";
	}

	public static String getLayoutName() {
		return "Deckblatt";
	}

	@Override
	public String getSortFields() {
		return "deckblatt";
	}

	@Override
	public B2PaperElement createPageTop() throws Exception {
		B2PaperElement paperEl = new B2PaperElement(ldef, columnsG);
		paperEl.initialize();
		paperEl.newLine(1.5);
		// invHistSelect true always titles the page "Änderungsliste", whatever invHistShow says;
		// only when it is false does invHistShow add "mit Historie".
		if (ldef.invHistSelect == false) {
			if (ldef.invHistShow)
				paperEl.put(0, 1, 17, "Bestandsliste mit Historie", 2);
			else
				paperEl.put(0, 1, 17, "Bestandsliste", 2);
		}
		else {
			paperEl.put(0, 1, 17, "\u00c4nderungsliste", 2);
		}
		
		paperEl.newLine(2.0);
		return paperEl;
	}

	@Override
	public ArrayList createGroupHead() throws Exception {
		ArrayList al = new ArrayList();
		// The title box uses its own four equal 500-wide columns, independent of columnsG.
		int[] columns = { 500, 500, 500, 500};
		B2PaperElement paperEl = new B2PaperElement(ldef, columns);
		paperEl.initialize();
		paperEl.down(-25);
		paperEl.setVPoint("BOX", 0, 1, 1, 0, 0);
		paperEl.setVPoint("BOX", 3, 1, 1, 1, 0);
		paperEl.down(25);
		paperEl.newLine(1.0);
		// pe only holds one blank line; putting it into paperEl and moving down by its height
		// advances the cover by one line below the name.
		B2PaperElement pe = new B2PaperElement(ldef, columnsG);
		pe.initialize();
		paperEl.put(0, 4, 17, ldef.cldq.selectedItem.data.name.toString().trim(), 2);
		pe.newLine(1.0);
		paperEl.put(0, pe);
		paperEl.down(pe.getTomsHeight());
		paperEl.down(15);
		paperEl.fillBox("BOX");
		paperEl.down(-15);
		paperEl.newLine(2.0);
        paperEl.put(0, 1, 13, "Auswahl nach ", 0);
		paperEl.newLine(2.0);
		// A batch selection prints just "Stapel" and skips the whole filter summary.
		if (ldef.cldq.isStapel == true)
 			paperEl.put(0, 1, 12, "Stapel", 0);
		else
			paperEl = getWhereLines(ldef.cldq.contextSelect, paperEl);
        paperEl.newLine();

		al.add(paperEl);

		return al;
	}

	private B2PaperElement getWhereLines(ContextSelect cs, B2PaperElement paperEl) throws Exception {
	    // The "Grunddaten" heading shares its row with the first filter line. plusZeile stays true
	    // when no filter printed, so a newLine is then needed to end the heading row before the
	    // blank separator at the end of the section.
	    boolean plusZeile = true;
		paperEl.put(0, 1, 13, "Grunddaten ", 0);
		if (!cs.invbez.isContentEmpty()) {
			paperEl.put(1, 1, 12, "Bezeichnung", 0);
			paperEl.put(2, 1, 12, cs.invbez.toString(), 0);
			paperEl.newLine();
		    plusZeile = false;
		}
        if (!cs.suchType.hauptTypeKey.haupttyp.isContentEmpty() || !cs.suchType.untertyp.isContentEmpty()) {
            paperEl.put(1, 1, 12, "Typ und U-Typ ", 0);
            paperEl.put(2, 1, 12, cs.suchType.hauptTypeKey.haupttyp.toString(), 0);
            paperEl.newLine();
            plusZeile = false;
        }
        if (!cs.suchType.untertyp.isContentEmpty()) {
            paperEl.put(1, 1, 12, "U-Typ ", 0);
            paperEl.put(2, 1, 12, cs.suchType.untertyp.toString(), 0);
            paperEl.newLine();
            plusZeile = false;
        }
		if (!cs.suchRaum.etageKey.gebaeudeKey.gebaeude.isContentEmpty()) {
			// Labels for building, floor, room, org unit and area come from the tenant data in
			// cs.dtaMan, so they follow the tenant's naming.
			paperEl.put(1, 1, 12, cs.dtaMan.data.bezeichnungGebaeude.getContent().trim() + " ", 0);
			paperEl.put(2, 1, 12, cs.suchRaum.etageKey.gebaeudeKey.gebaeude.toString(), 0);
			paperEl.newLine();
            plusZeile = false;
		}
		if (!cs.suchRaum.etageKey.etage.isContentEmpty()) {
			paperEl.put(1, 1, 12, cs.dtaMan.data.bezeichnungEtage.getContent().trim() + " ", 0);
			paperEl.put(2, 1, 12, cs.suchRaum.etageKey.etage.toString(), 0);
			paperEl.newLine();
            plusZeile = false;
		}
		if (!cs.suchRaum.raum.isContentEmpty()) {
			paperEl.put(1, 1, 12, cs.dtaMan.data.bezeichnungRaum.getContent().trim() + " ", 0);
				paperEl.put(2, 1, 12, cs.suchRaum.raum.toString(), 0);
			paperEl.newLine();
            plusZeile = false;
		}
		if (!cs.suchBereich.orgEinheitKey.orgeinheit.isContentEmpty()) {
			paperEl.put(1, 1, 12, cs.dtaMan.data.bezeichnungOrgeinheit.getContent().trim() + " ", 0);
			paperEl.put(2, 1, 12, cs.suchBereich.orgEinheitKey.orgeinheit.toString(), 0);
			paperEl.newLine();
            plusZeile = false;
		}
		if (!cs.suchBereich.bereich.isContentEmpty()) {
			paperEl.put(1, 1, 12, cs.dtaMan.data.bezeichnungBereich.getContent().trim() + " ", 0);
			paperEl.put(2, 1, 12, cs.suchBereich.bereich.toString(), 0);
			paperEl.newLine();
            plusZeile = false;
		}
		if (!cs.invmuster.isContentEmpty()) {
			paperEl.put(1, 1, 12, "Vorlage ", 0);
			paperEl.put(2, 1, 12, cs.invmuster.toString(), 0);
			paperEl.newLine();
            plusZeile = false;
		}
		if (plusZeile)
		    paperEl.newLine();

        paperEl.newLine();

        // Reset for the "Zusatzdaten" section, where plusZeile plays the same row-ending role.
        plusZeile = true;
        boolean zusatz = false;
        // A first pass only checks whether any restriction is non-blank, so the heading appears
        // only when at least one restriction follows.
        for (FreeItemsRestriction restriction : cs.contextSelectFreieSuchfelder.restrictions) {
            if (restriction.restriction != null && restriction.restriction.trim().length() > 0) {
                zusatz = true;
                break;
            }
        }
        if (zusatz) {
            paperEl.put(0, 1, 13, "Zusatzdaten ", 0);
            for (FreeItemsRestriction restriction : cs.contextSelectFreieSuchfelder.restrictions) {
                if (restriction.restriction != null && restriction.restriction.trim().length() > 0) {
                    // A restriction whose label is blank still ends a row and clears plusZeile,
                    // which leaves an empty line.
                    if (restriction.getBezeichnung(restriction.value1).trim().length() > 0) {
                        String feld = "";
                        String druck;
                        // The label is wrapped at width 500 in font 12. If it needs more than one
                        // line, only the first is kept and "." is appended. Example: a label that
                        // wraps to {"Anschaffungs", "datum"} prints "Anschaffungs.".
                        String text[] = B2Utils.getWrappedString2(restriction.getBezeichnung(restriction.value1), 500, ldef.getFont(12));
                        if (text.length > 1)
                            druck = text[0] + ".";
                        else
                            druck = text[0];
                        paperEl.put(1, 1, 12, druck, 0);

                        // Mehrfachwerte werden als Zeichenkette ausgegeben
                        if (restriction.value1.getDataType().equals("Multi")) {
                            feld = restriction.value1.getStringValue();
                        } else {
                            feld = restriction.value1.getDataItem().toString();
                        }

                        paperEl.put(2, 1, 12, restriction.restriction.toString().trim() + " " + feld, 0);
                        // An optional second condition with value2 is printed in column 3.
                        if (restriction.restriction2 != null && restriction.restriction2.trim().length() > 0) {
                            feld = restriction.value2.getDataItem().toString();
                            paperEl.put(3, 1, 12, restriction.restriction2.trim() + " " + feld, 0);
                        }
                    }
                    paperEl.newLine();
                    plusZeile = false;
                }
            }
            if (plusZeile)
                paperEl.newLine();
            paperEl.newLine();

        }
		paperEl.put(0, 1, 13, "Zeitraum", 0);
		// The end date prints only when a start code is present. Without a start code, "keine
		// Angabe" is printed even if an end date is set.
		if (!cs.kennzDatumVon.isContentEmpty()) {
            paperEl.put(	1,
									1,
									12,
									cs.kennzDatumVon.getContent()
									+ " "
									+ cs.invDatumVon.toString(),
									0);
			if (!cs.kennzDatumBis.isContentEmpty())
				paperEl.put(	2,
										1,
										12,
										cs.kennzDatumBis.getContent()
										+ " "
										+ cs.invDatumBis.toString(),
										0);
		}
		else
				paperEl.put(1, 1, 12, "keine Angabe", 0);
		paperEl.newLine(2.0);
		paperEl.put(0, 1, 13, "Selektionsform ", 0);
		// listArt is matched by its exact trimmed text; any value not listed prints "?".
		if (cs.listArt.toString().trim().equals("Bestand"))
			paperEl.put(1, 1, 12, "Auswahl über den Bestand", 0);
		else if (cs.listArt.toString().trim().equals("Änderung"))
			paperEl.put(1, 1, 12, "Auswahl über die Änderungen", 0);
		else if (cs.listArt.toString().trim().equals("Zugang"))
			paperEl.put(1, 1, 12, "Auswahl über Zugänge", 0);
		else if (cs.listArt.toString().trim().equals("Abgang"))
			paperEl.put(1, 1, 12, "Auswahl über Abgänge", 0);
		else if (cs.listArt.toString().trim().equals("Erfasst"))
			paperEl.put(1, 1, 12, "Auswahl über Erfassungsdatum", 0);
		else if (cs.listArt.toString().trim().equals("Letzte Inventur"))
			paperEl.put(1, 1, 12, "Auswahl über Datum der letzten Inventur", 0);
		else
			paperEl.put(1, 1, 12, "?", 0);
		paperEl.newLine(2.0);
		paperEl.put(0, 1, 13, "Darstellungsform ", 0);
			// Uses the same invHistShow flag that chose the title in createPageTop.
			if (ldef.invHistShow)
				paperEl.put(1, 1, 12, "Inventar mit Änderungshistorie", 0);
			else
				paperEl.put(1, 1, 12, "nur Inventarbestandsdaten", 0);
		paperEl.newLine(2.0);
		paperEl.put(0, 1, 13, "Status heute", 0);
		paperEl.put(1, 1, 12, cs.status.toString().trim(), 0);
		paperEl.newLine();
		return paperEl;
	}
}
