/*
 * Builds the scrollable location tree of the room selection dialog from the room list cache, one
 * row panel per building, floor, room and remark. The status filter is derived from the
 * hide-finished flag in the context and, together with the corridor key, selects the cached
 * entries. The single loop then turns each entry into rows and tracks the last building and floor
 * that got a header row. Floors appear only under expanded buildings and rooms only under expanded
 * floors, as recorded in context.openLines. Afterwards the row count, border and command set are
 * fixed.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RaumListeCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.border.LineBorder;

class PanelRaumSelectBody extends B2CustScrollPanel {

    /**
     * Definition der Spaltenanzahl
     * Wird man wohl nicht ändern, außer die
     * Größe des Schachbretts
     */
    static int[] myColumns = {1};
    /**
     * Initial erstellt wird allerdings nur eine Zeile
     */
    static int[] myRows = {100};

    /**
     * Standort: Gebäude
     * Standort: Etage
     * Standort: Raum
     * Raum: Bezeichnung
     * Status
     *
     * @param x
     * @param y
     * @param width  (Anzahl Spalten)
     * @param height (Anzahl Zeilen)
     * @param context
     * @throws Exception
     */
    public PanelRaumSelectBody(int x, int y, int width, int height,
            ContextRaumSelect context) throws Exception {
        super(x, y, width, height, myRows, myColumns, 14, 1, context);
        DialogController dc = DialogController.getInstance();
        // The flag is flipped with b=!b as each main row is created, so the first row gets false
        // and the rows then alternate.
        boolean b=true; //Flag zum erzeugen von alternierender Zeilenfarbe
        int lineCount = 0;
        // The checkbox in PanelRaumSelectTop writes into context.hideReady. Only the content "X"
        // hides finished locations; any other content, empty included, keeps them.
        boolean hideReady = context.hideReady.getContent().toString().equals("X");

        // Stati
        ArrayList<Integer> filterStatiList = new ArrayList<>();
        // Status codes are indexes into Const.raumStatus, and hiding drops only the last index.
        // With four statuses the filter is 0,1,2 when hiding and 0,1,2,3 otherwise.
        for(int i=0; i< (hideReady ? Const.raumStatus.length-1 : Const.raumStatus.length); i++)
            filterStatiList.add(i);
        Integer[] filter = filterStatiList.toArray(new Integer[]{});

        // The key combines the corridor key, the constant 1 and the status filter. Rows follow the
        // iteration order of the returned map, and because a header is emitted whenever the
        // tracked building or floor changes, interleaved entries would repeat headers.
        Map<String, DtaRaumListe> mRaumListe = dc.cacheManager.get(RaumListeCache.class).getAll(
                KeyConverter.getRaumListeSKey(context.gang.pKey, 1, filter));

        // These hold the last building and floor that got a header row, as untrimmed content.
        // Comparing against them gives each consecutive group exactly one header.
        String gebaeude = "";
        String etage = "";

        for(DtaRaumListe dtaRaumListe : mRaumListe.values()){
            // An entry with both floor and room empty is a whole building and is shown as a
            // selectable leaf row without an expand button. The key uses the trimmed parts, so
            // building "A " becomes "{A--}".
            if(dtaRaumListe.pKey.raum.isContentEmpty() && dtaRaumListe.pKey.etage.isContentEmpty()){
                // wir haben ein Gebäude erkannt
                String key = "{"+dtaRaumListe.pKey.gebaeude.getContent().trim()
                        +"-"+dtaRaumListe.pKey.etage.getContent().trim()
                        +"-"+dtaRaumListe.pKey.raum.getContent().trim()
                        +"}";
                registerItem("pnlRaumSelectZeile" + key,
                        new PanelRaumSelectZeile(0,lineCount++,1,1,dtaRaumListe,key,false,b=!b,context)
                ).defineAction("GOGO;GO");
                // Remark rows reuse b without flipping it, so they take the colour of the row they
                // annotate.
                if(!dtaRaumListe.data.bemerkung.isContentEmpty()) {
                    registerItem(new PanelRaumSelectBemerkungZeile(0, lineCount++, 1,
                            1, dtaRaumListe, false, b, context)).defineAction("GOGO;GO");
                }
                // Clearing both trackers means the next floor or room entry starts with a fresh
                // building header, even for the same building.
                gebaeude = "";
                etage = "";
                continue;
            }
            if(dtaRaumListe.pKey.raum.isContentEmpty()){
                DtaRaumListe dtaTmpGebaude = new DtaRaumListe(); dtaTmpGebaude.copyFrom(dtaRaumListe);
                // This copy with the floor blanked stands for the building. It is the record for
                // the header row and the one whose open-line key decides whether the building is
                // expanded.
                dtaTmpGebaude.pKey.etage.fromExternalString("");
                // wir haben eine Etage
                if(!dtaTmpGebaude.pKey.gebaeude.getContent().equals(gebaeude)){
                    String key = "{"+dtaTmpGebaude.pKey.gebaeude.getContent().trim()
                            +"-"+dtaTmpGebaude.pKey.etage.getContent().trim()
                            +"-"+dtaTmpGebaude.pKey.raum.getContent().trim()
                            +"}";
                    registerItem("pnlRaumSelectZeile" + key,
                            new PanelRaumSelectZeile(0,lineCount++,1,1,dtaTmpGebaude,key,true,b=!b,context)
                    );
                    gebaeude = dtaRaumListe.pKey.gebaeude.getContent();
                    etage = "";
                }
                // When the building is collapsed only its header row is produced and the floor
                // itself is skipped.
                if(!context.openLines.contains(CtrlAbi.getOpenLineKey(dtaTmpGebaude)))
                    continue;
                String key = "{"+dtaRaumListe.pKey.gebaeude.getContent().trim()
                        +"-"+dtaRaumListe.pKey.etage.getContent().trim()
                        +"-"+dtaRaumListe.pKey.raum.getContent().trim()
                        +"}";
                registerItem("pnlRaumSelectZeile" + key,
                        new PanelRaumSelectZeile(0,lineCount++,1,1,dtaRaumListe,key,false,b=!b,context)
                ).defineAction("GOGO;GO");
                if(!dtaRaumListe.data.bemerkung.isContentEmpty()) {
                    registerItem(new PanelRaumSelectBemerkungZeile(0, lineCount++, 1,
                            1, dtaRaumListe, false, b, context)).defineAction("GOGO;GO");
                }
            } else {
                // For a room, the copy with both floor and room blanked stands for the building
                // header, as in the floor case.
                DtaRaumListe dtaTmpGebaude = new DtaRaumListe(); dtaTmpGebaude.copyFrom(dtaRaumListe);
                dtaTmpGebaude.pKey.etage.fromExternalString("");
                dtaTmpGebaude.pKey.raum.fromExternalString("");
                // wir haben einen Raum
                if(!dtaTmpGebaude.pKey.gebaeude.getContent().equals(gebaeude)){
                    String key = "{"+dtaTmpGebaude.pKey.gebaeude.getContent().trim()
                            +"-"+dtaTmpGebaude.pKey.etage.getContent().trim()
                            +"-"+dtaTmpGebaude.pKey.raum.getContent().trim()
                            +"}";
                    registerItem("pnlRaumSelectZeile" + key,
                            new PanelRaumSelectZeile(0,lineCount++,1,1,dtaTmpGebaude,key,true,b=!b,context)
                    );
                    gebaeude = dtaTmpGebaude.pKey.gebaeude.getContent();
                    etage = "";
                }
                if(!context.openLines.contains(CtrlAbi.getOpenLineKey(dtaTmpGebaude)))
                    continue;
                // This second copy blanks only the room and stands for the floor. A new building
                // resets etage to "", so the first room of every building always gets a floor
                // header.
                dtaTmpGebaude = new DtaRaumListe(); dtaTmpGebaude.copyFrom(dtaRaumListe);
                dtaTmpGebaude.pKey.raum.fromExternalString("");
                if(!dtaTmpGebaude.pKey.etage.getContent().equals(etage)){
                    String key = "{"+dtaTmpGebaude.pKey.gebaeude.getContent().trim()
                            +"-"+dtaTmpGebaude.pKey.etage.getContent().trim()
                            +"-"+dtaTmpGebaude.pKey.raum.getContent().trim()
                            +"}";
                    registerItem("pnlRaumSelectZeile" + key,
                            new PanelRaumSelectZeile(0,lineCount++,1,1,dtaTmpGebaude,key,true,b=!b,context)
                    );
                    gebaeude = dtaTmpGebaude.pKey.gebaeude.getContent();
                    etage = dtaTmpGebaude.pKey.etage.getContent();
                }
                // A room row appears only when its building and its floor are both open, for
                // example "{A-1-}" open but "{A--}" closed still hides the room.
                if(!context.openLines.contains(CtrlAbi.getOpenLineKey(dtaTmpGebaude)))
                    continue;
                String key = "{"+dtaRaumListe.pKey.gebaeude.getContent().trim()
                        +"-"+dtaRaumListe.pKey.etage.getContent().trim()
                        +"-"+dtaRaumListe.pKey.raum.getContent().trim()
                        +"}";
                registerItem("pnlRaumSelectZeile" + key,
                        new PanelRaumSelectZeile(0,lineCount++,1,1,dtaRaumListe,key,false,b=!b,context)
                ).defineAction("GOGO;GO");
                if(!dtaRaumListe.data.bemerkung.isContentEmpty()) {
                    registerItem(new PanelRaumSelectBemerkungZeile(0, lineCount++, 1,
                            1, dtaRaumListe, false, b, context)).defineAction("GOGO;GO");
                }
            }
        }

        // Mindestens 14 Zeilen, sonst so viele wie erzeugt wurden
        setRows(Math.max(lineCount, 14));

        // Rand
        setBorder(new LineBorder(Color.darkGray));
        // Komandoset für dieses Panel (gemeinsam nur für dieses Panel)
        this.setContextID("PanelStandortQry_SCROL_singleMark");
    }
}
