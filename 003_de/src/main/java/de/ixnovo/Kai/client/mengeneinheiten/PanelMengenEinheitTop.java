/*
 * Shows the mandant and BucKr from ctx.manHH as read-only fields, in columns 1 and 3 of a 7-column
 * grid. Row 0 holds the labels and row 1 the values.
 */
package de.ixnovo.Kai.client.mengeneinheiten;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelMengenEinheitTop extends B2CustSubPanel
{
    static int myColumns[] = 
    {
    	1,
    	5,
    	2,
    	7,
    	2,
    	48,
    	35
    };

    static int myRows[] = 
    {     
    	6,
    	 8
    };
	
	public PanelMengenEinheitTop(int x, int y, int dx, int dy, ContextMengenEinheit ctx)
	{
      super (x,y,dx,dy,myRows,myColumns,ctx);
      
      registerItem("lblMandant",new B2CustPlainText(1,0,2,1,"Mandant",1,ctx));
      registerItem("edtMandant",new B2CustOutputField(1,1,1,1,ctx.manHH.mandant,1,4,ctx));
      registerItem("lblBucKr",new B2CustPlainText(3,0,2,1,"BucKr",1,ctx));
      registerItem("edtBucKr",new B2CustOutputField(3,1,1,1,ctx.manHH.haushalt,1,4,ctx));
	}
}
