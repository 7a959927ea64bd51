/*
 * Builds the main inventory dialog: a header panel, a tabbed panel and a button bar are registered
 * into the grid given by myRows and myColumns, all sharing one ContextInv. The constructor decides
 * once which tabs appear, based on the context's photo data, each rubric's visibility and movement
 * flag, mode, updateMode and history. The caption is set last.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedPanel;

public class PanelInv extends B2CustMainPanel
{
	static int[] myColumns =
		{ 2, 100, 1 };

	static int[] myRows =
		{ 4, 20, 150,  1, 12, 1 };

	public PanelInv(ContextInv context) throws Exception
	{
		super(myRows, myColumns, context);
		
		registerItem(new PanelInvOb(1, 1, 1, 1, context));
		B2CustTabbedPanel tp = registerItem("tpnlRubrik", new B2CustTabbedPanel(1, 2, 1, 1, context));
		tp.defineAction("CHTP");
		
		/* Hier werden die Bereiche (Tabs) innerhalb des Hauptdialogs dargestellt */
		
		tp.addTab("tabGrundDaten", "Grunddaten", new PanelInv01(context)).setContextID("PanelInv_TAB");
                // A null or zero-length photo array leaves out the photo tab.
                if ( context.contextInvFoto.invFotoFileData!=null && context.contextInvFoto.invFotoFileData.length>0 )
                    tp.addTab("tabFoto","Foto",new PanelInv07( context ));
                
                // Computed before the loop because the movement rule below checks it for every
                // rubric.
                boolean isMuster = de.ixnovo.Kai.Methods.isInTemplateRange(context.inv.pKey.nummer.toString());
				
		for (DtaRubrik dtaRubrik : context.rubrikTabDatenSet)
		{
                    // Only the value "N" (in any case) hides a rubric; any other value is handed
                    // to PanelInv03.
                    String rubrikSichtbarkeit=Methods.calcRubrikSichtbarkeit(context.formelFunctions, dtaRubrik, context.freeItems);
                    if ( !rubrikSichtbarkeit.equalsIgnoreCase("N") )
                    {
                        // Bewegungsrubriken nur außerhalb der Erfassung (oder beim Muster) und nur in den UpdateModi 1 und 5
                        if ( dtaRubrik.data.bewegung.isFalse() 
                                 || (dtaRubrik.data.bewegung.isTrue() && (( context.mode!=1 || isMuster ) 
                                        && (context.updateMode==1 || context.updateMode==5)) ) )
                                    tp.addTab("tab"+dtaRubrik.pKey.rubrik.getContent().trim(), dtaRubrik.data.bezeichnung.getContent().trim(), new PanelInv03( dtaRubrik, rubrikSichtbarkeit, context ));
                    }    
		} 
                // In updateMode 2 neither the asset tab nor the history tab is added.
                if ( context.updateMode!=2 )
                {
                    // The asset tab needs all three conditions: not detached, proxy initialized
                    // and an asset dialog context present.
                    if (!de.ixnovo.Kai.client.DialogController.abgekoppelt)
                            if (de.ixnovo.Kai.AnlBuProxy.getInstance().isInitialized())
                                if (context.contextAnlDlg != null)
                                    tp.addTab("tabAnlagengut", "Anlagegut", new PanelInv04( context ));
                    if( context.historie.size() > 0)
                        tp.addTab( "tabHistorie", "Historie", new PanelInv06( context ) );
                }
		
		registerItem(new PanelInvButtons(1, 4, 1, 1, context));
		
		// Same template-range check as isMuster, repeated here.
		if (de.ixnovo.Kai.Methods.isInTemplateRange(context.inv.pKey.nummer.toString()) )
			myContext.setCaption("Muster");
		else
			myContext.setCaption("Inventargut");
	}
}
