/*
 * Builds one row of the post-processing list for a single inventory result record (DtaErgListe),
 * laid out on the column grid of PanelNachKopf so it lines up with the header. The constructor
 * first works out the Abi number the record's inventory belongs to. It then picks one of two
 * layouts. The first is a status layout, used when the quantity is zero and the record is not
 * ignored. The second shows either location, quantity and unit, or the status controls when the
 * record is flagged "A". Editable controls and action buttons are only added when the record's Abi
 * number matches that number and no origin Buchungskreis is set. Their action codes ("SHOD",
 * "SHOI", "CHKX") are defined with the record itself.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustRadioButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

import java.util.Date;

/**
 * <h1>Nachbearbeitung - PanelNachGangZeile</h1>
 */
class PanelNachGangZeile extends B2CustScrollZeilePanel {
    /**
     * Row track sizes handed to the superclass. The array is static, so every row instance shares
     * it, and a change alters the layout of all rows.
     */
    static int[] myRows = new int[]{1, 10, 1};

    /**
     * The key is appended to every registered item name, so items of different rows get distinct
     * names. isReady and isDetailOpen only affect the expand button.
     */
    public PanelNachGangZeile(
            int aPosX, int aPosY, int aWidth, int aHeight,
            DtaErgListe dta, boolean shaded, boolean isDetailOpen, boolean isReady, String key,
            ContextNach context) throws Exception {
        // Uses the header's column array, so the x positions used below (3, 5, 7, 9, 11, 13, 15,
        // 16, 17, 19) address the same columns as the header labels.
        super(aPosX, aPosY, aWidth, aHeight, myRows, PanelNachKopf.myColumns, shaded, dta, context);

        // Abi-Nummer, zu der das Inventar gehoert; im Modus 3 die des Ergebnisses selbst
        String abinummer;
        // In mode 3 the number is taken from the record itself, so the later "abinummer equals
        // record number" tests always hold there. Only the explicit mode checks then keep the
        // controls read-only or hidden.
        if (context.mode != 3) {
            // The result may be null; the tests below treat null as "no current number" and fall
            // back to the record's neu flag.
            abinummer = KaiClient.getInstance().getCtrlAbi().getAbiNummerFromInventar(context, dta);
        } else {
            abinummer = dta.pKey.abikey.abinummer.toString();
        }
        // Gueter mit eingetragenem Ursprungs-Buchungskreis
        boolean otherBk = !dta.data.origbuckr.isContentEmpty();

        // The expand button appears only when the row is ready and at least one of the three
        // remarks has text. It shows "-" while the detail is open and "+" otherwise. Its SHOD
        // action receives the record.
        if (isReady //
                && (!dta.data.zaehlbemerkung1.isContentEmpty() //
                || !dta.data.zaehlbemerkung2.isContentEmpty() //
                || !dta.data.raumbemerkung.isContentEmpty()) //
                ) { // Nur anzeigen, wenn ich Text habe!
            registerItem("btnMoreGang"
                    + key,
                    new B2CustButtonSmall(3, 1, 1, 1, //
                            isDetailOpen ? "-" : "+", //
                            3, 1, //
                            context)) //
                    .defineAction("SHOD", dta);
        }

        // The gang number is shown in column 5 in both layouts.
        registerItem("lblGangNr" + key,
                new B2CustPlainText2(5, 1, 2, 1, dta.pKey.gangnr.toString()
                        .trim(), 1, context));

        // Status layout: a zero quantity on a record that is not ignored means no count was
        // entered, so the inventory status is offered instead of location and quantity.
        if (dta.data.menge.isContentZero()
                && dta.data.chkignore.isContentEmpty()) {
            registerItem(
                    "lblGangInventarStatus" + key,
                    new B2CustPlainText2(7, 1, 5, 1, "Inventarstatus: ",
                            1, context));
            // The combo box is bound to chkabgang and filled from Methods.inventarStatusInventur.
            // It is locked in mode 3, when the current number is null or differs from the
            // record's, or when otherBk is set. For example, a current number of 17 against a
            // record number of 18 locks it.
            registerItem("cbxGangAbgang" + key,
                    new B2CustComboBox(7, 1, 5, 1, dta.data.chkabgang, 4,
                            context))
                    .defineAction("CHKX", dta)
                    .fuellen(Methods.inventarStatusInventur, false)
                    .glueTo(1)
                    .sperren(context.mode == 3
                            // nur die aktuell zu bearbeitende Abi darf erfasst werden
                            || (abinummer == null || !dta.pKey.abikey.abinummer
                            .toString().equals(abinummer))
                            || otherBk
                    );

            // Occupies the same grid cell as the combo box and shows the text that
            // inventarStatusInventur maps to the current chkabgang value.
            registerItem("lblIGangnventarStatusValue" + key,
                    new B2CustPlainText2(
                            7,
                            1,
                            5,
                            1,
                            Methods.inventarStatusInventur
                                    .get(dta.data.chkabgang.getContent()),
                            1, context)).glueTo(
                    1);

            // The timestamp is stored as text holding epoch milliseconds. A value that does not
            // parse makes Long.valueOf throw, and the exception leaves the constructor.
            if (!dta.data.zeitstempel.isContentEmpty()) {
                registerItem("lblGangZeitstempel" + key,
                        new B2CustPlainText2(13,
                                1,
                                1,
                                1,
                                context.dateTimeFormat.format(
                                        new Date(Long.valueOf(dta.data.zeitstempel.getContent().trim())))
                                        .trim(),
                                1, context));
            }
            // In this layout the user id is only shown when present; the other layout always
            // registers it.
            if (!dta.data.userid.isContentEmpty()) {
                registerItem("lblGangUserId" + key,
                        new B2CustPlainText2(15, 1, 1, 1, dta.data.userid
                                .toString().trim(), 1,
                                context));
            }

            // The "..." button needs status "A" and a mode other than 3. It also needs either a
            // matching number, or no current number together with a set neu flag, and no otherBk.
            // The && inside each alternative binds tighter than the ||.
            if (dta.data.chkabgang.toString().equals("A")
                    && context.mode != 3
                    && (abinummer != null && abinummer.equals(dta.pKey.abikey.abinummer.toString())
                    || abinummer == null && !dta.data.neu.isContentEmpty())
                    && !otherBk
            ) {
                registerItem("btnGangInvAnzeigen" + key,
                        new B2CustButton(16, 1, 1, 1, "...",
                                3, 1, context))
                        .defineAction("SHOI", dta);
            }

            // The selection controls need a matching, non-null number. Unlike the other layout, a
            // null number with the neu flag does not qualify here.
            if (abinummer != null && abinummer.equals(dta.pKey.abikey.abinummer.toString())
                    && !otherBk) {
                // den RB darfs nur bei der aktuellen Abi-Nr. geben !!!
                if (context.mode != 3) {
                    // Outside mode 3, the label and radio button bound to chkauswahl let the user
                    // pick this result. In mode 3 an already chosen result is only marked with
                    // "<=".
                    registerItem("btnGangUebernehmen" + key,
                            new B2CustPlainText(17, 1, 1, 1, "Übernehmen",
                                    2, context));
                    registerItem("rdbGangUebernehmen" + key,
                            new B2CustRadioButton(19, 1, 1, 1,
                                    dta.data.chkauswahl, "",
                                    3, context))
                            .defineAction("CHKX", dta)
                            .sperren(context.mode == 3);
                } else if (!dta.data.chkauswahl.isContentEmpty())
                    registerItem("btnGangUebernehmen" + key,
                            new B2CustPlainText(17, 1, 1, 1, "<=",
                                    2, context));
            }
        } else {
            // Other layout: a record flagged "A" gets the same status combo box and status text as
            // above, with the same locking rules. Any other record shows location, quantity and
            // unit.
            if (dta.data.chkabgang.toString().equals("A")) {
                registerItem(
                        "lblGangInventarStatus" + key,
                        new B2CustPlainText2(7, 1, 5, 1, "Inventarstatus: ",
                                1, context));
                registerItem(
                        "cbxGangAbgang" + key,
                        new B2CustComboBox(7, 1, 5, 1, dta.data.chkabgang, 4,
                                context))
                        .defineAction("CHKX", dta)
                        .fuellen(Methods.inventarStatusInventur, false)
                        .glueTo(1)
                        .sperren(
                                context.mode == 3
                                        // nur die aktuell zu bearbeitende Abi darf erfasst werden
                                        || (abinummer == null || !dta.pKey.abikey.abinummer
                                        .toString().equals(abinummer))
                                        || otherBk
                        );

                registerItem(
                        "lblIGangnventarStatusValue"
                                + key,
                        new B2CustPlainText2(
                                7,
                                1,
                                5,
                                1,
                                Methods.inventarStatusInventur
                                        .get(dta.data.chkabgang.getContent()),
                                1, context)).glueTo(
                        1);
            } else {
                // The location text comes from CtrlAbi.getStandortText for this record; quantity
                // and unit follow in columns 9 and 11.
                registerItem("lblGangStandort" + key,
                        new B2CustPlainText2(7, 1, 1, 1, CtrlAbi
                                .getStandortText(dta),
                                1, context));
                registerItem("lblGangMenge" + key,
                        new B2CustPlainText2(9, 1, 1, 1, dta.data.menge
                                .toString().trim(), 2,
                                context));
                registerItem(
                        "lblGangEingeit" + key,
                        new B2CustPlainText2(11, 1, 1, 1, dta.data.einheit
                                .toString().trim(), 1,
                                context));
            }

            // Same epoch-millisecond parsing as in the status layout, with the same exception on
            // non-numeric text.
            if (!dta.data.zeitstempel.isContentEmpty()) {
                registerItem("lblGangZeitstempel" + key,
                        new B2CustPlainText2(13, 1, 1, 1,
                                context.dateTimeFormat.format(new Date(Long.valueOf(
                                        dta.data.zeitstempel.getContent().trim())))
                                        .trim(),
                                1, context));
            }
            // Registered unconditionally, unlike in the status layout.
            registerItem("lblGangUserId" + key,
                    new B2CustPlainText2(15, 1, 1, 1, dta.data.userid.toString()
                            .trim(), 1, context));

            if (dta.data.chkignore.isContentEmpty()) { // ignorierte neu erfasste Güter gar nicht erst anzeigen
                // Unlike the status layout, the "..." button here does not require status "A". Any
                // record that is not ignored and passes the number test gets it.
                if (context.mode != 3
                        && (abinummer != null && abinummer.equals(dta.pKey.abikey.abinummer.toString())
                        || abinummer == null && !dta.data.neu.isContentEmpty())
                        && !otherBk
                ) {
                    registerItem("btnGangInvAnzeigen" + key,
                            new B2CustButton(16, 1, 1, 1, "...", 3, 1, context)).defineAction("SHOI", dta);

                }

                // Accepts either a matching number or, when no current number exists, a record
                // with the neu flag set.
                if ((abinummer != null && abinummer.equals(dta.pKey.abikey.abinummer.toString())
                        || abinummer == null && !dta.data.neu.isContentEmpty())
                        && !otherBk) {
                    // den RB darfs nur bei der aktuellen Abi-Nr. geben !!!
                    if (context.mode != 3) {
                        registerItem("lblGangUebernehmen" + key,
                                new B2CustPlainText(17, 1, 1, 1, "Übernehmen",
                                        2, context));
                        registerItem("rdbGangUebernehmen" + key,
                                new B2CustRadioButton(19, 1, 1, 1,
                                        dta.data.chkauswahl, "", 3, context))
                                .defineAction("CHKX", dta)
                                .sperren(context.mode == 3);
                    } else if (!dta.data.chkauswahl.isContentEmpty())
                        registerItem("btnGangUebernehmen" + key,
                                new B2CustPlainText(17, 1, 1, 1, "<=",
                                        2, context));
                }
            }
        }
    }
}
