/*
 * Renders one line of the location tree for a DtaRaumListe record and decides its level from which
 * key parts are empty: building, floor or room. Each level places its name further right and looks
 * up the description in the matching cache. Header rows, marked by more, get a "+"/"-" button tied
 * to context.openLines and no status. All widget keys carry the row key, so names stay distinct
 * between rows.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.cache.EtageCache;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

class PanelRaumSelectZeile extends B2CustScrollZeilePanel {
    static int[] myRows = { 1,24,1 };
    static int[] myColumns = {1,1,1,1,1,1,1,3,1,14,1,16,1};

    public PanelRaumSelectZeile(int x, int y, int width, int height,
            DtaRaumListe dta,String key,boolean more,boolean b, ContextRaumSelect context) throws Exception {
        super(x,y,width,height, myRows, myColumns, b, dta, context);
        DialogController dc = DialogController.getInstance();

        // An empty floor marks a building row. The level sets the starting columns: the button and
        // name sit at 1 and 3 for buildings, 3 and 5 for floors, and the name at 7 for rooms,
        // which indents each level.
        if(dta.pKey.etage.isContentEmpty()){
            String btnMoreKey = "btnMore"+key;
            if(more) {
                // The button shows "-" when the row's open-line key is in context.openLines and
                // "+" otherwise, and hands the row record to its SHOW action.
                B2CustButtonSmall btnMore = registerItem(btnMoreKey, new B2CustButtonSmall(1, 1, 1, 1,
                        context.openLines.contains(CtrlAbi.getOpenLineKey(dta)) ? "-" : "+", 3,
                        1, context));
                btnMore.defineAction("SHOW", dta);
            }

            String lblGebEtageRaumKey = "lblGebaeude"+key;
            registerItem(lblGebEtageRaumKey,
                    new B2CustPlainText2(3,1,5,1,dta.pKey.gebaeude.toString().trim(),1,context)
            );

            // The description comes from the building cache. When no entry is found, the
            // description column stays empty.
            DtaGebaeude dtaGeb = dc.cacheManager.get(GebaeudeCache.class).get(KeyConverter.getGebaudeKey(dta));
            if(dtaGeb != null){
                String lblBezeichnungKey = "lblBezeichnung"+key;
                registerItem(lblBezeichnungKey,
                    new B2CustPlainText2(9,1,1,1,dtaGeb.data.bezeichnung.toString().trim(),1,context));
            }
        } else if(dta.pKey.raum.isContentEmpty()){
            String btnMoreKey = "btnMore"+key;
            if(more) {
                B2CustButtonSmall btnMore = registerItem(btnMoreKey, new B2CustButtonSmall(3, 1, 1, 1,
                        context.openLines.contains(CtrlAbi.getOpenLineKey(dta)) ? "-" : "+", 3,
                        1, context));
                btnMore.defineAction("SHOW", dta);
            }

            String lblGebEtageRaumKey = "lblEtage"+key;
            registerItem(lblGebEtageRaumKey,
                    new B2CustPlainText2(5,1,3,1,dta.pKey.etage.toString().trim(),1,context)
            );

            DtaEtage dtaEta = dc.cacheManager.get(EtageCache.class).get(KeyConverter.getEtageKey(dta));
            if(dtaEta != null){
                String lblBezeichnungKey = "lblBezeichnung"+key;
                registerItem(lblBezeichnungKey,
                        new B2CustPlainText2(9,1,1,1,dtaEta.data.bezeichnung.toString().trim(),1,context));
            }

        } else {
            // Room rows get no expand button, even when more is set.
            String raumKey = "lblRaum"+key;
            registerItem(raumKey,
                new B2CustPlainText2(7,1,1,1,dta.pKey.raum.toString().trim(), 1,context)
            );

            DtaRaum dtaRau = dc.cacheManager.get(RaumCache.class).get(KeyConverter.getRaumKey(dta));
            if(dtaRau != null){
                String lblBezeichnungKey = "lblBezeichnung"+key;
                registerItem(lblBezeichnungKey,
                        new B2CustPlainText2(9,1,1,1,dtaRau.data.bezeichnung.toString().trim(),1,context));
            }
        }

        // Header rows show no status. For the others, the status content is used directly as an
        // index into Const.raumStatus, so it must lie within that array's bounds.
        if(!more){
            String lblRaumStatusKey = "lblRaumStatus"+key;
            registerItem(lblRaumStatusKey,
                    new B2CustPlainText2(11,1,1,1,Const.raumStatus[dta.data.status.getContent()],1,context));
        }
    }
}
