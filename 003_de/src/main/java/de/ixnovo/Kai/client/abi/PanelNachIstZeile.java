/*
 * Builds the "Ist" row of a result record on the PanelNachKopf column grid. After the "Ist" label,
 * one status cell is chosen by the first matching case: ignored, status A, U or L, non-zero
 * quantity, or a placeholder text. Timestamp, user id and the "fertig" checkbox follow only when a
 * timestamp exists.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustCheckBox2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2C;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

import java.util.Date;

/**
 * <h1>Nachbearbeitung - PanelNachIstZeile</h1>
 */
class PanelNachIstZeile extends B2CustScrollZeilePanel {
    /**
     * Static row tracks shared by all instances of this row type.
     */
    static int[] myRows = new int[]{1, 10, 1};

    /**
     * ergRec is both the row's data object for the superclass and the source of every displayed
     * value.
     */
    public PanelNachIstZeile(int ax, int ay, int aWidth, int aHeight,
                             DtaErgListe ergRec, boolean isShading, String key,
                             ContextNach context) throws Exception {

        super(ax, ay, aWidth, aHeight, myRows, PanelNachKopf.myColumns,
                isShading, ergRec, context);

        registerItem("lblIst" + key, new B2CustPlainText2(
                3,
                1,
                1,
                1,
                "Ist",
                1, context));
        // The order of the chain decides what is shown. A record that is ignored and also flagged
        // "A" displays "ignoriert", because that test runs first.
        if (!ergRec.data.chkignore.isContentEmpty()) {
            registerItem("lblIstIgnoriert" + key, new B2CustPlainText2(
                    (7), 1, 1, 1, "ignoriert",
                    1, context));
        } else if (ergRec.data.chkabgang.toString().equals("A")) {
            registerItem("lblIstInvStatusA" + key, new B2CustPlainText2(
                    (7), 1, 3, 1, "Inventarstatus: A - Abgang",
                    1, context));
        } else if (ergRec.data.chkabgang.toString().equals("U")) {
            registerItem("lblIstInvStatusU" + key, new B2CustPlainText2(
                    (7), 1, 3, 1, "Inventarstatus: U - ungeklärt",
                    1, context));
        } else if (ergRec.data.chkabgang.toString().equals("L")) {
            registerItem("lblIstLoeschen" + key, new B2CustPlainText2(
                    (7), 1, 1, 1, "Löschen",
                    1, context));
        } else if (!ergRec.data.menge.isContentZero()) {
            registerItem("lblIstStandort" + key, new B2CustPlainText2(
                    (7), 1, 1, 1, CtrlAbi.getStandortText(ergRec),
                    1, context));
            registerItem("lblIstMenge" + key, new B2CustPlainText2(
                    (9), 1, 1, 1, ergRec.data.menge.toString().trim(),
                    2, context));
            registerItem("lblIstEinheit" + key, new B2CustPlainText2((11),
                    1, 1, 1, ergRec.data.einheit.toString().trim(),
                    1, context));
        } else {
            registerItem("lblKeinInventurErgebnisAusgewaehlt", new B2CustPlainText2C(
                    7, 1, 9, 1, "noch kein Inventurergebnis ausgewählt",
                    1, context));
        }

        // A missing timestamp suppresses the user id and the "fertig" checkbox as well. The
        // timestamp text is parsed as epoch milliseconds, and non-numeric text throws out of the
        // constructor.
        if (!ergRec.data.zeitstempel.isContentEmpty()) {
            registerItem("lblIstZeitstempel", new B2CustPlainText2(13, 1, 1, 1,
                    context.dateTimeFormat.format(new Date(Long.valueOf(ergRec.data.zeitstempel
                            .getContent().trim()))).trim(), 1, context));
            registerItem("lblIstUserId", new B2CustPlainText2((15), 1, 1,
                    1, ergRec.data.userid.toString().trim(),
                    1, context));

            if (context.mode != 3) { // kein "fertig"-Knopf in Modus 3
                registerItem("lblIstFertig", new B2CustPlainText((17),
                        1, 1, 1, "fertig", 2, context));
                // The checkbox is bound to chkfertig and fires CHKF with the record.
                registerItem("chbIstFertig" + key, new B2CustCheckBox2((19), 1,
                        1, 1, ergRec.data.chkfertig, "", 1, context))
                        .defineAction("CHKF", ergRec).sperren(context.mode == 3);
            }
        }
    }
}
