/*
 * Builds one scroll row for the target ("Soll") side of a result entry. It shows a heading, then
 * either location, quantity and unit or a note that no target data exist, followed by status,
 * inventory-name and action widgets. Which widgets appear depends on flags read from the entry and
 * the shared ContextNach. Every item name ends with bkey, and context mode 3 swaps the selectable
 * column for a display of the stored choice.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText3;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustRadioButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

import java.util.Iterator;
import java.util.SortedMap;

class PanelNachSollZeile extends B2CustScrollZeilePanel {

    /** Zeilen **/
    static int[] myRows = {
            1,
            10,      // ScrollZeile Vordergrund
            1
    };

    /**
     * Konstruktor
     **/
    public PanelNachSollZeile(int row, int col, int rowSpan, int colSpan,
                              DtaErgListe dta, boolean upd, boolean komplett, String bkey, ContextNach context)
            throws Exception {
        // Three row heights come from myRows, but the columns come from PanelNachKopf, so the
        // first number of each item below is a header column and the second is the grid row.
        super(row, col, rowSpan, colSpan, myRows, PanelNachKopf.myColumns, upd, dta, context);

        // Flags
        /* Soll vorhanden ? */
        boolean sollDaten = !dta.data.menge.isContentZero();
	// A non-empty origbuckr marks a target from another booking circle. That hides the inventory
	// name and the assign button, and it blocks the show and take-over options below.
	boolean sollDatenMehr = !dta.data.origbuckr.isContentEmpty();
	boolean sollIgnoriert = !dta.data.chkignore.isContentEmpty();



	CtrlAbi ctrl = KaiClient.getInstance().getCtrlAbi();
	// The name is compared with this entry's own abinummer below; null, blank or equal all count
	// as no other inventory for the status line.
	String inventurName = ctrl.getAbiNummerFromInventar(context, dta);

	//wenn Soll aus anderem Buchungskreis, andere Überschrift
	if (sollDatenMehr) {
	    registerItem("lblSoll" + bkey, new B2CustPlainText2(3, 1, 3, 1, "Soll (" + dta.data.origbuckr.toString() + ")", 1, context));
	}
	else {
            registerItem("lblSoll" + bkey, new B2CustPlainText2(3, 1, 3, 1, "Soll", 1, context));
        }

        // Soll-Daten
        if (!sollDaten) {
            registerItem("lblKeineSollDaten" + bkey, new B2CustPlainText2(7, 1, 5, 1, "keine Soll-Daten vorhanden", 1, context));
        } else {
            registerItem("lblSollStandort" + bkey, new B2CustPlainText2(7, 1, 1, 1, CtrlAbi.getStandortText(dta), 1, context));

            registerItem("lblSollMenge" + bkey, new B2CustPlainText2(9, 1, 1, 1, dta.data.menge.toString().trim(), 2, context));

            registerItem("lblSollEinheit" + bkey, new B2CustPlainText2(11, 1, 1, 1, dta.data.einheit.toString().trim(), 1, context));
	}

        // Status Soll Gebuchte Abgänge
	if (!dta.data.chkabgang.isContentEmpty()) {
	    if (inventurName == null || inventurName.trim().length() == 0 || inventurName.equals(dta.pKey.abikey.abinummer.toString()))
		{
		    // The status text is looked up in Methods.inventarStatus by the chkabgang value.
		    registerItem("lblInvStatus" + bkey, new B2CustPlainText3(13, 1, 2, 1, "Status: " + Methods.inventarStatus.get(dta.data.chkabgang.toString()), 1, context));
		}
	}
	// Name der korrespondierenden Inventur
	if ((context.mode != 3) && (inventurName != null)
	    && !inventurName.equals(dta.pKey.abikey.abinummer.toString())
	    && !sollDatenMehr && context.abiStamm.data.ersterf.isContentEmpty()) {
 		// This block is reached only outside mode 3, when the item names a different or blank
 		// inventory, the target is not foreign and abiStamm's ersterf is empty. A blank name shows
 		// "Inventur: keine" only while chkabgang is empty.
 		if (inventurName.trim().length() == 0) {
			if (dta.data.chkabgang.isContentEmpty()) {
			    registerItem("lblSollInventur" + bkey, new B2CustPlainText3(13, 1, 4, 1, "Inventur: keine", 1, context));
			} 
		}
		else {
			registerItem("lblSollInventur" + bkey, new B2CustPlainText3(13, 1, 4, 1, "Inventur: " + inventurName, 1, context));
		}

		// The scan covers the result entries keyed from nummer+"001" inclusive to nummer+"999"
		// exclusive; for nummer 4711 that is 4711001 up to but not including 4711999.
		if (komplett) {
			//Button für Inventar zuordnen anbieten
			SortedMap smap = context.resultMap.subMap(dta.pKey.nummer.getContent() + "001", dta.pKey.nummer.getContent() + "999");
			//nur wenn ein nicht neuer Eintrag mit Standort vorhanden ist
			Iterator iterator = smap.values().iterator();
			while (iterator.hasNext()) {
			    DtaErgListe dtaSerien = (DtaErgListe)iterator.next();
				// A candidate needs a non-empty gebaeude and an empty neu. The first match
				// registers the button in the inventory label's cell, with TAKE carrying dta
				// rather than dtaSerien, and then breaks, so at most one button is added.
				if (!dtaSerien.data.gebaeude.isContentEmpty()) {
				    if (dtaSerien.data.neu.isContentEmpty()) {
					registerItem("btnSollInventurZuordnen" + bkey, new B2CustButton(13, 1, 4, 1, "Zuordnen", 3, 3, context)).defineAction("TAKE", dta);
					break;
				    }
				}
			}
		}
	}
        if (komplett) {
            // Button : Inventar anzeigen
            if (sollDaten && !sollDatenMehr && !sollIgnoriert && (context.mode != 3)) {
                registerItem("btnSollInvAnzeigen" + bkey,new B2CustButton(16,1,1,1,"...",3,1,context)).defineAction("IANZ", dta);
            }

            // Übernahme bitte ?
            if (context.mode != 3) {
                // Take-over needs the same conditions as the show button plus an empty chkabgang;
                // every other case outside mode 3 shows "Ignorieren".
                if (sollDaten && !sollDatenMehr && !sollIgnoriert && dta.data.chkabgang.isContentEmpty()) {
                    registerItem("btnSollUebernehmen" + bkey, new B2CustPlainText(17, 1, 1, 1, "Übernehmen", 2, context));
                } else {
                    registerItem("btnSollIgnorieren" + bkey, new B2CustPlainText(17, 1, 1, 1, "Ignorieren", 2, context));
                }

                // Auswahl
                if (context.mode != 3) {
                    registerItem("rdbSollAuswahl" + bkey, new B2CustRadioButton(19, 1, 1, 1, dta.data.chkauswahl, "", 3, context)).defineAction("CHKX", dta);
                }
            } else if (!dta.data.chkauswahl.isContentEmpty()) {
                // In mode 3 the column appears only if chkauswahl holds a choice, showing "<=" or
                // "ignoriert" by the same rule.
                if (sollDaten && !sollDatenMehr && !sollIgnoriert && dta.data.chkabgang.isContentEmpty()) {
                    registerItem("btnSollUebernehmen" + bkey, new B2CustPlainText(17, 1, 1, 1, "<=", 2, context));
                } else {
                    registerItem("btnSollIgnorieren" + bkey, new B2CustPlainText(17, 1, 1, 1, "ignoriert", 2, context));
                }
            }
        }

    } // PanelNachSollZeile
} // class PanelNachSollZeile
