/*
 * Builds a sub-panel with up to three label-and-field pairs for the free item in context.editItem:
 * its search field number, its pattern flag and its check mode. When zu is true each field is a
 * read-only output field. Otherwise each is an editable combo box bound to the same data field of
 * the item. The search-field options are fetched from the free-item controller using the user's
 * mandant and BucKreis and the item's name, main type and subtype. Labels sit in grid row 0 and
 * fields in row 1, in columns 0, 2 and 4.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

import java.util.LinkedHashMap;
import java.util.Map;

class PanelFidOthers extends B2CustSubPanel {
    /**
     * Odd-indexed columns of width 2 are gaps between five 12-wide columns; only columns 0, 2 and
     * 4 receive items here.
     */
    static int[] myColumns = new int[] {  12, 2, 12, 2, 12, 2, 12, 2, 12 };
    static int[] myRows = new int[] { 4, 6 };
    
    public PanelFidOthers(int x, int y, int width, int height, boolean zu, Map<String, DtaRubrik> mapRubrik, ContextFid context) {
        super(x, y, width, height, myRows, myColumns, context);
        
        DialogController dc = DialogController.getInstance();

        // Suchfeld
        if(   context.editItem.data.pflichtfeld.getContent() != 2
           && (
                  mapRubrik.get(context.editItem.data.rubrik.toExternalString()) == null
               || mapRubrik.get(context.editItem.data.rubrik.toExternalString()).data.bewegung.isFalse())
          ) {
            // The search field is built only when pflichtfeld is not 2 and the item's rubrik
            // either has no entry in mapRubrik or that entry's bewegung flag is false; the map is
            // looked up by the rubrik's external string.
            registerItem("lblSuchfeld", new B2CustPlainText(0, 0, 1, 1, "Suchfeld", 1, context));
            if(zu)
                registerItem("edtSuchfeld", new B2CustOutputField(0, 1, 1, 1,
                        context.editItem.data.suchfeldnr, 1, 4, context));
            else {
                // Options are fetched only in edit mode, because the read-only branch just
                // displays the stored suchfeldnr.
                String[] suchFeldNr = KaiClient.getInstance().getCtrlFid().getAvailableSuchfelder(context,
                        dc.user.getMandantString(), dc.user.getBucKreisString(),
                        context.editItem.pKey.name.toString(),
                        context.editItem.pKey.typeKey.hauptTypeKey.haupttyp.toString(),
                        context.editItem.pKey.typeKey.untertyp.toString()
                        );
                
                // fuellen loads the returned numbers into the combo; the chosen value is written
                // into suchfeldnr.
                registerItem("cbxSuchfeld", new B2CustComboBox(0, 1, 1, 1, 
                        context.editItem.data.suchfeldnr, 4, context))
                    .fuellen(suchFeldNr);
            }
        }
        
        // Musterflag
        if(   !context.editItem.data.kategorie.toString().trim().equals("Formel")
           && !context.editItem.data.kategorie.toString().trim().equals("Werte2") ) { 
            // The pattern flag is hidden for the trimmed categories "Formel" and "Werte2"; every
            // other category gets the label and field in column 2.
            registerItem("lblMuster", new B2CustPlainText(2, 0, 1, 1, "Muster", 1, context));
            if(zu)
                registerItem("edtMuster", new B2CustOutputField(2, 1, 1, 1, 
                    context.editItem.data.musterflag, 1, 4, context));
            else            
                registerItem("cbxMuster", new B2CustComboBox(2, 1, 1, 1, 
                    context.editItem.data.musterflag, 4, context))
                    .fuellen(Const.fidMusterFlag, false);
        }
        
        // Prüfung
        Map<String,String> mapPflicht = new LinkedHashMap<String,String>();
        // A LinkedHashMap keeps "1" ahead of "2" in the combo. Option "1" is always offered.
        // Option "2" is added only when datatyp is "Text" and kategorie is "Formel", which is the
        // same pflichtfeld value that suppresses the search field above.
        mapPflicht.put("1", Const.pflichtBez.get(0));
        if(   context.editItem.data.datatyp.toString().trim().equals("Text") 
        && context.editItem.data.kategorie.toString().trim().equals("Formel") )
            mapPflicht.put("2", Const.pflichtBez.get(1));
        
        registerItem("lblPflichtfeld", new B2CustPlainText(4, 0, 1, 1, "Pr\u00fcfung", 1, context));
        // In edit mode the combo is given the "REFR" action.
        if(zu)
            registerItem("edtPflichtfeld", new B2CustOutputField(4, 1, 1, 1, 
                context.editItem.data.pflichtfeld, 1, 4, context));
        else
            registerItem("cbxPflichtfeld", new B2CustComboBox(4, 1, 1, 1, 
                context.editItem.data.pflichtfeld, 4, context))
                .fuellen(mapPflicht)
                .defineAction("REFR");
    }

}
