/*
 * Builds the dialog for changing an aisle: a device input field, one checkbox per entry of
 * cgs.chkStatus labelled from Const.gangStatus, an optional remark field, and save and cancel
 * buttons. The generic dialog context is cast to ContextGangStatus, whose editItem and chkStatus
 * the fields are bound to. The checkbox labelled fertig is locked, and every other checkbox
 * triggers STAT with its own flag.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.Kai.Const;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHorizontalLine;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustJifPanel;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;

class PanelGangStatus extends B2CustJifPanel
{
/* statische Elemente */
/* ------------------ */
	
	static int[] myColumns = new int[]
			{ 1,20,1 };
	
	static int[] myRows    = new int[]
			{ 2,2,2,2,2,2,2,2,2,2,2,2,
			  4,1,1,6,1 };	

/* Konstruktor */
/* ----------- */	
	
	/** Konstruktor. */
	
	public PanelGangStatus(
			int x,int y,int width,int height,
			B2DialogContext context)
	{
		super(x,y,width,height,myRows,myColumns,"Inventur-Gang ändern",context);
		
		// The cast requires a ContextGangStatus; any other context type throws ClassCastException.
		ContextGangStatus cgs = (ContextGangStatus) context;
		
		registerItem("lblGeraet",
				new B2CustPlainText(
						1,1,1,1,"Gerät",1,context));
			
		registerItem("edtGeraet",
				new B2CustInputField(
						1,2,1,1,cgs.editItem.data.resourceid,
						1,4,context));
		
		// i is declared outside the loop so that its final value, chkStatus.length, can position
		// the remark field after the last checkbox.
		int i=0;
		for (i=0;i<cgs.chkStatus.length;i++)
		{
			String key = "{" + i + "}";
			
			// The match is on label text, so whichever index holds fertig is locked, whatever its
			// position.
			if (Const.gangStatus[i].equals("fertig"))
			{
				registerItem("chbStatus" + key,
					new B2CustCheckBox(
					        1,i+5,1,1,cgs.chkStatus[i],Const.gangStatus[i],
					        1,context))
				    .sperren(true);
			}
			else
			{
				registerItem("chbStatus" + key,
					new B2CustCheckBox(
					        1,i+5,1,1,cgs.chkStatus[i],Const.gangStatus[i],
					        1,context))
				    .defineAction("STAT",cgs.chkStatus[i]);
			}
		}
		
		// Bemerkung freigeben, wenn Status 3 gesetzt ist
		
		if (cgs.chkStatus[3].isTrue())
		{
			// Reading chkStatus[3] requires at least four entries. With exactly four, i is 4 after
			// the loop and becomes 5 here, so the remark lands in row 10 and row 9 stays empty as
			// a gap.
			++i;
			
			registerItem("edtBemerkung",
					new B2CustInputField(
						1,i+5,1,1,cgs.editItem.data.bemerkung,
						1,4,context));
		}
		
		registerItem(new B2CustHorizontalLine(0,13,3,context));
		
		registerItem("btnSpeichern",
				new B2CustButton(1,15,1,1,"Speichern",3,4,context))
				.defineAction("SAVE");
		
		registerItem("btnAbbrechen",
				new B2CustButton(1,15,1,1,"Abbrechen",3,3,context))
				.defineAction("CANCL");
	}
}
