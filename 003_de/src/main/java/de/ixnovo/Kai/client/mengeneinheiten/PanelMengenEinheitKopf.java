/*
 * Column header of the list. It defines the 7-column grid that the edit and row panels reuse:
 * columns 1, 3 and 5 hold unit, description and, for rows of another haushalt, the haushalt.
 */
package de.ixnovo.Kai.client.mengeneinheiten;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHeadCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollKopfPanel;

class PanelMengenEinheitKopf extends B2CustScrollKopfPanel
{
	static int myColumns[] = 
    {
    	1,
    	5,
    	1,
    	32,
    	1,
    	6,
    	1
    };
    
	static int myRows[] = 
    {     
    	1,
    	 6
    };

    public PanelMengenEinheitKopf(int x, int y, int dx, int dy, ContextMengenEinheit ctx)
    {
    	super(x,y,dx,dy,myRows,myColumns,ctx);
    	final DialogController dc = (DialogController) ctx.controller;
		
    	registerItem("lblMengeneinheitKopf",new B2CustPlainText2(1,1,2,1,"Mengeneinh.",1,ctx));
        registerItem("lblBezeichnungKopf",new B2CustPlainText2(3,1,1,1,"Bezeichnung",1,ctx));

        // The extended checkbox is bound to ctx.extended and fires EXT. It appears only when the
        // client's extinherit flag is set or the user's BucKr is "0000".
        if (ctx.dtaMandant.data.extinherit.isTrue() || dc.user.getBucKreisString().equals("0000")) {
            registerItem("chbErweitert",new B2CustHeadCheckBox(5,1,1,1,ctx.extended,"erweitert",3,ctx)).defineAction("EXT");
        }
    }    
}
