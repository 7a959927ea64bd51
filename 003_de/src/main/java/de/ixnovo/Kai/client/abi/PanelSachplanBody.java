package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.data.DtaAbiBereich;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;
import java.util.Map;

import javax.swing.border.LineBorder;

/**
 * Scroll list of the inventory's Bereiche; an open Bereich gets an extra formula row below it.
 */
class PanelSachplanBody extends B2CustScrollPanel {

    /**
     * Definition der Spaltenanzahl
     * Wird man wohl nicht ändern, außer die
     * Größe des Schachbretts
     */
    static int[] myColumns = {10,90};

    /**
     * Initial erstellt wird allerdings nur eine Zeile
     */
    static int[] myRows = {1};

    /**
     * Eine Zeile je Bereich, bei geöffneten Bereichen zusätzlich die Formelzeile
     *
     * @param x
     * @param y
     * @param width (Anzahl Spalten)
     * @param height (Anzahl Zeilen)
     * @param numRows (Anzahl Startzeilen)
     * @param context
     */
    public PanelSachplanBody(int x, int y, int width, int height, int numRows,
                             ContextBereich context) {
        super(x, y, width, height, myRows, myColumns, numRows, 2, context);
        DialogController.getInstance();
        boolean b=true; //Flag zum erzeugen von alternierender Zeilenfarbe
        int lineCount = 0;

        // Rows follow the iteration order of the returned sorted map.
        Map<String,DtaAbiBereich> map = KaiClient.getInstance().getCtrlAbi().getSortedBereiche(context.abiStamm.pKey);
        for(DtaAbiBereich dtaAbiBereich : map.values()){
            String key = "{"+dtaAbiBereich.pKey.bernummer.getContent().trim()+"}";

            // Only status "0" makes rows actionable via GOGO;GO; otherwise rows are display only.
            if(context.abiStamm.data.status.toString().trim().compareTo("0")==0) {
                registerItem("pnlSachplanScrollZeile"+key,
                        new PanelSachplanScrollZeile(0, lineCount++, 2, 1,
                                dtaAbiBereich, key, b = !b, context)
                ).defineAction("GOGO;GO");
                // openLines is checked with the Bereich object itself, so the check relies on its
                // equality.
                if(context.openLines.contains(dtaAbiBereich)) {
                    registerItem("pnlSachplanScrollFormelZeile"+key,
                            new PanelSachplanScrollFormelZeile(0, lineCount++, 2, 1,
                                    dtaAbiBereich, key, b, context)
                    ).defineAction("GOGO;GO");
                }
            } else {
                registerItem("pnlSachplanScrollZeile"+key,
                        new PanelSachplanScrollZeile(0, lineCount++, 2, 1,
                                dtaAbiBereich, key, b = !b, context)
                );
                if(context.openLines.contains(dtaAbiBereich)) {
                    registerItem("pnlSachplanScrollFormelZeile"+key,
                            new PanelSachplanScrollFormelZeile(0, lineCount++, 2, 1,
                            dtaAbiBereich, key, b, context)
                    );
                }
            }
        }

        // Mindestens numRows Zeilen, sonst so viele wie erzeugt wurden
        setRows(Math.max(lineCount, numRows));

        // Rand
        setBorder(new LineBorder(Color.darkGray));
        // Komandoset für dieses Panel (gemeinsam nur für dieses Panel)
        this.setContextID("PanelBereich_SCROL_singleMark");
    }
}
