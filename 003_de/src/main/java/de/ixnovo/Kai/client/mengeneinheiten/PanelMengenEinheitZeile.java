/*
 * One list row for a unit, laid out on the head panel's columns. Rows whose haushalt equals the
 * user's BucKr use B2CustPlainText2. Other rows use B2CustPlainText2C and add the haushalt in
 * column 5. Item names end in the row key so they stay unique across rows.
 */
package de.ixnovo.Kai.client.mengeneinheiten;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaMengenEinheit;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2C;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

class PanelMengenEinheitZeile extends B2CustScrollZeilePanel
{
    static int myRows[] =
    {
        1,
        6,
        1
    };

    public PanelMengenEinheitZeile(int x, int y, int dx, int dy, DtaMengenEinheit item, String key, boolean dunkel, ContextMengenEinheit ctx)
    {
        super(x,y,dx,dy,myRows,PanelMengenEinheitKopf.myColumns,dunkel,item,ctx);

        final DialogController dc = (DialogController) ctx.controller;

        // The untrimmed haushalt string must equal the user's BucKr, whereas the displayed texts
        // are trimmed.
        if (dc.user.getBucKreisString().equals(item.pKey.manHH.haushalt.toString())) {
            registerItem("lblEinheit"+key,new B2CustPlainText2(1,1,1,1,item.pKey.einheit.toString().trim(),1,ctx));
            registerItem("lblBezeichnung"+key,new B2CustPlainText2(3,1,1,1,item.data.bezeichnung.toString().trim(),1,ctx));
        } else {
            registerItem("lblEinheit"+key,new B2CustPlainText2C(1,1,1,1,item.pKey.einheit.toString().trim(),1,ctx));
            registerItem("lblBezeichnung"+key,new B2CustPlainText2C(3,1,1,1,item.data.bezeichnung.toString().trim(),1,ctx));
            registerItem("lblHaushalt"+key,new B2CustPlainText2C(5,1,1,1,item.pKey.manHH.haushalt.toString().trim(),1,ctx));
        }
    }
}
