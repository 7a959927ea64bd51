/*
 * Lays out the dialog on a 3-column, 11-row grid. Five sub-panels sit in rows 1, 3, 5, 7 and 9,
 * sized 9, 6, 68, 10 and 8, with thin spacer rows between them.
 */
package de.ixnovo.Kai.client.mengeneinheiten;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;

public class PanelMengenEinheit extends B2CustMainPanel
{
	static int myColumns[] = 
    {
    	1, 98, 1};
    
	static int myRows[] = 
    {     
    	1,
    	 9,
    	  2,
    	   6,
    	    1,
    	     68,
    	      1,
    	       10,
    	        1,
    	         8,
    	          1
    };
		
    public PanelMengenEinheit(ContextMengenEinheit context)
    {
    	super(myRows, myColumns, context);
    
		registerItem (new PanelMengenEinheitTop(1,1,1,1,context));
		registerItem (new PanelMengenEinheitKopf(1,3,1,1,context));
		// The list panel is stored in the context so the controller can set its selection.
		registerItem (context.scrollPanel = new PanelMengenEinheitBody(1,5,1,1,context));
		registerItem (new PanelMengenEinheitEdit(1,7,1,1,context));
		registerItem (new PanelMengenEinheitBottom(1,9,1,1,context));
		myContext.setCaption("Mengeneinheiten");
    }
}
